/*
 * Keeps, for each service and symbol pair, which nids have been read, and saves this as a JSON
 * string. load creates the shared instance on first use and merges the given saved text into it.
 * markRead and isRead then work on the in-memory map keyed by makeKey. toString serializes the map
 * stamped with today's date so the caller can store it. Saved text carrying another day's date
 * clears all records, so loading an earlier day's text starts empty.
 */
package app.reading;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class ReadStateStore {

    private static String listKey = "readlist";

    private static String dateKey = "readdate";

    // 最近一次檢查時取得的今天日期字串
    private String date = null;

    /**
     * Maps makeKey strings to their ServiceSymbol; this map is the only state toJson writes out.
     */
    private HashMap<String, ServiceSymbol> records = new HashMap<>();

    private static ReadStateStore instance = null;

    /**
     * Returns null for empty input or for text that fails to parse, and restore treats that as
     * nothing to load.
     */
    private JSONObject toJsonObject(String jsonString) {
        JSONObject jo = null;
        try {
            if (!TextUtils.isEmpty(jsonString)) jo = new JSONObject(jsonString);
        } catch (JSONException ex) {
            DebugLog.logException("RDLog", ex);
        }
        return jo;
    }

    /**
     *
     * 確保從其他地方可以安全存取 ReadStateStore 物件
     *
     * @return ReadStateStore
     */
    public static ReadStateStore load(String jsonString) {
        if (instance == null) instance  = new ReadStateStore();
        // Every call restores into the same instance, so later loads merge into the existing
        // records rather than replace them, unless the date check clears them.
        instance.restore(jsonString);
        return instance;
    }

    private JSONObject toJson() {
        JSONObject jo = new JSONObject();

        JSONArray stateArray = new JSONArray();
        for (Map.Entry<String, ServiceSymbol> entry : records.entrySet()) {
            ServiceSymbol ss = entry.getValue();
            if (ss != null) {
                JSONObject ssJo = ss.toJson();
                if (ssJo != null) stateArray.put(ssJo);
            }
        }

        try {
            jo.put(listKey, stateArray);
            // The date written is the moment of serialization, so the saved text is accepted by
            // restore only for the rest of that day.
            jo.put(dateKey, today());
        } catch (JSONException ex) {
            DebugLog.logException("RDLog", ex);
        }

        return jo;
    }

    private String today() {
        Date curDate = new Date();
        // Formats as year/month/day with slashes in a fixed zone, so the day boundary does not
        // follow the device's time zone.
        SimpleDateFormat client = new SimpleDateFormat("yyyy/MM/dd");
        client.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        return client.format(curDate);
    }

    private String makeKey(byte service, String symbol) {
        // A byte service is formatted as its decimal value, e.g. service 16 and symbol "2330" give
        // "16_2330".
        return String.format("%s_%s", service, symbol);
    }

    private void restore(String szObj) {
        JSONObject jo = toJsonObject(szObj);
        // Empty or unparseable text leaves the existing records untouched.
        if (jo == null) return;

        // ignore the saved state
        if (!isReadToday(jo)) {
            records.clear();
            return;
        }

        JSONArray stateArray = null;
        if (jo.has(listKey)) {
            try {
                stateArray = jo.getJSONArray(listKey);
            } catch (JSONException ex) {
                DebugLog.logException("RDLog", ex);
            }
        }

        if (stateArray == null) return;

        JSONObject stateJo = null;
        for (int i=0; i<stateArray.length(); ++i) {
            try {
                // Each array element is read as text and parsed again into an object. The result
                // is keyed by its own service and symbol, replacing any entry already under that
                // key.
                String szStateItem = stateArray.getString(i);
                stateJo = new JSONObject(szStateItem);
            } catch (JSONException ex) {
                DebugLog.logException("RDLog", ex);
            }
            if (stateJo != null) {
                ServiceSymbol ss = new ServiceSymbol(stateJo);
                records.put(makeKey(ss.service, ss.symbol), ss);
            }
        }
    }

    /**
     *
     * 檢查 date 欄位是否代表今天
     *
     * @param jo save 的物件
     * @return today == date
     */
    public boolean isReadToday(JSONObject jo) {
        String savedDate = "";
        if (jo != null && jo.has(dateKey)) {
            try {
                savedDate = jo.getString(dateKey);
            } catch (JSONException ex) {
                DebugLog.logException("RDLog", ex);
            }
        }
        // date is refreshed on every call; a missing or unreadable saved date never matches it.
        date = today();
        return date.equals(savedDate);
    }

    public boolean isRead(byte service, String symbol, String nid) {
        String key = makeKey(service, symbol);
        ServiceSymbol ss = records.get(key);
        // No record for the pair means the nid counts as unread.
        if (ss != null) return ss.containsNid(nid);
        return false;
    }

    /**
     *
     * 記錄新的商品代碼/已讀通訊被加入結果
     *
     * @param service byte
     * @param symbol str
     * @param nid str
     * @return 結果
     */
    public boolean markRead(byte service, String symbol, String nid) {
        // Returns true only when nid was not yet recorded under this pair; a null or empty symbol
        // stores nothing and returns false.
        String key = makeKey(service, symbol);
        ServiceSymbol ss = records.get(key);

        // new symbol
        if (ss == null) ss = new ServiceSymbol(service, symbol);
        // failed before put the ss into collection
        if (!ss.isValid()) return false;
        // immediately add this ss into collection
        records.put(key, ss);
        // double check is it a new mark
        return ss.addNid(nid);
    }

    @Override
    public String toString() {
        // Entries whose toJson returns null, i.e. those without a symbol, are left out.
        JSONObject jo = this.toJson();
        return jo.toString();
    }
}

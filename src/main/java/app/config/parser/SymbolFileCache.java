/*
 * Keeps section data on local storage under a base directory, either as JSON text files or, for
 * section 130, as a database file. It also keeps a map of per-section last-update strings that is
 * saved to disk as JSON. getOrFetch takes a LogPacket: a good reply updates the map and saves the
 * JSON, and a failed one falls back to the cached file and then to a built-in default.
 * saveAndGetDatabase writes the raw bytes for section 130 before opening the database through
 * SymbolDatabaseManager. setBaseDir has to be called before any path is built, and loadUpdateTimes
 * reloads the map from disk.
 */
package app.config.parser;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import app.log.DebugLog;
import app.symbols.SymbolDatabaseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import request.LogPacket;

/**
 * 符號檔快取
 */

public class SymbolFileCache {

    /**
     * Placed directly in front of "SymbolFile" with no separator added, so it must end with one.
     * For example, "/data/files/" gives "/data/files/SymbolFile/".
     */
    private String baseDir = null;

    // 最後更新時間
    private HashMap<String, String> updateTimes = null;

    /**
     * Created lazily by getInstance. The constructor is public, so other instances with their own
     * maps can also exist.
     */
    private static SymbolFileCache instance;

    /**
     * Starts with an empty map and reads nothing from disk. Saved times appear only after
     * loadUpdateTimes runs.
     */
    public SymbolFileCache() {
        updateTimes = new HashMap<>();
    }

    /**
     * Serializes the whole map on the caller's thread, then rewrites the complete file on a
     * background thread.
     */
    private void saveUpdateTimes() {
        String data = serializeUpdateTimes();
        final String path = getLastUpdateTimePath();
        writeStringAsync(path, data);
    }

    /**
     * Logs only the path. The map and the update-times file are left as they were.
     */
    private void logSaveFailed(String key, String path, String lastUpdate) {
        DebugLog.warn("RDLog", "[存失敗]" + path);
    }

    /**
     * An empty key or lastUpdate leaves any earlier entry in place and saves nothing. A non-empty
     * one replaces the entry and rewrites the whole update-times file.
     */
    private void recordUpdate(String key, String path, String lastUpdate) {
        DebugLog.info("RDLog", "[存]" + path);
        if (true == TextUtils.isEmpty(key) || true == TextUtils.isEmpty(lastUpdate)) {
            return;
        }
        updateTimes.put(key, lastUpdate);
        saveUpdateTimes();
    }

    /**
     * The path is resolved on the caller's thread, which may create the two-digit subdirectory.
     * Only the write itself is moved off that thread.
     */
    private void saveContentAsync(int sectionID, byte status, String content) {
        final String path = getFilePath(sectionID, status);
        writeStringAsync(path, content);
    }

    /**
     * Null or empty data is never written, so an existing file keeps its old contents. Each call
     * starts its own thread and returns at once, and a failed write is only logged.
     */
    private void writeStringAsync(final String path, final String data) {
        if (!TextUtils.isEmpty(data)) {
            new Thread() {
                @Override
                public void run() {
                    writeString(path, data);
                    DebugLog.info("RDLog", "[存]" + path);
                }
            }.start();
        } else {
            DebugLog.warn("RDLog", "The Data is empty/null, the FilePath is " + path);
        }
    }

    /**
     * On API level 28 only, the journal files for the target path are removed through
     * SymbolDatabaseManager before it is overwritten. The key is built from the same pair, so
     * (130, 1) is recorded under "130_01".
     */
    private boolean saveBytes(int sectionID, byte status, byte[] data, String lastUpdate) {
        final String path = getFilePath(sectionID, status);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            SymbolDatabaseManager.deleteJournalFiles(path);
        }
        String key = buildKey(sectionID, status);
        return saveBytesAndRecord(key, path, data, lastUpdate);
    }

    /**
     * Writes on the caller's thread. It returns true only when the bytes reached the file, and the
     * update time is recorded only after that write succeeds.
     */
    private boolean saveBytesAndRecord(String key, String path, byte[] data, String lastUpdate) {
        if (data == null || data.length == 0) {
            DebugLog.warn("RDLog", "The Data is empty/null, the FilePath is " + path);
            return false;
        }
        if (writeBytes(path, data)) {
            recordUpdate(key, path, lastUpdate);
            return true;
        }
        logSaveFailed(key, path, lastUpdate);
        return false;
    }

    /**
     * Formats the index to at least two digits: 3 becomes "03/", giving "<symbolDir>03/". Creates
     * the directory if it does not exist and returns the path with a trailing slash.
     */
    private String ensureDateDir(byte monthIndex) {
        String date = String.format("%02d/", monthIndex);
        String dPath = String.format("%s%s", getSymbolDir(), date);
        File dir = new File(dPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dPath;
    }

    /**
     * Returns null for null or empty text and for exactly "{}", so an empty object counts as
     * missing and callers fall back to their defaults. If the first parse fails, it removes CR/LF
     * pairs, line feeds, tabs and every backslash and tries once more; if that also fails, it
     * returns null.
     */
    private JSONObject parseJson(String content) {
        JSONObject json = null;
        if (!TextUtils.isEmpty(content)) {
            if (content.equals("{}")) {
                return null;
            }
            JSONException ex = null;
            try {
                json = new JSONObject(content);
            } catch (JSONException jsonex) {
                ex = jsonex;
                DebugLog.logException("RDLog", ex);
            }
            if (ex != null) {
                content = content.replace("\r\n", "");
                content = content.replace("\n", "");
                content = content.replace("\t", "");
                content = content.replace("\\", "");
                try {
                    json = new JSONObject(content);
                } catch (JSONException jsonex) {
                    ex = jsonex;
                    DebugLog.logException("RDLog", ex);
                }
            }
        }
        return json;
    }

    /**
     * Entries with null values are left out. For example, a map holding "17_00" produces
     * {"17_00":"<time>"}.
     */
    private String serializeUpdateTimes() {
        if (updateTimes == null) {
            return null;
        }
        JSONObject list = new JSONObject();
        for (String key : updateTimes.keySet()) {
            String val = updateTimes.get(key);
            if (val != null) {
                try {
                    list.put(key, val);
                } catch (JSONException e) {
                    DebugLog.logException("RDLog", e);
                }
            }
        }
        return list.toString();
    }

    /**
     * Opening the stream truncates any existing file. Returns false for null data or when the file
     * cannot be opened or written, and the stream is closed in every case.
     */
    private boolean writeBytes(String filePath, byte[] data) {
        if (data == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(data);
            return true;
        } catch (FileNotFoundException e) {
            DebugLog.warn("RDLog", e.toString());
        } catch (IOException e) {
            DebugLog.logException("RDLog", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    DebugLog.logException("RDLog", e);
                }
            }
        }
        return false;
    }

    /**
     * getBytes uses the platform default charset, which is the same charset readFile uses to
     * decode.
     */
    private void writeString(String filePath, String data) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(data.getBytes());
            fos.flush();
        } catch (FileNotFoundException e) {
            DebugLog.warn("RDLog", e.toString());
        } catch (IOException e) {
            DebugLog.logException("RDLog", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    DebugLog.logException("RDLog", e);
                }
            }
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SymbolFileCache getInstance() {
        if (null == instance) {
            instance = new SymbolFileCache();
        }
        return instance;
    }

    /**
     * Always targets the section 2 file for the packet's status. It is called only after a section
     * 130 database has been saved.
     */
    private void deleteOldFile(LogPacket pkt) {
        String filePath = getFilePath(2, pkt.status);
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            if (file.delete()) {
                DebugLog.debug("RDLog", "Old Symbol File Deleted："+filePath);
            } else {
                DebugLog.debug("RDLog", "Old Symbol File Delete failed："+filePath);
            }
        }
    }

    /**
     * Fallback used when the cached exchange file is missing or cannot be parsed. Each numeric key
     * maps to a one-element array holding FullName and LocalName.
     */
    private JSONObject getDefaultExchangeList() {
        return parseJson("{\"0\":[{\"FullName\":\"臺灣期貨交易所\",\"LocalName\":\"TAIFEX\"}],\"1\":[{\"FullName\":\"新加坡期貨交易所\",\"LocalName\":\"SGX\"}],\"2\":[{\"FullName\":\"香港期貨交易所\",\"LocalName\":\"HKFE\"}],\"3\":[{\"FullName\":\"倫敦金屬交易所\",\"LocalName\":\"LME\"}],\"4\":[{\"FullName\":\"台灣交易所\",\"LocalName\":\"TWI\"}],\"5\":[{\"FullName\":\"恒生指數有限公司\",\"LocalName\":\"HSI\"}],\"6\":[{\"FullName\":\"日本東京工業品交易所\",\"LocalName\":\"TOCOM\"}],\"7\":[{\"FullName\":\"日本交易所\",\"LocalName\":\"JPX\"}],\"9\":[{\"FullName\":\"美國商品交易所\",\"LocalName\":\"COMEX\"}],\"10\":[{\"FullName\":\"美國紐約棉花交易所\",\"LocalName\":\"NYCE\"}],\"11\":[{\"FullName\":\"美國紐約商業交易所\",\"LocalName\":\"NYMEX\"}],\"12\":[{\"FullName\":\"美國咖啡,糖及可可交易所\",\"LocalName\":\"CSCE\"}],\"13\":[{\"FullName\":\"美國芝加哥商業交易所\",\"LocalName\":\"CME\"}],\"15\":[{\"FullName\":\"日本關西商品交易所\",\"LocalName\":\"KANEX\"}],\"16\":[{\"FullName\":\"美國芝加哥期貨交易所\",\"LocalName\":\"CBOT\"}],\"17\":[{\"FullName\":\"日本中部交易所\",\"LocalName\":\"CCOM\"}],\"18\":[{\"FullName\":\"日本東京穀物交易所\",\"LocalName\":\"TGE\"}],\"19\":[{\"FullName\":\"芝加哥期權交易所\",\"LocalName\":\"CBOE\"}],\"20\":[{\"FullName\":\"日經指數公司\",\"LocalName\":\"NIKKEI\"}],\"22\":[{\"FullName\":\"歐洲衍生商品交易所\",\"LocalName\":\"XEUREX\"}],\"23\":[{\"FullName\":\"法比荷交易所\",\"LocalName\":\"EURONEXT\"}],\"25\":[{\"FullName\":\"英國洲際歐洲期貨交易所\",\"LocalName\":\"ICE-EU\"}],\"27\":[{\"FullName\":\"美國洲際交易所\",\"LocalName\":\"ICE-US\"}],\"28\":[{\"FullName\":\"美國洲際SG交易所\",\"LocalName\":\"ICE-SG\"}],\"31\":[{\"FullName\":\"上海期貨交易所\",\"LocalName\":\"SHFE\"}],\"32\":[{\"FullName\":\"中國金融期貨交易所\",\"LocalName\":\"CFFE\"}],\"33\":[{\"FullName\":\"大連商品交易所\",\"LocalName\":\"DCE\"}],\"34\":[{\"FullName\":\"鄭州商品交易所\",\"LocalName\":\"CZCE\"}],\"35\":[{\"FullName\":\"上海證券交易所\",\"LocalName\":\"SSE\"}],\"36\":[{\"FullName\":\"深圳証券交易所\",\"LocalName\":\"SZSE\"}],\"37\":[{\"FullName\":\"韓國交易所\",\"LocalName\":\"KRX\"}],\"38\":[{\"FullName\":\"摩根史丹利資本國際公司\",\"LocalName\":\"MSCI\"}],\"39\":[{\"FullName\":\"雅加達證券公司\",\"LocalName\":\"BEI\"}],\"40\":[{\"FullName\":\"馬來西亞交易所\",\"LocalName\":\"KLSE\"}],\"41\":[{\"FullName\":\"菲律賓證券交易所\",\"LocalName\":\"PSE\"}],\"42\":[{\"FullName\":\"印度證券交易所\",\"LocalName\":\"BSE\"}],\"43\":[{\"FullName\":\"泰國證券交易所\",\"LocalName\":\"SET\"}],\"44\":[{\"FullName\":\"胡志明市證券交易所\",\"LocalName\":\"HOSE\"}],\"45\":[{\"FullName\":\"河內證券交易所\",\"LocalName\":\"HSTC\"}],\"46\":[{\"FullName\":\"紐約證券交易所\",\"LocalName\":\"NYSE\"}],\"47\":[{\"FullName\":\"那斯達克證券交易所\",\"LocalName\":\"NASDAQ\"}],\"48\":[{\"FullName\":\"費城股票交易所\",\"LocalName\":\"PHLX\"}],\"49\":[{\"FullName\":\"美國證券交易所\",\"LocalName\":\"AMEX\"}],\"50\":[{\"FullName\":\"道瓊指數有限公司\",\"LocalName\":\"DJ\"}],\"51\":[{\"FullName\":\"紐約電子證券交易所\",\"LocalName\":\"NYSE ARCA\"}],\"52\":[{\"FullName\":\"巴茲全球市場\",\"LocalName\":\"BATS\"}],\"53\":[{\"FullName\":\"未分類\",\"LocalName\":\"OTHER\"}],\"54\":[{\"FullName\":\"富時指數有限公司\",\"LocalName\":\"FTSE\"}],\"55\":[{\"FullName\":\"富時指數公司推廣\",\"LocalName\":\"FTSE PI\"}],\"56\":[{\"FullName\":\"富時指數公司-海峽\",\"LocalName\":\"FTSE ST\"}],\"57\":[{\"FullName\":\"巴黎證券交易所\",\"LocalName\":\"PSE\"}],\"58\":[{\"FullName\":\"倫敦證券交易所\",\"LocalName\":\"LSE\"}],\"60\":[{\"FullName\":\"荷蘭阿姆斯特丹證券交易所\",\"LocalName\":\"AEX\"}],\"61\":[{\"FullName\":\"富時指數公司-南非\",\"LocalName\":\"FTSE JSE\"}],\"62\":[{\"FullName\":\"SP道瓊指數有限公司\",\"LocalName\":\"SPDowJones\"}],\"66\":[{\"FullName\":\"法蘭克福證券交易所\",\"LocalName\":\"FWB\"}],\"99\":[{\"FullName\":\"指數\",\"LocalName\":\"INDEX\"}],\"999\":[{\"FullName\":\"範例科技預設值專用\",\"LocalName\":\"範例預設\"}],\"9999\":[{\"FullName\":\"範例科技專用\",\"LocalName\":\"範例專用\"}]}");
    }

    /**
     * Has no built-in default, so getExtendSection returns null when its file is missing or
     * unparsable.
     */
    private JSONObject getDefaultExtendSection(byte optionValue) {
        return null;
    }

    /**
     * Parsing an empty string yields null, so getIndustry returns null when there is no cached
     * file.
     */
    private JSONObject getDefaultIndustry() {
        return parseJson("");
    }

    /**
     * Has no built-in default, so getJumpPrice returns null when there is no usable file.
     */
    private JSONObject getDefaultJumpPrice(byte optionValue) {
        return null;
    }

    /**
     * Fallback mapping whose keys are strings and whose values are numbers.
     */
    private JSONObject getDefaultServiceComparison() {
        return parseJson("{\"65\" : 66,\"6B\" : 12,\"16\" : 18,\"01\" : 02}");
    }

    /**
     * Has no built-in default, so getSymbolFiles returns null when there is no usable file.
     */
    private JSONObject getDefaultSymbolFiles(byte optionValue) {
        return null;
    }

    /**
     * Has no built-in default, so getBrokerList returns null when there is no usable file.
     */
    private JSONObject getDefaultBrokerList(byte compelledIndex) {
        return null;
    }

    /**
     * Has no built-in default, so getExpirationDateList returns null when there is no usable file.
     */
    private JSONObject getDefaultExpirationDateList(byte optionValue) {
        return null;
    }

    /**
     * 最後更新時間
     */
    private String getLastUpdateTimePath() {
        // Stored directly in the symbol directory rather than in a per-status subdirectory. Shared
        // by saveUpdateTimes, loadUpdateTimes and clearCache.
        return String.format("%s/%s", getSymbolDir(), "LastUpdateTime_v2.data");
    }

    /**
     * 取得快取檔案類別的key
     */
    private String buildKey(int cmdCode, byte optionValue) {
        // Pads both numbers to at least two digits: (2, 3) gives "02_03" and (130, 1) gives
        // "130_01". getFilePathByKey reverses this format.
        return String.format("%02d_%02d", cmdCode, optionValue);
    }

    /**
     * 儲存快取檔案目錄
     */
    private String getSymbolDir() {
        // Creates the directory as a side effect on every call, so every path lookup makes sure
        // the folder exists.
        String out = String.format("%s%s/", baseDir, "SymbolFile");
        File dir = new File(out);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return out;
    }

    /**
     * Uses the single file in the symbol directory and falls back to the built-in mapping when it
     * is missing or unusable.
     */
    public JSONObject getServiceComparison() {
        String filePath = getFilePath(17, (byte)0);
        JSONObject json = parseJson(readFile(filePath));
        if (json == null) {
            return getDefaultServiceComparison();
        }
        return json;
    }

    /**
     * The market byte selects the two-digit subdirectory the file is read from.
     */
    public JSONObject getSymbolFiles(byte market) {
        String filePath = getFilePath(2, market);
        JSONObject json = parseJson(readFile(filePath));
        if (json == null) {
            return getDefaultSymbolFiles(market);
        }
        return json;
    }

    /**
     * Routes each JSON section to its reader. Section 130 and any unknown section return null; the
     * database is served by getDatabase instead.
     */
    public JSONObject getDataByType(int sectionID, byte status) {
        switch (sectionID) {
            case 2:
                return getSymbolFiles(status);
            case 3:
                return getJumpPrice(status);
            case 7:
                return getBrokerList(status);
            case 17:
                return getServiceComparison();
            case 99:
                return getExchangeList();
            case 97:
                return getExpirationDateList(status);
            case 98:
                return getIndustry();
            case 18:
                return getExtendSection(status);
        }
        return null;
    }

    /**
     * Only section 130 is backed by a database. Every other section gets null.
     */
    public SQLiteDatabase getDatabase(int sectionID, byte status) {
        switch (sectionID) {
            case 130:
                return SymbolDatabaseManager.getInstance().openDatabase(status);
        }
        return null;
    }

    /**
     * A null packet returns null. When retCode is nonzero or the text does not parse, it returns
     * the cached or default data for that section. On success it writes the map directly instead
     * of going through recordUpdate, so an empty lastUpdate is kept while a null one is dropped on
     * save. It then starts the file write and returns the parsed JSON without waiting for that
     * write to finish.
     */
    public JSONObject getOrFetch(LogPacket pkt) {
        JSONObject out = null;
        JSONObject json = null;
        if (pkt != null) {
            pkt.logPacket("RDLog");
            json = parseJson(pkt.jsonText);
            if (pkt.retCode != 0 || json == null) {
                out = getDataByType(pkt.sectionId, pkt.status);
            } else {
                String key = buildKey(pkt.sectionId, pkt.status);
                updateTimes.put(key, pkt.lastUpdate);

                saveContentAsync(pkt.sectionId, pkt.status, pkt.jsonText);
                saveUpdateTimes();
                out = json;
            }
        } else {
            out = null;
        }
        return out;
    }

    /**
     * The packet must not be null, because it is used right away. For section 130 with retCode 0
     * and bytes present, the bytes are written before the database is opened, so the open sees the
     * new file. Any other reply still opens the database already on disk, and sections other than
     * 130 return null.
     */
    public SQLiteDatabase saveAndGetDatabase(LogPacket pkt) {
        SQLiteDatabase out = null;
        pkt.logPacket("RDLog");
        int sectionID = pkt.sectionId;
        switch (sectionID){
            case 130:
                if (pkt.retCode == 0 && pkt.rawBytes != null) {
                    saveBytes(pkt.sectionId, pkt.status, pkt.rawBytes, pkt.lastUpdate);
                    deleteOldFile(pkt);
                }
                out = getDatabase(pkt.sectionId, pkt.status);
                break;
        }
        return out;
    }

    /**
     * 讀取指定檔案的資料，並轉成字串回傳
     */
    public String readFile(String filePath) {
        // Reads as many bytes as available() reports, in a single read call, and decodes them with
        // the default charset. Returns null when the file is missing or cannot be read.
        String out = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            out = new String(bytes);
        } catch (FileNotFoundException e) {
            DebugLog.warn("RDLog", e.toString());
        } catch (IOException e) {
            DebugLog.logException("RDLog", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.logException("RDLog", e);
                }
            }
        }
        return out;
    }

    /**
     * The value must end with a path separator, because getSymbolDir appends "SymbolFile" to it
     * directly.
     */
    public void setBaseDir(String dir) {
        this.baseDir = dir;
    }

    /**
     * Empties the in-memory map and deletes the update-times file. Cached data files stay on disk,
     * so reads still return their contents while getUpdateTime returns null.
     */
    public void clearCache() {
        updateTimes.clear();
        String filePath = getLastUpdateTimePath();
        File file = new File(filePath);
        if (file.exists()) {
            if (file.delete()) {
                DebugLog.debug("RDLog", "Old Symbol File Deleted："+filePath);
            } else {
                DebugLog.debug("RDLog", "Old Symbol File Delete failed："+filePath);
            }
        }
    }

    /**
     * Returns null when there is no entry for the key, for example before loadUpdateTimes runs or
     * after clearCache.
     */
    public String getUpdateTime(int sectionID, byte status) {
        String key = buildKey(sectionID, status);
        String lastUpdate = updateTimes.get(key);
        DebugLog.debug("RDLog", "Last Key:"+key + " | " + lastUpdate);
        return lastUpdate;
    }

    /**
     * Returns the live map. Changes made by the caller go into the next save of the update-times
     * file.
     */
    public HashMap<String, String> getUpdateTimes() {
        return updateTimes;
    }

    /**
     * 依資料類別編號取得快取檔案路徑
     */
    public String getFilePath(int sectionID, byte status) {
        // Sections tied to a status go into that status's two-digit subdirectory, while the others
        // sit directly in the symbol directory. For example, (3, 5) gives
        // "<base>SymbolFile/05/JumpPrice.data". Section 130 takes its path from
        // SymbolDatabaseManager, and any unknown section returns the directory itself.
        switch (sectionID) {
            case 99:
                return String.format("%s%s", getSymbolDir(), "Exchange.data");
            case 97:
                return String.format("%s%s", ensureDateDir(status), "ExpirationDateList.data");
            case 2:
                return String.format("%s%s", ensureDateDir(status), "SymbolFiles.data");
            case 3:
                return String.format("%s%s", ensureDateDir(status), "JumpPrice.data");
            case 98:
                return String.format("%s%s", getSymbolDir(), "Industry.data");
            case 7:
                return String.format("%s%s", ensureDateDir(status), "BrokerList.data");
            case 17:
                return String.format("%s%s", getSymbolDir(), "ServiceComparison.data");
            case 18:
                return String.format("%s%s", ensureDateDir(status), "ExctendSection.data");
            case 130:
                return SymbolDatabaseManager.getInstance().getDatabasePath(SymbolDatabaseManager.getInstance().getDatabaseFileName(status));
        }
        return getSymbolDir();
    }

    /**
     * Reverses buildKey: "02_05" gives section 2 and status 5. The status is cast to a byte, so
     * "02_200" becomes -56. A key without "_" or with non-numeric parts throws an exception.
     */
    public String getFilePathByKey(String key) {
        String[] keys = key.split("_");
        int sectionID = Integer.parseInt(keys[0]);
        byte status = (byte) Integer.parseInt(keys[1]);
        return getFilePath(sectionID, status);
    }

    /**
     * Reads from the subdirectory for compelledIndex and falls back to the default when the file
     * is missing or unusable.
     */
    public JSONObject getBrokerList(byte compelledIndex) {
        String filePath = getFilePath(7, compelledIndex);
        JSONObject json = parseJson(readFile(filePath));
        if (json == null) {
            return getDefaultBrokerList(compelledIndex);
        }
        return json;
    }

    /**
     * Reads the shared exchange file and falls back to the built-in exchange list when it is
     * missing or unusable.
     */
    public JSONObject getExchangeList() {
        String filePath = getFilePath(99, (byte)0);
        JSONObject json = parseJson(readFile(filePath));
        if (json == null) {
            return getDefaultExchangeList();
        }
        return json;
    }

    /**
     * Reads from the subdirectory named by the date byte and falls back to the default when the
     * file is missing or unusable.
     */
    public JSONObject getExpirationDateList(byte date) {
        String filePath = getFilePath(97, date);
        JSONObject json = parseJson(readFile(filePath));
        if (json == null) {
            return getDefaultExpirationDateList(date);
        }
        return json;
    }

    /**
     * Reads from the subdirectory for the type byte and falls back to the default when the file is
     * missing or unusable.
     */
    public JSONObject getExtendSection(byte type) {
        String filePath = getFilePath(18, type);
        JSONObject json = parseJson(readFile(filePath));
        if (json == null) {
            return getDefaultExtendSection(type);
        }
        return json;
    }

    /**
     * Reads the single industry file in the symbol directory and falls back to the default when it
     * is missing or unusable.
     */
    public JSONObject getIndustry() {
        String filePath = getFilePath(98, (byte)0);
        JSONObject json = parseJson(readFile(filePath));
        if (json == null) {
            return getDefaultIndustry();
        }
        return json;
    }

    /**
     * Reads from the subdirectory for the date byte and falls back to the default when the file is
     * missing or unusable.
     */
    public JSONObject getJumpPrice(byte date) {
        String filePath = getFilePath(3, date);
        JSONObject json = parseJson(readFile(filePath));
        if (json == null) {
            return getDefaultJumpPrice(date);
        }
        return json;
    }

    /**
     * Merges the saved entries into the current map without clearing it first, so matching keys
     * are overwritten and others are kept. optString turns non-string values into text, and a
     * missing file or "{}" adds nothing.
     */
    public void loadUpdateTimes() {
        // 由本地文件還原最後更新時間
        JSONObject json = parseJson(readFile(getLastUpdateTimePath()));
        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                String val = json.optString(key);
                updateTimes.put(key, val);
            }
        }
    }
}

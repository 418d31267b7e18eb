/*
 * Keeps a map from group key to a last-modified timestamp string, mirrored in a JSON file that
 * holds an array of objects with Group and ModifyTime fields. The constructor loads the file once.
 * Every put or markModified updates the map and then rewrites the whole file, while get reads only
 * the in-memory map.
 */
package app.info;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import app.log.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyTimeStore {
    private String filePath;
    private HashMap<String, String> values = new HashMap<String, String>();

    public ModifyTimeStore(String path) {
        // The name is appended with no separator, so path must end with one: "/data/app/" gives
        // "/data/app/modifytime.data", while "/data/app" gives "/data/appmodifytime.data".
        filePath = path + "modifytime.data";
        loadFromFile();
    }

    private String formatNow() {
        SimpleDateFormat formatter;
        Date curDate = new Date();
        formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        // Times use a fixed GMT+8 zone rather than the device zone, with colons between year,
        // month and day.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return formatter.format(curDate).toString();
    }

    private void loadFromFile() {
        // Because the map is cleared first, a missing or unreadable file leaves it empty. On a
        // JSON error partway through, entries read before the error stay, and a repeated Group key
        // keeps the later time.
        values.clear();
        File f = new File(filePath);
        if (f.exists()) {
            FileInputStream fs = null;
            try {
                fs = new FileInputStream(f);
                byte[] buffer = new byte[fs.available()];
                fs.read(buffer);
                String json = new String(buffer);
                JSONArray array = new JSONArray(json);
                for(int i=0;i<array.length();++i) {
                    JSONObject obj = array.getJSONObject(i);
                    values.put(obj.getString("Group"), obj.getString("ModifyTime"));
                }
            } catch (FileNotFoundException e) {
                DebugLog.logException("RDLog:", e);
            } catch (IOException e) {
                DebugLog.logException("RDLog:", e);
            } catch (JSONException e) {
                DebugLog.logException("RDLog:", e);
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        DebugLog.logException("RDLog:", e);
                    }
                }
            }
        }
    }

    private void saveToFile() {
        File f = new File(filePath);
        FileOutputStream fs = null;
        try {
            JSONArray array = new JSONArray();
            // HashMap iteration order is unspecified, so the order of the array in the file can
            // differ between saves.
            for (Iterator<String> it = values.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                JSONObject obj = new JSONObject();
                obj.put("Group", key);
                obj.put("ModifyTime", values.get(key));
                array.put(obj);
            }
            fs = new FileOutputStream(f);
            fs.write(array.toString().getBytes());
            fs.flush();
        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
        } catch (FileNotFoundException e) {
            DebugLog.logException("RDLog:", e);
        } catch (IOException e) {
            DebugLog.logException("RDLog:", e);
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    DebugLog.logException("RDLog:", e);
                }
            }
        }
    }

    public void put(String groupIndex, String time) {
        // The map changes even if the save below fails, since save errors are only logged.
        values.put(groupIndex, time);
        saveToFile();
    }

    public String get(String groupIndex) {
        // Returns null for a group that was never stored.
        return values.get(groupIndex);
    }

    public void markModified(String groupIndex) {
        put(groupIndex, formatNow());
    }
}

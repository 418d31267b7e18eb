/*
 * Reads and writes a Settings2 as JSON text in a file at a given path. One Settings2 instance is
 * kept: read fills it in place and write serializes it. Failures are printed, not thrown.
 */
package settings;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFile {
    private Settings2 settings = new Settings2();

    public Settings2 getSettings() {
        return settings;
    }

    /**
     * Returns true once the text parses as a JSON object, even if fromJson skipped missing keys. A
     * missing file, an I/O error or unparsable text returns false and leaves settings unchanged.
     */
    public boolean read(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            byte[] data = new byte[fis.available()];
            fis.read(data);
            String text = new String(data);
            JSONObject obj = new JSONObject(text);
            settings.fromJson(obj);
            // a failing close still reports the read as unsuccessful
            fis.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }


    public void write(String filePath) {
        JSONObject obj = settings.toJson();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            // Encodes with the platform default charset, the same one read uses to decode. The
            // file is truncated first, and a failure is only printed, so callers are not told.
            fos.write(obj.toString().getBytes());
            fos.flush();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Loads and saves a single ColumnData as JSON text in a file. loadFile replaces the held data and
 * leaves it null on failure. getData then creates an empty ColumnData whenever nothing is held, so
 * it never returns null. saveFile serialises the held data without that fallback, and readFile
 * returns a file's raw text, or null on error.
 */
package app.columns;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class ColumnStore2 {
    private ColumnData data = null;

    private void resetData(){
        this.data = new ColumnData();
    }

    public ColumnData getData(){
        if (this.data == null){
            this.resetData();
        }
        return this.data;
    }

    public String readFile(String file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read, and the bytes are
            // decoded with the platform default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);

            return new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
    public boolean loadFile(String file) {
        // Clearing first means a failed load leaves null, and the next getData call hands back a
        // fresh empty ColumnData.
        this.data = null;
        boolean loaded = false;

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);

            String jsonString = new String(buffer);
            JSONObject jsonData = new JSONObject(jsonString);
            // ColumnData's constructor logs and swallows its own JSON errors. A top-level object
            // with bad fields therefore still counts as loaded; only text that is not a JSON
            // object fails here.
            this.data = new ColumnData(jsonData);
            loaded = true;
        } catch (FileNotFoundException e) {
            DebugLog.println(5, "RDLog:", e);
        } catch (IOException e) {
            DebugLog.println(5, "RDLog:", e);
        } catch (JSONException e) {
            DebugLog.println(5, "RDLog:", e);
        } finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    DebugLog.println(5, "RDLog:", e);
                    // a failed close counts as a failed load
                    loaded = false;
                }
            }
        }
        return loaded;
    }

    /**
     * Errors are logged and give false. Data must be non-null here, because
     * this.data is used directly without going through getData().
     */
    public boolean saveFile(String file) {
        FileOutputStream opStream = null;
        try {
            opStream = new FileOutputStream(file);
            JSONObject jsonThisData = this.data.toJson();
            // Encoded with the platform default charset, matching the decoding that loadFile uses.
            byte[] buffer = jsonThisData.toString().getBytes();
            opStream.write(buffer);
            opStream.flush();
            // The finally block still closes the stream after this return; a close failure is
            // logged but the result stays true.
            return true;
        } catch (FileNotFoundException e) {
            DebugLog.println(5, "RDLog:", e);
        } catch (IOException e) {
            DebugLog.println(5, "RDLog:", e);
        } finally {
            if (opStream != null){
                try {
                    opStream.close();
                } catch (IOException e) {
                    DebugLog.println(5, "RDLog:", e);
                }
            }
        }
        return false;
    }
}

/*
 * Keeps one ColumnGroup in memory and moves it between that field and a JSON text file. loadFile
 * replaces the group from disk, and getGroup supplies an empty group when none is loaded.
 * writeFile serialises the current group, so a load or a getGroup call has to come first. readFile
 * only returns the raw text and leaves the group alone.
 */
package app.columns;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class ColumnStore {
    private ColumnGroup group;

    public ColumnStore() {
        this.group = null;
    }

    private void createGroup() {
        this.group = new ColumnGroup();
    }

    public ColumnGroup getGroup() {
        if (this.group == null) {
            this.createGroup();
        }
        return this.group;
    }

    public String readFile(String path) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            // Sizes the buffer from available() and issues one read call; the bytes become text in
            // the platform default charset.
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            return new String(buffer);
        }
        catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        // Reached only after an exception, so a missing or unreadable file gives null.
        return null;
    }

    public boolean loadFile(String path) {
        boolean loaded = false;
        FileInputStream fileInputStream = null;
        // Cleared first so a failed load leaves no stale group; the next getGroup then returns a
        // fresh empty one.
        this.group = null;
        try {
            fileInputStream = new FileInputStream(path);
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            String text = new String(buffer);
            JSONObject json = new JSONObject(text);
            // ColumnGroup catches its own JSON errors, so only text that is not a JSON object at
            // all keeps loaded false here.
            this.group = new ColumnGroup(json);
            loaded = true;
        }
        catch (FileNotFoundException fileNotFoundException) {
            DebugLog.logException("RDLog:", fileNotFoundException);
        }
        catch (IOException iOException) {
            DebugLog.logException("RDLog:", iOException);
        }
        catch (JSONException jSONException) {
            DebugLog.logException("RDLog:", jSONException);
        }
        finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
            catch (IOException iOException) {
                // a failed close counts as a failed load
                loaded = false;
                DebugLog.logException("RDLog:", iOException);
            }
        }
        return loaded;
    }

    public boolean writeFile(String path) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(path);
            // Throws NullPointerException if no group has been loaded or created.
            fileOutputStream.write(this.group.toJson().toString().getBytes());
            fileOutputStream.flush();
            // Returns true before the finally block closes the stream, so a failed close is logged
            // but does not change the result.
            return true;
        }
        catch (FileNotFoundException fileNotFoundException) {
            DebugLog.logException("RDLog:", fileNotFoundException);
        }
        catch (IOException iOException) {
            DebugLog.logException("RDLog:", iOException);
        }
        finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            catch (IOException iOException) {
                DebugLog.logException("RDLog:", iOException);
            }
        }
        return false;
    }
}

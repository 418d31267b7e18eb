/*
 * Keeps up to a set number of symbol groups keyed by group index and moves them to and from a file
 * stored as a JSON array of group objects. loadFromFile empties the map before parsing, so after a
 * failed load the store is empty; saveToFile always writes every group that has a JSON form,
 * replacing the whole file. Errors are logged instead of thrown; callers learn of a failed load
 * only from the boolean.
 */
package melreRen.object.symbolGroupFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

/**
 * Persists groups of symbols into JSON files and reloads them back into memory.
 */
public class SymbolGroupStore
{
    private HashMap<Integer, SymbolGroup> groupMap;
    /**
     * A value of -1 means no group limit; see isFull.
     */
    private int maxGroups;
    private int maxItemsPerGroup;

    public SymbolGroupStore(int m_iMaxStoreGroups, int m_iMaxGroupItems) {
        this.groupMap = new HashMap<Integer, SymbolGroup>();
        maxGroups = m_iMaxStoreGroups;
        maxItemsPerGroup = m_iMaxGroupItems;
    }
    /**
     * Creation is refused once the limit is reached, so getOrCreateGroup can then return null.
     */
    private boolean createGroup(int groupIndex, String groupName)
    {
        if(true == isFull()) return false;
        SymbolGroup group = new SymbolGroup(groupIndex, groupName, maxItemsPerGroup);
        groupMap.put(groupIndex, group);
        return true;
    }
    private boolean hasGroup(int groupIndex) { return groupMap.get(groupIndex) == null ? false : true; }
    private boolean isFull() {
        if (-1 == maxGroups) return false;
        return groupMap.size() >= maxGroups;
    }

    public int getMaxGroups() { return maxGroups; }
    public int getGroupCount() {
        if(groupMap == null) return -1;
        return groupMap.size();
    }
    /**
     * Joins every group's format with commas inside brackets, giving "[]" for no groups and
     * "[a,b]" for two; HashMap iteration sets the order.
     */
    public String toBigDataString()
    {
        String dataFormat = "";
        for(SymbolGroup g : groupMap.values())
        {
            if(false==dataFormat.isEmpty()) dataFormat += ",";
            dataFormat += g.toBigDataFormat();
        }
        return String.format("[%s]", dataFormat);
    }
    public SymbolGroup getGroup(int groupIndex)
    {
        return groupMap.get(groupIndex);
    }
    /**
     * An existing group is returned as is, and its name is never changed by groupName.
     */
    public SymbolGroup getOrCreateGroup(int groupIndex, String groupName)
    {
        if(false==hasGroup(groupIndex))
            createGroup(groupIndex, groupName);
        return groupMap.get(groupIndex);
    }

    /**
     * Reads as many bytes as available() reports in a single read and decodes them with the
     * platform charset; any failure is logged and returns null.
     */
    public String readFile(String fileName)
    {
        FileInputStream mFileInputStream = null;
        int iDataLen = 0;
        String strJSon = "";
        try {
            mFileInputStream = new FileInputStream(fileName);

            iDataLen = mFileInputStream.available();

            byte[] bBuff = new byte[iDataLen];
            mFileInputStream.read(bBuff);
            strJSon = new String(bBuff);
            return strJSon;
        } catch (FileNotFoundException e) {
            DebugLog.logException("RDLog:", e);
        } catch (IOException e) {
            DebugLog.logException("RDLog:", e);
        } finally {

            if (mFileInputStream != null) {
                try {
                    mFileInputStream.close();
                } catch (IOException e) {
                    DebugLog.logException("RDLog:", e);
                }
            }
        }
        return null;
    }
    /**
     * Each array entry becomes a group keyed by its own stored index, so a later entry with a
     * repeated index replaces an earlier one.
     */
    public boolean loadFromFile(String fileName) {
        // Emptying first means groups from an earlier load never linger after this call, even when
        // the file is missing or malformed.
        clearGroups();
        boolean loaded = false;
        FileInputStream mFileInputStream = null;
        int iDataLen = 0;
        try {
            mFileInputStream = new FileInputStream(fileName);

            iDataLen = mFileInputStream.available();

            byte[] bBuff = new byte[iDataLen];
            mFileInputStream.read(bBuff);

            String strJSon = new String(bBuff);

            JSONArray jArray = new JSONArray(strJSon);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.optJSONObject(i);
                SymbolGroup group = new SymbolGroup(jObj, maxItemsPerGroup);
                groupMap.put(group.uiGetGroupIndex(), group);
            }
            // Only reached when the whole array parsed; a missing file, an I/O error or bad JSON
            // leaves this false.
            loaded = true;
        } catch (FileNotFoundException e) {
            DebugLog.logException("RDLog:", e);
        } catch (IOException e) {
            DebugLog.logException("RDLog:", e);
        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
        } finally {
            if (mFileInputStream != null) {
                try {
                    mFileInputStream.close();
                } catch (IOException e) {
                    DebugLog.logException("RDLog:", e);
                    // a failed close also counts as a failed load
                    loaded = false;
                }
            }
        }
        return loaded;
    }

    public void clearGroups()
    {
        groupMap.clear();
    }
    /**
     * Builds the array from every group, skipping any whose getJSONObject is null, and overwrites
     * the file; failures are logged and the caller gets no result.
     */
    public void saveToFile(String fileName)
    {
        FileOutputStream mFileOutputStream = null;
        try {
            JSONArray jArray = new JSONArray();
            for(SymbolGroup group : groupMap.values() )
            {
                if (null == group.getJSONObject()) continue;
                jArray.put(group.getJSONObject());
            }
            mFileOutputStream = new FileOutputStream(fileName);
            mFileOutputStream.write(jArray.toString().getBytes());
            mFileOutputStream.flush();
        } catch (FileNotFoundException e) {
            DebugLog.logException("RDLog:", e);
        } catch (IOException e) {
            DebugLog.logException("RDLog:", e);
        } finally {

            if (mFileOutputStream != null) {
                try {
                    mFileOutputStream.close();
                } catch (IOException e) {
                    DebugLog.logException("RDLog:", e);
                }
            }
        }
    }
}

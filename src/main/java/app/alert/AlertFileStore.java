/*
 * Reads and writes the alert JSON file and holds the AlertConditionGroup parsed from it.
 * loadFromFile discards the current group and parses a fresh one. If loading fails the group stays
 * null, and getGroup then creates an empty group with the same capacity. saveToFile serializes
 * whichever group is held, so getGroup or a successful load must come first.
 */
package app.alert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class AlertFileStore {
	
	private AlertConditionGroup group = null;
	private int capacity = 0;
	
	/**
	 * constructor
	 */
	public AlertFileStore(final int capacity)
	{
        this.capacity = capacity;
	}
	

	
    private void createGroup() {
    	group = new AlertConditionGroup(capacity);
    }
    
	/**
	 * Get file last modify time
	 */
    public String getFileModifiedTime(String filepath) {
 
     File f = new File(filepath );
     String szTime = null;
     if( f.exists()) 
     {       		 
      // Formats the last-modified time in UTC as yyyyMMddHHmmss; null is returned when the file
      // does not exist.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		szTime = sdf.format(f.lastModified());
     }
     return szTime;    	
    }
	
	/**
	 * Get the alerts
	 */
	public AlertConditionGroup getGroup()
	{
		if (group == null)
			createGroup();

		return group;
	}
	
	/**
	 * Read the alert file
	 */ 
	public String readFile(final String filepath) {

		FileInputStream fs = null;
		try {
			fs = new FileInputStream(filepath);
			// The file is read in one call sized by available() and decoded with the platform
			// default charset. Any error returns null.
			byte[] dataread = new byte[fs.available()];
			fs.read(dataread);
			String data = new String(dataread);
			return data;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fs != null)
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}


	/**
	 * Load the group from the alert file.
	 */
	public boolean loadFromFile(final String filepath)
	{
		FileInputStream fs = null;
		// Cleared first so that a failed load leaves no stale group behind.
		group = null;
		boolean loaded = false;
		try
		{
			fs = new FileInputStream(filepath);

			byte[] dataread = new byte[fs.available()];

			fs.read(dataread);

			String data = new String(dataread);

			JSONObject jsonObject = null;

			jsonObject = new JSONObject(data);

			group = new AlertConditionGroup(jsonObject, capacity);

			loaded = true;
		}
		catch (FileNotFoundException e)
		{
			DebugLog.logException("RDLog:", e);
		}
		catch (IOException e)
		{
			DebugLog.logException("RDLog:", e);
		}
		catch (JSONException e)
		{
			DebugLog.logException("RDLog:", e);
		}
		finally
		{
			if (fs != null)
			{
				try
				{
					fs.close();
				}
				catch (IOException e)
				{
					DebugLog.logException("RDLog:", e);
					// A close failure reports false even when parsing already succeeded.
					loaded = false;
				}
			}
		}

		return loaded;
	}

    /**
     * Write the alerts to file
     */
    public void saveToFile(final String filepath) {
        FileOutputStream fs = null;
        try {
            fs = new FileOutputStream(filepath);
            // Overwrites the whole file with the group's JSON, encoded in the platform default
            // charset.
            fs.write(group.toJson().toString().getBytes());
            fs.flush();
            return;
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
}

/*
 * Keeps a process-wide table of string settings in memory and mirrors it to SharedPreferences,
 * with each value encrypted. Init must run first: it stores the context and preferences, decrypts
 * every stored entry into the table and marks the data ready. After that, setCommonData updates
 * the table and rewrites the whole preference file. The getters read only from memory and convert
 * "Y"/"N" and numeric strings. UnInit drops the instance, so a later Init loads afresh.
 */
package com.midero.imessageutility.define;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.midero.imessageutility.util.Encryption;
import com.midero.imessageutility.util.ImLogUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class ImCommonData {

	private static ImCommonData m_instance = null;

	/**
	 * Does nothing once an instance exists, including one created by an earlier getInstance call.
	 * In that case no preferences are attached, values live only in memory, and saveData returns
	 * without writing.
	 */
	static public void Init(Context context, SharedPreferences prefData){
		if (m_instance != null)
			return;	
		getInstance().init(context, prefData);
	}
	
	static public void UnInit(){
		if (m_instance == null)
			return;
		getInstance().uninit();
		m_instance = null;
	}
	
	static public ImCommonData getInstance(){
		if (m_instance == null)
			m_instance = new ImCommonData();
		return m_instance;
	}	
	
	private Context m_context = null;
	private SharedPreferences m_prefData = null;
	/**
	 * Hashtable rejects null keys and values, so setCommonData with a null value throws
	 * NullPointerException.
	 */
	private Hashtable<String, String> m_htData = new Hashtable<String, String>();

	private boolean m_bDataReady = false;
	
	static public boolean instanceAlive(){
		return m_instance != null;
	}
	
	private void init(Context context, SharedPreferences prefData){
		m_context = context;
		m_prefData = prefData;
		loadData();
		m_bDataReady = true;
	}
	
	private void uninit(){
		
	}
	
	private void loadData(){
		if (m_prefData == null){
			ImLogUtil.log("commonDataManager load data, sharepref is null");
			return;
		}
		
		synchronized (this) {
			m_htData.clear();
			
			// Each stored value is turned into text and decrypted. If decryption throws, the key
			// is still put into the table, with an empty value.
			Map<String, ?> allEntries = m_prefData.getAll();

			for (String key : allEntries.keySet()) {
				String value = "";
				try {
					value = Encryption.AES.getInstance().decrypt(
							allEntries.get(key).toString());
				} catch (Exception e) {
					ImLogUtil.log(e.getMessage());
				} finally {
					m_htData.put(key, value);
				}
			}
			ImLogUtil.log("commonDataManager loaded key pair count = " + m_htData.size());
		}
	}
	
	private void saveData(){
		if (m_prefData == null)
			return;
		
		SharedPreferences.Editor editor = m_prefData.edit();
		// Clearing first and then writing back every in-memory entry makes the file an exact copy
		// of the table on each save. A value that fails to encrypt is written as an empty string.
		editor.clear();
		
		synchronized (this) {
			for (Enumeration<String> en = m_htData.keys() ; en.hasMoreElements() ;) {
				String key = en.nextElement();
				String value = "";
				try {
					value = Encryption.AES.getInstance().encrypt(
							m_htData.get(key));
				} catch (Exception e) {
					ImLogUtil.log(e.getMessage());
				} finally {
					editor.putString(key, value);
				}
			}
		}
		
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so it returns without waiting.
		editor.apply();
	}

	public String getCommonData(String key){
		// A missing key yields "" rather than null.
		String value = "";
		
		synchronized (this) {
			if (m_htData.containsKey(key))
				value = m_htData.get(key);
		}
		
		return value;
	}

	public boolean getCommonDataAsBool(String key){
		String value = getCommonData(key);
		if (value == null)
			return false;
		// Only "Y", in either case, counts as true; "N", "" and anything else give false.
		if (value.compareToIgnoreCase("Y") == 0)
			return true;
		return false;
	}

	public int getCommonDataAsInt(String key){
		String value = getCommonData(key);
		// An empty or non-numeric value makes parseInt throw; the exception is caught and -1 is
		// returned.
		int nReturn = -1;
		try{
			nReturn = Integer.parseInt(value);
		}catch(Exception e){
			e.printStackTrace();
		}
		return nReturn;
	}
	
	public long getCommonDataAsLong(String key){
		String value = getCommonData(key);
		if (TextUtils.isEmpty(value))
			return -1;
		long nReturn = -1;
		try{
			nReturn = Long.parseLong(value);
		}catch(Exception e){
			e.printStackTrace();
		}
		return nReturn;
	}

	public boolean isDataReady(){
		return m_bDataReady;
	}
	
	public void setCommonData(String key, String value){
		synchronized (this) {
			// saveData takes the same lock again, which Java allows for the owning thread. The put
			// and the rewrite therefore happen without another thread changing the table in
			// between.
			m_htData.put(key, value);
			saveData();
		}
	}

	public void setCommonData(String key, boolean value){		
		setCommonData(key, value ? "Y" : "N");
	}

    public static final String IM_SITE_TAG = "IM_SITE";
    public static final String IM_APP_ID_TAG = "IM_APP_ID";
    public static final String IM_APP_VERSION_TAG = "IM_APP_VERSION";
    public static final String IM_ENABLE_LOGGING_TAG = "IM_ENABLE_LOGGING";
    public static final String IM_ACCOUNT_TAG = "IM_Account";
    public static final String IM_GUID_TAG = "IM_Guid";
    public static final String IM_DEVICE_ID = "IM_DeviceId";
    public static final String IM_NEED_DB_TAG = "IM_NEED_DB_TAG";
}

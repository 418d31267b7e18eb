/*
 * Holds one symbol, keyed by service ID and symbol ID, whose ID and name may each be kept either
 * as raw BIG5 bytes or as a String. The getters decode the bytes lazily and cache the result in
 * the String fields, so a String that has been set or decoded wins over any bytes set afterwards.
 * When no name bytes exist, getSymbolName looks the name up in SymbolManager for this service and
 * symbol.
 */
package com.midero.aBkManager.dataobj;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import app.config.parser.SymbolManager;

public class SymbolObj implements Serializable {
	
	/* members */
	public byte m_byServiceID;
	public byte[] m_bySymbolID; // SymbolID 由 byte[] 轉為 String
	public String m_strSymbolID;
	public byte[] m_bySymbolName;
	public String m_strSymbolName;
	
	/* functions */
	public SymbolObj() {
		m_byServiceID = 0;
		m_bySymbolID = null;
		m_strSymbolID = null;
		m_bySymbolName = null;
		m_strSymbolName = null;
	}
	
	public SymbolObj(String strSymbolID, String strSymbolName, byte byServiceID) {
		m_bySymbolID = null;
		m_bySymbolName = null;
		m_strSymbolID = strSymbolID;
		m_strSymbolName = strSymbolName;
		m_byServiceID = byServiceID;
	}
	
	private String strGetNameFromSymbolRegTransformer() {
		// Field 47 of this symbol's entry; a null lookup becomes "", so this method never returns
		// null.
		String strSymbolName = SymbolManager.getInstance().getFieldString(m_byServiceID, m_strSymbolID, 47);
		if ( null == strSymbolName )
			strSymbolName = "";
		return strSymbolName;
	}
	
	/**
	 * Two objects match when their service IDs are equal and their symbol ID strings match
	 * ignoring case; names are not compared. m_strSymbolID is read directly, so an ID held only as
	 * bytes is not decoded first. When the fields differ, the result falls back to identity.
	 */
	public boolean equals(Object paramObj) {
		SymbolObj symObj = (SymbolObj) paramObj;
		if ( m_byServiceID == symObj.m_byServiceID &&
			 m_strSymbolID.equalsIgnoreCase(symObj.m_strSymbolID) )
			return true;
		else return super.equals(paramObj);
	}
	
	public byte getServiceId() {
		return m_byServiceID;
	}
	
	public String getSymbolId() {
		// Decodes m_bySymbolID first if no String ID is set; with neither set, the ID becomes "".
		transSymbolIdToString();
		return m_strSymbolID;
	}
	
	public String getSymbolName() {
		if ( null != m_strSymbolName )
			return m_strSymbolName;
		
		// Without bytes, the name is looked up and cached. With bytes, a failed decode leaves the
		// cached name as "".
		if ( null == m_bySymbolName ) {
			m_strSymbolName = strGetNameFromSymbolRegTransformer();
		}
		else {
			m_strSymbolName = "";
			try {
				m_strSymbolName = new String(m_bySymbolName, "BIG5");
			} catch (UnsupportedEncodingException e) {
			} catch (NullPointerException e) {
			}
		}
		return m_strSymbolName;
	}
	
	public void setServiceId(byte byServiceID) {
		m_byServiceID = byServiceID;
	}
	
	public void setSymbolId(String strSymbolID) {
		m_strSymbolID = strSymbolID;
	}
	
	public void setSymbolId(byte[] bySymbolID) {
		m_bySymbolID = bySymbolID;
	}
	
	public void setSymbolName(String strSymbolName) {
		m_strSymbolName = strSymbolName;
	}
	
	public void setSymbolName(byte[] bySymbolName) {
		m_bySymbolName = bySymbolName;
	}
	
	/**
	 * Acts only while m_strSymbolID is null; a null byte array makes the String constructor throw
	 * NullPointerException, which is caught here so that the ID becomes "".
	 */
	public void transSymbolIdToString() {
		if ( null == m_strSymbolID )
			try {
				m_strSymbolID = new String(m_bySymbolID, "BIG5");
			} catch (UnsupportedEncodingException e) {
				m_strSymbolID = "";
			} catch (NullPointerException e) {
				m_strSymbolID = "";
			}
	}
	
	/**
	 * Unlike getSymbolName, this does nothing when the name bytes are null, so the name stays null
	 * and no SymbolManager lookup happens.
	 */
	public void transSymbolNameToString() {
		if ( null == m_strSymbolName && null != m_bySymbolName )
			try {
				m_strSymbolName = new String(m_bySymbolName, "BIG5");
			} catch (UnsupportedEncodingException e) {
				m_strSymbolName = "";
			} catch (NullPointerException e) {
				m_strSymbolName = "";
			}
	}
}

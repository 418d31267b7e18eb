/*
 * Stores what the login reply parser extracts: text values keyed by LoginInfoAuthDataEnum, one
 * LoginAuthorization per service, and a list of listed service IDs, all created lazily by the
 * package-private add and put methods. The public queries map a service ID through
 * resolveServiceId and ask that service's block; when no block exists, most fall back to isListed,
 * while hasData, getSectionNames and getBlock return false, empty or null.
 */
package com.midero.aBkManager.request.LoginAuth;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.config.parser.SymbolManager;
import app.log.DebugLog;

/**
 * Login之回報資訊，經解析過後之資料
 */
public class LoginInfoAuthData {
	private ConcurrentHashMap<LoginInfoAuthDataEnum, String> authValues = null;
	/**
	 * Keyed by each block's getStatus() byte; a later block with the same key replaces the earlier
	 * one.
	 */
	private ConcurrentHashMap<Byte, LoginAuthorization> serviceBlocks = null;
	/**
	 * May hold duplicates, since only membership is checked.
	 */
	private ArrayList<Byte> serviceIds = null;
	
	public enum LoginInfoAuthDataEnum {
		ACTVersion				("ACTVersion"),
		Generate_Date			("Generate_Date"),
		Generate_Time			("Generate_Time"),
		News_DateRange			("News_DateRange"),
		Tick_Date				("Tick_Date"),
		TARecordCount_D			("TARecordCount_D"),
		TARecordCount_W			("TARecordCount_W"),
		TARecordCount_M			("TARecordCount_M"),
		Minute_File_Day_Count	("Minute_File_Day_Count"),
		TA_Days_5m				("TA_Days_5m"),
		InterActionFace			("InterActionFace"),
		News_Count				("News_Count"),
		Special_Function_Block_Count	("Special_Function_Block_Count"),
		Market_Block_Count		("Market_Block_Count"),
		Screen_Count			("Screen_Count"),
		News_Data_List			("News_Data_List");
		
		private String m_strValue;
		
		private LoginInfoAuthDataEnum(String iStrValue) {
			m_strValue = iStrValue;
		}
		
		public static LoginInfoAuthDataEnum convertToType(String iStrValue) {
			for ( LoginInfoAuthDataEnum tempVal : values() )
				if ( tempVal.toString().equals(iStrValue) )
					return tempVal;
			
			return null;
		}
		
		public String toString() {
			return m_strValue;
		}
	}
	
	
	// ----- functions ----- //
	void addBlock(LoginAuthorization oneBlock) {
		if ( null == serviceBlocks )
			serviceBlocks = new ConcurrentHashMap<Byte, LoginAuthorization>();
		
		// Blocks with an empty raw status are dropped, but the map is still created, so getBlocks
		// then returns an empty map rather than null.
		if ( !TextUtils.isEmpty(oneBlock.getRawStatus()) )
			serviceBlocks.put(oneBlock.getStatus(), oneBlock);
	}
	
	/**
	 * The ID is resolved only when the block map exists; with no map, the ID goes to isListed
	 * unresolved, so aliases are not mapped on that path.
	 */
	public boolean checkPermission(byte iServiceId, String section, String permiss2) {
		if ( null != serviceBlocks ) {
			iServiceId = resolveServiceId(iServiceId);
			LoginAuthorization block = serviceBlocks.get(iServiceId);
			if ( null != block )
				return block.hasItem(section, permiss2);
		}
		
		return true == isListed(iServiceId);
	}
	
	public boolean isAvailable(byte iServiceId) {
		if ( null != serviceBlocks ) {
			iServiceId = resolveServiceId(iServiceId);
			LoginAuthorization block = serviceBlocks.get(iServiceId);
			if ( null != block )
				return block.hasFullAccess("03");
		}
		return true == isListed(iServiceId);
	}
	
	public boolean isListed(byte iServiceId) {
		// Services 53 and 46 count as listed even when no list was parsed.
		if (iServiceId == 53 || iServiceId == 46) {
			return true;
		}
		return (null != serviceIds && serviceIds.contains(iServiceId));
	}
	
	public boolean isEnabled(byte iServiceId) {
		if ( null != serviceBlocks ) {
			iServiceId = resolveServiceId(iServiceId);
			LoginAuthorization block = serviceBlocks.get(iServiceId);
			if ( null != block )
				return block.isLoginValid();
		}
		return isListed(iServiceId);
	}
	
	public boolean checkSection(byte iServiceId, String subSection) {
		if ( null != serviceBlocks ) {
			iServiceId = resolveServiceId(iServiceId);
			LoginAuthorization block = serviceBlocks.get(iServiceId);
			if ( null != block )
				return block.hasAccess(subSection);
		}
		
		return true == isListed(iServiceId);
	}
	
	/**
	 * Unlike the permission checks, a service without a block yields false instead of falling back
	 * to isListed.
	 */
	public boolean hasData(byte iServiceId) {
		iServiceId = resolveServiceId(iServiceId);
		if ( null == serviceBlocks )
			return false;
		LoginAuthorization block = serviceBlocks.get(iServiceId);
		if ( null != block )
			return block.hasActiveTrade();
		
		return false;
	}
	
	/**
	 * Collects the item names for one section in first-seen order, skipping empty names and
	 * duplicates; an unknown service or section gives an empty list.
	 */
	public ArrayList<String> getSectionNames(byte theServerId, String subSection) {
		theServerId = resolveServiceId(theServerId);
		ArrayList<String> resultList = new ArrayList<String>();
		if ( null == serviceBlocks )
			return resultList;
		
		LoginAuthorization block = serviceBlocks.get(theServerId);
		if (null != block) {
			ArrayList<auth.LoginItem> nameList = block.getItems(subSection);
			if (null != nameList) {
				for (auth.LoginItem aSection : nameList) {
					String name = aSection.getName();
					if ( !TextUtils.isEmpty(name) && !resultList.contains(name) )
						resultList.add(name);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Both a missing key and a parse that stored nothing give "".
	 */
	public String getInfo(LoginInfoAuthDataEnum itemKey) {
		if ( null != authValues && null != authValues.get(itemKey) )
			return authValues.get(itemKey);
		
		return "";
	}
	
	public ConcurrentHashMap<Byte, LoginAuthorization> getBlocks() {
		if ( null != serviceBlocks )
			return serviceBlocks;
		return null;
	}
	
	public LoginAuthorization getBlock(byte theServerId) {
		if (null == serviceBlocks)
			return null;
		
		theServerId = resolveServiceId(theServerId);
		if ( serviceBlocks.containsKey(theServerId) )
			return serviceBlocks.get(theServerId);
		return null;
	}
	
	public byte checkLevel(byte iServiceId, String marketId, String marketCode, String level) {
		iServiceId = resolveServiceId(iServiceId);
		
		if ( null != serviceBlocks ) {
			LoginAuthorization block = serviceBlocks.get(iServiceId);
			if ( null != block )
				return block.resolveLevel(iServiceId, marketId, marketCode, level);
		}
		
		// Without a block, a listed service gets level 1 and any other service gets 0.
		return true == isListed(iServiceId) ? (byte) 1 : (byte) 0;
	}
	
	public ArrayList<Byte> getActiveServiceIds() {
		ArrayList<Byte> results = new ArrayList<Byte>();
		if ( null != serviceBlocks ) {		
			for ( Map.Entry<Byte, LoginAuthorization> entry : serviceBlocks.entrySet() ) {	
				LoginAuthorization block = entry.getValue();
				// Only blocks whose login is valid are kept, listed by their status key in map
				// iteration order, which is unspecified.
				if (!block.isLoginValid())
					continue;
				
				results.add(block.getStatus());
			}
		}
		
		return results;
	}
	
	/**
	 * ConcurrentHashMap rejects null values, so value must not be null; the parser always passes
	 * trimmed text.
	 */
	void putInfo(LoginInfoAuthDataEnum itemKey, String value) {
		if ( null == itemKey )
			return;
		
		if ( null == authValues )
			authValues = new ConcurrentHashMap<LoginInfoAuthData.LoginInfoAuthDataEnum, String>();
		
		authValues.put(itemKey, value);
	}
	
	void addServiceId(String strServiceId) {
		if ( null == serviceIds )
			serviceIds = new ArrayList<Byte>();
		
		// -1 marks a failed parse: text outside the byte range -128..127, such as "200", or
		// non-numeric text is logged and skipped, and a literal "-1" is skipped as well.
		byte iServiceId = -1;
		try {
			iServiceId = Byte.parseByte(strServiceId);
		} catch ( NumberFormatException e ) {
			DebugLog.logException("RDLog", e);
		}
		
		if ( -1 != iServiceId )
			serviceIds.add(iServiceId);
	}
	
	/**
	 * Aliases map to their original service first, so an alias of 17 can also end at 16.
	 */
	public byte resolveServiceId(byte theServiceId) {
		if ( true == SymbolManager.getInstance().isAliasService(theServiceId) )
			theServiceId = SymbolManager.getInstance().getOriginalService(theServiceId);

		// Service 17 is redirected to 16 when checkPermission grants 16 section "01" item "21";
		// checkPermission itself calls resolveServiceId on 16 before its lookup.
		if ( 17 == theServiceId &&
				checkPermission((byte) 16, "01", "21") )
			theServiceId = 16;
		return theServiceId;
	}
}

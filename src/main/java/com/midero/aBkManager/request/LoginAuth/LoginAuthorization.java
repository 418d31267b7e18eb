package com.midero.aBkManager.request.LoginAuth;

import android.text.TextUtils;

import com.midero.aBkManager.symbol.SymbolContract;

import app.log.DebugLog;
import rights.ItemRights;
import auth.LoginItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the login rights grouped by type code; code "02" grants every type except "01", and code
 * "07" carries the rights used when "02" is present.
 */
public class LoginAuthorization 
{
	private static String CODE_10 = "10";	//10.申請權限(全部開放)
	private static String CODE_01 = "01";	//01.僅申請交易權限
	
	private byte status;
	private HashMap<String, ArrayList<LoginItem>> itemsByCode;
	private String loginType;
	private String rawStatus;
	
	public LoginAuthorization()
	{
		status = 0;
		itemsByCode = null;
		loginType = null;
	}
	
	private byte getItemValue(LoginItem item)
	{
		// A level of zero counts as level 1, so a listed item never resolves to 0 ("not found").
		return (item.getLevel() == 0) ? 1 : item.getLevel();
	}
	
	void setItemsByCode(HashMap<String, ArrayList<LoginItem>> itemsByCode)
	{
		// A null map is replaced by an empty one so later lookups need no null check on this path.
		if(null == itemsByCode)
			itemsByCode = new HashMap<String, ArrayList<LoginItem>>();
		
		this.itemsByCode = itemsByCode;
	}
	
	public boolean hasItem(String sType, String sCode)
	{
		// Full access short-circuits before the code check, so an empty code still passes when
		// "02" is present.
		if(true == hasFullAccess(sType))
			return true;
		
		if(true == TextUtils.isEmpty(sCode))
			return false;
		
		ArrayList<LoginItem> list = getItems(sType);
		
		if (list != null) 
		{
			for(LoginItem item : list)
				if (item != null && sCode.equals(item.getCode()))
					return true;
		}
		
		return false;
	}
	
	public boolean hasFullAccess(String sType)
	{
		// Type "01" is never covered by the "02" grant and must be listed on its own.
		if("01".equals(sType))
			return false;
		
		return itemsByCode != null && itemsByCode.containsKey("02");
	}
	
	public boolean hasAccess(String sType)
	{
		//來源資訊可以權限有完全行情權限及部分權限
		if(true == hasFullAccess(sType))
			return true;
		return itemsByCode != null && itemsByCode.containsKey(sType);
	}

	boolean isLoginValid()
	{
		if(true == TextUtils.isEmpty(loginType))
			return false;
		
		if(itemsByCode == null)
			return false;
		
		// The type of this credential packet determines what the content should look like.
		//	10.申請權限(全部開放)
		//	01.僅申請交易權限
		if(loginType.equals(CODE_10))
		{
			// Login type "10" is valid when at least one of the types "01" to "06" is present.
			return true == itemsByCode.containsKey("02")
					|| true == itemsByCode.containsKey("01")
					|| true == itemsByCode.containsKey("03")
					|| true == itemsByCode.containsKey("04")
					|| true == itemsByCode.containsKey("05")
					|| true == itemsByCode.containsKey("06");
		}
		else if(loginType.equals(CODE_01))
		{
			// Login type "01" is invalid whenever "02" is present.
			return true != itemsByCode.containsKey("02");
		}
		else
		{
			return false;
		}
	}
	
	public boolean hasActiveTrade()
	{
		// Without an item map there is no trade right.
		if(itemsByCode == null)
			return false;
		
		if(itemsByCode.containsKey("02"))
		{
			// With quote access, we simply need to check the first item in 07.
			ArrayList<LoginItem> lstUnlimited = itemsByCode.get("07");
			// Only the first "07" item counts; an empty or missing list falls through to false.
			LoginItem uItem = (lstUnlimited == null || lstUnlimited.size() == 0) ? null : lstUnlimited.get(0);
			if(uItem != null)
				return ItemRights.hasRight(uItem.getRights());
		}
		else
		{
			// No quote access, so the data we want is in the items with codes 03,04,05, and 06.
			ArrayList<LoginItem> lstItems = itemsByCode.get("03");
			if(lstItems != null)
				for (LoginItem loginItem : lstItems) 
					if (ItemRights.hasRight(getItemValue(loginItem)))
						return true;
			
			lstItems = itemsByCode.get("04");
			if(lstItems != null)
				for(LoginItem loginItem : lstItems)
					if(ItemRights.hasRight(getItemValue(loginItem)))
						return true;
			
			lstItems = itemsByCode.get("05");
			if(lstItems != null)
				for(LoginItem loginItem : lstItems)
					if(ItemRights.hasRight(getItemValue(loginItem)))
						return true;
			
			lstItems = itemsByCode.get("06");
			if(lstItems != null)
				for(LoginItem loginItem : lstItems)
					if(ItemRights.hasRight(getItemValue(loginItem)))
						return true;
		}
		return false;
	}
	
	public ArrayList<LoginItem> getItems(String sType)
	{
		return itemsByCode == null ? null : itemsByCode.get(sType);
	}
	
	/**
	 * Returns the item list associating the type code with a list of the credentials in that category.
	 */
	public HashMap<String, ArrayList<LoginItem>> getItemsByCode() {
		if(null == itemsByCode)
			itemsByCode = new HashMap<String, ArrayList<LoginItem>>();
		
		return itemsByCode;
	}

	public byte resolveLevel(byte iMarketType, String sSymbolCode, String sEXSymbolCode, String sOPSymbolCode)
	{
		if(!isLoginValid())
			return 0;

		LoginItem item = null;
		
		// With "02", the symbol is not looked up; the first "07" item's rights apply, or 1 if
		// there is none.
		if (itemsByCode.containsKey("02"))
		{
			ArrayList<LoginItem> lstUnlimited = itemsByCode.get("07");
			item = (lstUnlimited == null || lstUnlimited.size() == 0) ? null : lstUnlimited.get(0);
			return (item == null) ? 1 : item.getRights();
		}
				
		// Look for the given symbol in the stock list
		item = findItem(sSymbolCode, "03");
		if(item != null)
			return getItemValue(item);
		
		// Look in the future list
		item = findItem(SymbolContract.stripSuffix(iMarketType, sSymbolCode), "04");
		if(item != null)
			return getItemValue(item);
		
		// Look in the exchange list
		if(sEXSymbolCode != null)
		{
			item = findItem(sEXSymbolCode, "05");
			if(item != null)
				return getItemValue(item);
		}
		
		// Look in the option list
		if(sOPSymbolCode != null)
		{
			item = findItem(sOPSymbolCode, "06");
			if(item != null)
				return getItemValue(item);
		}

		// Level was not found for given symbol
		return 0;
	}
	
	/**
	 * @return the status parsed from the raw status string.
	 */
	public byte getStatus()
	{
		return status;
	}
	
	/**
	 * @return Find a login credential matching the given type code and symbol code.
	 */
	public LoginItem findItem(String sSymbolCode, String sType) {
		LoginItem item = null;
		
		ArrayList<LoginItem> itemList = itemsByCode.get(sType);
		
		// When several items share a code, the last one in the list is returned.
		if(itemList != null && sSymbolCode != null)
			for (int i = 0; i < itemList.size(); i++) 
				if(sSymbolCode.equals(itemList.get(i).getCode()))
					item = itemList.get(i);
		return item;
	}
	
	public String getRawStatus()
	{
		return rawStatus;
	}
	
	public void setLoginType(String login)
	{
		loginType = login;
	}
	
	public void setRawStatus(String status)
	{
		rawStatus = status;
		try
		{
			// An unparsable status is logged and the previous numeric status is kept, while
			// rawStatus still takes the new text.
			this.status = Byte.parseByte(status);
		}
		catch(NumberFormatException ex)
		{
			DebugLog.logException("RDLog", ex);
		}
	}
}

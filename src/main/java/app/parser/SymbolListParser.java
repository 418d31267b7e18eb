/*
 * Turns a product-list reply into a SymbolList. The reply carries a UTC "time" stamp and a
 * URL-encoded "data" string that decodes to a JSON object whose values describe products. The
 * stamp is converted by convertTime, so "time" must be present and parseable for the call to
 * succeed. Each value becomes a SymbolObj holding type, id and name. On any exception the error is
 * logged and null is returned.
 */
package app.parser;

import com.midero.aBkManager.dataobj.SymbolObj;

import app.dataset.SymbolList;
import app.log.DebugLog;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class SymbolListParser
{	
	/**
	 * Reads the stamp as UTC and rewrites it in the default zone with the same yyyyMMddHHmmss
	 * pattern.
	 */
	private static String convertTime(String strIn) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
		// set timezone to UTC
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		try {
			date = format.parse(strIn);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// set timezone to system default
		format.setTimeZone(TimeZone.getDefault());
		return format.format(date);
	}
	
	public static SymbolList parseSymbolList(String jsonString)
	{
		SymbolList symList = new SymbolList();
		symList.symbols = new ArrayList<SymbolObj>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);		
			String strT = jsonObject.getString("time");
			String strTime = convertTime(strT);
			String strData = jsonObject.getString("data");
			// The data string must be URL-decoded before it can be parsed as JSON.
			strData = URLDecoder.decode(strData);
			
			JSONObject jsonDataObj = new JSONObject(strData);
			Iterator<?> iterator = jsonDataObj.keys();
			while (iterator.hasNext()) 
			{
				String id = (String) iterator.next();
				// No null check follows, so a value that is not a JSON object makes the next line
				// throw and the whole list is discarded.
				JSONObject jsonItem = jsonDataObj.optJSONObject(id);
		
				SymbolObj symbol = new SymbolObj();
				// optInt gives 0 when product_type is absent, and the cast keeps only the low
				// byte, so 200 becomes -56.
				symbol.m_byServiceID = (byte) jsonItem.optInt("product_type");
				// optString gives an empty string when the key is absent, so missing ids and names
				// do not stop the parse.
				symbol.m_strSymbolID = jsonItem.optString("product_id");
				symbol.m_strSymbolName = jsonItem.optString("product_name");
				
				symList.symbols.add(symbol);
			}			
		}
		catch(Exception e)
		{
			DebugLog.logException("RDLog:", e);
			return null;
		}
		
		return symList;
	}
}

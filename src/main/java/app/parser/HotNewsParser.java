/*
 * Turns a hot-news JSON reply into a HotNewsList. The reply's "time" field, a yyyyMMddHHmmss stamp
 * in UTC, is shifted once to the device's default time zone by convertTime and fills in the date
 * and time of items that lack their own. The "data" field is URL-decoded and parsed again as a
 * JSON object whose values are the news items. Any exception is logged and the call returns null
 * rather than a partial list.
 */
package app.parser;

import httpRequester.moneyLink.item.HotNewsItem;

import app.dataset.HotNewsList;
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

public class HotNewsParser
{	
	/**
	 * Reads the stamp as UTC and writes it back in the same pattern in the default zone, so
	 * callers can slice the result by position; an input ending 230000 yields 070000 with the next
	 * day's date under a UTC+8 default.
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
	
	public static HotNewsList parseHotNews(String jsonString)
	{
		HotNewsList hotNewsList = new HotNewsList();
		hotNewsList.items = new ArrayList<HotNewsItem>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);		
			String strT = jsonObject.getString("time");
			String strTime = convertTime(strT);
			String strData = jsonObject.getString("data");
			strData = URLDecoder.decode(strData);
			
			JSONObject jsonDataObj = new JSONObject(strData);
			Iterator<?> iterator = jsonDataObj.keys();
			while (iterator.hasNext()) 
			{
				String id = (String) iterator.next();
				JSONObject jsonItem = jsonDataObj.optJSONObject(id);
				// The first value that is not a JSON object ends the loop; items added so far are
				// kept and any remaining keys are skipped.
				if (jsonItem == null)
					break;
		
				HotNewsItem hotNewsItem = new HotNewsItem();
				
				hotNewsItem.strTitle = jsonItem.optString("news_title");
				hotNewsItem.strId = jsonItem.optString("news_id");
				hotNewsItem.strType = jsonItem.optString("news_type");
				hotNewsItem.strStockCode = jsonItem.optString("related_product_id");
				
				jsonItem.optString("visit_date");
				// Characters 0 to 7 of the converted stamp are its yyyyMMdd part.
				hotNewsItem.strData = jsonItem.optString("visit_date").isEmpty() ? strTime.substring(0, 8) : jsonItem.optString("visit_date");
				
				jsonItem.optString("visit_time");
				// Characters 8 to 11 give hours and minutes, so a converted stamp ending 143005
				// becomes 14:30.
				hotNewsItem.strTime = jsonItem.optString("visit_time").isEmpty() ? strTime.substring(8, 10) + ":" + strTime.substring(10, 12) : jsonItem.optString("visit_time");
				
				jsonItem.optString("news_src");
				// Left-pads the source code with zeros to three characters: empty gives 001, 7
				// gives 007, 12 gives 012, and longer values pass unchanged.
				hotNewsItem.strSrc = jsonItem.optString("news_src").isEmpty() ? "001" : 1==jsonItem.optString("news_src").length() ? "00" + jsonItem.optString("news_src") : 2==jsonItem.optString("news_src").length() ? "0" + jsonItem.optString("news_src") : jsonItem.optString("news_src");				
				
				hotNewsList.items.add(hotNewsItem);
			}			
		}
		catch(Exception e)
		{
			DebugLog.logException("RDLog:", e);
			return null;
		}
		
		return hotNewsList;
	}
}

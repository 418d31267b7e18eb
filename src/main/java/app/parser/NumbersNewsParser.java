/*
 * Builds a NumbersNewsList from the JSON array under "List", one item per element, copying seven
 * short-keyed string fields into each item. Every field is read with getString, so a missing key
 * or a non-string value in any element throws. The exception is logged and the whole call returns
 * null, discarding items already read.
 */
package app.parser;

import httpRequester.moneyLink.item.NumbersNewsItem;

import app.dataset.NumbersNewsList;
import app.log.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NumbersNewsParser {
	
	public static NumbersNewsList parseNumbersNews(String jsonString)
	{
		NumbersNewsList NumbersNewsList = new NumbersNewsList();
		NumbersNewsList.items = new ArrayList<NumbersNewsItem>();
		NumbersNewsList.items.clear();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray  jsonArray = jsonObject.getJSONArray("List");
			int nSize = jsonArray.length();			
			for (int i = 0; i < nSize; i++) {
				NumbersNewsItem numbersewsItem = new NumbersNewsItem();
				JSONObject dataObject = jsonArray.getJSONObject(i);
				// All seven keys are required in every element; one incomplete element makes the
				// whole parse fail.
				numbersewsItem.strTitle = dataObject.getString("T");
				numbersewsItem.strInfo = dataObject.getString("I");
				numbersewsItem.strUrl = dataObject.getString("U");
				numbersewsItem.strLink = dataObject.getString("L");
				numbersewsItem.strH = dataObject.getString("H");
				numbersewsItem.strSymbolID = dataObject.getString("S");
				numbersewsItem.strSn = dataObject.getString("SN");
				
				NumbersNewsList.items.add(numbersewsItem);
			}
		} catch (Exception e) {
			DebugLog.logException("RDLog:", e);
			return null;
		}
		return NumbersNewsList;		
	}
	

}

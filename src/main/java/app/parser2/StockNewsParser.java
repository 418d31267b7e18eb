/*
 * Parses news data in two formats: XML holding one article element, and a JSON list of titles.
 * From the XML it reads either a story's identifier or its full content. Both XML methods set up
 * their DocumentBuilderFactory through restrictEntities, which turns off entity expansion,
 * external entities and external DTD loading before any builder is made. The XML methods return
 * null when parsing fails or the article count is not exactly one. parseNewsTitles returns null
 * only on a JSONException.
 */
package app.parser2;

import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.log.DebugLog;

public class StockNewsParser {

	/**
	 * Returns the article's id_org attribute and the text of its first story element, joined by a
	 * comma, e.g. id_org "A1" with story text "abc" gives "A1,abc". A missing id_org contributes
	 * "". A missing story leaves ele null, so the exception is logged and null is returned.
	 */
	public static String parseNewsId(String data){
		
		InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(data));
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        String orgsn = null;
        try {
            // The factory is configured before newDocumentBuilder, since a builder takes the
            // factory's settings at creation.
            dbf.setExpandEntityReferences(false);
            restrictEntities(dbf);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element element = doc.getDocumentElement();
            
            // getElementsByTagName searches descendants at every depth, so a nested article also
            // counts toward the exactly-one check.
            NodeList stock = element.getElementsByTagName("article");
            int strCount = stock.getLength();
            if(strCount == 1){
            	Element itemElement = (Element) stock.item(0);
            	NodeList listStory = itemElement.getElementsByTagName("story");
            	Element ele = (Element) listStory.item(0);
        		String data2 = ele.getTextContent();
        		orgsn = (itemElement.getAttribute("id_org") + "," + data2);
            }
        } catch (Exception e) {
			DebugLog.logException("RDLog:", e);
        }
		
		return orgsn;
	}
	
	/**
	 * Fills a StockNewsContentItem from the single article: sSn comes from its id_org attribute,
	 * and each other field from the text of the first descendant with the matching tag. An absent
	 * tag leaves its field unassigned rather than failing the parse.
	 */
	public static StockNewsContentItem parseNewsContent(String data){
		
		InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(data));
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        StockNewsContentItem myNews = new StockNewsContentItem();
        try {
            dbf.setExpandEntityReferences(false);
            restrictEntities(dbf);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element element = doc.getDocumentElement();
            
            NodeList stock = element.getElementsByTagName("article");
            int strCount = stock.getLength();
            // With zero or several articles the item is dropped, and null is returned at the end.
            if(strCount == 1){
            	Element itemElement = (Element) stock.item(0);
            	
            	myNews.sSn = itemElement.getAttribute("id_org");
            	
            	Element tempEle;
            	NodeList tempList;
            	
				tempList = itemElement.getElementsByTagName("datetime");
		    	tempEle = (Element) tempList.item(0);
        		if(tempEle != null){
        			myNews.sDatetime = tempEle.getTextContent();
        		}
        		
        		tempList = itemElement.getElementsByTagName("headline");
        		tempEle = (Element) tempList.item(0);
        		if(tempEle != null) {
                    myNews.sHeadline = tempEle.getTextContent();
        		}
        		
        		tempList = itemElement.getElementsByTagName("priority");
        		tempEle = (Element) tempList.item(0);
        		if(tempEle != null) {
                    myNews.sPriority = tempEle.getTextContent();
        		}
        		
        		// Tag names match exactly, so this lookup does not pick up type_org elements.
        		tempList = itemElement.getElementsByTagName("type");
        		tempEle = (Element) tempList.item(0);
                if (tempEle != null) {
                    myNews.sType = tempEle.getTextContent();
                }
        		
        		tempList = itemElement.getElementsByTagName("type_org");
        		tempEle = (Element) tempList.item(0);
                if (tempEle != null) {
                    myNews.sTypeOrg = tempEle.getTextContent();
                }
                
        		tempList = itemElement.getElementsByTagName("mid_code");
        		tempEle = (Element) tempList.item(0);
                if (tempEle != null) {
                    myNews.sMidCode = tempEle.getTextContent();
                }
                
        		tempList = itemElement.getElementsByTagName("stockcode");
        		tempEle = (Element) tempList.item(0);
                if (tempEle != null) {
                    myNews.sStockCode = tempEle.getTextContent();
                }
        		
        		tempList = itemElement.getElementsByTagName("story");
        		tempEle = (Element) tempList.item(0);
                if (tempEle != null) {
                    myNews.sStory = tempEle.getTextContent();
                }

                // Returning inside the branch is what separates success from the null returned on
                // every other path.
                return myNews;
            }
        } catch (Exception e) {
        	DebugLog.logException("RDLog:", e);
        }
		
		return null;
	}

	/**
	 * Each feature is applied on its own, so a parser that rejects one still receives the rest.
	 */
	private static void restrictEntities(DocumentBuilderFactory dbf) {
		setFeatureIfSupported(dbf, XMLConstants.FEATURE_SECURE_PROCESSING, true);
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String feature, boolean value) {
		try {
			dbf.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// Parsers that do not know this feature keep their own default.
		}
	}
	
    /**
     * Turns result.titles into news items and reformats the eight-character ymd from YYYYMMDD to
     * YYYY/MM/DD. Each of title, sn, src, ymd and time is required; a missing one throws
     * JSONException, which is logged and makes the whole list null. An empty titles array gives an
     * empty list.
     */
    public static List<FDCNewsItem> parseNewsTitles(String data) {
        List<FDCNewsItem> information = new ArrayList<FDCNewsItem>();
        try {
            // result
            JSONObject jResult = new JSONObject(data).getJSONObject("result");
            JSONArray jArray = jResult.getJSONArray("titles");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject job = jArray.getJSONObject(i);

                String myTitle = job.getString("title");
                String mySn = job.getString("sn");
                String mySrc = job.getString("src");
                String myYMD = job.getString("ymd");
                String myTime = job.getString("time");

                FDCNewsItem myNews = new FDCNewsItem();
                myNews.sn = mySn;
                myNews.src = mySrc;
                myNews.ymd = myYMD;
                myNews.title = myTitle;
                // date starts as "", so a ymd too short to slice keeps an empty date; the
                // substring failure is only logged and the item is still added. Characters after
                // the eighth are ignored.
                myNews.date = "";
                myNews.strTime = myTime;
                try {
                    myNews.date = (myYMD.substring(0, 4) + "/"
                            + myYMD.substring(4, 6) + "/"
                            + myYMD.substring(6, 8));
                } catch (Exception e) {
					DebugLog.logException("RDLog", e);
                }

                information.add(myNews);
            }

        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
            return null;
        }
        return information;
    }

}

/*
 * Fills a RatioInfo, made from the given market byte and symbol id, with the trimmed text of known
 * tags. These tags are the children of the first child of the document's first node. Tag names
 * must match exactly, including case. The RatioInfo is always returned: unfilled when the document
 * is null, and partly filled when reading stops on an exception.
 */
package app.report;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.update.RatioInfo;

import fileio.XmlParser;

public class RatioParser {

	public static RatioInfo parseRatios(InputStream inputStream, byte bMarket, String strSymbolID) {
		RatioInfo result = new RatioInfo(bMarket, strSymbolID);
		try {
			Document xmldoc = XmlParser.parseXml(inputStream);
			if(xmldoc == null)
			{
				return result;
			}

			// This walks two levels down: the first node, then its first child, then that child's
			// children. If whitespace text came before the inner element, item(0) would be that
			// text node, and the list would be empty.
			NodeList itemlist = xmldoc.getChildNodes().item(0).getChildNodes().item(0).getChildNodes();

			for (int i = 0; i < itemlist.getLength(); ++i) {
				final Node item = itemlist.item(i);

				// An empty tag has no first child, so this chain throws and ends the loop, and
				// later tags are not read. trim turns " 12.5 " into "12.5".
				if(item.getNodeName().equals("priceEarningRatio"))
					result.priceEarningRatio = item.getFirstChild().getNodeValue().trim();
				else if(item.getNodeName().equals("sameTrendPriceEarningRatio"))
					result.sameTrendPriceEarningRatio = item.getFirstChild().getNodeValue().trim();
				else if(item.getNodeName().equals("netValue"))
					result.netValue = item.getFirstChild().getNodeValue().trim();
				else if(item.getNodeName().equals("priceBookRatio"))
					result.priceBookRatio = item.getFirstChild().getNodeValue().trim();
				else if(item.getNodeName().equals("eps"))
					result.eps = item.getFirstChild().getNodeValue().trim();
				else if(item.getNodeName().equals("quarterlyProfitMargin"))
					result.quarterlyProfitMargin = item.getFirstChild().getNodeValue().trim();
				else if(item.getNodeName().equals("quarterlyProfitability"))
					result.quarterlyProfitability = item.getFirstChild().getNodeValue().trim();
				else if(item.getNodeName().equals("quarterlyProfitMarginRatio"))
					result.quarterlyProfitMarginRatio = item.getFirstChild().getNodeValue().trim();
				else if(item.getNodeName().equals("quarterlyIncomeRatio"))
					result.quarterlyIncomeRatio = item.getFirstChild().getNodeValue().trim();
				else if(item.getNodeName().equals("monthIncomeRatio"))
					result.monthIncomeRatio = item.getFirstChild().getNodeValue().trim();
				else if(item.getNodeName().equals("yearIncomeRatio"))
					result.yearIncomeRatio = item.getFirstChild().getNodeValue().trim();
				else if(item.getNodeName().equals("returnOnEquity"))
					result.returnOnEquity = item.getFirstChild().getNodeValue().trim();
				else if(item.getNodeName().equals("date"))
					result.date = item.getFirstChild().getNodeValue().trim();
			}
		} catch (final Exception e) {
			// a malformed document leaves the fields read so far
		}
		return result;
	}

}

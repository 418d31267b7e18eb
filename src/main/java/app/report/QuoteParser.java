/*
 * Builds one QuoteInfo per Symbol element under the first Symbols element by copying eleven child
 * tags, matched ignoring case. The closing price and the change are then rewritten to two
 * decimals, half up. Unlike the sibling parsers, empty child elements are skipped rather than
 * ending the parse. A null document yields an empty vector, and other exceptions are logged and
 * return the quotes gathered so far.
 */
package app.report;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.log.DebugLog;

import app.update.QuoteInfo;

import fileio.XmlParser;

public class QuoteParser {

	public static Vector<QuoteInfo> parseQuotes(InputStream inputStream) {
		Vector<QuoteInfo> vector = new Vector<QuoteInfo>();

		try {
			Document xmldoc = XmlParser.parseXml(inputStream);
			if (xmldoc == null) {
				return vector;
			}

			Element rootnode = (Element) xmldoc.getElementsByTagName("Symbols").item(0);
			NodeList itemlist = rootnode.getElementsByTagName("Symbol");

			for (int i = 0; i < itemlist.getLength(); ++i) {
				Node itemnode = itemlist.item(i);
				if (itemnode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				QuoteInfo result = new QuoteInfo();
				NodeList resultlist = itemnode.getChildNodes();

				for (int j = 0; j < resultlist.getLength(); ++j) {
					Node resultnode = resultlist.item(j);
					String name = resultnode.getNodeName();
					// Empty elements such as <open/>, and the whitespace text between tags, have
					// no first child. Skipping them leaves the field at its QuoteInfo default
					// instead of throwing.
					if (resultnode.getFirstChild() == null) {
						continue;
					}
					if (name.compareToIgnoreCase("symbolId") == 0) {
						result.symbolId = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("symbolName") == 0) {
						result.name = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("symbol") == 0) {
						result.symbol = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("type") == 0) {
						result.type = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("open") == 0) {
						result.open = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("high") == 0) {
						result.high = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("low") == 0) {
						result.low = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("close") == 0) {
						result.closePrice = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("volume") == 0) {
						result.volume = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("change") == 0) {
						result.change = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("date") == 0) {
						result.date = resultnode.getFirstChild().getNodeValue();
					}
				}

				// closePrice is rewritten before change is parsed. A bad change value therefore
				// leaves closePrice already formatted and change as read, and the quote is still
				// added.
				try {
					// "0.#" keeps the leading zero, so 0.5 gives 0.50. Half-up rounding moves away
					// from zero, so -0.345 gives -0.35.
					NumberFormat nf = new DecimalFormat("0.#");
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);

					double close = Double.parseDouble(result.closePrice);
					BigDecimal bd = BigDecimal.valueOf(close).setScale(2, BigDecimal.ROUND_HALF_UP);
					result.closePrice = nf.format(bd.doubleValue());

					double change = Double.parseDouble(result.change);
					bd = BigDecimal.valueOf(change).setScale(2, BigDecimal.ROUND_HALF_UP);
					result.change = nf.format(bd.doubleValue());
				} catch (Exception e) {
					DebugLog.logException("RDLog:", e);
				}

				vector.addElement(result);
			}
		} catch (Exception e) {
			DebugLog.logException("RDLog:", e);
		}

		return vector;
	}

}

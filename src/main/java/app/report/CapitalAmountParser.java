/*
 * Builds one CapitalAmountInfo per Symbol element under the first Symbols element by copying five
 * child tags, matched ignoring case, as strings. The two capital amounts are then rewritten to two
 * decimal places, while the stock amounts and the date stay as read. A record is added even when
 * its numbers fail to parse. A null document yields an empty vector, and other exceptions are
 * logged and return what was collected.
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

import app.update.CapitalAmountInfo;

import fileio.XmlParser;

public class CapitalAmountParser {

	public static Vector<CapitalAmountInfo> parseCapitalAmounts(InputStream inputStream) {
		Vector<CapitalAmountInfo> vector = new Vector<CapitalAmountInfo>();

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

				CapitalAmountInfo result = new CapitalAmountInfo();
				NodeList resultlist = itemnode.getChildNodes();

				for (int j = 0; j < resultlist.getLength(); ++j) {
					Node resultnode = resultlist.item(j);
					String name = resultnode.getNodeName();
					if (name.compareToIgnoreCase("capTodayAmount") == 0) {
						result.capTodayAmount = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("capYestAmount") == 0) {
						result.capYestAmount = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("stkTodayAmount") == 0) {
						result.stkTodayAmount = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("stkYestAmount") == 0) {
						result.stkYestAmount = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("date") == 0) {
						result.date = resultnode.getFirstChild().getNodeValue();
					}
				}

				// Both capital values are parsed before either is rewritten. A missing or
				// non-numeric value therefore leaves both strings as read, and the record is still
				// added.
				try {
					// With fraction digits fixed at 2, "#.#" always prints two decimals but no
					// integer zero, so 0.5 gives .50 and 1234.567 gives 1234.57. There is no
					// grouping, and the separator follows the default locale.
					NumberFormat nf = new DecimalFormat("#.#");
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);

					double capToday = Double.parseDouble(result.capTodayAmount);
					double capYest = Double.parseDouble(result.capYestAmount);

					// BigDecimal.valueOf works from the double's shortest decimal text, so 2.675
					// rounds half up to 2.68 before formatting.
					BigDecimal capTodaybd = BigDecimal.valueOf(capToday).setScale(2, BigDecimal.ROUND_HALF_UP);
					result.capTodayAmount = nf.format(capTodaybd.doubleValue());

					BigDecimal capYestbd = BigDecimal.valueOf(capYest).setScale(2, BigDecimal.ROUND_HALF_UP);
					result.capYestAmount = nf.format(capYestbd.doubleValue());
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

/*
 * Builds one NetAmountInfo per Symbol element and stores the tags in fields with other names:
 * qfiiNetAmount in price, brkNetAmount in volume, itNetAmount in change and date in name. It then
 * sets amount to the sum of the three figures and rewrites all four to two decimals. A null
 * document gives an empty vector, and other exceptions are logged and return the records read so
 * far.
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

import app.update.NetAmountInfo;

import fileio.XmlParser;

public class NetAmountParser {

	public static Vector<NetAmountInfo> parseNetAmounts(InputStream inputStream) {
		Vector<NetAmountInfo> vector = new Vector<NetAmountInfo>();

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

				NetAmountInfo result = new NetAmountInfo();
				NodeList resultlist = itemnode.getChildNodes();

				for (int j = 0; j < resultlist.getLength(); ++j) {
					Node resultnode = resultlist.item(j);
					String name = resultnode.getNodeName();
					if (name.compareToIgnoreCase("qfiiNetAmount") == 0) {
						result.price = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("brkNetAmount") == 0) {
						result.volume = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("itNetAmount") == 0) {
						result.change = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("date") == 0) {
						result.name = resultnode.getFirstChild().getNodeValue();
					}
				}

				// All three values are parsed before anything is rewritten. A bad or missing one
				// leaves every string as read and amount unset, and the record is still added.
				try {
					// "#.#" drops the integer zero, so -0.5 is shown as -.50.
					NumberFormat nf = new DecimalFormat("#.#");
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);

					double qfi = Double.parseDouble(result.price);
					double it = Double.parseDouble(result.change);
					double brk = Double.parseDouble(result.volume);

					// The total comes from the unrounded values and is rounded once, so it can
					// differ from the shown parts. For example, 1.004 three times totals 3.01
					// while each part shows 1.00.
					BigDecimal total = BigDecimal.valueOf(qfi + it + brk).setScale(2, BigDecimal.ROUND_HALF_UP);
					result.amount = nf.format(total.doubleValue());

					BigDecimal qfi2 = BigDecimal.valueOf(qfi).setScale(2, BigDecimal.ROUND_HALF_UP);
					result.price = nf.format(qfi2.doubleValue());

					BigDecimal it2 = BigDecimal.valueOf(it).setScale(2, BigDecimal.ROUND_HALF_UP);
					result.change = nf.format(it2.doubleValue());

					BigDecimal brk2 = BigDecimal.valueOf(brk).setScale(2, BigDecimal.ROUND_HALF_UP);
					result.volume = nf.format(brk2.doubleValue());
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

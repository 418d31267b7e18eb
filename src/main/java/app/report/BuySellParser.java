/*
 * Reads the Symbol elements under the first Symbols element and folds them into pairs. Each entry
 * whose bsType is B starts a new BuySellInfo. Each later entry that is not B fills the second half
 * of the earliest pair still lacking one. XmlParser does the parsing. A null document gives an
 * empty vector, and any exception is logged and returns the pairs built so far.
 */
package app.report;

import java.io.InputStream;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.log.DebugLog;

import app.update.BuySellInfo;

import fileio.XmlParser;

public class BuySellParser {

	public static Vector<BuySellInfo> parseBuySellList(InputStream inputStream) {
		Vector<BuySellInfo> vector = new Vector<BuySellInfo>();

		try {
			Document xmldoc = XmlParser.parseXml(inputStream);
			if (xmldoc == null) {
				return vector;
			}

			Element rootnode = (Element) xmldoc.getElementsByTagName("Symbols").item(0);
			NodeList itemlist = rootnode.getElementsByTagName("Symbol");

			// These values live outside the loop, so a Symbol lacking one of the tags reuses the
			// previous Symbol's value. The "" start for bsType sends a first entry without bsType
			// down the sell branch.
			String bsType = "";
			String symbolName = null;
			String netAmount = null;
			// Index of the next buy pair awaiting its sell side. For B,B,S,S this gives two full
			// pairs. For S,B the S arrives while the vector is empty and is dropped, leaving one
			// pair with no second side.
			int sellIndex = 0;
			String financialInstrument = "";

			for (int i = 0; i < itemlist.getLength(); ++i) {
				Node itemnode = itemlist.item(i);
				if (itemnode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				NodeList resultlist = itemnode.getChildNodes();

				for (int j = 0; j < resultlist.getLength(); ++j) {
					Node resultnode = resultlist.item(j);
					String name = resultnode.getNodeName();
					if (name.compareToIgnoreCase("netAmount") == 0) {
						// An empty tag makes getFirstChild null here. That throws, and the outer
						// catch ends the whole parse.
						netAmount = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("name") == 0) {
						symbolName = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("bsType") == 0) {
						bsType = resultnode.getFirstChild().getNodeValue();
					} else if (name.compareToIgnoreCase("financialInstrument") == 0) {
						financialInstrument = resultnode.getFirstChild().getNodeValue();
					}
				}

				// The match ignores case, so "b" also opens a pair.
				if (bsType.compareToIgnoreCase("B") == 0) {
					BuySellInfo buysellinfo = new BuySellInfo();

					buysellinfo.firstName = symbolName;
					buysellinfo.firstValue = netAmount;
					buysellinfo.firstSymbolId = financialInstrument;
					vector.addElement(buysellinfo);
				} else {
					// sell entries pair up with the buy entries in order
					if (sellIndex < vector.size()) {
						BuySellInfo buysellinfo = vector.elementAt(sellIndex);

						buysellinfo.secondName = symbolName;
						buysellinfo.secondValue = netAmount;
						buysellinfo.secondSymbolId = financialInstrument;

						++sellIndex;
					}
				}
			}
		} catch (Exception e) {
			DebugLog.logException("RDLog:", e);
		}

		return vector;
	}

}

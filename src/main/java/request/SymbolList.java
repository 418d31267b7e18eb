/*
 * Packet holding an ordered list of stock records; addSymbol appends each record, keeping
 * duplicates and nulls.
 */
package request;

import com.midero.aBkManager.symbol.StockRecord;

import java.util.ArrayList;

public class SymbolList extends Packet {
	public ArrayList<StockRecord> symbols = new ArrayList<StockRecord>();
	public SymbolList(int protocol) {
		super(protocol);
	}
	public void addSymbol(StockRecord record) {
		symbols.add(record);
	}

}

/*
 * Packet collecting stock records in insertion order; addSymbol appends to the public list, which
 * starts empty and keeps duplicates and nulls.
 */
package request;

import com.midero.aBkManager.symbol.StockRecord;

import java.util.ArrayList;

public class SymbolBuffer extends Packet {
	public ArrayList<StockRecord> symbols = new ArrayList<StockRecord>();
	public SymbolBuffer(int protocol) {
		super(protocol);
	}
	public void addSymbol(StockRecord record) {
		symbols.add(record);
	}
}

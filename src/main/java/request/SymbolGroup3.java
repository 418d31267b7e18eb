/*
 * Packet with a name, a type and two record-batch lists. addItem appends only to symbols, so
 * headers is filled by writing to the list directly.
 */
package request;

import com.midero.aBkManager.symbol.RecordBatch;

import java.util.ArrayList;

public class SymbolGroup3 extends Packet {
	public ArrayList<RecordBatch> symbols = new ArrayList<RecordBatch>();
	public ArrayList<RecordBatch> headers = new ArrayList<RecordBatch>();
	public String name;
	public int type;

	public SymbolGroup3(int protocol) {
		super(protocol);
	}

	public void addItem(RecordBatch item) {
		symbols.add(item);
	}
}

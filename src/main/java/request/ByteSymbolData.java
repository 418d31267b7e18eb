/*
 * Packet holding two byte flags, a name array that starts null, and a list of timed values that
 * addRecord appends to.
 */
package request;

import com.midero.aBkManager.symbol.TimedValue;

import java.util.ArrayList;

public class ByteSymbolData extends Packet {
	public byte flagA;
	public byte flagB;
	public String[] names = null;
	public ArrayList<TimedValue> items = new ArrayList<TimedValue>();

	public ByteSymbolData(int protocol) {
		super(protocol);
	}

	public void addRecord(TimedValue record) {
		items.add(record);
	}
}

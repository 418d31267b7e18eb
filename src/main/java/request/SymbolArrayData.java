/*
 * Packet holding a Slot array that is null until set, plus start and count values that default to
 * 0.
 */
package request;

import app.model.Slot;

public class SymbolArrayData extends Packet {
	public Slot[] sources = null;
	public int start = 0;
	public int count = 0;
	public SymbolArrayData(int protocol) {
		super(protocol);
	}

}

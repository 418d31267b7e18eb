/*
 * Packet wrapping a single stock record, null until assigned.
 */
package request;

import com.midero.aBkManager.symbol.StockRecord;

public class SymbolHolder extends Packet {
	public StockRecord symbol;

	public SymbolHolder(int protocol) {
		super(protocol);
	}

}

/*
 * A packet that carries one StockRecord for a symbol, set directly through a public field.
 */
package request;

import com.midero.aBkManager.symbol.StockRecord;

public class SymbolPacket extends Packet {
	public StockRecord symbolInfo;
	/**
	 * 建構函式
	 *
	 * @param packetType 封包型別碼
	 */
	public SymbolPacket(int packetType) {
		super(packetType);
	}
}

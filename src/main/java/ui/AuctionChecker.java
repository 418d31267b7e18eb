/*
 * Decides whether a quote qualifies, using a symbol and a quote state given at construction. The
 * symbol's market type must be 22, the bit worth 2 in field 107 must be set, and the quote phase
 * must be 8. A null object gives false.
 */
package ui;

import com.midero.aBkManager.symbol.SymbolQuote;

import app.model.ToggleState;

/**
 * =====================================================================
 * 							AuctionChecker
 * =====================================================================
 */

public class AuctionChecker {
	
	private ToggleState quote = null;
	private SymbolQuote symbol = null;
/**
 * ---------------------------------------------------------------------
 * 						toPaddedBinary(=Binary補0)
 * ---------------------------------------------------------------------
 */
	private String toPaddedBinary(int size, int number) {
		// The binary form is left-padded with zeros to size digits, and longer strings come back
		// unpadded. For example, size 4 and number 5 give 0101.
		String toReturn = Integer.toBinaryString(number);
		int toAdd = size - toReturn.length();

		for (int i = 0; i < toAdd; i++) {
			toReturn = "0" + toReturn;
		}
		return toReturn;
	}
	
/**
 * ---------------------------------------------------------------------
 * 			AuctionChecker(SymbolQuote, ToggleState)
 * ---------------------------------------------------------------------
 * @param symbol:
 * 				[SymbolQuote] 物件
 * @param quote:
 * 				[ToggleState] 物件
 */
	public AuctionChecker(SymbolQuote symbol, ToggleState quote) {
		this.symbol = symbol;
		this.quote = quote;
	}
/**
 * ---------------------------------------------------------------------
 * 					    isEligible
 * ---------------------------------------------------------------------
 */
	public boolean isEligible() {
		boolean is_available = false;
		// symbol 與 quote物件 ,不可為null物件
		if (null != symbol && null != quote) {
			if (22 == symbol.getMarketType()) {// 【市場代碼】= [22]:交易所試撮合
				String binary_string = toPaddedBinary(16, (int) symbol.getValue(107));
				// Index 15 is bit 0, so index 14 tests the bit worth 2. For example, 6 pads to
				// ...0110 and passes. This mapping holds only for values 0 to 65535, whose strings
				// are exactly 16 digits.
				if (binary_string.charAt(14) == '1') {// 【是否為拍賣】
					if (quote.phase == 8)
						is_available = true;
				}
			}
		}
		return is_available;
	}
}

/*
 * Represents one quoted symbol, identified by a service byte and a symbol id, with display fields,
 * selection flags, the latest quote and a retry countdown. Permission to query is read once at
 * construction from SymbolManager. Equality and matches compare only the service and the symbol
 * id.
 */
package app.quote2;

import app.config.parser.SymbolManager;
import app.model.ToggleState;

import com.midero.aBkManager.symbol.SymbolQuote;

public class StockItem {
	public String name;
	public String title = null;
	public int level = 0;
	public int index = -1;
	public double ratio = 0.0D;
	public byte serviceId;
	public String symbolId;
	public SymbolQuote symbolInfo = null;
	public ToggleState extraInfo = null;
	private int retryLimit = 5;
	/**
	 * Starts at twice retryLimit, which is 10 by default; resetCountdown restores this value.
	 */
	private int retryCount = retryLimit * 2;
	public boolean selected = false;
	public boolean highlighted = false;
	private boolean allowed = false;

	public StockItem(byte serviceId, String symbolId, String name) {
		this.serviceId = serviceId;
		this.symbolId = symbolId;
		this.name = name;
		allowed = SymbolManager.getInstance().canQuery(this.serviceId, this.symbolId);
	}

	/**
	 * Returns whether the count had already reached zero or below, then decrements it. From a
	 * fresh count of 10, the first ten calls return false and the eleventh and every later call
	 * return true until resetCountdown.
	 */
	public boolean tryConsume() {
		boolean ifEnd = retryCount <= 0;
		retryCount -= 1;
		return ifEnd;
	}

	/**
	 * True only after a quote that reports field 50 has been set.
	 */
	public boolean isFull() {
		if (symbolInfo != null && symbolInfo.hasField(50)) {
			return true;
		}
		return false;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public boolean matches(byte serviceId, String symbolId) {
		if (this.serviceId != serviceId) {
			return false;
		}
		if (!this.symbolId.equals(symbolId)) {
			return false;
		}
		return true;
	}

	public void resetCountdown() {
		if (retryLimit > 0) {
			retryCount = retryLimit * 2;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StockItem)) {
			return false;
		}
		StockItem target = (StockItem) o;
		// A null symbol id on either side makes the items unequal, even when an item is compared
		// with itself.
		if ((target.symbolId == null) || (symbolId == null)) {
			return false;
		}
		if ((serviceId != target.serviceId) || (!target.symbolId.equals(symbolId))) {
			return false;
		}
		return true;
	}

	/**
	 * A null argument is ignored and the previous value is kept; setSymbolInfo does the same.
	 */
	public void setExtraInfo(ToggleState req) {
		if (req == null) {
			return;
		}
		extraInfo = req;
	}

	public void setSymbolInfo(SymbolQuote info) {
		if (info == null)
			return;
		symbolInfo = info;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setRatio(double r) {
		this.ratio = r;
	}
}

package app.model;

import java.math.BigDecimal;

public class Holding {

	public double cost = 0;

	public double total = 0;

	public String code = "";

	public String totalText = "";

	public MixedNumber detail = null;

	public byte kind;

	public Holding() {
		super();
	}

	/**
	 * Stores the given MixedNumber reference as is, and leaves kind at 0.
	 */
	public Holding(double _cost, double _total, String _code, String _totalText, MixedNumber _detail) {
		super();
		cost = _cost;
		total = _total;
		code = _code;
		totalText = _totalText;
		detail = _detail;
	}

	public void addAmount(double _amount) {
		total += _amount;
		// Rebuilt from the shortest decimal form of the double, so a total like 0.1 prints
		// as "0.1" and 300 as "300".
		totalText = BigDecimal.valueOf(total).stripTrailingZeros().toPlainString();
	}
}

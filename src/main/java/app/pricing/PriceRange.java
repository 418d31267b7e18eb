package app.pricing;

/**
 * 数值比较范围的数据结构 Used for quick in-range comparison for the price levels. Every instance
 * of this class represents a single price range, which means any price in the
 * range maps to the same price.
 * 
 */
public class PriceRange {
	/**
	 * Prices are compared as longs rounded to 5 decimals, e.g. 10.000004 and 10.0 both scale to
	 * 1000000 and count as equal.
	 */
	private static int SCALE = 10 * 10 * 10 * 10 * 10;// 用于数值调整作比较

	private byte priceType;

	public double from;
	public double to;
	public double value;

	private long fromScaled;
	private long toScaled;

	public PriceRange(double from, double to, double value, byte priceType) {
		this.from = from;
		this.to = to;
		this.value = value;
		this.priceType = priceType;

		fromScaled = Math.round(from * SCALE);
		toScaled = Math.round(to * SCALE);
	}

	// [] is for UP; price type 6 has no lower bound
	public boolean containsLeftOpen(double price) {
		long priceScaled = Math.round(price * SCALE);
		// For price type 6 only the upper bound is checked, so any price at or below to matches.
		if (6 == priceType) {
			if (priceScaled > toScaled) {
				return false;
			}
		} else {
			if (priceScaled <= fromScaled || priceScaled > toScaled) {
				return false;
			}
		}
		return true;
	}

	// [) is for DOWN; price type 6 has no lower bound
	public boolean containsRightOpen(double price) {
		long priceScaled = Math.round(price * SCALE);
		// For price type 6 any price strictly below to matches; the lower bound is ignored.
		if (6 == priceType) {
			if (priceScaled >= toScaled) {
				return false;
			}
		} else {
			if (priceScaled < fromScaled || priceScaled >= toScaled) {
				return false;
			}
		}
		return true;
	}

}

/*
 * Maps a price to a value by scanning an ordered list of PriceRange entries, with separate
 * boundary rules for up and down lookups.
 */
package app.pricing;

import java.util.ArrayList;

/**
 * Value-range mapping for prices.
 * 
 */
public class PriceLevels {

	ArrayList<PriceRange> levels;
	byte marketType;
	byte priceType;

	public PriceLevels() {
		levels = new ArrayList<PriceRange>();
		levels.clear();
	}

	public PriceLevels(byte marketType, byte priceType) {
		this.marketType = marketType;
		this.priceType = priceType;
		levels = new ArrayList<PriceRange>();
		levels.clear();
	}

	public void addRange(double from, double to, double value) {
		// Each range takes this set's price type, which decides how its bounds are checked.
		levels.add(new PriceRange(from, to, value, priceType));
	}

	public void addLevel(PriceRange range) {
		levels.add(range);
	}

	// [] is for UP, it is 左开(,) 右闭]
	public double lookupUp(double price) {
		// The first matching range wins, so overlapping ranges resolve by insertion order; no
		// match gives -1.
		for (PriceRange range : levels) {
			if (range.containsLeftOpen(price))
				return range.value;
		}
		return -1;
	}

	// [) is for DOWN, it is 左闭[ 右开)
	public double lookupDown(double price) {
		for (PriceRange range : levels) {
			if (range.containsRightOpen(price))
				return range.value;
		}
		return -1;
	}

}

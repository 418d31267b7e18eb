/*
 * Maps a market type byte to its PriceLevels so callers can store level sets and fetch one by
 * market type.
 */
package app.pricing;

import java.util.HashMap;

/**
 * Price levels for multiple markets.
 * 
 */
public class LevelTable {
	public HashMap<Byte, PriceLevels> levelsByType;
	public byte type;

	public LevelTable() {
		levelsByType = new HashMap<Byte, PriceLevels>();
		levelsByType.clear();
	}

	public LevelTable(byte type) {
		this.type = type;
		levelsByType = new HashMap<Byte, PriceLevels>();
		levelsByType.clear();
	}

	public void addLevels(PriceLevels levels) {
		if (levels == null)
			return;

		// A set with the same market type replaces the earlier one; null is ignored.
		levelsByType.put(levels.marketType, levels);
	}

	public PriceLevels getLevels(byte marketType) {
		return levelsByType.get(marketType);
	}
}

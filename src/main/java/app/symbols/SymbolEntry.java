/*
 * Holds one row: its ID as key plus a map from column name to string value, which putValue
 * recreates if it was set to null.
 */
package app.symbols;

import java.util.HashMap;

public class SymbolEntry {
	public String key = null;
	public HashMap<String, String> values = new HashMap<>();

	public SymbolEntry(String key) {
		this.key = key;
	}

	public SymbolEntry() { }

	public void putValue(String subKey, String value) {
		if (this.values == null) this.values = new HashMap<>();
		this.values.put(subKey, value);
	}
}

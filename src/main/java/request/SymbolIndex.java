/*
 * Packet that maps a string key to a list of groups, where each group collects keyed items. A
 * group can sort its items by reading their keys as decimal numbers. Callers add KeyedItems to a
 * SortedGroup, order them with sortItems, and register the group under a key with addEntry. Empty
 * or null keys are ignored both when adding items and when adding entries.
 */
package request;

import android.text.TextUtils;

import app.log.DebugLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SymbolIndex extends Packet {
	public HashMap<String, ArrayList<SortedGroup>> index = new HashMap<String, ArrayList<SortedGroup>>();
	
	public static class KeyedItem {
		public String key;
		public int rank;
		public KeyedItem(String k, int r) {
			key = k;
			rank = r;
		}
	}
	
	public static class SortedGroup {
		public String key;
		public ArrayList<KeyedItem> items = new ArrayList<KeyedItem>();
		public SortedGroup(String k) {
			key = k;
		}
		
		private final Comparator<KeyedItem> comparator = new Comparator<KeyedItem>(){

			@Override
			public int compare(KeyedItem a, KeyedItem b) {
				String ka = a.key;
				String kb = b.key;
				return compareNumeric(ka, kb);
			}
			
		};
		
		/**
		 * Keys compare as BigDecimal, so "10" sorts after "9" and "2.0" ties with "2". A key that
		 * fails to parse is logged and counts as equal to the other key.
		 */
		private int compareNumeric(String a, String b) {
			int result = 0;
			try {
				BigDecimal da = new BigDecimal(a);
				BigDecimal db = new BigDecimal(b);
				result = da.compareTo(db);
			} catch (NumberFormatException ex) {
				DebugLog.logException("RDLog", ex);
			}
			return result;
		}
		
		public void addItem(KeyedItem item) {
			if (TextUtils.isEmpty(item.key)) return;
			// KeyedItem does not override equals, so contains only skips re-adding the same
			// instance; distinct items with equal keys are both kept.
			if (!items.contains(item)) items.add(item);
		}
		
		public void sortItems() {
			Collections.sort(items, comparator);
		}
	}
	
	public SymbolIndex(int protocol) {
		super(protocol);
	}
	
	public void addEntry(String key, SortedGroup group) {
		if (TextUtils.isEmpty(key)) return;
		if (group == null) return;
		// A key seen for the first time gets a new list, which put then stores; later groups for
		// that key are appended in arrival order.
		ArrayList<SortedGroup> groups = index.get(key);
		if (groups == null) {
			groups = new ArrayList<SortedGroup>();
		}
		groups.add(group);
		index.put(key, groups);
	}
}

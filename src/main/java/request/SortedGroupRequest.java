/*
 * Collects items into named groups, alongside a separate list of keys that can be sorted by
 * numeric value. addToGroup files an item under its group, skipping items whose key counts as
 * blank, and records each group name once in sortedKeys in the order it first appears. addKey
 * gathers distinct keys, which sortAllKeys orders through compareNumeric. containsInGroup answers
 * whether the first item with a given key in a group carries a given tag.
 */
package request;

import android.text.TextUtils;

import app.log.DebugLog;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SortedGroupRequest extends Packet{
	public HashMap<String, ArrayList<KeyedItem> > groups;
    public ArrayList<String> keys;
    /**
     * Group names in first-insertion order; nothing in this class sorts this list.
     */
    public ArrayList<String> sortedKeys;

	public SortedGroupRequest(int type){
		super( type);
	
		this.groups = new HashMap<String, ArrayList<KeyedItem> >();
		this.keys = new ArrayList<String>();
		this.sortedKeys = new ArrayList<String>();
    }

	/**
	 * Null or empty keys count as not blank; keys ending in "@", "&" or "00" do, e.g. "1200" is
	 * blank but "120" is not.
	 */
	private boolean isBlankKey(String key){
		if(true == TextUtils.isEmpty(key) ){
			return false;
        }
		
		if( key.endsWith("@") || key.endsWith("&") || key.endsWith("00")){
			return true;
		}else{
			return false;
        }
	}
	
	/**
	 * Compares by BigDecimal value, so "9" sorts before "10" and "1.0" equals "1"; if either is
	 * not a number the error is logged and 0 is returned, so the pair counts as equal.
	 */
	private int compareNumeric(String k1, String k2) {
		try{
			BigDecimal b1 = new BigDecimal(k1);
			BigDecimal b2 = new BigDecimal(k2);
			return b1.compareTo(b2);
		}catch( NumberFormatException e){
			DebugLog.logException("RDLog", e);
		}
		
		return 0;
	}
	public void addToGroup(String group, KeyedItem item) {


		if( TextUtils.isEmpty(group) ){

			return;
        }
		
		if( null== item ){

			return;
        }
		
		if(isBlankKey(item.key) ){
			return;
        }
		
		// Items are appended without checking for duplicates.
		ArrayList<KeyedItem> container = this.groups.get(group);
		if( container == null ){
			container = new ArrayList<KeyedItem>();
        }
		
		container.add(item);
		this.groups.put(group, container);
		
		if( ! this.sortedKeys.contains(group))
			this.sortedKeys.add(group);
    }
	
	private Comparator<String> comparator = new Comparator<String>(){
		@Override
		public int compare(String key1, String key2) {
			return compareNumeric(key1, key2);
        }
	};
	
	/**
	 * The group is only checked for emptiness, not stored; each key is kept once.
	 */
	public void addKey(String group, String key){
		
		if( TextUtils.isEmpty(group) || TextUtils.isEmpty(key) ){
			return;
        }
		if (!this.keys.contains(key) ){
			this.keys.add(key);
        }
    }
	
	public boolean containsInGroup(String group, String key, String match ) {
		
		if( this.groups.containsKey(group)){
			
			ArrayList<KeyedItem> container = this.groups.get(group);
			if(container!=null){
				// Only the first item with a matching key is checked.
				for (KeyedItem item : container) {
					if( true == item.key.equals(key)){
						return item.hasTag(match);
                    }
                }
				
				return false;
			}else{
				return false;
            }
        }else{
			return false;
        }
	}
	
	public void  sortKeys(ArrayList<String> keys ){
		
		// Sorts in place; Collections.sort is stable, so keys comparing equal, including
		// non-numeric ones, keep their order.
		Collections.sort(keys, comparator);
    }
	
	public void sortAllKeys(){
		
		sortKeys(this.keys);
    }

	public static class KeyedItem{
		private String key;
        private ArrayList<String> tags;

		public KeyedItem(String k){
			this.tags = new ArrayList<String>();
			this.key = k;
        	}
		
		public void addTag(String tag){
			if( TextUtils.isEmpty( tag) ){
				return;
            }
			if( ! this.tags.contains( tag) ){
				this.tags.add( tag);
            }
        }
		
		public boolean hasTag(String tag){
			return this.tags.contains(tag);
		}
    }

}

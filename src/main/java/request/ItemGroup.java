/*
 * Named lookup table from integer code to Slot. hasItem tests whether a code is present, and
 * getItem returns the mapped Slot, or null when the code is absent.
 */
package request;

import app.model.Slot;

import java.util.HashMap;

public class ItemGroup 
{
	public String groupName = "";
	public HashMap<Integer, Slot> itemMap = new HashMap<Integer, Slot>();

	public ItemGroup(String name) 
	{
  	groupName = name;
  	itemMap = new HashMap<Integer, Slot>();
  }
	
	public boolean hasItem(int code) {
		return itemMap.containsKey(code);
	}	
	
	public Slot getItem(int code) {
		return itemMap.get(code);
	}
}

/*
 * Keeps the latest slot for each id. A new id gets a RecordHolder built from the slot, and a known
 * id has its holder's slot replaced by new Slot(slot).
 */
package com.midero.aBkManager.symbol;

import java.util.Hashtable;

import app.model.Slot;

public class QuoteBook 
{
	private Hashtable<Integer, RecordHolder> records = null;
	public QuoteBook()
	{
		records = new Hashtable<Integer, RecordHolder>();
	}

	public void put(Slot slot)
	{
		if (records.containsKey(slot.id))
		{			
			records.get(slot.id).slot = new Slot(slot);
		}
		else
		{
			RecordHolder h = new RecordHolder(slot);
			records.put(slot.id, h);
		}			
	}
}

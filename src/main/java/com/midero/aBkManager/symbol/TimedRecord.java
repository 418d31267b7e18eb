/*
 * Pairs a Slot with the index that QuoteHistory uses to order, merge and trim per-field lists.
 */
package com.midero.aBkManager.symbol;

import app.model.Slot;

public class TimedRecord 
{
	public Slot slot;
	public int index;
	
	public TimedRecord(int id, Slot s)
	{
		index = id;
		slot = s;
	}
}

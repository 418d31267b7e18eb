/*
 * Groups StockRecord objects under one android Time stamp. add appends to the public list.
 */
package com.midero.aBkManager.symbol;

import android.text.format.Time;

import java.util.ArrayList;

public class RecordBatch 
{
	public ArrayList<StockRecord> records = new ArrayList<StockRecord>();
	public Time timestamp = new Time();
	
	public void add(StockRecord mock)
	{
		records.add(mock);
	}
}

/*
 * Public-field holder for one stock entry. The time and all three lists are created eagerly, so
 * they are non-null unless a caller reassigns them.
 */
package com.midero.aBkManager.symbol;

import android.text.format.Time;

import java.util.ArrayList;

public class StockRecord 
{	
	public int seq;
	public int count;
	public Time time = new Time();
	public String code;
	public byte kind;
	public String symbol;
	public String title;
	public String note;
	public int level;
	public String name;
	public ArrayList<Integer> list1 = new ArrayList<Integer>();
	public ArrayList<Integer> list2 = new ArrayList<Integer>();
	public ArrayList<SymbolItem> quotes = new ArrayList<SymbolItem>(); 	
}

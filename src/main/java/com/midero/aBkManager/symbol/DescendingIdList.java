/*
 * Collects integer ids from an IntArrayRequest and keeps them sorted largest first. applyIds marks
 * the list READY and reset marks it EMPTY.
 */
package com.midero.aBkManager.symbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import request.IntArrayRequest;

public class DescendingIdList 
{
	private byte marketId = 0;
	private String code = null;
	private int state = 0;
	private ArrayList<Integer> ids = null;
	
	public DescendingIdList(byte market,String name,boolean type)
	{
		marketId = market;
		code = name;
		
		ids = new ArrayList<Integer>();
	}
	
	class DescendingOrder implements Comparator<Integer>
	{
		@Override
		public int compare(Integer lhs, Integer rhs) 
		{
			int ret = 0;
			if (lhs == rhs || lhs.intValue() == rhs.intValue())
				ret = 0;
			else if (lhs < rhs)
				ret = 1;
			else
				ret = -1;
			
			return ret;
		}		
	}
	
	public boolean applyIds(IntArrayRequest response)
	{
		synchronized(this)
		{
			boolean status = true;
						
			state = READY;
			// State becomes READY even when values is null. New ids are appended to those already
			// held, so repeated calls accumulate and the whole list is re-sorted.
			if (null != response.values)
			{	
				for (int i = 0;i < response.values.length;++i)
				{
					ids.add(new Integer(response.values[i]));
				}
				
				Collections.sort(ids, new DescendingOrder());
			}
			
			return status;
		}
	}
	
	public void reset()
	{
		state = EMPTY;
	}
	
	private final int EMPTY = 0;
	private final int READY = 2;
}

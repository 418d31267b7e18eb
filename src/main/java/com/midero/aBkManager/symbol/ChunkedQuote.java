/*
 * Routes quote fields into a ring of QuoteBook buckets after the base contract has handled them.
 * handleQuoteUpdate acts only when state equals EXIST and contractCore reports ready. Fields with
 * ids ID_PRE_CLOSE_PRICE, ID_OPEN_PRICE, ID_HIGEST_PRICE and ID_LOWEST_PRICE go to the bucket
 * after currentBucket, and every other field goes to the current bucket. resetAll sets state back
 * to 0.
 */
package com.midero.aBkManager.symbol;

import java.util.ArrayList;

import app.model.Slot;
import app.model.SlotTable;
import request.IntValues;

public class ChunkedQuote extends SymbolContract
{
	private ArrayList<QuoteBook> buckets = new ArrayList<QuoteBook>();
	private int currentBucket = 0;
	private SlotTable buffer = null;
	private int state = 0;

	public ChunkedQuote(byte marketType,String stockSymbol)
	{
		super(marketType,stockSymbol);
		buffer = new SlotTable();
	}
	
	@Override
	public boolean handleQuoteUpdate(IntValues values, ArrayList<Slot> slots, int length)
	{
		if (EXIST != state)
			return false;
		
		if (!contractCore.isReady())
			return false;
		
		super.handleQuoteUpdate(values, slots, length);

		if (0 == buckets.size())
		{
			currentBucket = 0;
			QuoteBook book = new QuoteBook();
			buckets.add(book);
		}

		// Wraps to 0 at the end of the list. With a single bucket, (0 + 1) >= 1 gives 0, so
		// dirtyBook and book are the same object and all fields land in one book.
		int nextBucket = ((currentBucket + 1) >= buckets.size()) ? 0 : (currentBucket + 1);
		QuoteBook dirtyBook = buckets.get(nextBucket);
		QuoteBook book = buckets.get(currentBucket);

		for (int i = 0;i < length;++i)
		{
			int id = slots.get(i).id;
			switch(id)
			{
			case ID_PRE_CLOSE_PRICE:
			case ID_OPEN_PRICE:
			case ID_HIGEST_PRICE:
			case ID_LOWEST_PRICE:
				dirtyBook.put(slots.get(i));
				break;
			default:
				book.put(slots.get(i));
				break;
			}
		}

		return false;
	}
	
	@Override
	public boolean handleSnapshotUpdate(IntValues idSet, ArrayList<Slot> slots, int length)
	{
		super.handleSnapshotUpdate(idSet, slots, length);
		return false;
	}
	
	@Override
	public void resetAll()
	{
		super.resetAll();
		state = 0;
	}
	
	private final int EXIST = 2;
	private final int ID_PRE_CLOSE_PRICE = 3;
	private final int ID_OPEN_PRICE = 4;
	private final int ID_HIGEST_PRICE = 5;
	private final int ID_LOWEST_PRICE = 41;
}

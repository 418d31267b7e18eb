/*
 * Keeps per-field histories of indexed records for one market symbol and folds live values into
 * them. requestSubscribe enqueues one request per field key and marks it pending. storeResponse
 * merges the answer and marks the key succeeded, replaceHistory swaps a key's list wholesale, and
 * setLatest stores a seven-slot snapshot whose values are appended to each stored list. getHistory
 * and getCount answer only for succeeded keys. The methods share requestStatus, history and
 * latest, mostly under a lock on this.
 */
package com.midero.aBkManager.symbol;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import app.config.parser.SymbolManager;
import app.log.DebugLog;
import app.model.Slot;
import request.ExtendedRequest;
import request.RequestDispatcher;
import request.Counter;

public class QuoteHistory
{
	private String code = null;
	private byte market = 0;
	private boolean realtime = false;
	private int period = 0;
	private Slot[] latest = null;
	private Hashtable<Integer, Integer> requestStatus = new Hashtable<Integer, Integer>();
	private Hashtable<Integer, ArrayList<TimedRecord>> history = 
		new Hashtable<Integer, ArrayList<TimedRecord>>();
	
	public QuoteHistory(byte marketType,String symbol,boolean real,int range,byte digitBit)
	{
		market = marketType;
		code = symbol;
		realtime = real;
		period = range;
		NumberFormat f = new DecimalFormat("#.#");
		f.setMaximumFractionDigits(digitBit);
		f.setMinimumFractionDigits(digitBit);
	}
	
	public boolean isSupported()
	{
		if (SymbolManager.getInstance().getOriginalService(market) != 16)
			return false;
		else
			return true;		
	}
	
	private void mergeRecords(ArrayList<Slot> addingSlots, Integer key)
	{
		ArrayList<TimedRecord> addingRecords = buildBatch(addingSlots, key);
		if (null == addingRecords)
			return;
		
		if (addingRecords.isEmpty())
			return;
		
		int csize = 0;
		int beginIndex = addingRecords.get(0).index;
		ArrayList<TimedRecord> mergedRecords = new ArrayList<TimedRecord>();
		// Stored records at or after beginIndex are replaced by the batch. Stored indexes [1, 2,
		// 3, 4] and a batch starting at 3 give [1, 2] followed by the batch.
		if (history.containsKey(key))
		{		
			ArrayList<TimedRecord> current = history.get(key);
			csize = current.size();
			for (int i = 0;i < csize;++i)
			{
				// keep only the stored records that precede the new batch
				if (current.get(i).index < beginIndex)
					mergedRecords.add(current.get(i));
			}
			
			mergedRecords.addAll(addingRecords);
			history.remove(key);
			history.put(key, mergedRecords);
		}
		else
			history.put(key, addingRecords);		
	}
		
	// Slots arrive as (index, value) pairs; the latest known value is appended after the last pair.
	private ArrayList<TimedRecord> buildBatch(ArrayList<Slot> receivedSlots, Integer key)
	{
		if (null == receivedSlots)
			return null;
		
		ArrayList<TimedRecord> records = new ArrayList<TimedRecord>();
		int total = receivedSlots.size();
		
		TimedRecord r = null;
		// Expects an even count, because an odd count makes get(i + 1) throw
		// IndexOutOfBoundsException. With four slots, pairs start at i = 0 and i = 2. Only at i =
		// 2 is the live record offered, with that pair's index as the floor.
		for (int i = 0;i < total;i += 2)
		{			
			r = new TimedRecord((int)receivedSlots.get(i).value, receivedSlots.get(i + 1));
			records.add(r);
			if (i == total - 2)
			{
				TimedRecord lr = pickFieldRecord(key,r.index);
				if (null != lr)
					records.add(lr);
			}			
		}
		
		// An empty batch still yields the live record whenever latest's index is above 0.
		if (0 == total)
		{
			TimedRecord lr = pickFieldRecord(key,0);
			if (null != lr)
				records.add(lr);
		}
		
		return records;
	}
		
	// latest[0] holds the index, latest[1..6] hold the field values
	private TimedRecord pickFieldRecord(Integer key, int index)
	{
		synchronized(this)
		{
			if (null == latest)
				return null;
			
			if (7 != latest.length)
				return null;
			
			// The latest index must be strictly greater than index. A latest index of 120 adds a
			// record after stored index 118 but nothing after 120, so appendLatest never appends
			// the same live value twice.
			if ((int)latest[0].value <= index)
				return null;
			
			TimedRecord rr = null;
			switch(key)
			{
			case 1769:
				rr = new TimedRecord((int)latest[0].value, latest[1]);
				break;
			case 1770:
				rr = new TimedRecord((int)latest[0].value, latest[2]);
				break;
			case 1784:
				rr = new TimedRecord((int)latest[0].value, latest[3]);
				break;
			case 1785:
				rr = new TimedRecord((int)latest[0].value, latest[4]);
				break;
			case 1780:
				rr = new TimedRecord((int)latest[0].value, latest[5]);
				break;
			case 1781:
				rr = new TimedRecord((int)latest[0].value, latest[6]);
				break;
			}
			
			return rr;
		}
	}
	
	private void appendLatest(Integer key)
	{
		if (!history.containsKey(key))
			return;
		
		int csize = 0;
		int startIndex = 0;
		ArrayList<TimedRecord> ri = history.get(key);
		// An empty list uses 0 as the floor. A key with no list yet gets nothing, so live values
		// only extend histories already loaded.
		if ((csize = ri.size()) > 0)
		{
			startIndex = ri.get(csize - 1).index;
		}
		
		TimedRecord lr = pickFieldRecord(key,startIndex);
		if (null != lr)
			ri.add(lr);
	}
	
	public boolean storeResponse(ExtendedRequest response)
	{
		synchronized(this)
		{
			boolean status = true;
			Integer key = response.extra;
			mergeRecords(response.sources,key);
			// The key is marked succeeded even when the merge stored nothing.
			requestStatus.put(key, R_SUCEED);
			return status;
		}
	}
	
	public ArrayList<TimedRecord> getHistory(int type)
	{
		synchronized(this)
		{		
			if (!isReady(type))
			{
				return null;
			}
				
			ArrayList<TimedRecord> records = history.get(type);
			try
			{
				// ArrayList.clone is shallow, so callers share the TimedRecord objects. If a
				// succeeded key has no list, the exception is logged and null is returned.
				return (ArrayList<TimedRecord>)records.clone();
			}
			catch(Exception ex)
			{
				DebugLog.error("RDLOG", "e=" + ex.toString());
				return null;
			}
		}
	}
	
	public int getCount(int type)
	{
		synchronized(this)
		{
			int size = 0;
			if (!isReady(type))
				return 0;
			
			ArrayList<TimedRecord> records = history.get(type);
			if (null != records)
				size = records.size();
			
			return size;
		}
	}
	
	public boolean isReady(int type)
	{
		Integer key = type;
		if (!requestStatus.containsKey(key))
			return false;
		
		return (requestStatus.get(key) == R_SUCEED) ? true : false;
	}
	
	public boolean hasLatest()
	{
		return (null != latest) ? true : false; 		
	}
	
	public boolean isRealtime()
	{
		return realtime;
	}
	
	public boolean replaceHistory(ExtendedRequest response)
	{
		synchronized(this)
		{
			Integer extra = response.extra;
			// Unlike storeResponse, this replaces the whole list, even with an empty batch, and
			// leaves requestStatus untouched. Only null sources keep the old list.
			ArrayList<TimedRecord> records = buildBatch(response.sources,extra);
			if (null != records)
			{
				history.remove(extra);
				history.put(extra, records);
			}
			
			return true;
		}
	}
	
	public void requestSubscribe(int type)
	{
		synchronized(this)
		{			
			Integer key = type;
			if (!requestStatus.containsKey(key))
			{
				Counter r = new Counter(36);
				// Pending is recorded before enqueueing. A failed enqueue sets R_IDLE, but the key
				// stays present, so no new request is sent for this type until reset clears
				// requestStatus.
				requestStatus.put(key,R_PENDING);
				r.status = market;
				r.message = code;
				r.position = period;
				r.length = type;				
				if (!RequestDispatcher.getInstance().enqueue(r))
					requestStatus.put(key, R_IDLE);
			}	
		}
	}
	
	public void reset()
	{
		// Clears only request states; the stored histories and latest remain.
		requestStatus.clear();
	}
	
	public void setLatest(Slot[] update)
	{
		synchronized(this)
		{
			// Each of the six keys gets the new live value appended when its latest index passes
			// that list's last index.
			latest = update;
			appendLatest(1769);
			appendLatest(1770);
			appendLatest(1784);
			appendLatest(1785);
			appendLatest(1780);
			appendLatest(1781);
		}
	}
	
	private final int R_IDLE = 0;
	private final int R_PENDING = 1;
	private final int R_SUCEED = 2;
	
	public void onHandled(int method)
	{
		
	}
}

/*
 * Decides whether a symbol's field table is available and loads it on request. updateStatus marks
 * status PRESENT at once unless the resolved service is 16 or 21 and forced is false. In those
 * cases, requestLoad enqueues a request and setEntries later stores the returned table and marks
 * it PRESENT.
 */
package com.midero.aBkManager.symbol;

import java.util.TreeMap;

import app.config.parser.SymbolManager;
import app.model.Slot;
import request.CountRequest;
import request.MapRequest;
import request.RequestDispatcher;

public class Subscription 
{
	private byte marketType = 0;
	private String code = null;
	private boolean forced = false;
	private TreeMap<Integer, Slot> entries = null;
	private int status = 0;
	private byte marketId = 0;

	public Subscription(byte market, String name, boolean enabler)
	{
		// marketId is the value requests carry; marketType, the resolved service, only drives
		// updateStatus.
		marketId = market;
		marketType = SymbolManager.getInstance().getOriginalService(market);
		code = name;
		forced = enabler;
		updateStatus();
	}

	public boolean isReady()
	{
		return (PRESENT == status);
	}

	public boolean contains(int fieldId)
	{
		synchronized (this)
		{
			if (null != entries)
			{
				Integer id = new Integer(fieldId);
				if (entries.containsKey(id))
					return true;
			}

			return false;
		}
	}

	public boolean setEntries(MapRequest response)
	{
		synchronized (this)
		{
			boolean status = true;
			this.status = PRESENT;
			entries = response.table;
			return status;
		}
	}

	public void requestLoad()
	{
		if (EMPTY == this.status)
		{
			CountRequest r = new CountRequest(40);
			this.status = PENDING;
			r.status = marketId;
			r.message = code;
			r.count = 0;
			// A failed enqueue puts status back to EMPTY so that a later call can retry.
			if (!RequestDispatcher.getInstance().enqueue(r))
				this.status = EMPTY;
		}
	}

	public void updateStatus()
	{
		status = EMPTY;

		byte market = marketType;
		if (market != 16 && market != 21)
			status = PRESENT;

		if (forced)
			status = PRESENT;
	}

	public TreeMap<Integer, Slot> snapshot()
	{
		// TreeMap.clone is shallow, so the returned map is new but shares its Slot values. When no
		// table is loaded, an empty map is returned.
		if (null != entries)
			return (TreeMap<Integer, Slot>)entries.clone();
		else
			return new TreeMap<Integer, Slot>();
	}

	private final int PRESENT = 2;
	private final int EMPTY = 0;
	private final int PENDING = 1;
}

package com.midero.aBkManager.symbol;

import app.config.parser.SymbolManager;
import app.fraction.FractionFormatter;
import app.fraction.RecordParser;
import app.model.Holding;
import app.model.MixedNumber;

import request.Packet;
import request.PointList;
import request.RequestDispatcher;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Price/volume table for one symbol; rows are sorted by price descending by default and located by
 * binary search on cost.
 */
public class TickPriceVolumeData
{
	private ArrayList<Holding> rows;
	private double maxPrice;
	private double maxVolume;
	/**
	 * Load state: 0 not requested, 1 requested, 2 loaded.
	 */
	private int loadState;
	private String symbolCode;
	private byte marketType;
	private byte sourceType;
	private QuoteListener symbolInfo;
	private byte decimalDigits;
	private E_SortType sortType;
	private E_SortValue sortValue;
	
	public static enum E_SortValue
	{
		SORTVALUE_PRICE,
		SORTVALUE_VOL;
	}
	
	private enum E_SortType
	{
		SORTTYPE_ASCENDING(1),
		SORTTYPE_DESCENDING(-1);
		
		private final int m_iValue;
		
		E_SortType(int iValue)
		{
			this.m_iValue = iValue;
		}
		
		public  int iGetValue()
		{
			return m_iValue;
		}
	}
	
	/**
	 * Creates a sorter for the tick price volume data.
	 */
	public Comparator<Holding> comparator = new Comparator<Holding>() 
	{
		@Override
		public int compare(Holding lhs, Holding rhs) 
		{
			double lhsValue, rhsValue;

			int iDirection = sortType.iGetValue();

			if(sortValue == E_SortValue.SORTVALUE_PRICE)
			{
				lhsValue = lhs.cost;
				rhsValue = rhs.cost;
			}
			else
			{
				lhsValue = lhs.total;
				rhsValue = rhs.total;
			}

			// With sortValue set to volume the order no longer matches the binary search on cost.
			return iDirection * compareValues(lhsValue, rhsValue);
		}
	};
	
	/**
	 * Facade for managing tick data as the user scrolls/taps through a contract's
	 * tick data.  The list of tick records is generated from a symbol model, the
	 * market type, and the maximum number of decimal places to display.
	 */
	public TickPriceVolumeData(QuoteListener symbol, byte marketType, String symbolCode, 
				byte decimalDigits, byte warnings)
	{
		this.marketType = marketType;
		this.sourceType = SymbolManager.getInstance().getOriginalService(marketType);
		this.symbolInfo = symbol;
		this.symbolCode = symbolCode;
		this.rows = new ArrayList<Holding>();
		sortType = E_SortType.SORTTYPE_DESCENDING;
		sortValue = E_SortValue.SORTVALUE_PRICE;
		this.decimalDigits = decimalDigits;
	}
	
	private int compareValues(double lhs, double rhs)
	{
		BigDecimal lhsDecimal = new BigDecimal(lhs);
		BigDecimal rhsDecimal = new BigDecimal(rhs);
		return lhsDecimal.compareTo(rhsDecimal);
	}
	
	private int binarySearch(double dValue, int iStart, int iEnd)
	{
		int iDirection = 0;
		if (iStart > iEnd)
			return -1;

		int iMiddle = ((iEnd - iStart) / 2) + iStart;

		if (iMiddle < rows.size())
		{
			iDirection = compareValues(dValue, rows.get(iMiddle).cost);
			if (0 == iDirection)
				return iMiddle;
			else if (iDirection < 0)
			{
				// Same direction rules as the signal ladder: descending order moves right for
				// smaller values.
				if(E_SortType.SORTTYPE_ASCENDING == sortType)
					iEnd = iMiddle - 1;
				else
					iStart = iMiddle + 1;
			}
			else if(iDirection > 0)
			{
				if(E_SortType.SORTTYPE_ASCENDING != sortType)
					iEnd = iMiddle - 1;
				else
					iStart = iMiddle + 1;
			}
		}
		else
		{
			return -1;
		}
		return binarySearch(dValue, iStart, iEnd);
	}
	
	public void addOrUpdateTick(double cost, double volume, byte kind)
	{
		// Attempt to find the given value in our collection
		int foundRow = binarySearch(cost, 0, rows.size());

		// If we didn't find a row, create a new one and keep the list sorted
		if(-1 == foundRow)
		{
			BigDecimal c = new BigDecimal(cost);
			BigDecimal v = BigDecimal.valueOf(volume).stripTrailingZeros();

			byte level = RecordParser.resolveType(marketType, symbolCode, kind, decimalDigits);
			MixedNumber quote = null;
			if(FractionFormatter.isFractionCode((short)kind))
			{
				quote = FractionFormatter.formatDouble(cost, (short)kind);
			}
			else
			{
				quote = new MixedNumber();
				NumberFormat format = new DecimalFormat("#.#");
				format.setMaximumFractionDigits(level);
				format.setMinimumFractionDigits(level);
				quote.wholePart = format.format(cost);
			}

			// Display strings are rounded half-up to the resolved digits; e.g. cost 12.345 at
			// level 2 gives "12.35".
			rows.add(new Holding(cost, volume, c.setScale(level,
					BigDecimal.ROUND_HALF_UP).toString(), v.toPlainString(), quote));
			sortRows();
		}
		else
		{
			// We found the row, so just keep the tally
			Holding item = rows.get(foundRow);
			// Only an existing row's total updates maxVolume; a new row's volume is not counted
			// there.
			item.addAmount(volume);
			rows.set(foundRow, item);

			// If the total is now the largest, then record it here
			if(compareValues(item.total, maxVolume) > 0)
				maxVolume = item.total;
		}
	}

	public void requestSubscription()
	{
		// If we haven't requested anything yet, then request it now.
		if(0 == loadState)
		{
			// Set before enqueueing so repeated calls do not send duplicate requests; a failed
			// enqueue resets it to 0.
			loadState = 1;
			
			// Create a packet with the identifier of this request.
			Packet pkt = new Packet(52);
			
			// Set the market type for which to load the tick list
			pkt.status = marketType;
			
			// Set the symbol code for which to load the tick list
			pkt.message = symbolCode;
			
			// Try to enqueue the packet.  If it cannot be enqueued, then reset
			// the load state to zero
			if(!RequestDispatcher.getInstance().enqueue(pkt))
				loadState = 0;
		}
	}
	
	/**
	 * Resets the load state on this instance 
	 */
	public void reset()
	{
		loadState = 0;
	}

	/**
	 *  Sorts records with the current comparator.
	 */
	private void sortRows()
	{
		Collections.sort(rows, comparator);
	}
	
	/**
	 * @return Gets the maximum value of all of the tick volumes displayed.
	 */
	public double getMaxVolume()
	{
		return maxVolume;
	}
	
	/**
	 * Loads the content of the given PointList.
	 */
	public boolean loadFrom(PointList pointList)
	{
		// Lists for another symbol are rejected and leave the current rows untouched.
		if(!pointList.message.equals(symbolCode))
			return false;

		synchronized (this)
		{
			// A load replaces all rows; the maxima are not reset and keep earlier peaks.
			rows.clear();

			for(Holding h : pointList.getPoints())
			{
				byte kind = h.kind;

				// These source types always use format code 25
				if(122 == sourceType ||
						16 == sourceType ||
						109 == sourceType)
					kind = 25;

				byte level = RecordParser.resolveType(marketType, symbolCode, kind, decimalDigits);

				BigDecimal c = new BigDecimal(h.cost);
				BigDecimal t = BigDecimal.valueOf(h.total).stripTrailingZeros();
				
				MixedNumber quote = null;
				if(FractionFormatter.isFractionCode((short)kind))
				{
					quote = FractionFormatter.formatDouble(h.cost, (short)kind);
				}
				else
				{
					quote = new MixedNumber();
					NumberFormat format = new DecimalFormat("#.#");
					format.setMaximumFractionDigits(level);
					format.setMinimumFractionDigits(level);
					quote.wholePart = format.format(h.cost);
				}

				Holding item = new Holding(h.cost, h.total, c.setScale(
						level, BigDecimal.ROUND_HALF_UP).toString(), t.toPlainString(), quote);
				rows.add(item);

				if(compareValues(h.cost, maxPrice) > 0)
					maxPrice = h.cost;

				if(compareValues(h.total, maxVolume) > 0)
					maxVolume = h.total;
			}
			// Sorted once after the batch instead of after each add.
			sortRows();
		}

		// Change the load state of this model to loaded
		loadState = 2;
		return true;
	}
	
	/**
	 * 
	 * @return Gets the list of rows to display.
	 */
	public ArrayList<Holding> getRows()
	{
		// Returns the live list, not a copy.
		return rows;
	}
}

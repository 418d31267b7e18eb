/*
 * Keeps a price-ordered list of Cursor2 rows, each holding a formatted price Slot and two volume
 * values. updateFromTick folds each incoming tick into the row for its price or adds a new row and
 * re-sorts, tracking the largest value seen. getOrInsertRow finds a price's row index, adding a
 * temporary zero-volume row when none exists and dropping it again on the next call. All reads and
 * writes of the rows share the instance lock, and getRows hands out a copy of the list.
 */
package com.midero.aBkManager.symbol;

import app.fraction.FractionFormatter;
import app.fraction.RecordParser;
import app.model.Cursor2;
import app.model.FiveSlotSet;
import app.model.MixedNumber;
import app.model.Slot;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OriginalSignalTickPriceVolumeData
{
	/**
	 * Largest x or y value of any row since the last clear; it only grows.
	 */
	private double maxValue;
	private ArrayList<Cursor2> rows;
	private QuoteListener symbolInfo;
	private byte marketType;
	private String symbolCode;
	private byte decimalPlaces;
	
	private NumberFormat priceFormat;
	
	/**
	 * Format code taken from the most recent tick that created a row; getOrInsertRow reuses it so
	 * placeholder rows format like real ones, and it starts at 25.
	 */
	private byte priceDecimals = 25;
	private int lastIndex = -1;
	/**
	 * Tracks the placeholder row added by getOrInsertRow so the next call or clear can remove it.
	 */
	private boolean inserted;
	private Cursor2 insertedRow;
	private E_SortType sortType;
	
	/**
	 * Sign applied to every comparison; only the constructor sets it, to descending.
	 */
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
	public Comparator<Cursor2> comparator = new Comparator<Cursor2>() 
	{
		@Override
		public int compare(Cursor2 lhs, Cursor2 rhs) 
		{
			int iDirection = sortType.iGetValue();
			
			double lhsValue = lhs.slot.value;
			double rhsValue = rhs.slot.value;
			
			// The market price markers sort before or after all other values
			if(lhsValue != rhsValue)
			{
				if(lhsValue == -9.99999999E08)
					return iDirection * -1;
				if(lhsValue == 9.99999999E08)
					return iDirection;
				
				if(rhsValue == 9.99999999E08)
					return iDirection * -1;
				if(rhsValue == -9.99999999E08)
					return iDirection;
			}

			return iDirection * compareValues(lhsValue, rhsValue);
		}
	};
	
	/**
	 * Facade for managing tick data as the user scrolls/taps through a contract's
	 * tick data.  The list of tick records is generated from a symbol model, the
	 * market type, and the maximum number of decimal places to display.
	 */
	public OriginalSignalTickPriceVolumeData(QuoteListener symbol, byte marketType, String symbolCode, 
				byte decimalPlaces)
	{
		rows = new ArrayList<Cursor2>();
		
		symbolInfo = symbol;
		this.marketType = marketType;
		this.symbolCode = symbolCode;
		this.decimalPlaces = decimalPlaces;
		this.priceFormat = new DecimalFormat("#.#");
		this.priceFormat.setMaximumFractionDigits(decimalPlaces);
		this.priceFormat.setMinimumFractionDigits(decimalPlaces);
		sortType = E_SortType.SORTTYPE_DESCENDING;
	}
	
	/**
	 * Compares the exact binary expansions of both doubles, so 0.0 equals -0.0, and a NaN or
	 * infinite value throws NumberFormatException.
	 */
	private int compareValues(double lhs, double rhs)
	{
		BigDecimal lhsDecimal = new BigDecimal(lhs);
		BigDecimal rhsDecimal = new BigDecimal(rhs);
		return lhsDecimal.compareTo(rhsDecimal);
	}
	
	/**
	 * Recursive search that assumes rows are sorted in the comparator's order. Callers pass
	 * rows.size() as iEnd, so iMiddle can reach size and returns -1. Example for descending [105,
	 * 104, 103] and 103: middle 1 holds 104, the value is smaller so iStart becomes 2, and middle
	 * 2 matches.
	 */
	private int binarySearch(double dValue, int iStart, int iEnd)
	{
		int iDirection = 0;
		if (iStart > iEnd)
			return -1;

		int iMiddle = ((iEnd - iStart) / 2) + iStart;

		if (iMiddle < rows.size())
		{
			iDirection = compareValues(dValue, rows.get(iMiddle).slot.value);
			if (0 == iDirection)
				return iMiddle;
			else if (iDirection < 0)
			{
				if(E_SortType.SORTTYPE_ASCENDING != sortType)
					iStart = iMiddle + 1;
				else
					iEnd = iMiddle - 1;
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
	private void sortRows()
	{
		Collections.sort(rows, comparator);
	}
	
	public void updateFromTick(FiveSlotSet ft)
	{
		Slot priceSlot = ft.slots[2];
		Slot volumeSlot = ft.slots[3];
		Slot modifierSlot = ft.slots[4];
		
		double dCost = priceSlot.value;
		double dVolume = 0.0;
		double dSellVolume = 0.0;
		
		// For a six-bit value, bit 5 lands at character 0; modifier 32 gives "100000", setting
		// bAddDel, while 16 gives "010000" and a deal.
		String strModifier = toPaddedBinary(6, (int)modifierSlot.value);
		boolean bAddDel = strModifier.charAt(6 - EnumItemNoOriginalSignalDataDefine.SIGNAL_ADDDEL.iGetValue() - 1) == '1';
		boolean bDeal = strModifier.charAt(6 - EnumItemNoOriginalSignalDataDefine.SIGNAL_DEAL.iGetValue() - 1) == '1';
		
		// Deal-flagged ticks are dropped; the others add their volume to only one of the two
		// values, chosen by the add/delete bit.
		if(bDeal)
			return;
		
		if(bAddDel)
			dVolume += volumeSlot.value;
		else
			dSellVolume += volumeSlot.value;
		
		synchronized (this)
		{
			// The search runs inside the lock, so the found index stays valid while rows are
			// updated.
			int iRow = binarySearch(dCost, 0, rows.size());
			Cursor2 newRow;
			if(-1 == iRow)
			{
				// The format code is read only when a new price row is created; these three market
				// types override it.
				priceDecimals = (byte)priceSlot.flags;
				// These market types always use format code 25
				if(122 == marketType || 16 == marketType || 109 == marketType)
					priceDecimals = 25;
				
				MixedNumber v2;
				if(FractionFormatter.isFractionCode((short)priceDecimals))
				{
					v2 = FractionFormatter.formatDouble(dCost, (short)priceDecimals);
				}
				else
				{
					v2 = new MixedNumber();
					byte warn = RecordParser.resolveType(marketType, symbolCode, priceDecimals, decimalPlaces);
					priceFormat.setMaximumFractionDigits(warn);
					priceFormat.setMinimumFractionDigits(warn);
					v2.wholePart = priceFormat.format(dCost);
				}

				// The tick's own price Slot object becomes the row's slot, so that row keeps this
				// same Slot reference.
				priceSlot.isSet = true;
				priceSlot.value = dCost;
				priceSlot.format = v2;
				newRow = new Cursor2(dVolume, dSellVolume, priceSlot);

				rows.add(newRow);
				// A full re-sort after each insert keeps binarySearch valid.
				sortRows();
			}
			else
			{
				newRow = rows.get(iRow);
				newRow.move(dVolume, dSellVolume);
				rows.set(iRow, newRow);
			}

			// Both row values are checked, so maxValue can track either volume value.
			if(compareValues(newRow.x, maxValue) > 0)
				maxValue = newRow.x;

			if(compareValues(newRow.y, maxValue) > 0)
				maxValue = newRow.y;
		}
	}

	/**
	 * priceDecimals is kept across clear, so the next placeholder keeps the last format code.
	 */
	public void clear()
	{
		synchronized (this)
		{
			rows.clear();
			inserted = false;
			insertedRow = null;
			lastIndex = -1;
			maxValue = 0.0;
		}
	}
	
	/**
	 * Returns the index of the row priced at value. When none exists, it adds a zero-volume row
	 * formatted with priceDecimals, so at most one placeholder exists at a time.
	 */
	public int getOrInsertRow(double value)
	{
		synchronized (this) {
			// Remove the row inserted by the previous call.
			if(inserted && null != insertedRow)
				rows.remove(insertedRow);

			int foundRow = binarySearch(value, 0, rows.size());
			if(-1 == foundRow)
			{
				MixedNumber v2 = null;
				if(FractionFormatter.isFractionCode((short)priceDecimals))
				{
					v2 = FractionFormatter.formatDouble(value, (short)priceDecimals);
				}
				else
				{
					v2 = new MixedNumber();
					byte warn = RecordParser.resolveType(marketType, symbolCode, priceDecimals, decimalPlaces);
					priceFormat.setMaximumFractionDigits(warn);
					priceFormat.setMinimumFractionDigits(warn);
					v2.wholePart = priceFormat.format(value);
				}

				Slot slot5 = new Slot();
				slot5.isSet = true;
				slot5.value = value;
				slot5.format = v2;
				Cursor2 row = new Cursor2(0.0, 0.0, slot5);
				rows.add(row);
				sortRows();
				// The sort moves the new row, so its index is looked up afterwards.
				foundRow = rows.indexOf(row);
				inserted = true;
				insertedRow = row;
			}
			else
			{
				inserted = false;
			}
			lastIndex = foundRow;
			return foundRow;
		}
	}
	
	public boolean isEmpty()
	{
		return rows.isEmpty();
	}
	
	/**
	 * Only column 169 yields text; every other column, and a price with no format, gives "-".
	 */
	public String formatCell(Cursor2 row, int iEBKColumn)
	{
		String strDefault = "-";

		switch (iEBKColumn)
		{
		case 169:
			// This is the price column, so pull out the price.
			MixedNumber mixedNumber = row.slot.format;

			strDefault = mixedNumber == null ? strDefault : mixedNumber.toDisplayText();

			String strCost = strDefault;

			// If the price of this record is market price, then we want to
			// switch to the market price string.
			if(marketType == 1 || marketType == 109 ||
					marketType == 16 || marketType == 122 ||
					marketType == 8 || marketType == 14)
			{
				strCost = row.slot.value == 9.99999999E08 ||
						row.slot.value == -9.99999999E08 ? "市價" : strCost;
			}
			
			return strCost;
		default:
			return strDefault;
		}
	}
	
	public double getMaxValue()
	{
		return maxValue;
	}

    /**
     * Pads with leading zeros up to length and leaves longer strings unchanged; 5 with length 6
     * gives "000101".
     */
    public String toPaddedBinary(int length, int number) 
    {
        StringBuilder strBuf = new StringBuilder(Integer.toBinaryString(number));

        while (strBuf.length() < length)
            strBuf.insert(0, "0");

        return strBuf.toString();
    }
    
    public ArrayList<Cursor2> getRows()
    {
    	synchronized (this)
		{
			// The copy is shallow, so callers can iterate without the lock but still share the
			// Cursor2 objects.
			return (ArrayList<Cursor2>) rows.clone();
		}
    }
}

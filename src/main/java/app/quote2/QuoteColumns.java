/*
 * Holds the column layout for a quote grid: primary and secondary lists of keys and items, a map
 * from column number to grid column, and a default column. Lookups by position read only the
 * secondary lists. They take an item's first or second column number and resolve it through the
 * map, and a position out of range yields -2 or null. The secondary lists are copies this object
 * owns, while the primary lists and the map are the caller's own references.
 */
package app.quote2;

import app.columns.ColumnBase;
import app.columns.ColumnItem;

import java.util.ArrayList;
import java.util.HashMap;

import melreRen.fragment.quote.T_StockGridQuoteColumn;

public class QuoteColumns {
	private T_StockGridQuoteColumn defaultColumn = null;
	private HashMap<Integer, T_StockGridQuoteColumn> columnsById = null;
	private ArrayList<ColumnBase> primaryKeys = null;
	private ArrayList<ColumnItem> primaryItems = null;
	/**
	 * The secondary lists start empty and are never reassigned, so the setters refill them in
	 * place and lookups can size them directly.
	 */
	private ArrayList<ColumnBase> secondaryKeys = new ArrayList();
	private ArrayList<ColumnItem> secondaryItems = new ArrayList();

	public QuoteColumns() {
	}

	public ArrayList<ColumnItem> getPrimaryItems() {
		return this.primaryItems;
	}

	public ArrayList<ColumnBase> getPrimaryKeys() {
		return this.primaryKeys;
	}

	public ArrayList<ColumnItem> getSecondaryItems() {
		return this.secondaryItems;
	}

	public ArrayList<ColumnBase> getSecondaryKeys() {
		return this.secondaryKeys;
	}

	/**
	 * Chooses colNo1 when fromPrimary is 0 and colNo2 for any other value, always from
	 * secondaryItems; for example, index 3 with two items returns -2. Only the upper bound is
	 * checked, so callers pass a non-negative index.
	 */
	public int getItemValue(int index, int fromPrimary) {
		if (fromPrimary == 0) {
			if (index < this.secondaryItems.size()) {
				return this.secondaryItems.get(index).getColNo1();
			}
		} else if (index < this.secondaryItems.size()) {
			return this.secondaryItems.get(index).getColNo2();
		}

		return -2;
	}

	/**
	 * Reads colNo1 of the secondary key at index, or -2 once index is past the end; callers pass a
	 * non-negative index.
	 */
	public int getKeyValue(int index) {
		return index < this.secondaryKeys.size() ? this.secondaryKeys.get(index).getColNo1() : -2;
	}

	public HashMap<Integer, T_StockGridQuoteColumn> getColumnsById() {
		return this.columnsById;
	}

	public int getPrimaryItemCount() {
		return this.primaryItems == null ? 0 : this.primaryItems.size();
	}

	public int getPrimaryKeyCount() {
		return this.primaryKeys == null ? 0 : this.primaryKeys.size();
	}

	public int getSecondaryItemCount() {
		return this.secondaryItems == null ? 0 : this.secondaryItems.size();
	}

	public int getSecondaryKeyCount() {
		return this.secondaryKeys == null ? 0 : this.secondaryKeys.size();
	}

	public int getColumnCount() {
		return this.columnsById == null ? 0 : this.columnsById.size();
	}

	/**
	 * Resolves the item's column number (colNo1 when fromPrimary is 0, else colNo2) to a grid
	 * column. It returns null for a bad index, an empty map or a number the map lacks. columnsById
	 * must be set first, since its size is read.
	 */
	public T_StockGridQuoteColumn getColumn(int index, int fromPrimary) {
		if (index >= 0 && index < this.secondaryItems.size() && this.columnsById.size() > 0) {
			int columnNumber;
			if (fromPrimary == 0) {
				columnNumber = this.secondaryItems.get(index).getColNo1();
			} else {
				columnNumber = this.secondaryItems.get(index).getColNo2();
			}

			if (this.columnsById.containsKey(columnNumber)) {
				return this.columnsById.get(columnNumber);
			}
		}

		return null;
	}

	/**
	 * Same resolution as getColumn but from the secondary key's colNo1; columnsById must already
	 * be set.
	 */
	public T_StockGridQuoteColumn getKeyColumn(int index) {
		if (index >= 0 && index < this.secondaryKeys.size() && this.columnsById.size() > 0) {
			int columnNumber = this.secondaryKeys.get(index).getColNo1();
			if (this.columnsById.containsKey(columnNumber)) {
				return this.columnsById.get(columnNumber);
			}
		}

		return null;
	}

	public T_StockGridQuoteColumn getDefaultColumn() {
		return this.defaultColumn;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show here; a null list makes
	 * getPrimaryItemCount return 0.
	 */
	public void setPrimaryItems(ArrayList<ColumnItem> listItem) {
		this.primaryItems = listItem;
	}

	public void setPrimaryKeys(ArrayList<ColumnBase> listKey) {
		this.primaryKeys = listKey;
	}

	/**
	 * Copies into the owned list; a null argument clears the list and then throws
	 * NullPointerException from addAll.
	 */
	public void setSecondaryItems(ArrayList<ColumnItem> listItem) {
		this.secondaryItems.clear();
		this.secondaryItems.addAll(listItem);
	}

	public void setSecondaryKeys(ArrayList<ColumnBase> listKey) {
		// A null list is ignored and the previous keys stay, unlike in setSecondaryItems.
		if (listKey == null) {
			return;
		}
		this.secondaryKeys.clear();
		this.secondaryKeys.addAll(listKey);
	}

	/**
	 * Stored by reference; getColumn and getKeyColumn need it non-null.
	 */
	public void setColumnsById(HashMap<Integer, T_StockGridQuoteColumn> columnsById) {
		this.columnsById = columnsById;
	}

	public void setDefaultColumn(T_StockGridQuoteColumn defaultColumn) {
		this.defaultColumn = defaultColumn;
	}
}

/*
 * Builds and caches the column layouts of a stock quote grid. Each layout is a QuoteColumns object
 * held in a static field and filled lazily under the instance lock. Every builder tests a count or
 * a null on its layout and, only when the test passes, builds a column map keyed by id, an ordered
 * key list, a list of paired-id items and a default name column. getInstance creates the single
 * instance, keeps the first caller's Context and builds the standard layout at once. The two
 * user-layout methods fill the default or quote layout, then rebuild its secondary keys and items
 * from the orders and items saved in AppSettings.
 */
package app;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.colors.SymbolColors;
import app.columns.ColumnBase;
import app.columns.ColumnItem;
import app.quote2.QuoteColumns;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.quote.T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto;

public class QuoteColumnConfig
{
	/**
	 * Both getLayoutStandard and getLayoutStandardCompact fill and return this one object. Each of
	 * them therefore finds, through its guards, whatever the other one has already stored.
	 */
	private static QuoteColumns layoutStandard = new QuoteColumns();
	/**
	 * Filled only by fillLayoutQuote, which only getUserLayoutQuote calls. Its secondary keys and
	 * items are set again on every getUserLayoutQuote call.
	 */
	private static QuoteColumns layoutQuote = new QuoteColumns();
	/**
	 * Filled only by fillLayoutDefault, which only getUserLayoutDefault calls. Its secondary keys
	 * and items are set again on every getUserLayoutDefault call.
	 */
	private static QuoteColumns layoutDefault = new QuoteColumns();
	/**
	 * Filled and returned by getLayoutCompact.
	 */
	private static QuoteColumns layoutCompact = new QuoteColumns();
	/**
	 * Filled and returned by getLayoutDetailed, the only layout with ids 16 to 23.
	 */
	private static QuoteColumns layoutDetailed = new QuoteColumns();
	/**
	 * Filled and returned by getLayoutDeal, the only layout with id 13.
	 */
	private static QuoteColumns layoutDeal = new QuoteColumns();
	/**
	 * Filled and returned by getLayoutSimple.
	 */
	private static QuoteColumns layoutSimple = new QuoteColumns();
	private static QuoteColumns layoutExtra = new QuoteColumns();
	/**
	 * Filled and returned by getLayoutFull, the only layout with id 28.
	 */
	private static QuoteColumns layoutFull = new QuoteColumns();
	/**
	 * Set by getInstance on its first call. The layout fields are static, so their contents do not
	 * belong to any one instance.
	 */
	private static QuoteColumnConfig instance = null;
	/**
	 * Set once, from the Context passed to the first getInstance call. Both user-layout methods
	 * hand it to AppSettings.getInstance2 to read the saved column order and item list.
	 */
	private Context context = null;
	
	//싱글톤 
	public static QuoteColumnConfig getInstance(Context context) 
	{
		// Only the call that finds instance null creates the object and passes its context to
		// initialize. Every later call returns that same object and ignores its own context
		// argument.
		if (instance == null) 
		{
			instance = new QuoteColumnConfig();
			// initialize runs before the instance is stored for return. The first caller therefore
			// already gets a built standard layout.
			instance.initialize(context);
		}
		return instance;

	}

	/**
	 * Stores the context for the later AppSettings lookups. It then builds the standard layout
	 * eagerly through getLayoutStandard and drops the returned reference, since the static field
	 * already holds it.
	 */
	private void initialize(Context context) 
	{
		this.context = context;
		getLayoutStandard();
	}
	
	/**
	 * Fills layoutDefault in four guarded steps: column map, key list, item list, default column.
	 * Each step is skipped once its part already passes the test, so repeat calls change nothing.
	 * Unlike the public getters, it sets no secondary keys or items; getUserLayoutDefault sets
	 * those right after calling it. Its columns pass NOWHERE as the second goto value and false as
	 * the last flag, except columns 26 and 27, which pass ORDER and true.
	 */
	private synchronized void fillLayoutDefault()
	{
		if(16 > layoutDefault.getColumnCount())
		{
			// The map is keyed by column id. The ids here skip 13, 16 to 23 and 25. The key list
			// and item pairs below refer to these ids, and getUserLayoutDefault drops any saved
			// column whose id is not a key of this map.
			HashMap<Integer, T_StockGridQuoteColumn> columns = new HashMap<Integer, T_StockGridQuoteColumn>();
			// Each column receives a label, a second label, an int, a SymbolColors color, two
			// E_StockGridQuoteColumnGoto values and two booleans. Paired columns often share the
			// second label: for example, 單總量 on ids 3 and 4 matches item (3, 4) below.
			columns.put(0,
					new T_StockGridQuoteColumn("成交價", "成交價", 70, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			columns.put(1, new T_StockGridQuoteColumn("漲跌", "漲跌", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			columns.put(2, new T_StockGridQuoteColumn("漲幅", "漲振幅", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			// Ids 3 and 4 share the second label 單總量. The same sharing holds for 5/6 (買賣價), 7/8
			// (買賣量), 9/10 (高低價), 12/14 (開盤昨收), 15/24 (時間公告) and 26/27 (零股價差), the same pairs the
			// item list forms. Ids 1 and 2 carry different second labels even though item (1, 2)
			// pairs them.
			columns.put(3, new T_StockGridQuoteColumn("單量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			columns.put(4, new T_StockGridQuoteColumn("總量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			columns.put(5, new T_StockGridQuoteColumn("買價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			columns.put(6, new T_StockGridQuoteColumn("賣價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			// Columns 7, 8 and 11 use colorCyan and column 15 uses colorYellow. Every other column
			// in this map uses colorLightGray.
			columns.put(7, new T_StockGridQuoteColumn("買量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			columns.put(8, new T_StockGridQuoteColumn("賣量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			columns.put(9, new T_StockGridQuoteColumn("最高", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			columns.put(10, new T_StockGridQuoteColumn("最低", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			columns.put(11, new T_StockGridQuoteColumn("振幅", "振幅", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			columns.put(12, new T_StockGridQuoteColumn("開盤", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			// Id 14 directly follows 12 because this map has no 13. Among all the layouts, only
			// the deal layout defines id 13.
			columns.put(14, new T_StockGridQuoteColumn("昨收", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			// The time column passes 77 as its int argument here, where the quote layout passes
			// 70.
			columns.put(15, new T_StockGridQuoteColumn("時間", "時間公告", 77, SymbolColors.colorYellow, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			// Column 24 differs from its neighbours only by its first goto value,
			// GRID_QUOTE_COL_GOTO_OVERVIEW_BulletinInfo. It shares the second label 時間公告 with
			// column 15.
			columns.put(24, new T_StockGridQuoteColumn("公告資訊", "時間公告", 70, SymbolColors.colorLightGray,
					T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW_BulletinInfo,
					T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, true, false));
			// Columns 26 and 27 use GRID_QUOTE_COL_GOTO_ORDER for both goto values. They are the
			// only columns in this layout that pass true as the last flag.
			columns.put(26, new T_StockGridQuoteColumn("零股成交", "零股價差", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, true, true));
			columns.put(27, new T_StockGridQuoteColumn("整零價差", "零股價差", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, true, true));
			
			// Eighteen ids go in: 0 to 12, 14, 15, 24, 26 and 27.
			layoutDefault.setColumnsById(columns);
		}
		// The key list is built on the first call, while it holds fewer than 16 keys.
		if (16 > layoutDefault.getPrimaryKeyCount())
		{
			
			// Each ColumnBase gets its list position, read from size() just before the add, plus a
			// column id. The first number therefore runs 0, 1, 2 … while the ids skip: 14 lands at
			// position 13, 15 at 14, 24 at 15, 26 at 16 and 27 at 17. Moving or inserting an add
			// renumbers every later position.
			ArrayList<ColumnBase> primaryKeys =  new ArrayList<ColumnBase>();
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 0));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 1));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 2));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 3));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 4));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 5));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 6));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 7));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 8));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 9));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 10));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 11));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 12));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 14));			
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 15));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 24));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 26));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 27));
			
			// The list holds the same 18 ids as the map, in ascending order.
			layoutDefault.setPrimaryKeys(primaryKeys);
		}
		// The item list likewise, while it holds fewer than 8 items.
		if(8 > layoutDefault.getPrimaryItemCount())
		{
			// Each ColumnItem takes its position and two ids. Pairs such as (3, 4) join two
			// columns that share a second label above. Ids 0 and 11 are paired with -2, which is
			// not a key of the map.
			ArrayList<ColumnItem> primaryItems =  new ArrayList<ColumnItem>();
			primaryItems.add(new ColumnItem(primaryItems.size(), 0, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 1, 2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 3, 4));
			primaryItems.add(new ColumnItem(primaryItems.size(), 5, 6));
			primaryItems.add(new ColumnItem(primaryItems.size(), 7, 8));
			primaryItems.add(new ColumnItem(primaryItems.size(), 9, 10));
			primaryItems.add(new ColumnItem(primaryItems.size(), 11, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 12, 14));
			primaryItems.add(new ColumnItem(primaryItems.size(), 15, 24));
			// Ten items result, at positions 0 to 9. Every map id except 13, which the map lacks,
			// appears in exactly one pair.
			primaryItems.add(new ColumnItem(primaryItems.size(), 26, 27));
		
			layoutDefault.setPrimaryItems(primaryItems);
		}	
		
		// The default column is created only while getDefaultColumn returns null, so once set it
		// is never replaced here.
		if(null == layoutDefault.getDefaultColumn())
		{
			// The default column is labelled 股名. It passes null as its second label, 100 as its
			// int, false as its first flag and true as its second, and it uses NOWHERE as its
			// second goto value like the other columns here.
			layoutDefault.setDefaultColumn(new T_StockGridQuoteColumn("股名", null, 100, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE, false, true));
		}
	}

	
	
	
	/**
	 * Builds layoutQuote with the same ids, key order and item pairs as fillLayoutDefault. The
	 * differences are in the column arguments: the second goto value is LONG_CLICK_SETTING, the
	 * last flag is true on every column, and column 15 passes 70 instead of 77. Columns 26 and 27
	 * keep ORDER for both goto values. As with the default layout, this method sets no secondary
	 * lists.
	 */
	private synchronized void fillLayoutQuote()
	{
		if(16 > layoutQuote.getColumnCount())
		{
			// A fresh map and fresh column objects are built here, separate from those of
			// layoutDefault, even where the arguments match.
			HashMap<Integer, T_StockGridQuoteColumn> columns = new HashMap<Integer, T_StockGridQuoteColumn>();
			columns.put(0,
					new T_StockGridQuoteColumn("成交價", "成交價", 70, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(1, new T_StockGridQuoteColumn("漲跌", "漲跌", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(2, new T_StockGridQuoteColumn("漲幅", "漲振幅", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(3, new T_StockGridQuoteColumn("單量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(4, new T_StockGridQuoteColumn("總量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(5, new T_StockGridQuoteColumn("買價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(6, new T_StockGridQuoteColumn("賣價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(7, new T_StockGridQuoteColumn("買量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(8, new T_StockGridQuoteColumn("賣量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(9, new T_StockGridQuoteColumn("最高", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(10, new T_StockGridQuoteColumn("最低", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(11, new T_StockGridQuoteColumn("振幅", "振幅", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(12, new T_StockGridQuoteColumn("開盤", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(14, new T_StockGridQuoteColumn("昨收", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(15, new T_StockGridQuoteColumn("時間", "時間公告", 70, SymbolColors.colorYellow, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(24, new T_StockGridQuoteColumn("公告資訊", "時間公告", 70, SymbolColors.colorLightGray,
					T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW_BulletinInfo,
					T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(26, new T_StockGridQuoteColumn("零股成交", "零股價差", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, true, true));
			// Column 27 ends the map with the same arguments as in fillLayoutDefault.
			columns.put(27, new T_StockGridQuoteColumn("整零價差", "零股價差", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, true, true));
			
			// Eighteen ids go in: 0 to 12, 14, 15, 24, 26 and 27.
			layoutQuote.setColumnsById(columns);
		}
		// Guards the key list with the key count, as in fillLayoutDefault.
		if (16 > layoutQuote.getPrimaryKeyCount())
		{
			
			// Positions come from size(), as in fillLayoutDefault, giving id 14 at position 13 and
			// id 27 at position 17.
			ArrayList<ColumnBase> primaryKeys =  new ArrayList<ColumnBase>();
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 0));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 1));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 2));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 3));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 4));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 5));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 6));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 7));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 8));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 9));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 10));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 11));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 12));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 14));			
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 15));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 24));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 26));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 27));
			
			// Only the primary keys are set here. getUserLayoutQuote builds the secondary keys
			// from the saved order after this method returns.
			layoutQuote.setPrimaryKeys(primaryKeys);
		}
		// Guards the item list with the item count.
		if(8 > layoutQuote.getPrimaryItemCount())
		{
			// These are the same ten pairs as in fillLayoutDefault, including (15, 24) and (26,
			// 27), which the compact, simple and deal layouts lack.
			ArrayList<ColumnItem> primaryItems =  new ArrayList<ColumnItem>();
			primaryItems.add(new ColumnItem(primaryItems.size(), 0, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 1, 2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 3, 4));
			primaryItems.add(new ColumnItem(primaryItems.size(), 5, 6));
			primaryItems.add(new ColumnItem(primaryItems.size(), 7, 8));
			primaryItems.add(new ColumnItem(primaryItems.size(), 9, 10));
			primaryItems.add(new ColumnItem(primaryItems.size(), 11, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 12, 14));
			primaryItems.add(new ColumnItem(primaryItems.size(), 15, 24));
			primaryItems.add(new ColumnItem(primaryItems.size(), 26, 27));
		
			// As with the keys, only the primary items are set here.
			layoutQuote.setPrimaryItems(primaryItems);
		}	
		
		if(null == layoutQuote.getDefaultColumn())
		{
			// This default column passes LONG_CLICK_SETTING as its second goto value, matching the
			// other columns of this layout.
			layoutQuote.setDefaultColumn(new T_StockGridQuoteColumn("股名", null, 100, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, false, true));
		}
	}

	
	/**
	 * Builds layoutFull on demand and returns it. The column map holds the standard ids without
	 * 24, 26 and 27, plus id 28, labelled 發行商, for 16 ids in all. The keys and the items are each
	 * handed to both the primary and the secondary setter as one list, and no saved settings are
	 * read.
	 */
	public synchronized QuoteColumns getLayoutFull()
	{
		if(16 > layoutFull.getColumnCount())
		{
			HashMap<Integer, T_StockGridQuoteColumn> columns = new HashMap<Integer, T_StockGridQuoteColumn>();
			columns.put(0,
					new T_StockGridQuoteColumn("成交價", "成交價", 70, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(1, new T_StockGridQuoteColumn("漲跌", "漲跌", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(2, new T_StockGridQuoteColumn("漲幅", "漲振幅", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(3, new T_StockGridQuoteColumn("單量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(4, new T_StockGridQuoteColumn("總量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(5, new T_StockGridQuoteColumn("買價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(6, new T_StockGridQuoteColumn("賣價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(7, new T_StockGridQuoteColumn("買量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(8, new T_StockGridQuoteColumn("賣量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(9, new T_StockGridQuoteColumn("最高", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(10, new T_StockGridQuoteColumn("最低", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(11, new T_StockGridQuoteColumn("振幅", "振幅", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(12, new T_StockGridQuoteColumn("開盤", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(14, new T_StockGridQuoteColumn("昨收", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(15, new T_StockGridQuoteColumn("時間", "時間公告", 70, SymbolColors.colorYellow, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			// Id 28 is defined in no other layout of this class.
			columns.put(28, new T_StockGridQuoteColumn("發行商", "發行商", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			
			
			// Sixteen ids go in: 0 to 12, 14, 15 and 28.
			layoutFull.setColumnsById(columns);
		}
	
		
		// 16 keys are built, so afterwards this guard fails.
		if (16 > layoutFull.getPrimaryKeyCount())
		{
			
			ArrayList<ColumnBase> primaryKeys =  new ArrayList<ColumnBase>();
			// Positions run 0 to 15, with id 14 at 13, id 15 at 14 and id 28 at 15.
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 0));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 1));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 2));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 3));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 4));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 5));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 6));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 7));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 8));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 9));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 10));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 11));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 12));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 14));			
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 15));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 28));
			
			layoutFull.setPrimaryKeys(primaryKeys);
			// The secondary keys receive the same list as the primary keys, so this layout's order
			// does not depend on anything saved in AppSettings.
			layoutFull.setSecondaryKeys(primaryKeys);
		}
		// The guard asks for fewer than 8 items, and ten are built below.
		if(8 > layoutFull.getPrimaryItemCount())
		{
			ArrayList<ColumnItem> primaryItems =  new ArrayList<ColumnItem>();
			primaryItems.add(new ColumnItem(primaryItems.size(), 0, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 1, 2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 3, 4));
			primaryItems.add(new ColumnItem(primaryItems.size(), 5, 6));
			primaryItems.add(new ColumnItem(primaryItems.size(), 7, 8));
			primaryItems.add(new ColumnItem(primaryItems.size(), 9, 10));
			primaryItems.add(new ColumnItem(primaryItems.size(), 11, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 12, 14));
			// Ids 15 and 28 are each paired with -2. This map has no id 24 to pair 15 with, as the
			// standard and default layouts do.
			primaryItems.add(new ColumnItem(primaryItems.size(), 15, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 28, -2));
		
			layoutFull.setPrimaryItems(primaryItems);
			// The secondary items receive the same list as the primary items.
			layoutFull.setSecondaryItems(primaryItems);
		}	
		
		if(null == layoutFull.getDefaultColumn())
		{
			// This default column is built with the same arguments as in the quote, standard,
			// compact, deal and detailed layouts.
			layoutFull.setDefaultColumn(new T_StockGridQuoteColumn("股名", null, 100, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, false, true));
		}
		
		return layoutFull;
		
	}
	
		/**
		 * Builds the deal layout, the only one to define id 13 (收盤), with 16 ids from 0 to 15.
		 * Columns 0, 5 and 6 use ORDER as their first goto value and the rest use OVERVIEW; all of
		 * them use LONG_CLICK_SETTING as the second. The int arguments range from 76 to 99,
		 * against 65 to 77 in the standard-like layouts.
		 */
		public synchronized QuoteColumns getLayoutDeal()
		{
			if(16 > layoutDeal.getColumnCount())
			{
				HashMap<Integer, T_StockGridQuoteColumn> columns = new HashMap<Integer, T_StockGridQuoteColumn>();
				columns.put(0,
						new T_StockGridQuoteColumn("成交價", "成交價", 90, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(1, new T_StockGridQuoteColumn("漲跌", "漲跌", 85, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				// Column 2 is labelled 漲跌幅 with the second label 漲跌, the same second label as
				// column 1. Item (1, 2) pairs the two.
				columns.put(2, new T_StockGridQuoteColumn("漲跌幅", "漲跌", 76, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(3, new T_StockGridQuoteColumn("單量", "單總量", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(4, new T_StockGridQuoteColumn("總量", "單總量", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				// Bid and ask columns 5 and 6 use ORDER as their first goto value, like column 0,
				// while the volume columns beside them use OVERVIEW.
				columns.put(5, new T_StockGridQuoteColumn("買價", "買賣價", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(6, new T_StockGridQuoteColumn("賣價", "買賣價", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(7, new T_StockGridQuoteColumn("買量", "買賣量", 90, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(8, new T_StockGridQuoteColumn("賣量", "買賣量", 90, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(9, new T_StockGridQuoteColumn("最高", "高低價", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(10, new T_StockGridQuoteColumn("最低", "高低價", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(11, new T_StockGridQuoteColumn("振幅", "振幅", 90, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(12, new T_StockGridQuoteColumn("開盤", "開盤昨收", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				// Id 13 fills the gap other layouts leave between 12 and 14. It shares the second
				// label 開盤昨收 with 12 and 14, yet no item below includes it.
				columns.put(13, new T_StockGridQuoteColumn("收盤", "開盤昨收", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(14, new T_StockGridQuoteColumn("昨收", "開盤昨收", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(15, new T_StockGridQuoteColumn("時間", "時間", 99, SymbolColors.colorYellow, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				// Sixteen ids go in: 0 to 15, with none skipped.
				layoutDeal.setColumnsById(columns);
			}
		
			
			if (16 > layoutDeal.getPrimaryKeyCount())
			{
				
				ArrayList<ColumnBase> primaryKeys =  new ArrayList<ColumnBase>();
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 0));
				// Column 2 is added before column 1, so position 1 holds id 2 and position 2 holds
				// id 1. Every other id sits at the position equal to itself, for example id 15 at
				// position 15.
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 2));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 1));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 3));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 4));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 5));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 6));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 7));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 8));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 9));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 10));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 11));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 12));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 13));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 14));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 15));
				
				layoutDeal.setPrimaryKeys(primaryKeys);
				// The secondary keys are read back through getPrimaryKeys here, where the other
				// getters pass the local list.
				layoutDeal.setSecondaryKeys(layoutDeal.getPrimaryKeys());
			}
			if(8 > layoutDeal.getPrimaryItemCount())
			{
				ArrayList<ColumnItem> primaryItems =  new ArrayList<ColumnItem>();
				// Column 0 is paired with -1 here, as in the simple layout; the other layouts pair
				// it with -2.
				primaryItems.add(new ColumnItem(primaryItems.size(), 0, -1));
				primaryItems.add(new ColumnItem(primaryItems.size(), 1, 2));
				primaryItems.add(new ColumnItem(primaryItems.size(), 3, 4));
				primaryItems.add(new ColumnItem(primaryItems.size(), 5, 6));
				primaryItems.add(new ColumnItem(primaryItems.size(), 7, 8));
				primaryItems.add(new ColumnItem(primaryItems.size(), 9, 10));
				primaryItems.add(new ColumnItem(primaryItems.size(), 11, -2));
				primaryItems.add(new ColumnItem(primaryItems.size(), 12, 14));
				// Nine items result, at positions 0 to 8. Column 15 gets no partner because this
				// map has no id 24.
				primaryItems.add(new ColumnItem(primaryItems.size(), 15, -2));
				
				layoutDeal.setPrimaryItems(primaryItems);
				// The secondary items receive the same list as the primary items.
				layoutDeal.setSecondaryItems(primaryItems);
			}	
			
			if(null == layoutDeal.getDefaultColumn())
			{
				layoutDeal.setDefaultColumn(new T_StockGridQuoteColumn("股名", null, 100, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, false, true));
			}
			return layoutDeal;
		}
		
		/**
		 * Builds the simple layout with 15 ids (0 to 12, 14 and 15), using a threshold of 15 for
		 * the map and the keys. Each column passes the same goto value twice: ORDER for 0, 5 and
		 * 6, and OVERVIEW for all the others, never LONG_CLICK_SETTING. Its default column passes
		 * 90 where the other layouts pass 100.
		 */
		public synchronized QuoteColumns getLayoutSimple()
		{
			if(15 > layoutSimple.getColumnCount())
			{
				HashMap<Integer, T_StockGridQuoteColumn> columns = new HashMap<Integer, T_StockGridQuoteColumn>();
				columns.put(0, new T_StockGridQuoteColumn("成交價", "成交價", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, true, true));
				columns.put(1, new T_StockGridQuoteColumn("漲跌", "漲跌", 85, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, true, true));
				// Column 2 keeps 漲幅 as its own second label here. Column 11 takes 漲振幅, which in
				// the standard-like layouts belongs to column 2.
				columns.put(2, new T_StockGridQuoteColumn("漲幅", "漲幅", 76, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, true, true));
				columns.put(3, new T_StockGridQuoteColumn("單量", "單總量", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, true, true));
				columns.put(4, new T_StockGridQuoteColumn("總量", "單總量", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, true, true));
				columns.put(5, new T_StockGridQuoteColumn("買價", "買賣價", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, true, true));
				columns.put(6, new T_StockGridQuoteColumn("賣價", "買賣價", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, true, true));
				columns.put(7, new T_StockGridQuoteColumn("買量", "買賣量", 90, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, true, true));
				columns.put(8, new T_StockGridQuoteColumn("賣量", "買賣量", 90, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, true, true));
				columns.put(9, new T_StockGridQuoteColumn("最高", "高低價", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, true, true));
				columns.put(10, new T_StockGridQuoteColumn("最低", "高低價", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, true, true));
				columns.put(11, new T_StockGridQuoteColumn("振幅", "漲振幅", 90, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, true, true));
				columns.put(12, new T_StockGridQuoteColumn("開盤", "開盤昨收", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, true, true));
				columns.put(14, new T_StockGridQuoteColumn("昨收", "開盤昨收", 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, true, true));
				columns.put(15, new T_StockGridQuoteColumn("時間", "時間", 99, SymbolColors.colorYellow, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, true, true));
				
				// The map holds 15 entries.
				layoutSimple.setColumnsById(columns);
				
			}
		

			if (15 > layoutSimple.getPrimaryKeyCount())
			{
				
				ArrayList<ColumnBase> primaryKeys =  new ArrayList<ColumnBase>();
				// Positions run 0 to 14, with id 14 at 13 and id 15 at 14.
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 0));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 1));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 2));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 3));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 4));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 5));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 6));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 7));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 8));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 9));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 10));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 11));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 12));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 14));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 15));
				
				layoutSimple.setPrimaryKeys(primaryKeys);
				// The secondary keys receive the same list as the primary keys, so the saved order
				// plays no part.
				layoutSimple.setSecondaryKeys(primaryKeys);
			}
			if(8 > layoutSimple.getPrimaryItemCount())
			{
				ArrayList<ColumnItem> primaryItems =  new ArrayList<ColumnItem>();
				// Column 0 is paired with -1, as in the deal layout.
				primaryItems.add(new ColumnItem(primaryItems.size(), 0, -1));
				primaryItems.add(new ColumnItem(primaryItems.size(), 1, 2));
				primaryItems.add(new ColumnItem(primaryItems.size(), 3, 4));
				primaryItems.add(new ColumnItem(primaryItems.size(), 5, 6));
				primaryItems.add(new ColumnItem(primaryItems.size(), 7, 8));
				primaryItems.add(new ColumnItem(primaryItems.size(), 9, 10));
				// No item names column 11. It stays in the key list but in none of the eight
				// items, which sit at positions 0 to 7.
				primaryItems.add(new ColumnItem(primaryItems.size(), 12, 14));
				primaryItems.add(new ColumnItem(primaryItems.size(), 15, -2));
				
				layoutSimple.setPrimaryItems(primaryItems);
				// The secondary items receive the same list as the primary items.
				layoutSimple.setSecondaryItems(primaryItems);
			}	
			
			if(null == layoutSimple.getDefaultColumn())
			{
				// The default column passes OVERVIEW for both goto values and 90 as its int,
				// matching this layout's other columns.
				layoutSimple.setDefaultColumn(new T_StockGridQuoteColumn("股名", null, 90, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, false, true));
			}
			return layoutSimple;
		}
		
		/**
		 * Builds the compact layout: the standard columns without 24, 26 and 27, with the same
		 * arguments for the columns it keeps. That gives 15 ids, with guards of 15 for the map and
		 * the keys and 8 for the items.
		 */
		public synchronized QuoteColumns getLayoutCompact()
		{
			if(15 > layoutCompact.getColumnCount())
			{
				HashMap<Integer, T_StockGridQuoteColumn> columns = new HashMap<Integer, T_StockGridQuoteColumn>();
				columns.put(0,
						new T_StockGridQuoteColumn("成交價", "成交價", 70, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(1, new T_StockGridQuoteColumn("漲跌", "漲跌", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(2, new T_StockGridQuoteColumn("漲幅", "漲振幅", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(3, new T_StockGridQuoteColumn("單量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(4, new T_StockGridQuoteColumn("總量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(5, new T_StockGridQuoteColumn("買價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(6, new T_StockGridQuoteColumn("賣價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(7, new T_StockGridQuoteColumn("買量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(8, new T_StockGridQuoteColumn("賣量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(9, new T_StockGridQuoteColumn("最高", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(10, new T_StockGridQuoteColumn("最低", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(11, new T_StockGridQuoteColumn("振幅", "振幅", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(12, new T_StockGridQuoteColumn("開盤", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				columns.put(14, new T_StockGridQuoteColumn("昨收", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				// Column 15 keeps the second label 時間公告 here, although this map has no column 24.
				columns.put(15, new T_StockGridQuoteColumn("時間", "時間公告", 70, SymbolColors.colorYellow, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
				
				// Fifteen ids go in: 0 to 12, 14 and 15.
				layoutCompact.setColumnsById(columns);
			}

			if (15 > layoutCompact.getPrimaryKeyCount())
			{
				
				ArrayList<ColumnBase> primaryKeys =  new ArrayList<ColumnBase>();
				// Positions run 0 to 14, with id 14 at 13 and id 15 at 14.
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 0));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 1));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 2));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 3));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 4));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 5));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 6));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 7));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 8));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 9));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 10));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 11));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 12));
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 14));			
				primaryKeys.add(new ColumnBase(primaryKeys.size(), 15));
				layoutCompact.setPrimaryKeys(primaryKeys);
				// The secondary keys receive the same list as the primary keys.
				layoutCompact.setSecondaryKeys(primaryKeys);
			}
			if(8 > layoutCompact.getPrimaryItemCount())
			{
				ArrayList<ColumnItem> primaryItems =  new ArrayList<ColumnItem>();
				primaryItems.add(new ColumnItem(primaryItems.size(), 0, -2));
				primaryItems.add(new ColumnItem(primaryItems.size(), 1, 2));
				primaryItems.add(new ColumnItem(primaryItems.size(), 3, 4));
				primaryItems.add(new ColumnItem(primaryItems.size(), 5, 6));
				primaryItems.add(new ColumnItem(primaryItems.size(), 7, 8));
				primaryItems.add(new ColumnItem(primaryItems.size(), 9, 10));
				primaryItems.add(new ColumnItem(primaryItems.size(), 11, -2));
				primaryItems.add(new ColumnItem(primaryItems.size(), 12, 14));
				// The item (15, -2) closes the list of nine items. At the same position the
				// standard layout holds (15, 24).
				primaryItems.add(new ColumnItem(primaryItems.size(), 15, -2));
				
				layoutCompact.setPrimaryItems(primaryItems);
				// The secondary items receive the same list as the primary items.
				layoutCompact.setSecondaryItems(primaryItems);
			}	
			
			if(null == layoutCompact.getDefaultColumn())
			{
				layoutCompact.setDefaultColumn(new T_StockGridQuoteColumn("股名", null, 100, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, false, true));
			}
			return layoutCompact;
		}
		
	/**
	 * Builds the layout that initialize prefills: 18 columns (ids 0 to 12, 14, 15, 24, 26 and 27),
	 * the same ids as keys in ascending order, and ten items. Its map guard is 18 and its item
	 * guard 10, where the default and quote fills use 16 and 8 for the same content. Unlike those
	 * fills, it also sets the secondary keys and items.
	 */
	public synchronized QuoteColumns getLayoutStandard()
	{
		if(18 > layoutStandard.getColumnCount())
		{
			HashMap<Integer, T_StockGridQuoteColumn> columns = new HashMap<Integer, T_StockGridQuoteColumn>();
			columns.put(0,
					new T_StockGridQuoteColumn("成交價", "成交價", 70, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(1, new T_StockGridQuoteColumn("漲跌", "漲跌", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(2, new T_StockGridQuoteColumn("漲幅", "漲振幅", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(3, new T_StockGridQuoteColumn("單量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(4, new T_StockGridQuoteColumn("總量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(5, new T_StockGridQuoteColumn("買價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(6, new T_StockGridQuoteColumn("賣價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(7, new T_StockGridQuoteColumn("買量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(8, new T_StockGridQuoteColumn("賣量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(9, new T_StockGridQuoteColumn("最高", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(10, new T_StockGridQuoteColumn("最低", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(11, new T_StockGridQuoteColumn("振幅", "振幅", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(12, new T_StockGridQuoteColumn("開盤", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(14, new T_StockGridQuoteColumn("昨收", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(15, new T_StockGridQuoteColumn("時間", "時間公告", 70, SymbolColors.colorYellow, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			// Column 24 takes the bulletin goto value as its first goto value and shares the
			// second label 時間公告 with column 15.
			columns.put(24, new T_StockGridQuoteColumn("公告資訊", "時間公告", 70, SymbolColors.colorLightGray,
					T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW_BulletinInfo,
					T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			// Columns 26 and 27 use ORDER for both goto values.
			columns.put(26, new T_StockGridQuoteColumn("零股成交", "零股價差", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, true, true));
			columns.put(27, new T_StockGridQuoteColumn("整零價差", "零股價差", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER, true, true));
			
			layoutStandard.setColumnsById(columns);
		}

		if (16 > layoutStandard.getPrimaryKeyCount())
		{
			
			ArrayList<ColumnBase> primaryKeys =  new ArrayList<ColumnBase>();
			// Positions come from size(), giving id 14 at 13, 15 at 14, 24 at 15, 26 at 16 and 27
			// at 17.
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 0));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 1));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 2));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 3));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 4));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 5));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 6));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 7));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 8));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 9));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 10));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 11));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 12));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 14));			
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 15));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 24));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 26));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 27));
			
			layoutStandard.setPrimaryKeys(primaryKeys);
			// The secondary keys receive the same list as the primary keys.
			layoutStandard.setSecondaryKeys(primaryKeys);
		}
		if(10 > layoutStandard.getPrimaryItemCount())
		{
			ArrayList<ColumnItem> primaryItems =  new ArrayList<ColumnItem>();
			primaryItems.add(new ColumnItem(primaryItems.size(), 0, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 1, 2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 3, 4));
			primaryItems.add(new ColumnItem(primaryItems.size(), 5, 6));
			primaryItems.add(new ColumnItem(primaryItems.size(), 7, 8));
			primaryItems.add(new ColumnItem(primaryItems.size(), 9, 10));
			primaryItems.add(new ColumnItem(primaryItems.size(), 11, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 12, 14));
			primaryItems.add(new ColumnItem(primaryItems.size(), 15, 24));
			// The item (26, 27) is the tenth item, at position 9.
			primaryItems.add(new ColumnItem(primaryItems.size(), 26, 27));
		
			layoutStandard.setPrimaryItems(primaryItems);
			// The secondary items receive the same list as the primary items.
			layoutStandard.setSecondaryItems(primaryItems);
		}	
		
		if(null == layoutStandard.getDefaultColumn())
		{
			layoutStandard.setDefaultColumn(new T_StockGridQuoteColumn("股名", null, 100, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, false, true));
		}
		// Returns the shared static field, the same object that getLayoutStandardCompact returns.
		return layoutStandard;
	}

	/**
	 * Builds the widest layout: the standard ids 0 to 12, 14, 15 and 24 plus ids 16 to 23, for 24
	 * ids in all. It uses 24 keys and 13 items, with guards of 24 for the map and the keys.
	 */
	public synchronized QuoteColumns getLayoutDetailed()
	{
		if(24 > layoutDetailed.getColumnCount())
		{
			HashMap<Integer, T_StockGridQuoteColumn> columns = new HashMap<Integer, T_StockGridQuoteColumn>();
			columns.put(0,
					new T_StockGridQuoteColumn("成交價", "成交價", 70, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(1, new T_StockGridQuoteColumn("漲跌", "漲跌", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(2, new T_StockGridQuoteColumn("漲幅", "漲振幅", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(3, new T_StockGridQuoteColumn("單量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(4, new T_StockGridQuoteColumn("總量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(5, new T_StockGridQuoteColumn("買價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(6, new T_StockGridQuoteColumn("賣價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(7, new T_StockGridQuoteColumn("買量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(8, new T_StockGridQuoteColumn("賣量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(9, new T_StockGridQuoteColumn("最高", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(10, new T_StockGridQuoteColumn("最低", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(11, new T_StockGridQuoteColumn("振幅", "振幅", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(12, new T_StockGridQuoteColumn("開盤", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(14, new T_StockGridQuoteColumn("昨收", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			// Column 15 passes 77 as its int here, as in the default layout.
			columns.put(15, new T_StockGridQuoteColumn("時間", "時間公告", 77, SymbolColors.colorYellow, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			// Ids 16 to 23 exist only in this layout. Each pair shares a two-line second label:
			// for example, 理論價格\n隱波% on 16 and 17 matches item (16, 17) below.
			columns.put(16, new T_StockGridQuoteColumn("理論價格", "理論價格\n隱波%", 84, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(17, new T_StockGridQuoteColumn("隱波%", "理論價格\n隱波%", 105, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(18, new T_StockGridQuoteColumn("實質槓桿", "實質槓桿\n履約價", 84, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(19, new T_StockGridQuoteColumn("履約價", "實質槓桿\n履約價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(20, new T_StockGridQuoteColumn("行使比例", "行使比例\n剩餘日", 84, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(21, new T_StockGridQuoteColumn("剩餘天數", "行使比例\n剩餘日", 84, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(22, new T_StockGridQuoteColumn("價內外%", "價內外%\n類別", 105, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(23, new T_StockGridQuoteColumn("類別", "價內外%\n類別", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			// Column 24 passes 105 as its int here, against 70 in every other layout that defines
			// it.
			columns.put(24, new T_StockGridQuoteColumn("公告資訊", "時間公告", 105, SymbolColors.colorLightGray,
					T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW_BulletinInfo,
					T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			
			// Twenty-four ids go in: 0 to 12, 14, 15 and 16 to 24.
			layoutDetailed.setColumnsById(columns);
		}

		if (24 > layoutDetailed.getPrimaryKeyCount())
		{
			
			ArrayList<ColumnBase> primaryKeys =  new ArrayList<ColumnBase>();
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 0));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 1));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 2));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 3));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 4));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 5));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 6));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 7));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 8));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 9));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 10));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 11));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 12));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 14));			
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 15));
			// Id 17 is added before 16, so position 15 holds id 17 and position 16 holds id 16.
			// Ids 18 to 24 then sit at positions 17 to 23.
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 17));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 16));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 18));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 19));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 20));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 21));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 22));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 23));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 24));
			
			layoutDetailed.setPrimaryKeys(primaryKeys);
			// The secondary keys receive the same list as the primary keys.
			layoutDetailed.setSecondaryKeys(primaryKeys);
		}
		// Built while fewer than 12 items exist.
		if(12 > layoutDetailed.getPrimaryItemCount())
		{
			ArrayList<ColumnItem> primaryItems =  new ArrayList<ColumnItem>();
			primaryItems.add(new ColumnItem(primaryItems.size(), 0, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 1, 2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 3, 4));
			primaryItems.add(new ColumnItem(primaryItems.size(), 5, 6));
			primaryItems.add(new ColumnItem(primaryItems.size(), 7, 8));
			primaryItems.add(new ColumnItem(primaryItems.size(), 9, 10));
			primaryItems.add(new ColumnItem(primaryItems.size(), 11, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 12, 14));
			primaryItems.add(new ColumnItem(primaryItems.size(), 15, 24));
			// The items keep 16 before 17 even though the key list puts 17 first. The item order
			// and the key order are separate lists.
			primaryItems.add(new ColumnItem(primaryItems.size(), 16, 17));
			primaryItems.add(new ColumnItem(primaryItems.size(), 18, 19));
			primaryItems.add(new ColumnItem(primaryItems.size(), 20, 21));
			// Thirteen items result, at positions 0 to 12.
			primaryItems.add(new ColumnItem(primaryItems.size(), 22, 23));
			
			layoutDetailed.setPrimaryItems(primaryItems);
			// The secondary items receive the same list as the primary items.
			layoutDetailed.setSecondaryItems(primaryItems);
		}	
		
		if(null == layoutDetailed.getDefaultColumn())
		{
			layoutDetailed.setDefaultColumn(new T_StockGridQuoteColumn("股名", null, 100, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, false, true));
		}
		return layoutDetailed;
	}

	/**
	 * Writes into the same layoutStandard object as getLayoutStandard, but with guards of 20 for
	 * the map and the keys and a 10 >= count test for the items. getLayoutStandard uses 18, 16 and
	 * 10 > count instead. Its map has 16 ids (0 to 12, 14, 15 and 24), its keys 15 (no 24) and its
	 * items nine.
	 */
	public synchronized QuoteColumns getLayoutStandardCompact()
	{
		if(20 > layoutStandard.getColumnCount())
		{
			HashMap<Integer, T_StockGridQuoteColumn> columns = new HashMap<Integer, T_StockGridQuoteColumn>();
			columns.put(0,
					new T_StockGridQuoteColumn("成交價", "成交價", 70, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(1, new T_StockGridQuoteColumn("漲跌", "漲跌", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(2, new T_StockGridQuoteColumn("漲幅", "漲振幅", 65, SymbolColors.colorLightGray, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(3, new T_StockGridQuoteColumn("單量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(4, new T_StockGridQuoteColumn("總量", "單總量", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(5, new T_StockGridQuoteColumn("買價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(6, new T_StockGridQuoteColumn("賣價", "買賣價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(7, new T_StockGridQuoteColumn("買量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(8, new T_StockGridQuoteColumn("賣量", "買賣量", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(9, new T_StockGridQuoteColumn("最高", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(10, new T_StockGridQuoteColumn("最低", "高低價", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(11, new T_StockGridQuoteColumn("振幅", "振幅", 70, SymbolColors.colorCyan, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(12, new T_StockGridQuoteColumn("開盤", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(14, new T_StockGridQuoteColumn("昨收", "開盤昨收", 70, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			columns.put(15, new T_StockGridQuoteColumn("時間", "時間公告", 70, SymbolColors.colorYellow, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			// Column 24 has the second label 時間 here rather than 時間公告. Id 24 is put in the map but
			// added to neither the keys nor the items.
			columns.put(24, new T_StockGridQuoteColumn("公告資訊", "時間", 70, SymbolColors.colorLightGray,
					T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW_BulletinInfo,
					T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, true, true));
			
			// The map goes to layoutStandard's setColumnsById, the same object whose count
			// getLayoutStandard tests against 18.
			layoutStandard.setColumnsById(columns);
		}

		if (20 > layoutStandard.getPrimaryKeyCount())
		{
			
			ArrayList<ColumnBase> primaryKeys =  new ArrayList<ColumnBase>();
			// Positions run 0 to 14, with id 14 at 13 and id 15 at 14; id 24 is absent.
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 0));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 1));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 2));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 3));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 4));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 5));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 6));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 7));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 8));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 9));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 10));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 11));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 12));
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 14));			
			primaryKeys.add(new ColumnBase(primaryKeys.size(), 15));
			
			layoutStandard.setPrimaryKeys(primaryKeys);
			layoutStandard.setSecondaryKeys(primaryKeys);
		}
		// The >= test means a count of exactly 10, which getLayoutStandard's list gives, still
		// triggers a rebuild here. getLayoutStandard's own test, 10 > count, would skip at 10.
		if(10 >= layoutStandard.getPrimaryItemCount())
		{
			ArrayList<ColumnItem> primaryItems =  new ArrayList<ColumnItem>();
			primaryItems.add(new ColumnItem(primaryItems.size(), 0, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 1, 2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 3, 4));
			primaryItems.add(new ColumnItem(primaryItems.size(), 5, 6));
			primaryItems.add(new ColumnItem(primaryItems.size(), 7, 8));
			primaryItems.add(new ColumnItem(primaryItems.size(), 9, 10));
			primaryItems.add(new ColumnItem(primaryItems.size(), 11, -2));
			primaryItems.add(new ColumnItem(primaryItems.size(), 12, 14));
			// The item (15, -2) ends the nine items. It replaces the (15, 24) and (26, 27) that
			// getLayoutStandard builds.
			primaryItems.add(new ColumnItem(primaryItems.size(), 15, -2));
		
			layoutStandard.setPrimaryItems(primaryItems);
			layoutStandard.setSecondaryItems(primaryItems);
		}	
		
		if(null == layoutStandard.getDefaultColumn())
		{
			// The default column is created only if getLayoutStandard has not already set one on
			// the shared object.
			layoutStandard.setDefaultColumn(new T_StockGridQuoteColumn("股名", null, 100, SymbolColors.colorLightGray, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW, E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING, false, true));
		}
		// Returns layoutStandard, the object getLayoutStandard also hands out.
		return layoutStandard;
	}
	
	/**
	 * Merges the column order and item list saved in AppSettings into layoutDefault's secondary
	 * keys and items, then returns layoutDefault. Saved entries that fit the layout come first, in
	 * saved order, followed by every primary entry they do not match. The settings are read on
	 * every call, and the secondary lists are replaced each time.
	 */
	public synchronized QuoteColumns getUserLayoutDefault()
	{
		//기본 칼럼이 없으면 먼저 채운다.
		fillLayoutDefault();
		
		// Collects the saved columns whose getColNo1 is a key of this layout's map, keeping the
		// saved order.
		ArrayList<ColumnBase> secondaryKeys =  new ArrayList<ColumnBase>();
		//설정의 필드 순서
		ArrayList<ColumnBase> orderTemp = AppSettings.getInstance2(context).getNewsHelper().loadOrders().getColItems();
		// For example, saved ids 15, 0 and 99 give 15 then 0 here. Id 99 is dropped because the
		// map has no key 99, and an empty saved list leaves this list empty.
		for(ColumnBase col :  orderTemp)
		{
			//있는 칼럼만 가져옵니다.
			if(true == layoutDefault.getColumnsById().containsKey(col.getColNo1()))
				secondaryKeys.add(col);
		}
		
		//설정 순서가 없으면 primarykey 순서를 그대로 씁니다.
		ArrayList<ColumnBase> primary = layoutDefault.getPrimaryKeys();
		// This list is empty both when no order is saved and when every saved id falls outside the
		// map.
		if (true == secondaryKeys.isEmpty())
		{
			// The list object returned by getPrimaryKeys is passed on as the secondary keys.
			layoutDefault.setSecondaryKeys(primary);
		}
		else
		{
			//기본 모든 칼럼 집어 넣어 줍니다.
			for (ColumnBase col : primary)
			{
				// contains uses ColumnBase.equals, so that method decides whether a saved column
				// counts as already present. Every primary key it does not match is appended after
				// the saved columns, in primary order.
				if (!secondaryKeys.contains(col))
					secondaryKeys.add(col);
			}
			// The merged list always has at least one entry from the saved order, since the empty
			// case went to the branch above.
			layoutDefault.setSecondaryKeys(secondaryKeys);
		}
		
		// The items are merged the same way, except that the filter tests membership in the
		// primary item list instead of looking up a column id.
		ArrayList<ColumnItem> secondaryItems =  new ArrayList<ColumnItem>();
		
		//설정의 한줄 필드 순서
		ArrayList<ColumnItem> itemTemp = AppSettings.getInstance2(context).getNewsHelper().loadColumns().getItems();
		
		//설정 순서에 따라 primary에 있는것만 가져오게 합니다.
		ArrayList<ColumnItem> primaryItems = layoutDefault.getPrimaryItems();
		
		for (ColumnItem item : itemTemp)
		{
			// Only saved items that primaryItems.contains matches through ColumnItem.equals are
			// kept, in saved order; all the others are dropped.
			if (true == primaryItems.contains(item))
				secondaryItems.add(item);
		}

		// This list is empty when nothing is saved or when no saved item matches a primary item.
		if (true == secondaryItems.isEmpty())
		{
			// The primary item list object is passed on as the secondary items.
			layoutDefault.setSecondaryItems(primaryItems);
		}
		else
		{
			//기본 모든 한줄 칼럼 집어 넣어 줍니다.
			for (ColumnItem item : primaryItems)
			{
				// Every primary item that the saved items do not match is appended, in primary
				// order.
				if (!secondaryItems.contains(item))
					secondaryItems.add(item);
			}
			
			layoutDefault.setSecondaryItems(secondaryItems);
		}
		
		
		// Returns the shared static object. Any caller holding an earlier result refers to this
		// same object, with its newly set secondary lists.
		return layoutDefault;
	}
	
	
	/**
	 * Does for layoutQuote what getUserLayoutDefault does for layoutDefault. It reads the same two
	 * saved lists from AppSettings, so one saved order shapes both layouts.
	 */
	public synchronized QuoteColumns getUserLayoutQuote()
	{
		//기본 칼럼이 없으면 먼저 채운다.
		fillLayoutQuote();
		
		// Collects the saved columns whose getColNo1 is a key of layoutQuote's map, in saved
		// order.
		ArrayList<ColumnBase> secondaryKeys =  new ArrayList<ColumnBase>();
		//설정의 필드 순서
		ArrayList<ColumnBase> orderTemp = AppSettings.getInstance2(context).getNewsHelper().loadOrders().getColItems();
		// Ids outside the map are dropped, so a saved id such as 28, which exists only in the full
		// layout, never reaches this list.
		for(ColumnBase col :  orderTemp)
		{
			//있는 칼럼만 가져옵니다.
			if(true == layoutQuote.getColumnsById().containsKey(col.getColNo1()))
				secondaryKeys.add(col);
		}
		
		//설정 순서가 없으면 primarykey 순서를 그대로 씁니다.
		ArrayList<ColumnBase> primary = layoutQuote.getPrimaryKeys();
		// This list is empty when nothing is saved or when every saved id falls outside the map.
		if (true == secondaryKeys.isEmpty())
		{
			// The list object returned by getPrimaryKeys is passed on as the secondary keys.
			layoutQuote.setSecondaryKeys(primary);
		}
		else
		{
			//기본 모든 칼럼 집어 넣어 줍니다.
			for (ColumnBase col : primary)
			{
				// contains uses ColumnBase.equals to decide which primary keys are missing; those
				// are appended in primary order.
				if (!secondaryKeys.contains(col))
					secondaryKeys.add(col);
			}
			// The saved columns come first, then the appended primary keys.
			layoutQuote.setSecondaryKeys(secondaryKeys);
		}
		
		// The items are merged by membership in layoutQuote's primary items, not by column id.
		ArrayList<ColumnItem> secondaryItems =  new ArrayList<ColumnItem>();
		
		//설정의 한줄 필드 순서
		ArrayList<ColumnItem> itemTemp = AppSettings.getInstance2(context).getNewsHelper().loadColumns().getItems();
		
		//설정 순서에 따라 primary에 있는것만 가져오게 합니다.
		ArrayList<ColumnItem> primaryItems = layoutQuote.getPrimaryItems();
		
		// Walks the saved items in their saved order, keeping each one that a primary item
		// matches.
		for (ColumnItem item : itemTemp)
		{
			// The match relies on ColumnItem.equals through ArrayList.contains.
			if (true == primaryItems.contains(item))
				secondaryItems.add(item);
		}

		// This list is empty when nothing is saved or when no saved item matches a primary item.
		if (true == secondaryItems.isEmpty())
		{
			// The primary item list object is passed on as the secondary items.
			layoutQuote.setSecondaryItems(primaryItems);
		}
		else
		{
			//기본 모든 한줄 칼럼 집어 넣어 줍니다.
			for (ColumnItem item : primaryItems)
			{
				// Every primary item not yet matched is appended, in primary order.
				if (!secondaryItems.contains(item))
					secondaryItems.add(item);
			}
			
			// The saved items come first, then the appended primary items.
			layoutQuote.setSecondaryItems(secondaryItems);
		}
		
		
		// Returns the shared static layoutQuote with its secondary lists just replaced.
		return layoutQuote;
	}
}

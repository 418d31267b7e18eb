/*
 * Hosts a tabbed pager of global market pages and supplies the symbol lists and menu actions
 * behind them. onAttach binds the listener and callback from the parent fragment or the host
 * activity. initViews then asks the listener which tabs to show, drops tabs whose services
 * SymbolManager does not report as premium, and wires the adapter, tab strip and child fragments.
 * Child fragments pull their symbol lists back through getItems and getSymbols, which build fixed
 * or SymbolManager-supplied lists. The options menu exposes edit and grid/list items only while
 * the tab-0 page is current, and menu choices are forwarded to the listener and callback.
 */
package melreRen.fragment.quote;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import app.config.parser.SymbolManager;
import app.quote2.StockItem;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

/**
 * 全球行情Fragment
 */
public class GlobalQuoteFragment extends MBkUIFragment implements GlobalGridQuoteFragment.GridDataSource, GlobalGridQuoteFragment.QuoteGridListener, GlobalQuoteCategoryChildFragment.ParentProvider, GlobalQuoteCategoryChildFragment.ChildCallback
{

	private PagerSlidingTabStrip tabStrip;
	private CustomViewPager viewPager;
	private GlobalQuotePagerAdapter pagerAdapter;

	/**
	 * Set in onAttach and cleared in onDetach; several methods call it without a null check, so
	 * they may only run while attached.
	 */
	private GlobalQuoteListener listener = null;
	private GlobalQuoteCallback callback = null;
	/**
	 * Read from the "MainMenuViewFlag" argument in onAttach; passed to the listener to choose tabs
	 * and to the callback as the title when saving symbols or reporting events.
	 */
	private int mainMenuFlag;
	/**
	 * Held between onCreateOptionsMenu and onDestroyOptionsMenu; every menu update returns early
	 * while this is null.
	 */
	private Menu optionsMenu = null;

	/**
	 * Logical tab numbers (0 to 6) in pager order; pager position p shows tab visibleTabs.get(p).
	 * An empty list makes the adapter show all seven tabs in their natural order.
	 */
	private ArrayList<Integer> visibleTabs = new ArrayList<>();
	private GlobalQuoteCategoryChildFragment categoryFragment;
	private GlobalGridQuoteFragment gridFragment;

	private GlobalECalendarWebVIewFragment eCalendarFragment;
	private GlobalHolidayWebViewFragment holidayFragment;
	private GlobalQuoteWebViewAllFragment rawMaterialsFragment;
	private GlobalQuoteWebViewAllFragment cmeFragment;
	private GlobalQuoteWebViewAllFragment forexFragment;

	/**
	 * Pager position, not logical tab number, of the last page selected through the tab strip;
	 * starts at 0.
	 */
	private int currentPage = 0;

	/**
	 * Implemented by the parent fragment or the activity to receive loaded lists, saved symbol
	 * selections and child events.
	 */
	public interface GlobalQuoteCallback
	{
		public void onItemsLoaded(ArrayList<SymbolRecord> items);

		public void onSaveSymbols(int title, String viewName, ArrayList<SymbolObj> symbols);

		public void onEvent( int ti, byte page, String symbolId, int dataType );

	}

	/**
	 * Implemented by the parent fragment or the activity; it supplies the quote mode, loading
	 * state and tab set, and is told of page and menu changes.
	 */
	public interface GlobalQuoteListener
	{
		public void onPageChanged(int position, String pageName);

		public void onMenuItemClicked(int position, String pageName, android.view.MenuItem menuItem);

		public void onFragmentReady();

		public void refreshData();
		public void onRefreshRequested();


		public boolean isLoading();

		public ModeQuoteFragment.E_QuoteMode getQuoteMode();

		public ArrayList<Integer> getVisibleTabs(int title);
	}

	/**
	 * Builds the tab-1 list from service 65's symbols and adds the service-101 "YDX" entry only
	 * when SymbolManager allows querying it. The result then keeps only queryable symbols.
	 */
	private ArrayList<SymbolRecord> buildIndexList()
	{

		ArrayList<SymbolRecord> gccSymbols = toSymbolItems(SymbolManager.getInstance().getSymbolList((byte) 65));

		if (true == SymbolManager.getInstance().canQuery((byte) 101, "YDX"))
		{
			// A non-empty list gets the entry at the front; an empty list gets it as its only
			// item.
			if (gccSymbols.size() != 0)
			{
				gccSymbols.add(0, new SymbolRecord((byte) 101, "YDX", "\u7f8e\u5143\u6307\u6578", R.drawable.bg_quote_item));
			} else
			{
				gccSymbols.add(new SymbolRecord((byte) 101, "YDX", "\u7f8e\u5143\u6307\u6578", R.drawable.bg_quote_item));

			}
		}


		gccSymbols = filterAvailable(gccSymbols);

		return gccSymbols;
	}


	/**
	 * Fixed list of eight service-30 symbols for tab 2; unlike the other builders it is not passed
	 * through filterAvailable.
	 */
	private ArrayList<SymbolRecord> buildRawMaterialList()
	{

		ArrayList<SymbolRecord> rawMaterialSymbols = new ArrayList<>();

		rawMaterialSymbols.add(new SymbolRecord((byte) 30, "A00086", "\u7d10\u7d04\u539f\u6cb9-\u8fd1", R.drawable.bg_quote_item));
		rawMaterialSymbols.add(new SymbolRecord((byte) 30, "A00055", "\u5e03\u862d\u7279-\u8fd1", R.drawable.bg_quote_item));
		rawMaterialSymbols.add(new SymbolRecord((byte) 30, "A00349", "\u9ec3\u91d1", R.drawable.bg_quote_item));
		rawMaterialSymbols.add(new SymbolRecord((byte) 30, "A00344", "\u767d\u91d1", R.drawable.bg_quote_item));
		rawMaterialSymbols.add(new SymbolRecord((byte) 30, "A00345", "\u767d\u9280", R.drawable.bg_quote_item));
		rawMaterialSymbols.add(new SymbolRecord((byte) 30, "A00034", "\u5c0f\u9ea5", R.drawable.bg_quote_item));
		rawMaterialSymbols.add(new SymbolRecord((byte) 30, "A00036", "\u9ec3\u8c46", R.drawable.bg_quote_item));
		rawMaterialSymbols.add(new SymbolRecord((byte) 30, "A00039", "\u7389\u7c73", R.drawable.bg_quote_item));

		return rawMaterialSymbols;
	}



	/**
	 * Builds the tab-0 list: twelve fixed service-101 symbols followed by any service-101 symbols
	 * from SymbolManager that are not already among them. Entries are then marked disabled or
	 * dropped, and the result is reported to the callback.
	 */
	private ArrayList<SymbolRecord> buildWorldIndexList()
	{
		ArrayList<SymbolRecord> globalIndexSymbols = new ArrayList<>();

		globalIndexSymbols.add(new SymbolRecord((byte) 101, "TWI", "\u52a0\u6b0a\u6307\u6578", R.drawable.bg_quote_item));
		globalIndexSymbols.add(new SymbolRecord((byte) 101, "SHI", "\u4e0a\u6d77\u7d9c\u5408", R.drawable.bg_quote_item));
		globalIndexSymbols.add(new SymbolRecord((byte) 101, "SZSC1", "\u6df1\u5733\u6210\u6307", R.drawable.bg_quote_item));
		globalIndexSymbols.add(new SymbolRecord((byte) 101, "SHSZ300", "\u6eec\u6df1300", R.drawable.bg_quote_item));
		globalIndexSymbols.add(new SymbolRecord((byte) 101, "NKI", "\u65e5\u7d93\u6307\u6578", R.drawable.bg_quote_item));
		globalIndexSymbols.add(new SymbolRecord((byte) 101, "KOR", "\u97d3\u570b\u9996\u723e", R.drawable.bg_quote_item));
		globalIndexSymbols.add(new SymbolRecord((byte) 101, "DJI", "\u9053\u74ca\u6307\u6578", R.drawable.bg_quote_item));
		globalIndexSymbols.add(new SymbolRecord((byte) 101, "NAS", "\u90a3\u65af\u9054\u514b", R.drawable.bg_quote_item));
		globalIndexSymbols.add(new SymbolRecord((byte) 101, "SOX", "\u8cbb\u57ce\u534a\u5c0e\u9ad4", R.drawable.bg_quote_item));
		globalIndexSymbols.add(new SymbolRecord((byte) 101, "DAX", "\u6cd5\u862d\u514b\u798f", R.drawable.bg_quote_item));
		globalIndexSymbols.add(new SymbolRecord((byte) 101, "CAC", "\u6cd5\u570b\u5df4\u9ece", R.drawable.bg_quote_item));
		globalIndexSymbols.add(new SymbolRecord((byte) 101, "YDX", "\u7f8e\u5143\u6307\u6578", R.drawable.bg_quote_item));

		// Only the first twelve (fixed) entries are compared, so system symbols are never checked
		// against each other.
		final int superIndexCount=globalIndexSymbols.size();


		ArrayList<SymbolRecord> systemIndexList = toSymbolItems(SymbolManager.getInstance().getSymbolList((byte) 101));

		// drop system symbols that are already in the fixed list, then append the rest
		for(int i=0;i<superIndexCount;i++)
		{
			for (int j = 0; j < systemIndexList.size(); j++)
			{
				if(globalIndexSymbols.get(i).matches( systemIndexList.get(j).serviceId, systemIndexList.get(j).symbolId ))
				{
					systemIndexList.remove(j);
				}
			}
		}
		// Appended after the fixed twelve, so the fixed order always leads, e.g. DJI before any
		// extra system index.
		globalIndexSymbols.addAll(systemIndexList);

		// Marks unsupported entries disabled in place; they stay in the list, unlike entries
		// removed by filterAvailable.
		ArrayList<SymbolRecord> newList = disableUnsupportedItems(globalIndexSymbols);

		newList = filterAvailable(newList);

		// Runs on every build, including the one made by getSelectedSymbols, so the callback can
		// hear of the list more than once.
		if (null != callback)
		{
			callback.onItemsLoaded(newList);
		}

		return newList;
	}

	/**
	 * Rebuilds the list for the logical tab number on each call; tabs 3, 5 and 6 yield null.
	 */
	@Override
	public ArrayList<SymbolRecord> getItems(int category)
	{
		return getTabList(category);
	}

	@Override
	public void onRowClicked(int gridIndicator, int messageId, StockItem magic_u_item)
	{
	}

	@Override
	public void notifyRefresh()
	{
		
	}

	/**
	 * Asks the listener for fresh data; it assumes the fragment is still attached.
	 */
	@Override
	public void onMoreClicked()
	{
		listener.refreshData();
	}

	/**
	 * Always returns the tab-0 world index list, whichever page is current.
	 */
	@Override
	public ArrayList<SymbolRecord> getSymbols()
	{
		return getTabList(0);
	}

	/**
	 * Missing arguments or a missing key both give flag 0.
	 */
	private int getMainMenuViewFlag()
	{
		Bundle args = getArguments();
		if (args == null)
		{
			return 0;
		}
		return args.getInt("MainMenuViewFlag", 0);
	}

	/**
	 * Stores the flag in arguments so that it survives re-creation and is read again in onAttach.
	 */
	public static GlobalQuoteFragment newInstance(int mainMenuFlag)
	{
		GlobalQuoteFragment fragment = new GlobalQuoteFragment();
		Bundle args = new Bundle();
		args.putInt("MainMenuViewFlag", mainMenuFlag);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void onDataReady()
	{

	}

	@Override
	protected void onQuoteDisconnected()
	{

	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_global_quote;
	}

	/**
	 * Relies on onAttach having set listener: onFragmentReady is called on it unconditionally.
	 */
	@Override
	protected void initViews(LayoutInflater layoutInflater, View root)
	{
		setHasOptionsMenu(true);
		viewPager = (CustomViewPager) root.findViewById(R.id.global_quote_pager);
		if (listener != null)
		{
			// Replaces the default empty list, so the tab set comes from the listener when one is
			// attached.
			visibleTabs = listener.getVisibleTabs(mainMenuFlag);
		}
		// Tab 0 needs service 101 and tab 4 needs service 29; each is removed from visibleTabs
		// when its service is not premium. This must run before the adapter is created because
		// getCount reads visibleTabs.
		removeTabIfDisabled( 0, (byte) 101 );
		removeTabIfDisabled( 4, (byte) 29 );

		pagerAdapter = new GlobalQuotePagerAdapter(this.getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Swiping is turned off, so pages change only through the tab strip.
		viewPager.setPagingEnabled(false);

		tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.global_quote_tabs);

		tabStrip.setViewPager(viewPager);

		// These instances are created once per view and handed out by the adapter's getItem.
		// getItem maps logical tab 0 to the category page, 1 to forex, 2 to raw materials, 3 to
		// CME, 4 to the grid, 5 to the calendar and 6 to the holiday page.
		categoryFragment =  GlobalQuoteCategoryChildFragment.newInstance();
		gridFragment = GlobalGridQuoteFragment.newInstance(4);
		eCalendarFragment = new GlobalECalendarWebVIewFragment();
		holidayFragment = new GlobalHolidayWebViewFragment();
		rawMaterialsFragment = GlobalQuoteWebViewAllFragment.newInstance(2);
		forexFragment = GlobalQuoteWebViewAllFragment.newInstance(1);
		cmeFragment = GlobalQuoteWebViewAllFragment.newInstance(3);

		listener.onFragmentReady();
		// Applies menu state now in case the options menu was created before the views existed.
		updateMenuVisibility();
	}

	@Override
	protected void initChildFragments(FragmentManager fragmentManager, View root)
	{
	}


	@Override
	public boolean shouldAnimate()
	{
		return false;
	}

	// Global pages have no speech mode to reflect.
	@Override
	public void notifyModeChange(int mode)
	{
	}

	// Global quotes take no orders.
	@Override
	public boolean isTradeAllowed()
	{
		return false;
	}

	@Override
	protected void setupListeners(View root)
	{
		// Page changes are observed through the tab strip, which relays them from the pager.
		tabStrip.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	protected void applyTheme(View root, ScreenAdapter screenAdapter)
	{
		ScaledScreenAdapter.getScaledInstance(getContext()).adaptView(tabStrip);
	}

	@Override
	public void onPageChanged(int position)
	{

	}

	/**
	 * Translates pager positions to logical tabs through visibleTabs. Example: with visibleTabs
	 * [0, 2, 5], getCount is 3 and position 1 yields tab 2's title and the raw-materials page.
	 */
	class GlobalQuotePagerAdapter extends FragmentPagerAdapter
	{

		public GlobalQuotePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			// An empty list means no tab filtering, so all seven logical tabs are shown.
			if (visibleTabs.size() != 0)
				return visibleTabs.size();
			else
				return 7;
		}


		@Override
		public CharSequence getPageTitle(int position)
		{
			// After mapping, any number outside 0 to 6 gets the title "-".
			if (visibleTabs.size() != 0)
				position = visibleTabs.get(position);
			if (position == 0)
			{
				return "\u570b\u969b\u6307\u6578";
			} else if (1 == position)
			{
				return "\u5916\u532f";
			} else if (2 == position)
			{
				return "\u539f\u7269\u6599";
			} else if (3 == position)
			{
				return "CME\u5546\u54c1";
			} else if (4 == position)
			{
				return "\u7f8e\u80a1(\u5ef6\u9072)";
			} else if (5 == position)
			{
				return "\u8ca1\u7d93\u884c\u4e8b\u66c6";
			} else if (6 == position)
			{
				return "\u5168\u7403\u80a1\u5e02\u4f11\u5e02";
			} else {
				return "-";
			}
		}

		@Override
		public Fragment getItem(int position)
		{
			// After mapping, a number outside 0 to 6 returns null.
			if (visibleTabs.size() != 0)
				position = visibleTabs.get(position);
			if (position == 0)
			{
				return categoryFragment;
			} else if (1 == position)
			{
				return forexFragment;
			} else if (2 == position)
			{
				return rawMaterialsFragment;
			} else if (3 == position)
			{
				return cmeFragment;
			} else if (4 == position)
			{
				return gridFragment;
			} else if (5 == position)
			{
				return eCalendarFragment;
			} else if (6 == position)
			{
				return holidayFragment;
			} else {
				return null;
			}
		}
	}

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageSelected(int position)
		{

			// Stored before updateMenuVisibility and the listener call, so onOptionsItemSelected
			// reports the page just chosen.
			currentPage = position;
			updateMenuVisibility();
			// The title is passed through the same visibleTabs mapping as the tab strip, so the
			// listener receives the displayed name.
			listener.onPageChanged(currentPage, (String) pagerAdapter.getPageTitle(position));
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}
	};

	@Override
	public ModeQuoteFragment.E_QuoteMode getMode()
	{
		return listener.getQuoteMode();
	}

	@Override
	public boolean hasListSelection()
	{
		// Reports the listener's loading state as the list-selection flag.
		return listener.isLoading();
	}

	/**
	 * The parent fragment is checked first and the activity second, so an activity implementing
	 * either interface overrides the parent for that reference.
	 */
	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		mainMenuFlag = getMainMenuViewFlag();
		// 1. parent fragment implementing the interfaces
		Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof GlobalQuoteListener)
		{
			listener = (GlobalQuoteListener) parentFragment;
		}
		if (parentFragment instanceof GlobalQuoteCallback)
		{
			callback = (GlobalQuoteCallback) parentFragment;
		}
		// 2. activity implementing the interfaces
		if (activity instanceof GlobalQuoteListener)
		{
			listener = (GlobalQuoteListener) activity;
		}
		if (activity instanceof GlobalQuoteCallback)
		{
			callback = (GlobalQuoteCallback) activity;
		}

	}

	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// The menu reference is kept so that page and mode changes can toggle item visibility
		// later.
		inflater.inflate(R.menu.global_quote, menu);
		optionsMenu = menu;
		updateMenuVisibility();
	}

	/**
	 * The edit item and the grid/list toggles are shown only when the current page's title equals
	 * tab 0's title. In grid mode only the list toggle appears, and otherwise only the grid
	 * toggle. It needs the menu, the listener and the pager, and does nothing if any one is
	 * missing.
	 */
	private void updateMenuVisibility()
	{
		if (optionsMenu == null)
		{
			return;
		}
		if (listener != null)
		{
			if (viewPager != null)
			{
				
				int currentItem = viewPager.getCurrentItem();
				if( !pagerAdapter.getPageTitle( currentItem ).equals( "\u570b\u969b\u6307\u6578" ) )
				{
					optionsMenu.findItem(R.id.menu_edit_symbols).setVisible( false );
					optionsMenu.findItem(R.id.menu_grid_mode).setVisible( false );
					optionsMenu.findItem(R.id.menu_list_mode).setVisible( false );				 
				}else 
				{
					optionsMenu.findItem(R.id.menu_edit_symbols).setVisible( true );
					if ( ModeQuoteFragment.E_QuoteMode.GlobalGrid == listener.getQuoteMode())
					{
						optionsMenu.findItem(R.id.menu_grid_mode).setVisible( false );
						optionsMenu.findItem(R.id.menu_list_mode).setVisible( true );
					} else {
						optionsMenu.findItem(R.id.menu_grid_mode).setVisible( true );
						optionsMenu.findItem(R.id.menu_list_mode).setVisible( false );
					}
				}
				// Attaches to the menu's first item, so the expand/collapse behavior depends on
				// item order in the inflated menu.
				optionsMenu.getItem( 0 ).setOnActionExpandListener( actionExpandListener );
			}
		}
	}

	@Override
	public void onDestroyOptionsMenu()
	{
		optionsMenu = null;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
		callback = null;
	}

	/**
	 * The listener hears every selection first. The edit and mode items are then handled here and
	 * consumed; all others go to the superclass. Each path records the tap for tracking before
	 * returning.
	 */
	@Override
	@SensorsDataInstrumented
	public boolean onOptionsItemSelected(android.view.MenuItem item)
	{

		if (listener != null)
		{
			listener.onMenuItemClicked(currentPage, (String) pagerAdapter.getPageTitle(currentPage), item);
		}

		if (R.id.menu_edit_symbols == item.getItemId())
		{
			if (callback != null)
			{
				if (viewPager != null)
				{
					int currentItem = viewPager.getCurrentItem();
					// Sends the enabled tab-0 symbols, whatever the current page, together with
					// the current page's title.
					callback.onSaveSymbols(mainMenuFlag, pagerAdapter.getPageTitle(currentItem).toString(), getSelectedSymbols());
				}
			}
			
			SensorsDataAutoTrackHelper.trackMenuItem(this, item);
			return true;
		}
		else if (R.id.menu_grid_mode == item.getItemId() || R.id.menu_list_mode == item.getItemId())
		{
			// The listener is told first so that updateMenuVisibility reads the quote mode after
			// the listener has handled the request.
			listener.onRefreshRequested();
			updateMenuVisibility();
			refresh();
			
			SensorsDataAutoTrackHelper.trackMenuItem(this, item);
			return true;
		}

		boolean b = super.onOptionsItemSelected(item);
		
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		return b;
	}

	/**
	 * While the first menu item is expanded, the edit and mode items drop to if-room placement,
	 * and on collapse they return to always-shown.
	 */
	private MenuItem.OnActionExpandListener actionExpandListener = new MenuItem.OnActionExpandListener()
	{
		@Override
		public boolean onMenuItemActionExpand( MenuItem item )
		{
			setActionItemsVisible(false);
			return true;
		}

		@Override
		public boolean onMenuItemActionCollapse( MenuItem item )
		{
			setActionItemsVisible(true);
			return true;
		}

		private void setActionItemsVisible( boolean visible )
		{
			if( optionsMenu == null )
			{
				return;
			}

			int showAsAction =  MenuItem.SHOW_AS_ACTION_IF_ROOM;
			if( true == visible )
			{
				showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
				optionsMenu.findItem(  R.id.menu_edit_symbols ).setShowAsAction( showAsAction );
			}
			else
			{
				optionsMenu.findItem(  R.id.menu_edit_symbols ).setShowAsAction( showAsAction );
			}
			optionsMenu.findItem(  R.id.menu_grid_mode ).setShowAsAction( showAsAction );
			optionsMenu.findItem(  R.id.menu_list_mode ).setShowAsAction( showAsAction );

		}

	};

	
	

	@Override
	public void onCountChanged(int gridIndicator)
	{
		
	}
	
	
	/**
	 * Removes page from visibleTabs unless at least one of the given services is premium. A page
	 * that is already absent is left alone, and an empty visibleTabs is never changed.
	 */
	private void removeTabIfDisabled( int  page, byte... serviceId  )
	{
		if( false == visibleTabs.contains( page ))
		{
			return;
		}

		boolean isPremium = false;
		for( byte service : serviceId )
		{
			if( true == SymbolManager.getInstance().isPremium( service ) )
			{
				isPremium = true;
				break;
			}
		}

		if( false == isPremium )
		{
			// The position is found first and removed by index, because remove on an Integer list
			// with an int argument removes by position, not by value.
			int index = visibleTabs.indexOf( page );

			if( -1 != index )
			{
				visibleTabs.remove(index );
			}

		}
	}

	/**
	 * Null entries are skipped; each remaining symbol keeps its service id, symbol id and name
	 * with the shared background.
	 */
	private ArrayList<SymbolRecord> toSymbolItems( ArrayList<SymbolObj> symbols )
	{
		ArrayList<SymbolRecord> newItems = new ArrayList<>();
		for( SymbolObj symbolObj : symbols )
		{
			if( null != symbolObj )
			{
				newItems.add( new SymbolRecord( symbolObj.getServiceId(), symbolObj.getSymbolId(), symbolObj.getSymbolName(), R.drawable.bg_quote_item ) );
			}
		}
		return newItems;
	}

	/**
	 * Takes a logical tab number; only 0, 1, 2 and 4 have lists, and any other number returns
	 * null.
	 */
	private ArrayList<SymbolRecord> getTabList( int position )
	{
		ArrayList<SymbolRecord> items = null;
		if( position == 0 )
		{
			items = buildWorldIndexList();
		}
		else if( 1 == position )
		{
			items = buildIndexList();
		}
		else if( 2 == position )
		{
			items = buildRawMaterialList();
		}
		else if( 4 == position )
		{
			items = buildUsStockList();
		}
		return items;
	}
	
	/**
	 * Fixed service-29 list for tab 4; it is returned as built, without filterAvailable.
	 */
	private ArrayList<SymbolRecord> buildUsStockList()
	{
		
		ArrayList<SymbolRecord> symbols = new ArrayList<>();

		symbols.add(new SymbolRecord((byte) 29, "AAPL;1C", "\u860b\u679c", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "CSCO;1C", "\u601d\u79d1", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "IBM;1C", "IBM", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "HPQ;1C", "\u65b0\u60e0\u666e", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "GE;1C", "GE", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "VOD;1C", "\u4f0f\u5f97\u98a8", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "INTC;1C", "\u82f1\u7279\u723e", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "MU;1C", "\u7f8e\u5149", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "AMD;1C", "\u8d85\u5fae", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "QCOM;1C", "\u9ad8\u901a", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "TXN;1C", "\u5fb7\u5100", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "GLW;1C", "\u5eb7\u5be7", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "NVDA;1C", "Nvidia", R.drawable.bg_quote_item));

		symbols.add(new SymbolRecord((byte) 29, "AMZN;1C", "\u4e9e\u99ac\u905c", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "GOOG;1C", "Google", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "AABA;1C", "Altaba", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "EBAY;1C", "Ebay", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "MSFT;1C", "\u5fae\u8edf", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "ORCL;1C", "\u7532\u9aa8\u6587", R.drawable.bg_quote_item));

		symbols.add(new SymbolRecord((byte) 29, "AUO;1C", "\u53cb\u9054", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "GIGM;1C", "\u548c\u4fe1", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "TSM;1C", "\u53f0\u7a4d\u96fb", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "UMC;1C", "\u806f\u96fb", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "SINA;1C", "\u65b0\u6d6a\u7db2", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "CHU;1C", "\u4e2d\u570b\u806f\u901a", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "CHL;1C", "\u4e2d\u570b\u901a\u8a0a", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "SOHU;1C", "\u641c\u72d0", R.drawable.bg_quote_item));
		symbols.add(new SymbolRecord((byte) 29, "BIDU;1C", "\u767e\u5ea6", R.drawable.bg_quote_item));


		return symbols;
	}

	/**
	 * Entries with symbol id NAS, SOX, B1YM& or YDX are set disabled in the given list, which is
	 * returned itself rather than copied.
	 */
	private ArrayList<SymbolRecord> disableUnsupportedItems( ArrayList<SymbolRecord> symbols )
	{
		for( int i = 0; i < symbols.size(); ++i )
		{
			if( symbols.get( i ).symbolId.equals( "NAS" ) || symbols.get( i ).symbolId.equals( "SOX" ) || symbols.get( i ).symbolId.equals( "B1YM&" )
			|| symbols.get( i ).symbolId.equals( "YDX" ))
			{
				symbols.get( i ).setEnabled( false );
			}
		}
		return symbols;
	}

	/**
	 * Returns a new list of the symbols SymbolManager allows querying, in their original order; an
	 * empty input gives an empty list.
	 */
	private ArrayList<SymbolRecord> filterAvailable( ArrayList<SymbolRecord> symbols )
	{
		ArrayList<SymbolRecord> newItems = new ArrayList<>();
		for( SymbolRecord symbolRecord : symbols )
		{
			if( true == SymbolManager.getInstance().canQuery( symbolRecord.serviceId, symbolRecord.symbolId ) )
			{
				newItems.add( symbolRecord );
			}
		}

		return newItems;
	}

	/**
	 * Rebuilds the tab-0 list and keeps only enabled entries, so NAS, SOX and YDX are never part
	 * of a saved selection.
	 */
	private ArrayList<SymbolObj> getSelectedSymbols()
	{
		ArrayList<SymbolObj> symbolObjs = new ArrayList<>();
		ArrayList<SymbolRecord> uiList = buildWorldIndexList();

		for( int i = 0 ; i < uiList.size() ; ++i )
		{
			SymbolRecord symbol = uiList.get( i );
			if( uiList.get( i ).enabled )
			{
				symbolObjs.add( new SymbolObj( symbol.symbolId, symbol.symbolName, symbol.serviceId ) );
			}
		}

		return symbolObjs;
	}
	
	/**
	 * Forwards child events with mainMenuFlag replacing the ti argument; events are dropped when
	 * no callback is attached.
	 */
	@Override
	public void notifyEvent( int ti, byte page, String symbolId, int dataType )
	{
		if( null != callback )
		{
			callback.onEvent(  mainMenuFlag, page, symbolId, dataType );
		}
	}
	
}

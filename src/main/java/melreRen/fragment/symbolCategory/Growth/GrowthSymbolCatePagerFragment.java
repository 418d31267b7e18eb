/*
 * Shows one pager page with a tab for each symbol in the symbol group of the "WellaBex_Growth"
 * market, and passes the page fragments' callbacks up to the hosting fragment or activity.
 * loadInitialData fetches the group from the request queue. dispatchSymbolGroup posts it to
 * GroupHandler, and the handler brings pagerItems, the adapter and the tab strip in line with the
 * packet. pagerItems is shared by the adapter, the handler and every callback, and its list
 * position always equals each item's index. Grid quote modes lock paging unless the current page's
 * presenter reports isEmptyCategory, and the options menu switches between quote and grid mode
 * buttons.
 */
package melreRen.fragment.symbolCategory.Growth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import app.log.DebugLog;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.symbolCategory.SymbolCateChildFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import request.SymbolListPacket;

public class GrowthSymbolCatePagerFragment extends MBkUIFragment implements SymbolCateChildFragment.DataProvider,
												      SymbolCateChildFragment.ParentCallback
{
	/**
	 * Serves the pages straight from pagerItems, so any change to that list must be followed by
	 * notifyDataSetChanged, as applyGroupSymbols does.
	 */
	private class CategoryPagerAdapter	
							  extends FragmentPagerAdapter 
	{

		public CategoryPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}
		
		@Override
		public int getCount() 
		{
			if( null == pagerItems )
			{
				return 0;
			}
			return pagerItems.size();
		}
		
		@Override
		public int getItemPosition(Object object) 
		{
			/*
			 * -1 keeps a fragment that is still one of the pager items in place (POSITION_UNCHANGED),
			 * -2 lets the adapter drop any other fragment (POSITION_NONE).
			 */
			SymbolCateChildFragment StatusFragment = (SymbolCateChildFragment)object;   /*抓到fragment*/

			for( PagerItem pager : pagerItems )
			{
				if( StatusFragment == pager.childFragment )
					return -1;
			}
			return -2;
		}
		
		@Override
		public CharSequence getPageTitle(int position) 
		{
			// Names longer than eight characters are cut to eight and given an ellipsis, so
			// "ABCDEFGHIJ" shows as "ABCDEFGH…". A name of exactly eight characters is shown in
			// full.
			if( pagerItems.get( position ).symbolName.length() > 8 )
				return pagerItems.get( position ).symbolName.substring( 0, 8 ).concat( "\u2026" );
			else
				return pagerItems.get( position ).symbolName;
		}

		@Override
		public Fragment getItem(int position) 
		{
			PagerItem pagerItem = pagerItems.get( position );
			// Returns the fragment that was created along with its PagerItem. FragmentPagerAdapter
			// only calls this when the fragment manager has no fragment yet for the position.
			return pagerItem.childFragment; 
		}
		
		/**
		 * instantiateItem returns the fragment already held by the child fragment manager for this
		 * position, or calls getItem to get one. This lets callers reach the live page outside the
		 * pager's own layout pass.
		 */
		public Fragment getFragmentAt( ViewPager viewPager, int position )
		{
			return (Fragment)instantiateItem( viewPager, position );
		}

	}
	
	@SuppressLint("HandlerLeak")
	private class GroupHandler
						extends Handler
	{
		/**
		 * Updates pagerItems in place by position, so existing page fragments are reused. For
		 * example, with three pages and a packet of two symbols, pages 0 and 1 get the new data
		 * and page 2 is removed. With four symbols, pages 0 to 2 are updated and a page with index
		 * 3 is added.
		 */
		private void applyGroupSymbols( SymbolListPacket data )
		{
			PagerItem pagerItem;
			int iNowPostion = -1;

			for( int i = 0; i < data.symbols.size(); i++ ) 
			{
				SymbolObj symbol = data.symbols.get( i );

				// A new item is only appended when the list is exactly as long as i, which keeps
				// each index equal to its list position.
				if( pagerItems.size() == i ) 
				{
					pagerItems.add( new PagerItem( symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName(),
							pagerItems.size() ));
				}

				pagerItem = pagerItems.get( i );

				pagerItem.serviceId = symbol.getServiceId();
				pagerItem.symbolKeyword = symbol.getSymbolId();
				pagerItem.symbolName = symbol.getSymbolName();

				// Keywords starting with "#" are replaced by the repository's resolved keyword. A
				// null result is only logged and is still stored, and simply never matches the
				// last shown keyword on the next check.
				if( pagerItem.symbolKeyword.startsWith( "#" ) )
				{
					String sRealKW = requestQueue.getLocalizedText( pagerItem.symbolKeyword );
					if( null == sRealKW  )
					{
						DebugLog.error( "RDLOG","[SymbolCatePagerFragment][handleMessage_RebindChildFragment]sRealKW NULL, pagerItem.m_strCategoryKeyword="+pagerItem.symbolKeyword);
					}
					pagerItem.symbolKeyword = sRealKW;
				}

				// The first page whose resolved keyword and name both equal the last shown ones is
				// chosen to be selected again. A keyword resolved to null never matches.
				if( iNowPostion == -1 && lastKeyword.equals( pagerItem.symbolKeyword )
						&& true == lastSymbolName.equals( pagerItem.symbolName ) )
				{
					iNowPostion = i;
				}
			}

			// Surplus pages are removed from the end backwards, so the items that remain keep
			// their positions. Each removed page's fragment is dropped from the child fragment
			// manager, and getItemPosition then reports it as gone.
			for( int i = pagerItems.size() - 1; i >= data.symbols.size(); i-- ) 
			{
				pagerItem = pagerItems.get( i );

				getChildFragmentManager().beginTransaction()
					.remove(pagerItem.childFragment).commit();
				pagerItems.remove( i );
			}

			// The strip is bound again and the adapter notified so that the tabs and page count
			// match the new list.
			tabStrip.setViewPager( viewPager );
			pagerAdapter.notifyDataSetChanged();
			// This is -1 when no page matched, and ViewPager clamps a negative index to the first
			// page.
			viewPager.setCurrentItem( iNowPostion );
		}

		/**
		 * Called on quote disconnect, so a group that is queued but not yet handled is never
		 * applied.
		 */
		public void cancelPending()
		{
			removeMessages( EVENT_SYMBOL_GROUP_LOADED );
		}

		@Override
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
			case EVENT_SYMBOL_GROUP_LOADED:
				applyGroupSymbols( (SymbolListPacket)msg.obj );
				break;
			default:
				super.handleMessage( msg );
				break;
			}
		}
	}

	/**
	 * One pager page: the category fields shown in its tab and handed to callbacks, together with
	 * the child fragment and that fragment's symbol provider.
	 */
	private class PagerItem 
	{
		/**
		 * This is the page position given to SymbolCateChildFragment.newInstance. Callbacks use it
		 * to match a child fragment's index back to its item.
		 */
		public int index; 

		public byte serviceId;
		public String symbolKeyword;
		public String symbolName;

		public SymbolCateChildFragment childFragment;
		/**
		 * This can be null when getSymbolProvider returns null at construction. resolvePresenter
		 * fetches it again later.
		 */
		public SymbolCateChildFragment.SymbolListProvider childPresenter;

		public PagerItem( byte serviceId, String symbolKeyword, String symbolName, int index ) 
		{
			this.index = index;
			this.serviceId = serviceId;
			this.symbolKeyword = symbolKeyword;
			
			this.symbolName = symbolName;

			childFragment = SymbolCateChildFragment.newInstance( index );
			childPresenter = childFragment.getSymbolProvider();
		}

		/**
		 * When no provider is cached, this takes the fragment the pager actually holds at this
		 * index, which may replace childFragment, and reads its provider from there. It still
		 * returns null if the adapter or pager is not set up yet.
		 */
		public SymbolCateChildFragment.SymbolListProvider resolvePresenter()
		{
			if( childPresenter == null && pagerAdapter != null && viewPager != null )
			{
				childFragment = (SymbolCateChildFragment)pagerAdapter.getFragmentAt( viewPager, index );
				childPresenter = childFragment.getSymbolProvider();
			}

			return childPresenter;
		}
	}
	
	private CustomViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;

	private CategoryPagerAdapter pagerAdapter;

    protected Menu optionsMenu;
    
	private PagerHost modeHost;
    private QuoteCallback quoteCallback;
    
	/**
	 * The service id given to the request queue with categoryKey in loadInitialData.
	 */
	private byte serviceId = 0;		
	/**
	 * Used in three ways: as the keyword for requesting the group, as the filter for incoming
	 * packets, and as the category prefix handed to child pages.
	 */
	private String categoryKey = "WellaBex_Growth";		
	
	/**
	 * Read from the fragment arguments on attach, and passed with most QuoteCallback calls.
	 */
	private int menuViewFlag;
	/**
	 * The keyword and name of the page to reselect after each group update. loadInitialData sets
	 * the name to the default symbol name resource.
	 */
	private String lastKeyword = "";
	private String lastSymbolName = "";

	/**
	 * Position i here is pager page i. Items are only ever appended or removed from the end.
	 */
	private ArrayList<PagerItem> pagerItems = new ArrayList<PagerItem>();
	
	private static final int EVENT_SYMBOL_GROUP_LOADED = 6005;
	private GroupHandler messageHandler = new GroupHandler();

	/**
	 * The last group fetched by loadInitialData, which stays null if the request queue had none.
	 */
	private SymbolListPacket currentSymbolGroup = null;
	
	private boolean paused=false;
	
	
	
	/**
	 * Both methods read the page currently selected in the pager. With no pages, the list is null
	 * and the check is false.
	 */
	private ChildSymbolProvider childSymbolProvider = new ChildSymbolProvider() 
	{
		@Override
		public ArrayList<SymbolObj> getSymbolList() 
		{
			if( pagerItems.isEmpty() )
				return null;
			
			PagerItem pagerItem = pagerItems.get( viewPager.getCurrentItem() );
			return pagerItem.resolvePresenter().getSymbols();
		}

		@Override
		public boolean hasSymbolList() 
		{
			if( pagerItems.isEmpty() )
				return false;
			
			PagerItem pagerItem = pagerItems.get( viewPager.getCurrentItem() );
			// Returns whatever isEmptyCategory reports for the current page's presenter, and
			// updatePagingEnabled treats true as allowing paging.
			return pagerItem.resolvePresenter().isEmptyCategory();
		}
	};
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() 
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
		{}

		@Override
		public void onPageScrollStateChanged(int position) 
		{}

		@Override
		public void onPageSelected(int state) 
		{
			updatePagingEnabled();
		}
	};
	
	/**
	 * Swiping between pages stays on whenever the current page's check is true. When it is false,
	 * swiping is turned off in the Grid, GridDouble, IWOWGrid and IWOWGridDouble modes and left on
	 * in every other mode.
	 */
	private void updatePagingEnabled() 
	{
		if ( childSymbolProvider.hasSymbolList() ) 
		{
			viewPager.setPagingEnabled(true);
		} 
		else 
		{
			if( ModeQuoteFragment.E_QuoteMode.Grid == modeHost.getQuoteMode()  || ModeQuoteFragment.E_QuoteMode.GridDouble == modeHost.getQuoteMode() 
			|| ModeQuoteFragment.E_QuoteMode.IWOWGrid == modeHost.getQuoteMode() || ModeQuoteFragment.E_QuoteMode.IWOWGridDouble == modeHost.getQuoteMode() ) 
			{
				viewPager.setPagingEnabled(false);
			} 
			else 
			{
				viewPager.setPagingEnabled(true);
			}
		}
	}
	
	@Override
	public byte getCategoryType( int index )
	{
		// Gives the serviceId of the page at index, and 16 for any index at or past the end of the
		// list.
		if( null != pagerItems && index < pagerItems.size() ){
			return this.pagerItems.get( index ).serviceId;
		}else{
			return 16;
		}
	}
	
	
	@Override
	public boolean isPageEnabled() 
	{
		return true;
	}
	
	public QuoteColumns getCategoryFilter() 
	{
		return null;
	}
	
	@Override
	public int getSortMode() 
	{
		return 0;
	}
		
	@Override
	public boolean isEditable() 
	{
		return false;
	}
	
	@Override
	public boolean isSearchActive() 
	{
		return true;
	}
	
	@Override
	public boolean isRefreshing() 
	{
		return true;
	}
	
	@Override
	public ArrayList<CategoryItem> getQuoteData( byte serviceId, String keyword, int index )
	{
		return null;
	}
	
	@Override
	public ModeQuoteFragment.E_QuoteMode getQuoteMode()
	{
		return modeHost.getQuoteMode();
	}
	
	@Override
	public void onDataReady()
	{}

	
	
	@Override
	public void onCategoryShown( int position )
	{
		if( null == quoteCallback )
		{
			return;
		}

		PagerItem pagerItem = pagerItems.get( viewPager.getCurrentItem() );

		// The paging lock is checked again whenever a page reports it is shown, but only while a
		// QuoteCallback host is attached.
		updatePagingEnabled();
	}
	

	@Override
	public void onGridCellAction(int index, int row, int column, StockItem item)
	{
	}
	
	@Override
	public void onGridRangeAction(int index, int fromRow, int fromCol,
			int toRow, StockItem item) 
	{
	}

	@Override
	public void onGridSpanAction(int index, int fromRow, int fromCol,
			int toRow, StockItem item) 
	{
	}
	

	@Override
	public void onColumnAction(int index, int quoteColumn, StockItem item)
	{
	}

	@Override
	public void onItemAction(int index, int quoteColumn, StockItem item)
	{
	}

	@Override
	public void onItemSelected(int index, StockItem item)
	{
	}

	@Override
	public void onRowAction(int index, int fromCol, int toCol, StockItem item)
	{
	}

	
	
	@Override
	public void showSymbolSelection(int index, boolean refresh, String keyword, String name, ArrayList<SymbolObj> list)
	{
		if( null == quoteCallback )
		{
			return;
		}

		for( PagerItem pagerItem : pagerItems )
		{
			if( pagerItem.index == index )
			{
				break;
			}
		}
	}
	
	/**
	 * The group's stored keyword and name are sent along with the child's own serviceId, keyword
	 * and list, and maxPageSize fills the interface's last parameter. Nothing is sent if no page
	 * has this index.
	 */
	@Override
	public void onSymbolListOpened(int index, byte serviceId, String keyword, ArrayList<SymbolObj> list,
			int maxPageSize) 
	{
		if( null == quoteCallback )
		{
			return;
		}

		for( PagerItem pagerItem : pagerItems )
		{
			if( index == pagerItem.index )
			{
				quoteCallback.onSymbolListChanged( menuViewFlag, serviceId, keyword, pagerItem.symbolKeyword, pagerItem.symbolName, list, maxPageSize );
				break;
			}
		}
	}
	
	@Override
	public String getCategoryPrefix()
	{
		return categoryKey;
	}

	public void onSymbolListPacket( SymbolListPacket pkt )
	{
		dispatchSymbolGroup( pkt );
	}
	
	/**
	 * Returns true only when the packet was posted to the handler, that is, when its market equals
	 * categoryKey.
	 */
	private boolean dispatchSymbolGroup( SymbolListPacket pkt )
	{
		/* Only groups of this fragment's market are handled, on the handler's thread */
		if( !pkt.market.equals( categoryKey ) )
		{
			return false;
		}
		messageHandler.obtainMessage( EVENT_SYMBOL_GROUP_LOADED, pkt ).sendToTarget();
		return true;
	}

	/**
	 * Returns 0 when the fragment has no arguments or the "MainMenuViewFlag" key is absent.
	 */
	private int readMenuViewFlag()
	{
		Bundle data = getArguments();
		if( null == data )
		{
			return 0;
		}
		return data.getInt( "MainMenuViewFlag", 0 );
	}
	
	/**
	 * Forwarded only when a page with this index exists and a QuoteCallback host is attached.
	 */
	@Override
	public void notifyItemUpdate(int index, byte serviceId, String symbolId, String symbolName)
	{
		if( null == quoteCallback )
		{
			return;
		}

		for( PagerItem pagerItem : pagerItems )
		{
			if( index == pagerItem.index )
			{
				quoteCallback.onQuoteChanged( menuViewFlag, serviceId, symbolId, symbolName );
				break;
			}
		}
	}

	@Override
	public void onOrderSubmitted(int index, byte serviceId, String symbolId,
								 String symbolName, int column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType vStockGridQuoteColumnBSType, String quantity) {
		
	}

	@Override
	public void onOrderRequest(int index, StockItem item, int column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType vStockGridQuoteColumnBSType)
	{
		if( null == quoteCallback )
		{
			return;
		}
		
		for( PagerItem pagerItem : pagerItems )
		{
			if( index == pagerItem.index )
			{
				// The service id, symbol id and name come from the tapped StockItem, not from the
				// page item.
				quoteCallback.onColumnClicked( menuViewFlag, item.serviceId, item.symbolId, item.name, column, vStockGridQuoteColumnBSType );
				break;
			}
		}
	}

	protected void loadInitialData() 
	{
		// Nothing is loaded while paused; paused is reset in onResume.
		if( true == paused )
		{
			return;
		}
		// Set before fetching so applyGroupSymbols reselects the page that bears the default name.
		lastSymbolName = getString(R.string.default_symbol_name);

		currentSymbolGroup = requestQueue.getSymbolCategoryByKeyword( serviceId, categoryKey );

		// When the queue has no group yet, the existing pages are left unchanged.
		if( null == currentSymbolGroup )
		{
			return;
		}

		dispatchSymbolGroup( currentSymbolGroup );
	}

	protected void onQuoteDisconnected() 
	{
		messageHandler.cancelPending();
	}

	@Override	
	public boolean isLoaded() 
	{
		return true;
	}
	
	@Override
	protected int getLayoutId() 
	{
		return R.layout.fragment_symbol_cate_pager;
	}
	
	@Override
	protected void setupListeners( View view ) 
	{
		tabStrip.setOnPageChangeListener( pageChangeListener );
	}

	@Override
	protected void initViews( LayoutInflater inflater, View view ) {
		setHasOptionsMenu( true );
		viewPager = (CustomViewPager)view.findViewById( R.id.symbol_cate_view_pager );
		// The child fragment manager is used because the pages are fragments nested inside this
		// one. The adapter must be set before the strip is bound to the pager.
		pagerAdapter = new CategoryPagerAdapter( getChildFragmentManager() );
		viewPager.setAdapter( pagerAdapter );
		tabStrip = (PagerSlidingTabStrip)view.findViewById( R.id.symbol_cate_tab_strip );

		tabStrip.setViewPager( viewPager );
	}
	
	@Override
	protected void initChildFragments(FragmentManager fm, View view) 
	{}

	@Override
	protected void applyTheme( View cv, ScreenAdapter sc )
	{
    	// The tab strip's height is replaced in place with the value sc.scaleY returns for it.
    	int iHeight = sc.scaleY(tabStrip.getLayoutParams().height);

        tabStrip.getLayoutParams().height = iHeight; 
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		menuViewFlag = readMenuViewFlag();
		
		Fragment parentFragment = getParentFragment();
        if( parentFragment instanceof PagerHost )
        {
            modeHost = (PagerHost)parentFragment;
        }
        
        if( parentFragment instanceof QuoteCallback )
        {
            quoteCallback = (QuoteCallback)parentFragment;
        }

        
        // The activity is checked after the parent fragment, so an activity that implements either
        // interface takes the place of the parent.
        if( activity instanceof PagerHost )
        {
            modeHost = (PagerHost)activity;
        }
   
        if( activity instanceof QuoteCallback )
        {
            quoteCallback = (QuoteCallback)activity;
        }
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is kept until onDestroyOptionsMenu so updateMenuVisibility can toggle its
        // items, and it is null outside that span.
        this.optionsMenu = menu;
        menuInflater.inflate(R.menu.symbol_cate_pager, menu);
        updateMenuVisibility();
    }

    @Override
    public void onDestroyOptionsMenu() {
        this.optionsMenu = null;
    }
	
	@Override
	public void onDetach() 
	{
		super.onDetach();

		// Both hosts are cleared on detach, and callbacks that check quoteCallback then do
		// nothing.
		modeHost = null;
		quoteCallback = null;
	}
	
	@SensorsDataInstrumented
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if(R.id.actionbar_btn_quote_mode_switch == id || R.id.actionbar_btn_grid_mode_switch == id ) {
            // After the host switches mode, the menu buttons are toggled and every page returned
            // by getFragmentAt is told to refresh. Each branch records the tapped item with the
            // analytics helper before returning.
            modeHost.refreshCategory();
            updateMenuVisibility();
            for(int i = 0; i < pagerAdapter.getCount(); i++ ){
            	((SymbolCateChildFragment)pagerAdapter.getFragmentAt(viewPager, i)).refresh();//重整 SymbolCateChildFragment
            }

            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }else if( R.id.actionbar_btn_search == item.getItemId() ){
        	if( null != quoteCallback && null != viewPager ){
        		// Sends 0 as the menu flag and lastSymbolName, with the current page's symbols.
        		quoteCallback.onSymbolSelected(0, lastSymbolName,childSymbolProvider.getSymbolList());
        	}
        	SensorsDataAutoTrackHelper.trackMenuItem(this, item);
			return true;
		} else if (R.id.actionbar_btn_notsubscribed_list_switch == item.getItemId()) {
			requestParentAction();

			SensorsDataAutoTrackHelper.trackMenuItem(this, item);
			return true;
		} else {
            boolean ret = super.onOptionsItemSelected(item);
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return ret;
        }
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		paused=true;	
	}

	@Override
	public void onResume() 
	{
		// Cleared before super.onResume runs, so loadInitialData is not skipped if that call
		// reaches it.
		paused=false;
		super.onResume();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) 
	{
		menu.findItem( R.id.actionbar_btn_notsubscribed_list_switch ).setVisible(  true );
		menu.findItem( R.id.actionbar_btn_grid_ab_switch ).setVisible(  false );
		menu.findItem( R.id.actionbar_btn_grid_bc_switch ).setVisible( false );
		menu.findItem( R.id.actionbar_btn_grid_abc_switch ).setVisible( false );
	}

	protected void updateMenuVisibility() {
		if (optionsMenu == null) {
			return;
		}

		// Exactly one of the two switch buttons is visible. The grid mode switch shows only in
		// WindGrid and BoxGridDouble, and the quote mode switch shows in every other mode.
		if (ModeQuoteFragment.E_QuoteMode.WindGrid != modeHost.getQuoteMode() && ModeQuoteFragment.E_QuoteMode.BoxGridDouble != modeHost.getQuoteMode()) {
			optionsMenu.findItem(R.id.actionbar_btn_quote_mode_switch).setVisible(true);
			optionsMenu.findItem(R.id.actionbar_btn_grid_mode_switch).setVisible(false);
		} else {
			optionsMenu.findItem(R.id.actionbar_btn_quote_mode_switch).setVisible(false);
			optionsMenu.findItem(R.id.actionbar_btn_grid_mode_switch).setVisible(true);
		}
	}
	
	public void requestParentAction()
	{
		PagerHost host = modeHost;
		if( null != host )
		{
			host.notifyParentAction();
		}
	}

    /**
     * Resolves a "#" keyword lazily, in the same way as applyGroupSymbols, and stores the result.
     * The stored value may be null if the repository has no text for it.
     */
    @Override
	public String getCategoryKeyword( int index )
	{
		for ( PagerItem pagerItem : pagerItems ) 
		{
			if( index == pagerItem.index )
			{
				if( null != pagerItem.symbolKeyword && pagerItem.symbolKeyword.startsWith( "#" ) )
				{
					String sRealKW = requestQueue.getLocalizedText( pagerItem.symbolKeyword );
					if( null == sRealKW  )
					{
						DebugLog.error( "RDLOG","[SymbolCatePagerFragment][getSymbolCategoryKeyword]sRealKW NULL, pagerItem.m_strCategoryKeyword="+pagerItem.symbolKeyword);
					}
					pagerItem.symbolKeyword = sRealKW;
				}
				return pagerItem.symbolKeyword;
			}
		}
		
		// A fixed default keyword is returned when no page has this index.
		return "Systex_Stock";
	}
    
    /**
     * The host, either the parent fragment or the activity, that supplies the quote mode and
     * handles mode refreshes and the not subscribed list action.
     */
    static public interface PagerHost 
	{    
		public void refreshCategory();

		ModeQuoteFragment.E_QuoteMode getQuoteMode();

		void notifyParentAction();
    }
    
    /**
     * Receives the events forwarded from the child pages, each tagged with the menu view flag.
     */
    static public interface QuoteCallback
	{
		void onSymbolSelected( int menuViewFlag, String symbolName, ArrayList<SymbolObj> list );

		void onSymbolListChanged(int menuViewFlag, byte serviceId, String stockId, String categoryKeyword, String categoryName, ArrayList<SymbolObj> list, int numberPosition);
		
		public void onColumnClicked( int menuViewFlag, byte serviceId, String symbolId, String symbolName, int quoteColumnId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType vStockGridQuoteColumnBSType );
	
		public void onQuoteChanged( int menuViewFlag, byte serviceId, String symbolId, String symbolName );

	}

    /**
     * Gives access to the symbols of the page currently shown.
     */
    static public interface ChildSymbolProvider 
	{
    	public ArrayList<SymbolObj> getSymbolList();
    	    	
    	public boolean hasSymbolList();
    }

    @Override
    public melreRen.base.QuoteRequestQueue getQuoteRepository() {
        return requestQueue;
    }
}

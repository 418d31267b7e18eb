/*
 * Spreads a provider's symbol list over a ViewPager of ModeQuoteFragment pages with dot
 * indicators, and acts as the callback and data source those pages query. onAttach binds a
 * QuoteDataProvider and a QuoteActionListener from the parent fragment or the activity, and
 * onDetach clears them. Most data-source queries forward to the provider and return fixed
 * fallbacks while it is null. onDataReady builds the QuotePagerAdapter once; the adapter takes the
 * symbol list from the provider and makes one PageHolder per page, and loadQuotes slices that list
 * per page. Taps reported through notifyEvent or notifyOrder turn the symbol list into SymbolObj
 * entries and ask the action listener to open a stock detail.
 */
package wellaBex.activity.Main.HomePage;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.AnalyticsTracker;
import app.AppSettings;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.CustomViewPager;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;

public class CustomListQuotePagerFramgentInHomePage extends MBkUIFragment implements ModeQuoteFragment.QuoteCallback, ModeQuoteFragment.QuoteDataSource
{
	/**
	 * Fixed at three: it sizes the indicators array and bounds both the dot-creation loop and the
	 * onPageSelected loop, independently of how many pages the adapter actually has.
	 */
	private final int pageCount = 3;
	private CustomViewPager pager;
	private ViewGroup indicatorContainer;
	private ImageView[] indicators = new ImageView[pageCount];
	private ImageView currentIndicator;
	/**
	 * Private and never assigned in this class, so it stays 0 and getItemsPerPage yields 3.
	 */
	private int quotesPerPageBase;
	private QuotePagerAdapter pagerAdapter;
	/**
	 * Filled by the QuotePagerAdapter constructor and null until onDataReady creates the adapter;
	 * notifyEvent and notifyOrder iterate it.
	 */
	private ArrayList<StockItem> symbols;
	/**
	 * Written by isFiltering and read by notifyEvent to decide whether to narrow the detail list.
	 */
	private boolean trialMode = false;

	private QuoteDataProvider dataProvider;
	private QuoteActionListener actionListener;


	private void setupIndicators()
	{
		boolean shouldHideIndicators = false;
		if(dataProvider != null){
			int n = dataProvider.getSymbols(this).size();
			// Page count is the ceiling of n / 3: 7 symbols give 2 + 1 = 3 pages, and 3 symbols
			// give 1 + 0 = 1, which hides the dots. An empty list gives 0, and the dots are still
			// shown.
			int quoteCount = n / 3;
			quoteCount += (dataProvider.getSymbols(this).size() % pageCount)>0 ? 1 :0;
			if(quoteCount == 1){
				shouldHideIndicators = true;
			}
		}
		if(shouldHideIndicators){
			indicatorContainer.setVisibility(View.GONE);
			return;
		}
		indicatorContainer.setVisibility(View.VISIBLE);
		// loop for dots indicator
		for (int i = 0; i < pageCount; i++)
		{
			// currentIndicator ends up pointing at the last dot created.
			indicators[i] = currentIndicator = new ImageView(getContext());
			// Each dot is 15 by 15 pixels with a 15-pixel right margin, and the first starts as
			// the focused drawable.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
			layoutParams.setMargins(0, 0, 15, 0);
			indicators[i].setLayoutParams(layoutParams);

			if (i == 0)
			{
				indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}
			else
			{
				indicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			indicatorContainer.addView(indicators[i]);

		}
	}


	@Override
	public void onPageRefresh()
	{

	}

	@Override
	public boolean isAttached()
	{
		return false;
	}

	@Override
	public void notifyRefresh()
	{

	}

	@Override
	public void notifyPageLoad(int pageIndex)
	{

	}

	@Override
	public void notifyStockChange(String symbolId, String serviceId)
	{

	}

	@Override
	public void notifyQuoteUpdate(int pageIndex, int StpType, StockItem symbol)
	{

	}

	@Override
	public void notifyQuoteList(int pageIndex, ArrayList<StockItem> symbols)
	{

	}

	@Override
	public void notifyItemChange(int pageIndex, StockItem symbol)
	{

	}

	@Override
	public void notifyQuoteChange(int pageIndex, int sourceRow, int targetRow, StockItem symbol)
	{

	}

	@Override
	public void notifyQuoteInsert(int pageIndex, int stpId, int counter, int period, StockItem symbol)
	{

	}

	@Override
	public void notifyQuoteShift(int pageIndex, int stcId, int stpId, int period, StockItem symbol)
	{

	}

	@Override
	public void notifyQuoteReplace(int pageIndex, int idx, StockItem symbol)
	{

	}

	@Override
	public void notifyQuoteMove(int pageIndex, int sourceRow, int targetRow, StockItem symbol)
	{

	}

	@Override
	public void notifyItemChange(int pageIndex, StockItem symbol, int type, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType E_StockGridQuoteColumnBSType)
	{

	}

	@Override
	public void notifyDetailOrder(int pageIndex, byte serviceId, String symbolId, String reserved, int useDecimalSign, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType E_StockGridQuoteColumnBSType, String price)
	{

	}

	@Override
	public void notifyPageIndex(int pageIndex)
	{

	}

	@Override
	public StockGridQuoteFragment.SortState getCallback()
	{
		return null;
	}

	@Override
	public void notifyFinish()
	{

	}

	@Override
	public boolean hasFlag(byte flag)
	{
		// Flag 101 is reported only while a provider is attached; every other flag is false.
		if(dataProvider == null){
			return false;
		}
		if(flag == 101){
			return true;
		}
		return false;
	}

	@Override
	public int getStatus()
	{
		return 0;
	}

	@Override
	public int getRowCount()
	{
		return 0;
	}

	@Override
	public int getRequestedIndex()
	{
		return -1;
	}

	@Override
	public void notifyStatus(int pageIndex, byte serviceId, String symbolId, String resList)
	{

	}

	@Override
	public boolean isPageReady(int pageIndex)
	{
		return false;
	}

	@Override
	public void notifyEvent(int pageIndex, byte serviceId, String symbolId, int useDecimalSign)
	{
		if(actionListener == null ){
			return;
		}
		// A null holder means pageIndex is not below the adapter's page count; pagerAdapter must
		// already exist from onDataReady.
		PageHolder holder = pagerAdapter.getHolder(pageIndex);
		if (holder == null)
		{
			return;
		}

		//判斷商品是否支援個股
		String symbolName = "";
		// The loop does not stop at a match, so the last symbol with that id supplies the name; it
		// stays empty if none matches.
		for(int i = 0; i < symbols.size(); i++){
			if(symbols.get(i).symbolId.equals(symbolId)){
				symbolName = symbols.get(i).name;
			}
		}
		if(dataProvider != null && dataProvider.getQuoteType() == 16){
			if(serviceId == 101){
				Toast.makeText(getActivity(),"此商品" + "[" + symbolId +"," + symbolName+"]不支援個股檢視！",Toast.LENGTH_SHORT).show();
				return ;
			}
		}
		//要給詳情頁的symbol list
		ArrayList<SymbolObj> symbolObjList = new ArrayList<>();
		// The detail list carries every symbol in list order, not just the tapped one.
		for(int i = 0 ; i < symbols.size() ; i++){
			SymbolObj temp = new SymbolObj();
			StockItem symbolItem =  symbols.get(i);
			temp.setServiceId(symbolItem.serviceId);
			temp.setSymbolId(symbolItem.symbolId);
			temp.setSymbolName(symbolItem.name);
			symbolObjList.add(temp);
		}
		AnalyticsTracker.trackBrowseHome("指數", "報價資訊", String.valueOf(serviceId), symbolId, symbolName, "");
		// 因為要給他指數的DJI就好 所以把其他都拿掉
		if(serviceId == 101 && (trialMode || AppSettings.getInstance2(getContext()).isRestrictedMode())){
			// In trial or restricted mode a service-101 tap on anything except DJI calls
			// onNoDataAvailable instead; a DJI tap narrows the list to the first DJI entry.
			if(!TextUtils.equals(symbolId,"DJI")){
				actionListener.onNoDataAvailable();
				return;
			}
			ArrayList<SymbolObj> djiSymbolObjList = new ArrayList<>();
			for(int i = 0 ; i< symbolObjList.size() ; i++){
				if(TextUtils.equals(symbolObjList.get(i).getSymbolId(),"DJI")){
					djiSymbolObjList.add(symbolObjList.get(i));
					break;
				}
			}
			symbolObjList = djiSymbolObjList;
		}

		// The display label comes from a string resource, and the reserved argument is passed as
		// null.
		actionListener.openStockDetail(serviceId,symbolId,null,getString(R.string.mbkapp_string_view_main_menu_marketfocus),symbolObjList);
	}

	@Override
	public void notifyRequest(int pageIndex)
	{

	}

	@Override
	public void notifyModeChange(int pageIndex)
	{

	}

	@Override
	public boolean isServerMode()
	{
		return true;
	}

	@Override
	public ArrayList<StockItem> loadQuotes(int pageIndex)
	{
		if (dataProvider == null)
		{
			return new ArrayList<>();
		}
		// Slicing is done by the adapter; for example, page 1 with 3 per page covers symbols 3 to
		// 5.
		return pagerAdapter.getPageSymbols(    pageIndex);
	}


	@Override
	public ModeQuoteFragment.E_QuoteMode getQuoteMode()
	{
		if(dataProvider == null){
			return ModeQuoteFragment.E_QuoteMode.MetroInHome;
		}
		return dataProvider.getQuoteMode();
	}

	@Override
	public boolean isPageLoadedFor(int pageIndex)
	{
		if(dataProvider == null){
			return false;
		}
		// pageIndex is ignored, so every page gets the same answer from the provider.
		return dataProvider.isQuoteEnabled( this );
	}

	@Override
	public boolean hasPendingData(int pageIndex)
	{
		return false;
	}

	@Override
	public boolean isLoading()
	{
		if(dataProvider == null){
			return false;
		}
		return dataProvider.isSelected();
	}

	@Override
	public boolean isConnected()
	{
		if(dataProvider == null){
			return false;
		}
		return dataProvider.isAvailable();
	}

	@Override
	public boolean isEnabled()
	{
		if(dataProvider == null){
			return false;
		}
		return dataProvider.isSortable();
	}

	@Override
	public void setCallback(StockGridQuoteFragment.SortState callback)
	{

	}

	@Override
	public boolean isReady()
	{
		if(dataProvider == null){
			return false;
		}
		return dataProvider.isRefreshing();
	}

	@Override
	public ArrayList<CategoryItem> getPriceFluctuations(byte serviceId, String symbolId, int decimalPlace)
	{
		if(dataProvider == null){
			return null;
		}
		return dataProvider.getSymbolList(serviceId,symbolId,decimalPlace);
	}

	@Override
	public boolean isCompactLayout()
	{
		if(dataProvider == null){
			return false;
		}
		return dataProvider.isMultiSelect();
	}

	@Override
	public QuoteColumns getDisplayConfig()
	{
		if(dataProvider == null){
			return null;
		}
		return dataProvider.getQuoteHelper();
	}


	@Override
	public void setQuotes(ArrayList<StockItem> symbols)
	{

	}

	@Override
	public boolean isFiltering()
	{
		//判斷是不是試用

		switch (AppSettings.getInstance2(getContext()).getLoginType().toString()){
			case "Trial":
				trialMode = true;
				break;
			case "FB":
			case "ML":
			case "GOOGLE":
				trialMode = false;
				break;
		}
		return trialMode;
	}

	@Override
	public boolean isScrollable()
	{
		return false;
	}

	@Override
	protected void onDataReady()
	{
		// The adapter is built only once. Before it is set, every existing child fragment is
		// removed, each in its own committed transaction, and the pager then starts at page 0 with
		// paging enabled.
		if (pagerAdapter == null)
		{
			if (getChildFragmentManager().getFragments() != null )
			{
				for (Fragment quoteFragment : getChildFragmentManager().getFragments())
				{
					if (quoteFragment != null)
					{
						getChildFragmentManager().beginTransaction().remove(quoteFragment).commit();
					}
				}
			}
			pagerAdapter = new QuotePagerAdapter(getChildFragmentManager());
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(0);
			pager.setPagingEnabled(true);
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.mbkui_layout_fragment_focus_market_indexquote_with_dots;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach( activity );
		Fragment parentFragment=getParentFragment();
		// The parent fragment is checked first and the activity second, so an activity
		// implementing an interface wins over the parent.
		if(parentFragment instanceof QuoteDataProvider){
			dataProvider = (QuoteDataProvider) parentFragment;
		}
		if(parentFragment instanceof QuoteActionListener){
			actionListener = (QuoteActionListener) parentFragment;
		}
		if (activity instanceof QuoteDataProvider)
		{
			dataProvider = (QuoteDataProvider) activity;
		}
		if (activity instanceof QuoteActionListener)
		{
			actionListener = (QuoteActionListener) activity;
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Clearing both makes the null-provider fallbacks and the early returns in the notify
		// methods apply after detach.
		dataProvider = null;
		actionListener = null;
	}

	@Override
	protected void onQuoteDisconnected()
	{
	}

	@Override
	protected void initViews(LayoutInflater inflater, View rootView)
	{
		pager = (CustomViewPager) rootView.findViewById( R.id.viewPager_Index);
		indicatorContainer = rootView.findViewById(R.id.viewGroup);
		indicators = new ImageView[pageCount];
		// Runs in initViews, after onAttach, so the provider is already available to the
		// page-count check.
		setupIndicators();

	}

	@Override
	protected void initChildFragments(FragmentManager fragmentManager, View rootView)
	{

	}

	@Override
	protected void setupListeners(View rootView)
	{
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageSelected(int position)
			{
				// position indexes the three-slot indicator array; the chosen dot is focused and
				// all others are unfocused.
				indicators[position].setBackgroundResource(R.drawable.page_indicator_focused);
				for (int index = 0; index < pageCount; index++)
				{
					if (position != index)
					{
						indicators[index].setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
				}

			}
		});


	}

	@Override
	protected void applyTheme(View rootView, ScreenAdapter screenAdapter)
	{
		// Only the indicator container is scaled, with the scaled instance rather than the adapter
		// passed in.
		ScaledScreenAdapter.getScaledInstance(getContext()).adaptView(indicatorContainer);
	}

	@Override
	public void notifyOrder(int pageIndex, StockItem symbol, int type, int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType isBid)
	{

		if( actionListener == null ){
			return;
		}

		PageHolder holder = pagerAdapter.getHolder(pageIndex);
		if (holder == null)
		{
			return ;
		}
		//判斷商品是否支援個股
		if(dataProvider != null && dataProvider.getQuoteType() == 16){
			if(symbol.serviceId == 101){
				String symbolName = "";
				for(int i = 0; i < symbols.size(); i++){
					if(symbols.get(i).symbolId.equals(symbol.symbolId)){
						symbolName = symbols.get(i).name;
					}
				}
				Toast.makeText(getActivity(),"此商品" + "[" + symbol.symbolId +"," + symbolName+"]不支援個股檢視！",Toast.LENGTH_SHORT).show();
				return ;
			}
		}
		ArrayList<SymbolObj> symbolObjList = new ArrayList<>();
		for(int i = 0 ; i < symbols.size() ; i++){
			SymbolObj temp = new SymbolObj();
			StockItem symbolItem =  symbols.get(i);
			temp.setServiceId(symbolItem.serviceId);
			temp.setSymbolId(symbolItem.symbolId);
			temp.setSymbolName(symbolItem.name);
			symbolObjList.add(temp);
		}


		// A fixed label is used here, and unlike notifyEvent, no trial or restricted narrowing is
		// applied.
		actionListener.openStockDetail(symbol.serviceId,symbol.symbolId,null,"指數報價",symbolObjList);
	}


	/**
	 * Caches the page fragment that getItem creates lazily for one page index.
	 */
	private class PageHolder
	{
		private MBkUIFragment fragment;
	}

	public interface QuoteDataProvider
	{
		ArrayList<StockItem> getSymbols(CustomListQuotePagerFramgentInHomePage fragment);

		boolean isQuoteEnabled(CustomListQuotePagerFramgentInHomePage fragment);

		byte getQuoteType();

		boolean isAvailable();

		ModeQuoteFragment.E_QuoteMode getQuoteMode();

		boolean isRefreshing();

		ArrayList<CategoryItem> getSymbolList(byte serviceId, String symbolId, int decimalPlace);

		boolean isSelected();

		boolean isSortable();

		boolean isMultiSelect();

		QuoteColumns getQuoteHelper();
	}

	public interface QuoteActionListener{
		void openStockDetail(byte serviceId,String symbolId, String reserved, String displayMsg, ArrayList<SymbolObj> symbolObjList);

		void onNoDataAvailable();

	}

	class QuotePagerAdapter extends FragmentStatePagerAdapter
	{
		ArrayList<PageHolder> holders = new ArrayList<>();


		public QuotePagerAdapter(FragmentManager fm)
		{
			super(fm);
			if(dataProvider!=null){
				// The symbol list is taken once, when the adapter is created; if the provider is
				// missing or returns null, the adapter has no pages.
				symbols = dataProvider.getSymbols( CustomListQuotePagerFramgentInHomePage.this );
			}
			if(symbols != null){
				// One holder per page: 7 symbols at 3 per page give ceil(2.33) = 3 holders, which
				// is the value getCount returns.
				for (int count = 0; count < getPageCount(symbols.size()); count++)
				{
					holders.add( new PageHolder() );
				}
			}
		}

		private ArrayList<StockItem> getPageSymbols(int pageIndex)
		{
			ArrayList<StockItem> ret = new ArrayList<>();
			if(symbols.size() == 0){
				return ret;
			}
			// Pages cover [items × index, items × (index + 1)), clipped to the list size. With 7
			// symbols and 3 per page, page 1 yields positions 3 to 5 and page 2 yields only
			// position 6.
			int symbolPos = getItemsPerPage() * pageIndex;
			int limit = getItemsPerPage() * (pageIndex + 1);
			// The last page ends at the last symbol.
			if(limit>symbols.size()){
				limit = symbols.size();
			}
			if(symbolPos == limit){
				ret.add(symbols.get( symbolPos ) );
			}else
			while (symbolPos < limit)
			{
				ret.add( symbols.get( symbolPos ) );
				symbolPos++;
			}
			return ret;
		}

		private int getPageCount(int total)
		{
			return (int) Math.ceil( total / (double) getItemsPerPage() );
		}

		private int getItemsPerPage()
		{
			// Three per page when the base is 0, otherwise double the base.
			return quotesPerPageBase != 0 ? quotesPerPageBase * 2 : 3;
		}

		@Override
		public int getCount()
		{
			return holders.size();
		}


		@Override
		public Fragment getItem(int pageIndex)
		{
			// Each page's fragment is created once through newInstanceAtPage and then reused from
			// its holder.
			if (holders.get( pageIndex ).fragment == null)
			{
				holders.get( pageIndex ).fragment = ModeQuoteFragment.newInstanceAtPage( pageIndex );
			}
			return holders.get( pageIndex ).fragment;
		}

		public PageHolder getHolder(int pageIndex)
		{
			// An index at or beyond the page count returns null, which the notify methods treat as
			// "ignore".
			if (holders != null && pageIndex < holders.size())
			{
				return holders.get( pageIndex );
			}
			return null;
		}

	}
}

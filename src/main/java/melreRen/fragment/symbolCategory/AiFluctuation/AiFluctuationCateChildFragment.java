/*
 * Shows one page of AI fluctuation items by hosting a ModeQuoteFragment and answering that child's
 * data and event calls from the items it stores. onDataReady picks a mode from the page index,
 * fetches that mode's items from the ItemsProvider and posts them to RefreshHandler. The handler
 * stores the list, clears the cached quote state, swaps in a child tagged with the mode when
 * needed, and hides the progress bar. The child reads the stored list back through loadQuotes and
 * getFluctuationItems. Order and event notifications turn the whole list into symbols and pass it
 * to the AiFluctuationCallback. Provider and callback are bound in onAttach and cleared in
 * onDetach, so most calls need the fragment attached.
 */
package melreRen.fragment.symbolCategory.AiFluctuation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import action.ActionMenu;
import action.ActionPopup;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import com.midero.aBkManager.dataobj.SymbolObj;

import httpRequester.FDC.item.FDCAiFluctuationItem;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import com.midero.wellaBex.R;

public class AiFluctuationCateChildFragment extends MBkUIFragment implements ModeQuoteFragment.QuoteDataSource, ModeQuoteFragment.QuoteCallback, ModeQuoteFragment.FluctuationProvider{
	public interface ItemListener {

	}

	private ItemListener itemListener = new ItemListener() {

	};
	/**
	 * Host-side source of the items for each mode, the quote mode and the column configuration;
	 * onAttach binds it from the parent fragment or the activity.
	 */
	public interface ItemsProvider{
		ArrayList<FDCAiFluctuationItem> getItems(int iMode);
		ModeQuoteFragment.E_QuoteMode getQuoteMode();
		QuoteColumns getDisplayConfig();
	}
	/**
	 * Receives this page's subscribe, order, batch-order and menu-action events. The page index it
	 * gets is always read from the fragment arguments, never taken from the caller.
	 */
	public interface AiFluctuationCallback{
		void onSubscribe(int iPageIndex, byte serviceId, String symbolId, String name);
		void onOrder(int pageIndex, byte serviceId, String symbolId, String name, int iEvtTime, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type);
		void onBatchOrder(int pageIndex, byte serviceId, String strSrvID, ArrayList<SymbolObj> symbols, int iRow);
		void onItemAction(int iType);
	}
	/**
	 * Starts at 1 and is reset by onDataReady. It doubles as the child fragment's tag, so it
	 * decides which child a refresh can reuse.
	 */
	private int mode = 1;
	private RefreshHandler refreshHandler = new RefreshHandler();
	private ProgressBar progressBar;
	private ItemsProvider itemsProvider;
	/**
	 * Set only when showItems creates a new child; it keeps that child's order listener.
	 */
	private ModeQuoteFragment.OrderListener quoteHelper = null;

	private AiFluctuationCallback callback;

	private int selectedIndex = 0;
	private ActionPopup actionPopup = null;
	/**
	 * Drops the popup reference before forwarding the chosen action type, and forwards only while
	 * a callback is bound.
	 */
	private ActionMenu.OnActionListener actionListener = new ActionMenu.OnActionListener() {
		@Override
		public void onAction(int iType) {
			actionPopup = null;
			if (null != callback) {
				callback.onItemAction(iType);
			}
		}
	};

	/**
	 * Falls back to page 0 when the fragment has no arguments bundle.
	 */
	private int getPageIndex()
	{
		Bundle args = getArguments();
		if(null == args)return 0;
		return args.getInt("PageIndex", 0);
	}

	public static AiFluctuationCateChildFragment newInstance(int iPageIndex) {
		return newInstanceWithMaxCount(iPageIndex, 0);
	}
	/**
	 * Both values go into the arguments bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static AiFluctuationCateChildFragment newInstanceWithMaxCount(int iPageIndex, int maxSymbolCount) {
		AiFluctuationCateChildFragment fragment = new AiFluctuationCateChildFragment();
		Bundle args = new Bundle();
		args.putInt("PageIndex", iPageIndex);
		args.putInt("MaxCount", maxSymbolCount);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void notifyStatus(int iPageIndex, byte serviceID, String symbolID, String name) {
		// The page index from the arguments replaces iPageIndex, so the callback always sees this
		// fragment's own page.
		callback.onSubscribe(getPageIndex(), serviceID, symbolID, name);
	}

	@Override
	public boolean hasFlag(byte flag) {
		return false;
	}

	@Override
	public void notifyOrder(final int pageIndex, StockItem stockItem, int iRow, int iColumnIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {

		// Builds one symbol from each stored item's v1, in list order. It needs showItems to have
		// stored a list first. The tapped stock's service and symbol ids and iRow are passed along
		// with the full list.
		ArrayList<SymbolObj> symbols = new ArrayList<>();
		for (int iItem = 0; iItem < items.size(); iItem++) {
			FDCAiFluctuationItem item = items.get(iItem);
			symbols.add(new SymbolObj(item.v1, "", (byte) 16));
		}
		callback.onBatchOrder(getPageIndex(), stockItem.serviceId, stockItem.symbolId, symbols, iRow);
	}

	@Override
	public boolean isServerMode() {
		return true;
	}

	@Override
	public ArrayList<StockItem> loadQuotes(int iMode) {
		ArrayList<StockItem> items = new ArrayList<>();
		for (FDCAiFluctuationItem item : AiFluctuationCateChildFragment.this.items) {
			items.add(new StockItem((byte) 16, item.v1, ""));
		}
		return items;
	}

	@Override
	public boolean hasPendingData(int iMode) {
		return false;
	}

	@Override
	public boolean isPageLoadedFor(int iMode) {
		return false;
	}

	@Override
	public void notifyQuoteUpdate(int iMode, int iRow, StockItem item) {

	}

	@Override
	public void notifyQuoteList(int iQuoteType, ArrayList<StockItem> items) {

	}

	@Override
	public void notifyItemChange(int iRow, StockItem item) {

	}

	@Override
	public void notifyQuoteChange(int iSessionId, int iStartRow, int iEndRow, StockItem item) {

	}

	@Override
	public void notifyQuoteInsert(int iSessionId, int iType, int iStartRow, int iEndRow, StockItem item) {

	}

	@Override
	public void notifyQuoteShift(int iSessionId, int iType, int iStartRow, int iEndRow, StockItem item) {

	}

	@Override
	public void notifyQuoteReplace(int iRow, int iType, StockItem item) {

	}

	@Override
	public void notifyQuoteMove(int iFromRow, int iType, int iToRow, StockItem item) {

	}

	public void notifyItemChange(final int pageIndex, StockItem item, int iRow, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
		// iRow is passed in onOrder's event-time position, and the page index again comes from the
		// arguments.
		callback.onOrder(getPageIndex(), item.serviceId, item.symbolId, item.name, iRow, type);

	}

	@Override
	public void notifyDetailOrder(int iRow, byte serviceID, String symbolID, String name, int iColumn, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type, String quantity) {

	}

	@Override
	public boolean isAttached() {
		return true;
	}

	@Override
	public void onQuoteConnectFailed() {

	}

	@Override
	public void notifyRefresh() {

	}

	@Override
	public void notifyPageLoad(int iPageIndex) {

	}

	@Override
	protected void onDataReady() {
		// page 0 shows mode 1, page 1 shows mode 2
		int iPageIndex = getPageIndex();
		// Page indexes other than 0 and 1 keep whatever mode was already set, which is 1 on first
		// use.
		switch (iPageIndex) {
			case 0:
				mode = 1;
				break;
			case 1:
				mode = 2;
		}
		// The items are fetched now but shown later in handleMessage, which runs on the looper of
		// the thread that created the handler.
		refreshHandler.obtainMessage(RefreshHandler.HANDLE_ID, itemsProvider.getItems(mode)).sendToTarget();
	}

	@Override
	protected void onQuoteDisconnected() {
		// Drops any queued item delivery, so no child swap happens while quotes are disconnected.
		refreshHandler.cancelRefresh();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.childFragment;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		progressBar = v.findViewById(R.id.progressBar);
	}

	@Override
	protected void initChildFragments(FragmentManager fm, View v) {

	}

	@Override
	protected void setupListeners(View v) {

	}

	@Override
	protected void applyTheme(View v, ScreenAdapter screen) {
		pageHolder = screen;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		Fragment parent = getParentFragment();
		if(parent instanceof ItemsProvider)
			itemsProvider = ((ItemsProvider) parent);
		if(parent instanceof AiFluctuationCallback)
			callback = (AiFluctuationCallback) parent;
		if (activity instanceof ItemsProvider)
			itemsProvider = ((ItemsProvider) activity);
		if (activity instanceof AiFluctuationCallback)
			callback = (AiFluctuationCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After this, notifyStatus, notifyOrder, notifyEvent, getQuoteMode and notifyModeChange
		// must not be reached, because they use these references without a null check.
		itemsProvider = null;
		callback = null;
	}

	private ArrayList<FDCAiFluctuationItem> items = null;


	@Override
	public void setQuotes(ArrayList<StockItem> items) {
		quoteList = items;
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public int getRowCount() {
		return 0;
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public void notifyPageIndex(int iPageIndex) {

	}

	@Override
	public void notifyModeChange(int iMode) {
		// The new mode is forwarded as a menu action type.
		callback.onItemAction(iMode);
	}

	@Override
	public void notifyStockChange(String symbolID, String name) {

	}

	@Override
	public StockGridQuoteFragment.SortState getCallback() {
		return gridState;
	}

	@Override
	public void setCallback(StockGridQuoteFragment.SortState callback) {
		gridState = callback;
	}

	private ScreenAdapter pageHolder = null;
	ArrayList<StockItem> quoteList = null;
	ArrayList<StockItem> pendingList = null;

	@Override
	public void notifyRequest(int iMode) {

	}

	@Override
	public void notifyFinish() {

	}


	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public boolean isConnected() {
		return true;
	}


	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public boolean isCompactLayout() {
		return false;
	}

	@Override
	public boolean isPageReady(int iMode)
	{
		return false;
	}

	@Override
	public boolean isScrollable() {
		return false;
	}

	@Override
	public QuoteColumns getDisplayConfig() {
		// Returns null while detached instead of failing.
		return itemsProvider == null ? null : itemsProvider.getDisplayConfig();
	}

	StockGridQuoteFragment.SortState gridState = null;

	/**
	 * A non-static inner handler, so each queued message keeps this fragment reachable until it is
	 * handled or removed.
	 */
	@SuppressLint("HandlerLeak")
	private class RefreshHandler extends Handler {
		public static final int HANDLE_ID = 6005;

		public void cancelRefresh() {
			removeMessages(HANDLE_ID);
		}
		@Override
		public void handleMessage(Message msg)
		{
			// Any other message code goes to the default Handler behaviour.
			if (msg.what != HANDLE_ID) {
				super.handleMessage(msg);
				return;
			}
			showItems((ArrayList<FDCAiFluctuationItem>) msg.obj);
		}

		private void showItems(ArrayList<FDCAiFluctuationItem> items) {
			// The list is stored before the child exists, so the child's loadQuotes and
			// getFluctuationItems already see it.
			AiFluctuationCateChildFragment.this.items = items;
			clearState();
			ModeQuoteFragment child;
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// A new child is built only if none is tagged with the current mode or pendingRefresh
			// is set. Example: on page 1 (mode 2) the first delivery creates the child tagged "2";
			// a later delivery finds it, commits an empty transaction and keeps it, while the
			// stored list is still replaced.
			if (null == getChildFragmentManager().findFragmentByTag(String.valueOf(AiFluctuationCateChildFragment.this.mode)) || true == pendingRefresh) {
				pendingRefresh = false;
				child = ModeQuoteFragment.newInstanceWithType(mode, 2);
				quoteHelper = child.getOrderListener();
				ft.replace(R.id.contentFrame, child, String.valueOf(AiFluctuationCateChildFragment.this.mode));
			}
			ft.commit();
			// Runs on both branches, so the progress bar is hidden even when the existing child is
			// kept.
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public ModeQuoteFragment.E_QuoteMode getQuoteMode()
	{
		// Unlike getDisplayConfig, this requires an attached provider.
		return itemsProvider.getQuoteMode();
	}
	@Override
	public boolean isFiltering() { return false; }
	@Override
	public int getRequestedIndex() { return -1; }
	private boolean pendingRefresh = false;

	/**
	 * Resets the cached quote list, sort state and pending list before each new delivery of items.
	 */
	public void clearState()
	{
		quoteList = null;
		gridState =null;
		pendingList = null;
		gridState = null;
		if(null != pendingList) {
			pendingList.clear();
			pendingList = null;
		}
	}

	@Override
	public void notifyEvent(final int iPageIndex, byte serviceID, String symbolID, int iEvtTime) {

		// Same symbol list as notifyOrder, but iEvtTime is passed in the row position of
		// onBatchOrder.
		ArrayList<SymbolObj> symbols = new ArrayList<>();
		for (int iItem = 0; iItem < items.size(); iItem++) {
			FDCAiFluctuationItem item = items.get(iItem);
			symbols.add(new SymbolObj(item.v1, "", (byte) 16));
		}
		callback.onBatchOrder(getPageIndex(), serviceID, symbolID, symbols, iEvtTime);

	}


	@Override
	public ArrayList<FDCAiFluctuationItem> getFluctuationItems(int iPageIndex) {
		return items;
	}

	@Override
	public ArrayList<CategoryItem> getPriceFluctuations(byte serviceID, String symbolID, int iPageIndex)
	{
		return null;
	}
}

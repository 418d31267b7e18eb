/*
 * Shows a broker-style order view for one symbol, made of a one-row header list and an order list.
 * On subscribe it fetches the depth book, the market status and a TradeFlowAggregator from
 * requestQueue. updateHighlight compares the last price with four book levels and tells the header
 * adapter which one to underline. refreshQuote passes the aggregator's buy and sell totals to the
 * header as a range and feeds the order list. An adapter observer scrolls the order list to new
 * rows appended while the user is already at its end. observerRegistered pairs the observer's
 * registration with its removal on disconnect.
 */
package melreRen.fragment.StockOverview.Function.MainForce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.model.ToggleState;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.aBkManager.symbol.TradeFlowAggregator;

import ui.BidAskPresenter;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;

public class MFFakeOrderFragment extends MBkUIFragment {
	
	/* Variables */

	private RecyclerView tickListView;
	/**
	 * Holds the BrokerQuoteAdapter rows; tickListView holds only the header.
	 */
	private RecyclerView listView;
	
	private SymbolProvider symbolProvider;
	// Data
	private byte serviceId;
	private String symbolId = null;
	private SymbolInfo depthBook = null;
	private BidAskPresenter quoteBook = null;
	private ToggleState quoteDetail = null;
	private TradeFlowAggregator lastTick = null;
	/**
	 * Unregistering an observer that was never registered makes the adapter's observable throw
	 * IllegalStateException, so removal checks this flag first.
	 */
	private boolean observerRegistered = false;
	// Adapters
	private BrokerQuoteAdapter orderAdapter;
	private MFFakeOrderHeaderAdapter headerAdapter;
	
	/* Methods */

	// Overrides: Fragment lifecycle
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Fragment parentFrag = getParentFragment();
		if (parentFrag instanceof SymbolProvider) {
			this.symbolProvider = (SymbolProvider) parentFrag;
		}
		// Checked after the parent fragment, so a host context that implements SymbolProvider
		// takes precedence.
		if (context instanceof SymbolProvider) {
			this.symbolProvider = (SymbolProvider) context;
		}
	}
	
	// Overrides: MBkUIFragment lifecycle

	@Override

	protected void onDataReady() {
		SymbolObj symbol = symbolProvider.getSymbol();
		// An early return here leaves the observer unregistered and the flag false.
		if (null == symbol)
			return;
		
		serviceId = symbol.getServiceId();
		symbolId = symbol.getSymbolId();
		
		requestQueue.regSymbol(serviceId, symbolId);
		
		// Order book
		depthBook = requestQueue.getData(serviceId, symbolId);
		// Quote detail
		quoteDetail = requestQueue.getMarketStatus(serviceId, symbolId);
		// BidAskPresenter
		quoteBook = new BidAskPresenter(depthBook, quoteDetail);
		// Last tick
		lastTick = requestQueue.getSignalQuote(serviceId, symbolId);
		// List listener
		orderAdapter.registerAdapterDataObserver(scrollListener);
		observerRegistered = true;
		
		// Each first paint runs only when requestQueue returned the matching object.
		if (null != depthBook){
			updateHighlight();
		}
		if (null != lastTick){
			refreshQuote();
		}
	}
	
	@Override
	
	protected void onQuoteDisconnected() {
		// Removes the observer added in subscribe, only when subscribe actually added it.
		if (observerRegistered) {
			orderAdapter.unregisterAdapterDataObserver(scrollListener);
			observerRegistered = false;
		}
		// symbolId stays set afterwards, so callbacks for this symbol are still accepted.
		if (symbolId != null) {
			requestQueue.unRegSymbol(serviceId, symbolId);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.MF_FAKE_ORDER;
	}
	
	/* UI */

	private TextView titleView;
	
	// Overrides: MBkUIFragment UI lifecycle
	@Override
	protected void initViews(LayoutInflater inflater, View rootView) {
		titleView = rootView.findViewById(R.id.TITLE_TEXT);
		this.tickListView = rootView.findViewById(R.id.TICK_LIST);
		this.listView = rootView.findViewById(R.id.LIST_VIEW);
	}
	
	@Override
	protected void initChildFragments(FragmentManager chdFm, View rootView) {
	}
	
	@Override
	protected void setupListeners(View rootView) {
		orderAdapter = new BrokerQuoteAdapter();
		listView.setAdapter(orderAdapter);
		
		// The header has a single row that is rebound through notifyItemChanged; change animations
		// are turned off below so each rebind does not animate.
		headerAdapter = new MFFakeOrderHeaderAdapter();
		tickListView.setAdapter(headerAdapter);
		((SimpleItemAnimator)tickListView.getItemAnimator()).setSupportsChangeAnimations(false);
	}
	
	@Override
	protected void applyTheme(View rootView, ScreenAdapter adapter) {
		final ScreenAdapter surfingManager = ScaledScreenAdapter.getScaledInstance(requireActivity());
		surfingManager.adaptView(titleView);
		surfingManager.adaptView(tickListView);
		surfingManager.adaptView(listView);
	}
	
	@Override
	public void onListUpdate(
			byte updateServiceId, String updateSymbolId,
			ArrayList<Integer> updateArray) {
		// symbolId is null before a symbol is subscribed, so such an update is ignored.
		boolean isValid = this.serviceId == updateServiceId
				&& this.symbolId != null && this.symbolId.equals(updateSymbolId);
		// Any book update for this symbol re-runs the underline check, whichever fields changed.
		if (isValid && null != depthBook) {
			updateHighlight();
		}
	}
	@Override
	public void onQuoteUpdate(
			byte snapServiceId, String snapSymbolId,
			ArrayList<Integer> snapArray) {
		// Quote snapshots are handled exactly like list updates.
		onListUpdate(snapServiceId, snapSymbolId, snapArray);
	}
	@Override
	public void onTradeUpdated(byte quoteServiceId, String quoteSymbolId) {
		super.onTradeUpdated(quoteServiceId, quoteSymbolId);
		boolean isValid = this.serviceId == quoteServiceId
				&& this.symbolId != null && this.symbolId.equals(quoteSymbolId);
		// Trades refresh the header range and the order list only once lastTick exists.
		if (isValid && null != lastTick) {
			refreshQuote();
		}
	}
	
	private void updateHighlight(){
		// Fields 12, 14, 16 and 18 are read as the levels these names give, and the last price
		// comes from field 83 in the extended session, else from field 0.
		final double Bid2 = depthBook.getValue(16);
		final double Bid1 = depthBook.getValue(12);
		final double Ask1 = depthBook.getValue(14);
		final double Ask2 = depthBook.getValue(18);
		final double lastPrice = quoteBook.isExtendedSession() 
				? depthBook.getValue(83)
				: depthBook.getValue(0);
		
		// A zero last price leaves the current underline untouched.
		if (lastPrice == 0){
			return;
		}
		// The checks are not exclusive, so a later match overwrites an earlier one: if Bid1 and
		// Ask1 both equal 50.1, ASK_PRICE_1th wins. Equality is exact double comparison, and when
		// nothing matches, the previous underline stays.
		if (Bid2 == lastPrice){
			headerAdapter.setUnderline(MFFakeOrderHeaderAdapter.BidAskUnderLine.BID_PRICE_2th);
		}
		if (Bid1 == lastPrice){
			headerAdapter.setUnderline(MFFakeOrderHeaderAdapter.BidAskUnderLine.BID_PRICE_1th);
		}
		if (Ask1 == lastPrice){
			headerAdapter.setUnderline(MFFakeOrderHeaderAdapter.BidAskUnderLine.ASK_PRICE_1th);
		}
		if (Ask2 == lastPrice){
			headerAdapter.setUnderline(MFFakeOrderHeaderAdapter.BidAskUnderLine.ASK_PRICE_2th);
		}
	}
	private void refreshQuote(){
		// The int casts drop fractions, so a buy total of 1234.9 becomes 1234.
		headerAdapter.setRange((int)(lastTick.getActiveBuyTotal())
				, (int)(lastTick.getActiveSellTotal()));
		orderAdapter.setData(lastTick);
	}
	
	/**
	 * Auto-scrolls only when rows are appended at the end while the old last row was fully
	 * visible. Example: 10 rows with row 9 fully visible, then 2 inserted at 10: count 12 equals
	 * 10 + 2 and 10 - 1 equals 9, so the list scrolls to 11. If only row 5 was visible, the list
	 * stays put. The layout manager must be a LinearLayoutManager because of the cast.
	 */
	private RecyclerView.AdapterDataObserver scrollListener = 
			new RecyclerView.AdapterDataObserver() {
		@Override
		public void onItemRangeInserted(
				int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
			int count = orderAdapter.getItemCount();
			if (itemCount + positionStart == count) {
				if (listView.getLayoutManager() != null
						&& positionStart - 1 == ((LinearLayoutManager)
						listView.getLayoutManager()).findLastCompletelyVisibleItemPosition()) {
					listView.scrollToPosition(count - 1);
				}
			}
		}
	};
	@Override
	public void onDetach() {
		super.onDetach();
		// The provider is dropped so the fragment does not keep the parent or activity after
		// detach.
		this.symbolProvider = null;
	}
	
	/* Interface */
	public interface SymbolProvider {
		SymbolObj getSymbol();
	}
}

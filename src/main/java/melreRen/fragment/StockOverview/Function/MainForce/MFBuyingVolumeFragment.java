/*
 * Shows a price-by-volume list for one symbol. It takes the symbol from a SymbolProvider,
 * registers it with requestQueue, and fetches the tick price-volume rows, the order book and the
 * market status. updateAdapter then hands the book and rows to PriceVolumeAdapter, together with
 * the row index for the price field that getTargetIndex picks, so that row is highlighted. Trade,
 * quote and list callbacks are filtered on serviceId and symbolId, and they repeat that refresh.
 * updateAdapter needs volumeAdapter from setupListeners, and getTargetIndex needs quoteBook from
 * onDataReady.
 */
package melreRen.fragment.StockOverview.Function.MainForce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.model.ToggleState;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.OriginalSignalTickPriceVolumeData;
import com.midero.aBkManager.symbol.SymbolInfo;

import ui.BidAskPresenter;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.NestedScrollingListView;

public class MFBuyingVolumeFragment extends MBkUIFragment {

	/* Variables */
	private PriceVolumeAdapter volumeAdapter;
	/**
	 * Set in onAttach and cleared in onDetach; onDataReady calls it without a null check.
	 */
	private SymbolProvider symbolProvider;
	// Data
	private byte serviceId;
	/**
	 * Stays null until onDataReady sees a symbol, so callbacks and onQuoteDisconnected use it to
	 * tell whether a subscription exists.
	 */
	private String symbolId = null;
	private SymbolInfo depthBook = null;
	private BidAskPresenter quoteBook = null;
	private ToggleState quoteDetail = null;
	private OriginalSignalTickPriceVolumeData priceVolumeData = null;

	/* Methods */

	// Overrides: Fragment lifecycle
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Fragment parentFrag = getParentFragment();
		if (parentFrag instanceof SymbolProvider) {
			this.symbolProvider = (SymbolProvider) parentFrag;
		}
		// The host context is checked second, so when both it and the parent fragment implement
		// SymbolProvider, the context wins.
		if (context instanceof SymbolProvider) {
			this.symbolProvider = (SymbolProvider) context;
		}
	}

	// Overrides: MBkUIFragment lifecycle
	@SuppressLint("NotifyDataSetChanged")
	@Override
	protected void onDataReady() {
		SymbolObj symbol = symbolProvider.getSymbol();
		// With no symbol, nothing is registered and every data field keeps its previous value.
		if (null == symbol)
			return;

		serviceId = symbol.getServiceId();
		symbolId = symbol.getSymbolId();

		requestQueue.regSymbol(serviceId, symbolId);
		priceVolumeData = requestQueue.getOriginalSignalTickData(serviceId,
				symbolId);

		// Order book
		depthBook = requestQueue.getData(serviceId, symbolId);
		// Quote detail
		quoteDetail = requestQueue.getMarketStatus(serviceId, symbolId);
		// BidAskPresenter
		quoteBook = new BidAskPresenter(depthBook, quoteDetail);
		updateAdapter(getTargetIndex());
	}

	@Override

	protected void onQuoteDisconnected() {
		if (symbolId != null) {
			// symbolId is not cleared here, so later callbacks for the same symbol still pass the
			// filters.
			requestQueue.unRegSymbol(serviceId, symbolId);
		}
	}

	// Field index of the price to highlight: 83 in the extended session, else 0
	private int getTargetIndex() {
		int targetIndex = 0;
		// quoteBook is only assigned in onDataReady, so this must not run before a symbol has been
		// subscribed.
		if (this.quoteBook.isExtendedSession()) {
			targetIndex = 83;
		}

		return targetIndex;
	}

	private void updateAdapter(int targetIndex) {
		// With no rows there is nothing to show, so the adapter is left unchanged.
		if (priceVolumeData == null || priceVolumeData.isEmpty())
			return;

		// Without the price field there is no row to mark; -1 makes the adapter skip its highlight
		// step.
		if (depthBook == null || !depthBook.hasField(targetIndex)) {
			volumeAdapter.setData(depthBook, priceVolumeData, -1);
			return;
		}

		final double price = depthBook.getValue(targetIndex);
		// Example: with targetIndex 0 and a book value of 101.5 in that field, the index that
		// getOrInsertRow returns for 101.5, say 7, becomes the highlighted row.
		int index = priceVolumeData.getOrInsertRow(price);
		volumeAdapter.setData(depthBook, priceVolumeData, index);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.MF_BUYING_VOLUME;
	}

	/* UI */

	private TextView titleView;
	private NestedScrollingListView listView;

	// Overrides: MBkUIFragment UI lifecycle
	@Override
	protected void initViews(LayoutInflater inflater, View rootView){
		titleView = rootView.findViewById(R.id.TITLE_TEXT);
		listView = rootView.findViewById(R.id.LIST_VIEW);
	}

	@Override
	protected void initChildFragments(FragmentManager chdFm, View rootView) {
	}

	@Override
	public void onTradeUpdated(byte quoteServiceId, String quoteSymbolId) {
		super.onTradeUpdated(quoteServiceId, quoteSymbolId);
		// symbolId is null until a symbol was subscribed, so an update arriving before that is
		// ignored here.
		if (this.serviceId == quoteServiceId
				&& this.symbolId != null && this.symbolId.equals(quoteSymbolId)) {
			final int targetIndex = getTargetIndex();
			updateAdapter(targetIndex);
		}
	}

	@Override
	protected void setupListeners(View rootView){
		// The adapter is created here, and every later updateAdapter call fills this one instance.
		volumeAdapter = new PriceVolumeAdapter(getContext());
		listView.setAdapter(volumeAdapter);
	}

	@Override
	public void onQuoteUpdate(
			byte updateServiceId, String updateSymbolId,
			ArrayList<Integer> updateArray) {
		if (this.serviceId == updateServiceId
				&& this.symbolId != null && this.symbolId.equals(updateSymbolId)) {
			// Only a change to the target field triggers a refresh. With targetIndex 0, an
			// updateArray of [12, 14] does nothing, while [0, 12] refreshes once and then stops at
			// the break.
			final int targetIndex = getTargetIndex();
			for (int i : updateArray) {
				if (i == targetIndex) {
					updateAdapter(targetIndex);
					break;
				}
			}
		}
	}

	@Override
	public void onListUpdate(
			byte snapServiceId, String snapSymbolId,
			ArrayList<Integer> snapArray) {
		// List snapshots go through the same field check as quote updates.
		onQuoteUpdate(snapServiceId, snapSymbolId, snapArray);
	}

	@Override
	protected void applyTheme(View rootView, ScreenAdapter adapter) {
		// The scaled instance from the activity styles every view here; the adapter parameter is
		// not read.
		final ScreenAdapter surfingManager = ScaledScreenAdapter.getScaledInstance(requireActivity());
		surfingManager.adaptView(titleView);
		surfingManager.adaptView(rootView.findViewById(R.id.HEADER_LAYOUT));
		surfingManager.adaptTextView(rootView.findViewById(R.id.TEXT_1));
		surfingManager.adaptView(rootView.findViewById(R.id.ROW_1));
		surfingManager.adaptTextView(rootView.findViewById(R.id.TEXT_2));
		surfingManager.adaptView(rootView.findViewById(R.id.ROW_2));
		surfingManager.adaptTextView(rootView.findViewById(R.id.TEXT_3));
		surfingManager.adaptView(rootView.findViewById(R.id.ROW_3));
		surfingManager.adaptView(listView);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the provider here means onDataReady after detach would fail on it.
		this.symbolProvider = null;
	}

	/* Interface */
	public interface SymbolProvider {
		SymbolObj getSymbol();
	}
}

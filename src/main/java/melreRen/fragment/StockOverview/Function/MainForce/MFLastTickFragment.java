/*
 * Lists trade ticks for one symbol in a RecyclerView with a header row. On subscribe it registers
 * the symbol with requestQueue, fetches a SymbolDataSet through getOriginalSignalDetail and hands
 * it to MainForceSummaryAdapter. Each tick update for the same serviceId and symbolId passes that
 * same reference to the adapter again. An adapter observer keeps the list pinned to its end when
 * new rows are appended there. scrollListenerRegistered pairs that observer's registration with
 * its removal on disconnect.
 */
package melreRen.fragment.StockOverview.Function.MainForce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolDataSet;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class MFLastTickFragment extends MBkUIFragment {
	
	/* Variables */
	
	private ConstraintLayout container;
	private RecyclerView listView;
	
	private SymbolProvider symbolProvider;
	// Data
	private byte serviceId;
	private String symbolId = null;
	/**
	 * Fetched once per subscription; onTickUpdated reuses this reference instead of asking
	 * requestQueue again.
	 */
	private SymbolDataSet lastTick = null;
	// Adapters
	private MainForceSummaryAdapter orderAdapter;
	/**
	 * Guards removal, since unregistering an observer that was never registered throws
	 * IllegalStateException.
	 */
	private boolean scrollListenerRegistered = false;
	
	/* Methods */

	// Overrides: Fragment lifecycle
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Fragment parentFrag = getParentFragment();
		if (parentFrag instanceof SymbolProvider) {
			this.symbolProvider = (SymbolProvider) parentFrag;
		}
		// The context is tested last, so it overrides a parent fragment that is also a
		// SymbolProvider.
		if (context instanceof SymbolProvider) {
			this.symbolProvider = (SymbolProvider) context;
		}
	}
	
	// Overrides: MBkUIFragment lifecycle

	@Override

	protected void onDataReady() {
		SymbolObj symbol = symbolProvider.getSymbol();
		// With no symbol, neither the subscription nor the observer is set up.
		if (null == symbol)
			return;
		
		serviceId = symbol.getServiceId();
		symbolId = symbol.getSymbolId();
		
		requestQueue.regSymbol(serviceId, symbolId);
		// Last tick
		lastTick = requestQueue.getOriginalSignalDetail(serviceId, symbolId);
		// List listener
		orderAdapter.registerAdapterDataObserver(scrollListener);
		scrollListenerRegistered = true;
		
		// Only a non-null data set is pushed here for the first fill.
		if (null != lastTick){
			orderAdapter.setData(lastTick);
		}
	}
	
	@Override
	
	protected void onQuoteDisconnected() {
		// Removal runs only if subscribe registered the observer.
		if (scrollListenerRegistered) {
			// Runs before unRegSymbol, and the flag reset keeps a second disconnect from
			// unregistering twice.
			orderAdapter.unregisterAdapterDataObserver(scrollListener);
			scrollListenerRegistered = false;
		}
		// symbolId is left as is, so tick callbacks for it are still accepted afterwards.
		if (symbolId != null) {
			requestQueue.unRegSymbol(serviceId, symbolId);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.MF_LAST_TICK;
	}
	
	/* UI */

	private TextView titleView;
	
	// Overrides: MBkUIFragment UI lifecycle
	@Override
	protected void initViews(LayoutInflater inflater, View rootView) {
		titleView = rootView.findViewById(R.id.TITLE_TEXT);
		// container is the header layout that applyTheme styles.
		container = rootView.findViewById(R.id.HEADER_LAYOUT);
		this.listView = rootView.findViewById(R.id.LIST_VIEW);
	}
	
	@Override
	protected void initChildFragments(FragmentManager chdFm, View rootView) {
	}
	
	@Override
	protected void setupListeners(View rootView) {
		// The adapter exists from here on; onDataReady and onTickUpdated both write to it.
		orderAdapter = new MainForceSummaryAdapter();
		listView.setAdapter(orderAdapter);
	}
	
	@Override
	protected void applyTheme(View rootView, ScreenAdapter adapter) {
		// Styling goes through the activity's scaled instance; the passed adapter is not used.
		final ScreenAdapter surfingManager = ScaledScreenAdapter.getScaledInstance(requireActivity());
		surfingManager.adaptView(titleView);
		surfingManager.adaptView(container);
		surfingManager.adaptView(listView);
		surfingManager.adaptTextView(rootView.findViewById(R.id.TEXT_4));
		surfingManager.adaptTextView(rootView.findViewById(R.id.TEXT_5));
		surfingManager.adaptTextView(rootView.findViewById(R.id.TEXT_6));
		surfingManager.adaptTextView(rootView.findViewById(R.id.TEXT_7));
		surfingManager.adaptTextView(rootView.findViewById(R.id.TEXT_2));
		surfingManager.adaptView(rootView.findViewById(R.id.ROW_4));
	}
	
	@Override
	public void onTickUpdated(byte quoteServiceId, String quoteSymbolId) {
		super.onTickUpdated(quoteServiceId, quoteSymbolId);
		// symbolId is null until subscribed, so an early callback is ignored here.
		boolean isValid = this.serviceId == quoteServiceId
				&& this.symbolId != null && this.symbolId.equals(quoteSymbolId);
		// A tick for another symbol, or one arriving before subscription while symbolId is null,
		// is ignored.
		if (isValid) {
			orderAdapter.setData(lastTick);
		}
	}
	
	/**
	 * Scrolls only for rows appended at the end while the old last row was fully visible. Example:
	 * 20 rows with row 19 fully visible, then 1 inserted at 20: 20 + 1 equals count 21 and 20 - 1
	 * equals 19, so the list scrolls to 20. The cast needs a LinearLayoutManager.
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
		// Clears the reference taken in onAttach.
		this.symbolProvider = null;
	}
	
	/* Interface */
	public interface SymbolProvider {
		SymbolObj getSymbol();
	}
}

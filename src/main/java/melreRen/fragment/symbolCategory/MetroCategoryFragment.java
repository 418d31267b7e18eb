/*
 * Shows one symbol category as a grid of cells and reports a tapped symbol to a host. In onAttach
 * the parent fragment or activity is taken as the CategoryProvider (layout, service id, category
 * id) and as the SymbolSelectListener. When data is ready, reloadItems asks requestQueue for the
 * category's SymbolListPacket; if none is cached it shows a loading dialog and waits for
 * onSymbolListPacket. Loaded items are registered for quotes and indexed by a "serviceId_symbolId"
 * key, so onSymbolUpdate and onSymbolsChanged can redraw a single visible cell. A tap resolves a
 * keyword and either delivers the selection at once or keeps it pending until a packet whose
 * market matches the keyword arrives.
 */
package melreRen.fragment.symbolCategory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.log.DebugLog;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;

import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.VerticalScrollGridView;

import app.quote2.StockItem;

import request.SymbolListPacket;

public class MetroCategoryFragment extends MBkUIFragment {
	/**
	 * Supplies grid geometry and the category to load; setupGridView checks getPadding for null,
	 * but the cell-size step in reloadItems reads its fields, so a Rect is expected there.
	 */
	public interface CategoryProvider {
		public int getVerticalSpacing();
		public int getHorizontalSpacing();
		public int getColumnCount();
        public Rect getPadding();
        public byte getServiceId();
        public String getCategoryId();
	}

	/**
	 * Called from deliverSelectedSymbol: bSymbol is true when the packet's mode is 0, keyword is
	 * the resolved symbol id, and returnSymbols is the packet's symbol list.
	 */
	public interface SymbolSelectListener {
		public void onSymbolSelected(boolean bSymbol, String keyword, String name, ArrayList<SymbolObj> returnSymbols);
	}

	//************************************************************
	//	Private classes/structs

	private class ListItem     // Grid item: type 1 = full quote, 0 = name only
	{
		StockItem symbol = null;
		/**
		 * populateItems overwrites this: 1 when the symbol id contains "#", otherwise 0.
		 */
		int type = 1;
	}

	/**
	 * Kept as the cell view's tag; position is rewritten on every bind so the shared click
	 * listener and refreshItemView can find the item behind a recycled view.
	 */
	class ViewHolder {
		RelativeLayout rootLayout; //root Layout
		LinearLayout infoLayout; //Leading Layout
		RelativeLayout changeLayout;
		TextView nameView = null;
		TextView priceView = null;
		TextView valueView;
		TextView rateView;
        int position = 0;
	}

	/**
	 * Reads the fragment's items list directly, so any change to items must be followed by
	 * notifyDataSetChanged.
	 */
	class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if(items != null){
                return items.size();
            }else {
                return 0;
            }
		}

		@Override
		public Object getItem(int position) {
            if(items != null){
                return items.get(position);
            }else {
                return null;
            }
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new view is inflated only when none is recycled; sizing, the fixed cell height and
			// the shared click listener are set up once here and reused with the holder
			// afterwards.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_metro_category, parent, false);

				viewHolder.rootLayout = convertView.findViewById(R.id.item_root);
				viewHolder.rootLayout.setAlpha(0.0f);

				viewHolder.infoLayout = convertView.findViewById(R.id.item_info);
				viewHolder.changeLayout = convertView.findViewById(R.id.item_change);

				//Leading
				viewHolder.nameView = convertView.findViewById(R.id.item_name);

				//fix the width of nameView to 80*scale
				viewHolder.nameView.getLayoutParams().width = screenScaler.scaleX(80);

				viewHolder.priceView = convertView.findViewById(R.id.item_price);
				viewHolder.valueView = convertView
						.findViewById(R.id.item_value);
				viewHolder.rateView = convertView
						.findViewById(R.id.item_rate);

				//Adapt Screens
				screenScaler.adaptView(viewHolder.infoLayout);
				screenScaler.adaptTextView(viewHolder.nameView);
				screenScaler.adaptTextView(viewHolder.priceView);
				screenScaler.adaptTextView(viewHolder.valueView);
				screenScaler.adaptTextView(viewHolder.rateView);

				FrameLayout itemMargin = convertView.findViewById(R.id.item_frame);
				// itemHeight stays WRAP_CONTENT until reloadItems first builds the adapter and
				// computes it.
				itemMargin.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));

				convertView.setOnClickListener(itemClickListener);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

            // Guards against a recycled call arriving after items has shrunk, such as after
            // reloadItems clears the list.
            if (items.size() > position) {
                ListItem data = (ListItem) (items.get(position));
                StockItem symbol;

                // Only type 1 items with a symbol get a quote; populateItems always sets symbol,
                // so bindPlainItem can read its name.
                if (data.type == 1 && (symbol = data.symbol) != null) {
                    bindFullItem(position, convertView, viewHolder, symbol, false);
                } else {
                    bindPlainItem(convertView, viewHolder, data);
                }

                viewHolder.position = position;
            }
			return convertView;
		}

		/**
		 * Draws a full quote cell; refreshItemView reuses it to redraw a visible cell when a quote
		 * update arrives.
		 */
		public void bindFullItem(int pos, View convertView, ViewHolder viewHolder, StockItem symbol, Boolean isRefresh) {
			// Views are recycled, and bindPlainItem hides these layouts, so they are made visible
			// again before each full bind.
			viewHolder.infoLayout.setVisibility(View.VISIBLE); viewHolder.changeLayout.setVisibility(View.VISIBLE); viewHolder.priceView.setVisibility(View.VISIBLE);
			viewHolder.rootLayout.setAlpha(0.0f);
			viewHolder.nameView.setText(symbol.name);
			TextSizer.fitText(screenScaler, viewHolder.nameView, screenScaler.scaleX(80), screenScaler.scaleY(20), 16, 10);

			// Category ids starting with "7A_S0" show the name only, with the price blanked and
			// the rate set to spaces.
			if(categoryId.startsWith("7A_S0")){
				viewHolder.priceView.setText("");
			}else{
				PriceTextView.bindPriceDefault(viewHolder.priceView, symbol.symbolInfo, 0);
			}

			// Starts as "--", takes display text 7 when quote info exists, and falls back to "--"
			// if that is null. substring(1) then drops the first character, so "--" shows as "-"
			// and the two-space value as one space.
			String rateStr = "--";
			if(categoryId.startsWith("7A_S0"))
				rateStr = "  ";
			else if(null != symbol.symbolInfo)
				rateStr = symbol.symbolInfo.getDisplayText(7);
			if(rateStr==null) rateStr = "--";
			viewHolder.rateView.setText(String.format("%s", rateStr.substring(1))); //漲跌幅

			// Trend state 2 is used when no quote info is attached; the state selects the text
			// colour of both values and the arrow drawn beside the value.
			int trendState = (null == symbol.symbolInfo)? 2 : symbol.symbolInfo.getTrendState(6);
			viewHolder.valueView.setTextColor(PriceTextView.colorForType(trendState));
			viewHolder.rateView.setTextColor(PriceTextView.colorForType(trendState));
			PriceTextView.setTrendArrow(trendState, viewHolder.valueView, getActivity(), screenScaler.scaleY(12));
		}

		/**
		 * Hides only the change block and the price; the name stays visible.
		 */
		public void bindPlainItem(View convertView, ViewHolder viewHolder, ListItem data) {
			viewHolder.nameView.setText(data.symbol.name); viewHolder.changeLayout.setVisibility(View.GONE); viewHolder.priceView.setVisibility(View.GONE);
		}

	}

	//************************************************************
	//	Field

	private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT; //高度
	private byte serviceId = 0;
	private String categoryId;
	private MetroCategoryFragment.CategoryProvider layoutProvider = null;
	private MetroCategoryFragment.SymbolSelectListener listener = null;
	private Context context = null;

	private VerticalScrollGridView gridView = null;
	private ProgressDialog progressDialog;
	private ItemAdapter adapter = null;
	private ScaledScreenAdapter screenScaler = null;
	/**
	 * Maps "serviceId_symbolId" to an index in items; it is rebuilt by reloadItems and
	 * registerItems and read by refreshItemByKey to locate the cell to redraw.
	 */
	private HashMap<String, Integer> keyToPosition = new HashMap<String, Integer>();
	private ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * A tapped symbol still waiting for its packet; it is cleared on delivery or when the loading
	 * dialog is cancelled.
	 */
	private SymbolObj selectedSymbol;
	private LinearLayout loadingLayout = null;

	//*************************************************************************
	private void setupGridView() {
		// Without a provider there is no geometry, so the grid keeps no adapter, and reloadItems
		// returns early for the same reason.
		if (layoutProvider == null)
			return;

		Rect padding = new Rect();

		// 關閉 over-scroll 效果
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// 欄數
		gridView.setNumColumns(layoutProvider.getColumnCount());
		// 水平間距
		gridView.setHorizontalSpacing(layoutProvider.getHorizontalSpacing());
		// 垂直間距
		gridView.setVerticalSpacing(layoutProvider.getVerticalSpacing());
		// Padding

		if(layoutProvider.getPadding() != null) {
			padding = layoutProvider.getPadding();
			gridView.setPadding(padding.left, padding.top, padding.right,
					padding.bottom);
		}

		// A fresh adapter is created on each call; reloadItems calls this only while adapter is
		// still null.
		adapter = null;
		// 設定Adapter
		adapter = new ItemAdapter();
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

    @Override
	protected int getLayoutId(){
		return R.layout.fragment_metro_category;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View rootView) {
		// The adapter inflates cells with this context.
		this.context = getActivity();
		loadingLayout      = rootView.findViewById(R.id.loading_layout);
		gridView           = rootView.findViewById(R.id.category_grid);

		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
		// No child fragments
	}

	@Override
	protected void setupListeners(View rootView) {
		// Item clicks are handled by itemClickListener, set in the adapter
	}

	@Override
	protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
		// The adapter's getView and the cell-height step in reloadItems rely on this scaler.
		screenScaler = ScaledScreenAdapter.getScaledInstance(this.getContext());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Fragment parent = getParentFragment();

		if (parent instanceof MetroCategoryFragment.CategoryProvider) {
			layoutProvider = (CategoryProvider) parent;
		}

		if (parent instanceof MetroCategoryFragment.SymbolSelectListener) {
			listener = (SymbolSelectListener) parent;
		}

		// The activity is checked after the parent, so if both implement an interface, the
		// activity wins.
		if (activity instanceof MetroCategoryFragment.CategoryProvider) {
			layoutProvider = (CategoryProvider) activity;
		}

		if (activity instanceof MetroCategoryFragment.SymbolSelectListener) {
			listener = (SymbolSelectListener) activity;
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();

		// Dropped on detach so that no later packet or tap calls back into the old host.
		layoutProvider = null;
		listener = null;
	}

	@Override
	protected void onDataReady(){
		reloadItems();
	}

	@Override
	protected void onQuoteDisconnected(){
		// Unregisters quote subscriptions and clears the list; the dialog is closed because no
		// packet is expected now.
		releaseItems(); dismissProgressDialog();
	}

	//************************************************************
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag(); int position = holder.position;

			if (listener != null && position >= 0 && position < items.size()) {
				StockItem symbol = items.get(position).symbol;
				if (symbol != null) {
					String market;

					selectedSymbol = new SymbolObj(symbol.symbolId, symbol.name, symbol.serviceId);
					// Ids starting with "7A_S0_" serve directly as the keyword; any other id is
					// translated through requestQueue.getLocalizedText.
					market = (true == selectedSymbol.getSymbolId().startsWith("7A_S0_")) ? selectedSymbol.getSymbolId() : requestQueue.getLocalizedText(selectedSymbol.getSymbolId());

					if (market == null) {
						// With no keyword, selectedSymbol keeps its untranslated id, so a later
						// packet only matches if its market equals that id.
						DebugLog.error("RDLOG", "[MetroCategoryFragment][onItemClick]sKeyword NULL");showLoadingDialog(); return;
					} else
						selectedSymbol.setSymbolId(market);

					// A cached packet is delivered at once; otherwise the pending selection waits
					// for onSymbolListPacket.
					SymbolListPacket info = requestQueue.getSymbolCategoryByKeyword(selectedSymbol.getServiceId(), market);
					if (info == null) {
						// When the catalog is not yet loaded, selectedSymbol stays set so
						// onSymbolListPacket can deliver it when the data arrives.
						showLoadingDialog(); return;
					}
					deliverSelectedSymbol(info);
				}
			}

		}
	};


	/**
	 * Order matters: the adapter and grid are set up first, the list is cleared, the category
	 * packet is fetched, then items are filled and registered for quotes.
	 */
	private void reloadItems() {
		if (layoutProvider == null) return;

		if (adapter == null) {
			setupGridView();

			int gw = gridView.getWidth(), gh = gridView.getHeight();
			Rect rect = layoutProvider.getPadding();
			// Cell width = (grid width minus left/right padding and column gaps) / columns.
			// Example: width 400, padding 20+20, gap 10, 3 columns gives (400-(40+20))/3 = 113,
			// and a fallback height of (113/6)*5 = 90 when no scaler exists.
			int h = layoutProvider.getHorizontalSpacing(); int w = layoutProvider.getColumnCount(), i_w = (gw - (rect.left + rect.right + h*(w - 1)))/w;
			itemHeight = (null != screenScaler) ? screenScaler.scaleY(80) : (i_w/6)*5;
		}

		// Only the list and map are cleared here; quote subscriptions are dropped by releaseItems,
		// which onReload calls first.
		if (items != null) items.clear(); keyToPosition.clear(); if (adapter != null) adapter.notifyDataSetChanged();

		// categoryId must be set before populateItems, which ignores packets whose market differs
		// from it.
		this.serviceId = layoutProvider.getServiceId(); this.categoryId = layoutProvider.getCategoryId(); SymbolListPacket info = requestQueue.getSymbolCategoryByKeyword(serviceId, categoryId); if (info == null) {
			showLoadingDialog();
			return;
		}

		populateItems(info);

		//	fill symbol info
        if (items == null) return;

		if (items != null) {
			// Ids shorter than three characters or starting with "10_" are mapped without a quote
			// subscription; other ids on service 0xF1 are neither registered nor mapped, so their
			// cells never refresh.
			StockItem symbol; int iSize = items.size(); for (int i = 0; i < iSize; i++) {
				String id; symbol = items.get(i).symbol;
                if (isSpecialSymbol(symbol.symbolId)) {
                    info = requestQueue.getSymbolCategoryByKeyword(serviceId, categoryId); if (info == null) {
                        showLoadingDialog();
                        return;
                    }   id = symbol.serviceId + "_" + symbol.symbolId;
				} else if(symbol.serviceId == (byte)0xF1){
					continue;
				} else {
					requestQueue.regSymbol(symbol.serviceId, symbol.symbolId); symbol.setSymbolInfo(requestQueue.getData(symbol.serviceId, symbol.symbolId));
					id = symbol.serviceId + "_" + symbol.symbolId;
				}

				keyToPosition.put(id, i);
			}
		}

		if (adapter != null) adapter.notifyDataSetChanged();
	}

	/**
	 * Unregisters the old items before reloadItems fetches the category again from the provider.
	 */
	public void onReload() {
		releaseItems();
		reloadItems();
	}

    /**
     * Example: "10_ABC" and "AB" return true, while "2330" returns false.
     */
    private boolean isSpecialSymbol(String symbolId) {
		if(symbolId.length() < 3) return true;
		
		String substring = symbolId.substring(0, 3); if (true == substring.equals("10_")) return true;
		return false;
	}

    /**
     * Same registration and mapping rules as the loop in reloadItems, applied once a catalog
     * arrives through onSymbolListPacket.
     */
    private void registerItems() {
		for (int i = 0; i < items.size(); i++) {
			StockItem symbol = items.get(i).symbol;
			if (!isSpecialSymbol(symbol.symbolId)) {
				if (symbol.serviceId == (byte)0xF1) continue;
				requestQueue.regSymbol(symbol.serviceId, symbol.symbolId); symbol.setSymbolInfo(requestQueue.getData(symbol.serviceId, symbol.symbolId));
			}
			keyToPosition.put(symbol.serviceId + "_" + symbol.symbolId, i);
		}
		if (adapter != null) adapter.notifyDataSetChanged();
	}

    /**
     * Appends to items without clearing them, so the caller is expected to have cleared the list
     * already.
     */
    private boolean populateItems(SymbolListPacket symbolInfo) {
        // A catalog for another category is ignored; false lets onSymbolListPacket try it as a
        // selection reply.
        if (false == symbolInfo.market.equals(categoryId)) return false;

		ArrayList<SymbolObj> symbols = symbolInfo.symbols;

		for (int i = 0; i < symbols.size(); i++) {
			SymbolObj symbol = symbols.get(i);

			StockItem sym = new StockItem(symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName());
			ListItem item = new ListItem();

			item.symbol = sym;
			// Ids containing "#" become full quote cells; all others show the name only.
			if (!sym.symbolId.contains("#"))
				item.type = 0;
			else
				item.type = 1;

			items.add(item);
		}

		adapter.notifyDataSetChanged();

		dismissProgressDialog();

		return true;
	}

    /**
     * Delivers only when a listener exists, a tap is pending and the packet's market equals the
     * pending keyword.
     */
    private boolean deliverSelectedSymbol(SymbolListPacket symbolInfo) {
        if (listener == null) return false; if (selectedSymbol == null) return false; if (false == symbolInfo.market.equals(selectedSymbol.getSymbolId())) return false;

		listener.onSymbolSelected(symbolInfo.mode == 0 ? true : false,
                selectedSymbol.getSymbolId(), selectedSymbol.getSymbolName(), symbolInfo.symbols);
		// Cleared so that a later packet with the same market is not delivered twice.
		selectedSymbol = null;

		dismissProgressDialog();

		return true;
	}

    public void onSymbolUpdate(byte serviceId, String symbolId, ArrayList<Integer> sessions) {
		refreshItemByKey(serviceId, symbolId, sessions);
	}

    public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> sessions) {
		refreshItemByKey(serviceId, symbolId, sessions);
	}

	/**
	 * Each packet is first tried as the current category's catalog and, if its market differs, as
	 * the answer to a pending tap. A missing listener drops both kinds.
	 */
	public void onSymbolListPacket(SymbolListPacket symbolInfo) {
		if (symbolInfo == null) {
			DebugLog.error("RDLOG", "[MetroCategoryFragment][onCatalogListRecovery]info NULL");
            return;
        }
        if (listener == null) {
            DebugLog.error("RDLOG", "[MetroCategoryFragment][onCatalogListRecovery]m_onListener NULL");
            return;
        }

        if (true == populateItems(symbolInfo)) { registerItems(); return; }

		deliverSelectedSymbol(symbolInfo);
	}

	//************************************************************
	private synchronized void refreshItemByKey(byte serviceId, String symbolId, ArrayList<Integer> sessions) {
		String key = serviceId + "_" + symbolId;

		if (keyToPosition == null || keyToPosition.get(key) == null) return;

		refreshItemView(keyToPosition.get(key));
	}

	private void showLoadingDialog() {
		dismissProgressDialog();
        // The dialog can be cancelled; cancelling drops the pending tap so a late packet is not
        // delivered.
        progressDialog = ProgressDialog.show(getActivity(),"", "回補資料中......",true,true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                selectedSymbol = null;
            }
        });
	}

	private void dismissProgressDialog() {
		if(progressDialog == null) return;
		progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * Every item is unregistered except those on service 0xF1, which were never registered;
	 * keyToPosition is left for reloadItems to clear.
	 */
	private void releaseItems() {
		if (items == null) return;

		for (ListItem info : items) {
			StockItem item = info.symbol; if (item != null) {
                if (item.serviceId != (byte)0xF1) requestQueue.unRegSymbol(item.serviceId, item.symbolId);
            }
		}

		items.clear();
	}

	private void refreshItemView(int position) {
		if (adapter == null || gridView == null) return;

		// getChildAt returns null for cells off screen, so only visible type 1 cells are redrawn.
		// Example: first visible 4 and position 6 gives child 2.
		ListItem info = items.get(position); int first = gridView.getFirstVisiblePosition(); View view = gridView.getChildAt(position - first); if (view != null && info.type == 1) {
			ViewHolder viewHolder = (ViewHolder) view.getTag(); adapter.bindFullItem(position, view, viewHolder, info.symbol, true);
        }
	}
}

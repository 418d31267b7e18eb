/*
 * Shows a watch list as a grid of quote tiles and keeps each tile current as quote data arrives.
 * rebuildList copies the items from a DataProvider found on the parent fragment or the activity
 * into quoteList, turns them into ListRow entries for GridAdapter, and records each symbol's row
 * in rowIndexMap under a "serviceId_symbolId" key. Update callbacks such as onSymbolsUpdated and
 * onTickUpdated look up that map and rebind only the matching visible tile through refreshRow.
 * refreshRunnable polls checkAllLoaded, which moves items between service ids 16 and 122 and
 * rekeys the map as it goes. Taps and long presses become FragmentListener calls or open a
 * FunctionChange_PopupWindow.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import httpRequester.FDC.item.FDCNewsItem;

import com.midero.wellaBex.R;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.colors.SymbolColors;
import app.config.parser.SymbolManager;
import ui.BidAskPresenter;
import ui.GridSelectionHelper2;
import ui.ChangeFormatter;
import ui.TextSizer;
import layout.ScreenAdapter;
import layout.ScaledScreenAdapter;
import app.model.OffsetTable;
import app.model.ToggleState;
import regions.RegionLookup;
import app.quote2.StockItem;

import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.SymbolQuote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melreRen.base.MBkUIFragment;
import melreRen.ui.MiniTendency.MiniTendencyView;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.VerticalScrollGridView;
import melreRen.ui.popup.functionChangeView.FunctionChange_PopupWindow;

/**
 * Lifecycle hooks drive the data flow: onDataReady builds the list and starts polling,
 * onQuoteDisconnected unsubscribes and drops the list, and onDetach clears the collaborators found
 * in onAttach.
 */
public class MetroQuoteUsVersionFragment extends MBkUIFragment {
	/**
	 * Set in onAttach from the parent fragment or the activity; several click paths call it
	 * without a null check, so those paths assume the fragment is attached.
	 */
	private FragmentListener fragmentListener;
	/**
	 * Returns the quoteList field at call time, so callers see null after onQuoteDisconnected and
	 * the new list after each rebuildList.
	 */
	private QuoteListProvider quoteListProvider = new QuoteListProvider() {
		@Override
		public ArrayList<StockItem> getQuotes() {
			return quoteList;
		}
	};

	public QuoteListProvider getQuoteListProvider() {
		return quoteListProvider;
	}

	/**
	 * Replaced by a fresh list in rebuildList and set to null on disconnect; quote rows are added
	 * to rows first and in the same order, so an index here is also the row index.
	 */
	private ArrayList<StockItem> quoteList;

	/**
	 * The local row handling runs first and the listener then receives the same mask.
	 */
	@Override
	public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> mask) {
		updateItemState(serviceId, symbolId, mask);
		if (null != fragmentListener) {
			fragmentListener.onQuoteUpdated(serviceId, symbolId, mask);
		}
	}

	/**
	 * Builds the same key format rowIndexMap uses; for service 16 and symbol X the key is "16_X".
	 * Ticks for symbols that have no row are ignored.
	 */
	@Override
	public void onTickUpdated(byte serviceId, String symbolId) {
		String strKey;
		strKey = (int) serviceId + "_" + symbolId;

		if (null != rowIndexMap && null != rowIndexMap.get(strKey)) {
			int nIndex = rowIndexMap.get(strKey);
			refreshRow(nIndex);
		}
	}

	/**
	 * Same lookup as onTickUpdated: an added symbol is repainted only if it already has a row.
	 */
	@Override
	public void onSymbolAdded(byte serviceId, String symbolId) {
		String strKey;
		strKey = (int) serviceId + "_" + symbolId;

		if (null != rowIndexMap && null != rowIndexMap.get(strKey)) {
			int nIndex = rowIndexMap.get(strKey);
			refreshRow(nIndex);
		}
	}

	/**
	 * Callbacks to the owner, which is the parent fragment or the activity as resolved in
	 * onAttach.
	 */
	public interface FragmentListener {
		void onQuoteListRefresh(MetroQuoteUsVersionFragment fragment, ArrayList<StockItem> quoteList);
		void onItemSelected(int colIndex, StockItem quote);
		void onColumnAction(StockItem quote, int action, int hisType, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType);
		void onItemAction(MetroQuoteUsVersionFragment fragment, byte serviceId, String symbolId, int action);
		void onQuoteUpdated(byte serviceId, String symbolId, ArrayList<Integer> mask);
		void onRefresh();
		void onQuoteRemoved(byte serviceId, String symbolId);
		void onAddClicked(MetroQuoteUsVersionFragment fragment);
		void onEditClicked(MetroQuoteUsVersionFragment fragment);
		void onListChanged(ArrayList<StockItem> quoteList);
	}

	public interface QuoteListProvider {
		ArrayList<StockItem> getQuotes();
	}

	/**
	 * Supplies layout metrics, the quote items and popup entries; setupGrid and rebuildList return
	 * at once while no DataProvider is attached.
	 */
	public interface DataProvider {
		int getColumnCount(Context context);
		int getColumnSpacing();
		int getHorizontalSpacing();
		boolean isEmptyVisible();
		boolean isReady();
		boolean isQuickTradeEnabled();
		boolean hasFooter();
		boolean isFeatureEnabled(byte serviceId);
		ArrayList<StockItem> getQuoteItems();
		int getDefaultIcon();
		Rect getGridPadding();
		ArrayList<CategoryItem> getPopupItems(byte serviceId, String symbolId, int action);
	}

	/**
	 * Resolved on the grandparent fragment or the activity; the returned type picks a badge
	 * drawable in bindQuoteItem, and 0 hides both badges.
	 */
	public interface BadgeProvider {
		int getBadgeType(StockItem item);
	}

	private BadgeProvider ownerBadgeProvider = null;

	/**
	 * Feeds the popup with the entries the DataProvider offers for a symbol and action.
	 */
	private FunctionChange_PopupWindow.ItemProvider popupDataListener = new FunctionChange_PopupWindow.ItemProvider() {
		@Override
		public ArrayList<CategoryItem> queryItems(byte serviceId, String symbolId, int action) {
			return dataProvider.getPopupItems(serviceId, symbolId, action);
		}
	};

	/**
	 * Forwards the popup choice to the owner as an item action on this fragment.
	 */
	private FunctionChange_PopupWindow.SelectListener popupActionListener = new FunctionChange_PopupWindow.SelectListener() {
		@Override
		public void onItemChosen(byte serviceId, String symbolId, int action) {
			fragmentListener.onItemAction(MetroQuoteUsVersionFragment.this, serviceId, symbolId, action);
		}
	};
	/**
	 * Attached to the header button in initViews; only a click on watchListAddBtn reaches
	 * onAddClicked, while every click is still reported to the tracking helper.
	 */
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if (v.getId() == R.id.watchListAddBtn) {
				fragmentListener.onAddClicked(MetroQuoteUsVersionFragment.this);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	private DataProvider dataProvider;

	private Context context;
	private VerticalScrollGridView gridView;
	private GridAdapter gridAdapter;
	/**
	 * Assigned in applyTheme; rebuildList and getView read its scaled density, so applyTheme must
	 * have run before either.
	 */
	private ScreenAdapter scaleHelper;

	/**
	 * Key source for stockRequester: count and itemAt follow quoteList and return 0 or null when
	 * it is null or the index is past the end, so the helper never reads outside the list.
	 */
	private GridSelectionHelper2.KeyProvider gridDataSource = new GridSelectionHelper2.KeyProvider() {
		@Override
		public int count() {
			if (null == quoteList) {
				return 0;
			}

			return quoteList.size();
		}

		@Override
		public String itemAt(int index) {
			if (null == quoteList) {
				return null;
			}

			if (index >= quoteList.size()) {
				return null;
			}

			StockItem item = quoteList.get(index);
			if (null == item) {
				return null;
			}
			// Byte.toString gives the signed decimal, the same text as the int cast used in the
			// update callbacks, so serviceId 16 yields "16_" followed by the symbol.
			return Byte.toString(item.serviceId) + "_" + item.symbolId;
		}
	};

	/**
	 * Called by stockRequester for an index; it registers the symbol with requestQueue and seeds
	 * the item with its current quote and market status. Returns true only when it registered, and
	 * false when requestQueue is null, the index is out of range or the key is already loaded.
	 */
	private GridSelectionHelper2.GridItemUpdater gridSelectionListener = new GridSelectionHelper2.GridItemUpdater() {
		StockItem lastItem = null;

		@Override
		public boolean isVisible(int index) {
			if (index >= 0 && index < quoteList.size()) {
				if (null == requestQueue) {
					return false;
				}

				// 重新设置商品参数
				lastItem = quoteList.get(index);
				String key = stockRequester.keyOf(lastItem);

				// 新加入的项目需要重新注册
				if (!stockRequester.isLoaded(key)) {
					requestQueue.regSymbol(lastItem.serviceId, lastItem.symbolId);
					lastItem.setSymbolInfo(requestQueue.getData(lastItem.serviceId, lastItem.symbolId));
					lastItem.setExtraInfo(requestQueue.getMarketStatus(lastItem.serviceId, lastItem.symbolId));
					return true;
				}
			}
			return false;
		}
	};

	private SharedPreferences prefs;

	/**
	 * Maps "serviceId_symbolId" to the item's index in quoteList and rows; filled by rebuildList,
	 * rekeyed when an item moves between services 16 and 122, and empty before the first rebuild,
	 * so every lookup before then misses.
	 */
	private HashMap<String, Integer> rowIndexMap = new HashMap();
	/**
	 * WRAP_CONTENT until rebuildList sets it to 118 scaled units; new tile frames take their
	 * height from this field at inflation time.
	 */
	private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Written only by selectionCallback.
	 */
	private Integer selectedIndex = null;

	private FunctionChange_PopupWindow popupWindow;
	private GridSelectionHelper2 stockRequester;

	/**
	 * Runs refreshRunnable; the no-argument Handler binds to the looper of the thread that created
	 * the fragment, so polling runs there.
	 */
	private Handler handler = new Handler();

	/**
	 * One grid cell: type 1 holds a quote, 0 is a blank filler, 2 the add tile and 3 the load
	 * tile, as placeholder binding and click handling treat them.
	 */
	private class ListRow {
		StockItem quote = null;
		int type = 1;
	}

	private ArrayList<ListRow> rows = new ArrayList<ListRow>();

	/**
	 * Drawable for the header button in the empty state; -1 means unset, and both -1 and 0 leave
	 * the button image untouched.
	 */
	private int iconRes = -1;
	private ImageButton backButton;
	private LinearLayout emptyView;
	/**
	 * True when the mask holds 0, 6 or 7; only such masks repaint the row in updateItemState. A
	 * mask of [2, 6] returns true on its second entry.
	 */
	private boolean containsTradeFlag(ArrayList<Integer> mask) {
		for(int t=0; t < mask.size(); t++) {
			if (mask.get(t) == 0 || mask.get(t) == 7 || mask.get(t) == 6) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebinds every row that has an on-screen view, so a fragment returning to the foreground
	 * shows current data; refreshRow skips rows without a visible view.
	 */
	@Override
	public void onStart() {
		super.onStart();

		for(int t=0; t < rows.size(); ++t) {
			refreshRow(t);
		}
	}

	/**
	 * Message 100 is sent by removeFromSpecialGroup; delivering it through the queue calls
	 * onQuoteListRefresh later from the looper instead of in the middle of the caller's loop.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					fragmentListener.onQuoteListRefresh(MetroQuoteUsVersionFragment.this, quoteList);
					break;
				default:
					super.handleMessage(msg);
			}
		}
	};

	/**
	 * Polled by refreshRunnable. A full item is settled, and if selected it leaves the 122 group
	 * and its row is repainted. Other items get one tryConsume: on success an item in service 122
	 * moves back to 16 and a selected item in 16 moves to 122; on failure the result becomes false
	 * so polling continues. Only rowIndexMap and item fields change here, never quoteList, so the
	 * for-each loop is not disturbed.
	 */
	private boolean checkAllLoaded() {
		boolean isCompleted = true;
		for (StockItem item : quoteList) {
			if (item.isFull()) {
				if (item.selected) {
					removeFromSpecialGroup(item);
					String strKey = stockRequester.keyOf(item);
					int row = rowIndexMap.get(strKey);
					refreshRow(row);
				}
				continue;
			}

			if (item.tryConsume()) {
				if (item.serviceId == 122) {
					moveFromSpecialGroup(item);
				} else if(item.serviceId == 16) {
					if (item.selected) {
						moveToSpecialGroup(item);
					}
				}

			} else {
				isCompleted = false;
			}
		}

		return isCompleted;
	}

	/**
	 * Row-level tap: a quote row requests action 0, the load tile opens edit and the add tile
	 * opens add. The index comes from holder.position, updated on every bind, and is checked
	 * against rows so a view from a longer list does nothing.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();

			int index = holder.position;
			if (null != fragmentListener && index >= 0 && index < rows.size()) {
				ListRow row = rows.get(index);
				if (row.quote != null) {
					fragmentListener.onItemAction(MetroQuoteUsVersionFragment.this, row.quote.serviceId, row.quote.symbolId, 0);
				} else if (row.type == 3) {
					fragmentListener.onEditClicked(MetroQuoteUsVersionFragment.this);
				} else if (row.type == 2) {
					fragmentListener.onAddClicked(MetroQuoteUsVersionFragment.this);
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Long press on a whole tile. With the KEY_LONG_TOUCH_BEEN preference on and the stored action
	 * among the popup entries, that action runs at once; otherwise the popup is filled for the
	 * symbol and centred over the grid. With the preference on but the action not offered it still
	 * reaches the popup, without switching its mode. Any non-null view consumes the press even
	 * when nothing is shown.
	 */
	View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (v != null) {
				ViewHolder holder = (ViewHolder) v.getTag();

				int index = holder.position;
				if (null != fragmentListener && index >= 0 && index < rows.size()) {
					ListRow row = rows.get(index);
					if (row.quote != null) {

						if (prefs.getBoolean("KEY_LONG_TOUCH_BEEN", false)) {

							int action = prefs.getInt("KEY_LONG_TOUCH_ACTION", -1);
							if (hasLongTouchAction(row.quote.serviceId, row.quote.symbolId, action)) {
								fragmentListener.onItemAction(MetroQuoteUsVersionFragment.this, row.quote.serviceId, row.quote.symbolId, action);
								return true;
							}

						}else {
							popupWindow.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);
						}

						popupWindow.update(row.quote.serviceId, row.quote.symbolId, row.quote.name, getDecimalDigits(row.quote.serviceId, row.quote.symbolId));
						// Show it as a popup on top of the parent window.
						popupWindow.showAtLocation(gridView, Gravity.CENTER, 0, 0);
					}
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * True only when the DataProvider returns a non-empty list containing an entry whose id equals
	 * the action; a null or empty list gives false.
	 */
	private boolean hasLongTouchAction(byte serviceId, String symbolId, int action) {

		ArrayList<CategoryItem> items = dataProvider.getPopupItems(serviceId, symbolId, getDecimalDigits(serviceId, symbolId));
		if(items == null || items.isEmpty())
			return false;

		for(int i= 0; i < items.size(); ++i){
			if(items.get(i).id == action)
				return true;
		}

		return false;
	}
	/**
	 * Reads field 50 of the symbol's quote as an int; -2 comes back for a null symbol, no
	 * requestQueue, serviceId -1, or a quote that is missing, not ready or lacks the field. The
	 * value goes to the popup with the symbol.
	 */
	private int getDecimalDigits(byte serviceId, String symbolId){
		if(null == symbolId || null == requestQueue || -1 == serviceId)
			return -2;

		int decimalDigits = -2;

		SymbolQuote symbolQuote = requestQueue.getData(serviceId, symbolId);

		if(null != symbolQuote && symbolQuote.isReady() && symbolQuote.hasField(50))
				decimalDigits = (int)symbolQuote.getValue(50);

		return decimalDigits;
	}
	/**
	 * Recreates all derived state from dataProvider.getQuoteItems(): quoteList, rows, rowIndexMap
	 * and the empty view. The adapter is built on first use, and the items are copied into a new
	 * list so later changes to the provider's list reach the grid only on the next rebuild.
	 */
	private void rebuildList() {
		if (dataProvider == null)
			return;

		if (null == gridAdapter) {
			setupGrid();
		}

		if (null != quoteList) {
			quoteList = null;
		}

		// Tile height in pixels; at a scaled density of 2.0 this is 236.
		itemHeight = (int) (118.0f * scaleHelper.getScaledDensity());

		if (rows != null) {
			rows.clear();
		}
		// Cleared together with rows so no key points at a row index from the previous list.
		rowIndexMap.clear();

		final ArrayList<StockItem> list = new ArrayList<>();
		list.clear();
		for (StockItem item : dataProvider.getQuoteItems()) {
			list.add(item);
		}
		quoteList = list;

		// The listener gets the new items while rows is still empty and the adapter not yet
		// notified.
		if (fragmentListener != null) {
			fragmentListener.onListChanged(quoteList);
		}

		int itemCount = quoteList.size();
		if (null != quoteList) {
			// The empty view replaces the grid only when the provider asks for it and there are no
			// items; iconRes then sets the header button image.
			if (true == dataProvider.isEmptyVisible() && itemCount == 0) {
				emptyView.setVisibility(View.VISIBLE);
				if (-1 != iconRes && 0 != iconRes) {
					backButton.setImageResource(iconRes);
				}
				gridView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}

			// Created once and kept across rebuilds; onQuoteDisconnected drops it so the next
			// rebuild starts with nothing loaded.
			if (null == stockRequester) {
				stockRequester = new GridSelectionHelper2(1, gridDataSource, gridSelectionListener);
			}

			// 整理数据，组合搜索KEY用于反查
			for (int t=0; t < itemCount; ++t) {
				StockItem item = quoteList.get(t);

				// Items with serviceId -15 still get a row but no map entry, so update callbacks
				// never repaint them and unsubscribeAll skips them.
				if (item.serviceId != -15) {
					String strKey = Integer.toString(item.serviceId) + "_" + item.symbolId;
					rowIndexMap.put(strKey, t);
				}

				ListRow row = new ListRow();
				row.quote = item;
				row.type = 1;
				rows.add(row);
			}
		}

		// Footer rows follow the quotes: an odd count first gets one blank filler, then the add
		// and load tiles. With 3 items rows hold 3 quotes, a filler, add and load, 6 in all; with
		// 0 or 2 items no filler is added.
		if (dataProvider.hasFooter()) {
			if (0 != itemCount && 0 != itemCount % 2) {
				ListRow row = new ListRow();
				row.quote = null;
				row.type = 0;
				rows.add(row);
			}

			ListRow rowAdd = new ListRow();
			rowAdd.quote = null;
			rowAdd.type = 2;
			rows.add(rowAdd);

			ListRow rowLoad = new ListRow();
			rowLoad.quote = null;
			rowLoad.type = 3;
			rows.add(rowLoad);
		}

		// The adapter exists here unless setupGrid returned early.
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Applies the provider's column count, spacing and optional padding to the grid and installs a
	 * new GridAdapter; called from initViews and from rebuildList when no adapter exists. Needs
	 * gridView, so initViews must have bound it.
	 */
	private void setupGrid() {
		if (dataProvider == null) {
			return;
		}

		Rect padding = new Rect();

		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridView.setNumColumns(dataProvider.getColumnCount(context));
		gridView.setHorizontalSpacing(dataProvider.getHorizontalSpacing());
		gridView.setVerticalSpacing(dataProvider.getColumnSpacing());

		if (dataProvider.getGridPadding() != null) {
			padding = dataProvider.getGridPadding();
			gridView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		}

		gridAdapter = null;
		gridAdapter = new GridAdapter();
		gridView.setAdapter(gridAdapter);

		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Unregisters every loaded symbol and resets the helper, then rebinds so visible tiles are
	 * drawn again.
	 */
	@Override
	public void onDataReset() {
		unsubscribeAll();

		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handled the same way as onSymbolsChanged.
	 */
	@Override
	public void onSymbolsUpdated(byte serviceId, String symbolId, ArrayList<Integer> mask) {
		updateItemState(serviceId, symbolId, mask);
		if (fragmentListener != null) {
			fragmentListener.onQuoteUpdated(serviceId, symbolId, mask);
		}
	}

	/**
	 * Synchronized on the fragment. Any non-empty mask first takes a selected item out of the 122
	 * group, which clears selected and queues the list refresh message. The row is then repainted
	 * only when the mask carries a flag accepted by containsTradeFlag; a mask of [2] changes
	 * selection state but repaints nothing.
	 */
	synchronized private void updateItemState(byte serviceId, String symbolId, ArrayList<Integer> mask) {
		String strKey;
		strKey = (int) serviceId + "_" + symbolId;

		// if flagL = true, remove from s
		if (mask.size() > 0) {
			Integer index = rowIndexMap.get(strKey);
			if (null != index) {
				StockItem item = quoteList.get(index);
				if (item.selected) {
					removeFromSpecialGroup(item);
				}
			}
		}

		// Symbols without a row, including serviceId -15 items, stop here.
		if (null == rowIndexMap || null == rowIndexMap.get(strKey)) {
			return;
		}

		int itemIndex = rowIndexMap.get(strKey);
		if (containsTradeFlag(mask)) {
			refreshRow(itemIndex);
		}
	}

	/**
	 * Rebinds one row in place without notifying the adapter. Only rows on screen have a child
	 * view: with the first visible position at 4, row 6 maps to child 2, and a row outside the
	 * visible window yields null and is skipped. rowIndex must be within rows.
	 */
	private void refreshRow(int rowIndex) {
		if (gridAdapter != null && gridView != null) {
			ListRow row = rows.get(rowIndex);
			int first = gridView.getFirstVisiblePosition();
			View itemView = gridView.getChildAt(rowIndex - first);

			if (itemView != null) {
				ViewHolder holder = (ViewHolder) itemView.getTag();
				gridAdapter.bindQuoteItem(rowIndex, itemView, holder, row.quote, true);
			}
		}
	}

	/**
	 * Adapter over rows; every cell uses the same layout and is switched between quote and
	 * placeholder content on each bind.
	 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (null != rows) {
				return rows.size();
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (null != rows) {
				return rows.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each bind reports the position being drawn to stockRequester, then inflates and scales a
		 * new view once or reuses the holder of a recycled one, and fills it for the row type.
		 */
		@Override
		public View getView(final int position, View row, ViewGroup parent) {
			if (null != stockRequester) {
				stockRequester.updateRange(position);
			}

			ViewHolder holder;
			if (row == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(context);

				row = inflater.inflate(R.layout.adapter_stock_item_style_two, parent, false);

				holder.rootLayout = row.findViewById(R.id.adapter_stock_item_style_two_rootlayout);
				holder.rootLayout.setAlpha(0f);

				holder.headerLayout = row.findViewById(R.id.adapter_stock_item_style_two_header_layout);
				holder.touchLayout = row.findViewById(R.id.adapter_stock_item_style_two_touch_layout);
				holder.leftPanel = row.findViewById(R.id.adapter_stock_item_style_two_left_shade);

				holder.bodyLayout = row.findViewById(R.id.adapter_stock_item_style_two_body_layout);
				holder.sideLayout = row.findViewById(R.id.adapter_stock_item_style_two_side_layout);
				holder.priceLayout = row.findViewById(R.id.adapter_stock_item_style_two_price_layout);
				holder.actionLayout = row.findViewById(R.id.adapter_stock_item_style_two_action_layout);
				holder.contentLayout = row.findViewById(R.id.adapter_stock_item_style_two_up_content_layout);
				holder.hintLayout = row.findViewById(R.id.adapter_stock_item_style_two_content_hint_layout);
				holder.highlightLayout = row.findViewById(R.id.adapter_stock_item_style_two_thin_hint_layout);

				holder.tendencyView = row.findViewById(R.id.adapter_stock_item_style_two_mini_tendency_view);
				holder.iconRight = row.findViewById(R.id.adapter_stock_item_style_two_right_icon);

				holder.nameText = row.findViewById(R.id.adapter_stock_item_style_two_name_text);
				holder.priceText = row.findViewById(R.id.adapter_stock_item_style_two_last_text);
				holder.diffText = row.findViewById(R.id.adapter_stock_item_style_two_change_text);
				holder.diffIcon = row.findViewById(R.id.adapter_stock_item_style_two_change_icon);
				holder.rateText = row.findViewById(R.id.adapter_stock_item_style_two_percent_text);
				holder.headerText = row.findViewById(R.id.adapter_stock_item_style_two_header_text);

				holder.smallIcon = row.findViewById(R.id.adapter_stock_item_style_two_small_icon);
				holder.flagTop = row.findViewById(R.id.adapter_stock_item_style_two_instrument_flag_Top);
				holder.flagDown = row.findViewById(R.id.adapter_stock_item_style_two_instrument_flag_Down);
				holder.flagUp = row.findViewById(R.id.adapter_stock_item_style_two_instrument_flag_Up);

				holder.badgeLeft = row.findViewById(R.id.adapter_stock_item_style_two_badge_left_text);
				holder.badgeRight = row.findViewById(R.id.adapter_stock_item_style_two_badge_right_text);

				holder.extraPanel = row.findViewById(R.id.adapter_stock_item_style_two_extra_info_shade);
				holder.iconLeft = row.findViewById(R.id.adapter_stock_item_style_two_image_left);

				scaleHelper.adaptView(holder.nameText);
				scaleHelper.adaptView(holder.priceLayout);
				scaleHelper.adaptView(holder.touchLayout);

				scaleHelper.adaptView(holder.priceText);
				scaleHelper.adaptView(holder.diffText);
				scaleHelper.adaptView(holder.diffIcon);
				scaleHelper.adaptView(holder.rateText);

				ScaledScreenAdapter.getScaledInstance(context).adaptView(holder.badgeLeft);
				ScaledScreenAdapter.getScaledInstance(context).adaptView(holder.badgeRight);

				scaleHelper.adaptView(row.findViewById(R.id.adapter_stock_item_style_two_instrument_flag_layout));
				scaleHelper.adaptView(holder.iconRight);
				scaleHelper.adaptView(row.findViewById(R.id.adapter_stock_item_style_two_right_arrow));

				// Height for the name, price and right badge, e.g. 76 px at a scaled density of
				// 2.0; it shadows the tile height field, which is why the frame below names that
				// field through the outer class.
				int itemHeight = (int)(38.0f * scaleHelper.getScaledDensity());
				holder.nameText.getLayoutParams().height = itemHeight;
				holder.priceLayout.getLayoutParams().height = itemHeight;
				holder.badgeRight.getLayoutParams().height = itemHeight;

				// 调整 Badge 尺寸，避免超出 padding
				int padding = scaleHelper.scaleY(8.0);
				// Shrinks the left badge to a square of the remaining height only when its height
				// exceeds it; with 76 px and a padding of 16 px the square is 60 px.
				int badgeAreaHeight = itemHeight - padding;
				if (holder.badgeLeft.getLayoutParams().height > badgeAreaHeight) {
					holder.badgeLeft.getLayoutParams().width = badgeAreaHeight;
					holder.badgeLeft.getLayoutParams().height = badgeAreaHeight;
				}

				((FrameLayout) row.findViewById(R.id.adapter_stock_item_style_two_display_frame)).setLayoutParams(
					new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MetroQuoteUsVersionFragment.this.itemHeight));

				holder.tendencyView.setMaxDisplayTickRatio(0.5);
				holder.tendencyView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

				row.setOnLongClickListener(itemLongClickListener);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// A view is returned unbound when position is past the end of rows.
			if (rows.size() <= position) {
				return row;
			}

			ListRow rowItem = rows.get(position);
			// Rows of any type other than 1, and type 1 rows without a quote, get placeholder
			// content.
			if (rowItem.type != 1) {
				bindPlaceholderItem(row, holder, rowItem);
			} else if (rowItem.quote != null) {
				bindQuoteItem(position, row, holder, rowItem.quote, false);
			} else {
				bindPlaceholderItem(row, holder, rowItem);
			}

			// Set after binding so click handlers reading the holder find the row this view now
			// shows.
			holder.position = position;

			return row;
		}

		/**
		 * Shows dashes and a flat state for a tile without a quote and drops its click and
		 * long-press handlers, so a recycled view cannot fire actions for the symbol it showed
		 * before.
		 */
		private void resetItemView(View row, ViewHolder holder) {
			setDashText(holder.priceText);
			setDashText(holder.diffText);

			holder.diffIcon.setVisibility(View.GONE);
			setDashText(holder.rateText);

			holder.tendencyView.reset();

			holder.badgeLeft.setVisibility(View.GONE);

			holder.bodyLayout.setBackgroundResource(R.drawable.gray_right_less_round_rect_up);

			holder.contentLayout.setOnClickListener(null);
			holder.contentLayout.setOnLongClickListener(null);
			holder.nameText.setOnClickListener(null);
			holder.touchLayout.setOnLongClickListener(null);
			row.setOnLongClickListener(null);
		}

		/**
		 * Dash text uses trend colour 2.
		 */
		private void setDashText(TextView textView) {
			textView.setTextColor(SymbolColors.getTrendColor(2));
			textView.setText("-");
		}
		/**
		 * Type 2 and 3 rows show the header strip with the add or load drawable; any other row,
		 * such as the filler, hides the header and side panels so the cell is blank.
		 */
		public void bindPlaceholderItem(View row, ViewHolder holder, ListRow data) {
			holder.leftPanel.setVisibility(View.INVISIBLE);
			holder.sideLayout.setVisibility(View.INVISIBLE);

			if (data.type == 2) { //--add
				holder.headerLayout.setVisibility(View.VISIBLE);
				holder.headerText.setBackgroundResource(R.drawable.adapter_stock_item_header_add);
			} else if (data.type == 3) { //-- load
				holder.headerLayout.setVisibility(View.VISIBLE);
				holder.headerText.setBackgroundResource(R.drawable.adapter_stock_item_header_load);
			} else {
				holder.headerLayout.setVisibility(View.GONE);
				holder.sideLayout.setVisibility(View.GONE);
				holder.leftPanel.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Fills a quote tile from requestQueue: name, price fields, flags, region icon, mini
		 * chart, trend colours, click handlers and badge. It returns early when item or
		 * requestQueue is null, and after resetItemView when the quote itself is missing, so only
		 * a present quote gets handlers attached.
		 */
		public void bindQuoteItem(int position, View row, ViewHolder holder, final StockItem item, Boolean isRefresh) {
			holder.leftPanel.setVisibility(View.VISIBLE);
			holder.sideLayout.setVisibility(View.VISIBLE);
			holder.headerLayout.setVisibility(View.GONE);
			holder.iconLeft.setVisibility(View.INVISIBLE);
			holder.rootLayout.setAlpha(0f);

			// 重置行数据显示状态
			if (item == null || requestQueue == null) {
				return;
			}

			SymbolQuote quote = requestQueue.getData(item.serviceId, item.symbolId);
			MinData minData = requestQueue.getMinuteData(item.serviceId, item.symbolId);
			OffsetTable offsetTable = requestQueue.getSectionTime(item.serviceId, item.symbolId);
			ToggleState feature = requestQueue.getMarketStatus(item.serviceId, item.symbolId);

			String name = (null == quote) ? "" : quote.getText(47);

			// The quote name is kept only when a provider exists, feature 16 is off and the name
			// is non-empty; otherwise the symbol id is shown, or "-" when that is empty too.
			if (null != dataProvider && !dataProvider.isFeatureEnabled((byte) 16) && null != name && !name.isEmpty()) {

			} else {
				name = "";
			}

			if (!name.isEmpty()) {
				holder.nameText.setText(name);
			} else {
				String symbolId = item.symbolId;
				if (!TextUtils.isEmpty(symbolId)) {
					holder.nameText.setText(symbolId);
				} else {
					holder.nameText.setText("-");
				}
			}


			holder.iconLeft.setVisibility(View.INVISIBLE);
			holder.contentLayout.setVisibility(View.VISIBLE);
			BidAskPresenter bidAskPresenter = new BidAskPresenter(quote, feature);
			{
				boolean isShowActionBtn = false;

				// Fields for price, change and percent: 0, 6 and 7 by default, switched to 83, 116
				// and 117 when the presenter reports a trade and field 84 is non-zero. In the
				// default case the change formatter styles the price text first.
				int field = 0;
				int field_diff = 6;
				int field_rate = 7;
				if (bidAskPresenter.hasTrade() && 0.0 != quote.getValue(84)) {
					field = 83;
					field_diff = 116;
					field_rate = 117;
				} else {
					new ChangeFormatter(quote).applyFormat(holder.priceText);
				}

				// The action area becomes clickable with action 34 when the quote carries trade
				// flags or the presenter reports a trade or a book; otherwise its listener is
				// cleared so a recycled view keeps none.
				if (quote != null && !quote.hasNoTradeFlags()) {
					if(dataProvider != null && true == dataProvider.isQuickTradeEnabled()) {
						holder.flagTop.setVisibility(View.VISIBLE);
					}
					isShowActionBtn = true;
				} else {
					holder.flagTop.setVisibility(View.GONE);
				}
				if (bidAskPresenter.hasTrade()) {
					isShowActionBtn = true;
					holder.flagUp.setVisibility(View.VISIBLE);
				} else {
					holder.flagUp.setVisibility(View.GONE);
				}
				if (bidAskPresenter.hasBook()) {
					isShowActionBtn = true;
					holder.flagDown.setVisibility(View.VISIBLE);
				} else {
					holder.flagDown.setVisibility(View.GONE);
				}

				if (isShowActionBtn) {
					holder.actionLayout.setOnClickListener(new View.OnClickListener() {
							   @Override
							   @SensorsDataInstrumented
							   public void onClick(View v) {
								   fragmentListener.onItemAction(
									   MetroQuoteUsVersionFragment.this, item.serviceId, item.symbolId, 34);
								    SensorsDataAutoTrackHelper.trackViewOnClick(v);
							   }
						   }
					);
				} else {
					holder.actionLayout.setOnClickListener(null);
				}


				// Cleared first so a recycled view does not keep another region's icon; a region
				// with no icon returns -1 and the image stays empty.
				holder.smallIcon.setImageResource(0);
				int smallIconRes = RegionLookup.getRegion(item.serviceId, item.symbolId).uiGetSmallIconRes();
				if (smallIconRes != -1) {
                    holder.smallIcon.setVisibility(View.VISIBLE);
					holder.smallIcon.setImageResource(smallIconRes);
				}


				// A missing quote ends the bind here with dashes, after the name, flags and icon
				// are already set.
				if (null == quote) {
					resetItemView(row, holder);
					return;
				}


				// The change and percent icons are sized to 12 scaled units, e.g. 24 px at density
				// 2.0.
				PriceTextView.bindPriceDefault(holder.priceText, quote, field);
				PriceTextView.bindIconPriceDefault(holder.diffText, holder.diffIcon, quote, field_diff, getActivity(), (int) (12.0f * scaleHelper.getScaledDensity()));
				PriceTextView.bindPriceSignedDefault(holder.rateText, quote, field_rate, getActivity(), (int) (12.0f * scaleHelper.getScaledDensity()));

				// 分时图
				updateRowData(holder, quote, minData, offsetTable);

				{
					// Trend comes from field 83 when a trade exists and that field is non-zero,
					// else from field 0. States 0 and 1 colour the tile red with an up arrow or
					// green with a down arrow; 3 and 4 use the same colours with gray price text
					// and a coloured highlight strip; any other state gets the flat arrow and gray
					// backgrounds.
					int trendState = 0;
					if ((bidAskPresenter.hasTrade() && 0.0 != quote.getValue(83))) {
						trendState = quote.getTrendState(83);

					} else  {
						trendState = quote.getTrendState(0);
					}


					switch (trendState) {
						case 3:
							holder.priceText.setTextColor(SymbolColors.colorLightGray);
							holder.diffText.setTextColor(SymbolColors.colorLightRed);
							holder.rateText.setTextColor(SymbolColors.colorLightRed);
							holder.diffIcon.setImageResource(R.drawable.up_arrow_icon);

							holder.highlightLayout.setBackgroundColor(SymbolColors.colorRed);
							holder.bodyLayout.setBackgroundResource(R.drawable.gray_right_less_round_rect_up);

							holder.priceText.setBackgroundColor(SymbolColors.colorRed);
							holder.priceLayout.setBackgroundColor(SymbolColors.colorNavy);
							break;
						case 0:
							holder.diffText.setTextColor(SymbolColors.colorLightRed);
							holder.rateText.setTextColor(SymbolColors.colorLightRed);
							holder.diffIcon.setImageResource(R.drawable.up_arrow_icon);
							holder.bodyLayout.setBackgroundResource(R.drawable.red_right_less_round_rect_up);

							holder.priceText.setBackgroundColor(SymbolColors.colorRed);
							holder.priceLayout.setBackgroundColor(SymbolColors.colorNavy);
							holder.highlightLayout.setBackgroundColor(0);
							break;
						case 1:
							holder.diffText.setTextColor(SymbolColors.colorLightGreen);
							holder.rateText.setTextColor(SymbolColors.colorLightGreen);
							holder.diffIcon.setImageResource(R.drawable.green_down_arrow_icon);
							holder.bodyLayout.setBackgroundResource(R.drawable.green_right_less_round_rect_up);

							holder.priceText.setBackgroundColor(SymbolColors.colorBrightGreen);
							holder.priceLayout.setBackgroundColor(SymbolColors.colorNavy);
							holder.highlightLayout.setBackgroundColor(0);
							break;
						case 4:
							holder.priceText.setTextColor(SymbolColors.colorLightGray);
							holder.diffText.setTextColor(SymbolColors.colorLightGreen);
							holder.rateText.setTextColor(SymbolColors.colorLightGreen);
							holder.diffIcon.setImageResource(R.drawable.green_down_arrow_icon);

							holder.highlightLayout.setBackgroundColor(SymbolColors.colorBrightGreen);
							holder.bodyLayout.setBackgroundResource(R.drawable.gray_right_less_round_rect_up);

							holder.priceText.setBackgroundColor(SymbolColors.colorBrightGreen);
							holder.priceLayout.setBackgroundColor(SymbolColors.colorNavy);
							break;
						default:
							holder.highlightLayout.setBackgroundColor(0);
							holder.bodyLayout.setBackgroundResource(R.drawable.gray_right_less_round_rect_up);
							holder.diffIcon.setImageResource(R.drawable.flat_arrow_icon);
							holder.sideLayout.setBackgroundResource(R.drawable.gray_left_less_round_rect);

							holder.priceLayout.setBackgroundColor(SymbolColors.colorNavy);
							break;
					}
				}

				// Runs after the switch, so this background replaces the price background set by
				// any trend case.
				holder.priceText.setBackgroundResource(R.drawable.lite_gray_right_corner);

				// 点击最后事件
				int type = 0;
				// Column id passed to the content handlers: 83 when a trade with a non-zero field
				// 83 exists, else 0; the name text and touch area pass 47 instead.
				if (bidAskPresenter.hasTrade() && 0.0 != quote.getValue(83)) {
					type = 83;
				}

				holder.contentLayout.setOnClickListener(
					new ItemClickHandler(position, type));

				holder.contentLayout.setOnLongClickListener(
					new ItemClickHandler(position, type));

				holder.contentLayout.invalidate();

				holder.nameText.setOnClickListener(
					new ItemClickHandler(position, 47));
				holder.touchLayout.setOnLongClickListener(
					new ItemClickHandler(position, 47));
				// Set again because resetItemView clears it when this recycled view earlier showed
				// a tile without a quote.
				row.setOnLongClickListener(itemLongClickListener);

				// A positive type shows both badges and picks the left drawable, with types above
				// 9 falling to the default; 0 hides both.
				int badgeType = 0;
				if (ownerBadgeProvider != null) {
					badgeType = ownerBadgeProvider.getBadgeType(item);
				}

				if (badgeType > 0) {
					holder.badgeLeft.setVisibility(View.VISIBLE);
					holder.badgeRight.setVisibility(View.VISIBLE);
				}

				switch (badgeType) {
					case 0:
						holder.badgeLeft.setVisibility(View.GONE);
						holder.badgeRight.setVisibility(View.GONE);
						break;
					case 1:
						holder.badgeLeft.setBackgroundResource(R.drawable.state_letter_one_circle);
						break;
					case 2:
						holder.badgeLeft.setBackgroundResource(R.drawable.state_letter_info_circle);
						break;
					case 3:
						holder.badgeLeft.setBackgroundResource(R.drawable.state_letter_question_circle);
						break;
					case 4:
						holder.badgeLeft.setBackgroundResource(R.drawable.state_letter_plus_circle);
						break;
					case 5:
						holder.badgeLeft.setBackgroundResource(R.drawable.state_letter_e_circle);
						break;
					case 6:
						holder.badgeLeft.setBackgroundResource(R.drawable.state_letter_double_hex);
						break;
					case 7:
						holder.badgeLeft.setBackgroundResource(R.drawable.state_letter_one_hex);
						break;
					case 8:
						holder.badgeLeft.setBackgroundResource(R.drawable.state_letter_n_hex);
						break;
					case 9:
						holder.badgeLeft.setBackgroundResource(R.drawable.state_letter_e_hex);
						break;
					default:
						holder.badgeLeft.setBackgroundResource(R.drawable.state_letter_assest_circle);
						break;
				}
				holder.badgeLeft.bringToFront();
				holder.badgeRight.bringToFront();

                // Either badge selects the item with column 0 and then requests action 13 for it.
                holder.badgeLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						fragmentListener.onItemSelected(0, item);
						fragmentListener.onItemAction(MetroQuoteUsVersionFragment.this, item.serviceId, item.symbolId, 13);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});

				holder.badgeRight.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						fragmentListener.onItemSelected(0, item);
						fragmentListener.onItemAction(MetroQuoteUsVersionFragment.this, item.serviceId, item.symbolId, 13);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});

			}
		}
	}

	/**
	 * Skips the mini chart when SymbolManager reports a price scale of 2.0 for the symbol;
	 * otherwise the chart is set only when quote, minute data and section table are present and
	 * their counts are non-zero.
	 */
	private void updateRowData(ViewHolder holder, SymbolQuote quote, MinData minData, OffsetTable offsetTable) {
		boolean bIndex = (2.0 == SymbolManager.getInstance().getPriceScale(quote.getMarketType(), quote.getSymbolCode(), quote));
		if (bIndex) {
			return;
		}

		if (isValidQuote(quote, minData, offsetTable)) {
			holder.tendencyView.setData(quote, minData, offsetTable);
		}
	}

	private boolean isValidQuote(SymbolQuote quote, MinData minData, OffsetTable offsetTable) {
		return quote != null && minData != null && minData.getCount() != 0 && offsetTable != null && offsetTable.count != 0;
	}

	// grid列表上的按钮事件
	class ItemClickHandler implements View.OnClickListener, View.OnLongClickListener {
		/**
		 * Row index and column id captured at bind time; the row is looked up again in rows on
		 * each event, and the event is ignored if the index no longer fits.
		 */
		private int position, column;

		ItemClickHandler(int position, int column) {
			this.position = position;
			this.column = column;
		}

		/**
		 * A quote row selects the item with 1 and sends column action 0 for the captured column;
		 * load and add tiles open edit and add.
		 */
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if (null != fragmentListener && position >= 0 && position < rows.size()) {
				ListRow row = rows.get(position);
				if (row.quote != null) {
					fragmentListener.onItemSelected(1, row.quote);
					fragmentListener.onColumnAction(row.quote, 0, column,
						T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
				} else if (row.type == 3) {
					fragmentListener.onEditClicked(MetroQuoteUsVersionFragment.this);
				} else if (row.type == 2) {
					fragmentListener.onAddClicked(MetroQuoteUsVersionFragment.this);
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}

		/**
		 * Same long-press logic as itemLongClickListener, but the preset action is sent as a
		 * column action carrying the captured column.
		 */
		@Override
		public boolean onLongClick(View v) {
			if (v != null) {
				if (null != fragmentListener && position >= 0 && position < rows.size()) {
					ListRow row = rows.get(position);
					if (row.quote != null) {

						if (prefs.getBoolean("KEY_LONG_TOUCH_BEEN", false)) {

							int action = prefs.getInt("KEY_LONG_TOUCH_ACTION", -1);
							if (hasLongTouchAction(row.quote.serviceId, row.quote.symbolId, action)) {
								fragmentListener.onColumnAction(row.quote, action, column,
									T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
								return true;
							}

						} else {
							popupWindow.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);
						}

						popupWindow.update(row.quote.serviceId, row.quote.symbolId, row.quote.name, getDecimalDigits(row.quote.serviceId, row.quote.symbolId));
						// Show it as a popup on top of the parent window.
						popupWindow.showAtLocation(gridView, Gravity.CENTER, 0, 0);
					}
				}

				return true;
			}

			return false;
		}
	}

	/**
	 * Keeps the last non-null index; a null selection leaves selectedIndex unchanged.
	 */
	private TextSizer.SelectionCallback selectionCallback = new TextSizer.SelectionCallback() {
		@Override
		public void onSelected(Integer index) {
			if (null != index) {
				selectedIndex = index;
			}
		}
	};

	/**
	 * Caches the views of one tile so binds avoid findViewById; position is the row last bound
	 * into this view.
	 */
	class ViewHolder {
		//parent view
		LinearLayout rootLayout;

		RelativeLayout headerLayout;
		RelativeLayout actionLayout;
		RelativeLayout touchLayout;
		RelativeLayout leftPanel;
		LinearLayout bodyLayout;
		LinearLayout sideLayout;
		LinearLayout priceLayout;

		LinearLayout contentLayout = null;
		RelativeLayout hintLayout = null;
		LinearLayout highlightLayout = null;
		MiniTendencyView tendencyView;

		RelativeLayout extraPanel;

		ImageView iconLeft;
		ImageView iconRight;

		ImageView smallIcon = null;
		ImageView flagTop = null;
		ImageView flagDown = null;
		ImageView flagUp = null;

		TextView nameText = null;
		TextView priceText = null;
		TextView diffText = null;
		ImageView diffIcon = null;
		TextView rateText = null;

		TextView headerText = null;

		ImageView badgeLeft = null;
		ImageView badgeRight = null;

		int position = 0;
	}
	/**
	 * Polls checkAllLoaded every 500 ms while the provider is ready. Once every item is complete
	 * it removes any pending copy of itself and stops; it also stops when the provider is missing
	 * or not ready, since it is reposted only from the not-complete branch.
	 */
	private Runnable refreshRunnable = new Runnable(){
		final int delayMillis = 500;
		@Override
		public void run() {

			if(dataProvider != null && dataProvider.isReady()){

				boolean isCompleted = checkAllLoaded();

				if (isCompleted) {
					handler.removeCallbacks(this);
				}else {
					handler.postDelayed(this, delayMillis);
				}
			}
		}
	};

	/**
	 * The list and map must exist before the first poll reads them, and the owner is told last,
	 * after the grid holds the new rows.
	 */
	@Override
	protected void onDataReady() {
		rebuildList();
		handler.post(refreshRunnable);
		fragmentListener.onRefresh();
	}

	/**
	 * Unsubscribes before clearing, since unsubscribeAll walks quoteList and stockRequester; both
	 * are then dropped so the next onDataReady rebuilds from scratch, and any pending poll is
	 * cancelled.
	 */
	@Override
	protected void onQuoteDisconnected() {
		unsubscribeAll();
		rows.clear();
		stockRequester = null;
		quoteList = null;
        handler.removeCallbacks(refreshRunnable);
	}
	/**
	 * Unregisters every loaded symbol except null and serviceId -15 entries, then resets the
	 * helper. Needs stockRequester whenever quoteList is non-null, which rebuildList ensures by
	 * creating it alongside the list.
	 */
	private void unsubscribeAll() {
		if (null==quoteList)
			return;

		for (StockItem item : quoteList) {
			if ((null == item) || (item.serviceId == -15)) {
				continue;
			}

			String key = Byte.toString(item.serviceId) + "_" + item.symbolId;
			if (stockRequester.isLoaded(key)) {
				requestQueue.unRegSymbol(item.serviceId, item.symbolId);
			}
		}

		stockRequester.reset();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_metro_style_one;
	}

	/**
	 * Binds the header button, empty view and grid, hides the empty view when the provider has no
	 * footer, and builds the adapter; the preferences and popup used by long presses are created
	 * here, so long presses depend on this having run.
	 */
	@Override
	protected void initViews(LayoutInflater inflater, View view) {
		context = getActivity();

		backButton = view.findViewById(R.id.watchListAddBtn);
		backButton.setOnClickListener(refreshClickListener);

		emptyView = view.findViewById(R.id.layout_empty_view);
		gridView = view.findViewById(R.id.metroGrid);

		if(dataProvider != null && !dataProvider.hasFooter()){
            emptyView.setVisibility(View.GONE);
		}

		if (rows != null) {
			rows.clear();
		}

		setupGrid();

		// Mode 0 is Context.MODE_PRIVATE; the long-press preference keys are read from this file.
		prefs = getActivity().getSharedPreferences("TheAppInfo", 0);
		popupWindow = new FunctionChange_PopupWindow(context, popupActionListener, popupDataListener, true);
	}

	@Override
	protected void initChildFragments(FragmentManager fm, View rootView) {
	}

	/**
	 * Caches the provider's empty-state icon once, here.
	 */
	@Override
	protected void setupListeners(View view) {
		if (dataProvider != null) {
			iconRes = dataProvider.getDefaultIcon();
		}
	}

	/**
	 * Stores the screen adapter used for tile sizing and scales the header button.
	 */
	@Override
	protected void applyTheme(View view, ScreenAdapter screenAdapter) {
		scaleHelper = screenAdapter;
		screenAdapter.adaptView(backButton);
	}

	/**
	 * Resolves collaborators by interface: the parent fragment may supply the data provider and
	 * listener, the grandparent the badge provider. The activity is checked afterwards, so where
	 * both implement an interface the activity's implementation is kept.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Fragment parent1 = getParentFragment();
		Fragment parent2 = getParentFragment() != null ? getParentFragment().getParentFragment() : null;
		if (parent1 instanceof DataProvider) dataProvider = (DataProvider) parent1;
		if (parent1 instanceof FragmentListener) fragmentListener = (FragmentListener) parent1;
		if (parent2 instanceof BadgeProvider) ownerBadgeProvider = (BadgeProvider) parent2;

		if (activity instanceof DataProvider) dataProvider = (DataProvider) activity;
		if (activity instanceof FragmentListener) fragmentListener = (FragmentListener) activity;
		if (activity instanceof BadgeProvider) ownerBadgeProvider = (BadgeProvider) activity;
	}

	/**
	 * Drops all collaborators and the grid item updater so the fragment keeps no references to its
	 * former host.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		dataProvider = null;
		fragmentListener = null;
		ownerBadgeProvider = null;

		gridSelectionListener = null;
	}

	/**
	 * A news update repaints all visible rows; the list content itself does not change.
	 */
	@Override
	public void onNewsList(List<FDCNewsItem> list) {
		for (int t=0; t < rows.size(); ++t) {
			refreshRow(t);
		}
	}

	/**
	 * Repaints and reports the removal only for symbols that have a row; other keys are ignored.
	 */
	@Override
	public void onSymbolCleared(byte serviceId, String symbolId) {
		String strKey;
		strKey = (int) serviceId + "_" + symbolId;

        if (null != rowIndexMap && null != rowIndexMap.get(strKey)) {
            int nIndex = rowIndexMap.get(strKey);
            refreshRow(nIndex);

            if (null != fragmentListener) {
                fragmentListener.onQuoteRemoved(serviceId, symbolId);
            }
        }
	}

	/**
	 * Moves a selected item from service 16 into 122: its old subscription is dropped if loaded,
	 * serviceId and selected change, and the row index moves to the new key. Nothing happens when
	 * the item has no row, and the 122 symbol is not registered here.
	 */
	private void moveToSpecialGroup(StockItem item) {
		String strKey = stockRequester.keyOf(item);
		Integer index = rowIndexMap.get(strKey);

        if (null != index) {
            if (stockRequester.isLoaded(strKey)) {
                requestQueue.unRegSymbol(item.serviceId, item.symbolId);
                stockRequester.getLoaded().remove(strKey);
            }

            item.serviceId = 122;
            item.selected = false;

            rowIndexMap.remove(strKey);

            strKey = (int) item.serviceId + "_" + item.symbolId;
            rowIndexMap.put(strKey, index);
        }
	}

	/**
	 * Leaves the 122 group: unregisters the 122 subscription if loaded, clears selected and queues
	 * message 100 so the owner refreshes its list; serviceId and rowIndexMap stay as they were.
	 */
	private void removeFromSpecialGroup(StockItem item) {
		String strKey = Byte.toString((byte) 122) + "_" + item.symbolId;
		if (stockRequester.isLoaded(strKey)) {
			requestQueue.unRegSymbol((byte) 122, item.symbolId);
			stockRequester.getLoaded().remove(strKey);
		}

		item.selected = false;

		Message message = new Message();
		message.what = 100;
		messageHandler.sendMessage(message);
	}

	/**
	 * Reverse of moveToSpecialGroup: the item returns to 16 with selected set and its row index
	 * follows to the new key; unless already loaded, the 16 symbol is registered, its countdown
	 * reset, its data seeded and its key marked loaded. With selected set, a later poll can move
	 * it to 122 again.
	 */
	private void moveFromSpecialGroup(StockItem item) {
		String strKey = stockRequester.keyOf(item);
		Integer index = rowIndexMap.get(strKey);

        if (null != index) {
            item.serviceId = 16;
            item.selected = true;

            rowIndexMap.remove(strKey);
            strKey = stockRequester.keyOf(item);
            rowIndexMap.put(strKey, index);

            if (!stockRequester.isLoaded(strKey)) {
                requestQueue.regSymbol(item.serviceId, item.symbolId);
                item.resetCountdown();
                item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
                item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));
                stockRequester.getLoaded().add(strKey);
            }
        }
	}

}

/*
 * Shows the user's stock quotes as a three-column grid from a QuoteDataSource and reports taps,
 * long presses and quote changes through FragmentCallback. The data source and callbacks are found
 * on the parent fragment or the activity at attach time. reloadData rebuilds three structures that
 * must stay aligned: quotes, the symbolPositions map from "serviceId_symbolId" keys to indices,
 * and gridItems, which holds the quote rows plus an optional footer. quoteHelper decides which
 * keys are subscribed on requestQueue, and symbol updates redraw only the matching visible cell.
 * While the data source reports loading, refreshTask polls every 500 ms and moves items between
 * service ids 122 and 16 until all are ready; displayScale from applyTheme must be set before
 * reloadData or getView run.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.colors.SymbolColors;
import com.midero.aBkManager.symbol.SymbolQuote;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper2;
import ui.TextSizer;
import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.VerticalScrollGridView;
import melreRen.ui.popup.functionChangeView.FunctionChange_PopupWindow;
import com.midero.wellaBex.R;
import app.quote2.StockItem;

import java.util.ArrayList;
import java.util.HashMap;

public class MetroQuoteFragmentInHomePage extends MBkUIFragment {
	/**
	 * Copy of the data source's list from the last reload; null before the first reload and after
	 * a disconnect. Its indices match both the quote rows at the front of gridItems and the values
	 * in symbolPositions.
	 */
	private ArrayList<StockItem>	quotes = null;

	/**
	 * Empty implementation handed out by getExtraCallback; the interface declares no methods.
	 */
	private ExtraCallback	extraCallback = new ExtraCallback(){};


	/**
	 * Supplies the popup's action list by passing the same arguments straight to the data source.
	 */
	private FunctionChange_PopupWindow.ItemProvider actionsProvider = new FunctionChange_PopupWindow.ItemProvider() {
		@Override
		public ArrayList<CategoryItem> queryItems(byte serviceId, String symbolId, int dec) {
			return dataSource.getActions(serviceId, symbolId, dec);
		}
	};

	/**
	 * Sends the action picked in the popup to onQuoteAction, the same route as a plain tap but
	 * with the chosen action id instead of 0.
	 */
	private FunctionChange_PopupWindow.SelectListener popupCallback = new FunctionChange_PopupWindow.SelectListener() {
		@Override
		public void onItemChosen(byte serviceId, String symbolId, int action) {
			callback.onQuoteAction(MetroQuoteFragmentInHomePage.this, serviceId, symbolId, action);
		}
	};

	/**
	 * Attached to the empty-state button in initViews; only that button's id triggers onAddStock,
	 * but every click is reported to the auto-track helper.
	 */
	View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.emptyAddButton) {
				callback.onAddStock(MetroQuoteFragmentInHomePage.this);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

    /**
     * Gives GridSelectionHelper2 the row count and a key per row, e.g. serviceId 16 and symbol
     * "ABC" give "16_ABC". Returns null for an index past the end or for a null entry.
     */
    private GridSelectionHelper2.KeyProvider gridDataSource = new GridSelectionHelper2.KeyProvider() {
        @Override
        public int count() {
            if (quotes == null) {
                return 0;
            }
            return quotes.size();
        }

        @Override
        public String itemAt(int i) {
            if (quotes == null) {
                return null;
            }
            if (i >= quotes.size()) {
                return null;
            }
            StockItem st = quotes.get(i);
            if (st == null) {
                return null;
            }
            return Byte.toString(st.serviceId) + "_" + st.symbolId;
        }
    };

    /**
     * Called by the helper for a row index. If that row's key is not loaded, it registers the
     * symbol on requestQueue, copies the current snapshot and market status into the item, and
     * returns true. It returns false when the index is out of range, when there is no queue, or
     * when the key is already loaded.
     */
    private GridSelectionHelper2.GridItemUpdater gridPressCallback = new GridSelectionHelper2.GridItemUpdater() {
        StockItem item = null;

        @Override
        public boolean isVisible(int i) {
            if (i < 0 || i >= quotes.size()) {
                return false;
            }
            if (requestQueue == null) {
                return false;
            }
            item = quotes.get(i);
            String key = quoteHelper.keyOf(item);
            if (!quoteHelper.isLoaded(key)) {
                requestQueue.regSymbol(item.serviceId, item.symbolId);
                item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
                item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));
                return true;
            }
            return false;
        }
    };
	/**
	 * Taken from the grandparent fragment or the activity; the interface declares no methods.
	 */
	private ParentCallback		parentCallback = null;

	private QuoteDataSource		dataSource = null;
	private FragmentCallback	callback = null;
	private SharedPreferences 	prefs = null;
	private Context 			context = null;

	private VerticalScrollGridView  gridView = null;
	private QuoteAdapter 		adapter = null;
	private ScreenAdapter		displayScale = null;
	/**
	 * Key to row index for quotes, and also for gridItems because quote rows come first in the
	 * same order. Items with serviceId -15 get no entry, so updates for them never match a row.
	 */
	private HashMap<String, Integer> symbolPositions = new HashMap<String, Integer>();

	/**
	 * Stays WRAP_CONTENT until reloadData scales it; a cell takes the height current when it was
	 * inflated.
	 */
	private int rowHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
	/**
	 * Takes the last non-null index from selectionListener; a null index leaves the old value.
	 */
	private Integer pendingSelection = null;
	/**
	 * Adapter rows: one per quote, then the optional space, add and edit rows.
	 */
	private ArrayList<GridItem> gridItems = new ArrayList<GridItem>();

	/**
	 * Icon resource id for the empty state; -1 and 0 both keep the layout's own icon.
	 */
	private int defaultColumn = -1;
	private ImageButton emptyIcon = null;
	private LinearLayout emptyLayout = null;

	private GridSelectionHelper2 quoteHelper = null;

	private FunctionChange_PopupWindow popupWindow = null;

	/**
	 * Created with no Looper argument, so it posts refreshTask to the thread that built the
	 * fragment.
	 */
	private Handler handler = new Handler();

	/**
	 * Reads the row index from the ItemViewHolder tag set in getView. A quote row sends action 0,
	 * the add and edit footer rows go to onAddStock and onEditClick, and a space row does nothing.
	 */
	View.OnClickListener quoteClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			ItemViewHolder holder = (ItemViewHolder) v.getTag();
			int index = holder.position;
			if (callback != null) {
				if (index >= 0 && index < gridItems.size()) {
					GridItem item = gridItems.get(index);
					if (item.quote != null) {
						callback.onQuoteAction(MetroQuoteFragmentInHomePage.this, item.quote.serviceId, item.quote.symbolId, 0);
					}
					else {
						if (item.rowType == GridItem.ROWTYPE_EDIT) {
							callback.onEditClick(MetroQuoteFragmentInHomePage.this);
						}
						else if (item.rowType == GridItem.ROWTYPE_ADD) {
							callback.onAddStock(MetroQuoteFragmentInHomePage.this);
						}
					}
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * If the saved preference says a default long-touch action exists and this quote offers it,
	 * that action fires directly. Otherwise the action popup opens centred on the grid; the
	 * popup's mode is set to ACTION only when the preference is off. Any non-null view consumes
	 * the long press.
	 */
	View.OnLongClickListener quoteLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (v != null) {
				ItemViewHolder h = (ItemViewHolder) v.getTag();
				int i = h.position;
				if (callback != null) {
					if (i >= 0 && i < gridItems.size()) {
						GridItem item = gridItems.get(i);
						if (item.quote != null) {
							if (prefs.getBoolean("KEY_LONG_TOUCH_BEEN", false)) {
								int action = prefs.getInt("KEY_LONG_TOUCH_ACTION", -1);
								if (containsAction(item.quote.serviceId, item.quote.symbolId, action)) {
									callback.onQuoteAction(MetroQuoteFragmentInHomePage.this, item.quote.serviceId, item.quote.symbolId, action);
									return true;
								}
							}
							else {
								popupWindow.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);
							}

							popupWindow.update(item.quote.serviceId, item.quote.symbolId, item.quote.name, getDecimalPlaces(item.quote.serviceId, item.quote.symbolId));
							popupWindow.showAtLocation(gridView, Gravity.CENTER, 0, 0);
						}
					}
				}
				return true;
			}
			return false;
		}
	};

	private TextSizer.SelectionListener selectionListener = new TextSizer.SelectionListener() {
		@Override
		public void onSelected(Integer index) {
			if (index != null) {
				pendingSelection = index;
			}
		}
	};

    /**
     * True when any field id is 0, 6 or 7, e.g. [83, 6] gives true and [47] gives false; this
     * decides whether an update redraws the row.
     */
    private boolean containsTradeFlag(ArrayList<Integer> b) {
        for (int i = 0; i < b.size(); ++i) {
            if (b.get(i) == 0 || b.get(i) == 7 || b.get(i) == 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * 所有报价都就绪时返回 true
     */
    private boolean syncQuoteStates() {
        // Visits every quote. Full items that are still selected are scheduled for removal and
        // redrawn. Other items call tryConsume: on success a 122 item is switched to 16, and a
        // selected 16 item is switched back to 122. Any failed tryConsume makes the result false
        // so refreshTask polls again; an empty list returns true.
        boolean allRdy = true;
        for (StockItem item : quotes) {
            if (item.isFull()) {
                if (item.selected) {
                    scheduleRemove(item);
                    String key2 = quoteHelper.keyOf(item);
                    int list_index2 = symbolPositions.get(key2);
                    refreshItemAt(list_index2);
                }
            }
            else {
                if (item.tryConsume()) {
                    if (item.serviceId == 122) {
                        markQuoteAdded(item);
                    }
                    else if (item.serviceId == 16 && item.selected) {
                        markQuoteRemoved(item);
                    }
                }
                else {
                    allRdy = false;
                }
            }
        }
        return allRdy;
    }

	/**
	 * Looks up the quote's actions with its current getDecimalPlaces value and matches on
	 * actionId. The preference default of -1 matches only if some action has id -1.
	 */
	private boolean containsAction(byte serviceId, String symbolId, int action) {
		ArrayList<CategoryItem> v = dataSource.getActions(serviceId, symbolId, getDecimalPlaces(serviceId, symbolId));
		if (v == null || v.isEmpty()) { return false; }
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i).actionId == action) { return true; }
		}
		return false;
	}

	/**
	 * Returns -2 when the symbol is null, there is no queue, serviceId is -1, or the snapshot is
	 * missing, not ready or lacks field 50. Otherwise it returns field 50 cast to int, with any
	 * fraction dropped.
	 */
	private int getDecimalPlaces(byte serviceId, String symbolId) {
		if (symbolId == null) {
			return -2;
		}
		if (null == requestQueue) {
			return -2;
		}
		if (-1 == serviceId) {
			return -2;
		}
		SymbolQuote quoteInfo = requestQueue.getData(serviceId, symbolId);
        int dec = -2;
		if ((quoteInfo != null) && quoteInfo.isReady()) {
			if (quoteInfo.hasField(50)) {
                dec = (int) quoteInfo.getValue(50);
			}
		}
		return dec;
	}

	/**
	 * 重新加载数据
	 */
	private void reloadData() {
		if (dataSource == null) {
			return;
		}
		// The adapter is built lazily, so a reload before initViews has set gridView cannot build
		// it here.
		if (adapter == null) {
			setupGridView();
		}
		if (quotes != null) {
			quotes = null;
		}
		// Uses displayScale, so applyTheme must have run first.
		rowHeight = displayScale.scaleY(60.0d);

		if (gridItems != null) {
			gridItems.clear();
		}
		symbolPositions.clear();
		// Rows come from a fresh list rather than the data source's own list, so later changes to
		// that list do not reach the grid until the next reload. This fragment and the callback
		// share this new list object, while the StockItem objects stay shared with the data
		// source.
		ArrayList<StockItem> extractedQuotes = new ArrayList<>();
		extractedQuotes.clear();
		ArrayList<StockItem> data = dataSource.getQuotes();
		for (StockItem stockItem : data) {
			extractedQuotes.add(stockItem);
		}
		quotes = extractedQuotes;
		if (callback != null) {
			callback.setQuotes(extractedQuotes);
		}
		int size = quotes.size();
		if (quotes != null) {
			// The empty layout shows only when the data source allows it and there are no quotes.
			// Its icon is replaced only when defaultColumn is a real resource id.
			if (dataSource.isEmptyVisible() == true && size == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				if (-1 != defaultColumn && defaultColumn != 0) {
					emptyIcon.setImageResource(defaultColumn);
				}
				gridView.setVisibility(View.GONE);
			}
			else {
				emptyLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
			// The helper is created once and kept across reloads; only onQuoteDisconnected drops
			// it.
			if (null == quoteHelper) {
				quoteHelper = new GridSelectionHelper2(1, gridDataSource, gridPressCallback);
			}
			for (int i = 0; i < size; i++) {
				StockItem item = quotes.get(i);
				if (item.serviceId != -15) {
					String key = item.serviceId + "_" + item.symbolId;
					symbolPositions.put(key, i);
				}
				GridItem gridItem = new GridItem();
				gridItem.quote = item;
				gridItem.rowType = GridItem.ROWTYPE_QUOTE;
				gridItems.add(gridItem);
			}
		}
		// The footer pads an odd count with a space row before the add and edit rows. For example,
		// 5 quotes give 5 quote rows, a space, add and edit, so 8 rows.
		if (dataSource.isFooterVisible()) {
			if (size != 0 && size % 2 != 0) {
				GridItem space = new GridItem();
				space.quote = null;
				space.rowType = GridItem.ROWTYPE_SPACE;
				gridItems.add(space);
			}
			GridItem addItem = new GridItem();
			addItem.quote = null;
			addItem.rowType = GridItem.ROWTYPE_ADD;
			gridItems.add(addItem);

			GridItem editItem = new GridItem();
			editItem.quote = null;
			editItem.rowType = GridItem.ROWTYPE_EDIT;
			gridItems.add(editItem);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets three columns with 20 px horizontal spacing and always installs a new adapter,
	 * replacing any earlier one.
	 */
	private void setupGridView() {
		if (dataSource == null) {
			return;
		}
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(5 * 4);
		gridView.setVerticalSpacing(0);
        gridView.setPadding(10, 0, 10, 0);
		gridView.setBackgroundColor(Color.BLACK);
		if (adapter != null) {
			adapter = null;
		}
		adapter = new QuoteAdapter();
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Synchronized on the fragment because both update callbacks enter here. Any non-empty field
	 * list clears a selected row through scheduleRemove. A redraw happens only when the fields
	 * include 0, 6 or 7: a key "16_ABC" at index 2 with fields [6] redraws row 2.
	 */
	private synchronized void updateQuoteState(byte serviceId, String symbolId, ArrayList<Integer> fields) {
		String key = serviceId + "_" + symbolId;
		int list_index = -1;

        if (fields.size() > 0) {
            if ((symbolPositions.get(key) != null)) {
                list_index = symbolPositions.get(key);
                StockItem item = quotes.get(list_index);
                if (item.selected) {
                    scheduleRemove(item);
                }
            }
        }
        if (symbolPositions != null) {
            if (symbolPositions.get(key) != null) {
                list_index = symbolPositions.get(key);
                if (containsTradeFlag(fields)) {
                    refreshItemAt(list_index);
                }
            }
        }
	}

	/**
	 * Unregisters every loaded key except null items and serviceId -15, then resets the helper.
	 * This uses quoteHelper, so it must run before the helper is dropped.
	 */
	private void releaseSubscriptions() {
		if (quotes == null) {
			return;
		}
		for (StockItem item : quotes) {
			if (item == null) {
				continue;
			}
			if (item.serviceId == -15) {
				continue;
			}
			String key = Byte.toString(item.serviceId) + "_" + item.symbolId;
			if (quoteHelper.isLoaded(key)) {
				requestQueue.unRegSymbol(item.serviceId, item.symbolId);
			}
		}
		quoteHelper.reset();
	}

	/**
	 * Turns a list index into a child index by subtracting the first visible position, e.g. index
	 * 7 with first visible 6 gives child 1. Rows off screen have no child and are skipped until
	 * getView binds them. It passes true, so the fade may run.
	 */
	private void refreshItemAt(int list_index) {
        if (adapter != null && gridView != null) {
            GridItem item = gridItems.get(list_index);
            int visiblePosition = gridView.getFirstVisiblePosition();
            View view = gridView.getChildAt(list_index - visiblePosition);
            if (view != null) {
                ItemViewHolder h = (ItemViewHolder) view.getTag();
                adapter.bindQuoteRow(list_index, view, h, item.quote, true);
            }
        }
	}

	/**
	 * Fades from 1 to 0 over 500 ms; the listener then sets alpha to 0 so the view stays hidden
	 * after the animation ends.
	 */
	private void fadeOut(View view) {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500L);
		animation.setAnimationListener(new MetroQuoteFragmentInHomePage.FadeAnimationListener(view));
		view.startAnimation(animation);
	}

	/**
	 * Only acts on a key present in symbolPositions. It drops the subscription and loaded mark for
	 * the old key, moves the item to serviceId 122 unselected, and re-keys the map to the same
	 * index so later updates still find the row.
	 */
	private void markQuoteRemoved(StockItem item) {
		String key = quoteHelper.keyOf(item);
		int list_index = -1;
		if (symbolPositions.get(key) != null) {
			list_index = symbolPositions.get(key);
			if (quoteHelper.isLoaded(key)) {
				requestQueue.unRegSymbol(item.serviceId, item.symbolId);
                quoteHelper.getLoaded().remove(key);
			}
			item.serviceId = 122;
			item.selected = false;
			symbolPositions.remove(key);
			String key2 = item.serviceId + "_" + item.symbolId;
			symbolPositions.put(key2, list_index);
		}
	}

	/**
	 * Drops the serviceId 122 subscription for this symbol whatever the item's own serviceId, and
	 * clears selected. It then posts message 100, so onQuotesLoaded runs later on the handler's
	 * thread rather than inside the caller; each call posts one message.
	 */
	private void scheduleRemove(StockItem item) {
		String key = Byte.toString((byte) 122) + "_" + item.symbolId;
		if (quoteHelper.isLoaded(key)) {
			requestQueue.unRegSymbol((byte) 122, item.symbolId);
            quoteHelper.getLoaded().remove(key);
		}
		item.selected = false;

		Message msg = new Message();
		msg.what = 100;
		messageHandler.sendMessage(msg);
	}

	/**
	 * The reverse of markQuoteRemoved. It moves the item to serviceId 16, marks it selected and
	 * re-keys the map to the same index. If the new key is not loaded yet, it subscribes, resets
	 * the countdown, refreshes the snapshot and records the key as loaded.
	 */
	private void markQuoteAdded(StockItem item) {
		String key = quoteHelper.keyOf(item);
		int list_index = -1;
		if (symbolPositions.get(key) != null) {
			list_index = symbolPositions.get(key);
			item.serviceId = 16;
			item.selected = true;
			symbolPositions.remove(key);
			String key2 = quoteHelper.keyOf(item);
			symbolPositions.put(key2, list_index);
			if (!quoteHelper.isLoaded(key2)) {
				requestQueue.regSymbol(item.serviceId, item.symbolId);
				item.resetCountdown();
				item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
				item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));
                quoteHelper.getLoaded().add(key2);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				callback.onQuotesLoaded(MetroQuoteFragmentInHomePage.this, quotes);
				break;
			default:
				super.handleMessage(msg);
			}
		};
	};

	@Override
	public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> fields) {
		// Updates the grid first, then forwards the same fields to the callback.
		updateQuoteState(serviceId, symbolId, fields);
		if (this.callback != null) {
			this.callback.onStockChanged(serviceId, symbolId, fields);
		}
	}

	public ExtraCallback getExtraCallback(){
		return this.extraCallback;
	}

	@Override
	public void onDataReset() {
		// Dropping subscriptions and notifying the adapter makes getView call updateRange again,
		// which lets the helper resubscribe the rows that are drawn.
		releaseSubscriptions();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSymbolCleared(byte serviceId, String symbolId) {
		// Only forwards the removal; the grid keeps its rows until the next reload.
		if (this.callback != null) {
			this.callback.onStockRemoved(serviceId, symbolId);
		}
	}

	@Override
	public void onSymbolsUpdated(byte serviceId, String symbolId, ArrayList<Integer> fields) {
		// Handled the same way as onSymbolsChanged.
		updateQuoteState(serviceId, symbolId, fields);
		if (this.callback != null) {
			this.callback.onStockChanged(serviceId, symbolId, fields);
		}
	}

	@Override
	protected void onDataReady() {
		// Order: rebuild rows, start polling, then tell the callback to refresh.
		reloadData();
		handler.post(refreshTask);
		callback.onRefresh();
	}

    /**
     * 刷新Task
     */
    private Runnable refreshTask = new Runnable() {
		final int delayMillis = 500;
		@Override
		public void run() {
			// Runs only while the data source reports loading; otherwise it stops without
			// reposting. It reposts every 500 ms until syncQuoteStates reports every quote ready.
			if (dataSource.isLoading()) {
                if (syncQuoteStates()) {
                    handler.removeCallbacks(this);
                }
                else {
                    handler.postDelayed(this, delayMillis);
                }
            }
		}
	};

	@Override
	protected void onQuoteDisconnected() {
		// Subscriptions are released before quoteHelper is nulled, because releaseSubscriptions
		// uses the helper.
		releaseSubscriptions();
		gridItems.clear();
		quoteHelper = null;
		quotes = null;

		handler.removeCallbacks(refreshTask);
	}

	@Override
	protected int getLayoutId() { return R.layout.fragmentMetroQuote; }

	@Override
	protected void initViews(LayoutInflater inflater, View rootView) {
        // The views found here must exist before setupGridView, reloadData and the listeners use
        // them.
        context = getActivity();
        emptyIcon = (ImageButton) rootView.findViewById(R.id.emptyAddButton);
        emptyIcon.setOnClickListener(addClickListener);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);
        gridView = (VerticalScrollGridView) rootView
                .findViewById(R.id.quoteGrid);

        if (dataSource != null) {
            if (dataSource.isFooterVisible() == false) {
                emptyLayout.setVisibility(View.GONE);
            }
        }

        if (this.gridItems != null) {
            this.gridItems.clear();
        }

        setupGridView();
		// This preference file holds the long-touch flag and default action read by the long-click
		// listeners.
		this.prefs = getActivity().getSharedPreferences("TheAppInfo", Context.MODE_PRIVATE);
		popupWindow = new FunctionChange_PopupWindow(context, popupCallback, actionsProvider, true);
	}

	@Override
	protected void initChildFragments(FragmentManager fm, View v) {

	}

	@Override
	protected void setupListeners(View v) {
		if (dataSource != null) {
			// Only reads the empty-state icon id; it keeps -1 when no data source is attached.
			defaultColumn = dataSource.getDefaultColumn();
		}
	}

	@Override
	protected void applyTheme(View v, ScreenAdapter scale) {
		// Stores the scale that reloadData and getView need for row height, margins and icon
		// sizes.
		this.displayScale = scale;
		displayScale.adaptView(emptyIcon);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Fragment parent_f = getParentFragment();
		Fragment super_p_f = getParentFragment().getParentFragment();

		// The parent fragment is checked first and the activity last, so an activity that
		// implements an interface replaces the parent's implementation.
		if (parent_f instanceof QuoteDataSource) {
			this.dataSource = (QuoteDataSource) parent_f;
		}
		if (parent_f instanceof FragmentCallback) {
			this.callback = (FragmentCallback) parent_f;
		}
		if (super_p_f instanceof ParentCallback) {
			this.parentCallback = (ParentCallback) super_p_f;
		}

		if (activity instanceof QuoteDataSource) {
			this.dataSource = (QuoteDataSource) activity;
		}
		if (activity instanceof FragmentCallback) {
			this.callback = (FragmentCallback) activity;
		}
		if (activity instanceof ParentCallback) {
			this.parentCallback = (ParentCallback) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.dataSource = null;
		this.callback = null;
		this.parentCallback = null;
		this.gridPressCallback = null;
	}

	/**
	 * Everything the grid reads about which quotes to show and how; it is implemented by the
	 * parent fragment or the activity.
	 */
	public interface QuoteDataSource {
		/**
		 * 判断是否加载
		 */
		public abstract boolean isLoading();

		/**
		 * 有没有默认的开启动画
		 */
		public abstract boolean isAnimationEnabled();

		/**
		 * 获得股票报价
		 */
		public abstract ArrayList<StockItem> getQuotes();

		/**
		 * 获得Actions
		 */
		public abstract ArrayList<CategoryItem> getActions(byte serviceId, String symbolId, int dec);

		/**
		 * 是否隐藏
		 */
		public abstract boolean isDjiHidden();

		/**
		 * 是否可见
		 */
		public abstract boolean isSymbolVisible(byte serviceId);

		/**
		 * 是否显示添加脚注
		 */
		public abstract boolean isFooterVisible();

		/**
		 * 空列表时显示的图标资源
		 */
		public abstract int getDefaultColumn();

		/**
		 * With zero quotes, true shows the empty layout and hides the grid.
		 */
		public abstract boolean isEmptyVisible();
	}

	public interface ExtraCallback {
	}

	public interface ParentCallback {
    }

	/**
	 * Receives taps, long-press actions, quote changes and the working quotes list from the grid.
	 */
	public interface FragmentCallback {
		/**
		 * 准备好
		 */
		public abstract void onQuotesLoaded(MetroQuoteFragmentInHomePage fragment, ArrayList<StockItem> quotes);

		public abstract void onQuoteAction(MetroQuoteFragmentInHomePage fragment, byte serviceId, String symbolId, int action);

		public abstract void onItemAction(int selected, StockItem item);

		/**
		 * 排列列的操作
		 */
		public abstract void onGridColumnAction(StockItem item, int selected, int column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType);

		/**
		 * 刷新
		 */
		public abstract void onRefresh();

		public abstract void onStockChanged(byte serviceId, String symbolId, ArrayList<Integer> fields);

		public abstract void onStockRemoved(byte serviceId, String symbolId);

		/**
		 * 添加股票
		 */
		public abstract void onAddStock(MetroQuoteFragmentInHomePage fragment);

		/**
		 * 编辑单击
		 */
		public abstract void onEditClick(MetroQuoteFragmentInHomePage fragment);

		/**
		 * 设置报价
		 */
		public abstract void setQuotes(ArrayList<StockItem> q);
	}

	/**
	 * Bound to one row position and one field id. A click sends onItemAction(1) and then
	 * onGridColumnAction for that field on quote rows, or routes add and edit rows as a row tap
	 * does. A long press reads the row index from the view's holder tag instead of the stored
	 * position.
	 */
	class GridCellListener implements View.OnClickListener, View.OnLongClickListener {
		private int position;
		private int column;
		GridCellListener(int i, int col) {
			position = i;
			column = col;
		}

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if (callback != null) {
				if (position >= 0 && position < gridItems.size()) {
					GridItem item = gridItems.get(position);
					if (item.quote != null) {
						callback.onItemAction(1, item.quote);
						callback.onGridColumnAction(item.quote, 0, this.column,
								T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
					}
					else {
						if (item.rowType == GridItem.ROWTYPE_EDIT) {
							callback.onEditClick(MetroQuoteFragmentInHomePage.this);
						}
						else if (item.rowType == GridItem.ROWTYPE_ADD) {
							callback.onAddStock(MetroQuoteFragmentInHomePage.this);
						}
					}
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}

		@Override
		public boolean onLongClick(View v) {
			if (v != null) {
				ItemViewHolder h = (ItemViewHolder) v.getTag();
				int i = h.position;
				if (callback != null) {
					if (i >= 0 && i < gridItems.size()) {
						GridItem item = gridItems.get(i);
						if (item.quote != null) {
							if (prefs.getBoolean("KEY_LONG_TOUCH_BEEN", false)) {
								int action = prefs.getInt("KEY_LONG_TOUCH_ACTION", -1);
								if (containsAction(item.quote.serviceId, item.quote.symbolId, action)) {
									callback.onGridColumnAction(item.quote, 0, column,
											T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
									return true;
								}
							}
							else {
								popupWindow.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);
							}

							popupWindow.update(item.quote.serviceId, item.quote.symbolId, item.quote.name,getDecimalPlaces(item.quote.serviceId, item.quote.symbolId));
							popupWindow.showAtLocation(gridView, Gravity.CENTER, 0, 0);
						}
					}
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Pins alpha at 1 when the animation starts and at 0 when it ends, so the faded view stays
	 * hidden.
	 */
	public class FadeAnimationListener implements Animation.AnimationListener {
		View view;
		public FadeAnimationListener(View v) {
			view = v;
		}
		@Override
		public void onAnimationStart(Animation animation) {
			view.setAlpha(1.0f);
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			view.setAlpha(0.0f);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws quote rows that are already on screen; rows without a child view are skipped
		// inside refreshItemAt.
		for (int i = 0; i < gridItems.size(); i++) {
			if (gridItems.get(i).quote != null) {
				refreshItemAt(i);
			}
		}
	}

	/**
	 * Draws gridItems; quote rows go through bindQuoteRow and all other rows through
	 * bindSpecialRow.
	 */
	class QuoteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (gridItems != null) {
				return gridItems.size();
			}
			return 0;
		}
		@Override
		public Object getItem(int position) {
			if (gridItems != null) {
				return gridItems.get(position);
			}
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;
			View view = convertView;
			// Tells the helper this position is being drawn, which is how drawn rows get
			// subscribed.
			if (quoteHelper != null) {
				quoteHelper.updateRange(position);
			}
			// New cells start transparent, take the current rowHeight and keep their holder in the
			// view tag for reuse.
			if (convertView == null) {
				holder = new ItemViewHolder();
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.itemMetroQuote, parent, false);
				holder.rowLayout = (LinearLayout) view.findViewById(R.id.rowLayout);
				holder.rowLayout.setAlpha(0.0f);
				holder.badgeLayout = (RelativeLayout) view.findViewById(R.id.badgeLayout);
				holder.actionLayout = (RelativeLayout) view.findViewById(R.id.actionLayout);
				holder.placeholderLayout = (RelativeLayout) view.findViewById(R.id.placeholderLayout);
				holder.marginLayout = (LinearLayout) view.findViewById(R.id.marginLayout);
				holder.column1Layout = (LinearLayout) view.findViewById(R.id.column1Layout);
				holder.column2Layout = (LinearLayout) view.findViewById(R.id.column2Layout);
				holder.column3Layout = (LinearLayout) view.findViewById(R.id.column3Layout);
				holder.rightLayout = (LinearLayout) view.findViewById(R.id.rightLayout);
				holder.nameText = (TextView) view.findViewById(R.id.nameText);
				holder.priceText = (TextView) view.findViewById(R.id.priceText);
				holder.frameLayout = (LinearLayout) view.findViewById(R.id.frameLayout);
				holder.changeText = (TextView) view.findViewById(R.id.changeText);
				holder.percentText = (TextView) view.findViewById(R.id.percentText);
				holder.badgeText = (TextView) view.findViewById(R.id.badgeText);
				holder.icon1 = (ImageView) view.findViewById(R.id.icon1);
				holder.icon2 = (ImageView) view.findViewById(R.id.icon2);

				LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.marginLayout.getLayoutParams();
				if (lp1 != null) {
					lp1.setMargins(displayScale.scaleX(6.0), 0, displayScale.scaleX(6.0), 0);
				}

				LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.priceText.getLayoutParams();
				if (lp2 != null) {
					lp2.setMargins(0, displayScale.scaleY(2.0), 0, 0);
				}

				FrameLayout layout = (FrameLayout) view.findViewById(R.id.cellFrame);
				layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
				view.setOnClickListener(quoteClickListener);
				view.setOnLongClickListener(quoteLongClickListener);
				view.setTag(holder);
			}
			else {
				holder = (ItemViewHolder) view.getTag();
			}
			holder.icon1.setVisibility(View.GONE);
			// A position past the rows returns the view without binding it.
			if (gridItems.size() <= position) {
				return view;
			}
			GridItem item = gridItems.get(position);
			if (item.rowType == GridItem.ROWTYPE_QUOTE && item.quote != null) {
				bindQuoteRow(position, view, holder, item.quote, false);
			}
			else {
				bindSpecialRow(view, holder, item);
			}

			// Set last so the click listeners read the row this view now shows.
			holder.position = position;
			return view;
		}

		/**
		 * 特殊划线(添加+编辑)
		 */
		public void bindSpecialRow(View view, ItemViewHolder holder, GridItem item) {
			// Space rows hide the badge and the second column; add and edit rows show the badge
			// with their own background.
			holder.column1Layout.setVisibility(View.INVISIBLE);
			holder.column2Layout.setVisibility(View.INVISIBLE);
			if (item.rowType == GridItem.ROWTYPE_ADD) {
				holder.badgeLayout.setVisibility(View.VISIBLE);
				holder.badgeText.setBackgroundResource(R.drawable.addButtonBackground);
			}
			else if (item.rowType == GridItem.ROWTYPE_EDIT) {
				holder.badgeLayout.setVisibility(View.VISIBLE);
				holder.badgeText.setBackgroundResource(R.drawable.editButtonBackground);
			}
			else {
				holder.badgeLayout.setVisibility(View.GONE);
				holder.column2Layout.setVisibility(View.GONE);
				holder.column1Layout.setVisibility(View.INVISIBLE);
			}
		}

		public void bindQuoteRow(int i, View view, ItemViewHolder holder, StockItem quote, Boolean isAdapterUpdate) {
			// Resets the shared cell parts first, because a recycled cell may have been a footer
			// row.
			holder.column1Layout.setVisibility(View.VISIBLE);
			holder.column2Layout.setVisibility(View.VISIBLE);
			holder.badgeLayout.setVisibility(View.GONE);

			// Alpha is reset to 0; the fade runs only on refreshItemAt calls and only when the
			// data source enables animation.
			holder.rowLayout.setAlpha(0.0f);
			if ((dataSource.isAnimationEnabled()) && isAdapterUpdate)
				fadeOut(holder.rowLayout);
			// With no snapshot the cell shows only the name over the placeholder.
			if (quote.symbolInfo == null) {
				// 显示作为占位符的着色
				holder.placeholderLayout.setVisibility(View.VISIBLE);
				holder.rightLayout.setVisibility(View.GONE);
				holder.priceText.setVisibility(View.GONE);

				holder.nameText.setText(quote.name);
				return;
			}

			Boolean flagged = SymbolColors.isFlagged(quote.serviceId, quote.symbolId);
			String name1 = quote.name;

			// Field 47 text replaces the name when the data source hides symbols for this
			// serviceId and the text is non-empty.
			String name2 = quote.symbolInfo.getText(47);
			if ((dataSource != null) && !dataSource.isSymbolVisible(quote.serviceId)
					&& (name2 != null && !name2.isEmpty())) {
				name1 = name2;
			}
			// An empty or null name falls back to the symbol id.
			if ((name1 == null) || (name1.isEmpty())) {
				holder.nameText.setText("");
				if (quote.symbolId != null) {
					holder.nameText.setText(quote.symbolId);
				}
			}
			else {
				// When flagged or serviceId is not 16, and serviceId is not 122, a service 21
				// symbol not starting with "#" shows its symbol id. Otherwise TextSizer.adjust
				// runs, e.g. for an unflagged serviceId 16 or any serviceId 122.
				if (((flagged) || (quote.serviceId != 16))
						&& (quote.serviceId != 122)) {
					if ((quote.serviceId == 21)
							&& (!quote.symbolId.startsWith("#"))) {
						name1 = quote.symbolId;
					}
				}
				else {
					TextSizer.adjust(name1);
				}
				holder.nameText.setText(name1);
			}

			BidAskPresenter priceData = new BidAskPresenter(quote.symbolInfo, quote.extraInfo);

			// When hiding is on, every serviceId 101 row except "DJI" shows only the placeholder.
			if ((dataSource.isDjiHidden()) && (quote.serviceId == 101)
					&& (!TextUtils.equals("DJI", quote.symbolId))) {
				/*
				 * 显示作为占位符的着色
				 */
				holder.placeholderLayout.setVisibility(View.VISIBLE);
				holder.rightLayout.setVisibility(View.GONE);
				holder.priceText.setVisibility(View.GONE);
				return;
			}

			holder.placeholderLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.priceText.setVisibility(View.VISIBLE);
			// Active data with a non-zero field 84 shows fields 83, 116 and 117. Otherwise it
			// shows fields 0, 6 and 7, with ChangeFormatter applied to the price.
			if (priceData.isActive() && (0.0D != quote.symbolInfo
					.getValue(84))) {
				PriceTextView.bindPriceDefault(holder.priceText, quote.symbolInfo,
						83);

				PriceTextView.bindPriceSignedDefault(holder.changeText, quote.symbolInfo,
                        116, getActivity(), (int)(9 * displayScale.getScaledDensity()));

				PriceTextView.bindPriceSignedDefault(holder.percentText, quote.symbolInfo,
                        117, getActivity(), (int)(9 * displayScale.getScaledDensity()));
			} else {
				PriceTextView.bindPriceDefault(holder.priceText, quote.symbolInfo, 0);

				new ChangeFormatter(quote.symbolInfo).applyTo(holder.priceText);

				PriceTextView.bindPriceSignedDefault(holder.changeText, quote.symbolInfo,
						6, getActivity(),(int)(9 * displayScale.getScaledDensity()));

				PriceTextView.bindPriceSignedDefault(holder.percentText, quote.symbolInfo,
						7, getActivity(), (int)(9 * displayScale.getScaledDensity()));
			}
			int status;

			// Trend comes from field 83 when active data has a non-zero field 83, otherwise from
			// field 0; this test checks field 83, not 84.
			if ((priceData.isActive())
					&& (0.0D != quote.symbolInfo
							.getValue(83))) {
				status = quote.symbolInfo.getTrendState(83);
			} else {
				status = quote.symbolInfo.getTrendState(0);
			}

			// States 3 and 4 grey the texts and dim column 2 to 0.7. An icon is added when field
			// 6's trend state is 0 for state 3 or 1 for state 4; it is sized scaleY(11) with
			// padding 30% of that. Other states restore full alpha.
			if (status == 3) {
				holder.changeText.setTextColor(SymbolColors.colorLightGray);
				holder.percentText.setTextColor(SymbolColors.colorLightGray);
				holder.priceText.setTextColor(SymbolColors.colorLightGray);
				holder.column2Layout.setAlpha(0.7f);
				holder.column3Layout.setAlpha(1.0f);

				if (quote.symbolInfo
						.getTrendState(6) == 0) {
					Drawable icon = getActivity().getResources().getDrawable(
							R.drawable.stateThreeIcon);

					holder.changeText
							.setCompoundDrawablePadding((int) (displayScale
									.scaleY(11.0) * 0.3));
					icon.setBounds(0, 0, displayScale.scaleY(11.0),
							displayScale.scaleY(11.0));
					holder.changeText.setCompoundDrawables(null, null, icon,
							null);
				}
			} else if (status == 4) {
				holder.changeText.setTextColor(SymbolColors.colorLightGray);
				holder.percentText.setTextColor(SymbolColors.colorLightGray);
				holder.priceText.setTextColor(SymbolColors.colorLightGray);
				holder.column2Layout.setAlpha(0.7f);
				holder.column3Layout.setAlpha(1.0f);

				if (quote.symbolInfo
						.getTrendState(6) == 1) {
					Drawable icon = getActivity().getResources().getDrawable(
							R.drawable.stateFourIcon);
					holder.changeText
							.setCompoundDrawablePadding((int) (displayScale
									.scaleY(11.0) * 0.3));
					icon.setBounds(0, 0, displayScale.scaleY(11.0),
							displayScale.scaleY(11.0));
					holder.changeText.setCompoundDrawables(null, null, icon,
							null);
				}
			} else {
				holder.column2Layout.setAlpha(1.0f);
				holder.column3Layout.setAlpha(1.0f);
			}

			holder.priceText.setBackgroundResource(R.drawable.priceBackground);

			// The name area reports field 47 and the price area reports 83 or 0, using the same
			// test as the trend lookup.
			holder.actionLayout
					.setOnClickListener(new GridCellListener(i,
                            47));

			int price_field = 0;

			if (priceData.isActive()
					&& (0.0D != quote.symbolInfo
							.getValue(83))) {
				price_field = 83;
			}
			holder.rightLayout.setOnClickListener(new GridCellListener(i,
					price_field));

			// Listeners are reattached on every bind, so rows redrawn by refreshItemAt keep their
			// tap handling.
			view.setOnClickListener(quoteClickListener);
			view.setOnLongClickListener(quoteLongClickListener);
		}
	}

	/**
	 * Cached views for one cell; position is the grid row index the click listeners read.
	 */
	class ItemViewHolder {
		LinearLayout rowLayout;
		LinearLayout column1Layout;
		LinearLayout column2Layout;
		LinearLayout column3Layout;
		LinearLayout marginLayout = null;
		LinearLayout frameLayout = null;
		LinearLayout rightLayout = null;
		RelativeLayout badgeLayout = null;
		RelativeLayout actionLayout = null;
		RelativeLayout placeholderLayout = null;
		TextView nameText = null;
		TextView priceText = null;
		TextView changeText = null;
		TextView percentText = null;
		TextView badgeText = null;
		ImageView icon1;
		ImageView icon2;
		int position = 0;
	}

	/**
	 * One adapter row; quote is null for space, add and edit rows.
	 */
	private class GridItem {
		public static final int ROWTYPE_SPACE = 0;
		public static final int ROWTYPE_QUOTE = 1;
		public static final int ROWTYPE_ADD = 2;
		public static final int ROWTYPE_EDIT = 3;
		StockItem quote = null;
		int rowType = ROWTYPE_QUOTE;
	}

}

/*
 * Shows the latest ticks for one symbol as a list, newest first, with a header row whose columns
 * change by service id. The parent fragment or the host context supplies the symbol and sizing
 * through ListDataProvider and receives cell clicks through OrderClickListener. When the service
 * connects, the fragment requests tick data, builds a TickAdapter and starts itself as a
 * background thread. Tick and trade callbacks only set a dirty flag; the thread checks it every
 * 200 ms and posts a message that reloads and redraws the list on the handler's thread. A
 * disconnect releases the tick request and ends the polling loop.
 */
package melreRen.fragment.StockOverview.Function.LastTick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;

import com.midero.wellaBex.R;

import ui.TextSizer;
import app.log.DebugLog;

import app.model.SlotGroup;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

import app.colors.SymbolColors;

/**
 * Acts as the Runnable for its own refresh thread, which onMBkServiceConnected starts.
 */
public class StockLastTickFragment extends MBkUIFragment
		implements Runnable
{
	/**
	 * Filled from the parent fragment or from the host context, and the context wins. A row height
	 * of 0 keeps the default, and a max row count of 0 or less sets no cap.
	 */
	public interface ListDataProvider
	{
		SymbolObj getSymbol();

		int getRowHeight();

		int getMaxRowCount();

		boolean isDataLoaded();
	}

	/**
	 * Sleep between dirty-flag checks in run, so the list redraws at most about five times a
	 * second.
	 */
	private final int refreshIntervalMs = 200;
	/**
	 * Header height before scaling; replaced by the provider's row height when that is nonzero,
	 * then scaled in styleRow.
	 */
	private int rowHeight = 33;

	private byte serviceId;
	private String symbolId;
	private SymbolInfo symbolInfo;
	/**
	 * Null until a service connects; markTickDirty ignores updates while it is null.
	 */
	private SymbolIndicatorCache tickData;

	private ListView             tickList = null;
	private TickAdapter          tickAdapter = null;

	private TextView placeholderView;
	private LinearLayout tickContainer;

	private View rowDivider1 = null;
	private View rowDivider2 = null;
	private View rowDivider3 = null;
	private View rowDivider4 = null;

	private TextView col1View;
	private TextView col2View;
	private TextView col3View;
	private TextView col4View;
	private TextView col5View;

	private LinearLayout headerLayout = null;

	private OrderClickListener orderListener;
	private ListDataProvider dataProvider;

	private Thread refreshThread = null;
	/**
	 * Cleared by onQuoteDisconnected to end the loop in run.
	 */
	private boolean running = false;

	/**
	 * Set by tick and trade callbacks; cleared by the poller when it posts and again by the
	 * handler after reloading.
	 */
	private boolean dataChanged = false;

	/**
	 * While true, tick updates are ignored and the placeholder is shown in place of the list.
	 */
	private boolean suspended = false;

	/**
	 * Receives the column index (12 buy, 14 sell, 0 neutral), the formatted cell value and the
	 * side from RowClickListener.
	 */
	public interface OrderClickListener
	{
		void onOrderClick(int dataIndex, String orderValue,
					T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType,
					QuoteRequestQueue quoteQueue);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// The context checks run after the parent checks, so a host context that implements either
		// interface replaces the parent fragment.
		Fragment parent = getParentFragment();

		if (parent instanceof ListDataProvider)
		{
			dataProvider = (ListDataProvider) parent;
		}
		if (parent instanceof OrderClickListener)
		{
			orderListener = (OrderClickListener) parent;
		}
		if (context instanceof ListDataProvider)
		{
			dataProvider = (ListDataProvider) context;
		}
		if (context instanceof OrderClickListener)
		{
			orderListener = (OrderClickListener) context;
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Later callbacks check dataProvider for null, so they skip provider work after detach.
		dataProvider = null;
		orderListener = null;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_stock_last_tick;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View view)
	{
		tickContainer = (LinearLayout) view.findViewById(R.id.tick_container);
		placeholderView = (TextView) view.findViewById(R.id.tick_placeholder);
		tickList = (ListView) view.findViewById(R.id.tick_list);
		tickList.setSelector(R.drawable.list_selector);

		col1View = (TextView) view.findViewById(R.id.tick_col1);
		col2View = (TextView) view.findViewById(R.id.tick_col2);
		col3View = (TextView) view.findViewById(R.id.tick_col3);
		col4View = (TextView) view.findViewById(R.id.tick_col4);
		col5View = (TextView) view.findViewById(R.id.tick_col5);

		rowDivider1 = view.findViewById(R.id.tick_divider1);
		rowDivider2 = view.findViewById(R.id.tick_divider2);
		rowDivider3 = view.findViewById(R.id.tick_divider3);
		rowDivider4 = view.findViewById(R.id.tick_divider4);

		// Only the service id is taken here; symbolId is set when the service connects.
		if (dataProvider != null)
		{
			SymbolObj symbol = dataProvider.getSymbol();
			if (symbol == null)
			{
				return;
			}
			serviceId = symbol.getServiceId();
		}
	}

	@Override
	protected void initChildFragments(FragmentManager fm, View view) {}

	@Override
	protected void setupListeners(View view) {}

	@Override
	protected void applyTheme(View view, ScreenAdapter m)
	{
		// For service ids 21 and 22 the third header column and the fourth divider are hidden and
		// the other columns resized, matching the hidden side cell in styleRow.
		if (serviceId == 21 || serviceId == 22)
		{
			col3View.setVisibility(View.GONE);
			rowDivider4.setVisibility(View.GONE);
			col1View.getLayoutParams().width =
					getResources().getDimensionPixelSize(R.dimen.tick_col_wide_width);
			col2View.getLayoutParams().width =
					getResources().getDimensionPixelSize(R.dimen.tick_col_width);
			col4View.getLayoutParams().width =
					getResources().getDimensionPixelSize(R.dimen.tick_col_width);
			col5View.getLayoutParams().width =
					getResources().getDimensionPixelSize(R.dimen.tick_col_width);
		}

		if (dataProvider != null)
		{
			applyColumnHeights();
		}

		m.scaleTextView(placeholderView);
		m.scaleTextView(col1View);
		m.scaleTextView(col2View);
		m.scaleTextView(col3View);
		m.scaleTextView(col4View);
		m.scaleTextView(col5View);

		// Each divider's layout height is converted through the screen adapter's scale.
		rowDivider1.getLayoutParams().height =
				m.scaleHeight(rowDivider1.getLayoutParams().height);
		rowDivider2.getLayoutParams().height =
				m.scaleHeight(rowDivider2.getLayoutParams().height);
		rowDivider3.getLayoutParams().height =
				m.scaleHeight(rowDivider3.getLayoutParams().height);
		rowDivider4.getLayoutParams().height =
				m.scaleHeight(rowDivider4.getLayoutParams().height);
	}

	private void resetPlaceholder() {}

	private void applyColumnHeights()
	{
		// A height of 0 means the provider has no preference, so the default of 33 stays and the
		// header columns keep their layout heights.
		int height = dataProvider.getRowHeight();
		if (height == 0)
		{
			return;
		}
		rowHeight = height;

		col1View.getLayoutParams().height = height;
		col2View.getLayoutParams().height = height;
		col3View.getLayoutParams().height = height;
		col4View.getLayoutParams().height = height;
		col5View.getLayoutParams().height = height;
	}

	private void setPlaceholderVisible(boolean isFuture)
	{
		// Callers pass the suspended flag, so the placeholder shows only while suspended.
		placeholderView.setVisibility((true == isFuture) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only sets the flag; the poller picks it up, so a burst of updates within one interval causes
	 * one redraw.
	 */
	private void markTickDirty(byte eSrv, String szSym)
	{
		if (suspended)
		{
			return;
		}
		if (tickData == null)
		{
			return;
		}
		// Both connect paths set symbolId before tickData, so symbolId is non-null here.
		if (serviceId == eSrv && symbolId.equals(szSym))
		{
			dataChanged = true;
		}
	}

	private void refreshIfMatch(byte eSrv, String sId, ArrayList<Integer> vFid)
	{
		// Updates for other services or symbols are ignored; sId must be non-null because equals
		// is called on it.
		if (eSrv != serviceId || !sId.equals(symbolId))
		{
			return;
		}
		// Only field id 143 in the changed list refreshes the placeholder; other field changes
		// leave the view alone.
		if (vFid.contains(143))
		{
			resetPlaceholder();
			setPlaceholderVisible(suspended);
		}
	}

	@Override
	public void onListUpdate(byte eSrv, String sId, ArrayList<Integer> vFid)
	{
		refreshIfMatch(eSrv, sId, vFid);
	}

	@Override
	public void onQuoteUpdate(byte eSrv, String sId, ArrayList<Integer> vFid)
	{
		refreshIfMatch(eSrv, sId, vFid);
	}

	@Override
	public void onTickUpdated(byte eSrv, String sId)
	{
		// The service id is logged as two hex digits, for example 17 becomes "11".
		DebugLog.info("RDTest",
				"[SLTF][onTickRecovery]:" + String.format("%02X_%s", eSrv, sId));
		markTickDirty(eSrv, sId);
	}

	@Override
	public void onDataReady()
	{
		// Releases the tick request for the symbol held before, then requests the provider's
		// current symbol.
		if (symbolId != null)
		{
			quoteServiceHelper.releaseTick(serviceId, symbolId);
		}
		if (dataProvider == null)
		{
			return;
		}

		SymbolObj symbol = dataProvider.getSymbol();
		if (symbol == null)
		{
			return;
		}
		serviceId = symbol.getServiceId();
		symbolId = symbol.getSymbolId();
		quoteServiceHelper.requestTick(serviceId, symbolId);
		// This path neither rebuilds the adapter nor restarts the poller; the adapter reads the
		// new tickData on its next reload.
		tickData = null;
		tickData = quoteServiceHelper.getTickData(serviceId, symbolId);
		DebugLog.info("RDTest",
				"[SLTF][onF1NetServerIsConnect_UI]GetTick:" + String.format(
						"%02X_%s", serviceId, symbolId));
	}

	/**
	 * Resolves the symbol and requests its ticks, then sets the views. Suspended shows only the
	 * placeholder, missing tick data hides the list, and otherwise the adapter is rebuilt and a
	 * new poller thread started.
	 */
	protected void onMBkServiceConnected()
	{
		if (dataProvider == null)
		{
			return;
		}

		SymbolObj symbol = dataProvider.getSymbol();
		if (symbol == null)
		{
			return;
		}
		serviceId = symbol.getServiceId();
		symbolId = symbol.getSymbolId();
		quoteServiceHelper.requestTick(serviceId, symbolId);
		tickData = quoteServiceHelper.getTickData(serviceId, symbolId);
		symbolInfo = quoteServiceHelper.getSymbolInfo(serviceId, symbolId);

		resetPlaceholder();
		// Returns before the adapter is built, so this call starts no poller thread.
		if (true == suspended)
		{
			setPlaceholderVisible(true);
			return;
		}
		setPlaceholderVisible(false);

		// Without tick data the list is hidden and no poller starts.
		if (tickData == null)
		{
			tickList.setVisibility(View.GONE);
			return;
		}
		// The list is made visible only once the data reports ready; otherwise its visibility
		// stays as it was.
		if (tickData.isReady())
		{
			DebugLog.info("RDTest",
					"[SLTF][onMBkServiceConnected]m_TickData.IsDataReady():" + String.format(
							"%02X_%s", serviceId, symbolId));
			tickList.setVisibility(View.VISIBLE);
		}
		// The container is hidden once the provider reports loaded data and shown otherwise.
		if (dataProvider.isDataLoaded())
		{
			tickContainer.setVisibility(View.GONE);
		}
		else
		{
			tickContainer.setVisibility(View.VISIBLE);
		}

		// A new adapter each connect, loaded at once so the first layout has records before any
		// dirty flag is set.
		tickAdapter = new TickAdapter();
		tickList.setAdapter(tickAdapter);
		tickAdapter.reloadTicks();

		// running is set before start so the new thread's loop condition is true on its first
		// check.
		running = true;
		refreshThread = new Thread(this);
		refreshThread.start();
	}

	// The page's hook for the bound quote service, run from the base class's own.
	@Override
	public void bindDataManager(app.market2.QuoteDataManager quoteDataManager, app.market2.NewsDetailLauncher launcher)
	{
		super.bindDataManager(quoteDataManager, launcher);
		onMBkServiceConnected();
	}

	@Override
	protected void onQuoteDisconnected()
	{
		// The poller exits after its current sleep, up to 200 ms after running is cleared.
		if (symbolId != null)
		{
			quoteServiceHelper.releaseTick(serviceId, symbolId);
		}
		running = false;
	}

	// Polls the dirty flag and asks the UI thread to refresh the list.
	@SuppressLint("HandlerLeak")
	@Override
	public void run()
	{
		// Runs until onQuoteDisconnected clears running; each service connect starts a new
		// thread, and at most one refresh message is posted per sleep interval.
		while (running)
		{
			// The flag is cleared before posting, so updates that arrive while the message waits
			// set it again and cause another redraw on a later pass.
			if (dataChanged)
			{
				dataChanged = false;
				// Until an adapter exists no message is posted, and a change flagged then is
				// dropped with the cleared flag.
				if (tickAdapter != null)
				{
					Message msg = new Message();
					msg.what = 314;
					uiHandler.sendMessage(msg);
				}
			}
			try
			{
				// Interruptions are ignored; only running ends the loop.
				Thread.sleep(refreshIntervalMs);
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the fragment, and poller messages are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Reloads records from tickData before notifying, so getCount and getView see the
				// same list.
				case 314:
					tickAdapter.reloadTicks();
					tickAdapter.notifyDataSetChanged();
					dataChanged = false;
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	/**
	 * Rows are drawn in reverse record order. reloadTicks, getCount and getView lock on the
	 * adapter, so the records list is swapped and read under one lock.
	 */
	private class TickAdapter extends BaseAdapter
	{
		private ArrayList<SlotGroup> ticks = null;

		/**
		 * Holder of the row most recently built or recycled in getView, reused across calls.
		 */
		RowHolder holder;

		private class RowHolder
		{
			TextView timeView;
			TextView priceView;
			TextView sideView;
			TextView buyQtyView;
			TextView sellQtyView;
			LinearLayout buyLayout;
			LinearLayout sellLayout;
			LinearLayout neutralLayout;
		}

		class RowClickListener implements View.OnClickListener
		{
			/**
			 * Display row index, mapped back to a record by counting from the end of the list.
			 */
			private int position;

			RowClickListener(int pos)
			{
				position = pos;
			}

			// Passes the clicked column's value and side to the order listener.
			@Override
			@SensorsDataInstrumented
			public void onClick(View view)
			{
				int viewId = view.getId();
				String strVol = "-";
				int colIndex = 0;
				T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType =
						T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
				// Same reverse mapping as getView: with 10 records, row 0 is record 9.
				SlotGroup tick = ticks.get(ticks.size() - 1 - position);

				// Buy and sell cells send their quantity with the matching side and column 12 or
				// 14; the neutral cell sends field 0 with column 0 and the default sell side.
				if (R.id.tick_row_buy_layout == viewId)
				{
					strVol = tickData.formatValue(tick, 12);
					bsType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
					colIndex = 12;
				}
				else if (R.id.tick_row_sell_layout == viewId)
				{
					strVol = tickData.formatValue(tick, 14);
					bsType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
					colIndex = 14;
				}
				else if (R.id.tick_row_neutral_layout == viewId)
				{
					strVol = tickData.formatValue(tick, 0);
				}

				// When the value is still "-", as it is for a view id other than the three cells,
				// no order callback is made.
				if (!strVol.contentEquals("-"))
				{
					orderListener.onOrderClick(colIndex, strVol, bsType, quoteServiceHelper);
				}

				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		}

		/**
		 * Runs once per newly inflated row, so recycled rows keep these sizes; it also sets the
		 * shared header to the scaled rowHeight.
		 */
		private void styleRow(RowHolder holder)
		{
			ScreenAdapter m = ScreenAdapter.getInstance(getActivity());

			headerLayout.getLayoutParams().height = m.scaleHeight(rowHeight);

			holder.timeView.setPadding(m.dpToPx(3.0), 0, 0, 0);
			m.setTextSize(14.0, holder.timeView);
			m.setTextSize(14.0, holder.buyQtyView);
			m.setTextSize(14.0, holder.priceView);
			m.setTextSize(14.0, holder.sideView);
			m.setTextSize(14.0, holder.sellQtyView);

			holder.timeView.getLayoutParams().width = m.dpToPx(59.0);
			holder.buyLayout.getLayoutParams().width = m.dpToPx(55.0);
			holder.sellLayout.getLayoutParams().width = m.dpToPx(55.0);
			holder.neutralLayout.getLayoutParams().width = m.dpToPx(55.0);
			holder.sideView.getLayoutParams().width = m.dpToPx(45.0);

			// Services 21 and 22 drop the side cell and widen the others from 55 to 66 dp,
			// matching the header in applyTheme.
			if (serviceId == 21 || serviceId == 22)
			{
				holder.sideView.setVisibility(View.GONE);
				holder.timeView.getLayoutParams().width = m.dpToPx(69.0);
				holder.buyLayout.getLayoutParams().width = m.dpToPx(66.0);
				holder.sellLayout.getLayoutParams().width = m.dpToPx(66.0);
				holder.neutralLayout.getLayoutParams().width = m.dpToPx(66.0);
				holder.priceView.setPadding(0, 0, m.dpToPx(3.0), 0);
				TextSizer.fitText(m, holder.priceView, m.dpToPx(66.0), 14.0, 8.0);
				TextSizer.fitText(m, holder.buyQtyView, m.dpToPx(66.0), 14.0, 8.0);
				TextSizer.fitText(m, holder.sellQtyView, m.dpToPx(66.0), 14.0, 8.0);
			}
			else
			{
				holder.sideView.setPadding(0, 0, m.dpToPx(3.0), 0);
			}
		}

		/**
		 * Replaces the list with tickData's current records; with tickData null the previous list
		 * stays.
		 */
		public void reloadTicks()
		{
			synchronized (this)
			{
				if (tickData != null)
				{
					ticks = tickData.getRecords();
				}
			}
		}

		@Override
		public int getCount()
		{
			synchronized (this)
			{
				int count = 0;
				if (ticks != null)
				{
					count = ticks.size();
				}

				// A positive provider cap wins; otherwise service 22 is held to 4 rows. Example:
				// 10 records with cap 6 give 6; cap 0 on service 22 gives 4.
				if (dataProvider != null)
				{
					int maxRows = dataProvider.getMaxRowCount();
					if (maxRows > 0 && count > maxRows)
					{
						return maxRows;
					}
					else if (serviceId == 22 && count >= 4)
					{
						return 4;
					}
				}
				return count;
			}
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not a record.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int rowIndex, View convertView, ViewGroup parent)
		{
			synchronized (this)
			{
				// Views are looked up and styled only for rows that are not recycled.
				if (convertView == null)
				{
					holder = new RowHolder();
					convertView = inflater.inflate(R.layout.item_stock_last_tick, null);

					holder.sellQtyView = (TextView) convertView.findViewById(
							R.id.tick_row_sell_qty);
					holder.buyLayout =
							(LinearLayout) convertView.findViewById(
									R.id.tick_row_buy_layout);
					holder.sellLayout =
							(LinearLayout) convertView.findViewById(
									R.id.tick_row_sell_layout);
					holder.timeView = (TextView) convertView.findViewById(
							R.id.tick_row_time);
					holder.priceView = (TextView) convertView.findViewById(
							R.id.tick_row_price);
					holder.sideView = (TextView) convertView.findViewById(
							R.id.tick_row_side);
					holder.buyQtyView = (TextView) convertView.findViewById(
							R.id.tick_row_buy_qty);
					headerLayout =
							(LinearLayout) convertView.findViewById(
									R.id.tick_row_header);
					holder.neutralLayout =
							(LinearLayout) convertView.findViewById(
									R.id.tick_row_neutral_layout);

					convertView.setTag(holder);
					styleRow(holder);
				}
				else
				{
					holder = (RowHolder) convertView.getTag();
				}

				// Before the first reload the inflated row is returned without data.
				if (ticks == null)
				{
					return convertView;
				}

				// Newest tick is shown first.
				SlotGroup tick = ticks.get(ticks.size() - 1 - rowIndex);
				ScreenAdapter m = ScreenAdapter.getInstance(getActivity());

				String strTradingTime = tickData.formatValue(tick, 32);
				holder.timeView.setText(strTradingTime);
				PriceTextView.bindField(holder.priceView, tickData, tick, 0);
				TextSizer.fitText(m, holder.priceView, m.dpToPx(55.0), 14.0,
						10.0);

				// Service 17 shows field 148 in the side cell, other services field 2.
				String strVolume =
						serviceId == 17 ?
								tickData.formatValue(tick, 148) :
								tickData.formatValue(tick, 2);

				// Sort keys 0, 1 and 2 choose yellow, red and cyan; any other key leaves a
				// recycled row's previous colour.
				int bsType = tickData.getSortKey(tick);
				if (bsType == 0)
				{
					holder.sideView.setTextColor(SymbolColors.colorYellow);
				}
				else if (bsType == 1)
				{
					holder.sideView.setTextColor(SymbolColors.colorRed);
				}
				else if (bsType == 2)
				{
					holder.sideView.setTextColor(SymbolColors.colorCyan);
				}

				VolumeTextUtil.setVolumeText(holder.sideView, strVolume);

				PriceTextView.bindField(holder.buyQtyView, tickData, tick, 12);
				PriceTextView.bindField(holder.sellQtyView, tickData, tick, 14);

				// Padding and text fitting run on each bind because the bound values change from
				// row to row.
				holder.priceView.setPadding(0, 0, m.dpToPx(3.0), 0);
				TextSizer.fitText(m, holder.buyQtyView, m.dpToPx(55.0), 14.0,
						10.0);
				TextSizer.fitText(m, holder.sellQtyView, m.dpToPx(55.0), 14.0,
						10.0);
				TextSizer.fitText(m, holder.sideView, m.dpToPx(42.0), 14.0,
						10.0);
				// Listeners are recreated on each bind so a recycled row reports its current
				// position.
				holder.buyLayout.setOnClickListener(new RowClickListener(rowIndex));
				holder.sellLayout.setOnClickListener(new RowClickListener(rowIndex));
				holder.neutralLayout.setOnClickListener(new RowClickListener(rowIndex));

				return convertView;
			}
		}
	}

	@Override
	public void onTradeUpdated(byte eSrv, String sId)
	{
		// Trade updates mark the list dirty in the same way as tick updates.
		markTickDirty(eSrv, sId);
	}
}

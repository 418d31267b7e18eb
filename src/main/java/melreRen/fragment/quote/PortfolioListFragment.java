/*
 * Shows a list of quoted items supplied by a QuoteProvider and keeps the visible rows in step with
 * live quote updates. On data ready, loadQuotes fetches the items, registers each symbol with the
 * inherited requestQueue and attaches its current data. On disconnect, releaseQuotes unregisters
 * the symbols and empties the list. Symbol change and update events rebind only the visible rows
 * of the matching symbol and flash a highlight when mode 1 is present. Row clicks and the two
 * title-bar buttons go to an ActionListener when one is set, and every click is recorded by the
 * analytics helper.
 */
package melreRen.fragment.quote;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.colors.SymbolColors;
import app.market.QuoteManager;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.ThreeBarView;

public class PortfolioListFragment extends MBkUIFragment {

//================================================================================
// Nested Type
//================================================================================
	public interface ActionListener {

		// 選取商品
		void onItemSelected(final PortfolioListFragment sender, byte serviceId, String symbolId);

		/** 1st button clicked.
		 * @param sender  reference to the event source.
		 */
		public void onPrimaryClick(final PortfolioListFragment sender);

		/** 2nd button clicked.
		 * @param sender  reference to the event source.
		 */
		public void onSecondaryClick(final PortfolioListFragment sender);
	}  // ActionListener


	/**
	 * Asked for the list each time quotes load; a null result leaves the list empty.
	 */
	public interface QuoteProvider {

		// 提供要顯示的商品清單
		ArrayList<StockItem> fetchQuotes(final PortfolioListFragment sender);
	}  // QuoteProvider


	/**
	 * Lights a row while the highlight animation runs and clears it when the animation ends.
	 */
	private class HighlightAnimationListener implements Animation.AnimationListener {

		View view;


		public HighlightAnimationListener(final View view) {

			this.view = view;
		}


		@Override
		public void onAnimationStart(Animation animation) {

			// An alpha of 50 out of 255 lays a faint white wash over the row.
			int highlightColor = Color.argb(50, 255, 255, 255);
			view.setBackgroundColor(highlightColor);
		}


		@Override
		public void onAnimationRepeat(Animation animation) { }


		@Override
		public void onAnimationEnd(Animation animation) {

			// Resets the background to transparent, not to whatever background the row had before.
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	}  // HighlightAnimationListener


	private class QuoteAdapter extends BaseAdapter {

		/**
		 * Stored in each row view's tag, so getView and refreshVisibleRows can rebind a row
		 * without looking up its child views again.
		 */
		class RowHolder {

			LinearLayout container;

			TextView nameText;
			TextView codeText;

			TextView priceText;
			TextView changeText;

			TextView sideText;
			TextView subText;

			TextView leftLabel;
			TextView rightLabel;
			ThreeBarView barView;
		}  // RowHolder


		/** Bind row view.
		 * @param item             商品資料
		 * @param container        列的 view
		 */
		private void bindRow(final StockItem item, final View container) {

			// The view must come from getView, which stores the holder in its tag.
			RowHolder holder = (RowHolder) container.getTag();
			holder.nameText.setText(item.symbolId);
			holder.codeText.setText(item.name);

			PriceTextView.bindPriceDefault(holder.priceText, item.symbolInfo, 0);

			// Field 6 is followed by field 7 in parentheses, and the text color follows the trend
			// state of field 6.
			String changeStr = item.symbolInfo.getText(6) +
					"(" + item.symbolInfo.getText(7) + ")";
			holder.changeText.setText(changeStr);
			int trend = item.symbolInfo.getTrendState(6);
			holder.changeText.setTextColor(SymbolColors.getTrendColor(trend));

			holder.subText.setText(item.symbolInfo.getMarketCategoryText());
			holder.subText.setTextColor(SymbolColors.colorLightGray);

			// Index symbols get no side labels and a disabled bar; the labels are made invisible
			// and keep their space.
			if ( QuoteManager.isIndexSymbol(item.serviceId, item.symbolId) ) {

				holder.leftLabel.setVisibility(View.INVISIBLE);
				holder.rightLabel.setVisibility(View.INVISIBLE);
				holder.barView.setDisable(true);
			}
			else {

				String sideText = item.symbolInfo.getText(2);
				holder.rightLabel.setText(sideText);
				// The value is cast to int to pick the label color.
				int matchState = (int) item.symbolInfo.getValue(40);
				holder.rightLabel.setTextColor(SymbolColors.getStateColor(matchState));

				holder.leftLabel.setVisibility(View.VISIBLE);
				holder.rightLabel.setVisibility(View.VISIBLE);
				holder.barView.setDisable(false);
				// Each ratio is one field's share of the sum of fields 37, 38 and 39. With 20, 30
				// and 50 the ratios are 0.2 and 0.3, which leaves 0.5 for the third. When all
				// three are 0, the float division gives NaN for both ratios.
				holder.barView.setRatios(
						(float) item.symbolInfo.getValue(37)
								/
								(float)
								(item.symbolInfo.getValue(37)
										+ item.symbolInfo.getValue(38)
										+ item.symbolInfo.getValue(39)),
						(float) item.symbolInfo.getValue(38)
								/
								(float)
								(item.symbolInfo.getValue(37)
										+ item.symbolInfo.getValue(38)
										+ item.symbolInfo.getValue(39)));
				holder.barView.invalidate();
			}
		}  // bindRow


		private void initRowViews(final QuoteAdapter.RowHolder holder) {

			ScreenAdapter adapter = ScreenAdapter.getInstance(PortfolioListFragment.this.getActivity());
			// Height and text sizes are set once, when a row view is first built; recycled rows
			// keep them.
			holder.container.getLayoutParams().height = adapter.scaleY(20.0);

			adapter.adaptTextViewText(13.0, holder.nameText);
			adapter.adaptTextViewText(13.0, holder.codeText);

			adapter.adaptTextViewText(13.0, holder.priceText);
			adapter.adaptTextViewText(10.0, holder.changeText);
			adapter.adaptTextViewText(10.0, holder.sideText);
			adapter.adaptTextViewText(10.0, holder.subText);

			adapter.adaptTextViewText(10.0, holder.leftLabel);
			adapter.adaptTextViewText(10.0, holder.rightLabel);
		}


		@Override
		public int getCount() {

			// A null list, before loading or after a release, shows no rows.
			return null == quotes ? 0 : quotes.size();
		}


		@Override
		public Object getItem(int position) {

			// Returns null at or past the end of the list, and the item click listener checks for
			// that.
			return null == quotes || quotes.size() <= position ? null : quotes.get(position);
		}


		@Override
		public long getItemId(int position) {

			return position;
		}


		@Override
		public View getView(int position, View container, ViewGroup parent) {

			QuoteAdapter.RowHolder holder;
			// Only a new row view is inflated and scaled; a recycled one reuses the holder from
			// its tag.
			if ( null == container ) {

				holder = new QuoteAdapter.RowHolder();

				container = PortfolioListFragment.this.inflater.
						inflate(R.layout.portfolioListRow, null);

				holder.container = (LinearLayout) container.findViewById(R.id.rowContainer);

				holder.nameText = (TextView) container.findViewById(R.id.nameText);
				holder.codeText = (TextView) container.findViewById(R.id.codeText);

				holder.priceText = (TextView) container.findViewById(R.id.priceText);
				holder.changeText = (TextView) container.findViewById(R.id.changeText);

				holder.sideText = (TextView) container.findViewById(R.id.sideText);
				holder.subText = (TextView) container.findViewById(R.id.subText);

				holder.leftLabel = (TextView) container.findViewById(R.id.leftLabel);
				holder.rightLabel = (TextView) container.findViewById(R.id.rightLabel);
				holder.barView = (ThreeBarView) container.findViewById(R.id.barView);

				initRowViews(holder);
				container.setTag(holder);
			}
			else
				holder = (QuoteAdapter.RowHolder) container.getTag();

			// Binds only when the position has an item; otherwise the row keeps what it showed
			// before.
			if ( null != quotes && quotes.size() > position )
				bindRow(quotes.get(position), container);

			return container;
		}
	}  // QuoteAdapter


//================================================================================
// Data Member
//================================================================================
	private ListView listView;

	private LinearLayout titleBar;
	private Button primaryButton;     ///< 第一按鈕
	private Button secondaryButton;   ///< 第二按鈕

	private QuoteAdapter adapter;

	// 持有資料
	private ArrayList<StockItem> quotes;  ///< 清單商品
	// 提供資料
	private QuoteProvider provider;
	// 透過 Action Listener 傳送事件
	private ActionListener actionListener;


	/**
	 * The item is looked up through the adapter, so a position without an item is only tracked.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@SensorsDataInstrumented
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			StockItem item = (StockItem) PortfolioListFragment.this.adapter.getItem(position);
			if ( null == item )
				SensorsDataAutoTrackHelper.trackListView(parent,view,position);
			else {

				// With no listener, the click is only tracked, as in the button listener.
				if ( null != PortfolioListFragment.this.actionListener )
					PortfolioListFragment.this.actionListener.onItemSelected(
							PortfolioListFragment.this,
							item.serviceId,
							item.symbolId);
				SensorsDataAutoTrackHelper.trackListView(parent,view,position);
			}
		}
	};

	// 按鈕點擊
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@SensorsDataInstrumented
		@Override
		public void onClick(final View container) {

			// With no listener, the click is still tracked before returning.
			if ( null == PortfolioListFragment.this.actionListener ) {
				SensorsDataAutoTrackHelper.trackViewOnClick(container);
				return;
			}

			// Both buttons share this listener and are told apart by view id; a click with any
			// other id is only tracked.
			if ( R.id.primaryButton == container.getId() )
				PortfolioListFragment.this.actionListener.onPrimaryClick(PortfolioListFragment.this);
			else if ( R.id.secondaryButton == container.getId() )
				PortfolioListFragment.this.actionListener.onSecondaryClick(PortfolioListFragment.this);
			SensorsDataAutoTrackHelper.trackViewOnClick(container);
		}
	};


	/**
	 * Rebinds rows in place instead of calling notifyDataSetChanged, so only the rows of the
	 * changed symbol are redrawn.
	 */
	private void refreshVisibleRows(byte serviceId, String symbolId, ArrayList<Integer> mc) {

		if ( null == quotes )
			return;

		int firstPosition = listView.getFirstVisiblePosition();
		int lastPosition  = listView.getLastVisiblePosition();
		// The last visible position can be the footer row, which has no item, so it is clamped to
		// the last quote. For example, with 10 quotes and positions 5 to 10 visible, the loop
		// stops at 9.
		if ( quotes.size() <= lastPosition )
			lastPosition = quotes.size() - 1;

		for ( int position = firstPosition; position <= lastPosition ; ++position ) {

			StockItem item = quotes.get(position);
			if ( !item.matches(serviceId, symbolId) || null == item.symbolInfo )
				continue;

			// Child views count from the first visible row, so position 7 with a first position of
			// 5 is child 2.
			View container = listView.getChildAt(position - firstPosition);
			if ( null == container )
				continue;

			adapter.bindRow(item, container);
			// The highlight plays only when the mode list contains 1; other modes just rebind the
			// row.
			if ( mc.contains(Integer.valueOf(1)) ) {

				// A new animation and listener are made for each row, so each highlight clears its
				// own row.
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.highlight);

				anim.setAnimationListener(new HighlightAnimationListener(container));

				container.startAnimation(anim);
			}
		}
	}


	private void loadQuotes() {

		// The old symbols are unregistered first, so a reload does not leave earlier registrations
		// behind.
		if ( null != quotes )
			releaseQuotes();

		// provider must be set here; onDataReady calls this only after checking it.
		quotes = provider.fetchQuotes(this);
		if ( null == quotes )
			return;

		for(StockItem item: quotes) {

			// Each symbol is registered and its current data attached, and bindRow reads that data
			// through symbolInfo.
			requestQueue.regSymbol(item.serviceId, item.symbolId);
			item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
		}

		// Not reached when the provider returns null; in that case releaseQuotes has already
		// cleared any earlier list.
		adapter.notifyDataSetChanged();
	}


	private void releaseQuotes() {

		if ( null == quotes )
			return;

		// Unregisters every symbol that loadQuotes registered, so the two methods stay paired.
		for(StockItem item : quotes)
			requestQueue.unRegSymbol(item.serviceId, item.symbolId);

		this.quotes = null;
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> modes) {

		refreshVisibleRows(serviceId, symbolId, modes);
	}


//================================================================================
// Overrides
//================================================================================
	@Override
	public void onDataReset() { }


	@Override
	public void onSymbolsUpdated(byte serviceId, String symbolId, ArrayList<Integer> modes) {

		refreshVisibleRows(serviceId, symbolId, modes);
	}


	@Override
	protected void onDataReady() {

		if ( null == provider )
			return;

		loadQuotes();
	}


	@Override
	protected void onQuoteDisconnected() {

		// Empties the list, so rows come back only when the next onDataReady loads again.
		releaseQuotes();
	}


	@Override
	protected int getLayoutId() {

		return R.layout.portfolioList;
	}


	@Override
	protected void initViews(LayoutInflater inflater, final View rootView) {

		// 股票報價清單
		this.listView = (ListView) rootView.findViewById(R.id.portfolioList);
		// 清單底端的 footer
		this.listView.addFooterView(inflater.inflate(R.layout.portfolioListFooter, null), null, false);

		this.adapter = new QuoteAdapter();
		this.listView.setAdapter(adapter);

		// 標題
		this.titleBar = (LinearLayout) rootView.findViewById(R.id.titleBar);
		// 1st button
		this.primaryButton = (Button) rootView.findViewById(R.id.primaryButton);
		// 2nd button
		this.secondaryButton = (Button) rootView.findViewById(R.id.secondaryButton);
	}


	@Override
	protected void initChildFragments(FragmentManager childFragMan, final View rootView) {

	}


	@Override
	protected void setupListeners(final View rootView) {

		this.listView.setOnItemClickListener(this.itemClickListener);

		this.primaryButton.setOnClickListener(this.buttonClickListener);
		this.secondaryButton.setOnClickListener(this.buttonClickListener);
	}


	@Override
	protected void applyTheme(final View rootView, final ScreenAdapter adapter) {

		// 調整標題高度
		titleBar.getLayoutParams().height = adapter.scaleY(20.0d);

		// 調整第一按鈕文字大小
		adapter.adaptButtonText(13.0d, primaryButton);
		// 調整第二按鈕文字大小
		adapter.adaptButtonText(13.0d, secondaryButton);
	}

}

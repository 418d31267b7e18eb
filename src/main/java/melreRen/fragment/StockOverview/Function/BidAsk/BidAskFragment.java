/*
 * Shows five bid and five ask price levels for one symbol, with volume totals, a bid/ask ratio
 * bar, a three-row last-tick child fragment and an ad banner. onAttach takes the host and the tap
 * listener from the parent fragment or the context. The view hooks bind the views, add the child
 * fragment, wire the taps and scale the layout. onDataReady runs reloadSymbol, which registers the
 * host's symbol with requestQueue, builds the presenter and draws once. Each later quote or list
 * update for that same symbol reruns updateTotals, and a tap on a buy or sell cell passes that
 * level's price and column id to the listener.
 */
package melreRen.fragment.StockOverview.Function.BidAsk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.NumberUtil;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.StockOverview.Function.LastTick.StockLastTickFragment_v2;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.LabelThreeBarView;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.ThreeBarView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

import app.model.ToggleState;

import ui.BidAskPresenter;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import com.google.android.gms.ads.AdListener;

public class BidAskFragment extends MBkUIFragment {

	/**
	 * Set only by the one-argument constructor; initViews passes it to setViewGone for the ad view
	 * unless the host already hides the ad.
	 */
	private boolean hidden = false;
	/**
	 * Resolved in onAttach and cleared in onDetach. updateTotals and updateRowHeights call it
	 * without a null check, so they need an attached host.
	 */
	private BidAskHost host;
	/**
	 * Identity of the symbol currently registered with requestQueue. reloadSymbol clears and
	 * refills it together with symbolId and quoteData, and the update callbacks compare against it
	 * to drop foreign events.
	 */
	private byte serviceId = 0;
	private String symbolId = null;
	private SymbolQuote quoteData = null;
	/**
	 * Last summed bid and ask volumes written by calcTotal. They are kept as doubles so
	 * updateTotals can divide them into bar ratios without integer truncation.
	 */
	private double bidTotal;
	private double askTotal;
	/**
	 * Rebuilt for each symbol in reloadSymbol; its isAlternate flag chooses which quote column
	 * serves as the marker reference price.
	 */
	private BidAskPresenter columnState = null;
	/**
	 * Scaled adapter fetched in applyTheme and reused for every view scaled there.
	 */
	ScaledScreenAdapter viewAdjuster = null;
	private StockLastTickFragment_v2 lastTickFragment = null;
	private QuoteColumnListener listener;
	private ConstraintLayout rootLayout;
	private ScrollView scrollView = null;
	private RelativeLayout priceLayout = null;
	private TextView headerText1 = null;
	private TextView headerText2 = null;
	private TextView headerText3 = null;
	private TextView headerText4 = null;
	private TextView headerText5 = null;
	private TextView headerText6 = null;
	private TextView headerText7 = null;
	private TextView headerText8 = null;
	private TextView headerText9 = null;
	private TextView headerText10 = null;
	private TextView bidPrice1 = null;
	private TextView bidVolume1 = null;
	private View bidMarker1 = null;
	private TextView bidPrice2 = null;
	private TextView bidVolume2 = null;
	private View bidMarker2 = null;
	private TextView bidPrice3 = null;
	private TextView bidVolume3 = null;
	private View bidMarker3 = null;
	private TextView bidPrice4 = null;
	private TextView bidVolume4 = null;
	private View bidMarker4 = null;
	private TextView bidPrice5 = null;
	private TextView bidVolume5 = null;
	private View bidMarker5 = null;
	private TextView askPrice1 = null;
	private TextView askVolume1 = null;
	private View askMarker1 = null;
	private TextView askPrice2 = null;
	private TextView askVolume2 = null;
	private View askMarker2 = null;
	private TextView askPrice3 = null;
	private TextView askVolume3 = null;
	private View askMarker3 = null;
	private TextView askPrice4 = null;
	private TextView askVolume4 = null;
	private View askMarker4 = null;
	private TextView askPrice5 = null;
	private TextView askVolume5 = null;
	private View askMarker5 = null;
	private TextView bidTotalText = null;
	private TextView askTotalText = null;
	private ThreeBarView threeBarView;
	private LabelThreeBarView labelThreeBarView;
	private View rowDivider1 = null;
	private View rowDivider2 = null;
	private View rowDivider3 = null;
	private View rowDivider4 = null;
	private View rowDivider5 = null;
	private View rowDivider6 = null;
	private View spareView1 = null;
	private View spareView2 = null;
	private LinearLayout rowLayout1 = null;
	private LinearLayout rowLayout2 = null;
	private LinearLayout rowLayout3 = null;
	private LinearLayout rowLayout4 = null;
	private LinearLayout rowLayout5 = null;
	private LinearLayout buyButton1 = null;
	private LinearLayout sellButton1 = null;
	private LinearLayout buyButton2 = null;
	private LinearLayout sellButton2 = null;
	private LinearLayout buyButton3 = null;
	private LinearLayout sellButton3 = null;
	private LinearLayout buyButton4 = null;
	private LinearLayout sellButton4 = null;
	private LinearLayout buyButton5 = null;
	private LinearLayout sellButton5 = null;
	private RelativeLayout bottomLayout = null;
	private RelativeLayout threeBarContainer = null;
	private FrameLayout lastTickFrame = null;
	private AdView adView = null;
	/**
	 * Contract the parent fragment or the activity fulfils. It chooses the symbol, can hide the ad
	 * or the last-tick area, can force a row height (0 keeps the layout's) and a background colour
	 * resource (0 keeps the layout's), and picks the bar style.
	 */
	public interface BidAskHost {
		SymbolObj getSymbol();
		boolean isAdHidden();
		boolean isLastTickHidden();
		int getRowHeight();
		int getBackgroundColorRes();
		ThreeBarViewStyle getViewStyle();
	}

	/**
	 * Selects which total bar applyBarStyle makes visible and which one updateTotals feeds with
	 * values.
	 */
	public enum ThreeBarViewStyle {
		THREE_BAR_VIEW, LABEL_THREE_BAR_VIEW
	}


	/**
	 * Receives taps on a price level: onPriceSelected gets the price first, then
	 * onQuoteColumnClick gets the column id, the buy or sell action and the request queue.
	 */
	public interface QuoteColumnListener {
		void onQuoteColumnClick(int columnId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action, QuoteRequestQueue queue);
		void onPriceSelected(double price);
	}
	/**
	 * Shared by all ten buy and sell cells. The view id picks the quote column holding that
	 * level's price: buy cells map to bid price columns 12, 16, 20, 24 and 28, and sell cells map
	 * to ask price columns 14, 18, 22, 26 and 30.
	 */
	private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
			// Without a listener the tap is still tracked for analytics, but nothing else happens.
			if (listener == null) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
            // An id outside the ten cells keeps column 0 and the sell action.
            int columnId = 0;
            T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType actionType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL; // 默認為賣出
            int id = v.getId();
            if (R.id.buy_button_1 == id) {
                columnId = 12;
                actionType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (R.id.buy_button_2 == id) {
                columnId = 16;
                actionType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (R.id.buy_button_3 == id) {
                columnId = 20;
                actionType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (R.id.buy_button_4 == id) {
                columnId = 24;
                actionType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (R.id.buy_button_5 == id) {
                columnId = 28;
                actionType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (R.id.sell_button_1 == id) {
                columnId = 14;
                actionType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
            } else if (R.id.sell_button_2 == id) {
                columnId = 18;
                actionType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
            } else if (R.id.sell_button_3 == id) {
                columnId = 22;
                actionType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
            } else if (R.id.sell_button_4 == id) {
                columnId = 26;
                actionType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
            } else if (R.id.sell_button_5 == id) {
                columnId = 30;
                actionType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
            }
            try {
                double value;
                if (quoteData != null) {
                    value = quoteData.getValue(columnId);
                } else {
                    value = 0;
                }
                // A zero price raises no callbacks, and this includes the case where no quote data
                // is loaded yet. Any non-zero value implies quoteData was set, so the fallback
                // read below never sees null.
                if (value != 0) {
                    // out-of-range values fall back to column 0, reported as column 999
                    if (value > 9999999 || value < -9999999) {
                        value = quoteData.getValue(0);
                        listener.onPriceSelected(value);
                        listener.onQuoteColumnClick(999, actionType, requestQueue);
                    } else {
                        listener.onPriceSelected(value);
                        listener.onQuoteColumnClick(columnId, actionType, requestQueue);
                    }
                }
            } catch (NumberFormatException e) {
                // A parsing failure is logged and the tap raises no further callbacks, but the
                // analytics tracking below still runs.
                DebugLog.logException("RDLog:", e);
            }
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
	private AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
		}

		@Override
		public void onAdClicked() {
			super.onAdClicked();
		}
	};
	/**
	 * Feeds the last-tick child a three-row limit and a hidden header. The symbol is rebuilt on
	 * each call from the current fields, with symbolId passed as both of its first two arguments.
	 */
	private StockLastTickFragment_v2.LastTickDataProvider lastTickProvider = new StockLastTickFragment_v2.LastTickDataProvider() {
		@Override
		public int getRowLimit() {
			return 3;
		}

		@Override
		public SymbolObj getSymbol() {
			return new SymbolObj(symbolId, symbolId, serviceId);
		}

		@Override
		public int getRowHeight() {
			return 0;
		}

		@Override
		public boolean isHeaderHidden() {
			return true;
		}
	};
	/**
	 * Tick column clicks from the child are accepted here and produce no action.
	 */
	private StockLastTickFragment_v2.TickColumnClickListener lastTickCallback = new StockLastTickFragment_v2.TickColumnClickListener() {
		@Override
		public void onTickColumnClick(int tickColumnId, String symbolId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType actionType, QuoteRequestQueue requestQueueProvider) {
		}
	};

	public BidAskFragment() {

	}

	/**
	 * Lets the creator pre-set the flag that initViews uses for the ad view.
	 */
	public BidAskFragment(boolean _hidden) {
		hidden = _hidden;
	}

	/**
	 * Sums one side's volume strings into an int, skipping "-" placeholders and passing every
	 * other entry through NumberUtil.getSymbol. The sum is stored in bidTotal for side "BID" or
	 * askTotal for side "ASK"; any other label stores nothing. The sum is returned as decimal
	 * text, so an empty list gives "0".
	 */
	private String calcTotal(String side, ArrayList<String> list) {
		int total = 0;
		for (String s : list) {
			if (s.equals("-")) continue;
			total += NumberUtil.getSymbol(s);
		}
		if (side.equals("BID")) bidTotal = total;
		else if (side.equals("ASK")) askTotal = total;
		return String.valueOf(total);
	}

	/**
	 * Makes visible and styles the bar the host asked for. With no host neither bar is touched
	 * here, but bottomLayout is still scaled.
	 */
	private void applyBarStyle(ScreenAdapter adapter) {
		if (host != null) switch (host.getViewStyle()) {
			case THREE_BAR_VIEW:
				threeBarContainer.setVisibility(View.VISIBLE);
				threeBarView.setTextVisibility(true);
				threeBarView.swapColors();
				threeBarView.setTextSize(adapter.scaleFontSize(15.0));
				// The red and green gradients run top to bottom over threeBarView's layout height.
				// That is why applyTheme calls this only after it has scaled that view.
				threeBarView.setGradients(
						new LinearGradient(0, 0, 0, threeBarView.getLayoutParams().height, Color.parseColor("#FF0505"), Color.parseColor("#9C0001"), Shader.TileMode.CLAMP),
						new LinearGradient(0, 0, 0, threeBarView.getLayoutParams().height, Color.parseColor("#31D831"), Color.parseColor("#0F7D0F"), Shader.TileMode.CLAMP));
				break;

			case LABEL_THREE_BAR_VIEW:
				labelThreeBarView.setVisibility(View.VISIBLE);
		}
		adapter.adaptSize(bottomLayout);
	}

	/**
	 * Forgets the previous symbol, then registers the host's current symbol, loads its quote data
	 * and market status into a new presenter and redraws at once. It is called from onDataReady
	 * and from onQuoteConnectFailed.
	 */
	private void reloadSymbol() {
		if (symbolId != null) {
			serviceId = 0;
			symbolId = null;
			quoteData = null;
		}

		// With no host or no symbol the fields stay cleared. Every later update is then ignored,
		// because symbolId is null.
		if (host == null) return;
		SymbolObj symbol = host.getSymbol();
		if (symbol == null) return;

		serviceId = symbol.getServiceId();
		symbolId = symbol.getSymbolId();
		requestQueue.regSymbol(serviceId, symbolId);
		// quoteData is refreshed only here, so a null result leaves the rows unbound until the
		// next reloadSymbol.
		quoteData = requestQueue.getData(serviceId, symbolId);
		ToggleState toggleState = requestQueue.getMarketStatus(serviceId, symbolId);
		columnState = new BidAskPresenter(quoteData, toggleState);
		updateTotals();
	}

	/**
	 * Caps a view's layout height at the adapter's scaleY(0.5). Taller heights are cut and shorter
	 * ones are kept; a missing view or missing layout params makes this a no-op.
	 */
	private void limitHeight(View target) {
		if (target == null)
			return;
		if (target.getLayoutParams() == null)
			return;
		int MAX_HEIGHT = ScreenAdapter.getInstance(getContext()).scaleY(0.5);
		int currentHeight = target.getLayoutParams().height;
		ViewGroup.LayoutParams lp2 = target.getLayoutParams();
		if (currentHeight > MAX_HEIGHT) {
			lp2.height = MAX_HEIGHT;
			target.setLayoutParams(lp2);
		}
	}

	/**
	 * Binds one depth level: it shows the row and its divider, writes the bid and ask prices
	 * through PriceTextView and the volumes through VolumeTextUtil, and appends the raw volume
	 * display texts to the lists that calcTotal sums later. Only the first level, recognised by
	 * its marker views, refreshes the reference-price markers here.
	 */
	private void bindRow(ArrayList<String> bidList, ArrayList<String> askList,
			LinearLayout rowLayout,
			View rowDivider,
			int bidPriceColId,
			int bidVolumeColId,
			TextView bidPriceView,
			TextView bidVolumeView,
			int askPriceColId,
			int askVolumeColId,
			TextView askPriceView,
			TextView askVolumeView,
			View bidMarker,
			View askMarker) {
		if (quoteData == null) return;
		rowDivider.setVisibility(View.VISIBLE);
		rowLayout.setVisibility(View.VISIBLE);
		PriceTextView.bindPriceDefault(bidPriceView, quoteData, bidPriceColId);
		VolumeTextUtil.setKMVolume(bidVolumeView, quoteData.getDisplayText(bidVolumeColId));
		PriceTextView.bindPriceDefault(askPriceView, quoteData, askPriceColId);
		VolumeTextUtil.setKMVolume(askVolumeView, quoteData.getDisplayText(askVolumeColId));
		if (bidMarker == bidMarker1 && askMarker == askMarker1) {
			updateRowVisibility(bidPriceColId, bidMarker, askPriceColId, askMarker);
		}
		bidList.add(quoteData.getDisplayText(bidVolumeColId));
		askList.add(quoteData.getDisplayText(askVolumeColId));
	}

	// shows a marker when its row price equals the reference price
	private void updateRowVisibility(int bidPriceColId, View bidMarker, int askPriceColId, View askMarker) {
		double bidPrice = quoteData.getValue(bidPriceColId);
		double askPrice = quoteData.getValue(askPriceColId);
		// The reference price comes from column 83 when the presenter is alternate, otherwise from
		// column 0. A zero reference returns early and leaves both markers exactly as they were.
		double BUY_PRICE_INDEX = columnState.isAlternate() ? quoteData.getValue(83) : quoteData.getValue(0);
		if (BUY_PRICE_INDEX == 0) return;
		// Marker heights are capped before their visibility changes, so a marker never shows
		// taller than the cap.
		limitHeight(bidMarker);
		limitHeight(askMarker);
		// This is an exact double comparison, so a marker shows only when the level's price equals
		// the reference bit for bit.
		if (bidPrice == BUY_PRICE_INDEX) {
			bidMarker.setVisibility(View.VISIBLE);
		} else {
			bidMarker.setVisibility(View.GONE);
		}
		if (askPrice == BUY_PRICE_INDEX) {
			askMarker.setVisibility(View.VISIBLE);
		} else {
			askMarker.setVisibility(View.GONE);
		}
	}

	@Override
	public void onQuoteUpdate(byte serviceID, String symbol, ArrayList<Integer> fields) {
		// Drops updates for any other symbol. It also drops all updates while no symbol is loaded,
		// since equals(null) is false.
		if (serviceID != serviceId || !symbol.equals(symbolId)) return;
		updateTotals();
	}

	@Override
	public void onQuoteConnectFailed() {
		// A failed connection reruns the whole symbol load, including registration and presenter
		// creation.
		reloadSymbol();
	}

	@Override
	public void onListUpdate(byte serviceID, String symbol, ArrayList<Integer> fields) {
		if (serviceID != serviceId || !symbol.equals(symbolId)) return;
		updateTotals();
	}

	@Override
	protected void onDataReady() {
		reloadSymbol();
	}

	@Override
	protected void onQuoteDisconnected() {
		// Nothing is registered while no symbol is loaded, so there is nothing to unregister.
		if (symbolId != null) {
			requestQueue.unRegSymbol(serviceId, symbolId);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_bid_ask;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View view) {
		rootLayout = view.findViewById(R.id.bid_ask_root);
		scrollView = view.findViewById(R.id.bid_ask_scroll);
		priceLayout = view.findViewById(R.id.bid_ask_price_layout);
		headerText1 = view.findViewById(R.id.header_text_1);
		headerText2 = view.findViewById(R.id.header_text_2);
		headerText3 = view.findViewById(R.id.header_text_3);
		headerText4 = view.findViewById(R.id.header_text_4);
		headerText5 = view.findViewById(R.id.header_text_5);
		headerText6 = view.findViewById(R.id.header_text_6);
		headerText7 = view.findViewById(R.id.header_text_7);
		headerText8 = view.findViewById(R.id.header_text_8);
		headerText9 = view.findViewById(R.id.header_text_9);
		headerText10 = view.findViewById(R.id.header_text_10);
		bidPrice1 = view.findViewById(R.id.bid_price_1);
		bidVolume1 = view.findViewById(R.id.bid_volume_1);
		bidMarker1 = view.findViewById(R.id.bid_marker_1);
		bidPrice2 = view.findViewById(R.id.bid_price_2);
		bidVolume2 = view.findViewById(R.id.bid_volume_2);
		bidMarker2 = view.findViewById(R.id.bid_marker_2);
		bidPrice3 = view.findViewById(R.id.bid_price_3);
		bidVolume3 = view.findViewById(R.id.bid_volume_3);
		bidMarker3 = view.findViewById(R.id.bid_marker_3);
		bidPrice4 = view.findViewById(R.id.bid_price_4);
		bidVolume4 = view.findViewById(R.id.bid_volume_4);
		bidMarker4 = view.findViewById(R.id.bid_marker_4);
		bidPrice5 = view.findViewById(R.id.bid_price_5);
		bidVolume5 = view.findViewById(R.id.bid_volume_5);
		bidMarker5 = view.findViewById(R.id.bid_marker_5);
		askPrice1 = view.findViewById(R.id.ask_price_1);
		askVolume1 = view.findViewById(R.id.ask_volume_1);
		askMarker1 = view.findViewById(R.id.ask_marker_1);
		askPrice2 = view.findViewById(R.id.ask_price_2);
		askVolume2 = view.findViewById(R.id.ask_volume_2);
		askMarker2 = view.findViewById(R.id.ask_marker_2);
		askPrice3 = view.findViewById(R.id.ask_price_3);
		askVolume3 = view.findViewById(R.id.ask_volume_3);
		askMarker3 = view.findViewById(R.id.ask_marker_3);
		askPrice4 = view.findViewById(R.id.ask_price_4);
		askVolume4 = view.findViewById(R.id.ask_volume_4);
		askMarker4 = view.findViewById(R.id.ask_marker_4);
		askPrice5 = view.findViewById(R.id.ask_price_5);
		askVolume5 = view.findViewById(R.id.ask_volume_5);
		askMarker5 = view.findViewById(R.id.ask_marker_5);
		bidTotalText = view.findViewById(R.id.bid_total_text);
		askTotalText = view.findViewById(R.id.ask_total_text);
		threeBarView = view.findViewById(R.id.three_bar_view);
		labelThreeBarView = view.findViewById(R.id.label_three_bar_view);
		rowDivider1 = view.findViewById(R.id.row_divider_1);
		rowDivider2 = view.findViewById(R.id.row_divider_2);
		rowDivider3 = view.findViewById(R.id.row_divider_3);
		rowDivider4 = view.findViewById(R.id.row_divider_4);
		rowDivider5 = view.findViewById(R.id.row_divider_5);
		rowDivider6 = view.findViewById(R.id.row_divider_6);
		rowLayout1 = view.findViewById(R.id.row_layout_1);
		rowLayout2 = view.findViewById(R.id.row_layout_2);
		rowLayout3 = view.findViewById(R.id.row_layout_3);
		rowLayout4 = view.findViewById(R.id.row_layout_4);
		rowLayout5 = view.findViewById(R.id.row_layout_5);
		buyButton1 = view.findViewById(R.id.buy_button_1);
		sellButton1 = view.findViewById(R.id.sell_button_1);
		buyButton2 = view.findViewById(R.id.buy_button_2);
		sellButton2 = view.findViewById(R.id.sell_button_2);
		buyButton3 = view.findViewById(R.id.buy_button_3);
		sellButton3 = view.findViewById(R.id.sell_button_3);
		buyButton4 = view.findViewById(R.id.buy_button_4);
		sellButton4 = view.findViewById(R.id.sell_button_4);
		buyButton5 = view.findViewById(R.id.buy_button_5);
		sellButton5 = view.findViewById(R.id.sell_button_5);
		bottomLayout = view.findViewById(R.id.bottom_layout);
		threeBarContainer = view.findViewById(R.id.three_bar_container);
		lastTickFrame = view.findViewById(R.id.last_tick_frame);
		adView = view.findViewById(R.id.ad_view);
		// The host's ad flag takes precedence; otherwise the constructor's hidden flag decides
		// through setViewGone.
		if (host != null && host.isAdHidden()) {
			adView.setVisibility(View.GONE);
		} else {
			setViewGone(hidden, view.findViewById(R.id.ad_view));
		}
		// This only hides the frame; when the host does not ask, the frame keeps the visibility
		// set in the layout.
		if (host != null && host.isLastTickHidden()) {
			lastTickFrame.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initChildFragments(FragmentManager fragmentManager, View view) {
		lastTickFragment = new StockLastTickFragment_v2();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// commit is asynchronous, so the child is bound to its provider and click callback before
		// it is actually attached.
		ft.replace(R.id.last_tick_frame, lastTickFragment, lastTickFragment.toString());
		ft.commit();
		lastTickFragment.bindListeners(lastTickProvider, lastTickCallback);
	}

	@Override
	protected void setupListeners(View view) {
		// Each of the ten cells shares rowClickListener, which tells them apart by view id.
		buyButton1.setOnClickListener(rowClickListener);
		buyButton2.setOnClickListener(rowClickListener);
		buyButton3.setOnClickListener(rowClickListener);
		buyButton4.setOnClickListener(rowClickListener);
		buyButton5.setOnClickListener(rowClickListener);
		sellButton1.setOnClickListener(rowClickListener);
		sellButton2.setOnClickListener(rowClickListener);
		sellButton3.setOnClickListener(rowClickListener);
		sellButton4.setOnClickListener(rowClickListener);
		sellButton5.setOnClickListener(rowClickListener);
		adView.setAdListener(adListener);
		// Each run of this method builds and loads a fresh ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// A colour resource of 0 keeps the layout's own background.
		if (host != null && host.getBackgroundColorRes() != 0) rootLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), host.getBackgroundColorRes()));
	}

	@Override
	protected void applyTheme(View root, ScreenAdapter adapter) {
		viewAdjuster = ScaledScreenAdapter.getScaledInstance(getActivity());

		// Row heights from the host are written before the adapt calls below run on those same
		// views, and the bar style is applied last.
		if (host != null) updateRowHeights();

		viewAdjuster.adaptTextView(headerText1);
		viewAdjuster.adaptTextView(headerText2);
		viewAdjuster.adaptTextView(headerText3);
		viewAdjuster.adaptTextView(headerText4);
		viewAdjuster.adaptTextView(headerText5);
		viewAdjuster.adaptTextView(headerText6);
		viewAdjuster.adaptTextView(headerText7);
		viewAdjuster.adaptTextView(headerText8);
		viewAdjuster.adaptTextView(headerText9);
		viewAdjuster.adaptTextView(headerText10);
		viewAdjuster.adaptTextView(bidPrice1);
		viewAdjuster.adaptTextView(bidVolume1);
		viewAdjuster.adaptView(bidMarker1);
		viewAdjuster.adaptTextView(bidPrice2);
		viewAdjuster.adaptTextView(bidVolume2);
		viewAdjuster.adaptView(bidMarker2);
		viewAdjuster.adaptTextView(bidPrice3);
		viewAdjuster.adaptTextView(bidVolume3);
		viewAdjuster.adaptView(bidMarker3);
		viewAdjuster.adaptTextView(bidPrice4);
		viewAdjuster.adaptTextView(bidVolume4);
		viewAdjuster.adaptView(bidMarker4);
		viewAdjuster.adaptTextView(bidPrice5);
		viewAdjuster.adaptTextView(bidVolume5);
		viewAdjuster.adaptView(bidMarker5);
		viewAdjuster.adaptTextView(askPrice1);
		viewAdjuster.adaptTextView(askVolume1);
		viewAdjuster.adaptView(askMarker1);
		viewAdjuster.adaptTextView(askPrice2);
		viewAdjuster.adaptTextView(askVolume2);
		viewAdjuster.adaptView(askMarker2);
		viewAdjuster.adaptTextView(askPrice3);
		viewAdjuster.adaptTextView(askVolume3);
		viewAdjuster.adaptView(askMarker3);
		viewAdjuster.adaptTextView(askPrice4);
		viewAdjuster.adaptTextView(askVolume4);
		viewAdjuster.adaptView(askMarker4);
		viewAdjuster.adaptTextView(askPrice5);
		viewAdjuster.adaptTextView(askVolume5);
		viewAdjuster.adaptView(askMarker5);
		viewAdjuster.adaptTextView(bidTotalText);
		viewAdjuster.adaptTextView(askTotalText);
		viewAdjuster.adaptView(rowDivider1);
		viewAdjuster.adaptView(rowDivider2);
		viewAdjuster.adaptView(rowDivider3);
		viewAdjuster.adaptView(rowDivider4);
		viewAdjuster.adaptView(rowDivider5);
		viewAdjuster.adaptView(rowDivider6);
		viewAdjuster.adaptSize(buyButton1);
		viewAdjuster.adaptSize(buyButton2);
		viewAdjuster.adaptSize(buyButton3);
		viewAdjuster.adaptSize(buyButton4);
		viewAdjuster.adaptSize(buyButton5);
		viewAdjuster.adaptSize(sellButton1);
		viewAdjuster.adaptSize(sellButton2);
		viewAdjuster.adaptSize(sellButton3);
		viewAdjuster.adaptSize(sellButton4);
		viewAdjuster.adaptSize(sellButton5);
		viewAdjuster.adaptSize(threeBarView);
		viewAdjuster.adaptSize(labelThreeBarView);
		viewAdjuster.adaptView(rowLayout1);
		viewAdjuster.adaptView(rowLayout2);
		viewAdjuster.adaptView(rowLayout3);
		viewAdjuster.adaptView(rowLayout4);
		viewAdjuster.adaptView(rowLayout5);
		viewAdjuster.adaptView(lastTickFrame);
		viewAdjuster.adaptView(adView);
		viewAdjuster.adaptView(threeBarContainer);
		applyBarStyle(viewAdjuster);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The parent fragment is checked first and the context second, so an activity implementing
		// either interface overrides the parent.
		Fragment parent = getParentFragment();
		if (parent instanceof BidAskHost) {
			host = (BidAskHost) parent;
		}
		if (parent instanceof QuoteColumnListener) {
			listener = (QuoteColumnListener) parent;
		}
		if (context instanceof BidAskHost) {
			host = (BidAskHost) context;
		}
		if (context instanceof QuoteColumnListener) {
			listener = (QuoteColumnListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that no callback reaches a host or listener after detachment.
		host = null;
		listener = null;
	}

	/**
	 * Writes the host's row height straight into the layout params of the ten cells and
	 * bottomLayout, and a height of 0 keeps the layout's heights. No setLayoutParams or
	 * requestLayout call is made, so the values apply on the next layout pass. The caller must
	 * ensure the host is non-null.
	 */
	public void updateRowHeights() {
		int height = host.getRowHeight();
		if (height == 0) return;
		buyButton1.getLayoutParams().height = height;
		buyButton2.getLayoutParams().height = height;
		buyButton3.getLayoutParams().height = height;
		buyButton4.getLayoutParams().height = height;
		buyButton5.getLayoutParams().height = height;
		sellButton1.getLayoutParams().height = height;
		sellButton2.getLayoutParams().height = height;
		sellButton3.getLayoutParams().height = height;
		sellButton4.getLayoutParams().height = height;
		sellButton5.getLayoutParams().height = height;
		bottomLayout.getLayoutParams().height = height;
	}

	/**
	 * Rebinds all five levels, the totals and the ratio bar from quoteData. Level n reads columns
	 * 12+4(n−1) through 15+4(n−1) as bid price, bid volume, ask price and ask volume; for example,
	 * level 3 reads 20, 21, 22 and 23.
	 */
	public void updateTotals() {
		if (quoteData == null) return;
		ArrayList<String> bids = new ArrayList<>();
		ArrayList<String> asks = new ArrayList<>();
		bindRow(bids, asks, rowLayout1, rowDivider1, 12, 13, bidPrice1, bidVolume1, 14, 15, askPrice1, askVolume1, bidMarker1, askMarker1);
		bindRow(bids, asks, rowLayout2, rowDivider2, 16, 17, bidPrice2, bidVolume2, 18, 19, askPrice2, askVolume2, bidMarker2, askMarker2);
		bindRow(bids, asks, rowLayout3, rowDivider3, 20, 21, bidPrice3, bidVolume3, 22, 23, askPrice3, askVolume3, bidMarker3, askMarker3);
		bindRow(bids, asks, rowLayout4, rowDivider4, 24, 25, bidPrice4, bidVolume4, 26, 27, askPrice4, askVolume4, bidMarker4, askMarker4);
		bindRow(bids, asks, rowLayout5, rowDivider5, 28, 29, bidPrice5, bidVolume5, 30, 31, askPrice5, askVolume5, bidMarker5, askMarker5);
		// The totals come after the five bindRow calls because those calls fill the lists.
		VolumeTextUtil.setKMVolume(bidTotalText, calcTotal("BID", bids));
		VolumeTextUtil.setKMVolume(askTotalText, calcTotal("ASK", asks));
		updateRowVisibility(12, bidMarker1, 14, askMarker1);
		// Reads the host without a null check.
		switch (host.getViewStyle()) {
			case THREE_BAR_VIEW:
				// Each side's share of the combined total: a bid of 300 and an ask of 100 give
				// 0.75 and 0.25. When both totals are 0, both divisions give NaN.
				threeBarView.setRatios(
						(float) (bidTotal / (bidTotal + askTotal)),
						(float) (askTotal / (bidTotal + askTotal)));
				threeBarView.invalidate();
				break;
			case LABEL_THREE_BAR_VIEW:
				// The label view gets whole totals; the int cast drops any fraction.
				labelThreeBarView.setValues((int) bidTotal, (int) askTotal);
				break;
		}
	}
}

/*
 * Shows an intraday quote chart for one symbol inside a custom view. It wires the layout views,
 * hosts a QuoteTendencyTextureView that draws through a QuoteTendencyChart, and runs a background
 * polling loop that keeps the texture drawing. Callers must call bind with a data source and
 * listener first, then bindData. bindData pulls quote, minute, status, session and history objects
 * from the QuoteRequestQueue, picks the sessions to show, builds the time-axis ticks and starts
 * rendering; stopRendering ends the loop. Incoming quote events pass only when their quote type
 * and symbol code match the data source. Chart settings are answered by anonymous adapters that
 * read the data source, and texture events flow back out to the listener.
 */
package melreRen.fragment.QuoteTendencyview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.SymbolDataSet;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;
import app.model.OffsetTable;
import app.model.ToggleState;
import com.midero.wellaBex.R;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIView;
import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.QuotePageViewFragment.PageInfo;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyChart.OnQuoteTendencyChartParameter;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyChart.OnQuoteTendencyChartParameter.TrackingBoxSideType;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyChart.PulseStyle;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyTextureView.ChartListener;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyTextureView.ChartSettings;

/**
 * Supplies the base view with a layout resource and view lookups, and acts as the click listener
 * for the session switch button.
 */
public class QuoteTendencyView extends MBkUIView implements View.OnClickListener {
	/**
	 * Full session table for the symbol, as returned by the request queue; updateSwitchState
	 * copies all or one of its entries into tradingSessions.
	 */
	private OffsetTable               marketSessions                 = null;
	protected QuoteTendencyDataSource dataSource                     = null;
	protected QuoteTendencyListener   listener                       = null;

	private RelativeLayout            tickInfoLayout                 = null;
	protected TextView                tickRawView1                   = null;
	protected TextView                tickRawView2                   = null;
	protected TextView                tickRawView3                   = null;
	protected TextView                tickRawView4                   = null;
	private ImageButton               expandButton                   = null;
	private ConstraintLayout          chartContainer                 = null;
	protected TextView                highLabel                      = null;
	protected TextView                lowLabel                       = null;
	protected TextView                openLabel                      = null;
	protected TextView                lastLabel                      = null;
	protected TextView                changeLabel                    = null;
	protected ImageButton             switchButton                   = null;
	private LinearLayout              textureHolder                  = null;
	private QuoteTendencyTextureView  textureView                    = null;
	protected QuoteTendencyChart      chart                          = null;

	private Context                   context                        = null;
	private QuoteRequestQueue         requestQueue                   = null;
	private SymbolQuote               symbolQuote                    = null;
	private MinData                   symbolStats                    = null;
	private ToggleState               symbolDetail                   = null;
	private QuoteSeries               symbolTrade                    = null;
	/**
	 * Sessions actually drawn, taken from the data source in bindData and then overwritten in
	 * place by updateSwitchState; sessionMinutes and buildTickLabels read it.
	 */
	private OffsetTable               tradingSessions                = null;
	private SymbolDataSet             symbolExtra                    = null;
	private MinuteDataSeries          symbolMeta                     = null;
	private double                    referencePrice                 = 0;
	private double                    lastPrice                      = 0;
	private String                    symbolName                     = "";
	/**
	 * Last seen symbolDetail.counter; onQuoteUpdate compares against it to decide whether the
	 * texture refresh is marked as adjusted.
	 */
	private int                       lastGroupId                    = 0;
	/**
	 * Loop condition of the render thread started by startRendering; stopRendering clears it.
	 */
	private boolean                   rendering                      = false;

	private int                       tickOffset                     = 0;
	private int                       tickSpan                       = 0;
	/**
	 * Session selector passed to updateSwitchState: 0 and 1 pick one market session for split
	 * quote types, and any other value, including this default, shows all sessions.
	 */
	private int                       displayMode                    = 2;

	/**
	 * Single instance reused across builds: buildTickLabels resets and refills it, and bindData
	 * hands it to the texture view.
	 */
	private QuoteTendencyData         tickLabels                     = new QuoteTendencyData();
	/**
	 * Holds the snapshot returned by getBitmap; each call recycles the previous one before making
	 * a new one.
	 */
	private Bitmap                    cachedBitmap                   = null;
	/**
	 * Created anew in bind; onQuoteRecovered and onQuoteReconnected push events into it, so they
	 * need bind to have run first.
	 */
	private PublishSubject<String>    refreshSubject                 = null;
	private final CompositeDisposable disposables                    = new CompositeDisposable();

	/**
	 * Runs on the Looper of the thread that constructs the view. Code 6005 maps to onQuoteRefresh
	 * and 7000 to onSwitchRequested; both skip the call when no listener is bound.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler             uiHandler                      = new Handler() {
		                                                                 @Override
		                                                                 public void handleMessage(Message msg) {
			                                                                 switch (msg.what) {
				                                                                 case 6005:
					                                                                 if (listener != null) {
						                                                                 listener.onQuoteRefresh();
					                                                                 }
					                                                                 break;

				                                                                 case 7000:
					                                                                 if (listener != null) {
						                                                                 listener.onSwitchRequested();
					                                                                 }
					                                                                 break;

				                                                                 default:
					                                                                 super.handleMessage(msg);
					                                                                 break;
			                                                                 }
		                                                                 }
	                                                                 };

	/**
	 * Settings the texture view asks for while drawing. Each answer is read straight from the data
	 * source method called in its body, with no null check, so the texture must not query before
	 * bind has set dataSource.
	 */
	ChartSettings                     textureDataProvider            = new ChartSettings() {
		                                                                 @Override
		                                                                 public boolean isInvertedScale() {
			                                                                 return dataSource.isSubscribed();
		                                                                 }

		                                                                 @Override
		                                                                 public boolean isShowGrid() {
			                                                                 return dataSource.isRealtimeMode();
		                                                                 }

		                                                                 @Override
		                                                                 public PulseStyle getPeriodType() {
			                                                                 return dataSource.getChartTrackingInfo();
		                                                                 }

		                                                                 @Override
		                                                                 public boolean isShowSubChart() {
			                                                                 return dataSource.isVolumeShown();
		                                                                 }

		                                                                 @Override
		                                                                 public boolean isCrosshairEnabled() {
			                                                                 return dataSource.isLandscape();
		                                                                 }

		                                                                 @Override
		                                                                 public boolean isShowOverlay() {
			                                                                 return dataSource.isPriceLabelVisible();
		                                                                 }

		                                                                 @Override
		                                                                 public boolean isShowMovingAverage() {
			                                                                 return dataSource.isOverlayShown();
		                                                                 }

		                                                                 @Override
		                                                                 public boolean isHideCursor() {
			                                                                 return dataSource.isChartReady();
		                                                                 }

		                                                                 @Override
		                                                                 public boolean isAutoScroll() {
			                                                                 return dataSource.isTickInfoVisible();
		                                                                 }

		                                                                 @Override
		                                                                 public boolean isTouchEnabled() {
			                                                                 return dataSource.isHasPendingData();
		                                                                 }

		                                                                 @Override
		                                                                 public double getFontSize() {
			                                                                 return dataSource.getBottomMargin();
		                                                                 }

		                                                                 @Override
		                                                                 public byte getChartType() {
			                                                                 return dataSource.getQuoteType();
		                                                                 }

		                                                                 @Override
		                                                                 public int getBackgroundColor() {
			                                                                 return dataSource.getBackgroundColor();
		                                                                 }

		                                                                 @Override
		                                                                 public boolean isShowBackground() {
			                                                                 return dataSource.isShowBackground();
		                                                                 }

		                                                                 @Override
		                                                                 public boolean isShowSubIndicator() {
			                                                                 return dataSource.isRefreshing();
		                                                                 }
	                                                                 };

	/**
	 * Receives texture events and relays them to the listener. onRefresh, onZoomToggled and
	 * onModeChanged call the listener without a null check.
	 */
	protected ChartListener           textureListener                = new ChartListener() {
		                                                                 @Override
		                                                                 public void onRefresh() {
			                                                                 listener.onChartReset();

			                                                                 // After a chart reset, the raw tick views are hidden
			                                                                 // again unless the data source wants tick info
			                                                                 // shown.
			                                                                 if ((dataSource != null) && (dataSource.isTickInfoVisible() == false)) {
				                                                                 setTickRawInfoVisible(View.INVISIBLE);
			                                                                 }
		                                                                 }

		                                                                 @Override
		                                                                 public void onZoomToggled(boolean state) {
			                                                                 listener.onTouchPressed(state);
		                                                                 }

		                                                                 @Override
		                                                                 public void onCursorHidden() {
			                                                                 // Runs only when the chart reports ready: the chart
			                                                                 // gets the open, high, low, change and last labels
			                                                                 // to fill in.
			                                                                 if (dataSource != null && chart != null && true == dataSource.isChartReady()) {
				                                                                 chart.bindBoxViews(openLabel, highLabel, lowLabel, changeLabel, lastLabel);

				                                                                 // Posting defers the width check until after a
				                                                                 // layout pass, so getMeasuredWidth reflects the
				                                                                 // laid-out container rather than zero.
				                                                                 chartContainer.post(new Runnable() {
					                                                                 @Override
					                                                                 public void run() {
						                                                                 ViewGroup.LayoutParams params = chartContainer.getLayoutParams();
						                                                                 int measuredWidth = chartContainer.getMeasuredWidth();
						                                                                 listener.onWidthMeasured(measuredWidth);
						                                                                 int chartWidth = dataSource.getChartWidth();

						                                                                 // The container only ever widens. For example,
						                                                                 // measured 720 and chart width 900 sets the width to
						                                                                 // 900; a measured width of 0 means no layout yet, so
						                                                                 // nothing changes.
						                                                                 if (measuredWidth > 0 && chartWidth > measuredWidth) {
							                                                                 params.width = chartWidth;

							                                                                 chartContainer.setLayoutParams(params);
						                                                                 }
					                                                                 }
				                                                                 });
			                                                                 }
		                                                                 }

		                                                                 @Override
		                                                                 public void onIndexSelected(int index) {
			                                                                 if (listener != null) listener.onScrolled(index);
		                                                                 }

		                                                                 @Override
		                                                                 public void onModeChanged(boolean flag) {
			                                                                 listener.onLongPressed(flag);
		                                                                 }

		                                                                 @Override
		                                                                 public void onCursorMoved(int index, int offset, boolean flag) {
			                                                                 // In tick-touch mode the four raw views are shown
			                                                                 // and filled for the touched index. Otherwise, only
			                                                                 // a true flag fetches a PageInfo whose six texts go
			                                                                 // to the chart's info views.
			                                                                 if ((dataSource != null) && (dataSource.isTickTouchEnabled() == true)) {
				                                                                 if (chart != null) {
					                                                                 setTickRawInfoVisible(View.VISIBLE);
					                                                                 chart.bindRowViews(index, tickRawView1, tickRawView2, tickRawView3, tickRawView4, flag);
				                                                                 }
			                                                                 }
			                                                                 else {
				                                                                 if ((dataSource != null) && (flag == true)) {
					                                                                 PageInfo pageInfo = dataSource.getPageInfo(flag);

					                                                                 if ((chart != null) && (pageInfo != null)) {
						                                                                 chart.bindInfoViews(index, offset, pageInfo.firstText, pageInfo.secondText, pageInfo.thirdText, pageInfo.fourthText, pageInfo.fifthText, pageInfo.sixthText);
					                                                                 }
				                                                                 }

			                                                                 }
		                                                                 }
	                                                                 };

	/**
	 * Parameters the chart reads while drawing. Most getters fall back to fixed defaults (text
	 * sizes 11, 13 and 9, boxes on the right) when no data source is bound; isShowValues,
	 * isShowDiff, isFixedRange, isLineOnly and isAltLine do not guard.
	 */
	private OnQuoteTendencyChartParameter chartParameters = new OnQuoteTendencyChartParameter() {
		@Override
		public boolean isShowValues() {
			return dataSource.isAutoScaleEnabled();
		}

		@Override
		public boolean isShowDiff() {
			return dataSource.isExtendedHours();
		}

		@Override
		public boolean isShowAverage() {
			return (dataSource == null) ? false : dataSource.isSubscribed();
		}

		@Override
		public boolean isShowBoxes() {
			return (dataSource == null) ? false : dataSource.isCrosshairEnabled();
		}

		@Override
		public TrackingBoxSideType getBoxSide() {
			return (dataSource == null) ? TrackingBoxSideType.ALWAYS_RIGHT : dataSource.getTrackingBoxSide();
		}

		@Override
		public boolean isSkipCenterGuide() {
			// True only for quote type 122.
			return (dataSource == null) ? false : (dataSource.getQuoteType() == 122);
		}

		@Override
		public double getTextSize() {
			return (dataSource == null) ? 11 : dataSource.getTextSize();
		}

		@Override
		public int getFrameCount() {
			// Constant 33, the same value as the render loop's sleep in milliseconds after a
			// cached draw succeeds.
			return 33;
		}

		@Override
		public boolean isIgnoreMinBound() {
			boolean result = false;

			if (dataSource != null) {
				byte quoteType = dataSource.getQuoteType();

				// Four quote types (21, 31, 22 and 15) turn this on; every other type and an
				// unbound data source give false.
				if ((21 == quoteType) || (31 == quoteType) ||
				    (22 == quoteType) || (15 == quoteType)) {
					result = true;
				}
			}

			return result;
		}

		@Override
		public double getTooltipTextSize() {
			return (dataSource == null) ? 13 : dataSource.getTooltipTextSize();
		}

		@Override
		public boolean isMinClamped() {
			// False while no minute data object exists. Otherwise true when it holds at least one
			// entry or the data source reports subscribed.
			return (symbolStats == null) ? false : ((symbolStats.getCount() > 0) || (dataSource.isSubscribed() == true));
		}

		@Override
		public boolean isFixedRange() {
			return dataSource.isMinuteChart();
		}

		@Override
		public boolean isLineOnly() {
			return dataSource.isDayChart();
		}

		@Override
		public double getLabelTextSize() {
			return (dataSource == null) ? 9 : dataSource.getLabelTextSize();
		}

		@Override
		public boolean isAltLine() {
			return dataSource.isBookTrade();
		}
	};

	// constructor
	public QuoteTendencyView(Context context, QuoteRequestQueue requestQueue) {
		super(context);

		this.context = context;
		this.requestQueue = requestQueue;
		// Created here rather than in bind, because bind calls chart.setParameter and so needs the
		// chart to exist already.
		this.chart = new QuoteTendencyChart(context);

		init();
	}

	/**
	 * Sums the minutes of every drawn session. An end below its begin is treated as crossing
	 * midnight and gets 1440 added. For example, 1260→150 counts 1590−1260 = 330, and sessions
	 * 570→690 plus 780→900 give 240.
	 */
	private int sessionMinutes() {
		int result = 0;

		for (int i = 0; i < tradingSessions.count; i++) {
			int sessionBegin = tradingSessions.keys[i];
			int sessionEnd = tradingSessions.values[i];

			if (sessionEnd < sessionBegin) {
				sessionEnd += 1440;
			}

			result += (sessionEnd - sessionBegin);
		}

		return result;
	}

	/**
	 * Shows the split control only for quote types 1, 109, 8 and 14 with at least two market
	 * sessions. In tick-touch mode the control is switchButton; otherwise the listener is asked to
	 * show its own button. The state then selects what tradingSessions holds, and the matching
	 * drawable or label reflects the choice.
	 */
	private void updateSwitchState(int state) {

		// dataSource and marketSessions are used without guarding, so this must run after bind and
		// after bindData has fetched marketSessions, as initChart arranges.
		if (true == dataSource.isTickTouchEnabled()) {
			switchButton.setVisibility(View.GONE);

			if ((dataSource != null) && ((dataSource.getQuoteType() == 1) || (dataSource.getQuoteType() == 109)
			    || (dataSource.getQuoteType() == 8) || (dataSource.getQuoteType() == 14)) && (marketSessions.count >= 2)) {
				switchButton.setVisibility(View.VISIBLE);
			}
		}
		else {
			listener.setMinuteButtonVisibility(View.GONE);

			if ((dataSource != null) && ((dataSource.getQuoteType() == 1) || (dataSource.getQuoteType() == 109)
			    || (dataSource.getQuoteType() == 8) || (dataSource.getQuoteType() == 14)) && (marketSessions.count >= 2)) {
				listener.setMinuteButtonVisibility(View.VISIBLE);
			}
		}

		if (marketSessions != null) {
			// One-element arrays because setEntries takes a count plus begin and end arrays.
			int[] begin = new int[1];
			int[] end = new int[1];

			if (state == 0) {
				if ((dataSource != null) && ((dataSource.getQuoteType() == 1) || (dataSource.getQuoteType() == 109)
				    || (dataSource.getQuoteType() == 8) || (dataSource.getQuoteType() == 14)) && (marketSessions.count >= 2)) {
					// state doubles as the index into marketSessions. With sessions {570→690,
					// 780→900}, state 0 leaves only 570→690 in tradingSessions.
					begin[0] = marketSessions.keys[state];
					end[0] = marketSessions.values[state];

					// Replaces the contents of tradingSessions in place with the single chosen
					// session.
					tradingSessions.setEntries(1, begin, end);

					if (true == dataSource.isTickTouchEnabled()) {
						switchButton.setBackgroundResource(R.drawable.btn_session_down);
					}
					else {
						listener.setSwitchLabel("\u4e0b");
					}
				}
				else {
					tradingSessions.copyFrom(marketSessions);

					if (true == dataSource.isTickTouchEnabled()) {
						switchButton.setBackgroundResource(R.drawable.btn_session_all);
					}
					else {
						listener.setSwitchLabel("\u5168");
					}
				}
			}
			else if (state == 1) {
				if ((dataSource != null) && ((dataSource.getQuoteType() == 1) || (dataSource.getQuoteType() == 109)
				    || (dataSource.getQuoteType() == 8) || (dataSource.getQuoteType() == 14)) && (marketSessions.count >= 2)) {
					// state 1 picks the second market session, for example 780→900 in the
					// two-session case above.
					begin[0] = marketSessions.keys[state];
					end[0] = marketSessions.values[state];

					tradingSessions.setEntries(1, begin, end);

					if (true == dataSource.isTickTouchEnabled()) {
						switchButton.setBackgroundResource(R.drawable.btn_session_up);
					}
					else {
						listener.setSwitchLabel("\u4e0a");
					}
				}
				else {
					tradingSessions.copyFrom(marketSessions);

					if (true == dataSource.isTickTouchEnabled()) {
						switchButton.setBackgroundResource(R.drawable.btn_session_all);
					}
					else {
						listener.setSwitchLabel("\u5168");
					}
				}
			}
			else {
				// Any state other than 0 or 1 restores every market session.
				tradingSessions.copyFrom(marketSessions);

				if (true == dataSource.isTickTouchEnabled()) {
					switchButton.setBackgroundResource(R.drawable.btn_session_all);
				}
				else {
					listener.setSwitchLabel("\u5168");
				}
			}
		}
	}

	private void buildTickLabels() {
		// Holds the view's lock, the same lock onQuoteUpdate takes, so labels are not rebuilt
		// halfway through a quote refresh.
		synchronized (this) {
			// Without a data source or sessions it returns early and leaves the previous labels
			// untouched.
			if (dataSource == null) return;
			if (tradingSessions == null) return;

			tickLabels.reset();
			// The count passed here is the sum of session durations from sessionMinutes.
			tickLabels.setCounts(0, sessionMinutes());

			int index = 0;
			int count = 0;

			// Sessions are laid end to end on one axis: index counts every minute visited,
			// including each session's end minute, so the index does not restart between sessions.
			for (int i = 0; i < tradingSessions.count; i++) {
				int sessionBegin = tradingSessions.keys[i];
				int sessionEnd = tradingSessions.values[i];

				if (sessionEnd < sessionBegin) {
					sessionEnd += 1440;
				}

				for (int k = sessionBegin; k <= sessionEnd; k++) {
					// A tick is added on each whole hour and on each session's first and last
					// minute. For a single session 570→900 this gives ticks at indexes 0, 30, 90,
					// ..., 330.
					if ((k % 60 == 0) || (k == sessionBegin) || (k == sessionEnd)) {
						int sessionOpen = tradingSessions.keys[i];
						String text = "";

						// Hour text is written only on whole hours. For the split types with two
						// or more sessions, it is further limited to ticks with an odd running
						// count, so only every other tick is labelled.
						if ((k % 60 == 0) && ((dataSource.getQuoteType() != 1 &&
						    dataSource.getQuoteType() != 109 &&
						    dataSource.getQuoteType() != 8 &&
						    dataSource.getQuoteType() != 14) ||
						    tradingSessions.count < 2 || (count % 2 != 0))) {
							// The last minute of any session except the final one gets no text, so
							// the next session's opening tick is not crowded by a duplicate label.
							if ((k != tradingSessions.values[i]) || (i >= tradingSessions.count - 1)) {
								// Minutes past midnight wrap: k = 1500 gives hour 25, shown as 1.
								int hour = (k / 60) >= 24 ? (k / 60) - 24 : (k / 60);
								text = Integer.toString (hour);
							}
						}

						count++;

						TendencyItem item = new TendencyItem();
						item.value = index;
						item.label = text;
						tickLabels.addItem(item);

						// For the split types, and type 101 with two or more sessions, a second
						// selected item is added at the first session's end and the second
						// session's begin. This marks the join between sessions on the axis.
						if ((dataSource.getQuoteType() == 1) ||
						(dataSource.getQuoteType() == 109) ||
						(dataSource.getQuoteType() == 8) ||
						(dataSource.getQuoteType() == 14) ||
						(dataSource.getQuoteType() == 101 && tradingSessions.count >= 2)) {
							if ((1 == i && k == tradingSessions.keys[i]) || ( i == 0 && k == tradingSessions.values[i])) {
								TendencyItem item1 = new TendencyItem();
								item1.value = index;
								item1.label = text;
								item1.selected = true;
								tickLabels.addItem(item1);
							}
						}
					}

					index++;
				}
			}
		}
	}

	/**
	 * Applies a live update only for the bound quote type and symbol, and only after bindData has
	 * created textureView.
	 */
	public void onQuoteUpdate(byte quoteType, String symbolCode) {
		if (dataSource == null) {
			return;
		}
		else if ((quoteType == dataSource.getQuoteType()) && (symbolCode.equals(dataSource.getSymbolCode()) == true)) {
			synchronized (this) {
				boolean adjusted = false;

				if (symbolQuote != null) {
					// Value 43 of the quote is kept as the reference price and value 3 as the last
					// price.
					double reference = symbolQuote.getValue(43);

					if (referencePrice != reference) {
						referencePrice = reference;
					}

					String message = symbolQuote.getNoTradeMessage();

					if (symbolName.equals(message) == false) {
						symbolName = message;
					}

					double last = symbolQuote.getValue(3);

					// A last price below 0.001, such as 0 or 0.0005, falls back to value 9 of the
					// quote.
					if (last < 0.001) {
						last = symbolQuote.getValue(9);
					}

					if (lastPrice != last) {
						lastPrice = last;
					}
				}

				if (symbolDetail != null) {
					// The detail phase is copied onto the texture's draw state before the refresh,
					// so the redraw uses the current phase.
					if (textureView.drawState != symbolDetail.phase) {
						textureView.drawState = symbolDetail.phase;
					}

					// A changed counter marks this refresh as adjusted; otherwise refreshChart
					// gets false.
					if (lastGroupId != symbolDetail.counter) {
						adjusted = true;
						lastGroupId = symbolDetail.counter;
					}
				}

				textureView.refreshChart(adjusted);
			}
		}
	}

	/**
	 * Order matters: tradingSessions and displayMode are read before initChart, because
	 * initChart's switch update writes into tradingSessions and creates textureView. Tick labels
	 * are built from the chosen sessions before setData hands everything to the texture, and
	 * rendering starts last.
	 */
	public void bindData() {
		if ((dataSource != null) || (textureView != null)) {
			// Bottom padding is the data source's bottom margin scaled by the screen adapter, plus
			// 10 pixels.
			chartContainer.setPadding(0, 0, 0, ScreenAdapter.getInstance(context).scaleY(dataSource.getBottomMargin()) + 10);
			symbolQuote = requestQueue.getData(dataSource.getQuoteType(), dataSource.getSymbolCode());
			symbolStats = requestQueue.getMinuteData(dataSource.getQuoteType(), dataSource.getSymbolCode());
			symbolDetail = requestQueue.getMarketStatus(dataSource.getQuoteType(), dataSource.getSymbolCode());
			marketSessions = requestQueue.getSectionTime(dataSource.getQuoteType(), dataSource.getSymbolCode());
			symbolTrade = requestQueue.getHistory(dataSource.getQuoteType(), dataSource.getSymbolCode(), dataSource.getPeriodType());
			symbolExtra = requestQueue.getOriginalSignalDetail(dataSource.getQuoteType(), dataSource.getSymbolCode());
			symbolMeta = requestQueue.getOriginalSignal(dataSource.getQuoteType(), dataSource.getSymbolCode());
			tradingSessions = dataSource.getTradingSessions();
			displayMode = dataSource.getDisplayMode();

			initChart();

			if (symbolQuote != null) {
				// Initial values are taken as is; the fallback from value 3 to value 9 happens
				// only in onQuoteUpdate.
				referencePrice = symbolQuote.getValue(43);
				lastPrice = symbolQuote.getValue(3);
				symbolName = symbolQuote.getNoTradeMessage();
			}

			if (symbolDetail != null) {
				lastGroupId = symbolDetail.counter;
				textureView.drawState = symbolDetail.phase;
			}

			buildTickLabels();

			textureView.setData(symbolQuote, symbolStats, symbolDetail, symbolTrade, tradingSessions, tickLabels, symbolMeta);
			startRendering();
		}
	}

	/**
	 * Resizes the texture's bitmaps, then starts a background thread that keeps asking the texture
	 * to draw from cache until rendering is cleared.
	 */
	public void startRendering() {
		rendering = true;

		textureView.resizeBitmaps();

		new Thread() {
			@Override
			public void run() {

				while (rendering == true) {
					synchronized (this) {
						try {
							// poll slower while nothing is drawn from cache
							if(false == textureView.tryDrawCached()) {
								if((null != dataSource) && ((1 == dataSource.getQuoteType()) || (8 == dataSource.getQuoteType()))){
									Thread.sleep(500);
								}
								else {
									Thread.sleep(200);
								}
							}
							else {
								Thread.sleep(33);
							}
						}
						catch (InterruptedException e) {
							// An interrupt is only logged; the loop keeps running while the flag
							// stays set.
							DebugLog.logException("RDLog:", e);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Clearing the flag ends the render loop on its next pass. Pending handler messages are
	 * dropped so the listener gets no refresh or switch call after stop, and then the texture is
	 * released.
	 */
	public void stopRendering() {
		rendering = false;

		uiHandler.removeMessages(6005);
		uiHandler.removeMessages(7000);

		textureView.release();
	}

	public void bind(QuoteTendencyDataSource dataSource, QuoteTendencyListener listener) {
		this.dataSource = dataSource;
		this.listener = listener;

		// The chart reads its drawing parameters from chartParameters, which consults the data
		// source set just above.
		this.chart.setParameter(chartParameters);

		// switchButton reacts to clicks only in tick-touch mode; otherwise the listener owns the
		// session button.
		if (true == this.dataSource.isTickTouchEnabled()) {
			switchButton.setOnClickListener(this);
		}

		expandButton.setVisibility((this.dataSource != null) && (this.dataSource.isSwitchButtonVisible() == true) ? View.VISIBLE : View.GONE);

		// clear disposes the previous subscription but keeps the composite usable, so binding
		// again leaves only one live subscriber.
		disposables.clear();
		refreshSubject = PublishSubject.create();
		// Events are handled on an RxJava io thread, not the main thread.
		disposables.add(
			refreshSubject
				.observeOn(Schedulers.io())
				.subscribeOn(Schedulers.io())
				.subscribe(
					(Consumer<String>) text -> {
						// Only the recovery event triggers refreshAll; other strings are ignored.
						// Errors are logged and end the subscription.
						if (TextUtils.equals(text, "doMinTickRecovery") == true) {
							textureView.refreshAll();
						}
					},
					(Consumer<Throwable>) error -> DebugLog.error("RDLog:", error.getMessage())
				));
	}

	public void setTextureScale(final int index) {
		// Does nothing until initChart has created the texture view.
		if (textureView != null) {
			textureView.setSelectedIndex(index);
		}
	}

	protected void initChart() {
		// Same button visibility rule as updateSwitchState: the split control is shown only for
		// quote types 1, 109, 8 and 14 with at least two market sessions.
		if ((dataSource != null) && (true == dataSource.isTickTouchEnabled())) {
			switchButton.setVisibility(View.GONE);

			if ((dataSource != null) && ((dataSource.getQuoteType() == 1) || (dataSource.getQuoteType() == 109)
			    || (dataSource.getQuoteType() == 8) || (dataSource.getQuoteType() == 14)) && (marketSessions.count >= 2)) {
				switchButton.setVisibility(View.VISIBLE);
			}
		}
		else {
			listener.setMinuteButtonVisibility(View.GONE);

			if ((dataSource != null) && ((dataSource.getQuoteType() == 1) || (dataSource.getQuoteType() == 109)
			    || (dataSource.getQuoteType() == 8) || (dataSource.getQuoteType() == 14)) && (marketSessions.count >= 2)) {
				listener.setMinuteButtonVisibility(View.VISIBLE);
			}
		}

		updateSwitchState(displayMode);

		// Each call drops the old texture view and adds a fresh one at full width, wired to this
		// view's settings and listener.
		textureHolder.removeAllViews();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		textureView = new QuoteTendencyTextureView(context, chart, requestQueue);
		textureView.setSettings(textureDataProvider, textureListener);

		textureHolder.addView(textureView, layoutParams);

		// Without tick-touch mode the tick info panel is removed from layout entirely. When only
		// tick info is off, the raw views are merely made invisible and keep their space.
		if ((dataSource != null) && (dataSource.isTickTouchEnabled() == false)) {
			tickInfoLayout.setVisibility(View.GONE);
		}

		if ((dataSource != null) && (dataSource.isTickInfoVisible() == false)) {
			setTickRawInfoVisible(View.INVISIBLE);
		}
	}

	public void onQuoteRecovered(byte quoteType, String symbolCode) {
		if ((dataSource != null) && (quoteType == dataSource.getQuoteType()) && (symbolCode.equals(dataSource.getSymbolCode()) == true)) {
			// Pushes the recovery event through refreshSubject, so the redraw runs asynchronously
			// on the subscriber's thread.
			refreshSubject.onNext("doMinTickRecovery");
		}
	}

	public void onQuoteReconnected(byte quoteType, String symbolCode) {
		if ((dataSource != null) && (quoteType == dataSource.getQuoteType()) && (symbolCode.equals(dataSource.getSymbolCode()) == true)) {
			refreshSubject.onNext("doMinTickRecovery");
		}
	}

	public void onQuoteUpdated(byte quoteType, String symbolCode, int groupId) {
		if ((dataSource != null) && (quoteType == dataSource.getQuoteType()) && (symbolCode.equals(dataSource.getSymbolCode()) == true)) {
			// Matching updates redraw only the static layer; groupId is not consulted.
			textureView.redrawStatic();
		}
	}

	public Bitmap getBitmap() {
		// Recycling means a bitmap returned by an earlier call becomes unusable once this runs
		// again.
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
		}

		try {
			// Sized to the view, so it needs a laid-out view with positive width and height. An
			// OutOfMemoryError is caught and logged instead of propagating.
			cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		}catch (OutOfMemoryError e){
			DebugLog.error("RDLOG", "e=" + e.toString());
		}

		textureView.drawFrame(true, cachedBitmap);

		return cachedBitmap;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.quote_tendency_view;
	}

	@Override
	protected void onLoginReset() {

	}

	@Override
	protected void onConnected() {

	}

	@Override
	protected void onLoggedIn() {

	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// A switch click is turned into message 7000, so onSwitchRequested reaches the listener on
		// the handler's thread. Every click is then reported to the click tracker.
		if (v.getId() == switchButton.getId()) {
			Message message = new Message();
			message.what = 7000;

			uiHandler.sendMessage(message);
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected void setTextSizeAndLayoutParams(ScreenAdapter adapter) {
		// The adapter passed in is not used; scaling comes from the scaled instance for this
		// view's context.
		ScreenAdapter scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());

		scaledScreenAdapter.adaptView(tickInfoLayout);
		scaledScreenAdapter.adaptView(findViewById(R.id.tick_info_row_1));
		scaledScreenAdapter.adaptView(findViewById(R.id.tick_info_row_2));
		scaledScreenAdapter.adaptTextView((TextView) findViewById(R.id.tick_raw_caption_1));
		scaledScreenAdapter.adaptTextView((TextView) findViewById(R.id.tick_raw_caption_2));
		scaledScreenAdapter.adaptTextView(tickRawView1);
		scaledScreenAdapter.adaptTextView(tickRawView2);
		scaledScreenAdapter.adaptTextView(tickRawView3);
		scaledScreenAdapter.adaptTextView(tickRawView4);
		scaledScreenAdapter.adaptView(expandButton);
		scaledScreenAdapter.adaptTextView(highLabel);
		scaledScreenAdapter.adaptTextView(lowLabel);
		scaledScreenAdapter.adaptTextView(openLabel);
		scaledScreenAdapter.adaptTextView(lastLabel);
		scaledScreenAdapter.adaptTextView(changeLabel);
		scaledScreenAdapter.adaptView(switchButton);
	}

	/**
	 * The four raw value views and their two captions always change visibility together.
	 */
	protected void setTickRawInfoVisible(int visibility) {
		tickRawView1.setVisibility(visibility);
		tickRawView2.setVisibility(visibility);
		tickRawView3.setVisibility(visibility);
		tickRawView4.setVisibility(visibility);

		findViewById(R.id.tick_raw_caption_1).setVisibility(visibility);
		findViewById(R.id.tick_raw_caption_2).setVisibility(visibility);
	}

	@Override
	protected void initViews(LayoutInflater inflater) {
		// Every layout field is looked up here; code that touches them needs this to have run
		// first.
		tickInfoLayout = (RelativeLayout) findViewById(R.id.tick_info_layout);
		tickRawView1 = (TextView) findViewById(R.id.tick_raw_view_1);
		tickRawView2 = (TextView) findViewById(R.id.tick_raw_view_2);
		tickRawView3 = (TextView) findViewById(R.id.tick_raw_view_3);
		tickRawView4 = (TextView) findViewById(R.id.tick_raw_view_4);
		expandButton = (ImageButton) findViewById(R.id.expand_button);
		chartContainer = (ConstraintLayout) findViewById(R.id.chart_container);
		highLabel = (TextView) findViewById(R.id.high_label);
		lowLabel = (TextView) findViewById(R.id.low_label);
		openLabel = (TextView) findViewById(R.id.open_label);
		lastLabel = (TextView) findViewById(R.id.last_label);
		changeLabel = (TextView) findViewById(R.id.change_label);
		switchButton = (ImageButton) findViewById(R.id.switch_button);
		textureHolder = (LinearLayout) findViewById(R.id.texture_holder);
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
		// The expand button forwards to the listener only once one is bound.
		expandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				if (listener != null) listener.onExpandRequested();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
	}

	/**
	 * Reports the texture's crosshair mode, or false before any texture exists.
	 */
	public boolean isTextureAvailable() {
		boolean result = false;

		if (textureView != null) {
			result = textureView.isCrosshairMode();
		}

		return result;
	}

	public void releaseTexture() {
		if (textureView != null) {
			// Flips the texture's mode when a texture exists.
			textureView.toggleMode();
		}
	}

	/**
	 * Source of the symbol identity and display flags. getQuoteType and getSymbolCode choose the
	 * data fetched in bindData and filter every incoming quote event.
	 */
	public interface QuoteTendencyDataSource {
		boolean	        isAutoScaleEnabled();

		int	            getPeriodType();

		boolean         isExtendedHours();

		OffsetTable     getTradingSessions();

		boolean	        isSubscribed();

		boolean 	    isSwitchButtonVisible();

		boolean         isRealtimeMode();

		PulseStyle      getChartTrackingInfo();

		boolean         isVolumeShown();

		PageInfo        getPageInfo(boolean flag);

		boolean         isLandscape();

		boolean         isCrosshairEnabled();

		TrackingBoxSideType getTrackingBoxSide();

		double          getTextSize();

		boolean         isPriceLabelVisible();

		boolean         isOverlayShown();

		boolean         isChartReady();

		double          getTooltipTextSize();

		boolean         isTickInfoVisible();

		boolean         isHasPendingData();

		boolean         isMinuteChart();

		double          getBottomMargin();

		boolean         isDayChart();

		double          getLabelTextSize();

		int             getChartWidth();

		int             getDisplayMode();

		byte            getQuoteType();

		String          getSymbolCode();

		int             getBackgroundColor();

		boolean         isShowBackground();

		boolean         isBookTrade();

		boolean         isRefreshing();

		boolean         isTickTouchEnabled();
	}

	/**
	 * Receives texture events, handler messages and button clicks. setMinuteButtonVisibility and
	 * setSwitchLabel stand in for switchButton when tick-touch mode is off.
	 */
	public interface QuoteTendencyListener {
		void onChartReset();

		void setMinuteButtonVisibility(int visibility);

		void onQuoteRefresh();

		void onWidthMeasured(int value);

		void onTouchPressed(boolean state);

		void onScrolled(int index);

		void onLongPressed(boolean state);

		void onSwitchRequested();

		void onExpandRequested();

		void setSwitchLabel(String display);
	}
}

/*
 * Shows two linked charts (a time view and a sum view) for the symbol supplied by a parent
 * fragment or activity, with a radio selector that switches both charts between view-type pairs.
 * loadSymbolData registers the symbol with requestQueue, caches its four data sets and pushes them
 * to both charts; the symbol callbacks re-push the same cached fields. Long-pressing a chart
 * toggles a shared StatusNotifier between states 0 and 1, and update reacts to its state and index
 * events by passing the notifier to both charts or clearing it. Chart listener callbacks write
 * readout text and swap contentLayout and loadingLayout on the main thread.
 */
package melreRen.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import app.colors.SymbolColors;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import app.model.OffsetTable;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.StockOverview.Function.BidAsk.BidAskFragment;
import melreRen.fragment.StockOverview.Function.OriginalSignal.OriginalSignalView;
import melreRen.ui.RadioSelector;
import melreRen.ui.RadioSelectorOption;

import app.info.StatusNotifier;

/**
 * Observes the process-wide StatusNotifier from onAttach to onDetach, so update can arrive
 * whenever the fragment is attached.
 */
public class MainForceActionChartFragment
        extends MBkUIFragment
        implements Observer {
    private ConstraintLayout contentLayout;
    private ConstraintLayout loadingLayout;
    private RadioSelector sumTypeSelector;
    private RadioSelectorOption timeOption;
    private RadioSelectorOption sumOption;
    private ConstraintLayout containerLayout;
    private OriginalSignalView timeChartView;
    private OriginalSignalView sumChartView;

    private TextView volumeText;
    private TextView countText;
    private TextView sheetCountText;
    private TextView timeValueText;

    private TextView timeLargeText;
    private TextView timeTitleText;
    private TextView timeSmallText;

    private TextView sumLargeText;
    private TextView sumTitleText;
    private TextView sumSmallText;

    /**
     * Set in onAttach and cleared in onDetach; loadSymbolData does nothing while it is null.
     */
    private BidAskFragment.BidAskHost host;
    /**
     * Each constant keeps the view id of its radio option, so a checked id maps straight back to a
     * constant; get returns null for any other id.
     */
    protected enum SumType {
        Time(R.id.timeOption),
        Sum(R.id.sumOption);

        final int id;
        SumType(int id) {
            this.id = id;
        }
        public static SumType get(int id) {
            for (SumType e : SumType.values()) {
                if (e.id == id) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Initial selection; it seeds sumTypeData, so the first observed value is Time.
     */
    protected final SumType selectedSumType = SumType.Time;

    // Data
    private final StatusNotifier trackingModel = StatusNotifier.getInstance();
    /**
     * symbolId stays null until loadSymbolData runs, which is how onQuoteDisconnected tells
     * whether a registration exists.
     */
    private byte serviceId = 0;
    private String symbolId = null;
    /**
     * Cached so the symbol callbacks below can push the same objects to both charts again without
     * fetching.
     */
    private SymbolQuote symbolData = null;
    private MinData quoteData = null;
    private MinuteDataSeries tickData = null;
    private OffsetTable detailData = null;

    protected MutableLiveData<SumType> sumTypeData = new MutableLiveData<>(selectedSumType);

    /**
     * The selector only writes the LiveData; the observer set in setupListeners does the actual
     * switching.
     */
    protected RadioGroup.OnCheckedChangeListener sumTypeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            sumTypeData.setValue(SumType.get(checkedId));
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        }
    };

    /**
     * Called back from the LiveData observer; setChecked on an option that is already checked
     * fires no change event, so the selector, LiveData and observer cycle settles after one round.
     */
    private void selectSumType(SumType view) {
        switch (view) {
            case Time:
                timeOption.setChecked(true);
                break;
            case Sum:
                sumOption.setChecked(true);
                break;
        }
    }

    /**
     * Returns quietly when there is no host or the host has no symbol yet, leaving the cached
     * fields as they were.
     */
    private void loadSymbolData() {
        if (host == null) { return; }
        SymbolObj chart = host.getSymbol();
        if (chart == null) { return; }

        serviceId = chart.getServiceId();
        symbolId = chart.getSymbolId();
        // Registration comes before the getters, which then read the data held for this symbol.
        requestQueue.regSymbol(serviceId, symbolId);

        symbolData = requestQueue.getData(serviceId, symbolId);
        quoteData = requestQueue.getMinuteData(serviceId, symbolId);
        tickData = requestQueue.getOriginalSignal(serviceId, symbolId);
        detailData = requestQueue.getSectionTime(serviceId, symbolId);

        // Set data after 0.3 second
        timeChartView.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeChartView.setData(symbolData, quoteData, tickData, detailData);
            }
        }, 300);

        sumChartView.postDelayed(new Runnable() {
            @Override
            public void run() {
                sumChartView.setData(symbolData, quoteData, tickData, detailData);
            }
        }, 300);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.mainForceActionChart;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        contentLayout = rootView.findViewById(R.id.contentLayout);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        sumTypeSelector = rootView.findViewById(R.id.sumTypeSelector);
        timeOption = rootView.findViewById(R.id.timeOption);
        sumOption = rootView.findViewById(R.id.sumOption);
        containerLayout = rootView.findViewById(R.id.containerLayout);
        timeChartView = rootView.findViewById(R.id.timeChart);
        sumChartView = rootView.findViewById(R.id.sumChart);
        volumeText = rootView.findViewById(R.id.volumeText);
        countText = rootView.findViewById(R.id.countText);
        timeValueText = rootView.findViewById(R.id.timeValueText);
        sheetCountText = rootView.findViewById(R.id.sheetCountText);
        timeLargeText = rootView.findViewById(R.id.timeLargeText);
        timeTitleText = rootView.findViewById(R.id.timeTitleText);
        timeSmallText = rootView.findViewById(R.id.timeSmallText);
        sumLargeText = rootView.findViewById(R.id.sumLargeText);
        sumTitleText = rootView.findViewById(R.id.sumTitleText);
        sumSmallText = rootView.findViewById(R.id.sumSmallText);
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {
        sumTypeSelector.setOnCheckedChangeListener(sumTypeChangeListener);
        // LiveData hands its current value to a newly started view lifecycle, so Time and view
        // types 0 and 1 are applied without any tap.
        sumTypeData.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<SumType>() {
            @Override
            public void onChanged(SumType selected) {
                selectSumType(selected);
                // Time gives the charts view types 0 and 1, Sum gives 2 and 3; a null from
                // SumType.get matches neither branch, so the view types stay as they were.
                if (selected == SumType.Time) {
                    timeChartView.setViewType(0);
                    sumChartView.setViewType(1);
                } else if (selected == SumType.Sum) {
                    timeChartView.setViewType(2);
                    sumChartView.setViewType(3);
                }
            }
        });
        timeChartView.setListener(timeChartListener);
        sumChartView.setListener(sumChartListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter totalScreenAdapter) {
        // Scaling uses the instance built from the context, not the totalScreenAdapter argument;
        // the three label views are looked up here because no field holds them.
        ScreenAdapter screenAdapterScaled = ScaledScreenAdapter.getScaledInstance(getContext());
        screenAdapterScaled.adaptView(contentLayout);
        screenAdapterScaled.adaptView(loadingLayout);
        screenAdapterScaled.adaptTextView(rootView.findViewById(R.id.chartTitleText));
        screenAdapterScaled.adaptView(sumTypeSelector);
        screenAdapterScaled.adaptRadioButton(timeOption);
        screenAdapterScaled.adaptRadioButton(sumOption);
        screenAdapterScaled.adaptView(containerLayout);
        screenAdapterScaled.adaptView(timeChartView);
        screenAdapterScaled.adaptView(sumChartView);
        screenAdapterScaled.adaptTextView(volumeText);
        
        screenAdapterScaled.adaptTextView(rootView.findViewById(R.id.upperLabelText));
        screenAdapterScaled.adaptTextView(rootView.findViewById(R.id.middleLabelText));
        screenAdapterScaled.adaptTextView(rootView.findViewById(R.id.lowerLabelText));
        
        screenAdapterScaled.adaptTextView(countText);
        screenAdapterScaled.adaptTextView(timeValueText);
        screenAdapterScaled.adaptTextView(sheetCountText);
        screenAdapterScaled.adaptTextView(timeLargeText);
        screenAdapterScaled.adaptTextView(timeTitleText);
        screenAdapterScaled.adaptTextView(timeSmallText);
        screenAdapterScaled.adaptTextView(sumLargeText);
        screenAdapterScaled.adaptTextView(sumTitleText);
        screenAdapterScaled.adaptTextView(sumSmallText);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // The context is checked second, so when both the parent and the activity implement
        // BidAskHost, the activity is used.
        if (parentFragment instanceof BidAskFragment.BidAskHost) {
            this.host = (BidAskFragment.BidAskHost) parentFragment;
        }
        if (context instanceof BidAskFragment.BidAskHost) {
            this.host = (BidAskFragment.BidAskHost) context;
        }
        // Paired with deleteObserver in onDetach; without it the singleton would keep calling a
        // detached fragment.
        trackingModel.addObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
        trackingModel.deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object type) {
        if (!(o instanceof StatusNotifier)) { return; }
        if (type == null) { type = 0; }

        StatusNotifier notifier = ((StatusNotifier) o);
        int state = notifier.getState();
        // State 1 falls through to attach the notifier; state 0 clears tracking on both charts and
        // restores the content; any other state is ignored.
        if ((int)type == StatusNotifier.EVENT_STATE) {
            if (state == 1) {
                // Do nothing
            } else if (state == 0) {
                timeChartView.setTrackingData(null);
                sumChartView.setTrackingData(null);
                showContent();
                return;
            } else {
                return; // Do nothing
            }
        } else if ((int)type == StatusNotifier.EVENT_INDEX) {
            // Index changes matter only while tracking; in any other state the charts keep what
            // they have.
            if (state != 1) {
                return;
            }
        } else {
            return; // Do nothing
        }
        // Called only while tracking (state 1)
        timeChartView.setTrackingData(trackingModel);
        sumChartView.setTrackingData(trackingModel);
    }

    protected void onRefresh() {
        loadSymbolData();
    }

    @Override
    protected void onDataReady() {
        loadSymbolData();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Skipped when no symbol was ever loaded, since there is nothing to unregister.
        if (symbolId != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
    }

    // setData
    public void onSymbolsUpdated(byte nServiceCode, String strSymbol,
                    ArrayList<Integer> arrOffset) {
        timeChartView.setData(symbolData, quoteData, tickData, detailData);
        sumChartView.setData(symbolData, quoteData, tickData, detailData);
    }

    public void onDataReset(byte nServiceCode, String strSymbol) {
        timeChartView.setData(symbolData, quoteData, tickData, detailData);
        sumChartView.setData(symbolData, quoteData, tickData, detailData);
    }

    public void onSymbolsChanged(byte nServiceCode, String strSymbol,
                   ArrayList<Integer> arrOffset) {
        timeChartView.setData(symbolData, quoteData, tickData, detailData);
        sumChartView.setData(symbolData, quoteData, tickData, detailData);
    }

    /**
     * Can be called off the main thread; the text and visibility changes are posted to the main
     * looper, and the check on the layouts happens before posting.
     */
    private void setTextAndShow(TextView textView, String text) {
        if (loadingLayout == null || contentLayout == null) { return; }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                contentLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        });
    }

    private void showContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable, when it runs, since the post can outlive the views.
                if (loadingLayout == null || contentLayout == null) { return; }
                contentLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showSheetCount(final String count, final Boolean isPositive) {
        if (loadingLayout == null || contentLayout == null) { return; }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                contentLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannableString =
                        new SpannableStringBuilder(String.format("%s張", count));
                int startIndex = 0;
                // The span stops one character short of the end, so only the count is coloured and
                // the trailing 張 is not: "12" becomes "12張", length 3, span 0 to 2.
                int endIndex = spannableString.length() - 1;
                int color;

                // A true flag gives red, false gives bright green, and null gives white for a
                // count with no sign.
                if (isPositive != null) {
                    color = isPositive ? SymbolColors.colorRed: SymbolColors.colorBrightGreen;
                } else {
                    color = Color.WHITE;
                }

                spannableString.setSpan(
                        new ForegroundColorSpan(color),
                        startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                sheetCountText.setText(spannableString);
            }
        });
    }

    /**
     * The sum chart drives the sheet count and the volume readout; its lower-value and time-label
     * callbacks do nothing.
     */
    protected OriginalSignalView.ChartListener sumChartListener = new OriginalSignalView.ChartListener() {
        @Override
        public void setLoading(boolean loading) {
        }

        @Override
        public void onSignalValue(final String text, Boolean isPositive) {
            showSheetCount(text, isPositive);
        }

        @Override
        public void onUpperValue(String text) {
            setTextAndShow(volumeText, text);
        }

        @Override
        public void onLowerValue(String text) {

        }

        @Override
        public void onTimeLabel(String text) {

        }

        @Override
        public void onRangeChanged(final String start, final String end, final String middle) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sumLargeText.setText(start);
                    sumSmallText.setText(end);
                }
            });
        }

        @Override
        public void onIndexSelected(int orgIndex) {
            // Writing the index to the shared notifier is how a touch on one chart reaches both.
            trackingModel.setIndex(orgIndex);
        }

        @Override
        public void onLongPress() {
            // Long press toggles between 0 and 1; leaving state 1 also restores the content layout
            // right away, and any other state is left unchanged.
            if (trackingModel.getState() == 0) {
                trackingModel.setState(1);
            } else if (trackingModel.getState() == 1) {
                trackingModel.setState(0);
                showContent();
            }
        }
    };

    /**
     * Same toggle and index logic as sumChartListener, but this chart fills the volume, count and
     * time readouts and ignores signal values.
     */
    protected OriginalSignalView.ChartListener timeChartListener = new OriginalSignalView.ChartListener() {
        @Override
        public void setLoading(boolean loading) {
        }

        @Override
        public void onSignalValue(String text, Boolean isPositive) {
        }

        @Override
        public void onUpperValue(String text) {
            setTextAndShow(volumeText, text);
        }

        @Override
        public void onLowerValue(String text) {
            setTextAndShow(countText, text);
        }

        @Override
        public void onTimeLabel(String text) {
            setTextAndShow(timeValueText, text);
        }

        @Override
        public void onRangeChanged(final String start, final String end, final String middle) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Start goes to the large label and end to the small one, matching the sum
                    // chart's listener.
                    timeLargeText.setText(start);
                    timeSmallText.setText(end);
                }
            });
        }

        @Override
        public void onIndexSelected(int orgIndex) {
            trackingModel.setIndex(orgIndex);
        }

        @Override
        public void onLongPress() {
            if (trackingModel.getState() == 0) {
                trackingModel.setState(1);
            } else if (trackingModel.getState() == 1) {
                trackingModel.setState(0);
                showContent();
            }
        }
    };
}

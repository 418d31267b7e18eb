/*
 * Shows a table of period figures for the host's symbol, filled from quote data that arrives after
 * a request. onDataReady reads the service and symbol ids from the host, sends the request through
 * NewsService, shows the loading state and starts a timeout timer. onQuoteData cancels that timer
 * and either fills the labels or shows the no-data message; if no reply comes, the timer shows
 * that message itself. The reply's marketType selects which bind method fills the labels, and
 * serviceId selects the period captions. Touches reach a gesture detector whose callbacks consume
 * nothing, and a quote disconnect cancels both the timer and the request.
 */
package melreRen.fragment.stockAnalysis;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import java.util.Timer;
import java.util.TimerTask;

import app.fdc.data.QuoteData;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.tools.FixScrollView;

public class StockSBSSRQFragment extends MBkUIFragment implements
        GestureDetector.OnGestureListener,
        View.OnTouchListener {
    /**
     * Implemented by the parent fragment or the activity and looked up in onAttach. onDataReady
     * skips the request while no host is set.
     */
    public interface SsrqHost {
        SymbolObj getSymbol();
    }

    private SsrqHost host;
    /**
     * Starts at 0x10, which neither branch of setPeriodLabel matches, and is replaced by the
     * host's value in onDataReady.
     */
    private byte serviceId = 0x10;
    private String symbolId = "";
    /**
     * These three values are the states showState accepts; any other value leaves the views
     * unchanged.
     */
    private final int stateLoading = 0;
    private final int stateData = 1;
    private final int stateNoData = 2;

    private TextView periodLabel;
    /**
     * periodLabelAlt, periodLabelThird, rateLabelAlt and averageAltLabel are found in initViews
     * and sized in applyTheme, but neither bind method gives them text.
     */
    private TextView periodLabelAlt;
    private TextView periodLabelThird;
    private TextView openLabel;
    private TextView highLabel;
    private TextView lowLabel;
    private TextView closeLabel;
    private TextView volumeLabel;
    private TextView amountLabel;
    private TextView changeLabel;
    private TextView rateLabel;
    private TextView rateLabelAlt;
    private TextView ratioLabel;
    private TextView averageLabel;
    private TextView averageAltLabel;
    private TextView turnoverLabel;
    private TextView marginLabel;
    private TextView prevLabel;
    private TextView dividendLabel;
    private TextView periodYearLabel;
    private TextView profitLabel;
    private TextView epsLabel;
    private TextView peLabel;
    private TextView pbLabel;
    private TextView roeLabel;
    private TextView roaLabel;
    private TextView debtLabel;
    private TextView cashLabel;
    private TextView incomeLabel;
    private TextView netLabel;
    private TextView growthLabel;
    private TextView payoutLabel;
    private TextView yieldLabel;
    private TextView targetLabel;
    private TextView periodLabelQuarter;
    private TextView focusLabel;
    private TextView forecastLabel;
    private TextView rangeLabel;
    private TextView stabilityLabel;
    private TextView momentumLabel;
    private TextView trendLabel;
    private TextView signalLabel;
    private TextView scoreLabel;
    private TextView rankLabel;
    private TextView gradeLabel;
    private TextView cashFlowLabel;
    private TextView sectorLabel;
    private TextView marketLabel;
    /**
     * Null whenever no timeout is pending. startTimeout and cancelTimeout together keep at most
     * one Timer alive.
     */
    private Timer timeoutTimer = null;
    private GestureDetector gestureDetector = null;
    private FixScrollView scrollView;
    /**
     * Carries both the loading text from the layout and the no-data message set by showState.
     */
    private TextView noDataLabel = null;
    private LinearLayout dataLayout;
    /**
     * bindQuoteA shows secondaryLayout and tertiaryLayout, and bindQuoteB hides them.
     */
    private LinearLayout secondaryLayout;
    private LinearLayout tertiaryLayout;
    /**
     * Both spacers have their heights scaled in applyTheme.
     */
    private View topSpacer = null;
    private View bottomSpacer = null;

    /**
     * stateLoading shows the message label in place of the data while a request is pending.
     * stateNoData only changes the label text, so the label must already be visible from
     * stateLoading.
     */
    private void showState(int state) {
        if (state == stateLoading) {
            noDataLabel.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        } else if (stateData == state) {
            noDataLabel.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        } else if (stateNoData == state) {
            noDataLabel.setText("\u67e5\u7121\u8cc7\u6599\uff01");
        }
    }

    // Service 22 reports half-year periods, service 21 quarterly periods
    private void setPeriodLabel(QuoteData q) {
        // Characters 2–3 of q.date and q.lastYearDate give a two-digit year, and characters 5–6 of
        // q.date give the month. For example, if those are "24", "23" and "06", service 22 shows
        // "24/1H" and "23/1H", while service 21 shows "24Q2" and "23Q2". q.date must have at least
        // seven characters and q.lastYearDate at least four, or substring throws. Any other month
        // or serviceId leaves both captions with their previous text.
        if (22 == serviceId) {
            String listDate = q.date.substring(2, 4);
            String yearData = q.lastYearDate.substring(2, 4);
            if (q.date.substring(5, 7).equals("06")) {
                periodLabelQuarter.setText(listDate + "/1H");
                periodYearLabel.setText(yearData + "/1H");
            } else if (q.date.substring(5, 7).equals("12")) {
                periodLabelQuarter.setText(listDate + "/2H");
                periodYearLabel.setText(yearData + "/2H");
            }
        } else if (21 == serviceId) {
            String listDate = q.date.substring(2, 4);
            String yearData = q.lastYearDate.substring(2, 4);
            if (q.date.substring(5, 7).equals("03")) {
                periodLabelQuarter.setText(listDate + "Q1");
                periodYearLabel.setText(yearData + "Q1");
            } else if (q.date.substring(5, 7).equals("06")) {
                periodLabelQuarter.setText(listDate + "Q2");
                periodYearLabel.setText(yearData + "Q2");
            } else if (q.date.substring(5, 7).equals("09")) {
                periodLabelQuarter.setText(listDate + "Q3");
                periodYearLabel.setText(yearData + "Q3");
            } else if (q.date.substring(5, 7).equals("12")) {
                periodLabelQuarter.setText(listDate + "Q4");
                periodYearLabel.setText(yearData + "Q4");
            }
        }
    }

    /**
     * Layout for marketType 0 (Hong Kong): thirteen row titles and thirteen values in each of the
     * two columns.
     */
    private void bindQuoteA(QuoteData q) {
        // Both blocks are made visible again because an earlier bindQuoteB may have hidden them.
        secondaryLayout.setVisibility(View.VISIBLE);
        tertiaryLayout.setVisibility(View.VISIBLE);
        periodLabel.setText(q.label1);
        openLabel.setText(q.label2);
        highLabel.setText(q.label3);
        lowLabel.setText(q.label4);
        closeLabel.setText(q.label5);
        volumeLabel.setText(q.label6);
        amountLabel.setText(q.label7);
        changeLabel.setText(q.label8);
        rateLabel.setText(q.label9);
        ratioLabel.setText(q.label10);
        averageLabel.setText(q.label11);
        turnoverLabel.setText(q.label12);
        marginLabel.setText(q.label13);
        prevLabel.setText(q.label14);
        // For services 21 and 22 this also reads q.lastYearDate, so that field must be present as
        // well.
        setPeriodLabel(q);
        // q.shortDate and q.lastYearShortDate go to targetLabel and dividendLabel, ahead of the
        // valueN and lastYearValueN columns that follow.
        targetLabel.setText(q.shortDate);
        focusLabel.setText(q.value1);
        forecastLabel.setText(q.value2);
        rangeLabel.setText(q.value3);
        stabilityLabel.setText(q.value4);
        momentumLabel.setText(q.value5);
        trendLabel.setText(q.value6);
        signalLabel.setText(q.value7);
        scoreLabel.setText(q.value8);
        rankLabel.setText(q.value9);
        gradeLabel.setText(q.value10);
        cashFlowLabel.setText(q.value11);
        sectorLabel.setText(q.value12);
        marketLabel.setText(q.value13);
        dividendLabel.setText(q.lastYearShortDate);
        profitLabel.setText(q.lastYearValue1);
        epsLabel.setText(q.lastYearValue2);
        peLabel.setText(q.lastYearValue3);
        pbLabel.setText(q.lastYearValue4);
        roeLabel.setText(q.lastYearValue5);
        roaLabel.setText(q.lastYearValue6);
        debtLabel.setText(q.lastYearValue7);
        cashLabel.setText(q.lastYearValue8);
        incomeLabel.setText(q.lastYearValue9);
        netLabel.setText(q.lastYearValue10);
        growthLabel.setText(q.lastYearValue11);
        payoutLabel.setText(q.lastYearValue12);
        yieldLabel.setText(q.lastYearValue13);
    }

    /**
     * Layout for marketType 1: it hides the secondary and tertiary blocks and fills fewer rows.
     * Field numbers shift against bindQuoteA, e.g. label8 goes to rateLabel here, not changeLabel.
     */
    private void bindQuoteB(QuoteData q) {
        // Only bindQuoteA writes changeLabel, prevLabel, signalLabel, marketLabel, debtLabel and
        // yieldLabel, so those labels keep whatever text they already had.
        secondaryLayout.setVisibility(View.GONE);
        tertiaryLayout.setVisibility(View.GONE);

        periodLabel.setText(q.label1);
        openLabel.setText(q.label2);
        highLabel.setText(q.label3);
        lowLabel.setText(q.label4);
        closeLabel.setText(q.label5);
        volumeLabel.setText(q.label6);
        amountLabel.setText(q.label7);
        rateLabel.setText(q.label8);
        ratioLabel.setText(q.label9);
        averageLabel.setText(q.label10);
        turnoverLabel.setText(q.label11);
        marginLabel.setText(q.label12);
        setPeriodLabel(q);
        targetLabel.setText(q.shortDate);
        focusLabel.setText(q.value1);
        forecastLabel.setText(q.value2);
        rangeLabel.setText(q.value3);
        stabilityLabel.setText(q.value4);
        momentumLabel.setText(q.value5);
        trendLabel.setText(q.value6);
        // value7 goes to scoreLabel and skips signalLabel, so the value numbering also shifts
        // against bindQuoteA from here on.
        scoreLabel.setText(q.value7);
        rankLabel.setText(q.value8);
        gradeLabel.setText(q.value9);
        cashFlowLabel.setText(q.value10);
        sectorLabel.setText(q.value11);
        dividendLabel.setText(q.lastYearShortDate);
        profitLabel.setText(q.lastYearValue1);
        epsLabel.setText(q.lastYearValue2);
        peLabel.setText(q.lastYearValue3);
        pbLabel.setText(q.lastYearValue4);
        roeLabel.setText(q.lastYearValue5);
        roaLabel.setText(q.lastYearValue6);
        // lastYearValue7 goes to cashLabel and skips debtLabel, so the last-year column is one
        // field shorter at its end as well.
        cashLabel.setText(q.lastYearValue7);
        incomeLabel.setText(q.lastYearValue8);
        netLabel.setText(q.lastYearValue9);
        growthLabel.setText(q.lastYearValue10);
        payoutLabel.setText(q.lastYearValue11);
    }

    // Shows the no-data message if nothing arrives within 10 seconds
    private void startTimeout() {
        // Cancelling first means a repeated onDataReady restarts the wait instead of leaving two
        // timers that both fire.
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread. If the fragment is no longer attached
                // to an activity the task does nothing; otherwise the view change is posted to the
                // UI thread.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Only the label text changes here; the visibility is whatever
                                // stateLoading set.
                                showState(stateNoData);
                            }
                        }
                );
            }
        }, 10000);
    }

    private void cancelTimeout() {
        if (timeoutTimer == null)
            return;
        // cancel drops the pending task, so it will not fire after this call unless it is already
        // running.
        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    @Override
    public void onQuoteData(QuoteData q) {
        // A date of "-" marks a reply without data. In that branch the timer keeps running, and
        // when it fires it sets the same message again.
        if (!q.date.equals("-")) {
            cancelTimeout();
            // The data layout is shown before binding. For a marketType other than 0 or 1 it is
            // shown with the labels left as they were.
            showState(stateData);
            if (q.marketType == 0x00) {
                if (q.date != null)
                    bindQuoteA(q);
            } else if (1 == q.marketType) {
                if (q.date != null)
                    bindQuoteB(q);
            }
        } else {
            showState(stateNoData);
        }
    }

    public void onRefresh() {
    }

    @Override
    protected void onDataReady() {
        // Without a host (before attach or after detach) nothing is requested and the views keep
        // their current state.
        if (host == null)
            return;
        serviceId = host.getSymbol().getServiceId();
        symbolId = host.getSymbol().getSymbolId();
        // The request, loading state and timer start in this order, and the reply arrives later
        // through onQuoteData.
        NewsService.requestData(serviceId, symbolId);
        showState(stateLoading);
        startTimeout();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Cancelling the timer first keeps the no-data message from appearing after the request
        // has been stopped.
        cancelTimeout();
        NewsService.stopRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stockSbSsrq;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        // The fragment is its own OnGestureListener, and every callback below returns false, so
        // the detector consumes no gesture.
        gestureDetector = new GestureDetector(this);
        scrollView = (FixScrollView) root.findViewById(R.id.ssrqScrollView);
        // The scroll view receives the same detector that onTouch forwards to.
        scrollView.setGestureDetector(gestureDetector);
        periodLabel = root.findViewById(R.id.ssrqPeriod);
        periodLabelAlt = root.findViewById(R.id.ssrqPeriodAlt);
        periodLabelThird = root.findViewById(R.id.ssrqPeriodThird);
        openLabel = root.findViewById(R.id.ssrqOpen);
        highLabel = root.findViewById(R.id.ssrqHigh);
        lowLabel = root.findViewById(R.id.ssrqLow);
        closeLabel = root.findViewById(R.id.ssrqClose);
        volumeLabel = root.findViewById(R.id.ssrqVolume);
        amountLabel = root.findViewById(R.id.ssrqAmount);
        changeLabel = root.findViewById(R.id.ssrqChange);
        rateLabelAlt = root.findViewById(R.id.ssrqRateAlt);
        rateLabel = root.findViewById(R.id.ssrqRate);
        ratioLabel = root.findViewById(R.id.ssrqRatio);
        averageLabel = root.findViewById(R.id.ssrqAverage);
        averageAltLabel = root.findViewById(R.id.ssrqAverageAlt);
        turnoverLabel = root.findViewById(R.id.ssrqTurnover);
        marginLabel = root.findViewById(R.id.ssrqMargin);
        prevLabel = root.findViewById(R.id.ssrqPrev);
        targetLabel = root.findViewById(R.id.ssrqTarget);
        periodLabelQuarter = root.findViewById(R.id.ssrqPeriodQuarter);
        focusLabel = root.findViewById(R.id.ssrqFocus);
        forecastLabel = root.findViewById(R.id.ssrqForecast);
        rangeLabel = root.findViewById(R.id.ssrqRange);
        stabilityLabel = root.findViewById(R.id.ssrqStability);
        momentumLabel = root.findViewById(R.id.ssrqMomentum);
        trendLabel = root.findViewById(R.id.ssrqTrend);
        signalLabel = root.findViewById(R.id.ssrqSignal);
        scoreLabel = root.findViewById(R.id.ssrqScore);
        rankLabel = root.findViewById(R.id.ssrqRank);
        gradeLabel = root.findViewById(R.id.ssrqGrade);
        cashFlowLabel = root.findViewById(R.id.ssrqCashFlow);
        sectorLabel = root.findViewById(R.id.ssrqSector);
        marketLabel = root.findViewById(R.id.ssrqMarket);
        dividendLabel = root.findViewById(R.id.ssrqDividend);
        periodYearLabel = root.findViewById(R.id.ssrqPeriodYear);
        profitLabel = root.findViewById(R.id.ssrqProfit);
        epsLabel = root.findViewById(R.id.ssrqEps);
        peLabel = root.findViewById(R.id.ssrqPe);
        pbLabel = root.findViewById(R.id.ssrqPb);
        roeLabel = root.findViewById(R.id.ssrqRoe);
        roaLabel = root.findViewById(R.id.ssrqRoa);
        debtLabel = root.findViewById(R.id.ssrqDebt);
        cashLabel = root.findViewById(R.id.ssrqCash);
        incomeLabel = root.findViewById(R.id.ssrqIncome);
        netLabel = root.findViewById(R.id.ssrqNet);
        growthLabel = root.findViewById(R.id.ssrqGrowth);
        payoutLabel = root.findViewById(R.id.ssrqPayout);
        yieldLabel = root.findViewById(R.id.ssrqYield);
        noDataLabel = root.findViewById(R.id.ssrqNoData);
        dataLayout = (LinearLayout) root.findViewById(R.id.ssrqDataLayout);
        secondaryLayout = (LinearLayout) root.findViewById(R.id.ssrqSecondaryLayout);
        tertiaryLayout = (LinearLayout) root.findViewById(R.id.ssrqTertiaryLayout);
        topSpacer = root.findViewById(R.id.ssrqTopSpacer);
        bottomSpacer = root.findViewById(R.id.ssrqBottomSpacer);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(final View view) {
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter adapter) {
        // Each spacer's current layout height is passed through scaleY and written back into the
        // same layout params.
        topSpacer.getLayoutParams().height = adapter
                .scaleY(topSpacer.getLayoutParams().height);
        bottomSpacer.getLayoutParams().height = adapter
                .scaleY(bottomSpacer.getLayoutParams().height);
        // Every label found in initViews except noDataLabel goes through adaptTextView, including
        // the four that neither bind method fills.
        adapter.adaptTextView(periodLabel);
        adapter.adaptTextView(periodLabelAlt);
        adapter.adaptTextView(periodLabelThird);
        adapter.adaptTextView(openLabel);
        adapter.adaptTextView(highLabel);
        adapter.adaptTextView(lowLabel);
        adapter.adaptTextView(closeLabel);
        adapter.adaptTextView(volumeLabel);
        adapter.adaptTextView(amountLabel);
        adapter.adaptTextView(changeLabel);
        adapter.adaptTextView(rateLabelAlt);
        adapter.adaptTextView(rateLabel);
        adapter.adaptTextView(ratioLabel);
        adapter.adaptTextView(averageLabel);
        adapter.adaptTextView(averageAltLabel);
        adapter.adaptTextView(turnoverLabel);
        adapter.adaptTextView(marginLabel);
        adapter.adaptTextView(prevLabel);
        adapter.adaptTextView(targetLabel);
        adapter.adaptTextView(periodLabelQuarter);
        adapter.adaptTextView(focusLabel);
        adapter.adaptTextView(forecastLabel);
        adapter.adaptTextView(rangeLabel);
        adapter.adaptTextView(stabilityLabel);
        adapter.adaptTextView(momentumLabel);
        adapter.adaptTextView(trendLabel);
        adapter.adaptTextView(signalLabel);
        adapter.adaptTextView(scoreLabel);
        adapter.adaptTextView(rankLabel);
        adapter.adaptTextView(gradeLabel);
        adapter.adaptTextView(cashFlowLabel);
        adapter.adaptTextView(sectorLabel);
        adapter.adaptTextView(marketLabel);
        adapter.adaptTextView(dividendLabel);
        adapter.adaptTextView(periodYearLabel);
        adapter.adaptTextView(profitLabel);
        adapter.adaptTextView(epsLabel);
        adapter.adaptTextView(peLabel);
        adapter.adaptTextView(pbLabel);
        adapter.adaptTextView(roeLabel);
        adapter.adaptTextView(roaLabel);
        adapter.adaptTextView(debtLabel);
        adapter.adaptTextView(cashLabel);
        adapter.adaptTextView(incomeLabel);
        adapter.adaptTextView(netLabel);
        adapter.adaptTextView(growthLabel);
        adapter.adaptTextView(payoutLabel);
        adapter.adaptTextView(yieldLabel);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof SsrqHost) {
            host = (SsrqHost) parent;
        }
        // The activity is checked after the parent fragment, so if both implement SsrqHost the
        // activity becomes the host.
        if (context instanceof SsrqHost) {
            host = (SsrqHost) context;
        }
    }

    @Override
    public void onDetach() {
        // Clears the host so a later onDataReady returns early until the fragment is attached again.
        super.onDetach();
        host = null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false here and in the callbacks below leaves every gesture unconsumed.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Touch events are forwarded to the same detector that the scroll view holds.
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * Lets other code force the no-data message. It neither cancels the timer nor hides the data
     * layout.
     */
    public void onNoData() {
        showState(stateNoData);
    }
}

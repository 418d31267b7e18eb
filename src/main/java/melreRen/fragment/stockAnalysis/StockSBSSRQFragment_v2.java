/*
 * Shows one symbol's figures in two columns, the latest period beside the same period a year
 * earlier, for the symbol that a SymbolProvider supplies. onAttach takes the provider from the
 * parent fragment or the host context. onDataReady reads serviceId and symbolId from it and passes
 * them to NewsService.requestQuote. It then shows emptyView in place of dataContainer and starts a
 * 10-second timer. onQuoteData cancels that timer, shows dataContainer and binds either the full
 * or the brief layout, chosen by marketType. A "-" date or an expired timer puts the no-data text
 * in emptyView instead. Views are looked up in initViews and scaled in applyTheme, and serviceId
 * decides the period labels.
 */
package melreRen.fragment.stockAnalysis;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import java.util.Timer;
import java.util.TimerTask;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.tools.FixScrollView;

import app.fdc.data.QuoteData;

/**
 * The gesture callbacks below all return false or do nothing, so the listener role only lets
 * initViews build gestureDetector with this fragment as its listener.
 */
public class StockSBSSRQFragment_v2 extends MBkUIFragment
        implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Receives gestureDetector in initViews, so the scroll view and onTouch share one detector
     * instance.
     */
    private FixScrollView scrollView;
    private TextView nameView;
    private TextView codeView;
    private TextView marketView;
    private TextView openView;
    private TextView highView;
    private TextView lowView;
    private TextView closeView;
    private TextView volumeView;
    private TextView amountView;
    private TextView changeView;
    private TextView rateView;
    private TextView bidView;
    private TextView askView;
    private TextView prevCloseView;
    private TextView limitUpView;
    private TextView limitDownView;
    private TextView turnoverView;
    private TextView dealCountView;

    /**
     * The latest-period column: extraView1 holds shortDate, periodTitleView holds the half-year or
     * quarter label, and extraView2 onward hold value1 onward.
     */
    private TextView extraView1;
    private TextView periodTitleView;
    private TextView extraView2;
    private TextView extraView3;
    private TextView extraView4;
    private TextView extraView5;
    private TextView extraView6;
    private TextView extraView7;
    private TextView extraView8;
    private TextView extraView9;
    private TextView extraView10;
    private TextView extraView11;
    private TextView extraView12;
    private TextView extraView13;
    private TextView extraView14;
    /**
     * ytdView holds lastYearShortDate and periodView the year-ago period label; they head the row
     * column below.
     */
    private TextView ytdView;
    private TextView periodView;

    /**
     * The year-ago column, filled from lastYearValue1 to lastYearValue13 in the full layout.
     */
    private TextView rowAView;
    private TextView rowBView;
    private TextView rowCView;
    private TextView rowDView;
    private TextView rowEView;
    private TextView rowFView;
    private TextView rowGView;
    private TextView rowHView;
    private TextView rowIView;
    private TextView rowJView;
    private TextView rowKView;
    private TextView rowLView;
    private TextView rowMView;

    /**
     * showState makes dataContainer and emptyView visible by turns, never both through its
     * stateShow and stateHide cases.
     */
    private LinearLayout dataContainer;
    /**
     * Hidden with both dividers by bindBriefQuote and made visible again by bindFullQuote.
     */
    private ConstraintLayout topLayout;
    private ConstraintLayout middleLayout;

    private View dividerViewA;
    private View dividerViewB;

    private TextView emptyView;

    /**
     * Set in onAttach and cleared in onDetach; while it is null, onDataReady returns without
     * sending a request.
     */
    private SymbolProvider symbolProvider;

    /**
     * Stays 16 until onDataReady copies the symbol's service id; setPeriodLabel reads it on each
     * bind.
     */
    private byte serviceId = 16;
    private String symbolId = "";

    /**
     * The three values that showState accepts; any other value leaves every view unchanged.
     */
    private final int stateShow = 0;
    private final int stateHide = 1;
    private final int stateEmpty = 2;
    /**
     * Null until startTimeout runs and again after cancelTimeout; it isn't cleared when the task
     * fires.
     */
    private Timer timeoutTimer = null;

    /**
     * Created in initViews; onTouch dereferences it, so a touch delivered before initViews would
     * throw a NullPointerException.
     */
    private GestureDetector gestureDetector = null;

    /**
     * Stores the index in the arguments bundle under "FunctionIndex"; the index isn't read
     * anywhere else in this class.
     */
    public static StockSBSSRQFragment_v2 newInstance(int index) {
        StockSBSSRQFragment_v2 fragment = new StockSBSSRQFragment_v2();
        Bundle bundle = new Bundle();
        bundle.putInt("FunctionIndex", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * stateShow shows emptyView and removes dataContainer, which is how onDataReady shows the view
     * while a request is out. stateHide does the reverse before binding. stateEmpty only replaces
     * emptyView's text and leaves visibility alone, so the message is seen only while emptyView is
     * already visible, as it is after onDataReady.
     */
    private void showState(int state) {
        if (state == stateShow) {
            emptyView.setVisibility(View.VISIBLE);
            dataContainer.setVisibility(View.GONE);
            return;
        }

        if (stateHide == state) {
            emptyView.setVisibility(View.GONE);
            dataContainer.setVisibility(View.VISIBLE);
            return;
        }

        // Nothing in this class puts back emptyView's earlier text, so after this runs once, later
        // stateShow calls show the no-data message.
        if (stateEmpty == state) {
            emptyView.setText("查無資料！");
        }
    }

    // Service 22 uses half-year labels, service 21 uses quarter labels.
    private void setPeriodLabel(QuoteData data) {
        // The period label depends on serviceId, which onDataReady sets from the symbol. With the
        // default of 16, or any service other than 21 or 22, both period views keep their previous
        // text.
        if (22 == serviceId) {
            // Characters 2-3 of date and lastYearDate are taken as the two-digit year. Characters
            // 5-6 of date are taken as the month. Both strings must be at least 7 characters
            // long, or substring throws. For example, a date with "24" at 2-3 and "06" at 5-6
            // gives "24/1H".
            String year = data.date.substring(2, 4);
            String rocYear = data.lastYearDate.substring(2, 4);
            // Only months 06 and 12 are mapped here. Any other month leaves both views unchanged.
            // The month is always read from date, even for lastYearDate's label.
            if (data.date.substring(5, 7).equals("06")) {
                periodTitleView.setText(year + "/1H");
                periodView.setText(rocYear + "/1H");
            } else if (data.date.substring(5, 7).equals("12")) {
                periodTitleView.setText(year + "/2H");
                periodView.setText(rocYear + "/2H");
            }
            return;
        }

        if (21 == serviceId) {
            String year = data.date.substring(2, 4);
            String rocYear = data.lastYearDate.substring(2, 4);
            // Quarter-end months 03, 06, 09 and 12 map to Q1 through Q4. For example, a date
            // with "24" at 2-3 and "09" at 5-6 gives "24Q3". Other months leave both views
            // unchanged.
            if (data.date.substring(5, 7).equals("03")) {
                periodTitleView.setText(year + "Q1");
                periodView.setText(rocYear + "Q1");
            } else if (data.date.substring(5, 7).equals("06")) {
                periodTitleView.setText(year + "Q2");
                periodView.setText(rocYear + "Q2");
            } else if (data.date.substring(5, 7).equals("09")) {
                periodTitleView.setText(year + "Q3");
                periodView.setText(rocYear + "Q3");
            } else if (data.date.substring(5, 7).equals("12")) {
                periodTitleView.setText(year + "Q4");
                periodView.setText(rocYear + "Q4");
            }
        }
    }

    /**
     * Full layout (marketType 0, Hong Kong): labels 1-14, the latest column (shortDate, values
     * 1-13) and the year-ago column (lastYearShortDate, lastYearValues 1-13), one row each.
     * limitUpView, codeView, marketView, rateView and periodView are not set here, except
     * periodView through setPeriodLabel.
     */
    private void bindFullQuote(QuoteData data) {
        // Restored first because an earlier bindBriefQuote may have hidden these sections; without
        // this, a switch from marketType 1 to 0 would keep them gone.
        topLayout.setVisibility(View.VISIBLE);
        dividerViewA.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.VISIBLE);
        dividerViewB.setVisibility(View.VISIBLE);
        nameView.setText(data.label1);
        openView.setText(data.label2);
        highView.setText(data.label3);
        lowView.setText(data.label4);
        closeView.setText(data.label5);
        volumeView.setText(data.label6);
        amountView.setText(data.label7);
        changeView.setText(data.label8);
        bidView.setText(data.label9);
        askView.setText(data.label10);
        prevCloseView.setText(data.label11);
        limitDownView.setText(data.label12);
        turnoverView.setText(data.label13);
        dealCountView.setText(data.label14);

        // If date or lastYearDate is shorter than 7 characters, setPeriodLabel throws here, and
        // the value columns below keep their earlier text.
        setPeriodLabel(data);

        // Latest column: value1 to value13 go one to one into extraView2 to extraView14.
        extraView1.setText(data.shortDate);
        extraView2.setText(data.value1);
        extraView3.setText(data.value2);
        extraView4.setText(data.value3);
        extraView5.setText(data.value4);
        extraView6.setText(data.value5);
        extraView7.setText(data.value6);
        extraView8.setText(data.value7);
        extraView9.setText(data.value8);
        extraView10.setText(data.value9);
        extraView11.setText(data.value10);
        extraView12.setText(data.value11);
        extraView13.setText(data.value12);
        extraView14.setText(data.value13);
        ytdView.setText(data.lastYearShortDate);

        // Year-ago column: lastYearValue1 to lastYearValue13 go one to one into rowAView to
        // rowMView.
        rowAView.setText(data.lastYearValue1);
        rowBView.setText(data.lastYearValue2);
        rowCView.setText(data.lastYearValue3);
        rowDView.setText(data.lastYearValue4);
        rowEView.setText(data.lastYearValue5);
        rowFView.setText(data.lastYearValue6);
        rowGView.setText(data.lastYearValue7);
        rowHView.setText(data.lastYearValue8);
        rowIView.setText(data.lastYearValue9);
        rowJView.setText(data.lastYearValue10);
        rowKView.setText(data.lastYearValue11);
        rowLView.setText(data.lastYearValue12);
        rowMView.setText(data.lastYearValue13);
    }

    /**
     * Brief layout (marketType 1): this hides the top and middle sections with their dividers. It
     * then fills the remaining views with the data fields shifted one view down from bidView
     * onward. The same shift applies from extraView9 and rowHView onward. extraView8, rowGView,
     * changeView and dealCountView are not written here, so they keep whatever they showed before.
     * bindFullQuote makes the hidden sections visible again.
     */
    private void bindBriefQuote(QuoteData data) {
        topLayout.setVisibility(View.GONE);
        dividerViewA.setVisibility(View.GONE);
        middleLayout.setVisibility(View.GONE);
        dividerViewB.setVisibility(View.GONE);

        nameView.setText(data.label1);
        openView.setText(data.label2);
        highView.setText(data.label3);
        lowView.setText(data.label4);
        closeView.setText(data.label5);
        volumeView.setText(data.label6);
        amountView.setText(data.label7);
        // For example, label8 lands in bidView here, while the full layout puts label8 in
        // changeView and label9 in bidView.
        bidView.setText(data.label8);
        askView.setText(data.label9);
        prevCloseView.setText(data.label10);
        limitDownView.setText(data.label11);
        turnoverView.setText(data.label12);

        setPeriodLabel(data);

        extraView1.setText(data.shortDate);
        extraView2.setText(data.value1);
        extraView3.setText(data.value2);
        extraView4.setText(data.value3);
        extraView5.setText(data.value4);
        extraView6.setText(data.value5);
        extraView7.setText(data.value6);
        // value7 skips extraView8 and goes to extraView9. value12, value13, lastYearValue12 and
        // lastYearValue13 are not read here, so extraView14 and rowMView also keep earlier text.
        extraView9.setText(data.value7);
        extraView10.setText(data.value8);
        extraView11.setText(data.value9);
        extraView12.setText(data.value10);
        extraView13.setText(data.value11);
        ytdView.setText(data.lastYearShortDate);

        rowAView.setText(data.lastYearValue1);
        rowBView.setText(data.lastYearValue2);
        rowCView.setText(data.lastYearValue3);
        rowDView.setText(data.lastYearValue4);
        rowEView.setText(data.lastYearValue5);
        rowFView.setText(data.lastYearValue6);
        rowHView.setText(data.lastYearValue7);
        rowIView.setText(data.lastYearValue8);
        rowJView.setText(data.lastYearValue9);
        rowKView.setText(data.lastYearValue10);
        rowLView.setText(data.lastYearValue11);
    }

    // Shows the no-data message if no reply arrives within 10 seconds.
    private void startTimeout() {
        // An earlier timer is cancelled first, so repeated onDataReady calls leave only the newest
        // 10-second countdown able to fire.
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread and may fire after the fragment has left
                // its activity, when there is no UI thread to post to.
                if (getActivity() == null) {
                    return;
                }

                // Views may only be changed on the UI thread, so showState is posted there rather
                // than called from the Timer thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showState(stateEmpty);
                    }
                });
            }
        }, 10000L);
    }

    /**
     * Timer.cancel drops the pending task, so a reply that arrives in time stops the no-data
     * message. With no timer pending, the call does nothing.
     */
    private void cancelTimeout() {
        if (timeoutTimer == null) {
            return;
        }

        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    /**
     * Only a reply with data cancels the timeout. After a "-" reply the timer still fires later
     * and sets the same no-data text again.
     */
    @Override
    public void onQuoteData(QuoteData data) {
        // A date of "-" marks a reply with no data. That reply shows the no-data message instead
        // of binding.
        if (!data.date.equals("-")) {
            cancelTimeout();
            // dataContainer is shown before binding, so it becomes visible even when marketType
            // matches neither layout.
            showState(stateHide);

            // marketType selects the layout. A value other than 0 or 1 switches to the data view but
            // binds nothing.
            if (data.marketType == 0) {
                if (data.date != null) {
                    bindFullQuote(data);
                }
            } else if (1 == data.marketType) {
                if (data.date != null) {
                    bindBriefQuote(data);
                }
            }
        } else {
            showState(stateEmpty);
        }
    }

    public void onPageRefresh() {
    }

    @Override
    protected void onDataReady() {
        if (symbolProvider == null) {
            return;
        }

        // serviceId is stored before the request because setPeriodLabel, run when the reply is
        // bound, picks half-year or quarter labels from it.
        serviceId = symbolProvider.getSymbolObj().getServiceId();
        symbolId = symbolProvider.getSymbolObj().getSymbolId();
        NewsService.requestQuote(serviceId, symbolId);

        // emptyView is shown while the request is out; onQuoteData hides it and cancels the timer,
        // or after 10 seconds the timer puts the no-data text in it.
        showState(stateShow);
        startTimeout();
    }

    @Override
    protected void onQuoteDisconnected() {
        cancelTimeout();
        NewsService.cancelQuote();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.w2;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View parentView) {
        gestureDetector = new GestureDetector(this);

        scrollView = parentView.findViewById(R.id.K4);
        scrollView.setGestureDetector(gestureDetector);

        nameView = parentView.findViewById(R.id.Od);
        codeView = parentView.findViewById(R.id.Pd);
        marketView = parentView.findViewById(R.id.Id);
        openView = parentView.findViewById(R.id.qd);
        highView = parentView.findViewById(R.id.vd);
        lowView = parentView.findViewById(R.id.wd);
        closeView = parentView.findViewById(R.id.xd);
        volumeView = parentView.findViewById(R.id.yd);
        amountView = parentView.findViewById(R.id.zd);
        changeView = parentView.findViewById(R.id.Ad);
        rateView = parentView.findViewById(R.id.Fd);
        bidView = parentView.findViewById(R.id.Bd);
        askView = parentView.findViewById(R.id.Cd);
        prevCloseView = parentView.findViewById(R.id.rd);
        limitUpView = parentView.findViewById(R.id.md);
        limitDownView = parentView.findViewById(R.id.sd);
        turnoverView = parentView.findViewById(R.id.td);
        dealCountView = parentView.findViewById(R.id.ud);

        extraView1 = parentView.findViewById(R.id.Uh);
        periodTitleView = parentView.findViewById(R.id.Vh);
        extraView2 = parentView.findViewById(R.id.yh);
        extraView3 = parentView.findViewById(R.id.Dh);
        extraView4 = parentView.findViewById(R.id.Eh);
        extraView5 = parentView.findViewById(R.id.Fh);
        extraView6 = parentView.findViewById(R.id.Gh);
        extraView7 = parentView.findViewById(R.id.Hh);
        extraView8 = parentView.findViewById(R.id.Ih);
        extraView9 = parentView.findViewById(R.id.Jh);
        extraView10 = parentView.findViewById(R.id.Kh);
        extraView11 = parentView.findViewById(R.id.zh);
        extraView12 = parentView.findViewById(R.id.Ah);
        extraView13 = parentView.findViewById(R.id.Bh);
        extraView14 = parentView.findViewById(R.id.Ch);
        ytdView = parentView.findViewById(R.id.sh);
        periodView = parentView.findViewById(R.id.th);

        rowAView = parentView.findViewById(R.id.Wg);
        rowBView = parentView.findViewById(R.id.bh);
        rowCView = parentView.findViewById(R.id.ch);
        rowDView = parentView.findViewById(R.id.dh);
        rowEView = parentView.findViewById(R.id.eh);
        rowFView = parentView.findViewById(R.id.fh);
        rowGView = parentView.findViewById(R.id.gh);
        rowHView = parentView.findViewById(R.id.hh);
        rowIView = parentView.findViewById(R.id.ih);
        rowJView = parentView.findViewById(R.id.Xg);
        rowKView = parentView.findViewById(R.id.Yg);
        rowLView = parentView.findViewById(R.id.Zg);
        rowMView = parentView.findViewById(R.id.ah);

        // emptyView and dataContainer must both be found here, since showState dereferences them
        // on every call.
        emptyView = parentView.findViewById(R.id.w2NoData);
        dataContainer = parentView.findViewById(R.id.G7);
        topLayout = parentView.findViewById(R.id.v);
        middleLayout = parentView.findViewById(R.id.u);
        dividerViewA = parentView.findViewById(R.id.oy);
        dividerViewB = parentView.findViewById(R.id.gy);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View parentView) {
    }

    @Override
    protected void setupListeners(View parentView) {
    }

    @Override
    protected void applyTheme(View parentView, ScreenAdapter defaultAdapter) {
        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getActivity());

        adapter.adaptTextView(nameView);
        adapter.adaptTextView(codeView);
        adapter.adaptTextView(marketView);
        adapter.adaptTextView(openView);
        adapter.adaptTextView(highView);
        adapter.adaptTextView(lowView);
        adapter.adaptTextView(closeView);
        adapter.adaptTextView(volumeView);
        adapter.adaptTextView(amountView);
        adapter.adaptTextView(changeView);
        adapter.adaptTextView(rateView);
        adapter.adaptTextView(bidView);
        adapter.adaptTextView(askView);
        adapter.adaptTextView(prevCloseView);
        adapter.adaptTextView(limitUpView);
        adapter.adaptTextView(limitDownView);
        adapter.adaptTextView(turnoverView);
        adapter.adaptTextView(dealCountView);

        adapter.adaptTextView(extraView1);
        adapter.adaptTextView(periodTitleView);
        adapter.adaptTextView(extraView2);
        adapter.adaptTextView(extraView3);
        adapter.adaptTextView(extraView4);
        adapter.adaptTextView(extraView5);
        adapter.adaptTextView(extraView6);
        adapter.adaptTextView(extraView7);
        adapter.adaptTextView(extraView8);
        adapter.adaptTextView(extraView9);
        adapter.adaptTextView(extraView10);
        adapter.adaptTextView(extraView11);
        adapter.adaptTextView(extraView12);
        adapter.adaptTextView(extraView13);
        adapter.adaptTextView(extraView14);
        adapter.adaptTextView(ytdView);
        adapter.adaptTextView(periodView);

        adapter.adaptTextView(rowAView);
        adapter.adaptTextView(rowBView);
        adapter.adaptTextView(rowCView);
        adapter.adaptTextView(rowDView);
        adapter.adaptTextView(rowEView);
        adapter.adaptTextView(rowFView);
        adapter.adaptTextView(rowGView);
        adapter.adaptTextView(rowHView);
        adapter.adaptTextView(rowIView);
        adapter.adaptTextView(rowJView);
        adapter.adaptTextView(rowKView);
        adapter.adaptTextView(rowLView);
        adapter.adaptTextView(rowMView);

        // Seventeen more views are scaled by id; oy and gy are the same views held as dividerViewA
        // and dividerViewB.
        adapter.adaptView(parentView.findViewById(R.id.Yx));
        adapter.adaptView(parentView.findViewById(R.id.hy));
        adapter.adaptView(parentView.findViewById(R.id.iy));
        adapter.adaptView(parentView.findViewById(R.id.jy));
        adapter.adaptView(parentView.findViewById(R.id.ky));
        adapter.adaptView(parentView.findViewById(R.id.ly));
        adapter.adaptView(parentView.findViewById(R.id.my));
        adapter.adaptView(parentView.findViewById(R.id.ny));
        adapter.adaptView(parentView.findViewById(R.id.oy));
        adapter.adaptView(parentView.findViewById(R.id.Zx));
        adapter.adaptView(parentView.findViewById(R.id.ay));
        adapter.adaptView(parentView.findViewById(R.id.by));
        adapter.adaptView(parentView.findViewById(R.id.cy));
        adapter.adaptView(parentView.findViewById(R.id.dy));
        adapter.adaptView(parentView.findViewById(R.id.ey));
        adapter.adaptView(parentView.findViewById(R.id.fy));
        adapter.adaptView(parentView.findViewById(R.id.gy));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SymbolProvider) {
            symbolProvider = (SymbolProvider) parentFragment;
        }

        if (context instanceof SymbolProvider) {
            symbolProvider = (SymbolProvider) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The provider is cleared on detach, so onDataReady does nothing until the fragment is
        // attached again.
        symbolProvider = null;
    }

    /**
     * Returning false from onDown, as every callback here does, marks no gesture as handled.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public void showNoData() {
        showState(stateEmpty);
    }

    /**
     * Implemented by the parent fragment or the host context. onDataReady reads getServiceId and
     * getSymbolId from the returned SymbolObj on each call, so it must not return null while the
     * fragment is attached.
     */
    public interface SymbolProvider {
        SymbolObj getSymbolObj();
    }
}

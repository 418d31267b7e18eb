/*
 * Shows one ETF's quote details for the symbol supplied by a host that implements SymbolProvider.
 * onAttach finds the host, and onDataReady reads the service and symbol ids, starts a 10-second
 * fallback timer and subscribes to quotes. onReportDetail keeps the matching report and calls
 * NewsService.requestReport. onEtfData keeps the matching ETF data, stops the timer, shows the
 * content and fills the views from both objects. Error callbacks show an empty message or
 * re-request the report. onQuoteDisconnected drops quote, analysis and the timer and unsubscribes,
 * so the next onDataReady starts over.
 */
package melreRen.fragment.stockAnalysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import app.colors.SymbolColors;
import app.log.DebugLog;
import util.TextNormalizer;
import ui.AutoFitTextListener;
import layout.ScreenAdapter;

import groups.EtfData;
import groups.ReportDetail;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import melreRen.base.MBkUIFragment;

public class StockETFInfoFragment extends MBkUIFragment {


    /**
     * 提供个股資訊fragment所需要的資料
     */
    public interface SymbolProvider {
        SymbolObj getSymbol();
    }

    /**
     * Set in onAttach and cleared in onDetach; while it is null, onDataReady returns without
     * subscribing.
     */
    private SymbolProvider host;
    private byte serviceId = 0;
    /**
     * Empty until onDataReady runs; replies are matched with startsWith against it, so while it is
     * empty every reply code is accepted.
     */
    private String symbolId = "";
    /**
     * Last accepted report detail; onDataReady subscribes only while this is null, and disconnect
     * or a response error sets it back to null.
     */
    private ReportDetail quote = null;
    /**
     * Last accepted ETF data; updateViews reads only the first entry of its items list.
     */
    private EtfData analysis = null;
    /**
     * Holds the single pending fallback timer, if any; scheduleRefresh and cancelRefresh are the
     * only methods that create or drop it.
     */
    private Timer refreshTimer = null;

    /**
     * Maps null or empty text to "-", which formatNumber and withPercent then pass through
     * unchanged instead of parsing.
     */
    private String orDash(String s) {
        return (s == null || s.isEmpty()) ? "-" : s;
    }

    /**
     * rawDate is read as seconds and multiplied by 1000 for Date, so "1700000000" becomes
     * 1700000000000 ms. If the text does not parse, the Date keeps the time it was created and
     * today's month/day is shown. A null value yields a single space.
     */
    private String formatDate(String rawDate) {
        if (rawDate == null) return " ";
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd");
        Date date = new Date();
        try {
            date.setTime(Long.parseLong(rawDate) * 1000L);
        } catch (NumberFormatException ignored) {
        }
        return fmt.format(date);
    }

    /**
     * Toggles between the empty message and the content layout; exactly one of the two is visible
     * after each call.
     */
    private void showContent(boolean show) {
        if (!show) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    private TextView emptyView = null;
    private TextView titleView = null;
    private String titleBase = "";
    private TextView subtitleView = null;
    private TextView lastCloseView = null;
    private TextView openView = null;
    private TextView highView = null;
    private TextView lowView = null;
    private TextView amountView = null;
    private TextView turnoverView = null;
    private TextView peView = null;
    private TextView pbView = null;
    private TextView marketCapView = null;
    private TextView dividendView = null;
    private TextView yieldView = null;
    private TextView priceView = null;
    private TextView changeRateView = null;
    private TextView changePercentView = null;
    private TextView bidChangeView = null;
    private TextView bidPriceView = null;
    private TextView volumeView = null;
    private TextView netAssetView = null;
    private TextView trackingView = null;
    private TextView premiumView = null;
    private TextView discountView = null;
    private TextView unitView = null;
    private TextView unitCountView = null;
    private TextView turnoverRateView = null;
    private RelativeLayout contentLayout = null;

    /**
     * Formats value with scale decimal places, rounding toward negative infinity. With scale 2,
     * "1234.5" gives "1,234.50", "12.345" gives "12.34" and "-1.234" gives "-1.24". With scale 0
     * the pattern has no decimals. Text that fails to parse is formatted as 0, for example "0.00",
     * while "-" is returned as is.
     */
    private static String formatNumber(String value, int scale) {
        if (value == null || value.equals("-")) return "-";
        String number = value;
        // The normalized text replaces the input only when normalizing changes its length.
        if (value.length() != TextNormalizer.normalize(value).length()) {
            number = TextNormalizer.normalize(value);
        }
        DecimalFormat df;
        if (scale == 0) {
            df = new DecimalFormat("###,##0");
        } else {
            StringBuilder pattern = new StringBuilder("#,##0.");
            for (int i = 0; i < scale; i++) {
                pattern.append("0");
            }
            df = new DecimalFormat(pattern.toString());
        }
        df.setRoundingMode(RoundingMode.FLOOR);
        double d;
        try {
            d = Double.parseDouble(number);
        } catch (Exception e) {
            d = 0;
        }
        // A length change during normalization is the only case that adds a "%" directly after the
        // number.
        if (value.length() != number.length()) {
            return String.format("%s%%", df.format(d));
        }
        return df.format(d);
    }

    /**
     * Appends a space and a percent sign; "-" stays "-" so missing values show no unit.
     */
    private String withPercent(String value) {
        if (value == null || value.equals("-")) return "-";
        return value + " %";
    }

    // Shows the content after 10 seconds even if no ETF data has arrived.
    private void scheduleRefresh() {
        // Cancelling first keeps a single timer alive when onDataReady runs again before the
        // previous one fires.
        cancelRefresh();
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it needs the activity to post the
                // view change to the UI thread and skips it once the fragment has no activity.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showContent(true);
                    }
                });
            }
        }, 10 * 1000);
    }

    private void cancelRefresh() {
        if (refreshTimer == null) return;
        refreshTimer.cancel();
        refreshTimer = null;
    }

    private void updateViews() {
        // The quote and ETF blocks are independent, so either group of views can be filled while
        // the other still shows its previous text.
        if (quote != null) {
            // This appends "(date)" to the title text from the layout, so each call replaces the
            // previous date.
            titleView.setText(titleBase + "(" + formatDate(quote.field1) + ")");
            priceView.setText(formatNumber(orDash(quote.field2), 2));
            changeRateView.setText(withPercent(formatNumber(orDash(quote.field3), 2)));
            changePercentView.setText(withPercent(formatNumber(orDash(quote.field4), 2)));
            volumeView.setText(orDash(quote.field5));
            netAssetView.setText(orDash(quote.field6));
            trackingView.setText(orDash(quote.field7));
            premiumView.setText(orDash(quote.field8));
            discountView.setText(orDash(quote.field9));
            unitView.setText(orDash(quote.field10));
            unitCountView.setText(orDash(quote.field11));
            turnoverRateView.setText(formatNumber(orDash(quote.field12), 2));

            // The color is chosen from the raw field3 text, not from its formatted form.
            setChangeColor(changeRateView, orDash(quote.field3));
        }
        if (analysis != null && analysis.items != null && analysis.items.size() != 0) {
            bidPriceView.setText(formatNumber(orDash(analysis.items.get(0).field2), 2));
            // The bid change text is shown without numeric formatting, only with the percent
            // suffix.
            bidChangeView.setText(withPercent(orDash(analysis.items.get(0).field3)));
        }
    }

    /**
     * Positive values select trend index 0, negative values 1, and zero or unparseable text such
     * as "-" selects 2.
     */
    private void setChangeColor(TextView tv, String value) {
        double v;
        try {
            v = Double.parseDouble(value);
        } catch (Exception e) {
            v = 0;
        }
        tv.setTextColor(SymbolColors.getTrendColor(v > 0 ? 0 : (v < 0 ? 1 : 2)));
    }

    /**
     * Shows the "no data" message and hides the content; quote is kept, so a later onDataReady
     * does not subscribe again.
     */
    public void onRequestError() {
        DebugLog.error("RDLog", "收到錯誤訊息");
        emptyView.setText("查無資料！");
        analysis = null;
        cancelRefresh();
        showContent(false);
    }

    @Override
    public void onEtfData(EtfData etf) {
        if (etf != null) {
            // A reply whose code does not start with the current symbol id is logged and ignored,
            // so late data for a previous symbol never overwrites the views.
            if (!etf.code.startsWith(symbolId)) {
                DebugLog.error("RDLog", "收到資料：" + etf.code + " 預期資料：" + symbolId);
                return;
            }
            DebugLog.debug("RDLog", "成功回補個股資訊資料： " + etf.title + "-->" + symbolId);
            analysis = etf;
            // The timer is cancelled before showing content, so the fallback cannot fire after
            // real data has arrived.
            cancelRefresh();
            showContent(true);
            updateViews();
        } else {
            DebugLog.error("RDLog", "收到空的資訊");
        }
    }

    @Override
    public void onReportDetail(ReportDetail detail) {
        if (detail != null) {
            if (!detail.code.startsWith(symbolId)) {
                DebugLog.error("RDLog", "收到資料：" + detail.code + " 預期資料：" + symbolId);
                return;
            }
            DebugLog.debug("RDLog", "成功回補個股資訊資料： " + detail.title + "-->" + symbolId);
            // Storing the detail does not refresh the views; only onEtfData calls updateViews, so
            // these fields appear with the next accepted ETF reply.
            quote = detail;
            NewsService.requestReport(symbolId);
        } else {
            DebugLog.error("RDLog", "收到空的資訊");
        }
    }

    // The failed requests of the two replies above (5153, 5155) reach the page's error handling.
    @Override
    public void onReportDataEmpty() {
        onResponseError();
    }

    @Override
    public void onEtfDataEmpty() {
        onRequestError();
    }

    public void onLoadStarted() {
    }

    @Override

    protected void onDataReady() {
        // Needs a host with a symbol; without one, neither the ids nor the subscription are set
        // up.
        if (host == null || host.getSymbol() == null) return;
        serviceId = host.getSymbol().getServiceId();
        symbolId = host.getSymbol().getSymbolId();
        // Subscribes only when no report is held yet, so repeated calls after data has arrived do
        // not resubscribe or restart the timer.
        if (quote == null) {
            scheduleRefresh();
            NewsService.subscribeQuote(serviceId, symbolId);
        }
    }

    @Override

    protected void onQuoteDisconnected() {
        // Clearing quote here lets the next onDataReady subscribe again.
        cancelRefresh();
        quote = null;
        analysis = null;
        NewsService.unsubscribeQuote();
        NewsService.unsubscribeEtf();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentStockEtfInfo;
    }

    /**
     * Drops the stored report and requests the report again for the current symbol id.
     */
    public void onResponseError() {
        DebugLog.error("RDLog", "收到錯誤訊息");
        quote = null;
        NewsService.requestReport(symbolId);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        emptyView = root.findViewById(R.id.etfEmptyText);
        titleView = root.findViewById(R.id.etfTitle);
        // Captured once from the layout text before any update, so updateViews can rebuild the
        // title instead of appending to it.
        titleBase = titleView.getText().toString();
        subtitleView = root.findViewById(R.id.etfSubtitle);
        lastCloseView = root.findViewById(R.id.etfLastClose);
        openView = root.findViewById(R.id.etfOpen);
        highView = root.findViewById(R.id.etfHigh);
        lowView = root.findViewById(R.id.etfLow);
        amountView = root.findViewById(R.id.etfAmount);
        turnoverView = root.findViewById(R.id.etfTurnover);
        peView = root.findViewById(R.id.etfPe);
        pbView = root.findViewById(R.id.etfPb);
        marketCapView = root.findViewById(R.id.etfMarketCap);
        dividendView = root.findViewById(R.id.etfDividend);
        yieldView = root.findViewById(R.id.etfYield);
        priceView = root.findViewById(R.id.etfPrice);
        changeRateView = root.findViewById(R.id.etfChangeRate);
        changePercentView = root.findViewById(R.id.etfChangePercent);
        bidChangeView = root.findViewById(R.id.etfBidChange);
        bidPriceView = root.findViewById(R.id.etfBidPrice);
        volumeView = root.findViewById(R.id.etfVolume);
        netAssetView = root.findViewById(R.id.etfNetAsset);
        trackingView = root.findViewById(R.id.etfTracking);
        premiumView = root.findViewById(R.id.etfPremium);
        discountView = root.findViewById(R.id.etfDiscount);
        unitView = root.findViewById(R.id.etfUnit);
        unitCountView = root.findViewById(R.id.etfUnitCount);
        turnoverRateView = root.findViewById(R.id.etfTurnoverRate);
        contentLayout = root.findViewById(R.id.contentLayout);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(View root) {
        // One adjuster instance is shared by all the value views listed below.
        AutoFitTextListener adjuster = new AutoFitTextListener(14.0, 6.0, ScreenAdapter.getInstance(getActivity()));
        priceView.addOnLayoutChangeListener(adjuster);
        changeRateView.addOnLayoutChangeListener(adjuster);
        changePercentView.addOnLayoutChangeListener(adjuster);
        bidChangeView.addOnLayoutChangeListener(adjuster);
        bidPriceView.addOnLayoutChangeListener(adjuster);
        volumeView.addOnLayoutChangeListener(adjuster);
        netAssetView.addOnLayoutChangeListener(adjuster);
        trackingView.addOnLayoutChangeListener(adjuster);
        premiumView.addOnLayoutChangeListener(adjuster);
        discountView.addOnLayoutChangeListener(adjuster);
        unitView.addOnLayoutChangeListener(adjuster);
        unitCountView.addOnLayoutChangeListener(adjuster);
        turnoverRateView.addOnLayoutChangeListener(adjuster);
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        adapter.adaptTextView(titleView);
        adapter.adaptTextView(subtitleView);
        adapter.adaptTextView(lastCloseView);
        adapter.adaptTextView(openView);
        adapter.adaptTextView(highView);
        adapter.adaptTextView(lowView);
        adapter.adaptTextView(amountView);
        adapter.adaptTextView(turnoverView);
        adapter.adaptTextView(peView);
        adapter.adaptTextView(pbView);
        adapter.adaptTextView(marketCapView);
        adapter.adaptTextView(dividendView);
        adapter.adaptTextView(yieldView);
        adapter.adaptTextView(priceView);
        adapter.adaptTextView(changeRateView);
        adapter.adaptTextView(changePercentView);
        adapter.adaptTextView(bidChangeView);
        adapter.adaptTextView(bidPriceView);
        adapter.adaptTextView(volumeView);
        adapter.adaptTextView(netAssetView);
        adapter.adaptTextView(trackingView);
        adapter.adaptTextView(premiumView);
        adapter.adaptTextView(discountView);
        adapter.adaptTextView(unitView);
        adapter.adaptTextView(unitCountView);
        adapter.adaptTextView(turnoverRateView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof SymbolProvider) host = (SymbolProvider) parent;
        // The context is checked after the parent fragment, so an activity that implements
        // SymbolProvider takes precedence.
        if (context instanceof SymbolProvider) host = (SymbolProvider) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}

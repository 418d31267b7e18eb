/*
 * Shows a fixed index panel on service 16: the "#001" index, or "#026" when isTpexIndex returns
 * true, plus the "WT200" symbol in lowView, which is shown only with "#001". onDataLoaded picks
 * the id and name and subscribes. Quote and list callbacks call updateIndexValues, which fills the
 * views according to which symbol changed. onDataCleared unsubscribes and onServerConnected
 * subscribes again. The base isTpexIndex returns false, so "#001" and "WT200" are used unless it
 * is overridden. The action button forwards to the callback when one is set.
 */
package melreRen.fragment.StockOverview.NewInfo;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;
import app.model.OffsetTable;
import ui.TextSizer;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

import melreRen.fragment.StockOverview.Info.BaseInfoFragment;
import melreRen.ui.component.PriceTextView;

public class NewTWSEInfoFragment extends BaseInfoFragment
{
    public interface ActionCallback {
        void onAction();
    }

    private TextView indexValueView = null;
    private TextView titleView;
    private TextView subtitleView;
    private TextView countView;
    private TextView mainPriceView;
    private TextView highView;
    private TextView changeView;
    private TextView rangeView;
    private TextView lowView;
    private TextView turnoverView;
    private LinearLayout containerLayout = null;
    private Button actionButton = null;

    private ActionCallback callback;

    /**
     * Always service 16; symbolId starts as "#001" and is re-chosen on each load, and
     * secondSymbolId is used only when isTpexIndex is false.
     */
    private byte serviceId = 16;
    private String symbolId = "#001";
    private String secondSymbolId = "WT200";

    /**
     * Whether the quote time is later than the last entry of the offset table.
     */
    private boolean isAboveThreshold(SymbolQuote quote, OffsetTable timeTable) {
        // A missing quote or an empty table counts as not past the threshold, so the value is
        // shown.
        if (quote == null || timeTable == null || timeTable.count == 0) return false;
        int systemTime = (int) quote.getValue(32);
        // hhmmss time converted to minutes
        int currentShiftTime = (systemTime / 10000 * 60) + ((systemTime % 10000) / 100);
        // Only the last table entry is compared, so the table's entries are taken to be in
        // ascending order.
        int lastOffsetTime = timeTable.values[timeTable.count - 1];
        return currentShiftTime > lastOffsetTime;
    }

    /**
     * #001, #026
     */
    private void reloadIndex() {
        // The id and name are chosen again before the subscription is renewed after a reconnect.
        this.symbolId = isTpexIndex() ? "#026" : "#001";

        this.symbolName = isTpexIndex() ? "櫃檯指數" : "加權指數";

        quoteRepository.unsubscribe(this.serviceId, this.symbolId);

        if(false == isTpexIndex())
        {
            quoteRepository.unsubscribe(this.serviceId, this.secondSymbolId);
        }

        quoteRepository.subscribe(this.serviceId, this.symbolId);

        if(false == isTpexIndex())
        {
            quoteRepository.subscribe(this.serviceId, this.secondSymbolId);
        }

        // Both views are redrawn at once, so the panel shows current values without waiting for a
        // callback.
        updateIndexValues(this.serviceId, this.symbolId);

        if(false == isTpexIndex())
        {
            updateIndexValues(this.serviceId, this.secondSymbolId);
        }
    }

    private void updateIndexValues(byte serviceID, String symbolID)
    {
        // Updates from other services are ignored.
        if (this.serviceId != serviceID) return;

        if (this.symbolId.equals(symbolID))
        {
            Resources tempResources = this.getActivity().getResources();
            int screenSize = tempResources.getInteger(R.integer.screenScale);
            ScreenAdapter layoutHelper = ScreenAdapter.getInstance(this.getActivity());

            SymbolQuote quote = quoteRepository.getQuote(this.serviceId, this.symbolId);
            OffsetTable timeTable = quoteRepository.getOffsetTable(this.serviceId, this.symbolId);

            // Field 0 is bound as the main price, and its text is then fitted between the two
            // margins.
            PriceTextView.bindQuote(mainPriceView, quote, 0);

            int margin4AddSub = layoutHelper.scaleX(this.getResources().getDimension(R.dimen.indexAddSubMargin));
            int margin4Price = layoutHelper.scaleX(this.getResources().getDimension(R.dimen.priceMargin));

            TextSizer.applyTextSizeMargins(layoutHelper, mainPriceView, margin4AddSub, margin4Price, 30, 20);

            // Fields 6 and 7 go to highView and turnoverView with a height limit of heightPixels ×
            // 12 / screenSize.
            PriceTextView.setQuoteField(highView, quote, 6, this.getActivity(), (int)(layoutHelper.getDisplayMetrics().heightPixels * 12.0 / screenSize));

            PriceTextView.setQuoteField(turnoverView, quote, 7, this.getActivity(), (int)(layoutHelper.getDisplayMetrics().heightPixels * 12.0 / screenSize));

            // Field 33 is divided by 100 and rounded half-up to two decimals: 123456 becomes
            // 1234.56, shown as "1234.56(億)".
            String tempString = String.valueOf(BigDecimal.valueOf(quote.getValue(33) / 100)
                    .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + "(億)";

            changeView.setText(tempString);

            // field 181, shown as "-" once the quote time passes the last offset entry
            String displayValue = String.valueOf(BigDecimal.valueOf(quote.getValue(181) / 100)
                    .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

            if(isAboveThreshold(quote, timeTable))
            {
                displayValue = "-";
            }

            rangeView.setText(displayValue);
        }
        // 加權指數專屬
        else if(symbolID.equals(this.secondSymbolId) && false == isTpexIndex())
        {
            // "WT200" updates bind lowView only while the "#001" index is shown.
            SymbolQuote quote2 = quoteRepository.getQuote(this.serviceId, this.secondSymbolId);
            PriceTextView.bindQuote(lowView, quote2, 0);
        }
    }

    @Override
    public void onQuoteUpdate(byte serviceID, String symbolID, ArrayList<Integer> fidList)
    {
        // Quote and list updates are handled the same way.
        updateIndexValues(serviceID, symbolID);
    }

    @Override
    public void onListUpdate(byte serviceID, String symbolID, ArrayList<Integer> fields)
    {
        updateIndexValues(serviceID, symbolID);
    }

    // true shows the #026 index instead of #001
    protected boolean isTpexIndex() {
        return false;
    }

    @Override
    protected void onDataLoaded()
    {
        this.symbolId = isTpexIndex() ? "#026" : "#001";

        this.symbolName = isTpexIndex() ? "櫃檯指數" : "加權指數";

        // indexValueView is the view bound to nameViewId in initViews, so the panel's title shows
        // the index name.
        this.indexValueView.setText(this.symbolName);

        quoteRepository.subscribe(this.serviceId, this.symbolId);

        if(false == isTpexIndex())
        {
            quoteRepository.subscribe(this.serviceId, this.secondSymbolId);
        }

        // An initial draw runs right after subscribing, so the panel shows values without waiting
        // for a callback.
        updateIndexValues(this.serviceId, this.symbolId);

        if(false == isTpexIndex())
        {
            updateIndexValues(this.serviceId, this.secondSymbolId);
        }
    }

    @Override
    protected void onDataCleared()
    {
        // unsubscribe symbols
        quoteRepository.unsubscribe(this.serviceId, this.symbolId);

        // The second symbol is unsubscribed only in the case where onDataLoaded subscribed it.
        if(false == isTpexIndex())
        {
            quoteRepository.unsubscribe(this.serviceId, this.secondSymbolId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.twseInfoLayout;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        titleView = rootView.findViewById(R.id.titleViewId);
        subtitleView = rootView.findViewById(R.id.subtitleViewId);
        countView = rootView.findViewById(R.id.twseCountViewId);
        mainPriceView = rootView.findViewById(R.id.mainPriceViewId);
        highView = rootView.findViewById(R.id.highViewId);
        changeView = rootView.findViewById(R.id.changeViewId);
        rangeView = rootView.findViewById(R.id.rangeViewId);
        lowView = rootView.findViewById(R.id.lowViewId);
        turnoverView = rootView.findViewById(R.id.turnoverViewId);
        indexValueView = rootView.findViewById(R.id.nameViewId);
        containerLayout = rootView.findViewById(R.id.containerLayoutId);

        // With the "#026" index there is no second symbol, so the count and low views are hidden.
        if (true == isTpexIndex()) {
            countView.setVisibility(View.GONE);
            lowView.setVisibility(View.GONE);
        }

        actionButton = (Button) rootView.findViewById(R.id.actionButtonId);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
        // No child fragments.
    }

    @Override
    protected void setupListeners(View rootView) {
        actionButton.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter scaleHelper) {
        scaleHelper.adaptTextView(titleView);
        scaleHelper.adaptTextView(subtitleView);
        scaleHelper.adaptTextView(countView);
        scaleHelper.adaptTextView(mainPriceView);
        scaleHelper.adaptTextView(highView);
        scaleHelper.adaptTextView(changeView);
        scaleHelper.adaptTextView(rangeView);
        scaleHelper.adaptTextView(lowView);
        scaleHelper.adaptTextView(turnoverView);
        scaleHelper.adaptTextView(indexValueView);
        scaleHelper.adaptView(containerLayout);
        scaleHelper.adaptButton(actionButton);

        // The cast assumes mainPriceView sits in a RelativeLayout; the top margin is set only for
        // the "#026" layout and reset to zero otherwise.
        RelativeLayout.LayoutParams argumentLayoutParams = (RelativeLayout.LayoutParams) mainPriceView
                .getLayoutParams();

        if (true == isTpexIndex()) {
            argumentLayoutParams.setMargins(0,
                    scaleHelper.scaleX(getResources().getDimension(R.dimen.tpexTopMargin)), 0, 0);
        } else {
            argumentLayoutParams.setMargins(0, 0, 0, 0);
        }
        mainPriceView.setLayoutParams(argumentLayoutParams);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {
            // A tap with no callback set is ignored apart from the tracking call.
            if (v.getId() == R.id.actionButtonId && callback != null)
            {
                callback.onAction();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onServerConnected()
    {
        DebugLog.info("RDLog", "AA onF1NetServerIsConnect");
        // A reconnect renews the index subscriptions and redraws the panel.
        this.reloadIndex();
    }
}

/*
 * Displays market index quotes. The main index is "#001" or "#026" depending on isSingleIndex, and
 * in two-index mode a second symbol, "WT200", fills lowText with its price. onDataLoaded registers
 * the symbols with requestQueue and draws them, update callbacks route through refreshIndexViews,
 * and onServerConnected registers them again. When the attached IndexProvider is enabled, a
 * SymbolPriceSpeaker is started for the main index and fed price and trade updates. The host stops
 * or queries it through the IndexListener returned by attachIndexProvider, and hears about it
 * through IndexCallback.
 */
package melreRen.fragment.StockOverview.Info;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.log.DebugLog;
import app.model.OffsetTable;
import regions.RegionLookup;
import com.midero.wellaBex.R;
import app.speech.SymbolPriceSpeaker;
import app.speech.TtsSpeaker;

import java.math.BigDecimal;
import java.util.ArrayList;

import melreRen.ui.component.PriceTextView;

/**
 * Fragment displaying TWSE market index info.
 */
public class TWSEInfoFragment extends BaseInfoFragment
{
    /**
     * Read once in onDataLoaded, which calls it without a null check; it decides whether to start
     * the speaker, and with which base value and mode.
     */
    public interface IndexProvider
    {
        boolean isEnabled();
        int getMode();
        double getBaseValue();
    }

    /**
     * onStart follows a speaker start, onStateChanged reports speaker state (0 after a stop
     * through IndexListener), and onDetailClick reports the detail button.
     */
    public interface IndexCallback
    {
        void onStart();
        void onStateChanged(int action);
        void onDetailClick();
    }

    // UI
    private TextView titleText;
    private TextView subtitleText;
    private TextView statusText;
    protected TextView openText;
    protected TextView highText;
    protected TextView volumeText;
    protected TextView amountText;
    protected TextView lowText;
    protected TextView closeText;
    protected TextView nameText = null;
    protected TextView codeText = null;
    protected ImageView iconView = null;
    private LinearLayout container = null;
    private Button detailButton = null;

    // Data
    protected byte serviceType = 16;
    /**
     * Default ids; onDataLoaded and refreshIndexSelection overwrite symbolId, while secondSymbolId
     * stays fixed.
     */
    private String symbolId = "#001";
    private String secondSymbolId = "WT200";

    // Controller
    private TWSEInfoFragment.IndexProvider indexProvider;
    private TWSEInfoFragment.IndexCallback indexCallback;

    /**
     * Turns field 32 into minutes and returns true when the result is later than the last entry of
     * the section time table. A value of 133000 gives 13 × 60 + 30 = 810. It returns false when
     * the quote or table is absent or the table is empty, so the amount is then shown normally.
     */
    private boolean isBelowThreshold(SymbolQuote indexData, OffsetTable timeTable)
    {
        if (indexData == null || timeTable == null || 0 == timeTable.count)
            return false;

        // check the time
        int stockTM = (int) indexData.getValue(32);
        int intDateTime = stockTM / 10000 * 60 + (stockTM % 10000) / 100;

        return (intDateTime
                > timeTable.values[timeTable.count - 1]) ? true : false;
    }

    /**
     * Clears the speaker reference first, so isRunning already reports false when the host
     * callback runs.
     */
    private TtsSpeaker.StateListener controllerCallback
            = new TtsSpeaker.StateListener()
    {
        @Override
        public void onStateChanged(int action)
        {
            speaker = null;
            if (indexCallback != null) {
                indexCallback.onStateChanged(action);
            }
        }
    };

    /**
     * Handed to the host by attachIndexProvider so it can ask whether the speaker runs and stop
     * it.
     */
    private IndexListener indexListener = new IndexListener()
    {
        @Override
        public boolean isRunning()
        {
            return (speaker != null)
                    ? speaker.isRunning() : false;
        }

        @Override
        public void stop()
        {
            // With no speaker, stop does nothing and sends no callback.
            if (speaker != null) {
                speaker.stop();
                speaker = null;
                if (indexCallback != null) {
                    indexCallback.onStateChanged(0);
                }
            }
        }
    };

    /**
     * Picks the main index, unregisters and then registers the same ids again, and redraws them.
     * onServerConnected uses this to renew the subscriptions after a connection.
     */
    private void refreshIndexSelection()
    {
        if (true == isSingleIndex()) {
            symbolId = "#026";
            symbolName = "櫃檯指數";
        }
        else {
            symbolId = "#001";
            symbolName = "加權指數";
        }
        requestQueue.unRegSymbol(serviceType, symbolId);
        if (!isSingleIndex())  {
            requestQueue.unRegSymbol(serviceType, secondSymbolId);
        }
        // 使用serviceID挑選訂閱的商品
        requestQueue.regSymbol(serviceType, symbolId);
        if (!isSingleIndex()) {
            requestQueue.regSymbol(serviceType, secondSymbolId);
        }
        refreshIndexViews(serviceType, symbolId);
        if (!isSingleIndex()) {
            refreshIndexViews(serviceType, secondSymbolId);
        }
    }

    /**
     * Redraws first, then passes the keys to the speaker only while it is running.
     */
    @Override
    public void onQuoteUpdate(byte service, String symbol, ArrayList<Integer> keys)
    {
        refreshIndexViews(service, symbol);
        if (speaker != null && speaker.isRunning()) {
            speaker.onPriceUpdate(service, symbol, keys);
        }
    }

    @Override
    public void onServerConnected()
    {
        DebugLog.info("RDLog", "AA onF1NetServerIsConnect");
        refreshIndexSelection();
    }

    @Override
    public void onListUpdate(byte service, String symbol, ArrayList<Integer> statusCodes)
    {
        refreshIndexViews(service, symbol);
        if (speaker != null && speaker.isRunning()) {
            speaker.onPriceUpdate(service, symbol, statusCodes);
        }
    }

    /**
     * Sets the name, the code label and the icon; an icon id of -1 leaves the layout's image
     * unchanged. It then registers and draws the symbols. With the provider enabled, any existing
     * speaker is stopped and replaced by one for the main index, and indexCallback.onStart is
     * called, so both provider and callback must already be attached.
     */
    @Override

    protected void onDataLoaded() {
        if (true == isSingleIndex()) {
            symbolId = "#026";
            symbolName = "櫃檯指數";
        }
        else {
            symbolId = "#001";
            symbolName = "加權指數";
        }
        nameText.setText(symbolName);
        codeText.setText(RegionLookup.getLabel(serviceType, symbolId));
        int imgID = RegionLookup.getRegion(serviceType, symbolId)
                .uiGetSmallIconRes();
        if (imgID != -1) {
            iconView.setImageResource(imgID);
        }
        requestQueue.regSymbol(serviceType, symbolId);
        if (!isSingleIndex()) {
            requestQueue.regSymbol(serviceType, secondSymbolId);
        }
        refreshIndexViews(serviceType, symbolId);
        if (!isSingleIndex()) {
            refreshIndexViews(serviceType, secondSymbolId);
        }
        if (true == indexProvider.isEnabled()) {
            if (speaker != null) speaker.stop();
            speaker = new SymbolPriceSpeaker(
                    getActivity(),
                    indexProvider.getBaseValue(), indexProvider.getMode(),
                    serviceType, symbolId, symbolName,
                    requestQueue, controllerCallback);
            speaker.start();
            indexCallback.onStart();
        }
    }

    @Override

    protected void onDataCleared() {
        // Unregisters the same ids that onDataLoaded registered, reading isSingleIndex again for
        // the second one.
        requestQueue.unRegSymbol(serviceType, symbolId);
        if (!isSingleIndex()) {
            requestQueue.unRegSymbol(serviceType, secondSymbolId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_twse_info;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View layoutView)
    {
        titleText = (TextView) layoutView.findViewById(R.id.twse_title);
        subtitleText = (TextView) layoutView.findViewById(R.id.twse_subtitle);
        statusText = (TextView) layoutView.findViewById(R.id.twse_status);
        openText = (TextView) layoutView.findViewById(R.id.text_open);
        highText = (TextView) layoutView.findViewById(R.id.text_high);
        volumeText = (TextView) layoutView.findViewById(R.id.text_index_volumn);
        amountText = (TextView) layoutView.findViewById(R.id.text_index_transact_value);
        lowText = (TextView) layoutView.findViewById(R.id.text_low);
        closeText = (TextView) layoutView.findViewById(R.id.text_close);

        nameText = (TextView) layoutView.findViewById(R.id.text_name);
        codeText = (TextView) layoutView.findViewById(R.id.text_code);
        iconView = (ImageView) layoutView.findViewById(R.id.icon_indexstock_image);
        container = (LinearLayout) layoutView.findViewById(R.id.layout_index_focus);

        // lowText is only ever filled for the second symbol, which single-index mode does not
        // show.
        if (true == isSingleIndex()) {
            statusText.setVisibility(View.GONE);
            lowText.setVisibility(View.GONE);
        }
        detailButton = (Button) layoutView.findViewById(R.id.btn_open_index_detail);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View layoutView) {
        // NO child fragment
    }

    @Override
    protected void setupListeners(View layoutView) {
        detailButton.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View layoutView, ScreenAdapter adapter) {
        // Uses a scaled adapter from the context instead of the adapter passed in.
        ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        scaledAdapter.adaptTextView(titleText);
        scaledAdapter.adaptTextView(subtitleText);
        scaledAdapter.adaptTextView(statusText);
        scaledAdapter.adaptTextView(openText);
        scaledAdapter.adaptTextView(highText);
        scaledAdapter.adaptTextView(volumeText);
        scaledAdapter.adaptTextView(amountText);
        scaledAdapter.adaptTextView(lowText);
        scaledAdapter.adaptTextView(closeText);
        scaledAdapter.adaptTextView(nameText);
        scaledAdapter.adaptTextView(codeText);
        scaledAdapter.adaptView(container);

        scaledAdapter.adaptView(layoutView.findViewById(R.id.layout_open_high));
        scaledAdapter.adaptView(layoutView.findViewById(R.id.layout_volumn_transact));
        scaledAdapter.adaptView(iconView);
    }

    /**
     * Fixed to false here; subclasses can override it to show only "#026". It is read again at
     * each register, unregister and refresh step, so those calls stay paired only while it returns
     * the same value.
     */
    protected boolean isSingleIndex() {
        return false;
    }

    /**
     * Ignores other services. For the main index, fields 0, 6 and 7 go to openText, highText and
     * closeText, with a signed-text size of 12 × heightPixels / height_white_rate.
     */
    public void refreshIndexViews(byte service, String symbol)
    {
        if (service != serviceType) return;
        if (symbolId.equals(symbol)) {
            Resources res = getActivity().getResources();
            int horizontalDivisor = res.getInteger(R.integer.height_white_rate);
            // 根據不同螢幕大小調適字型
            ScreenAdapter scaledAdapter = ScreenAdapter.getInstance(getActivity());

            SymbolQuote indexData = requestQueue.getData(serviceType, symbolId);
            OffsetTable timeTable = requestQueue.getSectionTime(serviceType, symbolId);

            PriceTextView.bindPriceDefault(openText, indexData, 0);
            PriceTextView.bindPriceSignedDefault(
                    highText, indexData, 6,
                    getActivity(),
                    (int) (12 * scaledAdapter.getMetrics().heightPixels / horizontalDivisor));
            PriceTextView.bindPriceSignedDefault(
                    closeText, indexData, 7,
                    getActivity(),
                    (int) (12 * scaledAdapter.getMetrics().heightPixels / horizontalDivisor));
            // Field 33 is divided by 100 and rounded half up to 2 decimals, then printed as a
            // double. So 123450 becomes 1234.5(億), with the trailing zero dropped; field 181 is
            // handled the same way without a suffix.
            String volumeString = String.valueOf(BigDecimal.valueOf(indexData.getValue(33) / 100.00f)
                    .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()).concat("(億)");
            volumeText.setText(volumeString);
            String amountString = String.valueOf(BigDecimal.valueOf(indexData.getValue(181) / 100.00f)
                    .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            // The amount shows "-" once the quote time passes the last section time.
            if (isBelowThreshold(indexData, timeTable)) {
                amountString = "-";
            }
            this.amountText.setText(amountString);
        }
        else if (symbol.equals(secondSymbolId) && !isSingleIndex()) {
            SymbolQuote indexData = requestQueue.getData(serviceType, secondSymbolId);
            PriceTextView.bindPriceDefault(lowText, indexData, 0);
        }
    }

    /**
     * Stores the provider and callback and returns the shared listener; it must be called before
     * data loads.
     */
    public TWSEInfoFragment.IndexListener attachIndexProvider(
            TWSEInfoFragment.IndexProvider indexProvider,
            TWSEInfoFragment.IndexCallback indexCallback)
    {
        this.indexProvider = indexProvider;
        this.indexCallback = indexCallback;
        return indexListener;
    }
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View itemView)
        {
            // Calls indexCallback without a null check, so a callback must be attached before the
            // button is used.
            if (itemView.getId() == R.id.btn_open_index_detail) {
                indexCallback.onDetailClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(itemView);
        }
    };


    /**
     * Trade updates only go to a running speaker; the views are not redrawn here.
     */
    @Override
    public void onTradeUpdated(byte service, String symbol) {
        if (speaker != null && speaker.isRunning()) {
            speaker.promoteSymbol(service, symbol);
        }
    }

    /**
     * Adds nothing to RefreshCallback; it serves as the return type of attachIndexProvider.
     */
    public interface IndexListener extends BaseInfoFragment.RefreshCallback { }
}

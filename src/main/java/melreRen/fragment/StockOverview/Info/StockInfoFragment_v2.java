/*
 * Displays one quote symbol's price, change, rate, volume and amount, plus two icons that compare
 * its price with related index symbols. onDataLoaded reads the service and symbol ids from the
 * SymbolProvider, subscribes through quoteRepository and builds a BidAskPresenter. Update
 * callbacks then route into refreshSymbol, refreshQuoteViews and onTradeUpdated, each of which
 * filters on the stored serviceId and symbolId. For service 16, refreshSymbol looks up the
 * symbol's category and subscribes to two index symbols; their ids are kept in secondSymbolId and
 * thirdSymbolId and feed both the icons and the comparison popup. onDataCleared unsubscribes all
 * three and resets the ids, and applyTheme must run before any refresh because it sets the scaler
 * and height divisor those refreshes read.
 */
package melreRen.fragment.StockOverview.Info;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import catalog.Category;
import app.colors.SymbolColors;
import ui.BidAskPresenter;
import ui.TextSizer;
import layout.ScreenAdapter;
import app.log.DebugLog;
import app.model.ToggleState;
import app.quote.popup.PriceComparePopup;
import com.midero.wellaBex.R;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

import java.util.ArrayList;

/**
 * Info panel for a single quote symbol: price, change, volume and the
 * indicator icons of its related indices.
 */
public class StockInfoFragment_v2 extends BaseInfoFragment
{
    /**
     * Supplies the symbol to show. onDataLoaded does nothing while no provider is set, and isReady
     * gates the red title colour used for warnings.
     */
    public interface SymbolProvider
    {
        boolean isReady();

        SymbolObj getSymbol();
    }

    /**
     * Notified when the detail button is clicked; with no listener set, that click only reaches
     * the tracking call.
     */
    public interface ActionListener
    {
        void onAction();
    }

    private TextView titleText = null;
    private TextView priceText;
    private TextView changeText;
    private TextView rateText;
    private ImageView firstIcon, secondIcon = null;
    private TextView extraLabel = null;
    private TextView extraText;
    private TextView volumeText, amountText;
    private Button closeButton = null;
    private Button buyButton, sellButton;
    private SymbolProvider symbolProvider;
    private ActionListener actionListener;

    /**
     * Set in applyTheme and read by every sizing step in refreshQuoteViews, setOrderButton and
     * showOrderPopup.
     */
    private ScreenAdapter layoutScaler;
    /**
     * Zero until onDataLoaded and again after onDataCleared; every update callback returns early
     * when its service differs from this value.
     */
    private byte serviceId = 0x00;
    private String symbolId = null;
    /**
     * Index ids found through the category in refreshSymbol, for service 16 only, and null before
     * that and after onDataCleared. secondSymbolId drives secondIcon and thirdSymbolId drives
     * firstIcon.
     */
    private String secondSymbolId = null;
    private String thirdSymbolId = null;
    /**
     * Resource integer read in applyTheme. Ten times the screen height divided by it gives the
     * text-size argument for the change and rate views.
     */
    private int heightDivisor;
    private SymbolQuote quoteData = null;
    private ToggleState indexData = null;
    private BidAskPresenter colorHelper = null;
    /**
     * Created on the first root-view click that has an index id, then reused until onDataCleared
     * dismisses it.
     */
    private PriceComparePopup orderPopup = null;

    /**
     * Writes the prefix followed by the quote's display text for field prcType. When that text is
     * 市價, only the price part is coloured, by its trend state. Otherwise the button first holds
     * the bare price while TextSizer.fitText sizes it to 90% of the button width, between 11 and
     * 8. The prefix span is then fixed at the scaled 11 size, and the final setText replaces the
     * bare text with the spanned one.
     */
    private void setOrderButton(Button btn, int prcType, String prefix)
    {
        String prcString = quoteData.getDisplayText(prcType);
        String fullString = String.format("%s%s", prefix, prcString);

        Spannable spanText = new SpannableString(fullString);
        // The spans start at the first occurrence of the price text in the combined string.
        int startIdx = fullString.indexOf(prcString);
        if (prcString.equals("市價")) {
            int state = quoteData.getTrendState(prcType);
            int color = SymbolColors.getTrendColor(state);
            spanText.setSpan(new ForegroundColorSpan(color),
                    startIdx, startIdx + prcString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            btn.setText(prcString);

            TextSizer.fitText(layoutScaler, btn,
                    (int) (btn.getWidth() * 0.90), 11d, 8d);
            spanText.setSpan(
                    new AbsoluteSizeSpan(layoutScaler.scaleFontSize(11d), false),
                    0, startIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        btn.setText(spanText);
    }

    /**
     * Picks the larger or smaller drawable by comparing field 7 of this quote with field 7 of the
     * index quote from service 16; a missing field counts as 0. For example, 105.0 against 100.0,
     * or two equal values, picks the larger drawable. When either quote is not ready, the icon
     * keeps whatever it showed before.
     */
    private void setIndicatorIcon(ImageView iconView, String index)
    {
        if (iconView == null) return;
        if (index == null) return;

        SymbolQuote indexQuote
                = quoteRepository.getSymbol((byte) 16, index);
        if (indexQuote != null && indexQuote.isReady() && quoteData.isReady()) {
            double indexPrice = indexQuote.hasField(7)
                    ? indexQuote.getValue(7) : 0;
            double currPrice = quoteData.hasField(7)
                    ? quoteData.getValue(7) : 0;

            iconView.setImageResource((currPrice >= indexPrice)
                    ? R.drawable.type0_stock_larger_1
                    : R.drawable.type0_stock_smaller_1);
        }
    }

    /**
     * 更新 Symbol 的指示 Icon 資料
     *
     * @param service : service id
     * @param symbol  : updated symbol
     */
    private void refreshSymbol(byte service, String symbol)
    {
        // Updates for other services stop here. Any update within the same service still reaches
        // the icon redraw at the end, including updates of the index symbols themselves.
        if (serviceId != service) return;

        if (symbolId.equals(symbol)) {
            refreshQuoteViews();
            // Only service 16 gets index symbols. Field 50 is used as the category code, the
            // category's code becomes secondSymbolId, and its level picks thirdSymbolId: "#001"
            // for level 1, "#026" otherwise. Both are subscribed again on every update of this
            // symbol.
            if (16 == serviceId) {
                int idxCode = (int) quoteData.getValue(50);
                DebugLog.info("RDTest", symbolId + " iCategoryID=" + idxCode);
                Category category = quoteRepository.findCategory(idxCode);
                // With no matching category, the index ids keep their earlier values, so the icons
                // stay on the previous indices or stay unset.
                if (category != null) {
                    secondSymbolId = category.code;
                    if (secondSymbolId != null) {
                        quoteRepository.subscribe(
                                (byte) 16, secondSymbolId);
                    }
                    thirdSymbolId = 1 == category.level ? "#001" : "#026";
                    quoteRepository.subscribe(
                            (byte) 16, thirdSymbolId);
                }
            }
        }

        if (thirdSymbolId != null)
            setIndicatorIcon(firstIcon, thirdSymbolId);
        if (secondSymbolId != null)
            setIndicatorIcon(secondIcon, secondSymbolId);
    }

    /**
     * Redraws every text view from quoteData on each update of this symbol. For service 16, a name
     * shorter than 10 characters gets a line break before (整), while longer names stay on one
     * line. Other services always get a line break before (零). Services 16 and 122 then have the
     * symbol id appended, so a 4-character name with id 1234 on service 16 gives the name, a line
     * break and (整)1234.
     */
    private void refreshQuoteViews()
    {
        ScreenAdapter adp2 = layoutScaler;
        // Screen width less a scaled 10-pixel margin; the title is fitted into a quarter of it.
        int rightWidth = adp2.getMetrics().widthPixels - adp2.scaleX(10);
        // field 47 是股票名稱，直接使用它作為 symbolName
        String newSymbolName = quoteData.getText(47);
        if (newSymbolName != null && !newSymbolName.isEmpty()) {
            symbolName = newSymbolName;
        }
        String title = (16 == serviceId)
                ? (symbolName.length() < 10)
                ? symbolName + "\n" + "(整)"
                : symbolName + "(整)"
                : symbolName + "\n" + "(零)";
        if (16 == serviceId
                || 122 == serviceId) {
            if (quoteData.hasWarnings() && symbolProvider != null
                    && true == symbolProvider.isReady()) {
                titleText.setTextColor(SymbolColors.colorRed);

            }
            title += symbolId;
        }
        titleText.setText(title);
        TextSizer.fitTextSize(adp2, titleText,
                (int) (rightWidth * 0.25), 13d, 8d);
        colorHelper.bindTo(titleText);
        // Fields 83, 116 and 117 are used when the presenter reports bid/ask data and field 83 is
        // non-zero; otherwise fields 0, 6 and 7 are used. The size argument is 10 × heightPixels /
        // heightDivisor, for example 10 × 1920 / 960 = 20.
        if (true == colorHelper.hasBidAsk()
                && 0.0d != quoteData.getValue(83)) {
            PriceTextView.bindPriceDefault(
                    priceText, quoteData, 83);
            PriceTextView.bindPriceSignedDefault(
                    changeText,
                    quoteData, 116,
                    getActivity(),
                    (int) (10 * adp2.getMetrics().heightPixels / heightDivisor));

            PriceTextView.bindPriceSignedDefault(
                    rateText,
                    quoteData, 117,
                    getActivity(),
                    (int) (10 * adp2.getMetrics().heightPixels / heightDivisor));
        }
        else {
            PriceTextView.bindPriceDefault(
                    priceText, quoteData, 0);
            PriceTextView.bindPriceSignedDefault(
                    changeText,
                    quoteData, 6,
                    getActivity(),
                    (int) (10 * adp2.getMetrics().heightPixels / heightDivisor));

            PriceTextView.bindPriceSignedDefault(
                    rateText,
                    quoteData, 7,
                    getActivity(),
                    (int) (10 * adp2.getMetrics().heightPixels / heightDivisor));
        }
        // A change text of 6 or more characters steps both change and rate down from 13 to 12.
        // rateText is then fitted into a scaled 47-pixel width, between 13 and 10.
        if (changeText.length() >= 6) {
            adp2.adaptTextViewText(12d, changeText);
            adp2.adaptTextViewText(12d, rateText);
        }
        else {
            adp2.adaptTextViewText(13d, changeText);
            adp2.adaptTextViewText(13d, rateText);
        }
        TextSizer.fitTextToWidth(adp2, rateText, adp2.scaleX(47), 13d, 10d);

        // Prices of 8 characters or more use 25.5 instead of 30.
        if (priceText.length() >= 8)
            layoutScaler.adaptTextViewText(25.5d, priceText);
        else
            layoutScaler.adaptTextViewText(30d, priceText);
        // Volume follows the same choice as the price. Field 84 is shown in cyan with a # prefix
        // when bid/ask data is present and non-zero; otherwise field 2 is shown, coloured by the
        // state in field 40. Values of 10000 or more are shown in thousands by integer division,
        // so 25600 becomes #25K or 25K. Smaller values use the quote's display text.
        if (true == colorHelper.hasBidAsk()
                && 0.0d != quoteData.getValue(84)) {
            int curVol = (int) quoteData.getValue(84);
            if (curVol / 10000 >= 1) {
                volumeText.setText("#" + String.valueOf(curVol / 1000) + "K");
            }
            else {
                String volText =
                        quoteData.getDisplayText(84);
                if(volText != "-") { volText = "#" + volText; }
                volumeText.setText(volText);
            }
            volumeText.setTextColor(SymbolColors.colorCyan);
        }
        else {
            int totalVol = (int) quoteData.getValue(2);
            if (totalVol / 10000 >= 1) {
                volumeText.setText(
                        String.valueOf(totalVol / 1000).concat("K"));
            }
            else {
                volumeText.setText(
                        quoteData.getDisplayText(2));
            }
            int totalState = (int) quoteData.getValue(40);
            int stateColor = SymbolColors.getStateColor(totalState);
            volumeText.setTextColor(stateColor);
        }
        TextSizer.fitTextToWidth(adp2, volumeText,
                volumeText.getLayoutParams().width, 13d, 10d);

        // Field 1 is truncated to int before VolumeTextUtil formats it.
        int unitAmount = (int) quoteData.getValue(1);
        VolumeTextUtil.setKMVolume(
                amountText, String.valueOf(unitAmount));
        // The order buttons are hidden in initViews but are still filled here on each refresh.
        setOrderButton(buyButton, 12, "買進\n");
        setOrderButton(sellButton, 14, "賣出\n");
    }

    /**
     * Redraws the text only; the icons are redrawn by refreshSymbol and onTradeUpdated.
     */
    @Override
    public void onListUpdate(byte service, String symbol, ArrayList<Integer> keys)
    {
        if (serviceId != service) return;
        if (symbolId.equals(symbol))
            refreshQuoteViews();
    }

    @Override
    public void onSymbolInfoUpdated(byte service, String symbol)
    {
        onTradeUpdated(service, symbol);
    }

    @Override
    public void onSymbolUpdate(byte service, String symbol, ArrayList<Integer> statusCodes)
    {
        refreshSymbol(service, symbol);
    }

    /**
     * Writes titleText and triggers a full refresh, so it needs initViews and applyTheme to have
     * run. It subscribes before fetching the quote and batch item and builds the BidAskPresenter
     * from both. It then runs refreshSymbol and onTradeUpdated once, so the views fill without
     * waiting for the first update.
     */
    @Override
    protected void onDataLoaded()
    {
        if (symbolProvider == null) return;

        serviceId = symbolProvider.getSymbol().getServiceId();
        symbolId = symbolProvider.getSymbol().getSymbolId();
        symbolName = symbolProvider.getSymbol().getSymbolName();

        // This first title is replaced by refreshQuoteViews on the next refresh; service 122 also
        // turns cyan here.
        if (16 == serviceId
                || 122 == serviceId) {
            titleText.setText(symbolName + " " + symbolId);
            if (122 == serviceId)
                titleText.setTextColor(SymbolColors.colorCyan);
        }
        else {
            titleText.setText(symbolName);
        }
        quoteRepository.subscribe(serviceId, symbolId);
        quoteData = quoteRepository.getSymbol(serviceId, symbolId);
        indexData = quoteRepository.getBatchItem(serviceId, symbolId);
        colorHelper = new BidAskPresenter(quoteData, indexData);

        refreshSymbol(serviceId, symbolId);
        onTradeUpdated(serviceId, symbolId);
    }

    @Override
    protected void onDataCleared()
    {
        // symbolId is reset to an empty string rather than null, so the equals checks in later
        // callbacks still run and simply fail to match.
        if (symbolId != null) {
            quoteRepository.unsubscribe(serviceId, symbolId);
        }
        if (secondSymbolId != null) {
            quoteRepository.unsubscribe((byte) 16, secondSymbolId);
            secondSymbolId = null;
        }
        if (thirdSymbolId != null) {
            quoteRepository.unsubscribe((byte) 16, thirdSymbolId);
            thirdSymbolId = null;
        }
        quoteData = null;
        serviceId = (byte) 0x00;
        symbolId = "";

        // The popup drops its quote subscriptions before it is dismissed. Clearing the reference
        // makes the next click build a popup with the current index ids.
        if (orderPopup != null) {
            orderPopup.unsubscribeQuotes();
            orderPopup.dismiss();
            orderPopup = null;
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_basic_info_stock;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View layoutView)
    {
        titleText = (TextView) layoutView.findViewById(R.id.text_title);
        priceText = (TextView)layoutView.findViewById(R.id.text_price);
        closeButton = (Button) layoutView.findViewById(R.id.btn_open_detail);
        firstIcon = (ImageView)layoutView.findViewById(R.id.icon_index_small_type);
        secondIcon = (ImageView)layoutView.findViewById(R.id.icon_index_larger_type);
        changeText = (TextView)layoutView.findViewById(R.id.text_price_change);
        rateText = (TextView)layoutView.findViewById(R.id.text_price_rate);
        extraText = (TextView)layoutView.findViewById(R.id.text_future_index_state);
        extraLabel = (TextView)layoutView.findViewById(R.id.text_transact_index);
        volumeText = (TextView)layoutView.findViewById(R.id.text_volumn);
        amountText = (TextView)layoutView.findViewById(R.id.text_transact_value);

        buyButton = (Button)layoutView.findViewById(R.id.buy_order_button);
        sellButton = (Button)layoutView.findViewById(R.id.sales_order_button);
        // 隱藏下單功能資訊
        buyButton.setVisibility(View.GONE);
        sellButton.setVisibility(View.GONE);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View layoutView) {
        // NO child fragment
    }

    @Override
    protected void setupListeners(View layoutView)
    {
        // A click on the root view opens the comparison popup; the buttons go to the order and
        // detail branches of clickListener.
        layoutView.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
        sellButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View layoutView, ScreenAdapter adapter)
    {
        // refreshQuoteViews reads both values stored here, so updates arriving before this call
        // have no scaler or divisor.
        layoutScaler = adapter;
        heightDivisor = getActivity().getResources().getInteger(R.integer.height_white_rate);
        adapter.adaptTextView(titleText);
        adapter.adaptTextView(priceText);
        adapter.adaptTextView(changeText);
        adapter.adaptTextView(rateText);
        adapter.adaptTextView(extraText);
        adapter.adaptTextView(extraLabel);
        adapter.adaptTextView(volumeText);
        adapter.adaptTextView(amountText);

        adapter.adaptView(firstIcon);
        adapter.adaptView(secondIcon);

        adapter.adaptButton(buyButton);
        adapter.adaptButton(sellButton);
        adapter.adaptButton(closeButton);

        adapter.adaptView(layoutView.findViewById(R.id.text_current_price));
        adapter.adaptView(layoutView.findViewById(R.id.text_totalvol_label));
        adapter.adaptView(layoutView.findViewById(R.id.text_total_transaction));
    }

    /**
     * One listener serves all four clickable views. It dispatches on view id, and on identity for
     * the root view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Only logs a warning; neither the side nor the market flag changes what happens.
        private void handleOrder(boolean isSell, boolean isMarketOrder)
        {
            DebugLog.warn("RDLOG", "[SIF][onClick_Order]NO orderChecker!");
        }

        private void showOrderPopup()
        {
            // Needs at least one index id from refreshSymbol, so for services other than 16 the
            // popup never opens.
            if (thirdSymbolId == null && secondSymbolId == null)
                return;

            // Built once with the ids current at that moment; later category changes do not reach
            // an existing popup.
            if (orderPopup == null) {
                orderPopup = new PriceComparePopup(getActivity(), serviceId,
                        symbolId, thirdSymbolId, secondSymbolId, quoteRepository);
            }
            DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindowManager()
                    .getDefaultDisplay().getMetrics(outMetrics);

            // A scaled 180 wide, and 180 high, or 270 high when secondSymbolId is set, centred
            // over the fragment view.
            orderPopup.setWidth(layoutScaler.scaleX(180));
            orderPopup.setHeight((secondSymbolId == null)
                    ? layoutScaler.scaleY(180) : layoutScaler.scaleY(270));
            orderPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View itemView)
        {
            if (itemView.getId() == R.id.buy_order_button) {
                String buyBtnText = buyButton.getText().toString();
                // A button whose text contains 市價 is handled as a market order, otherwise as a
                // priced order.
                if (false == buyBtnText.contains("市價")) {
                    handleOrder(false, false);
                }
                else {
                    handleOrder(false, true);
                }
            }
            else if (itemView.getId() == R.id.sales_order_button) {
                String sellBtnText = sellButton.getText().toString();
                if (false == sellBtnText.contains("市價")) {
                    handleOrder(true, false);
                }
                else {
                    handleOrder(true, true);
                }
            }
            else if (itemView == getView()) {
                showOrderPopup();
            }
            else if (itemView.getId() == R.id.btn_open_detail) {
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }
            // Every click is reported to the tracking helper, whichever branch ran.
            SensorsDataAutoTrackHelper.trackViewOnClick(itemView);
        }
    };

    @Override
    public void onTradeUpdated(byte service, String symbol)
    {
        // Every update goes to an open popup before the service filter, so the popup sees all
        // symbols.
        if (orderPopup != null) {
            orderPopup.onQuoteChanged(service, symbol);
        }
        if (serviceId != service) {
            return;
        }
        // For this symbol, only the volume colour is recomputed, using the same rule as
        // refreshQuoteViews; the icons are then redrawn.
        if (symbolId.equals(symbol)) {
            if (colorHelper.hasBidAsk() && 0.0d != quoteData.getValue(84)) {
                volumeText.setTextColor(SymbolColors.colorCyan);
            }
            else {
                int totalState = (int) quoteData.getValue(40);
                int stateColor = SymbolColors.getStateColor(totalState);
                volumeText.setTextColor(stateColor);
            }
        }

        if (thirdSymbolId != null)
            setIndicatorIcon(firstIcon, thirdSymbolId);
        if (secondSymbolId != null)
            setIndicatorIcon(secondIcon, secondSymbolId);
    }
}

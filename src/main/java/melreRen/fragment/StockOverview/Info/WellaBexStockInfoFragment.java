/*
 * Shows one symbol's quote header: name, code, icon, price, high, low, amounts, a flag strip,
 * action buttons and a news count badge. bind supplies the provider and the callback. loadSymbol
 * runs from onDataLoaded and onServerConnected. It swaps the registered symbol in the request
 * queue and reads the quote and market status. It then calls updateView for visibility and
 * refreshPrice for the numbers. Quote and list pushes for the shown symbol rerun refreshPrice, and
 * they are also forwarded to the speaker while it runs. serviceId, symbolId, quote and priceState
 * are shared by most update methods, so loadSymbol must run before them.
 */
package melreRen.fragment.StockOverview.Info;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;

import app.colors.SymbolColors;
import app.config.parser.SymbolManager;
import app.info.BaseAppInfo;
import app.model.ToggleState;
import com.midero.wellaBex.R;
import app.speech.SymbolPriceSpeaker;
import app.speech.TtsSpeaker;
import app.util2.DateUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.SymbolQuote;

import ui.BidAskPresenter;
import httpRequester.FDC.item.FDCNewsItem;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melreRen.ui.component.AfterWindFlagView;
import melreRen.ui.component.MainForceEye;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;
import melreRen.ui.dialog.AMDescDialog;
import melreRen.ui.dialog.InfoDialog;

import regions.RegionLookup;

import rights.ItemRights;

public class WellaBexStockInfoFragment extends BaseInfoFragment {

    // Symbol name label
    private TextView nameText = null;

    /**
     * Holds the code from RegionLookup, or the bare symbol id when the lookup gives null.
     */
    private TextView descText = null;

    private ImageView stockIcon = null;

    /**
     * Filled only for service 21, by updateSummary.
     */
    private TextView summaryText = null;

    private Button buyButton = null;

    private Button sellButton = null;

    /**
     * Receives the price field chosen in updateFields (83 on the bid side, 0 otherwise).
     */
    private TextView volumeText = null;

    /**
     * High price: field 116 on the bid side, 6 otherwise.
     */
    private TextView highText = null;

    private TextView lowText = null;

    /**
     * Scaled amount from updateAmount; its color comes from updatePriceColor.
     */
    private TextView changeText = null;

    /**
     * Unit suffix for the amount in changeText, built from the unscaled value.
     */
    private TextView changeRateText = null;

    /**
     * Scaled total volume: field 147 for service 17, field 1 otherwise.
     */
    private TextView openText = null;

    /**
     * Unit suffix for the value in openText.
     */
    private TextView closeText = null;

    /**
     * Clickable strip shown only for service 16 under the checks in updateView; its border color
     * follows tradeText.
     */
    private ConstraintLayout flagLayout = null;

    /**
     * Bound with the quote difference only while the flag layout is visible.
     */
    private TextView tradeText = null;

    /**
     * A status of 0 or 1 is set in updateWindFlag; the status read back on click decides what
     * onFlagClick does.
     */
    private AfterWindFlagView flagView = null;

    /**
     * Either this button or detailButton opens the description dialog.
     */
    private Button subscribeButton = null;

    private Button detailButton = null;

    private Button moreButton = null;

    /**
     * Constraint group that hideAllButtons hides; it is shown for service 21, and for 16 and 122
     * when the flag status is not an option type.
     */
    private Group group = null;

    /**
     * The news button and the badge below both call onServiceClick with the current service id.
     */
    private Button newsButton = null;

    private ImageView newsIcon = null;

    /**
     * Percent gauge set by updateVolumeRatio; a click calls onDetailClick.
     */
    private MainForceEye forceEye = null;

    /**
     * Built lazily on the first subscribe or detail click.
     */
    private AMDescDialog descDialog = null;
    /**
     * Created in initViews; onFlagClick only builds one if it is still null.
     */
    private InfoDialog flagDialog = null;

    // Background drawable of the flag layout
    private GradientDrawable flagBackground = null;

    // Current service ID
    private byte serviceId = 0;

    // Current symbol ID
    private String symbolId = null;

    // Current flag status
    private int flagStatus = 0;

    // Current quote data
    private SymbolQuote quote = null;

    // Market status details
    private ToggleState detailInfo = null;

    /**
     * Built in loadSymbol from the quote and market status. Bid and ask availability from it
     * drives the buttons, the colors and the choice of fields.
     */
    private BidAskPresenter priceState = null;

    /**
     * Buy and sell volumes for the ratio. It is fetched only in the service 16 branch of
     * updateView and set to null by onDataCleared.
     */
    private MinuteDataSeries priceSnapshot = null;

    /**
     * Serial numbers of news items that passed the provider's filter; the list size picks the
     * badge image.
     */
    private ArrayList<String> newsSnList = null;

    /**
     * dataProvider and callback are both set by bind; loadSymbol does nothing until a provider is
     * present.
     */
    private StockInfoProvider dataProvider;
    private StockInfoCallback callback;
    private ScreenAdapter textSizeAdjuster;
    /**
     * Read in applyTheme and -1 until then, so updateFields relies on applyTheme having run first.
     */
    private int densityDivisor = -1;

    /**
     * Dispatches clicks by view id, one branch at a time, so the first match wins. Buy and sell
     * share onBuyClick.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == buyButton.getId() || viewId == sellButton.getId()) {
                if (callback != null) {
                    callback.onBuyClick();
                }
            } else if (viewId == moreButton.getId()) {
                if (callback != null) {
                    callback.onHeaderClick();
                }
            } else if (viewId == newsButton.getId() || viewId == newsIcon.getId()) {
                if (callback != null) {
                    callback.onServiceClick(serviceId);
                }
            } else if (viewId == forceEye.getId()) {
                if (callback != null) {
                    callback.onDetailClick();
                }
            } else if (viewId == flagLayout.getId()) {
                if (callback != null) {
                    callback.onNewsClick();
                }
            } else if (viewId == flagView.getId()) {
                onFlagClick();
            } else if (viewId == subscribeButton.getId() || viewId == detailButton.getId()) {
                if (descDialog == null) {
                    descDialog = new AMDescDialog(getContext(), quote);
                }
                descDialog.show();
            }
            // Tracking runs after every branch, including clicks that match none.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private void onFlagClick() {
            // Status 0 asks the callback to subscribe unless the provider already reports the flag
            // on. Status 1 shows the info dialog. Any other value does nothing.
            int status = flagView.getFlagStatusSubs();
            if (status == 0) {
                if (!dataProvider.isFlagOn()) {
                    callback.onSubscribeClick();
                }
            } else if (status == 1) {
                if (flagDialog == null) {
                    flagDialog = new InfoDialog(getContext(), BaseAppInfo.getInstance(getContext()));
                }
                flagDialog.show();
            }
        }
    };

    /**
     * Checks whether the warrant feature is permitted.
     *
     * @return true if permitted
     */
    private boolean isWarrantAllowed() {
        // Passes empty strings for the last two arguments, so only the service id varies between
        // calls.
        return SymbolManager.getInstance().checkPermission(serviceId, "", "");
    }

    /**
     * Gets the current flag status for a symbol.
     *
     * @param service  Service ID
     * @param symbolID Symbol ID
     * @return Flag status, or -2 when unavailable
     */
    private int getFlagStatus(byte service, String symbolID) {
        // Stays -2 when the symbol is null, the queue is missing, the service is -1, or the quote
        // is not ready or lacks field 50.
        int flagStatus = -2;
        if (symbolID != null) {
            if (requestQueue != null && -1 != service) {
                SymbolQuote data = requestQueue.getData(service, symbolID);
                if (data != null && data.isReady() && data.hasField(50)) {
                    // Field 50 is a numeric quote value, truncated to int.
                    flagStatus = (int) data.getValue(50);
                }
            }
        }
        return flagStatus;
    }

    /**
     * Updates all UI elements based on current service and flag status.
     */
    private void updateView() {
        // Every optional view starts hidden, so each service case turns on only what it needs.
        // Views left visible for the previous symbol would otherwise remain.
        hideAllButtons();

        int icon = RegionLookup.getRegion(serviceId, symbolId).uiGetSmallIconRes();
        if (icon != -1) {
            stockIcon.setImageResource(icon);
        }

        String symbolCode = null;
        // The color index is only used by the service 16 branch below.
        int colorIndex = SymbolColors.getLevelIndex(serviceId, symbolId, flagStatus);
        // The name falls back to the symbol id when empty; updateFields may later replace it with
        // quote field 47.
        if (symbolName != null && !symbolName.equals("")) {
            nameText.setText(symbolName);
        } else {
            nameText.setText(symbolId);
        }

        // Services 1, 8, 14 and 109 get the code, the more button and the buy/sell buttons. 21
        // gets the subscribe buttons, and 17 gets only buy/sell. Unlisted services get just the
        // code.
        switch (serviceId) {
            case 1:
            case 8:
            case 14:
                symbolCode = RegionLookup.getCode(serviceId, symbolId);
                moreButton.setVisibility(View.VISIBLE);
                updateBuyButtons();
                break;

            case 21:
                Object[] args = {symbolId, RegionLookup.getName(serviceId, symbolId)};
                symbolCode = String.format("", args);
                moreButton.setVisibility(View.VISIBLE);
                group.setVisibility(View.VISIBLE);
                updateSubscribeButtons();
                break;

            case 17:
                Object[] args1 = {symbolId, RegionLookup.getCode(serviceId, symbolId)};
                symbolCode = String.format("", args1);
                updateBuyButtons();
                break;

            // Service 16 may show the force gauge, then falls into the 122 handling. For example,
            // color index 3 with permission and warrant rights shows the gauge, while index 2 does
            // not.
            case 16:
                if (dataProvider.hasPermission()) {
                    List<Integer> hiddenList = Arrays.asList(0, 1, 2, 4);
                    if (!hiddenList.contains(colorIndex)) {
                        if (isWarrantAllowed()) {
                            forceEye.setVisibility(View.VISIBLE);
                            // This is the only place the snapshot is fetched, so updateVolumeRatio
                            // has data only for service 16 symbols that passed these checks.
                            priceSnapshot = requestQueue.getOriginalSignal(this.serviceId, this.symbolId);
                        }
                    }
                }
                // falls through
            case 122:
                Object[] args2 = {symbolId, RegionLookup.getCode(serviceId, symbolId)};
                symbolCode = String.format("", args2);
                // The strip needs a readable flag status. Within 16 and 122, only service 16
                // qualifies, and only when the symbol is not flagged, not an option type and not a
                // special category.
                if (flagStatus != -2) {
                    if (serviceId == 16 && !SymbolColors.isFlagged(serviceId, symbolId)
                            && !SymbolColors.isOptionType(flagStatus)
                            && !SymbolColors.isSpecialCategory(flagStatus)) {
                        flagLayout.setVisibility(View.VISIBLE);
                    }
                }
                moreButton.setVisibility(View.VISIBLE);
                if (!SymbolColors.isOptionType(flagStatus)) {
                    group.setVisibility(View.VISIBLE);
                }
                updateBuyButtons();
                // updateWindFlag shows the flag view only for service 16, so for 122 this call
                // hides it.
                updateWindFlag();
                break;

            case 109:
                symbolCode = RegionLookup.getCode(serviceId, symbolId);
                moreButton.setVisibility(View.VISIBLE);
                updateBuyButtons();
                break;

            default:
                symbolCode = RegionLookup.getCode(serviceId, symbolId);
                break;
        }
        // descText falls back to the raw symbol id when no code was found.
        if (symbolCode != null) {
            descText.setText(symbolCode);
        } else {
            descText.setText(symbolId);
        }
    }

    /**
     * Loads symbol information from the data provider and updates all UI.
     */
    private void loadSymbol() {
        // Returns without changes until bind has supplied a provider that holds a symbol.
        if (dataProvider == null) {
            return;
        }

        if (dataProvider.getSymbolObj() == null) {
            return;
        }

        // Unregister previous subscribed symbol
        if (symbolId != null) {
            // This must run before the ids below are overwritten, because it needs the old ones.
            requestQueue.unRegSymbol(serviceId, symbolId);
        }

        serviceId = dataProvider.getSymbolObj().getServiceId();
        symbolId = dataProvider.getSymbolObj().getSymbolId();
        symbolName = dataProvider.getSymbolObj().getSymbolName();

        // The flag status is read from whatever the queue holds before registering; it is -2 if
        // that data is not ready.
        flagStatus = getFlagStatus(serviceId, symbolId);

        // Register for realtime quote updates
        requestQueue.regSymbol(serviceId, symbolId);

        // The quote may be null. updateView still runs, and refreshPrice then returns early.
        quote = requestQueue.getData(serviceId, symbolId);
        // a description dialog shows the quote it was built with; the next is built with this one
        descDialog = null;

        detailInfo = requestQueue.getMarketStatus(serviceId, symbolId);

        // priceState must be rebuilt before updateView, whose updateBuyButtons reads it.
        priceState = new BidAskPresenter(quote, detailInfo);

        updateView();

        refreshPrice();

        // Sets the change color once right away, without waiting for a trade push.
        onTradeUpdated(serviceId, symbolId);
    }

    /**
     * Updates price fields, summary and flag indicator.
     */
    private void refreshPrice() {
        // Without a quote there is nothing to draw, and the fields keep their previous text.
        if (quote == null) {
            return;
        }

        updateFields();

        // Only services 21, 16 and 122 get extra work: the summary line for 21, and the change
        // color plus the flag strip for 16 and 122.
        switch (serviceId) {
            case 21:
                updateSummary();
                break;
            case 16:
                updateFlagView();
                break;
            case 122:
                updateFlagView();
                break;
        }
    }

    /**
     * Hides all action buttons before updating view based on service type.
     */
    private void hideAllButtons() {
        buyButton.setVisibility(View.GONE);
        sellButton.setVisibility(View.GONE);
        flagLayout.setVisibility(View.GONE);
        flagView.setVisibility(View.GONE);
        subscribeButton.setVisibility(View.GONE);
        detailButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        forceEye.setVisibility(View.GONE);
        group.setVisibility(View.GONE);

    }

    /**
     * Updates subscribe/detail button visibility and appearance based on user rights.
     */
    private void updateSubscribeButtons() {
        // Rights are checked from fullest to narrowest, and the first match wins. Partial rights
        // show both buttons with the partial detail background. Right A alone shows only the
        // subscribe button.
        byte rightType = SymbolManager.getInstance().getSymbolStatus(serviceId, symbolId);

        if (ItemRights.hasFullRights(rightType)) {
            subscribeButton.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.VISIBLE);
            subscribeButton.setBackgroundResource(R.drawable.btn_subscribe);
            detailButton.setBackgroundResource(R.drawable.btn_detail_full);
        } else if (ItemRights.hasPartialRights(rightType)) {
            subscribeButton.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.VISIBLE);
            subscribeButton.setBackgroundResource(R.drawable.btn_subscribe);
            detailButton.setBackgroundResource(R.drawable.btn_detail_partial);
        } else if (ItemRights.hasRightA(rightType)) {
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setBackgroundResource(R.drawable.btn_subscribe_right_a);
            detailButton.setVisibility(View.GONE);
        } else if (ItemRights.hasRightB(rightType)) {
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setBackgroundResource(R.drawable.btn_subscribe_right_b);
            detailButton.setVisibility(View.GONE);
        } else {
            subscribeButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
        }
    }

    /**
     * Updates AfterWind flag view visibility and content from service/flag status.
     */
    private void updateWindFlag() {

        // Flag status 1 means the provider reports the flag on, and 0 means off.
        if (16 == serviceId && !SymbolColors.isOptionType(flagStatus)) {
            flagView.setVisibility(View.VISIBLE);
            if (true == dataProvider.isFlagOn()) {
                flagView.setFlagStatus(1);
            } else {
                flagView.setFlagStatus(0);
            }
            // The view receives the whole quote to fill in its own content.
            flagView.setWindTomorrow(quote);
        } else {
            flagView.setVisibility(View.GONE);
        }
    }

    /**
     * Calculates and updates the main force concentration ratio from buy/sell signal data.
     */
    private void updateVolumeRatio() {
        // Both the snapshot and the quote are required; otherwise the gauge keeps its last value.
        if (priceSnapshot == null || quote == null) {
            return;
        }

        double buyQty = priceSnapshot.getBuyVolume();
        double sellQty = priceSnapshot.getSellVolume();
        // Total volume is field 147 for service 17 and field 1 otherwise, truncated to int.
        int totalQty = (int) (serviceId == 17
                ? quote.getValue(147)
                : quote.getValue(1));

        // Skips when both sides are zero or the total is zero, which also keeps the division below
        // from dividing by zero.
        if ((0 == buyQty && 0 == sellQty) || totalQty == 0) {
            return;
        }

        // Percent of the total, rounded down. Buy 300 and sell 200 over a total of 2000 gives
        // 25.0, shown as 25. Buy 1234 and sell 0 over 5000 gives 24.68, shown as 24.
        double ratio = (buyQty + sellQty) / totalQty * 100.0;
        BigDecimal bd = BigDecimal.valueOf(ratio).setScale(0, RoundingMode.DOWN);
        forceEye.setValue(bd.intValue());
    }

    /**
     * Updates buy/sell buttons based on bid and ask availability.
     */
    private void updateBuyButtons() {
        // The buy button shows only when a quote exists and reports no trade flags; otherwise it
        // stays hidden from hideAllButtons.
        if (quote != null && quote.hasNoTradeFlags()) {
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setBackgroundResource(R.drawable.btn_buy);
        }

        // priceState must already be built by loadSymbol. The sell button prefers the bid
        // background, uses ask only without a bid, and stays hidden with neither.
        if (priceState.isBidAvailable()) {
            sellButton.setVisibility(View.VISIBLE);
            sellButton.setBackgroundResource(R.drawable.btn_sell_bid);
        } else if (priceState.isAskAvailable()) {
            sellButton.setVisibility(View.VISIBLE);
            sellButton.setBackgroundResource(R.drawable.btn_sell_ask);
        }
    }

    /**
     * News Icon Display
     */
    private void updateNewsIcon(ImageView newsIcon) {
        // newsSnList must already be filled, which onNewsLoaded does just before calling this.
        int dwValue = newsSnList.size();
        int icon = R.drawable.news_count_many;
        newsIcon.setVisibility(View.VISIBLE);
        // A count of 0 makes the badge INVISIBLE, so it keeps its space, and returns without
        // touching the background. Counts 1 to 9 get their own image. 10 or more keep the many
        // image set above.
        switch (dwValue) {
            case 0:
                newsIcon.setVisibility(View.INVISIBLE);
                return;
            case 1:
                icon = R.drawable.news_count_1;
                break;
            case 2:
                icon = R.drawable.news_count_2;
                break;
            case 3:
                icon = R.drawable.news_count_3;
                break;
            case 4:
                icon = R.drawable.news_count_4;
                break;
            case 5:
                icon = R.drawable.news_count_5;
                break;
            case 6:
                icon = R.drawable.news_count_6;
                break;
            case 7:
                icon = R.drawable.news_count_7;
                break;
            case 8:
                icon = R.drawable.news_count_8;
                break;
            case 9:
                icon = R.drawable.news_count_9;
                break;
            default:
                break;
        }
        newsIcon.setBackgroundResource(icon);
        newsIcon.bringToFront();
    }

    /**
     * Price change color
     */
    private void updatePriceColor(TextView priceText) {
        // A bid fixes the color to cyan; otherwise quote field 40 picks a state color.
        int priceColor = priceState.isBidAvailable()
                ? SymbolColors.colorCyan
                : SymbolColors.getStateColor((int) quote.getValue(40));
        priceText.setTextColor(priceColor);
    }

    private void updateAmount(TextView priceText, TextView pctText, int vol) {
        // Large values are scaled. 10,000,000 or more shows whole millions (23,456,789 becomes
        // "23"). 100,000 or more shows whole thousands (456,789 becomes "456", 5,000,000 becomes
        // "5000"). Smaller values use the quote's own display text.
        int rightAmount = (int) quote.getValue(vol);
        String leftAmount;
        if ((rightAmount / 10000000) >= 1) {
            leftAmount = String.valueOf(rightAmount / 1000000);
        } else if ((rightAmount / 100000) >= 1) {
            leftAmount = String.valueOf(rightAmount / 1000);
        } else {
            leftAmount = quote.getDisplayText(vol);
        }
        priceText.setText(leftAmount);
        // The suffix is built from the unscaled value, so it can reflect the magnitude that the
        // scaled text drops.
        pctText.setText(VolumeTextUtil.unitSuffix(String.valueOf(rightAmount), serviceId));
    }

    /**
     * Updates the change color and the flag layout's text and border.
     */
    private void updateFlagView() {
        // The change color is always refreshed. The strip's text and border are refreshed only
        // while updateView left the strip visible.
        updatePriceColor(changeText);

        if (flagLayout.getVisibility() == View.VISIBLE) {
            PriceTextView.bindDifference(tradeText, quote, true);
            // The 1px border takes tradeText's color after bindDifference, so it matches the
            // difference color.
            flagBackground.setStroke(1, tradeText.getCurrentTextColor());
        }
    }

    /**
     * Update summary text
     */
    private void updateSummary() {
        String timeStr = "";
        String countStr = "";
        String title = "";
        if (detailInfo != null) {
            // Uses secondaryIndex unless it is -1, then primaryIndex.
            if ((detailInfo.secondaryIndex == -1 ? detailInfo.primaryIndex
                    : detailInfo.secondaryIndex) != 2) {
                title = "";
            }
            // A counter of 0 leaves the count part empty.
            if (detailInfo.counter != 0) {
                countStr = DateUtils.reformatDate(String.valueOf(detailInfo.counter), "", "");
            }
        }
        // The display text of quote field 32 fills the last slot.
        String seating = quote.getDisplayText(32);
        if (seating.equals("")) {
            seating = "";
        }
        String showText = String.format("", title, countStr, seating);
        if (!countStr.isEmpty() || !seating.isEmpty()) {
            showText += "";
        }
        summaryText.setText(showText);
    }

    /**
     * Updates name, price, high, low, amount and volume ratio fields.
     */
    private void updateFields() {
        // A non-empty field 47 overrides the name from the symbol object. It also updates
        // symbolName, which onDataLoaded later passes to the speaker.
        String name = quote.getText(47);
        if (name != null && !name.equals("")) {
            symbolName = name;
            nameText.setText(name);
        }

        int priceField = 83;
        int highField;
        int lowField;
        int amountField;
        // Bid-side fields (price 83, high 116, low 117, amount 84) are used only when a bid is
        // available and field 83 is non-zero. Otherwise the fields are 0, 6 and 7, and the amount
        // is 2, or 148 for service 17.
        if (priceState.isBidAvailable() && 0 != quote.getValue(83)) {
            priceField = 83;
            highField = 116;
            lowField = 117;
            amountField = 84;
        } else {
            priceField = 0;
            highField = 6;
            lowField = 7;
            amountField = serviceId == 17
                    ? 148
                    : 2;
        }

        PriceTextView.bindPriceDefault(volumeText, quote, priceField);
        // Text size is the screen height times 8 over the divisor; a height of 1920 with a divisor
        // of 160 gives 96.
        int textSize = (int) (getResources().getDisplayMetrics().heightPixels * 8.0 / densityDivisor);
        PriceTextView.bindPriceSignedDefault(highText, quote, highField,
                getActivity(), textSize);
        PriceTextView.bindPriceSignedDefault(lowText, quote, lowField,
                getActivity(), textSize);
        updateAmount(changeText, changeRateText, amountField);
        // The same total volume field as updateVolumeRatio uses.
        updateAmount(openText, closeText, serviceId == 17
                ? 147
                : 1);
        // The volume ratio is refreshed on every price update.
        updateVolumeRatio();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wellabex_stock_info;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        stockIcon = (ImageView) rootView.findViewById(R.id.stock_icon);
        nameText = (TextView) rootView.findViewById(R.id.name_text);
        descText = (TextView) rootView.findViewById(R.id.desc_text);
        moreButton = (Button) rootView.findViewById(R.id.header_button);
        buyButton = (Button) rootView.findViewById(R.id.buy_button);
        sellButton = (Button) rootView.findViewById(R.id.sell_button);
        volumeText = (TextView) rootView.findViewById(R.id.volume_text);
        highText = (TextView) rootView.findViewById(R.id.high_text);
        lowText = (TextView) rootView.findViewById(R.id.low_text);
        summaryText = (TextView) rootView.findViewById(R.id.summary_text);
        changeText = (TextView) rootView.findViewById(R.id.change_text);
        changeRateText = (TextView) rootView.findViewById(R.id.change_rate_text);
        openText = (TextView) rootView.findViewById(R.id.open_text);
        closeText = (TextView) rootView.findViewById(R.id.close_text);
        flagLayout = (ConstraintLayout) rootView.findViewById(R.id.flag_layout);
        // The flag layout's background must be a GradientDrawable for this cast; updateFlagView
        // strokes its border.
        flagBackground = (GradientDrawable) flagLayout.getBackground();
        tradeText = (TextView) rootView.findViewById(R.id.trade_text);
        flagView = (AfterWindFlagView) rootView.findViewById(R.id.flag_view);
        subscribeButton = (Button) rootView.findViewById(R.id.subscribe_button);
        detailButton = (Button) rootView.findViewById(R.id.detail_button);
        moreButton = (Button) rootView.findViewById(R.id.more_button);
        group = (Group) rootView.findViewById(R.id.info_group);
        newsButton = (Button) rootView.findViewById(R.id.news_button);
        newsIcon = (ImageView) rootView.findViewById(R.id.news_icon);
        forceEye = (MainForceEye) rootView.findViewById(R.id.force_eye);

        // The dialog is created up front, so onFlagClick usually reuses it.
        flagDialog = new InfoDialog(getContext(), BaseAppInfo.getInstance(getContext()));
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {
        buyButton.setOnClickListener(clickListener);
        sellButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        newsButton.setOnClickListener(clickListener);
        forceEye.setOnClickListener(clickListener);
        flagLayout.setOnClickListener(clickListener);
        flagView.setOnClickListener(clickListener);
        subscribeButton.setOnClickListener(clickListener);
        detailButton.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter initialAdapter) {
        // Does not call super and does not use the passed adapter; a scaled adapter built from the
        // activity is used instead.
        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getActivity());
        textSizeAdjuster = adapter;
        // This must be read before any updateFields call, which divides by it.
        densityDivisor = getActivity().getResources().getInteger(R.integer.density_divisor);
        adapter.adaptView(rootView.findViewById(R.id.icon_section));
        adapter.adaptView(stockIcon);
        adapter.adaptView(rootView.findViewById(R.id.name_section));
        adapter.adaptTextView(nameText);
        adapter.adaptTextView(descText);
        adapter.adaptTextView(summaryText);
        adapter.adaptView(rootView.findViewById(R.id.button_section));
        adapter.adaptButton(buyButton);
        adapter.adaptButton(sellButton);
        adapter.adaptTextView(volumeText);
        adapter.adaptTextView(highText);
        adapter.adaptTextView(lowText);
        adapter.adaptView(rootView.findViewById(R.id.amount_section));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.change_label));
        adapter.adaptTextView(changeText);
        adapter.adaptTextView(changeRateText);
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.open_label));
        adapter.adaptTextView(openText);
        adapter.adaptTextView(closeText);
        adapter.adaptView(flagLayout);
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.trade_label));
        adapter.adaptTextView(tradeText);
        adapter.adaptView(flagView);
        adapter.adaptView(subscribeButton);
        adapter.adaptView(detailButton);
        adapter.adaptView(forceEye);
    }

    @Override
    public void onTradeUpdated(byte serviceId, String symbolId) {
        // The speaker is told about every symbol, before the service check filters updates.
        if (speaker != null && speaker.isRunning()) {
            speaker.promoteSymbol(serviceId, symbolId);
        }
        // Other services are ignored. For a matching service, the change color is refreshed only
        // for the shown symbol, outside service 21, with a quote loaded.
        if (this.serviceId != serviceId) {
            return;
        }

        if (this.symbolId.equals(symbolId) && this.serviceId != 21 && quote != null) {
            updatePriceColor(changeText);
        }
    }

    @Override
    public void onSymbolInfoUpdated(byte serviceId, String symbolId) {
        // Handled the same way as a trade update.
        onTradeUpdated(serviceId, symbolId);
    }

    public void onQuoteChanged(byte serviceId, String symbolId) {
        // Only the volume ratio is refreshed for this kind of change.
        if (this.serviceId == serviceId && this.symbolId.equals(symbolId)) {
            updateVolumeRatio();
        }
    }

    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId,
                                 ArrayList<Integer> fiveField) {
        // The price refresh is limited to the shown symbol, but while the speaker runs it receives
        // the changed fields for any symbol.
        if (this.serviceId == serviceId && this.symbolId.equals(symbolId)) {
            refreshPrice();
        }
        if (speaker != null && speaker.isRunning()) {
            speaker.onPriceUpdate(serviceId, symbolId, fiveField);
        }
    }

    @Override
    public void onListUpdate(byte serviceId, String symbolId,
                              ArrayList<Integer> pkt_5_vField) {
        // Same handling as onQuoteUpdate, for list packets.
        if (this.serviceId == serviceId && this.symbolId.equals(symbolId)) {
            refreshPrice();
        }
        if (speaker != null && speaker.isRunning()) {
            speaker.onPriceUpdate(serviceId, symbolId, pkt_5_vField);
        }
    }

    public void onNewsLoaded(List<FDCNewsItem> fdcNewsItemList) {
        // A null list or an unbound provider leaves the badge unchanged.
        if (fdcNewsItemList == null || dataProvider == null) {
            return;
        }
        // The list is reused and cleared, so each call replaces the previous set. For example, 12
        // items with 3 filtered out leave 9 and show the 9 badge.
        if (this.newsSnList == null) {
            this.newsSnList = new ArrayList<>();
        } else {
            newsSnList.clear();
        }
        String dwValue;
        for (int i = 0; i < fdcNewsItemList.size(); i++) {
            dwValue = fdcNewsItemList.get(i).getSn();
            if (!dataProvider.isNewsFiltered(dwValue)) {
                newsSnList.add(dwValue);
            }
        }
        updateNewsIcon(newsIcon);
    }

    @Override
    public void onServerConnected() {
        // Reloading after a reconnect registers the symbol with the queue again.
        loadSymbol();
    }

    @Override
    protected void onDataLoaded() {
        // loadSymbol runs first, so serviceId and symbolId are current for the checks below.
        loadSymbol();
        if (16 == serviceId
                || 122 == serviceId) {
            BrokerQuoteService.openDetail(getActivity(), symbolId);
        }
        // Requires bind to have run. When orders are allowed, any existing speaker is stopped and
        // replaced by one for this symbol, and then the callback is asked to refresh.
        if (true == dataProvider.canOrder()) {
            if (speaker != null) speaker.stop();
            speaker = new SymbolPriceSpeaker(getActivity(), dataProvider.getTotalAmount(),
                    dataProvider.getOrderMode(), serviceId, symbolId, symbolName, requestQueue, flagListener);
            speaker.start();
            callback.onRefreshRequest();
        }
    }

    /**
     * Passed to each new speaker in onDataLoaded; once it clears the speaker, infoCallback's
     * isRunning reports false.
     */
    private final TtsSpeaker.StateListener flagListener = new TtsSpeaker.StateListener() {
        @Override
        public void onStateChanged(int stop) {
            // Clear the controller and notify the callback
            speaker = null;
            if (callback != null) {
                callback.onFlagChanged(stop);
            }
        }
    };

    @Override

    protected void onDataCleared() {
        // Unregisters before the ids are reset, because it needs them.
        if (symbolId != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
        quote = null;
        priceSnapshot = null;
        // After this, pushes for any nonzero service fail the service check and are ignored until
        // the next load.
        serviceId = 0;
        symbolId = "";
    }

    /**
     * Must run before data loads. Returns infoCallback so the caller can query or stop the
     * speaker.
     */
    public StockInfoDataListener bind(StockInfoProvider provider, StockInfoCallback listener) {
        this.dataProvider = provider;
        this.callback = listener;
        return infoCallback;
    }

    private final StockInfoDataListener infoCallback = new StockInfoDataListener() {
        @Override
        public boolean isRunning() {
            return speaker != null && speaker.isRunning();
        }

        @Override
        public void stop() {
            // The callback hears reason 0 only when a speaker was present to stop.
            if (speaker != null) {
                speaker.stop();
                speaker = null;
                if (callback != null) {
                    callback.onFlagChanged(0);
                }
            }
        }
    };

    /**
     * Supplies the symbol and the settings the fragment reads; a null getSymbolObj makes
     * loadSymbol return without changes.
     */
    public interface StockInfoProvider {
        boolean isFlagOn();

        int getOrderMode();

        double getTotalAmount();

        boolean hasPermission();

        boolean isNewsFiltered(String sn);

        SymbolObj getSymbolObj();

        boolean canOrder();
    }

    /**
     * Receives user actions and speaker state changes from the fragment.
     */
    public interface StockInfoCallback {
        void onFlagChanged(int reason);

        void onSubscribeClick();

        void onBuyClick();

        void onHeaderClick();

        void onServiceClick(byte serviceId);

        void onDetailClick();

        void onNewsClick();

        void onRefreshRequest();
    }

    /**
     * Adds nothing to RefreshCallback; it is the type that bind hands back.
     */
    public interface StockInfoDataListener extends BaseInfoFragment.RefreshCallback {
    }
}

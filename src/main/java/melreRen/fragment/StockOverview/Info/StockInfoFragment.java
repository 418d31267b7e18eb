/*
 * Shows one symbol's quote in a header panel: the title, main and secondary price views, a signed
 * price, the volume, a deal count, and buy and sell buttons that carry their prices. The host
 * supplies the symbol and the trading permission through SymbolProvider and receives refresh and
 * order requests through OrderActions. onDataLoaded or loadSymbol subscribes to the symbol in
 * quoteRepository and builds the BidAskPresenter. After that, quote, list and trade callbacks
 * check the stored service and symbol before redrawing. For service 16 the symbol's category
 * quotes are also subscribed, and two icons compare the symbol's field 7 with each category quote.
 * onDataCleared drops the symbol and category subscriptions and dismisses the price-compare popup.
 */
package melreRen.fragment.StockOverview.Info;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import app.log.DebugLog;
import app.model.MixedNumber;
import app.model.ToggleState;
import app.quote.popup.PriceComparePopup;
import com.midero.wellaBex.R;
import catalog.Category;
import layout.ScreenAdapter;
import ui.BidAskPresenter;
import ui.TextSizer;
import java.util.ArrayList;

import melreRen.ui.component.NewPriceView;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

/**
 * initViews binds the view fields and applyTheme scales them. refreshViews and updateIcon read
 * symbolQuote and stateHelper without null checks, so those two must first be set by onDataLoaded
 * or loadSymbol.
 */
public class StockInfoFragment extends BaseInfoFragment {
    private TextView titleText = null;
    private TextView volumeText;
    private TextView dealCountText;
    private TextView priceText;
    private TextView subtitleText;
    private TextView extraText = null;
    private ImageView firstIcon;
    private ImageView secondIcon = null;
    private Button buyButton;
    private Button sellButton = null;
    private Button actionButton = null;

    private NewPriceView mainPriceView;
    private NewPriceView subPriceView;
    private RelativeLayout topRowLayout = null;
    private RelativeLayout midRowLayout = null;
    private RelativeLayout bottomRowLayout = null;

    private ScreenAdapter layoutScaler;

    /**
     * serviceId and symbolId key each subscription and each incoming callback. onDataCleared
     * resets them to 0 and an empty string, so callbacks for the old symbol no longer match.
     */
    private byte serviceId = 0;
    private String symbolId = null;
    /**
     * These are the category subscriptions made in refreshQuote for service 16. categoryName holds
     * the category's code, and categoryCode holds one of two fixed codes chosen by level. Both are
     * unsubscribed and nulled on reload or clear.
     */
    private String categoryName = null;
    private String categoryCode = null;
    /**
     * This is the divisor for pixel text sizes in refreshViews: heightPixels * 13.0 /
     * screenFactor. A 1920-pixel-high screen with a factor of 1280 gives 19.5, which is truncated
     * to 19.
     */
    private int screenFactor;

    private SymbolQuote symbolQuote = null;
    private ToggleState symbolDetail = null;
    /**
     * It is rebuilt from the current quote and detail each time a symbol is loaded. isPreSession
     * decides whether fields 83, 84, 116 and 117 replace the regular fields 0, 2, 6 and 7.
     */
    private BidAskPresenter stateHelper = null;

    private OrderActions orderActions;
    private SymbolProvider dataProvider;

    /**
     * The popup is created on the first qualifying root-view click and kept until onDataCleared,
     * which unsubscribes its quotes before dismissing it.
     */
    private PriceComparePopup orderPopup = null;

    /**
     * The host's callbacks: onRefresh comes from the refresh button, and onOrder comes from both
     * the buy and the sell button.
     */
    public interface OrderActions {
        void onRefresh();

        void onOrder();
    }

    /**
     * canTrade gates the popup on root-view clicks, and isHighlighted turns bond titles red for
     * services 16 and 122.
     */
    public interface SymbolProvider {
        SymbolObj getSymbol();

        boolean canTrade();

        boolean isHighlighted();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        // Logs a warning, then forwards to orderActions.onOrder when one is set. Buy and sell both
        // end in this same call.
        private void handleOrderClick(boolean isBuy) {
            DebugLog.warn("RDLOG", "[SIF][onClick_Order]NO orderChecker!");
            if (orderActions != null)
                orderActions.onOrder();
        }

        private void showOrderPopup() {
            // The popup is built from the category codes, so it is skipped until refreshQuote has
            // set at least one of them, which happens only for service 16.
            if (categoryCode == null && categoryName == null) return;
            if (orderPopup == null) {
                orderPopup = new PriceComparePopup(getActivity(), serviceId, symbolId, categoryCode, categoryName, quoteRepository);
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The sizes go through layoutScaler, so applyTheme must have run. The height grows
            // from 180 to 270 scaled units when a category name is present.
            orderPopup.setWidth(layoutScaler.scaleX(180));
            int h = categoryName == null ?
                    layoutScaler.scaleY(180) :
                    layoutScaler.scaleY(270);
            orderPopup.setHeight(h);
            orderPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Routes the click by view id. The root view comes last because setupListeners gives
            // it this listener as well.
            if (v.getId() == R.id.btn_buy) {
                handleOrderClick(false);
            } else if (v.getId() == R.id.btn_sell) {
                handleOrderClick(true);
            } else if (v.getId() == R.id.btn_refresh) {
                if (orderActions != null)
                    orderActions.onRefresh();
            } else if (v == getView()) {
                if (dataProvider != null && true == dataProvider.canTrade()) {
                    showOrderPopup();
                }
            }
            // Tracking runs after every branch, including clicks that matched nothing.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_info;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // setupListeners and applyTheme dereference these views without null checks, so they must
        // run after this binding.
        volumeText = (TextView) rootView.findViewById(R.id.tv_volume);
        dealCountText = (TextView) rootView.findViewById(R.id.tv_deal_count);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        subtitleText = (TextView) rootView.findViewById(R.id.tv_subtitle);
        extraText = (TextView) rootView.findViewById(R.id.tv_extra);
        firstIcon = (ImageView) rootView.findViewById(R.id.iv_first_icon);
        secondIcon = (ImageView) rootView.findViewById(R.id.iv_second_icon);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        buyButton = (Button) rootView.findViewById(R.id.btn_buy);
        sellButton = (Button) rootView.findViewById(R.id.btn_sell);
        mainPriceView = rootView.findViewById(R.id.view_main_price);
        subPriceView = rootView.findViewById(R.id.view_sub_price);
        topRowLayout = (RelativeLayout) rootView.findViewById(R.id.layout_top_row);
        midRowLayout = (RelativeLayout) rootView.findViewById(R.id.layout_mid_row);
        bottomRowLayout = (RelativeLayout) rootView.findViewById(R.id.layout_bottom_row);
        actionButton = rootView.findViewById(R.id.btn_refresh);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {
        // The whole root view is clickable; a click on it opens the compare popup when trading is
        // allowed.
        rootView.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
        sellButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter layoutScaler) {
        // The scaler is kept for later use by refreshViews, bindActionButton and the popup sizing.
        this.layoutScaler = layoutScaler;
        screenFactor = getActivity().getResources().getInteger(R.integer.screen_factor);

        layoutScaler.adaptTextView(volumeText);
        layoutScaler.adaptTextView(dealCountText);
        layoutScaler.adaptTextView(priceText);
        layoutScaler.adaptTextView(subtitleText);
        layoutScaler.adaptTextView(extraText);
        layoutScaler.adaptTextView(titleText);

        layoutScaler.adaptView(firstIcon);
        layoutScaler.adaptView(secondIcon);

        layoutScaler.adaptButton(buyButton);
        layoutScaler.adaptButton(sellButton);

        layoutScaler.adaptButton(actionButton);

        layoutScaler.adaptView(topRowLayout);
        layoutScaler.adaptView(midRowLayout);
        layoutScaler.adaptView(bottomRowLayout);
        layoutScaler.adaptView(mainPriceView);
        mainPriceView.setGravityByAlign(0);
        subPriceView.setGravityByAlign(0);

        // The main view uses sizes 30 and 15, while the secondary view uses 13 for both its main
        // and detail parts.
        mainPriceView.styleMainViews(layoutScaler, 30);
        mainPriceView.styleDetailViews(layoutScaler, 15);

        subPriceView.styleMainViews(layoutScaler, 13);
        subPriceView.styleDetailViews(layoutScaler, 13);
    }

    @Override
    protected void onDataLoaded() {
        // Without a provider and a symbol nothing is subscribed, and the previous state stays in
        // place.
        if (dataProvider == null) return;
        if (dataProvider.getSymbol() == null) return;

        serviceId = dataProvider.getSymbol().getServiceId();
        symbolId = dataProvider.getSymbol().getSymbolId();
        symbolName = dataProvider.getSymbol().getSymbolName();

        if ((serviceId == 16) || (serviceId == 122)) {
            titleText.setText(symbolName + " " + symbolId);

            if (serviceId == 122)
                titleText.setTextColor(SymbolColors.colorCyan);
        } else titleText.setText(symbolName);

        // The quote is subscribed before the quote and detail are read, and the presenter below
        // wraps exactly those objects.
        quoteRepository.subscribe(serviceId, symbolId);
        symbolQuote = quoteRepository.getQuote(serviceId, symbolId);
        symbolDetail = quoteRepository.getDetail(serviceId, symbolId);

        // The presenter is built here and in loadSymbol. refreshPrice and
        // refreshViews depend on it.
        stateHelper = new BidAskPresenter(symbolQuote, symbolDetail);

        // refreshQuote draws the views and resolves the categories. onTradeUpdated then sets the
        // volume colour and the icons.
        refreshQuote(serviceId, symbolId);
        onTradeUpdated(serviceId, symbolId);
    }

    @Override
    protected void onDataCleared() {
        // Unsubscribes with the old ids before they are reset below.
        if (symbolId != null)
            quoteRepository.unsubscribe(serviceId, symbolId);
        if (categoryName != null) {
            quoteRepository.unsubscribe((byte) 16, categoryName);
            categoryName = null;
        }
        if (categoryCode != null) {
            quoteRepository.unsubscribe((byte) 16, categoryCode);
            categoryCode = null;
        }
        symbolQuote = null;
        serviceId = 0;
        // An empty string rather than null lets the symbolId.equals checks in later callbacks run
        // without a null pointer.
        symbolId = "";

        if (orderPopup != null) {
            // The popup's quotes are released before it is dismissed and dropped.
            orderPopup.unsubscribeQuotes();
            orderPopup.dismiss();
            orderPopup = null;
        }
    }

    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> changedFields) {
        // The update is forwarded unfiltered because refreshQuote does its own service check. A
        // category quote, which is also service 16, updates only the icons and not the views.
        refreshQuote(serviceId, symbolId);
    }

    @Override
    public void onListUpdate(byte inSvID, String inSymID, ArrayList<Integer> alDataTypes) {
        // Only list updates for the current symbol redraw the views.
        if (this.serviceId != inSvID) return;
        if (!this.symbolId.equals(inSymID)) return;
        refreshViews();
    }

    @Override
    public void onSymbolInfoUpdated(byte inSvID, String inSymID) {
        onTradeUpdated(inSvID, inSymID);
    }

    @Override
    public void onServerConnected() {
        DebugLog.info("RDLog", "AA onF1NetServerIsConnect");
        // A reconnect reloads the current symbol, which subscribes it again.
        loadSymbol();
    }

    private void loadSymbol() {
        if (dataProvider == null) return;
        if (dataProvider.getSymbol() == null) return;

        // The previous symbol is unsubscribed while its ids are still stored. Overwriting them
        // first would leave the old subscription open.
        if (symbolId != null) quoteRepository.unsubscribe(serviceId, symbolId);
        serviceId = dataProvider.getSymbol().getServiceId();
        symbolId = dataProvider.getSymbol().getSymbolId();
        symbolName = dataProvider.getSymbol().getSymbolName();
        // The category subscriptions are dropped too; refreshQuote recreates them for service 16.
        if (categoryName != null) {
            quoteRepository.unsubscribe((byte) 16, categoryName);
            categoryName = null;
        }
        if (categoryCode != null) {
            quoteRepository.unsubscribe((byte) 16, categoryCode);
            categoryCode = null;
        }

        quoteRepository.subscribe(serviceId, symbolId);
        symbolQuote = quoteRepository.getQuote(serviceId, symbolId);
        symbolDetail = quoteRepository.getDetail(serviceId, symbolId);
        stateHelper = new BidAskPresenter(symbolQuote, symbolDetail);

        refreshQuote(serviceId, symbolId);
        onTradeUpdated(serviceId, symbolId);
    }

    private void refreshQuote(byte inSvID, String inSymID) {
        // The service must match. A different symbol in the same service skips the redraw but
        // still reaches the icon update below.
        if (serviceId != inSvID) return;

        if (symbolId.equals(inSymID)) {
            refreshViews();
            if (16 == serviceId) {
                // Field 50 is read as a category id and truncated to int for the lookup.
                double dCategoryID = symbolQuote.getValue(50);
                DebugLog.info("RDTest", symbolId + " iCategoryID=" + (int) dCategoryID);
                Category src = quoteRepository.getCategory((int) dCategoryID);
                if (src != null) {
                    categoryName = src.code;
                    if (categoryName != null)
                        quoteRepository.subscribe((byte) 16, categoryName);

                    // Level 1 categories get one fixed code, and every other level gets the other.
                    categoryCode = (1 == src.level) ? "#001" : "#026";
                    quoteRepository.subscribe((byte) 16, categoryCode);
                }
            }
        }
        // This runs for any update in the matching service, so the icons follow the category
        // quotes as they arrive.
        if (categoryCode != null) {
            updateIcon(firstIcon, categoryCode);
        }
        if (categoryName != null) {
            updateIcon(secondIcon, categoryName);
        }
    }

    @Override
    public void onTradeUpdated(byte serviceId, String symbolId) {
        // The popup receives every trade update before the filter below, so it sees updates for
        // any symbol.
        if (orderPopup != null)
            orderPopup.onQuoteChanged(serviceId, symbolId);

        if (this.serviceId != serviceId) return;

        if (this.symbolId.equals(symbolId)) {
            // A pre-session quote with a nonzero field 84 gets cyan volume, as in refreshViews.
            // Otherwise the trend colour from field 40 is used.
            if (stateHelper.isPreSession() && (0 != symbolQuote.getValue(84)))
                volumeText.setTextColor(SymbolColors.colorCyan);
            else volumeText.setTextColor(SymbolColors.getTrendColor((int) symbolQuote.getValue(40)));
        }
        if (categoryCode != null) {
            updateIcon(firstIcon, categoryCode);
        }
        if (categoryName != null) {
            updateIcon(secondIcon, categoryName);
        }
    }

    private void updateIcon(ImageView view, String categoryCode) {
        if (view == null) return;
        if (categoryCode == null) return;

        // The icon compares field 7 of the category quote (pre) with field 7 of this symbol
        // (latest). A missing field counts as 0.
        SymbolQuote src = quoteRepository.getQuote((byte) 16, categoryCode);
        if (src == null) return;
        if (!src.isReady()) return;
        if (!symbolQuote.isReady()) return;

        double pre = 0, latest = 0;
        if (src.hasField(7)) pre = src.getValue(7);
        if (symbolQuote.hasField(7)) latest = symbolQuote.getValue(7);

        view.setVisibility(View.VISIBLE);
        // Ties count as up: 10.0 against 10.0 shows ic_compare_up, while 9.9 against 10.0 shows
        // ic_compare_down.
        view.setBackgroundResource((latest >= pre) ? R.drawable.ic_compare_up : R.drawable.ic_compare_down);
    }

    public void refreshViews() {
        // A nonempty text in field 47 replaces the name taken from the provider.
        String szFullChineseName = symbolQuote.getText(47);
        if (szFullChineseName != null && !szFullChineseName.isEmpty())
            symbolName = szFullChineseName;

        // The colour is reset on each refresh, so an earlier red highlight does not carry over to
        // a quote that no longer qualifies.
        titleText.setTextColor((122 == serviceId) ? SymbolColors.colorCyan : Color.WHITE);

        if ((serviceId == 16) || (serviceId == 122)) {
            if (SymbolQuote.isBondType(symbolQuote.getMarketType()) && null != dataProvider && true == dataProvider.isHighlighted())
                titleText.setTextColor(SymbolColors.colorRed);

            titleText.setText(symbolName + " " + symbolId);
        } else
            titleText.setText(symbolName);

        // The title is fitted to its layout width only after its final text is set.
        TextSizer.fitText(layoutScaler, titleText, titleText.getLayoutParams().width, 18, 12);

        stateHelper.applyTitleStyle(titleText);

        //Initial Vol, Price
        if (stateHelper.isPreSession() && (0 != symbolQuote.getValue(83))) {
            // In pre-session with a nonzero field 83, the views bind fields 83, 116 and 117;
            // otherwise they bind fields 0, 6 and 7. Both paths pass the same screenFactor-based
            // pixel size.
            mainPriceView.bindQuoteDefault(symbolQuote, 83);
            subPriceView.updateQuote(symbolQuote, 116, getActivity(), (int) ((layoutScaler.getMetrics().heightPixels * 13.0) / screenFactor));
            PriceTextView.bindPriceSignedDefault(priceText, symbolQuote, 117, getActivity(), (int) ((layoutScaler.getMetrics().heightPixels * 13.0) / screenFactor));
        } else {
            mainPriceView.bindQuoteDefault(symbolQuote, 0);
            subPriceView.updateQuote(symbolQuote, 6, getActivity(), (int) ((layoutScaler.getMetrics().heightPixels * 13.0) / screenFactor));

            PriceTextView.bindPriceSignedDefault(priceText, symbolQuote, 7, getActivity(), (int) ((layoutScaler.getMetrics().heightPixels * 13.0) / screenFactor));
        }

        TextSizer.fitText(layoutScaler, priceText, layoutScaler.scaleX(47), 13, 10);

        if (stateHelper.isPreSession() && (0 != symbolQuote.getValue(84))) {
            // The value is truncated to int. At 10000 or more it is shown in thousands, so 25000
            // becomes #25K; smaller values use the display text with a # prefix.
            int vol = (int) symbolQuote.getValue(84);
            String strVol;
            if ((vol / 10000) >= 1) {
                strVol = String.valueOf(vol / 1000);
                strVol = "#" + strVol + "K";
            } else {
                strVol = symbolQuote.getDisplayText(84);
                if (strVol != "-")
                    strVol = "#" + strVol;
            }
            volumeText.setText(strVol);
            volumeText.setTextColor(SymbolColors.colorCyan);
        } else {
            // The same thousands rule applies here without the # prefix: 12345 shows as 12K, and
            // 9999 uses the display text.
            int vol = (int) symbolQuote.getValue(2);
            if ((vol / 10000) >= 1) {
                volumeText.setText(String.valueOf(vol / 1000).concat("K"));
            } else {
                volumeText.setText(symbolQuote.getDisplayText(2));
            }
            volumeText.setTextColor(SymbolColors.getTrendColor((int) symbolQuote.getValue(40)));
        }
        TextSizer.fitText(layoutScaler, volumeText, volumeText.getLayoutParams().width, 13, 10);

        // Field 1 is truncated to int and handed to VolumeTextUtil as a decimal string.
        int vol = (int) symbolQuote.getValue(1);
        VolumeTextUtil.setKMVolume(dealCountText, String.valueOf(vol));


        // Each button shows a label line followed by field 12 or field 14 respectively.
        bindActionButton(buyButton, 12, "買進\n");
        bindActionButton(sellButton, 14, "賣出\n");
    }

    private void bindActionButton(Button views, int field, String label) {
        String priceText = symbolQuote.getDisplayText(field);
        // Services 1 and 106 format the value through MixedNumber and fall back to - when
        // getDisplayField returns null.
        if (1 == serviceId || 106 == serviceId)
        {
            MixedNumber mixedValue = symbolQuote.getDisplayField(field);
            if (null == mixedValue) priceText = "-";
            else priceText = mixedValue.toDisplayText();
        }

        String inputStr = String.format("%s%s", label, priceText);
        Spannable spanStr = new SpannableString(inputStr);
        // startPos marks where the price begins, after the label and its newline.
        int startPos = inputStr.indexOf(priceText);
        if (priceText.equals("市價")) {
            // Market price is only recoloured, not resized
            symbolQuote.getTrendState(field);
            spanStr.setSpan(new ForegroundColorSpan(SymbolColors.colorLightGray), startPos, startPos + priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // The bare price is set first so that fitButtonText sizes the button for the price
            // alone, within 90% of its current width. The label part then gets a fixed scaled size
            // of 13 through AbsoluteSizeSpan.
            views.setText(priceText);
            TextSizer.fitButtonText(layoutScaler, views, (int) (views.getWidth() * 0.9), 13, 8);

            spanStr.setSpan(new AbsoluteSizeSpan(layoutScaler.scaleFontSize(13), false), 0, startPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }
        // In both branches the spanned label and price replace any temporary text.
        views.setText(spanStr);
    }
}

/*
 * Shows one symbol's quote panel: its name, two price gauges, a price, the volume and count, and
 * two icons that mark whether its price is at or above a related index. bind supplies the symbol
 * source and button handler. onDataLoaded or onServerConnected then read the symbol, subscribe to
 * it, build the BidAskPresenter and draw once. Repository callbacks redraw only when their service
 * and symbol match the stored serviceId and symbolId. For service 16 a category symbol and "#001"
 * or "#026" are also subscribed for the icons and the comparison popup, and onDataCleared
 * unsubscribes all of them and dismisses the popup.
 */
package melreRen.fragment.StockOverview.NewInfo;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import app.log.DebugLog;
import app.model.ToggleState;
import app.quote.popup.PriceComparePopup;
import ui.BidAskPresenter;
import ui.TextSizer;
import com.midero.wellaBex.R;
import catalog.Category;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.fragment.StockOverview.Info.BaseInfoFragment;
import melreRen.ui.component.NewPriceView;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

/**
 * 個股資訊面板 Fragment，顯示行情資訊與輔助報價。
 */
public class NewStockInfoFragment extends BaseInfoFragment {

    /**
     * Runs when the action button is tapped; set through bind and called without a null check.
     */
    public interface ActionCallback {
        void onAction();
    }

    /**
     * Supplies the symbol to show; isActive gates the popup on a tap of the panel, and isFlagged
     * turns the name red for services 16 and 122 when the quote has warnings.
     */
    public interface SymbolSource {
        SymbolObj getSymbol();
        boolean isActive();
        boolean isFlagged();
    }

    private TextView volumeView;
    private TextView countView;
    private TextView priceView;
    private TextView extraView;
    private TextView nameView = null;
    private ImageView iconImage;
    private RelativeLayout leftContainer = null;
    private RelativeLayout rightContainer = null;
    private ImageView secondIconImage = null;
    private TextView extraSubView = null;
    private NewPriceView priceGauge;
    private NewPriceView referenceGauge;
    private Button actionButton = null;
    private ScreenAdapter layoutHelper;
    private int screenScale;

    private SymbolSource symbolSource;
    private ActionCallback buttonHandler;

    /**
     * Zero until a symbol loads and after onDataCleared; every callback compares its service id to
     * this value before drawing.
     */
    private byte serviceId = 0;
    private String symbolId = null;
    /**
     * Category code subscribed on service 16 and drawn in secondIconImage; null when no category
     * was found.
     */
    private String iconSymbolId = null;
    /**
     * Either "#001" or "#026", subscribed on service 16 and drawn in iconImage.
     */
    private String altSymbolId = null;
    private SymbolQuote quote = null;
    private ToggleState quoteInfo = null;
    /**
     * Built from quote and quoteInfo on each load; its hasBidAsk result decides which quote fields
     * the gauges, price and volume use.
     */
    private BidAskPresenter displayState = null;
    /**
     * Created on the first tap and reused until onDataCleared dismisses it and sets it back to
     * null.
     */
    private PriceComparePopup detailPopup = null;

    @Override
    protected int getLayoutId() {
        return R.layout.stockInfoLayout;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // 1) 綁定 view
        volumeView = rootView.findViewById(R.id.volumeViewId);
        countView = rootView.findViewById(R.id.countViewId);
        priceView = rootView.findViewById(R.id.priceViewId);
        extraView = rootView.findViewById(R.id.extraViewId);
        extraSubView = rootView.findViewById(R.id.extraSubViewId);
        iconImage = rootView.findViewById(R.id.iconImageId);
        secondIconImage = rootView.findViewById(R.id.secondIconImageId);
        nameView = rootView.findViewById(R.id.nameViewId);
        priceGauge = rootView.findViewById(R.id.priceGaugeId);
        referenceGauge = rootView.findViewById(R.id.referenceGaugeId);
        leftContainer = rootView.findViewById(R.id.leftContainerId);
        rightContainer = rootView.findViewById(R.id.rightContainerId);
        actionButton = rootView.findViewById(R.id.actionButtonId);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
        // No child fragments.
    }

    @Override
    protected void setupListeners(View rootView) {
        rootView.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
    }

    /**
     * Sets the symbol source and the action button's handler; must be called before data loads or
     * the button is tapped.
     */
    public void bind(SymbolSource source, ActionCallback handler) {
        this.symbolSource = source;
        this.buttonHandler = handler;
    }

    @Override
    protected void onDataLoaded(){
        // Without a source or symbol nothing is subscribed, and the later callbacks find no
        // symbolId or quote to show.
        if(symbolSource == null) return;
        // getSymbol is called again below, so the source must return the same symbol on each call.
        if(symbolSource.getSymbol() == null) return;

        // load bind symbol
        this.serviceId = this.symbolSource.getSymbol().getServiceId();
        this.symbolId = this.symbolSource.getSymbol().getSymbolId();
        this.symbolName = this.symbolSource.getSymbol().getSymbolName();

        // bind nameView
        if (16 == this.serviceId || 122 == this.serviceId)
        {
            nameView.setText(symbolName + " " + symbolId);

            if (122 == this.serviceId)
            {
                nameView.setTextColor(SymbolColors.colorCyan);
            }
        }
        else
        {
            nameView.setText(symbolName);
        }

        // subscribe symbols
        quoteRepository.subscribe(this.serviceId, this.symbolId);
        // quote and quoteInfo are kept and shared by every later callback until onDataCleared
        // clears quote.
        this.quote =  quoteRepository.getQuote(this.serviceId, this.symbolId);
        this.quoteInfo = quoteRepository.getQuoteInfo(this.serviceId, this.symbolId);

        // initial display status
        this.displayState = new BidAskPresenter(this.quote, this.quoteInfo);

        // refresh display in advance
        this.refreshIcons(this.serviceId, this.symbolId);
        this.onTradeUpdated(this.serviceId, this.symbolId);
    }

    @Override
    protected void onDataCleared(){
        // unsubscribe symbols
        if(this.symbolId != null)
            quoteRepository.unsubscribe(this.serviceId, this.symbolId);

        if(this.iconSymbolId != null)
        {
            // Related symbols are always on service 16, matching how refreshIcons subscribed them.
            quoteRepository.unsubscribe((byte) 16, iconSymbolId);
            this.iconSymbolId = null;
        }

        if(this.altSymbolId != null)
        {
            quoteRepository.unsubscribe((byte) 16, altSymbolId);
            this.altSymbolId = null;
        }

        // clear display states
        this.quote = null;
        this.serviceId = 0;
        this.symbolId = "";

        // The popup holds its own subscriptions, so they are dropped before it is dismissed.
        if (this.detailPopup != null) {
            this.detailPopup.unsubscribeQuotes();
            this.detailPopup.dismiss();
            this.detailPopup = null;
        }
    }
    @Override
    protected void applyTheme(View rootView, ScreenAdapter scaleHelper) {
        // refreshDisplay reads layoutHelper and screenScale, so it needs applyTheme to have run
        // first.
        this.layoutHelper = scaleHelper;
        this.screenScale = getActivity().getResources().getInteger(R.integer.screenScale);

        scaleHelper.adaptTextView(volumeView);
        scaleHelper.adaptTextView(countView);
        scaleHelper.adaptTextView(priceView);
        scaleHelper.adaptTextView(extraView);
        scaleHelper.adaptTextView(extraSubView);
        scaleHelper.adaptTextView(nameView);
        scaleHelper.adaptView(iconImage);
        scaleHelper.adaptView(secondIconImage);
        scaleHelper.adaptButton(actionButton);
        scaleHelper.adaptView(leftContainer);
        scaleHelper.adaptView(rightContainer);
        scaleHelper.adaptView(priceGauge);

        priceGauge.setGravityByAlign(0);
        referenceGauge.setGravityByAlign(0);

        // The main gauge uses sizes 30 and 15, and the reference gauge the smaller 13 and 10.
        priceGauge.styleMainViews(scaleHelper, 30);
        priceGauge.styleDetailViews(scaleHelper,15);

        referenceGauge.styleMainViews(scaleHelper,13);
        referenceGauge.styleDetailViews(scaleHelper,10);
    }

    @Override
    public void onServerConnected() {
        DebugLog.info("RDLog", "AA onF1NetServerIsConnect");
        // After a reconnect the symbol is subscribed again and the display redrawn.
        this.subscribeSymbol();
    }

    private void subscribeSymbol() {
        if(this.symbolSource == null) return;
        if(this.symbolSource.getSymbol() == null) return;

        // The previous symbol is unsubscribed first, so a symbol changed in the source does not
        // leave the old subscription open.
        if(this.symbolId != null)
            quoteRepository.unsubscribe(this.serviceId, this.symbolId);

        this.serviceId = this.symbolSource.getSymbol().getServiceId();
        this.symbolId = this.symbolSource.getSymbol().getSymbolId();
        this.symbolName = this.symbolSource.getSymbol().getSymbolName();

        // Related subscriptions are dropped here; refreshIcons rebuilds them from the new quote's
        // category.
        if(this.iconSymbolId != null)
        {
            quoteRepository.unsubscribe((byte) 16, iconSymbolId);
            this.iconSymbolId = null;
        }

        if(this.altSymbolId != null)
        {
            quoteRepository.unsubscribe((byte) 16, altSymbolId);
            this.altSymbolId = null;
        }

        // subscribe symbols
        quoteRepository.subscribe(this.serviceId, this.symbolId);
        this.quote =  quoteRepository.getQuote(this.serviceId, this.symbolId);
        this.quoteInfo = quoteRepository.getQuoteInfo(this.serviceId, this.symbolId);
        this.displayState = new BidAskPresenter(this.quote, this.quoteInfo);

        // refresh display in advance
        this.refreshIcons(this.serviceId, this.symbolId);
        this.onTradeUpdated(this.serviceId, this.symbolId);
    }

    private void refreshIcons(byte serviceID, String symbolID) {
        // Callbacks for another service are ignored entirely, including the icon redraw.
        if (this.serviceId != serviceID) return;

        // Only the main symbol's update redraws the display and looks up the category; updates for
        // the related symbols fall through to the icon redraw below.
        if (this.symbolId != null && this.symbolId.equals(symbolID) && null != this.quote)
        {
            refreshDisplay();

            if (16 == this.serviceId)
            {
                // Field 50 is read as a category id; the cast drops any fraction.
                int iCategoryID = (int)this.quote.getValue(50);

                DebugLog.info("RDTest", this.symbolId + " iCategoryID=" + iCategoryID);

                Category category = quoteRepository.getCategory(iCategoryID);

                if (null != category)
                {
                    this.iconSymbolId = category.code;

                    if (this.iconSymbolId != null)
                    {
                        quoteRepository.subscribe((byte) 16, iconSymbolId);
                    }

                    // A category of level 1 compares against "#001", any other level against
                    // "#026".
                    this.altSymbolId = (1 == category.level) ? "#001" : "#026";
                    quoteRepository.subscribe((byte) 16, altSymbolId);
                }
            }
        }

        // Icons are redrawn on each matching-service callback, so an update to either related
        // symbol on service 16 also recolours its icon.
        if (null != this.altSymbolId)
        {
            updateIconImage(this.iconImage, this.altSymbolId);
        }

        if(null != this.iconSymbolId)
        {
            updateIconImage(this.secondIconImage, this.iconSymbolId);
        }
    }
    private void updateIconImage(ImageView target, String symbolCode)
    {
        if (target == null || symbolCode == null) return;

        SymbolQuote iQuote = quoteRepository.getQuote((byte)16, symbolCode);

        // Nothing changes until both quotes are ready; the image keeps its earlier visibility and
        // background.
        if (iQuote == null || !iQuote.isReady() || !this.quote.isReady()) return;

        // A missing field 7 on either quote counts as 0.
        double dIndexPrice = 0;

        if (iQuote.hasField(7))
        {
            dIndexPrice = iQuote.getValue(7);
        }

        double dSymbolPrice = 0;

        if (this.quote.hasField(7))
        {
            dSymbolPrice = this.quote.getValue(7);
        }

        target.setVisibility(View.VISIBLE);
        // A tie counts as a rise: symbol 50.0 against index 50.0 gives the rise background.
        target.setBackgroundResource(dSymbolPrice >= dIndexPrice ? R.drawable.riseBackground : R.drawable.fallBackground);
    }

    @Override
    public void onListUpdate(byte serviceID, String symbolID, ArrayList<Integer> fields) {
        this.refreshIcons(serviceID, symbolID);
    }

    @Override
    public void onQuoteUpdate(byte serviceID, String symbolID, ArrayList<Integer> fields) {
        // Only the main display is redrawn here; unlike onListUpdate, the icons are not.
        if (this.serviceId != serviceID) return;

        if (this.symbolId != null && this.symbolId.equals(symbolID) && null != this.quote)
        {
            refreshDisplay();
        }
    }

    @Override
    public void onSymbolInfoUpdated(byte serviceId, String symbolId) {
        onTradeUpdated(serviceId, symbolId);
    }

    /**
     * Needs quote, displayState and layoutHelper set; callers check quote before calling.
     */
    public void refreshDisplay() {
        updateTitle();

        TextSizer.applyTextSize(layoutHelper, nameView, nameView.getLayoutParams().width, 18, 12);

        displayState.bindView(nameView);

        // When the presenter reports bid/ask and field 83 is non-zero, fields 83, 116 and 117 are
        // shown; otherwise fields 0, 6 and 7.
        if (this.displayState.hasBidAsk() && 0 != this.quote.getValue(83))
        {
            priceGauge.bindQuoteDefault(this.quote, 83);

            // The height limit is heightPixels × 13 / screenScale; for example 2000 pixels with a
            // screenScale of 100 gives 260.
            referenceGauge.updateQuote(this.quote, 116, getActivity(),(int)(layoutHelper.getDisplayMetrics().heightPixels * 13.0 / this.screenScale));

            PriceTextView.setQuoteField(priceView, this.quote, 117, getActivity(), (int)(layoutHelper.getDisplayMetrics().heightPixels * 13.0 / this.screenScale));
        }
        else
        {
            priceGauge.bindQuoteDefault(this.quote, 0);

            referenceGauge.updateQuote(this.quote, 6, getActivity(),(int)(layoutHelper.getDisplayMetrics().heightPixels * 13.0 / this.screenScale));

            PriceTextView.setQuoteField(priceView, this.quote, 7, getActivity(), (int)(layoutHelper.getDisplayMetrics().heightPixels * 13.0 / this.screenScale));
        }

        int margin4AddSub = layoutHelper.scaleX(this.getResources().getDimension(R.dimen.addSubMargin));
        int margin4Price = layoutHelper.scaleX(this.getResources().getDimension(R.dimen.priceMargin));

        priceGauge.applyBarRange(margin4AddSub, margin4Price, 30, 15);

        TextSizer.applyTextSize(layoutHelper, priceView, layoutHelper.scaleX(47), 13, 10);

        if (this.displayState.hasBidAsk() && 0 != this.quote.getValue(84))
        {
            int iQuantity = (int)this.quote.getValue(84);

            String sDisplayText = "";

            // Integer division truncates: a quantity of 25300 gives 25300 / 10000 = 2, so the text
            // is "#25K"; 9999 uses the quote's own display text.
            if ((iQuantity / 10000) >= 1)
            {
                sDisplayText = "#" + String.valueOf(iQuantity / 1000) + "K";
            }
            else
            {
                sDisplayText = this.quote.getDisplayText(84);

                // The "#" prefix is added unless the display text is "-".
                if (sDisplayText != "-")
                {
                    sDisplayText = "#" + sDisplayText;
                }
            }

            volumeView.setText(sDisplayText);
            volumeView.setTextColor(SymbolColors.colorCyan);
        }
        else
        {
            // Field 2 uses the same 10000 threshold without the "#" prefix, and its colour comes
            // from field 40.
            int iVolume = (int)this.quote.getValue(2);

            if ((iVolume / 10000) >= 1)
            {
                volumeView.setText(String.valueOf(iVolume / 1000) + "K");
            }
            else
            {
                volumeView.setText(this.quote.getDisplayText(2));
            }

            volumeView.setTextColor(SymbolColors.getStateColor((int)this.quote.getValue(40)));
        }

        TextSizer.applyTextSize(layoutHelper, volumeView, volumeView.getLayoutParams().width, 13, 10);

        // Field 1 is truncated to an int and passed as a string to the count formatter.
        int iCount = (int)this.quote.getValue(1);

        VolumeTextUtil.setKMVolume(countView, String.valueOf(iCount));

        TextSizer.applyTextSize(layoutHelper, countView, volumeView.getLayoutParams().width, 13, 10);
    }

    /**
     * One listener serves both the root view and the action button; it tells them apart by id and
     * by identity with getView().
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == R.id.actionButtonId) {
                buttonHandler.onAction();
            } else if ((v == getView())) {
                // The popup opens only while the source reports active.
                if (true == symbolSource.isActive()) {
                    showPriceComparePopup();
                }
            }
            // The tracking call runs for every click, whichever branch was taken.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        private void showPriceComparePopup() {
            // The popup needs at least one related symbol; until refreshIcons sets one, a tap does
            // nothing.
            if (altSymbolId == null && iconSymbolId == null) return;

            if (detailPopup == null)
            {
                // The ids are captured when the popup is first built; a later symbol change does
                // not rebuild it until onDataCleared sets it back to null.
                detailPopup = new PriceComparePopup(getActivity(), serviceId, symbolId, altSymbolId, iconSymbolId, quoteRepository);
            }

            DisplayMetrics mDM = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDM);

            detailPopup.setWidth(layoutHelper.scaleX(180));
            // Scaled height 180 when only the index symbol exists, 270 when a category symbol is
            // also shown.
            detailPopup.setHeight((null == iconSymbolId) ? layoutHelper.scaleY(180) : layoutHelper.scaleY(270));

            detailPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    };

    /**
     * Updates the open popup, the volume colour and the index icons for a changed symbol.
     */
    @Override
    public void onTradeUpdated(byte serviceId, String symbolId) {
        // The popup is notified before the service filter, so it sees updates for any service and
        // symbol, including its own.
        if (null != this.detailPopup)
        {
            this.detailPopup.onQuoteChanged(serviceId, symbolId);
        }

        if (this.serviceId != serviceId)
            return;

        if (this.symbolId != null && this.symbolId.equals(symbolId) && null != this.quote)
        {
            // Uses the same colour rule as refreshDisplay: cyan for the bid/ask quantity,
            // otherwise the state colour of field 40.
            if (this.displayState.hasBidAsk() && 0 != this.quote.getValue(84))
            {
                volumeView.setTextColor(SymbolColors.colorCyan);
            }
            else
            {
                volumeView.setTextColor(SymbolColors.getStateColor((int)this.quote.getValue(40)));
            }
        }

        if (null != this.altSymbolId)
        {
            updateIconImage(this.iconImage, this.altSymbolId);
        }

        if(null != this.iconSymbolId)
        {
            updateIconImage(this.secondIconImage, this.iconSymbolId);
        }
    }

    /**
     * Inserts a line break in the middle of long text, otherwise near the end.
     */
    private boolean insertNewlineAtMiddle(StringBuffer buffer)
    {
        // Text of 11 characters or more is split at half its length. Shorter text is split 4
        // characters from the end (at its start when shorter than 4) if the second-to-last
        // character is ASCII or the length is at least 9, and 2 from the end otherwise. Text
        // shorter than 2 characters is left unchanged and false is returned.
        if(buffer.length() >= 2)
        {
            // Example: "ABCDEFGH" has length 8 and an ASCII second-to-last character, so the index
            // is 4 and the result is "ABCD\nEFGH".
            int iTargetIndex = 0;

            if (buffer.length() >= 11)
            {
                iTargetIndex = buffer.length() / 2;
            }
            else
            {
                // check if English
                char test = buffer.charAt(buffer.length() - 2);

                // && binds tighter than ||, so a length of 9 or 10 selects the 4-from-end split
                // whatever the character.
                if(test > 0 && test < 127 || (buffer.length() - 2 >= 7))
                {
                    iTargetIndex = Math.max(0, buffer.length() - 4);
                }
                else
                {
                    iTargetIndex = buffer.length() - 2;
                }
            }

            buffer.insert(iTargetIndex, "\n");
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * Inserts a line break near the semicolon, or in the middle of long text.
     */
    private boolean insertNewlineAtSemicolon(StringBuffer buffer)
    {
        // indexOf returns -1 when there is no semicolon, which falls through to the false branch
        // unless the text has 15 or more characters.
        int iTargetIndex = buffer.indexOf(";");

        if(buffer.length() >= 15)
        {
            // Example: 20 characters are split at index 10, whatever the semicolon's position.
            iTargetIndex = buffer.length() / 2;
        }
        else if (iTargetIndex >= 7)
        {
            // Example: "ABCDEFG;XY" has its semicolon at 7, so the break goes at 5, giving
            // "ABCDE\nFG;XY".
            iTargetIndex -= 2;
        }
        else if(iTargetIndex >= 6)
        {

        }
        else{
            // No semicolon, or one before index 6, leaves the buffer unchanged.
            return false;
        }

        buffer.insert(iTargetIndex, "\n");

        return true;
    }

    private void updateTitle() {
        StringBuffer sbName = null;
        // A non-empty field 47 replaces the stored symbolName, and the new name is kept for later
        // calls.
        String sName = this.quote.getText(47);

        if (null != sName && !sName.isEmpty())
        {
            this.symbolName = sName;
            sbName = new StringBuffer(sName);
        }

        // The colour is reset on every call, so the red warning colour clears once it no longer
        // applies.
        nameView.setTextColor((122 == this.serviceId) ? SymbolColors.colorCyan : Color.WHITE);

        CharSequence title = this.symbolName;

        if (16 == this.serviceId || 122 == this.serviceId)
        {
            if(this.quote.hasWarnings() && null != this.symbolSource && true == this.symbolSource.isFlagged())
            {
                nameView.setTextColor(SymbolColors.colorRed);
            }

            // Services 16 and 122 always use the stored name with the id on a second line, even
            // without field 47.
            title = this.symbolName + "\n" + this.symbolId;
        }
        else if(1 == this.serviceId && null != sbName)
        {
            insertNewlineAtMiddle(sbName);
            title = sbName;
        }
        else if((109 == this.serviceId ||
                106 == this.serviceId) && null != sbName)
        {
            insertNewlineAtSemicolon(sbName);
            title = sbName;
        }

        nameView.setText(title);
    }
}

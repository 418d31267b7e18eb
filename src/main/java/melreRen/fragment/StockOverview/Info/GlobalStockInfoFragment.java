/*
 * Shows one symbol's live quote and can read its price aloud: title, price, change pair, volume,
 * and buy and sell buttons. The host calls bindListeners to supply the data source and trade
 * listener. After that, the base class's hooks drive the lifecycle. onDataLoaded reads the symbol,
 * subscribes it in the quote repository, draws it and starts the speaker when speech is enabled.
 * onServerConnected subscribes again, and onDataCleared unsubscribes and resets the held symbol.
 * Quote and list pushes redraw only when their service id and code match the held ones, and they
 * are also forwarded to a running speaker. The speaker field is shared by the load path, the
 * returned callback (which stops it) and the state listener (which drops it).
 */
package melreRen.fragment.StockOverview.Info;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;
import com.midero.wellaBex.R;
import app.speech.SymbolPriceSpeaker;
import app.speech.TtsSpeaker;

import ui.ChangeFormatter;
import ui.TextSizer;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

public class GlobalStockInfoFragment extends BaseInfoFragment {
    /**
     * Supplies the SymbolObj and the speech settings. Until bindListeners sets it, onDataLoaded
     * and loadSymbolInfo return at once.
     */
    private InfoDataSource dataSource;
    private TradeListener tradeListener;

    /**
     * Any state change reported by the speaker drops the speaker reference, so isRunning then
     * reports false and price updates stop being forwarded. The new state is still passed on to
     * the trade listener.
     */
    private TtsSpeaker.StateListener stateListener = new TtsSpeaker.StateListener() {
        @Override
        public void onStateChanged(int state) {
            speaker = null;
            if (tradeListener != null) {
                tradeListener.onTradeStateChanged(state);
            }
        }
    };

    public interface InfoCallback extends RefreshCallback {
    }

    /**
     * Handed to the host by bindListeners. It works on the same speaker field that onDataLoaded
     * fills and the state listener clears.
     */
    private InfoCallback callback = new InfoCallback() {

        @Override
        public void stop() {
            // With no speaker this does nothing, so the listener hears state 0 only when a speaker
            // was actually stopped.
            if (speaker != null) {
                speaker.stop();
                speaker = null;
                if (tradeListener != null) {
                    tradeListener.onTradeStateChanged(0);
                }
            }
        }

        @Override
        public boolean isRunning() {
            return speaker != null && speaker.isRunning();
        }
    };

    private TextView priceText = null;
    private TextView upperText = null;
    private TextView lowerText = null;
    private TextView volumeText = null;
    private TextView statusText = null;
    private TextView tagText = null;
    private TextView nameText = null;
    private TextView codeText = null;
    private Button buyButton;
    private Button sellButton = null;
    private Button actionButton = null;
    private ScreenAdapter screenAdapter;
    /**
     * Read from resources in applyTheme. refreshQuote divides by it, so the -1 start value has to
     * be replaced before any quote is drawn.
     */
    private int heightRef = -1;

    /**
     * The service id, code and cached quote identify the symbol on screen; every update handler
     * compares incoming ids against the first two.
     */
    private byte serviceId = 0;
    private String symbolId = null;
    private SymbolQuote quote = null;

    /**
     * Runs on each server connection. It drops the old subscription, re-reads the symbol from the
     * data source, subscribes again and redraws from the repository's quote.
     */
    private void loadSymbolInfo() {
        if (dataSource == null) return;
        if (dataSource.getSymbolObj() == null) return;

        // Unsubscribes the symbol held before this call, so a reconnect leaves no second
        // subscription for the same symbol and none for an earlier one.
        if (symbolId != null) {
            QuoteRepository.unsubscribe(serviceId, symbolId);
        }
        serviceId = dataSource.getSymbolObj().getServiceId();
        symbolId = dataSource.getSymbolObj().getSymbolId();
        symbolName = dataSource.getSymbolObj().getSymbolName();
        QuoteRepository.subscribe(serviceId, symbolId);
        quote = QuoteRepository.getQuote(serviceId, symbolId);
        checkSymbolUpdate(serviceId, symbolId);
    }
    /**
     * Shared gate for the load paths and list updates: it redraws only when both the service id
     * and the code equal the held ones.
     */
    private void checkSymbolUpdate(byte serviceId, String symbolCode) {
        if (this.serviceId != serviceId) return;
        if (!symbolId.equals(symbolCode)) return;
        refreshQuote();
    }

    //fill title names
    private void updateTitles(byte serviceId) {
        // Chooses which strings go to the name and code views. For id XYZ, service 21 puts XYZ(US)
        // in the name view and the symbol name in the code view. Service 22 puts the name in the
        // name view and XYZ(HK) in the code view. Any other service shows the name and the id as
        // they are.
        switch (serviceId) {
            case 21: {
                String beforeName = String.format("%s%s", symbolId, "(US)");
                String beforeCode = symbolName;
                setTitleTexts(beforeName, beforeCode);
                break;
            }
            case 22: {
                String beforeCode = String.format("%s%s", symbolId, "(HK)");
                setTitleTexts(symbolName, beforeCode);
                break;
            }
            default:
                setTitleTexts(symbolName, symbolId);
                break;
        }
        // The code view is fitted to 250 scaled units with a font between 14 and 11. The name view
        // is fitted to its layout width with a font between 18 and 16.
        TextSizer.adjustText(screenAdapter, codeText, screenAdapter.scaleX(250.0), 14.0, 11.0);
        TextSizer.adjustText(screenAdapter, nameText, nameText.getLayoutParams().width, 18.0, 16.0);


    }

    /**
     * Argument order matters: the first string goes to the name view, the second to the code view.
     */
    private void setTitleTexts(String first, String second) {
        codeText.setText(second);
        nameText.setText(first);
    }

    /**
     * Buy and sell both log a warning and then ask the trade listener for an order; the action
     * button goes to onPrimaryAction. The click is tracked whichever view was pressed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        private void logMissingChecker(boolean isLeft) {
            DebugLog.warn("RDLOG", "[GSIF][onClick_Order]NO orderChecker!");
            if (tradeListener != null) {
                tradeListener.onOrderRequested();
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == buyButton.getId()) {
                logMissingChecker(false);
            } else if (v.getId() == sellButton.getId()) {
                logMissingChecker(true);
            } else if (v.getId() == actionButton.getId()) {
                if (tradeListener != null) {
                    tradeListener.onPrimaryAction();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> vReceivedTypes) {
        // Only the shown symbol redraws, but a running speaker receives every update, whichever
        // symbol it concerns.
        if (serviceId == this.serviceId && this.symbolId.equals(symbolId)) {
            refreshQuote();
        }
        if (speaker != null && speaker.isRunning())
            speaker.onPriceUpdate(serviceId, symbolId, vReceivedTypes);
    }

    @Override
    public void onServerConnected() {
        loadSymbolInfo();
    }

    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> vReceivedTypes) {

        checkSymbolUpdate(serviceId, symbolId);
        if (speaker != null && speaker.isRunning()) {
            speaker.onPriceUpdate(serviceId, symbolId, vReceivedTypes);
        }
    }


    @Override
    protected void onDataLoaded() {
        // Returns early while the data source or its symbol is absent, leaving the earlier state
        // untouched.
        if (dataSource == null) return;
        if (dataSource.getSymbolObj() == null) return;

        serviceId = dataSource.getSymbolObj().getServiceId();
        symbolId = dataSource.getSymbolObj().getSymbolId();
        symbolName = dataSource.getSymbolObj().getSymbolName();

        // Titles come from the data source's name here; refreshQuote can replace them with the
        // quote's own name.
        updateTitles(serviceId);
        QuoteRepository.subscribe(serviceId, symbolId);
        quote = QuoteRepository.getQuote(serviceId, symbolId);
        checkSymbolUpdate(serviceId, symbolId);

        // Any speaker from an earlier load is stopped first, which also sends state 0 to the
        // listener, so at most one speaker is held.
        callback.stop();
        if (true == dataSource.isSpeechEnabled()) {
            // The speaker reads prices from the quote repository for the same service id and code,
            // and it reports state changes through stateListener.
            speaker = new SymbolPriceSpeaker(getActivity(), dataSource.getReferencePrice(),
                                             dataSource.getSpeechMode(), serviceId, symbolId, symbolName,
                                             QuoteRepository, stateListener);
            // tradeListener is only told of the start when it has been set.
            speaker.start();
            if (tradeListener != null) {
                tradeListener.onStarted();
            }
        }
    }

    @Override
    protected void onDataCleared() {
        // With the quote cleared, refreshQuote returns early until the next load, and the empty id
        // no longer matches incoming updates.
        if (symbolId != null) {
            QuoteRepository.unsubscribe(serviceId, symbolId);
        }
        quote = null;
        serviceId = 0;
        symbolId = "";
    }


    @Override
    protected int getLayoutId() {
        return R.layout.globalStockInfo;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        nameText = (TextView) rootView.findViewById(R.id.globalNameText);
        codeText = (TextView) rootView.findViewById(R.id.globalCodeText);
        actionButton = (Button) rootView.findViewById(R.id.actionButton);

        priceText = (TextView) rootView.findViewById(R.id.globalPriceText);
        buyButton = (Button) rootView.findViewById(R.id.buyButton);
        sellButton = (Button) rootView.findViewById(R.id.sellButton);
        upperText = (TextView) rootView.findViewById(R.id.globalUpperText);
        lowerText = (TextView) rootView.findViewById(R.id.globalLowerText);
        volumeText = (TextView) rootView.findViewById(R.id.globalVolumeText);
        statusText = (TextView) rootView.findViewById(R.id.globalStatusText);
        tagText = (TextView) rootView.findViewById(R.id.globalTagText);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        buyButton.setOnClickListener(clickListener);
        sellButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        // The adapter and heightRef are kept for refreshQuote and updateTitles, which size text
        // after theming.
        this.screenAdapter = screenAdapter;

        heightRef = getActivity().getResources().getInteger(R.integer.heightReference);

        screenAdapter.adaptTextView(priceText);
        screenAdapter.adaptTextView(upperText);
        screenAdapter.adaptTextView(volumeText);
        screenAdapter.adaptTextView(statusText);
        screenAdapter.adaptTextView(tagText);
        screenAdapter.adaptTextView(nameText);
        screenAdapter.adaptTextView(codeText);

        screenAdapter.adaptButton(buyButton);
        screenAdapter.adaptButton(sellButton);

        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.globalLabelText));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.globalCaptionText));

        screenAdapter.adaptView(rootView.findViewById(R.id.globalInfoLayout));
        screenAdapter.adaptView(rootView.findViewById(R.id.globalQuoteLayout));
        screenAdapter.adaptView(rootView.findViewById(R.id.globalDetailLayout));
        screenAdapter.adaptView(rootView.findViewById(R.id.globalButtonLayout));
        screenAdapter.adaptButton(actionButton);
    }


    /**
     * Requires screenAdapter and heightRef to be set; does nothing until the quote is held.
     */
    public void refreshQuote() {
        // Before a load, or after onDataCleared, the quote is null and nothing is drawn.
        if (quote == null) return;
        // column 47 holds the symbol name
        String name = quote.getText(47);
        // The quote's name replaces symbolName even when it is empty, but the titles are redrawn
        // only for a non-empty name.
        symbolName = name;
        if (name != null && !name.equals("")) {
            updateTitles(serviceId);
        }

        PriceTextView.bindPriceDefault(priceText, quote, 0);
        new ChangeFormatter(quote).apply(priceText);
        // The change texts get a size from the screen height times 13 over heightRef. For example,
        // a 1920-pixel screen with a reference of 960 gives 1920 * 13 / 960 = 26.
        PriceTextView.bindPriceSignedDefault(upperText, quote, 6, getActivity(), (int) (screenAdapter.getMetrics().heightPixels * 13.0 / heightRef));
        PriceTextView.bindPriceSignedDefault(lowerText, quote, 7, getActivity(), (int) (screenAdapter.getMetrics().heightPixels * 13.0 / heightRef));

        buyButton.setText(quote.getDisplayText(12));
        sellButton.setText(quote.getDisplayText(14));

        // The price fits 125 scaled units, with its font shrinking from 30 toward 20.
        TextSizer.adjustText(screenAdapter, priceText, screenAdapter.scaleX(125.0), 30.0, 20.0);

        TextSizer.adjustText(screenAdapter, lowerText, screenAdapter.scaleX(47.0), 13.0, 12.0);
        // Widths read from the live views are 0 before the first layout pass.
        TextSizer.adjustText(screenAdapter, upperText, upperText.getWidth(), 13.0, 12.0);
        // Buttons fit 90 percent of their current width: a 200-pixel button gives a 180-pixel
        // limit.
        TextSizer.adjustButton(screenAdapter, buyButton,
                (int) (buyButton.getWidth() * 0.9), 13.0, 8.0);
        TextSizer.adjustButton(screenAdapter, sellButton,
                (int) (sellButton.getWidth() * 0.9), 13.0, 8.0);

        // The cast drops the fraction, so 1234.9 becomes 1234 before it reaches the volume
        // formatter as a string.
        int volumeValue = (int) quote.getValue(1);
        VolumeTextUtil.setKMVolume(volumeText, String.valueOf(volumeValue));
    }


    /**
     * Reports to the host when speech starts, when the action or order buttons are used, and when
     * the speech state changes.
     */
    public interface TradeListener {
        void onStarted();

        void onPrimaryAction();

        void onOrderRequested();

        void onTradeStateChanged(int newState);
    }

    public interface InfoDataSource
    {
        SymbolObj getSymbolObj();

        double getReferencePrice();

        int getSpeechMode();

        boolean isSpeechEnabled();

    }

    /**
     * Must be called before data loads; returns the callback the host uses to stop speech.
     */
    public InfoCallback bindListeners(InfoDataSource data, TradeListener listener) {
        this.dataSource = data;
        this.tradeListener = listener;
        return this.callback;
    }

    @Override
    public void onTradeUpdated(byte serviceId, String symbolCode) {
        // Trade updates are forwarded only while the speaker runs; otherwise they are ignored.
        if (speaker != null && speaker.isRunning())
            speaker.promoteSymbol(serviceId, symbolCode);
    }
}

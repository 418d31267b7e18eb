/*
 * Shows a quote snapshot for one symbol: price, change, rate, volume, amount, total volume and
 * lot. loadMemory takes the symbol identity from a MemorySource host, registers it with
 * requestQueue, keeps the returned data, market status and a BidAskPresenter, then draws the
 * views. Update callbacks redraw only when type and code match the current symbol.
 * onQuoteDisconnected unregisters and clears it, while onDataReset clears and then reloads when a
 * source exists. applyTheme stores the sizing helpers that refreshViews uses, so it must run
 * before any refresh.
 */
package melreRen.fragment.Alert.alertAdd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import ui.BidAskPresenter;
import ui.TextSizer;
import app.model.ToggleState;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;

import melreRen.ui.component.viewPager.VolumeTextUtil;

public class AlertMemoryFragment extends MBkUIFragment {
    private TextView priceView;
    private TextView changeView;
    private TextView rateView;
    private TextView volumeView;
    private TextView amountView;
    private TextView totalVolumeView;
    private TextView lotView;

    /**
     * Both are stored in applyTheme; refreshViews uses them to size the signed text as 13 *
     * heightPixels / screenDivisor.
     */
    private ScreenAdapter layoutHelper;
    private int screenDivisor;

    private MemorySource source;
    private MemoryListener listener;

    private byte market = 0;
    private String symbolCode = null;
    protected String symbolName = null;

    private SymbolQuote symbol = null;
    private ToggleState quote = null;
    private BidAskPresenter bidAskPresenter = null;

    /**
     * source must be non-null; callers check it before calling this.
     */
    private void loadMemory() {
        market = source.getType();
        symbolCode = source.getCode();
        symbolName = source.getName();

        // This registration is paired with unRegSymbol in clearMemory; the data, status and
        // presenter are read after it.
        requestQueue.regSymbol(market, symbolCode);
        symbol = requestQueue.getData(market, symbolCode);
        quote = requestQueue.getMarketStatus(market, symbolCode);
        bidAskPresenter = new BidAskPresenter(symbol, quote);

        // Compares the fields with themselves, so it redraws right away whenever the code from the
        // source is non-null.
        refreshIfMatch(market, symbolCode);
        onPriceColorChanged(market, symbolCode);
    }

    /**
     * Checks the market first, then the code; symbolCode must be non-null when the market matches,
     * since equals is called on it.
     */
    private void refreshIfMatch(byte type, String code) {
        if (market != type) {
            return;
        }

        if (symbolCode.equals(code)) {
            refreshViews();
        }
    }

    /**
     * Unregisters only when a code is set, so it can run before the first load. Setting the code
     * to "" and symbol to null makes later update callbacks compare against an empty code and
     * makes refreshViews return early.
     */
    private void clearMemory() {
        if (symbolCode != null) {
            requestQueue.unRegSymbol(market, symbolCode);
        }

        // quote and bidAskPresenter are left as they are; refreshViews checks only symbol for null.
        symbol = null;

        market = 0;
        symbolCode = "";
    }

    @Override
    public void onSymbolsUpdated(byte type, String code, ArrayList<Integer> updateFields) {
        if (market != type) {
            return;
        }

        if (symbolCode.equals(code)) {
            refreshViews();
        }
    }

    /**
     * Clears even when no source is attached; reloading needs a source.
     */
    @Override
    public void onDataReset() {
        clearMemory();
        if (source == null) {
            return;
        }

        loadMemory();
    }

    @Override
    public void onSymbolsChanged(byte type, String code, ArrayList<Integer> changedFields) {
        refreshIfMatch(type, code);
    }

    @Override
    protected void onDataReady() {
        if (source == null) {
            return;
        }

        loadMemory();
    }

    @Override
    protected void onQuoteDisconnected() {
        clearMemory();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentAlertMemory;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // initial views
        priceView = view.findViewById(R.id.memoryPriceText);
        changeView = view.findViewById(R.id.memoryChangeText);
        rateView = view.findViewById(R.id.memoryRateText);
        volumeView = view.findViewById(R.id.memoryVolumeText);
        amountView = view.findViewById(R.id.memoryAmountText);
        totalVolumeView = view.findViewById(R.id.memoryTotalVolumeText);
        lotView = view.findViewById(R.id.memoryLotText);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View view) {
        // NO USE
    }

    @Override
    protected void setupListeners(View view) {
        // NO USE
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter layoutHelper) {
        this.layoutHelper = layoutHelper;
        this.screenDivisor = getActivity().getResources().getInteger(R.integer.screenDivisor);

        layoutHelper.adaptView(rootView.findViewById(R.id.memoryPriceBlock));
        layoutHelper.adaptTextView(priceView);
        layoutHelper.adaptTextView((TextView) rootView.findViewById(R.id.memoryVolumeTitle));
        layoutHelper.adaptTextView(volumeView);
        layoutHelper.adaptTextView((TextView) rootView.findViewById(R.id.memoryAmountTitle));
        layoutHelper.adaptTextView(amountView);
        layoutHelper.adaptView(rootView.findViewById(R.id.memoryBottomBlock));
        layoutHelper.adaptView(rootView.findViewById(R.id.memoryChangeBlock));
        layoutHelper.adaptTextView(changeView);
        layoutHelper.adaptTextView(rateView);
        layoutHelper.adaptTextView((TextView) rootView.findViewById(R.id.memoryTotalVolumeTitle));
        layoutHelper.adaptTextView(totalVolumeView);
        layoutHelper.adaptTextView((TextView) rootView.findViewById(R.id.memoryLotTitle));
        layoutHelper.adaptTextView(lotView);
    }


    /**
     * Returns early until a symbol is loaded. When the presenter is enabled and field 83 is
     * non-zero, price, change and rate come from fields 83, 116 and 117; otherwise from 0, 6 and
     * 7. Signed text size example: heightPixels 1920 and screenDivisor 640 give 13 * 1920 / 640 =
     * 39.
     */
    public void refreshViews() {
        if (symbol == null) {
            return;
        }

        // Price
        if (true == bidAskPresenter.isEnabled() && 0 != symbol.getValue(83)) {
            PriceTextView.bindPriceDefault(priceView, symbol, 83);
            PriceTextView.bindPriceSignedDefault(changeView, symbol, 116, getActivity(), (int) (13.0 * layoutHelper.getMetrics().heightPixels / screenDivisor));
            PriceTextView.bindPriceSignedDefault(rateView, symbol, 117, getActivity(), (int) (13.0 * layoutHelper.getMetrics().heightPixels / screenDivisor));
        }
        else {
            PriceTextView.bindPriceDefault(priceView, symbol, 0);
            PriceTextView.bindPriceSignedDefault(changeView, symbol, 6, getActivity(), (int) (13.0 * layoutHelper.getMetrics().heightPixels / screenDivisor));
            PriceTextView.bindPriceSignedDefault(rateView, symbol, 7, getActivity(), (int) (13.0 * layoutHelper.getMetrics().heightPixels / screenDivisor));
        }
        // the change and rate views share the text size chosen by the change text length
        double changeTextSize = changeView.length() >= 6 ? 12.0 : 13.0;
        layoutHelper.adaptTextViewText(changeTextSize, changeView);
        layoutHelper.adaptTextViewText(changeTextSize, rateView);
        TextSizer.fitText(layoutHelper, rateView, layoutHelper.scaleX(47.0), 13.0, 10.0);
        // A price of eight or more characters gets 25.5, a shorter one 30.
        if (priceView.length() >= 8) {
            ScreenAdapter.getInstance(getActivity()).adaptTextViewText(25.5, priceView);
        }
        else {
            layoutHelper.adaptTextViewText(30.0, priceView);
        }


        // A value of at least 10000 is shown in thousands with integer division, for example 25600
        // gives "25K". In this branch it gets a "#" prefix, "#25K"; smaller values use the symbol
        // text with "#" added unless the text is "-".
        if (true == bidAskPresenter.isEnabled() && 0 != symbol.getValue(84))
        {
            // The cast to int drops any fraction before the thousands check.
            int vol = (int) symbol.getValue(84);
            if (vol / 10000 >= 1) {
                totalVolumeView.setText(String.format("#%sK", String.valueOf(vol / 1000)));
            }
            else {
                String strVolume = symbol.getText(84);
                if (!strVolume.equals("-")) {
                    strVolume = "#" + strVolume;
                }
                totalVolumeView.setText(strVolume);
            }
            totalVolumeView.setTextColor(SymbolColors.colorCyan);
        }
        else
        {
            int vol = (int) symbol.getValue(2);
            if (vol / 10000 >= 1) {
                totalVolumeView.setText(String.valueOf(vol / 1000).concat("K"));
            }
            else {
                totalVolumeView.setText(symbol.getText(2));
            }
            totalVolumeView.setTextColor(SymbolColors.getStateColor((int) symbol.getValue(40)));
        }
        totalVolumeView.setTextColor(SymbolColors.getStateColor((int) symbol.getValue(40)));    
        TextSizer.fitText(layoutHelper, totalVolumeView, totalVolumeView.getLayoutParams().width, 13.0, 10.0);

        // The lot text is built from field 1 by VolumeTextUtil.
        int amount = (int) symbol.getValue(1);
        VolumeTextUtil.setKMVolume(lotView, String.valueOf(amount));

        amount = (int) symbol.getValue(13);
        // Volume and amount use the same rule as total volume without a prefix: 9999 shows the
        // symbol text, 12345 shows "12K".
        if (amount / 10000 >= 1) {
            volumeView.setText(String.valueOf(amount / 1000).concat("K"));
        }
        else {
            volumeView.setText(symbol.getText(13));
        }
        TextSizer.fitText(layoutHelper, volumeView, volumeView.getLayoutParams().width, 13.0, 10.0);

        amount = (int) symbol.getValue(15);
        if (amount / 10000 >= 1) {
            amountView.setText(String.valueOf(amount / 1000).concat("K"));
        }
        else {
            amountView.setText(symbol.getText(15));
        }
        TextSizer.fitText(layoutHelper, amountView, amountView.getLayoutParams().width, 13.0, 10.0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent instanceof MemorySource) {
            source = (MemorySource) parent;
        }
        if (parent instanceof MemoryListener) {
            listener = (MemoryListener) parent;
        }

        if (context instanceof MemorySource) {
            source = (MemorySource) context;
        }
        if (context instanceof MemoryListener) {
            listener = (MemoryListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        source = null;
        listener = null;
    }

    /**
     * Recolours the total volume from the state in field 40 for the current symbol; symbol must be
     * loaded when the code matches.
     */
    public void onPriceColorChanged(byte type, String code) {
        if (market != type) {
            return;
        }

        if (symbolCode.equals(code)) {
            totalVolumeView.setTextColor(SymbolColors.getStateColor((int) symbol.getValue(40)));
        }
    }

    /**
     * Supplies the market type, code and name that loadMemory reads.
     */
    public interface MemorySource {
        byte getType();
        String getCode();
        String getName();
    }

    public interface MemoryListener {
    }
}

/*
 * Shows a summary of one index or symbol, taken from a SymbolProvider and subscribed with
 * quoteManager. updateViews is the single drawing path for loading, reconnecting, list updates and
 * quote updates. It ignores any call whose service and symbol differ from the stored ones, and it
 * fetches the quote again on each call. The displayed name gets a line break from one of four
 * helpers, chosen by serviceId, and is then fitted into a fixed box. applyTheme must run before
 * updateViews, because it sets density and screenDensityUnit, which the view sizes depend on.
 */
package melreRen.fragment.StockOverview.NewInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import app.log.DebugLog;
import com.midero.wellaBex.R;
import ui.ChangeFormatter;
import ui.TextSizer;
import layout.ScreenAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

import melreRen.fragment.StockOverview.Info.BaseInfoFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

/* 加權指數相關資訊 */
public class NewIndexInfoFragment extends BaseInfoFragment {
    private TextView titleView, subtitleView;
    private TextView priceView;
    private TextView buyVolumeView;
    private TextView changeView;
    private TextView percentView;
    private TextView sellVolumeView;
    private TextView nameView = null;
    private LinearLayout container = null;
    private Button refreshButton = null;

    private byte serviceId = 0;
    private String symbolId = null; //商品代號
    //螢幕DPI
    private float density = 150;
    /**
     * Divisor in heightPixels * 12.0 / screenDensityUnit, the last argument given to
     * bindPriceSignedDefault in updateViews.
     */
    private int screenDensityUnit;

    private SymbolProvider symbolProvider;
    private ClickCallback clickCallback;

    public interface ClickCallback {
        void onRefreshClick();
    }

    public interface SymbolProvider {
        SymbolObj getSymbol();
    }

    /**
     * Splits at half the length, using integer division, only when TextSizer.needsLineBreak says
     * so. For example, 9 characters break before index 4. Returns whether a break was inserted.
     */
    private boolean breakNameInMiddle(StringBuffer stringBuffer) {
        boolean result = false;
        if (TextSizer.needsLineBreak(stringBuffer.toString())) {
            int insertSite = stringBuffer.length() / 2;
            stringBuffer.insert(insertSite, "\n");
            result = true;
        }
        return result;
    }

    /**
     * A name of 11 or more characters breaks in the middle. A shorter one breaks 4 characters from
     * the end when its second-to-last char is in 1..126 or the name has 9 or more chars. Otherwise
     * it breaks 2 from the end. For example, a 6-char name whose second-to-last char is above 126
     * breaks before index 4.
     */
    private boolean breakNameForShortText(StringBuffer stringBuffer) {
        boolean result = true;
        if (stringBuffer.length() < 2) {
            DebugLog.info("RDTest", "symbolnameTemp<2");
            result = false;
        } else {//長度至少大於2
            int insertSite = 0;
            if (stringBuffer.length() >= 11) {//大於等於11碼中間
                insertSite = stringBuffer.length() / 2;
            } else {
                char last2Char = stringBuffer.charAt(stringBuffer.length() - 2);
                if ((last2Char > 0 && last2Char < 127) ||
                        stringBuffer.length() - 2 >= 7) {//檢查最後2個字元有無半形或七個char以上(一個中文=2個char)
                    // For example, "ABCDEFGH" (length 8) breaks before index 4 as "ABCD\nEFGH"; "AB" breaks at its start.
                    insertSite = Math.max(0, stringBuffer.length() - 4);//保留最後2
                } else {
                    insertSite = stringBuffer.length() - 2;//判斷為全形往前推2個字元
                }
            }
            stringBuffer.insert(insertSite, "\n");
        }
        return result;
    }

    /**
     * Names of 7 or more characters split at half length. For example, 7 characters break before
     * index 3; shorter names are left whole.
     */
    private boolean breakNameIfLong(StringBuffer stringBuffer) {
        boolean result = false;
        if (stringBuffer.length() >= 7) {
            int insertSite = stringBuffer.length() / 2;
            stringBuffer.insert(insertSite, "\n");
            result = true;
        }
        return result;
    }

    /**
     * Names of 15 or more characters split in the middle. Otherwise the first ";" decides: at
     * index 7 or later the break goes 2 chars before it, at index 6 it goes right before it. Below
     * 6, including -1 when there is no ";", nothing is inserted and false is returned. For
     * example, "ABCDEFGH;X" has ";" at 8, so it breaks at 6.
     */
    private boolean breakNameAtSeparator(StringBuffer stringBuffer) {
        boolean result = true;
        int insertSite = stringBuffer.indexOf(";");
        if (stringBuffer.length() >= 15) {
            insertSite = stringBuffer.length() / 2;
        } else {
            if (insertSite >= 7) {
                insertSite = insertSite - 2;
            } else if (insertSite < 6) {
                result = false;
            }
        }
        if (result) {
            stringBuffer.insert(insertSite, "\n");
        }
        return result;
    }

    /**
     * Unlike onDataLoaded, this does not put the provider name in nameView first; the name comes
     * only from updateViews.
     */
    private void loadSymbol() {
        if (symbolProvider == null) {
            return;
        }

        if (symbolProvider.getSymbol() == null) {
            return;
        }

        // The symbol being unsubscribed is the one held before this call, released before the new
        // one is read.
        if (symbolId != null) {//先清除舊證券
            quoteManager.unsubscribe(serviceId, symbolId);
        }
        serviceId = symbolProvider.getSymbol().getServiceId();
        symbolId = symbolProvider.getSymbol().getSymbolId();
        symbolName = symbolProvider.getSymbol().getSymbolName();//帶入預設名稱;

        quoteManager.subscribe(serviceId, symbolId);

        updateViews(serviceId, symbolId);
    }

    @Override
    public void onListUpdate(byte service, String symbol, ArrayList<Integer> fields) {
        updateViews(service, symbol);
    }

    @Override
    public void onQuoteUpdate(byte service, String symbol, ArrayList<Integer> fields) {
        updateViews(service, symbol);
    }

    /**
     * The provider name is shown at once, so nameView has text before any quote data arrives.
     */
    @Override
    protected void onDataLoaded() {
        if (symbolProvider == null) {
            return;
        }

        if (symbolProvider.getSymbol() == null) {
            return;
        }

        serviceId = symbolProvider.getSymbol().getServiceId();
        symbolId = symbolProvider.getSymbol().getSymbolId();
        symbolName = symbolProvider.getSymbol().getSymbolName();//帶入預設名稱;
        nameView.setText(symbolName);//加權已寫好這樣先帶入
        quoteManager.subscribe(serviceId, symbolId);
        updateViews(serviceId, symbolId);
    }

    /**
     * Only the subscription is released; serviceId and symbolId keep their values.
     */
    @Override
    protected void onDataCleared() {
        if (symbolId != null) {//離開時由此函式清除舊商品
            quoteManager.unsubscribe(serviceId, symbolId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.indexInfoFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        titleView = rootView.findViewById(R.id.indexTitleText);
        subtitleView = rootView.findViewById(R.id.indexSubtitleText);
        priceView = rootView.findViewById(R.id.indexPriceText);
        buyVolumeView = rootView.findViewById(R.id.indexBuyVolumeText);
        changeView = rootView.findViewById(R.id.indexChangeText);
        percentView = rootView.findViewById(R.id.indexPercentText);
        sellVolumeView = rootView.findViewById(R.id.indexSellVolumeText);
        nameView = rootView.findViewById(R.id.indexNameText);
        container = rootView.findViewById(R.id.indexContainer);
        refreshButton = rootView.findViewById(R.id.refreshButton);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        refreshButton.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        screenDensityUnit = getActivity().getResources().getInteger(R.integer.screenHeightUnits);
        density = adapter.getScaledDensity();

        adapter.adaptTextView(titleView);
        adapter.adaptTextView(subtitleView);
        adapter.adaptTextView(priceView);
        adapter.adaptTextView(buyVolumeView);
        adapter.adaptTextView(changeView);
        adapter.adaptTextView(percentView);
        adapter.adaptTextView(sellVolumeView);
        adapter.adaptTextView(nameView);

        adapter.adaptView(container);
        adapter.adaptButton(refreshButton);
    }

    /**
     * The quote is read from quoteManager on each call rather than cached. This depends on the ids
     * having been stored and subscribed by onDataLoaded or loadSymbol.
     */
    public void updateViews(byte serviceId, String symbolId) {
        // Same-symbol filter for all callbacks and loads; nothing is drawn until symbolId is
        // set.
        if (this.serviceId != serviceId || this.symbolId == null || !this.symbolId.equals(symbolId)) {
            return;
        }
        ScreenAdapter sa = ScreenAdapter.getInstance(getActivity());
        SymbolQuote symbolObj = quoteManager.getQuote(
                this.serviceId, this.symbolId);

        PriceTextView.bindPriceDefault(priceView, symbolObj, 0);
        new ChangeFormatter(symbolObj).applyTo(priceView);

        PriceTextView.bindPriceSignedDefault(buyVolumeView, symbolObj, 6, getActivity(),
                (int) (sa.getMetrics().heightPixels * 12.0 / screenDensityUnit));

        PriceTextView.bindPriceSignedDefault(sellVolumeView, symbolObj, 7, getActivity(),
                (int) (sa.getMetrics().heightPixels * 12.0 / screenDensityUnit));

        TextSizer.fitTextWidth(sa, priceView, sa.scaleX(135), 30, 20);
        VolumeTextUtil.setKMVolume(changeView, symbolObj.getDisplayText(1));
        // Value 33 is divided by 100 and cut to two decimals toward zero. For example, 12345.67
        // becomes 123.45 and is shown as "123.45(億)". Anything that truncates to zero, such as 0.9
        // becoming 0.00, shows "-".
        double dpercent = BigDecimal.valueOf(symbolObj.getValue(33) / 100.0).
                setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        if (dpercent != 0) {
            percentView.setText(String.valueOf(dpercent) + "(億)");
        } else {
            percentView.setText("-");
        }

        // The layout params are replaced on every update, with widths taken from density, so the
        // two boxes never grow with their content.
        int lineHeightSPValue = sa.scaleX(22);
        int percentWidth = (int) (density * 79);
        percentView.setLayoutParams(new LinearLayout.LayoutParams(percentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextSizer.fitTextBox(sa, percentView, percentWidth, lineHeightSPValue, 13, 8);

        int changeWidth = (int) (density * 58);
        changeView.setLayoutParams(new LinearLayout.LayoutParams(changeWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextSizer.fitTextBox(sa, changeView, changeWidth, lineHeightSPValue, 13, 8);

        // Text 47 from the quote replaces the provider's default name on every update.
        symbolName = symbolObj.getText(47);
        // No branch in this method resets the color, so the pale gray stays on the view once it is
        // set.
        if (22 == this.serviceId) {
            nameView.setTextColor(SymbolColors.colorPaleGray);
        }
        if (symbolName != null && !symbolName.isEmpty()) {
            StringBuffer symbolnameTemp = new StringBuffer(symbolName);
            // Each helper edits symbolnameTemp in place; symbolName itself stays unbroken.
            switch (this.serviceId) {
                case 21:
                case 22:
                    breakNameIfLong(symbolnameTemp);
                    break;
                case 1:
                    breakNameForShortText(symbolnameTemp);
                    break;
                case 106:
                case 109:
                    breakNameAtSeparator(symbolnameTemp);
                    break;
                default:
                    breakNameInMiddle(symbolnameTemp);
                    break;
            }
            // Service 21 ignores the split buffer. It shows symbolName only for ids starting with
            // "#" and the bare id otherwise.
            if (this.serviceId == 21) {
                if (symbolId.startsWith("#")) {
                    this.nameView.setText(symbolName);
                } else {
                    this.nameView.setText(symbolId);
                }
            } else {
                //設定商品名稱
                DebugLog.info("RDLog", "AA symbolnameTemp=" + symbolnameTemp);
                nameView.setText(symbolnameTemp);
            }
        } else {
            nameView.setText("");//斷線清空
            // The filter at the top already rejects a null symbolId, so a missing name always
            // falls back to the id.
            if (symbolId != null) {
                nameView.setText(symbolId);//代號
            }
        }
        // The name box is scaleX(90) wide and scaleX(50) high, each less 5 density units. At
        // density 2 that removes 10 px from each side.
        int msymbolNameWidth = (int) sa.scaleX(90);
        int msymbolNameWidthRight = (int) (msymbolNameWidth - (density * 5));
        int msymbolNameHeight = (int) sa.scaleX(50);
        int msymbolNameHeightTop = (int) (msymbolNameHeight - (density * 5));
        //商品名稱寬度調整
        TextSizer.fitTextBox(sa, nameView, msymbolNameWidthRight, msymbolNameHeightTop, 13, 8);
    }

    /**
     * Matches only the refreshButton id. trackViewOnClick still runs for every click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == R.id.refreshButton) {
                if (clickCallback != null) {
                    clickCallback.onRefreshClick();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * A reconnect subscribes again through loadSymbol, which first releases the previous
     * subscription.
     */
    @Override
    public void onServerConnected() {
        DebugLog.info("RDLog", "AA onF1NetServerIsConnect");
        loadSymbol();
    }
}

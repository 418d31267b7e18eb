/*
 * Shows a compact quote card for one symbol: a price line, two signed price values, and two scaled
 * numbers with a unit suffix. onAttach finds the SymbolProvider and DetailListener on the parent
 * fragment or the host activity. onDataLoaded and onServerConnected call loadSymbol, which
 * registers the symbol with requestQueue and fetches its quote and market status. Quote and list
 * updates that match the stored service and symbol id redraw through refreshValues, while trade
 * and info updates only recolor the change text. applyTheme must run before any redraw, because it
 * sets the scaling helper and the row count that refreshValues divides by.
 */
package melreRen.fragment.StockOverview.Info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

import app.model.ToggleState;

import ui.BidAskPresenter;
// 個股資訊小卡：報價、高低價與量
public class MFStockInfoFragment extends BaseInfoFragment
{
    /**
     * Set in onAttach from the parent fragment or the activity; its symbol decides what loadSymbol
     * registers.
     */
    private SymbolProvider          symbolProvider;

    /**
     * Ids of the current registration. symbolId stays null until the first successful loadSymbol,
     * and both loadSymbol and onDataCleared use that to skip unregistering.
     */
    private String symbolId = null;
    private SymbolQuote symbolData = null;
    /**
     * Built from symbolData and quoteDetail. Its isAltSession flag picks the field set in
     * refreshValues and the color in setPriceColor.
     */
    private BidAskPresenter quoteState = null;
    private ToggleState quoteDetail= null;
    private byte serviceId;

    private ScreenAdapter           displayHelper = null;
    /**
     * Row count read from a resource in applyTheme; it holds -1 until then.
     */
    private int columnCount = -1;

    // UI 元件
    private PriceTextView   priceView;
    private TextView        highText;
    private TextView        lowText;
    private TextView        openText;
    private TextView        changeText;
    private TextView        volumeText;
    private TextView        ratioText;
    private View            dividerView;
    private TextView        detailButton;
    private DetailListener          detailListener;

    /** 載入股票商品資料，並初始化相關狀態 */
    private void loadSymbol()
    {
        final SymbolObj symbol = symbolProvider.getSymbol(); // 取得商品物件
        // A null symbol leaves any earlier registration and data in place.
        if (null == symbol)
            return; // 若商品不存在則直接返回

        // 先取消訂閱舊商品
        if (null != symbolId)
            requestQueue.unRegSymbol(serviceId, symbolId); // 取消即時報價訂閱

        // The old ids must be unregistered before these lines overwrite them; otherwise the
        // previous subscription could no longer be released.
        serviceId = symbol.getServiceId(); // 更新服務 ID
        symbolId = symbol.getSymbolId();   // 更新商品代碼
        requestQueue.regSymbol(serviceId, symbolId); // 登記目前商品

        // 取得商品資料物件
        symbolData = requestQueue.getData(serviceId, symbolId);
        quoteDetail = requestQueue.getMarketStatus(serviceId, symbolId);

        // The presenter is built even when symbolData is null; refreshValues fetches the data
        // again and rebuilds the presenter once data exists.
        quoteState = new BidAskPresenter(symbolData, quoteDetail);

        // 若資料存在則刷新顯示
        if (null != symbolData)
            refreshValues();
    }

    /** 根據漲跌狀態設定報價顏色 */
    private void setPriceColor(TextView changeTextView)
    {
        // Alternate sessions always use cyan. Otherwise field 40 is cast to int and mapped by
        // SymbolColors.getStateColor.
        changeTextView.setTextColor(quoteState.isAltSession() ? SymbolColors.colorCyan : SymbolColors.getStateColor((int)symbolData.getValue(40)));
    }

    /**
     * Shortens large values by integer division. For example, 12,345,678 is at least 10,000,000,
     * so it shows as 12; 234,567 is at least 100,000, so it shows as 234. Smaller or negative
     * values use the quote's own display text. The suffix is always chosen from the full,
     * undivided value and the service id.
     */
    private void setValueText(TextView textView, int field)
    {
        final int allValue = (int) symbolData.getValue(field);
        int value = allValue;
        String text;
        if(value /10000000 >=1)
        {
            value = value / 1000000;
            text = String.valueOf(value);
        }
        else if (value /100000 >=1)
        {
            value = value / 1000;
            text = String.valueOf(value);
        }
        else
        {
            text = symbolData.getDisplayText(field);
        }

        final String format = String.format("%s%s",
                text,
                VolumeTextUtil.unitSuffix(String.valueOf(allValue), serviceId));
        textView.setText(format);
    }

    /** 根據市場類型刷新所有數值欄位 */
    private void refreshValues()
    {
        // 載入時尚無資料則重新取得
        if (null == symbolData)
        {
            // Data may not exist yet when loadSymbol runs. Each redraw retries the fetch and
            // returns silently until it succeeds.
            symbolData = requestQueue.getData(serviceId, symbolId);
            if (null == symbolData)
                return;
            quoteState = new BidAskPresenter(symbolData, quoteDetail);
        }

        int openField   = 0;
        int highField   = 6;
        int lowField    = 7;
        int changeField;

        // In an alternate session every field comes from the alternate set. Otherwise only the
        // change field depends on service 17, which selects 148 instead of 2; the ratio below
        // switches from 1 to 147 the same way.
        if (quoteState.isAltSession())
        {
            openField = 83;
            highField = 116;
            lowField = 117;
            changeField = 84;
        }
        else
        {
            changeField = serviceId == 17 ? 148 : 2;
        }

        PriceTextView.bindPriceDefault(priceView, symbolData, openField);
        // The size passed is the screen height times 8, divided by columnCount and truncated. For
        // example, a 1920-pixel screen with 40 rows gives 384.
        PriceTextView.bindPriceSignedDefault(highText, symbolData, highField, getActivity(), (int) (displayHelper.getMetrics().heightPixels * 8.0 / columnCount));
        PriceTextView.bindPriceSignedDefault(lowText, symbolData, lowField, getActivity(), (int) (displayHelper.getMetrics().heightPixels * 8.0 / columnCount));
        setValueText(changeText, changeField);
        setValueText(ratioText, serviceId == 17 ? 147 : 1);

        setPriceColor(changeText);
    }

    /** 即時報價更新 */
    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> fieldIDList)
    {
        // Only updates for the registered service and symbol cause a redraw.
        if (this.serviceId == serviceId && this.symbolId.equals(symbolId))
            refreshValues();
    }

    /** 資料變更事件 */
    @Override
    public void onSymbolInfoUpdated(byte serviceId, String symbolId)
    {
        // Info changes only recolor the change text through onTradeUpdated; they do not redraw the
        // values.
        onTradeUpdated(serviceId, symbolId);
    }

    /** 資料更新 */
    @Override
    public void onServerConnected()
    {
        // A reconnect runs loadSymbol again, which unregisters and then re-registers the current
        // symbol.
        loadSymbol();
    }

    /** 商品資料更新 */
    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> fieldIDList)
    {
        if (this.serviceId == serviceId && this.symbolId.equals(symbolId))
            refreshValues();
    }

    /** 重新載入資料 */
    @Override
    protected void onDataLoaded()
    {
        loadSymbol();
    }

    /** 取消目前商品的登記 */
    @Override
    protected void onDataCleared()
    {
        if (null != symbolId)
            requestQueue.unRegSymbol(serviceId, symbolId);
    }

    /** 取得 Layout ID */
    @Override
    protected int getLayoutId()
    {
        return R.layout.mfStockInfoFragment;
    }

    /** 初始化 UI 元件 */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView)
    {
        priceView = rootView.findViewById(R.id.priceValue);
        highText = rootView.findViewById(R.id.highValue);
        lowText = rootView.findViewById(R.id.lowValue);
        openText = rootView.findViewById(R.id.itemTitle);
        changeText = rootView.findViewById(R.id.itemValue);
        volumeText = rootView.findViewById(R.id.secondItemTitle);
        ratioText = rootView.findViewById(R.id.secondItemValue);
        dividerView = rootView.findViewById(R.id.divider);
        detailButton = rootView.findViewById(R.id.detailButton);
    }

    /** 初始化子 Fragment（無） */
    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView)
    {
    }

    /** 設定按鈕點擊事件 */
    @Override
    protected void setupListeners(View rootView)
    {
        detailButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                // The click goes to the listener found in onAttach before the analytics helper
                // records it.
                detailListener.onDetailClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /** 套用主題與 UI 比例 */
    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter)
    {
        // The adapter argument is not used; a scaled instance built from the context does the
        // sizing.
        displayHelper = ScaledScreenAdapter.getScaledInstance(requireContext());

        columnCount = getResources().getInteger(R.integer.mfStockInfoRows);
        displayHelper.adaptTextView(priceView);
        displayHelper.adaptTextView(highText);
        displayHelper.adaptTextView(lowText);
        displayHelper.adaptTextView(openText);
        displayHelper.adaptTextView(changeText);
        displayHelper.adaptTextView(volumeText);
        displayHelper.adaptTextView(ratioText);
        displayHelper.adaptView(dividerView);
        displayHelper.adaptTextView(detailButton);
    }

    /** 綁定 SymbolProvider 與 DetailListener */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        // The context is checked after the parent fragment, so when both implement an interface,
        // the activity wins.
        if (parentFragment instanceof SymbolProvider)
            symbolProvider = (SymbolProvider) parentFragment;
        if (context instanceof SymbolProvider)
            symbolProvider = (SymbolProvider) context;
        if (parentFragment instanceof DetailListener)
            detailListener = (DetailListener) parentFragment;
        if (context instanceof DetailListener)
            detailListener = (DetailListener) context;
    }

    /** 解除綁定 */
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the fragment holds no reference to its parent or activity after detaching.
        symbolProvider = null;
        detailListener = null;
    }

    /** 價格更新 */
    @Override
    public void onTradeUpdated(byte serviceId, String symbolId)
    {
        // Only recolors, and only once data exists for the matching symbol, because setPriceColor
        // reads symbolData.
        if (null != symbolData && this.serviceId == serviceId && this.symbolId.equals(symbolId))
            setPriceColor(changeText);
    }

    /**
     * 提供商品物件介面
     */
    public interface SymbolProvider
    {
        /**
         * May return null, in which case loadSymbol does nothing.
         */
        SymbolObj getSymbol();
    }

    /**
     * 詳情按鈕點擊事件介面
     */
    public interface DetailListener
    {
        void onDetailClick();
    }
}

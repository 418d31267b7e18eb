/*
 * Waits for one symbol's quote and tells a ProgressListener whether it became ready or timed out,
 * passing the market id from the SymbolSource. setCallbacks must come before onDataLoaded, which
 * registers the symbol, checks cached data at once, and otherwise starts a once-per-second
 * countdown on the handler. Quote and list updates for the registered symbol re-run the readiness
 * check. Whichever of readiness or timeout comes first stops the other: readiness sets the count
 * to 0, and a timeout leaves it below 1. setUseSpinner, read in applyTheme, chooses between a
 * spinner and a loading text.
 */
package melreRen.fragment.StockOverview.Info;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;

import java.util.ArrayList;

import request.LoginAuthInfo;

public class ProgressBarFragment extends BaseInfoFragment
{
    private int             marketId = 0;
    private byte            serviceId = (byte)0;
    private String          symbolId = "";
    private SymbolQuote     symbolData = null;
    private TextView        messageText = null;
    private TextView        loadingText = null;
    private ProgressBar     progressBar = null;
    private int             timeoutSeconds = 5;
    private int             remainingSeconds = 5;
    /**
     * A Handler built with no looper argument posts to the thread that created the fragment, so
     * the countdown and its listener calls run on that thread.
     */
    private Handler         handler = new Handler();

    private boolean useSpinner = true;

    /** 商品來源 */
    private SymbolSource symbolSource;

    /** 資料就緒或逾時的 callback */
    private ProgressListener progressListener;

    /** 每秒倒數行為 */
    private Runnable countdownTask = new Runnable()
    {
        final int delayMillis = 1000;

        @Override
        public void run()
        {
            if (remainingSeconds <= 0)
            {
                showLoadFailure();
                progressListener.onTimeout(marketId);
                handler.removeCallbacks(this);
            }
            else
                handler.postDelayed(this, delayMillis);

            --remainingSeconds;
        }
    };

    /** 檢查資料是否已經可用 */
    private void checkDataReady()
    {
        // Ready means the quote exists, reports isReady and has field 50, and the countdown has
        // neither expired nor already completed.
        if (null != symbolData && symbolData.isReady()
                && remainingSeconds > 0 && symbolData.hasField(50))
        {
            DebugLog.debug("RDLOG", "[memoryData][IsDataReady]分類代碼:" + symbolData.getValue(50));
            handler.removeCallbacks(countdownTask);
            // Setting the count to 0 stops later updates from reporting readiness again and blocks
            // the countdown from starting in onDataLoaded.
            remainingSeconds = 0;
            progressListener.onDataReady(marketId);
        }
    }

    /** 顯示載入失敗訊息 */
    private void showLoadFailure()
    {
        // The failure message replaces both the spinner and the loading text.
        messageText.setText("無法取得[" + symbolId + "]報價資料");
        progressBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
    }

    /** 即時報價更新 */
    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> fieldIDList)
    {
        if (this.serviceId == serviceId && this.symbolId.equals(symbolId))
            checkDataReady();
    }

    /** 收到登入資訊後重新整理 */
    public void onAuthInfo(LoginAuthInfo authInfo)
    {
        refresh();
    }

    /** 資料載入完成 */
    @Override
    public void onServerConnected()
    {
    }

    /** 商品資料更新 */
    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> fieldIDList)
    {
        if (this.serviceId == serviceId && this.symbolId.equals(symbolId))
            checkDataReady();
    }

    /** 訂閱商品資料並開始倒數 */
    @Override
    protected void onDataLoaded()
    {
        // Without a listener, a source or a queue, nothing is registered and no countdown starts.
        if (null == progressListener || null == symbolSource || null == requestQueue)
            return;

        marketId = symbolSource.getMarketId();

        if (symbolSource.getSymbol() == null) return;
        serviceId = symbolSource.getSymbol().getServiceId();
        symbolId = symbolSource.getSymbol().getSymbolId();
        symbolName = symbolSource.getSymbol().getSymbolName();

        requestQueue.regSymbol(serviceId, symbolId);
        symbolData = requestQueue.getData(serviceId, symbolId);

        // Checked at once in case the quote is already cached and complete; the count starts
        // afresh first, so a load after an earlier countdown ended checks too.
        remainingSeconds = timeoutSeconds;
        checkDataReady();

        DebugLog.debug("RDLOG", "m_mbkQuoteServiceTask.RegSymbol:" + symbolId);

        // A timeout of 0 or less means no countdown, so onTimeout is never called; a quote found
        // ready above needs none either.
        if (timeoutSeconds > 0 && remainingSeconds > 0)
        {
            handler.post(countdownTask);
        }
    }

    /** 清除訂閱並停止倒數 */
    @Override
    protected void onDataCleared()
    {
        // The countdown is removed first, so no timeout is reported after clearing, even when no
        // symbol was registered.
        handler.removeCallbacks(countdownTask);

        // symbolId is empty only until onDataLoaded has set a symbol, so there is nothing to
        // unregister.
        if (symbolId.isEmpty())
            return;

        requestQueue.unRegSymbol(serviceId, symbolId);
        DebugLog.debug("RDLOG", "m_mbkQuoteServiceTask.UnRegSymbol:" + symbolId);
    }

    // ---------------------------- UI 初始化區 ----------------------------

    /** 回傳本頁 layout 資源 ID */
    @Override
    protected int getLayoutId()
    {
        return com.midero.wellaBex.R.layout.progressBarFragment;
    }

    /** 初始化 UI 元件（TextView / ProgressBar） */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView)
    {
        progressBar = rootView.findViewById(com.midero.wellaBex.R.id.loadingProgress);
        loadingText = rootView.findViewById(com.midero.wellaBex.R.id.loadingText);
        messageText = rootView.findViewById(com.midero.wellaBex.R.id.messageText);
    }

    /** 套用 UI 樣式縮放與版面調整 */
    @Override
    protected void applyTheme(View rootView, layout.ScreenAdapter adapter)
    {
        RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams)
                messageText.getLayoutParams();
        RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams)
                loadingText.getLayoutParams();

        // The spinner layout centers both texts vertically. The text layout hides the spinner and
        // moves both texts down by a scaled margin of 14.
        if (useSpinner)
        {
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.INVISIBLE);
            messageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            loadingParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        else
        {
            progressBar.setVisibility(View.INVISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            messageParams.setMargins(0, adapter.scaleY(14.0), 0, 0);
            loadingParams.setMargins(0, adapter.scaleY(14.0), 0, 0);
        }
        messageText.setLayoutParams(messageParams);
        loadingText.setLayoutParams(loadingParams);
    }

    /**
     * 設定商品來源與進度回呼。
     */
    public void setCallbacks(SymbolSource symbolSource, ProgressListener progressListener)
    {
        // onDataLoaded reads both, and the countdown also calls the listener, so set them before
        // data loads.
        this.symbolSource = symbolSource;
        this.progressListener = progressListener;
    }

    /** 設定載入時顯示 Spinner 或 Loading 字樣 */
    public void setUseSpinner(boolean useSpinner)
    {
        this.useSpinner = useSpinner;
    }

    /** 商品來源介面 */
    public interface SymbolSource
    {
        SymbolObj getSymbol();

        int getMarketId();
    }

    /** 資料就緒或逾時的事件回傳介面 */
    public interface ProgressListener
    {
        void onDataReady(int marketId);
        void onTimeout(int marketId);
    }
}

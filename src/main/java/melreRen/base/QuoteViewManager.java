package melreRen.base;

import android.content.Context;

import app.broker.BrokerServiceBinder;
import app.broker.BrokerServiceBinder.BindListener;
import broker.BrokerListener;
import app.log.DebugLog;
import app.market2.NewsDetailLauncher;
import app.market2.QuoteDataManager;

import java.util.ArrayList;

import request.SymbolGroup2;

/**
 * 行情視景主機
 */
public class QuoteViewManager implements BindListener {

    //====================================================================================
    //  Callback interface
    //====================================================================================

    /**
     * Quote 介面
     */
    public interface QuoteCallback {
        void onDisconnected();// Quote Service not ready

        void onQuoteReceived(QuoteDataManager dataManager, NewsDetailLauncher launcher);

        void onDataChanged();
    }

    /**
     * Quote 介面 of fragments: the data manager is bound to the listener when the service is ready.
     */
    public interface QuoteDataListener {
        void onDisconnected();// Quote Service not ready

        void bindDataManager(QuoteDataManager dataManager, NewsDetailLauncher launcher);
    }

    //====================================================================================
    //  Class member
    //====================================================================================

    protected Context context;                     // 隸屬的 app context
    /**
     * Views are added once, since addView checks for duplicates, and are never removed here. They
     * all receive the login start and stop on every service state change.
     */
    protected ArrayList<MBkView> views = new ArrayList<>();       // 引用的報價視景
    private BrokerServiceBinder client;            // broker service 跟通行物件
    private QuoteCallback listener;               // 行情改變時之通知物件

    /**
     * 行情視景主機
     *
     * @param listener broker 監聽物件
     * @param callback 行情改變時之通知物件
     */
    public QuoteViewManager(BrokerListener listener, QuoteCallback callback) {

        this.listener = callback;
        this.client = new BrokerServiceBinder(listener, this);
    }

    /**
     * 行情視景主機 of a fragment
     *
     * @param listener broker 監聽物件
     * @param callback 行情服務就緒時接收行情資料主機之物件
     */
    public QuoteViewManager(BrokerListener listener, final QuoteDataListener callback) {
        this(listener, new QuoteCallback() {
            @Override
            public void onDisconnected() {
                callback.onDisconnected();
            }

            @Override
            public void onQuoteReceived(QuoteDataManager dataManager, NewsDetailLauncher launcher) {
                callback.bindDataManager(dataManager, launcher);
            }

            @Override
            public void onDataChanged() {
            }
        });
    }

    /**
     * 新增一個 Quote view，已加入者不重複加入
     */
    public void addView(MBkView view) {
        // contains uses equals, so an equal but distinct view counts as already added.
        if (true == views.contains(view)) {
            return;
        }
        views.add(view);
    }

    /**
     * 初始化
     *
     * @param context context
     */
    public void init(Context context) {
        // The context is stored before binding because stop and disconnect later reuse it.
        this.context = context;
        client.bindService(context);
    }

    /**
     * resume the client to requesting data.
     */
    public void resume(Context context) {
        this.context = context;
        client.startService(context);
    }


    /**
     * restart, entry point for restarting this component.
     */
    public void restart() {
        // Unbinding before binding again keeps two bindings from overlapping. The stored context
        // is reused, so init or resume must have run first.
        this.disconnect();
        this.init(context);

        // The views restart login right away without waiting for onServiceReady; startLogin runs
        // again once the service binds.
        for (MBkView view : views) {
            view.startLoginWithoutContext();
        }
    }

    /**
     * stop the client to requesting any data.
     */
    public void stop() {
        DebugLog.info("RDLOG", "====================== Quote Service stop ======================");
        client.stopService(context);
    }


    /**
     * Hands a keyword search answer to every view.
     */
    public void dispatchSymbolSource(SymbolGroup2 symbolGroup) {
        for (MBkView view : views) {
            view.onSymbolSourceUpdated(symbolGroup);
        }
    }

    /**
     * 退出行情服務主機
     */
    public void disconnect() {
        client.unbindService(context);
    }

    @Override
    public void onServiceReady(QuoteDataManager dataManager, NewsDetailLauncher launcher) {
        // The manager is handed over before onDataChanged so that listeners refreshing their data
        // already see the new service.
        listener.onQuoteReceived(dataManager, launcher);
        listener.onDataChanged();

        for (MBkView view : views) {
            view.bindQueue(new QuoteRequestQueue(dataManager));
            view.startLogin();
        }
    }

    @Override
    public void onServiceLost() {
        // Views stop logging in before the listener is told, so no view keeps using the lost
        // service.
        for (MBkView view : views) {
            view.stopLogin();
            view.bindQueue(null);
        }

        listener.onDisconnected();
        // Passing nulls clears the listener's service reference after a disconnect.
        listener.onQuoteReceived(null, null);
    }
}

/*
 * Binds a caller to MBkService and passes the session it returns to a BindListener. bindService
 * starts an asynchronous bind. When Android later calls onServiceConnected, the binder registers
 * the config listener, and the returned MarketDataHost is handed on. unbindService undoes this in
 * order: it notifies the listener, removes the config listener, clears the references and then
 * unbinds. startService and stopService run the service apart from binding, and the started flag
 * lets stopService skip a stop that was never needed.
 */
package app.broker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import app.log.DebugLog;

import app.market2.MarketDataHost;
import app.market2.NewsDetailLauncher;
import app.market2.QuoteDataManager;
import news.view.BrokerListener;
import renvaTra.ListenerBinder;
import renvaTra.MBkService;

public class BrokerServiceBinder {

    /**
     * onServiceReady is called only from onServiceConnected, and onServiceLost only from
     * unbindService; a disconnect from the system side notifies neither.
     */
    public interface BindListener {
        void onServiceReady(QuoteDataManager dataManager, NewsDetailLauncher launcher);
        void onServiceLost();
    }

    private BrokerListener config;
    private MarketDataHost session;
    private BindListener listener;
    private ListenerBinder binder;
    private boolean started = false;
    /**
     * Holds the result of Context.bindService, so unbindService calls Context.unbindService only
     * for a bind the system accepted.
     */
    private boolean bound = false;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to return a ListenerBinder from onBind; any other
            // IBinder throws ClassCastException here.
            binder = (ListenerBinder) service;
            session = binder.addListener(config);
            // The session serves as both the data manager and the launcher.
            listener.onServiceReady(session, session);
        }
    };

    public BrokerServiceBinder(BrokerListener config, BindListener listener) {
        this.config = config;
        this.listener = listener;
    }

    public void bindService(Context context) {
        if (context == null) {
            DebugLog.warn("RDLog", "bind service with null context");
            return;
        }
        bound = context.bindService(new Intent(context, MBkService.class), connection, Context.BIND_AUTO_CREATE);
        // This is set even when bindService returned false, so a later stopService still tries to
        // stop the service.
        started = true;
    }

    public void startService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, MBkService.class);
            intent.putExtra("SERVICE_KEY", 6214);
            context.startForegroundService(intent);
        } else {
            context.startService(new Intent(context, MBkService.class));
        }
        started = true;
    }

    public void stopService(Context context) {
        if (started) {
            // started is cleared only when stopService reports that a running service was stopped;
            // otherwise the next call tries again.
            if (context.stopService(new Intent(context, MBkService.class))) {
                started = false;
            }
        }
    }

    public void unbindService(Context context) {
        if (binder != null) {
            listener.onServiceLost();
            binder.removeListener(config);
            session = null;
            binder = null;
        }
        if (bound) {
            if (context == null) {
                DebugLog.warn("RDLog", "unbind service with null context");
                return;
            }
            context.unbindService(connection);
            bound = false;
        }
    }
}

/*
 * A lazily created singleton that runs one quote-server login using two flags: loggingIn while a
 * bind is pending and loggedIn once the server accepts. login creates a QuoteViewManager with this
 * object as both its listener and its callback, then calls init with the stored context. The
 * service's answers arrive as BrokerListener calls, which lead to loginSucceeded or loginFailed.
 * Those two act only while loggingIn is set, so answers that arrive after a finish, cancel or
 * disconnect are ignored. init must come first, because login passes the stored context on.
 */
package melreRen.base;

import android.content.Context;

import app.AppSettings;
import app.market2.NewsDetailLauncher;
import app.market2.QuoteDataManager;
import broker.BrokerListener;
import request.LoginAuthInfo;
import request.StatusPacket;

/**
 * Logs in to the quote server: binds the quote service, which sends the login when it connects,
 * and reports the server's answer to one QuoteListener. The login stays done until resetLogin.
 */
public class QuoteLoginManager implements BrokerListener, QuoteViewManager.QuoteCallback {

    private static QuoteLoginManager instance = null;

    private Context context = null;
    private QuoteViewManager viewManager = null;
    private QuoteListener listener = null;
    private boolean loggingIn = false;
    private boolean loggedIn = false;

    /**
     * Only creation is synchronized; the flags are read and written without any lock.
     */
    public static synchronized QuoteLoginManager getInstance() {
        if (instance == null) {
            instance = new QuoteLoginManager();
        }
        return instance;
    }

    /**
     * Must run before login; the context binds the quote service, which reads the account from
     * the settings itself.
     */
    public void init(Context context, AppSettings settings) {
        this.context = context;
    }

    /**
     * A login already done is reported at once; a login under way only takes the new listener.
     */
    public void login(QuoteListener listener) {
        // The listener is replaced on every call, so only the latest caller hears the result; a
        // caller arriving mid-login gets the outcome of the login already under way.
        this.listener = listener;
        if (loggedIn) {
            listener.onLoginSuccess();
            return;
        }
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        // The view manager is reused across logins, but init runs again each time a new login
        // starts.
        if (viewManager == null) {
            viewManager = new QuoteViewManager(this, this);
        }
        viewManager.init(context);
    }

    /**
     * Lets the next login call start over.
     */
    public void resetLogin() {
        loggingIn = false;
        loggedIn = false;
    }

    /**
     * Drops a login still under way; a finished login is kept.
     */
    public void cancelIfLoggingIn() {
        if (!loggingIn) {
            return;
        }
        // loggingIn is cleared before disconnecting, so a later onDisconnected finds nothing
        // active and does not notify the listener.
        loggingIn = false;
        if (viewManager != null) {
            viewManager.disconnect();
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    private void loginSucceeded() {
        // Drops answers that arrive outside a login; for example, a second type 3, code 23 result
        // after success finds loggingIn false and changes nothing.
        if (!loggingIn) {
            return;
        }
        loggingIn = false;
        loggedIn = true;
        if (listener != null) {
            listener.onLoginSuccess();
        }
    }

    private void loginFailed(int code, String message) {
        if (!loggingIn) {
            return;
        }
        // loggedIn is already false whenever loggingIn is set, so after a failure the next login
        // call starts a fresh bind.
        loggingIn = false;
        if (listener != null) {
            listener.onLoginError(code, message);
        }
    }

    @Override
    public void onQuoteReceived(QuoteDataManager dataManager, NewsDetailLauncher launcher) {
        // A service that logged in before this bind already holds the server's answer.
        if (dataManager != null && dataManager.getLoginAuthInfo() != null) {
            onLoginAuthInfo(dataManager.getLoginAuthInfo());
        }
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onDisconnected() {
        // The listener is told only when a login was pending or done; a disconnect while idle
        // reports nothing.
        boolean wasActive = loggingIn || loggedIn;
        loggingIn = false;
        loggedIn = false;
        if (wasActive && listener != null) {
            listener.onDisconnected();
        }
    }

    @Override
    public void onLoginAuthInfo(LoginAuthInfo loginAuthInfo) {
        if (loginAuthInfo.isAuthError()) {
            loginFailed(loginAuthInfo.status2, loginAuthInfo.getPlanDescription());
        } else {
            loginSucceeded();
        }
    }

    @Override
    public void onStatusPacket(StatusPacket statusPacket) {
        // Packets that are not failures are ignored; success comes only from auth info or the type
        // 3, code 23 result.
        if (statusPacket.isFailure()) {
            loginFailed(statusPacket.code, statusPacket.describe());
        }
    }

    /**
     * The service reports a finished login as type 3, code 23.
     */
    @Override
    public void onResultError(int type, int errorCode) {
        if (3 == type && 23 == errorCode) {
            loginSucceeded();
        }
    }

    /**
     * The service gave up connecting (5003): a login under way ends as a lost service (unbinding
     * it, so that the next login binds anew and the service starts connecting again).
     */
    @Override
    public void closeConnection() {
        if (loggingIn && viewManager != null) {
            viewManager.disconnect();
        }
    }

    @Override
    public void onConnectFailed() {
        loginFailed(0, "");
    }

    /**
     * res tells how the message is shown (see QuoteListener.onMessage).
     */
    @Override
    public void onServerMessage(byte res, String message) {
        if (listener != null) {
            listener.onMessage(res, message);
        }
    }

    @Override
    public void onServerMessage(String message) {
        // A message without a display type is shown as a dialog (0).
        if (listener != null) {
            listener.onMessage(0, message);
        }
    }
}

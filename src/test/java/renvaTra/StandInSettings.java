/*
 * Prepares the app's process-wide singletons for a test against a local quote server on HOST:2343.
 * apply clears what an earlier test left (config, quote engine, login info, symbol files), then
 * stores the host and user id. quoteLogin starts a fresh login, and serve starts the server. They
 * rely on resetSingleton, which nulls a static field by reflection so the next getInstance makes a
 * new object.
 */
package renvaTra;

import android.content.Context;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Points the app at a quote stand-in as a run's settings do (preference KEY_QuoteHost of
 * BrokerConfig, the user id the quote login sends). The client's PS port is fixed (2343), so tests
 * run their stand-in on HOST, clear of one a run may have on 127.0.0.1.
 */
public final class StandInSettings {

    public static final String HOST = "127.0.0.2";

    private StandInSettings() {
    }

    /** BrokerConfig keeps the preferences of the first context it saw; each test starts it anew. */
    public static void reset() throws Exception {
        resetSingleton(BrokerConfig.class, "instance");
    }

    /**
     * Also ends a quote engine an earlier test's service left running (QuoteManager keeps the first
     * client it was given, with that client's user id), its login and its symbol files.
     */
    public static void apply(String host, String userId) throws Exception {
        // reset comes first so the getInstance at the end builds BrokerConfig on this
        // application's preferences.
        reset();
        app.market.QuoteManager.shutdown();
        app.market.LoginInfoHolder.getInstance().setLoginInfo(null);
        // the symbol files an earlier test's login fetched (kept once ready, the database left open)
        app.market.SymbolFetchManager.clearInstance();
        resetSingleton(app.config.parser.SymbolManager.class, "instance");
        app.symbols.SymbolDatabaseManager.getInstance().closeAll();
        Context app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the host is stored before anything reads it.
        app.getSharedPreferences("MBkServiceSettings", 0).edit().putString("KEY_QuoteHost", host).commit();
        BrokerConfig.getInstance(app).setUserId(userId);
    }

    /** The login screen's quote login (QuoteLoginManager, a new one), its answers left unheard. */
    public static void quoteLogin(Context context) throws Exception {
        // The singleton is cleared first, so getInstance builds a new manager for this context.
        resetSingleton(melreRen.base.QuoteLoginManager.class, "instance");
        melreRen.base.QuoteLoginManager.getInstance().init(context, null);
        melreRen.base.QuoteLoginManager.getInstance().login(new melreRen.base.QuoteListener() {
            public void onDisconnected() { }
            public void onLoginError(int code, String message) { }
            public void onMessage(int isConfirm, String msg) { }
            public void onLoginSuccess() { }
        });
    }

    /** Starts a stand-in on HOST:2343 serving the data file. */
    public static standin.quote.QuoteServer serve(java.nio.file.Path data) throws Exception {
        // Retries a busy port every 100 ms, up to 50 tries or about 5 s, then rethrows the
        // BindException.
        for (int tries = 1; ; tries++) {
            try {
                return new standin.quote.QuoteServer(data, HOST, 2343).start();
            } catch (java.net.BindException e) {
                // the port of the stand-in an earlier test stopped may take a moment to be free
                if (tries == 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    public static void resetSingleton(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        // Setting through null works only on a static field; an instance field makes set throw.
        f.set(null, null);
    }
}

/*
 * Clears what static fields and live threads keep from the earlier test before each test's
 * application state is set up. The quote service and its threads are ended first, then the quote
 * engine, the settings singletons, the symbol singletons and databases, and finally the push
 * listeners.
 */
package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import renvaTra.StandInSettings;

/**
 * Each test's app starts as in a new process. Robolectric gives each test a new application, but the app's
 * singletons are static and its threads go on in the sandbox that all test classes share, so what an earlier test's
 * app left would reach the next test, whatever the order of the classes. Before each test's application is set up
 * this ends the quote service the earlier test bound and any quote thread still running (a destroyed service's
 * thread misses its stop when the interrupt comes during a SharedPreferences commit, which swallows it; it would take
 * the packets of the one QuoteManager), the quote engine (QuoteManager keeps the first client it was given, with its
 * user id), the symbol table its login loaded (SymbolManager) and the settings kept on the earlier application's
 * context (AppSettings, BrokerConfig), the symbol files' cache and the push answers' listeners. Robolectric finds
 * it in META-INF/services.
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            AppHost.endQuoteService();
            // Threads are matched by class name; each quote thread gets up to 50 interrupts with a
            // 100 ms join after each, about 5 s at most, and the interrupt is repeated in case one
            // is swallowed.
            for (Thread t : Thread.getAllStackTraces().keySet())
                for (int i = 0; i < 50 && t.isAlive() && t.getClass().getName().equals("renvaTra.MBkService$QuoteThread"); i++) {
                    t.interrupt();
                    t.join(100);
                }
            app.market.QuoteManager.shutdown();
            StandInSettings.reset();
            // The static field names are passed as strings, so they have to match the fields'
            // names in the app's classes.
            StandInSettings.resetSingleton(app.AppSettings.class, "settings");
            StandInSettings.resetSingleton(app.info.BaseAppInfo.class, "instance");
            // the symbol files an earlier test's login fetched (their database left open in its files directory)
            app.market.SymbolFetchManager.clearInstance();
            StandInSettings.resetSingleton(app.config.parser.SymbolManager.class, "instance");
            app.symbols.SymbolDatabaseManager.getInstance().closeAll();
            StandInSettings.resetSingleton(app.config.parser.SymbolFileCache.class, "instance");
            // the push answers' listeners: an earlier test's resumed screens (a late answer would reach them)
            java.lang.reflect.Field listeners = com.midero.wellaBex.PushManager.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((java.util.List<?>) listeners.get(null)).clear();
        } catch (Exception e) {
            // Any failure, a missing field included, stops the setup instead of letting a test run
            // on an earlier test's state.
            throw new IllegalStateException(e);
        }
    }
}

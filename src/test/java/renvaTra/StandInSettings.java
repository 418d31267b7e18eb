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

    public static void apply(String host, String userId) throws Exception {
        reset();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MBkServiceSettings", 0).edit().putString("KEY_QuoteHost", host).commit();
        BrokerConfig.getInstance(app).setUserId(userId);
    }

    public static void resetSingleton(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}

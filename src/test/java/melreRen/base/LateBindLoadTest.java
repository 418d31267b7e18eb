/*
 * Checks that MBkFragment calls onDataReady exactly once per screen, whichever comes first. When
 * the screen is bound while disconnected, the load happens at onConnected. When the data manager
 * already reports isConnected, the load happens inside bindDataManager itself. The data manager is
 * a dynamic proxy, so no service is needed.
 */
package melreRen.base;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.market2.QuoteDataManager;

/**
 * A screen loads its data once the quote server is connected: at the connect when it was bound
 * before, at its bind when the connection was already up (a tab opened later).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LateBindLoadTest {

    /** A tab that counts its loads. */
    public static class Tab extends MBkFragment {
        /**
         * Number of onDataReady calls; each check expects exactly one.
         */
        int loads;

        @Override
        protected void onDataReady() {
            loads++;
        }
    }

    /**
     * Boolean methods answer false except isConnected, which answers the given flag, and methods
     * returning objects answer null.
     */
    private static QuoteDataManager service(final boolean connected) {
        return (QuoteDataManager) Proxy.newProxyInstance(LateBindLoadTest.class.getClassLoader(),
                new Class<?>[]{QuoteDataManager.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return method.getName().equals("isConnected") && connected;
                    if (type == int.class || type == long.class || type == byte.class) return 0;
                    return null;
                });
    }

    @Test
    public void aTabLoadsOnceWhetherBoundBeforeOrAfterTheConnection() {
        Tab early = new Tab();
        early.bindDataManager(service(false), null);
        // A disconnected manager at bind time must not trigger a load.
        assertEquals(0, early.loads);
        early.onConnected();                        // the service's connect (reply 57)
        assertEquals(1, early.loads);

        Tab late = new Tab();
        late.bindDataManager(service(true), null);
        // No onConnected call here: the load comes from the bind alone because the proxy reports a
        // connection.
        assertEquals(1, late.loads);
    }
}

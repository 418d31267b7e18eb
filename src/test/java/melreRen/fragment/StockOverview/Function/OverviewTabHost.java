/*
 * Gives the overview tab tests a shared way to host one tab and feed it fake services. service()
 * creates an interface proxy whose answers come from an InvocationHandler, and defaultValue and
 * DEFAULTS supply zero, false or null answers. open() starts an activity, adds the fragment, binds
 * the proxies and then reports the connection.
 */
package melreRen.fragment.StockOverview.Function;

import androidx.fragment.app.FragmentActivity;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;

import melreRen.base.MBkFragment;

/**
 * Hosts one tab of the stock overview on a started activity and hands it a quote service, the way
 * the overview's quote view does once the service is bound.
 */
public final class OverviewTabHost {

    /**
     * Every test host returns this symbol, so its service byte 16 and id "2330" must match the
     * caches and logins that the tests build.
     */
    public static final SymbolObj SYMBOL = new SymbolObj("2330", "台積電", (byte) 16);

    private OverviewTabHost() {
    }

    /** A quote service (or launcher) whose calls answer false, 0 or null unless answers says otherwise. */
    @SuppressWarnings("unchecked")
    public static <T> T service(Class<T> type, InvocationHandler answers) {
        // java.lang.reflect.Proxy accepts only interfaces, so type must be an interface, and every
        // call on it goes to answers.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, answers);
    }

    /**
     * Primitive return types get a boxed zero or false, because a proxy that returns null for a
     * primitive throws NullPointerException.
     */
    public static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == char.class) return (char) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }

    public static final InvocationHandler DEFAULTS = (proxy, method, args) -> defaultValue(method.getReturnType());

    /** Adds the tab to a started host activity, binds the quote service and reports the link up. */
    public static <F extends MBkFragment> F open(Class<? extends FragmentActivity> hostClass, F tab,
                                               app.market2.QuoteDataManager dataManager) {
        // The activity is created and started but not resumed, and that is enough for commitNow to
        // create the fragment's view.
        FragmentActivity host = Robolectric.buildActivity(hostClass).create().start().get();
        // commitNow makes the view before the services are bound, so the tab can fill its views
        // when it connects.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.bindDataManager(dataManager, service(app.market2.NewsDetailLauncher.class, DEFAULTS));
        // Must follow bindDataManager, because the tab's connect handling uses the services bound
        // just before.
        tab.onConnected();
        return tab;
    }
}

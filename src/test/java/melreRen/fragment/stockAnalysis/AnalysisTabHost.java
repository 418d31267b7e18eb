/*
 * Acts as the activity for the analysis-tab tests. It answers every host interface with one shared
 * symbol and a row height of 0, and it builds interface proxies whose methods return primitive
 * defaults. open attaches a tab, binds its data manager and news launcher, and then calls
 * onConnected, in that order.
 */
package melreRen.fragment.stockAnalysis;

import androidx.fragment.app.FragmentActivity;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;

/**
 * Hosts one analysis tab the way the stock overview does (the activity supplies the symbol) and
 * gives it a quote service that answers every call with a default value.
 */
public class AnalysisTabHost extends FragmentActivity implements
        StockCalendarFragment.SymbolProvider,
        StockFinancialFragment.FinancialSymbolProvider,
        StockETFInfoFragment.SymbolProvider,
        StockBrokerOverBSFragment.RankHost {

    /**
     * The field is static and shared by every test in the package, and those tests also compare
     * symbol ids against it.
     */
    static SymbolObj symbol = new SymbolObj("2330", "台積電", (byte) 16);

    @Override
    public SymbolObj getSymbol() {
        return symbol;
    }

    @Override
    public int getRowHeight() {
        return 0;
    }

    /** An interface whose methods do nothing and return false, 0 or null. */
    @SuppressWarnings("unchecked")
    static <T> T inert(Class<T> type, InvocationHandler answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, answers);
    }

    /**
     * Returns a zero of the matching primitive type, because a proxy that returned null for a
     * primitive method would fail when unboxing. Reference types get null.
     */
    static Object defaultValue(Class<?> type) {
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

    static final InvocationHandler DEFAULTS = (proxy, method, args) -> defaultValue(method.getReturnType());

    /** Adds the tab to a started host and connects it to the given quote service. */
    static <F extends melreRen.base.MBkFragment> F open(F tab, app.market2.QuoteDataManager dataManager) {
        // Calling create and then start brings the activity far enough that commitNow can attach
        // the tab and build its view.
        AnalysisTabHost host = Robolectric.buildActivity(AnalysisTabHost.class).create().start().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.bindDataManager(dataManager, inert(app.market2.NewsDetailLauncher.class, DEFAULTS));
        // onConnected is called after bindDataManager, so the tab already has its manager when it
        // connects. The calendar test reads the range request captured during this step.
        tab.onConnected();
        return tab;
    }
}

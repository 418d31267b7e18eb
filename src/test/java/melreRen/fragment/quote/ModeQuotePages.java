/*
 * Shared setup for the quote-page tests. open binds the app's quote service, adds a fresh
 * ModeQuoteFragment to the activity, and replaces its private dataSource with a proxy. The proxy
 * reports the given mode, server mode, compact layout, the given rows and the user's column
 * layout. Callers then run onDataReady and the pending child transactions to get that mode's grid
 * fragment.
 */
package melreRen.fragment.quote;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import app.QuoteColumnConfig;
import app.quote2.StockItem;

/** A quote list page (ModeQuoteFragment) in a mode, with its rows, as a portfolio or list page gives them. */
final class ModeQuotePages {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private ModeQuotePages() {
    }

    static ModeQuoteFragment open(FragmentActivity activity, ModeQuoteFragment.E_QuoteMode mode,
                                  StockItem... rows) throws ReflectiveOperationException {
        host.AppHost.bindQuoteService();   // the page binds it when it starts
        ModeQuoteFragment page = ModeQuoteFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNow();
        // The rows are copied once into a mutable ArrayList, so every loadQuotes call returns that
        // same list object.
        ArrayList<StockItem> list = new ArrayList<>(Arrays.asList(rows));
        Field source = ModeQuoteFragment.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        // The source is set after commitNow, replacing the fragment's own before any test calls
        // onDataReady.
        source.set(page, Proxy.newProxyInstance(ModeQuotePages.class.getClassLoader(),
                new Class<?>[]{ModeQuoteFragment.QuoteDataSource.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getQuoteMode": return mode;
                        case "isServerMode": return true;
                        case "isCompactLayout": return true;   // no symbol file here to allow the rows
                        case "loadQuotes": return list;
                        // Read from QuoteColumnConfig on each call, so the page gets the
                        // activity's current user layout.
                        case "getDisplayConfig": return QuoteColumnConfig.getInstance(activity).getUserLayoutQuote();
                    }
                    return nothing(method.getReturnType());
                }));
        return page;
    }

    /** What an answer of a proxy that has none holds. */
    static Object nothing(Class<?> type) {
        // Answers false for boolean and 0 for int; every other return type gets null.
        return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : null;
    }
}

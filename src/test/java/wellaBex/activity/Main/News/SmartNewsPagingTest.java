/*
 * Drives SmartNewsFragment's portfolio news paging without a network. The main activity is opened
 * from a push onto the smart news page, and the fragment's data manager and detail launcher are
 * replaced by proxies that answer nothing. Each openNewsDetail call on those proxies is recorded
 * as a content request. The test feeds a news list, checks which sn each page requests, and
 * answers each page through onStockNewsContent so the fragment is free to load the next one. The
 * shared requested list is the only state between the proxy, answerAndClear and the assertions, so
 * each page must be answered and cleared before the next onLoadMore.
 */
package wellaBex.activity.Main.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.midero.wellaBex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.AppSettings;
import app.market2.NewsDetailLauncher;
import app.market2.QuoteDataManager;
import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;
import melreRen.ui.component.NotifyItem;
import host.AppHost;
import wellaBex.activity.Main.MainActivity;

/** The smart news (menu 1793) pages its portfolio news: ten stories' contents at a time, newest first. */
@RunWith(RobolectricTestRunner.class)
public class SmartNewsPagingTest {

    /**
     * Sn values from openNewsDetail calls, in the order the fragment made them; filled by the
     * proxy handler and emptied by answerAndClear.
     */
    private final List<String> requested = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before every test, so each MainActivity built in a test starts with the quote
        // service already bound through AppHost.
        AppHost.bindQuoteService();
    }

    /** Answers every call with nothing; records the sn of each news content request. */
    private <T> T fake(Class<T> type) {
        // The proxy implements only the given interface, and every method call goes through this
        // one handler. An unexpected call from the fragment therefore gets a default value instead
        // of failing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("openNewsDetail")) {
                // The fourth argument is taken as the sn; the cast throws if that argument is not
                // a String.
                requested.add((String) args[3]);
            }
            // Primitive return types need a boxed zero or false, because a null returned for a
            // primitive makes the proxy throw NullPointerException; object types get null.
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == byte.class) return (byte) 0;
            if (r == short.class) return (short) 0;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            if (r == char.class) return (char) 0;
            return null;
        }));
    }

    private static StockNewsContentItem content(String sn) {
        StockNewsContentItem item = new StockNewsContentItem();
        item.sSn = sn;
        item.sHeadline = "headline " + sn;
        item.sDatetime = "20240102093000";
        return item;
    }

    /**
     * Copies and clears before answering, so any request the fragment makes while receiving these
     * answers lands in an empty list instead of being mixed into this page's result.
     */
    private List<String> answerAndClear(SmartNewsFragment fragment) {
        List<String> page = new ArrayList<>(requested);
        requested.clear();
        for (String sn : page) {
            fragment.onStockNewsContent(content(sn));
        }
        return page;
    }

    @Test
    public void portfolioNewsArePagedTenAtATime() {
        Context context = RuntimeEnvironment.getApplication();
        // MainActivity's page switch reads today's date as a yyyyMMdd number.
        AppSettings.getInstance2(context).setTodaysDate("20240102");
        NotifyItem push = new NotifyItem();
        // The push handed to MainActivity as its NotifyItem extra; the cast at the fragment lookup
        // below relies on it bringing the main screen to SmartNewsFragment.
        push.m_nNotifyType = 11;
        push.setFunNo("F1001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("NotifyItem", push)).setup().get();
        // Runs pending main-looper tasks so the fragment transaction has committed before the
        // frame layout is queried.
        ShadowLooper.idleMainLooper();
        SmartNewsFragment fragment = (SmartNewsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frameLayout);
        fragment.bindDataManager(fake(QuoteDataManager.class), fake(NewsDetailLauncher.class));

        // 25 news of 6214, a symbol of the default first portfolio group, and one of no group.
        ArrayList<FDCNewsItem> news = new ArrayList<>();
        // Sn 1001 through 1025 all carry the same symbol, so 25 stories count as portfolio news:
        // pages of 10, 10 and 5.
        for (int sn = 1001; sn <= 1025; sn++) {
            FDCNewsItem item = new FDCNewsItem();
            item.sn = String.valueOf(sn);
            item.symbol = "6214";
            news.add(item);
        }
        FDCNewsItem other = new FDCNewsItem();
        other.sn = "1030";
        other.symbol = "9999";
        news.add(other);

        // The list is fed in ascending sn order, but the expected requests run from 1025 down, so
        // the fragment orders newest first. Sn 1030, of symbol 9999, is never requested although
        // it has the highest sn.
        fragment.onNewsListUpdate(news);
        assertEquals(Arrays.asList("1025", "1024", "1023", "1022", "1021", "1020", "1019", "1018", "1017", "1016"),
                new ArrayList<>(requested));

        // While a page is loading, scrolling asks for nothing more.
        fragment.onLoadMore(1);
        assertEquals(10, requested.size());
        // Answering all ten contents ends the loading state that made the call above ask for
        // nothing.
        answerAndClear(fragment);

        fragment.onLoadMore(1);
        assertEquals(Arrays.asList("1015", "1014", "1013", "1012", "1011", "1010", "1009", "1008", "1007", "1006"),
                answerAndClear(fragment));
        fragment.onLoadMore(1);
        assertEquals(Arrays.asList("1005", "1004", "1003", "1002", "1001"), answerAndClear(fragment));

        // Every portfolio story is loaded: no further page.
        fragment.onLoadMore(1);
        assertTrue(requested.isEmpty());
    }
}

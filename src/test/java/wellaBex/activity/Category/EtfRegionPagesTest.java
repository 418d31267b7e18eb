/*
 * Opens the ETF region pager activity with a region list passed in intent extras and checks how
 * its pages ask for their lists and switch layout. In the request tests the pager fragment is
 * found among the activity's fragments and bound to a quote service proxy and a feed proxy that
 * records each openTopic argument, then every child page is bound the same way. The recorded list
 * therefore shows which regions were asked for and in what order. Lists come back through the
 * activity's onIndexResult. Another test picks a menu item and checks the pager's quote mode.
 */
package wellaBex.activity.Category;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import app.AppSettings;
import app.market2.NewsDetailLauncher;
import app.market2.QuoteDataManager;
import groups.IndexResult;
import groups.TripleInfo;
import host.AppHost;
import melreRen.fragment.quote.ModeQuoteFragment.E_QuoteMode;
import melreRen.fragment.symbolCategory.FDC.FDCSymbolCateChildFragment;
import melreRen.fragment.symbolCategory.FDC.FDCSymbolCatePagerFragment;

/**
 * ETF區域's region pages (a page per region, opened at the one picked): each page asks for its
 * region's ETFs, one request at a time as the feed takes them, the next once a list came.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EtfRegionPagesTest {

    @Test
    public void eachRegionPageAsksForItsListInTurn() {
        List<String> asked = new ArrayList<>();
        // isConnected answers true, so the pages see a live connection; every other boolean
        // answers false, every numeric answer is 0 and everything else is null.
        QuoteDataManager service = (QuoteDataManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QuoteDataManager.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("isConnected")) return true;
                    if (type == boolean.class) return false;
                    if (type == int.class || type == long.class || type == byte.class) return 0;
                    return null;
                });
        // Records the first argument of each openTopic call, the region a page asks for; all other
        // calls return null.
        NewsDetailLauncher feed = (NewsDetailLauncher) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NewsDetailLauncher.class}, (proxy, method, args) -> {
                    if (method.getName().equals("openTopic")) asked.add((String) args[0]);
                    return null;
                });
        // Binds the app-wide quote service the activity looks for during setup.
        AppHost.bindQuoteService();
        ArrayList<SymbolObj> regions = new ArrayList<>(Arrays.asList(new SymbolObj("TWN", "台灣", (byte) 16),
                new SymbolObj("CHN", "中國", (byte) 16), new SymbolObj("USA", "美國", (byte) 16)));
        // Opened at CHN, the second of the three regions, with start index 1.
        FDCQuotePagerActivity page = Robolectric.buildActivity(FDCQuotePagerActivity.class,
                new Intent().putExtra("啟始進入點", 1).putExtra("進入點關鍵字", "CHN").putExtra("進入點清單", regions)
                        .putExtra("標題名稱", "追蹤地區")).setup().get();
        FDCSymbolCatePagerFragment pager = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof FDCSymbolCatePagerFragment) pager = (FDCSymbolCatePagerFragment) f;
        pager.bindDataManager(service, feed);   // the quote service comes: the pages are built
        // Lets the pager build and attach its child pages.
        ShadowLooper.idleMainLooper();
        // Only the pages the pager has created are found here and bound.
        for (Fragment f : pager.getChildFragmentManager().getFragments())
            if (f instanceof FDCSymbolCateChildFragment) ((FDCSymbolCateChildFragment) f).bindDataManager(service, feed);
        ShadowLooper.idleMainLooper();
        assertEquals(1, asked.size());   // the others wait for it

        // Answers each region in the order it was asked. asked.get(i) only exists if the previous
        // answer set off the next request. Worked through: after answer 0 the list has two
        // entries, after answer 1 it has three.
        for (int i = 0; i < 3; i++) {
            String region = asked.get(i);
            // Every region gets the same one-ETF list, told apart only by its name.
            IndexResult list = new IndexResult();   // the feed's list of that region
            list.name = region;
            list.items = new ArrayList<>();
            TripleInfo etf = new TripleInfo();
            etf.first = "0050";
            etf.second = "元大台灣50";
            etf.third = "TWNTSE";
            list.items.add(etf);
            page.onIndexResult(list);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, asked.size());
        // Sorted, so the check covers each region once whatever the order of the requests.
        assertEquals(Arrays.asList("CHN", "TWN", "USA"), sorted(asked));
    }

    @Test
    public void theDoubleColumnItemTurnsThePagesToTheDoubleColumnGrid() {
        // switchQuoteMode is called until the mode is Metro, so the test starts from the same mode
        // whatever an earlier test left.
        AppSettings settings = AppSettings.getInstance2(RuntimeEnvironment.getApplication());
        while (settings.getCurrentQuoteMode() != E_QuoteMode.Metro) settings.switchQuoteMode();   // a first start's
        AppHost.bindQuoteService();
        ArrayList<SymbolObj> regions = new ArrayList<>(Arrays.asList(new SymbolObj("TWN", "台灣", (byte) 16)));
        // Only the key and the list are passed; there is no start index or title.
        FDCQuotePagerActivity page = Robolectric.buildActivity(FDCQuotePagerActivity.class,
                new Intent().putExtra("進入點關鍵字", "TWN").putExtra("進入點清單", regions)).setup().get();
        FDCSymbolCatePagerFragment pager = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof FDCSymbolCatePagerFragment) pager = (FDCSymbolCatePagerFragment) f;
        assertEquals(E_QuoteMode.IWOWGrid, pager.getQuoteMode());   // the single-column grid: ⋮ offers 條列式雙欄
        // The menu item is handed straight to the activity's options handler.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_GridDoubleQuote));
        ShadowLooper.idleMainLooper();
        assertEquals(E_QuoteMode.IWOWGridDouble, pager.getQuoteMode());
    }

    @Test
    public void aListThatComesAfterItsPageWasLeftIsNotShownOnTheLeftPage() {
        List<String> asked = new ArrayList<>();
        NewsDetailLauncher feed = (NewsDetailLauncher) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NewsDetailLauncher.class}, (proxy, method, args) -> {
                    if (method.getName().equals("openTopic")) asked.add((String) args[0]);
                    return null;
                });
        AppHost.bindQuoteService();
        // Four regions, each using its id as its name.
        ArrayList<SymbolObj> regions = new ArrayList<>();
        for (String r : new String[] {"TWN", "CHN", "USA", "JPN"}) regions.add(new SymbolObj(r, r, (byte) 16));
        FDCQuotePagerActivity page = Robolectric.buildActivity(FDCQuotePagerActivity.class,
                new Intent().putExtra("啟始進入點", 1).putExtra("進入點關鍵字", "TWN").putExtra("進入點清單", regions)
                        .putExtra("標題名稱", "追蹤地區")).setup().get();
        FDCSymbolCatePagerFragment pager = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof FDCSymbolCatePagerFragment) pager = (FDCSymbolCatePagerFragment) f;
        // A new proxy with the same answers as in the first test, made by connected().
        pager.bindDataManager(connected(), feed);
        ShadowLooper.idleMainLooper();
        for (Fragment f : pager.getChildFragmentManager().getFragments())
            if (f instanceof FDCSymbolCateChildFragment) ((FDCSymbolCateChildFragment) f).bindDataManager(connected(), feed);
        ShadowLooper.idleMainLooper();
        // Only TWN, the page opened at, has asked so far.
        assertEquals(Arrays.asList("TWN"), asked);

        // the user goes on to the last region before TWN's list came: TWN's page is let go
        androidx.viewpager.widget.ViewPager pages = pager.getView().findViewById(com.midero.wellaBex.R.id.symbolPager);
        // Jumps to index 3, JPN, without animation.
        pages.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        // An empty list for TWN arriving after its page was left.
        IndexResult list = new IndexResult();
        list.name = "TWN";
        list.items = new ArrayList<>();
        page.onIndexResult(list);
        ShadowLooper.idleMainLooper();   // nothing is committed on the page that was let go

        assertEquals(Arrays.asList("TWN", "CHN"), asked);   // the next page's list is asked
        // Ends the app-wide quote service bound at the start of this test.
        AppHost.endQuoteService();
    }

    /**
     * Builds a new proxy on each call: isConnected true, other booleans false, numbers 0,
     * everything else null.
     */
    private QuoteDataManager connected() {
        return (QuoteDataManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QuoteDataManager.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("isConnected")) return true;
                    if (type == boolean.class) return false;
                    if (type == int.class || type == long.class || type == byte.class) return 0;
                    return null;
                });
    }

    /**
     * Sorts a copy, so the recorded list keeps its request order.
     */
    private static List<String> sorted(List<String> l) {
        List<String> s = new ArrayList<>(l);
        java.util.Collections.sort(s);
        return s;
    }
}

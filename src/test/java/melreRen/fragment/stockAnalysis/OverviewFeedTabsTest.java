/*
 * Each test opens one stock-overview tab in a Host activity, binds it to an inert data manager and
 * a recording launcher, and calls onConnected, at which point the tab asks its feed. The launcher
 * logs every call given "2330" as an argument into asked, so the log shows which feed each tab
 * asked and in what order. The news tests then pass parsed answers through an MBkService binder to
 * the tab as a listener and check the launcher log or the list adapter; the ratio test hands a
 * parsed answer straight to showApiResponse and reads the texts it set.
 */
package melreRen.fragment.stockAnalysis;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.parser.StockDataParser;
import app.parser2.StockNewsParser;
import renvaTra.ListenerBinder;
import renvaTra.MBkService;

/** The stock overview's feed tabs: each asks its own feed and hears the answer the service hands on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OverviewFeedTabsTest {

    /**
     * Answers the symbol lookups of all three tab kinds with AnalysisTabHost.symbol; no news is
     * read and row height is 0.
     */
    public static class Host extends FragmentActivity implements WellaBexStockNewsFragment.NewsHost,
            StockSSRQFragment.StockSymbolProvider, StockSBSSRQFragment_v2.SymbolProvider {
        @Override public SymbolObj getSymbol() { return AnalysisTabHost.symbol; }
        @Override public SymbolObj getSymbolObj() { return AnalysisTabHost.symbol; }
        @Override public boolean isNewsRead(String sn) { return false; }
        @Override public int getRowHeight() { return 0; }
    }

    /** The launcher's calls, as "name arg" (the symbol or keyword it was given). */
    private final List<String> asked = new ArrayList<>();

    /**
     * For each call, every argument equal to "2330" adds "methodName 2330" to asked, so a call
     * given the symbol twice logs twice. The call then returns AnalysisTabHost's default for its
     * return type.
     */
    private app.market2.NewsDetailLauncher launcher() {
        return AnalysisTabHost.inert(app.market2.NewsDetailLauncher.class, (proxy, method, args) -> {
            if (args != null) for (Object a : args) if ("2330".equals(a)) asked.add(method.getName() + " 2330");
            return AnalysisTabHost.defaultValue(method.getReturnType());
        });
    }

    /**
     * The tab is added with commitNow so its view exists before binding; bindDataManager must come
     * before onConnected, since the asks asserted right after open happen there.
     */
    private <F extends melreRen.base.MBkFragment> F open(F tab) {
        Host host = Robolectric.buildActivity(Host.class).create().start().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.bindDataManager(AnalysisTabHost.inert(app.market2.QuoteDataManager.class, AnalysisTabHost.DEFAULTS), launcher());
        tab.onConnected();
        return tab;
    }

    @Test
    public void theLatestNewsListLeadsTheNewsTabToItsSearchList() {
        WellaBexStockNewsFragment tab = open(new WellaBexStockNewsFragment());
        assertEquals("[openShare 2330]", asked.toString());   // the latest news (flag=R)

        MBkService service = Robolectric.buildService(MBkService.class).create().get();
        // The binder delivers sendMessage to every added listener; idleMainLooper runs whatever
        // delivery it posted to the main thread before the log is read.
        ListenerBinder binder = (ListenerBinder) service.onBind(new Intent());
        binder.addListener(tab);
        binder.sendMessage(5119, StockNewsParser.parseNewsTitles("{\"result\":{\"titles\":[{\"title\":\"TSMC capex\","
                + "\"sn\":\"7\",\"src\":\"2\",\"ymd\":\"20240315\",\"time\":\"091000\"}]}}"));
        ShadowLooper.idleMainLooper();

        // One title arriving for the latest-news list is what leads the tab to ask openNewsList
        // with the same symbol.
        assertEquals("[openShare 2330, openNewsList 2330]", asked.toString());
        binder.removeListener(tab);
    }

    @Test
    public void aFailedSearchListLeavesTheLatestNewsShown() {
        WellaBexStockNewsFragment tab = open(new WellaBexStockNewsFragment());
        MBkService service = Robolectric.buildService(MBkService.class).create().get();
        ListenerBinder binder = (ListenerBinder) service.onBind(new Intent());
        binder.addListener(tab);
        binder.sendMessage(5119, StockNewsParser.parseNewsTitles("{\"result\":{\"titles\":[{\"title\":\"TSMC capex\","
                + "\"sn\":\"7\",\"src\":\"2\",\"ymd\":\"20240315\",\"time\":\"091000\"}]}}"));
        // A null answer on 5122 must leave the adapter with the one title that 5119 delivered.
        binder.sendMessage(5122, null);   // the search list failed
        ShadowLooper.idleMainLooper();

        android.widget.ListView list = tab.getView().findViewById(R.id.news_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("TSMC capex", ((httpRequester.FDC.item.FDCNewsItem) list.getAdapter().getItem(0)).title);
        binder.removeListener(tab);
    }

    @Test
    public void theRatioTabAsksTheSimpleRatioLoaderAndShowsTwoQuarters() {
        StockSSRQFragment tab = open(new StockSSRQFragment());
        assertEquals("[openCategory 2330]", asked.toString());   // GetInfo SimpleSinRatQ

        StringBuilder items = new StringBuilder();
        String[] codes = {"SRF008", "SRF010", "ACT009", "ACT010", "ACT014", "YLD001", "YLD002", "YLD008", "YLD011",
                "YLD015", "YLD016", "MKT001", "MKT009"};
        // Builds 26 items, two quarters times 13 codes, matching counts "26": quarter 20233 gets
        // 50 + i and 20232 gets 40 + i, so the first code, SRF008, has 50 and 40.
        for (String yq : new String[] {"20233", "20232"})
            for (int i = 0; i < codes.length; i++)
                items.append(items.length() == 0 ? "" : ",").append("{\"X_YQ\":\"").append(yq).append("\",\"X_RATIO_CODE\":\"")
                        .append(codes[i]).append("\",\"X_RATIO_VALUE\":\"").append(yq.endsWith("3") ? 50 + i : 40 + i).append("\"}");
        tab.showApiResponse(StockDataParser.parseRatios("{\"GT\":\"SimpleSinRatQ\",\"counts\":\"26\",\"items\":[" + items + "]}"));

        // 20233 is shown as "23Q3" and 20232 as "23Q2"; the values checked are the first code's,
        // 50 and 40.
        assertEquals("23Q3", ((TextView) tab.getView().findViewById(R.id.ssrqCode)).getText().toString());
        assertEquals("50", ((TextView) tab.getView().findViewById(R.id.ssrqName)).getText().toString());
        assertEquals("23Q2", ((TextView) tab.getView().findViewById(R.id.ssrqPeriod)).getText().toString());
        assertEquals("40", ((TextView) tab.getView().findViewById(R.id.ssrqSecondValue1)).getText().toString());
    }

    @Test
    public void theForeignRatioTabShowsItsWaitInPlaceOfTheTable() {
        // No answer is passed to this tab, so it shows its wait view and hides the table;
        // onQuoteDisconnected ends its quote handling at the end.
        StockSBSSRQFragment_v2 tab = open(StockSBSSRQFragment_v2.newInstance(19));

        assertEquals(android.view.View.VISIBLE, tab.getView().findViewById(R.id.w2NoData).getVisibility());
        assertEquals(android.view.View.GONE, tab.getView().findViewById(R.id.G7).getVisibility());
        tab.onQuoteDisconnected();
    }
}

/*
 * setUp fixes today's date and registers, for MBkService, a ListenerBinder whose addListener wraps
 * the returned MarketDataHost in a dynamic proxy. The proxy answers isConnected with true and
 * forwards every other call. open launches MainActivity on a menu id through BUNDLE_Direct, page
 * finds the fragment in frameLayout, and child picks the n-th nested fragment of a type. Tests
 * queue SymbolListPacket ranks or hand data to fragments, idle the looper, and then check
 * fragments, rows, titles or the started activity.
 */
package wellaBex.activity.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import app.AppSettings;
import app.quote2.StockItem;
import app.market2.MarketDataHost;
import news.view.BrokerListener;
import renvaTra.ListenerBinder;
import renvaTra.MBkService;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.RewGridQuoteFragment;
import melreRen.fragment.symbolCategory.AiFluctuation.AiFluctuationCateChildFragment;
import melreRen.fragment.symbolCategory.Growth.GrowthSymbolCateChildFragment;
import request.SymbolListPacket;
import wellaBex.activity.Main.AiFluctuation.AiFluctuationCatePageFragment;
import wellaBex.activity.Main.Prize.PrizeQuoteFragment;
import wellaBex.activity.StockOverview.StockOverviewActivity;

/** The subscription lists of the main screen: 自選 (5892), 成長股 (5890), 得獎股 (5891) and AI反轉訊號 (8193). */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionListsTest {

    /**
     * Kept so the tests can queue packets into the same binder the activity binds to.
     */
    private ListenerBinder binder;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // changeView reads today's date as a yyyyMMdd number.
        AppSettings.getInstance2(app).setTodaysDate("20240102");
        // The in-process quote service with its connection up, as the main screen finds it after the login.
        binder = new ListenerBinder(Robolectric.buildService(MBkService.class).create().get()) {
            @Override
            public MarketDataHost addListener(BrokerListener l) {
                // The real registration runs first; the proxy changes only how the connection
                // state is reported.
                MarketDataHost host = super.addListener(l);
                return (MarketDataHost) Proxy.newProxyInstance(MarketDataHost.class.getClassLoader(),
                        new Class<?>[]{MarketDataHost.class}, (proxy, method, args) -> {
                            // Matched by name alone, so every overload of isConnected returns
                            // true.
                            if (method.getName().equals("isConnected")) return true;
                            try {
                                return method.invoke(host, args);
                            } catch (InvocationTargetException e) {
                                // The target's own exception is rethrown, so callers see it
                                // instead of the reflection wrapper.
                                throw e.getCause();
                            }
                        });
            }
        };
        // Registered on the application's shadow, so every later bindService for this component
        // receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MBkService.class), binder);
    }

    private static MainActivity open(int menuId) {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("BUNDLE_Direct", menuId)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Fragment page(MainActivity activity) {
        // The page is whichever fragment currently occupies frameLayout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(Fragment parent, Class<T> type, int index) {
        int seen = 0;
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && seen++ == index)
                return (T) f;
        return null;
    }

    @Test
    public void theListsGridsTakeTheColumnsTheMainScreenGivesTheirMenu() {
        MainActivity activity = open(5890);
        GrowthSymbolCateChildFragment growth = child(page(activity), GrowthSymbolCateChildFragment.class, 0);
        assertNotNull(growth);
        // assertSame needs the very object the activity holds, not an equal copy.
        assertSame(activity.getColumnSettingsOf(5890), growth.getDisplayConfig());

        activity = open(8193);
        AiFluctuationCatePageFragment ai = (AiFluctuationCatePageFragment) page(activity);
        // The parsed result is handed straight to the page, whose child tabs exist only after it
        // is received.
        ai.onAiFluctuationResult(app.parser2.FluctuationParser.parseFluctuation("{\"result\":{\"P\":\"stkta02\","
                + "\"d1\":[{\"v1\":\"2330\",\"v2\":\"20240105\",\"v3\":1,\"v5\":\"593\"}]}}"));
        ShadowLooper.idleMainLooper();
        AiFluctuationCateChildFragment rising = child(ai, AiFluctuationCateChildFragment.class, 0);
        assertNotNull(rising);
        assertSame(activity.getColumnSettingsOf(8193), rising.getDisplayConfig());
    }

    private static SymbolListPacket rank(String key, String... ids) {
        // The market field carries the tab key that each growth tab matches replies against, with
        // mode 1.
        SymbolListPacket packet = new SymbolListPacket(49);
        packet.market = key;
        packet.mode = 1;
        for (String id : ids)
            packet.symbols.add(new SymbolObj(id, id, (byte) 16));
        return packet;
    }

    @Test
    public void aGrowthTabShowsTheRankReplyKeyedWithItsRank() {
        MainActivity activity = open(5890);
        GrowthSymbolCateChildFragment up = child(page(activity), GrowthSymbolCateChildFragment.class, 0);

        // The other tab's rank is not this tab's list.
        binder.queueMessage(rank(GrowthSymbolCateChildFragment.downKey, "2317"));
        ShadowLooper.idleMainLooper();
        // A reply with the other key creates no quote fragment in this tab.
        assertNull(up.getChildFragmentManager().findFragmentById(R.id.quote_container));

        binder.queueMessage(rank(GrowthSymbolCateChildFragment.upKey, "6214", "2330"));
        ShadowLooper.idleMainLooper();
        assertTrue(up.getChildFragmentManager().findFragmentById(R.id.quote_container) instanceof ModeQuoteFragment);
        ArrayList<StockItem> rows = up.loadQuotes(0);
        assertEquals(2, rows.size());
        // Rows keep the packet's order, so 6214 comes before 2330.
        assertEquals("6214", rows.get(0).symbolId);
    }

    @Test
    public void aRowOfTheSecondGrowthTabOpensUnderThatTabsName() {
        MainActivity activity = open(5890);
        GrowthSymbolCateChildFragment down = child(page(activity), GrowthSymbolCateChildFragment.class, 1);
        // The second tab is built with PageIndex 1.
        assertEquals(1, down.getArguments().getInt("PageIndex"));
        binder.queueMessage(rank(GrowthSymbolCateChildFragment.downKey, "2882", "2317"));
        ShadowLooper.idleMainLooper();

        // Its first row: the overview's group is the tab's, not the tab at the row's index.
        down.notifyEvent(0, (byte) 16, "2882", 0);
        assertEquals("統計下跌機率", AppSettings.getInstance2(activity).getSymbolGroupFile().getClassifiedGroup().uiGetGroupName());
        // The started intent names StockOverviewActivity as its target.
        assertEquals(StockOverviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPrizeTabBuildsItsGridWhenTheQuoteServiceIsUpAndShowsItsList() {
        MainActivity activity = open(5891);
        PrizeQuoteFragment focus = child(page(activity), PrizeQuoteFragment.class, 0);
        assertNotNull(focus);

        RewGridQuoteFragment grid = child(focus, RewGridQuoteFragment.class, 0);
        assertNotNull(grid);

        // The content list the download hands over (order.OrderItemParser's rows).
        ArrayList<StockItem> list = new ArrayList<>();
        list.add(new StockItem((byte) 16, "2330", "台積電"));
        list.add(new StockItem((byte) 16, "6214", "精誠"));
        // The list is handed to the fragment directly, in place of a download.
        focus.onDataReceived(list);
        ShadowLooper.idleMainLooper();
        RecyclerView rows = grid.getView().findViewById(R.id.RECYCLER_VIEW);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void theOptionalTabsAreNamedForTheirGroups() {
        MainActivity activity = open(5892);
        androidx.viewpager.widget.ViewPager pager = page(activity).getView().findViewById(R.id.viewPager);
        // Five pages, titled 自選1 through 自选5 from index 0 through 4.
        for (int i = 0; i < 5; i++)   // page i is group i's list
            assertEquals("自選" + (i + 1), pager.getAdapter().getPageTitle(i));
    }
}

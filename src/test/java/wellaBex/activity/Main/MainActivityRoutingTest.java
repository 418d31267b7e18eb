/*
 * Exercises MainActivity's routing under Robolectric, with today's date set and the quote service
 * bound before each test. Each case starts the activity with an Intent extra, either a
 * BUNDLE_Direct menu id or a NotifyItem push. It then reads the fragment in R.id.frameLayout or
 * the next started activity that the shadow recorded. Two helpers search trees: bottomItem finds a
 * bottom-bar view by its QuoteItem tag's id, and page finds a fragment by type and DisplayType
 * argument through nested child managers. Pages that wait for the quote connection get onConnected
 * called by hand, and tests with background work poll the main looper.
 */
package wellaBex.activity.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import org.robolectric.RuntimeEnvironment;

import com.midero.wellaBex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.ArrayList;

import app.AppSettings;
import app.parser.HotNewsParser;
import melreRen.fragment.News.NewsFragment;
import melreRen.fragment.quote.GlobalQuoteFragment;
import melreRen.ui.component.NotifyItem;
import menu.QuoteItem;
import host.AppHost;
import renvaTra.ListenerBinder;
import wellaBex.activity.Alert.AlertNews.NewAlertNewsStoryActivity;
import wellaBex.activity.IM.ImMessageTalk.ImMessageTalkActivity;
import wellaBex.activity.Main.HomePage.HomePageFragment;
import wellaBex.activity.Main.HomePage.News.DailyNewsHeadlineListFragmentInHomePage;
import wellaBex.activity.Main.News.NewNewsStoryActivity;
import wellaBex.activity.Main.News.SmartNewsFragment;
import wellaBex.activity.Main.Quote.PortfolioQuoteFragment;
import wellaBex.activity.PurchaseDirection.PurchaseDirectionActivity;
import wellaBex.activity.StockFocusIngredient.StockFocusIngredientPagerFragment;

/** MainActivity's routing: menu ids to the page in its frame, bottom bar, pushes to activities. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRoutingTest {

    /**
     * Kept so a test can call onBind and push messages through the returned ListenerBinder to the
     * screens listening.
     */
    private renvaTra.MBkService service;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // changeView reads today's date as a yyyyMMdd number.
        AppSettings.getInstance2(context).setTodaysDate("20240102");
        service = AppHost.bindQuoteService();
    }

    /**
     * setup runs create, start and resume; draining the looper afterwards commits fragment
     * transactions posted during startup before shown reads the frame.
     */
    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // Only the frame's own fragment is returned; pages nested inside it need page below.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * A depth-first search where a parent is checked before its children. The first view whose tag
     * is a QuoteItem with this id is returned, or null if none matches.
     */
    private static View bottomItem(View view, int menuId) {
        if (view.getTag() instanceof QuoteItem && ((QuoteItem) view.getTag()).id == menuId)
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = bottomItem(group.getChildAt(i), menuId);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void menuIdsOpenTheirPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The same Intent is reused: each putExtra replaces BUNDLE_Direct, so every start sees
        // only the newest id, e.g. 512 gives PortfolioQuoteFragment and then 1030 gives
        // HomePageFragment.
        assertTrue(shown(start(intent.putExtra("BUNDLE_Direct", 512))) instanceof PortfolioQuoteFragment);
        assertTrue(shown(start(intent.putExtra("BUNDLE_Direct", 1030))) instanceof HomePageFragment);
        // 服務條款 ▸ 使用規範: once the quote connection is up, the page shows the asset its menu id names.
        Fragment terms = shown(start(intent.putExtra("BUNDLE_Direct", 5635)));
        ((melreRen.base.MBkFragment) terms).onConnected();
        assertTrue(((android.widget.TextView) terms.getView().findViewById(R.id.dutyText)).getText().toString()
                .startsWith("使用規範"));
    }

    @Test
    public void bottomBarSwitchesThePage() throws Exception {
        // The 美股 page's focus lists come from the feed: a stand-in holding the four it asks for.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("routing");
        // try-with-resources closes the web server when the test ends, even if an assertion fails.
        try (standin.web.WebStandin web = new standin.web.WebStandin(data)) {
            StringBuilder tables = new StringBuilder();
            String[] lists = {"Tech", "Chips", "Software", "Devices"};
            // For i from 0 to 3 this writes one table block under code 3988 + i. That maps 3988,
            // 3989, 3990 and 3991 to Tech, Chips, Software and Devices, each with one row.
            for (int i = 0; i < lists.length; i++)
                tables.append("[fl001_go ").append(3988 + i).append("]\nV=x\nd1: v1=").append(lists[i])
                        .append(" | v2=AAPL.US|Apple\n");
            web.write("tables.txt", tables.toString());
            // Each AsyncTask now runs on a thread of its own instead of Robolectric's paused
            // executor, so results arrive asynchronously and the pager is polled below.
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());   // as a device runs them

            MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("BUNDLE_Direct", 512));
            // click returns the activity so that shown can read the frame right after the switch.
            assertTrue(shown(click(activity, 769)) instanceof NewsFragment);
            assertTrue(shown(click(activity, 1025)) instanceof GlobalQuoteFragment);
            // The US-stock pages open once the signature dialog is agreed to.
            click(activity, 1026);
            // The latest dialog is the one that clicking item 1026 opened; pressing its positive
            // button is the agreement that lets the page open.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(shown(activity) instanceof StockFocusIngredientPagerFragment);
            // Once the quote connection is up, its focus lists, one per code it asks for, become its tabs.
            ((StockFocusIngredientPagerFragment) shown(activity)).onConnected();
            androidx.viewpager.widget.ViewPager pager = shown(activity).getView().findViewById(R.id.viewPager);
            // Polls every 20 ms for up to 10 seconds, draining the looper, until the lists have
            // arrived and the pager has an adapter.
            for (long end = System.currentTimeMillis() + 10000; pager.getAdapter() == null
                    && System.currentTimeMillis() < end; Thread.sleep(20))
                ShadowLooper.idleMainLooper();
            assertEquals(4, pager.getAdapter().getCount());
            // Page 1 is Devices, code 3991, not Chips, code 3989. The tabs therefore follow the
            // order in which the page asks for codes, not the order in which the tables were
            // written.
            assertEquals("Devices", pager.getAdapter().getPageTitle(1));   // asked in the page's order: 3988, 3991 ...
        }
    }

    @Test
    public void bottomBarItemsShowTheirOwnIcons() {
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("BUNDLE_Direct", 1030));
        android.widget.ImageView icon = bottomItem(activity.findViewById(R.id.rl_bottom_menu), 512).findViewById(R.id.menuItemIcon);
        // getCreatedFromResId reports which drawable resource built the icon, so two items sharing
        // one icon would fail this check.
        assertEquals(R.drawable.mbkui_icon_sidemenu_portfolio, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static MainActivity click(MainActivity activity, int menuId) {
        View item = bottomItem(activity.findViewById(R.id.rl_bottom_menu), menuId);
        // A missing menu id fails here as an assertion rather than as a NullPointerException on
        // the click.
        assertNotNull(item);
        item.performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void pushesOpenTheirActivities() {
        NotifyItem news = new NotifyItem();
        // Notify type 8 routes to the news-alert story activity, as asserted below.
        news.m_nNotifyType = 8;
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("NotifyItem", news));
        assertEquals(NewAlertNewsStoryActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        NotifyItem talk = new NotifyItem();
        talk.m_nNotifyType = 10;
        activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("NotifyItem", talk));
        // getNextStartedActivity takes from this activity's own shadow, so the earlier start's
        // intent cannot be returned here.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ImMessageTalkActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 makes a missing entry-point extra fail, since the expected value is 1.
        assertEquals(1, started.getIntExtra("啟始進入點", 0));
    }

    /**
     * Searches depth-first through each fragment and then its child manager. Only added fragments
     * are descended, because a detached fragment's child manager cannot be used. The default of -1
     * stops fragments without a DisplayType argument from matching.
     */
    private static Fragment page(FragmentManager fm, Class<?> type, int displayType) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getArguments() != null && f.getArguments().getInt("DisplayType", -1) == displayType)
                return f;
            Fragment found = f.isAdded() ? page(f.getChildFragmentManager(), type, displayType) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void aHotNewsRowOfTheHomePageOpensItsStory() throws Exception {
        // The home page's 人氣 tab with a list of three, fewer than the ten its tap hands on.
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("BUNDLE_Direct", 1030));
        // Tapping the hot title switches the home page to its 人氣 tab, whose list fragment has
        // DisplayType 2.
        activity.findViewById(R.id.tvHotTitle).performClick();
        ShadowLooper.idleMainLooper();
        DailyNewsHeadlineListFragmentInHomePage hot = (DailyNewsHeadlineListFragmentInHomePage)
                page(activity.getSupportFragmentManager(), DailyNewsHeadlineListFragmentInHomePage.class, 2);
        // onConnected is called by hand, since no real connection comes up in this test.
        hot.onConnected();
        StringBuilder items = new StringBuilder("{");
        // Builds a JSON object keyed "1" to "3", whose entries are titled Story 1 to Story 3 and
        // carry news ids 101 to 103.
        for (int i = 1; i <= 3; i++)
            items.append(i > 1 ? "," : "").append("\"").append(i).append("\":{\"news_title\":\"Story ").append(i)
                    .append("\",\"news_id\":\"").append(100 + i).append("\",\"news_src\":\"2\",\"visit_date\":\"20240105\",\"visit_time\":\"09:10\"}");
        ListenerBinder binder = (ListenerBinder) service.onBind(new Intent(RuntimeEnvironment.getApplication(), renvaTra.MBkService.class));
        // The JSON is URL-encoded into the data field that parseHotNews reads. The parsed list
        // then goes out through the service binder under message 5176 to the listening screens.
        binder.sendMessage(5176, HotNewsParser.parseHotNews("{\"time\":\"20240105011000\",\"data\":\""
                + URLEncoder.encode(items.append("}").toString(), "UTF-8") + "\"}"));
        ShadowLooper.idleMainLooper();

        ListView list = hot.getView().findViewById(R.id.list_headline);
        // Taps the second story; both the position and the id passed are 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewNewsStoryActivity.class.getName(), started.getComponent().getClassName());
        // The tapped position is handed on as the index. All three stories travel in NewsList
        // because the list is shorter than the ten a tap hands on.
        assertEquals(1, started.getIntExtra("NewsIndex", -1));
        assertEquals(3, ((ArrayList<?>) started.getSerializableExtra("NewsList")).size());
    }

    @Test
    public void functionPushesSwitchThePageBehindTheTrialGate() {
        Context context = RuntimeEnvironment.getApplication();
        NotifyItem smartNews = new NotifyItem();
        smartNews.m_nNotifyType = 11;
        // Function number F1002 opens SmartNewsFragment, and the check below shows it also selects
        // tab 1.
        smartNews.setFunNo("F1002");
        MainActivity activity = start(new Intent(context, MainActivity.class).putExtra("NotifyItem", smartNews));
        assertTrue(shown(activity) instanceof SmartNewsFragment);
        // The push names the smart-news tab the page opens on.
        assertEquals(1, AppSettings.getInstance2(context).getSelectedIndex());

        // A trial user without the D3K purchase is sent to the purchase page, not to the wind pick.
        AppSettings.getInstance2(context).setTrialAccount(context, true);
        NotifyItem windPick = new NotifyItem();
        windPick.m_nNotifyType = 11;
        windPick.setFunNo("F201");
        // The trial flag set above is held in AppSettings, so this fresh activity sees it when
        // routing the F201 push.
        activity = start(new Intent(context, MainActivity.class).putExtra("NotifyItem", windPick));
        assertEquals(PurchaseDirectionActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

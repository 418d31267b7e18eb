/*
 * Opens NewNewsStoryActivity with intents built by story, fed either from NewsDataHolder's shared
 * daily list or from a NewsList extra. The tests check the pager's size and start position, how
 * items are converted, the shown story text and time, font size steps, and that the screen
 * finishes when it has nothing to page. NewsDataHolder is reached through getInstance and keeps
 * its list between tests, so tearDown clears it. connectedPage finds the page whose Position
 * argument equals the pager's current item and calls onConnected on it before its views are read.
 */
package wellaBex.activity.Main.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.parser2.StockNewsParser;
import httpRequester.FDC.item.FDCDailyNewsItem;
import httpRequester.FDC.item.FDCNewsItem;
import host.AppHost;
import renvaTra.ListenerBinder;
import renvaTra.MBkService;

/** The story pager: the list it pages through, the story it opens at and shows, and a list it cannot show. */
@RunWith(RobolectricTestRunner.class)
public class NewNewsStoryActivityTest {

    /**
     * Bound in setUp so a test can reach the service's binder and push the story content message.
     */
    private MBkService service;

    @Before
    public void setUp() {
        service = AppHost.bindQuoteService();
    }

    @After
    public void tearDown() {
        NewsDataHolder.getInstance().setDailyNewsList(null);
    }

    /**
     * The story text is built from the seqId, for example 13 gives "story 13", so getStoryText can
     * be checked against the sn that the seqId turns into.
     */
    private static FDCDailyNewsItem daily(int seqId, String headline, String date) {
        FDCDailyNewsItem item = new FDCDailyNewsItem();
        item.nSeqId = seqId;
        item.strHeadLine = headline;
        item.strDate = date;
        item.strStory = "story " + seqId;
        item.strSymbol = "2330";
        return item;
    }

    /**
     * VisitSource chooses the list: 財訊 and 大盤 read the daily list, 個股 reads the NewsList extra.
     */
    private static Intent story(String visitSource, int index) {
        return new Intent(RuntimeEnvironment.getApplication(), NewNewsStoryActivity.class)
                .putExtra("VisitSource", visitSource)
                .putExtra("NewsIndex", index)
                .putExtra("Symbol", new SymbolObj("2330", "台積電", (byte) 16));
    }

    @Test
    public void dailyNewsOpenAtTheTappedStory() {
        ArrayList<FDCDailyNewsItem> daily = new ArrayList<>();
        daily.add(daily(11, "first", "20240105"));
        daily.add(daily(12, "second", "20240106"));
        // An unparseable date, used to check that it passes through unchanged.
        daily.add(daily(13, "third", "bad date"));
        NewsDataHolder.getInstance().setDailyNewsList(daily);

        NewNewsStoryActivity activity = Robolectric.buildActivity(NewNewsStoryActivity.class,
                story("財訊", 1)).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens at the NewsIndex passed in, here 1.
        assertEquals(1, pager.getCurrentItem());
        FDCNewsItem second = activity.getNewsItem(1);
        assertEquals("second", second.getTitle());
        assertEquals("12", second.getSn());
        // 20240106 becomes 2024/01/06, and seqId 12 becomes sn "12".
        assertEquals("2024/01/06", second.getDate());
        // A date that does not parse is kept as it came.
        assertEquals("bad date", activity.getNewsItem(2).getDate());
        // The story of a daily item comes with the list, looked up by its sn.
        assertEquals("story 13", activity.getStoryText("13"));
    }

    @Test
    public void storiesPassedInTheIntentArePaged() {
        ArrayList<FDCNewsItem> list = new ArrayList<>();
        // Two items with sn 100 and 101, titled news 0 and news 1.
        for (int i = 0; i < 2; i++) {
            FDCNewsItem item = new FDCNewsItem();
            item.sn = String.valueOf(100 + i);
            item.title = "news " + i;
            list.add(item);
        }
        NewNewsStoryActivity activity = Robolectric.buildActivity(NewNewsStoryActivity.class,
                story("個股", 0).putExtra("NewsList", list)).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("news 1", activity.getNewsItem(1).getTitle());
    }

    /** The shown story page, connected to the quote service as the screen is once it binds. */
    private static NewNewsStoryFragment connectedPage(NewNewsStoryActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The pager can hold more than one page fragment, so the match is on the Position
            // argument rather than on type alone.
            if (f instanceof NewNewsStoryFragment && f.getArguments().getInt("Position")
                    == ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem()) {
                ((NewNewsStoryFragment) f).onConnected();
                return (NewNewsStoryFragment) f;
            }
        }
        throw new AssertionError("no story page");
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aStoryShowsItsTextAndTime() {
        // A daily story has its text from the list and its time as the list's seconds.
        FDCDailyNewsItem item = daily(102, "Hon Hai sales beat estimates", "20240105");
        // 1704445800 seconds is 33000 s, or 9 h 10 min, after 1704412800, the start of 2024-01-05
        // in UTC, which matches the expected 09:10.
        item.lDatetime = 1704445800;
        ArrayList<FDCDailyNewsItem> daily = new ArrayList<>();
        daily.add(item);
        NewsDataHolder.getInstance().setDailyNewsList(daily);
        NewNewsStoryActivity activity = Robolectric.buildActivity(NewNewsStoryActivity.class, story("財訊", 0)).setup().get();
        NewNewsStoryFragment page = connectedPage(activity);
        assertEquals("story 102", text(page, R.id.tv_story));
        assertEquals("2024/01/05 09:10", text(page, R.id.tv_date));

        // A stock's story comes as the feed's content XML, read by its parser.
        ArrayList<FDCNewsItem> list = new ArrayList<>();
        FDCNewsItem title = new FDCNewsItem();
        // The sn 101 matches id_org="101" in the XML sent below.
        title.sn = "101";
        title.src = "2";
        title.ymd = "20240105";
        title.date = "2024/01/05";
        title.strTime = "08:45";
        title.title = "Chip exports rose";
        list.add(title);
        activity = Robolectric.buildActivity(NewNewsStoryActivity.class, story("個股", 0).putExtra("NewsList", list)).setup().get();
        page = connectedPage(activity);
        ListenerBinder binder = (ListenerBinder) service.onBind(new Intent(RuntimeEnvironment.getApplication(), MBkService.class));
        // Message 5180 carries the parsed content. The XML datetime 084500 and the item's strTime
        // 08:45 agree, as does the expected time.
        binder.sendMessage(5180, StockNewsParser.parseNewsContent("<news><article id_org=\"101\"><datetime>20240105084500</datetime>"
                + "<headline>Chip exports rose</headline><stockcode>2330</stockcode><story>Exports reached a record.</story></article></news>"));
        ShadowLooper.idleMainLooper();
        assertEquals("Exports reached a record.", text(page, R.id.tv_story));
        assertEquals("2024/01/05 08:45", text(page, R.id.tv_date));
    }

    @Test
    public void theStoryFollowsTheChosenFontSize() {
        FDCDailyNewsItem item = daily(7, "台股收盤", "20240102");
        ArrayList<FDCDailyNewsItem> daily = new ArrayList<>();
        daily.add(item);
        NewsDataHolder.getInstance().setDailyNewsList(daily);
        NewNewsStoryActivity activity = Robolectric.buildActivity(NewNewsStoryActivity.class,
                story("大盤", 0).putExtra("ToolBarTiTle", "財訊新聞")).setup().get();
        ShadowLooper.idleMainLooper();

        TextView headline = activity.findViewById(R.id.tv_headline), text = activity.findViewById(R.id.tv_story);
        // the story follows the reader's font setting, the headline keeps the design's 13
        assertTrue(text.getTextSize() > headline.getTextSize());
        // text's size is read again after this step, so the assert below can only hold if the
        // tv_story looked up next is a different view with a larger size.
        activity.nextFontSize();
        ShadowLooper.idleMainLooper();
        TextView larger = activity.findViewById(R.id.tv_story);
        assertTrue(larger.getTextSize() > text.getTextSize());
        // The toolbar shows the ToolBarTiTle extra.
        assertEquals("財訊新聞", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void nothingToShowClosesTheScreen() {
        // An empty NewsList gives the pager nothing to show, and the activity is expected to
        // finish during setup.
        NewNewsStoryActivity activity = Robolectric.buildActivity(NewNewsStoryActivity.class,
                story("個股", 0).putExtra("NewsList", new ArrayList<FDCNewsItem>())).setup().get();
        assertTrue(activity.isFinishing());

        // The daily sources need the shared daily list; without it the screen closes too.
        activity = Robolectric.buildActivity(NewNewsStoryActivity.class, story("大盤", 0)).setup().get();
        assertTrue(activity.isFinishing());
    }
}

package wellaBex.activity.Main.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

import java.util.ArrayList;

import httpRequester.FDC.item.FDCDailyNewsItem;
import httpRequester.FDC.item.FDCNewsItem;
import host.AppHost;

/** The story pager: the list it pages through, the story it opens at, and a list it cannot show. */
@RunWith(RobolectricTestRunner.class)
public class NewNewsStoryActivityTest {

    @Before
    public void setUp() {
        AppHost.bindQuoteService();
    }

    @After
    public void tearDown() {
        NewsDataHolder.getInstance().setDailyNewsList(null);
    }

    private static FDCDailyNewsItem daily(int seqId, String headline, String date) {
        FDCDailyNewsItem item = new FDCDailyNewsItem();
        item.nSeqId = seqId;
        item.strHeadLine = headline;
        item.strDate = date;
        item.strStory = "story " + seqId;
        item.strSymbol = "2330";
        return item;
    }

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
        daily.add(daily(13, "third", "bad date"));
        NewsDataHolder.getInstance().setDailyNewsList(daily);

        NewNewsStoryActivity activity = Robolectric.buildActivity(NewNewsStoryActivity.class,
                story("財訊", 1)).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        FDCNewsItem second = activity.getNewsItem(1);
        assertEquals("second", second.getTitle());
        assertEquals("12", second.getSn());
        assertEquals("2024/01/06", second.getDate());
        // A date that does not parse is kept as it came.
        assertEquals("bad date", activity.getNewsItem(2).getDate());
        // The story of a daily item comes with the list, looked up by its sn.
        assertEquals("story 13", activity.getStoryText("13"));
    }

    @Test
    public void storiesPassedInTheIntentArePaged() {
        ArrayList<FDCNewsItem> list = new ArrayList<>();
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

    @Test
    public void nothingToShowClosesTheScreen() {
        NewNewsStoryActivity activity = Robolectric.buildActivity(NewNewsStoryActivity.class,
                story("個股", 0).putExtra("NewsList", new ArrayList<FDCNewsItem>())).setup().get();
        assertTrue(activity.isFinishing());

        // The daily sources need the shared daily list; without it the screen closes too.
        activity = Robolectric.buildActivity(NewNewsStoryActivity.class, story("大盤", 0)).setup().get();
        assertTrue(activity.isFinishing());
    }
}

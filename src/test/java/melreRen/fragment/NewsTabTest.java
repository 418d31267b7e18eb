/*
 * Opens the news page, finds the headline list fragment with DisplayType 4 and feeds it a reply
 * the way the service delivers one. DailyNewsParser turns a fixed JSON body into the result, and
 * the service's ListenerBinder sends it as message 5133. The test then builds rows from the list
 * adapter and reads their headline, time and symbol views, and lastly checks the parser's answer
 * for a body that is not JSON.
 */
package melreRen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.AppSettings;
import app.parser2.DailyNewsParser;
import melreRen.fragment.News.NewsFragment;
import host.AppHost;
import renvaTra.ListenerBinder;
import renvaTra.MBkService;
import wellaBex.activity.Main.MainActivity;

/** The news tab: the feed's answer for a category, read by its parser, fills that category's page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    /**
     * Two items under result.d1, each with a headline, story and datetime in epoch seconds; the
     * first carries a stock code, the second an empty one.
     */
    private static final String STOCK_NEWS = "{\"result\":{\"d1\":["
            + "{\"ymd\":\"20240105\",\"src\":\"2\",\"sn\":102,\"datetime\":1704445800,\"headline\":\"Hon Hai sales beat estimates\","
            + "\"story\":\"Led by servers.\",\"mainstock\":\"2317.TW\",\"stockcode\":\"2317.TW\",\"ver\":2,\"tv\":4},"
            + "{\"ymd\":\"20240105\",\"src\":\"2\",\"sn\":99,\"datetime\":1704440000,\"headline\":\"Chip orders rose\","
            + "\"story\":\"Orders rose.\",\"mainstock\":\"\",\"stockcode\":\"\",\"ver\":1,\"tv\":4}]}}";

    /**
     * Returns the text of the TextView with the given id inside one row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aCategorysNewsFillItsPage() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance2(context).setTodaysDate("20240102");
        MBkService service = AppHost.bindQuoteService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("BUNDLE_Direct", 769)).setup().get();
        ShadowLooper.idleMainLooper();
        NewsFragment news = (NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Stays null if no child has DisplayType 4, and the onConnected call below would then
        // throw.
        DailyNewsHeadlineListFragment stockPage = null;
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            if (f instanceof DailyNewsHeadlineListFragment && f.getArguments().getInt("DisplayType") == 4)
                stockPage = (DailyNewsHeadlineListFragment) f;
        }
        // Connected, the page asks for its news; the answer comes back through the service.
        stockPage.onConnected();
        // onBind returns the ListenerBinder that sendMessage dispatches through, so the parsed
        // list reaches the page as message 5133 from the service.
        ListenerBinder binder = (ListenerBinder) service.onBind(new Intent(context, MBkService.class));
        binder.sendMessage(5133, DailyNewsParser.parseDailyNews(STOCK_NEWS));
        ShadowLooper.idleMainLooper();

        ListView list = stockPage.getView().findViewById(R.id.dailyNewsHeadlineListView);
        // Footer rows are subtracted so only the two news items are counted.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // A null convertView makes the adapter build a fresh row for item 0.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Hon Hai sales beat estimates", text(first, R.id.dailyNewsHeadlineHeadlineText));
        assertEquals("09:10", text(first, R.id.dailyNewsHeadlineTimeText));
        // The stock's quote has not come from the quote service yet: its code stands in its name.
        assertEquals("2317", text(first, R.id.dailyNewsHeadlineSymbolNameText));

        // A body that is no news list gives no result, which the request reports as a failure.
        assertNull(DailyNewsParser.parseDailyNews("<html>busy</html>"));
    }
}

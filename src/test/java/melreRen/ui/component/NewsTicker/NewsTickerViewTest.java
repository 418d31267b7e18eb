/*
 * Builds the news ticker on a plain activity at 720 by 80 and advances the main looper's clock to
 * count its scroll steps, reading the first fully visible position from the list's linear layout
 * manager. One test passes two headlines to the constructor; the other starts the ticker empty and
 * hands headlines to its inner list later.
 */
package melreRen.ui.component.NewsTicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import httpRequester.FDC.item.FDCNewsItem;

/** The portfolio page's news ticker: a headline every five seconds, round and round. */
@RunWith(RobolectricTestRunner.class)
public class NewsTickerViewTest {

    @Test
    public void twoHeadlinesKeepTurning() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<FDCNewsItem> news = new ArrayList<>();
        // Two items with the same time, so only their titles tell them apart.
        for (String title : new String[]{"Hon Hai sales beat estimates", "Chip exports rose 12% in December"}) {
            FDCNewsItem item = new FDCNewsItem();
            item.title = title;
            item.strTime = "09:10";
            news.add(item);
        }
        // The third argument is the headline list; the other two are passed as null.
        NewsTickerView ticker = new NewsTickerView(activity, null, news, null);
        activity.setContentView(ticker, new ViewGroup.LayoutParams(720, 80));
        RecyclerView list = ticker.findViewById(R.id.newsTickerList);

        // Twelve seconds covers two five-second steps, position 0 to 1 at 5 s and 1 to 2 at 10 s,
        // so position 2 is fully visible.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);   // two steps: the second headline, then the first again
        assertEquals(2, ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void headlinesGivenOnScreenKeepTurningFromTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts with no headlines.
        NewsTickerView ticker = new NewsTickerView(activity, null, new ArrayList<>(), null);
        activity.setContentView(ticker, new ViewGroup.LayoutParams(720, 80));
        NewsTickerRecyclerView list = ticker.findViewById(R.id.newsTickerList);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);   // the empty ticker's step, after which it stops

        ArrayList<NewsTickerItem> headlines = new ArrayList<>();
        headlines.add(new NewsTickerItem("09:10", "Hon Hai sales beat estimates"));
        headlines.add(new NewsTickerItem("08:45", "Chip exports rose 12% in December"));
        // The headlines go straight to the inner list, with the second argument null.
        list.setTickers(headlines, null);
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);   // two steps: the second headline, then the first again
        // The same count as with headlines given at construction: the steps start again from
        // position 0.
        assertEquals(2, ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }
}

/*
 * Opens MainActivity on the news page and checks that each pager tab's title matches the category
 * its fragment was created for. The test reads the DisplayType argument of every fragment the
 * FragmentPagerAdapter builds and looks up the expected title in a map of the seven category ids,
 * so a mismatch message names the tab's index.
 */
package melreRen.fragment.News;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.wellaBex.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.AppSettings;
import host.AppHost;
import wellaBex.activity.Main.MainActivity;

/** The news page (menu id 769): each tab is titled with the news category its page requests. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTabsTest {

    @Test
    public void eachTabNamesTheCategoryItsPageRequests() {
        AppSettings.getInstance2(RuntimeEnvironment.getApplication()).setTodaysDate("20240102");
        AppHost.bindQuoteService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("BUNDLE_Direct", 769);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling lets posted work finish so the news page and its pager exist before findViewById
        // looks for them.
        ShadowLooper.idleMainLooper();

        // the requester's categories (FDCRequestUri.NEWS_CATEGORY_ID: 1 Financia ... 7 Others)
        Map<Integer, String> categories = new HashMap<>();
        categories.put(1, "財經");
        categories.put(2, "盤勢");
        categories.put(3, "籌碼");
        categories.put(4, "個股");
        categories.put(5, "國際");
        categories.put(6, "期權");
        categories.put(7, "其他");
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.newsViewPager)).getAdapter();
        // Exactly seven tabs, one per map entry; a missing or extra category fails here before any
        // title is compared.
        assertEquals(7, pages.getCount());
        for (int i = 0; i < pages.getCount(); i++) {
            // getItem returns the fragment for position i, so its arguments are the ones set for
            // that tab; an id outside the map gives null and fails the comparison.
            int category = pages.getItem(i).getArguments().getInt("DisplayType");
            assertEquals("tab " + i, categories.get(category), pages.getPageTitle(i).toString());
        }
    }
}

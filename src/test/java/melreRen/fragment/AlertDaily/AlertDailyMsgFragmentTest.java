package melreRen.fragment.AlertDaily;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.midero.wellaBex.R;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The two-tab message host: it opens with its primary and secondary message lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertDailyMsgFragmentTest {

    @Test
    public void opensWithItsTwoMessageLists() {
        AppHost.bindQuoteService();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AlertDailyMsgFragment fragment = new AlertDailyMsgFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        ViewPager pager = fragment.getView().findViewById(R.id.alertViewPager);
        assertEquals(activity.getString(R.string.alertMsgTabFirst), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.alertMsgTabSecond), pager.getAdapter().getPageTitle(1));
        assertEquals(2, fragment.getChildFragmentManager().getFragments().size());
    }
}

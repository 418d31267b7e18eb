/*
 * Tests AlertDailyMsgFragment in a plain FragmentActivity and in Host, which gives it messages
 * through MsgDataHost. Each test commits the fragment with commitNow so its view exists at once,
 * then runs the looper so the pager builds its pages. connect calls onConnected on the fragment
 * and then on each child list. It reads the first item of the child that has arguments, so a
 * second connect shows whatever the host holds at that time.
 */
package melreRen.fragment.AlertDaily;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.midero.wellaBex.R;

import host.AppHost;
import message.MessageData;
import message.MessageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The two-tab message host: it opens with its primary and secondary message lists, and hands them its messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertDailyMsgFragmentTest {

    @Test
    public void opensWithItsTwoMessageLists() {
        AppHost.bindQuoteService();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AlertDailyMsgFragment fragment = new AlertDailyMsgFragment();
        // commitNow attaches the fragment synchronously, so its view can be searched right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        ViewPager pager = fragment.getView().findViewById(R.id.alertViewPager);
        // Tab titles come from string resources, in this order.
        assertEquals(activity.getString(R.string.alertMsgTabFirst), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.alertMsgTabSecond), pager.getAdapter().getPageTitle(1));
        // The pager holds exactly the two list fragments.
        assertEquals(2, fragment.getChildFragmentManager().getFragments().size());
    }

    /** A host of the messages: the page it is on. */
    public static class Host extends FragmentActivity implements AlertDailyMsgFragment.MsgDataHost {
        /**
         * Read on each call, so the test can swap it between connects.
         */
        MessageData data = null;

        @Override
        public MessageData getMsgDataSource() {
            return data;
        }
    }

    /**
     * One item with the given title, a fixed time and null as its third argument.
     */
    private static MessageData messages(String title) {
        MessageData data = new MessageData("msg");
        data.addItem(new MessageItem(title, "2024/01/05 12:00:00", null));
        return data;
    }

    /** The quote link comes up: the service tells the page, then its lists; the second list's first title. */
    private static String connect(AlertDailyMsgFragment fragment) {
        fragment.onConnected();
        ShadowLooper.idleMainLooper();
        String title = null;
        for (Fragment list : fragment.getChildFragmentManager().getFragments()) {
            ((AlertMsgListFragment) list).onConnected();
            // Only the child with arguments is read; its first adapter item gives the title.
            if (list.getArguments() != null) {
                ListView view = list.getView().findViewById(R.id.alertListView);
                title = ((MessageItem) view.getAdapter().getItem(0)).getTitle();
            }
        }
        return title;
    }

    @Test
    public void theListsShowTheMessagesTheHostHasNow() {
        AppHost.bindQuoteService();
        Host host = Robolectric.setupActivity(Host.class);
        // Set before the fragment is added, so the first connect sees it.
        host.data = messages("Welcome to WellaBex");
        AlertDailyMsgFragment fragment = new AlertDailyMsgFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        assertEquals("Welcome to WellaBex", connect(fragment));

        // A new message came: the host has it, and the lists show it at the next link.
        host.data = messages("New feature: price alerts by volume");
        // The same fragment, reconnected, shows the host's new data without being rebuilt.
        assertEquals("New feature: price alerts by volume", connect(fragment));
    }
}

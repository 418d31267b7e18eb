/*
 * Checks two things about the calendar screen. The first test works out the IPO query window from
 * today's date and lets a proxy QuoteDataManager record the range it is asked for and answer with
 * two offerings, oldest first. It then delivers a reply and checks that the rows come out newest
 * first, with colours that tell upcoming offerings from past ones. The second test recreates the
 * activity and compares the URL its calendar WebView loads before and after.
 */
package melreRen.fragment.ipo;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.market2.QuoteDataManager;
import app.model.Slot;
import app.model.SlotBlock;
import app.stock.query.CalendarData;
import melreRen.fragment.TwCalendar.TWCalendarWVFragment;
import request.ReplyPacket;

/**
 * The IPO list of the calendar screen asks for the offerings from last month to the 28th of the
 * month after next, lists them newest first and brightens the ones still to come; the screen's
 * web pages keep their page when re-created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IPOListWindowTest {

    /**
     * Holds the start and end arguments the fragment passes to requestTimeRange, so the test can
     * compare them with the window it worked out.
     */
    private final long[] window = new long[2];

    /**
     * Month indexes start at 0, hence the +1. For example, year Y, month index 11 and day 5 give
     * Y*10000 + 1200 + 5.
     */
    private static int yyyymmdd(Calendar c, int day) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + day;
    }

    /**
     * Each of the five slots gets a new Slot before slots 0, 1, 2 and 4 are filled. Slot 3 keeps
     * its new-Slot value.
     */
    private static SlotBlock row(int date, String code, String name, double price) {
        SlotBlock block = new SlotBlock(5);
        for (int i = 0; i < 5; i++) block.slots[i] = new Slot();
        block.slots[0].value = date;
        block.slots[1].text = code;
        block.slots[2].text = name;
        block.slots[4].value = price;
        return block;
    }

    @Test
    public void asksForItsWindowAndBrightensUpcomingOfferings() {
        Time now = new Time();
        now.setToNow();
        // Starts from the 1st of this month, steps back one month for the start and then forward
        // three for the end, which lands on the month after next.
        Calendar month = new GregorianCalendar(now.year, now.month, 1);
        month.add(Calendar.MONTH, -1);
        // The day is clamped to 28 so it exists in every month. On the 30th the start is last
        // month's 28th; on the 10th it is last month's 10th.
        int from = yyyymmdd(month, Math.min(now.monthDay, 28));
        month.add(Calendar.MONTH, 3);
        int to = yyyymmdd(month, 28);
        int past = from;                                   // last month: already over
        int coming = to;                                   // the month after next: still to come

        // The quote service answers the time-range query with two offerings, oldest first.
        QuoteDataManager service = (QuoteDataManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QuoteDataManager.class}, (proxy, method, args) -> {
                    // The range arrives as args[1] and args[2], which are unboxed to long. The
                    // rows are written into the CalendarData passed as args[0].
                    if (method.getName().equals("requestTimeRange")) {
                        window[0] = (Long) args[1];
                        window[1] = (Long) args[2];
                        CalendarData data = (CalendarData) args[0];
                        data.groupValues = new ArrayList<>();
                        data.groupValues.add(row(past, "6901", "甲", 35.5));
                        data.groupValues.add(row(coming, "6902", "乙", 120));
                        return true;
                    }
                    // Any other method gets false, 0 or null, chosen by its return type.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class || type == long.class || type == byte.class) return 0;
                    return null;
                });

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        IPOListFragment list = new IPOListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // The fragment is bound and connected before the reply arrives, so the query has already
        // been sent when the reply packet reaches it.
        list.bindDataManager(service, null);
        list.onConnected();
        ReplyPacket reply = new ReplyPacket(0);
        reply.subType = 78;
        list.onReplyPacket(reply);

        assertEquals(from, window[0]);
        assertEquals(to, window[1]);

        ListView listView = list.getView().findViewById(R.id.ipo_list_view);
        assertEquals(View.VISIBLE, listView.getVisibility());
        assertEquals(View.GONE, list.getView().findViewById(R.id.ipo_empty_text).getVisibility());

        // Because the list is newest first, row 0 is the upcoming offering. Its date is split back
        // into parts: coming / 10000 is the year, coming / 100 % 100 the month and coming % 100
        // the day.
        View first = listView.getAdapter().getView(0, null, listView);
        TextView firstName = first.findViewById(R.id.ipo_item_code_name);
        assertEquals(String.format("%04d-%02d-%02d", coming / 10000, coming / 100 % 100, coming % 100),
                ((TextView) first.findViewById(R.id.ipo_item_date)).getText().toString());
        assertEquals("6902 乙", firstName.getText().toString());
        // The upcoming offering is drawn white and the past one grey (0x80 per channel). The price
        // 120 is shown with two decimals as "120.00".
        assertEquals(Color.rgb(0xff, 0xff, 0xff), firstName.getCurrentTextColor());
        assertEquals("120.00", ((TextView) first.findViewById(R.id.ipo_item_price)).getText().toString());

        View second = listView.getAdapter().getView(1, null, listView);
        TextView secondName = second.findViewById(R.id.ipo_item_code_name);
        assertEquals("6901 甲", secondName.getText().toString());
        assertEquals(Color.rgb(0x80, 0x80, 0x80), secondName.getCurrentTextColor());
    }

    /** The calendar screen's web page (股東會 here) loads the same page once the system re-creates it. */
    @Test
    public void aRecreatedCalendarWebPageLoadsItsOwnPage() {
        // The quote service is bound before the activity is built and ended after the check.
        host.AppHost.bindQuoteService();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TWCalendarWVFragment(3), "page").commitNow();
        String shown = loadedPage(controller.get());
        // recreate destroys and rebuilds the activity. The fragment is restored under its tag
        // "page", and loadedPage finds it again in the new activity.
        controller.recreate();
        assertEquals(shown, loadedPage(controller.get()));
        host.AppHost.endQuoteService();
    }

    /**
     * Binds a null data manager and calls onConnected, then reads the last URL the WebView loaded
     * through its Robolectric shadow.
     */
    private static String loadedPage(FragmentActivity activity) {
        TWCalendarWVFragment page = (TWCalendarWVFragment) activity.getSupportFragmentManager().findFragmentByTag("page");
        page.bindDataManager(null, null);
        page.onConnected();
        return org.robolectric.Shadows.shadowOf((android.webkit.WebView) page.getView().findViewById(R.id.tw_calendar_web_view))
                .getLastLoadedUrl();
    }
}

/*
 * Opens the calendar tab with a data manager whose requestRangeData records the range bounds it is
 * given, fills the passed CalendarData with three events and returns true. The test fixes the
 * system clock first so the requested bounds are predictable. It then checks the bounds, that rows
 * come out in reverse date order with their type labels, and that the empty view is hidden.
 */
package melreRen.fragment.stockAnalysis;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.model.Slot;
import app.model.SlotBlock;
import app.stock.query.CalendarData;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The calendar tab: the events of the asked date range, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StockCalendarFragmentTest {

    /**
     * Slot 0 holds the date as a yyyymmdd int and slot 1 holds the event type code that the tab
     * turns into a label.
     */
    private static SlotBlock event(int yyyymmdd, int type) {
        SlotBlock block = new SlotBlock(2);
        block.slots[0] = new Slot();
        block.slots[0].value = yyyymmdd;
        block.slots[1] = new Slot();
        block.slots[1].value = type;
        return block;
    }

    /**
     * Builds the row straight from the adapter, without layout, so rows at any position can be
     * read.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void asksFrom13MonthsBackTo6AheadAndListsEventsNewestFirst() {
        // 2024-01-15 12:00 UTC: the range starts in December two years back
        android.os.SystemClock.setCurrentTimeMillis(1705320000000L);
        // Arguments 3 and 4 of requestRangeData are the bounds, as yyyymmdd longs.
        final long[] range = new long[2];
        app.market2.QuoteDataManager service = AnalysisTabHost.inert(app.market2.QuoteDataManager.class,
                (proxy, method, args) -> {
                    if (method.getName().equals("requestRangeData")) {
                        CalendarData calendar = (CalendarData) args[0];
                        range[0] = (Long) args[3];
                        range[1] = (Long) args[4];
                        calendar.groupValues = new ArrayList<>();
                        calendar.groupValues.add(event(20230615, 2));
                        calendar.groupValues.add(event(20230801, 3));
                        calendar.groupValues.add(event(20231110, 9));
                        return true;
                    }
                    return AnalysisTabHost.defaultValue(method.getReturnType());
                });

        StockCalendarFragment tab = AnalysisTabHost.open(new StockCalendarFragment(), service);

        // Both bounds fall on day 28 of their month, 13 months before and 6 months after the
        // clock's month, not on the clock's own day.
        assertEquals(20221228L, range[0]);
        assertEquals(20240728L, range[1]);

        ListView list = tab.getView().findViewById(R.id.calendar_list);
        assertEquals(3, list.getAdapter().getCount());
        // The events are added oldest first, yet position 0 shows the last one. Its type code 9
        // and the first event's code 2 map to the two labels checked.
        assertEquals("2023-11-10", rowText(list, 0, R.id.calendar_row_date));
        assertEquals("公佈月報", rowText(list, 0, R.id.calendar_row_type));
        assertEquals("2023-06-15", rowText(list, 2, R.id.calendar_row_date));
        assertEquals("股東會", rowText(list, 2, R.id.calendar_row_type));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.calendar_empty_view).getVisibility());
    }
}

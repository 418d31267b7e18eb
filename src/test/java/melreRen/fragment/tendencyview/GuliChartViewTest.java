/*
 * Feeds a chart view a fixed daily series through a reflective quote service proxy and a request
 * queue built through its private constructor, then touches the view and reads what it reports.
 * Each test takes the same steps in the same order: set the mode and handler, give the surface a
 * size, start with the queue, set the data, stop, then touch. The first test checks which day a
 * tap in mode 2 reports through the handler. The second reads the private items list by reflection
 * to compare a point's height before and after a reload in mode 3.
 */
package melreRen.fragment.tendencyview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.midero.aBkManager.symbol.QuoteSeries;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.market2.QuoteDataManager;
import app.model.Slot;
import app.model.SlotBlock;
import app.stock.query.CalendarData;
import melreRen.base.QuoteRequestQueue;
import request.TripleListData;

/** The event dialog's price chart (mode 2): the day closes from the event's start date to its end date. */
@RunWith(RobolectricTestRunner.class)
public class GuliChartViewTest {

    /**
     * Builds a slot marked as set; the digits argument is stored in kind, which these tests use as
     * 0 for dates and 2 for prices.
     */
    private static Slot slot(double value, int digits) {
        Slot s = new Slot();
        s.value = value;
        s.isSet = true;
        s.kind = (byte) digits;
        return s;
    }

    @Test
    public void aStartBeforeTheFirstDayChartsFromTheFirstDay() throws Exception {
        // end is 7, the number of values in each row below; four rows give 28 slots in sources.
        TripleListData raw = new TripleListData(15);
        raw.mode = 0;
        raw.end = 7;
        raw.sources = new ArrayList<>();
        for (int i = 0; i < 4; i++) {   // 2024/01/02 .. 01/05, closes 100 .. 103
            double[] row = {20240102 + i, 100 + i, 100 + i, 101 + i, 99 + i, 1000, 0};
            for (double v : row)
                raw.sources.add(slot(v, v == 20240102 + i ? 0 : 2));
        }
        QuoteSeries bars = new QuoteSeries((byte) 1, "2330", "", false, 0, (byte) 2, null, null, null);
        // Loads the rows into the series that the proxy hands out from getQuoteSeries.
        bars.applyUpdate(raw);
        // getQuoteSeries answers bars, every boolean call answers false, and all other calls
        // answer null.
        QuoteDataManager service = (QuoteDataManager) Proxy.newProxyInstance(QuoteDataManager.class.getClassLoader(),
                new Class<?>[]{QuoteDataManager.class}, (proxy, method, args) -> method.getName().equals("getQuoteSeries") ? bars
                        : method.getReturnType() == boolean.class ? (Object) false : null);
        // The queue's constructor is private, so it is reached by reflection with setAccessible.
        Constructor<QuoteRequestQueue> ctor = QuoteRequestQueue.class.getDeclaredConstructor(QuoteDataManager.class);
        ctor.setAccessible(true);

        // Only slots 6 and 7 are filled, with the start and end dates; slots 0 to 5 stay null.
        CalendarData event = new CalendarData();   // a buy-back from 2023/12/01 to 2024/01/04
        SlotBlock first = new SlotBlock(8);
        first.slots[6] = slot(20231201, 0);
        first.slots[7] = slot(20240104, 0);
        event.groupValues = new ArrayList<>();
        event.groupValues.add(first);

        List<Integer> picked = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Guli_ChartView chart = new Guli_ChartView(activity, null);
        // The handler callback records each message's what and returns add's result, true, so the
        // message counts as handled.
        chart.setMode((byte) 2, new Handler(Looper.getMainLooper(), msg -> picked.add(msg.what)));
        // Gives the surface a size of 400 by 300, which the touch coordinates below are measured
        // against.
        chart.surfaceChanged(chart.getHolder(), 0, 400, 300);
        chart.start6(ctor.newInstance(service));
        chart.setData((byte) 16, "2330", event, 0);
        // The chart is stopped before the touch, yet the tap is still expected to reach the
        // handler.
        chart.stop();

        long now = SystemClock.uptimeMillis();   // a quarter across: the first of the three days 01/02 .. 01/04
        // A down event at x 100 of 400. The chart runs from 01/02, the first day of the series,
        // because the event's start of 20231201 comes before it. That leaves three days up to
        // 01/04, so a quarter of the way across falls on 20240102.
        chart.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Delivers the message the tap posted to the handler.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(20240102), picked);
    }

    /** The revenue chart (mode 3) on 月增率 (a tap on the lower panel): reloaded history keeps the rate curve. */
    @Test
    public void aReloadKeepsTheChosenRateCurve() throws Exception {
        TripleListData raw = new TripleListData(15);
        raw.mode = 0;
        raw.end = 7;
        raw.sources = new ArrayList<>();
        // Adding 100 per step moves the month: 20240115, 20240215, 20240315.
        for (int i = 0; i < 3; i++) {   // 2024/01/15, 02/15, 03/15
            double[] row = {20240115 + 100 * i, 100, 100, 101, 99, 1000, 0};
            for (double v : row)
                raw.sources.add(slot(v, v == row[0] ? 0 : 2));
        }
        QuoteSeries bars = new QuoteSeries((byte) 1, "2330", "", false, 0, (byte) 2, null, null, null);
        bars.applyUpdate(raw);
        QuoteDataManager service = (QuoteDataManager) Proxy.newProxyInstance(QuoteDataManager.class.getClassLoader(),
                new Class<?>[]{QuoteDataManager.class}, (proxy, method, args) -> method.getName().equals("getQuoteSeries") ? bars
                        : method.getReturnType() == boolean.class ? (Object) false : null);
        Constructor<QuoteRequestQueue> ctor = QuoteRequestQueue.class.getDeclaredConstructor(QuoteDataManager.class);
        ctor.setAccessible(true);

        CalendarData revenue = new CalendarData();   // revenue growing 1 .. 3, 月增率 falling 30 .. 10
        revenue.groupValues = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            SlotBlock month = new SlotBlock(6);
            // Each month is laid out as month, revenue, rate and three zeros: i 0 gives 202401, 1,
            // 30 and i 2 gives 202403, 3, 10.
            double[] values = {202401 + i, 1 + i, 30 - 10 * i, 0, 0, 0};
            for (int j = 0; j < values.length; j++)
                month.slots[j] = slot(values[j], 0);
            revenue.groupValues.add(month);
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Guli_ChartView chart = new Guli_ChartView(activity, null);
        // This handler accepts every message without recording it.
        chart.setMode((byte) 3, new Handler(Looper.getMainLooper(), msg -> true));
        chart.surfaceChanged(chart.getHolder(), 0, 400, 300);
        chart.start6(ctor.newInstance(service));
        chart.setData((byte) 16, "2330", revenue, 0);
        chart.stop();
        long now = SystemClock.uptimeMillis();   // the lower panel: 單月營收 -> 單月月增率
        // y 290 of the 300 height is near the bottom, the lower panel the comment above names.
        chart.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 290, 0));
        // items is private, so it is read by reflection.
        Field items = Guli_ChartView.class.getDeclaredField("items");
        items.setAccessible(true);
        // Height of the first item's draw point once the rate curve is chosen.
        float rateTop = ((List<Guli_ChartView.TrendItem>) items.get(chart)).get(0).drawPoint.y;

        chart.reload((byte) 16, "2330", 2);   // the history again, as on a quote update

        // The delta is 0, so the height must be exactly the same after the reload.
        assertEquals(rateTop, ((List<Guli_ChartView.TrendItem>) items.get(chart)).get(0).drawPoint.y, 0f);
    }
}

/*
 * Builds a TaView over 30 fixed day bars and drives it with touch events. A proxy quote service
 * hands every getQuoteSeries call the same series and records the period asked for, and a
 * QuoteRequestQueue is built around it. The provider and listener are anonymous objects, and the
 * listener fills the lists the tests read. openChart sets a 20-pixel bar width and gives the view
 * its symbol, callbacks, settings and a 400 by 300 size before calling start5. restoreTick puts
 * the static width back after each test.
 */
package melreRen.fragment.technical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.midero.aBkManager.symbol.QuoteSeries;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.market2.QuoteDataManager;
import app.model.Slot;
import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.QuotePageViewFragment;
import request.TripleListData;
import ui.ShareImageHelper;

/**
 * The technical chart of TaFragment: it takes the symbol's bar series from the quote service,
 * shows the newest bars, scrolls back to the oldest and reports the bar under the tracking
 * cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class TaViewTest {

    /**
     * Filled by the proxy and the listener during a test and read by its assertions; JUnit makes a
     * new instance per test, so each test starts with empty lists.
     */
    private final List<Integer> periodsAsked = new ArrayList<>();
    private final List<Integer> cursorPositions = new ArrayList<>();
    private final List<ScrollType> scrollStates = new ArrayList<>();
    /**
     * The series the proxy returns, set in openChart before the view is built.
     */
    private QuoteSeries series;
    private QuoteSeries shownSeries;
    private int shownDataType = -1;
    /**
     * Holds the static TaView.tickThickness from before the test, so restoreTick can put it back
     * for other tests.
     */
    private int savedTick;
    private TaView view;

    /** 30 day bars: open 100+i, close 100.5+i, high 101+i, low 99+i. */
    private static QuoteSeries dayBars() {
        // Each bar adds seven slots, the same number set in raw.end. They are a whole number, then
        // open, close, high and low with two digits, then 1000 + i and 0. Bar 29 is thus open 129,
        // close 129.5, high 130 and low 128.
        TripleListData raw = new TripleListData(15);
        raw.mode = 0;
        raw.end = 7;
        raw.sources = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            raw.sources.add(slot(20261101 + i, 0));
            raw.sources.add(slot(100 + i, 2));
            raw.sources.add(slot(100.5 + i, 2));
            raw.sources.add(slot(101 + i, 2));
            raw.sources.add(slot(99 + i, 2));
            raw.sources.add(slot(1000 + i, 0));
            raw.sources.add(slot(0, 0));
        }
        // applyUpdate reads the raw slots into this new series, which is what the proxy hands out.
        QuoteSeries bars = new QuoteSeries((byte) 1, "TXF", "", false, 0, (byte) 2, null, null, null);
        bars.applyUpdate(raw);
        return bars;
    }

    /**
     * digits goes into kind; the two-digit prices are what bindTrackDetail later shows with two
     * decimals, as in 129.00.
     */
    private static Slot slot(double value, int digits) {
        Slot s = new Slot();
        s.value = value;
        s.isSet = true;
        s.kind = (byte) digits;
        return s;
    }

    private QuoteRequestQueue queue() throws Exception {
        QuoteDataManager service = (QuoteDataManager) Proxy.newProxyInstance(
                QuoteDataManager.class.getClassLoader(), new Class<?>[]{QuoteDataManager.class},
                (proxy, method, args) -> {
                    // args[2] is recorded on every series request so the tests can check which
                    // period each data type asked for.
                    if (method.getName().equals("getQuoteSeries")) {
                        periodsAsked.add((Integer) args[2]);
                        return series;
                    }
                    // Every other call gets a zero of its exact return type, or false or null, so
                    // unboxing in the caller does not fail.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == byte.class) return (byte) 0;
                    if (type == long.class) return 0L;
                    if (type == double.class) return 0d;
                    return null;
                });
        // The constructor taking the service is opened by reflection so the queue can be built
        // around the proxy.
        Constructor<QuoteRequestQueue> ctor = QuoteRequestQueue.class.getDeclaredConstructor(QuoteDataManager.class);
        ctor.setAccessible(true);
        return ctor.newInstance(service);
    }

    /**
     * Tracking is off at the start, so the tests call toggleTracking before reading cursor
     * positions; until then a drag scrolls the chart.
     */
    private final TaView.TaViewProvider provider = new TaView.TaViewProvider() {
        public boolean isLabelVisible() { return true; }
        public int getTickWidth() { return 0; }
        public boolean isCrosshairEnabled() { return true; }
        public boolean isTrackingEnabled() { return false; }
        public int[] getUpColors() { return TaChartConstants.blueShadeColors; }
        public boolean isLongPressTrackEnabled() { return false; }
        public int[] getDownColors() { return TaChartConstants.tealColors; }
        public boolean isDrawEnabled() { return true; }
        public ShareImageHelper getBackgroundStyle() { return new ShareImageHelper(); }
        public int[] getFlatColors() { return TaChartConstants.navyColors; }
        public int[] getUnchangedColors() { return TaChartConstants.blueShadeColorsAlt; }
        public int getBackgroundColor() { return Color.BLACK; }
        public boolean isOverlayEnabled() { return false; }
        public boolean shouldClearSurface() { return false; }
    };

    private final TaView.TaViewListener listener = new TaView.TaViewListener() {
        public void setDataType(int index) { shownDataType = index; }
        public void onRefresh() { }
        public void onSymbolChanged(QuoteSeries data) { shownSeries = data; }
        public void onCursorMoved(int position, boolean leftSide) { cursorPositions.add(position); }
        public void onChartTapped(int childView, String text, Rect rect) { }
        public void onScrollState(ScrollType state) { scrollStates.add(state); }
    };

    @Before
    public void openChart() throws Exception {
        savedTick = TaView.tickThickness;
        // 20 px a bar in a 400 px wide view shows 20 bars, the numbers the touch tests are built
        // on.
        TaView.tickThickness = 20;
        series = dayBars();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Vector<TaIdctSetting> panels = new Vector<>();
        panels.add(new TaIdctSetting("TA_IDCT_K_CHART", 2));
        panels.add(new TaIdctSetting("TA_IDCT_VOL_CHART", 1));
        view = new TaView(activity, panels, queue(), activity.getSharedPreferences("ta_test", 0));
        view.setSymbol((byte) 1, "TXF");
        view.setCallbacks(provider, listener);
        view.reloadSettings();
        // The view is measured and laid out at 400 by 300 before start5, so the chart bitmap has
        // the width the first test checks.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        view.start5();
    }

    @After
    public void restoreTick() {
        TaView.tickThickness = savedTick;
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y stays 100 in every event; only x matters to the cursor and the drag. The event is
        // recycled after use because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 100, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void showsTheSymbolsDayBarsAndTracksTheNewest() {
        assertSame(series, shownSeries);
        assertEquals(0, shownDataType);
        assertEquals(Integer.valueOf(0), periodsAsked.get(0));
        Bitmap chart = view.getBitmap();
        assertNotNull(chart);
        assertEquals(400, chart.getWidth());

        // 400 px at 20 px a bar: the last 20 of the 30 bars, so the right edge is bar 29
        view.toggleTracking();
        // x = 395 lies in column 19 (395 / 20), and the first shown bar is 10, so the cursor is on
        // bar 29. x = 5 is column 0, bar 10.
        touch(MotionEvent.ACTION_DOWN, 395);
        assertEquals(Integer.valueOf(29), cursorPositions.get(cursorPositions.size() - 1));
        touch(MotionEvent.ACTION_MOVE, 5);
        assertEquals(Integer.valueOf(10), cursorPositions.get(cursorPositions.size() - 1));

        TextView open = new TextView(view.getContext()), close = new TextView(view.getContext()),
                high = new TextView(view.getContext()), low = new TextView(view.getContext());
        // The expected texts are bar 29's open, close, high and low from dayBars, shown with the
        // two digits of their slots.
        view.bindTrackDetail(new QuotePageViewFragment.TaTrackDetailTextViewHolder(open, close, high, low, null), 29);
        assertEquals("129.00", open.getText().toString());
        assertEquals("129.50", close.getText().toString());
        assertEquals("130.00", high.getText().toString());
        assertEquals("128.00", low.getText().toString());
    }

    @Test
    public void draggingRightStopsAtTheOldestBar() {
        touch(MotionEvent.ACTION_DOWN, 100);
        // A 300 px drag is 15 bars, but the first shown bar is 10. The view stops at bar 0 and
        // reports SCROLL_LEFT_EDGE on the way.
        touch(MotionEvent.ACTION_MOVE, 400);   // 15 bars asked, only 10 older ones exist
        touch(MotionEvent.ACTION_UP, 400);
        assertEquals(ScrollType.SCROLL_START, scrollStates.get(0));
        assertTrue(scrollStates.contains(ScrollType.SCROLL_LEFT_EDGE));
        assertEquals(ScrollType.SCROLL_END, scrollStates.get(scrollStates.size() - 1));

        // the left edge now holds bar 0
        view.toggleTracking();
        touch(MotionEvent.ACTION_DOWN, 5);
        assertEquals(Integer.valueOf(0), cursorPositions.get(cursorPositions.size() - 1));
    }

    @Test
    public void restoredTypesReadTheDayWeekAndMonthSeries() {
        // Type 12 asks the service for period 2 and makes the chart adjusted; type 4 asks for
        // period 4 and is not adjusted.
        view.setDataType(12);
        assertEquals(12, shownDataType);
        assertEquals(Integer.valueOf(2), periodsAsked.get(periodsAsked.size() - 1));
        assertTrue(view.isAdjusted());
        view.setDataType(4);
        assertEquals(Integer.valueOf(4), periodsAsked.get(periodsAsked.size() - 1));
        assertTrue(!view.isAdjusted());
    }
}

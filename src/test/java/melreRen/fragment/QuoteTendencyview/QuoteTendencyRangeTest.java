/*
 * Builds a QuoteTendencyChart with a reference price of 100 and one minute of prices, then checks
 * the pixel offsets setData writes back into that minute. parameter gives fixed answers for every
 * option the chart asks, and plot sets the size, adds the PriceStats item and calls setData. That
 * call fills highSize, bidSize and lowSize as offsets from the top of a 300 px price area, twice
 * the 150 px upper half, with the reference price at 150.
 */
package melreRen.fragment.QuoteTendencyview;

import static org.junit.Assert.assertEquals;

import com.midero.aBkManager.symbol.SymbolQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Slot;

/**
 * The intraday tendency chart's price axis: the reference price sits on the middle line and the
 * farther of the day's high and low from it sets a range even on both sides.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteTendencyRangeTest {

    /**
     * Builds a Slot holding v with isSet true.
     */
    private static Slot value(double v) {
        Slot s = new Slot();
        s.value = v;
        s.isSet = true;
        return s;
    }

    private static QuoteTendencyChart.OnQuoteTendencyChartParameter parameter() {
        // Fixed answers for every option the chart reads from its parameter, with all display
        // flags off.
        return new QuoteTendencyChart.OnQuoteTendencyChartParameter() {
            public boolean isShowValues() { return false; }
            public boolean isShowDiff() { return false; }
            public boolean isShowAverage() { return false; }
            public boolean isShowBoxes() { return false; }
            public double getTextSize() { return 12; }
            public boolean isSkipCenterGuide() { return false; }
            public double getTooltipTextSize() { return 12; }
            public double getLabelTextSize() { return 12; }
            public TrackingBoxSideType getBoxSide() { return TrackingBoxSideType.ALWAYS_RIGHT; }
            public boolean isIgnoreMinBound() { return false; }
            public boolean isMinClamped() { return false; }
            public boolean isFixedRange() { return false; }
            public boolean isLineOnly() { return false; }
            public boolean isAltLine() { return false; }
            public int getFrameCount() { return 50; }
        };
    }

    /** A 400 px chart (upper half 150 px) of one minute that traded between low and high. */
    private static PriceStats plot(double high, double low, double last) {
        QuoteTendencyChart chart = new QuoteTendencyChart(RuntimeEnvironment.getApplication());
        chart.setParameter(parameter());
        SymbolQuote quote = new SymbolQuote(null, (byte) 16, "2330", false, (byte) 2, (byte) 16);
        quote.setField(3, value(100));          // reference price
        chart.symbol = quote;
        chart.setSize(300, 400);
        PriceStats minute = new PriceStats();
        minute.highPrice = high;
        minute.lowPrice = low;
        // Bid and ask both hold the last price, so bidSize is that price's offset.
        minute.bidPrice = last;
        minute.askPrice = last;
        chart.getItems().add(minute);
        chart.setData(new QuoteTendencyData(), 0, 0, 1f, false);
        // The worked offsets below depend on this 150 px upper half.
        assertEquals(150f, chart.upperHeight, 0f);
        return minute;
    }

    @Test
    public void theHigherSideSetsTheRange() {
        // high 110 is 10 above 100, low 95 only 5 below: the axis runs 110..90, 15 px a point
        PriceStats minute = plot(110, 95, 104);
        // The high is the top of the axis, so its offset is 0.
        assertEquals(0f, minute.highSize, 1e-3f);
        assertEquals(90f, minute.bidSize, 1e-3f);      // (110 - 104) * 15
        assertEquals(225f, minute.lowSize, 1e-3f);     // 300 - (95 - 90) * 15
    }

    @Test
    public void theLowerSideSetsTheRange() {
        // low 92 is 8 below 100, high 103 only 3 above: the axis runs 108..92, 18.75 px a point
        PriceStats minute = plot(103, 92, 100);
        assertEquals(93.75f, minute.highSize, 1e-3f);  // (108 - 103) * 18.75
        assertEquals(150f, minute.bidSize, 1e-3f);     // the reference price, on the middle line
        // The low is the bottom of the axis, 16 points times 18.75 = 300 px down.
        assertEquals(300f, minute.lowSize, 1e-3f);
    }
}

/*
 * Checks the chart indicators' values and info texts against short close series worked by hand,
 * fed through two QuoteSeries subclasses that answer only the fields the formulas read. Each test
 * builds an indicator with two fresh Canvas objects and the Robolectric application, assigns
 * symbolData, calls loadSettings (after prepareLayout for AR and CR) and only then reads
 * getValueAt or buildInfoText. The flat-bar cases fix how a zero-over-zero result is shown, and
 * the BIAS and MTM cases fix the window lengths and the values before a full window.
 */
package app.chart.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Canvas;

import com.midero.aBkManager.symbol.QuoteSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The indicator formulas on a short close series worked by hand. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndicatorFormulasTest {

    /** A series that holds only closes (field 3). */
    private static class Closes extends QuoteSeries {
        /**
         * The closes, one per row; the constructor keeps the array passed in, so the count and
         * every value come from it.
         */
        private final double[] closes;

        Closes(double... closes) {
            super((byte) 16, "2330", "", false, -1, (byte) 2, null, null, null);
            this.closes = closes;
        }

        @Override
        public int getCount() {
            return closes.length;
        }

        @Override
        public double getNumericValue(int row, int codeAt) {
            // Any field other than 3, and any row outside 0 to length - 1, reads as 0.0, so a
            // formula that reads open, high, low or volume sees zeros from this series.
            return (codeAt == 3 && row >= 0 && row < closes.length) ? closes[row] : 0.0;
        }
    }

    /** Bars that did not move: open (9), high (10), low (11) and close (3) are all one price. */
    private static class FlatBars extends Closes {
        FlatBars(double... closes) {
            super(closes);
        }

        @Override
        public double getNumericValue(int row, int codeAt) {
            // The redirect happens before the range check in Closes, so out-of-range rows still
            // read 0.0 for fields 9, 10 and 11.
            return super.getNumericValue(row, (codeAt == 9 || codeAt == 10 || codeAt == 11) ? 3 : codeAt);
        }
    }

    @Test
    public void arTextOfBarsThatDidNotMoveIsBuilt() {
        ArIndicator ar = new ArIndicator(new Canvas(), new Canvas(), RuntimeEnvironment.getApplication());
        // Three equal bars leave AR and CR nothing but zero differences.
        ar.symbolData = new FlatBars(10, 10, 10);
        ar.prepareLayout();
        ar.loadSettings();
        // High, open and low equal: both sums are 0 and AR is 0 / 0; the text still names both lines.
        assertTrue(ar.buildInfoText().toString().startsWith("AR13:"));
    }

    @Test
    public void crTextOfBarsThatDidNotMoveShowsNoFigure() {
        CrIndicator cr = new CrIndicator(new Canvas(), new Canvas(), RuntimeEnvironment.getApplication());
        cr.symbolData = new FlatBars(10, 10, 10);
        cr.prepareLayout();
        cr.loadSettings();
        // No move up or down from the previous bar's middle price: CR is 0 / 0, shown as "--".
        assertEquals("CR13:-- CR26:-- ", cr.buildInfoText().toString());
    }

    @Test
    public void rsiOfUnchangedClosesIsTheMiddle() {
        RsiIndicator rsi = new RsiIndicator(new Canvas(), new Canvas(), RuntimeEnvironment.getApplication());
        // Six equal closes: index 5 is the sixth bar, so five bar-to-bar changes, all zero, lie
        // behind it.
        rsi.symbolData = new FlatBars(10, 10, 10, 10, 10, 10);
        rsi.loadSettings();
        // No gain and no loss over the five bars: RSI5 is 50, not 0 / 0, and its text is built.
        assertEquals(50.0, rsi.getValueAt(5), 0.0);
        // RSI10 also reads 50.00 with only six bars, and each figure is followed by a space,
        // trailing one included.
        assertEquals("RSI5:50.00 RSI10:50.00 DIF:0.00 ", rsi.buildInfoText().toString());
    }

    @Test
    public void biasIsThePercentDistanceOfTheCloseFromItsAverage() {
        BiasIndicator bias = new BiasIndicator(new Canvas(), new Canvas(), RuntimeEnvironment.getApplication());
        bias.symbolData = new Closes(10, 10, 10, 10, 15);
        bias.loadSettings();
        // BIAS5 at the fifth bar: MA5 = 55 / 5 = 11, (15 - 11) * 100 / 11 = 36.36...
        assertEquals(400.0 / 11.0, bias.getValueAt(4), 1e-9);
        // Before a full window the line holds 0.
        assertEquals(0.0, bias.getValueAt(3), 0.0);
    }

    @Test
    public void momentumIsThePercentChangeOverTenBarsAndItsAverageTakesTheLastTen() {
        double[] closes = new double[12];
        // Closes 50, 51, ..., 61: bar 11 is the first whose base, close(1) = 51, is not bar 0.
        for (int i = 0; i < closes.length; i++) closes[i] = 50 + i;
        MtmIndicator mtm = new MtmIndicator(new Canvas(), new Canvas(), RuntimeEnvironment.getApplication());
        mtm.symbolData = new Closes(closes);
        mtm.loadSettings();
        // MTM(i) = (close(i) - close(max(i - 10, 0))) * 100 / that base: 2i for i <= 10,
        // (61 - 51) * 100 / 51 for i = 11. Its 10-bar average at bar 2 takes the three bars there
        // are: (0 + 2 + 4) / 3 = 2; at bar 11 it takes bars 2..11: (2 * 54 + 1000 / 51) / 10.
        assertEquals(2.0, mtm.getValueAt(2), 1e-9);
        // Bars 2 to 10 contribute 4, 6, ..., 20, which sum to 108, and bar 11 contributes 1000 /
        // 51, about 19.61.
        assertEquals((108.0 + 1000.0 / 51.0) / 10.0, mtm.getValueAt(11), 1e-9);
    }
}

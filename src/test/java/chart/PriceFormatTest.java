/*
 * Checks the static PriceFormat helpers on plain TextViews: rounding to cents, two-decimal and
 * signed text, and the trend colour they set, compared against SymbolColors.
 */
package chart;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.colors.SymbolColors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PriceFormatTest {

    private TextView text() {
        return new TextView(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pricesRoundHalfUpSymmetricallyAndBadNumbersBecomeZero() {
        // Halves round away from zero on both sides, 1.125 to 1.13 and -1.125 to -1.13, and NaN
        // becomes 0.
        assertEquals(1.13, PriceFormat.roundToCents(1.125), 0.0);
        assertEquals(-1.13, PriceFormat.roundToCents(-1.125), 0.0);
        assertEquals(0.0, PriceFormat.roundToCents(Double.NaN), 0.0);

        TextView price = text();
        // setTwoDecimals writes the magnitude without its sign, so -12.375 shows 12.38; an
        // infinite value shows a dash.
        PriceFormat.setTwoDecimals(-12.375, price);
        assertEquals("12.38", price.getText().toString());
        PriceFormat.setTwoDecimals(Double.POSITIVE_INFINITY, price);
        assertEquals("-", price.getText().toString());
    }

    @Test
    public void changesCarryTheirSignAndTrendColour() {
        TextView main = text();
        TextView slave = text();
        // Amounts are shown as whole numbers with grouping commas and an explicit sign. 1234.5
        // rounds up to +1,235 in trend colour 0, and -1234.4 becomes -1,234 in colour 1.
        PriceFormat.setSignedAmount(1234.5, main, slave);
        assertEquals("+1,235", main.getText().toString());
        assertEquals(SymbolColors.getTrendColor(0), main.getCurrentTextColor());
        PriceFormat.setSignedAmount(-1234.4, main, slave);
        assertEquals("-1,234", main.getText().toString());
        assertEquals(SymbolColors.getTrendColor(1), main.getCurrentTextColor());

        // The percentage takes its sign and colour from the first argument: -0.5 with 3.456 gives
        // -3.46% in colour 1.
        PriceFormat.setPercentPair(-0.5, 3.456, main, slave);
        assertEquals("-3.46%", main.getText().toString());
        assertEquals(SymbolColors.getTrendColor(1), main.getCurrentTextColor());
        // Without a reference price a rise shows no percentage.
        PriceFormat.setPercentPair(0.5, 0, main, slave);
        assertEquals("-", main.getText().toString());
        assertEquals(SymbolColors.getTrendColor(2), main.getCurrentTextColor());
    }
}

/*
 * Checks the linear price-to-row mapping of ChartMath: interpolateX places a price between a top
 * and a bottom row, interpolateY reads a row back as a price, and a flat range goes to the bottom
 * row and price 0.
 */
package melreRen.fragment.technical;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A chart's price range mapped onto its pixel rows and back. */
public class ChartMathTest {

    @Test
    public void priceRangeMapsOntoPixelRows() {
        // 110 at the top row 20, 90 at the bottom row 220: 10 pixels a point
        assertEquals(20, ChartMath.interpolateX(20, 220, 110.0, 90.0, 110.0));
        // 100 is 10 points under the top price, so the row is 20 + 10 × 10 = 120.
        assertEquals(120, ChartMath.interpolateX(20, 220, 110.0, 90.0, 100.0));
        assertEquals(220, ChartMath.interpolateX(20, 220, 110.0, 90.0, 90.0));
        // and a row back to its price
        assertEquals(105.0, ChartMath.interpolateY(20, 220, 110.0, 90.0, 70), 1e-9);
    }

    @Test
    public void flatRangeDrawsOnTheBottomRow() {
        assertEquals(220, ChartMath.interpolateX(20, 220, 100.0, 100.0, 100.0));
        assertEquals(0.0, ChartMath.interpolateY(20, 220, 100.0, 100.0, 70), 0.0);
    }
}

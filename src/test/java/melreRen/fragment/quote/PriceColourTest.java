/*
 * Runs under Robolectric with a plain Application and checks each trend code from 0 to 4 against
 * the SymbolColors constants that getTrendColor returns.
 */
package melreRen.fragment.quote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.colors.SymbolColors;

/**
 * The quote lists colour a price by its trend: up red, down green, flat (and the locked limit
 * states, drawn on a coloured background) light gray.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PriceColourTest {

    @Test
    public void trendPicksThePriceColour() {
        // Only codes 0 and 1 get colours of their own. Codes 2, 3 and 4 all share light gray, as
        // the three assertions below pin down.
        assertEquals(SymbolColors.colorRed, SymbolColors.getTrendColor(0));
        assertEquals(SymbolColors.colorBrightGreen, SymbolColors.getTrendColor(1));
        assertEquals(SymbolColors.colorLightGray, SymbolColors.getTrendColor(2));
        assertEquals(SymbolColors.colorLightGray, SymbolColors.getTrendColor(3));
        assertEquals(SymbolColors.colorLightGray, SymbolColors.getTrendColor(4));
    }
}

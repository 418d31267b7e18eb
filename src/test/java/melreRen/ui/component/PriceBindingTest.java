/*
 * Checks two text helpers of the quote screens. PriceTextView.bindPriceDefault writes a quote
 * field with its slot's digits and colours it by comparing it with the reference price in field 3,
 * and ChangeFormatter then gives the same colour. VolumeTextUtil.setVolumeText cuts long volumes
 * by their digit count, and showAbbreviatedValue divides a value into K or M.
 */
package melreRen.ui.component;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import app.model.Slot;
import ui.ChangeFormatter;
import melreRen.ui.component.viewPager.VolumeTextUtil;

/**
 * The quote screens bind a price field to a text view in its trend colour, and show volumes cut to
 * thousands (6 to 7 digits) or millions (8 and more).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PriceBindingTest {

    private TextView view() {
        return new TextView(RuntimeEnvironment.getApplication());
    }

    /** The figures of a cut volume, whatever unit follows them. */
    private static String digits(TextView v) {
        // Strips everything but digits, so the test does not depend on the unit text; a decimal
        // point is dropped too.
        return v.getText().toString().replaceAll("\\D", "");
    }

    @Test
    public void aPriceShowsItsTextInTheTrendColour() {
        // An empty code has no stored symbol fields to load; the slots set here are all it holds.
        SymbolQuote quote = new SymbolQuote(null, (byte) 2, "", false, (byte) 2, (byte) 2);
        quote.setField(3, new Slot(3, 100.0, true, (byte) 2, 16, null));   // reference price
        // 101.5 is above the reference 100, which gives trend colour 0; 99 below it gives colour
        // 1.
        quote.setField(0, new Slot(0, 101.5, true, (byte) 2, 16, null));
        TextView price = view();
        PriceTextView.bindPriceDefault(price, quote, 0);
        assertEquals("101.50", price.getText().toString());
        assertEquals(SymbolColors.getTrendColor(0), price.getCurrentTextColor());
        // The grid then colours its price by the last price's trend (ChangeFormatter): the same colour.
        new ChangeFormatter(quote).applyChange(price);
        assertEquals(SymbolColors.getTrendColor(0), price.getCurrentTextColor());

        quote.setField(0, new Slot(0, 99.0, true, (byte) 2, 16, null));
        PriceTextView.bindPriceDefault(price, quote, 0);
        assertEquals("99.00", price.getText().toString());
        assertEquals(SymbolColors.getTrendColor(1), price.getCurrentTextColor());
        new ChangeFormatter(quote).applyChange(price);
        assertEquals(SymbolColors.getTrendColor(1), price.getCurrentTextColor());

        // No quote yet: a dash in the flat colour.
        TextView empty = view();
        // A null quote is accepted and yields the dash with trend colour 2.
        PriceTextView.bindPriceDefault(empty, null, 0);
        assertEquals("-", empty.getText().toString());
        assertEquals(SymbolColors.getTrendColor(2), empty.getCurrentTextColor());
    }

    @Test
    public void volumesAreCutToThousandsOrMillions() {
        TextView v = view();
        // Seven digits are cut to thousands by dropping the last three, so 1234567 becomes 1234,
        // not 1235. Nine digits drop six, leaving 123.
        VolumeTextUtil.setVolumeText(v, "1234567", (byte) 0);
        assertEquals("1234", digits(v));
        VolumeTextUtil.setVolumeText(v, "123456789", (byte) 0);
        assertEquals("123", digits(v));
        // Only the whole part counts: 12345 has five digits, below the cut, and the fraction is
        // gone.
        VolumeTextUtil.setVolumeText(v, "12345.9", (byte) 0);
        assertEquals("12345", v.getText().toString());
        // With service 0 a zero volume gives empty text.
        VolumeTextUtil.setVolumeText(v, "0", (byte) 0);
        assertEquals("", v.getText().toString());
        // Service 21 shows a zero volume as a dash.
        VolumeTextUtil.setVolumeText(v, "0", (byte) 21);
        assertEquals("-", v.getText().toString());
        VolumeTextUtil.setVolumeText(v, "7654321", (byte) 21);
        assertEquals("7654", digits(v));
    }

    @Test
    public void anAbbreviatedValueIsDividedIntoItsUnit() {
        TextView v = view();
        // 12340 / 1000 = 12.34 with the two digits given, then K; 123450000 / 1000000 = 123.45,
        // then M.
        PriceTextView.showAbbreviatedValue(v, 12340.0, (byte) 2);
        assertEquals("12.34K", v.getText().toString());
        PriceTextView.showAbbreviatedValue(v, 123450000.0, (byte) 2);
        assertEquals("123.45M", v.getText().toString());
    }
}

/*
 * Checks the screen adapters against a Robolectric screen set by qualifiers. ScreenAdapter maps
 * the 360 x 640 design units to pixels in both orientations and reports a configuration change,
 * after which it is initialised again. ScaledScreenAdapter lowers its font factor when the screen
 * is shorter than the design's aspect, and keeps it when the screen is taller. Every init reads
 * the current configuration, so qualifiers are changed before init is called.
 */
package layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The layouts are drawn for a 360 x 640 screen; the adapters scale those units to the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenScalingTest {

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void designUnitsFillThePortraitAndLandscapeScreen() {
        // At xxhdpi one dp is 3 px, so scaleX(360) = 1080 means one design unit is 3 px; the font
        // 12 gives 36 by the same factor.
        ScreenAdapter adapter = new ScreenAdapter();
        adapter.init(context());
        // 1080 x 1920 px: the design's full width and height map onto the screen's.
        assertEquals(1080, adapter.scaleX(360));
        assertEquals(1920, adapter.scaleY(640));
        assertEquals(36, adapter.scaleFontSize(12));
        assertFalse(adapter.isScreenChanged(context()));

        RuntimeEnvironment.setQualifiers("w640dp-h360dp-xxhdpi");
        // Changing the qualifiers to landscape makes isScreenChanged true; the adapter is then
        // initialised again before the landscape values are checked, 640 x 3 = 1920.
        assertTrue(adapter.isScreenChanged(context()));
        adapter.init(context());
        assertEquals(1920, adapter.scaleX(640));
        assertEquals(1080, adapter.scaleY(360));
    }

    @Test
    @Config(qualifiers = "w360dp-h540dp-xxhdpi")
    public void scaledAdapterShrinksOnScreensShorterThanTheDesign() {
        ScaledScreenAdapter shortScreen = new ScaledScreenAdapter();
        shortScreen.init(context());
        // 1620 / 1080 = 1.5 against the design's 1.78: fonts shrink to 0.84 of 3.0.
        assertEquals(2520, shortScreen.scaleFontSize(1000), 1);

        // 780 dp is 2340 px, a ratio of 2.17, which is taller than the design's 1.78. The factor
        // stays the plain 3.0 (100 gives 300) and does not grow past it.
        RuntimeEnvironment.setQualifiers("w360dp-h780dp-xxhdpi");
        // A new adapter is created after the qualifier change, so its init reads the tall screen.
        ScaledScreenAdapter tallScreen = new ScaledScreenAdapter();
        tallScreen.init(context());
        assertEquals(300, tallScreen.scaleFontSize(100));
    }
}

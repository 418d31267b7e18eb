/*
 * Opens RDSettingsActivity with no extras and checks that its frame holds an
 * RDSettingsLoginFragment and that the system-info button is on screen.
 */
package wellaBex.activity.Settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wellaBex.activity.Main.Settings.RDSettingsLoginFragment;

/** The R&D settings screen the login page opens shows its settings page under the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class RDSettingsActivityTest {

    @Test
    public void showsItsSettingsPage() {
        RDSettingsActivity activity = Robolectric.buildActivity(RDSettingsActivity.class).setup().get();
        // Lets the fragment transaction posted during setup run before the frame is queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof RDSettingsLoginFragment);
        // isShown also needs every ancestor visible, so this proves the page itself is displayed.
        assertTrue(activity.findViewById(R.id.button_SystemInfo).isShown());
    }
}

/*
 * Drives the real LoginActivity under Robolectric. It presses the login button with the ID field
 * empty and takes the newest dialog. It checks that the dialog is a showing WarnDialog with the
 * expected text, and that its title, content and button have nonzero size. Then it taps the button
 * and checks that the dialog has closed.
 */
package wellaBex.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wellaBex.activity.Login.LoginActivity;

/** A warning as the login screen raises it: its words take room on screen, and its button closes it. */
@RunWith(RobolectricTestRunner.class)
public class WarnDialogTest {

    @Test
    public void emptyIdWarningShowsAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idled so that work posted during setup finishes before the click.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.button_Login).performClick();   // no user ID typed
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WarnDialog && dialog.isShowing());
        TextView content = dialog.findViewById(R.id.textView_Content);
        assertEquals("使用者帳號不得為空！", content.getText().toString());
        for (int id : new int[] {R.id.textView_Title, R.id.textView_Content, R.id.button_Yes}) {
            View view = dialog.findViewById(id);
            // isShown is true only when the view and all its parents are visible and attached;
            // nonzero size shows a layout pass has run.
            assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }

        dialog.findViewById(R.id.button_Yes).performClick();
        assertFalse(dialog.isShowing());
    }
}

package melreRen.ui.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The progress dialog that holds the app's unshake flag while it shows. */
@RunWith(RobolectricTestRunner.class)
public class UnShakableProgressDialogTest {

    /** Shown with a view of the caller's, it shows that view. */
    @Test
    public void showsTheViewItIsShownWith() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        view.setText("載入中");
        UnShakableProgressDialog dialog = UnShakableProgressDialog.show(activity, null, "", view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isShown());
        dialog.dismiss();
    }
}

/*
 * Shows the date picker fragment bound to a text field, changes the picker's date and presses OK,
 * then checks the text written back and that the dialog has closed.
 */
package melreRen.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The date picker dialog that writes the chosen date into its text field. */
@RunWith(RobolectricTestRunner.class)
public class SelectDateFragmentTest {

    @Test
    public void thePickedDateIsWrittenIntoItsFieldOnOk() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView field = new TextView(activity);
        // Starting text in year-month-day form with dashes, the form the result is expected in.
        field.setText("2024-03-01");
        SelectDateFragment fragment = new SelectDateFragment();
        fragment.setDateText(field);
        fragment.show(activity.getSupportFragmentManager(), "date");
        // Runs the show transaction so that getDialog returns the created dialog.
        ShadowLooper.idleMainLooper();

        DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
        // DatePicker months start at 0, so 2 is March and the expected text is 2024-03-15.
        dialog.getDatePicker().updateDate(2024, 2, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2024-03-15", field.getText().toString());
        assertFalse(dialog.isShowing());
    }
}

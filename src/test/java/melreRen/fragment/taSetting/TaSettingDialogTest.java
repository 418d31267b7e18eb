/*
 * Checks the range rules of the indicator settings dialog. One test shows that a refused tab
 * switch leaves confirm checking the main page, which is still shown. The other builds a single
 * settings row on its own and checks when that row commits a value. The host activity supplies the
 * symbol, app settings and mode the dialog asks for, and records each confirm that arrives.
 */
package melreRen.fragment.taSetting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.AppSettings;
import app.info.BaseAppInfo;
import app.ta.chart.ChartLine;

/** The indicator settings dialog: its two pages keep their values in range, on a tab switch, on confirm and on leaving a field. */
@RunWith(RobolectricTestRunner.class)
public class TaSettingDialogTest {

    /**
     * Activity that implements both interfaces the dialog calls, answering with a fixed symbol and
     * non-critical mode and recording confirms.
     */
    public static class Host extends FragmentActivity implements TaSettingDialog.SettingsHost, TaSettingDialog.DialogListener {
        /**
         * Holds the which argument of each onConfirm call; an empty list means no confirm went
         * through.
         */
        final List<Integer> confirmed = new ArrayList<>();
        public SymbolObj getCurrentSymbol() { return new SymbolObj("2330", "台積電", (byte) 16); }
        public BaseAppInfo getAppInfo() { return AppSettings.getInstance2(this); }
        public boolean isCriticalMode() { return false; }
        public void onConfirm(int which, String value) { confirmed.add(which); }
        public void onCancel() { }
    }

    @Test
    public void aRefusedTabSwitchLeavesConfirmOnTheShownPage() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TaSettingDialog dialog = new TaSettingDialog();
        dialog.show(host.getSupportFragmentManager(), "ta");
        // Runs the dialog's show transaction and its child pages so their views exist before they
        // are looked up.
        ShadowLooper.idleMainLooper();
        // The main page is looked up by its tag in the dialog's child fragment manager.
        TaSettingFragment main = (TaSettingFragment) dialog.getChildFragmentManager().findFragmentByTag("TaSettingMainFragment");
        ViewGroup rows = main.getView().findViewById(R.id.taSettingRowContainer);
        ((TaSettingLinearLayoutRow) rows.getChildAt(0)).editText.setText("999");   // 均線一 (1-240)

        dialog.getView().findViewById(R.id.taSettingSecondTab).performClick();       // refused: the main page is out of range
        dialog.getView().findViewById(R.id.taSettingConfirmButton).performClick();   // checks the main page, still shown
        ShadowLooper.idleMainLooper();
        // Empty: the out-of-range 999 on the main page blocked the confirm, just as it blocked the
        // tab switch.
        assertEquals(new ArrayList<Integer>(), host.confirmed);
    }

    @Test
    public void aValueLeftOutOfRangeAfterAValidNextIsCommitted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChartLine line = new ChartLine();
        line.value = "5";
        line.minValue = 1;
        line.maxValue = 240;
        List<String> commits = new ArrayList<>();
        // The commit listener records the value of each committed line; the last argument is a
        // supplier that always answers true.
        TaSettingLinearLayoutRow row = new TaSettingLinearLayoutRow(activity, line, (field, item) -> commits.add(item.value), () -> true);
        EditText next = new EditText(activity);
        LinearLayout box = new LinearLayout(activity);
        box.addView(row);
        box.addView(next);
        activity.setContentView(box);

        row.editText.requestFocus();
        row.editText.onEditorAction(EditorInfo.IME_ACTION_NEXT);   // 5 is in range: nothing to commit
        next.requestFocus();
        // Focus comes back to the field and an out-of-range value is typed in; 999 is above the
        // 240 maximum.
        row.editText.requestFocus();
        row.editText.setText("999");
        next.requestFocus();                                        // leaving the field with 999
        // Exactly one commit, carrying the text 999 as entered; the earlier editor action on 5
        // committed nothing.
        assertEquals(Arrays.asList("999"), commits);
    }
}

/*
 * One test. It saves an empty alert list, then drives PriceVolAlertEditActivity only through
 * create and start. It delivers onActivityResult before resume and expects the add button to be
 * visible.
 */
package wellaBex.activity.Main.Settings.PriceVolAlertEdit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.AppSettings;
import app.alert.AlertCondition;
import host.AppHost;

/** 價量提醒設定: the member's price/volume alerts. */
@RunWith(RobolectricTestRunner.class)
public class PriceVolAlertEditActivityTest {

    @Test
    public void anEmptyListComingBackBeforeTheMenuIsMadeShowsTheButtons() {
        AppHost.bindQuoteService();
        // Saving an empty list first means the list the screen reloads on the result is empty.
        AppSettings.getInstance2(RuntimeEnvironment.getApplication()).getQuoteServer()
                .saveConditions(new ArrayList<AlertCondition>());
        ActivityController<PriceVolAlertEditActivity> controller = Robolectric.buildActivity(PriceVolAlertEditActivity.class);
        try {
            // A screen made anew while the add page was open hears of its return before it resumes.
            PriceVolAlertEditActivity activity = controller.create().start().get();
            // Request code 1 with RESULT_OK and no data intent.
            activity.onActivityResult(1, Activity.RESULT_OK, null);
            ShadowLooper.idleMainLooper();

            assertEquals(View.VISIBLE, activity.findViewById(R.id.button_New).getVisibility());
        } finally {
            // Resume comes first because the activity was only started, so the controller walks a
            // valid lifecycle down to destroy.
            controller.resume().pause().stop().destroy();
        }
    }
}

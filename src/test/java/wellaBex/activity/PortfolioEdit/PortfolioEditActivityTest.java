package wellaBex.activity.PortfolioEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.midero.wellaBex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.AppSettings;
import host.AppHost;
import standin.web.WebStandin;

@RunWith(RobolectricTestRunner.class)
public class PortfolioEditActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensOnTheGroupItWasGivenAndNamesItInTheSpinner() {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.bindQuoteService();
        // the extra the portfolio page passes (PortfolioQuoteFragment)
        Intent intent = new Intent(context, PortfolioEditActivity.class).putExtra("自選群組別", 1);
        ActivityController<PortfolioEditActivity> controller = Robolectric.buildActivity(PortfolioEditActivity.class, intent);
        try {
            controller.setup();
            ShadowLooper.idleMainLooper();

            Spinner groups = controller.get().findViewById(R.id.spinner_groups);
            // The position must equal the extra's index 1, and the expected name is read from the
            // same group file, so the test holds for any stored name.
            assertEquals(1, groups.getSelectedItemPosition());
            TextView shown = groups.getSelectedView().findViewById(R.id.SPINNER_TEXT);
            assertEquals(AppSettings.getInstance2(context).getSymbolGroupFile().getCustomGroupName(1), shown.getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void leavingWithCloudUploadOnClosesOnceTheUploadAnswers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.bindQuoteService();
        AppSettings.getInstance2(context).setCanUploadToMoneyLink(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);     // the upload runs as it is sent
        Intent intent = new Intent(context, PortfolioEditActivity.class).putExtra("自選群組別", 0);
        ActivityController<PortfolioEditActivity> controller = Robolectric.buildActivity(PortfolioEditActivity.class, intent);
        try (WebStandin web = new WebStandin(tmp.getRoot().toPath())) {
            controller.setup();
            controller.get().onBackPressed();   // saves and uploads; the cloud refuses a request without a login
            ShadowLooper.idleMainLooper();
            // The toast text carries the upload's error code -2; finishing is asserted after it,
            // so the screen closes even when the upload is refused.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("-2"));
            assertTrue(controller.get().isFinishing());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}

package wellaBex.activity.PortfolioEdit;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.AppSettings;
import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PortfolioEditActivityTest {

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
            assertEquals(1, groups.getSelectedItemPosition());
            TextView shown = groups.getSelectedView().findViewById(R.id.SPINNER_TEXT);
            assertEquals(AppSettings.getInstance2(context).getSymbolGroupFile().getCustomGroupName(1), shown.getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}

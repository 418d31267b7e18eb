/*
 * Two tests of the column-order settings. The first opens FieldOrderSettingActivity through an
 * ActivityController and reads the default user layout from QuoteColumnConfig. It always tears the
 * controller down in finally, so a failed assertion leaves no live activity behind. The second
 * puts directories at the two order files' paths and expects both saves through getNewsHelper to
 * report false.
 */
package wellaBex.activity.Main.Settings.FieldOrderSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import app.AppSettings;
import app.QuoteColumnConfig;
import app.columns.ColumnBase;
import app.columns.ColumnItem;
import app.quote2.QuoteColumns;
import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FieldOrderSettingActivityTest {

    @Test
    public void opensOnTheDefaultColumnOrder() {
        // The quote service is bound before setup, which runs create, start and resume.
        AppHost.bindQuoteService();
        ActivityController<FieldOrderSettingActivity> controller = Robolectric.buildActivity(FieldOrderSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FieldOrderSettingActivity.class));
        try {
            controller.setup();
            ShadowLooper.idleMainLooper();

            // With nothing saved, the screen edits the default layout: its ten paired rows in their
            // own order, the first pairing the price with nothing, the second change with change rate.
            QuoteColumns layout = QuoteColumnConfig.getInstance(controller.get()).getUserLayoutDefault();
            assertEquals(10, layout.getSecondaryItemCount());
            assertEquals(0, layout.getSecondaryItems().get(0).getColNo1());
            assertEquals(2, layout.getSecondaryItems().get(1).getColNo2());
        } finally {
            // The teardown follows the lifecycle in order: pause, stop, destroy.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void anOrderThatCannotBeWrittenIsNotReportedSaved() {
        AppSettings settings = AppSettings.getInstance2(RuntimeEnvironment.getApplication());
        // A folder stands where each file goes, so the write fails.
        assertTrue(new File(settings.getAppName(), "DoubleFieldOrderV2.data").mkdirs());
        assertTrue(new File(settings.getAppName(), "SingleFieldOrder.data").mkdirs());
        // Empty lists are enough, because the failure comes from the path and not from the
        // content.
        assertFalse(settings.getNewsHelper().saveColumns(new ArrayList<ColumnItem>()));
        assertFalse(settings.getNewsHelper().saveOrders(new ArrayList<ColumnBase>()));
    }
}

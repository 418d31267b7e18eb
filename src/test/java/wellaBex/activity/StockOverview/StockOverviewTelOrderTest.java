/*
 * Opens the stock overview for symbol 2330 on service 16, selects options item 500 and checks that
 * the overview stays open while a TelOrderSettingDialog is showing.
 */
package wellaBex.activity.StockOverview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import wellaBex.ui.dialog.TelOrderSettingDialog;

/**
 * The overview's ⋮ 電話下單 (item 500, StockTabs' title) opens the tel-order dialog over the overview, as the other
 * quote screens' 電話下單 do (it went back instead, closing the overview).
 */
@RunWith(RobolectricTestRunner.class)
public class StockOverviewTelOrderTest {

    @Test
    public void telOrderItemOpensTheTelOrderDialog() {
        // Bound before the activity is built, so the overview's setup already finds the quote
        // service.
        AppHost.bindQuoteService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOverviewActivity.class)
                .putExtra("啟始進入點", 3)
                .putExtra("當前商品ServiceID", (byte) 16)
                .putExtra("當前商品SymbolID", "2330");
        StockOverviewActivity activity = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get();
        // Drains the work that setup posted, so the item is selected on a settled overview.
        shadowOf(Looper.getMainLooper()).idle();

        activity.onOptionsItemSelected(new RoboMenuItem(500));
        // The dialog may be shown from posted work, so the looper is drained again before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // If the activity were finishing, the item would have closed the overview rather than
        // opening the dialog.
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof TelOrderSettingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

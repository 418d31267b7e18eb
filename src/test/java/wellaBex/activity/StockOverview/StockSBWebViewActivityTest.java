package wellaBex.activity.StockOverview;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;

/** The web page of an overview's function tab, opened without a symbol (no quote line), left and come back to. */
@RunWith(RobolectricTestRunner.class)
public class StockSBWebViewActivityTest {

    @Test
    public void aPageWithoutASymbolPausesAndResumes() {
        AppHost.bindQuoteService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockSBWebViewActivity.class)
                .putExtra(StockSBWebViewActivity.urlKey, "http://127.0.0.1/")
                .putExtra(StockSBWebViewActivity.postDataKey, "")
                .putExtra(StockSBWebViewActivity.pageTitleKey, "財務診斷");
        ActivityController<StockSBWebViewActivity> page = Robolectric.buildActivity(StockSBWebViewActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();

        page.pause().resume();   // the pause lets the quote service go (onControllerReset)
        ShadowLooper.idleMainLooper();
        assertEquals("財務診斷", ((TextView) page.get().findViewById(R.id.toolbar_title)).getText().toString());
    }
}

/*
 * Opens PurchaseActivity with the quote service bound and no subscription, then idles the main
 * looper so the RecyclerView lays out its rows. It expects exactly three plan rows, each showing
 * the 30-day trial button, hiding the subscribed button and showing the not-subscribed
 * description.
 */
package wellaBex.activity.InAppPurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/** The subscription page as an unpaid user sees it: every plan offers its trial, none reads as subscribed. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Test
    public void unpaidUserIsOfferedEveryPlan() {
        AppHost.bindQuoteService();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerview_purchase);
        List<View> rows = new ArrayList<>();
        // getChildCount counts only the rows laid out, so expecting three assumes every plan fits
        // on the default test screen.
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        assertEquals(3, rows.size());
        for (View row : rows) {
            // isShown also requires every ancestor to be visible, unlike the plain getVisibility
            // check used for btn_subbed.
            assertTrue(row.findViewById(R.id.btn_try_out_30_day).isShown());
            assertEquals(View.GONE, row.findViewById(R.id.btn_subbed).getVisibility());
            assertEquals(activity.getString(R.string.mbkapp_string_wa_friend_function_describe_no_scribe),
                    ((TextView) row.findViewById(R.id.tv_SubsContent)).getText().toString());
        }
    }
}

/*
 * Robolectric tests for the holdings screens. Each test first calls storedHolding, which writes a
 * stock file with one holding and registers a binder for MBkService whose market host reports
 * itself connected; this must happen before an activity is built so that its bind gets that
 * binder. The tests then build MainActivity, the edit page or the detail page, click views, idle
 * the main looper so posted work runs, and check rows, dialogs, the saved file, the result code or
 * the latest toast.
 */
package wellaBex.activity.stockManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.AppSettings;
import app.market2.MarketDataHost;
import host.AppHost;
import news.view.BrokerListener;
import renvaTra.ListenerBinder;
import renvaTra.MBkService;
import standin.web.WebStandin;
import wellaBex.activity.Main.MainActivity;
import wellaBex.activity.Main.MainSmartSearchActivity;
import wellaBex.activity.stockManage.detail.StockManageDetailActivity;
import wellaBex.activity.stockManage.edit.StockManageEditActivity;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageFile;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageInventoryData;

/**
 * The portfolio's holdings page fills its table from the stock file once the quote service is bound, and its add
 * shortcut opens the search; the edit page lists the holdings and opens a holding's detail, where a lot added through
 * the add dialog is saved and shown (and a failed upload of it reported).
 */
@RunWith(RobolectricTestRunner.class)
public class StockManagePageTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first search of the fragment tree that returns the first StockManageFragment found, or
     * null if there is none. It only descends into added fragments, because androidx throws from
     * getChildFragmentManager on a fragment that is not attached.
     */
    private static StockManageFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof StockManageFragment) return (StockManageFragment) f;
            StockManageFragment inner = f.isAdded() ? find(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The in-process MBkService's binder with the quote connection up (nothing received yet). */
    private static void connectedService() {
        // The service is only created, never started or bound for real; the binder below is handed
        // to any bindService call for it instead.
        Application app = RuntimeEnvironment.getApplication();
        MBkService service = Robolectric.buildService(MBkService.class).create().get();
        ListenerBinder binder = new ListenerBinder(service) {
            @Override
            public MarketDataHost addListener(BrokerListener l) {
                MarketDataHost host = super.addListener(l);
                // A dynamic proxy over the real host: isConnected always answers true, and every
                // other call goes to the host the service returned, so listeners stay registered
                // on the real one.
                return (MarketDataHost) Proxy.newProxyInstance(MarketDataHost.class.getClassLoader(),
                        new Class<?>[]{MarketDataHost.class}, (proxy, method, args) -> {
                            if (method.getName().equals("isConnected")) return true;
                            try {
                                return method.invoke(host, args);
                            } catch (InvocationTargetException e) {
                                // Rethrowing the cause gives callers the host's own exception
                                // rather than the reflection wrapper.
                                throw e.getCause();
                            }
                        });
            }
        };
        // Binds the MBkService component name to this binder in the shadow application, so a later
        // bind to that service connects to it at once.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MBkService.class), binder);
    }

    /** The stock file holding 台積電 with one lot of 1000 shares bought at 580, the quote service bound. */
    private static AddStockManageFile storedHolding(Context context) {
        // The stored lot below is dated the same day as this.
        AppSettings.getInstance2(context).setTodaysDate("20240102");
        AddStockManageFile file = AppSettings.getInstance2(context).getStockManageFile();
        // A mutable list holding one lot, so code under test can add lots to it: 1000 shares on
        // 20240102 at 580, with an empty fourth field.
        file.setStockList(new ArrayList<>(Collections.singletonList(new AddStockManageData("台積電", "2330", 16,
                new ArrayList<>(Collections.singletonList(new AddStockManageInventoryData("1000", "20240102", "580", "", 20240102)))))));
        // Written to storage so that pages which read the stock file see the holding.
        file.writeStockFile();
        connectedService();
        return file;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void holdingsPageListsTheStoredHoldingsAndAddsThroughTheSearch() {
        Context context = RuntimeEnvironment.getApplication();
        // Mode 0 selects the holdings tab, so the page opened through BUNDLE_Direct 512 is the
        // holdings fragment.
        AppSettings.getInstance2(context).setMode(0);   // the holdings tab
        storedHolding(context);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("BUNDLE_Direct", 512)).setup().get();
        ShadowLooper.idleMainLooper();

        View page = find(activity.getSupportFragmentManager()).getView();
        TableFixHeaders table = page.findViewById(R.id.stock_manage_table_fix_header);
        // The table is measured and laid out at 720 by 480 so that the cell looked up next exists.
        table.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 720, 480);
        View nameCell = table.I(0, -1);
        assertEquals("台積電", ((TextView) nameCell.findViewById(R.id.tv_name)).getText().toString());
        // With a holding stored, this add button is hidden, so the ll_add_invest shortcut is the
        // way to add.
        assertEquals(View.GONE, page.findViewById(R.id.btn_add_stock_manage).getVisibility());

        page.findViewById(R.id.ll_add_invest).performClick();
        // The next started activity is the search page.
        assertEquals(MainSmartSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondTapOnTheGuideShowsOneGuide() {   // the first guide, replaced before it showed, stays closed
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance2(context).setMode(0);
        storedHolding(context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("BUNDLE_Direct", 512)).setup().get();
        ShadowLooper.idleMainLooper();
        // Baseline count, since setup may already have shown dialogs.
        int shown = ShadowDialog.getShownDialogs().size();

        View guide = find(activity.getSupportFragmentManager()).getView().findViewById(R.id.ll_operation_book);
        // Two clicks before the looper runs; once it runs, exactly one more dialog must have been
        // shown.
        guide.performClick();
        guide.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void editPageOpensTheDetailWhereAnAddedLotIsSavedAndShown() {
        Context context = RuntimeEnvironment.getApplication();
        AddStockManageFile file = storedHolding(context);

        StockManageEditActivity edit = Robolectric.buildActivity(StockManageEditActivity.class,
                new Intent(context, StockManageEditActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment host = edit.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The edit page's list is in the first child fragment of the fragment in
        // fragmentContainer.
        RecyclerView holdings = host.getChildFragmentManager().getFragments().get(0).requireView()
                .findViewById(R.id.stock_manage_edit_recyclerview);
        View holding = holdings.getChildAt(0);
        assertEquals("台積電", text(holding, R.id.tv_name));
        holding.findViewById(R.id.img_detail).performClick();

        AppHost.bindQuoteService();   // the detail and its add dialog without a quote connection: lots without prices
        StockManageDetailActivity detail = Robolectric.buildActivity(StockManageDetailActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        shadowOf(detail).clickMenuItem(R.id.menu_Add);
        ShadowLooper.idleMainLooper();
        // The add dialog is the second fragment in the detail's manager; its fields are read from
        // the dialog window's decor view.
        View form = ((DialogFragment) detail.getSupportFragmentManager().getFragments().get(1)).requireDialog()
                .getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.edit_stock_number)).setText("2000");
        ((EditText) form.findViewById(R.id.edit_buy_buy_price)).setText("600");
        form.findViewById(R.id.relativeLayout_Confirm).performClick();
        ShadowLooper.idleMainLooper();

        // Checks the raw JSON of the saved file for the new lot's share count.
        assertTrue(file.readStockFile().contains("\"share\":\"2000\",\"date\""));
        RecyclerView lots = detail.findViewById(R.id.recyclerview);
        assertEquals(3, lots.getChildCount());   // the titles and the two lots
        StringBuilder shown = new StringBuilder();
        // Starts at 1 to skip the title row; each lot reads count@price=cost.
        for (int i = 1; i < lots.getChildCount(); i++) {
            View lot = lots.getChildAt(i);
            shown.append(text(lot, R.id.tv_stock_count)).append('@').append(text(lot, R.id.tv_stock_money))
                    .append('=').append(text(lot, R.id.tv_stock_cost_price)).append(' ');
        }
        // The added lot: 2000 shares at 600 gives 1,200,000; the stored lot below gives 1000 × 580
        // = 580,000.
        assertTrue(shown.toString(), shown.toString().contains("2,000@600.00=1,200,000 "));
        assertTrue(shown.toString(), shown.toString().contains("1,000@580.00=580,000 "));

        detail.onBackPressed();
        // Leaving the detail after a change sets result code 7031.
        assertEquals(7031, shadowOf(detail).getResultCode());
    }

    @Test
    public void anAddedLotsFailedUploadIsShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AddStockManageFile file = storedHolding(context);
        AppHost.bindQuoteService();
        // With uploading allowed, confirming a lot also sends it to the cloud.
        AppSettings.getInstance2(context).setCanUploadToMoneyLink(true);
        StockManageDetailActivity detail = Robolectric.buildActivity(StockManageDetailActivity.class, new Intent(context,
                StockManageDetailActivity.class).putExtra("BUNDLE_EXTRAS_STOCK_MANAGEMENT", file.getStockList().get(0))).setup().get();
        shadowOf(detail).clickMenuItem(R.id.menu_Add);
        ShadowLooper.idleMainLooper();
        View form = ((DialogFragment) detail.getSupportFragmentManager().getFragments().get(1)).requireDialog()
                .getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.edit_stock_number)).setText("2000");
        ((EditText) form.findViewById(R.id.edit_buy_buy_price)).setText("600");
        try (WebStandin web = new WebStandin(tmp.getRoot().toPath())) {
            form.findViewById(R.id.relativeLayout_Confirm).performClick();   // saves, then uploads: the cloud refuses a request without a login
            // Polls for up to 10 seconds, idling the main looper every 20 ms, because the refusal
            // reaches the toast later than the click.
            for (long end = System.currentTimeMillis() + 10000; ShadowToast.getTextOfLatestToast() == null
                    && System.currentTimeMillis() < end; Thread.sleep(20))
                ShadowLooper.idleMainLooper();
        }
        // String.valueOf turns a missing toast into "null", so the check fails with that text
        // instead of throwing; the refusal's toast must contain -2.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).contains("-2"));
    }
}

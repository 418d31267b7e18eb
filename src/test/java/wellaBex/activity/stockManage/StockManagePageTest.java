package wellaBex.activity.stockManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.AppSettings;
import app.market2.MarketDataHost;
import news.view.BrokerListener;
import renvaTra.ListenerBinder;
import renvaTra.MBkService;
import wellaBex.activity.Main.MainActivity;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageFile;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageInventoryData;

/** The portfolio's holdings page fills its table from the stock file once the quote service is bound. */
@RunWith(RobolectricTestRunner.class)
public class StockManagePageTest {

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
        Application app = RuntimeEnvironment.getApplication();
        MBkService service = Robolectric.buildService(MBkService.class).create().get();
        ListenerBinder binder = new ListenerBinder(service) {
            @Override
            public MarketDataHost addListener(BrokerListener l) {
                MarketDataHost host = super.addListener(l);
                return (MarketDataHost) Proxy.newProxyInstance(MarketDataHost.class.getClassLoader(),
                        new Class<?>[]{MarketDataHost.class}, (proxy, method, args) -> {
                            if (method.getName().equals("isConnected")) return true;
                            try {
                                return method.invoke(host, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        });
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MBkService.class), binder);
    }

    @Test
    public void holdingsPageListsTheStoredHoldings() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance2(context).setTodaysDate("20240102");
        AppSettings.getInstance2(context).setMode(0);   // the holdings tab
        AddStockManageFile file = AppSettings.getInstance2(context).getStockManageFile();
        file.setStockList(new ArrayList<>(Collections.singletonList(new AddStockManageData("台積電", "2330", 16,
                new ArrayList<>(Collections.singletonList(new AddStockManageInventoryData("1000", "20240102", "580", "", 20240102)))))));
        file.writeStockFile();
        connectedService();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("BUNDLE_Direct", 512)).setup().get();
        ShadowLooper.idleMainLooper();

        View page = find(activity.getSupportFragmentManager()).getView();
        TableFixHeaders table = page.findViewById(R.id.stock_manage_table_fix_header);
        table.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 720, 480);
        View nameCell = table.I(0, -1);
        assertEquals("台積電", ((TextView) nameCell.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.btn_add_stock_manage).getVisibility());
    }
}

package wellaBex.activity.StockOverview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.wellaBex.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.market2.MarketDataHost;
import melreRen.fragment.QuotePageViewFragment;
import news.view.BrokerListener;
import renvaTra.ListenerBinder;
import renvaTra.MBkService;

/** The symbol page a search result opens: once the quote service is bound it lays out its chart period tabs; as a volume alert opens it, its reset question is asked once. */
@RunWith(RobolectricTestRunner.class)
public class StockOverviewActivityTest {

    /**
     * The in-process MBkService's binder, with the quote connection up but nothing received yet: a
     * symbol's quote is there, with no fields filled.
     */
    private static void registerService() {
        Application app = RuntimeEnvironment.getApplication();
        MBkService service = Robolectric.buildService(MBkService.class).create().get();
        ListenerBinder binder = new ListenerBinder(service) {
            @Override
            public MarketDataHost addListener(BrokerListener l) {
                MarketDataHost host = super.addListener(l);
                return (MarketDataHost) Proxy.newProxyInstance(MarketDataHost.class.getClassLoader(),
                        new Class<?>[]{MarketDataHost.class}, (proxy, method, args) -> {
                            if (method.getName().equals("isConnected")) return true;
                            Object answer;
                            try {
                                answer = method.invoke(host, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            if (answer == null && method.getReturnType() == SymbolInfo.class) {
                                answer = new SymbolInfo(null, (Byte) args[0], (String) args[1], false, (byte) 2, (Byte) args[0]);
                            }
                            return answer;
                        });
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MBkService.class), binder);
    }

    @Test
    public void laysOutItsChartTabsForTheSymbol() {
        registerService();
        // the extras a search result hands over (LiveWebActivity.onSearchResultSelected)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOverviewActivity.class)
                .putExtra("啟始進入點", 3)
                .putExtra("當前商品ServiceID", (byte) 16)
                .putExtra("當前商品SymbolID", "6214");

        StockOverviewActivity activity = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        QuotePageViewFragment page = (QuotePageViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.middle_fragment);
        // one tab per type the screen gives: intraday, history and the three chart periods
        assertEquals(activity.getTabTypes().size(), page.tabBlock.tabContainer.getChildCount());
    }

    /** A volume alert's fifth notice opens the overview with the reset question; once answered, a return to the page asks no more. */
    @Test
    public void theVolumeAlertResetIsAskedOnce() {
        registerService();
        // the extras of the alert notice (FCMMessagingService: entry 7, the symbol, the alert's count)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOverviewActivity.class)
                .putExtra("啟始進入點", 7)
                .putExtra("當前商品ServiceID", (byte) 16)
                .putExtra("當前商品SymbolID", "6214")
                .putExtra("價量警示次數", 5);
        org.robolectric.android.controller.ActivityController<StockOverviewActivity> page =
                Robolectric.buildActivity(StockOverviewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.function.Supplier<java.util.List<android.app.Dialog>> asked = () -> org.robolectric.shadows.ShadowDialog
                .getShownDialogs().stream().filter(d -> d instanceof wellaBex.ui.dialog.WarnDialog).collect(java.util.stream.Collectors.toList());
        assertEquals(1, asked.get().size());

        asked.get().get(0).onBackPressed();   // 否: the dialog's cancel
        page.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, asked.get().size());
    }

    /** The overview's tutorial, replaced before it showed, stays closed: one tutorial shows. */
    @Test
    public void aTutorialReplacedBeforeItShowedStaysClosed() {
        registerService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOverviewActivity.class)
                .putExtra("啟始進入點", 3)
                .putExtra("當前商品ServiceID", (byte) 16)
                .putExtra("當前商品SymbolID", "6214");
        StockOverviewActivity activity = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = ShadowDialog.getShownDialogs().size();

        activity.showTutorialPopup(false, "Quote2.0", R.drawable.mbkapp_tutorial_quote);
        activity.showTutorialPopup(false, "Quote2.0", R.drawable.mbkapp_tutorial_quote);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }
}

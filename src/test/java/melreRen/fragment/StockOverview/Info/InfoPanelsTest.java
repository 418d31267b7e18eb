package melreRen.fragment.StockOverview.Info;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.market.AuthDataManager;
import app.market.LoginInfoHolder;
import app.market2.QuoteDataManager;
import app.model.Slot;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.request.LoginAuth.LoginAuthParser;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import melreRen.fragment.StockOverview.Function.OverviewTabHost;
import melreRen.fragment.StockOverview.NewInfo.NewStockInfoFragment;
import melreRen.ui.component.AfterWindFlagView;
import melreRen.ui.dialog.AMDescDialog;
import request.IntValues;
import request.LoginAuthInfo;

/** The overview's upper panels: the symbol's quote card and the loading panel shown till its quote comes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InfoPanelsTest {

    public static class Host extends FragmentActivity {
    }

    /** A quote loaded with its category (field 50), as the loading panel waits for. */
    private static SymbolInfo complete() {
        SymbolInfo quote = new SymbolInfo(null, (byte) 16, "2330", false, (byte) 2, (byte) 16);
        quote.setField(50, new Slot(50, 24, true, (byte) 0, 0, null));
        quote.applySnapshotUpdate(new IntValues(5), new ArrayList<>(), 0);   // its snapshot came
        return quote;
    }

    private static QuoteDataManager holding(SymbolInfo[] held) {
        return OverviewTabHost.service(QuoteDataManager.class, (proxy, method, args) -> method.getName().equals("getSymbolInfo")
                ? held[0] : OverviewTabHost.defaultValue(method.getReturnType()));
    }

    /** A quote complete when the loading panel looks is reported once, with no timeout after; shown again, it looks anew. */
    @Test
    public void theLoadingPanelReportsAQuoteCompleteWhenItLooks() {
        List<String> heard = new ArrayList<>();
        ProgressBarFragment panel = new ProgressBarFragment();
        panel.setCallbacks(new ProgressBarFragment.SymbolSource() {
            @Override public SymbolObj getSymbol() { return OverviewTabHost.SYMBOL; }
            @Override public int getMarketId() { return 0; }
        }, new ProgressBarFragment.ProgressListener() {
            @Override public void onDataReady(int marketId) { heard.add("ready"); }
            @Override public void onTimeout(int marketId) { heard.add("timeout"); }
        });
        SymbolInfo[] held = {complete()};
        QuoteDataManager service = holding(held);
        OverviewTabHost.open(Host.class, panel, service);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        for (SymbolInfo next : new SymbolInfo[]{null, complete()}) {   // shown again: before the quote comes, then after
            held[0] = next;
            panel.onDisconnected();
            panel.bindDataManager(service, null);
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        }
        assertEquals("[ready, timeout, ready]", heard.toString());
    }

    /** The quote card opened before its symbol's quote is held shows the symbol. */
    @Test
    public void theQuoteCardOpensBeforeItsQuoteIsHeld() {
        WellaBexStockInfoFragment card = new WellaBexStockInfoFragment();
        card.bind(OverviewTabHost.service(WellaBexStockInfoFragment.StockInfoProvider.class, (proxy, method, args) -> method.getName()
                        .equals("getSymbolObj") ? OverviewTabHost.SYMBOL : OverviewTabHost.defaultValue(method.getReturnType())),
                OverviewTabHost.service(WellaBexStockInfoFragment.StockInfoCallback.class, OverviewTabHost.DEFAULTS));
        OverviewTabHost.open(Host.class, card, holding(new SymbolInfo[1]));
        assertEquals("台積電", ((TextView) card.getView().findViewById(R.id.name_text)).getText().toString());
    }

    /** The quote card of a stock whose main-force figures came before its quote takes a quote change as it waits for the quote. */
    @Test
    public void theQuoteCardTakesAQuoteChangeBeforeItsQuoteIsHeld() {
        LoginAuthInfo login = new LoginAuthInfo(26);   // a login with full rights on service 16
        login.setAuthData(new LoginAuthParser("<Auth><Market_Block_List><Market_Block><Service_ID>16</Service_ID><Data_Block_List>"
                + "<Data_Block><Auth_Section_ID>02</Auth_Section_ID></Data_Block></Data_Block_List></Market_Block></Market_Block_List></Auth>").getAuthData());
        LoginInfoHolder.getInstance().setLoginInfo(login);
        try {
            WellaBexStockInfoFragment card = new WellaBexStockInfoFragment();
            card.bind(OverviewTabHost.service(WellaBexStockInfoFragment.StockInfoProvider.class, (proxy, method, args) -> method.getName()
                            .equals("getSymbolObj") ? OverviewTabHost.SYMBOL : method.getName().equals("hasPermission") ? (Object) true
                            : OverviewTabHost.defaultValue(method.getReturnType())),
                    OverviewTabHost.service(WellaBexStockInfoFragment.StockInfoCallback.class, OverviewTabHost.DEFAULTS));
            OverviewTabHost.open(Host.class, card, OverviewTabHost.service(QuoteDataManager.class, (proxy, method, args) -> method.getName()
                    .equals("getMinuteDataSeries") ? new MinuteDataSeries(null, (byte) 16, "2330", "", false, (byte) 2)
                    : OverviewTabHost.defaultValue(method.getReturnType())));
            card.onQuoteChanged((byte) 16, "2330");
            assertEquals(View.VISIBLE, card.getView().findViewById(R.id.force_eye).getVisibility());
        } finally {
            AuthDataManager.reset();
            LoginInfoHolder.getInstance().setLoginInfo(null);
        }
    }

    /** The global stock card bound to its data source shows that symbol, also before its quote is held. */
    @Test
    public void theGlobalCardShowsTheSymbolOfItsSource() {
        GlobalStockInfoFragment card = new GlobalStockInfoFragment();
        card.bindListeners(OverviewTabHost.service(GlobalStockInfoFragment.InfoDataSource.class, (proxy, method, args) -> method
                .getName().equals("getSymbolObj") ? new SymbolObj("AAPL", "Apple", (byte) 21) : OverviewTabHost.defaultValue(method.getReturnType())), null);
        OverviewTabHost.open(Host.class, card, holding(new SymbolInfo[1]));
        assertEquals("AAPL(US)", ((TextView) card.getView().findViewById(R.id.globalNameText)).getText().toString());
    }

    /** The newer stock card takes a tap on its action button to its handler, also when shown again before its quote is held. */
    @Test
    public void theNewStockCardsActionButtonReachesItsHandler() {
        NewStockInfoFragment card = new NewStockInfoFragment();
        List<String> heard = new ArrayList<>();
        card.bind(OverviewTabHost.service(NewStockInfoFragment.SymbolSource.class, (proxy, method, args) -> method.getName()
                .equals("getSymbol") ? OverviewTabHost.SYMBOL : OverviewTabHost.defaultValue(method.getReturnType())), () -> heard.add("action"));
        SymbolInfo[] held = {complete()};
        QuoteDataManager linked = OverviewTabHost.service(QuoteDataManager.class, (proxy, method, args) -> method.getName()
                .equals("isConnected") ? (Object) true : method.getName().equals("getSymbolInfo") ? held[0]
                : OverviewTabHost.defaultValue(method.getReturnType()));
        OverviewTabHost.open(Host.class, card, linked);
        held[0] = null;   // shown again before the quote is held anew
        card.onDisconnected();
        card.bindDataManager(linked, null);
        card.getView().findViewById(R.id.actionButtonId).performClick();
        assertEquals("[action]", heard.toString());
    }

    /** The newer stock card of a service 109 symbol whose quote has no name (field 47) shows the symbol's name. */
    @Test
    public void theNewStockCardOfAQuoteWithoutANameShowsTheSymbolsName() {
        assertEquals("小台指", newStockCardTitle(new SymbolObj("MXF", "小台指", (byte) 109), ""));
    }

    /** The newer stock card of a service 1 symbol named in two letters shows them. */
    @Test
    public void theNewStockCardShowsATwoLetterName() {
        assertEquals("\nAB", newStockCardTitle(new SymbolObj("AB", "AB", (byte) 1), "AB"));
    }

    private static String newStockCardTitle(SymbolObj symbol, String name) {
        NewStockInfoFragment card = new NewStockInfoFragment();
        card.bind(OverviewTabHost.service(NewStockInfoFragment.SymbolSource.class, (proxy, method, args) -> method.getName()
                .equals("getSymbol") ? symbol : OverviewTabHost.defaultValue(method.getReturnType())), null);
        SymbolInfo quote = new SymbolInfo(null, symbol.getServiceId(), symbol.getSymbolId(), false, (byte) 2, symbol.getServiceId());
        quote.setField(47, new Slot(47, 0, true, (byte) 0, 0, name));
        quote.applySnapshotUpdate(new IntValues(5), new ArrayList<>(), 0);
        OverviewTabHost.open(Host.class, card, holding(new SymbolInfo[]{quote}));
        return ((TextView) card.getView().findViewById(R.id.nameViewId)).getText().toString();
    }

    /** The card's market description dialog, opened before the quote was held and again after it came, shows the quote's market. */
    @Test
    public void theDescriptionDialogOpenedAgainShowsTheQuoteThatCame() {
        WellaBexStockInfoFragment card = new WellaBexStockInfoFragment();
        card.bind(OverviewTabHost.service(WellaBexStockInfoFragment.StockInfoProvider.class, (proxy, method, args) -> method.getName()
                        .equals("getSymbolObj") ? new SymbolObj("AAPL", "Apple", (byte) 21) : OverviewTabHost.defaultValue(method.getReturnType())),
                OverviewTabHost.service(WellaBexStockInfoFragment.StockInfoCallback.class, OverviewTabHost.DEFAULTS));
        SymbolInfo[] held = new SymbolInfo[1];
        OverviewTabHost.open(Host.class, card, holding(held));
        card.getView().findViewById(R.id.detail_button).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        held[0] = new SymbolInfo(null, (byte) 21, "AAPL", false, (byte) 2, (byte) 21);   // the quote comes, the card loads anew
        card.onServerConnected();
        card.getView().findViewById(R.id.detail_button).performClick();
        assertEquals("市場說明", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    /** The card's market description dialog given its title and button text before it is shown shows them. */
    @Test
    public void theDescriptionDialogShowsATitleGivenBeforeItIsShown() {
        AMDescDialog dialog = new AMDescDialog(Robolectric.buildActivity(Host.class).setup().get(), null);
        dialog.setTitle("行情說明");
        dialog.setPositiveButtonText("知道了");
        dialog.show();
        assertEquals("行情說明", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("知道了", ((Button) dialog.findViewById(R.id.positiveButton)).getText().toString());
    }

    /** The card's wind flag turned from a probability of 55 to one of 0 shows no value, not the 55 still. */
    @Test
    public void theWindFlagKeepsNoStaleValueForAZeroProbability() {
        WellaBexStockInfoFragment card = new WellaBexStockInfoFragment();
        card.bind(OverviewTabHost.service(WellaBexStockInfoFragment.StockInfoProvider.class, (proxy, method, args) -> method.getName()
                        .equals("getSymbolObj") ? OverviewTabHost.SYMBOL : OverviewTabHost.defaultValue(method.getReturnType())),
                OverviewTabHost.service(WellaBexStockInfoFragment.StockInfoCallback.class, OverviewTabHost.DEFAULTS));
        OverviewTabHost.open(Host.class, card, holding(new SymbolInfo[1]));
        AfterWindFlagView flag = card.getView().findViewById(R.id.flag_view);
        SymbolInfo quote = complete();
        quote.setField(145, new Slot(145, 0, true, (byte) 0, 0, "20240315"));
        flag.setFlagStatus(1);
        for (double probability : new double[]{55, 0}) {
            quote.setField(144, new Slot(144, probability, true, (byte) 0, 0, null));
            flag.setWindTomorrow(quote);
        }
        assertEquals("-", ((TextView) flag.findViewById(R.id.afterWindValueText)).getText().toString());
    }
}

package wellaBex.activity.MBkTa;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.midero.wellaBex.R;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.midero.aBkManager.symbol.QuoteSeries;

import app.market2.NewsDetailLauncher;
import app.market2.QuoteDataManager;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import host.AppHost;

/** The chart screen the quote lists open: it shows the symbol picked in the group it was given. */
@RunWith(RobolectricTestRunner.class)
public class MBkTaActivityTest {

    /** A quote service that has nothing loaded yet: every call answers false, 0 or null, a series has no bars. */
    @SuppressWarnings("unchecked")
    private static <T> T empty(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == byte.class) return (byte) 0;
            if (r == long.class) return 0L;
            if (r == double.class) return 0d;
            if (r == QuoteSeries.class)
                return new QuoteSeries((Byte) args[0], (String) args[1], "", false, -1, (byte) 2, null, null, null);
            return null;
        });
    }

    @Test
    public void opensOnTheSymbolPickedInItsGroup() {
        AppHost.bindQuoteService();
        SymbolGroup group = new SymbolGroup(0, "自選", 50);
        group.uiAddSymbolGroupItemToLast(new SymbolGroupItem((byte) 16, "2330", "台積電"));
        group.uiAddSymbolGroupItemToLast(new SymbolGroupItem((byte) 16, "2317", "鴻海"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MBkTaActivity.class)
                .putExtra("SymbolGroup", group)
                .putExtra("SymbolGroupIdx", 1);

        MBkTaActivity activity = Robolectric.buildActivity(MBkTaActivity.class, intent).setup().get();
        activity.onQuoteReceived(empty(QuoteDataManager.class), empty(NewsDetailLauncher.class));
        activity.onSymbolsReady();

        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals("鴻海(2317)", title.getText().toString());
        // the last symbol of the group: no next one to the right, the previous one to the left
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toolbar_right).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_left).getVisibility());
    }

    @Test
    public void landscapeOpensBeforeTheSymbolsHistoryArrives() {
        AppHost.bindQuoteService();   // the service binds at once; no quote server: no history yet
        SymbolGroup group = new SymbolGroup(0, "自選", 50);
        group.uiAddSymbolGroupItemToLast(new SymbolGroupItem((byte) 16, "2330", "台積電"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MBkTaLandscapeActivity.class)
                .putExtra("SymbolGroup", group)
                .putExtra("SymbolGroupIdx", 0)
                .putExtra("iDataType", -1);

        MBkTaLandscapeActivity activity = Robolectric.buildActivity(MBkTaLandscapeActivity.class, intent).setup().get();

        assertEquals("台積電", ((TextView) activity.findViewById(R.id.tv_symbol_name)).getText().toString());
    }
}

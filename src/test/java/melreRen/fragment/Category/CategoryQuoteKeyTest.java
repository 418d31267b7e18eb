package melreRen.fragment.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.market2.QuoteDataManager;
import melreRen.fragment.symbolCategory.SymbolCateChildFragment;

/**
 * The 指數 page (IndexQuoteFragment on BaseCategoryQuoteFragment): its symbol list child asks the
 * quote service for the page's list under the page's quote key (10_S0_0), the key the reply comes
 * under, not under the page's title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryQuoteKeyTest {

    @Test
    public void theIndexPageAsksForItsListByItsQuoteKey() {
        List<String> asked = new ArrayList<>();
        QuoteDataManager service = (QuoteDataManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QuoteDataManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getSymbolListPacket"))
                        asked.add(args[0] + " " + args[1]);
                    if (method.getName().equals("isConnected"))
                        return true;
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class || type == long.class || type == byte.class) return 0;
                    return null;
                });
        host.AppHost.bindQuoteService();   // the page binds it when it starts (not connected: no request)
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        IndexQuoteFragment page = IndexQuoteFragment.newInstance(0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        SymbolCateChildFragment child = null;
        for (Fragment f : page.getChildFragmentManager().getFragments())
            if (f instanceof SymbolCateChildFragment)
                child = (SymbolCateChildFragment) f;
        assertTrue(child != null);

        child.bindDataManager(service, null);      // connected: the child asks for its list

        assertEquals("[16 10_S0_0]", asked.toString());
    }
}

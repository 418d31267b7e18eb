/*
 * Drives two category pages inside Robolectric activities and checks which identifier each one
 * hands on. The first test gives the symbol list child a reflective proxy of QuoteDataManager that
 * records every getSymbolListPacket call. The second hosts a page under a Fragment that implements
 * the row-tap listener and records the group name it receives. Both tests bind the quote service
 * through AppHost before building the page. The child lookup needs the page's child transactions
 * to have run, which is why the tests use commitNow and idle the main looper.
 */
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
import com.midero.aBkManager.dataobj.SymbolObj;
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
        // Each entry is the two arguments of one getSymbolListPacket call joined by a space, so
        // one request for type 16 and key 10_S0_0 reads "16 10_S0_0".
        List<String> asked = new ArrayList<>();
        QuoteDataManager service = (QuoteDataManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QuoteDataManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getSymbolListPacket"))
                        asked.add(args[0] + " " + args[1]);
                    // isConnected answers true so the child treats the service as live and sends
                    // its request; other calls get a zero or false for primitive returns, or null
                    // for object returns, since a null for a primitive return type would throw on
                    // unboxing.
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
        // Idling runs posted main-thread work so the page has added its list child before the
        // child manager is searched.
        ShadowLooper.idleMainLooper();
        // If more than one child is a SymbolCateChildFragment, the loop keeps the last one found.
        SymbolCateChildFragment child = null;
        for (Fragment f : page.getChildFragmentManager().getFragments())
            if (f instanceof SymbolCateChildFragment)
                child = (SymbolCateChildFragment) f;
        assertTrue(child != null);

        // The proxy reaches the page only here, so every entry in asked comes from this bind and
        // the assertion can expect exactly one request.
        child.bindDataManager(service, null);      // connected: the child asks for its list

        assertEquals("[16 10_S0_0]", asked.toString());
    }

    /** A page held by a screen that hears its row taps (MainActivity names the overview's group by it). */
    public static class Holder extends Fragment implements BaseCategoryQuoteFragment.QuoteActionListener {
        /**
         * Group name and keyword of each onSymbolListChanged call, in call order.
         */
        final List<String> opened = new ArrayList<>();
        @Override public android.view.View onCreateView(android.view.LayoutInflater i, android.view.ViewGroup c, android.os.Bundle b) {
            android.widget.FrameLayout frame = new android.widget.FrameLayout(requireContext());
            // The id gives the test a container inside this fragment's view to add the page under
            // its child manager.
            frame.setId(android.R.id.custom);
            return frame;
        }
        @Override public void onSymbolListChanged(int viewFlag, String groupName, int rowCount, byte catType, String keyword,
                                                  ArrayList<SymbolObj> symbols, int sortType) { opened.add(groupName + " " + keyword); }
        /**
         * The other callbacks are left empty because only row openings are checked.
         */
        @Override public void onSymbolsAdded(int viewFlag, String quoteKey, ArrayList<SymbolObj> symbols) { }
        @Override public void onDetailRequest(int viewFlag, byte catType, String keyword, String marketCode) { }
        @Override public void onReset(int viewFlag) { }
    }

    @Test
    public void aFuturesRowOpensUnderThePagesName() {
        host.AppHost.bindQuoteService();
        Holder holder = new Holder();
        Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, holder).commitNow();
        FuturesNearQuoteFragment page = FuturesNearQuoteFragment.newInstance(0);
        // The page is added as a child of Holder, whose opened list the assertion reads.
        holder.getChildFragmentManager().beginTransaction().add(android.R.id.custom, page).commitNow();
        // as its list child reports a tapped row: the overview's group is the page's name, not its key 01_B1_3
        page.onSymbolListOpened(0, (byte) 1, "TXFC4", new ArrayList<>(List.of(new SymbolObj("TXFC4", "台指期03", (byte) 1))), 0);
        // The keyword TXFC4 passes through unchanged, and only one entry shows the tap reported
        // exactly once.
        assertEquals("[近月期貨 TXFC4]", holder.opened.toString());
    }
}

/*
 * Drives a category menu fragment hosted inside a small page fragment, fed by a reflective proxy
 * of the quote service, and checks the waiting dialog and the symbols handed back to the page. The
 * page gives the menu its category id, main-contract permission and service id through the
 * provider interface, and receives the chosen market through the selection callback. The order of
 * steps matters: the page must be committed before the menu is added to its container, and the
 * service must be bound before onConnected asks for the list. The second test checks that a
 * commodities page stopped before its posted refresh ran has committed no child fragments.
 */
package melreRen.fragment.symbolCategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import app.market2.QuoteDataManager;
import request.SymbolListPacket;

/**
 * The category menu of a futures page: the category list arrives from the quote service after a
 * wait, gets the main-contract entry in front, and a tapped category hands its symbols to the
 * page once they arrive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SymbolCateMenuTest {

    /**
     * Host page for the menu: its frame is the container the menu is added to, and it keeps the
     * last selection so the test can read it back.
     */
    public static class Page extends Fragment
            implements SymbolCateChildMenuFragment.ContractProvider, SymbolCateChildMenuFragment.SelectionCallback {
        /**
         * Set on the frame in onCreateView and used as the target of the menu's add transaction,
         * so the two must stay the same value.
         */
        static final int CONTAINER = 0x0f0f0102;
        /**
         * Stays null until onSymbolSelected runs; the test relies on this to show that a packet
         * for another market was ignored.
         */
        String selectedId;
        ArrayList<SymbolObj> selectedSymbols;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.setId(CONTAINER);
            return frame;
        }

        /**
         * Equals the market of the first packet fed to the menu, the packet that fills the grid
         * with categories.
         */
        @Override public String getCategoryId() { return "01_E0_FUT"; }
        /**
         * Allows the main-contract entry, which the test expects as the first of the three grid
         * items.
         */
        @Override public boolean isMainContractAllowed() { return true; }
        @Override public byte getServiceId() { return 1; }

        /**
         * Keeps only the market id and the symbols; mainContract and marketName are not recorded.
         */
        @Override
        public void onSymbolSelected(boolean mainContract, String marketId, String marketName, ArrayList<SymbolObj> symbols) {
            selectedId = marketId;
            selectedSymbols = symbols;
        }
    }

    /**
     * Builds a symbol list reply for one market; every packet here shares the same constructor
     * argument and mode, and only the market and symbols vary. With no symbols given the list
     * stays empty.
     */
    private static SymbolListPacket packet(String market, SymbolObj... symbols) {
        SymbolListPacket packet = new SymbolListPacket(17);
        packet.market = market;
        packet.mode = 1;
        for (SymbolObj s : symbols) packet.symbols.add(s);
        return packet;
    }

    @Test
    public void categoriesArriveAndATappedCategoryDeliversItsSymbols() {
        // Nothing is cached by the quote service yet: every list has to be waited for.
        QuoteDataManager service = (QuoteDataManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QuoteDataManager.class}, (proxy, method, args) -> {
                    // Every boolean answer is false and every numeric answer is 0, so the service
                    // reports nothing ready; all other calls get null, which is why the menu has
                    // to wait for packets.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class || type == long.class || type == byte.class) return 0;
                    return null;
                });
        // setupActivity brings the activity to resumed, so the fragment transactions below can
        // commit at once.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Page page = new Page();
        // commitNow creates the page's view, and so the CONTAINER frame, before the menu is added
        // into it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        SymbolCateChildMenuFragment menu = new SymbolCateChildMenuFragment();
        page.getChildFragmentManager().beginTransaction().add(Page.CONTAINER, menu).commitNow();
        // Binds the proxy with no second argument; onConnected then finds nothing ready and shows
        // the waiting dialog.
        menu.bindDataManager(service, null);
        menu.onConnected();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());      // waiting for the list

        // The market matches the page's category id, so the two symbols become the menu's
        // categories.
        menu.onSymbolListPacket(packet("01_E0_FUT",
                new SymbolObj("01_E0_TXF", "台指期", (byte) 1),
                new SymbolObj("01_E0_MXF", "小台指", (byte) 1)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        GridView grid = menu.getView().findViewById(R.id.MB_UI_SYMBOL_CATE_CHILD_MENU_GRIDVIEW);
        // Two categories plus the main-contract entry in front make 3.
        assertEquals(3, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("主力合約", ((TextView) first.findViewById(R.id.MB_UI_SYMBOL_CATE_CHILD_MENU_PAGE_ITEM_NAME))
                .getText().toString());

        // Position 0 is the main-contract entry, so position 2 is the second category, 01_E0_MXF;
        // tapping it makes the menu ask for that category's symbols and show the waiting dialog
        // again.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        menu.onSymbolListPacket(packet("01_E0_OTHER", new SymbolObj("X", "x", (byte) 1)));   // not the one asked for
        // The callback has not run, so the packet for another market was dropped while the request
        // stays open.
        assertNull(page.selectedId);
        // The market matches the tapped category, so the page receives its single symbol and the
        // dialog closes.
        menu.onSymbolListPacket(packet("01_E0_MXF", new SymbolObj("MXF1", "小台近", (byte) 1)));
        assertEquals("01_E0_MXF", page.selectedId);
        assertEquals("MXF1", page.selectedSymbols.get(0).getSymbolId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A commodities page left before its posted refresh ran commits nothing while stopped (its next
     * connection posts it again).
     */
    @Test
    public void aCommoditiesPageLeftBeforeItsRefreshRanCommitsNothingWhileStopped() {
        // Binds the app-wide quote service; it is ended at the close of the test so later tests do
        // not start bound.
        host.AppHost.bindQuoteService();
        org.robolectric.android.controller.ActivityController<FragmentActivity> controller =
                Robolectric.buildActivity(FragmentActivity.class).setup();
        melreRen.fragment.symbolCategory.FComms.FCommsChildFragment page =
                melreRen.fragment.symbolCategory.FComms.FCommsChildFragment.newInstance(0);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();   // the quote service binds
        page.onConnected();                                      // the refresh is posted
        // Pause and stop happen before the looper runs, so the refresh posted by onConnected only
        // runs once the page is already stopped.
        controller.pause().stop();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        // No child fragment was committed, so the late refresh added nothing to the stopped page.
        assertTrue(page.getChildFragmentManager().getFragments().isEmpty());
        host.AppHost.endQuoteService();
    }
}

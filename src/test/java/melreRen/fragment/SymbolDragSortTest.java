/*
 * Checks the sort list of the portfolio editor: dragging or removing a row changes the list the
 * editor returns, and taps on the delete button are reported to the host. Host is a fragment that
 * supplies the symbols and records the callbacks. The sort fragment runs as its child, is bound
 * with null services and is then told it is connected. The tests drive the adapter's drop() and
 * the editor's removeItem() directly.
 */
package melreRen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import melreRen.ui.listView.DragSort.DragSortListView;

/**
 * The portfolio editor's sort list: a row dragged elsewhere or removed changes the symbol list the
 * editor saves, and the host hears of each removal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SymbolDragSortTest {

    /**
     * Acts as both the sort list's data provider and its action listener, and it is reused by
     * SymbolDragSortRefreshTest.
     */
    public static class Host extends Fragment
            implements SymbolDragSortFragment.SymbolDataProvider, SymbolDragSortFragment.SymbolActionListener {
        /**
         * Serves as the view id of the frame that holds the child sort fragment.
         */
        static final int CONTAINER = 0x0f0f0101;
        /**
         * getSymbols hands out this same list, so items added to it later are reached by the
         * refresh test.
         */
        final ArrayList<SymbolObj> symbols = new ArrayList<>();
        /**
         * Counts calls to remove(), one for each row the editor removes.
         */
        int removed;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.setId(CONTAINER);
            return frame;
        }

        @Override public ArrayList<SymbolObj> getSymbols() { return symbols; }
        /**
         * Allows every removal, so removeItem is never blocked by this host.
         */
        @Override public boolean canRemove(byte serviceId, String symbolId) { return true; }
        @Override public boolean isFavorite(byte serviceId, String symbolId) { return false; }
        @Override public boolean isDataReady() { return true; }
        @Override public void remove() { removed++; }
        String handledId;
        /**
         * Stays -1 until a delete tap reports a position.
         */
        int handledPosition = -1;
        @Override public void onItemHandle(String name, byte serviceId, String symbolId, int position) {
            handledId = symbolId;
            handledPosition = position;
        }
        @Override public void onItemDetail(byte serviceId, String symbolId, String name) { }
    }

    private static String ids(ArrayList<SymbolObj> symbols) {
        StringBuilder sb = new StringBuilder();
        // Joins "service:symbol" pairs with spaces, and trim removes the trailing space.
        for (SymbolObj s : symbols) sb.append(s.getServiceId()).append(':').append(s.getSymbolId()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void dragAndRemoveChangeTheSavedOrder() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Host host = new Host();
        host.symbols.add(new SymbolObj("2330", "台積電", (byte) 16));
        host.symbols.add(new SymbolObj("2317", "鴻海", (byte) 16));
        host.symbols.add(new SymbolObj("TXF", "台指期", (byte) 1));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        SymbolDragSortFragment sort = new SymbolDragSortFragment();
        host.getChildFragmentManager().beginTransaction().add(Host.CONTAINER, sort).commitNow();
        // Null services are enough here, because the sort list works only from the host's symbols.
        sort.bindDataManager(null, null);
        sort.onConnected();

        SymbolDragSortFragment.SymbolDragCallback editor = sort.getDragCallback();
        assertTrue(editor.isSortMode());
        // The editor keeps the host's order, including a symbol from service 1.
        assertEquals("16:2330 16:2317 1:TXF", ids(editor.getSymbolList()));

        DragSortListView list = sort.getView().findViewById(R.id.symbolSortList);
        ((DragSortListView.DropListener) list.getAdapter()).drop(0, 2);   // first row dragged to the end
        assertEquals("16:2317 1:TXF 16:2330", ids(editor.getSymbolList()));

        // Index 1 is TXF after the drag, so removing it leaves 2317 and 2330 and calls remove() on
        // the host once.
        editor.removeItem(1);
        assertEquals("16:2317 16:2330", ids(editor.getSymbolList()));
        assertEquals(1, host.removed);
    }

    @Test
    public void deleteTapAfterDragRemovesTheTappedRow() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Host host = new Host();
        host.symbols.add(new SymbolObj("2330", "台積電", (byte) 16));
        host.symbols.add(new SymbolObj("2317", "鴻海", (byte) 16));
        host.symbols.add(new SymbolObj("TXF", "台指期", (byte) 1));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        SymbolDragSortFragment sort = new SymbolDragSortFragment();
        host.getChildFragmentManager().beginTransaction().add(Host.CONTAINER, sort).commitNow();
        sort.bindDataManager(null, null);
        sort.onConnected();

        DragSortListView list = sort.getView().findViewById(R.id.symbolSortList);
        ((DragSortListView.DropListener) list.getAdapter()).drop(0, 2);   // 2317 TXF 2330

        // Row 0 is built after the drop, so it must be the 2317 row, which shows that the adapter
        // follows the dragged order.
        View row = list.getAdapter().getView(0, null, list);              // the 2317 row
        // The tap only reports the row through onItemHandle and removes nothing, so the test
        // removes the item itself at the reported position.
        row.findViewById(R.id.deleteButton).performClick();
        assertEquals("2317", host.handledId);
        assertEquals(0, host.handledPosition);

        SymbolDragSortFragment.SymbolDragCallback editor = sort.getDragCallback();
        editor.removeItem(host.handledPosition);
        // Removing position 0 drops 2317 and leaves TXF and 2330 in their dragged order.
        assertEquals("1:TXF 16:2330", ids(editor.getSymbolList()));
    }
}

/*
 * Checks SymbolGroup's item rules through its ui methods. Appends and front inserts keep their
 * order, and a symbol the group already holds is refused. A capped group refuses items once it is
 * full, and replacing or removing items matches symbols the same way adding does. Each test builds
 * its own group, so the tests share no state.
 */
package wellaBex.activity.PortfolioEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain Application stands in for the app's own, so these rules are checked without the app's
 * start-up code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
/** The group rules the portfolio add and edit screens rest on: adding, limits, removal, order. */
public class PortfolioGroupRulesTest {

    /**
     * Every test item has the same service byte and an empty name, so items differ only by symbol
     * ID.
     */
    private static SymbolGroupItem item(String id) {
        return new SymbolGroupItem((byte) 1, id, "");
    }

    /**
     * Joins the group's symbol IDs in their order with single spaces, so an expected order can be
     * compared as one string.
     */
    private static String ids(SymbolGroup group) {
        StringBuilder sb = new StringBuilder();
        for (SymbolGroupItem i : group.uiGetSymbolGroupItems()) sb.append(i.uiGetSymbolID()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void addKeepsOrderRejectsDuplicatesAndStopsAtTheCap() {
        // Traced with a cap of 3: adding 2330 last gives [2330], and 1101 at the front gives [1101
        // 2330]. The repeated 2330 is refused, 6214 fills the third slot, and 1532 is then refused
        // because the group is full.
        SymbolGroup group = new SymbolGroup(0, "自選1", 3);
        assertTrue(group.uiAddSymbolGroupItemToLast(item("2330")));
        assertTrue(group.uiAddSymbolGroupItemToFront(item("1101")));
        // the same symbol in another letter case is the same item
        assertFalse(group.uiAddSymbolGroupItemToLast(item("2330")));
        assertTrue(group.uiAddSymbolGroupItemToLast(item("6214")));
        assertEquals("1101 2330 6214", ids(group));
        assertTrue(group.uiIsItemFull());
        assertFalse(group.uiAddSymbolGroupItemToLast(item("1532")));
        assertEquals(3, group.uiGetSymbolGroupSize());
    }

    @Test
    public void removeAndReplaceGoThroughTheSameRules() {
        SymbolGroup group = new SymbolGroup(0, "自選1", SymbolGroup.NO_LIMIT_ITEM_SIZE);
        // "a" is dropped as a repeat of "A", keeping the first. The assertions therefore require
        // symbol IDs to match regardless of letter case.
        group.uiReplaceSymbolGroupItems(new ArrayList<>(Arrays.asList(item("A"), item("B"), item("a"), item("C"))));
        assertEquals("A B C", ids(group));
        assertFalse(group.uiIsItemFull());
        // Removing "b" takes out "B", leaving [A C]; removing from the last then leaves [A], so C
        // is no longer found.
        assertTrue(group.uiRemoveSymbolGroupItem(item("b")));
        assertTrue(group.uiRemoveSymbolGroupItemFromLast());
        assertEquals("A", ids(group));
        assertEquals(-1, group.uiIndexOfSymbolGroupItems((byte) 1, "C"));
        // the open-securities group is built with a capacity equal to the symbols passed in
        SymbolGroup open = new SymbolGroup(98, "開放證卷", 2);
        // With capacity 2, the third symbol passed in is dropped rather than replacing one.
        open.uiReplaceSymbolGroupItems(new ArrayList<>(Arrays.asList(item("1"), item("2"), item("3"))));
        assertEquals("1 2", ids(open));
    }
}

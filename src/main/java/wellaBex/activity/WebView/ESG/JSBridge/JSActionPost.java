/*
 * Lists three bridge action names and caches them once as an EnumEntries list built from values().
 */
package wellaBex.activity.WebView.ESG.JSBridge;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum JSActionPost {
    selectedSymbol,
    updateInventory,
    refreshToken;

    private static final EnumEntries<JSActionPost> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<JSActionPost> getEntries() {
        return $ENTRIES;
    }
}

/*
 * Lists four bridge action names and caches them once as an EnumEntries list built from values().
 */
package wellaBex.activity.WebView.ESG.JSBridge;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum JSActionGet {
    isReady,
    tokenExpired,
    doSearch,
    doOrder;

    private static final EnumEntries<JSActionGet> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<JSActionGet> getEntries() {
        return $ENTRIES;
    }
}

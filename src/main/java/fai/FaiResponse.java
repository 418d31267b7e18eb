/*
 * Holds one parsed assistant reply, filled within the package through its package-private setters
 * and addItem. Items are grouped per type in a LinkedHashMap, so groups keep the order in which
 * each type first appeared, and items keep reply order within a group.
 */
package fai;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reply of the assistant service (viki.VikiRequester): its items grouped by kind ("TEXT",
 * "APP_DATA", "MEDIA"), whether MEDIA items are shown side by side, and the error the service
 * reported, if any.
 */
public class FaiResponse {

    private final Map<String, ArrayList<FaiResponseItem>> results = new LinkedHashMap<>();
    private boolean horizontal = false;
    private String error = null;

    public Map<String, ArrayList<FaiResponseItem>> getResults() {
        return results;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public boolean hasError() {
        // An empty error string, which the parser writes when the reply has none, counts as no
        // error.
        return error != null && !error.isEmpty();
    }

    void setError(String error) {
        this.error = error;
    }

    void addItem(FaiResponseItem item) {
        // The list for a type is created on its first item; e.g. TEXT, MEDIA, TEXT gives two
        // groups, TEXT holding two items and coming first.
        ArrayList<FaiResponseItem> list = results.get(item.type);
        if (list == null) {
            list = new ArrayList<>();
            results.put(item.type, list);
        }
        list.add(item);
    }
}

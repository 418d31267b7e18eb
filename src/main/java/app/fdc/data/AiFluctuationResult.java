/*
 * Holds one fluctuation result: title, subtitle and description texts plus a main and an extra
 * item list, which dedupeLists collapses in place so that each v1 key appears only once.
 */
package app.fdc.data;

import httpRequester.FDC.item.FDCAiFluctuationItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AiFluctuationResult {
    public ArrayList<FDCAiFluctuationItem> items = null;
    public ArrayList<FDCAiFluctuationItem> extraItems = null;
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public static ArrayList<FDCAiFluctuationItem> dedupeByKey(ArrayList<FDCAiFluctuationItem> list) {
        if (list == null) return null;
        java.util.LinkedHashMap<String, FDCAiFluctuationItem> map = new java.util.LinkedHashMap<String, FDCAiFluctuationItem>();
        for (FDCAiFluctuationItem it : list) {
            if (map.containsKey(it.v1) && map.get(it.v1) != null) {
                // 比较 v2，保留较新的
                FDCAiFluctuationItem old = map.get(it.v1);
                // The later item replaces the stored one only when isBeginAfterEnd returns true
                // for its v2 against the stored v2; otherwise the stored item stays.
                if (!app.util2.DateUtils.isBeginAfterEnd(it.v2, old.v2)) {
                    // new not newer than old, skip
                    continue;
                }
                // else replace below with newer
            }
            // Putting an existing key again keeps that key's first slot, so output follows first
            // appearance: keys A,B,A give A,B.
            map.put(it.v1, it);
        }
        return new ArrayList<FDCAiFluctuationItem>(map.values());
    }

    public void dedupeLists() {
        if (this.items != null) {
            this.items = dedupeByKey(this.items);
        }
        if (this.extraItems != null) {
            this.extraItems = dedupeByKey(this.extraItems);
        }
    }
}

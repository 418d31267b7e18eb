/*
 * Carries a hot-industries result: one item list that starts null, with title, subtitle and
 * description text.
 */
package app.fdc.data;

import httpRequester.FDC.item.FDCHotTopIndustriesItem;

import java.util.ArrayList;

public class HotTopIndustriesResult {
    public ArrayList<FDCHotTopIndustriesItem> items = null;
    public String title = "";
    public String subtitle = "";
    public String description = "";
}

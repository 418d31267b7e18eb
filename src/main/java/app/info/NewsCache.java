/*
 * Process-wide singleton holding one shared news item list. getItems returns null until setItems
 * is called, and setItems keeps the given list reference itself.
 */
package app.info;

import httpRequester.FDC.item.FDCDailyNewsItem;

import java.util.ArrayList;

public class NewsCache {
    private static final NewsCache instance = new NewsCache();
    public static NewsCache getInstance() {
        return instance;
    }

    private ArrayList<FDCDailyNewsItem> items = null;

    public ArrayList<FDCDailyNewsItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<FDCDailyNewsItem> items) {
        this.items = items;
    }
}

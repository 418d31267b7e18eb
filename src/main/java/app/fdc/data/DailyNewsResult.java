package app.fdc.data;

import httpRequester.FDC.item.FDCDailyNewsItem;

import java.util.ArrayList;

/**
 * categoryId is kept separately from the size of items.
 */
public class DailyNewsResult {
    public ArrayList<FDCDailyNewsItem> items = null;
    public int categoryId = 0;
}

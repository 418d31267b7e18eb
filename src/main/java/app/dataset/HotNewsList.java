/*
 * Holder for hot-news items; items stays null until assigned.
 */
package app.dataset;

import httpRequester.moneyLink.item.HotNewsItem;

import java.util.ArrayList;

public class HotNewsList {
    public ArrayList<HotNewsItem> items = null;
}

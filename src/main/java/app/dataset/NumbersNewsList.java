/*
 * Holds numbers-news items, null until assigned, with a page index starting at 0.
 */
package app.dataset;

import httpRequester.moneyLink.item.NumbersNewsItem;

import java.util.ArrayList;

public class NumbersNewsList {
    public ArrayList<NumbersNewsItem> items = null;
    public int pageIndex = 0;
}

/*
 * Keeps the stock news list and the daily news list in one eagerly created shared instance, so any
 * code that calls getInstance sees the lists another caller stored.
 */
package wellaBex.activity.Main.News;

import httpRequester.FDC.item.FDCDailyNewsItem;

import java.util.ArrayList;

public class NewsDataHolder {
    // stock news
    private ArrayList<NewFDCNewsData> newsList = null;
    // daily news
    private ArrayList<FDCDailyNewsItem> dailyNewsList = null;

    /**
     * Both lists stay null until set; each setter stores the list it is given, and each getter
     * returns that same list object.
     */
    private static final NewsDataHolder INSTANCE = new NewsDataHolder();
    public static NewsDataHolder getInstance() {
        return INSTANCE;
    }

    public ArrayList<FDCDailyNewsItem> getDailyNewsList() {
        return dailyNewsList;
    }

    public ArrayList<NewFDCNewsData> getNewsList() {
        return newsList;
    }

    public void setDailyNewsList(ArrayList<FDCDailyNewsItem> _dailyList) {
        dailyNewsList = _dailyList;
    }

    public void setNewsList(ArrayList<NewFDCNewsData> _newList) {
        newsList = _newList;
    }
}

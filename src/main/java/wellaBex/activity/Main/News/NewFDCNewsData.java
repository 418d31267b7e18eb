/*
 * Serializable holder pairing a news list item with its content item, plus news-type and
 * browse-date strings, all initialized non-null.
 */
package wellaBex.activity.Main.News;

import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;

import java.io.Serializable;

public class NewFDCNewsData implements Serializable {
    public FDCNewsItem fdcNewsItem = new FDCNewsItem();
    public StockNewsContentItem stockNewsContentItem = new StockNewsContentItem();
    public String strNewsType = "";
    public String strBrowseDate = "";
}

/*
 * Declares only a nested interface through which a host supplies the AddStockManageData record to
 * show; it holds no data itself.
 */
package wellaBex.activity.stockManage.detail;

import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;

/**
 * Holds the host contract of the stock-management detail screen: the activity hands its fragment
 * the record being shown.
 */
public class QuoteRepository {
    public interface StockDataProvider {
        AddStockManageData getStockManageData();
    }
}

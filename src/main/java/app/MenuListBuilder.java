/*
 * Builds the category list for a symbol's menu. It starts with a fixed header item with id 1000,
 * adds the flag ids and then the tab ids from StockTabs with their titles, and ends with a fixed
 * item with id 1001.
 */
package app;

import java.util.ArrayList;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import quote.StockTabs;

public class MenuListBuilder {
    private static MenuListBuilder instance = null;

    private MenuListBuilder() {
    }

    public static MenuListBuilder getInstance() {
        if (null == instance) {
            instance = new MenuListBuilder();
        }

        return instance;
    }

    public ArrayList<CategoryItem> buildMenuItems(byte marketCode, String symbolCode, int serviceType) {
        ArrayList<CategoryItem> listItems = new ArrayList<>();
        int titleTechIndicator = 1000;
        listItems.add(new CategoryItem(titleTechIndicator, "技術分析", 0));

        ArrayList<Integer> stockTabList = StockTabs.getFlagIds(marketCode, symbolCode, serviceType);
        // Tab ids are appended after the flag ids; e.g. flags [a] and tabs [b, c] give items 1000,
        // a, b, c, 1001.
        stockTabList.addAll(StockTabs.getTabIds(marketCode, symbolCode, serviceType));
        for(Integer menuItemId : stockTabList) {
            listItems.add(new CategoryItem(menuItemId, StockTabs.getTitle(menuItemId), 0));
        }
        int titlePhoneQuote = 1001;
        listItems.add(new CategoryItem(titlePhoneQuote, "電話下單", 0));

        return listItems;
    }
}

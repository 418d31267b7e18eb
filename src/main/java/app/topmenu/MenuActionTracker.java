/*
 * Counts how often each of fifteen top-menu shortcuts is clicked and keeps the shortcuts ordered
 * by that count. Callers get the singleton through getInstance, which builds the fixed flags 1 to
 * 15 in menuMap and records the latest Context in appContext. recordClick and getMenuList then
 * fill the shared static menuList from AppSettings through loadSavedMenus. recordClick turns a
 * main-menu flag into a shortcut flag with convertMainFlag, adds one to the matching item's count
 * and writes the whole list back as JSON through saveMenuList. Titles and icons are never stored:
 * loadSavedMenus rebuilds them from the flag on each load, so getInstance must run before any
 * load.
 */
package app.topmenu;

import android.content.Context;
import android.util.SparseArray;

import app.AppSettings;
import app.log.DebugLog;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActionTracker {
    /**
     * One shortcut entry. Sorting puts the higher clickCount first and breaks ties by the lower
     * menuFlag; for (flag 3, count 5), (flag 1, count 5) and (flag 2, count 9) a sort yields flags
     * 2, 1, 3.
     */
    public static class TopMenuItem implements Comparable<TopMenuItem> {
        public final int menuFlag;  //menuflag不會變動
        public String title;
        public int iconRes;
        /**
         * saveMenuList persists only menuFlag and this count; title and iconRes are filled in
         * again from the flag when loading.
         */
        public int clickCount;

        /**
         * Leaves title null and iconRes 0. initMenuMap uses this form, and initMenuList reloads
         * after saving so that displayed items get a title and icon.
         */
        TopMenuItem(int menuFlag, int clickCount) {
            this.menuFlag = menuFlag;
            this.clickCount = clickCount;
        }

        TopMenuItem(int menuFlag, String title, int iconRes, int clickCount) {
            this.menuFlag = menuFlag;
            this.title = title;
            this.iconRes = iconRes;
            this.clickCount = clickCount;
        }


        @Override
        public int compareTo(TopMenuItem other) {
            // The subtraction gives the sign directly, and counts are compared in reverse so that
            // a larger count sorts earlier.
            if (clickCount == other.clickCount) {
                return this.menuFlag - other.menuFlag;
            }

            return other.clickCount - this.clickCount;
        }
    }



    /**
     * Replaced on every getInstance call, so getMenuTitle and the AppSettings calls use whichever
     * Context was passed last.
     */
    private static Context appContext;
    private static MenuActionTracker instance;
    /**
     * Holds the valid flags 1 to 15. loadSavedMenus drops stored entries whose flag is missing
     * here, and initMenuList copies its values as the default list.
     */
    private static SparseArray<TopMenuItem> menuMap;
    /**
     * Shared cached list; null until getMenuList, recordClick or initMenuList loads it.
     */
    public static ArrayList<TopMenuItem> menuList;



    /**
     * 將主選單的Flag轉換成快速鍵的Flag
     */
    private int convertMainFlag(int mainFlag) {
        // Fifteen fixed main-menu flags map one to one onto shortcut flags 1 to 15.
        switch (mainFlag) {
            case 768: return 1;
            case 515: return 2;
            case 5890: return 3;
            case 8193: return 4;
            case 1540: return 5;
            case 514: return 6;
            case 4610: return 7;
            case 770: return 8;
            case 1538: return 9;
            case 1537: return 10;
            case 518: return 11;
            case 516: return 12;
            case 1106: return 13;
            case 517: return 14;
            case 1283: return 15;

            // An unknown flag yields -1, which matches no item, so recordClick then changes and
            // saves nothing.
            default:
                DebugLog.error("RDTEST", "convertMainFlagToTopMenuFlag not found. Flag =" + mainFlag);
                return -1;
        }
    }

    /**
     * get instance
     * @return Instance of MenuActionTracker
     */
    public static MenuActionTracker getInstance(Context context) {
        // menuMap is built only on the first call; later calls only refresh appContext.
        if (instance == null) {
            instance = new MenuActionTracker();
            instance.initMenuMap(context);
        }

        appContext = context;
        return instance;
    }

    /**
     * 儲存menuFlag 的可用清單
     */
    private void initMenuMap(Context context) {
        // Keys equal flags, and SparseArray keeps its keys in ascending order, so valueAt walks
        // flags 1 to 15 in order when initMenuList builds the defaults.
        menuMap = new SparseArray<>();
        menuMap.put(1, new TopMenuItem(1, 0));
        menuMap.put(2, new TopMenuItem(2, 0));
        menuMap.put(3, new TopMenuItem(3, 0));
        menuMap.put(4, new TopMenuItem(4, 0));
        menuMap.put(5, new TopMenuItem(5, 0));
        menuMap.put(6, new TopMenuItem(6, 0));
        menuMap.put(7, new TopMenuItem(7, 0));
        menuMap.put(8, new TopMenuItem(8, 0));
        menuMap.put(9, new TopMenuItem(9, 0));
        menuMap.put(10, new TopMenuItem(10, 0));
        menuMap.put(11, new TopMenuItem(11, 0));
        menuMap.put(12, new TopMenuItem(12, 0));
        menuMap.put(13, new TopMenuItem(13, 0));
        menuMap.put(14, new TopMenuItem(14, 0));
        menuMap.put(15, new TopMenuItem(15, 0));

    }

    /**
     * 記錄menuFlag被點選的次數
     * @param mainFlag 主選單的功能MenuFlag
     */
    public void recordClick(int mainFlag) {
        // Loads from storage on first use, so the count being raised is the persisted one.
        if (menuList == null)
            initMenuList();

        int menuFlag = convertMainFlag(mainFlag);

        for (TopMenuItem item : menuList) {
            if (menuFlag == item.menuFlag) {
                // The in-memory list is not re-sorted here; the new order shows only when
                // loadSavedMenus runs again.
                item.clickCount = item.clickCount + 1;

                DebugLog.error("RDTEST", "上方選單計數加一" + item.title + "：" + item.clickCount);
                // Writes the entire list each time, so after a click storage holds every item's
                // current count.
                saveMenuList(menuList);
                break;
            }
        }
    }

    /**
     * Returns the drawable for flags 1 to 15 and 0 for any other flag.
     */
    public int getIconRes(int menuFlag) {
        switch (menuFlag) {
            case 1: return R.drawable.mbkapp_icon_home_top_menu_top_rank;
            case 2: return R.drawable.mbkapp_icon_home_top_menu_stock_category;
            case 3: return R.drawable.mbkapp_icon_home_top_menu_growth;
            case 4: return R.drawable.mbkapp_icon_home_top_menu_ai_fluctuation;
            case 5: return R.drawable.mbkapp_icon_home_top_menu_option_category;
            case 6: return R.drawable.mbkapp_icon_home_top_menu_index;
            case 7: return R.drawable.mbkapp_icon_home_top_menu_quick_report;
            case 8: return R.drawable.mbkapp_icon_home_top_menu_exchange;
            case 9: return R.drawable.mbkapp_icon_home_top_menu_futures_category;
            case 10: return R.drawable.mbkapp_icon_home_top_menu_futures;
            case 11: return R.drawable.mbkapp_icon_home_top_menu_after_market;
            case 12: return R.drawable.mbkapp_icon_home_top_menu_systex_category;
            case 13: return R.drawable.mbkapp_icon_home_top_menu_etf_group;
            case 14: return R.drawable.mbkapp_icon_home_top_menu_tw_calendar;
            case 15: return R.drawable.mbkapp_icon_home_top_menu_warrant;
        }

        return 0;
    }

    public ArrayList<TopMenuItem> getMenuList() {
        //direct return if menu is not null
        if (menuList != null)
            return menuList;

        initMenuList();
        return menuList;
    }

    /**
     * 根據menuFlag 取得對應標題
     */
    public String getMenuTitle(int menuFlag) {
        // Uses the Context from the latest getInstance call; if getInstance was never called this
        // is null and dereferencing it throws. Flags outside 1 to 15 give an empty title.
        Context context = appContext;
        switch (menuFlag) {
            case 1: return context.getString(R.string.mbkapp_string_view_main_menu_top_rank);
            case 2: return context.getString(R.string.mbkapp_string_view_main_menu_stock_category);
            case 3: return context.getString(R.string.mbkapp_string_view_main_menu_Growth);
            case 4: return context.getString(R.string.mbkapp_string_home_page_ai_fluctuation);
            case 5: return context.getString(R.string.mbkapp_string_view_main_menu_option_category);
            case 6: return context.getString(R.string.mbkapp_string_view_main_menu_index);
            case 7: return context.getString(R.string.mbkapp_string_view_main_menu_quick_report);
            case 8: return context.getString(R.string.mbkapp_string_view_main_menu_exchange);
            case 9: return context.getString(R.string.mbkapp_string_view_main_menu_futures_category);
            case 10: return context.getString(R.string.mbkapp_string_view_main_menu_futures);
            case 11: return context.getString(R.string.mbkapp_string_view_main_menu_after_market);
            case 12: return context.getString(R.string.mbkapp_string_view_main_menu_systex_category);
            case 13: return context.getString(R.string.mbkapp_string_view_main_menu_ETFGroup);
            case 14: return context.getString(R.string.mbkapp_string_view_main_menu_TWCanendar);
            case 15: return context.getString(R.string.mbkapp_string_view_main_menu_rank);
        }

        return "";
    }

    /**
     * 取得儲存的大類別排序陣列
     */
    public void initMenuList() {
        // loadSavedMenus returns null when nothing is stored, when the stored array is empty or
        // when the JSON cannot be parsed. A non-null but empty list, from an array whose entries
        // were all skipped, is kept, and no defaults are built.
        ArrayList<TopMenuItem> items = loadSavedMenus();
        menuList = items;

        //if no data found, create new
        if (items == null) {
            menuList = new ArrayList<>();

            for (int i = 0; i < menuMap.size(); i++) {
                menuList.add(menuMap.valueAt(i));
            }

            // Saving and then reloading turns the bare default items, which lack a title and icon,
            // into full items sorted by count.
            saveMenuList(menuList);
            menuList = loadSavedMenus();
        }
    }

    /**
     * 載入儲存的大類別排序陣列
     */
    public ArrayList<TopMenuItem> loadSavedMenus() {
        ArrayList<TopMenuItem> menus = new ArrayList<>();

        // The string is the array written by saveMenuList, for example
        // [{MenuFlag:3,ClickCount:2},{MenuFlag:1,ClickCount:2},{MenuFlag:99,ClickCount:7}]. Flag
        // 99 is not in menuMap and is dropped, and the tie on count 2 sorts flag 1 before flag 3.
        String data = AppSettings.getInstance2(appContext).getHomeTopMenuList();

        if (data == null)
            return null;

        JSONArray array;
        try {
            array = new JSONArray(data);

            if (array.length() == 0)
                return null;

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                //if json object not exist
                if (item == null)
                    return null;

                // optInt returns 0 when the key is missing or not numeric, so such entries fall
                // into the skip below.
                int menuFlag = item.optInt("MenuFlag");
                //skip if MenuFlag value is 0
                if (menuFlag == 0)
                    continue;

                //skip if menuFlag not in menuMap
                if (menuMap.get(menuFlag) == null) {
                    continue;
                }

                // ClickCount also defaults to 0 through optInt when it is absent.
                TopMenuItem menuItem = new TopMenuItem(
                        menuFlag,
                        getMenuTitle(menuFlag),
                        getIconRes(menuFlag),
                        item.optInt("ClickCount")
                );

                DebugLog.error("RDTEST", "取得上方選單順序 " + menuItem.title + "：" + menuItem.clickCount);

                menus.add(menuItem);
            }

            Collections.sort(menus);    //排序 (點擊次數多的優先)

        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
            return null;
        }

        return menus;
    }

    /**
     * 儲存大類別排序陣列
     */
    public void saveMenuList(ArrayList<TopMenuItem> items) {
        // Only the flag and the count are written, in the list's current order.
        JSONObject object;
        JSONArray array = new JSONArray();

        try {
            for (TopMenuItem item : items) {
                object = new JSONObject();
                object.put("MenuFlag", item.menuFlag);
                object.put("ClickCount", item.clickCount);
                array.put(object);

                DebugLog.error("RDTEST", "儲存上方選單順序 " + item.title + "：" + item.clickCount);
            }
        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
        }

        // Runs even after a JSONException, so whatever was added to the array before the failure
        // is still stored.
        AppSettings.getInstance2(appContext).setHomeTopMenuList(array.toString());
    }
}

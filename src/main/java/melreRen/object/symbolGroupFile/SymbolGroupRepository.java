/*
 * Serves named symbol groups (watch lists, news, browse, search and scratch lists) by loading the
 * matching SymbolGroupStore from its file on every access, then returning, filling or replacing
 * one group and writing the store back. Each store holds the groups of one file: portfolio, news,
 * browse history, search history or a shared temporary file that holds many fixed-id groups.
 * Because every getter reloads its store before reading, in-memory edits last only until the next
 * getter call for that store. Save methods therefore follow a fixed order: fetch the group (which
 * reloads), change it, then save the whole store.
 */
package melreRen.object.symbolGroupFile;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.io.File;
import java.util.ArrayList;

import app.info.BaseAppInfo;
import app.info.ModifyTimeStore;
import app.log.DebugLog;
import app.market.MarketCodes;
import app.quote2.StockItem;

/**
 * Public facade for reading and writing the grouped symbol storage files.
 */
public abstract class SymbolGroupRepository
{
    /**
     * Supplies the app key and app name that prefix every file path built below.
     */
    protected BaseAppInfo pathProvider;
    protected SymbolGroupStore portfolioStore;
    protected SymbolGroupStore tempStore;
    protected SymbolGroupStore searchStore;
    protected SymbolGroupStore browseStore;
    protected SymbolGroupStore newsStore;

    public SymbolGroupRepository(BaseAppInfo pathProvider)
    {
        this.pathProvider = pathProvider;
        // Each store takes (maximum groups, maximum items per group); the temporary store allows
        // 14 groups, and once that many exist getOrCreateGroup returns null for any further new
        // id.
        this.portfolioStore = new SymbolGroupStore(5, 30);
        this.tempStore = new SymbolGroupStore(14, -2);
        this.searchStore = new SymbolGroupStore(2, 10);
        this.browseStore = new SymbolGroupStore(1, 30);
        this.newsStore = new SymbolGroupStore(1, 100);
    }

    /**
     * Rewrites each item's service id to its standard code when MarketCodes supports it, keeping
     * every item and its order; unsupported ids pass through unchanged.
     */
    private void convertServiceIds(SymbolGroup group)
    {
        if (group == null) return;
        ArrayList<SymbolGroupItem> convertedItems = new ArrayList<>();
        for (SymbolGroupItem item : group.uiGetSymbolGroupItems()) {
            byte serviceId = item.uiGetServiceID();
            if (true == MarketCodes.isSupportedMarket(serviceId))
            {
                byte standardId = MarketCodes.toStandardCode(serviceId);
                item.uiSetServiceID(standardId);
            }
            convertedItems.add(item);
        }
        group.uiReplaceSymbolGroupItems(convertedItems);
    }

    /**
     * Returns group 0 of the news file, creating and saving it when the file has none; an existing
     * group keeps its items but always gets the fixed news name.
     */
    public SymbolGroup getNewsGroup() {
        int groupId = 0;
        String groupFilePath = getNewsFilePath();
        newsStore.loadFromFile(groupFilePath);
        String defaultName = getNewsGroupName();
        // The load above cleared and refilled the store, so this lookup sees only what is on disk.
        SymbolGroup group = newsStore.getGroup(groupId);
        if (group != null) {
            group.uiSetGroupName(defaultName);
            return group;
        }
        group = newsStore.getOrCreateGroup(groupId, defaultName);
        if (group == null) return null;
        // Only a freshly created group is written out here, so the file holds the group from then
        // on.
        newsStore.saveToFile(groupFilePath);
        return group;
    }

    public String getNewsGroupName() {
        return "新聞推播紀錄";
    }

    /**
     * Copies each item of the news group into a SymbolObj list; an empty list, never null, comes
     * back when the group can't be had.
     */
    public ArrayList<SymbolObj> getNewsSymbols() {
        ArrayList<SymbolObj> symbols = new ArrayList<>();
        SymbolGroup group = getNewsGroup();
        if (group == null) return symbols;
        for (SymbolGroupItem item : group.uiGetSymbolGroupItems()) {
            symbols.add(item.uiGetSymbolObj());
        }
        return symbols;
    }

    public SymbolGroup getTempNewsGroup() {
        return getTempGroup(12);
    }

    /**
     * Loads the portfolio file and returns the group at customIndex; the portfolio store allows 5
     * groups, so creating one beyond that returns null.
     */
    public SymbolGroup getCustomGroup(int customIndex) {
        int groupId = customIndex;
        String groupFilePath = getPortfolioFilePath();
        portfolioStore.loadFromFile(groupFilePath);
        // Called after the load so that an existing group yields its stored name and only a
        // missing one falls back to the numbered default.
        String defaultName = getCustomGroupName(customIndex);
        SymbolGroup group = portfolioStore.getGroup(groupId);
        if (group != null) {
            group.uiSetGroupName(defaultName);
            return group;
        }
        group = portfolioStore.getOrCreateGroup(groupId, defaultName);
        if (group == null) return null;
        // A new group with index 0 to 4 gets one default item and the file is saved; a new group
        // outside that range stays in memory only.
        if(customIndex >= 0 && 4 >= customIndex)
        {
            SymbolGroupItem item = new SymbolGroupItem((byte) 1, "WTX&", "台指期近一");
            group.uiAddSymbolGroupItemToLast(item);
            portfolioStore.saveToFile(groupFilePath);
        }
        return group;
    }

    /**
     * Reads whatever the portfolio store last loaded without reloading; for a missing group the
     * name is numbered from one, so index 0 gives "自選1".
     */
    public String getCustomGroupName(int customIndex) {
        SymbolGroup group = portfolioStore.getGroup(customIndex);
        if (group != null) {
            return group.uiGetGroupName();
        }
        return "自選" + (customIndex + 1);
    }

    /**
     * Same copying as getNewsSymbols, but for the custom group at customIndex.
     */
    public ArrayList<SymbolObj> getCustomSymbols(int customIndex) {
        ArrayList<SymbolObj> symbols = new ArrayList<>();
        SymbolGroup group = getCustomGroup(customIndex);
        if (group == null) return symbols;
        for (SymbolGroupItem item : group.uiGetSymbolGroupItems()) {
            symbols.add(item.uiGetSymbolObj());
        }
        return symbols;
    }

    public SymbolGroup getRelatedProductGroup() {
        return getTempGroup(4);
    }

    /**
     * Collects the symbol id of each item in search group 0, where addSearchKeyword stores the
     * keyword as the id.
     */
    public ArrayList<String> getSearchKeywordIds() {
        ArrayList<SymbolGroupItem> keywordItems = getSearchItems(0);
        ArrayList<String> keywordIds = new ArrayList<>();
        for (SymbolGroupItem item : keywordItems) {
            keywordIds.add(item.uiGetSymbolID());
        }
        return keywordIds;
    }

    public SymbolGroup getSortGroup() {
        return getTempGroup(5);
    }

    public SymbolGroup getStockInventoryGroup() {
        return getTempGroup(1);
    }


    public String getInventoryGroupName() {
        return "我的庫存";
    }

    /**
     * Returns the raw text of the portfolio or news file, with no parsing; any other name, or a
     * null or empty one, is logged and yields null.
     */
    public String getGroupFileString(String fileName) {
        String errorMessage;
        if (fileName == null || fileName.isEmpty()) {
            errorMessage = "uiGetSymbolGroupFileString fail: uiGetSymbolGroupFileString is null ";
        }
        else {
            SymbolGroupStore repository;
            String filePath;
            if (fileName.equals("portfolio.data")) {
                repository = portfolioStore;
                if (repository == null) return null;
                filePath = getPortfolioFilePath();
                return repository.readFile(filePath);
            }
            else if (fileName.equals("news.data")) {
                repository = newsStore;
                if (repository == null) return null;
                filePath = getNewsFilePath();
                return repository.readFile(filePath);
            }
            else {
                errorMessage = "uiGetSymbolGroupFileString fail: uiGetSymbolGroupFileString no match";
            }
        }
        DebugLog.error("RD", errorMessage);
        return null;
    }

    public SymbolGroup getPushGroup() {
        return getTempGroup(11);
    }

    /**
     * Wraps each SymbolObj in a SymbolGroupItem and replaces temp group 0 with them under the
     * given name; a null list returns false without touching the file.
     */
    public boolean saveClassifiedSymbols(String groupName, ArrayList<SymbolObj> symbols) {
        if (symbols == null) return false;
        ArrayList<SymbolGroupItem> items = new ArrayList<>();
        for (SymbolObj symbol : symbols) {
            items.add(new SymbolGroupItem(symbol));
        }
        return writeTempGroup(0, groupName, items);
    }

    public boolean saveCustomerProductSymbols(String groupName, ArrayList<SymbolObj> symbols) {
        if (symbols == null) return false;
        ArrayList<SymbolGroupItem> items = new ArrayList<>();
        for (SymbolObj symbol : symbols) {
            items.add(new SymbolGroupItem(symbol));
        }
        return writeTempGroup(13, groupName, items);
    }

    /**
     * Copies the source group's name and items onto browse group 0 and saves the history file.
     */
    public boolean saveBrowseGroup(SymbolGroup sourceGroup) {
        SymbolGroup group = getBrowseGroup();
        if (group == null) return false;
        // sourceGroup is dereferenced without a check, so callers must pass a non-null group.
        group.uiSetGroupName(sourceGroup.uiGetGroupName());
        group.uiReplaceSymbolGroupItems(sourceGroup.uiGetSymbolGroupItems());
        browseStore.saveToFile(getBrowseFilePath());
        return true;
    }

    public boolean saveNewsGroup(SymbolGroup sourceGroup) {
        SymbolGroup group = getNewsGroup();
        if (group == null) return false;
        group.uiSetGroupName(sourceGroup.uiGetGroupName());
        group.uiReplaceSymbolGroupItems(sourceGroup.uiGetSymbolGroupItems());
        newsStore.saveToFile(getNewsFilePath());
        return true;
    }

    /**
     * Records "news.data" through a ModifyTimeStore keyed by the app name; no file is removed by
     * this method itself.
     */
    public void deleteNewsFile() {
        ModifyTimeStore store = new ModifyTimeStore(pathProvider.getAppName());
        store.markModified("news.data");
    }

    public void writeNewsFile(String content) {
        ModifyTimeStore store = new ModifyTimeStore(pathProvider.getAppName());
        store.put("news.data", content);
    }

    /**
     * Replaces the news items with wrappers of the given symbols and saves; a null list clears the
     * items and returns true without saving.
     */
    public boolean saveNewsSymbols(ArrayList<SymbolObj> symbols) {
        SymbolGroup group = getNewsGroup();
        if (group == null) return false;
        if (symbols == null) {
            group.uiReplaceSymbolGroupItems(null);
            return true;
        }
        ArrayList<SymbolGroupItem> items = new ArrayList<>();
        for (SymbolObj symbol : symbols) {
            items.add(new SymbolGroupItem(symbol));
        }
        group.uiReplaceSymbolGroupItems(items);
        newsStore.saveToFile(getNewsFilePath());
        return true;
    }

    public boolean saveNewsTempSymbols(String groupName, ArrayList<SymbolObj> symbols) {
        if (symbols == null) return false;
        ArrayList<SymbolGroupItem> items = new ArrayList<>();
        for (SymbolObj symbol : symbols) {
            items.add(new SymbolGroupItem(symbol));
        }
        return writeTempGroup(12, groupName, items);
    }

    /**
     * Copies the source group's name and items onto the custom group at groupId and saves the
     * portfolio file.
     */
    public boolean saveCustomGroup(int groupId, SymbolGroup sourceGroup) {
        SymbolGroup group = getCustomGroup(groupId);
        if (group == null) return false;
        group.uiSetGroupName(sourceGroup.uiGetGroupName());
        group.uiReplaceSymbolGroupItems(sourceGroup.uiGetSymbolGroupItems());
        portfolioStore.saveToFile(getPortfolioFilePath());
        return true;
    }

    /**
     * Like saveNewsSymbols but on the custom group at groupId and the portfolio file.
     */
    public boolean saveCustomSymbols(int groupId, ArrayList<SymbolObj> symbols) {
        SymbolGroup group = getCustomGroup(groupId);
        if (group == null) return false;
        if (symbols == null) {
            group.uiReplaceSymbolGroupItems(null);
            return true;
        }
        ArrayList<SymbolGroupItem> items = new ArrayList<>();
        for (SymbolObj symbol : symbols) {
            items.add(new SymbolGroupItem(symbol));
        }
        group.uiReplaceSymbolGroupItems(items);
        portfolioStore.saveToFile(getPortfolioFilePath());
        return true;
    }

    /**
     * As saveCustomSymbols, and also renames the group; with a null list the name is left
     * unchanged and nothing is saved.
     */
    public boolean saveCustomGroupWithName(int groupId, ArrayList<SymbolObj> symbols, String groupName) {
        SymbolGroup group = getCustomGroup(groupId);
        if (group == null) return false;
        if (symbols == null) {
            group.uiReplaceSymbolGroupItems(null);
            return true;
        }
        ArrayList<SymbolGroupItem> items = new ArrayList<>();
        for (SymbolObj symbol : symbols) {
            items.add(new SymbolGroupItem(symbol));
        }
        group.uiReplaceSymbolGroupItems(items);
        group.uiSetGroupName(groupName);
        portfolioStore.saveToFile(getPortfolioFilePath());
        return true;
    }

    public boolean saveRelatedProductSymbols(String groupName, ArrayList<SymbolObj> symbols) {
        if (symbols == null) return false;
        ArrayList<SymbolGroupItem> items = new ArrayList<>();
        for (SymbolObj symbol : symbols) {
            items.add(new SymbolGroupItem(symbol));
        }
        return writeTempGroup(4, groupName, items);
    }

    /**
     * Keeps a most-recent-first list: when the group is full the last item is dropped, any equal
     * item is removed, and the new one goes to the front before the search file is saved.
     */
    protected boolean insertSearchItemAt(int searchGroupId, SymbolGroupItem item) {
        SymbolGroup group = getSearchGroupAt(searchGroupId);
        if (group == null) return false;
        if (true == group.uiIsItemFull()) {
            group.uiRemoveSymbolGroupItemFromLast();
        }
        group.uiRemoveSymbolGroupItem(item);
        boolean added = group.uiAddSymbolGroupItemToFront(item);
        // When the add fails the file is not saved, so the earlier removals last only until the
        // next reload.
        if (false == added) return false;
        searchStore.saveToFile(getSearchFilePath());
        return true;
    }

    /**
     * Turns each StockItem into an item from its service id, symbol id and name, and stores them
     * in temp group 5 under groupName followed by "排序".
     */
    public boolean saveSortedSymbols(ArrayList<StockItem> stockItems, String groupName) {
        if (stockItems == null) return false;
        ArrayList<SymbolGroupItem> items = new ArrayList<>();
        for (StockItem item : stockItems) {
            items.add(new SymbolGroupItem(item.serviceId, item.symbolId, item.name));
        }
        return writeTempGroup(5, groupName + "排序", items);
    }

    /**
     * Browse, portfolio, search and temporary files live under the app key, while the news and
     * stock-manage files live under the app name.
     */
    protected String getBrowseFilePath() {
        return pathProvider.getAppKey() + File.separator + "history.data";
    }

    protected String getNewsFilePath() {
        return pathProvider.getAppName() + File.separator + "news.data";
    }

    protected String getPortfolioFilePath() {
        return pathProvider.getAppKey() + File.separator + "portfolio.data";
    }

    protected String getSearchFilePath() {
        return pathProvider.getAppKey() + File.separator + "search.data";
    }

    /**
     * Returns the group's live item list, not a copy, or null when the search group id isn't 0 or
     * 1.
     */
    protected ArrayList<SymbolGroupItem> getSearchItems(int searchGroupId) {
        SymbolGroup group = getSearchGroupAt(searchGroupId);
        if (group == null) return null;
        return group.uiGetSymbolGroupItems();
    }

    protected String getStockManageFilePath() {
        return pathProvider.getAppName() + File.separator + "stock_manage.data";
    }

    protected String getTempFilePath() {
        return pathProvider.getAppKey() + File.separator + "temporary.data";
    }

    /**
     * Reports the portfolio store's group limit, which the constructor sets to 5.
     */
    public int getCustomGroupCapacity() {
        return portfolioStore.getMaxGroups();
    }

    /**
     * Counts the groups from the most recent portfolio load; this call does not reload.
     */
    public int getCustomGroupCount() {
        return portfolioStore.getGroupCount();
    }

    /**
     * Accepts only id 0 (keywords) and id 1 (searched items), returning null for any other id, and
     * resets the group name on every call.
     */
    protected SymbolGroup getSearchGroupAt(int searchGroupId) {
        String groupFilePath = getSearchFilePath();
        searchStore.loadFromFile(groupFilePath);
        String groupName;
        if (searchGroupId == 0) {
            groupName = "搜尋關鍵字紀錄";
        }
        else {
            if (1 != searchGroupId) return null;
            groupName = "搜尋紀錄";
        }
        SymbolGroup group = searchStore.getOrCreateGroup(searchGroupId, groupName);
        group.uiSetGroupName(groupName);
        return group;
    }

    /**
     * Reloads the temporary file and returns the group for a known id, creating it with that id's
     * default name when absent; an existing group keeps its stored name, and id 14 or any unlisted
     * id yields null.
     */
    protected SymbolGroup getTempGroup(int tempGroupId) {
        String groupFilePath = getTempFilePath();
        tempStore.loadFromFile(groupFilePath);
        if (tempGroupId == 0) {
            return tempStore.getOrCreateGroup(0, "類股分類暫存紀錄");
        } else if (1 == tempGroupId) {
            return tempStore.getOrCreateGroup(1, "證券庫存");
        } else if (2 == tempGroupId) {
            return tempStore.getOrCreateGroup(2, "國內期權庫存");
        } else if (6 == tempGroupId) {
            return tempStore.getOrCreateGroup(6, "複委託庫存");
        } else if (3 == tempGroupId) {
            return tempStore.getOrCreateGroup(3, "帳務查詢暫存紀錄");
        } else if (4 == tempGroupId) {
            return tempStore.getOrCreateGroup(4, "相關商品暫存紀錄");
        } else if (5 == tempGroupId) {
            return tempStore.getOrCreateGroup(5, "排序");
        } else if (7 == tempGroupId) {
            return tempStore.getOrCreateGroup(7, "程式選股暫存紀錄");
        } else if (8 == tempGroupId) {
            return tempStore.getOrCreateGroup(8, "首頁暫存紀錄");
        } else if (9 == tempGroupId) {
            return tempStore.getOrCreateGroup(9, "個股檢視");
        } else if (10 == tempGroupId) {
            return tempStore.getOrCreateGroup(10, "國際指數");
        } else if (11 == tempGroupId) {
            return tempStore.getOrCreateGroup(11, "推播暫存紀錄");
        } else if (15 == tempGroupId) {
            return tempStore.getOrCreateGroup(15, "個股檢視");
        } else if (13 == tempGroupId) {
            return tempStore.getOrCreateGroup(13, "客製化商品暫存紀錄");
        } else if (12 == tempGroupId) {
            return tempStore.getOrCreateGroup(12, "新聞");
        }
        return null;
    }

    /**
     * Shared write path for temp groups: fetch (reloading the file), rename, replace the items,
     * then save the whole temporary file.
     */
    protected boolean writeTempGroup(int tempGroupId, String groupName, ArrayList<SymbolGroupItem> items) {
        SymbolGroup group = getTempGroup(tempGroupId);
        if (group == null) return false;
        group.uiSetGroupName(groupName);
        group.uiReplaceSymbolGroupItems(items);
        tempStore.saveToFile(getTempFilePath());
        return true;
    }

    public boolean addSearchItem(SymbolGroupItem item) {
        return insertSearchItemAt(1, item);
    }

    public boolean addSearchKeyword(String keyword) {
        // A keyword item uses service id 0 and the keyword as both id and name.
        SymbolGroupItem item = new SymbolGroupItem((byte) 0, keyword, keyword);
        return insertSearchItemAt(0, item);
    }

    /**
     * Passes null items, so what the sort group ends up holding depends on how
     * uiReplaceSymbolGroupItems treats null.
     */
    public boolean clearSortGroup() {
        return writeTempGroup(5, "排序", null);
    }

    /**
     * Returns the whole portfolio store as a bracketed list, or the fixed failure text when the
     * load fails.
     */
    public String getPortfolioData() {
        boolean loadResult = portfolioStore.loadFromFile(getPortfolioFilePath());
        if (true == loadResult) {
            return portfolioStore.toBigDataString();
        }
        return "portfolio data load fail";
    }

    public SymbolGroup getSearchGroup() {
        return getSearchGroupAt(1);
    }

    public SymbolGroup getClassifiedGroup() {
        return getTempGroup(0);
    }

    public SymbolGroup getCustomerProductGroup() {
        return getTempGroup(13);
    }

    public SymbolGroup getDomesticOptionGroup() {
        return getTempGroup(2);
    }

    public SymbolGroup getInternationalIndexGroup() {
        return getTempGroup(10);
    }

    /**
     * Like getNewsGroup for the history file, but an existing group also has its service ids
     * converted in memory; that conversion is not saved here.
     */
    public SymbolGroup getBrowseGroup() {
        int groupId = 0;
        String groupFilePath = getBrowseFilePath();
        browseStore.loadFromFile(groupFilePath);
        String defaultName = getBrowseGroupName();
        SymbolGroup group = browseStore.getGroup(groupId);
        if (group != null) {
            group.uiSetGroupName(defaultName);
            convertServiceIds(group);
            return group;
        }
        group = browseStore.getOrCreateGroup(groupId, defaultName);
        if (group == null) return null;
        browseStore.saveToFile(groupFilePath);
        return group;
    }

    public String getBrowseGroupName() {
        return "瀏覽紀錄";
    }

    /**
     * Same copying as getNewsSymbols, for the browse history group.
     */
    public ArrayList<SymbolObj> getBrowseSymbols() {
        ArrayList<SymbolObj> symbols = new ArrayList<>();
        SymbolGroup group = getBrowseGroup();
        if (group == null) return symbols;
        for (SymbolGroupItem item : group.uiGetSymbolGroupItems()) {
            symbols.add(item.uiGetSymbolObj());
        }
        return symbols;
    }
}

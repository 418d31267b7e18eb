/*
 * Serves symbol groups from three stores created in the constructor: a portfolio store loaded from
 * file, plus temp and search stores. getCustomGroup rereads the portfolio file on each call and
 * returns the stored group or creates one. It seeds new groups with ids 0 to 4 with three default
 * symbols and normalizes market service ids before returning. The remaining methods write fixed
 * temp groups, or mark and store portfolio data in a ModifyTimeStore keyed by the app name.
 */
package app;

import java.util.ArrayList;

import app.info.BaseAppInfo;
import app.info.ModifyTimeStore;
import app.market.MarketCodes;
import melreRen.fragment.quote.SymbolRecord;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;
import melreRen.object.symbolGroupFile.SymbolGroupStore;

public class PortfolioSymbolGroup extends SymbolGroupRepository {
    public PortfolioSymbolGroup(BaseAppInfo pathProvider) {
        super(pathProvider);

        // pathProvider and the store fields are inherited from SymbolGroupRepository; this
        // constructor assigns them after super returns.
        this.pathProvider = pathProvider;

        portfolioStore = new SymbolGroupStore(5, 100);
        tempStore = new SymbolGroupStore(14, -2);
        searchStore = new SymbolGroupStore(2, 10);
    }

    @Override
    public SymbolGroup getCustomGroup(int groupId) {
        // Reloaded on every call, so changes written to the file elsewhere are seen the next time
        // a group is read.
        portfolioStore.loadFromFile(getPortfolioFilePath());

        String groupName = getCustomGroupName(groupId);

        SymbolGroup symbolGroup = portfolioStore.getGroup(groupId);
        if (null != symbolGroup) {
            symbolGroup.uiSetGroupName(groupName);
            this.convertServiceIds(symbolGroup);
            return symbolGroup;
        }

        symbolGroup = portfolioStore.getOrCreateGroup(groupId, groupName);
        if (null == symbolGroup) {
            return null;
        }

        // 預設項目：加權指數(#001)、台指期近一(WTX&)、精誠(6214)
        if (0 <= groupId && 4 >= groupId) {
            symbolGroup.uiAddSymbolGroupItemToLast(new SymbolGroupItem((byte) 16, "#001", "加權指數"));
            symbolGroup.uiAddSymbolGroupItemToLast(new SymbolGroupItem((byte) 1, "WTX&", "台指期近一"));
            symbolGroup.uiAddSymbolGroupItemToLast(new SymbolGroupItem((byte) 16, "6214", "精誠"));

            portfolioStore.saveToFile(getPortfolioFilePath());
            clearPortfolioData();
        }

        this.convertServiceIds(symbolGroup);

        return symbolGroup;
    }

    private void convertServiceIds(SymbolGroup symbolGroup) {
        if (null == symbolGroup) { return; }

        ArrayList<SymbolGroupItem> symbolGroupItemList = new ArrayList<>();
        // Items keep their order and are changed in place; only supported markets have their id
        // swapped for the standard code, and all others pass through unchanged.
        for (SymbolGroupItem symbolGroupItem : symbolGroup.uiGetSymbolGroupItems()) {
            byte marketServiceId = symbolGroupItem.uiGetServiceID();
            if (true == MarketCodes.isSupportedMarket(marketServiceId)) {
                marketServiceId = MarketCodes.toStandardCode(marketServiceId);
                symbolGroupItem.uiSetServiceID(marketServiceId);
            }
            symbolGroupItemList.add(symbolGroupItem);
        }

        symbolGroup.uiReplaceSymbolGroupItems(symbolGroupItemList);
    }

    public boolean addForeignIndices(ArrayList<SymbolRecord> records) {
        if (null == records) { return false; }

        ArrayList<SymbolGroupItem> symbolGroupItems = new ArrayList<>();
        for (SymbolRecord record : records) {
            symbolGroupItems.add(new SymbolGroupItem(record.serviceId, record.symbolId, record.symbolName));
        }
        int groupId = 10;
        String groupName = "國際指數";
        return writeTempGroup(groupId, groupName, symbolGroupItems);
    }

    public void clearPortfolioData() {
        new ModifyTimeStore(pathProvider.getAppName()).markModified("portfolio.data");
    }

    public void savePortfolioData(String jsonString) {
        new ModifyTimeStore(pathProvider.getAppName()).put("portfolio.data", jsonString);
    }

    public boolean addPushRecords(ArrayList<SymbolGroupItem> records) {
        if (null == records) { return false; }

        int groupId = 11;
        String groupName = "推播暫存紀錄";

        return writeTempGroup(groupId, groupName, records);
    }
}

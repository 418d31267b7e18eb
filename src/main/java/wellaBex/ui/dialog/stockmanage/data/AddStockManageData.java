/*
 * Holds one stock holding as saved in JSON: symbol name, symbol id, service id and a list of
 * inventory lots, each under its @SerializedName key. The price, name, flash flag, market state
 * and quote fields are transient and marked @SkipSerialize, so they exist only in memory and
 * return to their defaults after a load.
 */
package wellaBex.ui.dialog.stockmanage.data;

import com.midero.aBkManager.symbol.SymbolQuote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.model.ToggleState;

import com.google.gson.annotations.SerializedName;

public class AddStockManageData implements Serializable {
    @SerializedName("symbolname")
    private String symbolName = "";
    /**
     * Together with serviceId, this id is how the repository matches holdings; the same id with a
     * different service id counts as a different stock.
     */
    @SerializedName("symbolid")
    private String symbolId = "";
    @SerializedName("serviceid")
    private int serviceId = 0;
    @SkipSerialize
    private transient double nowPrice = 0;
    /**
     * Compared against pie chart labels when the repository decides whether a stored chart item
     * still belongs to a current holding.
     */
    @SkipSerialize
    private transient String nowName = "";
    @SkipSerialize
    private transient boolean bIsFlash = true;
    @SerializedName("inventory")
    private List<AddStockManageInventoryData> inventoryDataArrayList = new ArrayList<>();
    @SkipSerialize
    private transient ToggleState marketStatus;
    @SkipSerialize
    private transient SymbolQuote memoryData;

    public AddStockManageData() {

    }

    /**
     * Keeps the given inventory list reference rather than copying it, so changes made through
     * either side are shared.
     */
    public AddStockManageData(String symbolName, String symbolId, int serviceId, List<AddStockManageInventoryData> inventoryDataArrayList) {
        this.symbolName = symbolName;
        this.symbolId = symbolId;
        this.serviceId = serviceId;
        this.inventoryDataArrayList = inventoryDataArrayList;
    }

    public List<AddStockManageInventoryData> getInventoryDataArrayList() {
        return inventoryDataArrayList;
    }

    public ToggleState getMarketStatus() {
        return marketStatus;
    }

    public SymbolQuote getMemoryData() {
        return memoryData;
    }

    public String getNowName() {
        return nowName;
    }

    public double getNowPrice() {
        return nowPrice;
    }

    /**
     * Boxes the int so callers compare service ids with equals, which compares by value: two ids
     * of 5 are equal.
     */
    public Integer getServiceId() {
        return serviceId;
    }

    public String getSymbolId() {
        return symbolId;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public boolean isbIsFlash() {
        return bIsFlash;
    }

    public void setInventoryDataArrayList(List<AddStockManageInventoryData> inventoryDataArrayList) {
        this.inventoryDataArrayList = inventoryDataArrayList;
    }

    public void setMarketStatus(ToggleState marketStatus) {
        this.marketStatus = marketStatus;
    }

    public void setMemoryData(SymbolQuote memoryData) {
        this.memoryData = memoryData;
    }

    public void setNowName(String name) {
        nowName = name;
    }

    public void setNowPrice(double price) {
        nowPrice = price;
    }

    public void setServiceId(int id) {
        serviceId = id;
    }

    public void setSymbolId(String symbolId) {
        this.symbolId = symbolId;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public void setbIsFlash(boolean bIsFlash) {
        this.bIsFlash = bIsFlash;
    }
}

/*
 * Keeps the user's stock holdings in memory, loads them lazily from a JSON file and writes them
 * back, and stores per-key "show top" flags in SharedPreferences. getStockList fills the shared
 * stockList from readStockFile on first use; mergeInventory, updateInventory, setStockList and
 * replaceStockList change that list, and writeStockFile serializes it back without @SkipSerialize
 * fields. Inventory lists are kept in descending dateForInt order by sortInventoryByDate. A
 * separate index-to-PieItem map holds chart items that getItem checks against the current
 * holdings' names.
 */
package wellaBex.ui.dialog.stockmanage.data;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.info.BaseAppInfo;
import app.info.ModifyTimeStore;
import app.log.DebugLog;
import chart.PieItem;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;
import melreRen.tools.MBkRegionTool.E_Region;
import regions.RegionLookup;

public class AddStockManageFile extends SymbolGroupRepository {
    /**
     * The single in-memory list of holdings; being final, it is cleared and refilled rather than
     * replaced, so a list obtained from getStockList sees later changes.
     */
    private final List<AddStockManageData> stockList = new ArrayList<>();
    /**
     * Chart items keyed by position index, filled by putItem and read by getItem.
     */
    private Map<Integer, PieItem> itemsByIndex = new HashMap<>();
    private static AddStockManageFile addStockManageFile;
    /**
     * SharedPreferences key holding the whole show-top list as one JSON array.
     */
    private static String showTopDataKey = "KEY_USER_SHOW_TOP_DATA";

    /**
     * One show-top setting; flag is 1 for on and 0 for off.
     */
    public class ShowTopEntry {
        private String key;
        private int flag;

        public ShowTopEntry(String key, int flag) {
            this.key = key;
            this.flag = flag;
        }
    }

    public AddStockManageFile(BaseAppInfo pathProvider) {
        super(pathProvider);
    }

    /**
     * Creates the shared instance on the first call; later calls return it and ignore their
     * pathProvider argument.
     */
    public static AddStockManageFile getInstance(BaseAppInfo pathProvider) {
        if (addStockManageFile == null) {
            addStockManageFile = new AddStockManageFile(pathProvider);
        }
        return addStockManageFile;
    }

    /**
     * When nothing is stored, the empty default string yields an empty list that callers can
     * append to.
     */
    private List<ShowTopEntry> loadShowTopData(SharedPreferences sharedPreferences) {
        String json = sharedPreferences.getString(showTopDataKey, ""); // 如果找不到資料，返回空字串
        List<ShowTopEntry> showTopDataList = new ArrayList<>(); // 初始為空列表
        if (!json.isEmpty()) {
            // 轉換 JSON 字串到 List<ShowTopEntry>
            Gson gson = new Gson();
            java.lang.reflect.Type listType = new TypeToken<List<ShowTopEntry>>(){}.getType();
            showTopDataList = gson.fromJson(json, listType);
        }
        Log.e("showTopData", "getShowTopDataList: "+ json);
        return showTopDataList;
    }
    /**
     * Fills dateForInt from each date string, using 0 when it is not a valid int, then sorts in
     * place with compareTo, larger values first. For dates "300", "abc" and "120" the order
     * becomes 300, 120, then the 0 entry; the sort is stable, so equal values keep their relative
     * order.
     */
    private void sortInventoryByDate(List<AddStockManageInventoryData> inventoryList) {
        for (AddStockManageInventoryData data : inventoryList) {
            int dateInt = 0;
            try {
                dateInt = Integer.parseInt(data.getDate());
            } catch (NumberFormatException e) {
                // 處理轉換失敗的情況，這裡我們將日期的整數值設為0
            }
            data.setDateForInt(dateInt);
        }

        Collections.sort(inventoryList, AddStockManageInventoryData::compareTo);
    }
    public void saveInventory(String data){
        new ModifyTimeStore(pathProvider.getAppName()).put("庫存",data);
    }

    /**
     * Compares position by position, so the same holdings in another order count as different;
     * inventory entries are compared by their four strings without sorting.
     */
    public boolean isSameDataList(List<AddStockManageData> a, List<AddStockManageData> b) {
        if (a.size() != b.size()) {
            return false;
        }

        for (int i = 0; i < a.size(); i++) {
            AddStockManageData aData = a.get(i);
            AddStockManageData bData = b.get(i);

            if (!aData.getSymbolId().equals(bData.getSymbolId()) || !aData.getServiceId().equals(bData.getServiceId())) {
                return false;
            }

            if (aData.getInventoryDataArrayList().size() != bData.getInventoryDataArrayList().size()) {
                return false;
            }

            for (int j = 0; j < aData.getInventoryDataArrayList().size(); j++) {
                AddStockManageInventoryData aInventory = aData.getInventoryDataArrayList().get(j);
                AddStockManageInventoryData bInventory = bData.getInventoryDataArrayList().get(j);

                if (!aInventory.getDate().equals(bInventory.getDate())
                        || !aInventory.getNote().equals(bInventory.getNote())
                        || !aInventory.getPrice().equals(bInventory.getPrice())
                        || !aInventory.getShare().equals(bInventory.getShare())) {
                    return false;
                }
            }
       }

        return true;
    }
    /**
     * Sorts both inventory lists in place first, so the caller's objects are reordered as a side
     * effect; entries sharing a date keep their prior order, so the same entries ordered
     * differently within one date still compare unequal.
     */
    public boolean isSameSymbolData(AddStockManageData a, AddStockManageData b) {
        sortInventoryByDate(a.getInventoryDataArrayList());
        sortInventoryByDate(b.getInventoryDataArrayList());


        if (!a.getSymbolId().equals(b.getSymbolId()) || !a.getServiceId().equals(b.getServiceId())) {
            return false;
        }

        if (a.getInventoryDataArrayList().size() != b.getInventoryDataArrayList().size()) {
            return false;
        }

        for (int i = 0; i < a.getInventoryDataArrayList().size(); i++) {
            AddStockManageInventoryData aInventory = a.getInventoryDataArrayList().get(i);
            AddStockManageInventoryData bInventory = b.getInventoryDataArrayList().get(i);

            if (!aInventory.getDate().equals(bInventory.getDate())
                    || !aInventory.getNote().equals(bInventory.getNote())
                    || !aInventory.getPrice().equals(bInventory.getPrice())
                    || !aInventory.getShare().equals(bInventory.getShare())) {
                return false;
            }
        }


        return true;
    }

    /**
     * Empties the list, so the next getStockList call reloads from the file.
     */
    public void clearStockList(){
        stockList.clear();
    }
    public void clearItems(){
        itemsByIndex.clear();
    }

    /**
     * An index with no item leaves the map unchanged.
     */
    public void removeItem(int index) {
        if (itemsByIndex.containsKey(index)) {
            PieItem itemToBeRemoved = itemsByIndex.get(index);
            itemsByIndex.remove(index);
        }
    }

    /**
     * Builds a new holding from the stored one with the same symbol id and service id, holding a
     * sorted copy of its inventory list; the entry objects are shared with the stored holding and
     * the runtime fields start at defaults. With no match, the argument itself is returned.
     */
    public AddStockManageData findSortedStock(AddStockManageData data) {
        for (AddStockManageData stock : getStockList()) {
            if (stock.getSymbolId().equals(data.getSymbolId()) && stock.getServiceId().equals(data.getServiceId())) {
                List<AddStockManageInventoryData> sortedInventory = new ArrayList<>(stock.getInventoryDataArrayList());
                sortInventoryByDate(sortedInventory);
                return new AddStockManageData(stock.getSymbolName(), stock.getSymbolId(), stock.getServiceId(), sortedInventory);
            }
        }
        return data; // 如果不存在，返回未修改的傳入資料
    }
    /**
     * Same lookup and result as findSortedStock.
     */
    public AddStockManageData findSortedStockCopy(AddStockManageData data) {
        for (AddStockManageData stock : getStockList()) {
            if (stock.getSymbolId().equals(data.getSymbolId()) && stock.getServiceId().equals(data.getServiceId())) {
                List<AddStockManageInventoryData> sortedInventory = new ArrayList<>(stock.getInventoryDataArrayList());
                sortInventoryByDate(sortedInventory);
                return new AddStockManageData(stock.getSymbolName(), stock.getSymbolId(), stock.getServiceId(), sortedInventory);
            }
        }
        return data; // 如果不存在，返回未修改的傳入資料
    }

    /**
     * Reads the file only while the list is empty, so when the file is missing, unreadable
     * (readStockFile gives null) or holds an empty array, each call tries again. Loaded entries
     * get dateForInt parsed from their dates but are not sorted here.
     */
    public List<AddStockManageData> getStockList() {
        if (stockList.size() == 0){
            String dataJsonStr = readStockFile() != null ? readStockFile() : "";
            if (dataJsonStr.length() > 0) {
                Type tokenType = new TypeToken<List<AddStockManageData>>() {}.getType();
                List<AddStockManageData> dataList = new Gson().fromJson(dataJsonStr, tokenType);
                stockList.addAll(dataList);

                for (AddStockManageData eachData : stockList) {
                    for (AddStockManageInventoryData inventoryData : eachData.getInventoryDataArrayList()) {
                        inventoryData.setDateForInt( Integer.parseInt(inventoryData.getDate()));
                    }
                }
            }
        }

        return stockList;
    }
    /**
     * Filters by the region looked up from service id and symbol id: tab 0 keeps all, tab 1 keeps
     * Region_TW, Region_TWSE, Region_OTC and Region_EMBR, tab 2 keeps Region_USSE, any other tab
     * gives an empty list. byteValue keeps the low eight bits, so service id 300 is looked up as
     * 44.
     */
    public List<AddStockManageData> filterByRegion(List<AddStockManageData> stockList, int tabPosition) {
        List<AddStockManageData> filteredList = new ArrayList<>();

        for (AddStockManageData stock : stockList) {
            E_Region region = RegionLookup.getRegion(stock.getServiceId().byteValue(),stock.getSymbolId());

            if ((tabPosition == 1 && (region.equals(E_Region.Region_TW) || region.equals(E_Region.Region_TWSE) || region.equals(E_Region.Region_OTC) || region.equals(E_Region.Region_EMBR))) ||
                (tabPosition == 2 && region.equals(E_Region.Region_USSE)) ||
                tabPosition == 0) {
                filteredList.add(stock);
            }
        }

        return filteredList;
    }

    /**
     * Returns the stored item only when its label is "其他" or equals the nowName of some current
     * holding; otherwise, or when the index is absent, a new empty PieItem. getStockList may load
     * the file here.
     */
    public PieItem getItem(int i) {
        PieItem item;
        if (itemsByIndex.containsKey(i)) {
            item = itemsByIndex.get(i);

            // 檢查此項目的名稱是否存在於庫存名單中
            boolean isInInventory = true;
            // 當項目標籤是 "其他" 時，它總是在
            if (!item.getLabel().equals("其他")) {
                isInInventory = false;
                for (AddStockManageData stock : getStockList()) {
                    if (stock.getNowName().equals(itemsByIndex.get(i).getLabel())) {
                        isInInventory =true;
                    }
                }
            }
            if (isInInventory) {
                return itemsByIndex.get(i);
            } else {
                return new PieItem(); // 如果此項目不存在於庫存中，就回傳一個空的 PieItem
            }
        } else {
            return new PieItem(); // 如果沒有找到相應的索引，就回傳一個空的 PieItem
        }
    }
    /**
     * Matches by date, share, price and note strings, so an equal but distinct object is found;
     * returns the first match, or -1 when none match or the list is empty.
     */
    public int indexOfInventory(List<AddStockManageInventoryData> list, AddStockManageInventoryData object) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            AddStockManageInventoryData item = list.get(i);
            // 對象的屬性與列表中的項目屬性做比較
            if (item.getDate().equals(object.getDate())
                    && item.getShare().equals(object.getShare())
                    && item.getPrice().equals(object.getPrice())
                    && item.getNote().equals(object.getNote())) {
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * True only when an entry with this key exists and its flag is 1; a missing key reads as
     * false.
     */
    public boolean isShowTop(SharedPreferences sharedPreferences, String key){
        List<ShowTopEntry> showTopDataList = loadShowTopData(sharedPreferences);
        for (ShowTopEntry entry : showTopDataList) {
            if (entry.key.equals(key)) {
                return entry.flag == 1;
            }
        }
        return false;
    }

    /**
     * Copies the first entry, which after sorting has the largest dateForInt, into data; an empty
     * list leaves data untouched.
     */
    public void copyFirstInventory(AddStockManageInventoryData data, AddStockManageData stockData){
        if (stockData.getInventoryDataArrayList().size() <= 0) return;
        AddStockManageInventoryData first = stockData.getInventoryDataArrayList().get(0);
        data.setDate(first.getDate());
        data.setDateForInt(first.getDateForInt());
        data.setNote(first.getNote());
        data.setPrice(first.getPrice());
        data.setShare(first.getShare());
    }
    /**
     * Replaces the matching holding's inventory with a sorted copy of the given list; an empty
     * list removes that holding, and the break right after keeps the loop from going on over the
     * changed list. No match changes nothing.
     */
    public void updateInventory(AddStockManageData stockData) {
        for (AddStockManageData stock : getStockList()) {
            if (!stock.getSymbolId().equals(stockData.getSymbolId()) || !stock.getServiceId().equals(stockData.getServiceId())) {
                continue;
            }
            boolean deleteOperation = stockData.getInventoryDataArrayList().isEmpty();
            stock.setInventoryDataArrayList(new ArrayList<>(stockData.getInventoryDataArrayList()));
            sortInventoryByDate(stock.getInventoryDataArrayList());
            if(deleteOperation) getStockList().remove(stock);
            break;
        }
    }
    /**
     * Read-modify-write of the whole show-top list: updates this key's entry or appends one, then
     * stores the list as JSON; apply saves asynchronously.
     */
    public void saveShowTop(SharedPreferences sharedPreferences, String key, Boolean flag){
        // 讀取已存在的 showTopData 列表
        List<ShowTopEntry> showTopDataList = loadShowTopData(sharedPreferences);
        int f = flag ? 1 : 0; // 將布林值轉換為整數
        boolean found = false;

        // 檢查 key 是否存在於 showTopDataList 中
        for (ShowTopEntry entry : showTopDataList) {
            if (entry.key.equals(key)) {
                entry.flag = f;
                found = true;
                break;
            }
        }

        // 如果 key 不存在於 showTopDataList ，則加入新的元素
        if (!found) {
            ShowTopEntry newEntry = new ShowTopEntry(key, f);
            showTopDataList.add(newEntry);
        }

        // 將 showTopData 轉換成 JSON 字串
        Gson gson = new Gson();
        String showTopDataJson = gson.toJson(showTopDataList);

        Log.e("showTopData", "saveShowTopData: "+ showTopDataJson);

        // 存儲 showTopDataJson 字串到 SharedPreferences 中
        sharedPreferences.edit().putString(showTopDataKey, showTopDataJson).apply();
    }
    public void putItem(int i, PieItem item) {
        itemsByIndex.put(i, item);
    }

    /**
     * Works on stockList as already loaded, without calling getStockList. On a match the new
     * entries are placed before the existing ones and then sorted, so on equal dates the new ones
     * come first; with no match, data itself is appended with its inventory unsorted.
     */
    public void mergeInventory(AddStockManageData data) {
        boolean symbolIdServiceIdExists = false;
        List<AddStockManageInventoryData> totalList = new ArrayList<>();

        for (AddStockManageData stockData : stockList) {
            totalList.clear();
            if (stockData.getSymbolId().equals(data.getSymbolId()) && Objects.equals(stockData.getServiceId(), data.getServiceId())) {
                symbolIdServiceIdExists = true;
                totalList.addAll(data.getInventoryDataArrayList());
                totalList.addAll(stockData.getInventoryDataArrayList());
                sortInventoryByDate(totalList);
                stockData.setInventoryDataArrayList(totalList);
                break;
            }
        }

        if (!symbolIdServiceIdExists) {
            stockList.add(data);
        }
    }

    /**
     * Sorts each incoming inventory in place, then refills this list with those same holding
     * objects.
     */
    public void setStockList(List<AddStockManageData> stockList) {
        this.stockList.clear();

        for (AddStockManageData eachStockData : stockList) {
            List<AddStockManageInventoryData> inventoryList = eachStockData.getInventoryDataArrayList();
            sortInventoryByDate(inventoryList);
        }

        this.stockList.addAll(stockList);
    }
    /**
     * Reads the whole file in one read sized by available() and decodes it with the platform
     * default charset; logs and returns null when the file is missing or reading fails.
     */
    public String readStockFile(){
        FileInputStream fis = null;
        String str = null;
        try {
            fis = new FileInputStream(getStockManageFilePath());
            byte[] b = new byte[fis.available()];
            fis.read(b);
            str = new String(b);

            return str;
        } catch (FileNotFoundException fne) {
            DebugLog.logException("RDLog:", fne);
        } catch (IOException ie) {
            DebugLog.logException("RDLog:", ie);
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException ie) {
                    DebugLog.logException("RDLog:", ie);
                }
        }
        return null;
    }
    /**
     * Same steps as setStockList.
     */
    public void replaceStockList(List<AddStockManageData> sourceList) {
        // Clear the original stockList
        stockList.clear();

        // Loop through each stock in the sourceList
        for (AddStockManageData stock : sourceList) {
            List<AddStockManageInventoryData> inventoryDataArrayList = stock.getInventoryDataArrayList();
            // Sort the inventoryDataArrayList by date
            sortInventoryByDate(inventoryDataArrayList);
        }

        // Add all stocks to the stockList
        stockList.addAll(sourceList);
    }


    public void writeStockFile() {
        FileOutputStream fos = null;
        try {
            ExclusionStrategy strategy = new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(SkipSerialize.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            };
            Gson gson = new GsonBuilder().addSerializationExclusionStrategy(strategy).create(); // 序列化
            for (AddStockManageData eachData : stockList) {
                for (AddStockManageInventoryData inventoryData : eachData.getInventoryDataArrayList()) {
                    inventoryData.setDateForInt( Integer.parseInt(inventoryData.getDate()));
                }
            }


            String toJson = gson.toJson(stockList);
            fos = new FileOutputStream(getStockManageFilePath());
            fos.write(toJson.getBytes());
            fos.flush();
        } catch (FileNotFoundException fne) {
            DebugLog.logException("RDLog:", fne);
        } catch (IOException ie) {
            DebugLog.logException("RDLog:", ie);
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException ie) {
                    DebugLog.logException("RDLog:", ie);
                }
        }
    }

    /**
     * Marks the "庫存" key as modified in a ModifyTimeStore created with the app name, the key
     * saveInventory writes.
     */
    public void removeSavedInventory(){
        new ModifyTimeStore(pathProvider.getAppName()).markModified("庫存");
    }
}

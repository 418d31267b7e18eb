/*
 * Builds a list view of the login authorization data returned by the back end. loadContent pulls
 * that data from the request queue's config. loadAuthData flattens its blocks into sorted category
 * ids, labels and key lists. buildItems turns them into QuoteInfo rows: displayItems holds the
 * top-level rows and allItems the rows placed under them. insertChildItems then walks the adapter
 * and inserts each row's children from allItems directly beneath it. The build runs once, on the
 * first loadContent call that finds authorization data.
 */
package melreRen.fragment.AuthInfo;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import app.log.DebugLog;
import app.quote.QuoteInfo;
import app.quote.QuoteLabels;
import melreRen.fragment.quote.symbolAdd.SymbolListAdapter;
import com.midero.wellaBex.R;

import com.midero.aBkManager.request.LoginAuth.LoginInfoAuthData;
import com.midero.aBkManager.request.LoginAuth.LoginAuthorization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import request.LoginAuthInfo;

import auth.LoginItem;

/**
 * 報價-授權資料
 */
public class AuthInfoFragment extends MBkUIFragment {

    /**
     * Block ids of the authorization data, widened from byte to int and sorted ascending; index i
     * lines up with categoryNames[i].
     */
    private ArrayList<Integer> categoryIds;                // 項目group cate id
    /**
     * Every item key of every block, in map iteration order, with repeats across blocks kept;
     * buildItems uses only its size, as an offset for record row numbers.
     */
    private ArrayList<String> detailKeys;                // 項目 group cate 為key 內容
    /**
     * Labels from QuoteLabels.getFunctionLabel, sized to the block count.
     */
    private String[] categoryNames;                        // cate
    /**
     * Generation stamp reformatted by loadAuthData; stays null when the raw strings are missing or
     * too short.
     */
    private String generateTime;                        // 產生資料時間

    /**
     * Top-level rows handed to the adapter: the global header, then each category followed by its
     * subgroup rows.
     */
    private ArrayList<QuoteInfo> displayItems;            // 所有cate
    /**
     * Pool that insertChildItems draws children from; subgroup rows are not in it, since they are
     * already in displayItems.
     */
    private ArrayList<QuoteInfo> allItems;                // 所有cate、 所有項目
    private SymbolListAdapter adapter;

    @Override
    public void onSetup() {

    }

    /**
     * 產生子項目
     */
    private void insertChildItems(ArrayList<QuoteInfo> displayItems, SymbolListAdapter adapter) {
        // The bound is re-read on each pass, so inserted rows are counted, and ++i on each insert
        // steps past them, so only rows from buildItems are examined. Example: the global row at 0
        // has eight children in allItems, which land at 1 to 8; i ends at 8 and the next pass
        // reads the first category at 9.
        for (int i=0; i<displayItems.size(); i++) {
            QuoteInfo quoteInfo = (QuoteInfo) adapter.getItem(i);

            // Ends the whole walk at the first examined row whose getRealTime() is false; every
            // top-level row buildItems creates passes true.
            if (!quoteInfo.getRealTime())
                break;
            for (QuoteInfo m: allItems) {
                // A child is a row whose getPointValue() equals this row's getPriceUnit();
                // buildItems sets each child's fifth constructor argument to its parent's fourth,
                // or to allGroups.getPriceUnit() for the global rows.
                if (m.getPointValue() == quoteInfo.getPriceUnit()) {
                    displayItems.add(++i, m);
                }
            }
            // Refreshes the list after each examined row so its inserts show.
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 取得指定授權下 group cate 為key 內容
     *
     * @param cateId 指定授權
     */
    private ArrayList getKeysForCategory(int cateId) {
        // Returns an empty list when no block exists for the id; narrowing the int back to byte
        // restores the value, since the ids came from byte keys.
        ArrayList<String> result = new ArrayList<>();

        LoginAuthorization authBlock = authData.getBlock((byte) cateId);

        if (null != authBlock) {
            Set<String> keys = authBlock.getItemsByCode().keySet();
            for (String key : keys) {
                result.add(key);
            }
        }

        return result;

    }

    /**
     * 取得指定授權下 groud调用指定項目
     *
     * @param cateId   指定授權
     * @param groupId  指定輔組 key
     */
    private ArrayList getRecordsFor(byte cateId, String groupId) {
        // A missing block and a missing group both yield an empty list, so callers can loop
        // without null checks.
        LoginAuthorization authBlock = authData.getBlock(cateId);

        ArrayList<LoginItem> autoRecords = null;

        if (null != authBlock) {
            autoRecords = authBlock.getItems(groupId);
        }

        if (null == autoRecords) {
            autoRecords = new ArrayList<>();
        }

        return autoRecords;
    }

    /**
     * Returns null when the request queue or its config is absent; loadContent then shows nothing
     * and tries again on its next call.
     */
    private LoginInfoAuthData getAuthData() {
        if (requestQueue == null)
            return null;
        
        LoginAuthInfo config = requestQueue.getConfig();
        if (config == null)
            return null;
        
        return config.getAuthData();
    }

    private ListView listView;
    private LayoutInflater layoutInflater;
    @Override
    protected void loadContent()
    {

        // The null check makes this a one-time build: once authorization data is loaded, later
        // calls leave the list as it is.
        if (authData==null){
            loadAuthData();
            if (authData == null)
                return;
            buildItems();
            // The adapter needs both lists, and insertChildItems runs only after it is attached
            // because it reads rows back through the adapter.
            adapter = new SymbolListAdapter(displayItems, allItems, layoutInflater, getContext());
            listView.setAdapter(adapter);
            insertChildItems(displayItems, adapter);
        }
    }

    /**
     * 授權流水帳資料 - 後台傳回
     */
    private LoginInfoAuthData authData;

    /**
     * 建立內容資料
     */
    private void buildItems() {
        // 清空主項目與所有項目
        displayItems = new ArrayList<>();
        allItems = new ArrayList<>();

        // Header rows use the headerText color and value rows contentText.
        int normal = R.color.contentText;
        int forSale = R.color.headerText;

        // *****************************************************
        // 基本/新聞
        // *****************************************************
        QuoteInfo allGroups = new QuoteInfo("全域資料", "", 0, 0, -1, true, false, forSale);

        // Arguments as used here: label, value text, 0, 1 or 2 by nesting level, row number,
        // parent row number, whether the row takes children, a flag, and a color; the base rows
        // are numbered 0 to 13.
        QuoteInfo expire = new QuoteInfo("授權日期", generateTime, 1, 1, allGroups.getPriceUnit(), false, false, normal);

        QuoteInfo news = new QuoteInfo("新聞", "", 1, 2, allGroups.getPriceUnit(), true, false, forSale);
        QuoteInfo newsLookDateRange = new QuoteInfo("新聞觀看範圍", authData.getInfo(LoginInfoAuthData.LoginInfoAuthDataEnum.News_DateRange) + "天", 2, 3, allGroups.getPriceUnit(), false, false, normal); // 新聞 - 觀看範圍：
        QuoteInfo newsFileResource = new QuoteInfo("新聞資訊來源", "", 1, 4, allGroups.getPriceUnit(), true, false, forSale); // subgroup
        QuoteInfo newsText = new QuoteInfo("財訊證金",  "", 2, 5, allGroups.getPriceUnit(), false, false, normal);
        QuoteInfo newsForeign = new QuoteInfo("財訊外匯", "", 2, 6, allGroups.getPriceUnit(), false, false, normal);
        // Day-range values get 天 appended; the record counts below are shown as getInfo returns
        // them.
        QuoteInfo tickLookDateRange = new QuoteInfo("Tick觀看範圍", authData.getInfo(LoginInfoAuthData.LoginInfoAuthDataEnum.Tick_Date) + "天", 1, 7, allGroups.getPriceUnit(), false, false, normal); // Tick(基本) - 觀看範圍：

        QuoteInfo tech = new QuoteInfo("技術分析資料筆數", "", 1, 8, allGroups.getPriceUnit(), true, false, forSale); // lebel
        QuoteInfo techDaysRecordCount = new QuoteInfo("技術分析日檔筆數", authData.getInfo(LoginInfoAuthData.LoginInfoAuthDataEnum.TARecordCount_D), 2, 9, allGroups.getPriceUnit(), false, false, normal);
        QuoteInfo techWeekRecordCount = new QuoteInfo("技術分析週檔筆數", authData.getInfo(LoginInfoAuthData.LoginInfoAuthDataEnum.TARecordCount_W), 2, 10, allGroups.getPriceUnit(), false, false, normal);
        QuoteInfo techMonthRecordCount = new QuoteInfo("技術分析月檔筆數", authData.getInfo(LoginInfoAuthData.LoginInfoAuthDataEnum.TARecordCount_M), 2, 11, allGroups.getPriceUnit(), false, false, normal);
        QuoteInfo techMinuteRecordCount3 = new QuoteInfo("技術分析三十分檔筆數", authData.getInfo(LoginInfoAuthData.LoginInfoAuthDataEnum.Minute_File_Day_Count), 2, 12, allGroups.getPriceUnit(), false, false, normal);
        QuoteInfo techMinuteRecordCount5 = new QuoteInfo("技術分析五分檔筆數", authData.getInfo(LoginInfoAuthData.LoginInfoAuthDataEnum.TA_Days_5m), 2, 13, allGroups.getPriceUnit(), false, false, normal);

        // *****************************************************
        // group
        // *****************************************************
        ArrayList<QuoteInfo> groupItems = new ArrayList<>();
        ArrayList<QuoteInfo> subGroupItems = new ArrayList<>();
        ArrayList<QuoteInfo> autoRecordItems = new ArrayList<>();
        // 子群組編號在所有 cate 之間連續累計
        int ii=0;
        // Row numbers: categories take 14+i after the base rows, subgroups take
        // categoryNames.length+14+ii with ii counting across all categories, and records add
        // detailKeys.size() on top. Example with 2 categories and 3 keys in all: categories are 14
        // and 15, subgroups start at 16, records at 19+index.
        for (int i=0; i<categoryNames.length; i++) {

            groupItems.add(new QuoteInfo(categoryNames[i], "", 0, 14+i, -1, true, false, forSale));

            int groupIndex = categoryIds.get(i);
            ArrayList<String> groupdKeys = getKeysForCategory(groupIndex);
            // Keys are sorted as strings so subgroups appear in key order.
            Collections.sort(groupdKeys);

            for (int j=0; j<groupdKeys.size(); j++) {
                // Key 07 gets neither a subgroup row nor record rows.
                if (groupdKeys.get(j).equals("07"))
                    continue;

                String groupKey = groupdKeys.get(j);

                subGroupItems.add(new QuoteInfo(QuoteLabels.getGroupName(groupKey), "", 1, categoryNames.length+14+ii, 14+i, true, false, forSale));

                // The record row number restarts from index for each subgroup, while its parent
                // row is that subgroup's number.
                ArrayList autoRecords = getRecordsFor(categoryIds.get(i).byteValue(), groupKey);
                for (int index = 0; index < autoRecords.size(); index++) {
                    LoginItem loginItem = (LoginItem) autoRecords.get(index);

                    if (loginItem == null)
                        return;

                    String autoItemName;

                    // Key 05 shows the exchange name for the code and 01 the info type name; other
                    // keys show the raw code. For 05 and the default case a non-empty access value
                    // adds the access label in front, giving "label, name".
                    if (groupKey.equals("05")) {
                        autoItemName = QuoteLabels.getExchangeName(loginItem.getCode());

                        if (!TextUtils.isEmpty(loginItem.getAccessValue()))
                            autoItemName = String.format("%s, %s", QuoteLabels.getAccessLabel(loginItem.getAccessType()), autoItemName);

                    } else if (groupKey.equals("01")) {
                        autoItemName = QuoteLabels.getInfoTypeName(loginItem.getCode());

                    } else if (groupKey.equals("07")) {
                        autoItemName = QuoteLabels.getAccessLabel(loginItem.getAccessType());

                    } else {
                        autoItemName = loginItem.getCode();

                        if (!TextUtils.isEmpty(loginItem.getAccessValue()))
                            autoItemName = String.format("%s, %s", QuoteLabels.getAccessLabel(loginItem.getAccessType()), autoItemName);
                    }

                    autoRecordItems.add(new QuoteInfo("", autoItemName, 2, categoryNames.length+14+detailKeys.size()+index, categoryNames.length+14+ii, false, false, forSale));
                }
                // Advances only per shown subgroup, keeping subgroup numbers consecutive and equal
                // to the parent set on their records.
                ii++;
            }
        }

        // 設定主要項目
        displayItems.add(allGroups);

        // Each category is followed by its subgroups, matched by parent number, so subgroups sit
        // in displayItems while their records stay in allItems for insertChildItems.
        for (QuoteInfo group : groupItems) {
            displayItems.add(group);
            if (group.getRealTime()) {
                for (QuoteInfo subGroup : subGroupItems) {
                    if (subGroup.getPointValue() == group.getPriceUnit()) {
                        displayItems.add(subGroup);
                    }
                }
            }
        }
        // 設定所有項目
        allItems.add(allGroups);
        // This order is the order the children appear under the global row.
        allItems.add(expire);
        allItems.add(tickLookDateRange);                             // Tick(基本) - 觀看範圍：
        allItems.add(tech);
        allItems.add(techDaysRecordCount);
        allItems.add(techWeekRecordCount);
        allItems.add(techMonthRecordCount);
        allItems.add(techMinuteRecordCount3);
        allItems.add(techMinuteRecordCount5);

        for (int r = 0; r < groupItems.size(); r++) {
            allItems.add(groupItems.get(r));
        }
        // Records go last; insertChildItems places each under its subgroup row.
        for (int r = 0; r < autoRecordItems.size(); r++) {
            allItems.add(autoRecordItems.get(r));
        }
    }



    @Override
    protected void onLoadEmpty() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.authInfoFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View contentView) {
        this.layoutInflater=inflater;
        listView=contentView.findViewById(R.id.authInfoList);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View contentView) {

    }

    @Override
    protected void setupListeners(View contentView) {

    }

    @Override
    protected void applyTheme(View contentView, ScreenAdapter screenAdapter) {

    }

    /**
     * 取得後台授權資料並執行second 分析
     */
    private void loadAuthData()
    {
        // 登入資料授權資料流水帳
        this.authData = getAuthData();

        // Without data the category arrays stay unset and loadContent stops before building.
        if (this.authData == null)
            return;

        String generateDate = authData.getInfo(LoginInfoAuthData.LoginInfoAuthDataEnum.Generate_Date);
        String generateTime = authData.getInfo(LoginInfoAuthData.LoginInfoAuthDataEnum.Generate_Time);

        // 傳回的資料沒有 '/' 符號，自行加上
        try {
            // The raw date and time come without separators: the first four date characters, then
            // two and two, are joined by '/', and the time is split into three pairs joined by
            // ':'. Null or short strings throw, are logged, and leave the previous value in place.
            this.generateTime = String.format("%s/%s/%s %s:%s:%s",
                    generateDate.substring(0, 4),
                    generateDate.substring(4, 6),
                    generateDate.substring(6, 8),
                    generateTime.substring(0, 2),
                    generateTime.substring(2, 4),
                    generateTime.substring(4, 6));
        } catch (NullPointerException | IllegalFormatException | IndexOutOfBoundsException e) {
            DebugLog.logException("RDLog", e);
        }

        // 所有區塊
        ConcurrentHashMap<Byte, LoginAuthorization> allBlocks = authData.getBlocks();
        if (allBlocks == null)
            return;
        // 所有區塊, 大小
        int size = allBlocks.size();
        // 所有區塊 - 項目
        Set<Byte> keys = allBlocks.keySet();
        Iterator<Byte> it = keys.iterator();

        this.categoryNames = new String[size];

        this.categoryIds   = new ArrayList<Integer>();
        this.detailKeys= new ArrayList<>();

        for (; it.hasNext(); ) {
            byte id = it.next();
            // Keys are widened to int before sorting, so ids order numerically, with negative byte
            // values first.
            categoryIds.add((int) id);
        }
        Collections.sort(categoryIds); // 讓相同項目顯示的比較有順序

        // cate名稱
        for (int tagIndex = 0; tagIndex < size; tagIndex++)
        {
            // Names follow the sorted id order, keeping categoryNames[i] paired with
            // categoryIds.get(i).
            this.categoryNames[tagIndex] =  QuoteLabels.getFunctionLabel(this.categoryIds.get(tagIndex));
        }

        // group keys
        for (int tagIndex=0; tagIndex < size; tagIndex++)
        {
            Integer groupIndex = this.categoryIds.get(tagIndex);
            // Keys are appended block by block in sorted id order; duplicates across blocks are
            // kept.
            Set<String> keyset = authData.getBlocks().get(groupIndex.byteValue()).getItemsByCode().keySet(); // 每一個cate出現的 group key
            Iterator<String> iii = keyset.iterator();

            for (; iii.hasNext(); )
            {
                this.detailKeys.add(iii.next());
            }
        }

    }

}

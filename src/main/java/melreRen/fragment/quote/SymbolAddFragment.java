/*
 * Lets the user choose which candidate symbols belong to a selected symbol group. The host
 * supplies the groups and symbols, and initViews builds the list. onDataReady fills the group
 * spinner, then resolves missing names from SymbolManager's list or from quote data. Each spinner
 * selection rebuilds the CheckableSymbol list, with items already in the group pre-checked;
 * SymbolAddAdapter toggles those same objects and asks isMaxReached before adding a check. Callers
 * read the result through getDataSource, which splits the adapter's current list into checked and
 * unchecked SymbolObj copies, and quote registrations cached while loading names are released on
 * disconnect.
 */
package melreRen.fragment.quote;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.parser.SymbolManager;
import com.midero.wellaBex.R;
import app.symbols.SymbolDbListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolInfo;

import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melreRen.base.MBkUIFragment;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.SpinnerItem;
import melreRen.ui.component.TitleSpinner;

public class SymbolAddFragment extends MBkUIFragment implements SymbolAddAdapter.SymbolLimitChecker {

    /** 資料源：供外部讀取當前勾選狀態 */
    public interface SymbolDataSource {
        int getSelectedGroupId();
        ArrayList<SymbolObj> getCheckedSymbols();
        ArrayList<SymbolObj> getUncheckedSymbols();
    }

    /** 供宿主取得資料的介面 */
    public interface SymbolAddHost {
        ArrayList<SymbolGroup> getSymbolGroups();
        ArrayList<SymbolObj> getSymbols();
    }
    public interface SymbolAddListener {
    }

    // UI
    private TitleSpinner groupSpinner;

    private TextView selectedCountView;
    private RecyclerView rv;

    // Adapter
    private SymbolAddAdapter adapter;

    /** 最外層 host（可能是 Fragment，也可能是 Activity） */
    private SymbolAddHost host;

    /** 最外層 listener（同上） */
    private SymbolAddFragment.SymbolAddListener listener;

    /** 資料產出介面：供外部取用勾選結果 */
    private SymbolDataSource dataSource = new SymbolDataSource() {
        @Override
        public int getSelectedGroupId() {
            // The spinner's long item id is cast to int; the spinner entries are created in
            // onDataReady from each group's uiGetGroupIndex.
            return (int) groupSpinner.getSelectedItemId();
        }

        @Override
        public ArrayList<SymbolObj> getCheckedSymbols() {
            // 取出 adapter.getCurrentList() 裡被勾選的商品
            ArrayList<SymbolObj> list = new ArrayList<>();
            // The adapter's current list carries the flags toggled by row taps. Each checked row
            // is copied into a new SymbolObj, so the returned list does not share objects with the
            // rows.
            for (CheckableSymbol obj : adapter.getCurrentList()) {
                if (obj.checked) {
                    SymbolObj symbolObj = new SymbolObj(obj.symbolId, obj.symbolName, obj.serviceId);
                    list.add(symbolObj);
                }
            }
            Log.e("SymbolAddFragment", "uiGetListSymbolObj: " + list.size());
            return list;
        }

        @Override
        public ArrayList<SymbolObj> getUncheckedSymbols() {
            // This is the complement of getCheckedSymbols; together the two lists split the
            // current list by its check flag.
            ArrayList<SymbolObj> list = new ArrayList<>();
            for (CheckableSymbol obj : adapter.getCurrentList()) {
                if (!obj.checked) {
                    SymbolObj symbolObj = new SymbolObj(obj.symbolId, obj.symbolName, obj.serviceId);
                    list.add(symbolObj);
                }
            }
            return list;
        }
    };
    /**
     * Keys are "serviceId_symbolId", so service 1 with id "ABC" becomes "1_ABC". Entries are added
     * in loadSymbolNames and used by onQuoteDisconnected to unregister; onDataReady replaces the
     * map with an empty one.
     */
    private HashMap<String, SymbolInfo> symbolCache = new HashMap<>();


    private ArrayList<SymbolGroup> groups;
    private ArrayList<SymbolObj> symbols;
    /**
     * Holds SymbolManager's list for the first candidate's service and is empty until onDataReady
     * sets it; fillSymbolName searches it.
     */
    private List<SymbolObj> symbolList = new ArrayList<>();
    /**
     * Rebuilt on each refresh and submitted to the adapter. Its objects are the ones row taps
     * modify, so isMaxReached and updateSelectedCount see the user's checks.
     */
    private ArrayList<CheckableSymbol> checkedItems;

    // 是否正在載入
    private boolean loading = false;

    /**
     * Acts only when the name is empty, taking the first symbolList entry with the same id and
     * service. With no match, the name stays empty.
     */
    private void fillSymbolName(SymbolObj item) {
        if (item.getSymbolName().isEmpty()) {
            for ( SymbolObj symbol : symbolList ) {
                if (symbol.getSymbolId().equals(item.getSymbolId()) && symbol.getServiceId() == item.getServiceId() ) {
                    item.setSymbolName( symbol.getSymbolName() );
                    break;
                }
            }
        }
    }

    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            refreshList();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * 當項目數 == 群組可用的最大值時，回傳 true，否則 false。
     */
    @Override
    public boolean isMaxReached() {
        // The spinner position is used directly as an index into groups, which holds because
        // onDataReady builds the spinner entries in the same order as groups.
        SymbolGroup group = groups.get(groupSpinner.getSelectedItemPosition());
        int maxSize = group.uiGetMaxItemSize(); // 群組上限
        int groupSize = group.uiGetSymbolGroupItems().size(); // 群組原有商品數
        int checkedCheakedCount = 0;
        // Only checked items not already in the group count, so existing members do not use up
        // room. For example, with max 20 and 18 members, one new check gives 19 and returns false,
        // and a second gives 20 and returns true.
        for ( CheckableSymbol item : checkedItems){
            if( item.checked && !group.uiIsItemExist(new SymbolGroupItem(new SymbolObj(item.symbolId, item.symbolName, item.serviceId))) ) checkedCheakedCount++;
        }
        // 還有空間可勾選 ==> false；已滿 ==> true
        if(checkedCheakedCount + groupSize == maxSize) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The count includes items that were pre-checked because they already belong to the group, and
     * the label is hidden when the count is zero.
     */
    private void updateSelectedCount() {
        int count = 0;
        for (CheckableSymbol item : checkedItems) {
            if (item.checked) {
                count++;
            }
        }
        selectedCountView.setText(String.format("已選：%d", count));
        selectedCountView.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The rebuild must come first because the count reads the new checkedItems.
     */
    private void refreshList() {
        rebuildItems();
        updateSelectedCount();
    }

    /**
     * Fresh CheckableSymbol objects are made on every call, so checks toggled before a group
     * switch are replaced by the new group's membership. fillSymbolName also writes names into the
     * host's shared SymbolObj instances.
     */
    private void rebuildItems() {
        SymbolGroup group = groups.get( groupSpinner.getSelectedItemPosition() );
        checkedItems = new ArrayList<>();
        for ( int i = 0; i < symbols.size(); i++ ) {
            fillSymbolName(symbols.get(i));
            if ( !group.uiIsItemExist(new SymbolGroupItem(symbols.get(i)) ) ) {
                // 不在群組中的情況
                CheckableSymbol item = new CheckableSymbol(symbols.get(i));
                item.checked = false;
                checkedItems.add(item);
            } else {
                // 已經存在群組中的狀況
                CheckableSymbol item = new CheckableSymbol(symbols.get(i));
                item.checked = true;
                checkedItems.add(item);
            }
        }
        // The diff matches rows by symbolId, so only rows whose name or check changed are rebound.
        adapter.submitList(checkedItems);
    }

    /**
     * For each nameless symbol, this registers for its quote data and then reads it at once. If
     * data is already present, field 47 becomes the name and the SymbolInfo is cached for
     * unregistering. fillSymbolName then tries symbolList, which does nothing once a name is set;
     * the list is refreshed at the end.
     */
    private void loadSymbolNames() {
        for (SymbolObj item : symbols) {
            if (item.getSymbolName().isEmpty()) {
                requestQueue.regSymbol(item.getServiceId(), item.getSymbolId());
                // If getData returns null here, the name stays empty until updateSymbol finds the
                // data through the change callbacks.
                SymbolInfo symbolInfo = requestQueue.getData(item.getServiceId(), item.getSymbolId());
                String strSymbolID;
                if (symbolInfo != null) {
                    strSymbolID = (int) item.getServiceId() + "_" + item.getSymbolId();
                    symbolCache.put(strSymbolID, symbolInfo);
                    item.setSymbolName( symbolInfo.getText(47) );
                }
                fillSymbolName(item);
            }
        }
        refreshList();
    }

    /**
     * vecUpdateFields is not consulted. The list is refreshed only when field 47 differs from a
     * matching symbol's current name, so updates that leave the name unchanged cause no rebuild.
     */
    private void updateSymbol(byte serviceID, String strSymbolID, ArrayList<Integer> vecUpdateFields) {
        SymbolInfo symbolInfo = requestQueue.getData(serviceID, strSymbolID);
        if (symbolInfo == null) return;
        Boolean bRefreshList = false;
        Log.e("SymbolAddFragment", "updateView: strSymbolID: " + strSymbolID);
        for (SymbolObj symbolObj : symbols) {
            if ((symbolObj.getServiceId() == serviceID) && symbolObj.getSymbolId().equals(strSymbolID)) {
                String strMemorySymName = symbolInfo.getText(47);
                if (!symbolObj.getSymbolName().equals(strMemorySymName)) {
                    symbolObj.setSymbolName(strMemorySymName);
                    bRefreshList = true;
                    Log.e("SymbolAddFragment", "updateView: strMemorySymName: " + strMemorySymName);
                }
            }
        }
        if (bRefreshList) {
            refreshList();
        }
    }

    /**
     * 商品即時資訊通知
     *
     * @param serviceId        服務 ID
     * @param symbolId         商品代號
     * @param vecUpdateFiledID 有更新的欄位 ID 陣列
     */
    @Override
    public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> vecUpdateFiledID) {
        // Both quote callbacks are handled the same way, through updateSymbol.
        updateSymbol(serviceId, symbolId, vecUpdateFiledID);
    }

    /**
     * 報價有變更通知
     *
     * @param serviceID      服務 ID
     * @param strSymbolID    商品代號
     * @param vecUpdateField 變更欄位
     */
    @Override
    public void onSymbolsUpdated(byte serviceID, String strSymbolID, ArrayList<Integer> vecUpdateField) {
        updateSymbol(serviceID, strSymbolID, vecUpdateField);
    }

    @Override
    public void onDataReset() {
    }

    @Override
    protected void onDataReady() {
        // host is null after onDetach, so a late call leaves the spinner unfilled.
        if (host == null) return;
        groups = host.getSymbolGroups();
        ArrayList<SpinnerItem> strGroupNames = new ArrayList<>();
        for (SymbolGroup item : groups) {
            // A group named "A" with 3 items is shown as "A (3)".
            String name = item.uiGetGroupName() + " (" + item.uiGetSymbolGroupItems().size() + ")";
            strGroupNames.add(new SpinnerItem(item.uiGetGroupIndex(), name));
        }
        groupSpinner.setAdapterData(strGroupNames);
        symbolCache = new HashMap<>();
        // 讀名稱 / 觸發更新
        if (symbols.isEmpty()) return;
        // Only the first candidate's service is used to get symbolList, and fillSymbolName also
        // requires a matching service. Candidates of other services can get names only from quote
        // data.
        byte serviceId = symbols.get(0).getServiceId();
        symbolList = (SymbolManager.getInstance().getSymbolList(serviceId));
        if (!symbolList.isEmpty()) {
            loadSymbolNames();
        } else {
            // When the list is not loaded yet, loading is done asynchronously; onDatabaseClosed
            // re-reads the list and then runs the name lookup.
            SymbolManager.getInstance().loadAsync(serviceId, new SymbolDbListener() {
                @Override
                public void onDatabaseOpened(byte serviceId) {

                }

                @Override
                public void onDatabaseClosed(byte closedServiceId) {
                    symbolList = (SymbolManager.getInstance().getSymbolList(serviceId));
                    loading = false;
                    loadSymbolNames();
                }
            });
        }
    }

    @Override
    protected void onQuoteDisconnected() {

        if (symbolCache == null) return;
        loading = false;
        // Each cached entry is unregistered with the market type and code taken from its own
        // SymbolInfo, not from the cache key.
        for (String key : symbolCache.keySet()) {
            SymbolInfo symbolInfo = symbolCache.get(key);//取得連線時就註冊過的SymbolInfo
            if ( symbolInfo == null ) continue;
            Log.e("SymbolAddFragment", "onMBkServiceDisconnected:UnRegSymbol " + symbolInfo.getMarketType() + ": " + symbolInfo.getSymbolCode());
            requestQueue.unRegSymbol(symbolInfo.getMarketType(), symbolInfo.getSymbolCode());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_symbol_add;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        groupSpinner = root.findViewById(R.id.group_spinner);
        selectedCountView = root.findViewById(R.id.selected_count);
        rv = root.findViewById(R.id.symbol_list);
        // host must already be set by onAttach, or this call fails. The symbols list is the host's
        // own list, so name updates made here show in the host's objects too.
        symbols = host.getSymbols();
        rv.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The fragment passes itself as the limit checker used by row taps.
        adapter = new SymbolAddAdapter(requireActivity(), this);
        rv.setAdapter(adapter);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(View root) {
        // Every selection rebuilds the rows and the count for the newly chosen group.
        groupSpinner.setOnItemSelectedListener(spinnerListener);
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        adapter.adaptView( root.findViewById(R.id.content_layout) );
        adapter.adaptTextView( root.findViewById(R.id.title_text) );
        adapter.adaptSize(groupSpinner);
        adapter.adaptTextView(selectedCountView);
    }

    /** 讓 Fragment 也能從外層 Activity/Fragment 拿到 host/listener */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment is checked first and the activity second, so if both implement an
        // interface, the activity is used.
        Fragment parent = getParentFragment();
        if (parent instanceof SymbolAddHost) host = (SymbolAddHost) parent;
        if (parent instanceof SymbolAddFragment.SymbolAddListener) listener = (SymbolAddFragment.SymbolAddListener) parent;

        if (activity instanceof SymbolAddHost) host = (SymbolAddHost) activity;
        if (activity instanceof SymbolAddFragment.SymbolAddListener) listener = (SymbolAddFragment.SymbolAddListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onDataReady's null check stops work after detach.
        host = null;
        listener = null;
    }

    /** 外部取值用 */
    public SymbolDataSource getDataSource() { return dataSource; }

    // 項目的資料模型
    class CheckableSymbol {
        /**
         * Copies the SymbolObj fields so the check flag is kept apart from the host's objects.
         * checked starts false, and rebuildItems sets it from group membership.
         */
        byte serviceId;
        String symbolId;
        String symbolName;
        boolean checked;

        public CheckableSymbol(SymbolObj symObj) {
            this.serviceId = symObj.getServiceId();
            this.symbolId = symObj.getSymbolId();
            this.symbolName = symObj.getSymbolName();
            this.checked = false;
        }
    }

}

/*
 * Shows the symbols of one category in a grid and, when one is tapped, loads that symbol's own
 * list and hands it to a SelectionCallback. onAttach takes the ContractProvider and
 * SelectionCallback from the parent fragment or the activity. onDataReady then uses the provider's
 * service and category IDs to ask requestQueue for the grid list. Replies arrive later through
 * onSymbolListPacket and onSymbolObjList: a packet whose market equals symbolKey refills the grid,
 * while other packets and quote lists are matched against selectedSymbol, the one pending tap.
 * selectedSymbol is cleared after a callback fires or when the progress dialog is cancelled, so
 * late replies for that tap are dropped.
 */
package melreRen.fragment.symbolCategory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.wellaBex.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import request.SymbolListPacket;
import request.SymbolObjListData;

import ui.TextSizer;
public class SymbolCateChildMenuFragment extends MBkUIFragment {

    // 介面定義：用於外部取得合約類別與主力合約功能的提供者
    public interface ContractProvider {
        /** 取得類別 ID */
        String getCategoryId();

        /** 是否允許顯示主力合約 */
        boolean isMainContractAllowed();

        /** 取得服務 ID */
        byte getServiceId();
    }

    // 選擇回調介面
    public interface SelectionCallback {
        /**
         * 當選中的類別取得商品列表時被呼叫
         *
         * @param symbols 該類別下的商品列表
         */
        void onSymbolSelected(
                boolean mainContract,
                String marketId,
                String marketName,
                ArrayList<SymbolObj> symbols
        );
    }

    private GridView gridView;
    private SymbolAdapter symbolAdapter;

    private ScreenAdapter sizeHelper;
    private int itemWidth;

    /**
     * Filled from the provider in onDataReady and stays 0 until then.
     */
    private byte serviceId = 0;
    private String symbolKey; // 當前要查詢的類別 ID
    private ArrayList<SymbolObj> symbols; // 目前類別的商品列表
    private ProgressDialog progressDialog;
    /**
     * The item whose list is awaited; it is set on tap, and the reply handlers fire the callback
     * only when a reply's market or title equals its symbol ID.
     */
    private SymbolObj selectedSymbol;
    private ContractProvider contractProvider;
    private SelectionCallback selectionCallback;

    // ========== 非同步請求回傳資料處理區 ==========

    public void onSymbolObjList(SymbolObjListData symbolData) {
        // The boolean from handleQuoteData is ignored, so a list that does not match the pending
        // tap is simply dropped.
        handleQuoteData(symbolData);
        return;
    }

    public void onSymbolListPacket(SymbolListPacket packet) {
        // 若為目前類別的列表則已處理完畢
        if (true == applySymbolList(packet))
            return;
        // Not the category list, so it is treated as the reply to a tapped item; handleSymbolData
        // drops it if its market does not match selectedSymbol.
        handleSymbolData(packet);
        return;
    }

    public void onEmptyData() {
        // Empty replies are ignored, so any open progress dialog stays until it is cancelled or
        // replaced.
        return;
    }

    @Override
    protected void onDataReady() {
        // Without a provider there are no IDs to query, so the grid stays empty because getCount
        // returns 0.
        if (contractProvider == null)
            return;

        // 1. 取得服務與類別 ID 並載入資料
        serviceId = contractProvider.getServiceId();
        symbolKey = contractProvider.getCategoryId();
        // A null result means the service has no list cached yet. The list will arrive later
        // through onSymbolListPacket, which applies it and hides the progress dialog.
        SymbolListPacket packet = requestQueue.getSymbolCategoryByKeyword(serviceId, symbolKey);
        if (packet == null) {
            showProgress();
            return;
        }
        // The list was already cached and is keyed by symbolKey, so it fills the grid at once
        // without a progress dialog.
        applySymbolList(packet);
        return;
    }

    protected void onLoadCancelled() {
        hideProgress();
        return;
    }

    // ========== 控制區 ==========

    public void showProgress() {
        // Dismisses any open dialog first, so only one is shown and the field always refers to the
        // visible dialog.
        hideProgress();
        progressDialog = ProgressDialog.show(
                getActivity(),
                "",
                "回補資料中......",
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling abandons the pending tap: with selectedSymbol null, both
                        // reply handlers return false, so a reply that arrives later does not fire
                        // the callback.
                        selectedSymbol = null;
                    }
                });
        return;
    }

    /** 回傳 true 代表此封包為目前類別的列表並已處理 **/
    private boolean applySymbolList(SymbolListPacket packet) {
        // Only packets whose market equals the current category key (symbolKey) are applied here.
        // Any other packet returns false so onSymbolListPacket can route it to handleSymbolData
        // as the reply for a tapped item. Before loadData runs, symbolKey is null, and equals then
        // returns false.
        if (!packet.market.equals(symbolKey)) {
            return false;
        }

        // 1. 更新成員變數
        symbols = packet.symbols;

        // 2. 主力合約邏輯判定
        // 僅在 market id 包含 "01_E0_" 且允許顯示時執行
        if (packet.market.contains("01_E0_")) {
            // 先判斷列表是否已經有主力合約，如果沒有才處理
            boolean hasMainContract = !symbols.isEmpty() &&
                    symbols.get(0).getSymbolName().equals("主力合約");

            // 如果沒有主力合約且有權限顯示，則插入
            if (!hasMainContract && contractProvider.isMainContractAllowed()) {
                // Synthetic entry whose ID Main_Contract is what onItemClick tests to send a tap
                // to getMainContractList instead of a category lookup.
                SymbolObj mainContract = new SymbolObj();
                mainContract.setServiceId((byte) 1);
                mainContract.setSymbolId("Main_Contract");
                mainContract.setSymbolName("主力合約");
                symbols.add(0, mainContract);
            }
        }

        // 3. 通知 Adapter 數據變更
        symbolAdapter.notifyDataSetChanged();

        // 4. 隱藏進度條
        hideProgress();

        return true;
    }

    private boolean handleSymbolData(SymbolListPacket packet) {
        if (selectionCallback == null)
            return false;
        if (selectedSymbol == null)
            return false;
        // A reply for another item than the pending tap, for example one the user tapped earlier,
        // is ignored.
        if (!packet.market.equals(selectedSymbol.getSymbolId()))
            return false;

        // -------------------------
        // 執行回調通知
        // -------------------------
        selectionCallback.onSymbolSelected(
                (packet.mode == 0),
                selectedSymbol.getSymbolId(),
                selectedSymbol.getSymbolName(),
                packet.symbols
        );

        // Cleared so a duplicate reply for the same item does not fire the callback a second time.
        selectedSymbol = null;

        hideProgress();
        return true;
    }

    private boolean handleQuoteData(SymbolObjListData symbolData) {
        if (selectionCallback == null)
            return false;
        if (selectedSymbol == null)
            return false;
        // Quote lists are matched by their title instead of a market field.
        if (!symbolData.title.equals(selectedSymbol.getSymbolId()))
            return false;

        // -------------------------
        // 執行回調通知
        // -------------------------
        selectionCallback.onSymbolSelected(
                false,
                selectedSymbol.getSymbolId(),
                selectedSymbol.getSymbolName(),
                symbolData.symbols
        );

        selectedSymbol = null;

        hideProgress();
        return true;
    }

    public void hideProgress() {
        if (progressDialog == null)
            return;
        progressDialog.dismiss();
        // Nulled so repeated calls, such as the one at the start of showProgress, do nothing.
        progressDialog = null;
        return;
    }

    // ========== Fragment 生命週期 ==========

    @Override
    protected int getLayoutId() {
        return R.layout.MB_UI_SYMBOL_CATE_CHILD_MENU_PAGE;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // 1. 初始化 views
        gridView = (GridView) view.findViewById(R.id.MB_UI_SYMBOL_CATE_CHILD_MENU_GRIDVIEW);

        // 2. 設定 ScreenAdapter
        sizeHelper = ScaledScreenAdapter.getScaledInstance(getContext());
        itemWidth = sizeHelper.scaleX(90.0);

        // 3. 準備 adapter
        symbolAdapter = new SymbolAdapter();

        // 4. 綁定 adapter
        gridView.setAdapter(symbolAdapter);
        return;
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View view) {
        return;
    }

    @Override
    protected void setupListeners(View view) {
        // 設置點擊事件
        gridView.setOnItemClickListener(itemClickListener);
        return;
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter sa) {
        return;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment parent = getParentFragment();

        // 嘗試從直接父 Fragment 獲取
        if (parent instanceof ContractProvider) {
            this.contractProvider = (ContractProvider) parent;
        }
        if (parent instanceof SelectionCallback) {
            this.selectionCallback = (SelectionCallback) parent;
        }

        // 嘗試從目標 Activity 獲取
        if (activity instanceof ContractProvider) {
            this.contractProvider = (ContractProvider) activity;
        }
        if (activity instanceof SelectionCallback) {
            this.selectionCallback = (SelectionCallback) activity;
        }
        return;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 防止 Memory Leak
        contractProvider = null;
        // With selectionCallback null, handleSymbolData and handleQuoteData return false, so
        // replies after detach reach no callback.
        selectionCallback = null;
        return;
    }



    // ========== Inner Class ==========
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Without a request queue nothing can be fetched, so the tap is only tracked; the
            // tracking call is made on each exit path of this method.
            if (requestQueue == null) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            // Recorded before the request so the reply handlers can match the reply to this tap.
            selectedSymbol = (SymbolObj) symbolAdapter.getItem(position);

            if (selectedSymbol.getSymbolId().equalsIgnoreCase("Main_Contract")) { // 這裡呈現主力合約
                // The main-contract list is always requested, and its reply is awaited behind the
                // progress dialog.
                requestQueue.getMainContractList(selectedSymbol.getServiceId());
                showProgress();
            }
            else { // 這裡是一般類別
                // 向 Service 取得詳細資料
                SymbolListPacket packet = requestQueue.getSymbolCategoryByKeyword(selectedSymbol.getServiceId(), selectedSymbol.getSymbolId());
                if (packet == null) { // Service 尚無此資料，顯示進度等待回補
                    showProgress();
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                else // Service 已經有這個包裹，直接進行資料處理
                    handleSymbolData(packet);

            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
    };

    /**
     * Reads the fragment's symbols field directly instead of holding its own copy.
     */
    private class SymbolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // symbols is null before the first list is applied, and the grid then shows as empty.
            if (symbols == null) {
                return 0;
            }
            return symbols.size();
        }

        @Override
        public Object getItem(int position) {
            if (symbols == null) {
                return null;
            }
            return symbols.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;

            if (convertView == null) {
                // Rows are inflated once and then reused; the ViewHolder tag spares the name-view
                // lookup on recycled rows.
                convertView = inflater.inflate(R.layout.MB_UI_SYMBOL_CATE_CHILD_MENU_PAGE_ITEM, null);
                vh = new ViewHolder();
                vh.nameView = (TextView) convertView.findViewById(R.id.MB_UI_SYMBOL_CATE_CHILD_MENU_PAGE_ITEM_NAME);
                loadIcon(vh);
                convertView.setTag(vh);
            }
            else {
                vh = (ViewHolder) convertView.getTag();
            }

            SymbolObj symbol = (SymbolObj) getItem(position);
            if (symbol == null) {
                // With no symbol to bind, the row is returned as it is.
                return convertView;
            }

            vh.nameView.setText(symbol.getSymbolName());
            // Fits the name into a 76 by 36 area scaled to the screen, with 16.0 and 6.0 passed to
            // TextSizer as further size bounds.
            TextSizer.fitTextSize(sizeHelper, vh.nameView, sizeHelper.scaleX(76.0), sizeHelper.scaleY(36.0), 16.0, 6.0);
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
        }

        private void loadIcon(ViewHolder vh) {
            // Runs once per inflated row and applies the screen scaling to the name view.
            ScaledScreenAdapter.getScaledInstance(getActivity()).adaptTextView(vh.nameView);
            return;
        }
    }
}

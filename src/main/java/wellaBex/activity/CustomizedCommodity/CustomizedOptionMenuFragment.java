/*
 * Builds a grid of watch-list options, with one cell per tradable type-14 commodity and expiry,
 * taken from the symbol list and its expiry index. While the symbol list is still empty, it waits
 * for the asynchronous database load to close and rebuilds the grid then. Tapping a cell starts
 * CustomizedOptionActivity with the commodity id, name and expiry. An empty grid is replaced by a
 * no-data panel whose button calls a redirect callback taken from the parent fragment or the host
 * activity.
 */
package wellaBex.activity.CustomizedCommodity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.config.parser.SymbolManager;
import app.model.IndexListMap;
import app.symbols.SymbolDbListener;
import ui.TextSizer;
import melreRen.base.MBkUIFragment;

/**
 * 自選期權選單頁面。
 */
public class CustomizedOptionMenuFragment extends MBkUIFragment {

    // --- GUI物件 ---

    private GridView gridView;
    private TextView noDataText;
    private ConstraintLayout noDataLayout;
    private ConstraintLayout redirectLayout;
    private ImageView logoImage;
    private Button redirectButton;
    /**
     * Obtained in initViews and also used by getView and applyTheme.
     */
    private ScreenAdapter screenAdapter;

    // --- 商品與服務 ---

    /** 商品類型 */
    private final byte commodityType = 14;
    /** 自選期權可用的商品列表 */
    private ArrayList<SymbolObj> symbols = null;
    /** 期權商品查詢服務 */
    private IndexListMap optionService = null;

    // --- GridView ---

    /** GridView內容 */
    private ArrayList<OptionMenuItem> menuItems = new ArrayList<>();
    /** GridView的Adapter */
    private OptionMenuAdapter menuAdapter;

    // --- 生命周期 ---

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_customized_commodity_menu;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        screenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        gridView = (GridView) rootView.findViewById(R.id.listView);
        noDataLayout = (ConstraintLayout) rootView.findViewById(R.id.clNoData);
        logoImage = (ImageView) rootView.findViewById(R.id.ivIWowLogo);
        noDataText = (TextView) rootView.findViewById(R.id.tvNoData);
        redirectLayout = (ConstraintLayout) rootView.findViewById(R.id.clRedirected);
        redirectButton = (Button) rootView.findViewById(R.id.btnRedirected);

        // The grid starts visible and the no-data panel hidden; refreshMenuItems switches them to
        // match the data.
        gridView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.INVISIBLE);
        noDataText.setText(getContext().getString(R.string.mbkapp_string_customized_option_menu_no_data));
        redirectButton.setText(getContext().getString(R.string.mbkapp_string_customized_option_menu_go_to_option));

        menuAdapter = new OptionMenuAdapter();
        gridView.setAdapter(menuAdapter);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
        // 不需要
    }

    @Override
    protected void onDataReady() {
        // 設定GridView要顯示的內容
        symbols = loadTradableSymbols();
        // Fetched before the empty check, so the asynchronous callback, which only reloads
        // symbols, can reuse it.
        optionService = SymbolManager.getInstance().getIndexInfo(commodityType);
        // An empty filtered list is treated as not yet loaded, not as having no data.
        if (symbols.isEmpty()) {
            // 商品列表為空時，等待載入完成後再更新
            SymbolManager.getInstance().loadAsync(commodityType, new SymbolDbListener() {
                public void onDatabaseOpened(byte serviceId) {
                }

                public void onDatabaseClosed(byte serviceId) {
                    // 重新取得商品並更新畫面
                    symbols = loadTradableSymbols();
                    refreshMenuItems();
                }
            });
        } else {
            refreshMenuItems();
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        // 不需要
    }

    // --- GridView ---

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem returns null for a position outside menuItems, in which case the tap is only
            // recorded.
            OptionMenuItem item = (OptionMenuItem) menuAdapter.getItem(position);
            if (item == null) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            Intent intent = new Intent(CustomizedOptionMenuFragment.this.getContext(), CustomizedOptionActivity.class);
            // These extra keys match those read in CustomizedOptionActivity.initViews.
            intent.putExtra("CommodityId", item.symbol.getSymbolId());
            intent.putExtra("CommodityName", item.symbol.getSymbolName());
            intent.putExtra("ExpirationDate", item.expirationDate);
            CustomizedOptionMenuFragment.this.startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    /** 建立GridView項目資料 */
    private void refreshMenuItems() {
        // A new list replaces the old one; the adapter reads menuItems on every call, so it sees
        // the replacement.
        menuItems = new ArrayList<>();
        for (SymbolObj symbolObj : symbols) {
            String symbolId = symbolObj.getSymbolId();
            // optionService must be set before this runs, and a commodity with no expiry entry
            // adds no cells.
            ArrayList<Integer> expiredList = optionService.get(symbolId);
            if (expiredList == null) continue;
            // One cell per expiry, in index order; a commodity with three expiries adds three
            // cells that share the same SymbolObj.
            for (Integer expired : expiredList) {
                String expirationDate = expired.toString();
                OptionMenuItem item = new OptionMenuItem();
                item.symbol = symbolObj;
                item.expirationDate = expirationDate;
                item.title = buildItemTitle(symbolObj.getSymbolName(), expirationDate);
                menuItems.add(item);
            }
        }
        menuAdapter.notifyDataSetChanged();

        // Visibility is decided after the notify call, from the final item count.
        if (menuItems.isEmpty()) {
            gridView.setVisibility(View.INVISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.INVISIBLE);
        }
    }

    /** 取得可用的商品列表 */
    private ArrayList<SymbolObj> loadTradableSymbols() {
        ArrayList<SymbolObj> groupSymbols = SymbolManager.getInstance().getSymbolList(commodityType);
        ArrayList<SymbolObj> filteredSymbols = new ArrayList<>();
        for (SymbolObj symbol : groupSymbols) {
            // 欄位 118 為 "0" 的商品才列入
            String isMarginSymbolFlag = SymbolManager.getInstance().getFieldString(symbol.getServiceId(), symbol.getSymbolId(), 118);
            // The comparison is on the exact string, so a value such as "00" or " 0" is excluded.
            if (isMarginSymbolFlag.equals("0")) filteredSymbols.add(symbol);
        }
        return filteredSymbols;
    }

    /** 建立GridView項目標題，第一行是商品名稱，第二行是到期日 */
    private String buildItemTitle(String commodityName, String expiredDate) {
        // New formats are created on each call. An eight-digit year-month-day expiry is rewritten
        // with the 年, 月 and 日 characters and without leading zeros on the month and day.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat chnFormat = new SimpleDateFormat("yyyy年M月d日");
        String dateStr = "";
        try {
            Date date = inputFormat.parse(expiredDate);
            dateStr = date != null ? chnFormat.format(date) : "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return commodityName + "\n" + dateStr;
    }

    /** GridView項目資料 */
    private static class OptionMenuItem {
        /**
         * The commodity the cell opens; its id and name become intent extras.
         */
        SymbolObj symbol;
        /** 期權到期日 */
        String expirationDate;
        /** 項目標題 */
        String title;
    }

    /**
     * GridView的資料配適器。
     */
    private class OptionMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems != null ? menuItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a missing list or an out-of-range position; the click listener and
            // getView both check for this.
            if (menuItems == null || position < 0 || position >= menuItems.size()) return null;
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionMenuViewHolder holder;
            // Rows are inflated once and reused afterwards through the holder stored in the view's
            // tag.
            if (convertView == null) {
                // Create holder instance
                convertView = inflater.inflate(R.layout.mbkui_layout_fragment_symbol_category_child_menu_child, null);
                holder = new OptionMenuViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.textView);
                adaptHolder(holder);
                convertView.setTag(holder);
            } else {
                holder = (OptionMenuViewHolder) convertView.getTag();
            }
            OptionMenuItem tvi = (OptionMenuItem) getItem(position);
            // A missing item returns the view unchanged. Otherwise the title is set and fitted by
            // TextSizer into a scaled 76 by 36 area.
            if (tvi == null) return convertView;
            // 建立Item
            holder.text.setText(tvi.title);
            // 依可用大小調整文字
            TextSizer.fitText(screenAdapter, holder.text,
                    screenAdapter.scaleX(76.0), screenAdapter.scaleY(36.0),
                    16.0, 6.0);
            return convertView;
        }

        private class OptionMenuViewHolder {
            TextView text;
        }

        private void adaptHolder(OptionMenuViewHolder holder) {
            // Scales the row text with a scaler fetched for the host activity.
            ScaledScreenAdapter.getScaledInstance(getActivity()).adaptTextView(holder.text);
        }
    }

    // --- 重新導頁 ---

    public interface OnRedirectListener {
        void onRedirect();
    }

    private final View.OnClickListener redirectClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The id check limits this listener to the redirect button; without a callback, the
            // tap is only recorded.
            if (view.getId() == R.id.btnRedirected) {
                if (redirectCallback != null) redirectCallback.onRedirect();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    @Override
    protected void setupListeners(View view) {
        // Needs the gridView and redirectButton found in initViews.
        gridView.setOnItemClickListener(itemClickListener);
        redirectButton.setOnClickListener(redirectClickListener);
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter adapter) {
        screenAdapter.adaptView(logoImage);
        screenAdapter.adaptView(noDataText);
        screenAdapter.adaptView(redirectLayout);
    }

    /**
     * Set in onAttach and cleared in onDetach, so redirect taps after detach call nothing.
     */
    private OnRedirectListener redirectCallback = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 父 Fragment 或所屬 Activity 實作 OnRedirectListener 時作為回呼，後者優先
        Fragment parent = getParentFragment();
        if (parent instanceof OnRedirectListener) {
            redirectCallback = (OnRedirectListener) parent;
        }
        if (context instanceof OnRedirectListener) {
            redirectCallback = (OnRedirectListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from calling into its former host.
        redirectCallback = null;
    }
}

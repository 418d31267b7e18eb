/*
 * Shows a grid of symbol names and reports a tapped name, together with the whole list, to an
 * ItemPickListener. The list and the listener come from whichever of the parent fragment or host
 * activity implements SymbolProvider and ItemPickListener. When onDataReady finds no list, it
 * shows a progress dialog and asks the provider. The provider may return the list at once or
 * return null and deliver it later through getSymbolsCallback. Either way the adapter is refreshed
 * and the dialog closed, and cancelling the dialog resets the list so the next onDataReady asks
 * again.
 */
package melreRen.fragment.symbolCategory.FDC;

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

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

/**
 * 類別選單子頁面
 */
public class FDCSymbolCateChildMenuFragment extends MBkUIFragment {

    /**
     * 標的資料有變更的通知
     */
    public interface SymbolsCallback{

        /**
         * 當標的名稱資料讀取完成時的通知
         * @param symbols 讀取完成的結果
         */
        public void onSymbolsLoaded(ArrayList<SymbolObj> symbols);
    }

    private GridView gridView;
    private SymbolAdapter adapter;
    /**
     * At most one dialog exists at a time; null means none is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onAttach and cleared in onDetach; while null, clicks are only tracked.
     */
    private ItemPickListener itemPickListener = null;

    private SymbolProvider symbolSource = null;
    /**
     * Null means not loaded yet or the load was cancelled, which makes onDataReady ask again; an
     * empty list means loaded with nothing to show.
     */
    private ArrayList<SymbolObj> symbols;

    /**
     * Receives the list when the provider answered provideSymbols with null and delivers it later.
     */
    private SymbolsCallback symbolsCallback = new SymbolsCallback() {
        @Override
        public void onSymbolsLoaded(ArrayList<SymbolObj> symbols) {
            // A null result becomes an empty list, so the grid shows no rows and onDataReady will
            // not ask again.
            if(null == symbols){
                FDCSymbolCateChildMenuFragment.this.symbols = new ArrayList<>();
            }else{
                FDCSymbolCateChildMenuFragment.this.symbols = symbols;
            }
            // Relies on initViews having already created the adapter.
            adapter.notifyDataSetChanged();
            dismissProgress();
        }
    };

    /**
     * Handed to the provider so it can deliver the list after provideSymbols returned null.
     */
    public SymbolsCallback getSymbolsCallback() {
        return symbolsCallback;
    }

    /**
     * Does nothing when no dialog is showing; clearing the field lets showProgress and onDetach
     * call this repeatedly.
     */
    private void dismissProgress(){
        if(null == progressDialog){
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    public void showProgress(){
        // one progress dialog per any time
        dismissProgress();
        // The dialog is indeterminate and cancelable, with an empty title.
        progressDialog = ProgressDialog.show(getActivity(), "", "回補資料中......", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // the list is asked for again on the next init
                        symbols = null;
                    }
                });
    }

    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    protected void onDataReady() {
        // Only asks when no list is held. The dialog is shown first and stays until a list arrives
        // or the user cancels it, including when no provider is attached.
        if(null == symbols){
            showProgress();
            if(null != symbolSource) {
                // ask the symbol names.
                symbols = symbolSource.provideSymbols(this);
                // A non-null answer is a synchronous delivery, so the grid is refreshed and the
                // dialog closed here; null means the answer will come through symbolsCallback.
                if (null != symbols) {
                    adapter.notifyDataSetChanged();
                    dismissProgress();
                }
            }
        }
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.symbolCateChildMenu;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        gridView = (GridView)view.findViewById(R.id.symbolGrid);
        adapter = new SymbolAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View view) {

    }

    @Override
    protected void setupListeners(View view) {
        gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {

    }

    /**
     * Click a symbol name.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The listener receives the tapped SymbolObj and the full list it came from.
            if(null != itemPickListener) {
                itemPickListener.onItemPicked(FDCSymbolCateChildMenuFragment.this,
                        (SymbolObj)adapter.getItem(position), symbols);
            }
            // Tracking runs whether or not a listener is attached.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    /**
     * The symbol names are supplied by whoever implements SymbolProvider.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // check the direct parent first
        Fragment parent = getParentFragment();
        // The parent fragment is checked first and the activity second, so when both implement an
        // interface the activity's assignment wins.
        if(parent instanceof SymbolProvider){
            symbolSource = (SymbolProvider)parent;
        }
        if(parent instanceof ItemPickListener){
            itemPickListener = (ItemPickListener)parent;
        }

        // check my host activity
        if(activity instanceof SymbolProvider){
            symbolSource = (SymbolProvider)activity;
        }
        if(activity instanceof ItemPickListener){
            itemPickListener = (ItemPickListener)activity;
        }
    }

    /**
     * Release the listeners taken in onAttach().
     */
    @Override
    public void onDetach() {
        // Closes any dialog before the provider and listener references are dropped.
        dismissProgress();
        super.onDetach();
        symbolSource = null;
        itemPickListener = null;
    }

    /**
     * 標的選取事件
     */
    public interface ItemPickListener {

        /**
         * 標的名稱點選事件
         * @param sender 發出事件的選單頁面
         * @param symbolItem 被點選的標的項目
         * @param symbols 標的項目資料來源
         */
        public void onItemPicked(
                FDCSymbolCateChildMenuFragment sender,
                SymbolObj symbolItem,
                ArrayList<SymbolObj> symbols);
    }

    /**
     * 標的資料來源
     */
    public interface SymbolProvider{
        /**
         * 標的名稱資料提供
         * @param sender 提供資料給的人
         * @return 標的名稱資料
         */
        public ArrayList<SymbolObj> provideSymbols(FDCSymbolCateChildMenuFragment sender);
    }

    /**
     * List adapter for symbols.
     */
    private class SymbolAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView nameText;
        }

        /**
         * Scales the row's name text view with the activity's scaled screen helper; it runs once
         * per newly inflated row.
         */
        private void releaseHolder(ViewHolder holder) {
            ScaledScreenAdapter scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
            scaledScreenAdapter.adaptTextView(holder.nameText);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            if(null == symbols){
                return 0;
            }else{
                return symbols.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if(null == symbols){
                return null;
            }else{
                return symbols.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.symbolCateChildMenuItem, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.symbolNameText);

                // Only new views are scaled, so recycled rows keep the scaling they got when first
                // inflated.
                releaseHolder(holder);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SymbolObj symbol = (SymbolObj)getItem(position);
            // Null when no list is held or the element itself is null; the row is returned as it
            // is and keeps any recycled text.
            if(null == symbol){
                return convertView;
            }

            String title = symbol.getSymbolName();

            holder.nameText.setText(title);
            return convertView;
        }
    }
}

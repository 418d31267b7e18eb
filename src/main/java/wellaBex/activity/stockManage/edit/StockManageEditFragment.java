/*
 * Shows the saved stock list in a RecyclerView whose rows can be dragged through an
 * ItemTouchHelper, with detail and remove actions on each row. The list is loaded from the stored
 * stock file in onAttach and reloadData, handed to StockEditAdapter, and read back by the hosting
 * activity through getStockManageData. Once quote data is ready, each row's symbol is registered
 * with the request queue, and symbol updates refresh the displayed names; a disconnect unregisters
 * them. Removing a row after confirmation rewrites the stored file at once, while detail taps go
 * to the host through DetailRequestListener.
 */
package wellaBex.activity.stockManage.edit;

import wellaBex.activity.BaseFragment;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageFile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppSettings;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.tabs.DeleteStockDialog;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class StockManageEditFragment extends BaseFragment implements
    StockEditAdapter.ItemActionListener {

    /**
     * Keyed by service id, an underscore, then symbol id; rebuilt in onDataReady and read on
     * disconnect to unregister symbols.
     */
    public HashMap<String, SymbolQuote> symbolMap = new HashMap<>();

    private RecyclerView recyclerView;
    private List<AddStockManageData> stockManageData = new ArrayList<>();
    private StockEditAdapter adapter = new StockEditAdapter(this);
    private ItemTouchHelper itemTouchHelper;
    private DetailRequestListener detailListener;
    private AddStockManageFile stockManageFile = AppSettings.getInstance2(getContext()).getStockManageFile();

    private void setupRecyclerView() {
        // The touch helper acts on the adapter through StockEditTouchCallback, and onDragStart
        // hands it the row to drag.
        StockEditTouchCallback callback = new StockEditTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * synchronized, so calls coming through onSymbolsUpdated and onSymbolsChanged never walk the
     * list at the same time. Every row matching both market type and code gets the quote's name,
     * or null if the queue has no quote, and only rows whose name actually changed are notified.
     */
    private synchronized void refreshSymbolNames(byte marketType, String symbolCode, ArrayList<Integer> pArrayMask) {
        for (int i = 0; i < adapter.getItems().size(); i++) {
            AddStockManageData holder = adapter.getItems().get(i);
            SymbolQuote symbol = requestQueue.getData(marketType, symbolCode);
            String symbolName = null;
            if (symbol != null) {
                symbolName = symbol.getText(47);
            }
            if (holder.getServiceId() == marketType && holder.getSymbolId().equals(symbolCode)) {
                if (!Objects.equals(holder.getSymbolName(), symbolName)) {
                    holder.setSymbolName(symbolName);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }
    public void onSymbolsUpdated(byte marketType, String symbolCode, ArrayList<Integer> pArrayMask) {
        refreshSymbolNames(marketType, symbolCode, pArrayMask);
    }

    @Override
    public void onDetailClick(AddStockManageData stock) {
        if (detailListener != null) {
            detailListener.openDetail(stock);
        }
    }

    @Override
    public void onRemoveClick(AddStockManageData stock) {
        DeleteStockDialog request = new DeleteStockDialog(
            requireContext(),
                new DeleteStockDialog.DeleteStockDialogListener() {
                @Override
                public void onConfirm() {
                        // Finds the first row matching symbol id, service id and name; if no row
                        // matches, nothing is removed or written.
                        int removePosition = -1;
                        for (int i = 0; i < adapter.getItems().size(); i++) {
                            AddStockManageData holder = adapter.getItems().get(i);
                            if (holder.getSymbolId().equals(stock.getSymbolId())
                                    && holder.getServiceId().equals(stock.getServiceId())
                                    && Objects.equals(holder.getSymbolName(), stock.getSymbolName())) {
                                removePosition = i;
                                break;
                            }
                        }
                        if (removePosition == -1) {
                            return;
                        }
                     // After removal, the adapter list is stored as the new stock list at once, so
                     // this delete persists without waiting for the activity's save on back.
                     adapter.getItems().remove(removePosition);
                     adapter.notifyItemRemoved(removePosition);
                     stockManageFile.replaceStockList(adapter.getItems());
                     stockManageFile.writeStockFile();
                     stockManageFile.removeSavedInventory();

                }
                @Override
            public void onCancel() {
            }
        });

        request.show();
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder buyViewHolder) {
        itemTouchHelper.startDrag(buyViewHolder);
    }

    public void onSymbolsChanged(byte marketType, String symbolCode, ArrayList<Integer> pArrayMask) {
        refreshSymbolNames(marketType, symbolCode, pArrayMask);
    }

    @Override
    protected void onDataReady() {
        // An empty list registers nothing and leaves symbolMap as it was.
        if (adapter.getItems().size() <= 0)
            return;
        this.symbolMap = new HashMap<>();
        for (int index = 0; index < adapter.getItems().size(); index++) {
            AddStockManageData mSymbolListItem = adapter.getItems().get(index);
            // Each row's symbol is registered before its current quote is read. The quote, which
            // may be null, is stored under the key format described for symbolMap, and a repeated
            // symbol overwrites the same entry.
            this.requestQueue.regSymbol(mSymbolListItem.getServiceId().byteValue(), mSymbolListItem.getSymbolId());
            SymbolQuote symbolObj = this.requestQueue.getData(mSymbolListItem.getServiceId().byteValue(), mSymbolListItem.getSymbolId());
            String symbolUniqueKey = mSymbolListItem.getServiceId() + "_" + mSymbolListItem.getSymbolId();
            this.symbolMap.put(symbolUniqueKey, symbolObj);
        }

        // The adapter gets the map and the queue together, then all rows are refreshed.
        this.adapter.setSymbolData(this.symbolMap, this.requestQueue);
        this.adapter.notifyItemsChanged();
    }

    @Override
    protected void onQuoteDisconnected() {
        if (symbolMap == null) return;
        // Null quotes are skipped, since the market type and code used to unregister come from the
        // quote object.
        for (Object objKey : symbolMap.keySet()) {
            SymbolQuote symbolObj = symbolMap.get(objKey);
            if (symbolObj == null) {
                continue;
            }
            this.requestQueue.unRegSymbol(symbolObj.getMarketType(), symbolObj.getSymbolCode());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_stock_manage_edit;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        recyclerView = view.findViewById(R.id.stock_manage_edit_recyclerview);
        setupRecyclerView();
    }
    
    @Override
    protected void initChildFragments(FragmentManager fm, View container) {
        
    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    protected void applyTheme(View view, ScreenAdapter scaledScreenAdapter) {
        ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(view.getContext());
        TextView tv_remove = view.findViewById(R.id.tv_remove);
        screenAdapter.adaptTextView(tv_remove);
        TextView tv_name = view.findViewById(R.id.tv_name);
        screenAdapter.adaptTextView(tv_name);
        TextView tv_detail = view.findViewById(R.id.tv_detail);
        screenAdapter.adaptTextView(tv_detail);
        TextView tv_order = view.findViewById(R.id.tv_order);
        screenAdapter.adaptTextView(tv_order);

        screenAdapter.adaptView(view.findViewById(R.id.view01));
        screenAdapter.adaptView(view.findViewById(R.id.view02));
        screenAdapter.adaptView(view.findViewById(R.id.view03));
        screenAdapter.adaptView(view.findViewById(R.id.rl_01));

        screenAdapter.adaptView(view.findViewById(R.id.relativeLayout));
    }
    
    /**
     * Returns what the adapter's getItems returns; the activity compares and saves this list.
     */
    public List<AddStockManageData> getStockManageData() {
        return adapter.getItems();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the detail listener only if it implements DetailRequestListener;
        // otherwise detail taps do nothing.
        if (context instanceof DetailRequestListener) {
            this.detailListener = (DetailRequestListener)context;
        }
        // Each attach loads a new list from the stored file, as reloadData does.
        AddStockManageFile file = AppSettings.getInstance2(getContext()).getStockManageFile();
        this.stockManageData = new ArrayList<>(file.getStockList());
        adapter.setItems(this.stockManageData);
    }

    public void reloadData() {
        AddStockManageFile stockManageFile = AppSettings.getInstance2(getContext()).getStockManageFile();
        this.stockManageData = new ArrayList<>(stockManageFile.getStockList());
        adapter.setItems(this.stockManageData);
    }

    /**
     * Implemented by the host activity to open a stock's detail screen.
     */
    interface DetailRequestListener {
        void openDetail(AddStockManageData data);
    }
}

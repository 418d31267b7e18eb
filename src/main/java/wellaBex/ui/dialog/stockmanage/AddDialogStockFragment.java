/*
 * Shows a list for one symbol group inside a dialog. The group arrives serialized in the fragment
 * arguments, and initViews reads it back. It builds an AddStockAdapter over the group and makes
 * that adapter both the list's data source and its item-click handler. A listener found in
 * onAttach receives the root view before the list is set up, and getItemAt lets a host read
 * adapter items once the views exist.
 */
package wellaBex.ui.dialog.stockmanage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;
import layout.ScaledScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

public class AddDialogStockFragment extends MBkUIFragment {

    private static final String SYMBOL_GROUP_ITEM_ARG = "SYMBOL_GROUP_ITEM_ARG";

    private app.tabs.StockDialogListener listener;

    private ListView listView;
    private AddStockAdapter adapter;

    private SymbolGroupItem symbolGroupItem;

    /**
     * Stores the group in the arguments so it is available again when initViews runs, including
     * after the fragment is recreated from its saved arguments.
     */
    public static AddDialogStockFragment newInstance(SymbolGroupItem symbolGroupItem) {
        AddDialogStockFragment fragment = new AddDialogStockFragment();
        Bundle args = new Bundle();
        args.putSerializable(SYMBOL_GROUP_ITEM_ARG, symbolGroupItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onDataReady() {
    }

    @Override
    protected void onQuoteDisconnected() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_dialog_stock;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View vRoot) {
        // The listener hook runs before the list is bound, so the host sees the root view with no
        // adapter attached yet.
        if (listener != null) {
            listener.onViewAction(vRoot);
        }

        symbolGroupItem = (SymbolGroupItem) getArguments().getSerializable(SYMBOL_GROUP_ITEM_ARG);

        listView = vRoot.findViewById(R.id.listView);

        adapter = new AddStockAdapter(symbolGroupItem, getContext());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View vRoot) {
    }

    @Override
    protected void setupListeners(View vRoot) {
    }

    @Override
    protected void applyTheme(View vRoot, ScreenAdapter sao) {
        ScreenAdapter ssa = ScaledScreenAdapter.getScaledInstance(vRoot.getContext());

        ssa.adaptView(listView);
    }

    public Object getItemAt(int position) {
        // Returns null when called before initViews has created the adapter; otherwise the
        // position goes straight to the adapter.
        if (adapter == null) {
            return null;
        }
        return adapter.getItem(position);
    }

    @Override
    public void onAttach(Context context) {
        // A parent fragment that implements the listener wins over the hosting context, because it
        // is checked second and overwrites the field; with neither, listener stays null and
        // initViews skips the callback.
        if (context instanceof app.tabs.StockDialogListener) {
            listener = (app.tabs.StockDialogListener) context;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof app.tabs.StockDialogListener) {
            listener = (app.tabs.StockDialogListener) parent;
        }
        super.onAttach(context);
    }
}

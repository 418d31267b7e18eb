/*
 * Hosts a three-column grid of symbols that the user can add or remove. The symbols and the
 * exchange-display flag come from a SymbolDataSource given through setDataSource. Add and remove
 * taps in the list reach adapterCallback, which forwards them to the SymbolActionListener when one
 * is set. setDataSource must run before initViews builds the adapter for the exchange flag to take
 * effect, and refresh reloads the list from the source once the adapter exists.
 */
package melreRen.fragment.quote.symbolAdd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIView;

public class MetroSymbolAddView extends MBkUIView {
    private SymbolDataSource dataSource = null;
    private SymbolActionListener listener = null;
    private RecyclerView recyclerView = null;
    private SymbolListAdapter adapter = null;

    private boolean showExchange = false;
    private ArrayList<SymbolObj> symbols = null;

    /**
     * Adapter taps go through this wrapper so the listener can be set or replaced later by
     * setDataSource; taps arriving while no listener is set are dropped.
     */
    SymbolClickListener adapterCallback = new SymbolClickListener() {
        @Override
        public void onAdd(SymbolObj obj) {
            if (listener == null) { return; }
            listener.onSymbolAdded(obj);
        }

        @Override
        public void onRemove(SymbolObj obj) {
            if (listener == null) { return; }
            listener.onSymbolRemoved(obj);
        }
    };

    public MetroSymbolAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // 列表設定
    private void setupRecyclerView(RecyclerView recyclerView, boolean shouldShowExchange,
                                      SymbolClickListener listener) {
        // The adapter keeps the exchange flag passed here for its whole life, so later changes to
        // showExchange do not reach it.
        adapter = new SymbolListAdapter(shouldShowExchange, listener);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        // The divider follows the grid's orientation, which is vertical by default for
        // GridLayoutManager.
        DividerItemDecoration decorator = new DividerItemDecoration(recyclerView.getContext(), manager.getOrientation());
        Drawable divider = ResourcesCompat.getDrawable(getResources(),
                R.drawable.symbol_list_divider, null);
        // If the drawable resource is missing, the decoration keeps its default divider.
        if (divider != null) { decorator.setDrawable(divider); }

        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(decorator);
        recyclerView.setAdapter(adapter);
    }

    // 重載資料
    private void loadSymbols() {
        // With no source, the previously loaded list is kept.
        if (dataSource == null) { return; }
        symbols = dataSource.getSymbols();
    }

    public void refresh() {
        // Before initViews has created the adapter there is nothing to fill, so this returns.
        if (adapter == null) { return; }
        loadSymbols();
        adapter.setSymbols(symbols);
    }

    /**
     * Does not reload the list, so call refresh afterwards to show the new source's symbols; a
     * null source keeps the last exchange flag.
     */
    public void setDataSource(SymbolDataSource source, SymbolActionListener listener) {
        this.dataSource = source;
        this.listener = listener;

        if (source != null) { this.showExchange = source.isExchangeShown(); }
    }

    // MBkUIView
    @Override protected void onLoginReset() { }
    @Override protected void onConnected() { }
    @Override protected void onLoggedIn() { }

    @Override
    protected int getLayoutResourceId() { return R.layout.metro_symbol_add_view; }

    @Override
    protected void setTextSizeAndLayoutParams(ScreenAdapter adapter) { }

    @Override
    protected void initViews(LayoutInflater inflater) {
        recyclerView = findViewById(R.id.symbol_list);
        setupRecyclerView(recyclerView, showExchange, adapterCallback);
    }

    /**
     * Fills the list only when both the adapter and a data source exist; otherwise refresh does
     * nothing.
     */
    @Override
    protected void initListeners() { refresh(); }

    @Override
    protected void initData() { }

    // 回調介面
    public interface SymbolDataSource {
        boolean isExchangeShown();
        ArrayList<SymbolObj> getSymbols();
    }

    public interface SymbolActionListener {
        void onSymbolAdded(SymbolObj symbol);
        void onSymbolRemoved(SymbolObj symbol);
    }
}

/*
 * Shows a grid of the symbols that SymbolManager holds for market type 8 and swaps in a no-data
 * panel with a redirect button when that list is empty. When the cached list is empty at
 * data-ready time, it starts an asynchronous load and rebuilds the grid from the onDatabaseClosed
 * callback. Tapping a symbol starts CustomizedFuturesActivity with the symbol's id and name as
 * extras. The redirect button is forwarded to a RedirectListener picked up in onAttach.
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

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import app.config.parser.SymbolManager;
import app.symbols.SymbolDbListener;

public class CustomizedFuturesMenuFragment extends MBkUIFragment {
    // Market type used for every symbol list request of this menu
    private final byte marketTyp = 8;

    private GridView gridView;
    private ConstraintLayout noDataLayout;
    private ImageView logoView;
    private TextView noDataText;
    private ConstraintLayout redirectLayout;
    private Button redirectButton;

    private ScreenAdapter themeHelper;
    private MenuAdapter adapter;
    /**
     * Stays null until onDataReady fills it, and refreshList reads it without a null check, so
     * refreshList must only run after that assignment.
     */
    private ArrayList<SymbolObj> allSymbols = null;
    /**
     * The adapter reads this list, not allSymbols; refreshList replaces it with a fresh copy each
     * time.
     */
    private ArrayList<SymbolObj> visibleSymbols = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_customized_commodity_menu;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // Kept as a field because getView uses it to size each row's text and applyTheme uses it
        // instead of its own parameter.
        themeHelper = ScaledScreenAdapter.getScaledInstance(getContext());

        gridView = rootView.findViewById(R.id.listView);
        noDataLayout = rootView.findViewById(R.id.clNoData);
        logoView = rootView.findViewById(R.id.ivIWowLogo);
        noDataText = rootView.findViewById(R.id.tvNoData);
        redirectLayout = rootView.findViewById(R.id.clRedirected);
        redirectButton = rootView.findViewById(R.id.btnRedirected);

        // The grid starts visible and the no-data panel hidden; refreshList sets the real state
        // once the list is known.
        gridView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.INVISIBLE);
        noDataText.setText(getContext().getString(R.string.mbkapp_string_customized_futures_menu_no_data));
        redirectButton.setText(getContext().getString(R.string.mbkapp_string_customized_future_menu_go_to_future));

        // refreshList calls notifyDataSetChanged on this adapter, so the views must be initialised
        // before any refresh.
        adapter = new MenuAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {
        gridView.setOnItemClickListener(itemClickListener);
        redirectButton.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter themeHelper) {
        this.themeHelper.adaptView(logoView);
        this.themeHelper.adaptView(noDataText);
        this.themeHelper.adaptView(redirectLayout);
    }

    @Override
    protected void onDataReady() {
        allSymbols = SymbolManager.getInstance().getSymbolList(marketTyp);
        // An empty cache triggers a database load; the list is read again only when the database
        // reports closed, and if it is still empty refreshList shows the no-data panel.
        if (allSymbols.isEmpty()) {
            SymbolManager.getInstance().loadAsync(marketTyp, new SymbolDbListener() {
                @Override
                public void onDatabaseOpened(byte marketType) {
                }

                @Override
                public void onDatabaseClosed(byte marketType) {
                    allSymbols = SymbolManager.getInstance().getSymbolList(marketTyp);
                    refreshList();
                }
            });
        } else {
            refreshList();
        }
    }

    @Override
    protected void onQuoteDisconnected() {
    }

    private void refreshList() {
        // The copy is built before notifyDataSetChanged so the grid rebinds against the new
        // contents.
        visibleSymbols = new ArrayList<>();
        visibleSymbols.addAll(allSymbols);
        adapter.notifyDataSetChanged();
        // Visibility depends on allSymbols, which always has the same size as the copy just made.
        if (allSymbols.isEmpty()) {
            gridView.setVisibility(View.INVISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.INVISIBLE);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SymbolObj item = (SymbolObj) adapter.getItem(position);
            // getItem returns null for an out-of-range position, so a stale click does nothing.
            if (item == null) {
                return;
            }

            // Open the customized futures page for the selected commodity
            Intent intent = new Intent(getContext(), CustomizedFuturesActivity.class);
            // The extras are keyed by plain strings, so the receiving activity has to read exactly
            // "CommodityId" and "CommodityName".
            intent.putExtra("CommodityId", item.getSymbolId());
            intent.putExtra("CommodityName", item.getSymbolName());
            startActivity(intent);
        }
    };

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return visibleSymbols == null ? 0 : visibleSymbols.size();
        }

        @Override
        public Object getItem(int position) {
            if (visibleSymbols == null || position < 0 || position >= visibleSymbols.size()) {
                return null;
            }
            return visibleSymbols.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and styled only the first time; recycled rows reuse the holder
            // stored in the tag, so applyTextStyle runs once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mbkui_layout_fragment_symbol_category_child_menu_child, null);

                ViewHolder holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.textView);
                applyTextStyle(holder);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            SymbolObj item = (SymbolObj) getItem(position);
            if (item == null) {
                return convertView;
            }

            holder.nameView.setText(item.getSymbolName());
            // The text size is refitted on every bind because a recycled row can carry a name of a
            // different length.
            TextSizer.fitTextSize(themeHelper, holder.nameView, themeHelper.scaleX(76.0), themeHelper.scaleY(36.0), 16.0, 6.0);
            return convertView;
        }

        private void applyTextStyle(ViewHolder holder) {
            ScreenAdapter scaledHelper = ScaledScreenAdapter.getScaledInstance(getActivity());
            scaledHelper.adaptTextView(holder.nameView);
        }

        private class ViewHolder {
            TextView nameView;
        }
    }

    private RedirectListener listener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Try to get the listener from the parent fragment
        Fragment parent = getParentFragment();
        // The host activity is checked second, so if both it and the parent fragment implement
        // RedirectListener, the activity wins.
        if (parent instanceof RedirectListener) {
            listener = (RedirectListener) parent;
        }

        // Try to get the listener from the host activity
        if (context instanceof RedirectListener) {
            listener = (RedirectListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a click arriving after detach is ignored rather than sent to the old host.
        listener = null;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check keeps this listener specific to the redirect button, and a null
            // listener makes the click a no-op.
            if (v.getId() == R.id.btnRedirected && listener != null) {
                listener.onRedirectClicked();
            }
        }
    };

    public interface RedirectListener {
        void onRedirectClicked();
    }
}

/*
 * Shows symbol suggestions for portfolio editing by filtering a loaded SymbolGroup2 with a
 * case-insensitive substring match on id or name, then passing the matches to showResults. The
 * parent SymbolSearchView drives the flow. onSourceLoaded stores the group and runs a first search
 * using the group's title, onQueryChanged filters again on each query, and onConnected replays the
 * current query and asks the searcher for a sorted keyword search. newView inflates each row once
 * and tags it with a ViewHolder, and bindView fills it. Both the add button and a row click send
 * the symbol to the listener set through bindSelectListener, then collapse the search.
 */
package wellaBex.activity.PortfolioEdit;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.ui.searchView.symbol.SearchResult;
import melreRen.ui.searchView.symbol.SymbolSearchView;
import regions.RegionLookup;
import request.SymbolGroup2;

// ===================== 元件定義 =====================
// 搜尋結果要顯示的內容
class PortfolioEditSearchView extends SymbolSearchView {
    /**
     * Receives the chosen symbol from both the add button and a row click, and only once a
     * listener has been bound.
     */
    public interface SymbolSelectListener {
        void onSymbolSelected(byte serviceId, String symbolId, String symbolName);
    }

    /**
     * Caches a row's views, built in newView and stored as the view's tag, so bindView can refill
     * reused rows without looking the views up again.
     */
    class ViewHolder {
        LinearLayout header;
        RelativeLayout rootLayout;
        TextView keywordView;
        TextView nameView;
        TextView idView;
        ImageButton addButton;
    }

    public interface SearchHost {

    }

    public interface SearchHandle {
    }

    /**
     * The same instance is returned by every bindSelectListener call.
     */
    private SearchHandle searchHandle = new SearchHandle() {

    };
    /**
     * Stays null until bindSelectListener runs. While it is null, a row click reports not handled
     * and the add button only records analytics.
     */
    private SymbolSelectListener selectListener;
    /**
     * While this is null, searchSymbols returns an empty list. onSourceLoaded sets it and an empty
     * query clears it.
     */
    private SymbolGroup2 symbolList;
    /**
     * Holds the list last handed to showResults.
     */
    private ArrayList<SearchResult> results;

    // ===================== init =====================
    public PortfolioEditSearchView(Context context) {
        super(context);
    }

    public PortfolioEditSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ===================== methods =====================

    // ---------- 搜尋 ----------
    private boolean notMatchesKeyword(byte serviceId, String symbolId, String symbolName, String keyword) {
        // Returns true only when the keyword appears in neither the id nor the name, ignoring
        // case. An empty keyword is contained in every string, so it rejects nothing. For example,
        // keyword "ab" keeps id "XAB1" because "xab1" contains "ab".
        return !symbolId.toLowerCase().contains(keyword.toLowerCase()) &&
                !symbolName.toLowerCase().contains(keyword.toLowerCase());
    }

    /**
     * Builds one SearchResult for each matching symbol, keeping the source's order.
     */
    private ArrayList<SearchResult> searchSymbols(String keyword) {
        ArrayList<SearchResult> out = new ArrayList<>();
        if(symbolList==null){
            return out;
        }
        for (SymbolObj symbol : symbolList.symbols) {
            if (notMatchesKeyword(symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName(), keyword)) {
                continue;
            }
            SearchResult s = new SearchResult(false, symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName());
            out.add(s);
        }
        return out;
    }

    /**
     * Supplies the single sort term that onConnected passes to the searcher's sorted keyword
     * search.
     */
    private ArrayList<String> getSortTerms() {
        ArrayList<String> out = new ArrayList<>();
        out.add("CATEGORY_SIW");
        return out;
    }

    @Override
    protected void bindView(View suggestionView, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        // 取得UI元件
        PortfolioEditSearchView.ViewHolder holder = (PortfolioEditSearchView.ViewHolder) suggestionView.getTag();
        // Only the first row shows the header with the current query. Other rows hide it
        // explicitly, because a reused view may still show it from an earlier bind.
        if (0 == position) {
            holder.header.setVisibility(View.VISIBLE);
            holder.keywordView.setText(super.query);
        } else {
            holder.header.setVisibility(View.GONE);
        }

        // 填資料
        SearchResult symbol = new SearchResult(cursor);
        // The formatted suggestion carries the name on its first line and, optionally, the id on a
        // second. For example, "Name\nABC" gives the name "Name" and the id " ABC".
        String[] text = this.formatSuggestion(symbol).split("\n");
        holder.nameView.setText(text[0]);
        if (text.length > 1) {
            // The space-prefixed id is used both for display and for the region icon lookup, while
            // the label lookup gets the bare id. With label "X" the text reads " ABC.X"; with no
            // label it is just " ABC".
            String symbolId = " " + text[1];
            int resIcon = RegionLookup.getRegion(symbol.serviceId, symbolId).uiGetSmallIconRes();
            String label = RegionLookup.getLabel(symbol.serviceId, text[1]);
            String symbolText = null != label ? String.format("%s.%s", symbolId, label) : symbolId;
            holder.idView.setText(symbolText);
            holder.idView.setVisibility(View.VISIBLE);
            // -1 means the region has no small icon, so the compound drawable on this reused view
            // is cleared.
            holder.idView.setCompoundDrawablesWithIntrinsicBounds(-1 != resIcon ? resIcon : 0, 0, 0, 0);
        } else {
            // No id line, so the id view is hidden; the other branch shows it again.
            holder.idView.setVisibility(View.GONE);
        }
        // A fresh listener is set on each bind and replaces the one from whichever symbol this
        // reused row showed before, so the button always acts on the current symbol.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (selectListener != null) {
                    selectListener.onSymbolSelected(symbol.serviceId, symbol.symbolId, symbol.symbolName);
                    // The search collapses only after a listener took the symbol. The click is
                    // tracked either way.
                    collapseSearch();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    protected View newView(Context context, Cursor cursor, ViewGroup parent, LayoutInflater inflater) {

        // The row is inflated against the parent for layout params but not attached, since the
        // adapter attaches it.
        View suggestionView = inflater.inflate(R.layout.mbkapp_layout_activity_portfolio_edit_search, parent, false);

        // 取得UI元件
        PortfolioEditSearchView.ViewHolder holder = new PortfolioEditSearchView.ViewHolder();

        // Scaling is applied once per inflated row, not on every bind.
        ScreenAdapter scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(this.getContext());

        holder.header = suggestionView.findViewById(R.id.header_root);
        holder.keywordView = suggestionView.findViewById(R.id.tv_keyword);
        holder.rootLayout = suggestionView.findViewById(R.id.relativeLayout_Root);
        holder.nameView = suggestionView.findViewById(R.id.textView_Name);
        holder.idView = suggestionView.findViewById(R.id.textView_Id);
        holder.addButton = suggestionView.findViewById(R.id.imageButton_Add);
        scaledScreenAdapter.adaptView(holder.header);
        scaledScreenAdapter.adaptView(holder.rootLayout);
        scaledScreenAdapter.adaptView(holder.addButton);
        scaledScreenAdapter.adaptView(suggestionView.findViewById(R.id.div));
        scaledScreenAdapter.adaptTextView(holder.nameView);
        scaledScreenAdapter.adaptTextView(holder.idView);
        scaledScreenAdapter.adaptTextView(holder.keywordView);
        scaledScreenAdapter.adaptTextView((TextView)suggestionView.findViewById(R.id.tv_afterkeyword));
        suggestionView.setTag(holder);
        return suggestionView;
    }

    @Override
    protected void onQueryChanged(String query) {
        // An empty query drops the loaded source, so this search and every later one return
        // nothing until onSourceLoaded supplies a group again.
        if (query.isEmpty()) {
            symbolList = null;
        }
        results = searchSymbols(query);
        showResults(results);
    }

    @Override
    protected void onSourceLoaded(SymbolGroup2 symbols) {
        symbolList = symbols;
        // The first search uses the group's title as the keyword. An empty title matches every
        // symbol.
        results = searchSymbols(symbolList.title);
        showResults(results);
    }

    @Override
    protected boolean onSuggestionClicked(Cursor cursor) {
        SearchResult symbol = new SearchResult(cursor);
        // A row that is not a symbol, or a missing listener, leaves the click reported as not
        // handled.
        if (!symbol.isSymbol) {
            // 非商品
            return false;
        } else if (selectListener == null) {
            return false;
        }
        // 選商品
        selectListener.onSymbolSelected(symbol.serviceId, symbol.symbolId, symbol.symbolName);
        collapseSearch();
        return true;
    }

    // ===================== methods from| to parent/child =====================
    // 由父親設定
    public PortfolioEditSearchView.SearchHandle bindSelectListener(PortfolioEditSearchView.SearchHost host, PortfolioEditSearchView.SymbolSelectListener listener) {
        // Stores the listener and returns the shared handle.
        selectListener = listener;
        return searchHandle;
    }

    @Override
    protected final void onConnected() {
        // There is nothing to replay before any query has been entered.
        if (null == query) {
            return;
        }
        // Local filtering of the loaded group runs first, then the sorted keyword search is
        // requested with the fixed sort terms.
        onQueryChanged(query);
        searcher.sortSymbolKeywordSearch(query, null, getSortTerms());
    }
}

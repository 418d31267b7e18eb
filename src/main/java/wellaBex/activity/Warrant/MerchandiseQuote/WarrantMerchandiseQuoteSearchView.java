/*
 * Provides an action-bar symbol search that filters a loaded symbol group by keyword, shows the
 * matches as suggestion rows and reports a picked symbol to a single listener. Data arrives
 * through onSourceLoaded and onQueryChanged; both refilter the stored source and pass the list to
 * showResults. newView builds each row with a ViewHolder tag, and bindView later fills that
 * holder. The host must call bindSelectionListener before picks can be reported, and forwards new
 * intents to the handler that call returns. When the base view connects, onConnected reruns the
 * current query locally and then starts a keyword search.
 */
package wellaBex.activity.Warrant.MerchandiseQuote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import regions.RegionLookup;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.ui.searchView.symbol.SearchResult;
import melreRen.ui.searchView.symbol.SymbolSearchView;

import request.SymbolGroup2;

public class WarrantMerchandiseQuoteSearchView extends SymbolSearchView {
    /**
     * Last filtered list handed to showResults.
     */
    private ArrayList<SearchResult> results;
    /**
     * Loaded symbol group; null before the first load, and cleared again by an empty query.
     */
    private SymbolGroup2 source;

    private WarrantMerchandiseQuoteSearchView.SymbolSelectListener selectionListener;

    public interface SymbolSelectListener {
        void onSymbolSelected(byte serviceId, String symbolId, String symbolName);
    }

    /**
     * Row views looked up once in newView and stored as the row's tag so bindView can reuse them.
     */
    class ViewHolder {
        LinearLayout headerLayout;
        LinearLayout rootLayout;
        TextView keywordText;
        TextView infoText;
        ImageButton confirmButton;
        TextView idText;
    }

    public interface IntentHandler {
        boolean handleIntent(Intent intent);
    }

    /**
     * Acts only on the standard search action; any other intent returns false.
     */
    private IntentHandler intentHandler = new IntentHandler() {
        @Override
        public boolean handleIntent(Intent intent) {
            if (!"android.intent.action.SEARCH".equals(intent.getAction())) {
                return false;
            }
            return handleSearchIntent(intent);
        }
    };

    public WarrantMerchandiseQuoteSearchView(Context context) {
        super(context);

    }

    public WarrantMerchandiseQuoteSearchView(Context context, AttributeSet attriSet) {
        super(context, attriSet);

    }

    /**
     * Returns true when neither the id nor the name contains the keyword, ignoring case, and
     * filterSymbols keeps a symbol only when this is false. For keyword "ab" and id "AB12", the id
     * contains the keyword, so the result is false and the symbol is kept.
     */
    @SuppressLint("DefaultLocale")
    private boolean matchesKeyword(String symbolId, String symbolName, String keyword) {
        return !symbolId.toLowerCase().contains(keyword.toLowerCase())
                && !symbolName.toLowerCase().contains(keyword.toLowerCase());
    }

    /**
     * With no source the result is empty. An empty keyword is contained in every string, so with a
     * source present it would keep every symbol.
     */
    private ArrayList<SearchResult> filterSymbols(String keyword) {
        ArrayList<SearchResult> symbols = new ArrayList<>();
        if (source != null) {
            for (SymbolObj symbol : source.symbols) {
                String symbolId = symbol.getSymbolId();
                String symbolName = symbol.getSymbolName();
                if (!matchesKeyword(symbolId, symbolName, keyword)) {
                    symbols.add(new SearchResult(
                            false,
                            symbol.getServiceId(),
                            symbol.getSymbolId(),
                            symbol.getSymbolName()
                    ));
                }
            }
        }
        return symbols;
    }

    @Override
    protected void bindView(View v, Context context, Cursor cursor) {
        // Only the first row shows the header with the current query.
        int index = cursor.getPosition();
        ViewHolder holder = (ViewHolder) v.getTag();
        if (index == 0) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.keywordText.setText(query);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }
        SearchResult symbol = new SearchResult(cursor);
        String symbolInfoText = formatSuggestion(symbol);
        // The suggestion text is split on a newline: the first part fills the info text, and an
        // optional second part is a market code.
        String[] splitTexts = symbolInfoText.split("\n");
        holder.infoText.setText(splitTexts[0]);
        if (splitTexts.length > 1) {
            // The region lookup gets the code with a leading space, while the label lookup gets it
            // bare. When a label is found, the shown text is the spaced code, a dot and the label,
            // so code "X" with label "Y" shows " X.Y".
            String marketId = " " + splitTexts[1];
            int regionIcon = RegionLookup.getRegion(symbol.serviceId, marketId).uiGetSmallIconRes();
            String marketName = RegionLookup.getLabel(symbol.serviceId, splitTexts[1]);
            marketId = marketName != null ? String.format("%s.%s", marketId,marketName) : marketId;
            holder.idText.setText(marketId);
            holder.idText.setVisibility(View.VISIBLE);
            // A result of -1 means no icon, and the existing drawable is cleared.
            holder.idText.setCompoundDrawablesWithIntrinsicBounds(-1 != regionIcon ? regionIcon : 0, 0, 0, 0);
        } else {
            // A row without the second line hides the id text; rows with a market part show it
            // again when recycled.
            holder.idText.setVisibility(View.GONE);
        }
        // The row, the info text and the confirm button share one listener. The pick is reported
        // and the search collapsed only when a listener is bound, but the click is tracked in
        // every case.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (selectionListener != null) {
                    selectionListener.onSymbolSelected(symbol.serviceId, symbol.symbolId, symbol.symbolName);
                    collapseSearch();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        holder.rootLayout.setOnClickListener(listener);
        holder.infoText.setOnClickListener(listener);
        holder.confirmButton.setOnClickListener(listener);
    }

    private int getAuthType() {
        return 0;
    }

    private byte[] getSearchTarget() {
        return new byte[] {(byte) 16};
    }

    @Override
    protected View newView(Context context, Cursor cursor, ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.mbkapp_layout_activity_warrant_merchandise_search, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.headerLayout = view.findViewById(R.id.header_root);
        holder.rootLayout = view.findViewById(R.id.relativeLayout_Root);
        holder.keywordText = view.findViewById(R.id.tv_keyword);

        holder.infoText = view.findViewById(R.id.tvMerchandiseInfo);
        holder.confirmButton = view.findViewById(R.id.imgMerchandiseConfirm);
        holder.idText = view.findViewById(R.id.textView_Id);
        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getContext());
        adapter.adaptView(holder.headerLayout);
        adapter.adaptView(holder.rootLayout);
        adapter.adaptTextView(holder.infoText);
        adapter.adaptView(holder.confirmButton);
        adapter.adaptTextView(holder.idText);
        adapter.adaptTextView(holder.keywordText);
        TextView afterKeyword = (TextView) view.findViewById(R.id.tv_afterkeyword);
        adapter.adaptTextView(afterKeyword);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void onQueryChanged(String query) {
        // An empty query drops the source, so filterSymbols returns an empty list instead of every
        // symbol.
        if (query.isEmpty()) {
            source = null;
        }
        results = filterSymbols(query);
        showResults(results);
    }

    @Override
    protected void onSourceLoaded(SymbolGroup2 response) {
        source = response;
        // A newly loaded source is filtered by its own title, not by the typed query.
        results = filterSymbols(response.title);
        showResults(results);
    }

    @Override
    protected boolean onSuggestionClicked(Cursor cursor) {
        // Rows that are not symbols, and clicks before a listener is bound, return false to report
        // the click as not handled.
        SearchResult symbol = new SearchResult(cursor);
        if (!symbol.isSymbol) {
            return false;
        }
        if (selectionListener == null) {
            return false;
        }
        selectionListener.onSymbolSelected(symbol.serviceId, symbol.symbolId, symbol.symbolName);
        collapseSearch();
        return true;
    }

    /**
     * Stores the single listener, replacing any earlier one, and returns the handler the host
     * should forward new intents to.
     */
    public IntentHandler bindSelectionListener(WarrantMerchandiseQuoteSearchView.SymbolSelectListener listener) {
        selectionListener = listener;
        return intentHandler;
    }

    @Override
    final protected void onConnected() {
        // Without a query nothing is searched. Otherwise the local list is refreshed first, and
        // then the remote keyword search runs with the fixed target bytes and auth type 0.
        if (query == null) {
            return;
        }
        onQueryChanged(query);
        searcher.authCateKeywordSearch(query, getSearchTarget(),getAuthType());
    }
}

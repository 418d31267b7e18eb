/*
 * Symbol search list that fills its suggestions from a loaded symbol group and draws each
 * suggestion row. onSourceLoaded stores the group and pads it to at least seven entries.
 * buildResults turns the group into results for showResults. newView inflates rows and bindView
 * fills them: a query header on the first row, name and id text, a region icon and an add button.
 * Tapping a real symbol saves it to the portfolio's search history, logs the click, informs the
 * listener and collapses the search. The intent handler records the keyword before the base class
 * handles a search intent, and onConnected runs the current query again.
 */
package wellaBex.activity.Main;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AnalyticsTracker;
import app.AppSettings;
import app.PortfolioSymbolGroup;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.searchView.symbol.SearchResult;
import melreRen.ui.searchView.symbol.SymbolSearchView;

import regions.RegionLookup;

import request.SymbolGroup2;

public class MainSearchView extends SymbolSearchView {

    /**
     * The most recently loaded group. onQueryChanged sets it back to null when the query becomes
     * empty.
     */
    private SymbolGroup2 symbolGroup;
    private ArrayList<SearchResult> results;
    private SymbolListener listener;

    public MainSearchView(Context context) {
        super(context);
    }

    public MainSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lists every symbol of the loaded group in order, and the query argument does not filter
     * them. With no group loaded it returns an empty list.
     */
    private ArrayList<SearchResult> buildResults(String query) {
        ArrayList<SearchResult> results = new ArrayList<>();

        if (symbolGroup != null) {
            for (SymbolObj symbol : symbolGroup.symbols) {
                // The first argument is false for every entry built here.
                results.add(new SearchResult(false,
                        symbol.getServiceId(),
                        symbol.getSymbolId(),
                        symbol.getSymbolName()));
            }
        }

        return results;
    }

    @Override
    protected void bindView(View view, Context context, Cursor cursor) {

        int position = cursor.getPosition();
        ViewHolder holder = (ViewHolder) view.getTag();
        // Only the first row shows the header, which repeats the current query.
        if (position == 0) {
            holder.headerRoot.setVisibility(View.VISIBLE);
            holder.keywordText.setText(this.query);
        } else {
            holder.headerRoot.setVisibility(View.GONE);
        }

        final SearchResult result = new SearchResult(cursor);
        // formatSuggestion's text is split into lines: s[0] is shown as the name, and s[1], if
        // present, as the id. Example: "Name\nABC" gives s[0] "Name" and s[1] "ABC".
        String s[] = formatSuggestion(result).split("\n");

        // split drops trailing empty strings. So a suggestion made only of newlines gives length 0
        // and hides the row's contents, while an empty suggestion gives [""] with length 1.
        if (s.length == 0) {
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.nameText.setVisibility(View.INVISIBLE);
            holder.idText.setVisibility(View.INVISIBLE);
        } else {
            int l = -1;
            holder.nameText.setVisibility(View.VISIBLE);
            holder.idText.setVisibility(View.VISIBLE);

            if (s.length > 1 && !s[1].startsWith("#")) {
                String idLabel = " " + s[1];
                l = RegionLookup.getRegion(result.serviceId, s[1]).uiGetSmallIconRes();
                String label = RegionLookup.getLabel(result.serviceId, s[1]);
                if (label != null && !label.isEmpty()) {
                    // Example: s[1] "ABC" with label "X" gives " ABC.X". With a null or empty
                    // label it stays " ABC".
                    idLabel = String.format("%s.%s", idLabel, label);
                }
                // For these five service ids, the id is joined onto the name and the id text is
                // blanked. The blanked id text still keeps its icon.
                if (result.serviceId == 1
                        || result.serviceId == 109
                        || result.serviceId == 106
                        || result.serviceId == 8
                        || result.serviceId == 14) {
                    holder.nameText.setText(s[0] + s[1]);
                    holder.idText.setText("");
                } else {
                    holder.nameText.setText(s[0]);
                    holder.idText.setText(idLabel);
                }
                holder.idText.setCompoundDrawablesWithIntrinsicBounds(-1 != l ? l : 0, 0, 0, 0);
            } else if (s.length > 1 && s[1].startsWith("#")) {
                holder.nameText.setText(s[0]);
                holder.idText.setText(s[1]);
                l = RegionLookup.getRegion(result.serviceId, s[1]).uiGetSmallIconRes();
                holder.idText.setCompoundDrawablesWithIntrinsicBounds(-1 != l ? l : 0, 0, 0, 0);
            } else {
                // A one-line suggestion hides the id. GONE also frees its space.
                holder.idText.setVisibility(View.GONE);
            }

            // Rows are reused, so each bind sets a new click listener holding this row's own
            // result.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // With no listener attached, the tap is only tracked and the search stays
                    // open.
                    if (listener != null) {
                        listener.onAddClicked(result.serviceId, result.symbolId, result.symbolName);
                        collapseSearch();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // The add button keeps its space even when hidden, so rows stay aligned.
            if ( result.isSymbol ) {
                holder.addButton.setVisibility(View.VISIBLE);
            } else {
                holder.addButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Created in newView and stored as the row's tag, so bindView finds the child views without
     * looking them up again.
     */
    class ViewHolder {
        LinearLayout headerRoot;
        RelativeLayout rootLayout;
        TextView keywordText;
        TextView nameText;
        TextView idText;
        ImageButton addButton;
    }

    @Override
    protected View newView(Context context, Cursor cursor, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder holder = new ViewHolder();

        // Every child below is scaled by the same adapter, so rows match the screen size.
        ScreenAdapter sa = ScaledScreenAdapter.getScaledInstance(getContext());

        View view = inflater.inflate(R.layout.mbkapp_layout_activity_main_search, parent, false);

        holder.headerRoot = (LinearLayout) view.findViewById(R.id.header_root);
        holder.keywordText = (TextView) view.findViewById(R.id.tv_keyword);
        holder.rootLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_Root);
        holder.nameText = (TextView) view.findViewById(R.id.textView_Name);
        holder.idText = (TextView) view.findViewById(R.id.textView_Id);
        holder.addButton = (ImageButton) view.findViewById(R.id.imageButton_Add);

        // ---------------
        sa.adaptView(holder.headerRoot);
        sa.adaptView(holder.rootLayout);
        sa.adaptView(holder.addButton);
        sa.adaptView(view.findViewById(R.id.div));
        // ---------------
        sa.adaptTextView(holder.nameText);
        sa.adaptTextView(holder.idText);
        sa.adaptTextView(holder.keywordText);
        sa.adaptTextView((TextView) view.findViewById(R.id.tv_afterkeyword));
        // ---------------
        view.setTag(holder);

        return view;
    }

    @Override
    protected void onQueryChanged(String query) {

        // An empty query drops the loaded group, so the results rebuilt next are empty.
        if (query.isEmpty())
            symbolGroup = null;

        results = buildResults(query);
        showResults(results);
    }

    @Override
    protected void onSourceLoaded(SymbolGroup2 symbolGroup) {
        // The loaded group's own list is changed. Example: 3 symbols get 4 blank entries, with
        // service id 16 and empty strings, giving 7 rows. 8 symbols get none.
        this.symbolGroup = symbolGroup;
        int size = symbolGroup.symbols.size();
        // Pad the list with blank entries up to seven rows
        if (size <= 7) {
            for (int i = 0; i < 7 - size; i++) {
                SymbolObj blank = new SymbolObj();
                blank.setServiceId((byte) 16);
                blank.setSymbolId("");
                blank.setSymbolName("");
                this.symbolGroup.symbols.add(blank);
            }
        }

        // The group title is passed as the query, but buildResults does not use it.
        results = buildResults(this.symbolGroup.title);

        showResults(results);
    }

    @Override
    protected boolean onSuggestionClicked(Cursor cursor) {
        SearchResult result = new SearchResult(cursor);

        // Blank padding entries have an empty symbolId, so tapping them is not handled here.
        if (result.symbolId.equals("")) {
            result.isSymbol = false;
            return false;
        }

        if (!result.isSymbol) {
            return false;
        }

        // Without a listener, nothing is saved to history or tracked.
        if (listener == null) {
            return false;
        }

        ((PortfolioSymbolGroup) AppSettings.getInstance2(getContext())
                .getSymbolGroupFile())
                .addSearchItem(new SymbolGroupItem(result.serviceId,
                        result.symbolId,
                        result.symbolName));

        // Logs the current query along with the chosen symbol's id, name and service id.
        AnalyticsTracker.trackSearchResultClick(query,
                result.symbolId,
                result.symbolName,
                String.valueOf(result.serviceId));

        listener.onSymbolSelected(result.serviceId,
                result.symbolId,
                result.symbolName);

        // Collapses only after the listener has been told, so the listener sees the search still
        // open.
        collapseSearch();

        return true;
    }

    public interface SymbolListener {

        void onSymbolSelected(byte serviceId, String symbolId, String symbolName);

        void onAddClicked(byte serviceId, String symbolId, String symbolName);
    }

    public interface IntentHandler {
        boolean handleIntent(Intent intent);
    }

    /**
     * One handler instance, returned by every attachListener call.
     */
    private IntentHandler intentHandler = new IntentHandler() {

        @Override
        public boolean handleIntent(Intent intent) {
            // Anything other than ACTION_SEARCH is left alone and reported as unhandled.
            if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
                return false;
            }

            String query = intent.getStringExtra(SearchManager.QUERY);
            PortfolioSymbolGroup portfolio = (PortfolioSymbolGroup) AppSettings.getInstance2(getContext()).getSymbolGroupFile();
            // The keyword is saved to the portfolio history before the base class runs the search.
            portfolio.addSearchKeyword(query);

            return handleSearchIntent(intent);
        }
    };

    public IntentHandler attachListener(SymbolListener listener) {
        // A later call replaces the earlier listener, since only one is kept.
        this.listener = listener;

        return intentHandler;
    }

    /**
     * The keyword search is sorted by a single fixed term.
     */
    private ArrayList<String> getSortTerms() {
        ArrayList<String> terms = new ArrayList<String>();
        terms.add("CATEGORY_SIW");
        return terms;
    }

    @Override
    protected final void onConnected() {
        // If no query has been entered yet, there is nothing to run again.
        if (query == null) return;

        // Rebuilds the local results first, then asks the searcher for a keyword search sorted by
        // the fixed term.
        onQueryChanged(query);
        searcher.sortSymbolKeywordSearch(query,
                null,
                getSortTerms());
    }

}

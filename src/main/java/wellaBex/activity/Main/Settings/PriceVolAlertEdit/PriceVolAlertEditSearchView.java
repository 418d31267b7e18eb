/*
 * Symbol search box for the alert editor: it filters a loaded symbol group by the typed text,
 * shows matches as suggestion rows and reports a chosen symbol to the listener stored by
 * bindSelectListener. onQueryChanged and onSourceLoaded rebuild the results through searchSymbols,
 * and onConnected also asks the inherited searcher for a sorted keyword search. A symbol can be
 * chosen by clicking a suggestion or a row's add button; both notify the listener and collapse the
 * search.
 */
package wellaBex.activity.Main.Settings.PriceVolAlertEdit;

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

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.ui.searchView.symbol.SymbolSearchView;
import melreRen.ui.searchView.symbol.SearchResult;
import regions.RegionLookup;
import request.SymbolGroup2;

public class PriceVolAlertEditSearchView extends SymbolSearchView {

    /**
     * Empty type accepted by bindSelectListener, which does not keep it.
     */
    public interface SearchHost {
    }

    /**
     * Lets the activity forward ACTION_SEARCH intents; the instance below passes them to
     * handleSearchIntent.
     */
    public interface IntentHandler {
        public boolean handleIntent(Intent intent);
    }
    public interface OnSymbolSelectListener {
        public void onSymbolSelected(byte seviceId, String symbolId, String symbolName);
     }

    /**
     * Stored in each row's tag by newView so bindView can reach the row's views without looking
     * them up again.
     */
    class ViewHolder {
    	LinearLayout headerRoot;
        RelativeLayout rootLayout;
        TextView keywordText;
        TextView nameText;
        TextView idText;
        ImageButton addButton;
    }

    private ArrayList<SearchResult> results;
    /**
     * Null until onSourceLoaded and set back to null by an empty query; while null, searchSymbols
     * returns an empty list.
     */
    private SymbolGroup2 symbolGroup;
    private OnSymbolSelectListener symbolSelectListener;
    private IntentHandler intentHandler = new IntentHandler() {
        @Override
        public boolean handleIntent(Intent intent) {
            return handleSearchIntent(intent);
        }
    };

    /**
     * Case-insensitive substring test: a symbol is excluded only when the text is in neither its
     * id nor its name. With text "ab", an id "XAB1" contains it, so the symbol is kept; an empty
     * text is contained in every string, so nothing is excluded.
     */
    private boolean isExcluded(byte serviceId, String symbolId, String symbolName, String text) {
        boolean result = false;
        if (!symbolId.toLowerCase().contains(text.toLowerCase())
            && !symbolName.toLowerCase().contains(text.toLowerCase())) {
            result = true;
        }
        return result;
    }

    private ArrayList<SearchResult> searchSymbols(String text)
    {
        ArrayList<SearchResult> result = new ArrayList<SearchResult>();

        if (null != symbolGroup) {
            for (SymbolObj so : symbolGroup.symbols) {
                if (!isExcluded(so.getServiceId(), so.getSymbolId(), so.getSymbolName(), text)) {
                    // Each kept symbol becomes a SearchResult with its first argument false,
                    // keeping the group's order.
                    result.add(new SearchResult(false, so.getServiceId(), so.getSymbolId(), so.getSymbolName()));
                }
            }
        }
        return result;
    }

    private ArrayList<String> getSortTerms()
    {
        ArrayList<String> sortTerms = new ArrayList<String>();
        sortTerms.add("CATEGORY_SIW");

        return sortTerms;
    }
    /**
     * Override Methods
     */
    @Override
    protected final void onConnected(){
        // When connected with a query present, the local list is rebuilt first, then the searcher
        // runs a keyword search with the single sort term from getSortTerms.
        if (null != query) {
            onQueryChanged(query);
            searcher.sortSymbolKeywordSearch(query, null, getSortTerms());
        }
    }

    @Override
    protected void onQueryChanged(String query) {
        // An empty query drops the loaded group, so the list shows nothing until onSourceLoaded
        // supplies a new group.
        if (query.isEmpty())
        {
            symbolGroup = null;
        }
        results = searchSymbols(query);
        showResults(results);
    }

    public PriceVolAlertEditSearchView(Context context) {
        super(context);
    }

    public PriceVolAlertEditSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean onSuggestionClicked(Cursor cursor) {
        SearchResult sr = new SearchResult(cursor);

        // Rows that are not symbols, or a missing listener, return false and leave the search
        // open.
        if (!sr.isSymbol) {
            return false;
        }
        if (null == symbolSelectListener) {
            return false;
        }

        symbolSelectListener.onSymbolSelected(sr.serviceId, sr.symbolId, sr.symbolName);
        collapseSearch();
        return true;
    }

    @Override
    protected void onSourceLoaded(SymbolGroup2 group) {
        this.symbolGroup = group;
        // The new group is filtered by its own title, not by the current query.
        results = searchSymbols(group.title);
        showResults(results);
    }

    @Override
    protected View newView(
           Context context, Cursor cursor, ViewGroup parent, LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.mbkapp_layout_activity_push_price_vol_alert_edit_search,
                                           parent, false);
        final ViewHolder holder = new ViewHolder();
        // Each part of the row is scaled once, when the row is created, not on each bind.
        ScreenAdapter sa = ScaledScreenAdapter.getScaledInstance(this.getContext());
        holder.headerRoot = (LinearLayout) view.findViewById(R.id.header_root);
        holder.keywordText =  (TextView) view.findViewById(R.id.tv_keyword);
        holder.rootLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_Root);
        holder.nameText = (TextView)view.findViewById(R.id.textView_Name);
        holder.idText = (TextView)view.findViewById(R.id.textView_Id);
        holder.addButton = (ImageButton)view.findViewById(R.id.imageButton_Add);
                
        sa.adaptView(holder.headerRoot);
        sa.adaptView(holder.rootLayout);
        sa.adaptView(holder.addButton);
        sa.adaptView(view.findViewById(R.id.div));

        sa.adaptTextView(holder.nameText);
        sa.adaptTextView(holder.idText);
        sa.adaptTextView(holder.keywordText);
    	sa.adaptTextView((TextView) view.findViewById(R.id.tv_afterkeyword));
          
        view.setTag(holder);

        return view;
    }
    @Override
    protected void bindView(View view, Context context, Cursor cursor) {
    	int position = cursor.getPosition();
        final ViewHolder holder = (ViewHolder)view.getTag();
        // Only the first row shows the header, which holds the current query text.
        if( position == 0){
        	holder.headerRoot.setVisibility(View.VISIBLE);
        	holder.keywordText.setText(query);
        }else{
        	holder.headerRoot.setVisibility(View.GONE);
        }
        final SearchResult sr = new SearchResult(cursor);

        String desc = formatSuggestion(sr);
        // formatSuggestion's text is split on newlines: the first piece is the name, and a second
        // piece, if present, is the id that also keys the region lookup. With id "1234" and label
        // "L" the id line reads " 1234.L"; a null label leaves " 1234".
        String[] tokens = desc.split("\n");
        holder.nameText.setText(tokens[0]);
        if (tokens.length > 1)
        {
            String idSuffix = " " + tokens[1];
            int drawableResId = RegionLookup.getRegion(sr.serviceId, tokens[1]).uiGetSmallIconRes();
            String symbolRegionLabel = RegionLookup.getLabel(sr.serviceId, tokens[1]);
            String newIdSuffix = (symbolRegionLabel != null) ? String.format("%s.%s", idSuffix, symbolRegionLabel) : idSuffix;
            holder.idText.setVisibility(View.VISIBLE);
            holder.idText.setText(newIdSuffix);
            // -1 means the region has no icon, so the drawable is cleared.
            holder.idText.setCompoundDrawablesWithIntrinsicBounds(
                 -1 != drawableResId ? drawableResId : 0, 0, 0, 0);
        } else {
            holder.idText.setVisibility(View.GONE);
        }

        // A new listener is set on every bind because rows are reused; it captures this row's
        // SearchResult.
        holder.addButton.setOnClickListener(new OnClickListener() {
             @Override
             @SensorsDataInstrumented
             public void onClick(View v) {
                 if (null != symbolSelectListener) {
                     symbolSelectListener.onSymbolSelected(sr.serviceId, sr.symbolId, sr.symbolName);
                     collapseSearch();
                 } 
                 SensorsDataAutoTrackHelper.trackViewOnClick(v);
             }
        });
    }

    public IntentHandler bindSelectListener(SearchHost host, OnSymbolSelectListener listener) {
        // Replaces any earlier listener and returns the same intent handler on every call.
        this.symbolSelectListener = listener;
        return intentHandler;
    }
}

/*
 * Provides the search field used in the edit screen's action bar. onSourceLoaded stores a
 * SymbolGroup2 and filters it, onQueryChanged filters it again for each query in memory, and
 * onConnected re-runs the query and starts a sorted keyword search. newView and bindView build
 * result rows through ViewHolder. A tap on a row's add button, or on a suggestion flagged as a
 * symbol, passes service id, symbol id and name to the listener from registerSelectListener and
 * collapses the search.
 */
package wellaBex.activity.Main.Settings.NewsAlertEdit;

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

import melreRen.ui.searchView.symbol.SearchResult;
import melreRen.ui.searchView.symbol.SymbolSearchView;

import regions.RegionLookup;

import request.SymbolGroup2;

class NewsAlertEditSearchView extends SymbolSearchView {
	public interface IntentHandler {
		boolean onIntent(Intent intent);
	}
	
	public interface SearchHost {
	}
	
	public interface SymbolSelectListener {
		void onSymbolSelected(byte serviceId, String symbolId, String symbolName);
	}
	
	/**
	 * The last source loaded; an empty query clears it, and searchSymbols returns an empty list
	 * while it is null.
	 */
	private SymbolGroup2 symbolSource;
	private ArrayList<SearchResult> searchResults;
	private SymbolSelectListener selectListener;
	
	/**
	 * Returned from registerSelectListener and forwards search intents to the base class's
	 * handleSearchIntent.
	 */
	private IntentHandler intentHandler = new IntentHandler() {
		@Override
		public boolean onIntent(Intent intent) {
			return handleSearchIntent(intent);
		}
	};
	
	public NewsAlertEditSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsAlertEditSearchView(Context context) {
		super(context);
	}

	// True when neither the id nor the name contains the keyword.
	private boolean isFilteredOut(byte serviceId, String symbolId, String symbolName, String keyword) {
		// Case-insensitive substring match on id or name; serviceId is not checked. Keyword "ab"
		// keeps id "XAB1" and also name "Abc".
		return !symbolId.toLowerCase().contains(keyword.toLowerCase()) && !symbolName.toLowerCase().contains(keyword.toLowerCase());
	}

	private ArrayList<SearchResult> searchSymbols(String keyword) {
		ArrayList<SearchResult> foundSymbols = new ArrayList<SearchResult>();
		if (null != symbolSource)
			for (SymbolObj symbol : symbolSource.symbols)
				if (!isFilteredOut(symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName(), keyword)) {
					SearchResult item = new SearchResult(false, symbol.getServiceId(),
							symbol.getSymbolId(), symbol.getSymbolName());
					foundSymbols.add(item);
				}
				
		return foundSymbols;
	}
	
	private ArrayList<String> getSortTerms() {
		ArrayList<String> terms = new ArrayList<String>();
		// The only sort term passed to the keyword search in onConnected.
		terms.add("CATEGORY_SIW");
		return terms;
	}

	@Override
	protected void bindView(View root, Context context, Cursor cursor) {
		int position = cursor.getPosition();
		ViewHolder holder = (ViewHolder) root.getTag();
		// Only the first row shows the header with the current query.
		if (position == 0) {
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.keywordText.setText(query);
		}
		else
			holder.headerLayout.setVisibility(View.GONE);
		
		final SearchResult result = new SearchResult(cursor);
		// The formatted suggestion is split into a name line and an optional id line.
		final String[] formatSuggestionText = formatSuggestion(result).split("\n");
		holder.nameText.setText(formatSuggestionText[0]);
		if (formatSuggestionText.length > 1) {
			String idString = " " + formatSuggestionText[1];
			int iconId = RegionLookup.getRegion(result.serviceId, formatSuggestionText[1]).uiGetSmallIconRes();
			String shortLabel = RegionLookup.getLabel(result.serviceId, formatSuggestionText[1]);
			// With a label the id text gains a suffix, for example " 1234" with label "X" becomes
			// " 1234.X".
			if (null != shortLabel)
				idString = String.format("%s.%s", idString, shortLabel);
			holder.idText.setText(idString);
			holder.idText.setVisibility(View.VISIBLE);
			// -1 means no icon for the region, so the reused view's drawable is cleared.
			holder.idText.setCompoundDrawablesWithIntrinsicBounds(-1 != iconId ? iconId : 0, 0, 0, 0);
		} else {
			// No id line, so the id text is hidden.
			holder.idText.setVisibility(View.GONE);
		}
		// Rows are reused, so each bind sets a new listener that holds this row's result.
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				// Without a registered listener the tap is only tracked.
				if (null != selectListener) {
					selectListener.onSymbolSelected(result.serviceId, result.symbolId, result.symbolName);
					collapseSearch();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
	}

	@Override
	protected View newView(Context context, Cursor cur, ViewGroup parent, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.mbkapp_layout_activity_portfolio_edit_search, parent, false);
		ViewHolder holder = new ViewHolder();
		
		ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
		holder.headerLayout = (LinearLayout) view.findViewById(R.id.header_root);
		holder.keywordText = (TextView) view.findViewById(R.id.tv_keyword);
		holder.rootLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_Root);
		holder.nameText = (TextView) view.findViewById(R.id.textView_Name);
		holder.idText = (TextView) view.findViewById(R.id.textView_Id);
		holder.addButton = (ImageButton) view.findViewById(R.id.imageButton_Add);

		screenAdapter.adaptView(holder.headerLayout);
		screenAdapter.adaptView(holder.rootLayout);
		screenAdapter.adaptView(holder.addButton);
		screenAdapter.adaptView(view.findViewById(R.id.div));
		screenAdapter.adaptTextView(holder.nameText);
		screenAdapter.adaptTextView(holder.idText);
		screenAdapter.adaptTextView(holder.keywordText);
		screenAdapter.adaptTextView((TextView) view.findViewById(R.id.tv_afterkeyword));
		
		// bindView reads this holder back from the tag.
		view.setTag(holder);
		return view;
	}
	
	@Override
	protected void onQueryChanged(String query) {
		if (query.isEmpty())
			symbolSource = null;
		searchResults = searchSymbols(query);
		showResults(searchResults);
	}

	@Override
	protected void onSourceLoaded(SymbolGroup2 symbolGroup) {
		symbolSource = symbolGroup;
		// The group's title serves as the filter keyword.
		searchResults = searchSymbols(symbolGroup.title);
		showResults(searchResults);
	}

	@Override
	protected boolean onSuggestionClicked(Cursor cur) {
		boolean confirmed = false;
		SearchResult result = new SearchResult(cur);
		// Only symbol results with a registered listener count as handled; otherwise false is
		// returned.
		if (result.isSymbol) {
			if (null != selectListener) {
				selectListener.onSymbolSelected(result.serviceId, result.symbolId, result.symbolName);
				collapseSearch();
				confirmed = true;
			}
		}
		return confirmed;
	}

	public IntentHandler registerSelectListener(final SearchHost searchHost, SymbolSelectListener selectListener) {
		// searchHost is not stored; only the listener is kept.
		this.selectListener = selectListener;
		return intentHandler;
	}

	@Override
	protected final void onConnected() {
		// Without a query there is nothing to refresh or search.
		if (null == query)
			return;

		onQueryChanged(query);
		// Shows local matches first, then starts the sorted keyword search through the base
		// class's searcher.
		searcher.sortSymbolKeywordSearch(query, null, getSortTerms());
	}

	/**
	 * Caches a row's views so bindView skips repeated lookups.
	 */
	class ViewHolder {
		LinearLayout headerLayout;
		TextView keywordText;
		RelativeLayout rootLayout;
		TextView nameText;
		TextView idText;
		ImageButton addButton;
	}
}

package melreRen.ui.searchView.symbol;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

import request.SymbolGroup2;

/**
 *	Sample implementation of SymbolSearchView. Suggestions are built from the
 *	symbols of the last loaded SymbolGroup2 whose id or name contains the
 *	current query.
 */
public class SampleSymbolSearchView extends SymbolSearchView
{
	//-----------------------------------------------------
	//	Variable
	//-----------------------------------------------------
	/**
	 *	Current source of suggestions. The content is subject to filtering with
	 *	the current query.
	 *	@see #buildResults(String)
	 *	@see #getSortTerms()
	 */
	private SymbolGroup2 symbolSource;
	/**
	 *	Candidate suggestions built from symbolSource
	 */
	private ArrayList<SearchResult> results;
	/**
	 *	Listener notified when a symbol suggestion is selected
	 */
	private SuggestionListener suggestionSelectedListener;
	/**
	 * This is an empty placeholder implementation of an interface with no methods.
	 */
	private CallbackHook callbackHook = new CallbackHook() {};
	public interface CallbackHook {}
	//-----------------------------------------------------
	//	Interface
	//-----------------------------------------------------
	public interface SuggestionListener
	{
		/**
		 *	Called when a symbol suggestion is selected
		 * @param serviceId Distinctive service ID discriminating symbols
		 * @param symbolId Unique symbol ID
		 * @param symbolName Symbol name
		 */
		void onSuggestionSelected(byte serviceId, String symbolId, String symbolName);
	}
	//----------------------------------------------------
	//	Event Functions
	//----------------------------------------------------
	@Override
	protected final void onConnected()
	{
		// The query stays null until the user first types text or a search intent is handled, so
		// there is nothing to search for yet.
		if (query == null)
		{
			return;
		}
		// Local suggestions are shown at once. The remote search below answers later through
		// onSymbolSourceUpdated.
		this.onQueryChanged(query);
		// The sort terms hold the single scope "CATEGORY_SIW".
		this.searcher.sortSymbolKeywordSearch(query, null, getSortTerms());
	}
	/**
	 *	Builds the candidate suggestions from the symbols of symbolSource whose
	 *	id or name contains the query
	 * @param query Current query
	 * @return ArrayList to be collected
	 */
	private ArrayList<SearchResult> buildResults(String query)
	{
		ArrayList<SearchResult> results = new ArrayList<SearchResult>();
		// With no source loaded, the result is an empty list rather than null, so showResults
		// still clears the suggestions.
		if (symbolSource != null)
		{
			for (SymbolObj s : symbolSource.symbols)
			{
				if (!isFiltered(s.getSymbolId(), s.getSymbolName(), query))
				{
					// Built results are never records, so bindView gives them the search icon.
					results.add(new SearchResult(false, s.getServiceId(), s.getSymbolId(), s
							.getSymbolName()));
				}
			}
		}
		return results;
	}
	private boolean isFiltered(String symbolId, String symbolName, String query)
	{
		// The match is case-insensitive on both the id and the name. An empty query matches every
		// symbol.
		if (!symbolId.toLowerCase().contains(query.toLowerCase()))
		{
			if (!symbolName.toLowerCase().contains(query.toLowerCase()))
			{
				return true;
			}
		}
		return false;
	}
	private ArrayList<String> getSortTerms()
	{
		ArrayList<String> scopes = new ArrayList<String>();
		scopes.add("CATEGORY_SIW");
		return scopes;
	}
	//-----------------------------------------------------
	//	Database functions:
	//-----------------------------------------------------
	@Override
	protected View newView(Context context, Cursor cursor, ViewGroup parent,
			LayoutInflater layoutInflater)
	{
		View rtn = layoutInflater.inflate(R.layout.symbolSuggestionItem, parent, false);
		// grab the views that will be manipulated
		final SuggestionViewHolder holder = new SuggestionViewHolder();
		holder.container = (LinearLayout) rtn.findViewById(R.id.suggestionContainer);
		holder.icon = (ImageView) rtn.findViewById(R.id.itemIcon);
		holder.nameView = (TextView) rtn.findViewById(R.id.symbolNameText);
		holder.subtitleView = (TextView) rtn.findViewById(R.id.symbolIdText);
		rtn.setTag(holder);
		return rtn;
	}
	@Override
	protected void bindView(View view, Context context, Cursor cursor)
	{
		final SuggestionViewHolder holder = (SuggestionViewHolder) view.getTag();
		final ScreenAdapter sizer = ScreenAdapter.getInstance(this.getContext());
		// The row height and text sizes are reapplied on each bind, because the sizes come from
		// the screen adapter and not from the layout.
		holder.container.getLayoutParams().height = sizer.scaleY(30.0);
		sizer.adaptTextViewText(12.0, holder.nameView);
		sizer.adaptTextViewText(11.0, holder.subtitleView);
		SearchResult result = new SearchResult(cursor);
		holder.nameView.setText(result.symbolName);
		holder.subtitleView.setText(result.symbolId);
		holder.icon.setImageResource(result.isRecord ? android.R.drawable.ic_menu_view
				: android.R.drawable.ic_menu_search);
	}
	//-----------------------------------------------------
	//	Inner Classes
	//-----------------------------------------------------
	class SuggestionViewHolder
	{
		LinearLayout container;
		ImageView icon;
		TextView nameView;
		TextView subtitleView;
	}
	//-----------------------------------------------------
	//	Override Functions
	//-----------------------------------------------------
	@Override
	protected void onSourceLoaded(SymbolGroup2 symbolGroup)
	{
		this.symbolSource = symbolGroup;
		// The group's title is used as the filter. onSymbolSourceUpdated only passes groups whose
		// title equals the current query.
		this.results = buildResults(symbolGroup.title);
		showResults(this.results);
	}
	@Override
	protected void onQueryChanged(String query)
	{
		// Reset the source of suggestions when the query is empty
		if (query.isEmpty())
		{
			// Without this, the empty query would match every symbol of the old source and list
			// them all.
			this.symbolSource = null;
		}
		this.results = buildResults(query);
		showResults(this.results);
	}
	@Override
	protected boolean onSuggestionClicked(Cursor rtnCursor)
	{
		SearchResult result = new SearchResult(rtnCursor);
		// Non-symbol rows, or the absence of a listener, return false so that the SearchView falls
		// back to its default handling.
		if (!result.isSymbol || suggestionSelectedListener == null)
		{
			return false; // not support
		}
		suggestionSelectedListener.onSuggestionSelected(result.serviceId, result.symbolId,
				result.symbolName);
		return true;
	}
	//====================================================
	//	Constructors
	//====================================================
	public SampleSymbolSearchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}

/*
 * Wraps an androidx SearchView for looking up symbols and turns typed text into suggestion rows.
 * onQueryTextChange stores the text in query and sends short single-byte queries to
 * onQueryChanged; other queries go to startLoginWithoutContext. Subclasses build SearchResult
 * lists and pass them to showResults, which loads them into a MatrixCursor behind a CursorAdapter
 * whose newView and bindView call the subclass's abstract methods. A SymbolGroup2 arriving via
 * onSymbolSourceUpdated reaches onSourceLoaded only when its title equals the current query.
 * Losing focus collapses the action view once setMenuItem has supplied a menu item.
 */
package melreRen.ui.searchView.symbol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.view.CollapsibleActionView;
import androidx.appcompat.widget.SearchView;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIView;


import request.SymbolGroup2;

/**
 *	An abstract base class of search views for looking up symbols. The
 *	suggestions are shown through a MatrixCursor; building the results and
 *	creating and binding the suggestion rows are left to the subclasses.
 */
@SuppressLint("NewApi")
public abstract class SymbolSearchView extends MBkUIView implements CollapsibleActionView
{
	//-----------------------------------------------------
	//	Variable
	//-----------------------------------------------------
	private SearchView searchView;
	/**
	 * Rebuilt by showResults on every result list, never reused.
	 */
	private SuggestionsAdapter suggestionsAdapter;
	private SearchableInfo searchableInfo;
	private Activity activity;
	private MenuItem menuItem;
	/**
	 * Last text seen by the query listener or handleSearchIntent; compared with incoming group
	 * titles.
	 */
	protected String query;
	private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
	{
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			return onQuerySubmit(query);
		}
		@Override
		public boolean onQueryTextChange(String newText)
		{
			SymbolSearchView.this.query = newText;
			// Byte count equals character count only when every character takes one byte in the
			// default charset (UTF-8 on Android). For example "ab" is 2 bytes and 2 characters and
			// shorter than 3, so it goes to onQueryChanged; "abc" and any text with a CJK
			// character (3 bytes for 1 character) take the other branch.
			if (newText.getBytes().length == SymbolSearchView.this.query.length()
					&& 3 > SymbolSearchView.this.query.length())
			{
				onQueryChanged(SymbolSearchView.this.query);
			} else
			{
				startLoginWithoutContext();
			}
			return true;
		}
	};
	private SearchView.OnSuggestionListener suggestionListener = new SearchView.OnSuggestionListener()
	{
		@Override
		public boolean onSuggestionSelect(int position)
		{
			// Returning false lets SearchView handle keyboard selection its own way.
			return false;
		}
		@Override
		public boolean onSuggestionClick(int position)
		{
			// The adapter item at a position is the cursor moved to that row, so the subclass
			// reads its columns directly.
			final Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
			return onSuggestionClicked(cursor);
		}
	};
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (true == hasFocus)
			{
				return;
			}
			// Focus loss collapses the action view; collapseSearch does nothing until setMenuItem
			// is called.
			collapseSearch();
		}
	};
	//-----------------------------------------------------
	//	CollapsibleActionView
	//-----------------------------------------------------
	@Override
	public final void onActionViewExpanded()
	{
		searchView.onActionViewExpanded();
	}
	@Override
	public final void onActionViewCollapsed()
	{
		searchView.onActionViewCollapsed();
	}
	//====================================================
	//	Auxiliary Functions:
	//====================================================
	protected final void showResults(ArrayList<SearchResult> results)
	{
		// The row index is written into the "_id" column, which CursorAdapter requires; an empty
		// list yields an empty cursor and no suggestions.
		MatrixCursor newCursor = new MatrixCursor(SearchResult.COLUMNS);
		for (int i = 0; i < results.size(); ++i)
		{
			newCursor.addRow(results.get(i).toRow(i));
		}
		suggestionsAdapter = new SuggestionsAdapter(newCursor);
		searchView.setSuggestionsAdapter(suggestionsAdapter);
		suggestionsAdapter.notifyDataSetChanged();
	}
	protected final void collapseSearch()
	{
		if (menuItem == null)
		{
			return;
		}
		menuItem.collapseActionView();
	}
	protected final String formatSuggestion(SearchResult result)
	{
		if (!result.isSymbol)
		{
			return result.symbolName;
		}
		if (result.symbolName.equals("-"))
		{
			return result.symbolId;
		}
		// These service ids show the name above the id on two lines.
		if (16 == result.serviceId || 122 == result.serviceId)
		{
			return result.symbolName + "\n" + result.symbolId;
		}
		// Put a break before the last 2 or 4 characters of result.symbolName
		if (1 == result.serviceId)
		{
			// For service 1, the break goes before the last 2 characters when the id ends with
			// "&", "@" or "00", otherwise before the last 4: name "ABCDEF" with id "X00" gives pos
			// 4 and "ABCD\nEF". When pos is out of range (name of 4 characters or fewer in the
			// second case), control falls through to the plain name.
			int pos = 0;
			if (result.symbolId.endsWith("&") || result.symbolId.endsWith("@")
					|| result.symbolId.endsWith("00"))
			{
				pos = result.symbolName.length() - 2;
			} else
			{
				pos = result.symbolName.length() - 4;
			}
			if (0 < pos && pos < result.symbolName.length())
			{
				return result.symbolName.substring(0, pos) + "\n"
						+ result.symbolName.substring(pos);
			}
		}
		// Find ';' from result.symbolName and put break
		if (109 == result.serviceId || 106 == result.serviceId)
		{
			int pos = result.symbolName.indexOf(";");
			if (pos < 0)
				return result.symbolName;
			// The ';' starts the second line, so "AB;CD" becomes "AB\n;CD".
			return result.symbolName.substring(0, pos) + "\n" + result.symbolName.substring(pos);
		}
		// Show symbolName above symbolId
		if (21 == result.serviceId)
		{
			return result.symbolName + "\n" + result.symbolId;
		}
		return result.symbolName;
	}
	/**
	 * Override this method to apply layout params to SearchView. By overriding
	 * this method, extended classes can do further layout params set on the
	 * screen
	 * 
	 * @param sizer
	 * 
	 * @see #setTextSizeAndLayoutParams(ScreenAdapter)
	 */
	protected void styleSearchView(ScreenAdapter sizer, SearchView searchView)
	{
		// do nothing on default.
	}
	//-----------------------------------------------------
	//	Abstract and overridable functions
	//-----------------------------------------------------
	protected abstract void bindView(View view, Context context, Cursor cursor);
	protected abstract View newView(Context context, Cursor cursor, ViewGroup parent,
			LayoutInflater layoutInflater);
	protected abstract void onQueryChanged(String query);
	protected abstract void onSourceLoaded(SymbolGroup2 symbolGroup);
	/**
	 * By default a submit is not consumed, so SearchView goes on with its own submit handling.
	 */
	protected boolean onQuerySubmit(String query)
	{
		return false;
	};
	protected abstract boolean onSuggestionClicked(Cursor rtnCursor);
	//-----------------------------------------------------
	//	Getter/Setter
	//-----------------------------------------------------
	public void setMenuItem(MenuItem menuItem)
	{
		this.menuItem = menuItem;
	}
	protected final boolean handleSearchIntent(Intent intent)
	{
		if (!Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
			return false;
		}
		String queryString = intent.getStringExtra(SearchManager.QUERY);
		// false sets the text without submitting it again; the text is also stored as query for
		// later title matching.
		searchView.setQuery(queryString, false);
		this.query = queryString;
		return true;
	}
	@Override
	protected final int getLayoutResourceId()
	{
		return R.layout.symbolSearchView;
	}
	//====================================================
	//	Constructors
	//====================================================
	public SymbolSearchView(Context context)
	{
		super(context);
		init();
	}
	public SymbolSearchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	//-----------------------------------------------------
	//	Ancestor Interface Implementation:
	//-----------------------------------------------------
	@Override
	public void onLoginReset()
	{
		// do nothing
	}
	@Override
	protected void onConnected()
	{
		// do nothing
	}
	@Override
	protected final void onLoggedIn()
	{
		// do nothing
	}
	@Override
	protected final void setTextSizeAndLayoutParams(ScreenAdapter sizer)
	{
		((AutoCompleteTextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizer.scaleFontSize(12.0)); // FontSize,12
		sizer.adaptView(searchView);
		styleSearchView(sizer, searchView);
	}
	@Override
	protected final void initViews(LayoutInflater inflater)
	{
		// getContext must be an Activity, since its component name is used to look up the
		// searchable configuration.
		final SearchManager searchManager = (SearchManager) (activity = (Activity) getContext())
				.getSystemService(Context.SEARCH_SERVICE);
		searchableInfo = searchManager.getSearchableInfo(activity.getComponentName());
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchableInfo(searchableInfo);
	}
	@Override
	protected final void initListeners()
	{
		// do nothing
	}
	@Override
	protected final void initData()
	{
		// Listeners are attached here instead of in initListeners, which is left empty.
		searchView.setOnQueryTextListener(queryListener);
		searchView.setOnSuggestionListener(suggestionListener);
		searchView.setOnQueryTextFocusChangeListener(focusListener);
	}
	@Override
	public final void onSymbolSourceUpdated(SymbolGroup2 symbolGroup)
	{
		// A group whose title no longer equals the current query is dropped, so results from an
		// older query never replace current suggestions.
		if (!symbolGroup.title.equals(query))
		{
			return; // ignore results of a query that is no longer current
		}
		onSourceLoaded(symbolGroup);
	}
	private class SuggestionsAdapter extends androidx.cursoradapter.widget.CursorAdapter
	{
		public SuggestionsAdapter(Cursor cursor)
		{
			// Requery is disabled; new data arrives only through a new adapter from showResults.
			super(activity, cursor, false);
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// The inflater comes from the activity and is passed to the subclass's four-argument
			// newView.
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return SymbolSearchView.this.newView(context, cursor, parent, inflater);
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			// Null views or cursors are skipped, so subclass bindView implementations always
			// receive both.
			if (view == null || cursor == null)
			{
				return;
			}
			SymbolSearchView.this.bindView(view, context, cursor);
		}
	}
}

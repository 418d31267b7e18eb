/*
 * Shows the empty state of a smart search: a message built from the keyword and, depending on the
 * display mode the provider returns for the search type, either a list of redirect type names or a
 * recommended-symbol add view. showNoResult stores the type in showType, then sets the message and
 * picks the section. The stored type later feeds symbolSource.getSymbols and the type passed to
 * onTypeItemClick. Without a provider set through setCallbacks only the message changes. Symbol
 * add and remove events from the MetroSymbolAddView are passed on to the SearchResultListener.
 */
package melreRen.ui.component.smartSearch.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Locale;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIView;
import melreRen.fragment.quote.symbolAdd.MetroSymbolAddView;

public class SmartSearchNoResultView extends MBkUIView {
	/**
	 * Answers per search type: the symbols for the recommended view, the names for the redirect
	 * list, and the display mode that setShowTypeView switches on (0 for the redirect list, 1 for
	 * recommended symbols).
	 */
	public interface SymbolProvider{
		ArrayList<SymbolObj> getSymbols(int type);
		ArrayList<String> getTypeNames(int type);
		int getShowType(int type);
	}
	public interface SearchResultListener{
		void onSymbolAdded(SymbolObj symbol);
		void onSymbolRemoved(SymbolObj symbol);
		void onTypeItemClick(int type, int position);
	}

	/****************** Public methods ******************/
	public SmartSearchNoResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * A null or empty title keeps whatever title text the layout already shows.
	 */
	public void setRecommendedSymbolsTitle(String title){
		if(title==null || title.isEmpty())
			return;
		recommendedTitleView.setText(title);
	}

	public void showNoResult(int type, String keyword) {
		// Stored before the section is refreshed, because refreshing the recommended view makes it
		// pull symbols through symbolSource, which reads showType.
		this.showType = type;

		setNoResultText(keyword);
		setShowTypeView(type);
	}
	public void setCallbacks(SymbolProvider provider, SearchResultListener listener) {
		this.provider = provider;
		this.listener = listener;
	}

	/****************** Private methods ******************/
	private void setMetroSymbolAddViewVisibility(boolean visible) {
		int iVisible = (visible ? View.VISIBLE : View.GONE);
		recommendedTitleView.setVisibility(iVisible);
		metroSymbolAddView.setVisibility(iVisible);
	}
	private void setNoResultText(String keyword) {
		String strTag = this.getContext().getString(R.string.smart_search_no_result_format);
		// The keyword is inserted into the localized resource format using the default locale.
		String strNoResult = String.format(Locale.getDefault(), strTag, keyword);
		noResultTextView.setText(strNoResult);
	}
	/**
	 * Any mode other than 0 or 1 matches no case, so both sections keep the visibility from the
	 * previous call.
	 */
	private void setShowTypeView(int type) {
		if (provider == null)
			return;

		int iShowType = provider.getShowType(type);
		switch (iShowType) {
			case 0:	// list of redirect targets
				resultRecyclerView.setVisibility(View.VISIBLE);
				setMetroSymbolAddViewVisibility(false);
				setShowTypeRedirected(provider.getTypeNames(type));
				break;

			case 1:	// recommended symbols
				resultRecyclerView.setVisibility(View.GONE);
				setMetroSymbolAddViewVisibility(true);
				// Refresh runs after the view is shown, so it loads the symbols for the type just
				// stored.
				refreshMetroSymbolAddView();
				break;
		}
	}
	private void setShowTypeRedirected(ArrayList<String> names) {
		// Layout manager and adapter are attached only on the first redirect display; later calls
		// swap in the new list and rebind every row.
		if (redirectedAdapter == null) {
			redirectedAdapter = new TypeAdapter(names);
			resultRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
			resultRecyclerView.setAdapter(redirectedAdapter);
		}

		redirectedAdapter.setTypeNames(names);
		redirectedAdapter.notifyDataSetChanged();
	}
	private void refreshMetroSymbolAddView() {
		metroSymbolAddView.refresh();
	}

	/****************** Fields ******************/
	private SymbolProvider provider = null;
	private SearchResultListener listener = null;
	/**
	 * Search type from the most recent showNoResult; 0 before any call.
	 */
	private int showType;

	private TextView noResultTextView = null;
	private RecyclerView resultRecyclerView = null;
	private TypeAdapter redirectedAdapter = null;

	private TextView recommendedTitleView = null;
	private MetroSymbolAddView metroSymbolAddView = null;

	/****************** Implement ******************/
	@Override
	protected int getLayoutResourceId() {
		return R.layout.smart_search_no_result_view;
	}
	@Override
	protected void onLoginReset() {
	}
	@Override
	protected void onConnected() {
	}
	@Override
	protected void onLoggedIn() {
	}
	@Override
	protected void setTextSizeAndLayoutParams(ScreenAdapter adapter) {
		// Uses a scaled adapter from the context instead of the one passed in, and adapts only the
		// outer layout and the message text.
		ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(this.getContext());
		screenAdapter.adaptView(this.findViewById(R.id.no_result_layout));
		screenAdapter.adaptView(this.findViewById(R.id.no_result_text));
	}
	@Override
	protected void initViews(LayoutInflater inflater) {
		noResultTextView = (TextView) this.findViewById(R.id.no_result_text);
		resultRecyclerView = (RecyclerView) this.findViewById(R.id.redirect_recycler_view);

		recommendedTitleView = (TextView) this.findViewById(R.id.recommended_symbols_title);
		metroSymbolAddView = (MetroSymbolAddView) this.findViewById(R.id.metro_symbol_add_view);
	}
	@Override
	protected void initListeners() {
	}
	@Override
	protected void initData() {
		// symbolSource and addViewListener are final fields, set before init() runs in the
		// constructor body, so they are non-null here.
		metroSymbolAddView.setDataSource(symbolSource, addViewListener);
	}
	// metro symbol data source
	private final MetroSymbolAddView.SymbolDataSource symbolSource = new MetroSymbolAddView.SymbolDataSource() {
		@Override
		public ArrayList<SymbolObj> getSymbols() {
			// Null until setCallbacks supplies a provider.
			if(provider==null)
				return null;
			return provider.getSymbols(showType);
		}
		@Override
		public boolean isExchangeShown() {
			// Exchange display is always turned off for the recommended symbols here.
			return false;
		}
	};
	// metro symbol add listener
	private final MetroSymbolAddView.SymbolActionListener addViewListener = new MetroSymbolAddView.SymbolActionListener() {
		@Override
		public void onSymbolAdded(SymbolObj symbol) {
			// Additions are dropped while no listener is set.
			if(listener==null)
				return;

			listener.onSymbolAdded(symbol);
		}
		@Override
		public void onSymbolRemoved(SymbolObj symbol) {
			listener.onSymbolRemoved(symbol);
		}
	};

	/****************** Inner classes: TypeAdapter & TypeViewHolder ******************/
	private class TypeAdapter extends RecyclerView.Adapter<TypeViewHolder> {
		private ArrayList<String> typeNames;
		/**
		 * A null list is allowed; getItemCount reports it as zero rows.
		 */
		public TypeAdapter(ArrayList<String> names){
			this.typeNames  = names;
		}
		public void setTypeNames(ArrayList<String> names) {
			this.typeNames = names;
		}
		@Override
		public int getItemCount() {
			if(typeNames==null)
				return 0;
			return typeNames.size();
		}
		@Override
		public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View itemView = inflater.inflate(R.layout.quote_smart_result_redirect_item, parent, false);
			TypeViewHolder vh = new TypeViewHolder(itemView);
			// One listener instance serves every row; the row is identified by the tag set in
			// onBindViewHolder.
			vh.typeButton.setOnClickListener(itemClickListener);
			return vh;
		}
		@Override
		public void onBindViewHolder(TypeViewHolder holder, int position) {
			String typeName = typeNames.get(position);
			// A null name leaves a recycled button with its earlier text and tag.
			if (typeName == null)
				return;

			holder.typeButton.setText(typeName);
			holder.typeButton.setTag(position);
		}

		private final View.OnClickListener itemClickListener = new View.OnClickListener() {
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.redirect_item_button)	{
					// The tag holds the bound row position; with showType it tells the listener
					// which type list and which row were tapped.
					int position = (Integer)v.getTag();
					listener.onTypeItemClick(showType, position);
				}
				// Analytics tracking runs on every click, after any callback.
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};
	}
	private static class TypeViewHolder extends RecyclerView.ViewHolder {
		Button typeButton;

		public TypeViewHolder(View itemView) {
			super(itemView);
			typeButton = itemView.findViewById(R.id.redirect_item_button);
		}
	}
}

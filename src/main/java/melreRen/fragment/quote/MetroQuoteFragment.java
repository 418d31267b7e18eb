/*
 * Shows one page of quote tiles in a grid, with the quotes for that page supplied by a host parent
 * fragment or activity. loadRows copies the host's list into quotes, builds quote_rows_model
 * (quote rows, then an optional blank row and two footer rows) and positionMap (key to row index),
 * and QuoteGridAdapter binds each cell either as a quote with price, change and trend visuals or
 * as a footer. Symbol subscriptions are driven by GridSelectionHelper2 through key_provider and
 * itemUpdater. Symbol update callbacks look up positionMap and rebind only the on-screen cell. A
 * self-reposting runnable polls every item through checkAllSettled, moving items between service
 * ids 122 and 16, and stops once none is pending.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.colors.SymbolColors;
import app.quote2.StockItem;
import com.midero.wellaBex.R;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper2;
import ui.TextSizer;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.VerticalScrollGridView;

/**
 * The data callbacks and lifecycle steps are overrides of MBkUIFragment; dataManager and
 * requestQueue are used here without being declared, so they come from that base class.
 */
public class MetroQuoteFragment extends MBkUIFragment {
	/**
	 * Fresh copy of the host's list for this page: null before the first load and after a
	 * disconnect. Quote rows are added first and in the same order, so an index here is also a row
	 * index in quote_rows_model.
	 */
	private ArrayList<StockItem> quotes;
	/**
	 * Only the empty-state button forwards anything (to onFooterActionB), but every click is
	 * passed to the tracking helper.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View view) {
			if (view.getId() == R.id.empty_button) {
				MetroQuoteFragment.this.listener.onFooterActionB(MetroQuoteFragment.this);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	};
	/**
	 * Gives the selection helper a count and a string key per index, returning null for a missing
	 * list, an out-of-range index or a null item so the helper can skip it; serviceId 16 with
	 * symbol "ABC" gives "16_ABC".
	 */
	private GridSelectionHelper2.KeyProvider key_provider = new GridSelectionHelper2.KeyProvider() {

		@Override
		public int count() {
			return (MetroQuoteFragment.this.quotes == null) ? (0) : (MetroQuoteFragment.this.quotes.size());
		}

		@Override
		public String itemAt(int idx) {
			if (MetroQuoteFragment.this.quotes == null) {
				return null;
			}
			if (idx >= MetroQuoteFragment.this.quotes.size()) {
				return null;
			}
			StockItem si = (StockItem) MetroQuoteFragment.this.quotes.get(idx);

			if (si == null) {
				return null;
			}
			// Byte.toString prints signed decimal, so this matches the int-based keys built in
			// loadRows and positionMap lookups stay consistent.
			return Byte.toString(si.serviceId) +"_" + si.symbolId;
		}

	};
	/**
	 * Callback the selection helper holds; it returns true only when it newly registers a symbol,
	 * and the field item keeps the last item it examined.
	 */
	private GridSelectionHelper2.GridItemUpdater itemUpdater = new GridSelectionHelper2.GridItemUpdater() {

		StockItem item = null;

		@Override
		public boolean isVisible(int idx) {
			if (idx >= MetroQuoteFragment.this.quotes.size() || idx < 0) return false;

			// No subscription is attempted until the inherited dataManager exists.
			if( dataManager == null )	return false;
			item = (StockItem) MetroQuoteFragment.this.quotes.get(idx);
			String key = MetroQuoteFragment.this.selectionManager.keyOf(item);
			// On the first sighting the item is registered and seeded with current data and market
			// status; without seeding, bindRow returns early on a null symbolInfo and the cell
			// stays unfilled.
			if (false == MetroQuoteFragment.this.selectionManager.isLoaded(key)) {
				requestQueue.regSymbol(item.serviceId, item.symbolId);
				item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
				item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));
				return true;
			} else {
				return false; // already subscribed
			}
		}
	};
	// TAB page host (Activity or Fragment) provide data and feature flags et al.
	private QuoteFragmentHost host = null;
	// notifications for TAB page host (Activity or Fragment) implement
	private QuoteFragmentListener listener = null;
    /**
     * Set in initViews and used by the adapter to get a LayoutInflater.
     */
    private Context context = null;
	private VerticalScrollGridView gridView = null;
	private QuoteGridAdapter quoteGridAdapterTPocket = null;
	private ScreenAdapter screenAdapter = null;
	/**
	 * A no-argument Handler is bound to the looper of the thread that constructs the fragment; it
	 * schedules refreshRunnable.
	 */
	private android.os.Handler handler = new android.os.Handler();
	/**
	 * Keys follow the "serviceId_symbolId" form; items with serviceId -15 get no entry, so update
	 * callbacks for them never redraw a cell. promoteRow and demoteRow move an entry to a new key
	 * while keeping its index.
	 */
	private HashMap<String, Integer> positionMap = new HashMap<String, Integer>();// symbol => position
	/**
	 * Replaced in loadRows by screenAdapter.scaleY(89.0) and read only when a new cell is
	 * inflated.
	 */
	private int rowHeight = android.widget.GridView.LayoutParams.WRAP_CONTENT;//-2
	/**
	 * Size reference shared by every name label's TextSizer; stays null until my_size_callback
	 * reports a non-null value.
	 */
	private Integer n_size_ref = null;
	/**
	 * One grid cell of the model; type decides whether getView binds it as a quote or hands it to
	 * bindFooter.
	 */
	private class QuoteRow {
		StockItem quote = null; // null for visual separators
		int type = VIEW_TYPE_QUOTE;
	}
	/**
	 * For 3 quotes with a footer the model holds 3 quote rows, 1 blank, then the black and red
	 * footers: 6 cells.
	 */
	private ArrayList<QuoteRow> quote_rows_model = new ArrayList<>();
	/**
	 * -1 until setupListeners reads it from the host; both -1 and 0 leave the layout's own icon in
	 * place.
	 */
	private int emptyIconRes = -1;
	private ImageButton emptyButton = null;
	private LinearLayout emptyLayout = null;
	/**
	 * Created lazily in loadRows and dropped on disconnect; several methods dereference it
	 * directly, so they rely on loadRows having run since the last connect.
	 */
	private GridSelectionHelper2 selectionManager = null;


    @Override
    protected void onDataReady() {
        // Rows are built before the runnable is posted because checkAllSettled iterates quotes;
        // the listener hears onAttached only after both.
        loadRows();
        handler.post(refreshRunnable);
        if (listener != null) {
            listener.onAttached();
        }
    }

    @Override
    protected void onQuoteDisconnected(){
        // Unsubscribing has to come first because it walks quotes and the helper, which are nulled
        // just below; removing the runnable stops polling over a null list.
        unsubscribeAll();
        quote_rows_model.clear();
        selectionManager = null;
        quotes = null;
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.metro_quote_fragment;
    }

    @Override
    protected void initViews(android.view.LayoutInflater inflater, android.view.View v){
        // onAttach runs before the view is created, so host is normally known here. Clearing the
        // model and calling setupGridView gives the new grid a fresh adapter over an empty model;
        // setupGridView does nothing without a host.
        context = getActivity();
        emptyButton = (ImageButton)v.findViewById(R.id.empty_button);
        emptyButton.setOnClickListener(clickListener);
        emptyLayout = (LinearLayout)v.findViewById(R.id.empty_layout);
        gridView = (VerticalScrollGridView) v.findViewById(R.id.quote_grid);
        // Without a footer the empty-state area, whose button triggers a footer action, is hidden.
        if ((host != null) && (false == host.hasFooter())) {
            emptyLayout.setVisibility(View.GONE);
        }

        if (quote_rows_model != null) {
            quote_rows_model.clear();
        }
        setupGridView();
    }

    @Override
    protected void initChildFragments(FragmentManager fm, android.view.View v){

    }

    @Override
    protected void setupListeners(android.view.View v){
        if( host != null)	{
            // Read here so loadRows can put the host's icon on the empty-state button.
            emptyIconRes = host.getEmptyIconRes();
        }
    }

    @Override
    protected void applyTheme(android.view.View v, ScreenAdapter adapter) {
        // loadRows and getView use screenAdapter without a null check, so this has to run before
        // data is loaded or cells are inflated.
        this.screenAdapter = adapter;

        adapter.adaptView(emptyButton);
    }

    /**
     * onFooterActionA comes from the red footer, onFooterActionB from the black footer or the
     * empty-state button, onOrderRequest from a quote tile's click areas.
     */
    public interface QuoteFragmentListener {    
        void onOrderRequest(byte service_id, String symbol_id, String symbol_name, boolean is_synthetic, int type, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType is_bs);
        void onFooterActionA(MetroQuoteFragment fragment);
        void onRowClick(MetroQuoteFragment fragment, byte service_id, String symbol_id, boolean is_synthetic);	
        void onFooterActionB(MetroQuoteFragment fragment);
        void onDataLoaded(MetroQuoteFragment fragment, ArrayList<StockItem> quotes);
        void onAttached();
    };

	/**
	 * Supplies the quotes for a page index plus grid geometry and display flags; getQuotes2 is
	 * called with this fragment's PageIndex argument.
	 */
	public interface QuoteFragmentHost  {    
		boolean hasFooter();
		boolean showsSymbolName(byte service_id);
		ArrayList<StockItem> getQuotes2(int datapage_index);
		int getVerticalSpacing();
		int getHorizontalSpacing();
		android.graphics.Rect getPadding();
		boolean isActive();
		boolean isPriceHighlighted();
		boolean isEditable();
		int getColumnCount();
		int getEmptyIconRes();
		boolean isEmptyState();		
	}


    @Override
	public void onAttach(android.app.Activity activity) {
		// The parent fragment is checked before the activity, so when both implement an interface
		// the activity's assignment wins.
		super.onAttach(activity);
		// Coupling with Fragment handler and listener
		Fragment page_parent = getParentFragment();

		// optional Fragment host
		if (page_parent instanceof QuoteFragmentHost) {
			host = (QuoteFragmentHost) page_parent;
		} 
		if (page_parent instanceof QuoteFragmentListener) {
			listener = (QuoteFragmentListener) page_parent;
		} 
		// optional Activity host
		if (activity instanceof QuoteFragmentHost) {
			host = (QuoteFragmentHost) activity;
		}
		if (activity instanceof QuoteFragmentListener) {
			listener = (QuoteFragmentListener) activity;
		}
	}

    @Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach; the click listeners and refreshRunnable check these for null before
		// use.
		host = null;
		listener = null;
		itemUpdater = null;
	}


    private int getPageIndex() {
        // Without arguments or without a "PageIndex" key the page index is 0.
        if (this.getArguments() == null) {
            return 0;
        }
        return this.getArguments().getInt("PageIndex", 0);
    }

	/**
	 * Values for QuoteRow.type; only VIEW_TYPE_QUOTE is bound by bindRow. The adapter declares no
	 * view types, so a recycled cell may carry any type and each bind resets the parts it uses.
	 */
	private static final int VIEW_TYPE_BLANK = 0;
	private static final int VIEW_TYPE_QUOTE = 1;
	private static final int VIEW_TYPE_FOOTER_BLACK = 2;
	private static final int VIEW_TYPE_FOOTER_RED = 3;

	private void loadRows() {
		// Without a host the previous model and views stay as they are.
		if (host == null) return;

		if (quoteGridAdapterTPocket == null) {
			setupGridView();
		}

		if (quotes!= null) {
			quotes = null;
		}
        rowHeight = screenAdapter.scaleY(89.0);

        if (quote_rows_model != null){
        	quote_rows_model.clear();
		};
		positionMap.clear();

		// New Source
 		ArrayList<StockItem> new_quotes = new ArrayList<StockItem>();
		new_quotes.clear();
        // Data source
		ArrayList<StockItem> host_quotes = host.getQuotes2(getPageIndex());
		for (StockItem stockInfo : host_quotes) {
			new_quotes.add(stockInfo);
		}
		quotes = new_quotes;
		int n_quotes = new_quotes.size();
		if (quotes != null){
			// The empty-state area replaces the grid only when the host asks for it and the page
			// has no quotes; otherwise the grid is shown.
			if( (true == host.isEmptyState()) && (0 == n_quotes)){
                emptyLayout.setVisibility(View.VISIBLE);
				if (-1 != emptyIconRes && emptyIconRes != 0){
					emptyButton.setImageResource(emptyIconRes);
				}                
				gridView.setVisibility(View.GONE);
			} else {                
                emptyLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
			// selection controller
			if (null == selectionManager) {
				selectionManager = new GridSelectionHelper2(1, key_provider, itemUpdater);
			}
			// data model
			for (int pos = 0 ; pos < n_quotes ; pos++ ) {
				StockItem newItem = quotes.get(pos);
				// Items with serviceId -15 still get a cell but no positionMap entry.
				if ( newItem.serviceId != -15){
                    String group_key = ((int)newItem.serviceId)+ "_" + newItem.symbolId;
					positionMap.put(group_key, pos);// new entry || update position
                }

                QuoteRow new_row = new QuoteRow();
                new_row.quote = newItem;
                new_row.type = VIEW_TYPE_QUOTE;
                quote_rows_model.add(new_row);
            }
		}   
		// footer
		if( host.hasFooter() ) {
			// add an empty row for alignment (odd m, even {m+1, m+2})
			if( (0!=n_quotes) && (0!=(n_quotes % 2)) )	{
                QuoteRow new_row = new QuoteRow();
                new_row.quote = null;
                new_row.type = VIEW_TYPE_BLANK;
                quote_rows_model.add(new_row);
			}
            QuoteRow new_row_footer_black = new QuoteRow();
            new_row_footer_black.quote = null;
            new_row_footer_black.type = VIEW_TYPE_FOOTER_BLACK;
            quote_rows_model.add(new_row_footer_black);
            QuoteRow new_row_footer_red = new QuoteRow();
            new_row_footer_red.quote = null;
            new_row_footer_red.type = VIEW_TYPE_FOOTER_RED;
            quote_rows_model.add(new_row_footer_red);
		}
		// update view.
		if ( null != quoteGridAdapterTPocket) {
			quoteGridAdapterTPocket.notifyDataSetChanged();
		}
	}

	private void setupGridView() {        
		// Column count, spacing and padding come from the host on every call; the grid must
		// already have been found in initViews.
		if( host == null ) return;

       	Rect padding = new Rect();
	    gridView.setOverScrollMode(VerticalScrollGridView.OVER_SCROLL_NEVER);
	    gridView.setNumColumns(host.getColumnCount());
	    //Spacing
	    gridView.setHorizontalSpacing(host.getHorizontalSpacing());
	    gridView.setVerticalSpacing(host.getVerticalSpacing());
	    if (host.getPadding() != null) {
	    	padding = host.getPadding();
	    	gridView.setPadding(padding.left, padding.top, padding.right, padding.bottom );
	    }
           
		// A new adapter is attached every time this runs; loadRows calls it only when no adapter
		// exists yet.
		quoteGridAdapterTPocket = null;
		quoteGridAdapterTPocket = new QuoteGridAdapter();
		gridView.setAdapter(quoteGridAdapterTPocket);
		quoteGridAdapterTPocket.notifyDataSetChanged();
    }

	class QuoteGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (quote_rows_model != null) {
				return quote_rows_model.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (quote_rows_model != null) {
				return quote_rows_model.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			
			// Every position the grid binds is reported to the selection helper, which was built
			// with key_provider and itemUpdater.
			if( MetroQuoteFragment.this.selectionManager != null ) {
				MetroQuoteFragment.this.selectionManager.updateRange(position);
			}
			ViewHolder holder = null;
			// A new cell is inflated and sized once; recycled cells take their cached views from
			// the tag.
			if (row == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(context);
				row = inflater.inflate(R.layout.metro_quote_item, parent, false);
				holder.rootLayout = (LinearLayout) row.findViewById(R.id.cell_root);
				holder.rootLayout.setAlpha(0f);
				holder.footerRow  = (RelativeLayout)row.findViewById(R.id.footer_row);
				holder.hiddenClick = (RelativeLayout)row.findViewById(R.id.hidden_click);
				holder.priceHolder = (LinearLayout)row.findViewById(R.id.price_holder);
				holder.contentBar=(RelativeLayout)row.findViewById(R.id.content_bar);
				holder.sideGreen = (LinearLayout)row.findViewById(R.id.side_green);
				holder.sideRed = (LinearLayout)row.findViewById(R.id.side_red);
				holder.sideBlue = (LinearLayout)row.findViewById(R.id.side_blue);
				holder.clickArea  = (LinearLayout)row.findViewById(R.id.click_area);
				holder.nameText = (TextView) row.findViewById(R.id.name_text);
				holder.lastPriceText = (TextView) row.findViewById(R.id.last_price_text);
				holder.rowHolder = (LinearLayout)row.findViewById(R.id.row_holder);
				holder.changeText = (TextView) row.findViewById(R.id.change_text);
				holder.changePctText = (TextView) row.findViewById(R.id.change_pct_text);
				holder.footerText = (TextView) row.findViewById(R.id.footer_text);
				holder.iconView = (ImageView) row.findViewById(R.id.icon_view);
	            
				//Adapt text size and image size
				screenAdapter.adaptView(holder.iconView);
                screenAdapter.adaptTextViewText(14.0, holder.nameText);
                screenAdapter.adaptTextViewText(30.0, holder.lastPriceText);
                screenAdapter.adaptTextViewText(12.0, holder.changeText);
                screenAdapter.adaptTextViewText(12.0, holder.changePctText);
                screenAdapter.adaptTextViewText(12.0, holder.footerText);
				// Adapt row height
	        	holder.iconView.getLayoutParams().height = screenAdapter.scaleY(16.0);
	        	holder.nameText.getLayoutParams().height = screenAdapter.scaleY(26.0);
	        	holder.sideBlue.getLayoutParams().height = screenAdapter.scaleY(26.0);
				// Adapt left and right padding
	            LinearLayout.LayoutParams holderLp = (LinearLayout.LayoutParams)holder.priceHolder.getLayoutParams();
				if(holderLp != null){
	            	holderLp.setMargins(screenAdapter.scaleX(6.0), 0, screenAdapter.scaleX(6.0), 0);
				}
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.lastPriceText.getLayoutParams();
				if (params != null) {
					params.setMargins(0, screenAdapter.scaleY(2.0), 0, 0);
				}
			    	
				// The cell height is fixed from rowHeight when the cell is inflated, so a recycled
				// cell keeps the height it was created with.
				final AbsListView.LayoutParams rowView_params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
				FrameLayout cell_frame = (FrameLayout)row.findViewById(R.id.cell_frame);
				cell_frame.setLayoutParams(rowView_params);
                                                                                                                    	    
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			// The title icon is hidden on every bind and only bindRow shows it again, so a
			// recycled cell does not keep an icon from its previous quote.
			holder.iconView.setVisibility(View.GONE);

			// Guards against positions the grid still asks for after the model has shrunk.
			if( quote_rows_model.size() <= position) {
			        return row;
			}

            QuoteRow view_model = quote_rows_model.get(position);
            StockItem quote = null;

			// A quote-typed row with no item falls through to bindFooter, whose last branch draws
			// it as a blank cell.
			if( (VIEW_TYPE_QUOTE == view_model.type) && (null != (quote = view_model.quote)) )  {
                bindRow(position, row, holder, quote,false);
            } else {
                bindFooter(row, holder, view_model);
            }
			// rowClickListener reads this to find the model row of the clicked cell.
			holder.position = position;
			return row;
		}

        /**
         * Called from getView with playAnimation false and from refreshRowView with true; nothing
         * past the visibility reset is bound while the quote has no symbolInfo.
         */
        public void bindRow(int position, View row, ViewHolder holder, StockItem quote, Boolean playAnimation) {
            //container show or hide
            holder.contentBar.setVisibility(LinearLayout.VISIBLE);
            holder.sideRed.setVisibility(LinearLayout.VISIBLE);
            holder.footerRow.setVisibility(LinearLayout.GONE);
            holder.rootLayout.setAlpha(0f);

            // The fade is played only for live updates that reach refreshRowView and only when the
            // host is editable.
            if (host.isEditable() && playAnimation) {
            	MetroQuoteFragment.this.fadeOut(holder.rootLayout);
            }

            if (quote.symbolInfo == null) return;

            Boolean is_synthetic = SymbolColors.isFlagged(quote.serviceId, quote.symbolId);
            String label =quote.name;
            String sinfo_name = quote.symbolInfo.getText(47); /* real name */
            // The item's name is used unless the host hides names for this service and symbol text
            // 47 is non-empty, in which case that text replaces it.
            if( host != null && false == host.showsSymbolName(quote.serviceId) ) {
                if ((sinfo_name != null) && !sinfo_name.isEmpty()) {
                    label = sinfo_name;
                }
            }
            if ((label == null) || label.isEmpty()) {
                // note: alias is not provided
                holder.nameText.setText("");
                if (quote.symbolId != null) {
                    holder.nameText.setText(quote.symbolId);
                }
            } else {
                holder.nameText.setTextColor(Color.WHITE);

	            	// Service 16 (when not flagged) and 122 show label plus symbol, e.g. "Foo
	            	// 123", unless TextSizer finds the label long; 21 and 31 show only the symbol
	            	// unless it starts with "#"; all others show the label.
	            	if ((!is_synthetic && quote.serviceId == 16) || quote.serviceId == 122) {
	            		if (!TextSizer.isLongText(label)) {
		            		holder.nameText.setText(label + " " + quote.symbolId);
	            		} else {	
		            		holder.nameText.setText(label);
		            	}
	            	} else if ((quote.serviceId == 21 || quote.serviceId == 31) && !quote.symbolId.startsWith("#")) {
	            		holder.nameText.setText(quote.symbolId);
	            	} else {
	            		holder.nameText.setText(label);
	            	}

	            	// "L" and "S" pick an icon; any other non-null title shows the icon view with
	            	// whatever background it already had.
	            	if (quote.title != null){
		            	holder.iconView.setVisibility(View.VISIBLE);
	            		if(quote.title.equals("L")){
	            			holder.iconView.setBackgroundResource(R.drawable.icon_long);
	            		} else if (quote.title.equals("S")){
	            			holder.iconView.setBackgroundResource(R.drawable.icon_short);
	            		}
	            	}
            }
            // auto shrink text size if needed.
			if (holder.nameSizer != null) {
				holder.nameText.removeOnLayoutChangeListener(holder.nameSizer);
			}
			holder.nameSizer = new TextSizer(holder.nameText, 14.0, MetroQuoteFragment.this.n_size_ref, MetroQuoteFragment.this.my_size_callback, screenAdapter);
			holder.nameText.addOnLayoutChangeListener(holder.nameSizer);
			// Applies the current shared size reference at once rather than waiting for the next
			// layout pass.
			TextSizer.applySize(screenAdapter, holder.nameText, MetroQuoteFragment.this.n_size_ref, 14.0, 13.0);

            // pre-bind settings
			BidAskPresenter bidAskPresenter = new BidAskPresenter(quote.symbolInfo, quote.extraInfo);
            bidAskPresenter.bind(holder.nameText);

			// In bid mode with field 84 non-zero the cell shows fields 83, 116 and 117; otherwise
			// fields 0, 6 and 7, with ChangeFormatter also applied to the price.
			if(bidAskPresenter.isBidMode() && 0.0 != quote.symbolInfo.getValue(84)) {
				PriceTextView.bindPriceDefault(holder.lastPriceText, quote.symbolInfo, 83);
				PriceTextView.bindPriceSignedDefault(holder.changeText, quote.symbolInfo, 116, MetroQuoteFragment.this.getActivity(), MetroQuoteFragment.this.screenAdapter.scaleY(11.0));
				PriceTextView.bindPriceSignedDefault(holder.changePctText, quote.symbolInfo, 117, MetroQuoteFragment.this.getActivity(), MetroQuoteFragment.this.screenAdapter.scaleY(11.0));
			} else {
            	PriceTextView.bindPriceDefault(holder.lastPriceText, quote.symbolInfo, 0);
            	(new ChangeFormatter(quote.symbolInfo)).apply(holder.lastPriceText);
				PriceTextView.bindPriceSignedDefault(holder.changeText, quote.symbolInfo, 6, MetroQuoteFragment.this.getActivity(), MetroQuoteFragment.this.screenAdapter.scaleY(11.0));
				PriceTextView.bindPriceSignedDefault(holder.changePctText, quote.symbolInfo, 7, MetroQuoteFragment.this.getActivity(), MetroQuoteFragment.this.screenAdapter.scaleY(11.0));
            }

			// Shrink text sizes if needed
			int new_size = 0;
			// 1. price
			new_size = TextSizer.fitSize(holder.lastPriceText, screenAdapter.scaleX(124.0));
			TextSizer.applySize(screenAdapter, holder.lastPriceText, new_size, 30.0, 20.0);

			// 2. change text
			new_size = holder.rowHolder.getWidth() - screenAdapter.scaleX(11.0);
			TextSizer.applySize(screenAdapter, holder.changeText, new_size, 12.0, 10.0);
			// 3. change pct text
			new_size = TextSizer.fitSize(holder.changePctText, screenAdapter.scaleX(45.0));
			TextSizer.applySize(screenAdapter, holder.changePctText, new_size, 12.0, 10.0);

			// paint priceholder background
			int change_trend;
			if( bidAskPresenter.isBidMode() && 0.0 !=  quote.symbolInfo.getValue(83) ) {
				change_trend = quote.symbolInfo.getTrendState(83);
			} else {
				change_trend = quote.symbolInfo.getTrendState(0);
			}
			// States 0 and 1 differ only in the green side bar; 3 and 4 gray out all three texts
			// and use lock bars, adding a lock icon to the change text when field 6's trend is 0
			// or 1 respectively; any other state uses the plain bars.
			switch (change_trend) {
			case 0:
				holder.sideRed.setBackgroundResource(R.drawable.bar_normal);
				holder.sideGreen.setBackgroundResource(R.drawable.side_green);
				holder.sideBlue.setBackgroundResource(R.drawable.side_blue);
				holder.sideRed.setAlpha(1f);
				holder.sideBlue.setAlpha(1f);
				break;
			case 1:
				holder.sideRed.setBackgroundResource(R.drawable.bar_normal);
				holder.sideGreen.setBackgroundResource(R.drawable.side_pale_green);
				holder.sideBlue.setBackgroundResource(R.drawable.side_blue);
				holder.sideRed.setAlpha(1f);
				holder.sideBlue.setAlpha(1f);
				break;
			case 3: {
				holder.changeText.setTextColor(SymbolColors.colorLightGray);
				holder.changePctText.setTextColor(SymbolColors.colorLightGray);
				holder.lastPriceText.setTextColor(SymbolColors.colorLightGray);
				holder.sideRed.setBackgroundResource(R.drawable.bar_lock_up);
				holder.sideGreen.setBackgroundResource(R.drawable.side_normal);
				holder.sideBlue.setBackgroundResource(R.drawable.side_blue);
				holder.sideRed.setAlpha(.7f);
				holder.sideBlue.setAlpha(1f);

				if (quote.symbolInfo.getTrendState(6) == 0)
				{
					Drawable LockU = MetroQuoteFragment.this.getActivity().getResources().getDrawable(R.drawable.icon_lock_up);
					// The icon gap is 30% of the scaled 11-unit size: if scaleY(11.0) is 22, the
					// padding is (int) 6.6 = 6.
					holder.changeText.setCompoundDrawablePadding((int)(0.3*MetroQuoteFragment.this.screenAdapter.scaleY(11.0)));
					LockU.setBounds(0, 0, MetroQuoteFragment.this.screenAdapter.scaleY(11.0), MetroQuoteFragment.this.screenAdapter.scaleY(11.0));
					holder.changeText.setCompoundDrawables(null, null, LockU, null);	 
				}
				break;
			}
			case 4: {
				holder.changeText.setTextColor(SymbolColors.colorLightGray);
				holder.changePctText.setTextColor(SymbolColors.colorLightGray);
				holder.lastPriceText.setTextColor(SymbolColors.colorLightGray);
				holder.sideRed.setBackgroundResource(R.drawable.bar_lock_down);
				holder.sideGreen.setBackgroundResource(R.drawable.side_normal);
				holder.sideBlue.setBackgroundResource(R.drawable.side_blue);
				holder.sideRed.setAlpha(.7f);
				holder.sideBlue.setAlpha(1f);

				if (quote.symbolInfo.getTrendState(6) == 1)
				{
					Drawable LockD = MetroQuoteFragment.this.getActivity().getResources().getDrawable(R.drawable.icon_lock_down);
					holder.changeText.setCompoundDrawablePadding((int)(0.3*MetroQuoteFragment.this.screenAdapter.scaleY(11.0)));
					LockD.setBounds(0, 0, MetroQuoteFragment.this.screenAdapter.scaleY(11.0), MetroQuoteFragment.this.screenAdapter.scaleY(11.0));
					holder.changeText.setCompoundDrawables(null, null, LockD, null);	
				}
				break;
			}
			default:
				holder.sideGreen.setBackgroundResource(R.drawable.side_normal);
				holder.sideRed.setBackgroundResource(R.drawable.bar_normal);
				holder.sideBlue.setBackgroundResource(R.drawable.side_blue);
				holder.sideRed.setAlpha(1f);
				holder.sideBlue.setAlpha(1f);
				break;
			}

			holder.lastPriceText.setBackgroundResource(R.drawable.price_background);
			// assign new click listenter with position info.
			holder.hiddenClick.setOnClickListener(new ItemClickListener(position, 47));
			int which_listener = (bidAskPresenter.isBidMode() && 0.0 !=  quote.symbolInfo.getValue(83))?(83):(0);
			holder.clickArea.setOnClickListener(new ItemClickListener(position, which_listener));
			// colorful warning text or normal color.
			if( (true == quote.symbolInfo.hasWarnings()) && (host != null) && (true == host.isPriceHighlighted()) ) {
				holder.nameText.setTextColor(SymbolColors.colorRed);
			} else {
				switch (quote.serviceId) {
				case 15:
				case 22:
                    holder.nameText.setTextColor(SymbolColors.colorPaleGray);
					break;
				case 122:
						holder.nameText.setTextColor(SymbolColors.colorCyan);
						break;
				default:
					holder.nameText.setTextColor(Color.WHITE);
				}
			}
		}

        /**
         * INVISIBLE keeps the quote parts' layout space, so footer cells keep the quote cell's
         * shape; a blank row also hides the footer strip.
         */
        public void bindFooter(View row, ViewHolder holder, QuoteRow model) {
            // footer related
            holder.contentBar.setVisibility(LinearLayout.INVISIBLE);
            holder.sideRed.setVisibility(LinearLayout.INVISIBLE);

		    if(VIEW_TYPE_FOOTER_BLACK == model.type) {
                holder.footerRow.setVisibility(LinearLayout.VISIBLE);
                holder.footerText.setBackgroundResource(R.drawable.footer_black);
            }else if(VIEW_TYPE_FOOTER_RED == model.type) {
                holder.footerRow.setVisibility(LinearLayout.VISIBLE);
                holder.footerText.setBackgroundResource(R.drawable.footer_red);
            } else {
            //blank row
                holder.footerRow.setVisibility(LinearLayout.GONE);
                holder.sideRed.setVisibility(LinearLayout.GONE);
                holder.contentBar.setVisibility(LinearLayout.INVISIBLE);
            }
        }
	}

	/**
	 * Cached child views stored as the cell's tag, plus the attached name sizer so it can be
	 * removed on the next bind, and the last bound position.
	 */
	class ViewHolder {
		LinearLayout rootLayout;
		LinearLayout priceHolder = null;
		LinearLayout rowHolder = null;
		LinearLayout sideGreen;
		LinearLayout sideRed;
		LinearLayout sideBlue;
		LinearLayout clickArea = null;
		RelativeLayout contentBar;
		RelativeLayout footerRow = null;
		RelativeLayout hiddenClick = null;
		TextView nameText = null;
		TextView lastPriceText = null;
		TextView changeText = null;
		TextView changePctText = null;
		TextView footerText = null;
		ImageView iconView;
		TextSizer nameSizer = null;
		int position = 0;
	}

	/**
	 * Captures the row position and price column at bind time; the range is checked again on click
	 * because the model may have been cleared or rebuilt since. Footers route to footer actions
	 * and quotes to onOrderRequest with is_synthetic always false.
	 */
	class ItemClickListener implements View.OnClickListener {
		private int rowPosition, columnType;

		ItemClickListener(int rowPosition, int columnType) {
			this.rowPosition = rowPosition;
			this.columnType = columnType;
		}

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if(listener != null) {
				if (rowPosition >= 0 && rowPosition < quote_rows_model.size()) {
					QuoteRow item = quote_rows_model.get(rowPosition);
					final StockItem quote = item.quote;
					if (quote == null) {
						if(item.type == VIEW_TYPE_FOOTER_RED){
							listener.onFooterActionA(MetroQuoteFragment.this);
						} else if (item.type == VIEW_TYPE_FOOTER_BLACK) {
	                        listener.onFooterActionB(MetroQuoteFragment.this);
						}
					} else {
	                    listener.onOrderRequest(quote.serviceId, quote.symbolId, quote.name, false, columnType, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
	                }
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}

	View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			// The position comes from the ViewHolder tag, so this listener only works on a view
			// that carries that tag.
			ViewHolder holder = (ViewHolder) v.getTag();
			int rowPosition = holder.position;

			if(listener != null && rowPosition >= 0 && rowPosition < quote_rows_model.size()) {
				QuoteRow item = quote_rows_model.get(rowPosition);
				final StockItem quote = item.quote;
				if (quote == null) {
					if(item.type == VIEW_TYPE_FOOTER_RED){
						listener.onFooterActionA(MetroQuoteFragment.this);
					} else if (item.type == VIEW_TYPE_FOOTER_BLACK) {
                        listener.onFooterActionB(MetroQuoteFragment.this);
					}
				} else {
					listener.onRowClick(MetroQuoteFragment.this, quote.serviceId, quote.symbolId, false);
				}				
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Only symbols the helper reports as loaded are unregistered, reference series (-15) are
	 * skipped, and the helper is reset afterwards so the next binds can subscribe again.
	 */
	private void unsubscribeAll() {
		if (quotes == null) return;
		for (StockItem quote : quotes) {
			if (quote == null) continue;
			if( (quote.serviceId == -15) ) continue; //ref series
			String symbol_name = Byte.toString(quote.serviceId)+ "_" + quote.symbolId;
			if (selectionManager.isLoaded(symbol_name) ) {
				requestQueue.unRegSymbol(quote.serviceId, quote.symbolId);
			}
		}
		if (selectionManager != null) {
			selectionManager.reset();
		}
	}

	private void fadeOut(View v) {
		// A view animation does not change the view's alpha property, so FadeOutListener sets
		// alpha itself at start and end to keep the view hidden after the 500 ms fade.
		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(500L);
		fadeOut.setAnimationListener(new FadeOutListener(v));		
		v.startAnimation(fadeOut);
	}

	public class FadeOutListener implements Animation.AnimationListener {
		View v;
		public FadeOutListener(View v) {
			this.v = v;
		}
		public void onAnimationStart(Animation animation) {
			v.setAlpha(1f);
		}
		public void onAnimationEnd(Animation animation) {
			v.setAlpha(0f);
		}
		public void onAnimationRepeat(Animation animation) {
		}
	}

	private TextSizer.SizeCallback my_size_callback = new TextSizer.SizeCallback() {
		@Override
		public void onSizeChanged(Integer shared_ref) {
			// A null report is ignored so the last known size reference is kept.
			if (shared_ref != null) {
				n_size_ref = shared_ref;				
			}
		}
	}; 

    @Override
    public void onDataReset() {
        // After all subscriptions are dropped and the helper is reset, notifying the adapter
        // rebinds the visible cells, and each rebind reports its position to the helper again.
        unsubscribeAll();
        // to trigger updating the whole grid view
        if (quoteGridAdapterTPocket != null) {
            quoteGridAdapterTPocket.notifyDataSetChanged();
        }
    }

    @Override
    public void onSymbolsChanged(byte service_id, String symbol_id, ArrayList<Integer> changed_column_ids) {
        // Both symbol callbacks take the same path, so changed and updated columns are handled
        // alike.
        updateQuoteChange(service_id,  symbol_id, changed_column_ids);
    }

    @Override
    public void onSymbolsUpdated(byte service_id, String symbol_id, ArrayList<Integer> changed_column_ids) {
        updateQuoteChange(service_id,  symbol_id, changed_column_ids);
    }

	/**
	 * Concatenating a byte prints decimal, so the key matches positionMap. A selected item with
	 * any changed column is passed to notifyRowChanged; the mapped cell is then redrawn even when
	 * the change list is empty.
	 */
	private synchronized void updateQuoteChange(byte service_id, String symbol_id, ArrayList<Integer> changed_column_ids) {

		String key = service_id+"_"+symbol_id;
		if(changed_column_ids.size() > 0 ) {
			Integer pp = positionMap.get(key);
			if( pp != null ) {
				int i = pp;
				StockItem item = quotes.get(i);
				if(item.selected) {
					notifyRowChanged(item);
				}
			}
		}

        if (positionMap == null) return;
        if (positionMap.get(key)== null) return;
        //update grid views
        refreshRowView(positionMap.get(key));
	}

    private void refreshRowView(int visible_index) {
        // Nothing is drawn before an adapter, a grid and a non-empty model exist.
        if ((quoteGridAdapterTPocket == null) || (gridView== null) || (quote_rows_model == null)) return;
        if (quote_rows_model.size() == 0) return;
        QuoteRow row_model = quote_rows_model.get(visible_index);

        //Read the absolute position of the visible range.
        int visible_range_start = gridView.getFirstVisiblePosition();
        // Adapter positions are turned into child indexes: with the first visible position at 4,
        // index 6 is child 2. Off-screen rows have no child and are skipped until the grid binds
        // them again.
        View view_target = gridView.getChildAt(visible_index - visible_range_start);
        if (view_target != null) {
            // fast binding via view id directly, without iterating the whole grid.
            ViewHolder holder = (ViewHolder)view_target.getTag();
            quoteGridAdapterTPocket.bindRow(visible_index, view_target, holder, row_model.quote, true);
        }
    }

    private Runnable refreshRunnable = new Runnable() {
		private final int delayMs = 500;
		@Override
		public void run() {
			// Returning without reposting while the host is inactive stops polling until
			// onDataReady posts the runnable again.
			if( (host == null) ||
                (host.isActive() == false) ) return;

			boolean all_settled = MetroQuoteFragment.this.checkAllSettled();
			// Polling stops once nothing is pending and continues every 500 ms otherwise.
			if(all_settled == true ) { //no pending quotes, to save wakeups
				handler.removeCallbacks(this);
			} else {
				handler.postDelayed(this, delayMs);
			}
		}
	};

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 100:
                    listener.onDataLoaded(MetroQuoteFragment.this, quotes);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

	// true when no item is still waiting for its transition
	private boolean checkAllSettled(){
		// A full item that is selected has its 122 subscription dropped and its cell redrawn. An
		// item that is not full and whose tryConsume succeeds is promoted if on 122 or demoted if
		// on 16 and selected. An item whose tryConsume fails counts as pending, making the result
		// false.
		boolean all_settled = true;
		for (StockItem symbolItem : quotes ) {
			if(symbolItem.isFull()) { // update list positions
				if( symbolItem.selected == true ){ /* reset display */
					notifyRowChanged(symbolItem);
					String key = selectionManager.keyOf(symbolItem);
					refreshRowView(positionMap.get(key));
				}
			} else {
				if( symbolItem.tryConsume() == true ) { /* move to transition zone */
					if( symbolItem.serviceId == ((byte)122) ){
						promoteRow(symbolItem);
					} else if(symbolItem.serviceId == (byte)16) {
						if( symbolItem.selected== true ) {
							demoteRow(symbolItem);
						}
					}
				} else { // pending transition
					all_settled = false;
				}
			}
		}
		return all_settled;
	}

    private void notifyRowChanged(StockItem old_item) {
        String old_key = null;
        // The key always uses service 122, whatever the item's current serviceId; this drops the
        // subscription promoteRow leaves in place when it moves an item to 16.
        old_key =  Byte.toString((byte)122) + "_" + old_item.symbolId;
        if( selectionManager.isLoaded(old_key) ) {
            requestQueue.unRegSymbol((byte)122, old_item.symbolId);
            selectionManager.getLoaded().remove(old_key);
        }

        // Reset marks
        old_item.selected = false;
        // Clearing selected stops repeat handling of the item; the posted message 100 reaches the
        // listener through messageHandler.
        Message msg = new Message();
        msg.what = 100;
        messageHandler.sendMessage(msg);
    }

    // promote a subscription for a record
	private void promoteRow(StockItem old_item) {
		String old_key = null;
		String new_key = null;
		old_key = selectionManager.keyOf(old_item);
		Integer pp = positionMap.get(old_key);
		if( pp != null ) {
			old_item.serviceId = ((byte)16);
			old_item.selected = true;
			positionMap.remove(old_key);
			new_key = selectionManager.keyOf(old_item);
			positionMap.put(new_key,pp);
			if( false == selectionManager.isLoaded(new_key) ) {
				requestQueue.regSymbol(old_item.serviceId, old_item.symbolId);
                old_item.resetCountdown();
				old_item.setSymbolInfo(requestQueue.getData(old_item.serviceId, old_item.symbolId));
				old_item.setExtraInfo(requestQueue.getMarketStatus(old_item.serviceId, old_item.symbolId));
				selectionManager.getLoaded().add(new_key);
			}
		}
	}


	/**
	 * Reverses promoteRow: the service 16 subscription is dropped if loaded, the item moves back
	 * to 122 with selected cleared, and its positionMap entry is rekeyed to the same index; no
	 * subscription is registered for the 122 key.
	 */
	private void demoteRow(StockItem old_item) {
		String old_key = null;
		String new_key = null;
		old_key = selectionManager.keyOf(old_item);
		Integer pp = positionMap.get(old_key);
		if( pp != null ) {
			if( selectionManager.isLoaded(old_key) ) {
				requestQueue.unRegSymbol(old_item.serviceId, old_item.symbolId);
				selectionManager.getLoaded().remove(old_key);
			}
			old_item.serviceId = ((byte)122);
			old_item.selected = false;
			positionMap.remove(old_key);
			new_key = (int)old_item.serviceId + "_" + old_item.symbolId;
			positionMap.put(new_key,pp);
		}
	}
}

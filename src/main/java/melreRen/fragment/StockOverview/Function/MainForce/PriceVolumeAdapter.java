/*
 * Builds ListView rows for a price-volume table. setData takes the rows (Cursor2 items) from a
 * price-volume data object, along with its maximum value, the order book and the index of the row
 * to highlight, then redraws everything. getView shows each row's x and y as the two volume
 * counts, each with a bar scaled by the maximum, and shows the price text made by formatCell. It
 * marks the selected row and colours the price: rows labelled "市價" take a colour from the sign of
 * their slot value, other rows from PriceTextView.bindPriceCompare against the book.
 */
package melreRen.fragment.StockOverview.Function.MainForce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import app.colors.SymbolColors;
import app.model.Cursor2;
import com.midero.wellaBex.R;

import com.midero.aBkManager.symbol.OriginalSignalTickPriceVolumeData;
import com.midero.aBkManager.symbol.SymbolInfo;

import ui.TextSizer;
import layout.ScaledScreenAdapter;

import java.util.ArrayList;

import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.VolumeBar;

/**
 * Package-private; MFBuyingVolumeFragment creates it and is its only user among these classes.
 */
class PriceVolumeAdapter extends BaseAdapter{

	/* Inner ViewHolder */
	
	private class RowHolder{
		
		/* Views */
		
		private TextView bidVolumeView;
		private TextView priceView;
		private TextView askVolumeView;
		private VolumeBar bidBar;
		private VolumeBar askBar;
		private View highlightView;
		
		
		/**
		 * Styles every view once, when the row is first inflated, and sets the two volume texts to
		 * auto-size uniformly with step 1 up to the scaled size of 15.
		 */
		public RowHolder(View rootView) {
			bidVolumeView = (TextView)rootView.findViewById(R.id.ITEM_TEXT_1);
			askVolumeView = (TextView)rootView.findViewById(R.id.ITEM_TEXT_2);
			priceView = (TextView)rootView.findViewById(R.id.ITEM_TEXT_3);
			bidBar = (VolumeBar)rootView.findViewById(R.id.BID_BAR);
			askBar = (VolumeBar)rootView.findViewById(R.id.ASK_BAR);
			highlightView = rootView.findViewById(R.id.HIGHLIGHT_VIEW);
			
			themeManager.adaptView(rootView.getRootView());
			themeManager.adaptTextView(bidVolumeView);
			themeManager.adaptTextView(askVolumeView);
			themeManager.adaptTextView(priceView);
			themeManager.adaptView(rootView.findViewById(R.id.ROW_4));
			themeManager.adaptView(bidBar);
			themeManager.adaptView(askBar);
			themeManager.adaptView(highlightView);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(bidVolumeView, 1, themeManager.scaleFontSize(15.0)
					, 1, 1);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(askVolumeView, 1, themeManager.scaleFontSize(15.0)
					, 1, 1);
		}
	}

	/* Methods */
	
	// Overrides: BaseAdapter
	@Override
	public int getCount() {
		// items starts as an empty list, so the count is 0 before setData.
		return items.size();
	}
	
	@Override
	public Cursor2 getItem(int position) {
		if (null != items) {
			return items.get(position);
		}
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Rows cannot be clicked or selected.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rootView;
		RowHolder holder;
		// Recycled rows reuse the holder stored in the view's tag, so findViewById and styling run
		// once per row view.
		if (convertView == null){
			rootView = LayoutInflater.from(context)
					.inflate(R.layout.MF_PRICE_VOLUME_ROW, parent, false);
			holder = new RowHolder(rootView);
			rootView.setTag(holder);
		}else{
			rootView = convertView;
			holder = (RowHolder)rootView.getTag();
		}
		
		final Cursor2 cursor = getItem(position);
		// x and y are truncated to int, so 152.8 shows as 152.
		final int outsideVolume = (int)cursor.x;
		final int insideVolume = (int)cursor.y;
		
		final String formatText = priceVolumeData.formatCell(cursor, 169);
		
		holder.bidVolumeView.setText(String.valueOf(outsideVolume));
		holder.askVolumeView.setText(String.valueOf(insideVolume));
		holder.priceView.setText(formatText);
		// maxVolume is a double, so this is floating-point division: 300 / 1200.0 gives 0.25 for
		// the bar.
		holder.bidBar.setValue(outsideVolume / maxVolume);
		holder.askBar.setValue(insideVolume / maxVolume);
		
		// The price view is fitted to 17 percent of the screen width, for example 183 px on a 1080
		// px screen; the volume views use their layout widths.
		final int screenWidth = themeManager.getMetrics().widthPixels;
		TextSizer.fitText(themeManager, holder.bidVolumeView,
				holder.bidVolumeView.getLayoutParams().width, 15.0, 12.0);
		TextSizer.fitText(themeManager, holder.askVolumeView,
				holder.askVolumeView.getLayoutParams().width, 15.0, 12.0);
		TextSizer.fitText(themeManager, holder.priceView,
				(int)(screenWidth * 0.17), 15.0, 12.0);

		// Highlight
		if (-1 != selectedIndex ){
			// Only the row equal to selectedIndex shows the highlight. With -1 this block is
			// skipped, so a recycled row keeps whatever visibility it had.
			if (position < selectedIndex || position > selectedIndex){
				holder.highlightView.setVisibility(View.GONE);
			}else{
				holder.highlightView.setVisibility(View.VISIBLE);
			}
		}
		
		//Bind price
		if (formatText.equals("市價")){
			// A positive slot value gets getTrendColor(0) and a negative one getTrendColor(1);
			// zero returns without setting a colour, so a recycled view keeps its previous one.
			if (cursor.slot.value > 0){
				holder.priceView.setTextColor(SymbolColors.getTrendColor(0));
			}else if (cursor.slot.value < 0){
				holder.priceView.setTextColor(SymbolColors.getTrendColor(1));
			}else{
				return rootView;
			}
		} else {
			// Colouring for a numeric price is done by comparing the slot value against the order
			// book.
			PriceTextView.bindPriceCompare(holder.priceView, cursor.slot.value, depthBook);
		}
		
		return rootView;
	}
	
	/* Variables */
	
	private ArrayList<Cursor2> items;
	private Context context;
	private ScaledScreenAdapter themeManager;
	private OriginalSignalTickPriceVolumeData priceVolumeData = null;
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedIndex;
	/**
	 * Divisor for both bars; each bar shows a volume as a fraction of this value.
	 */
	private double maxVolume;
	private SymbolInfo depthBook;
	
	/* Methods */
	
	public PriceVolumeAdapter(Context context){
		this.context = context;
		this.themeManager = ScaledScreenAdapter.getScaledInstance(context);
		// An empty list keeps getCount valid before the first setData.
		this.items = new ArrayList<Cursor2>();
	}
	
	@SuppressLint("NotifyDataSetChanged")
	public void setData(SymbolInfo depthBook,
			OriginalSignalTickPriceVolumeData data, int selectedIndex) {
		this.depthBook = depthBook;
		this.priceVolumeData = data;
		// data must not be null, because its rows and maximum are read right away.
		this.items = priceVolumeData.getRows();
		this.maxVolume = this.priceVolumeData.getMaxValue();
		this.selectedIndex = selectedIndex;
		// Every row is redrawn, since the rows, the maximum and the highlight can all change at
		// once.
		this.notifyDataSetChanged();
	}

}

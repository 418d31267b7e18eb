/*
 * Supplies the single header row for the order view. It holds an underline choice and a min/max
 * range in fields; setUnderline and setRange store a value and call notifyItemChanged(0), which
 * rebinds that row. Binding shows one of four underline views and passes the range to the label
 * bar. onCreateViewHolder sets context and themeManager before building the holder, because the
 * holder's constructor styles its views through themeManager.
 */
package melreRen.fragment.StockOverview.Function.MainForce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;

import melreRen.ui.component.LabelThreeBarView;

public class MFFakeOrderHeaderAdapter
extends RecyclerView.Adapter<MFFakeOrderHeaderAdapter.HeaderViewHolder>{
	
	/* Inner */
	
	class HeaderViewHolder 
	extends RecyclerView.ViewHolder {
		
		/* Views */
		
		private final LabelThreeBarView labelView;
		/**
		 * The four underline views are looked up inside this layout, not in the whole item view.
		 */
		private final ConstraintLayout rowLayout;
		private final View bidPrice1Line;
		private final View bidPrice2Line;
		private final View askPrice1Line;
		private final View askPrice2Line;
		
		public HeaderViewHolder(View itemView) {
			super(itemView);
			labelView = itemView.findViewById(R.id.LABEL_BAR);
			rowLayout = itemView.findViewById(R.id.HEADER_ROW_LAYOUT);
			bidPrice2Line = rowLayout.findViewById(R.id.BID_PRICE_2_LINE);
			bidPrice1Line = rowLayout.findViewById(R.id.BID_PRICE_1_LINE);
			askPrice1Line = rowLayout.findViewById(R.id.ASK_PRICE_1_LINE);
			askPrice2Line = rowLayout.findViewById(R.id.ASK_PRICE_2_LINE);
			// This runs during construction, so themeManager must already be assigned by
			// onCreateViewHolder.
			this.bindThemedViews();
		}
		
		private void bindThemedViews(){
			themeManager.adaptView(labelView);
			themeManager.adaptView(rowLayout);
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_1));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_2));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_3));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_4));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_5));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_6));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_7));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_8));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_9));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_10));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_11));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_12));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_13));
			themeManager.adaptTextView(rowLayout.findViewById(R.id.HEADER_TEXT_14));
			themeManager.adaptView(rowLayout.findViewById(R.id.ROW_5));
			themeManager.adaptView(rowLayout.findViewById(R.id.ROW_6));
			themeManager.adaptView(rowLayout.findViewById(R.id.ROW_4));
			themeManager.adaptView(rowLayout.findViewById(R.id.ROW_1));
			themeManager.adaptView(rowLayout.findViewById(R.id.ROW_2));
			themeManager.adaptView(rowLayout.findViewById(R.id.ROW_7));
			themeManager.adaptView(rowLayout.findViewById(R.id.ROW_8));
			themeManager.adaptView(bidPrice2Line);
			themeManager.adaptView(bidPrice1Line);
			themeManager.adaptView(askPrice1Line);
			themeManager.adaptView(askPrice2Line);
		}

	}
	
	/* Methods */
	
	// Overrides: Adapter implements
	@Override
	public HeaderViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// Both fields are refreshed whenever a holder is created, from the parent's context.
		this.context = parent.getContext();
		
		this.themeManager = ScaledScreenAdapter.getScaledInstance(context);
		View view = LayoutInflater.from(context).inflate(R.layout.MF_FAKE_ORDER_HEADER,
				parent, false);
		return new HeaderViewHolder(view);
	}
	@Override
	public void onBindViewHolder(HeaderViewHolder holder, int position) {
		// Until the first setUnderline, underline is null and the four lines keep their layout
		// visibility.
		if (null != underline){
			this.showUnderline(holder, underline);
		}
		// Before any setRange call, both values are the int default 0.
		holder.labelView.setValues(rangeMin, rangeMax);
	}
	@Override
	public int getItemCount() {
		// The header is always exactly one row, which is why the setters notify position 0.
		return 1;
	}
	
	/**
	 * Exactly one of the four lines ends VISIBLE and the other three GONE; for example,
	 * ASK_PRICE_1th shows only askPrice1Line.
	 */
	private void showUnderline(HeaderViewHolder holder,
			BidAskUnderLine underLine){
		holder.bidPrice1Line.setVisibility(underLine.equals(BidAskUnderLine.BID_PRICE_1th) ?
				View.VISIBLE : View.GONE);
		holder.bidPrice2Line.setVisibility(underLine.equals(BidAskUnderLine.BID_PRICE_2th) ?
				View.VISIBLE : View.GONE);
		holder.askPrice1Line.setVisibility(underLine.equals(BidAskUnderLine.ASK_PRICE_1th) ?
				View.VISIBLE : View.GONE);
		holder.askPrice2Line.setVisibility(underLine.equals(BidAskUnderLine.ASK_PRICE_2th) ?
				View.VISIBLE : View.GONE);
	}

	/* Variables */
	
	private Context context;
	private ScaledScreenAdapter themeManager;
	/**
	 * Null until the fragment finds a book level equal to the last price.
	 */
	private BidAskUnderLine underline;
	private int rangeMin, rangeMax;
	
	/* Methods */

	public void setUnderline(BidAskUnderLine underline) {
		this.underline = underline;
		// Notifies even when the value is unchanged, so every call rebinds the row.
		this.notifyItemChanged(0);
	}

	public void setRange(int rangeMin, int rangeMax) {
		this.rangeMin = rangeMin;
		// The fragment passes the truncated active buy total as rangeMin and the sell total as
		// rangeMax.
		this.rangeMax = rangeMax;
		this.notifyItemChanged(0);
	}

	/* Enums */
	enum BidAskUnderLine {
		/**
		 * Each constant selects one underline view in showUnderline.
		 */
		BID_PRICE_1th,
		BID_PRICE_2th,
		ASK_PRICE_1th,
		ASK_PRICE_2th
	}
	
}

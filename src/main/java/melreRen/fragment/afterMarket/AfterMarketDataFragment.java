/*
 * Lists NetAmountInfo rows for one of two data sets, chosen by the DisplayType argument. In
 * onDataReady, type 1 calls queryOtherData and any other type calls queryData on quoteService.
 * Each of the four update and clear methods returns early unless the type matches: 1 for the
 * other-data pair, 0 for the default pair. Otherwise it replaces dataList, shows or hides
 * resultLayout, and notifies MarketDataAdapter, which builds rows from dataList as the list asks
 * for them. Header views, dividers and row views are resized through a scaled ScreenAdapter.
 */
package melreRen.fragment.afterMarket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.colors.SymbolColors;
import app.log.DebugLog;
import com.midero.wellaBex.R;
import app.update.NetAmountInfo;
import app.util.NumberUtil;

import java.util.Vector;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class AfterMarketDataFragment extends MBkUIFragment{

	private int getDisplayType(){
		// Precondition: the fragment is created through newInstance, so getArguments() is
		// non-null; a bundle without the key gives 0.
		return this.getArguments().getInt("DisplayType", 0);
	}

	private ListView listView = null;
	private MarketDataAdapter marketAdapter = null;
	/**
	 * Shared by the update methods and the adapter; null stands for no data, and getCount then
	 * reports zero rows.
	 */
	private Vector<NetAmountInfo> dataList = null;

	private TextView headerTitle;
	private TextView headerPrice;
	private TextView headerChange;
	private TextView headerVolume;
	private TextView headerAmount;

	private LinearLayout headerRow;

	/**
	 * Reassigned to each newly inflated row's layout in getView, just before bindRowColors scales
	 * it.
	 */
	private RelativeLayout itemRow;


	// 分隔線
	private View topDivider = null;
	private View middleDivider = null;
	private View bottomDivider = null;



	/**
	 * The type is kept in the arguments, and getDisplayType reads it from there on every call.
	 */
	public static AfterMarketDataFragment newInstance(int displayType) {
		AfterMarketDataFragment mInstance = new AfterMarketDataFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("DisplayType", displayType);
		mInstance.setArguments(bundle);
		return mInstance;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.after_market_data_fragment;
	}
	
	@Override
	protected void initViews(LayoutInflater inflater, View rootView) {
		this.headerTitle = (TextView) rootView.findViewById(R.id.price_text);
		this.headerPrice = (TextView) rootView.findViewById(R.id.change_text);
		this.headerChange = (TextView) rootView.findViewById(R.id.volume_text);
		this.headerVolume = (TextView) rootView.findViewById(R.id.amount_text);
		this.headerAmount = (TextView) rootView.findViewById(R.id.extra_column_text);

		this.headerRow = (LinearLayout)rootView.findViewById(R.id.header_row);

		this.topDivider = rootView.findViewById(R.id.top_divider);
		this.middleDivider = rootView.findViewById(R.id.middle_divider);
		this.bottomDivider = rootView.findViewById(R.id.bottom_divider);



		this.resultLayout = (LinearLayout) rootView.findViewById(R.id.result_layout);
		this.emptyView = (TextView) rootView.findViewById(R.id.empty_text);

		this.listView = (ListView) rootView.findViewById(R.id.data_list);
		listView.setSelector(R.drawable.list_selector);
		// With an empty view set, the ListView shows emptyView whenever the adapter count is zero.
		listView.setEmptyView(emptyView);
		this.marketAdapter = new MarketDataAdapter();
		listView.setAdapter(marketAdapter);
	}

	@Override
	protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
	}

	@Override
	protected void setupListeners(View rootView) {
		
	}
	/**
	 * 調整螢幕大小 TextView or ContainView as well
	 */
	@Override
	protected void applyTheme(View rootView, ScreenAdapter adapter) {

		ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
		scaledAdapter.adaptTextView(this.headerTitle);
		scaledAdapter.adaptTextView(this.headerPrice);
		scaledAdapter.adaptTextView(this.headerChange);
		scaledAdapter.adaptTextView(this.headerVolume);
		scaledAdapter.adaptTextView(this.headerAmount);

		scaledAdapter.adaptView(headerRow);
		// Each divider's height is replaced by its layout-param height passed through scaleY.
		this.topDivider.getLayoutParams().height = scaledAdapter.scaleY(this.topDivider.getLayoutParams().height);
		this.middleDivider.getLayoutParams().height = scaledAdapter.scaleY(this.middleDivider.getLayoutParams().height);
		this.bottomDivider.getLayoutParams().height = scaledAdapter.scaleY(this.bottomDivider.getLayoutParams().height);
	}
	
	public void onFirstShow() {
		
	}


	@Override
    protected void onDataReady() {
		// Example: type 2 calls queryData, but only type 0 takes the result in onNetAmountInfos,
		// so type-2 rows are never stored.
		int displayType = getDisplayType();
		if(1 == displayType)
			quoteService.queryOtherData();
		else
			quoteService.queryData();
	}

	@Override
	protected void onQuoteDisconnected() {
	}

	private TextView emptyView = null;
	private LinearLayout resultLayout = null;

	public void onNetAmountInfosUpdate(Vector<NetAmountInfo> list) {
		int displayType = getDisplayType();
		// Ignored unless DisplayType is 1; onNetAmountInfos is the matching method for type 0.
		if(1 != displayType )
			return;

		// A null list and an empty list both hide resultLayout.
		if (list!=null && list.size()!=0) {
			resultLayout.setVisibility(View.VISIBLE);
		} else {
			resultLayout.setVisibility(View.GONE);
		}
		// The reference is stored as given, including null, and the adapter reads it by index in
		// getView.
		this.dataList = list;
		this.marketAdapter.notifyDataSetChanged();
	}

	public void onOtherDataCleared() {
		int displayType = getDisplayType();
		if(1 != displayType )
			return;

		// Drops the list so that getCount returns 0 and the ListView shows emptyView.
		resultLayout.setVisibility(View.GONE);
		this.dataList = null;
		this.marketAdapter.notifyDataSetChanged();
	}

	public void onNetAmountInfos(Vector<NetAmountInfo>  list) {
		int displayType = getDisplayType();
		if(0 != displayType )
			return;
		DebugLog.error("RDTest","dist_data");
		if (list!=null && list.size()!=0) {
			resultLayout.setVisibility(View.VISIBLE);
		} else {
			resultLayout.setVisibility(View.GONE);
		}
		// Same steps as onNetAmountInfosUpdate, for a type-0 fragment.
		this.dataList = list;
		this.marketAdapter.notifyDataSetChanged();
	}

	public void onDataCleared() {
		int displayType = getDisplayType();
		if(0 != displayType )
			return;

		resultLayout.setVisibility(View.GONE);
		this.dataList = null;
		this.marketAdapter.notifyDataSetChanged();
	}


	 /*
	 * ----------------------------------------------------------Data Adapter
	 * Class-------------------------------------------------
	 */
	class MarketDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero before any data arrives and after either clear method.
			return (dataList == null) ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the NetAmountInfo; row data is read from dataList in
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View oldView, ViewGroup parent) {
			// Rows are recycled: a view is inflated and its holder built only when the ListView
			// passes no old view; otherwise the holder comes from the view's tag.
			MarketRowHolder holder = null;
			View newView = oldView;
			if (oldView == null) {
				newView = inflater.inflate(R.layout.after_market_data_item, null);
				holder = new MarketRowHolder();

				itemRow = (RelativeLayout)newView.findViewById(R.id.item_row);

				holder.nameView = (TextView) newView.findViewById(R.id.row_name_text);
				holder.priceView = (TextView) newView.findViewById(R.id.price_text);
				holder.changeView = (TextView) newView.findViewById(R.id.change_text);
				holder.volumeView = (TextView) newView.findViewById(R.id.volume_text);
				holder.amountView = (TextView) newView.findViewById(R.id.amount_text);
				newView.setTag(holder);
				// Scaling runs only for freshly inflated rows, so a recycled row is never scaled a
				// second time.
				bindRowColors(holder);
			} else {
				holder = (MarketRowHolder) newView.getTag();
			}
			// Each number column is coloured by parseTrendSign of its own text; the name column
			// gets no colour.
			NetAmountInfo marketInfo = dataList.elementAt(position);
			int priceTrend = parseTrendSign(marketInfo.price);
			holder.priceView.setTextColor(SymbolColors.getTrendColor(priceTrend));
			holder.priceView.setText(marketInfo.price);
			
			int changeTrend = parseTrendSign(marketInfo.change);
			holder.changeView.setTextColor(SymbolColors.getTrendColor(changeTrend));
			holder.changeView.setText(marketInfo.change);
			
			int volumeTrend = parseTrendSign(marketInfo.volume);
			holder.volumeView.setTextColor(SymbolColors.getTrendColor(volumeTrend));
			holder.volumeView.setText(marketInfo.volume);

			int amountTrend = parseTrendSign(marketInfo.amount);
			holder.amountView.setTextColor(SymbolColors.getTrendColor(amountTrend));
			holder.amountView.setText(marketInfo.amount);

			holder.nameView.setText(marketInfo.name);
			return newView;
		}

		/**
		 * Maps the value from NumberUtil.getSymbol to a trend code: positive gives 0, negative
		 * gives 1, and zero or any exception gives 2. Example: a getSymbol result of -3.0 gives 1.
		 */
		private int parseTrendSign(String data) {
			try {
				double v = NumberUtil.getSymbol(data);
				if (v > 0) {
					return 0;
				} else if (v < 0) {
					return 1;
				} else {
					return 2;
				}
			} catch (Exception ex) {
				return 2;
			}
		}

		/**
		 * Scales the five text views and itemRow; no colours are set here.
		 */
		private void bindRowColors(MarketRowHolder holder) {
			ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
			scaledAdapter.adaptTextView(holder.nameView);
			scaledAdapter.adaptTextView(holder.priceView);
			scaledAdapter.adaptTextView(holder.volumeView);
			scaledAdapter.adaptTextView(holder.amountView);
			scaledAdapter.adaptTextView(holder.changeView);
			// itemRow holds the layout that getView has just found in the newly inflated row.
			scaledAdapter.adaptView(itemRow);

		}

		/**
		 * Kept in each row's tag so that recycled rows skip the findViewById lookups.
		 */
		class MarketRowHolder {
			TextView nameView = null;
			TextView priceView = null;
			TextView changeView = null;
			TextView volumeView = null;
			TextView amountView = null;
		}
	}

}

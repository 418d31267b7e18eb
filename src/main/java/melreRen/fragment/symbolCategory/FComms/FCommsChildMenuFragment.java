/*
 * Lists comms entries by name and reports which entry was tapped. onDataReady reads the year-month
 * flag, title and items from MenuDataSource. buildSymbols then turns each CommsItem into a
 * SymbolObj: in year-month mode both id and name get the year-month value; otherwise they get the
 * stock code and stock name. CommsAdapter shows each symbol's name. A click looks up the symbol
 * and the CommsItem at the same index and passes both to the ItemClickListener. buildSymbols needs
 * the adapter that initViews creates.
 */
package melreRen.fragment.symbolCategory.FComms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.object.CommsList.CommsItem;

import com.midero.wellaBex.R;

public class FCommsChildMenuFragment extends MBkUIFragment {
	public interface MenuCallback{

	}
	public interface MenuDataSource {
		public ArrayList<CommsItem> getCommsItems();
		public boolean usesYearMonth();
		public String getTitle();
	}
	public interface ItemClickListener {
		public void onItemSelected(FCommsChildMenuFragment fragment, String strSymbolID, String strSymbolName, CommsItem item);
	}
	private MenuCallback menuCallback = new MenuCallback() {

	};
	/**
	 * Chooses which CommsItem fields become the symbol id and name.
	 */
	private boolean useYearMonth = false;
	private String title;
	private ArrayList<CommsItem> commsItems;
	/**
	 * Matches commsItems entry for entry, so one list index serves both.
	 */
	private ArrayList<SymbolObj> symbols;
	private ListView listView;
	private CommsAdapter adapter;

	private MenuDataSource dataSource;
	private ItemClickListener clickListener;

	/**
	 * Returns false and leaves the current symbols when there are no items. Example: in year-month
	 * mode an item whose year-month value is "Y" gives a symbol with id "Y" and name "Y".
	 */
	private boolean buildSymbols() {
		if (null == commsItems) return false;
		symbols = new ArrayList<SymbolObj>();
		for (CommsItem item : commsItems) {
			SymbolObj symbol = new SymbolObj();
			if(true == useYearMonth)
			{
				symbol.setSymbolId(item.GetstrYm());
				symbol.setSymbolName(item.GetstrYm());
			}
			else {
				symbol.setSymbolId(item.GetstrStk());
				symbol.setSymbolName(item.GetstrStknm());
			}
			symbols.add(symbol);
		}
		// Tells the list to redraw from the rebuilt symbols.
		adapter.notifyDataSetChanged();
		return true;
	}
	@Override
	public void onQuoteConnectFailed() {

	}
	@Override
	protected void onDataReady() {
		// With no data source, nothing is loaded and the list keeps its earlier contents, or stays
		// empty.
		if(null == dataSource)return;
		useYearMonth = dataSource.usesYearMonth();
		title = dataSource.getTitle();
		commsItems = dataSource.getCommsItems();
		buildSymbols();
	}

	@Override
	protected void onQuoteDisconnected() {

	}


	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> adapter, View v, int index, long id) {
			if (null != clickListener) {
				// The index is valid in both lists because buildSymbols makes one symbol per item,
				// in order.
				clickListener.onItemSelected(FCommsChildMenuFragment.this, symbols.get(index).m_strSymbolID, symbols.get(index).m_strSymbolName, commsItems.get(index));
			}
			// The tracking call runs after forwarding, even when no listener is bound.
			SensorsDataAutoTrackHelper.trackListView(adapter, v, index);
		}
	};
	@Override
	protected int getLayoutId()
	{
		return R.layout.commsMenu;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		listView = v.findViewById(R.id.listView);
		// Created here because buildSymbols calls notifyDataSetChanged on it.
		adapter = new CommsAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void initChildFragments(FragmentManager fm, View v) {

	}

	@Override
	protected void setupListeners(View v) {
		listView.setOnItemClickListener(itemClick);
	}

	@Override
	protected void applyTheme(View v, ScreenAdapter screen) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Fragment parent = getParentFragment();
		// Parent fragment first, then activity; the activity's binding wins when both match.
		if(parent instanceof MenuDataSource)
			dataSource = (MenuDataSource) parent;
		if(parent instanceof ItemClickListener)
			clickListener = (ItemClickListener) parent;
		if (activity instanceof MenuDataSource)
			dataSource = (MenuDataSource) activity;
		if (activity instanceof ItemClickListener)
			clickListener = (ItemClickListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		dataSource = null;
		clickListener = null;
	}

	private class CommsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Shows an empty list until the symbols are first built.
			return (null == symbols) ? 0 : symbols.size();
		}

		@Override
		public Object getItem(int iPosition) {
			return (null == symbols) ? null : symbols.get(iPosition);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int iPosition, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A row view is inflated once and its holder is kept in the tag, so recycled rows skip
			// findViewById and restyling.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.commsMenuItem, null);

				holder = new ViewHolder();

				holder.nameView = convertView.findViewById(R.id.itemName);
				applyTextStyle(holder);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SymbolObj item = (SymbolObj) getItem(iPosition);
			// With no symbol at this position, the row view is returned unchanged.
			if (null == item) return convertView;

			holder.nameView.setText(item.m_strSymbolName);

			return convertView;
		}

		private void applyTextStyle(ViewHolder holder) {
			ScreenAdapter screen = ScreenAdapter.getInstance(getActivity());
			screen.adaptTextView(holder.nameView);
		}

		private class ViewHolder {
			TextView nameView;
		}
	}
}

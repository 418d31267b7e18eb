/*
 * Lists smart-search results grouped by category in a RecyclerView. setResultData takes the
 * ordered map of group id to symbols from a CategoryGroup and flattens it into rows: optionally
 * one header per group, then one row per symbol. Symbol rows show a name and, from the second line
 * of wrapped text, a region detail, icon and either a region badge or a default action. Clicks on
 * header arrows and on parts of symbol rows are routed by view id to SymbolClickListener, using
 * the row position kept in each view's tag. The header setting must be made before the first
 * setResultData, since it is fixed when the adapter is built.
 */
package melreRen.ui.component.smartSearch.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.config.parser.SymbolManager;

import chart.data.CategoryGroup;

import layout.CategoryHelper;
import layout.ScreenAdapter;

import melreRen.base.MBkUIView;
import melreRen.tools.MBkRegionTool.E_Region;

import regions.RegionLookup;

public class SmartSearchResultListView extends MBkUIView {
	/**
	 * Static, so shared by every instance; passed as the type in onModeClick for the primary
	 * control. secondaryMode starts at 0.
	 */
	public static int primaryMode = 1;
	public static int secondaryMode;
	public interface SymbolClickListener{
		void onCategoryClick(int groupId);
		void onSymbolAdded(SymbolObj symbol);
		void onDefaultActionClick(SymbolObj symbol);
		void onModeClick(SymbolObj symbol, int type);
	}

	/****************** Public Methods ******************/
	public SmartSearchResultListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Read only when the adapter is first created, so calls after the first setResultData do not
	 * change the rows.
	 */
	public void setCategoryTitleShow(boolean show) {
		categoryTitleShow = show;
	}
	public void setResultData(CategoryGroup result) {
		// The adapter is built lazily on the first data; result must be non-null because its map
		// is read directly.
		if (resultAdapter == null)
			setupAdapter();

		LinkedHashMap<Integer, ArrayList<SymbolObj>> map = result.getSymbolMap();
		resultAdapter.setData(map);
	}

	public void setSymbolClickListener(SymbolClickListener listener) {
		this.listener = listener;
	}

	/****************** Private methods ******************/
	private void setupAdapter() {
		resultAdapter = new ResultAdapter(categoryTitleShow);
		resultRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
		resultRecyclerView.setAdapter(resultAdapter);
	}

	/****************** Fields ******************/
	private SymbolClickListener listener = null;
	private RecyclerView resultRecyclerView = null;
	private ResultAdapter resultAdapter = null;
	private boolean categoryTitleShow = false;

	/****************** Implement ******************/
	@Override
	protected int getLayoutResourceId() {
		return R.layout.smart_search_result_list_view;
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

	}
	@Override
	protected void initViews(LayoutInflater inflater) {
		resultRecyclerView = (RecyclerView) this.findViewById(R.id.result_recycler_view);
	}
	@Override
	protected void initListeners() {

	}
	@Override
	protected void initData() {

	}

	/****************** Inner classes: ResultAdapter & ResultItem & SymbolViewHolder & CategoryViewHolder ******************/
	private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final int marginPx;
		private final boolean titleEnabled;
		private ArrayList<ResultItem> items = null;

		public ResultAdapter(boolean titleEnabled) {
			// Top margin for headers, 5 dp in pixels: density 2.0 gives 10, density 1.5 gives 7
			// because the cast drops the .5.
			marginPx = (int) (5 * getResources().getDisplayMetrics().density);
			this.titleEnabled = titleEnabled;
		}

		/**
		 * Example: map {3:[A,B], 7:[C]} with titles on gives rows [header 3, A, B, header 7, C];
		 * with titles off, [A, B, C]. LinkedHashMap iteration keeps the map's insertion order of
		 * groups. A null map yields null rows, which getItemCount reports as zero.
		 */
		private ArrayList<ResultItem> buildItems(LinkedHashMap<Integer, ArrayList<SymbolObj>> map) {
			if (map == null)
				return null;

			Iterator<Map.Entry<Integer, ArrayList<SymbolObj>>> iterator;
			ArrayList<ResultItem> items = new ArrayList<>();
			Map.Entry<Integer, ArrayList<SymbolObj>> entry;
			for (iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
				entry = iterator.next();

				// 添加類股大類項目
				if (titleEnabled)
					items.add(new ResultItem(entry.getKey(), true));

				// 添加類股項目
				for (SymbolObj symbol : entry.getValue()) {
					ResultItem item = new ResultItem(entry.getKey(), false);
					item.symbol = symbol;

					items.add(item);
				}
			}

			return items;
		}
		public void setData(LinkedHashMap<Integer, ArrayList<SymbolObj>> data) {
			// Every call rebuilds all rows and refreshes the whole list.
			items = buildItems(data);
			notifyDataSetChanged();
		}
		@Override
		public int getItemCount() {
			if (items == null)
				return 0;
			return items.size();
		}
		@Override
		public int getItemViewType(int position) {
			// 1 marks a header and 0 a symbol row; onCreateViewHolder branches on the same values.
			return items.get(position).isHeader ? 1 : 0;
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;
			View itemView;

			if (viewType == 1) {
				itemView = LayoutInflater.from(getContext()).inflate(R.layout.quote_smart_result_category_item, parent, false);
				holder = new CategoryViewHolder(itemView);
				((CategoryViewHolder) holder).expandIcon.setOnClickListener(itemClickListener);
			} else {
				itemView = LayoutInflater.from(getContext()).inflate(R.layout.quote_smart_result_item, parent, false);
				holder = new SymbolViewHolder(itemView);

				SymbolViewHolder vh = (SymbolViewHolder) holder;
				// All four clickable parts of a symbol row share one listener, which tells them
				// apart by view id.
				vh.itemLayout.setOnClickListener(itemClickListener);
				vh.defaultActionView.setOnClickListener(itemClickListener);
				vh.secondaryModeView.setOnClickListener(itemClickListener);
				vh.primaryModeView.setOnClickListener(itemClickListener);
			}

			itemView.setTag(holder);
			return holder;
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ResultItem item = items.get(position);

			if (holder instanceof CategoryViewHolder) { // category
				CategoryViewHolder vh = (CategoryViewHolder) holder;
				// The arrow's tag carries the row position that the click listener uses to find
				// the group.
				vh.expandIcon.setTag(position);

				// Margin
				ViewGroup.LayoutParams layoutParam = vh.headerLayout.getLayoutParams();
				if (layoutParam !=null) {
					// The cast holds only when the header layout's params come from the
					// RecyclerView, that is when it is the item's root view.
					RecyclerView.LayoutParams margin = (RecyclerView.LayoutParams) layoutParam;
					if (position == 0)	// First header doesn't have margin on the top.
						margin.setMargins(0, 0, 0, 0);
					else
						margin.setMargins(0, marginPx, 0, 0);
				}
				vh.headerTitleView.setText(CategoryHelper.getCategoryName(item.groupId));

			} else if (holder instanceof SymbolViewHolder) {	// symbol
				SymbolViewHolder vh = (SymbolViewHolder) holder;
				vh.itemLayout.setTag(position);
				vh.defaultActionView.setTag(position);
				vh.primaryModeView.setTag(position);
				vh.secondaryModeView.setTag(position);

				final SymbolObj symbol = item.symbol;
				// The name comes from a SymbolManager field lookup and falls back to the symbol's
				// own name when that is null or empty.
				String symbolName = SymbolManager.getInstance().getFieldString(symbol.getServiceId(), symbol.m_strSymbolID, 47);
				if (symbolName == null || symbolName.isEmpty())
					symbolName = symbol.getSymbolName();

				// wrapText output is split into lines; the second line, when present, gives the
				// detail or region code. A second line starting with "#" (an index's id) is not
				// shown: the name, the region icon and badge.
				String[] symbols = CategoryHelper.wrapText(symbol.getServiceId(), symbol.getSymbolId(), symbolName).split("\n");
				vh.symbolInfoView.setVisibility(View.VISIBLE);
				if (symbols.length > 1 && !symbols[1].startsWith("#")) {
					// Detail starts with a space; with a region label "L" and second line "AB" it
					// becomes " AB.L".
					String strDetail = " " + symbols[1];
					E_Region region = RegionLookup.getRegion(symbol.getServiceId(), symbols[1]);
					int iconId = region.uiGetSmallIconRes();
					String regionName = RegionLookup.getLabel(symbol.getServiceId(), symbols[1]);
					if(regionName!=null && !regionName.isEmpty())
						strDetail = String.format("%s.%s", strDetail,regionName);
					updateRegionVisibility(item, region, vh);

					// For these service ids both lines are joined into the name view and the info
					// text is cleared; other services show the name and the detail separately.
					if (symbol.getServiceId()==1 || symbol.getServiceId()==109 ||
						symbol.getServiceId()==106 || symbol.getServiceId()==8 || 
						symbol.getServiceId()==14) 
					{
						vh.symbolNameView.setText(String.format("%s%s", symbols[0],symbols[1]));
						vh.symbolInfoView.setText("");
					} else {
						vh.symbolNameView.setText(symbols[0]);
						vh.symbolInfoView.setText(strDetail);
					}
					// -1 from uiGetSmallIconRes means there is no icon, so the drawable is
					// cleared.
					vh.symbolInfoView.setCompoundDrawablesWithIntrinsicBounds(-1!=iconId ? iconId : 0, 0, 0, 0);

				} else if (symbols.length > 1 && symbols[1].startsWith("#")) {
					vh.symbolNameView.setText(symbols[0]);	// an index (#001): its name, not its id
					vh.symbolInfoView.setText("");
					// The region is still resolved from the "#" line, so the badge or
					// default-action choice applies to indexes too.
					E_Region region = RegionLookup.getRegion(symbol.getServiceId(), symbols[1]);
					updateRegionVisibility(item, region, vh);
					int iconRes = region.uiGetSmallIconRes();
					vh.symbolInfoView.setCompoundDrawablesWithIntrinsicBounds(-1!=iconRes ? iconRes : 0, 0, 0, 0);
				} else {													// 搜尋結果不顯示附加資訊
					// Visibility is set to GONE here and back to VISIBLE before the branches
					// on every bind.
					vh.symbolInfoView.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Shows the region badge instead of the default action only when the group name is none of
		 * the three listed names and the region is one of the five listed; otherwise the default
		 * action shows and the badge hides. After each call exactly one of the two is visible.
		 */
		private void updateRegionVisibility(ResultItem item, E_Region region, SymbolViewHolder vh) {
			String groupName	=	CategoryHelper.getCategoryName(item.groupId);

			if (!(groupName.equals("\u6b0a\u8b49")||groupName.equals("\u6b0a\u8b49\u8a8d\u8cfc")||groupName.equals("\u8a8d\u552e\u6b0a\u8b49")) &&
				(region == E_Region.Region_TW || region.equals(E_Region.Region_USSE) || region.equals(E_Region.Region_OTC) || region.equals(E_Region.Region_TWSE) ||
				 region.equals(E_Region.Region_EMBR)) )
			{
				vh.defaultActionView.setVisibility(View.GONE);
				vh.regionBadgeView.setVisibility(View.VISIBLE);
			} else {
				vh.regionBadgeView.setVisibility(View.GONE);
				vh.defaultActionView.setVisibility(View.VISIBLE);
			}
		}

		private final View.OnClickListener itemClickListener = new View.OnClickListener() {
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Every view wired to this listener gets its position tag during binding.
				int position = ((Integer) v.getTag());
				ResultItem item = items.get(position);

				if (id == R.id.quote_smart_category_arrow_view)
					listener.onCategoryClick(item.groupId);
				else {
					// Header rows have no symbol, so a click that is not on the arrow ends here
					// after tracking.
					if (item.symbol==null) {
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					if (id == R.id.result_item_layout)
						listener.onSymbolAdded(item.symbol);
					else if (id == R.id.result_default_action)
						listener.onDefaultActionClick(item.symbol);
					else if (id == R.id.result_primary_mode) {
						listener.onModeClick(item.symbol, primaryMode);
					} else if (id == R.id.result_secondary_mode) {
						listener.onModeClick(item.symbol, secondaryMode);
					}
				}
				// Analytics tracking runs on every path through the click handler.
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};

		/**
		 * One flattened row: headers keep the group id with a null symbol, symbol rows carry both
		 * so clicks and region checks can use the group.
		 */
		private class ResultItem {
			int groupId;
			SymbolObj symbol	=	null;
			boolean isHeader;

			public ResultItem(int groupId, boolean isHeader) {
				this.groupId = groupId;
				this.isHeader = isHeader;
			}
		}
	}
	/**
	 * Holds the views of one symbol row; findViewById runs once per holder, not on each bind.
	 */
	private static class SymbolViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		ConstraintLayout itemLayout;
		TextView symbolNameView, symbolInfoView;
		View defaultActionView;
		View secondaryModeView;
		View primaryModeView;
		View regionBadgeView;

		public SymbolViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.result_name_text);
			itemLayout = (ConstraintLayout) itemView.findViewById(R.id.result_item_layout);
			symbolNameView = (TextView) itemView.findViewById(R.id.result_symbol_name);
			symbolInfoView = (TextView) itemView.findViewById(R.id.result_symbol_info);
			defaultActionView = (View) itemView.findViewById(R.id.result_default_action);
			secondaryModeView = (View) itemView.findViewById(R.id.result_secondary_mode);
			primaryModeView = (View) itemView.findViewById(R.id.result_primary_mode);
			regionBadgeView = (View) itemView.findViewById(R.id.result_region_badge);
		}
	}
	/**
	 * Holds the header container whose margin is set per position, its title, and the arrow that
	 * reports the group click.
	 */
	private static class CategoryViewHolder extends RecyclerView.ViewHolder {
		ConstraintLayout headerLayout;
		TextView headerTitleView;
		ImageView expandIcon;

		public CategoryViewHolder(View itemView) {
			super(itemView);
			headerLayout = (ConstraintLayout) itemView.findViewById(R.id.category_header_layout);
			headerTitleView = (TextView) itemView.findViewById(R.id.quote_smart_result_category_title);
			expandIcon = (ImageView) itemView.findViewById(R.id.quote_smart_category_arrow_view);
		}
	}
}

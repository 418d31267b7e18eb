/*
 * Lists IPO entries for a window running from one month back to two months ahead, and opens a
 * detail dialog when a row is tapped. reload requests that range into quoteData, starts a
 * ten-second timeout and rebuilds items from the rows already present. loadItems walks the rows
 * backwards, registers each code for live quotes and indexes it in itemsByCode, which
 * onSymbolUpdate uses to refresh two detail strings. The adapter counts rows in quoteData but
 * reads text from items, so rows not yet built show "-". The empty-state text and the list swap
 * visibility on reload, on a reply or on timeout.
 */
package melreRen.fragment.ipo;

import android.app.Dialog;
import android.graphics.Color;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.market.QuoteManager;
import com.midero.wellaBex.R;
import app.stock.query.CalendarData;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import request.ReplyPacket;

/**
 * IPO 清單
 */
public class IPOListFragment extends MBkUIFragment {
	
	/**
	 * The pending ten-second fallback; it is null when none is scheduled, so cancelTimeout can
	 * skip it.
	 */
	private Timer timeoutTimer = null;	
	private TextView emptyView = null;
	private ListView listView = null;
	private ItemAdapter adapter = null;
	/**
	 * Filled by the request queue after regTimeRange; its groupValues rows drive both the adapter
	 * count and the click handler.
	 */
	private CalendarData quoteData = new CalendarData();
	/**
	 * Built by loadItems in reverse row order, so index n matches list position n; itemsByCode
	 * points to the same objects by code.
	 */
	private ArrayList<ItemData> items = new ArrayList<ItemData>();
	private Hashtable<String, ItemData> itemsByCode = new Hashtable<String, ItemData>();
	/**
	 * These dates are encoded as year*10000 + month*100 + day and set once in initViews, so
	 * integer order equals calendar order.
	 */
	private int currentDate;
	private int nextMonthDate;
	private int previousMonthDate;
	/**
	 * Builds the tapped row's sixteen formatted slots, opens the detail dialog sized to the
	 * screen, and then reports the click for tracking whether or not a dialog opened.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@SensorsDataInstrumented
		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ArrayList<String> strList = new ArrayList<String>();			
			// The adapter count comes from quoteData.groupValues, so the position is checked against rows
			// before indexing; the list shows rows in reverse, so position 0 maps to the last row.
			if (quoteData.groupValues.size() > position) {
				// 清單為倒序顯示, 換算回原資料的位置
				int dataPos = quoteData.groupValues.size() - position - 1;
				// Slots 0 to 15 are added in order to match the dialog's sixteen value fields, so
				// a row needs at least sixteen slots.
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[0]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[1]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[2]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[3]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[4]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[5]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[6]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[7]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[8]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[9]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[10]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[11]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[12]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[13]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[14]));
				strList.add(QuoteManager.formatTickValue(quoteData.groupValues.get(dataPos).slots[15]));
			
				Dialog newDialog = new IPODetailDialog(getActivity(), strList);
	            /* 把手機螢幕尺寸取出來 */
	            DisplayMetrics metrics = new DisplayMetrics();
	            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics); //取得螢幕大小
	            int mobileWidth = metrics.widthPixels; //螢幕寬度
	            int mobileHeight = metrics.heightPixels; //螢幕高度
	            
	            newDialog.show();/* 把尺寸轉成Integer並指定給LayoutParams */
	            // The size is applied after show() makes the window: full screen width and 80% of
	            // the height, truncated by the cast, so a 1080x1921 display gives a 1080x1536
	            // dialog.
	            WindowManager.LayoutParams lp = newDialog.getWindow().getAttributes(); //取得螢幕參數
	            lp.width = mobileWidth; //設定New Dialog的寬度，設定為螢幕寬
	            lp.height = (int) (mobileHeight * 0.80); //設定New Dialog的高度，設定為螢幕高的0.8
	            newDialog.getWindow().setAttributes(lp); //透過lp設定螢幕參數
			}
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_ipo_list;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View root) {
		Time now = new Time();
		now.setToNow();

		// Time.month counts from 0, hence the +1; for example, day 5 of month index 2 in year Y
		// becomes Y*10000 + 305.
		currentDate = now.year * 10000 + (now.month + 1) * 100 + now.monthDay;

		// 抓一個月的資料會無法全部覆蓋, 所以抓兩個月的資料來看
		now.monthDay = 28;
		// The day is fixed at 28, which every month has, and the month moves two ahead with wrap:
		// month index 10 plus 2 is 12, which becomes index 0 of the next year.
		now.month += 2;
		if (now.month > 11) {
			now.month -= 12;
			now.year += 1;
		}
		nextMonthDate = now.year * 10000 + (now.month + 1) * 100 + 28;

		// Time is reset to today before stepping back one month. Days past 28 are clamped, so day
		// 31 becomes 28, and month index 0 minus 1 wraps to index 11 of the previous year.
		now.setToNow();
		if (now.monthDay > 28) {
			now.monthDay = 28;
		}
		now.month -= 1;
		if (now.month < 0) {
			now.month += 12;
			now.year -= 1;
		}
		previousMonthDate = now.year * 10000 + (now.month + 1) * 100 + now.monthDay;
		
		emptyView = (TextView) root.findViewById(R.id.ipo_empty_text);
		listView = (ListView) root.findViewById(R.id.ipo_list_view);
		adapter = new ItemAdapter();
		// The click listener relies on the adapter's positions following quoteData rows, which are
		// shown in reverse.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void initChildFragments(FragmentManager fragmentManager, View root) {
	}

	@Override
	protected void setupListeners(View root) {
	}

	@Override
	protected void applyTheme(View root, ScreenAdapter adapter) {
		// Only the empty-state text is themed here; row views are sized in applyTextSize.
		adapter.adaptTextViewText(13.0, emptyView);
	}

	@Override
	public void refresh() {
		// A refresh triggers a full reload: a new range request, a new timeout and rebuilt items.
		reload();
	}

	/**
	 * A reply with subtype 78 reloads and then replaces reload's loading text with the no-data
	 * text if items is still empty; if items has entries, the list is shown instead.
	 */
	public void onReplyPacket(ReplyPacket packet) {
		if (packet.subType == 78) {
			reload();
			adapter.notifyDataSetChanged();
			showEmptyState("查無資料！");
		}
	}
	
	@Override
	protected void onDataReady() {
		reload();
	}
	
	@Override
	protected void onQuoteDisconnected(){
		// Unregisters each item's code under kind 16, the same value loadItems registers it with.
		for (int index=0; index<items.size(); index++) {
			ItemData item = items.get(index);	
			requestQueue.unRegSymbol((byte) 16, item.code);
		}
	}

	/**
	 * Symbols that are not in itemsByCode are ignored. For a known code, the quote is read again,
	 * display fields 0 and 32 are copied into the item, and the list is redrawn; the kind and
	 * field list arguments are not consulted.
	 */
	public void onSymbolUpdate(final byte bMarketKind, final String sSymbol, final ArrayList<Integer> fieldList) {
		if (itemsByCode.containsKey(sSymbol)) {
			final ItemData item = itemsByCode.get(sSymbol);
			SymbolQuote sq = requestQueue.getData((byte) 16, item.code);
			item.detail1 = sq.getDisplayText(0);
			item.detail2 = sq.getDisplayText(32);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void loadItems() {
		if (quoteData != null) {
			if (quoteData.groupValues != null) {
				if (quoteData.groupValues.size() > 0) {
					// Clears both collections together so itemsByCode keeps no codes from an
					// earlier load.
					if (items.size() > 0) {
						itemsByCode.clear();
						items.clear();
					}
					// Walks rows from last to first, so with five rows items[0] comes from row 4,
					// matching the reversed index the click handler computes.
					for (int index=quoteData.groupValues.size()-1; index>=0; index--) {
						ItemData item = new ItemData();
						// Slot 0's numeric date is truncated to an int key, and slot 4's price is
						// formatted to two decimals, so 12.5 becomes "12.50".
						item.dateKey = (int) quoteData.groupValues.get(index).slots[0].value;
						item.code = quoteData.groupValues.get(index).slots[1].text;
						item.name = quoteData.groupValues.get(index).slots[2].text;
						item.price = String.format("%.2f", Double.valueOf(quoteData.groupValues.get(index).slots[4].value));
						// Registers the code before reading its quote; if the quote is not ready,
						// the details stay null until onSymbolUpdate fills them.
						requestQueue.regSymbol((byte) 16, item.code);
						SymbolQuote sq = requestQueue.getData((byte) 16, item.code);
						if (sq != null && sq.isReady()) {
							item.detail1 = sq.getDisplayText(0);
							item.detail2 = sq.getDisplayText(32);
						}
						// A repeated code replaces the earlier map entry, so updates reach only
						// the item added later, while items keeps both.
						itemsByCode.put(item.code, item);
						items.add(item);
					}
				}
			}
		}	
	}
	
	/**
	 * Clears items and redraws before the range request, starts the timeout before showing the
	 * loading text, and then rebuilds from whatever rows quoteData holds at this moment.
	 */
	public void reload() {
		cancelTimeout();
		items.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		requestQueue.regTimeRange(quoteData, previousMonthDate, nextMonthDate);
		startTimeout();
		showEmptyState("資料回補中...");
		loadItems();
	}
	
	/**
	 * The given text shows only while items is empty; otherwise the text is hidden and the list
	 * shown, whatever text was passed.
	 */
	private void showEmptyState(String text) {
		if (items == null || items.size() == 0) {			
			emptyView.setText(text);
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {			
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cancels first so that at most one timer is pending. After 10,000 ms the task posts to the UI
	 * thread, since it runs on the timer's own thread, and it does nothing when the fragment has
	 * no activity.
	 */
	private void startTimeout() {
		cancelTimeout();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(
				new TimerTask() {
					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						} 
						getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								showEmptyState("查無資料！");
							}
						});
					}
				}, 
				10000L
		);
	}

	/**
	 * A cancelled Timer cannot schedule again, so it is dropped and startTimeout builds a new one.
	 */
	private void cancelTimeout() {
		if (timeoutTimer == null) {
			return;
		}
		timeoutTimer.cancel();
		timeoutTimer = null;
	}
	
	/**
	 * One list row: dateKey in yyyymmdd form, code, name, a two-decimal price, and two quote
	 * display strings that stay null until a ready quote arrives.
	 */
	class ItemData {
		public int dateKey;
		public String code;
		public String name;
		public String price;
		public String detail1;
		public String detail2; 
	}
	
	/**
	 * View references for one row view, stored as its tag so recycled rows skip the lookups.
	 */
	class ItemHolder {
		TextView dateView = null;
		TextView codeNameView = null;
		TextView priceView = null;
		TextView detail1View = null;
		TextView detail2View = null;
		TextView detail3View = null;
		TextView detail4View = null;
		TextView detail5View = null;
	}

	class ItemAdapter extends BaseAdapter {
		
		/**
		 * Holds the row being bound; it is overwritten on every getView call.
		 */
		ItemHolder holder;

		@Override
		public int getCount() {
			// Counts quoteData rows rather than items, and returns zero when quoteData or its rows
			// are null.
			if (quoteData != null) {
				if (quoteData.groupValues != null) {
					return quoteData.groupValues.size();
				}
			}
			return  0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; the click handler reads quoteData instead of calling
			// this.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate item_ipo_list and cache their views in a holder tag, and recycled
			// rows reuse that tag.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.item_ipo_list, null);
				holder.dateView = (TextView) convertView.findViewById(R.id.ipo_item_date);
				holder.codeNameView = (TextView) convertView.findViewById(R.id.ipo_item_code_name);
				holder.priceView = (TextView) convertView.findViewById(R.id.ipo_item_price);
				holder.detail1View = (TextView) convertView.findViewById(R.id.ipo_item_detail1);
				holder.detail2View = (TextView) convertView.findViewById(R.id.ipo_item_detail2);
				holder.detail3View = (TextView) convertView.findViewById(R.id.ipo_item_detail3);
				holder.detail4View = (TextView) convertView.findViewById(R.id.ipo_item_detail4);
				holder.detail5View = (TextView) convertView.findViewById(R.id.ipo_item_detail5);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.dateView.setTextColor(Color.rgb(0xff, 0xf3, 0xa4));
			holder.dateView.setText(formatDate(position));
			int textColor = Color.rgb(0x80,0x80,0x80);
			int detailColor = Color.rgb(0x80,0x80,0x80);			
			// Rows dated today or later get white code and name with yellow price and details;
			// earlier rows stay grey.
			if (isHighlighted(position)) {
				textColor = Color.rgb(0xff,0xff,0xff);
				detailColor = Color.rgb(0xff, 0xf3, 0xa4);
			} 
			holder.codeNameView.setTextColor(textColor);
			holder.codeNameView.setText(getCodeAndName(position));
			holder.priceView.setTextColor(detailColor);
			holder.priceView.setText(getPrice(position));
			holder.detail1View.setTextColor(detailColor);
			holder.detail1View.setText(getFirstDetail(position));
			holder.detail2View.setTextColor(detailColor);
			holder.detail2View.setText(getSecondDetail(position));
			applyTextSize(holder);
			return convertView;
		}
		
		/**
		 * Splits a yyyymmdd key by integer division, so 12340506 prints as 1234-05-06; a position
		 * past the end of items prints "-".
		 */
		private String formatDate(int index) {
			String dateText = "-";
			if (items != null) {
				if (items.size() > index) {
					int rawDate = items.get(index).dateKey;
					dateText = String.format(
						"%04d-%02d-%02d", 
						rawDate / 10000, 
						(rawDate / 100) % 100, 
						rawDate % 100
					);
				}
			}
			return dateText;
		}
		
		/**
		 * These getters return "-" only when the index is past items; an item whose detail is
		 * still null returns null.
		 */
		private String getFirstDetail(int index) {
			String text = "-";
			if (items != null) {
				if (items.size() > index) {
					text = items.get(index).detail1;
				}
			}
			return text;
		}

		private String getSecondDetail(int index) {
			String text = "-";
			if (items != null) {
				if (items.size() > index) {
					text = items.get(index).detail2;
				}
			}
			return text;
		}
		
		private String getPrice(int index) {
			String text = "-";
			if (items != null) {
				if (items.size() > index) {
					text = items.get(index).price;
				}
			}
			return text;
		}
		
		private String getCodeAndName(int index) {
			String text = "-";
			if (items != null) {
				if (items.size() > index) {
					text = items.get(index).code + " " + items.get(index).name;
				}
			}
			return text;
		}
		
		private boolean isHighlighted(int index) {
			boolean flag = false;
			if (items != null) {
				if (items.size() > index) {
					// Both values use the yyyymmdd encoding, so a plain integer comparison orders
					// them by date.
					flag =  items.get(index).dateKey >= currentDate;
				}
			}
			return flag;
		}
	}

	/**
	 * Scales all eight row views to a 14.0 base size on every bind, recycled rows included.
	 */
	private void applyTextSize(ItemHolder holder) {
		ScreenAdapter screenAdapter = ScreenAdapter.getInstance(getActivity());
		screenAdapter.adaptTextViewText(14.0, holder.dateView);
		screenAdapter.adaptTextViewText(14.0, holder.detail2View);
		screenAdapter.adaptTextViewText(14.0, holder.detail1View);
		screenAdapter.adaptTextViewText(14.0, holder.priceView);
		screenAdapter.adaptTextViewText(14.0, holder.codeNameView);
		screenAdapter.adaptTextViewText(14.0, holder.detail3View);
		screenAdapter.adaptTextViewText(14.0, holder.detail4View);
		screenAdapter.adaptTextViewText(14.0, holder.detail5View);
	}
}

/*
 * Shows a popup list of functions for one quote symbol and reports the one the user taps. A caller
 * first calls update (and optionally setMode), which stores the action type, symbol and item
 * index, sets the title and runs loadItems. loadItems asks the ItemProvider for CategoryItems and
 * rebuilds the shared items list, which ItemAdapter renders by position. A tap goes through
 * onItemClick to confirmSelection, which passes that row's function code to the SelectListener and
 * dismisses the popup. SETTING mode adds a header row at position 0 and highlights that row;
 * ACTION mode shows every row alike.
 */
package melreRen.ui.popup.functionChangeView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import ui.TextSizer;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.ui.popup.functionChangeView.CategoryItem;
/**
 *	功能清單及參數設定PopupWindow
 */
public class FunctionChange_PopupWindow extends PopupWindow implements
		AdapterView.OnItemClickListener
{
	//-----------------------------------------------------
	//	Constant
	//-----------------------------------------------------
	/**
	 *	PopupWindow之模式
	 */
	public enum ACTMODE
	{
		SETTING,	// 功能設定模式
		ACTION		// 觸發設定功能模式
	};
	//-----------------------------------------------------
	//	Variable
	//-----------------------------------------------------
	private Context context = null;					// 記錄創建此PopupWindow的Activity
	private LinearLayout contentView = null;		// popup window 根層級view的layout
	private TextView titleView = null;				// popup window標題view
	private TextView confirmView = null;			// popup window右上角確認按鈕view
	private LinearLayout dismissArea = null;		// popup window透明按鈕區域
	/**
	 * Not read here; passed unchanged to ItemProvider.queryItems and SelectListener.onItemChosen.
	 */
	private byte actionType;						// popup window 要觸發的行情功能事件類別
	/**
	 * Stays -1 until update supplies the caller's index.
	 */
	private int itemIndex = -1;						// Quote在Item View的Index
	private String symbolCode = "";					// popup window 要觸發的行情功能商品代碼
	private String subtitle = "";					// 商品名稱
	private ListView listView = null;				// 選項列表view
	/**
	 * Null until the first loadItems, so ItemAdapter.getCount reports 0 before then; list
	 * positions map one-to-one onto this list.
	 */
	private ArrayList<ListItem> items = null;		// 記錄目前已配置的選項項目物件
	private ItemAdapter adapter = null;				// 選項列表的adapter物件
	private int widthDp;							// PopupWindow寬度
	/**
	 * Label of the header row that loadItems puts at position 0 in SETTING mode.
	 */
	private String defaultTitle = "商品功能表";	    // 功能設定模式下用於商品功能表之指定
	/**
	 * ACTION unless setMode is called, so a popup used only through update never shows the header
	 * row.
	 */
	private ACTMODE mode = ACTMODE.ACTION;			// PopupWindow 開始執行模式
	private ScreenAdapter sizer = null;				// Propview 中view的尺寸調整物件
	private ItemProvider itemProvider = null;		// Callback物件參考到外部controller
	private SelectListener selectListener = null;	// Callback物件參考到外部controller
	/**
	 *	是否使用寬版版面
	 */
	private boolean isWide;
	/**
	 * One list row; every instance built in loadItems gets type 2, and the SETTING header uses id
	 * 0 and code -1.
	 */
	private class ListItem
	{
		/**
		 *	選項項目識別代號
		 */
		public int id;
		/**
		 * 選項提示字串
		 */
		public String label;
		/**
		 *	功能代號
		 */
		public int code;
		/**
		 * 選項類別
		 */
		public byte type;
		/**
		 *	配置一選項項目物件
		 * @param id 選項序號
		 * @param label 選項顯示提示文字
		 * @param code 選項功能代號
		 * @param type 選項類別
		 */
		public ListItem(int id, String label, int code, byte type)
		{
			this.id = id;
			this.label = label;
			this.code = code;
			this.type = type;
		}
	}
	/**
	 * Cached on each recycled row view through setTag, so getView skips repeated findViewById
	 * lookups.
	 */
	private class ViewHolder
	{
		public ImageView icon = null;
		public TextView label = null;
	}
	//-----------------------------------------------------
	//	Callback Interface
	//-----------------------------------------------------
	/**
	 * Callback Interface for requesting the source data of the select items
	 */
	public interface ItemProvider
	{
		/**
		 *	查詢項目清單
		 * @param actionType 要觸發的行情功能事件類別
		 * @param symID  欲查詢的商品代號
		 * @param itemIndex Quote在Item View的Index
		 * @return 符合查詢條件的清單物件
		 */
		public ArrayList<CategoryItem> queryItems(byte actionType,
				String symID, int itemIndex);
	}
	/**
	 * Callback Interface for sending back the selected item
	 */
	public interface SelectListener
	{
		/**
		 * 行情功能選取回報函式
		 * @param touchEvent 要觸發的行情功能事件類別
		 * @param symID 欲查詢的商品代號
		 * @param index 被選取項目的功能代號
		 */
		void onItemChosen(byte touchEvent, String symID, int index);
	}
	//----------------------------------------------------
	//	Event Callback Functions
	//	由其他class事件觸發
	//----------------------------------------------------
	/**
	 *	功能選項被選取的事件函式
	 * @param parent 發生事件的object
	 * @param v 事件觸發的view
	 * @param position 事件觸發的位置
	 * @param id 事件觸發的類別代號
	 */
	@Override
	@SensorsDataInstrumented
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// The selection is reported before the analytics tracking call.
		confirmSelection(position);

		//AutoTrack
		SensorsDataAutoTrackHelper.trackListView(parent, v, position);
	}
	//----------------------------------------------------
	//	Logical Functions
	//----------------------------------------------------
	/**
	 * 行情功能選取回報函式
	 * @param index 被點選之選項位置
	 */
	private void confirmSelection(int index)
	{
		// The list position indexes items directly, so tapping the SETTING header at position 0
		// reports its code -1.
		selectListener.onItemChosen(actionType, symbolCode,
				items.get(index).code);
		this.dismiss();
	}
	/**
	 * @param context acticity's context
	 * @param listener 行情項目被選取回報時的 Caller Listener
	 */
	public FunctionChange_PopupWindow(Context context,
			SelectListener listener, ItemProvider provider, boolean isWide)
	{
		// initViews runs inside the constructor, so context and isWide must be assigned before it.
		super(context);
		this.context = context;
		this.selectListener = listener;
		this.itemProvider = provider;
		this.isWide = isWide;
		initViews();
	}
	/**
	 *	初始化popupWindow内的各項view元件
	 */
	@SuppressLint("InflateParams")
	private void initViews()
	{
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setAnimationStyle(R.style.popupAnimation);
		// The wide variant uses the scaled screen adapter, a 298 base width and the wide layout;
		// the other branch uses 196 and the normal layout.
		if (true == isWide)
		{
			sizer = ScaledScreenAdapter.getScaledInstance(context);
			widthDp = 298;
			contentView = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.popupFunctionChangeWide, null);
		} else
		{
			// 獲取手機螢幕的相關尺寸資訊
			sizer = ScreenAdapter.getInstance(context);
			widthDp = 196;
			contentView = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.popupFunctionChange, null);
		}
		// The width is scaled from the chosen base value by the same sizer used for every child
		// view.
		this.setWidth(sizer.scaleX(widthDp));
		listView = (ListView) contentView.findViewById(R.id.functionList);
		listView.setOnItemClickListener(this);
		listView.setVerticalScrollBarEnabled(true);// 啓動垂直滾動軸
		listView.setScrollbarFadingEnabled(false);// 關閉滾動軸自動淡出效果
		// The adapter reads the outer items field directly, so it needs no data of its own.
		adapter = new ItemAdapter(context);
		listView.setAdapter(adapter);
		this.setContentView(contentView);
		// 設定pop外圍透明度
		this.getBackground().setAlpha(0);
		contentView.getBackground().setAlpha(0xff);
		titleView = (TextView) contentView.findViewById(R.id.titleText);
		confirmView = (TextView) contentView.findViewById(R.id.confirmText);
		dismissArea = (LinearLayout) contentView.findViewById(R.id.dismissArea);
		// A tap on the transparent area closes the popup without reporting a selection.
		dismissArea.setOnClickListener(clickListener);
		sizer.adaptView(listView);
		sizer.adaptView(dismissArea);
		View pad = contentView.findViewById(R.id.paddingView);
		sizer.adaptView(pad);
		sizer.adaptTextView(titleView);
		sizer.adaptTextView(confirmView);
	}
	/**
	 *	載入設定項目清單
	 */
	private void loadItems()
	{
		// The title is refitted on every load because update and setMode change its text just
		// before calling here.
		TextSizer.fitTextSize(sizer, titleView,
				sizer.scaleX(182.0), 16.0, 9.0);
		// The list object is reused, so the adapter keeps reading the same reference.
		if (items == null)
			items = new ArrayList<ListItem>();
		else
			items.clear();
		// The header goes in first so it lands at position 0, which is also the adapter's
		// highlightIndex, making it the highlighted row.
		if (mode == ACTMODE.SETTING)
		{
			ListItem defSelect = new ListItem(0, defaultTitle, -1, (byte) 2); // 存放功能選單最上方說明字串
			items.add(defSelect);
		}
		// Uses the action type, symbol and index stored by the latest update.
		ArrayList<CategoryItem> cats = itemProvider.queryItems(actionType,
				symbolCode, itemIndex);
		// Returns without notifying the adapter; items then holds only the header in SETTING mode
		// or nothing in ACTION mode.
		if (cats == null)
		{
			return;
		}
		// Each provider item keeps its id, name and code in provider order, after any header.
		for (int i = 0; i < cats.size(); i++)
		{
			ListItem newItem = new ListItem(cats.get(i).id, cats.get(i).name,
					cats.get(i).code, (byte) 2);
			items.add(newItem);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 設定popupWindow運作模式為設定或是即時觸發作業
	 * @param m popupWindow運作模式
	 */
	public void setMode(ACTMODE m)
	{
		// mode is stored before loadItems, because loadItems and getView both branch on it.
		mode = m;
		if (m == ACTMODE.ACTION)
		{
			titleView.setText(symbolCode + " " + subtitle);
		} else
		{
			// Only SETTING mode sets the confirm text; ACTION mode leaves it as it was.
			titleView.setText("請選擇長按後切換功能");
			confirmView.setText("確定");
		}
		loadItems();
	}
	/**
	 * Must run before the popup is shown, since it fills the symbol state that loadItems and
	 * confirmSelection rely on.
	 */
	public void update(byte actionType, String symID, String symName,
			int itemIndex)
	{
		this.actionType = actionType;
		this.symbolCode = symID;
		this.subtitle = symName;
		this.itemIndex = itemIndex;
		titleView.setText(symbolCode + " " + subtitle);
		loadItems();
	}
	/**
	 * popupWindow透明按鈕的click event callback 函式
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(View v)
		{
			// The listener is attached only to dismissArea, so this check passes for its clicks.
			if (v.getId() == dismissArea.getId())
			{
				FunctionChange_PopupWindow.this.dismiss();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};
	/**
	 * 代表popupWindow字串選項的個別類別
	 */
	private class ItemAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		/**
		 * Stays 0, so in SETTING mode only the row at position 0 gets the highlight colour and
		 * icon.
		 */
		private int highlightIndex = 0;
		public ItemAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		public int getCount()
		{
			if (FunctionChange_PopupWindow.this.items != null)
				return FunctionChange_PopupWindow.this.items.size();
			else
				return 0;
		}
		/**
		 * Returns the position itself; row data is read from items in getView.
		 */
		public Object getItem(int position)
		{
			return position;
		}
		public long getItemId(int position)
		{
			return position;
		}
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			int labelcolor = 0;
			// A new row is inflated, its holder built and sizes adapted once; recycled rows reuse
			// the holder from the tag.
			if (convertView == null)
			{
				if (true == isWide)
				{
					convertView = inflater.inflate(R.layout.functionChangeItemWide, null);
				} else
				{
					convertView = inflater.inflate(R.layout.functionChangeItem, null);
				}
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.itemIcon);
				holder.label = (TextView) convertView
						.findViewById(R.id.itemLabel);
				sizer.adaptView(holder.icon);// size, funcListIcon
				sizer.adaptTextView(holder.label);// size
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// SETTING draws the highlighted row pale yellow with its icon and the rest grey
			// without it; ACTION draws every row light grey with no icon.
			if ( mode == ACTMODE.SETTING )
			{
				// setting mode
				if (position == highlightIndex)
				{
					labelcolor = Color.rgb(255, 255, 200);
					holder.icon.setVisibility(View.VISIBLE);
				} else
				{
					labelcolor = Color.rgb(100, 100, 100);
					holder.icon.setVisibility(View.GONE);
				}
			} else
			{
				// action mode
				labelcolor = Color.rgb(200, 200, 200);
				holder.icon.setVisibility(View.GONE);
			}
			//
			//	字體色彩
			//
			holder.label.setTextColor(labelcolor);
			holder.label.setText(FunctionChange_PopupWindow.this.items
					.get(position).label);
			return convertView;
		}
	}
}

/*
 * Hosts the portrait technical-analysis chart for one symbol. initViews reads the symbol and the
 * indicator layouts from the launching intent, and buildIdctLists derives the indicator names and
 * labels that symbol may use. setupContent places a TaFragment, which reads its configuration back
 * through the ChartHost getters. bindListeners then wires the task bar and the fragment's
 * IndicatorCallback, through which the long-press popup, the mode button and the settings dialog
 * push indicator and mode changes into the chart. Quote and list updates refresh the title only
 * when they concern the shown symbol. An orientation listener opens TaLandscapeActivity when the
 * device is turned sideways with auto-rotate on.
 */
package wellaBex.activity.Ta;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.MBkTa.MBkTaSetting.MBkTaSettingIndexActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.wellaBex.R;

import ui.ShareImageHelper;
import app.log.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melreRen.fragment.QuotePageViewFragment;
import melreRen.fragment.technical.ScrollType;
import melreRen.fragment.technical.TaChartConstants;
import melreRen.fragment.technical.TaFragment;
import melreRen.fragment.technical.TaIdctSeclectlayout;
import melreRen.fragment.technical.TaIdctSetting;
import melreRen.fragment.technical.TaTaskBarLayout;
import melreRen.fragment.taSetting.TaSettingDialog;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

import app.market.QuoteManager;

import app.AppSettings;

import app.info.BaseAppInfo;

import app.config.parser.SymbolManager;

import app.notify.HorizontalScrollPopup;

import layout.ScreenAdapter;

import popup.ImagePopupDialog;

public class TaActivity extends BaseActivity
		implements TaFragment.ChartHost, TaFragment.ChartListener, TaSettingDialog.SettingsHost, TaSettingDialog.DialogListener
{
	/**
	 * Service number, 16 only until initViews reads the intent extra, which also defaults to 16;
	 * many branches compare it with fixed numbers to choose indicators, trade enabling and title
	 * layout.
	 */
	private byte              serviceId           = (byte) 16;
	private String            symbolId            = "";
	private String            symbolName          = "";
	
	/**
	 * Null when the intent gives no layout id; the fragment reads both settings through
	 * getFirstIndicator and getSecondIndicator.
	 */
	private TaIdctSetting     firstIdctSetting    = null;
	private TaIdctSetting     secondIdctSetting   = null;
	
	private TaFragment        taFragment          = null;
	private TaTaskBarLayout   taskBarLayout       = null;
	private TaIdctSeclectlayout idctLayout        = null;
	
	// title bar definition
	private RelativeLayout    titleLayout         = null;
	private ImageButton       cancelButton        = null;
	private TextView          symbolNameView      = null;
	private TextView          symbolIdView        = null;
	private TextView          blankView           = null;
	private ImageButton       modeButton          = null;
	private ImageButton       settingButton       = null;
	private ImageButton       shareButton         = null;
	private LinearLayout      symbolInfoLayout    = null;
	
	/**
	 * Parallel arrays where a name and its label share an index: sections come from chartKeys and
	 * chartTitles, indicators from buildIdctLists. Popup positions are resolved against the name
	 * array of the current popupType.
	 */
	private String[]          sectionNames        = null;
	private String[]          idctNames           = null;
	private String[]          sectionLabels       = null;
	private String[]          idctLabels          = null;
	
	/**
	 * 0 selects the section lists in the popup providers, and any other value selects the
	 * indicator lists; it stays -1 until the first popup.
	 */
	private int               popupType           = -1;
	private String            popupSelectedName   = "";
	
	// callback
	private TaFragment.IndicatorCallback taFragmentCallback = null;
	private TaTaskBarLayout.TaskBarCallback taskBarCallback = null;
	private TaIdctSeclectlayout.InitListener idctSelectPopup = null;
	private HorizontalScrollPopup popupWindow     = null;
	
	/**
	 * Either 0 or 1, toggled by the mode button; onResume and onChartLoading put it back to 0.
	 */
	private int               modeIndex           = 0;
	private SymbolInfo        symbolData          = null;
	private RotationListener  rotationListener    = null;
	/**
	 * Latch that lets RotationListener start the landscape screen once. It is cleared on launch
	 * and in onPause, and set again in onResume.
	 */
	private Boolean			  isActive    		  = true;
	
	private ShareImageHelper shareImageHelper = null ;	
	/**
	 * Comes from the intent and is -1 when absent; getSessionIndex returns it, and buildIdctLists
	 * uses it to pick the volume label.
	 */
	private int categoryNo = 0;	
	//AutoRotateOn
	private Boolean autoRotateOn = true;
	
	TaTaskBarLayout.TaskBarListener taskBarListener = new TaTaskBarLayout.TaskBarListener()
	{
		@Override
		public boolean isTradeEnabled()
		{
			// Trading is offered only for four service numbers, and only when symbol field 118 is
			// not the text "0" and the fraction setting is on; every other case returns false.
			if( true == (serviceId == 1 || serviceId == 106 || 
					serviceId == 8 || serviceId == 14) )
			{			
				if( null != symbolData && 0 != symbolData.getText(118).compareTo("0") )				
				{				
					if( true == AppSettings.getInstance2(TaActivity.this).isFraction())
					{
						return true;
					}
				}
			}
			return false;
		}
		
		@Override
		public int getCategoryNo(SymbolGroupItem symbol)
		{
			return categoryNo;
		}
	};
	/**
	 * Only selectFirstIndicator does work, forwarding the index to the fragment; the other two
	 * methods are empty.
	 */
	TaTaskBarLayout.TaskBarStateListener taskBarStateListener = new TaTaskBarLayout.TaskBarStateListener()
	{
		@Override
		public void setFirstIndicator(String tag, int period)
		{
			
		}
		
		@Override
		public String[] getFirstIndicatorNames()
		{
			return new String[0];
		}
		
		@Override
		public void selectFirstIndicator(int y)
		{
			if( null != taFragmentCallback )
			{
				taFragmentCallback.selectFirstIndicator(y);
			}
		}
	};
	
	TaIdctSeclectlayout.DataSource idctListener = new
	TaIdctSeclectlayout.DataSource()
	{
		@Override
		public String[] getLabels()
		{
			return idctLabels;
		}
		
		@Override
		public int getSelectedIndex()
		{
			int selectedItem = 0;
			// Prefers the second indicator from the intent. Otherwise it reads the stored choice
			// under an index or stock key, defaulting to the volume chart. A name missing from
			// idctNames, such as one buildIdctLists left out for this symbol, maps to index 0.
			String lastIdct = (null != secondIdctSetting) ? secondIdctSetting.getLayoutId() :
				AppSettings.getInstance2(TaActivity.this).getSecondaryPreferences().getString(
					QuoteManager.isIndexSymbol(serviceId, symbolId) ? "KEY_INDEX_SECOND_IDCT" : "KEY_STOCK_SECOND_IDCT", "TA_IDCT_VOL_CHART");
			
			List<String> labels = Arrays.asList(idctNames);
			selectedItem = labels.indexOf(lastIdct);
			if( -1 == selectedItem )
			{
				selectedItem = 0;
			}
			return selectedItem;
		}
		
		@Override
		public Boolean isScrollable()
		{
			return true;
		}
		
		// Fixed display values for the indicator selector: font scale 11, five visible items, grey
		// text on an 80% opaque black background.
		@Override
		public double getFontScale()
		{
			return 11;
		}
		
		@Override
		public double getItemCount()
		{
			return 5;
		}
		
		@Override
		public int getTextColor()
		{
			return TaChartConstants.lightGrayColor;
		}
		
		@Override
		public float getBackgroundAlpha()
		{
			return 0.8f;
		}
		
		@Override
		public int getSelectedColor()
		{
			return Color.WHITE;
		}
		
		@Override
		public int getBackgroundColor()
		{
			return Color.BLACK;
		}
	};
	
	TaIdctSeclectlayout.SelectListener idctSelectCallback = new TaIdctSeclectlayout.SelectListener()
	{
		@Override
		public void onSelect(int y)
		{
			// A position outside the array sends an empty name instead of throwing.
			String selectedName = ((0 <= y) && (y < idctNames.length)) ? idctNames[y] : "";
			
			if( null != taFragmentCallback )
			{
				taFragmentCallback.setFirstIndicator(1, selectedName);
			}
		}
	};
	
	HorizontalScrollPopup.DataProvider popupDataListener = new HorizontalScrollPopup.DataProvider()
	{
		@Override
		public int getSelectedIndex()
		{
			int selectedItem = 0;
			// Highlights the item that was long-pressed in showPopupAt; a name not found in the
			// list falls back to the first item.
			String lastName = popupSelectedName;
			
			List<String> labels = (( 0 == popupType ) ? Arrays.asList(sectionNames) : Arrays.asList(idctNames));
			selectedItem = labels.indexOf(lastName);
			if( -1 == selectedItem )
			{
				selectedItem = 0;
			}
			return selectedItem;
		}
		
		@Override
		public Boolean isScrollable()
		{
			// Only the indicator list scrolls; the section list is shown without scrolling.
			return ((0 == popupType) ? false : true);
		}
		
		@Override
		public String[] getLabels()
		{
			return ((0 == popupType) ? sectionLabels : idctLabels);
		}
		
		@Override
		public double getFontScale()
		{
			return 12;
		}
		
		@Override
		public double getItemCount()
		{
			// Visible slots are capped at five: eight labels show five, three labels show three.
			String[] labelArray = (0 == popupType) ? sectionLabels : idctLabels;
			return labelArray.length >= 5 ? 5 : labelArray.length;
		}
		
		@Override
		public int getNormalColor()
		{
			return TaChartConstants.lightGrayColor;
		}
		
		@Override
		public float getBackgroundAlpha()
		{
			return 0.8f;
		}
		
		@Override
		public int getSelectedColor()
		{
			return Color.WHITE;
		}
		
		@Override
		public int getBackgroundColor()
		{
			return Color.BLACK;
		}
	};
	
	HorizontalScrollPopup.ItemSelectListener popupItemListener = new HorizontalScrollPopup.ItemSelectListener()
	{
		@Override
		public void onItemSelected(int y)
		{
			String name = null;
			String[] nameArray = (0 == popupType) ? sectionNames : idctNames;
			
			// A tap outside the range is ignored and leaves the popup open. A valid tap applies
			// the name at position popupType, then dismisses and drops the popup so the next
			// long-press builds a new one.
			if( (0 <= y) && (y < nameArray.length) )
			{
				name = nameArray[y];
				
				if( null != taFragmentCallback )
				{
					taFragmentCallback.setFirstIndicator(popupType, name);
				}
				
				if( null != popupWindow )
				{
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		}
	};
	
	/**
	 * Watches device tilt and turns a sideways hold into a switch to the landscape chart.
	 */
	class RotationListener extends OrientationEventListener
	{
		public RotationListener(Context context)
		{
			super(context);
		}
		
		/**
		 * The isActive latch stops repeated orientation events from starting several landscape
		 * activities. The extras use the same keys that initViews reads.
		 */
		private void startLandscapeActivity(Class<?> cls)
		{
			if(!isActive)
			{
				return;
			}
			else
			{
				isActive = false;
			}
			
			Intent intent = new Intent(TaActivity.this, cls);
			intent.putExtra("ServiceID", serviceId);
			intent.putExtra("SymbolID", symbolId);
			intent.putExtra("SymbolName", symbolName);		
			intent.putExtra("iCategoryNo", categoryNo);
			startActivity(intent);
		}
		
		@Override
		public void onOrientationChanged(int orientation)
		{
			autoRotateOn = isAutoRotateOn(TaActivity.this);
			if( true == autoRotateOn )
			{
				// Accepts 90 and 270 degrees with 20 degrees of slack either way, so 95 or 268
				// trigger and 120 does not. The listener then stays disabled until onResume
				// enables it.
				if( ((70 <= orientation) && (orientation <= 110)) ||
					((250 <= orientation) && (orientation <= 290)) )
				{				
					startLandscapeActivity(TaLandscapeActivity.class);				
					rotationListener.disable();					
				}
			}
		}
	}
	
	public boolean isAutoRotateOn(Context context)
	{
		// Any failure to read the setting leaves result at 0, so rotation counts as off.
		int result = 0;
		try
		{
			result = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		}
		catch( Exception e )
		{
			DebugLog.logException("RDLog", e);
		}
		return (1 == result) ? true : false;
	}
	
	private void updateTaskBarState()
	{
		// Only a scale of exactly 2.0 turns the task bar's price scale flag on.
		double priceScale = SymbolManager.getInstance().getPriceScale(serviceId, symbolId, symbolData);
		if( null != taskBarCallback )
		{
			taskBarCallback.updatePriceScale(2.0 == priceScale ? true : false);
		}
	}
	
	private Bitmap captureShareBitmap() {

		Bitmap content = null;
		// The chart is drawn onto the helper's background bitmap, placed below the task bar's
		// bottom edge. When the helper returns null, there is nothing to share, and
		// buildShareIntent then receives null.
		Bitmap backgroundBitmap = shareImageHelper.captureScreen(TaActivity.this );
		if (null == backgroundBitmap){
			return null;
		}
		try   
		{   
			Canvas canvas = new Canvas(backgroundBitmap);
			canvas.drawColor(0);
			// captureChart may return null, in which case the screenshot is shared without the
			// chart drawn on it.
			content = taFragmentCallback.captureChart(true);			
			if (null != content)
			canvas.drawBitmap(content, 0, taskBarLayout.getBottom(), new Paint(Paint.FILTER_BITMAP_FLAG));  
		}
		// 記憶體不足時不讓程式因此停止作用
		catch( OutOfMemoryError e )
		{
			// After the error the screenshot is still returned, with whatever had been drawn
			// before it.
			DebugLog.error("RDLOG", "e="+ e.toString());
		}   
		
		return backgroundBitmap;
	}
	
	
	
	@Override
	public void onCancel()
	{
	}
	
	@Override
	public void onConfirm(int type, String name)
	{
		// Applies the indicator chosen in the settings dialog as the second indicator; onCancel
		// leaves the chart unchanged.
		taFragmentCallback.setSecondIndicator(type, name);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}
	
	@Override
	@SensorsDataInstrumented
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The tracking and setup items are consumed here with no further action, and other items
		// go to the base class; every path reports the selection to the analytics helper.
		if( R.id.menu_Tracking == item.getItemId() )
		{
			SensorsDataAutoTrackHelper.trackMenuItem(this, item);
			return true;
		}
		else if( R.id.menu_Setup == item.getItemId() )
		{
			SensorsDataAutoTrackHelper.trackMenuItem(this, item);
			return true;
		}
		else
		{
			boolean result = super.onOptionsItemSelected(item) ;
			SensorsDataAutoTrackHelper.trackMenuItem(this, item);
			return result;
		}
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
		
		// Paired with enable in onResume, so tilt events are not handled while the screen is
		// hidden.
		rotationListener.disable();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each return to the screen resets to mode 0, updating the icon, task bar and fragment
		// just as a mode-button press to 0 does.
		modeIndex = 0;
		modeButton.setImageResource(R.drawable.mbkui_icon_activity_ta_modeg_time);
		
		if( null != taskBarCallback )
		{
			taskBarCallback.setChartMode(this.modeIndex);
		}
		if (null != taFragmentCallback) {
			taFragmentCallback.clearIndicator(this.modeIndex);
		}
		

		isActive = true;
		rotationListener.enable();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// Records a flag in the secondary preferences; commit writes it synchronously.
		SharedPreferences.Editor prefEditor = AppSettings.getInstance2(this).getSecondaryPreferences().edit();
		prefEditor.putBoolean( "TA_IDCT_UNCHANGE" , true );
		prefEditor.commit();
	}
	
	private void refreshSymbolIfMatch(byte resultExchgNo, String resultSymbolNo)
	{
		// Runs only once symbol data is loaded, and only for the shown service and symbol. The
		// title takes field 47 when it is non-empty and otherwise keeps its current text.
		if( null != symbolData )
		{
			if( (serviceId == resultExchgNo) && symbolId.equals(resultSymbolNo) )
			{
				updateTaskBarState();
				String stat = symbolData.getText(47);
				if( !TextUtils.isEmpty(stat) )
				{
					symbolNameView.setText(stat);
				}
			}
		}
	}
	
	private void loadSectionArrays()
	{
		// Copies keys and titles index by index, so chartTitles must be at least as long as
		// chartKeys.
		int count = TaChartConstants.chartKeys.length;
		sectionNames = new String[count];
		sectionLabels = new String[count];
		for( int n = 0 ; n < count ; ++n )
		{
			sectionNames[n] = TaChartConstants.chartKeys[n];
			sectionLabels[n] = TaChartConstants.chartTitles[n];
		}
	}
	
	private void buildIdctLists()
	{
		loadSectionArrays();
		// Indices into the chartIdentifiers and chartLabels tables, with types 0 to 7 always
		// offered. For service 16, a non-index symbol adds 8 to 17 (18 entries), while index
		// symbols "#001" or "#026" add 18 (9 entries). Four other services add 19.
		ArrayList<Integer> availTypes = new ArrayList<Integer>();
		
		availTypes.add(0);
		availTypes.add(1);
		availTypes.add(2);
		availTypes.add(3);
		availTypes.add(4);
		availTypes.add(5);
		availTypes.add(6);
		availTypes.add(7);
		
		if( 16 == serviceId )
		{
			if( !(QuoteManager.isIndexSymbol(serviceId, symbolId)) )
			{
				availTypes.add(8);
				availTypes.add(9);
				availTypes.add(10);
				availTypes.add(11);
				availTypes.add(12);
				availTypes.add(13);
				availTypes.add(14);
				availTypes.add(15);
				availTypes.add(16);
				availTypes.add(17);
			}
			else if( symbolId.equals("#001") || symbolId.equals("#026") )
			{
				availTypes.add(18);
			}
		}
		else
		if( 1 == serviceId || 109 == serviceId || 8 == serviceId || 14 == serviceId)
		{
			availTypes.add(19);
		}
		
		int count = availTypes.size();
		idctNames  = new String[count];
		idctLabels = new String[count];
		
		for( int n = 0 ; n < count ; ++n )
		{
			idctNames[n] = TaChartConstants.chartIdentifiers[availTypes.get(n)];
			// The volume entry is labelled "AMT" when the symbol is an index or categoryNo is 0,
			// and every other entry keeps its table label. A missing extra gives categoryNo -1, so
			// a non-index volume entry then keeps its table label.
			if((!QuoteManager.isIndexSymbol(serviceId, symbolId) && categoryNo != 0) ||
				!idctNames[n].equals("TA_IDCT_VOL_CHART"))
			{
				idctLabels[n] = TaChartConstants.chartLabels[availTypes.get(n)];
			}
			else
			{
				idctLabels[n] = "AMT";
			}
		}
	}
	
	private void showPopupAt(int type, String itemName, Rect rect)
	{
		View frame = getWindow().getDecorView().getRootView();
		if( null == frame )
		{
			return;
		}
		int height = frame.getHeight();
		
		// Popup height is a tenth of the window in portrait (1920 gives 192) and an eighth in
		// landscape. In portrait no popup opens while idctLayout exists.
		if( height > frame.getWidth() ) // portrait mode
		{
			if( null != idctLayout ) // idct 顯示時
			{
				return;
			}
			else // default 顯示狀態
			{
				height = height / 10;
			}
		}
		else
		{
			height = height / 8;
		}
		
		// Stored before the popup is built, because its data provider reads both values on each
		// call.
		popupType = type;
		popupSelectedName = itemName;
		
		int insetX = rect.right - rect.left;
		int gravity = Gravity.TOP | Gravity.LEFT;
		int posX = rect.left;
		// The popup spans the pressed item's width, and its bottom lines up with the item's bottom
		// edge.
		int posY = rect.bottom - height;
		
		popupWindow = new HorizontalScrollPopup(this, height, insetX);
		popupWindow.bind(popupDataListener, popupItemListener).onCancel();
		popupWindow.showAtLocation(frame, gravity, posX, posY);
	}
	
	@Override
	public void onSymbolsReady()
	{
		// Both the ready and the refresh callbacks reload the symbol record, then update the title
		// and task bar through the same match check.
		symbolData = controller.getSymbolInfo(serviceId, symbolId);
		refreshSymbolIfMatch(serviceId, symbolId);
	}
	
	@Override
	protected void onRefreshRequested()
	{
		DebugLog.debug( "TaActivity" , "[TaActivity][taylor][onMBkServiceConnected]" );
		
		symbolData = controller.getSymbolInfo(serviceId, symbolId);
		refreshSymbolIfMatch(serviceId, symbolId);
	}
	
	@Override
	protected void onControllerReset()
	{
		DebugLog.debug( "TaActivity" , "[TaActivity][taylor][onMBkServiceDisconnected]" );
		
		// Clearing the record makes refreshSymbolIfMatch do nothing until data is loaded again.
		symbolData = null;
	}
	
	@Override
	protected void onAppClosing()
	{
	}
	
	@Override
	public void onQuoteUpdate(byte resultExchgNo, String resultSymbolNo, ArrayList<Integer> updateType)
	{
		// Only updates carrying type 143 touch the title; the others are ignored.
		if( updateType.contains(143) )
		{
			refreshSymbolIfMatch(resultExchgNo, resultSymbolNo);
		}
	}
	
	@Override
	public void onListUpdate(byte resultExchgNo, String resultSymbolNo, ArrayList<Integer> updateType)
	{
		if( updateType.contains(143) )
		{
			refreshSymbolIfMatch(resultExchgNo, resultSymbolNo);
		}
	}
	
	@Override
	public void onItemLongPress(int idx, String name, Rect itemBound)
	{
		// A long-pressed section or indicator opens the selection popup at its bounds, and idx
		// becomes popupType.
		showPopupAt(idx, name, itemBound);
	}
	
	@Override
	public void onScrolled(ScrollType type)
	{
	}
	
	@Override
	public void onCursorIndex(int curIndex)
	{
		if( null != taskBarCallback )
		{
			DebugLog.debug("TaActivity" , "[TaActivity][taylor][SetTaDataModeChange]");
			// Forwards the chart cursor position to the task bar.
			taskBarCallback.onCursorIndex(curIndex);
		}
	}
	
	@Override
	public void onChartReady()
	{
		// 顯示技術指標初次使用教學
		showTutorialPopup(true, "Chart2.0", R.drawable.mbkapp_tutorial_chart);
	}
	
	protected void showTutorialPopup(boolean showOnce, String messageId, int drawableResId)
	{
		// Dismisses an earlier tutorial popup before creating the new one, so a second call
		// replaces the popup instead of stacking another.
		if( null != imagePopup )
		{
			imagePopup.dismiss();
			imagePopup = null;
		}
		
		imagePopup = new ImagePopupDialog(this, R.id.linearLayout_Root, drawableResId, R.layout.mbkapp_layout_popup_close_buttom);
		imagePopup.getWindow().setWindowAnimations(R.style.style_tutorial_popup_anim);
		imagePopup.setAutoDismissDelay(20);
		if( showOnce )
		{
			imagePopup.showOnce(this, messageId);
		}
		else
		{
			imagePopup.showAfterKeyboardHidden(this);
		}
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.mbkapp_layout_activity_stock_ta;
	}
	
	@Override
	@SuppressLint("InflateParams")
	protected void initViews()
	{
		DebugLog.debug( "TaActivity" , "[TaActivity][taylor][initialLayoutComponent]" );
		
		Bundle extras = getIntent().getExtras();
		// Without extras the method returns before any view, helper or listener is set up.
		if( null == extras )
		{
			return;
		}
		
		shareImageHelper = new ShareImageHelper( true , R.drawable.mbkapp_icon_watermark , 
				0.33 , AppSettings.getInstance2(TaActivity.this).getExternalDir() );
		
		serviceId = extras.getByte("ServiceID", (byte) 16);
		symbolId = extras.getString("SymbolID", "");
		symbolName = extras.getString("SymbolName", "");

		String firstIdct = extras.getString("FirstIdctLayoutId", "");
		String secondIdct = extras.getString("SecondIdctLayoutId", "");
		// Weights default to 2 for the first indicator and 1 for the second, and an empty layout
		// id gives a null setting instead.
		int firstIdctWeight = extras.getInt("FirstIdctLayoutRatio", 2);
		int secondIdctWeight = extras.getInt("SecondIdctLayoutRatio", 1);
		categoryNo = extras.getInt( "iCategoryNo" , -1 );

		
		if( firstIdct.length() <= 0 )
		{
			firstIdctSetting = null;
		}
		else
		{
			firstIdctSetting = new TaIdctSetting(firstIdct, firstIdctWeight);
		}
		
		if( secondIdct.length() <= 0 )
		{
			secondIdctSetting = null;
		}
		else
		{
			secondIdctSetting = new TaIdctSetting(secondIdct, secondIdctWeight);
		}
		
		buildIdctLists(); // 依照 symbol 篩選每個 idct button 的 label
		
		titleLayout = (RelativeLayout)findViewById(R.id.rl_LeftTitle); // 標題列
		titleLayout.setOnClickListener(clickListener);
		
		cancelButton = (ImageButton)findViewById(R.id.imbtnCancel); // 關閉按鈕
		cancelButton.setOnClickListener(clickListener);
		blankView = (TextView)findViewById(R.id.tv_blank);
		blankView.setOnClickListener(clickListener);
		
		symbolNameView = (TextView)findViewById(R.id.tv_symbol_name); // 商品名稱
		symbolNameView.setText(symbolName+" ");
		symbolNameView.setOnClickListener(clickListener);
		
		symbolIdView = (TextView)findViewById(R.id.tv_symbol_id); // 商品代號
		symbolIdView.setText(symbolId);
		symbolIdView.setOnClickListener(clickListener);
		
		symbolNameView.setTextColor(getResources().getColor(R.color.mbkui_symbol_name));
		symbolIdView.setTextColor(getResources().getColor(R.color.mbkui_symbol_name));
		
		settingButton = (ImageButton)findViewById(R.id.imgbtnSetting); // 設定按鈕
		settingButton.setOnClickListener(clickListener);
		
		shareButton = (ImageButton)findViewById(R.id.btn_share);
		shareButton.setOnClickListener(clickListener);
		
		modeButton = (ImageButton)findViewById(R.id.btn_mode);
		modeButton.setOnClickListener(clickListener);
		modeButton.setImageResource(R.drawable.mbkui_icon_activity_ta_modeg_time);

		taskBarLayout = (TaTaskBarLayout)findViewById(R.id.layout_tataskbar); // 趨勢圖的 active element object
		
		taFragment = new TaFragment();
		
		symbolInfoLayout = (LinearLayout)findViewById(R.id.ll_symbol_id_name);
		
		// Created here but only enabled in onResume.
		rotationListener = new RotationListener(TaActivity.this);
	}
	
	@Override
	protected void setupContent(FragmentManager manager)
	{
		DebugLog.debug( "TaActivity" , "[TaActivity][taylor][registerFragmentAndMBkView]" );
		
		FragmentTransaction ft = manager.beginTransaction();
		// Replaces whatever is already in the frame, tagging the fragment by its toString.
		ft.replace(R.id.frameLayout_ta, taFragment, taFragment.toString());
		ft.commit();
	}
	
	@Override
	protected void setupStatusBar(ScreenAdapter screenAdapter)
	{
		
		// 商品名稱寬度固定住
		symbolNameView.setMaxWidth(screenAdapter.scaleX(103));
		// Sizes come from ScreenAdapter scaling of fixed design values, such as a task bar height
		// of 43 and a close-button width of 12.
		screenAdapter.adaptTextViewText(13.0,  symbolNameView);
		screenAdapter.adaptTextViewText(13.0,  symbolIdView);
		screenAdapter.adaptView(symbolNameView);
		screenAdapter.adaptView(symbolIdView);
				
		View tempLayout;

		//直式縮放
		tempLayout = findViewById(R.id.btn_share);
		screenAdapter.adaptView(tempLayout);
		//下方指標縮放
		LinearLayout.LayoutParams taskBarPara = (LinearLayout.LayoutParams) taskBarLayout.getLayoutParams();
		taskBarPara.height = screenAdapter.scaleY(43);		
		taskBarLayout.setLayoutParams(taskBarPara);
		
		if (null != idctLayout)
		{			
			LinearLayout.LayoutParams idctPara = (LinearLayout.LayoutParams)idctLayout.getLayoutParams();		
			idctPara.height = screenAdapter.scaleY(40);			
			idctLayout.setLayoutParams(idctPara);
		}
		
		RelativeLayout.LayoutParams para;
		
		para = (RelativeLayout.LayoutParams) modeButton.getLayoutParams();			
		
		para = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
		para.width = screenAdapter.scaleX(12);
		cancelButton.setLayoutParams(para);
		
		para = (RelativeLayout.LayoutParams) blankView.getLayoutParams();
		para.leftMargin = screenAdapter.scaleX(9);
		blankView.setLayoutParams(para);
		
		// The symbol id is hidden for the same four service numbers that get indicator type 19.
		if( 109 == serviceId ||  1 == serviceId || 8 == serviceId || 14 == serviceId)
		{
			symbolIdView.setVisibility(View.GONE);
		}
		else
		{
			symbolIdView.setVisibility(View.VISIBLE);
		}
		screenAdapter.adaptView(symbolInfoLayout);
		screenAdapter.adaptView(settingButton);
		screenAdapter.adaptView(modeButton);
		
		
		
	}
	
	@Override
	protected void bindListeners()
	{
		// Needs taskBarLayout and taFragment from initViews; it stores the callbacks that the rest
		// of the activity checks for null before use.
		modeIndex = 0;
		taskBarCallback = taskBarLayout.attachListeners(taskBarListener, taskBarStateListener);
		taFragmentCallback = taFragment.getIndicatorCallback();
		
		if( null != idctLayout )
		{
			idctSelectPopup = idctLayout.bind(idctListener, idctSelectCallback);
			idctSelectPopup.onLayoutReady();
		}
	}
	
	@Override
	protected void onPostCreate()
	{
	}
	
	@Override
	public TaIdctSetting getSecondIndicator()
	{
		return secondIdctSetting;
	}
	
	@Override
	public TaIdctSetting getFirstIndicator()
	{
		return firstIdctSetting;
	}
	
	@Override
	public String getSymbol()
	{
		return symbolId;
	}
	
	@Override
	public String getChartTitle()
	{
		return symbolName;
	}
	
	/**
	 * Fixed colour tables from TaChartConstants, handed to the fragment.
	 */
	@Override
	public int[] getLineColors()
	{
		return TaChartConstants.blueShadeColors;
	}
	
	@Override
	public int[] getTextColors()
	{
		return TaChartConstants.blueShadeColorsAlt;
	}
	
	@Override
	public int[] getGridColors()
	{
		return TaChartConstants.navyColors;
	}
	
	@Override
	public int[] getBarColors()
	{
		return TaChartConstants.tealColors;
	}
	
	@Override
	public int getTimeRangeIndex()
	{
		// Fixed host answers continue below: time range 0, no landscape mode, realtime on, a
		// transparent background, and no drawing, auto scroll or critical mode.
		return 0;
	}
	
	@Override
	public int getSessionIndex()
	{
		return categoryNo;
	}
	
	@Override
	public boolean isShowVolume()
	{
		// Volume display follows the app's debug flag.
		return AppSettings.getInstance2(this).isDebugFlag();
	}
	
	@Override
	public boolean isLandscapeMode()
	{
		return false;
	}
	
	@Override
	public boolean isRealtime()
	{
		return true;
	}
	
	@Override
	public QuotePageViewFragment.TaTrackDetailTextViewHolder getTrackDetailHolder()
	{
		return null;
	}
	
	
	
	@Override
	public int getBackgroundColor()
	{
		return Color.TRANSPARENT;
	}
	
	@Override
	public boolean isDrawingEnabled()
	{
		return false;
	}
	
	@Override
	public boolean isAutoScroll()
	{
		return false;
	}
	
	@Override
	public boolean isCriticalMode()
	{
		return false;
	}
	
	@Override
	public SymbolObj getCurrentSymbol()
	{
		// Builds a new SymbolObj from the current id, name and service on each call.
		return new SymbolObj(symbolId, symbolName, serviceId);
	}
	
	@Override
	public SharedPreferences getPrefs()
	{
		return AppSettings.getInstance2(this).getSecondaryPreferences();
	}
	
	@Override
	public BaseAppInfo getAppInfo()
	{
		return AppSettings.getInstance2(this);
	}
	
	@Override
	public void onSymbolChanged(QuoteSeries series)
	{
		if( null != taskBarCallback )
		{
			taskBarCallback.onSymbolChanged(series);
		}
	}

	@Override
	public byte getQuoteType()
	{
		return serviceId;
	}
	
	@Override
	public void onChartLoading()
	{
		// When the chart starts loading in mode 1, the screen drops back to mode 0 with its icon
		// and task bar mode.
		if( 1 == modeIndex )
		{
			modeIndex = 0;
			modeButton.setImageResource(R.drawable.mbkui_icon_activity_ta_modeg_time);
			if( null != taskBarCallback )
			{
				taskBarCallback.setChartMode(this.modeIndex);
			}
		}
		
	}
	
	@Override
	public void onChartPageChanged(int currentCount, boolean onRight)
	{
		if( null != taskBarCallback )
		{
			taskBarCallback.onChartPageChanged(currentCount, onRight);
		}
	}
	
	@Override
	protected boolean handleCustomMessage(Message msg)
	{
		return false;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@SensorsDataInstrumented
		@Override
		public void onClick(View view)
		{
			if( (titleLayout.getId() == view.getId()) ||
				(cancelButton.getId() == view.getId()) || // 關閉
				(blankView.getId() == view.getId()) || // 按鈕間空白
				(symbolNameView.getId() == view.getId()) || // 商品名稱
				(symbolIdView.getId() == view.getId()) ) // 商品代號
			{
				finish();
			}
			else if ( R.id.btn_mode == view.getId() )
			{
				// Toggles between mode 0 and mode 1, then clears the fragment's indicator for the
				// new mode.
				if( 0 == modeIndex )
				{
					modeIndex = 1;
					modeButton.setImageResource(R.drawable.mbkui_icon_activity_ta_modeg_tracking);
				}
				else
				{
					modeIndex = 0;
					modeButton.setImageResource(R.drawable.mbkui_icon_activity_ta_modeg_time);
				}
				if (null != taskBarCallback)
				{
					taskBarCallback.setChartMode(modeIndex);
				}
				if (null != taFragmentCallback) {
					taFragmentCallback.clearIndicator(modeIndex);
				}
				
			}
			else if ( R.id.imgbtnSetting == view.getId()  )
			{
				Intent intent = new Intent(TaActivity.this, MBkTaSettingIndexActivity.class);
				startActivity( intent );
			}
			else if ( R.id.btn_share == view.getId() )
			{
				// captureShareBitmap may return null; the chooser opens only when the helper
				// builds an intent.
				Intent shareIntent = shareImageHelper.buildShareIntent( TaActivity.this , captureShareBitmap() );
				if (null != shareIntent )				
					startActivity(Intent.createChooser(shareIntent, "分享到..."));				
			}
			
			
			 // Every click is reported to analytics, including ones that close the screen.
			 SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	};
	
	@Override
	public ShareImageHelper getChartStyle() {
		
		// Returns the share helper created in initViews.
		return shareImageHelper;
	}
}

/*
 * Hosts a technical-analysis chart fragment in landscape and acts as its host, supplying the
 * symbol, colors, preferences and indicator layouts. initViews reads the symbol and indicator
 * settings from the intent extras, builds the indicator key and label lists, and finds the views.
 * bindListeners then connects the task bar and the fragment; it depends on taskBarLayout and
 * taFragment, which initViews sets. Long presses open a horizontal popup whose choice goes back to
 * the fragment. The mode button toggles between time and tracking modes, and the share button
 * sends a composite screenshot. An orientation watcher closes the activity when the device turns
 * back toward portrait or auto-rotate is off.
 */
package wellaBex.activity.Ta;

import wellaBex.activity.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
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
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.notify.HorizontalScrollPopup;
import app.colors.SymbolColors;
import app.log.DebugLog;
import app.market.QuoteManager;
import app.AppSettings;
import layout.ScreenAdapter;

import ui.ShareImageHelper;
import java.util.Arrays;

import melreRen.fragment.QuotePageViewFragment;
import melreRen.fragment.technical.ScrollType;
import melreRen.fragment.technical.TaChartConstants;
import melreRen.fragment.technical.TaFragment;
import melreRen.fragment.technical.TaIdctSeclectlayout;
import melreRen.fragment.technical.TaTaskBarLayout;
import melreRen.fragment.technical.TaIdctSetting;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

public class TaLandscapeActivity extends BaseActivity implements TaFragment.ChartHost, TaFragment.ChartListener{

    /**
     * Replaced by the "ServiceID" extra, which also defaults to 16. It decides trade availability,
     * the indicator list and how the name is shown.
     */
    private byte serviceId = 16;
    private String symbolId = "";
    private String symbolName = "";
    /**
     * Both stay null when the extra has no layout id, or when the saved TA_IDCT_UNCHANGE flag was
     * set for this launch. The fragment reads them through getFirstIndicator and
     * getSecondIndicator.
     */
    private TaIdctSetting firstIdctLayout = null;
    private TaIdctSetting secondIdctLayout = null;
    private TaFragment taFragment = null;
    private TaTaskBarLayout taskBarLayout = null;
    private TextView symbolNameView = null;
    private ImageButton modeButton = null;
    private ImageButton shareButton = null;
    private RelativeLayout taskBarContainer = null;
    /**
     * Parallel arrays copied from TaChartConstants: index i of the labels matches index i of the
     * descriptions. The popup uses them when popupType is 0.
     */
    private String[] primaryLabels = null;
    private String[] primaryDescriptions = null;
    /**
     * Parallel arrays filled by buildIdctLists: keys are sent to the fragment, and display names
     * are what the popups show.
     */
    private String[] idctKeys = null;
    private String[]idctDisplayNames = null;
    /**
     * showPopup sets these before the popup is bound, and the popup data source and select
     * listener read them back. Type 0 selects the primary arrays and any other type selects the
     * indicator arrays.
     */
    private int popupType = -1;
    private String popupSelectedValue = "";
    private HorizontalScrollPopup popupWindow = null;
    /**
     * Both stay null until bindListeners runs, so every caller checks them before use.
     */
    private TaFragment.IndicatorCallback fragmentCallback = null;
    private TaTaskBarLayout.TaskBarCallback taskBarController = null;
    // 0: 時間模式, 1: 追蹤模式
    private int chartMode = 0;
    /**
     * Created in initViews, enabled in onResume and disabled in onPause.
     */
    private OrientationWatcher orientationListener = null;
    private ShareImageHelper shareHelper = null;
    /**
     * Read from the "iCategoryNo" extra, with -1 when it is missing. A value of 0 relabels the
     * volume indicator as "AMT".
     */
    private int categoryNo = 0;
    private Boolean autoRotateEnabled = true;
    class OrientationWatcher extends OrientationEventListener{

        public OrientationWatcher(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            autoRotateEnabled = isAutoRotateOn(TaLandscapeActivity.this);
            // The activity finishes whenever auto-rotate is off. Otherwise it finishes near
            // upright or upside down: 10, 350 or 180 finish, while 90 or 270 keep it open. The
            // unknown orientation (-1, device flat) falls in no range.
            if ((true != autoRotateEnabled) ||
                    ((0<=orientation && orientation<=20) || (340<=orientation&&orientation<=360) || (160<=orientation&&orientation<=200)) ) {
                TaLandscapeActivity.this.finish();
            }
        }
    }

    /**
     * Only services 1, 106, 8 and 14 can qualify. symbolInfo is null before onControllerReset and
     * after onRefreshRequested, which makes this false.
     */
    private boolean isTradeEnabled() {
        if (serviceId != 1 &&
                serviceId != 106 &&
                serviceId != 8 &&
                serviceId != 14) {
            return false;
        }
            return symbolInfo != null && !symbolInfo.getText(118).equals("0") && true == AppSettings.getInstance(TaLandscapeActivity.this).isTradeFunctionOn();
    }

    /**
     * Chart drawing is allowed exactly when trading is.
     */
    @Override
    public boolean isDrawingEnabled() { return isTradeEnabled(); }

    @Override
    protected void onPostCreate() {

    }

    @Override
    protected void bindListeners() {
        // Each rebind starts in time mode. The returned controller is kept so chart events can be
        // forwarded to the task bar.
        chartMode = 0;
        taskBarController = taskBarLayout.attachListeners(taskBarCallback,taskBarEventListener);
        fragmentCallback = taFragment.getIndicatorCallback();
    }

    @Override
    public boolean isLandscapeMode() { return false; }

    @Override
    public boolean isCriticalMode() { return false; }

    @Override
    protected void onAppClosing() {

    }

    @Override
    public void onItemLongPress(int type, String selectedValue, Rect itemSize) {
        // The type decides which list the popup shows; see popupDataSource.
        showPopup(type, selectedValue, itemSize);
    }

    @Override
    public void onCursorIndex(int cursorIndex) {
        // Cursor moves that arrive before bindListeners has run are dropped.
        if( null != taskBarController )
            taskBarController.onCursorIndex(cursorIndex);
    }

    @Override
    public ShareImageHelper getChartStyle() {
        return this.shareHelper;
    }

    /**
     * Returns null only when the screen capture fails. The chart image is drawn at the task bar's
     * bottom edge, so it sits under the task bar in the composite. An OutOfMemoryError while
     * composing is logged, and the bitmap is returned as far as it was drawn.
     */
    private Bitmap captureShareBitmap() {
        Bitmap rtnBitmap = shareHelper.captureScreen(this);
        if(rtnBitmap==null)
            return null;
        try{
            Canvas canvas = new Canvas(rtnBitmap);
            canvas.drawColor(0);
            // 合併圖片
            Bitmap chart = fragmentCallback.captureChart(true);
            if (chart != null)
                canvas.drawBitmap(chart, 0, taskBarLayout.getBottom(), new Paint(Paint.FILTER_BITMAP_FLAG));
        }catch (OutOfMemoryError e){
            DebugLog.error("RDLOG", "e="+e.toString());
        }
        return rtnBitmap;
    }

    @Override
    public int[] getTextColors() {
        // Every color getter below returns the same blueShadeColors array. The background color is
        // 0.
        return TaChartConstants.blueShadeColors;
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public int[] getGridColors() {
        return TaChartConstants.blueShadeColors;
    }

    @Override
    public int[] getLineColors() {
        return TaChartConstants.blueShadeColors;
    }

    @Override
    public int[] getBarColors() {
        return TaChartConstants.blueShadeColors;
    }

    @Override
    public QuotePageViewFragment.TaTrackDetailTextViewHolder getTrackDetailHolder() {
        // This screen supplies no track detail holder.
        return null;
    }

    @Override
    public SharedPreferences getPrefs() { return AppSettings.getInstance(TaLandscapeActivity.this).getPreferences();}

    @Override
    public byte getQuoteType(){
        return serviceId;
    }

    @Override
    public String getSymbol() {
        return symbolId;
    }

    @Override
    public String getChartTitle() {
        return symbolName;
    }

    @Override
    public int getSessionIndex() {
        // May be -1 when the launching intent had no category.
        return this.categoryNo;
    }

    @Override
    public int getTimeRangeIndex() {
        return 0;
    }

    @Override
    public boolean isRealtime() {
        return true;
    }

    @Override
    public boolean isShowVolume() {
        return AppSettings.getInstance(TaLandscapeActivity.this).isShowVolume();
    }


    @Override
    public boolean isAutoScroll() {
        return false;
    }

    @Override
    public TaIdctSetting getFirstIndicator() {
        return firstIdctLayout;
    }

    @Override
    public TaIdctSetting getSecondIndicator() {
        return secondIdctLayout;
    }

    /**
     * Gives the task bar the trade check and the stored category number; the category argument is
     * not consulted.
     */
    TaTaskBarLayout.TaskBarListener taskBarCallback = new TaTaskBarLayout.TaskBarListener() {
        @Override
        public boolean isTradeEnabled() {
            return TaLandscapeActivity.this.isTradeEnabled();
        }

        @Override
        public int getCategoryNo(SymbolGroupItem categoryData) {
            return TaLandscapeActivity.this.categoryNo;
        }
    };

    /**
     * Of these callbacks, only selectFirstIndicator acts, forwarding the chart index to the
     * fragment.
     */
    TaTaskBarLayout.TaskBarStateListener taskBarEventListener = new TaTaskBarLayout.TaskBarStateListener() {
        @Override
        public void setFirstIndicator(String chartKey, int plotColor) {

        }

        @Override
        public void selectFirstIndicator(int chartIndex) {
            if( null != fragmentCallback){
                fragmentCallback.selectFirstIndicator(chartIndex);
            }
        }

        @Override
        public String[] getFirstIndicatorNames() {
            return new String[0];
        }
    };

    /**
     * Data source for an indicator select layout: five items at a time, not scrollable, using
     * idctDisplayNames.
     */
    TaIdctSeclectlayout.DataSource idctLayoutCallback = new TaIdctSeclectlayout.DataSource() {
        @Override
        public double getFontScale() {
            return 11;
        }

        @Override
        public double getItemCount() {
            return 5;
        }

        @Override
        public String[] getLabels() {
            return idctDisplayNames;
        }

        @Override
        public int getTextColor() {
            return TaChartConstants.lightGrayColor;
        }

        @Override
        public float getBackgroundAlpha() {
            return 1f;
        }

        @Override
        public int getSelectedColor() {
            return Color.WHITE;
        }

        @Override
        public int getSelectedIndex() {
            // Uses the second indicator passed in by the intent when there is one. Otherwise it
            // reads the saved second indicator, with separate keys for index and stock symbols,
            // and falls back to the volume chart. This returns the position of
            // that indicator in idctKeys, or 0 when it is not found.
            String idct = secondIdctLayout!=null?secondIdctLayout.getLayoutId():AppSettings.getInstance(TaLandscapeActivity.this).getPreferences().getString(QuoteManager.isIndexSymbol(serviceId , symbolId)?"KEY_INDEX_SECOND_IDCT":"KEY_STOCK_SECOND_IDCT","TA_IDCT_VOL_CHART");
            // Example: with idctKeys [A, B, TA_IDCT_VOL_CHART] and no intent layout, the default
            // saved key matches position 2.
            int idx = Arrays.asList(idctKeys).indexOf(idct);
            return idx!=-1?idx:0;
        }

        @Override
        public int getBackgroundColor() {
            return TaChartConstants.nearBlackColor;
        }

        @Override
        public Boolean isScrollable() {
            return false;
        }
    };

    TaIdctSeclectlayout.SelectListener idctSelectListener = new TaIdctSeclectlayout.SelectListener() {
        @Override
        public void onSelect(int index) {
            String idctKey = "";
            // An out-of-range index still reaches the fragment, with an empty key. The indicator
            // type is always 1.
            if(index>=0 && index<idctKeys.length){
                idctKey = idctKeys[index];
            }
            if( null != fragmentCallback){
                fragmentCallback.setFirstIndicator(1,idctKey);
            }
        }
    };

    HorizontalScrollPopup.DataProvider popupDataSource = new HorizontalScrollPopup.DataProvider() {
        @Override
        public double getFontScale() {
            return 12;
        }

        @Override
        public double getItemCount() {
            // Shows at most five items. For example, 18 indicators give 5 visible and scrolling,
            // while 3 primary charts give 3.
            return popupType==0?primaryDescriptions.length>=5?5:primaryDescriptions.length:idctDisplayNames.length>=5?5:idctDisplayNames.length;
        }

        @Override
        public String[] getLabels() {
            return popupType==0?primaryDescriptions:idctDisplayNames;
        }

        @Override
        public int getNormalColor() {
            return TaChartConstants.lightGrayColor ;
        }

        @Override
        public int getSelectedColor() {
            return Color.WHITE;
        }

        @Override
        public int getSelectedIndex() {
            String key = popupSelectedValue;
            // Matches popupSelectedValue against the keys, not the display names. A miss selects
            // the first item.
            int idx = (popupType==0?Arrays.asList(primaryLabels):Arrays.asList(idctKeys)).indexOf(key);
            return idx!=-1?idx:0;
        }

        @Override
        public int getBackgroundColor() {
            return Color.BLACK;
        }

        @Override
        public Boolean isScrollable() {
            // Only the indicator popup scrolls.
            return popupType==0?false:true;
        }

        @Override
        public float getBackgroundAlpha() {
            return 0.8f;
        }
    };

    HorizontalScrollPopup.ItemSelectListener popupSelectListener = new HorizontalScrollPopup.ItemSelectListener() {
        @Override
        public void onItemSelected(int index) {
            // Uses the popupType captured by showPopup. An out-of-range index does nothing and
            // leaves the popup open.
            String[] keys = popupType == 0?primaryLabels:idctKeys;
            if( index>=0 && index < keys.length){
                String key = keys[index];
                if( null!=fragmentCallback ){
                    // popupType is passed through, so type 0 changes the primary chart and other
                    // types change the indicator.
                    fragmentCallback.setFirstIndicator(popupType,key);
                }
                // 收回選單
                if( null!=popupWindow ) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        }
    };

    @Override
    public void onScrolled(ScrollType scrollType) {

    }

    /**
     * Every click is reported to SensorsData after it is handled, including clicks on views other
     * than the two buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view){

            if (com.midero.wellaBex.R.id.btn_mode == view.getId()) {
                // 0 is time mode and 1 is tracking mode. The task bar is told the new mode, and
                // the fragment clears its indicator for that mode.
                if( chartMode == 0){
                    chartMode = 1;
                    modeButton.setImageResource(com.midero.wellaBex.R.drawable.mbkui_icon_activity_ta_modeg_tracking);
                }
                else{
                    chartMode = 0;
                    modeButton.setImageResource(com.midero.wellaBex.R.drawable.mbkui_icon_activity_ta_modeg_time);
                }
                if(taskBarController!=null)
                    taskBarController.setChartMode(chartMode);
                if(null!=fragmentCallback)
                    fragmentCallback.clearIndicator(chartMode);
            }
            else if (com.midero.wellaBex.R.id.btn_share == view.getId()) {
                // The composite bitmap may be null; the chooser opens only if the helper still
                // returns an intent.
                Intent intent = shareHelper.buildShareIntent(TaLandscapeActivity.this, captureShareBitmap());
                if (intent != null)
                {
                    startActivity(Intent.createChooser(intent,"分享到..."));
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    private void copyTitleArrays(){
        // Assumes chartTitles has at least as many entries as chartKeys.
        final int mainCount = TaChartConstants.chartKeys.length;
        primaryLabels = new String[mainCount];
        primaryDescriptions = new String[mainCount];
        for(int i = 0; i < mainCount; i++) {
            primaryLabels[i] = TaChartConstants.chartKeys[i];
            primaryDescriptions[i] = TaChartConstants.chartTitles[i];
        }
    }

    private void buildIdctLists(){
        copyTitleArrays();
        // Entries are indexes into the TaChartConstants arrays. Indexes 0–7 are always present.
        // Service 16 non-index symbols add 8–17, the index symbols "#001" and "#026" add 18, and
        // services 1, 109, 8 and 14 add 19. Example: a service 16 stock gives 18 entries, "#001"
        // gives 9, and another service 16 index gives 8.
        java.util.ArrayList<Integer> entries = new java.util.ArrayList<Integer>();
        entries.add(0);
        entries.add(1);
        entries.add(2);
        entries.add(3);
        entries.add(4);
        entries.add(5);
        entries.add(6);
        entries.add(7);
        if (serviceId == 16){
            if(!QuoteManager.isIndexSymbol(serviceId, symbolId)){
                entries.add(8);
                entries.add(9);
                entries.add(10);
                entries.add(11);
                entries.add(12);
                entries.add(13);
                entries.add(14);
                entries.add(15);
                entries.add(16);
                entries.add(17);
            } else if(symbolId.equals("#001") ||
                    symbolId.equals("#026")) {
                entries.add(18);
            }
        } else if (serviceId == 1 ||
                serviceId == 109 ||
                serviceId == 8 ||
                serviceId == 14) {
            entries.add(19);
        }

        // Relies on serviceId, symbolId and categoryNo already being read, which initViews does
        // before calling this.
        final int idctCount = entries.size();
        idctKeys = new String[idctCount];
        idctDisplayNames = new String[idctCount];
        for (int i = 0; i < idctCount; i++) {
            idctKeys[i] = TaChartConstants.chartIdentifiers[entries.get(i)];
            // The volume entry is labelled "AMT" for index symbols or category 0. Every other
            // entry uses chartLabels at the same constant index.
            if( (QuoteManager.isIndexSymbol(serviceId, symbolId) || categoryNo == 0 ) && idctKeys[i].equals("TA_IDCT_VOL_CHART")){
                idctDisplayNames[i] = "AMT";
            }
            else {
                idctDisplayNames[i] = TaChartConstants.chartLabels[entries.get(i)];
            }
        }
    }

    @Override
    protected boolean handleCustomMessage(Message message) { return false; }

    @Override
    protected int getLayoutId() {
        return com.midero.wellaBex.R.layout.mbkapp_layout_activity_stock_ta_land;
    }

    @Override
    protected void onControllerReset() {
            // The cached quote is fetched again on each controller reset. It is used for the trade
            // check and for name updates, and it is cleared when a refresh is requested.
            symbolInfo = SymbolDraroVik.find(serviceId, symbolId);
            refreshSymbolName(serviceId, symbolId);
    }
    private SymbolQuote symbolInfo = null;

    @Override
    protected void onRefreshRequested() {
        symbolInfo = null;
    }

    @Override
    public void onListUpdate(byte byServiceArea, String strSymbolID, java.util.ArrayList<Integer> items) {
        // Only update lists that contain item 143 refresh the name.
        if( items.contains(143) ) {
            refreshSymbolName(byServiceArea, strSymbolID);
        }
    }

    @Override
    public void onQuoteUpdate(byte byServiceArea, String strSymbolID, java.util.ArrayList<Integer> items) {
        if( items.contains(143) )
            refreshSymbolName( byServiceArea, strSymbolID );
    }

    /**
     * Ignores updates for another service or symbol and does nothing without a cached quote. An
     * empty name leaves the current text on screen.
     */
    private void refreshSymbolName(byte byServiceArea, String strSymbolID) {
        if( null == symbolInfo )
            return;
        if( (serviceId != byServiceArea) || (!symbolId.equals(strSymbolID)) )
            return;
        final String name = symbolInfo.getText(47);
        if( !TextUtils.isEmpty(name) ) {
            symbolNameView.setText(name);
        }
    }

    @Override
    protected void initViews() {
        Bundle extras = getIntent().getExtras();
        // Without extras nothing below runs, so the views and helpers stay unset.
        if (extras == null) {
            return;
        }
        shareHelper = new ShareImageHelper(true, com.midero.wellaBex.R.drawable.mbkapp_icon_watermark, 0.33, AppSettings.getInstance(this).getShareSetting());
        serviceId = extras.getByte("ServiceID", (byte) 16);
        symbolId = extras.getString("SymbolID", "");
        symbolName = extras.getString("SymbolName", "");
        String firstIdctLayoutId = extras.getString("FirstIdctLayoutId", "");
        String secondIdctLayoutId = extras.getString("SecondIdctLayoutId", "");
        int firstIdctLayoutRatio = extras.getInt("FirstIdctLayoutRatio", 2);
        int secondIdctLayoutRatio = extras.getInt("SecondIdctLayoutRatio", 1);
        categoryNo =  extras.getInt("iCategoryNo", -1);
        Boolean idctChanged = false;

        SharedPreferences cfg = AppSettings.getInstance(this).getPreferences();
        if(cfg!=null){
            // The flag is reset to false and committed at once, so it affects only this launch.
            // When it is set, both layouts stay null and the saved or default indicators apply
            // instead.
            idctChanged = cfg.getBoolean("TA_IDCT_UNCHANGE",false);
            SharedPreferences.Editor prefEdit = cfg.edit();
            prefEdit.putBoolean("TA_IDCT_UNCHANGE",false);
            prefEdit.commit();
        }
        if(!idctChanged) {
            if (firstIdctLayoutId.length() <= 0)
                firstIdctLayout = null;
            else{
                firstIdctLayout = new TaIdctSetting(firstIdctLayoutId, firstIdctLayoutRatio);
            }
            if (secondIdctLayoutId.length() <= 0)
                secondIdctLayout = null;
            else{
                secondIdctLayout = new TaIdctSetting(secondIdctLayoutId, secondIdctLayoutRatio);
            }
        }
        // 產生指標清單
        buildIdctLists();
        taskBarContainer = (RelativeLayout) findViewById(com.midero.wellaBex.R.id.layout_taskbar);
        symbolNameView = (TextView) findViewById(com.midero.wellaBex.R.id.tv_symbol_name);
        // 名稱於分號後換行、分兩行
        if( serviceId == 109 ){
            symbolNameView.setLines(2);
            String symbolNameToken = symbolName;
            int idx = symbolName.indexOf(";");
            if(idx!=-1){
                // The split keeps the semicolon on the first line: "AB;CD" becomes "AB;" and "CD".
                // Without a semicolon the name is shown unchanged.
                symbolNameToken = symbolName.substring(0,idx+1) + "\n" +symbolName.substring(idx+1);
            }
            symbolNameView.setText(symbolNameToken);
        }
        else {
            symbolNameView.setSingleLine(true);
            symbolNameView.setText(symbolName);
            // Service 122 names are shown in cyan.
            if(serviceId == 122){
                symbolNameView.setTextColor(SymbolColors.colorCyan);
            }
        }

        modeButton = (ImageButton) findViewById(com.midero.wellaBex.R.id.btn_mode);
        modeButton.setOnClickListener(clickListener);
        shareButton  = (ImageButton) findViewById(com.midero.wellaBex.R.id.btn_share);
        shareButton.setOnClickListener(clickListener);
        taskBarLayout = (TaTaskBarLayout)findViewById(com.midero.wellaBex.R.id.layout_tataskbar);
        taFragment = new TaFragment();
        // Created here but only starts listening in onResume.
        orientationListener = new OrientationWatcher(this);
    }

    @Override
    public void onChartPageChanged(int pageIndex, boolean isAnimated) {
        if(taskBarController!=null) {
            taskBarController.onChartPageChanged(pageIndex, isAnimated);
        }
    }

    @Override
    public void onSymbolChanged(QuoteSeries symbolData) {
        if(taskBarController!=null) {
            taskBarController.onSymbolChanged(symbolData);
        }
    }

    @Override
    public void onChartReady() {

    }
    @Override
    public void onSymbolsReady() {

    }

    /**
     * The back key is consumed without calling the superclass. The activity leaves through the
     * orientation watcher instead.
     */
    @Override
    public void onBackPressed() {
    }

    private void showPopup(int type,String selectedValue,android.graphics.Rect itemSize){
        final android.view.View root = getWindow().getDecorView().getRootView();
        if(root==null)
            return;
        // Example: a root 800 high with an item spanning 100–220 horizontally and bottom 500 gives
        // offsetY 100, width 120, and a popup at (100, 400).
        int offsetY = root.getHeight() / 8;
        // Stored before binding so the data source and listener read the new type and value.
        popupType = type ;
        popupSelectedValue = selectedValue;
        int offsetX = itemSize.left ;
        // 顯示選單
        int itemWidth = itemSize.right - itemSize.left;
        popupWindow = new HorizontalScrollPopup(this, offsetY , itemWidth );
        popupWindow.bind(popupDataSource , popupSelectListener).onCancel();
        popupWindow.showAtLocation(root, android.view.Gravity.LEFT | android.view.Gravity.TOP, offsetX, itemSize.bottom - offsetY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause(){
        super.onPause();
        orientationListener.disable();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Each resume returns to time mode with the matching icon, clears the fragment indicator
        // and restarts orientation tracking.
        chartMode = 0;
        modeButton.setImageResource(com.midero.wellaBex.R.drawable.mbkui_icon_activity_ta_modeg_time);
        if(taskBarController!=null)
            taskBarController.setChartMode(chartMode);
        if(null!=fragmentCallback)
            fragmentCallback.clearIndicator(chartMode);
        orientationListener.enable();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }
    public boolean isAutoRotateOn(Context context){
        int autoRotateOn=0;

        try {
            // Any failure counts as auto-rotate off, which makes the watcher finish the activity
            // on its next event.
            autoRotateOn = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        }catch (Exception e) {
            DebugLog.logException("RDLog", e);
            autoRotateOn=0;
        }
        return  (autoRotateOn == 1);
    }

    @Override
    protected void setupStatusBar(ScreenAdapter adapter){
         // The task bar height and the name's margin and width are scaled by the adapter. The
         // casts require the task bar to sit in a LinearLayout and the name in a RelativeLayout.
         adapter.adaptView(modeButton);
         adapter.adaptTextViewText(11.0,symbolNameView);
         adapter.adaptView(shareButton);

        LinearLayout.LayoutParams paramsBar = (LinearLayout.LayoutParams) taskBarContainer.getLayoutParams();
        paramsBar.height = adapter.scaleY(37.5);
        taskBarContainer.setLayoutParams(paramsBar);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) symbolNameView.getLayoutParams();
        params.leftMargin = adapter.scaleX(9.0);
        params.width = adapter.scaleX(83.0);
        symbolNameView.setLayoutParams(params);

    }

    @Override
    protected void setupContent(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        // Requires taFragment from initViews. The fragment's toString value is used as its tag.
        transaction.replace(com.midero.wellaBex.R.id.frameLayout_ta , taFragment , taFragment.toString());
        transaction.commit();
    }

    @Override
    public void onChartLoading(){
        // A new chart load drops tracking mode back to time mode and updates the icon and task
        // bar, but the fragment indicator is not cleared here.
        if(chartMode == 1){
            chartMode = 0;
            modeButton.setImageResource(com.midero.wellaBex.R.drawable.mbkui_icon_activity_ta_modeg_time);
            if(taskBarController!=null)
                taskBarController.setChartMode(chartMode);
        }
    }

}

/*
 * Shows one symbol's odd-lot quote beside its regular quote from service 17, including
 * alternate-session fields of the regular quote, plus two difference rows. onDataLoaded takes the
 * symbol from the OddLotSymbolProvider, registers service 17 and then the symbol's own service,
 * and fetches data and status for each. Updates are routed by service id: 17 redraws the regular
 * rows, 16 the odd-lot rows, and every route ends in refreshChanges, which needs both quotes.
 * Service-16 updates through onQuoteUpdate also register category subscriptions, which
 * onDataCleared releases. A child stock-info fragment fills the container, given a provider that
 * turns ordering off.
 */
package melreRen.fragment.StockOverview.Info;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import app.fraction.RecordParser;
import app.log.DebugLog;
import app.model.ToggleState;
import com.midero.wellaBex.R;
import app.util.NumberUtil;
import catalog.Category;

import java.util.ArrayList;
import java.util.Locale;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

import ui.BidAskPresenter;
// 顯示零股專用的小卡,內部會有兩種報價 零股 與 整張
public class OddLotInfoFragment extends BaseInfoFragment {

    /**
     * Set through setSymbolProvider; onDataLoaded does nothing while it is null.
     */
    private OddLotSymbolProvider symbolProvider;
    private ScreenAdapter layoutHelper;

    private FrameLayout   container = null;
    private View          row1 = null;
    private TextView      row1Title = null;
    private TextView      row1Value = null;
    private TextView      row1Extra = null;
    private View          row2 = null;
    private TextView      row2Title = null;
    private TextView      row2Value = null;
    private View          row3 = null;
    private TextView      row3Title = null;
    private TextView      row3Value = null;
    private TextView      row3Extra = null;
    private View          row4 = null;
    private TextView      row4Title = null;
    private TextView      row4Value = null;
    private View          row5 = null;
    private TextView      row5Title = null;
    private View          row5Divider = null;
    private View          row6 = null;
    private TextView      row6Title = null;
    private TextView      row6Value = null;
    private TextView      row6Extra = null;
    private View          row7 = null;
    private TextView      row7Title = null;
    private TextView      row7Value = null;
    private View          row8 = null;
    private TextView      row8Value = null;
    private View          row8Divider = null;

    private byte serviceId = 0;
    private String symbolId = null;
    /**
     * Category subscriptions added by odd-lot updates. They are kept so onDataCleared can
     * unregister them and reset them to null.
     */
    private String categoryCode = null;
    private String categoryKey = null;
    private SymbolQuote oddLotData = null;
    private SymbolQuote regularData = null;

    private BidAskPresenter oddLotQuote = null;
    private BidAskPresenter regularQuote = null;
    private int columnCount;

    /**
     * Matches on symbol id only, so both the odd-lot and the regular update for the symbol get
     * through.
     */
    private void onQuoteUpdate(byte serviceType, String symbolID) {
        if (symbolId.equals( symbolID )) {
            refreshForType( serviceType );

            // Field 50 of the odd-lot quote is used as the category id for getServerInfo. When a
            // category is found, its code is registered on service 16, along with "#001" for level
            // 1 or "#026" for any other level.
            if (16 == serviceType ) {
                int iCategory = (int) oddLotData.getValue( 50 );
                DebugLog.info( "RDTest", symbolId+" iCategoryID="+iCategory);
                Category stCatData = requestQueue.getServerInfo( iCategory );
                if (null != stCatData) {
                    categoryCode = stCatData.code;
                    if (null != categoryCode)
                        requestQueue.regSymbol((byte) 16, categoryCode);
                    categoryKey = (1 == stCatData.level ) ? "#001" : "#026";
                    requestQueue.regSymbol((byte) 16, categoryKey);
                }
            }
        }
    }

    /**
     * Service types other than 17 and 16 redraw only the difference rows.
     */
    private void refreshForType(byte serviceType) {
        if (serviceType == 17)
            refreshRegularValues();
        else if (serviceType == 16)
            refreshOddLotValues();

        refreshChanges();
    }

    /**
     * Row 3 shows field 32 as text and field 0 as price; row 6 shows field 149 and field 83. Row 4
     * shows field 148, colored by the state in field 40, and row 7 shows field 84 in cyan. Both
     * volumes are cast to int before being passed as text to setKMVolume.
     */
    private void refreshRegularValues() {
        if (null == regularData) return;

        row3Value.setText( regularData.getDisplayText( 32 ) );
        row6Value.setText( regularData.getDisplayText( 149 ) );
        PriceTextView.bindPriceDefault(row3Extra, regularData, 0);
        PriceTextView.bindPriceDefault(row6Extra, regularData, 83);

        row4Value.setTextColor(SymbolColors.getStateColor((int)regularData.getValue(40)));
        int vol = (int) regularData.getValue( 148 );
        VolumeTextUtil.setKMVolume( row4Value, String.valueOf( vol ) );

        row7Value.setTextColor(SymbolColors.colorCyan);
        int amount = (int) regularData.getValue( 84 );
        VolumeTextUtil.setKMVolume( row7Value, String.valueOf( amount ) );
    }

    private void refreshOddLotValues() {
        if (null == oddLotData) return;

        PriceTextView.bindPriceDefault(row1Extra, oddLotData, 0);

        row1Value.setText( oddLotData.getDisplayText( 32 ) );

        // The odd-lot volume in field 2 is colored by the state in field 40, the same way as the
        // regular rows.
        row2Value.setTextColor(SymbolColors.getStateColor((int)oddLotData.getValue(40)));
        int vol = (int) oddLotData.getValue( 2 );
        VolumeTextUtil.setKMVolume( row2Value, String.valueOf( vol ) );
    }

    private void setLabels() {

        row1Title.setText( getText( R.string.oddLotPriceTitle ) );
        row2Title.setText( getText( R.string.oddLotVolumeTitle ) );

        row3Title.setText( getText( R.string.regularPriceTitle ) );
        row4Title.setText( getText( R.string.regularVolumeTitle ) );

        row6Title.setText( getText( R.string.altPriceTitle ) );
        row7Title.setText( getText( R.string.altVolumeTitle ) );
    }

    private void showChange(TextView tvTitle, View indicator, String leftText, String rightText) {
        final int defaultColor = SymbolColors.colorLightGray;
        int stateColor = defaultColor;

        // Either side being "-" means there is no value, so the row shows the empty text in light
        // gray. For example, texts that parse to 101.5 and 100 give a change of 1.5, drawn in red
        // as "1.50" when the precision is 2.
        if (!leftText.equals( "-" ) && !rightText.equals( "-" )) {
            double change = NumberUtil.getSymbol( leftText ) - NumberUtil.getSymbol( rightText );

            if (change > 0)
                stateColor = SymbolColors.colorRed;  // 上漲：紅色
            else if (change < 0)
                stateColor = SymbolColors.colorBrightGreen;  // 下跌：綠色
            else stateColor = SymbolColors.colorAmber;  // 平盤：黃色
            // Decimal places come from odd-lot field 36, mapped by RecordParser.mapCategory. A
            // negative result falls back to 2, which builds the pattern "%.2f".
            byte byDecimals = (byte) oddLotData.getValue(36);
            byte byGPrecision = RecordParser.mapCategory(byDecimals);
            if ( byGPrecision < 0 )
                byGPrecision = 2;

            tvTitle.setText( String.format( Locale.getDefault(), "%."+byGPrecision+"f", change ) );
        }
        else
            tvTitle.setText( getText( R.string.emptyValue ) );

        tvTitle.setTextColor( stateColor );
        indicator.setBackgroundColor( stateColor );
    }

    /**
     * Both quotes are required. Row 5 is the odd-lot price minus the regular price (field 0 of
     * each); row 8 is the odd-lot price minus regular field 83.
     */
    private void refreshChanges() {
        if (null == regularData || null == oddLotData) return;

        String oTitle = oddLotData.getDisplayText( 0 );
        String rTitle = regularData.getDisplayText( 0 );
        showChange( row5Title, row5Divider, oTitle, rTitle );

        String allValue = regularData.getDisplayText( 83 );
        showChange( row8Value, row8Divider, oTitle, allValue );
    }

    /** 即時報價推播 */
    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> fieldIDList) {
        // Filters on symbol only and passes the incoming service id on, so the refresh chosen
        // follows whichever quote changed.
        if (this.symbolId.equals(symbolId)) {
            refreshForType( serviceId );
        }
    }

    /** 資料變更事件 */
    @Override
    public void onSymbolInfoUpdated(byte serviceId, String symbolId)
    {
        onTradeUpdated(serviceId, symbolId);
    }

    /** 資料更新事件 */
    public void onOrderUpdate(byte serviceId, String symbolId, ArrayList<Integer> fieldIDList)
    {
        // Unlike onListUpdate, this path also registers the category subscriptions when the
        // service is 16.
        onQuoteUpdate(serviceId, symbolId);
    }

    /** 訂閱兩種報價並載入資料 */
    @Override
    protected void onDataLoaded() {
        if (null == symbolProvider) return;

        if (null == symbolProvider.getSymbol()) return;
        serviceId = symbolProvider.getSymbol().getServiceId();
        symbolId = symbolProvider.getSymbol().getSymbolId();
        symbolName = symbolProvider.getSymbol().getSymbolName();

        // The regular quote is loaded first. If oddLotData has not been loaded yet, its refresh
        // skips the difference rows, and the odd-lot pass below draws them once both quotes exist.
        requestQueue.regSymbol( (byte) 17, symbolId );
        regularData = requestQueue.getData( (byte) 17, symbolId );
        ToggleState state = requestQueue.getMarketStatus( (byte) 17, symbolId );
        regularQuote = new BidAskPresenter(regularData, state);

        onQuoteUpdate( (byte) 17, symbolId );
        onTradeUpdated( (byte) 17, symbolId );

        // The odd-lot quote uses the symbol's own service id; the odd-lot rows and category
        // registration only follow when that id is 16.
        requestQueue.regSymbol( serviceId, symbolId );
        oddLotData = requestQueue.getData( serviceId, symbolId );
        state = requestQueue.getMarketStatus( serviceId, symbolId );
        oddLotQuote = new BidAskPresenter( regularData, state );

        onQuoteUpdate( serviceId, symbolId );
        onTradeUpdated( serviceId, symbolId );
    }

    /** 清除即時訂閱與資料 */
    @Override
    protected void onDataCleared() {
        if (null != symbolId) {
            requestQueue.unRegSymbol(serviceId, symbolId);
            requestQueue.unRegSymbol( (byte) 17, symbolId );
        }

        if ( null != categoryCode ) {
            requestQueue.unRegSymbol( (byte) 16, categoryCode );
            categoryCode = null;
        }

        if ( null != categoryKey ) {
            requestQueue.unRegSymbol( (byte) 16, categoryKey );
            categoryKey = null;
        }
        regularData = null;
        serviceId = 0;
        // symbolId becomes empty rather than null, so the equals calls in the update callbacks
        // still have a string to compare against.
        symbolId = "";
    }

    /** 取得 Layout ID */
    @Override
    protected int getLayoutId() {
        return R.layout.oddLotInfoFragment;   // XML layout id
    }

    /** 初始化 UI 元件 */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        container = rootView.findViewById(R.id.infoContainer);

        // Rows reuse the same child ids, so each lookup is made inside its row view; searching
        // from rootView would return the first row's match every time.
        row1 = rootView.findViewById(R.id.oddLotPriceRow);
        row1Title = row1.findViewById(R.id.rowTitle);
        row1Value = row1.findViewById(R.id.rowValue);
        row1Extra = row1.findViewById(R.id.rowPrice);

        row2 = rootView.findViewById(R.id.oddLotVolumeRow);
        row2Title = row2.findViewById(R.id.itemTitle);
        row2Value = row2.findViewById(R.id.itemValue);

        row3 = rootView.findViewById(R.id.regularPriceRow);
        row3Title = row3.findViewById(R.id.rowTitle);
        row3Value = row3.findViewById(R.id.rowValue);
        row3Extra = row3.findViewById(R.id.rowPrice);

        row4 = rootView.findViewById(R.id.regularVolumeRow);
        row4Title = row4.findViewById(R.id.itemTitle);
        row4Value = row4.findViewById(R.id.itemValue);

        row5 = rootView.findViewById(R.id.regularDiffRow);
        row5Title = row5.findViewById(R.id.diffValue);
        row5Divider = row5.findViewById(R.id.diffIndicator);

        row6 = rootView.findViewById(R.id.altPriceRow);
        row6Title = row6.findViewById(R.id.rowTitle);
        row6Value = row6.findViewById(R.id.rowValue);
        row6Extra = row6.findViewById(R.id.rowPrice);

        row7 = rootView.findViewById(R.id.altVolumeRow);
        row7Title = row7.findViewById(R.id.itemTitle);
        row7Value = row7.findViewById(R.id.itemValue);

        row8 = rootView.findViewById(R.id.altDiffRow);
        row8Value = row8.findViewById(R.id.diffValue);
        row8Divider = row8.findViewById(R.id.diffIndicator);

        // Titles are set once, here, after all row views have been found.
        setLabels();
    }

    /** 加入 WellaBexStockInfoFragment 子畫面 */
    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {
        // The child replaces whatever is in infoContainer and is tagged with its toString text. It
        // reads its symbol through nullInfoProvider.
        WellaBexStockInfoFragment fragment = new WellaBexStockInfoFragment();
        fragment.bind(nullInfoProvider, null);

        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.infoContainer, fragment, fragment.toString());
        fragmentTransaction.commit();
    }

    /**
     * Each call gives the child a new service-17 SymbolObj built from the current symbolId and
     * symbolName. Every ordering, permission, flag and news query is answered with false or 0.
     */
    WellaBexStockInfoFragment.StockInfoProvider nullInfoProvider = new WellaBexStockInfoFragment.StockInfoProvider() {
        @Override
        public SymbolObj getSymbolObj() {
            return new SymbolObj( symbolId, symbolName, (byte) 17 );
        }

        @Override
        public boolean canOrder() {
            return false;
        }

        @Override
        public boolean hasPermission() {
            return false;
        }

        @Override
        public boolean isFlagOn() {
            return false;
        }

        @Override
        public boolean isNewsFiltered(String flag) {
            return false;
        }

        @Override
        public int getOrderMode() {
            return 0;
        }

        @Override
        public double getTotalAmount() {
            return 0;
        }
    };

    /** 設定點擊事件（目前為空） */
    @Override
    protected void setupListeners(View rootView) {
    }

    /** 套用 UI 縮放與版面細節 */
    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        // The scaled helper comes from the activity, not from the adapter argument. Views without
        // fields, such as the header, itemNote and the diffTitle in rows 5 and 8, are found and
        // scaled here as well.
        layoutHelper = ScaledScreenAdapter.getScaledInstance( getActivity() );

        columnCount = getActivity().getResources().getInteger(R.integer.oddLotInfoRows);
        layoutHelper.adaptView( rootView.findViewById(R.id.headerRow) );
        layoutHelper.adaptView( rootView.findViewById(R.id.headerTitle) );
        layoutHelper.adaptView( rootView.findViewById(R.id.headerSubtitle) );
        layoutHelper.adaptView( rootView.findViewById(R.id.headerNote) );

        layoutHelper.adaptView( container );

        layoutHelper.adaptView( row1 );
        layoutHelper.adaptTextView( row1Title );
        layoutHelper.adaptTextView( row1Value );
        layoutHelper.adaptTextView( row1Extra );

        layoutHelper.adaptView( row2 );
        layoutHelper.adaptTextView( row2Title );
        layoutHelper.adaptTextView( row2Value );
        layoutHelper.adaptTextView( (TextView) rootView.findViewById(R.id.itemNote) );

        layoutHelper.adaptView( row3 );
        layoutHelper.adaptTextView( row3Title );
        layoutHelper.adaptTextView( row3Value );
        layoutHelper.adaptTextView( row3Extra );

        layoutHelper.adaptView( row4 );
        layoutHelper.adaptTextView( row4Title );
        layoutHelper.adaptTextView( row4Value );

        layoutHelper.adaptView( row5 );
        layoutHelper.adaptTextView( (TextView) row5.findViewById(R.id.diffTitle) );
        layoutHelper.adaptTextView( row5Title );
        layoutHelper.adaptView( row5Divider );

        layoutHelper.adaptView( row6 );
        layoutHelper.adaptTextView( row6Title );
        layoutHelper.adaptTextView( row6Value );
        layoutHelper.adaptTextView( row6Extra );

        layoutHelper.adaptView( row7 );
        layoutHelper.adaptTextView( row7Title );
        layoutHelper.adaptTextView( row7Value );

        layoutHelper.adaptView( row8 );
        layoutHelper.adaptTextView( (TextView) row8.findViewById(R.id.diffTitle) );
        layoutHelper.adaptTextView( row8Value );
        layoutHelper.adaptView( row8Divider );
    }

    /**
     * getSymbol may return null, which makes onDataLoaded return without registering anything.
     */
    public interface OddLotSymbolProvider {
        SymbolObj getSymbol();
    }

    /**
     * Must be set before onDataLoaded runs, or no data loads.
     */
    public void setSymbolProvider(OddLotSymbolProvider provider) {
        symbolProvider = provider;
    }
}

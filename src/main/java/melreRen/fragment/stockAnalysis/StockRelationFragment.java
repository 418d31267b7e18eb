/*
 * Shows a stock's related symbols as one ListView split into three sections, each introduced by a
 * header row, and keeps their quotes live. onItemLists flattens an ItemLists into m_list with an
 * empty-named header item before each section. It subscribes each data row through NewsTracker and
 * gives the list and section sizes to a RelationAdapter, which works out the header positions.
 * Quote and list updates are matched to rows by symbol id and repainted by refreshRowHighlight.
 * Clicking a data row collects its whole section into m_selectedObjs and sends it to the
 * RelationListener found in onAttach.
 */
package melreRen.fragment.stockAnalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.dataset.ItemLists;
import app.dataset.NamedValue;
import app.log.DebugLog;
import com.midero.wellaBex.R;

import ui.TextSizer;
import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;

/**
 * 相互關聯 Fragment
 */
public class StockRelationFragment extends MBkUIFragment implements AdapterView.OnItemClickListener
{
    /**
     * Service and id of the main symbol. onDataReady and AdjSubscription overwrite them from the
     * SymbolProvider, and both unsubscribe paths release whatever they hold.
     */
    private byte m_nServiceID = 16;
    private String m_strSymbolID = "";
    /**
     * Rows in display order, headers included. The adapter holds this same list, so clearing and
     * refilling it in onItemLists also changes what an existing adapter sees.
     */
    private ArrayList<RelationItem> m_list = new ArrayList<RelationItem>();
    /**
     * Symbols of the section last clicked. The same instance is passed to onRelationSelected and
     * is emptied by the next click or by onQuoteDisconnected.
     */
    private ArrayList<SymbolObj> m_selectedObjs = new ArrayList<SymbolObj>();

    private RelationAdapter m_Adapter;

    private SymbolProvider m_symbolProvider;
    private RelationListener m_relationListener;

    private ScaledScreenAdapter m_scaledScreenAdapter;

    private TextView m_emptyTextView = null;
    private LinearLayout m_layoutMain = null;

    private TextView m_TextStockSymbol;
    private TextView m_TextStockPrice;
    private TextView m_TextStockPriceAdd;  //股價漲跌
    private TextView m_TextStockPriceRate; //股價漲跌幅
    private View m_viewModuleOne;
    private View m_viewModuleTwo;
    private View m_viewModuleThree;

    private ListView m_ListViewMain;

    /**
     * These strings are both the header texts getView shows and the values isHeaderItem(String)
     * tests for, so changing one changes both.
     */
    private String m_strHeaderName1 = "上游供應商", m_strHeaderName2 = "同業競爭",
            m_strHeaderName3 = "客戶/通路商";

    public interface SymbolProvider
    {
        SymbolObj getSymbol ();
    }

    public interface RelationListener
    {
        void onRelationSelected( int nIndex, byte nServiceID, String strSymbolID, String strName, ArrayList<SymbolObj> arrNewsObjs );
    }

    /**
     * Tests a displayed name against the three header texts; styleHolder uses it to skip name
     * fitting for header rows, and any data row whose name equals a header text is treated the
     * same way.
     */
    private boolean isHeaderItem ( String strName )
    {
        if ( strName.equals( m_strHeaderName1 ) || strName.equals( m_strHeaderName2 ) || strName.equals( m_strHeaderName3 ) )
            return true;
        else
            return false;
    }

    /**
     * One list row. Header rows get an empty strName and leave the other fields at their defaults:
     * zero service, null id and null quote. The update loops skip rows by that empty name.
     */
    private class RelationItem
    {
        byte nServiceID;
        String strSymbolID;
        String strName;
        SymbolQuote sySymbolQuote;
    }

    /**
     * Binds m_list to rows and tells header rows from data rows by position. Views are recycled,
     * so getView sets every property it touches again for either kind of row.
     */
    public class RelationAdapter extends BaseAdapter
    {
        public int nCompetitorHeaderIndex, nCustomerHeaderIndex;
        private ArrayList<RelationItem> list;
        /**
         * Text colour used for header names only; data names take the ssc_label colour.
         */
        int color = Color.parseColor( "#EEEEEE" );

        /**
         * nDataCount holds the three section sizes in the order onItemLists appends them.
         */
        public RelationAdapter ( ArrayList<RelationItem> list, int nDataCount[] )
        {
            this.list = list;

            // With section sizes 3, 2 and 4, the rows are header 0, data 1–3, header 4, data 5–6,
            // header 7 and data 8–11. So the later headers sit at 3+1 = 4 and 3+2+2 = 7. An empty
            // first section puts headers at both 0 and 1.
            nCompetitorHeaderIndex = nDataCount[0] + 1;
            nCustomerHeaderIndex = nDataCount[0] + nDataCount[1] + 2;
        }

        /**
         * Header rows are found by position alone, so this must agree with the order
         * onItemLists builds m_list in.
         */
        boolean isHeaderItem ( int nPosition )
        {
            if ( nPosition == 0 || nPosition == nCompetitorHeaderIndex || nPosition == nCustomerHeaderIndex )
                return true;
            else
                return false;
        }

        @Override
        public int getCount ()
        {
            if ( list == null )
                return 0;

            return list.size();
        }

        @Override
        public Object getItem ( int position )
        {
            return list.get( position );
        }

        @Override
        public long getItemId ( int position )
        {
            return position;
        }

        @SuppressLint ("InflateParams")
        @Override
        public View getView ( final int position, View view, ViewGroup parent )
        {
            ViewHolder viewHolder;

            // Child views are inflated and looked up only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if ( view == null )
            {
                viewHolder = new ViewHolder();
                view = inflater.inflate( R.layout.fragment_relation_item, null );
                viewHolder.layoutMain = (LinearLayout)view.findViewById( R.id.layoutRowMain );
                viewHolder.layoutExtra = (LinearLayout)view.findViewById( R.id.layoutMain );
                viewHolder.textName = (TextView)view.findViewById( R.id.textSymbolName );
                viewHolder.textPrice = (TextView)view.findViewById( R.id.textClosePrice );
                viewHolder.textPriceAdd = (TextView)view.findViewById( R.id.textPriceAdd );  //股價漲跌
                viewHolder.textPriceRate = (TextView)view.findViewById( R.id.textPriceRate ); //股價漲跌幅
                view.setTag( viewHolder );
            }
            else
                viewHolder = (ViewHolder)view.getTag();

            // The no-arrow drawable with zero bounds takes no space. It replaces any compound
            // drawable a recycled row still carries before the new values are bound.
            final Drawable dw = getActivity().getResources().getDrawable( R.drawable.ssc_no_arrow );
            dw.setBounds( 0, 0, 0, 0 );
            viewHolder.textPriceAdd.setCompoundDrawables( dw, null, null, null );
            viewHolder.textPriceRate.setCompoundDrawables( dw, null, null, null );

            if ( isHeaderItem( position ) )
            {
                viewHolder.textName.setTextColor( color );
                m_scaledScreenAdapter.adaptTextViewText( 15.0, viewHolder.textName ); // 字體大小自適應
                // Header names take their own width while data names get the scaled 92 width. Both
                // are set so a recycled row does not keep the other kind's width.
                viewHolder.textName.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                // Position 0 shows m_strHeaderName2, the row at nCompetitorHeaderIndex shows
                // m_strHeaderName1 and the remaining header shows m_strHeaderName3. This matches
                // the section comments in onItemLists.
                viewHolder.textName.setText( position == 0 ? m_strHeaderName2 : ( position == nCompetitorHeaderIndex ? m_strHeaderName1 : m_strHeaderName3 ) );
                // Price cells are cleared so that a recycled data row does not leave its old quote
                // on a header.
                viewHolder.textPrice.setText( null );
                viewHolder.textPriceRate.setText( null );
                viewHolder.textPriceAdd.setText( null );
            }
            else
            {
                final RelationItem item = list.get( position );
                viewHolder.textName.setText( list.get( position ).strName );
                m_scaledScreenAdapter.adaptTextViewText( 15.0, viewHolder.textName ); // 字體大小自適應
                viewHolder.textName.setTextColor( getResources().getColor( R.color.ssc_label ) );
                viewHolder.textName.getLayoutParams().width = m_scaledScreenAdapter.scaleX( 92.0 );

                // Binds from the quote stored on the row by onItemLists. refreshRowHighlight binds
                // the same three cells for rows already on screen.
                PriceTextView.bindTradeText( viewHolder.textPrice, item.sySymbolQuote, 0, 0, R.drawable.ssc_no_arrow );
                PriceTextView.bindPriceSignedDefault( viewHolder.textPriceRate, item.sySymbolQuote, 7, getActivity(), m_scaledScreenAdapter.scaleY( 15.0 ) );
                PriceTextView.bindPriceSignedDefault( viewHolder.textPriceAdd, item.sySymbolQuote, 6, getActivity(), m_scaledScreenAdapter.scaleY( 15.0 ) );
            }

            // 設置比例
            viewHolder.layoutMain.getLayoutParams().height = m_scaledScreenAdapter.scaleY( 28.0 );

            // Runs after the name text is set, because styleHolder decides on fitting from that
            // text.
            styleHolder( viewHolder );
            return view;
        }

        /**
         * Gives each cell the 15 text size and the price cells and extra layout the scaled 92
         * width. It left-aligns the name with a 3 padding, and for data rows passes the name to
         * TextSizer.fitText with the 92 column less that padding as its width.
         */
        private void styleHolder ( final ViewHolder viewHolder )
        {
            m_scaledScreenAdapter.adaptTextViewText( 15.0, viewHolder.textPriceAdd );     //字體大小自適應
            m_scaledScreenAdapter.adaptTextViewText( 15.0, viewHolder.textName );
            m_scaledScreenAdapter.adaptTextViewText( 15.0, viewHolder.textPriceRate );
            m_scaledScreenAdapter.adaptTextViewText( 15.0, viewHolder.textPrice );

            viewHolder.textPriceAdd.getLayoutParams().width = m_scaledScreenAdapter.scaleX( 92.0 );   //漲跌
            viewHolder.textPriceRate.getLayoutParams().width = m_scaledScreenAdapter.scaleX( 92.0 );  //漲跌幅
            viewHolder.layoutExtra.getLayoutParams().width = m_scaledScreenAdapter.scaleX( 92.0 );

            viewHolder.textName.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );   //股票名稱向左對齊
            viewHolder.textName.setPadding( m_scaledScreenAdapter.scaleX( 3.0 ), 0, 0, 0 );
            // The header check uses the text just set in getView, not the position.
            if ( !StockRelationFragment.this.isHeaderItem( viewHolder.textName.getText().toString() ) )
            { // 不是Header，調整名稱長度
                TextSizer.fitText( m_scaledScreenAdapter, viewHolder.textName, m_scaledScreenAdapter.scaleX( 92.0 ) - m_scaledScreenAdapter.scaleX( 3.0 ),
                        15.0, 8.0 );
            }
        }

        public class ViewHolder
        {
            LinearLayout layoutMain, layoutExtra;
            TextView textName, textPrice, textPriceAdd, textPriceRate;
        }
    }

    /**
     * Rebuilds m_selectedObjs from every data row in the section that holds nPosition. With sizes
     * 3, 2 and 4 (headers 0, 4 and 7, count 12), position 5 gives rows 5 and 6, and position 10
     * gives rows 8 to 11. Header positions and positions past the end match no branch, so the list
     * stays empty and the method returns false.
     */
    private boolean setSelectedSymbolObj ( int nPosition )
    {
        m_selectedObjs.clear();

        // Strict bounds keep header rows out of every section's range.
        if ( nPosition > 0 && nPosition < m_Adapter.nCompetitorHeaderIndex )            // 同業競爭
        {
            for ( int i = 1; i < m_Adapter.nCompetitorHeaderIndex; i++ )
            {
                RelationItem newsItem = (RelationItem)m_Adapter.getItem( i );
                m_selectedObjs.add( new SymbolObj( newsItem.strSymbolID, newsItem.strName, newsItem.nServiceID ) );
            }
        }
        else if ( nPosition > m_Adapter.nCompetitorHeaderIndex && nPosition < m_Adapter.nCustomerHeaderIndex )  // 上游供應商
        {
            for ( int i = m_Adapter.nCompetitorHeaderIndex + 1; i < m_Adapter.nCustomerHeaderIndex; i++ )
            {
                RelationItem newsItem = (RelationItem)m_Adapter.getItem( i );
                m_selectedObjs.add( new SymbolObj( newsItem.strSymbolID, newsItem.strName, newsItem.nServiceID ) );
            }
        }

        else if ( nPosition > m_Adapter.nCustomerHeaderIndex && nPosition < m_Adapter.getCount() )    // 客戶/通路商
        {
            final int nCount = m_Adapter.getCount();
            for ( int i = m_Adapter.nCustomerHeaderIndex + 1; i < nCount; i++ )
            {
                RelationItem newsItem = (RelationItem)m_Adapter.getItem( i );
                m_selectedObjs.add( new SymbolObj( newsItem.strSymbolID, newsItem.strName, newsItem.nServiceID ) );
            }
        }

        if ( m_selectedObjs.size() == 0 )
            return false;
        else
            return true;
    }

    /**
     * Reads the index stored by newInstance. A fragment without arguments, or without that key,
     * reports 0.
     */
    private int getFunctionIndex ()
    {
        Bundle arg = getArguments();
        if ( arg == null )
            return 0;

        return arg.getInt( "FunctionIndex", 0 );
    }

    /**
     * Drops every row subscription and the main symbol's, then subscribes the provider's current
     * symbol. Rows are not subscribed again here; onItemLists does that when a list arrives.
     * Unlike onDataReady, it does not call NewsService.setSymbol.
     */
    private void AdjSubscription ()
    {
        for ( int i = 0; i < m_list.size(); i++ )
        {
            RelationItem item = m_list.get( i );
            NewsTracker.unsubscribe( item.nServiceID, item.strSymbolID );       // 解除之前訂閱
        }
        // Runs before the provider check, so the old main symbol is released even when no new one
        // is available.
        NewsTracker.unsubscribe( m_nServiceID, m_strSymbolID );

        if ( m_symbolProvider == null || m_symbolProvider.getSymbol() == null )
            return;

        // getSymbol() is null-checked above, as in onDataReady.
        m_nServiceID = m_symbolProvider.getSymbol().getServiceId();
        m_strSymbolID = m_symbolProvider.getSymbol().getSymbolId();

        NewsTracker.subscribe( m_nServiceID, m_strSymbolID );               // 訂閱
    }

    /**
     * Stores functionIndex under the key that getFunctionIndex reads when a row is selected.
     */
    public static StockRelationFragment newInstance ( int functionIndex )
    {
        StockRelationFragment fragment = new StockRelationFragment();
        Bundle args = new Bundle();
        args.putInt( "FunctionIndex", functionIndex );
        fragment.setArguments( args );
        return fragment;
    }

//*********************************************************************************************
//	start override method
//*********************************************************************************************

    // 新增類股資料
    private void addGroup ( NamedValue namedValue, RelationItem groupItem )
    {
        // Copies the entry's value, kind and key into the row as name, service and id, and fetches
        // its current quote. onItemLists fetches the quote again after subscribing.
        groupItem.strName = namedValue.value;
        groupItem.nServiceID = namedValue.kind;
        groupItem.strSymbolID = namedValue.key;
        groupItem.sySymbolQuote = NewsTracker.getQuote( namedValue.kind, namedValue.key );
    }

    @Override
    public void onQuoteUpdate ( byte kind, String key, ArrayList<Integer> dataFields )
    {
        try
        {
            // Matching uses the symbol id alone, so every row with that id is refreshed, including
            // a symbol listed in more than one section. Skipping empty-named header rows also
            // keeps their null id out of the comparison.
            final int nCount = m_list.size();
            for ( int i = 0; i < nCount; i++ )
                if ( !m_list.get( i ).strName.equals( "" ) )
                {
                    if ( m_list.get( i ).strSymbolID.equals( key ) )
                    {
                        refreshRowHighlight( i );
                    }
                }
        }
        catch ( NullPointerException e )
        {
            // A NullPointerException ends the pass; it is logged, and rows after it are not
            // refreshed this time.
            DebugLog.logException( "RDLog", e );
        }
    }

    public void onRefresh ()
    {
        AdjSubscription();
    }

    @Override
    public void onListUpdate ( byte nSMType, String strSymbolID, ArrayList<Integer> listField )
    {
        try
        {
            // Same scan as onQuoteUpdate, keyed by strSymbolID; nSMType is not compared.
            int nCount = m_list.size();
            for ( int i = 0; i < nCount; i++ )
                if ( !m_list.get( i ).strName.equals( "" ) )
                {
                    if ( m_list.get( i ).strSymbolID.equals( strSymbolID ) )
                        refreshRowHighlight( i );
                }
        }
        catch ( NullPointerException e )
        {
            DebugLog.logException( "RDLog", e );
        }
    }

    @Override

    protected void onDataReady()
    {
        // Without a provider or a symbol nothing is subscribed, and the main symbol fields keep
        // their earlier values.
        if ( m_symbolProvider == null )
            return;
        if ( m_symbolProvider.getSymbol() == null )
            return;

        m_nServiceID = m_symbolProvider.getSymbol().getServiceId();
        m_strSymbolID = m_symbolProvider.getSymbol().getSymbolId();

        // Registers and subscribes only the main symbol; the related rows are subscribed when
        // onItemLists builds the list.
        NewsService.setSymbol( m_strSymbolID );
        NewsTracker.subscribe( m_nServiceID, m_strSymbolID );
    }

    /**
     * Mirrors onDataReady and onItemLists, dropping every row and main-symbol subscription.
     * Header rows are included with a null id.
     */
    @Override
    protected void onQuoteDisconnected()
    {
        // 取消訂閱
        for ( int i = 0; i < m_list.size(); i++ )
        {
            RelationItem groupItem = m_list.get( i );
            NewsTracker.unsubscribe( groupItem.nServiceID, groupItem.strSymbolID );
        }
        NewsTracker.unsubscribe( m_nServiceID, m_strSymbolID );

        // This empties the same list instance that the last onRelationSelected call received.
        m_selectedObjs.clear();
    }

    @Override
    protected int getLayoutId ()
    {
        return R.layout.fragment_relation;
    }

    @Override
    protected void initViews ( LayoutInflater inflater, View rootView )
    {
        m_TextStockSymbol = (TextView)rootView.findViewById( R.id.textStockName );
        m_TextStockPrice = (TextView)rootView.findViewById( R.id.textStockClosePrice );
        m_TextStockPriceAdd = (TextView)rootView.findViewById( R.id.textStockPriceAdd );   //股價漲跌
        m_TextStockPriceRate = (TextView)rootView.findViewById( R.id.textStockPriceRate ); //股價漲跌幅
        m_viewModuleOne = rootView.findViewById( R.id.viewModuleOne );
        m_viewModuleTwo = rootView.findViewById( R.id.viewModuleTwo );
        m_viewModuleThree = rootView.findViewById( R.id.viewModuleThree );
        m_emptyTextView = (TextView)rootView.findViewById( R.id.lblNote );
        m_layoutMain = (LinearLayout)rootView.findViewById( R.id.viewInfoMain );
        m_ListViewMain = (ListView)rootView.findViewById( R.id.listRelation );
    }

    @Override
    protected void initChildFragments ( FragmentManager fragmentManager, View rootView )
    {
    }

    @Override
    protected void setupListeners ( View rootView )
    {
        m_ListViewMain.setOnItemClickListener( this );
    }

    @Override
    protected void applyTheme ( View rootView, ScreenAdapter adapter )
    {
        // The scaled adapter is created here and used by getView, styleHolder and
        // refreshRowHighlight, so theming must run before any row is bound. The adapter passed in
        // is not used.
        m_scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance( getActivity() );

        m_scaledScreenAdapter.adaptTextView( m_TextStockSymbol );
        m_scaledScreenAdapter.adaptTextView( m_TextStockPrice );
        m_scaledScreenAdapter.adaptTextView( m_TextStockPriceAdd );
        m_scaledScreenAdapter.adaptTextView( m_TextStockPriceRate );
        m_scaledScreenAdapter.adaptTextView( m_emptyTextView );

        // Each module's height is scaled in place from the value already in its layout params.
        m_viewModuleOne.getLayoutParams().height = m_scaledScreenAdapter.scaleY( m_viewModuleOne.getLayoutParams().height );
        m_viewModuleTwo.getLayoutParams().height = m_scaledScreenAdapter.scaleY( m_viewModuleTwo.getLayoutParams().height );
        m_viewModuleThree.getLayoutParams().height = m_scaledScreenAdapter.scaleY( m_viewModuleThree.getLayoutParams().height );

        m_scaledScreenAdapter.adaptView( rootView.findViewById( R.id.viewItem ) );
        m_ListViewMain.setDividerHeight( m_scaledScreenAdapter.scaleY( 1.0 ) );
    }

    @Override
    public void onItemLists ( ItemLists mixedItems )
    {
        // Rebuilds the rows as header, tertiary, header, primary, header, secondary.
        // setSelectedSymbolObj and the adapter's header indexes both depend on this order.
        m_list.clear();
        int[] nDataCount = new int[]{ 0, 0, 0 };

        // 同業競爭
        RelationItem groupItem = new RelationItem();
        groupItem.strName = "";
        m_list.add( groupItem );

        for ( int i = 0; i < mixedItems.tertiary.size(); i++ )
        {
            groupItem = new RelationItem();
            addGroup( mixedItems.tertiary.get( i ), groupItem );
            m_list.add( groupItem );
        }
        nDataCount[0] = mixedItems.tertiary.size();

        // 上游供應商
        groupItem = new RelationItem();
        groupItem.strName = "";
        m_list.add( groupItem );

        for ( int i = 0; i < mixedItems.primary.size(); i++ )
        {
            groupItem = new RelationItem();
            addGroup( mixedItems.primary.get( i ), groupItem );
            m_list.add( groupItem );
        }
        nDataCount[1] = mixedItems.primary.size();

        // 客戶/通路商
        groupItem = new RelationItem();
        groupItem.strName = "";
        m_list.add( groupItem );

        for ( int i = 0; i < mixedItems.secondary.size(); i++ )
        {
            groupItem = new RelationItem();
            addGroup( mixedItems.secondary.get( i ), groupItem );
            m_list.add( groupItem );
        }
        nDataCount[2] = mixedItems.secondary.size();

        // 向 server 要資料
        for ( RelationItem item : m_list )
        {
            // Header rows are skipped. Each data row is subscribed and its quote read again,
            // replacing the one addGroup stored.
            if ( !item.strName.equals( "" ) )
            {
                NewsTracker.subscribe( item.nServiceID, item.strSymbolID );
                item.sySymbolQuote = NewsTracker.getQuote( item.nServiceID, item.strSymbolID );
            }
        }

        // The list area is shown even when all three sections are empty, in which case only the
        // three header rows appear.
        m_emptyTextView.setVisibility( View.GONE );
        m_layoutMain.setVisibility( View.VISIBLE );

        // A new adapter is built for each list so the header positions follow the new section
        // sizes.
        m_Adapter = new RelationAdapter( m_list, nDataCount );
        m_ListViewMain.setAdapter( m_Adapter );
    }

//*********************************************************************************************
//	end override method
//*********************************************************************************************

    @Override
    public void onAttach ( Context activity )
    {
        super.onAttach( activity );

        // The parent fragment is checked first and the activity second, so when both implement an
        // interface the activity is kept.
        Fragment parentFragment = getParentFragment();
        if ( parentFragment instanceof SymbolProvider )
        {
            m_symbolProvider = (SymbolProvider)parentFragment;
        }
        if ( parentFragment instanceof RelationListener )
        {
            m_relationListener = (RelationListener)parentFragment;
        }

        if ( activity instanceof SymbolProvider )
        {
            m_symbolProvider = (SymbolProvider)activity;
        }
        if ( activity instanceof RelationListener )
        {
            m_relationListener = (RelationListener)activity;
        }
    }

    @Override
    public void onDetach ()
    {
        super.onDetach();
        // onItemClick checks m_relationListener and returns early while it is null.
        m_symbolProvider = null;
        m_relationListener = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick ( AdapterView<?> adapter, View view, int position, long id )
    {
        // Each early return still reports the click to SensorsDataAutoTrackHelper, as the last
        // line does for a handled click.
        if ( m_relationListener == null )
        {
            SensorsDataAutoTrackHelper.trackListView( adapter, view, position );
            return;
        }

        // Header clicks stop here; setSelectedSymbolObj would also return false for them.
        if ( m_Adapter.isHeaderItem( position ) )
        {
            SensorsDataAutoTrackHelper.trackListView( adapter, view, position );
            return;
        }

        if ( !setSelectedSymbolObj( position ) )
        {
            SensorsDataAutoTrackHelper.trackListView( adapter, view, position );
            return;
        }

        RelationItem newsItem = (RelationItem)m_Adapter.getItem( position );
        // The listener gets the clicked row's fields plus the whole section in m_selectedObjs,
        // which it receives by reference.
        m_relationListener.onRelationSelected( getFunctionIndex(), newsItem.nServiceID, newsItem.strSymbolID, newsItem.strName, m_selectedObjs );

        SensorsDataAutoTrackHelper.trackListView( adapter, view, position );
    }

    public void onQuoteItemsFailed ()
    {
    }

    /**
     * Repaints the price cells of one row if it is on screen. ListView children cover only visible
     * rows, so the list index is shifted by the first visible position: with row 5 first on
     * screen, index 7 is child 2. Rows outside the visible range give no child and are bound by
     * getView when they scroll in.
     */
    void refreshRowHighlight ( int itemIndex )
    {
        int p = m_ListViewMain.getFirstVisiblePosition();
        View v = m_ListViewMain.getChildAt( itemIndex - p );
        if ( v != null )
        {
            RelationItem item = m_list.get( itemIndex );
            TextView textPrice = (TextView)v.findViewById( R.id.textClosePrice );
            TextView textPriceAdd = (TextView)v.findViewById( R.id.textPriceAdd );
            TextView textPriceRate = (TextView)v.findViewById( R.id.textPriceRate );
            // Same zero-size drawable reset as in getView, so no earlier drawable stays on the
            // cells.
            final Drawable dw = getActivity().getResources().getDrawable( R.drawable.ssc_no_arrow );
            dw.setBounds( 0, 0, 0, 0 );

            textPriceAdd.setCompoundDrawables( dw, null, null, null );
            textPriceRate.setCompoundDrawables( dw, null, null, null );

            PriceTextView.bindTradeText( textPrice, item.sySymbolQuote, 0, 0, R.drawable.ssc_no_arrow );
            PriceTextView.bindPriceSignedDefault( textPriceAdd, item.sySymbolQuote, 6, getActivity(), m_scaledScreenAdapter.scaleY( 15.0 ) );
            PriceTextView.bindPriceSignedDefault( textPriceRate, item.sySymbolQuote, 7, getActivity(), m_scaledScreenAdapter.scaleY( 15.0 ) );
        }
    }

}

/*
 * Shows a two-level grid menu of basic-analysis reports for one symbol and opens the chosen report
 * in a web activity. Page -1 is the root list of seven categories, and each category's code string
 * is the page number it leads to. loadItems rebuilds the shared items list and title for the
 * current page and then reports the page to the PageListener. The adapter renders that list after
 * notifyDataSetChanged. Tapping a sub-page item builds a URL from the symbol id and the item code.
 * The host activity uses isAtRoot and resetToRoot to handle back navigation.
 */
package wellaBex.activity.StockOverview;

import wellaBex.activity.WebView.Analysis.SBAnalysisWebActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;
import app.support.ServerUrls;

/**
 *
 * 基本分析
 */
public class StockBasicAnalysisFragment extends MBkUIFragment implements AdapterView.OnItemClickListener
{
    /////////////////////////////////////////////////////////////////////////////
    // Methods from abstract hooks.
    /////////////////////////////////////////////////////////////////////////////

    @Override
    protected int getLayoutId() { return (R.layout.mbkapp_layout_fragment_stock_basic_analysis); }

    /**
     * No child fragments; everything is plain views.
     */
    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView)
    {
    }

    /**
     * The inflater is kept from initViews because AnalysisAdapter.getView inflates its cells with
     * it, so the adapter must not render before initViews has run.
     */
    private LayoutInflater inflater2 = null;
    @Override
    protected void initViews(LayoutInflater inflater, View rootView)
    {
        this.inflater2 = inflater;

        //cache off all major views.
        this.contentLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_StockBasicAnalysisContent);
        this.titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_listview_title);
        this.listView = (GridView) rootView.findViewById(R.id.list_view_stock_basic_analysis);
        this.loadMsgView = (TextView) rootView.findViewById(R.id.text_view_stock_basic_analysis_load_msg);
        this.titleView = (TextView) rootView.findViewById(R.id.text_view_stock_basic_analysis_title);
        this.backView = (TextView) rootView.findViewById(R.id.text_view_stock_basic_analysis_back);

        this.webView = (CustomWebView) rootView.findViewById(R.id.wv1);

        //setup list
        this.page = this.getArguments().getInt("KEY_int_iPage");
        // Runs before the symbol arguments are read. It already calls pageListener, and on page 6
        // it also calls symbolProvider, so onAttach must have found both by this point.
        this.loadItems();

        // The adapter reads the items field directly, so later loadItems calls only need
        // notifyDataSetChanged, not a new adapter.
        this.adapter = new AnalysisAdapter();
        this.listView.setAdapter(this.adapter);

        this.titleLayout.setVisibility(View.VISIBLE);

        //
        // load arguments from BundleExtra
        //
        this.serviceId = this.getArguments().getByte("KEY_by_ServiceID");
        // These values are used only when a report is opened, which is why reading them after the
        // list is built does no harm.
        this.symbolId = this.getArguments().getString("KEY_str_SymbolID");
        this.symbolName = this.getArguments().getString("KEY_str_SymbolName");
        this.portfolioGroupIndex = this.getArguments().getInt("KEY_int_iPortfolioGroupIndex");
    }

    @Override
    protected void setupListeners(View rootView)
    {
        //setup all interactive handlers.
        this.listView.setOnItemClickListener(this);

        // Back has two levels. If the web view is showing, the list is restored and the page is
        // kept. Otherwise, on a sub-page, the fragment returns to the root list. At the root with
        // the list showing, only the title text is reset.
        this.backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                if( webView.getVisibility() == View.VISIBLE )
                {
                    titleLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                else if( -1 != page )
                {
                    subTitle = "基本分析";
                    page = -1;
                    loadItems();
                    adapter.notifyDataSetChanged();

                    backView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                }

                titleView.setText(subTitle);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    protected void onDataReady()
    {
        // Rebuilds the items for whatever page is current and shows its title.
        this.loadItems();

        if( this.adapter != null )
            this.adapter.notifyDataSetChanged();

        this.titleView.setText(title);

        this.titleLayout.setVisibility(View.VISIBLE);
        if( -1 != this.page )       this.titleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onQuoteDisconnected()
    {
    }

    /**
     * No-op; the list is static and needs no quote refresh.
     */
    @Override
    public void refresh()
    {
    }


    /////////////////////////////////////////////////////////////////////////////
    // Private routines.
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Open the web page of the selected analysis item.
     *
     * @param result The name of the selected item.
     * @param url    The target url
     */
    private void openWebAnalysis(String result, String url)
    {
        // Carries the item name, the URL and the same four symbol keys this fragment received, so
        // the web activity knows which symbol it serves.
        Intent intent = new Intent(this.getContext(), SBAnalysisWebActivity.class);
        intent.putExtra("Enter_Point", result);
        intent.putExtra("網址", url);

        intent.putExtra("KEY_by_ServiceID", this.serviceId);        // The established symbol's service id
        intent.putExtra("KEY_str_SymbolID", this.symbolId);         // The established symbol's symbol id
        intent.putExtra("KEY_str_SymbolName", this.symbolName);     // The established symbol's name
        intent.putExtra("KEY_int_iPortfolioGroupIndex", this.portfolioGroupIndex);  // The group index to operate

        this.startActivity(intent);
    }

    /**
     * Load the specific items for the current page.
     */
    private void loadItems()
    {
        // Clearing first makes every call replace the list rather than append to it, including
        // repeated loads of the same page.
        this.items.clear();

        // The root codes "0" to "6" are parsed as integers in onItemClick to become the next page.
        // Sub-page codes are report codes sent to ServerUrls.getFinancialUrl, so only root codes
        // have to be numeric.
        if( -1 == this.page )       //初次進入的主頁面
        {
            this.title = "基本分析";
            this.items.add(new AnalysisItem("業務營收", "0"));
            this.items.add(new AnalysisItem("股本股權", "1"));
            this.items.add(new AnalysisItem("董監持股", "2"));
            this.items.add(new AnalysisItem("投資動態", "3"));
            this.items.add(new AnalysisItem("財務報表-IFRS", "4"));
            this.items.add(new AnalysisItem("財務指標-IFRS", "5"));
            this.items.add(new AnalysisItem("籌碼面", "6"));
        }
        else                //子頁面
        {
            // A page outside 0 to 6 leaves the list empty and the previous title unchanged.
            switch( this.page )
            {
                case 0://"業務營收"
                    this.title = "業務營收";
                    this.items.add(new AnalysisItem("營收盈餘", "SALM1"));
                    this.items.add(new AnalysisItem("產品結構", "SAL02"));
                    break;
                case 1://"股本股權"
                    this.title = "股本股權";
                    this.items.add(new AnalysisItem("股本形成", "FIC02"));
                    this.items.add(new AnalysisItem("除權除息", "FIC04"));
                    break;
                case 2://"董監持股"
                    this.title = "董監持股";
                    this.items.add(new AnalysisItem("董監持股", "DRT01"));
                    this.items.add(new AnalysisItem("持股轉讓", "DRT02"));
                    this.items.add(new AnalysisItem("質押設定", "DRT03"));
                    break;
                case 3://"投資動態"
                    this.title = "投資動態";
                    this.items.add(new AnalysisItem("買回庫藏股", "INV03"));
                    this.items.add(new AnalysisItem("長期投資明細", "INV05"));
                    this.items.add(new AnalysisItem("轉投資大陸", "INV06"));
                    break;
                case 4://"財務報表-IFRS"
                    this.title = "財務報表-IFRS";
                    this.items.add(new AnalysisItem("會計師意見", "IIA01"));
                    this.items.add(new AnalysisItem("簡明財務報表", "IIAM2"));
                    this.items.add(new AnalysisItem("營益分析表", "IIAM6"));
                    break;
                case 5://"財務指標-IFRS"
                    this.title = "財務指標-IFRS";
                    this.items.add(new AnalysisItem("簡明指標", "IRA01"));
                    this.items.add(new AnalysisItem("獲利能力", "IRA02"));
                    this.items.add(new AnalysisItem("償債能力", "IRA04"));
                    this.items.add(new AnalysisItem("經營能力", "IRA05"));
                    this.items.add(new AnalysisItem("財務結構", "IRA06"));
                    break;
                case 6://"籌碼面"
                    this.title = "籌碼面";

                    // The first item appears only for service id 16. This dereferences
                    // symbolProvider and the symbol it returns.
                    if( symbolProvider.getSymbol().getServiceId() == 16 ) {
                        this.items.add(new AnalysisItem("券商買賣超明細", "STK05"));
                    }
                    this.items.add(new AnalysisItem("集保庫存", "STK06"));
                    break;
            }
        }

        // Fires on every load, including the root. The hosting activity stores the value as its
        // currentPage.
        this.pageListener.onPageChanged(this.page);
    }

    /**
     * Used by the host for the back key and the home button. It ends with the header showing
     * title, which loadItems has just set to the root title.
     */
    void resetToRoot()
    {
        this.subTitle = "基本分析";

        this.page = -1;
        this.loadItems();
        this.adapter.notifyDataSetChanged();

        this.backView.setVisibility(View.GONE);
        this.titleLayout.setVisibility(View.VISIBLE);
        this.titleView.setText(this.title);
    }

    /**
     * Page -1 marks the root list; any other value is a sub-page.
     */
    boolean isAtRoot()
    {
        //If page = -1, is root of analysis.
        return (-1 == this.page);
    }

    /////////////////////////////////////////////////////////////////////////////
    // overrides and internal abstract interfaces.
    /////////////////////////////////////////////////////////////////////////////

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter)
    {
        screenAdapter.adaptView( this.titleLayout );

        screenAdapter.adaptTextView(this.titleView);
        screenAdapter.adaptTextView(this.backView);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        //probe if parent fragment or context implements
        Fragment parent = this.getParentFragment();
        // The parent fragment is checked first and the context second, so when both implement an
        // interface, the context wins.
        if( parent instanceof SymbolProvider )
            this.symbolProvider = (SymbolProvider) parent;
        if( parent instanceof PageListener)
            this.pageListener = (PageListener) parent;

        if( context instanceof SymbolProvider )
            this.symbolProvider = (SymbolProvider) context;
        if( context instanceof PageListener)
            this.pageListener = (PageListener) context;
    }

    @Override
    public void onDetach()
    {
        // Cleared here, so any loadItems call after detach would fail on the null listener.
        super.onDetach();

        this.symbolProvider = null;
        this.pageListener = null;
    }


    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // At the root a tap opens a category; on a sub-page a tap opens a report.
        if( -1 == this.page )
        {
            this.subTitle = "";
            // For example, position 4 holds code "4", which sets page 4 and loads the three IFRS
            // financial-statement reports.
            this.page = Integer.parseInt(this.items.get(position).code);
            this.loadItems();
            this.adapter.notifyDataSetChanged();

            this.backView.setVisibility(View.VISIBLE);
            this.titleLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // Hides the list and shows the web view while a separate web activity is also started;
            // the back view later undoes this swap.
            this.titleLayout.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
            this.webView.setVisibility(View.VISIBLE);
            this.webView.requestFocus();

            // The category title is saved only once. On a later tap the non-empty subTitle is
            // kept, whereas title has meanwhile become the previous report name.
            this.subTitle = (this.subTitle.isEmpty()) ? this.title : this.subTitle;
            this.openWebAnalysis(
                this.title = this.items.get(position).name,
                ServerUrls.getFinancialUrl(
                    this.symbolProvider.getSymbol().getSymbolId(),
                    this.items.get(position).code
                )
            );
        }

        // Root taps show the category name set by loadItems; report taps show the item name.
        this.titleView.setText(this.title);

        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    // Container Activity must implement this interface
    interface SymbolProvider
    {
        /**
         * Return the symbol the host activity has been established.
         * @return com.midero.aBkManager.dataobj.SymbolObj The instance.
         */
        SymbolObj getSymbol();
    }

    /** Container Activity must implement this interface. */
    interface PageListener
    {
        /**
         * Called after the items of a page have been loaded.
         * @param page The current page, -1 for the root list.
         */
        void onPageChanged(int page);
    }


    /////////////////////////////////////////////////////////////////////////////
    // Properties.
    /////////////////////////////////////////////////////////////////////////////

    private LinearLayout contentLayout = null;
    private RelativeLayout titleLayout = null;
    private TextView loadMsgView = null;
    private TextView titleView = null;
    private TextView backView = null;
    private GridView listView = null;
    private CustomWebView webView = null;

    private AnalysisAdapter adapter;
    private ArrayList<AnalysisItem> items = new ArrayList<>();

    /**
     * title, subTitle and page together decide the header and the list contents; the click
     * handlers and loadItems keep them in step.
     */
    private String title = "基本分析";
    private String subTitle = "";
    private int page = -1;

    private SymbolProvider symbolProvider = null;
    private PageListener pageListener = null;

    //The underlying symbol to display its report.
    private byte                          /** 服務來源 */          serviceId = 0;
    private String                        /** 商品代碼 */          symbolId = null;
    private String                        /** 商品名稱 */          symbolName = null;
    private int                           /** 群組別 */            portfolioGroupIndex = 0;

    /**
     * name is the displayed label. code is a page number at the root and a report code on
     * sub-pages.
     */
    private class AnalysisItem
    {
        String name;
        String code;
        AnalysisItem(String name, String code) { this.name = name; this.code = code; }
    }

    private class AnalysisAdapter extends BaseAdapter
    {
        @Override
        public int getCount()                   { return items.size(); }

        @Override
        public Object getItem(int position)     { return items.get(position); }

        @Override
        public long getItemId(int position)     { return position; }

        /**
         * Standard view recycling: a new cell is inflated only when convertView is null, and its
         * TextView is cached in the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;

            if( convertView == null )
            {
                // Inflated with a null parent, so layout parameters of the cell's root are not
                // applied by the grid.
                convertView = inflater2.inflate(R.layout.mbkui_layout_fragment_symbol_category_child_menu_child, null);
                viewHolder = new ViewHolder();

                viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
                // Scaling is applied once per inflated cell; recycled cells keep it, so it is not
                // repeated on reuse.
                ScaledScreenAdapter.getScaledInstance( getActivity() ).adaptTextView( viewHolder.textView );

                convertView.setTag( viewHolder );
            }
            else
                viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.textView.setText(items.get(position).name);

            return convertView;
        }
    }

    class ViewHolder {
        TextView textView = null;
    }
}

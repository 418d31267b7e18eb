/*
 * Shows two home-page panels built from one list of industry quote items. The first panel is a pie
 * chart plus a bar list of the top eight items when sorted by value field 33. The second is a bar
 * chart of the four highest and four lowest items when sorted by field 7. onHotTopIndustries
 * builds the list, registers each symbol with requestQueue and starts a polling thread; each pass
 * of that thread posts message 100 to uiHandler. The handler sorts the shared list by amount,
 * fills the pie and the list, then sorts it by change and fills the bars. Symbol callbacks refresh
 * the items in place, onSymbolsChanged also redraws at once, and onQuoteDisconnected stops polling
 * and unregisters every symbol.
 */
package wellaBex.activity.Main.HomePage;

import wellaBex.activity.Main.HomePage.CustomChart.CustomBarChart;
import wellaBex.activity.Main.HomePage.CustomChart.CustomHorizontalBarChart;
import wellaBex.ui.dialog.WarnNewDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AnalyticsTracker;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.fdc.data.HotTopIndustriesResult;

import httpRequester.FDC.item.FDCHotTopIndustriesItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.base.MBkUIFragment;

import app.quote2.StockItem;

/**
 * Acts as its own click listener for the "more" and info buttons, and forwards "more" clicks to a
 * ChartActionListener taken from the parent fragment or the activity.
 */
public class IndustryAndCapitalFlowFragmentHomePage extends MBkUIFragment implements View.OnClickListener
{


    /**
     * The comparator reads this on every comparison, so it must be set before sorting;
     * sortIndustries does that.
     */
    public int sortType = 0;
    /**
     * Has no initializer, so it holds 0, the same as sortType's starting value; an unsorted call
     * therefore compares on field 7.
     */
    public static int SORT_BY_CHANGE; // 根據漲跌幅排行
    public static int SORT_BY_AMOUNT = 2; // 根據成交金額排行


    private ImageView industryMoreButton = null; // 產業強弱-更多按鈕
    private ImageView industryInfoButton = null; // 產業強弱-詳細資訊
    private ImageView capitalMoreButton = null; // 資金流向-更多按鈕
    private ImageView capitalInfoButton = null; // 資金流向-詳細資訊

    private PieChart capitalPieChart = null; // 資金流向圓餅圖

    private ListView barListView = null;
    private BarListAdapter barListAdapter = null;

    /**
     * Nine colours in rank order, filled by loadColors. Index 0 is the rank-one colour, and the
     * pie slices and the list bars both use this list, so one industry gets the same colour in
     * both panels.
     */
    private ArrayList<Integer> pieColors = new ArrayList<>();
    /**
     * Bar colour for changes of zero or more; fallColor is used for negative changes.
     */
    private int percentColor = 0;
    private int fallColor = 0;
    /**
     * Used as the pie chart's hole colour, so it must be loaded before initPieChart runs.
     */
    private int backgroundColor = 0;
    /**
     * 儲存所有產業資訊
     */
    private ArrayList<StockItem> topIndustries = null;
    /**
     * Rebuilt from scratch by updatePieData on each redraw and holds eight entries in amount
     * order.
     */
    private ArrayList<PieEntry> pieEntries = new ArrayList<>();
    /**
     * A separate list, so the later sort by change does not reorder it. It is the same list object
     * that BarListAdapter keeps as its items.
     */
    private ArrayList<StockItem> top8Industries = new ArrayList<>();
    /**
     * barNames and barValues are filled in pairs by updateBarChartData, and BarChartAdapter keeps
     * these same list objects.
     */
    private ArrayList<String> barNames = new ArrayList<>();
    private ArrayList<Float> barValues = new ArrayList<>();
    private RecyclerView industryBarRecycler; //產業強弱 - BarChart +RecycleView
    private BarChartAdapter industryBarAdapter; //產業強弱 - BarChart Adapter
    /**
     * Only onHotTopIndustries sets this to true, and only stopRefreshThread clears it; the polling
     * loop keeps going while it is true.
     */
    private boolean refreshRunning = false;
    /**
     * This flag and secondTickPending pick the 1 s and 3 s waits. onHotTopIndustries resets both,
     * so each new data set starts the short schedule again.
     */
    private boolean firstTickPending = true;
    private boolean secondTickPending = true;
    private Thread refreshThread = null;
    /**
     * Set in onAttach; stays null when neither the parent fragment nor the activity implements
     * ChartActionListener.
     */
    private ChartActionListener listener = null; //Open tab

    /**
     * Polling loop that runs only while refreshRunning is true. It posts message 100 to uiHandler,
     * then waits 1 s the first time, 3 s the second time and 10 s on every later pass. For
     * example, a restart after onHotTopIndustries posts redraws at roughly 0 s, 1 s, 4 s, 14 s, 24 s
     * and so on.
     */
    private Runnable refreshTask = new Runnable()
    {
        @Override
        public void run()
        {
            while (IndustryAndCapitalFlowFragmentHomePage.this.refreshRunning)
            {
                // Once sent, a Message belongs to the queue until it is handled, so a fresh one is
                // built on each pass.
                Message msg = new Message();
                msg.what = 100;
                IndustryAndCapitalFlowFragmentHomePage.this.uiHandler.sendMessage(msg);

                try
                {
                    // The flag is checked again after posting, so a stop that arrives between
                    // posts skips the sleep and reaches the break.
                    if (IndustryAndCapitalFlowFragmentHomePage.this.refreshRunning)
                    {
                        if (IndustryAndCapitalFlowFragmentHomePage.this.firstTickPending)
                        {
                            Thread.sleep(1000);
                            IndustryAndCapitalFlowFragmentHomePage.this.firstTickPending = false;
                        }
                        else if (IndustryAndCapitalFlowFragmentHomePage.this.secondTickPending)
                        {
                            Thread.sleep(3000);
                            IndustryAndCapitalFlowFragmentHomePage.this.secondTickPending = false;
                        }
                        else
                            Thread.sleep(10000);
                        // Loops back to post the next redraw once the wait is over.
                        continue;
                    }
                }
               catch (InterruptedException e)
                {
                    DebugLog.logException("RDLog:", e);
                    // An interrupt is the wake-up signal. The loop re-checks the flag and posts
                    // again at once if it is still true, or exits if stopRefreshThread has cleared
                    // it.
                    continue;
                }
                // Reached only when refreshRunning was false after posting, which ends the thread.
                break;
            }
        }
    };


    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs the
     * fragment, so the chart and adapter updates below run on that thread, not on the polling
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Any other message code falls through to the default handling.
            if (msg.what != 100)
            {
                super.handleMessage(msg);
                return;
            }
            // The amount sort comes first because updatePieData and the bar list take the first
            // eight items of the list in its current order.
            IndustryAndCapitalFlowFragmentHomePage.this.sortIndustries(IndustryAndCapitalFlowFragmentHomePage.SORT_BY_AMOUNT);
            updatePieData();
            updatePieChart();
            updateBarListAdapter();
            // The change sort reorders topIndustries for the bar chart. The pie and list are
            // unaffected because top8Industries was already copied out.
            IndustryAndCapitalFlowFragmentHomePage.this.sortIndustries(SORT_BY_CHANGE);
            updateBarChartAdapter();
        }
    };

    /**
     * 設定圖表與按鈕的事件 onActionListener
     */
    public interface ChartActionListener
    {
        void openTab(int tabId);
    }

    private Comparator<StockItem> sortComparator = new Comparator<StockItem>()
    {
        private double getSortValue(StockItem item)
        {
            // When sortType is neither constant, valId stays -1, every item scores 0, and the sort
            // leaves the order unchanged.
            int valId = -1;
            if (IndustryAndCapitalFlowFragmentHomePage.this.sortType == SORT_BY_CHANGE)
            {
                valId = 7;
            }
            else if (IndustryAndCapitalFlowFragmentHomePage.this.sortType == SORT_BY_AMOUNT)
            {
                valId = 33;
            }

            if ((-1 != valId) && (null != item.symbolInfo))
            {
                return item.symbolInfo.getValue(valId);
            }
            // An item with no symbolInfo scores 0, so in a descending sort it lands between the
            // positive and negative values.
            return 0;
        }

        public int compare(StockItem item1, StockItem item2)
        {
            // Sorts in descending order; for example, scores 3.2, -1.5 and 0.8 end up as 3.2, 0.8,
            // -1.5.
            try
            {
                //获取第一个item的排序值
                double sortValue1 = getSortValue(item1);

                //获取第二个item的排序值
                double sortValue2 = getSortValue(item2);

                //降序
                return (sortValue1 > sortValue2) ? -1 : ((sortValue1 < sortValue2) ? 1 : 0);
            }
            catch (Exception e)
            {
                // If reading a value throws, the two items are treated as equal rather than
                // failing the sort.
                DebugLog.error("RDLog", "[IndustryAndCapitalFlowFragmentHomePage][Comparator]" + e);
            }
            return 0;
        }
    };

    /**
     * 初始化圓餅圖
     */
    private void initPieChart()
    {

        // The chart is display-only: no legend, no entry labels, no rotation and no touch, so it
        // redraws only when updatePieChart supplies new data.
        this.capitalPieChart.getLegend().setEnabled(false); // 不显示图例

        // 设置圆洞中是否显示文字
        this.capitalPieChart.setDrawCenterText(false);

        // 设置是否可以手动旋转
        this.capitalPieChart.setRotationEnabled(false);
        // 不绘制每个Entry的标签
        this.capitalPieChart.setDrawEntryLabels(false);

        // DoughnutChart是否绘制文本
        this.capitalPieChart.setDrawCenterText(true);

        // 设置 PieChart 内部圆的颜色
        this.capitalPieChart.setHoleColor(this.backgroundColor);
        // 设置 PieChart 内部透明圆的半径
        this.capitalPieChart.setTransparentCircleRadius(0.0f);

        /** Description: 设置描述文字是否显示 */
        this.capitalPieChart.getDescription().setEnabled(false);

        // With touch off, slices cannot be tapped or highlighted, so the chart needs no selection
        // listener.
        this.capitalPieChart.setTouchEnabled(false);// 设置是否可以触摸

        /** Description: 当数据值为空时显示的文字。 */
        this.capitalPieChart.setNoDataText("暫無資料");

        // 设置 PieChart 图表的偏移量(也就是饼状图的位置)
        this.capitalPieChart.setExtraOffsets(15, 10, 15, 20);

        /** Description: 设置初始旋转角度 */
        this.capitalPieChart.setRotationAngle(4);
    }

    private void startRefreshThread()
    {
        // A Thread cannot be restarted, so each call builds a new one around the same refreshTask.
        this.refreshThread = new Thread(this.refreshTask);
        this.refreshThread.start();
    }



    /**
     * 更新圓餅圖
     */
    private void updatePieChart()
    {
        // pieEntries is created when the fragment is constructed and is never reassigned, so this
        // guard only returns on a null list; an empty list still builds an empty data set.
        if (null == this.pieEntries)
        {
            return;
        }
        PieDataSet localPieDataSet = new PieDataSet(this.pieEntries, "圓餅圖-成交金額");
        localPieDataSet.setUsingSliceColorAsValueLineColor(true);
        // The slice colours and the value text colours come from the same list, so a label's line
        // matches its slice. The list holds nine colours while only eight entries are ever added.
        localPieDataSet.setColors(this.pieColors);
        localPieDataSet.setValueTextColors(this.pieColors);

        localPieDataSet.setSliceSpace(1.0f);
        // Both the value and its name are drawn outside the slice, joined to it by the two-part
        // leader lines set just below.
        localPieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        localPieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        localPieDataSet.setValueLinePart1OffsetPercentage(5.0f);
        localPieDataSet.setValueLinePart1Length(0.5f);
        localPieDataSet.setValueLinePart2Length(0.5f);
        PieData localPieChartData = new PieData(localPieDataSet);
        localPieChartData.setDrawValues(true);
        localPieChartData.setValueTextSize(10.0f);
        // Together with setUsePercentValues below, each slice shows its share of the total; for
        // example, amounts 50, 30 and 20 are shown as 50 %, 30 % and 20 %.
        localPieChartData.setValueFormatter(new PercentFormatter(this.capitalPieChart));

        // 设置Percent的单位
        this.capitalPieChart.setUsePercentValues(true);
        this.capitalPieChart.setData(localPieChartData);
        // setData alone does not recompute the chart's bounds; notifyDataSetChanged does that, and
        // invalidate then schedules the redraw.
        this.capitalPieChart.notifyDataSetChanged();

        this.capitalPieChart.invalidate();
    }

    private void updatePieData()
    {

        // An empty or missing list leaves both pieEntries and top8Industries as they were, so the
        // previous chart remains on screen.
        if ((null == this.topIndustries) || (this.topIndustries.size() == 0))
        {
            return;
        }

        this.pieEntries.clear();
        this.top8Industries.clear();

        // Declared outside the loop, so an item with no symbolInfo reuses the previous item's
        // amount; the first item falls back to 0.
        float rawAmount = 0;

        // Reads indices 0 to 7, so topIndustries must hold at least eight items.
        for (int i = 0; i < 8; i++)
        {
            this.top8Industries.add(i, this.topIndustries.get(i));
            if (this.topIndustries.get(i).symbolInfo != null)
            {
                rawAmount = (float) this.topIndustries.get(i).symbolInfo.getValue(33);
            }
            // The amount is divided by 100 and rounded half up to a whole number; for example,
            // 12350 becomes 123.5 and then 124.
            BigDecimal amount = new BigDecimal(rawAmount / 100f);
            amount = amount.setScale(0, BigDecimal.ROUND_HALF_UP);
            // The rank from 1 to 8 is boxed and attached as the entry's data object; entry labels
            // are turned off in initPieChart.
            this.pieEntries.add(new PieEntry(Float.parseFloat(amount.toString()), i + 1));
        }

    }

    /**
     * Needs the fragment to be attached, because it reads resources through getActivity and
     * getContext. initViews calls it before initPieChart.
     */
    private void loadColors()
    {
        // 产业强弱涨跌幅颜色
        this.percentColor = getActivity().getResources().getColor(R.color.mbkapp_color_fragment_home_page_barchart_percentage);
        this.fallColor = getActivity().getResources().getColor(R.color.mbkapp_color_fragment_home_page_barchart_falldown);
        this.backgroundColor = getActivity().getResources().getColor(R.color.mbkapp_color_fragment_home_page_background);
        this.pieColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_home_page_top1_amount));
        this.pieColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_home_page_top2_amount));
        this.pieColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_home_page_top3_amount));
        this.pieColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_home_page_top4_amount));
        this.pieColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_home_page_top5_amount));
        this.pieColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_home_page_top6_amount));
        this.pieColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_home_page_top7_amount));
        this.pieColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_home_page_top8_amount));
        this.pieColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_home_page_top9_amount));
    }

    private void stopRefreshThread()
    {
        // The flag is cleared before the interrupt, so the thread wakes from its sleep, sees false
        // and leaves its loop.
        this.refreshRunning = false;

        if (null != this.refreshThread)
        {
            this.refreshThread.interrupt();
        }

        if (null == this.topIndustries)
        {
            return;
        }

        for (int i = 0; i < this.topIndustries.size(); i++)
        {
            // Pairs with the regSymbol calls in setIndustryList so that no registered symbol keeps
            // receiving updates.
            requestQueue.unRegSymbol(this.topIndustries.get(i).serviceId, this.topIndustries.get(i).symbolId);
        }
    }

    private void updateBarListAdapter()
    {
        if (this.top8Industries == null)
        {
            return;
        }
        // The adapter is created once and bound to the ListView; later passes refill it in place.
        if (this.barListAdapter != null)
        {
            this.barListAdapter.updateItems(this.top8Industries);
        }
        else
        {
            // The adapter keeps a reference to top8Industries itself rather than a copy of it.
            this.barListAdapter = new BarListAdapter(getActivity(), this.top8Industries);
            this.barListView.setAdapter(this.barListAdapter);
        }
    }

    private void updateBarChartAdapter()
    {
        if ((this.topIndustries == null) || (this.barValues == null) || (this.barNames == null))
        {
            return;
        }
        // Refills barValues and barNames before the adapter reads them.
        updateBarChartData();
        if (null != this.industryBarAdapter)
        {
            this.industryBarAdapter.updateData(this.barValues, this.barNames);
        }
        else
        {
            this.industryBarAdapter = new BarChartAdapter(getActivity(), this.barValues, this.barNames);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            // Horizontal orientation puts the eight bars side by side.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.industryBarRecycler.setLayoutManager(layoutManager);
            this.industryBarRecycler.setAdapter(industryBarAdapter);
        }
    }

    private void updateBarChartData()
    {
        this.barValues.clear();
        this.barNames.clear();
        float changePercent = 0;
        // After the change sort, index 0 is the highest; walking from 3 down to 0 draws the
        // fourth-highest first and the highest last among the first four bars.
        for (int i = 3; i >= 0; i--)
        {
            if (this.topIndustries.get(i).symbolInfo != null)
            {
                changePercent = (float) this.topIndustries.get(i).symbolInfo.getValue(7);
            }

            this.barValues.add(changePercent);
            this.barNames.add(this.topIndustries.get(i).name);
        }
        // Indices 46 to 49 are the four lowest only when the list holds exactly 50 items, and
        // fewer than 50 items make these reads fail. changePercent carries over from the previous
        // item when symbolInfo is null.
        for (int i = 46; i < 50; i++)
        {
            if (this.topIndustries.get(i).symbolInfo != null)
            {
                changePercent = (float) this.topIndustries.get(i).symbolInfo.getValue(7);
            }
            this.barValues.add(changePercent);
            this.barNames.add(this.topIndustries.get(i).name);
        }
    }

    @Override
    public void onSymbolsUpdated(byte cmdType, String symbolId, ArrayList<Integer> valueIndexs)
    {
        super.onSymbolsUpdated(cmdType, symbolId, valueIndexs);
        // Only command type 105, the service id given to every item in setIndustryList, is
        // handled. Before any list exists there is nothing to update.
        if ((cmdType != 105) || (this.topIndustries == null))
        {
            return;
        }
        // There is no break, so every item with a matching symbolId is refreshed.
        for (int i = 0; i < this.topIndustries.size(); i++)
        {
            StockItem stock = this.topIndustries.get(i);
            if (stock.symbolId.equals(symbolId))
            {
                // Only the stored data changes here; the screen catches up on the next poll.
                this.topIndustries.get(i).setSymbolInfo(requestQueue.getData(stock.serviceId, stock.symbolId));
            }
        }
    }

    public void setIndustryList(ArrayList<FDCHotTopIndustriesItem> list)
    {
        // A new list replaces the old one, so any earlier sort order and symbol data are dropped.
        this.topIndustries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
        {
            FDCHotTopIndustriesItem industry = list.get(i);
            // Service id 105 is what the symbol callbacks filter on.
            StockItem item = new StockItem((byte) 105, industry.strIdxCode, industry.strName);
            this.topIndustries.add(item);
            requestQueue.regSymbol(item.serviceId, item.symbolId);
            // getData returns whatever requestQueue holds at this moment; later values arrive
            // through onSymbolsUpdated and onSymbolsChanged.
            item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
        }
    }

    @Override
    protected void onQuoteDisconnected()
    {
        // When topIndustries is null no refresh thread was started from onHotTopIndustries, so there
        // is nothing to stop.
        if (this.topIndustries != null)
        {
            stopRefreshThread();
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkui_layout_fragment_industry_and_capitalflow;
    }

    @Override
    protected void onDataReady()
    {
        // The industry list is requested once the base class reports its data ready; the result is
        // handled by onHotTopIndustries.
        HomePageHelper.requestIndustryData();
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view)
    {
        // Colours must be loaded before initPieChart, which reads backgroundColor for the hole.
        loadColors();
        this.industryMoreButton = ((ImageView) view.findViewById(R.id.IndustryBar_image_more));
        this.industryInfoButton = ((ImageView) view.findViewById(R.id.IndustryBar_image_dialog_info));
        // 產業強弱 Recycle View
        this.industryBarRecycler = (RecyclerView) view.findViewById(R.id.IndustryBar_Chart_RecycleView);
        this.capitalMoreButton = ((ImageView) view.findViewById(R.id.Capital_Flows_image_more));
        this.capitalInfoButton = ((ImageView) view.findViewById(R.id.Capital_Flows_image_dialog_info));
        this.capitalPieChart = ((PieChart) view.findViewById(R.id.Capital_flows_PieChart));
        // Called only after capitalPieChart has been assigned from the layout.
        initPieChart(); // PieChart 初始設定
        this.barListView = ((ListView) view.findViewById(R.id.BarChartListView));
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View containerView)
    {
    }

    @Override
    protected void setupListeners(View view)
    {
        this.industryMoreButton.setOnClickListener(this);
        this.industryInfoButton.setOnClickListener(this);
        this.capitalMoreButton.setOnClickListener(this);
        this.industryInfoButton.setOnClickListener(this);
        this.capitalInfoButton.setOnClickListener(this);
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter scaledScreenAdapter)
    {

        // The scaled instance is taken from the context and used for every view below.
        ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        // 產業強弱xml
        scaledAdapter.adaptView(view.findViewById(R.id.rlIndustryBar));
        scaledAdapter.adaptView(view.findViewById(R.id.IndustryBar_image_title));
        scaledAdapter.adaptView(this.industryMoreButton);
        scaledAdapter.adaptView(this.industryInfoButton);
        scaledAdapter.adaptView(this.industryBarRecycler);

        // 資金流向xml
        scaledAdapter.adaptView(view.findViewById(R.id.ll_RootCapital_flows));
        scaledAdapter.adaptView(view.findViewById(R.id.rlCapital_Flows));
        scaledAdapter.adaptView(view.findViewById(R.id.Capital_Flows_image_title));
        scaledAdapter.adaptView(view.findViewById(R.id.llCapital_flows));
        scaledAdapter.adaptView(this.capitalMoreButton);
        scaledAdapter.adaptView(this.capitalInfoButton);
        scaledAdapter.adaptView(this.capitalPieChart);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The parent fragment is checked first and the activity second, so when both implement the
        // interface the activity wins.
        Fragment fragment = getParentFragment();
        if (fragment instanceof ChartActionListener)
        {
            this.listener = ((ChartActionListener) fragment);
        }

        if (context instanceof ChartActionListener)
        {
            this.listener = ((ChartActionListener) context);
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.IndustryBar_image_more)
        {
            AnalyticsTracker.trackBrowseHome("產業強弱", "更多", "", "", "", "");
            // Tab ids 8194 and 8195 are passed unchanged to the listener, which must be set by
            // onAttach.
            this.listener.openTab(8194);
        }
        else if (id == R.id.Capital_Flows_image_more)
        {
            AnalyticsTracker.trackBrowseHome("資金流向", "更多", "", "", "", "");
            this.listener.openTab(8195);
        }
        else if (id == R.id.IndustryBar_image_dialog_info)
        {
            AnalyticsTracker.trackBrowseHome("產業強弱", "說明", "", "", "", "");
            String title = "產業強弱";
            String content = "即時更新精選熱門50個產業指數，漲幅與跌幅前4名產業，透過柱狀圖掌握產業市場強弱趨勢。";
            showInfoDialog(title, content);
        }
        else if (id == R.id.Capital_Flows_image_dialog_info)
        {
            AnalyticsTracker.trackBrowseHome("資金流向", "說明", "", "", "", "");
            String title = "資金流向";
            String content = "即時更新精選熱門50個產業指數，前八名資金投入最高的產業，並採圓餅圖掌握產業市場資金布局。";
            showInfoDialog(title, content);
        }

        // Runs for every click, including ids that match none of the branches.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    protected final void showInfoDialog(String title, String content)
    {

        // Both callbacks are empty, so the dialog only shows the text and is dismissed by its own
        // buttons.
        WarnNewDialog warnconfirmDialog = new WarnNewDialog(getContext(), new WarnNewDialog.WarnNewDialogListener()
        {
            @Override
            public void onConfirm()
            {
            }

            @Override
            public void onCancel()
            {
            }

        }, Boolean.TRUE);

        warnconfirmDialog.setHeadingText(title);
        warnconfirmDialog.setContent(content);
        warnconfirmDialog.setConfirmText(getString(R.string.mbkui_string_fragment_ta_setting_warn_ok));
        warnconfirmDialog.show();
    }

    public void sortIndustries(int sortUponType)
    {
        // Set before sorting because the comparator reads sortType on each comparison.
        this.sortType = sortUponType;
        try
        {
            // Sorts the shared list in place. A null list throws here; the exception is caught and
            // logged, and nothing changes.
            Collections.sort(this.topIndustries, this.sortComparator);
        }
        catch (Exception e)
        {
            DebugLog.info("RDLog", "[IndustryAndCapitalFlowFragmentHomePage][sortListWithPercentage]" + e);
        }
    }

    @Override
    public void onHotTopIndustries(HotTopIndustriesResult result)
    {
        ArrayList<FDCHotTopIndustriesItem> fdcHotTopIndustriesItems = result.items;
        // A result with no items is ignored, and the current list and polling state are kept.
        if (null != fdcHotTopIndustriesItems)
        {
            setIndustryList(fdcHotTopIndustriesItems);
            // Resets the 1 s and 3 s waits and turns polling on before the thread is started or
            // woken, so the loop sees the new state.
            this.firstTickPending = true;
            this.secondTickPending = true;
            this.refreshRunning = true;
            // A live thread is interrupted so that it posts a redraw at once with the new list;
            // otherwise a new thread starts and posts immediately.
            if ((null != this.refreshThread) && this.refreshThread.isAlive())
            {
                this.refreshThread.interrupt();
            }
            else
            {
                startRefreshThread();
            }
        }
    }

    /**
     * When refreshRunning is false, starts a thread without setting the flag, and that thread posts
     * one update and then exits. When the flag is true, the running thread is woken to post one now.
     */
    @Override
    public void onPageRefresh()
    {
        if (this.refreshRunning && (null != this.refreshThread) && this.refreshThread.isAlive())
        {
            this.refreshThread.interrupt();
        }
        else
        {
            startRefreshThread();
        }
    }

    /**
     * Same symbol update as onSymbolsUpdated, but it then redraws immediately with the same sort and
     * draw order as uiHandler.
     */
    @Override
    public void onSymbolsChanged(byte cmdType, String symbolId, ArrayList<Integer> valueIndexs)
    {
        // Same filter as onSymbolsUpdated: only type 105, and only once a list exists.
        if ((cmdType != 105) || (this.topIndustries == null))
        {
            return;
        }
        for (int i = 0; i < this.topIndustries.size(); i++)
        {
            StockItem stock = this.topIndustries.get(i);
            if (stock.symbolId.equals(symbolId))
            {
                this.topIndustries.get(i).setSymbolInfo(requestQueue.getData(stock.serviceId, stock.symbolId));
            }
        }
        // 資金流向排序
        sortIndustries(SORT_BY_AMOUNT);
        // Amount order feeds the pie and the bar list, and change order then feeds the bar chart,
        // as in uiHandler.
        updatePieData();
        updatePieChart();
        updateBarListAdapter();

        // 產業強弱排序
        sortIndustries(SORT_BY_CHANGE);
        updateBarChartAdapter();
    }

    /**
     * 自訂義柱狀圖ListView
     */
    class BarListAdapter extends BaseAdapter
    {

        private Context context;
        private ArrayList<StockItem> items;
        private RowHolder currentRow;
        /**
         * A running maximum that is only ever raised across all getView calls, so each bar is
         * scaled against the largest amount drawn so far.
         */
        private float maxWeight = 0;

        public BarListAdapter(Context context, ArrayList<StockItem> items)
        {
            this.context = context;
            this.items = items;
        }

        /**
         * Here items is usually the same list object as top8Industries. Copying into tmpItems
         * before clear keeps the new contents from being wiped along with the old ones.
         */
        public void updateItems(ArrayList<StockItem> items)
        {

            ArrayList<StockItem> tmpItems = new ArrayList<StockItem>();

            tmpItems.addAll(items);

            this.items.clear();

            this.items.addAll(tmpItems);

            notifyDataSetChanged();
        }

        /**
         * 獲得item的個數
         */
        public int getCount()
        {
            return (this.items == null ? 0 : this.items.size());
        }

        public Object getItem(int pos)
        {
            return (this.items == null ? null : this.items.get(pos));
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * 返回的是一個item的view
         */
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            // Builds and scales a row once and stores its views in the tag; recycled rows reuse
            // the holder.
            if (convertView == null)
            {
                this.currentRow = new RowHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.mbkui_layout_fragment_homepage_bar_chart_view, null);

                this.currentRow.nameView = ((TextView) convertView.findViewById(R.id.tv_symName));
                this.currentRow.barChart = (CustomHorizontalBarChart) convertView.findViewById(R.id.v_barchart);
                this.currentRow.amountView = ((TextView) convertView.findViewById(R.id.tv_symAmo));
                this.currentRow.unitView = ((TextView) convertView.findViewById(R.id.tv_Unit));

                ScaledScreenAdapter.getScaledInstance(this.context).adaptView(convertView.findViewById(R.id.llRoot));
                ScaledScreenAdapter.getScaledInstance(this.context).adaptTextView(this.currentRow.nameView);
                ScaledScreenAdapter.getScaledInstance(this.context).adaptView(this.currentRow.barChart);
                ScaledScreenAdapter.getScaledInstance(this.context).adaptTextView(this.currentRow.amountView);
                ScaledScreenAdapter.getScaledInstance(this.context).adaptTextView(this.currentRow.unitView);
                convertView.setTag(this.currentRow);
            }
            else
            {
                this.currentRow = ((RowHolder) convertView.getTag());
            }
            float amount = 0;
            if (null != this.items)
            {
                this.currentRow.nameView.setText(this.items.get(pos).name);
                if (this.items.get(pos).symbolInfo != null)
                {
                    // Reads the same field 33 that the pie uses, so the list and the slices agree.
                    amount = (float) this.items.get(pos).symbolInfo.getValue(33);
                }

                // The maximum is updated before the row is drawn, so the largest row seen so far
                // fills the full width.
                if (this.maxWeight < amount)
                {
                    this.maxWeight = amount;
                }


                // Uses the same divide-by-100 and half-up rounding as updatePieData; for example,
                // 12350 is shown as 124.
                BigDecimal roundedAmount = new BigDecimal(amount / 100f);
                roundedAmount = roundedAmount.setScale(0, BigDecimal.ROUND_HALF_UP);
                this.currentRow.amountView.setText(roundedAmount.toString());
                // The colour is chosen by row position, which equals the rank, so it matches that
                // rank's pie slice.
                this.currentRow.barChart.setColor(IndustryAndCapitalFlowFragmentHomePage.this.pieColors.get(pos));
                this.currentRow.barChart.setMaxWeight(this.maxWeight);
                this.currentRow.barChart.setWeight(amount);
                this.currentRow.barChart.invalidate();

                // 最後一個Item顯示單位
                if (pos == 7)
                {
                    // Row 7 is the eighth and last row, so only it shows the unit label.
                    this.currentRow.unitView.setVisibility(View.VISIBLE);
                }

            }
            return convertView;
        }


        /**
         * Caches the four child views of a row so getView does not look them up again.
         */
        private class RowHolder
        {

            TextView nameView;
            CustomHorizontalBarChart barChart;
            TextView amountView;
            TextView unitView;

        }
    }

    /**
     * 產業強弱ReCycleView
     */
    class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarChartHolder>
    {
        private Context context;
        private ArrayList<String> labels = new ArrayList<>();
        private ArrayList<Float> values;
        /**
         * The running maximum of absolute values, kept across binds and never lowered.
         */
        float maxValue = 0;

        public BarChartAdapter(Context context, ArrayList<Float> values, ArrayList<String> lables)
        {
            this.context = context;
            this.values = values;
            this.labels = lables;
        }


        /**
         * values and labels are the same objects as barValues and barNames, so they are copied
         * before being cleared, just as in BarListAdapter.updateItems.
         */
        public void updateData(ArrayList<Float> newValues, ArrayList<String> newLabels)
        {
            ArrayList<Float> tmpValues = new ArrayList<>();
            tmpValues.addAll(newValues);
            this.values.clear();
            this.values.addAll(tmpValues);

            ArrayList<String> tmpLabels = new ArrayList<>();
            tmpLabels.addAll(newLabels);
            this.labels.clear();
            this.labels.addAll(tmpLabels);
            notifyDataSetChanged();
        }


        @Override
        public BarChartHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // Inflates with the parent but without attaching, so the RecyclerView can add the row
            // itself.
            View convertView = LayoutInflater.from(this.context)
                    .inflate(R.layout.mbkapp_layout_home_page_barchart_recycle, viewGroup, false);

            BarChartHolder holder = new BarChartHolder(convertView);
            holder.bindViews(convertView);
            return holder;
        }

        @Override
        public void onBindViewHolder(BarChartHolder barChartHolder, int i)
        {
            barChartHolder.labelView.setText(this.labels.get(i));

            // Uses the absolute value so falls and rises share one scale; for example, -4.5 and
            // 3.0 give a maximum of 4.5.
            if (this.maxValue < Math.abs(this.values.get(i)))
            {
                this.maxValue = Math.abs(this.values.get(i));
            }

            barChartHolder.barChart.setMaxHeight(this.maxValue);
            barChartHolder.barChart.setHeight(this.values.get(i));
            // A negative change gets fallColor; zero and positive changes get percentColor.
            if (this.values.get(i) < 0)
            {
                barChartHolder.barChart.setColor(IndustryAndCapitalFlowFragmentHomePage.this.fallColor);
            }
            else
            {
                barChartHolder.barChart.setColor(IndustryAndCapitalFlowFragmentHomePage.this.percentColor);
            }
            barChartHolder.barChart.invalidate();
        }

        @Override
        public int getItemCount()
        {
            // The count comes from labels; updateBarChartData fills values and labels in pairs, so
            // both hold eight entries.
            return labels == null || values == null ? 0 : labels.size();
        }

        class BarChartHolder extends RecyclerView.ViewHolder
        {
            TextView labelView;
            CustomBarChart barChart;

            public BarChartHolder(View itemView)
            {
                super(itemView);
                labelView = (TextView) itemView.findViewById(R.id.textview_xaxis);
                barChart = (CustomBarChart) itemView.findViewById(R.id.v_barchart);
            }

            public void bindViews(View vHolder)
            {
                // Scales the label text and the row root once, when the holder is created, rather
                // than on every bind.
                ScreenAdapter scaledScreenAdapter = ScreenAdapter.getInstance(context);
                scaledScreenAdapter.adaptTextView(labelView);
                scaledScreenAdapter.adaptView(vHolder.findViewById(R.id.rlRoot));
            }
        }
    }

}

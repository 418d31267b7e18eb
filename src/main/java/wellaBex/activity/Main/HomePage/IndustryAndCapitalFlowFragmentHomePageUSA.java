/*
 * Shows two home-page panels built from one list of industry index symbols. The first is a
 * horizontal RecyclerView of eight bars chosen by field 7, the sort key for SORT_BY_CHANGE. The
 * second is a pie chart, plus a matching bar list, of the first eight items by field 33, the sort
 * key for SORT_BY_AMOUNT. When the charts are shown, onDataReady requests the symbol list,
 * loadStockList turns it into StockItems registered with requestQueue, and a background thread
 * posts message 100 at once and then after 1 s, 3 s and every 10 s so that uiHandler redraws on
 * the main thread. Each redraw, like onQuoteUpdate, sorts topIndustries in place by amount to feed
 * the pie and list, then re-sorts by change to feed the bars. The comparator reads the shared
 * sortMode field, so the order of those calls decides what each chart shows.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.base.MBkUIFragment;

import app.quote2.StockItem;

import request.SymbolListPacket;

import ui.TextSizer;
import app.AnalyticsTracker;
import app.AppSettings;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.PercentFormatter;

public class IndustryAndCapitalFlowFragmentHomePageUSA extends MBkUIFragment implements View.OnClickListener {
    /**
     * Assigned in applyTheme; both inner adapters read it when sizing labels, so binding rows
     * before applyTheme has run would dereference null.
     */
    private ScaledScreenAdapter screenAdapter;

    // 成交值
    public static int SORT_BY_AMOUNT = 2;
    // 漲幅
    public static int SORT_BY_CHANGE;
    /**
     * Read by sortComparator to pick the sort key; sortIndustries sets it just before each sort.
     * Its initial 0 equals SORT_BY_CHANGE's default value.
     */
    public int sortMode = 0;
    // 產業MORE
    private ImageView industryMoreButton = null;
    // 產業柱狀圖說明
    private ImageView industryInfoButton = null;
    // 產業柱狀圖recycle
    private RecyclerView industryBarRecycler;
    private IndustryBarChartAdapter industryBarAdapter;
    // 資金流向MORE
    private ImageView capitalMoreButton = null;
    // 資金流向說明
    private ImageView capitalInfoButton = null;
    // 資金流向圓餅圖Layout
    private LinearLayout capitalLayout = null;
    // 資金流向圓餅圖
    private PieChart capitalPieChart = null;
    // 圓餅圖底下的柱狀圖清單
    private ListView barListView = null;
    private IndustryBarAdapter barListAdapter = null;

    // 分頁Button
    private ImageView industryTabButton = null;
    private ImageView capitalTabButton = null;

    // 圓餅圖顏色
    private ArrayList<Integer> pieColors = new ArrayList<>();
    // 漲顏色
    private int percentColor = 0;
    // 跌顏色
    private int fallColor = 0;
    // 背景顏色
    private int backgroundColor = 0;

    // 產業清單
    private ArrayList<StockItem> topIndustries = null;
    // 圓餅圖entries
    private ArrayList<PieEntry> pieEntries = new ArrayList<>();
    // 前八個產業
    private ArrayList<StockItem> top8Industries = new ArrayList<>();
    // X軸名稱
    private ArrayList<String> barNames = new ArrayList<>();
    // 長條圖數值
    private ArrayList<Float> barValues = new ArrayList<>();

    /**
     * Loop condition for refreshTask; cleared by stopRefreshThread and set again by loadStockList.
     */
    private boolean refreshRunning = false;
    /**
     * firstTick and secondTick choose the 1 s and 3 s sleeps before the loop settles on 10 s;
     * loadStockList sets both back to true to restart that schedule.
     */
    private boolean firstTick = true;
    private boolean secondTick = true;
    /**
     * Holds the last started refresh thread; onPageRefresh and loadStockList interrupt it to force
     * an early redraw instead of starting a second loop.
     */
    private Thread refreshThread = null;
    /**
     * True only when updateVisibility shows the charts; it gates loading colours, setting up the
     * pie chart, loading data and refreshes.
     */
    private boolean isVisible = false;
    /**
     * Set in onAttach from the parent fragment or the host context; notifyTabSelected calls it
     * without a null check.
     */
    private OnIndustryTabListener listener = null;

    /**
     * Sends message 100 before each sleep, so the first redraw happens at once. An interrupt ends
     * the sleep early; the exception is logged and the loop goes round again, posting another
     * redraw at once and, if the tick flags were reset, restarting the 1 s / 3 s / 10 s schedule.
     * The loop ends only once refreshRunning is false, which stopRefreshThread clears before
     * interrupting.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            while (refreshRunning) {
                Message msg = new Message();
                msg.what = 100;
                uiHandler.sendMessage(msg);
                try {
                    if (refreshRunning == false) {
                        break;
                    }
                    if (firstTick) {
                        //第一次1秒
                        Thread.sleep(1000);
                        firstTick = false;
                    } else if (secondTick) {
                        //第二次3秒
                        Thread.sleep(3000);
                        secondTick = false;
                    } else {
                        Thread.sleep(10000);
                    }
                } catch (InterruptedException e) {
                    DebugLog.logException("RDLog:", e);
                }
            }
        }
    };

    /**
     * Runs on the main thread, so the chart and adapter work triggered by the refresh thread
     * touches views safely. Pie entries are built after the amount sort and the bars after the
     * change sort; swapping the order would feed each chart the other ranking.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    sortIndustries(SORT_BY_AMOUNT);
                    buildPieEntries();
                    updatePieChart();
                    updateBarListAdapter();
                    sortIndustries(SORT_BY_CHANGE);
                    updateBarChartAdapter();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Rewrites ids that start with "15_S0" and are at least seven characters long: substring(6)
     * drops the prefix and the character after it, then pads the rest to three digits behind "#C".
     * A remainder of "7" gives "#C007", "12" gives "#C012" and "149" gives "#C149"; other ids and
     * shorter ones come back unchanged, and null gives null.
     */
    private String toSymbolId(String symbolId) {
        String subSymbolId = null;
        int idLen = 0;
        if (symbolId == null) {
            return null;
        }

        if (symbolId.startsWith("15_S0") == true &&
                symbolId.length() >= 7) {
            subSymbolId = symbolId.substring(6);
            idLen = subSymbolId.length();

            if (idLen == 1) {
                return "#C00" + subSymbolId;
            } else if (idLen == 2) {
                return "#C0" + subSymbolId;
            } else {
                return "#C" + subSymbolId;
            }
        } else {
            return symbolId;
        }
    }

    /**
     * Replaces topIndustries with a fresh list even when the reply is empty, so an empty reply
     * leaves the charts with no items and starts no refresh thread.
     */
    private void loadStockList(SymbolListPacket reply) {
        ArrayList<SymbolObj> symbols;
        SymbolObj symbolData = null;

        topIndustries = new ArrayList<>();
        symbols = reply.symbols;

        if (symbols.size() <= 0) {// 沒有資料
            return;
        }

        for (int i = 0; i < symbols.size(); i++) {
            symbolData = symbols.get(i);
            String symbolId = toSymbolId(symbolData.getSymbolId());
            // Items whose converted id is "#C149" are neither listed nor registered for quotes.
            if (symbolId.equals("#C149")) {
                continue;
            }
            StockItem item = new StockItem(
                    symbolData.getServiceId(),
                    symbolId,
                    symbolData.getSymbolName()
            );
            topIndustries.add(item);
            // Registers each symbol so quote pushes reach onQuoteUpdate, then seeds symbolInfo
            // with whatever requestQueue already holds; stopRefreshThread unregisters the same
            // pairs.
            requestQueue.regSymbol(item.serviceId, item.symbolId);

            item.setSymbolInfo(
                    requestQueue.getData(item.serviceId, item.symbolId)
            );
        }

        // If a refresh thread is alive, interrupting it, with both tick flags reset, makes it
        // redraw at once and restart the schedule; otherwise a new thread is started.
        firstTick = true;
        secondTick = true;
        refreshRunning = true;
        if (refreshThread != null && refreshThread.isAlive()) {
            refreshThread.interrupt();
        } else {
            startRefreshThread();
        }
    }

    /**
     * Builds eight bars: the 4th to 1st entries of the change-sorted list, then the last four. The
     * bars run from the 4th strongest up to the strongest, then from the 4th weakest down to the
     * weakest. With fewer than four items no bars are built; with fewer than eight the two groups
     * share items.
     */
    private void buildBarData() {
        barValues.clear();
        barNames.clear();
        if (topIndustries.size() < 4) {
            return;
        }

        // last carries over between bars: an item without symbolInfo repeats the previous bar's
        // value (0 before any value is read), and the second loop starts from the last value of
        // the first. With values 5, null, 3 on the fourth, third and second items, the bars read
        // 5, 5, 3.
        float last = 0f;
        for(int i = 3; i >= 0; i--) {
            if (topIndustries.get(i).symbolInfo != null) {
                last = (float)topIndustries.get(i).symbolInfo.getValue(7);
            }
            barValues.add(last);
            barNames.add(topIndustries.get(i).name);
        }

        int size = topIndustries.size();
        // For a list of 10 items this takes indices 6 to 9, ending on the item sorted last.
        for(int i = size - 4; i < size; i++) {
            if (topIndustries.get(i).symbolInfo != null) {
                last = (float)topIndustries.get(i).symbolInfo.getValue(7);
            }
            barValues.add(last);
            barNames.add(topIndustries.get(i).name);
        }

    }

    /**
     * Requests the symbol list for group "15_S0"; a null reply means the list arrives later
     * through onSymbolListPacket.
     */
    private void loadStockData() {
        // The keyword "15_S0" matches the prefix toSymbolId rewrites.
        SymbolListPacket reply = requestQueue.getSymbolCategoryByKeyword(
                (byte) 17,
                "15_S0"
        );
        if (reply == null) {
            return;
        }
        loadStockList(reply);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both checks run, so when the parent fragment and the host context both implement
        // OnIndustryTabListener, the context wins.
        Fragment parentFragment = getParentFragment();

        if (parentFragment instanceof OnIndustryTabListener) {
            listener = (OnIndustryTabListener) parentFragment;
        }

        if (context instanceof OnIndustryTabListener) {
            listener = (OnIndustryTabListener) context;
        }

    }

    private void notifyTabSelected(int categoryId) {
        listener.onTabSelected(categoryId);
    }

    /**
     * Called only from initViews when the charts are visible, after loadColors, because
     * setHoleColor needs backgroundColor. The later setDrawCenterText(true) call is the one that
     * stays in effect.
     */
    private void setupPieChart() {
        // Legend
        capitalPieChart.getLegend().setEnabled(false);
        // Center Text
        capitalPieChart.setDrawCenterText(false);
        // Rotate by touch
        capitalPieChart.setRotationEnabled(false);
        // Only show values
        capitalPieChart.setDrawEntryLabels(false);

        capitalPieChart.setDrawCenterText(true);
        // Filling the hole with the page background and setting the translucent ring radius to 0
        // makes the pie draw as a plain ring.
        capitalPieChart.setHoleColor(backgroundColor);
        capitalPieChart.setTransparentCircleRadius(0);

        // Description
        capitalPieChart.getDescription().setEnabled(false);
        // Touch
        capitalPieChart.setTouchEnabled(false);
        // 顯示在 pieChart 的文字
        capitalPieChart.setNoDataText("暫無資料");
        // 間距
        capitalPieChart.setExtraOffsets(15f, 10f, 15f, 20f);
        // 起始角度
        capitalPieChart.setRotationAngle(4f);

    }

    /**
     * Formats today's date as yyyyMMdd in GMT+08 and compares it as an integer with the stored
     * minimum version date, which orders numerically the same way as in the calendar. Only when
     * today is strictly later and the signature flag is false are the charts hidden and the two
     * tab buttons shown; in every other case the charts show, the tab buttons hide, and isVisible
     * becomes true.
     */
    private void updateVisibility() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));

        boolean isNewestVersion = Integer.parseInt(simpleDateFormat.format(new Date())) > AppSettings.getInstance2(getContext()).getMinVersionDate();
        boolean signatureStatus = AppSettings.getInstance2(getContext()).isSignatureStatus();
        if (isNewestVersion == true && signatureStatus == false) {
            // 最新版本，簽名為off(false)，隱藏
            industryTabButton.setVisibility(View.VISIBLE);
            capitalTabButton.setVisibility(View.VISIBLE);
            industryBarRecycler.setVisibility(View.GONE);
            capitalLayout.setVisibility(View.GONE);
            isVisible = false;
        } else {
            // 等待更新版或簽名on(true)，顯示
            industryTabButton.setVisibility(View.GONE);
            capitalTabButton.setVisibility(View.GONE);
            industryBarRecycler.setVisibility(View.VISIBLE);
            capitalLayout.setVisibility(View.VISIBLE);
            isVisible = true;
        }
    }

    /**
     * Always creates a new Thread; callers check isAlive first so that two loops do not post
     * redraws at once.
     */
    private void startRefreshThread() {
        refreshThread = new Thread(refreshTask);
        refreshThread.start();
    }

    private void updatePieChart(){
        if(pieEntries == null){
            return;
        }

        // Rebuilds the data set on every redraw from the shared pieEntries, whose slice colours
        // follow pieColors by index.
        PieDataSet dataSet = new PieDataSet(pieEntries,"圓餅圖-成交金額");
        dataSet.setUsingSliceColorAsValueLineColor(true);
        dataSet.setColors(pieColors);
        dataSet.setValueTextColors(pieColors);

        dataSet.setSliceSpace(1f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLinePart1OffsetPercentage(5f);
        dataSet.setValueLinePart1Length(0.5f);
        dataSet.setValueLinePart2Length(0.5f);

        PieData pieData = new PieData(dataSet);
        pieData.setDrawValues(true);
        // 顯示在圓形圖上的文字的大小
        pieData.setValueTextSize(10f);
        // 百分比
        pieData.setValueFormatter(new PercentFormatter(capitalPieChart));
        // 是否使用百分比
        capitalPieChart.setUsePercentValues(true);
        // 將資料帶入圖表的方法
        capitalPieChart.setData(pieData);
        capitalPieChart.notifyDataSetChanged();
        // 更新圖表
        capitalPieChart.invalidate();

    }

    //取前八個產業
    private void buildPieEntries(){
        // Takes the first up to eight items of the list as it is currently ordered, which after
        // the preceding amount sort means the largest field-33 values. top8Industries holds the
        // same StockItem objects, not copies.
        if(topIndustries == null || topIndustries.size() == 0){
            return;
        }

        // An item without symbolInfo reuses the previous item's value, starting from 0, in the
        // same way as buildBarData.
        float last = 0f;
        pieEntries.clear();
        top8Industries.clear();

        int minVal = 8;
        if(topIndustries.size() < minVal){
            minVal = topIndustries.size();
        }

        for(int i = 0; i < minVal; i++){

            top8Industries.add(topIndustries.get(i));

            if (topIndustries.get(i).symbolInfo != null) {
                last = (float)topIndustries.get(i).symbolInfo.getValue(33);
            }
            // Divides field 33 by 100 and rounds half up to a whole number: 12345 becomes 123.45
            // and then 123, and 15050 becomes 150.5 and then 151. IndustryBarAdapter shows the
            // same rounded figure as text.
            BigDecimal roundedValue = new BigDecimal(last / 100f).setScale(0, BigDecimal.ROUND_HALF_UP);

            // The int i+1 is boxed and stored as the entry's data object, giving the 1-based rank.
            pieEntries.add(new PieEntry(Float.parseFloat(roundedValue.toString()), i+1));

        }

    }

    /**
     * Nine pie colours are loaded while at most eight slices and rows exist. The list adapter
     * indexes pieColors by row position, so it relies on this having run, which initViews does
     * only when the charts are visible.
     */
    private void loadColors() {
        percentColor = getActivity().getResources().getColor(com.midero.wellaBex.R.color.mbkapp_color_fragment_home_page_barchart_percentage);
        fallColor = getActivity().getResources().getColor(com.midero.wellaBex.R.color.mbkapp_color_fragment_home_page_barchart_falldown);
        backgroundColor = getActivity().getResources().getColor(com.midero.wellaBex.R.color.mbkapp_color_fragment_home_page_background);

        // 圓餅圖顏色
        pieColors.add(getContext().getResources().getColor(com.midero.wellaBex.R.color.mbkapp_color_fragment_home_page_top1_amount));
        pieColors.add(getContext().getResources().getColor(com.midero.wellaBex.R.color.mbkapp_color_fragment_home_page_top2_amount));
        pieColors.add(getContext().getResources().getColor(com.midero.wellaBex.R.color.mbkapp_color_fragment_home_page_top3_amount));
        pieColors.add(getContext().getResources().getColor(com.midero.wellaBex.R.color.mbkapp_color_fragment_home_page_top4_amount));
        pieColors.add(getContext().getResources().getColor(com.midero.wellaBex.R.color.mbkapp_color_fragment_home_page_top5_amount));
        pieColors.add(getContext().getResources().getColor(com.midero.wellaBex.R.color.mbkapp_color_fragment_home_page_top6_amount));
        pieColors.add(getContext().getResources().getColor(com.midero.wellaBex.R.color.mbkapp_color_fragment_home_page_top7_amount));
        pieColors.add(getContext().getResources().getColor(com.midero.wellaBex.R.color.mbkapp_color_fragment_home_page_top8_amount));
        pieColors.add(getContext().getResources().getColor(com.midero.wellaBex.R.color.mbkapp_color_fragment_home_page_top9_amount));
    }

    /**
     * Clearing the flag before the interrupt lets the sleeping thread wake and leave its loop
     * instead of posting another redraw. topIndustries is kept, so the items remain listed after
     * quote registration ends.
     */
    private void stopRefreshThread() {
        refreshRunning = false;
        if (refreshThread != null) {
            refreshThread.interrupt();
        }

        if (topIndustries == null) {
            return;
        }

        for(StockItem item : topIndustries) {
            requestQueue.unRegSymbol(
                    item.serviceId,
                    item.symbolId
            );
        }

    }

    /**
     * The adapter is created with top8Industries itself, so later calls pass the very list the
     * adapter already holds; updateItems handles that case.
     */
    private void updateBarListAdapter() {
        if(top8Industries == null){
            return;
        }

        if (barListAdapter != null) {
            barListAdapter.updateItems(top8Industries);
        } else {
            barListAdapter = new IndustryBarAdapter(
                    getActivity(),
                    top8Industries
            );
            barListView.setAdapter(barListAdapter);
        }
    }

    /**
     * buildBarData runs here, so the bars always follow the sort that immediately precedes this
     * call. The first call creates the adapter on barValues and barNames directly, with a
     * horizontal LinearLayoutManager so the bars sit side by side.
     */
    private void updateBarChartAdapter() {
        if(topIndustries == null || barValues == null || barNames == null){
            return;
        }

        buildBarData();
        if (industryBarAdapter != null) {
            industryBarAdapter.updateData(barValues, barNames);
        } else {
            industryBarAdapter = new IndustryBarChartAdapter(
                    getActivity(),
                    barValues,
                    barNames
            );

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            industryBarRecycler.setLayoutManager(layoutManager);
            industryBarRecycler.setAdapter(industryBarAdapter);
        }

    }

    //Listview Adapter
    class IndustryBarAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<StockItem> items;

        /**
         * Only grows across getView calls and is never reset, so every bar is scaled against the
         * largest weight drawn so far.
         */
        private float maxWeight = 0f;

        private class BarItemHolder {
            TextView nameText;
            CustomHorizontalBarChart barChart;
            TextView amountText;
            TextView unitText;
        }

        private BarItemHolder holder;

        public IndustryBarAdapter(Context context, ArrayList<StockItem> items) {
            this.context = context;
            this.items = items;
        }

        public void updateItems(ArrayList<StockItem> newItems) {
            // newItems can be the same list as items, because the adapter was built on
            // top8Industries. Copying first keeps clear() from also emptying the source before
            // addAll.
            ArrayList<StockItem> tempItems = new ArrayList<>();
            tempItems.addAll(newItems);
            items.clear();
            items.addAll(tempItems);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (items == null) {
               return 0;
            }

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            if (items == null) {
               return null;
            }

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

             float weight = 0f;

            if (convertView == null) {

                holder = new BarItemHolder();

                convertView = LayoutInflater.from(context).inflate(com.midero.wellaBex.R.layout.mbkui_layout_fragment_homepage_bar_chart_view, null);

                holder.nameText = convertView.findViewById(com.midero.wellaBex.R.id.tv_symName);
                holder.barChart = convertView.findViewById(com.midero.wellaBex.R.id.v_barchart);
                holder.amountText = convertView.findViewById(com.midero.wellaBex.R.id.tv_symAmo);
                holder.unitText = convertView.findViewById(com.midero.wellaBex.R.id.tv_Unit);

                ScaledScreenAdapter.getScaledInstance(context).adaptView(convertView.findViewById(com.midero.wellaBex.R.id.llRoot)); // LinearLayout
                ScaledScreenAdapter.getScaledInstance(context).adaptTextView(holder.nameText);
                ScaledScreenAdapter.getScaledInstance(context).adaptView(holder.barChart);
                ScaledScreenAdapter.getScaledInstance(context).adaptTextView(holder.amountText);
                ScaledScreenAdapter.getScaledInstance(context).adaptTextView(holder.unitText);

                convertView.setTag(holder);
            } else {
                holder = (BarItemHolder) convertView.getTag();
            }

            if (items == null) {
                return convertView;
            }

            holder.nameText.setText(items.get(position).name);
            // Shrinks the name text from size 10 toward 6 until it fits the scaled 61 by 20.6 box;
            // this needs screenAdapter from applyTheme.
            TextSizer.fitTextSize(screenAdapter, holder.nameText, screenAdapter.scaleX(61), screenAdapter.scaleY(20.6), 10, 6);

            if (items.get(position).symbolInfo != null) {
                weight = (float) items.get(position).symbolInfo.getValue(33);
            }

            // 設定最大值
            if (maxWeight < weight) {
                maxWeight = weight;
            }

            BigDecimal roundedValue = new BigDecimal(weight / 100f).setScale(0, BigDecimal.ROUND_HALF_UP);
            holder.amountText.setText(roundedValue.toString());

            // Indexing by position ties each row's colour to the pie slice of the same rank;
            // positions above 8 would run past the nine loaded colours.
            holder.barChart.setColor(pieColors.get(position));
            holder.barChart.setMaxWeight(maxWeight);
            holder.barChart.setWeight(weight);
            holder.barChart.invalidate();

            // The unit label is turned visible only on the eighth row, position 7.
            if (position == 7) {
                holder.unitText.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    //RecycleView adapter
    class IndustryBarChartAdapter extends RecyclerView.Adapter<IndustryBarChartAdapter.BarChartViewHolder> {
        private Context context;
        private ArrayList<String> names = new ArrayList<>();
        private ArrayList<Float> values = new ArrayList<>();

        float maxValue = 0f;

        class BarChartViewHolder extends RecyclerView.ViewHolder {
            TextView label;
            CustomBarChart barChart;
            public BarChartViewHolder(View itemView) {
                super(itemView);
                label =   itemView.findViewById(com.midero.wellaBex.R.id.textview_xaxis);
                barChart = itemView.findViewById(com.midero.wellaBex.R.id.v_barchart);
            }
            public void bindTheme(View itemView) {
                ScreenAdapter adapter = ScreenAdapter.getInstance(context);
                adapter.adaptTextView(label);
                adapter.adaptView(itemView.findViewById(com.midero.wellaBex.R.id.rlRoot));
            }
        }

        /**
         * Keeps references to the fragment's barValues and barNames rather than copies, which is
         * why updateData copies before clearing.
         */
        public IndustryBarChartAdapter(Context context, ArrayList<Float> values, ArrayList<String> names) {
            this.context = context;
            this.values = values;
            this.names = names;
        }

        /**
         * Copies into temporaries first because newValues and newLabels are usually the same lists
         * already held in values and names; clearing first would lose the data.
         */
        public void updateData(ArrayList<Float> newValues, ArrayList<String> newLabels) {
            ArrayList<Float> tempFloat = new ArrayList<>();
            tempFloat.addAll(newValues);
            values.clear();
            values.addAll(tempFloat);

            ArrayList<String> tempString = new ArrayList<>();
            tempString.addAll(newLabels);
            names.clear();
            names.addAll(tempString);

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (names == null || values == null) {
                return 0;
            }

            return names.size();
        }

        @Override
        public void onBindViewHolder(IndustryBarChartAdapter.BarChartViewHolder holder, int position) {
            holder.label.setText(names.get(position));
            TextSizer.fitTextSize(screenAdapter, holder.label, screenAdapter.scaleX(47), screenAdapter.scaleY(15), 10, 7);

            // maxValue keeps the largest absolute value seen in any bind and is never reset, so a
            // drop of -3 and a rise of 2 share one scale of at least 3.
            if (maxValue < Math.abs(values.get(position))) {
                maxValue = Math.abs(values.get(position));
            }
            holder.barChart.setMaxHeight(maxValue);
            holder.barChart.setHeight(values.get(position));

            if (values.get(position) < 0) {
                holder.barChart.setColor(fallColor);
            } else {
                holder.barChart.setColor(percentColor);
            }

            holder.barChart.invalidate();
        }

        @Override
        public IndustryBarChartAdapter.BarChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(com.midero.wellaBex.R.layout.mbkapp_layout_home_page_barchart_recycle, parent, false);
            BarChartViewHolder barChartViewHolder = new BarChartViewHolder(view);
            barChartViewHolder.bindTheme(view);
            return barChartViewHolder;
        }
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay.
     */
    public IndustryAndCapitalFlowFragmentHomePageUSA() {

    }

    /**
     * Sorts in descending order by the field sortMode selects: 7 for SORT_BY_CHANGE, 33 for
     * SORT_BY_AMOUNT. Items without symbolInfo, and every item under any other mode, count as 0,
     * so they compare equal and the stable Collections.sort keeps their existing order.
     */
    private Comparator<StockItem> sortComparator = new Comparator<StockItem>() {
        private double getSortValue(StockItem item) {

            if (sortMode == SORT_BY_CHANGE) {
                if (item.symbolInfo != null) {
                    return (double) item.symbolInfo.getValue(7);
                }
            } else if (sortMode == SORT_BY_AMOUNT) {
                if (item.symbolInfo != null) {
                    return (double) item.symbolInfo.getValue(33);
                }
            }

            return 0;
        }

        @Override
        public int compare(StockItem lhs, StockItem rhs) {
            try {
                double value1, value2;
                value1 = getSortValue(lhs);
                value2 = getSortValue(rhs);

                if (value1 > value2) {
                    return -1;
                } else if( value1 < value2) {
                    return 1;
                }

            } catch (Exception e) {
                DebugLog.error("RDLog", "[IndustryAndCapitalFlowFragmentHomePage][Comparator]" + e);
            }

            return 0;
        }
    };

    /**
     * Both listener callbacks are empty, so the dialog only shows the text and closes; the confirm
     * button takes its label from a string resource.
     */
    protected final void showInfoDialog(String heading, String msg) {

        WarnNewDialog dialog = new WarnNewDialog(getContext(), new WarnNewDialog.WarnNewDialogListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        }, true);
        dialog.setHeadingText(heading);
        dialog.setContent(msg);
        dialog.setConfirmText(getString(com.midero.wellaBex.R.string.mbkui_string_fragment_ta_setting_warn_ok));
        dialog.show();

    }

    @Override
    protected int getLayoutId() {
        return com.midero.wellaBex.R.layout.mbkui_layout_fragment_industry_and_capitalflow_usa;
    }

    /**
     * updateVisibility must run after every view is looked up because it toggles them. Colours and
     * the pie chart are prepared only when the charts will show, and later data loading is gated
     * on the same isVisible flag.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // 產業MORE
        industryMoreButton = rootView.findViewById(com.midero.wellaBex.R.id.IndustryBar_image_more);
        // 產業柱狀圖說明
        industryInfoButton = rootView.findViewById(com.midero.wellaBex.R.id.IndustryBar_image_dialog_info);
        // 產業柱狀圖的recycle
        industryBarRecycler = rootView.findViewById(com.midero.wellaBex.R.id.IndustryBar_Chart_RecycleView);
        // 資金流向MORE
        capitalMoreButton = rootView.findViewById(com.midero.wellaBex.R.id.Capital_Flows_image_more);
        // 資金流向說明
        capitalInfoButton = rootView.findViewById(com.midero.wellaBex.R.id.Capital_Flows_image_dialog_info);
        // 資金流向圓餅圖的Layout
        capitalLayout = rootView.findViewById(com.midero.wellaBex.R.id.llCapital_flows);
        // 圓餅圖底下的ListView
        barListView = rootView.findViewById(com.midero.wellaBex.R.id.BarChartListView);
        // 資金流向圓餅圖
        capitalPieChart = rootView.findViewById(com.midero.wellaBex.R.id.Capital_flows_PieChart);
        // 產業分頁
        industryTabButton = rootView.findViewById(com.midero.wellaBex.R.id.ivIndustry);
        // 資金分頁
        capitalTabButton = rootView.findViewById(com.midero.wellaBex.R.id.ivCapitalFlows);

        // 根據條件顯示
        updateVisibility();

        if (isVisible == true) {
            loadColors();
            setupPieChart();
        }
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {

    }

    /**
     * Every button goes to onClick, which tells them apart by view id.
     */
    @Override
    protected void setupListeners(View rootView) {
        // 產業MORE
        industryMoreButton.setOnClickListener(this);
        // 產業柱狀圖說明
        industryInfoButton.setOnClickListener(this);
        // 資金流向MORE
        capitalMoreButton.setOnClickListener(this);
        // 產業柱狀圖說明
        industryInfoButton.setOnClickListener(this);
        // 資金流向說明
        capitalInfoButton.setOnClickListener(this);
        // 產業分頁
        industryTabButton.setOnClickListener(this);
        // 資金分頁
        capitalTabButton.setOnClickListener(this);
    }

    /**
     * Replaces the ScreenAdapter passed in with the scaled instance and keeps it in the field the
     * inner adapters use for text fitting.
     */
    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        // 取得ScreenAdapter
        this.screenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());

        // 產業柱狀圖部分
        this.screenAdapter.adaptView(rootView.findViewById(com.midero.wellaBex.R.id.rlIndustryBar)); // RelativeLayout
        this.screenAdapter.adaptView(rootView.findViewById(com.midero.wellaBex.R.id.IndustryBar_image_title)); // ImageView
        this.screenAdapter.adaptView(industryMoreButton); // ImageView
        this.screenAdapter.adaptView(industryInfoButton); // ImageView
        this.screenAdapter.adaptView(industryBarRecycler);

        // 資金流向部分
        this.screenAdapter.adaptView(rootView.findViewById(com.midero.wellaBex.R.id.ll_RootCapital_flows));
        this.screenAdapter.adaptView(rootView.findViewById(com.midero.wellaBex.R.id.rlCapital_Flows)); // RelativeLayout
        this.screenAdapter.adaptView(rootView.findViewById(com.midero.wellaBex.R.id.Capital_Flows_image_title)); // ImageView
        this.screenAdapter.adaptView(capitalLayout); // LinearLayout
        this.screenAdapter.adaptView(capitalMoreButton); // ImageView
        this.screenAdapter.adaptView(capitalInfoButton); // ImageView
        this.screenAdapter.adaptView(capitalPieChart);

        // 分頁
        this.screenAdapter.adaptView(industryTabButton);
        this.screenAdapter.adaptView(capitalTabButton);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The industry "more" button and the industry tab both report 1027, the capital-flow pair
        // report 1028; the two info buttons log an analytics event and open a dialog instead.
        // trackViewOnClick runs for every click, whichever branch was taken.
        int categoryId = 0;
        if (v.getId() == com.midero.wellaBex.R.id.IndustryBar_image_more || v.getId() == com.midero.wellaBex.R.id.ivIndustry) {
            // 產業強弱
            categoryId = 1027;
            notifyTabSelected(categoryId);
        } else if (v.getId() == com.midero.wellaBex.R.id.Capital_Flows_image_more || v.getId() == com.midero.wellaBex.R.id.ivCapitalFlows) {
            // 資金流向
            categoryId = 1028;
            notifyTabSelected(categoryId);
        } else if (v.getId() == com.midero.wellaBex.R.id.IndustryBar_image_dialog_info) {
            // 產業強弱說明
            AnalyticsTracker.trackBrowseHome("產業強弱", "說明", "", "", "", "");
            String msg = "追蹤即時漲幅與跌幅前四名美股產業指數，透過柱狀圖掌握熱門產業市場強弱趨勢。";
            showInfoDialog("產業強弱", msg);
        } else if (v.getId() == com.midero.wellaBex.R.id.Capital_Flows_image_dialog_info) {
            // 資金流向說明
            AnalyticsTracker.trackBrowseHome("資金流向", "說明", "", "", "", "");
            String msg = "解析前八名資金投入最高產業即時變化，並採圓餅圖掌握產業市場資金布局。";
            showInfoDialog("資金流向", msg);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * While visible, wakes the running thread to redraw now, or starts one when none is alive.
     */
    @Override
    public void onPageRefresh() {
        if (true == isVisible) {
            if (refreshThread != null && refreshThread.isAlive()) {
                refreshThread.interrupt();
            } else {
                startRefreshThread();
            }
        }

    }

    @Override
    protected void onDataReady() {
        if (true == isVisible) {
            loadStockData();
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        stopRefreshThread();
    }

    @Override
    public void onSymbolListPacket(SymbolListPacket reply) {
        loadStockList(reply);
    }

    @Override
    public void onSymbolUpdate(byte servId, String symbolId, ArrayList<Integer> fields) {
        super.onSymbolUpdate(servId, symbolId, fields);

        if (servId != 21) {
            return;
        }

        if (topIndustries == null) {
            return;
        }

        for (int i = 0; i < topIndustries.size(); i++) {
            StockItem item = topIndustries.get(i);

            if (item.symbolId.equals(symbolId) == false) {
                continue;
            }

            topIndustries.get(i).setSymbolInfo(
                    requestQueue.getData(item.serviceId, item.symbolId)
            );
        }

    }

    @Override
    public void onQuoteUpdate(byte servId, String symbolId,ArrayList<Integer> fields) {
        if (servId != 21) {
            return;
        }

        if (topIndustries == null) {
            return;
        }

        for (int i = 0; i < topIndustries.size(); i++) {
            StockItem item = topIndustries.get(i);
            if (item.symbolId.equals(symbolId) == false) {
                continue;
            }

            topIndustries.get(i).setSymbolInfo(
                    requestQueue.getData(item.serviceId, item.symbolId)
            );
        }

        sortIndustries(SORT_BY_AMOUNT);
        buildPieEntries();
        updatePieChart();
        updateBarListAdapter();
        sortIndustries(SORT_BY_CHANGE);
        updateBarChartAdapter();

    }

    /**
     * Implemented by the parent fragment or host context and called with the category id of the
     * tapped "more" or tab button.
     */
    public interface OnIndustryTabListener {
        void onTabSelected(int categoryId);
    }

    /**
     * Sets the shared sortMode before sorting because the comparator reads that field rather than
     * taking a parameter. If topIndustries is still null, the exception from Collections.sort is
     * caught and only logged, so callers go on to build from the unsorted or null list and rely on
     * their own null checks.
     */
    public void sortIndustries(int sortMode) {
        this.sortMode = sortMode;
        try {
            Collections.sort(topIndustries, sortComparator);
        } catch (Exception e) {
            DebugLog.info("RDLog", "[IndustryAndCapitalFlowFragmentHomePage][sortListWithPercentage]" +e);
        }

    }



}

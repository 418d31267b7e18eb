/*
 * Shows one weekly-investment news category as a list with optional ad rows, spoken headlines and
 * live quotes for each headline's first symbol. When no news is held, onDataReady asks
 * requestQueue for a headline table; onSymbolGroup3Update requests headlines for a group's
 * symbols; onSymbolListUpdate turns StockRecords into news items. Those items are kept only when a
 * bookmark ID matches displayType, then merged, deduplicated and sorted newest first. From the
 * sorted list it rebuilds the speech labels and the display list that NewsListAdapter draws. Quote
 * updates reach visible rows through onSymbolsUpdated, and clicks are mapped from display
 * positions back to news indexes before going to the NewsActionListener.
 */
package wellaBex.activity.Main.News;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.StockRecord;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import httpRequester.FDC.item.FDCDailyNewsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import app.speech.SpokenTextQueue;
import app.speech.TtsSpeaker;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;

import request.SymbolGroup3;
import request.SymbolList;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Arguments must be set, as newInstance does, before onDataReady runs, because that is where
 * displayType and showAds are read from them.
 */
public class WeeklyInvestNewsListFragment extends MBkUIFragment
{
    /**
     * Starts from the constructor flag, but onDataReady replaces it with the "IsShowAd" argument,
     * which defaults to true when absent.
     */
    private boolean showAds;

    /**
     * Lets a host start, stop or query reading of the headline labels without holding the speech
     * queue itself.
     */
    public interface QuoteRequestCallback {
        void startReading(double voiceRate);
        void stopReading();
        boolean isReading();
    }

    /**
     * Implemented by the parent fragment or the hosting context; onAttach picks whichever
     * implements it.
     */
    public interface NewsActionListener {
        void onNewsClicked(
                byte market,
                ArrayList<FDCDailyNewsItem> newsList,
                int currentPage,
                int position
        );

        void onTextSizeChanged(final int textSize);
    }

    /**
     * Each start builds a fresh SpokenTextQueue over the shared symbolLabels list; stopReading
     * drops the reference so isReading reports false afterwards.
     */
    private final QuoteRequestCallback quoteCallback = new QuoteRequestCallback() {
        @Override
        public boolean isReading() {
            return (speechPlayer != null) && (speechPlayer.isRunning());
        }

        @Override
        public void stopReading() {
            if (speechPlayer != null) {
                speechPlayer.stop();
                speechPlayer = null;
            }
        }

        @Override
        public void startReading(double voiceRate) {
            // The queue receives the live symbolLabels list, and onSymbolListUpdate also calls
            // setList after each rebuild.
            speechPlayer = new SpokenTextQueue(getActivity(), voiceRate, symbolLabels, textSizeListener);
            speechPlayer.start();
        }
    };

    /**
     * Forwards the text size reported by the speech queue to the listener, if one is attached.
     */
    private final TtsSpeaker.StateListener textSizeListener =  new TtsSpeaker.StateListener() {
        @Override
        public void onStateChanged(final int textSize) {
            if (listener != null) listener.onTextSizeChanged(textSize);
        }
    };

    private NewsActionListener listener;

    private TextView footerView = null;
    private ListView listView = null;
    private NewsListAdapter adapter = null;
    /**
     * Bookmark ID a news item must carry to be kept in this list; read from the "DisplayType"
     * argument.
     */
    private int displayType = 0;
    private SpokenTextQueue speechPlayer = null;
    /**
     * Final so the same list object stays shared with the speech queue; buildDateLabels refills it
     * in place, one label per news item in sorted order.
     */
    private final ArrayList<String> symbolLabels = new ArrayList<>();
    /**
     * Sorted, deduplicated news, the source for speech labels and click callbacks; displayItems is
     * either the same list or a copy with null ad slots.
     */
    private ArrayList<FDCDailyNewsItem> newsItems = null;
    private ArrayList<FDCDailyNewsItem> displayItems = null;
    /**
     * Maps display position to news index; only built when ad rows are inserted, so the click
     * handler consults it only while showAds is true.
     */
    private HashMap<Integer,Integer> positionMap = null;

    //AD
    private boolean adLoaded = false;

    //symbol
    private HashMap<String, SymbolQuote> symbolDraroVik = null;

    /**
     * Number of news rows between ad slots.
     */
    private int adInterval = 5;
    private ScaledScreenAdapter textSizer = null;

    /**
     * Ads default to on when no flag is given.
     */
    public WeeklyInvestNewsListFragment()
    {
        this(true);
    }

    public WeeklyInvestNewsListFragment(boolean showAd)
    {
        showAds = showAd;
    }

    /**
     * Falls back to true both when there are no arguments and when the key is missing.
     */
    private boolean shouldShowAd() {
        Bundle args = getArguments();
        if (args == null) {
            return true;
        }
        return args.getBoolean("IsShowAd", true);
    }

    //return like 2017/07/03 17:02:05
    private String formatTime(Time time) {
        // android.text.format.Time counts months from 0 to 11, so 1 is added before padding; month
        // 0 becomes "01" and hour 9 becomes "09".
        String sMonth = String.valueOf(time.month + 1);//monty 從 0~11
        String sDay = String.valueOf(time.monthDay);
        String sHour = String.valueOf(time.hour);
        String sMin = String.valueOf(time.minute);
        String sSecond = String.valueOf(time.second);

        //補0
        if(sMonth.length() < 2) {
            sMonth = "0" + sMonth;
        }
        if(sDay.length() < 2) {
            sDay = "0" + sDay;
        }
        if(sHour.length() < 2) {
            sHour = "0" + sHour;
        }
        if(sMin.length() < 2) {
            sMin = "0" + sMin;
        }
        if(sSecond.length() < 2) {
            sSecond = "0" + sSecond;
        }

        return String.valueOf(time.year) + "/" + sMonth + "/" + sDay + " " + sHour + ":" + sMin + ":" + sSecond;
    }

    /**
     * The request level carries the display type, so the table asked for matches this tab's
     * category.
     */
    private StockRecord buildSymbolRequest()
    {
        StockRecord record = new StockRecord();
        record.kind = 54;
        record.level = getDisplayType();
        return record;
    }

    /**
     * Returns 0 when no arguments were set.
     */
    private int getDisplayType()
    {
        Bundle args = getArguments();
        if (args == null) return 0;
        return args.getInt("DisplayType", 0);
    }

    /**
     * Sorts newest first: second is compared to first, so a later date gives a negative result and
     * comes earlier in the list.
     */
    private static int compareByDate(FDCDailyNewsItem first, FDCDailyNewsItem second) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date firstDate = sdf.parse(first.strDate);
            Date secondDate = sdf.parse(second.strDate);
            // Items whose dates cannot be parsed compare equal to everything, so their final place
            // depends on the sort.
            if (firstDate == null || secondDate == null) {
                return 0;
            }
            int result = secondDate.compareTo(firstDate);
            if (result == 0) {
                // Items with the same timestamp fall back to ascending sequence ID, giving a
                // stable order between refreshes.
                return Integer.compare(first.nSeqId, second.nSeqId);
            }
            return result;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Arguments carry the display type and ad flag so they can be read back later in
     * onDataReady.
     */
    public static WeeklyInvestNewsListFragment newInstance(int type, boolean showAd) {
        WeeklyInvestNewsListFragment fragment = new WeeklyInvestNewsListFragment(showAd);
        Bundle args = new Bundle();
        args.putInt("DisplayType", type);
        args.putBoolean("IsShowAd", showAd);
        fragment.setArguments(args);
        return fragment;
    }

    // Inserts a null placeholder (ad row) after every adInterval news items
    private void rebuildDisplayItems() {
        // Nothing to lay out until the first news batch arrives.
        if (newsItems == null) return;
        // Without ads, the display list is the news list itself, so display positions and news
        // indexes are identical.
        if (!showAds || adInterval == 0) {
            displayItems = newsItems;
            return;
        }
        // Both structures are rebuilt from scratch on every call, so old ad slots never linger
        // after a merge.
        positionMap = new HashMap<>();
        displayItems = new ArrayList<>();

        int counter = 0;
        int displayCount = 0;
        for (int i = 0; i < newsItems.size(); i++) {
            // After the first ad slot the interval is forced back to 5, so only the first block
            // can use a different length.
            if (5 != adInterval && counter >= 1) {
                adInterval = 5;
            }
            // A slot is inserted before the item that would exceed the block, never after the last
            // item; with interval 5 and 12 items, nulls go to positions 5 and 11, and news index
            // 10 lands at position 12.
            if (displayCount == adInterval) {
                displayItems.add(null);
                counter++;
                displayCount = 0;
            }
            displayCount++;
            displayItems.add(newsItems.get(i));
            int displayPosition = displayItems.size() - 1;
            // Only real news positions are recorded, so an ad slot has no entry and the click
            // handler treats a missing entry as an ad.
            positionMap.put(displayPosition, i);
        }
    }

    /**
     * Unregisters every cached symbol before emptying the map, so the quote source stops sending
     * updates for them.
     */
    private void clearSymbolCache() {
        if (symbolDraroVik == null) return;
        for (String symbolKey : symbolDraroVik.keySet()) {
            requestQueue.unRegSymbol((byte) 16, symbolKey);
        }
        symbolDraroVik.clear();
    }

    private void buildDateLabels() {
        if (newsItems == null) return;
        // Labels are cleared only when there is news to replace them, so an empty batch keeps the
        // previous labels for the speech queue.
        if (newsItems.size() > 0) symbolLabels.clear();
        for (FDCDailyNewsItem item : newsItems) {
            String dateLabel = "";
            // A failed parse leaves the date prefix empty, so the label is just the headline.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd");
            try {
                Date date = sdf.parse(item.strDate);
                if (date != null) {
                    dateLabel = sdfTime.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The yyyy/MM/dd date is joined directly to the headline with no separator, and the
            // order follows newsItems after sorting.
            symbolLabels.add(dateLabel + item.strHeadLine);
        }
    }

    public QuoteRequestCallback getQuoteCallback() {
        return quoteCallback;
    }

    @Override
    public void onSymbolsChanged(final byte nMarketCode, final String bstrSymbol, final ArrayList<Integer> vtIDs) {
        onSymbolsUpdated(nMarketCode, bstrSymbol, vtIDs);
    }

    @Override
    public void onSymbolsUpdated(final byte nMarketCode, final String bstrSymbol, final ArrayList<Integer> vtIDs) {
        String symbol = bstrSymbol;
        // Scans only the rows on screen; off-screen rows pick up the quote when getView binds
        // them.
        if (symbol.length() == 0) return;

        ArrayList<Integer> vSymbolIdx = new ArrayList<>();

        //被更新資料的ID需有在此ListView現在顯示的ItemID內才需顯示
        for (int iVisibleID = listView.getFirstVisiblePosition(); iVisibleID < listView.getLastVisiblePosition() + 1; iVisibleID++) {

            // Stops at the end of the list, since visible positions can run past a list that has
            // just shrunk.
            if (displayItems == null || iVisibleID >= displayItems.size()) break;

            String currentSymbol = "";

            // Ad slots are null and never match; a row matches when its first symbol's name equals
            // the updated symbol, whatever the market code.
            if (displayItems.get(iVisibleID) != null) {
                if (!displayItems.get(iVisibleID).alSymbolInfo.isEmpty()) {
                    currentSymbol = displayItems.get(iVisibleID).alSymbolInfo.get(0).symbolName;
                }
                if ((displayItems.get(iVisibleID) != null) && symbol.equals(currentSymbol)) {
                    vSymbolIdx.add(iVisibleID);
                }
            }
        }

        if (vSymbolIdx.size() > 0) {
            int iStartIdx = listView.getFirstVisiblePosition();
            for (int iCount = 0; iCount < vSymbolIdx.size(); iCount++) {
                // ListView children are indexed from the first visible row, so display position 12
                // with first visible 10 is child 2.
                View oView = listView.getChildAt(vSymbolIdx.get(iCount) - iStartIdx);
                if (oView != null) {
                    NewsListAdapter.NewsRowHolder oHolder = (NewsListAdapter.NewsRowHolder) oView.getTag();
                    adapter.bindSymbolQuote(oHolder, vSymbolIdx.get(iCount));
                }
            }
        }
    }

    // The tab's headlines come back as 88 and its table as 86 (its requests 87, 85), the base's updates.
    @Override
    public void onSymbolListUpdate(final SymbolList res) {
        super.onSymbolListUpdate(res);

        // Each record becomes a news item; records without a title are skipped.
        ArrayList<FDCDailyNewsItem> newsList = new ArrayList<>();
        for (int i = 0; i < res.symbols.size(); i++) {

            StockRecord stockRecord = res.symbols.get(i);
            String symbol = stockRecord.title;
            //訂閱主題沒有標題則不顯示
            if (symbol == null || symbol.isEmpty()) continue;

            FDCDailyNewsItem newsItem = new FDCDailyNewsItem();
            newsItem.byServId = res.status;
            newsItem.strDate = formatTime(stockRecord.time);
            newsItem.nSeqId = stockRecord.seq;
            newsItem.strSymbol = stockRecord.symbol;
            newsItem.strHeadLine = stockRecord.title;
            newsItem.strAuthor = stockRecord.name;
            newsItem.strAbstract = stockRecord.note;
            newsItem.alBookmarkID = stockRecord.list1;
            newsItem.alSymbolInfo = stockRecord.quotes;

            newsList.add(newsItem);
        }

        //沒有下載到新資料
        if (newsList.size() == 0) {
            // An empty batch with nothing already held leaves the list hidden and untouched.
            if (newsItems == null || newsItems.size() == 0) {
                return;
            }
        }

        //本地顯示的符合新聞類型
        ArrayList<FDCDailyNewsItem> current = new ArrayList<>();
        for (FDCDailyNewsItem newsItem : newsList) {
            for (int i = 0; i < newsItem.alBookmarkID.size(); i++) {
                // Keeps an item when any of its bookmark IDs equals this tab's displayType; the
                // break stops it from being added twice.
                if (newsItem.alBookmarkID.get(i) == displayType) {
                    current.add(newsItem);
                    break;
                }
            }
        }

        // If nothing matched but older news is held, the code still falls through to re-sort and
        // refresh what is there.
        if (current.size() == 0) {
            if (newsItems == null || newsItems.size() == 0) {
                return;
            }
        }

        if (newsItems != null) {
            newsItems.addAll(current);
        } else {
            newsItems = current;
        }

        //移除重複新聞
        HashSet<FDCDailyNewsItem> hashSet = new HashSet<>(newsItems);
        // Duplicates are judged by FDCDailyNewsItem's equals and hashCode; the HashSet loses
        // ordering, so the sort below is needed.
        newsItems = new ArrayList<>(hashSet);
        // Everything derived below (labels, display slots, position map) depends on this sorted
        // order.
        Collections.sort(newsItems, dateComparator);

        buildDateLabels();
        // Keeps an active reading session on the refreshed label list.
        if (speechPlayer != null) speechPlayer.setList(symbolLabels);
        rebuildDisplayItems();

        if (adapter != null) adapter.notifyDataSetChanged();
        // The list stays hidden from initViews until the first batch with news reaches this point.
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSymbolGroup3Update(final SymbolGroup3 res) {
        super.onSymbolGroup3Update(res);
        // Answers a group update by requesting headlines for all of its symbols.
        requestQueue.requestHeadlines((byte) 54, res.symbols);
    }

    @Override
    protected void onDataReady() {
        // Starts each data session with an empty quote cache, so symbols are registered again on
        // their next bind.
        if (symbolDraroVik == null) symbolDraroVik = new HashMap<>();
        symbolDraroVik.clear();

        displayType = getDisplayType();
        // Arguments override the constructor flag here, before any list update builds display
        // items.
        showAds = shouldShowAd();

        // A table request is sent only when there is no news, so a session that already has items
        // does not reload them.
        if (newsItems == null || newsItems.isEmpty()) {
            requestQueue.requestHeadlineTableWI(buildSymbolRequest());
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        // Nulling the cache makes bindSymbolQuote return early until onDataReady creates a new
        // one.
        clearSymbolCache();
        symbolDraroVik = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_news_headline_list;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        listView = rootView.findViewById(R.id.lvHeadline);
        listView.setOnItemClickListener(itemClickListener);
        // Hidden until onSymbolListUpdate has news to show.
        listView.setVisibility(View.GONE);

        footerView = rootView.findViewById(R.id.tvFooterView);
        footerView.setText(getString(R.string.mbkui_string_fragment_news_footer_recovery_msg));

        // A recreated view starts with an empty news list, so the next onDataReady requests the
        // table again.
        if (newsItems != null) newsItems.clear();
        adapter = new NewsListAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        // getView and bindSymbolQuote call textSizer, so it has to be set before the list draws
        // any row.
        textSizer = ScaledScreenAdapter.getScaledInstance(getContext());
        textSizer.adaptTextViewText(13.0, footerView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked first and the context second, so a context that
        // implements the interface replaces a parent that does.
        Fragment parent = getParentFragment();
        if (parent instanceof NewsActionListener) {
            listener = (NewsActionListener) parent;
        }
        if (context instanceof NewsActionListener) {
            listener = (NewsActionListener) context;
        }
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int itemPosition = position;
            // With ads on, the clicked display position is mapped back to its news index, so
            // position 6 with interval 5 reports index 5.
            if (showAds && positionMap != null) {
                Integer originPosition = positionMap.get(position);
                // Ad slots have no mapping: the click is only tracked and no news callback is
                // made.
                if (originPosition == null) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                itemPosition = originPosition;
            }
            if (listener != null) {
                // Passes the whole news list and the item's index in it, plus the display type as
                // the page value.
                listener.onNewsClicked(
                        (byte) 54,
                        newsItems,
                        getDisplayType(),
                        itemPosition
                );
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // Marks ads as unavailable, so ad slots drawn afterwards stay hidden.
            adLoaded = false;
            super.onAdFailedToLoad(error);
        }

        @Override
        public void onAdLoaded() {
            // One listener serves every row's AdView, so any loaded ad sets the shared flag, and
            // the refresh redraws all ad slots as visible.
            adLoaded = true;
            adapter.notifyDataSetChanged();
            super.onAdLoaded();
        }
    };

    /**
     * Used by Collections.sort in onSymbolListUpdate.
     */
    private final Comparator<FDCDailyNewsItem> dateComparator = (first, second) -> compareByDate(first, second);

    /**
     * Draws displayItems, where a null entry is an ad slot and any other entry a news row; rows
     * are recycled between the two kinds, so each branch of getView sets both layouts' visibility.
     */
    class NewsListAdapter extends BaseAdapter {
        /**
         * Set to the holder of the row most recently drawn by getView.
         */
        public NewsRowHolder holder = null;

        @Override
        public int getCount() {
            if (displayItems != null) {
                return displayItems.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (displayItems != null) {
                return displayItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the display position, ad slots included, as the ID.
            return position;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A new row looks up its views once, attaches the shared ad listener, starts an ad
            // load and applies scaling; recycled rows reuse the holder kept in the tag.
            if (row == null) {
                holder = new NewsRowHolder();

                row = inflater.inflate(R.layout.mbkui_layout_fragment_news_headline_list_child, parent, false);
                holder.layoutBg = row.findViewById(R.id.layout_bg);
                holder.newsInfoLayout = row.findViewById(R.id.ll_newsInfo);
                holder.yearDateTimeLayout = row.findViewById(R.id.ll_yearDateTime);
                holder.itemLayout = row.findViewById(R.id.LinearLayout_item);
                holder.yearText = row.findViewById(R.id.tv_year);
                holder.dateTimeText = row.findViewById(R.id.tv_datetime);
                holder.headlineText = row.findViewById(R.id.tv_headline);
                holder.storyText = row.findViewById(R.id.tv_story);
                holder.priceLayout = row.findViewById(R.id.layout_price);
                holder.symbolNameText = row.findViewById(R.id.tv_news_list_symbolname);
                holder.priceText = row.findViewById(R.id.tv_news_list_price);
                holder.changeText = row.findViewById(R.id.tv_news_list_change);
                holder.changePercentText = row.findViewById(R.id.tv_news_list_changeper);
                holder.volumeText = row.findViewById(R.id.tv_news_list_vol);
                holder.adLayout = row.findViewById(R.id.LinearLayout_AdView);
                holder.adView = row.findViewById(R.id.publisherAdView);
                holder.adView.setAdListener(adListener);

                // Each newly inflated row starts its own ad load, whether it will first show news
                // or an ad.
                AdRequest adRequest = new AdRequest.Builder().build();
                holder.adView.loadAd(adRequest);

                row.setTag(holder);
                // Scaling is applied only at inflation, so recycled rows keep the sizes set then.
                textSizer.adaptView(holder.newsInfoLayout);
                textSizer.adaptView(holder.yearDateTimeLayout);
                textSizer.adaptView(holder.itemLayout);
                textSizer.adaptView(holder.priceLayout);
                textSizer.adaptTextView(holder.yearText);
                textSizer.adaptTextView(holder.dateTimeText);
                textSizer.adaptTextView(holder.headlineText);
                textSizer.adaptTextView(holder.storyText);
            } else {
                holder = (NewsRowHolder) row.getTag();
            }

            //是否顯示廣告
            if (showAds) {
                // The AdView inside the ad layout follows showAds, separately from whether the row
                // is an ad slot.
                holder.adView.setVisibility(View.VISIBLE);
            } else {
                holder.adView.setVisibility(View.GONE);
            }

            int rowBackground;
            // Non-null means a news row: its item layout is shown and the ad layout hidden.
            if (displayItems.get(position) != null) {
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);

                applyRowColors(holder);
                //年份與日期時間
                String year = "";
                String dateTime = "";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
                SimpleDateFormat sdfTime = new SimpleDateFormat("MM/dd");
                try {
                    // Splits the stored "yyyy/MM/dd HH:mm:ss" date into a year line and a MM/dd
                    // line; a parse failure leaves both blank.
                    Date date = sdf.parse(displayItems.get(position).strDate);
                    if (date != null) {
                        year = sdfYear.format(date);
                        dateTime = sdfTime.format(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.yearText.setText(year);
                holder.dateTimeText.setText(dateTime);

                //標題
                holder.headlineText.setText(displayItems.get(position).strHeadLine);

                //內容
                holder.storyText.setText(displayItems.get(position).strAbstract + "...");

                //價格相關
                if (!displayItems.get(position).alSymbolInfo.isEmpty()) {
                    holder.priceLayout.setVisibility(View.VISIBLE);
                    // Rows with a symbol make room for the price panel by shrinking the story to
                    // two lines at a scaled height of 41.
                    holder.storyText.getLayoutParams().height = textSizer.scaleY(41.0);
                    holder.storyText.setSingleLine(false);
                    holder.storyText.setLines(2);
                    holder.storyText.setMaxLines(2);
                    bindSymbolQuote(holder, position);
                } else {
                    holder.priceLayout.setVisibility(View.GONE);
                    // Rows without a symbol hide the panel and give the story three lines at a
                    // scaled height of 64.
                    holder.storyText.getLayoutParams().height = textSizer.scaleY(64.0);
                    holder.storyText.setSingleLine(false);
                    holder.storyText.setLines(3);
                    holder.storyText.setMaxLines(3);
                }

                rowBackground = R.drawable.mbkui_color_Transparent;

            } else {
                // Ad slot: the news layout is hidden, and the ad layout stays visible only once an
                // ad has loaded.
                holder.itemLayout.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.VISIBLE);

                if (adLoaded) {
                    resetRowPadding(holder);
                    holder.adLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.adLayout.setVisibility(View.GONE);
                }

                rowBackground = R.drawable.mbkui_color_headline_news_ad_background;
            }
            row.setBackgroundResource(rowBackground);
            return row;
        }

        private void resetRowPadding(NewsRowHolder holder) {
            holder.layoutBg.setPadding(0, 0, 0, 0);
        }

        private void applyRowColors(NewsRowHolder holder) {
            // Sizes the four quote fields to 13 and lets the symbol name shrink between 12 and 13
            // dp in steps of 1, so long names fit.
            textSizer.adaptTextViewText(13.0, holder.priceText);
            textSizer.adaptTextViewText(13.0, holder.changeText);
            textSizer.adaptTextViewText(13.0, holder.changePercentText);
            textSizer.adaptTextViewText(13.0, holder.volumeText);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.symbolNameText, 12, 13, 1, 1);

            holder.yearText.setTextColor(getResources().getColor(R.color.mbkui_color_news_date_us));
            holder.dateTimeText.setTextColor(getResources().getColor(R.color.mbkui_color_news_date_us));
            holder.headlineText.setTextColor(getResources().getColor(R.color.mbkui_color_news_tilte_us));
            holder.symbolNameText.setTextColor(getResources().getColor(R.color.mbkui_color_news_tilte_us));
            holder.storyText.setTextColor(getResources().getColor(R.color.mbkui_color_White));
        }

        public void bindSymbolQuote(NewsRowHolder holder, int iSymbolIdx) {
            // Skips rows it cannot bind: no cache (after a disconnect), a position past the list,
            // an ad slot, or news with no symbol.
            if (symbolDraroVik == null || iSymbolIdx >= displayItems.size() || displayItems.get(iSymbolIdx) == null || displayItems.get(iSymbolIdx).alSymbolInfo.isEmpty()) {
                return;
            }

            byte nMarketCode = displayItems.get(iSymbolIdx).alSymbolInfo.get(0).marketCode;
            String strSymbol = displayItems.get(iSymbolIdx).alSymbolInfo.get(0).symbolName;

            SymbolQuote quote = null;
            // The first bind of a symbol registers it and stores whatever getData returns; later
            // binds read that stored object and do not call getData again.
            if (!symbolDraroVik.containsKey(strSymbol)) {
                requestQueue.regSymbol(nMarketCode, strSymbol);
                quote = requestQueue.getData(nMarketCode, strSymbol);
                symbolDraroVik.put(strSymbol, quote);
            } else {
                quote = symbolDraroVik.get(strSymbol);
            }

            String name = null;
            if (quote != null) {
                name = quote.getText(47);
                if (iSymbolIdx >= displayItems.size()) {
                    return;
                }
            }

            // A non-empty display name from the quote replaces the raw symbol code and makes sure
            // the price panel is visible.
            if (name != null && name.length() > 0) {
                holder.priceLayout.setVisibility(View.VISIBLE);
                this.holder.storyText.setSingleLine(true);
                this.holder.storyText.setMaxLines(1);
                holder.symbolNameText.setText(name);
            } else {
                holder.symbolNameText.setText(strSymbol);
            }

            // The symbol name colour depends on the market code.
            if (nMarketCode == 122) {
                holder.symbolNameText.setTextColor(getResources().getColor(R.color.mbkapp_color_ocs_quote_symbol));
            } else {
                holder.symbolNameText.setTextColor(getResources().getColor(R.color.mbkui_color_news_tilte_us));
            }

            // Price, change and change percent are drawn by PriceTextView from fields 0, 6 and 7
            // of the quote, which may be null.
            PriceTextView.bindPriceDefault(holder.priceText, quote, 0);
            PriceTextView.bindPriceSignedDefault(holder.changeText, quote, 6, getActivity(), textSizer.scaleY(12.0));
            PriceTextView.bindPriceSignedDefault(holder.changePercentText, quote, 7, getActivity(), textSizer.scaleY(12.0));

            if (quote != null) {
                // The volume is truncated to an int before it is shown.
                holder.volumeText.setText(String.valueOf((int) quote.getValue(1)));
            }
            holder.volumeText.setTextColor(getResources().getColor(R.color.mbkapp_color_ocs_quote_symbol));
            // Long volumes get smaller text: 1234567 has seven characters and is drawn at 12;
            // eight or more characters are drawn at 10.
            if (holder.volumeText.length() == 7) {
                textSizer.adaptTextViewText(12.0, holder.volumeText);
            } else if (holder.volumeText.length() >= 8) {
                textSizer.adaptTextViewText(10.0, holder.volumeText);
                this.holder.storyText.setSingleLine(false);
                this.holder.storyText.setMaxLines(2);
            }
        }

        /**
         * Holds the row's view lookups and is stored as the row's tag, so recycled rows and
         * onSymbolsUpdated can reach the views without searching again.
         */
        class NewsRowHolder {
            LinearLayout layoutBg;
            LinearLayout newsInfoLayout;
            LinearLayout yearDateTimeLayout;
            LinearLayout itemLayout;
            TextView yearText;
            TextView dateTimeText;
            TextView headlineText;
            TextView storyText;
            LinearLayout priceLayout;
            TextView symbolNameText;
            TextView priceText;
            TextView changeText;
            TextView changePercentText;
            TextView volumeText;
            LinearLayout adLayout;
            AdView adView;
        }

    }
}

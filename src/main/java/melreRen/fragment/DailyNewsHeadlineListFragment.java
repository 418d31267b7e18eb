/*
 * Shows one news category as a scrolling list of headlines, with optional placeholder rows between
 * news rows and live quote fields for any symbol a headline carries. The hosting parent fragment
 * or activity supplies settings and receives clicks through the interfaces picked up in onAttach.
 * onDataReady reads the settings and asks for the first page; onDailyNews appends pages and
 * onDailyNewsUpdate prepends newer items, and both rebuild the headline strings, the display list
 * and the sequence range before notifying the adapter. When a page arrives short or empty, a Timer
 * starts polling for newer items every refreshIntervalMs until onQuoteDisconnected cancels it and
 * releases the cached symbols.
 */
package melreRen.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import com.midero.aBkManager.symbol.SymbolInfo;

import httpRequester.FDC.item.FDCDailyNewsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import app.speech.SpokenTextQueue;
import app.speech.TtsSpeaker;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;

public class DailyNewsHeadlineListFragment extends MBkUIFragment
{
    /**
     * Implemented by the parent fragment or the activity; read in onDataReady and, for the
     * interval, on every rebuildDisplayList.
     */
    public interface SettingsProvider
    {
        int getProviderId();

        String getSourceCode();

        boolean shouldShowAds();

        int getAdInterval();
    }

    /**
     * onNewsItemClicked always receives newsItems and an index into it, never a display-row index,
     * so placeholder rows are already mapped out.
     */
    public interface NewsListener
    {
        void onNewsItemClicked(int categoryId, ArrayList<FDCDailyNewsItem> newsList, int position);

        void onRefreshRequested(int categoryId);
    }

    /**
     * The one implementation, adController, starts and stops a SpokenTextQueue over headlineTexts,
     * and isAdLoaded reports whether that queue is running.
     */
    public interface AdController
    {
        void startAd(double speed);

        void stopAd();

        boolean isAdLoaded();
    }

    private SettingsProvider settingsProvider;
    private NewsListener newsListener;
    /**
     * Non-null only between startAd and stopAd; both news callbacks hand it the refreshed
     * headlineTexts through setList while it exists.
     */
    private SpokenTextQueue refresher = null;

    /**
     * Forwards every state change of the spoken queue to the host as an onRefreshRequested call.
     */
    private TtsSpeaker.StateListener refreshCallback = new TtsSpeaker.StateListener() {
        @Override
        public void onStateChanged(int state) {
            if (newsListener != null) {
                newsListener.onRefreshRequested(state);
            }
        }
    };

    private AdController adController = new AdController() {
        @Override
        public boolean isAdLoaded() {
            // Answers false when no queue has been started or after stopAd cleared it.
            if (refresher != null) {
                return refresher.isRunning();
            }
            return false;
        }

        @Override
        public void stopAd() {
            if (refresher != null) {
                // Nulling the field after stop makes later news callbacks skip setList and makes
                // isAdLoaded answer false.
                refresher.stop();
                refresher = null;
            }
        }

        @Override
        public void startAd(double speed) {
            // The queue gets the same headlineTexts instance that buildHeadlineTexts clears and
            // refills, so later loads change what it holds.
            refresher = new SpokenTextQueue(getActivity(), speed, headlineTexts, refreshCallback);
            refresher.start();
        }
    };
    private ListView listView = null;
    private NewsAdapter adapter = null;
    /**
     * One string per newsItems entry, in the same order: UTC "HH:mm" time followed directly by the
     * headline with no separator.
     */
    private ArrayList<String> headlineTexts = new ArrayList<>();
    /**
     * Pages from onDailyNews go on the end and items from onDailyNewsUpdate go on the front, so
     * index 0 is the newest and the last entry is the oldest loaded.
     */
    private ArrayList<FDCDailyNewsItem> newsItems = null;
    /**
     * Either the very same list as newsItems or a new list in which null entries mark placeholder
     * rows.
     */
    private ArrayList<FDCDailyNewsItem> displayItems = null;
    private TextView footerText = null;
    /**
     * One minute, used both as the first delay and as the period of the polling timer.
     */
    private int refreshIntervalMs = 60000;
    private String sourceCode = "2";
    private int providerId = 1;
    private int categoryId = 0;
    /**
     * Together with lastSeqId and latestVersion this is taken from the ends of newsItems in
     * updateSeqRange.
     */
    private int firstSeqId = 0;
    private int lastSeqId = 0;
    private int latestVersion = 0;
    /**
     * Replaced from the settings provider at the start of each rebuildDisplayList, and may be
     * forced to 5 during the rebuild.
     */
    private int adInterval = 5;
    private String title = "";
    private final Object lock = new Object();
    /**
     * Sent with every page request; onDailyNews treats a page of exactly its absolute value, 999
     * items, as full and any other size as the last page.
     */
    private int pageSize = -999;
    // display row -> index in newsItems, built when ad rows are inserted
    private HashMap<Integer, Integer> positionMap = null;
    private boolean showAds = false;
    private boolean adLoaded = false;
    private boolean adRequestPending = false;
    private TimerTask refreshTask = null;
    private ScaledScreenAdapter textScaler = null;
    private Timer refreshTimer = null;
    private boolean showNativeAd = false;

    /**
     * Null before onDataReady and after onQuoteDisconnected; while null, bindSymbol binds no quote
     * fields at all.
     */
    private HashMap<String , SymbolInfo> symbolCache = null;


    /**
     * Only the display type goes into the arguments bundle; showNativeAd is set through the
     * constructor, so an instance the framework rebuilds with the no-argument constructor has it
     * false.
     */
    public static DailyNewsHeadlineListFragment newInstance(int option, boolean showNativeAd)
    {
        DailyNewsHeadlineListFragment fragment = new DailyNewsHeadlineListFragment(showNativeAd);
        Bundle args = new Bundle();
        args.putInt("DisplayType", option);
        fragment.setArguments(args);
        return fragment;
    }

    private int getDisplayType()
    {
        // Becomes categoryId in onDataReady; the default 0 matches none of the categories
        // requestNews and LastNewsTask handle, so nothing is requested.
        return getArguments().getInt("DisplayType", 0);
    }

    public DailyNewsHeadlineListFragment() { }

    public DailyNewsHeadlineListFragment(boolean showNativeAd)
    {
        this.showNativeAd = showNativeAd;
    }

    // When ads are shown, a null placeholder row is inserted after every adInterval news rows
    private void rebuildDisplayList()
    {
        if (settingsProvider != null) {
            adInterval = settingsProvider.getAdInterval();
        }

        // With no items yet, displayItems and positionMap keep whatever the last rebuild left.
        if (newsItems == null) {
            return;
        }

        // An interval of 0 turns placeholders off even when the settings ask for ads.
        if (showAds && (adInterval != 0)) {
            positionMap = new HashMap<Integer, Integer>();
            displayItems = new ArrayList<FDCDailyNewsItem>();
            int adCount = 0;
            int adPosition = 0;

            for (int i = 0 ; i < newsItems.size() ; i++) {
                // Only the first block uses the configured interval; after the first placeholder
                // every later block is 5 rows, and the field stays 5 until the next rebuild reads
                // the settings again.
                if ((5 != adInterval) && (adCount >= 1)) {
                    adInterval = 5;
                }

                // Example with interval 3 and ten items: rows become n0 n1 n2 null n3 n4 n5 n6 n7
                // null n8 n9, and positionMap maps row 4 to item 3 and row 10 to item 8; no
                // placeholder follows the last item.
                if (adPosition == adInterval) {
                    displayItems.add(null);
                    adPosition = 0;
                    adCount++;
                }
                adPosition++;
                displayItems.add(newsItems.get(i));
                positionMap.put(displayItems.size() - 1, i);
            }
        }
        else {
            // Aliasing the list means clicks use the row position directly; positionMap is left as
            // it was.
            displayItems = newsItems;
        }
    }

    /**
     * Calls unRegSymbol with server id 16 for every cached code, then empties the cache so the
     * next bindSymbol registers each code again.
     */
    private void releaseSymbols()
    {
        if (symbolCache != null) {
            for (String symbol : symbolCache.keySet()) {
                requestQueue.unRegSymbol((byte) 16, symbol);
            }
            symbolCache.clear();
        }
    }

    private void buildHeadlineTexts()
    {
        if (newsItems != null) {
            // An empty list leaves the previous strings in place; otherwise the whole list is
            // rebuilt from newsItems.
            if (newsItems.size() > 0) {
                headlineTexts.clear();
            }
            for (FDCDailyNewsItem item : newsItems) {
                Long jtimestamp = item.lDatetime;
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // lDatetime is in seconds, so it is multiplied by 1000 for Date; for example 45000
                // formats as "12:30" in UTC.
                String timeStamp = dateFormat.format(new Date( jtimestamp * 1000));

                headlineTexts.add(timeStamp + item.strHeadLine);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void requestNews()
    {
        // lastSeqId is the paging point: 0 for the first page after onDataReady, otherwise the
        // oldest loaded item's nSeqId from updateSeqRange.
        DebugLog.error("DailyNews","[ryan] RequestDailyNews " + String.format("Src=%s, PID=%d, CateId=%d, SeqID=%d", sourceCode, providerId, categoryId, lastSeqId));
        // Only categories 1 to 7 send a request; any other value does nothing and no response will
        // follow.
        switch (categoryId) {
            case 1:
                newsRequester.requestDailyNewsOfCategory1(getActivity(), sourceCode, providerId, lastSeqId, pageSize);
                break;
            case 2:
                newsRequester.requestDailyNewsOfCategory2(getActivity(), sourceCode, providerId, lastSeqId, pageSize);
                break;
            case 3:
                newsRequester.requestDailyNewsOfCategory3(getActivity(), sourceCode, providerId, lastSeqId, pageSize);
                break;
            case 4:
                newsRequester.requestDailyNewsOfCategory4(getActivity(), sourceCode, providerId, lastSeqId, pageSize);
                break;
            case 5:
                newsRequester.requestDailyNewsOfCategory5(getActivity(), sourceCode, providerId, lastSeqId, pageSize);
                break;
            case 6:
                newsRequester.requestDailyNewsOfCategory6(getActivity(), sourceCode, providerId, lastSeqId, pageSize);
                break;
            case 7:
                newsRequester.requestDailyNewsOfCategory7(getActivity(), sourceCode, providerId, lastSeqId, pageSize);
                break;
            default:
                break;
        }
    }

    /**
     * Stored as the tag of each inflated row; every row has both the news views and the ad views,
     * and getView switches between them by visibility.
     */
    class ViewHolder {
        LinearLayout rootLayout;
        RelativeLayout topLayout;

        LinearLayout newsLayout;
        TextView timeText;
        TextView headlineText;
        TextView storyText;

        LinearLayout symbolLayout;
        TextView symbolNameText;
        TextView priceText;
        TextView changeText;
        TextView changePercentText;
        TextView volumeText;

        LinearLayout adLayout;
        AdView adView;
    }

    /**
     * Rows come straight from displayItems, where a null entry means a placeholder row.
     */
    class NewsAdapter extends BaseAdapter
    {
        /**
         * Set by every getView call; bindSymbol and resetRowPadding change storyText and padding
         * through this field rather than through the holder they are passed.
         */
        public ViewHolder currentHolder = null;

        public NewsAdapter(Context context)
        {
        }

        private void resetRowPadding(ViewHolder holder)
        {
            currentHolder.rootLayout.setPadding(0, 0, 0, 0);
        }

        /**
         * Colors are reapplied on every bind, while the width change to wrap content runs only
         * once per view because it checks the current width first.
         */
        private void styleRow(ViewHolder vHolder)
        {
            textScaler.adaptTextViewText(13.0, vHolder.priceText);
            textScaler.adaptTextViewText(13.0, vHolder.changeText);
            textScaler.adaptTextViewText(13.0, vHolder.changePercentText);
            textScaler.adaptTextViewText(13.0, vHolder.volumeText);
            textScaler.adaptTextViewText(13.0, vHolder.symbolNameText);

            ViewGroup.LayoutParams lp = vHolder.timeText.getLayoutParams();

            if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                vHolder.timeText.setGravity(Gravity.LEFT | Gravity.CENTER);
                lp = vHolder.headlineText.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                vHolder.headlineText.setGravity(Gravity.LEFT | Gravity.CENTER);
            }

            vHolder.timeText.setTextColor(getActivity().getResources().getColor(R.color.newsTimeText));
            vHolder.headlineText.setTextColor(getActivity().getResources().getColor(R.color.newsHeadlineText));
            vHolder.symbolNameText.setTextColor(getActivity().getResources().getColor(R.color.newsHeadlineText));
            vHolder.storyText.setTextColor(getActivity().getResources().getColor(R.color.newsStoryText));
        }

        @Override
        public int getCount() {
            if (displayItems != null) return displayItems.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (displayItems != null) return displayItems.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"SimpleDateFormat", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.frag_daily_news_headline_list_item, null);

                holder.rootLayout = convertView.findViewById(R.id.dailyNewsHeadlineItemRoot);
                holder.topLayout = convertView.findViewById(R.id.dailyNewsHeadlineTopLayout);
                holder.newsLayout = convertView.findViewById(R.id.dailyNewsHeadlineNewsLayout);
                holder.timeText = convertView.findViewById(R.id.dailyNewsHeadlineTimeText);
                holder.headlineText = convertView.findViewById(R.id.dailyNewsHeadlineHeadlineText);
                holder.storyText = convertView.findViewById(R.id.dailyNewsHeadlineStoryText);
                holder.symbolLayout = convertView.findViewById(R.id.dailyNewsHeadlineSymbolLayout);
                holder.symbolNameText = convertView.findViewById(R.id.dailyNewsHeadlineSymbolNameText);
                holder.priceText = convertView.findViewById(R.id.dailyNewsHeadlinePriceText);
                holder.changeText = convertView.findViewById(R.id.dailyNewsHeadlineChangeText);
                holder.changePercentText = convertView.findViewById(R.id.dailyNewsHeadlineChangePercentText);
                holder.volumeText = convertView.findViewById(R.id.dailyNewsHeadlineVolumeText);
                holder.adLayout = convertView.findViewById(R.id.dailyNewsHeadlineNativeAdViewLayout);
                holder.adView = convertView.findViewById(R.id.dailyNewsHeadlineAdView);
                holder.adView.setAdListener(bannerAdListener);
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                // The request is made once per inflated row, so recycled rows keep the ad they
                // already loaded instead of requesting again.
                holder.adView.loadAd(adRequest);

                convertView.setTag(holder);

                textScaler.adaptTree(holder.topLayout);
                textScaler.adaptTree(holder.newsLayout);
                textScaler.adaptTextView(holder.timeText);
                textScaler.adaptTextView(holder.headlineText);
                textScaler.adaptTextView(holder.storyText);
                textScaler.adaptTree(holder.symbolLayout);

                currentHolder = holder;
            }
            else {
                currentHolder = (ViewHolder)convertView.getTag();
            }

            setViewGone(showNativeAd, currentHolder.adView);

            // Null entries are placeholder rows made by rebuildDisplayList; any other entry is a
            // news item.
            if (displayItems.get(position) != null) {
                currentHolder.newsLayout.setVisibility(View.VISIBLE);
                currentHolder.adLayout.setVisibility(View.GONE);
                styleRow(currentHolder);

                Long jtimestamp = displayItems.get(position).lDatetime;

                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String timeStamp = dateFormat.format(new Date( jtimestamp * 1000));

                currentHolder.timeText.setText(timeStamp);
                currentHolder.headlineText.setText(displayItems.get(position).strHeadLine);
                // Line breaks are removed so the story fits in the fixed-height box set just
                // below.
                currentHolder.storyText.setText(displayItems.get(position).strStory.replaceAll("\n", ""));

                // Because rows are recycled, both branches set the story height and line rules
                // explicitly: 41 scaled units with a symbol, 64 with three lines without one.
                if (displayItems.get(position).strSymbol != null && displayItems.get(position).strSymbol.length() > 0) {
                    currentHolder.symbolLayout.setVisibility(View.VISIBLE);
                    currentHolder.storyText.getLayoutParams().height = textScaler.scaleX(41.0);
                    bindSymbol(currentHolder, position);
                }
                else {
                    currentHolder.symbolLayout.setVisibility(View.GONE);
                    currentHolder.storyText.getLayoutParams().height = textScaler.scaleX(64.0);
                    currentHolder.storyText.setSingleLine(false);
                    currentHolder.storyText.setLines(3);
                    currentHolder.storyText.setMaxLines(3);
                }

                convertView.setBackgroundResource(R.drawable.newsRowBackground);
            }
            else {
                currentHolder.newsLayout.setVisibility(View.GONE);
                currentHolder.adLayout.setVisibility(View.VISIBLE);
                // Placeholder rows show their ad area only after bannerAdListener has set
                // adLoaded; until then both areas are hidden so the row takes no space.
                if (true == adLoaded) {
                    resetRowPadding(currentHolder);
                    currentHolder.newsLayout.setVisibility(View.GONE);
                    currentHolder.adLayout.setVisibility(View.VISIBLE);
                } else {
                    currentHolder.newsLayout.setVisibility(View.GONE);
                    currentHolder.adLayout.setVisibility(View.GONE);
                }
                convertView.setBackgroundResource(R.drawable.adRowBackground);
            }
            return convertView;
        }

        /**
         * Called from getView for each news row with a symbol and again from onSymbolsUpdated for
         * visible rows when quote data changes.
         */
        public void bindSymbol(ViewHolder vHolder, int position)
        {
            if (symbolCache == null) {
                return;
            }
            // Guards against a position that outlived a shorter display list rebuilt in between.
            if(position < displayItems.size())
            {
                if(displayItems.get(position) == null)
                    return;
                String symCode = displayItems.get(position).strSymbol;
                byte servId = displayItems.get(position).byServId;
                SymbolInfo symInfo = null;

                // Each symbol code is requested from the manager only once while cached. Later
                // binds reuse the stored info, and read it again while it is still null.
                if (!symbolCache.containsKey(symCode)) {
                    requestQueue.regSymbol(servId, symCode);
                    symInfo = requestQueue.getData(servId, symCode);
                    symbolCache.put(symCode, symInfo);
                }
                else {
                    symInfo = symbolCache.get(symCode);
                    if (symInfo == null) {
                        symInfo = requestQueue.getData(servId, symCode);
                        symbolCache.put(symCode, symInfo);
                    }
                }

                String name = null;
                if (symInfo != null) {
                    // The fetched name is also stored on the news item as strSymbolName.
                    name = symInfo.getText(47);

                    if (position >= displayItems.size()) {
                        return;
                    }

                    displayItems.get(position).strSymbolName = name;
                }

                // A row with a name gets a one-line story; without one the symbol code itself is
                // shown.
                if (name != null && name.length() > 0) {
                    vHolder.symbolLayout.setVisibility(View.VISIBLE);
                    currentHolder.storyText.setSingleLine(true);
                    currentHolder.storyText.setMaxLines(1);
                    vHolder.symbolNameText.setText(name);
                }
                else {
                    vHolder.symbolNameText.setText(symCode);
                }

                // Server id 122 gets the highlight color and every other id the headline color.
                if (servId == 122) {
                    vHolder.symbolNameText.setTextColor(getActivity().getResources().getColor(R.color.symbolHighlightText));
                }
                else {
                    vHolder.symbolNameText.setTextColor(getActivity().getResources().getColor(R.color.newsHeadlineText));
                }

                // The three price fields are bound before the null check below, so they receive
                // symInfo even when it is still null.
                PriceTextView.bindPriceDefault(vHolder.priceText, symInfo, 0);
                PriceTextView.bindPriceSignedDefault(vHolder.changeText, symInfo, 6, getActivity(), textScaler.scaleX(12.0));
                PriceTextView.bindPriceSignedDefault(vHolder.changePercentText, symInfo, 7, getActivity(), textScaler.scaleX(12.0));

                // The queue answers null for a symbol the quote service has not sent yet.
                if (symInfo == null)
                    return;
                // The volume comes from getValue(1) truncated to int; its digit count picks the
                // text size.
                vHolder.volumeText.setText(String.valueOf((int)symInfo.getValue(1)));
                vHolder.volumeText.setTextColor(getActivity().getResources().getColor(R.color.symbolHighlightText));
                int volumeTextLength = vHolder.volumeText.length();

                // Seven characters shrink to size 12; eight or more, for example 12345678, shrink
                // to 10 and allow a two-line story. Shorter values keep the size styleRow set.
                if(volumeTextLength ==7)
                {
                    textScaler.adaptTextViewText(12.0, vHolder.volumeText);
                }
                else if (volumeTextLength >= 8)
                {
                    textScaler.adaptTextViewText(10.0, vHolder.volumeText);
                    currentHolder.storyText.setSingleLine(false);
                    currentHolder.storyText.setMaxLines(2);
                }
            }
        }
    }

    /**
     * Rebinds only the rows on screen that show this symbol code; servId and mask are not used,
     * and an empty code is ignored.
     */
    public void onSymbolsUpdated(byte servId, String symCode, ArrayList<Integer> mask)
    {
        if (symCode.length() <= 0) {
            return;
        }

        ArrayList<Integer> rows = new ArrayList<Integer>();
        int firstIndex = listView.getFirstVisiblePosition();
        // Plus one because the last visible position is inclusive; the footer row lies past
        // displayItems and ends the scan.
        int endIndex = listView.getLastVisiblePosition() + 1;

        for (int i = firstIndex; i < endIndex; i++) {
            if (displayItems == null || i >= displayItems.size()) {
                break;
            }
            if (displayItems.get(i) != null && symCode.equals(displayItems.get(i).strSymbol)) {
                rows.add(i);
            }
        }

        if (rows.size() > 0) {
            firstIndex = listView.getFirstVisiblePosition();

            for (int i = 0; i < rows.size(); i++) {
                // Child views are numbered from the first visible row, so a match at row 14 with
                // row 12 first visible is child 2.
                int rowIndex = rows.get(i).intValue() - firstIndex;
                View view = listView.getChildAt(rowIndex);
                if (view != null) {
                    ViewHolder vHolder = (ViewHolder)view.getTag();
                    adapter.bindSymbol(vHolder, rows.get(i));
                }
            }
        }
    }

    /**
     * Handled the same way as an update: visible rows showing the code are rebound.
     */
    public void onSymbolsChanged(byte servId, String symCode, ArrayList<Integer> mask)
    {
        onSymbolsUpdated(servId, symCode, mask);
    }

    public void onDailyNewsUpdate(int cateGory, ArrayList<FDCDailyNewsItem> news) {
        // Results for other categories are dropped, since several lists can share the same request
        // callbacks.
        if (categoryId != cateGory) return;
        if (newsItems != null) {
            // Newer items go in front; the first delivered list is adopted as newsItems itself
            // rather than copied.
            newsItems.addAll(0, news);
        }
        else {
            newsItems = news;
        }

        buildHeadlineTexts();
        if (refresher != null) {
            refresher.setList(headlineTexts);
        }
        // updateSeqRange also rebuilds displayItems, which must happen before the adapter is
        // notified so its row count matches.
        updateSeqRange();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onSymbolsReset()
    {
        // Clears the cache so the rebind triggered below registers and fetches every visible
        // symbol afresh.
        releaseSymbols();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("DefaultLocale")
    public void onRequestDailyLastNewsError(int cateGory) {
        if (categoryId != cateGory) return;
        DebugLog.error("DailyNews","[ryan] onRequestDailyLastNewsError" + String.format(" CategoryId=%d", categoryId));
    }

    /**
     * Appends an older page at the end of newsItems and then refreshes the derived state in the
     * same order as onDailyNewsUpdate.
     */
    public void onDailyNews(int cateGory, ArrayList<FDCDailyNewsItem> news) {
        if (categoryId != cateGory) return;
        if (newsItems != null) {
            newsItems.addAll(news);
        }
        else {
            newsItems = news;
        }

        buildHeadlineTexts();
        if (refresher != null) {
            refresher.setList(headlineTexts);
        }
        updateSeqRange();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // A full page, 999 items, keeps the footer hint; a shorter or empty page clears it and
        // starts the polling timer if none runs.
        if ((news.size() > 0) && (news.size() == Math.abs(pageSize))) {
            footerText.setText(getActivity().getResources().getString(R.string.footerHint));
        }
        else {
            footerText.setText("");

            if (refreshTimer == null) {
                // TimerTask runs on the timer's background thread, not the main thread.
                refreshTimer = new Timer();
                refreshTask = new LastNewsTask();
                refreshTimer.schedule(refreshTask, refreshIntervalMs, refreshIntervalMs);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public void onRequestDailyNewsError(int cateGory) {
        // Only the matching category logs; nothing is retried from here.
        if (categoryId != cateGory) return;
        DebugLog.error("DailyNews","[ryan] onRequestDailyNewsError" + String.format(" CategoryId=%d", categoryId));

        new Thread()
        {
        }.start();
    }

    /**
     * Returns the same controller instance on every call.
     */
    public AdController getRefreshController()
    {
        return adController;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            int newsIndex;
            if (showAds)
            {
                // With placeholders on, positionMap turns a display row into a newsItems index; a
                // row without an entry is a placeholder.
                if (positionMap != null && positionMap.get(position) != null) {
                    newsIndex = positionMap.get(position).intValue();
                }
                else
                {
                    // When nativeAd is set, its advertiser text is opened as a URL with
                    // ACTION_VIEW; the click is tracked and no news listener is called.
                    if (nativeAd != null) {
                        DebugLog.debug("RDLog", "On Ad Click :" + nativeAd.getAdvertiser());
                        String url = nativeAd.getAdvertiser().toString();

                        if (url != null && !url.isEmpty()) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
            }
            else {
                newsIndex = position;
            }

            if (newsListener != null) {
                // Passes newsItems rather than displayItems, which is why newsIndex must come from
                // positionMap.
                newsListener.onNewsItemClicked(categoryId, newsItems, newsIndex);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        }
    };

    @Override
    protected void onDataReady()
    {
        if (settingsProvider == null) {
            return;
        }

        if (symbolCache == null) {
            symbolCache = new HashMap<>();
        }

        // The cache is emptied without unRegSymbol here, unlike releaseSymbols.
        symbolCache.clear();

        providerId  = settingsProvider.getProviderId();
        categoryId  = getDisplayType();
        sourceCode  = settingsProvider.getSourceCode();
        showAds     = settingsProvider.shouldShowAds();

        // An empty list starts a fresh load from sequence 0; otherwise the loaded items are kept
        // and only polling is started, once.
        if (newsItems == null || newsItems.isEmpty()) {
            lastSeqId = 0;
            requestNews();
        }
        else if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTask = new LastNewsTask();
            refreshTimer.schedule(refreshTask, refreshIntervalMs, refreshIntervalMs);
        }
    }

    @Override
    protected void onQuoteDisconnected()
    {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        releaseSymbols();
        symbolCache = null;
    }

    @SuppressLint("DefaultLocale")
    public void updateSeqRange()
    {
        rebuildDisplayList();

        int newsSize = newsItems.size();

        if (newsSize > 0)
        {
            // The oldest item's nSeqId becomes the next page cursor, and the newest item's
            // nVersion becomes the version LastNewsTask polls from.
            lastSeqId = newsItems.get(newsSize - 1).nSeqId;
            firstSeqId = newsItems.get(0).nSeqId;
            latestVersion = newsItems.get(0).nVersion;

            DebugLog.debug("Daily","[Ryan][DailyLastNewsRecovery]" + String.format("F=%d, N=%d, V=%d", lastSeqId, firstSeqId, latestVersion));
        }
    }

    @SuppressLint("DefaultLocale")
    private class LastNewsTask extends TimerTask
    {
        @Override
        public void run()
        {
            DebugLog.error("DailyNews","[ryan] m_LastNewsTask " + String.format("Src=%s, Cate=%d, Ver=%d, ", sourceCode, categoryId, latestVersion));

            switch (categoryId) {
                case 1:
                    newsRequester.requestLastNewsOfCategory1(getActivity(), sourceCode, providerId, latestVersion);
                    break;
                case 2:
                    newsRequester.requestLastNewsOfCategory2(getActivity(), sourceCode, providerId, latestVersion);
                    break;
                case 3:
                    newsRequester.requestLastNewsOfCategory3(getActivity(), sourceCode, providerId, latestVersion);
                    break;
                case 4:
                    newsRequester.requestLastNewsOfCategory4(getActivity(), sourceCode, providerId, latestVersion);
                    break;
                case 5:
                    newsRequester.requestLastNewsOfCategory5(getActivity(), sourceCode, providerId, latestVersion);
                    break;
                case 6:
                    newsRequester.requestLastNewsOfCategory6(getActivity(), sourceCode, providerId, latestVersion);
                    break;
                case 7:
                    newsRequester.requestLastNewsOfCategory7(getActivity(), sourceCode, providerId, latestVersion);
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected int getLayoutId()
    {
        return R.layout.frag_daily_news_headline_list;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        listView = ((ListView) view.findViewById(R.id.dailyNewsHeadlineListView));
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);

        View footer = LayoutInflater.from(getActivity()).inflate(
                R.layout.footer, null);
        listView.addFooterView(footer, null, false);
        footerText = (TextView)footer.findViewById(R.id.footerTextView);
        footerText.setText(getActivity().getResources().getString(R.string.footerHint));

        ArrayList<FDCDailyNewsItem> array = newsItems;
        if (array != null)
        {
            // Emptying the kept list means the next onDataReady sees no items and reloads from
            // sequence 0 for the new views.
            newsItems.clear();
        }

        // A fresh adapter is set each time the views are built, replacing any earlier one.
        adapter = new NewsAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        this.title = getResources().getString(R.string.dailyNewsTitle);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View v){
    }

    @Override
    protected void setupListeners(View v){
    }

    @Override
    protected void applyTheme(View v, ScreenAdapter s){
        textScaler = ScaledScreenAdapter.getScaledInstance(getContext());
        textScaler.adaptTextViewText(13.0, footerText);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        Fragment preFrag = getParentFragment();
        if (preFrag instanceof SettingsProvider) {
            settingsProvider = (SettingsProvider) preFrag;
        }

        if (preFrag instanceof NewsListener) {
            newsListener = (NewsListener) preFrag;
        }

        if (activity instanceof SettingsProvider) {
            settingsProvider = (SettingsProvider) activity;
        }

        if (activity instanceof NewsListener) {
            newsListener = (NewsListener) activity;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Callbacks that arrive after detach must not reach the old host. refreshCallback and the
        // click handler check for the null listener.
        settingsProvider = null;
        newsListener = null;
    }

    /**
     * Read only by the click handler for placeholder rows.
     */
    private com.google.android.gms.ads.nativead.NativeAd nativeAd;

    /**
     * A failed load turns placeholders off and rebuilds without them; a successful load rebuilds
     * with the current settings.
     */
    private com.google.android.gms.ads.AdListener contentAdListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
            DebugLog.error("RDLog", "Content Ad Failed to load: " + error.getMessage());
            showAds = false;
            rebuildDisplayList();
            adapter.notifyDataSetChanged();
            super.onAdFailedToLoad(error);
        }

        @Override
        public void onAdLoaded() {
            DebugLog.error("RDLog", "on ad loaded");
            rebuildDisplayList();
            adapter.notifyDataSetChanged();
            super.onAdLoaded();
        }
    };

    /**
     * Attached to every inflated row's AdView, so all rows share one adLoaded flag: a later
     * failure on any row hides every placeholder on its next bind.
     */
    private com.google.android.gms.ads.AdListener bannerAdListener = new com.google.android.gms.ads.AdListener()
    {
        @Override
        public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
            adLoaded = false;
            adRequestPending = false;
            super.onAdFailedToLoad(error);
        }

        @Override
        public void onAdLoaded()
        {
            // Setting the flag before notifying lets the rebind show the ad areas of all
            // placeholder rows.
            adLoaded = true;
            if (adRequestPending == false) {
                adapter.notifyDataSetChanged();
            }
            else {
                adRequestPending = true;
            }
            super.onAdLoaded();
        }
    };
}

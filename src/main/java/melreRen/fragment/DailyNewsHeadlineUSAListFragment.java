/*
 * Shows a paged list of daily news headlines and can read them aloud. The flow is as follows.
 * onDataReady picks the request kind from the DisplayType argument and sends an index request.
 * onSymbolGroup3 then stores the returned record groups and asks for the first batch of headlines
 * through buildDisplayGroups. onSymbolList turns each reply into list rows and spoken text.
 * Scrolling to the bottom asks for the next batch from the same shared symbolGroups. The
 * NewsController starts and stops a SpokenTextQueue over the shared headlines list, and its
 * position callback reaches whichever NewsListener was found in onAttach.
 */
package melreRen.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import httpRequester.FDC.item.FDCDailyNewsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import com.midero.aBkManager.symbol.RecordBatch;
import com.midero.aBkManager.symbol.StockRecord;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.log.DebugLog;
import com.midero.wellaBex.R;
import app.speech.SpokenTextQueue;
import app.speech.TtsSpeaker;

import melreRen.base.MBkUIFragment;

import request.SymbolGroup3;
import request.SymbolList;

public class DailyNewsHeadlineUSAListFragment extends MBkUIFragment {
    public interface NewsListener {
        void onPositionChanged(int position);
        void onNewsClicked(byte kind, ArrayList<FDCDailyNewsItem> list, int clickPos);
    }

    public interface NewsController {
        boolean isLoading();

        void refresh();

        void stopLoading();

        void startLoading(double speed);
    }

    /**
     * Non-null only between startLoading and stopLoading; isLoading and onSymbolList both treat
     * null as "not speaking".
     */
    private SpokenTextQueue headlineTask = null;
    private DailyNewsHeadlineUSAListFragment.NewsListener listener;
    /**
     * Reads listener into a local once, so a concurrent onDetach that nulls the field cannot cause
     * a null call between the check and the call.
     */
    private final TtsSpeaker.StateListener pollerCallback = new TtsSpeaker.StateListener() {
        @Override
        public void onStateChanged(int position) {
            DailyNewsHeadlineUSAListFragment.NewsListener current = listener;
            if (current != null) {
                current.onPositionChanged(position);
            }
        }
    };
    private final NewsController controller = new NewsController() {
        @Override
        public boolean isLoading() {
            if (headlineTask != null) {
                return headlineTask.isRunning();
            }
            return false;
        }

        @Override
        public void startLoading(double speed) {
            // Each call builds a new queue over the same headlines list object, so rows appended
            // later by onSymbolList are also seen through setList.
            headlineTask = new SpokenTextQueue(getActivity(), speed, headlines, pollerCallback);
            headlineTask.start();
        }

        @Override
        public void stopLoading() {
            if (headlineTask != null) {
                headlineTask.stop();
                headlineTask = null;
            }
        }

        @Override
        public void refresh() {
            // Empties the shown and spoken data and then starts again from the index request, so
            // the whole load sequence repeats.
            clearNews();
        }
    };
    private RecyclerView newsList = null;
    private DailyNewsHeadlineUSAListFragment.NewsAdapter adapter = null;
    /**
     * Kept in step with newsItems by addHeadlines: each entry is an HH:mm prefix followed by the
     * headline, in the same order as the rows.
     */
    private final ArrayList<String> headlines = new ArrayList<>();
    private ArrayList<FDCDailyNewsItem> newsItems = null;
    private TextView statusText = null;
    /**
     * Record groups still waiting to be requested; buildDisplayGroups removes records from the
     * front as it hands them out.
     */
    private ArrayList<RecordBatch> symbolGroups = null;
    /**
     * Read from the DisplayType argument in onDataReady. 0 selects kind 53 and filter 53; 1
     * selects kind 46 and filter 46; other values still request kind 46 but add no rows in
     * onSymbolList.
     */
    private int displayType = 0;
    private ScaledScreenAdapter fontScaler = null;
    private boolean compactMode = false;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The next batch is requested on each scroll event that finds the view at its bottom,
            // and buildDisplayGroups consumes records each time.
            if (isScrolledToBottom(newsList)) {
                byte cmd = 53;
                if (displayType != 0) {
                    cmd = 46;
                }
                dataRequester.requestHeadlines(cmd, buildDisplayGroups());
            }
        }
    };
    private final Comparator<StockRecord> countComparator = new Comparator<StockRecord>() {
        @Override
        public int compare(StockRecord o1, StockRecord o2) {
            if (o1 != null && o2 != null) {
                // Compares o2 to o1, so a larger seq sorts first. If either side is null the pair
                // counts as equal.
                return Integer.valueOf(o2.seq).compareTo(o1.seq);
            } else {
                return 0;
            }
        }
    };

    public DailyNewsHeadlineUSAListFragment(boolean compact) {
        compactMode = compact;
    }

    public DailyNewsHeadlineUSAListFragment() {
    }

    private ArrayList<RecordBatch> buildDisplayGroups() {
        ArrayList<RecordBatch> list = new ArrayList<>();
        ArrayList<RecordBatch> allList = new ArrayList<>();
        // Copies each group with only seq filled in, so the request carries sequence numbers and
        // not the full records.
        for (int i = 0; i < symbolGroups.size(); i++) {
            RecordBatch item = new RecordBatch();
            item.timestamp = symbolGroups.get(i).timestamp;
            for (int j = 0; j < symbolGroups.get(i).records.size(); j++) {
                StockRecord stockRecord = new StockRecord();
                stockRecord.seq = symbolGroups.get(i).records.get(j).seq;
                item.add(stockRecord);
            }
            allList.add(item);
        }
        // Takes at most 30 records in total, consuming them from symbolGroups
        int count = 0;
        // Example with group sizes 12 and 25. The first pass takes all 12 (count 12) and drops the
        // emptied group. The second takes 30-12=18 from what is now group 0, reaches 30 and
        // breaks, leaving 7 records for the next scroll.
        for (int i = 0; i < allList.size(); i++) {
            RecordBatch item = new RecordBatch();
            item.timestamp = getToday();
            int size = allList.get(i).records.size();
            if (count == 0) {
                // A first group larger than 30 is cut to 30 and stops the loop at once. One of
                // exactly 30 also stops the loop, but stays as an empty group that the next call
                // skips and removes.
                if (size > 30) {
                    count = 30;
                    size = 30;
                } else {
                    count += size;
                }
            } else {
                size = 30 - count;
                if (size > allList.get(i).records.size()) {
                    size = allList.get(i).records.size();
                }
                count += size;
            }
            for (int j = 0; j < size; j++) {
                item.add(allList.get(i).records.get(j));
                // Always removes from the head of symbolGroups' first group, which matches allList
                // index i because each drained group is removed before the next pass.
                symbolGroups.get(0).records.remove(0);
            }
            list.add(item);
            if (count >= 30) {
                break;
            }
            symbolGroups.remove(0);
        }
        return list;
    }

    private void clearNews() {
        if (newsItems != null) {
            newsItems.clear();
        }
        headlines.clear();
        // Touches statusText, so this needs initViews to have run first.
        statusText.setText(getActivity().getResources().getString(R.string.loadingHint));
        dataRequester.requestIndex(createRequest());
    }

    private int getDisplayType() {
        return getArguments().getInt("DisplayType", 0);
    }

    private boolean isScrolledToBottom(RecyclerView list) {
        if (list == null) {
            return false;
        }
        int offset = list.computeVerticalScrollExtent() + list.computeVerticalScrollOffset();
        int range = list.computeVerticalScrollRange();
        // True once the visible extent plus the scrolled offset reaches the full content height,
        // that is, when the last pixel is on screen.
        return offset >= range;
    }

    public static DailyNewsHeadlineUSAListFragment newInstance(int type, boolean compact) {
        DailyNewsHeadlineUSAListFragment fragment = new DailyNewsHeadlineUSAListFragment(compact);
        Bundle args = new Bundle();
        args.putInt("DisplayType", type);
        fragment.setArguments(args);
        return fragment;
    }

    private void addHeadlines(ArrayList<FDCDailyNewsItem> list) {
        if (list == null) {
            return;
        }
        for (FDCDailyNewsItem item : list) {
            Date date;
            String datestr = item.strDate;
            // The pattern matches what formatTime produces. A string that fails to parse falls
            // back to the current time, so the headline still gets a prefix.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            try {
                date = formatter.parse(datestr);
            } catch (Exception e) {
                date = new Date();
                e.printStackTrace();
            }
            if (date == null) {
                date = new Date();
            }
            formatter = new SimpleDateFormat("HH:mm");
            datestr = formatter.format(date);
            // The time and headline are joined with no separator; for strDate ending "09:07:30"
            // the entry starts with "09:07".
            headlines.add(datestr + item.strHeadLine);
        }
    }

    private String formatTime(Time time) {
        // Time.month is zero-based, hence the +1. Each field under two digits gets a leading zero,
        // so month index 2 becomes "03" and minute 5 becomes "05".
        String month = String.valueOf((time.month + 1));
        String day = String.valueOf(time.monthDay);
        String hour = String.valueOf(time.hour);
        String minute = String.valueOf(time.minute);
        String second = String.valueOf(time.second);
        String month2;
        String day2;
        String hour2;
        String minute2;
        String second2;
        if (month.length() < 2) {
            month2 = ("0" + month);
        } else {
            month2 = month;
        }
        if (day.length() < 2) {
            day2 = ("0" + day);
        } else {
            day2 = day;
        }
        if (hour.length() < 2) {
            hour2 = ("0" + hour);
        } else {
            hour2 = hour;
        }
        if (minute.length() < 2) {
            minute2 = ("0" + minute);
        } else {
            minute2 = minute;
        }
        if (second.length() < 2) {
            second2 = ("0" + second);
        } else {
            second2 = second;
        }
        return String.valueOf(time.year) + "/" + month2 + "/" + day2 + " " + hour2 + ":" + minute2 + ":" + second2;
    }

    private StockRecord createRequest() {
        StockRecord record = new StockRecord();
        // Uses the same 53/46 choice as the scroll listener and onSymbolGroup3, so every request
        // for one fragment carries the same kind.
        record.kind = (byte) (displayType == 0 ? 53 : 46);
        record.time = getToday();
        return record;
    }

    public Time getToday() {
        Calendar calendar = Calendar.getInstance();
        // Formatting the current moment as yyyyMMdd and parsing it back drops the time of day, so
        // the calendar holds midnight of today. Only year, month and monthDay are copied into the
        // Time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        Date now = new Date();
        String dateString = sdf.format(now);
        try {
            calendar.setTime(sdf.parse(dateString));
        } catch (ParseException e) {
            DebugLog.logException("RDLog:", e);
            // Callers store this null in timestamp or time without checking it.
            return null;
        }
        Time time = new Time();
        time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
        time.year = calendar.get(Calendar.YEAR);
        time.month = calendar.get(Calendar.MONTH);
        return time;
    }

    /**
     * Each group's records are reversed, then sorted by descending seq. The sort is stable, so
     * records with the same seq keep their reversed order. Groups are inserted at index 0, so
     * symbolGroups ends up in the opposite order to group.symbols. The first page is requested
     * right away.
     */
    public void onSymbolGroup3(SymbolGroup3 group) {
        super.onSymbolGroup3(group);
        symbolGroups = new ArrayList<>();
        for (int i = 0; i < group.symbols.size(); i++) {
            RecordBatch item = new RecordBatch();
            item.timestamp = getToday();
            for (int j = (group.symbols.get(i).records.size() - 1); j >= 0; j--) {
                item.add(group.symbols.get(i).records.get(j));
            }
            Collections.sort(item.records, countComparator);
            symbolGroups.add(0, item);
        }
        // Asks for the first page as soon as the groups arrive, without waiting for a scroll.
        byte cmd = 53;
        if (displayType != 0) {
            cmd = 46;
        }
        dataRequester.requestHeadlines(cmd, buildDisplayGroups());
    }

    public NewsController getController() {
        return controller;
    }

    public void onSymbolList(SymbolList list) {
        super.onSymbolList(list);
        ArrayList<FDCDailyNewsItem> tmpNewsItems = new ArrayList<>();
        for (int i = 0; i < list.symbols.size(); i++) {
            String headline = list.symbols.get(i).title;
            // Rows with a null or empty title are skipped before conversion.
            if (headline == null || headline.equals("")) {
                continue;
            }
            FDCDailyNewsItem item = new FDCDailyNewsItem();
            item.strHeadLine = list.symbols.get(i).title;
            item.nSeqId = list.symbols.get(i).seq;
            item.strDate = formatTime(list.symbols.get(i).time);
            // Every item in one reply gets the reply's status, so the 53/46 filter below keeps
            // either the whole reply or none of it.
            item.byServId = list.status;
            tmpNewsItems.add(item);
        }
        // A no-data message is shown only when nothing has loaded before; an empty later page
        // leaves the existing rows alone.
        if (tmpNewsItems.size() == 0) {
            if (newsItems == null || newsItems.size() == 0) {
                statusText.setText("查無資料");
                return;
            }
        }
        ArrayList<FDCDailyNewsItem> filteredList = new ArrayList<>();
        if (displayType == 0) {
            filteredList = new ArrayList<>();
            for (FDCDailyNewsItem item : tmpNewsItems) {
                if (item.byServId == 53) {
                    filteredList.add(item);
                }
            }
            if (filteredList.size() == 0) {
                if (newsItems == null || newsItems.size() == 0) {
                    statusText.setText("查無資料");
                    return;
                }
            }
        } else if (displayType == 1) {
            filteredList = new ArrayList<>();
            for (FDCDailyNewsItem item : tmpNewsItems) {
                if (item.byServId == 46) {
                    filteredList.add(item);
                }
            }
            if (filteredList.size() == 0) {
                if (newsItems == null || newsItems.size() == 0) {
                    statusText.setText("查無資料");
                    return;
                }
            }
        }
        if (newsItems != null) {
            newsItems.addAll(filteredList);
        } else {
            // The first reply's list becomes newsItems itself, and later pages are appended to it.
            newsItems = filteredList;
        }
        addHeadlines(filteredList);
        if (headlineTask != null) {
            // Hands the shared, now longer, headlines list to a running reader so new rows are
            // spoken too.
            headlineTask.setList(headlines);
        }
        statusText.setText("");
        statusText.setVisibility(View.GONE);
        newsList.setVisibility(View.VISIBLE);
        if (adapter != null) {
            // The adapter clones the list, so later appends only show after the next setItems.
            adapter.setItems(newsItems);
            adapter.notifyDataSetChanged();
        }
    }

    protected void onDataRefresh() {
        if (adapter != null) {
            adapter.setItems(newsItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDataReady() {
        // Must run before createRequest, since the request kind depends on it.
        displayType = getDisplayType();
        // Only requests when nothing is loaded; initViews clears newsItems, so a recreated view
        // with an empty list triggers a fresh request here.
        if (newsItems == null || newsItems.isEmpty()) {
            StockRecord request = createRequest();
            dataRequester.requestIndex(request);
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        // 不需要處理隱藏邏輯
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentDailyNewsHeadline;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        this.newsList = rootView.findViewById(R.id.newsRecyclerView);
        this.newsList.setVisibility(View.GONE);
        this.newsList.addOnScrollListener(scrollListener);
        this.statusText = rootView.findViewById(R.id.statusText);
        statusText.setText(getActivity().getResources().getString(R.string.loadingHint));
        statusText.setVisibility(View.VISIBLE);
        if (newsItems != null) {
            newsItems.clear();
        }
        LinearLayoutManager layoutManager = new SafeLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.newsList.setLayoutManager(layoutManager);
        adapter = new NewsAdapter(getActivity());
        this.newsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initChildFragments(FragmentManager parentFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        // Sets fontScaler, which NewsViewHolder.applyFontScale uses on every new row, so rows must
        // not be created before this runs.
        fontScaler = ScaledScreenAdapter.getScaledInstance(getContext());
        fontScaler.adaptTextViewText(13.0, statusText);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof NewsListener) {
            listener = (NewsListener) parent;
        }
        // Checked after the parent fragment, so an activity that implements NewsListener takes the
        // place of a parent that does too.
        if (context instanceof NewsListener) {
            listener = (NewsListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any spoken queue before the listener is dropped, so no further position callbacks
        // are made for a detached fragment.
        controller.stopLoading();
        listener = null;
    }

    class NewsAdapter extends RecyclerView.Adapter<DailyNewsHeadlineUSAListFragment.NewsViewHolder> {
        private ArrayList<FDCDailyNewsItem> items = null;

        public NewsAdapter(Context context) {

        }

        private String formatDisplayTime(String datestr) {
            Date date;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            try {
                date = formatter.parse(datestr);
            } catch (ParseException e) {
                date = new Date();
                e.printStackTrace();
            }
            if (date == null) {
                date = new Date();
            }
            formatter = new SimpleDateFormat("HH:mm");
            return formatter.format(date);
        }

        @Override
        public void onBindViewHolder(DailyNewsHeadlineUSAListFragment.NewsViewHolder viewHolder, int position) {
            FDCDailyNewsItem item = items.get(position);
            // Passes compactMode for the row's optionalView.
            setViewGone(compactMode, viewHolder.itemView.findViewById(R.id.optionalView));
            viewHolder.timeText.setText(formatDisplayTime(item.strDate));
            viewHolder.headlineText.setText(item.strHeadLine);
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        ArrayList<FDCDailyNewsItem> itemList = new ArrayList<>();
                        itemList.add(item);
                        // Sends only the clicked item, as a one-element list with click position
                        // 0, and the kind byte picked from displayType.
                        byte cmd = (byte) (displayType == 0 ? 53 : 46);
                        listener.onNewsClicked(cmd, itemList, 0);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public DailyNewsHeadlineUSAListFragment.NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.itemDailyNewsHeadline, viewGroup, false);
            DailyNewsHeadlineUSAListFragment.NewsViewHolder viewHolder = new DailyNewsHeadlineUSAListFragment.NewsViewHolder(view);
            viewHolder.applyFontScale(view);
            return viewHolder;
        }

        public void setItems(ArrayList<FDCDailyNewsItem> items) {
            // Keeps its own shallow copy, so appends to newsItems do not change the adapter's
            // count until the next setItems and notify.
            this.items = (ArrayList<FDCDailyNewsItem>) items.clone();
        }

        @Override
        public int getItemCount() {
            return (items != null) ? items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container = null;
        RelativeLayout contentLayout = null;
        TextView timeText = null;
        TextView headlineText = null;

        NewsViewHolder(View rootView) {
            super(rootView);
            this.container = (LinearLayout) rootView.findViewById(R.id.itemContainer);
            this.contentLayout = (RelativeLayout) rootView.findViewById(R.id.itemContent);
            this.timeText = (TextView) rootView.findViewById(R.id.timeText);
            this.headlineText = (TextView) rootView.findViewById(R.id.headlineText);
        }

        public void applyFontScale(View rootView) {
            // Relies on fontScaler being set by applyTheme; the rootView parameter is not read.
            fontScaler.adaptView(contentLayout);
            fontScaler.adaptTextView(timeText);
            fontScaler.adaptTextView(headlineText);
        }
    }

    private class SafeLinearLayoutManager extends LinearLayoutManager {
        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}

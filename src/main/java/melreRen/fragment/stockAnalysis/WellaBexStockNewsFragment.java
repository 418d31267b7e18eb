/*
 * Shows a stock's news as one list built from two fetches. Once the host gives a symbol,
 * onDataReady subscribes to news tracking and requests latest news. When latest news arrives it is
 * stored and search news is requested; when search news arrives both lists are merged into
 * newsItems. refreshAdapter drops repeats by a serial-and-date key and puts latest items first, so
 * rows below latestNews.size() can carry the unread icon. Host and click listener come from the
 * parent fragment or the activity on attach and are cleared on detach.
 */
package melreRen.fragment.stockAnalysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import httpRequester.FDC.item.FDCNewsItem;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.List;

import melreRen.base.MBkUIFragment;

public class WellaBexStockNewsFragment extends MBkUIFragment {

    /**
     * getSymbol gives the stock whose news is loaded, and isNewsRead decides by serial number
     * whether a latest-news row hides its icon.
     */
    public interface NewsHost{
        boolean isNewsRead(String sn);
        SymbolObj getSymbol();
    }

    /**
     * Gets the tapped position together with the live merged list, so the position indexes
     * newsItems as it stood at the click.
     */
    public interface NewsClickListener{
        void onNewsClicked(int position,ArrayList<FDCNewsItem> newsItems);
    }

    private NewsHost newsHost;
    private NewsClickListener clickListener;
    private layout.ScaledScreenAdapter displayScaler = null;
    private ListView listView = null;
    private TextView emptyView = null;
    private SymbolObj symbol = null;

    /**
     * Merged, deduplicated rows behind the adapter; refilled in place by refreshAdapter and handed
     * by reference to the click listener.
     */
    private ArrayList<FDCNewsItem> newsItems = new ArrayList<FDCNewsItem>();
    /**
     * Null means latest news has not arrived or was dropped by onRefresh; the list then holds only
     * search news and the icon logic in getView is skipped.
     */
    private List<FDCNewsItem> latestNews = null;
    private List<FDCNewsItem> searchNews = null;
    /**
     * Keys of the form serial_date already added during one refreshAdapter pass.
     */
    private ArrayList<String> seenKeys = new ArrayList<String>();
    private TextView emptyText = null;
    private NewsAdapter adapter = null;

    public void onResetState() {}

    @Override
    protected void onDataReady() {
        // Without a host there is no symbol, so nothing is subscribed or requested.
        if(newsHost == null) return;

        symbol = newsHost.getSymbol();
        if( symbol==null ) return;
        NewsTracker.subscribe( symbol.getServiceId(), symbol.getSymbolId() );

        // Only latest news is requested here; the search request is chained from
        // onLatestNewsLoaded.
        NewsService.requestLatestNews(getActivity(), symbol.getSymbolId());
    }

    @Override

    protected void onQuoteDisconnected() {
        // Unsubscribes with the same service id and symbol id that onDataReady subscribed with.
        if( symbol != null )
            NewsTracker.unsubscribe( symbol.getServiceId(), symbol.getSymbolId() );

        // Clears the stored lists in place, so they become empty rather than null and a later
        // refreshAdapter treats them as present but empty.
        if(latestNews != null) latestNews.clear();
        if( searchNews != null) searchNews.clear();

        NewsService.cancelLatestNews();
        NewsService.cancelSearchNews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_news;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        listView = root.findViewById(R.id.news_list);
        emptyView = root.findViewById(R.id.news_empty);
        emptyText = root.findViewById(R.id.news_no_data_text);

        // The empty view stands in for the list whenever the adapter reports zero rows.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {

    }

    @Override
    protected void setupListeners(View root) {

    }

    @Override
    protected void applyTheme(View root, layout.ScreenAdapter ls) {
        // NewsAdapter styles each newly inflated row with this scaler, so it has to be set before
        // the first row is built.
        displayScaler = layout.ScaledScreenAdapter.getScaledInstance(getActivity());
        listView.setDividerHeight(displayScaler.scaleY(1.0));
    }

    /**
     * Runs when either request fails. With latest news present, the list is rebuilt from it alone,
     * since searchNews is now null; otherwise only the no-data text is shown.
     */
    public void onNoNewsData() {
        searchNews = null;
        if( latestNews != null )
            refreshAdapter();
        else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("查無資料！");
        }
    }

    public void onLatestNewsLoaded(List<FDCNewsItem> news) {
        latestNews = news;
        // Uses the symbol set in onDataReady; refreshAdapter waits for this second result so both
        // lists are merged in one pass.
        NewsService.requestSearchNews( getActivity(), symbol.getSymbolId() );
    }

    public void onSearchNewsLoaded(List<FDCNewsItem> news) {
        searchNews = news;
        refreshAdapter();
    }

    // The latest news (5119) and the search news (5121) reach the page as the base's news lists.
    @Override
    public void onNewsList(List<FDCNewsItem> news) {
        onLatestNewsLoaded(news);
    }

    @Override
    public void onMoreNewsList(List<FDCNewsItem> news) {
        onSearchNewsLoaded(news);
    }

    // A failed latest-news (5120) or search-news (5121) request: the stock has no news data.
    @Override
    public void onLatestNewsEmpty() {
        onNoNewsData();
    }

    @Override
    public void onSearchNewsEmpty() {
        onNoNewsData();
    }

    public void onRefresh() {
        // With latestNews null, getView no longer touches the icon, so each row keeps whatever
        // icon state it last had.
        latestNews = null;
        NewsService.requestSearchNews( getActivity(), symbol.getSymbolId() );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Parent fragment is checked first, then the context, so an activity implementing an
        // interface overrides a parent fragment that also does.
        Fragment parent = getParentFragment();
        if( parent instanceof NewsHost ) newsHost = (NewsHost)parent;
        if( parent instanceof NewsClickListener ) clickListener = (NewsClickListener)parent;
        if( context instanceof NewsHost ) newsHost = (NewsHost)context;
        if( context instanceof NewsClickListener ) clickListener = (NewsClickListener)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        newsHost = null;
        clickListener = null;
    }

    public void refreshAdapter() {
        String key;

        // Both lists are rebuilt from scratch each call. Example: latest [A/d1, B/d2] and search
        // [B/d2, C/d3] give [A, B, C], since key "B_d2" is already seen; the same serial on two
        // dates stays twice.
        seenKeys.clear();
        newsItems.clear();

        if( latestNews != null ) {
            int size = latestNews.size();
            for(int i = 0; i<size ; i++ ) {
                key = latestNews.get(i).sn +"_"+latestNews.get(i).date;
                if( !seenKeys.contains(key) ) {
                    newsItems.add(latestNews.get(i));
                    seenKeys.add( key );
                }
            }
        }

        if( searchNews != null ) {
            int size = searchNews.size();
            for(int i = 0; i<size ; i++ ) {
                key = searchNews.get(i).sn +"_"+searchNews.get(i).date;
                if( !seenKeys.contains(key) ) {
                    newsItems.add(searchNews.get(i));
                    seenKeys.add( key );
                }
            }
        }
        // The no-data text is hidden only when rows exist; an empty merge leaves it as it was.
        if(newsItems.size()>0){
            emptyText.setVisibility(View.GONE);
        }
        if( adapter == null ) adapter = new WellaBexStockNewsFragment.NewsAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    protected class NewsAdapter extends BaseAdapter {

        public class NewsRow {
            String title = "";
            int kind = 0;
        }

        private class ViewHolder {
            ConstraintLayout container;
            TextView titleView;
            TextView timeView;
            ImageView iconView;
        }

        /**
         * Applied once per inflated row; recycled rows keep their holder and scaling.
         */
        private void applyViewStyle(ViewHolder holder) {
            displayScaler.adaptView(holder.container);
            displayScaler.adaptTextView(holder.titleView);
            displayScaler.adaptTextView(holder.timeView);
            displayScaler.adaptView(holder.iconView);
        }

        //隱藏小圖示
        public void hideImageIcon(View view) {
            // Rows from getView carry their ViewHolder as the tag; a view without one is left
            // alone.
            ViewHolder holder= (ViewHolder)view.getTag();

            if( holder == null ) return;

            if(holder.iconView.getVisibility()==View.VISIBLE) {
                holder.iconView.setVisibility(View.GONE);
            }
        }

        //全形空白字元 轉半形
        public String toHalfWidth(String fullWidthStr){
            // The ideographic space 12288 becomes an ASCII space, and characters 65281 to 65374
            // shift down by 65248, e.g. 65313 becomes 65, 'A'; other characters pass through.
            char[] c=fullWidthStr.toCharArray();
            for(int i=0;i<c.length;i++){
                if(c[i]==12288){
                    c[i]=(char)32;
                    continue;
                }
                if(c[i]>65280&&c[i]<65375)
                    c[i]=(char)(c[i]-65248);
            }
            return new String(c);
        }

        @Override
        public FDCNewsItem getItem(int pos) {
            return newsItems != null ? newsItems.get(pos) : null;
        }

        @Override
        public int getCount() {
            return newsItems == null ? 0 : newsItems.size();
        }

        @Override
        public long getItemId(int id) {
            // Every row reports id 0, so click handling relies on the position.
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            ViewHolder holder;
            if(view==null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_stock_news, null);

                holder.container = view.findViewById(R.id.news_item_layout);
                // titleView is bound to the item's time view and timeView to its title view;
                // below, timeView gets the title and titleView the date, so each text lands in the
                // view the layout names for it.
                holder.titleView = (TextView) view.findViewById(R.id.news_item_time);
                holder.timeView = (TextView) view.findViewById(R.id.news_item_title);;
                holder.iconView = (ImageView) view.findViewById(R.id.news_item_new_icon);;
                applyViewStyle(holder);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }
            String title;
            String date;
            int months =5;
            FDCNewsItem item = newsItems.get(pos);

            title = item.getTitle();
            String Time = item.getStringTime();
            StringBuilder New_Time = new StringBuilder(Time);

            // Times longer than three characters keep their first four with a colon after the
            // second, e.g. "093015" becomes "09:30"; shorter ones are used as they are.
            if(item.getStringTime().length()>3){
                String Time1 = item.getStringTime().substring(0,4);
                New_Time =  new StringBuilder(Time1).insert(2, ":") ;
            }
            // Drops the first five characters of the date, so a yyyy/MM/dd date keeps MM/dd, then
            // appends the time.
            date = item.getDate().substring(months,item.getDate().length())+" " + New_Time;

            NewsRow newsRow = new NewsRow();
            newsRow.title = title;
            newsRow.kind = 0;

            // Latest items are added first in refreshAdapter, so positions below latestNews.size()
            // are treated as latest news: they show the icon until the host reports the serial as
            // read, and later rows hide it.
            if(latestNews!=null) {
                if (pos < latestNews.size()) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    if (newsHost != null && true == newsHost.isNewsRead(item.getSn())) {
                        holder.iconView.setVisibility(View.GONE);
                    }
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            }
            holder.timeView.setText(toHalfWidth(title));
            holder.titleView.setText(date);

            return view;
        }
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           // The position is checked against the adapter count before the list is handed on; the
           // tracking call runs on every click.
           if (position < adapter.getCount()) {
                adapter.hideImageIcon(view);
                if (clickListener != null)
                    clickListener.onNewsClicked(position, newsItems);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };
}

/*
 * Adapts a list of SmartNewsData entries to a RecyclerView, choosing one of four row layouts for
 * each entry from its type number: a loading row, a no-data row, a hot-news row with up to three
 * headlines, and a news card with tags, time, title and a ticker of symbols. getItemViewType turns
 * each entry's type into an int, onCreateViewHolder inflates the layout that matches it, and
 * onBindViewHolder dispatches on the holder class to copy the entry's fields into the views. Each
 * holder scales its views and text once, at construction, through the ScaledScreenAdapter instance
 * the adapter shares. Taps on hot-news rows send the row's index to the listener given to the
 * constructor.
 */
package wellaBex.activity.Main.News;

import wellaBex.ui.component.SmartNewsTicker.SmartNewsTickerRecyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context = null;

    /**
     * Scaling helper read by every holder's constructor; it is set in the adapter's constructor,
     * which runs before RecyclerView can ask for any holder.
     */
    private ScaledScreenAdapter themeHelper = null;

    /**
     * Keeps the caller's list reference as given, so later edits to that list reach the screen
     * only after the adapter is notified; the scaling helper is fetched here because each view
     * holder's constructor uses it.
     */
    public NewsListAdapter(Context context, ArrayList<SmartNewsData> news, OldSmartNewsListFragment.OnItemClickListener listener)
    {
        this.context = context;
        this.news = news;
        this.itemListener = listener;
        themeHelper = ScaledScreenAdapter.getScaledInstance(context);
    }

    @Override
    public int getItemViewType(int position)
    {
        // The type's number doubles as the view type, so onCreateViewHolder must compare against
        // the same toNumber values for the four types it knows.
        return news.get(position).type.toNumber();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Each branch inflates with attachToRoot false because RecyclerView attaches the row
        // itself; the parent is still passed so the layout's own layout params are kept.
        if (viewType == SmartNewsData.Type.Loading.toNumber())
        {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mbkapp_layout_fragment_smart_news_list_item_loading, parent, false);
            return new LoadingViewHolder(rootView);

        }
        else if (viewType == SmartNewsData.Type.NoData.toNumber())
        {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mbkapp_layout_fragment_smart_news_list_item_no_data, parent, false);
            return new NoDataViewHolder(rootView);

        }
        else if (viewType == SmartNewsData.Type.NewsData.toNumber())
        {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mbkapp_layout_fragment_smart_news_list_item_news_data, parent, false);
            return new NewsViewHolder(rootView);

        }
        else if (viewType == SmartNewsData.Type.HotData.toNumber())
        {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mbkapp_layout_fragment_smart_news_list_item_hot_data, parent, false);
            return new HotNewsViewHolder(rootView);

        }
        else
        {
            // A view type outside the four known numbers yields no holder.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Loading rows have no data to bind; their label was already sized in the holder's
        // constructor.
        if (holder instanceof LoadingViewHolder)
        {
            return;
        }

        // Dispatch is by holder class rather than by view type, and each branch reads a different
        // member of the entry: flag for no-data rows, newsList for hot news, detail for news
        // cards.
        if (holder instanceof NoDataViewHolder)
        {
            ((NoDataViewHolder) holder).bindNoData(news.get(position).flag.text, news.get(position).flag.enabled);
        }
        else if (holder instanceof HotNewsViewHolder)
        {
            ((HotNewsViewHolder) holder).bindHotNews(news.get(position).type, news.get(position).newsList.newsItems);
        }
        else if (holder instanceof NewsViewHolder)
        {
            ((NewsViewHolder) holder).bindNews(news.get(position).detail.id, news.get(position).detail.headline, news.get(position).detail.source, news.get(position).detail.date, news.get(position).detail.hasSpeech, news.get(position).detail.items);
        }
    }


    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so RecyclerView asks for no rows and never reaches
        // news.get.
        if (news == null)
            return 0;
        else
            return news.size();
    }

    /**
     * Starts as an empty list, but the constructor overwrites it with whatever was passed, which
     * may be null.
     */
    private ArrayList<SmartNewsData> news = new ArrayList<>();
    /**
     * Gets the index of a tapped hot-news row; when it is null, taps are only tracked for
     * analytics.
     */
    private OldSmartNewsListFragment.OnItemClickListener itemListener;

    /**
     * Holder for the loading row; it has no bind method and only sizes its label.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        public LoadingViewHolder(View itemView)
        {
            super(itemView);

            TextView tvLoading = itemView.findViewById(R.id.tvLoading);
            // Passes the base text size to the scaling helper, which applies it to the label for
            // this screen.
            themeHelper.adaptTextViewText(13.0, tvLoading);
        }
    }

    /**
     * Holds the logo, the message and a bottom area with a "more" label; binding changes only the
     * logo and the message, and the bottom area stays as inflated.
     */
    class NoDataViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView logoView = null;
        private TextView noDataView = null;
        private RelativeLayout bottomLayout = null;

        public NoDataViewHolder(View itemView)
        {
            super(itemView);
            this.logoView = itemView.findViewById(R.id.ivLogo);
            themeHelper.adaptView(logoView);

            this.noDataView = itemView.findViewById(R.id.tvNoData);
            themeHelper.adaptView(noDataView);
            themeHelper.adaptTextViewText(15.0, noDataView);

            this.bottomLayout = itemView.findViewById(R.id.rlBottom);
            themeHelper.adaptView(bottomLayout);

            TextView tvMore = itemView.findViewById(R.id.tvMore);
            themeHelper.adaptView(tvMore);
            themeHelper.adaptTextViewText(15.0, tvMore);
        }

        /**
         * The text is set even when it ends up hidden; when isMbkHide is true, logo and message
         * both become GONE, so only the views this method leaves alone remain; when false, both
         * are shown again, which matters because holders are reused.
         */
        public void bindNoData(String noDataLabel, boolean isMbkHide)
        {
            this.noDataView.setText(noDataLabel);

            this.logoView.setVisibility(isMbkHide ? View.GONE : View.VISIBLE);
            this.noDataView.setVisibility(isMbkHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows up to three hot headlines in fixed rows; each row is a tap target whose tag holds its
     * index in the list.
     */
    class HotNewsViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout row1Layout = null;
        private LinearLayout row2Layout = null;
        private LinearLayout row3Layout = null;

        private TextView time1View = null;
        private TextView time2View = null;
        private TextView time3View = null;

        private TextView title1View = null;
        private TextView title2View = null;
        private TextView title3View = null;

        /**
         * One listener is shared by all three rows; it reads the index that bindHotNews stored in
         * the row's tag and hands it to the adapter's listener, and it tracks the click for
         * analytics whether or not a listener is set.
         */
        private View.OnClickListener onItemClick = new View.OnClickListener()
        {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v)
            {
                if(v != null && itemListener != null) {
                    // A row is visible only when bindHotNews has tagged it with its index in the
                    // same bind, so a tapped row's tag holds an Integer.
                    itemListener.onItemClick((Integer) v.getTag());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        public HotNewsViewHolder(View itemView)
        {
            super(itemView);

            LinearLayout contentLayout = itemView.findViewById(R.id.llContent);
            themeHelper.adaptView(contentLayout);

            LinearLayout titleLayout = itemView.findViewById(R.id.llTitle);
            themeHelper.adaptView(titleLayout);

            ImageView hotIcon = itemView.findViewById(R.id.ivHot);
            themeHelper.adaptView(hotIcon);

            TextView titleView = itemView.findViewById(R.id.tvTitle);
            themeHelper.adaptTextViewText(17.0, titleView);

            this.row1Layout = itemView.findViewById(R.id.llRow1);
            themeHelper.adaptView(row1Layout);
            // Only the first row gets a scaled minimum height; rows two and three take their
            // height from their content.
            this.row1Layout.setMinimumHeight(themeHelper.scaleY(32.0));
            this.row1Layout.setOnClickListener(onItemClick);

            this.time1View = itemView.findViewById(R.id.tvTime1);
            themeHelper.adaptView(time1View);
            themeHelper.adaptTextViewText(15.0, time1View);

            this.title1View = itemView.findViewById(R.id.tvTitle1);
            themeHelper.adaptView(title1View);
            themeHelper.adaptTextViewText(15.0, title1View);

            this.row2Layout = itemView.findViewById(R.id.llRow2);
            themeHelper.adaptView(row2Layout);
            this.row2Layout.setOnClickListener(onItemClick);

            this.time2View = itemView.findViewById(R.id.tvTime2);
            themeHelper.adaptView(time2View);
            themeHelper.adaptTextViewText(15.0, time2View);

            this.title2View = itemView.findViewById(R.id.tvTitle2);
            themeHelper.adaptView(title2View);
            themeHelper.adaptTextViewText(15.0, title2View);

            this.row3Layout = itemView.findViewById(R.id.llRow3);
            themeHelper.adaptView(row3Layout);
            this.row3Layout.setOnClickListener(onItemClick);

            this.time3View = itemView.findViewById(R.id.tvTime3);
            themeHelper.adaptView(time3View);
            themeHelper.adaptTextViewText(15.0, time3View);

            this.title3View = itemView.findViewById(R.id.tvTitle3);
            themeHelper.adaptView(title3View);
            themeHelper.adaptTextViewText(15.0, title3View);
        }

        public void bindHotNews(SmartNewsData.Type type, ArrayList<NewFDCNewsData> hotNews)
        {
            // Only the first three items are shown. With fewer items, the rows past the list size
            // are hidden.
            this.row1Layout.setVisibility(hotNews.size() > 0 ? View.VISIBLE : View.GONE);
            this.row2Layout.setVisibility(hotNews.size() > 1 ? View.VISIBLE : View.GONE);
            this.row3Layout.setVisibility(hotNews.size() > 2 ? View.VISIBLE : View.GONE);
            // Each bound row's tag is set to its item index for the shared click listener. An
            // empty list skips the loop, and the rows were already hidden above. Example: with
            // five items, the rows get tags 0, 1 and 2, and indices 3 and 4 match no branch.
            for(int i = 0; i < hotNews.size(); i++) {
                if(i == 0) {
                    this.row1Layout.setTag(i);
                    this.time1View.setText(hotNews.get(i).stockNewsContentItem.sDisplayTime);
                    this.title1View.setText(hotNews.get(i).stockNewsContentItem.sHeadline);
                }
                else if (i == 1) {
                    this.row2Layout.setTag(i);
                    this.time2View.setText(hotNews.get(i).stockNewsContentItem.sDisplayTime);
                    this.title2View.setText(hotNews.get(i).stockNewsContentItem.sHeadline);
                }
                else if(i == 2){
                    this.row3Layout.setTag(i);
                    this.time3View.setText(hotNews.get(i).stockNewsContentItem.sDisplayTime);
                    this.title3View.setText(hotNews.get(i).stockNewsContentItem.sHeadline);
                }
            }
        }
    }

    /**
     * Holder for a news card: two optional tag labels, a time, a title, and a ticker of related
     * symbols placed in the bottom layout.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tag1View = null;
        private TextView tag2View = null;
        private TextView timeView = null;
        private TextView titleView = null;
        private LinearLayout tagLayout = null;
        private View leftView = null;
        private View rightView = null;

        /**
         * Ticker list of the card's symbols; unlike the other views here, it is not passed through
         * the scaling helper.
         */
        private SmartNewsTickerRecyclerView tickerView = null;

        public NewsViewHolder(View itemView)
        {
            super(itemView);

            CardView cardView = itemView.findViewById(R.id.cvContent);
            themeHelper.adaptView(cardView);

            RelativeLayout rl = itemView.findViewById(R.id.rlContent);
            themeHelper.adaptView(rl);

            LinearLayout llNews = itemView.findViewById(R.id.llNews);
            themeHelper.adaptView(llNews);

            this.tag1View = itemView.findViewById(R.id.tvTag1);
            themeHelper.adaptView(tag1View);
            themeHelper.adaptTextViewText(14.0, tag1View);

            this.tag2View = itemView.findViewById(R.id.tvTag2);
            themeHelper.adaptView(tag2View);
            themeHelper.adaptTextViewText(14.0, tag2View);

            this.timeView = itemView.findViewById(R.id.tvTime);
            themeHelper.adaptView(timeView);
            themeHelper.adaptTextViewText(14.0, timeView);

            this.titleView = itemView.findViewById(R.id.tvTitle);
            themeHelper.adaptView(titleView);
            themeHelper.adaptTextViewText(17.0, titleView);

            this.leftView = itemView.findViewById(R.id.viewLeft);
            themeHelper.adaptView(leftView);

            this.rightView = itemView.findViewById(R.id.viewRight);
            themeHelper.adaptView(rightView);

            this.tagLayout = itemView.findViewById(R.id.llBottom);
            themeHelper.adaptView(tagLayout);

            this.tickerView = itemView.findViewById(R.id.rvData);
        }

        /**
         * onBindViewHolder passes the detail fields in the order id, headline, source, date,
         * hasSpeech and items, so tag1 shows the id, tag2 the headline, time the source and title
         * the date.
         */
        public void bindNews(String tag1, String tag2, String time, String title, boolean newsFlash, ArrayList<SymbolEntry> symbols)
        {
            this.tag1View.setText(tag1);
            // An empty tag hides its label instead of leaving a blank slot; tag1 and tag2 must be
            // non-null because equals is called on them.
            if (!tag1.equals("")) {
                this.tag1View.setVisibility(View.VISIBLE);
            }
            else {
                this.tag1View.setVisibility(View.GONE);
            }

            this.tag2View.setText(tag2);
            if (!tag2.equals("")) {
                this.tag2View.setVisibility(View.VISIBLE);
            }
            else {
                this.tag2View.setVisibility(View.GONE);
            }

            this.timeView.setText(time);
            this.titleView.setText(title);

            // Holders are reused for other entries, so the ticker is cleared of old child views
            // before the new symbols are set, then scrolled back to the first symbol; with no
            // symbols, the whole bottom layout is hidden. symbols must not be null.
            if (symbols.size() > 0)
            {
                this.tickerView.removeAllViewsInLayout();
                this.tickerView.setSymbols(symbols);
                this.tickerView.smoothScrollToPosition(0);
                this.tagLayout.setVisibility(View.VISIBLE);
            }
            else {
                this.tagLayout.setVisibility(View.GONE);
            }
        }
    }
}

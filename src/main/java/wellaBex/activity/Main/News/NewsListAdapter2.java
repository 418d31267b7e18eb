/*
 * Feeds a RecyclerView from a list of SmartNewsData rows and picks one of four row layouts for
 * each item. getItemViewType turns each item's type into a number, onCreateViewHolder inflates the
 * matching layout and wraps it in a holder, and onBindViewHolder fills that holder from the same
 * item. Every holder scales its views and text sizes through the shared ScaledScreenAdapter when
 * it is built, so that adapter must exist before any holder is created. Taps on the hot-news rows
 * reach the IndexClickListener as a row index.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;

public class NewsListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows to show; the adapter keeps the list it is given, and getItemCount treats null as empty.
     */
    private ArrayList<SmartNewsData> items = null;
    private Context context = null;
    /**
     * Created in the constructor and used by every holder's constructor to scale views and text
     * sizes.
     */
    private ScaledScreenAdapter styler = null;
    /**
     * Receives the index of a tapped hot-news row; when it is null, taps are ignored.
     */
    private SmartNewsListFragment.IndexClickListener listener;

    /**
     * Loading row: it only scales its text when created and needs no binding, which is why
     * onBindViewHolder has no branch for it.
     */
    class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
            TextView loadingText = (TextView) itemView.findViewById(R.id.tvLoading);
            styler.adaptTextViewText(13.0, loadingText);
        }
    }

    class NoDataHolder extends RecyclerView.ViewHolder {

        private ImageView logo = null;
        private TextView noDataText = null;
        private RelativeLayout bottomLayout = null;

        public NoDataHolder(@NonNull View itemView) {
            super(itemView);

            logo = (ImageView) itemView.findViewById(R.id.ivLogo);
            styler.adaptView(logo);
            noDataText = (TextView) itemView.findViewById(R.id.tvNoData);
            styler.adaptView(noDataText);
            styler.adaptTextViewText(15.0, noDataText);
            bottomLayout = (RelativeLayout) itemView.findViewById(R.id.rlBottom);
            styler.adaptView(bottomLayout);
            TextView moreText = (TextView) itemView.findViewById(R.id.tvMore);
            styler.adaptView(moreText);
            styler.adaptTextViewText(15.0, moreText);
        }

        /**
         * A true flag hides both the logo and the message, and a false flag shows them; the
         * message text is set either way, and the bottom layout keeps the styling from
         * construction.
         */
        public void bind(String message, boolean isShowLogo) {
            noDataText.setText(message);
            logo.setVisibility(isShowLogo ? View.GONE : View.VISIBLE);
            noDataText.setVisibility(isShowLogo ? View.GONE : View.VISIBLE);
        }

    }

    class NewsHolder extends RecyclerView.ViewHolder {

        private TextView tag1Text = null;
        private TextView tag2Text = null;
        private TextView timeText = null;
        private TextView titleText = null;

        private LinearLayout tagLayout = null;
        private View leftView = null;
        private View rightView = null;

        private SmartNewsTickerRecyclerView tickerView = null;

        /**
         * Looks up and scales every view once, so bind only has to change text and visibility; the
         * ticker view is not scaled.
         */
        public NewsHolder(@NonNull View itemView) {
            super(itemView);

            CardView contentLayout = (CardView) itemView.findViewById(R.id.cvContent);
            styler.adaptView(contentLayout);

            RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.rlContent);
            styler.adaptView(layout);

            LinearLayout newsLayout = (LinearLayout) itemView.findViewById(R.id.llNews);
            styler.adaptView(newsLayout);

            tag1Text = (TextView) itemView.findViewById(R.id.tvTag1);
            styler.adaptView(tag1Text);
            styler.adaptTextViewText(14.0, tag1Text);

            tag2Text = (TextView) itemView.findViewById(R.id.tvTag2);
            styler.adaptView(tag2Text);
            styler.adaptTextViewText(14.0, tag2Text);

            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            styler.adaptView(timeText);
            styler.adaptTextViewText(14.0, timeText);

            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            styler.adaptView(titleText);
            styler.adaptTextViewText(17.0, titleText);

            leftView = itemView.findViewById(R.id.viewLeft);
            styler.adaptView(leftView);

            rightView = itemView.findViewById(R.id.viewRight);
            styler.adaptView(rightView);

            tagLayout = (LinearLayout) itemView.findViewById(R.id.llBottom);
            styler.adaptView(tagLayout);

            tickerView = (SmartNewsTickerRecyclerView) itemView.findViewById(R.id.rvData);
        }

        /**
         * Hides any tag whose string is empty, so an empty tag takes no room in the row; a null
         * tag or a null symbol list throws a NullPointerException, so callers must pass non-null
         * values.
         */
        public void bind(String tag1, String tag2, String time, String title, boolean showTicker, ArrayList<SymbolEntry> symbols) {

            tag1Text.setText(tag1);
            if (!tag1.equals("")) {
                tag1Text.setVisibility(View.VISIBLE);
            } else {
                tag1Text.setVisibility(View.GONE);
            }

            tag2Text.setText(tag2);
            if (!tag2.equals("")) {
                tag2Text.setVisibility(View.VISIBLE);
            } else {
                tag2Text.setVisibility(View.GONE);
            }

            timeText.setText(time);
            titleText.setText(title);

            // Holders are recycled, so the ticker is emptied before it gets this row's symbols and
            // is scrolled back to its first entry; with no symbols the whole bottom tag layout is
            // hidden.
            if(symbols.size() > 0) {
                tickerView.removeAllViewsInLayout();
                tickerView.setSymbols(symbols);
                tickerView.smoothScrollToPosition(0);
                tagLayout.setVisibility(View.VISIBLE);
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        }
    }

    class HotNewsHolder extends RecyclerView.ViewHolder {

        private LinearLayout row1 = null;
        private LinearLayout row2 = null;
        private LinearLayout row3 = null;

        private TextView time1Text = null;
        private TextView time2Text = null;
        private TextView time3Text = null;

        private TextView title1Text = null;
        private TextView title2Text = null;
        private TextView title3Text = null;

        /**
         * One listener serves all three rows: each row's tag, set in bind to 0, 1 or 2, is the
         * index passed on, so tapping the second row reports index 1. A tap on a row with no tag
         * yet, or with no listener, does nothing.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == null || listener == null || view.getTag() == null) return;

                listener.onIndexSelected((Integer) view.getTag());
            }
        };

        /**
         * Attaches the shared click listener to each row once, at creation, so bind only has to
         * set the tags.
         */
        public HotNewsHolder(@NonNull View itemView) {
            super(itemView);

            LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.llContent);
            styler.adaptView(layout);

            LinearLayout titleLayout = (LinearLayout) itemView.findViewById(R.id.llTitle);
            styler.adaptView(titleLayout);

            ImageView logo = (ImageView) itemView.findViewById(R.id.ivHot);
            styler.adaptView(logo);

            TextView titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            styler.adaptTextViewText(17.0, titleText);

            row1 = (LinearLayout) itemView.findViewById(R.id.llRow1);
            styler.adaptView(row1);
            row1.setOnClickListener(clickListener);

            time1Text = (TextView) itemView.findViewById(R.id.tvTime1);
            styler.adaptView(time1Text);
            styler.adaptTextViewText(15.0, time1Text);

            title1Text = (TextView) itemView.findViewById(R.id.tvTitle1);
            styler.adaptView(title1Text);
            styler.adaptTextViewText(15.0, title1Text);

            row2 = (LinearLayout) itemView.findViewById(R.id.llRow2);
            styler.adaptView(row2);
            row2.setOnClickListener(clickListener);

            time2Text = (TextView) itemView.findViewById(R.id.tvTime2);
            styler.adaptView(time2Text);
            styler.adaptTextViewText(15.0, time2Text);

            title2Text = (TextView) itemView.findViewById(R.id.tvTitle2);
            styler.adaptView(title2Text);
            styler.adaptTextViewText(15.0, title2Text);

            row3 = (LinearLayout) itemView.findViewById(R.id.llRow3);
            styler.adaptView(row3);
            row3.setOnClickListener(clickListener);

            time3Text = (TextView) itemView.findViewById(R.id.tvTime3);
            styler.adaptView(time3Text);
            styler.adaptTextViewText(15.0, time3Text);

            title3Text = (TextView) itemView.findViewById(R.id.tvTitle3);
            styler.adaptView(title3Text);
            styler.adaptTextViewText(15.0, title3Text);
        }

        /**
         * Shows the first three items of the list. It needs at least three items and non-empty
         * times and headlines for all three; otherwise it returns before changing any view, so the
         * holder keeps whatever it showed before. With five items, only indexes 0 to 2 appear.
         */
        public void bind(ArrayList<NewFDCNewsData> newList) {
            if(newList.size() < 3) return;

            String time1 = newList.get(0).fdcNewsItem.strTime;
            String title1 = newList.get(0).stockNewsContentItem.sHeadline;
            String time2 = newList.get(1).fdcNewsItem.strTime;
            String title2 = newList.get(1).stockNewsContentItem.sHeadline;
            String time3 = newList.get(2).fdcNewsItem.strTime;
            String title3 = newList.get(2).stockNewsContentItem.sHeadline;

            // Times are checked for null here, before the next test calls isEmpty on them.
            if(time1 == null || time2 == null || time3 == null) return;

            if(time1.isEmpty() || time2.isEmpty() || time3.isEmpty() || title1.isEmpty() || title2.isEmpty() || title3.isEmpty())
                return;

            // The tag is the item's index in the list, and the click listener reads it back.
            row1.setTag(0);
            time1Text.setText(time1);
            title1Text.setText(title1);

            row2.setTag(1);
            time2Text.setText(time2);
            title2Text.setText(title2);

            row3.setTag(2);
            time3Text.setText(time3);
            title3Text.setText(title3);
        }
    }

    /**
     * The styler is built here, before the RecyclerView can ask for holders, because every holder
     * constructor uses it.
     */
    public NewsListAdapter2(Context context, ArrayList<SmartNewsData> items, SmartNewsListFragment.IndexClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        styler = ScaledScreenAdapter.getScaledInstance(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Chooses how to bind by holder class rather than by view type, and each branch reads a
        // different part of the item: the flag for no-data rows, the news list for hot rows and
        // the detail for news rows.
        if(holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind(items.get(position).flag.text, items.get(position).flag.enabled);
        } else if(holder instanceof HotNewsHolder) {
            ((HotNewsHolder) holder).bind(items.get(position).newsList.newsItems);
        } else if(holder instanceof NewsHolder) {
            ((NewsHolder) holder).bind(
                    items.get(position).detail.id, items.get(position).detail.headline,
                    items.get(position).detail.source, items.get(position).detail.date,
                    items.get(position).detail.hasSpeech, items.get(position).detail.items);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each viewType is compared with the same toNumber values that getItemViewType returns, so
        // the inflated layout matches the item's type.
        if(viewType == SmartNewsData.Type.Loading.toNumber()) {
            View loadingView = layoutFromParent(parent, R.layout.mbkapp_layout_fragment_smart_news_list_item_loading);
            holder = new LoadingHolder(loadingView);

        } else if (viewType == SmartNewsData.Type.NoData.toNumber()) {
            View noDataView = layoutFromParent(parent, R.layout.mbkapp_layout_fragment_smart_news_list_item_no_data);
            holder = new NoDataHolder(noDataView);

        } else if (viewType == SmartNewsData.Type.NewsData.toNumber()) {
            View newsDataView = layoutFromParent(parent, R.layout.mbkapp_layout_fragment_smart_news_list_item_news_data);
            holder = new NewsHolder(newsDataView);

        } else if (viewType == SmartNewsData.Type.HotData.toNumber()) {
            View hotView = layoutFromParent(parent, R.layout.mbkapp_layout_fragment_smart_news_list_item_hot_data);
            holder = new HotNewsHolder(hotView);
        }
        return holder;
    }

    /**
     * Turns each item's type into an int for the RecyclerView, which passes it back to
     * onCreateViewHolder when it needs a new holder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.toNumber();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the other methods are never asked for a position.
        if(items == null) return 0;

        return items.size();
    }

    /**
     * Inflates with the parent so layout parameters apply, but with attachToRoot false, because
     * the RecyclerView adds the view itself.
     */
    private View layoutFromParent(ViewGroup parent, int id) {
        return LayoutInflater.from(parent.getContext())
                .inflate(id, parent, false);
    }
}

/*
 * Shows a news ticker with a "more" button. The view inflates newsTickerView, converts each
 * FDCNewsItem into a NewsTickerItem holding its time and title, and hands them to the inner
 * NewsTickerRecyclerView with itself as the click listener. A ticker click index is mapped back
 * into newsItems and passed on, together with the category, to OnNewsTickerListener. The more
 * button calls onMoreClicked. Only the four-argument constructor supplies news; views inflated
 * from XML show an empty ticker.
 */
package melreRen.ui.component.NewsTicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import httpRequester.FDC.item.FDCNewsItem;

import com.midero.wellaBex.R;

import app.dataset.HotNewsList;

import java.util.ArrayList;

public class NewsTickerView extends ConstraintLayout implements NewsTickerRecyclerView.OnNewsItemClickListener {

    // listener
    public interface OnNewsTickerListener {
        void onNewsSelected(ArrayList<FDCNewsItem> news, HotNewsList category, int index);
        void onMoreClicked(); 
    }

    // listener
    private OnNewsTickerListener listener = null; 

    // Ticker view
    private NewsTickerRecyclerView tickerRecyclerView = null; 
    private ImageView moreButton = null; // More button

    // Data
    private ArrayList<NewsTickerItem> tickers = null;
    private ArrayList<FDCNewsItem> newsItems = null;
    private HotNewsList category = null;

    public NewsTickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewsTickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public NewsTickerView(Context context, OnNewsTickerListener listener,
                          ArrayList<FDCNewsItem> newsItems, HotNewsList category) {
        super(context);
        // The fields must be set before initView, because getTickerData reads newsItems.
        this.listener = listener;
        this.newsItems = newsItems;
        this.category = category;
        initView();
    }

    private void initView() {

        ViewGroup.inflate(getContext(), R.layout.newsTickerView, this);

        // The layout must contain a NewsTickerRecyclerView with id newsTickerList, or this cast
        // fails.
        tickerRecyclerView = (NewsTickerRecyclerView) findViewById(R.id.newsTickerList);
        moreButton = (ImageView) findViewById(R.id.newsTickerMore);

        tickers = getTickerData();
        // The ticker's list indexes come back to onItemClick on this view.
        tickerRecyclerView.setTickers(tickers, this);

        moreButton.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Without a listener the click is still tracked.
                if(listener != null){
                    listener.onMoreClicked();
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    } 

    private ArrayList<NewsTickerItem> getTickerData() {
        ArrayList<NewsTickerItem> items = new ArrayList<NewsTickerItem>();

        // Views inflated from XML have no news list
        if (newsItems == null) {
            return items;
        }

        for (int i = 0; i < newsItems.size(); i++) {
            // One ticker is made per news item, in the same order, so a ticker index is also the
            // index into newsItems.
            items.add(new NewsTickerItem(newsItems.get(i).strTime, newsItems.get(i).title));
        } 
        return items;
    }

    /**
     * index: pressed index
     */
    @Override
    public void onItemClick(int index) {

        if (newsItems != null) {
            // The index comes from the ticker list, which has the same length as newsItems; the
            // bound check drops any index that is out of range.
            if (listener != null && index < newsItems.size()) {
                listener.onNewsSelected(newsItems, category, index);
            }
        }
    }
}

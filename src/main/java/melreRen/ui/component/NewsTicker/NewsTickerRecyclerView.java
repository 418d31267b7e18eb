/*
 * Shows news headlines one at a time in a vertical RecyclerView and moves to the next one every
 * five seconds. For two or more headlines the adapter reports Integer.MAX_VALUE positions and
 * takes each position modulo the list size, so scrolling loops without end. scrollRunnable posts
 * itself again on the handler and calls scrollToNext, which smooth-scrolls to the next adapter
 * position. setTickers replaces the data and restarts the timer, attaching starts the timer and
 * detaching stops it. A click on a row reports the headline's real list index through
 * OnNewsItemClickListener.
 */
package melreRen.ui.component.NewsTicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;

import java.util.ArrayList;

public class NewsTickerRecyclerView extends RecyclerView {

    private final long intervalMs = 5000;
    /**
     * Used as the numerator of the scroll speed: at 480 dpi, 800 / 480 gives about 1.67 ms per
     * pixel, so a 300 px scroll takes about 500 ms.
     */
    private final float itemWidthDp = 800;
    private Context context = null;

    private ArrayList<NewsTickerItem> tickers = null;
    private NewsTickerAdapter tickerAdapter = null;
    private LayoutManager layoutManager = null;
    /**
     * This is an adapter position, not a list index; for example, after 7 steps through 3
     * headlines it is 7, and the row shows headline 1.
     */
    private int currentIndex = 0; // index current item.
    private LinearSmoothScroller smoothScroller = null;
    private Handler handler = null;
    private OnNewsItemClickListener listener = null;

    public NewsTickerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsTickerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        tickerAdapter = new NewsTickerAdapter(ScaledScreenAdapter.getScaledInstance(context));
        // LinearLayoutManager is vertical by default, which is why the scroller sets a vertical
        // snap preference.
        layoutManager = new LinearLayoutManager(this.context);

        setAdapter(tickerAdapter);
        setLayoutManager(layoutManager);

        // Auto scroll
        handler = new Handler();
        smoothScroller = new LinearSmoothScroller(this.context) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel, scaled by screen density
                return itemWidthDp / displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                // Aligns the top of the target row with the top of the list, so each step shows
                // exactly one headline.
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    /**
     * Scroll to next item
     */
    private void scrollToNext() {
        // tickers is null before any data arrives and after scrolling has stopped.
        if (tickers == null) {
            return;
        }

        currentIndex++;

        // Scrolling stops once the last adapter position is reached: at once for a single ticker,
        // never in practice for the endless count of two or more. Because tickers is cleared
        // here, later runs return early until setTickers supplies data again.
        if (currentIndex >= tickerAdapter.getItemCount() - 1) {
            handler.removeCallbacks(scrollRunnable);

            // Release reference
            tickers = null; 
        }

        // The target is the adapter position; onBindViewHolder turns it into a headline with the
        // modulo.
        smoothScroller.setTargetPosition(currentIndex);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Scroll runnable to scroll item to next and repeat.
     */
    private final Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {

            // The run is posted again before scrollToNext, so that scrollToNext can cancel that
            // pending run with removeCallbacks when it stops; posting after the call would start
            // the loop again.
            handler.postDelayed(this, intervalMs);

            scrollToNext();
        }
    };

    public interface OnNewsItemClickListener {
        void onItemClick(int position);
    }

    /**
     * set news data
     */
    public void setTickers(ArrayList<NewsTickerItem> tickers, OnNewsItemClickListener listener) {
        // Passing null makes the adapter report zero rows, and scrollToNext then returns at once.
        this.tickers = tickers;
        tickerAdapter.updateItems(tickers);
        // Any pending scroll is cancelled and the new data starts at its first headline; while
        // attached, scrolling is posted again as onAttachedToWindow does.
        handler.removeCallbacks(scrollRunnable);
        currentIndex = 0;
        scrollToPosition(0);
        if (isAttachedToWindow())
            handler.postDelayed(scrollRunnable, intervalMs);
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach posts one run and each detach removes it, and the removeCallbacks in
        // setTickers keeps a second run from being queued.
        handler.postDelayed(scrollRunnable, intervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(scrollRunnable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The list never takes touches away from its children, so taps reach the click listeners
        // on the rows.
        return false;
    }

    private class NewsTickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * This is the ScaledScreenAdapter that scales each row's views.
         */
        private ScaledScreenAdapter context = null;
        private ArrayList<NewsTickerItem> tickers = null;

        NewsTickerAdapter(ScaledScreenAdapter context) {
            this.context = context;
        }

        private class NewsTickerViewHolder extends RecyclerView.ViewHolder {

            private final TextView timeView;
            private final TextView titleView;
            private final ImageView iconView;

            public NewsTickerViewHolder(View itemView) {
                super(itemView);

                timeView = (TextView) itemView.findViewById(R.id.newsTickerTime);
                titleView = (TextView) itemView.findViewById(R.id.newsTickerTitle);
                iconView = (ImageView) itemView.findViewById(R.id.newsTickerIcon);

                context.adaptTextView(timeView);
                context.adaptTextView(titleView);
                context.adaptView(iconView);

                itemView.setOnClickListener(new OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The tag is the list index set in onBindViewHolder, so position 7
                            // with 3 headlines reports 1; a row is always bound before it can be
                            // clicked, so the tag is set.
                            listener.onItemClick((Integer) titleView.getTag());
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

        }

        @SuppressLint("NotifyDataSetChanged")
        public void updateItems(ArrayList<NewsTickerItem> items) {
            // The list is kept by reference, so it is the same list that the outer tickers field
            // holds.
            tickers = items;

            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater uses the RecyclerView's own context.
            LayoutInflater inflater = LayoutInflater.from(getContext());

            View itemView = inflater.inflate(R.layout.newsTickerItem, parent, false);

            NewsTickerViewHolder holder = new NewsTickerViewHolder(itemView);

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NewsTickerViewHolder) {

                // tickers is non-null here, because a null list gives a count of 0 and no binding
                // takes place; for example, position 5 with 2 headlines gives index 1.
                int index = position % tickers.size();

                ((NewsTickerViewHolder) holder).timeView.setText(tickers.get(index).time);
                ((NewsTickerViewHolder) holder).titleView.setText(tickers.get(index).title);
                ((NewsTickerViewHolder) holder).iconView.setImageResource(R.drawable.newsTickerIcon);

                ((NewsTickerViewHolder) holder).titleView.setTag(index);
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives 0 rows and one headline gives 1 row with no loop; two or
            // more headlines give Integer.MAX_VALUE rows so that scrolling can wrap around.
            if(tickers != null)
            {
                if(tickers.size() == 0)
                {
                    return 0;
                }
                else if(tickers.size() == 1)
                {
                    return tickers.size();
                }
                else{
                    return Integer.MAX_VALUE;
                }
            }

            return 0;
        }
    }
}

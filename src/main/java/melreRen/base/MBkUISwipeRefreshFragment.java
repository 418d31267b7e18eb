/*
 * List fragment base that puts a subclass adapter into a pull-to-refresh list and turns gestures
 * into onRefresh and onLoadMore calls. A pull starts onRefresh only when no refresh is in
 * progress, and the loading flag stays set until finishRefresh or onRefreshComplete clears it.
 * Scrolling tracks whether the last row is visible. At the bottom, a footer view is attached, and
 * onLoadMore fires when scrolling comes to rest there. Subclasses decide the empty state through
 * shouldShowEmptyText and getEmptyMessage.
 */
package melreRen.base;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.log.DebugLog;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

public abstract class MBkUISwipeRefreshFragment extends MBkUIFragment {

    protected ListView listView = null;
    protected TextView emptyText = null;
    protected View footerView = null;
    protected SwipeRefreshLayout refreshLayout = null;
    protected LinearLayout bottomLayout = null;
    private TextView loadingText = null;
    private ProgressBar progressBar = null;

    protected abstract boolean shouldShowEmptyText();
    protected abstract BaseAdapter createAdapter();
    protected abstract String getEmptyMessage();
    protected abstract void onLoadMore();
    protected abstract void onRefresh();

    /**
     * atBottom is updated on every scroll, and loading guards against overlapping refreshes.
     */
    private boolean atBottom = false;
    private boolean loading = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_refresh_list;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View views) {
        refreshLayout = (SwipeRefreshLayout)views.findViewById(R.id.swipe_refresh_layout);
        listView = (ListView)views.findViewById(R.id.list_view);
        emptyText = (TextView)views.findViewById(R.id.empty_text);
        bottomLayout = (LinearLayout)views.findViewById(R.id.bottom_layout);
        loadingText = (TextView)views.findViewById(R.id.loading_text);
        progressBar = (ProgressBar)views.findViewById(R.id.progress_bar_2);

        // The footer is inflated once without a parent, then added to or removed from the list as
        // needed.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.list_footer, null);

        final BaseAdapter adapter = createAdapter();
        listView.setAdapter(adapter);
        initRefreshLayout();
    }

    protected void updateEmptyView() {
        if (true == shouldShowEmptyText()) {
            String text = getEmptyMessage();
            // A null or empty message falls back to the no_data string.
            if (true == TextUtils.isEmpty(text))
                text = getString(R.string.no_data);
            emptyText.setText(text);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    protected void initRefreshLayout() {
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_scheme));
        refreshLayout.setDistanceToTriggerSync(300);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    protected void applyTheme(View views, ScreenAdapter adapter) {
        adapter.adaptView(bottomLayout);
        adapter.adaptView(progressBar);
        adapter.adaptTextView(loadingText);
        adapter.adaptTextView(emptyText);
    }

    protected void finishRefresh(boolean force) {
        // With force, nothing happens unless a refresh is loading. Without force, the spinner is
        // always stopped and the flag cleared.
        if (true == force && false == loading)
            return;
        refreshLayout.setRefreshing(false);
        loading = false;
    }

    protected void onRefreshComplete() {
        // Drops the load-more footer before ending the refresh.
        listView.removeFooterView(footerView);
        finishRefresh(true);
    }

    @Override
    protected void setupListeners(View views) {
        listView.setOnScrollListener(scrollListener);
    }
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last visible position reaches the total; for example, first 5 with 10
            // visible and 15 in total. An empty list (0 + 0 == 0) also counts as the bottom.
            atBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (true == atBottom) {
                try {
                    // Removing before adding keeps at most one copy of the footer. Failures are
                    // logged, not thrown.
                    listView.removeFooterView(footerView);
                    listView.addFooterView(footerView);
                } catch (Exception ex) {
                    DebugLog.logException("RDLog:", ex);
                }
                // onLoadMore runs each time scrolling goes idle at the bottom; there is no loading
                // check here.
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                    onLoadMore();
                }
            }
        }
    };
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A second pull while loading is ignored.
            if (!loading) {
                loading = true;
                MBkUISwipeRefreshFragment.this.onRefresh();
            }
        }
    };
}

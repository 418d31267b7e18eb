/*
 * Shows a two-column grid of news rows with pull-to-refresh and load-more at the bottom, and hands
 * every user action to a parent fragment that implements NewsActionListener. Results come back
 * through the NewsDataListener returned by getDataListener. That listener refills the shared
 * newsData list, which the adapter, the span lookup and the click callback all index by position.
 * The display type read from the arguments is passed with every callback so the parent can tell
 * which list asked. Callbacks are skipped while no parent listener is attached.
 */
package wellaBex.activity.Main.News;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.midero.wellaBex.R;

import ui.ItemClickTouchListener;
import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class SmartNewsListFragment extends MBkUIFragment {
	public interface NewsActionListener {
		void setDisplayType(int type);
		void onRefresh(int type);
		void onLoadMore(int type);
		void onTopItemClick(int type, int index);
		void onNewsItemClick(int type, int pos);
	}
	public interface IndexClickListener {
		void onIndexSelected(int index);
	}
	public interface NewsDataListener {
		void onDataLoaded(ArrayList<SmartNewsData> data);
		void onLoadFailed();
	}
	private Context context = null;
	private ScaledScreenAdapter skinHelper = null;
	private LinearLayout      listLayout      = null;
	private SwipeRefreshLayout swipeRefresh   = null;
	private RecyclerView      recyclerView    = null;
	private NewsListAdapter2 adapter = null;
	/**
	 * The same list instance is given to NewsListAdapter2 and read directly by the span lookup and
	 * click callback, so it is refilled in place with clear and addAll rather than replaced.
	 */
	private final ArrayList<SmartNewsData> newsData = new ArrayList<>();
	private int displayType = 0;
	/**
	 * Holds the direction of the most recent onScrolled call; a positive dy means the content
	 * moved toward the end of the list.
	 */
	private boolean isScrollingDown = false;
	private NewsActionListener callback;
	private final NewsDataListener dataListener = new NewsDataListener() {
		@SuppressLint("NotifyDataSetChanged")
		@Override
		public void onDataLoaded(ArrayList<SmartNewsData> data) {
			// 將所有資料塞進來後，才開始更新 RecyclerView
			newsData.clear();
			newsData.addAll(data);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The spinner is turned off whether or not the load was started by a swipe, but only
			// when it is actually showing.
			if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
		}
		@Override
		public void onLoadFailed() {
			if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
		}
	};
	/**
	 * Handed to the adapter so taps on index entries inside a row reach the parent tagged with
	 * this list's display type.
	 */
	private IndexClickListener indexListener = new IndexClickListener() {
		@Override
		public void onIndexSelected(int index) {
			if (callback != null) callback.onTopItemClick(displayType, index);
		}
	};
	private final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
		if (callback != null) callback.onRefresh(displayType);
	};
	private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			isScrollingDown = (dy > 0);
		}
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// The cast holds because initViews installs a GridLayoutManager, which extends
			// LinearLayoutManager.
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			if (layoutManager == null) return;
			int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
			// For example, with 10 rows, load-more fires only once scrolling has settled with row
			// 9 fully visible. With no rows, both sides are -1 (RecyclerView.NO_POSITION), so the
			// test also matches.
			if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == (layoutManager.getItemCount() - 1)) {
				// 滑到最下方時，判斷是否正在向下滑動，如果是手指往上滑也不會觸發載入
				if (isScrollingDown && callback != null) callback.onLoadMore(displayType);
			}
		}
	};
	private final ItemClickTouchListener.ItemClickCallback clickListener = new ItemClickTouchListener.ItemClickCallback() {
		@Override
		public void onItemClick(View itemView, int position) {
			// Negative positions are dropped before newsData is indexed.
			if (position < 0) return;
			// Only NewsData rows forward clicks. The position sent is the index in the mixed list,
			// so any hot or placeholder rows before it are counted.
			if (newsData.get(position).type == SmartNewsData.Type.NewsData) {
				if (callback != null) callback.onNewsItemClick(displayType, position);
			}
		}
		@Override
		public void onItemLongClick(View itemView, int position) { }
	};

	/**
	 * Returns the same instance on every call; the parent pushes load results or failures through
	 * it.
	 */
	public NewsDataListener getDataListener() {
		return dataListener;
	}

	/**
	 * Falls back to 0 when there are no arguments or the key is absent.
	 */
	private int getDisplayType() {
		if (getArguments() != null) {
			return getArguments().getInt("DisplayType", 0);
		}
		return 0;
	}

	/**
	 * The type is stored in the arguments bundle, so it is still there when the fragment is
	 * recreated.
	 */
	public static SmartNewsListFragment newInstance(int displayType) {
		SmartNewsListFragment fragment = new SmartNewsListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("DisplayType", displayType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onDataReady() {
		// Re-reads the type from the arguments and reports it to the parent before any list
		// callback uses it.
		displayType = getDisplayType();
		callback.setDisplayType(displayType);
	}

	@Override
	protected void onQuoteDisconnected() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.mbkapp_layout_fragment_smart_news_list;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View view) {
		context    = getActivity();
		skinHelper = ScaledScreenAdapter.getScaledInstance(context);
		listLayout      = view.findViewById(R.id.listLayout);
		swipeRefresh    = view.findViewById(R.id.swipeRefresh);
		swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.wellaBexUI_color_White);
		swipeRefresh.setColorSchemeResources(R.color.mbkui_color_skyBlue_63D3FF);
		recyclerView    = view.findViewById(R.id.rvData);
		// Two columns; the span lookup below stretches some row types across both.
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new NewsListAdapter2(context, newsData, indexListener);
		recyclerView.setAdapter(adapter);
		// 設定 GridLayoutManager 的 span 大小
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// For example, rows [HotData, NewsData, NewsData, Loading] get spans 2, 1, 1, 2,
				// which puts the two news items side by side between two full-width rows.
				if (newsData.get(position).type == SmartNewsData.Type.NoData) {
					return 2; // 佔兩欄
				} else if (newsData.get(position).type == SmartNewsData.Type.Loading) {
					return 2; // 佔兩欄
				} else if (newsData.get(position).type == SmartNewsData.Type.HotData) {
					return 2; // 佔兩欄
				} else {
					return 1; // 佔一欄
				}
			}
		});
	}

	@Override
	protected void initChildFragments(FragmentManager childFragmentManager, View view) {

	}

	@Override
	protected void setupListeners(View view) {
		swipeRefresh.setOnRefreshListener(refreshListener);
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.addOnItemTouchListener(new ItemClickTouchListener(getContext(), recyclerView, clickListener));
	}

	@Override
	protected void applyTheme(View view, ScreenAdapter mainSkinHelper) {
		// Uses the fragment's own scaled adapter from initViews, not the mainSkinHelper passed in.
		skinHelper.adaptView(listLayout);
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		Fragment fragment = getParentFragment();
		// If the parent fragment does not implement the interface, callback stays null and the
		// guarded forwards do nothing.
		if (fragment instanceof NewsActionListener) callback = (NewsActionListener) fragment;
	}
}

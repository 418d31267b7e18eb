/*
 * Shows smart news rows in a two-column grid, with pull-to-refresh and a load-more request when
 * the user scrolls down to the last row. Data comes in through the listener returned by
 * getDataListener, which replaces the list contents and refreshes the adapter. User actions go out
 * through OnNewsActionListener, which onAttach takes from the parent fragment when the parent
 * implements that interface. setupListeners attaches to the views that initViews looks up.
 */
package wellaBex.activity.Main.News;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import ui.ItemClickTouchListener;
import melreRen.base.MBkUIFragment;

public class OldSmartNewsListFragment extends MBkUIFragment
{
    private int displayType;

    private Context context = null;
    private LinearLayout listLayout = null;
    private SwipeRefreshLayout refreshLayout = null;
    private RecyclerView recyclerView = null;
    private GridLayoutManager gridLayoutManager = null;
    private NewsListAdapter newsAdapter;
    private ScaledScreenAdapter pageHelper = null;
    /**
     * The one list shown by the adapter and read by the span lookup and the tap handler.
     * onDataChanged changes it in place, so this object stays the one the adapter was given.
     */
    private ArrayList<SmartNewsData> newsList = new ArrayList<>();

    private boolean refreshEnabled = true;
    /**
     * Direction of the last scroll step, true when it moved down; load more is requested only
     * after a downward scroll.
     */
    private boolean scrolledDown = false;

    private OnNewsActionListener newsActionListener;

    /**
     * The display type is stored in the arguments bundle so that readArguments can recover it;
     * getDisplayType gives 0 when the key is missing.
     */
    public static OldSmartNewsListFragment newInstance( int displayType )
    {
        OldSmartNewsListFragment fragment = new OldSmartNewsListFragment();
        Bundle args = new Bundle();
        args.putInt( "DisplayType", displayType );
        fragment.setArguments( args );
        return fragment;
    }

    private int getDisplayType()
    {
        return getArguments().getInt( "DisplayType", 0 );
    }

    protected void readArguments()
    {
        displayType = getDisplayType();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_fragment_smart_news_list;
    }

    @Override
    protected void initViews( LayoutInflater inflater, View parent )
    {
        readArguments();
        context = getActivity();
        pageHelper = ScaledScreenAdapter.getScaledInstance( context );

        listLayout = parent.findViewById( R.id.listLayout );
        refreshLayout = parent.findViewById( R.id.swipeRefresh );
        refreshLayout.setProgressBackgroundColorSchemeResource( R.color.mbkui_color_transparent );
        refreshLayout.setColorSchemeResources( R.color.mbkui_color_skyBlue_63D3FF );
        recyclerView = parent.findViewById( R.id.rvData );
        gridLayoutManager = new GridLayoutManager( getContext(), 2 );
        recyclerView.setLayoutManager( gridLayoutManager );
        newsAdapter = new NewsListAdapter( context, newsList, itemClickForwarder );
        recyclerView.setAdapter( newsAdapter );

        // NoData, Loading and HotData rows span both columns; news items take one
        gridLayoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // With rows Loading, NewsData, NewsData the spans are 2, 1, 1, so the two news
                // items share one line below the full-width loading row.
                if(newsList.get(position).type== SmartNewsData.Type.NoData)
                {
                    return 2;
                }
                else if(newsList.get(position).type== SmartNewsData.Type.Loading)
                {
                    return 2;
                }
                else if(newsList.get(position).type== SmartNewsData.Type.HotData)
                {
                    return 2;
                }
                return 1;
            }
        });
    }

    @Override
    protected void onDataReady()
    {
        // Do nothing.
    }

    @Override
    protected void initChildFragments( FragmentManager fm, View parent )
    {
        // Do nothing.
    }

    @Override
    protected void setupListeners( View parent )
    {
        refreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // setRefreshing(false) follows at once, so the spinner closes as soon as the
                // parent has been told, not when new data arrives.
                newsActionListener.onRefresh();
                refreshLayout.setRefreshing( false );
            }
        } );

        recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy )
            {
                super.onScrolled( recyclerView, dx, dy );

                // 監聽RecyclerView的滑動方向
                // dy>0 表示向下滑动
                scrolledDown = dy > 0;
            }

            @Override
            public void onScrollStateChanged( RecyclerView recyclerView, int newState )
            {
                super.onScrollStateChanged( recyclerView, newState );

                // 獲取LinearLayoutManager
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();


                // 當不滑動時
                if( newState == RecyclerView.SCROLL_STATE_IDLE )
                {
                    //  表示目前呈現在螢幕中的最後一個物件位置 等於 newsList 最後筆。
                    if( ( layoutManager.findLastCompletelyVisibleItemPosition() == (layoutManager.getItemCount() - 1) ) && scrolledDown )
                    {
                        // Example: with 20 rows, load more is requested when scrolling stops with
                        // row 19 fully visible and the last step moved down. The cast to
                        // LinearLayoutManager works because GridLayoutManager extends it.
                        newsActionListener.onLoadMore();
                    }
                }
            }
        } );

        //新聞列表，項目被點擊
        recyclerView.addOnItemTouchListener( new ItemClickTouchListener( getContext(), recyclerView, itemTouchListener ) );
    }

    /**
     * A negative position is ignored. Only NewsData rows are passed on as onNewsClick, so loading,
     * empty and hot rows do nothing on tap.
     */
    private ItemClickTouchListener.ItemClickCallback itemTouchListener = new ItemClickTouchListener.ItemClickCallback()
    {
        @Override
        public void onItemClick( View view, int position )
        {
            if(position<0)return;

            if( newsList.get(position).type== SmartNewsData.Type.NewsData )
            {
                if( newsActionListener != null )
                {
                    newsActionListener.onNewsClick( position );
                }
            }
        }

        @Override
        public void onItemLongClick( View view, int position )
        {
            // Do nothing.
        }
    };

    /**
     * Given to the adapter; each index it reports is passed to the parent as onItemChanged.
     */
    private OnItemClickListener itemClickForwarder = new OnItemClickListener()
    {
        @Override
        public void onItemClick( int index )
        {
            if( newsActionListener != null )
            {
                newsActionListener.onItemChanged( index );
            }
        }
    };

    @Override
    protected void applyTheme( View parent, ScreenAdapter screenAdapter )
    {
        pageHelper.adaptView( listLayout );
    }

    public OnNewsDataListener getDataListener()
    {
        return dataListener;
    }

    /**
     * Replaces the rows with the given list's elements and redraws. notifyAdapter skips the redraw
     * when the adapter is not built yet.
     */
    private OnNewsDataListener dataListener = new OnNewsDataListener()
    {
        @Override
        public void onDataChanged( ArrayList<SmartNewsData> data )
        {
            newsList.clear();
            newsList.addAll( data );
            notifyAdapter();
        }
    };

    private void notifyAdapter()
    {
        if( newsAdapter != null )
        {
            newsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        // The action listener is set only when the parent fragment implements
        // OnNewsActionListener; otherwise it stays null and news taps are dropped.
        Fragment parentFragment = getParentFragment();
        if( parentFragment instanceof OnNewsActionListener )
        {
            newsActionListener = (OnNewsActionListener)parentFragment;
        }
    }

    public interface OnNewsDataListener
    {
        void onDataChanged( ArrayList<SmartNewsData> data );
    }

    public interface OnNewsActionListener
    {
        void onNewsClick( int index );
        void onRefresh();
        void onLoadMore();
        void onItemChanged( int index );
    }

    public interface OnItemClickListener
    {
        void onItemClick( int index );
    }
}

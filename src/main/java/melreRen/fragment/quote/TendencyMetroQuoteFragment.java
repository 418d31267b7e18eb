/*
 * Shows one page of a watch-list as a grid of quote tiles, each with a title, price, change,
 * percent, volume and a mini trend chart. When the base class reports data ready, rebuildItems
 * copies the provider's quotes for this page into quotes, capped at rows times columns. It maps
 * each "serviceId_symbolId" key to its index in keyToPosition and builds the parallel items list
 * that GridAdapter draws, adding placeholder tiles for free packages. Symbols are subscribed
 * lazily: getView reports each drawn position to GridSelectionHelper2, whose itemUpdater registers
 * that symbol with requestQueue. A 500 ms runnable polls the quotes until all are ready, moving
 * some items between service ids 122 and 16, while update callbacks redraw a single visible tile
 * found by key.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper2;
import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.market.QuoteManager;
import app.model.OffsetTable;
import com.midero.wellaBex.R;
import app.quote2.StockItem;

import java.util.ArrayList;
import java.util.HashMap;

import melreRen.base.MBkUIFragment;
import melreRen.ui.MiniTendency.MiniTendencyView;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.VerticalScrollGridView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

/**
 * 自選股 頁面
 */
public class TendencyMetroQuoteFragment extends MBkUIFragment
{
    /**
     * Callbacks for taps, loading, grid height and update events. onAttach takes them from the
     * parent fragment or the activity, whichever implements this interface.
     */
    public interface Listener {

        public void onBuyClick( TendencyMetroQuoteFragment fragment);

        public void onMoreClick(TendencyMetroQuoteFragment fragment);

        public void onQuotesLoaded();

        /**
         * Receives the scaled grid height that rebuildItems computes from the number of rows the
         * page needs.
         */
        public void onHeightChanged( int height );

        //点击报价
        public void onQuoteClick( TendencyMetroQuoteFragment fragment, byte serviceId, String symbolId, boolean shift );

        //点击价格
        public void onPriceClick( byte serviceId, String symbolId, String symbolName, boolean shift,
                                   int column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType );

        //所有資料已更新
        public void onAllQuotesUpdated( TendencyMetroQuoteFragment fragment, ArrayList<StockItem> quotes );
    }

    /**
     * Supplies layout settings and page content. onAttach resolves it, and the activity replaces
     * the parent fragment when both implement it.
     */
    public interface DataProvider
    {
        // 允许更新报价
        public boolean isQuoteUpdateEnabled();

        // 每頁幾個row
        public int getRowCount();

        // 每列幾個column
        public int getColumnCount();

        //启用报价动画
        public boolean isQuoteAnimationEnabled();

        //启用/停用
        public boolean isSuspendColorEnabled();

        //free package
        public boolean isFreePackage();

        //空白頁圖檔
        public int getEmptyImageResource();

        /**
         * Passed straight to the grid in setupAdapter, together with the horizontal spacing below.
         */
        public int getVerticalSpacing();

        public int getHorizontalSpacing();

        /**
         * May return null, in which case setupAdapter leaves the grid's padding unchanged.
         */
        public android.graphics.Rect getPadding();

        //get stock object list data
        public ArrayList<StockItem> getQuotes(int page );

        //是否為帳號中有的商品
        public boolean isAccountService( byte serviceId );

        //是否可以show自選股data
        public boolean canShowPortfolio();

    }

    /**
     * Both are set in onAttach and cleared in onDetach. onDataReady and refreshRunnable call
     * through them without a null check, so those paths run only while the fragment is attached.
     */
    private DataProvider dataProvider = null;
    private Listener listener = null;

    /**
     * The host activity, captured in initViews. Tile inflation and drawable and colour lookups use
     * it.
     */
    private android.content.Context context = null;
    private VerticalScrollGridView gridView = null;
    private GridAdapter adapter = null;
    /**
     * Created in applyTheme. It scales design sizes, such as the 148 units per grid row, to the
     * device screen.
     */
    private ScreenAdapter displayScaler = null;

    //symbol key -> index in quotes
    private HashMap<String,Integer> keyToPosition = new HashMap<>();

    private int pendingIndex = -2;
    private Integer pendingRow = null;

    /**
     * Runs parallel to quotes: index i below quotes.size() holds quotes[i] as a kind 1 tile, and
     * free-package placeholders follow. An index stored in keyToPosition is therefore valid in
     * both lists.
     */
    private ArrayList<GridItem> items = new ArrayList<>();

    //class to save stock object list
    private ArrayList<StockItem> quotes;

    /**
     * -1 means no image has been read yet; rebuildItems applies the image only when the id is
     * neither -1 nor 0.
     */
    private int emptyImageRes = -1;
    //空白頁button
    private ImageButton refreshButton = null;
    //空白頁view(无数据)
    private LinearLayout emptyView = null;

    /**
     * Created once in rebuildItems and reused across rebuilds until onQuoteDisconnected drops it.
     * Its loaded set records which keys are currently registered with requestQueue.
     */
    private GridSelectionHelper2 subscription = null;

    /**
     * Runs refreshRunnable. It is created during field initialization, so it is bound to the
     * looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();
    View.OnClickListener buyClickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {
            // Only the empty-page button triggers onBuyClick; every click, from any view, is still
            // passed to the analytics tracker afterwards.
            if (v.getId() == R.id.emptyRefreshButton)
            {
                //空白頁button clicked
                listener.onBuyClick( TendencyMetroQuoteFragment.this );
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Maps a grid position to a subscription key, e.g. service 16 with symbol "ABC" gives
     * "16_ABC". Byte.toString and the (int) cast used elsewhere print the same decimal text, so
     * these keys match the keys in keyToPosition.
     */
    private GridSelectionHelper2.KeyProvider keyProvider = new GridSelectionHelper2.KeyProvider()
    {
        @Override
        public int count()
        {
            // Reports 0 while quotes is null, which is the case before the first rebuild and after
            // a disconnect.
            return quotes == null ? 0 : quotes.size();
        }

        @Override
        public String itemAt( int position )
        {
            if (quotes == null)
                return null;

            // A position past the end, or a null entry, yields a null key instead of throwing.
            if (position >= quotes.size())
                return null;

            StockItem stockItem = quotes.get( position );
            if (stockItem == null)
                return null;

            return Byte.toString(stockItem.serviceId) + "_" + stockItem.symbolId;
        }
    };

    /**
     * The helper calls this for each position it treats as visible. It returns true only when it
     * has just registered the symbol, and false when the position is out of range, there is no
     * request queue, or the key is already loaded.
     */
    private GridSelectionHelper2.GridItemUpdater itemUpdater = new GridSelectionHelper2.GridItemUpdater()
    {
        // Holds the last item processed and is overwritten on each call, so it carries no state
        // between positions.
        StockItem      item = null;

        @Override
        public boolean isVisible( int position )
        {
            if (position < 0 || position >= quotes.size() )
                return false;
            if (requestQueue == null)
                return false;

            item = quotes.get(position);
            String key = subscription.keyOf(item);
            if (subscription.isLoaded(key) == true)
                return false;

            // After registering, it copies whatever data and market status requestQueue already
            // holds into the item, so the tile can be drawn before the next update callback
            // arrives.
            requestQueue.regSymbol(item.serviceId, item.symbolId);
            item.setSymbolInfo( requestQueue.getData(item.serviceId, item.symbolId));
            item.setExtraInfo( requestQueue.getMarketStatus(item.serviceId, item.symbolId));

            return true;
        }
    };

    View.OnClickListener rowClickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view)
        {
            // The position comes from the holder that getView stores as the view's tag, so it
            // always reflects the view's latest binding.
            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            int index = holder.position;

            if ((listener != null) && (index >= 0) && (index < items.size()))
            {
                GridItem item = items.get( index );
                if (null != item.item)
                {
                    listener.onQuoteClick( TendencyMetroQuoteFragment.this, item.item.serviceId, item.item.symbolId, false );
                }
                else
                {
                    // Tiles without a quote dispatch by kind: 3 goes to onMoreClick and 2 goes to
                    // onBuyClick. A kind 0 filler tile does nothing.
                    if (item.kind == 3)
                    {
                        //free package
                        listener.onMoreClick( TendencyMetroQuoteFragment.this );
                    }
                    else if (item.kind == 2)
                    {
                        //empty slot
                        listener.onBuyClick( TendencyMetroQuoteFragment.this );
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler()
    {
        // Message 100 is posted by requestRowRefresh. It delivers onAllQuotesUpdated with the
        // current quotes list on this handler's thread rather than on the caller's.
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 100:

                    listener.onAllQuotesUpdated(TendencyMetroQuoteFragment.this, quotes );
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    //刷新runnable
    private Runnable refreshRunnable = new Runnable()
    {
        //每过 0.5 秒, 检查一下 quotes[] 的状态, 设法取得全部 quote object
        final int delayMillis = 500; //500ms

        @Override
        public void run()
        {
            // Reposts itself every 500 ms until allQuotesReady returns true. If quote updates are
            // disabled, it stops without reposting, and only onDataReady starts it again.
            if (dataProvider.isQuoteUpdateEnabled() == true)
            {
                //already collected
                if (allQuotesReady() == true )
                {
                    // Removing callbacks also drops any copy of this runnable still queued, for
                    // example a second chain started by another onDataReady.
                    handler.removeCallbacks(this);
                    return;
                }
                //not yet
                handler.postDelayed(this, delayMillis);
            }
        }
    };

    /**
     * Walks every quote on each tick and returns false if any item that is not yet full fails
     * tryConsume. Along the way it redraws selected full items and moves items between service ids
     * 122 and 16. Items that are already full never make the result false.
     */
    private boolean allQuotesReady()
    {
        boolean ready = true;
        for (final StockItem item : quotes)
        {
            if (item.isFull() == true)
            {
                // A full item still marked selected has its 122 subscription dropped and its tile
                // redrawn; requestRowRefresh also clears the flag, so this happens only once per
                // selection.
                if (item.selected == true)
                {
                    requestRowRefresh( item );
                    String key = subscription.keyOf(item);
                    refreshRow((Integer) keyToPosition.get( key ));
                }

                continue;
            }

            // A failed tryConsume marks the page as not ready, but the loop continues so that
            // every item is still handled on this tick.
            if (item.tryConsume() == false)
            {
                ready = false;
                continue;
            }

            // An item under service 122 is switched to 16 and subscribed; a selected item under 16
            // is switched back to 122. Because of the continue statements, an item takes at most
            // one of these branches per tick.
            if (item.serviceId == 122)
            {
                activatePendingRow( item );
                continue;
            }

            if ((item.serviceId == 16) && (item.selected == true))
            {
                releaseRow( item );
                continue;
            }
        }

        return ready;
    }

    //return page index
    private int getPageIndex()
    {
        // Reads the "PageIndex" argument; it falls back to 0 when the fragment has no arguments or
        // the key is absent.
        if (this.getArguments() == null)
            return 0;

        return this.getArguments().getInt("PageIndex", 0);
    }

    /**
     * Rebuilds the page from scratch. It drops the old quotes, items and key map but does not
     * unsubscribe anything, so the subscriptions in the helper's loaded set stay as they are.
     */
    private void rebuildItems()
    {
        if (dataProvider == null)
            return;

        // Creates the adapter lazily if initViews could not create it earlier because no provider
        // was available yet.
        if (adapter == null)
            setupAdapter();

        if (quotes != null)
            quotes = null;

        if (items != null)
            items.clear();
        keyToPosition.clear();

        ArrayList<StockItem> model = new ArrayList<>();
        model.clear();
        //getting all 自選股list
        model.addAll( dataProvider.getQuotes(getPageIndex()) );
        // Caps the page at rows times columns; e.g. 10 quotes on a 2-row, 3-column page keep only
        // the first 6. A capacity of 0 skips both the cap and the height callback, which also
        // avoids dividing by a zero column count.
        int prefetchCount = model.size();
        int maxCapacity = dataProvider.getRowCount() * dataProvider.getColumnCount();
        if (maxCapacity != 0)
        {
            if (prefetchCount > maxCapacity)
                prefetchCount = maxCapacity;
            if (listener != null)
            {
                // Rounds the row count up: 7 quotes in 2 columns give 3 full-height rows, so 444
                // units are passed to scaleY before onHeightChanged.
                int pageRowCount = prefetchCount / dataProvider.getColumnCount();
                if (prefetchCount % dataProvider.getColumnCount() != 0)
                    ++pageRowCount;
                int requiredHeight = 148 * pageRowCount;
                requiredHeight = displayScaler.scaleY(requiredHeight);
                listener.onHeightChanged(requiredHeight);
            }
        }
        // 存進自己的 quotes
        quotes = new ArrayList<>( model.subList( 0, prefetchCount ));

        // The empty page appears only when the provider allows portfolio display and the page has
        // no quotes. In every other case the grid is shown, even when it has no tiles.
        if(     (true == dataProvider.canShowPortfolio())
                && (0 == prefetchCount) )
        {
            //帳號下沒有data時,show空白頁
            emptyView.setVisibility(View.VISIBLE);

            if( (-1 != emptyImageRes) && (0 != emptyImageRes) )
            {
                refreshButton.setImageResource( emptyImageRes );
            }
            gridView.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }

        if (subscription == null)
        {
            // Built only once, so the same helper and its loaded set survive page rebuilds until a
            // disconnect clears them.
            subscription = new GridSelectionHelper2( 1, keyProvider, itemUpdater );
        }

        for( int i = 0; i < prefetchCount; ++i )
        {
            StockItem stockItem = quotes.get(i);
            // Entries under service -15 are drawn as tiles but never enter keyToPosition, so
            // update callbacks cannot redraw them, and unsubscribeAll skips them.
            if (stockItem.serviceId != -15)
            {
                String key = (int) stockItem.serviceId + "_" + stockItem.symbolId;
                //map symbol to it's index at 'quotes'
                keyToPosition.put(key, i);
            }

            // Each quote becomes a kind 1 tile at the same index it has in quotes.
            GridItem item = new GridItem();
            item.item = stockItem;
            item.kind = 1;

            items.add(item);
        }

        //free package
        if (dataProvider.isFreePackage() == true)
        {
            //count%2
            if (0 != prefetchCount % 2)
            {
                // An odd quote count gets a kind 0 filler first. For example, 5 quotes put the
                // filler at index 5, the empty slot at 6 and the image at 7, giving 8 items in
                // all.
                GridItem item = new GridItem();
                item.item = null;
                item.kind = 0;
                items.add(item);
            }

            {
                //empty
                GridItem item = new GridItem();
                item.item = null;
                item.kind = 2;
                items.add(item);
            }

            {
                //bottom image
                GridItem item = new GridItem();
                item.item = null;
                item.kind = 3;
                items.add(item);
            }
        }

        // Tells the grid to reread items, which rebinds the visible tiles and starts new
        // subscriptions through getView.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Applies the provider's columns, spacing and padding to the grid, then replaces the adapter.
     * It needs gridView, which is only set in initViews.
     */
    private void setupAdapter()
    {
        if (dataProvider == null)
            return;

        gridView.setOverScrollMode( View.OVER_SCROLL_NEVER );
        gridView.setNumColumns(dataProvider.getColumnCount());
        gridView.setHorizontalSpacing(dataProvider.getHorizontalSpacing());
        gridView.setVerticalSpacing(dataProvider.getVerticalSpacing());
        if (dataProvider.getPadding() != null)
        {
            Rect padding = dataProvider.getPadding();
            gridView.setPadding(padding.left, padding.top, padding.right, padding.bottom );
        }

        adapter = null;
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Synchronized because quote callbacks may arrive off the UI thread. The columnCode serves as
     * the service id in the key. When rows are reported and the item is still selected, its 122
     * subscription is dropped first, and then the tile is redrawn.
     */
    private synchronized void refreshQuote( byte columnCode, String symbolID, ArrayList<Integer> rows )
    {
        String key = (int) columnCode + "_" + symbolID;
        if (rows.size() > 0)
        {
            Integer position = keyToPosition.get(key);
            if (position != null)
            {
                StockItem quote = quotes.get(position);
                if( quote.selected == true )
                {
                    requestRowRefresh( quote );
                }
            }
        }

        // Keys for symbols that are not on this page, and for entries under -15, are ignored.
        if ((keyToPosition == null) || (keyToPosition.get( key ) == null))
        {
            return;
        }

        Integer position = keyToPosition.get( key );
        refreshRow(position);
    }

    /**
     * Unregisters each key the helper has loaded, then resets the helper. Tiles that are drawn
     * again later resubscribe through itemUpdater.
     */
    private void unsubscribeAll()
    {
        // 報價sub/unsub控制
        if (quotes == null)
            return;
        for( StockItem item : quotes )
        {
            if(     ((item == null) || (item.serviceId == -15)) )
            {
                continue;
            }

            String key = Byte.toString(item.serviceId) + "_" + item.symbolId;
            if (subscription.isLoaded(key) == true)
            {
                requestQueue.unRegSymbol( item.serviceId, item.symbolId );
            }
        }
        subscription.reset();
    }

    /**
     * Captures the position and column when the tile is bound. The title reports column 47, and
     * the quote area reports 83 or 0. onPriceClick is always called with shift false and the NONE
     * bid/ask type.
     */
    class ItemClickListener implements View.OnClickListener
    {
        private int position = 0;
        private int column   = 0;

        ItemClickListener( int position, int column )
        {
            this.position = position;
            this.column = column;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view)
        {
            if( (listener != null)
                    && (position >= 0)
                    && (position < items.size()) )
            {
                GridItem item = items.get( position );
                if (null != item.item)
                {
                    listener.onPriceClick( item.item.serviceId, item.item.symbolId, item.item.name, false,
                            column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
                }
                else
                {
                    if (item.kind == 3)
                    {
                        //free package
                        listener.onMoreClick( TendencyMetroQuoteFragment.this );
                    }
                    else if (item.kind == 2)
                    {
                        //empty slot
                        listener.onBuyClick( TendencyMetroQuoteFragment.this );
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * The kind values, as this class uses them: 1 is a quote tile, 0 a blank filler, 2 the empty
     * buy slot and 3 the free-package image.
     */
    private class GridItem
    {
        StockItem item = null;
        int           kind = 1;
    }

    /**
     * Stored as the tag of each recycled tile view. getView updates position on every bind, so the
     * listeners read the tile's current index.
     */
    static class ItemViewHolder
    {
        ConstraintLayout container = null;
        ConstraintLayout quoteLayout = null;
        View trendBar = null;

        TextView         titleView = null;
        TextView         priceView = null;
        TextView         diffView = null;
        TextView         percentView = null;
        TextView         volumeView = null;

        MiniTendencyView tendencyView = null;
        TextView         placeholderView = null;

        int              position = 0;
    }

    /**
     * Redraws a tile only when it is on screen. The child index is the position minus the first
     * visible position; e.g. position 9 with 6 first visible gives child 3. Off-screen tiles are
     * skipped and are bound again by the next getView. Passing blink true lets the fade run when
     * animation is enabled.
     */
    private void refreshRow(int position)
    {
        if( (adapter == null) || (gridView == null) )
        {
            return;
        }

        GridItem item = items.get( position );
        {
            int firstPosition = gridView.getFirstVisiblePosition();
            int visibleIndex  = position - firstPosition;
            View itemView = gridView.getChildAt( visibleIndex );
            if (itemView == null)
            {
                return;
            }

            ItemViewHolder holder = (ItemViewHolder) itemView.getTag();
            adapter.bindQuoteRow(position, itemView, holder, item.item, true );
        }
    }

    //for terminate animation & set view to invisible
    public class FadeOutListener implements AlphaAnimation.AnimationListener
    {
        /**
         * The view whose alpha is set at the start and end of the animation.
         */
        View target = null;

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Setting alpha to 0 at the end keeps the view transparent after the animation
            // finishes, rather than returning to its previous alpha.
            target.setAlpha(0.0f);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            target.setAlpha(1.0f);
        }

        public FadeOutListener( View view )
        {
            target = view;
        }
    }

    //for initial animation
    private void fadeOut(View view)
    {
        // Fades from fully opaque to fully transparent over 500 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation( 1.0f, 0.0f );
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new FadeOutListener(view));
        view.startAnimation(alphaAnimation );
    }

    class GridAdapter extends BaseAdapter
    {
        /**
         * Requires the quote together with non-empty minute data and a non-empty section-time
         * table.
         */
        private boolean hasData(SymbolQuote quote, MinData minData, OffsetTable tableData)
        {
            return (quote != null) && (minData != null) && (minData.getCount() != 0) && (tableData != null) && (tableData.count != 0);
        }

        private void bindPrice( ItemViewHolder holder, SymbolQuote quote, MinData minData, OffsetTable tableData)
        {
            if (!hasData(quote, minData, tableData))
            {
                return;
            }

            // When any of the data is missing or empty, the chart is left as it is rather than
            // cleared.
            holder.tendencyView.setData(quote, minData, tableData);
        }

        /**
         * Fills one quote tile: title text and colour, price, change and percent, trend colouring,
         * volume, the mini chart and click listeners. It is called by getView with blink false and
         * by refreshRow with blink true.
         */
        public void bindQuoteRow(final int position, View itemView, ItemViewHolder holder, final StockItem item, Boolean blink )
        {
            BidAskPresenter presenter = null;

            holder.quoteLayout.setVisibility(View.VISIBLE);
            holder.placeholderView.setVisibility(View.GONE);
            if ((dataProvider.isQuoteAnimationEnabled() == true)&&(blink == true))
            {
                fadeOut(itemView);
            }

            // With no symbol info, the quote layout is shown with its placeholder hidden, but no
            // fields are bound.
            if (item.symbolInfo == null)
                return;

            boolean is_sysdata = SymbolColors.isFlagged( item.serviceId, item.symbolId );

            String displaySymbolName = item.name;

            //strategy default
            boolean isStrategy = false;

            //get sysdata symbol name
            String sysDataTitle = item.symbolInfo.getText(47);
            // Symbols of account services keep their own name; any other symbol prefers the
            // non-empty text of field 47.
            if (dataProvider != null)
            {
                isStrategy = dataProvider.isAccountService(item.serviceId);

                if ((isStrategy == false) && (sysDataTitle != null) && (!sysDataTitle.isEmpty()))
                    displaySymbolName = sysDataTitle;
            }

            if ((displaySymbolName != null) && (!displaySymbolName.isEmpty()))
            {
                //設定 symbol's title
                holder.titleView.setTextColor(Color.WHITE);
                // Under service 16, symbols that are not flagged show their name followed by the
                // symbol id unless the name is already a symbol code; e.g. name "Gold" with id
                // "X1" shows "Gold X1". Service 122 applies the same rule. Everything else shows
                // the name alone.
                if (is_sysdata ==false && item.serviceId == 16)
                {
                    if(TextSizer.isSymbolCode(displaySymbolName))
                    {
                        holder.titleView.setText(displaySymbolName);
                    }else
                    {
                        holder.titleView.setText(displaySymbolName+" "+item.symbolId);
                    }
                }else if(item.serviceId == 122 && !TextSizer.isSymbolCode(displaySymbolName))
                {
                    holder.titleView.setText(displaySymbolName+" "+item.symbolId);
                }else
                {
                    holder.titleView.setText(displaySymbolName);
                }
            }
            else
            {
                if (item.symbolId != null)
                    holder.titleView.setText(item.symbolId);
                else
                    holder.titleView.setText("");
            }

            //title 字體 自行縮放
            TextSizer.fitTextSize( displayScaler, holder.titleView, holder.titleView.getWidth(), 16.0, 13.0 );
            // A new presenter is built on every bind. It decides below whether the bid/ask fields
            // are used.
            presenter = new BidAskPresenter( item.symbolInfo, item.extraInfo );
            //set title textColor
            presenter.applyTitleColor(holder.titleView);
            // After the presenter's colour, the title colour is set again: red when the symbol has
            // no-trade flags and suspend colouring is enabled, otherwise by service id.
            if(item.symbolInfo.hasNoTradeFlags() && dataProvider!=null && dataProvider.isSuspendColorEnabled())
                holder.titleView.setTextColor(SymbolColors.colorRed);
            else
            switch(item.serviceId)
            {
                case 15:
                case 22:
                    holder.titleView.setTextColor(SymbolColors.colorPaleGray);
                    break;
                case 122:
                    holder.titleView.setTextColor(SymbolColors.colorCyan);
                    break;
                default:
                    holder.titleView.setTextColor(Color.WHITE);
                    break;
            }

            //根據 Bid/Ask 取得不同的資料
            if( (presenter.hasBidAsk() == true) && (0.0 != item.symbolInfo.getValue(84)))
            {
                //有 Bid/Ask 資料
                PriceTextView.bindPriceDefault(holder.priceView, item.symbolInfo, 83);
                // With bid/ask data and a nonzero field 84, the price comes from field 83, and
                // change and percent from fields 116 and 117 at a scaled size of 11.
                PriceTextView.bindPriceSignedDefault(holder.diffView, item.symbolInfo, 116, getActivity(),  displayScaler.scaleY(11.0));
                PriceTextView.bindPriceSignedDefault( holder.percentView, item.symbolInfo, 117, getActivity(), displayScaler.scaleY(11.0) );
            }
            else
            {
                //沒有 Bid/Ask 資料
                PriceTextView.bindPriceDefault(holder.priceView, item.symbolInfo, 0);
                // Otherwise the price comes from field 0 and is coloured by ChangeFormatter, while
                // change and percent come from fields 6 and 7 at a scaled size of 12.
                new ChangeFormatter( item.symbolInfo ).applyTo(holder.priceView);
                PriceTextView.bindPriceSignedDefault( holder.diffView, item.symbolInfo, 6, getActivity(), displayScaler.scaleY(12.0) );
                PriceTextView.bindPriceSignedDefault( holder.percentView, item.symbolInfo, 7, getActivity(), displayScaler.scaleY(12.0) );
            }

            holder.diffView.setCompoundDrawablePadding( displayScaler.scaleY( 2.0 ));
            // Wraps the text that was just bound in parentheses, e.g. "1.25" becomes "(1.25)",
            // before the text size is fitted.
            holder.percentView.setText(String.format("(%s)", holder.percentView.getText()));

            TextSizer.fitTextSize( displayScaler, holder.priceView, holder.priceView.getWidth(), 18.0, 14.0 );
            // Change and percent each fit into half the container's width, between 12 and 10
            // before scaling.
            TextSizer.fitTextSize( displayScaler, holder.diffView, holder.container.getWidth() / 2, 12.0, 10.0 );
            TextSizer.fitTextSize( displayScaler, holder.percentView, holder.container.getWidth() / 2, 12.0, 10.0 );

            Drawable right = null;
            boolean isCross = false;
            int trend;
            //漲跌符號
            if( (presenter.hasBidAsk() == true)
                    && (0.0 != item.symbolInfo.getValue( 83 )) )
            {
                // The trend uses field 83 when bid/ask is present and field 83 is nonzero,
                // otherwise field 0.
                trend = item.symbolInfo.getTrendState(83);
            }
            else
                trend = item.symbolInfo.getTrendState(0);

            //set once
            holder.quoteLayout.setBackgroundColor(Color.TRANSPARENT);
            // Background and alpha are reset on every bind, because a recycled view may still
            // carry the limit background or the 0.7 alpha of an earlier tile.
            holder.quoteLayout.setAlpha(1.0f);
            switch( trend )
            {
                // Trend 3 greys the numbers, dims the tile over the limit-up background and adds
                // the up arrow only when the trend of field 6 is 0.
                case 3 :
                    holder.priceView.setTextColor(SymbolColors.colorLightGray);
                    holder.diffView.setTextColor(SymbolColors.colorLightGray);
                    holder.percentView.setTextColor(SymbolColors.colorLightGray);
                    holder.quoteLayout.setBackgroundResource( R.drawable.limitUpBackground );
                    holder.quoteLayout.setAlpha(0.7f);

                    //色條
                    holder.trendBar.setBackgroundResource( R.drawable.trendBarFlat );

                    if (item.symbolInfo.getTrendState( 6 ) != 0)
                    {
                        break;
                    }

                    right = ContextCompat.getDrawable(context, R.drawable.limitUpArrow );
                    break;
                case 1 :
                    holder.trendBar.setBackgroundResource( R.drawable.trendBarUp );
                    break;
                case 0 :
                    holder.trendBar.setBackgroundResource( R.drawable.trendBarDown );
                    break;
                // Trend 4 mirrors trend 3 with the limit-down background, and adds the down arrow
                // only when the trend of field 6 is 1.
                case 4 :
                    holder.priceView.setTextColor(SymbolColors.colorLightGray);
                    holder.diffView.setTextColor(SymbolColors.colorLightGray);
                    holder.percentView.setTextColor(SymbolColors.colorLightGray);
                    holder.quoteLayout.setBackgroundResource( R.drawable.limitDownBackground );
                    holder.quoteLayout.setAlpha(0.7f);

                    holder.trendBar.setBackgroundResource( R.drawable.trendBarFlat );
                    if (item.symbolInfo.getTrendState( 6 ) != 1)
                    {
                        break;
                    }

                    right = ContextCompat.getDrawable(context,  R.drawable.limitDownArrow );
                    break;
                default :
                    holder.trendBar.setBackgroundResource( R.drawable.trendBarFlat );
                    break;
            }//--switch( trend )

            if( right != null )
            {
                // setCompoundDrawables uses the drawable's own bounds, so they are set to a square
                // of 12 scaled units first.
                right.setBounds(0, 0, displayScaler.scaleY(12.0), displayScaler.scaleY(12.0));
                holder.diffView.setCompoundDrawables(null, null, right, null);
            }

            // border of price
            holder.priceView.setBackgroundResource( R.drawable.priceBorder );

            // 成交量相關
            if( QuoteManager.isIndexSymbol(item.serviceId, item.symbolId) == true )
            {
                // Index symbols outside service 122 show the divided text of field 100; index
                // symbols under 122 show field 1 in K/M form, and every other symbol shows the
                // display text of field 1.
                if( item.serviceId != 122 )
                    holder.volumeView.setText(item.symbolInfo.getDividedText(100, ""));
                else
                    VolumeTextUtil.setKMVolume(holder.volumeView, item.symbolInfo.getDividedText(1, ""));
            }
            else
            {
                VolumeTextUtil.setKMVolume(holder.volumeView, item.symbolInfo.getDisplayText(1));
            }

            // Adds the volume label in front of the text that was just set, then fits the combined
            // string to the view's width.
            holder.volumeView.setText( String.format("%s%s", getString( R.string.volumeLabel ),holder.volumeView.getText()));
            TextSizer.fitTextSize( displayScaler, holder.volumeView, holder.volumeView.getWidth(), 12.0, 10.0 );

            // Minute data and section times from requestQueue feed the mini chart through
            // bindPrice.
            MinData quoteObject = requestQueue.getMinuteData(item.serviceId, item.symbolId);
            OffsetTable tableObject = requestQueue.getSectionTime(item.serviceId, item.symbolId);

            bindPrice( holder, item.symbolInfo, quoteObject, tableObject );

            // New listeners are attached on each bind, so a recycled view always reports its
            // current position and column.
            holder.titleView.setOnClickListener( new ItemClickListener( position, 47 ));

            int column = 0;
            if( (presenter.hasBidAsk() == true) && (0.0 != item.symbolInfo.getValue( 83 )))
                column = 83;

            holder.quoteLayout.setOnClickListener( new ItemClickListener( position, column ));

        }//--bindRow()

        /**
         * Hides the quote layout but keeps its space, then shows the image for an empty slot (kind
         * 2) or a free package (kind 3). A filler tile shows nothing.
         */
        public void bindSpecialRow(View view, ItemViewHolder holder, GridItem item )
        {
            holder.quoteLayout.setVisibility(View.INVISIBLE);
            holder.quoteLayout.setBackgroundColor(Color.TRANSPARENT);

            if (item.kind == 2)
            {
                //empty
                holder.placeholderView.setVisibility(View.VISIBLE);
                holder.placeholderView.setBackgroundResource(R.drawable.emptySlotImage);
            }
            else if (item.kind == 3)
            {
                //free package
                holder.placeholderView.setVisibility(View.VISIBLE);
                holder.placeholderView.setBackgroundResource(R.drawable.freePackageImage);
            }
            else
            {
                holder.placeholderView.setVisibility(View.GONE);
            }
        }

        public GridAdapter()
        {}

        @Override
        public int getCount()
        {
            if (items != null)
                return items.size();

            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            if (items != null)
                return items.get(position);

            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reports the position to the helper before binding, which can subscribe the symbol and
         * fill its data in time for this bind.
         */
        @Override
        public View getView(int position, View itemView, ViewGroup parent)
        {
            if (subscription != null)
                subscription.updateRange(position);

            ItemViewHolder holder;
            // Inflation, view lookup, scaling and chart setup happen only when a view is first
            // created; recycled views reuse the holder from their tag.
            if (itemView == null)
            {
                holder = new ItemViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                itemView = inflater.inflate(R.layout.tendencyMetroQuoteItem, parent, false);

                //layout
                holder.container = (ConstraintLayout) itemView.findViewById(R.id.itemContainer );
                holder.quoteLayout = (ConstraintLayout) itemView.findViewById(R.id.quoteLayout);
                holder.trendBar = (View) itemView.findViewById(R.id.trendBar); //色阶view
                //symbol's title
                holder.titleView = (TextView) itemView.findViewById(R.id.titleText);
                //price
                holder.priceView = (TextView) itemView.findViewById(R.id.priceText);
                //漲跌
                holder.diffView = (TextView) itemView.findViewById(R.id.diffText);
                //漲跌幅
                holder.percentView = (TextView) itemView.findViewById(R.id.percentText);
                //volume
                holder.volumeView = (TextView) itemView.findViewById(R.id.volumeText);
                //mini tendency chart
                holder.tendencyView = (MiniTendencyView) itemView.findViewById(R.id.miniTendencyView);
                //empty / free package slot
                holder.placeholderView = (TextView) itemView.findViewById(R.id.placeholderText);

                //init adapt scale layout width & height
                displayScaler.adaptView(holder.container);
                //init adapt scale text sizes
                displayScaler.adaptTextView(holder.titleView);
                displayScaler.adaptTextView(holder.priceView);
                displayScaler.adaptTextView(holder.diffView);
                displayScaler.adaptTextView(holder.percentView);
                displayScaler.adaptTextView(holder.volumeView);
                //init adapt scale mini tendency chart
                displayScaler.adaptView(holder.tendencyView);
                holder.tendencyView.setMaxDisplayTickRatio(0.5);
                //set background color
                holder.tendencyView.setBackgroundColor(ContextCompat.getColor( context, R.color.tendencyBackground ));

                itemView.setTag(holder);
            }
            else
                holder = (ItemViewHolder) itemView.getTag();

            // Positions beyond items return the view unbound.
            if (items.size() <= position)
                return itemView;

            holder.position = position;

            GridItem model = items.get( position );
            // Any tile that is not kind 1, or that has no quote, is drawn as a special tile.
            if ((model.kind != 1) || (model.item == null))
            {
                bindSpecialRow(itemView, holder, model);
                return itemView;
            }

            // Blink is false here so that scrolling and full refreshes do not trigger the fade.
            bindQuoteRow( position, itemView, holder, model.item, false );
            return itemView;
        }
    }//--class GridAdapter

    //--------------------------------------------------------------------------------
    // life cycle
    //--------------------------------------------------------------------------------

    @Override
    protected void onDataReady()
    {
        // The order matters: quotes must be rebuilt before polling starts, and before the host is
        // told the quotes are loaded.
        rebuildItems();
        handler.post(refreshRunnable);
        listener.onQuotesLoaded();
    }

    @Override
    protected void onQuoteDisconnected()
    {
        // Unsubscribing comes first because it iterates quotes, which is cleared a few lines
        // below.
        unsubscribeAll();
        //clear stock items
        items.clear();
        keyToPosition.clear();
        //reset
        subscription = null;
        //erase quotes
        quotes = null;
        // Stops polling, since quotes is now null.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.tendencyMetroQuoteFragment;
    }

    @Override
    protected void initChildFragments( FragmentManager fm, View root )
    {
    }

    @Override
    protected void initViews( LayoutInflater inflater, View root )
    {
        // Looks up the empty page and the grid. The empty page is hidden at once unless the
        // package is free; rebuildItems sets the final visibility later.
        context = getActivity();

        //empty view
        refreshButton = (ImageButton) root.findViewById(R.id.emptyRefreshButton);
        refreshButton.setOnClickListener( buyClickListener );
        //empty layout
        emptyView = (LinearLayout) root.findViewById(R.id.emptyLayout);
        gridView = (VerticalScrollGridView) root.findViewById(R.id.tendencyGrid);
        if(     (dataProvider != null)
                && (dataProvider.isFreePackage() != true))
        {
            emptyView.setVisibility(View.GONE);
        }

        if (items != null)
            items.clear();

        // Creates the adapter now when a provider is attached; otherwise rebuildItems creates it
        // later.
        setupAdapter();
    }

    @Override
    protected void setupListeners( View root )
    {
        // Reads the empty-page image id once; rebuildItems applies it whenever the page is empty.
        if (dataProvider != null)
            emptyImageRes = dataProvider.getEmptyImageResource();
    }

    /**
     * Creates displayScaler from the activity. Height calculation and all tile scaling in this
     * class depend on it.
     */
    @Override
    protected void applyTheme(View root, ScreenAdapter scaler)
    {
        // create display scaler
        displayScaler = ScaledScreenAdapter.getScaledInstance( getActivity() );
        displayScaler.adaptView(refreshButton);
    }

    //--------------------------------------------------------------------------------
    // model quote status changed
    //--------------------------------------------------------------------------------

    @Override
    public void onSymbolsChanged(byte columnCode, String symbolID, ArrayList<Integer> rows)
    {
        // Changed and updated symbols are handled the same way, through refreshQuote.
        refreshQuote( columnCode, symbolID, rows);
    }

    @Override
    public void onSymbolsUpdated(byte columnCode, String symbolID, ArrayList<Integer> rows)
    {
        refreshQuote( columnCode, symbolID, rows);
    }

    @Override
    public void onDataReset()
    {
        // Drops every subscription but keeps quotes. Notifying the adapter rebinds the visible
        // tiles, which subscribe again through getView.
        unsubscribeAll();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onSymbolAdded(byte columnCode, String symbolID)
    {
        // A newly added symbol simply redraws its tile when it belongs to this page.
        String key = (int) columnCode + "_" + symbolID;
        if ((keyToPosition == null) || (keyToPosition.get( key ) == null))
        {
            return;
        }

        Integer position = keyToPosition.get( key );
        refreshRow(position);
    }

    //--------------------------------------------------------------------------------
    // MBkUIFragment interface
    //--------------------------------------------------------------------------------

    @Override
    public void onTickUpdated(byte columnCode, String symbolID)
    {
        // Tick updates redraw only the matching tile, and only when it is visible.
        String key = (int) columnCode + "_" + symbolID;
        if ((keyToPosition == null) || (keyToPosition.get( key ) == null))
        {
            return;
        }

        Integer position = keyToPosition.get( key );
        refreshRow(position);
    }//--onTickUpdated()

    @Override
    public void onAttach( Activity a )
    {
        super.onAttach( a );

        // The parent fragment is checked first and the activity second, so an activity that
        // implements an interface takes precedence.
        Fragment parent = getParentFragment();
        if(     (parent != null)
                && (parent instanceof DataProvider) )
            dataProvider = (DataProvider) parent;

        if(     (parent != null)
                && (parent instanceof Listener) )
            listener = (Listener) parent;

        if( a instanceof DataProvider )
            dataProvider = (DataProvider) a;

        if( a instanceof Listener )
            listener = (Listener) a;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clears the host references along with itemUpdater.
        dataProvider = null;
        listener = null;
        this.itemUpdater = null;
    }

    @Override
    public void onSymbolCleared(byte columnCode, String symbolID)
    {
        String key = (int) columnCode + "_" + symbolID;
        if ((keyToPosition == null) || (keyToPosition.get( key ) == null))
        {
            return;
        }

        Integer position = keyToPosition.get( key );
        refreshRow(position);
    }

    private void releaseRow( final StockItem item )
    {
        // Moves a selected item from service 16 back to 122 and keeps its grid position; e.g. key
        // "16_ABC" becomes "122_ABC". The old key is unregistered if it was loaded, but the new
        // key is not subscribed here.
        String oldKey = subscription.keyOf(item);
        Integer position = keyToPosition.get( oldKey );
        if (position == null)
            return;

        if (subscription.isLoaded(oldKey) == true)
        {
            requestQueue.unRegSymbol(item.serviceId, item.symbolId);
            subscription.getLoaded().remove( oldKey );
        }

        item.serviceId = 122;
        item.selected = false;

        keyToPosition.remove( oldKey );
        String newKey = (int) item.serviceId + "_" + item.symbolId;
        keyToPosition.put( newKey, position );
    }

    private void requestRowRefresh( final StockItem item )
    {
        // Drops the 122 subscription of this symbol if it is loaded, clears the selected flag, and
        // posts message 100 so uiHandler reports all quotes to the listener.
        String oldKey = Byte.toString((byte) 122) + "_" + item.symbolId;
        if( subscription.isLoaded(oldKey) == true )
        {
            requestQueue.unRegSymbol( (byte) 122, item.symbolId );
            subscription.getLoaded().remove( oldKey );
        }

        item.selected = false;

        final Message message = new Message();
        message.what = 100;
        uiHandler.sendMessage(message);
    }

    private void activatePendingRow( final StockItem item )
    {
        // Moves an item from service 122 to 16, marks it selected and re-keys it under the same
        // position.
        String oldKey = subscription.keyOf(item);
        Integer position = keyToPosition.get( oldKey );

        if (position == null)
            return;

        item.serviceId = 16;
        item.selected = true;

        // 換key
        keyToPosition.remove( oldKey );
        String newKey = subscription.keyOf(item);
        keyToPosition.put( newKey, position );

        // When the new key is not yet loaded, the item is registered, its countdown is reset, its
        // data is filled from requestQueue, and the key is recorded as loaded, so a repeat call
        // does not register it twice.
        if (subscription.isLoaded(newKey) == false)
        {
            requestQueue.regSymbol(item.serviceId, item.symbolId);
            item.resetCountdown();
            item.setSymbolInfo( requestQueue.getData(item.serviceId, item.symbolId));
            item.setExtraInfo( requestQueue.getMarketStatus(item.serviceId, item.symbolId));

            subscription.getLoaded().add( newKey );
        }
    }
}

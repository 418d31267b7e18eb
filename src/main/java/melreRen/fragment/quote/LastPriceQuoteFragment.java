/*
 * Shows a scrolling list of quote rows whose data comes from a QuoteDataProvider, and reports taps
 * and list changes to a QuoteListener found in onAttach. Push callbacks do not draw anything. They
 * record the changed column indexes per "serviceId_symbolId" key in pendingUpdates. A background
 * thread posts a message to uiHandler every 100 ms, and dispatchPendingRows then rebinds only the
 * visible rows that quoteRowIndex maps those keys to. On the same thread, refreshQuotes can move
 * selected items between service ids 122 and 16, re-keying quoteRowIndex and registering or
 * unregistering symbols through requestQueue, while draroVik holds the set of loaded keys.
 * onDataReady and onDataReset start this cycle, and onQuoteDisconnected stops it.
 */
package melreRen.fragment.quote;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.colors.SymbolColors;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper2;
import ui.TextSizer;
import layout.ScreenAdapter;
import app.log.DebugLog;
import app.model.MixedNumber;
import com.midero.wellaBex.R;
import app.quote2.StockItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.BuySellBarView;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

/**
 * Implements View.OnClickListener only for the filter button; row and buy-cell taps go through the
 * adapter's rowClickListener.
 */
public class LastPriceQuoteFragment
   extends MBkUIFragment
   implements View.OnClickListener
{
   /**
    * Host callbacks; the host is either the parent fragment or the activity, whichever onAttach
    * finds.
    */
   public  interface QuoteListener
   {
      public void onFilterClicked();
      /**
       * In this class it is called only from the buy cell, with action 0 and price set to either 0
       * or the field tag 83.
       */
      public void onQuoteOrderRequested ( StockItem item, int action, int price, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType cmd );
      /**
       * Receives the live quotes list from the handler after clearItem deselects an item.
       */
      public void onQuotesChanged ( ArrayList<StockItem> quotes );
      /**
       * Sent on a row tap with action 0.
       */
      public void onItemActionClicked ( byte serviceId, String symbolId, int action );
      /**
       * Called last in onDataReady, after the list and the update thread are set up.
       */
      public void onPageShown();
   }

   /**
    * Supplies the list and display switches; isRefreshEnabled is polled from the update thread on
    * every pass.
    */
   public interface QuoteDataProvider
   {
      public boolean isRefreshEnabled();
      public boolean isPriceHighlightEnabled();
      public boolean isFlashEnabled();
      /**
       * The returned list is kept by reference in quotes, and refreshQuotes changes serviceId and
       * selected on its items in place.
       */
      public ArrayList<StockItem> getQuoteList();
      /**
       * -1 and 0 both mean keep the icon from the layout.
       */
      public int getFilterIconResId();
      /**
       * The empty view replaces the list only when this returns true and the list is null or
       * empty.
       */
      public boolean shouldShowEmptyView ();
   }

   /**
    * Set in onAttach and cleared in onDetach; reloadQuotes, fadeOutView and initViews call it
    * directly, so they need to run while it is set.
    */
   private QuoteDataProvider  quoteProvider = null;
   private QuoteListener      quoteListener = null;

   /**
    * Replaced by reloadQuotes; adapter positions, view tags and quoteRowIndex values are all
    * indexes into this list.
    */
   private ArrayList<StockItem>     quotes = null;

   private RecyclerView        quoteRecyclerView = null;
   private QuoteAdapter        quoteAdapter = null;
   /**
    * bindRowAt uses it to get the visible position range.
    */
   private LinearLayoutManager quoteLayoutManager = null;

   private LinearLayout        emptyView = null;

   private ImageButton            filterButton = null;

   // :: Thread 等候推播更新
   private   volatile HashMap<String, ArrayList<Integer>>     pendingUpdates = new HashMap<>();  // 暫存推播、每次更新畫面後清空
   /**
    * Maps the "serviceId_symbolId" key to a row index. reloadQuotes rebuilds it, and restoreItem
    * and moveItemToGroup re-key an entry when an item's serviceId changes, so pushes under the new
    * key still reach the same row.
    */
   private   HashMap<String, Integer>                         quoteRowIndex = new HashMap<>();
   /**
    * Loop condition of updateLoop; reloadQuotes sets it and stopUpdates clears it.
    */
   private   boolean                                          updatesRunning = false;            // 執行緒的旗標
   private   Thread                                           updateThread = null;               // 執行等候的執行緒

   // :: 以下用於自動註冊與取消
   private   GridSelectionHelper2                     draroVik = null;
   /**
    * Lets draroVik see the list as keys. For example, service 16 and symbol "2330" give "16_2330",
    * the same form as quoteRowIndex keys.
    */
   private   GridSelectionHelper2.KeyProvider         quoteSourceCallback = new GridSelectionHelper2.KeyProvider()
   {
      @Override
      public int count()
      {
         // A null list counts as zero rows.
         if ( quotes == null ) return 0;
         return quotes.size();
      }

      @Override
      public String itemAt( int index )
      {
         if ( quotes == null ) return null;
         // An index past the end returns null instead of throwing.
         if ( index >= quotes.size() ) return null;
         StockItem item = quotes.get( index );
         if ( item == null ) return null;
         return Integer.toString(item.serviceId) + "_" + item.symbolId;
      }
   };

   /**
    * Registers a visible row's symbol the first time it is seen. It returns true only when it has
    * just registered, and false when the key is already loaded, the index is out of range, or
    * requestQueue is null.
    */
   private GridSelectionHelper2.GridItemUpdater quoteChangeCallback = new GridSelectionHelper2.GridItemUpdater()
   {
      @Override
      public boolean isVisible( int index )
      {
         if ( quotes == null ) return false;
         if ( index < 0 || index >= quotes.size() ) return false;
         StockItem item = quotes.get( index );
         String  id = draroVik.keyOf( item );
         // This method does not add the key to draroVik's loaded set itself, unlike
         // moveItemToGroup.
         if ( false == draroVik.isLoaded( id ))
         {
            if (requestQueue != null)
            {
               requestQueue.regSymbol(item.serviceId, item.symbolId);
               // Current data and market status are copied onto the item right after registering,
               // so the next bind has something to show.
               item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
               item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));
               return true;
            }
         }
         return false;
      }
   };


   /**
    * Each pass first posts a dispatch message, then optionally runs refreshQuotes, then sleeps 100
    * ms. Changes made by refreshQuotes are therefore drawn on the next pass, and rows are redrawn
    * at most about ten times a second.
    */
   private Runnable updateLoop = new Runnable()
   {
      @Override
      public void run()
      {
         while( true == updatesRunning )
         {
            // A new Message is needed each pass, because one already queued must not be sent
            // again.
            Message message = new Message();
            message.what = WHAT_DISPATCH_PENDING_ROWS;

            uiHandler.sendMessage( message );

            try
            {
               // Checked for null because onDetach can clear the provider while this thread is
               // running.
               if ( null != quoteProvider && true == quoteProvider.isRefreshEnabled() )
                  refreshQuotes();

               // The flag is checked again so a stopped loop exits without sleeping first.
               if ( true == updatesRunning )
                  Thread.sleep( DISPATCH_PENDING_INTERVAL );
            }
            catch( InterruptedException ex )
            {
               DebugLog.logException("RDLog:", ex );
               break;
            }
         }
      }
   };

   /**
    * Synchronized on the fragment, like addPendingRows, stopUpdates and dispatchPendingRows, so
    * this pass never interleaves with a dispatch on the handler thread. A full, selected item is
    * cleared and queued for redraw. Otherwise, when tryConsume succeeds, a selected item at
    * service 122 moves to 16 and one at 16 returns to 122.
    */
   private synchronized void refreshQuotes()
   {
      if ( quotes == null ) return;
      for ( StockItem item : quotes )
      {
         if ( true == item.isFull() )
         {
            if ( true == item.selected )
            {
               clearItem( item );
               // A null column list makes dispatchPendingRows rebind the whole row without the
               // flash. The int cast produces the same text as Byte.toString, so the key matches
               // quoteRowIndex.
               pendingUpdates.put( (int)item.serviceId + "_" + item.symbolId, null );
            }
         }
         else if ( true == item.tryConsume() )
         {
            // 122 and 16 both fit in a byte, so the casts compare exact values.
            if ( item.serviceId == (byte)122 && true == item.selected )
               moveItemToGroup( item );
            else if ( item.serviceId == (byte)16 && true == item.selected )
               restoreItem( item );
         }
      }
   }


   /**
    * Runs from onDataReset. stopUpdates goes first, so the old keys are unregistered and the old
    * thread is interrupted before a new one starts.
    */
   private void startUpdates()
   {
      // :: 清理狀況以免有意外
      stopUpdates();

      // Must come before the thread starts, because it sets updatesRunning to true; without it the
      // new loop would exit at once.
      reloadQuotes();

      if ( quoteAdapter != null )
      {
         quoteAdapter.notifyDataSetChanged();
      }

      updateThread = new Thread(updateLoop);
      updateThread.start();
   }

   /**
    * Sets the view's alpha to 1 when the fade starts and to 0 when it ends. The flash is fully
    * visible during the animation, and the view stays hidden once the AlphaAnimation's temporary
    * transform is gone.
    */
   public class FadeAnimationListener
      implements Animation.AnimationListener
   {
      View targetView = null;

      public FadeAnimationListener ( View view )
      {
         targetView = view;
      }

      @Override
      public void onAnimationEnd (Animation animation )
      {
         targetView.setAlpha ( 0.0f );
      }

      @Override
      public void onAnimationRepeat (Animation animation )
      {
      }

      @Override
      public void onAnimationStart (Animation animation )
      {
         targetView.setAlpha ( 1.0f );
      }
   }

   /**
    * Fades the view from fully opaque to transparent over 500 ms, and only when the provider
    * enables flashing.
    */
   private void fadeOutView ( View view )
   {
      if ( false == quoteProvider.isFlashEnabled() ) return;
      // fade 0.5 秒
      AlphaAnimation fade = new AlphaAnimation( 1.0f, 0.0f );
      fade.setDuration( 500 );
      fade.setAnimationListener ( new FadeAnimationListener( view ));
      view.startAnimation(fade);
   }

   /**
    * Turns a service-16 row back to service 122 and deselects it, keeping its row. For example,
    * "16_2330" at row 3 is removed, its symbol is unregistered if it was loaded, and "122_2330" is
    * mapped to 3. Items not found in quoteRowIndex are left unchanged.
    */
   private void restoreItem( StockItem item )
   {
      // :: 先檢查這檔是否在列表中
      String key = draroVik.keyOf(item);
      Integer index = quoteRowIndex.get(key);
      if ( index != null )
      {
         if ( true == draroVik.isLoaded( key ))
         {
            // :: 已註冊、通知取消
            requestQueue.unRegSymbol( item.serviceId, item.symbolId );
            // Removed from the loaded set so draroVik no longer reports the old key as registered.
            draroVik.getLoaded().remove( key );
         }

         item.serviceId = (byte)122;
         item.selected = false;

         // :: 以新的 key 記錄列的 index
         quoteRowIndex.remove(key);
         key = Byte.toString(item.serviceId) + "_" + item.symbolId;
         quoteRowIndex.put(key, index);
      }
   }

   /**
    * Always unregisters the 122 key for the symbol, whatever the item's current serviceId, then
    * deselects it. It runs on the update thread, so the listener is notified through uiHandler and
    * not called directly.
    */
   private void clearItem( StockItem item )
   {
      String key = Byte.toString((byte)122) + "_" + item.symbolId;
      if ( true == draroVik.isLoaded( key ))
      {
         // :: 已註冊、通知取消
         requestQueue.unRegSymbol((byte)122, item.symbolId);
         draroVik.getLoaded().remove( key );
      }

      item.selected = false;

      // :: 只刷新畫面
      Message message = new Message();
      message.what = WHAT_UPDATE_QUOTE_GRID;
      uiHandler.sendMessage( message );
   }

   /**
    * Moves a row from service 122 to 16 and marks it selected, re-keying quoteRowIndex at the same
    * row. The 122 key is not unregistered here; clearItem does that later. The 16 key is
    * registered only if draroVik doesn't already hold it.
    */
   private void moveItemToGroup( StockItem item )
   {
      // :: 先檢查這檔是否在列表中
      String key = draroVik.keyOf(item);
      Integer index = quoteRowIndex.get(key);
      if ( index != null )
      {
         item.serviceId = (byte)16;
         item.selected = true;

         // :: 以新的 key 記錄列的 index
         quoteRowIndex.remove(key);
         key = draroVik.keyOf(item);
         quoteRowIndex.put(key, index);

         if ( false == draroVik.isLoaded( key ))
         {
            // :: Notify server with new service id and key
            requestQueue.regSymbol(item.serviceId, item.symbolId);

            item.resetCountdown();
            item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
            item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));

            // :: 註冊後更新快取
            draroVik.getLoaded().add( key );
         }
      }
   }

   final static int WHAT_UPDATE_QUOTE_GRID = 101;
   final static int WHAT_DISPATCH_PENDING_ROWS = 100;
   /**
    * Sleep between update passes, in milliseconds.
    */
   final static int DISPATCH_PENDING_INTERVAL = 100;  // miliseconds

   /**
    * Created without a looper, so it is bound to the looper of the thread that constructs the
    * fragment. Both message kinds posted from the update thread run there, where touching views is
    * allowed.
    */
   Handler uiHandler = new Handler ()
   {
      @Override
      public void handleMessage( Message msg )
      {
         switch( msg.what )
         {
         case WHAT_UPDATE_QUOTE_GRID: quoteListener.onQuotesChanged( quotes ); break;
         case WHAT_DISPATCH_PENDING_ROWS: dispatchPendingRows();  break;
         default: super.handleMessage(msg);
         }
      }
   };

   /**
    * Rebinds one row in place, without notifying the adapter, and only if the row is on screen.
    * The position is turned into a child index by subtracting the first visible position: with
    * rows 5 to 9 visible, row 7 is child 2. This relies on children being laid out in position
    * order. For an empty list both bounds are -1, so every row returns early.
    */
   private void bindRowAt( int rowIndex, ArrayList<Integer> columns )
   {
      int firstRowIndex = quoteLayoutManager.findFirstVisibleItemPosition();
      int lastRowIndex = quoteLayoutManager.findLastVisibleItemPosition();

      if ( rowIndex < firstRowIndex || rowIndex > lastRowIndex ) return;

      // Find ViewHolder for the required row
      int relativeIndex = rowIndex - firstRowIndex + 0;
      View hotRowView = quoteRecyclerView.getChildAt( relativeIndex );

      if ( hotRowView == null ) return;

      StockItem item = quotes.get( rowIndex );
      // A temporary holder wraps the existing child view. applyTextScaling is not run again, since
      // that view was already adapted when it was created.
      QuoteViewHolder holder = new QuoteViewHolder(hotRowView);
      quoteAdapter.bindRow(holder, item, columns );
   }

   /**
    * Loads the list, sets updatesRunning, rebuilds the row index, and switches between the list
    * and the empty view. The flag is set even when the list is null.
    */
   private void reloadQuotes()
   {
      quotes = quoteProvider.getQuoteList();

      updatesRunning = true;

      // :: 更新 row index lookup table
      quoteRowIndex.clear();

      if ( null != quotes )
      {
         for ( int index=0, size=quotes.size(); index < size; ++index )
         {
            StockItem  item = quotes.get(index);
            // If two rows share a key, the later index overwrites the earlier one.
            quoteRowIndex.put( Byte.toString(item.serviceId) + "_" + item.symbolId, index );
         }
      }

      // When the provider doesn't ask for it, an empty list just shows an empty RecyclerView.
      if (true == quoteProvider.shouldShowEmptyView())
      {
         if ( null == quotes || 0 == quotes.size())
         {
            emptyView.setVisibility(View.VISIBLE);
            quoteRecyclerView.setVisibility(View.GONE);
            return;
         }
      }

      emptyView.setVisibility(View.GONE);
      quoteRecyclerView.setVisibility(View.VISIBLE);
   }

   /**
    * Merges the pushed columns for one key until the next dispatch. For example, [0] and then [1,
    * 6] for "16_2330" become [0, 1, 6]. Duplicates are kept, which does not matter to the contains
    * check in bindRow. The first list for a key is stored as given, and later columns are appended
    * to it.
    */
   private synchronized void addPendingRows( byte serviceId, String symbolId, ArrayList<Integer> columns )
   {
      // :: 收到推播了、暫存待更新的欄位
      if (pendingUpdates == null) return;
      String key = Byte.toString( serviceId ) + "_" + symbolId;

      // This also replaces a null entry left by refreshQuotes, so the row is still redrawn, now
      // with a column list.
      if ( pendingUpdates.get(key) == null )
      {
         pendingUpdates.put( key, columns );
      }
      else
      {
         // :: 有其它欄位未更新
         ArrayList<Integer> pendingColumns = pendingUpdates.get( key );
         pendingColumns.addAll( columns );

         // :: 更新暫存中
         pendingUpdates.put( key, pendingColumns );
      }
   }

   /**
    * Returns without doing anything when requestQueue is null. Otherwise the flag is cleared
    * before the interrupt, so the loop can't start another pass. Then pending rows are dropped,
    * each loaded key in the list is unregistered, and draroVik's state is reset.
    */
   private synchronized void stopUpdates()
   {
      if ( requestQueue == null ) return;

      //:: reset 旗標
      updatesRunning = false;

      //:: 關閉執行緒
      if ( updateThread != null )
         updateThread.interrupt();

      //:: 清除暫存
      pendingUpdates.clear();

      // :: 取消所有列上報價的註冊
      if ( quotes != null )
      {
         for ( int index=0, size=quotes.size(); index < size; ++index )
         {
            StockItem item = quotes.get(index);
            String key = Byte.toString(item.serviceId) + "_" + item.symbolId;
            if ( true == draroVik.isLoaded( key ))
            {
               requestQueue.unRegSymbol( item.serviceId, item.symbolId );
            }
         }
      }

      if (draroVik != null)
         draroVik.reset();
   }

   /**
    * Runs on the handler thread. It rebinds the row for each pending key, then empties the map.
    * Keys with no row in quoteRowIndex are dropped, for example symbols not in the list or keys
    * from before a re-key.
    */
   public synchronized void dispatchPendingRows()
   {
      if ( quotes == null ) return;

      Set<Map.Entry<String, ArrayList<Integer>>>   entries = pendingUpdates.entrySet();
      for( Map.Entry<String, ArrayList<Integer>> entry : entries )
      {
         String key = entry.getKey();

         ArrayList<Integer> columns = pendingUpdates.get(key);
         Integer index = quoteRowIndex.get(key);

         if ( index != null )
         {
            bindRowAt( index, columns );
         }
      }

      pendingUpdates.clear();
   }

   //---------------------------------------------------------------------
   //	ViewHolder definition
   //---------------------------------------------------------------------

   public class QuoteViewHolder
      extends RecyclerView.ViewHolder
   {
      RelativeLayout rowView = null;
      TextView codeView = null;
      TextView nameView = null;
      LinearLayout changeLayout = null;
      /**
       * Despite its name, shows the signed value from field 6 or 116 in bindRow; nameView shows
       * the price and codeView the name.
       */
      TextView priceView = null;
      TextView changeView = null;
      LinearLayout volumeLayout = null;
      TextView volumeView = null;
      TextView openView = null;
      BuySellBarView  buySellBar = null;
      TextView        extraView = null;
      /**
       * Serves both as the buy tap target and as the flash overlay whose alpha bindRow and
       * fadeOutView control.
       */
      LinearLayout buyButtonView;

      /**
       * Looks up every cell view. It is used both for new holders and for the temporary holders in
       * bindRowAt.
       */
      public QuoteViewHolder( View itemView )
      {
         super( itemView );

         rowView = (RelativeLayout) itemView.findViewById( R.id.relativeLayoutRow );
         codeView = (TextView) itemView.findViewById( R.id.textViewCode );
         buyButtonView = (LinearLayout) itemView.findViewById( R.id.buy_cell_layout );
         nameView = (TextView) itemView.findViewById( R.id.textViewName );
         changeLayout = (LinearLayout) itemView.findViewById( R.id.change_cell_layout );
         priceView = (TextView) itemView.findViewById( R.id.textViewPrice );
         changeView = (TextView) itemView.findViewById( R.id.textViewChange );
         volumeLayout = (LinearLayout) itemView.findViewById( R.id.volume_cell_layout );
         volumeView = (TextView) itemView.findViewById( R.id.textViewVolume );
         openView = (TextView) itemView.findViewById( R.id.textViewOpen );
         buySellBar = (BuySellBarView) itemView.findViewById( R.id.buy_sell_bar_view );
         extraView = (TextView) itemView.findViewById( R.id.textViewExtra );
      }

      /**
       * Run once per created holder in onCreateViewHolder.
       */
      public void applyTextScaling (ScreenAdapter layoutHelper)
      {
         layoutHelper.adaptView( rowView );
         layoutHelper.adaptView( codeView );
         layoutHelper.adaptTextView( nameView );
         layoutHelper.adaptView( changeLayout );
         layoutHelper.adaptTextView( priceView );
         layoutHelper.adaptTextView( changeView );
         layoutHelper.adaptView( volumeLayout );
         layoutHelper.adaptTextView( volumeView );
         layoutHelper.adaptTextView( openView );
         layoutHelper.adaptView( buySellBar );
         layoutHelper.adaptTextView( extraView );
      }
   }

   //---------------------------------------------------------------------
   //	Custom Adapter
   //---------------------------------------------------------------------

   public class QuoteAdapter
      extends RecyclerView.Adapter <QuoteViewHolder>
   {
      /**
       * Shared scaler for the activity, used for all size and margin calculations in this adapter.
       */
      private   ScreenAdapter     layoutHelper = null;

      //:: 伸縮字型大小用
      private   int     priceTextSize = 0;
      /**
       * These are scaled once when the adapter is built. bindNameText uses priceTextSize as the
       * code view's text size and nameTextSize as its margin.
       */
      private   int     nameTextSize = 0;
      private   int     codeTextSize = 0;
      private   int     codeMargin = 0;
      private   int     priceMargin = 0;
      private   int     changeMargin = 0;
      private   int     volumeMargin = 0;
      private   int     barMargin = 0;

      /**
       * Built in initViews, so getActivity and getResources must already be available.
       */
      public QuoteAdapter()
      {
         super ();

         layoutHelper = ScreenAdapter.getInstance(getActivity());

         //:: 取得縮放後字型大小用
         priceTextSize = layoutHelper.scaleX(getResources().getDimension(R.dimen.priceTextSize));
         nameTextSize = layoutHelper.scaleY(getResources().getDimension(R.dimen.nameTextSize));
         codeTextSize = layoutHelper.scaleX(getResources().getDimension(R.dimen.codeTextSize));
         codeMargin = layoutHelper.scaleY(getResources().getDimension(R.dimen.codeMargin));
         priceMargin = layoutHelper.scaleX(getResources().getDimension(R.dimen.priceMargin));
         changeMargin = layoutHelper.scaleX(getResources().getDimension(R.dimen.changeMargin));
         volumeMargin = layoutHelper.scaleX(getResources().getDimension(R.dimen.volumeMargin));
         barMargin = layoutHelper.scaleX(getResources().getDimension(R.dimen.barMargin));
      }

      /**
       * One listener is shared by all rows. It finds the row through the position tag that
       * onBindViewHolder stores on the tapped view.
       */
      View.OnClickListener rowClickListener = new View.OnClickListener()
      {
         @SensorsDataInstrumented
         @Override
         public void onClick( View view )
         {
            int itemId = view.getId();
            if ( itemId == R.id.buy_cell_layout )
            {
               int rowIndex = (int ) view.getTag();
               StockItem item = quotes.get( rowIndex );

               if ( item != null )
               {
                  BidAskPresenter  presenter = new BidAskPresenter( item.symbolInfo, item.extraInfo );
                  int swiftPrice = 0;
                  // The order goes out with the field tag 83 when the presenter uses the average
                  // price and field 83 is non-zero; otherwise it goes out with 0.
                  if ( true == presenter.usesAveragePrice() && 0.0 != item.symbolInfo.getValue(83))
                     swiftPrice = 83;
                  quoteListener.onQuoteOrderRequested(item, 0, swiftPrice, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE );
               }
            }
            else if ( itemId == R.id.relativeLayoutRow )
            {
               int rowIndex = (int ) view.getTag();
               StockItem item = quotes.get( rowIndex );
               if ( item != null )
                  quoteListener.onItemActionClicked( item.serviceId, item.symbolId, 0 );
            }
            // Reports the click to the SensorsData auto-track helper after it has been handled.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
         }
      };

      //-----------------------     helper methods    ----------------------
      private boolean wrapAtMiddleIfNeeded( StringBuffer  nameBuffer )
      {
         boolean  isMultiLine = false;
         if ( true == TextSizer.isLong( nameBuffer.toString() ))
         {
            nameBuffer.insert( nameBuffer.length() / 2, "\n" );
            isMultiLine = true;
         }
         return  isMultiLine;
      }

      /**
       * Under 2 characters, nothing changes. With 11 or more, the name is split at the middle and
       * true is returned. Otherwise the break goes before the first digit: "ABC123" becomes
       * "ABC\n123". With no digit, 9 or more characters break before the last 4 and shorter names
       * before the last 2. Only the length-11 path returns true.
       */
      private boolean wrapAtDigit( StringBuffer  nameBuffer )
      {
         if ( nameBuffer.length() < 2 ) return false;

         if ( nameBuffer.length() >= 11 )
         {
            nameBuffer.insert( nameBuffer.length() / 2, "\n" );
            return true;
         }

         int  at = -1;
         Pattern p = Pattern.compile("[0-9]");
         Matcher   m = p.matcher( nameBuffer );
         if ( m.find())
            at = m.start();

         // :: not found, fill at last one or two
         if ( -1 == at )
         {
            if ( nameBuffer.length() - 2 >= 7 )
               at = nameBuffer.length() - 4;
            else
               at = nameBuffer.length() - 2;
         }

         nameBuffer.insert( at, "\n" );

         return false;
      }

      /**
       * From 7 characters on, splits at the midpoint: 8 characters break at index 4.
       */
      private boolean wrapAtHalfIfLong( StringBuffer  nameBuffer )
      {
         boolean  isMultiLine = false;
         if ( nameBuffer.length() >= 7 )
         {
            nameBuffer.insert( nameBuffer.length() / 2, "\n" );
            isMultiLine = true;
         }
         return isMultiLine;
      }

      /**
       * From 15 characters on, splits at the midpoint. Otherwise a semicolon at index 7 or later
       * moves the break two characters before it: in "ABCDEFG;XY" the break goes at index 5. A
       * semicolon at exactly 6 breaks right before it. Below 6, or with no semicolon, nothing
       * changes. The semicolon stays in the text.
       */
      private boolean wrapAtSemicolon (StringBuffer nameBuffer)
      {
         int    at = nameBuffer.indexOf(";");
         boolean  isMultiLine = false;
         if ( nameBuffer.length() >= 15 )
            at = nameBuffer.length() / 2;
         else if ( at >= 7 )
            at -= 2;
         else if ( at < 6 )
            return false;

         nameBuffer.insert( at, "\n" );
         isMultiLine = true;

         return isMultiLine;
      }
      //-----------------------     helper methods    ----------------------

      private void bindBuySellBar( QuoteViewHolder holder, StockItem    item )
      {
         // The open and extra cells show fields 13 and 15, or "-" while the item has no symbol
         // info.
         if ( item.symbolInfo == null )
         {
            holder.openView.setText ( "-" );
         }
         else
         {
            VolumeTextUtil.setKMVolume ( holder.openView, item.symbolInfo.getDisplayText(13) );
         }
         TextSizer.scaleText(layoutHelper, holder.openView, barMargin, 10, 8);

         if ( item.symbolInfo == null )
         {
            holder.extraView.setText ( "-" );
         }
         else
         {
            VolumeTextUtil.setKMVolume ( holder.extraView, item.symbolInfo.getDisplayText(15) );
         }
         TextSizer.scaleText(layoutHelper, holder.extraView, barMargin, 10, 8);

         // The bar is disabled for symbols that SymbolColors flags.
         holder.buySellBar.setDisable( SymbolColors.isFlagged( item.serviceId, item.symbolId ));
         if ( item.symbolInfo == null )
         {
            holder.buySellBar.setRatios ( 0, 0 );
         }
         else
         {
            // Fields 13 and 15 are drawn as shares of their sum: 300 and 100 give 0.75 and 0.25.
            double   buyBars = item.symbolInfo.getValue(13);
            double   sellBars = item.symbolInfo.getValue(15);
            double   denominatorQty = buyBars + sellBars;
            holder.buySellBar.setRatios((float) (buyBars / denominatorQty), (float) (sellBars / denominatorQty));
         }
         holder.buySellBar.invalidate ();
      }

      /**
       * Writes the price for field tag 0 or 83, colouring the text and its background by the
       * field's trend. Any other tag, or a missing item or symbol info, leaves empty text with
       * trend code 2.
       */
      private void bindPriceText( TextView priceView, StockItem item, int infoTag )
      {
         if ( priceView == null ) return;
         String  price = "";
         // 2 is neither 3 nor 4, so getTextBackground gives the equal-trend background.
         int     textColor = 2;

         if ( item != null && item.symbolInfo != null )
         {
            MixedNumber priceValue = item.symbolInfo.getDisplayField(infoTag);
            int trend = item.symbolInfo.getTrendState(infoTag);
            switch ( infoTag )
            {
            case 0:
               price = item.symbolInfo.getDisplayText(infoTag);
               // A value with a fraction uses MixedNumber's own display text instead of the plain
               // field text.
               if ( priceValue != null && true == priceValue.hasFraction() )
               {
                  price = priceValue.toDisplayText();
               }
               textColor = trend;
               break;
            case 83:
               String crossIndex = item.symbolInfo.getDisplayText(infoTag);
               if ( priceValue != null && true == priceValue.hasFraction() )
                  crossIndex = priceValue.toDisplayText();
               if ( crossIndex != "-" )
                  crossIndex = "#" + crossIndex;
               price = crossIndex;
               textColor = trend;
               break;
            }
         }

         priceView.setText ( price );
         priceView.setTextColor( SymbolColors.getTrendColor( textColor ));
         priceView.setBackgroundResource( getTextBackground( textColor ));
      }

      /**
       * Clears the text and background first, because holders are reused for other rows. Name text
       * from field 47 takes priority over item.name. The line-wrapping rule depends on the service
       * id, the colour depends on the service id and on warnings, and the final scaling uses
       * tighter margins when the name wraps.
       */
      private void bindNameText( TextView codeView, StockItem item )
      {
         if ( codeView == null ) return;
         codeView.setText("");
         codeView.setBackgroundResource( R.drawable.nameBackground);
   
         if ( item == null ) return;
   
         BidAskPresenter  presenter = new BidAskPresenter( item.symbolInfo, item.extraInfo );
         String   codeName = item.name;
         String   symbolId = item.symbolId;
   
         //:: 折成兩行時縮放會因此改變
         boolean isMultiLine = false;
         if (item.symbolInfo != null)
         {
            // :: 優先使用報價資料中的名稱
            String fileName = item.symbolInfo.getText(47);
            if (fileName != null && fileName.isEmpty() == false)
               codeName = fileName;
         }
   
         // :: 是否為空
         if ( codeName != null && !codeName.isEmpty())
         {
            StringBuffer nameBuffer = new StringBuffer(codeName);

            switch (item.serviceId)
            {
            case 1:
               isMultiLine = wrapAtDigit (nameBuffer);
               break;
   
            // Services 21 and 22 share the half-length wrap.
            case (byte) 21:
            case (byte) 22:
               isMultiLine = wrapAtHalfIfLong (nameBuffer);
               break;
   
            case 106:
            case 109:
               isMultiLine = wrapAtSemicolon (nameBuffer);
               break;

            default:
               isMultiLine = wrapAtMiddleIfNeeded( nameBuffer );
               break;
            }
   
            int textColor = Color.WHITE;
            // The Byte objects unbox, so these are numeric comparisons: 22 is pale gray and 122 is
            // cyan.
            if ( item.serviceId == new Byte("22") )
               textColor = SymbolColors.colorPaleGray;
            else if ( item.serviceId == new Byte("122") )
               textColor = SymbolColors.colorCyan;
   
            // With highlighting on, warnings turn the name red, whatever service colour was
            // chosen.
            if ( quoteProvider != null && true == quoteProvider.isPriceHighlightEnabled() )
            {
               if ( item.symbolInfo != null && true == item.symbolInfo.hasWarnings())
                  textColor = SymbolColors.colorRed;
            }
   
            codeView.setTextColor ( textColor );
   
            // :: 有些商品的名稱要用代號的
            if ( item.serviceId == (byte)21 && true != symbolId.startsWith("#"))
               codeView.setText(symbolId);
            else
               codeView.setText(nameBuffer);
   
            if ( (byte)16 == item.serviceId )
               presenter.styleName( codeView );
   
         }
         else
         {
            codeView.setText("");
   
            // With no usable name, the symbol id is shown instead, when there is one.
            if ( item.symbolId != null )
               codeView.setText(item.symbolId);
         }

         final Integer textSize = priceTextSize;
         final Integer margin = nameTextSize;
         double  leftMarginWhenWrapping = 16;
         double   bottomMarginWhenWrapping = 9;
         // A wrapped name gets smaller margins (14 and 8 instead of 16 and 9).
         if ( true == isMultiLine )
         {
            leftMarginWhenWrapping = 14;
            bottomMarginWhenWrapping = 8;
         }
   
         TextSizer.scaleTextBox ( layoutHelper, codeView, textSize, margin, leftMarginWhenWrapping, bottomMarginWhenWrapping );
      }
      // :: 上色
      private int getTextBackground( int value )
      {
         int id = R.drawable.trendEqualBackground;
         if (3 == value)
            id = R.drawable.trendUpBackground;
         else if (4 == value)
            id = R.drawable.trendDownBackground;
         return id;
      }

      /**
       * Rebinds every cell of a row. columns is null for a full bind and holds the pushed column
       * indexes for an update; it only decides whether the flash runs.
       */
      public void bindRow( QuoteViewHolder holder, StockItem    item, ArrayList<Integer> columns )
      {
         if ( item == null ) return;
         if ( holder == null ) return;

         BidAskPresenter  presenter = new BidAskPresenter( item.symbolInfo, item.extraInfo );
         ChangeFormatter  changeFormatter = new ChangeFormatter( item.symbolInfo );

         //:: 名稱
         bindNameText( holder.codeView, item );

         int priceId = 83;
         int rateChangeIndicator;
         int rateValueIndicator;
         // The average-price case shows field 83 with signed fields 116 and 117. Every other case
         // shows field 0 with fields 6 and 7.
         if ( true == presenter.usesAveragePrice() && 0.0 != item.symbolInfo.getValue(83))
         {
            rateChangeIndicator = 116;
            rateValueIndicator = 117;
         }
         else
         {
            rateChangeIndicator = 6;
            rateValueIndicator = 7;
            priceId = 0;
         }
         bindPriceText( holder.nameView, item, priceId );
         changeFormatter.apply( holder.nameView );
         TextSizer.scaleTextBox ( layoutHelper, holder.nameView, codeTextSize, codeMargin, 14, 10 );

         // ::　閃現效果
         holder.buyButtonView.setAlpha(0.0f);
         if (  columns != null && true == columns.contains( Integer.valueOf( 0 ) ))
         {
            fadeOutView( holder.buyButtonView );
         }

         // :: 漲跌
         if ( item.symbolInfo == null )
         {
            holder.priceView.setText( "-" );
            holder.priceView.setTextColor( SymbolColors.colorLightGray );
         }
         else
         {
            PriceTextView.bindPriceSignedDefault(holder.priceView, item.symbolInfo, rateChangeIndicator, getActivity(), layoutHelper.scaleFontSize(12));
         }
         TextSizer.scaleText(layoutHelper, holder.priceView, priceMargin, 12, 8);

         if ( item.symbolInfo == null )
         {
            holder.changeView.setText("-");
            holder.changeView.setTextColor(SymbolColors.colorLightGray);
         } else
         {
            PriceTextView.bindPriceSignedDefault(holder.changeView, item.symbolInfo, rateValueIndicator, getActivity(), 0);
         }
         TextSizer.scaleText(layoutHelper, holder.changeView, changeMargin, 12, 8);

         // :: 量
         if ( null == item.symbolInfo )
         {
            holder.volumeView.setText( "-" );
            holder.volumeView.setTextColor( SymbolColors.colorCyan );
         }
         else
         {
             // For flagged symbols the volume is yellow. It is divided by 100 unless the service
             // is 122, which divides by 1 and uses K/M formatting.
             if ( true == SymbolColors.isFlagged( item.serviceId, item.symbolId ))
             {
               holder.volumeView.setTextColor ( SymbolColors.colorYellow );
               if ( item.serviceId != (byte)122 )
                  holder.volumeView.setText( item.symbolInfo.getDividedText( 100, "" ));
               else
                  VolumeTextUtil.setKMVolume ( holder.volumeView, item.symbolInfo.getDividedText( 1, "" ));
             }
             else
             {
               holder.volumeView.setTextColor( SymbolColors.colorCyan );
               VolumeTextUtil.setKMVolume( holder.volumeView, item.symbolInfo.getDisplayText( 1 ));
             }
         }
         TextSizer.scaleText(layoutHelper, holder.changeView, volumeMargin, 12, 8);

         bindBuySellBar( holder, item );
      }

      /**
       * draroVik.updateRange sees each bound position, and through quoteChangeCallback the symbols
       * of visible rows get registered. The position tags are set here so the click listener can
       * find the row.
       */
      @Override
      public void onBindViewHolder( QuoteViewHolder holder, int position )
      {
         // :: 此時會在 GridSelectionHelper2::onItemBound() 中自動向 Server 端註冊
         if ( null != draroVik )
         {
            draroVik.updateRange(position);
         }
         StockItem item = quotes.get( position );
         bindRow( holder, item,  null );

         holder.buyButtonView.setTag( position );
         holder.rowView.setTag( position );
      }

      /**
       * Scaling and click listeners are applied once per created view, not on each bind.
       */
      @Override
      public QuoteViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
      {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lastPriceQuoteRow, parent, false);
         QuoteViewHolder holder = new QuoteViewHolder(view);
         holder.applyTextScaling(layoutHelper);
         holder.buyButtonView.setOnClickListener( rowClickListener );
         holder.rowView.setOnClickListener( rowClickListener );

         return holder;
      }

      @Override
      public int getItemCount()
      {
         // A null list shows no rows.
         if (quotes == null) return 0;
         return quotes.size();
      }
   }

   /**
    * Loads the list, creates draroVik only once per connection, refreshes the adapter, and
    * replaces the update thread. The old thread is interrupted, and the new loop can run because
    * reloadQuotes has set updatesRunning.
    */
   @Override
   protected void onDataReady ()
   {
      reloadQuotes();
      if (draroVik == null)
         draroVik = new GridSelectionHelper2( 1, quoteSourceCallback, quoteChangeCallback );
      if (quoteAdapter != null)
      {
         quoteAdapter.notifyDataSetChanged();
      }

      if ( updateThread != null )
         updateThread.interrupt();
      updateThread = new Thread( updateLoop );
      updateThread.start();

      quoteListener.onPageShown();

   }

   /**
    * stopUpdates still needs draroVik, so it is called before the reference is cleared; the next
    * onDataReady then creates a fresh helper.
    */
   @Override
   protected void onQuoteDisconnected ()
   {
      stopUpdates();
      draroVik = null;
   }

   /**
    * Only queues the change; the row is drawn on the next dispatch pass, up to about 100 ms later.
    */
   @Override
   public void onSymbolsChanged( byte serviceId, String symbolId, ArrayList<Integer> colmnIndex )
   {
      addPendingRows( serviceId, symbolId, colmnIndex );  // 暫存推播
   }

   /**
    * Restarts the cycle from a fresh list, unregistering the old keys first.
    */
   @Override
   public void onDataReset()
   {
      startUpdates();
   }

   @Override
   public void onSymbolsUpdated( byte serviceId, String symbolId, ArrayList<Integer> colmnIndex )
   {
      addPendingRows( serviceId, symbolId, colmnIndex );  // 暫存推播
   }


   //---------------------------------------------------------------------
   //	Registration
   //---------------------------------------------------------------------

   @Override
   protected int getLayoutId()
   {
      return R.layout.lastPriceQuoteFragment;
   }

   /**
    * Needs quoteProvider for the filter icon, so onAttach must already have found a provider. The
    * empty view starts hidden until reloadQuotes decides.
    */
   @Override
   protected void initViews( LayoutInflater inflater, View view )
   {
      quoteRecyclerView = (RecyclerView) view.findViewById( R.id.quoteRecyclerView );
      quoteAdapter = new QuoteAdapter();
      quoteRecyclerView.setAdapter( quoteAdapter );

      quoteLayoutManager = new LinearLayoutManager( getContext() );
      quoteRecyclerView.setLayoutManager( quoteLayoutManager );

      emptyView = (LinearLayout) view.findViewById( R.id.emptyLayout );
      emptyView.setVisibility( View.GONE );

      filterButton = (ImageButton) view.findViewById( R.id.filterButton );
      int    iconResId = quoteProvider.getFilterIconResId();
      if ( -1 != iconResId && 0 != iconResId )
         filterButton.setImageResource( iconResId );
   }

   @Override
   protected void initChildFragments( FragmentManager fragmentManager, View view )
   {

   }

   /**
    * filterButton is set in initViews, which has to run first.
    */
   @Override
   protected void setupListeners( View view )
   {
      filterButton.setOnClickListener( this );
   }

   @Override
   protected void applyTheme( View view, ScreenAdapter layoutHelper )
   {
      layoutHelper.adaptView( filterButton );
   }

   /**
    * The parent fragment is checked first and the activity second. When both implement an
    * interface, the activity's implementation is the one kept.
    */
   @Override
   public void onAttach( Context context )
   {
      super.onAttach(context);

      //:: hook listener
      Fragment   parentFragment = getParentFragment();

      //:: 先從 fragment 取
      if ( parentFragment instanceof QuoteDataProvider )
         quoteProvider = (QuoteDataProvider ) parentFragment;

      if ( parentFragment instanceof QuoteListener )
         quoteListener = ( QuoteListener ) parentFragment;

      // :: 再從 activity 取
      if ( context instanceof QuoteDataProvider )
         quoteProvider = (QuoteDataProvider ) context;

      if ( context instanceof QuoteListener )
         quoteListener = (QuoteListener ) context;
   }

   /**
    * Only the filter button is handled here; the tap is then reported to the auto-track helper.
    */
   @SensorsDataInstrumented
   @Override
   public void onClick( View view )
   {
      int   viewId = view.getId();
      if ( viewId == filterButton.getId())
         quoteListener.onFilterClicked();
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
   }

   @Override
   public void onDetach()
   {
      // Only the provider is cleared; the update loop checks it for null before each refresh.
      super.onDetach();

      //:: unhook listener
      quoteProvider = null;
   }
}

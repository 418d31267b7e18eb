/*
 * Shows stock quotes as a grid of tiles. The data comes from a QuoteDataProvider, and taps and
 * data events go to a QuoteActionListener; onAttach takes both from the parent fragment or the
 * activity. When data is ready, rebuildGridItems copies the provider's items into quoteList, maps
 * each "serviceId_symbolId" key to its row in keyToIndex, and builds gridItems: quote rows first,
 * then optional spacer, settings and extra rows. QuoteGridAdapter binds each row, and symbol
 * callbacks go through handleQuoteChanged to rebind one visible tile with a fade. A runnable
 * posted every 500 ms moves items between service ids 122 and 16, registering or unregistering
 * them on the inherited requestQueue and re-keying keyToIndex until a pass completes; on
 * disconnection the registrations are released and the derived state dropped.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.colors.SymbolColors;
import app.info.BaseAppInfo;
import app.log.DebugLog;
import app.quote2.StockItem;
import com.midero.wellaBex.R;
import com.midero.aBkManager.symbol.SymbolQuote;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper2;
import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.VerticalScrollGridView;
import melreRen.ui.dialog.InfoDialog;
import melreRen.ui.popup.functionChangeView.FunctionChange_PopupWindow;
import regions.RegionLookup;
import melreRen.ui.popup.functionChangeView.CategoryItem;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * getView and rebuildGridItems read screenScaler, which only applyTheme assigns. setupGridView
 * does nothing until onAttach has found a dataProvider, and it touches gridView, which initViews
 * looks up. So those hooks must have run before onDataReady arrives.
 */
public class WindMetroQuoteFragment extends MBkUIFragment {

    /**
     * Returns the field as it is at call time rather than a snapshot. Callers therefore see the
     * list from the latest rebuildGridItems, or null before the first rebuild and after
     * onQuoteDisconnected.
     */
    private QuoteListSource quoteListSource = new QuoteListSource() {
        @Override
        public ArrayList<StockItem> getQuoteList() {
            return quoteList;
        }
    };

    public QuoteListSource getQuoteListProvider(){
        return quoteListSource;
    }

    public interface QuoteListSource {
        ArrayList<StockItem> getQuoteList();
    }

    /**
     * onListLoaded fires on every rebuild with the new list, before the rows are built.
     * onRefreshStarted fires from onDataReady. onQuotesRendered comes from updateHandler message
     * 100. onQuoteChanged follows the local handling of each symbol update.
     */
    public interface QuoteActionListener
    {
        void onListLoaded(ArrayList<StockItem> aList);
        void onRefreshStarted();
        void onExtraClicked(WindMetroQuoteFragment aFragment);
        void onSettingsClicked(WindMetroQuoteFragment aFragment);
        void onItemActionRequested(WindMetroQuoteFragment aFragment, byte aSid, String aSy, int aAid);
        void onColumnActionRequested(WindMetroQuoteFragment aFragment, byte aSid, String aSy,String stName,int position, int aAid, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType idx);
        void onQuotesRendered(WindMetroQuoteFragment aFragment, ArrayList<StockItem> aNewList);
        void onQuoteRemoved(byte aSid, String aSy);
        void onQuoteChanged(byte aSid, String aSy, ArrayList<Integer> aFi);
    }

    /**
     * The third argument of getFunctionItems varies by caller: isActionAvailable passes a
     * decimal-place count from getDecimalPlaces, while functionListProvider passes the popup's
     * mode value.
     */
    public interface QuoteDataProvider
    {
        ArrayList<StockItem> getQuoteItems();
        ArrayList<CategoryItem> getFunctionItems(byte aSid, String aSy,int SymbolDecimal);
        boolean isSummaryMode();
        boolean isDataReady();
        Rect getGridPadding();
        int getColumnCount(Context aH);

        int getHorizontalSpacing();
        int getVerticalSpacing();

        boolean isEmptyState();
        int getEmptyImageRes();
        boolean hasFooter();

        boolean isHighlightEnabled();
        boolean isCustomNameEnabled(byte aSid);

        boolean canShowBadge();
    }

    /**
     * Set in onAttach from the parent fragment or the activity, and cleared in onDetach; most
     * methods check it for null first.
     */
    private QuoteDataProvider dataProvider = null;
    private QuoteActionListener listener = null;
    /**
     * Opened in initViews; only the long-press handlers read it, for the long-touch flag and the
     * stored action id.
     */
    private SharedPreferences sharedPrefs = null;

    private Context context = null;
    private VerticalScrollGridView gridView = null;
    private QuoteGridAdapter gridAdapter = null;

    private ScaledScreenAdapter screenScaler = null;
    private InfoDialog quoteDialog = null;

    /**
     * Maps "serviceId_symbolId" to a quoteList row, with the service id printed as a signed
     * decimal (service 16 and symbol "2330" give "16_2330"). Rows with service id -15 get no
     * entry, so symbol updates never reach them. moveToSpecialGroup and addToWatchList re-key
     * entries while keeping the row index.
     */
    private HashMap<String, Integer> keyToIndex = new HashMap<String, Integer>();

    private ArrayList<StockItem> quoteList;
    /**
     * Holds -2 until the first rebuild, after which it is 118 scaled units. getView applies it as
     * the height of every newly inflated tile.
     */
    private int itemHeight = -2;
    private Integer pendingSelection = null;

    /**
     * Adapter rows. For each i below quoteList.size(), row i wraps quoteList[i], which is why
     * keyToIndex values can also serve as adapter positions in refreshItemView. Footer rows follow
     * the quotes.
     */
    private ArrayList<GridItem> gridItems = new ArrayList();
    /**
     * -1 means no image; rebuildGridItems also skips the value 0 before setting the empty-state
     * button image.
     */
    private int emptyImageRes = -1;

    private ImageButton backButton = null;

    private LinearLayout emptyLayout = null;

    private GridSelectionHelper2 selectionHelper = null;

    private FunctionChange_PopupWindow functionPopup = null;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; it drives refreshRunnable.
     */
    private Handler handler = new Handler();

    /**
     * Gives the selection helper one key per quoteList row, in the same format as keyToIndex. A
     * null list gives a count of 0. A row past the end, a null list or a null item gives a null
     * key.
     */
    private GridSelectionHelper2.KeyProvider gridDataSource = new GridSelectionHelper2.KeyProvider() {
        @Override
        public int count() {
            if(quoteList == null) {
                return 0;
            }

            return quoteList.size();
        }

        @Override
        public String itemAt(final int aRow) {
            if(quoteList == null) {
                return null;
            }

            if(aRow >= quoteList.size()) {
                return null;
            }

            final StockItem item = quoteList.get(aRow);

            if(item == null) {
                return null;
            }

            return (int) item.serviceId + "_" + item.symbolId;
        }
    };

    /**
     * When true, bindQuoteItem uses the full statistics binding. When false, it shows the level
     * number and uses the simple binding plus the level icon. setupListeners copies the value from
     * isSummaryMode.
     */
    private boolean showSummaryStats = true;

    /**
     * Applies the change to the grid first and then forwards it, so the host hears of it after any
     * refresh request or tile rebind has happened.
     */
    @Override
    public void onSymbolsChanged(final byte aSid, final String aSy, final ArrayList<Integer> aFi) {
        handleQuoteChanged(aSid, aSy, aFi);

        if(listener != null) {
           listener.onQuoteChanged(aSid, aSy, aFi);
        }
    }

    /**
     * Only forwards the removal; the row and its keyToIndex entry stay until the next rebuild.
     */
    @Override
    public void onSymbolRemoved(byte aSid, String aSy) {
        if(listener != null) {
            listener.onQuoteRemoved(aSid, aSy);
        }
    }

    /**
     * Handled exactly like onSymbolsChanged: local refresh and rebind first, then the listener.
     */
    @Override
    public void onSymbolsUpdated(byte aSid, String aSy, ArrayList<Integer> aFi)
    {
        handleQuoteChanged(aSid, aSy, aFi);

        if(listener != null) {
           listener.onQuoteChanged(aSid, aSy, aFi);
        }
    }

    /**
     * Unregisters every symbol the selection helper marked loaded and resets the helper, then asks
     * the grid to redraw. getView then calls updateRange again for each row it binds.
     */
    @Override
    public void onDataReset()
    {
        releaseSubscriptions();

        if(gridAdapter != null) {
           gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the selection helper for a row. When the row's key is not yet loaded, it registers
     * the symbol on requestQueue, attaches the current quote data and market status to the item,
     * and returns true. Otherwise it returns false, as it also does for an out-of-range row or a
     * missing requestQueue.
     */
    private GridSelectionHelper2.GridItemUpdater gridItemUpdater = new GridSelectionHelper2.GridItemUpdater() {
        @Override
        public boolean isVisible(final int aRow) {
            if(aRow < 0 || aRow >= quoteList.size()) {
                return false;
            }

            if(requestQueue == null) {
                return false;
            }

            final StockItem item = quoteList.get(aRow);

            final String key = selectionHelper.keyOf(item);

            if(!selectionHelper.isLoaded(key)) {
                requestQueue.regSymbol(item.serviceId, item.symbolId);

                item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
                item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));
                return true;
            }

            return false;
        }
    };

    /**
     * Reads field 50 of the symbol's quote as an int. It falls back to -2 when the symbol id is
     * null, the service id is -1, there is no requestQueue or quote, the quote is not ready, or
     * field 50 is absent. For example, a ready quote whose field 50 holds 2.0 returns 2.
     */
    private int getDecimalPlaces(final byte aID,final String IsID){
        int  resultNum=  - 2;
        if(IsID == null  || requestQueue   == null || aID  == -1)
        {
            return resultNum;
        }
        else
        {
            SymbolQuote  tmp_symbolQuote =  requestQueue .getData(aID,IsID);

            if( tmp_symbolQuote != null)
            {
                if(tmp_symbolQuote .isReady())
                {
                    if(tmp_symbolQuote  .hasField(50))
                    {
                        resultNum =  (int)tmp_symbolQuote  .getValue(50);
                    }
                }
            }
        }
        return resultNum;
    }
    /**
     * Linear search of the provider's function list for an entry whose actionId equals aAid. A
     * null or empty list returns false, so a stored action of -1 passes only if some entry
     * actually carries that id.
     */
    private boolean isActionAvailable(final byte aSid, final String aSy, final int aAid) {
        ArrayList<CategoryItem> lList = dataProvider.getFunctionItems(aSid,aSy,getDecimalPlaces(aSid,aSy));

        if(lList == null || lList.isEmpty()) {
            return false;
        }

        for(int lStep = 0; lStep < lList.size(); ++lStep) {
            if(lList.get(lStep).actionId == aAid) {
                return true;
            }
        }

        return false;
    }

    /**
     * Recomputes quoteList, itemHeight, keyToIndex and gridItems from the provider in one pass,
     * then shows either the empty layout or the grid. It creates the adapter and selection helper
     * on first use. Example with hasFooter and 5 quotes: rows 0–4 are quotes, row 5 is a spacer,
     * row 6 settings and row 7 extra, giving 8 rows.
     */
    private void rebuildGridItems()
    {

        if(dataProvider == null) {
           return;
        }

        if(gridAdapter == null) {
           setupGridView();
        }

        if(quoteList != null) {
            quoteList = null;
        }

        // With a scaled density of 3.0 a tile is 354 px tall. Tiles inflated before this point
        // keep whatever height they were given then.
        itemHeight = (int)(screenScaler.getScaledDensity() * 118.0F);

        if(gridItems != null) {
            gridItems.clear();
        }

        keyToIndex.clear();

        // The list is fresh, but the StockItem objects are the provider's own. Service id and
        // selection changes made by the refresh loop are therefore seen through the provider's
        // list too.
        final ArrayList<StockItem> lNl = new ArrayList();

        lNl.clear();

        for(StockItem item : dataProvider.getQuoteItems()) {
           lNl.add(item);
        }

        quoteList = lNl;

        // The host receives the new list before the empty state and rows are computed.
        if(listener != null) {
           listener.onListLoaded(lNl);
        }

        final int lCount = quoteList.size();

        if(quoteList != null) {
            // The empty layout replaces the grid only when the provider allows an empty state and
            // there are no quotes; otherwise the grid stays visible even with zero rows.
            if(true == dataProvider.isEmptyState() && lCount == 0) {
                emptyLayout.setVisibility(View.VISIBLE);

                if(-1 != emptyImageRes && 0 != emptyImageRes) {
                   backButton.setImageResource(emptyImageRes);
                }

                gridView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }

            // Kept across rebuilds so loaded keys survive. onQuoteDisconnected and onDetach drop
            // it, and the next rebuild then makes a new one.
            if(selectionHelper == null) {
                selectionHelper = new GridSelectionHelper2(1, gridDataSource, gridItemUpdater);
            }

            for(int lIdx = 0; lIdx < lCount; ++lIdx) {
                StockItem lStockItem = quoteList.get(lIdx);
                // A service -15 row still gets a tile, but it gets no key, so handleQuoteChanged
                // and the re-keying methods never find it.
                if (lStockItem.serviceId != -15) {
                    String lKey = (int) lStockItem.serviceId + "_" + lStockItem.symbolId;
                    keyToIndex.put(lKey, lIdx);
                }

                GridItem lGridItem = new GridItem();

                lGridItem.quote = lStockItem;
                lGridItem.rowType = 1;

                gridItems.add(lGridItem);
            }
        }

        // When the quote count is odd, a blank spacer (type 0) first pads it to even. This parity
        // check is fixed at 2 and does not depend on getColumnCount. With 4 quotes no spacer is
        // added, and rows 4 and 5 are the settings and extra rows.
        if(dataProvider.hasFooter()) {
            if(lCount != 0 && lCount % 2 != 0) {
                GridItem spacer = new GridItem();
                spacer.quote = null;
                spacer.rowType = 0;
                gridItems.add(spacer);
            }

            GridItem header = new GridItem();
            header.quote = null;
            header.rowType = 2;
            gridItems.add(header);

            GridItem footer = new GridItem();
            footer.quote = null;
            footer.rowType = 3;
            gridItems.add(footer);
        }

        if(gridAdapter != null) {
           gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the provider's column count, spacing and optional padding to the grid, then attaches
     * a new adapter that reads gridItems as they currently stand. Any previous adapter is
     * replaced.
     */
    private void setupGridView() {
        if(dataProvider == null) {
           return;
        }

        Rect padding = new Rect();

        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        int lColCount = dataProvider.getColumnCount(context);
        gridView.setNumColumns(lColCount);

        gridView.setHorizontalSpacing(dataProvider.getHorizontalSpacing());
        gridView.setVerticalSpacing(dataProvider.getVerticalSpacing());

        if(dataProvider.getGridPadding() != null) {
            padding = dataProvider.getGridPadding();
            gridView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }

        gridAdapter = null;
        gridAdapter = new QuoteGridAdapter();
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Only the empty-state button, which initViews wires to this listener, opens settings; the
     * tracking call runs for every click.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if(v.getId() == R.id.empty_action_button) {
                listener.onSettingsClicked(WindMetroQuoteFragment.this);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Runs two independent checks on the updated symbol. A non-empty field list on a selected row
     * triggers requestRefresh. A field list containing 0, 6 or 7 rebinds the row's tile with the
     * fade. Example: fields [7] on a selected row do both; fields [12] on an unselected row do
     * neither. The method is synchronized, so two threads never run it at once on one fragment.
     */
    private synchronized void handleQuoteChanged(final byte aSid, final String aSy, final ArrayList<Integer> aFi) {
        String lKey = (int) aSid + "_" + aSy;

        if(aFi.size() > 0) {
            Integer lQuoteIdx = keyToIndex.get(lKey);
            if(lQuoteIdx != null) {
                final StockItem item = quoteList.get(lQuoteIdx);
                if(item.selected){
                    requestRefresh(item);
                }
            }
        }

        if(keyToIndex == null || keyToIndex.get(lKey) == null) {
            return;
        }

        // The index is a quoteList position and, because quotes fill the first grid rows in order,
        // also the adapter position.
        final int lIdx = keyToIndex.get(lKey);
        if(hasActiveFlag(aFi)) {
            refreshItemView(lIdx);
        }
    }

    /**
     * Turns an eight-digit yyyyMMdd string into MM/dd. Text that does not parse is logged and
     * returned unchanged. New formatters are built on every call.
     */
    private String formatDate(String aDate) {
        String lRes = aDate;
        DateFormat lDf = new SimpleDateFormat("yyyyMMdd");
        DateFormat lDf2 = new SimpleDateFormat("MM/dd");

        try {
            Date lDt =  lDf.parse(aDate);
            lRes = lDf2.format(lDt);
        } catch (ParseException aEx) {
           DebugLog.logException("RDLog:", aEx);
        }

        return lRes;
    }

    /**
     * Caches a tile's child views so recycled views skip the lookups. position is rewritten after
     * every bind and is how the long-press handler finds the row a recycled view now shows.
     */
    class GridViewHolder {
        LinearLayout rootLayout;
        RelativeLayout contentLayout;
        LinearLayout leftColumn;
        LinearLayout rightColumn;
        LinearLayout titleContainer;
        ImageView trendIcon;
        LinearLayout detailClickArea;
        RelativeLayout footerLayout;
        RelativeLayout changeClickArea;
        LinearLayout valueBox;
        TextView nameText;
        RelativeLayout alertButton;
        ImageView marketIcon;
        ImageView noTradeBadge;
        ImageView askBadge;
        ImageView bidBadge;
        TextView priceText;
        TextView changeText;
        TextView statDateText;
        TextView footerText;
        TextView volumeText;
        int position;

        {
            detailClickArea = null;
            footerLayout = null;
            changeClickArea = null;
            valueBox = null;
            nameText = null;
            alertButton = null;
            marketIcon = null;
            noTradeBadge = null;
            askBadge = null;
            bidBadge = null;
            priceText = null;
            changeText = null;
            statDateText = null;
            footerText = null;
            volumeText = null;
            position = 0;
        }
    }

    /**
     * rowType 1 is a quote tile and the only type that carries a quote. 0 is a blank spacer, 2 is
     * the row that calls onSettingsClicked, and 3 is the row that calls onExtraClicked.
     */
    private class GridItem {
        StockItem quote = null;
        int rowType = 1;
    }

    /**
     * Unregisters each symbol the selection helper has marked loaded, then resets the helper.
     * Byte.toString prints the same signed decimal as the int cast used elsewhere, so service 122
     * with symbol "2330" gives "122_2330" in both places. It needs selectionHelper and
     * requestQueue, so callers run it before clearing those. With no quoteList it returns early
     * without resetting.
     */
    private void releaseSubscriptions() {
        if(quoteList == null) {
           return;
        }

        for(StockItem item : quoteList) {
            if(item == null) {
               continue;
            }

            if(item.serviceId != -15) {
                String lKey = String.format(
                        "%s_%s",
                        Byte.toString(item.serviceId),
                        item.symbolId
                );

                if(selectionHelper.isLoaded(lKey)) {
                    requestQueue.unRegSymbol(item.serviceId, item.symbolId);
                }
            }
        }

        selectionHelper.reset();
    }

    /**
     * True if any changed field id is 0, 6 or 7; an empty list gives false.
     */
    private boolean hasActiveFlag(ArrayList<Integer> aFi) {
        for(int lFi = 0; lFi < aFi.size(); ++lFi) {
            if(aFi.get(lFi) == 0
                    || aFi.get(lFi) == 7
                    || aFi.get(lFi) == 6)
                return true;
        }

        return false;
    }

    /**
     * Handles long presses on whole tiles. If the stored long-touch flag is on and its action is
     * available for the symbol, the action goes straight to the host. Otherwise the function popup
     * is filled with the symbol, name and decimal places and shown centred on the grid. Non-quote
     * rows, or a missing listener, consume the press without doing anything; a null view returns
     * false.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(v != null) {
                GridViewHolder holder = (GridViewHolder)v.getTag();
                int position = holder.position;

                if(listener != null && position >= 0 && position < gridItems.size()) {
                    GridItem lItem = gridItems.get(position);

                    if(lItem.quote != null ) {
                        // When the flag is on but the stored action is not available, control
                        // falls through to show the popup without switching it to ACTION mode.
                        if(sharedPrefs.getBoolean("KEY_LONG_TOUCH_BEEN", false)) {
                            int aid = sharedPrefs.getInt("KEY_LONG_TOUCH_ACTION", -1);
                            if(isActionAvailable(lItem.quote.serviceId,lItem.quote.symbolId, aid)) {
                                listener.onItemActionRequested(WindMetroQuoteFragment.this, lItem.quote.serviceId, lItem.quote.symbolId, aid);
                                return true;
                            }
                        } else {
                            functionPopup.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);
                        }

                        StockItem item = lItem.quote;
                        functionPopup.update(
                                item.serviceId,
                                item.symbolId,
                                item.name,
                                getDecimalPlaces(item.serviceId,item.symbolId)
                        );

                        functionPopup.showAtLocation(gridView, Gravity.CENTER, 0, 0);
                    }
                }

                return true;
            }

            return false;
        }
    };

    class QuoteGridAdapter extends BaseAdapter {

        /**
         * Uses the same bands, rounding and text as bindStatistics. It differs in two ways: it
         * leaves the trend icon's drawable untouched, and it uses its own strong-up background.
         * bindChangeColor later sets the icon from the level.
         */
        private void bindStatisticsSimple(final GridViewHolder holder, final String statisticsStartDate, final StockItem item ){
            final TextView changeText = holder.changeText;
            final LinearLayout valueBox = holder.valueBox;
            try {
                holder.trendIcon.setVisibility(View.VISIBLE);
                changeText.setVisibility(View.VISIBLE);
                if ((statisticsStartDate == null)) {
                    changeText.setText("-");
                    holder.trendIcon.setVisibility(View.INVISIBLE);
                    valueBox.setBackgroundResource(R.drawable.bg_neutral);
                } else {
                    final double  staVal = item.symbolInfo.getRoundedValue(144);
                    BigDecimal bd = new BigDecimal(staVal);
                    bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
                    if (staVal >= 50 && staVal <= 59 ){
                        changeText.setText(bd.toString() + "%");
                        valueBox.setBackgroundResource(R.drawable.bg_stat_up_strong_simple);
                    } else if(staVal > 0){
                        changeText.setText(bd.toString() + "%");
                        valueBox.setBackgroundResource(R.drawable.bg_stat_up);
                    } else if (staVal >= (-59) && staVal <=(-50)){
                        changeText.setText(bd.toString().substring(1,bd.toString().length()) +"%");
                        valueBox.setBackgroundResource(R.drawable.bg_stat_down_strong);
                    } else if (staVal < 0){
                        changeText.setText(bd.toString().substring(1,bd.toString().length()) +"%");
                        valueBox.setBackgroundResource(R.drawable.bg_stat_down);
                    } else {
                        holder.trendIcon.setVisibility(View.INVISIBLE);
                        changeText.setText("-");
                        valueBox.setBackgroundResource(R.drawable.bg_neutral);
                    }
                }

            } catch (final Exception aE) {
                holder.trendIcon.setVisibility(View.INVISIBLE);
                valueBox.setBackgroundResource(R.drawable.bg_neutral);
            }
        }
        /**
         * Shows field 144 rounded half-up to a whole percent and colours the value box by band: 50
         * to 59 strong up, other positives up, -59 to -50 strong down, other negatives down, and
         * anything else neutral with "-". Examples: 55.4 shows "55%" on the strong background;
         * -52.5 rounds to -53 and shows "53%" because the leading sign is cut off; 59.6 falls in
         * the plain up band but shows "60%". Trend 3 or 4 picks the dim icons.
         */
        private void bindStatistics(final GridViewHolder holder, final int aTrend, final String statisticsStartDate, final StockItem item ){
            final TextView changeText = holder.changeText;
            final LinearLayout valueBox = holder.valueBox;

            try {
                holder.trendIcon.setVisibility(View.VISIBLE);
                changeText.setVisibility(View.VISIBLE);
                // A missing statistics date shows "-" regardless of field 144. Any exception in
                // the block hides the icon and resets the background but leaves the text as it
                // was.
                if (null == statisticsStartDate) {
                    changeText.setText("-");
                    holder.trendIcon.setVisibility(View.INVISIBLE);
                    valueBox.setBackgroundResource(R.drawable.bg_neutral);
                } else {
                    final double  staVal = item.symbolInfo.getRoundedValue(144);
                        BigDecimal bd = new BigDecimal(staVal);
                        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
                        if (staVal >= 50 && staVal <= 59 ){
                            changeText.setText(bd.toString() + "%");
                            valueBox.setBackgroundResource(R.drawable.bg_stat_up_strong);
                            if (aTrend == 3 || aTrend == 4) {
                                holder.trendIcon.setBackgroundResource(R.drawable.icon_stat_up_dim);
                            } else {
                                holder.trendIcon.setBackgroundResource(R.drawable.icon_stat_up);
                            }
                        } else if(staVal > 0){
                            changeText.setText(bd.toString() + "%");
                            valueBox.setBackgroundResource(R.drawable.bg_stat_up);
                            if (aTrend == 3 || aTrend == 4) {
                                holder.trendIcon.setBackgroundResource(R.drawable.icon_stat_up_dim);
                            } else {
                                holder.trendIcon.setBackgroundResource(R.drawable.icon_stat_up);
                            }
                        } else if (staVal >= (-59) && staVal <=(-50)){
                            changeText.setText(bd.toString().substring(1,bd.toString().length()) +"%");
                            valueBox.setBackgroundResource(R.drawable.bg_stat_down_strong);
                            if (aTrend == 3 || aTrend == 4) {
                                holder.trendIcon.setBackgroundResource(R.drawable.icon_stat_down_dim);
                            } else {
                                holder.trendIcon.setBackgroundResource(R.drawable.icon_stat_down);
                            }
                        } else if (staVal < 0){
                            changeText.setText(bd.toString().substring(1,bd.toString().length()) +"%");
                            valueBox.setBackgroundResource(R.drawable.bg_stat_down);
                            if (aTrend == 3 || aTrend == 4) {
                                holder.trendIcon.setBackgroundResource(R.drawable.icon_stat_down_dim);
                            } else {
                                holder.trendIcon.setBackgroundResource(R.drawable.icon_stat_down);
                            }
                        } else {
                            holder.trendIcon.setVisibility(View.INVISIBLE);
                            changeText.setText("-");
                            valueBox.setBackgroundResource(R.drawable.bg_neutral);
                        }
                }
            } catch (final Exception aE) {
                holder.trendIcon.setVisibility(View.INVISIBLE);
                valueBox.setBackgroundResource(R.drawable.bg_neutral);
            }

        }

        /**
         * Picks the level icon from item.level: 1 to 3 use the high icon, any other value the low
         * one. Trend 3 or 4 selects the dim icon with red level text; other trends use light grey
         * text.
         */
        private void bindChangeColor(final GridViewHolder holder, final int trend, final StockItem item ){
            holder.trendIcon.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.volumeText.getLayoutParams();
            switch (item.level){
                case 1:
                case 2:
                case 3:
                    if (trend == 3 || trend == 4) {
                        holder.trendIcon.setBackgroundResource(R.drawable.icon_level_high_dim);
                        holder.volumeText.setTextColor(SymbolColors.colorRed);
                    } else {
                        holder.trendIcon.setBackgroundResource(R.drawable.icon_level_high);
                        holder.volumeText.setTextColor(SymbolColors.colorLightGray);
                    }
                    break;

                default:
                    if (trend == 3 || trend == 4) {
                        holder.trendIcon.setBackgroundResource(R.drawable.icon_level_low_dim);
                        holder.volumeText.setTextColor(SymbolColors.colorRed);
                    } else {
                        holder.trendIcon.setBackgroundResource(R.drawable.icon_level_low);
                        holder.volumeText.setTextColor(SymbolColors.colorLightGray);
                    }
                    break;
            }
        }
        /**
         * Fills one quote tile from the item's quote data: name, price, trend backgrounds,
         * statistics, market icon and badges. It then rewires the click areas for this row.
         * getView calls it with refrash false and refreshItemView with true; only the latter plays
         * the fade, and only when highlighting is enabled. Items without quote data return right
         * after the visibility and alpha reset, so a recycled view keeps its earlier contents.
         */
        public void bindQuoteItem(final int aIdx, final View aV, final GridViewHolder aH, final StockItem aI,final Boolean refrash) {
            aH.contentLayout.setVisibility(View.VISIBLE);
            aH.rightColumn.setVisibility(View.VISIBLE);
            aH.footerLayout.setVisibility(View.GONE);

            final LinearLayout root = aH.rootLayout;
            // The root layout rests at alpha 0. fadeOutView raises it to 1 and animates it back to
            // 0 over 500 ms.
            root.setAlpha(0);//display initiate = none;
            if(true ==  dataProvider.isHighlightEnabled() && refrash){
                fadeOutView(root);
            }
            if (aI.symbolInfo == null)
            {
                return;
            }
            final StockItem item = aI;
            final Boolean sbw = SymbolColors.isFlagged(item.serviceId,item.symbolId);
            String nm = item.name;
            final String symbolName = item.symbolInfo.getText(47);

            // The quote's own name text (field 47) replaces item.name only when the provider
            // disables custom names for this service and that text is non-empty.
            if(dataProvider != null && dataProvider.isCustomNameEnabled(item.serviceId) == false
                    && symbolName != null && !symbolName.isEmpty()) {
                nm = symbolName;
            }

            if (nm != null && !nm.isEmpty()) {
                if((!sbw && aI.serviceId == 16) || aI.serviceId == 0x7A) {
                    TextSizer.prepareText(nm);
                }
                else if(aI.serviceId == 21){
                    aI.symbolId.startsWith("#");
                }
                aH.nameText.setText(nm);
            } else {
                aH.nameText.setText("");
                if (aI.symbolId != null ) {
                    aH.nameText.setText(aI.symbolId);
                }
            }

            // Writes the displayed text back into item.name, so later clicks and the long-press
            // popup pass the same name the tile shows.
            item.name = aH.nameText.getText().toString();

            final BidAskPresenter bap = new BidAskPresenter(aI.symbolInfo,aI.extraInfo);
            bap.bindTextView(aH.nameText);

            // With a visible bid and a non-zero field 84, the price shows field 83. Otherwise it
            // shows field 0, styled by ChangeFormatter.
            if (bap.isBidVisible() && 0 != item.symbolInfo.getValue(84)) {
                PriceTextView.bindPriceDefault(aH.priceText, item.symbolInfo, 83);
            } else{
                PriceTextView.bindPriceDefault(aH.priceText, item.symbolInfo, 0);
                new ChangeFormatter(item.symbolInfo).applyTo(aH.priceText);
            }

            // The trend comes from field 83 when the bid is visible and field 83 itself is
            // non-zero, otherwise from field 0. The same test picks lValueField further down.
            final int trend;
            if (bap.isBidVisible() && 0 != item.symbolInfo.getValue(83)) {
                trend = item.symbolInfo.getTrendState(83);
            } else{
                trend = item.symbolInfo.getTrendState(0);
            }
            // Trends 3 and 4 grey the price and dim the right column to 70%. Every other branch
            // restores alpha 1, which a recycled tile needs after showing a dimmed row.
            switch (trend){
                case 3:
                    aH.priceText.setTextColor(SymbolColors.colorLightGray);
                    aH.rightColumn.setBackgroundResource(R.drawable.bg_right_column_bid);
                    aH.leftColumn.setBackgroundResource(R.drawable.bg_left_column);
                    aH.rightColumn.setAlpha(0.7f);
                    break;
                case 4:
                    aH.priceText.setTextColor(SymbolColors.colorLightGray);
                    aH.rightColumn.setBackgroundResource(R.drawable.bg_right_column_ask);
                    aH.leftColumn.setBackgroundResource(R.drawable.bg_left_column);
                    aH.rightColumn.setAlpha(0.7f);
                    break;
                case 0:
                    aH.rightColumn.setBackgroundResource(R.drawable.bg_right_column);
                    aH.leftColumn.setBackgroundResource(R.drawable.bg_left_column_up);
                    aH.rightColumn.setAlpha(1);
                    break;
                case 1:
                    aH.rightColumn.setBackgroundResource(R.drawable.bg_right_column);
                    aH.leftColumn.setBackgroundResource(R.drawable.bg_left_column_down);
                    aH.rightColumn.setAlpha(1);
                    break;
                default:
                    aH.leftColumn.setBackgroundResource(R.drawable.bg_left_column);
                    aH.rightColumn.setBackgroundResource(R.drawable.bg_right_column);
                    aH.rightColumn.setAlpha(1);
                    break;
            }


            // statDateText is written only when field 145 is present; the statistics binding still
            // runs with a null date and shows "-".
            if(true ==  showSummaryStats){
                final String statDate = item.symbolInfo.getText(145);
                if (null != statDate) {
                    aH.statDateText.setText(formatDate(statDate) + " 統計");
                }
                bindStatistics(aH, trend, statDate, item);
            } else {

                // In simple mode the level number is shown as text and then coloured by
                // bindChangeColor.
                aH.volumeText.setVisibility(View.VISIBLE);
                aH.volumeText.setText(String.valueOf(item.level));

                final String statDate = item.symbolInfo.getText(145);
                if (null != statDate) {
                    aH.statDateText.setText(formatDate(statDate) + " 統計");
                }

                bindStatisticsSimple(aH,statDate,item);
                bindChangeColor(aH,trend,item);
            }

            aH.priceText.setBackgroundResource(R.drawable.bg_neutral);

            final int iconID = RegionLookup.getRegion(item.serviceId, item.symbolInfo.getSymbolCode()).uiGetSmallIconRes();
            if (iconID != -1) {
                aH.marketIcon.setImageResource(iconID);
            }

            // batch records whether the no-trade, bid or ask condition held. The no-trade badge
            // itself becomes visible only if the provider allows badges, but the condition still
            // sets batch.
            boolean batch = false;

            if (item.symbolInfo.hasNoTradeFlags()) {
                if(dataProvider != null && true == dataProvider.canShowBadge()) {
                    aH.noTradeBadge.setVisibility(View.VISIBLE);
                }

                batch = true;
            } else {
                aH.noTradeBadge.setVisibility(View.GONE);
            }

            if (bap.isBidVisible()) {
                aH.bidBadge.setVisibility(View.VISIBLE);
                batch = true;
            } else {
                aH.bidBadge.setVisibility(View.GONE);
            }

            if (bap.isAskVisible()) {
                aH.askBadge.setVisibility(View.VISIBLE);
                batch = true;
            } else {
                aH.askBadge.setVisibility(View.GONE);
            }

            // Attached only when batch is true. It reports action 34 with service id 16, whatever
            // the item's own service id.
            if (batch) {
                aH.alertButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View aV) {
                        listener.onItemActionRequested(WindMetroQuoteFragment.this, (byte) 16, item.symbolId, 34);
                        SensorsDataAutoTrackHelper.trackViewOnClick(aV);
                    }
                });
            }

            // 83 or 0, matching the field used for the trend. The detail area and value box pass
            // it as their action, while the change area always passes 47.
            int lValueField = ((bap.isBidVisible() && 0 != item.symbolInfo.getValue(83)) ? 83 : 0);

            aH.changeClickArea.setOnClickListener(new ItemClickListener(aIdx, 47, aH));
            aH.detailClickArea.setOnClickListener(new ItemClickListener(aIdx, lValueField, aH));
            aH.valueBox.setOnClickListener(new ItemClickListener(aIdx, lValueField, aH));
            aV.setOnLongClickListener(longClickListener);
        }

        /**
         * Hides the quote content and shows the footer for settings (2) or extra (3) rows; spacer
         * rows also hide the footer and right column. The footer click listener is rebuilt on each
         * bind and checks the row type when clicked.
         */
        public void bindSpecialItem(final View aV, final GridViewHolder aH, final GridItem aQ) {
            aH.contentLayout.setVisibility(View.INVISIBLE);
            aH.rightColumn.setVisibility(View.INVISIBLE);
            aH.footerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        if (aQ.rowType == 2) {
                            listener.onSettingsClicked(WindMetroQuoteFragment.this);
                        } else if (aQ.rowType == 3) {
                            listener.onExtraClicked(WindMetroQuoteFragment.this);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            if(aQ.rowType == 2) {
                aH.footerLayout.setVisibility(View.VISIBLE);
                aH.footerText.setBackgroundResource(R.drawable.bg_footer_settings);

            } else if(aQ.rowType == 3) {
                aH.footerLayout.setVisibility(View.VISIBLE);
                aH.footerText.setBackgroundResource(R.drawable.bg_footer_extra);

            } else {
                aH.footerLayout.setVisibility(View.GONE);
                aH.rightColumn.setVisibility(View.GONE);
                aH.contentLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getCount() {
            if(gridItems != null) {
               return gridItems.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if(gridItems != null) {
               return gridItems.get(position);
            }

            return null;
        }

        /**
         * Ids are positions, so the same id can name a different row after a rebuild.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Calls updateRange for the position before any binding. Recycled views reuse their
         * holder. New views are inflated, their children cached and scaled through screenScaler,
         * and the frame height fixed to itemHeight. Quote rows with a quote go to bindQuoteItem;
         * every other row goes to bindSpecialItem.
         */
        @Override
        public View getView(final int aPosition, View aV, ViewGroup parent) {
            View view = aV;
            if(selectionHelper != null) {
                selectionHelper.updateRange(aPosition);
            }

            GridViewHolder holder = null;

            if (view == null) {
                holder = new GridViewHolder();

                LayoutInflater inflater = (LayoutInflater)LayoutInflater.from(context);
                view = inflater.inflate(R.layout.item_wind_metro_quote, parent, false);

                holder.rootLayout = view.findViewById(R.id.root_layout);
                holder.rootLayout.setAlpha(0);
                holder.footerLayout = (RelativeLayout)view.findViewById(R.id.footer_layout);

                holder.changeClickArea = view.findViewById(R.id.change_click_area);
                holder.contentLayout = view.findViewById(R.id.content_layout);
                holder.leftColumn = view.findViewById(R.id.left_column);
                holder.rightColumn = view.findViewById(R.id.right_column);
                holder.titleContainer = view.findViewById(R.id.title_container);
                holder.detailClickArea = view.findViewById(R.id.detail_click_area);
                holder.valueBox = view.findViewById(R.id.value_box);
                holder.nameText = view.findViewById(R.id.name_text);
                holder.alertButton = view.findViewById(R.id.alert_button);
                holder.marketIcon = view.findViewById(R.id.market_icon);
                holder.noTradeBadge = view.findViewById(R.id.no_trade_badge);
                holder.askBadge = view.findViewById(R.id.ask_badge);
                holder.bidBadge = view.findViewById(R.id.bid_badge);
                holder.priceText = view.findViewById(R.id.price_text);
                holder.footerText = view.findViewById(R.id.footer_text);
                holder.changeText = view.findViewById(R.id.change_text);//change %;
                holder.statDateText = view.findViewById(R.id.stat_date_text);
                holder.volumeText = view.findViewById(R.id.volume_text);
                holder.trendIcon = view.findViewById(R.id.trend_icon);

                screenScaler.adaptView(holder.nameText);
                screenScaler.adaptView(holder.titleContainer);
                screenScaler.adaptView(holder.trendIcon);
                screenScaler.adaptTextView(holder.priceText);
                screenScaler.adaptTextView(holder.changeText);
                screenScaler.adaptTextView(holder.statDateText);
                screenScaler.adaptView(holder.valueBox);
                screenScaler.adaptTextView(holder.volumeText);
                // Name and title heights are fixed at 38 scaled units, which is 76 px at a scaled
                // density of 2.0.
                holder.nameText.getLayoutParams().height = (int)(screenScaler.getScaledDensity() * 38.0F);
                holder.titleContainer.getLayoutParams().height = (int)(screenScaler.getScaledDensity() * 38.0F);
                FrameLayout lFrameLayout = view.findViewById(R.id.item_frame);
                AbsListView.LayoutParams lListParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        itemHeight
                );
                lFrameLayout.setLayoutParams(lListParams);
                view.setOnLongClickListener(longClickListener);
                view.setTag(holder);
            }
            else {
                holder = (GridViewHolder)view.getTag();
            }

            // A position past the end of gridItems returns the view without binding it or updating
            // its stored position.
            if(gridItems.size() <= aPosition) {
                return view;
            }

            GridItem lQuoteItem = gridItems.get(aPosition);

            if((lQuoteItem.rowType == 1) && (lQuoteItem.quote != null)) {
                bindQuoteItem(aPosition, view, holder, lQuoteItem.quote,false);
            } else {
                bindSpecialItem(view, holder, lQuoteItem);
            }

            // Stored after binding so long-press handlers map this view to the row it now shows.
            holder.position = aPosition;

            return view;
        }
    }

    /**
     * Created per bind for each tile area, holding the row and an action value. A tap on the value
     * box opens an InfoDialog unless its change text is "-". Taps elsewhere send
     * onColumnActionRequested with position 0 and the stored action, or the settings and extra
     * callbacks for footer rows.
     */
    class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {
        private int position;
        private int action;
        private GridViewHolder holder;


        ItemClickListener(int aPosition, int aAction, GridViewHolder aHolder) {
            position = aPosition;
            action = aAction;
            holder = aHolder;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null && position >= 0 && position < gridItems.size()) {
                if(v.getId() == holder.valueBox.getId()){
                   if(!holder.changeText.getText().equals("-")){
                       // Each qualifying tap replaces the held dialog reference with a new dialog
                       // and shows it.
                       quoteDialog =null;
                       quoteDialog = new InfoDialog(getContext(), BaseAppInfo.getInstance(getContext()));
                       quoteDialog.show();
                   }
                }else{
                    GridItem lItem = gridItems.get(position);

                    if (lItem.quote != null) {
                        StockItem item = lItem.quote;

                        listener.onColumnActionRequested(
                                WindMetroQuoteFragment.this,
                                item.serviceId,
                                item.symbolId,
                                item.name,
                                0,
                                action,
                                T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE
                        );

                    } else if (lItem.rowType == 3) {
                        listener.onExtraClicked(WindMetroQuoteFragment.this);
                    } else if (lItem.rowType == 2) {
                        listener.onSettingsClicked(WindMetroQuoteFragment.this);
                    }
                }


            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Mirrors longClickListener but reports the stored action as a column action.
         * bindQuoteItem registers these objects only as click listeners; whole tiles use
         * longClickListener for long presses.
         */
        @Override
        public boolean onLongClick(View v) {
            if(v != null) {
                MetroQuoteFragment.ViewHolder holder = (MetroQuoteFragment.ViewHolder)v.getTag();
                int position = holder.position;

                if(listener != null && position >= 0 && position < gridItems.size()) {
                    GridItem lItem = gridItems.get(position);

                    if(lItem.quote != null) {
                        if(sharedPrefs.getBoolean("KEY_LONG_TOUCH_BEEN", false)) {
                            int aid = sharedPrefs.getInt("KEY_LONG_TOUCH_ACTION", -1);

                            if(isActionAvailable(lItem.quote.serviceId,lItem.quote.symbolId,aid)) {
                                listener.onColumnActionRequested(
                                        WindMetroQuoteFragment.this,
                                        lItem.quote.serviceId,
                                        lItem.quote.symbolId,
                                        lItem.quote.name,
                                        0,
                                        action,
                                        T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE
                                );

                                return true;
                            }
                        } else {
                            functionPopup.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);
                        }

                        StockItem item = lItem.quote;
                        functionPopup.update(
                                item.serviceId,
                                item.symbolId,
                                item.name,
                                getDecimalPlaces(item.serviceId,item.symbolId)
                        );

                        functionPopup.showAtLocation(gridView, Gravity.CENTER, 0, 0);
                    }
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Starts a 500 ms alpha animation from 1 to 0 on the view. FadeOutAnimationListener pins the
     * view's own alpha at each end.
     */
    private void fadeOutView(final View targetView) {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0 );
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new WindMetroQuoteFragment.FadeOutAnimationListener(targetView));
        targetView.startAnimation(fadeOut);
    }

    /**
     * Message 100, sent by requestRefresh, tells the host the list was rendered and passes the
     * current quoteList. Other messages get the default handling. Like handler, it is bound to the
     * looper of the thread that built the fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler updateHandler = new Handler(){
        @Override
        public void handleMessage (Message msg) {
            switch (msg.what){
                case 100:
                    listener.onQuotesRendered(WindMetroQuoteFragment.this, quoteList);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };


    /**
     * Switches a keyed row to service 122 (0x7A). If its old key is loaded, it unregisters the
     * symbol and unmarks the key. It then clears selected and moves the keyToIndex entry to the
     * new key, so updates still reach the same row. Example: "16_2330" at row 3 becomes "122_2330"
     * at row 3. Rows without a key are left untouched.
     */
    private void moveToSpecialGroup(StockItem aStockItem) {
        String lKey = selectionHelper.keyOf(aStockItem);

        Integer lIdx = keyToIndex.get(lKey);

        if(lIdx != null) {
            if(selectionHelper.isLoaded(lKey)) {
                requestQueue.unRegSymbol(aStockItem.serviceId, aStockItem.symbolId);
                selectionHelper.getLoaded().remove(lKey);
            }

            aStockItem.serviceId = 0x7A;
            aStockItem.selected = false;

            keyToIndex.remove(lKey);
            lKey = (int) aStockItem.serviceId + "_" + aStockItem.symbolId;
            keyToIndex.put(lKey, lIdx);
        }
    }

    /**
     * Reverse of moveToSpecialGroup: the service becomes 16, selected becomes true, and the entry
     * is re-keyed. If the new key is not loaded, the symbol is registered, its countdown reset,
     * quote data and market status attached, and the key marked loaded.
     */
    private void addToWatchList(StockItem aStockItem){
        String lKey = selectionHelper.keyOf(aStockItem);

        Integer lIdx = keyToIndex.get(lKey);

        if(lIdx != null) {
            aStockItem.serviceId = 16;
            aStockItem.selected = true;

            keyToIndex.remove(lKey);
            lKey = selectionHelper.keyOf(aStockItem);
            keyToIndex.put(lKey, lIdx);
            if(!selectionHelper.isLoaded(lKey)){
                requestQueue.regSymbol(aStockItem.serviceId, aStockItem.symbolId);
                aStockItem.resetCountdown();
                aStockItem.setSymbolInfo(requestQueue.getData(aStockItem.serviceId, aStockItem.symbolId));
                aStockItem.setExtraInfo(requestQueue.getMarketStatus(aStockItem.serviceId, aStockItem.symbolId));
                selectionHelper.getLoaded().add(lKey);
            }
        }
    }

    /**
     * Drops any service-122 registration for the symbol, whatever the item's current service id.
     * It then clears selected and posts message 100, so onQuotesRendered runs on updateHandler's
     * thread and not inside this call.
     */
    private void requestRefresh(StockItem stockItem) {
        String lKey = String.format(
                "%s_%s",
                Byte.toString((byte) 122),
                stockItem.symbolId
        );
        if(selectionHelper.isLoaded(lKey)){
            requestQueue.unRegSymbol((byte) 122,stockItem.symbolId);
            selectionHelper.getLoaded().remove(lKey);
        }
        stockItem.selected = false;

        Message lMsg = new Message();
        lMsg.what = 100;
        updateHandler.sendMessage(lMsg);
    }

    /**
     * One pass of the refresh loop over quoteList. Full items that are selected get requestRefresh
     * and an immediate tile rebind; other full items are skipped. For the remaining items, a true
     * tryConsume moves service 122 rows into the 16 group and selected service 16 rows into the
     * 122 group, while false marks the pass incomplete. Returns true only when no tryConsume
     * returned false, which ends the loop.
     */
    private boolean refreshPendingItems() {
        final ArrayList<StockItem> lQuoteList = quoteList;

        boolean lAreAll = true;

        for(StockItem item : lQuoteList) {
            if (item.isFull()) {
                if (item.selected) {
                    requestRefresh(item);
                    final String key = selectionHelper.keyOf(item);
                    refreshItemView(keyToIndex.get(key));
                }
                continue;
            }


            if (item.tryConsume() == true) {

                if(item.serviceId == 122) {
                    addToWatchList(item);
                } else if(item.serviceId == 16 && item.selected) {
                    moveToSpecialGroup(item);
                }
            } else {
                lAreAll = false;
            }
        }

        return lAreAll;
    }

    /**
     * Rebinds one row in place with the fade. The child index is the position minus the first
     * visible position: with the first visible row at 6, row 8 is child 2. Rows off screen have no
     * child and are skipped.
     */
    private void refreshItemView(final int aPos) {
        if(gridAdapter == null || gridView == null) {
            return;
        }

        GridItem lItem = gridItems.get(aPos);

        int lVisible = gridView.getFirstVisiblePosition();

        View lTargetView = gridView.getChildAt(aPos - lVisible);

        if(lTargetView == null) {
            return;
        }

        GridViewHolder lHolder = (GridViewHolder)lTargetView.getTag();

        gridAdapter.bindQuoteItem(aPos, lTargetView, lHolder, lItem.quote,true);
    }

    /**
     * Passes the popup's mode straight through as the third argument of getFunctionItems.
     */
    private FunctionChange_PopupWindow.ItemProvider functionListProvider = new FunctionChange_PopupWindow.ItemProvider() {
        @Override
        public ArrayList<CategoryItem> queryItems(byte aSid, String aSy, final int aMode) {
            return dataProvider.getFunctionItems(aSid, aSy,aMode);
        }
    };

    /**
     * Popup choices reach the host as item actions for the symbol the popup was last filled with.
     */
    private FunctionChange_PopupWindow.SelectListener functionChangeCallback = new FunctionChange_PopupWindow.SelectListener() {
        @Override
        public void onItemChosen(byte aSid, String aSy,int aActionID) {
            listener.onItemActionRequested(WindMetroQuoteFragment.this, aSid, aSy, aActionID);
        }
    };

    /**
     * Keeps the last non-null row reported; null leaves the previous value in place.
     */
    private TextSizer.SelectionCallback selectionCallback = new TextSizer.SelectionCallback() {
        @Override
        public void onSelectionChanged(Integer aRow) {
            if(aRow != null) {
               pendingSelection = aRow;
            }
        }
    };

    /**
     * Sets the view's alpha to 1 when the fade starts and back to 0 when it ends, so the view's
     * own alpha matches what the animation last showed.
     */
    public class FadeOutAnimationListener implements Animation.AnimationListener {
        View view;
        public FadeOutAnimationListener(View targetView){
            this.view = targetView;
        }
        @Override
        public void onAnimationEnd(Animation animation){

            this.view.setAlpha(0);
        }

        @Override
        public void onAnimationRepeat(Animation animation){
            //動畫重複時會觸發
        }

        @Override
        public void onAnimationStart(Animation animation){
              this.view.setAlpha(1);
            //動畫開始時會觸發
        }
    }

    /**
     * Runs refreshPendingItems every 500 ms while the provider reports data ready, and stops once
     * a pass returns true. If the provider is not ready, the run ends without reposting, so only
     * another onDataReady starts the loop again.
     */
    private Runnable refreshRunnable = new Runnable() {
        final int refreshDelay = 500;
        @Override
        public void run() {
            if(dataProvider.isDataReady()) {
                boolean isAllReady = refreshPendingItems();
                if(isAllReady) {
                    handler.removeCallbacks(this);
                    return;
                }
                handler.postDelayed(this, refreshDelay);
            }
        }
    };

    /**
     * Rebuilds the rows before posting the loop, so the first pass sees the new quoteList; that
     * pass runs on a later handler turn, after onRefreshStarted.
     */
    @Override
    protected void onDataReady()
    {
        rebuildGridItems();
        handler.post(refreshRunnable);
        listener.onRefreshStarted();
    }

    /**
     * releaseSubscriptions needs selectionHelper and quoteList, so it runs before they are nulled;
     * the pending loop is cancelled last. The adapter is not notified here.
     */
    @Override
    protected void onQuoteDisconnected()
    {
        releaseSubscriptions();

        gridItems.clear();

        selectionHelper = null;
        quoteList = null;
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wind_metro_quote;
    }

    /**
     * Looks up the empty-state views and the grid, and attaches an adapter before any data
     * arrives. The empty layout is hidden up front when the provider has no footer. The
     * "TheAppInfo" preferences hold the long-touch settings read by the long-press handlers, and
     * the popup is built here with the shared callbacks.
     */
    @Override
    protected void initViews(LayoutInflater aInflater, View aView) {

        context = getActivity();

        backButton = (ImageButton)aView.findViewById(R.id.empty_action_button);
        backButton.setOnClickListener(actionClickListener);

        emptyLayout = (LinearLayout)aView.findViewById(R.id.empty_layout);

        gridView = (VerticalScrollGridView)aView.findViewById(R.id.quote_grid);
        if(dataProvider != null && dataProvider.hasFooter() == false) {
            emptyLayout.setVisibility(View.GONE);
        }

        if(this.gridItems != null) {
            this.gridItems.clear();
        }
        setupGridView();

        sharedPrefs = getActivity().getSharedPreferences("TheAppInfo", Context.MODE_PRIVATE);
        functionPopup = new FunctionChange_PopupWindow(context, functionChangeCallback, functionListProvider, true);
    }

    @Override
    protected void initChildFragments(FragmentManager aFragmentManager, View aParent) {
    }

    /**
     * Copies the provider's empty image and summary mode once; later provider changes take effect
     * only if this runs again.
     */
    @Override
    protected void setupListeners(View aParent) {
        if(dataProvider != null) {
            emptyImageRes = dataProvider.getEmptyImageRes();
            showSummaryStats = dataProvider.isSummaryMode();
        }
    }

    /**
     * Creates the scaler that getView and rebuildGridItems depend on, and scales the empty-state
     * button.
     */
    @Override
    protected void applyTheme(View aParent, ScreenAdapter aScreenAdapter) {
        screenScaler = ScaledScreenAdapter.getScaledInstance(getContext());
        screenScaler.adaptView(backButton);
    }

    /**
     * Checks the parent fragment first and then the activity. When both implement an interface,
     * the activity wins because it is checked last.
     */
    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);

        Fragment lParentFragment = getParentFragment();

        if(lParentFragment instanceof QuoteDataProvider) {
            dataProvider = (QuoteDataProvider)lParentFragment;
        }
        if(lParentFragment instanceof QuoteActionListener) {
           listener = (QuoteActionListener)lParentFragment;
        }
        if(aActivity instanceof QuoteDataProvider) {
           dataProvider = (QuoteDataProvider)aActivity;
        }
        if(aActivity instanceof QuoteActionListener) {
           listener = (QuoteActionListener)aActivity;
        }
    }

    /**
     * Drops host references and the selection helper; the next rebuild after reattaching creates a
     * fresh helper.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        
        dataProvider = null;
        listener = null;
        selectionHelper = null;
    }
}

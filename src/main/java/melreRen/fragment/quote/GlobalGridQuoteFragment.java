/*
 * Shows a scrollable quote grid with a fixed header row and a fixed name column, and keeps its
 * cells current as quote updates arrive. On data ready, reloadItems pulls records from the
 * GridDataSource, registers their symbols with requestQueue, maps each "serviceId_symbolId" key to
 * a row, and picks one of three GridAdapter subclasses from the last record's service id. Update
 * callbacks merge changed column ids into pendingColumns under the fragment's lock. A background
 * thread posts a message every 500 ms, and the handler drains that map on the handler's thread and
 * rebinds the affected rows with a fade flash. Disconnecting stops the thread, unregisters the
 * symbols and drops the adapter and items, so the next data-ready call builds everything again.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import app.colors.SymbolColors;
import app.log.DebugLog;
import app.market.QuoteManager;
import app.quote2.StockItem;
import com.midero.wellaBex.R;
import com.inqbarna.tablefixheaders.TableFixHeaders.IndexCallback;
import com.midero.aBkManager.symbol.SymbolQuote;
import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.tools.MBkRegionTool.E_Region;
import melreRen.ui.component.PriceTextView;
import regions.RegionLookup;

public class GlobalGridQuoteFragment extends MBkUIFragment implements Runnable, IndexCallback {
    private final int defaultMode = 1;
    private final int refreshWhat = 100;
    /**
     * Read from the "DisplayType" argument in onAttach. The value 2 selects the four-column label
     * set, 4 selects the three-column set with narrower widths, and any other value uses the
     * eight-column layout.
     */
    private int displayType = 0;
    private Context context = null;
    /**
     * Never assigned in the shown code; disconnect only cancels it and clears it when it is set.
     */
    private Timer refreshTimer = null;
    private Thread refreshThread = null;
    /**
     * Loop flag for run(). It is set before the refresh thread starts and cleared on disconnect,
     * so the loop exits at its next check.
     */
    private boolean running = false;
    /**
     * Column ids per "serviceId_symbolId" key that changed since the last flush. cacheColumns
     * writes into it, and flushPending swaps in a fresh map under the same monitor. The field is
     * volatile because the reference itself is replaced.
     */
    private volatile HashMap<String, ArrayList<Integer>> pendingColumns = new HashMap<String, ArrayList<Integer>>();
    private ArrayList<SymbolRecord> items;
    /**
     * Maps "serviceId_symbolId" to a row index in items. Only the first 300 records get an entry,
     * and it is cleared on every reload before the new list is read.
     */
    private HashMap<String, Integer> rowIndexByKey = new HashMap<String, Integer>();
    private TableFixHeaders tableView = null;
    private GridAdapter gridAdapter = null;
    private ScaledScreenAdapter screenAdapter = null;
    private GridDataSource dataSource;
    private QuoteGridListener listener;
    /**
     * Column counts returned by getColumnCount. The default of 8 is one more than ColumnLabels
     * holds, so header column 7 falls into the logging branch of bindTitleCell.
     */
    private int columnCount = 8;
    private int materialColumnCount = 4;
    private int usStockColumnCount = 3;

    /**
     * Header labels for the default layout, indexed by data column.
     */
    private static class ColumnLabels {
        public static final String[] labels = {
                "價位",
                "漲跌",
                "漲幅",
                "最高",
                "最低",
                "開盤價",
                "昨收"
        };
    }
    /**
     * Header labels used when displayType is 2; the length matches materialColumnCount.
     */
    private static class FuturesColumnLabels{
        public static final String[] labels = {
                "價位",
                "漲跌",
                "漲幅",
                "資料日期"
        };
    }
    /**
     * Header labels used when displayType is 4; the length matches usStockColumnCount.
     */
    private static class StockColumnLabels{
        public static final String[] labels = {
                "收盤",
                "漲跌",
                "日期"
        };
    }

    /**
     * Callbacks to the host. Row taps always report row and column as 0 and pass the symbol in the
     * StockItem. onMoreClicked fires from the tap area on a blurred cell, and onPageChanged
     * forwards table index selections.
     */
    public interface QuoteGridListener {
        void onRowClicked (int row, int col, StockItem item);
        void onMoreClicked ();
        void onPageChanged(int page);
    }
    /**
     * Supplies the records to show for a display type, plus two flags. shouldAnimate gates the
     * update flash, and isTradeAllowed unblurs every row regardless of the record's own enabled
     * flag.
     */
    public interface GridDataSource {
        boolean shouldAnimate ();
        boolean isTradeAllowed ();
        ArrayList<SymbolRecord> getItems (int displayType);
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that built the fragment. That is where flushPending and every view rebind happen, while
     * run() only posts to it.
     */
    @SuppressLint("HandlerLeak")
    Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case refreshWhat:
                    flushPending() ;
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * Unregisters every current record except those with service id -15, mirroring the skip in
     * reloadItems. A null list means nothing is subscribed, so it returns at once.
     */
    private void unsubscribeItems () {
        if (null == items) {
            return;
        }
        for (SymbolRecord symbolRecord : items) {
            byte serviceId = symbolRecord.serviceId;
            if (serviceId != -15) {
                requestQueue.unRegSymbol(symbolRecord.serviceId, symbolRecord.symbolId);
            }
        }
    }
    /**
     * Keeps the view visible at full alpha only while the animation runs and leaves it fully
     * transparent afterwards. A data cell's flash layer therefore shows briefly and then
     * disappears.
     */
    public class FadeOutListener implements Animation.AnimationListener {
        View target;
        public FadeOutListener (View v) {
            target = v;
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            target.setAlpha(0f);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationStart(Animation animation) {
            target.setAlpha(1f);
        }
    }
    /**
     * Starts a 500 ms fade from opaque to transparent on the view. Calling it again on the same
     * view replaces the running animation, so rapid updates restart the flash.
     */
    private void fadeOut (View view){
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
        alphaAnimation1.setDuration(500);
        alphaAnimation1.setAnimationListener(new FadeOutListener(view));
        view.startAnimation(alphaAnimation1);
    }
    /**
     * Position shared by the two header holders, so createTitleCell can compare a recycled
     * header's row and column before it knows which subclass it holds.
     */
    private class PositionedHolder {
        int row;
        int column;
    }
    private class NameHeaderHolder extends PositionedHolder {
        TextView titleText;
    }
    /**
     * Holder for name-column cells; it does not extend PositionedHolder and is only read back
     * inside createNameCell.
     */
    private class NameCellHolder {
        TextView nameText;
        ImageView regionIcon;
        int row;
        int column;
    }
    private class TitleCellHolder extends PositionedHolder {
        TextView titleText;
        View divider;
    }
    /**
     * Holder for data cells. The container is the flash layer, iconView is the trend arrow, and
     * overlayIcon and clickArea are shown over blurred prices.
     */
    private class DataCellHolder {
        LinearLayout container;
        TextView valueText;
        ImageView iconView;
        int row;
        int column;
        RelativeLayout clickArea;
        ImageView overlayIcon;
    }
    /**
     * Base table adapter with three view types: header row, fixed name column and data cells.
     * Header and name cells are built here. The base createDataView and bindDataCell throw, so
     * each concrete subclass must override both.
     */
    protected class GridAdapter extends BaseTableAdapter {
        /**
         * Reads the row from the view's tag. When trading is allowed, or the record is enabled, it
         * reports the record's service id, symbol id and name to the listener. Otherwise the tap
         * is ignored.
         */
        View.OnClickListener cellClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != v) {
                    int r = Integer.parseInt(v.getTag(R.id.tag_row).toString());
                    int c = Integer.parseInt(v.getTag(R.id.tag_column).toString());
                    if (null == items) {
                        return;
                    }
                    SymbolRecord symbolRecord = items.get(r);
                    boolean tradeAllowed = dataSource.isTradeAllowed();
                    if (tradeAllowed || !tradeAllowed && symbolRecord.enabled) {
                        StockItem stockItem = new StockItem(symbolRecord.serviceId, symbolRecord.symbolId, symbolRecord.symbolName);
                        listener.onRowClicked(0, 0, stockItem);
                    }
                }
            }
        };

        /**
         * Inflates nothing itself; it wraps an already inflated name view, applies screen scaling
         * once, and stores the holder as the view tag so recycling can check its position.
         */
        private NameCellHolder createNameHolder(int row, int column, View view) {
            NameCellHolder holder = new NameCellHolder();
            holder.nameText = (TextView) view.findViewById(R.id.text_name);
            holder.regionIcon = (ImageView) view.findViewById(R.id.image_region);
            holder.row = row;
            holder.column = column;
            GlobalGridQuoteFragment.this.screenAdapter.adaptView(view);
            GlobalGridQuoteFragment.this.screenAdapter.adaptTextView(holder.nameText);
            GlobalGridQuoteFragment.this.screenAdapter.adaptView(holder.regionIcon);
            view.setTag(holder);
            return holder;
        }
        /**
         * The flash container starts at alpha 0 so a new cell shows no highlight until fadeOut
         * runs on it.
         */
        protected DataCellHolder createDataHolder (int row, int column, View view) {
            DataCellHolder holder = new DataCellHolder();
            holder.container = (LinearLayout) view.findViewById(R.id.layout_flash);
            holder.container.setAlpha(0f);
            holder.iconView = (ImageView) view.findViewById(R.id.image_arrow);
            holder.valueText = (TextView) view.findViewById(R.id.text_content);
            holder.row = row;
            holder.column = column;
            holder.clickArea = (RelativeLayout) view.findViewById(R.id.layout_more);
            holder.overlayIcon = (ImageView) view.findViewById(R.id.image_lock);
            GlobalGridQuoteFragment.this.screenAdapter.adaptView(view);
            GlobalGridQuoteFragment.this.screenAdapter.adaptTextView(holder.valueText);
            view.setTag(holder);
            return holder;
        }

        @Override
        public int getRowCount() {
            if (null == items)
                return 0;
            return items.size();
        }
        /**
         * Dispatches on getItemViewType. Type 0 covers the whole header row, including the corner
         * at column -1, which createTitleCell renders as the name header.
         */
        @Override
        public View getView(int row, int column, View recycled, ViewGroup parent) {
            if (0 == getItemViewType(row, column)){
                return createTitleCell(row, column, recycled, parent);
            } else if(1 == getItemViewType(row, column)){
                return createNameCell(row, column, recycled, parent);
            }
            return createDataView(row, column, recycled, parent);
        }
        /**
         * Row -1 is checked first, so the corner cell (-1, -1) is type 0, not type 1. The three
         * results match getViewTypeCount.
         */
        @Override
        public int getItemViewType(int row, int column) {
            if (-1 == row)
                return 0;
            if (-1 == column)
                return 1;
            return 2;
        }
        /**
         * Every row uses the horizontal scale factor, so row height tracks screen width like the
         * column widths do.
         */
        @Override
        public int getHeight(int row) {
            return screenAdapter.scaleX(44f);
        }
        /**
         * With displayType 4, data columns 0, 1 and 2 get 51, 60 and 71 base units. Every other
         * case, including the name column -1, gets 93, all scaled by screenAdapter.scaleX.
         */
        @Override
        public int getWidth(int column) {
            if ( (-1 != column) && GlobalGridQuoteFragment.this.displayType == 4){
                if(column == 0){
                    return screenAdapter.scaleX(51f);
                } else if(1 == column){
                    return screenAdapter.scaleX(60f);
                } else if(2 == column){
                    return screenAdapter.scaleX(71f);
                }
            }
            return screenAdapter.scaleX(93);
        }
        @Override
        public int getColumnCount() {
            if (2 == displayType){
                return materialColumnCount;
            } else if (4 == displayType){
                return usStockColumnCount;
            } else {
                return columnCount;
            }
        }
        @Override
        public int getViewTypeCount() {
            return 3;
        }
        /**
         * Placeholder that always throws; the concrete adapters override it with their own
         * data-cell inflation.
         */
        protected View createDataView(int row, int column, View view, ViewGroup parent) {
            throw new NullPointerException();
        }
        /**
         * A recycled view is reused only when its holder's stored row and column equal the
         * requested ones. Otherwise a new view is inflated, so a cell view stays tied to one
         * position.
         */
        protected View createNameCell(int row, int column, View view, ViewGroup parent) {
            NameCellHolder nameCellHolder;
            if( null != view) {
                nameCellHolder = (NameCellHolder) view.getTag() ;
                // Compares the release string as text. When it sorts below "3", the recycled view
                // is rebound without the position check.
                int sdk = android.os.Build.VERSION.RELEASE.compareTo("3");
                if (sdk < 0) {
                } else {
                    if (nameCellHolder.row != row || nameCellHolder.column != column) {
                        view = LayoutInflater.from(context).inflate(R.layout.grid_quote_name_view, parent, false);
                        nameCellHolder = createNameHolder(row, column, view);
                    }
                }
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.grid_quote_name_view, parent, false);
                nameCellHolder = createNameHolder(row, column, view);
            }
            bindNameCell(row, column, view, nameCellHolder, false);
            return view;
        }
        /**
         * Header cells share the position check through PositionedHolder. On a match, the existing
         * tag is used as a name header for column -1 and as a title holder otherwise. On a
         * mismatch or a null view, the matching layout is inflated and tagged.
         */
        protected View createTitleCell(int row, int column, View view, ViewGroup parent) {
            TitleCellHolder titleHolder = null;
            NameHeaderHolder nameHeader = null;
            boolean createNew = false;
            if( null != view) {
                PositionedHolder aLayoutHolder = (PositionedHolder) view.getTag() ;
                boolean positionMatch = ((aLayoutHolder.column == column) && (aLayoutHolder.row == row));
                if( ! positionMatch) {
                    createNew = true;
                } else {
                    Object tag = view.getTag();
                    if (-1 == column) {
                        nameHeader = (NameHeaderHolder) tag ;
                    } else {
                        titleHolder = (TitleCellHolder) tag;
                    }
                }
            } else {
                createNew = true;
            }
            if (createNew) {
                if (-1 == column) {
                    nameHeader = new NameHeaderHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.grid_quote_title_left_view, parent, false);
                    nameHeader.titleText = (TextView) view.findViewById(R.id.text_content);
                    nameHeader.row = row;
                    nameHeader.column = column;
                    GlobalGridQuoteFragment.this.screenAdapter.adaptView(view);
                    GlobalGridQuoteFragment.this.screenAdapter.adaptTextView(nameHeader.titleText);
                    view.setTag(nameHeader);
                } else {
                    titleHolder = new TitleCellHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.grid_quote_title_right_view, parent, false);
                    titleHolder.titleText = (TextView) view.findViewById(R.id.text_content);
                    titleHolder.divider = view.findViewById(R.id.view_divider);
                    titleHolder.row = row;
                    titleHolder.column = column;
                    GlobalGridQuoteFragment.this.screenAdapter.adaptView(view);
                    GlobalGridQuoteFragment.this.screenAdapter.adaptTextView(titleHolder.titleText);
                    GlobalGridQuoteFragment.this.screenAdapter.adaptView(titleHolder.divider);
                    view.setTag(titleHolder);
                }
            }
            // Exactly one of the two holders is non-null here, which decides whether the corner
            // label or a column title is bound.
            if (null != nameHeader) {
                bindNameHeader(nameHeader);
            } else {
                bindTitleCell(row, column, titleHolder);
            }
            return view;
        }
        /**
         * Region_OTHERS hides the icon with INVISIBLE, so it still takes up space and names stay
         * aligned across rows.
         */
        protected void setRegionIcon (SymbolRecord symbolRecord, ImageView nameImage) {
            E_Region r = RegionLookup.getRegion(symbolRecord.serviceId, symbolRecord.symbolId);
            if ( E_Region.Region_OTHERS == r) {
                nameImage.setVisibility(View.INVISIBLE);
            } else {
                nameImage.setVisibility(View.VISIBLE);
                nameImage.setImageResource(r.uiGetSmallIconRes());
            }
        }

        /**
         * Field 47 of the quote, when non-empty, overwrites symbolName, so the name sticks even if
         * later quotes lack it. Without a name it falls back to the symbol id, and without that to
         * "-".
         */
        protected void setNameText (SymbolRecord symbolRecord, TextView nameText) {
            SymbolQuote symbolQuote = symbolRecord.symbolInfo;
            if (null != symbolQuote) {
                if (!TextUtils.isEmpty(symbolQuote.getText(47))) {
                    symbolRecord.symbolName = symbolRecord.symbolInfo.getText(47);
                }
            }
            if (null != symbolRecord.symbolName) {
                nameText.setText(symbolRecord.symbolName);
            } else {
                nameText.setText(null == symbolRecord.symbolId ? "-" : symbolRecord.symbolId);
            }
            // The text starts at size 17 and TextSizer.fitText may shrink it toward 10 to fit the
            // scaled char_width_2 dimension.
            int maxWidth = screenAdapter.scaleX(getResources().getDimension(R.dimen.char_width_2));
            float startSize = 17;
            float minSize = 10;
            TextSizer.fitText(screenAdapter, nameText, maxWidth, startSize, minSize);
        }
        /**
         * The corner label depends only on displayType; type 4 gets its own label and all other
         * types share one.
         */
        private void bindNameHeader(NameHeaderHolder nameHeader) {
            nameHeader.titleText.setText(4 == displayType ? "名稱" : "商品名稱");
        }
        /**
         * Picks the label array by displayType and indexes it by column. An index outside the
         * array is only logged, and a recycled title view keeps whatever text it had.
         */
        private void bindTitleCell(int row, int col, TitleCellHolder titleHolder) {
            if (2 ==displayType){
                if ((col < materialColumnCount) && (col >= 0)){
                    titleHolder.titleText.setText(FuturesColumnLabels.labels[col]);
                } else {
                    DebugLog.error("RDLOG", "[GGQFr][vDrawViewHolder_TitleRight]Materialcol="+col);
                }
            } else if (4 == displayType){
                if ((col < usStockColumnCount) && (col >= 0)){
                    titleHolder.titleText.setText(StockColumnLabels.labels[col]);
                } else {
                    DebugLog.error("RDLOG", "[GGQFr][vDrawViewHolder_TitleRight]UsStockADRcol="+col);
                }
            } else {
                if ((col < ColumnLabels.labels.length) && (col >= 0)){
                    titleHolder.titleText.setText(ColumnLabels.labels[col]);
                } else {
                    DebugLog.error("RDLOG", "[GGQFr][vDrawViewHolder_TitleRight]col="+col);
                }
            }
        }
        /**
         * Returns without binding when items is null or the row is at or past its end. A null
         * record is logged and skipped.
         */
        public void bindNameCell(int row, int col, View view, NameCellHolder nameHolder, boolean doAnimation) {
            if (null == items)
                return;
            if (items.size() > row) {
                SymbolRecord tempData = items.get(row);
                if (null == tempData) {
                    DebugLog.error("RDLOG", "[vDrawViewHolder_DataLeft][null==tempData]row="+row);
                    return;
                }
                // Header-row views lose the click listener; name cells in data rows share
                // cellClickListener.
                if (-1 == row) {
                    view.setOnClickListener(null);
                } else {
                    view.setOnClickListener(cellClickListener);
                }
                setRegionIcon(tempData, nameHolder.regionIcon);
                setNameText(tempData, nameHolder.nameText);
            }
        }
        /**
         * Placeholder that always throws; refreshRow calls this through gridAdapter, so the live
         * adapter must be a subclass that overrides it.
         */
        public void bindDataCell(int row, int col, View view, DataCellHolder dataHolder, boolean doAnimation) {
            throw new NullPointerException();
        }
    }//class GridAdapter
    /**
     * Used when the last loaded record has service id 30. It has four data columns: price with a
     * pre-open label, two arrow-price fields (7, then 6) and a formatted date.
     */
    private class FuturesGridAdapter extends GridAdapter  {
        /**
         * Returns early for a null view, a record without quote data, or a null holder. Before
         * that check, the cell can still show stale text from an earlier bind.
         */
        private void drawDataCell (int col, View view, DataCellHolder dataHolder, SymbolRecord tempData, boolean doAnimation) {
            if (null == view)
                return;
            int colorGray = SymbolColors.colorLightGray;
            if (null == tempData.symbolInfo) {
                return;
            }
            if (null == dataHolder)
                return;
            // The flash layer is reset to transparent on every bind. Only an update with
            // doAnimation and shouldAnimate then plays the 500 ms fade.
            dataHolder.container.setAlpha(0f);
            if(dataSource.shouldAnimate()&&doAnimation) {
                fadeOut(dataHolder.container);
            }
            // Collapses the arrow icon to zero size and margins first, so columns that don't call
            // bindIconPriceDefault never show an arrow left over from recycling.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataHolder.iconView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            dataHolder.iconView.getLayoutParams().height = 0;
            dataHolder.iconView.getLayoutParams().width = 0;
            dataHolder.iconView.setLayoutParams(params);
            switch (col) {
                case 0:
                {
                    // When the symbol's meta phase is 1 and field 0 displays "-", a fixed label in
                    // white replaces the dash. Otherwise field 0 is colored by the trend state of
                    // field 6.
                    if (QuoteManager.getSymbolMeta(tempData.serviceId, tempData.symbolId).phase == 1 && tempData.symbolInfo.getDisplayText(0).equals("-")) {
                        dataHolder.valueText.setTextColor(Color.WHITE);
                        dataHolder.valueText.setText("即將開盤");
                    } else {
                        int trend = tempData.symbolInfo.getTrendState(6);
                        dataHolder.valueText.setTextColor(SymbolColors.getTrendColor(trend));
                        String trendString = tempData.symbolInfo.getDisplayText(0);
                        dataHolder.valueText.setText(trendString);
                    }
                    break;
                }
                case 1:
                {
                    PriceTextView.bindIconPriceDefault(dataHolder.valueText, dataHolder.iconView, tempData.symbolInfo, 7, getActivity(), screenAdapter.scaleY(14.0f));
                    break;
                }
                case 2:
                {
                    PriceTextView.bindIconPriceDefault(dataHolder.valueText, dataHolder.iconView, tempData.symbolInfo, 6, getActivity(), screenAdapter.scaleY(14.0f));
                    break;
                }
                case 3:
                {
                    dataHolder.valueText.setTextColor(SymbolColors.colorYellow);
                    // Field 90 needs at least eight characters and is split 4/2/2 with slashes.
                    // For example, "ABCDEFGH" becomes "ABCD/EF/GH". A null or shorter value shows
                    // "-".
                    String  dataDateString = tempData.symbolInfo.getDisplayText(90);
                    if(null == dataDateString || dataDateString.length() < 8){
                        dataDateString = "-";
                    }else{
                        dataDateString = String.format("%s/%s/%s",dataDateString.substring(0,4)
                                ,dataDateString.substring(4,6),dataDateString.substring(6,8));
                    }
                    dataHolder.valueText.setText(dataDateString);
                    // The date is fitted to this column's scaled width, starting at size 14 and
                    // shrinking to no less than 12.
                    int maxWidth = getWidth(col);
                    float startSize = 14;
                    float minSize = 12;
                    TextSizer.fitText(screenAdapter, dataHolder.valueText, maxWidth, startSize, minSize);
                    break;
                }
                default:
                    DebugLog.error("RDLOG", "[GGQFr][drawDataHolder]col="+col);
                    break;
            }
        }//end fun drawDataCell
        @Override
        protected View createDataView(int row, int column, View view, ViewGroup parent) {
            DataCellHolder dataCellHolder;
            if( null != view) {
                dataCellHolder = (DataCellHolder) view.getTag() ;
                int sdk = android.os.Build.VERSION.RELEASE.compareTo("3");
                if (sdk < 0) {
                } else {
                    if (dataCellHolder.row != row || dataCellHolder.column != column) {
                        view = LayoutInflater.from(context).inflate(R.layout.grid_quote_data_view, parent, false);
                        dataCellHolder = createDataHolder(row, column, view);
                    }
                }
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.grid_quote_data_view, parent, false);
                dataCellHolder = createDataHolder(row, column, view);
            }
            bindDataCell(row, column, view, dataCellHolder, false);
            return view;
        }
        @Override
        public void bindDataCell(int row, int col, View view, DataCellHolder dataHolder, boolean doAnimation) {
            if (null == items)
                return;
            if (items.size() > row) {
                SymbolRecord tempData = items.get(row);
                drawDataCell(col, view, dataHolder, tempData, doAnimation);
            }
        }//end function       
    }  //class FuturesGridAdapter
    /**
     * Used when the last loaded record has service id 29. It has three data columns: price,
     * arrow-price field 6 and the formatted date.
     */
    private class StockGridAdapter extends GridAdapter {
        private void drawDataCell (int col, View view, DataCellHolder dataHolder, SymbolRecord tempData, boolean doAnimation) {
            if (null == view)
                return;
            int colorGray = SymbolColors.colorLightGray;
            if (null == tempData.symbolInfo) {
                return;
            }
            if (null == dataHolder)
                return;
            dataHolder.container.setAlpha(0f);
            if(dataSource.shouldAnimate()&&doAnimation) {
                fadeOut(dataHolder.container);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataHolder.iconView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            dataHolder.iconView.getLayoutParams().height = 0;
            dataHolder.iconView.getLayoutParams().width = 0;
            dataHolder.iconView.setLayoutParams(params);
            switch (col) {
                // Same pre-open rule as the futures adapter. Here the normal price is also fitted
                // to the narrow column widths used with displayType 4, for example 51 base units
                // for column 0.
                case 0:{
                    if (QuoteManager.getSymbolMeta(tempData.serviceId, tempData.symbolId).phase == 1 && tempData.symbolInfo.getDisplayText(0).equals("-")) {
                        dataHolder.valueText.setTextColor(Color.WHITE);
                        dataHolder.valueText.setText("即將開盤");
                    } else {
                        int trend = tempData.symbolInfo.getTrendState(6);
                        dataHolder.valueText.setTextColor(SymbolColors.getTrendColor(trend));
                        String trendString = tempData.symbolInfo.getDisplayText(0);
                        dataHolder.valueText.setText(trendString);
                        int maxWidth = getWidth(col);
                        float startSize = 14;
                        float minSize = 12;
                        TextSizer.fitText(screenAdapter, dataHolder.valueText, maxWidth, startSize, minSize);
                    }
                    break;
                }
                case 1:
                {
                    // Column 1 shows field 6 with its arrow icon, sized from a 14-unit vertical
                    // scale.
                    PriceTextView.bindIconPriceDefault(dataHolder.valueText, dataHolder.iconView, tempData.symbolInfo, 6, getActivity(), screenAdapter.scaleY(14.0f));
                    break;
                }
                case 2:
                {
                    dataHolder.valueText.setTextColor(SymbolColors.colorYellow);
                    String  dataDateString = tempData.symbolInfo.getDisplayText(90);
                    if(null == dataDateString || dataDateString.length() < 8){
                        dataDateString = "-";
                    }else{
                        dataDateString = String.format("%s/%s/%s",dataDateString.substring(0,4)
                                ,dataDateString.substring(4,6),dataDateString.substring(6,8));
                    }
                    dataHolder.valueText.setText(dataDateString);
                    // Unlike the futures date, this one is sized with adaptTextViewText at 14
                    // rather than fitted to the column width.
                    screenAdapter.adaptTextViewText(14, dataHolder.valueText);
                    break;
                }
                default:
                    DebugLog.error("RDLOG", "[GGQFr][drawDataHolder]col="+col);
                    break;
            }
        }//end fun drawDataCell
        @Override
        protected View createDataView(int row, int column, View view, ViewGroup parent) {
            DataCellHolder dataCellHolder;
            if( null != view) {
                dataCellHolder = (DataCellHolder) view.getTag() ;
                int sdk = android.os.Build.VERSION.RELEASE.compareTo("3");
                if (sdk < 0) {
                } else {
                    if (dataCellHolder.row != row || dataCellHolder.column != column) {
                        view = LayoutInflater.from(context).inflate(R.layout.grid_quote_data_view, parent, false);
                        dataCellHolder = createDataHolder(row, column, view);
                    }
                }
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.grid_quote_data_view, parent, false);
                dataCellHolder = createDataHolder(row, column, view);
            }
            bindDataCell(row, column, view, dataCellHolder, false);
            return view;
        }
        @Override
        public void bindDataCell(int row, int col, View view, DataCellHolder dataHolder, boolean doAnimation) {
            if (null == items)
                return;
            if (items.size() > row) {
                SymbolRecord tempData = items.get(row);
                drawDataCell(col, view, dataHolder, tempData, doAnimation);
            }
        }//end function
    }  //class StockGridAdapter
    /**
     * Default adapter for any other service id, including an empty list. Columns 0 through 6 map
     * to fields 0, 6, 7, 10, 11, 9 and 3. Prices on rows without permission are blurred behind a
     * tap area.
     */
    private class QuoteGridAdapter extends GridAdapter {
        private QuoteGridAdapter() {}
        /**
         * Same permission rule as cellClickListener. It is set on data cells by bindDataCell, and
         * it parses the row from the view's row tag.
         */
        private View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != v) {
                    int r = Integer.parseInt(v.getTag(R.id.tag_row).toString());
                    int c = Integer.parseInt(v.getTag(R.id.tag_column).toString());
                    if (null == items) {
                        return;
                    }
                    SymbolRecord symbolRecord = items.get(r);
                    boolean tradeAllowed = dataSource.isTradeAllowed();
                    if (tradeAllowed || !tradeAllowed && symbolRecord.enabled) {
                        StockItem stockItem = new StockItem(symbolRecord.serviceId, symbolRecord.symbolId, symbolRecord.symbolName);
                        listener.onRowClicked(0, 0, stockItem);
                    }
                }
            }
        };
        /**
         * Unlike the other adapters, the fade starts only after the values and the blur state have
         * been applied, so the flash covers the final content.
         */
        private void drawDataCell (int col, View view, DataCellHolder dataHolder, SymbolRecord tempData, boolean doAnimation) {
            if (null == view)
                return;
            if (null == tempData.symbolInfo) {
                return;
            }
            if (null == dataHolder)
                return;
            dataHolder.container.setAlpha(0f);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataHolder.iconView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            dataHolder.iconView.getLayoutParams().height = 0;
            dataHolder.iconView.getLayoutParams().width = 0;
            dataHolder.iconView.setLayoutParams(params);
            // Real values show when the record is enabled or trading is allowed globally.
            // Otherwise the cell is blurred in the branch below.
            boolean showRealTimeQuote = tempData.enabled || dataSource.isTradeAllowed();
            switch (col) {
                case 0:
                {
                    String orig = dataHolder.valueText.getText().toString();
                    PriceTextView.bindPriceDefault(dataHolder.valueText, tempData.symbolInfo, 0);
                    String now = dataHolder.valueText.getText().toString();
                    break;
                }
                case 1:
                {
                    String orig = dataHolder.valueText.getText().toString();
                    PriceTextView.bindIconPriceDefault(dataHolder.valueText, dataHolder.iconView, tempData.symbolInfo, 6, getActivity(), screenAdapter.scaleY(14.0f));
                    String now = dataHolder.valueText.getText().toString();
                    orig.equals(now);
                    break;
                }
                case 2:
                {
                    PriceTextView.bindIconPriceDefault(dataHolder.valueText, dataHolder.iconView, tempData.symbolInfo, 7, getActivity(), screenAdapter.scaleY(14.0f));
                    break;
                }
                case 3:{
                    PriceTextView.bindPriceDefault(dataHolder.valueText, tempData.symbolInfo, 10);
                    break;
                }
                case 4:
                {
                    PriceTextView.bindPriceDefault(dataHolder.valueText, tempData.symbolInfo, 11);
                    break;
                }
                case 5:
                {
                    PriceTextView.bindPriceDefault(dataHolder.valueText, tempData.symbolInfo, 9);
                    break;
                }
                case 6:
                {
                    String orig = dataHolder.valueText.getText().toString();
                    PriceTextView.bindPriceDefault(dataHolder.valueText, tempData.symbolInfo, 3);
                    String now = dataHolder.valueText.getText().toString();
                    orig.equals(now);
                    break;
                }
                default:
                    DebugLog.error("RDLOG", "[GGQFr][drawDataHolder]col="+col);
                    break;
            }
                // The blur radius is 0.6 times the text size; a 20 px text gives a 12 px radius.
                // The mask filter is drawn through a software layer.
                if( ! showRealTimeQuote) { //未開放權限
                    float blurRadius = (float) (dataHolder.valueText.getTextSize() * 0.6);
                    BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
                    dataHolder.valueText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    dataHolder.valueText.getPaint().setMaskFilter(blurMaskFilter);
                    // Only column 0 shows the overlay icon and the tap area, so each blurred row
                    // offers one entry point for onMoreClicked.
                    if (0 != col) {
                        dataHolder.overlayIcon.setVisibility(View.INVISIBLE);
                        dataHolder.clickArea.setVisibility(View.INVISIBLE);
                    } else {
                        dataHolder.overlayIcon.setVisibility(View.VISIBLE);
                        dataHolder.clickArea.setVisibility(View.VISIBLE);
                    }
                    // A new listener is attached on every blurred bind, replacing the previous one
                    // on the same view.
                    dataHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMoreClicked();
                        }
                    });
                    // Registers the symbol again on every blurred bind, except for service id -15.
                    if(tempData.serviceId != -15) {
                        GlobalGridQuoteFragment.this.requestQueue.regSymbol(tempData.serviceId, tempData.symbolId);
                    }
                } else {
                    // Clears the mask filter and invalidates, because a recycled view may still
                    // carry the blur from a previous bind. GONE removes the tap area from the
                    // layout entirely.
                    dataHolder.valueText.getPaint().setMaskFilter(null);
                    dataHolder.valueText.invalidate();
                    dataHolder.overlayIcon.setVisibility(View.INVISIBLE);
                    dataHolder.clickArea.setVisibility(View.GONE);
                }
            if(dataSource.shouldAnimate()&&doAnimation) {
                fadeOut(dataHolder.container);
            }
        }//end fun drawDataCell
        @Override
        protected View createDataView(int row, int column, View view, ViewGroup parent) {
            DataCellHolder dataCellHolder;
            if( null != view) {
                dataCellHolder = (DataCellHolder) view.getTag() ;
                int sdk = android.os.Build.VERSION.RELEASE.compareTo("3");
                if (sdk < 0) {
                } else {
                    if (dataCellHolder.row != row || dataCellHolder.column != column) {
                        view = LayoutInflater.from(context).inflate(R.layout.grid_quote_data_view, parent, false);
                        dataCellHolder = createDataHolder(row, column, view);
                    }
                }
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.grid_quote_data_view, parent, false);
                dataCellHolder = createDataHolder(row, column, view);
            }
            bindDataCell(row, column, view, dataCellHolder, false);
            return view;
        }
        @Override
        public void bindDataCell(int row, int col, View view, DataCellHolder dataHolder, boolean doAnimation) {
            // Data cells in real rows route taps to rowClickListener. Header-row views have both
            // listeners cleared.
            if (-1 == row) {
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
            } else {
                view.setOnClickListener(rowClickListener);
            }
            if (null == items){
                return;
            }
            if (items.size() > row) {
                SymbolRecord tempData = items.get(row);
                drawDataCell(col, view, dataHolder, tempData, doAnimation);
            }
        }//end function
    }  //class QuoteGridAdapter
    /**
     * Rebuilds the row list from the data source. The old list is dropped and the adapter notified
     * before the fetch, so the table never binds against stale indexes while the new list loads.
     */
    private void reloadItems() {
        if(items != null){
            items = null;
        }
        rowIndexByKey.clear();
        if(null != gridAdapter){
            gridAdapter.notifyDataSetChanged();
        }
        // The fetch uses the current displayType; a null result leaves the grid empty with no rows
        // and no index.
        items = dataSource.getItems(displayType);
        int stop = 300;
        if (null == items) {
            return;
        }
        // at most 300 rows are subscribed and indexed
        if (items.size() <= stop) {
            stop = items.size();
        }
        SymbolRecord last = null;
        // With 450 records, stop is 300: rows 0 to 299 are registered and indexed, and rows 300 to
        // 449 still display but get no live updates.
        for (int i = 0; i < stop; i++) {
            last = items.get(i);
            if (last.serviceId != -15) {
                requestQueue.regSymbol(last.serviceId, last.symbolId);
                // Quote data is attached right after registration, so the first bind can show
                // whatever requestQueue already holds.
                last.setSymbolInfo(requestQueue.getData(last.serviceId, last.symbolId));
            }
            // The key casts the byte to int before concatenation, so service id 5 with symbol "X"
            // gives "5_X". cacheColumns builds keys the same way so they match.
            rowIndexByKey.put((int) last.serviceId + "_" + last.symbolId, i);
        }
        // The adapter type is chosen once, from the last indexed record. Later reloads only notify
        // it; the type changes only after a disconnect sets gridAdapter to null.
        if(null == gridAdapter){
            gridAdapter = null;
            if((last != null) && (last.serviceId == 30)){
                gridAdapter = new FuturesGridAdapter();
            } else if((last != null) && (last.serviceId == 29) ){
                gridAdapter = new StockGridAdapter();
            } else {
                gridAdapter = new QuoteGridAdapter();
            }
            tableView.setAdapter(gridAdapter);
        } else{
            gridAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Passes the display type through the argument bundle, where onAttach reads it back.
     */
    public static GlobalGridQuoteFragment newInstance(int displayType) {
        GlobalGridQuoteFragment dialog = new GlobalGridQuoteFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("DisplayType", displayType);
        dialog.setArguments(bundle);
        return dialog;
    }
    private int getDisplayTypeArg() {
        return getArguments().getInt("DisplayType", 0);
    }
    /**
     * Called from the quote update callbacks and synchronized with the swap in flushPending. When
     * column 101 is present, it logs field 101 with the service id in two-digit hex, for example
     * 10 as "0A".
     */
    private synchronized void cacheColumns (byte serviceId, String symbolId, ArrayList<Integer> columns) {
        if (null == pendingColumns) {
            return;
        }
        if( columns.contains(101) ) {
            SymbolQuote symbolQuote = requestQueue.getData(serviceId, symbolId);
            String text = "-";
            if (null != symbolQuote) {
                text = symbolQuote.getDisplayText(101);
            }
            DebugLog.debug("RDLog", String.format("%02X.%s = %s", serviceId, symbolId, text));
        }
        String key = (int) serviceId + "_" + symbolId;
        // Repeated updates for one key are appended without removing duplicates. For example,
        // [1,2] followed by [2,3] leaves [1,2,2,3], and refreshRow rebinds the whole row either
        // way.
        if (null == pendingColumns.get(key)) {
            pendingColumns.put(key, columns);
        } else {
            ArrayList<Integer> oldList = pendingColumns.get(key);
            oldList.addAll(columns);
            pendingColumns.put(key, oldList);
        }
    }
    @Override
    public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> changedColumns) {
        cacheColumns(serviceId, symbolId, changedColumns);
    }
    /**
     * Only tick updates with service id 101 reach the pending map; all others are ignored here.
     */
    @Override
    public void onSymbolsUpdated(byte serviceId, final String symbolId, ArrayList<Integer> tickColumnIds) {
        if (serviceId == 101) {
            cacheColumns(serviceId, symbolId, tickColumnIds);
        }
    }
    /**
     * Runs on the handler thread about every 500 ms. The swap under the lock lets callbacks keep
     * writing into a fresh map while this batch is drained outside the lock.
     */
    public void flushPending() {
        if (null == items) {
            return;
        }
        HashMap<String, ArrayList<Integer>> pending;
        synchronized (this) {
            pending = pendingColumns;
            pendingColumns = new HashMap<String, ArrayList<Integer>>();
        }
        for (Map.Entry<String, ArrayList<Integer>> o : pending.entrySet()) {
            String key = o.getKey();
            ArrayList<Integer> columns = pending.get(key);
            Integer row_index = rowIndexByKey.get(key);
            // A key with no row index, such as a symbol beyond the first 300 rows, is passed on as
            // -1.
            if (null == row_index) {
                row_index = -1;
            }
            refreshRow(row_index, columns);
        }
        // The drained map is no longer referenced by the fragment, so clearing it has no effect on
        // later updates.
        pending.clear();
    }
    /**
     * Returns early when row is below the value of tableView.p(). For each view that
     * tableView.H(row) returns, it reads the column tag and rebinds the cell with doAnimation
     * true, which is the only path that flashes.
     */
    private void refreshRow(int row, ArrayList<Integer> changedColumns) {
        if(  row < tableView.p()){ return; }
        List<View> viewlist = tableView.H(row);
        if(null == viewlist){ return; }
        //逐項更動
        for(View view : viewlist){
            if (null == view) { continue; }
            int col = Integer.parseInt(view.getTag(R.id.tag_column).toString());
            // Assumes every view returned for the row holds a DataCellHolder tag; a header or name
            // view here would make the cast fail.
            DataCellHolder vh = (DataCellHolder) view.getTag();
            gridAdapter.bindDataCell(row, col, view, vh, true);
        }
    }
    /**
     * Unregisters the old records before reloading, so symbols dropped from the new list stop
     * receiving updates.
     */
    @Override
    public void onDataReset() {
        unsubscribeItems();
        reloadItems();
    }
    /**
     * Returns without starting anything when no data source is attached. Otherwise it reloads and
     * replaces any previous refresh thread, so only one loop keeps posting.
     */
    @Override
    protected void onDataReady() {
        if (null == dataSource) {
            return;
        }
        running = true;
        reloadItems();
        // Interrupting the old thread breaks its loop through the InterruptedException catch in
        // run().
        if (null != refreshThread) {
            refreshThread.interrupt();
        }
        refreshThread = new Thread(this);
        refreshThread.start();
    }
    /**
     * Stops the refresh loop and discards queued updates. Dropping the adapter and items makes the
     * next onDataReady build a new adapter and set it on the table.
     */
    @Override
    protected void onQuoteDisconnected() {
        running = false;
        if (null != refreshThread) {
            refreshThread.interrupt();
        }
        pendingColumns.clear();
        if (null != refreshTimer) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        unsubscribeItems();
        gridAdapter = null;
        items = null;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_global_grid_quote;
    }
    /**
     * The table and context are set here; every adapter method that inflates views depends on this
     * context.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View fragmentView) {
        tableView = (TableFixHeaders) fragmentView.findViewById(R.id.table_grid_quote);
        // Passes this fragment, which implements IndexCallback, to the table.
        tableView.G(this);
        context = getActivity();
    }
    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View fragmentView) {}
    @Override
    protected void setupListeners(View fragmentView) {}
    /**
     * The screen adapter is created here, and every holder creation and width calculation uses it,
     * so cells must not be built before this runs.
     */
    @Override
    protected void applyTheme(View fragmentView, ScreenAdapter adapter) {
        screenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
    }
    /**
     * Forwards the selected index to the listener; this assumes a listener was found in onAttach.
     */
    @Override
    public void onIndexSelected(int index) {
        this.listener.onPageChanged(index);
    }
    /**
     * The activity checks come after the parent-fragment checks, so when both implement an
     * interface the activity wins.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        displayType = getDisplayTypeArg();
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof GridDataSource) {
            this.dataSource = (GridDataSource)parentFragment;
        }
        if (parentFragment instanceof QuoteGridListener) {
            this.listener = (QuoteGridListener)parentFragment;
        }
        if (activity instanceof GridDataSource) {
            this.dataSource = (GridDataSource)activity;
        }
        if (activity instanceof QuoteGridListener) {
            this.listener = (QuoteGridListener)activity;
        }
    }
    /**
     * Clears both references, so any later click or refresh that reaches them after detach finds
     * them null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dataSource = null;
        listener = null;
    }
    //autoRefresh
    @Override
    public void run() {
        // Posts one refresh message, then sleeps 500 ms, giving about two flushes per second while
        // running stays true.
        while( running) {
            Message message = new Message();
            message.what = refreshWhat;
            refreshHandler.sendMessage(message);
            // The flag is checked again before sleeping, so a stop between the post and the sleep
            // ends the loop without waiting.
            try {
                if(running) {
                    Thread.sleep(500);
                } else {
                    break;
                }
            } catch (InterruptedException ex) {
                // An interrupt during the sleep is logged and ends the loop; onDataReady and
                // onQuoteDisconnected stop old threads this way.
                DebugLog.logException("RDLog:", ex);
                break;
            }
        }
    }
}

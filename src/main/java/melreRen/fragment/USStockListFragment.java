/*
 * Shows a list of stock quotes in a table with a fixed header row and a fixed left name column,
 * and redraws cells as quote updates arrive. onQuoteInfos takes the full list and drops rows whose
 * name matches either of two listed names. It also records the row for each symbol-and-name key,
 * queues every quote and installs a fresh DataTableAdapter. Updates go through putQuote into
 * pendingQuotes; a background thread started by onStartLoading posts a message every 500 ms, and
 * uiHandler answers by calling flushPending, which rebinds the cells of each changed row, fading
 * them when AnimateCheck allows. Cell sizes come from applyTheme and the table and context from
 * initViews, so both must run before any cell is drawn.
 */
package melreRen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import com.inqbarna.tablefixheaders.TableFixHeaders.IndexCallback;
import app.colors.SymbolColors;
import app.log.DebugLog;
import com.midero.wellaBex.R;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import ui.TextSizer;
import app.update.QuoteInfo;
import app.util.NumberUtil;
import layout.ScreenAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import melreRen.base.MBkUIFragment;

/**
 * The lint suppression covers uiHandler, an inner Handler subclass that holds a reference to this
 * fragment.
 */
@SuppressLint("HandlerLeak")
public class USStockListFragment extends MBkUIFragment implements Runnable, IndexCallback
{
    /**
     * Callback that onIndexSelected forwards table index selections to; it is called only when
     * scrollListener is non-null.
     */
    public interface ScrollSync
    {
        void scrollTo(int position);
    }

    /**
     * Asked by drawCellContent on each refresh bind; a false answer, or no instance at all, skips
     * the fade animation.
     */
    public interface AnimateCheck
    {
        boolean shouldAnimate();
    }

    /**
     * Keeps the animated view transparent between animations: a cell layout is set to alpha 0 when
     * bound, so the start hook raises it to 1 for the 1-to-0 fade to show, and the end hook
     * returns it to 0 once the animation is over.
     */
    public class FadeOutListener implements Animation.AnimationListener
    {

        public FadeOutListener(View view)
        {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            view.setAlpha(0);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            view.setAlpha(1.0f);
        }

        View view;
    }

    private ScrollSync scrollListener;
    /**
     * Rows backing the table, holding only the shown quotes after onQuoteInfos removes hidden
     * ones; null before the first list and after clearData or releaseData, which makes getRowCount
     * return 0 and flushPending do nothing.
     */
    private Vector<QuoteInfo> quotes;
    /**
     * Original positions, in ascending order, of quotes hidden from the table; rebuilt on each
     * onQuoteInfos call.
     */
    private Vector<Integer> headerIndexes;
    private AnimateCheck animateCheck;
    private final int headerRowCount = 1;
    /**
     * Message code that uiHandler treats as a refresh request; messages with any other what go to
     * the default handler.
     */
    private final int refreshWhat = 100;
    private Context context = null;
    private Timer refreshTimer = null;
    private Thread refreshThread = null;
    private boolean running = false;
    /**
     * Latest quote per symbol-and-name key not yet drawn; putQuote fills it and flushPending
     * drains it, so a key updated twice between flushes is drawn once with its newer value.
     */
    private volatile HashMap<String, QuoteInfo> pendingQuotes = new HashMap<String, QuoteInfo>();
    /**
     * Maps the same key to its row in quotes, or -1 for hidden rows; flushPending treats keys
     * missing from the map as row -1 too.
     */
    private HashMap<String, Integer> rowIndexByKey = new HashMap<String, Integer>();
    private TableFixHeaders table = null;
    private TableAdapter adapter = null;
    private DataViewHolder dataHolder = null;
    private LeftViewHolder leftHolder = null;
    private ScreenAdapter layoutHelper = null;
    /**
     * Screen density from applyTheme, used to turn small unit offsets into pixels in drawLeftView;
     * the initial values of this and the sizes below apply only until applyTheme runs with a
     * non-null adapter.
     */
    private float scale = 150;
    private int leftColWidth = 30;
    /**
     * Height of every data row; the header row height comes from leftColWidth instead, as
     * getHeight shows.
     */
    private int rowHeight = 40;
    private int closeColWidth = 70;
    private int changeColWidth = 75;
    private int dateColWidth = 80;
    private int nameColWidth = 80;
    private int textSize = 30;
    /**
     * Width offset passed to TextSizer; drawLeftView recomputes it for each name cell.
     */
    private Integer textOffset = null;
    /**
     * Ignores a null selection so textOffset keeps its previous value.
     */
    private TextSizer.SelectionCallback offsetListener = new TextSizer.SelectionCallback() {
        @Override
        public void onSelected(Integer integer)
        {
            if (null != integer)
            {
                textOffset = integer;
            }
        }
    };

    /**
     * Header texts for data columns 0 to 2, matching the closing price, change and date cases in
     * drawCellContent.
     */
    private static class ColumnTitles
    {
        public static final String[] TITLES = { "收盤", "漲跌", "日期" };
    }

    /**
     * Base for both header holders, so createTitleView can read the row and column from any header
     * view's tag before knowing which holder type it is.
     */
    private class CellTag
    {
        int rowIndex;
        int colIndex;
    }

    private class NameRowHolder extends CellTag
    {
        LinearLayout layout;
        TextView titleText;
    }

    private class TitleRowHolder extends CellTag
    {
        LinearLayout layout;
        TextView titleText;
        View divider;
    }

    /**
     * Holder stored as the tag of a data cell view; rowIndex and colIndex record the cell it was
     * inflated for, which createDataView compares to decide whether the view can be reused.
     */
    private class DataViewHolder
    {
        LinearLayout nameLayout;
        ImageView arrowIcon;
        TextView valueText;
        int rowIndex;
        int colIndex;
    }

    private class LeftViewHolder
    {
        LinearLayout layout;
        TextView titleText;
        int rowIndex;
        int colIndex;
    }

    /**
     * Supplies cells to TableFixHeaders, where row -1 is the fixed header row and column -1 the
     * fixed name column. Data cells are built and bound by the overrides in DataTableAdapter,
     * which onQuoteInfos installs.
     */
    protected class TableAdapter extends BaseTableAdapter
    {
        /**
         * Draws the top-left corner cell, sized to the name column's width and the header height,
         * with its fixed name title.
         */
        private void drawNameCell(int row, int col, View convertView, NameRowHolder holder, boolean refresh)
        {
            LinearLayout nameLayout = holder.layout;
            TextView txtName = holder.titleText;
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(nameColWidth, leftColWidth);
            nameLayout.setLayoutParams(cellParams);
            txtName.setText("名稱");
        }

        /**
         * Sizes a header cell to the same width getWidth gives its column, so header and data
         * cells line up, then sets its title; a column outside 0 to 2 keeps its old text and only
         * logs.
         */
        private void drawTitleCell(int row, int col, View convertView, TitleRowHolder holder, boolean refresh)
        {
            LinearLayout titleLayout = holder.layout;
            TextView txtTitle = holder.titleText;

            LinearLayout.LayoutParams cellParams;
            if (2 == col)
                cellParams = new LinearLayout.LayoutParams(dateColWidth, leftColWidth);
            else if (1 == col)
                cellParams = new LinearLayout.LayoutParams(changeColWidth, leftColWidth);
            else
                cellParams = new LinearLayout.LayoutParams(closeColWidth, leftColWidth);
            titleLayout.setLayoutParams(cellParams);

            if (col < 3 && col >= 0)
                txtTitle.setText(ColumnTitles.TITLES[col]);
            else
                DebugLog.error("RDLOG", "[GGQFr][vDrawViewHolder_TitleRight]" + "col=" + col);
        }

        /**
         * Binds a name-column cell: the text shows the quote's name, or its symbol when the name
         * is null, or stays empty when both are null. The text view is one scaled unit shorter
         * than the row, e.g. rowHeight 90 and scale 2 give 88 px. A null quote logs and returns
         * before text sizing; a row past the end of quotes leaves the text untouched.
         */
        public void drawLeftView(int row, int col, View convertView, LeftViewHolder holder, boolean refresh)
        {
            LinearLayout layout = holder.layout;
            TextView textView = holder.titleText;

            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    rowHeight));

            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (rowHeight - (int)(1*scale))));

            if (null != quotes && quotes.size() > row)
            {
                QuoteInfo tempData = quotes.get(row);
                if (null == tempData)
                {
                    DebugLog.error("RDLOG", "[vDrawViewHolder_DataLeft][null==tempData]row=" + row);
                    return;
                }
                else
                {
                    if (null == tempData.name)
                    {
                        textView.setText("");

                        if (null != tempData.symbol)
                        {
                            textView.setText(tempData.symbol);
                        }
                    }
                    else //一般資料
                    {
                        textView.setText(tempData.name);
                    }
                }

                // The offset comes from the closing column width, e.g. closeColWidth 102 and scale
                // 2 give 92, and is passed with a preferred size of 16 and a minimum of 13.
                textOffset = (int)(closeColWidth - 5 * scale);
                int textSize = 16;
                int textMin = 13;
                TextSizer.applyTextSize(layoutHelper, textView, textOffset, textSize, textMin);
            }
        }

        public void bindDataCell(int row, int col, View convertView, DataViewHolder holder, boolean refresh)
        {
            throw null;
        }

        @Override
        public int getColumnCount()
        {
            return 3;
        }

        @Override
        public int getRowCount()
        {
            if (null == quotes)
            {
                return 0;
            }
            else
            {
                return quotes.size();
            }
        }

        /**
         * Routes each cell by its type: headers, including the corner at row -1 and column -1, go
         * to createTitleView, name cells to createLeftView, and all others to createDataView.
         */
        @Override
        public View getView(int row, int col, View convertView, ViewGroup parent)
        {
            View view = null;

            if (0 == getItemViewType(row, col))
                view = createTitleView(row, col, convertView, parent);
            else if (1 == getItemViewType(row, col))
                view = createLeftView(row, col, convertView, parent);
            else
                view = createDataView(row, col, convertView, parent);

            return view;
        }

        /**
         * Row is checked before column, so the corner cell at (-1, -1) is type 0 rather than a
         * name cell; this ordering is what sends it to createTitleView's name-title branch.
         */
        @Override
        public int getItemViewType(int row, int col)
        {
            if (-1 == row)
                return 0;

            if (-1 == col)
                return 1;

            return 2;
        }

        @Override
        public int getViewTypeCount()
        {
            return 3;
        }

        /**
         * Column -1 is the name column; any column other than 1 or 2 falls back to the closing
         * width, matching drawTitleCell.
         */
        @Override
        public int getWidth(int col)
        {
            if (-1 == col)
            {
                return nameColWidth;
            }

            if (2 == col)
            {
                return dateColWidth;
            }
            else if (1 == col)
            {
                return changeColWidth;
            }
            else
            {
                return closeColWidth;
            }
        }

        /**
         * Header height reuses leftColWidth, which applyTheme sets from the same scaled 45 as
         * rowHeight.
         */
        @Override
        public int getHeight(int row)
        {
            if (-1 == row)
                return leftColWidth;
            else
                return rowHeight;
        }

        protected View createDataView(int row, int col, View convertView, ViewGroup parent)
        {
            throw null;
        }

        /**
         * Reuses convertView as is when it was built for the same cell, or when the release string
         * sorts before "3" (e.g. "2.3.7"), since String.compareTo compares characters. Otherwise
         * it inflates a new view and tags it with the holder taken from convertView, or with a new
         * one when there was none. The holder is kept in the leftHolder field, so that field
         * always points at the last name cell handled.
         */
        protected View createLeftView(int row, int col, View convertView, ViewGroup parent)
        {
            View view = null;
            if (null == convertView)
            {
                leftHolder = new LeftViewHolder();
            }
            else
            {
                leftHolder = (LeftViewHolder)convertView.getTag();
                if ((Build.VERSION.RELEASE.compareTo("3") < 0)
                        || ((leftHolder.rowIndex == row) && (leftHolder.colIndex == col)))
                {
                    drawLeftView(row, col, convertView, leftHolder, false);
                    return convertView;
                }
            }

            view = LayoutInflater.from(context).inflate(R.layout.leftCell, parent, false);

            leftHolder.layout = (LinearLayout)view.findViewById(R.id.leftCellLayout);
            leftHolder.titleText = (TextView)view.findViewById(R.id.leftCellText);
            // Text size is set in pixels because textSize is already scaled by applyTheme.
            leftHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            leftHolder.rowIndex = row;
            leftHolder.colIndex = col;
            view.setTag(leftHolder);

            drawLeftView(row, col, view, leftHolder, false);
            return view;
        }

        /**
         * A recycled header view is kept only when its tag records the same row and column; the
         * tag is cast to CellTag first because it may hold either header holder type. A mismatch
         * inflates a fresh view, using the name-title layout for column -1 or the title layout
         * with a scaled divider otherwise, and tags it with a new holder. Either way the cell is
         * redrawn before returning.
         */
        protected View createTitleView(int row, int col, View convertView, ViewGroup parent)
        {
            View view = null;

            TitleRowHolder titleRowHolder = null;
            NameRowHolder namePric = null;

            boolean newCreate = true;
            if (null != convertView)
            {
                CellTag cellTag = (CellTag)convertView.getTag();
                if ((cellTag.colIndex == col) && (cellTag.rowIndex == row))
                {
                    newCreate = false;

                    Object tempTag = convertView.getTag();
                    if (-1 == col) //第一行
                    {
                        namePric = (NameRowHolder)tempTag;
                    }
                    else
                    {
                        titleRowHolder = (TitleRowHolder)tempTag;
                    }
                }

                view = convertView;
            }

            if (newCreate)
            {
                if (-1 == col) //第一行
                {
                    namePric = new NameRowHolder();

                    view = LayoutInflater.from(context).inflate(R.layout.nameTitleCell, parent, false);
                    namePric.layout = (LinearLayout)view.findViewById(R.id.titleCellLayout);
                    namePric.titleText = (TextView)view.findViewById(R.id.cellText);
                    namePric.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    namePric.rowIndex = row;
                    namePric.colIndex = col;
                    // The corner cell hides this extra view, so only its title text shows.
                    View textCharView = view.findViewById(R.id.titleExtraView);
                    textCharView.setVisibility(View.GONE);

                    view.setTag(namePric);
                }
                else
                {
                    titleRowHolder = new TitleRowHolder();

                    view = LayoutInflater.from(context).inflate(R.layout.titleCell, parent, false);
                    titleRowHolder.layout = (LinearLayout)view.findViewById(R.id.titleCellLayout);
                    titleRowHolder.titleText = (TextView)view.findViewById(R.id.cellText);
                    titleRowHolder.divider = (View)(view.findViewById(R.id.titleDivider));
                    titleRowHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    // Divider height uses the same scaled 14 as the arrow icon in the change
                    // column.
                    int scaleHeight = layoutHelper.scaleY(14);
                    titleRowHolder.divider.getLayoutParams().height = scaleHeight;
                    titleRowHolder.rowIndex = row;
                    titleRowHolder.colIndex = col;

                    view.setTag(titleRowHolder);
                }
            }

            if (null != namePric)
            {
                drawNameCell(row, col, view, namePric, false);
            }
            else
            {
                drawTitleCell(row, col, view, titleRowHolder, false);
            }

            return view;
        }
    }

    /**
     * Draws quote data into the three data columns; refreshCell also calls its bindDataCell
     * directly with refresh set to true.
     */
    private class DataTableAdapter extends TableAdapter
    {
        /**
         * Draws one data cell: the sign of quote.change sets a shared color and arrow, then the
         * column picks what is shown. Close (0) shows closePrice in that color, change (1) shows
         * the change without its minus sign beside a sized arrow, and date (2) shows the date in
         * yellow. For example a change of "-1.25" gives bright green, the down icon and "1.25"; a
         * zero or unreadable change gives light gray, the flat icon and "-". A null view, holder
         * or quote draws nothing.
         */
        private void drawCellContent(int col, View convertView, DataViewHolder holder, QuoteInfo quote, boolean refresh)
        {
            if (null == convertView || null == quote || null == holder)
            {
                return;
            }
            double upDown = 0;
            int midIconSize = 0;
            String text = null;

            LinearLayout nameLayout = holder.nameLayout;
            // The layout is made transparent on every bind; only a refresh bind that AnimateCheck
            // allows shows it briefly through fadeOut.
            nameLayout.setAlpha(0);
            
            //Animation
            if (null != animateCheck && animateCheck.shouldAnimate() && refresh)
            {
                fadeOut(nameLayout);
            }

            int textColor = SymbolColors.colorLightGray;

            // A change that NumberUtil cannot read is logged and leaves upDown at 0, which falls
            // into the flat case below.
            try
            {
                upDown = NumberUtil.getSymbol(quote.change);
            }
            catch (Exception e)
            {
                DebugLog.logException("RDLog:", e);
            }

            //設定圖示大小
            midIconSize = layoutHelper.scaleY(14);
            // The arrow is collapsed to zero size with no margin on every bind, so a recycled view
            // keeps no arrow outside the change column; case 1 restores its size. It goes through
            // the dataHolder field, which createDataView and refreshCell set to this same holder
            // before binding.
            LinearLayout.LayoutParams icoParam = (LinearLayout.LayoutParams)dataHolder.arrowIcon.getLayoutParams();
            icoParam.setMargins(0, 0, 0, 0);
            dataHolder.arrowIcon.getLayoutParams().height = 0;
            dataHolder.arrowIcon.getLayoutParams().width = 0;
            dataHolder.arrowIcon.setLayoutParams(icoParam);

            //設定箭頭方向、顏色
            if (upDown > 0)
            {
                textColor = SymbolColors.colorRed;
                dataHolder.arrowIcon.setBackgroundResource(R.drawable.upIcon);
                text = quote.change;
            }
            else if (upDown < 0)
            {
                textColor = SymbolColors.colorBrightGreen;
                dataHolder.arrowIcon.setBackgroundResource(R.drawable.downIcon);
                text = quote.change.replace("-", "");
            }
            else //upDown == 0, 但也有可能為空字串
            {
                dataHolder.arrowIcon.setBackgroundResource(R.drawable.flatIcon);
                textColor = SymbolColors.colorLightGray;
                text = "-";
            }

            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            //每一個細格
            switch(col)
            {
                case 0: //收盤
                    text = quote.closePrice;

                    holder.valueText.setTextColor(textColor);
                    holder.valueText.setText(text);
                    break;
                case 1: //漲跌
                    LinearLayout.LayoutParams iconLytPms = (LinearLayout.LayoutParams)dataHolder.arrowIcon.getLayoutParams();
                    // The arrow becomes a square of the scaled 14 with a left margin of a third of
                    // it, e.g. 42 px gives a 14 px margin.
                    iconLytPms.setMargins(midIconSize / 3, 0, 0, 0);
                    dataHolder.arrowIcon.getLayoutParams().height = midIconSize;
                    dataHolder.arrowIcon.getLayoutParams().width = midIconSize;
                    dataHolder.arrowIcon.setLayoutParams(iconLytPms);

                    holder.valueText.setTextColor(textColor);
                    holder.valueText.setText(text);
                    break;
                case 2: //日期
                    textColor = SymbolColors.colorYellow;

                    holder.valueText.setTextColor(textColor);
                    String date = quote.date;
                    String[] rawdate = null;
                    // A three-part value shorter than ten characters has each one-character part
                    // padded, so a part "7" becomes "07"; any other shape is shown as it came.
                    rawdate = date.split("/");
                    if(rawdate.length == 3 && 10 != date.length())
                    {
                        for(int i=0; i<rawdate.length;i++)
                        {
                            if (rawdate[i].length() < 2)
                            {
                                rawdate[i] = "0" + rawdate[i];
                            }
                        }
                        text = rawdate[0] + "/" + rawdate[1] + "/" + rawdate[2];
                    }
                    else
                    {
                        text = date;
                    }

                    holder.valueText.setText(text);
                    layoutHelper.adaptTextViewText(14, holder.valueText);
                    break;
                default:
                    DebugLog.error("RDLOG", "[USSLFr][drawDataHolder]" + "col=" + col);
                    break;
            }
        }

        /**
         * A new view gets a new holder; a recycled one keeps its view unless, on a release string
         * sorting at or after "3", it was built for another cell, in which case a fresh layout is
         * inflated and the recycled holder is rewired to it. The result is bound without
         * animation, and dataHolder is left pointing at this cell's holder.
         */
        @Override
        protected View createDataView(int row, int col, View convertView, ViewGroup parent)
        {
            View view = null;
            if (null == convertView)
            {
                dataHolder = new DataViewHolder();

                view = LayoutInflater.from(context).inflate(R.layout.dataCell, parent, false);
                dataHolder.nameLayout = (LinearLayout)view.findViewById(R.id.dataCellLayout);
                dataHolder.arrowIcon = (ImageView)view.findViewById(R.id.arrowIcon);
                dataHolder.nameLayout.setAlpha(0);
                dataHolder.valueText = (TextView)view.findViewById(R.id.cellText);
                dataHolder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                view.setTag(dataHolder);
            }
            else
            {
                dataHolder = (DataViewHolder)convertView.getTag();

                if ((Build.VERSION.RELEASE.compareTo("3") >= 0)
                        && ((dataHolder.rowIndex != row) || (dataHolder.colIndex != col)))
                {
                    view = LayoutInflater.from(context).inflate(R.layout.dataCell, parent, false);

                    dataHolder.nameLayout = (LinearLayout)view.findViewById(R.id.dataCellLayout);
                    dataHolder.arrowIcon = (ImageView)view.findViewById(R.id.arrowIcon);
                    dataHolder.nameLayout.setAlpha(0);
                    dataHolder.valueText = (TextView)view.findViewById(R.id.cellText);
                    dataHolder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                    dataHolder.rowIndex = row;
                    dataHolder.colIndex = col;
                    view.setTag(dataHolder);
                }
            }

            bindDataCell(row, col, view != null ? view : convertView, dataHolder, false);
            return view != null ? view : convertView;
        }
        /**
         * A row at or past the end of quotes, or a null list, draws nothing.
         */
        @Override
        public void bindDataCell(int row, int col, View convertView, DataViewHolder holder, boolean refresh)
        {
            if (null != quotes && quotes.size() > row)
            {
                QuoteInfo quote = quotes.get(row);
                drawCellContent(col, convertView, holder, quote, refresh);
            }
        }
    }

    /**
     * Runs a 500 ms fade from opaque to transparent; FadeOutListener sets the view's own alpha
     * around it.
     */
    private void fadeOut(View animView)
    {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new FadeOutListener(animView));
        animView.startAnimation(alphaAnimation);
    }

    //清除歷史資料
    private void clearData()
    {
        if (null != quotes)
        {
            quotes = null;
        }

        rowIndexByKey.clear();

        if (null != adapter)
        {
            // The adapter is notified after the list is dropped, when getRowCount already returns
            // 0.
            adapter.notifyDataSetInvalidated();
        }

        BrokerQuoteService.resetSubscription();
    }

    /**
     * Used by onStopLoading; unlike clearData it leaves the row map and adapter as they are and
     * only unsubscribes and drops the list.
     */
    private void releaseData()
    {
        BrokerQuoteService.unsubscribe();
        quotes = null;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; run() only posts refresh
     * messages, so flushPending and all view work happen on that thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (refreshWhat != msg.what)
            {
                super.handleMessage(msg);
                return;
            }
            flushPending();
        };
    };

    /**
     * Keyed by symbol and name joined with "_", matching rowIndexByKey; a later quote for the same
     * key replaces the queued one. Returns without queuing when pendingQuotes is null.
     */
    private synchronized void putQuote(QuoteInfo info)
    {
        if (null == pendingQuotes)
        {
            return;
        }

        HashMap<String, QuoteInfo> internal = pendingQuotes;
        String realName = info.symbol + "_" + info.name;

        if (null == pendingQuotes.get(realName))
        {
            internal = pendingQuotes;
        }
        internal.put(realName, info);
    }

    @Override
    public void onDataReady()
    {
    }

    /**
     * Forwards the index reported through the table's IndexCallback to scrollListener when one is
     * set.
     */
    @Override
    public void onIndexSelected(int index)
    {
        if (null != scrollListener)
        {
            scrollListener.scrollTo(index);
        }
    }

    /**
     * Replaces the table contents with a full list. The received vector itself becomes quotes, so
     * hidden entries are removed from the caller's vector too. Every quote, hidden or not, is
     * queued, so the next flush rebinds each shown row once the adapter is in place, while hidden
     * keys resolve to row -1.
     */
    public void onQuoteInfos(Vector<QuoteInfo> receivedInfos) {
        if (null == receivedInfos) {
            return;
        }

        quotes = receivedInfos;
        QuoteInfo tempInfo = null;

        int nodeCount = quotes.size();
        headerIndexes = new Vector<>(2);
        for (int ii = 0; ii < nodeCount; ++ii) {
            tempInfo = (QuoteInfo) quotes.get(ii);
            // 記錄不顯示的列
            if (tempInfo.name.equals("EA") ||
                    tempInfo.name.equals("戴爾")) {
                headerIndexes.add(Integer.valueOf(ii));
            }
            putQuote(tempInfo);
            // The key is symbol + "_" + name, the same key putQuote uses, so flushPending can map
            // a pending quote back to its row. The row stored here is the index after hidden rows
            // are removed, and hidden rows get -1.
            rowIndexByKey.put(tempInfo.symbol + "_"
                    + tempInfo.name, headerIndexes.contains(Integer.valueOf(ii)) ? -1 : ii - headerIndexes.size());
        }

        nodeCount = headerIndexes.size();
        for (int ii = 0; ii < nodeCount; ++ii) {
            // Indexes are ascending and each removal shifts later rows up by one, so the ii-th
            // removal subtracts ii: hidden rows at 2 and 5 remove element 2, then element 4, which
            // was originally 5.
            quotes.removeElementAt(headerIndexes.get(ii) - ii);
        }

        // A new adapter is built for each list so the table reads fresh row counts and cells;
        // table must already be set by initViews.
        adapter = null;
        adapter = new DataTableAdapter();
        table.setAdapter(adapter);

    }

    /**
     * Only logs; the table keeps whatever rows it already shows.
     */
    public void onRequestFailed()
    {
        DebugLog.error("RDLOG", "[USStockListFragment][onRequestUSStockError]");
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.usStockListFragment;
    }

    /**
     * The context kept here is what the adapters use to inflate cells, so cells can only be built
     * after this runs.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View root)
    {
        table = (TableFixHeaders)root.findViewById(R.id.stockTable);
        table.G(this);
        context = getActivity();
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View detailView)
    {

    }

    @Override
    protected void setupListeners(View root)
    {

    }

    /**
     * Converts design sizes to pixels through the screen adapter, e.g. scaleY(45) for both header
     * and row height. layoutHelper must be non-null before header or data cells are drawn, since
     * createTitleView and drawCellContent call it.
     */
    @Override
    protected void applyTheme(View root, ScreenAdapter adapter)
    {
        this.layoutHelper = adapter;
        if (null != adapter)
        {
            scale = adapter.getScaledDensity();

            leftColWidth = (int)adapter.scaleY(45);
            rowHeight = (int) adapter.scaleY(45);

            closeColWidth = (int)adapter.scaleX(51);
            dateColWidth = (int)adapter.scaleX(71);
            changeColWidth = (int)adapter.scaleX(60);
            nameColWidth = (int)adapter.scaleX(57);

            textSize = (int)adapter.scaleFontSize(16);
        }
    }

    /**
     * running is set before the thread starts because run() loops only while it is true; clearData
     * first empties any previous list and row map.
     */
    protected void onStartLoading()
    {
        running = true;
        clearData();

        refreshThread = new Thread(this);
        refreshThread.start();
    }

    /**
     * Clearing running and interrupting the thread makes run() exit: the interrupt ends its sleep,
     * the exception is logged, and the loop condition then fails. Queued quotes are dropped before
     * the list is released.
     */
    protected void onStopLoading()
    {
        running = false;
        if (null != refreshThread)
        {
            refreshThread.interrupt();
        }

        pendingQuotes.clear();

        if (null != refreshTimer)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        releaseData();
    }

    /**
     * Ticks every 500 ms, each tick posting a refreshWhat message for uiHandler; it draws nothing
     * itself. The sleep is skipped when running turned false during the send.
     */
    @Override
    public void run()
    {
        while (running)
        {
            Message msg = new Message();
            msg.what = refreshWhat;
            uiHandler.sendMessage(msg);  //傳遞訊息

            try
            {
                if (running)
                {
                    Thread.sleep(500);
                }
            }
            catch (InterruptedException e)
            {
                DebugLog.logException("RDLog:", e);
            }
        }
    }

    /**
     * Drains pendingQuotes onto the table: each key is looked up in rowIndexByKey, a missing key
     * becoming row -1, and refreshCell redraws that row. With no list loaded it returns without
     * clearing, so queued quotes wait until a tick after a list arrives.
     */
    public void flushPending()
    {
        if (quotes == null)
        {
            return;
        }

        for (Map.Entry<String, QuoteInfo> iter : pendingQuotes.entrySet())
        {
            String realName = iter.getKey();
            QuoteInfo tempData = pendingQuotes.get(realName);

            Integer index = rowIndexByKey.get(realName);
            int row = -1;
            if(index != null)
            {
                row = index;
            }
            refreshCell(row, tempData);
        }

        pendingQuotes.clear();
    }

    /**
     * Skips rows below the value table.p() returns, which stops the -1 rows of hidden or unknown
     * keys whenever that value is 0 or more. Otherwise it takes the row's views from table.H and
     * rebinds each with refresh true, so AnimateCheck can fade them.
     */
    private void refreshCell(int row, QuoteInfo tempData)
    {
        if (row < table.p())
        {
            return;
        }

        List<View> currentRowViews = table.H(row);
        if (currentRowViews == null)
        {
            return;
        }

        for(View touchView : currentRowViews)
        {
            if (null == touchView)
            {
                continue;
            }

            // Each visible cell must carry its column under R.id.columnTag as text parseable to
            // an int, or this throws.
            int col = Integer.parseInt(touchView.getTag(R.id.columnTag).toString());
            // dataHolder is set before binding because drawCellContent sizes the arrow through
            // that field rather than through its holder argument.
            dataHolder = (DataViewHolder)touchView.getTag();
            adapter.bindDataCell(row, col, touchView, dataHolder, true);
        }
    }
}

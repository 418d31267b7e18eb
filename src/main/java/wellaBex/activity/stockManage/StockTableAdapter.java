/*
 * Drives a table of held stocks with a header row of column titles, a title column of symbol names
 * and a four-column grid of position figures computed from each stock's inventory lots. The table
 * framework calls getView with a row and column, where -1 marks the header row or the title
 * column, and getItemViewType picks one of three cell kinds. Each kind inflates a layout or reuses
 * a cached view, and keeps the indices it was built for in a tag holder so that a view built for
 * other indices is inflated again. setData fills one shared list that the bind methods and click
 * handlers read by index. Taps on name cells go to onStockClick and taps on grid cells go to
 * onStockSelect of the QuoteActionListener.
 */
package wellaBex.activity.stockManage;

import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageInventoryData;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.DebugLog;
import app.config.parser.SymbolManager;
import chart.ColumnTitles;
import chart.PriceFormat;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;
import layout.ScaledScreenAdapter;
import regions.RegionLookup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class StockTableAdapter extends table.TableAdapter {
    /**
     * Text colour of the name for stocks whose service id is 16.
     */
    private final int accentColor = Color.rgb(99, 211, 255);
    private final int grayColor = Color.rgb(138, 138, 138);
    private Context context = null;
    private boolean pendingFlash = false;
    private List<AddStockManageData> stockList = new ArrayList<>();
    private ScaledScreenAdapter scaler;
    private QuoteActionListener listener;


    /**
     * Views of a name cell; createTitleHolder stores the stock index in column and -1 in row.
     */
    private class TitleHolder extends CellHolder {
        TextView codeText;
        TextView nameText;
    }

    /**
     * Holder of the top-left header cell; its row and column are stored swapped relative to
     * getTableTitleView's parameters.
     */
    private class LeftTitleHolder extends CellHolder {
        TextView label;
    }

    private class RightTitleHolder extends CellHolder {

        View leftDivider;
        TextView label;

    }

    /**
     * Tints the target with translucent white while an animation runs and clears the background to
     * transparent when it ends.
     */
    public static class FlashAnimationListener implements Animation.AnimationListener{
        View target;
        public FlashAnimationListener(View view){
            target = view;
        }
        @Override
        public void onAnimationStart(Animation animation) {
            target.setBackgroundColor(Color.argb(50,255,255,255));
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            target.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Indices a view was built for, compared before the view is reused.
     */
    private class CellHolder {
        int row;
        int column;
    }

    /**
     * Views of a grid cell; rowIndex is the stock index and columnIndex the data column, 0 to 3.
     */
    private class QuoteHolder {
        TextView firstText;
        TextView secondText;
        ImageView icon;
        ImageView secondIcon;
        LinearLayout updateContainer;
        LinearLayout firstContainer;
        LinearLayout secondContainer;
        int rowIndex;
        int columnIndex;
    }

    interface QuoteActionListener {
        void onStockClick(AddStockManageData stockData);

        void onStockSelect(AddStockManageData stockData);
    }

    /**
     * The scaler is fetched once from the context and sizes every inflated view and every width
     * and height returned below.
     */
    public StockTableAdapter(Context context, QuoteActionListener listener) {
        this.context = context;
        scaler = ScaledScreenAdapter.getScaledInstance(context);
        this.listener = listener;
    }

    /**
     * Derives all figures from the stock's lots on each call and then writes only the ones that
     * belong to the given column into the holder's views.
     */
    private void bindPriceValues(int column, int row, View rowView, QuoteHolder holder, AddStockManageData stockInfo, boolean shouldFlash) {
        if (null == rowView || null == holder) {
            DebugLog.error("bluefinch", "null==ItemViev || null==Data_ViewHolder");
            return;
        }
        LinearLayout updateLayout = holder.updateContainer;
        // The update overlay is hidden on every bind unless a flash animation runs on it.
        updateLayout.setAlpha(0.0f);
        if (shouldFlash) {
            updateLayout.setAlpha(1.0f);
            flashView(updateLayout);
        }

        BigDecimal multiplier = new BigDecimal(1);
        double currentPrice = stockInfo.getNowPrice();
        BigDecimal totalCost = new BigDecimal(0);
        double totalShares = 0;
        // Example: lots of 100 shares at 10 and 50 shares at 12 give totalCost 1000 + 600 = 1600
        // and totalShares 150; a share string that is not numeric throws NumberFormatException
        // here.
        for (AddStockManageInventoryData inventoryEntry : stockInfo.getInventoryDataArrayList()) {
            totalCost = totalCost.add(new BigDecimal(inventoryEntry.getShare()).multiply(new BigDecimal(inventoryEntry.getPrice())));
            totalShares += Double.parseDouble(inventoryEntry.getShare());
        }
        BigDecimal costBasis = totalCost.multiply(multiplier);
        // With no lots, or shares that sum to zero, no text is written and the cell keeps what its
        // view last showed; this return also comes before the division by totalShares below.
        if (totalShares == 0) {
            return;
        }
        BigDecimal marketValue = BigDecimal.valueOf(currentPrice).multiply(new BigDecimal(totalShares));
        // Continuing the example, 1600 / 150 = 10.666… becomes 10.67; HALF_DOWN only differs from
        // HALF_UP on an exact tie, so 10.665 would give 10.66.
        BigDecimal averagePrice = costBasis.divide(new BigDecimal(totalShares), 2, RoundingMode.HALF_DOWN);
        // At a current price of 11 the market value is 1650, so the profit is 1650 - 1600 = 50,
        // computed through doubles.
        BigDecimal profitLoss = BigDecimal.valueOf(marketValue.multiply(multiplier).doubleValue() - costBasis.doubleValue());
        // The percentage uses the absolute profit, so a loss of 50 also gives 3.12: 50 / 1600 =
        // 0.03125 is an exact tie and rounds down to 0.0312 before the multiplication by 100. A
        // zero cost yields 0.0 instead of the ArithmeticException that BigDecimal division by zero
        // throws.
        double profitLossPercent = (costBasis.compareTo(BigDecimal.ZERO) == 0) ? 0.0 :
                profitLoss.abs().divide(costBasis, 4, RoundingMode.HALF_DOWN).multiply(new BigDecimal(100)).doubleValue();
        // Column 0: shares, 1: profit/loss, 2: average/current price, 3: cost/market value
        if (column == 0) {
            // Column 0 shows a single figure, so the second line is hidden.
            holder.secondContainer.setVisibility(View.GONE);
            PriceFormat.setWholeNumber(totalShares, holder.firstText);
        } else if (column == 1) {
            // At a current price of 0 only the trend icon is reset and both texts are left as they
            // were.
            if (stockInfo.getNowPrice() == 0) {
                PriceFormat.setTrendIcon(0, 0, holder.secondIcon);
                return;
            }
            PriceFormat.setRoundedAmount(profitLoss.doubleValue(), holder.firstText);
            PriceFormat.setPercentText(profitLoss.doubleValue(), profitLossPercent, holder.secondText);
            PriceFormat.setTrendIcon(profitLoss.doubleValue(), profitLossPercent, holder.secondIcon);
        } else if (column == 2) {
            PriceFormat.setTwoDecimals(averagePrice.doubleValue(), holder.secondText);
            // Columns 2 and 3 write the figure based on cost into the second text before this
            // check, so it is shown even when the current price is 0.
            if (stockInfo.getNowPrice() == 0) {
                return;
            }
            PriceFormat.setTwoDecimals(currentPrice, holder.firstText);
        } else if (column == 3) {
            PriceFormat.setWholeNumber(costBasis.doubleValue(), holder.secondText);
            if (stockInfo.getNowPrice() == 0) {
                return;
            }
            PriceFormat.setWholeNumber(marketValue.doubleValue(), holder.firstText);
        }
    }

    /**
     * Builds or reuses the name cell for the stock at titleIndex; dataIndex is -1 for this cell
     * kind.
     */
    private View getQuoteTitleView(final int titleIndex, final int dataIndex, View cachedView, ViewGroup parent) {
        final TitleHolder holder;
        // Reuse needs a TitleHolder tag whose stored column and row match the requested indices;
        // any other tag causes a fresh inflation.
        if (cachedView == null || !(cachedView.getTag() instanceof TitleHolder) ||
                ((CellHolder) cachedView.getTag()).column != titleIndex || ((CellHolder) cachedView.getTag()).row != dataIndex) {
            cachedView = LayoutInflater.from(context).inflate(R.layout.mbkapp_stock_manage_quote_title, parent, false);
            holder = createTitleHolder(titleIndex, dataIndex, cachedView);
        } else {
            holder = (TitleHolder) cachedView.getTag();
        }
        bindTitleRow(titleIndex, cachedView, holder);
        return cachedView;
    }

    private View getQuoteDoubleView(final int titleIndex, final int dataIndex, View cachedView, ViewGroup parent) {
        final QuoteHolder holder;
        // The tag is cast to QuoteHolder with no type check, so a cached view passed here must be
        // one this method built.
        if (cachedView == null || ((QuoteHolder) cachedView.getTag()).rowIndex != titleIndex || ((QuoteHolder) cachedView.getTag()).columnIndex != dataIndex) {
            cachedView = LayoutInflater.from(context).inflate(R.layout.mbkapp_stock_manage_quote_double, parent, false);
            holder = createQuoteHolder(titleIndex, dataIndex, cachedView);
        } else {
            holder = (QuoteHolder) cachedView.getTag();
        }
        bindDoubleRow(titleIndex, dataIndex, cachedView, holder);
        return cachedView;
    }

    private QuoteHolder createQuoteHolder(final int titleIndex, final int dataIndex, final View cachedView) {
        QuoteHolder holder = new QuoteHolder();
        holder.icon = (ImageView) cachedView.findViewById(R.id.ImageView_icon);
        holder.secondIcon = (ImageView) cachedView.findViewById(R.id.ImageView_icon2);
        holder.updateContainer = (LinearLayout) cachedView.findViewById(R.id.llupdate);
        // The update overlay starts invisible and only becomes visible when bindPriceValues runs a
        // flash.
        holder.updateContainer.setAlpha(0f);
        holder.firstContainer = (LinearLayout) cachedView.findViewById(R.id.ll_quote1);
        holder.firstText = (TextView) cachedView.findViewById(R.id.tv1);
        holder.secondContainer = (LinearLayout) cachedView.findViewById(R.id.ll_quote2);
        holder.secondText = (TextView) cachedView.findViewById(R.id.tv2);
        holder.rowIndex = titleIndex;
        holder.columnIndex = dataIndex;
        scaler.adaptTextView(holder.firstText);
        scaler.adaptTextView(holder.secondText);
        scaler.adaptView(holder.secondIcon);
        scaler.adaptView(cachedView.findViewById(R.id.fl1));
        cachedView.setTag(holder);
        return holder;
    }

    private TitleHolder createTitleHolder(final int titleIndex, final int dataIndex, View cachedView) {
        TitleHolder holder = new TitleHolder();
        holder.codeText = (TextView) cachedView.findViewById(R.id.tv_id);
        holder.nameText = (TextView) cachedView.findViewById(R.id.tv_name);
        holder.column = titleIndex;
        holder.row = dataIndex;
        scaler.adaptView(cachedView.findViewById(R.id.clRoot));
        scaler.adaptTextView(holder.codeText);
        scaler.adaptTextView(holder.nameText);
        cachedView.setTag(holder);
        return holder;
    }

    /**
     * Starts at alpha 0.8 and fades to 0.5 over 500 ms. Fill-before applies the 0.8 alpha at once.
     */
    private void flashView(View targetView) {
        AlphaAnimation flashFrom = new AlphaAnimation(0.8f, 0.5f);
        flashFrom.setFillBefore(true);
        flashFrom.setDuration(500);
        // The listener adds the white tint for the 500 ms of the fade and removes it when the fade
        // ends.
        flashFrom.setAnimationListener(new FlashAnimationListener(targetView));
        targetView.startAnimation(flashFrom);
    }


    @Override
    public int getCount() {
        // One data row per stock in the list.
        return stockList.size();
    }


    @Override
    public int getColumnWidth(int column) {
        // The title column (-1) is 112 scaled units wide and every data column is 93.
        if (column == -1) {
            return scaler.scaleX(112);
        }
        return scaler.scaleX(93);
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int column, int row) {
        // With (column, row) = (-1, 2) the result is 0, (3, -1) gives 1 and (1, 2) gives 2.
        // getView passes its own row as the first argument, so its header row maps to 0, its title
        // column to 1 and the grid to 2.
        return (-1 == column) ? 0 :
                (-1 == row) ? 1 : 2;
    }

    @Override
    public int getHeaderHeight(int column) {
        // Column -1 is scaled vertically from 26 units and the others horizontally from 44 units.
        if (-1 == column) {
            return scaler.scaleY(26);
        }
        return scaler.scaleX(44);
    }

    @Override
    public View getView(int row, int column, View v, ViewGroup parent) {
        if (0 == getItemViewType(row, column)) {
            return getTableTitleView(row, column, v, parent);
        } else if (1 == getItemViewType(row, column)) {
            return getQuoteTitleView(row, column, v, parent);
        }
        return getQuoteDoubleView(row, column, v, parent);
    }

    /**
     * Serves the header row; column -1 is the top-left cell and every other column is a title cell
     * with a left divider.
     */
    protected View getTableTitleView(final int row, final int column, View v, ViewGroup parent) {
        LeftTitleHolder h_left = null;
        RightTitleHolder h_right = null;
        boolean bCreateNewView = true;
        if (null != v) {
            CellHolder CellHolder = (CellHolder) v.getTag();
            // The holder keeps row and column swapped, as filled in below, so this comparison
            // still checks both indices; the cast assumes a tag this method set.
            boolean bIdentical = (CellHolder.row == column && CellHolder.column == row);
            bCreateNewView = !bIdentical;
            if (bIdentical) {
                Object viewTag = v.getTag();
                if (-1 == column) {
                    h_left = (LeftTitleHolder) viewTag;
                } else {
                    h_right = (RightTitleHolder) viewTag;
                }
            }
        }

        if (bCreateNewView) {
            if (-1 == column) {
                h_left = new LeftTitleHolder();
                v = LayoutInflater.from(context).inflate(R.layout.mbkui_stock_manage_table_title_left_global, parent, false);
                h_left.label = (TextView) v.findViewById(R.id.tv1);
                h_left.column = row;
                h_left.row = column;
                scaler.adaptView(v);
                scaler.adaptTextView(h_left.label);
                // Both header layouts give their label the same text colour from resources.
                h_left.label.setTextColor(v.getContext().getResources().getColor(R.color.mbkui_color_a0b8cb));
                v.setTag(h_left);
            } else {
                h_right = new RightTitleHolder();
                v = LayoutInflater.from(context).inflate(R.layout.mbkui_stock_manage_table_title_right_global, parent, false);
                h_right.label = (TextView) v.findViewById(R.id.tv1);
                h_right.leftDivider = v.findViewById(R.id.view_left_div);
                h_right.column = row;
                h_right.row = column;
                scaler.adaptView(v);
                h_right.label.setTextColor(v.getContext().getResources().getColor(R.color.mbkui_color_a0b8cb));
                scaler.adaptTextView(h_right.label);
                scaler.adaptView(h_right.leftDivider);
                v.setTag(h_right);
            }
        }
        if (null != h_left) {
            setTitleLabel(column, h_left);
        } else {
            setTitleLabel(column, h_right);
        }
        return v;
    }

    private void setTitleLabel(int column, CellHolder cellHolder) {
        // Columns -1 to 3 map to HEADERS[0] to HEADERS[4]; any other column leaves the label text
        // unchanged.
        if (column < 4 && column >= -1) {
            if (cellHolder instanceof LeftTitleHolder) {
                ((LeftTitleHolder) cellHolder).label.setText(ColumnTitles.HEADERS[column + 1]);
            } else if (cellHolder instanceof RightTitleHolder) {
                ((RightTitleHolder) cellHolder).label.setText(ColumnTitles.HEADERS[column + 1]);
            }
        }
    }

    /**
     * Replaces the contents of the adapter's own list, so later changes to the passed list do not
     * show here; a null list throws NullPointerException in addAll.
     */
    public void setData(List<AddStockManageData> list) {
        stockList.clear();
        stockList.addAll(list);
    }

    public void bindDoubleRow(final int row, final int column, final View doubleStockView, Object objHolder) {
        // Cells with a -1 index lose their click and long-click listeners, so a reused view
        // carries no handler from its earlier position.
        if (-1 == row || -1 == column) {
            doubleStockView.setOnClickListener(null);
            doubleStockView.setOnLongClickListener(null);
        } else {
            doubleStockView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // The stock is looked up by the captured index at click time, so after setData
                    // the tap resolves to whichever stock then sits at that position.
                    listener.onStockSelect(stockList.get(row));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
        // An index past the end of the list leaves the view unbound, although the click handler
        // above is still set.
        if (null == stockList || stockList.size() <= row) {
            return;
        }
        final AddStockManageData tradeData = stockList.get(row);
        // Only an exact QuoteHolder class passes; the flash flag is read from the stock on every
        // bind.
        if (objHolder.getClass().getName().equals(QuoteHolder.class.getName())) {
            QuoteHolder dataHolder = (QuoteHolder) objHolder;
            bindPriceValues(column, row, doubleStockView, dataHolder, tradeData, tradeData.isbIsFlash());
        }
    }

    public void bindTitleRow(final int titleId, View titleView, Object objHolder) {
        // The -1 title index clears the click listeners the same way bindDoubleRow does.
        if (-1 == titleId) {
            titleView.setOnClickListener(null);
            titleView.setOnLongClickListener(null);
        } else {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    listener.onStockClick(stockList.get(titleId));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
        if (null == stockList || stockList.size() <= titleId) {
            return;
        }
        final AddStockManageData stockInfo = stockList.get(titleId);
        if (!objHolder.getClass().getName().equals(TitleHolder.class.getName())) {
            return;
        }
        TitleHolder dataHolder = (TitleHolder) objHolder;
        String id = stockInfo.getSymbolId();
        String name = stockInfo.getSymbolName();
        SymbolQuote quote = stockInfo.getMemoryData();
        // -1 means no icon; the region icon is looked up only when the stock carries a quote.
        int iconImg = -1;
        if (null != quote) {
            iconImg = RegionLookup.getRegion(quote.getMarketType(), quote.getSymbolCode()).uiGetSmallIconRes();
        }

        dataHolder.nameText.setText(name);
        dataHolder.codeText.setText(" " + id);
        if (-1 != iconImg) {
            dataHolder.codeText.setCompoundDrawablesWithIntrinsicBounds(iconImg, 0, 0, 0);
        }
        byte service = stockInfo.getServiceId().byteValue();
        // Text 47 of the quote, when present, replaces the symbol name set just above.
        String sName47 = (null == quote) ? null : quote.getText(47);
        if (null != sName47) {
            dataHolder.nameText.setText(sName47);
        }

        // The code colour is reset to white on every bind, since views are reused across stocks.
        dataHolder.codeText.setTextColor(Color.WHITE);
        // Service 16 hides the code when the id, after trimming, starts with "#" and shows the
        // name in the accent colour.
        if (16 == service) {
            if (id.trim().startsWith("#")) {
                dataHolder.codeText.setVisibility(View.GONE);
            } else {
                dataHolder.codeText.setVisibility(View.VISIBLE);
            }
            dataHolder.nameText.setTextColor(accentColor);
        } else if (21 == service) {
            if (id.startsWith("#")) {
                dataHolder.codeText.setVisibility(View.GONE);
            } else {
                dataHolder.codeText.setVisibility(View.VISIBLE);
            }
        } else {
            // For every other service the code is shown only when SymbolManager can query the
            // service and id pair.
            boolean canQuery = SymbolManager.getInstance().canQuery(service, id);
            if (canQuery) {
                dataHolder.codeText.setVisibility(View.VISIBLE);
            } else {
                dataHolder.codeText.setVisibility(View.GONE);
            }
        }
    }
}

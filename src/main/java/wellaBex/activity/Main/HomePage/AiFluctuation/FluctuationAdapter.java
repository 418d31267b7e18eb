/*
 * Feeds a RecyclerView with one header row followed by at most five stock rows taken from the list
 * handed to setItems. setCallbacks must run before rows are bound, because onBindViewHolder reads
 * each row's quote and market state through the QuoteProvider it supplies. A click on a row whose
 * view id is cl_root goes to the StockClickListener with the tapped item's v1 and a SymbolObj list
 * built from every visible row. viewMode only picks the header title: 1 gives the upward text, any
 * other value the downward one.
 */
package wellaBex.activity.Main.HomePage.AiFluctuation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import app.util2.DateUtils;

import httpRequester.FDC.item.FDCAiFluctuationItem;

import java.util.ArrayList;
import java.util.Locale;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.ui.component.PriceTextView;

import ui.BidAskPresenter;
import ui.TextSizer;
import app.model.ToggleState;

public class FluctuationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so it holds the context of the most recently built adapter; both holders and
     * onCreateViewHolder inflate and scale views through it.
     */
    private static Context appContext = null;
    private ScaledScreenAdapter styleHelper = null;
    private QuoteProvider dataProvider = null;
    private StockClickListener clickListener = null;
    /**
     * The fragment passes 1 or 2; it is only compared with 1 when the header is bound.
     */
    private int viewMode = 0;

    // header holder
    private static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView = null;
        TextView spreadTitleView = null;

        /**
         * Scales the row and both titles with the scaled instance taken from appContext, so the
         * adapter constructor must have set appContext before any holder is built.
         */
        HeaderHolder(View parentView, ScreenAdapter adapter) {
            super(parentView);

            titleView = parentView.findViewById(R.id.tv_ReverseTitle);
            spreadTitleView = parentView.findViewById(R.id.tv_SpreadAreaTitle);
            ScreenAdapter scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(appContext);
            scaledScreenAdapter.adaptView(parentView);
            scaledScreenAdapter.adaptTextView(titleView);
            scaledScreenAdapter.adaptTextView(spreadTitleView);
        }
    }

    // item holder
    private class ItemHolder extends RecyclerView.ViewHolder {
        TextView nameView = null;
        TextView priceView = null;
        TextView changeView = null;
        TextView closeView = null;
        TextView dateView = null;

        /**
         * Keeps the five text views of a stock row so each bind fills them without new lookups,
         * then scales the row and each text the same way as the header.
         */
        ItemHolder(View parentView, ScreenAdapter adapter) {
            super(parentView);
            nameView = parentView.findViewById(R.id.tv_StockName);
            priceView = parentView.findViewById(R.id.tv_LastPrice);
            changeView = parentView.findViewById(R.id.tv_Fluctuation);
            dateView = parentView.findViewById(R.id.tv_ReverseDate);
            closeView = parentView.findViewById(R.id.tv_ClosePrice);
            ScreenAdapter scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(appContext);
            scaledScreenAdapter.adaptView(parentView);
            scaledScreenAdapter.adaptTextView(nameView);
            scaledScreenAdapter.adaptTextView(priceView);
            scaledScreenAdapter.adaptTextView(changeView);
            scaledScreenAdapter.adaptTextView(closeView);
            scaledScreenAdapter.adaptTextView(dateView);
        }
    }

    /**
     * Only the first five entries are ever shown. Adapter position p maps to index p - 1 because
     * position 0 is the header. The field stays null until setItems gets a non-null list, which
     * keeps getItemCount at 0.
     */
    private ArrayList<FDCAiFluctuationItem> items = null;

    View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.cl_root) {
                if (clickListener != null) {
                    // The tag is the items index set in onBindViewHolder, not the adapter
                    // position.
                    int clickIndex = (int) view.getTag();
                    ArrayList<SymbolObj> validStockList = new ArrayList<>();
                    // getItemCount() - 1 is the number of visible stock rows, so the list gets one
                    // SymbolObj per visible row in display order. With seven items getItemCount is
                    // 6, and the list gets indices 0 to 4.
                    for (int i = 0 ; i < getItemCount() - 1 ; i++) {
                        FDCAiFluctuationItem fluctuationItem = items.get(i);
                        validStockList.add(new SymbolObj(fluctuationItem.v1,"",(byte)16));
                    }

                    clickListener.onStockClick(items.get(clickIndex).v1, validStockList);
                }
            }

            // Runs on every click, including other view ids and when no listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Stores the context in the static field the holders depend on. It also caches the scaled
     * helper that is later used for text fitting and for the size passed to
     * bindPriceSignedDefault.
     */
    FluctuationAdapter(Context context, int viewMode) {
        appContext = context;
        styleHelper = ScaledScreenAdapter.getScaledInstance(context);
        this.viewMode = viewMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        // getItemViewType gives 0 only for position 0, so only that position becomes a header;
        // every other position gets a clickable stock row.
        if (viewType == 0) {
            itemView = LayoutInflater.from(appContext).inflate(R.layout.mbkui_layout_fragment_ai_fluctuation_header, parent,false);
            return new HeaderHolder(itemView, styleHelper);
        }

        itemView = LayoutInflater.from(appContext).inflate(R.layout.mbkui_layout_fragment_ai_fluctuation_child, parent,false);
        // Only stock rows get the click handler, so the header never reaches onStockClick.
        itemView.setOnClickListener(itemClickHandler);
        return new ItemHolder(itemView, styleHelper);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder)holder;
            String recentTitle = viewMode == 1 ? "近5日反轉向上" : "近5日反轉向下";
            headerHolder.titleView.setText(recentTitle);
        }
        else if (holder instanceof ItemHolder) {
            // Position 1 is the first stock row, so index runs from 0 to 4 for the rows
            // getItemCount exposes.
            int index = position - 1;
            ItemHolder itemHolder = (ItemHolder)holder;
            itemHolder.itemView.setTag(index);

            FDCAiFluctuationItem fluctuationItem = items.get(index);
            // dataProvider must already be set here, because it is read without a null check. Both
            // lookups use the item's v1.
            SymbolQuote quote = dataProvider.getQuote(fluctuationItem.v1);
            ToggleState quoteInfo = dataProvider.getQuoteInfo(fluctuationItem.v1);
            if (quote == null) {
                // No quote yet: the row shows its own code and "-", not a recycled row's stock
                itemHolder.nameView.setText(fluctuationItem.v1);
                PriceTextView.bindPriceDefault(itemHolder.priceView, null, 0);
                PriceTextView.bindPriceDefault(itemHolder.changeView, null, 6);
                itemHolder.changeView.setCompoundDrawables(null, null, null, null);
                itemHolder.closeView.setText("-");
                itemHolder.dateView.setText("-");
                // Returning here skips the field choice and all the text-fitting calls below.
                return;
            }

            BidAskPresenter bidAskPresenter = new BidAskPresenter(quote, quoteInfo);
            // Falls back to v1 when field 47 gives null, the same text the no-quote branch shows.
            String stockName = quote.getText(47);
            if (stockName != null) {
                itemHolder.nameView.setText(stockName);
            }
            else {
                itemHolder.nameView.setText(fluctuationItem.v1);
            }

            // 最新價與漲跌
            boolean canPlot = bidAskPresenter.canPlot();
            int lastPriceId = 0;
            int changeId = 0;
            // Fields 83 and 116 are used only when the presenter allows plotting and field 83 is
            // non-zero. Otherwise fields 0 and 6 are used, the same pair the no-quote branch
            // binds. For example, canPlot true with field 83 equal to 0.0 still falls back to 0
            // and 6.
            if (canPlot && 0.0 != quote.getValue(83)) {
                lastPriceId = 83;
                changeId = 116;
            }
            else {
                lastPriceId = 0;
                changeId = 6;
            }

            PriceTextView.bindPriceDefault(itemHolder.priceView, quote, lastPriceId);
            // The last argument scales 12 by the scaled density; at a scaled density of 3.0 it is
            // 36.
            PriceTextView.bindPriceSignedDefault(itemHolder.changeView, quote, changeId, appContext, (int)(styleHelper.getScaledDensity() * 12));

            // 收盤
            if (fluctuationItem.v5.equalsIgnoreCase("null")) {
                itemHolder.closeView.setText("-");
            }
            else {
                itemHolder.closeView.setText(String.format(Locale.getDefault(), "", Double.parseDouble(fluctuationItem.v5)));
            }
            // 訊號日期
            itemHolder.dateView.setText(DateUtils.reformatDate(fluctuationItem.v2, "", ""));

            // 字體大小
            int minWidth = styleHelper.scaleX(42.0);
            // Every text shares the 42-unit scaled width. The name gets 15.0 and the other texts
            // 13.0, with 8.0 as the last argument for all of them.
            TextSizer.fitTextSize(styleHelper, itemHolder.nameView, minWidth, 15.0, 8.0);
            TextSizer.fitTextSize(styleHelper, itemHolder.priceView, minWidth, 13.0, 8.0);
            TextSizer.fitTextSize(styleHelper, itemHolder.changeView, minWidth, 13.0, 8.0);
            TextSizer.fitTextSize(styleHelper, itemHolder.dateView, minWidth, 13.0, 8.0);
            TextSizer.fitTextSize(styleHelper, itemHolder.closeView, minWidth, 13.0, 8.0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder depends on exactly these two values: 0 for the header and 1 for stock
        // rows.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Rows are capped at five plus the header. Three items give 4 and twelve give 6. An empty
        // list gives 1, so only the header shows, while a null list gives 0 and hides even the
        // header.
        return items != null ? Math.min(items.size(), 5) + 1 : 0;
    }

    /**
     * Null is ignored, so it cannot clear rows already shown. The list is kept by reference, so
     * later in-place sorting by the caller appears on the next rebind.
     */
    void setItems(ArrayList<FDCAiFluctuationItem> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Must run before the first bind, since onBindViewHolder dereferences dataProvider directly.
     */
    void setCallbacks(QuoteProvider dataProvider, StockClickListener listener) {
        this.dataProvider = dataProvider;
        this.clickListener = listener;
    }

    // [StockClickListener]
    public interface StockClickListener {
        /**
         * Receives the tapped item's v1 and one SymbolObj with category byte 16 for each visible
         * row.
         */
        void onStockClick(String stockCode, ArrayList<SymbolObj> symbolData);
    }

    // [QuoteProvider]
    public interface QuoteProvider {
        /**
         * Called once per bound stock row; a null result makes the row show placeholders.
         */
        SymbolQuote getQuote(String stockCode);
        /**
         * The result may be null; it goes straight into BidAskPresenter together with the quote.
         */
        ToggleState getQuoteInfo(String stockCode);
    }
}

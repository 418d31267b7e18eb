/*
 * Backs a RecyclerView that shows one header row followed by one row per inventory lot. Each lot
 * row shows the lot's date, note, share count, unit cost, total cost, market value and profit with
 * a percent. setItems copies the caller's lots into the adapter's own list, and setCurrentPrice
 * stores the latest price and rebinds the content rows so that profit is worked out again from
 * that price. Adapter positions are offset by one: position 0 is always the header, and position n
 * maps to items index n-1. Edit and delete taps on a row are passed to the ItemActionListener
 * given to the constructor.
 */
package wellaBex.activity.stockManage.detail;

import wellaBex.ui.dialog.stockmanage.data.AddStockManageInventoryData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import chart.PriceFormat;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.base.QuoteRequestQueue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class StockManageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type constants returned by getItemViewType; onCreateViewHolder throws for any other
     * value.
     */
    private final int headerViewType = 0;
    private final int contentViewType = 1;

    /**
     * Owned by the adapter; setItems clears and refills this list rather than replacing the
     * reference, so the object returned by getItems stays the same across updates.
     */
    private List<AddStockManageInventoryData> items;
    private ItemActionListener listener;

    /**
     * Market price used for every row's value and profit. While it is 0, rows skip the market
     * value and profit text and set only the neutral trend icon.
     */
    private Double currentPrice = 0.0;

    /**
     * Factor multiplied into every cost, value and unit price shown; at its starting value of 1 it
     * leaves them unchanged.
     */
    private BigDecimal unitMultiplier = new BigDecimal(1);
    private SymbolQuote symbol;

    public StockManageDetailAdapter(ItemActionListener listener) {
        this.items = new ArrayList<>();
        this.listener = listener;
    }

    public List<AddStockManageInventoryData> getItems() {
        return items;
    }

    /**
     * 設定新 items 同時清除舊的 items
     */
    public void setItems(List<AddStockManageInventoryData> items) {

        // Clearing first means an empty argument leaves only the header row. Each element is
        // rebuilt from its share, date, price, note and int date, so the adapter holds its own
        // objects. No notify call is made here, so the caller has to refresh the view afterwards.
        this.items.clear();

        for (AddStockManageInventoryData itemData : items) {
            this.items.add(new AddStockManageInventoryData(
                itemData.getShare(),
                itemData.getDate(),
                itemData.getPrice(),
                itemData.getNote(),
                itemData.getDateForInt())
            );
        }
    }

    public void refreshHeader() {
        // Starts at 0, so the header is rebound along with every content row.
        notifyItemRangeChanged(0, items.size() + 1);
    }

    public void setSymbol(SymbolQuote symbol, QuoteRequestQueue queue, double value) {
        this.symbol = symbol;
    }

    public void setCurrentPrice(Double currentPrice) {
        this.currentPrice = currentPrice;
        // Starting at position 1 leaves the header alone; the content rows rebind and recompute
        // value and profit from the new price in ContentViewHolder.bind.
        notifyItemRangeChanged(1 , items.size() + 1);
    }



    //------------回傳總item數+1，包含一個headerLayout
    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headerViewType;
        }
        return contentViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Content position p reads items[p-1]; a position past the end of the list is ignored
        // rather than throwing.
        if (holder instanceof ContentViewHolder) {
            int index = position - 1;
            if (index > items.size() - 1) {
                return;
            }
            ((ContentViewHolder) holder).bind(items.get(index));
        }

        // Position is 0 here, so the header follows the first item's delete flag. With no items,
        // the header is left as it is.
        if (holder instanceof HeaderViewHolder && !items.isEmpty()) {
            ((HeaderViewHolder) holder).bind(items.get(position));
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == headerViewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mbkapp_layout_item_stock_manage_detail_header, parent, false);
            return new HeaderViewHolder(itemView);
        }

        if (viewType == contentViewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mbkapp_layout_item_stock_manage_detail_content, parent, false);
            return new ContentViewHolder(itemView);
        }

        throw new RuntimeException("there is no type that matches the type "
            + viewType + " + make sure your using types correctly");
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Holds one lot's row; its four column groups are each sized to a quarter of the screen width.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder {

        private final View dateRemarkView;
        private final View countMoneyView;
        private final View profitLossView;
        private final View marketPriceProfitView;
        private ImageView removeButton;
        private View editButton;
        private TextView dateText;
        private TextView remarkText;
        private TextView countText;
        private TextView moneyText;
        private TextView profitText;
        private TextView lossText;
        private TextView marketPriceText;
        private TextView costPriceText;
        private ImageView lossIcon;
        /**
         * Safe to read itemView here because the superclass constructor has assigned it before
         * field initialisers run.
         */
        private Context context = itemView.getContext();

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            removeButton = itemView.findViewById(R.id.img_stock_detail_remove);
            dateRemarkView = itemView.findViewById(R.id.view_date_remark);
            countMoneyView = itemView.findViewById(R.id.view_stock_count_money);
            profitLossView = itemView.findViewById(R.id.view_stock_profit_loss);
            marketPriceProfitView = itemView.findViewById(R.id.view_stock_market_price_profit_price);
            editButton = itemView.findViewById(R.id.view_edit_stock_manage);
            dateText = itemView.findViewById(R.id.tv_date);
            remarkText = itemView.findViewById(R.id.tv_remark);
            countText = itemView.findViewById(R.id.tv_stock_count);
            moneyText = itemView.findViewById(R.id.tv_stock_money);
            profitText = itemView.findViewById(R.id.tv_stock_profit);
            lossText = itemView.findViewById(R.id.tv_stock_loss);
            marketPriceText = itemView.findViewById(R.id.tv_stock_market_price);
            costPriceText = itemView.findViewById(R.id.tv_stock_cost_price);
            lossIcon = itemView.findViewById(R.id.img_stock_loss);

            setupLayout();
        }

        private void setupLayout() {
            // Width comes from the display metrics, not the parent, so each column is
            // screenWidth/4; for example, 1080 px gives 270 px per column.
            int screenWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels;

            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            dateRemarkView.setLayoutParams(textViewParams);
            countMoneyView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
            profitLossView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
            marketPriceProfitView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT));

            ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(itemView.getContext());
            screenAdapter.adaptView(itemView);
            screenAdapter.adaptView(itemView.findViewById(R.id.view_div_horizonal));
            screenAdapter.adaptView(lossIcon);
            screenAdapter.adaptTextView(dateText);
            screenAdapter.adaptTextView(remarkText);
            screenAdapter.adaptTextView(countText);
            screenAdapter.adaptTextView(moneyText);
            screenAdapter.adaptTextView(profitText);
            screenAdapter.adaptTextView(lossText);
            screenAdapter.adaptTextView(marketPriceText);
            screenAdapter.adaptTextView(costPriceText);
            screenAdapter.adaptView(removeButton);
            screenAdapter.adaptView(itemView.findViewById(R.id.view0));
        }

        private void setRemark(String remark){
            // An empty note shows the placeholder text in grey, and a non-empty note shows its own
            // text in sky blue.
            if (remark.isEmpty()) {
                remarkText.setText("備註");
                remarkText.setTextColor(context.getResources().getColor(R.color.mbkui_color_aaaaaa));
            } else {
                remarkText.setText(remark);
                remarkText.setTextColor(context.getResources().getColor(R.color.mbkui_color_skyBlue_63D3FF));
            }
        }

        public void bind(AddStockManageInventoryData data) {

            // Each bind replaces the click listeners, so a recycled holder always reports the lot
            // it currently shows.
            removeButton.setVisibility(data.isShowDelete() ? View.VISIBLE : View.GONE);
            removeButton.setOnClickListener(view -> {
                listener.onDeleteClick(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });

            editButton.setOnClickListener(view -> {
                listener.onEditClick(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });


            // Price and share are stored as strings; a non-numeric value makes parseDouble throw,
            // and the row fails to bind.
            double itemPrice = Double.parseDouble(data.getPrice());
            double itemShare = Double.parseDouble(data.getShare());

            // Market value = currentPrice × shares × multiplier, and cost = price × shares ×
            // multiplier. For example, price 50, shares 1000 and current price 55 give a value of
            // 55000 and a cost of 50000.
            BigDecimal marketPrice_bit = BigDecimal.valueOf(currentPrice);
            BigDecimal itemShare_bit = new BigDecimal(itemShare);
            BigDecimal profitMoney = marketPrice_bit.multiply(itemShare_bit).multiply(unitMultiplier);

            BigDecimal costPrice_bit = BigDecimal.valueOf(itemPrice);
            costPrice_bit = costPrice_bit.multiply(itemShare_bit).multiply(unitMultiplier);

            // Profit = value − cost, which is 5000 in the example above.
            double profit = profitMoney.doubleValue() - costPrice_bit.doubleValue();
            double ratio;
            // A zero cost (zero price or zero shares) gives a ratio of 0 instead of dividing by
            // zero.
            if (costPrice_bit.compareTo(BigDecimal.ZERO) == 0) {
                ratio = 0D;
            } else {
                // The ratio is |profit| / cost to four places, rounded HALF_DOWN, then multiplied
                // by 100, so it is never negative and the sign comes from profit alone. For
                // example, 5000/50000 = 0.1000, which becomes 10.0.
                BigDecimal dataPriceAbs_bit = BigDecimal.valueOf(profit).abs();
                BigDecimal ratio_bit = dataPriceAbs_bit.divide(costPrice_bit, 4, RoundingMode.HALF_DOWN);
                ratio = ratio_bit.multiply(new BigDecimal(100)).doubleValue();
            }

            String remark = data.getNote();
            // Only dates of eight or more characters are shown; the first eight are read as year,
            // month and day and joined with dashes, so YYYYMMDD becomes YYYY-MM-DD. Shorter dates
            // don't set dateText.
            if (data.getDate().length() >= 8) {
                String dateString = data.getDate();
                String year = dateString.substring(0, 4);
                String month = dateString.substring(4, 6);
                String day = dateString.substring(6, 8);

                String season= year + "-" + month + "-" + day;
                dateText.setText(season);

            }

            // Share count, total cost and unit price × multiplier are written whatever
            // currentPrice is.
            PriceFormat.setWholeNumber(Double.parseDouble(data.getShare()), countText);
            PriceFormat.setWholeNumber(BigDecimal.valueOf(itemPrice).multiply(BigDecimal.valueOf(Double.parseDouble(data.getShare()))).multiply(unitMultiplier).doubleValue(), costPriceText);
            PriceFormat.setTwoDecimals(BigDecimal.valueOf(itemPrice).multiply(unitMultiplier).doubleValue(), moneyText);
            setRemark(remark);

            // With no price yet, the method stops after the neutral icon, and market value, profit
            // and percent are not written.
            if (currentPrice == 0D) {
                PriceFormat.setTrendIcon(0, 0D, lossIcon);
                return;
            }
            // Market value is rounded to a whole number HALF_UP before formatting; for example, 55
            // × 1000.5 = 55027.5 becomes 55028.
            PriceFormat.setWholeNumber(BigDecimal.valueOf(currentPrice).multiply(BigDecimal.valueOf(Double.parseDouble(data.getShare()))).multiply(unitMultiplier)
                .setScale(0, RoundingMode.HALF_UP).doubleValue(), marketPriceText);

            // The same profit and ratio drive the amount text, the trend icon and the percent
            // text.
            PriceFormat.setRoundedAmount(profit, profitText);
            PriceFormat.setTrendIcon(profit, ratio, lossIcon);
            PriceFormat.setPercentText(profit, ratio, lossText);
        }
    }

    /**
     * Header row: sizes its four column views to a quarter of the screen each and scales its
     * titles.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            setupLayout(itemView);
        }

        private void setupLayout(View itemView) {
            int screenWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels;

            View view1 = itemView.findViewById(R.id.view1);
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            view1.setLayoutParams(textViewParams);

            View view2 = itemView.findViewById(R.id.view2);
            LinearLayout.LayoutParams textViewParams2 = new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            view2.setLayoutParams(textViewParams2);

            View view3 = itemView.findViewById(R.id.view3);
            LinearLayout.LayoutParams textViewParams3 = new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            view3.setLayoutParams(textViewParams3);

            View view4 = itemView.findViewById(R.id.view4);
            LinearLayout.LayoutParams textViewParams4 = new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            view4.setLayoutParams(textViewParams4);

            ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(itemView.getContext());
            TextView tv_title_0 = itemView.findViewById(R.id.tv_title0);
            TextView tv_title_1 = itemView.findViewById(R.id.tv_title1);
            TextView tv_title_2 = itemView.findViewById(R.id.tv_title2);
            TextView tv_title_3 = itemView.findViewById(R.id.tv_title3);
            TextView tv_title_4 = itemView.findViewById(R.id.tv_title4);
            screenAdapter.adaptTextView(tv_title_0);
            screenAdapter.adaptTextView(tv_title_1);
            screenAdapter.adaptTextView(tv_title_2);
            screenAdapter.adaptTextView(tv_title_3);
            screenAdapter.adaptTextView(tv_title_4);

            screenAdapter.adaptView(itemView.findViewById(R.id.view01));
            screenAdapter.adaptView(itemView.findViewById(R.id.view11));
            screenAdapter.adaptView(itemView.findViewById(R.id.view21));
            screenAdapter.adaptView(itemView.findViewById(R.id.view31));

            screenAdapter.adaptView(itemView.findViewById(R.id.view0));
            screenAdapter.adaptView(itemView.findViewById(R.id.container_view));

        }

        public void bind(AddStockManageInventoryData data) {

            // view0 is shown or removed according to the given item's isShowDelete, which
            // onBindViewHolder takes from the first item.
            itemView.findViewById(R.id.view0)
                .setVisibility(data.isShowDelete() ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Implemented by the owner to receive row taps; each call gets the adapter's own data object
     * for that row, built in setItems.
     */
    interface ItemActionListener {
        void onEditClick(AddStockManageInventoryData data);
        void onDeleteClick(AddStockManageInventoryData data);

    }

}

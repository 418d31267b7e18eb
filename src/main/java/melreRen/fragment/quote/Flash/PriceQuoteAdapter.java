/*
 * Feeds a RecyclerView price ladder in which each row shows one price from the supplied list, with
 * bid quantity and accumulated bid on one side and ask quantity and accumulated ask on the other.
 * Row content comes from a PriceProvider, queried per price at bind time. For each row, the holder
 * first clears itself, then binding fills in text, colors and per-view price tags. Each clickable
 * cell carries a fixed type tag set once when the holder is created, plus a price tag set at each
 * bind. The shared click listener decodes both tags into a PriceClickListener callback.
 */
package melreRen.fragment.quote.Flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import app.fraction.FractionFormatter;
import app.log.DebugLog;
import app.model.MixedNumber;
import layout.ScreenAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 報價 Adapter
 */
public class PriceQuoteAdapter extends RecyclerView.Adapter<PriceQuoteAdapter.PriceViewHolder> {
    // 用來儲存要更新報價的價格的 Tag key
    private int priceTagKey = R.id.price_tag;
    // 用來區分元件屬於哪一類報價 (買、賣) 的 Tag key
    private int typeTagKey = R.id.type_tag;
    // 上下文
    private Context context = null;
    // 報價資料提供者
    private PriceProvider provider;
    // 價格
    private ArrayList<Double> prices = null;
    // 元件點擊事件
    private PriceClickListener clickCallback;

    /**
     * The price list is kept by reference, not copied, so getItemCount and binding read whatever
     * the caller's list holds at that moment.
     */
    public PriceQuoteAdapter(Context context, ArrayList<Double> prices, PriceProvider provider, PriceClickListener callback) {
        this.context = context;
        this.prices = prices;
        this.provider = provider;
        this.clickCallback = callback;
    }

    @Override
    public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params but
        // leaves attaching to RecyclerView itself.
        View v = LayoutInflater.from(context).inflate(R.layout.price_quote_item, parent, false);
        PriceViewHolder holder = new PriceViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(PriceViewHolder holder, int position) {
        // Holders are recycled, so the previous row's texts, colors and price tags are cleared
        // first; the later steps only write when they have something to show.
        holder.resetViews();

        double p = prices.get(position);
        // Even positions (0, 2, 4…) get the even-row color, while odd ones keep the row color
        // resetViews just applied.
        if (0 == (position % 2)) {// 依據奇偶將行設定不同的背景
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.row_even_background));
        }

        // With no provider the price text stays empty and no price tags are set, so a click on
        // this row only logs the missing price tag.
        if (null == provider) { return; }

        // 分數報價顯示
        short digitType = (short)provider.getPriceType();
        if (true == FractionFormatter.isFractionCode(digitType)) {
            MixedNumber mixNumber = FractionFormatter.formatDouble(p, digitType);

            holder.priceText.setText(mixNumber.toDisplayText());
        } else {          // 顯示小數點
            // With minimum fraction digits at 0, trailing zeros are dropped; e.g. with 2 digits
            // allowed, 1.50 prints as 1.5 and 2.00 as 2.
            DecimalFormat df = new DecimalFormat("#.#");
            byte fractionCount = provider.getDecimalPlaces(p);

            // A reported count of 99 is replaced by 5 digits; any other value is used directly as
            // the maximum.
            int fractionDigits= (fractionCount == 99) ? 5 : fractionCount;

            df.setMaximumFractionDigits(fractionDigits);
            df.setMinimumFractionDigits(0);

            holder.priceText.setText(df.format(p));
        }

        // Highlighting recolors only the centre price cell and fills the count cell; other rows
        // keep the count blank from resetViews.
        if (true == provider.isHighlighted(p)) {// 該價格是否要反白
            holder.priceRowLayout.setBackgroundColor(context.getResources().getColor(R.color.highlight_background));

            if (0 == provider.getCount()) {// 如果 Count 是 0，顯示預設文字
                holder.countText.setText(context.getText(R.string.zero_count_text));
            } else {
                setPositiveText(provider.getCount(), holder.countText);
            }
        }

        // Zero or negative quantities leave their cells blank rather than showing 0.
        setPositiveText(provider.getQuantity(p, true), holder.bidQuantityText);
        setPositiveText(provider.getTotalQuantity(p, true), holder.bidPriceText);
        setPositiveText(provider.getQuantity(p, false), holder.askQuantityText);
        setPositiveText(provider.getTotalQuantity(p, false), holder.askPriceText);

        // The click listener reads these price tags; the extra cells get them too, so a tap on a
        // blank cell still selects this row's price.
        holder.bidQuantityText.setTag(priceTagKey, p);
        holder.bidPriceText.setTag(priceTagKey, p);
        holder.bidExtraText.setTag(priceTagKey, p);

        holder.askQuantityText.setTag(priceTagKey, p);
        holder.askPriceText.setTag(priceTagKey, p);
        holder.askExtraText.setTag(priceTagKey, p);
    }

    // 報價元件點擊事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // One instance is shared by every clickable cell of every holder, so all per-cell
        // information must come from the view's tags.
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (null == clickCallback) {
                DebugLog.error("RDLog", "the interface is null" );
            } else {
                Object priceTag = v.getTag(priceTagKey);
                if (null != priceTag) {
                    double p = (Double)priceTag ;
                    Object typeTag = v.getTag(typeTagKey);
                    if (null != typeTag) {
                        int type = (Integer)typeTag ;

                        // With the codes set in the holder, odd codes (301, 303) mean bid side and
                        // even codes (300, 302) ask side, and codes up to 301 are the accumulated
                        // or blank cells; e.g. 303 gives isBid true and isPrice false.
                        boolean isBid = (0 != type % 2);
                        boolean isPrice = (type <= 301) ;
                        clickCallback.onPriceSelected(p, isPrice, isBid);

                    } else {
                        DebugLog.error("RDLog", "get Type Tag return null") ;
                    }
                } else {
                    DebugLog.error("RDLog", "get Price Tag return null") ;
                }
            }
            // Runs on every branch, including the logged failures, so each click is reported to
            // the analytics helper.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so there is nothing to bind.
        if (null != prices) {
            return prices.size();
        }
        else return 0;
    }

    /** 數值大於 0 時才顯示 */
    private void setPositiveText(int number, TextView textView) {
        // Writes nothing for zero or negative numbers, relying on resetViews having already
        // cleared the view.
        if (number > 0)	textView.setText(String.valueOf(number));
    }

    /** 報價元件排列 */
    class PriceViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rowLayout ;
        public TextView bidQuantityText ;	   // 買量
        public TextView bidPriceText ;	       // 累計買量
        public TextView bidExtraText ;	       // 空白
        public RelativeLayout priceRowLayout ;
        public TextView priceText ;	           // 報價
        public TextView countText ;	           // 數量
        public TextView askQuantityText ;	   // 賣量
        public TextView askPriceText ;	       // 累計賣量
        public TextView askExtraText ;	       // 空白

        /**
         * Runs once per holder: finds the views, scales their sizes, fixes the row height, and
         * installs the type tags and the shared click listener. These stay for the holder's life,
         * while resetViews and binding only touch texts, colors and price tags.
         */
        public PriceViewHolder(View row) {
            super(row);
            ScreenAdapter adapter = ScreenAdapter.getInstance(context);

            rowLayout = row.findViewById(R.id.row_layout) ;

            bidQuantityText = row.findViewById(R.id.bid_quantity_text) ;
            bidPriceText = row.findViewById(R.id.bid_price_text) ;
            bidExtraText = row.findViewById(R.id.bid_extra_text) ;

            priceRowLayout = row.findViewById(R.id.price_row_layout) ;

            priceText = row.findViewById(R.id.price_text) ;
            countText = row.findViewById(R.id.count_text) ;

            askQuantityText = row.findViewById(R.id.ask_quantity_text) ;
            askPriceText = row.findViewById(R.id.ask_price_text) ;
            askExtraText = row.findViewById(R.id.ask_extra_text) ;

            // Row height comes from the provider only at holder creation; if no provider is set
            // then, the inflated height stays.
            if (provider != null){
                ViewGroup.LayoutParams param = rowLayout.getLayoutParams();
                param.height = adapter.scaleY(provider.getReferencePrice());
                rowLayout.setLayoutParams(param);
            }

            adapter.adaptTextView(bidQuantityText);
            adapter.adaptTextView(bidPriceText);
            adapter.adaptTextView(bidExtraText);

            adapter.adaptTextView(priceText);
            adapter.adaptTextView(countText);

            adapter.adaptTextView(askQuantityText);
            adapter.adaptTextView(askPriceText);
            adapter.adaptTextView(askExtraText);
            adapter.adaptView(priceRowLayout);
            // 設定各個報價元件的類型 Tag，點擊時便可透過該點的 Tag 與其類型辨別該次點擊動作
            bidQuantityText.setTag(typeTagKey, 303);
            bidPriceText.setTag(typeTagKey, 301);
            bidExtraText.setTag(typeTagKey, 301);

            askQuantityText.setTag(typeTagKey, 302);
            askPriceText.setTag(typeTagKey, 300);
            askExtraText.setTag(typeTagKey, 300);

            // 設定各個報價元件的點擊事件
            bidQuantityText.setOnClickListener(clickListener) ;
            bidPriceText.setOnClickListener(clickListener) ;
            bidExtraText.setOnClickListener(clickListener) ;

            askQuantityText.setOnClickListener(clickListener) ;
            askPriceText.setOnClickListener(clickListener) ;
            askExtraText.setOnClickListener(clickListener) ;
        }

        /** 重設報價元件 */
        public void resetViews() {
            // Binding never gives the extra cells text, so below only their price tags are
            // cleared.
            bidQuantityText.setText("") ;
            bidPriceText.setText("") ;

            priceText.setText("") ;
            countText.setText("") ;

            askQuantityText.setText("") ;
            askPriceText.setText("") ;

            // Both backgrounds return to their defaults because highlighting and even-row striping
            // change them only when they apply.
            priceRowLayout.setBackgroundColor(context.getResources().getColor(R.color.price_row_background));
            rowLayout.setBackgroundColor(context.getResources().getColor(R.color.row_background));

            // 透過 Tag 重設各個報價元件所屬的價格
            bidQuantityText.setTag(priceTagKey, null);
            // Null price tags make a click on a row that binding did not tag log an error instead
            // of reporting a stale price.
            bidPriceText.setTag(priceTagKey, null);
            bidExtraText.setTag(priceTagKey, null);

            askQuantityText.setTag(priceTagKey, null);
            askPriceText.setTag(priceTagKey, null);
            askExtraText.setTag(priceTagKey, null);
        }
    }

    /** 報價列表點擊事件實作 */
    public interface PriceClickListener {
        /**
         * @param price	    選取到的價格
         * @param isPriceArea 是否為類型碼 301 以下的元件（累計量或空白欄），若否，則為買量或賣量
         * @param isBid	    是否為左邊買方的元件，否則為賣方
         */
        void onPriceSelected(double price, boolean isPriceArea, boolean isBid);
    }

    /** 報價資料提供者，要畫在同一列的資料透過此 Interface 給予 Adapter */
    public interface PriceProvider {
        /** 是否要將該價格所在的那列反白 */
        boolean isHighlighted(double price);
        /** 價格小數位數 */
        byte getDecimalPlaces(double price);
        /** 計算列高度所用的數值 */
        double getReferencePrice();
        /** 該價格的買量或賣量 */
        int getQuantity(double price, boolean isBidSide);
        /** 該價格的累計買量或累計賣量 */
        int getTotalQuantity(double price, boolean isBidSide);
        /** 反白列顯示的數量 */
        int getCount();
        /** 價格類型碼 */
        int getPriceType() ;
    }
}

/*
 * Shows a popup that compares a market row and a category row against an index symbol, using
 * quotes held by a QuoteRequestQueue. The constructor stores the codes, builds and scales the
 * views, then registers the market and category symbols and fills each row from data already
 * available. The owner calls onQuoteChanged() when a quote updates, which redraws the rows
 * affected. It calls unsubscribeQuotes() when done, which releases the same registrations. The
 * context must be an Activity, since it is cast to one.
 */
package app.quote.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.QuoteRequestQueue;
import melreRen.ui.component.PriceTextView;

public class PriceComparePopup extends PopupWindow {
    private TextView marketTitle;
    private TextView marketName;
    private TextView marketValue;
    private TextView marketPrimary;
    private TextView marketSecondary;
    private ImageView marketIcon;
    private TextView categoryTitle;
    private TextView categoryName;
    private TextView categoryValue;
    private TextView categoryPrimary;
    private TextView categorySecondary;
    private ImageView categoryIcon;
    /**
     * Symbol that both rows are compared against; onQuoteChanged() calls equals on it, so it must
     * be set.
     */
    private String indexCode = null;
    private String marketCode = null;
    /**
     * Null when there is no category row; subscription, refresh and release then skip it.
     */
    private String categoryCode = null;
    private LinearLayout contentLayout = null;
    protected QuoteRequestQueue quoteManager;
    Activity activity;
    /**
     * Quote type passed to getData(); onQuoteChanged() ignores updates of any other type.
     */
    private byte type;

    public PriceComparePopup(Context context, byte type, String indexCode, String marketCode, String categoryCode, QuoteRequestQueue quoteManager) {
        super(context);
        this.quoteManager = quoteManager;
        this.activity = (Activity)context;
        this.type = type;
        this.indexCode = indexCode;
        this.marketCode = marketCode;
        this.categoryCode = categoryCode;
        initView(context);
        subscribeQuotes();
    }

    /**
     * Chooses the market or the category views. It fills them only when both the row's quote and
     * the index quote are ready; otherwise the row keeps what it showed before.
     */
    private void refreshRow(Boolean isMarket, String priceCode){
        ScreenAdapter adapter = ScreenAdapter.getInstance(activity);
        ImageView targetIcon;
        TextView titleText;
        TextView nameText;
        TextView valueText;
        TextView primaryText;
        TextView secondaryText;
        String title;

        if(isMarket){
            title = "大盤";
            targetIcon = marketIcon;
            titleText = marketTitle;
            nameText = marketName;
            valueText = marketValue;
            primaryText = marketPrimary;
            secondaryText = marketSecondary;
        } else {
            title = "分類股";
            targetIcon = categoryIcon;
            titleText = categoryTitle;
            nameText = categoryName;
            valueText = categoryValue;
            primaryText = categoryPrimary;
            secondaryText = categorySecondary;
        }

        SymbolQuote priceQuote = quoteManager.getData(type, priceCode);
        SymbolQuote indexQuote = quoteManager.getData(type, this.indexCode);
        if(priceQuote != null && priceQuote.isReady()){
            if(indexQuote != null && indexQuote.isReady()) {
                // A missing field 7 counts as 0 on either side.
                double priceChange = priceQuote.hasField(7) ? priceQuote.getValue(7) : 0;
                double indexChange = indexQuote.hasField(7) ? indexQuote.getValue(7) : 0;
                String titleText_str;
                // Ties take the outperform branch. Index 1.5 against row 0.8 gives the outperform
                // icon and title; index 0.5 against row 0.8 gives the underperform ones.
                if(indexChange >= priceChange){
                    targetIcon.setImageResource(R.drawable.outperformIcon);
                    titleText_str = String.format("超越%s表現 ", title);
                } else {
                    targetIcon.setImageResource(R.drawable.underperformIcon);
                    titleText_str = String.format("落後%s表現 ", title);
                }
                titleText.setText(titleText_str);
                nameText.setText(priceQuote.getText(47));
                // Field 0 fills the value text; fields 6 and 7 fill the signed texts, with a size
                // scaled from 14.
                PriceTextView.bindPriceDefault(valueText, priceQuote, 0);
                PriceTextView.bindPriceSignedDefault(primaryText, priceQuote, 6, activity, adapter.scaleY(14));
                PriceTextView.bindPriceSignedDefault(secondaryText, priceQuote, 7, activity, adapter.scaleY(14));
                // Names of six or more characters are sized again from base 12, after the
                // adaptTextView sizing done in initView().
                if (nameText.getText().length() >= 6) {
                    adapter.adaptTextViewText(12, nameText);
                }
            }
        }
    }

    /**
     * Each code is registered with type 16 and drawn at once, so a quote already held shows before
     * any update arrives.
     */
    private void subscribeQuotes(){
        if(this.marketCode != null){
            quoteManager.regSymbol((byte)16, this.marketCode);
            refreshRow(true, this.marketCode);
        }
        if(this.categoryCode != null){
            quoteManager.regSymbol((byte)16, this.categoryCode);
            refreshRow(false, this.categoryCode);
        }
    }

    /**
     * Must run before subscribeQuotes(), because refreshRow() writes into the views looked up
     * here.
     */
    private void initView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout)inflater.inflate(R.layout.priceComparePopup, null);
        setContentView(view);
        ScreenAdapter adapter = ScreenAdapter.getInstance(activity);
        setFocusable(true);
        setOutsideTouchable(false);
        // Makes the window's own background fully transparent and sets the inflated root's
        // background to alpha 225 of 255.
        Drawable background = getBackground();
        if (background != null) {
            background.setAlpha(0);
        }

        Drawable background2 = view.getBackground();
        if (background2 != null) {
            background2.setAlpha(225);
        }

        contentLayout = (LinearLayout)view.findViewById(R.id.compareContent);
        marketIcon = (ImageView)view.findViewById(R.id.marketIcon);
        categoryIcon = (ImageView)view.findViewById(R.id.categoryIcon);
        marketTitle = (TextView)view.findViewById(R.id.marketTitle);
        categoryTitle = (TextView)view.findViewById(R.id.categoryTitle);
        marketName = (TextView)view.findViewById(R.id.marketName);
        marketValue = (TextView)view.findViewById(R.id.marketValue);
        marketPrimary = (TextView)view.findViewById(R.id.marketPrimary);
        marketSecondary = (TextView)view.findViewById(R.id.marketSecondary);
        categoryName = (TextView)view.findViewById(R.id.categoryName);
        categoryValue = (TextView)view.findViewById(R.id.categoryValue);
        categoryPrimary = (TextView)view.findViewById(R.id.categoryPrimary);
        categorySecondary = (TextView)view.findViewById(R.id.categorySecondary);
        adapter.adaptView(contentLayout);
        adapter.adaptView(marketIcon);
        adapter.adaptView(categoryIcon);
        adapter.adaptTextView(marketTitle);
        adapter.adaptTextView(categoryTitle);
        adapter.adaptTextView(marketName);
        adapter.adaptTextView(marketValue);
        adapter.adaptTextView(marketPrimary);
        adapter.adaptTextView(marketSecondary);
        adapter.adaptTextView(categoryName);
        adapter.adaptTextView(categoryValue);
        adapter.adaptTextView(categoryPrimary);
        adapter.adaptTextView(categorySecondary);
        // Without a category row, the content layout's weight sum is set to 3.
        if (this.categoryCode == null) {
            contentLayout.setWeightSum(3);
        }
    }
    /**
     * Mirrors subscribeQuotes(): the same type 16 and the same non-null codes.
     */
    public void unsubscribeQuotes(){
        if(this.marketCode != null){
            quoteManager.unRegSymbol((byte)16, this.marketCode);
        }
        if(this.categoryCode != null){
            quoteManager.unRegSymbol((byte)16, this.categoryCode);
        }
    }
    /**
     * An index update changes both comparisons, so both rows redraw. An update for the market or
     * category code redraws only that row, and any other symbol is ignored. If the market and
     * category codes are equal, only the market row redraws.
     */
    public void onQuoteChanged(byte quoteType, String marketsymbol){
        if (type != quoteType) {
            return;
        }
        if(this.indexCode.equals(marketsymbol)){
            if(this.marketCode != null){
                refreshRow(true, this.marketCode);
            }
            if(this.categoryCode != null){
                refreshRow(false, this.categoryCode);
            }
        } else {
            Boolean isMarket = true;
            String targetCode;
            if(this.marketCode != null && this.marketCode.equals(marketsymbol)){
                isMarket = true;
                targetCode = this.marketCode;
            } else if(this.categoryCode != null && this.categoryCode.equals(marketsymbol)){
                isMarket = false;
                targetCode = this.categoryCode;
            } else {
                return;
            }
            refreshRow(isMarket, targetCode);
        }


    }
}

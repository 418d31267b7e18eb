/*
 * Fills each cell of a symbol grid from a list of StockItem objects. getView inflates and scales a
 * new cell only when it gets no recycled view, and caches that cell's views in a ViewHolder stored
 * as the view tag. bindItem then writes the name, a value read from display field 33 and divided
 * by 100, and the change rate from field 7, with a trend colour and arrow. One click listener is
 * shared by every cell: it reads the row position saved in the holder, builds a SymbolObj from
 * that row and passes it to the OnSymbolClickListener given at construction.
 */
package wellaBex.activity.Main.HomePage.TopHotIndustry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import app.quote2.StockItem;
import app.util.NumberUtil;
import ui.TextSizer;
import util.TextUtil;
import layout.ScaledScreenAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

import melreRen.ui.component.PriceTextView;

/**
 * GridView adapter for category symbols
 */
public class SymbolGridAdapter extends BaseAdapter {
    /**
     * The constructor stores the caller's list itself rather than a copy, so setItems changes that
     * list in place and the caller sees the new contents.
     */
    private ArrayList<StockItem> items = new ArrayList<StockItem>();
    private Context context = null;
    private ScaledScreenAdapter quoteStyle = null;
    /**
     * Cell height in pixels. It is applied to each newly inflated cell's frame and is also the
     * height bound when fitting the name text.
     */
    private int itemHeight = 0;
    /**
     * A code starting with "7A_S0" blanks out the value and the rate. Any other code, including
     * the empty one the grid fragment passes, shows quote data.
     */
    private String marketCode = "";
    /**
     * class for caching results of "findViewById" for better performance
     */
    class ViewHolder {
        TextView nameText = null;
        TextView priceText = null; /*成交金額*/
        RelativeLayout updateLayout;
        LinearLayout contentLayout;
        RelativeLayout upDownLayout; /*漲跌標籤*/
        TextView upDownSign; /*漲跌箭頭*/
        TextView upDownRate;
        /**
         * Row last bound into this cell. getView rewrites it on every call, so the shared click
         * listener finds the right item even in a recycled cell.
         */
        int position = 0;
    }
    public SymbolGridAdapter(Context context, String marketCode, int itemHeight, ArrayList<StockItem> items,
                             OnSymbolClickListener listener) {
        this.context = context;
        this.marketCode = marketCode;
        this.itemHeight = itemHeight;
        this.items = items;
        quoteStyle = ScaledScreenAdapter.getScaledInstance(context);
        this.listener = listener;
    }

    private OnSymbolClickListener listener;

    public void setItems(ArrayList<StockItem> items)
    {
        // Copies into a temporary list first because the argument may be the very list held in
        // items (the provider returns its own list). Clearing items before the copy would then
        // empty the source as well.
        ArrayList<StockItem> tempItems = new ArrayList<StockItem>();

        tempItems.addAll(items);
        this.items.clear();
        this.items.addAll(tempItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (this.items != null) ? this.items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    public interface OnSymbolClickListener {
        void onSymbolSelected(int position, SymbolObj symbolObj);
    }
    private SymbolObj selectedSymbol;

    /**
     * Listener for click event on items in grid view
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            // get selected symbol
            ViewHolder vh = (ViewHolder)v.getTag();
            if (listener != null) {
                // Guards against a position bound before the list shrank. An out-of-range click
                // notifies nothing, but it is still tracked below.
                if (vh.position >= 0 && vh.position < items.size()) {
                    StockItem stock = items.get(vh.position);
                    if (stock != null) {
                        // Each click builds a new SymbolObj from the row's id, name and service
                        // id, and selectedSymbol keeps the last one.
                        selectedSymbol = new SymbolObj(stock.symbolId, stock.name, stock.serviceId);
                        // notify data selected
                        listener.onSymbolSelected(vh.position, selectedSymbol);
                    }
                }
            }
            // Runs whether or not a listener was notified, handing the click to the SensorsData
            // auto-track helper.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            v = LayoutInflater.from(this.context).inflate(R.layout.mbkui_layout_fragment_tophot_category_symbol_gridquote_item, parent, false);
            vh.updateLayout = (RelativeLayout)v.findViewById(R.id.layout_update);
            // The update layer starts fully transparent, and bindItem resets it to alpha 0 on
            // every bind.
            vh.updateLayout.setAlpha(0);
            vh.contentLayout = (LinearLayout)v.findViewById(R.id.layout_bg_content);
            vh.upDownLayout = (RelativeLayout) v.findViewById(R.id.rlUpDown);
            vh.nameText = (TextView) v.findViewById(R.id.tvName);
            vh.nameText.getLayoutParams().width = quoteStyle.scaleX(72);
            vh.priceText = (TextView) v.findViewById(R.id.tvPrice);
            vh.upDownSign = (TextView) v.findViewById(R.id.tvUpDownSign);
            vh.upDownRate = (TextView)v.findViewById(R.id.tvUpDownRate);
            quoteStyle.adaptView(vh.contentLayout);
            quoteStyle.adaptTextView(vh.nameText);
            quoteStyle.adaptTextView(vh.priceText);
            quoteStyle.adaptTextView(vh.upDownSign);
            quoteStyle.adaptTextView(vh.upDownRate);
            // adjust height of grid cell
            FrameLayout fl = v.findViewById(R.id.layout_framelayout);
            // The grid takes each row's height from these layout params. They are set only on
            // inflate because every cell of this adapter uses the same itemHeight.
            fl.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight));
            v.setOnClickListener(this.itemClickListener);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        StockItem symbol = this.items.get(position);
        if (symbol != null) {
            bindItem(vh, symbol);
        }
        else {
            // A null entry keeps the cell's place in the grid but hides its content. bindItem
            // makes the content visible again when a recycled cell later gets a real item.
            hideItem(vh);
        }
        vh.position = position;
        return v;
    }

    /**
     * Show content of the item in grid view cell
     *
     * @param vh grid view holder
     * @param symbol symbol of the item
     */
    private void bindItem(ViewHolder vh, StockItem symbol) {
        vh.contentLayout.setVisibility(View.VISIBLE);
        vh.updateLayout.setAlpha(0);

        int maxWordCount = 8;
        String symbolName = symbol.name;
        // Names over 8 characters are cut, e.g. a 10-character name keeps its first 8. The text is
        // then sized to fit a scaled width of 90 and the item height, between sizes 18 and 8.
        if (symbolName.length() > maxWordCount) {
            symbolName = symbolName.substring(0, maxWordCount); // prevent long name for small items.
        }
        vh.nameText.setText(symbolName);
        TextSizer.fitText(this.quoteStyle, vh.nameText, this.quoteStyle.scaleX(90), this.itemHeight, 18.0, 8.0);
        String price = "--";
        if (marketCode != null && marketCode.startsWith("7A_S0"))
        {
            price = " ";
        }
        else if (symbol.symbolInfo == null)
        {
            price = "--";
        }
        else
        {
            price = symbol.symbolInfo.getDisplayText(33);
            // A display text of "-" is shown as it stands. Any other text is parsed to a number
            // and rescaled below.
            if (!price.equals("-")) {
                String parsedPrice = Double.toString(NumberUtil.getSymbol((price)));
                BigDecimal priceValue = new BigDecimal(parsedPrice);
                BigDecimal hundred=new BigDecimal(100);
                // For example, a parsed 12345.678 divided by 100 gives 123.45678, which ROUND_DOWN
                // truncates to "123.45". Dividing by 100 always ends, so divide needs no rounding
                // mode here.
                price = priceValue.divide(hundred).setScale(2,BigDecimal.ROUND_DOWN).toString();
            }
        }
        if (price == null) {
            price = "--";
        }
        // The unit suffix is added in every case, so a missing value shows as "--(億)".
        TextUtil.setTextWithUnit(vh.priceText, price + "(億)");

        String percentage = "--";
        if (marketCode != null && marketCode.startsWith("7A_S0"))
        {
            percentage = "  ";
        }
        else
        {
            percentage = (symbol.symbolInfo == null) ? "--" : symbol.symbolInfo.getDisplayText(7);
        }
        if (percentage == null) {
            percentage = "--";
        }

        // substring(1) drops the first character of the rate text, e.g. "--" shows as "-" and the
        // blank "  " shows as " ".
        vh.upDownRate.setText(String.format("%s", percentage.substring(1)));
        // Without quote info, trend type 2 is used. The same type picks the colour of both views
        // and the arrow drawn at a scaled height of 18.
        int trendType = symbol.symbolInfo == null ? 2 : symbol.symbolInfo.getTrendState(7);
        vh.upDownSign.setTextColor(PriceTextView.colorForType(trendType));
        vh.upDownRate.setTextColor(PriceTextView.colorForType(trendType));
        PriceTextView.setTrendArrow(trendType, vh.upDownSign, this.context, quoteStyle.scaleY(18));
    }

    /**
     * Hide content of the item in grid view cell
     *
     * @param vh grid view holder
     */
    private void hideItem(ViewHolder vh) {
        // INVISIBLE rather than GONE, so the cell keeps its size and the grid layout does not
        // shift.
        vh.contentLayout.setVisibility(View.INVISIBLE);
    }
}

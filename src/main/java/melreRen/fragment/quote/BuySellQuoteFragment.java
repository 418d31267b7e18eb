/*
 * Shows a scrolling list of quote rows for the items a host fragment or activity supplies through
 * QuoteHost, and reports taps and list changes back through QuoteActions. Each row has a name, a
 * last or alternate price, buy and sell prices and two volume figures. onDataReady pulls the
 * items, builds itemPositions keyed by "serviceId_symbolId", and posts refresh_task. While the
 * host is active, refresh_task reposts itself every 500 ms until processPending finds no item
 * still waiting, moving items between services 122 and 16 and registering or unregistering their
 * symbols with requestQueue. Symbol updates look the row up in itemPositions and rebind it in
 * place, flashing the buy or sell cell. releaseItems unregisters loaded symbols and drops the list
 * on data reset or disconnect.
 */
package melreRen.fragment.quote;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import app.quote2.StockItem;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper2;
import ui.TextSizer;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

public class BuySellQuoteFragment extends MBkUIFragment {

    /**
     * Read-only view of the host. onAttach fills it from the parent fragment or the context, and
     * every list rebuild, animation choice and empty-view decision asks it.
     */
    public interface QuoteHost {
        boolean isActive();
        boolean isWarningColorEnabled();
        ArrayList<StockItem> getItems();
        boolean shouldShowEmptyView();
        boolean isAnimationEnabled();
        int getEmptyImageResource();
        boolean isEmptyViewAllowed();
    }

    /**
     * Outgoing events: readiness after data load, taps on rows and on the empty button, and the
     * full item list whenever a pending flag is cleared.
     */
    public interface QuoteActions {
        void onReady();
        void onEmptyButtonClick();
        void onItemsChanged(ArrayList<StockItem> items);
        void onItemSelected(StockItem item, int col, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type);
        void onSymbolClick(byte serviceId, String symbolId, int mode);
    }

    /**
     * Both are null until onAttach finds an implementer and again after onDetach.
     */
    private QuoteHost quoteHost;
    private QuoteActions quoteActions;

    /**
     * Buy/sell codes shared by bindRow, which picks the cell to flash, and applyBsAction, which
     * picks the column and side reported on a tap.
     */
    private final int codeNone = 0;
    private final int codeBuy = 1;
    private final int codeSell = 2;
    private final int codeBoth = 3;

    private Context context = null;
    /**
     * -1 means no image was supplied; refreshItems skips both -1 and 0 when setting the empty
     * button image.
     */
    private int _imageResource = -1;
    private boolean bLoaded = false;
    private RecyclerView recyclerView = null;
    private QuoteAdapter adapter = null;
    private LinearLayoutManager layoutManager = null;
    private ImageButton button = null;
    private LinearLayout emptyview = null;
    /**
     * Whatever list quoteHost.getItems returns. It is set by refreshItems and nulled by
     * releaseItems; itemPositions holds indexes into it, so the two must be rebuilt together.
     */
    private ArrayList<StockItem> activeItems = null;
    private ArrayList<StockItem> pendingItems = null;
    /**
     * Maps "serviceId_symbolId" to the row index in activeItems. It is rebuilt in refreshItems,
     * and cancelItem and markPending re-key an entry when they change an item's serviceId, so
     * updates under the new service still find the row.
     */
    private HashMap<String, Integer> itemPositions = new HashMap<String, Integer>();
    private GridSelectionHelper2 selectionHelper2 = null;
    private Thread refreshThread = null;
    private Integer _nameFontExtraWidth = null;


    /**
     * Handles only the empty-state button, forwarding it to the host; other ids are just tracked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == R.id.empty_button) {
                quoteActions.onEmptyButtonClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Gives the selection helper the key for each position in the same "serviceId_symbolId" form
     * that refreshItems uses. It returns 0 or null while the list is absent and null past its end.
     */
    private GridSelectionHelper2.KeyProvider keyProvider = new GridSelectionHelper2.KeyProvider() {
        @Override
        public int count() {
            if (activeItems == null) {
                return 0;
            }
            return activeItems.size();
        }
        @Override
        public String itemAt(int position) {
            if (activeItems == null) {
                return null;
            }
            if (position >= activeItems.size()) {
                return null;
            }
            StockItem stockItem = activeItems.get(position);
            if (stockItem == null) {
                return null;
            }
            return stockItem.serviceId + "_" + stockItem.symbolId;
        }

    };

    /**
     * For a position inside the list whose key the helper does not yet mark as loaded, this
     * registers the symbol, copies its current quote and market status into the item and returns
     * true. Loaded keys, out-of-range positions and an absent requestQueue all give false.
     */
    private GridSelectionHelper2.GridItemUpdater itemUpdater = new GridSelectionHelper2.GridItemUpdater() {
        @Override
        public boolean isVisible(int position) {
            if (position < 0 || position >= activeItems.size()) {
                return false;
            }

            if (requestQueue == null) {
                return false;
            }

            StockItem stockItem = activeItems.get(position);
            String key = selectionHelper2.keyOf(stockItem);
            if (!selectionHelper2.isLoaded(key)) {
                requestQueue.regSymbol(stockItem.serviceId, stockItem.symbolId);
                stockItem.setSymbolInfo(requestQueue.getData(stockItem.serviceId, stockItem.symbolId));
                stockItem.setExtraInfo(requestQueue.getMarketStatus(stockItem.serviceId, stockItem.symbolId));
                return true;
            }
            return false;
        }
    };

    /**
     * Split name at middle if TextSizer says it should be split
     */
    private boolean splitAtMiddleIfMatched(StringBuffer nameBuffer) {
        if ( TextSizer.shouldSplit(nameBuffer.toString())) {
            // Example: a six-character name that TextSizer flags becomes "ABC\nDEF" with the break
            // at index 3.
            nameBuffer.insert(nameBuffer.length() / 2, "\n");
            return true;
        }
        return false;
    }

    /**
     * Split name around the first digit
     */
    private boolean splitAroundDigit(StringBuffer nameBuffer) {
        // Used for service 1. Names under 2 characters stay on one line, and names of 11 or more
        // break at the middle and return true. Shorter names always get a break but return false,
        // so bindName fits them with the unsplit 16/9 sizes.
        if (nameBuffer.length() < 2) {
            return false;
        }
        if (nameBuffer.length() >= 11) {
            nameBuffer.insert(nameBuffer.length() / 2, "\n");
            return true;
        }
        // The break goes before the first digit. Example: "AB12" becomes "AB\n12".
        Pattern pattern = Pattern.compile("[0-9]");
        Matcher matcher = pattern.matcher(nameBuffer);
        int idx = matcher.find() ? matcher.start() : -1;
        if (-1 == idx) {
            // With no digit, a name of 9 or 10 characters breaks 4 from the end (length 9 breaks
            // at index 5). Shorter names break 2 from the end (length 5 breaks at index 3).
            if (nameBuffer.length() - 2 >= 7) {
                idx = nameBuffer.length() - 4;
            }
            else {
                idx = nameBuffer.length() - 2;
            }
        }
        nameBuffer.insert(idx, "\n");

        return false;
    }

    /**
     * Split name at middle for long names
     */
    private boolean splitIfLong(StringBuffer nameBuffer) {
        // Used for services 21 and 22. Example: a 7-character name breaks at index 3 and returns
        // true; 6 or fewer stay whole.
        if (nameBuffer.length() >= 7) {
            nameBuffer.insert(nameBuffer.length() / 2, "\n");
            return true;
        }
        return false;
    }

    /**
     * Split name at semicolon
     */
    private boolean splitAtSemicolon(StringBuffer nameBuffer) {
        // Used for services 106 and 109; indexOf gives -1 when there is no semicolon.
        int splitPos = nameBuffer.indexOf(";");

        // Names of 15 or more break at the middle whether or not they contain a semicolon.
        if (nameBuffer.length() >= 15) {
            splitPos = nameBuffer.length() / 2;
        } else {
            // A semicolon at index 7 or later moves the break two places earlier. Example: in an
            // 11-character name with ';' at 8, the break goes at index 6. A semicolon exactly at
            // index 6 breaks just before it.
            if (splitPos >= 7) {
                splitPos = splitPos - 2;
            } else if (splitPos < 6) {
                // Covers a semicolon before index 6 and no semicolon at all; the name is left
                // unchanged.
                return false;
            }
        }

        nameBuffer.insert(splitPos, "\n");
        return true;
    }

    /**
     * Reloads activeItems from the host, toggles the empty view, then rebuilds itemPositions. A
     * null list returns early and leaves the old positions in place.
     */
    private void refreshItems() {
        activeItems = this.quoteHost.getItems();
        if (activeItems == null) {
            return;
        }
        // The empty view shows only when the host asks for it and the list has no items.
        if (this.quoteHost.shouldShowEmptyView() && activeItems.size() == 0) {
            emptyview.setVisibility(View.VISIBLE);
            if (-1 != _imageResource && 0 != _imageResource) {
                button.setImageResource(_imageResource);
            }
        } else {
            emptyview.setVisibility(View.GONE);
        }

        bLoaded = true;

        // Positions are rebuilt from scratch. If two items share a key, the later index wins.
        itemPositions.clear();
        if (activeItems != null) {
            int count = activeItems.size();
            for (int i = 0; i < count; i++) {
                StockItem stockItem = activeItems.get(i);
                String key = stockItem.serviceId + "_" + stockItem.symbolId;
                itemPositions.put(key, Integer.valueOf(i));
            }
        }

    }

    /**
     * Row adapter over activeItems. Besides the RecyclerView callbacks, it exposes bindRow so the
     * fragment can rebind a visible row directly when a symbol update arrives.
     */
    public class QuoteAdapter extends RecyclerView.Adapter<QuoteViewHolder> {

        @Override
        public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new holder is scaled to the screen. All four tappable parts share
            // clickListener2, which uses the view id to decide the action.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_sell_quote, parent, false);
            QuoteViewHolder holder = new QuoteViewHolder(view);
            holder.adaptLayout(screenAdapter);

            holder.quoteLayout.setOnClickListener(clickListener2);
            holder.priceText.setOnClickListener(clickListener2);
            holder.buyLayout.setOnClickListener(clickListener2);
            holder.sellLayout.setOnClickListener(clickListener2);

            // The flash animations are attached once per holder when the host enables animation;
            // startRowAnimation reuses them later.
            if (quoteHost != null && true == quoteHost.isAnimationEnabled()) {
                holder.buyLayout.setAnimation(this.createAnimation(holder.buyLayout, holder.buyLayout.getBackground()));
                holder.sellLayout.setAnimation(this.createAnimation(holder.sellLayout, holder.sellLayout.getBackground()));
            }

            return holder;
        }

        private ScreenAdapter screenAdapter = null;
        private int padding_lefttop_x = 0;
        private int padding_lefttop_y = 0;
        private int padding_rightbottom_x = 0;
        private int padding_rightbottom_y = 0;

        /**
         * Paddings come from resource dimensions scaled by ScreenAdapter. The name uses
         * padding_x/name_padding_y, and the buy and sell prices use padding_x/price_padding_y.
         */
        public QuoteAdapter() {
            super();

            screenAdapter = ScreenAdapter.getInstance(getActivity());
            padding_lefttop_x = screenAdapter.scaleX(getResources().getDimension(R.dimen.padding_x));
            padding_lefttop_y = screenAdapter.scaleY(getResources().getDimension(R.dimen.name_padding_y));
            padding_rightbottom_x = screenAdapter.scaleX(getResources().getDimension(R.dimen.padding_x));
            padding_rightbottom_y = screenAdapter.scaleY(getResources().getDimension(R.dimen.price_padding_y));
        }

        // Adjust name font size & 加入Padding
        private void bindName(QuoteViewHolder holder, StockItem stockItem) {
            // Clearing first keeps a recycled holder from showing the previous row's name when
            // stockItem is null.
            TextView textView = holder.nameText;
            textView.setText("");

            if (stockItem == null) {
                return;
            }

            boolean bSplited = false;
            BidAskPresenter bidAskPresenter = new BidAskPresenter(stockItem.symbolInfo, stockItem.extraInfo);

            // Service -15 rows get a fixed label at 18sp instead of a name, then go through the
            // same fitting below.
            if (stockItem.serviceId == -15) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                textView.setText("群組");
            } else {
                // use name, fallback to symbol
                String name = stockItem.name;
                String symbolId = stockItem.symbolId;
                SymbolQuote symbolQuote = stockItem.symbolInfo;

                // use the field 47 text when present
                if (null != symbolQuote) {
                    // A non-empty text field 47 on the quote replaces the item's name before
                    // splitting.
                    String club_code = symbolQuote.getText(47);

                    if (null != club_code && false == club_code.isEmpty()) {
                        name = club_code;
                    }
                }

                if (name != null && !name.isEmpty()) {
                    final StringBuffer nameBuffer = new StringBuffer(name);
                    // The split rule depends on the service. Only splitIfLong, splitAtSemicolon
                    // and splitAtMiddleIfMatched report true for every break they make.
                    switch (stockItem.serviceId) {
                        case 1:
                            bSplited = splitAroundDigit(nameBuffer);
                            break;
                        case 21:
                        case 22:
                            bSplited = splitIfLong(nameBuffer);
                            break;
                        case 106:
                        case 109:
                            bSplited = splitAtSemicolon(nameBuffer);
                            break;
                        default:
                            bSplited = splitAtMiddleIfMatched(nameBuffer);
                            break;
                    }

                    // set color
                    int color;
                    switch (stockItem.serviceId) {
                        case 22:
                            color = SymbolColors.colorPaleGray;
                            break;
                        case 122:
                            color = SymbolColors.colorCyan;
                            break;
                        default:
                            color = Color.WHITE;
                            break;
                    }
                    textView.setTextColor(color);

                    // warning color
                    if (null != stockItem.symbolInfo && true == stockItem.symbolInfo.hasWarnings() && null != quoteHost && true == quoteHost.isWarningColorEnabled()) {
                        // Red overrides the service color only when the quote has warnings and the
                        // host enables warning colors.
                        textView.setTextColor(SymbolColors.colorRed);
                    }

                    // Service 21 shows the raw symbolId unless it starts with '#'; otherwise the
                    // possibly split name is shown.
                    if (stockItem.serviceId == 21 && !symbolId.startsWith("#")) {
                        textView.setText(symbolId);
                    } else {
                        textView.setText(nameBuffer);
                    }

                    if (16 == stockItem.serviceId) {
                        bidAskPresenter.applyNameStyle(textView);
                    }
                } else {
                    // no name, fallback to symbolId
                    textView.setText("");
                    if (stockItem.symbolId != null) {
                        textView.setText(stockItem.symbolId);
                    }
                }
            }

            // smaller text size when the name was split into two lines
            if (bSplited) {
                TextSizer.fitText(screenAdapter, textView, padding_lefttop_x, padding_lefttop_y, 14, 8);
            } else {
                TextSizer.fitText(screenAdapter, textView, padding_lefttop_x, padding_lefttop_y, 16, 9);
            }
        }

        /**
         * Column 0 or 83 styles the price cell, 12 the buy cell and 14 the sell cell; any other
         * column changes nothing. A null quote resets all three cells to their neutral
         * backgrounds, with the price at alpha 176.
         */
        private void applyBackground(SymbolQuote symbolQuote, int column, QuoteViewHolder holder) {
            if (symbolQuote == null) {
                holder.priceText.setBackgroundResource(R.drawable.price_background);
                holder.priceText.getBackground().setAlpha(176);
                holder.buyLayout.setBackgroundResource(R.drawable.buy_background);
                holder.sellLayout.setBackgroundResource(R.drawable.sell_background);
                return;
            }
            int state = symbolQuote.getTrendState(column);
            // Trend state 3 selects the up background and 4 the down background. Anything else
            // keeps the neutral price background at alpha 176 and returns before the white text
            // color is applied.
            if ((column == 0) || (column == 83)) {
                if (state == 3) {
                    holder.priceText.setBackgroundResource(R.drawable.price_up_background);
                } else if (state == 4) {
                    holder.priceText.setBackgroundResource(R.drawable.price_down_background);
                } else {
                    holder.priceText.setBackgroundResource(R.drawable.price_background);
                    holder.priceText.getBackground().setAlpha(176);
                    return;
                }
                // An up or down price background is drawn opaque with white text.
                holder.priceText.getBackground().setAlpha(0xFF);
                holder.priceText.setTextColor(Color.WHITE);
            } else if (column == 12) {
                if (state == 3) {
                    holder.buyLayout.setBackgroundResource(R.color.up_color);
                    holder.buyLayout.getBackground().setAlpha(0xFF);
                } else if (state == 4) {
                    holder.buyLayout.setBackgroundResource(R.color.down_color);
                    holder.buyLayout.getBackground().setAlpha(0xFF);
                } else {
                    holder.buyLayout.setBackgroundResource(R.drawable.buy_background);
                }
            } else if (column == 14) {
                if (state == 3) {
                    holder.sellLayout.setBackgroundResource(R.color.up_color);
                    holder.sellLayout.getBackground().setAlpha(0xFF);
                } else if (state == 4) {
                    holder.sellLayout.setBackgroundResource(R.color.down_color);
                    holder.sellLayout.getBackground().setAlpha(0xFF);
                } else {
                    holder.sellLayout.setBackgroundResource(R.drawable.sell_background);
                }
            }
        }

        /**
         * Rebinds a whole row. bsCode only chooses which side flashes, and only when the host
         * enables animation. Rows without a SymbolQuote show only their name.
         */
        public void bindRow(QuoteViewHolder holder, StockItem stockItem, int bsCode) {
            if (stockItem == null) {
                return;
            }
            if (holder == null) {
                return;
            }
            SymbolQuote symbolQuote = stockItem.symbolInfo;
            // A row without quote data still shows its name, with empty prices and "-" for volume
            // and amount.
            if (symbolQuote == null) {
                bindName(holder, stockItem);
                holder.priceText.setText("");
                holder.buyPriceText.setText("");
                holder.sellPriceText.setText("");
                holder.volumeText.setText("-");
                holder.amountText.setText("-");
                this.applyBackground(null, 0, holder);
                return;
            }
            // Flashes run before rebinding. Codes outside 1–3 flash nothing, so a plain rebind
            // passes 0.
            if (quoteHost.isAnimationEnabled()) {
                switch (bsCode) {
                    case codeBuy:
                        this.startRowAnimation(holder.buyLayout, context.getResources().getDrawable(R.drawable.buy_background));
                        break;
                    case codeSell:
                        this.startRowAnimation(holder.sellLayout, context.getResources().getDrawable(R.drawable.sell_background));
                        break;
                    case codeBoth:
                        this.startRowAnimation(holder.buyLayout, context.getResources().getDrawable(R.drawable.buy_background));
                        this.startRowAnimation(holder.sellLayout, context.getResources().getDrawable(R.drawable.sell_background));
                        break;
                    case codeNone:
                    default:
                        break;
                }
            }

            BidAskPresenter bidAskPresenter = new BidAskPresenter(stockItem.symbolInfo, stockItem.extraInfo);

            bindName(holder, stockItem);

            int column = 0;

            // use column 83 when the presenter has an alternate price and it is set
            if (true == bidAskPresenter.hasAlternatePrice() && 0.0 != stockItem.symbolInfo.getValue(83)) {
                column = 83;
            }

            // Column 83 is shown in place of column 0 only when the presenter reports an alternate
            // price and its value is non-zero; applyBsAction makes the same choice on a tap.
            PriceTextView.bindPriceDefault(holder.priceText, symbolQuote, column);

            // 補色塊
            this.applyBackground(symbolQuote, column, holder);

            // change
            ChangeFormatter changeFormatter = new ChangeFormatter(stockItem.symbolInfo);
            changeFormatter.apply(holder.priceText);

            TextView pv = holder.priceText;
            TextSizer.fitText(screenAdapter, pv, _nameFontExtraWidth, pv.getHeight(),12, 8);

            // 補色塊
            this.applyBackground(symbolQuote, column, holder);

            // buy price
            PriceTextView.bindPriceDefault(holder.buyPriceText, symbolQuote, 12);
            pv = holder.buyPriceText;
            TextSizer.fitText(screenAdapter, pv, padding_rightbottom_x, padding_rightbottom_y,14, 8);

            this.applyBackground(symbolQuote, 12, holder);

            // sell price
            PriceTextView.bindPriceDefault(holder.sellPriceText, symbolQuote, 14);
            pv = holder.sellPriceText;
            TextSizer.fitText(screenAdapter, pv, padding_rightbottom_x, padding_rightbottom_y,14, 8);

            this.applyBackground(symbolQuote, 14, holder);

            // volume and amount
            TextView volumeView = holder.volumeText;
            TextView amountView = holder.amountText;
            if (symbolQuote == null) {
                volumeView.setText("-");
                amountView.setText("-");
            } else {
                // Columns 13 and 15 feed the volume and amount cells as display text, shortened by
                // VolumeTextUtil.
                String volume = symbolQuote.getDisplayText(13);
                String amount = symbolQuote.getDisplayText(15);
                VolumeTextUtil.setKMVolume(volumeView, volume);
                VolumeTextUtil.setKMVolume(amountView, amount);
            }
            volumeView.setTextColor(SymbolColors.colorCyan);
            amountView.setTextColor(SymbolColors.colorCyan);
        }

        @Override
        public void onBindViewHolder(QuoteViewHolder holder, int position) {
            // Each bound position is reported to the selection helper before binding.
            if (selectionHelper2 != null) selectionHelper2.updateRange(position);

            StockItem stockItem = activeItems.get(position);
            this.bindRow(holder, stockItem, 0);
            // The position tags are what clickListener2 reads back to find the tapped item. They
            // must be refreshed on every bind because holders are recycled.
            holder.quoteLayout.setTag(position);
            holder.priceText.setTag(position);
            holder.buyLayout.setTag(position);
            holder.sellLayout.setTag(position);
        }

        @Override
        public int getItemCount() {
            if (activeItems == null) {
                return 0;
            }
            return activeItems.size();
        }

        /**
         * Gives a cell a translucent white background (alpha 50) while the flash runs, then
         * restores the background captured when the animation was created, or transparent if that
         * was null.
         */
        class RowAnimationListener implements Animation.AnimationListener {
            View view;
            Drawable background;
            public RowAnimationListener(View view, Drawable background) {
                this.view = view;
                this.background = background;
            }

            @Override
            public void onAnimationStart(Animation animation) {
                view.setBackgroundColor(Color.argb(50, 255, 255, 255));
            }

            @TargetApi(16)
            @Override
            public void onAnimationEnd(Animation animation) {
                if ( null != background ) {
                    view.setBackground(background);
                }
                else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }

        /**
         * setFillBefore(true) applies the animation's first frame before it starts. The listener
         * keeps the given view and background for the end of the flash.
         */
        Animation createAnimation(View view, Drawable background) {
            Animation backgroundAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.flash_background);
            backgroundAnimation.setFillBefore(true);
            backgroundAnimation.setAnimationListener(new RowAnimationListener(view, background));
            return backgroundAnimation;
        }

        void startRowAnimation(View view, Drawable background) {
            // An animation already attached to the view is reused, so its listener keeps its
            // original background and the drawable passed here is used only when none exists yet.
            Animation animation = view.getAnimation();
            if (animation == null) {
                animation = this.createAnimation(view, background);
            }
            view.startAnimation(animation);
        }
    }

    /**
     * Holds the row's views looked up once by id; adaptLayout scales them with ScreenAdapter.
     */
    public class QuoteViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowContainer = null;
        TextView nameText = null;
        TextView volumeText = null;
        TextView amountText = null;
        TextView priceText = null;
        TextView changeText = null;
        TextView rateText = null;
        TextView buyPriceText = null;
        TextView sellPriceText = null;
        LinearLayout quoteLayout = null;
        LinearLayout buyLayout = null;
        LinearLayout sellLayout = null;

        public QuoteViewHolder(View itemView) {
            super(itemView);
            this.rowContainer = itemView.findViewById(R.id.row_container);
            this.quoteLayout = itemView.findViewById(R.id.quote_layout);
            this.buyLayout = itemView.findViewById(R.id.buy_layout);
            this.sellLayout = itemView.findViewById(R.id.sell_layout);
            this.nameText = itemView.findViewById(R.id.name_text);
            this.volumeText = itemView.findViewById(R.id.volume_text);
            this.amountText = itemView.findViewById(R.id.amount_text);
            this.priceText = itemView.findViewById(R.id.price_text);
            this.buyPriceText = itemView.findViewById(R.id.buy_price_text);
            this.sellPriceText = itemView.findViewById(R.id.sell_price_text);
            this.changeText = itemView.findViewById(R.id.change_text);
            this.rateText = itemView.findViewById(R.id.rate_text);
        }

        public void adaptLayout(ScreenAdapter screenAdapter) {
            screenAdapter.adaptView(rowContainer);
            screenAdapter.adaptTextView(nameText);
            screenAdapter.adaptTextView(priceText);
            screenAdapter.adaptTextView(buyPriceText);
            screenAdapter.adaptTextView(sellPriceText);
            screenAdapter.adaptTextView(volumeText);
            screenAdapter.adaptTextView(amountText);
            screenAdapter.adaptTextView(changeText);
            screenAdapter.adaptTextView(rateText);
        }
    }

    /**
     * Row taps: the name/quote area opens the symbol with mode 0, and the price, buy and sell
     * cells report a selection through applyBsAction with codeNone, codeBuy or codeSell. The
     * position comes from the tag set in onBindViewHolder.
     */
    View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.quote_layout) {
                int position = (int) v.getTag();
                StockItem stockItem = activeItems.get(position);
                if (stockItem != null) {
                    quoteActions.onSymbolClick(stockItem.serviceId, stockItem.symbolId, 0);
                }
            } else if (id == R.id.price_text) {
                int position = (int) v.getTag();
                StockItem stockItem = activeItems.get(position);
                if (stockItem != null) {
                    applyBsAction(codeNone, stockItem);
                }
            } else if (id == R.id.buy_layout) {
                int position = (int) v.getTag();
                StockItem stockItem = activeItems.get(position);
                if (stockItem != null) {
                    applyBsAction(codeBuy, stockItem);
                }
            } else if (id == R.id.sell_layout) {
                int position = (int) v.getTag();
                StockItem stockItem = activeItems.get(position);
                if (stockItem != null) {
                    applyBsAction(codeSell, stockItem);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Polls processPending on the handler's thread. When the host is inactive or missing, the task
     * stops without reposting, and only onDataReady or reloadAll start it again.
     */
    private Runnable refresh_task = new Runnable() {
        final int del_time = 500;
        @Override
        public void run() {
            if (quoteHost != null && quoteHost.isActive()) {
                boolean complete = processPending();
                // A true result means no item is still waiting, so polling stops; otherwise it
                // retries after 500 ms.
                if (complete) {
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, del_time);
                }
            }
        }
    };

    /**
     * Converts a tap code into a column and side for onItemSelected. codeNone gives column 0, or
     * 83 under the same rule bindRow uses. codeBuy gives column 12 with BUY, codeSell column 14
     * with SELL; other codes give 0 and NONE.
     */
    private void applyBsAction(int bsCode, StockItem stockItem) {
        if (stockItem == null) {
            return;
        }
        BidAskPresenter bidAskPresenter = new BidAskPresenter(stockItem.symbolInfo, stockItem.extraInfo);
        T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType nevBs = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE;

        int column = 0;
        switch (bsCode) {
            case codeNone:
                if (true == bidAskPresenter.hasAlternatePrice() && 0.0 != stockItem.symbolInfo.getValue(83)) {
                    column = 83;
                }
                break;
            case codeBuy:
                nevBs = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                column = 12;
                break;
            case codeSell:
                nevBs = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
                column = 14;
                break;
            default:
                break;
        }

        quoteActions.onItemSelected(stockItem, column, nevBs);
    }

    @Override
    protected void onDataReady() {
        refreshItems();
        // The helper is created once per data load and stays until onQuoteDisconnected clears it,
        // so it keeps its loaded keys across onDataReady calls.
        if (selectionHelper2 == null) {
            selectionHelper2 = new GridSelectionHelper2(1, keyProvider, itemUpdater);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The task is posted to the handler, so processPending and postDelayed run on its
        // thread. handler.removeCallbacks only clears posts already queued.
        handler.removeCallbacks(refresh_task);
        handler.post(refresh_task);

        this.quoteActions.onReady();
    }

    /**
     * Fully rebuilds the list: releaseItems unregisters loaded symbols and nulls activeItems, then
     * refreshItems asks the host again. If requestQueue is null, releaseItems does nothing and
     * only the refresh happens.
     */
    private void reloadAll() {
        this.releaseItems();

        this.refreshItems();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        handler.removeCallbacks(refresh_task);
        handler.post(refresh_task);
    }

    /**
     * Moves a listed item back to service 122 and clears its selected flag. If its current key was
     * loaded, the symbol is unregistered and the key dropped from the helper. Items not in
     * itemPositions are left untouched.
     */
    private void cancelItem(StockItem stockItem) {
        String keyP = selectionHelper2.keyOf(stockItem);
        Integer i = this.itemPositions.get(keyP);
        if (i != null) {
            if (selectionHelper2.isLoaded(keyP)) {
                requestQueue.unRegSymbol(stockItem.serviceId, stockItem.symbolId);
                selectionHelper2.getLoaded().remove(keyP);
            }
            // After the service change, the row's index is re-keyed. Example: "16_ABC" at index 4
            // becomes "122_ABC" at index 4.
            stockItem.serviceId = 122;
            stockItem.selected = false;

            this.itemPositions.remove(keyP);
            keyP = stockItem.serviceId + "_" + stockItem.symbolId;
            this.itemPositions.put(keyP, i);
        }
    }

    /**
     * Clears the item's selected flag and unregisters its service-122 key if loaded; (byte)0x7a
     * prints as "122", matching the keys cancelItem writes. The host is then told through message
     * 101 on the handler.
     */
    private void clearPendingFlag(StockItem stockItem) {
        String service_and_symbol = "" + (byte)0x7a + "_" + stockItem.symbolId;
        if (selectionHelper2.isLoaded(service_and_symbol)) {
            requestQueue.unRegSymbol((byte)0x7a, stockItem.symbolId);
            selectionHelper2.getLoaded().remove(service_and_symbol);
        }
        stockItem.selected = false;

        // Posting through the handler runs onItemsChanged on the handler's thread, not inside the
        // update or polling call.
        Message message = new Message();
        message.what = 101;
        handler.sendMessage(message);
    }

    /**
     * The reverse of cancelItem: a listed item moves to service 16, is marked selected and is
     * re-keyed in itemPositions at the same index.
     */
    private void markPending(StockItem stockItem) {
        String keyP = selectionHelper2.keyOf(stockItem);
        Integer i = this.itemPositions.get(keyP);
        if (i != null) {
            stockItem.serviceId = 16;
            stockItem.selected = true;
            this.itemPositions.remove(keyP);
            keyP = selectionHelper2.keyOf(stockItem);
            this.itemPositions.put(keyP, i);

            // Only a key not already loaded is registered. It restarts the item's countdown,
            // copies its current quote and status, and is recorded as loaded so a later release or
            // cancel unregisters it.
            if (false == selectionHelper2.isLoaded(keyP)) {
                requestQueue.regSymbol(stockItem.serviceId, stockItem.symbolId);
                stockItem.resetCountdown();
                stockItem.setSymbolInfo(requestQueue.getData(stockItem.serviceId, stockItem.symbolId));
                stockItem.setExtraInfo(requestQueue.getMarketStatus(stockItem.serviceId, stockItem.symbolId));
                selectionHelper2.getLoaded().add(keyP);
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Both
     * refresh_task and message 101 run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    quoteActions.onItemsChanged(activeItems);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Shared by both symbol callbacks. It is synchronized on the fragment, so two updates cannot
     * interleave the flag clearing and the rebind.
     */
    private synchronized void onItemChanged(byte serviceId, String symbolId, ArrayList<Integer> cols) {
        final String serviceAndSymbol = "" + serviceId + "_" + symbolId;

        // Any update with at least one column ends the pending state of a selected item.
        if (cols.size() > 0) {
            Integer i = itemPositions.get(serviceAndSymbol);
            if (null != i) {
                StockItem toCheck = activeItems.get(i);
                if (toCheck.selected == true) {
                    clearPendingFlag(toCheck);
                }
            }
        }

        // Rows not in itemPositions, or not visible, are ignored; updateRowBsState checks
        // visibility.
        if (itemPositions != null && itemPositions.get(serviceAndSymbol) != null) {
            updateRowBsState(itemPositions.get(serviceAndSymbol), cols);
        }
    }

    /**
     * Rebinds one row without flashing, only when it lies between the first and last visible
     * positions.
     */
    private void refreshRow(int position) {
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (position < firstVisible || position > lastVisible) {
            return;
        }
        // The child index is the row's offset from the first visible position. Example: row 12
        // with first visible 10 is child 2.
        View view = recyclerView.getChildAt(position - firstVisible);
        if (view == null) {
            return;
        }
        StockItem stockItem = activeItems.get(position);
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
        adapter.bindRow((QuoteViewHolder) viewHolder, stockItem, codeNone);
    }

    /**
     * Rebinds a visible row after an update, choosing which side flashes from the changed columns.
     */
    private void updateRowBsState(int position, ArrayList<Integer> cols) {
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (position < firstVisible || position > lastVisible) {
            return;
        }
        View view = recyclerView.getChildAt(position - firstVisible);
        if (view == null) {
            return;
        }
        StockItem stockItem = activeItems.get(position);
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);

        int bsCode = codeNone;
        // Only these columns cause a rebind. Example: cols [13] rebinds with codeNone, while cols
        // [5] leaves the row as it is.
        if (true == cols.contains(0)
                || true == cols.contains(12)
                || true == cols.contains(14)
                || true == cols.contains(13)
                || true == cols.contains(15)
                || true == cols.contains(83)
                || true == cols.contains(47)
               ) {
            boolean hasBuy = cols.contains(12);
            boolean hasSell = cols.contains(14);
            // Example: cols [12, 14] flashes both cells, [12] only buy, [14] only sell.
            if (hasBuy && hasSell) {
                bsCode = codeBoth;
            } else if (true == hasBuy) {
                bsCode = codeBuy;
            } else if (true == hasSell) {
                bsCode = codeSell;
            }

            adapter.bindRow((QuoteViewHolder) viewHolder, stockItem, bsCode);
        }
    }

    /**
     * Walks every item once per tick and returns true only if none is still waiting. A null list
     * counts as done.
     */
    private boolean processPending() {
        if (activeItems == null) {
            return true;
        }
        boolean bAllLoaded = true;
        for (StockItem item : activeItems) {

            // A full item that is still selected has its pending flag cleared and its row redrawn,
            // provided that row is visible.
            if (item.isFull()) {
                if (item.selected == true) {
                    clearPendingFlag(item);
                    String key = selectionHelper2.keyOf(item);
                    refreshRow(itemPositions.get(key));
                }
                continue;
            }

            // An item whose tryConsume succeeds switches service: 122 goes to 16 via markPending,
            // and a selected 16 goes back to 122 via cancelItem. Either way it does not count as
            // waiting for this tick.
            if (item.tryConsume()) {
                // switch the item between services 122 and 16
                if (item.serviceId == 122) {
                    markPending(item);
                } else if (item.serviceId == 16) {
                    if (item.selected == true) {
                        cancelItem(item);
                    }
                }
                continue;
            }

            // An item that is neither full nor consumed keeps the task polling.
            bAllLoaded = false;
        }

        return bAllLoaded;
    }

    /**
     * Stops polling and unregisters every listed symbol whose key the helper has loaded, then
     * resets the helper and drops the list. With no requestQueue, nothing is changed.
     */
    private void releaseItems() {
        if (requestQueue == null)
            return;

        bLoaded = false;
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        handler.removeCallbacks(refresh_task);

        // Keys are built from the current serviceId, so items moved between 16 and 122 are
        // unregistered under their present service.
        if (activeItems != null) {
            int count = activeItems.size();
            for (int i = 0; i < count; i++) {
                StockItem stockItem = activeItems.get(i);
                String serviceAndSymbol = Byte.toString(stockItem.serviceId) + "_" + stockItem.symbolId;
                if (selectionHelper2.isLoaded(serviceAndSymbol)) {
                    requestQueue.unRegSymbol(stockItem.serviceId, stockItem.symbolId);
                }
            }
        }

        if( null != selectionHelper2 ) {
            selectionHelper2.reset();
        }

        // After this, getItemCount reports 0 until refreshItems runs again.
        activeItems = null;

    }

    @Override
    protected void onQuoteDisconnected() {
        this.releaseItems();
        // Dropping the helper makes the next onDataReady create a fresh one with no loaded keys.
        selectionHelper2 = null;
    }

    /**
     * Both update callbacks take the same path; neither distinguishes a change from a full update.
     */
    @Override
    public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> cols) {
        this.onItemChanged(serviceId, symbolId, cols);
    }

    @Override
    public void onSymbolsUpdated(byte serviceId, String symbolId, ArrayList<Integer> cols) {
        this.onItemChanged(serviceId, symbolId, cols);
    }

    /**
     * A reset of the quote data rebuilds the whole list.
     */
    @Override
    public void onDataReset() {
        this.reloadAll();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_buy_sell_quote;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        this.context = getActivity();
        button = view.findViewById(R.id.empty_button);
        button.setOnClickListener(clickListener);

        emptyview = view.findViewById(R.id.empty_layout);

        recyclerView = view.findViewById(R.id.quote_list);
        adapter = new QuoteAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        if (quoteHost != null && false == quoteHost.isEmptyViewAllowed()) {
            emptyview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View inflaterView) {

    }

    @Override
    protected void setupListeners(View view) {
        if (quoteHost != null) {
            _imageResource = quoteHost.getEmptyImageResource();
        }
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        screenAdapter.adaptView(button);
    }

    /**
     * Looks for the host interfaces on the parent fragment first, then on the context. If both
     * implement an interface, the context's implementation is kept because it is assigned last.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment host = getParentFragment();
        if (host instanceof QuoteHost) {
            this.quoteHost = (QuoteHost) host;
        }
        if (host instanceof QuoteActions) {
            this.quoteActions = (QuoteActions) host;
        }
        if (context instanceof QuoteHost) {
            this.quoteHost = (QuoteHost) context;
        }
        if (context instanceof QuoteActions) {
            this.quoteActions = (QuoteActions) context;
        }
    }

    /**
     * Clearing both references stops the fragment from calling into a host it is no longer
     * attached to.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.quoteHost = null;
        this.quoteActions = null;
    }
}

/*
 * Shows a list of stock items as a grid of quote cells and keeps the cells on screen in step with
 * live quote callbacks. The host activity or parent fragment, found in onAttach, supplies the
 * items and grid settings through QuoteSource and receives taps, long presses and list changes
 * through QuoteListener. When data is ready, rebuildRows copies the items into stockItems, builds
 * one GridRow per item plus optional filler and footer rows, and indexes each item's
 * "service_symbol" key in stockIndexMap; the adapter then registers symbols as the selection
 * helper reaches their positions. Quote callbacks look up the key and rebind only that cell, while
 * refreshRunnable polls refreshItems every 500 ms to move items between service codes 122 and 16.
 * onQuoteDisconnected and onDataReset unregister what was registered.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.midero.aBkManager.symbol.SymbolQuote;

import httpRequester.FDC.item.FDCNewsItem;

import com.midero.wellaBex.R;

import app.colors.SymbolColors;
import app.quote2.StockItem;
import melreRen.ui.popup.functionChangeView.CategoryItem;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper2;
import ui.TextSizer;
import regions.RegionLookup;
import app.model.ToggleState;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.VerticalScrollGridView;
import melreRen.ui.popup.functionChangeView.FunctionChange_PopupWindow;

/**
 * Invariant: rows holds one stock row per entry of stockItems, in the same order and at the same
 * indexes, followed by any filler and footer rows, so an index from stockIndexMap is both a
 * stockItems index and an adapter position.
 */
public class MetroQuoteUsVersionWithoutTendencyFragment extends MBkUIFragment {
    /**
     * Shallow copy of quoteSource.getItems() made by rebuildRows; null before the first rebuild
     * and after onQuoteDisconnected. refreshItems changes its StockItem objects in place
     * (serviceId, selected).
     */
    private ArrayList<StockItem> stockItems;
    /**
     * Hands out the stockItems reference current at call time, so callers see null before data is
     * ready and the new list after each rebuild.
     */
    private QuoteListProvider quoteListProvider = new QuoteListProvider(){
        @Override
        public ArrayList<StockItem> getQuotes() {
            return stockItems;
        }
    };

    public QuoteListProvider getQuoteListProvider() {
        return this.quoteListProvider;
    }
    /**
     * Feeds the long-press popup with the actions a symbol offers; quoteSource is dereferenced
     * directly, so it must be set whenever the popup asks.
     */
    private FunctionChange_PopupWindow.ItemProvider itemProvider = new FunctionChange_PopupWindow.ItemProvider() {
        @Override
        public ArrayList<CategoryItem> queryItems(byte serviceCode , String symbolCode, int decPoint) {
            return quoteSource.queryItems(serviceCode, symbolCode, decPoint);
        }
    };
    /**
     * Forwards the action picked in the popup to the host as an onItemSelected call carrying the
     * chosen category code.
     */
    private FunctionChange_PopupWindow.SelectListener selectListener = new FunctionChange_PopupWindow.SelectListener() {
        @Override
        public void onItemChosen(byte serviceCode, String symbolCode, int categoryItemCode) {
            quoteListener.onItemSelected(MetroQuoteUsVersionWithoutTendencyFragment.this, serviceCode, symbolCode, categoryItemCode);
        }
    };
    /**
     * Only the back button id reaches the listener; any click on this listener is still reported
     * to analytics after that check.
     */
    View.OnClickListener backClickListener =  new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back_button) {
                quoteListener.onBackRequested(MetroQuoteUsVersionWithoutTendencyFragment.this);

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

        /**
         * Callbacks the fragment fires toward its host; onItemTapped gets a source code (0 from
         * the badge, 1 from a price or name tap) and onItemSelected gets numeric action codes such
         * as 0, 13 and 34 used below.
         */
        public interface QuoteListener {
            void onListUpdated(MetroQuoteUsVersionWithoutTendencyFragment fragment, ArrayList<StockItem> stocks);
            void onItemTapped(int source, StockItem item);
            void onBackRequested(MetroQuoteUsVersionWithoutTendencyFragment fragment);
            void onMoreRequested(MetroQuoteUsVersionWithoutTendencyFragment fragment);
            void onSymbolChanged(byte service, String symbol);
            void onStatusChanged(byte service, String symbol, ArrayList<Integer> flags);
            void onItemSelected(MetroQuoteUsVersionWithoutTendencyFragment fragment, byte service, String symbol, int actionType);
            void onItemAction(StockItem item, int actionType, int quickType, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType);
            void onItemsReplaced(ArrayList<StockItem> items);
            void onLoaded();
    }

    /**
     * Returns a badge code per item; bindItem draws codes 1 to 9 with their own drawables, 0 as no
     * badge and any other code with the shared "other" drawable.
     */
    public interface ItemBadgeProvider {
        int getBadgeType(StockItem item);
    }

    /**
     * Data and grid settings read from the host: the item list, loading and empty flags, column
     * count, spacing, padding and the action list used by the long-press popup.
     * isFieldHidden((byte)16) decides whether the quote title replaces the symbol id.
     */
    public interface QuoteSource {
        ArrayList<StockItem> getItems();

        boolean isLoading();

        boolean isEmptyState();

        boolean isWarningVisible();

        boolean hasFooter();

        int getEmptyIconRes();

        int getColumnCount(Context ctx);

        boolean isFieldHidden(byte itemType);

        Rect getPadding();

        int getHorizontalSpacing();

        int getVerticalSpacing();

        ArrayList<CategoryItem> queryItems(byte serviceCode, String symbolCode, int decPoint);
    }

    public interface QuoteListProvider {
        ArrayList<StockItem> getQuotes();
    }
    /**
     * Adapter over rows; each position maps to one GridRow, and stock cells and footer cells share
     * one inflated layout whose parts are shown or hidden per row type.
     */
    class QuoteGridAdapter  extends  BaseAdapter{
        @Override
        public int getCount() {
            // Counts filler and footer rows too, so the count can exceed stockItems.size().
            return (MetroQuoteUsVersionWithoutTendencyFragment.this.rows != null) ? MetroQuoteUsVersionWithoutTendencyFragment.this.rows.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (MetroQuoteUsVersionWithoutTendencyFragment.this.rows != null) ? MetroQuoteUsVersionWithoutTendencyFragment.this.rows.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles cells through a GridViewHolder kept as the view tag, then binds by row type;
         * the position stored in the holder is what the long-press listener reads back.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            // Reporting the position to the selection helper before binding lets gridItemUpdater
            // register this cell's symbol, so its quote is on the way when bindItem looks it up.
            if (MetroQuoteUsVersionWithoutTendencyFragment.this.gridSelectionHelper != null) {
                MetroQuoteUsVersionWithoutTendencyFragment.this.gridSelectionHelper.updateRange(position);
            }

            // Views are looked up and scaled only when a new cell is inflated; a recycled cell
            // reuses the holder from its tag.
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = LayoutInflater.from(MetroQuoteUsVersionWithoutTendencyFragment.this.context).inflate(R.layout.component_item_with_target, parent, false);
                holder.rowLayout = convertView.findViewById(R.id.row_layout);
                // The row layout starts fully transparent; bindItem sets the same alpha again on
                // each stock bind.
                holder.rowLayout.setAlpha(0.0F);
                holder.specialLayout = (RelativeLayout)convertView.findViewById(R.id.special_layout);
                holder.separatorLayout = (RelativeLayout)convertView.findViewById(R.id.separator_layout);
                holder.leftBadgeLayout = (RelativeLayout)convertView.findViewById(R.id.left_badge_layout);
                holder.leftFrame = (LinearLayout)convertView.findViewById(R.id.left_frame);
                holder.rightFrame = (LinearLayout)convertView.findViewById(R.id.right_frame);
                holder.contentLayout = (ConstraintLayout)convertView.findViewById(R.id.content_layout);
                holder.arrowLayout = (RelativeLayout)convertView.findViewById(R.id.arrow_layout);
                holder.priceLayout = (LinearLayout)convertView.findViewById(R.id.price_layout);
                holder.detailLayout = (RelativeLayout)convertView.findViewById(R.id.detail_layout);
                holder.sideBarLayout = (LinearLayout)convertView.findViewById(R.id.side_bar_layout);
                holder.nameText = (TextView)convertView.findViewById(R.id.name_text);
                holder.priceText = (TextView)convertView.findViewById(R.id.price_text);
                holder.changeText = (TextView)convertView.findViewById(R.id.change_text);
                holder.changeIcon = (ImageView)convertView.findViewById(R.id.change_icon);
                holder.changeValueText = (TextView)convertView.findViewById(R.id.change_value_text);
                holder.specialText = (TextView)convertView.findViewById(R.id.special_text);
                holder.smallIcon = (ImageView)convertView.findViewById(R.id.small_icon);
                holder.warningIcon = (ImageView)convertView.findViewById(R.id.warning_icon);
                holder.upIcon = (ImageView)convertView.findViewById(R.id.up_icon);
                holder.downIcon = (ImageView)convertView.findViewById(R.id.down_icon);
                holder.badgeIcon = (ImageView)convertView.findViewById(R.id.badge_icon);
                holder.footerLayout = (RelativeLayout)convertView.findViewById(R.id.footer_layout);
                holder.checkIcon = (ImageView)convertView.findViewById(R.id.check_icon);
                MetroQuoteUsVersionWithoutTendencyFragment.this.themeScreenAdapter.adaptView((View)holder.nameText);
                MetroQuoteUsVersionWithoutTendencyFragment.this.themeScreenAdapter.adaptView((View)holder.contentLayout);
                MetroQuoteUsVersionWithoutTendencyFragment.this.themeScreenAdapter.adaptView((View)holder.priceText);
                MetroQuoteUsVersionWithoutTendencyFragment.this.themeScreenAdapter.adaptView((View)holder.changeText);
                MetroQuoteUsVersionWithoutTendencyFragment.this.themeScreenAdapter.adaptView((View)holder.changeIcon);
                MetroQuoteUsVersionWithoutTendencyFragment.this.themeScreenAdapter.adaptView((View)holder.changeValueText);
                MetroQuoteUsVersionWithoutTendencyFragment.this.themeScreenAdapter.adaptView(convertView.findViewById(R.id.quote_info_area));
                // Name and content heights are fixed at 38 scaled units, e.g. 76 px when
                // getScaledDensity returns 2.0; this runs once per inflated view, not per bind.
                holder.nameText.getLayoutParams().height = (int)(MetroQuoteUsVersionWithoutTendencyFragment.this.themeScreenAdapter.getScaledDensity() * 38.0F);
                holder.contentLayout.getLayoutParams().height = (int)(MetroQuoteUsVersionWithoutTendencyFragment.this.themeScreenAdapter.getScaledDensity() * 38.0F);
                FrameLayout layout = convertView.findViewById(R.id.item_frame);
                // rowHeight is set by rebuildRows before it notifies the adapter; its initial
                // value -2 equals AbsListView.LayoutParams.WRAP_CONTENT. A recycled view keeps the
                // height it was inflated with.
                layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MetroQuoteUsVersionWithoutTendencyFragment.this.rowHeight));
                // Set once here and again in bindItem; the listener finds the row through the
                // holder stored by setTag below.
                convertView.setOnLongClickListener(MetroQuoteUsVersionWithoutTendencyFragment.this.itemLongClickListener);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder)convertView.getTag();
            }

            // Guards a position that is no longer in rows after they shrank; the view is returned
            // without binding.
            if (MetroQuoteUsVersionWithoutTendencyFragment.this.rows.size() <= position) {
                return convertView;
            }

            GridRow row = (GridRow)MetroQuoteUsVersionWithoutTendencyFragment.this.rows.get(position);
            // Only type 1 rows with an item are bound as stock cells; a type 1 row with a null
            // item goes to bindSpecialRow, which hides it like a filler.
            if (row.type == 1 && row.item != null) {
                bindItem(position, convertView, holder, row.item, Boolean.valueOf(false));
            } else {
                bindSpecialRow(convertView, holder, row);
            }

            // Stored after binding so itemLongClickListener and itemClickListener can map the view
            // back to its row.
            holder.position = position;
            return convertView;
        }

        /**
         * Binds one stock cell from the symbol's quote. The symbol is registered once, when the
         * selection helper reaches its position (gridItemUpdater): registering it again here
         * reopened it on every redraw, which clears its quote, so each quote that arrived redrew
         * the cell empty. Does nothing past resetting visibility when stockItem or quoteStore is
         * null.
         */
        public void bindItem(int position, View convertView, GridViewHolder holder, StockItem stockItem, Boolean invert) {
            // Undo what bindSpecialRow hides, since a recycled view may last have shown a footer
            // or filler row.
            holder.leftBadgeLayout.setVisibility(View.VISIBLE);
            holder.rightFrame.setVisibility(View.VISIBLE);
            holder.specialLayout.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.rowLayout.setAlpha(0.0F);
            if (stockItem != null && MetroQuoteUsVersionWithoutTendencyFragment.this.requestQueue != null) {
                SymbolQuote symbolQuote = MetroQuoteUsVersionWithoutTendencyFragment.this.requestQueue.getData(stockItem.serviceId, stockItem.symbolId);
                ToggleState request = MetroQuoteUsVersionWithoutTendencyFragment.this.requestQueue.getMarketStatus(stockItem.serviceId, stockItem.symbolId);
                String title = symbolQuote == null ? "" : symbolQuote.getText(47);
                // The title is field 47 of the quote, used only when quoteSource exists, field 16
                // is not hidden and the text is non-empty; otherwise the name falls back to
                // symbolId, then to "-". Example: no quote yet and symbolId "ABC" give the name
                // "ABC".
                if (MetroQuoteUsVersionWithoutTendencyFragment.this.quoteSource != null && !MetroQuoteUsVersionWithoutTendencyFragment.this.quoteSource.isFieldHidden((byte)16) && title != null && !title.isEmpty()) {
                    title = title;
                } else {
                    title = "";
                }

                if (!title.isEmpty()) {
                    holder.nameText.setText(title);
                } else if (!TextUtils.isEmpty(stockItem.symbolId)) {
                    holder.nameText.setText(stockItem.symbolId);
                } else {
                    holder.nameText.setText("-");
                }

                holder.checkIcon.setVisibility(View.INVISIBLE);
                holder.priceLayout.setVisibility(View.VISIBLE);
                // BidAskPresenter combines the quote with the market status from getMarketStatus;
                // its hasBid and hasAsk drive both the field choice and the arrow icons below.
                BidAskPresenter presenter = new BidAskPresenter(symbolQuote, request);
                int buyField;
                int sellField;
                int changeField;
                // Picks which quote fields feed the three texts: 83, 116 and 117 when there is a
                // bid and field 84 is non-zero, else 0, 6 and 7, in which case ChangeFormatter is
                // also applied to the price text.
                if (presenter.hasBid()&&  0.0 != symbolQuote.getValue(84)){
                    changeField = 117;
                    buyField = 83;
                    sellField = 116;
                } else {
                    changeField = 7;
                    buyField = 0;
                    sellField = 6;
                    (new ChangeFormatter(symbolQuote)).applyTo(holder.priceText);
                }

                boolean hasSignal = false;
                // hasSignal gathers three reasons to make the arrow area clickable: no-trade flags
                // on the quote, a bid or an ask. The warning icon appears for no-trade flags only
                // when the source reports warnings as visible.
                if (symbolQuote != null && symbolQuote.hasNoTradeFlags()) {
                    hasSignal = true;
                    if (MetroQuoteUsVersionWithoutTendencyFragment.this.quoteSource != null && true == MetroQuoteUsVersionWithoutTendencyFragment.this.quoteSource.isWarningVisible() ) {
                        holder.warningIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.warningIcon.setVisibility(View.GONE);
                }

                // The down icon marks a bid and the up icon an ask; each is hidden when its side
                // is absent.
                if (presenter.hasBid()) {
                    holder.downIcon.setVisibility(View.VISIBLE);
                    hasSignal = true;
                } else {
                    holder.downIcon.setVisibility(View.GONE);
                }

                if (presenter.hasAsk()) {
                    holder.upIcon.setVisibility(View.VISIBLE);
                    hasSignal = true;
                } else {
                    holder.upIcon.setVisibility(View.GONE);
                }

                // A tap on the arrow area reports action code 34 for this symbol through
                // onItemSelected.
                if (hasSignal) {
                    holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            quoteListener.onItemSelected(MetroQuoteUsVersionWithoutTendencyFragment.this, stockItem.serviceId, stockItem.symbolId, 34);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);

                        }
                    });
                }

                // The icon is cleared first so a recycled cell does not keep the previous symbol's
                // region icon; a region result of -1 means no icon.
                holder.smallIcon.setImageResource(0);
                int iconRes = RegionLookup.getRegion(stockItem.serviceId, stockItem.symbolId).uiGetSmallIconRes();
                if (iconRes != -1) {
                    holder.smallIcon.setVisibility(View.VISIBLE);
                    holder.smallIcon.setImageResource(iconRes);
                }

                // All steps below need a quote: until one arrives the cell shows only name, arrows
                // and region icon, and no price, name or badge click listener is set in this pass.
                if (symbolQuote == null) {
                    return;
                }

                // The price text gets the buy field, the change text and icon the sell field, and
                // the signed text the change field; icons are sized to 12 scaled units.
                PriceTextView.bindPriceDefault(holder.priceText, symbolQuote, buyField);
                PriceTextView.bindIconPriceDefault(holder.changeText, holder.changeIcon, symbolQuote, sellField, MetroQuoteUsVersionWithoutTendencyFragment.this.getActivity(), (int)(MetroQuoteUsVersionWithoutTendencyFragment.this.themeScreenAdapter.getScaledDensity() * 12.0F));
                PriceTextView.bindPriceSignedDefault(holder.changeValueText, symbolQuote, changeField, MetroQuoteUsVersionWithoutTendencyFragment.this.getActivity(), (int)(MetroQuoteUsVersionWithoutTendencyFragment.this.themeScreenAdapter.getScaledDensity() * 12.0F));
                int state;
                // Trend state uses field 83 when there is a bid and field 83 is non-zero (this
                // test reads field 83, not 84), else field 0.
                if (presenter.hasBid()&&  0.0 != symbolQuote.getValue(83)) {
                    state = symbolQuote.getTrendState(83);
                } else {
                    state = symbolQuote.getTrendState(0);
                }

                // States 3 and 4 colour the side bar and use the default frame; states 0 and 1 use
                // the up or down frame and clear the side bar; any other state is drawn flat with
                // default frames.
                if (state == 3) {
                    holder.priceText.setTextColor(SymbolColors.colorLightGray);
                    holder.changeText.setTextColor(SymbolColors.colorLightRed);
                    holder.changeValueText.setTextColor(SymbolColors.colorLightRed);
                    holder.changeIcon.setImageResource(R.drawable.arrow_up);
                    holder.sideBarLayout.setBackgroundColor(SymbolColors.colorRed);
                    holder.leftFrame.setBackgroundResource(R.drawable.frame_default);
                    holder.priceText.setBackgroundColor(SymbolColors.colorRed);
                    holder.separatorLayout.setBackgroundColor(SymbolColors.colorNavy);
                } else if (state == 4) {
                    holder.priceText.setTextColor(SymbolColors.colorLightGray);
                    holder.changeText.setTextColor(SymbolColors.colorLightGreen);
                    holder.changeValueText.setTextColor(SymbolColors.colorLightGreen);
                    holder.changeIcon.setImageResource(R.drawable.arrow_down);
                    holder.sideBarLayout.setBackgroundColor(SymbolColors.colorBrightGreen);
                    holder.leftFrame.setBackgroundResource(R.drawable.frame_default);
                    holder.priceText.setBackgroundColor(SymbolColors.colorBrightGreen);
                    holder.separatorLayout.setBackgroundColor(SymbolColors.colorNavy);
                } else if (state == 0) {
                    holder.changeText.setTextColor(SymbolColors.colorLightRed);
                    holder.changeValueText.setTextColor(SymbolColors.colorLightRed);
                    holder.changeIcon.setImageResource(R.drawable.arrow_up);
                    holder.leftFrame.setBackgroundResource(R.drawable.frame_up);
                    holder.priceText.setBackgroundColor(SymbolColors.colorRed);
                    holder.separatorLayout.setBackgroundColor(SymbolColors.colorNavy);
                    holder.sideBarLayout.setBackgroundColor(0);
                } else if (state == 1) {
                    holder.changeText.setTextColor(SymbolColors.colorLightGreen);
                    holder.changeValueText.setTextColor(SymbolColors.colorLightGreen);
                    holder.changeIcon.setImageResource(R.drawable.arrow_down);
                    holder.leftFrame.setBackgroundResource(R.drawable.frame_down);
                    holder.priceText.setBackgroundColor(SymbolColors.colorBrightGreen);
                    holder.separatorLayout.setBackgroundColor(SymbolColors.colorNavy);
                    holder.sideBarLayout.setBackgroundColor(0);
                } else {
                    holder.sideBarLayout.setBackgroundColor(0);
                    holder.leftFrame.setBackgroundResource(R.drawable.frame_default);
                    holder.changeIcon.setImageResource(R.drawable.arrow_flat);
                    holder.rightFrame.setBackgroundResource(R.drawable.right_frame_default);
                    holder.separatorLayout.setBackgroundColor(SymbolColors.colorNavy);
                }

                holder.priceText.setBackgroundResource(R.drawable.selector_time_sale_target);
                // The field code passed to the price tap follows the same test as the trend state:
                // 83 with a bid and non-zero field 83, else 0.
                int buyField2 = 0;
                if (presenter.hasBid() && 0.0 != symbolQuote.getValue(83)){
                    buyField2 = 83;
                }

                // Price and name taps go through ItemClickListener with the field they show (the
                // buy field or 47), which reaches the host as the third onItemAction argument.
                holder.priceLayout.setOnClickListener(new MetroQuoteUsVersionWithoutTendencyFragment.ItemClickListener(position, buyField2));
                holder.priceLayout.invalidate();
                holder.nameText.setOnClickListener(new MetroQuoteUsVersionWithoutTendencyFragment.ItemClickListener(position, 47));

                convertView.setOnLongClickListener(MetroQuoteUsVersionWithoutTendencyFragment.this.itemLongClickListener);
                holder.badgeIcon.setVisibility(View.VISIBLE);
                int btype = 0;
                // Without a badge provider each cell gets code 0, which clears the badge
                // background.
                if (MetroQuoteUsVersionWithoutTendencyFragment.this.badgeProvider != null) {
                    btype = MetroQuoteUsVersionWithoutTendencyFragment.this.badgeProvider.getBadgeType(stockItem);
                }

                // Codes 1 to 9 each have a drawable; 0 clears it and any other value, negative
                // ones included, uses the "other" drawable.
                switch(btype) {
                    case 0:
                        holder.badgeIcon.setBackgroundResource(0);
                        break;
                    case 1:
                        holder.badgeIcon.setBackgroundResource(R.drawable.badge_type_1);
                        break;
                    case 2:
                        holder.badgeIcon.setBackgroundResource(R.drawable.badge_type_2);
                        break;
                    case 3:
                        holder.badgeIcon.setBackgroundResource(R.drawable.badge_type_3);
                        break;
                    case 4:
                        holder.badgeIcon.setBackgroundResource(R.drawable.badge_type_4);
                        break;
                    case 5:
                        holder.badgeIcon.setBackgroundResource(R.drawable.badge_type_5);
                        break;
                    case 6:
                        holder.badgeIcon.setBackgroundResource(R.drawable.badge_type_6);
                        break;
                    case 7:
                        holder.badgeIcon.setBackgroundResource(R.drawable.badge_type_7);
                        break;
                    case 8:
                        holder.badgeIcon.setBackgroundResource(R.drawable.badge_type_8);
                        break;
                    case 9:
                        holder.badgeIcon.setBackgroundResource(R.drawable.badge_type_9);
                        break;
                    default:
                        holder.badgeIcon.setBackgroundResource(R.drawable.badge_type_other);
                }

                holder.badgeIcon.bringToFront();
                // A badge tap reports onItemTapped with source 0, then onItemSelected with action
                // code 13.
                holder.badgeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        quoteListener.onItemTapped(0, stockItem);
                        quoteListener.onItemSelected(MetroQuoteUsVersionWithoutTendencyFragment.this, stockItem.serviceId, stockItem.symbolId, 13);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        /**
         * Footer rows reuse the stock layout: the left badge and right frame are hidden, and the
         * special layout shows the back drawable for type 2 or the more drawable for type 3.
         */
        public void bindSpecialRow(View convertView, GridViewHolder holder, GridRow row) {
            holder.leftBadgeLayout.setVisibility(View.INVISIBLE);
            holder.rightFrame.setVisibility(View.INVISIBLE);
            if (row.type == 2) {
                holder.specialLayout.setVisibility(View.VISIBLE);
                holder.specialText.setBackgroundResource(R.drawable.footer_back);
            } else if (row.type == 3) {
                holder.specialLayout.setVisibility(View.VISIBLE);
                holder.specialText.setBackgroundResource(R.drawable.footer_more);
            } else {
                // Filler rows (type 0) and any other type leave an empty cell; after an odd item
                // count this makes the footer start on a new line when the grid has two columns.
                holder.specialLayout.setVisibility(View.GONE);
                holder.rightFrame.setVisibility(View.GONE);
                holder.leftBadgeLayout.setVisibility(View.INVISIBLE);
                return;
            }

        }
    }
    /**
     * Holds the views of one inflated cell; filled once in getView and reused when the view is
     * recycled.
     */
    class GridViewHolder {
        LinearLayout rowLayout;
        RelativeLayout leftBadgeLayout;
        LinearLayout leftFrame;
        LinearLayout rightFrame;

        ConstraintLayout contentLayout;
        LinearLayout priceLayout;
        RelativeLayout detailLayout = null;
        LinearLayout sideBarLayout = null;
        RelativeLayout specialLayout = null;
        RelativeLayout arrowLayout = null;
        RelativeLayout separatorLayout = null;
        RelativeLayout footerLayout = null;
        ImageView checkIcon = null;
        ImageView smallIcon = null;
        ImageView warningIcon = null;
        ImageView upIcon = null;
        ImageView downIcon = null;
        TextView nameText = null;
        TextView priceText = null;
        TextView changeText = null;
        ImageView changeIcon = null;
        TextView changeValueText = null;
        TextView specialText = null;
        ImageView badgeIcon = null;
        /**
         * Adapter position last bound into this view; 0 until getView sets it.
         */
        int position = 0;

        GridViewHolder() {
        }
    }
    // type: 1 = stock item, 0 = blank filler, 2 and 3 = footer action rows
    private class GridRow {
        StockItem item = null;
        int type = 1;

        private GridRow() {
        }
    }
    /**
     * Click handler made per cell with the row position and a quote field code; the code is passed
     * through as the field argument of onItemAction.
     */
    class ItemClickListener implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {
        private int column;
        private int position;


        ItemClickListener(int pos, int column) {
            this.position = pos;
            this.column = column;

        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {

            // Bounds are checked because rows can be rebuilt or cleared between binding and the
            // tap; stock rows report onItemTapped with source 1 and then onItemAction with action
            // 0, footer rows ask for more (type 3) or go back (type 2).
            if (quoteListener != null && this.position >= 0 && this.position < rows.size()){
                GridRow row = (GridRow)rows.get(this.position);
                if (row.item != null) {
                    quoteListener.onItemTapped(1, row.item);
                    quoteListener.onItemAction(row.item, 0, this.column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
                }else {
                    if (row.type == 3) {
                        quoteListener.onMoreRequested(MetroQuoteUsVersionWithoutTendencyFragment.this);
                    } else if (row.type ==2) {
                        quoteListener.onBackRequested(MetroQuoteUsVersionWithoutTendencyFragment.this);
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Same preference-driven flow as itemLongClickListener, except that a remembered action is
         * replayed through onItemAction with this listener's field code.
         */
        @Override
        public boolean onLongClick(View view) {
            if (view == null) { return false; }
            if (quoteListener != null && this.position >= 0 && this.position < rows.size()) {
                GridRow row = (GridRow)rows.get(this.position);
                if (row.item != null) {
                    // Until KEY_LONG_TOUCH_BEEN is true the popup opens in ACTION mode; once it
                    // is, the action stored in KEY_LONG_TOUCH_ACTION runs directly if the symbol
                    // offers it, and the popup opens in its current mode only when it does not. A
                    // missing action key reads -1, which passes only if some CategoryItem has id
                    // -1.
                    Boolean been = prefs.getBoolean("KEY_LONG_TOUCH_BEEN", false);
                    if (been != true) {
                        popupWindow.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);
                    }else {
                        int lastType = prefs.getInt("KEY_LONG_TOUCH_ACTION", -1 );
                        if (hasCategoryCode(row.item.serviceId, row.item.symbolId, lastType)){
                            quoteListener.onItemAction(row.item, lastType, this.column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
                            return true;
                        }
                    }

                    // The popup is refreshed with the symbol, its name and its decimal limit from
                    // getDecimalLimit before being centred over the grid.
                    popupWindow.update(row.item.serviceId, row.item.symbolId, row.item.name, getDecimalLimit(row.item.serviceId, row.item.symbolId));
                    popupWindow.showAtLocation(gridView, Gravity.CENTER, 0, 0);

                }
            }
            // The long press is consumed for any non-null view, even when the listener is missing
            // or the position is out of range.
            return true;
        }
    }
    /**
     * Long-press handler set on each inflated cell view; it reads the row from the GridViewHolder
     * tag, so it depends on getView having stored holder.position.
     */
    View.OnLongClickListener itemLongClickListener =  new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v == null) { return false; }
            GridViewHolder holder = (GridViewHolder)v.getTag();
            int pos = holder.position;
            if (quoteListener != null && pos >= 0 && pos < rows.size()) {
                GridRow row = (GridRow)rows.get(pos);
                if (row.item != null) {
                    Boolean been = prefs.getBoolean("KEY_LONG_TOUCH_BEEN", false);
                    if (been != true) {
                        popupWindow.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);
                    }else {
                        int lastType = prefs.getInt("KEY_LONG_TOUCH_ACTION", -1 );
                        if (hasCategoryCode(row.item.serviceId, row.item.symbolId, lastType)){
                            // Here the remembered action is replayed as onItemSelected, with no
                            // field code.
                            quoteListener.onItemSelected(MetroQuoteUsVersionWithoutTendencyFragment.this, row.item.serviceId, row.item.symbolId, lastType);
                            return true;
                        }
                    }

                    popupWindow.update(row.item.serviceId, row.item.symbolId, row.item.name, getDecimalLimit(row.item.serviceId, row.item.symbolId));
                    popupWindow.showAtLocation(gridView, Gravity.CENTER, 0, 0);
                }
            }
            return true;

        }
    };

    /**
     * Keeps the last non-null position reported by TextSizer; a null report leaves selectedIndex
     * as it was.
     */
    private TextSizer.SelectionCallback selectionCallback = new TextSizer.SelectionCallback() {
        @Override
        public void onSelected(Integer position) {
            if (position != null) {
                selectedIndex = position;
            }
        }
    };

    /**
     * A Handler built without a looper runs on the looper of the thread that created it, so
     * message 100 from resetItemFlag reaches onListUpdated there later, with stockItems as it is
     * at that moment.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage (Message msg) {
            if (msg.what == 100) {
                quoteListener.onListUpdated(MetroQuoteUsVersionWithoutTendencyFragment.this, stockItems);
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * True when any flag is 0, 6 or 7, the same field numbers bindItem shows when there is no bid;
     * an empty list gives false. Example: [50, 6] gives true, [83] gives false.
     */
    private boolean containsTradeCode(ArrayList<Integer> flags) {
        for (int i = 0; i < flags.size(); i++) {
            if ( (flags.get(i) == 0) || (flags.get(i) == 7) || (flags.get(i) == 6)) {
                return true;
            }
        }
        return false;
    }
    private Context context = null;
    private VerticalScrollGridView gridView = null;
    private MetroQuoteUsVersionWithoutTendencyFragment.QuoteGridAdapter gridAdapter = null;

    /**
     * One polling pass over stockItems, run by refreshRunnable. Full items that are selected are
     * reset and their row redrawn; other items are moved between service 122 and 16 when
     * tryConsume succeeds. Returns false if any item's tryConsume returned false in this pass,
     * which keeps the polling going.
     */
    private boolean refreshItems() {
        boolean updated = true;

        for (StockItem item : stockItems) {
            if (item.isFull()) {
                if (item.selected) {
                    resetItemFlag(item);

                    String key = gridSelectionHelper.keyOf(item);
                    refreshRow((Integer) stockIndexMap.get(key));
                }
            } else {

                if (item.tryConsume()) {

                    // A service-122 item becomes a registered service-16 item, and a selected
                    // service-16 item goes back to an unregistered 122 entry; any other item that
                    // tryConsume accepts is left as it is.
                    if (item.serviceId == 122) {
                        convertToSymbolItem(item);
                    } else if (item.serviceId == 16 && item.selected) {
                        convertToPlaceholder(item);
                    }
                } else {

                    updated = false;
                }
            }
        }

        return updated;
    }


    /**
     * Asks quoteSource for the actions this symbol offers at its decimal limit and reports whether
     * one has the given id; a null or empty list gives false.
     */
    private boolean hasCategoryCode(byte serviceCode, String symbolCode, int category) {
        int decPoint = getDecimalLimit(serviceCode, symbolCode);
        ArrayList<CategoryItem> items = quoteSource.queryItems(serviceCode, symbolCode, decPoint);
        if ( (null != items) && (!items.isEmpty()) ) {
            for (int i=0; i<items.size(); i++) {
                CategoryItem item = items.get(i);
                if (item.id == category) {
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Returns field 50 of the symbol's quote cast to int once the quote is ready and has that
     * field; otherwise -2, also for a null symbol, no request queue or service code -1. Example:
     * field 50 holding 2.0 gives 2.
     */
    private int getDecimalLimit(byte serviceCode, String symbolCode) {
        int limit = -2;
        if ( (null != symbolCode) && (null != requestQueue) && (-1 != serviceCode) ) {
            SymbolQuote quote = requestQueue.getData(serviceCode, symbolCode);
            if ((null != quote) && (quote.isReady())){
                if ( quote.hasField(50)){
                    limit = (int)quote.getValue(50);
                }
            }
        }
        return limit;
    }


    private ItemBadgeProvider badgeProvider = null;
    private QuoteSource quoteSource = null;
    private QuoteListener quoteListener = null;
    private SharedPreferences prefs = null;

    /**
     * Maps "service_symbol" keys, with the service written in decimal, to indexes in stockItems
     * and rows; items with serviceId -15 are left out. Example: service 16 and symbol "ABC" give
     * "16_ABC".
     */
    private HashMap<String, Integer> stockIndexMap = new HashMap<String, Integer>();
    /**
     * Cell height in pixels: 118 scaled units once rebuildRows runs, -2 before it.
     */
    private int rowHeight = -2;
    private Integer selectedIndex = null;
    /**
     * Adapter rows: stock rows first, then an optional filler and the back and more footer rows
     * when the source has a footer.
     */
    private ArrayList<MetroQuoteUsVersionWithoutTendencyFragment.GridRow> rows = new ArrayList();
    private int emptyIconRes = -1;
    private ImageButton backButton = null;
    private LinearLayout emptyView = null;

    /**
     * Created in rebuildRows when missing and dropped in onQuoteDisconnected; isLoaded and
     * getLoaded tell which keys have been registered.
     */
    private GridSelectionHelper2 gridSelectionHelper = null;
    /**
     * Rebinds each row; refreshRow skips rows with no view on screen.
     */
    @Override
    public void onNewsList(List<FDCNewsItem> newsItems) {
        for (int i = 0; i < rows.size(); ++i) {
            refreshRow(i);
        }
    }

    /**
     * Drops the service-122 registration of the item's symbol whatever the item's own serviceId
     * is, clears its selected flag and posts message 100 so the host hears of the change.
     */
    private void resetItemFlag(StockItem item) {
        String key = Byte.toString((byte)122) + "_" + item.symbolId;

        if (gridSelectionHelper.isLoaded(key)) {
            requestQueue.unRegSymbol((byte)122, item.symbolId);
            gridSelectionHelper.getLoaded().remove(key);
        }
        item.selected = false;

        // Posted through messageHandler rather than calling the listener here, so the host is told
        // from that handler's thread once this work is done.
        Message msg = new Message();
        msg.what = 100;
        messageHandler.sendMessage(msg);
    }

    /**
     * Moves a 122 item to service 16: switches the id, marks it selected, re-keys its map entry to
     * the same position and registers the new symbol unless its key is already loaded. An item
     * with no stockIndexMap entry is left untouched.
     */
    private void convertToSymbolItem(StockItem item) {
        String recordKey = gridSelectionHelper.keyOf(item);
        Integer posObj = stockIndexMap.get(recordKey);
        if (posObj != null) {
            int pos = posObj.intValue();
            item.serviceId = 16;
            item.selected = true;

            // The old key is removed and the position stored again under the key computed after
            // serviceId changed, so quote callbacks for service 16 find this row.
            stockIndexMap.remove(recordKey);
            recordKey = gridSelectionHelper.keyOf(item);
            stockIndexMap.put(recordKey,pos);
            if (!gridSelectionHelper.isLoaded(recordKey)) {
                requestQueue.regSymbol(item.serviceId, item.symbolId);
                // After registering, the item gets a fresh countdown plus the quote and market
                // status for its new service, and its key is marked loaded so gridItemUpdater does
                // not register it again.
                item.resetCountdown();
                item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
                item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));
                gridSelectionHelper.getLoaded().add(recordKey);
            }
        }
    }

    /**
     * Reverses convertToSymbolItem: unregisters the service-16 symbol if loaded, then turns the
     * item back into a deselected service-122 entry at the same position.
     */
    private void convertToPlaceholder(StockItem item) {
        String oldKey = gridSelectionHelper.keyOf(item);
        Integer posObj = stockIndexMap.get(oldKey);
        if (posObj != null) {
            int pos = posObj.intValue();
            // The unregister has to run before serviceId is overwritten, since it uses the item's
            // current id.
            if (gridSelectionHelper.isLoaded(oldKey)) {
                requestQueue.unRegSymbol(item.serviceId, item.symbolId);
                gridSelectionHelper.getLoaded().remove(oldKey);
            }

            item.serviceId  = 122;
            item.selected = false;
            stockIndexMap.remove(oldKey);
            // Built by hand in the same "service_symbol" format that rebuildRows uses.
            String newKey = Byte.toString(item.serviceId) + "_" + item.symbolId;
            stockIndexMap.put(newKey, pos);
        }
    }
    /**
     * Handles a quote status callback for one symbol: any non-empty flag list resets a selected
     * item, and the row is redrawn only if the flags include 0, 6 or 7. Example: flags [6] for
     * "16_ABC" at index 3 redraw row 3. Synchronized, so two calls of this method cannot overlap.
     */
    private synchronized void handleStatusUpdate(byte serviceCode, String symbolCode, ArrayList<Integer> flags) {
        String key = (int)serviceCode + "_" +symbolCode;

        if (flags.size() > 0) {
            Integer index = this.stockIndexMap.get(key);
            if (index != null) {
                StockItem item = this.stockItems.get(index.intValue());
                if (item.selected) {
                    this.resetItemFlag(item);
                }
            }
        }

        if (stockIndexMap != null&& stockIndexMap.get(key) != null) {
            int position = stockIndexMap.get(key);
            if (this.containsTradeCode(flags)) {
                refreshRow(position);
            }
        }

    }

    /**
     * Unregisters each loaded symbol in stockItems, skipping null items and serviceId -15, then
     * clears the helper's state. With no stockItems it returns before that reset.
     */
    private void unregisterPending() {
        if (stockItems == null) {
            return;
        }

        for (StockItem item : stockItems) {
            if (item == null || item.serviceId == -15) continue;
            String key = Byte.toString(item.serviceId) + "_" + item.symbolId;
            if (gridSelectionHelper.isLoaded(key)){
                requestQueue.unRegSymbol(item.serviceId, item.symbolId);
            }
        }

        gridSelectionHelper.reset();
    }

    /**
     * Rebinds one row only when its cell is on screen: the child index is the position minus the
     * first visible position, e.g. position 6 with first visible 4 is child 2. Off-screen rows get
     * null from getChildAt and are bound later by getView. The position must exist in rows, as
     * rows.get throws otherwise.
     */
    private void refreshRow(final int position) {
        if (gridAdapter == null  || gridView == null) {
            return;
        }
        MetroQuoteUsVersionWithoutTendencyFragment.GridRow row = (MetroQuoteUsVersionWithoutTendencyFragment.GridRow)rows.get(position);
        int first = gridView.getFirstVisiblePosition();
        int index = position - first;
        View view = gridView.getChildAt(index);
        if (view != null) {
            MetroQuoteUsVersionWithoutTendencyFragment.GridViewHolder holder = (MetroQuoteUsVersionWithoutTendencyFragment.GridViewHolder)view.getTag();
            // Stock rows are bound as items; filler and footer rows go to bindSpecialRow, as in
            // getView.
            if (row.type == 1 && row.item != null) {
                gridAdapter.bindItem(position, view, holder, row.item, (Boolean)true);
            } else {
                gridAdapter.bindSpecialRow(view, holder, row);
            }
        }
    }

    /**
     * Rebuilds stockItems, stockIndexMap and rows from quoteSource, then notifies the adapter.
     * Does nothing without quoteSource, and creates the adapter first if initViews could not.
     */
    private void rebuildRows() {
        if (quoteSource == null) {
            return;
        }
        if (gridAdapter == null) {
            setupGrid();
        }
        if (stockItems != null) {
            stockItems = null;
        }
        // Row height is 118 scaled units, e.g. 236 px at a scaled density of 2.0.
        int  rowHeightDimen = 118;
        this.rowHeight = (int)(themeScreenAdapter.getScaledDensity() * (float)rowHeightDimen);
        if (rows != null) {
            rows.clear();
        }

        stockIndexMap.clear();
        // A new list holding the same StockItem objects, so later changes to the source list do
        // not alter the rows, but changes to the items themselves do.
        ArrayList<StockItem> sortedItems = new ArrayList<StockItem>();
        sortedItems.clear();
        ArrayList<StockItem> items=quoteSource.getItems();
        for(StockItem item : items){
            sortedItems.add(item);
        }
        stockItems = sortedItems;

        // The host receives the new list before the rows are built.
        if (quoteListener != null) {
            quoteListener.onItemsReplaced(stockItems);
        }
        int count = stockItems.size();
        if (stockItems != null) {
            // The empty view replaces the grid only when the source reports an empty state and
            // there are no items; the back button then shows emptyIconRes unless it is -1 or 0.
            if (true == quoteSource.isEmptyState() && count == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (-1 != emptyIconRes && emptyIconRes != 0) {
                    backButton.setImageResource(emptyIconRes);
                }
                gridView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }

            // The helper is kept across rebuilds and made anew only after onQuoteDisconnected
            // drops it.
            if (gridSelectionHelper == null) {
                gridSelectionHelper = new GridSelectionHelper2(1, keyProvider, gridItemUpdater);
            }

            for(int j = 0; j < count; ++j) {
                StockItem item = stockItems.get(j);
                // Items with serviceId -15 still get a row but no map entry, so quote callbacks
                // for them find no row to redraw.
                if (item.serviceId != -15) {
                    String key = item.serviceId + "_" + item.symbolId;
                    stockIndexMap.put(key, j);
                }
                GridRow row = new GridRow();
                row.item = item;
                row.type = 1;
                rows.add(row);
            }
        }
        // With a footer, an odd item count gets one filler row, then the back and more rows
        // follow. Example: 5 items give rows 0-4 stocks, 5 filler, 6 back, 7 more; 0 items give
        // just back and more.
        if (quoteSource.hasFooter()) {
            if (count != 0) {
                int multiC = count % 2;
                if (multiC != 0) {
                    GridRow row2 = new GridRow();
                    row2.item = null;
                    row2.type = 0;
                    rows.add(row2);
                }
            }

            GridRow row2 = new GridRow();
            row2.item = null;
            row2.type = 2;
            rows.add(row2);
            GridRow row3 = new GridRow();
            row3.item = null;
            row3.type = 3;
            rows.add(row3);
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Whole-cell click handler that reads the position from the holder tag: stock rows report
     * onItemSelected with action 0, footer rows ask for more (type 3) or go back (type 2).
     */
    View.OnClickListener itemClickListener =  new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            GridViewHolder holder = (GridViewHolder)view.getTag();
            int pos = holder.position;
            if (quoteListener != null && pos >= 0 && pos < rows.size()){
                GridRow row = (GridRow)rows.get(pos);
                if (row.item != null) {
                    quoteListener.onItemSelected(MetroQuoteUsVersionWithoutTendencyFragment.this, row.item.serviceId, row.item.symbolId, 0);
                } else if (row.type == 3) {
                    quoteListener.onMoreRequested(MetroQuoteUsVersionWithoutTendencyFragment.this);
                } else if(row.type == 2){
                    quoteListener.onBackRequested(MetroQuoteUsVersionWithoutTendencyFragment.this);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };


    /**
     * Exposes stockItems to the selection helper as "service_symbol" keys; out-of-range positions
     * and null items give null.
     */
    private GridSelectionHelper2.KeyProvider keyProvider = new GridSelectionHelper2.KeyProvider() {
        @Override
        public int count() {
            return stockItems == null ? 0 : stockItems.size();
        }

        @Override
        public String itemAt(int position) {
            if (stockItems == null) {
                return null;
            } else if (position >= stockItems.size()) {
                return null;
            } else {
                StockItem item = (StockItem)stockItems.get(position);
                return item == null ? null : Byte.toString(item.serviceId) + "_" + item.symbolId;
            }
        }
    };

    /**
     * Called by the selection helper for positions it reaches. Returns true only after registering
     * a symbol that was not loaded yet, attaching its quote and market status to the item;
     * out-of-range positions, a missing request queue or an already loaded key give false.
     */
    private GridSelectionHelper2.GridItemUpdater gridItemUpdater = new GridSelectionHelper2.GridItemUpdater() {
        StockItem current = null;

        @Override
        public boolean isVisible(int i) {
            if (i >= 0 && i < stockItems.size() && requestQueue != null ) {
                current = (StockItem)stockItems.get(i);
                String key = gridSelectionHelper.keyOf(current);
                if (gridSelectionHelper.isLoaded(key)) {
                    return false;
                } else {
                    requestQueue.regSymbol(current.serviceId, current.symbolId);
                    current.setSymbolInfo(requestQueue.getData(current.serviceId, current.symbolId));
                    current.setExtraInfo(requestQueue.getMarketStatus(current.serviceId, current.symbolId));
                    return true;
                }
            } else {
                return false;
            }
        }
    };
    private ScreenAdapter themeScreenAdapter = null;
    /**
     * Polls every 500 ms while quoteSource reports loading; it stops once a refreshItems pass
     * finishes, and also stops without reposting as soon as loading is over.
     */
    private Runnable refreshRunnable = new Runnable() {
        int delay = 500;
        @Override
        public void run() {
            if (quoteSource.isLoading()) {
                boolean finished = refreshItems();
                if (finished) {
                    // removeCallbacks also drops any other pending post of this runnable.
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, (long)delay);
                }
            }

        }
    };
    private Handler handler = new Handler();
    private FunctionChange_PopupWindow popupWindow = null;
    /**
     * Applies the source's column count, spacing and padding to the grid and attaches a new
     * adapter. gridView must already be found; with no quoteSource it does nothing and rebuildRows
     * calls it later.
     */
    private void setupGrid() {
        if (quoteSource == null) {
            return;
        }
        Rect padding = new Rect();
        // 2 is View.OVER_SCROLL_NEVER.
        gridView.setOverScrollMode(2);
        gridView.setNumColumns(this.quoteSource.getColumnCount(context));
        gridView.setHorizontalSpacing(quoteSource.getHorizontalSpacing());
        gridView.setVerticalSpacing(quoteSource.getVerticalSpacing());
        if (quoteSource.getPadding() != null) {
            padding = quoteSource.getPadding();
            gridView.setPadding(padding.left, padding.top, padding.right,padding.bottom);
        }
        gridAdapter = null;
        gridAdapter = new QuoteGridAdapter();
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.component_quote_content_without_tendency;
    }

    /**
     * Finds the views, then sets up the grid, the preferences read by the long-press handlers and
     * the action popup; prefs and popupWindow must exist before any long press.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        this.context = getActivity();
        this.backButton = rootView.findViewById(R.id.back_button);
        this.backButton.setOnClickListener(backClickListener);
        this.emptyView = rootView.findViewById(R.id.empty_view);
        this.gridView = rootView.findViewById(R.id.quote_grid);
        // Without a footer the empty view starts hidden; rebuildRows sets its visibility once data
        // arrives.
        if (quoteSource != null && !quoteSource.hasFooter()) {
            this.emptyView.setVisibility(View.GONE);
        }
        if (rows != null) {
            rows.clear();
        }
        // Runs after gridView is assigned, since setupGrid configures it.
        this.setupGrid();

        // Preferences file holding the long-press keys read by both long-press handlers.
        this.prefs = this.getActivity().getSharedPreferences("TheAppInfo", Context.MODE_PRIVATE);
        popupWindow = new FunctionChange_PopupWindow(this.context, selectListener, itemProvider, true);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {


    }

    /**
     * Reads the empty-state icon once; rebuildRows uses it only when it is neither -1 nor 0.
     */
    @Override
    protected void setupListeners(View rootView) {
        if (quoteSource != null) {
            emptyIconRes = quoteSource.getEmptyIconRes();
        }
    }

    /**
     * Stores the scaler used by getView and rebuildRows, so it has to be set before rows are
     * built.
     */
    @Override
    protected void applyTheme(View rootView, ScreenAdapter themeAdapter) {
        this.themeScreenAdapter = themeAdapter;
        themeAdapter.adaptView(this.backButton);
    }
    /**
     * The parent fragment may provide the source and listener, the grandparent the badge provider,
     * and the host activity replaces any of the three it implements. getParentFragment is
     * dereferenced, so a parent fragment is needed here.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        Fragment grandparentFragment = getParentFragment().getParentFragment();
        if (parentFragment instanceof QuoteSource) {
            quoteSource = (QuoteSource)parentFragment;
        }
        if (parentFragment instanceof QuoteListener) {
            quoteListener = (QuoteListener)parentFragment;
        }
        if (grandparentFragment instanceof ItemBadgeProvider) {
            badgeProvider = (ItemBadgeProvider)grandparentFragment;
        }

        if (context instanceof QuoteSource) {
            quoteSource = (QuoteSource)context;
        }
        if (context instanceof QuoteListener) {
            quoteListener = (QuoteListener)context;
        }
        if (context instanceof ItemBadgeProvider) {
            badgeProvider = (ItemBadgeProvider)context;
        }
    }

    /**
     * Drops the three collaborators and the item updater.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.quoteSource = null;
        this.quoteListener = null;
        this.badgeProvider = null;
        this.gridItemUpdater = null;

    }
    /**
     * Redraws any cells already on screen when the fragment starts again.
     */
    @Override
    public void onStart() {
        super.onStart();

        for (int i = 0; i < rows.size(); ++i) {
            refreshRow(i);
        }
    }
    /**
     * Builds the rows, starts polling refreshItems and reports loading done; quoteListener is
     * called without a null check, so it must be set by now.
     */
    @Override
    protected void onDataReady() {
        rebuildRows();
        handler.post(refreshRunnable);
        quoteListener.onLoaded();
    }

    /**
     * Unregisters symbols, clears the rows and stock list and removes the polling runnable, so the
     * next onDataReady starts with a new selection helper.
     */
    @Override
    protected void onQuoteDisconnected() {
        unregisterPending();
        rows.clear();
        gridSelectionHelper = null;
        stockItems = null;
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Redraws the symbol's row and tells the host the symbol changed; symbols with no
     * stockIndexMap entry are ignored.
     */
    @Override
    public void onSymbolAdded(byte serviceCode, String symbolCode) {
        String key = (int)serviceCode + "_" +symbolCode;
        if (stockIndexMap != null&& stockIndexMap.get(key) != null ){
            int position = stockIndexMap.get(key);
            refreshRow(position);
            if (quoteListener != null) {
                quoteListener.onSymbolChanged(serviceCode, symbolCode);
            }
        }
    }

    /**
     * Both status callbacks take the same path: update the row through handleStatusUpdate, then
     * forward the flags to the host.
     */
    @Override
    public void onSymbolsChanged(byte serviceCode, String symbolCode, ArrayList<Integer> flags) {
        handleStatusUpdate(serviceCode, symbolCode, flags);
        if (quoteListener != null) {
            quoteListener.onStatusChanged(serviceCode, symbolCode, flags);
        }
    }
    @Override
    public void onSymbolsUpdated(byte serviceCode, String symbolCode, ArrayList<Integer> flags) {
        handleStatusUpdate(serviceCode, symbolCode, flags);
        if (quoteListener != null) {
            quoteListener.onStatusChanged(serviceCode, symbolCode, flags);
        }
    }

    /**
     * Clearing or removing a tracked symbol only redraws its row; the row stays in the grid.
     */
    @Override
    public void onSymbolCleared(byte serviceCode, String symbolCode) {
        String key = (int)serviceCode + "_" +symbolCode;
        if (stockIndexMap != null&& stockIndexMap.get(key) != null ){
            int position = stockIndexMap.get(key);
            refreshRow(position);
        }

    }
    @Override
    public void onSymbolRemoved(byte serviceCode, String symbolCode) {
        String key = (int)serviceCode + "_" +symbolCode;
        if (stockIndexMap != null&& stockIndexMap.get(key) != null ){
            int position = stockIndexMap.get(key);
            refreshRow(position);
        }
    }

    /**
     * Drops all registrations, then redraws. Cells drawn afterwards register their symbols again
     * through the selection helper (getView).
     */
    @Override
    public void onDataReset() {
        unregisterPending();
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

}

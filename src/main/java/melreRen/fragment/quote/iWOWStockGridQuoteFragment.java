/*
 * Shows a list of quoted symbols as a table with a fixed name column and a fixed header row, fills
 * each cell from the item's SymbolQuote, and turns taps into order, detail or page requests on the
 * host. The host fragment or activity supplies rows, columns and flags through GridDataProvider
 * and receives events through GridActionListener. rebuildGrid reads them, indexes rows by
 * "serviceId_symbolId" keys in rowIndexMap, starts a GridSelectionHelper2 whose cellClickHandler
 * registers symbols as rows are reached, and installs the one-value or the two-value adapter.
 * Quote callbacks go to handleQuoteUpdate, which merges the changed field ids into pendingRows. A
 * background loop in run posts message 100 every 500 ms, and the handler's flushPendingRows
 * rebinds only the queued rows. pendingRows is also the lock taken around writes to rowIndexMap,
 * and releaseSubscriptions must run on the old items before rebuildGrid replaces them.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.inqbarna.tablefixheaders.TableFixHeaders.IndexCallback;
import app.colors.SymbolColors;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import httpRequester.FDC.item.FDCNewsItem;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.base.MBkUIFragment;
import melreRen.tools.MBkRegionTool.E_Region;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.ThreeBarView;
import melreRen.ui.component.viewPager.VolumeTextUtil;
import melreRen.ui.dialog.UnShakableProgressDialog;
import melreRen.ui.popup.functionChangeView.FunctionChange_PopupWindow;

import app.market.QuoteManager;
import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper2;
import ui.TextSizer;
import app.fraction.RecordParser;

import regions.RegionLookup;

import request.SymbolListPacket;

import com.midero.wellaBex.R;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import app.util.NumberUtil;

/**
 * Runnable supplies the refresh loop that onDataReady starts on a new thread, and IndexCallback
 * lets the table report index selection, which onIndexSelected forwards to the host. The adapters
 * are inner classes that read and write the fragment's fields directly, so their bind methods
 * expect initViews and applyTheme to have already set tableView, columnModel and layoutHelper.
 */
public class iWOWStockGridQuoteFragment extends MBkUIFragment implements Runnable, IndexCallback {
    /**
     * Callbacks to the host, resolved in onAttach from the parent fragment or the context. The
     * first int of the track methods is 0 for cell and symbol taps and 1 for header and sort taps;
     * the second is the display mode, or 1 for dual-column cell taps.
     */
    public interface GridActionListener {
        void onItemsChanged(ArrayList<StockItem> arrayList);

        void trackSymbolClick(int type, int mode, StockItem stockItem);

        void trackCellClick(int type, int mode, int column, StockItem stockItem);

        /**
         * Used only for keys 26 and 27 in onColumnClick, where the service id passed can differ
         * from the item's own (17 for items of service 16), and the value argument is "1".
         */
        void placeOrder(byte serviceId, String symbolId, String name, int priceField, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action, String value);

        void placeOrderForItem(StockItem stockItem, int priceField, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action);

        void trackHeaderClick(int type, int mode, int column, int order, StockItem stockItem);

        void onEmptyRefreshClick();

        void trackMarkerClick(int type, int mode, StockItem stockItem);

        /**
         * The order argument reports the state before the click: 2 when it was default, 0 when
         * ascending and 1 when descending.
         */
        void trackSortClick(int type, int mode, int column, int order, StockItem stockItem);

        void openQuoteDetail(String symbolId, String name);

        void openPage(byte serviceId, String symbolId, int action);

        void onIndexSelected(int pageIndex);

        void startLoading();

        void setSortedItems(ArrayList<StockItem> arrayList);

        void trackDualCellClick(int type, int mode, int column, StockItem stockItem);

        /**
         * Called after every quote callback, once handleQuoteUpdate has queued the row.
         */
        void onSymbolUpdated(byte serviceId, String symbolId, ArrayList<Integer> fields);

        /**
         * Called from the lock overlay's click listener with the row's item keys.
         */
        void onLockedItemClick(iWOWStockGridQuoteFragment fragment, byte serviceId, String symbolId);

        void onItemsLoaded(ArrayList<StockItem> arrayList);

        /**
         * Receives the new column and direction before applySort runs, and null from resetSort.
         */
        void setSortState(StockGridQuoteFragment.SortState sortState);

        void addToPortfolio(byte serviceId, String symbolId, String name);

        void onSymbolSelected(byte serviceId, String symbolId);
    }

    /**
     * Returns a small code that bindIconButton maps to a category drawable: 0 hides the icon, 1 to
     * 9 pick a numbered drawable and any other value picks the fallback drawable.
     */
    public interface IconProvider {
        int getIconResId(StockItem stockItem);
    }

    /**
     * Queried again on every rebuild and many binds, so its answers may change between calls;
     * onAttach takes it from the parent fragment, and the context replaces it when the context
     * also implements it.
     */
    public interface GridDataProvider {
        QuoteColumns getColumns();

        ArrayList<StockItem> getItems();

        int getEmptyIconRes();

        /**
         * Column index that scrollToSortColumn scrolls to after each rebuild; 0 or an index past
         * the last column leaves the horizontal position alone.
         */
        int getScrollColumn();

        /**
         * When non-null, rebuildGrid copies its column and sort type into the fragment, so the
         * host keeps the sort state across rebuilds.
         */
        StockGridQuoteFragment.SortState getSortState();

        boolean isLockIconEnabled();

        boolean isEmptyState();

        /**
         * Together with StockItem.isAllowed this decides whether a row is drawn locked: blurred
         * dash, lock overlay and no long-press on the name column.
         */
        boolean isPriceHidden();

        boolean isRefreshable();

        boolean isThreeBarEnabled();

        boolean isTwoRowMode();

        boolean shouldAnimateChanges();

        boolean shouldShowEmpty();

        boolean useDualColumns();

        /**
         * Items offered by the long-press popup and checked by hasTriggerAction before a saved
         * long-press action is reused.
         */
        ArrayList<CategoryItem> getFunctionItems(byte serviceId, String symbolId, int status);
    }

    /**
     * Hands out the live items list, not a copy, so callers see whatever rebuildGrid last loaded.
     */
    public interface ItemListProvider {
        ArrayList<StockItem> getItems();
    }

    /**
     * Data-cell holder for the two-value adapter: the inherited valueText and prefixIcon show
     * position 0 in leftLayout, while rightText and rightIcon show position 1 in rightLayout.
     */
    private class DualPriceRowHolder extends PriceRowHolder {
        private DualPriceRowHolder() {
            super();
        }

        LinearLayout leftLayout;
        LinearLayout rightLayout;
        TextView rightText;
        ImageView rightIcon;
    }

    /**
     * Data-cell holder. rowPosition and columnPosition record which cell the view was built for;
     * the buildDataRowView methods compare them to decide whether a recycled view can be reused.
     */
    private class PriceRowHolder extends BaseRowHolder {
        private PriceRowHolder() {
            super();
        }

        LinearLayout layout;
        TextView valueText;
        ImageView prefixIcon;
        /**
         * Overlay shown for locked rows; its tag is the row index that the iconClick listeners
         * read back.
         */
        RelativeLayout lockLayout;
        ImageView lockIcon;
        int rowPosition;
        int columnPosition;
    }

    /**
     * Holder for the name column (column -1) of the one-value adapter; also the base of the
     * two-value adapter's name holder, which lets bindRow cast either one.
     */
    private class ChangeRowHolder extends BaseRowHolder {
        private ChangeRowHolder() {
            super();
        }

        LinearLayout layout2;
        ImageView region;
        ImageView iconView;
        TextView nameText;
        ImageView markerView;
        ImageView bulletinView;
        ThreeBarView barView;
    }

    /**
     * Name-column holder of the two-value adapter: extraText shows the symbol id, extraIcon is a
     * second category icon, and clickArea is hidden for some services.
     */
    private class ExtendedRowHolder extends ChangeRowHolder {
        private ExtendedRowHolder() {
            super();
        }

        TextView extraText;
        ImageView extraIcon;
        RelativeLayout clickArea;
    }

    /**
     * Separate header holder type for the sortable adapter; its buildTitleRowView casts a reused
     * view's tag to this class.
     */
    private class SortTitleRowHolder extends TitleRowHolderBase {
        private SortTitleRowHolder() {
            super();
        }
    }

    /**
     * Header holder type for the two-value adapter, which has no sort label.
     */
    private class TitleRowHolder extends TitleRowHolderBase {
        private TitleRowHolder() {
            super();
        }
    }

    /**
     * Shared fields of both header holders; divider gets a scaled height of 14 when the view is
     * inflated.
     */
    private class TitleRowHolderBase extends BaseRowHolder {
        private TitleRowHolderBase() {
            super();
        }

        LinearLayout layout;
        TextView titleText;
        TextView sortText;
        View divider;
    }

    /**
     * Holder for the top-left corner cell built by buildRowView.
     */
    private class TitleHolder extends BaseRowHolder {
        private TitleHolder() {
            super();
        }

        LinearLayout layout;
        TextView label;
    }

    /**
     * rowIndex and columnIndex record the cell a view was inflated for; reuse code recreates the
     * view when either differs from the requested cell.
     */
    private class BaseRowHolder {
        private BaseRowHolder() {
        }

        int rowIndex;
        int columnIndex;
    }

    /**
     * Adapter that shows one value per data cell, chosen by the column's key, and turns header
     * taps into a three-step sort cycle.
     */
    private class SortableRowAdapter extends BaseRowAdapter {
        /**
         * Data-cell tap: row and column come from the view's rowTag and columnTag tags, parsed
         * from their string form, and the current scroll offset is saved so rebuildGrid can
         * restore it.
         */
        private View.OnClickListener cellClick = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (v != null) {
                    int nRow = Integer.parseInt(v.getTag(R.id.rowTag).toString());
                    int nCol = Integer.parseInt(v.getTag(R.id.columnTag).toString());

                    T_StockGridQuoteColumn objColumn = null;
                    // Stays -2 for negative columns, which makes onColumnClick do nothing, so such
                    // taps only reach the tracking call.
                    int nColOfItem = -2;
                    savedScrollX = tableView.getActualScrollX();
                    savedScrollY = tableView.getActualScrollY();
                    if (null == items) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    StockItem Data = items.get(nRow);
                    if (nCol >= 0) {
                        // getKeyColumn gives the column object whose click target decides the
                        // action, getKeyValue gives the key that selects the field.
                        objColumn = columnModel.getKeyColumn(nCol);
                        nColOfItem = columnModel.getKeyValue(nCol);
                    }

                    actionListener.trackCellClick(0, 0, nCol, Data);
                    onColumnClick(nColOfItem, objColumn, Data);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        /**
         * Data-cell long press. For the name column it falls back to the default column, and it
         * returns false for a locked row so the press is not consumed.
         */
        private View.OnLongClickListener cellLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v != null) {
                    int nRow = Integer.parseInt(v.getTag(R.id.rowTag).toString());
                    int nCol = Integer.parseInt(v.getTag(R.id.columnTag).toString());

                    StockItem data = items.get(nRow);

                    T_StockGridQuoteColumn objColumn = null;
                    if (nCol < 0) {
                        if (null != dataProvider && true == dataProvider.isPriceHidden() && !data.isAllowed()) {
                            return false;
                        }

                        objColumn = columnModel.getDefaultColumn();
                    } else {
                        objColumn = columnModel.getKeyColumn(nCol);
                    }
                    int nColOfItem = columnModel.getKeyValue(nCol);
                    onColumnLongClick(nColOfItem, objColumn, data);

                    return true;
                } else {
                    return false;
                }
            }
        };
        /**
         * Compares two items on the current sort column. nScale is -1 for descending, which flips
         * every result: with values 10 and 5, descending returns -1 and puts 10 first. Keys 24 and
         * 28 compare the text fields 100 and 177 as strings, treating a missing text on either
         * side as equal; other keys compare the numbers from sortValue. Any exception is logged
         * and counted as equal.
         */
        private Comparator<StockItem> sortComparator = new Comparator<StockItem>() {
            @Override
            public int compare(StockItem a, StockItem b) {
                try {
                    int nScale = (StockGridQuoteFragment.E_SortType.SORTTYPE_DESCENDING == sortType) ? (-1) : (1);
                    int nKeyId = columnModel.getKeyValue(sortColumnIndex);
                    if ((nKeyId == 24)) {
                        String strA = a.symbolInfo.getText(100);
                        String strB = b.symbolInfo.getText(100);
                        if ((null == strA) || (null == strB)) {
                            return 0;
                        } else {
                            return nScale * strA.compareTo(strB);
                        }
                    } else if (nKeyId == 28) {
                        String strA = a.symbolInfo.getText(177);
                        String strB = b.symbolInfo.getText(177);
                        if ((null == strA) || (null == strB)) {
                            return 0;
                        } else {
                            return nScale * strA.compareTo(strB);
                        }
                    } else {
                        // sortValue returns a primitive double that is boxed here and unboxed in
                        // the comparisons below.
                        Double dbA = sortValue(a);
                        Double dbB = sortValue(b);
                        if (dbA > dbB) {
                            return nScale;
                        } else if (dbA < dbB) {
                            return -nScale;
                        } else {
                            return 0;
                        }
                    }
                } catch (Exception ex) {
                    DebugLog.logException("RDLog", ex);
                    return 0;
                }
            }

            // Returns the number a row sorts on for the current key. For keys 0 to 3 and 5 to 21
            // it reads the same field the one-value cell displays, including the bid/ask
            // substitutions, so the order follows what is shown. Keys without a case return 0.0,
            // making all such rows equal.
            private double sortValue(StockItem item) {
                BidAskPresenter presenter = new BidAskPresenter(item.symbolInfo, item.extraInfo);
                int nKeyId = columnModel.getKeyValue(sortColumnIndex);
                double dbValue = 0.0;
                switch (nKeyId) {
                    case 0: {
                        int fieldId = 0;
                        // Field 83 replaces field 0 only when the presenter reports bid/ask and
                        // field 83 is non-zero, matching the cell's choice.
                        if (presenter.hasBidAsk() && 0.0 != item.symbolInfo.getValue(83)) {
                            fieldId = 83;
                        }
                        dbValue = item.symbolInfo.getValue(fieldId);
                    }
                    break;
                    case 1: {
                        int fieldId = 6;
                        if (presenter.hasBidAsk() && 0.0 != item.symbolInfo.getValue(83)) {
                            fieldId = 116;
                        }
                        dbValue = item.symbolInfo.getValue(fieldId);
                    }
                    break;
                    case 2: {
                        int fieldId = 7;
                        if (presenter.hasBidAsk() && 0.0 != item.symbolInfo.getValue(83)) {
                            fieldId = 117;
                        }
                        dbValue = item.symbolInfo.getValue(fieldId);
                    }
                    break;
                    case 3: {
                        int fieldId = 2;
                        // Index symbols sort on field 34, which is checked before the bid/ask
                        // case.
                        if (QuoteManager.isIndexSymbol(item.serviceId, item.symbolId)) {
                            fieldId = 34;
                        } else if (presenter.hasBidAsk() && 0.0 != item.symbolInfo.getValue(84)) {
                            fieldId = 84;
                        }
                        dbValue = item.symbolInfo.getValue(fieldId);
                    }
                    break;
                    case 4: {
                        // For index symbols field 33 is divided by 1 for service 122 and by 100
                        // otherwise: a stored 1500 sorts as 1500 for service 122 and as 15.0
                        // elsewhere.
                        if (QuoteManager.isIndexSymbol(item.serviceId, item.symbolId)) {
                            SymbolQuote indexQuote = item.symbolInfo;
                            if (item.serviceId == 122) {
                                dbValue = BigDecimal.valueOf(indexQuote.getValue(33) / 1.0D).doubleValue();
                            } else {
                                dbValue = BigDecimal.valueOf(indexQuote.getValue(33) / 100.0D).doubleValue();
                            }
                        } else {
                            dbValue = item.symbolInfo.getValue(1);
                        }
                    }
                    break;
                    case 5: {
                        dbValue = item.symbolInfo.getValue(12);
                    }
                    break;
                    case 6: {
                        dbValue = item.symbolInfo.getValue(14);
                    }
                    break;
                    case 7: {
                        dbValue = item.symbolInfo.getValue(13);
                    }
                    break;
                    case 8: {
                        dbValue = item.symbolInfo.getValue(15);
                    }
                    break;
                    case 9: {
                        dbValue = item.symbolInfo.getValue(10);
                    }
                    break;
                    case 10: {
                        dbValue = item.symbolInfo.getValue(11);
                    }
                    break;
                    case 11: {
                        dbValue = item.symbolInfo.getValue(8);
                    }
                    break;
                    case 12: {
                        dbValue = item.symbolInfo.getValue(9);
                    }
                    break;
                    case 13: {
                        dbValue = item.symbolInfo.getValue(82);
                    }
                    break;
                    case 14: {
                        dbValue = item.symbolInfo.getValue(3);
                    }
                    break;
                    case 15: {
                        dbValue = item.symbolInfo.getValue(32);
                    }
                    break;
                    case 16: {
                        dbValue = item.symbolInfo.getValue(57);
                    }
                    break;
                    case 17: {
                        dbValue = item.symbolInfo.getValue(53);
                    }
                    break;
                    case 18: {
                        dbValue = item.symbolInfo.getValue(85);
                    }
                    break;
                    case 19: {
                        dbValue = item.symbolInfo.getValue(86);
                    }
                    break;
                    case 20: {
                        dbValue = item.symbolInfo.getValue(87);
                    }
                    break;
                    case 21: {
                        dbValue = item.symbolInfo.getValue(88);
                    }
                    break;
                    case 22: {
                        dbValue = item.symbolInfo.getValue(89);
                    }
                    break;
                    case 23: {
                        dbValue = item.symbolInfo.getValue(50);
                    }
                    break;
                    case 26: {
                        dbValue = item.symbolInfo.getValue(150);
                    }
                    break;
                    // Only highlighted items get a real value: the difference between the numbers
                    // read from the display texts of fields 0 and 150. Other items, or a "-" in
                    // either text, get -Double.MAX_VALUE, so they sort last in descending order
                    // and first in ascending order.
                    case 27: {
                        if (item.highlighted) {
                            String strPBuy = item.symbolInfo.getDisplayText(0);
                            String strPSell = item.symbolInfo.getDisplayText(150);

                            if (strPBuy.equals("-") || strPSell.equals("-")) {
                                return -Double.MAX_VALUE;
                            } else {
                                return NumberUtil.getSymbol(strPBuy) - NumberUtil.getSymbol(strPSell);
                            }
                        } else {
                            dbValue = -Double.MAX_VALUE;
                        }
                    }
                    break;
                    default:
                        break;
                }
                return dbValue;
            }
        };
        /**
         * Header tap: the clicked view's tag is cast to the header holder to find the column.
         */
        private View.OnClickListener sortClick = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                TitleRowHolderBase holder = (TitleRowHolderBase) v.getTag();

                int nColId = holder.columnIndex;

                OnItemClickAction(nColId);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

            // Runs the sort cycle. Columns that are not sortable are ignored. The scroll offset
            // goes into restoreScrollX/Y for rebuildGrid to reapply. Choosing a new column resets
            // the type to default, so the first tap on any column sorts descending. Example:
            // tapping column 3 while column 5 is descending tracks order 2, toggles to descending
            // and sorts; the next tap on 3 tracks 1 and sorts ascending; the third tracks 0 and
            // returns to the provider's order.
            private void OnItemClickAction(int nColId) {

                if (false == columnModel.getKeyColumn(nColId).isSortable()) {
                    return;
                }
                restoreScrollX = tableView.getActualScrollX();
                restoreScrollY = tableView.getActualScrollY();

                if (sortColumnIndex != nColId) {
                    sortColumnIndex = nColId;
                    sortType = StockGridQuoteFragment.E_SortType.SORTTYPE_DEFAULT;
                }

                // Tracking reports the state before toggleSortDirection changes it.
                if (sortType.equals(StockGridQuoteFragment.E_SortType.SORTTYPE_DEFAULT)) {
                    actionListener.trackSortClick(1, 0, nColId, 2, null);
                } else if (sortType.equals(StockGridQuoteFragment.E_SortType.SORTTYPE_ASCENDING)) {
                    actionListener.trackSortClick(1, 0, nColId, 0, null);
                } else {
                    actionListener.trackSortClick(1, 0, nColId, 1, null);
                }
                toggleSortDirection();
                // Back to default: the sort state is cleared, subscriptions for the current items
                // are released while items still refers to them, and the grid is rebuilt from the
                // provider's order.
                if (sortType == StockGridQuoteFragment.E_SortType.SORTTYPE_DEFAULT) {
                    resetSort();

                    releaseSubscriptions();

                    rebuildGrid();
                } else {
                    // The progress dialog opened here is closed by dismissProgress inside
                    // applySort, which runs in this same call.
                    showProgress("");

                    StockGridQuoteFragment.SortState state = new StockGridQuoteFragment.SortState(sortColumnIndex, sortType);
                    actionListener.setSortState(state);
                    applySort(sortType, sortColumnIndex);
                }
            }
        };
        /**
         * Tap on a locked row's overlay: the tag is the row index that bindPriceRow stored,
         * checked against the list size before it is reported to the host.
         */
        private View.OnClickListener iconClick = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (view.getTag() == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                int idx = (Integer) view.getTag();
                if (actionListener != null) {
                    if (idx >= 0 && idx < items.size()) {
                        StockItem item = items.get(idx);
                        actionListener.onLockedItemClick(iWOWStockGridQuoteFragment.this, item.serviceId, item.symbolId);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };


        /**
         * Sorts a copy of items and hands it to the host through setSortedItems. rebuildGrid then
         * reloads items from dataProvider.getItems(), so the new order appears only through what
         * the host returns from that call. Subscriptions are released first because rebuildGrid
         * replaces the list they were made for.
         */
        private void applySort(StockGridQuoteFragment.E_SortType type, int columnIndex) {
            sortedItems = new ArrayList<>(items);
            try {
                Collections.sort(sortedItems, sortComparator);
            } catch (Exception ignored) {
            }

            actionListener.setSortedItems(sortedItems);
            dismissProgress();

            releaseSubscriptions();

            rebuildGrid();
        }

        // Cycles the sort order: default -> descending -> ascending -> default.
        private void toggleSortDirection() {
            if (sortType == StockGridQuoteFragment.E_SortType.SORTTYPE_DEFAULT) {
                sortType = StockGridQuoteFragment.E_SortType.SORTTYPE_DESCENDING;
            } else if (sortType == StockGridQuoteFragment.E_SortType.SORTTYPE_DESCENDING) {
                sortType = StockGridQuoteFragment.E_SortType.SORTTYPE_ASCENDING;
            } else if (sortType == StockGridQuoteFragment.E_SortType.SORTTYPE_ASCENDING) {
                sortType = StockGridQuoteFragment.E_SortType.SORTTYPE_DEFAULT;
            }
        }

        private SortableRowAdapter() {
            super();
        }

        /**
         * Every row, header included, is 36 scaled units tall.
         */
        @Override
        public int getHeight(int position) {
            return layoutHelper.scaleY(36.0);
        }

        /**
         * Column -1 and columns without a key column use the default column's scaled width;
         * without a default column every width is a fixed 67 pixels with no scaling.
         */
        @Override
        public int getWidth(int column) {
            if (null != columnModel.getDefaultColumn()) {
                if (-1 == column) {
                    return layoutHelper.scaleX(columnModel.getDefaultColumn().getWidth());
                }
                if (null != columnModel.getKeyColumn(column)) {
                    return layoutHelper.scaleX(columnModel.getKeyColumn(column).getWidth());
                }
                return layoutHelper.scaleX(columnModel.getDefaultColumn().getWidth());
            } else {
                return 67;
            }
        }

        @Override
        protected View buildSummaryRowView(int row, int col, View convertView, ViewGroup parent) {
            if (requestQueue != null && hasNewsColumn) {
                String signalIndex = String.format("", items.get(row).symbolId);
                SymbolListPacket signalData = requestQueue.getSymbolCategoryByKeyword((byte) 16, signalIndex);
                if (signalData != null) {
                    onSymbolListPacket(signalData);
                }
            }

            ChangeRowHolder holder;
            if (null != convertView) {
                holder = (ChangeRowHolder) convertView.getTag();
                if (Build.VERSION.RELEASE.compareTo("3") >= 0) {
                    if (holder.rowIndex != row || holder.columnIndex != col) {
                        convertView = (LayoutInflater.from(context)).inflate(R.layout.rowHeader, parent, false);
                        holder = createChangeHolder(row, col, convertView);
                    }
                }
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.rowHeader, parent, false);
                holder = createChangeHolder(row, col, convertView);
            }
            bindChangeRow(row, convertView, holder);
            return convertView;
        }

        /**
         * Number of data columns, taken from the column model's secondary keys.
         */
        @Override
        public int getColumnCount() {
            return columnModel.getSecondaryKeyCount();
        }

        /**
         * Reuses the recycled view only when its tag is a PriceRowHolder for the same cell;
         * otherwise it inflates a new one. The last argument is false, so a first bind never plays
         * the fade.
         */
        @Override
        protected View buildDataRowView(int row, int col, View convertView, ViewGroup parent) {
            PriceRowHolder holder;
            if (null != convertView && convertView.getTag() instanceof PriceRowHolder) {
                holder = (PriceRowHolder) convertView.getTag();
                if (Build.VERSION.RELEASE.compareTo("3") >= 0) {
                    if (holder.rowPosition != row || holder.columnPosition != col) {
                        convertView = (LayoutInflater.from(context)).inflate(R.layout.cell, parent, false);
                        holder = createPriceHolder(row, col, convertView);
                    }
                }
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.cell, parent, false);
                holder = createPriceHolder(row, col, convertView);
            }
            bindRowCells(row, col, convertView, holder, false);
            return convertView;
        }

        /**
         * Builds a header cell (row -1, column 0 or higher). A recycled view whose holder matches
         * the cell keeps it; any other view is replaced by a newly inflated one before the title
         * is bound.
         */
        @Override
        protected View buildTitleRowView(int row, int col, View convertView, ViewGroup parent) {
            SortTitleRowHolder holder;
            boolean isCreate = false;

            if (convertView != null) {
                BaseRowHolder dataHolder = (BaseRowHolder) convertView.getTag();
                isCreate = !(dataHolder.columnIndex == col && dataHolder.rowIndex == row);
                if (!isCreate) {
                    holder = (SortTitleRowHolder) convertView.getTag();
                } else {
                    holder = null;
                }
            } else {
                holder = null;
                isCreate = true;
            }
            if (isCreate) {
                holder = new SortTitleRowHolder();
                convertView = (LayoutInflater.from(context)).inflate(R.layout.sortColumnTitle, parent, false);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.headerLayout);
                holder.titleText = ((TextView) convertView.findViewById(R.id.valueText));
                holder.sortText = ((TextView) convertView.findViewById(R.id.secondText));
                holder.divider = convertView.findViewById(R.id.divider);
                holder.divider.getLayoutParams().height = layoutHelper.scaleY(14.0);
                holder.rowIndex = row;
                holder.columnIndex = col;
                convertView.setTag(holder);
            }

            if (null != holder) {
                bindSortTitle(col, holder);
            }
            return convertView;
        }

        /**
         * Row -1 gets no click or long-click listener, data rows get this adapter's listeners.
         * Binding happens only when the holder's exact class is PriceRowHolder, since the class
         * names are compared, and only for rows inside items. The flag is passed on as the fade
         * switch.
         */
        @Override
        public void bindRowCells(int nRow, int nCol, View itemView, Object data_ViewHolder, boolean isWrapTitle) {
            View.OnLongClickListener v_MouseListener = null;
            if (-1 == nRow) {
                itemView.setOnClickListener(null);
            } else {
                itemView.setOnClickListener(cellClick);
                v_MouseListener = cellLongClick;
            }
            itemView.setOnLongClickListener(v_MouseListener);

            if ((null != items) && (items.size() > nRow)) {
                StockItem data = items.get(nRow);
                if ((data_ViewHolder.getClass().getName()).equals(PriceRowHolder.class.getName())) {
                    bindPriceRow(nCol, nRow, itemView, (PriceRowHolder) data_ViewHolder, data, isWrapTitle);
                }
            }
        }

        /**
         * Binds a name-column cell. It uses the fragment-level listeners, which map column -1 to
         * the default column. The name is set to "-" before the data check, so a row with no item
         * shows a dash.
         */
        public void bindChangeRow(int row, View itemView, ChangeRowHolder holder) {
            if (-1 == row) {
                itemView.setOnClickListener(null);
                itemView.setOnLongClickListener(null);
            } else {
                itemView.setOnClickListener(cellClickListener);
                itemView.setOnLongClickListener(cellLongClickListener);
            }

            holder.nameText.setText("-");
            if (null == items || items.size() <= row) {
                return;
            }
            StockItem data = items.get(row);

            bindIconButton(data, holder.iconView, null);
            if (row == items.size()) {
                holder.nameText.setText("");
                holder.barView.setDisable(true);
                holder.barView.invalidate();
            } else {
                bindMarkers(data, holder);
                bindThreeBar(data, holder.barView);
                bindRegionIcon(data, holder.region);
                // cachedColumnWidth is written here on each bind; the value passed on as the width
                // is the scaled 36-unit row height.
                cachedColumnWidth = layoutHelper.scaleX(columnModel.getDefaultColumn().getWidth());
                int nWidth = layoutHelper.scaleY(36.0);

                bindNameText(data, holder.nameText, nWidth, false);
            }

        }

        /**
         * Binds one data cell by column key. Locked rows take the early path and still register
         * the symbol so data keeps arriving. Otherwise the key picks a field, formatter and color;
         * the fade runs only when the provider allows animation and this bind comes from a quote
         * update.
         */
        private void bindPriceRow(int columnIndex, int row, View view, PriceRowHolder holder, StockItem data, boolean isRefresh) {
            if (null == view || null == holder) {
                DebugLog.error("quotegrid", "null==ItemViev || null==data.m_memoryData || null==Data_ViewHolder");
                return;
            }

            // Locked path: dash text blurred with a radius equal to the text size, overlay tagged
            // with the row for iconClick, and the lock icon visible only in key-0 columns when the
            // provider enables it.
            if (null != dataProvider && true == dataProvider.isPriceHidden() && !data.isAllowed()) {
                holder.lockLayout.setVisibility(View.VISIBLE);
                holder.lockLayout.setTag(Integer.valueOf(row));
                holder.valueText.setText("-");

                float radius = holder.valueText.getTextSize();
                BlurMaskFilter blurFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
                holder.valueText.getPaint().setMaskFilter(blurFilter);

                if (columnModel.getKeyValue(columnIndex) != 0 || (false == dataProvider.isLockIconEnabled())) {
                    holder.lockIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                }

                // Service -15 rows are never registered here.
                if ((-15 != data.serviceId) && (null != requestQueue)) {
                    requestQueue.regSymbol(data.serviceId, data.symbolId);
                }

                return;
            }

            SymbolQuote symbolQuote = data.symbolInfo;
            if (null == symbolQuote) {
                holder.valueText.setText("-");
                return;
            }

            BidAskPresenter presenter = new BidAskPresenter(symbolQuote, data.extraInfo);
            ChangeFormatter formatter = new ChangeFormatter(data.symbolInfo);


            LinearLayout hold_layout = holder.layout;
            // The flash layout stays transparent; only fadeOutView makes it visible, for the
            // length of its animation.
            hold_layout.setAlpha(0);

            if ((null != dataProvider) && (dataProvider.shouldAnimateChanges()) && isRefresh) {
                fadeOutView(hold_layout);
            }
            holder.valueText.setBackgroundColor(0);
            holder.valueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);


            // The prefix icon is collapsed to zero size and margins on every bind because views
            // are recycled; keys 1 and 2 make it visible again.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.prefixIcon.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            holder.prefixIcon.getLayoutParams().height = 0;
            holder.prefixIcon.getLayoutParams().width = 0;
            holder.prefixIcon.setLayoutParams(layoutParams);
            holder.lockLayout.setVisibility(View.GONE);

            // threeBarHeight is the height limit and textViewFixHeight the width limit for
            // autofit: the column width minus 5 scaled units, reduced by another 20 for key 1 to
            // leave room for the icon.
            Integer threeBarHeight = layoutHelper.scaleY(36.0);
            Integer textViewFixHeight = getWidth(columnIndex) - layoutHelper.scaleX(5.0);


            // isPinned turns autofit on for the column, and getSortOrder is used as the text color
            // for the plain-text keys.
            boolean bShowAutoFit = columnModel.getKeyColumn(columnIndex).isPinned();
            int nTxColor = columnModel.getKeyColumn(columnIndex).getSortOrder();

            // Starting font size for autofit; key 0 raises it to 18.
            double dbFontSize = 15;
            switch (columnModel.getKeyValue(columnIndex)) {
                case 0: {
                    int fieldId = 0;
                    if (presenter.hasBidAsk() && 0.0 != symbolQuote.getValue(83)) {
                        fieldId = 83;
                    }
                    PriceTextView.bindPriceDefault(holder.valueText, symbolQuote, fieldId);
                    formatter.applyFormat(holder.valueText);
                    dbFontSize = 18;
                }
                break;
                case 1: {
                    int iconSize = layoutHelper.scaleY(14.0);
                    holder.prefixIcon.setVisibility(View.VISIBLE);
                    int fieldId;
                    if (presenter.hasBidAsk() && 0.0 != symbolQuote.getValue(83)) {
                        fieldId = 116;
                    } else {
                        fieldId = 6;
                    }
                    // The icon shrinks from 14 to 12 scaled units when the display text is longer
                    // than six characters: "123.45" keeps 14, "1,234.56" gets 12.
                    int size = symbolQuote.getDisplayText(fieldId).length() > 6 ? layoutHelper.scaleY(12.0) : iconSize;
                    PriceTextView.bindIconPriceDefault(holder.valueText, holder.prefixIcon, symbolQuote, fieldId, getActivity(), size);
                    textViewFixHeight = textViewFixHeight - layoutHelper.scaleY(20.0);
                }
                break;
                case 2: {
                    holder.prefixIcon.setVisibility(View.VISIBLE);
                    int fieldId = 7;
                    if (presenter.hasBidAsk() && 0.0 != symbolQuote.getValue(83)) {
                        fieldId = 117;
                    }
                    PriceTextView.bindIconPriceDefault(holder.valueText, holder.prefixIcon, symbolQuote, fieldId, getActivity(), layoutHelper.scaleY(14.0));
                }
                break;
                case 3: {
                    // Index symbols show field 34 in yellow, as a ratio of its rounded value for
                    // service 16 and in K/M volume form otherwise. Other symbols show field 84 in
                    // cyan when bid/ask applies and field 84 is non-zero, else field 2 colored by
                    // the state in field 40.
                    if (QuoteManager.isIndexSymbol(data.serviceId, data.symbolId)) {
                        holder.valueText.setTextColor(SymbolColors.colorYellow);
                        if (data.serviceId == 16) {
                            VolumeTextUtil.setRatioText(holder.valueText, symbolQuote.getRoundedValue(34));
                        } else {
                            VolumeTextUtil.setKMVolume(holder.valueText, symbolQuote.getDisplayText(34));
                        }
                    } else {
                        String szVolumeValue;
                        if (presenter.hasBidAsk() && 0.0 != symbolQuote.getValue(84)) {
                            szVolumeValue = symbolQuote.getDisplayText(84);
                            if (!szVolumeValue.equals("-")) {
                                szVolumeValue = "" + szVolumeValue;
                            }
                            holder.valueText.setTextColor(SymbolColors.colorCyan);
                        } else {
                            szVolumeValue = symbolQuote.getDisplayText(2);
                            holder.valueText.setTextColor(SymbolColors.getStateColor((int) symbolQuote.getValue(40)));
                        }
                        VolumeTextUtil.setKMVolume(holder.valueText, szVolumeValue);
                    }
                }
                break;
                case 4: {
                    // Index symbols are yellow and use divided text, with K/M formatting only for
                    // service 122; other symbols show field 1 in cyan with K/M formatting.
                    if (QuoteManager.isIndexSymbol(data.serviceId, data.symbolId)) {
                        holder.valueText.setTextColor(SymbolColors.colorYellow);
                        if (data.serviceId == 122) {
                            VolumeTextUtil.setKMVolume(holder.valueText, symbolQuote.getDividedText(1, ""));
                        } else {
                            holder.valueText.setText(symbolQuote.getDividedText(100, ""));
                        }
                    } else {
                        holder.valueText.setTextColor(SymbolColors.colorCyan);
                        VolumeTextUtil.setKMVolume(holder.valueText, symbolQuote.getDisplayText(1));
                    }
                }
                break;
                case 5: {
                    PriceTextView.bindPriceDefault(holder.valueText, symbolQuote, 12);
                    presenter.applyChangeColor(holder.valueText);
                    formatter.applyFormat(holder.valueText);
                }
                break;
                case 6: {
                    PriceTextView.bindPriceDefault(holder.valueText, symbolQuote, 14);
                    presenter.applyChangeColor(holder.valueText);
                    formatter.applyFormat(holder.valueText);
                }
                break;
                case 7: {
                    holder.valueText.setTextColor(nTxColor);
                    VolumeTextUtil.setKMVolume(holder.valueText, symbolQuote.getDisplayText(13));
                }
                break;
                case 8: {
                    holder.valueText.setTextColor(nTxColor);
                    VolumeTextUtil.setKMVolume(holder.valueText, symbolQuote.getDisplayText(15));
                }
                break;
                case 9: {
                    PriceTextView.bindPriceDefault(holder.valueText, symbolQuote, 10);
                }
                break;
                case 10: {
                    PriceTextView.bindPriceDefault(holder.valueText, symbolQuote, 11);
                }
                break;
                case 11: {
                    holder.valueText.setTextColor(nTxColor);
                    holder.valueText.setText(symbolQuote.getDisplayText(8));
                }
                break;
                case 12: {
                    PriceTextView.bindPriceDefault(holder.valueText, symbolQuote, 9);
                }
                break;
                case 13: {
                    PriceTextView.bindPriceDefault(holder.valueText, symbolQuote, 82);
                }
                break;
                case 14: {
                    PriceTextView.bindPriceDefault(holder.valueText, symbolQuote, 3);
                }
                break;
                case 15: {
                    holder.valueText.setTextColor(nTxColor);
                    holder.valueText.setText(symbolQuote.getDisplayText(32));
                }
                break;
                // A value whose absolute value is zero, including -0.0, shows "0"; a missing field
                // shows "-".
                case 16: {
                    holder.valueText.setTextColor(nTxColor);
                    DecimalFormat format = new DecimalFormat("#####.######");
                    format.applyPattern("");
                    if (symbolQuote.hasField(57)) {
                        double dAverageValue = symbolQuote.getValue(57);
                        if (0.0 == Math.abs(dAverageValue)) {
                            holder.valueText.setText("0");
                        } else {
                            holder.valueText.setText(format.format(dAverageValue));
                        }
                    } else {
                        holder.valueText.setText("-");
                    }
                }
                break;
                // "0" and "-" both become "0%", and any other text gets "%" appended, so "3.25"
                // shows as "3.25%".
                case 17: {
                    holder.valueText.setTextColor(nTxColor);
                    if (symbolQuote.hasField(53)) {
                        String szResult = symbolQuote.getFormattedValue(53);
                        if (szResult.equals("0") || szResult.equals("-")) {
                            szResult = "0%";
                        } else {
                            szResult = szResult + "%";
                        }
                        holder.valueText.setText(szResult);
                    } else {
                        holder.valueText.setText("-");
                    }
                }
                break;
                case 18: {
                    holder.valueText.setTextColor(nTxColor);
                    holder.valueText.setText(symbolQuote.getDisplayText(85));
                }
                break;
                case 19: {
                    holder.valueText.setTextColor(nTxColor);
                    DecimalFormat format = new DecimalFormat("#####.#######");
                    // Two fixed decimals: 7.5 is shown as "7.50"; a missing field shows "-".
                    format.applyPattern("0.00");
                    if (symbolQuote.hasField(86)) {
                        double dbResult = symbolQuote.getValue(86);
                        holder.valueText.setText(format.format(dbResult));
                    } else {
                        holder.valueText.setText("-");
                    }
                }
                break;
                case 20: {
                    holder.valueText.setTextColor(nTxColor);
                    holder.valueText.setText(symbolQuote.getDisplayText(87));
                }
                break;
                // Text with a dot and more than three characters loses its last three characters,
                // so "12.3456" is shown as "12.3".
                case 21: {
                    holder.valueText.setTextColor(nTxColor);
                    String str = symbolQuote.getDisplayText(88);
                    if (str.contains(".") && str.length() > 3) {
                        str = str.substring(0, str.length() - 3);
                    }
                    holder.valueText.setText(str);
                }
                break;
                // Percentage between a linked symbol's stored price and this row's field 86.
                // symbolIdMap and targetPrices are filled by onSymbolListPacket and
                // handleQuoteUpdate under the linked id plus the "target_final_price" suffix. A
                // row without a link, a zero on either side, or a field-50 status other than 34,
                // 35, 74 or 75 shows a gray dash.
                case 22: {
                    String mappedSymbolId = symbolIdMap.get(data.symbolId);
                    if (mappedSymbolId == null) {
                        holder.valueText.setText("          -");
                        holder.valueText.setTextColor(SymbolColors.colorLightGray);
                        break;
                    }
                    String priceKey = mappedSymbolId + "target_final_price";
                    double marketStatus = symbolQuote.getValue(50);
                    Double storedTargetPrice = targetPrices.get(priceKey);
                    double targetPrice = storedTargetPrice != null ? storedTargetPrice : 0.0;
                    String szBasePrice = symbolQuote.getFormattedValue(86);
                    double basePrice;
                    if (szBasePrice != null && !szBasePrice.equals("-")) {
                        basePrice = NumberUtil.getSymbol(szBasePrice);
                    } else {
                        basePrice = 0.0;
                    }
                    if (0.0 != targetPrice && 0.0 != basePrice) {
                        double percent;
                        boolean hasPercent;
                        // Example: target 110 and base 100 give 10 for status 34 or 74 and -10 for
                        // status 35 or 75.
                        if (marketStatus == 34.0 || marketStatus == 74.0) {
                            percent = 100.0 * (targetPrice / basePrice - 1.0);
                            hasPercent = true;
                        } else if (marketStatus == 35.0 || marketStatus == 75.0) {
                            percent = (1.0 - targetPrice / basePrice) * 100.0;
                            hasPercent = true;
                        } else {
                            holder.valueText.setText("                     -");
                            holder.valueText.setTextColor(SymbolColors.colorLightGray);
                            percent = 0.0;
                            hasPercent = false;
                        }
                        if (hasPercent) {
                            // Rounded half-up to six places; the text shows the absolute value, so
                            // only the color tells the sign: green below zero, red above, gray for
                            // exactly zero. 10.000000000000009 is shown as "10.0%".
                            BigDecimal decimal = new BigDecimal(percent).setScale(6, 4);
                            int percentColor;
                            if (0.0 > decimal.doubleValue()) {
                                holder.valueText.setText("" + Math.abs(decimal.doubleValue()) + "%");
                                percentColor = SymbolColors.colorBrightGreen;
                            } else if (decimal.doubleValue() != 0.0) {
                                holder.valueText.setText("" + Math.abs(decimal.doubleValue()) + "%");
                                percentColor = SymbolColors.colorRed;
                            } else {
                                holder.valueText.setText("          0%");
                                percentColor = SymbolColors.colorLightGray;
                            }
                            holder.valueText.setTextColor(percentColor);
                        }
                    } else {
                        holder.valueText.setText("          -");
                        holder.valueText.setTextColor(SymbolColors.colorLightGray);
                    }
                    // Unlike the other keys, this column is left-aligned, matching the padded text
                    // above.
                    holder.valueText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                break;
                case 23: {
                    holder.valueText.setTextColor(nTxColor);
                    holder.valueText.setText(symbolQuote.getMarketCategoryText());
                }
                break;
                case 24: {
                    holder.valueText.setTextColor(nTxColor);
                    String szTimeDisplay = symbolQuote.getText(100);
                    if (szTimeDisplay.isEmpty()) {
                        holder.valueText.setText("-");
                    } else {
                        holder.valueText.setText(szTimeDisplay);
                    }
                }
                break;
                // Only highlighted items show field 150; the others show a gray dash.
                case 26: {
                    if (data.highlighted) {
                        PriceTextView.bindPriceDefault(holder.valueText, data.symbolInfo, 150);
                    } else {
                        holder.valueText.setText("-");
                        holder.valueText.setTextColor(SymbolColors.colorLightGray);
                    }
                }
                break;
                // Highlighted items show the difference between the numbers read from the display
                // texts of fields 0 and 150: red when positive, green when negative, gray when
                // zero. The decimal count comes from RecordParser.mapCategory of field 36, with 2
                // when that is negative. A "-" in either text or a row that is not highlighted
                // shows a gray dash.
                case 27: {
                    int colorNew = SymbolColors.colorLightGray;
                    String szDiff = "-";

                    if (data.highlighted) {
                        String szValueBuyPrice = symbolQuote.getDisplayText(0);
                        String szValueSellPrice = symbolQuote.getDisplayText(150);

                        if (!szValueBuyPrice.equals("-") && !szValueSellPrice.equals("-")) {
                            double resultDiffClc = NumberUtil.getSymbol(szValueBuyPrice) - NumberUtil.getSymbol(szValueSellPrice);
                            if (resultDiffClc > 0d) {
                                colorNew = SymbolColors.colorRed;
                            } else if (resultDiffClc < 0d) {
                                colorNew = SymbolColors.colorBrightGreen;
                            }
                            byte digits = RecordParser.mapCategory((byte) (int) symbolQuote.getValue(36));
                            byte decimals = digits < 0 ? (byte) 2 : digits;
                            szDiff = String.format(Locale.getDefault(), "%." + (int) decimals + "", Double.valueOf(resultDiffClc));
                        }
                    }

                    holder.valueText.setText(szDiff);
                    holder.valueText.setTextColor(colorNew);
                }
                break;
                case 28: {
                    holder.valueText.setTextColor(nTxColor);
                    String szTableSymbolNo = symbolQuote.getText(177);
                    if (null == szTableSymbolNo || szTableSymbolNo.isEmpty()) {
                        holder.valueText.setText("-");
                    } else {
                        holder.valueText.setText(szTableSymbolNo);
                    }
                }
                break;
                default:
                    break;
            }

            // Autofit runs after the text is set so it sizes the final string within the width and
            // height limits, starting at dbFontSize with 8 as the smallest size.
            if (true == bShowAutoFit) {
                TextSizer.applyTextSize(layoutHelper, holder.valueText, textViewFixHeight, threeBarHeight, dbFontSize, 8.0);
            }
        }

        /**
         * Inflated cells start with a transparent flash layout and a lock overlay wired to
         * iconClick; the holder is stored as the view's tag for reuse checks.
         */
        private PriceRowHolder createPriceHolder(int row, int col, View view) {
            PriceRowHolder holder = new PriceRowHolder();
            holder.prefixIcon = (ImageView) view.findViewById(R.id.prefixIcon);
            holder.layout = (LinearLayout) view.findViewById(R.id.flashLayout);
            holder.layout.setAlpha(0.0F);
            holder.valueText = (TextView) view.findViewById(R.id.valueText);
            holder.rowPosition = row;
            holder.columnPosition = col;
            holder.lockLayout = (RelativeLayout) view.findViewById(R.id.lockLayout);
            holder.lockIcon = (ImageView) view.findViewById(R.id.lockIcon);
            holder.lockLayout.setOnClickListener(iconClick);
            view.setTag(holder);
            return holder;
        }

        /**
         * The marker icon and the bulletin icon both use bulletinClickListener (page 34), while
         * the type icon uses markerClickListener (page 13). The bar colors are green, gray and
         * red, in that order.
         */
        private ChangeRowHolder createChangeHolder(int row, int col, View view) {
            ChangeRowHolder holder = new ChangeRowHolder();
            holder.region = (ImageView) view.findViewById(R.id.regionIcon);
            layoutHelper.adaptView(holder.region);
            holder.nameText = (TextView) view.findViewById(R.id.singleNameText);
            holder.markerView = (ImageView) view.findViewById(R.id.markerIcon);
            holder.markerView.setOnClickListener(bulletinClickListener);
            holder.bulletinView = (ImageView) view.findViewById(R.id.bulletinIcon);
            holder.bulletinView.setOnClickListener(bulletinClickListener);
            holder.layout2 = (LinearLayout) view.findViewById(R.id.nameLayout);
            holder.iconView = (ImageView) view.findViewById(R.id.typeIcon);
            layoutHelper.adaptView(holder.iconView);
            holder.iconView.setOnClickListener(markerClickListener);
            holder.barView = (ThreeBarView) view.findViewById(R.id.threeBar);
            holder.barView.setColors(SymbolColors.colorBrightGreen, SymbolColors.colorLightGray, SymbolColors.colorRed);
            layoutHelper.adaptView(holder.barView);
            holder.rowIndex = row;
            holder.columnIndex = col;
            view.setTag(holder);
            return holder;
        }

        /**
         * The header listener is set on every bind. The current sort column shows its name plus
         * the sort type's label when that label is not empty. Other columns show only their name;
         * an out-of-range column is logged and keeps whatever text the recycled view had.
         */
        private void bindSortTitle(int col, SortTitleRowHolder holder) {
            holder.layout.setOnClickListener(sortClick);
            layoutHelper.adaptView(holder.layout);
            if (sortColumnIndex == col) {
                holder.titleText.setText(columnModel.getKeyColumn(sortColumnIndex).getName());
                if (!sortType.value.isEmpty()) {
                    holder.sortText.setText(sortType.value);
                    holder.sortText.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                if (col >= columnModel.getSecondaryKeyCount() || col < 0) {
                    DebugLog.error("RDLOG", "[SGQFr][vDrawViewHolder_TitleRight]col=" + col);
                    return;
                }
                holder.titleText.setText(columnModel.getKeyColumn(col).getName());
            }
            holder.sortText.setVisibility(View.GONE);
        }
    }


    /**
     * Supplies the popup's menu items from the host, using the status that getItemStatus gives for
     * the symbol.
     */
    private FunctionChange_PopupWindow.ItemProvider functionProvider = new FunctionChange_PopupWindow.ItemProvider() {
        @Override
        public ArrayList<CategoryItem> queryItems(byte serviceId, String symbolId, int status) {
            return dataProvider.getFunctionItems(serviceId, symbolId, status);
        }
    };
    /**
     * A chosen popup item opens that action's page for the symbol.
     */
    private FunctionChange_PopupWindow.SelectListener functionListener = new FunctionChange_PopupWindow.SelectListener() {
        @Override
        public void onItemChosen(byte serviceId, String symbolId, int action) {
            actionListener.openPage(serviceId, symbolId, action);
        }
    };

    /**
     * Gives GridSelectionHelper2 the row count and a "serviceId_symbolId" key per row, with null
     * past the end or for a null item.
     */
    private GridSelectionHelper2.KeyProvider gridDataSource = new GridSelectionHelper2.KeyProvider() {
        @Override
        public int count() {
            return (items == null) ? (0) : (items.size());
        }

        @Override
        public String itemAt(int index) {
            if (null == items) {
                return null;
            } else {
                if (index >= items.size()) {
                    return null;
                } else {
                    StockItem data = items.get(index);
                    if (null == data) {
                        return null;
                    } else {
                        return Byte.toString(data.serviceId) + "_" + data.symbolId;
                    }
                }
            }
        }
    };

    /**
     * Called by GridSelectionHelper2 with a row position. For a row inside items whose key is not
     * yet loaded, it registers the symbol, resets the item's countdown, attaches the current quote
     * and market status, marks service-16 items highlighted, and queues the row with null fields
     * for a full rebind. It returns true only in that case; loaded rows, out-of-range positions
     * and a missing queue or helper give false.
     */
    private GridSelectionHelper2.GridItemUpdater cellClickHandler = new GridSelectionHelper2.GridItemUpdater() {
        // Holds the last item handled; it is shared between calls.
        StockItem item = null;

        @Override
        public boolean isVisible(int position) {
            if ((0 <= position) && (position < items.size())) {
                if (requestQueue == null) {
                    return false;
                }

                if (null == cacheManager) {
                    return false;
                }

                item = items.get(position);
                String itemKey = cacheManager.keyOf(item);
                if (!cacheManager.isLoaded(itemKey)) {
                    requestQueue.regSymbol(item.serviceId, item.symbolId);

                    item.resetCountdown();
                    item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));

                    item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));
                    if (item.serviceId == 16) {
                        item.highlighted = true;
                    }

                    // The null value asks flushPendingRows to rebind the whole row;
                    // handleQuoteUpdate replaces a null entry with a field list if an update
                    // arrives first.
                    synchronized (pendingRows) {
                        pendingRows.put(itemKey, null);
                        return true;
                    }
                }
            }
            return false;
        }

    };
    private ItemListProvider itemListProvider = new ItemListProvider() {
        @Override
        public ArrayList<StockItem> getItems() {
            return items;
        }
    };

    /**
     * Rows currently shown, as returned by the provider; set to null at the start of each
     * rebuildGrid and replaced when it loads.
     */
    private ArrayList<StockItem> items;
    /**
     * News received for the grid; matchNewsToItems keeps the entries whose symbol matches a row in
     * filteredNews.
     */
    private ArrayList<FDCNewsItem> newsItems;
    private ArrayList<FDCNewsItem> filteredNews;
    private GridDataProvider dataProvider;
    private GridActionListener actionListener;
    private IconProvider parentCallback = null;
    /**
     * Sent with tracking calls; headerClickListener sets it to 1 when the column width array has
     * nine entries and to 0 otherwise.
     */
    private int displayMode = 0;
    private Context context = null;
    private SharedPreferences prefs = null;
    private Thread refreshThread = null;

    /**
     * Loop flag for run; set before the thread starts in onDataReady and cleared in
     * onQuoteDisconnected.
     */
    private boolean refreshing = false;
    /**
     * Item key to changed field ids waiting for the next flush, where null means rebind the whole
     * row. Its monitor also guards rowIndexMap writes.
     */
    private volatile HashMap<String, ArrayList<Integer>> pendingRows = new HashMap<>();
    /**
     * Item key to row index, rebuilt on each rebuildGrid. It also holds extra keys for linked
     * symbols and for items whose service id is switched, so updates under those keys reach the
     * same row.
     */
    private HashMap<String, Integer> rowIndexMap = new HashMap<>();
    /**
     * Linked symbol id plus "target_final_price" to that symbol's last price; column 22 divides it
     * by the row's field 86.
     */
    private HashMap<String, Double> targetPrices = new HashMap<>();
    /**
     * Row symbol key from a symbol-list packet to the linked symbol id that column 22 looks up.
     */
    private HashMap<String, String> symbolIdMap = new HashMap<>();
    /**
     * "serviceId_symbolId" keys of linked symbols registered by onSymbolListPacket;
     * releaseSubscriptions unregisters and clears them.
     */
    private ArrayList<String> subscribedKeys = new ArrayList<>();

    private TableFixHeaders tableView = null;
    private BaseRowAdapter rowAdapter = null;
    private ImageButton backButton = null;
    private TextView titleView = null;
    /**
     * -1 means no icon; rebuildGrid also skips 0.
     */
    private int emptyIconRes = -1;
    private LinearLayout emptyView = null;
    private FunctionChange_PopupWindow functionPopup = null;
    private ScaledScreenAdapter layoutHelper = null;
    private Integer cachedColumnWidth = null;
    private QuoteColumns columnModel = null;
    /**
     * Created once by rebuildGrid and kept across rebuilds until onQuoteDisconnected drops it; its
     * loaded set records which rows have been registered.
     */
    private GridSelectionHelper2 cacheManager = null;
    /**
     * Rows that bindRow has already handled; the first time a row is added the whole table is
     * notified.
     */
    ArrayList renderedRows = new ArrayList<>();
    private boolean initialized = false;


    /**
     * Offset saved by cell taps, reapplied and reset to zero by the next rebuildGrid.
     */
    private int savedScrollX = 0;
    private int savedScrollY = 0;

    private boolean hasNewsColumn = false;
    private StockGridQuoteFragment.E_SortType sortType = StockGridQuoteFragment.E_SortType.SORTTYPE_DEFAULT;
    /**
     * -2 means no sort column.
     */
    int sortColumnIndex = -2;
    private ArrayList<StockItem> sortedItems = null;
    private UnShakableProgressDialog progressDialog = null;
    /**
     * Offset saved by sort taps; rebuildGrid applies it after savedScrollX/Y, so it wins when both
     * are set.
     */
    int restoreScrollX = 0;
    int restoreScrollY = 0;
    /**
     * Reset in onDataReady; odd counts show the second half of the columns in two-row mode.
     */
    private int clickCount = 0;
    /**
     * Arrow of the most recently inflated corner cell; buildRowView replaces it on each inflate.
     */
    private ImageView sortIcon = null;

    /**
     * Corner or title tap: width becomes the sum of the entries of the array tableView.J()
     * returns. In two-row mode odd taps scroll right by that width with a back arrow and report
     * direction 5, even taps scroll to 0 with a forward arrow and report 4. The empty-state button
     * asks the host to refresh instead.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int width = 0;
            if (v.getId() == R.id.headerLayout) {
                clickCount++;
                for (int i = 0; i < tableView.J().length; i++) {
                    width += tableView.J()[i];
                }
                if (tableView.J().length - 1 == 8) {
                    displayMode = 1;
                } else {
                    displayMode = 0;
                }
                if (dataProvider.isTwoRowMode()) {
                    int dir = -1;
                    if (clickCount % 2 == 1) {
                        dir = 5;
                        sortIcon.setImageResource(R.drawable.arrowBack);
                        tableView.scrollTo(width, tableView.getActualScrollY());
                    } else {
                        dir = 4;
                        sortIcon.setImageResource(R.drawable.arrowForward);
                        tableView.scrollTo(0, tableView.getActualScrollY());
                    }
                    actionListener.trackHeaderClick(1, displayMode, -1, dir, null);
                }
            } else if (v.getId() == R.id.emptyButton) {
                actionListener.onEmptyRefreshClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Name-column tap: for column -1 it uses the default column and key -1, and ignores locked
     * rows when prices are hidden. For other columns the key stays -2, so only the tracking call
     * happens.
     */
    private View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v != null) {
                int nRow = Integer.parseInt(v.getTag(R.id.rowTag).toString());
                int nCol = Integer.parseInt(v.getTag(R.id.columnTag).toString());

                T_StockGridQuoteColumn objColumn = null;
                int nColOfItem = -2;
                savedScrollX = tableView.getActualScrollX();
                savedScrollY = tableView.getActualScrollY();

                if (null == items) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                StockItem Data = items.get(nRow);
                if (nCol < 0) {
                    if (null != dataProvider && true == dataProvider.isPriceHidden() && !Data.isAllowed()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    objColumn = columnModel.getDefaultColumn();
                    nColOfItem = -1;
                }

                actionListener.trackSymbolClick(0, displayMode, Data);
                onColumnClick(nColOfItem, objColumn, Data);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    };
    /**
     * Long-press counterpart of cellClickListener. It also saves the scroll offset, and it returns
     * false for locked rows and when items is null, so the press is not consumed.
     */
    private View.OnLongClickListener cellLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v != null) {
                int nRow = Integer.parseInt(v.getTag(R.id.rowTag).toString());
                int nCol = Integer.parseInt(v.getTag(R.id.columnTag).toString());

                T_StockGridQuoteColumn objColumn = null;
                int nColOfItem = -2;
                savedScrollX = tableView.getActualScrollX();
                savedScrollY = tableView.getActualScrollY();
                if (null == items) {
                    return false;
                }

                StockItem data = items.get(nRow);
                if (nCol < 0) {
                    if (null != dataProvider && true == dataProvider.isPriceHidden() && !data.isAllowed()) {
                        return false;
                    }

                    objColumn = columnModel.getDefaultColumn();
                    nColOfItem = -1;
                }
                onColumnLongClick(nColOfItem, objColumn, data);
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Runs on the looper of the thread that created the fragment: 100 comes from the refresh loop
     * and flushes queued rows, 101 comes from clearItemAlert and tells the host the items changed.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    flushPendingRows();
                }
                break;
                case 101: {
                    actionListener.onItemsChanged(items);
                }
                break;
                default: {
                    super.handleMessage(msg);
                }
            }
        }
    };


    /**
     * Reloads everything from the provider. With no provider it returns with items null. Otherwise
     * it matches news, tells the host, copies the sort state, shows the empty view or the table,
     * rebuilds rowIndexMap under the pendingRows lock, starts the helper, installs a fresh
     * adapter, restores scroll and flushes pending rows. scrollToSortColumn runs after the
     * restores, so a non-zero scroll column overrides the restored horizontal offset.
     */
    private void rebuildGrid() {
        ArrayList<StockItem> sortItems;
        if (items != null) {
            items = null;
        }
        if (dataProvider == null) {
            return;
        }

        sortItems = new ArrayList<StockItem>();
        items = dataProvider.getItems();
        if (newsItems != null) {
            matchNewsToItems(newsItems, items);
        }
        if (null != actionListener) {
            actionListener.onItemsLoaded(items);
        }
        if (null != items) {
            Iterator<StockItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                StockItem obj = iterator.next();
                sortItems.add(obj);
            }
        }
        sortedItems = sortItems;
        if (dataProvider.getSortState() != null) {
            sortColumnIndex = dataProvider.getSortState().column;
            sortType = dataProvider.getSortState().sortType;
        } else {
            sortColumnIndex = -2;
            sortType = StockGridQuoteFragment.E_SortType.SORTTYPE_DEFAULT;
        }

        if (items == null) {
            return;
        }

        // The empty view is shown only when the provider allows an empty state and there are no
        // rows; the back button then shows the provider's icon when one was given.
        if (dataProvider.isEmptyState() && items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            if ((-1 != emptyIconRes) && (0 != emptyIconRes)) {
                backButton.setImageResource(emptyIconRes);
            }
            tableView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            tableView.setVisibility(View.VISIBLE);
        }
        int nDataRowCount = items.size();

        synchronized (pendingRows) {
            rowIndexMap.clear();
            StockItem data;
            for (int i = 0; i < nDataRowCount; i++) {
                data = items.get(i);
                String strKey = data.serviceId + "_" + data.symbolId;
                rowIndexMap.put(strKey, i);
            }
        }

        // Becomes true once any key-22 column appears and is not reset here, so later rebuilds
        // keep the symbol-list lookups in buildSummaryRowView.
        for (int j = 0; j < columnModel.getSecondaryKeyCount(); j++) {
            if (columnModel.getKeyValue(j) == 22) {
                hasNewsColumn = true;
                break;
            }
        }

        // A list of more than 1024 rows at first creation sets the helper's interval to 500 ms;
        // the setting is kept across rebuilds because the helper is reused.
        if (cacheManager == null) {
            cacheManager = new GridSelectionHelper2(0, gridDataSource, cellClickHandler);
            if (nDataRowCount > 1024) {
                cacheManager.setIntervalMs(500L);
            }
        }
        cacheManager.start();

        rowAdapter = null;

        if (dataProvider.useDualColumns()) {
            rowAdapter = new DualColumnRowAdapter();
        } else {
            rowAdapter = new SortableRowAdapter();
        }

        tableView.setAdapter(rowAdapter);

        if ((0 != savedScrollX) || (0 != savedScrollY)) {
            tableView.scrollTo(savedScrollX, savedScrollY);
            savedScrollX = 0;
            savedScrollY = 0;
        }

        if ((0 != restoreScrollX) || (0 != restoreScrollY)) {
            tableView.scrollTo(restoreScrollX, restoreScrollY);
            restoreScrollX = 0;
            restoreScrollY = 0;
        }

        scrollToSortColumn();

        if (null != rowAdapter) {
            rowAdapter.notifyDataSetChanged();
            flushPendingRows();
        }
    }

    /**
     * Queues the update for the UI, then forwards it to the host.
     */
    @Override
    public void onSymbolsChanged(final byte serviceId, final String symbolId, final ArrayList<Integer> vstrFieldKey) {
        handleQuoteUpdate(serviceId, symbolId, vstrFieldKey);

        if (this.actionListener != null) {
            this.actionListener.onSymbolUpdated(serviceId, symbolId, vstrFieldKey);
        }
    }

    /**
     * Synchronized on the fragment, so concurrent callbacks merge one at a time. A non-empty
     * update for a selected row first clears its alert. Field ids are then merged into
     * pendingRows, and when the key is a linked symbol its current price is stored for column 22.
     */
    private synchronized void handleQuoteUpdate(final byte serviceId, final String symbolId, final ArrayList<Integer> vstrFieldKey) {
        if (pendingRows == null) {
            return;
        }
        String itemKey = serviceId + "_" + symbolId;

        if (vstrFieldKey.size() > 0) {
            Integer idx = rowIndexMap.get(itemKey);
            if (idx != null) {
                int index = idx;
                if (items != null && index >= 0 && index < items.size()) {
                    StockItem name = items.get(index);
                    if (name.selected) {
                        clearItemAlert(name);
                    }
                }
            }
        }

        synchronized (pendingRows) {
            // A missing or null entry takes the incoming list as it is; an existing list gets the
            // new ids appended, duplicates included, since bindRow only checks whether field 1 is
            // present.
            if (pendingRows.get(itemKey) == null) {
                pendingRows.put(itemKey, vstrFieldKey);
            } else {
                ArrayList<Integer> pendingFields = pendingRows.get(itemKey);
                if (pendingFields != null) {
                    pendingFields.addAll(vstrFieldKey);
                    pendingRows.put(itemKey, pendingFields);
                }
            }
        }

        // Linked symbols store their field-0 price; a missing quote or a "-" stores 0.0, which
        // makes column 22 show a dash.
        if (subscribedKeys.contains(itemKey)) {
            String lastUpdate = symbolId + "target_final_price";
            String currentPrice = null;
            SymbolQuote quote = requestQueue.getData(serviceId, symbolId);
            if (quote != null) {
                currentPrice = quote.getFormattedValue(0);
            }
            double displayText = 0.0D;
            if (currentPrice != null && !currentPrice.equals("-")) {
                displayText = NumberUtil.getSymbol(currentPrice);
            }

            if (targetPrices.get(lastUpdate) != null) {
                targetPrices.remove(lastUpdate);
                targetPrices.put(lastUpdate, displayText);
            } else {
                targetPrices.put(lastUpdate, displayText);
            }

        }
    }

    /**
     * Keeps each news item once for every row with the same symbol id, so a symbol listed twice
     * adds its news twice. filteredNews is reused and cleared on each call.
     */
    private void matchNewsToItems(ArrayList<FDCNewsItem> vFDCSrc, ArrayList<StockItem> vStockItem) {
        if (filteredNews == null) {
            filteredNews = new ArrayList<FDCNewsItem>();
        } else {
            filteredNews.clear();
        }
        if (vFDCSrc != null && vStockItem != null) {
            for (int i = 0; i < vFDCSrc.size(); i++) {
                for (int j = 0; j < vStockItem.size(); j++) {
                    String symbol = vFDCSrc.get(i).getSymbol();
                    if (symbol.equals(vStockItem.get(j).symbolId)) {
                        this.filteredNews.add(vFDCSrc.get(i));
                    }
                }
            }
        }
    }

    /**
     * Closes any open dialog first, so at most one is tracked in progressDialog.
     */
    private void showProgress(String message) {
        dismissProgress();
        progressDialog = UnShakableProgressDialog.show(getActivity(), null, "", message, false, true);
    }

    /**
     * Unregisters every loaded row except service -15, plus the service-17 registration of
     * highlighted rows, stops the helper, and then unregisters linked symbols. Each key is split
     * at its first underscore, so "16_ABC" unregisters service 16, symbol "ABC". Nothing happens
     * while items or the helper is null, and subscribedKeys is cleared only in that case.
     */
    private void releaseSubscriptions() {
        if (items != null && cacheManager != null) {
            // The helper's scan registers rows on its timer thread under the helper's lock: holding it from the
            // checks to the stop, a row is either released here or not registered, and no later tick registers one.
            synchronized (cacheManager) {
            for (StockItem data : items) {
                if (data.serviceId != -15) {
                    String itemKey = Byte.toString(data.serviceId) + "_" + data.symbolId;
                    if (cacheManager.isLoaded(itemKey)) {
                        requestQueue.unRegSymbol(data.serviceId, data.symbolId);
                        if (data.highlighted) {
                            requestQueue.unRegSymbol((byte) 17, data.symbolId);
                        }
                    }
                }
            }
            cacheManager.stop();
            }

            for (String key : subscribedKeys) {
                String serviceIdStr = key.substring(0, key.indexOf("_"));
                String symbolIdStr = key.substring(key.indexOf("_") + 1, key.length());
                requestQueue.unRegSymbol(Byte.parseByte(serviceIdStr), symbolIdStr);
            }
            subscribedKeys.clear();
        }
    }

    /**
     * Acts on a tap according to the column's click target. Key -2 or a null column does nothing.
     * Order targets pick a price field and side by key, bulletin targets open page 34, and
     * overview targets open page 0.
     */
    private void onColumnClick(int nColOfItem, T_StockGridQuoteColumn column, StockItem item) {
        if ((null != column) && (nColOfItem != -2)) {
            if (column.getClickGoto() == T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER) {
                BidAskPresenter presenter = new BidAskPresenter(item.symbolInfo, item.extraInfo);
                int fieldId = 0;
                switch (nColOfItem) {
                    case 0: {
                        if (presenter.hasBidAsk() && 0.0 != item.symbolInfo.getValue(83)) {
                            fieldId = 83;
                        }
                        actionListener.placeOrderForItem(item, fieldId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                    }
                    break;
                    case 5: {
                        // A field-12 value above 99,999,999 sends price field 999 instead of 12.
                        if (item.symbolInfo.getValue(12) > 9.9999999E07) {
                            actionListener.placeOrderForItem(item, 999, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY);
                        } else {
                            actionListener.placeOrderForItem(
                                    item, 12, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY);
                        }
                    }
                    break;
                    case 6: {
                        // A field-14 value below -999,999,999 sends price field 999 on the buy
                        // side; otherwise field 14 on the sell side.
                        if (item.symbolInfo.getValue(14) < -9.99999999E08) {
                            actionListener.placeOrderForItem(item, 999, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY);
                        } else {
                            actionListener.placeOrderForItem(
                                    item, 14, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                        }
                    }
                    break;
                    // When the item's status is not an option type, service 122 and service 16
                    // items go straight to placeOrder, with service 122 and 17 respectively;
                    // everything else opens the quote detail.
                    case 26:
                    case 27: {
                        int priceFieldId = presenter.hasBidAsk() && 0.0 != item.symbolInfo.getValue(83) ? 83 : 0;
                        if (!SymbolColors.isOptionType(getItemStatus(item.serviceId, item.symbolId))) {
                            if (item.serviceId == 122) {
                                actionListener.placeOrder((byte) 122, item.symbolId, item.name, priceFieldId,
                                        T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL, "1");
                                return;
                            } else if (item.serviceId == 16) {
                                actionListener.placeOrder((byte) 17, item.symbolId, item.name, priceFieldId,
                                        T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL, "1");
                                return;
                            }
                        }
                        actionListener.openQuoteDetail(item.symbolId, item.name);
                    }
                    break;

                    default: {
                        if (presenter.hasBidAsk() && 0.0 != item.symbolInfo.getValue(83)) {
                            fieldId = 83;
                        }
                        actionListener.placeOrderForItem(item, fieldId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
                    }
                    break;
                }
            } else if (column.getClickGoto() == T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW_BulletinInfo) {
                actionListener.openPage(item.serviceId, item.symbolId, 34);
            } else if (column.getClickGoto() == T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW) {
                actionListener.openPage(item.serviceId, item.symbolId, 0);
            }
        }
    }

    /**
     * Long-press counterpart of onColumnClick. The differences: key 0 checks whether field 83
     * exists rather than whether it is non-zero, keys 26 and 27 sell with field 83 or 72, and the
     * default case sells. It adds the long-press popup and add-to-portfolio targets.
     */
    private void onColumnLongClick(int nColOfItem, T_StockGridQuoteColumn column, StockItem item) {

        if ((null != column) && (nColOfItem != -2)) {
            if (column.getLongClickGoto() == T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER) {
                int objPriceFieldId;
                BidAskPresenter presenter = new BidAskPresenter(item.symbolInfo, item.extraInfo);
                switch (nColOfItem) {
                    case 0: {
                        objPriceFieldId = 0;
                        if (presenter.hasBidAsk() && true == item.symbolInfo.hasField(83)) {
                            objPriceFieldId = 83;
                        }
                        actionListener.placeOrderForItem(item, objPriceFieldId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                    }
                    break;
                    case 5: {
                        if (item.symbolInfo.getValue(12) > 9.9999999E07) {
                            actionListener.placeOrderForItem(item, 999, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY);
                        } else {
                            actionListener.placeOrderForItem(
                                    item, 12, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY);
                        }
                    }
                    break;
                    case 6: {
                        if (item.symbolInfo.getValue(14) < -9.99999999E08) {
                            actionListener.placeOrderForItem(item, 999, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY);
                        } else {
                            actionListener.placeOrderForItem(
                                    item, 14, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                        }
                    }
                    break;
                    case 26:
                    case 27: {
                        if (presenter.hasBidAsk()) {
                            if (0.0 != item.symbolInfo.getValue(83)) {
                                objPriceFieldId = 83;
                            } else {
                                objPriceFieldId = 72;
                            }
                        } else {
                            objPriceFieldId = 72;
                        }

                        actionListener.placeOrderForItem(item, objPriceFieldId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                    }
                    break;
                    default: {
                        objPriceFieldId = 0;
                        if (presenter.hasBidAsk() && 0.0 != item.symbolInfo.getValue(83)) {
                            objPriceFieldId = 83;
                        }
                        actionListener.placeOrderForItem(item, objPriceFieldId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                    }
                    break;
                }
            } else if (column.getLongClickGoto() == T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW_BulletinInfo) {
                actionListener.openPage(item.serviceId, item.symbolId, 34);
            } else if (column.getLongClickGoto() == T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW) {
                actionListener.openPage(item.serviceId, item.symbolId, 0);
            } else if (column.getLongClickGoto() == T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING) {
                // A saved long-press action is reused only when it is still among the symbol's
                // function items; otherwise the popup opens centered over the table in action
                // mode.
                boolean bHaveAct = prefs.getBoolean("KEY_LONG_TOUCH_BEEN", false);
                if (bHaveAct) {
                    int showActId = prefs.getInt("KEY_LONG_TOUCH_ACTION", -1);
                    boolean anyOne = hasTriggerAction(item.serviceId, item.symbolId, showActId);
                    if (anyOne) {
                        actionListener.openPage(item.serviceId, item.symbolId, showActId);
                        return;
                    }
                }

                functionPopup.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);

                functionPopup.update(item.serviceId, item.symbolId, item.name, getItemStatus(item.serviceId, item.symbolId));

                functionPopup.showAtLocation(tableView, Gravity.CENTER, 0, 0);
            } else if (column.getLongClickGoto() == T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ADD_PORTFOLIO) {
                actionListener.addToPortfolio(item.serviceId, item.symbolId, item.name);
            }
        }
    }

    /**
     * Returns field 50 as an int when the quote exists, is ready and has that field; otherwise -2.
     * A null symbol, missing queue or service -1 also gives -2.
     */
    private int getItemStatus(byte serviceId, String symbolId) {
        int nStockStatus = -2;
        if ((null != symbolId) && (null != requestQueue) && (-1 != serviceId)) {
            SymbolQuote draroVikObj = requestQueue.getData(serviceId, symbolId);
            if ((null != draroVikObj) && (true == draroVikObj.isReady()) && (true == draroVikObj.hasField(50))) {
                nStockStatus = (int) draroVikObj.getValue(50);
            }
        }
        return nStockStatus;
    }

    /**
     * Runs on the refresh thread when the provider is refreshable. Selected items that are full
     * have their alert cleared and their row queued for a full rebind. Items that are not full try
     * to consume their countdown; when that succeeds, selected service-122 items are promoted to
     * service 16 and selected service-16 items are reverted to 122.
     */
    private void pollPendingItems() {
        if (items == null) {
            return;
        }

        for (StockItem data : items) {
            if (data.isFull()) {
                if (data.selected) {
                    clearItemAlert(data);
                    synchronized (pendingRows) {
                        pendingRows.put(data.serviceId + "_" + data.symbolId, null);
                    }
                }
            } else {
                boolean isReady = data.tryConsume();

                if (isReady) {
                    if (data.serviceId == 122 && data.selected) {
                        DebugLog.error("RDLog", "嘗試興櫃轉上市櫃");
                        promoteItemToAlert(data);
                    } else if (data.serviceId == 16 && data.selected) {
                        DebugLog.error("RDLog", "");
                        revertRevivedItem(data);
                    }
                }
            }
        }
    }

    /**
     * Scrolls to the left edge of the provider's column by summing the widths before it: with
     * widths 80 and 90, column 2 scrolls to 170. Column 0, an empty table or an index past the end
     * leaves the offset alone.
     */
    private void scrollToSortColumn() {
        int nWidthResult = 0;
        int columnIdx = dataProvider.getScrollColumn();
        if ((0 < rowAdapter.getColumnCount()) && (0 != columnIdx)) {
            if (columnIdx >= rowAdapter.getColumnCount()) {
                return;
            }
            for (int i = 0; i < columnIdx; i++) {
                nWidthResult += rowAdapter.getWidth(i);
            }
            tableView.scrollTo(nWidthResult, tableView.getActualScrollY());
        }
    }

    /**
     * 500 ms fade from opaque to transparent; the listener also sets the view's alpha so it ends
     * hidden.
     */
    private void fadeOutView(View view) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500L);
        animation.setAnimationListener(new FadeAnimationListener(view));
        view.startAnimation(animation);
    }

    /**
     * Switches a service-16 row back to 122. The old registration is dropped when it was loaded,
     * the selection is cleared, and the row index is moved to the new key under the pendingRows
     * lock so later updates still find the row.
     */
    private void revertRevivedItem(StockItem data) {
        String itemKey = cacheManager.keyOf(data);
        Integer idx = rowIndexMap.get(itemKey);
        if (idx != null) {
            if (cacheManager.isLoaded(itemKey)) {
                requestQueue.unRegSymbol(data.serviceId, data.symbolId);
                cacheManager.getLoaded().remove(itemKey);
            }

            data.serviceId = 122;
            data.selected = false;

            synchronized (pendingRows) {
                rowIndexMap.remove(itemKey);
                String newKey = data.serviceId + "_" + data.symbolId;
                rowIndexMap.put(newKey, idx);
            }
        }
    }

    /**
     * Drops the service-122 registration for the symbol when it is loaded, clears the selection,
     * and posts message 101 so the host hears of the change on the handler's thread.
     */
    private void clearItemAlert(StockItem data) {
        String SignalKey = Byte.toString((byte) 122) + "_" + data.symbolId;

        if (cacheManager.isLoaded(SignalKey)) {
            requestQueue.unRegSymbol((byte) 122, data.symbolId);
            cacheManager.getLoaded().remove(SignalKey);
        }

        data.selected = false;

        Message msg = new Message();
        msg.what = 101;
        uiHandler.sendMessage(msg);
    }

    /**
     * Switches a service-122 row to 16 and marks it selected, moves its row index to the new key,
     * and registers the new key if it is not yet loaded, adding it to the helper's loaded set so
     * the helper does not register it again.
     */
    private void promoteItemToAlert(StockItem data) {
        String itemKey = cacheManager.keyOf(data);
        Integer idx = rowIndexMap.get(itemKey);
        if (idx != null) {
            data.serviceId = 16;
            data.selected = true;

            synchronized (pendingRows) {
                rowIndexMap.remove(itemKey);
                itemKey = cacheManager.keyOf(data);
                rowIndexMap.put(itemKey, idx);
            }

            if (!cacheManager.isLoaded(itemKey)) {
                requestQueue.regSymbol(data.serviceId, data.symbolId);

                data.resetCountdown();

                data.setSymbolInfo(requestQueue.getData(data.serviceId, data.symbolId));

                data.setExtraInfo(requestQueue.getMarketStatus(data.serviceId, data.symbolId));

                cacheManager.getLoaded().add(itemKey);
            }
        }
    }

    /**
     * Rebinds one row in place. Data cells fade only when field 1 changed. The name cell is
     * reached through the view at column -1 and refreshed through the holder cast; the two-value
     * adapter's ExtendedRowHolder is a ChangeRowHolder subclass, so both adapters pass the cast.
     */
    private void bindRow(int row, ArrayList<Integer> vstrFieldKey) {
        if (row < tableView.p()) {
            return;
        }

        List<View> visibleCells = tableView.H(row);
        if (visibleCells == null) {
            return;
        }

        boolean bPriceFieldChange = false;
        if ((null != vstrFieldKey) && (true == vstrFieldKey.contains(Integer.valueOf(1)))) {
            bPriceFieldChange = true;
        }

        View columnView = tableView.I(row, -1);
        rowAdapter.loadRowMarkers(row, (ChangeRowHolder) columnView.getTag());
        rowAdapter.refreshThreeBar(row, (ChangeRowHolder) columnView.getTag());
        // The first rebind of each row also notifies the whole table.
        if (!renderedRows.contains(row)) {
            renderedRows.add(Integer.valueOf(row));
            rowAdapter.notifyDataSetChanged();
        }

        for (View cell : visibleCells) {
            if (cell != null) {
                // Each cell's column comes from its columnTag, and its holder is its own tag.
                int nColumnIdx = Integer.parseInt(cell.getTag(R.id.columnTag).toString());

                rowAdapter.bindRowCells(row, nColumnIdx, cell, cell.getTag(), bPriceFieldChange);
            }
        }
    }


    /**
     * True when the symbol's function items, taken with its current status, include the action id.
     */
    private boolean hasTriggerAction(byte serviceId, String symbolId, int actionId) {
        ArrayList<CategoryItem> vFunctions = dataProvider.getFunctionItems(serviceId, symbolId, getItemStatus(serviceId, symbolId));
        if (null == vFunctions || vFunctions.isEmpty()) {
            return false;
        }
        for (int i = 0; i < vFunctions.size(); i++) {
            if (vFunctions.get(i).actionId == actionId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breaks six characters before the end: "ABCDEFGH" becomes "AB\nCDEFGH". Names shorter than
     * six are left whole.
     */
    private boolean insertBreakBeforeTail(StringBuffer symbolnameTemp) {
        boolean bwrap = false;
        if (symbolnameTemp.length() >= 6) {
            symbolnameTemp.insert(symbolnameTemp.length() - 6, "\n");
            bwrap = true;
        }
        return bwrap;
    }

    /**
     * Breaks six characters before the first semicolon when that semicolon is at index 6 or later:
     * "ABCDEFG;H" becomes "A\nBCDEFG;H".
     */
    private boolean insertBreakBeforeSemicolon(StringBuffer symbolnameTemp) {
        boolean bwrap = false;
        int index1 = symbolnameTemp.indexOf(";");
        if (index1 >= 6) {
            symbolnameTemp.insert(index1 - 6, "\n");
            bwrap = true;
        }
        return bwrap;
    }

    /**
     * Types 4, 6 and 7 check TextSizer.fitsNarrowWidth with a limit of 4, and only in the
     * one-value grid. Other types check fitsWidth with 5, or 6 in the two-value grid. When the
     * check passes the name breaks at its middle, so a nine-character name breaks after four.
     */
    private boolean insertBreakByType(int type, StringBuffer symbolnameTemp, boolean isDualColumn) {
        boolean bwrap = false;
        int maxChar = 5;
        if ((4 == type) || (6 == type) || (7 == type)) {
            maxChar = 4;
            if (!isDualColumn && TextSizer.fitsNarrowWidth(symbolnameTemp.toString(), maxChar)) {
                bwrap = true;
                symbolnameTemp.insert(symbolnameTemp.length() / 2, "\n");
            }
        } else {
            if (isDualColumn) {
                maxChar = 6;
            }
            if (TextSizer.fitsWidth(symbolnameTemp.toString(), maxChar)) {
                bwrap = true;
                symbolnameTemp.insert(symbolnameTemp.length() / 2, "\n");
            }
        }
        return bwrap;
    }

    /**
     * Names under six characters stay whole. From eleven characters the break is at the middle.
     * Between those it falls two characters from the end when that character is outside 1 to 126
     * and its index is below 7, else four from the end: an 8-character ASCII name splits 4+4, and
     * a 7-character CJK name splits 5+2.
     */
    private boolean insertBreakShortText(StringBuffer symbolnameTemp) {
        boolean enterwrap = false;
        if (symbolnameTemp.length() < 6) {
            DebugLog.info("RDTest", "symbolnameTemp<2");
        } else {
            enterwrap = true;
            int idx;
            if (symbolnameTemp.length() >= 11) {
                idx = symbolnameTemp.length() / 2;
            } else {
                char checkCharHalf = symbolnameTemp.charAt(symbolnameTemp.length() - 2);
                if ((checkCharHalf <= 0 || checkCharHalf >= 127) && ((symbolnameTemp.length() - 2) < 7)) {
                    idx = symbolnameTemp.length() - 2;
                } else {
                    idx = symbolnameTemp.length() - 4;
                }
            }
            symbolnameTemp.insert(idx, "\n");
        }
        return enterwrap;
    }

    /**
     * Names of seven or more characters break at the middle: ten characters split 5+5.
     */
    private boolean insertBreakAtMiddle(StringBuffer symbolnameTemp) {
        boolean enterwrap = false;
        if (symbolnameTemp.length() >= 7) {
            enterwrap = true;
            symbolnameTemp.insert(symbolnameTemp.length() / 2, "\n");
        }
        return enterwrap;
    }

    /**
     * Fifteen or more characters break at the middle. Otherwise a semicolon at index 7 or later
     * breaks two characters before it, so "ABCDEFG;HI" becomes "ABCDE\nFG;HI", and a semicolon at
     * index 6 breaks right before it.
     */
    private boolean insertBreakWideText(StringBuffer symbolnameTemp) {
        boolean bNewline = false;
        int index1 = symbolnameTemp.indexOf(";");
        if (symbolnameTemp.length() >= 15) {
            bNewline = true;
            symbolnameTemp.insert(symbolnameTemp.length() / 2, "\n");
        } else if (index1 >= 7) {
            bNewline = true;
            symbolnameTemp.insert(index1 - 2, "\n");
        } else if (index1 >= 6) {
            bNewline = true;
            symbolnameTemp.insert(index1, "\n");
        }
        return bNewline;
    }

    /**
     * Runs only when TextSizer.fitsWidth passes with a limit of 4, or 5 in the two-value grid. One
     * branch splits the name into halves and compares the distance back to the last space of the
     * first half with the distance to the first space of the second half, breaking at the space in
     * the second half when its distance is no greater, and falling back to a comma, dot or
     * parenthesis. The other branch breaks at the first space, or at the middle when there is
     * none.
     */
    private boolean insertBreakAtSpace(StringBuffer symbolnameTemp, boolean isDualColumn) {
        int MaxChar = 4;
        if (isDualColumn) {
            MaxChar = 5;
        }
        boolean enterwrap = false;
        if (TextSizer.fitsWidth(symbolnameTemp.toString(), MaxChar)) {
            enterwrap = true;
            String rightTemp = symbolnameTemp.substring(0, symbolnameTemp.length() / 2);
            String leftTemp = symbolnameTemp.substring(symbolnameTemp.length() / 2);
            int rightIdx = new StringBuilder(rightTemp).reverse().toString().indexOf(" ");
            int leftIdx = leftTemp.indexOf(" ");
            if (symbolnameTemp.toString().matches("")) {
                if ((rightIdx == -1) || (leftIdx == -1)) {
                    if (rightIdx == -1) {
                        if (leftIdx != -1) {
                            int addIdx = leftIdx + rightTemp.length();
                            symbolnameTemp.insert(addIdx, "\n");
                        } else {
                            int indexComma = symbolnameTemp.indexOf(",");
                            int indexDot = symbolnameTemp.indexOf(".");
                            int indexBracket = symbolnameTemp.indexOf("(");
                            if (indexComma != -1) {
                                symbolnameTemp.insert(indexComma, "\n");
                            } else if (indexDot != -1) {
                                symbolnameTemp.insert(indexDot, "\n");
                            } else if (indexBracket != -1) {
                                symbolnameTemp.insert(indexBracket, "\n");
                            } else {
                                // No space or punctuation: the name is left whole and false is
                                // returned.
                                return false;
                            }
                        }
                    } else {
                        int addIdx = rightTemp.lastIndexOf(" ");
                        symbolnameTemp.insert(addIdx, "\n");
                    }
                } else if (rightIdx >= leftIdx) {
                    int addIdx = leftIdx + rightTemp.length();
                    symbolnameTemp.insert(addIdx, "\n");
                } else {
                    int addIdx = rightTemp.lastIndexOf(" ");
                    symbolnameTemp.insert(addIdx, "\n");
                }
            } else {
                int spaceIdx = symbolnameTemp.indexOf(" ");
                if (spaceIdx != -1) {
                    symbolnameTemp.insert(symbolnameTemp.indexOf(" "), "\n");
                } else {
                    symbolnameTemp.insert(symbolnameTemp.length() / 2, "\n");
                }
            }
        }
        return enterwrap;
    }

    /**
     * Safe to call when no dialog is open.
     */
    private void dismissProgress() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Rebinds the whole table and flushes queued rows.
     */
    @Override
    public void onNewsList(List<FDCNewsItem> vFDCSrc) {
        rowAdapter.notifyDataSetChanged();
        flushPendingRows();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gridQuoteFragment;
    }

    /**
     * Finds the table and empty-state views, sets this fragment on the table through G, reads the
     * column model when a provider is attached, opens the "TheAppInfo" preferences used by the
     * long-press setting, and creates the function popup.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        tableView = (TableFixHeaders) rootView.findViewById(R.id.quoteTable);
        tableView.G(this);
        context = getActivity();

        backButton = (ImageButton) rootView.findViewById(R.id.emptyButton);
        titleView = (TextView) rootView.findViewById(R.id.titleText);

        backButton.setOnClickListener(headerClickListener);
        emptyView = (LinearLayout) rootView.findViewById(R.id.emptyLayout);

        // A provider that disables the empty state hides the empty view from the start.
        if (null != dataProvider && false == dataProvider.shouldShowEmpty()) {
            emptyView.setVisibility(View.GONE);
        }
        if (null != dataProvider) {
            columnModel = dataProvider.getColumns();
        }
        prefs = getActivity().getSharedPreferences("TheAppInfo", Context.MODE_PRIVATE);

        functionPopup = new FunctionChange_PopupWindow(context, functionListener, functionProvider, true);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {}

    /**
     * The empty icon is read once here; rebuildGrid applies it only when it is neither -1 nor 0.
     */
    @Override
    protected void setupListeners(View rootView) {
        if (null != dataProvider) {
            emptyIconRes = dataProvider.getEmptyIconRes();
        }

        titleView.setOnClickListener(headerClickListener);
    }

    /**
     * layoutHelper is created here, and every scale and adapt call in the adapters depends on it.
     */
    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        layoutHelper = ScaledScreenAdapter.getScaledInstance(getContext());
        screenAdapter.adaptView(backButton);
        screenAdapter.adaptTextView(titleView);
    }

    /**
     * Rereads the columns, resets the header toggle, rebuilds the grid and starts a new refresh
     * thread. refreshing is set before the old thread is interrupted; since that thread's loop
     * checks the same flag, the interrupt is what stops it, at its next sleep at the latest.
     */
    @Override
    protected void onDataReady() {
        if (null == dataProvider) {
            return;
        }
        if (dataProvider != null) {
            columnModel = dataProvider.getColumns();
        }
        clickCount = 0;

        refreshing = true;
        initialized = false;

        rebuildGrid();
        if (null != refreshThread) {
            refreshThread.interrupt();
        }
        refreshThread = new Thread(this);
        refreshThread.start();
        actionListener.startLoading();
    }

    /**
     * Stops the refresh loop, drops queued rows, linked prices and links, releases all
     * registrations, and discards the helper so the next rebuildGrid creates a new one. The
     * release must come before the helper is set to null, because it does nothing without the
     * helper.
     */
    @Override
    protected void onQuoteDisconnected() {
        tableView.N();

        refreshing = false;
        if (null != refreshThread) {
            refreshThread.interrupt();
        }
        synchronized (pendingRows) {
            pendingRows.clear();
        }
        targetPrices.clear();
        symbolIdMap.clear();

        releaseSubscriptions();
        cacheManager = null;
    }

    /**
     * The parent fragment is checked first and the context second, so a context that implements an
     * interface wins. The grandparent lookup dereferences the parent, so the fragment must be
     * attached inside a parent fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        Fragment grandParent = getParentFragment().getParentFragment();

        if (parent instanceof GridDataProvider) {
            dataProvider = (GridDataProvider) parent;
        }
        if (parent instanceof GridActionListener) {
            actionListener = (GridActionListener) parent;
        }
        if (grandParent instanceof IconProvider) {
            parentCallback = (IconProvider) grandParent;
        }

        if (context instanceof GridDataProvider) {
            dataProvider = (GridDataProvider) context;
        }
        if (context instanceof GridActionListener) {
            actionListener = (GridActionListener) context;
        }
        if (context instanceof IconProvider) {
            parentCallback = (IconProvider) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dataProvider = null;
        actionListener = null;
        parentCallback = null;
    }

    /**
     * Flushes updates that queued up while the fragment was stopped.
     */
    @Override
    public void onStart() {
        super.onStart();

        flushPendingRows();
    }

    /**
     * Same path as onSymbolsChanged.
     */
    @Override
    public void onSymbolsUpdated(final byte serviceId, final String symbolId, final ArrayList<Integer> vstrFieldKey) {
        handleQuoteUpdate(serviceId, symbolId, vstrFieldKey);
        if (this.actionListener != null) {
            this.actionListener.onSymbolUpdated(serviceId, symbolId, vstrFieldKey);
        }
    }

    /**
     * Posts a flush message, polls pending items when the provider allows it, and sleeps 500 ms,
     * until refreshing is cleared or the thread is interrupted.
     */
    @Override
    public void run() {
        while (refreshing) {

            Message m = new Message();
            m.what = 100;
            uiHandler.sendMessage(m);
            try {
                if (null != dataProvider && dataProvider.isRefreshable()) {
                    pollPendingItems();
                }
                if (refreshing) { Thread.sleep(500); } else { break; }
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Called on the handler's thread. Under the pendingRows lock each queued key is looked up in
     * rowIndexMap and passed to bindRow with its field ids, or with -1 when no row is known, and
     * is then removed through the iterator so the map can be edited while it is walked.
     */
    public void flushPendingRows() {
        if (items == null) {
            return;
        }

        synchronized (pendingRows) {
            Iterator<Map.Entry<String, ArrayList<Integer>>> entries = pendingRows.entrySet().iterator();
            while (entries.hasNext()) {
                String itemKey = entries.next().getKey();
                ArrayList<Integer> fieldKeys = pendingRows.get(itemKey);
                int rowIdx = -1;

                Integer idx = rowIndexMap.get(itemKey);
                if (idx != null) {
                    rowIdx = idx.intValue();
                }
                bindRow(rowIdx, fieldKeys);
                entries.remove();
            }
        }
    }

    /**
     * Clears the local sort state and tells the host to drop both its sorted list and its sort
     * state.
     */
    public void resetSort() {
        sortColumnIndex = -2;
        sortType = StockGridQuoteFragment.E_SortType.SORTTYPE_DEFAULT;
        sortedItems = null;
        actionListener.setSortedItems(null);
        actionListener.setSortState(null);
    }

    /**
     * Uses only the packet's first symbol. It links the row's symbol key to that symbol, registers
     * it once, stores its rounded field-0 price for column 22, and maps the linked key to the same
     * row so that updates for the linked symbol rebind it.
     */
    @Override
    public void onSymbolListPacket(SymbolListPacket packet) {

        if (null == packet) {
            DebugLog.error("RDLOG", "onCatalogListRecovery = null!");
            return;
        }

        if (null == packet.symbols) {
            DebugLog.error("RDLOG", "Array = null!");
            return;
        }
        Iterator<SymbolObj> iterator = packet.symbols.iterator();
        if (iterator.hasNext()) {
            SymbolObj obj = iterator.next();
            String savedRequestKey = packet.market;
            savedRequestKey = savedRequestKey.replace("", "");
            symbolIdMap.put(savedRequestKey, obj.getSymbolId());
            String symbol = obj.getServiceId() + "_" + obj.getSymbolId();
            if (!subscribedKeys.contains(symbol)) {
                subscribedKeys.add(symbol);
                requestQueue.regSymbol(obj.getServiceId(), obj.getSymbolId());
            }
            String basePriceKey = obj.getSymbolId() + "target_final_price";
            SymbolQuote quoteObj = requestQueue.getData(obj.getServiceId(), obj.getSymbolId());
            if (quoteObj != null) {
                double basePrice = quoteObj.getRoundedValue(0);
                if (targetPrices.get(basePriceKey) == null) {
                    targetPrices.remove(basePriceKey);
                }
                targetPrices.put(basePriceKey, basePrice);
            }

            String requestItemKey = obj.getServiceId() + "_" + savedRequestKey;
            String targetItemKey = obj.getServiceId() + "_" + obj.getSymbolId();

            Integer rowIndex = rowIndexMap.get(requestItemKey);
            if (rowIndex != null) {
                // An existing mapping for the linked key is kept rather than overwritten.
                if (rowIndexMap.get(targetItemKey) == null) {
                    synchronized (pendingRows) {
                        rowIndexMap.put(targetItemKey, rowIndex);
                    }
                }
            }
        }

    }

    @Override
    public void onIndexSelected(int nIndex) {
        actionListener.onIndexSelected(nIndex);
    }

    /**
     * Releases registrations while items still holds the old rows, then reloads.
     */
    @Override
    public void onDataReset() {
        releaseSubscriptions();
        rebuildGrid();
    }

    /**
     * Forwarded to the host as onSymbolSelected.
     */
    @Override
    public void onSymbolRemoved(byte nServiceId, String nSymbolId) {
        if (actionListener != null)
            actionListener.onSymbolSelected(nServiceId, nSymbolId);
    }

    public ItemListProvider getItemListProvider() {
        return itemListProvider;
    }

    /**
     * Shared base of both adapters. View type 0 is the header row (row -1), 1 the name column
     * (column -1) and 2 the data cells. getView sends the corner cell to buildRowView, the other
     * header cells to buildTitleRowView, name cells to buildSummaryRowView and the rest to
     * buildDataRowView.
     */
    protected abstract class BaseRowAdapter extends BaseTableAdapter {
        /**
         * Type-icon tap: the tag is the StockItem set by bindIconButton; it is tracked and opens
         * page 13.
         */
        protected View.OnClickListener markerClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StockItem data = (StockItem) v.getTag();
                if ((null != data) && (null != actionListener)) {
                    actionListener.trackMarkerClick(0,
                            displayMode,
                            data);
                    actionListener.openPage(data.serviceId, data.symbolId, 13);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        /**
         * Marker or bulletin tap: the tag is the StockItem set by bindMarkers; it opens page 34.
         */
        protected View.OnClickListener bulletinClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StockItem data = (StockItem) v.getTag();
                if ((null != data) && (null != actionListener)) {
                    actionListener.openPage(data.serviceId, data.symbolId, 34);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        @Override
        public int getRowCount() {
            return (items == null) ? (0) : (items.size());
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            if ((getItemViewType(row, column) == 0) && (-1 == column)) {
                return buildRowView(row, column, convertView, parent);
            } else if ((getItemViewType(row, column) == 0) && (-1 < column)) {
                return buildTitleRowView(row, column, convertView, parent);
            } else if (1 == getItemViewType(row, column)) {
                return buildSummaryRowView(row, column, convertView, parent);
            } else {
                return buildDataRowView(row, column, convertView, parent);
            }

        }

        @Override
        public int getItemViewType(int row, int column) {
            return (-1 == row) ? (0) : (-1 == column) ? (1) : (2);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Builds the corner cell. A new inflate replaces the fragment's sortIcon with this cell's
         * arrow, which is shown only in two-row mode and points by the parity of clickCount.
         */
        protected View buildRowView(int row, int col, View convertView, ViewGroup parent) {
            TitleHolder holder = null;
            boolean createNew = false;

            if (null != convertView) {
                BaseRowHolder data_ViewHolder = (BaseRowHolder) convertView.getTag();
                createNew = !((data_ViewHolder.columnIndex == col) && (data_ViewHolder.rowIndex == row));
                if (false == createNew) {
                    holder = (TitleHolder) convertView.getTag();
                }
            } else {
                createNew = true;
            }

            if (true == createNew) {
                holder = new TitleHolder();
                convertView = (LayoutInflater.from(context)).inflate(R.layout.cornerHeader, parent, false);

                holder.layout = (LinearLayout) convertView.findViewById(R.id.headerLayout);
                layoutHelper.adaptView(holder.layout);

                holder.label = ((TextView) convertView.findViewById(R.id.valueText));
                sortIcon = (ImageView) convertView.findViewById(R.id.sortArrow);
                if (false == dataProvider.isTwoRowMode()) {
                    sortIcon.setVisibility(View.GONE);
                } else {
                    sortIcon.setVisibility(View.VISIBLE);
                }

                holder.layout.setOnClickListener(headerClickListener);

                holder.rowIndex = row;
                holder.columnIndex = col;
                convertView.setTag(holder);
            }
            if (null != holder) {
                holder.label.setText(columnModel.getDefaultColumn().getName());

                layoutHelper.adaptView(holder.layout);
                layoutHelper.adaptView(sortIcon);
                if (dataProvider.isTwoRowMode() == true) {
                    if (clickCount % 2 == 1) {
                        sortIcon.setImageResource(R.drawable.arrowBack);
                    } else {
                        sortIcon.setImageResource(R.drawable.arrowForward);
                    }
                }
            }
            return convertView;
        }

        public abstract void bindRowCells(int nRow, int nCol, View itemView, Object data_ViewHolder, boolean isUpdate);

        protected abstract View buildSummaryRowView(int row, int col, View convertView, ViewGroup parent);

        protected abstract View buildDataRowView(int row, int col, View convertView, ViewGroup parent);

        protected abstract View buildTitleRowView(int row, int col, View convertView, ViewGroup parent);

        /**
         * Region OTHERS hides the icon but keeps its space; any other region shows its small icon.
         */
        protected void bindRegionIcon(StockItem data, ImageView imageView) {
            E_Region eRegion = RegionLookup.getRegion(data.serviceId, data.symbolId);
            if (E_Region.Region_OTHERS == eRegion) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(eRegion.uiGetSmallIconRes());
            }
        }

        /**
         * Both icons are hidden first because views are recycled. The marker shows when the quote
         * has no-trade flags; the bulletin shows one image for bid/ask and another for ask only.
         * Both are tagged with the item for the click listeners.
         */
        protected void bindMarkers(StockItem data, ChangeRowHolder holder) {
            holder.markerView.setVisibility(View.GONE);
            holder.bulletinView.setVisibility(View.GONE);

            SymbolQuote quoteData;
            if (null == data || null == (quoteData = data.symbolInfo)) {
                return;
            }
            if (true == quoteData.hasNoTradeFlags()) {
                holder.markerView.setTag(data);
                holder.markerView.setVisibility(View.VISIBLE);
            }
            BidAskPresenter presenter = new BidAskPresenter(data.symbolInfo, data.extraInfo);
            if (presenter.hasBidAsk()) {
                holder.bulletinView.setTag(data);
                holder.bulletinView.setVisibility(View.VISIBLE);
                holder.bulletinView.setImageResource(R.drawable.bulletinBidAsk);
            } else if (true == presenter.isAskOnly()) {
                holder.bulletinView.setTag(data);
                holder.bulletinView.setVisibility(View.VISIBLE);
                holder.bulletinView.setImageResource(R.drawable.bulletinAskOnly);
            }
        }

        /**
         * Calls bindMarkers only when at least one marker applies; otherwise the icons are left as
         * they are.
         */
        public void loadRowMarkers(int row, ChangeRowHolder holder) {
            StockItem data = items.get(row);
            SymbolQuote quoteData;
            if (null == data || null == (quoteData = data.symbolInfo)) {
                return;
            }
            BidAskPresenter presenter = new BidAskPresenter(quoteData, data.extraInfo);
            if ((true != data.symbolInfo.hasNoTradeFlags()) && (!presenter.hasBidAsk()) && (true != presenter.isAskOnly())) {
                return;
            }

            bindMarkers(data, holder);
        }

        public void refreshThreeBar(int row, ChangeRowHolder holder) {
            bindThreeBar(items.get(row), holder.barView);
        }

        /**
         * Chooses the name text and where it breaks. Service -15 shows blank text at 18sp. Other
         * rows prefer the quote's field-47 text over the item's name, pick a break rule by service
         * id, and fall back to the symbol id when no name exists. The base size is set to 16
         * before any autofit runs.
         */
        protected void bindNameText(StockItem item, TextView _name, int tableNewWidth, boolean isDualColumn) {
            if (item == null) {
                return;
            }

            boolean enterwrap;
            new BidAskPresenter(item.symbolInfo, item.extraInfo);

            if (item.serviceId == -15) {
                _name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                _name.setText("");
                enterwrap = false;
            } else {
                String symbolname = item.name;
                String symbolId = item.symbolId;
                SymbolQuote quote = item.symbolInfo;
                if (quote != null) {
                    String quoteName = quote.getText(47);
                    if (quoteName != null && !quoteName.isEmpty()) {
                        symbolname = quoteName;
                    }
                }

                if ((null != symbolname) && (false == symbolname.isEmpty())) {

                    StringBuffer symbolnameTemp = new StringBuffer(symbolname);

                    switch (item.serviceId) {
                        case 1:
                            enterwrap = insertBreakShortText(symbolnameTemp);
                            break;
                        case 8:
                            enterwrap = insertBreakBeforeTail(symbolnameTemp);
                            break;
                        case 14:
                            enterwrap = insertBreakBeforeSemicolon(symbolnameTemp);
                            break;
                        case 21:
                        case 31:
                            enterwrap = insertBreakAtSpace(symbolnameTemp, isDualColumn);
                            break;
                        case 22:
                            enterwrap = insertBreakAtMiddle(symbolnameTemp);
                            break;
                        case 106:
                        case 109:
                            enterwrap = insertBreakWideText(symbolnameTemp);
                            break;
                        // Other services break by the level index from SymbolColors and allow at
                        // most two lines.
                        default: {
                            int nfStatus = SymbolColors.getLevelIndex(item.serviceId, symbolname, getItemStatus(item.serviceId, symbolId));
                            enterwrap = insertBreakByType(nfStatus, symbolnameTemp, isDualColumn);
                            _name.setMaxLines(2);
                        }
                        break;
                    }

                    _name.setText(symbolnameTemp);
                } else {
                    _name.setText("");

                    if ((null != symbolId)) {
                        _name.setText(symbolId);
                    }
                    enterwrap = false;
                }
            }

            layoutHelper.adaptTextViewText(16.0d, _name);

            // A broken name is autofitted in a 70-by-26 box in the one-value grid. In the
            // two-value grid the box is 80 wide, and 18 or 22 tall for services 21 and 31 or 35
            // tall for services 1, 8, 14, 106 and 109.
            if (enterwrap) {
                if (isDualColumn) {
                    if ((item.serviceId == 21) || (item.serviceId == 31)) {
                        if (!_name.getText().toString().matches("")) {
                            TextSizer.applyTextSize(layoutHelper, _name, layoutHelper.scaleX(80.0d), layoutHelper.scaleY(18.0d), 13.0d, 8.0d);
                        } else {
                            TextSizer.applyTextSize(layoutHelper, _name, layoutHelper.scaleX(80.0d), layoutHelper.scaleY(22.0d), 13.0d, 8.0d);
                        }
                    } else if ((item.serviceId == 1) || (item.serviceId == 109) || (item.serviceId == 106) || (item.serviceId == 8) || (item.serviceId == 14)) {
                        TextSizer.applyTextSize(layoutHelper, _name, layoutHelper.scaleX(80.0d), layoutHelper.scaleY(35.0d), 13.0d, 8.0d);
                    }
                } else {
                    TextSizer.applyTextSize(layoutHelper, _name, layoutHelper.scaleX(70.0d), layoutHelper.scaleY(26.0d), 13.0d, 8.0d);
                }
            }
        }

        /**
         * The bar is shown only when the provider enables it, and is hidden for index symbols,
         * status 0 and service -15. The first two ratios are field 37 and field 38 over the sum of
         * fields 37 to 39: values 30, 20 and 50 give 0.3 and 0.2. When all three are zero both
         * ratios come out as NaN.
         */
        protected void bindThreeBar(StockItem data, ThreeBarView barView) {
            if ((null != dataProvider) && (dataProvider.isThreeBarEnabled())) {
                barView.setVisibility(View.VISIBLE);
            } else {
                barView.setVisibility(View.GONE);
                return;
            }

            if (QuoteManager.isIndexSymbol(data.serviceId, data.symbolId) || getItemStatus(data.serviceId, data.symbolId) == 0 || data.serviceId == -15) {
                barView.setVisibility(View.GONE);
            } else {
                barView.setDisable(false);
                if (null != data.symbolInfo) {
                    barView.setRatios((float) data.symbolInfo.getValue(37) / (float) (data.symbolInfo.getValue(37) + data.symbolInfo.getValue(38) + data.symbolInfo.getValue(39)),
                            (float) data.symbolInfo.getValue(38) / (float) (data.symbolInfo.getValue(37) + data.symbolInfo.getValue(38) + data.symbolInfo.getValue(39)));

                    barView.invalidate();
                }
            }
        }

        /**
         * Tags the icons with the item for markerClickListener, then maps the host's code to a
         * background drawable. Code 0, or no host, hides both icons and returns early; the others
         * bring the icons to the front.
         */
        protected void bindIconButton(StockItem data, ImageView iconView, ImageView favView) {
            int iconRes = 0;
            if (parentCallback != null) {
                iconRes = parentCallback.getIconResId(data);
            }

            iconView.setTag(data);

            if (favView != null) {
                favView.setTag(data);
                favView.setVisibility(View.VISIBLE);
            }

            iconView.setVisibility(View.VISIBLE);

            int resId;
            switch (iconRes) {
                case 0: {
                    iconView.setVisibility(View.INVISIBLE);
                    if (null != favView) {
                        favView.setVisibility(View.INVISIBLE);
                    }
                }
                return;
                case 1: {
                    resId = R.drawable.categoryIcon1;
                }
                break;
                case 2: {
                    resId = R.drawable.categoryIcon2;
                }
                break;
                case 3: {
                    resId = R.drawable.categoryIcon3;
                }
                break;
                case 4: {
                    resId = R.drawable.categoryIcon4;
                }
                break;
                case 5: {
                    resId = R.drawable.categoryIcon5;
                }
                break;
                case 6: {
                    resId = R.drawable.categoryIcon6;
                }
                break;
                case 7: {
                    resId = R.drawable.categoryIcon7;
                }
                break;
                case 8: {
                    resId = R.drawable.categoryIcon8;
                }
                break;
                case 9: {
                    resId = R.drawable.categoryIcon9;
                }
                break;
                default: {
                    resId = R.drawable.categoryIconOther;
                }
                break;
            }

            iconView.setBackgroundResource(resId);

            iconView.bringToFront();
            if (null != favView) {
                favView.bringToFront();
            }
        }
    }

    /**
     * Adapter that shows two values per data cell: position 0 on the left and position 1 on the
     * right. Each column's width is the wider of the two.
     */
    private class DualColumnRowAdapter extends BaseRowAdapter {
        /**
         * nDataPos is 1 only when the clicked view's id equals the right text's id, and 0
         * otherwise; it selects which of the cell's two keys decides the action.
         */
        private View.OnClickListener cellClick = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (v != null) {
                    DualPriceRowHolder holder = (DualPriceRowHolder) v.getTag();
                    int cellId = v.getId();
                    int nRow = Integer.parseInt(v.getTag(R.id.rowTag).toString());
                    int nCol = Integer.parseInt(v.getTag(R.id.columnTag).toString());
                    int colKeyId = -2;
                    T_StockGridQuoteColumn objColumn = null;
                    int nDataPos = 0;

                    if (holder.valueText.getId() == cellId) {
                        nDataPos = 0;
                    } else if (holder.rightText.getId() == cellId) {
                        nDataPos = 1;
                    }
                    savedScrollX = tableView.getActualScrollX();
                    savedScrollY = tableView.getActualScrollY();
                    if (null == items) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    StockItem data = items.get(nRow);
                    if (nCol >= 0) {
                        objColumn = columnModel.getColumn(nCol, nDataPos);
                        colKeyId = columnModel.getItemValue(nCol, nDataPos);
                    }

                    actionListener.trackDualCellClick(0, 1, nCol, data);
                    onColumnClick(colKeyId, objColumn, data);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        /**
         * Takes row and column from the holder rather than from view tags, and unlike the tap
         * listener does not save the scroll offset.
         */
        private View.OnLongClickListener cellLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v != null) {
                    DualPriceRowHolder holder = (DualPriceRowHolder) v.getTag();
                    int cellId = v.getId();
                    int nRow = holder.rowPosition;
                    int nCol = holder.columnPosition;
                    int colKeyId = -2;
                    T_StockGridQuoteColumn objColumn = null;
                    int nDataPos = 0;
                    if (holder.valueText.getId() == cellId) {
                        nDataPos = 0;
                    } else if (holder.rightText.getId() == cellId) {
                        nDataPos = 1;
                    }

                    StockItem data = items.get(nRow);
                    if (nCol >= 0) {
                        objColumn = columnModel.getColumn(nCol, nDataPos);
                        colKeyId = columnModel.getItemValue(nCol, nDataPos);
                    }
                    onColumnLongClick(colKeyId, objColumn, data);

                    return true;
                }
                return false;
            }
        };

        /**
         * Same as the one-value adapter's lock-overlay listener.
         */
        private View.OnClickListener iconClick = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (view.getTag() == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                int idx = (Integer) view.getTag();
                if (actionListener != null) {
                    if (idx >= 0 && idx < items.size()) {
                        StockItem item = items.get(idx);
                        actionListener.onLockedItemClick(iWOWStockGridQuoteFragment.this, item.serviceId, item.symbolId);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };

        private DualColumnRowAdapter() {
            super();
        }

        /**
         * The header row is 36 scaled units tall and data rows 44.
         */
        @Override
        public int getHeight(int position) {
            if (-1 == position) {
                return layoutHelper.scaleY(36.0);
            }
            return layoutHelper.scaleY(44.0);
        }

        /**
         * With scaled widths 70 and 85 the column is 85; a missing side counts as 0.
         */
        @Override
        public int getWidth(int column) {
            if (-1 == column) {
                return layoutHelper.scaleX(columnModel.getDefaultColumn().getWidth());
            }
            T_StockGridQuoteColumn objColColumn = columnModel.getColumn(column, 0);
            int nPriceWidth = (null != objColColumn) ? layoutHelper.scaleX(objColColumn.getWidth()) : 0;
            objColColumn = columnModel.getColumn(column, 1);
            int nVolumeWidth = (null != objColColumn) ? layoutHelper.scaleX(objColColumn.getWidth()) : 0;
            return Math.max(nPriceWidth, nVolumeWidth);
        }

        /**
         * Name cell for the two-value grid. It does the same symbol-list lookup as the one-value
         * adapter and reuses a recycled view only when it holds an ExtendedRowHolder for the same
         * cell.
         */
        @Override
        protected View buildSummaryRowView(int row, int col, View convertView, ViewGroup parent) {
            if (requestQueue != null && hasNewsColumn) {
                String signalIndex = String.format("", items.get(row).symbolId);
                SymbolListPacket signalData = requestQueue.getSymbolCategoryByKeyword((byte) 16, signalIndex);
                if (signalData != null) {
                    onSymbolListPacket(signalData);
                }
            }

            ExtendedRowHolder holder;
            if (null != convertView && convertView.getTag() instanceof ExtendedRowHolder) {
                holder = (ExtendedRowHolder) convertView.getTag();
                if (Build.VERSION.RELEASE.compareTo("3") >= 0) {
                    if (holder.rowIndex != row || holder.columnIndex != col) {
                        convertView = (LayoutInflater.from(context)).inflate(R.layout.dualRowHeader, parent, false);
                        holder = createExtendedHolder(row, col, convertView);
                    }
                }
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.dualRowHeader, parent, false);
                holder = createExtendedHolder(row, col, convertView);
            }
            bindExtendedRow(row, convertView, holder);
            return convertView;
        }

        /**
         * Number of data columns, taken from the column model's secondary items.
         */
        @Override
        public int getColumnCount() {
            return columnModel.getSecondaryItemCount();
        }

        /**
         * The tag of a recycled view is cast to DualPriceRowHolder; a holder made for another cell
         * causes a new inflate.
         */
        @Override
        protected View buildDataRowView(int row, int col, View convertView, ViewGroup parent) {
            PriceRowHolder holder;
            if (null != convertView) {
                holder = (DualPriceRowHolder) convertView.getTag();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if ((holder.rowPosition != row) || (holder.columnPosition != col)) {
                        convertView = (LayoutInflater.from(context)).inflate(R.layout.dualCell, parent, false);
                        holder = createDualHolder(row, col, convertView);
                    }
                }
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.dualCell, parent, false);
                holder = createDualHolder(row, col, convertView);
            }
            bindRowCells(row, col, convertView, holder, false);
            return convertView;
        }

        /**
         * Header cell of the two-value grid; it has no sort label and no sort listener.
         */
        @Override
        protected View buildTitleRowView(int row, int col, View convertView, ViewGroup parent) {
            TitleRowHolder holder;
            boolean isCreate = false;

            if (convertView != null) {
                BaseRowHolder dataHolder = (BaseRowHolder) convertView.getTag();
                isCreate = !((dataHolder.columnIndex == col) && (dataHolder.rowIndex == row));
                if (false == isCreate) {
                    holder = (TitleRowHolder) convertView.getTag();
                } else {
                    holder = null;
                }
            } else {
                holder = null;
                isCreate = true;
            }

            if (true == isCreate) {
                holder = new TitleRowHolder();
                convertView = (LayoutInflater.from(context)).inflate(R.layout.dualColumnTitle, parent, false);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.headerLayout);
                layoutHelper.adaptView(holder.layout);
                holder.titleText = ((TextView) convertView.findViewById(R.id.valueText));
                holder.divider = convertView.findViewById(R.id.divider);
                holder.divider.getLayoutParams().height = layoutHelper.scaleY(14.0);
                holder.rowIndex = row;
                holder.columnIndex = col;
                convertView.setTag(holder);
            }

            if (null != holder) {
                bindTitleRight(col, holder);
            }
            return convertView;
        }

        /**
         * Binds only when the holder's exact class is DualPriceRowHolder; row -1 gets no
         * listeners.
         */
        @Override
        public void bindRowCells(int row, int col, View itemView, Object data_ViewHolder, boolean isUpdate) {
            View.OnLongClickListener v_MouseListener;

            if (-1 == row) {
                v_MouseListener = null;
                itemView.setOnClickListener(null);
            } else {
                v_MouseListener = cellLongClick;
                itemView.setOnClickListener(cellClick);
            }
            itemView.setOnLongClickListener(v_MouseListener);

            if ((null != items) && (items.size() > row)) {
                StockItem data = items.get(row);

                if ((data_ViewHolder.getClass().getName()).equals(DualPriceRowHolder.class.getName())) {
                    bindDualRow(col, row, itemView, (DualPriceRowHolder) data_ViewHolder, data, isUpdate);
                }
            }
        }

        /**
         * Name cell of the two-value grid. Services 1, 8, 14, 106 and 109 hide the symbol-id area.
         * Others show the symbol id under the name unless the symbol is an index or its status is
         * 0. A scaled row height of 88 passes 47 as the width argument.
         */
        public void bindExtendedRow(int row, View itemView, ExtendedRowHolder holder) {

            View.OnLongClickListener v_MouseListener;
            if (-1 == row) {
                itemView.setOnClickListener(null);
                v_MouseListener = null;
            } else {
                itemView.setOnClickListener(cellClickListener);
                v_MouseListener = cellLongClickListener;
            }

            itemView.setOnLongClickListener(v_MouseListener);

            holder.nameText.setText("-");
            if ((null == items) || (items.size() <= row)) {
                return;
            }
            StockItem data = items.get(row);

            bindIconButton(data, holder.iconView, holder.extraIcon);

            if (row == items.size()) {
                holder.nameText.setText("");
                holder.barView.setDisable(true);
                holder.barView.invalidate();
            } else {
                bindMarkers(data, holder);
                bindThreeBar(data, holder.barView);
                bindRegionIcon(data, holder.region);
                cachedColumnWidth = layoutHelper.scaleX(columnModel.getDefaultColumn().getWidth());
                int nWidth = (int) (layoutHelper.scaleY(44.0) * 0.54);

                if ((1 != data.serviceId) && (109 != data.serviceId) && (106 != data.serviceId) && (8 != data.serviceId) && (14 != data.serviceId)) {
                    if (QuoteManager.isIndexSymbol(data.serviceId, data.symbolId) || getItemStatus(data.serviceId, data.symbolId) == 0) {
                        holder.extraText.setVisibility(View.GONE);
                    } else {
                        holder.extraText.setVisibility(View.VISIBLE);
                        holder.extraText.setText(data.symbolId);
                    }
                } else {
                    holder.clickArea.setVisibility(View.GONE);
                }

                bindNameText(data, holder.nameText, nWidth, true);

            }
        }

        /**
         * Binds both halves of a cell. The lock decision uses the position-0 key for the lock
         * icon. With data present, each side is bound or hidden depending on whether its column
         * exists; without a quote the cell is logged and left as it was.
         */
        private void bindDualRow(int columnIdx, int rowIdx, View view, DualPriceRowHolder holder, StockItem data, boolean isUpdate) {
            String LogMessage = null;
            if ((null == view) || (null == holder)) {
                LogMessage = "null==ItemViev || null==Data_ViewHolder";
                DebugLog.error("quotegrid", LogMessage);
                return;
            }

            LinearLayout hold_layout = holder.layout;
            hold_layout.setAlpha(0);

            if ((null != dataProvider) && (dataProvider.shouldAnimateChanges()) && isUpdate) {
                fadeOutView(hold_layout);
            }
            T_StockGridQuoteColumn objColumn = columnModel.getColumn(columnIdx, 0);
            int nPriceKeyId = columnModel.getItemValue(columnIdx, 0);


            if (null != dataProvider && true == dataProvider.isPriceHidden() && !data.isAllowed()) {
                holder.lockLayout.setVisibility(View.VISIBLE);
                holder.lockLayout.setTag(Integer.valueOf(rowIdx));
                holder.valueText.setText("-");

                float radius = holder.valueText.getTextSize();
                BlurMaskFilter blurFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
                holder.valueText.getPaint().setMaskFilter(blurFilter);

                if (nPriceKeyId != 0 || (false == dataProvider.isLockIconEnabled())) {
                    holder.lockIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                }

                if ((null != requestQueue) && (-15 != data.serviceId)) {
                    requestQueue.regSymbol(data.serviceId, data.symbolId);
                }

                return;
            }

            if (null != data.symbolInfo) {
                // bShowVerticalLine is true when only one side exists, which gives that side the
                // full row height for autofit.
                boolean bShowVerticalLine = false;
                T_StockGridQuoteColumn objColColumnRight = columnModel.getColumn(columnIdx, 1);
                if ((null == objColumn) || (null == objColColumnRight)) {
                    bShowVerticalLine = true;
                }

                holder.lockLayout.setVisibility(View.GONE);
                if (null != objColumn) {
                    holder.leftLayout.setVisibility(View.VISIBLE);
                    holder.valueText.setTag(holder);
                    bindCellValue(nPriceKeyId, columnIdx, objColumn, holder.valueText, holder.prefixIcon, data, bShowVerticalLine);
                } else {
                    holder.leftLayout.setVisibility(View.GONE);
                }

                nPriceKeyId = columnModel.getItemValue(columnIdx, 1);
                LinearLayout rightTextLayout = holder.rightLayout;
                if (null != objColColumnRight) {
                    rightTextLayout.setVisibility(View.VISIBLE);
                    holder.rightText.setTag(holder);
                    bindCellValue(nPriceKeyId, columnIdx, objColColumnRight, holder.rightText, holder.rightIcon, data, bShowVerticalLine);

                } else {
                    rightTextLayout.setVisibility(View.GONE);
                }
            } else {
                LogMessage = " null==data.m_memoryData ";
                DebugLog.error("quotegrid", LogMessage);
            }
        }

        /**
         * Same key-to-field mapping as bindPriceRow, with these differences: default font 13, a
         * 9-unit icon and a width cut of 14 for key 1, and no trimming for key 21. When both sides
         * are shown the height limit is halved, so a scaled 88 becomes 44.
         */
        private void bindCellValue(int nKeyId, int colIdx, T_StockGridQuoteColumn objColumn, TextView textView, ImageView prefixImageView, StockItem data, boolean showVerticalLine) {
            textView.setBackgroundColor(0x0);
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);


            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) prefixImageView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            prefixImageView.getLayoutParams().height = 0;
            prefixImageView.getLayoutParams().width = 0;
            prefixImageView.setLayoutParams(layoutParams);

            BidAskPresenter presenter = new BidAskPresenter(data.symbolInfo, data.extraInfo);

            ChangeFormatter formatter = new ChangeFormatter(data.symbolInfo);

            Integer threeBarHeight = layoutHelper.scaleY(44.0);

            if (false == showVerticalLine) {
                threeBarHeight = threeBarHeight / 2;
            }
            Integer textViewFixHeight = getWidth(colIdx) - layoutHelper.scaleX(5.0);

            boolean bShowAutoFit = objColumn.isPinned();

            int nTxColor = objColumn.getSortOrder();

            double dbFontSize = 13;
            switch (nKeyId) {
                case 0: {
                    int fieldId = 0;
                    if (presenter.hasBidAsk() && 0.0 != data.symbolInfo.getValue(83)) {
                        fieldId = 83;
                    }
                    PriceTextView.bindPriceDefault(textView, data.symbolInfo, fieldId);
                    formatter.applyFormat(textView);
                    dbFontSize = 18;
                }
                break;
                case 1: {
                    prefixImageView.setVisibility(View.VISIBLE);
                    int fieldId = 6;
                    if (presenter.hasBidAsk() && 0.0 != data.symbolInfo.getValue(83)) {
                        fieldId = 116;
                    }
                    PriceTextView.bindIconPriceDefault(textView, prefixImageView, data.symbolInfo, fieldId, getActivity(), layoutHelper.scaleY(9.0));
                    textViewFixHeight = textViewFixHeight - layoutHelper.scaleY(14.0);
                }
                break;
                case 2: {
                    prefixImageView.setVisibility(View.VISIBLE);
                    int fieldId = 7;
                    if (presenter.hasBidAsk() && 0.0 != data.symbolInfo.getValue(83)) {
                        fieldId = 117;
                    }
                    PriceTextView.bindIconPriceDefault(textView, prefixImageView, data.symbolInfo, fieldId, getActivity(), layoutHelper.scaleY(14.0));
                }
                break;
                case 3: {
                    if (QuoteManager.isIndexSymbol(data.serviceId, data.symbolId)) {
                        textView.setTextColor(SymbolColors.colorYellow);
                        if (data.serviceId == 16) {
                            VolumeTextUtil.setRatioText(textView, data.symbolInfo.getRoundedValue(34));
                        } else {
                            VolumeTextUtil.setKMVolume(textView, data.symbolInfo.getDisplayText(34));
                        }
                    } else {
                        String szVolumeValue;
                        if (presenter.hasBidAsk() && 0.0 != data.symbolInfo.getValue(84)) {
                            szVolumeValue = data.symbolInfo.getDisplayText(84);
                            if (!szVolumeValue.equals("-")) {
                                szVolumeValue = "" + szVolumeValue;
                            }
                            textView.setTextColor(SymbolColors.colorCyan);
                        } else {
                            szVolumeValue = data.symbolInfo.getDisplayText(2);
                            textView.setTextColor(SymbolColors.getStateColor((int) data.symbolInfo.getValue(40)));
                        }
                        VolumeTextUtil.setKMVolume(textView, szVolumeValue);
                    }
                }
                break;
                case 4: {
                    if (QuoteManager.isIndexSymbol(data.serviceId, data.symbolId)) {
                        textView.setTextColor(SymbolColors.colorYellow);
                        if (data.serviceId == 122) {
                            VolumeTextUtil.setKMVolume(textView, data.symbolInfo.getDividedText(1, ""));
                        } else {
                            textView.setText(data.symbolInfo.getDividedText(100, ""));
                        }
                    } else {
                        textView.setTextColor(SymbolColors.colorCyan);
                        VolumeTextUtil.setKMVolume(textView, data.symbolInfo.getDisplayText(1));
                    }
                }
                break;
                case 5: {
                    PriceTextView.bindPriceDefault(textView, data.symbolInfo, 12);
                    presenter.applyChangeColor(textView);
                    formatter.applyFormat(textView);
                }
                break;
                case 6: {
                    PriceTextView.bindPriceDefault(textView, data.symbolInfo, 14);
                    presenter.applyChangeColor(textView);
                    formatter.applyFormat(textView);
                }
                break;
                case 7: {
                    textView.setTextColor(nTxColor);
                    VolumeTextUtil.setKMVolume(textView, data.symbolInfo.getDisplayText(13));
                }
                break;
                case 8: {
                    textView.setTextColor(nTxColor);
                    VolumeTextUtil.setKMVolume(textView, data.symbolInfo.getDisplayText(15));
                }
                break;
                case 9: {
                    PriceTextView.bindPriceDefault(textView, data.symbolInfo, 10);
                }
                break;
                case 10: {
                    PriceTextView.bindPriceDefault(textView, data.symbolInfo, 11);
                }
                break;
                case 11: {
                    textView.setTextColor(nTxColor);
                    textView.setText(data.symbolInfo.getDisplayText(8));
                }
                break;
                case 12: {
                    PriceTextView.bindPriceDefault(textView, data.symbolInfo, 9);
                }
                break;
                case 13: {
                    PriceTextView.bindPriceDefault(textView, data.symbolInfo, 82);
                }
                break;
                case 14: {
                    PriceTextView.bindPriceDefault(textView, data.symbolInfo, 3);
                }
                break;
                case 15: {
                    textView.setTextColor(nTxColor);
                    textView.setText(data.symbolInfo.getDisplayText(32));
                }
                break;
                case 16: {
                    textView.setTextColor(nTxColor);
                    DecimalFormat format = new DecimalFormat("#####.######");
                    format.applyPattern("");
                    if (data.symbolInfo.hasField(57)) {
                        double dAverageValue = data.symbolInfo.getValue(57);
                        if (0.0 == Math.abs(dAverageValue)) {
                            textView.setText("0");
                        } else {
                            textView.setText(format.format(dAverageValue));
                        }
                    } else {
                        textView.setText("-");
                    }
                }
                break;
                case 17: {
                    textView.setTextColor(nTxColor);

                    if (data.symbolInfo.hasField(53)) {
                        String szResult = data.symbolInfo.getFormattedValue(53);
                        if (szResult.equals("0") || szResult.equals("-")) {
                            szResult = "0%";
                        } else {
                            szResult = szResult + "%";
                        }
                        textView.setText(szResult);
                    } else {
                        textView.setText("-");
                    }
                }
                break;
                case 18: {
                    textView.setTextColor(nTxColor);
                    textView.setText(data.symbolInfo.getDisplayText(85));
                }
                break;
                case 19: {
                    textView.setTextColor(nTxColor);
                    DecimalFormat format = new DecimalFormat("#####.#######");
                    format.applyPattern("0.00");

                    if (data.symbolInfo.hasField(86)) {
                        double dbResult = data.symbolInfo.getValue(86);
                        textView.setText(format.format(dbResult));
                    } else {
                        textView.setText("-");
                    }
                }
                break;
                case 20: {
                    textView.setTextColor(nTxColor);
                    textView.setText(data.symbolInfo.getDisplayText(87));
                }
                break;
                case 21: {
                    textView.setTextColor(nTxColor);
                    textView.setText(data.symbolInfo.getDisplayText(88));
                }
                break;
                case 22: {
                    String mappedSymbolId = symbolIdMap.get(data.symbolId);
                    if (mappedSymbolId == null) {
                        textView.setText("          -");
                        textView.setTextColor(SymbolColors.colorLightGray);
                        break;
                    }
                    String priceKey = mappedSymbolId + "target_final_price";
                    double marketStatus = data.symbolInfo.getValue(50);
                    Double storedTargetPrice = targetPrices.get(priceKey);
                    double targetPrice = storedTargetPrice != null ? storedTargetPrice : 0.0;
                    String szBasePrice = data.symbolInfo.getFormattedValue(86);
                    double basePrice;
                    if (szBasePrice != null && !szBasePrice.equals("-")) {
                        basePrice = NumberUtil.getSymbol(szBasePrice);
                    } else {
                        basePrice = 0.0;
                    }
                    if (0.0 != targetPrice && 0.0 != basePrice) {
                        double percent;
                        boolean hasPercent;
                        if (marketStatus == 34.0 || marketStatus == 74.0) {
                            percent = (targetPrice / basePrice - 1.0) * 100.0;
                            hasPercent = true;
                        } else if (marketStatus == 35.0 || marketStatus == 75.0) {
                            percent = (1.0 - targetPrice / basePrice) * 100.0;
                            hasPercent = true;
                        } else {
                            textView.setText("                     -");
                            textView.setTextColor(SymbolColors.colorLightGray);
                            percent = 0.0;
                            hasPercent = false;
                        }
                        if (hasPercent) {
                            BigDecimal decimal = new BigDecimal(percent).setScale(6, 4);
                            int percentColor;
                            if (0.0 > decimal.doubleValue()) {
                                textView.setText("" + Math.abs(decimal.doubleValue()) + "%");
                                percentColor = SymbolColors.colorBrightGreen;
                            } else if (decimal.doubleValue() != 0.0) {
                                textView.setText("" + Math.abs(decimal.doubleValue()) + "%");
                                percentColor = SymbolColors.colorRed;
                            } else {
                                textView.setText("          0%");
                                percentColor = SymbolColors.colorLightGray;
                            }
                            textView.setTextColor(percentColor);
                        }
                    } else {
                        textView.setText("          -");
                        textView.setTextColor(SymbolColors.colorLightGray);
                    }
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                break;
                case 23: {
                    textView.setTextColor(nTxColor);
                    textView.setText(data.symbolInfo.getMarketCategoryText());
                }
                break;
                case 24: {
                    textView.setTextColor(nTxColor);
                    String szTimeDisplay = data.symbolInfo.getText(100);
                    if (szTimeDisplay.isEmpty()) {
                        textView.setText("-");
                    } else {
                        textView.setText(szTimeDisplay);
                    }
                }
                break;
                case 26: {
                    if (data.highlighted) {
                        PriceTextView.bindPriceDefault(textView, data.symbolInfo, 150);
                    } else {
                        textView.setText("-");
                        textView.setTextColor(SymbolColors.colorLightGray);
                    }
                }
                break;
                case 27: {
                    int colorNew = SymbolColors.colorLightGray;
                    String szDiff = "-";

                    if (data.highlighted) {
                        String szValueBuyPrice = data.symbolInfo.getDisplayText(0);
                        String szValueSellPrice = data.symbolInfo.getDisplayText(150);

                        if (!szValueBuyPrice.equals("-") && !szValueSellPrice.equals("-")) {
                            double resultDiffClc = NumberUtil.getSymbol(szValueBuyPrice) - NumberUtil.getSymbol(szValueSellPrice);
                            if (resultDiffClc > 0d) {
                                colorNew = SymbolColors.colorRed;
                            } else if (resultDiffClc < 0d) {
                                colorNew = SymbolColors.colorBrightGreen;
                            }
                            byte digits = RecordParser.mapCategory((byte) (int) data.symbolInfo.getValue(36));
                            byte decimals = digits < 0 ? (byte) 2 : digits;
                            szDiff = String.format(Locale.getDefault(), "%." + (int) decimals + "", Double.valueOf(resultDiffClc));
                        }
                    }

                    textView.setText(szDiff);
                    textView.setTextColor(colorNew);
                }
                break;
                case 28: {
                    textView.setTextColor(nTxColor);
                    String szTableSymbolNo = data.symbolInfo.getText(177);
                    if (null == szTableSymbolNo || szTableSymbolNo.isEmpty()) {
                        textView.setText("-");
                    } else {
                        textView.setText(szTableSymbolNo);
                    }
                }
                break;
                default:
                    break;

            }

            if (true == bShowAutoFit) {
                TextSizer.applyTextSize(layoutHelper, textView, textViewFixHeight, threeBarHeight, dbFontSize, 8.0);
            }
        }

        /**
         * Same setup as createPriceHolder plus the left and right layouts and texts, with the cell
         * background scaled.
         */
        private DualPriceRowHolder createDualHolder(int row, int col, View view) {
            DualPriceRowHolder holder = new DualPriceRowHolder();
            holder.prefixIcon = (ImageView) view.findViewById(R.id.prefixIcon);
            holder.rightIcon = (ImageView) view.findViewById(R.id.rightPrefixIcon);
            holder.layout = (LinearLayout) view.findViewById(R.id.flashLayout);
            holder.layout.setAlpha(0.0F);
            holder.leftLayout = (LinearLayout) view.findViewById(R.id.leftLayout);
            holder.valueText = (TextView) view.findViewById(R.id.valueText);
            holder.rightLayout = (LinearLayout) view.findViewById(R.id.rightLayout);
            holder.rightText = (TextView) view.findViewById(R.id.secondText);
            holder.rowPosition = row;
            holder.columnPosition = col;
            holder.lockLayout = (RelativeLayout) view.findViewById(R.id.lockLayout);
            holder.lockIcon = (ImageView) view.findViewById(R.id.lockIcon);
            holder.lockLayout.setOnClickListener(iconClick);
            layoutHelper.adaptView(view.findViewById(R.id.cellBackground));
            view.setTag(holder);
            return holder;
        }

        /**
         * Only the marker icon gets bulletinClickListener here; both type icons get
         * markerClickListener.
         */
        private ExtendedRowHolder createExtendedHolder(int row, int col, View view) {
            ExtendedRowHolder holder = new ExtendedRowHolder();
            layoutHelper.adaptView(view.findViewById(R.id.headerBackground));
            holder.region = (ImageView) view.findViewById(R.id.regionIcon);
            holder.nameText = (TextView) view.findViewById(R.id.nameText);
            holder.extraText = (TextView) view.findViewById(R.id.symbolIdText);
            layoutHelper.adaptView(holder.extraText);
            holder.markerView = (ImageView) view.findViewById(R.id.markerIcon);
            holder.markerView.setOnClickListener(bulletinClickListener);
            holder.bulletinView = (ImageView) view.findViewById(R.id.bulletinIcon);
            holder.clickArea = (RelativeLayout) view.findViewById(R.id.symbolLayout);
            holder.iconView = (ImageView) view.findViewById(R.id.typeIcon);
            holder.extraIcon = (ImageView) view.findViewById(R.id.secondTypeIcon);
            layoutHelper.adaptView(holder.iconView);
            layoutHelper.adaptView(holder.extraIcon);
            holder.iconView.setOnClickListener(markerClickListener);
            holder.extraIcon.setOnClickListener(markerClickListener);
            holder.barView = (ThreeBarView) view.findViewById(R.id.threeBar);
            holder.barView.setColors(SymbolColors.colorBrightGreen, SymbolColors.colorLightGray, SymbolColors.colorRed);
            layoutHelper.adaptView(holder.barView);
            holder.rowIndex = row;
            holder.columnIndex = col;
            view.setTag(holder);
            return holder;
        }

        /**
         * Shows "-" first. Then it uses position 0's name when it is not empty, otherwise position
         * 1's. When neither is usable it builds a title from the names that exist and sets it only
         * if the result is not empty.
         */
        private void bindTitleRight(int col, TitleRowHolder holder) {
            holder.titleText.setText("-");
            if (col < 0) {
                DebugLog.error("RDLOG", "[SGQFr][vDrawViewHolder_TitleRight]col=" + col);
                return;
            }
            T_StockGridQuoteColumn column = columnModel.getColumn(col, 0);
            T_StockGridQuoteColumn column1 = columnModel.getColumn(col, 1);
            if (column != null && !TextUtils.isEmpty(column.getName())) {
                holder.titleText.setText(column.getName());
            } else if (column1 != null && !TextUtils.isEmpty(column1.getName())) {
                holder.titleText.setText(column1.getName());
            } else {
                String title = "";
                if (column != null) {
                    title = "" + column.getName();
                }
                if (column1 != null) {
                    StringBuilder builder;
                    String separator;
                    if (column != null && column.getName().length() >= 4 && column1.getName().length() >= 4) {
                        builder = new StringBuilder();
                        builder.append(title);
                        separator = "";
                    } else {
                        builder = new StringBuilder();
                        builder.append(title);
                        separator = "";
                    }
                    title = builder.append(separator).append(column1.getName()).toString();
                }
                if (!TextUtils.isEmpty(title)) {
                    holder.titleText.setText(title);
                }
            }
        }
    }


    /**
     * Keeps the flash layout opaque while its fade animation runs and transparent afterwards, so
     * an update shows as a brief flash.
     */
    public class FadeAnimationListener implements Animation.AnimationListener {
        View view;

        public FadeAnimationListener(View pview) {
            view = pview;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            view.setAlpha(1);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setAlpha(0);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}

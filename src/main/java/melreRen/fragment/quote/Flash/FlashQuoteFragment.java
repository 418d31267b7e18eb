/*
 * Shows a vertical price ladder for one symbol in a RecyclerView and forwards row selections and
 * cancel-all taps to the host. onDataReady calls updateSymbol, which takes the symbol from the
 * attached FlashQuoteProvider, registers it with requestQueue and rebuilds the ladder. The ladder
 * is a descending list of prices centred on the active quote field and spaced by steps from a
 * level table or a fraction divisor. Scrolling to either end grows the list ten steps through
 * messageHandler, and quote updates redraw only visible rows whose cached field prices moved. The
 * prices list and codePriceMap are shared by the builders, the adapter callbacks in priceProvider
 * and the update path.
 */
package melreRen.fragment.quote.Flash;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melreRen.base.MBkUIFragment;

import app.fraction.FractionFormatter;
import app.fraction.RecordParser;

import app.model.MixedNumber;

import app.config.parser.SymbolManager;

import app.pricing.LevelTable;
import app.pricing.LevelTableLoader;
import app.pricing.PriceLevels;

import layout.ScreenAdapter;

import ui.BidAskPresenter;
public class FlashQuoteFragment extends MBkUIFragment {
    private RecyclerView priceRecyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private PriceQuoteAdapter priceAdapter = null;
    private Button buyDeleteAllButton = null;
    private Button sellDeleteAllButton = null;
    private ImageButton centerButton = null;
    private RadioButton followCheckBox = null;

    /**
     * Level table source loaded by loadIndicator for non-special symbols; getPriceStep reads tick
     * sizes from its table for indicatorType.
     */
    private LevelTableLoader indicator;

    /**
     * Price last seen for each cached field code, filled by reloadPrices and updated by
     * refreshPriceCode, so a moved price can redraw both its old row and its new row.
     */
    private HashMap<Integer, Double> codePriceMap = new HashMap<>();
    /**
     * Ladder rows in descending order with the highest price at index 0; output of
     * buildHigherPrices is prepended and output of buildLowerPrices appended to keep that order.
     */
    private ArrayList<Double> prices = new ArrayList<>();
    /**
     * The fragment's own copy of the provider's symbol; updateSymbol overwrites its fields in
     * place when the provider's symbol differs.
     */
    private SymbolObj symbol = null;
    /**
     * Quote record fetched from requestQueue in reloadPrices; while it is null, getFieldValue
     * yields 0.0.
     */
    private SymbolQuote stockInfo = null;

    /**
     * Level table type read from field 79 by loadIndicator; 0 means no table, which gives a zero
     * step for non-special symbols.
     */
    private byte indicatorType = 0;
    private boolean followPrice = false;
    /**
     * Value of field 36, used both as the fraction code for FractionFormatter and as the category
     * passed to RecordParser.mapCategory.
     */
    private int precision = 0;

    private FlashQuoteProvider quoteProvider;
    private FlashOrderListener orderListener;

    /**
     * Result of the last reloadPrices. It starts true, so updates arriving before the first reload
     * take the refresh path; false makes handleQuoteUpdate and onLevelTable retry the load.
     */
    private boolean loaded = true;
    /**
     * Field code whose price centres and highlights the ladder; -1 while none has been chosen.
     */
    private int activeCode = -1;

    private FlashDataSource dataSource = new FlashDataSource() {
    };

    private PriceQuoteAdapter.PriceProvider priceProvider = new PriceQuoteAdapter.PriceProvider() {
        // Falls back to 35.0 when there is no provider or its default price is not positive, so
        // the result is always positive.
        @Override
        public double getReferencePrice() {
            boolean dataAvailable = null != quoteProvider &&
                    0.0 < quoteProvider.getDefaultPrice();
            if (true == dataAvailable) return quoteProvider.getDefaultPrice();
            else
                return 35.0;
        }

        // Truncates field 2 to an int; 0 when there is no quote or the field is missing.
        @Override
        public int getCount() {
            return (int) getFieldValue(2);
        }

        @Override
        public int getQuantity(double price, boolean buy) {
            int result = 0;
            if (null != quoteProvider) {
                result = quoteProvider.getTickCount(price, buy);
            }
            return result;
        }

        // True only for the row whose price equals the active field's value to 7 decimal places,
        // so 101.25 matches a field value of 101.2500000001.
        @Override
        public boolean isHighlighted(double price) {
            boolean result = false;
            if (null == stockInfo) return result;
            if (-1 == activeCode) return result;
            if (0 == comparePrices(price, getFieldValue(activeCode),
                    7)) {
                result = true;
            }
            return result;
        }

        @Override
        public int getPriceType() {
            return precision;
        }

        // Finds the first available level code on the requested side whose price matches, then
        // reads the second code of its pair. A bid match on code 16 maps through mapCodeToSide to
        // 17, and field 17 is returned as an int. Returns 0 when no level matches.
        @Override
        public int getTotalQuantity(double price, boolean bid) {
            int code = findCodeForPrice(price, bid);
            if (-1 == code) {
                return 0;
            }
            int total = mapCodeToSide(code, false);
            if (-1 == total) {
                return 0;
            }
            return (int) getFieldValue(total);
        }

        // Special symbols without a fraction code take their decimal count from the provider's
        // latest price string; all others map precision through RecordParser.mapCategory.
        @Override
        public byte getDecimalPlaces(double price) {
            boolean isSpecial = isSpecialSymbol();
            String value = "";
            byte result = 0;
            // 例外
            if (true == isSpecial) {
                boolean specialCode =
                        FractionFormatter.isFractionCode((short) precision);
                if (true == specialCode) return RecordParser.mapCategory((byte) precision);
                else {
                    if (null != quoteProvider) {
                        value = quoteProvider.getLatestPrice(symbol);
                    }
                    if (true == TextUtils.isEmpty(value)) return result;

                    BigDecimal decimal = null;
                    try {
                        decimal = new BigDecimal(value);
                    } catch (NumberFormatException e) {
                        return result;
                    }
                    // BigDecimal keeps the string's scale, so 12.340 gives length 6 minus point
                    // index 2 minus 1, which is 3 places with the trailing zero counted; a string
                    // without a point gives 0.
                    String text = decimal.toString();
                    int index = text.indexOf(".");
                    if (-1 != index) {
                        result = (byte) ((text.length() - index) - 1);
                    }
                    return result;
                }
            }
            return RecordParser.mapCategory((byte) precision);
        }
    };

    /**
     * Converts the price to a MixedNumber with precision as the fraction code. Selections with bid
     * false go to placeOrder and bid selections go to placeOrderFlagged, with flag passed through
     * unchanged; nothing happens while no listener is attached.
     */
    private PriceQuoteAdapter.PriceClickListener orderClickHandler = new PriceQuoteAdapter.PriceClickListener() {
        @Override
        public void onPriceSelected(double price, boolean bid, boolean flag) {
            if (null == orderListener) return;
            MixedNumber mixedNumber = FractionFormatter.formatDouble(price, (short) precision);
            if (false == bid) {
                orderListener.placeOrder(price, mixedNumber, flag);
            } else {
                orderListener.placeOrderFlagged(price, mixedNumber, flag);
            }
        }
    };

    /**
     * One listener shared by the four header controls that dispatches on view id. Every click is
     * reported to the Sensors Data tracker at the end, whichever branch ran.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // A RadioButton click cannot uncheck it, so the check state is set from followPrice
            // and then read back, which makes each click flip follow mode.
            if (view.getId() == followCheckBox.getId()) {
                followCheckBox.setChecked(!followPrice);
                followPrice = followCheckBox.isChecked();
            } else if (view.getId() == centerButton.getId()) {
                // Centring first tries the active field's price; when that price cannot be placed,
                // it falls back to the middle row, which is index 20 of a 41-row ladder.
                boolean hasData = prices.size() > 0;
                boolean success = false;
                if (true == hasData) success = scrollToCurrentPrice();
                if (true == hasData && false == success) scrollToPosition(prices.size() / 2);
            } else if (view.getId() == buyDeleteAllButton.getId()) {
                if (orderListener == null) {
                    DebugLog.debug("RDLog", "interface is null");
                } else {
                    orderListener.cancelAllOrders(true);
                }
            } else if (view.getId() == sellDeleteAllButton.getId()) {
                if (orderListener == null) {
                    DebugLog.debug("RDLog", "interface is null");
                } else {
                    orderListener.cancelAllOrders(false);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    // 234: load higher prices at the top, 567: load lower prices at the bottom
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // The top edge is tested before the bottom one, so a list too short to scroll grows only
        // upward. Growth is posted to messageHandler, which moves the list change out of the
        // scroll callback.
        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (null == prices) return;
            if (0 == prices.size()) return;
            if (false == recyclerView.canScrollVertically(-1)) {
                messageHandler.sendEmptyMessage(234);
            } else if (false == recyclerView.canScrollVertically(1)) {
                messageHandler.sendEmptyMessage(567);
            }
        }
    };


    /**
     * Runs the edge growth queued by scrollListener; each message adds at most 10 rows.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ArrayList<Double> sub;
            switch (msg.what) {
                case 567:
                    // Lower rows are built from the last and lowest price and appended, so
                    // existing positions stay the same and only the inserted range is notified.
                    int position = prices.size();
                    if (position > 0) {
                        int count = 10;
                        sub = buildLowerPrices(prices.get(prices.size() - 1),
                                count);
                        if (0 == sub.size()) break;
                        prices.addAll(sub);
                        priceAdapter.notifyItemRangeInserted(position, sub.size());
                    }
                    break;
                case 234:
                    if (prices.size() > 0) {
                        int count2 = 10;
                        // Higher rows come back highest first, so prepending keeps the order: from
                        // a top of 100 with a 0.5 step, rows 105 down to 100.5 go in front and
                        // every old row shifts down by 10.
                        sub = buildHigherPrices(prices.get(0), count2);
                        prices.addAll(0, sub);
                        priceAdapter.notifyItemRangeInserted(0, sub.size());
                    }
                    break;
            }
        }
    };


    /**
     * Asks SymbolManager whether the current symbol supports the field code; symbol must be
     * non-null.
     */
    private boolean isFieldAvailable(int code) {
        return SymbolManager.getInstance().matchFlags(symbol.getServiceId(),
                symbol.getSymbolId(), false, code);
    }

    /**
     * Service 106 is always special, and service 1 is special unless its text field 118 is exactly
     * 0. Every other service, and a null symbol, is not special. Service 1 also needs stockInfo to
     * be loaded.
     */
    private boolean isSpecialSymbol() {
        if (null == symbol) return false;
        boolean result = false;
        if (106 == symbol.getServiceId()) return true;
        if (1 == symbol.getServiceId()) {
            String value = stockInfo.getText(118);
            boolean match = value.equals("0");
            if (false == match) result = true;
        }
        return result;
    }

    /**
     * Returns the first code, in the given order, that is available and whose value equals price
     * to 7 places, or -1 when there is none; the order decides which code wins when two levels
     * share a price.
     */
    private int findMatchingCode(double price, int... fields) {
        for (int i = 0; i < fields.length; i++) {
            int code = fields[i];
            boolean available = isFieldAvailable(code);
            if (false == available) continue;
            if (0 == comparePrices(price, getFieldValue(code),
                    7)) {
                return code;
            }
        }
        return -1;
    }

    /**
     * Checks only rows from first up to and including last. An invalid range is logged and
     * treated as not visible.
     */
    private boolean isPriceVisible(double price) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        boolean visible = false;
        try {
            // subList throws when first is -1 because nothing is laid out; contains uses
            // Double.equals, so price must equal a stored row exactly.
            List<Double> item = prices.subList(first, last + 1);
            visible = item.contains(price);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.warn("RDLog", e.toString());
        }
        return visible;
    }

    /**
     * Bid levels are the codes 12 to 28 and 120 to 136 in steps of 4, and each ask level sits 2
     * above its bid; -1 when none matches.
     */
    private int findCodeForPrice(double price, boolean bid) {
        int result = -1;
        if (true == bid) {
            result = findMatchingCode(price,
                    12, 16, 20, 24, 28, 120, 124, 128, 132, 136);
        } else {
            result = findMatchingCode(price,
                    14, 18, 22, 26, 30, 122, 126, 130, 134, 138);
        }
        return result;
    }

    /**
     * Walks down from ref up to areaSize times, asking getPriceStep each time for the step below
     * the current price. Returns the new prices in descending order without ref itself: ref 100
     * with a constant 0.5 step and areaSize 3 gives 99.5, 99.0, 98.5.
     */
    private ArrayList<Double> buildLowerPrices(double ref, int areaSize) {
        ArrayList<Double> result = new ArrayList<>();
        double price = ref;
        for (int i = 0; i < areaSize; i++) {
            double diff = getPriceStep(price, false);
            double tick = diff;
            // A zero step leaves price unchanged and uses up an iteration, so a symbol with no
            // step yields an empty list.
            if (0 == comparePrices(0.0, tick, 7)) {
                continue;
            }
            // prevent roundoff errors
            BigDecimal value = new BigDecimal(Double.toString(price));
            BigDecimal delta = new BigDecimal(Double.toString(tick));
            // Through Double.toString the subtraction works on the printed decimals: 0.3 minus 0.1
            // gives 0.2 here, where plain double arithmetic gives 0.19999999999999998.
            price = value.subtract(delta).doubleValue();
            int query = comparePrices(price, ref, 7);
            // A price that rounds to ref, or is already in the list, is dropped and still uses up
            // the iteration.
            if (0 == query || true == result.contains(price)) {
                continue;
            } else {
                result.add(price);
            }
        }
        return result;
    }

    /**
     * Returns 0.0 when there is no quote or the field is absent, so callers cannot tell a zero
     * value from a missing one.
     */
    private double getFieldValue(int code) {
        double value = 0.0;
        if (null != stockInfo && true == stockInfo.hasField(code)) {
            value = stockInfo.getValue(code);
        }
        return value;
    }

    /**
     * Steps upward like buildLowerPrices but inserts each new price at index 0, so the result is
     * highest first and ready to prepend: ref 100 with a 0.5 step and areaSize 3 gives 101.5,
     * 101.0, 100.5.
     */
    private ArrayList<Double> buildHigherPrices(double ref, int areaSize) {
        ArrayList<Double> result = new ArrayList<>();
        double price = ref;
        for (int i = 0; i < areaSize; i++) {
            double diff = getPriceStep(price, true);
            double tick = diff;
            if (0 == comparePrices(0.0, tick, 7)) {
                continue;
            }
            // prevent roundoff errors
            BigDecimal value = new BigDecimal(Double.toString(price));
            BigDecimal delta = new BigDecimal(Double.toString(tick));
            price = value.add(delta).doubleValue();
            int modified = comparePrices(price, ref, 7);
            if (0 == modified || true == result.contains(ref)) {
                continue;
            }
            if (0 == result.size()) {
                result.add(price);
            } else {
                result.add(0, price);
            }
        }
        return result;
    }

    /**
     * Step size from block in the direction given by up. Special fraction symbols use one over the
     * divisor, so a divisor of 32 gives 0.03125; other special symbols use the number parsed from
     * the provider's latest price string. Non-special symbols look the step up in the level table
     * for indicatorType; any missing piece leaves 0.0.
     */
    private double getPriceStep(double block, boolean up) {
        double result = 0.0;
        boolean isSpecial = isSpecialSymbol();
        if (true == isSpecial) {
            boolean isFraction = FractionFormatter.isFractionCode((short) precision);
            if (true == isFraction) result = 1d / FractionFormatter.divisorOf((short) precision);
            else {
                String latestPrice = "";
                if (null != quoteProvider) {
                    latestPrice = quoteProvider.getLatestPrice(symbol);
                }
                try {
                    result = Double.parseDouble(latestPrice);
                } catch (NullPointerException | NumberFormatException e) {
                    DebugLog.logException("RDLog", e);
                }
            }
        } else {
            if (0 == indicatorType) return result;
            if (null == indicator) return result;
            if (null == indicator.getTable()) return result;
            PriceLevels cursorObj = indicator.getTable().getLevels(indicatorType);
            if (null == cursorObj) return result;
            if (true == up) {
                result = cursorObj.lookupUp(block);
            } else {
                result = cursorObj.lookupDown(block);
            }
            // The absolute value lets both builders apply the direction themselves by adding or
            // subtracting.
            result = Math.abs(result);
        }
        return result;
    }

    /**
     * Returns last minus first, one less than the number of visible rows (10 for rows 5 to 15), or
     * -1 when nothing is laid out.
     */
    private int getVisibleCount() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (-1 == first || -1 == last) {
            return -1;
        }
        return last - first;
    }

    /**
     * Special symbols need no level table and succeed at once. Others need a nonzero type from
     * field 79 and a loaded table from requestQueue; a false result makes reloadPrices fail, and
     * onLevelTable retries later.
     */
    private boolean loadIndicator() {
        boolean isSpecial = isSpecialSymbol();
        if (true == isSpecial) return true;
        indicatorType = (byte) getFieldValue(79);
        indicator = requestQueue.getJPriceData(
                symbol.getServiceId(), symbol.getSymbolId());
        if ( 0 == indicatorType || null == indicator) {
            return false;
        }
        return null != indicator.getTable();
    }

    /**
     * Scales both prices by 10 to the given power and rounds them to long, so with 7 places
     * 1.23456784 and 1.23456781 both become 12345678 and compare equal. The parameter hides the
     * field of the same name.
     */
    private int comparePrices(double priceA, double priceB, int precision) {
        long decemPlaces = (int) Math.pow(10, precision);
        long intA = Math.round(priceA * decemPlaces);
        long intB = Math.round(priceB * decemPlaces);
        if (intA > intB) {
            return 1;
        } else if (intA < intB) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns the row index of target, growing the ladder 20 steps toward it and then recursing
     * until the price appears. Above the top row it prepends higher prices; otherwise it appends
     * lower ones. It returns -1 on an empty list, when no prices can be built toward the target,
     * or when the target lies inside the ladder without matching a row exactly.
     */
    private int findPriceIndex(double target) {
        // A target 30 steps above the top row is found after two growths of 20 rows each; every
        // growth is notified to the adapter before the recursive call.
        int index = prices.indexOf(target);
        if (-1 == index) {
            int size = prices.size();
            if (size < 1) return -1;
            double baseline = prices.get(0);
            if (target > baseline) {
                ArrayList<Double> higherSet = buildHigherPrices(baseline, 20);
                if (0 == higherSet.size()) return -1;
                prices.addAll(0, higherSet);
                if (priceAdapter != null) priceAdapter.notifyItemRangeInserted(0, higherSet.size());
            } else if (target < prices.get(size - 1)) {
                ArrayList<Double> newSet =
                        buildLowerPrices(prices.get(size - 1), 20);
                if (0 == newSet.size()) return -1;
                prices.addAll(newSet);
                if (priceAdapter != null) priceAdapter.notifyItemRangeInserted(size, newSet.size());
            } else {
                return -1;
            }
            return findPriceIndex(target);
        }
        return index;
    }

    /**
     * Picks 83 when BidAskPresenter reports alternate price mode and 0 otherwise, then falls back
     * to 3 and then 78 when the first choice is absent, and gives -1 when none exists. stockInfo
     * and symbol must be non-null.
     */
    private int selectDefaultCode() {
        BidAskPresenter presenter =
                new BidAskPresenter(stockInfo, requestQueue.getMarketStatus(symbol.m_byServiceID, symbol.m_strSymbolID));
        if (true == presenter.isAlternatePriceMode()) {
            if (true == stockInfo.hasField(83)) {
                return 83;
            }
        } else {
            if (true == stockInfo.hasField(0)) {
                return 0;
            }
        }
        // second option.
        if (true == stockInfo.hasField(3)) {
            return 3;
        }
        if (true == stockInfo.hasField(78)) {
            return 78;
        }
        return -1;
    }

    /**
     * Rebuilds the ladder from scratch. Any failure, such as a missing field 36, an indicator that
     * does not load or no default code, leaves it empty and returns false.
     */
    private boolean reloadPrices() {
        clearPrices();
        if (null == symbol) return false;
        stockInfo = requestQueue.getData(symbol.getServiceId(), symbol.getSymbolId());
        if (null == stockInfo) return false;
        boolean hasFlagPrice = stockInfo.hasField(36);
        if (false == hasFlagPrice) return false;
        boolean loadSuccess = loadIndicator();
        if (false == loadSuccess) return false;
        // precision is set before any price is built because getPriceStep reads it for fraction
        // symbols.
        precision = (int) stockInfo.getValue(36);
        activeCode = selectDefaultCode();
        if (-1 == activeCode) return false;
        double defaultPrice = getFieldValue(activeCode);
        // The ladder is up to 20 higher prices, the default price and up to 20 lower ones, at most
        // 41 rows in descending order; with a zero step it is the default price alone.
        prices.addAll(buildHigherPrices(defaultPrice, 20));
        prices.add(defaultPrice);
        prices.addAll(buildLowerPrices(defaultPrice, 20));

        // Caching the active code lets refreshPriceCode redraw the row it leaves when its price
        // moves.
        codePriceMap.put(activeCode, defaultPrice);
        // cache the prices of the available fields, on each side stopping at the first unavailable one
        int code = 12;
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 16;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 20;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 24;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 28;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 120;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 124;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 128;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 132;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 136;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
        }
        // The ask chain restarts at 14 wherever the bid chain stopped.
        code = 14;
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 18;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 22;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 26;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 30;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 122;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 126;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 130;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 134;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
            code = 138;
        }
        if (true == isFieldAvailable(code)) {
            codePriceMap.put(code, getFieldValue(code));
        }
        return true;
    }

    /**
     * Fully rebinds the list and updates both cancel-all labels with their order counts. The
     * layout manager state is saved before the rebind and restored after it, so the scroll
     * position survives.
     */
    private void refreshButtonLabels() {
        if (null == priceRecyclerView) return;
        Parcelable state =
                priceRecyclerView.getLayoutManager().onSaveInstanceState();
        if (priceAdapter != null) {
            priceAdapter.notifyDataSetChanged();
        }
        ScreenAdapter adapter = ScreenAdapter.getInstance(getContext());
        // A nonzero count adds a second line with the count in parentheses and sets the text size
        // to 11 instead of 13.
        if (quoteProvider.getOrderCount(false) != 0) {
            sellDeleteAllButton.setText("全刪\n(" + quoteProvider.getOrderCount(false) + ")");
            adapter.adaptButtonText(11.0, sellDeleteAllButton);
        } else {
            sellDeleteAllButton.setText("全刪");
            adapter.adaptButtonText(13.0, sellDeleteAllButton);
        }
        if (quoteProvider.getOrderCount(true) != 0) {
            buyDeleteAllButton.setText("全刪\n(" + quoteProvider.getOrderCount(true) + ")");
            adapter.adaptButtonText(11.0, buyDeleteAllButton);
        } else {
            buyDeleteAllButton.setText("全刪");
            adapter.adaptButtonText(13.0, buyDeleteAllButton);
        }
        priceRecyclerView.getLayoutManager().onRestoreInstanceState(state);
    }

    /**
     * Empties the ladder and the code cache together, notifying the adapter once it exists.
     */
    private void clearPrices() {
        prices.clear();
        codePriceMap.clear();
        if (priceAdapter != null) priceAdapter.notifyDataSetChanged();
    }

    /**
     * Locates the active field's price, growing the ladder toward it if needed, and centres it;
     * false when there is no quote or the price cannot be placed.
     */
    private boolean scrollToCurrentPrice() {
        if (null != stockInfo) {
            return scrollToPosition(findPriceIndex(getFieldValue(activeCode)));
        }
        return false;
    }

    /**
     * Puts the row half a screen above the target at the top: with 10 from getVisibleCount and
     * index 30, row 25 goes to the top and row 30 lands mid-screen. Fails while nothing is laid
     * out.
     */
    private boolean scrollToPosition(int index) {
        int visibleCount = getVisibleCount();
        if (-1 == index || visibleCount <= 0) return false;
        int midVisible = visibleCount / 2;
        int computedIndex = index - midVisible;
        layoutManager.scrollToPositionWithOffset(computedIndex, 0);
        return true;
    }

    /**
     * A differing provider symbol is copied field by field into the existing object, a first
     * symbol into a new one, and a null one clears the ladder. Registration and reload happen each
     * time, but symbolChanged is false only when the symbol is unchanged, which skips the
     * re-centring in reloadData.
     */
    private void updateSymbol() {
        if (null == quoteProvider) return;
        SymbolObj snapshot = quoteProvider.getSymbol();
        boolean symbolChanged = true;
        if (null != snapshot) {
            if (null != symbol) {
                symbolChanged = !symbol.equals(snapshot);
                if (true == symbolChanged) {
                    symbol.setSymbolId(snapshot.getSymbolId());
                    symbol.setSymbolName(snapshot.getSymbolName());
                    symbol.setServiceId(snapshot.getServiceId());
                }
            } else {
                symbol = new SymbolObj(snapshot.getSymbolId(), snapshot.getSymbolName(),
                        snapshot.getServiceId());
            }
        } else {
            symbol = null;
        }
        if (null == symbol) {
            clearPrices();
            return;
        }
        requestQueue.regSymbol(symbol.getServiceId(), symbol.getSymbolId());
        reloadData(symbolChanged);
    }

    /**
     * Maps either code of a pair to its first member when buy is true and to its second when it is
     * false. 0 pairs with 2, 83 with 84, and each even code from 12 to 30 and 120 to 138 with the
     * next odd code; any other code gives -1.
     */
    private int mapCodeToSide(int code, boolean buy) {
        int side = -1;
        switch (code) {
            case 0:
            case 2:
                side = (true == buy) ? 0 : 2;
                break;
            case 83:
            case 84:
                side = (true == buy) ? 83 : 84;
                break;
            case 12:
            case 13:
                side = (true == buy) ? 12 : 13;
                break;
            case 14:
            case 15:
                side = (true == buy) ? 14 : 15;
                break;
            case 16:
            case 17:
                side = (true == buy) ? 16 : 17;
                break;
            case 18:
            case 19:
                side = (true == buy) ? 18 : 19;
                break;
            case 20:
            case 21:
                side = (true == buy) ? 20 : 21;
                break;
            case 22:
            case 23:
                side = (true == buy) ? 22 : 23;
                break;
            case 24:
            case 25:
                side = (true == buy) ? 24 : 25;
                break;
            case 26:
            case 27:
                side = (true == buy) ? 26 : 27;
                break;
            case 28:
            case 29:
                side = (true == buy) ? 28 : 29;
                break;
            case 30:
            case 31:
                side = (true == buy) ? 30 : 31;
                break;
            case 120:
            case 121:
                side = (true == buy) ? 120 : 121;
                break;
            case 122:
            case 123:
                side = (true == buy) ? 122 : 123;
                break;
            case 124:
            case 125:
                side = (true == buy) ? 124 : 125;
                break;
            case 126:
            case 127:
                side = (true == buy) ? 126 : 127;
                break;
            case 128:
            case 129:
                side = (true == buy) ? 128 : 129;
                break;
            case 130:
            case 131:
                side = (true == buy) ? 130 : 131;
                break;
            case 132:
            case 133:
                side = (true == buy) ? 132 : 133;
                break;
            case 134:
            case 135:
                side = (true == buy) ? 134 : 135;
                break;
            case 136:
            case 137:
                side = (true == buy) ? 136 : 137;
                break;
            case 138:
            case 139:
                side = (true == buy) ? 138 : 139;
                break;
        }
        return side;
    }

    private void reloadData(boolean symbolChanged) {
        loaded = reloadPrices();
        if (true == loaded) {
            refreshButtonLabels();
            if (true == symbolChanged) {
                // The scroll listener is removed for the jump and added back after it, so the
                // programmatic scroll queues no edge growth; the jump is posted because
                // scrollToPosition fails until rows are laid out.
                priceRecyclerView.removeOnScrollListener(scrollListener);
                priceRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToCurrentPrice();
                        priceRecyclerView.addOnScrollListener(scrollListener);
                    }
                });
            }
        }
    }

    /**
     * Only codes cached by reloadPrices are refreshed. When the price moved, the row it left and
     * the row it reached are both redrawn and the cache is updated; otherwise the same row is
     * redrawn with the latest quote.
     */
    private void refreshPriceCode(int code) {
        if (null == stockInfo) return;
        boolean hasCode = stockInfo.hasField(code);
        if (true == hasCode && true == codePriceMap.containsKey(code)) {
            double newPrice = getFieldValue(code);
            double oldPrice = codePriceMap.get(code);
            int compare = comparePrices(newPrice, oldPrice, 7);
            if (0 != compare) {
                refreshPriceRow(oldPrice);
                refreshPriceRow(newPrice);
                codePriceMap.put(code, newPrice);
            } else {
                refreshPriceRow(newPrice);
            }
        }
    }

    /**
     * Needs an exact match and notifies only visible rows; other rows get current values when they
     * are next bound.
     */
    private void refreshPriceRow(double price) {
        int index = prices.indexOf(price);
        if (-1 == index) return;
        if (true == isPriceVisible(price)) {
            priceAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Ignores updates for any other service or symbol id. The active code is settled first, so the
     * retry check and the row refresh below use it.
     */
    private void handleQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> fieldDataArray) {
        if (null == symbol) return;
        boolean matchService = serviceId == symbol.getServiceId();
        boolean matchSymbol = matchService && symbolId.equals(symbol.getSymbolId());
        if (false == matchService || false == matchSymbol) return;
        if (-1 == activeCode && null != stockInfo) activeCode = selectDefaultCode();
        // An update carrying field 0 makes 0 the active code, and the cached price moves over from
        // the old code: active 83 cached at 101.5 becomes 0 cached at 101.5, and 0.0 is cached
        // when there was none.
        if (0 != activeCode &&
                true == fieldDataArray.contains(0)) {
            double cachePrice = 0;
            if (codePriceMap.containsKey(activeCode)) {
                cachePrice = codePriceMap.get(activeCode);
                codePriceMap.remove(activeCode);
            }
            activeCode = 0;
            codePriceMap.put(activeCode, cachePrice);
        }
        // After a failed load, the load is retried only when the update includes a field it
        // depends on: the active code, 36 or 79.
        if (!loaded) {
            if (true == fieldDataArray.contains(activeCode)
                    || true == fieldDataArray.contains(36)
                    || true == fieldDataArray.contains(79)) {
                reloadData(true);
            }
        } else {
            if (true == followPrice && true == fieldDataArray.contains(activeCode)) {
                scrollToCurrentPrice();
            }
            // Each updated available code is mapped to the first code of its pair and refreshed
            // once, so an update listing 16 and 17 refreshes code 16 a single time.
            ArrayList<Integer> prefetched = new ArrayList<>();
            for (Integer integer : fieldDataArray) {
                int code = integer;
                boolean available = isFieldAvailable(code);
                if (false == available) continue;
                int buy = mapCodeToSide(code, true);
                if (-1 == buy || true == prefetched.contains(buy)) {
                    continue;
                }
                prefetched.add(buy);
                refreshPriceCode(buy);
            }
        }
    }


    /**
     * Both symbol callbacks go through handleQuoteUpdate.
     */
    @Override
    public void onSymbolsChanged(final byte serviceId, final String symbolId, final ArrayList<Integer> fieldDataArray) {
        handleQuoteUpdate(serviceId, symbolId, fieldDataArray);
    }

    @Override
    public void onDataReset() {

    }

    @Override
    public void onLevelTable(byte serviceId, LevelTable table) {
        // A table update reloads the prices only when the last load failed and the indicator is
        // now usable. Once the ladder is loaded, later updates leave it alone.
        if (!loaded && loadIndicator()) {
            reloadData(true);
        }
    }

    @Override
    public void onSymbolsUpdated(final byte serviceId, final String symbolId, final ArrayList<Integer> fieldDataArray) {
        handleQuoteUpdate(serviceId, symbolId, fieldDataArray);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentFlashQuote;
    }

    /**
     * Removing the item animator lets notifyItemChanged redraw rows in place without the default
     * change animation. quoteProvider is read here without a null check, so onAttach must already
     * have found one. Labels are set only for nonzero counts; refreshButtonLabels later handles
     * zero counts and text size.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        sellDeleteAllButton = rootView.findViewById(R.id.sellDeleteAllButton);
        buyDeleteAllButton = rootView.findViewById(R.id.buyDeleteAllButton);
        centerButton = rootView.findViewById(R.id.centerButton);
        followCheckBox = rootView.findViewById(R.id.followRadioButton);
        priceRecyclerView = rootView.findViewById(R.id.priceRecyclerView);
        priceRecyclerView.setItemAnimator(null);
        layoutManager = new LinearLayoutManager(getContext());
        priceRecyclerView.setLayoutManager(layoutManager);
        if (quoteProvider.getOrderCount(false) != 0) {
            sellDeleteAllButton.setText("全刪\n(" + quoteProvider.getOrderCount(false) + ")");
        }
        if (quoteProvider.getOrderCount(true) != 0) {
            buyDeleteAllButton.setText("全刪\n(" + quoteProvider.getOrderCount(true) + ")");
        }
    }

    /**
     * The adapter is built over prices; the code that changes prices afterwards calls a notify
     * method on this adapter.
     */
    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View parentView) {
        priceAdapter = new PriceQuoteAdapter(getContext(), prices, priceProvider, orderClickHandler);
        priceRecyclerView.setAdapter(priceAdapter);
    }

    /**
     * Follow mode starts unchecked to match followPrice.
     */
    @Override
    protected void setupListeners(View parentView) {
        buyDeleteAllButton.setOnClickListener(clickListener);
        sellDeleteAllButton.setOnClickListener(clickListener);
        centerButton.setOnClickListener(clickListener);
        followCheckBox.setChecked(false);
        followCheckBox.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View parentView, ScreenAdapter adapter) {
        adapter.adaptView(parentView.findViewById(R.id.headerView));
        adapter.adaptButton(buyDeleteAllButton);
        adapter.adaptTextView((TextView) parentView.findViewById(R.id.buyLabel));
        adapter.adaptImageButton(centerButton);
        adapter.adaptRadioButton(followCheckBox);
        adapter.adaptTextView((TextView) parentView.findViewById(R.id.sellLabel));
        adapter.adaptButton(sellDeleteAllButton);
    }

    /**
     * Loading starts here: updateSymbol registers the symbol and builds the ladder.
     */
    @Override
    protected void onDataReady() {
        updateSymbol();
    }

    /**
     * Unregisters the symbol that updateSymbol registered; does nothing without a symbol.
     */
    @Override
    protected void onQuoteDisconnected() {
        if (null == symbol) return;
        requestQueue.unRegSymbol(symbol.getServiceId(), symbol.getSymbolId());
    }

    /**
     * Checks the parent fragment and then the host context; when both implement an interface, the
     * context wins because it is assigned last.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof FlashQuoteProvider) {
            quoteProvider = (FlashQuoteProvider) parent;
        }
        if (parent instanceof FlashOrderListener) {
            orderListener = (FlashOrderListener) parent;
        }
        if (context instanceof FlashQuoteProvider) {
            quoteProvider = (FlashQuoteProvider) context;
        }
        if (context instanceof FlashOrderListener) orderListener = (FlashOrderListener) context;
    }

    /**
     * Clears both references; the handlers check for null before using them.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        quoteProvider = null;
        orderListener = null;
    }

    /**
     * Host data the ladder reads: the reference price, tick counts per price, order counts per
     * side, the latest price string and the current symbol.
     */
    public interface FlashQuoteProvider {
        double getDefaultPrice();

        int getTickCount(double price, boolean buy);

        int getOrderCount(boolean buy);

        String getLatestPrice(SymbolObj symbol);

        SymbolObj getSymbol();
    }

    /**
     * Host actions for row selections and the cancel-all buttons.
     */
    public interface FlashOrderListener {
        void placeOrder(double price, MixedNumber mixedNumber, boolean buy);

        void cancelAllOrders(boolean buy);

        void placeOrderFlagged(double price, MixedNumber mixedNumber, boolean flag);
    }

    public interface FlashDataSource {

    }
}

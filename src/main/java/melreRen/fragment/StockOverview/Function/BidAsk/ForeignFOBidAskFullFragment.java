/*
 * Shows one symbol's bid/ask ladder of up to ten levels, with a volume bar and reference-price
 * marker on each level, totals of the displayed volumes, a tally of up to 20 recent trades and a
 * three-way order bar, and turns taps on a level into order callbacks. onStartLoad or onDataReady
 * asks the SymbolProvider for the symbol, registers it with the quote manager, fetches its quote
 * and indicator cache, builds depthCalculator, draws once and starts a polling thread. Update
 * callbacks for that symbol raise pendingRefresh. Every 300 ms run posts one message to
 * refreshHandler, which calls refreshBidAsk on the handler's thread.
 */
package melreRen.fragment.StockOverview.Function.BidAsk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import app.market2.QuoteDataManager;
import ui.BidAskPresenter;
import ui.TextSizer;
import app.model.SlotGroup;
import app.model.ToggleState;

import app.config.parser.SymbolManager;

import java.util.ArrayList;

import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.NewPriceView;
import melreRen.ui.component.ThreeBarView;

/**
 * 海外期權 買賣檔位、近期成交與委託筆數統計畫面
 */
public class ForeignFOBidAskFullFragment extends MBkUIFragment implements Runnable {
    /**
     * Supplies the symbol to show. onAttach takes it from the parent fragment or the activity, and
     * onStartLoad and onDataReady each ask it once per load. A null result leaves the screen with
     * no symbol, so requestRefresh then ignores every update and refreshBidAsk returns at once.
     */
    public interface SymbolProvider {
        SymbolObj getSymbol();
    }

    /**
     * Receives taps on a level's buy or sell area. The click listener calls both methods,
     * sendOrder first and sendOrderAtPrice second, and only when the tapped price field currently
     * holds a non-zero value.
     */
    public interface OrderCallback {
        /**
         * fieldId is the price field stored in the tapped button's tag, for example 12 for the
         * level-one buy button or 138 for the level-ten sell button. caller is the fragment's
         * dataManager at the time of the tap.
         */
        void sendOrder(int fieldId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType eBSType,
                       QuoteDataManager caller);

        /**
         * dPrice is quoteData.getValue(fieldId) and strPriceDisplay is
         * quoteData.getDisplayText(fieldId) for the same field, both read in the click handler
         * just before this call.
         */
        void sendOrderAtPrice(double dPrice, String strPriceDisplay,
                              T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType eBSType);
    }

    /**
     * Together with serviceId, identifies the shown symbol; serviceId 0 with a null symbolId means
     * none. requestRefresh matches incoming updates against this pair, and onDataReady and
     * onQuoteDisconnected use it to unregister from the quote manager.
     */
    private String symbolId = null;
    private byte serviceId;
    /**
     * Quote source for every level's prices and volumes and for the order-bar fields.
     * refreshBidAsk and setupLevelRow return while it is null, and the click listener then sends
     * no order.
     */
    private SymbolQuote quoteData = null;
    /**
     * Supplies the trade records and, for each record, the sort key and value that refreshBidAsk
     * tallies. It is fetched in the same step as quoteData and cleared with it.
     */
    private SymbolIndicatorCache symbolDetail = null;
    /**
     * Holds the list last returned by symbolDetail.getRecords. Only refreshBidAsk reads it,
     * walking back from its last element.
     */
    private ArrayList<SlotGroup> tradeList = null;
    /**
     * Thread that runs this fragment's run loop; onStartLoad and onDataReady each start a new one.
     */
    private Thread refreshThread = null;
    /**
     * Loop condition for run. It is set true just before each thread start and set false only by
     * onQuoteDisconnected.
     */
    private boolean running = false;
    /**
     * Raised by requestRefresh on any matching update and cleared by run after it posts a refresh
     * message. Many updates in one 300 ms interval therefore lead to a single redraw.
     */
    private boolean pendingRefresh = false;
    /**
     * Built from quoteData and the symbol's ToggleState on each load. markReferencePrice asks it
     * whether the reference price comes from field 83 or field 0.
     */
    private BidAskPresenter depthCalculator = null;
    /**
     * Set in applyTheme and used afterwards for every scaling call and every text fit in
     * applyLevelTextSizes.
     */
    private ScreenAdapter layoutConverter;

    /**
     * Copied from the screen_width integer resource in applyTheme; the column widths below are
     * derived from the same value.
     */
    private int screenWidth;
    /**
     * columnWidth1 is three ninths and columnWidth2 two ninths of the screen width, each computed
     * with integer division first. Price views are fitted against columnWidth1 and volume texts
     * against columnWidth2.
     */
    private int columnWidth1;
    private int columnWidth2;
    /**
     * Largest volume among the displayed levels, recomputed on every refresh. setupLevelRow scales
     * every bar width against it.
     */
    private double maxVolume;
    /**
     * Running sums of the displayed levels' bid and ask volumes while the rows are set up. Later
     * in the same refresh they are overwritten with fields 37 and 38 for the order bar.
     * refreshBidAsk resets them first on each pass.
     */
    private double bidTotal, askTotal;
    /**
     * Only onStartLoad writes it, from SymbolManager.getSymbolStatus for the loaded symbol.
     */
    private byte sessionType = 1;

    /**
     * Both are assigned in onAttach and cleared in onDetach.
     */
    private SymbolProvider symbolProvider;
    private OrderCallback orderCallback;

    /**
     * Tappable buy and sell areas of each level row. initViews tags each with that level's bid or
     * ask price field, and one shared listener reads the tag to decide the side and field.
     */
    private LinearLayout level1BuyButton = null;
    private LinearLayout level1SellButton = null;
    private LinearLayout level2BuyButton = null;
    private LinearLayout level2SellButton = null;
    private LinearLayout level3BuyButton = null;
    private LinearLayout level3SellButton = null;
    private LinearLayout level4BuyButton = null;
    private LinearLayout level4SellButton = null;
    private LinearLayout level5BuyButton = null;
    private LinearLayout level5SellButton = null;
    private LinearLayout level6BuyButton = null;
    private LinearLayout level6SellButton = null;
    private LinearLayout level7BuyButton = null;
    private LinearLayout level7SellButton = null;
    private LinearLayout level8BuyButton = null;
    private LinearLayout level8SellButton = null;
    private LinearLayout level9BuyButton = null;
    private LinearLayout level9SellButton = null;
    private LinearLayout level10BuyButton = null;
    private LinearLayout level10SellButton = null;

    /**
     * Containers of the three summary sections; applyTheme scales them after their labels and
     * bars.
     */
    private RelativeLayout sectionLayout1 = null;
    private RelativeLayout sectionLayout2 = null;
    private RelativeLayout sectionLayout3 = null;

    /**
     * The header and the ten level rows. Each level row is searched on its own for child ids,
     * because all ten rows use the same ids.
     */
    private View headerRow = null;
    private View level1Row = null;
    private View level2Row = null;
    private View level3Row = null;
    private View level4Row = null;
    private View level5Row = null;
    private View level6Row = null;
    private View level7Row = null;
    private View level8Row = null;
    private View level9Row = null;
    private View level10Row = null;
    /**
     * Shown and hidden together with the matching level row by setupLevelRow.
     */
    private View level1Highlight = null;
    private View level2Highlight = null;
    private View level3Highlight = null;
    private View level4Highlight = null;
    private View level5Highlight = null;
    private View level6Highlight = null;
    private View level7Highlight = null;
    private View level8Highlight = null;
    private View level9Highlight = null;
    private View level10Highlight = null;
    /**
     * applyTheme resizes only dividers 4, 5 and 6, by scaling their layout heights.
     */
    private View dividerView1 = null;
    private View dividerView2 = null;
    private View dividerView3 = null;
    private View dividerView4 = null;
    private View dividerView5 = null;
    private View dividerView6 = null;
    private View dividerView7 = null;
    private View dividerView8 = null;
    private View dividerView9 = null;
    private TextView headerLabel1 = null;
    private TextView headerLabel2 = null;
    private TextView headerLabel3 = null;
    private TextView headerLabel4 = null;
    /**
     * For each level, the price views receive bindQuoteDefault and the reference-price marker, the
     * volume views receive display text, and the bar views receive a width scaled from the volume.
     * The level-one bid orders view supplies barMaxWidth.
     */
    private NewPriceView level1BidPrice = null;
    private TextView level1BidVolume = null;
    private TextView level1BidBar = null;
    private TextView level1BidOrders = null;
    private NewPriceView level1AskPrice = null;
    private TextView level1AskVolume = null;
    private TextView level1AskBar = null;
    private TextView level1AskOrders = null;
    private NewPriceView level2BidPrice = null;
    private TextView level2BidVolume = null;
    private TextView level2BidBar = null;
    private TextView level2BidOrders = null;
    private NewPriceView level2AskPrice = null;
    private TextView level2AskVolume = null;
    private TextView level2AskBar = null;
    private TextView level2AskOrders = null;
    private NewPriceView level3BidPrice = null;
    private TextView level3BidVolume = null;
    private TextView level3BidBar = null;
    private TextView level3BidOrders = null;
    private NewPriceView level3AskPrice = null;
    private TextView level3AskVolume = null;
    private TextView level3AskBar = null;
    private TextView level3AskOrders = null;
    private NewPriceView level4BidPrice = null;
    private TextView level4BidVolume = null;
    private TextView level4BidBar = null;
    private TextView level4BidOrders = null;
    private NewPriceView level4AskPrice = null;
    private TextView level4AskVolume = null;
    private TextView level4AskBar = null;
    private TextView level4AskOrders = null;
    private NewPriceView level5BidPrice = null;
    private TextView level5BidVolume = null;
    private TextView level5BidBar = null;
    private TextView level5BidOrders = null;
    private NewPriceView level5AskPrice = null;
    private TextView level5AskVolume = null;
    private TextView level5AskBar = null;
    private TextView level5AskOrders = null;
    private NewPriceView level6BidPrice = null;
    private TextView level6BidVolume = null;
    private TextView level6BidBar = null;
    private TextView level6BidOrders = null;
    private NewPriceView level6AskPrice = null;
    private TextView level6AskVolume = null;
    private TextView level6AskBar = null;
    private TextView level6AskOrders = null;
    private NewPriceView level7BidPrice = null;
    private TextView level7BidVolume = null;
    private TextView level7BidBar = null;
    private TextView level7BidOrders = null;
    private NewPriceView level7AskPrice = null;
    private TextView level7AskVolume = null;
    private TextView level7AskBar = null;
    private TextView level7AskOrders = null;
    private NewPriceView level8BidPrice = null;
    private TextView level8BidVolume = null;
    private TextView level8BidBar = null;
    private TextView level8BidOrders = null;
    private NewPriceView level8AskPrice = null;
    private TextView level8AskVolume = null;
    private TextView level8AskBar = null;
    private TextView level8AskOrders = null;
    private NewPriceView level9BidPrice = null;
    private TextView level9BidVolume = null;
    private TextView level9BidBar = null;
    private TextView level9BidOrders = null;
    private NewPriceView level9AskPrice = null;
    private TextView level9AskVolume = null;
    private TextView level9AskBar = null;
    private TextView level9AskOrders = null;
    private NewPriceView level10BidPrice = null;
    private TextView level10BidVolume = null;
    private TextView level10BidBar = null;
    private TextView level10BidOrders = null;
    private NewPriceView level10AskPrice = null;
    private TextView level10AskVolume = null;
    private TextView level10AskBar = null;
    private TextView level10AskOrders = null;


    private TextView captionLabel1 = null;
    private TextView captionLabel2 = null;
    private TextView captionLabel3 = null;
    private TextView captionLabel4 = null;
    private TextView captionLabel5 = null;
    private TextView captionLabel6 = null;
    private TextView captionLabel7 = null;
    private TextView captionLabel8 = null;
    private TextView captionLabel9 = null;
    private TextView captionLabel10 = null;
    private TextView captionLabel11 = null;
    private TextView captionLabel12 = null;
    private TextView captionLabel13 = null;
    private TextView captionLabel14 = null;
    private TextView captionLabel15 = null;
    private TextView captionLabel16 = null;
    private TextView captionLabel17 = null;
    private TextView captionLabel18 = null;
    private TextView captionLabel19 = null;
    private TextView captionLabel20 = null;
    /**
     * refreshBidAsk writes only labels 4 and 5, with the recent-trade tallies, and labels 9 and
     * 10, with the display text of fields 37 and 38. The other summary labels are only found in
     * initViews and scaled in applyTheme.
     */
    private TextView summaryLabel1 = null;
    private TextView summaryLabel2 = null;
    private TextView summaryLabel3 = null;
    private TextView summaryLabel4 = null;
    private TextView summaryLabel5 = null;
    private TextView summaryLabel6 = null;
    private TextView summaryLabel7 = null;
    private TextView summaryLabel8 = null;
    private TextView summaryLabel9 = null;
    private TextView summaryLabel10 = null;
    /**
     * Show the integer part of the displayed levels' summed bid and ask volumes, or a dash when
     * that part is zero.
     */
    private TextView bidTotalText = null;
    private TextView askTotalText = null;
    /**
     * bidAskBar splits the displayed levels' bid and ask totals, tradeBar splits the recent-trade
     * tallies, and orderBar splits fields 37 and 38 against the sum of 37, 38 and 39.
     */
    private ThreeBarView bidAskBar;
    private ThreeBarView tradeBar;
    private ThreeBarView orderBar;

    /**
     * Set to scaleY(33) in applyTheme.
     */
    private int barHeight = 0;

    /**
     * Scaled layout width of level1BidOrders. A level whose volume equals maxVolume gets a bar
     * exactly this wide.
     */
    private double barMaxWidth;

    /**
     * 刷新買賣檔位、近期成交與委託筆數統計畫面
     */
    private void refreshBidAsk() {

        // Nothing is drawn until onStartLoad or onDataReady has found a symbol and fetched its
        // quote.
        if (quoteData == null) {
            return;
        }

        // setupLevelRow adds into bidTotal and askTotal with +=, so both must start from zero on
        // each pass; otherwise the totals would grow with every refresh.
        maxVolume = 0;
        bidTotal = 0;
        askTotal = 0;

        // Level one is always shown. Levels two to five are each shown when
        // SymbolManager.matchFlags accepts that level's four field ids. Levels six to ten are
        // tested only when serviceId is 1 and stay hidden for any other service.
        boolean visibleLevel2 = SymbolManager.getInstance().matchFlags(
                serviceId, symbolId, true, 16, 17, 18, 19);
        boolean visibleLevel3 = SymbolManager.getInstance().matchFlags(
                serviceId, symbolId, true, 20, 21, 22, 23);
        boolean visibleLevel4 = SymbolManager.getInstance().matchFlags(
                serviceId, symbolId, true, 24, 25, 26, 27);
        boolean visibleLevel5 = SymbolManager.getInstance().matchFlags(
                serviceId, symbolId, true, 28, 29, 30, 31);
        boolean visibleLevel6 = false;
        boolean visibleLevel7 = false;
        boolean visibleLevel8 = false;
        boolean visibleLevel9 = false;
        boolean visibleLevel10 = false;

        if (1 == serviceId) {
            visibleLevel6 = SymbolManager.getInstance().matchFlags(
                    serviceId, symbolId, true, 120, 121, 122, 123);
            visibleLevel7 = SymbolManager.getInstance().matchFlags(
                    serviceId, symbolId, true, 124, 125, 126, 127);
            visibleLevel8 = SymbolManager.getInstance().matchFlags(
                    serviceId, symbolId, true, 128, 129, 130, 131);
            visibleLevel9 = SymbolManager.getInstance().matchFlags(
                    serviceId, symbolId, true, 132, 133, 134, 135);
            visibleLevel10 = SymbolManager.getInstance().matchFlags(
                    serviceId, symbolId, true, 136, 137, 138, 139);
        }

        // 計算最大量
        maxVolume = Math.max(maxVolume, quoteData.getValue(13));
        // Level one's two volume fields always count, matching its fixed visibility.
        maxVolume = Math.max(maxVolume, quoteData.getValue(15));
        // Only the volume fields of displayed levels count, so a hidden level cannot shrink the
        // visible bars. Example: shown volumes 30, 120 and 45 give maxVolume 120.
        if (visibleLevel2) {
            maxVolume = Math.max(maxVolume, quoteData.getValue(17));
            maxVolume = Math.max(maxVolume, quoteData.getValue(19));
        }
        if (visibleLevel3) {
            maxVolume = Math.max(maxVolume, quoteData.getValue(21));
            maxVolume = Math.max(maxVolume, quoteData.getValue(23));
        }
        if (visibleLevel4) {
            maxVolume = Math.max(maxVolume, quoteData.getValue(25));
            maxVolume = Math.max(maxVolume, quoteData.getValue(27));
        }
        if (visibleLevel5) {
            maxVolume = Math.max(maxVolume, quoteData.getValue(29));
            maxVolume = Math.max(maxVolume, quoteData.getValue(31));
        }
        if (visibleLevel6) {
            maxVolume = Math.max(maxVolume, quoteData.getValue(121));
            maxVolume = Math.max(maxVolume, quoteData.getValue(123));
        }
        if (visibleLevel7) {
            maxVolume = Math.max(maxVolume, quoteData.getValue(125));
            maxVolume = Math.max(maxVolume, quoteData.getValue(127));
        }
        if (visibleLevel8) {
            maxVolume = Math.max(maxVolume, quoteData.getValue(129));
            maxVolume = Math.max(maxVolume, quoteData.getValue(131));
        }
        if (visibleLevel9) {
            maxVolume = Math.max(maxVolume, quoteData.getValue(133));
            maxVolume = Math.max(maxVolume, quoteData.getValue(135));
        }
        if (visibleLevel10) {
            maxVolume = Math.max(maxVolume, quoteData.getValue(137));
            maxVolume = Math.max(maxVolume, quoteData.getValue(139));
        }

        // Each call passes the level's visibility, its row and highlight, its bid price and bid
        // volume fields with their views, then the ask pair. These field ids must agree with the
        // tags set in initViews and with the branches of the click listener.
        setupLevelRow(true,
                level1Row, level1Highlight,
                12, 13,
                level1BidPrice, level1BidVolume, level1BidBar,
                14, 15,
                level1AskPrice, level1AskVolume, level1AskBar);

        setupLevelRow(visibleLevel2,
                level2Row, level2Highlight,
                16, 17,
                level2BidPrice, level2BidVolume, level2BidBar,
                18, 19,
                level2AskPrice, level2AskVolume, level2AskBar);

        setupLevelRow(visibleLevel3,
                level3Row, level3Highlight,
                20, 21,
                level3BidPrice, level3BidVolume, level3BidBar,
                22, 23,
                level3AskPrice, level3AskVolume, level3AskBar);

        setupLevelRow(visibleLevel4,
                level4Row, level4Highlight,
                24, 25,
                level4BidPrice, level4BidVolume, level4BidBar,
                26, 27,
                level4AskPrice, level4AskVolume, level4AskBar);

        setupLevelRow(visibleLevel5,
                level5Row, level5Highlight,
                28, 29,
                level5BidPrice, level5BidVolume, level5BidBar,
                30, 31,
                level5AskPrice, level5AskVolume, level5AskBar);

        // Levels six to ten use field ids 120 to 139, four per level, in the same bid price, bid
        // volume, ask price, ask volume order as 12 to 31.
        setupLevelRow(visibleLevel6,
                level6Row, level6Highlight,
                120, 121,
                level6BidPrice, level6BidVolume, level6BidBar,
                122, 123,
                level6AskPrice, level6AskVolume, level6AskBar);

        setupLevelRow(visibleLevel7,
                level7Row, level7Highlight,
                124, 125,
                level7BidPrice, level7BidVolume, level7BidBar,
                126, 127,
                level7AskPrice, level7AskVolume, level7AskBar);

        setupLevelRow(visibleLevel8,
                level8Row, level8Highlight,
                128, 129,
                level8BidPrice, level8BidVolume, level8BidBar,
                130, 131,
                level8AskPrice, level8AskVolume, level8AskBar);

        setupLevelRow(visibleLevel9,
                level9Row, level9Highlight,
                132, 133,
                level9BidPrice, level9BidVolume, level9BidBar,
                134, 135,
                level9AskPrice, level9AskVolume, level9AskBar);

        setupLevelRow(visibleLevel10,
                level10Row, level10Highlight,
                136, 137,
                level10BidPrice, level10BidVolume, level10BidBar,
                138, 139,
                level10AskPrice, level10AskVolume, level10AskBar);

        // Here bidTotal and askTotal hold the sums of the displayed levels' volumes. The casts
        // truncate, so a total below 1 shows as a dash.
        if ((int) bidTotal == 0) {
            bidTotalText.setText("-");
        } else {
            bidTotalText.setText("" + (int) bidTotal);
        }
        if ((int) askTotal == 0) {
            askTotalText.setText("-");
        } else {
            askTotalText.setText("" + (int) askTotal);
        }
        // Example: totals 60 and 40 give ratios 0.6 and 0.4.
        bidAskBar.setRatios((float) (bidTotal / (bidTotal + askTotal)),
                (float) (askTotal / (bidTotal + askTotal)));
        bidAskBar.invalidate();

        // Tallies at most the last 20 records. With 25 records, count becomes 20 and index 24, so
        // the loop reads indices 24 down to 5. A null list leaves the trade labels and tradeBar
        // untouched.
        tradeList = symbolDetail.getRecords();
        if (tradeList != null) {
            int count = tradeList.size();
            int index = tradeList.size() - 1;
            if (count > 20) {
                count = 20;
            }
            int buyVol = 0;
            int sellVol = 0;
            int noSignVol = 0;
            for (int i = 0; i < count; i++) {
                SlotGroup trade = tradeList.get(index - i);
                // Sort key 2 adds the record's value 2 to buyVol, key 1 adds it to sellVol and key
                // 0 adds it to noSignVol. Records with any other key are not counted. Each value
                // is truncated to int before it is added.
                if (symbolDetail.getSortKey(trade) == 2) {
                    buyVol += (int) symbolDetail.getValue(trade, 2);
                } else if (symbolDetail.getSortKey(trade) == 1) {
                    sellVol += (int) symbolDetail.getValue(trade, 2);
                } else if (symbolDetail.getSortKey(trade) == 0) {
                    noSignVol += (int) symbolDetail.getValue(trade, 2);
                }
            }
            // A tally of zero shows a dash, in the same way as the bid and ask totals above.
            if (buyVol == 0) {
                summaryLabel4.setText("-");
            } else {
                summaryLabel4.setText("" + buyVol);
            }

            if (sellVol == 0) {
                summaryLabel5.setText("-");
            } else {
                summaryLabel5.setText("" + sellVol);
            }
            // Example: buyVol 30, sellVol 10 and noSignVol 10 give allvol 50 and ratios 0.6 and
            // 0.2. When allvol is 0 the ratios are not set and the bar is only redrawn.
            int allvol = buyVol + sellVol + noSignVol;
            if (allvol > 0) {
                tradeBar.setRatios(buyVol / (float) allvol, sellVol / (float) allvol);
            }
            tradeBar.invalidate();
        }

        // The level text above has already been set when these shared totals are overwritten with
        // fields 37 and 38. Field 39 joins the denominator. Example: 50, 30 and 20 give ratios 0.5
        // and 0.3.
        bidTotal = quoteData.getValue(37);
        askTotal = quoteData.getValue(38);
        summaryLabel9.setText(quoteData.getDisplayText(37));
        summaryLabel10.setText(quoteData.getDisplayText(38));
        orderBar.setRatios((float)
                (bidTotal / (bidTotal + askTotal + quoteData.getValue(39))),
                (float) (askTotal / (bidTotal + askTotal + quoteData
                        .getValue(39))));
        orderBar.invalidate();

        // Runs last on every refresh, so the text fitting uses the texts set during this pass.
        applyLevelTextSizes();

    }

    /**
     * 設定單一檔位列的價格、數量與量條
     *
     * @param visible        visibility
     * @param levelRow       row view
     * @param highlight      row highlight view
     * @param bidField       bid price field
     * @param bidVolumeField bid volume field
     * @param bidPrice       bid price view
     * @param bidVolume      bid volume text
     * @param bidBar         bid volume bar
     * @param askField       ask price field
     * @param askVolumeField ask volume field
     * @param askPrice       ask price view
     * @param askVolume      ask volume text
     * @param askBar         ask volume bar
     */
    private void setupLevelRow(boolean visible, View levelRow, View highlight, int bidField, int bidVolumeField,
                               NewPriceView bidPrice, TextView bidVolume, TextView bidBar,
                               int askField, int askVolumeField,
                               NewPriceView askPrice, TextView askVolume, TextView askBar) {

        // Returns without touching any view when there is no quote.
        if (quoteData == null) {
            return;
        }

        // A visible level adds its volumes to the running totals before its views are filled. The
        // next level's call sees the updated sums, and refreshBidAsk reads the final sums once all
        // ten calls are done.
        if (visible) {
            // 累計委買/委賣量
            bidTotal += quoteData.getValue(bidVolumeField);
            askTotal += quoteData.getValue(askVolumeField);
            highlight.setVisibility(View.VISIBLE);
            levelRow.setVisibility(View.VISIBLE);

            bidPrice.bindQuoteDefault(quoteData, bidField);
            bidVolume.setText(quoteData.getDisplayText(bidVolumeField));
            askPrice.bindQuoteDefault(quoteData, askField);
            askVolume.setText(quoteData.getDisplayText(askVolumeField));
            // Only visible levels reach this call, so a hidden level's markers are not updated.
            markReferencePrice(bidField, bidPrice, askField, askPrice);

            // Example: bid volume 30, maxVolume 120 and barMaxWidth 200 give a bar 50 wide, while
            // the level holding maxVolume gets the full 200. The int cast truncates.
            if (0 < maxVolume) {
                double orderCount = quoteData.getValue(bidVolumeField);
                double orderCount2 = quoteData.getValue(askVolumeField);

                bidBar
                        .setWidth((int) (orderCount / (maxVolume) * this.barMaxWidth));
                askBar
                        .setWidth((int) (orderCount2 / (maxVolume) * this.barMaxWidth));
                if (0.0D < orderCount) {
                    bidBar.setVisibility(View.VISIBLE);
                }
                if (0.0d < orderCount2) {
                    askBar.setVisibility(View.VISIBLE);
                }
                // Returning here skips the GONE calls below. Those calls run only for hidden
                // levels, or for visible levels when maxVolume is not positive.
                return;
            }
        } else {
            // A hidden level removes its highlight and row from layout and then falls through to
            // hide both bars.
            highlight.setVisibility(View.GONE);
            levelRow.setVisibility(View.GONE);
        }
        // Reached by a hidden level, or by a visible one when maxVolume is not positive, so no bar
        // is shown without a scale to size it.
        bidBar.setVisibility(View.GONE);
        askBar.setVisibility(View.GONE);
    }

    /**
     * 標示價格等於參考價的檔位
     *
     * @param bidField bid price field
     * @param bidPrice bid price view
     * @param askField ask price field
     * @param askPrice ask price view
     */
    private void markReferencePrice(int bidField, NewPriceView bidPrice, int askField,
                                    NewPriceView askPrice) {

        // Marks a bid or ask price view with a bottom bar when its price equals the reference
        // price. depthCalculator chooses which field supplies the reference: 83 or 0.
        // depthCalculator must already be built, so this relies on onStartLoad or onDataReady
        // having run.
        double dBidVal = quoteData.getValue(bidField);
        double dAskVal = quoteData.getValue(askField);

        double referencePrice;

        if (depthCalculator.useLastReferencePrice()) {
            referencePrice = quoteData.getValue(83);
        } else {
            referencePrice = quoteData.getValue(0);
        }

        // With a zero reference price, the function returns before either marker is changed.
        if (referencePrice == 0) {
            return;
        }

        // Bid and ask are compared independently, so both markers can be on when both prices equal
        // the reference.
        if (dBidVal == referencePrice) {
            bidPrice.setBottomBarVisible(true);
        } else {
            bidPrice.setBottomBarVisible(false);
        }
        if (dAskVal == referencePrice) {
            askPrice.setBottomBarVisible(true);
        } else {
            askPrice.setBottomBarVisible(false);
        }
    }

    /**
     * 調整所有欄位字型大小
     */
    private void applyLevelTextSizes() {
        // Reads layoutConverter, columnWidth1 and columnWidth2, all set in applyTheme, so
        // applyTheme must have run before a refresh reaches this method. Each caption label is
        // fitted to scaleX(50).
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel1,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel2,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel3,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel4,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel5,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel6,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel7,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel8,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel9,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel10,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel11,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel12,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel13,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel14,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel15,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel16,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel17,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel18,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel19,
                this.layoutConverter.scaleX(50), 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.captionLabel20,
                this.layoutConverter.scaleX(50), 14, 10);

        // Bid volume texts are fitted to columnWidth2 with the arguments 14 and 10.
        TextSizer.fitTextSize(this.layoutConverter, this.level1BidVolume,
                this.columnWidth2, 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.level2BidVolume,
                this.columnWidth2, 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.level3BidVolume,
                this.columnWidth2, 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.level4BidVolume,
                this.columnWidth2, 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.level5BidVolume,
                this.columnWidth2, 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.level6BidVolume,
                this.columnWidth2, 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.level7BidVolume,
                this.columnWidth2, 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.level8BidVolume,
                this.columnWidth2, 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.level9BidVolume,
                this.columnWidth2, 14, 10);
        TextSizer.fitTextSize(this.layoutConverter, this.level10BidVolume,
                this.columnWidth2, 14, 10);
        // Ask volume texts pass 12 as the last argument, and level one's ask volume alone passes
        // 16 instead of 14.
        TextSizer.fitTextSize(this.layoutConverter, this.level1AskVolume,
                this.columnWidth2, 16, 12);
        TextSizer.fitTextSize(this.layoutConverter, this.level2AskVolume,
                this.columnWidth2, 14, 12);
        TextSizer.fitTextSize(this.layoutConverter, this.level3AskVolume,
                this.columnWidth2, 14, 12);
        TextSizer.fitTextSize(this.layoutConverter, this.level4AskVolume,
                this.columnWidth2, 14, 12);
        TextSizer.fitTextSize(this.layoutConverter, this.level5AskVolume,
                this.columnWidth2, 14, 12);
        TextSizer.fitTextSize(this.layoutConverter, this.level6AskVolume,
                this.columnWidth2, 14, 12);
        TextSizer.fitTextSize(this.layoutConverter, this.level7AskVolume,
                this.columnWidth2, 14, 12);
        TextSizer.fitTextSize(this.layoutConverter, this.level8AskVolume,
                this.columnWidth2, 14, 12);
        TextSizer.fitTextSize(this.layoutConverter, this.level9AskVolume,
                this.columnWidth2, 14, 12);
        TextSizer.fitTextSize(this.layoutConverter, this.level10AskVolume,
                this.columnWidth2, 14, 12);

        // Price views are fitted against the wider columnWidth1 through their own
        // applyBarRangeIfEmpty, with 14 and 9 matching the main and detail sizes set in
        // applyTheme.
        this.level1BidPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level2BidPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level3BidPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level4BidPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level5BidPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level6BidPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level7BidPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level8BidPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level9BidPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level10BidPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level1AskPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level2AskPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level3AskPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level4AskPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level5AskPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level6AskPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level7AskPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level8AskPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level9AskPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);
        this.level10AskPrice.applyBarRangeIfEmpty(this.layoutConverter, 14, 9,
                this.columnWidth1);

    }

    /**
     * Trade, bid/ask, list and quote callbacks all end in requestRefresh. Each one only marks the
     * screen dirty and leaves drawing to the polling thread and refreshHandler.
     */
    @Override
    public void onTradeUpdated(byte serviceId, String symbolId) {
        requestRefresh(serviceId, symbolId);
    }

    @Override
    public void onBidAskUpdated(byte serviceId, String symbolId) {
        requestRefresh(serviceId, symbolId);
    }

    /**
     * Switches to the symbol the provider now reports. Any earlier registration is dropped first,
     * so the quote manager does not keep feeding the old symbol. All quote state is cleared before
     * the lookup. If there is no provider or no symbol, the screen keeps its old views but stops
     * matching updates. Like onStartLoad, this rebuilds depthCalculator and starts the polling
     * thread again.
     */
    @Override
    public void onDataReady() {
        // Unregistering while the old pair is still set is required, because the reset below
        // clears the ids needed to reach the old subscription.
        if (this.symbolId != null) {
            this.quoteManager.unregisterSymbol(this.serviceId, this.symbolId);
        }
        // The state is reset before the provider is asked, so an early return leaves quoteData
        // null and refreshBidAsk does nothing.
        this.serviceId = 0;
        this.symbolId = null;
        this.quoteData = null;
        this.symbolDetail = null;
        if (this.symbolProvider == null) {
            return;
        }
        SymbolObj symbol = this.symbolProvider.getSymbol();
        if (symbol == null) {
            return;
        }
        this.serviceId = symbol.getServiceId();
        this.symbolId = symbol.getSymbolId();
        this.quoteManager.registerSymbol(this.serviceId, this.symbolId);
        this.quoteData = this.quoteManager.getQuote(this.serviceId, this.symbolId);
        this.symbolDetail = this.quoteManager.getIndicatorCache(this.serviceId, this.symbolId);
        ToggleState toggleState = this.quoteManager.getToggleState(this.serviceId, this.symbolId);
        // Rebuilt for the new quote, so markReferencePrice reads the reference from the new
        // symbol's data during the refresh that follows.
        this.depthCalculator = new BidAskPresenter(this.quoteData, toggleState);
        refreshBidAsk();
        // running is set before the thread starts, so the new thread's loop does not exit at once.
        this.running = true;
        this.refreshThread = new Thread(this);
        this.refreshThread.start();
    }

    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> updatedFields) {
        requestRefresh(serviceId, symbolId);
    }

    /**
     * Performs the same lookup as onDataReady, but it does not unregister an earlier symbol, and
     * it also reads sessionType.
     */
    protected void onStartLoad() {
        serviceId = 0;
        symbolId = null;
        quoteData = null;
        symbolDetail = null;
        if (this.symbolProvider == null) {
            return;
        }
        SymbolObj symbol = this.symbolProvider.getSymbol();
        if (symbol == null) {
            return;
        }
        serviceId = symbol.getServiceId();
        symbolId = symbol.getSymbolId();
        sessionType = SymbolManager.getInstance().getSymbolStatus(
                serviceId, symbolId);
        quoteManager.registerSymbol(serviceId, symbolId);
        quoteData = quoteManager.getQuote(serviceId, symbolId);
        symbolDetail = quoteManager.getIndicatorCache(serviceId, symbolId);
        ToggleState toggleState = quoteManager.getToggleState(serviceId, symbolId);
        // depthCalculator is created here and in onDataReady. markReferencePrice depends on it, so
        // the first refresh must come after this line.
        depthCalculator = new BidAskPresenter(quoteData, toggleState);
        refreshBidAsk();

        // running is set true before start, so run's loop begins polling at once.
        running = true;
        refreshThread = new Thread(this);
        refreshThread.start();
    }

    // The page's hook for the bound quote service, run from the base class's own.
    @Override
    public void bindDataManager(app.market2.QuoteDataManager quoteDataManager, app.market2.NewsDetailLauncher launcher) {
        // The base class handles the new manager first, and only then does onStartLoad register
        // the symbol and draw.
        super.bindDataManager(quoteDataManager, launcher);
        onStartLoad();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Stops the symbol's subscription and ends the polling loop. serviceId and symbolId are
        // kept, so requestRefresh can still raise pendingRefresh, but no thread posts it until a
        // later load starts one.
        if (symbolId != null) {
            quoteManager.unregisterSymbol(serviceId, symbolId);
        }
        running = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.foreign_fo_bid_ask_full;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // Header labels are looked up inside headerRow, and each level's children inside that
        // level's row, because all ten rows share ids such as bid_price and sell_button.
        this.headerRow = rootView.findViewById(R.id.header_row);
        this.headerLabel1 = this.headerRow.findViewById(R.id.header_label_1);
        this.headerLabel2 = this.headerRow.findViewById(R.id.header_label_2);
        this.headerLabel3 = this.headerRow.findViewById(R.id.header_label_3);
        this.headerLabel4 = this.headerRow.findViewById(R.id.header_label_4);

        this.level1Row = rootView.findViewById(R.id.level_1_row);
        this.level1SellButton = this.level1Row
                .findViewById(R.id.sell_button);
        // The sell button's tag is this level's ask price field and the buy button's tag is its
        // bid price field. The click listener maps the tag back to fieldId and the side.
        this.level1SellButton.setTag(14);
        this.level1BuyButton = this.level1Row
                .findViewById(R.id.buy_button);
        this.level1BuyButton.setTag(12);
        this.level1BidPrice = this.level1Row
                .findViewById(R.id.bid_price);
        this.level1BidVolume = this.level1Row
                .findViewById(R.id.bid_volume);
        this.level1BidBar = this.level1Row
                .findViewById(R.id.bid_bar);
        this.level1BidOrders = this.level1Row
                .findViewById(R.id.bid_orders);
        this.level1AskPrice = this.level1Row
                .findViewById(R.id.ask_price);
        this.level1AskVolume = this.level1Row
                .findViewById(R.id.ask_volume);
        this.level1AskBar = this.level1Row
                .findViewById(R.id.ask_bar);
        this.level1AskOrders = this.level1Row
                .findViewById(R.id.ask_orders);

        this.level2Row = rootView.findViewById(R.id.level_2_row);
        this.level2SellButton = this.level2Row
                .findViewById(R.id.sell_button);
        this.level2SellButton.setTag(18);
        this.level2BuyButton = this.level2Row
                .findViewById(R.id.buy_button);
        this.level2BuyButton.setTag(16);
        this.level2BidPrice = this.level2Row
                .findViewById(R.id.bid_price);
        this.level2BidVolume = this.level2Row
                .findViewById(R.id.bid_volume);
        this.level2BidBar = this.level2Row
                .findViewById(R.id.bid_bar);
        this.level2BidOrders = this.level2Row
                .findViewById(R.id.bid_orders);
        this.level2AskPrice = this.level2Row
                .findViewById(R.id.ask_price);
        this.level2AskVolume = this.level2Row
                .findViewById(R.id.ask_volume);
        this.level2AskBar = this.level2Row
                .findViewById(R.id.ask_bar);
        this.level2AskOrders = this.level2Row
                .findViewById(R.id.ask_orders);

        this.level3Row = rootView.findViewById(R.id.level_3_row);
        this.level3SellButton = this.level3Row
                .findViewById(R.id.sell_button);
        this.level3SellButton.setTag(22);
        this.level3BuyButton = this.level3Row
                .findViewById(R.id.buy_button);
        this.level3BuyButton.setTag(20);
        this.level3BidPrice = this.level3Row
                .findViewById(R.id.bid_price);
        this.level3BidVolume = this.level3Row
                .findViewById(R.id.bid_volume);
        this.level3BidBar = this.level3Row
                .findViewById(R.id.bid_bar);
        this.level3BidOrders = this.level3Row
                .findViewById(R.id.bid_orders);
        this.level3AskPrice = this.level3Row
                .findViewById(R.id.ask_price);
        this.level3AskVolume = this.level3Row
                .findViewById(R.id.ask_volume);
        this.level3AskBar = this.level3Row
                .findViewById(R.id.ask_bar);
        this.level3AskOrders = this.level3Row
                .findViewById(R.id.ask_orders);

        this.level4Row = rootView.findViewById(R.id.level_4_row);
        this.level4SellButton = this.level4Row
                .findViewById(R.id.sell_button);
        this.level4SellButton.setTag(26);
        this.level4BuyButton = this.level4Row
                .findViewById(R.id.buy_button);
        this.level4BuyButton.setTag(24);
        this.level4BidPrice = this.level4Row
                .findViewById(R.id.bid_price);
        this.level4BidVolume = this.level4Row
                .findViewById(R.id.bid_volume);
        this.level4BidBar = this.level4Row
                .findViewById(R.id.bid_bar);
        this.level4BidOrders = this.level4Row
                .findViewById(R.id.bid_orders);
        this.level4AskPrice = this.level4Row
                .findViewById(R.id.ask_price);
        this.level4AskVolume = this.level4Row
                .findViewById(R.id.ask_volume);
        this.level4AskBar = this.level4Row
                .findViewById(R.id.ask_bar);
        this.level4AskOrders = this.level4Row
                .findViewById(R.id.ask_orders);

        this.level5Row = rootView.findViewById(R.id.level_5_row);
        this.level5SellButton = this.level5Row
                .findViewById(R.id.sell_button);
        this.level5SellButton.setTag(30);
        this.level5BuyButton = this.level5Row
                .findViewById(R.id.buy_button);
        this.level5BuyButton.setTag(28);
        this.level5BidPrice = this.level5Row
                .findViewById(R.id.bid_price);
        this.level5BidVolume = this.level5Row
                .findViewById(R.id.bid_volume);
        this.level5BidBar = this.level5Row
                .findViewById(R.id.bid_bar);
        this.level5BidOrders = this.level5Row
                .findViewById(R.id.bid_orders);
        this.level5AskPrice = this.level5Row
                .findViewById(R.id.ask_price);
        this.level5AskVolume = this.level5Row
                .findViewById(R.id.ask_volume);
        this.level5AskBar = this.level5Row
                .findViewById(R.id.ask_bar);
        this.level5AskOrders = this.level5Row
                .findViewById(R.id.ask_orders);

        // Level six onward use the 120-range fields. Their rows are found for every service, but
        // refreshBidAsk shows them only when serviceId is 1.
        this.level6Row = rootView.findViewById(R.id.level_6_row);
        this.level6SellButton = this.level6Row
                .findViewById(R.id.sell_button);
        this.level6SellButton.setTag(122);
        this.level6BuyButton = this.level6Row
                .findViewById(R.id.buy_button);
        this.level6BuyButton.setTag(120);
        this.level6BidPrice = this.level6Row
                .findViewById(R.id.bid_price);
        this.level6BidVolume = this.level6Row
                .findViewById(R.id.bid_volume);
        this.level6BidBar = this.level6Row
                .findViewById(R.id.bid_bar);
        this.level6BidOrders = this.level6Row
                .findViewById(R.id.bid_orders);
        this.level6AskPrice = this.level6Row
                .findViewById(R.id.ask_price);
        this.level6AskVolume = this.level6Row
                .findViewById(R.id.ask_volume);
        this.level6AskBar = this.level6Row
                .findViewById(R.id.ask_bar);
        this.level6AskOrders = this.level6Row
                .findViewById(R.id.ask_orders);

        this.level7Row = rootView.findViewById(R.id.level_7_row);
        this.level7SellButton = this.level7Row
                .findViewById(R.id.sell_button);
        this.level7SellButton.setTag(126);
        this.level7BuyButton = this.level7Row
                .findViewById(R.id.buy_button);
        this.level7BuyButton.setTag(124);
        this.level7BidPrice = this.level7Row
                .findViewById(R.id.bid_price);
        this.level7BidVolume = this.level7Row
                .findViewById(R.id.bid_volume);
        this.level7BidBar = this.level7Row
                .findViewById(R.id.bid_bar);
        this.level7BidOrders = this.level7Row
                .findViewById(R.id.bid_orders);
        this.level7AskPrice = this.level7Row
                .findViewById(R.id.ask_price);
        this.level7AskVolume = this.level7Row
                .findViewById(R.id.ask_volume);
        this.level7AskBar = this.level7Row
                .findViewById(R.id.ask_bar);
        this.level7AskOrders = this.level7Row
                .findViewById(R.id.ask_orders);

        this.level8Row = rootView.findViewById(R.id.level_8_row);
        this.level8SellButton = this.level8Row
                .findViewById(R.id.sell_button);
        this.level8SellButton.setTag(130);
        this.level8BuyButton = this.level8Row
                .findViewById(R.id.buy_button);
        this.level8BuyButton.setTag(128);
        this.level8BidPrice = this.level8Row
                .findViewById(R.id.bid_price);
        this.level8BidVolume = this.level8Row
                .findViewById(R.id.bid_volume);
        this.level8BidBar = this.level8Row
                .findViewById(R.id.bid_bar);
        this.level8BidOrders = this.level8Row
                .findViewById(R.id.bid_orders);
        this.level8AskPrice = this.level8Row
                .findViewById(R.id.ask_price);
        this.level8AskVolume = this.level8Row
                .findViewById(R.id.ask_volume);
        this.level8AskBar = this.level8Row
                .findViewById(R.id.ask_bar);
        this.level8AskOrders = this.level8Row
                .findViewById(R.id.ask_orders);

        this.level9Row = rootView.findViewById(R.id.level_9_row);
        this.level9SellButton = this.level9Row
                .findViewById(R.id.sell_button);
        this.level9SellButton.setTag(134);
        this.level9BuyButton = this.level9Row
                .findViewById(R.id.buy_button);
        this.level9BuyButton.setTag(132);
        this.level9BidPrice = this.level9Row
                .findViewById(R.id.bid_price);
        this.level9BidVolume = this.level9Row
                .findViewById(R.id.bid_volume);
        this.level9BidBar = this.level9Row
                .findViewById(R.id.bid_bar);
        this.level9BidOrders = this.level9Row
                .findViewById(R.id.bid_orders);
        this.level9AskPrice = this.level9Row
                .findViewById(R.id.ask_price);
        this.level9AskVolume = this.level9Row
                .findViewById(R.id.ask_volume);
        this.level9AskBar = this.level9Row
                .findViewById(R.id.ask_bar);
        this.level9AskOrders = this.level9Row
                .findViewById(R.id.ask_orders);

        this.level10Row = rootView.findViewById(R.id.level_10_row);
        this.level10SellButton = this.level10Row
                .findViewById(R.id.sell_button);
        this.level10SellButton.setTag(138);
        this.level10BuyButton = this.level10Row
                .findViewById(R.id.buy_button);
        this.level10BuyButton.setTag(136);
        this.level10BidPrice = this.level10Row
                .findViewById(R.id.bid_price);
        this.level10BidVolume = this.level10Row
                .findViewById(R.id.bid_volume);
        this.level10BidBar = this.level10Row
                .findViewById(R.id.bid_bar);
        this.level10BidOrders = this.level10Row
                .findViewById(R.id.bid_orders);
        this.level10AskPrice = this.level10Row
                .findViewById(R.id.ask_price);
        this.level10AskVolume = this.level10Row
                .findViewById(R.id.ask_volume);
        this.level10AskBar = this.level10Row
                .findViewById(R.id.ask_bar);
        this.level10AskOrders = this.level10Row
                .findViewById(R.id.ask_orders);

        // Summary views are looked up from the root. refreshBidAsk writes labels 4, 5, 9 and 10,
        // the two total texts and the three bars.
        this.summaryLabel1 = rootView
                .findViewById(R.id.summary_label_1);
        this.bidTotalText = rootView
                .findViewById(R.id.bid_total_text);
        this.bidAskBar = rootView
                .findViewById(R.id.bid_ask_bar);
        this.askTotalText = rootView
                .findViewById(R.id.ask_total_text);
        this.summaryLabel2 = rootView
                .findViewById(R.id.summary_label_2);
        this.summaryLabel3 = rootView
                .findViewById(R.id.summary_label_3);
        this.summaryLabel4 = rootView
                .findViewById(R.id.summary_label_4);
        this.tradeBar = rootView
                .findViewById(R.id.trade_bar);
        this.summaryLabel5 = rootView
                .findViewById(R.id.summary_label_5);
        this.summaryLabel6 = rootView
                .findViewById(R.id.summary_label_6);
        this.summaryLabel7 = rootView
                .findViewById(R.id.summary_label_7);
        this.summaryLabel9 = rootView
                .findViewById(R.id.summary_label_9);
        this.orderBar = rootView
                .findViewById(R.id.order_bar);
        this.summaryLabel10 = rootView
                .findViewById(R.id.summary_label_10);
        this.summaryLabel8 = rootView
                .findViewById(R.id.summary_label_8);

        this.sectionLayout1 = rootView
                .findViewById(R.id.section_layout_1);
        this.sectionLayout2 = rootView
                .findViewById(R.id.section_layout_2);
        this.sectionLayout3 = rootView
                .findViewById(R.id.section_layout_3);

        this.dividerView1 = rootView.findViewById(R.id.divider_1);
        this.dividerView2 = rootView.findViewById(R.id.divider_2);
        this.dividerView3 = rootView.findViewById(R.id.divider_3);
        this.dividerView4 = rootView.findViewById(R.id.divider_4);
        this.dividerView5 = rootView.findViewById(R.id.divider_5);
        this.dividerView6 = rootView.findViewById(R.id.divider_6);
        this.dividerView7 = rootView.findViewById(R.id.divider_7);
        this.dividerView8 = rootView.findViewById(R.id.divider_8);
        this.dividerView9 = rootView.findViewById(R.id.divider_9);

        // Highlights are looked up from the root, not from their rows. setupLevelRow toggles each
        // one together with its row.
        this.level1Highlight = rootView.findViewById(R.id.level_1_highlight);
        this.level2Highlight = rootView.findViewById(R.id.level_2_highlight);
        this.level3Highlight = rootView.findViewById(R.id.level_3_highlight);
        this.level4Highlight = rootView.findViewById(R.id.level_4_highlight);
        this.level5Highlight = rootView.findViewById(R.id.level_5_highlight);
        this.level6Highlight = rootView.findViewById(R.id.level_6_highlight);
        this.level7Highlight = rootView.findViewById(R.id.level_7_highlight);
        this.level8Highlight = rootView.findViewById(R.id.level_8_highlight);
        this.level9Highlight = rootView.findViewById(R.id.level_9_highlight);
        this.level10Highlight = rootView.findViewById(R.id.level_10_highlight);
    }

    /**
     * No child fragments are added.
     */
    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {
        // All twenty buttons share bidAskClickListener, which tells them apart by the tag set in
        // initViews; these button fields are filled by initViews.
        this.level1BuyButton.setOnClickListener(this.bidAskClickListener);
        this.level2BuyButton.setOnClickListener(this.bidAskClickListener);

        this.level3BuyButton.setOnClickListener(this.bidAskClickListener);

        this.level4BuyButton.setOnClickListener(this.bidAskClickListener);

        this.level5BuyButton.setOnClickListener(this.bidAskClickListener);

        this.level6BuyButton.setOnClickListener(this.bidAskClickListener);

        this.level7BuyButton.setOnClickListener(this.bidAskClickListener);

        this.level8BuyButton.setOnClickListener(this.bidAskClickListener);

        this.level9BuyButton.setOnClickListener(this.bidAskClickListener);

        this.level10BuyButton.setOnClickListener(this.bidAskClickListener);

        this.level1SellButton.setOnClickListener(this.bidAskClickListener);

        this.level2SellButton.setOnClickListener(this.bidAskClickListener);

        this.level3SellButton.setOnClickListener(this.bidAskClickListener);

        this.level4SellButton.setOnClickListener(this.bidAskClickListener);

        this.level5SellButton.setOnClickListener(this.bidAskClickListener);

        this.level6SellButton.setOnClickListener(this.bidAskClickListener);

        this.level7SellButton.setOnClickListener(this.bidAskClickListener);

        this.level8SellButton.setOnClickListener(this.bidAskClickListener);

        this.level9SellButton.setOnClickListener(this.bidAskClickListener);

        this.level10SellButton.setOnClickListener(this.bidAskClickListener);

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter layoutConverter) {
        // The converter and the widths computed here are read by applyLevelTextSizes and
        // setupLevelRow on each refresh.
        this.layoutConverter = layoutConverter;
        // Scaling level1BidOrders' layout width sets the full bar length, so changing that view's
        // width in the layout changes every level's maximum bar.
        this.barMaxWidth = layoutConverter.scaleX(this.level1BidOrders.getLayoutParams().width);
        int width = getActivity().getResources().getInteger(
                R.integer.screen_width);
        this.screenWidth = width;
        // Integer division comes first. With width 720, 720 / 9 = 80, giving columnWidth2 160 and
        // columnWidth1 240. With 730, 730 / 9 = 81, giving 162 and 243.
        this.columnWidth2 = (width / 9 * 2);
        this.columnWidth1 = (width / 9 * 3);
        this.barHeight = layoutConverter.scaleY(33);

        layoutConverter.adaptView(this.headerRow);
        layoutConverter.adaptView(this.level1Row);
        layoutConverter.adaptView(this.level2Row);
        layoutConverter.adaptView(this.level3Row);
        layoutConverter.adaptView(this.level4Row);
        layoutConverter.adaptView(this.level5Row);
        layoutConverter.adaptView(this.level6Row);
        layoutConverter.adaptView(this.level7Row);
        layoutConverter.adaptView(this.level8Row);
        layoutConverter.adaptView(this.level9Row);
        layoutConverter.adaptView(this.level10Row);
        layoutConverter.adaptTextView(this.headerLabel1);
        layoutConverter.adaptTextView(this.headerLabel2);
        layoutConverter.adaptTextView(this.headerLabel3);
        layoutConverter.adaptTextView(this.headerLabel4);
        // Each layout height is rescaled from its current value, so a second run of this method
        // would apply the scaling again.
        this.dividerView4.getLayoutParams().height = layoutConverter
                .scaleY(this.dividerView4.getLayoutParams().height);
        this.dividerView5.getLayoutParams().height = layoutConverter
                .scaleY(this.dividerView5.getLayoutParams().height);
        this.dividerView6.getLayoutParams().height = layoutConverter
                .scaleY(this.dividerView6.getLayoutParams().height);

        // Each price view is scaled, then styled with 14 for its main texts and 9 for its detail
        // texts, and aligned with setGravityByAlign(0); the ask side below repeats the same steps.
        layoutConverter.adaptView(this.level1BidPrice);
        layoutConverter.adaptView(this.level2BidPrice);
        layoutConverter.adaptView(this.level3BidPrice);
        layoutConverter.adaptView(this.level4BidPrice);
        layoutConverter.adaptView(this.level5BidPrice);
        layoutConverter.adaptView(this.level6BidPrice);
        layoutConverter.adaptView(this.level7BidPrice);
        layoutConverter.adaptView(this.level8BidPrice);
        layoutConverter.adaptView(this.level9BidPrice);
        layoutConverter.adaptView(this.level10BidPrice);
        this.level1BidPrice.styleMainViews(layoutConverter, 14);
        this.level2BidPrice.styleMainViews(layoutConverter, 14);
        this.level3BidPrice.styleMainViews(layoutConverter, 14);
        this.level4BidPrice.styleMainViews(layoutConverter, 14);
        this.level5BidPrice.styleMainViews(layoutConverter, 14);
        this.level6BidPrice.styleMainViews(layoutConverter, 14);
        this.level7BidPrice.styleMainViews(layoutConverter, 14);
        this.level8BidPrice.styleMainViews(layoutConverter, 14);
        this.level9BidPrice.styleMainViews(layoutConverter, 14);
        this.level10BidPrice.styleMainViews(layoutConverter, 14);
        this.level1BidPrice.styleDetailViews(layoutConverter, 9);
        this.level2BidPrice.styleDetailViews(layoutConverter, 9);
        this.level3BidPrice.styleDetailViews(layoutConverter, 9);
        this.level4BidPrice.styleDetailViews(layoutConverter, 9);
        this.level5BidPrice.styleDetailViews(layoutConverter, 9);
        this.level6BidPrice.styleDetailViews(layoutConverter, 9);
        this.level7BidPrice.styleDetailViews(layoutConverter, 9);
        this.level8BidPrice.styleDetailViews(layoutConverter, 9);
        this.level9BidPrice.styleDetailViews(layoutConverter, 9);
        this.level10BidPrice.styleDetailViews(layoutConverter, 9);
        this.level1BidPrice.setGravityByAlign(0);
        this.level2BidPrice.setGravityByAlign(0);
        this.level3BidPrice.setGravityByAlign(0);
        this.level4BidPrice.setGravityByAlign(0);
        this.level5BidPrice.setGravityByAlign(0);
        this.level6BidPrice.setGravityByAlign(0);
        this.level7BidPrice.setGravityByAlign(0);
        this.level8BidPrice.setGravityByAlign(0);
        this.level9BidPrice.setGravityByAlign(0);
        this.level10BidPrice.setGravityByAlign(0);

        layoutConverter.adaptTextView(this.level1BidVolume);
        layoutConverter.adaptTextView(this.level2BidVolume);
        layoutConverter.adaptTextView(this.level3BidVolume);
        layoutConverter.adaptTextView(this.level4BidVolume);
        layoutConverter.adaptTextView(this.level5BidVolume);
        layoutConverter.adaptTextView(this.level6BidVolume);
        layoutConverter.adaptTextView(this.level7BidVolume);
        layoutConverter.adaptTextView(this.level8BidVolume);
        layoutConverter.adaptTextView(this.level9BidVolume);
        layoutConverter.adaptTextView(this.level10BidVolume);

        // Orders and bar views are resized here, but setupLevelRow then replaces each bar's width
        // on every refresh.
        layoutConverter.adaptSize(this.level1BidOrders);
        layoutConverter.adaptSize(this.level1BidBar);
        layoutConverter.adaptSize(this.level2BidOrders);
        layoutConverter.adaptSize(this.level2BidBar);
        layoutConverter.adaptSize(this.level3BidOrders);
        layoutConverter.adaptSize(this.level3BidBar);
        layoutConverter.adaptSize(this.level4BidOrders);
        layoutConverter.adaptSize(this.level4BidBar);
        layoutConverter.adaptSize(this.level5BidOrders);
        layoutConverter.adaptSize(this.level5BidBar);
        layoutConverter.adaptSize(this.level6BidOrders);
        layoutConverter.adaptSize(this.level6BidBar);
        layoutConverter.adaptSize(this.level7BidOrders);
        layoutConverter.adaptSize(this.level7BidBar);
        layoutConverter.adaptSize(this.level8BidOrders);
        layoutConverter.adaptSize(this.level8BidBar);
        layoutConverter.adaptSize(this.level9BidOrders);
        layoutConverter.adaptSize(this.level9BidBar);
        layoutConverter.adaptSize(this.level10BidOrders);
        layoutConverter.adaptSize(this.level10BidBar);

        layoutConverter.adaptView(this.level1AskPrice);
        layoutConverter.adaptView(this.level2AskPrice);
        layoutConverter.adaptView(this.level3AskPrice);
        layoutConverter.adaptView(this.level4AskPrice);
        layoutConverter.adaptView(this.level5AskPrice);
        layoutConverter.adaptView(this.level6AskPrice);
        layoutConverter.adaptView(this.level7AskPrice);
        layoutConverter.adaptView(this.level8AskPrice);
        layoutConverter.adaptView(this.level9AskPrice);
        layoutConverter.adaptView(this.level10AskPrice);
        this.level1AskPrice.styleMainViews(layoutConverter, 14);
        this.level2AskPrice.styleMainViews(layoutConverter, 14);
        this.level3AskPrice.styleMainViews(layoutConverter, 14);
        this.level4AskPrice.styleMainViews(layoutConverter, 14);
        this.level5AskPrice.styleMainViews(layoutConverter, 14);
        this.level6AskPrice.styleMainViews(layoutConverter, 14);
        this.level7AskPrice.styleMainViews(layoutConverter, 14);
        this.level8AskPrice.styleMainViews(layoutConverter, 14);
        this.level9AskPrice.styleMainViews(layoutConverter, 14);
        this.level10AskPrice.styleMainViews(layoutConverter, 14);
        this.level1AskPrice.styleDetailViews(layoutConverter, 9);
        this.level2AskPrice.styleDetailViews(layoutConverter, 9);
        this.level3AskPrice.styleDetailViews(layoutConverter, 9);
        this.level4AskPrice.styleDetailViews(layoutConverter, 9);
        this.level5AskPrice.styleDetailViews(layoutConverter, 9);
        this.level6AskPrice.styleDetailViews(layoutConverter, 9);
        this.level7AskPrice.styleDetailViews(layoutConverter, 9);
        this.level8AskPrice.styleDetailViews(layoutConverter, 9);
        this.level9AskPrice.styleDetailViews(layoutConverter, 9);
        this.level10AskPrice.styleDetailViews(layoutConverter, 9);
        this.level1AskPrice.setGravityByAlign(0);
        this.level2AskPrice.setGravityByAlign(0);
        this.level3AskPrice.setGravityByAlign(0);
        this.level4AskPrice.setGravityByAlign(0);
        this.level5AskPrice.setGravityByAlign(0);
        this.level6AskPrice.setGravityByAlign(0);
        this.level7AskPrice.setGravityByAlign(0);
        this.level8AskPrice.setGravityByAlign(0);
        this.level9AskPrice.setGravityByAlign(0);
        this.level10AskPrice.setGravityByAlign(0);
        layoutConverter.adaptTextView(this.level1AskVolume);
        layoutConverter.adaptTextView(this.level2AskVolume);
        layoutConverter.adaptTextView(this.level3AskVolume);
        layoutConverter.adaptTextView(this.level4AskVolume);
        layoutConverter.adaptTextView(this.level5AskVolume);
        layoutConverter.adaptTextView(this.level6AskVolume);
        layoutConverter.adaptTextView(this.level7AskVolume);
        layoutConverter.adaptTextView(this.level8AskVolume);
        layoutConverter.adaptTextView(this.level9AskVolume);
        layoutConverter.adaptTextView(this.level10AskVolume);

        layoutConverter.adaptSize(this.level1AskOrders);
        layoutConverter.adaptSize(this.level1AskBar);
        layoutConverter.adaptSize(this.level2AskOrders);
        layoutConverter.adaptSize(this.level2AskBar);
        layoutConverter.adaptSize(this.level3AskOrders);
        layoutConverter.adaptSize(this.level3AskBar);
        layoutConverter.adaptSize(this.level4AskOrders);
        layoutConverter.adaptSize(this.level4AskBar);
        layoutConverter.adaptSize(this.level5AskOrders);
        layoutConverter.adaptSize(this.level5AskBar);
        layoutConverter.adaptSize(this.level6AskOrders);
        layoutConverter.adaptSize(this.level6AskBar);
        layoutConverter.adaptSize(this.level7AskOrders);
        layoutConverter.adaptSize(this.level7AskBar);
        layoutConverter.adaptSize(this.level8AskOrders);
        layoutConverter.adaptSize(this.level8AskBar);
        layoutConverter.adaptSize(this.level9AskOrders);
        layoutConverter.adaptSize(this.level9AskBar);
        layoutConverter.adaptSize(this.level10AskOrders);
        layoutConverter.adaptSize(this.level10AskBar);

        // Each summary section scales its labels and bar first and its container last.
        layoutConverter.adaptTextView(this.summaryLabel2);
        layoutConverter.adaptTextView(this.summaryLabel1);
        layoutConverter.adaptTextView(this.bidTotalText);
        layoutConverter.adaptTextView(this.askTotalText);
        layoutConverter.adaptSize(this.bidAskBar);
        layoutConverter.adaptView(this.sectionLayout1);

        layoutConverter.adaptTextView(this.summaryLabel3);
        layoutConverter.adaptTextView(this.summaryLabel6);
        layoutConverter.adaptTextView(this.summaryLabel4);
        layoutConverter.adaptTextView(this.summaryLabel5);
        layoutConverter.adaptSize(this.tradeBar);
        layoutConverter.adaptView(this.sectionLayout2);

        layoutConverter.adaptTextView(this.summaryLabel7);
        layoutConverter.adaptTextView(this.summaryLabel8);
        layoutConverter.adaptTextView(this.summaryLabel9);
        layoutConverter.adaptTextView(this.summaryLabel10);
        layoutConverter.adaptSize(this.orderBar);
        layoutConverter.adaptView(this.sectionLayout3);

    }

    private View.OnClickListener bidAskClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Without a callback, the tap is only tracked.
            if (orderCallback == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The defaults are fieldId 0 and the sell side. A tag that none of the branches below
            // lists keeps both defaults.
            int fieldId = 0;
            T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType eBSType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;

            // tag 為按鈕對應的價格欄位：買進側為委買價欄位，其餘為委賣價欄位
            int intTagValue = (Integer) v.getTag();

            // The ten buy-button tags switch the side to buy. The ten sell-button tags keep the
            // sell default and only set fieldId.
            if (12 == intTagValue) {
                eBSType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                fieldId = 12;
            } else if (16 == intTagValue) {
                eBSType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                fieldId = 16;
            } else if (20 == intTagValue) {
                eBSType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                fieldId = 20;
            } else if (24 == intTagValue) {
                eBSType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                fieldId = 24;
            } else if (28 == intTagValue) {
                eBSType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                fieldId = 28;
            } else if (120 == intTagValue) {
                eBSType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                fieldId = 120;
            } else if (124 == intTagValue) {
                eBSType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                fieldId = 124;
            } else if (128 == intTagValue) {
                eBSType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                fieldId = 128;
            } else if (132 == intTagValue) {
                eBSType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                fieldId = 132;
            } else if (136 == intTagValue) {
                eBSType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                fieldId = 136;
            } else if (14 == intTagValue) {
                fieldId = 14;
            } else if (18 == intTagValue) {
                fieldId = 18;
            } else if (22 == intTagValue) {
                fieldId = 22;
            } else if (26 == intTagValue) {
                fieldId = 26;
            } else if (30 == intTagValue) {
                fieldId = 30;
            } else if (122 == intTagValue) {
                fieldId = 122;
            } else if (126 == intTagValue) {
                fieldId = 126;
            } else if (130 == intTagValue) {
                fieldId = 130;
            } else if (134 == intTagValue) {
                fieldId = 134;
            } else if (138 == intTagValue) {
                fieldId = 138;
            }
            // A zero price, such as on an empty level, sends nothing. Otherwise sendOrder runs
            // before sendOrderAtPrice, which receives the value and the display text read here.
            if (quoteData != null) {
                try {
                    double dPrice = quoteData.getValue(fieldId);
                    String strDispPrice = quoteData.getDisplayText(fieldId);
                    if (dPrice != 0) {
                        orderCallback.sendOrder(fieldId, eBSType, dataManager);
                        orderCallback.sendOrderAtPrice(dPrice, strDispPrice,
                                eBSType);
                    }
                } catch (NumberFormatException e) {
                    DebugLog.error("RDLOG", "[BidAskFragment][onClick]e=" + e.getMessage());
                }
            }
            // Tracking runs at the end of every path that gets past the early return, and the
            // early return tracks on its own.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the fragment. refreshBidAsk, which changes views, runs on that thread and not on the
     * polling thread. Messages with any code other than 324 go to the default handling.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 324:
                    refreshBidAsk();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The parent fragment is checked before the activity, so when both implement an interface
        // the activity's implementation wins. If neither implements it, the field keeps its
        // earlier value.
        Fragment parentFragment = getParentFragment();
        if ((parentFragment instanceof SymbolProvider)) {
            this.symbolProvider = ((SymbolProvider) parentFragment);
        }
        if ((parentFragment instanceof OrderCallback)) {
            this.orderCallback = ((OrderCallback) parentFragment);
        }
        if ((activity instanceof SymbolProvider)) {
            this.symbolProvider = ((SymbolProvider) activity);
        }
        if ((activity instanceof OrderCallback)) {
            this.orderCallback = ((OrderCallback) activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once these are cleared, a later load finds no symbol and a later tap is only tracked.
        this.symbolProvider = null;
        this.orderCallback = null;
    }

    /**
     * Polls pendingRefresh every 300 ms and posts at most one message 324 per pass. Any number of
     * quote, tick, depth or price updates within one interval become a single refreshBidAsk on the
     * handler's thread. The loop ends only once running is false, which onQuoteDisconnected sets. The
     * thread may still sleep up to 300 ms after that.
     */
    @Override
    public void run() {
        while (running) {
            // The flag is cleared right after the message is sent and the sleep follows, so
            // refreshes are spaced roughly 300 ms apart.
            if (pendingRefresh) {
                Message msg = new Message();
                msg.what = 324;
                refreshHandler.sendMessage(msg);
                pendingRefresh = false;
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Raises the refresh flag only when the update is for the symbol this screen is showing;
     * updates for any other service or symbol are ignored. symbolId is dereferenced, so callers
     * must pass a non-null id. A null this.symbolId never matches, so nothing is queued after
     * onDataReady or onStartLoad finds no symbol.
     */
    public void requestRefresh(byte serviceId, String symbolId) {
        // Example: an update for service 1 whose id equals this.symbolId raises the flag when
        // this.serviceId is 1. The same id arriving on another service does not raise it.
        if ((this.serviceId == serviceId)
                && (symbolId.equals(this.symbolId))) {
            pendingRefresh = true;
        }
    }

    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> updatedFields) {
        requestRefresh(serviceId, symbolId);
    }

}

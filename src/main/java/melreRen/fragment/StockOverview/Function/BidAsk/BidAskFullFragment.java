/*
 * Shows five rows of paired buy-side and sell-side prices and volumes for one symbol, with bars
 * sized by volume, three ThreeBarView ratio bars and a set of summary cells, and turns taps on a
 * price into callbacks to the hosting fragment or activity. Once SymbolProvider yields a symbol,
 * onDataReady or onViewShown registers it with requestQueue, keeps its SymbolQuote and
 * SymbolIndicatorCache, draws once and starts a polling thread. The four update callbacks only set
 * refreshPending for the matching service and symbol. Every 300 ms the thread turns a pending flag
 * into a REFRESH_QUOTE_UI message, and refreshHandler then runs refreshQuotes. applyTheme has to
 * run before any refresh, because bar widths and text fitting read scaler, barWidthUnit and
 * columnWidth, which it sets.
 */
package melreRen.fragment.StockOverview.Function.BidAsk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;
import app.model.SlotGroup;
import app.model.ToggleState;
import ui.BidAskPresenter;
import ui.TextSizer;
import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.quote.T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType;
import melreRen.ui.component.NewPriceView;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.ThreeBarView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

import java.util.ArrayList;

/**
 * Implements Runnable so the fragment can serve as the body of its own polling thread; see run.
 */
public class BidAskFullFragment extends MBkUIFragment implements Runnable {
    /**
     * Together with serviceId, names the symbol now registered with requestQueue;
     * markRefreshNeeded compares incoming updates against both, and onDataReady and
     * onQuoteDisconnected use them to unregister.
     */
    private String symbolId = null;
    private byte serviceId;
    /**
     * Taken from requestQueue.getData after registration; stays null until a symbol is found, and
     * refreshQuotes does nothing while it is null.
     */
    private SymbolQuote quoteData = null;
    /**
     * Per-trade records from requestQueue.getTick; refreshQuotes reads the newest of them for
     * volumeBar.
     */
    private SymbolIndicatorCache tradeData = null;
    /**
     * Holds the list most recently read from tradeData in refreshQuotes; it is not read anywhere
     * else.
     */
    private ArrayList<SlotGroup> trades = null;

    /**
     * A new thread is created each time onDataReady or onViewShown finds a symbol; the field keeps
     * only the latest one.
     */
    private Thread refreshThread = null;
    /**
     * Loop flag shared by every polling thread; set true on start, cleared only by
     * onQuoteDisconnected.
     */
    private boolean running = false;
    /**
     * Written by the update callbacks and cleared by the polling thread after it posts a refresh,
     * so several updates within one 300 ms sleep lead to one redraw.
     */
    private boolean refreshPending = false;

    /**
     * Scratch maximum reused by refreshQuotes for each bar group in turn (columns 93/95, the ten
     * depth volumes, then 64/66); bindRowPrices reads the depth-group value, so it must be set
     * before the five row calls.
     */
    private double maxAmount;
    /**
     * Running totals filled by bindRowPrices from the buy-side and sell-side volume columns for
     * orderBar, then overwritten with columns 37 and 38 for totalBar in the same refresh.
     */
    private double bidTotal;
    private double askTotal;
    /**
     * Read from the grid_column_count integer resource in applyTheme; only used to derive
     * columnWidth.
     */
    private int gridColumnCount;
    /**
     * Width passed to each row NewPriceView's fitTextSize; set once in applyTheme.
     */
    private int columnWidth;
    /**
     * Full bar width in scaled pixels, taken from row1BarA's layout width; a bar whose value
     * equals the group maximum gets exactly this width, and it stays 0 until applyTheme runs.
     */
    private double barWidthUnit;
    /**
     * Rebuilt whenever a symbol is registered; updateRowHighlight asks it which column serves as
     * the reference price.
     */
    private BidAskPresenter presenter = null;
    /**
     * Message code posted by run and handled by refreshHandler; any other code goes to the default
     * Handler handling.
     */
    private static final int REFRESH_QUOTE_UI = 324;

    /**
     * Shown together with their rows in bindRowPrices; nothing here hides them again.
     */
    private View separator1 = null;
    private View separator2 = null;
    private View separator3 = null;
    private View separator4 = null;
    private View separator5 = null;
    /**
     * Spacers whose layout heights are rescaled in place in applyTheme.
     */
    private View spacer1 = null;
    private View spacer2 = null;
    private View spacer3 = null;
    private View spacer4 = null;
    private View spacer5 = null;
    private View spacer6 = null;
    private View spacer7 = null;
    private View spacer8 = null;
    private View spacer9 = null;
    /**
     * Tap targets that all share rowClickListener; the two summary and two volume targets are told
     * apart by view id, the ten row halves by the tag set in initViews.
     */
    private ConstraintLayout summaryBidTap = null;
    private ConstraintLayout summaryAskTap = null;
    private ConstraintLayout row1Buy = null;
    private ConstraintLayout row1Sell = null;
    private ConstraintLayout row2Buy = null;
    private ConstraintLayout row2Sell = null;
    private ConstraintLayout row3Buy = null;
    private ConstraintLayout row3Sell = null;
    private ConstraintLayout row4Buy = null;
    private ConstraintLayout row4Sell = null;
    private ConstraintLayout row5Buy = null;
    private ConstraintLayout row5Sell = null;
    private ConstraintLayout volumeBidTap = null;
    private ConstraintLayout volumeAskTap = null;
    private RelativeLayout sectionBidRow = null;
    private RelativeLayout sectionAskRow = null;
    private RelativeLayout sectionFooter = null;
    /**
     * Bar frames scaled in applyTheme; row1BarA's unscaled width is the base of barWidthUnit.
     */
    private FrameLayout row1BarA = null;
    private FrameLayout row2BarA = null;
    private FrameLayout row3BarA = null;
    /**
     * Despite its name, this holds row 4's row_bar_a frame, found inside row4 in initViews.
     */
    private FrameLayout bidFooterFrame = null;
    private FrameLayout row5BarA = null;
    private FrameLayout row1BarB = null;
    private FrameLayout row2BarB = null;
    private FrameLayout row3BarB = null;
    private FrameLayout row4BarB = null;
    private FrameLayout row5BarB = null;
    private FrameLayout askFooterFrame = null;
    private FrameLayout volumeFooterFrame = null;
    private FrameLayout totalFooterFrame = null;
    private FrameLayout summaryFooterFrame = null;
    /**
     * Row containers from the layout; each row's child views are looked up inside it using the
     * same shared child ids.
     */
    private View row1 = null;
    private View row2 = null;
    private View row3 = null;
    private View row4 = null;
    private View row5 = null;

    private TextView headerCell1;
    private TextView headerCell2;
    private TextView headerCell3;
    private TextView headerCell4;
    private TextView bidBar;
    private TextView bidBarTrack;
    private TextView bidVolumeText;
    private TextView bidPriceText;
    private TextView askPriceText;
    private TextView askVolumeText;
    private TextView askBar;
    private TextView askBarTrack;
    private TextView totalCell1;
    private TextView totalCell2;
    private TextView totalCell3;
    private TextView totalCell4;
    // Per-row price labels; never bound from the layout, only passed to text sizing
    private TextView row1BidPriceText;
    private TextView row1AskPriceText;
    private TextView row2BidPriceText;
    private TextView row2AskPriceText;
    private TextView row3BidPriceText;
    private TextView row3AskPriceText;
    private TextView row4BidPriceText;
    private TextView row4AskPriceText;
    private TextView row5BidPriceText;
    private TextView row5AskPriceText;
    /**
     * Price views bound per row by bindRowPrices with the even column ids; updateRowHighlight
     * toggles their bottom bars.
     */
    private NewPriceView row1BidPrice;
    private NewPriceView row1AskPrice;
    /**
     * In each row, Cell1 and Cell4 get volume text, while Cell2 and Cell5 are used as volume bars
     * whose width bindRowPrices sets.
     */
    private TextView row1Cell3;
    private TextView row1Cell2;
    private TextView row1Cell1;
    private TextView row1Cell4;
    private TextView row1Cell5;
    private TextView row1Cell6;
    private NewPriceView row2BidPrice;
    private TextView row2Cell1;
    private TextView row2Cell2;
    private TextView row2Cell3;
    private TextView row2Cell4;
    private TextView row2Cell5;
    private TextView row2Cell6;
    private NewPriceView row2AskPrice;
    private NewPriceView row3BidPrice;
    private TextView row3Cell1;
    private TextView row3Cell2;
    private TextView row3Cell3;
    private TextView row3Cell4;
    private TextView row3Cell5;
    private TextView row3Cell6;
    private NewPriceView row3AskPrice;
    private NewPriceView row4BidPrice;
    private TextView row4Cell1;
    private TextView row4Cell2;
    private TextView row4Cell3;
    private TextView row4Cell4;
    private TextView row4Cell5;
    private TextView row4Cell6;
    private NewPriceView row4AskPrice;
    private NewPriceView row5BidPrice;
    private TextView row5Cell1;
    private TextView row5Cell2;
    private TextView row5Cell3;
    private TextView row5Cell4;
    private TextView row5Cell5;
    private TextView row5Cell6;
    private NewPriceView row5AskPrice;
    private TextView summaryHigh;
    private TextView summaryLow;
    private TextView summaryOpen;
    private TextView summaryClose;
    private TextView bidSummaryPrice;
    private TextView bidSummaryVolume;
    private TextView askSummaryPrice;
    private TextView askSummaryVolume;
    private TextView bidSummaryBar;
    private TextView askSummaryBar;
    private TextView summaryTotal;
    private TextView summaryRatio;
    private TextView bidCountText;
    private TextView askCountText;
    private TextView bidCountLabel;
    /**
     * Ratio bars: orderBar for the summed depth volumes, volumeBar for recent trade volume and
     * totalBar for columns 37 to 39.
     */
    private ThreeBarView orderBar;
    private TextView bidVolumeSum;
    private TextView askVolumeSum;
    private TextView summaryLabelK;
    private TextView summaryValue;
    private ThreeBarView volumeBar;
    private TextView summaryCount;
    private TextView summaryAmount;
    private TextView totalSum;
    private TextView totalPct;
    private TextView summaryPct;
    private ThreeBarView totalBar;

    /**
     * Built in applyTheme from the activity; used for every size adaptation and by
     * applyTextScaling on each refresh.
     */
    private ScaledScreenAdapter scaler;
    /**
     * Set in onAttach from the parent fragment or the context and cleared in onDetach; with none,
     * no symbol is ever registered.
     */
    private SymbolProvider symbolProvider;
    /**
     * Receives order and price callbacks on taps; found the same way as symbolProvider, and with
     * none a tap is only tracked.
     */
    private BidAskListener listener;

    /**
     * One shared handler for all fourteen tap targets; it picks a quote column and side, reads
     * that column's value and text, and forwards them only when both are usable.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Without a listener nothing can be forwarded, but the click is still reported to the
            // analytics helper before returning.
            if (listener == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            int viewTag;
            int columnId;
            // Sell is the default, so the sell-side tags 14 to 30 need no side of their own; only
            // the buy-side tags switch it.
            E_StockGridQuoteColumnBSType bsType = E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
            int id = v.getId();
                // Views without a tag, such as the summary and volume targets, get -1 and fall
                // through to column 0 unless their id matches below.
                if (v.getTag() != null) {
                    viewTag = (Integer) v.getTag();
                } else {
                    viewTag = -1;
                }
            // Row tags hold the quote column of the tapped price
            if (12 == viewTag) {
                columnId = 12;
                bsType = E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (16 == viewTag) {
                columnId = 16;
                bsType = E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (20 == viewTag) {
                columnId = 20;
                bsType = E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (24 == viewTag) {
                columnId = 24;
                bsType = E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (28 == viewTag) {
                columnId = 28;
                bsType = E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (14 == viewTag) {
                columnId = 14;
            } else if (18 == viewTag) {
                columnId = 18;
            } else if (22 == viewTag) {
                columnId = 22;
            } else if (26 == viewTag) {
                columnId = 26;
            } else if (30 == viewTag) {
                columnId = 30;
            } else {
                columnId = 0;
            }
            // An id match overrides whatever the tag chose: for example a tap on volume_ask_tap
            // uses column 65 with the sell side.
            if (R.id.summary_bid_tap == id) {
                columnId = 92;
                bsType = E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (R.id.summary_ask_tap == id) {
                columnId = 94;
                bsType = E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
            } else if (R.id.volume_bid_tap == id) {
                columnId = 63;
                bsType = E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (R.id.volume_ask_tap == id) {
                columnId = 65;
                bsType = E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
            }
            // With no quote bound, no callback fires; the click is still tracked below.
            if (quoteData != null) {
                try {
                    double clickedValue = quoteData.getValue(columnId);
                    String clickedText = quoteData.getDisplayText(columnId);
                    // A zero value or a "-" display text means there is nothing to order at, so
                    // both callbacks are skipped.
                    if (clickedValue != 0.0 && !clickedText.equals("-")) {
                        // The order request goes out before the selected price, with this
                        // fragment's function index and its requestQueue.
                        listener.onOrderRequested(getFunctionIndex(), columnId, bsType, requestQueue);
                        listener.onPriceSelected(clickedValue, clickedText);
                    }
                } catch (NumberFormatException e) {
                    // A NumberFormatException from reading the column is logged and the tap is
                    // dropped without callbacks.
                    DebugLog.error("RDLOG", "[BidAskFragment][onClick]e=" + e.getMessage());
                }
            }
            // Reached on every path where a listener exists, so each such click is tracked once.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Redraws everything from quoteData and tradeData; runs on the handler's thread, after
     * onDataReady or onViewShown, and on each REFRESH_QUOTE_UI message.
     */
    private void refreshQuotes() {
        if (quoteData == null) {
            return;
        }
        // Top pair: price columns 92/94 and volume columns 93/95, the volumes shortened by
        // VolumeTextUtil.
        VolumeTextUtil.setKMVolume(bidVolumeText, quoteData.getDisplayText(93));
        PriceTextView.bindPriceDefault(bidPriceText, quoteData, 92);
        PriceTextView.bindPriceDefault(askPriceText, quoteData, 94);
        VolumeTextUtil.setKMVolume(askVolumeText, quoteData.getDisplayText(95));

        // The two top bars share one scale; for example with column 93 at 300, column 95 at 600
        // and barWidthUnit 120, the bars get widths 60 and 120.
        maxAmount = 0d;
        maxAmount = Math.max(maxAmount, quoteData.getValue(93));
        maxAmount = Math.max(maxAmount, quoteData.getValue(95));

        if (maxAmount > 0d) {
            bidBar.setWidth((int)(quoteData.getValue(93) / maxAmount * barWidthUnit));
            askBar.setWidth((int)(quoteData.getValue(95) / maxAmount * barWidthUnit));
            // Only a positive value shows its bar; a side whose value truncates to 0 gets width 0
            // and keeps the visibility it had.
            if ((int)quoteData.getValue(93) > 0) {
                bidBar.setVisibility(View.VISIBLE);
            }
            if ((int)quoteData.getValue(95) > 0) {
                askBar.setVisibility(View.VISIBLE);
            }
        } else {
            bidBar.setVisibility(View.GONE);
            askBar.setVisibility(View.GONE);
        }
        // The ten depth volume columns 13 to 31 share one maximum, so every row's bars are drawn
        // on the same scale.
        maxAmount = 0d;
        maxAmount = Math.max(maxAmount, quoteData.getValue(13));
        maxAmount = Math.max(maxAmount, quoteData.getValue(15));
        maxAmount = Math.max(maxAmount, quoteData.getValue(17));
        maxAmount = Math.max(maxAmount, quoteData.getValue(19));
        maxAmount = Math.max(maxAmount, quoteData.getValue(21));
        maxAmount = Math.max(maxAmount, quoteData.getValue(23));
        maxAmount = Math.max(maxAmount, quoteData.getValue(25));
        maxAmount = Math.max(maxAmount, quoteData.getValue(27));
        maxAmount = Math.max(maxAmount, quoteData.getValue(29));
        maxAmount = Math.max(maxAmount, quoteData.getValue(31));
        // bindRowPrices adds onto these, so they must be zeroed before the first row call of each
        // refresh.
        bidTotal = 0d;
        askTotal = 0d;
        // Each call passes the row's buy price and volume columns, then its sell price and volume
        // columns, and the views they fill.
        bindRowPrices(
                row1, separator1,
                12, 13,
                row1BidPrice, row1Cell1, row1Cell2,
                14, 15,
                row1AskPrice, row1Cell4, row1Cell5
        );
        bindRowPrices(
                row2, separator2,
                16, 17,
                row2BidPrice, row2Cell1, row2Cell2,
                18, 19,
                row2AskPrice, row2Cell4, row2Cell5
        );
        bindRowPrices(
                row3, separator3,
                20, 21,
                row3BidPrice, row3Cell1, row3Cell2,
                22, 23,
                row3AskPrice, row3Cell4, row3Cell5
        );
        bindRowPrices(
                row4, separator4,
                24, 25,
                row4BidPrice, row4Cell1, row4Cell2,
                26, 27,
                row4AskPrice, row4Cell4, row4Cell5
        );
        bindRowPrices(
                row5, separator5,
                28, 29,
                row5BidPrice, row5Cell1, row5Cell2,
                30, 31,
                row5AskPrice, row5Cell4, row5Cell5
        );

        // The second summary pair (price columns 63/65, volume columns 64/66) is filled only when
        // serviceId is 1; for other services those views keep their previous content.
        boolean supportsOddLotSummary = serviceId == 1;
        if (supportsOddLotSummary) {
            PriceTextView.bindPriceDefault(bidSummaryPrice, quoteData, 63);
            bidSummaryVolume.setText(quoteData.getDisplayText(64));
            PriceTextView.bindPriceDefault(askSummaryPrice, quoteData, 65);
            askSummaryVolume.setText(quoteData.getDisplayText(66));

            // Same scaling as the top pair, now against columns 64 and 66 only.
            maxAmount = 0d;
            maxAmount = Math.max(maxAmount, quoteData.getValue(64));
            maxAmount = Math.max(maxAmount, quoteData.getValue(66));

            if (maxAmount > 0d) {
                bidSummaryBar.setWidth((int)(quoteData.getValue(64) / maxAmount * barWidthUnit));
                askSummaryBar.setWidth((int)(quoteData.getValue(66) / maxAmount * barWidthUnit));
                if ((int)quoteData.getValue(64) > 0) {
                    bidSummaryBar.setVisibility(View.VISIBLE);
                }
                if ((int)quoteData.getValue(66) > 0) {
                    askSummaryBar.setVisibility(View.VISIBLE);
                }
            } else {
                bidSummaryBar.setVisibility(View.GONE);
                askSummaryBar.setVisibility(View.GONE);
            }
        }

        // Sums the same five buy-side volume columns that bindRowPrices added into bidTotal, as
        // askLevelTotal below does for the sell side.
        double bidLevelTotal = 0;
        bidLevelTotal += quoteData.getValue(13);
        bidLevelTotal += quoteData.getValue(17);
        bidLevelTotal += quoteData.getValue(21);
        bidLevelTotal += quoteData.getValue(25);
        bidLevelTotal += quoteData.getValue(29);

        double askLevelTotal = 0;
        askLevelTotal += quoteData.getValue(15);
        askLevelTotal += quoteData.getValue(19);
        askLevelTotal += quoteData.getValue(23);
        askLevelTotal += quoteData.getValue(27);
        askLevelTotal += quoteData.getValue(31);

        // A total that truncates to 0 shows "-" instead of 0; otherwise the truncated integer sum
        // is shown.
        if ((int)bidTotal == 0) {
            bidCountText.setText("-");
        } else {
            bidCountText.setText("" + (int)bidLevelTotal);
        }
        if ((int)askTotal == 0) {
            askCountText.setText("-");
        } else {
            askCountText.setText("" + (int)askLevelTotal);
        }

        // Each side's share of the summed depth volume; for example bidTotal 400 and askTotal 600
        // give 0.4 and 0.6.
        orderBar.setRatios(
                (float)(bidTotal / (bidTotal + askTotal)),
                (float)(askTotal / (bidTotal + askTotal))
        );
        // Colors are swapped first, then both gradients are replaced with fixed vertical ones
        // spanning the bar's layout height.
        orderBar.swapColors();
        orderBar.setGradients(
                new LinearGradient(0, 0, 0, orderBar.getLayoutParams().height, Color.parseColor("#FF0505"), Color.parseColor("#9C0001"), Shader.TileMode.CLAMP),
                new LinearGradient(0, 0, 0, orderBar.getLayoutParams().height, Color.parseColor("#31D831"), Color.parseColor("#0F7D0F"), Shader.TileMode.CLAMP)
        );
        orderBar.invalidate();

        // Requires tradeData to be set; a null record list skips the whole trade block and leaves
        // volumeBar and its texts as they were.
        trades = tradeData.getRecords();
        if (trades != null) {
            int totalTrades = trades.size();
            int index = trades.size() - 1;
            // At most the 20 newest records are counted; with 25 records, index is 24 and the loop
            // reads records 24 down to 5.
            if (totalTrades > 20) {
                totalTrades = 20;
            }
            int buyVolume = 0;
            int sellVolume = 0;
            int neutralVolume = 0;
            // Newest trades are at the end of the list
            for (int i = 0; i < totalTrades; i++) {
                // Walks backwards from the last record, so i = 0 is the newest.
                SlotGroup trade = trades.get(index - i);
                // Sort key 2 counts as buy and 1 as sell; any other key goes to the neutral share,
                // which only enlarges the divisor below.
                if (tradeData.getSortKey(trade) == 2) {
                    buyVolume += (int) tradeData.getValue(trade, 2);
                } else if (tradeData.getSortKey(trade) == 1) {
                    sellVolume += (int) tradeData.getValue(trade, 2);
                } else {
                    neutralVolume += (int) tradeData.getValue(trade, 2);
                }
            }
            if (buyVolume == 0) {
                bidVolumeSum.setText("-");
            } else {
                bidVolumeSum.setText("" + buyVolume);
            }
            if (sellVolume == 0) {
                askVolumeSum.setText("-");
            } else {
                askVolumeSum.setText("" + sellVolume);
            }
            // Ratios are only set when some volume was counted, so an all-zero window leaves the
            // bar's previous ratios; for example buy 30, sell 10, neutral 10 give 0.6 and 0.2.
            if (buyVolume + sellVolume + neutralVolume > 0) {
                volumeBar.setRatios(
                        (float) buyVolume / (buyVolume + sellVolume + neutralVolume),
                        (float) sellVolume / (buyVolume + sellVolume + neutralVolume)
                );
            }
            // Redrawn even when the ratios were left unchanged.
            volumeBar.invalidate();
        }

        // The depth totals are no longer needed, so both fields are reused for columns 37 and 38.
        bidTotal = quoteData.getValue(37);
        askTotal = quoteData.getValue(38);
        totalSum.setText(quoteData.getDisplayText(37));
        totalPct.setText(quoteData.getDisplayText(38));
        // The divisor also includes column 39; for example 300, 200 and 500 give ratios 0.3 and
        // 0.2, leaving the rest for the third segment.
        totalBar.setRatios(
                (float) (bidTotal / (askTotal + bidTotal + quoteData.getValue(39))),
                (float) (askTotal / (bidTotal + askTotal + quoteData.getValue(39)))
        );
        totalBar.invalidate();
        // Text sizes are refitted last, after every label has its new text.
        applyTextScaling();
    }
    /**
     * Function index from the fragment arguments; 0 when there are no arguments or no
     * FunctionIndex key.
     */
    private int getFunctionIndex() {
        Bundle args = getArguments();
        if (args == null) {
            return 0;
        }
        return args.getInt("FunctionIndex", 0);
    }
    /**
     * Fills one row: shows it and its separator, binds both prices, writes both volume texts,
     * sizes both volume bars against maxAmount and adds the volumes into bidTotal and askTotal.
     */
    private void bindRowPrices(View row, View separator,
            int columnId1, int columnId2,
            NewPriceView priceView1, TextView cell1, TextView bar1,
            int columnId3, int columnId4,
            NewPriceView priceView2, TextView cell3, TextView bar3) {

        if (quoteData == null) {
            return;
        }

        // These additions are what orderBar's ratios are built from in refreshQuotes.
        bidTotal += quoteData.getValue(columnId2);
        askTotal += quoteData.getValue(columnId4);
        // Rows and separators are only ever made visible here.
        row.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
        priceView1.bindQuoteDefault(quoteData, columnId1);
        cell1.setText(quoteData.getDisplayText(columnId2));
        priceView2.bindQuoteDefault(quoteData, columnId3);
        cell3.setText(quoteData.getDisplayText(columnId4));
        // Needs presenter to be set, which onDataReady and onViewShown do before their first
        // refresh.
        updateRowHighlight(columnId1, priceView1, columnId3, priceView2);

        // With a maximum of 500 and barWidthUnit 120, a volume of 250 gets width 60; when the
        // maximum is 0, both bars are hidden.
        if (0.0 < maxAmount) {
            double volume1 = quoteData.getValue(columnId2);
            double volume2 = quoteData.getValue(columnId4);
            bar1.setWidth((int)(volume1 / maxAmount * barWidthUnit));
            bar3.setWidth((int)(volume2 / maxAmount * barWidthUnit));
            // A zero volume keeps width 0 and whatever visibility it had.
            if (0.0 < volume1) {
                bar1.setVisibility(View.VISIBLE);
            }
            if (0.0 < volume2) {
                bar3.setVisibility(View.VISIBLE);
            }
        } else {
            bar1.setVisibility(View.GONE);
            bar3.setVisibility(View.GONE);
        }
    }
    /**
     * Attaches the shared click handler to all fourteen tap targets; called at the end of
     * applyTheme, after the targets are scaled.
     */
    private void bindRowClicks() {
        row1Buy.setOnClickListener(rowClickListener);
        row2Buy.setOnClickListener(rowClickListener);
        row3Buy.setOnClickListener(rowClickListener);
        row4Buy.setOnClickListener(rowClickListener);
        row5Buy.setOnClickListener(rowClickListener);
        row1Sell.setOnClickListener(rowClickListener);
        row2Sell.setOnClickListener(rowClickListener);
        row3Sell.setOnClickListener(rowClickListener);
        row4Sell.setOnClickListener(rowClickListener);
        row5Sell.setOnClickListener(rowClickListener);
        summaryBidTap.setOnClickListener(rowClickListener);
        summaryAskTap.setOnClickListener(rowClickListener);
        volumeBidTap.setOnClickListener(rowClickListener);
        volumeAskTap.setOnClickListener(rowClickListener);
    }
    /**
     * Shows the bottom bar of each row price view whose value equals the reference price, compared
     * as exact doubles.
     */
    private void updateRowHighlight(int columnId1, NewPriceView priceView1, int columnId2, NewPriceView priceView2) {
        double value1 = quoteData.getValue(columnId1);
        double value2 = quoteData.getValue(columnId2);
        double closePrice;

        // The presenter decides whether column 83 or column 0 is the reference.
        if (presenter.useAltReferencePrice()) {
            closePrice = quoteData.getValue(83);
        } else {
            closePrice = quoteData.getValue(0);
        }

        // A zero reference leaves both bottom bars as they were rather than clearing them.
        if (closePrice == 0.0) {
            return;
        }
        // For example with reference 10.5, a price of 10.5 shows its bar and 10.55 hides it.
        if (value1 == closePrice) {
            priceView1.setBottomBarVisible(true);
        } else {
            priceView1.setBottomBarVisible(false);
        }
        if (value2 == closePrice) {
            priceView2.setBottomBarVisible(true);
        } else {
            priceView2.setBottomBarVisible(false);
        }
    }
    /**
     * Refits label text sizes after each refresh; every call passes 14.0 and 10.0 as the size
     * pair.
     */
    private void applyTextScaling() {
        TextSizer.fitText(scaler, bidVolumeText, bidVolumeText.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, askVolumeText, askVolumeText.getLayoutParams().width, 14.0, 10.0);
        // Price labels get a fixed width of scaleX(50.0), the same cap applyTheme set as their
        // maximum width.
        TextSizer.fitText(scaler, bidPriceText, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, askPriceText, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, row1BidPriceText, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, row2BidPriceText, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, row3BidPriceText, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, row4BidPriceText, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, row5BidPriceText, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, row1AskPriceText, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, row2AskPriceText, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, row3AskPriceText, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, row4AskPriceText, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, row5AskPriceText, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, row1Cell1, row1Cell1.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, row2Cell1, row2Cell1.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, row3Cell1, row3Cell1.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, row4Cell1, row4Cell1.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, row5Cell1, row5Cell1.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, row1Cell4, row1Cell4.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, row2Cell4, row2Cell4.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, row3Cell4, row3Cell4.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, row4Cell4, row4Cell4.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, row5Cell4, row5Cell4.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, bidSummaryVolume, bidSummaryVolume.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, askSummaryVolume, askSummaryVolume.getLayoutParams().width, 14.0, 10.0);
        TextSizer.fitText(scaler, bidSummaryPrice, scaler.scaleX(50.0), 14.0, 10.0);
        TextSizer.fitText(scaler, askSummaryPrice, scaler.scaleX(50.0), 14.0, 10.0);
        // Row price views size themselves against columnWidth from applyTheme.
        row1BidPrice.fitTextSize(scaler, 14.0, 10.0, columnWidth);
        row2BidPrice.fitTextSize(scaler, 14.0, 10.0, columnWidth);
        row3BidPrice.fitTextSize(scaler, 14.0, 10.0, columnWidth);
        row4BidPrice.fitTextSize(scaler, 14.0, 10.0, columnWidth);
        row5BidPrice.fitTextSize(scaler, 14.0, 10.0, columnWidth);
        row1AskPrice.fitTextSize(scaler, 14.0, 10.0, columnWidth);
        row2AskPrice.fitTextSize(scaler, 14.0, 10.0, columnWidth);
        row3AskPrice.fitTextSize(scaler, 14.0, 10.0, columnWidth);
        row4AskPrice.fitTextSize(scaler, 14.0, 10.0, columnWidth);
        row5AskPrice.fitTextSize(scaler, 14.0, 10.0, columnWidth);
    }
    /**
     * Marks a redraw only for the registered service and symbol; while none is registered
     * this.symbolId is null and the equals test fails, so nothing is marked.
     */
    public void markRefreshNeeded(byte serviceId, String symbolId) {
        if (this.serviceId == serviceId && symbolId.equals(this.symbolId)) {
            refreshPending = true;
        }
    }
    /**
     * Supplies the symbol to show; looked up on the parent fragment or the context in onAttach.
     */
    public interface SymbolProvider {
        SymbolObj getSymbol();
    }
    /**
     * Receives a tapped price; onOrderRequested is always called before onPriceSelected for the
     * same tap.
     */
    public interface BidAskListener {
        void onOrderRequested(int functionIndex, int columnId,
                        E_StockGridQuoteColumnBSType bsType, QuoteRequestQueue queue);
        void onPriceSelected(double price, String priceText);
    }
    /**
     * Built with the no-argument Handler constructor, so it runs messages on the Looper of the
     * thread that created the fragment, where view updates happen.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // The only message this handler acts on; refreshQuotes runs here and not on the
                // polling thread.
                case REFRESH_QUOTE_UI:
                    refreshQuotes();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * All four update callbacks only set the pending flag, so a burst of updates leads to at most
     * one redraw per polling interval.
     */
    @Override
    public void onTradeUpdated(byte serviceId, String symbolId) {
        markRefreshNeeded(serviceId, symbolId);
    }
    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> depthCodes) {
        markRefreshNeeded(serviceId, symbolId);
    }
    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> quoteCodes) {
        markRefreshNeeded(serviceId, symbolId);
    }
    @Override
    public void onTickUpdated(byte serviceId, String symbolId) {
        markRefreshNeeded(serviceId, symbolId);
    }
    /**
     * Drops the current subscription before clearing state, so the old symbol is never left
     * registered. With no provider or no symbol, all quote fields stay null and refreshQuotes does
     * nothing. Like onViewShown, this builds the presenter, draws once and starts polling again.
     */
    @Override
    public void onDataReady() {
        if (symbolId != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
        serviceId = 0;
        symbolId = null;
        quoteData = null;
        tradeData = null;
        if (symbolProvider == null) {
            return;
        }
        SymbolObj symbol = symbolProvider.getSymbol();
        if (symbol == null) {
            return;
        }
        serviceId = symbol.getServiceId();
        symbolId = symbol.getSymbolId();
        // Registration comes before getData and getTick, which read the data kept for the
        // registered symbol.
        requestQueue.regSymbol(serviceId, symbolId);
        quoteData = requestQueue.getData(serviceId, symbolId);
        tradeData = requestQueue.getTick(serviceId, symbolId);
        // The presenter is bound to this quote and the symbol's market status before the first
        // refresh, since updateRowHighlight uses it.
        presenter = new BidAskPresenter(quoteData, requestQueue.getMarketStatus(serviceId, symbolId));
        refreshQuotes();
        // Each call starts one more thread sharing the running flag.
        running = true;
        refreshThread = new Thread(this);
        refreshThread.start();
    }
    /**
     * Resets the symbol fields and registers whatever symbol the provider now returns; unlike
     * onDataReady, it unregisters nothing first.
     */
    protected void onViewShown() {
        serviceId = 0;
        symbolId = null;
        quoteData = null;
        tradeData = null;
        if (symbolProvider == null) {
            return;
        }
        SymbolObj symbol = symbolProvider.getSymbol();
        if (symbol == null) {
            return;
        }
        serviceId = symbol.getServiceId();
        symbolId = symbol.getSymbolId();
        requestQueue.regSymbol(serviceId, symbolId);
        quoteData = requestQueue.getData(serviceId, symbolId);
        tradeData = requestQueue.getTick(serviceId, symbolId);
        // The market status is read after registration and handed to the new presenter with the
        // quote.
        ToggleState toggleState = requestQueue.getMarketStatus(serviceId, symbolId);
        presenter = new BidAskPresenter(quoteData, toggleState);
        refreshQuotes();
        running = true;
        refreshThread = new Thread(this);
        refreshThread.start();
    }

    // The page's hook for the bound quote service, run from the base class's own.
    @Override
    public void bindDataManager(app.market2.QuoteDataManager quoteDataManager, app.market2.NewsDetailLauncher launcher) {
        super.bindDataManager(quoteDataManager, launcher);
        onViewShown();
    }

    /**
     * Unregisters the current symbol and clears running, which ends every polling loop at its next
     * check; the symbol fields keep their values.
     */
    @Override
    protected void onQuoteDisconnected() {
        if (symbolId != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
        running = false;
    }
    /**
     * Layout that initViews reads all its views from.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bid_ask_full;
    }
    /**
     * Binds every field from the layout; each row's children are found inside that row, since the
     * five rows reuse the same child ids.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View parent) {
        headerCell1 = parent.findViewById(R.id.header_cell_1);
        headerCell2 = parent.findViewById(R.id.header_cell_2);
        headerCell3 = parent.findViewById(R.id.header_cell_3);
        headerCell4 = parent.findViewById(R.id.header_cell_4);
        bidBar = parent.findViewById(R.id.bid_bar);
        bidBarTrack = parent.findViewById(R.id.bid_bar_track);
        bidVolumeText = parent.findViewById(R.id.bid_volume_text);
        bidPriceText = parent.findViewById(R.id.bid_price_text);
        askPriceText = parent.findViewById(R.id.ask_price_text);
        askVolumeText = parent.findViewById(R.id.ask_volume_text);
        askBar = parent.findViewById(R.id.ask_bar);
        askBarTrack = parent.findViewById(R.id.ask_bar_track);
        totalCell1 = parent.findViewById(R.id.total_cell_1);
        totalCell2 = parent.findViewById(R.id.total_cell_2);
        totalCell3 = parent.findViewById(R.id.total_cell_3);
        totalCell4 = parent.findViewById(R.id.total_cell_4);

        // Each row's buy target is tagged with the row's buy price column and its sell target with
        // the sell price column; rowClickListener reads these tags to pick the column.
        row1 = parent.findViewById(R.id.row_1);
        row1Buy = row1.findViewById(R.id.row_buy);
        row1Buy.setTag(12);
        row1Sell = row1.findViewById(R.id.row_sell);
        row1Sell.setTag(14);
        row1BarA = row1.findViewById(R.id.row_bar_a);
        row1BarB = row1.findViewById(R.id.row_bar_b);
        row1Cell3 = row1.findViewById(R.id.row_cell_3);
        row1Cell2 = row1.findViewById(R.id.row_cell_2);
        row1Cell1 = row1.findViewById(R.id.row_cell_1);
        row1BidPrice = row1.findViewById(R.id.row_bid_price);
        row1AskPrice = row1.findViewById(R.id.row_ask_price);
        row1Cell4 = row1.findViewById(R.id.row_cell_4);
        row1Cell5 = row1.findViewById(R.id.row_cell_5);
        row1Cell6 = row1.findViewById(R.id.row_cell_6);

        row2 = parent.findViewById(R.id.row_2);
        row2Buy = row2.findViewById(R.id.row_buy);
        row2Buy.setTag(16);
        row2Sell = row2.findViewById(R.id.row_sell);
        row2Sell.setTag(18);
        row2BarA = row2.findViewById(R.id.row_bar_a);
        row2BarB = row2.findViewById(R.id.row_bar_b);
        row2BidPrice = row2.findViewById(R.id.row_bid_price);
        row2Cell1 = row2.findViewById(R.id.row_cell_1);
        row2Cell2 = row2.findViewById(R.id.row_cell_2);
        row2Cell3 = row2.findViewById(R.id.row_cell_3);
        row2AskPrice = row2.findViewById(R.id.row_ask_price);
        row2Cell4 = row2.findViewById(R.id.row_cell_4);
        row2Cell5 = row2.findViewById(R.id.row_cell_5);
        row2Cell6 = row2.findViewById(R.id.row_cell_6);
        row3 = parent.findViewById(R.id.row_3);
        row3Buy = row3.findViewById(R.id.row_buy);
        row3Buy.setTag(20);
        row3Sell = row3.findViewById(R.id.row_sell);
        row3Sell.setTag(22);
        row3BarA = row3.findViewById(R.id.row_bar_a);
        row3BarB = row3.findViewById(R.id.row_bar_b);
        row3BidPrice = row3.findViewById(R.id.row_bid_price);
        row3Cell1 = row3.findViewById(R.id.row_cell_1);
        row3Cell2 = row3.findViewById(R.id.row_cell_2);
        row3Cell3 = row3.findViewById(R.id.row_cell_3);
        row3AskPrice = row3.findViewById(R.id.row_ask_price);
        row3Cell4 = row3.findViewById(R.id.row_cell_4);
        row3Cell5 = row3.findViewById(R.id.row_cell_5);
        row3Cell6 = row3.findViewById(R.id.row_cell_6);
        row4 = parent.findViewById(R.id.row_4);
        row4Buy = row4.findViewById(R.id.row_buy);
        row4Buy.setTag(24);
        row4Sell = row4.findViewById(R.id.row_sell);
        row4Sell.setTag(26);
        // Row 4's row_bar_a frame is kept in bidFooterFrame and scaled in applyTheme like the
        // other rows' bar frames.
        bidFooterFrame = row4.findViewById(R.id.row_bar_a);
        row4BarB = row4.findViewById(R.id.row_bar_b);
        row4BidPrice = row4.findViewById(R.id.row_bid_price);
        row4Cell1 = row4.findViewById(R.id.row_cell_1);
        row4Cell2 = row4.findViewById(R.id.row_cell_2);
        row4Cell3 = row4.findViewById(R.id.row_cell_3);
        row4AskPrice = row4.findViewById(R.id.row_ask_price);
        row4Cell4 = row4.findViewById(R.id.row_cell_4);
        row4Cell5 = row4.findViewById(R.id.row_cell_5);
        row4Cell6 = row4.findViewById(R.id.row_cell_6);
        row5 = parent.findViewById(R.id.row_5);
        row5Buy = row5.findViewById(R.id.row_buy);
        row5Buy.setTag(28);
        row5Sell = row5.findViewById(R.id.row_sell);
        row5Sell.setTag(30);
        row5BarA = row5.findViewById(R.id.row_bar_a);
        row5BarB = row5.findViewById(R.id.row_bar_b);
        row5BidPrice = row5.findViewById(R.id.row_bid_price);
        row5Cell1 = row5.findViewById(R.id.row_cell_1);
        row5Cell2 = row5.findViewById(R.id.row_cell_2);
        row5Cell3 = row5.findViewById(R.id.row_cell_3);
        row5AskPrice = row5.findViewById(R.id.row_ask_price);
        row5Cell4 = row5.findViewById(R.id.row_cell_4);
        row5Cell5 = row5.findViewById(R.id.row_cell_5);
        row5Cell6 = row5.findViewById(R.id.row_cell_6);
        // The footer frames sit directly under parent, not inside a row.
        askFooterFrame = parent.findViewById(R.id.ask_footer_frame);
        volumeFooterFrame = parent.findViewById(R.id.volume_footer_frame);
        totalFooterFrame = parent.findViewById(R.id.total_footer_frame);
        summaryFooterFrame = parent.findViewById(R.id.summary_footer_frame);
        summaryHigh = parent.findViewById(R.id.summary_high);
        summaryLow = parent.findViewById(R.id.summary_low);
        summaryOpen = parent.findViewById(R.id.summary_open);
        summaryClose = parent.findViewById(R.id.summary_close);
        summaryTotal = parent.findViewById(R.id.summary_total);
        bidSummaryBar = parent.findViewById(R.id.bid_summary_bar);
        bidSummaryVolume = parent.findViewById(R.id.bid_summary_volume);
        bidSummaryPrice = parent.findViewById(R.id.bid_summary_price);
        askSummaryPrice = parent.findViewById(R.id.ask_summary_price);
        askSummaryVolume = parent.findViewById(R.id.ask_summary_volume);
        askSummaryBar = parent.findViewById(R.id.ask_summary_bar);
        summaryRatio = parent.findViewById(R.id.summary_ratio);
        summaryLabelK = parent.findViewById(R.id.summary_label_k);
        bidCountText = parent.findViewById(R.id.bid_count_text);
        orderBar = parent.findViewById(R.id.order_bar);
        askCountText = parent.findViewById(R.id.ask_count_text);
        bidCountLabel = parent.findViewById(R.id.bid_count_label);
        summaryValue = parent.findViewById(R.id.summary_value);
        bidVolumeSum = parent.findViewById(R.id.bid_volume_sum);
        volumeBar = parent.findViewById(R.id.volume_bar);
        askVolumeSum = parent.findViewById(R.id.ask_volume_sum);
        summaryCount = parent.findViewById(R.id.summary_count);
        summaryAmount = parent.findViewById(R.id.summary_amount);
        totalSum = parent.findViewById(R.id.total_sum);
        totalBar = parent.findViewById(R.id.total_bar);
        totalPct = parent.findViewById(R.id.total_pct);
        summaryPct = parent.findViewById(R.id.summary_pct);
        summaryBidTap = parent.findViewById(R.id.summary_bid_tap);
        summaryAskTap = parent.findViewById(R.id.summary_ask_tap);
        separator1 = parent.findViewById(R.id.separator_1);
        separator2 = parent.findViewById(R.id.separator_2);
        separator3 = parent.findViewById(R.id.separator_3);
        separator4 = parent.findViewById(R.id.separator_4);
        separator5 = parent.findViewById(R.id.separator_5);
        volumeBidTap = parent.findViewById(R.id.volume_bid_tap);
        volumeAskTap = parent.findViewById(R.id.volume_ask_tap);
        sectionBidRow = parent.findViewById(R.id.section_bid_row);
        sectionAskRow = parent.findViewById(R.id.section_ask_row);
        sectionFooter = parent.findViewById(R.id.section_footer);
        spacer1 = parent.findViewById(R.id.spacer_1);
        spacer2 = parent.findViewById(R.id.spacer_2);
        spacer3 = parent.findViewById(R.id.spacer_3);
        spacer4 = parent.findViewById(R.id.spacer_4);
        spacer5 = parent.findViewById(R.id.spacer_5);
        spacer6 = parent.findViewById(R.id.spacer_6);
        spacer7 = parent.findViewById(R.id.spacer_7);
        spacer8 = parent.findViewById(R.id.spacer_8);
        spacer9 = parent.findViewById(R.id.spacer_9);
    }
    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View parent) {
    }
    /**
     * Click handlers are attached at the end of applyTheme through bindRowClicks, not here.
     */
    @Override
    protected void setupListeners(View parent) {
    }
    /**
     * Scales the whole layout to the screen and derives the sizes refreshQuotes needs, then wires
     * the clicks.
     */
    @Override
    protected void applyTheme(View parent, ScreenAdapter adapter) {
        scaler = ScaledScreenAdapter.getScaledInstance(getActivity());

        // Read from row1BarA's unscaled layout width before that frame is adapted further down.
        barWidthUnit = scaler.scaleX(row1BarA.getLayoutParams().width);
        gridColumnCount = getActivity().getResources().getInteger(R.integer.grid_column_count);
        // Integer division first: a count of 20 gives (20 / 9) * 3 = 6, and 27 gives 9.
        columnWidth = (gridColumnCount / 9) * 3;

        scaler.adaptTextView(headerCell1);
        scaler.adaptTextView(headerCell2);
        scaler.adaptTextView(headerCell3);
        scaler.adaptTextView(headerCell4);

        // Matches the scaleX(50.0) width that applyTextScaling fits these two labels into.
        bidPriceText.setMaxWidth(scaler.scaleX(50.0));
        askPriceText.setMaxWidth(scaler.scaleX(50.0));

        scaler.adaptTextView(bidPriceText);
        scaler.adaptTextView(bidVolumeText);
        scaler.adaptTextView(askPriceText);
        scaler.adaptTextView(askVolumeText);

        // Each spacer height is replaced by its scaled value in place.
        spacer1.getLayoutParams().height = scaler.scaleY(spacer1.getLayoutParams().height);
        spacer2.getLayoutParams().height = scaler.scaleY(spacer2.getLayoutParams().height);
        spacer3.getLayoutParams().height = scaler.scaleY(spacer3.getLayoutParams().height);

        scaler.adaptSize(bidBarTrack);
        scaler.adaptSize(bidBar);
        scaler.adaptSize(askBarTrack);
        scaler.adaptSize(askBar);

        scaler.adaptView(row1);
        scaler.adaptView(row2);
        scaler.adaptView(row3);
        scaler.adaptView(row4);
        scaler.adaptView(row5);

        scaler.adaptTextView(totalCell1);
        scaler.adaptTextView(totalCell2);
        scaler.adaptTextView(totalCell3);
        scaler.adaptTextView(totalCell4);

        spacer4.getLayoutParams().height = scaler.scaleY(spacer4.getLayoutParams().height);
        spacer5.getLayoutParams().height = scaler.scaleY(spacer5.getLayoutParams().height);
        spacer6.getLayoutParams().height = scaler.scaleY(spacer6.getLayoutParams().height);

        scaler.adaptView(row1BidPrice);
        scaler.adaptView(row2BidPrice);
        scaler.adaptView(row3BidPrice);
        scaler.adaptView(row4BidPrice);
        scaler.adaptView(row5BidPrice);

        // Bid and ask price views are all styled with base size 14 and alignment 0.
        row1BidPrice.styleMainViews(scaler, 14d);
        row2BidPrice.styleMainViews(scaler, 14d);
        row3BidPrice.styleMainViews(scaler, 14d);
        row4BidPrice.styleMainViews(scaler, 14d);
        row5BidPrice.styleMainViews(scaler, 14d);

        row1BidPrice.setGravityByAlign(0);
        row2BidPrice.setGravityByAlign(0);
        row3BidPrice.setGravityByAlign(0);
        row4BidPrice.setGravityByAlign(0);
        row5BidPrice.setGravityByAlign(0);

        scaler.adaptTextView(row1Cell1);
        scaler.adaptTextView(row2Cell1);
        scaler.adaptTextView(row3Cell1);
        scaler.adaptTextView(row4Cell1);
        scaler.adaptTextView(row5Cell1);

        scaler.adaptSize(row1Cell3);
        scaler.adaptSize(row1Cell2);
        scaler.adaptSize(row2Cell3);
        scaler.adaptSize(row2Cell2);
        scaler.adaptSize(row3Cell3);
        scaler.adaptSize(row3Cell2);
        scaler.adaptSize(row4Cell3);
        scaler.adaptSize(row4Cell2);
        scaler.adaptSize(row5Cell3);
        scaler.adaptSize(row5Cell2);
        scaler.adaptSize(row1BarA);
        scaler.adaptSize(row2BarA);
        scaler.adaptSize(row3BarA);
        scaler.adaptSize(bidFooterFrame);
        scaler.adaptSize(row5BarA);
        scaler.adaptSize(row1BarB);
        scaler.adaptSize(row2BarB);
        scaler.adaptSize(row3BarB);
        scaler.adaptSize(row4BarB);
        scaler.adaptSize(row5BarB);
        scaler.adaptSize(askFooterFrame);
        scaler.adaptSize(volumeFooterFrame);
        scaler.adaptSize(totalFooterFrame);
        scaler.adaptSize(summaryFooterFrame);

        scaler.adaptView(row1AskPrice);
        scaler.adaptView(row2AskPrice);
        scaler.adaptView(row3AskPrice);
        scaler.adaptView(row4AskPrice);
        scaler.adaptView(row5AskPrice);

        row1AskPrice.styleMainViews(scaler, 14.0);
        row2AskPrice.styleMainViews(scaler, 14.0);
        row3AskPrice.styleMainViews(scaler, 14.0);
        row4AskPrice.styleMainViews(scaler, 14.0);
        row5AskPrice.styleMainViews(scaler, 14.0);

        row1AskPrice.setGravityByAlign(0);
        row2AskPrice.setGravityByAlign(0);
        row3AskPrice.setGravityByAlign(0);
        row4AskPrice.setGravityByAlign(0);
        row5AskPrice.setGravityByAlign(0);

        scaler.adaptTextView(row1Cell4);
        scaler.adaptTextView(row2Cell4);
        scaler.adaptTextView(row3Cell4);
        scaler.adaptTextView(row4Cell4);
        scaler.adaptTextView(row5Cell4);

        scaler.adaptSize(row1Cell6);
        scaler.adaptSize(row1Cell5);
        scaler.adaptSize(row2Cell6);
        scaler.adaptSize(row2Cell5);
        scaler.adaptSize(row3Cell6);
        scaler.adaptSize(row3Cell5);
        scaler.adaptSize(row4Cell6);
        scaler.adaptSize(row4Cell5);
        scaler.adaptSize(row5Cell6);
        scaler.adaptSize(row5Cell5);
        scaler.adaptTextView(summaryHigh);
        scaler.adaptTextView(summaryLow);
        scaler.adaptTextView(summaryOpen);
        scaler.adaptTextView(summaryClose);

        scaler.adaptTextView(bidSummaryPrice);
        scaler.adaptTextView(bidSummaryVolume);
        scaler.adaptTextView(askSummaryPrice);
        scaler.adaptTextView(askSummaryVolume);

        bidSummaryPrice.setMaxWidth(scaler.scaleX(50.0));
        askSummaryPrice.setMaxWidth(scaler.scaleX(50.0));

        spacer7.getLayoutParams().height = scaler.scaleY(spacer7.getLayoutParams().height);
        spacer8.getLayoutParams().height = scaler.scaleY(spacer8.getLayoutParams().height);
        spacer9.getLayoutParams().height = scaler.scaleY(spacer9.getLayoutParams().height);

        scaler.adaptSize(summaryTotal);
        scaler.adaptSize(bidSummaryBar);
        scaler.adaptSize(summaryRatio);
        scaler.adaptSize(askSummaryBar);
        scaler.adaptTextView(bidCountLabel);
        scaler.adaptTextView(summaryCount);
        scaler.adaptTextView(bidCountText);
        scaler.adaptTextView(askCountText);
        scaler.adaptSize(orderBar);
        scaler.adaptView(sectionBidRow);
        scaler.adaptTextView(summaryLabelK);
        scaler.adaptTextView(summaryValue);
        scaler.adaptTextView(bidVolumeSum);
        scaler.adaptTextView(askVolumeSum);
        scaler.adaptSize(volumeBar);
        scaler.adaptView(sectionAskRow);
        scaler.adaptTextView(summaryAmount);
        scaler.adaptTextView(summaryPct);
        scaler.adaptTextView(totalSum);
        scaler.adaptTextView(totalPct);
        scaler.adaptSize(totalBar);
        scaler.adaptView(sectionFooter);
        scaler.adaptView(summaryBidTap);
        scaler.adaptView(summaryAskTap);
        scaler.adaptView(row1Buy);
        scaler.adaptView(row1Sell);
        scaler.adaptView(row2Buy);
        scaler.adaptView(row2Sell);
        scaler.adaptView(row3Buy);
        scaler.adaptView(row3Sell);
        scaler.adaptView(row4Buy);
        scaler.adaptView(row4Sell);
        scaler.adaptView(row5Buy);
        scaler.adaptView(row5Sell);
        scaler.adaptView(volumeBidTap);
        scaler.adaptView(volumeAskTap);
        // Comes last, so clicks are wired onto targets that are already scaled.
        bindRowClicks();
    }
    /**
     * The context is checked after the parent fragment, so when both implement an interface, the
     * context wins.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SymbolProvider) {
            symbolProvider = (SymbolProvider) parentFragment;
        }
        if (parentFragment instanceof BidAskListener) {
            listener = (BidAskListener) parentFragment;
        }

        if (context instanceof SymbolProvider) {
            symbolProvider = (SymbolProvider) context;
        }
        if (context instanceof BidAskListener) {
            listener = (BidAskListener) context;
        }
    }
    /**
     * Clears both references, so later taps are only tracked and onDataReady or onViewShown
     * register no symbol.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        symbolProvider = null;
        listener = null;
    }
    /**
     * Polling loop body: checks refreshPending, posts at most one refresh message, then sleeps 300
     * ms.
     */
    @Override
    public void run() {
        // Ends only when onQuoteDisconnected clears running. A thread started by an earlier onViewShown
        // stays alive until it next reads the flag.
        while(running) {
            // The flag is cleared only after the message is sent.
            if (refreshPending) {
                Message message = new Message();
                message.what = REFRESH_QUOTE_UI;
                refreshHandler.sendMessage(message);
                refreshPending = false;
            }
            try {
                // An interrupt is printed and the loop goes on; only running ends it.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

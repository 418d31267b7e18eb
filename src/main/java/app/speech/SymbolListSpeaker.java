/*
 * Reads quotes aloud for a list of stocks, choosing what to speak by mode. Mode 0 cycles through
 * every stock forever. Mode 1 speaks a stock when promoteSymbol asks and the bid/ask check allows
 * it. Mode 2 speaks a stock when onPriceUpdate sees its field 0 price change. One queue, guarded
 * by its own lock, is rebuilt by setSymbols and pushed to at the front by the update methods;
 * speakNext, run from the base handler, speaks and removes the head.
 */
package app.speech;

import android.content.Context;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import ui.BidAskPresenter;
import app.quote2.StockItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SymbolListSpeaker extends TtsSpeaker
{
    private ArrayList<SymbolObj> queue = null;
    /**
     * 0 rotates through all stocks, 1 reacts to promoteSymbol, 2 reacts to price changes;
     * setSymbols shows how each one starts.
     */
    private int mode = 0;

    private ArrayList<StockItem> symbols = null;
    /**
     * Baseline field 0 value per "serviceId_symbolId" key, filled only outside mode 0. The update
     * methods never queue a symbol missing from this map.
     */
    private HashMap<String, Double> lastPrices = null;

    public SymbolListSpeaker(Context context, double speechRate, int mode, ArrayList<StockItem> stocks, StateListener listener)
    {
        super(context, speechRate, listener);
        queue = new ArrayList<SymbolObj>();
        lastPrices = new HashMap<String, Double>();
        this.mode = mode;
        setSymbols(stocks);
    }

    /**
     * Linear search of the current stock list; returns null when no list is set or nothing
     * matches.
     */
    private StockItem findEntry(byte serviceId, String symbolId)
    {
        if (symbols == null) {
            return null;
        }
        for (StockItem item : symbols) {
            if (true == item.matches(serviceId, symbolId)) {
                return item;
            }
        }
        return null;
    }

    private void speakSymbol(byte serviceId, String symbolId)
    {
        if (tts == null) {
            return;
        }
        StockItem stock = findEntry(serviceId, symbolId);
        if (stock != null) {
            speakTrade(serviceId, symbolId, stock.name, stock.symbolInfo);
        }
    }

    protected int getPendingCount()
    {
        return queue.size();
    }

    public void stop()
    {
        super.stop();
        lastPrices.clear();
    }

    protected void speakNext()
    {
        synchronized (queue) {
            if (queue.size() <= 0) {
                return;
            }
            SymbolObj symbol = queue.get(0);
            speakSymbol(symbol.getServiceId(), symbol.getSymbolId());

            queue.remove(0);

            // The spoken symbol goes back to the tail, so a list A,B,C is spoken A,B,C,A,… until
            // stopped.
            if (mode == 0) {
                queue.add(symbol);
            }
        }
    }

    public void onPriceUpdate(byte serviceId, String symbolId, ArrayList<Integer> updatedIds)
    {
        synchronized (queue) {
            // Reacts only in mode 2, and only when field 0 is among the updated ids. For serviceId
            // 1 and symbol "ABC" the key is "1_ABC".
            if ((mode == 2) && (true == updatedIds.contains(0))) {
                String key = serviceId + "_" + symbolId;
                if (true == lastPrices.containsKey(key)) {
                    double lastPrice = lastPrices.get(key).doubleValue();
                    StockItem stock = findEntry(serviceId, symbolId);
                    SymbolQuote quote = null;
                    if (stock != null) {
                        quote = stock.symbolInfo;
                    } else {
                        quote = null;
                    }
                    if (quote != null) {
                        double price = quote.getValue(0);
                        // A changed price moves the symbol to the front, replacing any equal entry
                        // already queued, and becomes the new baseline. An unchanged price queues
                        // nothing, so repeated updates at the same price stay silent.
                        if (lastPrice != price) {
                            SymbolObj symbol = new SymbolObj();
                            symbol.setServiceId(serviceId);
                            symbol.setSymbolId(symbolId);

                            if (true == queue.contains(symbol)) {
                                queue.remove(symbol);
                            }
                            queue.add(0, symbol);

                            lastPrices.put(key, price);
                        }
                    }
                }
            }
        }
    }

    public void promoteSymbol(byte serviceId, String symbolId)
    {
        synchronized (queue) {
            if (mode == 1) {
                String key = serviceId + "_" + symbolId;
                // The key test limits promotion to stocks that were in the list last passed to
                // setSymbols.
                if (true == lastPrices.containsKey(key)) {
                    StockItem stock = findEntry(serviceId, symbolId);
                    BidAskPresenter bidAsk = new BidAskPresenter(stock.symbolInfo, stock.extraInfo);
                    if (false == bidAsk.shouldSkip()) {
                        SymbolObj symbol = new SymbolObj();
                        symbol.setServiceId(serviceId);
                        symbol.setSymbolId(symbolId);

                        if (true == queue.contains(symbol)) {
                            queue.remove(symbol);
                        }
                        queue.add(0, symbol);
                    }
                }
            }
        }
    }

    public void setSymbols(ArrayList<StockItem> stocks)
    {
        synchronized (queue) {
            // The queue is always emptied first. Mode 0 then enqueues every stock in list order.
            // The other modes start with an empty queue and record each stock's current price as
            // the baseline, using 0.0 when the stock has no quote.
            queue.clear();
            symbols = stocks;

            if (mode == 0) {
                if (symbols != null) {
                    for (StockItem stock : symbols) {
                        SymbolObj symbol = new SymbolObj();
                        symbol.setServiceId(stock.serviceId);
                        symbol.setSymbolId(stock.symbolId);
                        queue.add(symbol);
                    }
                }
            } else {
                lastPrices.clear();
                if (symbols != null) {
                    for (StockItem stock : symbols) {
                        double price = 0.0;
                        if (stock.symbolInfo != null) {
                            price = stock.symbolInfo.getValue(0);
                        }
                        String key = stock.serviceId + "_" + stock.symbolId;
                        lastPrices.put(key, price);
                    }
                }
            }
        }
    }
}

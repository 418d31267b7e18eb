/*
 * Reads the quote of one stock aloud: once when the stock is set, and again on later triggers
 * chosen by mode. setSymbol fetches the quote and market status from the quote service and queues
 * an initial entry. Mode 1 queues another entry when onPriceUpdate sees the price field change;
 * mode 0 queues one when promoteSymbol passes the bid/ask check. speakNext, run from the base
 * handler when the engine is idle, speaks and removes the head, and the pending list's lock guards
 * every change to it.
 */
package app.speech;

import android.content.Context;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import ui.BidAskPresenter;
import app.model.ToggleState;
import melreRen.base.QuoteRequestQueue;

import java.util.ArrayList;

public class SymbolPriceSpeaker extends TtsSpeaker
{
    private ArrayList<SymbolObj> pending = null;
    private int mode = 0;

    private byte serviceId = 0;

    private String symbolId = null;
    private String symbolName = null;

    private SymbolQuote quote = null;
    private ToggleState tradeInfo = null;

    /**
     * Reference price for change detection. setSymbol sets it from the quote, and onPriceUpdate
     * replaces it after each change.
     */
    private double lastPrice = 0;

    public SymbolPriceSpeaker(Context context, double speechRate, int mode,
                              byte serviceId, String symbolId, String symbolName,
                              QuoteRequestQueue quoteService, StateListener listener)
    {
        super(context, speechRate, listener);
        pending = new ArrayList<SymbolObj>();
        this.mode = mode;
        setSymbol(serviceId, symbolId, symbolName, quoteService);
    }

    private void speakQuote(byte serviceId, String symbolId)
    {
        if (tts == null) {
            return;
        }
        // Requests for any other symbol are ignored. Symbol ids compare case-insensitively, so
        // "abc" matches "ABC".
        if ((this.serviceId == serviceId) && (this.symbolId.equalsIgnoreCase(symbolId))) {
            speakTrade(this.serviceId, this.symbolId, this.symbolName, quote);
        }
    }

    protected int getPendingCount()
    {
        return pending.size();
    }

    protected void speakNext()
    {
        synchronized (pending) {
            if (pending.size() <= 0) {
                return;
            }
            SymbolObj symbol = pending.get(0);
            speakQuote(symbol.getServiceId(), symbol.getSymbolId());

            // Entries are not re-added, so once the list empties the base loop keeps polling
            // silently until a new trigger arrives.
            pending.remove(0);
        }
    }

    public void onPriceUpdate(byte serviceId, String symbolId, ArrayList<Integer> updatedIds)
    {
        synchronized (pending) {
            if ((mode == 1) && (true == updatedIds.contains(0))) {
                if ((this.serviceId == serviceId) && (this.symbolId.equalsIgnoreCase(symbolId))) {
                    if (quote != null) {
                        double price = quote.getValue(0);
                        // With lastPrice 10.5, an update at 10.5 queues nothing. An update at 10.6
                        // puts the symbol at the front and makes 10.6 the new reference.
                        if (lastPrice != price) {
                            SymbolObj symbol = new SymbolObj();
                            symbol.setServiceId(serviceId);
                            symbol.setSymbolId(symbolId);

                            if (true == pending.contains(symbol)) {
                                pending.remove(symbol);
                            }
                            pending.add(0, symbol);

                            lastPrice = price;
                        }
                    }
                }
            }
        }
    }

    public void promoteSymbol(byte serviceId, String symbolId)
    {
        synchronized (pending) {
            if (mode == 0) {
                if ((this.serviceId == serviceId) && (this.symbolId.equalsIgnoreCase(symbolId))) {
                    // Built from the quote and market status fetched in setSymbol; shouldSkip
                    // decides whether this request is spoken at all.
                    BidAskPresenter bidAsk = new BidAskPresenter(quote, tradeInfo);
                    if (false == bidAsk.shouldSkip()) {
                        SymbolObj symbol = new SymbolObj();
                        symbol.setServiceId(serviceId);
                        symbol.setSymbolId(symbolId);

                        if (true == pending.contains(symbol)) {
                            pending.remove(symbol);
                        }
                        pending.add(0, symbol);
                    }
                }
            }
        }
    }

    public void setSymbol(byte serviceId, String symbolId, String symbolName, QuoteRequestQueue quoteService)
    {
        // Without a quote service nothing changes: the stored symbol and the old pending entries
        // all stay.
        if (quoteService == null) {
            return;
        }

        synchronized (pending) {
            // Clears entries for the previous symbol before switching, so nothing queued for it is
            // spoken afterwards.
            pending.clear();

            this.serviceId = serviceId;
            this.symbolId = symbolId;
            this.symbolName = symbolName;

            quote = quoteService.getData(this.serviceId, this.symbolId);
            tradeInfo = quoteService.getMarketStatus(this.serviceId, this.symbolId);

            SymbolObj symbol = new SymbolObj();
            symbol.setServiceId(serviceId);
            symbol.setSymbolId(symbolId);
            pending.add(symbol);

            if (quote != null) {
                lastPrice = quote.getValue(0);
            }
        }
    }
}

/*
 * Adds nothing of its own: the one constructor passes every argument, in the same order, straight
 * to ListItem's constructor.
 */
package com.midero.aBkManager.symbol;

/**
 * The name the contract and the chart screens use for one period's bar series; the series
 * itself is ListItem's.
 */
public class QuoteSeries extends ListItem {

    public QuoteSeries(byte category, String code, String market, boolean extended, int period, byte decimals,
                       SymbolInfo dataSource, MinData quoteFeed, Subscription scaleMap) {
        // No field is set here, so all of the state lives in the superclass.
        super(category, code, market, extended, period, decimals, dataSource, quoteFeed, scaleMap);
    }
}

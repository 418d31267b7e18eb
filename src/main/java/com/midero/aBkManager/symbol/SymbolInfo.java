/*
 * Adds no fields or methods; the constructor forwards all six arguments, unchanged and in order,
 * to SymbolQuote's constructor.
 */
package com.midero.aBkManager.symbol;

/**
 * The name the contract, the chart and the indicator stores use for a symbol's quote fields;
 * the fields themselves are SymbolQuote's.
 */
public class SymbolInfo extends SymbolQuote {

    public SymbolInfo(QuoteListener src, byte exchange, String symCode, boolean extended, byte decLimit, byte originalService) {
        super(src, exchange, symCode, extended, decLimit, originalService);
    }
}

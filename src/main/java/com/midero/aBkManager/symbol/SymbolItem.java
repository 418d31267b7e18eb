/*
 * Pairs a market code with a symbol code as plain public data.
 */
package com.midero.aBkManager.symbol;

public class SymbolItem
{
    /**
     * 市场代码
     */
    public byte marketCode;  
    /**
     * 商品代码
     */
    public String symbolName;
}

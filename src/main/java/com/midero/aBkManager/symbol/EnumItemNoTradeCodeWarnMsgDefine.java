/*
 * Pairs each trade-code warning entry with a bit index and a display label, and toString returns
 * that label instead of the constant name. Bit indexes are only unique within one code's group, so
 * 145_Bit4 and 218_Bit4 both use bit 4, and two code-145 entries share one label.
 */
package com.midero.aBkManager.symbol;

public enum EnumItemNoTradeCodeWarnMsgDefine
{
	ItemNoTradeCode145_Bit0(0          ,"警示"),    
	ItemNoTradeCode145_Bit1(1          ,"處置一"), 
	ItemNoTradeCode145_Bit4(4          ,"處置二"), 
	ItemNoTradeCode145_Bit5(5          ,"彈性處置"), 
	ItemNoTradeCode145_Bit6(6          ,"警示及彈性處置"), 
	ItemNoTradeCode145_Bit8(8          ,"暫停交易"), 
	ItemNoTradeCode145_Bit7(7          ,"暫停交易"), 
	ItemNoTradeCode145_Bit11(11        ,"異常推介"), 
	ItemNoTradeCode145_Bit12(12        ,"特殊異常"),
	
	ItemNoTradeCode218_Bit4(4          ,"暫停交易"), 
	ItemNoTradeCode218_Bit5(5          ,"停資"), 
	ItemNoTradeCode218_Bit6(6          ,"停券"), 
	
	/**
	 * These entries use -1 as their bit index because they carry no bit position, only a label.
	 */
	ItemNoTradeCode219(-1          ,"恢復交易日期"), 
	ItemNoTradeCode220(-1          ,"恢復交易參考價"), 
	
	ItemNoTradeCode849(-1          ,"暫停交易時間"),
	ItemNoTradeCode850(-1          ,"恢復交易時間"),
	
	ItemNoTradeCode685(-1          ,"無漲跌停限制"),
	;
    	
	EnumItemNoTradeCodeWarnMsgDefine(int iBitIndex, String sValue)
	{
		this.iBitIndex = iBitIndex;
		this.sValue = sValue;
	}
    	
	public int iGetiBitIndex()
	{
		return iBitIndex;
	}

	@Override
	public String toString()
	{
	    return sValue;
	}
	
	int iBitIndex = 0;
	String sValue = null;

}

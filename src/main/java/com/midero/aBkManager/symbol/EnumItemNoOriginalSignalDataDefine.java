/*
 * Gives each signal flag the bit position it occupies in a tick's modifier value; updateFromTick
 * reads the SIGNAL_ADDDEL and SIGNAL_DEAL positions from a six-character binary string.
 */
package com.midero.aBkManager.symbol;

public enum EnumItemNoOriginalSignalDataDefine
{
        SIGNAL_ADDDEL(5),
        SIGNAL_DEAL(4),
        SIGNAL_ASKBID(3),
        
        //  五檔階數(成交價、成交量、買價、賣價、買量、賣量)
        SIGNAL_FIVE_ORDER_BIT2(2), //Bit2
        SIGNAL_FIVE_ORDER_BIT1(1), //Bit1
        SIGNAL_FIVE_ORDER_BIT0(0), //Bit0
        ;
        
	EnumItemNoOriginalSignalDataDefine(int iIndex)
	{
		this.m_iValue = iIndex;
	}
    	
	public int iGetValue()
	{
		return m_iValue;
	}

	int m_iValue = 0;

}

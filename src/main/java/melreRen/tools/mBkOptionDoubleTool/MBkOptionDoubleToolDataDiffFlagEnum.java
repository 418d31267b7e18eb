/*
 * Defines bit flags for how one option record differs from the previous one, plus named
 * combinations of those bits that identify a two-leg position type. Each single-difference
 * constant owns one bit, each type constant is an OR of them, and getEnumType maps an exact
 * combined mask back to a type constant.
 */
package melreRen.tools.mBkOptionDoubleTool;

public enum MBkOptionDoubleToolDataDiffFlagEnum {

    /**
     * Zero means no bit is set; getEnumType has no branch for it, so a mask of 0 comes back as
     * Error.
     */
    MBkOptionDoubleToolDataDiffFlagEnum_Same(0x0000),                                 //與上一筆資料相同 不計算
    MBkOptionDoubleToolDataDiffFlagEnum_BS(0x0001),                                   //*相同商品,不同買賣
    MBkOptionDoubleToolDataDiffFlagEnum_Commodity(0x0002),                            //*不同商品
    MBkOptionDoubleToolDataDiffFlagEnum_YearMonth(0x0004),                            //*相同商品,不同年月
    MBkOptionDoubleToolDataDiffFlagEnum_Price(0x0008),                                //*相同商品,不同履約價
    MBkOptionDoubleToolDataDiffFlagEnum_CallPut(0x0010),                              //*相同商品,不同權別
    MBkOptionDoubleToolDataDiffFlagEnum_Error(0x0020),                                //*Error

    //-----------------Type--------------------------

    MBkOptionDoubleToolDataDiffFlagEnum_Type_PriceDiff(0x0008 |0x0001),              //履約價差 (相同權別.相同商品.相同年月.不同買賣.不同履約價)
    /**
     * The type values work out to PriceDiff 0x0009, MonthDiff 0x0005, Straddle 0x0010, Strangle
     * 0x0018 and Conversions_Reversals 0x0011.
     */
    MBkOptionDoubleToolDataDiffFlagEnum_Type_MonthDiff(0x0001 |0x0004),              //月份差 (相同商品.相同履約價.不同買賣.不同年月)
    /**
     * Shares 0x0010 with CallPut, so getEnumType(0x0010) returns Straddle and never CallPut.
     */
    MBkOptionDoubleToolDataDiffFlagEnum_Type_Straddle(0x0010),                        //跨式 (同Flag:相同商品.相同履約價.不同權別)
    MBkOptionDoubleToolDataDiffFlagEnum_Type_Strangle(0x0008 |0x0010),               //勒式 (相同商品.相同年月.不同權別.不同履約價)
    MBkOptionDoubleToolDataDiffFlagEnum_Type_Conversions_Reversals(0x0001 |0x0010),  //Conversions/Reversals (相同商品.不同買賣.不同權別)
    ;

    private final int m_iMBkOptionDoubleToolDataDiffFlag;

    private MBkOptionDoubleToolDataDiffFlagEnum(int iMBkOptionDoubleToolDataDiffFlag)
    {
        this.m_iMBkOptionDoubleToolDataDiffFlag = iMBkOptionDoubleToolDataDiffFlag;
    }

    /**
     * Matches by exact equality, not by bit test: 0x0001|0x0008 = 9 returns PriceDiff, but
     * 9|0x0004 = 13 matches no branch and returns Error, as does every single-bit mask except
     * 0x0010.
     */
    public static MBkOptionDoubleToolDataDiffFlagEnum getEnumType(int iType)
    {
        if(MBkOptionDoubleToolDataDiffFlagEnum_Type_PriceDiff.getValue() == iType )
            return MBkOptionDoubleToolDataDiffFlagEnum_Type_PriceDiff;
        else if(MBkOptionDoubleToolDataDiffFlagEnum_Type_MonthDiff.getValue() == iType )
            return MBkOptionDoubleToolDataDiffFlagEnum_Type_MonthDiff;
        else if(MBkOptionDoubleToolDataDiffFlagEnum_Type_Straddle.getValue() == iType )
            return MBkOptionDoubleToolDataDiffFlagEnum_Type_Straddle;
        else if(MBkOptionDoubleToolDataDiffFlagEnum_Type_Strangle.getValue() == iType )
            return MBkOptionDoubleToolDataDiffFlagEnum_Type_Strangle;
        else if(MBkOptionDoubleToolDataDiffFlagEnum_Type_Conversions_Reversals.getValue() == iType )
            return MBkOptionDoubleToolDataDiffFlagEnum_Type_Conversions_Reversals;
        return MBkOptionDoubleToolDataDiffFlagEnum_Error;
    }

    public int getValue()
    {
        return this.m_iMBkOptionDoubleToolDataDiffFlag;
    }
}

/*
 * Lists twelve two-leg option strategy types. These are price-difference long and short for calls
 * and puts, month-difference buy for calls and puts, straddle and strangle buy and sell, short
 * conversions and long reversals. The trailing comments record each one's ordinal, 0 to 11,
 * followed by two marker values. Reordering or inserting constants changes ordinal() and makes
 * those comments wrong.
 */
package melreRen.tools.mBkOptionDoubleTool;

public enum  MBkOptionDoubleToolTypeEnum {
    MBkOptionDoubleToolTypeEnum_PriceDiff_Long_Call,                                    //0
    MBkOptionDoubleToolTypeEnum_PriceDiff_Long_Put,                                     //1
    MBkOptionDoubleToolTypeEnum_PriceDiff_Short_Call,                                   //2
    MBkOptionDoubleToolTypeEnum_PriceDiff_Short_Put,                                    //3
    MBkOptionDoubleToolTypeEnum_MonthDiff_Buy_Call,                                       //4
    MBkOptionDoubleToolTypeEnum_MonthDiff_Buy_Put,                                       //5
    MBkOptionDoubleToolTypeEnum_Straddle_Buy,                                           //6
    MBkOptionDoubleToolTypeEnum_Straddle_Sell,                                           //7
    MBkOptionDoubleToolTypeEnum_Strangle_Buy,                                           //8
    MBkOptionDoubleToolTypeEnum_Strangle_Sell,                                           //9
    MBkOptionDoubleToolTypeEnum_Conversions_Short,                                      //10
    MBkOptionDoubleToolTypeEnum_Reversals_Long,                                      //11
    /**
     * The markers take ordinals 12 and 13, after every strategy type.
     */
    MBkOptionDoubleToolTypeEnum_NotAllAbove,
    MBkOptionDoubleToolTypeEnum_AllAbove
}

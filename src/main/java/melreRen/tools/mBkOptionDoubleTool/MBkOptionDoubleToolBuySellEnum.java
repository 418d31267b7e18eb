/*
 * Lists buy and sell, plus two marker values, NotAllAbove and AllAbove.
 */
package melreRen.tools.mBkOptionDoubleTool;

public enum MBkOptionDoubleToolBuySellEnum {
    MBkOptionDoubleToolBuySellEnum_Buy,
    MBkOptionDoubleToolBuySellEnum_Sell,
    MBkOptionDoubleToolBuySellEnum_NotAllAbove,
    MBkOptionDoubleToolBuySellEnum_AllAbove,
}

/*
 * An enum table of option combination strategies. Each constant fixes a category number used for
 * grouping, the double-tool order type to place, and a hint string with a timing line and an
 * operation line. Callers read these three values through the getters.
 */
package melreRen.fragment.OptionStrategies;

import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolTypeEnum;

/**
 * Strategy choices for option combination orders; each constant pairs a category number, a
 * double-tool order type and a hint text shown to the user.
 */
public class OptionStrategiesDefine {
public enum EnumStrategiesOrderType {
        /**
         * Category 1 groups the bullish strategies, 2 the bearish, 3 the breakout and 4 the
         * consolidation ones; 0 is used only by the custom entry.
         */
        StrategiesOrderType_Long_PriceDiff_Call(1, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_PriceDiff_Long_Call
                , "時機：看多後市，但僅願承擔有限風險 \n操作：相同月份，買進低履約價/賣出高履約價之Call"),
        StrategiesOrderType_Long_PriceDiff_Put(1, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_PriceDiff_Long_Put
                , "時機：看多後市，但想獲取權利金收入 \n操作：相同月份，買進低履約價/賣出高履約價之Put"),

        /**
         * Category 2 holds the bearish spreads; this pair mirrors the category 1 pair above, with
         * the buy and sell strikes swapped.
         */
        StrategiesOrderType_Short_PriceDiff_Call(2, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_PriceDiff_Short_Call
                , "時機：看空後市，但想獲取權利金收入 \n操作：相同月份，買進高履約價/賣出低履約價之Call"),
        StrategiesOrderType_Short_PriceDiff_Put(2, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_PriceDiff_Short_Put
                , "時機：看空後市，但僅願承擔有限風險 \n操作：相同月份，買進高履約價/賣出低履約價之Put"),

        /**
         * Calendar spreads use the same strike across two months, and both belong to category 4.
         */
        StrategiesOrderType_Consolidate_MonthDiff_Buy_Call(4, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_MonthDiff_Buy_Call
                , "時機：預期後市將進行盤整 \n操作：相同履約價，買進遠月Call賣出近月Call"),
        StrategiesOrderType_Consolidate_MonthDiff_Buy_Put(4, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_MonthDiff_Buy_Put
                , "時機：預期後市將進行盤整 \n操作：相同履約價，買進遠月Put賣出近月Put"),

        StrategiesOrderType_Break_Straddle_Buy(3, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_Straddle_Buy
                , "時機：預期後市將向上或向下突破 \n操作：同時買相同月份相同履約價之Call及Put"),
        /**
         * Straddle sell sits in category 4 with the consolidation strategies, not in 3 beside the
         * straddle buy above it.
         */
        StrategiesOrderType_Consolidate_Straddle_Sell(4, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_Straddle_Sell
                , "時機：預期後市將進行盤整 \n操作：同時賣相同月份相同履約價之Call及Put"),

        /**
         * Strangle buy joins straddle buy in category 3, while strangle sell below goes to 4, like
         * straddle sell.
         */
        StrategiesOrderType_Break_Strangle_Buy(3, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_Strangle_Buy
                , "時機：預期後市將向上或向下突破 \n操作：同時買相同月份不同履約價之Call及Put"),
        StrategiesOrderType_Consolidate_Strangle_Sell(4, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_Strangle_Sell
                , "時機：預期後市將進行盤整 \n操作：同時賣相同月份不同履約價之Call及Put"),

        /**
         * The constant name says Conversions while its tool type is Conversions_Short; the long
         * entry below maps to Reversals_Long.
         */
        StrategiesOrderType_Short_Conversions(2, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_Conversions_Short
                , "時機：看空後市，利用選擇權組成期貨空單 \n操作：相同月份及履約價，買進Put賣出Call"),
        /**
         * Category 1 counterpart of the short entry above, buying the Call and selling the Put.
         */
        StrategiesOrderType_Long_Conversions(1, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_Reversals_Long
                , "時機：看多後市，利用選擇權組成期貨多單 \n操作：相同月份及履約價，買進Call賣出Put"),

        /**
         * Custom maps to the AllAbove tool type and its hint is just the custom label, with no
         * timing or operation text.
         */
        StrategiesOrderType_Custom(0, MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_AllAbove
                , "自訂");

        /**
         * Holds 0 to 4 across the constants; the constructor makes no range check.
         */
        private final int iCateType;
        private final MBkOptionDoubleToolTypeEnum typeEnum;
        /**
         * Each hint except Custom's puts a newline between the timing line and the operation line.
         */
        private final String strHint;

        /**
         * Values are fixed per constant and never change after construction.
         */
        EnumStrategiesOrderType(int cateType, MBkOptionDoubleToolTypeEnum enumOrderType, String strHintDesc) {
            iCateType = cateType;  typeEnum = enumOrderType; strHint = strHintDesc;
        }

        public String getHint() { return strHint; }

        public int toCateType() {
            return iCateType;
        }
        public MBkOptionDoubleToolTypeEnum toTypeEnum() {
            return typeEnum;
        }
}
}

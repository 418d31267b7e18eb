/*
 * Decides which two-leg option strategy a pair of leg descriptions forms. classifyLegs parses both
 * descriptions into OptionLeg objects and asks legA.diffFlags(legB) which attributes differ. In
 * the matching case it sorts the legs into a buy and a sell leg, or a call and a put leg, and then
 * compares prices, year-months or code endings to choose a type; any path that cannot decide keeps
 * NotAllAbove. resolveBuySell calls classifyLegs twice, once with the second leg as Buy and once
 * as Sell, and reports which side gives a result that isMatch accepts against a requested type.
 */
package option.spread;

import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_AllAbove;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_Buy;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_NotAllAbove;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_Sell;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolCallPutEnum.MBkOptionDoubleToolCallPutEnum_Call;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolCallPutEnum.MBkOptionDoubleToolCallPutEnum_Put;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_NotAllAbove;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_PriceDiff_Long_Call;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_PriceDiff_Long_Put;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_PriceDiff_Short_Call;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_PriceDiff_Short_Put;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_Strangle_Buy;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_Strangle_Sell;

import java.util.ArrayList;

import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolBuySellEnum;
import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolCallPutEnum;
import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolDataDiffFlagEnum;
import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolTypeEnum;

public class SpreadClassifier {
    /**
     * Created on the first call to getInstance and reused afterwards. The constructor is public,
     * so other instances can still exist, and the class holds no other state.
     */
    private static SpreadClassifier instance;

    /**
     * A NotAllAbove result never matches, even when expected is AllAbove or NotAllAbove. An
     * AllAbove expectation accepts any other result; otherwise the two values must be equal.
     */
    private boolean isMatch(MBkOptionDoubleToolTypeEnum expected,MBkOptionDoubleToolTypeEnum current){
        if (MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_NotAllAbove == current){
            return false;
        }else if (MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_AllAbove == expected){
            return  true;
        }else if (expected == current){
            return true;
        }   
        return false;
    }
    /**
     * Equal codes return false before any substring is taken. Differing codes must each have at
     * least three characters, and the result is true only when both begin with WTX.
     */
    private boolean isWtxPairDifferent(String code1,String code2){
        if (true == code1.equals(code2)){
            return false;
        }
        String tmp1 = code1.substring(0,3);
        String tmp2 = code2.substring(0,3);

        if((true == tmp1.equals("WTX")) && (true == tmp2.equals("WTX"))){
                return true;
            }else{
                return  false;
            }
    }
    public static SpreadClassifier getInstance() {
        if (instance == null) {
            instance = new SpreadClassifier();
        }
        return instance;
    }
    public SpreadClassifier() {
    }

    /**
     * Only side1 is fixed; the second leg's side is tried as Buy and then as Sell. For example, if
     * the requested type is PriceDiff_Long_Call, trying Buy gives NotAllAbove and trying Sell
     * gives PriceDiff_Long_Call, so the answer is Sell. If both tries match the answer is
     * AllAbove, and if neither does it is NotAllAbove.
     */
    public MBkOptionDoubleToolBuySellEnum resolveBuySell(MBkOptionDoubleToolTypeEnum inputType, String code1, MBkOptionDoubleToolBuySellEnum side1, String code2){
    MBkOptionDoubleToolBuySellEnum buy[] = new MBkOptionDoubleToolBuySellEnum[2];
    buy[0] = MBkOptionDoubleToolBuySellEnum_Buy;
    MBkOptionDoubleToolTypeEnum buyType = classifyLegs( code1, side1, code2, buy[0]);

    buy[1] = MBkOptionDoubleToolBuySellEnum_Sell;
    MBkOptionDoubleToolTypeEnum SellType = classifyLegs( code1, side1, code2, buy[1]);

    boolean bBuyMch = isMatch(inputType, buyType);
    boolean bSellMch = isMatch(inputType, SellType);

    MBkOptionDoubleToolBuySellEnum returnBuySell;
    if (true == bBuyMch){
        if (true == bSellMch){
            returnBuySell = MBkOptionDoubleToolBuySellEnum_AllAbove;
        }else{
            returnBuySell =  MBkOptionDoubleToolBuySellEnum_Buy;
        }
    }else {
        if (true == bSellMch){
            returnBuySell = MBkOptionDoubleToolBuySellEnum_Sell;
        }else{
            returnBuySell =  MBkOptionDoubleToolBuySellEnum_NotAllAbove;
        }
    }
    return returnBuySell;
    }
    /**
     * A fresh OptionLeg pair is built on every call, so the descriptions are reparsed each time.
     * The flag from diffFlags alone selects the case; Error, and any flag without a case, reach
     * default and return NotAllAbove.
     */
    public MBkOptionDoubleToolTypeEnum classifyLegs(String lhsCode, MBkOptionDoubleToolBuySellEnum buySellLhs, String rhsCode, MBkOptionDoubleToolBuySellEnum buySellRhs) {
        MBkOptionDoubleToolTypeEnum typeIndex = MBkOptionDoubleToolTypeEnum_NotAllAbove;

        OptionLeg legA = new OptionLeg(buySellLhs, lhsCode);
        OptionLeg legB = new OptionLeg(buySellRhs, rhsCode);

        OptionLeg buy = null;
        OptionLeg sell = null;
        MBkOptionDoubleToolDataDiffFlagEnum typeFlag = legA.diffFlags(legB);
        ArrayList<OptionLeg> options = new ArrayList();

        switch (typeFlag) {
            case MBkOptionDoubleToolDataDiffFlagEnum_Type_PriceDiff: {
                options.clear();
    
                options.add(legA);
                options.add(legB);

                // If both legs carry the same side, one of buy and sell stays null and the check
                // below leaves NotAllAbove.
                for (OptionLeg option : options) {
                    if (option.buySell == MBkOptionDoubleToolBuySellEnum_Buy) {
                        buy = option;
                        continue;
                    }

                    if (option.buySell == MBkOptionDoubleToolBuySellEnum_Sell) {
                        sell = option;
                    }
                }
                if (buy == null || sell == null)
                    break;

                // The buy leg's call/put picks between the Call and Put variants. A buy price of
                // 110 over a sell price of 100 gives a Short type, a buy price of 100 under a sell
                // price of 110 gives a Long type, and equal prices leave NotAllAbove.
                if (buy.price > sell.price) {
                    switch (buy.callPut) {
                        case MBkOptionDoubleToolCallPutEnum_Call:
                            typeIndex = MBkOptionDoubleToolTypeEnum_PriceDiff_Short_Call;
                            break;
                        case MBkOptionDoubleToolCallPutEnum_Put:
                            typeIndex = MBkOptionDoubleToolTypeEnum_PriceDiff_Short_Put;
                            break;
                        case MBkOptionDoubleToolCallPutEnum_NotAllAbove:
                        default:
                    }
                } else if (buy.price < sell.price) {
                    switch (buy.callPut) {
                        case MBkOptionDoubleToolCallPutEnum_Call:
                            typeIndex = MBkOptionDoubleToolTypeEnum_PriceDiff_Long_Call;
                            break;
                        case MBkOptionDoubleToolCallPutEnum_Put:
                            typeIndex = MBkOptionDoubleToolTypeEnum_PriceDiff_Long_Put;
                            break;
                        case MBkOptionDoubleToolCallPutEnum_NotAllAbove:
                        default:
                    }
                }
                break;
            }
            // Splits the legs by side as in the PriceDiff case. The decision then depends on
            // whether the codes are two different WTX codes or only the parsed months are
            // compared.
            case MBkOptionDoubleToolDataDiffFlagEnum_Type_MonthDiff: {
                options.clear();
    
                options.add(legA);
                options.add(legB);

                for (OptionLeg option : options) {
                    if (option.buySell == MBkOptionDoubleToolBuySellEnum_Buy) {
                        buy = option;
                        continue;
                    }

                    if (option.buySell == MBkOptionDoubleToolBuySellEnum_Sell) {
                        sell = option;
                    }
                }
                if (buy == null || sell == null)
                    break;
 
                // Every path inside this block ends with break, so the yearMonth comparison below
                // is used only for code pairs that are not two different WTX codes.
                if (true == isWtxPairDifferent(buy.code, sell.code)){
                    // A buy code of exactly WTXO gives a Buy type from its call/put without
                    // comparing months, while a sell code of WTXO leaves NotAllAbove.
                    if(buy.code.equals("WTXO")){
                        switch (buy.callPut)
                        {
                            case MBkOptionDoubleToolCallPutEnum_Call :
                                typeIndex =  MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_MonthDiff_Buy_Call;
                                break;
                            case MBkOptionDoubleToolCallPutEnum_Put :
                                typeIndex =  MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_MonthDiff_Buy_Put;
                                break;
                            case MBkOptionDoubleToolCallPutEnum_NotAllAbove  :
                            default:
                        }
                        break;
                    }
     
                    if(sell.code.equals("WTXO")){
                        break;
                    }

                    // different WTX codes: compare the last digit of each code
                    int buyTimeLen = buy.code.length();     
                    String strBuytMonth= buy.code.substring( (buyTimeLen - 1), buyTimeLen );

                    int sellTimeLen = sell.code.length();     
                    String strSellMonth= sell.code.substring( (sellTimeLen - 1), sellTimeLen);
           
                    // parseInt throws NumberFormatException when a code does not end in a digit.
                    // For buy code WTX4 and sell code WTX2, 4 > 2 gives MonthDiff_Buy_Call or
                    // MonthDiff_Buy_Put; an equal or smaller buy digit leaves NotAllAbove.
                    int buyMonth = Integer.parseInt(strBuytMonth);
                    int sellMonth = Integer.parseInt(strSellMonth);

                    if (buyMonth > sellMonth) {
                        switch (buy.callPut)
                        {
                            case MBkOptionDoubleToolCallPutEnum_Call :
                                typeIndex =  MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_MonthDiff_Buy_Call;
                                break;
                            case MBkOptionDoubleToolCallPutEnum_Put :
                                typeIndex =  MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_MonthDiff_Buy_Put;
                                break;
                            case MBkOptionDoubleToolCallPutEnum_NotAllAbove  :
                            default:
                        }
                    }

                    break;
                }    
     
                // Only a larger buy value sets a type. A buy yearMonth of 7 against a sell
                // yearMonth of 3, with a put buy leg, gives MonthDiff_Buy_Put. An equal or smaller
                // buy value leaves NotAllAbove, and no Sell variant is produced.
                if (buy.yearMonth > sell.yearMonth) {

                    switch (buy.callPut)
                    {
                        case MBkOptionDoubleToolCallPutEnum_Call :
                           typeIndex =  MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_MonthDiff_Buy_Call;
                            break;
                        case MBkOptionDoubleToolCallPutEnum_Put :
                            typeIndex =  MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_MonthDiff_Buy_Put;
                            break;
                        case MBkOptionDoubleToolCallPutEnum_NotAllAbove  :
                        default:
                    }
                }
                break;
            }
            case MBkOptionDoubleToolDataDiffFlagEnum_Type_Straddle:
            {
                // Only legA's side is read; legB's side is not compared here, so the type follows
                // legA alone.
                switch (legA.buySell)
                {
                case MBkOptionDoubleToolBuySellEnum_Buy :
                   typeIndex =  MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_Straddle_Buy;
                    break;
                case MBkOptionDoubleToolBuySellEnum_Sell :
                    typeIndex =  MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_Straddle_Sell;
                   break;
               case MBkOptionDoubleToolBuySellEnum_NotAllAbove  :
               default:
                   break;
                }
                break;
           }    
            case MBkOptionDoubleToolDataDiffFlagEnum_Type_Strangle:
            {
                ArrayList<OptionLeg> orders = new ArrayList();

                orders.clear();
    
                orders.add(legA);
                orders.add(legB);

                // Legs are split by call/put, not by side: the call leg goes into buy and the put
                // leg into sell. Two calls or two puts therefore leave one of them null.
                for (OptionLeg order : orders) {
                    if (order.callPut == MBkOptionDoubleToolCallPutEnum_Call) {
                        buy = order;
                        continue;
                    }

                    if (order.callPut == MBkOptionDoubleToolCallPutEnum_Put) {
                        sell = order;
                    }
                }
                if (buy == null || sell == null)
                    break;

                // A type is set only when the call leg's price exceeds the put leg's, and the call
                // leg's side chooses it. A Buy call at 110 with a put at 100 gives Strangle_Buy,
                // while a call at 100 with a put at 110 leaves NotAllAbove.
                if (buy.price > sell.price) {
                    switch (buy.buySell) {
                        case MBkOptionDoubleToolBuySellEnum_Buy:
                            typeIndex = MBkOptionDoubleToolTypeEnum_Strangle_Buy;
                            break;
                        case MBkOptionDoubleToolBuySellEnum_Sell:
                            typeIndex = MBkOptionDoubleToolTypeEnum_Strangle_Sell;
                            break;
                        case MBkOptionDoubleToolBuySellEnum_NotAllAbove:
                        default:
                    }
                }
                break;
            }
            case MBkOptionDoubleToolDataDiffFlagEnum_Type_Conversions_Reversals:
            {
                ArrayList<OptionLeg> orders = new ArrayList();

                orders.clear();
    
                orders.add(legA);
                orders.add(legB);

                // Splits the legs by side as in the PriceDiff case. The buy leg's call/put alone
                // then chooses the type: Call gives Reversals_Long and Put gives
                // Conversions_Short.
                for (OptionLeg order : orders) {
                    if (order.buySell == MBkOptionDoubleToolBuySellEnum_Buy) {
                        buy = order;
                        continue;
                    }

                    if (order.buySell == MBkOptionDoubleToolBuySellEnum_Sell) {
                        sell = order;
                    }
                }
                if (buy == null || sell == null)
                    break;
                
                    switch (buy.callPut)
                    {
                        case MBkOptionDoubleToolCallPutEnum_Call :
                            typeIndex =  MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_Reversals_Long;
                            break;
                        case MBkOptionDoubleToolCallPutEnum_Put :
                            typeIndex =  MBkOptionDoubleToolTypeEnum.MBkOptionDoubleToolTypeEnum_Conversions_Short ;
                            break;
                        case MBkOptionDoubleToolCallPutEnum_NotAllAbove  :
                        default:
                    }
                break;
            }

            default:
                break;
        }
        return typeIndex;
    }
}

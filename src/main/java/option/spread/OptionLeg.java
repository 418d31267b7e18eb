/*
 * Turns one option-leg description into a code, a year-month number, a price and a call/put value,
 * and pairs them with the buy/sell side passed in. SymbolContract helpers do the parsing, and each
 * one receives the same separator byte. A description without ';' leaves every field at its unset
 * value. diffFlags compares two legs attribute by attribute and returns Error as soon as either
 * leg has an unset attribute. Otherwise it ORs one bit per differing attribute into a mask that
 * getEnumType turns back into a flag constant, which SpreadClassifier reads along with the fields
 * directly.
 */
package option.spread;

import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_NotAllAbove;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolCallPutEnum.MBkOptionDoubleToolCallPutEnum_Call;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolCallPutEnum.MBkOptionDoubleToolCallPutEnum_NotAllAbove;
import static melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolCallPutEnum.MBkOptionDoubleToolCallPutEnum_Put;

import android.text.TextUtils;

import com.midero.aBkManager.symbol.SymbolContract;

import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolBuySellEnum;
import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolCallPutEnum;
import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolDataDiffFlagEnum;

public class OptionLeg {
    /**
     * These fields are package-private so SpreadClassifier can read them. The unset values the
     * constructor assigns (NotAllAbove, null, 0, 0.0, NotAllAbove) are exactly what diffFlags
     * rejects with Error.
     */
    MBkOptionDoubleToolBuySellEnum buySell;
    String code;
    int yearMonth;
    double price;
    MBkOptionDoubleToolCallPutEnum callPut;

    /**
     * desc must be non-null because contains is called on it. dir is stored only when desc holds a
     * ';', so a leg built from a description without one keeps buySell at NotAllAbove even if dir
     * is Buy or Sell.
     */
    public OptionLeg(MBkOptionDoubleToolBuySellEnum dir, String desc) {
        
        buySell = MBkOptionDoubleToolBuySellEnum_NotAllAbove;
        code = null ;
        yearMonth = 0;
        price = 0;

        callPut = MBkOptionDoubleToolCallPutEnum_NotAllAbove;

        if ( true ==  desc.contains(";")){         
            code = parseCode((byte) 0x6d, desc);
            yearMonth = parseYearMonth((byte) 0x6d, desc);
            price = parsePrice((byte) 0x6d, desc);
            callPut = parseCallPut((byte) 0x6d, desc);
            buySell = dir;
        }

    }
    /**
     * Compares the string from lastChar with the toString of the Call and Put constants; any other
     * text, including an empty result, gives NotAllAbove.
     */
    private MBkOptionDoubleToolCallPutEnum  parseCallPut(byte sep, String desc) {
        String last = SymbolContract.lastChar(sep, desc);

        if (last.equals(MBkOptionDoubleToolCallPutEnum_Call.toString())) {
            return  MBkOptionDoubleToolCallPutEnum_Call;
        } else if (last.equals(MBkOptionDoubleToolCallPutEnum_Put.toString())) {
            return  MBkOptionDoubleToolCallPutEnum_Put;
        }else{
            return  MBkOptionDoubleToolCallPutEnum_NotAllAbove;
        }
    }

    private String parseCode(byte sep, String desc) {
        String tail = SymbolContract.stripSuffix(sep, desc);
        return tail;
    }
    /**
     * A month string that Integer.valueOf cannot parse leaves 0, which diffFlags treats as unset
     * and answers with Error.
     */
    private int parseYearMonth(byte sep, String desc) {
        String  tail = SymbolContract.contractMonth(sep, desc);
        int i = 0;

 
        try {
            i = Integer.valueOf(tail);
        } catch (NumberFormatException e) {

        }
        return i;
    }
    /**
     * A tail that is not a number leaves price at 0.0, which diffFlags also reports as Error.
     */
    private double parsePrice(byte sep, String desc) {
        String priceSymbol = "";
        double price = 0;
        try {
            priceSymbol = SymbolContract.extractTail(sep, desc);
            price = Double.parseDouble(priceSymbol);

        } catch (NumberFormatException e) {

        }
        return price;
    }

    /**
     * Checks attributes in a fixed order (side, code, year-month, price, call/put) and returns
     * Error at the first unset one, dropping any bits already set. For example, two legs with
     * equal side, code, month and call/put but prices 100 and 110 give Same's value ORed with
     * Price's, and getEnumType maps that mask to its constant.
     */
    public MBkOptionDoubleToolDataDiffFlagEnum diffFlags(OptionLeg opt) {
        int type = MBkOptionDoubleToolDataDiffFlagEnum.MBkOptionDoubleToolDataDiffFlagEnum_Same .getValue();

        if ((MBkOptionDoubleToolBuySellEnum_NotAllAbove == buySell) || (MBkOptionDoubleToolBuySellEnum_NotAllAbove == (opt.buySell))){
            return MBkOptionDoubleToolDataDiffFlagEnum.MBkOptionDoubleToolDataDiffFlagEnum_Error;
        }

        if (buySell != opt.buySell) {
            type |= MBkOptionDoubleToolDataDiffFlagEnum.MBkOptionDoubleToolDataDiffFlagEnum_BS.getValue();
        }
        
        // Two different codes that both start with WTX count as the same commodity, so no
        // Commodity bit is set. Instead the YearMonth bit is forced below, even when the parsed
        // yearMonth values are equal.
        boolean bSameWtx = false;
        if((false == code.equals(opt.code))  &&  (true == code.startsWith("WTX")) && (true == opt.code.startsWith("WTX")))
        {
            bSameWtx = true;
        }

        if(( true ==  TextUtils.isEmpty(code) )||(true ==  TextUtils.isEmpty( opt.code))){
            return MBkOptionDoubleToolDataDiffFlagEnum.MBkOptionDoubleToolDataDiffFlagEnum_Error;
        }
        if ((false == code.equals(opt.code)) && ( false == bSameWtx)){
            type |= MBkOptionDoubleToolDataDiffFlagEnum.MBkOptionDoubleToolDataDiffFlagEnum_Commodity.getValue();
        }

        if((0 == (yearMonth)) ||(0 ==  (opt.yearMonth))){
            return MBkOptionDoubleToolDataDiffFlagEnum.MBkOptionDoubleToolDataDiffFlagEnum_Error;
        }
        if ((yearMonth != opt.yearMonth) || (true == bSameWtx) ) {
            type |= MBkOptionDoubleToolDataDiffFlagEnum.MBkOptionDoubleToolDataDiffFlagEnum_YearMonth.getValue();
        }

        if((0.0 == price)||(0.0 == opt.price)){
            return MBkOptionDoubleToolDataDiffFlagEnum.MBkOptionDoubleToolDataDiffFlagEnum_Error;
        }
        if (price != opt.price) {
            type |= MBkOptionDoubleToolDataDiffFlagEnum.MBkOptionDoubleToolDataDiffFlagEnum_Price.getValue();
        }
        if((MBkOptionDoubleToolCallPutEnum_NotAllAbove.equals(callPut))||(MBkOptionDoubleToolCallPutEnum_NotAllAbove.equals(opt.callPut))){
            return MBkOptionDoubleToolDataDiffFlagEnum.MBkOptionDoubleToolDataDiffFlagEnum_Error;
        }
        if (callPut != opt.callPut) {
            type |= MBkOptionDoubleToolDataDiffFlagEnum.MBkOptionDoubleToolDataDiffFlagEnum_CallPut.getValue();
        }

        return MBkOptionDoubleToolDataDiffFlagEnum.getEnumType(type);
    }
}

/*
 * Static helpers that classify market symbols and map classes and state codes to Android colours,
 * holding no state beyond constant colour values. getDisplayCode strips the code's suffix through
 * SymbolContract and may append a letter pair taken from the symbol name. getLevelIndex ranks a
 * symbol into a level from 0 to 7, using the symbol text, the service byte that SymbolManager
 * reports and a category passed in by the caller. getTrendColor and getStateColor turn small
 * integer codes into colours.
 */
package app.colors;

import android.graphics.Color;

import com.midero.aBkManager.aBkDefine;
import com.midero.aBkManager.symbol.SymbolContract;

import app.market.QuoteManager;

import app.config.parser.SymbolManager;

public class SymbolColors {
    public static final int colorYellow = Color.rgb(220, 220, 0);
    public static final int colorRed = Color.rgb(222, 49, 50);
    public static final int colorLightRed = Color.rgb(255, 97, 97);

    /**
     * colorLightGray and colorPaleGray hold the same RGB value, so either gives an identical
     * colour.
     */
    public static final int colorLightGray = Color.rgb(242, 242, 242);   //淡灰色
    public static final int colorBrightGreen = Color.rgb(93, 234, 65);  //亮綠色
    public static final int colorLightGreen = Color.rgb(138, 243, 117);  //淺綠色
    public static final int colorCyan = Color.rgb(57, 222, 228);  //天青色
    public static final int colorPaleGray = Color.rgb(242, 242, 242); //Gray 灰白色
    public static final int colorPurple = Color.rgb(136, 87, 230);    //Purple 紫色
    public static final int colorTeal = Color.rgb(0, 128, 128); // 鴨翠色
    public static final int colorDarkGray = Color.rgb(45, 45, 45); // 深灰
    public static final int colorAmber = Color.rgb(247, 181, 0);
    public static final int colorNavy = Color.rgb(8, 27, 42); // 黑藍

    // 是否為 "特別類別"?
    public static boolean isSpecialCategory(int category) {
        // The numeric category is compared as decimal text against the string values of two
        // category constants; a match on either gives true.
        String categoryStr = String.valueOf(category);
        String YX_SYNTHETIC_INDEX = aBkDefine.TWSE_Symbol_Category.SYMBOL_CATE_10_S0_89.sgetValue();
        String YX_SPOT_INDEX = aBkDefine.TWSE_Symbol_Category.SYMBOL_CATE_10_S0_90.sgetValue();
        return categoryStr.equals(YX_SYNTHETIC_INDEX) || categoryStr.equals(YX_SPOT_INDEX);
    }

    /**
     * StockOverviewActivity asks for a listed stock's category when it opens the stock; the code
     * shows no request or reply for it, so the request is only logged.
     */
    public static void requestCategory(int category) {
        app.log.DebugLog.info("SymbolColors", "requestCategory " + category);
    }

    public static boolean isFlagged(byte nKind, String strSymbol){
        return QuoteManager.isIndexSymbol(nKind, strSymbol);
    }

    public static boolean isOptionType(int nType) {
        // Eight codes count as option types: 34 to 37 and 74 to 77.
        return (nType == 34) || (nType == 35) || (nType == 37) || (nType == 36) || (nType == 74) || (nType == 75) || (nType == 77) || (nType == 76);
    }

    public static String getSymbolName(byte futureEx, String symbol)
    {
        return SymbolContract.getSymbolName(futureEx, symbol);
    }

    public static String getDisplayCode(byte futureEx, String symbol){
        String strCode = SymbolContract.stripSuffix(futureEx, symbol);
        String strName = getSymbolName(futureEx, symbol);

        // WTX series (except WTXO): append "W" and the last character of the name
        if(strName.contains("WTX") && !strName.equals("WTXO"))
        {
            strCode += "W";
            // The name's last character is appended after "W"; a name ending in "3" adds "W3" to
            // the stripped code. A name containing "WTX" has at least three characters, so the
            // substring index is never negative.
            strCode += strName.substring(strName.length()-1);
        }
        return  strCode;
    }
    public static int getLevelIndex(byte futureEx, String symbol, int colorCategory)
    {
        // Seven is the fallback level. The tests below run in order and the first match wins, so a
        // symbol of "#001" gets 0 even when it is also flagged as an index.
        int index = 7;
        // The service byte is fetched before the null check; a null symbol still returns 7.
        byte category = SymbolManager.getInstance().getOriginalService(futureEx);
        if (symbol==null){
            return index;
        }
        if (symbol.equals("#001"))
        {
            index = 0;
        }
        else if (symbol.equals("#026"))
        {
            index =1;
        }
        else if ( isFlagged(futureEx, symbol) || (16 == category && 0 == colorCategory) )
        {
            index = 2;
        }
        else if ((category == 22) || (category == 21 ))
        {
            index = 3;
        }
        else if ( isOptionType(colorCategory) )
        {
            index = 4;
        }
        else if ((category == 109 || category == 1) && symbol.endsWith("00")   )
        {
            // With service byte 109, colour category 81 and a symbol ending in "00" (not flagged),
            // this branch gives 5 before the category-81 test can give 6.
            index = 5;
        }
        else if ((81 == colorCategory)	|| (86 == colorCategory) )
        {
            index = 6;
        }
        return index;
    }
    public  static int getTrendColor(int colorType){
        // Code 0 gives red and 1 gives bright green; every other value, including 3 and 4, gives
        // light gray.
        if (colorType == 0){
            return colorRed;
        }
        if (colorType == 1){
            return colorBrightGreen;
        }
        if (colorType == 3){
            return colorLightGray;
        }
        if (colorType == 4) {
            return colorLightGray;
        }
        return colorLightGray;
    }

    public static int getStateColor(int colorType) {
        switch (colorType) {


            case 0:
                return SymbolColors.colorYellow;
            case 1:
                return SymbolColors.colorRed;
            // 1 << 1 is 2, which maps to cyan; -1 gives white, and 0 or any unlisted code gives
            // yellow.
            case 1 << 1:
                return SymbolColors.colorCyan;
            case -1:
                return Color.WHITE;
            default:
                return SymbolColors.colorYellow;
        }
    }
}

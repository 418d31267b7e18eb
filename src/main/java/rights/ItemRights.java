/*
 * Maps a symbol's access-level byte to yes/no answers. Each predicate only compares the level with
 * the constants, and getRightsNote looks the level up through SymbolManager and turns it into a
 * name suffix. The predicates keep no state and accept any byte.
 */
package rights;

import app.config.parser.SymbolManager;
import com.midero.aBkManager.symbol.SymbolQuote;

/**
 * Reads the access level of a symbol: the byte SymbolManager.getSymbolStatus returns (from the
 * auth XML, LoginAuthorization.resolveLevel: the QM level of the matching item, 1 when an item
 * has none, 0 when nothing matches).
 *
 * Levels: 0 none, 1 basic (real time, prices in two decimals), 2 delayed (served by the alias
 * service, see SymbolManager.getTradeServiceId), 3 full (real time with depth), 4 end of day
 * (served by the alias service).
 */
public class ItemRights {

    public static final byte NONE = 0;
    public static final byte BASIC = 1;
    public static final byte DELAYED = 2;
    public static final byte FULL = 3;
    public static final byte EOD = 4;

    public static boolean hasRight(byte level) {
        // Any positive byte counts; since byte is signed, negative values count as no right, like
        // NONE.
        return level > NONE;
    }

    public static boolean isBasicLevel(byte level) {
        return level == BASIC;
    }

    public static boolean isFullLevel(byte level) {
        return level == FULL;
    }

    public static boolean isEodLevel(byte level) {
        return level == EOD;
    }

    public static boolean isDelayed(byte level) {
        // Both alias-service levels count as delayed, so an end-of-day symbol is delayed too.
        return level == DELAYED || level == EOD;
    }

    /** Routed to the alias service. */
    public static boolean hasFirstRight(byte level) {
        return isDelayed(level);
    }

    /** Routed as "~E" + symbol (depth). */
    public static boolean hasSecondRight(byte level) {
        return level == FULL;
    }

    /** Routed as "~L" + symbol. */
    public static boolean hasThirdRight(byte level) {
        return level == FULL;
    }

    /** Routed under the symbol itself. */
    public static boolean hasFourthRight(byte level) {
        // True for the two real-time levels and false for DELAYED and EOD, which go to the alias
        // service instead.
        return level == BASIC || level == FULL;
    }

    public static boolean hasBasicRight(byte level) {
        return level == BASIC;
    }

    public static boolean isRestricted(byte level) {
        return level == BASIC;
    }

    public static boolean usesTwoDecimals(byte level) {
        return level == BASIC;
    }

    public static boolean hasDepthRight(byte level) {
        return level == FULL;
    }

    public static boolean hasAggregateRight(byte level) {
        return level == FULL;
    }

    public static boolean hasInquiryRight(byte level) {
        return level == FULL;
    }

    /** Subscribe and full detail offered (WellaBexStockInfoFragment). */
    public static boolean hasFullRights(byte level) {
        return level == FULL;
    }

    public static boolean hasPartialRights(byte level) {
        return level == BASIC;
    }

    public static boolean hasRightA(byte level) {
        // True only for DELAYED, not for EOD, unlike isDelayed.
        return level == DELAYED;
    }

    public static boolean hasRightB(byte level) {
        return level == EOD;
    }

    /**
     * Text appended to a symbol's name: "(延遲)" for delayed quotes, "(收盤)" for end of day.
     */
    public static String getRightsNote(byte marketType, String symbolCode, SymbolQuote quote) {
        byte level = SymbolManager.getInstance().getSymbolStatus(marketType, symbolCode);
        if (level == DELAYED)
            return "(延遲)";
        if (level == EOD)
            return "(收盤)";
        // Every other level, NONE and values past EOD included, gets the empty string, so callers
        // can append the note without a test; for example level 3 gives "" and level 4 gives
        // "(收盤)".
        return "";
    }
}

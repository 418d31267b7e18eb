/*
 * Holds the fixed settings for a chart screen's technical indicators, keyed by an integer kind
 * index (1–35) that every lookup switches on. For a given kind, the methods give its display name
 * and description, whether it is enabled, a Category carrying function ids and a state, and the
 * default setting rows for its editing screen. getIndicatorList gives the catalogue of kinds as
 * ChartOption entries. The colour constants and annotation holders feed colours into those setting
 * rows. A period-type helper maps chart periods to moving-average key strings. All members are
 * static and nothing depends on call order, but the same kind number must be used across the
 * methods for one indicator.
 */
package melreRen.fragment.MBkTa;

import android.graphics.Color;

import java.util.ArrayList;

import app.chart2.Category;
import app.chart2.ChartOption;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingItem;

public class IndicatorConfig {
    /**
     * These defaults are public, static and not final, so any code can reassign them and the
     * change is seen by every reader in the process.
     */
    public static int defaultFontSize = 24;
    public static int defaultLengthShort = 20;
    /**
     * Five factor defaults declared on one line; A through D share 10 and E alone is 8.
     */
    public static double defaultFactorA = 10, defaultFactorB = 10, defaultFactorC = 10, defaultFactorD = 10, defaultFactorE = 8;

    // Colors
    public static final int  backgroundColor = Color.rgb(5, 17, 26);
    /**
     * Color.rgb packs each value with full alpha (0xFF), so these are opaque ARGB ints that can be
     * passed straight to Android paint and colour calls.
     */
    public static final int gridColor = Color.rgb(46, 59, 73);
    public static final int    colorBlue = Color.rgb(50, 197, 255);
    public static final int    colorGray = Color.rgb(138, 138, 138);
    public static final int    colorYellow = Color.rgb(255, 255, 0);
    public static final int    colorOrange = Color.rgb(242, 103, 0);
    public static final int    colorCyan = Color.rgb(0, 255, 255);
    public static final int    colorMagenta = Color.rgb(255, 0, 255);
    public static final int    colorPurple = Color.rgb(139, 109, 255);
    public static final int    colorGreen = Color.rgb(36, 196, 126);
    /**
     * Each pair holds the same colour twice; code that reads both indexes gets identical colours
     * until one entry is changed.
     */
    public static final int[] redPair  = {Color.rgb(255,0,0), Color.rgb(255,0,0) };
    public static final int[] greenPair = {Color.rgb(0,239,0), Color.rgb(0,239,0) };
    public static final int[] whitePair = {Color.WHITE, Color.WHITE};
    /**
     * Same RGB as colorBlue, but a separate constant, so editing one does not change the other.
     */
    public static final int    colorSkyBlue = Color.rgb(50, 197, 255);

    // 6 MA Colors
    public @interface MaSixColors {
        /**
         * Members of an annotation type are implicitly public static final, so these act as named
         * constant holders that are read as MaSixColors.ma1Color and so on. Kind 1 in
         * buildSettingItems reads all six.
         */
        int ma1Color = colorYellow;
        int ma2Color  = colorOrange;
        int ma3Color  = colorCyan;
        int ma4Color = colorMagenta;
        int ma5Color = colorPurple;
        int ma6Color = colorGreen;
    }

    // BollingerBand Colors
    public @interface BollingerColors {
        /**
         * The holder's fourth colour is colorPurple, unlike MaSixColors where ma4 is magenta. Kind
         * 2 reads all five: three for the band rows and two for its optional averages.
         */
        int ma1Color = colorYellow;
        int ma2Color  = colorOrange;
        int ma3Color  = colorCyan;
        int ma4Color = colorPurple;
        int ma5Color = colorGreen;
    }

    // 3 MA Colors
    public @interface MaThreeColors {
        /**
         * Kind 4 (VOL) reads this holder.
         */
        int ma1Color = colorYellow;
        int ma2Color  = colorOrange;
        int ma3Color  = colorCyan;
    }

    // 3 MA Colors (OI)
    public @interface MaThreeColorsAlt {
        /**
         * Holds the same three values as MaThreeColors but is read only by kind 13 (OI), so either
         * set of colours can be changed without affecting the other indicator.
         */
        int ma1Color = colorYellow;
        int ma2Color  = colorOrange;
        int ma3Color  = colorCyan;
    }

    // KD Colors
    public @interface MaTwoColors {
        int ma1Color = colorYellow;
        int ma2Color  = colorOrange;
    }

    // RSI day line colors
    public @interface DayLineColors {
        int dayOneColor = colorYellow;
        int dayTwoColor  = colorOrange;
    }

    // WMSR color
    public @interface MaOneColor {
        int wmsrColor = colorYellow;
    }

    // PSY Colors
    public @interface PsyColors {
        int psy1Color = colorYellow;
        int psy2Color  = colorOrange;
    }

    // Color of the single setting item of kind 28
    public @interface CyanColorHolder {
        /**
         * Read only by the kind 28 setting row.
         */
        int cyanColor =colorCyan;
    }

    /**
     * Works as a block list rather than an allow list. Any kind not named below returns true,
     * including 28, 31, 0, negatives and numbers above 35. For example, 28 gives true but 29 gives
     * false.
     */
    public static boolean isEnabledIndicator(int ki) {
        switch (ki) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 29:
            case 30:
            case 32:
            case 33:
            case 34:
            case 35:
                // Covers kinds 14–27, 29, 30 and 32–35.
                return false;
        }
        return true;
    }

    // Unknown kinds yield an empty category
    public static Category buildIndicatorConfig(int ki) {
        // A new Category is built on every call, so callers can change the result without
        // affecting later calls.
        Category c = new Category();

        // Kind 3 has no case here, so it also gets an empty category even though it is a listed
        // indicator.
        switch (ki) {
            // Kind 0 is the only case that adds function ids 2 and 3. It ends with state 1.
            case 0:
                c.addFunction(1);
                c.addFunction(2);
                c.addFunction(3);
                c.addFunction(4);
                c.addFunction(6);
                c.addFunction(7);
                c.addFunction(8);
                c.setState(1);
                return c;

            // Kinds 1, 2 and 4 add the same five ids and differ only in the value passed to
            // setState: 4, 6 and 7 in turn.
            case 1:
                c.addFunction(1);
                c.addFunction(4);
                c.addFunction(6);
                c.addFunction(7);
                c.addFunction(8);
                c.setState(4);
                return c;

            case 2:
                c.addFunction(1);
                c.addFunction(4);
                c.addFunction(6);
                c.addFunction(7);
                c.addFunction(8);
                c.setState(6);
                return c;

            case 4:
                c.addFunction(1);
                c.addFunction(4);
                c.addFunction(6);
                c.addFunction(7);
                c.addFunction(8);
                c.setState(7);
                return c;
        }
        return c;
    }

    /**
     * isNTSSE is a boxed Boolean and may be null. The check below treats null as false instead of
     * letting it unbox and throw.
     */
    public static String getIndicatorName(int ki, Boolean isNTSSE) {
        switch (ki) {
            case 1:  return "K線圖";
            case 2:  return "BBAND";
            case 3:  return "SAR";
            case 4:
            // Kinds 4 and 5 share one label that depends only on the flag: true gives "AMT", while
            // false or null gives "VOL". getIndicatorDescription instead fixes 4 as VOL and 5 as
            // AMT.
            case 5:  return (isNTSSE != null && isNTSSE) ? "AMT" : "VOL";
            case 6:  return "KDJ";
            case 7:  return "MACD";
            case 8:  return "RSI";
            case 9:  return "BIAS";
            case 10: return "WMSR";
            case 11: return "PSY";
            case 12: return "MTM";
            case 13: return "OI";

            case 14: return "大盤融資餘額";
            case 15: return "外資買賣";
            case 16: return "投信買賣";
            case 17: return "自營商買賣";
            case 18: return "融資買賣";
            case 19: return "融券買賣";
            case 20: return "融資餘額";
            case 21: return "融券餘額";
            case 22: return "券資比";
            case 23: return "當沖張數";
            case 24: return "當沖比";
            case 25: return "長天秤";
            case 26: return "短天秤";
            case 27: return "乖離驅動";
            case 28: return "法人視窗";
            case 29: return "殖利率";
            case 30: return "河流圖";
            case 31: return "DMI";
            case 32: return "AR";
            case 33: return "BR";
            case 34: return "CR";
            case 35: return "VR";

            // Kind 0, negatives and numbers above 35 all fall here.
            default: return "-";
        }
    }

    /**
     * Returns a new list on each call. Kinds without a case (0, 5, 14–27, 29, 30, 32–35) get an
     * empty list. The cases are not in numeric order, so look for a kind by its number rather than
     * by its position. Keys are unique only within one kind: "ma1" is used by kinds 1, 2, 4, 9,
     * 10, 13 and 28, and "d1" by 6, 7 and 8.
     */
    public static ArrayList<MBkTaSettingItem>buildSettingItems(int ki) {
        ArrayList<MBkTaSettingItem>  items = new ArrayList<MBkTaSettingItem> ();
        switch (ki) {
            case 1: { // 移動平均線
                // Each row is built from a title with two %s placeholders, a key, a default
                // integer, a colour or null, a Boolean flag or null, two more integers and a UI
                // type. CheckTitleColor rows are the only ones given a non-null flag. Here the
                // first three are true and the last three false.
                items.add(new MBkTaSettingItem("均線一(%s~%s)", "ma1", 5, MaSixColors.ma1Color, true, 1, 300, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                items.add(new MBkTaSettingItem("均線二(%s~%s)", "ma2", 10, MaSixColors.ma2Color, true, 1, 300, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                items.add(new MBkTaSettingItem("均線三(%s~%s)", "ma3", 20, MaSixColors.ma3Color, true, 1, 300, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                items.add(new MBkTaSettingItem("均線四(%s~%s)", "ma4", 30, MaSixColors.ma4Color, false, 1, 300, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                items.add(new MBkTaSettingItem("均線五(%s~%s)", "ma5", 60, MaSixColors.ma5Color, false, 1, 300, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                items.add(new MBkTaSettingItem("均線六(%s~%s)", "ma6", 120, MaSixColors.ma6Color, false, 1, 300, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                break;
            }
            case 4: { // VOL
                // The third VOL row starts with its flag false, and all three rows use 240 where
                // kind 1 uses 300.
                items.add(new MBkTaSettingItem("均線一(%s~%s)", "ma1", 5, MaThreeColors.ma1Color, true, 1, 240, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                items.add(new MBkTaSettingItem("均線二(%s~%s)", "ma2", 10, MaThreeColors.ma2Color, true, 1, 240, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                items.add(new MBkTaSettingItem("均線三(%s~%s)", "ma3", 20, MaThreeColors.ma3Color, false, 1, 240, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                break;
            }
            case 2: { // BBAND
                // TitleColor rows pass null for the flag. The two STD rows below use the pair 1, 5
                // instead of the larger pairs used for periods.
                items.add(new MBkTaSettingItem("B.Bands(%s~%s)", "bb", 20, BollingerColors.ma1Color, null, 5, 300, MBkTaSettingItem.UiTaSettingType.TitleColor));
                items.add(new MBkTaSettingItem("U.B.(STD,%s~%s)", "ub", 2, BollingerColors.ma2Color, null, 1, 5, MBkTaSettingItem.UiTaSettingType.TitleColor));
                items.add(new MBkTaSettingItem("L.B.(STD,%s~%s)", "lb", 2, BollingerColors.ma3Color, null, 1, 5, MBkTaSettingItem.UiTaSettingType.TitleColor));
                items.add(new MBkTaSettingItem("均線一(%s~%s)", "ma1", 5, BollingerColors.ma4Color, false, 1, 300, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                items.add(new MBkTaSettingItem("均線二(%s~%s)", "ma2", 10,  BollingerColors.ma5Color, false, 1, 300, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                break;
            }
            case 3: { // SAR
                // Title rows pass null for both the colour and the flag. This row also uses the
                // pair 1, 100.
                items.add(new MBkTaSettingItem("區間N(%s~%s)", "n", 6, null, null, 1, 100, MBkTaSettingItem.UiTaSettingType.Title));
                items.add(new MBkTaSettingItem("Start(%s~%s)", "start", 2, null, null, 2, 20, MBkTaSettingItem.UiTaSettingType.Title));
                items.add(new MBkTaSettingItem("Step(%s~%s)", "st", 2, null, null, 1, 20, MBkTaSettingItem.UiTaSettingType.Title));
                items.add(new MBkTaSettingItem("Max(%s~%s)", "mx", 20,  null, null, 10, 100, MBkTaSettingItem.UiTaSettingType.Title));
                break;
            }
            case 28: { // 法人視窗
                // Kind 28 uses TitleColor, so this average has no flag even though it uses the
                // same title as the checkable average rows of other kinds.
                items.add(new MBkTaSettingItem("均線一(%s~%s)", "ma1", 20, CyanColorHolder.cyanColor, null, 1, 240, MBkTaSettingItem.UiTaSettingType.TitleColor));
                break;
            }
            case 6: { // KD
                // The first KD row has no colour, while K and D take the two MaTwoColors colours.
                items.add(new MBkTaSettingItem("RSV(%s~%s))", "rsv", 9, null, null, 1, 240, MBkTaSettingItem.UiTaSettingType.Title));
                items.add(new MBkTaSettingItem("K(%s~%s)", "k", 3, MaTwoColors.ma1Color, null, 2, 10, MBkTaSettingItem.UiTaSettingType.TitleColor));
                items.add(new MBkTaSettingItem("D(%s~%s)", "d1", 3, MaTwoColors.ma2Color, null, 2, 10,  MBkTaSettingItem.UiTaSettingType.TitleColor));
                break;
            }
            case 8: { // RSI
                // Both RSI rows read DayLineColors.
                items.add(new MBkTaSettingItem("Day1(%s~%s)", "d1", 5, DayLineColors.dayOneColor, null, 1, 240, MBkTaSettingItem.UiTaSettingType.TitleColor));
                items.add(new MBkTaSettingItem("Day2(%s~%s)", "d2", 10, DayLineColors.dayTwoColor, null, 1, 240, MBkTaSettingItem.UiTaSettingType.TitleColor));
                break;
            }
            case 7: { // MACD
                items.add(new MBkTaSettingItem("Day(%s~%s)", "d1", 9, null, null, 1, 240, MBkTaSettingItem.UiTaSettingType.Title));
                items.add(new MBkTaSettingItem("EMA1(%s~%s)", "ema1", 12, null, null, 1, 240, MBkTaSettingItem.UiTaSettingType.Title));
                items.add(new MBkTaSettingItem("EMA2(%s~%s)", "ema2", 26,  null, null, 1, 240, MBkTaSettingItem.UiTaSettingType.Title));
                break;
            }
            case 9: { // BIAS
                // The colours are taken straight from the class constants rather than from a
                // holder. The third row uses colorMagenta.
                items.add(new MBkTaSettingItem("MA1(%s~%s)", "ma1", 5, colorYellow, null, 1, 240, MBkTaSettingItem.UiTaSettingType.TitleColor));
                items.add(new MBkTaSettingItem("MA2(%s~%s)", "ma2", 10, colorOrange, null, 1, 240, MBkTaSettingItem.UiTaSettingType.TitleColor));
                items.add(new MBkTaSettingItem("MA3(%s~%s)", "ma3", 20, colorMagenta, null, 1, 240, MBkTaSettingItem.UiTaSettingType.TitleColor));
                break;
            }
            case 31: { // DMI
                items.add(new MBkTaSettingItem("DMI(%s~%s)", "dmi", 14, null, null, 2, 100, MBkTaSettingItem.UiTaSettingType.Title));
                break;
            }
            case 10: { // WMSR
                items.add(new MBkTaSettingItem("WMSR(%s~%s)", "ma1", 9, MaOneColor.wmsrColor, null, 1, 240, MBkTaSettingItem.UiTaSettingType.TitleColor));
                break;
            }
            case 12: { // MTM
                items.add(new MBkTaSettingItem("MTM(%s~%s)", "mtm", 10, null, null, 1, 240, MBkTaSettingItem.UiTaSettingType.Title));
                items.add(new MBkTaSettingItem("MTM_MA(%s~%s)", "mtmma", 10,  null, null, 1, 240, MBkTaSettingItem.UiTaSettingType.Title));
                break;
            }
            case 11: { // PSY
                items.add(new MBkTaSettingItem("PSY1(%s~%s)", "psy1", 6, PsyColors.psy1Color, null, 1, 240, MBkTaSettingItem.UiTaSettingType.TitleColor));
                items.add(new MBkTaSettingItem("PSY2(%s~%s)", "psy2", 13,  PsyColors.psy2Color, null, 1, 240, MBkTaSettingItem.UiTaSettingType.TitleColor));
                break;
            }
            case 13: { // OI
                // OI reverses the default flags of kind 4: the first two rows start false and only
                // the third starts true.
                items.add(new MBkTaSettingItem("均線一(%s~%s)", "ma1", 5, MaThreeColorsAlt.ma1Color, false, 1, 240, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                items.add(new MBkTaSettingItem("均線二(%s~%s)", "ma2", 10, MaThreeColorsAlt.ma2Color, false, 1, 240, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                items.add(new MBkTaSettingItem("均線三(%s~%s)", "ma3", 20, MaThreeColorsAlt.ma3Color, true, 1, 240, MBkTaSettingItem.UiTaSettingType.CheckTitleColor));
                break;
            }
        }
        // If no case matched, the list is still empty here.
        return items;
    }
    /**
     * Builds 34 entries in one fixed order. Kind 5 is left out, and the last number of each entry
     * runs 1–4, then 6–35. The first argument is true only for kinds 1–4, 6–10 and 31. The middle
     * argument is 1 for most kinds, 2 for kinds 13–24 and 28, and 3 for kind 29. A new list is
     * made on each call.
     */
    public static  ArrayList<ChartOption> getIndicatorList() {
        ArrayList<ChartOption> indicatorList = new ArrayList<>();
        // Entries for kinds 1–10 (without 5) start with true.
        indicatorList.add(new ChartOption(true, 1, 1));
        indicatorList.add(new ChartOption(true, 1, 2));
        indicatorList.add(new ChartOption(true, 1, 3));
        indicatorList.add(new ChartOption(true, 1, 4));
        indicatorList.add(new ChartOption(true, 1, 6));
        indicatorList.add(new ChartOption(true, 1, 7));
        indicatorList.add(new ChartOption(true, 1, 8));
        indicatorList.add(new ChartOption(true, 1, 9));
        indicatorList.add(new ChartOption(true, 1, 10));
        // Kinds 11 and 12 start with false but keep 1 as the middle argument.
        indicatorList.add(new ChartOption(false, 1, 11));
        indicatorList.add(new ChartOption(false, 1, 12));
        // Kinds 13–24 take 2 as the middle argument.
        indicatorList.add(new ChartOption(false, 2, 13));
        indicatorList.add(new ChartOption(false, 2, 14));
        indicatorList.add(new ChartOption(false, 2, 15));
        indicatorList.add(new ChartOption(false, 2, 16));
        indicatorList.add(new ChartOption(false, 2, 17));
        indicatorList.add(new ChartOption(false, 2, 18));
        indicatorList.add(new ChartOption(false, 2, 19));
        indicatorList.add(new ChartOption(false, 2, 20));
        indicatorList.add(new ChartOption(false, 2, 21));
        indicatorList.add(new ChartOption(false, 2, 22));
        indicatorList.add(new ChartOption(false, 2, 23));
        indicatorList.add(new ChartOption(false, 2, 24));
        indicatorList.add(new ChartOption(false, 1, 25));
        indicatorList.add(new ChartOption(false, 1, 26));
        indicatorList.add(new ChartOption(false, 1, 27));
        indicatorList.add(new ChartOption(false, 2, 28));
        // Kind 29 is the only entry whose middle argument is 3.
        indicatorList.add(new ChartOption(false, 3, 29));
        indicatorList.add(new ChartOption(false, 1, 30));
        // Kind 31 is the only kind above 10 whose first argument is true.
        indicatorList.add(new ChartOption(true, 1, 31));
        indicatorList.add(new ChartOption(false, 1, 32));
        indicatorList.add(new ChartOption(false, 1, 33));
        indicatorList.add(new ChartOption(false, 1, 34));
        indicatorList.add(new ChartOption(false, 1, 35));
        return indicatorList;
    }

    // Period type 3 is treated as 4
    static public int normalizePeriodType(int pt) {
        // Every other value, including out-of-range ones, passes through unchanged. For example, 3
        // becomes 4, so getMaKeyForPeriod(normalizePeriodType(3)) gives "ma_15m" rather than
        // "ma_5m".
        return (3 == pt) ? 4 : pt;
    }

    /**
     * True only for period type 1. It is not run through normalizePeriodType first.
     */
    static public boolean isSingleUnit(int pt) {
        return 1 == pt;
    }

    /**
     * Maps period types 1–9 in order to the key strings from "ma_1m" to "ma_m".
     */
    static public String getMaKeyForPeriod(int periodType) {
        switch (periodType) {
            case 1: return "ma_1m";
            case 2: return "ma_3m";
            case 3: return "ma_5m";
            case 4: return "ma_15m";
            case 5: return "ma_30m";
            case 6: return "ma_60m";
            case 7: return "ma_d";
            case 8: return "ma_w";
            case 9: return "ma_m";
        }
        // Any type outside 1–9 gives null, so callers must check for it before using the key.
        return null;
    }


    /**
     * Gives longer labels than getIndicatorName, and they do not all match. Kind 5 always reads
     * AMT here, and kinds 29 and 30 have longer texts.
     */
    static public String getIndicatorDescription(int kindIndex) {

        switch (kindIndex) {
            case 1:  return "K線圖＋MA移動平均線";
            case 2:  return "BBAND 布林通道";
            case 3:  return "SAR 拋物線轉向系統";
            // Kinds 4 and 5 get fixed separate descriptions; no flag is involved.
            case 4:  return "VOL 成交量";
            case 5:  return "AMT 成交金額";
            case 6:  return "KD,J 隨機KD";
            case 7:  return "MACD 平滑異同移動平均";
            case 8:  return "RSI 相對強弱指標";
            case 9:  return "BIAS 乖離率";
            case 10: return "WMSR 威廉指標";
            case 11: return "PSY 心理線";
            case 12: return "MTM 動量指標";
            case 13: return "OI 未平倉量";
            case 14: return "大盤融資餘額";
            case 15: return "外資買賣";
            case 16: return "投信買賣";
            case 17: return "自營商買賣";
            case 18: return "融資買賣";
            case 19: return "融券買賣";
            case 20: return "融資餘額";
            case 21: return "融券餘額";
            case 22: return "券資比";
            case 23: return "當沖張數";
            case 24: return "當沖比";
            case 25: return "長天秤";
            case 26: return "短天秤";
            case 27: return "乖離驅動";
            case 28: return "法人視窗";
            // This text and the kind 30 text differ from the short names returned by
            // getIndicatorName.
            case 29: return "交易所殖利率";
            case 30: return "淨值比河流圖";
            case 31: return "DMI 趨向指標";
            case 32: return "AR 開盤價強弱指標";
            case 33: return "BR 收盤價強弱指標";
            case 34: return "CR 平均價強弱指標";
            case 35: return "VR 成交量強弱指標";

        }
        // Unknown kinds get the same "-" placeholder that getIndicatorName returns.
        return "-";
    }
}

/*
 * Binds quote values from a SymbolQuote or similar source into TextViews, choosing text colour
 * from a trend code, adding up, down or flat icons, limit-up and limit-down backgrounds, and
 * cleaned-up text. Most methods read a field's trend with getTrendState, colour it with
 * SymbolColors.getTrendColor, then take getDisplayText, replacing it with a MixedNumber's text
 * when one applies. For trends 0 and 1 the first character of the text is usually dropped so the
 * icon carries the direction. The many short overloads only forward to bindPriceText,
 * bindTradeText, bindPriceSigned or bindPriceArrowFormatted, and nothing keeps state between
 * calls.
 */
package melreRen.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.midero.aBkManager.symbol.SymbolDataSet;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import app.fraction.FractionFormatter;
import app.fraction.RecordParser;
import app.log.DebugLog;
import app.model.FiveSlotSet;
import app.model.MixedNumber;
import app.model.SlotGroup;
import com.midero.wellaBex.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 自訂商品的字串文字格式
 *
 */
@SuppressWarnings("unused")
public class PriceTextView extends AppCompatTextView {
    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //資料指定索引欄位值及指定欄位變色與漲跌圖示
    public static void bindIconPrice(TextView tv, ImageView iv, SymbolQuote ss, int field, int otherSize, Context ct,
                                     int iconSize) {
        if (ss == null)
            return;
        int trend = ss.getTrendState(field);
        if (null != tv && null != iv) {
            iv.setVisibility(View.VISIBLE);
            tv.setTextColor(SymbolColors.getTrendColor(trend));
            String szTemp = ss.getDisplayText(field);
            MixedNumber mixedNumber = ss.getDisplayField(field);
            switch (field) {
                case 6:
                case 116:
                    // iconInfo is the view's own params object, so the height and width set
                    // through getLayoutParams below are applied by setLayoutParams too. The left
                    // margin is a quarter of the icon, e.g. iconSize 40 gives 10 px.
                    LinearLayout.LayoutParams iconInfo = (LinearLayout.LayoutParams) iv.getLayoutParams();
                    iconInfo.setMargins(iconSize / 4, 0, 0, 0);
                    switch (trend) {
                        case 0:
                            iv.setBackgroundResource(R.drawable.trendUp);
                            // For trend 0 or 1 the first character is dropped, since the icon now
                            // shows the direction; the flat case keeps the text whole.
                            szTemp = szTemp.substring(1, szTemp.length());
                            break;
                        case 1:
                            iv.setBackgroundResource(R.drawable.trendDown);
                            szTemp = szTemp.substring(1, szTemp.length());
                            break;
                        default:
                            iv.setBackgroundResource(R.drawable.trendFlat);
                            break;
                    }
                    iv.getLayoutParams().height = iconSize;
                    iv.getLayoutParams().width = iconSize;
                    iv.setLayoutParams(iconInfo);
                    // 資料含有分數時,以分數資料顯示
                    if ((mixedNumber != null) && (true == mixedNumber.hasFraction())) {
                        szTemp = mixedNumber.toDisplayText();
                    }
                    break;
                case 7:
                case 117:
                    // An empty value returns without touching the text, so the previous value
                    // stays on screen, though the colour has already changed.
                    if (szTemp.length() <= 0)
                        return;
                    if (trend == 0 || trend == 1)
                        szTemp = szTemp.substring(1, szTemp.length());
                    break;
                default:
                    return;
            }
            tv.setText(szTemp);
        }
    }

    public static void bindIconPriceDefault(TextView tv, ImageView iv, SymbolQuote ss, int field, Context ct, int iconSize) {
        bindIconPrice(tv, iv, ss, field, 5, ct, iconSize);
    }

    // 依狀態碼回傳對應的文字顏色
    public static int colorForType(int type) {
        if (type == 0) {
            return SymbolColors.colorRed;
        } else if (type == 1) {
            return SymbolColors.colorBrightGreen;
        } else if (type == 3) {
            return SymbolColors.colorRed;
        } else if (type == 4) {
            return SymbolColors.colorBrightGreen;
        } else
            return SymbolColors.colorLightGray;
    }


    public static void bindPriceArrow(TextView btn, SymbolQuote ss, int field, Context ct, int iconSize) {
        bindPriceArrowFormatted(btn, ss, field, ct, iconSize, 1);
    }

    /**
     * @brief 依差值顯示文字顏色與漲跌圖示 (0:上漲 1:下跌 2:--)
     */
    public static void bindDiffText(TextView tv, double dDiff, String szData, Context ct, int textIconW, int position, boolean bNeg_w) {
        int trend;
        if (tv == null) {
            return;
        }
        if (dDiff > 0) {
            trend = 0;
        } else if (dDiff < 0) {
            trend = 1;
        } else {
            szData = "-";
            trend = 2;
        }
        tv.setTextColor(SymbolColors.getTrendColor(trend));
        if (szData.length() > 0) {
            Drawable drawIcon;
            // Padding is 30% of the icon width, e.g. textIconW 40 gives 12 px; the flat icon below
            // widens it to 150%, 60 px.
            tv.setCompoundDrawablePadding((int) (textIconW * 0.3));
            switch (trend) {
                case 0:
                    drawIcon = ct.getResources().getDrawable(R.drawable.trendUp);
                    break;
                case 1:
                    drawIcon = ct.getResources().getDrawable(R.drawable.trendDown);
                    if (true != bNeg_w) {   // 負的時候不要去掉減號
                        szData = szData.substring(1, szData.length());
                    }
                    break;
                default:
                    drawIcon = ct.getResources().getDrawable(R.drawable.trendFlat);
                    tv.setCompoundDrawablePadding((int) (textIconW * 1.5));
                    break;
            }
            drawIcon.setBounds(0, 0, (int) (textIconW), (int) (textIconW));
            // position 0 is right, 1 left, 2 top, 3 bottom; any other value falls back to right.
            switch (position) {
                case 0: //right
                    tv.setCompoundDrawables(null, null, drawIcon, null);
                    break;
                case 1: //left
                    tv.setCompoundDrawables(drawIcon, null, null, null);
                    break;
                case 2: //top
                    tv.setCompoundDrawables(null, drawIcon, null, null);
                    break;
                case 3: //bottom
                    tv.setCompoundDrawables(null, null, null, drawIcon);
                    break;
                default: //right
                    tv.setCompoundDrawables(null, null, drawIcon, null);
                    break;
            }
            tv.setText(szData);
        }
    }

    public static void bindPriceSignedDefault(TextView tv, SymbolQuote ss, int field, Context ct, int iconSize) {
        bindPriceSigned(tv, ss, field, ct, iconSize, 0);
    }

    // 顯示價格文字顏色與漲跌圖示,分數格式時保留原字串
    public static void bindPriceSigned(TextView tv, SymbolQuote ss, int field, Context ct, int iconSize, int position) {
        if (ss == null)
            return;
        int trend = ss.getTrendState(field);
        if ((null == tv) || ((field != 6) && (field != 7) && (field != 116) && (field != 117))) {
            return;
        }
        tv.setTextColor(SymbolColors.getTrendColor(trend));
        String szTemp = ss.getDisplayText(field);
        // The field flag, narrowed to short, decides whether the value is fraction formatted;
        // fraction text keeps its first character and its normal padding.
        boolean isFraction = FractionFormatter.isFractionCode((short) ss.getFieldFlag(field));
        MixedNumber mixedNumber = ss.getDisplayField(field);
        if (field == 7 || field == 117) {
            if (szTemp.length() <= 0)
                return;
            switch (trend) {
                case 0:
                case 1:
                    szTemp = szTemp.substring(1, szTemp.length());
                    break;
            }
            tv.setText(szTemp);
            return;
        }

        if (szTemp.length() <= 0)
            return;
        // 有分數資料時,以分數資料顯示
        if (mixedNumber != null) {
            szTemp = mixedNumber.toDisplayText();
        }
        tv.setCompoundDrawablePadding((int) (iconSize * 0.3));
        Drawable drawIcon;
        switch (trend) {
            case 0:
                drawIcon = ct.getResources().getDrawable(R.drawable.trendUp);
                if (true != isFraction) {
                    szTemp = szTemp.substring(1, szTemp.length());
                }
                break;
            case 1:
                drawIcon = ct.getResources().getDrawable(R.drawable.trendDown);
                if (true != isFraction) {
                    szTemp = szTemp.substring(1, szTemp.length());
                }
                break;
            default:
                drawIcon = ct.getResources().getDrawable(R.drawable.trendFlat);
                if (true != isFraction) {
                    tv.setCompoundDrawablePadding((int) (iconSize * 1.5));
                }
                // A flat trend always shows "-", even when a value was read.
                szTemp = "-";
                break;
        }
        drawIcon.setBounds(0, 0, iconSize, iconSize);
        switch (position) {
            case 0: //right
                tv.setCompoundDrawables(null, null, drawIcon, null);
                break;
            case 1: //left
                tv.setCompoundDrawables(drawIcon, null, null, null);
                break;
            case 2: //top
                tv.setCompoundDrawables(null, drawIcon, null, null);
                break;
            case 3: //bottom
                tv.setCompoundDrawables(null, null, null, drawIcon);
                break;
            default: //right
                tv.setCompoundDrawables(null, null, drawIcon, null);
                break;
        }
        tv.setText(szTemp);
    }


    /**
     * @brief 顯示價格文字顏色與箭頭圖示
     */
    public static void bindPriceArrowFormatted(TextView tv, SymbolQuote ss, int field, Context ct, int iconSize, int position) {
        int trend = ss.getTrendState(field);
        if (null == tv) {
            return;
        }
        if ((field != 6) && (field != 7) && (field != 116) && (field != 117))
            return;

        tv.setTextColor(SymbolColors.getTrendColor(trend));
        String szTemp = ss.getDisplayText(field);

        if (field == 7 || field == 117) {
            if (szTemp.length() <= 0)
                return;
            switch (trend) {
                case 0:
                case 1:
                    szTemp = szTemp.substring(1, szTemp.length());
                    break;
            }
            tv.setText("(" + szTemp + ")");
            return;
        }

        if (szTemp.length() <= 0)
            return;
        tv.setCompoundDrawablePadding((int) (iconSize * 0.3));
        Drawable drawIcon;
        Resources rs = ct.getResources();
        switch (trend) {
            case 0:
                drawIcon = rs.getDrawable(R.drawable.arrowUp);
                szTemp = szTemp.substring(1, szTemp.length());
                break;
            case 1:
                drawIcon = rs.getDrawable(R.drawable.arrowDown);
                szTemp = szTemp.substring(1, szTemp.length());
                break;
            default:
                drawIcon = rs.getDrawable(R.drawable.trendFlat);
                tv.setCompoundDrawablePadding((int) (iconSize * 1.5));
                break;
        }
        drawIcon.setBounds(0, 0, iconSize, iconSize);
        switch (position) {
            case 0: //right
                tv.setCompoundDrawables(null, null, drawIcon, null);
                break;
            case 1: //left
                tv.setCompoundDrawables(drawIcon, null, null, null);
                break;
            case 2: //top
                tv.setCompoundDrawables(null, drawIcon, null, null);
                break;
            case 3: //bottom
                tv.setCompoundDrawables(null, null, null, drawIcon);
                break;
            default: //right
                tv.setCompoundDrawables(null, null, drawIcon, null);
                break;
        }

        /** 整數值補上兩位小數 */
        if (!szTemp.contains(".") && !szTemp.contains(",") && !szTemp.equals("-")) {
            NumberFormat numberFormat = new DecimalFormat("#.#");
            numberFormat.setMinimumFractionDigits(2);
            szTemp = numberFormat.format(Double.parseDouble(szTemp));
        }

        tv.setText(szTemp);
    }

    /**
     * Type 0 sets the limit-up background colour and type 1 the limit-down one; any other type
     * leaves the current background unchanged.
     */
    public static void setTrendBackground(TextView tv, byte type, int other) {
        switch (type) {
            case 0:
                tv.setBackgroundColor(tv.getResources().getColor(R.color.limitUpBackground));
                break;
            case 1:
                tv.setBackgroundColor(tv.getResources().getColor(R.color.limitDownBackground));
                break;
            default:
                break;
        }
    }

    /**
     * Codes 3 and 4 reuse the up and down icons of 0 and 1; the icon goes on the right at
     * otherSize square, and the text is cleared so only the icon shows.
     */
    public static void setTrendArrow(int iTrend, TextView tv, Context ctx, int otherSize) {
        Resources rs = ctx.getResources();
        Drawable drawIcon;
        switch (iTrend) {
            case 0:
                drawIcon = rs.getDrawable(R.drawable.trendUp);
                break;
            case 1:
                drawIcon = rs.getDrawable(R.drawable.trendDown);
                break;
            case 3:
                drawIcon = rs.getDrawable(R.drawable.trendUp);
                break;
            case 4:
                drawIcon = rs.getDrawable(R.drawable.trendDown);
                break;
            default:
                drawIcon = rs.getDrawable(R.drawable.trendFlat);
                break;
        }
        drawIcon.setBounds(0, 0, otherSize, otherSize);
        tv.setCompoundDrawables(null, null, drawIcon, null);
        tv.setText("");
    }

    //顯示K/M縮寫字串
    public static void showAbbreviatedValue(TextView tv, double dbValue, byte fieldCase) {
        BigDecimal bd;
        String kStr, mStr;
        /** 代碼21以中文單位顯示 */
        if (fieldCase == 21) {
            kStr = "千";
            mStr = "百萬";
        } else {
            kStr = "K";
            mStr = "M";
        }

        //代碼122先換算成千
        if (fieldCase == 122) {
            bd = BigDecimal.valueOf(dbValue / 1000).setScale(2, BigDecimal.ROUND_DOWN);
        } else {
            bd = BigDecimal.valueOf(dbValue).setScale(2, BigDecimal.ROUND_DOWN);
        }
        double aVal = bd.doubleValue();

        //固定兩位小數
        DecimalFormat df = new DecimalFormat("#.#");
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        String aKMMVal = df.format(aVal);

        try {
            // nTmpLen is the formatted length minus one, so the 7 and 5 limits count all
            // characters but one, the decimal point and digits included.
            int nTmpLen = aKMMVal.length() - 1;
            if (aKMMVal.equals("0.00")) {
                aKMMVal = "-";
            } else if (nTmpLen <= 7 && fieldCase != 16 && fieldCase != 21) {
                boolean chk = nTmpLen <= 5;
                if (!chk && fieldCase != 122)
                    aKMMVal = df.format(aVal / 1000);
                if (!chk || fieldCase == 122)
                    aKMMVal = aKMMVal + kStr;
            } else {
                if (fieldCase != 16 && fieldCase != 21)
                    aKMMVal = df.format(aVal / (fieldCase == 122 ? 1000 : 1000000));
                aKMMVal = aKMMVal + mStr;
            }
            //顯示值
            tv.setText(aKMMVal);

        } catch (Exception ex) {
            DebugLog.error("RDLOG", "[PriceTextView][showKMPrice]e=" + ex.toString());
        }
    }

    /**
     * Only market type 16 is handled; any other type, or a null view or quote, is logged and the
     * view is left unchanged.
     */
    public static void bindDifference(TextView tv, SymbolQuote ss, boolean bNeg_w) {
        if (tv == null) {
            DebugLog.error("RDLOG", "Null Object");
            return;
        }
        if (ss == null) {
            DebugLog.error("RDLOG", "Null Object");
            return;
        }
        if (ss.getMarketType() != 16) {
            DebugLog.error("RDLOG", "Service id error.");
            return;
        }
        double lastPrice = ss.getValue(0);
        double limitPrice = ss.getValue(150);
        //no data
        if (lastPrice == 0 || limitPrice == 0) {
            return;
        }
        // Example: value(0) 105.5 minus value(150) 100 gives 5.5, red, shown as "+5.50" with
        // bNeg_w true and 2 decimals. A negative difference is green; with bNeg_w false its sign
        // is dropped through Math.abs, with true the format prints the minus itself.
        double diffPrice = lastPrice - limitPrice;

        String aDiffVal = "";
        if (diffPrice > 0) {
            tv.setTextColor(SymbolColors.colorRed);
            if (true == bNeg_w) {
                aDiffVal = "+";
            }

        } else if (diffPrice < 0) {
            tv.setTextColor(SymbolColors.colorBrightGreen);
            if (true != bNeg_w) {
                diffPrice = Math.abs(diffPrice);
            }

        } else {
            tv.setTextColor(SymbolColors.colorLightGray);
        }
        //小數位數處理
        int nTmpType = RecordParser.mapCategory((byte) (int) ss.getValue(36));
        if (nTmpType < 0) nTmpType = 2;
        tv.setText(String.format(Locale.getDefault(), "%s%." + nTmpType + "f", aDiffVal, diffPrice));
    }

    public static void bindPriceDefault(TextView tv, SymbolQuote ss, int field) {
        bindPriceText(tv, ss, field, 5);
    }

    /** The price with its limit backgrounds, else the row background resource given. */
    public static void bindPriceDefault(TextView tv, SymbolQuote ss, int field, int iconSize, int resId) {
        bindTradeText(tv, ss, field, iconSize, resId);
    }

    public static void bindQuote(TextView tv, SymbolQuote ss, int field) {
        bindPriceDefault(tv, ss, field);
    }

    public static void setTextColorField(TextView tv, SymbolQuote ss, int field) {
        bindPriceDefault(tv, ss, field);
    }

    /** A change field (6, 7, 116, 117) in its trend colour with the trend icon on the right. */
    public static void setFieldText(TextView tv, SymbolQuote ss, int field, Context ct, int iconSize) {
        bindPriceSignedDefault(tv, ss, field, ct, iconSize);
    }

    public static void setQuoteField(TextView tv, SymbolQuote ss, int field, Context ct, int iconSize) {
        bindPriceSignedDefault(tv, ss, field, ct, iconSize);
    }

    public static void setTextColorFieldScaled(TextView tv, SymbolQuote ss, int field, Context ct, int iconSize) {
        bindPriceSignedDefault(tv, ss, field, ct, iconSize);
    }

    /**
     * A null quote shows "-" in the trend 2 colour. Otherwise the field's flag bit 8 picks a path:
     * with the bit set, trends 3 and 4 get the limit backgrounds and other trends clear them;
     * without it, fields other than 6, 7, 116 and 117 clear the background. Field 83 gets a "#"
     * prefix, and fraction data replaces the text on every path.
     */
    public static void bindPriceText(TextView tv, SymbolQuote ss, int field, int otherPrama) {
        String priceView = "-";
        if (ss == null) {
            tv.setTextColor(SymbolColors.getTrendColor(2));
        } else {
            int trend = ss.getTrendState(field);
            MixedNumber mixedNumber = ss.getDisplayField(field);
            if (tv == null) {
                return;
            }
            priceView = ss.getDisplayText(field);
            boolean isOption = (ss.getField(field).flags & 8) != 0;
            if (isOption) {
                tv.setTextColor(SymbolColors.getTrendColor(trend));
                String szTemp = ss.getDisplayText(field);
                if (field == 83) {
                    if (mixedNumber != null && true == mixedNumber.hasFraction())
                        szTemp = mixedNumber.toDisplayText();
                    if (szTemp != "-")
                        szTemp = "#" + szTemp;
                } else if (mixedNumber != null && true == mixedNumber.hasFraction()) {
                    szTemp = mixedNumber.toDisplayText();
                }
                tv.setText(szTemp);

                if (trend == 3)
                    setTrendBackground(tv, (byte) 0, otherPrama);
                else if (trend == 4)
                    setTrendBackground(tv, (byte) 1, otherPrama);
                else tv.setBackgroundColor(0);
                return;
            }
            if (field != 6 && field != 7 && field != 116 && field != 117) {
                tv.setBackgroundColor(0);
                tv.setTextColor(SymbolColors.getTrendColor(trend));
                if (field == 83) {
                    String szTemp = ss.getDisplayText(field);
                    if (mixedNumber != null && true == mixedNumber.hasFraction())
                        szTemp = mixedNumber.toDisplayText();
                    tv.setText(szTemp != "-" ? "#" + szTemp : szTemp);
                    return;
                }
                // 資料含有分數時,以分數資料顯示
                if (mixedNumber != null && true == mixedNumber.hasFraction())
                    priceView = mixedNumber.toDisplayText();
            } else {
                tv.setTextColor(SymbolColors.getTrendColor(trend));
                if (mixedNumber != null && true == mixedNumber.hasFraction())
                    priceView = mixedNumber.toDisplayText();
            }
        }
        tv.setText(priceView);
    }

    /**
     * Field 0 gets its trend colour plus the limit background for trend 3 or 4, else the resId
     * background. Fields 6 and 116 get only the colour; all other fields keep the current colour
     * and just get their text.
     */
    public static void bindTradeText(TextView tv, SymbolQuote ss, int field, int iconSize, int resId) {
        if (ss == null) {
            tv.setTextColor(SymbolColors.getTrendColor(2));
            tv.setText("-");
            return;
        }
        int trend = ss.getTrendState(field);
        if (null == tv)
            return;
        if (field == 0) {
            tv.setTextColor(SymbolColors.getTrendColor(trend));
            tv.setText(ss.getDisplayText(field));

            switch (trend) {
                case 3:
                    setTrendBackground(tv, (byte) 0, iconSize);
                    break;
                case 4:
                    setTrendBackground(tv, (byte) 1, iconSize);
                    break;
                default:
                    tv.setBackgroundResource(resId);
                    break;
            }
            return;
        }

        if (field == 6 || field == 116)
            tv.setTextColor(SymbolColors.getTrendColor(trend));

        tv.setText(ss.getDisplayText(field));
    }

    /**
     * Trend and text both come from the data set for the given slot set; trends 3 and 4 get the
     * limit backgrounds and all others a transparent one.
     */
    public static void bindSymbolField(TextView tv, SymbolDataSet sData, FiveSlotSet ss, int field) {
        int trend = sData.getTrendState(ss, field);
        if (tv != null) {
            tv.setTextColor(SymbolColors.getTrendColor(trend));
            tv.setText(sData.formatValue(ss, field));

            switch (trend) {
                case 3:
                    setTrendBackground(tv, (byte) 0, 5);
                    break;
                case 4:
                    setTrendBackground(tv, (byte) 1, 5);
                    break;
                default:
                    tv.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
        }
    }

    public static void bindField(TextView tv, SymbolIndicatorCache cache, SlotGroup ss, int field) {
        bindQuoteField(tv, cache, ss, field);
    }

    /**
     * bindField forwards here; same flow as bindSymbolField, but trend and text come from the
     * indicator cache.
     */
    public static void bindQuoteField(TextView tv, SymbolIndicatorCache cache, SlotGroup ss, int field) {
        int trend = cache.getTrendState(ss, field);
        if (tv != null) {
            tv.setTextColor(SymbolColors.getTrendColor(trend));
            tv.setText(cache.formatValue(ss, field));

            switch (trend) {
                case 3:
                    setTrendBackground(tv, (byte) 0, 5);
                    break;
                case 4:
                    setTrendBackground(tv, (byte) 1, 5);
                    break;
                default:
                    tv.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
        }
    }

    /**
     * Sets only colour and background, never the text. The trend comes from comparing currentPrice
     * with value(3): above it gives 0, or 3 when it also equals value(4); below gives 1, or 4 when
     * it equals value(5); equal stays 2. Example: value(3) 100, value(4) 110, currentPrice 110
     * gives 3 and the limit-up background. A null quote clears the background and uses the trend 2
     * colour.
     */
    public static void bindPriceCompare(TextView tv, double currentPrice, SymbolQuote ss) {
        int trend = 2;
        if (ss != null) {
            double refPrice = ss.getValue(3);
            if (currentPrice > refPrice) {
                if (currentPrice == ss.getValue(4))
                    trend = 3;
                else
                    trend = 0;
            } else if (currentPrice < refPrice) {
                if (currentPrice == ss.getValue(5))
                    trend = 4;
                else
                    trend = 1;
            }
            switch (trend) {
                case 3:
                    setTrendBackground(tv, (byte) 0, 0);
                    break;
                case 4:
                    setTrendBackground(tv, (byte) 1, 0);
                    break;
                default:
                    tv.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            tv.setBackgroundColor(Color.TRANSPARENT);
        }
        tv.setTextColor(SymbolColors.getTrendColor(trend));
    }
}

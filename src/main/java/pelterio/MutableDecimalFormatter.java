/*
 * Gives the same grouped decimal formatting as DecimalValueFormatter, but the number of decimals
 * can be changed after construction.
 */
package pelterio;

import java.text.DecimalFormat;

/**
 * 可變動小數點位數的資料格式化器
 */
public class MutableDecimalFormatter extends ValueFormatter {

    protected DecimalFormat format;

    protected int decimalPlaces;

    public MutableDecimalFormatter (int decimalPlaces) {
        super();
        setDecimalPlaces(decimalPlaces);
    }

    @Override
    public String formatValue(float value) {
        return format.format(value);
    }

    /**
     * Rebuilds the pattern and replaces format, so later formatValue calls use the new count; for
     * example, 3 yields ###,###,###,##0.000.
     */
    public void setDecimalPlaces(int decimalPlaces){
        this.decimalPlaces = decimalPlaces;
        StringBuffer formatStringSb = new StringBuffer();
        for (int i = 0; i < decimalPlaces; i++) {
            if (i == 0) formatStringSb.append(".");
            formatStringSb.append("0");
        }
        String strFormat = "###,###,###,##0" + formatStringSb.toString();
        format = new DecimalFormat(strFormat);
    }
}

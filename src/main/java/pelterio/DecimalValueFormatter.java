/*
 * Formats chart values with thousands grouping and a fixed number of decimals, chosen once at
 * construction.
 */
package pelterio;

import java.text.DecimalFormat;

/**
 * 自訂的資料格式化器，指定小數點位數顯示
 */
public class DecimalValueFormatter extends ValueFormatter {

    protected DecimalFormat format;

    protected int decimalPlaces;

    public DecimalValueFormatter (int decimalPlaces) {
        super();
        this.decimalPlaces = decimalPlaces;
        StringBuffer formatStringSb = new StringBuffer();
        // Builds the fraction part: 2 gives ".00", so the pattern is ###,###,###,##0.00 and 1234.5
        // prints as 1,234.50; 0 or less adds nothing.
        for (int i = 0; i < decimalPlaces; i++) {
            if (i == 0) formatStringSb.append(".");
            formatStringSb.append("0");
        }
        String strFormat = "###,###,###,##0" + formatStringSb.toString();
        format = new DecimalFormat(strFormat);
    }

    @Override
    public String formatValue(float value) {
        return format.format(value);
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }
}

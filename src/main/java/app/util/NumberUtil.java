/*
 * Converts numeric text to numbers and normalized strings. getSymbol parses with the default
 * locale's number format. toNumberString chooses that parser, Double.parseDouble or
 * Integer.parseInt according to whether the text holds a comma or a dot.
 */
package app.util;

import app.log.DebugLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumberUtil
{
    /**
     * Returns 0.0 for null, empty or "-" input, and for text the locale format cannot parse, which
     * is logged. NumberFormat.parse reads the leading number, so "12abc" gives 12.0.
     */
    public static double getSymbol(String pSecond)
    {
        double dSecond = 0.0;
        if (pSecond != null && !pSecond.isEmpty())
        {
            if (pSecond.equals("-"))
                return 0;

            NumberFormat localeFormatter = DecimalFormat.getInstance(Locale.getDefault());
            try
            {
                Number localeParseResult = localeFormatter.parse(pSecond);
                if (localeParseResult != null)
                    dSecond = localeParseResult.doubleValue();
            }
            catch (NullPointerException | ParseException e)
            {
                DebugLog.logException("RDLog:", e);
            }
        }
        return dSecond;
    }

    public static String toNumberString(String val)
    {
        // Text with a comma or a dot yields a double string, for example "3." gives "3.0". Other
        // text goes through Integer.parseInt, so "007" gives "7", empty or "-" gives "0", and
        // non-numeric text throws to the caller.
        if (val.contains(",") || val.contains("."))
        {
            double num = 0;
            if (!val.isEmpty() && !val.equals("-"))
            {
                try
                {
                    // Comma text uses the locale parser, so "1,234" gives "1234.0" only when the
                    // default locale groups digits with commas.
                    if (val.contains(","))
                        num = getSymbol(val);
                    else
                        num = Double.parseDouble(val);
                }
                catch (Exception e)
                {
                    DebugLog.logException("RDLog", e);
                }
            }
            return String.valueOf(num);
        }
        else
        {
            int nInteger = 0;
            if (!val.isEmpty() && !val.equals("-"))
                nInteger = Integer.parseInt(val);
            else
                return String.valueOf(nInteger);

            return String.valueOf(nInteger);
        }
    }
}

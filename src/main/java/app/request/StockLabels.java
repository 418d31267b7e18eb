/*
 * Builds the plain-text Content strings that RequestBuilder.buildSendMessage sends to the stock
 * robot, plus the Taipei date used for stock queries. Each label is a set name followed by
 * bracketed entries joined by commas. Alert conditions are rendered with an operator word from
 * string resources and a formatted value. Symbols are rendered as hex market and service codes
 * plus the symbol id.
 */
package app.request;

import app.alert.AlertCondition;

import android.content.Context;

import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import app.config.parser.SymbolManager;

public class StockLabels
{
    private static String countryPrefix = "TW.";
    private static byte marketCode = 32;
    private static String newsSetName = "QPPNews SET";
    private static String qppSetName = "QPP SET";

    /**
     * Formats in Asia/Taipei whatever the device time zone, so near midnight the result can differ
     * from the device's local date.
     */
    public static String getTaipeiDate()
    {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        return dateFormat.format(now);
    }

    /**
     * Only operators 1 and 2 have a label. Any other operator drops the operator and value, giving
     * "[TW.<symbol> (<items>)]" instead of "[TW.<symbol> (<items> <op> <value>)]". The value is
     * formatted by the condition with the given digits.
     */
    private static String formatSymbolLabel(Context context, AlertCondition condition, int digits)
    {
        String operatorLabel = getResourceLabel(context, condition.getOperator());
        if (operatorLabel == null)
            return String.format("[%s%s (%s)]", new Object[] { countryPrefix, condition.getSymbolId(), condition.getItems() });
        return String.format("[%s%s (%s %s %s)]", new Object[] { countryPrefix, condition.getSymbolId(), condition.getItems(), operatorLabel, condition.formatSignedNumber(digits) });
    }

    /**
     * Codes are lower-case hex without padding, so marketCode 32 prints as "20". The service id is
     * first mapped through SymbolManager.getOriginalService. A null symbol gives "", which still
     * takes a comma slot in joinSymbols.
     */
    private static String formatSymbol(SymbolObj symbol)
    {
        if (symbol != null)
            return String.format("[%s.%s.%s]", new Object[] { Integer.toHexString(marketCode), Integer.toHexString(SymbolManager.getInstance().getOriginalService(symbol.getServiceId())), symbol.getSymbolId() });
        return "";
    }

    /**
     * Commas go only between entries, so two symbols give "QPPNews SET [x],[y]". A null or empty
     * list leaves "QPPNews SET " with its trailing space.
     */
    public static String joinSymbols(ArrayList<SymbolObj> symbols)
    {
        String label = String.format("%s ", new Object[] { newsSetName });
        if (symbols != null)
            for (int i = 0; i < symbols.size(); i++)
            {
                String symbolLabel = formatSymbol(symbols.get(i));
                label = label + symbolLabel;
                if (i < -1 + symbols.size())
                    label = label + ",";
            }
        return label;
    }

    /**
     * Unlike joinSymbols, the space after the set name is added only when there is at least one
     * condition, so a null or empty list gives just "QPP SET".
     */
    public static String buildSetLabel(Context context, ArrayList<AlertCondition> conditions, int digits)
    {
        String label = qppSetName;
        int i;
        if (conditions != null)
        {
            i = 0;
            int j = conditions.size();
            if (j > 0)
                label = label + " ";
            Iterator iterator = conditions.iterator();
            while (iterator.hasNext())
            {
                String conditionLabel = formatSymbolLabel(context, (AlertCondition)iterator.next(), digits);
                label = label + conditionLabel;
                // i counts the entries so that no comma follows the last one.
                if (i < j - 1)
                    label = label + ",";
                i++;
            }
        }
        return label;
    }

    private static String getResourceLabel(Context context, int operator)
    {
        if (operator == 1)
            return context.getResources().getString(R.string.operatorLabelOne);
        if (operator == 2)
            return context.getResources().getString(R.string.operatorLabelTwo);
        return null;
    }

    public static String getQppSetName()
    {
        return qppSetName;
    }

    public static String getPriceFilterLabel()
    {
        return String.format("%s [%sQPP (PRICE > 50)]", new Object[] { qppSetName, countryPrefix });
    }

    public static String getNewsSetLabel()
    {
        return "QPPNews SET [20.10.QPPNews]";
    }
}

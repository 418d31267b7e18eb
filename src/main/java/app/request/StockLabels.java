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

    public static String getTaipeiDate()
    {
        Date localDate = new Date();
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        localSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        return localSimpleDateFormat.format(localDate);
    }

    private static String formatSymbolLabel(Context paramContext, AlertCondition paramAlertCondition, int paramInt)
    {
        String str = getResourceLabel(paramContext, paramAlertCondition.getOperator());
        if (str == null)
            return String.format("[%s%s (%s)]", new Object[] { countryPrefix, paramAlertCondition.getSymbolId(), paramAlertCondition.getItems() });
        return String.format("[%s%s (%s %s %s)]", new Object[] { countryPrefix, paramAlertCondition.getSymbolId(), paramAlertCondition.getItems(), str, paramAlertCondition.formatSignedNumber(paramInt) });
    }

    private static String formatSymbol(SymbolObj paramSymbolObj)
    {
        if (paramSymbolObj != null)
            return String.format("[%s.%s.%s]", new Object[] { Integer.toHexString(marketCode), Integer.toHexString(SymbolManager.getInstance().getOriginalService(paramSymbolObj.getServiceId())), paramSymbolObj.getSymbolId() });
        return "";
    }

    public static String joinSymbols(ArrayList<SymbolObj> paramArrayList)
    {
        String str1 = String.format("%s ", new Object[] { newsSetName });
        if (paramArrayList != null)
            for (int i = 0; i < paramArrayList.size(); i++)
            {
                String str2 = formatSymbol((SymbolObj)paramArrayList.get(i));
                str1 = str1 + str2;
                if (i < -1 + paramArrayList.size())
                    str1 = str1 + ",";
            }
        return str1;
    }

    public static String buildSetLabel(Context paramContext, ArrayList<AlertCondition> paramArrayList, int paramInt)
    {
        String localObject = qppSetName;
        int i;
        if (paramArrayList != null)
        {
            i = 0;
            int j = paramArrayList.size();
            if (j > 0)
                localObject = localObject + " ";
            Iterator localIterator = paramArrayList.iterator();
            while (localIterator.hasNext())
            {
                String str = formatSymbolLabel(paramContext, (AlertCondition)localIterator.next(), paramInt);
                localObject = localObject + str;
                if (i < j - 1)
                    localObject = localObject + ",";
                i++;
            }
        }
        return localObject;
    }

    private static String getResourceLabel(Context paramContext, int paramInt)
    {
        if (paramInt == 1)
            return paramContext.getResources().getString(R.string.operatorLabelOne);
        if (paramInt == 2)
            return paramContext.getResources().getString(R.string.operatorLabelTwo);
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

/*
 * Caches two result objects as Gson JSON in the private "FDC" SharedPreferences. Each object is
 * saved with the time it was stored, and getInstance(Context) creates the singleton and opens the
 * preferences on its first call. Each getter returns null when the preferences are not open,
 * nothing was saved, the data is past its daily cutoff hour (19 for the AI fluctuation result, 8
 * for the hot-industry result) or the stored string is empty; otherwise it parses the JSON back
 * into the result class.
 */
package cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Calendar;

import app.fdc.data.AiFluctuationResult;
import app.fdc.data.HotTopIndustriesResult;

public class FdcCache {

    private static FdcCache instance;
    private static SharedPreferences prefs;

    public static FdcCache getInstance(Context context) {
        // Only the first call's Context opens the preferences; later calls return the same
        // instance and ignore their argument.
        if (null == instance) {
            instance = new FdcCache();
            initPrefs(context);
        }
        return instance;
    }

    private static void initPrefs(Context context){
        prefs = context.getSharedPreferences("FDC", Context.MODE_PRIVATE);
    }

    /**
     * The data counts as expired once the current time passes the first cutoff at
     * maintainHour:00:00 after it was stored. For example, with maintainHour 19, data saved at
     * 20:30 expires at 19:00 the next day, but data saved at 19:45 is not moved to the next day
     * (hour 19 is not above 19), so its cutoff is 19:00 that same day and it is already expired.
     */
    private boolean isExpired(long pickTime, int maintainHour){
        Calendar pickUpDate=Calendar.getInstance();
        pickUpDate.setTimeInMillis(pickTime);

        int hrCheck=pickUpDate.get(Calendar.HOUR_OF_DAY);
        if(hrCheck>maintainHour){
            pickUpDate.add(Calendar.DATE, 1);
        }

        pickUpDate.set(Calendar.HOUR_OF_DAY, maintainHour);
        pickUpDate.set(Calendar.MINUTE, 0);
        pickUpDate.set(Calendar.SECOND, 0);

        Calendar nowDate=Calendar.getInstance();


        return nowDate.after(pickUpDate);
    }

    public AiFluctuationResult getAiFluctuation(){


        if (null == prefs) {
            return null;
        }

        long lTime = prefs.getLong("FDC_TIME_AIFluctuation", 0);

        // A stored time of 0 is the getLong default and means nothing was saved.
        if (0 == lTime || isExpired(lTime, 19)) {
            return null;
        }

        Gson g = new Gson();
        String dataString = prefs.getString("FDC_DATA_AIFluctuation", "");
        if(dataString.isEmpty()) return null;
        return g.fromJson(dataString, AiFluctuationResult.class);
    }

    public HotTopIndustriesResult getTopHotIndustry(){


        if (null == prefs) {
            return null;
        }

        long lTime = prefs.getLong("FDC_TIME_TopHotIndustry", 0);

        if (0 == lTime || isExpired(lTime, 8)) {
            return null;
        }

        Gson g = new Gson();
        String dataString = prefs.getString("FDC_DATA_TopHotIndustry", "");
        if(dataString.isEmpty()) return null;
        return g.fromJson(dataString, HotTopIndustriesResult.class);
    }

    public void saveAiFluctuation(AiFluctuationResult aiFluctuationResult){

        if (null == prefs) {
            return;
        }

        Gson g = new Gson();
        String dataStr = g.toJson(aiFluctuationResult);
        // The JSON goes in first and the save time second, using the current wall-clock time,
        // which isExpired later compares against the cutoff.
        prefs.edit()
                .putString("FDC_DATA_AIFluctuation", dataStr)
                .apply();

        prefs.edit()
                .putLong("FDC_TIME_AIFluctuation", System.currentTimeMillis())
                .apply();
    }

    public void saveTopHotIndustry(HotTopIndustriesResult topHotIndustryResult){

        if (null == prefs) {
            return;
        }

        Gson g = new Gson();
        String dataStr = g.toJson(topHotIndustryResult);
        // Same two-step write as saveAiFluctuation, under the hot-industry keys.
        prefs.edit()
                .putString("FDC_DATA_TopHotIndustry", dataStr)
                .apply();

        prefs.edit()
                .putLong("FDC_TIME_TopHotIndustry", System.currentTimeMillis())
                .apply();

        Log.d("RDTEST", "setTopHotIndustryData: 儲存產業強弱列表");
    }
}

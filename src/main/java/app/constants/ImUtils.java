/*
 * Static helpers for the messaging client: shared code and function-name strings, localized error
 * texts read from string resources, a check of whether a timestamp is at least a week old measured
 * in GMT+8 days, and a way to build a user-profile request list from a local cache. The text
 * helpers return an empty string when no Context is given.
 */
package app.constants;

import android.content.Context;

import app.log.DebugLog;
import com.midero.wellaBex.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;

public class ImUtils {

    public static String CODE_1000 = "1000";
    public static String CODE_2000 = "2000";
    public static String CODE_3000 = "3000";
    public static String CODE_4000 = "4000";
    public static String CODE_100 = "100";
    public static String CODE_200 = "200";
    public static String CODE_201 = "201";

    public static String SYMBOL_GROUP_KEY = "SymbolGroup";

    public static String FUNC_F000 = "F000";
    public static String FUNC_F100 = "F100";
    public static String FUNC_F200 = "F200";
    public static String FUNC_F201 = "F201";
    public static String FUNC_F202 = "F202";
    public static String FUNC_F300 = "F300";
    public static String FUNC_F700 = "F700";
    public static String FUNC_F800 = "F800";
    public static String FUNC_F900 = "F900";
    public static String FUNC_F1001 = "F1001";
    public static String FUNC_F1002 = "F1002";
    public static String FUNC_F1003 = "F1003";

    public static String CODE_0004 = "0004";

    public static String APP_ID = "99621499";

    // Request tags of the broadcast-content and broadcast-list requests (RequestBuilder), named like
    // the web service's other requests: the method the request is posted to.
    public static String chatUniqueId = "GetBroadcastContent";
    public static String versionUniqueId = "GetBroadcastList";

    /**
     * 依據語言取自定義錯誤訊息
     */
    public static String getNetworkErrorText(Context context) {
        // With a null context the text is empty, so callers never get null.
        if (context != null) {
            return context.getString(R.string.networkError);
        }
        return "";
    }//-- getNetworkErrorText

    /**
     * 依據語言取自定義錯誤訊息
     */
    public static String getServerErrorText(Context context) {
        if (context != null) {
            return context.getString(R.string.serverError);
        }
        return "";
    }//-- getServerErrorText

    /**
     * 依據語言取自定義錯誤訊息
     */
    public static String getTimeoutText(Context context) {
        if (context != null) {
            return context.getString(R.string.timeoutError);
        }
        return "";
    }//-- getTimeoutText

    /**
     * 依據語言取自定義錯誤訊息
     */
    public static String getUnknownErrorText(Context context) {
        if (context != null) {
            return context.getString(R.string.unknownError);
        }
        return "";
    }//-- getUnknownErrorText

    /**
     * 依據語言取自定義錯誤訊息
     */
    public static String getErrorMessage(Context context, int errorCode) {
        // Stays empty for a null context; otherwise 5000, 5001 and 5002 use their own resources,
        // and any other code is put into a fixed template, so 404 gives "錯誤代碼：404".
        String result = "";
        if (context != null) {
            if (5000 == errorCode) {
                result = context.getString(R.string.errorCode5000);

            } else if (5002 == errorCode) {
                result = context.getString(R.string.errorCode5002);

            } else if (5001 == errorCode) {
                result = context.getString(R.string.errorCode5001);

            } else {
                result = String.format("錯誤代碼：%s", errorCode);
            }
        }
        return result;
    }//-- getErrorMessage

    /**
     * 依據語言取自定義訊息字串
     */
    public static String getCancelText(Context context) {
        if (context != null) {
            return context.getString(R.string.cancelText);
        }
        return "";
    }//-- getCancelText

    /**
     * Gets midnight of the current day in GMT+8 by formatting now as yyyy/MM/dd in that zone and
     * parsing the text back; the parse keeps the same zone, so the result is that midnight as
     * epoch milliseconds.
     */
    public static long getTodayStartMillis() {
        // 取得今天凌晨時間
        Date nowDate = new Date();
        DateFormat sFormat = new SimpleDateFormat("yyyy/MM/dd");
        sFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String strToday = sFormat.format(nowDate);
        try {
            Date today = sFormat.parse(strToday);
            return today.getTime();
        }//-- try
        catch (ParseException e) {
            DebugLog.logException("RDLog:", e);
        }//-- catch (ParseException e)

        // Reached only if the formatted text cannot be parsed back, and gives 0 instead of
        // throwing.
        return 0;
    }//-- getTodayStartMillis

    /**
     * Counts whole days from time to today's GMT+8 midnight, rounding down; a time exactly 7 days
     * before that midnight gives 7 and returns true, while 6.9 days gives 6 and returns false, and
     * any time after midnight gives zero or less and returns false.
     */
    public static boolean isOlderThanWeek(long time) {

        boolean result = false;

        // 1 day in milliseconds, 1 day = 24*60*60*1000
        int millisPerDay = 1000 * 60 * 60 * 24;

        // 1 week
        int DEFAULT_WEEK = 7;

        // 今天凌晨時間
        long todayStartMillis = getTodayStartMillis();

        // Get elapsed time
        long elapsedMillis = todayStartMillis - time;

        // Get diff time (day)
        long diff = elapsedMillis / millisPerDay;
        // Also false when getTodayStartMillis fell back to 0, since any later timestamp then gives
        // a negative count.
        if (diff >= DEFAULT_WEEK) {
            result = true;

        }//-- if : diff

        return result;
    }//-- isOlderThanWeek

    /**
     * Keeps the order and any repeats of usersList and returns an empty list if either argument is
     * null; cached profiles are reused so their version data goes into the request, and unknown
     * ids get a bare SingleUsersInfo.
     */
    public static ArrayList<SingleUsersInfo> buildUserInfoList(ArrayList<String> usersList, LinkedHashMap<String, SingleUsersInfo> localUsers) {
        ArrayList<SingleUsersInfo> userInfos = new ArrayList<>();
        if (null != usersList && null != localUsers) {
            for (String userId : usersList) {
                boolean isExist = localUsers.containsKey(userId);
                if (isExist) {
                    // 名稱存在
                    userInfos.add(localUsers.get(userId));

                } else {
                    // 名稱為空
                    userInfos.add(new SingleUsersInfo(userId));
                }
            }//-- for
        }//-- if : "usersList != null"
        return userInfos;
    }
}

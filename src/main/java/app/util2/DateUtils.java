package app.util2;

import android.text.TextUtils;

import app.log.DebugLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * This class has method handle Date Time
 */

public class DateUtils {


    /**
     * Check if begin date is after end date
     * @param beginDate
     * @param endDate
     * @return true if end date is before begin date
     */
    public static boolean isBeginAfterEnd(String beginDate, String endDate){
        /**
         * Both parameters are compared as numbers. If the end date is before the
         * begin date, the function will return true. If the end date is after the
         * begin date, the dates are the same or one of them is not a number,
         * the function will return false.
         */

        boolean result = false ;
        // Either value null or empty skips parsing, so the method returns false.
        if(!TextUtils.isEmpty(beginDate) && !TextUtils.isEmpty(endDate)){

            try {
                // Both strings are compared as whole ints, not as dates. Begin "20" and end "10"
                // gives true; "10" and "10" gives false. Values outside the int range also throw
                // here and end up returning false.
                int iBD = Integer.parseInt(beginDate);
                int iED = Integer.parseInt(endDate);
                if (iBD > iED)
                    result = true;

            }catch (NumberFormatException e){
                // Both raw inputs are logged so the value that failed to parse can be seen.
                DebugLog.info("RDLog",String.format("The Begin Date is %s,and the End Date is %s",beginDate , endDate));
                DebugLog.logException("RDLog",e);
            }

        }
        return result ;
    }//-- isBeginAfterEnd

    /**
     * Reformat date string
     * @param input input date string
     * @param inputFormat input date pattern
     * @param outputFormat output date pattern
     * @return An reformat date string, or "-" if the input is empty or cannot be parsed
     */
    public static String reformatDate(String input, String inputFormat, String outputFormat) {
        /**
         * User define Date pattern String. (reference SimpleDateFormat)
         * Date inputPattern : a date pattern for input date parameter
         * Date outputPattern : a date pattern for output date parameter
         * Input parameter : input is input date string
         */
        String result = "-" ;

        if( null != input && false == input.isEmpty()){
            // The patterns are not checked. A null or invalid pattern throws from this
            // constructor, which is outside the try, so it reaches the caller. Parsing and
            // formatting use the default locale and time zone.
            DateFormat inputDateFormat = new SimpleDateFormat(inputFormat) ;
            DateFormat outputDateFormat = new SimpleDateFormat(outputFormat) ;

            Date inputDate = null ;
            try {
                // parse reads from the start of the string and can ignore trailing text, so a
                // string with extra characters at the end can still produce a result.
                inputDate = inputDateFormat.parse(input) ;
                result = outputDateFormat.format(inputDate);

            } catch (ParseException e) {
                DebugLog.logException("RDLog:", e);
            }
        }
        return result ;
    }//-- reformatDate

}

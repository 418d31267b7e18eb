/*
 * Converts quote-analysis JSON into display strings. Both public methods read the "result" object
 * and pick a Hong Kong layout when the symbol in S ends in ".HK"; otherwise they use a shorter
 * layout with other keys. parseStockAnalysis copies labels from f1[0] and values from d1[0].
 * parseStockAnalysisSsrq pairs labels from f1, f2 and f3 with values from the first rows of d1, d2
 * and d3, then searches d1 for a row about a year older to fill the last-year fields. The helpers
 * show "-" for absent or unreadable values; any exception escaping them makes the public method
 * log and return null.
 */
package app.parser2;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.fdc.data.QuoteData;
import app.fdc.data.QuoteDetailData;
import app.log.DebugLog;

public class StockAnalysisParser {
    private static String toHttpUrl(String orgUrl) {
        if (orgUrl != null && !orgUrl.equals("null")) {
            return "http://" + orgUrl;
        }
        return "-";
    }

    /**
     * Rounds a decimal string to two places with half-up rounding, e.g. "12.345" gives "12.35",
     * "7" gives "7.00" and "-1.005" gives "-1.01". Only the literal "null" maps to "-"; a null
     * argument or non-numeric text such as "" throws, which ends the calling parse with null.
     */
    private static String toScaledDecimal(String orgValue) {
        if (orgValue.equals("null")) {
            return "-";
        }
        BigDecimal bigDecimal = new BigDecimal(orgValue);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Reads the string as seconds since the epoch and multiplies by 1000 to get Date's
     * milliseconds. It then formats the result as yyyy/MM/dd in the JVM's default time zone.
     * Anything Long.parseLong rejects, including null, "", "null" and decimals, returns "-".
     */
    private static String formatUnixDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        long longDate;
        try {
            longDate = Long.parseLong(date);
        } catch (Exception e) {
            return "-";
        }
        return dateFormat.format(new Date(longDate * 1000));
    }

    /**
     * True only when compareDate lies at least 31536000 seconds (365 days, inclusive) and less
     * than 32000000 seconds (about 370 days) before currentDate, both being epoch-second strings.
     * For current 1700000000, compare 1668464000 gives a difference of 31536000 and true, while
     * 1668000000 gives exactly 32000000 and false. A "-" on either side returns false.
     */
    private static boolean isWithinOneYear(String currentDate, String compareDate) {
        if (currentDate.equals("-") || compareDate.equals("-"))
            return false;
        long longCDate = 0;
        long longCompareDate = 0;
        try {
            // If currentDate fails to parse, compareDate is never parsed, both stay 0 and the
            // difference 0 gives false. If only compareDate fails, it stays 0 and the difference
            // is the whole current timestamp.
            longCDate = Long.parseLong(currentDate);
            longCompareDate = Long.parseLong(compareDate);
        } catch (Exception e) {
            DebugLog.error("RDTest", "[StockAnalysisSBParser][checkIsLastYear]=" + e);
        }

        long timeRange = longCDate - longCompareDate;
        // 365x24x60x60=31536000
        return (timeRange >= 31536000.0 && timeRange < 32000000);
    }

    /**
     * Formats a numeric string with comma grouping every three digits and at most six fraction
     * digits, dropping trailing zeros: "1234567.50" gives "1,234,567.5" and "1000" gives "1,000".
     * Text that Double.valueOf rejects, including null and "null", is logged and returns "-".
     */
    private static String formatNumber(String value) {
        DecimalFormat form = new DecimalFormat("###,###,###.######");
        try {
            double dVal = Double.valueOf(value).doubleValue();
            return form.format(dVal);
        } catch (Exception e) {
            DebugLog.error("RDTest", "[StockSBAnalysisParser][getDecimalFormat]="
                    + e);
            return "-";
        }
    }

    /**
     * Returns the object at index id, or null when the array is null, shorter than id + 1, or
     * holds a non-object there; the JSONException case is logged. This lets an empty f1, f2, f3 or
     * d1 skip its section instead of failing the parse.
     */
    private static JSONObject optJsonObject(JSONArray array, int id) {

        if (array == null) {
            return null;
        }

        if (array.length() > id) {
            try {
                return array.getJSONObject(id);
            } catch (JSONException e) {
                DebugLog.error("RDTest", "[StockAnalysisSBParser][parserStockAnalysisSBSSRQ]="
                        + e);
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Builds the detail data from result.S, f1[0] and d1[0], pairing label n with value n. Each of
     * these and every key read below is required, so a missing one throws and the method returns
     * null.
     */
    public static QuoteDetailData parseStockAnalysis(String data) {
        QuoteDetailData result = new QuoteDetailData();
        try {

            JSONObject jResult = new JSONObject(data);
            JSONObject jObj = jResult.getJSONObject("result");

            // The ".HK" suffix selects 16 label and value pairs; any other symbol gets 11.
            result.isHongKong = jObj.getString("S").endsWith(".HK");

            JSONArray jArrF1 = jObj.getJSONArray("f1");
            JSONObject jObjF1 = jArrF1.getJSONObject(0);

            if (result.isHongKong) {
                // HK

                result.label1 = jObjF1.getString("v1");
                result.label2 = jObjF1.getString("v2");
                result.label3 = jObjF1.getString("v3");
                result.label4 = jObjF1.getString("v4");
                // The fifth pair uses key v5On, whose value is an epoch-second date formatted
                // further down.
                result.label5 = jObjF1.getString("v5On");
                result.label6 = jObjF1.getString("v6");
                result.label7 = jObjF1.getString("v7");
                result.label8 = jObjF1.getString("v8");
                result.label9 = jObjF1.getString("v9");
                result.label10 = jObjF1.getString("v10");
                result.label11 = jObjF1.getString("v11");
                result.label12 = jObjF1.getString("v12");
                result.label13 = jObjF1.getString("v13");
                result.label14 = jObjF1.getString("v14");
                result.label15 = jObjF1.getString("v15");
                result.label16 = jObjF1.getString("v16");

            } else {

                result.label1 = jObjF1.getString("v1");
                result.label2 = jObjF1.getString("v2");
                result.label3 = jObjF1.getString("v3");
                result.label4 = jObjF1.getString("v4");
                result.label5 = jObjF1.getString("v5On");
                result.label6 = jObjF1.getString("v6");
                result.label7 = jObjF1.getString("v7");
                result.label8 = jObjF1.getString("v8");
                result.label9 = jObjF1.getString("v9");
                result.label10 = jObjF1.getString("v10");
                result.label11 = jObjF1.getString("v11");
            }

            JSONArray jArrD1 = jObj.getJSONArray("d1");
            JSONObject jObjD1 = jArrD1.getJSONObject(0);

            if (result.isHongKong) {
                // HK
                result.value1 = nonEmptyOrDash(jObjD1.getString("v1"));
                result.value2 = nonEmptyOrDash(jObjD1.getString("v2"));
                result.value3 = nonEmptyOrDash(jObjD1.getString("v3"));
                result.value4 = formatNumber(jObjD1.getString("v4"));
                result.value5 = formatUnixDate(jObjD1.getString("v5On"));
                result.value6 = formatNumber(jObjD1.getString("v6"));
                result.value7 = nonEmptyOrDash(jObjD1.getString("v7"));
                result.value8 = nonEmptyOrDash(jObjD1.getString("v8"));
                result.value9 = nonEmptyOrDash(jObjD1.getString("v9"));
                result.value10 = nonEmptyOrDash(jObjD1.getString("v10"));
                result.value11 = toHttpUrl(jObjD1.getString("v11"));
                result.value12 = nonEmptyOrDash(jObjD1.getString("v12"));
                result.value13 = nonEmptyOrDash(jObjD1.getString("v13"));
                result.value14 = nonEmptyOrDash(jObjD1.getString("v14"));
                result.value15 = nonEmptyOrDash(jObjD1.getString("v15"));
                result.value16 = nonEmptyOrDash(jObjD1.getString("v16"));
            } else {
                // Outside Hong Kong only v5On and v11 are transformed; v4 and v6 stay raw text,
                // unlike in the Hong Kong branch.
                result.value1 = nonEmptyOrDash(jObjD1.getString("v1"));
                result.value2 = nonEmptyOrDash(jObjD1.getString("v2"));
                result.value3 = nonEmptyOrDash(jObjD1.getString("v3"));
                result.value4 = nonEmptyOrDash(jObjD1.getString("v4"));
                result.value5 = formatUnixDate(jObjD1.getString("v5On"));
                result.value6 = nonEmptyOrDash(jObjD1.getString("v6"));
                result.value7 = nonEmptyOrDash(jObjD1.getString("v7"));
                result.value8 = nonEmptyOrDash(jObjD1.getString("v8"));
                result.value9 = nonEmptyOrDash(jObjD1.getString("v9"));
                result.value10 = nonEmptyOrDash(jObjD1.getString("v10"));
                result.value11 = toHttpUrl(jObjD1.getString("v11"));
            }

        } catch (Exception e) {
            DebugLog.error("RDTest",
                    "[StockSBAnalysisParser][parserStockAnalysisSB]=" + e);
            return null;
        }
        return result;
    }

    /**
     * Builds the summary data in three parts. Header labels come from the first objects of f1, f2
     * and f3, and current values from the first rows of d1, d2 and d3. Last-year values come from
     * a matching older d1 row. The f arrays and d1 must exist but may be empty; once d1 has a row,
     * d2 and d3 must each have one too or the method returns null.
     */
    public static QuoteData parseStockAnalysisSsrq(String data) {
        QuoteData result = new QuoteData();
        try {

            JSONObject jResult = new JSONObject(data);
            JSONObject jObj = jResult.getJSONObject("result");

            // optString makes a missing S read as "", which selects the non-Hong Kong layout
            // instead of failing.
            boolean isHongKong = jObj.optString("S").endsWith(".HK");

            // f1
            JSONObject jObjF1 = optJsonObject(jObj.getJSONArray("f1"), 0);
            if (jObjF1 != null) {

                // marketType records which layout filled the fields: 0 for Hong Kong, 1 otherwise.
                if (isHongKong) {
                    // HK
                    result.marketType = 0;

                    // Label keys mirror the d1 value keys read further down: label1 (v3) heads
                    // shortDate, and labels 2 to 8 (v5, v7, v16, v12, v13, v14, v8) head value1 to
                    // value7.
                    result.label1 = jObjF1.getString("v3");
                    result.label2 = jObjF1.getString("v5");
                    result.label3 = jObjF1.getString("v7");
                    result.label4 = jObjF1.getString("v16");
                    result.label5 = jObjF1.getString("v12");
                    result.label6 = jObjF1.getString("v13");
                    result.label7 = jObjF1.getString("v14");
                    result.label8 = jObjF1.getString("v8");

                } else {
                    result.marketType = 1;

                    // Here label1 (v2) heads shortDate, and labels 2 to 7 (v4, v6, v8, v9, v10,
                    // v11) head value1 to value6.
                    result.label1 = jObjF1.getString("v2");
                    result.label2 = jObjF1.getString("v4");
                    result.label3 = jObjF1.getString("v6");
                    result.label4 = jObjF1.getString("v8");
                    result.label5 = jObjF1.getString("v9");
                    result.label6 = jObjF1.getString("v10");
                    result.label7 = jObjF1.getString("v11");

                }
            }

            // f2
            JSONObject jObjF2 = optJsonObject(jObj.getJSONArray("f2"), 0);
            if (jObjF2 != null) {

                // f2 labels head the d2 values: Hong Kong labels 9 to 11 match value8 to value10,
                // and the other layout's labels 8 to 10 match value7 to value9.
                if (isHongKong) {
                    // HK
                    result.label9 = jObjF2.getString("v9");
                    result.label10 = jObjF2.getString("v10");
                    result.label11 = jObjF2.getString("v11");

                } else {
                    result.label8 = jObjF2.getString("v3");
                    result.label9 = jObjF2.getString("v5");
                    result.label10 = jObjF2.getString("v6");

                }
            }

            // f3
            JSONObject jObjF3 = optJsonObject(jObj.getJSONArray("f3"), 0);
            if (jObjF3 != null) {

                // f3 labels head the d3 values: Hong Kong labels 12 to 14 match value11 to
                // value13, otherwise labels 11 and 12 match value10 and value11.
                if (isHongKong) {
                    // HK
                    result.label12 = jObjF3.getString("v10");
                    result.label13 = jObjF3.getString("v11");
                    result.label14 = jObjF3.getString("v13");

                } else {
                    result.label11 = jObjF3.getString("v3");
                    result.label12 = jObjF3.getString("v4");
                }
            }

            // Without a first d1 row only date is set to "-"; the d2 and d3 values and every
            // last-year field are left untouched.
            JSONObject jObjD1 = optJsonObject(jObj.getJSONArray("d1"), 0);
            if (jObjD1 != null) {
                // lastDate keeps the latest raw epoch-second date for the one-year search below.
                // It stays "" when v1 is the text "null", which makes every row fail that search.
                String lastDate = "";
                if (!jObjD1.getString("v1").equals("null")) {
                    if (isHongKong) {
                        // HK
                        lastDate = jObjD1.getString("v1");

                        // date keeps the full yyyy/MM/dd form, which fillPreviousYear later shifts
                        // back one year.
                        result.date = formatUnixDate(jObjD1.getString("v1"));

                        String date = formatUnixDate(jObjD1.getString("v3"));
                        // Drops the century from "yyyy/MM/dd", e.g. "2023/06/30" gives "23/06/30".
                        // A "-" from formatUnixDate is kept as it is.
                        result.shortDate = date.equals("-") ? "-" : date.substring(2, date.length());
                        // Each value goes through toScaledDecimal, so non-numeric text other than
                        // "null" here ends the whole parse with null.
                        result.value1 = toScaledDecimal(jObjD1.getString("v5"));
                        result.value2 = toScaledDecimal(jObjD1.getString("v7"));
                        result.value3 = toScaledDecimal(jObjD1.getString("v16"));
                        result.value4 = toScaledDecimal(jObjD1.getString("v12"));
                        result.value5 = toScaledDecimal(jObjD1.getString("v13"));
                        result.value6 = toScaledDecimal(jObjD1.getString("v14"));
                        result.value7 = toScaledDecimal(jObjD1.getString("v8"));
                    } else {
                        lastDate = jObjD1.getString("v1");

                        result.date = formatUnixDate(jObjD1.getString("v1"));

                        String date = formatUnixDate(jObjD1.getString("v2"));
                        result.shortDate = date.equals("-") ? "-" : date.substring(2, date.length());
                        result.value1 = toScaledDecimal(jObjD1.getString("v4"));
                        result.value2 = toScaledDecimal(jObjD1.getString("v6"));
                        result.value3 = toScaledDecimal(jObjD1.getString("v8"));
                        result.value4 = toScaledDecimal(jObjD1.getString("v9"));
                        result.value5 = toScaledDecimal(jObjD1.getString("v10"));
                        result.value6 = toScaledDecimal(jObjD1.getString("v11"));
                    }
                } else {
                    // A "null" latest date still reads d2, d3 and the last-year rows, but
                    // fillPreviousYear then receives "-" and returns a "-" last-year date.
                    result.date = "-";
                }
                // d2
                JSONArray jArrD2 = jObj.getJSONArray("d2");
                // getJSONObject(0) throws on an empty array, so unlike d1, an empty d2 or d3 makes
                // the method return null.
                JSONObject jObjD2 = jArrD2.getJSONObject(0);
                if (isHongKong) {
                    // HK
                    result.value8 = toScaledDecimal(jObjD2.getString("v9"));
                    result.value9 = toScaledDecimal(jObjD2.getString("v10"));
                    result.value10 = toScaledDecimal(jObjD2.getString("v11"));
                } else {
                    result.value7 = toScaledDecimal(jObjD2.getString("v3"));
                    result.value8 = toScaledDecimal(jObjD2.getString("v5"));
                    result.value9 = toScaledDecimal(jObjD2.getString("v6"));
                }
                // d3
                JSONArray jArrD3 = jObj.getJSONArray("d3");
                JSONObject jObjD3 = jArrD3.getJSONObject(0);
                if (isHongKong) {
                    // HK
                    result.value11 = toScaledDecimal(jObjD3.getString("v10"));
                    result.value12 = toScaledDecimal(jObjD3.getString("v11"));
                    result.value13 = toScaledDecimal(jObjD3.getString("v13"));
                } else {
                    result.value10 = toScaledDecimal(jObjD3.getString("v3"));
                    result.value11 = toScaledDecimal(jObjD3.getString("v4"));
                }

                // d1, d2, d3 顯示於去年的資料
                JSONArray jlastArrD1 = jObj.getJSONArray("d1");
                // The d arrays are read again so that rows at the same index in d1, d2 and d3 can
                // be taken as one period.
                JSONArray jlastArrD2 = jObj.getJSONArray("d2");
                JSONArray jlastArrD3 = jObj.getJSONArray("d3");

                // Row 0 carries lastDate itself, so its difference is 0 and it never matches. That
                // means fillPreviousYear always runs first, leaving "-" in every last-year field a
                // later matching row does not overwrite. The first row 365 to about 370 days older
                // wins and the loop breaks. If no row matches, the fallback from fillPreviousYear
                // stands: the current date with its year minus one.
                for (int index = 0; index < jlastArrD1.length(); index++) {

                    JSONObject lastD1 = jlastArrD1.getJSONObject(index);

                    // 抓取距離最新日期一年的資料
                    if (!isWithinOneYear(lastDate, lastD1.getString("v1"))) {
                        // result.date is "yyyy/..." or "-" here; "-" gives a "-" last-year date.
                        result.lastYearDate = fillPreviousYear(result, result.date);
                        continue;
                    }

                    if (isHongKong) {
                        // HK
                        result.lastYearDate = formatUnixDate(lastD1.getString("v1"));
                        String date = formatUnixDate(lastD1.getString("v3"));
                        result.lastYearShortDate = date.equals("-") ? "-" : date.substring(2, date.length());
                        result.lastYearValue1 = toScaledDecimal(lastD1.getString("v5"));
                        result.lastYearValue2 = toScaledDecimal(lastD1.getString("v7"));
                        result.lastYearValue3 = toScaledDecimal(lastD1.getString("v16"));
                        result.lastYearValue4 = toScaledDecimal(lastD1.getString("v12"));
                        result.lastYearValue5 = toScaledDecimal(lastD1.getString("v13"));
                        result.lastYearValue6 = toScaledDecimal(lastD1.getString("v14"));
                        result.lastYearValue7 = toScaledDecimal(lastD1.getString("v8"));
                    } else {
                        result.lastYearDate = formatUnixDate(lastD1.getString("v1"));
                        String date = formatUnixDate(lastD1.getString("v2"));
                        result.lastYearShortDate = date.equals("-") ? "-" : date.substring(2, date.length());
                        result.lastYearValue1 = toScaledDecimal(lastD1.getString("v4"));
                        result.lastYearValue2 = toScaledDecimal(lastD1.getString("v6"));
                        result.lastYearValue3 = toScaledDecimal(lastD1.getString("v8"));
                        result.lastYearValue4 = toScaledDecimal(lastD1.getString("v9"));
                        result.lastYearValue5 = toScaledDecimal(lastD1.getString("v10"));
                        result.lastYearValue6 = toScaledDecimal(lastD1.getString("v11"));
                    }

                    // d2 and d3 rows are taken only when those arrays reach the matched index;
                    // otherwise their last-year fields keep the "-" set by fillPreviousYear.
                    if (jlastArrD2.length() > index) {
                        JSONObject lastD2 = jlastArrD2.getJSONObject(index);
                        if (isHongKong) {
                            // HK
                            result.lastYearValue8 = toScaledDecimal(lastD2.getString("v9"));
                            result.lastYearValue9 = toScaledDecimal(lastD2.getString("v10"));
                            result.lastYearValue10 = toScaledDecimal(lastD2.getString("v11"));
                        } else {
                            result.lastYearValue7 = toScaledDecimal(lastD2.getString("v3"));
                            result.lastYearValue8 = toScaledDecimal(lastD2.getString("v5"));
                            result.lastYearValue9 = toScaledDecimal(lastD2.getString("v6"));
                        }
                    }

                    if (jlastArrD3.length() > index) {
                        JSONObject lastD3 = jlastArrD3.getJSONObject(index);
                        if (isHongKong) {
                            // HK
                            result.lastYearValue11 = toScaledDecimal(lastD3.getString("v10"));
                            result.lastYearValue12 = toScaledDecimal(lastD3.getString("v11"));
                            result.lastYearValue13 = toScaledDecimal(lastD3.getString("v13"));
                        } else {
                            result.lastYearValue10 = toScaledDecimal(lastD3.getString("v3"));
                            result.lastYearValue11 = toScaledDecimal(lastD3.getString("v4"));
                        }
                    }

                    // Stops at the first match so an older qualifying row cannot overwrite it.
                    break;
                }

            } else {
                result.date = "-";
            }
        } catch (Exception e) {
            DebugLog.error("RDTest",
                    "[StockAnalysisSBParser][parserStockAnalysisSBSSRQ]=" + e);
            return null;
        }
        return result;
    }

    /**
     * Sets every last-year value to "-" and returns the given "yyyy/MM/dd" date with the year
     * minus one, e.g. "2024/03/31" gives "2023/03/31"; a "-" date returns "-".
     */
    private static String fillPreviousYear(QuoteData result, String date) {
        // Clears all thirteen last-year values and the short date, including those the non-Hong
        // Kong layout never fills. lastYearDate itself is set by the caller from the return value.
        result.lastYearShortDate = "-";
        result.lastYearValue1 = "-";
        result.lastYearValue2 = "-";
        result.lastYearValue3 = "-";
        result.lastYearValue4 = "-";
        result.lastYearValue5 = "-";
        result.lastYearValue6 = "-";
        result.lastYearValue7 = "-";
        result.lastYearValue8 = "-";
        result.lastYearValue9 = "-";
        result.lastYearValue10 = "-";
        result.lastYearValue11 = "-";
        result.lastYearValue12 = "-";
        result.lastYearValue13 = "-";
        if (date.equals("-")) {
            return "-";
        }
        // Takes the first four characters as the year, the shape formatUnixDate produces; "-" is
        // the only non-date handled.
        String currentYear = date.substring(0, 4);
        return String.valueOf(Integer.parseInt(currentYear) - 1).concat(
                date.substring(4, date.length()));
    }

    /**
     * Maps null or "" to "-"; unlike toScaledDecimal and toHttpUrl, the text "null" passes through
     * unchanged.
     */
    private static String nonEmptyOrDash(String key) {
        if (key == null || key.equals("")) {
            return "-";
        }
        return key;
    }

}

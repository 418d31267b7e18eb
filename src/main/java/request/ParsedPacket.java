/*
 * A packet with a subsystem mode, a raw string and a field list, plus helpers that cut date and
 * time parts out of a compact digit string by fixed positions. Year is characters 0-4, month 4-6,
 * day 6-8, hour 8-10, minute 10-12, and seconds run from 12 to the end. Each helper returns 0 for
 * null or empty input. For a string that is too short, or a slice that is not a number, the helper
 * logs the error and returns 0.
 */
package request;

import android.text.TextUtils;
import app.log.DebugLog;
import java.util.ArrayList;

/**
 * 功能： 解析輔助封包
 * <p>
 * 說明 :
 * 此類別含子系統型別、原始資料與欄位列表，並提供日期時間字串的解析。
 */
public class ParsedPacket extends Packet {

    /**
     * 基本單字資料單位
     */
    public static class FieldEntry {

        /**
         * 型別
         */
        public byte kind = 0;

        /**
         * 編號
         */
        public int tag = 17;

        /**
         * 參考字串
         */
        public String label = "";
    }

    /**
     * 封包子系統型別
     */
    public int mode = 0x11;

    /**
     * 原始資料
     */
    public String raw = "";

    public boolean valid = false;

    /**
     * 單元記錄位置
     */
    public ArrayList<FieldEntry> fields = new ArrayList<FieldEntry>();

    /**
     * 建構函式
     *
     * @param packetType 封包型別碼
     */
    public ParsedPacket(int packetType) {
        super(packetType);
    }

    /**
     * 子系統型別為 0x11 或 0x63 時傳回 0x00，否則傳回狀態碼
     *
     * @return 前導位元組
     */
    public byte getLeadingByte() {
        // 17 is 0x11, the default mode, so a new packet returns 0x00 here until mode changes.
        if (17 != mode && 0x63 != mode) {
            return status;
        } else {
            return 0x00;
        }
    }

    /**
     * 輔助解譯日期資料
     *
     * @param datetimeString 日期資料字串
     * @return 解譯後日期
     */
    public int parseDay(String datetimeString) {
        // TextUtils.isEmpty is true for both null and "", so either returns 0 without logging.
        if (true == TextUtils.isEmpty(datetimeString)) {
            return 0;
        }

        String day = "";
        try {
            day = datetimeString.substring(6, 8);
        } catch (IndexOutOfBoundsException e) {
            // A string shorter than 8 characters leaves day as "", so parseIntSafe logs a second
            // exception and returns 0; "1234567" therefore yields 0 with two log entries.
            DebugLog.logException("RDLog", e);
        }
        return parseIntSafe(day);
    }

    /**
     * 子系統型別為 0x11 或 0x63 時傳回 0x10，否則傳回狀態碼
     *
     * @return 替代位元組
     */
    public byte getFallbackByte() {
        // Uses the same mode test as getLeadingByte but returns 0x10 instead of 0x00.
        if (17 != mode && 0x63 != mode) {
            return status;
        } else {
            return 0x10;
        }
    }

    /**
     * 輔助解譯日期資料
     *
     * @param datetimeString 日期資料字串
     * @return 解譯後小時
     */
    public int parseHour(String datetimeString) {
        if (true == TextUtils.isEmpty(datetimeString)) {
            return 0;
        }

        String hour = "";
        try {
            hour = datetimeString.substring(8, 10);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logException("RDLog", e);
        }
        return parseIntSafe(hour);
    }

    /**
     * 將字串轉換為整數，失敗時傳回 0
     *
     * @param value 欲解析的字串內容
     * @return 將傳回的字串內容轉換為整數
     */
    private int parseIntSafe(String value) {
        int returnValue = 0;
        try {
            // Integer.parseInt accepts a leading sign, so a slice such as "-5" parses to -5. An
            // empty or non-numeric slice throws, which is logged and gives 0.
            returnValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            DebugLog.logException("RDLog", e);
        }
        return returnValue;
    }

    /**
     * 輔助解譯日期資料
     *
     * @param datetimeString 日期資料字串
     * @return 解譯後分鐘
     */
    public int parseMinute(String datetimeString) {
        if (true == TextUtils.isEmpty(datetimeString)) {
            return 0;
        }

        String minute = "";
        try {
            // For "12345678901234" this slice is "11", so the result is 11.
            minute = datetimeString.substring(10, 12);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logException("RDLog", e);
        }
        int minuteInt = parseIntSafe(minute);

        return minuteInt;
    }

    /**
     * 輔助解譯日期資料
     *
     * @param datetimeString 日期資料字串
     * @return 解譯後月份
     */
    public int parseMonth(String datetimeString) {

        if (true == TextUtils.isEmpty(datetimeString)) {
            return 0;
        }

        String month = "";
        try {
            // For "12345678901234" the month slice is "56", giving 56; the value is not
            // range-checked.
            month = datetimeString.substring(4, 6);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logException("RDLog", e);
        }

        int monthInt = parseIntSafe(month);

        return monthInt;
    }

    /**
     * 輔助解譯日期資料
     *
     * @param datetimeString 日期資料字串
     * @return 解譯後秒數
     */
    public int parseSecond(String datetimeString) {
        if (true == TextUtils.isEmpty(datetimeString)) {
            return 0;
        }

        String second = "";
        try {
            // With no end index, every character after position 11 is included. A 12-character
            // string gives "" and returns 0 after logging, and extra trailing non-digits make the
            // whole parse fail and return 0.
            second = datetimeString.substring(12);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logException("RDLog", e);
        }
        return parseIntSafe(second);
    }

    /**
     * 輔助解譯日期資料
     *
     * @param datetimeString 日期資料字串
     * @return 解譯後年份
     */
    public int parseYear(String datetimeString) {
        if (true == TextUtils.isEmpty(datetimeString)) {
            return 0;
        }

        String year = "";
        try {
            year = datetimeString.substring(0, 4);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logException("RDLog", e);
        }
        return parseIntSafe(year);
    }

}

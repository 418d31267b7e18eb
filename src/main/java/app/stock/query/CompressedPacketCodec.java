/*
 * Static entry point that forwards stock queries and packet reads to one shared StockQueryParser.
 * initialize creates the parser if there is none, and release drops it. In between, each query
 * method and readPacket passes its arguments through unchanged and returns the parser's answer.
 * With no parser every call returns false and leaves result untouched, so callers must run
 * initialize first.
 */
package app.stock.query;

public class CompressedPacketCodec {
    /**
     * Null until initialize runs and again after release; every forwarding method checks it.
     */
    private static StockQueryParser delegate = null;

    /**
     * False covers both a missing parser and a parser that declined, so callers cannot tell the
     * two apart.
     */
    public static boolean queryPledgeRecords(CalendarData result, byte type, String code, long value) {
        boolean handled = false;
        if (delegate != null) {
            handled = delegate.queryPledgeRecords(result, type, code, value);
        }

        return handled;
    }

    /**
     * The extra option byte is forwarded between code and value.
     */
    public static boolean queryNewsItems(CalendarData result, byte type, String code, byte option, long value) {
        boolean handled = false;
        if (delegate != null) {
            handled = delegate.queryNewsItems(result, type, code, option, value);
        }

        return handled;
    }

    public static boolean queryDateRange(CalendarData result, byte type, String code, long first, long second) {
        boolean handled = false;
        if (delegate != null) {
            handled = delegate.queryDateRange(result, type, code, first, second);
        }

        return handled;
    }

    public static boolean queryMeetingSchedule(CalendarData result, byte type, String code, long value) {
        boolean handled = false;
        if (delegate != null) {
            handled = delegate.queryMeetingSchedule(result, type, code, value);
        }

        return handled;
    }

    public static boolean queryDividendDates(CalendarData result, byte type, String code, long value) {
        boolean handled = false;
        if (delegate != null) {
            handled = delegate.queryDividendDates(result, type, code, value);
        }

        return handled;
    }

    public static boolean queryBuybackRecords(CalendarData result, byte type, String code, long value) {
        boolean handled = false;
        if (delegate != null) {
            handled = delegate.queryBuybackRecords(result, type, code, value);
        }

        return handled;
    }

    public static boolean queryListingChanges(CalendarData result, byte type, String code, long value) {
        boolean handled = false;
        if (delegate != null) {
            handled = delegate.queryListingChanges(result, type, code, value);
        }

        return handled;
    }

    /**
     * Unlike the other queries, this one takes only a range, with no type or code.
     */
    public static boolean queryLotteryResults(CalendarData result, long start, long end) {
        boolean handled = false;
        if (delegate != null) {
            handled = delegate.queryLotteryResults(result, start, end);
        }

        return handled;
    }

    /**
     * Like queryDateRange, this takes a two-value range along with type and code.
     */
    public static boolean queryMonthlyRevenue(CalendarData result, byte type, String code, long start, long end) {
        boolean handled = false;
        if (delegate != null) {
            handled = delegate.queryMonthlyRevenue(result, type, code, start, end);
        }

        return handled;
    }

    /**
     * A repeated call keeps the existing parser and whatever state it holds; the return value is
     * always true.
     */
    public static boolean initialize() {
        if (delegate == null) {
            delegate = new StockQueryParser();
        }

        return true;
    }

    public static boolean readPacket(byte[] packet, int length) {
        boolean handled = false;
        if (delegate != null) {
            handled = delegate.parsePacket(packet, length);
        }

        return handled;
    }

    /**
     * After this, every query and read method returns false until initialize() runs again.
     */
    public static void release() {
        if (delegate != null) {
            delegate = null;
        }

    }
}

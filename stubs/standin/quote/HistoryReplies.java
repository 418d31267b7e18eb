package standin.quote;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The quote stand-in's history replies (stands in for the quote service's trading day, minute,
 * tick and K-line answers), computed from the book's trades: reply 51 (the market's trading day),
 * 13 (a day's minute rows), 9 (a day's tick rows) and 15 (K-line bars of a period).
 */
final class HistoryReplies {

    private HistoryReplies() {
    }

    /**
     * The reply to a request of these kinds (PacketBuilder's payload, sent for a service and a
     * label), null for any other request.
     */
    static byte[] answer(QuoteBook book, int service, String label, byte[] request) {
        int kind = (request[0] & 0xff) << 8 | request[2] & 0xff;
        Replies.Request in = new Replies.Request(request, 5 + 16);
        switch (kind) {
            case 0xE216: // sendMultiContractSubscribe
                return tradeDay(book, service, label);
            case 0xF10E: { // sendExpiryRequest: symbol, date (year - 1900, month, day)
                String id = in.string();
                int date = (in.u8() + 1900) * 10000 + in.u8() * 100 + in.u8();
                return minutes(book, service, id, date);
            }
            case 0xF20E: { // sendQuoteList: 1, symbol, date (u16 year high byte first, month, day), fields
                String id = in.skip(1).string();
                int date = in.u16be() * 10000 + in.u8() * 100 + in.u8();
                int[] fields = new int[in.skip(3).u8()];
                for (int i = 0; i < fields.length; i++) fields[i] = in.u16be();
                return ticks(book, service, id, date, fields);
            }
            case 0xF117: { // sendOrderWithPrices: symbol, 23 bytes, period, fields
                String id = in.string();
                int period = in.skip(23).u8();
                int[] fields = new int[in.u8()];
                for (int i = 0; i < fields.length; i++) fields[i] = in.u16();
                return bars(book, service, id, period, fields);
            }
            default:
                return null;
        }
    }

    /** Reply 51: the market's state (0: trading), its trading day (the book's date), session 0. */
    static byte[] tradeDay(QuoteBook book, int service, String key) {
        return new Replies(51, service, key).i32(0).i32(book.date()).u8(0).bytes();
    }

    /**
     * Reply 13: the day's minute rows, a minute per minute with trades (a trade belongs to the
     * minute it ends in): time in minutes after midnight, open, close, high, low, the day's volume
     * up to that minute.
     */
    static byte[] minutes(QuoteBook book, int service, String id, int date) {
        Replies r = new Replies(13, service, id).i32(date);
        int h = Replies.HUNDREDTHS, w = Replies.WHOLE;
        r.columns(new int[] {143, 126, 129, 130, 131, 404}, new int[] {w, h, h, h, h, w});
        long total = 0;
        for (Bar b : minuteBars(day(book, id, date))) {
            total += b.volume;
            int minute = b.time / 10000 * 60 + b.time / 100 % 100;
            r.cell(minute, 143, w).cell(b.open, 126, h).cell(b.close, 129, h).cell(b.high, 130, h)
                    .cell(b.low, 131, h).cell(total, 404, w);
        }
        return r.bytes();
    }

    /**
     * Reply 9: the day's trades with the requested fields (time, price, volume, and the best bid
     * and ask at the trade by the book's rule: the trade price and a tick above it).
     */
    static byte[] ticks(QuoteBook book, int service, String id, int date, int[] fields) {
        Replies r = new Replies(9, service, id).i32(date).u8(fields.length);
        int[] scales = new int[fields.length];
        for (int i = 0; i < fields.length; i++) scales[i] = isPrice(fields[i]) ? Replies.HUNDREDTHS : Replies.WHOLE;
        r.columns(fields, scales);
        QuoteBook.Symbol s = book.symbol(id);
        QuoteBook.Day day = day(book, id, date);
        for (QuoteBook.Trade t : day == null ? new ArrayList<QuoteBook.Trade>() : day.trades) {
            for (int i = 0; i < fields.length; i++) {
                long v;
                switch (fields[i]) {
                    case 143: v = t.time; break;
                    case 125: case 126: v = t.price; break;
                    case 413: case 410: v = t.volume; break;
                    case 101: v = s.isIndex() ? 0 : t.price; break;
                    case 102: v = s.isIndex() ? 0 : t.price + s.tick(t.price); break;
                    case 113: case 114: v = s.isIndex() ? 0 : s.averageTradeVolume(); break;
                    default: v = 0;
                }
                r.cell(v, fields[i], scales[i]);
            }
        }
        return r.bytes();
    }

    /**
     * Reply 15: K-line bars with the requested fields. Periods 0, 1, 2: a bar per day, week,
     * month; 3 to 8 (30, 5, 15, 60, 1, 3 minutes): a bar per minute of every day, which the app
     * merges into the period's bars.
     */
    static byte[] bars(QuoteBook book, int service, String id, int period, int[] fields) {
        Replies r = new Replies(15, service, id).u8(period).u8(fields.length);
        int[] scales = new int[fields.length];
        for (int i = 0; i < fields.length; i++) scales[i] = isPrice(fields[i]) ? Replies.HUNDREDTHS : Replies.WHOLE;
        r.columns(fields, scales);
        QuoteBook.Symbol s = book.symbol(id);
        List<Bar> bars = new ArrayList<>();
        if (s != null) {
            if (period >= 3) {
                for (QuoteBook.Day d : s.days) bars.addAll(minuteBars(d));
            } else {
                Map<Integer, Bar> byKey = new LinkedHashMap<>();
                for (QuoteBook.Day d : s.days) {
                    if (!d.hasTrades()) continue;
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(d.date / 10000, d.date / 100 % 100 - 1, d.date % 100);
                    int key = period == 0 ? d.date : period == 1
                            ? c.get(Calendar.YEAR) * 100 + c.get(Calendar.WEEK_OF_YEAR) : d.date / 100;
                    Bar b = byKey.get(key);
                    if (b == null) byKey.put(key, b = new Bar(d.date, 0, d.open()));
                    for (QuoteBook.Trade t : d.trades) b.add(t);
                    b.date = d.date;
                }
                bars.addAll(byKey.values());
            }
        }
        for (Bar b : bars) {
            for (int i = 0; i < fields.length; i++) {
                long v;
                switch (fields[i]) {
                    case 144: v = b.date; break;
                    case 143: v = b.time; break;
                    case 126: v = b.open; break;
                    case 127: case 129: v = b.close; break;
                    case 130: v = b.high; break;
                    case 131: v = b.low; break;
                    case 404: v = b.volume; break;
                    case 206: case 423: v = b.amount / 100; break;
                    default: v = 0;
                }
                r.cell(v, fields[i], scales[i]);
            }
        }
        return r.bytes();
    }

    private static boolean isPrice(int field) {
        switch (field) {
            case 101: case 102: case 125: case 126: case 127: case 129: case 130: case 131:
                return true;
            default:
                return false;
        }
    }

    /** The symbol's day of that date, null when the book has none. */
    private static QuoteBook.Day day(QuoteBook book, String id, int date) {
        QuoteBook.Symbol s = book.symbol(id);
        if (s != null)
            for (QuoteBook.Day d : s.days)
                if (d.date == date) return d;
        return null;
    }

    /** A day's minute bars: a trade at hh:mm:ss belongs to the minute ending at or after it. */
    static List<Bar> minuteBars(QuoteBook.Day day) {
        List<Bar> bars = new ArrayList<>();
        if (day == null) return bars;
        for (QuoteBook.Trade t : day.trades) {
            int hhmm = t.time / 100;
            if (t.time % 100 != 0) hhmm = hhmm % 100 == 59 ? (hhmm / 100 + 1) * 100 : hhmm + 1;
            Bar last = bars.isEmpty() ? null : bars.get(bars.size() - 1);
            if (last == null || last.time != hhmm * 100) bars.add(last = new Bar(day.date, hhmm * 100, t.price));
            last.add(t);
        }
        return bars;
    }

    /** A bar: prices in hundredths, the amount in hundredths (price times volume). */
    static final class Bar {
        int date;
        final int time;
        final long open;
        long close, high, low, volume, amount;

        Bar(int date, int time, long open) {
            this.date = date;
            this.time = time;
            this.open = open;
            this.high = open;
            this.low = open;
        }

        void add(QuoteBook.Trade t) {
            close = t.price;
            high = Math.max(high, t.price);
            low = Math.min(low, t.price);
            volume += t.volume;
            amount += t.price * t.volume;
        }
    }
}

package standin.quote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The quote stand-in's history replies (stands in for the quote service's trading day, minute,
 * tick, K-line and snapshot answers), computed from the book's trades: reply 51 (the market's
 * trading day), 13 (a day's minute rows), 9 (a day's tick rows), 15 (K-line bars of a period, then a
 * registered symbol's quote as the service pushes it) and
 * 6 (a symbol's whole quote, as reply 65 writes it); 41 and 70 (series the book has no figures
 * for: empty). Only an admitted login is answered, only for
 * the file's symbols of the service asked.
 */
final class HistoryReplies implements Replies {

    static final int WHOLE = Payload.WHOLE, HUNDREDTHS = Payload.HUNDREDTHS;

    @Override
    public boolean answer(Request r, Session session) throws IOException {
        int kind = r.at(0) << 8 | r.at(2);
        r.seek(5 + 16);
        QuoteBook book = session.book();
        switch (kind) {
            case 0xE216: // sendMultiContractSubscribe, for the market (label "") or a symbol
                if (session.admitted)
                    session.send(tradeDay(book, r.service, r.label));
                return false;   // QuoteReplies sends the registered quotes after it
            case 0xF205: { // sendAccountSetting: kind, symbol
                QuoteBook.Symbol s = QuoteReplies.symbol(session, r.service, r.seek(22).cstring());
                if (s != null) {
                    byte[] quote = QuoteReplies.quote(book, s, r.service, QuoteReplies.ALL).toByteArray();
                    byte[] records = Arrays.copyOfRange(quote, 3 + (quote[2] & 0xff), quote.length);
                    session.send(new Payload(6, r.service, s.id).bytes(records));
                }
                return true;
            }
            case 0xF10E: { // sendExpiryRequest: symbol, date (year - 1900, month, day)
                QuoteBook.Symbol s = QuoteReplies.symbol(session, r.service, r.cstring());
                int date = (r.u8() + 1900) * 10000 + r.u8() * 100 + r.u8();
                if (s != null)
                    session.send(minutes(s, r.service, date));
                return true;
            }
            case 0xF20E: { // sendQuoteList: 1, symbol, date (u16 year high byte first, month, day), fields
                QuoteBook.Symbol s = QuoteReplies.symbol(session, r.service, r.seek(22).cstring());
                int date = r.u16be() * 10000 + r.u8() * 100 + r.u8();
                int[] fields = new int[r.seek(r.pos + 3).u8()];
                for (int i = 0; i < fields.length; i++) fields[i] = r.u16be();
                if (s != null)
                    session.send(ticks(s, r.service, date, fields));
                return true;
            }
            case 0xF117: { // sendOrderWithPrices: symbol, 23 bytes, period, fields
                QuoteBook.Symbol s = QuoteReplies.symbol(session, r.service, r.cstring());
                int period = r.seek(r.pos + 23).u8();
                int[] fields = new int[r.u8()];
                for (int i = 0; i < fields.length; i++) fields[i] = r.u16();
                if (s != null)
                    session.send(bars(s, r.service, period, fields));
                // a registered symbol's quote follows, as the service pushes it (the charts lay the new bars out on it)
                if (s != null && session.subscriptions.contains(r.service + " " + s.id))
                    session.send(QuoteReplies.quote(book, s, r.service, QuoteReplies.ALL));
                return true;
            }
            // The book holds no capital-change figures: the series these ask for are empty
            // (pairs: u8 decimals 0, u16 count 0). FigureReplies answers the field histories (37).
            case 0xE305: { // sendDateSetting: symbol, date
                QuoteBook.Symbol s = QuoteReplies.symbol(session, r.service, r.cstring());
                if (s != null)
                    session.send(new Payload(41, r.service, s.id).u8(0).u16(0));
                return true;
            }
            case 0xF203: { // sendSpecialHistory: after the user id 0, u8 n, the symbol, 0, u16 key
                QuoteBook.Symbol s = QuoteReplies.symbol(session, r.service, r.seek(24).fixed(r.u8()));
                int key = r.seek(r.pos + 1).u16();
                if (s != null)
                    session.send(new Payload(70, r.service, s.id).u16(key).u8(0).u16(0));
                return true;
            }
            default:
                return false;
        }
    }

    /** Reply 51: the market's state (0: trading), its trading day (the book's date), session 0. */
    static Payload tradeDay(QuoteBook book, int service, String key) {
        return new Payload(51, service, key).i32(0).i32(book.date()).u8(0);
    }

    /**
     * Reply 13: the day's minute rows, a minute per minute with trades (a trade belongs to the
     * minute it ends in): time in minutes after midnight, open, close, high, low, the day's volume
     * up to that minute.
     */
    static Payload minutes(QuoteBook.Symbol s, int service, int date) {
        Payload p = new Payload(13, service, s.id).i32(date);
        int[] fields = {143, 126, 129, 130, 131, 404};
        columns(p, fields);
        long total = 0;
        for (Bar b : minuteBars(day(s, date))) {
            total += b.volume;
            long[] row = {b.time / 10000 * 60 + b.time / 100 % 100, b.open, b.close, b.high, b.low, total};
            for (int i = 0; i < fields.length; i++) cell(p, row[i], fields[i]);
        }
        return p;
    }

    /**
     * Reply 9: the day's trades with the requested fields (time, price, volume, and the best bid
     * and ask at the trade by the book's rule: the trade price and a tick above it).
     */
    static Payload ticks(QuoteBook.Symbol s, int service, int date, int[] fields) {
        Payload p = new Payload(9, service, s.id).i32(date).u8(fields.length);
        columns(p, fields);
        QuoteBook.Day day = day(s, date);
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
                cell(p, v, fields[i]);
            }
        }
        return p;
    }

    /**
     * Reply 15: K-line bars with the requested fields. Periods 0, 1, 2: a bar per day, week,
     * month; 3 to 8 (30, 5, 15, 60, 1, 3 minutes): a bar per minute of every day, which the app
     * merges into the period's bars.
     */
    static Payload bars(QuoteBook.Symbol s, int service, int period, int[] fields) {
        Payload p = new Payload(15, service, s.id).u8(period).u8(fields.length);
        columns(p, fields);
        List<Bar> bars = new ArrayList<>();
        {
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
                cell(p, v, fields[i]);
            }
        }
        return p;
    }

    /**
     * A table's header as RecordParser.parseRows reads it: per column u8 code 4, u8 scale
     * (hundredths for a price, else whole), u16 field id.
     */
    static void columns(Payload p, int[] fields) {
        for (int f : fields)
            p.u8(4).u8(isPrice(f) ? HUNDREDTHS : WHOLE).u16(f);
    }

    /**
     * A table cell: selector 4 and an i32, or for a value beyond an i32 selector 6 and a quote
     * field record (a negative value under the scale's negative code).
     */
    static void cell(Payload p, long value, int field) {
        int scale = isPrice(field) ? HUNDREDTHS : WHOLE;
        if (value == (int) value)
            p.u8(4).i32(value);
        else
            p.u8(6).record(field, value < 0 ? scale + 1 : scale, Math.abs(value));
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
    private static QuoteBook.Day day(QuoteBook.Symbol s, int date) {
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

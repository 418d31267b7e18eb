package standin.quote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The quote stand-in's replies for the stock overview's lower tabs (stands in for the quote
 * service's price-volume table, field histories and calendar table), computed from the book:
 * reply 53 (the current day's volume per traded price, to request 52), 37 (a field's daily history
 * from the symbol's "figures" lines, to request 36) and 25 (the string table of sub type 70: the
 * symbol's "event" lines in the asked date range, to request 24). Only an admitted login is
 * answered, only for the file's symbols of the service asked.
 */
final class FigureReplies implements Replies {

    /** The fields of a "figures" line, in its order. */
    static final int[] FIGURE_FIELDS = {1769, 1770, 1784, 1785, 1780, 1781, 1728, 1729, 1730, 1733, 1734, 1735};

    @Override
    public boolean answer(Request r, Session session) throws IOException {
        int kind = r.at(0) << 8 | r.at(2);
        switch (kind) {
            case 0xF116: { // sendSymbolWithCode: after the user id, u8 length and the symbol (UTF-8), 0
                r.seek(5 + 16);
                String id = new String(r.payload, r.pos + 1, Math.min(r.at(r.pos), r.payload.length - r.pos - 1),
                        java.nio.charset.StandardCharsets.UTF_8);
                QuoteBook.Symbol s = QuoteReplies.symbol(session, r.service, id);
                if (s != null)
                    session.send(priceVolumes(s, r.service));
                return true;
            }
            case 0xF108: { // sendOrderRequest: symbol, u32 field, the period's letter (D, W, M)
                QuoteBook.Symbol s = QuoteReplies.symbol(session, r.service, r.seek(5 + 16).cstring());
                int field = (int) r.u32();
                int period = "DWM".indexOf(r.u8());
                if (s != null)
                    session.send(history(s, r.service, period, field));
                return true;
            }
            case 0xE403: // sendRangeRequest: a string table of the report type asked
                if (r.at(5 + 16) != 70)
                    return false;
                calendar(r, session);
                return true;
            default:
                return false;
        }
    }

    /**
     * Reply 53: a table of two columns (price, volume), a row per price traded on the current day
     * with the volume traded at it, highest price first.
     */
    static Payload priceVolumes(QuoteBook.Symbol s, int service) {
        Map<Long, Long> byPrice = new TreeMap<>(java.util.Collections.reverseOrder());
        for (QuoteBook.Trade t : s.today().trades)
            byPrice.merge(t.price, t.volume, Long::sum);
        int[] fields = {125, 413};
        Payload p = new Payload(53, service, s.id);
        HistoryReplies.columns(p, fields);
        for (Map.Entry<Long, Long> e : byPrice.entrySet()) {
            HistoryReplies.cell(p, e.getKey(), 125);
            HistoryReplies.cell(p, e.getValue(), 413);
        }
        return p;
    }

    /**
     * Reply 37: the period asked, the field, then (date, value) pairs, a pair per "figures" line of
     * the symbol up to the current day, in date order (a field the line has no column for: none).
     */
    static Payload history(QuoteBook.Symbol s, int service, int period, int field) {
        int column = -1;
        for (int i = 0; i < FIGURE_FIELDS.length; i++)
            if (FIGURE_FIELDS[i] == field) column = i;
        Map<Integer, Long> byDate = new TreeMap<>();
        if (column >= 0)
            for (String[] f : lines(s, "figures")) {
                int date = Integer.parseInt(f[0]);
                if (date <= s.today().date)
                    byDate.put(date, Long.parseLong(f[1 + column]));
            }
        Payload p = new Payload(37, service, s.id).u8(period).u16(field).u8(0).u16(byDate.size());
        for (Map.Entry<Integer, Long> e : byDate.entrySet())
            p.i32(e.getKey()).i32(e.getValue());
        return p;
    }

    /**
     * Reply 25 to a string-table request of sub type 70 (tags: service, symbol, first date, last
     * date): after the key, the 4 bytes the client's table parser skips, u8 flags 0x81 (the first
     * and last piece), u8 sub type 70, u8 0 (no column names), i32 the request's id, i32 1 block,
     * then u8 0 header strings, u16 2 columns, u16 rows, per row the date (marker 0xFD, year - 1900,
     * month, day) and the type (number header 0, u8), in date order.
     */
    private static void calendar(Request r, Session session) throws IOException {
        r.seek(5 + 16 + 3);
        long id = r.u32();
        r.u8();
        List<String> tags = new ArrayList<>();
        for (long n = r.u32(); n > 0 && r.more(); n--) {
            r.u32();
            tags.add(r.cstring());
        }
        if (tags.size() < 4)
            return;
        QuoteBook.Symbol s = QuoteReplies.symbol(session, Integer.parseInt(tags.get(0)), tags.get(1));
        long from = Long.parseLong(tags.get(2)), to = Long.parseLong(tags.get(3));
        Map<Integer, List<Integer>> events = new TreeMap<>();
        if (s != null)
            for (String[] f : lines(s, "event")) {
                int date = Integer.parseInt(f[0]);
                if (date >= from && date <= to)
                    events.computeIfAbsent(date, k -> new ArrayList<>()).add(Integer.parseInt(f[1]));
            }
        int rows = 0;
        for (List<Integer> l : events.values()) rows += l.size();
        Payload p = new Payload(25, r.service, r.label).bytes(new byte[] {(byte) 0xE4, 0x10, 0x03, 0})
                .u8(0x81).u8(70).u8(0).i32(id).i32(1).u8(0).u16(2).u16(rows);
        for (Map.Entry<Integer, List<Integer>> e : events.entrySet())
            for (int type : e.getValue()) {
                int d = e.getKey();
                p.u8(0xFD).u8(d / 10000 - 1900).u8(d / 100 % 100).u8(d % 100).u8(0).u8(type);
            }
        session.send(p);
    }

    private static List<String[]> lines(QuoteBook.Symbol s, String record) {
        List<String[]> l = s.records.get(record);
        return l == null ? new ArrayList<String[]>() : l;
    }
}

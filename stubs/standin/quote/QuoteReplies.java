package standin.quote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A symbol's quote: reply 65, quote field records (app.fraction.RecordParser.parseSingle) that
 * app.pricing.MarketSymbolManager.handleQuoteList stores in the symbol's quote.
 * <ul>
 * <li>a registration (ConnectionFacade.sendUpdate: sub type 1, the symbol as label, no payload) is
 * answered with the symbol's whole quote (once the login is admitted), and the quote is sent again
 * whenever the data file changes it; a release (sub type 2) ends that;</li>
 * <li>the quote request (RequestDispatcher.flushBatch: E2 svc 0B 00 01 01 user16 "MULTI" 00x5 FF,
 * u8 n, n x u16 field id, u16 count, count x symbol 00) gets one reply 65 per symbol with the
 * fields asked for, and the single one (sendMemoryRequest: E2 svc 01 00 01 user16 symbol 00)
 * the whole quote;</li>
 * <li>the state request 50 (MarketSymbolManager.requestQuote through sendMultiContractSubscribe:
 * E2 svc 16, the symbol's base code as label, "" for a stock), sent when a symbol is opened or
 * opened again (which clears its quote in the client), gets reply 51 (from HistoryReplies) and
 * the whole quote of each registered symbol of that service under the base code.</li>
 * </ul>
 * Only symbols of the data file are answered, and only for an admitted login; the quote is the
 * symbol's current day (see QuoteBook). Fields (wire id: meaning, client slot):
 * 125 last price (0), 404 total volume (1), 413 last trade volume (2), 129 reference (3),
 * 132/133 limit up/down (4/5), 126 open (9), 130 high (10), 131 low (11), 101..110 bid and ask
 * prices of levels 1..5 alternately (12, 14 ... 30), 113..122 their sizes (13, 15 ... 31),
 * 143 time hhmmss (32), 483 an index's day volume (34), 791/792/793 an index's stocks up, down
 * and flat (199/200/201, QuoteBook.countStocks), 1007 and 2020 the name (47, 156), 1829 a US symbol's (21)
 * turnover of the day in millions (33; a US category's, UsCategories.turnover, as 美股分類 shows it), 423 an
 * industry index's (105) the same (33: the sum of price x volume of its trades, the volume in lots, as the home
 * page's 資金流向 shows it),
 * 287 the statistical probability of the likelier move, + up or - down (144), 280 its date, the
 * trading day, as yyyymmdd text (145), both only for a symbol with a "probability" line.
 * 150, 428, 229, 340 a warrant's terms (86, 87, 88, 141; WarrantTerms).
 * Prices are sent in hundredths (value type 25), volumes and the time as whole numbers (type 21);
 * a value of 0 is left out (no trade yet: no price, no levels).
 */
final class QuoteReplies implements Replies {

    static final int[] ALL = {125, 404, 413, 129, 132, 133, 126, 130, 131, 101, 102, 103, 104, 105,
            106, 107, 108, 109, 110, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 143, 483, 791, 792, 793, 1007, 2020, 1829, 423,
            656, 657, 658, 659, 660, 287, 280, 150, 428, 229, 340};

    @Override
    public boolean answer(Request r, Session session) throws IOException {
        if (r.payload.length == 0 && (r.subType == 1 || r.subType == 2)) {
            register(r, session);
            return true;
        }
        if (r.startsWith(0xE2) && r.at(2) == 0x0B && r.at(32) == 0xFF) {
            multi(r, session);
            return true;
        }
        if (r.startsWith(0xE2) && r.at(2) == 0x01) {
            r.seek(21);
            send(session, r.service, r.cstring(), ALL);
            return true;
        }
        if (r.startsWith(0xE2) && r.at(2) == 0x16) {
            if (session.admitted) {   // HistoryReplies has sent 51
                for (String key : new ArrayList<>(session.subscriptions)) {
                    String[] k = key.split(" ", 2);
                    if (Integer.parseInt(k[0]) == r.service && k[1].startsWith(r.label))
                        send(session, r.service, k[1], ALL);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void reloaded(Session session, QuoteBook previous) throws IOException {
        for (String key : new ArrayList<>(session.subscriptions)) {
            String[] k = key.split(" ", 2);
            int service = Integer.parseInt(k[0]);
            QuoteBook.Symbol now = symbol(session, service, k[1]);
            QuoteBook.Symbol before = previous.symbol(k[1]);
            if (now == null)
                continue;
            byte[] quote = quote(session.book(), now, service, ALL).toByteArray();
            if (before == null || !java.util.Arrays.equals(quote, quote(previous, before, service, ALL).toByteArray()))
                send(session, service, now.id, ALL);
        }
    }

    /**
     * A registration made before the login (a client that reconnects routes its symbols again at
     * once) is kept, and answered by sendRegistered when the login is admitted.
     */
    private static void register(Request r, Session session) throws IOException {
        // "~E", "~S" and "~L" routes are the full-depth and other levels, granted to nobody
        QuoteBook.Symbol s = r.label.startsWith("~") ? null : session.book().symbol(r.label);
        if (s == null || s.service != r.service)
            return;
        String key = r.service + " " + s.id;
        if (r.subType == 2) {
            session.subscriptions.remove(key);
        } else {
            session.subscriptions.add(key);
            send(session, r.service, s.id, ALL);
        }
    }

    /** Sends the quote of every registered symbol (after the login was admitted). */
    static void sendRegistered(Session session) throws IOException {
        for (String key : new ArrayList<>(session.subscriptions)) {
            String[] k = key.split(" ", 2);
            send(session, Integer.parseInt(k[0]), k[1], ALL);
        }
    }

    private static void multi(Request r, Session session) throws IOException {
        r.seek(33);
        int[] fields = new int[r.u8()];
        for (int i = 0; i < fields.length; i++)
            fields[i] = r.u16();
        int count = r.u16();
        for (int i = 0; i < count && r.more(); i++)
            send(session, r.service, r.cstring(), fields);
    }

    private static void send(Session session, int service, String id, int[] fields) throws IOException {
        QuoteBook.Symbol s = symbol(session, service, id);
        if (s != null)
            session.send(quote(session.book(), s, service, fields));
    }

    /** The symbol of the file under this service, null when unknown or the login is not admitted. */
    static QuoteBook.Symbol symbol(Session session, int service, String id) {
        if (!session.admitted)
            return null;
        QuoteBook.Symbol s = session.book().symbol(id);
        return s != null && s.service == service ? s : null;
    }

    /**
     * The after-hours odd-lot fields from the symbol's last "oddlot" line: 656 the last match's change
     * from the day's close, 657 its price, 658 the best bid, 659 the best ask, 660 the volume in
     * shares (none without a line).
     */
    private static void oddLot(Payload p, int f, QuoteBook.Symbol s) {
        List<String[]> lines = s.records.get("oddlot");
        if (lines == null) return;
        String[] l = lines.get(lines.size() - 1);
        if (f == 660) p.record(f, Payload.WHOLE, Long.parseLong(l[3]));
        else if (f > 656) p.record(f, Payload.HUNDREDTHS, QuoteBook.price(l[f - 657]));
        else {
            long change = QuoteBook.price(l[0]) - s.today().close();
            p.record(f, change < 0 ? Payload.HUNDREDTHS + 1 : Payload.HUNDREDTHS, Math.abs(change));
        }
    }

    /**
     * 287, the symbol's statistical probability (percent) of the likelier move: its "probability"
     * line's UP, or its DOWN as a negative value when DOWN is the larger (none without a line).
     */
    private static void probability(Payload p, int f, double[] upDown) {
        if (upDown == null) return;
        double value = upDown[0] >= upDown[1] ? upDown[0] : -upDown[1];
        p.record(f, value < 0 ? Payload.HUNDREDTHS + 1 : Payload.HUNDREDTHS, Math.round(Math.abs(value) * 100));
    }

    /** Reply 65 with those of the fields that the symbol has a value for. */
    static Payload quote(QuoteBook book, QuoteBook.Symbol s, int service, int[] fields) {
        Payload p = new Payload(65, service, s.id);
        QuoteBook.Day day = s.today();
        List<long[]> bids = s.bids();
        List<long[]> asks = s.asks();
        for (int f : fields) {
            if (f >= 101 && f <= 110) {
                int level = (f - 101) / 2;
                List<long[]> side = (f - 101) % 2 == 0 ? bids : asks;
                if (level < side.size())
                    p.record(f, Payload.HUNDREDTHS, side.get(level)[0]);
            } else if (f >= 113 && f <= 122) {
                int level = (f - 113) / 2;
                List<long[]> side = (f - 113) % 2 == 0 ? bids : asks;
                if (level < side.size())
                    p.record(f, Payload.WHOLE, side.get(level)[1]);
            } else {
                switch (f) {
                    case 125: p.record(f, Payload.HUNDREDTHS, s.last()); break;
                    case 404: p.record(f, Payload.WHOLE, day.volume()); break;
                    case 413: p.record(f, Payload.WHOLE, day.hasTrades() ? day.trades.get(day.trades.size() - 1).volume : 0); break;
                    case 129: p.record(f, Payload.HUNDREDTHS, s.reference()); break;
                    case 132: p.record(f, Payload.HUNDREDTHS, s.limitUp()); break;
                    case 133: p.record(f, Payload.HUNDREDTHS, s.limitDown()); break;
                    case 126: p.record(f, Payload.HUNDREDTHS, day.open()); break;
                    case 130: p.record(f, Payload.HUNDREDTHS, day.high()); break;
                    case 131: p.record(f, Payload.HUNDREDTHS, day.low()); break;
                    case 143: p.record(f, Payload.WHOLE, day.time()); break;
                    case 483: p.record(f, Payload.WHOLE, s.isIndex() ? day.volume() : 0); break;
                    case 791:
                    case 792:
                    case 793: p.record(f, Payload.WHOLE, s.counts[f - 791]); break;
                    case 1007:
                    case 2020: p.textRecord(f, s.name); break;
                    case 1829: if (service == 21) p.record(f, Payload.HUNDREDTHS, UsCategories.turnover(s) / 1000000); break;
                    case 423: if (service == 105) p.record(f, Payload.WHOLE, day.amount() / 100000); break;
                    case 656: case 657: case 658: case 659: case 660: oddLot(p, f, s); break;
                    case 287: probability(p, f, book.probability(s)); break;
                    case 280: if (book.probability(s) != null) p.textRecord(f, String.valueOf(book.date())); break;
                    case 150: case 428: case 229: case 340: WarrantTerms.field(p, f, s); break;
                    default: break;
                }
            }
        }
        return p;
    }
}

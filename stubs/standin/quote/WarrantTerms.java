package standin.quote;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

/**
 * A warrant's 權證資訊 (the overview tab StockWarrantFragment), from its warrant and terms lines (see
 * QuoteBook):
 * <ul>
 * <li>the list 10_R1_ID of a category request (17 and 19, as ListReplies answers categories): the
 * underlying of warrant ID (mode 1, one symbol), whose price the tab sets against the strike;</li>
 * <li>the quote fields of its last terms line: 150 the strike (client slot 86), 428 the exercise
 * ratio in thousandths (87, which the client shows divided by 1000), 229 the days from the
 * current day to the expiry (88; none from the expiry on) and 340 the barrier (141, which the tab
 * shows for the bull and bear categories 36, 37, 76, 77).</li>
 * </ul>
 */
final class WarrantTerms {

    private WarrantTerms() {
    }

    /** Answers the list 10_R1_ID and returns true; false for any other key. */
    static boolean answer(Session session, int type, int service, String key) throws IOException {
        if (!key.startsWith("10_R1_"))
            return false;
        String[] w = session.book().warrants.get(key.substring(6));   // underlying, list, issuer
        QuoteBook.Symbol s = w == null ? null : session.book().symbol(w[0]);
        boolean in = session.admitted && s != null && s.service == service;
        Payload p = new Payload(type, service, key).u8(1).u16(in ? 1 : 0);   // mode 1: symbols
        if (in)
            p.pstring(s.id).pstring(s.name);
        session.send(p);
        return true;
    }

    /** Adds field f of the symbol's last terms line (STRIKE RATIO EXPIRY [BARRIER]); none without one. */
    static void field(Payload p, int f, QuoteBook.Symbol s) {
        List<String[]> lines = s.records.get("terms");
        if (lines == null) return;
        String[] t = lines.get(lines.size() - 1);
        switch (f) {
            case 150: p.record(f, Payload.HUNDREDTHS, QuoteBook.price(t[0])); break;
            case 428: p.record(f, Payload.WHOLE, Math.round(Double.parseDouble(t[1]) * 1000)); break;
            case 229: p.record(f, Payload.WHOLE, ChronoUnit.DAYS.between(day(s.today().date), day(Integer.parseInt(t[2])))); break;
            case 340: if (t.length > 3) p.record(f, Payload.HUNDREDTHS, QuoteBook.price(t[3])); break;
            default: break;
        }
    }

    private static LocalDate day(int yyyymmdd) {
        return LocalDate.parse(String.valueOf(yyyymmdd), DateTimeFormatter.BASIC_ISO_DATE);
    }
}

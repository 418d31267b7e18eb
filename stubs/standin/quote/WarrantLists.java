package standin.quote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * The warrant lists of a category request (17 and 19, as ListReplies answers categories), from the
 * data file's warrant and issuer lines (see QuoteBook):
 * <ul>
 * <li>10_W1_ID ... 10_W4_ID: the warrants whose warrant line names underlying ID and that list
 * (mode 1, symbols), in file order;</li>
 * <li>10_W5: the issuers as a menu (mode 0), each as (10_W5_CODE, NAME), in file order;</li>
 * <li>10_W5_CODE: the warrants of that issuer (mode 1), in file order.</li>
 * </ul>
 * A list asked with member fields (request 16 with u8 k, k x u16 field after the key: the warrant filter's) is
 * followed by u8 k, the k fields, and per warrant k x i32 value in hundredths, by the codes the client asks for its
 * fields 50, 88 and 89: 1021 its kind (the number ending its category, 34 a call ... 37), 229 the days from the current day
 * (the file's date) to its terms line's EXPIRY, 822 how far in the money it is in
 * percent (the underlying's last price against the strike: above it for a call or bull, below for a put or bear;
 * negative: out of the money); 0 for a warrant without a terms line and for any other field.
 */
final class WarrantLists {

    private WarrantLists() {
    }

    /** Answers a warrant list's key and returns true; false for any other key. */
    static boolean answer(Session session, int type, int service, String key) throws IOException {
        return answer(session, type, service, key, new int[0]);
    }

    /** The same, the warrants followed by the member fields asked (none: the list alone). */
    static boolean answer(Session session, int type, int service, String key, int[] fields) throws IOException {
        QuoteBook book = session.book();
        if (key.equals("10_W5")) {
            Payload p = new Payload(type, service, key).u8(0);   // mode 0: a menu of lists
            if (!session.admitted || book.issuers.isEmpty()) {
                session.send(p.u16(0));
                return true;
            }
            p.u16(book.issuers.size());
            for (Map.Entry<String, String> e : book.issuers.entrySet())
                p.pstring("10_W5_" + e.getKey()).pstring(e.getValue());
            session.send(p);
            return true;
        }
        String[] part = key.split("_", 3);
        if (part.length != 3 || !part[0].equals("10") || !part[1].matches("W[1-5]"))
            return false;
        List<QuoteBook.Symbol> list = new ArrayList<>();
        for (Map.Entry<String, String[]> e : book.warrants.entrySet()) {
            String[] w = e.getValue();   // underlying, list, issuer
            boolean in = part[1].equals("W5") ? w[2].equals(part[2]) : w[0].equals(part[2]) && part[1].equals("W" + w[1]);
            QuoteBook.Symbol s = book.symbol(e.getKey());
            if (in && session.admitted && s != null && s.service == service)
                list.add(s);
        }
        Payload p = new Payload(type, service, key).u8(1).u16(list.size());   // mode 1: symbols
        for (QuoteBook.Symbol s : list)
            p.pstring(s.id).pstring(s.name);
        if (fields.length > 0) {
            p.u8(fields.length);
            for (int f : fields)
                p.u16(f);
            for (QuoteBook.Symbol s : list)
                for (int f : fields)
                    p.i32(member(book, s, f));
        }
        session.send(p);
        return true;
    }

    /** A warrant's member field in hundredths (see above). */
    private static long member(QuoteBook book, QuoteBook.Symbol s, int field) {
        String kind = s.category.substring(s.category.lastIndexOf('_') + 1);
        List<String[]> terms = s.records.get("terms");   // STRIKE RATIO EXPIRY [BARRIER]
        if (field == 1021)
            return kind.matches("\\d+") ? Long.parseLong(kind) * 100 : 0;
        if (terms == null)
            return 0;
        String[] t = terms.get(terms.size() - 1);
        if (field == 229)
            return ChronoUnit.DAYS.between(LocalDate.parse(String.valueOf(s.today().date), DateTimeFormatter.BASIC_ISO_DATE),
                    LocalDate.parse(t[2], DateTimeFormatter.BASIC_ISO_DATE)) * 100;
        QuoteBook.Symbol underlying = book.symbol(book.warrants.get(s.id)[0]);
        if (field != 822 || underlying == null)
            return 0;
        long price = underlying.last() != 0 ? underlying.last() : underlying.reference(), strike = QuoteBook.price(t[0]);
        long above = (price - strike) * 10000 / strike;
        return kind.equals("35") || kind.equals("37") ? -above : above;
    }
}

package standin.quote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The warrant lists of a category request (17 and 19, as ListReplies answers categories), from the
 * data file's warrant and issuer lines (see QuoteBook):
 * <ul>
 * <li>10_W1_ID ... 10_W4_ID: the warrants whose warrant line names underlying ID and that list
 * (mode 1, symbols), in file order;</li>
 * <li>10_W5: the issuers as a menu (mode 0), each as (10_W5_CODE, NAME), in file order;</li>
 * <li>10_W5_CODE: the warrants of that issuer (mode 1), in file order.</li>
 * </ul>
 */
final class WarrantLists {

    private WarrantLists() {
    }

    /** Answers a warrant list's key and returns true; false for any other key. */
    static boolean answer(Session session, int type, int service, String key) throws IOException {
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
        session.send(p);
        return true;
    }
}

package standin.quote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The quote stand-in's symbol searches (stands in for the quote service's keyword search): the
 * book's symbols whose id starts with the keyword or whose name holds it, case ignored. Replies
 * 11, 55 and 59 (the keyword searches of the search views) and 80 (the smart search's pages).
 */
final class SearchReplies implements Replies {

    @Override
    public boolean answer(Request r, Session session) throws IOException {
        int kind = r.at(0) << 8 | r.at(2);
        QuoteBook book = session.book();
        switch (kind) {
            case 0xF301: // sendByteQuery: keyword, markets (code, 1, [3, 1, "1"], 0)
                send(session, found(11, r.service, book, r.seek(3 + 16).cstring(), markets(r, true)));
                return true;
            case 0xF305: // sendSymbolOptions: 1, keyword, markets (code, [2, n names] or 0)
                send(session, found(55, r.service, book, r.seek(4 + 16 + 1).cstring(), markets(r, false)));
                return true;
            case 0xF306: // sendSymbolList: version, keyword, markets (code, rule)
                send(session, found(59, r.service, book, r.seek(5 + 16 + 1).cstring(), markets(r, false)));
                return true;
            case 0xF308: { // sendPortfolioRequest: pages (id, markets, u16 count), keyword
                r.seek(4 + 16 + 1);
                int[][] pages = new int[r.u8()][];
                List<List<Integer>> markets = new ArrayList<>();
                for (int i = 0; i < pages.length; i++) {
                    int id = r.u8();
                    List<Integer> codes = new ArrayList<>();
                    for (int n = r.u8(); n > 0; n--) codes.add(r.u8());
                    markets.add(codes);
                    pages[i] = new int[] {id, r.u16()};
                }
                send(session, pages(r.service, book, r.pstring(), pages, markets));
                return true;
            }
            default:
                return false;
        }
    }

    /** Only an admitted login is answered. */
    private static void send(Session session, Payload p) throws IOException {
        if (session.admitted)
            session.send(p);
    }

    /** The market codes of a search request; a market's rule (the sections it may see) skipped. */
    private static List<Integer> markets(Request r, boolean byteQuery) {
        List<Integer> codes = new ArrayList<>();
        for (int n = r.u8(); n > 0; n--) {
            codes.add(r.u8());
            if (byteQuery) {
                r.u8();
                if (r.at(r.pos) == 3) r.seek(r.pos + 3);
                r.u8();
            } else if (r.u8() != 0) {
                for (int names = r.u8(); names > 0; names--) r.cstring();
            }
        }
        return codes;
    }

    /** The book's symbols of these services matching the keyword, in file order. */
    static List<QuoteBook.Symbol> matching(QuoteBook book, String keyword, List<Integer> services) {
        List<QuoteBook.Symbol> out = new ArrayList<>();
        String k = keyword.toUpperCase(Locale.ROOT);
        if (k.isEmpty()) return out;
        for (QuoteBook.Symbol s : book.symbols())
            if (services.contains(s.service)
                    && (s.id.toUpperCase(Locale.ROOT).startsWith(k) || s.name.toUpperCase(Locale.ROOT).contains(k)))
                out.add(s);
        return out;
    }

    /** Replies 11, 55, 59: the keyword, then u16 n and n symbols (u8 service, id, name). */
    static Payload found(int type, int service, QuoteBook book, String keyword, List<Integer> services) {
        Payload p = new Payload(type, service, keyword);
        List<QuoteBook.Symbol> symbols = matching(book, keyword, services);
        p.u16(symbols.size());
        for (QuoteBook.Symbol s : symbols) p.u8(s.service).pstring(s.id).pstring(s.name);
        return p;
    }

    /**
     * Reply 80: the keyword, then per requested page (its id rounded down to the page: 49 and 50
     * are page 48, 65 and 66 page 64, 82 page 80) its symbols by category, at most the page's
     * count: an ETF is category 32, any other symbol 16; page 0 takes every category, another
     * page only its own id's.
     */
    static Payload pages(int service, QuoteBook book, String keyword, int[][] pages, List<List<Integer>> markets) {
        Payload r = new Payload(80, service, keyword).u8(pages.length);
        for (int i = 0; i < pages.length; i++) {
            int id = pages[i][0];
            Map<Integer, List<QuoteBook.Symbol>> byCategory = new LinkedHashMap<>();
            int left = pages[i][1];
            for (QuoteBook.Symbol s : matching(book, keyword, markets.get(i))) {
                int category = s.board == QuoteBook.Board.ETF ? 32 : 16;
                if ((id != 0 && category != id) || left-- <= 0) continue;
                byCategory.computeIfAbsent(category, k -> new ArrayList<>()).add(s);
            }
            r.u8(id & 0xf0).u8(byCategory.size());
            for (Map.Entry<Integer, List<QuoteBook.Symbol>> e : byCategory.entrySet()) {
                r.u8(e.getKey()).u16(e.getValue().size());
                for (QuoteBook.Symbol s : e.getValue()) r.u8(s.service).pstring(s.id).pstring(s.name);
            }
        }
        return r;
    }
}

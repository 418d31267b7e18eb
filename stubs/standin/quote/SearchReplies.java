package standin.quote;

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
final class SearchReplies {

    private SearchReplies() {
    }

    /** The reply to a search request (PacketBuilder's payload), null for any other request. */
    static byte[] answer(QuoteBook book, int service, String label, byte[] request) {
        int kind = (request[0] & 0xff) << 8 | request[2] & 0xff;
        Replies.Request in = new Replies.Request(request, 0);
        switch (kind) {
            case 0xF301: // sendByteQuery: keyword, markets (code, 1, [3, 1, "1"], 0)
                return found(11, book, in.skip(3 + 16).string(), markets(in, true));
            case 0xF305: // sendSymbolOptions: 1, keyword, markets (code, [2, n names] or 0)
                return found(55, book, in.skip(4 + 16 + 1).string(), markets(in, false));
            case 0xF306: // sendSymbolList: version, keyword, markets (code, rule)
                return found(59, book, in.skip(5 + 16 + 1).string(), markets(in, false));
            case 0xF308: { // sendPortfolioRequest: pages (id, markets, u16 count), keyword
                in.skip(4 + 16 + 1);
                int[][] pages = new int[in.u8()][];
                List<List<Integer>> markets = new ArrayList<>();
                for (int i = 0; i < pages.length; i++) {
                    int id = in.u8();
                    List<Integer> codes = new ArrayList<>();
                    for (int n = in.u8(); n > 0; n--) codes.add(in.u8());
                    markets.add(codes);
                    pages[i] = new int[] {id, in.u16()};
                }
                String keyword = in.string(in.u8());
                return pages(book, keyword, pages, markets);
            }
            default:
                return null;
        }
    }

    /** The market codes of a search request; a market's rule (the sections it may see) skipped. */
    private static List<Integer> markets(Replies.Request in, boolean byteQuery) {
        List<Integer> codes = new ArrayList<>();
        for (int n = in.u8(); n > 0; n--) {
            codes.add(in.u8());
            if (byteQuery) {
                in.skip(1);
                if (in.data[in.pos] == 3) in.skip(3);
                in.skip(1);
            } else if (in.u8() != 0) {
                for (int names = in.u8(); names > 0; names--) in.string();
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
    static byte[] found(int type, QuoteBook book, String keyword, List<Integer> services) {
        Replies r = new Replies(type, 0, keyword);
        List<QuoteBook.Symbol> symbols = matching(book, keyword, services);
        r.u16(symbols.size());
        for (QuoteBook.Symbol s : symbols) r.u8(s.service).text(s.id).text(s.name);
        return r.bytes();
    }

    /**
     * Reply 80: the keyword, then per requested page (its id rounded down to the page: 49 and 50
     * are page 48, 65 and 66 page 64, 82 page 80) its symbols by category, at most the page's
     * count: an ETF is category 32, any other symbol 16; page 0 takes every category, another
     * page only its own id's.
     */
    static byte[] pages(QuoteBook book, String keyword, int[][] pages, List<List<Integer>> markets) {
        Replies r = new Replies(80, 0, keyword).u8(pages.length);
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
                for (QuoteBook.Symbol s : e.getValue()) r.u8(s.service).text(s.id).text(s.name);
            }
        }
        return r.bytes();
    }
}

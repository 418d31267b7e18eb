package standin.quote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Symbol lists: replies 17, 19 and 49, each u8 mode (1: symbols; 0: a menu of lists, only 10_W5 of WarrantLists), u16 n,
 * n x (pstring id, pstring name), keyed by the
 * list asked for (app.market.PacketDecoder reads them as SymbolListPacket).
 * <ul>
 * <li>17, a category (request 16, PacketBuilder.sendStockQuery: F3 svc 02 user16 key 00 ...) and
 * 19 (request 18, sendQuoteSetup: F1 10 0F 00 01 user16 key 00): the symbols of the data file whose
 * category is the key ("#071", or its number as the client's lists ask: "10_S1_24"), in file order;</li>
 * <li>49, a rank (request 48, sendPriceRequest: F1 svc 15 00 01 user16, u8 length + key, 00, the
 * board byte the key's ";n" gave, u32 count): the traded symbols of that board sorted by the
 * rank's measure, at most count of them, keyed by the key and its board again ("RK_Vol;2").
 * Boards: 1 all stocks (";1", and on services 22 and 21 HK's ";5" and the US stocks' ";6", answered
 * under those keys), 2 TSE, 3 OTC, 4 warrants, 5 ETF (";7"). Ranks computed: Vol and ETFVol (day volume),
 * Amt (turnover), Price (last price), UpPer and ETFUpPer (rising, by change percent), DownPer
 * and ETFDownPer (falling), UpL and DownL (at the limit price); the growth ranks RK_287UP and
 * RK_287DOWN are GrowthRankReplies'; any other rank needs data the file does not hold and is
 * answered empty.</li>
 * </ul>
 */
final class ListReplies implements Replies {

    @Override
    public boolean answer(Request r, Session session) throws IOException {
        if (r.startsWith(0xF3) && r.at(2) == 0x02) {
            r.seek(19);
            String key = r.cstring();
            int[] fields = new int[r.more() ? r.u8() : 0];   // the member fields asked (u8 k, k x u16)
            for (int i = 0; i < fields.length; i++)
                fields[i] = r.u16();
            if (!WarrantLists.answer(session, 17, r.service, key, fields))
                category(session, 17, r.service, key);
            return true;
        }
        if (r.startsWith(0xF1, 0x10, 0x0F)) {
            r.seek(21);
            category(session, 19, r.service, r.cstring());
            return true;
        }
        if (r.startsWith(0xF1) && r.at(2) == 0x15) {
            r.seek(21);
            String key = r.pstring();
            r.u8();
            int board = r.u8();
            long count = r.u32();
            rank(session, r.service, key, board, (int) Math.min(count, 500));
            return true;
        }
        return false;
    }

    private static void category(Session session, int type, int service, String key) throws IOException {
        if (WarrantLists.answer(session, type, service, key))   // 10_W1_ID ... 10_W5: the warrant lists
            return;
        if (WarrantTerms.answer(session, type, service, key))   // 10_R1_ID: a warrant's underlying
            return;
        List<QuoteBook.Symbol> list = new ArrayList<>();
        if (session.admitted)
            for (QuoteBook.Symbol s : session.book().category(key))
                if (s.service == service)
                    list.add(s);
        session.send(list(type, service, key, list));
    }

    private static void rank(Session session, int service, String key, int board, int count) throws IOException {
        // board 1 is also what HK's ";5" (service 22) and the US stocks' ";6" (21) send
        String suffix = board == 5 ? "7" : board == 1 && service == 21 ? "6" : board == 1 && service == 22 ? "5"
                : String.valueOf(board);
        List<QuoteBook.Symbol> list = new ArrayList<>();
        if (session.admitted)
            for (QuoteBook.Symbol s : session.book().symbols())
                if (s.service == service && !s.isIndex() && s.last() != 0 && onBoard(s, board))
                    list.add(s);
        String kind = key.startsWith("RK_") ? key.substring(3) : key;
        Comparator<QuoteBook.Symbol> order = null;
        switch (kind) {
            case "Vol":
            case "ETFVol":
                order = Comparator.comparingLong(s -> -s.today().volume());
                break;
            case "Amt":
                order = Comparator.comparingLong(s -> -s.today().amount());
                break;
            case "Price":
                order = Comparator.comparingLong(s -> -s.last());
                break;
            case "UpPer":
            case "ETFUpPer":
                list.removeIf(s -> s.change() <= 0);
                order = Comparator.comparingLong(s -> -s.changePercent());
                break;
            case "DownPer":
            case "ETFDownPer":
                list.removeIf(s -> s.change() >= 0);
                order = Comparator.comparingLong(QuoteBook.Symbol::changePercent);
                break;
            case "UpL":
                list.removeIf(s -> s.last() != s.limitUp());
                order = Comparator.comparingLong(s -> -s.today().volume());
                break;
            case "DownL":
                list.removeIf(s -> s.last() != s.limitDown());
                order = Comparator.comparingLong(s -> -s.today().volume());
                break;
            default:
                list.clear();
        }
        if (order != null)
            list.sort(order);
        if (list.size() > count)
            list = list.subList(0, count);
        session.send(list(49, service, key + ";" + suffix, list));
    }

    static boolean onBoard(QuoteBook.Symbol s, int board) {
        switch (board) {
            case 1: return s.board == QuoteBook.Board.TSE || s.board == QuoteBook.Board.OTC;
            case 2: return s.board == QuoteBook.Board.TSE;
            case 3: return s.board == QuoteBook.Board.OTC;
            case 4: return s.board == QuoteBook.Board.WRT;
            case 5: return s.board == QuoteBook.Board.ETF;
            default: return false;
        }
    }

    static Payload list(int type, int service, String key, List<QuoteBook.Symbol> symbols) {
        Payload p = new Payload(type, service, key).u8(1).u16(symbols.size());   // mode 1: a list of symbols
        for (QuoteBook.Symbol s : symbols)
            p.pstring(s.id).pstring(s.name);
        return p;
    }
}

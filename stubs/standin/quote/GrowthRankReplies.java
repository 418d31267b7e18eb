package standin.quote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The growth ranks (成長股's two tabs): reply 49 to a rank request (48, as ListReplies reads it)
 * for RK_287UP or RK_287DOWN: the symbols of the service and board asked for that the data file
 * gives a "probability" record, highest statistical probability of a rise (RK_287UP), resp. of a
 * fall (RK_287DOWN) first, at most count of them, keyed by the key and its board ("RK_287UP;1").
 * Named to come before ListReplies, which answers every other rank.
 */
final class GrowthRankReplies implements Replies {

    @Override
    public boolean answer(Request r, Session session) throws IOException {
        if (!r.startsWith(0xF1) || r.at(2) != 0x15)
            return false;
        r.seek(21);
        String key = r.pstring();
        int side = key.equals("RK_287UP") ? 0 : key.equals("RK_287DOWN") ? 1 : -1;
        if (side < 0)
            return false;
        r.u8();
        int board = r.u8();
        long count = r.u32();
        List<QuoteBook.Symbol> list = new ArrayList<>();
        QuoteBook book = session.book();
        if (session.admitted)
            for (QuoteBook.Symbol s : book.symbols())
                if (s.service == r.service && book.probability(s) != null && ListReplies.onBoard(s, board))
                    list.add(s);
        list.sort(Comparator.comparingDouble(s -> -book.probability(s)[side]));
        if (list.size() > count)
            list = list.subList(0, (int) count);
        session.send(ListReplies.list(49, r.service, key + ";" + (board == 5 ? "7" : String.valueOf(board)), list));
        return true;
    }
}

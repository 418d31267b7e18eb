package standin.quote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The US category lists (美股分類; the category request 16, PacketBuilder.sendStockQuery: F3 svc 02
 * user16 key 00 ...) get reply 17 under the key asked, as service 21 (the key's "15"), whatever
 * service asked (the category page asks 17 for its menu, the category's page 21 for its stocks):
 * <ul>
 * <li>"15_S0", the menu of the file's US categories (UsCategories): mode 0, per category its list
 * 15_S0_NUMBER and its name, in file order;</li>
 * <li>"15_S0_NUMBER", a category's stocks: mode 1, their ids and names, in file order.</li>
 * </ul>
 * Only an admitted login gets entries. Its name sorts before ListReplies, which answers the other
 * category keys.
 */
final class AmericanCategoryReplies implements Replies {

    @Override
    public boolean answer(Request r, Session session) throws IOException {
        if (!r.startsWith(0xF3) || r.at(2) != 0x02)
            return false;
        r.seek(19);
        String key = r.cstring();
        boolean menu = key.equals("15_S0");
        if (!menu && !key.startsWith("15_S0_"))
            return false;
        List<String[]> rows = new ArrayList<>();
        if (session.admitted)
            for (QuoteBook.Symbol s : session.book().symbols()) {
                int number = UsCategories.number(s);
                if (menu && number > 0)
                    rows.add(new String[] {"15_S0_" + number, s.name});
                else if (!menu && s.service == 21 && !s.isIndex() && key.equals("15_S0_" + number(s.category)))
                    rows.add(new String[] {s.id, s.name});
            }
        Payload p = new Payload(17, 21, key).u8(menu ? 0 : 1).u16(rows.size());
        for (String[] row : rows)
            p.pstring(row[0]).pstring(row[1]);
        session.send(p);
        return true;
    }

    /** "#C001" -> 1, -1 for any other category id. */
    private static int number(String category) {
        return category.matches("#C\\d{3}") ? Integer.parseInt(category.substring(2)) : -1;
    }
}

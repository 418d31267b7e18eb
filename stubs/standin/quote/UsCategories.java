package standin.quote;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The US categories of the quote stand-in (stands in for the quote service's 美股分類 lists), from
 * the data file's "uscategory NUMBER NAME..." records. Category NUMBER is the index symbol "#C" and
 * NUMBER in three digits (1: #C001) of service 21, named NAME; its stocks are the service-21
 * symbols whose CATEGORY is that id, in file order. The client lists the categories as 15_S0_NUMBER
 * (list 15_S0, AmericanCategoryReplies) and quotes each as its index.
 *
 * The index is price-weighted: a day's reference is the sum of its stocks' references, and it
 * trades whenever one of them trades, at the sum of their last prices that day (a stock's
 * reference before its first trade), with that trade's volume. Its turnover (field 1829) is
 * its stocks' turnover summed.
 */
final class UsCategories {

    private UsCategories() {
    }

    /** The index id of category NUMBER: "#C001" for 1. */
    static String id(int number) {
        return String.format("#C%03d", number);
    }

    /** The category number of a US category's index, 0 for any other symbol. */
    static int number(QuoteBook.Symbol s) {
        return s.service == 21 && s.isIndex() && s.id.matches("#C\\d{3}") ? Integer.parseInt(s.id.substring(2)) : 0;
    }

    /** The day's turnover in hundredths: a category's stocks' summed, else the symbol's own. */
    static long turnover(QuoteBook.Symbol s) {
        if (s.members.isEmpty())
            return s.today().amount();
        long sum = 0;
        for (QuoteBook.Symbol m : s.members)
            sum += m.today().amount();
        return sum;
    }

    /** Adds each record's index (fields: "uscategory", NUMBER, NAME) to the symbols, after them. */
    static void build(List<String[]> records, Map<String, QuoteBook.Symbol> symbols, int date) {
        for (String[] f : records) {
            String id = id(Integer.parseInt(f[1]));
            List<QuoteBook.Symbol> members = new ArrayList<>();
            TreeSet<Integer> dates = new TreeSet<>();
            dates.add(date);
            for (QuoteBook.Symbol s : symbols.values())
                if (s.service == 21 && s.category.equals(id)) {
                    members.add(s);
                    for (QuoteBook.Day d : s.days) dates.add(d.date);
                }
            List<QuoteBook.Day> days = new ArrayList<>();
            for (int d : dates) {
                if (d > date) continue;
                long[] last = new long[members.size()];
                long level = 0;
                List<long[]> trades = new ArrayList<>();      // {time, stock, price, volume}
                for (int k = 0; k < members.size(); k++) {
                    last[k] = reference(members.get(k), d);
                    level += last[k];
                    for (QuoteBook.Day day : members.get(k).days)
                        if (day.date == d)
                            for (QuoteBook.Trade t : day.trades) trades.add(new long[] {t.time, k, t.price, t.volume});
                }
                long reference = level;
                trades.sort((a, b) -> Long.compare(a[0], b[0]));
                List<QuoteBook.Trade> index = new ArrayList<>();
                for (long[] t : trades) {
                    level += t[2] - last[(int) t[1]];
                    last[(int) t[1]] = t[2];
                    index.add(new QuoteBook.Trade((int) t[0], level, t[3]));
                }
                days.add(new QuoteBook.Day(d, reference, index));
            }
            QuoteBook.Symbol category = new QuoteBook.Symbol(21, id, QuoteBook.Board.IDX, "", f[2], days);
            category.members.addAll(members);
            symbols.put(id, category);
        }
    }

    /** A stock's reference on day d: that day's, else its last close before d, else its first reference. */
    private static long reference(QuoteBook.Symbol s, int d) {
        long ref = s.days.get(0).reference;
        for (QuoteBook.Day day : s.days) {
            if (day.date == d) return day.reference;
            if (day.date > d) break;
            ref = day.close();
        }
        return ref;
    }
}

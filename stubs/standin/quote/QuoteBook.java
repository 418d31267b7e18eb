package standin.quote;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The quote stand-in's data (stands in for the quote service's market and account data): the
 * accounts and the symbols with their trades, read from the plain-text data file given to
 * QuoteServer. Every reply of the stand-in is computed from this book.
 *
 * <pre>
 * # a comment: a line starting with "# " (hash, space); empty lines are skipped
 * date 20240315                        the trading day of trades that follow no "day" line
 * account USERID OUTCOME               OUTCOME: granted | trial | expired | forced | refused
 * category KEY CODE                    (optional) the number of category list KEY ("#071" 24): the
 *                                      category code (field 50) of its symbols in the symbol file
 * symbol SERVICE ID BOARD CATEGORY REFERENCE NAME...
 *                                      SERVICE: the service id (16: Taiwan stocks and indices,
 *                                      101: world indices, 21: US stocks,
 *                                      1: futures, 109: options, 122: emerging stocks,
 *                                      105: industry indices, the home page's 產業強弱)
 *                                      BOARD: TSE | OTC | ETF | IDX | WRT (a warrant; ranks sort per board)
 *                                      CATEGORY: the category list the symbol is in ("#071"),
 *                                      "-" for none; REFERENCE: the reference price before the
 *                                      first day; NAME: the rest of the line
 * day 20240314                         the trading day of the symbol's trades that follow
 * trade HHMMSS PRICE VOLUME            one trade of the symbol above, in time order
 * headline SERVICE YYYYMMDD HHMMSS TITLE...
 *                                      a headline of the quote service's news (US: 46, 53;
 *                                      週刊: 54); the headlines are numbered 1, 2 ... in time order
 * story TEXT...                        a paragraph of the story of the headline above
 * issuer CODE NAME...                  a warrant issuer: its warrants are the list 10_W5_CODE, and
 *                                      10_W5 lists the issuers (a menu, in file order)
 * warrant UNDERLYING LIST ISSUER       (after a symbol line of board WRT, the warrant board 4) the
 *                                      warrant's underlying symbol id, the list 1 to 4 of that
 *                                      underlying it is in (10_W1_UNDERLYING ... 10_W4_UNDERLYING,
 *                                      the client's four warrant lists of an underlying) and the
 *                                      CODE of its issuer line
 * topics N...                          the topics of the headline above (週刊, service 54: its tabs
 *                                      1 焦點話題, 2 產業脈動, 3 專家專欄, 4 國際焦點)
 * uscategory NUMBER NAME...            a US category (美股分類): the service-21 index #C001 for
 *                                      NUMBER 1, of the US stocks whose CATEGORY is that id
 *                                      (see UsCategories)
 * probability SERVICE ID UP DOWN       the symbol's statistical probability (percent) of a rise
 *                                      and of a fall (the growth ranks RK_287UP, RK_287DOWN; the
 *                                      quote fields 287 and 280, see QuoteReplies)
 * figures ID YYYYMMDD FOREIGN_BUY FOREIGN_SELL TRUST_BUY TRUST_SELL DEALER_BUY DEALER_SELL
 *         MARGIN_BUY MARGIN_SELL MARGIN_BALANCE SHORT_SELL SHORT_BUY SHORT_BALANCE
 *                                      a day's figures of the symbol ID, in lots: the three
 *                                      investors' buys and sells and the margin and short
 *                                      trading (the fields 1769 1770, 1784 1785, 1780 1781,
 *                                      1728 1729 1730, 1733 1734 1735 of reply 37)
 * event ID YYYYMMDD TYPE               an event on the symbol's calendar (TYPE 0 IPO, 1 delisting,
 *                                      2 shareholders' meeting, 3 ex-dividend, 4 capital change
 *                                      listed, 5 directors' pledges, 6 buyback, 7 domestic and
 *                                      8 foreign investor conference, 9 monthly revenue report)
 * oddlot ID PRICE BID ASK VOLUME      the symbol's after-hours odd-lot trading on the current
 *                                      day: the last match's price, the best bid and ask, the
 *                                      volume in shares (quote fields 657 to 660; 656 is the
 *                                      price's change from the day's close)
 * terms ID STRIKE RATIO EXPIRY [BARRIER]
 *                                      the terms of the warrant ID (its 權證資訊, WarrantTerms): the
 *                                      strike price, the exercise ratio (underlying shares per
 *                                      warrant, e.g. 0.1), the expiry date YYYYMMDD and, for a bull
 *                                      or bear warrant, its barrier price; its underlying is the
 *                                      warrant line's (the list 10_R1_ID)
 * offering YYYYMMDD CODE PRICE NAME... a public offering (承銷公告): its lottery date, the stock's
 *                                      code, the offering price and the stock's name (Offering)
 * menu SERVICE KEY ENTRY NAME...       (optional) the list KEY of SERVICE is a menu of lists (a
 *                                      category page's reply mode 0): ENTRY, named NAME, is its
 *                                      next entry, a list asked under SERVICE too
 * list KEY ID...                       (optional) the symbols ID... are in the list KEY too (after
 *                                      those whose CATEGORY is KEY, in this order)
 * industry ID PARENT NAME...           (optional) a node of the industry tree (section 98 of service
 *                                      105): PARENT the node it is under, "-" for a top-level
 *                                      industry; its stocks are the list ID (CATEGORY or list lines)
 * </pre>
 * CategoryReplies answers the menu, list and industry records.
 *
 * The Taiwan indices #001 and #026 also count today's stocks up, down and flat (countStocks).
 *
 * Prices are kept in hundredths (two decimals). A day's reference price is the previous day's
 * close (the symbol line's REFERENCE for its first day); the symbol's current day is the file's
 * "date" (a symbol without trades that day keeps its last close as reference and has no trade).
 */
public final class QuoteBook {

    /** How the quote server answers a login. */
    public enum Outcome { GRANTED, TRIAL, EXPIRED, FORCED, REFUSED }

    /** The board a symbol trades on; ranks sort the symbols of one board. */
    public enum Board { TSE, OTC, ETF, IDX, WRT }

    public static final class Account {
        public final String userId;
        public final Outcome outcome;

        Account(String userId, Outcome outcome) {
            this.userId = userId;
            this.outcome = outcome;
        }
    }

    public static final class Trade {
        /** hhmmss */
        public final int time;
        /** hundredths */
        public final long price;
        public final long volume;

        Trade(int time, long price, long volume) {
            this.time = time;
            this.price = price;
            this.volume = volume;
        }
    }

    /** One trading day of a symbol. */
    public static final class Day {
        /** yyyymmdd */
        public final int date;
        /** hundredths: the previous day's close, or the symbol line's reference for the first day */
        public final long reference;
        public final List<Trade> trades;

        Day(int date, long reference, List<Trade> trades) {
            this.date = date;
            this.reference = reference;
            this.trades = Collections.unmodifiableList(trades);
        }

        public boolean hasTrades() {
            return !trades.isEmpty();
        }

        public long open() {
            return trades.isEmpty() ? 0 : trades.get(0).price;
        }

        /** The last trade's price, the reference when the day has no trade. */
        public long close() {
            return trades.isEmpty() ? reference : trades.get(trades.size() - 1).price;
        }

        public long high() {
            long h = 0;
            for (Trade t : trades) h = Math.max(h, t.price);
            return h;
        }

        public long low() {
            long l = 0;
            for (Trade t : trades) l = l == 0 ? t.price : Math.min(l, t.price);
            return l;
        }

        public long volume() {
            long v = 0;
            for (Trade t : trades) v += t.volume;
            return v;
        }

        /** The turnover in hundredths (price times volume summed). */
        public long amount() {
            long a = 0;
            for (Trade t : trades) a += t.price * t.volume;
            return a;
        }

        /** hhmmss of the last trade, 0 without trades. */
        public int time() {
            return trades.isEmpty() ? 0 : trades.get(trades.size() - 1).time;
        }
    }

    /** A headline of the quote service's news and its story. */
    public static final class Headline {
        public final int service;
        /** yyyymmdd, hhmmss */
        public final int date, time;
        public final String title;
        public final List<String> story = new ArrayList<>();
        public final List<Integer> topics = new ArrayList<>();
        /** Its number among the book's headlines: 1 for the earliest. */
        public int number;

        Headline(int service, int date, int time, String title) {
            this.service = service;
            this.date = date;
            this.time = time;
            this.title = title;
        }
    }

    public static final class Symbol {
        public final int service;
        public final String id;
        public final Board board;
        /** The category id, "" for none. */
        public final String category;
        public final String name;
        /** All days in date order; the last one is the book's current day. */
        public final List<Day> days;
        /** An index's stocks up, down and flat today (see countStocks), 0 for the others. */
        public final long[] counts = new long[3];
        /** A US category's stocks (UsCategories), empty for the others. */
        public final List<Symbol> members = new ArrayList<>();
        /** The symbol's figures, event and oddlot lines (their fields after the record's name), by record name. */
        public final Map<String, List<String[]>> records = new LinkedHashMap<>();

        Symbol(int service, String id, Board board, String category, String name, List<Day> days) {
            this.service = service;
            this.id = id;
            this.board = board;
            this.category = category;
            this.name = name;
            this.days = Collections.unmodifiableList(days);
        }

        public boolean isIndex() {
            return board == Board.IDX;
        }

        public Day today() {
            return days.get(days.size() - 1);
        }

        public long reference() {
            return today().reference;
        }

        /** The last trade price of the current day, 0 without a trade. */
        public long last() {
            return today().hasTrades() ? today().close() : 0;
        }

        /** Last minus reference, 0 without a trade. */
        public long change() {
            return today().hasTrades() ? today().close() - today().reference : 0;
        }

        /** The change in hundredths of a percent (1.23% is 123), 0 without a trade. */
        public long changePercent() {
            long ref = reference();
            return ref == 0 ? 0 : Math.round(change() * 10000.0 / ref);
        }

        /** The highest price of the day: reference plus 10%, down to a tick; 0 for an index. */
        public long limitUp() {
            if (isIndex()) return 0;
            long raw = reference() * 110 / 100;
            return raw - raw % tick(raw);
        }

        /** The lowest price of the day: reference minus 10%, up to a tick; 0 for an index. */
        public long limitDown() {
            if (isIndex()) return 0;
            long raw = (reference() * 90 + 99) / 100;
            long t = tick(raw);
            return raw % t == 0 ? raw : raw + t - raw % t;
        }

        /** Average size of the day's trades, at least 1. */
        public long averageTradeVolume() {
            Day d = today();
            return d.trades.isEmpty() ? 1 : Math.max(1, d.volume() / d.trades.size());
        }

        /**
         * The five bid levels (the rule the stand-in states): the best bid is the last price, each
         * further level one tick lower, none below the limit-down price; the size at level k (1 to
         * 5) is k times the average trade size of the day. No levels without a trade or for an
         * index. Each entry is {price, size}.
         */
        public List<long[]> bids() {
            List<long[]> levels = new ArrayList<>();
            if (isIndex() || last() == 0) return levels;
            long p = last();
            for (int k = 1; k <= 5 && p >= limitDown() && p > 0; k++) {
                levels.add(new long[] {p, k * averageTradeVolume()});
                p -= tick(p - 1);
            }
            return levels;
        }

        /**
         * The five ask levels: the best ask is one tick above the last price, each further level
         * one tick higher, none above the limit-up price; sizes as for the bids.
         */
        public List<long[]> asks() {
            List<long[]> levels = new ArrayList<>();
            if (isIndex() || last() == 0) return levels;
            long p = last() + tick(last());
            for (int k = 1; k <= 5 && p <= limitUp(); k++) {
                levels.add(new long[] {p, k * averageTradeVolume()});
                p += tick(p);
            }
            return levels;
        }

        /** The price step above a price (Taiwan stock ticks); 1 hundredth for an index. */
        public long tick(long price) {
            if (isIndex() || price < 1000) return 1;
            if (price < 5000) return 5;
            if (price < 10000) return 10;
            if (price < 50000) return 50;
            if (price < 100000) return 100;
            return 500;
        }
    }

    private final int date;
    private final Map<String, Account> accounts;
    private final Map<String, Symbol> symbols;
    private final Map<String, Integer> categoryCodes;
    private final List<Headline> headlines;
    /** Per warrant's symbol id its warrant line's fields (UNDERLYING, LIST, ISSUER), in file order. */
    final Map<String, String[]> warrants = new LinkedHashMap<>();
    /** Per issuer CODE its name, in file order. */
    final Map<String, String> issuers = new LinkedHashMap<>();
    /** A symbol's up and down probability (percent), by "SERVICE ID". */
    private final Map<String, double[]> probabilities = new LinkedHashMap<>();
    /** The file's offerings in date order. */
    final List<Offering> offerings = new ArrayList<>();

    private QuoteBook(int date, Map<String, Account> accounts, Map<String, Symbol> symbols,
                      Map<String, Integer> categoryCodes, List<Headline> headlines) {
        this.date = date;
        this.accounts = Collections.unmodifiableMap(accounts);
        this.symbols = Collections.unmodifiableMap(symbols);
        this.categoryCodes = Collections.unmodifiableMap(categoryCodes);
        this.headlines = headlines;
    }

    /** A service's headlines in number order (time order). */
    public List<Headline> headlines(int service) {
        List<Headline> out = new ArrayList<>();
        for (Headline h : headlines)
            if (h.service == service) out.add(h);
        return out;
    }

    /** A symbol's category code: 0 for an index, its category's number, null when the file gives none. */
    public Integer categoryCode(Symbol s) {
        return s.isIndex() ? Integer.valueOf(0) : categoryCodes.get(s.category);
    }

    /** A symbol's statistical {up, down} probability in percent, null when the file gives none. */
    public double[] probability(Symbol s) {
        return probabilities.get(s.service + " " + s.id);
    }

    /** yyyymmdd of the current trading day. */
    public int date() {
        return date;
    }

    /** The account of a user id, null when the file does not name it. */
    public Account account(String userId) {
        return accounts.get(userId);
    }

    /** The symbols in file order. */
    public List<Symbol> symbols() {
        return new ArrayList<>(symbols.values());
    }

    public Symbol symbol(String id) {
        return symbols.get(id);
    }

    /** The services the file's symbols belong to, in file order. */
    public List<Integer> services() {
        List<Integer> out = new ArrayList<>();
        for (Symbol s : symbols.values())
            if (!out.contains(s.service)) out.add(s.service);
        return out;
    }

    /** The category ids in file order. */
    public List<String> categories() {
        List<String> out = new ArrayList<>();
        for (Symbol s : symbols.values())
            if (!s.category.isEmpty() && !out.contains(s.category)) out.add(s.category);
        return out;
    }

    /**
     * The symbols of a category in file order (empty for an unknown one), asked for by its id
     * ("#071") or as the client's category lists ask, by its number in the symbol file ("10_S1_24":
     * S1 the listed symbols, S2 those of OTC, 24 the number its category line gives).
     */
    public List<Symbol> category(String category) {
        List<Symbol> out = new ArrayList<>();
        for (Symbol s : symbols.values()) {
            Integer code = s.isIndex() ? null : categoryCodes.get(s.category);
            String listKey = code == null ? null : "10_S" + (s.board == Board.OTC ? 2 : 1) + "_" + code;
            if (s.category.equals(category) || category.equals(listKey)) out.add(s);
        }
        return out;
    }

    /** The menu, list and industry lines in file order, split into their fields (the NAME of a menu
     * or industry line kept whole as the last one); CategoryReplies reads them. */
    final List<String[]> categoryRecords = new ArrayList<>();

    /** When the data file was last changed (ms since 1970), 0 for a book not read from a file. */
    long modified;

    public static QuoteBook load(Path file) throws IOException {
        long modified = Files.getLastModifiedTime(file).toMillis();
        QuoteBook book = parse(Files.readAllLines(file, StandardCharsets.UTF_8));
        book.modified = modified;
        return book;
    }

    /** Reads the lines of a data file; a malformed line throws with its line number. */
    public static QuoteBook parse(List<String> lines) {
        int date = 0;
        Map<String, Account> accounts = new LinkedHashMap<>();
        Map<String, Integer> categoryCodes = new LinkedHashMap<>();
        // per symbol: its symbol line, and its trades per day (day 0: before any "day" line)
        Map<String, String[]> heads = new LinkedHashMap<>();
        Map<String, Map<Integer, List<Trade>>> trades = new LinkedHashMap<>();
        Map<Integer, List<Trade>> days = null;
        List<Trade> current = null;
        List<Headline> headlines = new ArrayList<>();
        Map<String, String[]> warrants = new LinkedHashMap<>();
        Map<String, String> issuers = new LinkedHashMap<>();
        String symbolId = null;
        List<String[]> usCategories = new ArrayList<>();
        Map<String, double[]> probabilities = new LinkedHashMap<>();
        Map<String, Map<String, List<String[]>>> records = new LinkedHashMap<>();
        List<Offering> offerings = new ArrayList<>();
        List<String[]> categoryRecords = new ArrayList<>();
        int n = 0;
        for (String raw : lines) {
            n++;
            String line = raw.trim();
            if (line.isEmpty() || line.equals("#") || line.startsWith("# "))
                continue;
            String[] f = line.split("\\s+");
            try {
                switch (f[0]) {
                    case "date":
                        need(f, 2);
                        date = Integer.parseInt(f[1]);
                        break;
                    case "account":
                        need(f, 3);
                        accounts.put(f[1], new Account(f[1], Outcome.valueOf(f[2].toUpperCase())));
                        break;
                    case "category":
                        need(f, 3);
                        categoryCodes.put(f[1], Integer.parseInt(f[2]));
                        break;
                    case "symbol":
                        need(f, 7);
                        Board.valueOf(f[3].toUpperCase());
                        price(f[5]);
                        heads.put(f[2], f);
                        symbolId = f[2];
                        days = new LinkedHashMap<>();
                        trades.put(f[2], days);
                        current = null;
                        break;
                    case "day":
                        need(f, 2);
                        if (days == null) throw new IllegalArgumentException("day before any symbol");
                        current = days.computeIfAbsent(Integer.parseInt(f[1]), k -> new ArrayList<>());
                        break;
                    case "trade":
                        need(f, 4);
                        if (days == null) throw new IllegalArgumentException("trade before any symbol");
                        if (current == null) current = days.computeIfAbsent(0, k -> new ArrayList<>());
                        current.add(new Trade(Integer.parseInt(f[1]), price(f[2]), Long.parseLong(f[3])));
                        break;
                    case "headline":
                        need(f, 5);
                        headlines.add(new Headline(Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                                Integer.parseInt(f[3]), line.split("\\s+", 5)[4]));
                        break;
                    case "story":
                        need(f, 2);
                        if (headlines.isEmpty()) throw new IllegalArgumentException("story before any headline");
                        headlines.get(headlines.size() - 1).story.add(line.split("\\s+", 2)[1]);
                        break;
                    case "issuer":
                        need(f, 3);
                        issuers.put(f[1], line.split("\\s+", 3)[2]);
                        break;
                    case "warrant":
                        need(f, 4);
                        if (symbolId == null) throw new IllegalArgumentException("warrant before any symbol");
                        warrants.put(symbolId, new String[] {f[1], f[2], f[3]});
                        break;
                    case "topics":
                        need(f, 2);
                        if (headlines.isEmpty()) throw new IllegalArgumentException("topics before any headline");
                        for (int i = 1; i < f.length; i++)
                            headlines.get(headlines.size() - 1).topics.add(Integer.parseInt(f[i]));
                        break;
                    case "uscategory":
                        need(f, 3);
                        Integer.parseInt(f[1]);
                        usCategories.add(line.split("\\s+", 3));
                        break;
                    case "probability":
                        need(f, 5);
                        probabilities.put(f[1] + " " + f[2], new double[] {Double.parseDouble(f[3]), Double.parseDouble(f[4])});
                        break;
                    case "figures":
                    case "event":
                    case "oddlot":
                        need(f, f[0].equals("figures") ? 15 : f[0].equals("event") ? 4 : 6);
                        for (int i = 2; i < f.length; i++) price(f[i]);
                        records.computeIfAbsent(f[1], k -> new LinkedHashMap<>())
                                .computeIfAbsent(f[0], k -> new ArrayList<>()).add(java.util.Arrays.copyOfRange(f, 2, f.length));
                        break;
                    case "terms":
                        need(f, 5);
                        for (int i = 2; i < f.length; i++) price(f[i]);
                        records.computeIfAbsent(f[1], k -> new LinkedHashMap<>())
                                .computeIfAbsent(f[0], k -> new ArrayList<>()).add(java.util.Arrays.copyOfRange(f, 2, f.length));
                        break;
                    case "offering":
                        offerings.add(Offering.parse(line));
                        break;
                    case "menu":
                        need(f, 5);
                        Integer.parseInt(f[1]);
                        categoryRecords.add(line.split("\\s+", 5));
                        break;
                    case "list":
                        need(f, 3);
                        categoryRecords.add(f);
                        break;
                    case "industry":
                        need(f, 4);
                        categoryRecords.add(line.split("\\s+", 4));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown record " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("line " + n + ": " + e.getMessage(), e);
            }
        }
        if (date == 0) throw new IllegalArgumentException("no date line");
        Map<String, Symbol> symbols = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> e : heads.entrySet())
            symbols.put(e.getKey(), build(e.getValue(), date, trades.get(e.getKey())));
        for (Map.Entry<String, Map<String, List<String[]>>> e : records.entrySet()) {
            if (!symbols.containsKey(e.getKey()))
                throw new IllegalArgumentException("figures, event or oddlot of an unknown symbol " + e.getKey());
            symbols.get(e.getKey()).records.putAll(e.getValue());
        }
        countStocks(symbols.values(), "#001", Board.TSE);
        countStocks(symbols.values(), "#026", Board.OTC);
        UsCategories.build(usCategories, symbols, date);
        headlines.sort(java.util.Comparator.comparingLong(h -> h.date * 1000000L + h.time));
        for (int i = 0; i < headlines.size(); i++)
            headlines.get(i).number = i + 1;
        QuoteBook book = new QuoteBook(date, accounts, symbols, categoryCodes, headlines);
        book.warrants.putAll(warrants);
        book.issuers.putAll(issuers);
        book.probabilities.putAll(probabilities);
        offerings.sort(java.util.Comparator.comparingInt(o -> o.date));
        book.offerings.addAll(offerings);
        book.categoryRecords.addAll(categoryRecords);
        return book;
    }

    private static Symbol build(String[] f, int date, Map<Integer, List<Trade>> byDate) {
        // trades before any "day" line belong to the file's date
        List<Trade> undated = byDate.remove(0);
        if (undated != null) byDate.computeIfAbsent(date, k -> new ArrayList<>()).addAll(0, undated);
        byDate.putIfAbsent(date, new ArrayList<>());
        List<Integer> dates = new ArrayList<>(byDate.keySet());
        Collections.sort(dates);
        List<Day> days = new ArrayList<>();
        long ref = price(f[5]);
        for (int d : dates) {
            if (d > date) continue;
            Day day = new Day(d, ref, byDate.get(d));
            days.add(day);
            ref = day.close();
        }
        StringBuilder name = new StringBuilder(f[6]);
        for (int i = 7; i < f.length; i++) name.append(' ').append(f[i]);
        String category = f[4].equals("-") ? "" : f[4];
        return new Symbol(Integer.parseInt(f[1]), f[2], Board.valueOf(f[3].toUpperCase()), category,
                name.toString(), days);
    }

    /**
     * The counts the home page reads from a Taiwan index (service 16): the stocks of its board
     * (#001: TSE, ETFs apart as the client's ranks keep them; #026: OTC) whose last trade today is
     * above, below or at their reference; a stock without a trade today is not counted.
     */
    private static void countStocks(Iterable<Symbol> symbols, String index, Board board) {
        Symbol idx = null;
        for (Symbol s : symbols)
            if (s.service == 16 && s.id.equals(index)) idx = s;
        if (idx == null) return;
        for (Symbol s : symbols)
            if (s.service == 16 && s.board == board && s.today().hasTrades())
                idx.counts[s.change() > 0 ? 0 : s.change() < 0 ? 1 : 2]++;
    }

    private static void need(String[] f, int count) {
        if (f.length < count)
            throw new IllegalArgumentException(f[0] + " needs " + (count - 1) + " fields");
    }

    /** "580", "580.5", "17500.25" to hundredths. */
    static long price(String text) {
        return Math.round(Double.parseDouble(text) * 100);
    }
}

package standin.quote;

/**
 * A public offering of the quote file (stands in for the quote service's 承銷公告 table, the string
 * table 78 the client's app.stock.query.StockQueryParser asks for): the record
 * {@code offering YYYYMMDD CODE PRICE NAME...}, its lottery date, the stock's code, the offering
 * price and the stock's name (the rest of the line).
 */
final class Offering {
    /** yyyymmdd */
    final int date;
    final String code;
    /** hundredths */
    final long price;
    final String name;

    private Offering(int date, String code, long price, String name) {
        this.date = date;
        this.code = code;
        this.price = price;
        this.name = name;
    }

    /** The fields of an "offering" line. */
    static Offering parse(String line) {
        String[] f = line.split("\\s+", 5);
        if (f.length < 5)
            throw new IllegalArgumentException("offering needs 4 fields");
        return new Offering(Integer.parseInt(f[1]), f[2], QuoteBook.price(f[3]), f[4]);
    }
}

/*
 * Holds bid, ask, last, mark and limit prices, each with a float spread, plus a count and an index
 * that start at 0 and -1.
 */
package app.market.model;

public class PriceRange {

    public int count;

    public int index;

    public double bidPrice;

    public float bidSpread;

    public double askPrice;

    public float askSpread;

    public double lastPrice;

    public float lastSpread;

    public double markPrice;

    public float markSpread;

    public double limitPrice;

    public float limitSpread;

    public PriceRange() {
        count = 0;

        index = -1;
        lastPrice = bidPrice = askPrice = markPrice = limitPrice = 0.0;
        bidSpread = askSpread = limitSpread = markSpread = lastSpread = 0.0f;
    }

    /**
     * limitPrice is left out of the comparison; for example bid 10, ask 11, last 12 and mark 9
     * give 12.
     */
    public double maxPrice() {
        double price;

        price = (bidPrice > askPrice ? bidPrice : askPrice);
        price = (lastPrice > price ? lastPrice : price);

        return (markPrice > price ? markPrice : price);
    }

    /**
     * Also skips limitPrice; the same example gives 9, and with every price at its 0.0 default the
     * result is 0.0.
     */
    public double minPrice() {
        double price;

        price = (bidPrice < lastPrice ? bidPrice : lastPrice);
        price = (askPrice < price ? askPrice : price);

        return (markPrice < price ? markPrice : price);
    }

}

/*
 * A plain holder of quote and layout values as public mutable fields, each starting at zero, an
 * empty string or false, with two helpers that scan the bid, ask, high and low prices for their
 * extremes.
 */
package melreRen.fragment.QuoteTendencyview;

public class PriceStats {

    public int volumeA = 0;
    public int volumeB = 0;
    public int volumeC = 0;
    public double bidPrice = 0;
    public float bidSize = 0;
    public double askPrice = 0;
    public float askSize = 0;
    public double highPrice = 0;
    public float highSize = 0;
    public double lowPrice = 0;
    public float lowSize = 0;
    public double openPrice = 0;
    public float openSize = 0;
    public double closePrice = 0;
    public String statusText = "";
    public double changePrice = 0;
    public double changeRate = 0;
    public double totalValue = 0;
    public double averagePrice = 0;
    public double turnoverRate = 0;
    public double limitUp = 0;
    public double limitDown = 0;
    public double referencePrice = 0;
    public double settlementPrice = 0;
    public boolean suspended = false;
    public float widthRatio = 0;
    public float heightRatio = 0;
    public float marginLeft = 0;
    public float marginRight = 0;
    public float marginTop = 0;
    public float marginBottom = 0;
    public float scaleFactor = 0;
    public boolean flagged = false;



    /**
     * Starts from askPrice and keeps the largest of the four prices; an unset price stays 0, so it
     * only wins when every price is 0 or negative.
     */
    public double getHighestPrice() {
        double max = askPrice;
        if (bidPrice > max) max = bidPrice;
        if (highPrice > max) max = highPrice;
        if (lowPrice > max) max = lowPrice;
        return max;
    }

    /**
     * Starts from highPrice and keeps the smallest of the four prices; unset fields stay 0, so
     * with bid 10, ask 11, high 12 and low 0 the result is 0 rather than 10.
     */
    public double getLowestPrice() {
        double min = highPrice;
        if (bidPrice < min) min = bidPrice;
        if (askPrice < min) min = askPrice;
        if (lowPrice < min) min = lowPrice;
        return min;
    }

}

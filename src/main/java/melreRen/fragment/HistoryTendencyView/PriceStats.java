/*
 * Stores one bar's open, high, low, close and last prices, each with a float scale, plus kind and
 * style codes; the two methods find the extremes of open, high, low and close only.
 */
package melreRen.fragment.HistoryTendencyView;

public class PriceStats
{
	public int kind = 0;
	public int style = 0;
	public double open = 0.0;
	public float openScale = 0.0f;
	public double high = 0.0;
	public float highScale = 0.0f;
	public double low = 0.0;
	public float lowScale = 0.0f;
	public double close = 0.0;
	public float closeScale = 0.0f;
	public double last = 0.0;
	public float lastScale = 0.0f;

	/**
	 * Starts from high and lets any larger value replace it, e.g. high 4, open 5, close 6 returns
	 * 6; last is never compared.
	 */
	public double getMaxPrice()
	{
		double max_price = this.high;
		if (this.open > max_price)
			max_price = this.open;
		if (this.low > max_price)
			max_price = this.low;
		if (this.close > max_price)
			max_price = this.close;
		return max_price;
	}

	public double getMinPrice()
	{
		double min_price = this.low;
		if (this.open < min_price)
			min_price = this.open;
		if (this.high < min_price)
			min_price = this.high;
		if (this.close < min_price)
			min_price = this.close;
		return min_price;
	}
}

/*
 * Builds one value series aligned with the chart's bars. Each bar's field 32, cast to int, is
 * matched against the index of the items loaded from ExtraDataStore under key 241. loadSettings
 * fetches the lists and rebuilds the series. buildValueText formats the value at one bar, and
 * computeRange and drawOverlay read the same series. clearNoData sets the noData flag from the
 * symbol's period and resets all three store keys.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.chart.ChartSettings;
import app.chart.DoubleSeries;
import app.chart2.Panel;

import com.midero.aBkManager.symbol.IndexedItem;

import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BrokerProfitRateIndicator extends AbstractChart {

	private ArrayList<IndexedItem> primarySymbols = new ArrayList<IndexedItem>();
	private ArrayList<IndexedItem> secondarySymbols = new ArrayList<IndexedItem>();
	private ArrayList<IndexedItem> tertiarySymbols = new ArrayList<IndexedItem>();

	private final int primaryKey = 454;
	private final int secondaryKey = 461;
	private final int tertiaryKey = 241;

	private final DoubleSeries rateSeries = new DoubleSeries();

	public BrokerProfitRateIndicator(Canvas axisCanvas, Canvas valueCanvas, Context context) {
		super(axisCanvas, valueCanvas, context);
	}

	private void updateRateSeries() {
		rateSeries.clear();
		
		// Linear scan for every bar, so the cost grows with bars times items; when several items
		// share an index, the first one wins.
		int len = tertiarySymbols.size();
		
		// for each data index of specific period
		for (int i = 0; i < symbolData.getCount(); ++i) {
			
			// Truncation to int means the bar field must hold whole numbers to match an item index
			// exactly.
			int currentTime = (int) getValue(i, 32);

			boolean found = false;
			
			for (int j = 0; j < len; j++) {
				int tmpTime = tertiarySymbols.get(j).index;
				if (tmpTime == currentTime) {
					rateSeries.add(tertiarySymbols.get(j).item.value);
					found = true;
					break;
				}
			}
			
			if (!found) { //無對應資料，設為極小值，顯示時以 - 表示
				// Double.MIN_VALUE is the smallest positive double, not a negative number;
				// buildValueText compares against this exact value to print "-".
				rateSeries.add(Double.MIN_VALUE);
			}
		}
	}

	@Override
	public ChartSettings createAxisConfig() {
		ChartSettings ret = new ChartSettings();
		ret.precision = 3;
		return ret;
	}

	@Override
	public double getValueAt(int index) {
		return rateSeries.get(index);
	}

	@Override
	public SpannableStringBuilder buildInfoText() {

		// Shows the newest bar; with no bars the index is -1 and the result is null.
		return buildValueText(symbolData.getCount() - 1);
	}

	@Override
	public SpannableStringBuilder buildValueText(int index) {
		if (index == -1) {
			return null;
		}

		SpannableStringBuilder data = new SpannableStringBuilder("");

		int newPrecision = axisConfig.precision;

		double val = rateSeries.get(index);
		// MIN_VALUE is finite, so building the BigDecimal succeeds even for the placeholder; the
		// rounded value is only used when val is not the placeholder.
		BigDecimal bigVal = new BigDecimal(val).setScale(newPrecision, BigDecimal.ROUND_HALF_UP);
		SpannableStringBuilder str = new SpannableStringBuilder("交易所殖利率: ");
		if(val == Double.MIN_VALUE) {
			str.append("- ");
		} else {
			str.append(bigVal.toString()).append(" ");
		}
		
		int colorCyan = IndicatorConfig.colorCyan;
		str.setSpan(new ForegroundColorSpan(colorCyan), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		data.append(str);

		return data;
	}

	@Override
	public void loadSettings() {
		// A missing key keeps whatever list this field already holds, which can be from an earlier
		// load.
		if (ExtraDataStore.contains(primaryKey)) {
			primarySymbols = ExtraDataStore.get(primaryKey);
		}
		if (ExtraDataStore.contains(secondaryKey)) {
			secondarySymbols = ExtraDataStore.get(secondaryKey);
		}
		if (ExtraDataStore.contains(tertiaryKey)) {
			tertiarySymbols = ExtraDataStore.get(tertiaryKey);
		}
		updateRateSeries();
	}

	@Override
	public void computeRange() {
		minPrice = visibleMax(rateSeries);
		maxPrice = visibleMin(rateSeries);
	}

	@Override
	public void drawOverlay() {
		drawSeriesLine(rateSeries, IndicatorConfig.colorCyan, 2);
	}

	@Override
	public void clearNoData() {
		if (symbolData != null)
			noData = symbolData.getPeriod() > 2;
		
		ExtraDataStore.reset(primaryKey);
		ExtraDataStore.reset(secondaryKey);
		ExtraDataStore.reset(tertiaryKey);
	}

	@Override
	public void applySettings(Panel panel) {

	}
}

/*
 * loadSettings computes the whole series in one pass, computeRange scales to its lowest and
 * highest values, and drawOverlay and the text builders read it. The panel has no settings, so
 * applySettings does nothing. loadSettings must run before the range or any drawing.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import app.chart.ChartSettings;
import app.chart.DoubleSeries;
import app.chart2.Panel;
import app.chart2.Style;
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

import java.math.BigDecimal;

/**
 * OBV panel: on-balance volume, the running sum of each bar's volume, added when the close rose
 * and taken away when it fell.
 */
public class ObvIndicator extends AbstractChart {

	private DoubleSeries obvSeries = new DoubleSeries();
	private int lineColor = IndicatorConfig.colorYellow;

	public ObvIndicator(Canvas canvasPrice, Canvas canvasIndicator, Context context) {
		super(canvasPrice, canvasIndicator, context);
	}

	@Override
	public ChartSettings createAxisConfig() {
		ChartSettings settings = new ChartSettings();
		settings.precision = 0;
		settings.lineWidth = 2;
		return settings;
	}

	@Override
	public double getValueAt(int position) {
		return obvSeries.get(position);
	}

	@Override
	public SpannableStringBuilder buildInfoText() {
		return buildValueText(symbolData.getCount() - 1);
	}

	@Override
	public SpannableStringBuilder buildValueText(int position) {
		if (position == -1)
			return null;
		SpannableStringBuilder ss = new SpannableStringBuilder("OBV:");
		// The cast to long drops any fraction.
		ss.append(String.valueOf((long) obvSeries.get(position))).append(" ");
		ss.setSpan(new ForegroundColorSpan(lineColor), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	@Override
	public void loadSettings() {
		obvSeries.clear();
		// The running total starts at zero, so the first bar always shows 0 and later values are
		// relative to it.
		double obv = 0.0;
		int count = symbolData.getCount();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				double close = getValue(i, 3);
				double prev = getValue(i - 1, 3);
				// A bar whose field 3 equals the previous bar's leaves the total unchanged. For
				// example, field 3 values 10, 11, 11, 9 with field 2 values 100, 200, 300, 400
				// give 0, 200, 200, -200.
				if (close > prev)
					obv += getValue(i, 2);
				else if (close < prev)
					obv -= getValue(i, 2);
			}
			obvSeries.add(obv);
		}
	}

	@Override
	public void computeRange() {
		// The range covers the whole series, not only the visible bars.
		maxPrice = maxSeries(obvSeries, 0, obvSeries.size() - 1);
		minPrice = minSeries(obvSeries, 0, obvSeries.size() - 1);
	}

	@Override
	public void drawOverlay() {
		drawLines(obvSeries, lineColor, 1.8F, maxPrice, minPrice);
	}

	@Override
	public void applySettings(Panel panel) {
	}
}

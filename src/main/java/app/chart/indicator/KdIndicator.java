/*
 * Builds the K and D series in one pass over all bars in loadSettings, carrying k and d from bar
 * to bar, then serves them to the text builders and drawing. applySettings changes only periods
 * and colors, so loadSettings must run after it for new periods to show.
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
 * KD panel: RSV over n bars ((close - lowest low) / (highest high - lowest low) * 100), K as its
 * smoothed average and D as the smoothed average of K, both starting at 50. Periods come from the
 * "rsv", "k" and "d1" styles.
 */
public class KdIndicator extends AbstractChart {

	/**
	 * Index 0 is the window length for the raw value, 1 the K smoothing and 2 the D smoothing;
	 * colors has only two entries, one for K and one for D.
	 */
	private int[] periods = { 9, 3, 3 };
	private int[] colors = {
		IndicatorConfig.MaTwoColors.ma1Color,
		IndicatorConfig.MaTwoColors.ma2Color
	};
	private DoubleSeries kSeries = new DoubleSeries();
	private DoubleSeries dSeries = new DoubleSeries();

	public KdIndicator(Canvas canvasPrice, Canvas canvasIndicator, Context context) {
		super(canvasPrice, canvasIndicator, context);
	}

	@Override
	public ChartSettings createAxisConfig() {
		ChartSettings settings = new ChartSettings();
		settings.precision = 2;
		settings.lineWidth = 2;
		return settings;
	}

	@Override
	public double getValueAt(int position) {
		// The K value serves as the panel's value at a position.
		return kSeries.get(position);
	}

	@Override
	public SpannableStringBuilder buildInfoText() {
		return buildValueText(symbolData.getCount() - 1);
	}

	@Override
	public SpannableStringBuilder buildValueText(int position) {
		if (position == -1)
			return null;
		SpannableStringBuilder ss = new SpannableStringBuilder("");
		String[] names = { "K", "D" };
		DoubleSeries[] series = { kSeries, dSeries };
		for (int i = 0; i < 2; i++) {
			// new BigDecimal(double) takes the exact binary value before rounding half up, so
			// 53.3333… with precision 2 gives "53.33".
			BigDecimal value = new BigDecimal(series[i].get(position)).setScale(axisConfig.precision, BigDecimal.ROUND_HALF_UP);
			SpannableStringBuilder ss1 = new SpannableStringBuilder(names[i]);
			// periods[i + 1] skips the raw window, so with the defaults and the first bar traced
			// below the text reads "K3:60.00 D3:53.33".
			ss1.append(String.valueOf(periods[i + 1])).append(":").append(value.toString()).append(" ");
			ss1.setSpan(new ForegroundColorSpan(colors[i]), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.append(ss1);
		}
		return ss;
	}

	@Override
	public void loadSettings() {
		// Clearing first keeps a repeated load from appending a second copy of the series.
		kSeries.clear();
		dSeries.clear();
		// Both averages start at 50 before the first bar, so early values lean toward 50.
		double k = 50.0;
		double d = 50.0;
		int count = symbolData.getCount();
		for (int i = 0; i < count; i++) {
			// The window is clamped at the first bar: with period 9, bar 3 uses bars 0..3.
			int from = Math.max(0, i - periods[0] + 1);
			double h = maxOver(10, from, i);
			double l = minOver(11, from, i);
			// When the window's two extremes are equal, the raw value is set to 50 instead of
			// dividing by zero.
			double rsv = (h == l) ? 50.0 : (getValue(i, 3) - l) * 100.0 / (h - l);
			// With periods 3 and 3 and a first raw value of 80, k = (50*2 + 80)/3 = 60 and then d
			// = (50*2 + 60)/3 ≈ 53.33. A period of 1 makes k equal the raw value.
			k = (k * (periods[1] - 1) + rsv) / periods[1];
			d = (d * (periods[2] - 1) + k) / periods[2];
			kSeries.add(k);
			dSeries.add(d);
		}
	}

	@Override
	public void computeRange() {
		// The scale is fixed at 100 and 0 instead of being taken from the data.
		minPrice = 100.0;
		maxPrice = 0.0;
	}

	@Override
	public void drawOverlay() {
		// Both lines get the bounds 101 and -1, one unit beyond the fixed scale.
		drawLines(kSeries, colors[0], 1.8F, minPrice + 1.0, maxPrice - 1.0);
		drawLines(dSeries, colors[1], 1.8F, minPrice + 1.0, maxPrice - 1.0);
	}

	@Override
	public void applySettings(Panel panel) {
		// The "rsv" style supplies only a period; its color is not used.
		periods[0] = intOrDefault(panel.getStyle("rsv").getValue(), periods[0]);
		Style style = panel.getStyle("k");
		colors[0] = parseColorOrDefault(style.getColor(), colors[0]);
		periods[1] = intOrDefault(style.getValue(), periods[1]);
		style = panel.getStyle("d1");
		colors[1] = parseColorOrDefault(style.getColor(), colors[1]);
		periods[2] = intOrDefault(style.getValue(), periods[2]);
	}
}

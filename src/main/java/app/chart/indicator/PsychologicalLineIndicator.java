/*
 * Computes two psychological-line series. For each bar, a series holds the percentage of rising
 * closes among the last N bar-to-bar comparisons, with N = 6 and N = 13 by default. loadSettings
 * clears both series and fills them bar by bar through updateWinRate. The "psy1" and "psy2" styles
 * can change each line's color and period. buildValueText and drawOverlay read the two series at
 * the same positions.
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

public class PsychologicalLineIndicator extends AbstractChart {
	
	protected int[] lineColors = { 
		IndicatorConfig.PsyColors.psy1Color, 
		IndicatorConfig.PsyColors.psy2Color
	};
	private DoubleSeries[] ratioSeries = null;
	private int[] periods = { 6, 13 };
	
	
	public PsychologicalLineIndicator(Canvas canvasPrice, Canvas canvasIndicator, Context context) {
		super(canvasPrice, canvasIndicator, context);
		int periodCount = periods.length;
		ratioSeries = new DoubleSeries[periodCount];
		for (int i = 0; i < periodCount; i++)
			ratioSeries[i] = new DoubleSeries();
	}

	/**
	 * The result is appended, so calls must come in increasing position order after a clear, as
	 * loadSettings does. The window starts no earlier than index 1 because each bar is compared
	 * with the one before it, and an unchanged value counts as a fall. For example, with period 6
	 * at position 10, indices 5 to 10 are compared, and 4 rises give 66.667. At position 2, only
	 * indices 1 and 2 are compared.
	 */
	private void updateWinRate(int idx, int position) {
		int rises = 0;
		int falls = 0;
		int windowStart = position - periods[idx] + 1;
		int index = Math.max(windowStart, 0);
		if (index == 0)
			index++;
		while (index <= position) {
			double close = getValue(index, 3);
			double previousClose = getValue(index - 1, 3);
			if (close > previousClose)
				rises++;
			else
				falls++;
			index++;
		}
		double ratio = 0.0;
		// Position 0 has no comparison, so it is set to 100.
		if (position == 0)
			ratio = 100.0;
		else
			ratio = ((double)rises * 100.00 / ((double)(rises + falls)));
		ratioSeries[idx].add(ratio);
	}

	@Override
	public ChartSettings createAxisConfig() {
		ChartSettings settings = new ChartSettings();
		settings.precision = 3;
		settings.lineWidth = 2;
		return settings;
	}

	@Override
	public double getValueAt(int position) {
		// The value reported for a position comes from the first line only.
		return ratioSeries[0].get(position);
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
		int precision = axisConfig.precision;
		double value = ratioSeries[0].get(position);
		BigDecimal rounded = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
		SpannableStringBuilder ss1 = new SpannableStringBuilder("PSY");
		ss1.append(String.valueOf(periods[0])).append(":");
		ss1.append(rounded.toString()).append(" ");
		ss1.setSpan(new ForegroundColorSpan(lineColors[0]), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.append(ss1);
		value = ratioSeries[1].get(position);
		rounded = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
		ss1 = new SpannableStringBuilder("PSY");
		ss1.append(String.valueOf(periods[1])).append(":");
		ss1.append(rounded.toString()).append(" ");
		ss1.setSpan(new ForegroundColorSpan(lineColors[1]), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.append(ss1);
		return ss;
	}

	@Override
	public void loadSettings() {
		int periodCount = periods.length;
		int count = symbolData.getCount();
		for (int k = 0; k < periodCount; k++)
			ratioSeries[k].clear();
		// Both periods are updated at each bar, so both series keep one entry per bar.
		for (int i = 0; i < count; i++) {
			updateWinRate(0, i);
			updateWinRate(1, i);
		}
	}

	@Override
	public void computeRange() {
		// drawOverlay reads these values and passes 101 and -1 as the bounds for both lines.
		minPrice = 100.0;
		maxPrice = 0.0;
	}

	@Override
	public void drawOverlay() {
		int periodCount = periods.length;
		for (int i = 0; i < periodCount; i++)
			drawLines(ratioSeries[i], lineColors[i], 1.8F, minPrice + 1.0, maxPrice - 1.0);
	}
	
	
	@Override
	public void applySettings(Panel panel) {
		Style style = panel.getStyle("psy1");
		lineColors[0] = parseColorOrDefault(style.getColor(), lineColors[0]);
		periods[0] = intOrDefault(style.getValue(), periods[0]);
		
		style = panel.getStyle("psy2");
		lineColors[1] = parseColorOrDefault(style.getColor(), lineColors[1]);
		periods[1] = intOrDefault(style.getValue(), periods[1]);
	}
}

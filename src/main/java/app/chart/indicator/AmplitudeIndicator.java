/*
 * Draws bar volumes with moving averages through the AbstractChart lifecycle. applySettings copies
 * each "maN" style into the parallel periods, enabled and colors arrays. loadSettings then builds
 * one average series per enabled slot, which computeRange, drawOverlay and the text builders read.
 * loadSettings must run before any drawing or text, since maSeries is null until then, and again
 * after applySettings so new periods take effect.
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
 * Volume panel (VOL/AMT): the volume of each bar with up to three moving averages of it, read from
 * the "ma1".."ma3" styles of the panel.
 */
public class AmplitudeIndicator extends AbstractChart {

	/**
	 * periods, enabled and colors are parallel arrays indexed by slot 0..2, matching the styles
	 * "ma1".."ma3".
	 */
	private int[] periods = { 5, 10, 20 };
	private boolean[] enabled = { true, true, false };
	private int[] colors = {
		IndicatorConfig.MaThreeColors.ma1Color,
		IndicatorConfig.MaThreeColors.ma2Color,
		IndicatorConfig.MaThreeColors.ma3Color
	};
	private DoubleSeries[] maSeries = null;
	/**
	 * The data field read for every bar; the text labels it "VOL".
	 */
	private int field = 2;

	public AmplitudeIndicator(Canvas canvasPrice, Canvas canvasIndicator, Context context) {
		super(canvasPrice, canvasIndicator, context);
	}

	@Override
	public ChartSettings createAxisConfig() {
		ChartSettings settings = new ChartSettings();
		settings.precision = 5;
		settings.lineWidth = 0;
		return settings;
	}

	@Override
	public double getValueAt(int position) {
		return getValue(position, field);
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
		SpannableStringBuilder ss1 = new SpannableStringBuilder("VOL");
		// The cast to long drops the fraction, so 1234.9 prints as "1234".
		ss1.append(":").append(String.valueOf((long) getValue(position, field))).append(" ");
		ss1.setSpan(new ForegroundColorSpan(IndicatorConfig.colorGray), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.append(ss1);
		// Slots left null by loadSettings (the disabled ones) are skipped, so the text lists only
		// enabled averages.
		for (int i = 0; i < maSeries.length; i++) {
			if (maSeries[i] != null) {
				ss1 = new SpannableStringBuilder("MA");
				ss1.append(String.valueOf(periods[i]));
				ss1.append(":").append(String.valueOf((long) maSeries[i].get(position))).append(" ");
				ss1.setSpan(new ForegroundColorSpan(colors[i]), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.append(ss1);
			}
		}
		return ss;
	}

	@Override
	public void loadSettings() {
		int count = symbolData.getCount();
		// A fresh array is made on each load, so a slot disabled since the last load becomes null
		// again.
		maSeries = new DoubleSeries[periods.length];
		for (int k = 0; k < periods.length; k++) {
			if (!enabled[k])
				continue;
			maSeries[k] = new DoubleSeries();
			for (int i = 0; i < count; i++) {
				// Positions before a full window get 0.0, which keeps the series aligned with the
				// bars: with period 5, positions 0..3 hold 0.0 and position 4 holds the average
				// over positions 0 to 4.
				if (i < periods[k] - 1)
					maSeries[k].add(0.0);
				else
					maSeries[k].add(averageOver(field, i - periods[k] + 1, i));
			}
		}
	}

	@Override
	public void computeRange() {
		// minPrice is set from 1.1 times the highest visible value of the field and maxPrice to
		// zero, the same pattern KdIndicator uses with 100 and 0.
		minPrice = 1.1 * visibleFieldMax(field);
		maxPrice = 0.0;
	}

	@Override
	public void drawOverlay() {
		drawFieldBars(field);
		for (int i = 0; i < periods.length; i++) {
			if (maSeries[i] != null)
				drawSeriesLine(maSeries[i], colors[i], 1.6F);
		}
	}

	@Override
	public void applySettings(Panel panel) {
		// Each helper gets the current value as its fallback, so whatever the helper does not take
		// from the style stays as it was.
		for (int i = 0; i < periods.length; i++) {
			Style style = panel.getStyle("ma" + (i + 1));
			colors[i] = parseColorOrDefault(style.getColor(), colors[i]);
			periods[i] = intOrDefault(style.getValue(), periods[i]);
			enabled[i] = boolOrDefault(style.getEnabled(), enabled[i]);
		}
	}
}

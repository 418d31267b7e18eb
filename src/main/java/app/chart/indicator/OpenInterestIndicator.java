/*
 * Draws an open-interest panel. It draws bars of the value that getValue returns for the field
 * number held in period, plus up to three simple moving averages of that field. applySettings sets
 * the length, color and enabled flag of each average from the "ma1" to "ma3" styles. loadSettings
 * builds the enabled averages, and computeRange sets the axis from the visible maximum.
 * clearNoData nulls maSeries, so loadSettings must run again before buildValueText or drawOverlay
 * index it.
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

public class OpenInterestIndicator extends AbstractChart {
	
	/**
	 * Parallel arrays indexed 0 to 2, one entry per moving average; by default only the 20-bar
	 * average is enabled.
	 */
	private int[] periods = { 5, 10, 20 };
	private boolean[] enabled = { false, false, true };
	private int[] colors = { 
		IndicatorConfig.MaThreeColorsAlt.ma1Color, 
		IndicatorConfig.MaThreeColorsAlt.ma2Color, 
		IndicatorConfig.MaThreeColorsAlt.ma3Color
	};
	private DoubleSeries[] maSeries = null;
	/**
	 * Field number passed to getValue, averageOver, visibleFieldMax and drawFieldBars. It is not a
	 * window length.
	 */
	private int period = 51;
	
	
	public OpenInterestIndicator(Canvas canvasPrice, Canvas canvasIndicator, Context context) {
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
		return getValue(position, period);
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
		double value = getValue(position, period);
		// The cast truncates toward zero, so 1234.9 is shown as 1234.
		int intValue = (int)value;
		String s = String.valueOf(intValue);
		SpannableStringBuilder ss1 = new SpannableStringBuilder("OI");
		ss1.append(":").append(s).append(" ");
		// The raw value reuses the first average's color.
		ss1.setSpan(new ForegroundColorSpan(colors[0]), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.append(ss1);
		for (int i = 0; i < maSeries.length; i++) {
			// Only enabled averages get a label such as "OI20:".
			if (maSeries[i] != null) {
				intValue = (int)maSeries[i].get(position);
				s = String.valueOf(intValue);
				ss1 = new SpannableStringBuilder("OI");
				ss1.append(String.valueOf(periods[i]));
				ss1.append(":").append(s).append(" ");
				ss1.setSpan(new ForegroundColorSpan(colors[i]), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.append(ss1);
			}
		}
		return ss;
	}

	@Override
	public void loadSettings() {
		int count = symbolData.getCount();
		int periodCount = periods.length;
		maSeries = new DoubleSeries[periodCount];
		for (int k = 0; k < periodCount; k++) {
			if (enabled[k]) {
				maSeries[k] = new DoubleSeries();
				for (int i = 0; i < count; i++) {
					// The first periods[k] - 1 positions have an incomplete window and hold 0.0.
					// For example, with period 5, index 4 is the first value and averages indices
					// 0 to 4.
					if (i < periods[k] - 1)
						maSeries[k].add(0.0);
					else {
						int windowStart = i - periods[k] + 1;
						double average = averageOver(period, windowStart, i);
						maSeries[k].add(average);
					}
				}
			} else
				maSeries[k] = null;
		}
	}

	@Override
	public void computeRange() {
		// Top of the axis is 10% above visibleFieldMax(period), and the bottom stays at 0.
		double highest = visibleFieldMax(period);
		maxPrice =  1.1 * highest;
		minPrice = 0.0;
	}

	@Override
	public void drawOverlay() {
		// Disabled averages are null and are skipped when drawing.
		drawFieldBars(period);
		for (int i = 0; i < periods.length; i++) {
			if (maSeries[i] != null)
				drawSeriesLine(maSeries[i], colors[i], 1.6F);
		}
	}
	
	@Override
	public void clearNoData() {
		// The state is reset before the check, so a rejected symbol ends with noData true, cleared
		// averages and a zero range.
		noData = false;
		maSeries = null;
		maxPrice = 0.0;
		minPrice = 0.0;
		if (symbolData != null) {
			// only these symbol types carry open interest
			if ((symbolData.getType() == 1) || (symbolData.getCategory() == 109) 
				|| (symbolData.getCategory() == 106) || (symbolData.getCategory() == 8) 
				|| (symbolData.getCategory() == 14)) {
				// A matching symbol keeps noData false only when its period is 2 or less. If
				// symbolData is null, noData stays false.
				if (symbolData.getPeriod() <= 2)
					return;
				noData = true;
			} else
				noData = true;
		}
	}
	
	
	@Override
	public void applySettings(Panel panel) {
		Style style = panel.getStyle("ma1");
		this.colors[0] = parseColorOrDefault(style.getColor(), this.colors[0]);
		this.periods[0] = intOrDefault(style.getValue(), this.periods[0]);
		this.enabled[0] = boolOrDefault(style.getEnabled(), this.enabled[0]);
		
		style = panel.getStyle("ma2");
		this.colors[1] = parseColorOrDefault(style.getColor(), this.colors[1]);
		this.periods[1] = intOrDefault(style.getValue(), this.periods[1]);
		this.enabled[1] = boolOrDefault(style.getEnabled(), this.enabled[1]);
		
		style = panel.getStyle("ma3");
		this.colors[2] = parseColorOrDefault(style.getColor(), this.colors[2]);
		this.periods[2] = intOrDefault(style.getValue(), this.periods[2]);
		this.enabled[2] = boolOrDefault(style.getEnabled(), this.enabled[2]);
	}
}

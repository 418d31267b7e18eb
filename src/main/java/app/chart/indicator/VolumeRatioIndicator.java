/*
 * Shows, per bar, a tick volume from series 1719 and that volume's ratio to getValue(i, 2). The
 * constructor type chooses the mode: type 24 plots the ratio as a line, and types 23 or any other
 * plot the volume as bars. loadSettings fills both series together, computeRange pads the visible
 * maximum of the plotted series, and buildValueText lists the volume, the ratio and a formatted
 * field-2 item.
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
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

import java.math.BigDecimal;
import java.util.ArrayList;

public class VolumeRatioIndicator extends AbstractChart {
	
	/**
	 * 0 selects the volume series and 1 selects the ratio series, in getValueAt, computeRange and
	 * drawOverlay.
	 */
	private int mode = 0;
	private int dataId = 1719;
	private DoubleSeries buyVolumeSeries = new DoubleSeries();
	private DoubleSeries ratioSeries = new DoubleSeries();
	private ArrayList<Double> volumeList = null;
	/**
	 * Passed to createAxisConfig as the line width: 0 for type 23 and 3 for type 24.
	 */
	private int style;
	
	
	public VolumeRatioIndicator(Canvas canvasPrice, Canvas canvasIndicator, Context context, int type) {
		super(canvasPrice, canvasIndicator, context);
		switch (type) {
			case 23:
				style = 0;
				mode = 0;
				break;
			case 24:
				style = 3;
				mode = 1;
				break;
		}
	}

	@Override
	public ChartSettings createAxisConfig() {
		ChartSettings settings = new ChartSettings();
		settings.precision = 5;
		settings.lineWidth = style;
		settings.lineStyle = 2;
		return settings;
	}

	@Override
	public double getValueAt(int position) {
		DoubleSeries series = (mode == 0) ? buyVolumeSeries : ratioSeries;
		return series.get(position);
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
		double value = buyVolumeSeries.get(position);
		// The volume is shown rounded to a whole number and the ratio to 3 decimals.
		BigDecimal rounded = new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP);
		SpannableStringBuilder ss1 = new SpannableStringBuilder("當沖:");
		ss1.append(rounded.toString()).append(" ");
		ss1.setSpan(new ForegroundColorSpan(IndicatorConfig.colorYellow), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.append(ss1);
		value = ratioSeries.get(position);
		rounded = new BigDecimal(value).setScale(3, BigDecimal.ROUND_HALF_UP);
		ss1 = new SpannableStringBuilder("比:");
		ss1.append(rounded.toString()).append(" ");
		ss1.setSpan(new ForegroundColorSpan(IndicatorConfig.colorYellow), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.append(ss1);
		String s = formatItem(position, 2);
		ss1 = new SpannableStringBuilder("總量:");
		ss1.append(s).append(" ");
		ss1.setSpan(new ForegroundColorSpan(IndicatorConfig.colorYellow), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.append(ss1);
		return ss;
	}

	@Override
	public void loadSettings() {
		volumeList = getTickValues(dataId, true, true);
		// If fetching fails, the method returns before clearing, so the previous series stay in
		// place.
		if (volumeList == null)
			return;
		buyVolumeSeries.clear();
		ratioSeries.clear();
		int count = symbolData.getCount();
		// volumeList must hold at least getCount() entries, or get throws.
		for (int i = 0; i < count; i++) {
			double volume = volumeList.get(i);
			buyVolumeSeries.add(volume);
			double totalVolume = getValue(i, 2);
			// A zero total gives a ratio of 0.0 instead of a division by zero. For example, 300
			// out of 1200 gives 0.25.
			if (totalVolume != 0.0)
				ratioSeries.add(volume / totalVolume);
			else
				ratioSeries.add(0.0);
		}
	}

	@Override
	public void computeRange() {
		// In volume mode the padding is +0.1 below 1.0 and 10% otherwise, and in ratio mode it is
		// 5%; the result is stored in minPrice, with maxPrice set to 0.
		double limit = 0.0;
		if (mode == 0) {
			limit = visibleMax(buyVolumeSeries);
			if (limit < 1.0)
				limit += 0.1;
			else
				limit *= 1.1;
		} else
			limit = visibleMax(ratioSeries) * 1.05;
		minPrice =  1.0 * limit;
		maxPrice = 0.0;
	}

	@Override
	public void drawOverlay() {
		if (mode == 0)
			drawSeriesBars(buyVolumeSeries);
		else
			drawSeriesLine(ratioSeries, IndicatorConfig.colorYellow, 2.6F);
	}
	
	@Override
	public void clearNoData() {
		noData = false;
		if (tickProvider != null) {
			// The subscription is requested only when the provider exists, is not real-time and is
			// supported; every other case sets noData.
			if ((!tickProvider.isRealtime()) && tickProvider.isSupported())
				tickProvider.requestSubscribe(dataId);
			else
				noData = true;
		} else
			noData = true;
	}
	
	
	@Override
	public void applySettings(Panel panel) {}
}

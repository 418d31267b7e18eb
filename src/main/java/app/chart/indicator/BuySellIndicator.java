/*
 * Draws a buy/sell pressure panel from four tick data series. It first combines them into a
 * per-bar net value, then into a running total of that net, and then into a moving average of the
 * running total. clearNoData subscribes to the four series. loadSettings rebuilds every series
 * from freshly fetched lists. computeRange sizes symmetric axes around zero. drawOverlay draws the
 * net values as bars and the other two series as lines on one shared scale. buildValueText formats
 * the three values for one bar.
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
import java.util.ArrayList;

public class BuySellIndicator extends AbstractChart {
	
	/**
	 * Window length for diffAverage; applySettings can replace it from the "ma1" style.
	 */
	private int period = 20;
	private int lineColor = IndicatorConfig.CyanColorHolder.cyanColor;
	protected double upperLimit = 0.0;
	protected double lowerLimit = 0.0;
	protected double upperLimitRatio = 0.0;
	protected double lowerLimitRatio = 0.0;
	private ArrayList<Double> buyVolumeList = null;
	private ArrayList<Double> sellVolumeList = null;
	private ArrayList<Double> buyAmountList = null;
	private ArrayList<Double> sellAmountList = null;
	private DoubleSeries diffSeries = new DoubleSeries();
	private DoubleSeries diffAverage = new DoubleSeries();
	private DoubleSeries sumSeries = new DoubleSeries();
	private DoubleSeries sumAverage = new DoubleSeries();
	private DoubleSeries netSeries = new DoubleSeries();
	
	
	public BuySellIndicator(Canvas canvasPrice, Canvas canvasIndicator, Context context) {
		super(canvasPrice, canvasIndicator, context);
	}

	/**
	 * Must run after computeDiffSeries because it reads diffSeries. Positions below period hold
	 * 0.0. For example, with period 20, index 25 averages diffSeries over indices 6 to 25.
	 */
	private void computeDiffAverage() {
		int count = diffSeries.size();
		diffAverage.clear();
		for (int i = 0; i < count; i++) {
			if (i < period)
				diffAverage.add(0.0);
			else {
				double average = averageSeries(diffSeries, (i - period + 1), i);
				diffAverage.add(average);
			}
		}
	}

	/**
	 * All four lists must hold at least symbolData.getCount() entries; loadSettings checks that
	 * their sizes match before calling this.
	 */
	private void computeDiffSeries() {
		diffSeries.clear();
		sumSeries.clear();
		sumAverage.clear();
		netSeries.clear();
		int count = symbolData.getCount();
		double diff = 0.0;
		for (int i = 0; i < count; i++) {
			double buy = buyVolumeList.get(i);
			double sell = sellVolumeList.get(i);
			double bid = buyAmountList.get(i);
			double ask = sellAmountList.get(i);
			// (buy - sell) + (bid - ask) equals (buy + bid) - (sell + ask), so each step adds
			// exactly that bar's netSeries value, and diffSeries is the running total of
			// netSeries. For example, buy 10, sell 4, bid 3 and ask 5 give a net of 4, and diff
			// grows by 4.
			diff += (buy - sell) +(bid - ask);
			double sum = buy + bid;
			double avg = sell + ask;
			diffSeries.add(diff);
			sumSeries.add(sum);
			sumAverage.add(avg);
			netSeries.add(sum - avg);
		}
	}

	@Override
	public ChartSettings createAxisConfig() {
		ChartSettings settings = new ChartSettings();
		settings.precision = 3;
		settings.lineWidth = 0;
		return settings;
	}

	@Override
	public double getValueAt(int position) {
		return netSeries.get(position);
	}

	@Override
	public SpannableStringBuilder buildInfoText() {
		return buildValueText(symbolData.getCount() - 1);
	}

	@Override
	public SpannableStringBuilder buildValueText(int position) {
		// buildInfoText passes getCount() - 1, so when there are no bars the result is null.
		if (position == -1)
			return null;
		SpannableStringBuilder ss = new SpannableStringBuilder("");
		int precision = axisConfig.precision;
		double value = netSeries.get(position);
		// The double is converted exactly and then rounded half-up to axisConfig.precision
		// decimals.
		BigDecimal rounded = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
		SpannableStringBuilder ss1 = new SpannableStringBuilder("買賣超:");
		ss1.append(rounded.toString()).append(" ");
		ss1.setSpan(new ForegroundColorSpan(IndicatorConfig.colorOrange), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.append(ss1);
		value = diffSeries.get(position);
		rounded = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
		ss1 = new SpannableStringBuilder("新法人:");
		ss1.append(rounded.toString()).append(" ");
		ss1.setSpan(new ForegroundColorSpan(IndicatorConfig.colorYellow), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.append(ss1);
		value = diffAverage.get(position);
		rounded = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
		ss1 = new SpannableStringBuilder("均線:");
		ss1.append(rounded.toString()).append(" ");
		ss1.setSpan(new ForegroundColorSpan(lineColor), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.append(ss1);
		return ss;
	}

	@Override
	public void loadSettings() {
		// Dropping the old lists makes the null checks below fetch fresh data on every call.
		if (buyVolumeList != null) {
			buyVolumeList.clear();
			buyVolumeList = null;
		}
		if (sellVolumeList != null) {
			sellVolumeList.clear();
			sellVolumeList = null;
		}
		if (buyAmountList != null) {
			buyAmountList.clear();
			buyAmountList = null;
		}
		if (sellAmountList != null) {
			sellAmountList.clear();
			sellAmountList = null;
		}
		diffSeries.clear();
		diffAverage.clear();
		sumSeries.clear();
		sumAverage.clear();
		netSeries.clear();
		// If any of the four series has no ticks, the method returns here and all derived series
		// stay empty.
		if ((tickProvider.getCount(1769) == 0) || (tickProvider.getCount(1770) == 0) || (tickProvider.getCount(1784) == 0) || (tickProvider.getCount(1785) == 0))
			return;
		if (buyVolumeList == null)
			buyVolumeList = getTickValues(1769, true, false);
		if (sellVolumeList == null)
			sellVolumeList = getTickValues(1770, true, false);
		if (buyAmountList == null)
			buyAmountList = getTickValues(1784, true, false);
		if (sellAmountList == null)
			sellAmountList = getTickValues(1785, true, false);
		if ((buyVolumeList == null) || (sellVolumeList == null) || (buyAmountList == null) || (sellAmountList == null))
			return;
		int count = symbolData.getCount();
		// A length mismatch with the bar count would make the index loop in computeDiffSeries
		// overrun, so the method leaves the series empty instead.
		if ((count != buyVolumeList.size()) || (count != sellVolumeList.size()) || (count != buyAmountList.size()) || (count != sellAmountList.size()))
			return;
		computeDiffSeries();
		computeDiffAverage();
	}

	@Override
	public void computeRange() {
		// Each of the three series gets a symmetric range of plus or minus its largest visible
		// magnitude, padded by +0.1 below 1.0 and by 10% otherwise. For example, a visible max of
		// 40 and min of -55 give a range of ±60.5, and a magnitude of 0.4 gives ±0.5.
		double limit = visibleMax(netSeries);
		double low = visibleMin(netSeries);
		if (Math.abs(low) > limit)
			limit = Math.abs(low);
		if (limit < 1.0)
			limit += 0.1;
		else
			limit *= 1.1;
		maxPrice =  1.0 * limit;
		minPrice = -1.0 * limit;
		limit = visibleMax(diffSeries);
		low = visibleMin(diffSeries);
		if (Math.abs(low) > limit)
			limit = Math.abs(low);
		if (limit < 1.0)
			limit += 0.1;
		else
			limit *= 1.1;
		upperLimit =  1.0 * limit;
		lowerLimit = -1.0 * limit;
		limit = visibleMax(diffAverage);
		low = visibleMin(diffAverage);
		if (Math.abs(low) > limit)
			limit = Math.abs(low);
		if (limit < 1.0)
			limit += 0.1;
		else
			limit *= 1.1;
		upperLimitRatio =  1.0 * limit;
		lowerLimitRatio = -1.0 * limit;
	}

	@Override
	public void drawOverlay() {
		// The widest of the two line ranges is used for both lines so they share one scale; the
		// bars use maxPrice and minPrice.
		double upper = Math.max(upperLimitRatio, upperLimit);
		double lower = Math.min(lowerLimitRatio, lowerLimit);
		drawBarsFrom(0.0, netSeries);
		drawLines(diffSeries, IndicatorConfig.colorYellow, 1.8F, upper, lower);
		drawLines(diffAverage, lineColor, 1.8F, upper, lower);
	}

	@Override
	public void clearNoData() {
		noData = false;
		if (tickProvider != null) {
			// The four series are subscribed only when the provider is not real-time and is
			// supported; every other case, including a null provider, marks the panel as having no
			// data.
			if ((!tickProvider.isRealtime()) && (tickProvider.isSupported())) {
				tickProvider.requestSubscribe(1769);
				tickProvider.requestSubscribe(1770);
				tickProvider.requestSubscribe(1784);
				tickProvider.requestSubscribe(1785);
			} else
				noData = true;
		} else
			noData = true;
	}
	
	
	@Override
	public void applySettings(Panel panel) {
		Style style = panel.getStyle("ma1");
		lineColor = parseColorOrDefault(style.getColor(), lineColor);
		// The helpers keep the current color or period when the style value cannot be used.
		period = intOrDefault(style.getValue(), period);
	}
}

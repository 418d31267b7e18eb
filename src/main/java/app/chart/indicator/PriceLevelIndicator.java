/*
 * Overlays sixteen horizontal price-level bands on the dividend bar chart; each band is a fixed
 * multiple of a value fetched from series 458. Because the multipliers rise, the band values rise
 * with them for any positive base. loadSettings rebuilds the bands after the parent's own loading.
 * drawOverlay draws them over the parent's drawing. buildValueText lists only the bands that fall
 * within the visible price range, widened out to the nearest band above and the nearest band
 * below.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import app.chart.DoubleSeries;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PriceLevelIndicator extends DividendBarRenderer {
	
	private ArrayList<Double> closeList = new ArrayList<Double>();
	private DoubleSeries[] bandSeries = null;
	/**
	 * Must have the same length as bandColors, because both are indexed by band number.
	 */
	private double[] bandMultipliers = {
		0.50, 0.75, 1.00, 1.25, 1.50, 1.75, 2.00, 2.50, 
		3.00, 4.00, 5.00, 6.00, 8.00, 10.00, 12.00, 14.00
	};
	private int[] bandColors = {
		Color.rgb(253,   1,   1), Color.rgb(128,   0, 255), Color.rgb(254, 128,  64),
		Color.rgb(253,   0, 255), Color.rgb(255, 255,   0), Color.rgb(255, 255, 255),
		Color.rgb( 31, 255,   2), Color.rgb( 34, 255, 255), Color.rgb(128, 128, 255),
		Color.rgb(  0,  56, 255), Color.rgb( 13, 119,   2), Color.rgb(255, 205, 158),
		Color.rgb(160,  96,   0), Color.rgb(123, 123, 123), Color.rgb(255, 184,   0),
		Color.rgb(  0, 133, 255)
	};
	private final int dataId = 458;
	
	
	public PriceLevelIndicator(Canvas canvasPrice, Canvas canvasIndicator, Context context) {
		super(canvasPrice, canvasIndicator, context);
		int bandCount = bandMultipliers.length;
		// The series are also created here so that bandSeries is never null before loadSettings
		// runs.
		bandSeries = new DoubleSeries[bandCount];
		for (int i = 0; i < bandCount; i++)
			bandSeries[i] = new DoubleSeries();
	}

	// a band is shown only if it lies between the nearest bands outside the visible range
	private boolean isWithinBand(double band, int position) {
		// Double.MIN_VALUE marks a position without a base value, so it is never listed.
		if (band == Double.MIN_VALUE)
			return false;
		int upperBandIdx = -1;
		int lowerBandIdx = -1;
		for (int i = 0; i < bandSeries.length; i++) {
			double value = bandSeries[i].get(position);
			// The scan keeps the first band above maxPrice and the last band below minPrice. For
			// example, with a base of 100, maxPrice 130 and minPrice 90, the bounds are 150 and
			// 75, so the bands 75, 100, 125 and 150 qualify.
			if ((value > maxPrice) && (upperBandIdx == -1))
				upperBandIdx = i;
			else if ((value < minPrice) && (lowerBandIdx < i))
				lowerBandIdx = i;
		}
		double upperBound = (upperBandIdx == -1) ? maxPrice : bandSeries[upperBandIdx].get(position);
		double lowerBound = (lowerBandIdx == -1) ? minPrice : bandSeries[lowerBandIdx].get(position);
		return !((band > upperBound) || (band < lowerBound));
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
		for (int i = 0; i < bandMultipliers.length; i++) {
			double value = bandSeries[i].get(position);
			if (isWithinBand(value, position)) {
				BigDecimal rounded = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
				SpannableStringBuilder ss1 = new SpannableStringBuilder("PB");
				// The label carries the multiplier, for example "PB1.25:".
				ss1.append("" + bandMultipliers[i]).append(":");
				ss1.append(rounded.toString()).append(" ");
				ss1.setSpan(new ForegroundColorSpan(bandColors[i]), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.append(ss1);
			}
		}
		return ss;
	}

	@Override
	public void loadSettings() {
		super.loadSettings();
		closeList = getSeriesValues(dataId);
		int bandCount = bandMultipliers.length;
		bandSeries = new DoubleSeries[bandCount];
		for (int i = 0; i < bandCount; i++)
			bandSeries[i] = new DoubleSeries();
		for (Double close: closeList) {
			for (int k = 0; k < bandCount; k++) {
				// A missing base value is copied unchanged into every band, so isWithinBand can
				// still recognize it.
				if (close != Double.MIN_VALUE)
					bandSeries[k].add(close * bandMultipliers[k]);
				else
					bandSeries[k].add(close);
			}
		}
	}

	@Override
	public void drawOverlay() {
		super.drawOverlay();
		for (int i = 0; i < bandMultipliers.length; i++)
			drawSeriesLine(bandSeries[i], bandColors[i], 2.0F);
	}
	
	@Override
	public void clearNoData() {
		// noData becomes true for periods above 2 and is left unchanged when symbolData is null.
		// The subscription is requested in every case.
		if (symbolData != null)
			noData = (symbolData.getPeriod() > 2);
		tickProvider.requestSubscribe(dataId);
	}
}

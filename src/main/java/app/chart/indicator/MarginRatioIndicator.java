/*
 * Plots per bar the ratio of one fetched series to another, labelled 券 and 資, as a single line.
 * clearNoData subscribes to both data keys; loadSettings fetches both lists and, only when both
 * exist and match the bar count, calls computeRatio to refill three parallel series. computeRange
 * and drawOverlay use the ratio series, while buildValueText shows all three for one bar.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.chart.ChartSettings;
import app.chart.DecimalConfig;
import app.chart.DoubleSeries;
import app.chart2.Panel;
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 融資券量對比
 */
public class MarginRatioIndicator extends AbstractChart {
	/**
	 * Three parallel series indexed by bar; computeRatio clears them and adds one entry to each
	 * per bar, so they always share one length.
	 */
	private DoubleSeries volumeBalance;// 資
	private DoubleSeries shortVolume;// 券
	private DoubleSeries ratioValues;// 券資比

	private ArrayList<Double> longList = null;
	private ArrayList<Double> shortList = null;

	public MarginRatioIndicator(Canvas panelCanvas, Canvas directCanvas,
			Context context) {
		super(panelCanvas, directCanvas, context);
		volumeBalance = new DoubleSeries();
		shortVolume = new DoubleSeries();
		ratioValues = new DoubleSeries();
	}

	/**
	 * 計算[券量／融資餘量]。
	 */
	private void computeRatio() {
		//刪除原有的值
		volumeBalance.clear();
		shortVolume.clear();;
		ratioValues.clear();
		//欲計算的數目
		int temp = symbolData.getCount();
		//顯示比例
		double result = 0.0;
		// A zero denominator records 0.0 instead of dividing, e.g. 300 over 2000 gives 0.15.
		for (int i = 0; i < temp; i++) {
			double val1 = longList.get(i);// 資
			volumeBalance.add(val1);
			double val2 = shortList.get(i);// 券
			shortVolume.add(val2);
			if (val1 != 0) {
				result = val2 / val1;// 券 / 資
				ratioValues.add(result);
			} else {
				ratioValues.add(0.0);
			}
		}
	}

	@Override
	public ChartSettings createAxisConfig() {
		ChartSettings config = new ChartSettings();
		config.precision = 4;
		config.lineWidth = 2;
		config.lineStyle = 2;
		return config;
	}

	@Override
	public double getValueAt(int index) {
		return ratioValues.get(index);
	}

	@Override
	public SpannableStringBuilder buildInfoText() {
		return buildValueText(symbolData.getCount() - 1);
	}

	@Override
	public SpannableStringBuilder buildValueText(int index) {
		if (index == -1) {// 當 symbolData.getCount() - 1 = -1 的時候
			return null;
		}
		// 敘述文字
		// 字串結合
		SpannableStringBuilder contentSb = null;
		// 小數位數
		int dec = DecimalConfig.decimalPlaces;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				"");
		double v = ratioValues.get(index);
		// The ratio uses the shared DecimalConfig.decimalPlaces, while both volumes below are
		// rounded half up to whole numbers.
		BigDecimal b = new BigDecimal(v).setScale(dec, BigDecimal.ROUND_HALF_UP);
		contentSb = new SpannableStringBuilder("券資比:");
		contentSb.append(b.toString()).append(" ");
		// 文字顏色
		contentSb.setSpan(new ForegroundColorSpan(IndicatorConfig.colorYellow), 0,
				contentSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 結合至主要線圖文字
		spannableStringBuilder.append(contentSb);
		v = shortVolume.get(index);
		BigDecimal b1 = new BigDecimal(v).setScale(0, BigDecimal.ROUND_HALF_UP);
		contentSb = new SpannableStringBuilder("券:");
		contentSb.append(b1.toString()).append(" ");
		// 文字顏色
		contentSb.setSpan(new ForegroundColorSpan(IndicatorConfig.colorYellow), 0,
				contentSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 結合至主要線圖文字
		spannableStringBuilder.append(contentSb);
		v = volumeBalance.get(index);
		BigDecimal b2 = new BigDecimal(v).setScale(0, BigDecimal.ROUND_HALF_UP);
		contentSb = new SpannableStringBuilder("資:");
		contentSb.append(b2.toString()).append(" ");
		// 文字顏色
		contentSb.setSpan(new ForegroundColorSpan(IndicatorConfig.colorYellow), 0,
				contentSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 結合至主要線圖文字
		spannableStringBuilder.append(contentSb);
		return spannableStringBuilder;
	}

	@Override
	public void loadSettings() {
			// Returns early, leaving earlier results in place, when either key has no ticks,
			// either list is null, or either list length differs from the bar count, since
			// computeRatio indexes both lists by bar.
			if (tickProvider.getCount(1736) == 0) {
				return;
			}
			if (tickProvider.getCount(1741) == 0) {
				return;
			}
			longList = getTickValues(1736, true,
					true);
			shortList = getTickValues(1741, true,
					true);
			//兩數據集合成功需要一起成功
			if (longList == null || shortList == null) {
				return;
			} else {
				int len = symbolData.getCount();
				if (len != shortList.size() || len != longList.size()) {
					return;
				}	
			}
			// 主計算
			this.computeRatio();
	}

	@Override
	public void computeRange() {
		// The top is the larger of max and |min| padded by 5%, and the bottom sits 5% of that
		// below min, e.g. max 0.3 and min 0.05 give 0.315 and 0.03425.
		double max = visibleMax(ratioValues);
		double min = visibleMin(ratioValues);
		double diff = Math.abs(min) > max ? Math.abs(min) : max;
		double val = (double) (diff * 1.05);
		this.maxPrice = val * 1.0;
		this.minPrice = min - val * 0.05;
	}

 @Override
 public void drawOverlay(){
	       //畫出線圖
	       drawSeriesLine(ratioValues,IndicatorConfig.colorYellow,2.6f);
	 }

	@Override
	public void clearNoData(){
		noData = false;
		if (tickProvider != null) {
			// Subscribes to both keys only for a supported non-realtime provider; every other
			// case, including a missing provider, marks noData.
			if (!tickProvider.isRealtime() && tickProvider.isSupported()) {
				tickProvider.requestSubscribe(1736);
				tickProvider.requestSubscribe(1741);
			} else {
				noData = true;
			}
		} else {
			noData = true;
		}
	}

	@Override
	public void applySettings(Panel panel) {
		// Nothing
	}
}

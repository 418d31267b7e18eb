/*
 * Computes a volume ratio for two window lengths and draws each as a line. loadSettings builds
 * each series with a sliding window: each bar's volume is sorted into rising, falling or flat by
 * comparing it with the previous bar, and the bar leaving the window is subtracted from its
 * group's total. The vrValues entries stay null until loadSettings first runs, so it must precede
 * computeRange, drawOverlay and the value text.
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
import java.util.LinkedList;

/**
 * 容量比率
 */
public class VolumeRatioIndicator2 extends AbstractChart {
	/** 期間 */
	private final int[] periods = { 13, 26 };
	/** 繪圖顏色 */
	private final int[] periodColors = { IndicatorConfig.colorYellow, IndicatorConfig.colorCyan };
	/** 期間數量 */
	private final int periodCount = periods.length;
	/** VR序列 */
	private final DoubleSeries[] vrValues = new DoubleSeries[periodCount];

	public VolumeRatioIndicator2(Canvas panelCanvas, Canvas directCanvas, Context context) {
		super(panelCanvas, directCanvas, context);
	}

	@Override
	public ChartSettings createAxisConfig() {
		ChartSettings config = new ChartSettings();
		config.precision = 3;
		return config;
	}

	@Override
	public double getValueAt(int index) {
		return vrValues[0].get(index);
	}

	@Override
	public SpannableStringBuilder buildInfoText() {
		return buildValueText(symbolData.getCount() - 1);
	}

	@Override
	public SpannableStringBuilder buildValueText(int index) {
		// 當 symbolData.getCount() - 1 = -1 的時候
		if (index == -1) {
			return null;
		}
		// 敘述文字
		// 字串結合
		SpannableStringBuilder contentSb = null;
		// 小數位數
		int dec = DecimalConfig.decimalPlaces;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
		for (int i = 0, len = periodCount; i < len; i++) {
			// 對應顏色
			int color = periodColors[i];
			double v = vrValues[i].get(index);
			contentSb = new SpannableStringBuilder("VR");
			contentSb.append(String.valueOf(periods[i]));
			contentSb.append(":");
		    // Values are rounded half up to DecimalConfig.decimalPlaces, and labels carry the
		    // period, e.g. VR13 and VR26 with the defaults.
		    BigDecimal b = new BigDecimal(v).setScale(dec, BigDecimal.ROUND_HALF_UP);
		    contentSb.append(b.toString()).append(" ");
			// 文字顏色
			contentSb.setSpan(new ForegroundColorSpan(color), 0, contentSb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 結合至主要線圖文字
			spannableStringBuilder.append(contentSb);
		}
		return spannableStringBuilder;
	}

	@Override
	public void loadSettings() {
		for (int i = 0, len = periodCount; i < len; i++) {
			// 如果尚未生成資料則初始化
			if (vrValues[i] == null) {
				vrValues[i] = new DoubleSeries();
			} else {
				// 刪除原有的資料
				vrValues[i].clear();
			}
			// 現在期間
			int p = periods[i];
			// 成交量容器
			LinkedList<Double> threeValuesUp = new LinkedList<Double>();
			// Each group keeps its volumes in arrival order, so polling the head removes that
			// group's oldest volume.
			LinkedList<Double> threeValuesDown = new LinkedList<Double>();
			LinkedList<Double> threeValuesFlat = new LinkedList<Double>();

			// 序列號容器
			// 0 = 平盤
			// 1 = 上漲
			// 2 = 下跌
			int[] serialNumbers = new int[p];
			// 數量總和
			double upVolume = 0.0,downVolume = 0.0,flatVolume = 0.0;
			for (int j = 0,count = symbolData.getCount(); j < count; j++) {
				//累積成交量
				double currentVolume = getValue(j, 2);
				// The first bar is compared with itself, so it always counts as flat.
				double prevClose = j != 0 ? getValue(j - 1,3) : getValue(j,3);
				// 留出首n個sr空間
				if (j > p - 1) {
					// serialNumbers is a ring of p slots indexed by j % p, so the slot about to be
					// overwritten holds the group of bar j - p, e.g. with p 13, bar 13 reads the
					// group of bar 0 and removes its volume from that queue.
					switch (serialNumbers[j % p]) {
					case 0:
						// 移除最舊的一筆
						flatVolume -= threeValuesFlat.poll();
						break;
					case 1:
						// 移除最舊的一筆
						upVolume -= threeValuesUp.poll();
						break;
					case 2:
						// 移除最舊的一筆
						downVolume -= threeValuesDown.poll();
						break;
					}
				}
				// 依收盤價漲跌分類成交量
				if (prevClose > getValue(j, 3)) {// 收盤價下降
					downVolume += currentVolume;// 下跌總量
					// 記錄此次成交量
					threeValuesDown.add(currentVolume);
					serialNumbers[j % p] = 2;// 序列
				} else if (prevClose < getValue(j,3)) {// 收盤價上升
					upVolume += currentVolume;// 上漲總量
					// 記錄此次成交量
					threeValuesUp.add(currentVolume);
					serialNumbers[j % p] = 1;// 序列
				} else {
					flatVolume += currentVolume;// 平盤總量
					// 記錄此次成交量
					threeValuesFlat.add(currentVolume);
					serialNumbers[j % p] = 0;// 序列
				}

				// 公式＝ (Ｎ日內上漲日成交量值總和+ 1/2×Ｎ日內平盤日成交值總和)÷(N日內下跌日成交值總和
				// +1/2×Ｎ日內平盤日成交值總和)×100
				double af = 0.5 * flatVolume;
				double produce = upVolume + af;
				double quote = downVolume + af;
				// With up 600, down 300 and flat 200 the value is (600+100)/(300+100)×100 = 175;
				// if either side is zero, the smallest positive double is stored instead.
				if (produce != 0.0 && quote != 0.0) {
					vrValues[i].add(produce / quote * 100.0);
				} else {
					vrValues[i].add(Double.MIN_VALUE);
				}
			}
		}
	}

	/**
	 * The range spans both lines' visible extremes, so the two periods share one axis.
	 */
	@Override
	public void computeRange() {
		// 取出極值
		double max1 = visibleMax(vrValues[0]);
		double max2 = visibleMax(vrValues[1]);
		// 取最大值與最小值
		maxPrice = Math.max(max1, max2);
		double min1 = visibleMin(vrValues[0]);
		double min2 = visibleMin(vrValues[1]);
		minPrice = Math.min(min1, min2);
	}

	@Override
	public void drawOverlay() {
		// 繪製線圖
		for (int i = 0, len = periodCount; i < len; i++) {
			drawSeriesLine(vrValues[i], periodColors[i], 1.6f);
		}
	}

	@Override
	public void applySettings(Panel panel) {
		// Nothing
	}
}

/*
 * Computes a parabolic stop-and-reverse series over the bars and draws it as points over what the
 * parent renderer draws. loadSettings runs the parent's load, then walks the bars in order with a
 * rising/falling flag, appending one SAR, one extreme and one acceleration factor per bar, each
 * bar reading the previous bar's three entries. applySettings reads the window length and the
 * three acceleration settings from the panel, and buildValueText shows SAR and AF for one bar.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.chart.DecimalConfig;
import app.chart.DoubleSeries;
import app.chart2.Panel;
import app.chart2.Style;
import app.fraction.FractionFormatter;
import app.model.MixedNumber;
import melreRen.fragment.MBkTa.IndicatorConfig;

import java.math.BigDecimal;

/**
 * 拋物線
 */
public class ParabolicSarIndicator extends DividendBarRenderer {
	// 參數設定
	// N 日期間
	private int period = 6;
	// 加速因子初始值 0.02
	private double startStep = 0.02;
	// 加速因子步長 0.02
	private double stepIncrement = 0.02;
	// 加速因子最大值
	private double maxStep = 0.2;

	/** SAR序列 */
	private final DoubleSeries sarValues = new DoubleSeries();
	/** 當前趨勢中的極值 */
	private final DoubleSeries extremes = new DoubleSeries();
	/** 加速因子序列 */
	private final DoubleSeries accelerations = new DoubleSeries();

	// 顏色設定
	//SAR 顏色
	protected int sarColor = IndicatorConfig.colorYellow;
	//AF 顏色
	protected int afColor = IndicatorConfig.colorOrange;

	public ParabolicSarIndicator(Canvas panelCanvas, Canvas directCanvas, Context context) {
		super(panelCanvas, directCanvas, context);
	}

	@Override
	public SpannableStringBuilder buildInfoText() {
		return buildValueText(symbolData.getCount() - 1);
	}

	@Override
	public SpannableStringBuilder buildValueText(int index) {
		if (index == -1) {//當 symbolData.getCount() - 1 = -1 的時候
			return null;
		}			
		//敘述文字
		//字串結合
		SpannableStringBuilder contentSb = null;
		//小數位數
		int dec = DecimalConfig.decimalPlaces;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
		//SAR
		double v1 = sarValues.get(index);
		BigDecimal bv1 = new BigDecimal(v1).setScale(dec,
				BigDecimal.ROUND_HALF_UP);
		contentSb = new SpannableStringBuilder("SAR");
		contentSb.append(String.valueOf(period)).append(":");
		// When visible is true the SAR appears as a mixed fraction in the symbol's unit, and
		// nothing is appended if the formatter returns null; otherwise the rounded decimal is
		// shown.
		if(true == visible){
            //以分數格式顯示
            MixedNumber dt = FractionFormatter.formatDouble(v1,(short)symbolData.getUnit() );
            if(dt!=null)
                contentSb.append(dt.toDisplayText()).append(" ");
        }else{
        	contentSb.append(bv1.toString()).append(" ");
        }
		
		//文字顏色
		contentSb.setSpan(new ForegroundColorSpan(sarColor),
				0, contentSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		//結合至主要線圖文字
		spannableStringBuilder.append(contentSb);
		//AF
		double v2 = accelerations.get(index);
		BigDecimal bv2 = new BigDecimal(v2).setScale(dec,
				BigDecimal.ROUND_HALF_UP);
		contentSb = new SpannableStringBuilder("AF");
		contentSb.append(":");
		contentSb.append(bv2.toString()).append(" ");

		//文字顏色
		contentSb.setSpan(new ForegroundColorSpan(afColor),
				0, contentSb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		//結合至主要線圖文字
		spannableStringBuilder.append(contentSb);
		return spannableStringBuilder;
	}

	@Override
	public void loadSettings() {
		// The parent load runs first; the three series are then rebuilt from empty so their
		// indices line up with bar numbers.
		super.loadSettings();
		//清除先前計算
		sarValues.clear();
		extremes.clear();
		accelerations.clear();

		// 是否上漲
		boolean isRising = false;

		int len = symbolData.getCount();
		for (int i = 0; i < len; i++) {
			double high = getValue(i,11);
			double low = getValue(i,10);
			double sar = 0.0;
			double extreme = 0.0;
			// 加速因子
			double af = startStep;

			// The first bar gets zeros and startStep; the second picks the trend by comparing high
			// with the previous high and seeds SAR from the previous bar.
			if (i == 0) {
				// 第一筆，無法計算
				sarValues.add(sar);
				extremes.add(extreme);
				accelerations.add(af);
				isRising = false;
				continue;
			} else if (i == 1) {
				// 第二筆，需要根據第一筆數據初始化
				double preHigh = getValue(i - 1,11);
				double preLow = getValue(i - 1,10);

				if (high >= preHigh) {
					// 上漲趨勢
					sar = preHigh;
					extreme = low;
					isRising = true;
				} else {
					// 下跌趨勢
					sar = preLow;
					extreme = high;
				}
				sarValues.add(sar);
				extremes.add(extreme);
				accelerations.add(af);
				continue;
			}

			double preHigh = getValue(i - 1,11);
			double preLow = getValue(i - 1,10);
			double preSar = sarValues.get(i - 1);
			double preExt = extremes.get(i - 1);
			double preAf = accelerations.get(i - 1);

			// In a rising trend SAR moves toward the previous extreme by the previous factor, e.g.
			// preSar 100, preExt 110 and preAf 0.02 give 100.2; the falling branch mirrors this
			// downward. Crossing the previous bar flips the trend, takes the previous extreme as
			// SAR and resets the factor.
			if (isRising) {
				// 當前為上漲趨勢
				if (preSar > preHigh) {
					// SAR被刺穿，趨勢反轉
					sar = preExt;
					extreme = high;
					extremes.add(extreme);
					isRising = false;
					af = startStep; // 重置加速因子
				} else {
					// 更新極值
					if (period != 0.0) {
						// The window holds at most period bars ending at i, e.g. period 6 covers
						// bars 0 to 3 at i=3 and bars 5 to 10 at i=10.
						int count = i + 1;
						if (count < period) {
							count = count;
						} else {
							count = period;
						}
						int startIdx = i - (count - 1);
						int endIdx = i;
						extreme = maxOver(
								10, startIdx, endIdx);
						extremes.add(extreme);
					} else {
						// 與歷史極值比較
						if (low > preExt) {
							// With period 0 the extreme carries over from the previous bar and is
							// replaced only by a value beyond it.
							extreme = low;
							extremes.add(extreme);
						} else {
							extreme = preExt;
							extremes.add(extreme);
						}
					}
					// 計算新的SAR
					sar = preSar + (preExt - preSar) * preAf;

					// 更新加速因子
					if (low > preExt) {
						af = preAf + stepIncrement;
					} else {
						af = preAf;
					}
					// Caps the factor, e.g. with step 0.02 and max 0.2, a factor of 0.18 rises to
					// 0.2 and then stays there.
					if (af > maxStep) {
						af = maxStep;
					}
				}
				sarValues.add(sar);
			} else {
				// 當前為下跌趨勢
				if (preSar < preLow) {
					// SAR被刺穿，趨勢反轉
					sar = preExt;
					extreme = low;
					extremes.add(extreme);
					isRising = true;
					af = startStep; // 重置加速因子
				} else {
					// 更新極值
					if (period != 0) {
						int count = i + 1;
						if (count < period) {
							count = count;
						} else {
							count = period;
						}
						int startIdx = i - (count - 1);
						int endIdx = i;
						extreme = minOver(
								11, startIdx, endIdx);
						extremes.add(extreme);
					} else {
						// 與歷史極值比較
						if (high < preExt) {
							extreme = high;
							extremes.add(extreme);
						} else {
							extreme = preExt;
							extremes.add(extreme);
						}
					}
					// 計算新的SAR
					sar = preSar - (preSar - preExt) * preAf;

					// 更新加速因子
					if (high < preExt) {
						af = preAf + stepIncrement;
					} else {
						af = preAf;
					}
					if (af > maxStep) {
						af = maxStep;
					}
				}
				sarValues.add(sar);
			}
			// Every path above appends exactly one SAR and one extreme, so adding the factor here
			// keeps all three series as long as the bars processed.
			accelerations.add(af);
		}
	}

	/**
	 * Draws the parent layer first so the SAR points sit on top of it.
	 */
	@Override
	public void drawOverlay() {
		//繪製除息領域
		super.drawOverlay();

		//繪製 SAR 圖
		drawSeriesPoints(sarColor, sarValues, 2f);
	}

	/**
	 * 讀取並套用設定檔
	 */
	@Override
	public void applySettings(Panel panelEntity) {
		period = intOrDefault(panelEntity.getStyle("n").getValue(), period);
		// The start, step and max settings are whole numbers divided by 100, e.g. 2 becomes 0.02;
		// a null value keeps the current setting.
		Style style = panelEntity.getStyle("start");
		if (style.getValue() != null) {
			startStep = style.getValue().intValue() / 100.0;
		}
		style = panelEntity.getStyle("st");
		if (style.getValue() != null) {
			stepIncrement = style.getValue().intValue() / 100.0;
		}
		style = panelEntity.getStyle("mx");
		if (style.getValue() != null) {
			maxStep = style.getValue().intValue() / 100.0;
		}
	}
}

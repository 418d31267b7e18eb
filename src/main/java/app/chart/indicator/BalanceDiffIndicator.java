/*
 * Builds a two-part chart from one per-bar data series chosen by kind: bars for each bar's change
 * from the previous bar, and a line for the values themselves. clearNoData decides whether the
 * data can be used and subscribes to dataKey. loadSettings fetches the list and fills both series
 * through computeDiff. computeRange then sizes the bar axis symmetrically around zero and derives
 * a separate scale and offset for the line, which drawOverlay uses to paint bars and line.
 * buildValueText reads both series by bar index, so they must already be filled.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.chart.ChartSettings;
import app.chart.ChartData;
import app.chart.DoubleSeries;
import app.chart2.Panel;
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 餘額與前日差額
 */

public class BalanceDiffIndicator extends AbstractChart {
	
	/**
	 * Bounds of the difference bars, always set by computeRange as a mirrored pair and copied into
	 * maxPrice and minPrice.
	 */
	protected double maxValue = 0.0;
	
	protected double minValue = 0.0;
	
	/**
	 * Vertical scale and offset handed to drawLines, so the value line uses its own range instead
	 * of the bar axis.
	 */
	protected double scale= 1.0;
	
	protected double offset = 0.0;
	
	private DoubleSeries diffValues;//該指標 差值線圖
	
	private DoubleSeries closeValues;//該指標 連續收盤線圖
	
	private ArrayList<Double> closeList=null; 
	
	private int kind;
	
	private int dataKey;
	
	private int decimals;
	
	public BalanceDiffIndicator(Canvas panelCanvas,Canvas directCanvas,Context context,int kind){
		super(panelCanvas,directCanvas,context);
		diffValues = new DoubleSeries();
		closeValues = new DoubleSeries();
		this.kind = kind;
		// 依種類決定資料欄位與小數位數
		switch(kind) {
		// Kinds other than 14, 20 and 21 leave dataKey and decimals at 0.
		case 14:
			dataKey = 1790;
			decimals = 2;
			break;
		case 20:
			dataKey = 1736;
			decimals = 0;
			break;
		case 21:
			dataKey = 1741;
			decimals = 0;
			break;
		}
		
	}
	
	/**
	 * 計算差值
	 */
	private void computeDiff() {
		//刪除原有的值
		closeValues.clear();
		diffValues.clear();
		//所有量要算起的
	    int len = symbolData.getCount();
	    //前一根K
	    double old = 0;
	    //前一根與這一根差值
	    double result = 0;
	    //計算 收盤值與差值
	    for(int i=0;i<len;i++) {
	    	//收盤值
	        double val = closeList.get(i);
	        // Both series get one entry per bar, so their indices match the bars; the first bar
	        // has no predecessor and gets a difference of 0.0, e.g. values 100, 103, 101 give
	        // differences 0, 3, -2.
	        closeValues.add(val);
	        if(i != 0) {
	        	//差值
	            result = (val - old);
	            diffValues.add(result);
	        }
	        else {
	            diffValues.add(0.0);
	        }
	      //將目前值放入old，為下一次計算用
	        old = val;
	    }
	}
	
	@Override
	public ChartSettings createAxisConfig() {
		ChartSettings config = new ChartSettings();
		config.precision = 3;
		config.lineWidth = decimals;
		return config;
	}

	@Override
	public double getValueAt(int index) {
		return diffValues.get(index);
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
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
		double v = diffValues.get(index);
		// Rounded half up to decimals places (2 for kind 14, 0 for kinds 20 and 21), e.g. 3.14159
		// shows as 3.14 with two places.
		BigDecimal rounded = new BigDecimal( v).setScale(decimals,
				BigDecimal.ROUND_HALF_UP);
		contentSb = new SpannableStringBuilder("前日差額:");
		int start= contentSb.length();
		contentSb.append(rounded.toString()).append(" ");		
		//文字顏色
		int fontColor = 0xFFFFFFFF;
		// Positive differences show red, negative green and zero stays white, while the label
		// before start is always yellow.
		if (v >0)
			fontColor = 0xFFFF0000;
		else if (v<0)
			fontColor = 0xFF00FF00;
		contentSb.setSpan(new ForegroundColorSpan(IndicatorConfig.colorYellow), 0, start,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		contentSb.setSpan(new ForegroundColorSpan( fontColor), start, contentSb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		//結合至主要線圖文字
		spannableStringBuilder.append(contentSb);
		v = closeValues.get(index);
		rounded = new BigDecimal( v).setScale(decimals,
				BigDecimal.ROUND_HALF_UP);
		contentSb = new SpannableStringBuilder("餘額:");		
		contentSb.append(rounded.toString()).append(" ");
		//文字顏色
		contentSb.setSpan(new ForegroundColorSpan(IndicatorConfig.colorYellow), 0, contentSb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		//結合至主要線圖文字		
		spannableStringBuilder.append(contentSb);	
		
		return spannableStringBuilder;
	}

	@Override
	public void loadSettings(){
			//取得收盤
			closeList = getTickValues(dataKey, false, true);
			// The series are rebuilt only when the fetched list has exactly one value per bar;
			// otherwise they keep what the last successful load left.
			if (closeList != null
					&& symbolData.getCount() == closeList.size()) {
				this.computeDiff();
			}
	}

	@Override
	public void computeRange() {
		// With no differences computed, the previous bounds and maxPrice/minPrice are left as they
		// were.
		if(diffValues.size() == 0) {
			return;
		}
	      //最大差值
	      double max = visibleMax(diffValues);
	      //最小差值
	      double min = visibleMin(diffValues);
	      //最極端值
	      double temp = ((Math.abs(min))>max)?Math.abs(min):max;
	      // The larger visible magnitude is padded, by 0.1 below 1 and by 10% otherwise, e.g. max
	      // 5 and min -8 give 8.8, so the bars span -8.8 to 8.8 around zero.
	      if(temp<1) {
	        temp +=0.1;
	      } else {
	        temp = temp*1.1;//基本上要放大一些，不要剛好到最高點
	      }
	      //調整 maxPrice 和 minPrice
	      maxValue = temp*1;
	      minValue = -1*temp;
	      //最大
	      max = visibleMax(closeValues);
	      //最小
	      min = visibleMin(closeValues);
	      //最極端值
	      temp = ((Math.abs(min))>max)?Math.abs(min):max;
	      if(temp<1) {
	        temp +=0.1;
	      } else {
	        temp = temp*1.1;//基本上要放大一些，不要剛好到最高點
	      }        
	      // The line gets its own padded extreme as scale and an offset 10% of that below its
	      // visible minimum, e.g. min 200 and max 500 give scale 550 and offset 145.
	      scale = temp;
	      offset = min - temp*0.1;
 
	      this.maxPrice = maxValue;
	      this.minPrice = minValue;	      
	}
	
	@Override
	public void drawOverlay(){
		 drawBarsFrom(0.0,diffValues);	       
	       //畫出線圖
	       drawLines(closeValues,IndicatorConfig.colorYellow,1.8f,scale,offset);
	       
	 }

	@Override
	public void clearNoData(){
			// Every path that returns without subscribing sets noData; a realtime provider
			// proceeds only for kind 14 while ChartData.isSpecial() holds, and a non-realtime one
			// refuses kind 14 only.
			noData = false;
			if (tickProvider != null) {			
				if (tickProvider.isSupported()) {
					if (tickProvider.isRealtime()) {
						if (ChartData.isSpecial()
								&& kind == 14) {							
						}						
						else {
							noData = true;
							return;
						}
					} else if (kind == 14) {			
						noData = true;
						return;
					}
					tickProvider.requestSubscribe(dataKey);
				} else {
					noData = true;
					return;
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

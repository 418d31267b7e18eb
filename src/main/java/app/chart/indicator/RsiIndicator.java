/*
 * Computes relative-strength lines for two configurable periods plus their difference, and draws
 * the two lines between fixed 80/50/20 grid levels. loadSettings clears and rebuilds every series
 * by calling computeRsi for each bar in order, because each bar after the seed reads the previous
 * bar's smoothed averages from upValues and downValues. drawGridLines stores the level positions
 * in levelY, which drawYAxisLabels then reads, so the grid must be drawn before the labels.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.chart.ChartSettings;
import app.chart.DecimalConfig;
import app.chart.DoubleSeries;
import app.chart2.Panel;
import app.chart2.Style;
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

import java.math.BigDecimal;

public class RsiIndicator extends AbstractChart {
	//顏色設定
	protected int[] colors = new int[]{
		IndicatorConfig.DayLineColors.dayOneColor		//期間1
		,IndicatorConfig.DayLineColors.dayTwoColor		//期間2
		 ,IndicatorConfig.colorCyan		//期間1與期間2差值
	};
	/**
	 * The series arrays are sized from periods.length at construction, with the last slot holding
	 * the difference; applySettings changes the period values but not their count.
	 */
	private int[] periods = new int[]{5,10};
	private int[] levelY;
	private DoubleSeries[] rsiValues=null;
	private DoubleSeries[] upValues=null;
	private DoubleSeries[] downValues=null; 
	
	public RsiIndicator(Canvas panelCanvas,Canvas directCanvas,Context context){
		super(panelCanvas,directCanvas,context);
		int size = periods.length + 1;
		rsiValues = new DoubleSeries[size];
	    upValues = new DoubleSeries[size];
	    downValues = new DoubleSeries[size];
		//分別計算每一根K的強弱指標
		for(int i=0;i<size;i++) {
			rsiValues[i] = new DoubleSeries();
	        upValues[i] = new DoubleSeries();
	        downValues[i] = new DoubleSeries();
		}
    }
	
	/**
	* 計算強弱指標
	*/
	private void computeRsi(int i){
	  //平均上漲點數
	  double avgUp = 0.0;
	  //平均下跌點數
	  double avgDown = 0.0;
	  //減少每次方法呼叫計算的變數
	  int periodLength = periods.length;
	  //分別計算每根K的強弱指標指標
	  for(int m=0;m<periodLength;m++){
	   //從哪一根K棒開始
	   int start = periods[m]-1;
	   //如果還不到從第幾根K棒開始計算
	   if(i<start){
	    //先用50填上
	    rsiValues[m].add(50.0);
	   }else if(i==start){
	    //1的情況下，表示從第一根Ｋ棒開始計算
	    //1-1總收盤點數的變化
	    double up = sumUp(i-start,i);
	    // At the seed bar the averages are plain sums over the first periods[m] bars divided by
	    // the period, e.g. period 5 seeds at bar 4 from bars 0 to 4; when both averages are zero
	    // the value is 50.
	    avgUp = up/periods[m];
	    //1-2總跌盤點數的變化;
	    double down = sumDown(i-start,i);
	    avgDown = down/periods[m];
	    //計算rsi指數
	    rsiValues[m].add((avgUp+avgDown)==0.0?50.0:100*avgUp/(avgUp+avgDown));
	   }else{
	    //取得前一根K的平均漲跌點數
	    double preAvgUp = upValues[m].get(i-1);
	    // After the seed each average is smoothed as (previous × (p-1) + today's move) / p, the
	    // move counting only on the side matching the change from the previous bar, e.g. p 5,
	    // previous up average 2 and a rise of 3 give (8+3)/5 = 2.2.
	    double preAvgDown = downValues[m].get(i-1);
	    //判斷今天是漲還是跌
	    //如果今天收盤價格比昨天還高，那就是漲
	    if(getValue(i,3)>getValue(i-1,3)){
	      //new AvgUp
	      avgUp = (preAvgUp*(periods[m]-1)+(getValue(i,3)-getValue(i-1,3)))/periods[m];
	      //new AvgDown
	      avgDown = (preAvgDown*(periods[m]-1))/periods[m];
	    }else{
	      //如果今天收盤價格沒有比昨天高，那就是跌
	      //new AvgUp
	      avgUp = (preAvgUp*(periods[m]-1))/periods[m];
	      //new AvgDown
	      avgDown = (preAvgDown*(periods[m]-1)+(getValue(i-1,3)-getValue(i,3)))/periods[m];
	    }
	    //rsi= 100* AvgUp/(AvgUp+AvgDown)
	    rsiValues[m].add((avgUp+avgDown)==0.0?50.0:100*avgUp/(avgUp+avgDown));
	   }
	   // Averages are stored for every bar, placeholder bars included, so upValues[m].get(i-1)
	   // exists on the next bar.
	   upValues[m].add(avgUp);
	   downValues[m].add(avgDown);
	  }
	  //判斷是否兩條以上
	  if(periodLength==2){
	   //計算差值。
	   double diff = rsiValues[1].get(i)-rsiValues[0].get(i);
	   rsiValues[2].add(diff);
	  }
	 }
	
	/**
	* 設定該指標圖表配置
	*/
	@Override
	public ChartSettings createAxisConfig(){
		ChartSettings config = new ChartSettings();
		config.precision = 3;
		return config;
	}
	
	/**
	* 設定十字單線時要顯示的指標值
	*/
	@Override
	public double getValueAt(int index){
		return rsiValues[0].get(index);
	}
	
	/**
	* 建立指標的告示文字
	* 最新一根線的資訊
	*/
	@Override
	public SpannableStringBuilder buildInfoText(){
		return buildValueText(symbolData.getCount() - 1);
	}
	
	@Override
	public SpannableStringBuilder buildValueText(int index) {
		if(index == -1){//當 symbolData.getCount() - 1 = -1 的時候
			return null;
		}			
		//敘述文字
		//字串結合
		SpannableStringBuilder contentSb = null;
		//小數位數
		int dec = DecimalConfig.decimalPlaces;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
		// The last series is labelled DIF and each other one RSI plus its period, each coloured by
		// its index in colors.
		for(int m=0;m<rsiValues.length;m++){
			BigDecimal v = new BigDecimal(rsiValues[m].get(index)).setScale(dec,
					BigDecimal.ROUND_HALF_UP);
			if (m == rsiValues.length - 1) {
				contentSb = new SpannableStringBuilder("DIF:");		// n日差值
			} else {			
				contentSb = new SpannableStringBuilder("RSI");		// RSI
				contentSb.append(String.valueOf(periods[m]));	
				contentSb.append(":");	
			}
			contentSb.append(v.toString()).append(" ");
			//文字顏色
			contentSb.setSpan(new ForegroundColorSpan(colors[m]),
					0, contentSb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			//結合至主要線圖文字
			spannableStringBuilder.append(contentSb);
		}
		return spannableStringBuilder;
	}
	
	/**
	* 重新整理指標所要顯示的 Y 軸以及相關線圖
	* 計算所有強弱指標
	*/ 
	@Override
	public void loadSettings(){
		int rsiLength = rsiValues.length;
		//刪除原有的值
		for(int i=0;i<rsiLength;i++) {
			rsiValues[i].clear();
	    	upValues[i].clear();
	    	downValues[i].clear();
		}
		//所有量要算起的
	    int temp = symbolData.getCount();
	    //計算 強弱指標
	    for(int i=0;i<temp;i++) {
	      this.computeRsi(i);
	    }
	}
	
	/**
	* 計算該指標走勢的價格範圍.
	*/
	@Override
	public void computeRange(){
		this.minPrice = 100.0;
    	this.maxPrice = 0.0;
	}
	
	/**
	* 繪製線圖.
	*/
	@Override
	public void drawOverlay(){
		// Only the period lines are drawn; the DIF series is computed and labelled but not
		// plotted.
		int len = periods.length;
		//畫出線圖
		for(int i=0;i<len;i++) {
			//線圖
			drawSeriesLine(rsiValues[i],colors[i],2.0f);
		}
	}
	
	/**
	 * 繪製指標要顯示的價格區間
	 */
	@Override
	public void drawYAxisLabels(){
		//指標價格區間x軸位置
		int valueXPos = left;
		
		//文字大小.
		int textSize = (this.compactMode)?compactTextSize:labelTextSize;
		
		//最高水平線
		int y80 = levelY[0];
		
		//中水平線
		int y50 = levelY[1];
		
	      //最低水平線
		int y20 = levelY[2];
		
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		
		//繪製背景底色
		drawBackground();
		
		 //畫上 Y 軸80 文字
	    paint.setColor(Color.WHITE);
	    // Adding half the text size moves each baseline down so the digits sit roughly centred on
	    // their grid line.
	    this.canvas.drawText("80",valueXPos,y80 + textSize / 2,paint);

	    //畫出 50 文字
	    paint.setColor(Color.WHITE);
	    this.canvas.drawText("50",valueXPos,y50 + textSize / 2,paint);

	    //畫出 20 文字
	    paint.setColor(Color.WHITE);
	    this.canvas.drawText("20",valueXPos,y20 + textSize / 2,paint);
	}
	
	/**
	 * 繪製輔助線(橫向表格)
	 */
	@Override
	public void drawGridLines(){
		int top1 = this.top;
		int bottom1 = this.bottom;
		int left1 = left;
		int right1 = this.right;
		
		// Levels sit one fifth, one half and four fifths down the panel, e.g. top 0 and bottom 100
		// give 20, 50 and 80, which drawYAxisLabels labels 80, 50 and 20 from the top.
		levelY = new int[3];
		//畫上 20%
	    levelY[0] = top1 + (bottom1-top1)/5;
	    //畫出50%
	    levelY[1] = top1 + (bottom1-top1)/2;
	    //畫出80%
	    levelY[2] = top1 + (bottom1-top1)*4/5;
		
		paint.reset();
		for(int i=0,len=levelY.length;i<len;i++) {
	       //水平線的 Y 座標
	       int tempY = levelY[i];
	       
	       //畫出橫向線格
	       paint.setStyle(Paint.Style.FILL);
	       paint.setColor(IndicatorConfig.gridColor);
		   this.canvas.drawLine(left1, tempY, right1, tempY,paint);

	    }
	}

	@Override
	public void applySettings(Panel panel) {
		// Styles d1 and d2 set the colour and period of the first and second lines, keeping the
		// current value when parseColorOrDefault or intOrDefault fall back.
		Style style = panel.getStyle("d1");
		colors[0] = parseColorOrDefault(style.getColor(), colors[0]);
		periods[0] = intOrDefault(style.getValue(), periods[0]);
		style = panel.getStyle("d2");
		colors[1] = parseColorOrDefault(style.getColor(), colors[1]);
		periods[1] = intOrDefault(style.getValue(), periods[1]);
	}
}

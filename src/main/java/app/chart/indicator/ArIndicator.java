/*
 * Computes two ratio series over rolling windows of 13 and 26 bars. Each bar contributes (field 10
 * − field 9) to a numerator sum and (field 9 − field 11) to a denominator sum, and ring buffers
 * drop bars that leave the window. loadSettings must run before getValueAt, buildValueText,
 * computeRange or drawOverlay, because it creates the series those methods read. buildValueText
 * turns the values at one bar into colored "AR<period>:value" segments, and drawOverlay draws one
 * line per period in the matching color.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.chart.ChartSettings;
import app.chart.DoubleSeries;
import app.chart2.Panel;

import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

import java.math.BigDecimal;

/**
 * AR 指標：週期內 (欄位10 - 欄位9) 的累計除以 (欄位9 - 欄位11) 的累計
 */
public class ArIndicator extends AbstractChart {
  /**
   * periods, colors and series are paired by index, and every loop here runs over periodCount, so
   * the arrays must keep the same length.
   */
  private final int[] periods = { 13 , 26 };
  private final int[] colors = { IndicatorConfig.colorYellow , IndicatorConfig.colorCyan } ;
  private final int periodCount = periods.length;
  
  /**
   * Entries stay null until the first loadSettings; later calls clear and refill the same objects.
   */
  private final DoubleSeries[] series = new DoubleSeries[periodCount];

  public ArIndicator(Canvas axisCanvas, Canvas valueCanvas, Context context) {
    super(axisCanvas, valueCanvas, context);
  }

  @Override
  public ChartSettings createAxisConfig() {
	  ChartSettings ret = new ChartSettings();
	  ret.precision = 3;
	  return ret;
  }
  
  @Override
  public double getValueAt(int index) {
    return series[0].get(index);
  }
  
  @Override
  public SpannableStringBuilder buildInfoText() {
    // The info text shows the newest bar; with no bars this index is -1, which buildValueText
    // turns into null.
    int selectedIndex = symbolData.getCount() - 1;
    return buildValueText(selectedIndex);
  }

  @Override
  public SpannableStringBuilder buildValueText(int index) {
    if (index == -1)
      return null;
    SpannableStringBuilder data = new SpannableStringBuilder("");
    int newPrecision = axisConfig.precision;
    
    for (int i = 0; i < periodCount; i++) {  
      int colorValue = colors[i];  	
      
      double val = series[i].get(index);
      
      String text = String.valueOf(val);
      // NaN and infinite values skip rounding because new BigDecimal throws NumberFormatException
      // for them; a denominator sum of 0 produces such values, and they print as String.valueOf
      // gives them.
      if (!Double.isNaN(val) && !Double.isInfinite(val)) {
        BigDecimal bigval = new BigDecimal(val);
        // Half-up rounding to the axis precision, e.g. 1.23456 at precision 3 prints as 1.235.
        bigval=bigval.setScale(newPrecision, BigDecimal.ROUND_HALF_UP);
        text = bigval.toString();
      }
      SpannableStringBuilder str = new SpannableStringBuilder("AR");
      str.append(String.valueOf(periods[i]));
      str.append(":");
      str.append(text).append(" ");
	  str.setSpan(new ForegroundColorSpan(colorValue), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	  data.append(str);
    }
        
    return data;
  }
  
  @Override
  public void loadSettings() {
    for (int i = 0; i < periodCount; i++) {
      if (series[i] == null) {
        series[i] = new DoubleSeries();
      } else {
        series[i].clear();
      }

      int period = periods[i];
      double[] a_buffer = new double[period];
      double[] b_buffer = new double[period];

      double A = 0;
      double B = 0;

      for (int j = 0; j < symbolData.getCount(); j++) {
    	// a feeds the numerator sum and b the denominator sum; both are saved in slot j % period
    	// after this bar's ratio is added.
    	double a = getValue(j, 10) - getValue(j, 9);
        double b = getValue(j, 9) - getValue(j, 11);
        
          
        A += a;
        B += b;

        // From bar `period` on, slot j % period still holds the bar from `period` bars back, since
        // it is overwritten only below; e.g. period 13, j = 13 subtracts bar 0, so the sums cover
        // bars 1..13.
        if (j > period - 1) {
          int index = j % period;
          A -= a_buffer[index];
          B -= b_buffer[index];
        }
          
        // Before the window fills, the sums cover bars 0..j only, so the first period−1 values
        // come from shorter windows.
        series[i].add((A / B));	
        
        int index =  j % period ;
        a_buffer[index] = a;
        b_buffer[index] = b;        
      }
    }
  }
 
  @Override
  public void computeRange() {
	minPrice = Math.max(visibleMax(series[0]), visibleMax(series[1]));
	maxPrice = Math.min(visibleMin(series[0]), visibleMin(series[1]));
  }

  @Override
  public void drawOverlay() {
	for(int i=0;i<series.length;i++)
	    drawSeriesLine(series[i], colors[i], 1.6f);
  }
  
  @Override
  public void applySettings(Panel panel) {
  }
}

/*
 * Computes a %R-style oscillator over a window of periods[0] bars, 9 by default. Each value is
 * (highest field 10 − field 3) × 100 / (highest field 10 − lowest field 11) over the window, and
 * bars before the window is complete get 50. loadSettings clears the series and appends one value
 * per bar through updateSeries. drawGridLines must run before drawYAxisLabels, because it creates
 * the three y positions (at 1/5, 1/2 and 4/5 of the height) that the labels read; otherwise
 * positions is null. applySettings reads the "ma1" style's color and period, so it must run before
 * loadSettings for a new period to be used.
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
import app.chart.DoubleSeries;
import app.chart2.Panel;
import app.chart2.Style;

import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

import java.math.BigDecimal;

/*
 * WMSR
 * WMSR = (週期內最高價 - 收盤價) * 100 / (週期內最高價 - 週期內最低價)
 * 前 period 根固定為 50
 */
public class MovingAverageIndicator extends AbstractChart {
  /**
   * Indexed like periods and series; applySettings overwrites entry 0.
   */
  protected int[] colors = { IndicatorConfig.colorYellow };

  private DoubleSeries[] series = null;
  /**
   * applySettings can change periods[0], but series keeps the length fixed in the constructor.
   */
  private int[] periods = { 9 };
  
  /**
   * Set only by drawGridLines.
   */
  private int[] positions;
  
  public MovingAverageIndicator(Canvas axisCanvas, Canvas valueCanvas, Context context) {
    super(axisCanvas, valueCanvas, context);

    series = new DoubleSeries[periods.length];

    int len = series.length;
    
    for(int i = 0 ; i < len ; i++){
    	series[i] = new DoubleSeries();
    }
  }

  @Override
  public ChartSettings createAxisConfig() {
	  ChartSettings ret = new ChartSettings();
	  ret.precision = 3;
	  return ret;
  }

  @Override
  public double getValueAt(int index) {
    double value = series[0].get(index);
    if (!Double.isNaN(value) && !Double.isInfinite(value))
      new BigDecimal(value).setScale(axisConfig.precision, BigDecimal.ROUND_HALF_UP).toString();
    return value;
  }

  @Override
  public void loadSettings() {
    int len = periods.length;
    int count = symbolData.getCount();
    for(int i = 0 ; i < len ; i++){
      series[i].clear() ;
    }

    for(int i = 0 ; i < count ; i++){
      updateSeries(i) ;
    }
  }
  
  /**
   * Appends exactly one value per series for bar i, so the series index always equals the bar
   * index.
   */
  private void updateSeries(int i) {
    int highIndex = 10 ;
    int lowIndex = 11 ;

    int len = series.length;
    for (int j = 0; j < len; j++) {
      // With period 9, bars 0–8 all get 50, here for bar 8 and in the final else for bars 0–7, and
      // bar 9 is the first computed value.
      if (i == (periods[j] - 1)) {
        series[j].add(50) ;
      } else if (i >= (periods[j] - 1)) {
        if (i > (periods[j] - 1)) {
          // Despite its name, max is the first bar of the window; e.g. i = 9, period 9 gives 1, so
          // bars 1..9 are scanned.
          int max = i - periods[j] + 1;
          
          double maxHigh = maxOver(highIndex, max, i);
          double minLow = minOver(lowIndex, max, i);
          double todayClose = getValue(i, 3);
          // When the highest high equals the lowest low this divides by zero, giving NaN or
          // Infinity; buildValueText then leaves that series out.
          todayClose = (maxHigh - todayClose) * 100 / (maxHigh - minLow);
          series[j].add(todayClose);
        }
      } else {
        series[j].add(50) ;
      }
    }
  }

  @Override
  public void computeRange() {
	  // Fixed 0–100 range, matching the scale of the formula.
	  minPrice = 0;
	  maxPrice = 100;
  }

  @Override
  public void drawOverlay() {
    int len = periods.length;
    for (int i = 0; i < len; i++) {
      drawSeriesLine(series[i], colors[i], 2);
    }
  }
  
  @Override
  public void drawYAxisLabels() {
    int x = left;
    int maxTextSize = labelTextSize;
    
    if(compactMode)
    	maxTextSize=compactTextSize;

    // Filled by drawGridLines; the values 20, 50 and 80 are drawn at the 1/5, 1/2 and 4/5 lines.
    int oPos = positions[0];
    int mPos = positions[1];
    int iPos = positions[2];
    
    paint.reset();
    paint.setAntiAlias(true);

    paint.setTextSize(maxTextSize);
    // draw ytick label
    {
      drawBackground();

      paint.setColor(Color.WHITE);
      // Adding half the text size to the y position moves the baseline down so the label sits
      // roughly centered on its line.
      canvas.drawText("20", x, oPos + maxTextSize / 2, paint);
      
      paint.setColor(Color.WHITE);
      canvas.drawText("50", x, mPos + maxTextSize / 2, paint);
      
      paint.setColor(Color.WHITE);
      canvas.drawText("80", x, iPos + maxTextSize / 2, paint);
    }
  }
  
  @Override
  public void drawGridLines() {
	int top = this.top;
	int bottom = this.bottom;
	int left = this.left;
	int right = this.right;
    // E.g. top 0 and bottom 200 give lines at 40, 100 and 160.
    int oPos = top + (bottom - top) / 5 ;
    int mPos = top + (bottom - top) / 2 ;
    int iPos = top + (bottom - top) * 4 / 5 ;
    
    positions = new int[3];
    positions[0] = oPos; 
    positions[1] = mPos;
    positions[2] = iPos;
    
    paint.reset();
    // draw ytick
    for (int y : positions) {
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(IndicatorConfig.gridColor);
      canvas.drawLine(left, y, right, y, paint);
    }
  }
  
  @Override
  public SpannableStringBuilder buildInfoText() {
    int selectedIndex = symbolData.getCount() - 1;
    return buildValueText(selectedIndex);
  }
  
  @Override
  public SpannableStringBuilder buildValueText(int index) {
    if (index == -1)
      return null;
    SpannableStringBuilder data = new SpannableStringBuilder("");
    int newPrecision = axisConfig.precision;

    int len = series.length;
    for (int i = 0; i < len; i++) {
      double v = series[i].get(index);
      // new BigDecimal throws NumberFormatException on NaN or Infinity, so such a value drops that
      // series from the text instead of failing.
      try {
        BigDecimal bigval = new BigDecimal(v);
        bigval=bigval.setScale(newPrecision, BigDecimal.ROUND_HALF_UP);
        SpannableStringBuilder str = new SpannableStringBuilder("WMSR" + periods[i] + ":");
        str.append(bigval.toString()).append(" ");
		str.setSpan(new ForegroundColorSpan(colors[i]), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		data.append(str);
      } catch (NumberFormatException e) {
        // do nothing
      }
    }
    
    return data;
  }

  @Override
  public void applySettings(Panel panel) {
    Style s = panel.getStyle("ma1");
    colors[0] = parseColorOrDefault(s.getColor(), colors[0]);
    // intOrDefault and parseColorOrDefault fall back to the current value, so a missing or
    // unreadable setting keeps the existing color and period.
    periods[0] = intOrDefault(s.getValue(), periods[0]);
  }
}

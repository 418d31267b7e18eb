package melreRen.fragment.MBkTa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import app.chart.DoubleSeries;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * Base for chart painters that draw into one Canvas within the bounds from setBounds, using the
 * visible index window and per-slot x offsets from setLayout.
 */
public abstract class ChartRenderer extends ChartBase {
    protected int left = 0;
    protected int top = 0;
    protected int right = 0;
    protected int bottom = 0;

    protected float startIndex = 0;
    protected float endIndex = 0;
    protected float slotWidth = 0;
    protected float barWidth = 0;
    protected Vector<Float> xOffsets = new Vector<Float>();

    protected Paint paint = new Paint();
    protected Canvas canvas = null;

    public ChartRenderer(Canvas canvas, Context context) {
        super(context);
        this.canvas = canvas;
    }

    /**
     * Draws one bar per visible slot from the base value paramDouble1 to each series value, on the
     * scale paramDouble2 to paramDouble3. A bar whose value end is at or above the base pixel is
     * red; otherwise it is green.
     */
    public void drawBars(double paramDouble1, double paramDouble2, double paramDouble3, DoubleSeries doubleSeries) {
        Rect rect = getRect();
        int n = rect.top;
        int n2 = rect.bottom;
        RectF rectF = new RectF();
        // Side gap inside a slot; the bar spans from the slot's x offset to that offset plus twice
        // this gap.
        float f = (this.slotWidth - this.barWidth) / 2.0f;
        this.paint.reset();
        this.paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < xOffsets.size(); ++i) {
            int n3 = (int) this.startIndex + i;
            // Stops at the end of the visible window or at the last data index, whichever comes
            // first. Negative indices are skipped further down, not treated as the end.
            if (n3 > this.endIndex || n3 > this.symbolData.getCount() - 1) {
                break;
            }
            if (n3 >= 0) {
                float f2 = rect.left + (xOffsets.get(i));
                double d2 = doubleSeries.get(n3);
                float f3 = f2 + f + f;
                int n5 = this.valueToY(d2, paramDouble2, paramDouble3);
                // One pixel past the base line, so a value equal to the base still draws a bar at
                // least one pixel tall.
                int n6 = this.valueToY(paramDouble1, paramDouble2, paramDouble3) + 1;
                // Keep the value end of the bar inside the drawing area
                if (n5 <= n) {
                    n5 = n + 1;
                } else if (n5 >= n2) {
                    n5 = n2 - 1;
                }
                // Which branch runs decides the colour and the order of the rectangle's top and
                // bottom, so the rectangle is never inverted.
                if (n6 >= n5) {
                    this.paint.setColor(Color.RED);
                    float f4 = f2;
                    float f5 = f2;
                    this.paint.setShader(new LinearGradient(f5, 0.0f, f3, 0.0f, IndicatorConfig.redPair, null, Shader.TileMode.CLAMP));
                    rectF.set(f4, n5, f3, n6);
                } else {
                    this.paint.setColor(Color.GREEN);
                    float f4 = f2;
                    this.paint.setShader(new LinearGradient(f4, 0.0f, f3, 0.0f, IndicatorConfig.greenPair, null, Shader.TileMode.CLAMP));
                    rectF.set(f4, n6, f3, n5);
                }

                this.canvas.drawRoundRect(rectF, 2.0f, 2.0f, this.paint);
            }
        }
    }

    protected Rect getRect() {
        return new Rect(left, top, right, bottom);
    }

    /**
     * Maps a value linearly so that min lands on top and max on bottom; with top 0, bottom 100,
     * min 10, max 20, value 15 gives 50. Equal min and max returns bottom and avoids dividing by
     * zero.
     */
    protected int valueToY(double value, double min, double max) {
        if(min == max) {
            return this.bottom;
        }else {
            return (int) (this.top + (value - min) * ((this.bottom - this.top) / (max - min)));
        }
    }

    /**
     * Equal min and max returns max. Otherwise the result scales n by the pixel height and the
     * (min - max) span; it does not add min or subtract top, so it is not the inverse of valueToY.
     */
    protected double yToValue(int n, double min, double max) {
        if(min == max) {
            return max;
        } else {
            return (n) / (double) (this.bottom - this.top) * (min - max);
        }
    }

    public void setLayout(float startIndex, float endIndex, Vector<Float> xOffsets, float slotWidth, float barWidth) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.slotWidth = slotWidth;
        this.barWidth = barWidth;
        this.xOffsets = xOffsets;
    }

    public void setBounds(int top,int left,int right,int bottom) {
        this.top   = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    /**
     * Builds an axis label only when the date crosses a boundary relative to lastDate; an empty
     * string means no label. Periods 0 to 2 use the yearMonth and day fields, periods 3 to 8 use
     * month, and any other period yields empty.
     */
    public String formatDateLabel(long date, long lastDate, int paramInt)
    {
        int i = this.symbolData.getPeriod();
        if (i < 3)
        {
            int lastDay = getDay(lastDate);
            int lastYearMonth = getYearMonth(lastDate);
            int day = getDay(date);
            int yearMonth = getYearMonth(date);

            switch (i)
            {
                case 0:
                    // The first label (paramInt 0) or a change of yearMonth prints yearMonth % 100
                    // with the day. A change of day alone prints just the day.
                    if ((paramInt == 0) || (yearMonth != lastYearMonth)) {
                        return String.format("'%s/%02d", new Object[] { Integer.valueOf(yearMonth % 100), Integer.valueOf(day) });
                    }
                    if (day != lastDay) {
                        return String.format("%02d", new Object[] { Integer.valueOf(day) });
                    }
                    // fall through
                case 1:
                    // Only days 1 and 7 get a label here, and only when the date differs from
                    // lastDate.
                    if (((day == 1) || (day == 7)) &&
                            ((yearMonth != lastYearMonth) || (day != lastDay))) {
                        return String.format("'%s/%02d", new Object[] { Integer.valueOf(yearMonth % 100), Integer.valueOf(day) });
                    }
                    // fall through
                case 2:
                    if (yearMonth != lastYearMonth) {
                        return String.format("'%s", new Object[] { Integer.valueOf(yearMonth % 100) });
                    }
                    break;
                default:
                    return "";
            }
        }else{
            int lastMonth = getMonth(lastDate);
            int month = getMonth(date);
            switch (i)
            {
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (month != lastMonth)
                    {
                        return String.format("%s/%02d", new Object[] { Integer.valueOf(getYear(date)), Integer.valueOf(month) });
                    }
                    break;
                default:
                    return "";
            }
        }

        return "";
    }


    /**
     * Turns pixel row paramInt1 into a value scaled so that top maps to paramDouble1 and bottom to
     * paramDouble2, rounded to paramInt2 decimals with HALF_UP (mode 4). Equal ends give 0.
     */
    protected String formatValue(int paramInt1, int paramInt2, double paramDouble1, double paramDouble2) {
        double d1;
        if (paramDouble1 == paramDouble2) {
            d1 = 0.0D;
        } else {
            d1 = paramDouble1 + (paramInt1 - top) * ((paramDouble2 - paramDouble1) / (bottom - top));
        }

        return new BigDecimal(d1).setScale(paramInt2, 4).toString();
    }

    /**
     * Draws column paramInt from the base value paramDouble1 to the far end paramDouble2. Index 0,
     * or field 3 equal to field 9, is white; field 3 above field 9 is red, and below it is green.
     */
    public void drawBarSeries(int paramInt, double paramDouble1, double paramDouble2) {
        Rect localRect = getRect();
        RectF localRectF = new RectF();
        float f1 = slotWidth;
        float f2 = barWidth;
        float f3 = (f1 - f2) / 2.0F;
        paint.reset();
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < xOffsets.size(); i++) {
            int k = (int) startIndex + i;
            if ((k > endIndex) || (k > symbolData.getCount() - 1)) {
                break;
            }
            if (k >= 0) {
                float f4 = localRect.left + (xOffsets.get(i));
                float f5 = f4 + f3 + f3;
                // Clamps the bar to the left edge and to right.
                if (f4 < 0.0F) {
                    f4 = 0.0F;
                }
                if (f5 > right) {
                    f5 = right;
                }
                double d1 = getValue(k, paramInt);
                double d2 = getValue(k, 9);
                double d3 = getValue(k, 3);
                int m = this.valueToY(d1, paramDouble1, paramDouble2);
                int i1 = this.valueToY(paramDouble1, paramDouble1, paramDouble2);
                int i2 = this.valueToY(paramDouble2, paramDouble1, paramDouble2);
                // A zero value would give a zero-height bar, so it is moved one pixel to stay
                // visible.
                if (i1 == m) {
                    m++;
                }
                if (k == 0) {
                    paint.setColor(Color.WHITE);
                    LinearGradient localLinearGradient3 = new LinearGradient(f4, 0.0f, f5, 0.0f, IndicatorConfig.whitePair, null, Shader.TileMode.CLAMP);
                    localRectF.set(f4, m, f5, i2);
                    paint.setShader(localLinearGradient3);
                } else if (d3 > d2) {
                    paint.setColor(Color.RED);
                    LinearGradient localLinearGradient2 = new LinearGradient(f4, 0.0f, f5, 0.0f, IndicatorConfig.redPair, null, Shader.TileMode.CLAMP);
                    localRectF.set(f4, m, f5, i2);
                    paint.setShader(localLinearGradient2);
                } else if (d3 < d2) {
                    paint.setColor(Color.GREEN);
                    LinearGradient localLinearGradient1 = new LinearGradient(f4, 0.0f, f5, 0.0f, IndicatorConfig.greenPair, null, Shader.TileMode.CLAMP);
                    localRectF.set(f4, m, f5, i2);
                    paint.setShader(localLinearGradient1);
                } else {
                    paint.setColor(Color.WHITE);
                    LinearGradient localLinearGradient = new LinearGradient(f4, 0.0f, f5, 0.0f, IndicatorConfig.whitePair, null, Shader.TileMode.CLAMP);
                    localRectF.set(f4, m, f5, i2);
                    paint.setShader(localLinearGradient);
                }
                canvas.drawRoundRect(localRectF, 2.0f, 2.0f, paint);
            }
        }
    }

    /**
     * Colours each bar by comparing field 3 with the previous index's field 3: up is red, down is
     * green, equal or index 0 is white.
     */
    public void drawColoredBars(DoubleSeries paramDoubleSeries, double paramDouble1, double paramDouble2) {
        float f1 = slotWidth;
        float f2 = barWidth;
        float f3 = (f1 - f2) / 2.0F;
        Rect localRect = getRect();
        RectF localRectF = new RectF();
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        int m = (int) startIndex;
        int n = (int) endIndex;
        int i = m;
        double d1=0;
        while (i <= n) {
            int k = i - m;
            if (k >= xOffsets.size()) {
                break;
            }
            float f4 = localRect.left + (xOffsets.get(k));
            float f5 = f4 + f3 + f3;
            double d2 = paramDoubleSeries.get(i);
            // At index 0 there is no previous row, so d1 keeps its starting 0 and the white branch
            // below applies.
            if (i != 0) {
                d1 = getValue(i - 1, 3);
            }
            double d3 = getValue(i, 3);
            int i1 = this.valueToY(d2, paramDouble1, paramDouble2);
            int i2 = this.valueToY(paramDouble1, paramDouble1, paramDouble2);
            int i3 = this.valueToY(paramDouble2, paramDouble1, paramDouble2);
            if (i2 == i1) {
                i1++;
            }
            if (i == 0) {
                paint.setColor(Color.WHITE);
                LinearGradient localLinearGradient3 = new LinearGradient(f4, 0.0f, f5, 0.0f, IndicatorConfig.whitePair, null, Shader.TileMode.CLAMP);
                localRectF.set(f4, i1, f5, i3);
                paint.setShader(localLinearGradient3);
            } else if (d3 > d1) {
                paint.setColor(Color.RED);
                LinearGradient localLinearGradient2 = new LinearGradient(f4, 0.0f, f5, 0.0f, IndicatorConfig.redPair, null, Shader.TileMode.CLAMP);
                localRectF.set(f4, i1, f5, i3);
                paint.setShader(localLinearGradient2);
            } else if (d3 < d1) {
                paint.setColor(Color.GREEN);
                LinearGradient localLinearGradient1 = new LinearGradient(f4, 0.0f, f5, 0.0f, IndicatorConfig.greenPair, null, Shader.TileMode.CLAMP);
                localRectF.set(f4, i1, f5, i3);
                paint.setShader(localLinearGradient1);
            } else {
                paint.setColor(Color.WHITE);
                LinearGradient localLinearGradient = new LinearGradient(f4, 0.0f, f5, 0.0f, IndicatorConfig.whitePair, null, Shader.TileMode.CLAMP);
                localRectF.set(f4, i1, f5, i3);
                paint.setShader(localLinearGradient);
            }

            canvas.drawRoundRect(localRectF, 2.0f, 2.0f, paint);
            ++i;
            // Carries this row's field 3 forward as the previous value for the next bar.
            d1 = d3;
        }
    }

    /**
     * Plots one point per visible index at the slot's centre offset, clipped to the chart
     * rectangle. A positive paramFloat gives a fixed 5px stroke, not paramFloat.
     */
    public void drawPoints(int paramInt1, double paramDouble1, double paramDouble2, DoubleSeries paramDoubleSeries, float paramFloat) {
        Rect localRect = getRect();
        canvas.save();
        canvas.clipRect(localRect);
        paint.reset();
        if (paramFloat > 0.0F) {
            paint.setStrokeWidth(5.0F);
        }
        paint.setColor(paramInt1);
        paint.setAntiAlias(true);
        int n = (int) startIndex;
        int i1 = (int) endIndex;
        float f3 = slotWidth;
        float f4 = barWidth;
        float f5 = (f3 - f4) / 2.0F;

        for (int i = n; i <= i1; i++) {
            int i2 = i-n;
            if (i2 >= xOffsets.size()){
                break;
            }
            float f6 = f5 + (localRect.left + (xOffsets.get(i2)));
            int i3 = valueToY(paramDoubleSeries.get(i), paramDouble1, paramDouble2);
            canvas.drawPoint(f6, i3, paint);
        }
        canvas.restore();
    }

    /**
     * Draws a polyline through the visible values, clipped to the chart rectangle.
     * Double.MIN_VALUE marks a missing value, and a gap ends the current line segment.
     */
    public void drawLines(DoubleSeries paramDoubleSeries, int paramInt, float paramFloat, double paramDouble1, double paramDouble2) {
        Rect localRect = getRect();
        this.canvas.save();
        this.canvas.clipRect(localRect);
        int k1 = (int) this.startIndex;

        int n = (int) this.startIndex;
        int i1 = (int) this.endIndex;
        float f3 = slotWidth;
        float f4 = barWidth;
        float f5 = (f3 - f4) / 2.0F;


        int i3;
        int k;
        // First visible index with a value; falls back to the start index
        int k2 = n;
        for (k = k1; k <= i1; ++k) {
            if (k >= 0 && k < this.symbolData.getCount() && paramDoubleSeries.get(k) != Double.MIN_VALUE) {
                k2 = k;
                break;
            }

        }
        boolean gStartPlot = true;
        int aStartIndex = k2 - k1;
        // xOffsets are indexed relative to startIndex, so the first plotted point uses k2 minus
        // startIndex.
        double aXPos = localRect.left + (xOffsets.get(aStartIndex)) + f5;
        double aYPos = this.valueToY(paramDoubleSeries.get(k2), paramDouble1, paramDouble2);
        this.paint.reset();
        if (paramFloat > 0.0F)
        {
            this.paint.setStrokeWidth(paramFloat);
        }
        this.paint.setColor(paramInt);
        this.paint.setAntiAlias(true);

        for (int i = k2 + 1; i <= i1; ++i) {
            // Offset from k2; adding aStartIndex turns it back into a slot index relative to
            // startIndex.
            int i2 = i-k2;
            if (i2 + aStartIndex >= xOffsets.size() || i > symbolData.getCount() - 1) {
                break;
            }
            if ((paramDoubleSeries.get(i) != Double.MIN_VALUE) && (i >= 0)) {
                float f6 = f5 + (localRect.left + (xOffsets.get(i2 + aStartIndex)));
                i3 = this.valueToY(paramDoubleSeries.get(i), paramDouble1, paramDouble2);
                // After a gap, restart the line at the current point
                if (!gStartPlot) {
                    aYPos = i3;
                    aXPos = f6;
                    gStartPlot = true;
                }
                this.canvas.drawLine((float) aXPos, (float) aYPos, (float) f6, (float) i3, this.paint);
                aXPos = f6;
                aYPos = i3;
            } else {
                gStartPlot = false;
            }
        }
        this.canvas.restore();
    }
}

/*
 * Draws indicator bars, points, lines and axis labels onto a Canvas, using the row data and
 * statistics from ChartBase. setBounds fixes the pixel rectangle, and setLayout fixes the visible
 * index window startIndex to endIndex with one x offset per slot, counted from startIndex. Both,
 * plus setDataSources, must be called before drawing. valueToY maps values into the rectangle, and
 * each draw method walks the visible window, stopping when it runs out of offsets. The single
 * Paint is shared and reset at the start of each draw method, and clipped drawing is wrapped in
 * save and restore.
 */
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

public abstract class ChartRenderer extends ChartBase {
    protected int left = 0;
    protected int top = 0;
    protected int right = 0;
    protected int bottom = 0;

    protected float startIndex = 0;
    protected float endIndex = 0;
    /**
     * slotWidth and barWidth are used only through their difference, halved into sideGap by each
     * draw method.
     */
    protected float slotWidth = 0;
    protected float barWidth = 0;
    /**
     * Entry k is the left edge of the slot for index startIndex + k, measured from left.
     */
    protected Vector<Float> xOffsets = new Vector<Float>();

    protected Paint paint = new Paint();
    protected Canvas canvas = null;

    public ChartRenderer(Canvas canvas, Context context) {
        super(context);
        this.canvas = canvas;
    }

    /**
     * Draws one bar per visible slot from base to each series value, on the
     * scale min to max. A bar whose value end is at or above the base pixel is
     * red; otherwise it is green.
     */
    public void drawBars(double base, double min, double max, DoubleSeries doubleSeries) {
        Rect rect = getRect();
        int areaTop = rect.top;
        int areaBottom = rect.bottom;
        RectF rectF = new RectF();
        // Each bar spans two sideGaps from the slot's left edge, that is slotWidth minus barWidth.
        float sideGap = (this.slotWidth - this.barWidth) / 2.0f;
        this.paint.reset();
        this.paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < xOffsets.size(); ++i) {
            int index = (int) this.startIndex + i;
            // Stops at the window end or the last row, whichever comes first. A negative index is
            // skipped but still uses up a slot.
            if (index > this.endIndex || index > this.symbolData.getCount() - 1) {
                break;
            }
            if (index >= 0) {
                float barLeft = rect.left + (xOffsets.get(i));
                double value = doubleSeries.get(index);
                float barRight = barLeft + sideGap + sideGap;
                int valueY = this.valueToY(value, min, max);
                int baseY = this.valueToY(base, min, max) + 1;
                // Keep the value end of the bar inside the drawing area
                if (valueY <= areaTop) {
                    valueY = areaTop + 1;
                } else if (valueY >= areaBottom) {
                    valueY = areaBottom - 1;
                }
                if (baseY >= valueY) {
                    this.paint.setColor(Color.RED);
                    this.paint.setShader(new LinearGradient(barLeft, 0.0f, barRight, 0.0f, IndicatorConfig.redPair, null, Shader.TileMode.CLAMP));
                    rectF.set(barLeft, valueY, barRight, baseY);
                } else {
                    this.paint.setColor(Color.GREEN);
                    this.paint.setShader(new LinearGradient(barLeft, 0.0f, barRight, 0.0f, IndicatorConfig.greenPair, null, Shader.TileMode.CLAMP));
                    rectF.set(barLeft, baseY, barRight, valueY);
                }

                this.canvas.drawRoundRect(rectF, 2.0f, 2.0f, this.paint);
            }
        }
    }

    protected Rect getRect() {
        return new Rect(left, top, right, bottom);
    }

    /**
     * Linear map with min at top and max at bottom: for top 0, bottom 100, min 0 and max 50, value
     * 10 gives 20. Passing the ends swapped flips the direction, and equal ends map to bottom.
     */
    protected int valueToY(double value, double min, double max) {
        if(min == max) {
            return this.bottom;
        }else {
            return (int) (this.top + (value - min) * ((this.bottom - this.top) / (max - min)));
        }
    }

    /**
     * Scales a pixel distance to a value distance with the sign of min minus max. For a height of
     * 100, min 0 and max 50, n 20 gives -10. Equal ends give max.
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

    /**
     * Parameters run top, left, right, bottom, which is not the Rect order used by getRect.
     */
    public void setBounds(int top,int left,int right,int bottom) {
        this.top   = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    /**
     * Builds an axis label for date by comparing it with lastDate, the date before it, or returns
     * an empty string when nothing changed.
     */
    public String formatDateLabel(long date, long lastDate, int labelIndex)
    {
        int period = this.symbolData.getPeriod();
        if (period < 3)
        {
            int lastDay = getDay(lastDate);
            int lastYearMonth = getYearMonth(lastDate);
            int day = getDay(date);
            int yearMonth = getYearMonth(date);

            // Periods 0 to 2 compare yearMonth and day, and the cases fall through so that a finer
            // period also tries the coarser rules. For yearMonth 240315 and day 10, the full form
            // is '15/10.
            switch (period)
            {
                case 0:
                    // The first label (labelIndex 0) or a change of yearMonth prints yearMonth % 100
                    // with the day. A change of day alone prints just the day.
                    if ((labelIndex == 0) || (yearMonth != lastYearMonth)) {
                        return String.format("'%s/%02d", new Object[] { Integer.valueOf(yearMonth % 100), Integer.valueOf(day) });
                    }
                    if (day != lastDay) {
                        return String.format("%02d", new Object[] { Integer.valueOf(day) });
                    }
                    // fall through
                case 1:
                    // Only days 1 and 7 are labelled here, and only when the day or yearMonth
                    // differs from lastDate.
                    if (((day == 1) || (day == 7)) &&
                            ((yearMonth != lastYearMonth) || (day != lastDay))) {
                        return String.format("'%s/%02d", new Object[] { Integer.valueOf(yearMonth % 100), Integer.valueOf(day) });
                    }
                    // fall through
                case 2:
                    // A yearMonth change on its own prints the last two digits, such as '15 for
                    // 240315.
                    if (yearMonth != lastYearMonth) {
                        return String.format("'%s", new Object[] { Integer.valueOf(yearMonth % 100) });
                    }
                    break;
                default:
                    return "";
            }
        }else{
            // Periods 3 to 8 label a change of getMonth with getYear and the month, such as 24/03
            // for 2403151030.
            int lastMonth = getMonth(lastDate);
            int month = getMonth(date);
            switch (period)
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

        // Reached when a matching case found no change worth a label.
        return "";
    }


    /**
     * Turns pixel row y into a value scaled so that top maps to topValue and bottom to
     * bottomValue, rounded to that many decimals with HALF_UP (mode 4). Equal ends give 0.
     */
    protected String formatValue(int y, int decimals, double topValue, double bottomValue) {
        double value;
        if (topValue == bottomValue) {
            value = 0.0D;
        } else {
            value = topValue + (y - top) * ((bottomValue - topValue) / (bottom - top));
        }

        // new BigDecimal(double) keeps the exact binary value before rounding. With top 0, bottom
        // 100, topValue 50 and bottomValue 0, y 25 gives 37.5, which becomes "38" with 0 decimals.
        return new BigDecimal(value).setScale(decimals, 4).toString();
    }

    /**
     * Draws the column's values on the scale min to max, each bar running to the max end. Index 0,
     * or field 3 equal to field 9, is white; field 3 above field 9 is red, and below it is green.
     */
    public void drawBarSeries(int column, double min, double max) {
        Rect rect = getRect();
        RectF rectF = new RectF();
        float sideGap = (slotWidth - barWidth) / 2.0F;
        paint.reset();
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < xOffsets.size(); i++) {
            int index = (int) startIndex + i;
            if ((index > endIndex) || (index > symbolData.getCount() - 1)) {
                break;
            }
            if (index >= 0) {
                float barLeft = rect.left + (xOffsets.get(i));
                float barRight = barLeft + sideGap + sideGap;
                // Clamps the bar to the canvas's left edge and to right.
                if (barLeft < 0.0F) {
                    barLeft = 0.0F;
                }
                if (barRight > right) {
                    barRight = right;
                }
                double value = getValue(index, column);
                // Fields 9 and 3 only choose the colour; the bar's extent comes from column.
                double open = getValue(index, 9);
                double close = getValue(index, 3);
                int valueY = this.valueToY(value, min, max);
                int minY = this.valueToY(min, min, max);
                int maxY = this.valueToY(max, min, max);
                // A value that lands on min's pixel is moved down one pixel.
                if (minY == valueY) {
                    valueY++;
                }
                if (index == 0) {
                    paint.setColor(Color.WHITE);
                    LinearGradient gradient = new LinearGradient(barLeft, 0.0f, barRight, 0.0f, IndicatorConfig.whitePair, null, Shader.TileMode.CLAMP);
                    rectF.set(barLeft, valueY, barRight, maxY);
                    paint.setShader(gradient);
                } else if (close > open) {
                    paint.setColor(Color.RED);
                    LinearGradient gradient = new LinearGradient(barLeft, 0.0f, barRight, 0.0f, IndicatorConfig.redPair, null, Shader.TileMode.CLAMP);
                    rectF.set(barLeft, valueY, barRight, maxY);
                    paint.setShader(gradient);
                } else if (close < open) {
                    paint.setColor(Color.GREEN);
                    LinearGradient gradient = new LinearGradient(barLeft, 0.0f, barRight, 0.0f, IndicatorConfig.greenPair, null, Shader.TileMode.CLAMP);
                    rectF.set(barLeft, valueY, barRight, maxY);
                    paint.setShader(gradient);
                } else {
                    paint.setColor(Color.WHITE);
                    LinearGradient gradient = new LinearGradient(barLeft, 0.0f, barRight, 0.0f, IndicatorConfig.whitePair, null, Shader.TileMode.CLAMP);
                    rectF.set(barLeft, valueY, barRight, maxY);
                    paint.setShader(gradient);
                }
                canvas.drawRoundRect(rectF, 2.0f, 2.0f, paint);
            }
        }
    }

    /**
     * Draws bars for the series over the visible window, each running from its value to the max
     * end. They are coloured by field 3 against the previous row's field 3: higher is red, lower
     * is green, equal is white, and index 0 is white.
     */
    public void drawColoredBars(DoubleSeries series, double min, double max) {
        float sideGap = (slotWidth - barWidth) / 2.0F;
        Rect rect = getRect();
        RectF rectF = new RectF();
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        int first = (int) startIndex;
        int last = (int) endIndex;
        int i = first;
        double previousClose=0;
        while (i <= last) {
            int slot = i - first;
            // Unlike drawBarSeries, this loop neither stops at the last row nor skips negative
            // indexes, so the window must lie within both the series and the rows.
            if (slot >= xOffsets.size()) {
                break;
            }
            float barLeft = rect.left + (xOffsets.get(slot));
            float barRight = barLeft + sideGap + sideGap;
            double value = series.get(i);
            // At index 0 there is no previous row, so previousClose keeps its starting 0 and the white branch
            // below applies.
            if (i != 0) {
                previousClose = getValue(i - 1, 3);
            }
            double close = getValue(i, 3);
            int valueY = this.valueToY(value, min, max);
            int minY = this.valueToY(min, min, max);
            int maxY = this.valueToY(max, min, max);
            if (minY == valueY) {
                valueY++;
            }
            if (i == 0) {
                paint.setColor(Color.WHITE);
                LinearGradient gradient = new LinearGradient(barLeft, 0.0f, barRight, 0.0f, IndicatorConfig.whitePair, null, Shader.TileMode.CLAMP);
                rectF.set(barLeft, valueY, barRight, maxY);
                paint.setShader(gradient);
            } else if (close > previousClose) {
                paint.setColor(Color.RED);
                LinearGradient gradient = new LinearGradient(barLeft, 0.0f, barRight, 0.0f, IndicatorConfig.redPair, null, Shader.TileMode.CLAMP);
                rectF.set(barLeft, valueY, barRight, maxY);
                paint.setShader(gradient);
            } else if (close < previousClose) {
                paint.setColor(Color.GREEN);
                LinearGradient gradient = new LinearGradient(barLeft, 0.0f, barRight, 0.0f, IndicatorConfig.greenPair, null, Shader.TileMode.CLAMP);
                rectF.set(barLeft, valueY, barRight, maxY);
                paint.setShader(gradient);
            } else {
                paint.setColor(Color.WHITE);
                LinearGradient gradient = new LinearGradient(barLeft, 0.0f, barRight, 0.0f, IndicatorConfig.whitePair, null, Shader.TileMode.CLAMP);
                rectF.set(barLeft, valueY, barRight, maxY);
                paint.setShader(gradient);
            }

            canvas.drawRoundRect(rectF, 2.0f, 2.0f, paint);
            ++i;
            previousClose = close;
        }
    }

    /**
     * Plots one point per visible index at the slot's centre offset, clipped to the chart
     * rectangle. A positive strokeWidth gives a fixed 5px stroke, not strokeWidth.
     */
    public void drawPoints(int color, double min, double max, DoubleSeries series, float strokeWidth) {
        Rect rect = getRect();
        canvas.save();
        canvas.clipRect(rect);
        paint.reset();
        if (strokeWidth > 0.0F) {
            paint.setStrokeWidth(5.0F);
        }
        paint.setColor(color);
        paint.setAntiAlias(true);
        int first = (int) startIndex;
        int last = (int) endIndex;
        float sideGap = (slotWidth - barWidth) / 2.0F;

        // x is the slot's left edge plus sideGap, and y uses the same valueToY map as the bars.
        // Double.MIN_VALUE entries are plotted like any other value.
        for (int i = first; i <= last; i++) {
            int slot = i-first;
            if (slot >= xOffsets.size()){
                break;
            }
            float x = sideGap + (rect.left + (xOffsets.get(slot)));
            int y = valueToY(series.get(i), min, max);
            canvas.drawPoint(x, y, paint);
        }
        canvas.restore();
    }

    /**
     * Joins consecutive valued points of the series into a polyline inside the chart rectangle. It
     * starts from the first visible index whose value is not Double.MIN_VALUE and breaks the line
     * at each such marker. xOffsets must have an entry for that first point's slot.
     */
    public void drawLines(DoubleSeries series, int color, float strokeWidth, double min, double max) {
        Rect rect = getRect();
        this.canvas.save();
        this.canvas.clipRect(rect);
        int first = (int) this.startIndex;

        int last = (int) this.endIndex;
        float sideGap = (slotWidth - barWidth) / 2.0F;


        int y;
        int index;
        // First visible index with a value; falls back to the start index
        int firstValued = first;
        for (index = first; index <= last; ++index) {
            if (index >= 0 && index < this.symbolData.getCount() && series.get(index) != Double.MIN_VALUE) {
                firstValued = index;
                break;
            }

        }
        boolean segmentOpen = true;
        int firstSlot = firstValued - first;
        // xOffsets are indexed relative to startIndex, so the first plotted point uses firstValued minus
        // startIndex.
        double lastX = rect.left + (xOffsets.get(firstSlot)) + sideGap;
        double lastY = this.valueToY(series.get(firstValued), min, max);
        this.paint.reset();
        if (strokeWidth > 0.0F)
        {
            this.paint.setStrokeWidth(strokeWidth);
        }
        this.paint.setColor(color);
        this.paint.setAntiAlias(true);

        for (int i = firstValued + 1; i <= last; ++i) {
            // Offset from firstValued; adding firstSlot turns it back into a slot index relative to
            // startIndex.
            int offset = i-firstValued;
            // Stops at the end of the offsets or past the last row.
            if (offset + firstSlot >= xOffsets.size() || i > symbolData.getCount() - 1) {
                break;
            }
            if ((series.get(i) != Double.MIN_VALUE) && (i >= 0)) {
                float x = sideGap + (rect.left + (xOffsets.get(offset + firstSlot)));
                y = this.valueToY(series.get(i), min, max);
                // After a gap, restart the line at the current point
                if (!segmentOpen) {
                    lastY = y;
                    lastX = x;
                    segmentOpen = true;
                }
                // A restarted segment draws a zero-length line at its first point and continues
                // from there.
                this.canvas.drawLine((float) lastX, (float) lastY, x, (float) y, this.paint);
                lastX = x;
                lastY = y;
            } else {
                segmentOpen = false;
            }
        }
        this.canvas.restore();
    }
}

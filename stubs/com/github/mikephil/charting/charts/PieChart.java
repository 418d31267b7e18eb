// Stand-in for MPAndroidChart's charts.PieChart (MPAndroidChart is served by no registry reachable here): a plain pie drawn on a View.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

/**
 * A pie chart: it holds its data and settings, draws one slice per entry (a highlighted slice
 * pushed outwards), the hole, the centre text and, if enabled, the values; a tap on a slice
 * highlights it and tells the selection listener. Legend and entry labels are not drawn.
 */
public class PieChart extends View {
    private PieData data;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private OnChartValueSelectedListener selectionListener;
    private Highlight[] highlights;

    private boolean drawCenterText = true;
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean usePercentValues;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle = 270f;
    private String noDataText = "No chart data available.";
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSizePx;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Utils.init(getContext());
        centerTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        this.highlights = null;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Call after the data changed; the chart is drawn again from it. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        // Stored only: dragging never turns this pie, unlike MPAndroidChart, where turning by
        // touch is on by default.
        this.rotationEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadiusPercent = percent;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = ((angle % 360f) + 360f) % 360f;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    /** The centre text size, in dp. */
    public void setCenterTextSize(float sizeDp) {
        this.centerTextSizePx = dp(sizeDp);
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    /** Extra space around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        this.offsetLeft = left;
        this.offsetTop = top;
        this.offsetRight = right;
        this.offsetBottom = bottom;
    }

    public Highlight[] getHighlighted() {
        return highlights;
    }

    /**
     * Highlights slice {@code x} of data set {@code dataSetIndex} (x below 0, or no such slice,
     * clears the highlight); tells the selection listener if {@code callListener}.
     */
    public void highlightValue(float x, float y, int dataSetIndex, boolean callListener) {
        int index = (int) x;
        PieDataSet set = data == null ? null : data.getDataSet();
        if (x < 0 || set == null || dataSetIndex != 0 || index >= set.getEntryCount()) {
            highlights = null;
            if (callListener && selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            Highlight highlight = new Highlight(index, y, dataSetIndex);
            highlights = new Highlight[]{highlight};
            if (callListener && selectionListener != null) {
                selectionListener.onValueSelected(set.getEntryForIndex(index), highlight);
            }
        }
        invalidate();
    }

    /** Sets the highlighted values without telling the listener; null clears them. */
    public void highlightValues(Highlight[] highs) {
        this.highlights = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private boolean isHighlighted(int index) {
        if (highlights == null) {
            return false;
        }
        for (Highlight h : highlights) {
            if (h != null && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    private boolean hasValues() {
        return data != null && data.getEntryCount() > 0 && data.getYValueSum() > 0f;
    }

    /** Fills {@link #circle} with the pie's bounds and returns its radius. */
    private float layoutCircle() {
        PieDataSet set = data == null ? null : data.getDataSet();
        float shift = set == null ? 0f : dp(set.getSelectionShift());
        float left = getPaddingLeft() + dp(offsetLeft) + shift;
        float top = getPaddingTop() + dp(offsetTop) + shift;
        float right = getWidth() - getPaddingRight() - dp(offsetRight) - shift;
        float bottom = getHeight() - getPaddingBottom() - dp(offsetBottom) - shift;
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        circle.set(cx - radius, cy - radius, cx + radius, cy + radius);
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasValues()) {
            if (noDataText != null && !noDataText.isEmpty()) {
                textPaint.setColor(Color.rgb(247, 189, 51));
                // the library's info text: 12dp, not the center text's size
                textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f,
                        getResources().getDisplayMetrics()));
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        PieDataSet set = data.getDataSet();
        float radius = layoutCircle();
        float sum = set.getYValueSum();
        float start = rotationAngle;
        float shift = dp(set.getSelectionShift());
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f;
            slicePaint.setColor(set.getColor(i));
            slicePaint.setStyle(Paint.Style.FILL);
            if (isHighlighted(i)) {
                RectF bigger = new RectF(circle);
                bigger.inset(-shift, -shift);
                canvas.drawArc(bigger, start, sweep, true, slicePaint);
            } else {
                canvas.drawArc(circle, start, sweep, true, slicePaint);
            }
            // Gaps are drawn as a hole-coloured line along each slice's start edge, from the
            // centre to radius plus shift, whereas MPAndroidChart cuts the space out of the slices
            // themselves.
            if (set.getSliceSpace() > 0f && set.getEntryCount() > 1) {
                slicePaint.setColor(holeColor);
                slicePaint.setStyle(Paint.Style.STROKE);
                slicePaint.setStrokeWidth(dp(set.getSliceSpace()));
                double a = Math.toRadians(start);
                canvas.drawLine(circle.centerX(), circle.centerY(),
                        circle.centerX() + (float) Math.cos(a) * (radius + shift),
                        circle.centerY() + (float) Math.sin(a) * (radius + shift), slicePaint);
            }
            start += sweep;
        }
        slicePaint.setStyle(Paint.Style.FILL);
        if (transparentCircleRadiusPercent > holeRadiusPercent) {
            slicePaint.setColor(Color.argb(100, Color.red(holeColor), Color.green(holeColor), Color.blue(holeColor)));
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * transparentCircleRadiusPercent / 100f, slicePaint);
        }
        if (holeRadiusPercent > 0f) {
            slicePaint.setColor(holeColor);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * holeRadiusPercent / 100f, slicePaint);
        }
        if (data.isDrawValuesEnabled()) {
            drawValues(canvas, set, radius, sum);
        }
        if (drawCenterText && centerText.length() > 0) {
            textPaint.setColor(centerTextColor);
            textPaint.setTextSize(centerTextSizePx);
            // Breaks only at newlines and never wraps, whereas MPAndroidChart lays the centre text
            // out to fit inside the hole.
            String[] lines = centerText.toString().split("\n");
            float lineHeight = textPaint.getFontSpacing();
            float y = circle.centerY() - lineHeight * (lines.length - 1) / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            for (String line : lines) {
                canvas.drawText(line, circle.centerX(), y, textPaint);
                y += lineHeight;
            }
        }
        if (description.isEnabled() && description.getText() != null) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(dp(8f));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(5f),
                    getHeight() - getPaddingBottom() - dp(5f), textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private void drawValues(Canvas canvas, PieDataSet set, float radius, float sum) {
        ValueFormatter formatter = data.getValueFormatter();
        textPaint.setTextSize(dp(set.getValueTextSize()));
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float hole = radius * holeRadiusPercent / 100f;
        // Outside values sit at radius × (1 + part-one length), e.g. 100px and 0.3 give 130px,
        // with no connecting lines, which MPAndroidChart draws.
        float labelRadius = outside ? radius * (1f + set.getValueLinePart1Length()) : (radius + hole) / 2f;
        float start = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getY()) / sum * 360f;
            float value = usePercentValues ? Math.abs(entry.getY()) / sum * 100f : entry.getY();
            String text = formatter != null ? formatter.getPieLabel(value, entry) : String.valueOf(value);
            double middle = Math.toRadians(start + sweep / 2f);
            textPaint.setColor(set.getValueTextColor(i));
            canvas.drawText(text, circle.centerX() + (float) Math.cos(middle) * labelRadius,
                    circle.centerY() + (float) Math.sin(middle) * labelRadius, textPaint);
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        // Any finger lift counts as a tap, even after a drag, whereas MPAndroidChart highlights
        // only on a single tap.
        if (event.getAction() == MotionEvent.ACTION_UP && highlightPerTapEnabled) {
            int index = sliceAt(event.getX(), event.getY());
            if (index < 0 || isHighlighted(index)) {
                highlightValue(-1f, 0f, 0, true);
            } else {
                highlightValue(index, data.getDataSet().getEntryForIndex(index).getY(), 0, true);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The index of the slice under the point, or -1. */
    private int sliceAt(float x, float y) {
        if (!hasValues()) {
            return -1;
        }
        float radius = layoutCircle();
        float dx = x - circle.centerX();
        float dy = y - circle.centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance > radius || distance < radius * holeRadiusPercent / 100f) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float relative = ((angle - rotationAngle) % 360f + 360f) % 360f;
        PieDataSet set = data.getDataSet();
        float sum = set.getYValueSum();
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f;
            if (relative <= end) {
                return i;
            }
        }
        return set.getEntryCount() - 1;
    }
}

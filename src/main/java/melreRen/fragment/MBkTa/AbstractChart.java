/*
 * Base for indicator panels that share one price scale and axis layout and draw on two canvases: a
 * main canvas for the time axis, grid, subclass overlay and value labels, and a second canvas for
 * the selection crosshair and its price and date tags. The expected order is prepareLayout (axis
 * settings, text sizes, bottom label strip), then bindData (data sources, settings), then
 * setLayout (subclass computeRange fills minPrice and maxPrice, then label width on first layout
 * only), then drawContent. Subclasses supply the range, the overlay, value lookup and settings
 * handling, and every draw helper maps values through the shared minPrice..maxPrice range.
 */
package melreRen.fragment.MBkTa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import app.chart.ChartSettings;
import app.chart.DoubleSeries;
import app.chart2.Panel;
import app.chart2.ProfileStore;

import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;

import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;

public abstract class AbstractChart extends ChartRenderer {

    /**
     * Lower edge of the view before prepareLayout raised bottom; the strip from bottom to bottomY
     * holds date labels.
     */
    protected int bottomY = 0;
    protected int labelTextSize = 0;
    protected int compactTextSize = 0;
    protected int wideTextSize = 0;
    protected int footerTextSize = 0;
    /**
     * Absolute x of the right edge of the price label column (left is already added in), not a
     * width measured from left.
     */
    protected int priceLabelWidth = 0;
    protected double maxPrice = 0;
    protected double minPrice = 0;
    /**
     * Set by prepareLayout; its precision drives the label count and its lineWidth serves as the
     * number of decimal places for price text.
     */
    protected ChartSettings axisConfig = null;
    protected boolean showValues = false;
    protected boolean compactMode = false;
    /**
     * Lets setLayout measure the label column only once, after the first computeRange.
     */
    protected boolean firstLayout = true;
    protected boolean noData = false;
    protected MBkTaSettingDataKeyRecorder settingRecorder = null;
    protected NoDataProvider emptyMessageProvider = null;
    protected boolean hasSelection = false;
    /**
     * Index into xOffsets (relative to startIndex), not into the data series.
     */
    protected int selectedIndex = 0;
    /**
     * Second canvas, separate from the inherited one, that receives the crosshair, price marker
     * and cursor date label.
     */
    protected Canvas drawCanvas;

    public AbstractChart(Canvas canvas, Canvas canvas2, Context context) {
        super(canvas, context);
        this.drawCanvas = canvas2;
    }

    /**
     * False only when a series exists with zero items, no slots are laid out and both width and
     * height are nonzero; every other case counts as drawable.
     */
    private boolean canDraw() {
        QuoteSeries quoteSeries = this.symbolData;
        return quoteSeries == null ||
                quoteSeries.getCount() != 0 ||
                xOffsets.size() != 0 ||
                bottom - top == 0 ||
                right - left == 0;
    }

    /**
     * A 10-character string is kept, a 19-character one is cut to its first 16 characters, and any
     * other length passes through unchanged.
     */
    private String trimDateString(String text) {
        if (text.length() == 10) {
            return text;
        } else {
            return text.length() == 19 ? text.substring(0, 16) : text;
        }
    }

    @Override
    public void setLayout(float fLeft, float fTop, Vector<Float> vector, float fSlotWidth, float fBarWidth) {
        super.setLayout(fLeft, fTop, vector, fSlotWidth, fBarWidth);
        // computeRange must run before measureLabelWidth, which formats minPrice; with noData set
        // neither runs.
        if (!this.noData) {
            this.computeRange();
            if (this.firstLayout) {
                this.firstLayout = false;
                this.measureLabelWidth();
            }
        }
    }

    /**
     * Maps the series period code to the code passed to IndicatorConfig.getMaKeyForPeriod: 1 or 11
     * give 8, 2 or 12 give 9, 3 gives 5, 4 gives 3, 5 gives 4, 6 gives 6, 7 gives 1, 8 gives 2,
     * and any other value gives 7.
     */
    protected int mapPeriodType(int value) {
        if (value != 1 && value != 11) {
            if (value != 2 && value != 12) {
                if (value == 3) {
                    return 5;
                } else if (value == 4) {
                    return 3;
                } else if (value == 5) {
                    return 4;
                } else if (value == 6) {
                    return 6;
                } else if (value == 7) {
                    return 1;
                } else {
                    return value != 8 ? 7 : 2;
                }
            } else {
                return 9;
            }
        } else {
            return 8;
        }
    }

    /**
     * Null or empty text yields the default; otherwise Color.parseColor decides, and it throws
     * IllegalArgumentException for text it cannot parse.
     */
    protected int parseColorOrDefault(String text, int defaultColor) {
        return !TextUtils.isEmpty(text) ? Color.parseColor(text) : defaultColor;
    }

    protected boolean boolOrDefault(Boolean value, boolean defaultValue) {
        return value != null ? value.booleanValue() : defaultValue;
    }

    protected int intOrDefault(Integer value, int defaultValue) {
        return value != null ? value.intValue() : defaultValue;
    }

    /**
     * The argument is a pixel y, turned into a price text against the current minPrice..maxPrice
     * range at the axis decimal count.
     */
    protected String formatAxisLabel(int value) {
        return formatValue(value, this.axisConfig.lineWidth, this.minPrice, this.maxPrice);
    }

    public abstract ChartSettings createAxisConfig();

    public abstract double getValueAt(int n);

    /**
     * The draw wrappers below pass the shared minPrice and maxPrice, so every series a subclass
     * draws lands on the same vertical scale as the axis labels.
     */
    public void drawFieldBars(int field) {
        this.drawBarSeries(field, this.minPrice, this.maxPrice);
    }

    public void drawSeriesBars(DoubleSeries series) {
        this.drawColoredBars(series, this.minPrice, this.maxPrice);
    }

    public void drawSeriesPoints(int color, DoubleSeries series, float strokeWidth) {
        this.drawPoints(color, this.minPrice, this.maxPrice, series, strokeWidth);
    }

    public void drawSeriesLine(DoubleSeries series, int color, float strokeWidth) {
        this.drawLines(series, color, strokeWidth, this.minPrice, this.maxPrice);
    }

    public void drawBarsFrom(double base, DoubleSeries series) {
        this.drawBars(base, this.minPrice, this.maxPrice, series);
    }

    /**
     * Returns the series maximum over the visible index range, using the truncated start and end
     * indices.
     */
    public double visibleMax(DoubleSeries series) {
        return this.maxSeries(series, (int) this.startIndex, (int) this.endIndex);
    }

    /**
     * The (int) casts truncate startIndex and endIndex, matching visibleMax.
     */
    public double visibleMin(DoubleSeries series) {
        return this.minSeries(series, (int) this.startIndex, (int) this.endIndex);
    }

    public double visibleFieldMax(int field) {
        return this.maxOver(field, (int) this.startIndex, (int) this.endIndex);
    }

    public double visibleFieldMin(int field) {
        return this.minOver(field, (int) this.startIndex, (int) this.endIndex);
    }

    protected int yOfPrice(double price) {
        return valueToY(price, this.minPrice, this.maxPrice);
    }

    /**
     * Always false here.
     */
    public boolean canScrollTo(int n1, int n2) {
        return false;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    /**
     * The recorder is dereferenced when a series is present and is then kept for later settings
     * lookups; applySettings receives the stored panel before loadSettings runs.
     */
    public void bindData(QuoteSeries quoteSeries, QuoteHistory quoteHistory, Subscription subscription, DetailDataCache detailDataCache, boolean useSetting, MBkTaSettingDataKeyRecorder recorder) {
        super.setDataSources(quoteSeries, quoteHistory, subscription, detailDataCache, useSetting);
        if(symbolData != null){
            recorder.label = IndicatorConfig.getMaKeyForPeriod(this.mapPeriodType(symbolData.getPeriod()));
        }
        this.settingRecorder = recorder;
        this.clearNoData();
        if (!this.noData) {
            this.applySettings(ProfileStore.getInstance().getPanel(recorder));
            this.loadSettings();
        }
    }

    public void setShowValues(boolean showValues) {
        this.showValues = showValues;
    }

    public void setEmptyMessageProvider(NoDataProvider noDataProvider) {
        this.emptyMessageProvider = noDataProvider;
    }

    /**
     * Turning selection off leaves the last selectedIndex in place, so re-enabling without an
     * index would reuse it.
     */
    public void setSelection(boolean hasSelection, int selectedIndex) {
        this.hasSelection = hasSelection;
        if (hasSelection) {
            this.selectedIndex = selectedIndex;
        }
    }

    public abstract SpannableStringBuilder buildInfoText();

    public abstract SpannableStringBuilder buildValueText(int i);

    public abstract void loadSettings();

    public abstract void computeRange();

    public abstract void drawOverlay();

    /**
     * Centers the fixed notice: x is left + width/2 - textWidth/2 (width 300 and text 120 give x
     * 90), and the baseline sits half a text size below the middle.
     */
    protected void drawCenteredNotice() {
        int width = right - left;
        int height = bottom - top;
        String message = "此指標不支援此商品或計算週期 。";
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(labelTextSize);
        paint.setColor(Color.WHITE);
        float labelWidth = paint.measureText(message);
        float fStartX = (left + width / 2) - (labelWidth / 2.0f);
        float fStartY = (top + height / 2) + (labelTextSize / 2);
        canvas.drawText(message, fStartX, fStartY, paint);
    }

    /**
     * Only reached from drawContent when the provider exists and reports no data, so
     * emptyMessageProvider is non-null here; placement matches drawCenteredNotice.
     */
    protected void drawEmptyMessage() {
        int width = right - left;
        int height = bottom - top;
        String message = this.emptyMessageProvider.getEmptyMessage();
        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(this.labelTextSize);
        this.paint.setColor(Color.WHITE);
        float labelWidth = this.paint.measureText(message);
        float fStartX = (this.left + (width / 2)) - (labelWidth / 2.0f);
        float fStartY = (this.top + (height / 2)) + (this.labelTextSize / 2);
        this.canvas.drawText(message, fStartX, fStartY, this.paint);
    }

    protected void drawTimeAxis() {
        // Centers marks on the bar within its slot: slotWidth 10 and barWidth 6 give an offset of
        // 2.
        float horizontalOffset = (slotWidth - barWidth) / 2.0f;
        if (true == showValues) {
            this.paint.reset();
            this.paint.setAlpha(100);
            this.paint.setColor(IndicatorConfig.backgroundColor);
            this.paint.setStyle(Paint.Style.FILL);
            // Fills and outlines the strip between bottom and bottomY that prepareLayout reserved.
            RectF rectBox = new RectF(0, bottom, this.right, this.bottomY);
            canvas.drawRect(rectBox, this.paint);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(IndicatorConfig.gridColor);
            canvas.drawRect(rectBox, this.paint);
        }
        this.paint.reset();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(this.compactMode ? this.wideTextSize : this.labelTextSize);

        long previousValue = 0;
        float previousLabelRight = 0f;
        // Slots map to data by index = i + startIndex; the loop ends past endIndex or past the
        // last item, and negative indices are skipped without updating previousValue.
        for (int i = 0; i < this.xOffsets.size(); i++) {
            int index = i + (int) this.startIndex;
            if (index > this.endIndex || index > this.symbolData.getCount() - 1) {
                break;
            }
            if (index >= 0) {
                float x = this.xOffsets.get(i) + horizontalOffset;
                // Seeds the comparison with the item just before the first visible one, so
                // formatDateLabel can tell whether the first visible slot starts a new label; a
                // stored value of 0 triggers the seed again.
                if (previousValue == 0) {
                    previousValue = (long) this.getValue(index - 1, 32);
                }
                long currentValue = (long) this.getValue(index, 32);
                String label = this.formatDateLabel(currentValue, previousValue, index);
                // An empty label means no boundary at this slot, so neither a grid line nor text
                // is drawn.
                if (!TextUtils.isEmpty(label)) {
                    this.paint.setColor(IndicatorConfig.gridColor);
                    this.canvas.drawLine(x, this.bottom, x, this.top, this.paint);
                    if (true == showValues) {
                        Rect textBounds = new Rect();
                        this.paint.setColor(Color.WHITE);
                        this.paint.getTextBounds(label, 0, label.length(), textBounds);
                        float textX = x - (textBounds.width() / 2);
                        // Centers the text vertically in the strip: bottom 200, bottomY 230 and
                        // text height 10 give a baseline of 230 - 10 = 220.
                        float textY = this.bottomY - ((this.bottomY - this.bottom - textBounds.height()) / 2);
                        // A label is drawn only if it starts right of the previous drawn label's
                        // end, so crowded labels are dropped rather than overlapped.
                        if (textX > previousLabelRight) {
                            this.canvas.drawText(label, textX, textY, this.paint);
                            previousLabelRight = textX + textBounds.width();
                        }
                    }
                }
                previousValue = currentValue;
            }
        }
    }

    protected void drawCrosshairLine(int selectedIndex) {
        float fX = xOffsets.elementAt(selectedIndex) + ((slotWidth - barWidth) / 2.0f);
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(IndicatorConfig.colorSkyBlue);
        drawCanvas.drawLine(fX, top, fX, bottom, paint);
    }

    /**
     * selectedIndex is a slot index; it is shifted by startIndex into the series, and the method
     * returns when that falls outside the data.
     */
    protected void drawPriceMarker(int selectedIndex) {
        int absoluteIndex = selectedIndex + (int) startIndex;
        if (absoluteIndex < 0 || absoluteIndex >= symbolData.getCount()) return;
        double selectedPrice = getValueAt(absoluteIndex);
        // The minPrice text is used only to measure the tag width and text height; the tag shows
        // selectedPrice.
        BigDecimal axisBottom = new BigDecimal(minPrice).setScale(axisConfig.lineWidth, BigDecimal.ROUND_HALF_UP);
        String helperText = axisBottom.toString();
        float fX = xOffsets.elementAt(selectedIndex) + ((slotWidth - barWidth) / 2.0f);
        float fY = yOfPrice(selectedPrice);
        int textSize = compactMode ? compactTextSize : labelTextSize;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(IndicatorConfig.colorSkyBlue);
        drawCanvas.drawLine(left, fY, right, fY, paint);
        paint.setTextSize(textSize);
        Rect textBounds = new Rect();
        paint.getTextBounds(helperText, 0, helperText.length(), textBounds);
        float labelWidth = textBounds.width();
        int labelHeight = textSize + IndicatorConfig.defaultLengthShort;
        float rectLeft = left;
        // priceLabelWidth is already absolute, so it is compared with left plus text width plus
        // padding on both sides; the larger right edge wins.
        float rectRight = Math.max(priceLabelWidth, left + labelWidth + 2 * IndicatorConfig.defaultLengthShort);
        float rectTop = fY - (labelHeight / 2);
        float rectBottom = fY + (labelHeight / 2);
        // Keeps the tag inside top..bottom; textSize 20 and padding 4 give height 24, so at fY 10
        // with top 0 the tag becomes 0..24 instead of -2..22.
        if (rectTop < top) {
            rectTop = top;
            rectBottom = rectTop + textSize + IndicatorConfig.defaultLengthShort;
        }
        if (rectBottom > bottom) {
            rectBottom = bottom;
            rectTop = rectBottom - labelHeight;
        }
        paint.setStyle(Paint.Style.FILL);
        drawCanvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, paint);
        BigDecimal selectedBigDecimal = new BigDecimal(selectedPrice).setScale(axisConfig.lineWidth, BigDecimal.ROUND_HALF_UP);
        String selectedText = selectedBigDecimal.toString();
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        // Baseline is the tag's middle plus half the measured text height, which centers the
        // digits.
        float textY = rectTop + ((rectBottom - rectTop) / 2.0f) + (float) ((textBounds.bottom - textBounds.top) / 2);
        drawCanvas.drawText(selectedText, rectLeft + IndicatorConfig.defaultLengthShort, textY, paint);

        // cursor date label
        if (true == showValues) {
            // This is a width, so overflow is checked against right - left rather than against
            // right.
            int viewWidth = right - left;
            String helperDateText = trimDateString(formatItem(absoluteIndex, 32));
            if (helperDateText != null) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(textSize);
                paint.setColor(IndicatorConfig.colorSkyBlue);
                Rect helperTextBounds = new Rect();
                paint.getTextBounds(helperDateText, 0, helperDateText.length(), helperTextBounds);
                float helperTextWidth = helperTextBounds.width();
                // The date tag starts one padding right of the cursor line and is drawn in the
                // bottom strip.
                float after_rectLeft = fX + IndicatorConfig.defaultLengthShort;
                float after_textRight = helperTextWidth + after_rectLeft;
                float after_rectRight = after_textRight + IndicatorConfig.defaultLengthShort;
                // keep the date label inside the view
                if (after_textRight > viewWidth) {
                    float offset = after_textRight - viewWidth;
                    float shiftedLeft = after_rectLeft - offset;
                    after_rectRight = after_textRight - offset;
                    fX = shiftedLeft - 2 * IndicatorConfig.defaultLengthShort;
                    after_rectLeft = shiftedLeft - IndicatorConfig.defaultLengthShort;
                    after_textRight = after_rectRight - IndicatorConfig.defaultLengthShort;
                }
                // If the tag would start left of 0 it is pinned to 0, with the text one padding
                // in.
                if (after_rectLeft < 0) {
                    float offset = 0 - after_rectLeft;
                    fX = after_rectLeft + offset;
                    after_rectRight = after_textRight + offset + 2 * IndicatorConfig.defaultLengthShort;
                    after_rectLeft = fX + IndicatorConfig.defaultLengthShort;
                }
                paint.setStyle(Paint.Style.FILL);
                drawCanvas.drawRect(fX, bottom, after_rectRight, bottomY, paint);
                paint.setShader(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                // Text is centered in the bottom strip by integer division of the strip height and
                // the text height.
                float helperTextY = this.bottom + ((bottomY - this.bottom) / 2) + (helperTextBounds.bottom - helperTextBounds.top) / 2;
                drawCanvas.drawText(helperDateText, after_rectLeft, helperTextY, paint);
            }
        }
    }

    /**
     * Fills from left to the absolute priceLabelWidth edge with partly transparent background so
     * the price labels stay readable over the overlay.
     */
    protected void drawBackground() {
        int labelWidth = priceLabelWidth;
        this.paint.setColor(IndicatorConfig.backgroundColor);
        this.paint.setAlpha(199);
        this.canvas.drawRect(this.left, this.top, labelWidth, this.bottom, this.paint);
    }

    protected void drawYAxisLabels() {
        ChartSettings axisConfig = this.axisConfig;
        // count must stay at least 2, since last = count - 1 divides the height below.
        int count = axisConfig.precision;
        int top = this.top;
        int bottom = this.bottom;
        int left = this.left;
        int textSize = this.compactMode ? this.compactTextSize : this.labelTextSize;
        boolean showGrid = axisConfig.showGrid;
        int lineStyle = axisConfig.lineStyle;
        // The lowest and highest labels are drawn only when lineStyle is 1; middle labels are
        // always drawn.
        boolean drawExtremes = lineStyle == 1;
        // Ensure minimum spacing of textSize + 2 px between labels
        while (count > 2 && (bottom - top) / count < textSize + 2) {
            count--;
        }

        int last = count - 1;
        int gridSpacing = (bottom - top) / last;
        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(textSize);
        this.drawBackground();

        for (int i = 0; i < count; i++) {
            if (i == 0) {
                // 最下方, 最低價位
                if (drawExtremes) {
                    String label = formatAxisLabel(bottom);
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(Color.WHITE);
                    // Baseline 2 px above bottom keeps the lowest label inside the panel, while
                    // the top label's baseline is dropped a text height below top.
                    this.canvas.drawText(label, left + IndicatorConfig.defaultLengthShort, bottom - 2, this.paint);
                }
            } else if (i == last) {
                // 最上方, 最大價位
                if (drawExtremes) {
                    String label = formatAxisLabel(top);
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(Color.WHITE);
                    this.canvas.drawText(label, left + IndicatorConfig.defaultLengthShort, top + textSize + 2, this.paint);
                }
            } else {
                // Middle labels
                int y = bottom - i * gridSpacing;
                String label = formatAxisLabel(y);
                if (showGrid) {
                    // 格線模式: 以 0 或 0.00 取代數值
                    label = label.contains(".") ? "0.00" : "0";
                }
                this.paint.setColor(Color.WHITE);
                this.paint.setStyle(Paint.Style.FILL);
                this.canvas.drawText(label, left + IndicatorConfig.defaultLengthShort, y + textSize / 2, this.paint);
            }
        }
    }

    /**
     * Repeats the count reduction of drawYAxisLabels so the horizontal lines fall on the middle
     * label positions; the top and bottom edges get no line.
     */
    protected void drawGridLines() {
        int gridLineCount = axisConfig.precision;
        int topEdge = this.top;
        int bottomEdge = this.bottom;
        int leftEdge = this.left;
        int rightEdge = this.right;
        int textSizeValue = this.compactMode ? this.compactTextSize : this.labelTextSize;

        // Ensure minimum spacing of textSizeValue + 2 px between horizontal lines
        while (gridLineCount > 2 && (bottomEdge - topEdge) / gridLineCount < textSizeValue + 2) {
            gridLineCount--;
        }

        int gridLineSectionCount = gridLineCount - 1;
        int verticalSpacing = (bottomEdge - topEdge) / gridLineSectionCount;

        this.paint.reset();
        this.paint.setTextSize(textSizeValue);

        for (int lineIndex = 1; lineIndex < gridLineSectionCount; lineIndex++) {
            int yCoordinate = bottomEdge - lineIndex * verticalSpacing;
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(IndicatorConfig.gridColor);
            this.canvas.drawLine(leftEdge, yCoordinate, rightEdge, yCoordinate, this.paint);
        }
    }

    /**
     * Starts at defaultFactorB and steps the factor down by 1 while the sample text is taller than
     * 8% of bottom, stopping once the size reaches the defaultFactorE size; bottom 250 allows 20
     * px.
     */
    protected void fitTextSize() {
        Rect textBounds = new Rect();
        double factor = IndicatorConfig.defaultFactorB;
        this.labelTextSize = this.scaleFontSize(factor);
        this.paint.setTextSize(this.labelTextSize);
        this.paint.getTextBounds("'YY/mm", 0, 6, textBounds);
        // Uses the absolute bottom edge, not the panel height, as the base for the 8% limit.
        int maxTextHeight = (int) (0.08f * (float) this.bottom);

        while (textBounds.height() + 1 > maxTextHeight
                && this.labelTextSize > this.scaleFontSize(IndicatorConfig.defaultFactorE)) {
            factor -= 1.0;
            this.labelTextSize = this.scaleFontSize(factor);
            this.paint.setTextSize(this.labelTextSize);
            this.paint.getTextBounds("'YY/mm", 0, 6, textBounds);
        }
    }


    public void prepareLayout() {
        // A null from the subclass falls back to default ChartSettings, so later code can read
        // axisConfig without null checks.
        this.axisConfig = this.createAxisConfig();
        if (this.axisConfig == null)
            this.axisConfig = new ChartSettings();

        this.compactTextSize = this.scaleFontSize(IndicatorConfig.defaultFactorC);
        this.wideTextSize = this.scaleFontSize(IndicatorConfig.defaultFactorB);
        this.footerTextSize = this.scaleFontSize(IndicatorConfig.defaultFactorD);
        this.fitTextSize();

        // Reserves the date strip: bottomY keeps the old bottom and bottom rises by the sample
        // text height plus 20 px.
        if (true == this.showValues) {
            this.bottomY = bottom;
            Rect textBounds = new Rect();

            this.paint.setTextSize(!this.compactMode ? this.labelTextSize : this.wideTextSize);
            this.paint.getTextBounds("'YY/mm", 0, 6, textBounds);
            this.bottom -= (textBounds.height() + 20);
        }
    }

    /**
     * Needs axisConfig from prepareLayout and minPrice from computeRange, which is why setLayout
     * calls it after the range.
     */
    public void measureLabelWidth() {
        final String description = "9999.99";
        int lineWidth = this.axisConfig.lineWidth;
        this.paint.reset();
        this.paint.setTextSize(this.compactTextSize);
        StringBuilder sb1 = new StringBuilder("0.");
        // With lineWidth 2 the pattern is 0.00#, so 9999.99 formats as 9999.99; the width then
        // becomes an absolute edge at left + text width + padding.
        for (int i = 0; i < lineWidth; ++i) sb1.append("0");
        sb1.append("#");
        DecimalFormat df01 = new DecimalFormat(sb1.toString());
        String maxLabel = df01.format(new BigDecimal(description).setScale(lineWidth, BigDecimal.ROUND_HALF_UP));
        Rect textBounds = new Rect();
        this.paint.getTextBounds(maxLabel, 0, maxLabel.length(), textBounds);
        this.priceLabelWidth = this.left + textBounds.width() + IndicatorConfig.defaultLengthShort;
        // minPrice is measured too, and the wider of the two texts sets the column edge.
        String minLabel = df01.format(new BigDecimal(this.minPrice).setScale(lineWidth, BigDecimal.ROUND_HALF_UP));
        this.paint.getTextBounds(minLabel, 0, minLabel.length(), textBounds);
        this.priceLabelWidth = Math.max(this.priceLabelWidth, this.left + textBounds.width() + IndicatorConfig.defaultLengthShort);
    }

    public void drawContent() {
        // A missing provider counts as having data.
        boolean hasData = emptyMessageProvider == null || emptyMessageProvider.hasData();
        if (canDraw() && !noData && hasData) {
            if (hasSelection && xOffsets.size() > 0) {
                // An out-of-range selection is moved to the last visible slot before anything uses
                // it.
                if ((selectedIndex >= xOffsets.size()) || (selectedIndex < 0))
                    selectedIndex = xOffsets.size() - 1;
                drawCrosshairLine(selectedIndex);
                drawPriceMarker(selectedIndex);
            }
            drawTimeAxis();
            drawGridLines();
            drawOverlay();
            // Value labels come last so they and their background sit above the overlay.
            drawYAxisLabels();
        } else if (noData) {
            drawCenteredNotice();
        } else if (!hasData) {
            drawEmptyMessage();
        }
    }

    public void clearNoData() {
        this.noData = false;
    }

    public abstract void applySettings(Panel panel);

    /**
     * Lets the owner decide whether a drawable series exists and which text drawEmptyMessage shows
     * when it does not.
     */
    public interface NoDataProvider {
        boolean hasData();

        String getEmptyMessage();
    }
}

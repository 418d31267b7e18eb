/*
 * Draws up to six simple moving-average lines over a price chart and marks, for each line, the
 * oldest bar inside its averaging window. applySettings loads the period, colour and on/off flag
 * of each slot from a Panel. drawOverlay then rebuilds maSeries and deductionIndexes on every pass
 * and draws the lines. drawYAxisLabels reads both of those to place the markers, so it relies on
 * drawOverlay having run first. buildValueText turns the same series into a coloured legend of
 * values with up or down arrows.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.chart.DoubleSeries;
import app.chart2.Panel;
import app.chart2.Style;
import app.fraction.FractionFormatter;
import app.model.MixedNumber;
import melreRen.fragment.MBkTa.IndicatorConfig;
import com.midero.wellaBex.R;

public class MaIndicator extends DividendBarRenderer {
    /**
     * When true and a bar is selected, the markers follow the selection; otherwise they anchor to
     * the latest bar. applySettings sets it from panel.isMovable().
     */
    private boolean useShiftedIndex = true;
    /**
     * Gates only the text label box above each marker, not the marker itself. applySettings sets
     * it from panel.isVisible().
     */
    private boolean showMarkers = true;
    /**
     * One marker drawable per slot, indexed the same way as periods.
     */
    private int[] bitmapIds = { R.drawable.maMarker1, R.drawable.maMarker2, R.drawable.maMarker3, R.drawable.maMarker4, R.drawable.maMarker5, R.drawable.maMarker6 };
    private DoubleSeries[] maSeries = null;
    /**
     * Only drawOverlay fills this. It stores one entry per enabled slot whose index is not
     * negative, in slot order, and drawDeductionMarkers reads the entries back in that same order.
     */
    private ArrayList<Integer> deductionIndexes = new ArrayList<Integer>();

    /**
     * Slot i of periods, enabled and colors together describes one line. There are six slots and
     * the first three are on by default. applySettings may overwrite any of them.
     */
    private int[] periods = { 5, 10, 20, 30, 60, 120 };
    private boolean[] enabled = { true, true, true, false, false, false };
    protected int[] colors = {
            IndicatorConfig.MaSixColors.ma1Color,
            IndicatorConfig.MaSixColors.ma2Color,
            IndicatorConfig.MaSixColors.ma3Color,
            IndicatorConfig.MaSixColors.ma4Color,
            IndicatorConfig.MaSixColors.ma5Color,
            IndicatorConfig.MaSixColors.ma6Color
    };

    public MaIndicator(Canvas canvas, Canvas overlay, Context context) {
        super(canvas, overlay, context);
    }

    private void drawDeductionMarkers() {
        final int len = xOffsets.size();
        final int size = deductionIndexes.size();
        final float offset = (slotWidth - barWidth) / 2.0f; //起始座標的偏移量
        Rect bounds = getRect();

        // j walks deductionIndexes in step with the non-null series, so the k-th stored index is
        // drawn with the k-th enabled slot's marker and period.
        for (int i = 0, j = 0; i < maSeries.length; i++) {
            if (maSeries[i] == null) {
                continue;
            }
            if (j >= size) {
                break;
            }
            final int index = deductionIndexes.get(j++);
            // Converts the absolute bar index to a position in the visible window. For example,
            // index 95 with startIndex 80 gives 15, and an index outside xOffsets is skipped.
            final int viewIndex = index - (int) startIndex;
            if (viewIndex < 0 || viewIndex >= len) {
                continue;
            }

            Drawable drawable = ContextCompat.getDrawable(context, bitmapIds[i]);
            // The marker is a square labelHeight - 20 px on each side. It is centred on the bar's
            // x and its lower edge sits on bottom.
            final int drawableSize = labelHeight - 20;
            final int sizeDiff = drawableSize / 2;
            final float left = bounds.left + xOffsets.get(viewIndex) + offset;
            drawable.setBounds((int) (left - sizeDiff), bottom - drawableSize, (int) (sizeDiff + left), bottom);
            drawable.draw(canvas);
            if (hasSelection && showMarkers) {
                final int startY = drawable.getBounds().top;
                Drawable textbox = ContextCompat.getDrawable(context, R.drawable.deductionLabelBox);
                final int textboxHeight = textbox.getIntrinsicHeight();
                // The box width comes from its intrinsic height: height / 2 uses integer division
                // before + 2, so a height of 30 gives a half-width of 17.
                final float halfWidth = textboxHeight / 2 + 2;
                final int textboxLeft = (int) (left - halfWidth);
                textbox.setBounds(textboxLeft, startY - textboxHeight, (int) (left + halfWidth), startY);
                textbox.draw(canvas);
                // The horizontal margin is 2/13 of the intrinsic width in integer steps, so a
                // width of 65 gives 10. The vertical step is a third of the box height.
                int leftRightMargin = textbox.getIntrinsicWidth() / 13 * 2;
                int fontTopBottomMargin = textboxHeight / 3;
                int tbw = textbox.getIntrinsicWidth();
                Rect textBounds = new Rect();
                paint.setColor(IndicatorConfig.colorSkyBlue);
                double fsize = 8;
                paint.setTextSize(scaleFontSize(fsize));
                String dText = "扣抵" + periods[i];
                paint.getTextBounds(dText, 0, dText.length(), textBounds);
                // 縮小字體直到文字放得進框內
                while (tbw < textBounds.width() + leftRightMargin) {
                    paint.setTextSize(scaleFontSize(--fsize));
                    paint.getTextBounds(dText, 0, dText.length(), textBounds);
                }
                final float startX = leftRightMargin / 2 + textboxLeft;
                // The period label is drawn two vertical steps above the box's lower edge, and the
                // bar label from formatItem one step above it.
                canvas.drawText(dText, startX, startY - fontTopBottomMargin * 2, paint);
                String mark = formatItem(index, 3);
                paint.getTextBounds(mark, 0, mark.length(), textBounds);
                // The second text starts from the size the first loop left and can only shrink
                // further, so it is never drawn larger than the first.
                while (tbw < textBounds.width() + leftRightMargin) {
                    paint.setTextSize(scaleFontSize(--fsize));
                    paint.getTextBounds(mark, 0, mark.length(), textBounds);
                }
                canvas.drawText(mark, startX, startY - fontTopBottomMargin, paint);
            }
        }
    }

    @Override
    public double getValueAt(int i) {
        return super.getValueAt(i);
    }

    @Override
    public SpannableStringBuilder buildInfoText() {
        return buildValueText(symbolData.getCount() - 1);
    }

    @Override
    public SpannableStringBuilder buildValueText(int i) {
        // buildInfoText passes -1 when there are no bars, which yields no legend.
        if (i == -1) return null;
        SpannableStringBuilder s = new SpannableStringBuilder("");

        final int decDigit = app.chart.DecimalConfig.decimalPlaces;
        for (int j = 0; j < maSeries.length; j++) {
            if (maSeries[j] == null) continue;
            final double value = maSeries[j].get(i);
            BigDecimal rounded = new BigDecimal(value).setScale(decDigit, BigDecimal.ROUND_HALF_UP);
            SpannableStringBuilder sub = new SpannableStringBuilder("MA").append(String.valueOf(periods[j])).append(":");
            // When visible is true, the value is shown as a mixed number from FractionFormatter
            // using the symbol's unit; if that returns null, only the label is shown. Otherwise
            // the value is shown rounded half-up to DecimalConfig.decimalPlaces.
            if (true == visible) {
                MixedNumber mx = FractionFormatter.formatDouble(value, (short) symbolData.getUnit());
                if (mx != null) {
                    sub.append(mx.toDisplayText());
                }
            }
            else {
                sub.append(rounded.toString());
            }
            // Indexes below the period hold a placeholder, so the first real value is at i =
            // period, and an arrow also needs a real previous value. With period 5, arrows start
            // at i = 6. Equal values show no arrow.
            if (i > periods[j]) {

                final double prevValue = maSeries[j].get(i - 1);

                if (prevValue > value) {
                    sub.append("↓");
                }
                else if (prevValue < value) {
                    sub.append("↑");
                }
            }

            sub.append(" ");
            // The whole entry, label and value, takes the slot's colour.
            sub.setSpan(new ForegroundColorSpan(colors[j]), 0, sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.append(sub);
        }
        return s;
    }

    @Override
    public void drawOverlay() {
        super.drawOverlay();
        final int len = symbolData.getCount();
        final int count = periods.length;
        // The series are rebuilt on each draw so that periods and flags from applySettings take
        // effect. Disabled slots stay null, and both the legend and the markers skip them.
        maSeries = new DoubleSeries[count];
        deductionIndexes.clear();

        for (int j = 0; j < count; j++) {
            if (!enabled[j]) {
                maSeries[j] = null;
                continue;
            }
            DoubleSeries series = new DoubleSeries();
            maSeries[j] = series;
            for (int i = 0; i < len; i++) {
                // Bars before a full window get Double.MIN_VALUE, which is the smallest positive
                // double, not a negative number. Each later bar averages field 3 over the period
                // bars ending at i.
                final double value = i < periods[j] ? Double.MIN_VALUE : averageOver(3, i - periods[j] + 1, i);
                series.add(value);
            }
            int deductionIndex = 0;
            // With a selection, the marker goes on the oldest bar of the window that ends at the
            // selected bar: selected absolute index 50 with period 20 gives 31. Otherwise it goes
            // on the oldest bar of the last window: 100 bars with period 20 gives 80.
            if (useShiftedIndex && hasSelection) {
                deductionIndex = (int) (startIndex + selectedIndex) - periods[j] + 1;
            }
            else {
                deductionIndex = len - periods[j];
            }
            // A negative index means the window starts before the first bar, so nothing is stored
            // for that slot.
            if (deductionIndex >= 0) {
                deductionIndexes.add(deductionIndex);
            }
            final float width = 1.6f;
            drawSeriesLine(maSeries[j], colors[j], width);
        }
    }

    @Override
    protected void drawYAxisLabels() {
        // The markers are drawn before the axis labels, so the labels paint over them where they
        // overlap.
        drawDeductionMarkers();
        super.drawYAxisLabels();
    }

    @Override
    public void applySettings(Panel panel) {
        // Styles are grouped by a key derived from the chart's period type, so each period type
        // keeps its own six slots. Groups ma1 to ma6 map to slots 0 to 5, and any missing field
        // keeps its current value.
        final String sj = IndicatorConfig.getMaKeyForPeriod(mapPeriodType(symbolData.getPeriod()));
        Style styleA = panel.getGroupedStyle(sj, "ma1");
        colors[0] = parseColorOrDefault(styleA.getColor(), colors[0]);
        periods[0] = intOrDefault(styleA.getValue(), periods[0]);
        enabled[0] = boolOrDefault(styleA.getEnabled(), enabled[0]);

        Style styleB = panel.getGroupedStyle(sj, "ma2");
        colors[1] = parseColorOrDefault(styleB.getColor(), colors[1]);
        periods[1] = intOrDefault(styleB.getValue(), periods[1]);
        enabled[1] = boolOrDefault(styleB.getEnabled(), enabled[1]);

        Style styleC = panel.getGroupedStyle(sj, "ma3");
        colors[2] = parseColorOrDefault(styleC.getColor(), colors[2]);
        periods[2] = intOrDefault(styleC.getValue(), periods[2]);
        enabled[2] = boolOrDefault(styleC.getEnabled(), enabled[2]);

        Style styleD = panel.getGroupedStyle(sj, "ma4");
        colors[3] = parseColorOrDefault(styleD.getColor(), colors[3]);
        periods[3] = intOrDefault(styleD.getValue(), periods[3]);
        enabled[3] = boolOrDefault(styleD.getEnabled(), enabled[3]);

        Style styleE = panel.getGroupedStyle(sj, "ma5");
        colors[4] = parseColorOrDefault(styleE.getColor(), colors[4]);
        periods[4] = intOrDefault(styleE.getValue(), periods[4]);
        enabled[4] = boolOrDefault(styleE.getEnabled(), enabled[4]);

        Style styleF = panel.getGroupedStyle(sj, "ma6");
        colors[5] = parseColorOrDefault(styleF.getColor(), colors[5]);
        periods[5] = intOrDefault(styleF.getValue(), periods[5]);
        enabled[5] = boolOrDefault(styleF.getEnabled(), enabled[5]);

        useShiftedIndex = panel.isMovable();
        showMarkers = panel.isVisible();
    }
}

/*
 * Draws a price-trend chart onto a caller's Canvas: a close-price line with a filled area and
 * high/low labels in the upper three quarters of the plot, square-root-scaled volume bars in the
 * bottom quarter, dashed index markers with labels below, a highlight cursor and a waiting
 * message, plus text for header and range TextViews. setSize and setPadding fix the plot bounds,
 * and setData supplies the quote and the series. setDisplayRange then rebuilds the PriceStats list
 * when asked, derives the price range and scales in computeRange, and stores each visible point's
 * screen y in mapPoints. The draw methods read those stored positions, so setConfig, the size and
 * the padding must be set before setDisplayRange, and it must run again after any of them or the
 * data changes. One Paint is reset and reused by every draw step.
 */
package melreRen.fragment.HistoryTendencyView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.colors.SymbolColors;

import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.SymbolQuote;

import ui.BidAskPresenter;
import ui.TextSizer;
import app.fraction.RecordParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.fragment.technical.ChartMath;
import melreRen.fragment.technical.TaChartConstants;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

import app.model.OffsetTable;
import app.model.Slot;
import app.model.ToggleState;

import com.midero.wellaBex.R;

public class HistoryTendencyView2 {
    /**
     * Supplies the readiness flag that gates showRange, the count offset buildPoints loops to, and
     * the mark label size that drawMarks passes through dpToPx.
     */
    public interface TendencyConfig {
        boolean isReady();

        int getLastIndex();

        double getTextSize();
    }

    private Paint paint;
    private Path linePath;
    /**
     * Dash pattern of 2 on and 3 off, used only by drawDashedLine; savedEffect holds the paint's
     * own effect while the dash is applied.
     */
    private DashPathEffect dashEffect;
    private PathEffect savedEffect;
    /**
     * When set, computeRange takes the price range from quote fields 4 and 5; computeRange clears
     * it whenever it falls back to the series.
     */
    private boolean useCachedRange;

    private Context context;
    private TendencyConfig config;
    private TendencyMarks marks;
    /**
     * Filled by buildPoints from the series; each point's style field holds its series index and
     * is what every visible-range check compares.
     */
    private ArrayList<PriceStats> points;
    private SymbolQuote quote;
    private QuoteSeries symbolData;
    private ToggleState source;
    private BidAskPresenter helper;
    private OffsetTable settings;
    /**
     * Inclusive series-index bounds of the visible window; startIndex may be negative, so series
     * range lookups clamp it to 0.
     */
    private int startIndex;
    private int endIndex;
    /**
     * Horizontal pixels per index step, used by indexToX.
     */
    private float stepWidth;
    /**
     * Pixels per price unit above and below midPrice, set by computeRange; both are zero for a
     * flat range.
     */
    private double upperScale;
    private double lowerScale;
    private double maxPrice;
    private double minPrice;
    /**
     * Both decimal counts are read from quote field 36 and used when formatting price labels.
     */
    private byte highDecimals;
    private byte lowDecimals;
    private double midPrice;
    /**
     * Largest volume among the visible points; its square root is the divisor in volumeToY.
     */
    private double maxVolume;
    private int viewWidth = 0, viewHeight = 0; //view's width and height
    private float paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0; //view's paddings value
    private float plotLeft = 0, plotTop = 0, plotRight = 0, plotBottom = 0; //plot's bound value
    /**
     * Set by updateLayout to half of the price band, which is three eighths of the plot height.
     */
    private float midOffset = 0; //plot's half height
    private float quarterHeight = 0.f; //plot's 1/4 height

    /**
     * Semi-transparent cyan, alpha 80 of 255, shared by the area fill and the close line.
     */
    int areaColor = Color.argb(80, 0, 245, 255);

    /**
     * Only the context is kept from the argument; every other reference starts null, so setData,
     * setConfig and setDisplayRange must come before the data-driven draw methods do anything.
     */
    public HistoryTendencyView2(Context context) {
        this.context = null;
        this.config = null;
        this.marks = null;
        this.points = new ArrayList();
        this.quote = null;
        this.symbolData = null;
        this.source = null;
        this.settings = null;
        this.helper = null;
        this.startIndex = 0;
        this.endIndex = 0;
        this.stepWidth = 0.0F;
        this.upperScale = 0.0D;
        this.midPrice = 0.0D;
        this.maxPrice = 0.0D;
        this.highDecimals = 0;
        this.minPrice = 0.0D;
        this.lowDecimals = 0;
        this.maxVolume = 0.0D;
        this.useCachedRange = false;
        this.paint = new Paint();
        this.linePath = new Path();
        this.dashEffect = new DashPathEffect(new float[]{2.0F, 3.0F, 2.0F, 3.0F}, 1.0F);
        this.savedEffect = null;
        this.context = context;
    }

    /**
     * Does nothing until config and marks exist; it needs points already built and updateLayout
     * already run, because the scales are derived from midOffset.
     */
    private void computeRange() {
        if (this.config == null)
            return;
        if (this.marks == null)
            return;
        double high = this.getQuoteValue(10);
        double low = this.getQuoteValue(11);
        boolean init = true;
        byte decimals = this.getDecimals(36);
        this.highDecimals = decimals;
        decimals = this.getDecimals(36);
        this.lowDecimals = decimals;
        double quoteHigh = this.getQuoteValue(4);
        double quoteLow = this.getQuoteValue(5);
        double maxVol = 0.0D;
        for (int i1 = 0; i1 < this.points.size(); ++i1) {
            PriceStats p = points.get(i1);
            int idx2 = p.style;
            if (idx2 >= startIndex && idx2 <= endIndex) {
                double maxPrice = p.getMaxPrice();
                double minPrice = p.getMinPrice();
                double volume = p.last;
                if (true == init) {
                    high = maxPrice;
                    low = minPrice;
                    maxVol = volume;
                    init = false;
                } else {
                    if (maxPrice > high) high = maxPrice;
                    if (minPrice < low) low = minPrice;
                    if (volume > maxVol) maxVol = volume;
                }
            }

        }

        // The visible points' largest field-2 value becomes maxVolume for volumeToY.
        maxVolume = maxVol;

        // Quote fields 4 and 5 replace the series range only while useCachedRange is set and at
        // least one of them is nonzero; otherwise the flag is cleared and the range is the series'
        // field 10 maximum and field 11 minimum over the visible indices.
        if (true == useCachedRange && (quoteHigh != 0.0D || quoteLow != 0.0D)) {
            this.maxPrice = quoteHigh;
            this.minPrice = quoteLow;
        } else {
            useCachedRange = false;
            this.maxPrice = ChartMath.maxOf(10, symbolData, Math.max(startIndex, 0), endIndex, false);
            this.minPrice = ChartMath.minOf(11, symbolData, Math.max(startIndex, 0), endIndex, false);
        }
        // Each half of the price band gets its own scale so the midpoint always lands on the
        // middle line; max 110, min 90 and midOffset 150 give midPrice 100 and 15 pixels per unit
        // on both sides.
        if (this.maxPrice != this.minPrice) {
            this.midPrice = (this.maxPrice + this.minPrice) / 2.0D;
            this.upperScale = (double) this.midOffset / (this.maxPrice - this.midPrice);
            this.lowerScale = (double) this.midOffset / (this.midPrice - this.minPrice);
        } else {
            // With a flat range both scales are zero, so priceToY puts higher prices at plotTop
            // and the midpoint on the middle line.
            this.midPrice = this.maxPrice;
            this.lowerScale = this.upperScale = 0.0D;
        }

    }

    private void updateLayout() {
        plotLeft = paddingLeft;
        plotRight = viewWidth - paddingRight;
        plotTop = paddingTop;
        plotBottom = viewHeight - paddingBottom;
        // The price band is the top three quarters of the plot and midOffset is half of it,
        // leaving the bottom quarter for volume; a 400-pixel plot gives midOffset 150 and
        // quarterHeight 100.
        midOffset = 3.0f / 4.0f * (plotBottom - plotTop) / 2.0f;
        quarterHeight = (plotBottom - plotTop) / 4.0f;
    }

    private void buildPoints() {
        if (this.symbolData == null)
            return;
        // marks, config and settings are used here without null checks, so setDisplayRange with
        // rebuild set needs all three in place.
        int idx = marks.getStartIndex();
        int endPos = config.getLastIndex();
        // The list is cleared only when settings.count is positive; otherwise new points are
        // appended after the existing ones.
        if (settings.count > 0) this.points.clear();

        // Runs getLastIndex() + 1 times from the marks' start index; with start -2 and last index
        // 4 it visits -2 to 2, and the two negative indices advance idx but add no point.
        for (int i1 = 0; i1 <= endPos; ++i1) {
            PriceStats p = new PriceStats();
            p.kind = idx;
            if (idx >= 0) {
                p.style = idx;
                p.open = symbolData.getNumericValue(idx, 9);
                p.high = symbolData.getNumericValue(idx, 10);
                p.low = symbolData.getNumericValue(idx, 11);
                p.close = symbolData.getNumericValue(idx, 3);
                // last takes series field 2, which computeRange and volumeToY treat as the volume;
                // style is set only for added points and equals the series index.
                p.last = symbolData.getNumericValue(idx, 2);
                this.points.add(p);
            }

            ++idx;
        }

    }

    private void mapPoints() {
        if (this.marks == null)
            return;

        // Mapping holds this object's monitor; only points inside the visible index range are
        // updated, others keep their previous positions.
        synchronized (this) {
            if (this.points.isEmpty())
                return;

            for (int i1 = 0; i1 < this.points.size(); ++i1) {
                PriceStats p = points.get(i1);
                int idx2 = p.style;
                if (idx2 >= startIndex && idx2 <= endIndex) {
                    p.openScale = (float) this.priceToY(p.open);
                    p.highScale = (float) this.priceToY(p.high);
                    p.lowScale = (float) this.priceToY(p.low);
                    p.closeScale = (float) this.priceToY(p.close);
                    // volumeToY divides by the square root of maxVolume, so this mapping must
                    // follow computeRange.
                    p.lastScale = (float) this.volumeToY(p.last);
                }
            }
        }

    }

    public void setData(SymbolQuote q, QuoteSeries data, ToggleState st, OffsetTable s) {
        this.quote = q;
        this.symbolData = data;
        this.source = st;
        this.settings = s;
        // helper is replaced only when both quote and state are given; otherwise the previous one
        // stays.
        if (this.quote != null && this.source != null)
            this.helper = new BidAskPresenter(this.quote, this.source);

    }

    public void setConfig(TendencyConfig c) {
        this.config = c;
    }

    public void setDisplayRange(TendencyMarks a, int start, int end, float step, boolean rebuild) {
        this.marks = a;
        this.startIndex = start;
        this.endIndex = end;
        this.stepWidth = step;
        // Order matters: computeRange reads the rebuilt points' volumes, and mapPoints needs the
        // range and scales computeRange just set.
        if (true == rebuild) this.buildPoints();

        this.computeRange();
        this.mapPoints();
    }

    /**
     * Plot bounds are recomputed, but stored point positions stay as they were until
     * setDisplayRange runs again.
     */
    public void setPadding(float left, float top, float right, float bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        this.updateLayout();
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateLayout();
    }

    public void bindHeader(int idx, TextView dateView, TextView codeView, TextView diffView, TextView percentView, TextView volumeView) {
        // Returns without touching any view when one of these four is null; percentView is not
        // checked.
        if (dateView == null)
            return;
        if (codeView == null)
            return;
        if (diffView == null)
            return;
        if (volumeView == null)
            return;
        String strDate = this.getString(idx, 32);
        // substring(5) drops the first five characters of the formatted date; an empty date is
        // left as it is.
        if (!TextUtils.isEmpty(strDate))
            strDate = strDate.substring(5);

        String strVolume = this.getString(idx, 2);
        String strPrice = this.getString(idx, 3);
        codeView.setBackgroundColor(0);
        codeView.setText(strPrice);
        int state = (int) this.quote.getValue(40);
        volumeView.setTextColor(SymbolColors.getStateColor(state));
        volumeView.setTextColor(SymbolColors.colorYellow);
        // Diff and percent need the previous index's close, so they are shown only for indices
        // after startIndex up to endIndex and never for index 0; otherwise they are hidden and the
        // close turns light gray.
        if (idx > startIndex && idx <= endIndex && idx != 0) {
            Double nPriceValue = this.getSymbolValue(idx, 6);
            strPrice = this.getString(idx, 6);
            Double nDiffValue = nPriceValue;
            ScreenAdapter gadget = ScreenAdapter.getInstance(context);
            // Text size scales the screen height by 12/480; an 800-pixel-tall screen gives 20.
            int size = (int) ((double) gadget.getMetrics().heightPixels * 12.0D / 480.0D);
            PriceTextView.bindDiffText(diffView, nDiffValue, strPrice, context, size, 0, false);
            diffView.setVisibility(View.VISIBLE);
            // The field-6 value is divided by the previous index's close; a diff of 2 against a
            // close of 50 gives 0.04, which the percent pattern below prints as 4%.
            nPriceValue = nPriceValue / getSymbolValue(idx - 1, 3);
            String format = "##.##%";
            DecimalFormat fmt = new DecimalFormat(format);
            // Math.abs drops the sign, so direction shows only through the trend color chosen
            // below.
            strPrice = fmt.format(Math.abs(nPriceValue));
            percentView.setText(" " + strPrice);
            percentView.setVisibility(View.VISIBLE);
            // compareTrend picks one color for both close and percent: 0 gives red, 1 bright
            // green, anything else light gray.
            int trend = this.getSymbolInt(idx, 6);
            int color;
            if (trend == 0) color = SymbolColors.colorRed;
            else if (trend == 1) color = SymbolColors.colorBrightGreen;
            else color = SymbolColors.colorLightGray;

            codeView.setTextColor(color);
            percentView.setTextColor(color);
        } else {
            codeView.setTextColor(SymbolColors.colorLightGray);
            diffView.setVisibility(View.INVISIBLE);
            percentView.setVisibility(View.INVISIBLE);
        }

        VolumeTextUtil.setKMVolume(volumeView, strVolume);
        dateView.setText(strDate);
        // All five views are fitted by TextSizer with the same scaled width argument after their
        // text is set.
        ScreenAdapter ada = ScaledScreenAdapter.getScaledInstance(context);
        TextSizer.fitText(ada, dateView, ada.scaleX(36f), 15, 8);
        TextSizer.fitText(ada, codeView, ada.scaleX(36f), 15, 8);
        TextSizer.fitText(ada, diffView, ada.scaleX(36f), 15, 8);
        TextSizer.fitText(ada, percentView, ada.scaleX(36f), 15, 8);
        TextSizer.fitText(ada, volumeView, ada.scaleX(36f), 15, 8);
    }

    /**
     * The date always comes from the series at idx; price and volume come from the series when
     * historical is true and from the live quote otherwise, and the diff is shown only in the live
     * case.
     */
    public void bindQuoteHeader(int idx, TextView dateView, TextView priceView, TextView diffView, TextView volumeView, boolean historical) {
        if (dateView == null)
            return;
        if (priceView == null)
            return;
        if (diffView == null)
            return;
        if (volumeView == null)
            return;
        String strDate = this.getString(idx, 32);
        String strVolume = this.getString(idx, 2);
        if (historical) {
            String strPrice = this.getString(idx, 3);
            priceView.setTextColor(Color.WHITE);
            priceView.setBackgroundColor(0);
            priceView.setText(strPrice);
            diffView.setVisibility(View.INVISIBLE);
            volumeView.setTextColor(Color.WHITE);
        } else {
            // live quote values come from the symbol quote instead of the series
            PriceTextView.bindPriceDefault(priceView, this.quote, 0);
            diffView.setVisibility(View.VISIBLE);
            ScreenAdapter gadget = ScreenAdapter.getInstance(context);
            int size = (int) ((double) gadget.getMetrics().heightPixels * 12.0D / 480.0D);
            PriceTextView.bindPriceSignedDefault(diffView, this.quote, 6, context, size);
            strVolume = this.quote.getFormattedValue(2);
            volumeView.setTextColor(SymbolColors.getStateColor((int) this.quote.getValue(40)));
        }

        VolumeTextUtil.setKMVolume(volumeView, strVolume);
        dateView.setText(strDate);
    }

    public void showRange(TextView midText, TextView topText, TextView bottomText) {
        if (midText == null)
            return;
        if (topText == null)
            return;
        if (bottomText == null)
            return;
        if (this.config == null)
            return;
        // Each label first gets the placeholder, so all three keep it when config is not ready.
        midText.setText(context.getText(R.string.rangePlaceholder));
        midText.setBackgroundColor(0);
        midText.setTextColor(SymbolColors.colorLightGray);
        topText.setText(context.getText(R.string.rangePlaceholder));
        topText.setBackgroundColor(0);
        midText.setTextColor(SymbolColors.colorLightGray);
        bottomText.setText(context.getText(R.string.rangePlaceholder));
        bottomText.setBackgroundColor(0);
        midText.setTextColor(SymbolColors.colorLightGray);
        if (false == this.config.isReady()) return;
        else {
            // Top and bottom show the highest and lowest close, field 3, of the visible range,
            // while the plot scale uses fields 10 and 11; each is written only when maxPrice and
            // minPrice lie on different sides of midPrice.
            Double i = ChartMath.maxOf(3, this.symbolData, Math.max(this.startIndex, 0), this.endIndex, false);
            Double minMax = ChartMath.minOf(3, this.symbolData, Math.max(this.startIndex, 0), this.endIndex, false);
            if (this.maxPrice > this.midPrice) {
                topText.setText(this.formatValue(i, highDecimals));
            }

            if (this.minPrice < this.midPrice) {
                bottomText.setText(this.formatValue(minMax, lowDecimals));
            }

            // The middle label always uses highDecimals, even though its value is the midpoint of
            // the range.
            midText.setText(this.formatValue(midPrice, this.highDecimals));
        }
    }

    /**
     * returns the array of the points,
     * including the points outside the displayed range
     *
     * @return points' array
     */
    public ArrayList<PriceStats> getPoints() {
        // The same list object is returned, so callers see buildPoints clear and refill it in
        // place.
        return this.points;
    }

    public float indexToX(int idx) {
        // x advances stepWidth per index from plotLeft; start 10, index 15, step 8 and plotLeft 20
        // give 60.
        float x = this.plotLeft + (float) (idx - this.startIndex) * this.stepWidth;
        // plotRight + paddingRight equals viewWidth, so any x at or past the view's right edge is
        // pinned one pixel inside it.
        if (x >= this.plotRight + this.paddingRight) {
            x = this.plotRight + this.paddingRight - 1.0F;
        }

        return x;
    }

    /**
     * scales the given size to pixels
     *
     * @param dpAmount size to scale
     * @return pixels
     */
    public int dpToPx(double dpAmount) {
        // Without a context the result is 0, which callers then use as a text size.
        if (this.context == null)
            return 0;
        ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(context);
        return screenAdapter.scaleX(dpAmount);
    }

    /**
     * draws a dotted vertical line at the given index
     *
     * @param index  index of the data point
     * @param canvas canvas
     */
    private void drawMarkerLine(Canvas canvas, int index) {
        float x = this.indexToX(index);
        this.paint.reset();
        this.paint.setStyle(Style.STROKE);
        this.paint.setColor(Color.rgb(0xFF, 0xFF, 0xFF));
        // drawDashedLine leaves this paint at alpha 125 with its path effect restored to none.
        this.drawDashedLine(x, this.plotBottom, x, this.plotTop, canvas, this.paint);
    }

    /**
     * draws the mark labels and lines on the axis
     *
     * @param canvas canvas
     */
    public void drawMarks(Canvas canvas) {
        if (this.marks == null)
            return;
        ArrayList<TendencyItem> items = this.marks.getMarks();
        if (items.isEmpty())
            return;
        boolean hasStart = false, hasEnd = false;
        float px = 0f;
        ArrayList<Float> tabs = new ArrayList<>();
        // Marks are walked from last to first, and tabs keeps the left edge of each label drawn,
        // so each label is tested against the last one drawn.
        for (int i = items.size() - 1; i >= 0; --i) {
            TendencyItem mark = items.get(i);
            int index = mark.index;
            int start = startIndex;
            if (index < start)
                continue;
            int end = endIndex;
            if (index > end)
                continue;
            if (index == start)
                hasStart = true;
            if (index == end)
                hasEnd = true;
            paint.reset();
            paint.setStyle(Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextSize(this.dpToPx(config.getTextSize()));
            paint.setAntiAlias(true);
            float x = indexToX(mark.index);
            String label = mark.label;
            float labelWidth = paint.measureText(label);
            // The label at startIndex is left-aligned at its x and others are centered; a label
            // reaching viewWidth is instead right-aligned to x.
            if (index == startIndex)
                px = x;
            else
                px = x - labelWidth / 2f;
            if ((px + labelWidth) >= viewWidth)
                px = x - labelWidth;
            // A label is skipped when it starts less than its own width left of the last drawn
            // one; a previous edge at 200, this one at 150 and width 60 give 50 < 60, so only the
            // marker line is drawn.
            boolean validity = tabs.size() > 0 && (tabs.get(tabs.size() - 1) - px) < labelWidth ? false : true;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // baseoffset shifts the baseline so the text box is centered on py, the middle of the
            // bottom padding.
            float baseoffset = (metrics.bottom - metrics.top) / 2 - metrics.bottom;
            float py = plotBottom + paddingBottom / 2;
            if (validity) {
                canvas.drawText(label, px, py + baseoffset, paint);
                tabs.add(px);
            }
            this.drawMarkerLine(canvas, index);
            // Selected marks also get a solid line one scaled unit wide, drawn with the paint
            // drawMarkerLine left behind: white stroke at alpha 125 without dashes.
            if (mark.selected) {
                float strokeWidth = ScreenAdapter.getInstance(context).scaleX(1.0);
                paint.setStrokeWidth(strokeWidth);
                canvas.drawLine(x, plotBottom, x, plotTop, paint);
            }
        }
        // The range edges get a marker line even when no visible mark sits there.
        if (!hasStart)
            this.drawMarkerLine(canvas, this.startIndex);
        if (!hasEnd)
            this.drawMarkerLine(canvas, this.endIndex);
    }

    /**
     * draws volume data
     *
     * @param canvas canvas
     */
    public void drawVolume(Canvas canvas) {
        if (this.marks == null)
            return;
        if (this.points.isEmpty())
            return;
        this.paint.reset();
        this.paint.setShader(null);
        this.paint.setStyle(Style.STROKE);
        this.paint.setStrokeWidth(1.0F);
        this.paint.setAntiAlias(true);
        this.paint.setShadowLayer(4.0F, 2.0F, 3.0F, -16777216);
        this.paint.setColor(Color.rgb(255, 255, 85));

        for (int i1 = 0; i1 < this.points.size(); ++i1) {
            PriceStats s = points.get(i1);
            int idx2 = s.style;
            // Only bars whose top lies in the volume band, at or below plotBottom - quarterHeight,
            // are drawn, each from plotBottom up to its mapped volume y.
            if (idx2 >= startIndex && idx2 <= endIndex && s.lastScale >= (float) plotBottom - quarterHeight) {
                float x = this.indexToX(idx2);
                canvas.drawLine(x, (float) ((double) this.plotBottom), x, (float) ((double) s.lastScale), this.paint);
            }
        }

    }

    public void drawAxes(Canvas canvas) {
        // bottomHalf is the bottom of the price band, equal to plotTop + 2 * midOffset.
        float bottomHalf = plotBottom - quarterHeight;
        { // plot margins
            paint.reset();
            paint.setColor(Color.rgb(43, 43, 43));
            paint.setStrokeWidth(3.0f);
            paint.setAntiAlias(true);
            canvas.drawLine(plotLeft - 3, plotBottom, plotRight + 3, plotBottom, paint); // bottom
            canvas.drawLine(plotLeft - 3, plotBottom, plotLeft - 3, plotTop, paint); // left
            canvas.drawLine(plotLeft - 3, plotTop, plotRight + 1, plotTop, paint); // top
            canvas.drawLine(plotRight - 3, plotBottom, plotRight + 3, plotTop, paint); // right
        }
        { // middle line
            paint.setColor(Color.rgb(43, 43, 43));
            paint.setStrokeWidth(3.0f);
            canvas.drawLine(plotLeft - 3, plotTop + midOffset, plotRight + 1, plotTop + midOffset, paint); // middle
        }
        { // price grid
            paint.setColor(Color.rgb(43, 43, 43));
            paint.setStrokeWidth(3.0f);
            {
                canvas.drawLine(plotLeft - 3, plotTop, plotRight + 1, plotTop, paint); // top
                // These lines with the middle one split the price band into quarters; for a
                // 400-pixel plot starting at 0 they sit at 0, 75, 150, 225 and 300.
                canvas.drawLine(plotLeft - 3, bottomHalf, plotRight + 1, bottomHalf, paint); // bottom half
                canvas.drawLine(plotLeft - 3, bottomHalf - midOffset / 2, plotRight + 1, bottomHalf - midOffset / 2, paint);
                canvas.drawLine(plotLeft - 3, plotTop + midOffset / 2, plotRight + 1, plotTop + midOffset / 2, paint);
            }
        }
    }

    /**
     * fills the area below the close price line
     *
     * @param canvas canvas
     */
    public void drawArea(Canvas canvas) {

        if (this.config == null)
            return;
        if (this.marks == null)
            return;
        if (this.points.isEmpty())
            return;

        // The path starts on the price band's bottom under the first visible point, follows the
        // closes, and drops back to the bottom under the last one before closing.
        Path path = new Path();
        float h = 0;
        float bottomHalf = plotBottom - quarterHeight;

        // top tracks the smallest close y; bottom starts at the band's bottom and moves only if a
        // close lies lower.
        float top = bottomHalf, bottom = bottomHalf;
        int cnt = 0;
        for (int i1 = 0; i1 < this.points.size(); ++i1) {
            PriceStats s = points.get(i1);
            int idx2 = s.style;
            if (idx2 >= Math.max(startIndex, 0) && idx2 <= endIndex) {
                h = indexToX(idx2);
                if (cnt == 0) {
                    path.moveTo(h, bottom);
                    path.lineTo(h, s.closeScale);
                    cnt = 1;
                } else {
                    path.lineTo(h, s.closeScale);
                }
                if (top > s.closeScale) top = s.closeScale;
                if (bottom < s.closeScale) bottom = s.closeScale;

            }
        }

        if (cnt != 0) {
            path.lineTo(h, bottomHalf);
            path.close();


            // save and restore keep the path clip from affecting later drawing on the canvas.
            canvas.save();
            canvas.clipPath(path);

            {
                int color = areaColor;
                paint.reset();
                paint.setColor(color);
                paint.setStyle(Style.FILL);
                paint.setAntiAlias(true);

                // The rectangle spans the full width from the highest close down to the baseline;
                // the clip keeps only the part under the line.
                canvas.drawRect(0, top, viewWidth, bottom, paint);
            }
            canvas.restore();
        }
    }

    public void drawExtremes(Canvas canvas) {

        if (this.config == null)
            return;
        if (this.marks == null)
            return;
        if (this.points.isEmpty())
            return;

        Path path = new Path();
        // A set is used so a single label is drawn when the same point holds both the highest and
        // the lowest close.
        Set<PriceStats> set = new HashSet<>();
        float h = 0;
        float mid = plotTop + midOffset;

        boolean isFirst = true;
        // first ends as the point with the highest close, last as the one with the lowest
        PriceStats first = null, last = null;
        for (int i1 = 0; i1 < this.points.size(); ++i1) {
            PriceStats s = points.get(i1);
            int idx2 = s.style;
            if (idx2 >= Math.max(startIndex, 0) && idx2 <= endIndex) {

                if (null == first) first = s;
                if (null == last) last = s;

                h = indexToX(s.style);
                if (true == isFirst) {
                    path.moveTo(h, s.closeScale);
                    path.lineTo(h, s.closeScale);
                    isFirst = false;
                } else {
                    path.lineTo(h, s.closeScale);
                }
                if (s.close > first.close) first = s;
                if (s.close < last.close) last = s;

            }
        }

        if (false == isFirst) {
            int color = areaColor;

            // The stroked close line is clipped only on its left, at plotLeft.
            canvas.save();
            canvas.clipRect(plotLeft, 0, viewWidth, viewHeight);
            {
                paint.reset();
                paint.setColor(color);
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(3.0f);
                paint.setAntiAlias(true);
                canvas.drawPath(path, paint);
            }
            canvas.restore();

            canvas.save();
            canvas.clipRect(plotLeft, mid, viewWidth, mid);
            {
                paint.reset();
                paint.setColor(color);
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(3.0f);
                paint.setAntiAlias(true);
                canvas.drawPath(path, paint);
            }
            canvas.restore();

            { // for numbers
                set.add(first);
                set.add(last);
                // context is cast to Activity here, so labels need the object built with an
                // Activity context.
                float height = TaChartConstants.scaleFontSize((Activity) context, 8.0);
                for (PriceStats p : set) {
                    String str = formatValue(p.close, highDecimals);
                    Rect rect = new Rect();
                    paint.reset();
                    paint.setColor(SymbolColors.colorLightGray);
                    paint.setTextSize(height);
                    paint.setAntiAlias(true);
                    paint.getTextBounds(str, 0, str.length(), rect);
                    { // test horizontial limit
                        // Labels are centered on their point's x, then kept gap pixels inside
                        // plotLeft, or pulled left so their right end stays 2 * gap before
                        // plotRight.
                        float x = indexToX(p.style) - rect.width() / 2f, gap = 3;
                        if (x < plotLeft) {
                            x = gap + plotLeft;
                        } else {
                            if (x + rect.width() > plotRight)
                                x = plotRight - rect.width() - (gap * 2);
                        }
                        h = x;
                    }
                    // v is a text baseline half the text height above the close y; it is kept at
                    // least one text size below plotTop and above the volume band.
                    float v = p.closeScale - rect.height() / 2f;
                    { // test vertical limit
                        if (v < plotTop + height)
                            v = plotTop + height;
                        else if (v - rect.height() > plotBottom - quarterHeight)
                            v = plotBottom - quarterHeight - height;
                    }
                    { // test vertical interlace
                        // do/while(false) lets break end the checks early: the highest close's
                        // label moves above the middle line if it lies below it, and the lowest
                        // close's label moves below it if its top would cross it.
                        do {
                            if (p == first) {
                                if (v > plotTop + midOffset) {
                                    v = plotTop + midOffset - rect.height();
                                    break;
                                }
                            }
                            if (p == last) {
                                if (v - rect.height() < plotTop + midOffset) {
                                    v = plotTop + midOffset + rect.height();
                                    break;
                                }
                            }

                        } while (false);
                    }
                    canvas.drawText(str, h, v, paint);
                    canvas.save();
                    canvas.restore();
                }
            }
        }
    }

    /**
     * draws the cursor line and the point of the given index
     *
     * @param canvas canvas
     */
    public void drawHighlight(Canvas canvas, int index, int time, float offset) {

        if (this.config == null)
            return;
        // index is a position in the points list and must be valid there; time is a series index
        // for the strings, and the cursor x comes from offset rather than indexToX.
        if (index < 0 || index >= this.points.size())
            return;
        this.paint.reset();
        paint.setAntiAlias(true);
        this.paint.setStyle(Style.FILL);
        this.paint.setTextSize((float) this.dpToPx(9.0D));
        String strDate = this.getString(time, 32);
        String strCode = this.getString(time, 3);
        String strVolume = this.getString(time, 2);
        float dateWidth = this.paint.measureText(strDate);
        float codeWidth = this.paint.measureText(strCode);
        float volumeWidth = this.paint.measureText(strVolume);
        float lineHeight = this.paint.getTextSize();
        {
            float h = offset;
            this.paint.setStrokeWidth(1.0F);
            this.paint.setStyle(Style.FILL);
            this.paint.setColor(Color.rgb(0, 255, 255));
            paint.setAntiAlias(true);
            canvas.drawLine(h, (float) this.plotBottom, h, (float) this.plotTop, this.paint);
            this.paint.setColor(Color.rgb(255, 215, 0));
            this.paint.setStyle(Style.FILL);
            this.paint.setStrokeWidth(5.0F);
            // The gold dot is a 5-pixel point at the selected point's mapped close y on the cyan
            // cursor.
            canvas.drawPoint(h, (float) this.points.get(index).closeScale, this.paint);
        }
    }

    /**
     * draws the loading message while no marks are set
     *
     * @param canvas canvas
     */
    public void drawLoading(Canvas canvas) {

        // Draws only while no marks are set; y adds half the text size to the plot's vertical
        // center so the message sits roughly centered on it.
        if (this.marks != null)
            return;
        {
            float width = plotRight - plotLeft;
            float height = plotBottom - plotTop;
            this.paint.reset();
            paint.setAntiAlias(true);
            this.paint.setTextSize((float) this.dpToPx(11.0D));
            this.paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            String str = "資料處理中，請稍候。";
            float txtWidth = this.paint.measureText(str);
            float x = plotLeft + width / 2 - txtWidth / 2;
            float y = plotTop + height / 2 + this.dpToPx(11.0D) / 2;
            canvas.drawText(str, x, y, this.paint);
        }
    }

    /**
     * draws the dotted lines
     *
     * @param x      start x
     * @param y      start y
     * @param x1     end x
     * @param y1     end y
     * @param canvas canvas
     * @param ppaint paint object
     */
    private void drawDashedLine(float x, float y, float x1, float y1, Canvas canvas, Paint ppaint) {
        // linePath is shared, so it is reset after drawing, and the paint's previous path effect
        // is restored; the alpha of 125 stays on the caller's paint.
        this.linePath.moveTo(x, y);
        this.linePath.lineTo(x1, y1);
        this.savedEffect = ppaint.getPathEffect();
        ppaint.setPathEffect(this.dashEffect);
        ppaint.setAlpha(125);
        canvas.drawPath(this.linePath, ppaint);
        ppaint.setPathEffect(this.savedEffect);
        this.linePath.reset();
    }

    /**
     * converts the given price into the y position on the screen
     * @param price price
     * @return y position
     */
    private float priceToY(double price) {
        // Prices above midPrice measure down from plotTop with upperScale and lower prices up from
        // the band's bottom with lowerScale; max 110, min 90, midOffset 150 and plotTop 0 map 105
        // to 75 and 95 to 225.
        float y;
        if (price > this.midPrice)
            y = (float) ((double) this.plotTop + (this.maxPrice - price) * this.upperScale);
        else if (price == this.midPrice)
            y = (float) this.plotTop + midOffset;
        else
            y = (float) ((double) this.plotTop + (double) (midOffset * 2.0f) - (price - this.minPrice) * this.lowerScale);
        return y;
    }

    /**
     * The three series accessors return 0, 0 or an empty string when there is no series or the
     * index lies outside 0 to getCount() - 1, so callers may pass idx - 1 or any cursor index.
     */
    private double getSymbolValue(int index, int id) {
        if (this.symbolData != null && index >= 0 && index < this.symbolData.getCount())
            return this.symbolData.getNumericValue(index, id);
        return 0.0D;
    }

    private int getSymbolInt(int index, int id) {
        if (this.symbolData != null && index >= 0 && index < this.symbolData.getCount())
            return this.symbolData.compareTrend(index, id, false);
        return 0;
    }

    private String getString(int idx, int id) {
        return this.symbolData != null && idx >= 0 && idx < this.symbolData.getCount() ? this.symbolData.formatValue(idx, id) : "";
    }

    private double getQuoteValue(int id) {
        return this.quote != null ? this.quote.getValue(id) : 0.0D;
    }

    /**
     * Quote field 36 is truncated to a byte; with no quote the count is 0.
     */
    private byte getDecimals(int id) {
        byte decimals = 0;
        if (this.quote != null) {
            int value = (int) this.quote.getValue(id);
            decimals = (byte) value;
        }

        return decimals;
    }

    private String formatValue(double value, byte defaultDecimals) {
        Slot field = new Slot(0, value, true, RecordParser.mapCategory(defaultDecimals), 8, (String) null);
        // The decimal count comes from RecordParser for the quote's market type, so quote must be
        // set; a negative count falls back to 2.
        byte tdecimals = RecordParser.computeDecimals(this.quote.getMarketType(), field, RecordParser.mapCategory(defaultDecimals));
        if (tdecimals < 0) tdecimals = 2;
        // Formats with the default locale, so 12.3 at 2 decimals prints as 12.30 where the locale
        // uses a dot.
        return String.format(Locale.getDefault(), "%." + tdecimals + "f", new Object[]{value});
    }

    // volume bars use a square-root scale
    private float volumeToY(double volume) {
        // Square roots keep small volumes visible: maxVolume 10000, volume 2500 and quarterHeight
        // 100 give a bar 50 pixels tall above plotBottom.
        double value = Math.pow(volume, 0.5D);
        double max = Math.pow(this.maxVolume, 0.5D);
        return (float) ((double) this.plotBottom - (double) this.quarterHeight * value / max);
    }
}

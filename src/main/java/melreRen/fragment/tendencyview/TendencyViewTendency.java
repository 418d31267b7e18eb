/*
 * Draws an intraday price-and-volume chart for one symbol from per-minute rows, laid out across
 * trading sessions that may cross midnight. A drawing loop in run polls the needsRedraw flag and
 * repaints an offscreen bitmap through drawChart, then notifies the OnRedrawListener;
 * checkDataChanged, markDirtyIfChanged and toggleMode set that flag. Each drawChart pass takes a
 * fixed path. rebuildPoints rebuilds the point list, refreshing the session table first and the
 * price range last. updateCoordinates then maps prices, volumes and times to pixels, and the fill,
 * sticks, volume bars and text labels are painted. updateRange, priceToY, drawChart and toggleMode
 * synchronize on the view, and the point list serves as a second lock. reset stops the loop, waits
 * for it, and clears the range state.
 */
package melreRen.fragment.tendencyview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.quote.popup.QuoteSnapshot;
import app.colors.SymbolColors;
import app.log.DebugLog;
import app.market.QuoteManager;
import app.model.OffsetTable;
import app.model.ToggleState;
import com.midero.wellaBex.R;

import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.SymbolQuote;

import ui.AuctionChecker;
import ui.ChangeFormatter;
import ui.BidAskPresenter;

import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.QuoteRequestQueue;

/**
 * Also acts as the surface callback, where destroying the surface calls reset, and as the Runnable
 * whose run method is the drawing loop.
 */
public class TendencyViewTendency extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Supplies gradient colour arrays by symbol type. drawChart uses the type 16, 122 or 22 array,
     * or else the default one, and the alternate array replaces type 16 when useAltColors is set.
     * Element 0 also colours the stick outline, and LinearGradient needs at least two colours.
     */
    public interface ColorProvider {
        int[] getDefaultColors();
        int[] getColorsForType16();
        int[] getColorsForType122();
        int[] getColorsForType22();
        int[] getAltColors();
    }

    /**
     * Called from run, on the thread executing the drawing loop, after each offscreen redraw of
     * buffer.
     */
    public interface OnRedrawListener {
        void onRedrawn();
    }

    private SurfaceHolder holder;
    private SymbolQuote quote;
    private MinData minData;
    private TendencyViewTime timeView;

    private int viewWidth;
    private int viewHeight;

    private float plotTop;
    private float plotLeft;
    private float plotRight;
    /**
     * The price band runs from chartTop to chartTop + 2 * chartHeight, with basePrice on the line
     * chartTop + chartHeight; see priceToY.
     */
    private float chartTop;
    private float chartBottom;
    private float chartHeight;

    /**
     * One fiftieth of maxVolume; checkDataChanged ignores volume growth of up to five of these
     * units.
     */
    private float volumeScale;
    /**
     * Plot width divided by the summed length of all sessions, set by updateSectionTimes.
     */
    private float pixelsPerMinute;
    /**
     * Pixels per price unit above and below basePrice; they differ whenever the range is not
     * symmetric around the base.
     */
    private double upScale;
    private double downScale;
    /**
     * Price limits mapped to the top and bottom of the price band, chosen by updateRange.
     */
    private double displayMax;
    private double displayMin;
    private double basePrice;
    private double maxVolume;
    /**
     * Extremes from rebuildPoints: quote fields 10 and 11 merged with every kept point's open,
     * high, low and close.
     */
    private double dataMax;
    private double dataMin;

    private boolean isZoomed = false;
    private boolean running = false;
    /**
     * False while run's loop is active; reset waits on it.
     */
    private boolean threadStopped = true;
    /**
     * Set by the change checks and toggleMode, cleared by run just before each redraw.
     */
    private boolean needsRedraw = false;

    private final int gridLines = 3;
    /**
     * Session table: keys[i] is a start and values[i] an end, both in minutes since midnight; an
     * end below its start means the session runs past midnight.
     */
    private OffsetTable sectionTimes = null;
    private int totalMinutes = 0;
    private ToggleState stockInfo;
    /**
     * lastStatus, lastFlag, lastValue and lastTitle hold what the last drawChart pass saw;
     * markDirtyIfChanged compares live data with them.
     */
    private int lastStatus;
    private byte lastFlag;
    private double lastValue;
    private String lastTitle;
    /**
     * Rebuilt on every draw, and also used as the lock for code that reads or rewrites points.
     */
    private ArrayList<TendencyPoint> dataPoints;
    private boolean useAltColors;
    private QuoteRequestQueue dataSource;
    private ChangeFormatter extraIndicator;
    private int textSize;
    private int scaledTextSize;
    private Bitmap buffer;
    private Path path;
    private PathEffect dashEffect;
    private PathEffect gridEffect;
    private ColorProvider colorProvider;
    private OnRedrawListener listener;
    String symbolCode;
    byte symbolType;

    /**
     * One instance reused and overwritten by every findHoverInfo call.
     */
    private QuoteSnapshot hoverInfo;

    // Volume bars use a square-root scale relative to the largest volume.
    private synchronized float volumeToY(double vol) {
        // With maxVolume 400, a volume of 100 gives 10 / 20 = 0.5, so the bar reaches halfway from
        // chartBottom to plotTop; maxVolume itself reaches plotTop.
        return (float) (chartBottom - (chartBottom - plotTop) * Math.pow(vol, 0.5) / Math.pow(maxVolume, 0.5));
    }

    /**
     * Rebuilds dataPoints from scratch, keeping only minute rows inside a session, then recomputes
     * dataMax, dataMin and maxVolume before refreshing volumeScale and the range. Rows are visited
     * session by session, so points come out grouped in table order, and a row matching two
     * sessions is added twice. If no row matches, dataMax and dataMin stay at quote fields 10 and
     * 11 and maxVolume becomes 0.
     */
    private void rebuildPoints() {
        // Runs before the null check so the session table and pixelsPerMinute are refreshed even
        // when there is nothing to plot.
        updateSectionTimes();

        if (dataPoints == null || minData == null) {
            return;
        }
        dataPoints.clear();

        int count = minData.getCount();
        double maxPrice = quote.getValue(10);
        double minPrice = quote.getValue(11);
        double maxVol = 0;
        int idx = 0;

        for (int si = 0; si < sectionTimes.count; si++) {
            for (int i = 0; i < count; i++) {
                // HHMMSS converted to minutes since midnight; sessions past midnight are shifted by a day
                int rawTime = (int) minData.getValue(i, 32);
                // For example 93015 gives 9 * 60 + 30 = 570.
                int timeVal = rawTime / 10000 * 60 + rawTime % 10000 / 100;
                int sectionStart = sectionTimes.keys[si];
                int sectionEnd = sectionTimes.values[si];

                int cmpTime = timeVal;
                // For a session 1260 to 60, the end becomes 1500 and a row at 30 is tested as
                // 1470, which is inside. For a day session 540 to 690, a row at 300 is lifted to
                // 1740 and then dropped back to 300 by the else branch, so it stays outside.
                if (timeVal <= sectionEnd && timeVal < sectionStart) {
                    cmpTime += 1440;
                }
                if (sectionEnd < sectionStart) {
                    sectionEnd += 1440;
                } else if (cmpTime >= 1440) {
                    cmpTime -= 1440;
                }

                if (cmpTime >= sectionStart && cmpTime <= sectionEnd) {
                    TendencyPoint point = new TendencyPoint();
                    // The point keeps the unshifted minute; updateCoordinates repeats the same
                    // shift when placing it.
                    point.time = timeVal;
                    point.open = minData.getValue(i, 9);
                    point.high = minData.getValue(i, 10);
                    point.low = minData.getValue(i, 11);
                    point.close = minData.getValue(i, 3);
                    point.volume = minData.getValue(i, 2);
                    dataPoints.add(point);

                    // On the first kept point, the quote's limits are kept only if the quote
                    // carries those fields; otherwise the point's high and low seed them, and the
                    // largest volume starts from this point.
                    if (idx == 0) {
                        maxPrice = quote.hasField(10) ? maxPrice : point.high;
                        minPrice = quote.hasField(11) ? minPrice : point.low;
                        maxVol = point.volume;
                    } else if (point.volume > maxVol) {
                        maxVol = point.volume;
                    }
                    maxPrice = computeMax(point.open, point.high, point.low, point.close, maxPrice);
                    minPrice = computeMin(point.open, point.high, point.low, point.close, minPrice);
                    idx++;
                }
            }
        }

        dataMax = maxPrice;
        dataMin = minPrice;
        maxVolume = maxVol;
        updateVolumeScale();
        updateRange();
    }

    /**
     * Chooses displayMax and displayMin and derives the two scales. Unzoomed, the range is made
     * symmetric around basePrice using the larger side: base 100, high 106 and low 97 give up 6
     * against down 3, so the range is 94 to 106, and a compareMin of 95 lifts the bottom to 95.
     * Zoomed, quote fields 4 and 5 are used directly.
     */
    private synchronized void updateRange() {
        if (quote == null) {
            return;
        }
        double compareMax = quote.getValue(4);
        double compareMin = quote.getValue(5);
        // basePrice is quote field 3, or field 9 when field 3 is below 0.001; markDirtyIfChanged
        // applies the same rule.
        basePrice = quote.getValue(3);
        if (basePrice < 1e-3) {
            basePrice = quote.getValue(9);
        }

        double chartMax = dataMax;
        double chartMin = dataMin;

        if (isZoomed) {
            // With no zoom limits in the quote, zoom is switched off and the recursive call
            // computes the unzoomed range; the scales below are then computed again from the same
            // values.
            if (compareMax == 0.0 && compareMin == 0.0) {
                isZoomed = false;
                updateRange();
            } else {
                displayMax = compareMax;
                displayMin = compareMin;
            }
        } else {
            if (quote == null) {
                return;
            }
            // When the extra indicator is on, its levels in fields 114 and 115 widen the range so
            // the lines drawChart draws for them stay inside the band.
            if (extraIndicator != null && extraIndicator.isEnabled()) {
                double ext0 = quote.getValue(114);
                double ext1 = quote.getValue(115);
                if (ext0 > chartMax) {
                    chartMax = ext0;
                }
                if (ext1 < chartMin) {
                    chartMin = ext1;
                }
            }

            float upRange = (float) (chartMax - basePrice);
            float downRange = (float) (basePrice - chartMin);

            // Flat data collapses the range to the base price, which gives zero scales below.
            if (upRange == 0.0f && downRange == 0.0f) {
                displayMin = basePrice;
                displayMax = basePrice;
            } else if (upRange > downRange) {
                displayMax = chartMax;
                displayMin = basePrice - upRange;

                if (displayMin < compareMin) {
                    displayMin = compareMin;
                }
                double minFloor = 0.0;
                // For symbol type 122 the bottom is not allowed below 0.01.
                if (122 == symbolType && displayMin < (minFloor = 0.01)) {
                    displayMin = minFloor;
                }
            } else {
                // When the down side is larger or equal, the top is mirrored from it and the
                // bottom is the data low, with no clamping.
                displayMax = basePrice + downRange;
                displayMin = chartMin;
            }
        }

        // Each side gets a full chartHeight, so the scales differ whenever the two sides do.
        if (displayMax != displayMin) {
            upScale = chartHeight / (displayMax - basePrice);
            downScale = chartHeight / (basePrice - displayMin);
        } else {
            upScale = downScale = 0.0;
        }
    }

    /**
     * Copies the session table from timeView and sums the session lengths. Sessions 570-720 and
     * 780-960 total 330 minutes, so a 660-pixel plot gets 2 pixels per minute; a session crossing
     * midnight such as 1260 to 60 counts 240 minutes.
     */
    private synchronized void updateSectionTimes() {
        if (timeView == null) {
            return;
        }
        sectionTimes = timeView.getSectionTime();
        totalMinutes = 0;
        for (int i = 0; i < sectionTimes.count; i++) {
            int start = sectionTimes.keys[i];
            int end = sectionTimes.values[i];
            if (end < start) {
                end += 1440;
            }
            totalMinutes += end - start;
        }
        pixelsPerMinute = (plotRight - plotLeft) / totalMinutes;
    }

    private synchronized void updateVolumeScale() {
        // Zero volume keeps the scale at zero, so the volume tolerance in checkDataChanged is zero
        // too.
        volumeScale = maxVolume == 0.0 ? 0.0f : ((float) maxVolume / 50.0f);
    }

    /**
     * Returns the largest of the four values and cur by carrying the running maximum forward.
     * Because the comparisons are negated, a NaN among v1 to v4 is replaced by the running value.
     * For (5, 7, 4, 6) with cur 6.5 the chain gives 6.5, 7, 7, 7.
     */
    private double computeMax(double v1, double v2, double v3, double v4, double cur) {
        if (!(v1 > cur)) v1 = cur;
        if (!(v2 > v1)) v2 = v1;
        if (!(v3 > v2)) v3 = v2;
        if (!(v4 > v3)) v4 = v3;
        return v4;
    }

    /**
     * Mirror of computeMax, carrying the running minimum; for (5, 7, 4, 6) with cur 4.5 the chain
     * gives 4.5, 4.5, 4, 4.
     */
    private double computeMin(double v1, double v2, double v3, double v4, double cur) {
        if (!(v1 < cur)) v1 = cur;
        if (!(v2 < v1)) v2 = v1;
        if (!(v3 < v2)) v3 = v2;
        if (!(v4 < v3)) v4 = v3;
        return v4;
    }

    /**
     * Fills every point's pixel fields. It needs rebuildPoints and updateRange to have run first
     * so the session table, pixelsPerMinute and scales are current.
     */
    private void updateCoordinates() {
        if (dataPoints == null) {
            return;
        }
        for (TendencyPoint point : dataPoints) {
            point.openY = priceToY((double) point.open);
            point.highY = priceToY((double) point.high);
            point.lowY = priceToY((double) point.low);
            point.closeY = priceToY((double) point.close);
            point.volumeY = volumeToY(point.volume);

            // xOffset accumulates the lengths of earlier sessions, so sessions are laid end to end
            // with no gap. With sessions 570-720 and 780-960, a point at 800 misses the first
            // session, the offset becomes 150, and it lands at plotLeft + (20 + 150) *
            // pixelsPerMinute.
            float xOffset = 0.0f;
            for (int i = 0; i < sectionTimes.count; i++) {
                int timeVal = point.time;
                int start = sectionTimes.keys[i];
                int end = sectionTimes.values[i];
                if (timeVal <= end && timeVal < start) {
                    timeVal += 1440;
                }
                if (end < start) {
                    end += 1440;
                } else if (timeVal >= 1440) {
                    timeVal -= 1440;
                }
                if (timeVal >= start && timeVal <= end) {
                    point.x = plotLeft + (timeVal - start + xOffset) * pixelsPerMinute;
                    break;
                }
                // When no session holds the time, an error is logged. A time after the last
                // session's end is pinned to the right end of all sessions, while an earlier
                // unmatched time leaves x unchanged.
                if (i == sectionTimes.count - 1) {
                    DebugLog.error("RDLog", "兩盤都找不到[時間]" + timeVal + "[開盤]" + start + "[收盤]" + end);
                    if (timeVal > end) {
                        point.x = plotLeft + (end - start + xOffset) * pixelsPerMinute;
                    }
                }
                xOffset = (float) (xOffset + (end - start));
            }
        }
    }

    /**
     * Maps a price into a band 2 * chartHeight tall: displayMax goes to chartTop, basePrice to
     * chartTop + chartHeight, and displayMin to chartTop + 2 * chartHeight. With chartTop 10,
     * chartHeight 100, base 50 and displayMax 55, upScale is 20 and a price of 52.5 maps to 10 +
     * 2.5 * 20 = 60.
     */
    private synchronized float priceToY(double price) {
        if (price > basePrice) {
            return (float) (chartTop + (displayMax - price) * upScale);
        }
        if (price == basePrice) {
            return chartTop + chartHeight;
        }
        return (float) (chartTop + chartHeight * 2.0f - (price - displayMin) * downScale);
    }

    /**
     * Recomputes only the four price Y values of the first count points after a range change. x
     * and volumeY are left as they are, and drawChart recomputes everything on its next pass.
     */
    private void updatePoints(int count) {
        synchronized (dataPoints) {
            for (int i = 0; i < count; i++) {
                dataPoints.get(i).openY = priceToY(dataPoints.get(i).open);
                dataPoints.get(i).highY = priceToY(dataPoints.get(i).high);
                dataPoints.get(i).lowY = priceToY(dataPoints.get(i).low);
                dataPoints.get(i).closeY = priceToY(dataPoints.get(i).close);
            }
        }
    }

    /**
     * Sets needsRedraw when the minute rows outnumber the points, or, when counts match, the last
     * row's high rose, low fell, close changed or volume grew by more than five volumeScale units.
     * Row idx is compared with point idx, so it relies on both being in the same order. With
     * maxVolume 10000, volumeScale is 200 and a volume rise of up to 1000 alone is ignored.
     */
    private void checkDataChanged() {
        if (dataPoints == null || minData == null) {
            return;
        }
        synchronized (dataPoints) {
            int currentSize = dataPoints.size();
            int dataSize = minData.getCount();
            boolean changed = false;
            if (currentSize >= dataSize) {
                // More points than rows, or both empty, counts as no change.
                if (currentSize != dataSize || dataSize == 0) {
                    return;
                } else {
                    int idx = currentSize - 1;
                    if (dataPoints.get(idx).high < minData.getValue(idx, 10) || dataPoints.get(idx).low > minData.getValue(idx, 11) || dataPoints.get(idx).volume < minData.getValue(idx, 2) - (volumeScale * 5.0f)) {
                        changed = true;
                    } else if (dataPoints.get(idx).close != minData.getValue(idx, 3)) {
                        changed = true;
                    }
                }
            } else {
                changed = true;
            }
            if (changed) {
                needsRedraw = true;
            }
        }
    }

    /**
     * Flips between the symmetric range and the quote's zoom limits in fields 4 and 5, then
     * reprojects the existing points. Index symbols and bond types are kept unzoomed.
     */
    public synchronized void toggleMode() {
        int pointCount;
        if (quote == null) {
            return;
        }
        if (QuoteManager.isIndexSymbol(symbolType, symbolCode) || SymbolQuote.isBondType(symbolType)) {
            isZoomed = false;
            return;
        }
        if (!isZoomed) {
            isZoomed = true;
            needsRedraw = true;
            updateRange();
            pointCount = dataPoints.size();
        } else {
            isZoomed = false;
            needsRedraw = true;
            updateRange();
            pointCount = dataPoints.size();
        }
        updatePoints(pointCount);
    }

    /**
     * Renders one frame into destBitmap when useOffscreen is set, or straight onto the locked
     * surface canvas, which is posted back on every path that locked it. Points are rebuilt and
     * projected, then fill, sticks and volume bars are painted, then text. The range is recomputed
     * before the labels so they match the scales in use.
     */
    public synchronized void drawChart(boolean useOffscreen, Bitmap destBitmap) {
        Canvas canvas;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (useOffscreen) {
            canvas = new Canvas();
            canvas.setBitmap(destBitmap);
            // CLEAR wipes the reused bitmap to transparent before SRC mode is set for the rest of
            // the frame.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawColor(0);
        } else {
            // -2 is PixelFormat.TRANSPARENT, so cleared areas show what lies behind the surface.
            this.holder.setFormat(-2);
            canvas = this.holder.lockCanvas(null);
            // lockCanvas returns null when the surface is not ready, and the frame is skipped.
            if (canvas == null) {
                return;
            }
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        // Without a symbol nothing is drawn, but a locked surface canvas still has to be posted.
        if (symbolCode == null) {
            if (!useOffscreen) {
                this.holder.unlockCanvasAndPost(canvas);
            }
            return;
        }
        synchronized (dataPoints) {
            stockInfo = dataSource.getMarketStatus(this.symbolType, this.symbolCode);
            // A new market status counter discards the old points and is remembered for
            // markDirtyIfChanged.
            if (lastStatus != stockInfo.counter) {
                dataPoints.clear();
                lastStatus = stockInfo.counter;
            }
            rebuildPoints();

            updateCoordinates();
            Path stickPath = new Path();
            Path fillPath = new Path();
            LinearGradient shader;
            int topColor;
            // topY is plotTop; gradTop starts there and moves up only if a high is drawn above
            // plotTop, giving the gradient its upper end.
            float topY = plotTop;
            float gradTop = topY;

            for (int i = 0; i < dataPoints.size(); i++) {
                if (dataPoints.get(i).highY < gradTop) {
                    gradTop = dataPoints.get(i).highY;
                }
                // The fill outline starts at the left edge at the first open and steps through
                // each point's open and close. After the last point it rises to plotTop, runs back
                // to plotLeft and drops to the first close, enclosing the area between the price
                // line and the top.
                if (i == 0) {
                    fillPath.moveTo(plotLeft, dataPoints.get(i).openY);
                    fillPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).openY);
                    fillPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).closeY);

                    // The stick outline visits open, low, high and close at each x, so one stroked
                    // path shows each minute's range.
                    stickPath.moveTo(plotLeft, dataPoints.get(i).openY);
                    stickPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).openY);
                    stickPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).lowY);
                    stickPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).highY);
                    stickPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).closeY);
                } else {
                    fillPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).openY);
                    fillPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).closeY);

                    stickPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).openY);
                    stickPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).lowY);
                    stickPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).highY);
                    stickPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).closeY);
                }
                if (i == dataPoints.size() - 1) {
                    fillPath.lineTo(dataPoints.get(i).x, topY);
                    fillPath.lineTo(plotLeft, topY);
                    fillPath.lineTo(plotLeft, dataPoints.get(0).closeY);
                }
            }

            // This red is replaced by topColor below before anything is painted.
            paint.setColor(Color.RED);
            // The gradient colours depend on the symbol type, and element 0 of the chosen array
            // also colours the stick outline.
            if (symbolType == 16) {
                int[] gradColors;
                if (useAltColors) {
                    gradColors = colorProvider.getAltColors();
                } else {
                    gradColors = colorProvider.getColorsForType16();
                }
                shader = new LinearGradient(0.0f, gradTop, 0.0f, topY, gradColors, null, Shader.TileMode.CLAMP);
                topColor = gradColors[0];
            } else if (symbolType == 122) {
                shader = new LinearGradient(0.0f, gradTop, 0.0f, topY, colorProvider.getColorsForType122(), null, Shader.TileMode.CLAMP);
                topColor = colorProvider.getColorsForType122()[0];
            } else if (symbolType == 22) {
                shader = new LinearGradient(0.0f, gradTop, 0.0f, topY, colorProvider.getColorsForType22(), null, Shader.TileMode.CLAMP);
                topColor = colorProvider.getColorsForType22()[0];
            } else {
                shader = new LinearGradient(0.0f, gradTop, 0.0f, topY, colorProvider.getDefaultColors(), null, Shader.TileMode.CLAMP);
                topColor = colorProvider.getDefaultColors()[0];
            }
            paint.setColor(topColor);
            paint.setShader(shader);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(fillPath, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5.0f);
            paint.setShader(null);
            canvas.drawPath(stickPath, paint);

            paint.reset();
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4.0f);
            // Volume bars are yellow lines with a drop shadow, drawn from chartBottom up to each
            // point's volumeY.
            paint.setShadowLayer(4.0f, 2.0f, 3.0f, Color.BLACK);
            paint.setColor(Color.rgb(255, 255, 85));

            for (int idx = 0; idx < dataPoints.size(); idx++) {
                canvas.drawLine(dataPoints.get(idx).x, chartBottom, dataPoints.get(idx).x, dataPoints.get(idx).volumeY, paint);
            }

            // reset also clears anti-aliasing, which is why it is set again for the text.
            paint.reset();
            paint.setStrokeWidth(1.0f);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize((float) textSize);
            paint.setColor(Color.rgb(192, 192, 192));
            paint.setShader(null);
            paint.setAntiAlias(true);

            // The no-trade message and the alert text share the centre of the band, so the alert
            // appears only without a message; the auction text and indicator title use the same
            // spot.
            boolean hasMessage = false;
            if (quote != null) {
                // lastValue and lastTitle are kept for markDirtyIfChanged.
                lastValue = quote.getValue(43);
                lastTitle = quote.getNoTradeMessage();
                if (!lastTitle.isEmpty()) {
                    hasMessage = true;
                    float w = paint.measureText(lastTitle);
                    float x = (float) (plotLeft + (plotRight - plotLeft) / 2.0f - w / 2.0f);
                    paint.setColor(Color.WHITE);
                    canvas.drawText(lastTitle, x, chartBottom - chartHeight / 2.0f, paint);
                }
            }

            String status = new BidAskPresenter(quote, stockInfo).getAlertText();
            if (status != null && !hasMessage) {
                float w = paint.measureText(status);
                float x = (float) (plotLeft + (plotRight - plotLeft) / 2.0f - w / 2.0f);
                paint.setColor(Color.WHITE);
                canvas.drawText(status, x, chartBottom - chartHeight / 2.0f, paint);
            }

            if (true == new AuctionChecker(quote, stockInfo).isEligible()) {
                String auctionMsg = "收市競價";
                float w = paint.measureText(auctionMsg);
                float x = (float) (plotLeft + (plotRight - plotLeft) / 2.0f - w / 2.0f);
                paint.setColor(Color.WHITE);
                canvas.drawText(auctionMsg, x, chartBottom - chartHeight / 2.0f, paint);
            }

            // Remembering the phase lets markDirtyIfChanged notice when it changes.
            if (lastFlag != stockInfo.phase) {
                lastFlag = stockInfo.phase;
            }

            // Recomputed before the indicator lines so priceToY uses current scales.
            updateRange();
            if (quote != null && extraIndicator != null) {
                lastValue = quote.getValue(43);
                String indicatorTitle = extraIndicator.getTitle();
                if (indicatorTitle != null) {
                    float w = paint.measureText(indicatorTitle);
                    float x = (float) (plotLeft + (plotRight - plotLeft) / 2.0f - w / 2.0f);
                    paint.setColor(Color.WHITE);
                    canvas.drawText(indicatorTitle, x, chartBottom - chartHeight / 2.0f, paint);

                    // The indicator levels from fields 114 and 115 become yellow lines across the
                    // plot, each labelled at its left end just above the line.
                    float y = priceToY((double) quote.getValue(114));
                    float yLow = priceToY((double) quote.getValue(115));

                    paint.setColor(Color.YELLOW);
                    canvas.drawText(quote.getDisplayText(114), plotLeft, y - 5.0f, paint);
                    canvas.drawLine(plotLeft, y, plotRight, y, paint);
                    canvas.drawText(quote.getDisplayText(115), plotLeft, yLow - 5.0f, paint);
                    canvas.drawLine(plotLeft, yLow, plotRight, yLow, paint);
                }
            }

            // The base price label sits right-aligned just above the middle line; a "-" display
            // for field 3 falls back to field 9, matching basePrice.
            String basePriceText = "";
            if (quote != null) {
                basePriceText = quote.getDisplayText(3);
                if (basePriceText.equals("-")) {
                    basePriceText = quote.getDisplayText(9);
                }
                float w = paint.measureText(basePriceText);
                canvas.drawText(basePriceText, plotRight - w, chartTop + chartHeight - 5.0f, paint);
            }

            updateRange();
            if (minData != null && minData != null && minData.getCount() > 0) {
                String maxPriceStr = "";
                // The top label appears only when the range reaches above the base. Zoomed, it
                // gets a filled background in upperLabelBackground with white text; otherwise it
                // uses trend colour 0.
                if (displayMax > basePrice) {
                    maxPriceStr = minData.formatValue(displayMax, quote.getFieldFlag(3));
                    float width = paint.measureText(maxPriceStr);
                    float xPos = plotRight - width;
                    if (isZoomed) {
                        paint.setColor(getResources().getColor(R.color.upperLabelBackground));
                        Rect bounds = new Rect();
                        paint.getTextBounds(maxPriceStr, 0, maxPriceStr.length(), bounds);
                        int height = bounds.bottom - bounds.top;
                        canvas.drawRect(xPos - 6.0f, chartTop - height - 8.0f, plotRight + 6, chartTop, paint);
                        paint.setColor(Color.WHITE);
                    } else {
                        paint.setColor(SymbolColors.getTrendColor(0));
                    }
                    canvas.drawText(maxPriceStr, xPos, chartTop - 5.0f, paint);
                }

                String minPriceStr = "";
                // The bottom label mirrors the top one, using lowerLabelBackground or trend colour
                // 1, and is drawn just above the line chartBottom - chartHeight.
                if (displayMin < basePrice) {
                    minPriceStr = minData.formatValue(displayMin, quote.getFieldFlag(3));

                    float w = paint.measureText(minPriceStr);
                    float x = plotRight - w;
                    if (isZoomed) {
                        paint.setColor(getResources().getColor(R.color.lowerLabelBackground));
                        Rect bounds = new Rect();
                        paint.getTextBounds(minPriceStr, 0, minPriceStr.length(), bounds);
                        int height = bounds.bottom - bounds.top;
                        float y = chartBottom - chartHeight;
                        canvas.drawRect(x - 6.0f, y - height - 8.0f, plotRight + 6, y, paint);
                        paint.setColor(Color.WHITE);
                    } else {
                        paint.setColor(SymbolColors.getTrendColor(1));
                    }
                    canvas.drawText(minPriceStr, x, chartBottom - chartHeight - 5.0f, paint);
                }
            }
        }

        paint.setAntiAlias(false);
        // Only the surface canvas is posted; the offscreen bitmap is used as it is.
        if (!useOffscreen) {
            this.holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Both constructors set identical defaults and call setup; the point list is created here,
     * before any code can lock on it.
     */
    public TendencyViewTendency(Context context, AttributeSet attrs) {
        super(context, attrs);
        sectionTimes = null;
        totalMinutes = 0;
        lastStatus = 0;
        lastFlag = 0;
        lastValue = 0.0;
        lastTitle = "";
        dataPoints = new ArrayList<>();
        useAltColors = false;
        dataSource = null;
        textSize = 0;
        scaledTextSize = 0;
        buffer = null;
        path = new Path();
        dashEffect = new DashPathEffect(new float[]{2.0f, 3.0f, 2.0f, 3.0f}, 1.0f);
        gridEffect = null;
        colorProvider = null;
        listener = null;
        extraIndicator = null;
        hoverInfo = new QuoteSnapshot();
        setup(context);
    }

    /**
     * Picks the last point whose x is at or left of the touch, clamped to the first and last
     * points; a touch at 25 over points at x 10, 20, 30 gives index 1. It then searches the minute
     * rows for the same minute, falling back to row 0. price receives the point's x and change its
     * closeY, both in pixels. Returns null when there are no points.
     */
    public synchronized QuoteSnapshot findHoverInfo(float xTouch) {
        QuoteSnapshot snapshot;
        if (dataPoints == null || dataPoints.size() <= 0) {
            return null;
        }
        int targetIndex = 0;
        if (xTouch <= dataPoints.get(0).x) {
            targetIndex = 0;
        } else if (xTouch >= dataPoints.get(dataPoints.size() - 1).x) {
            targetIndex = dataPoints.size() - 1;
        } else {
            for (int i = 1; i < dataPoints.size(); i++) {
                if (xTouch < dataPoints.get(i).x) {
                    targetIndex = i - 1;
                    break;
                }
            }
        }
        int count = minData.getCount();
        int dataIndex = 0;
        while (dataIndex < count) {
            int rawTime = (int) minData.getValue(dataIndex, 32);
            // Same conversion from HHMMSS to minutes as rebuildPoints, so minutes match exactly.
            double timeVal = (rawTime / 10000) * 60 + ((rawTime % 10000) / 100);
            if (dataPoints.get(targetIndex).time == timeVal) {
                break;
            }
            dataIndex++;
        }
        if (dataIndex >= count) {
            dataIndex = 0;
        }
        hoverInfo.price = dataPoints.get(targetIndex).x;
        hoverInfo.exchange = minData.getDisplayText(dataIndex, 3);
        hoverInfo.symbol = minData.getDisplayText(dataIndex, 32);
        // A time text shorter than three characters throws; the exception is logged and the text
        // is kept whole.
        try {
            // drop the seconds part of the time text
            snapshot = hoverInfo;
            snapshot.symbol = snapshot.symbol.substring(0, snapshot.symbol.length() - 3);
        } catch (StringIndexOutOfBoundsException e) {
            DebugLog.logException("RDLog", e);
        }
        hoverInfo.displayName = minData.getDisplayText(dataIndex, 2);
        hoverInfo.change = dataPoints.get(targetIndex).closeY;
        return hoverInfo;
    }

    public TendencyViewTendency(Context context) {
        super(context);
        sectionTimes = null;
        totalMinutes = 0;
        lastStatus = 0;
        lastFlag = 0;
        lastValue = 0.0;
        lastTitle = "";
        dataPoints = new ArrayList<>();
        useAltColors = false;
        dataSource = null;
        textSize = 0;
        scaledTextSize = 0;
        buffer = null;
        path = new Path();
        dashEffect = new DashPathEffect(new float[]{2.0f, 3.0f, 2.0f, 3.0f}, 1.0f);
        gridEffect = null;
        colorProvider = null;
        listener = null;
        extraIndicator = null;
        hoverInfo = new QuoteSnapshot();
        setup(context);
    }

    /**
     * Registers the view for surface callbacks, asks for a transparent surface and derives
     * scaledTextSize as ten density-independent pixels. getContext() is cast to Activity, so the
     * view must be created with an Activity context or the cast throws ClassCastException.
     */
    public void setup(Context context) {
        this.holder = getHolder();
        this.holder.addCallback(this);
        this.holder.setFormat(-2);
        setFocusable(true);

        ScreenAdapter screenSetting = ScreenAdapter.getInstance((Activity) getContext());
        DisplayMetrics displayMetrics = screenSetting.getMetrics();
        if (displayMetrics != null) {
            scaledTextSize = (int) (displayMetrics.density * 10.0f);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Destroying the surface stops the drawing loop through reset.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        reset();
    }

    /**
     * Both data callbacks only check for a change; drawing happens later on the drawing thread.
     */
    public void onDataUpdated() {
        checkDataChanged();
    }

    /**
     * Compares the live quote and market status with what the last drawChart pass cached: field
     * 43, the no-trade message, phase, counter and base price. Any difference requests a redraw;
     * this method never clears needsRedraw.
     */
    public void markDirtyIfChanged() {
        if (quote != null) {
            double v = quote.getValue(43);
            if (lastValue != v) {
                needsRedraw = true;
            }
            String t = quote.getNoTradeMessage();
            if (!lastTitle.equals(t)) {
                needsRedraw = true;
            }
        }

        if (stockInfo != null) {
            if (lastFlag != stockInfo.phase) {
                needsRedraw = true;
            }
            if (lastStatus != stockInfo.counter) {
                needsRedraw = true;
            }
        }

        if (quote != null) {
            double base = quote.getValue(3);
            if (base < 1e-3) {
                base = quote.getValue(9);
            }
            if (basePrice != base) {
                needsRedraw = true;
            }
        }
    }

    public void onPriceChanged() {
        checkDataChanged();
    }

    /**
     * Clears running so the loop exits, then polls threadStopped every 100 ms for at most 100
     * rounds, ignoring interrupted sleeps. After the wait, zoom, range and cached values are
     * cleared whether or not the thread has finished; dataPoints and quote are kept.
     */
    public void reset() {
        int count = 100;
        running = false;
        // wait up to about ten seconds for the drawing thread to finish
        while (!threadStopped) {
            try {
                if ((count--) <= 0) {
                    break;
                }
                Thread.sleep(100L);
            } catch (InterruptedException exception) {
            }
        }
        isZoomed = false;
        minData = null;
        timeView = null;
        displayMax = 0.0;
        displayMin = 0.0;
        maxVolume = 0.0;
        lastValue = 0.0;
        lastTitle = "";
    }

    /**
     * drawChart reads the provider without a null check, so it must be set before a symbol is
     * drawn.
     */
    public void setListeners(ColorProvider provider, OnRedrawListener l) {
        colorProvider = provider;
        listener = l;
    }

    /**
     * Drawing loop for a worker thread. It runs while running is true and repaints the offscreen
     * buffer whenever needsRedraw is set, a quote is present, the session table is not empty and
     * the view size is non-zero. The flag is cleared before drawing, so a change flagged during a
     * draw causes another pass.
     */
    @Override
    public void run() {
        threadStopped = false;
        while (running) {
            if (!needsRedraw || quote == null || sectionTimes.count == 0 || viewWidth == 0 || viewHeight == 0) {
                try {
                    // Idle polling is slower for symbol types 1 and 8: 500 ms instead of 200 ms.
                    if (symbolType == 1 || symbolType == 8) {
                        Thread.sleep(500L);
                    } else {
                        Thread.sleep(200L);
                    }
                } catch (InterruptedException e) {
                    DebugLog.logException("RDLog:", e);
                }
            } else {
                needsRedraw = false;
                drawChart(true, buffer);
                if (listener != null) {
                    listener.onRedrawn();
                }
            }
        }
        // Tells reset that the loop has exited.
        threadStopped = true;
    }
}

/*
 * Draws a minute-by-minute bar chart on a SurfaceView. Each point gets a red bar rising from a
 * centre line for one value and a green bar falling from it for another, with an optional vertical
 * tracking line on top. setData, setViewType, setTrackingData and surfaceChanged each push
 * "drawChart" into a PublishSubject, and its subscriber runs drawIfReady on an RxJava io thread.
 * That path rebuilds the points (updateScale, buildPoints, updateYPositions), paints grid, bars
 * and tracking overlay into off-screen bitmaps, and copies them to the locked surface canvas.
 * Touches map an x position back to a point and report it, and a delayed Runnable on the
 * main-thread Handler raises a long press. Listener calls from the drawing thread are posted to
 * that Handler, and the points list, maxAbsValue and bitmaps are guarded by synchronized blocks on
 * the view or on buffer.
 */
package melreRen.fragment.StockOverview.Function.OriginalSignal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import app.colors.SymbolColors;
import app.info.BaseAppInfo;
import app.info.StatusNotifier;
import app.log.DebugLog;
import app.model.OffsetTable;
import com.midero.wellaBex.R;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.SymbolQuote;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import melreRen.fragment.QuoteTendencyview.PriceStats;
import melreRen.fragment.technical.TaChartConstants;

public class OriginalSignalView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Used only to resolve the tracking line colour resource.
     */
    private final Context context;
    private SurfaceHolder holder = null;
    private SymbolQuote stockInfo;
    private MinData symbolData;
    private MinuteDataSeries tickData = null;
    /**
     * Sessions as pairs: keys[n] is the start and values[n] the end of session n in minutes of the
     * day, and count is how many pairs the loops read. An end below its start marks a session that
     * runs past midnight.
     */
    private OffsetTable timeRanges = new OffsetTable();
    private final Paint paint = new Paint();

    private int viewWidth = 250;
    private int viewHeight = 150;
    /**
     * Off-screen bitmap for grid and bars, 250x150 until updateSize replaces it with the measured
     * size. It is also the lock object of the draw path.
     */
    private Bitmap buffer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
    /**
     * Overlay bitmap for the tracking line; it stays null until updateSize first sees a new size,
     * and drawIfReady paints nothing while it is null.
     */
    private Bitmap trackingBuffer = null;

    /**
     * startIndex..endIndex is the visible slot window, inclusive; setTimeRanges sets it to
     * 0..total session minutes, and only points inside it get pixels and bars.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * Horizontal pixels per minute slot, width divided by slot count plus one; slotToX overwrites
     * it with BaseAppInfo.scale when that is non-zero.
     */
    protected float pixelsPerSlot = 0;
    private int maxIndex = 0;

    private int backgroundColor = 0;
    private final PathEffect dashEffect = new DashPathEffect(new float[]{2, 3, 2, 3}, 1);

    private float originX = 0f;
    private float topY = 0f;
    private float plotWidth = 0f;
    private float bottomY = 0f;
    /**
     * Half the plotted height; a bar at the scale limit is midY pixels long.
     */
    protected float midY = 0f;
    protected float bottomPadding = 0f;

    /**
     * Read from stockInfo on each refresh and only passed on as the third onRangeChanged argument.
     */
    private double priceScale = 0;
    /**
     * Running maximum bar value times 1.01, grown by checkValueRange and reset to 0 only by
     * setViewType; it is the full-length mark for both bar directions.
     */
    private double maxAbsValue = 0D;

    protected OriginalSignalView.ChartListener listener = null;

    /**
     * Chart points in ascending slot order, replaced by buildPoints; as a copy-on-write list, an
     * iteration in progress works on a snapshot even if another thread clears it.
     */
    private CopyOnWriteArrayList<PriceStats> points = new CopyOnWriteArrayList<>();

    /**
     * True until the first frame is drawn, so one frame with the grid alone is painted before any
     * points exist.
     */
    private boolean needsRedraw = true;

    /**
     * Selects, from 0 to 3, how buildPoints turns the two tick values into bar values and which
     * values drawTracking reports.
     */
    private Integer viewType = 0;
    private PublishSubject<String> drawSubject = null;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private int activePointerId = 0;
    private float touchX = 0;
    private final int noIndex = -1;
    /**
     * Supplies the index of the point that gets the tracking line; while it is null no overlay is
     * drawn or shown.
     */
    private StatusNotifier trackingData = null;

    /**
     * Main-looper Handler: the long-press timer and every listener call posted from the drawing
     * thread run on it.
     */
    private final Handler handler;

    /**
     * init runs here so drawSubject exists before any setter pushes to it.
     */
    public OriginalSignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        init();
    }

    /**
     * Callbacks to the hosting screen: range labels, the values and time of the touched or tracked
     * point, loading state and long press.
     */
    public interface ChartListener {
        void onLongPress();

        void onUpperValue(String upValue);

        void onLowerValue(String downValue);

        void onSignalValue(String value, Boolean isUp);

        void onIndexSelected(int position);

        void onTimeLabel(String time);

        void onRangeChanged(String max, String mid, String bottom);

        void setLoading(boolean loading);

    }

    /**
     * Merges the time rows of symbolData and the value rows of tickData into one point per minute
     * slot for every session, keyed in a TreeMap so the result comes out in slot order. symbolData
     * rows create value-less placeholders, while tick rows fill or create points and set limitUp
     * and limitDown according to viewType. Only points that end up with a non-zero value pass
     * through checkValueRange and become the running previousStats.
     */
    private void buildPoints() {
        if (symbolData == null) return;
        final int symbolCount = symbolData.getCount();
        // Shared by all sessions, so the list built after the last session holds the points of
        // every session.
        final TreeMap<Integer, PriceStats> pointsBySlot = new TreeMap<>();

        //清除點資料
        if (timeRanges.count > 0) points.clear();

        //現在個分鐘插入資料建立points陣列
        for (int n = 0; n < timeRanges.count; n++) {
            int tickCount = tickData.size();
            // Running predecessor for modes 2 and 3; it is declared per session, so sums never
            // carry from one session into the next.
            PriceStats previousStats = null;
            int end = timeRanges.values[n], start = timeRanges.keys[n];
            for (int ii = 0; ii < symbolCount; ii++) {
                double value = symbolData.getValue(ii, 32);
                int hhmmss = (int) value;
                // The row time is HHmmss; e.g. 93000 gives 9*60 + 30 = 570 minutes.
                int minutes = hhmmss / 10000 * 60 + (hhmmss % 10000) / 100;
                // 跨午夜的時段以加1440分鐘比較
                int shifted = minutes;
                // A minute before the start but not after the end belongs to the after-midnight
                // part of an overnight session; e.g. for session 1260–120, 00:30 = 30 becomes
                // 1470, which falls inside 1260..1560 once end is widened below.
                if ((minutes <= end) && minutes < start) {
                    shifted += 1440;
                }

                // end is a loop-carried local. The wrap is tested on the stored session end, so
                // every row sees the end pushed past midnight.
                if (timeRanges.values[n] < start) {
                    end = timeRanges.values[n] + 1440;
                } else if (shifted >= 1440) {
                    // For a session within one day the shift is undone, so a time before its start
                    // fails the range test that follows.
                    shifted -= 1440;

                }

                // Rows outside this session are left for the session pass that contains them.
                if (shifted < start || shifted > end) continue;

                // Placeholder with no bar values: volumeB is the slot, volumeA is always the slot
                // minus one, and closePrice keeps the raw HHmmss time for gap filling.
                PriceStats each = new PriceStats();
                // minuteToSlot gets the unshifted minutes and applies the same wrap rule itself.
                each.volumeB = minuteToSlot(minutes);
                each.volumeA = each.volumeB - 1;
                each.statusText = formatTime(value);
                each.closePrice = value;
                pointsBySlot.put(each.volumeB, each);
            }

            //把value沒有的補上
            for (int ii = 0; ii < tickCount; ii++) {
                // Tick rows carry their own time and go through the same session filter as the
                // placeholder rows.
                double value = tickData.getDoubleValue(ii, 167);
                int hhmmss = (int) value;
                int minutes = hhmmss / 10000 * 60 + (hhmmss % 10000) / 100;
                int shifted = minutes;
                if ((minutes <= end) && minutes < start) {
                    shifted += 1440;
                }

                if (timeRanges.values[n] < start) {
                    end = timeRanges.values[n] + 1440;
                } else if (shifted >= 1440) {
                    shifted -= 1440;
                }

                if (shifted < start || shifted > end) continue;
                int minuteSlot = minuteToSlot(minutes);
                // A tick in an already stored slot updates that point; otherwise a new point is
                // built the same way as a placeholder.
                PriceStats each = pointsBySlot.get(minuteSlot);
                if (each == null) {
                    each = new PriceStats();
                    each.volumeB = minuteToSlot(minutes);
                    each.volumeA = each.volumeB - 1;
                    each.statusText = formatTime(value);
                    each.closePrice = value;
                }
                value = tickData.getDoubleValue(ii, 666);
                double value2 = tickData.getDoubleValue(ii, 777);
                // The first value minus the second, the signed net used by modes 1 and 3.
                double updateValue = value - value2;

                // Mode 0 shows both raw values; mode 1 shows the net as one bar on the side of its
                // sign; mode 2 shows running sums of both values; mode 3 shows the running net,
                // e.g. nets 5 then -8 give 5 up, then 5 - 8 = -3 drawn as 3 down.
                switch (viewType) {
                    case 0:
                        each.limitUp = value;
                        each.limitDown = value2;
                        break;
                    case 1:
                        if (updateValue >= 0) each.limitUp = updateValue;
                        else
                            each.limitDown = Math.abs(updateValue);
                        break;
                    case 2:
                        // This continue moves on to the next tick row, so in mode 2 a row with
                        // both values zero is dropped and leaves the running sum unchanged.
                        if (value == 0 && value2 == 0) continue;
                        each.limitUp = value;
                        each.limitDown = value2;
                        // e.g. rows (3, 1) then (2, 4) give points (3, 1) then (5, 5).
                        if (null != previousStats) {
                            each.limitUp = value + previousStats.limitUp;
                            each.limitDown = value2 + previousStats.limitDown;
                        }
                        break;
                    case 3:
                        if (null != previousStats) {
                            updateValue = updateValue + previousStats.limitUp - previousStats.limitDown;
                            if (updateValue >= 0) each.limitUp = updateValue;
                            else
                                each.limitDown = Math.abs(updateValue);
                        } else {
                            if (updateValue >= 0) each.limitUp = updateValue;
                            else
                                each.limitDown = Math.abs(updateValue);
                        }
                        break;
                }
                // Points with no value are neither stored nor chained; placeholders from
                // symbolData stay in the map with zeros.
                if (0 != each.limitUp || 0 != each.limitDown) {
                    each.suspended = tickData.getFlag(ii);
                    // Grows maxAbsValue here so updateYPositions later converts every value
                    // against the final limit.
                    checkValueRange(each);
                    pointsBySlot.put(minuteToSlot(minutes), each);
                    previousStats = each;
                }
            }

            // Runs at the end of every session pass, over the map shared by all sessions.
            switch (viewType) {
                case 0:
                case 1:
                    // Modes 0 and 1 drop empty placeholders, so only minutes with a value get a
                    // bar and gaps stay blank.
                    TreeMap<Integer, PriceStats> treeMap = new TreeMap<>();
                    for (Map.Entry<Integer, PriceStats> entry : pointsBySlot.entrySet()) {
                        if (0 != entry.getValue().limitUp || 0 != entry.getValue().limitDown)
                            treeMap.put(entry.getKey(), entry.getValue());
                    }
                    points = new CopyOnWriteArrayList<>(treeMap.values());
                    break;
                case 2:
                case 3:
                    // Modes 2 and 3 walk every slot from the first stored one to the last, so the
                    // cumulative bars have no holes.
                    int minSlot = pointsBySlot.firstEntry().getValue().volumeB;
                    int maxSlot = pointsBySlot.lastEntry().getValue().volumeB;
                    for (int i = minSlot; i <= maxSlot; i++) {
                        PriceStats currentValue = pointsBySlot.get(i);
                        // beforeValue is always present when a slot is missing, because the walk
                        // starts on a stored slot and stores each filled gap before moving on.
                        PriceStats beforeValue = pointsBySlot.get(i - 1);

                        // A missing slot copies the previous values and advances the time one
                        // minute in HHmmss; a carry into minute 60 adds 4000, e.g. 95900 + 100 =
                        // 96000, then 100000 for 10:00.
                        if (null == currentValue) {
                            currentValue = new PriceStats();
                            currentValue.volumeA = i - 1;
                            currentValue.volumeB = i;
                            currentValue.closePrice = beforeValue.closePrice + 100;
                            if ((int) currentValue.closePrice / 100 % 100 >= 60)
                                currentValue.closePrice += 4000;
                            currentValue.statusText = formatTime(currentValue.closePrice);
                            currentValue.limitUp = beforeValue.limitUp;
                            currentValue.limitDown = beforeValue.limitDown;
                            pointsBySlot.put(i, currentValue);
                        } else if (0 == currentValue.limitUp && 0 == currentValue.limitDown) {
                            if (null != beforeValue)
                                if (0 != beforeValue.limitUp || 0 != beforeValue.limitDown) {
                                    currentValue.limitUp = beforeValue.limitUp;
                                    currentValue.limitDown = beforeValue.limitDown;
                                    pointsBySlot.put(i, currentValue);
                                }
                        }
                    }
                    points = new CopyOnWriteArrayList<>(pointsBySlot.values());
                    break;
            }
        }
    }

    /**
     * Clears the old points before the rebuild and reads priceScale from stockInfo, falling back
     * to a second field when the first is below 0.001, e.g. zero.
     */
    private void updateScale() {
        if (timeRanges.count > 0) {
            points.clear();
        }
        priceScale = stockInfo.getValue(3);
        if (priceScale < 0.001) {
            priceScale = stockInfo.getValue(9);
        }
    }

    /**
     * Sets the plot geometry from the view size: a 3-pixel top margin, bottomY at full height and
     * midY as half the rest; e.g. height 150 gives midY 73.5 and the centre line at 76.5.
     */
    private void computeLayout() {
        originX = 3;
        plotWidth = viewWidth - 1;
        topY = 3f;
        midY = ((bottomY = viewHeight) - topY) / 2;
    }

    /**
     * surfaceDestroyed calls this so a pending onLongPress cannot fire after the surface is gone.
     */
    public void cancelLongPress() {
        if (handler != null) {
            handler.removeCallbacks(this.longPressTask);
        }
    }

    /**
     * Order matters: points are cleared and rebuilt first, buildPoints grows maxAbsValue, and only
     * then does updateYPositions convert values, so all bars share one scale.
     */
    private synchronized void refresh() {
        updateScale();
        buildPoints();
        updateYPositions();
    }

    /**
     * Copies the sessions and resets the window to show every slot; e.g. sessions 540–690 and
     * 780–810 give 180 slots, so a width of 250 gives 250 / 181 ≈ 1.38 pixels per slot.
     */
    private void setTimeRanges(OffsetTable offsetTable) {
        if (offsetTable == null) return;
        if (timeRanges == null) timeRanges = new OffsetTable();
        timeRanges.copyFrom(offsetTable);
        endIndex = maxIndex = getMaxTimeViewIndex();
        startIndex = 0;
        pixelsPerSlot = ((float) viewWidth) / (float) (endIndex - (startIndex) + 1);
    }

    private void checkValueRange(PriceStats dataPoint) {
        if (dataPoint.limitUp != 0) {
            if (dataPoint.limitUp > maxAbsValue) {
                maxAbsValue = Math.abs(dataPoint.limitUp) * 1.01;
                if (!Double.isInfinite(maxAbsValue) && listener != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRangeChanged(String.valueOf((int) maxAbsValue), String.valueOf((int) maxAbsValue), String.valueOf(priceScale));
                        }
                    });
            }
        }

        if (dataPoint.limitDown != 0) {
            if (dataPoint.limitDown > maxAbsValue) {
                maxAbsValue = Math.abs(dataPoint.limitDown) * 1.01;
                if (!Double.isInfinite(maxAbsValue) && listener != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRangeChanged(String.valueOf((int) maxAbsValue), String.valueOf((int) maxAbsValue), String.valueOf(priceScale));
                        }
                    });
            }
        }
    }

    /**
     * Converts the values of points inside the visible window to y pixels: marginBottom gets the
     * top end of the red upward bar and scaleFactor the bottom end of the green downward bar. A
     * zero value leaves its field unset, and drawSeries skips a field that is zero.
     */
    private void updateYPositions() {
        synchronized (this) {
            if (points.isEmpty()) return;
            PriceStats pt;
            for (int i = 0; i < points.size(); i++) {
                pt = points.get(i);
                if (pt.volumeB < startIndex || pt.volumeB > endIndex) continue;
                if (pt.limitUp != 0) pt.marginBottom = toDownPixel(pt.limitUp);
                if (pt.limitDown != 0) pt.scaleFactor = toUpPixel(pt.limitDown);
            }
        }
    }

    /**
     * findPointIndex picks the list position under touchX, and findIndexByMinute turns that
     * point's slot into its volumeA, the slot minus one, which onIndexSelected receives. Nothing
     * is reported while maxAbsValue is still 0.
     */
    private void handleTouch() {
        if (listener == null) return;
        synchronized (this) {
            int index = findPointIndex(touchX);
            if (index < 0 || index >= points.size() || maxAbsValue == 0) return;

            int indexByMinute = findIndexByMinute(points.get(index).volumeB);
            listener.onIndexSelected(indexByMinute);
        }
    }

    /**
     * Compares object identity; timeRanges is a separate object filled by copyFrom and never
     * replaced by the argument, so any non-null table counts as changed.
     */
    private boolean isRangeChanged(OffsetTable newTimeRanges) {
        if (null != newTimeRanges && timeRanges != newTimeRanges) {
            return true;
        }
        return false;
    }

    /**
     * Sums end minus start over the sessions, adding 1440 to the end of an overnight one; e.g.
     * 1260–120 counts 1560 - 1260 = 300.
     */
    private int getMaxTimeViewIndex() {
        int total = 0;
        for (int i = 0; i < timeRanges.count; i++) {
            int start = this.timeRanges.keys[i], end = this.timeRanges.values[i];
            if (end < start) end += 1440;
            total += end - start;
        }
        return total;
    }

    /**
     * Composites one frame: clears the locked surface canvas, repaints the base bitmap and
     * overlay, then copies the base and, when trackingData is set, the overlay. lockCanvas gives
     * null while the surface is not ready; then nothing is drawn and nothing is posted.
     */
    private void drawFrame() {
        synchronized (buffer) {
            Canvas canvas = null;

            try {
                if ((canvas = holder.lockCanvas(null)) != null) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    buffer.eraseColor(backgroundColor);
                    drawToBuffer();

                    // Reset so the bitmap copy does not inherit colour, alpha or path effect from
                    // the last stroke.
                    paint.reset();
                    canvas.drawBitmap(buffer, 0, 0, paint);
                    if (trackingData != null)
                        canvas.drawBitmap(trackingBuffer, 0, 0, paint);
                }
            } catch (Exception e) {
                DebugLog.logException("RDLog", e);
            } finally {
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Points are rebuilt only when every input is present and non-empty; otherwise the previous
     * points are drawn again. Exceptions are logged here so a failed frame does not reach the
     * subscriber's error path.
     */
    private void drawIfReady() {
        try {
            synchronized (buffer) {
                if (buffer != null && trackingBuffer != null) {
                    if (canDraw()) refresh();
                    if (needsRedraw || hasPoints()) {
                        drawFrame();
                        needsRedraw = false;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog:", e);
        }
    }

    /**
     * Repaints the base bitmap from scratch in this order: fixed background, grid, then bars. The
     * overlay is redrawn in the same pass so it matches the current points.
     */
    private synchronized void drawToBuffer() {
        buffer.eraseColor(TaChartConstants.deepNavyColor);
        Canvas canvas = new Canvas(buffer);
        drawGrid(canvas);
        drawSeries(canvas);
        if (trackingData != null) drawTracking();
    }

    /**
     * Draws the line for the point whose volumeA equals trackingData.getIndex(), the same index
     * kind that onIndexSelected reports. With no match the overlay stays transparent and
     * setLoading(true) is posted. Otherwise setLoading(false), the point's values and time label
     * are posted, and a vertical line is drawn at its slot.
     */
    private void drawTracking() {
        if (trackingBuffer.isRecycled() || trackingData == null) return;

        double data = 0;
        int searchVal = trackingData.getIndex();
        trackingBuffer.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(trackingBuffer);
        int position = findPosition(searchVal);

        synchronized (this) {
            if (points.isEmpty() || (position < 0 || position >= points.size())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.setLoading(true);
                    }
                });
                return;
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.setLoading(false);
                    }
                });
            }
            PriceStats stats = points.get(position);
            // For the single-value modes the up value wins when non-zero, else the down value, and
            // upValue records which side it came from.
            boolean upValue;
            if (stats.limitUp != 0) {
                upValue = true;
                data = stats.limitUp;
            } else {
                upValue = false;
                if (stats.limitDown != 0) {
                    data = stats.limitDown;
                } else {
                    data = 0;
                }
            }
            final String timeLabel = stats.statusText;
            // Modes 0 and 2 hold two separate values, so both are reported; modes 1 and 3 hold one
            // signed net, reported as a value and a direction.
            if (viewType == 0 || viewType == 2) {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpperValue(String.valueOf((int) stats.limitUp));
                        }
                    });
                }
            }

            if (viewType == 0 || viewType == 2) {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLowerValue(String.valueOf((int) stats.limitDown));
                        }
                    });
                }
            }
            if (viewType == 1 || viewType == 3) {
                if (listener != null) {
                    // Copied into finals because the Runnable reads them later on the main thread.
                    final double finalData = data;
                    final boolean finalUpValue = upValue;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSignalValue(String.valueOf((int) finalData), finalUpValue);
                        }
                    });
                }
            }
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTimeLabel(timeLabel);
                    }
                });
            }

            float X = slotToX(stats.volumeB);
            paint.setColor(ContextCompat.getColor(context, R.color.trackingLineColor));
            canvas.drawLine(X, topY, X, bottomY, paint);
        }

    }

    /**
     * Maps a value below the centre by offset = midY * (1 - sqrt(1 - value / maxAbsValue)); e.g.
     * midY 75, limit 100 and value 75 give 75 * (1 - 0.5) = 37.5, so y = 112.5, while zero maps to
     * midY.
     */
    private float toUpPixel(double value) {
        return (float) (midY + midY * (1.0 - Math.pow(1.0 - value / maxAbsValue, 0.5)));
    }

    /**
     * 格式化時間
     *
     * @param time 時間（HHmmss）
     */
    private String formatTime(double time) {
        // Keeps the last six digits as HHmmss and wraps hours of 24 or more, e.g. 253000 gives
        // "01:30"; seconds are dropped.
        int hhmmss = (int) (time % 1000000);
        int hour = hhmmss / 10000;
        if (hour >= 24) {
            hour -= 24;
        }
        return String.format(Locale.getDefault(), "%02d:%02d",
                hour, hhmmss / 100 % 100);

    }

    private float slotToX(int index) {
        // Stores BaseAppInfo.scale into pixelsPerSlot when it is set, so every later x and touch
        // calculation uses it too.
        pixelsPerSlot = BaseAppInfo.scale != 0 ? BaseAppInfo.scale : pixelsPerSlot;
        // e.g. slot 100 with startIndex 0 and 1.38 pixels per slot gives 3 + 138 = 141; results at
        // or past plotWidth are held at plotWidth - 1.
        final float x = originX + ((float) (index - startIndex)) * pixelsPerSlot;
        return x >= plotWidth ? (plotWidth - 1) : x;
    }

    /**
     * Mirror of toUpPixel above the centre: the same example gives y = 75 - 37.5 = 37.5, and a
     * value at the limit reaches y = 0.
     */
    private float toDownPixel(double value) {
        return (float) (midY - midY * (1.0 - Math.pow(1.0 - value / maxAbsValue, 0.5)));
    }

    /**
     * Splits the x axis at each point's x minus half a slot. Left of the second point's boundary
     * is position 0, right of the last boundary is the last position, and otherwise a linear
     * search finds the interval holding x. The tests are strict, so an x exactly on an inner
     * boundary gives noIndex; a single point always gives 0.
     */
    private int findPointIndex(float x) {
        int size = points.size();
        if (size == 0) return noIndex;
        final float px = pixelsPerSlot / 2;
        if (points.size() > 1) {
            if (x < slotToX(points.get(1).volumeB) - px) {
                return 0;
            }
            size = points.size() - 1;
            if (x > slotToX(points.get(size).volumeB) - px) return size;

            int index = noIndex;
            float left, right;
            for (int i = 1; i < points.size() - 1; i++) {
                left = slotToX(points.get(i).volumeB) - px;
                right = slotToX(points.get(i + 1).volumeB) - px;
                if (x > left && x < right) {
                    index = i;
                    break;
                }
            }
            return index;
        } else return 0;
    }

    /**
     * Returns volumeA of the first point in the given slot, the slot minus one, or noIndex when no
     * point has that slot.
     */
    private int findIndexByMinute(int minute) {
        if (points != null && !points.isEmpty()) {
            for (PriceStats pt : points) {
                if (pt != null && pt.volumeB == minute) return pt.volumeA;
            }
        }
        return noIndex;
    }

    /**
     * Linear search for the list position whose volumeA equals value, the reverse of what
     * onIndexSelected reports.
     */
    private int findPosition(int value) {
        int i = 0;
        for (PriceStats pt : points) {
            if (pt.volumeA == value) {
                return i;
            }
            i++;
        }
        return noIndex;
    }

    /**
     * 依分鐘取得時間軸上的index
     *
     * @param minute 分鐘數
     */
    private int minuteToSlot(int minute) {
        // Counts minutes through the sessions in order; each session adds end minus start slots,
        // and its end shares a slot with the next start. For example, sessions 540–690 and 780–810
        // map 540 to 0, both 690 and 780 to 150, and 810 to 180. A minute found in no session
        // returns the total count, and a wrap shift to minute is kept for later sessions.
        int slot = 0, range;
        for (int i = 0; i < timeRanges.count; i++) {
            int start = timeRanges.keys[i], end = timeRanges.values[i];
            if ((minute <= end) && minute < start) {
                minute += 1440;
            }

            if (end < start)
                end += 1440;
            else if (minute >= 1440) {
                minute -= 1440;
            }

            for (range = start; range <= end; range++) {
                if (range == minute) return slot;
                if (range != end) slot++;
            }
        }
        return slot;
    }

    /**
     * Returns early on a zero size, which occurs before layout. Bitmaps are recreated only on a
     * real size change, while computeLayout runs every time.
     */
    private void updateSize() {
        final int newWidth = getWidth();
        final int newHeight = getHeight();
        if (newWidth == 0 || newHeight == 0) return;

        if (viewWidth != newWidth || viewHeight != newHeight) {
            viewWidth = newWidth;
            viewHeight = newHeight;
            // Both bitmaps are swapped while holding the lock on the old buffer, which the draw
            // path also takes.
            synchronized (buffer) {
                buffer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                trackingBuffer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            }
        }

        computeLayout();
    }

    /**
     * Each "drawChart" pushed into drawSubject runs drawIfReady on an RxJava io thread, so point
     * building and surface drawing stay off the main thread. Other strings are ignored and errors
     * are only logged; disposables holds the subscription.
     */
    private void init() {
        holder = getHolder();
        holder.addCallback(this);

        setFocusable(true);
        disposables.clear();
        drawSubject = PublishSubject.create();
        disposables.add(drawSubject.observeOn(Schedulers.io()).subscribeOn(Schedulers.newThread())
                .subscribe(new Consumer<String>() {
                    @Override public void accept(String data) {
                        if (TextUtils.equals(data, "drawChart")) drawIfReady();
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) {
                        DebugLog.error("RDLog:", throwable.getMessage());
                    }
                }));
    }

    /**
     * Rebuilding needs all four inputs and at least one row in each data source.
     */
    private boolean canDraw() {
        return symbolData != null && tickData != null && timeRanges != null && stockInfo != null &&
                symbolData.getCount() != 0 && tickData.size() != 0;
    }

    public void setListener(ChartListener listener) {
        this.listener = listener;
    }

    /**
     * 畫實體圖
     */
    public void drawSeries(Canvas canvas) {
        if (points.isEmpty()) return;

        paint.reset();
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        // Bars start at the grid's centre line topY + midY and end at the pixel stored by
        // updateYPositions, red for the up value and green for the down value; a point with both
        // values gets both bars.
        float base = topY + midY;
        for (PriceStats pt : points)
            if (pt.volumeB >= startIndex && pt.volumeB <= endIndex) {
                if (pt.marginBottom != 0) {
                    float X = slotToX(pt.volumeB);
                    paint.setColor(SymbolColors.colorRed);
                    canvas.drawLine(X, base - 0.5f, X, pt.marginBottom, paint);
                }
                if (pt.scaleFactor != 0) {
                    float X = slotToX(pt.volumeB);
                    paint.setColor(SymbolColors.colorBrightGreen);
                    canvas.drawLine(X, base - 0.5f, X, pt.scaleFactor, paint);
                }
            }

    }

    /**
     * 畫背景格線
     */
    public void drawGrid(Canvas canvas) {
        // The frame's bottom edge sits bottomPadding above bottomY, while the dashed dividers at
        // 22%, 44%, 66% and 88% of plotWidth still run the full height.
        float newBottomY = bottomY - bottomPadding;
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1f);
        float lx = originX - 3f + 2;
        float rx = plotWidth + (1f) - 1;
        float by = newBottomY - 1;
        float ty = topY - 2;

        canvas.drawLine(lx, by, lx, ty, paint);
        canvas.drawLine(lx, ty, rx, ty, paint);
        canvas.drawLine(lx, by, rx, by, paint);
        canvas.drawLine(rx, by, rx, ty, paint);

        // Alpha is set after white, so the dashed lines are translucent; the later setColor sets a
        // full ARGB colour again, so the centre line is opaque.
        paint.setAlpha(125);
        PathEffect defaultPathEffect = paint.getPathEffect();
        paint.setPathEffect(dashEffect);
        canvas.drawLine((float) (plotWidth * 0.22), bottomY, (float) (plotWidth * 0.22), topY, paint);
        canvas.drawLine((float) (plotWidth * 0.44), bottomY, (float) (plotWidth * 0.44), topY, paint);
        canvas.drawLine((float) (plotWidth * 0.66), bottomY, (float) (plotWidth * 0.66), topY, paint);
        canvas.drawLine((float) (plotWidth * 0.88), bottomY, (float) (plotWidth * 0.88), topY, paint);
        paint.setPathEffect(defaultPathEffect);
        paint.setColor(Color.rgb(43, 43, 43));

        paint.setStrokeWidth(1f);
        canvas.drawLine(originX - 3f, topY + midY, plotWidth + (1f), topY + midY, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While tracking is on the parent may not intercept, so the whole gesture stays with this
        // view.
        if (trackingData != null) this.getParent().requestDisallowInterceptTouchEvent(true);
        int pointerIndex;
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchX = e.getX();
                activePointerId = e.getPointerId(0);
                handleTouch();
                // Long press fires after the system timeout unless a move of more than 5 pixels or
                // lifting the finger removes it first.
                handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                // bug: onLongPress will be triggered if scroll/sweep speed is slowly
                break;
            case MotionEvent.ACTION_MOVE: {
                pointerIndex = e.findPointerIndex(activePointerId);
                // The followed pointer is missing from this event, so the move is ignored.
                if (pointerIndex <= -1) return true;
                final float X = e.getX();
                if (Math.abs(touchX - X) > 5f) handler.removeCallbacks(longPressTask);
                touchX = X;

            }
            // Still part of ACTION_MOVE: every move reports the point under the new x.
            handleTouch();
            break;

            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                handler.removeCallbacks(longPressTask);
                performClick();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the followed finger lifts, tracking switches to index 1 if the lifted one
                // was 0, else to index 0, and reports from that finger's x.
                pointerIndex = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (e.getPointerId(pointerIndex) == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    touchX = e.getX(newPointerIndex);
                    activePointerId = e.getPointerId(newPointerIndex);
                    handleTouch();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * A notifier turns on the overlay and tracking touch handling; null hides the overlay on the
     * next frame.
     */
    public void setTrackingData(StatusNotifier notifier) {
        trackingData = notifier;
        drawSubject.onNext("drawChart");
    }

    /**
     * Resets maxAbsValue so the scale is rebuilt from the new mode's values, which differ in size
     * between raw, net and running modes.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        maxAbsValue = 0;
        drawSubject.onNext("drawChart");
    }

    /**
     * Only sizes the bitmaps; the first draw request comes from surfaceChanged, which follows
     * creation.
     */
    @Override public void surfaceCreated(SurfaceHolder holder) {
        updateSize();
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        updateSize();
        drawSubject.onNext("drawChart");

    }

    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        cancelLongPress();
    }

    public boolean hasPoints() {
        return !points.isEmpty();
    }


    /**
     * Posted on ACTION_DOWN and removed by a move of more than 5 pixels, ACTION_UP or
     * cancelLongPress; it runs on the main Handler.
     */
    Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            if (OriginalSignalView.this.listener != null) {
                OriginalSignalView.this.listener.onLongPress();
            }
        }
    };


    /**
     * Stores the inputs by reference and asks for a redraw; the rebuild happens on the draw
     * thread. The range is reported at once on the caller's thread, so the labels show maxAbsValue
     * from the previous build until checkValueRange posts a newer one.
     */
    public void setData(SymbolQuote stockInfo, MinData symbolData, MinuteDataSeries tickData, OffsetTable timeRanges) {
        this.stockInfo = stockInfo;
        this.symbolData = symbolData;
        this.tickData = tickData;
        // A null table keeps the current sessions and visible window.
        if (isRangeChanged(timeRanges)) {
            setTimeRanges(timeRanges);
        }
        if (!Double.isInfinite(maxAbsValue) && listener != null) {
            listener.onRangeChanged(String.valueOf((int) maxAbsValue), String.valueOf((int) maxAbsValue), String.valueOf(priceScale));
        }
        drawSubject.onNext("drawChart");
    }

}

/*
 * Stacks one chart pane per MBkTaList in a vertical RecyclerView, each row hosting an
 * MBkTaFrameView fragment whose height is its layout ratio over the sum of all ratios. Touch input
 * drives the shared ChartState and ChartOptions singletons: one finger pans the visible range or
 * moves the cursor, two fingers zoom, and a long press toggles the cursor. Each time ChartOptions
 * notifies its observers, refreshTouchBars rebuilds label and value pairs for the point under the
 * cursor, or the last point, and passes them to the TouchDataChangeListener. setAlTaList, and pane
 * clicks when no OnItemActionListener is set, call refreshFrames to match the frame list to the
 * pane list before the adapter rebinds.
 */
package melreRen.fragment.MBkTa;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import app.chart.ChartOptions;
import app.chart.ChartState;
import app.chart2.Category;
import app.chart2.ProfileStore;
import app.colors.SymbolColors;
import app.market.QuoteManager;
import app.model.Slot;
import com.midero.wellaBex.R;
import app.util2.DateUtils;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.SymbolQuote;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;

public class MBkTaContainer extends RecyclerView implements Observer {
    /**
     * Column list used for extended series, so every touch bar there gets an empty value.
     */
    private static final int[] EMPTY_INTS = {};
    /**
     * Sum of m_iLayoutRatio over all panes, rebuilt by refreshFrames; onBindViewHolder divides by
     * it to size each row.
     */
    private int totalRatio;
    /**
     * Pointer that pans; set to -1 when the gesture ends and handed to the other finger if this
     * one lifts first.
     */
    private int activePointerId;
    /**
     * Reference x for panning deltas and the position the long-press runnable places the cursor
     * at.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Finger distance at the previous zoom step; each move divides the new distance by it to get
     * the scale.
     */
    private float lastSpanDistance;
    /**
     * Both state objects are process-wide singletons, so range and cursor changes made here are
     * seen by every view reading them.
     */
    private final ChartState viewport;
    private final ChartOptions cursor;
    /**
     * Pane descriptions in display order; after refreshFrames, index i matches frameViews index i.
     */
    ArrayList<MBkTaList> taLists;
    ArrayList<MBkTaFrameView> frameViews;
    protected Context context;
    private FrameAdapter frameAdapter;
    private ArrayList<MBkTaTouchBar.TouchBarItem> touchBars;
    private TouchDataChangeListener touchDataListener;
    private OnItemActionListener itemActionListener;
    /**
     * Set by a single-finger press and cleared on a move over 10 px, lift or cancel; while set,
     * moves do not pan, zoom or move the cursor.
     */
    private boolean longPressPending;
    /**
     * Created with no looper argument, so it posts to the constructing thread's looper.
     */
    private final Handler handler;
    Runnable longPressRunnable;
    MBkTaFrameView.OnMBkTaFrameListener frameListener = new MBkTaFrameView.OnMBkTaFrameListener() {
        public int describeContents() {
            return 0;
        }

        // With a listener, removal is left to it and identified by the record's secondKey; without
        // one the pane is dropped here and frames are rebuilt at once.
        public void onTaClick(int displayIdx) {
            if (displayIdx >= 0 && displayIdx < MBkTaContainer.this.taLists.size()) {
                if (MBkTaContainer.this.itemActionListener != null) {
                    MBkTaContainer.this.itemActionListener.onRemoved((MBkTaContainer.this.taLists.get(displayIdx)).m_recorder.secondKey);
                } else {
                    MBkTaContainer.this.taLists.remove(displayIdx);
                    MBkTaContainer.this.refreshFrames();
                }
            }
        }

        // idx is a position in the pane's function list; the listener vets the function id stored
        // there, and only on approval does SetSpIdx make it the state. The return tells the frame
        // whether the choice took effect.
        public boolean onTaSelected(int displayIdx, int idx) {
            MBkTaList taList = MBkTaContainer.this.taLists.get(displayIdx);
            boolean canSelect = true;
            if (MBkTaContainer.this.itemActionListener != null) {
                canSelect = MBkTaContainer.this.itemActionListener.isSelectable((Integer) taList.GetSpTaList().get(idx));
            }

            if (canSelect) {
                taList.SetSpIdx(idx);
            }

            return canSelect;
        }

        public void writeToParcel(Parcel dest, int flags) {
        }
    };
    MBkTaFrameView.OnMBkTaFrameParameter frameParameter = new MBkTaFrameView.OnMBkTaFrameParameter() {
        // The first pane, and every pane while there are two or fewer, is never enabled; e.g. with
        // three panes only panes 1 and 2 can be, and then only if their profile is enabled.
        public boolean isActionEnabled(int displayIdx) {
            return displayIdx != 0 && MBkTaContainer.this.taLists.size() > 2 && ProfileStore.getInstance().getProfileFor((MBkTaContainer.this.taLists.get(displayIdx)).m_recorder).isEnabled();
        }

        public boolean isTaAvailable(int displayIdx) {
            // Reports the listener's lock state for the pane, and false when no listener is set.
            return MBkTaContainer.this.itemActionListener != null ? MBkTaContainer.this.itemActionListener.isLocked(displayIdx) : false;
        }

        public String getTaTitle(int displayIdx) {
            // Empty title when no listener is set.
            return MBkTaContainer.this.itemActionListener != null ? MBkTaContainer.this.itemActionListener.getTitle(displayIdx) : "";
        }

        public MBkTaList getTaList(int displayIdx) {
            return MBkTaContainer.this.taLists.get(displayIdx);
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
        }
    };
    /**
     * Seven label slots each; refreshTouchBars emits one bar per slot, so these lengths set the
     * bar count.
     */
    private SpannableStringBuilder[] leftTexts;
    private SpannableStringBuilder[] rightTexts;
    /**
     * Column ids for the left label slots in order; slots past its length get an empty value.
     */
    private int[] columnIds = new int[0];

    public MBkTaContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.totalRatio = 0;
        this.taLists = null;
        this.activePointerId = 0;
        this.lastTouchX = 0.0F;
        this.lastTouchY = 0.0F;
        this.lastSpanDistance = 0.0F;
        // Fetched once and kept for the view's life; the same instances are shared with other
        // views.
        this.viewport = ChartState.getInstance();
        this.cursor = ChartOptions.getInstance();
        this.frameAdapter = null;
        this.touchBars = null;
        this.touchDataListener = null;
        this.itemActionListener = null;
        this.longPressPending = false;
        this.handler = new Handler();
        // a long press toggles the cursor on or off at the touched point
        this.longPressRunnable = new Runnable() {
            public void run() {
                if (MBkTaContainer.this.cursor.chartType == 1) {
                    MBkTaContainer.this.cursor.setChartType(0);
                } else {
                    // The index is set before the type, so the cursor already sits on the touched
                    // point when the mode changes to 1.
                    MBkTaContainer.this.cursor.setPeriodType(MBkTaContainer.this.indexAt(MBkTaContainer.this.lastTouchX));
                    MBkTaContainer.this.cursor.setChartType(1);
                }

            }
        };
        this.leftTexts = new SpannableStringBuilder[]{new SpannableStringBuilder(""), new SpannableStringBuilder(""), new SpannableStringBuilder(""), new SpannableStringBuilder(""), new SpannableStringBuilder(""), new SpannableStringBuilder(""), new SpannableStringBuilder("")};
        this.rightTexts = new SpannableStringBuilder[]{new SpannableStringBuilder(""), new SpannableStringBuilder(""), new SpannableStringBuilder(""), new SpannableStringBuilder(""), new SpannableStringBuilder(""), new SpannableStringBuilder(""), new SpannableStringBuilder("")};
        this.context = context;
        LinearLayoutManager lm = new LinearLayoutManager(context) {
            public boolean m() {
                return false;
            }
        };
        this.setLayoutManager(lm);
        // Runs after the layout manager is set, creating the adapter over empty lists until
        // setAlTaList supplies panes.
        this.initialize();
    }

    /**
     * Distance between the first two pointers, e.g. (0,0) and (30,40) give 50; one pointer gives
     * 0, which the callers' 10 px threshold treats as no zoom.
     */
    private float spanDistance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0.0F;
        } else {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt((double) (x * x + y * y));
        }
    }

    /**
     * With the cursor shown (rateDivision) the text comes from the series at pointIndex, as a rate
     * when the viewport is reversed and as a value otherwise; without it the live quote is read,
     * column 32 being the indicator's date counter.
     */
    private String formatText(int pointIndex, int columnId, boolean rateDivision) {
        boolean reversed = this.viewport.reversed;
        if (rateDivision) {
            if (reversed) {
                return this.viewport.symbol.formatRate(pointIndex, columnId);
            }
            return this.viewport.symbol.formatValue(pointIndex, columnId);
        }

        SymbolQuote quote = this.viewport.dataFeed;
        String text;
        if (columnId != 32) {
            // some columns show the value of another field
            switch(columnId) {
                case 2:
                    columnId = 1;
                    break;
                case 3:
                    columnId = 0;
                    break;
                case 34:
                    columnId = 33;
                    break;
            }

            Slot s = quote.getField(columnId);
            // A missing or unset field gives empty text rather than a stale value.
            if (s != null && s.isSet) {
                text = quote.getDisplayText(columnId);
                // Column 7 drops its first character.
                if (columnId == 7) {
                    text = text.substring(1);
                } else if (columnId == 33 && QuoteManager.isIndexSymbol(quote.getMarketType(), quote.getSymbolCode())) {
                    if (quote.getMarketType() == 122) {
                        text = quote.getDividedText(1, "");
                    } else {
                        text = quote.getDividedText(100, "");
                    }
                }
            } else {
                text = "";
            }
        } else {
            int date = this.viewport.indicator.counter;
            // A counter of 0 means no date and gives empty text.
            if (date != 0) {
                text = String.valueOf(date);
                text = DateUtils.reformatDate(text, "", "");
            } else {
                text = "";
            }
        }

        // A null from the quote or date helpers becomes empty text.
        return text != null ? text : "";
    }

    /**
     * Returns {foreground, background}: background 0 means none and foreground starts at -1,
     * opaque white as an ARGB int. Columns 34 and 2 get a fixed color by symbol type, column 32
     * keeps the defaults, and others take a trend color, trend 3 or 4 also adding a red or bright
     * green background.
     */
    private int[] resolveColors(int pointIndex, int columnId, boolean rateDivision) {
        int[] colors = new int[]{-1, 0};
        if (columnId != 34 && columnId != 2) {
            if (columnId != 32) {
                int trend;
                if (rateDivision) {
                    trend = this.viewport.symbol.compareTrend(pointIndex, columnId, this.viewport.reversed);
                } else {
                    // Column 3 reads the trend of field 0, as formatText reads its value.
                    if (columnId == 3) {
                        columnId = 0;
                    }

                    trend = this.viewport.dataFeed.getTrendState(columnId);
                }

                colors[0] = SymbolColors.getTrendColor(trend);
                if (trend == 3) {
                    colors[1] = SymbolColors.colorRed;
                } else if (trend == 4) {
                    colors[1] = SymbolColors.colorBrightGreen;
                }
            }
        } else {
            SymbolQuote quote = this.viewport.dataFeed;
            if (QuoteManager.isIndexSymbol(quote.getMarketType(), quote.getSymbolCode())) {
                colors[0] = SymbolColors.colorYellow;
            } else {
                colors[0] = SymbolColors.colorCyan;
            }
        }

        return colors;
    }

    private void initialize() {
        this.frameViews = new ArrayList();
        this.taLists = new ArrayList();
        this.setAdapter(this.frameAdapter = new FrameAdapter());
        // Every cursor change now calls update and refreshes the touch bars; onDetachedFromWindow
        // removes this observer.
        this.cursor.addObserver(this);
    }

    /**
     * The pixel delta becomes a fraction of the view width and shifts both ends by that fraction
     * of the range; e.g. width 1000, range 20..80 and delta 100 give offset 6 and range 26..86.
     */
    private void panViewport(float deltaX) {
        synchronized (this) {
            float gestureTime = deltaX / (float) this.getWidth();
            float dataStart = this.viewport.visibleStart;
            float dataEnd = this.viewport.visibleEnd;
            float visibleRange = dataEnd - dataStart;
            float absoluteRange = Math.abs(visibleRange);
            float gestureOffset = visibleRange * gestureTime;
            float newStart = dataStart + gestureOffset;
            float newEnd = dataEnd + gestureOffset;
            // Up to a quarter of the range may scroll past the data's ends.
            float allowance = (newEnd - newStart) * 0.25F;
            // Away from the end the start may not fall below -allowance; near the end the end may
            // not fall below the end value, keeping the newest data at the right edge.
            if (true != this.viewport.isNearEnd()) {
                if (newStart < -allowance) {
                    newStart = -allowance;
                    newEnd = newStart + absoluteRange;
                }
            } else if (newEnd < this.viewport.getEndValue()) {
                newEnd = this.viewport.getEndValue();
                newStart = newEnd - absoluteRange;
            }

            // In both cases the end may pass the end value by at most the allowance; start follows
            // so the span is kept.
            if (newEnd > this.viewport.getEndValue() + allowance) {
                newEnd = this.viewport.getEndValue() + allowance;
                newStart = newEnd - absoluteRange;
            }

            this.viewport.setVisibleRange(newStart, newEnd);
        }
    }

    /**
     * Matches frameViews to taLists by position: equal counts only rebind each frame, more panes
     * add frames at the tail, fewer panes destroy frames from the tail. totalRatio is rebuilt in
     * every branch, and only a count change notifies the adapter.
     */
    public void refreshFrames() {
        synchronized (this) {
            if (this.taLists != null) {
                int frameCount = this.frameViews.size();
                int planeCount = this.taLists.size();
                int idx = 0;
                this.totalRatio = 0;
                MBkTaFrameView frame;
                MBkTaList planeData;
                if (planeCount == frameCount) {
                    for (MBkTaFrameView frameView : this.frameViews) {
                        planeData = this.taLists.get(idx);
                        frameView.updateViewIdx(idx, planeData.m_recorder);
                        this.totalRatio += planeData.m_iLayoutRatio;
                        ++idx;
                    }
                } else if (planeCount > frameCount) {
                    for(int idx_el = 0; idx_el < planeCount; ++idx_el) {
                        planeData = this.taLists.get(idx_el);
                        if (idx_el < frameCount) {
                            this.frameViews.get(idx_el).updateViewIdx(idx_el, planeData.m_recorder);
                        } else {
                            frame = MBkTaFrameView.newInstance(idx_el, planeData.m_recorder, this.frameListener, this.frameParameter);
                            this.frameViews.add(frame);
                        }

                        this.totalRatio += planeData.m_iLayoutRatio;
                    }

                    this.frameAdapter.notifyDataSetChanged();
                } else {
                    for(int idx_el = 0; idx_el < frameCount; ++idx_el) {
                        if (idx_el < planeCount) {
                            planeData = this.taLists.get(idx_el);
                            this.frameViews.get(idx_el).updateViewIdx(idx_el, planeData.m_recorder);
                            this.totalRatio += planeData.m_iLayoutRatio;
                        } else {
                            // Takes the last frame once per surplus index, so 5 frames and 3 panes
                            // destroy frames 4 then 3.
                            frame = this.frameViews.remove(this.frameViews.size() - 1);
                            frame.onDestroy();
                        }
                    }

                    this.frameAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Called with a scale below 1 and moves each end inward by (1 - scale) of the span. The
     * narrowest span is width / 80 (integer division) times 1.2, e.g. width 800 gives 12; at or
     * below it nothing changes.
     */
    private void zoomIn(float scale) {
        synchronized (this) {
            float startPos = this.viewport.visibleStart;
            float endPos = this.viewport.visibleEnd;
            float spanWidth = endPos - startPos;
            float changeInRange = spanWidth * (1.0F - scale);
            float maxZoomAllowed = (float) (this.getWidth() / 80) * 1.2F;
            if (spanWidth > maxZoomAllowed) {
                float newStartPos = startPos + changeInRange;
                float newEndPos = endPos - changeInRange;
                float newRange = newEndPos - newStartPos;
                // An overshoot is replaced by a symmetric trim to exactly the minimum; e.g. span
                // 20 and scale 0.5 would give 0, so 4 is taken from each end instead, leaving 12.
                if (newRange < maxZoomAllowed) {
                    startPos = this.viewport.visibleStart;
                    endPos = this.viewport.visibleEnd;
                    float offset = Math.abs(endPos - startPos - maxZoomAllowed) / 2.0F;
                    newStartPos = startPos + offset;
                    newEndPos = endPos - offset;
                    newRange = newEndPos - newStartPos;
                }

                // Near the end the range is shifted so it does not end before the end value.
                if (true == this.viewport.isNearEnd()) {
                    if (newEndPos < this.viewport.getEndValue()) {
                        newEndPos = this.viewport.getEndValue();
                        newStartPos = newEndPos - newRange;
                    }
                }

                this.viewport.setVisibleRange(newStartPos, newEndPos);
            }
        }
    }

    /**
     * Moves each end outward by (1 - scale) of the span while the span is below width / 3 (integer
     * division) times 1.2, e.g. width 900 gives 360.
     */
    private void zoomOut(float scale) {
        synchronized (this) {
            float startPos = this.viewport.visibleStart;
            float endPos = this.viewport.visibleEnd;
            float spanWidth = endPos - startPos;
            float changeInRange = spanWidth * (1.0F - scale);
            float minSpan = (float)(this.getWidth() / 3) * 1.2F;
            float allowance = spanWidth * 0.25F;
            if (spanWidth < minSpan) {
                float newStartPos = startPos - changeInRange;
                float newEndPos = endPos + changeInRange;
                float newRange = newEndPos - newStartPos;
                // An overshoot or inverted ends widen the range symmetrically to exactly minSpan
                // instead.
                if (newRange > minSpan || newStartPos > newEndPos) {
                    startPos = this.viewport.visibleStart;
                    endPos = this.viewport.visibleEnd;
                    float rangeDiff = minSpan - spanWidth;
                    float newSpan = rangeDiff / 2.0F;
                    newStartPos = startPos - newSpan;
                    newEndPos = endPos + newSpan;
                }

                // When the current end already lies past the end value, the new end may reach up
                // to the allowance beyond it; otherwise it is capped at the end value itself.
                boolean loadDirection = false;
                if (this.viewport.visibleEnd > this.viewport.getEndValue()) {
                    loadDirection = true;
                    if (newEndPos > this.viewport.getEndValue() + allowance) {
                        newEndPos = this.viewport.getEndValue() + allowance;
                    }
                }

                // The start is held at -allowance only when not near the end; near the end it is
                // left unclamped.
                if (newStartPos < -allowance && !this.viewport.isNearEnd()) {
                    newStartPos = -allowance;
                }

                if (!loadDirection && newEndPos > this.viewport.getEndValue()) {
                    newEndPos = this.viewport.getEndValue();
                }

                this.viewport.setVisibleRange(newStartPos, newEndPos);
            }
        }
    }

    /**
     * Maps an x pixel to a point index relative to visibleStart: pointOffsets gives each point's x
     * and half of paddingRatio is a slot's left margin. x at or left of the first threshold
     * (shifted by pixelsPerUnit) gives 0, slot i runs from its left edge to the next point's, and
     * from the last point's left edge on gives the last index. No offsets gives -1, as does an x
     * that lies in no slot.
     */
    public int indexAt(float x) {
        Vector<Float> offsets = this.viewport.pointOffsets;
        float pointGap = this.viewport.paddingRatio;
        float startOffset = this.viewport.pixelsPerUnit;
        int itemCount = offsets.size();
        int resultIndex = -1;
        if (itemCount == 0) {
            return -1;
        }

        float halfGap = pointGap / 2.0F;
        if (x <= offsets.elementAt(0) + startOffset - halfGap) {
            return 0;
        }

        for(int i = 1; i < offsets.size() - 1; ++i) {
            float left = offsets.elementAt(i) - halfGap;
            float rightx = offsets.elementAt(i + 1) - halfGap;
            if (x >= left && x < rightx) {
                resultIndex = i;
                break;
            }
        }

        int lastIndex = offsets.size() - 1;
        float lastPos = offsets.elementAt(lastIndex) - halfGap;
        if (x >= lastPos) {
            resultIndex = lastIndex;
        }

        QuoteSeries symbol = this.viewport.symbol;
        if (symbol != null) {
            int start_index = (int)this.viewport.visibleStart;
            int end_index = symbol.getCount() - 1;
            // Clips to the series' last point, e.g. visibleStart 90, 100 points and a hit at 12
            // return 9.
            if (resultIndex + start_index > end_index) {
                return end_index - start_index;
            }
        }

        return resultIndex;
    }

    public void setOnItemActionListener(OnItemActionListener l) {
        this.itemActionListener = l;
    }

    /**
     * Rebuilds one touch bar per label slot and sends them to the listener; does nothing without a
     * listener or a series.
     */
    public void refreshTouchBars() {
        if (this.touchDataListener == null) {
            return;
        }

        if (this.viewport.symbol == null) {
            return;
        }

        int[] columnIds;
        if (this.touchBars == null) {
            this.touchBars = new ArrayList();
        }

        this.touchBars.clear();
        // Without the cursor the last point is described; with it, periodType is an offset from
        // visibleStart, giving the absolute index.
        int itemIndex = this.viewport.symbol.getCount() - 1;
        if (this.cursor.chartType == 1) {
            itemIndex = (int)this.viewport.visibleStart + this.cursor.periodType;
        }

        SpannableStringBuilder[] texts;
        if (true != this.viewport.symbol.isExtended()) {
            texts = this.leftTexts;
            columnIds = this.columnIds;
        } else {
            texts = this.rightTexts;
            columnIds = EMPTY_INTS;
            // In the seventh label everything from the third character on is drawn at 10 dp.
            SpannableStringBuilder ssb = texts[6];
            ssb.setSpan(new AbsoluteSizeSpan(10, true), Math.min(2, ssb.length()), ssb.length(), 33);
        }

        SpannableStringBuilder text = new SpannableStringBuilder("");
        // True only while the cursor is shown, so values come from the series at itemIndex rather
        // than the live quote.
        boolean rateDivision = this.cursor.chartType == 1;

        for(int i = 0; i < texts.length; ++i) {
            if (i < columnIds.length) {
                int columnId = columnIds[i];
                text.clear();
                text.append(this.formatText(itemIndex, columnId, rateDivision));
                int[] colors = this.resolveColors(itemIndex, columnId, rateDivision);
                if (columnId == 7) {
                    if (text.toString().startsWith("") && text.length() > 1) {
                        text = (SpannableStringBuilder)text.subSequence(1, text.length());
                    }
                } else if (columnId == 32 && (text.length() == 10 || text.length() == 19)) {
                    text = (SpannableStringBuilder)text.subSequence(5, 10);
                }

                // A background span only when resolveColors chose one; the foreground always
                // covers the whole value.
                if (colors[1] != 0) {
                    text.setSpan(new BackgroundColorSpan(colors[1]), 0, text.length(), 33);
                }

                text.setSpan(new ForegroundColorSpan(colors[0]), 0, text.length(), 33);
            }

            // The bar keeps this builder, so a fresh one is made for the next bar instead of
            // reusing it.
            this.touchBars.add(new MBkTaTouchBar.TouchBarItem(texts[i], text));
            text = new SpannableStringBuilder("");
        }

        // The flag tells the listener whether the cursor is shown.
        this.touchDataListener.onTouchDataChanged(this.touchBars, this.cursor.chartType == 1);
    }

    public void resetFrames() {
        for (MBkTaFrameView frame : this.frameViews) {
            frame.enableSpinnerTitle();
        }

    }

    /**
     * Unregisters from cursor and cancels a pending long press, so neither reaches a detached
     * view.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.cursor.deleteObserver(this);
        this.handler.removeCallbacks(this.longPressRunnable);
        this.longPressPending = false;
    }

    // touch modes: 0 pans, 1 moves the cursor, 2 zooms with two fingers
    public boolean onTouchEvent(MotionEvent e) {
        // A touch over a row first performs a click on that row's view.
        View view = this.findChildViewUnder(e.getX(), e.getY());
        if (view != null) {
            view.performClick();
        }

        int action = e.getAction();
        int mode = this.cursor.chartType;
        // Masked actions: 0 down, 1 up, 2 move, 3 cancel, 5 and 6 secondary pointer down and up.
        switch(action & 255) {
            case 0:
                float x = e.getX();
                float y = e.getY();
                this.activePointerId = e.getPointerId(0);
                this.lastTouchX = x;
                this.lastTouchY = y;
                if (mode == 1) {
                    this.cursor.setPeriodType(this.indexAt(x));
                }

                // Only a single-finger press arms the long-press timer.
                if (e.getPointerCount() == 1) {
                    this.handler.postDelayed(this.longPressRunnable, (long)ViewConfiguration.getLongPressTimeout());
                    this.longPressPending = true;
                }
                break;
            case 1:
                // Lifting ends a zoom by returning to pan mode and refreshing the bars, then falls
                // through to the cancel cleanup.
                if (mode == 2) {
                    this.cursor.setChartType(0);
                    this.refreshTouchBars();
                }
            case 3:
                this.activePointerId = -1;
                this.handler.removeCallbacks(this.longPressRunnable);
                this.longPressPending = false;
                break;
            case 2:
                // Follows the active pointer; more than 10 px on either axis from the reference
                // cancels a pending long press.
                int pointerIdx = e.findPointerIndex(this.activePointerId);
                float xPos = e.getX(pointerIdx);
                float yPos = e.getY(pointerIdx);
                if (Math.abs(this.lastTouchX - xPos) > 10.0F || Math.abs(this.lastTouchY - yPos) > 10.0F) {
                    this.handler.removeCallbacks(this.longPressRunnable);
                    this.longPressPending = false;
                }

                if (this.longPressPending) {
                    break;
                }

                if (mode == 2) {
                    float span = this.spanDistance(e);
                    float scale;
                    if (span > 10.0F) {
                        // Spreading fingers passes the inverse ratio to zoomIn, so both zoom
                        // methods get a value below 1; e.g. 100 to 125 px passes 0.8.
                        scale = span / this.lastSpanDistance;
                        if (scale > 1.0F) {
                            this.zoomIn(this.lastSpanDistance / span);
                        } else if (scale < 1.0F) {
                            this.zoomOut(scale);
                        }
                    }

                    // Stored even under 10 px so the next step compares with the latest distance.
                    this.lastSpanDistance = span;
                } else if (mode == 0) {
                    // Dragging left gives a positive delta and moves the range forward; the
                    // reference then advances so deltas do not add up.
                    this.panViewport(this.lastTouchX - xPos);
                    this.lastTouchX = xPos;
                    this.lastTouchY = yPos;
                } else if (mode == 1) {
                    this.cursor.setPeriodType(this.indexAt(xPos));
                }
                break;
            case 5:
                // A second finger more than 10 px from the first switches to zoom mode.
                if (e.getPointerCount() == 2) {
                    this.lastSpanDistance = this.spanDistance(e);
                    if (this.lastSpanDistance > 10.0F) {
                        this.cursor.setChartType(2);
                        this.refreshTouchBars();
                    }
                }
                break;
            case 6:
                // Bits 8 to 15 of the action hold the lifted pointer's index.
                int pointerIndex = (action & '\uff00') >> 8;
                int pointerId = e.getPointerId(pointerIndex);
                if (pointerId == this.activePointerId) {
                    // The other of the first two pointers takes over, with its position as the new
                    // reference so panning does not jump.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    this.lastTouchX = e.getX(newPointerIndex);
                    this.lastTouchY = e.getY(newPointerIndex);
                    this.activePointerId = e.getPointerId(newPointerIndex);
                }

                // When the event still counts two pointers, zoom mode is set and the bars
                // refreshed.
                if (e.getPointerCount() == 2) {
                    this.cursor.setChartType(2);
                    this.refreshTouchBars();
                }
            case 4:
            default:
                break;
        }

        return true;
    }

    /**
     * The list is kept as given, and onTaClick removes from it in place when no listener is set.
     */
    public void setAlTaList(ArrayList<MBkTaList> alTaList) {
        this.taLists = alTaList;
        this.refreshFrames();
    }

    public void setTouchDataChangeListner(TouchDataChangeListener l) {
        this.touchDataListener = l;
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Passes the container's visibility on to every frame.
        for (MBkTaFrameView frame : this.frameViews) {
            frame.setTaVisible(visibility);
        }

    }

    /**
     * Called by cursor on each change; the payload is not read.
     */
    public void update(Observable o, Object payload) {
        this.refreshTouchBars();
    }

    public interface TouchDataChangeListener {
        void onTouchDataChanged(ArrayList<MBkTaTouchBar.TouchBarItem> items, boolean cursorShown);
    }

    /**
     * With no listener set the container removes panes itself, lets every function be selected,
     * reports every pane unlocked and shows empty titles.
     */
    public interface OnItemActionListener {
        String getTitle(int index);

        boolean isSelectable(int function);

        boolean isLocked(int index);

        void onRemoved(int key);
    }

    public class FrameAdapter extends RecyclerView.Adapter {
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taFrameItem, parent, false);
            return new FrameViewHolder(view);
        }

        /**
         * Hosts frameViews[position] as a fragment tagged with the position. An older fragment
         * with that tag is removed first, popping the whole back stack and executing at once so
         * the new replace does not meet it.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FrameViewHolder) {
                FrameViewHolder frameHolder = (FrameViewHolder)holder;
                // The context must be an AppCompatActivity, or the cast throws.
                FragmentManager manager = ((AppCompatActivity) MBkTaContainer.this.context).getSupportFragmentManager();
                Fragment removeFragment = manager.findFragmentByTag(String.valueOf(position));
                if (removeFragment != null) {
                    manager.popBackStack((String)null, 1);
                    manager.beginTransaction().remove(removeFragment).commitAllowingStateLoss();
                    manager.executePendingTransactions();
                }

                // A fresh view id per bind gives the replace a target only this row holds.
                int viewId = View.generateViewId();
                frameHolder.frameLayout.setId(viewId);
                MBkTaFrameView plane = MBkTaContainer.this.frameViews.get(position);
                manager.beginTransaction().replace(viewId, plane, String.valueOf(position)).commit();
                // Height times the pane's ratio over totalRatio in integer arithmetic, e.g. height
                // 900 and ratios 2, 1, 1 give 450, 225 and 225.
                frameHolder.itemView.getLayoutParams().height = MBkTaContainer.this.getHeight() * (MBkTaContainer.this.taLists.get(position)).m_iLayoutRatio / MBkTaContainer.this.totalRatio;
            }

        }

        public int getItemCount() {
            // Counts frames, which match the panes after refreshFrames.
            return MBkTaContainer.this.taLists != null ? MBkTaContainer.this.frameViews.size() : 0;
        }
    }

    private class FrameViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final FrameLayout frameLayout;

        public FrameViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.frameLayout = (FrameLayout)itemView.findViewById(R.id.taFrameLayout);
        }
    }

    /**
     * Pairs a setting record and a Category with the pane's height ratio and text-size flag; the
     * index methods translate between positions in the Category's function list and the function
     * id held as its state.
     */
    public static class MBkTaList implements Serializable {
        MBkTaSettingDataKeyRecorder m_recorder;
        private Category m_picDatas;
        public int m_iLayoutRatio;
        boolean m_bFixTextSize;

        public MBkTaList(MBkTaSettingDataKeyRecorder record, Category picDatas, int layoutRatio, boolean fixTextSize) {
            this.m_recorder = record;
            this.m_picDatas = picDatas;
            this.m_iLayoutRatio = layoutRatio;
            this.m_bFixTextSize = fixTextSize;
        }

        public int GetSpIdx() {
            // -1 when the state is not in the list.
            return this.m_picDatas.getFunctions().indexOf(this.m_picDatas.getState());
        }

        public ArrayList<Integer> GetSpTaList() {
            return this.m_picDatas.getFunctions();
        }

        public void SetSpIdx(int Idx) {
            // Idx is a position; the function id found there becomes the state.
            int idx = (Integer)this.m_picDatas.getFunctions().get(Idx);
            this.m_picDatas.setState(idx);
        }

        /**
         * Like GetSpIdx, but an absent state falls back to the first position.
         */
        public int getUsingFunctionIdx() {
            int usingFunctionIdx = this.m_picDatas.getFunctions().indexOf(this.m_picDatas.getState());
            if (usingFunctionIdx == -1) {
                usingFunctionIdx = 0;
            }

            return usingFunctionIdx;
        }
    }
}

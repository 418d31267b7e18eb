// Stand-in for TableFixHeaders (a modified fork; served by no registry reachable here): a plain scrolling table with fixed header row and column.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;
import com.midero.wellaBex.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A table whose header row (row -1) and header column (column -1) stay in place while the body
 * scrolls both ways. Only the cells on screen exist as child views; cells that scroll away are
 * handed back to the adapter as convert views. The members G, H, I, J, N and p are the fork's own,
 * under the names its callers use. As in the fork, every cell it hands out carries its row and column
 * as view tags; the fork's two tag ids are named three ways by its callers (rowTag/columnTag,
 * tagRow/tagColumn, tag_row/tag_column), so each cell carries all three pairs.
 */
public class TableFixHeaders extends ViewGroup {

    /** Told the first visible body row whenever it changes. */
    public interface IndexCallback {
        void onIndexSelected(int idx);
    }

    private TableAdapter adapter;
    private IndexCallback indexCallback;
    private int[] widths = new int[0];   // [0] is the header column, [c + 1] is column c
    private int[] heights = new int[0];  // [0] is the header row, [r + 1] is row r
    private int scrollX;
    private int scrollY;
    private int lastFirstRow = -1;

    private final Map<Long, View> cells = new HashMap<>();
    private final Map<View, Long> positions = new HashMap<>();
    private final SparseArray<ArrayDeque<View>> recycled = new SparseArray<>();
    private boolean rebindAll;

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebindAll = true;
            readSizes();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    public void setAdapter(TableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        removeAllCells();
        recycled.clear();
        scrollX = 0;
        scrollY = 0;
        lastFirstRow = -1;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        readSizes();
        requestLayout();
        invalidate();
    }

    /** Sets who is told the first visible row (fork member). */
    public void G(IndexCallback callback) {
        this.indexCallback = callback;
    }

    /** The body cells of {@code row} now on screen, or null if the row is not on screen (fork member). */
    public List<View> H(int row) {
        List<View> views = null;
        for (Map.Entry<Long, View> entry : cells.entrySet()) {
            long key = entry.getKey();
            if (rowOf(key) == row && columnOf(key) >= 0) {
                if (views == null) {
                    views = new ArrayList<>();
                }
                views.add(entry.getValue());
            }
        }
        return views;
    }

    /** The view of cell ({@code row}, {@code column}) if it is on screen, else null (fork member). */
    public View I(int row, int column) {
        return cells.get(key(row, column));
    }

    /** The widths of the header column and of each column, in that order (fork member). */
    public int[] J() {
        return widths.clone();
    }

    /** Stops a fling that is under way (fork member). */
    public void N() {
        scroller.forceFinished(true);
    }

    /** The first body row on screen (fork member). */
    public int p() {
        return firstVisible(heights, scrollY);
    }

    public int getActualScrollX() {
        return scrollX;
    }

    public int getActualScrollY() {
        return scrollY;
    }

    /** Scrolls the body to the given position, kept within the table. */
    @Override
    public void scrollTo(int x, int y) {
        scrollX = clamp(x, maxScroll(widths, getWidth()));
        scrollY = clamp(y, maxScroll(heights, getHeight()));
        layoutCells();
        invalidate();
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(scrollX + x, scrollY + y);
    }

    private void readSizes() {
        if (adapter == null) {
            widths = new int[0];
            heights = new int[0];
            return;
        }
        int columns = adapter.getColumnCount();
        int rows = adapter.getRowCount();
        widths = new int[columns + 1];
        heights = new int[rows + 1];
        for (int c = -1; c < columns; c++) {
            widths[c + 1] = adapter.getWidth(c);
        }
        for (int r = -1; r < rows; r++) {
            heights[r + 1] = adapter.getHeight(r);
        }
    }

    private static int sum(int[] sizes, int from, int to) {
        int total = 0;
        for (int i = from; i < to && i < sizes.length; i++) {
            total += sizes[i];
        }
        return total;
    }

    private static int maxScroll(int[] sizes, int viewSize) {
        if (sizes.length == 0) {
            return 0;
        }
        return Math.max(0, sum(sizes, 0, sizes.length) - viewSize);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /** The index (0-based, body only) of the first item whose end lies past {@code scroll}. */
    private static int firstVisible(int[] sizes, int scroll) {
        int position = 0;
        for (int i = 1; i < sizes.length; i++) {
            position += sizes[i];
            if (position > scroll) {
                return i - 1;
            }
        }
        return Math.max(0, sizes.length - 2);
    }

    private static long key(int row, int column) {
        return ((long) (row + 1) << 32) | ((column + 1) & 0xffffffffL);
    }

    private static int rowOf(long key) {
        return (int) (key >> 32) - 1;
    }

    private static int columnOf(long key) {
        return (int) key - 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = sum(widths, 0, widths.length);
        int wantedHeight = sum(heights, 0, heights.length);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (rebindAll) {
            rebindAll = false;
            removeAllCells();
        }
        scrollX = clamp(scrollX, maxScroll(widths, getWidth()));
        scrollY = clamp(scrollY, maxScroll(heights, getHeight()));
        layoutCells();
    }

    /** Puts on screen exactly the cells that are visible at the current scroll position. */
    private void layoutCells() {
        if (adapter == null || widths.length == 0 || heights.length == 0) {
            removeAllCells();
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int headerWidth = widths[0];
        int headerHeight = heights[0];
        int firstColumn = firstVisible(widths, scrollX);
        int firstRow = firstVisible(heights, scrollY);

        List<Long> wanted = new ArrayList<>();
        List<int[]> frames = new ArrayList<>();
        int columnsLeft = headerWidth + sum(widths, 1, firstColumn + 1) - scrollX;
        int rowsTop = headerHeight + sum(heights, 1, firstRow + 1) - scrollY;
        // the corner, the header row, the header column, then the body
        wanted.add(key(-1, -1));
        frames.add(new int[]{0, 0, headerWidth, headerHeight});
        for (int c = firstColumn, x = columnsLeft; c < widths.length - 1 && x < width; x += widths[c + 1], c++) {
            wanted.add(key(-1, c));
            frames.add(new int[]{x, 0, x + widths[c + 1], headerHeight});
        }
        for (int r = firstRow, y = rowsTop; r < heights.length - 1 && y < height; y += heights[r + 1], r++) {
            wanted.add(key(r, -1));
            frames.add(new int[]{0, y, headerWidth, y + heights[r + 1]});
            for (int c = firstColumn, x = columnsLeft; c < widths.length - 1 && x < width; x += widths[c + 1], c++) {
                wanted.add(key(r, c));
                frames.add(new int[]{x, y, x + widths[c + 1], y + heights[r + 1]});
            }
        }

        Iterator<Map.Entry<Long, View>> iterator = cells.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, View> entry = iterator.next();
            if (!wanted.contains(entry.getKey())) {
                recycle(entry.getKey(), entry.getValue());
                iterator.remove();
            }
        }
        for (int i = 0; i < wanted.size(); i++) {
            long k = wanted.get(i);
            int[] frame = frames.get(i);
            View view = cells.get(k);
            if (view == null) {
                view = obtain(rowOf(k), columnOf(k));
                cells.put(k, view);
                positions.put(view, k);
            }
            view.measure(MeasureSpec.makeMeasureSpec(frame[2] - frame[0], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(frame[3] - frame[1], MeasureSpec.EXACTLY));
            view.layout(frame[0], frame[1], frame[2], frame[3]);
        }

        if (firstRow != lastFirstRow) {
            lastFirstRow = firstRow;
            if (indexCallback != null) {
                indexCallback.onIndexSelected(firstRow);
            }
        }
    }

    private View obtain(int row, int column) {
        int type = adapter.getItemViewType(row, column);
        ArrayDeque<View> pool = recycled.get(type);
        View convertView = pool == null ? null : pool.poll();
        View view = adapter.getView(row, column, convertView, this);
        if (view == null) {
            throw new IllegalStateException("TableAdapter.getView returned null for (" + row + ", " + column + ")");
        }
        Integer r = row;
        Integer c = column;
        view.setTag(R.id.rowTag, r);
        view.setTag(R.id.columnTag, c);
        view.setTag(R.id.tagRow, r);
        view.setTag(R.id.tagColumn, c);
        view.setTag(R.id.tag_row, r);
        view.setTag(R.id.tag_column, c);
        addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
        return view;
    }

    private void recycle(long k, View view) {
        removeViewInLayout(view);
        positions.remove(view);
        if (adapter != null) {
            int type = adapter.getItemViewType(rowOf(k), columnOf(k));
            ArrayDeque<View> pool = recycled.get(type);
            if (pool == null) {
                pool = new ArrayDeque<>();
                recycled.put(type, pool);
            }
            pool.add(view);
        }
    }

    private void removeAllCells() {
        for (Map.Entry<Long, View> entry : new ArrayList<>(cells.entrySet())) {
            recycle(entry.getKey(), entry.getValue());
        }
        cells.clear();
        positions.clear();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Clips each cell to its region, so the body scrolls under the fixed headers. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        Long k = positions.get(child);
        if (k == null || widths.length == 0 || heights.length == 0) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int row = rowOf(k);
        int column = columnOf(k);
        int left = column < 0 ? 0 : widths[0];
        int top = row < 0 ? 0 : heights[0];
        int right = column < 0 ? widths[0] : getWidth();
        int bottom = row < 0 ? heights[0] : getHeight();
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // the headers and the corner are drawn after the body, so they lie on top of it
        List<View> body = new ArrayList<>();
        List<View> headers = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Long k = positions.get(child);
            if (k != null && rowOf(k) >= 0 && columnOf(k) >= 0) {
                body.add(child);
            } else {
                headers.add(child);
            }
        }
        long time = getDrawingTime();
        for (View child : body) {
            drawChild(canvas, child, time);
        }
        for (View child : headers) {
            drawChild(canvas, child, time);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (lastX - event.getX());
                int dy = (int) (lastY - event.getY());
                lastX = event.getX();
                lastY = event.getY();
                scrollBy(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int vx = (int) velocityTracker.getXVelocity();
                int vy = (int) velocityTracker.getYVelocity();
                if (Math.abs(vx) > minimumVelocity || Math.abs(vy) > minimumVelocity) {
                    scroller.fling(scrollX, scrollY, -vx, -vy, 0, maxScroll(widths, getWidth()),
                            0, maxScroll(heights, getHeight()));
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}

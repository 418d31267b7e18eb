/*
 * The fitting works in two layers: the public static methods only pass their arguments on, with
 * nulls turned into 0 by value, to one fitView. fitView walks sizes downward in half steps,
 * measures each with a copy of the view's paint in fits, and sets the winner through setSize.
 * toPixels and setSize use the same unit, the adapter's when there is one and sp otherwise, so the
 * size measured is the size set. An instance keeps a width reference across layout passes and
 * refits only when the width changes.
 */
package ui;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import layout.ScreenAdapter;

/**
 * Fits a text view's font size to the room it has: from the larger of the two sizes given down
 * to the smaller, the first size whose lines fit the width (and height, where one is given) is
 * set through the screen adapter, else the smaller size. Sizes are design sizes that the adapter
 * scales; a null or non-positive width or height sets no limit. Also answers whether a name is
 * long enough to be broken into two lines, and, as a layout listener, reports the width a view
 * gets to a shared size reference.
 */
public class TextSizer implements View.OnLayoutChangeListener {

    /** Reports the width measured by a TextSizer layout listener. */
    public interface SizeCallback {
        /**
         * Called with the new text width in pixels each time it changes.
         */
        void onSizeChanged(Integer size);
    }

    /** Row selection callbacks of the quote lists. */
    public interface SelectionCallback {
        /**
         * Does nothing by default, so implementers override only the callbacks they need.
         */
        default void onSelected(Integer index) {
        }

        default void onSelectionChanged(Integer index) {
            // Forwards to onSelected, so overriding onSelected alone covers both callbacks.
            onSelected(index);
        }

        default ArrayList<?> getQuotes() {
            // No quote list by default; implementers that have one override this.
            return null;
        }
    }

    public interface SelectionListener {
        void onSelected(Integer index);
    }

    /** Names longer than this display width (a CJK character counts two) are broken in two. */
    private static final int WRAP_WIDTH = 10;
    /**
     * The step between tries: a range of 14 down to 10 is tried at 14, 13.5 and so on down to
     * 10.5, nine sizes in all.
     */
    private static final double SIZE_STEP = 0.5;

    private final TextView view;
    private final double maxSize;
    /**
     * The last width reported; it is not final because onLayoutChange updates it, and it stays
     * null until the first report unless the caller passes one.
     */
    private Integer sizeRef;
    private final SizeCallback callback;
    /**
     * May be null, and then sizes are treated as sp.
     */
    private final ScreenAdapter adapter;

    public TextSizer(TextView view, double maxSize, Integer sizeRef, SizeCallback callback, ScreenAdapter adapter) {
        this.view = view;
        this.maxSize = maxSize;
        this.sizeRef = sizeRef;
        this.callback = callback;
        this.adapter = adapter;
    }

    /**
     * Reports the text width the view now has when it differs from the shared reference, then fits
     * the text into it.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!(v instanceof TextView))
            return;
        TextView tv = (TextView) v;
        // The width inside the compound paddings, so drawables and padding are not counted as room
        // for text.
        int width = right - left - tv.getCompoundPaddingLeft() - tv.getCompoundPaddingRight();
        // The Integer is unboxed, so values, not references, are compared; a width equal to the
        // last one, or no width at all, is not reported again.
        if (width <= 0 || (sizeRef != null && sizeRef == width))
            return;
        // Stored before the callback, so a layout pass that the callback sets off sees the new
        // width and returns early.
        sizeRef = width;
        if (callback != null)
            callback.onSizeChanged(width);
        // Height 0 sets no height limit; both bounds are maxSize, so fitView sets that size
        // directly.
        fitView(adapter, tv, tv.getText() == null ? "" : tv.getText().toString(), width, 0, maxSize, maxSize);
    }

    //region fitting
    private static int value(Integer v) {
        // Null becomes 0, which fits reads as no limit.
        return v == null ? 0 : v;
    }

    private static float toPixels(ScreenAdapter adapter, TextView view, double size) {
        // Scaled through the adapter so that the size measured matches the size setSize applies
        // with it.
        if (adapter != null)
            return adapter.scaleFontSize(size);
        // Without an adapter the design size is read as sp, the same unit setSize uses.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) size, view.getResources().getDisplayMetrics());
    }

    private static boolean fits(TextView view, String text, float pixels, int width, int height) {
        // A copy, so setting the trial size never changes the paint the view draws with.
        Paint paint = new Paint(view.getPaint());
        paint.setTextSize(pixels);
        // Limit -1 keeps trailing empty lines, so text that ends in a line break counts one more
        // line in the height check.
        String[] lines = text.split("\n", -1);
        if (width > 0) {
            for (String line : lines) {
                // Each line must fit the width on its own; a single line that is too wide rejects
                // the size.
                if (paint.measureText(line) > width)
                    return false;
            }
        }
        // Example: two lines at 20 px font spacing need 40 px, so a height of 39 fails and a
        // height of 40 fits.
        return height <= 0 || lines.length * paint.getFontSpacing() <= height;
    }

    private static void setSize(ScreenAdapter adapter, TextView view, double size) {
        if (adapter != null)
            adapter.adaptTextViewText(size, view);
        else
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) size);
    }

    private static void fitView(ScreenAdapter adapter, TextView view, String text, int width, int height, double a, double b) {
        if (view == null)
            return;
        // The bounds may come in either order, so callers can pass max then min or min then max.
        double max = Math.max(a, b);
        double min = Math.min(a, b);
        if (text == null)
            text = "";
        // The smallest size is never measured: when nothing larger fits, min is set even if the
        // text still overflows, and with equal bounds the loop does not run.
        for (double size = max; size > min; size -= SIZE_STEP) {
            if (fits(view, text, toPixels(adapter, view, size), width, height)) {
                // Because sizes only go down, the first size that fits is the largest one that
                // fits.
                setSize(adapter, view, size);
                return;
            }
        }
        setSize(adapter, view, min);
    }

    private static void fitView(ScreenAdapter adapter, TextView view, Integer width, Integer height, double a, double b) {
        if (view == null)
            return;
        // Fits the view's current text, with a null width or height turned into 0 for no limit.
        fitView(adapter, view, view.getText() == null ? "" : view.getText().toString(), value(width), value(height), a, b);
    }

    public static void resizeText(ScreenAdapter adapter, TextView view, String text, int width, double minSize, double maxSize) {
        // Height 0, so only the width limits the size; the order of minSize and maxSize is sorted
        // out inside fitView.
        fitView(adapter, view, text, width, 0, minSize, maxSize);
    }

    /**
     * Without an adapter: shrinks the view's own text size (down to 60 %) until the text fits
     * the view's width.
     */
    public static void fitText(TextView view) {
        // An unmeasured view, of width 0, is left alone.
        if (view == null || view.getWidth() <= 0)
            return;
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        String text = view.getText() == null ? "" : view.getText().toString();
        // Works in pixels throughout, unlike fitView's design sizes.
        float px = view.getTextSize();
        float min = px * 0.6f;
        // Goes down in steps of one pixel. Example: 23 px gives a floor of 13.8, so the tries run
        // 23, 22 and on down to 14, and then 13 ends the loop.
        while (px > min && !fits(view, text, px, width, 0))
            px -= 1f;
        // max keeps the result at the floor: in the example, 13 becomes 13.8.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(px, min));
    }

    /**
     * The width the view's text may take: the view's own width when laid out, at most maxWidth.
     */
    public static int fitSize(TextView view, int maxWidth) {
        // Before layout the view's width is 0, so maxWidth itself is returned, and a null view
        // gives the same.
        if (view == null || view.getWidth() <= 0)
            return maxWidth;
        return Math.min(view.getWidth(), maxWidth);
    }

    public static void fitText(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        // Every width-only variant below passes height 0, and each Integer width may be null for
        // no limit.
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void fitText(ScreenAdapter adapter, TextView view, Integer width, Integer height, double maxSize, double minSize) {
        // The variants with a height check both limits, and a size is taken only when it meets
        // both.
        fitView(adapter, view, width, height, maxSize, minSize);
    }

    /**
     * Returns the text size set, in pixels (0 without a view).
     */
    public static double fitTextSize(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
        // getTextSize reports pixels, so the result is the scaled size, not the design size passed
        // in.
        return view == null ? 0 : view.getTextSize();
    }

    public static double fitTextSize(ScreenAdapter adapter, TextView view, Integer width, Integer height, double maxSize, double minSize) {
        fitView(adapter, view, width, height, maxSize, minSize);
        return view == null ? 0 : view.getTextSize();
    }

    public static void applyTextSize(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void applyTextSize(ScreenAdapter adapter, TextView view, Integer width, Integer height, double maxSize, double minSize) {
        fitView(adapter, view, width, height, maxSize, minSize);
    }

    public static void applySize(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void adjustText(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void adjustButton(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void fitButtonText(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void fitButtonTextSize(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void fitButtonWidth(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void fitTextToWidth(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void fitTextWidth(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void fitToWidth(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void fitWidth(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void scaleText(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void setTextStyle(ScreenAdapter adapter, TextView view, Integer width, double maxSize, double minSize) {
        fitView(adapter, view, width, 0, maxSize, minSize);
    }

    public static void applyTextLayout(ScreenAdapter adapter, TextView view, Integer width, Integer height, double maxSize, double minSize) {
        fitView(adapter, view, width, height, maxSize, minSize);
    }

    public static void applyTextSizeMargins(ScreenAdapter adapter, TextView view, Integer width, Integer height, double maxSize, double minSize) {
        fitView(adapter, view, width, height, maxSize, minSize);
    }

    public static void fitBounds(ScreenAdapter adapter, TextView view, Integer width, Integer height, double maxSize, double minSize) {
        fitView(adapter, view, width, height, maxSize, minSize);
    }

    public static void fitTextBox(ScreenAdapter adapter, TextView view, Integer width, Integer height, double maxSize, double minSize) {
        fitView(adapter, view, width, height, maxSize, minSize);
    }

    public static void fitToBox(ScreenAdapter adapter, TextView view, Integer width, Integer height, double maxSize, double minSize) {
        fitView(adapter, view, width, height, maxSize, minSize);
    }

    public static void scaleTextBox(ScreenAdapter adapter, TextView view, Integer width, Integer height, double maxSize, double minSize) {
        fitView(adapter, view, width, height, maxSize, minSize);
    }
    //endregion

    //region names
    /**
     * Display width of a name: a CJK (or other wide) character counts two, others one.
     */
    private static int displayWidth(String text) {
        if (text == null)
            return 0;
        int width = 0;
        // Counts UTF-16 chars, so a character outside the basic plane, stored as two surrogates,
        // counts 4.
        for (int i = 0; i < text.length(); i++)
            width += text.charAt(i) >= 0x2E80 ? 2 : 1;
        return width;
    }

    private static boolean isWiderThan(String text, int width) {
        // Only strictly wider counts, so a width equal to the limit is not; a null name counts 0
        // and never is.
        return displayWidth(text) > width;
    }

    public static boolean isLong(String name) {
        // With WRAP_WIDTH at 10, ten ASCII characters stay on one line and eleven are long.
        return isWiderThan(name, WRAP_WIDTH);
    }

    public static boolean shouldSplit(String name) {
        // The same test as isLong, like needsLineBreak, needsWrapDefault, isLongText, isSymbolCode
        // and isSpecialCode.
        return isWiderThan(name, WRAP_WIDTH);
    }

    public static boolean isSpecialCode(String name) {
        return isWiderThan(name, WRAP_WIDTH);
    }

    public static boolean needsLineBreak(String name) {
        return isWiderThan(name, WRAP_WIDTH);
    }

    public static boolean needsWrapDefault(String name) {
        return isWiderThan(name, WRAP_WIDTH);
    }

    /** The narrow (fourth) layout level has room for four CJK characters. */
    public static boolean needsWrapCjk(String name) {
        // Example: four CJK characters count 8 and stay on one line, while four plus one ASCII
        // letter count 9 and wrap.
        return isWiderThan(name, 8);
    }

    /** Whether the name is wider than maxChar CJK characters, so it is broken in two. */
    public static boolean fitsWidth(String name, int maxChar) {
        // True means the name does not fit: maxChar 5 gives a limit of 10, so six CJK characters,
        // of width 12, return true.
        return isWiderThan(name, maxChar * 2);
    }

    public static boolean fitsNarrowWidth(String name, int maxChar) {
        return isWiderThan(name, maxChar * 2);
    }

    /** Long names get no symbol code appended. */
    public static boolean isLongText(String name) {
        return isWiderThan(name, WRAP_WIDTH);
    }

    public static boolean isSymbolCode(String name) {
        return isWiderThan(name, WRAP_WIDTH);
    }

    public static boolean isSingleLine(String name) {
        // The exact negation of isLong, so a null name counts as single-line.
        return !isWiderThan(name, WRAP_WIDTH);
    }

    /** The name as shown on one line: without surrounding blanks and line breaks. */
    public static String fit(String name) {
        // Line breaks are removed before trimming, so "AB\n" and " A\nB " both give "AB", and null
        // stays null.
        return name == null ? null : name.replace("\n", "").trim();
    }

    public static String adjust(String name) {
        // adjust and prepareText return exactly what fit does.
        return fit(name);
    }

    public static String prepareText(String name) {
        return fit(name);
    }
    //endregion
}

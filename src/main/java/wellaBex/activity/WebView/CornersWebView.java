/*
 * Clips a WebView's drawing to a rounded rectangle whose corner radius is fixed at construction;
 * the clip is rebuilt on every draw.
 */
package wellaBex.activity.WebView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView drawn inside a rounded rectangle (IM HTML message bubbles).
 */
public class CornersWebView extends WebView
{
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public CornersWebView(Context context)
    {
        this(context, null);
    }

    public CornersWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // 8 dp in pixels: at a density of 2 the radius is 16 px.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The visible area moves with the scroll position, so the clip follows it.
        bounds.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        // The path is reused across draws, so it is reset first; otherwise earlier rectangles
        // would stay in the clip.
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Clipping before super.onDraw puts the page content itself inside the rounded shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}

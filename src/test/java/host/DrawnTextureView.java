/*
 * Gives TextureView a bitmap surface as DrawnSurfaceView does for SurfaceView, but driven by
 * onSizeChanged and the view's SurfaceTextureListener. Each size change replaces the bitmap and
 * tells the listener the texture is available the first time and resized after that. lockCanvas
 * and unlockCanvasAndPost then work on that bitmap from the drawing thread, and draw paints the
 * last posted copy. The shadow's own monitor guards both bitmaps.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;

/**
 * A TextureView as a device shows it: Robolectric's own gives no surface (no onSurfaceTextureAvailable,
 * a null canvas), so the history chart, which draws on its texture from its own thread, never shows. As
 * in DrawnSurfaceView, the surface is a bitmap of the view's size: it is made (and the listener told)
 * once the view has a size, the app locks and posts frames on it, and the view draws the last posted one.
 */
@Implements(TextureView.class)
public class DrawnTextureView extends ShadowTextureView {

    @RealObject
    TextureView real;

    private Bitmap drawing, shown;

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // A zero size makes no bitmap, so isAvailable stays false.
        if (width <= 0 || height <= 0)
            return;
        boolean created;
        synchronized (this) {
            created = drawing == null;
            drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The earlier shown frame is dropped because its size no longer matches.
            shown = null;
        }
        TextureView.SurfaceTextureListener listener = real.getSurfaceTextureListener();
        // With no listener the bitmap is still made and isAvailable turns true; only the callback
        // is skipped.
        if (listener == null)
            return;
        if (created)
            listener.onSurfaceTextureAvailable(null, width, height);
        else
            listener.onSurfaceTextureSizeChanged(null, width, height);
    }

    @Implementation
    protected synchronized boolean isAvailable() {
        return drawing != null;
    }

    @Implementation
    protected synchronized Canvas lockCanvas(Rect dirty) {
        return drawing == null ? null : new Canvas(drawing);
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        synchronized (this) {
            if (drawing != null)
                shown = drawing.copy(Bitmap.Config.ARGB_8888, false);
        }
        // postInvalidate because this runs off the main thread.
        real.postInvalidate();
    }

    @Implementation
    protected synchronized void draw(Canvas canvas) {
        if (shown != null)
            canvas.drawBitmap(shown, 0, 0, null);
    }

    public synchronized Bitmap frame() { return shown; }
}

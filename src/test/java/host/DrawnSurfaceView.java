/*
 * Replaces Robolectric's SurfaceView shadow with a bitmap-backed surface, so charts drawn from
 * other threads give pictures the window can show. Layout drives it: setFrame runs the real frame
 * change and then resizes the Holder, which makes a bitmap and tells the registered callbacks the
 * surface was created or changed. Drawing threads lock a Canvas on that bitmap and post it;
 * posting copies it into the shown frame and invalidates the view, and dispatchDraw on the main
 * thread paints that copy. The Holder's monitor guards both bitmaps between the drawing threads
 * and the main thread.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A SurfaceView as a device shows it: Robolectric's own gives no surface (no surfaceCreated, a null
 * canvas), so the app's charts (the minute chart, the K-line chart), which draw on their surface from
 * their own threads, never show. Here the surface is a bitmap of the view's size: it is created (and
 * the holder's callbacks told) once the view is laid out, the app locks and posts frames on it, and
 * the view draws the last posted frame where the window shows it.
 */
@Implements(SurfaceView.class)
public class DrawnSurfaceView extends ShadowSurfaceView {

    /**
     * Filled in by Robolectric; used for the real setFrame and for postInvalidate.
     */
    @RealObject
    SurfaceView real;

    /**
     * One holder per view, so getHolder always returns the same object and the callbacks added to
     * it are the ones resize tells.
     */
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // The real setFrame runs first, so the view's bounds and the returned changed flag stay as
        // they are on a device.
        boolean changed = Shadow.directlyOn(real, SurfaceView.class, "setFrame",
                ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
        // A frame from (0, 100) to (720, 500), for example, asks for a 720 by 400 bitmap.
        holder.resize(right - left, bottom - top);
        return changed;
    }

    @Implementation
    protected void draw(Canvas canvas) {
        // draw goes straight to dispatchDraw, so the posted frame is painted even though the view
        // draws nothing itself.
        dispatchDraw(canvas);
    }

    /** What the window draws of a view that draws nothing itself (a SurfaceView sets willNotDraw). */
    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        synchronized (holder) {
            if (holder.shown != null)
                canvas.drawBitmap(holder.shown, 0, 0, null);
        }
    }

    /**
     * The last posted frame, or null before any post or after a resize; it is read under the
     * holder's lock because drawing threads replace it.
     */
    public Bitmap frame() { synchronized (holder) { return holder.shown; } }

    /** The surface: a bitmap drawn on, and the frame last posted. */
    final class Holder implements SurfaceHolder {
        final List<Callback> callbacks = new ArrayList<>();
        Bitmap drawing, shown;
        final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return drawing != null;
            }
        };

        void resize(int width, int height) {
            // A zero or negative size, as before layout, makes no bitmap, so the surface stays
            // invalid.
            if (width <= 0 || height <= 0)
                return;
            boolean created;
            synchronized (this) {
                // A layout at the same size returns without callbacks, so repeated layouts do not
                // restart the app's drawing.
                if (drawing != null && drawing.getWidth() == width && drawing.getHeight() == height)
                    return;
                // surfaceCreated is sent only for the first bitmap; later sizes get surfaceChanged
                // alone, and the old shown frame is dropped because it no longer matches.
                created = drawing == null;
                drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                shown = null;
            }
            // Callbacks run outside the lock and on a copy of the list, so a callback that locks
            // the canvas or removes itself neither blocks nor breaks the loop.
            for (Callback c : new ArrayList<>(callbacks)) {
                if (created)
                    c.surfaceCreated(this);
                c.surfaceChanged(this, android.graphics.PixelFormat.RGBA_8888, width, height);
            }
        }

        @Override
        public synchronized Canvas lockCanvas() {
            // Each lock wraps the same bitmap in a new Canvas, so earlier drawing stays unless the
            // app clears it; null until the view has a size.
            return drawing == null ? null : new Canvas(drawing);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (this) {
                if (drawing != null)
                    shown = drawing.copy(Bitmap.Config.ARGB_8888, false);
            }
            // postInvalidate because this runs on the app's drawing thread; the window then draws
            // the new frame.
            real.postInvalidate();
        }

        @Override
        public void addCallback(Callback callback) {
            // A callback added twice is kept once, so each change reaches it only once.
            if (!callbacks.contains(callback))
                callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public synchronized Rect getSurfaceFrame() {
            // An empty Rect until the first bitmap exists.
            return drawing == null ? new Rect() : new Rect(0, 0, drawing.getWidth(), drawing.getHeight());
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}

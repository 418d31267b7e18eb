package image;

import android.graphics.Bitmap;

/**
 * Told the outcome of an ImageLoadTask, on the main thread.
 */
public interface ImageLoadCallback {
    /**
     * @param bitmap the loaded image, or null when it could not be loaded
     */
    void onImageLoaded(Bitmap bitmap);
}

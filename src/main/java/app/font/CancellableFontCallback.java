/*
 * Passes the result of a font request to an ApplyCallback until cancel() is called, after which
 * both outcomes are dropped. A failed request delivers the fallback typeface given at construction
 * instead of the failure reason.
 */
package app.font;

import android.graphics.Typeface;

public final class CancellableFontCallback extends FontCallback {
    private final Typeface fallbackTypeface;
    private final ApplyCallback callback;
    private boolean cancelled;

    public CancellableFontCallback(ApplyCallback callback, Typeface fallbackTypeface) {
        this.fallbackTypeface = fallbackTypeface;
        this.callback = callback;
    }

    /**
     * Both callbacks go through here, so a single cancelled check governs every delivery.
     */
    private void applyIfNotCancelled(Typeface typeface) {
        if (!this.cancelled) {
            this.callback.apply(typeface);
        }

    }

    @Override
    public void onFontRequestFailed(int reason) {
        this.applyIfNotCancelled(this.fallbackTypeface);
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean flag) {
        this.applyIfNotCancelled(typeface);
    }

    public void cancel() {
        this.cancelled = true;
    }

    public interface ApplyCallback {
        void apply(Typeface typeface);
    }
}

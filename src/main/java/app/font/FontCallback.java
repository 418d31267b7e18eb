/*
 * Declares the two outcomes of a font request: failure with a reason code, or a retrieved
 * typeface.
 */
package app.font;

import android.graphics.Typeface;

public abstract class FontCallback {
    public abstract void onFontRequestFailed(int reason);

    public abstract void onFontRetrieved(Typeface typeface, boolean flag);
}

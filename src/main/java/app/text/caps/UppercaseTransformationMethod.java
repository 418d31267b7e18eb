/*
 * A text transformation that shows a view's text in uppercase, using the locale the context had
 * when the instance was built. Focus changes are ignored.
 */
package app.text.caps;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class UppercaseTransformationMethod implements TransformationMethod {

    private Locale locale;

    public UppercaseTransformationMethod(Context context) {
        // The locale is captured once, so a later locale change takes effect only in a new
        // instance. The locale matters for case rules such as the Turkish dotted I.
        locale = context.getResources().getConfiguration().locale;
    }

    /**
     * Returns the original source text rendered in all uppercase, using the locale of the
     * context this method was created with.
     */
    public CharSequence getTransformation(CharSequence source, View view) {
        // A null source stays null. Any other source becomes a plain String, so its spans are
        // dropped.
        return source != null ? source.toString().toUpperCase(locale) : null;
    }

    public void onFocusChanged(View view, CharSequence source, boolean focused, int direction,
                               Rect previouslyFocusedRect) {
    }

}

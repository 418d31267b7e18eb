/*
 * Null-tolerant helpers that put text on a TextView; one of them draws a trailing parenthesized
 * unit smaller with a span.
 */
package util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

/**
 * Small helpers for setting label text.
 */
public class TextUtil {

    /** Sets text on a view that may not exist; a null text shows as empty. */
    public static void setText(TextView view, String text) {
        if (view == null)
            return;
        view.setText(text == null ? "" : text);
    }

    /**
     * Sets a value followed by its unit in parentheses, e.g. "12.3(億)"; the unit part is drawn
     * smaller than the value.
     */
    public static void setTextWithUnit(TextView view, String text) {
        if (view == null)
            return;
        if (text == null)
            text = "";
        int unitStart = text.lastIndexOf('(');
        // A result of -1 means there is no parenthesis, and 0 means the text starts with one; both
        // show as plain text, so a unit is shrunk only when some value comes before it.
        if (unitStart <= 0) {
            view.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // For "12.3(億)" lastIndexOf gives 4, so the span covers indexes 4 to 7, the whole "(億)",
        // at 0.7 times the size.
        spannable.setSpan(new RelativeSizeSpan(0.7f), unitStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
    }
}

/*
 * A static helper that compares the new text with the view's current text before it calls setText.
 */
package chart;

import android.widget.TextView;

/**
 * Text setter of the data bindings: the text is set only when it differs from what is shown, so
 * a rebind does not reset the cursor or trigger text watchers needlessly.
 */
public class TextViewBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        // The same reference, or null against an empty view, counts as unchanged.
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        // Only the string content is compared, so text whose spans differ but whose characters
        // match is not reapplied.
        if (text != null && text.toString().equals(oldText.toString())) {
            return;
        }
        view.setText(text);
    }
}

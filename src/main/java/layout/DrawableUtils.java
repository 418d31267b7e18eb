/*
 * Sets a drawable resource on the left of a TextView and clears the other sides; -1 means leave it
 * unchanged.
 */
package layout;

import android.widget.TextView;

public class DrawableUtils {
    public static void setDrawableResource(TextView view, int resId) {
        if (resId == -1) {
            return;
        }
        view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}

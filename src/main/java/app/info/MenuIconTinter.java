/*
 * Applies one tint colour to every item of a menu: each item's own icon, and the image inside its
 * action view when that view holds the expected layout and icon ids. tintMenuIcons is the only
 * entry point; it loops over the items and passes each to the two private helpers, which wrap and
 * mutate the drawable before tinting and then set it back.
 */
package app.info;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.midero.wellaBex.R;

public class MenuIconTinter {

    public static void tintMenuIcons(Menu menu, int tintColor) {
        // A colour of 0, which is fully transparent in ARGB, is treated as no tint and leaves the
        // menu untouched.
        if ((menu == null) || (tintColor == 0)) return;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            tintIcon(tintColor, item);
            tintActionView(tintColor, item);
        }
    }

    private static void tintIcon(int tintColor, MenuItem item) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            Drawable wrapped = androidx.core.graphics.drawable.DrawableCompat.wrap(icon);
            icon.mutate();
            androidx.core.graphics.drawable.DrawableCompat.setTint(wrapped, tintColor);
            item.setIcon(icon);
        }
    }

    private static void tintActionView(int tintColor, MenuItem item) {
        if (item.getActionView() != null) {
            View v = item.getActionView().findViewById(R.id.actionItemLayout);
            if (v != null) {
                ImageView iv = v.findViewById(R.id.actionItemIcon);
                if (iv != null) {
                    Drawable icon = iv.getDrawable();
                    Drawable wrapped = androidx.core.graphics.drawable.DrawableCompat.wrap(icon);
                    icon.mutate();
                    androidx.core.graphics.drawable.DrawableCompat.setTint(wrapped, tintColor);
                    iv.setImageDrawable(icon);
                }
            }
        }
    }
}

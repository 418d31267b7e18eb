/*
 * Reads styled attribute values, preferring a resource id loaded through ResourceLoader. It falls
 * back to the TypedArray's own getter when the attribute is absent, holds no resource id, or the
 * load returns null. Dimension reads also follow theme attribute references, and two helpers
 * compare the font scale against fixed thresholds.
 */
package app.font;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import compat.ResourceLoader;

public class TypedArrayHelper {
    /**
     * An attribute holding a literal color has resource id 0, so it skips the loader and is read
     * directly.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList list = ResourceLoader.loadColorStateList(context, resourceId);
                if (list != null) {
                    return list;
                }
            }
        }

        return attributes.getColorStateList(index);
    }

    /**
     * Same lookup as getColorStateList, for the appcompat TintTypedArray wrapper.
     */
    public static ColorStateList getColorStateListFromTint(Context context, TintTypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList list = ResourceLoader.loadColorStateList(context, resourceId);
                if (list != null) {
                    return list;
                }
            }
        }

        return attributes.getColorStateList(index);
    }

    public static int getDimensionPixelSize(Context context, TypedArray attributes, int index, int defaultValue) {
        TypedValue value = new TypedValue();
        // A theme attribute reference is resolved against the context's theme
        if (attributes.getValue(index, value) && value.type == 2) {
            // The referenced attribute id is resolved as a one-element array, so its result sits
            // at index 0; defaultValue applies if the theme does not define it.
            TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(new int[]{value.data});
            int size = themeAttributes.getDimensionPixelSize(0, defaultValue);
            // Recycled before returning so the styled array obtained from the theme is released.
            themeAttributes.recycle();
            return size;
        }
        return attributes.getDimensionPixelSize(index, defaultValue);
    }

    public static Drawable getDrawable(Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = ResourceLoader.loadDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }

        return attributes.getDrawable(index);
    }

    /**
     * Returns index when the attribute is set, so a caller reads from defaultIndex otherwise.
     */
    static int getIndexOrDefault(TypedArray attributes, int index, int defaultIndex) {
        return attributes.hasValue(index) ? index : defaultIndex;
    }

    /**
     * Returns null when the attribute is missing or not a resource reference; otherwise builds a
     * TextAppearance from the referenced style.
     */
    public static TextAppearance getTextAppearance(Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                return new TextAppearance(context, resourceId);
            }
        }

        return null;
    }

    /**
     * Example: a fontScale of 1.5 counts as large here but not as extra large, which needs 2.0 or
     * more.
     */
    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3F;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0F;
    }
}

// Stand-in for MPAndroidChart's utils.Utils (MPAndroidChart is served by no registry reachable here).
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Pixel / dp conversions; charts call {@link #init} with their context. */
public abstract class Utils {
    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    /** Converts pixels to dp; returns the value unchanged before {@link #init} has run. */
    public static float convertPixelsToDp(float px) {
        // Nothing is logged here when init has not run, unlike MPAndroidChart, which logs an error
        // before returning the value unchanged.
        return metrics == null ? px : px / metrics.density;
    }

    /** Converts dp to pixels; returns the value unchanged before {@link #init} has run. */
    public static float convertDpToPixel(float dp) {
        return metrics == null ? dp : dp * metrics.density;
    }
}

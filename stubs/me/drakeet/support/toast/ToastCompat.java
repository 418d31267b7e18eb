package me.drakeet.support.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for ToastCompat of the toastcompat library (me.drakeet.support:toastcompat, not served by
 * Maven Central). The library only guards Toast against a crash on Android 7.1; this stand-in hands
 * out the plain Toast.
 */
public final class ToastCompat {

    private ToastCompat() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}

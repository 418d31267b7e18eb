/*
 * Contract for delivering WindowLayoutInfo updates for an activity to a consumer on an executor,
 * and unregistering it.
 */
package androidx.window.layout;

import android.app.Activity;

import java.util.concurrent.Executor;

import util.Consumer;

public interface WindowLayoutRegistry {
   void addLayoutListener(Activity activity, Executor executor, Consumer<WindowLayoutInfo> consumer);

   void removeLayoutListener(Consumer<WindowLayoutInfo> consumer);
}

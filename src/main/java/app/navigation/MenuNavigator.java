/*
 * Turns a menu code string into an int and brings MainActivity forward with it, so the main screen
 * can switch to that menu.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.log.DebugLog;
import wellaBex.activity.Main.MainActivity;

/**
 * Opens a main-menu screen by its menu id, as the assistant's "goto" answers name it: the main
 * screen is brought to the front with the id in "BUNDLE_Direct", which it opens with changeView.
 */
public class MenuNavigator {
    private final Activity activity;

    private MenuNavigator(Activity activity) {
        this.activity = activity;
    }

    public static MenuNavigator getInstance(Activity activity) {
        // Each call builds a new navigator around the given activity; nothing is shared between
        // calls.
        return new MenuNavigator(activity);
    }

    /**
     * A code that is not a menu id number opens nothing.
     */
    public void handleMenuAction(String menuCode) {
        if (activity == null || TextUtils.isEmpty(menuCode)) {
            return;
        }
        int menuId;
        try {
            // Surrounding spaces are trimmed first, so " 12 " opens menu 12.
            menuId = Integer.parseInt(menuCode.trim());
        } catch (NumberFormatException e) {
            DebugLog.info("RDLog", "menu code is not a menu id: " + menuCode);
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("BUNDLE_Direct", menuId);
        // Activities above an existing MainActivity in the task are closed, so the main screen
        // comes to the front rather than stacking on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}

/*
 * Captures the screen through ShareImageHelper, wraps the bitmap in a share intent, adds a subject
 * and text, and opens the system chooser.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import ui.ShareImageHelper;

/**
 * Shares a picture of the current screen through the system chooser. The source and page name
 * the screen the share came from.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    public static void share(Activity activity, String title, String chooserTitle, String source, String page) {
        if (activity == null) {
            return;
        }
        ShareImageHelper helper = new ShareImageHelper();
        Bitmap screen = helper.captureScreen(activity);
        // A failed capture skips building the intent; either failure ends the share silently, with
        // no chooser shown.
        Intent intent = (screen == null) ? null : helper.buildShareIntent(activity, screen);
        if (intent == null) {
            return;
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // String concatenation turns a null source or page into the text "null".
        intent.putExtra(Intent.EXTRA_TEXT, source + " " + page);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}

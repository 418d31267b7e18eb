/*
 * Keeps three session strings in static fields shared by the whole process. set fills them, the
 * getters read them and clear empties them, while getSessionInfo reads the user auth from
 * AppSettings and escapes it.
 */
package s;

import android.app.Activity;

import app.AppSettings;

/**
 * The ESG page's session values: set when the page loads its settings (EsgViewModel), read when
 * it answers the page's token refresh, cleared when the page closes.
 */
public final class EsgHelper {
    private static String product = "";
    private static String uuid = "";
    private static String code = "";

    private EsgHelper() { }

    /**
     * Package-private, so only classes in package s can set the values; a null argument is stored
     * as "", so the getters never return null.
     */
    static void set(String productName, String deviceUuid, String userCode) {
        product = productName == null ? "" : productName;
        uuid = deviceUuid == null ? "" : deviceUuid;
        code = userCode == null ? "" : userCode;
    }

    public static String getProduct() { return product; }

    public static String getUuid() { return uuid; }

    public static String getCode() { return code; }

    /** The signed-in user's auth string, passed to the page with each message. */
    public static String getSessionInfo(Activity activity) {
        String auth = AppSettings.getInstance(activity).getUserAuth();
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before each quote would be doubled again. Example: a'b\c becomes a\'b\\c.
        return auth == null ? "" : auth.replace("\\", "\\\\").replace("'", "\\'");
    }

    public static void clear() {
        product = "";
        uuid = "";
        code = "";
    }
}

package analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's event helper (an outside analytics SDK wrapper): events
 * are accepted and dropped, so the screens that report them run without the service.
 */
public class AnalyticsHelper {
    private static AnalyticsHelper instance;

    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public void recordEvent(String eventName, String value) {
    }
}

/*
 * Counts visit attempts against a per-day allowance held in static fields, so every instance
 * shares one count. The count resets whenever today's date differs from the date last counted.
 */
package mainforce;

import app.AppSettings;

/**
 * Daily allowance of free main-force visits for users who have not bought the feature. Each
 * call of isLimitReached is one visit attempt: the first FREE_VISITS attempts of a day pass,
 * later ones of the same day (by AppSettings.getTodaysDate) report the limit as reached.
 */
public class DailyLimitChecker {
    private static final int FREE_VISITS = 1;

    /**
     * Starts as null, so the first call always resets the count; the count lives only in memory
     * and starts over with the process.
     */
    private static String countedDate = null;
    private static int visits = 0;

    private final AppSettings settings;

    public DailyLimitChecker(AppSettings settings) {
        this.settings = settings;
    }

    public boolean isLimitReached() {
        // Locking on the class guards the static fields across all instances and threads.
        synchronized (DailyLimitChecker.class) {
            String today = settings.getTodaysDate();
            if (!today.equals(countedDate)) {
                countedDate = today;
                visits = 0;
            }
            // With FREE_VISITS 1, the first call of a day raises visits to 1 and passes; every
            // later call that day returns true.
            if (visits >= FREE_VISITS)
                return true;
            visits++;
            return false;
        }
    }
}

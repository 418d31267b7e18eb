/*
 * Checks through Robolectric that AppSettings returns the values set on it, writes the date
 * through to shared preferences, and reports no purchase or subscription on a fresh install.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application is used, so the test does not need the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppSettingsTest {

    @Test
    public void storesSettingsAndLeavesPurchasesUnpaid() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance2(context);

        settings.setTodaysDate("20240102");
        settings.setPortfolioCode(context, "A123");
        settings.setWakeLock(true);
        assertEquals("20240102", settings.getTodaysDate());
        // The value given to setPortfolioCode is what getAnalyticsId returns.
        assertEquals("A123", settings.getAnalyticsId());
        assertTrue(settings.isKeepScreenOn());
        // Reading the "TheAppInfo" preferences directly shows the date is saved to storage, not
        // only held in the object.
        assertEquals("20240102", context.getSharedPreferences("TheAppInfo", Context.MODE_PRIVATE).getString("KEY_TodaysDate", ""));

        // A fresh settings object reports no purchase, subscription or trial, yet restricted and
        // blocked are both true, and the expiry date is "".
        assertFalse(settings.isPurchased("無廣告內購"));
        assertFalse(settings.isSubscribed());
        assertFalse(settings.isTrialAccount());
        assertTrue(settings.isRestricted());
        assertTrue(settings.isBlocked());
        assertTrue(settings.getPurchases().isEmpty());
        assertEquals("", settings.getSubscriptionExpireDate("month_subscription"));
    }
}

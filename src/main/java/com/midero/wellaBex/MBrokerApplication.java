/*
 * Sets up the application: installs multidex, initialises the string-utility client, analytics and
 * Mobile Ads, and resets interstitial ad clicks. An activity lifecycle callback keeps two
 * counters. Created activities turn PushManager's enabled flag on, and destroying the last one
 * turns it off. Started activities track whether the app is in the foreground, switching
 * BrokerConfig's recycle timer off on return and on when none remain started. The current activity
 * is recorded on each start, except while an interstitial ad is in progress.
 */
package com.midero.wellaBex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.LifecycleObserver;
import androidx.multidex.MultiDex;

import app.AnalyticsTracker;
import app.AppSettings;
import app.InterstitialAdManager;
import app.support.ServerUrls;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.midero.imessageutility.ws.manager.STRINGUtilityManager;
import renvaTra.BrokerConfig;

public class MBrokerApplication extends Application implements LifecycleObserver {

    private Activity currentActivity;
    private InterstitialAdManager interstitialAdManager;

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // Installs secondary dex files before onCreate runs, so classes in them can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // The timer starts off, matching appInForeground starting as true.
        BrokerConfig.getInstance(getBaseContext()).setStartRecycleTimer(false);
        initStringUtility();
        AnalyticsTracker.initAnalytics(getBaseContext());

        MobileAds.initialize(this, MBrokerApplication::onMobileAdsInitialized);

        // Reset the interstitial ad click count and observe the process lifecycle.
        interstitialAdManager = InterstitialAdManager.getInstance();
        interstitialAdManager.resetClickCount();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                // Enabled on each creation, so while any activity lives, FCMMessagingService
                // treats the app as running.
                PushManager.getInstance( getBaseContext() ).setEnabled(true);
                createdActivityCount++;
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

                // Track the current activity unless an interstitial ad is in progress.
                if (!InterstitialAdManager.adInProgress) {

                    currentActivity = activity;
                }

                // The app returns to the foreground.
                if (!appInForeground) {

                    appInForeground = true;
                    BrokerConfig.getInstance(getBaseContext()).setStartRecycleTimer(false);
                }
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

                // When the count drops from 1 to 0, the app is marked as in the background and the
                // recycle timer starts.
                startedActivityCount--;
                if (startedActivityCount == 0) {

                    appInForeground = false;
                    BrokerConfig.getInstance(getBaseContext()).setStartRecycleTimer(true);
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

                createdActivityCount--;
                // Destroying the last created activity, e.g. a count going from 1 to 0, disables
                // PushManager, so later pushes post system notifications that use the launcher
                // path.
                if (createdActivityCount == 0) {

                    PushManager.getInstance( getBaseContext() ).setEnabled(false);
                }
            }

        });

    }

    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
    }

    private int createdActivityCount = 0;
    private boolean appInForeground = true;
    /**
     * Defaults to 0; incremented in onActivityStarted and decremented in onActivityStopped.
     */
    private int startedActivityCount;

    private void initStringUtility() {
        String strBaseServerUrl = ServerUrls.getUrlByType(AppSettings.getInstance2(this).getServerType());
        // The base URL for the configured server type gets one trailing slash appended.
        STRINGUtilityManager.initial(this,
                String.format("%s/", strBaseServerUrl),
                getString(R.string.mbroker_string_server_app_id),
                getString(R.string.mbroker_app_version_name),
                true,
                STRINGUtilityManager.getDeviceId(this));
    }
}

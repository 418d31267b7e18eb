package app;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import ads.AdSettings;
import app.support.AdHelper;

import com.google.android.gms.ads.AdRequest;

/**
 * Single shared manager that keeps at most one preloaded interstitial and reloads after each show.
 */
public class InterstitialAdManager {
    /**
     * Static so any caller can see that an ad is on screen; set just before display and cleared on
     * dismiss or show failure.
     */
    public static boolean adInProgress = false; //播放廣告中

    private static InterstitialAdManager instance = null;
    private AdSettings adSettings = null;
    private x4.a_2 loadedAd = null;
    private boolean isLoading = false;
    private boolean isDismissed = false;
    private Integer clickCount = 0;

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    private boolean hasLoadedAd() {
        return (null != loadedAd);
    }

    public void loadAd(Context context) {
        // Only one load at a time, and no reload while an unshown ad is held.
        if (true == isLoading || true == hasLoadedAd()) {
            return;
        }

        isLoading = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        x4.a_2.b(
                context,
                AdHelper.getAdUnitId(AppSettings.getInstance2(context).isDevMode()),
                adRequest,
                1,
                new x4.a_2.a_3() {
                    @Override
                    public void b(@NonNull x4.a_2 ad) {
                        // The super call gets the field's old value, not the new ad; the field is
                        // assigned two lines below.
                        super.b(loadedAd);
                        isLoading = false;
                        loadedAd = ad;
                    }

                    @Override
                    public void a(@NonNull v4.h_2 loadAdError) {
                        super.a(loadAdError);
                        isLoading = false;
                    }
                });
    }

    public void resetClickCount() {
        clickCount = 0;
    }

    public void showAd(Activity activity, final Callback2 callback) {
        if (true == adInProgress) {
            return;
        }

        // With no ad ready the caller is never blocked: it continues at once and a load starts for
        // the next call.
        if (false == hasLoadedAd()) {
            callback.onComplete();
            loadAd(activity);
            return;
        }

        // Both end callbacks clear the ad, release the in-progress flag, resume the caller and
        // preload, so no path leaves the flag stuck.
        loadedAd.c(new v4.g_2() {
            @Override
            public void b() {
                super.b();
                loadedAd = null;
                adInProgress = false;
                callback.onComplete();
                loadAd(activity);
            }

            @Override
            public void c(v4.a_2 adError) {
                super.c(adError);
                loadedAd = null;
                adInProgress = false;
                callback.onComplete();
                loadAd(activity);
            }

            @Override
            public void e() {
                super.e();
            }

            @Override
            public void a() {
                super.a();
            }
        });

        // Set before display so a second call made while the ad opens is ignored and its callback
        // is not run.
        adInProgress = true;
        loadedAd.d(activity);
    }

    public interface Callback2 {
        void onComplete();
    }
}

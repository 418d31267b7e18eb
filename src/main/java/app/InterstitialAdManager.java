/*
 * Keeps one preloaded AppOpenAd at a time and shows it over an activity. loadAd starts a request
 * only when no load is running and no ad is held. showAd shows the held ad, or, when none is
 * ready, completes the callback at once and starts a load. After the ad is dismissed or fails to
 * show, the held ad is dropped, the in-progress flag cleared, the callback completed and the next
 * ad requested, so loading and showing alternate through the shared singleton.
 */
package app;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import ads.config.AdOptions;
import app.support.AdHelper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class InterstitialAdManager {
    /**
     * Static and public so other code can tell an ad is on screen; set just before show and
     * cleared only by the dismiss and show-failure callbacks.
     */
    public static boolean adInProgress = false; //播放廣告中

    private static InterstitialAdManager instance = null;
    private AdOptions adSettings = null;
    private AppOpenAd loadedAd = null;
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
        // Blocks a second concurrent request and keeps an already loaded ad from being replaced.
        if (true == isLoading || true == hasLoadedAd()) {
            return;
        }

        isLoading = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        AppOpenAd.load(
                context,
                AdHelper.getAdUnitId(AppSettings.getInstance2(context).isDevMode()),
                adRequest,
                1,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        super.onAdLoaded(loadedAd);
                        isLoading = false;
                        loadedAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Clears only the loading flag; loadedAd stays null, so the next loadAd or
                        // showAd call starts a new request.
                        isLoading = false;
                    }
                });
    }

    public void resetClickCount() {
        clickCount = 0;
    }

    public void showAd(Activity activity, final Callback2 callback) {
        // Returns without calling the callback, so a caller waiting on onComplete gets no signal
        // while another ad is showing.
        if (true == adInProgress) {
            return;
        }

        if (false == hasLoadedAd()) {
            callback.onComplete();
            loadAd(activity);
            return;
        }

        loadedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                loadedAd = null;
                adInProgress = false;
                callback.onComplete();
                loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                loadedAd = null;
                adInProgress = false;
                callback.onComplete();
                loadAd(activity);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });

        adInProgress = true;
        loadedAd.show(activity);
    }

    public interface Callback2 {
        void onComplete();
    }
}

/*
 * Keeps one rewarded ad and one app-open ad in a lazily created singleton. Each ad is loaded only
 * when none is held and no load is running. After an ad is dismissed or fails to show, it is
 * dropped, the caller's close callback runs, and a new load of the same kind starts. Progress of
 * app-open loads is pushed to statusSubject, which callers reach through observeStatus.
 */
package wellaBex.object;

import adsdk.AdLoadError;
import adsdk.AdScreenCallback;
import adsdk.RewardEarnedListener;

import android.app.Activity;
import android.content.Context;

import appconfig.AppConfig;

import com.google.android.gms.ads.AdRequest;

import logging.Logger;

import rewardvideo.AdReward;
import rewardvideo.RewardVideoAd;
import rewardvideo.RewardVideoAdLoadCallback;

import rxfunc.ItemHandler;
import rxui.UiScheduler;
import rxworker.BackgroundScheduler;

public class AdOpenManager {
    /**
     * Set only around rewarded shows; while true, showRewardedAd returns at once without calling
     * its callback.
     */
    public static boolean adShowing = false;

    public interface AdCloseCallback {
        void onAdDismissed();
    }

    private static AdOpenManager instance = null;

    private interstitialad.InterstitialAdHandle interstitialAd = null;
    private launchad.LaunchAd rewardedAd = null;
    private RewardVideoAd appOpenAd = null;

    /**
     * Together with the held-ad check, these flags keep each kind to one load at a time; they are
     * cleared in both load callbacks.
     */
    private boolean rewardedLoading = false;
    private boolean pending = false;
    private boolean appOpenLoading = false;
    private Integer counter = 0;

    public enum AdStatusType {
        Loading,
        FailedToLoad,
        Loaded
    }
    /**
     * Receives Loading, FailedToLoad or Loaded from the app-open load path only; rewarded loads
     * publish nothing here.
     */
    private final io.reactivex.rxjava3.subjects.a_2<AdStatusType> statusSubject = io.reactivex.rxjava3.subjects.a_2.j();

    public static AdOpenManager getInstance()
    {
        // Created on first call and the same instance returned afterward.
        if (instance == null) {
            instance = new AdOpenManager();
        }
        return instance;
    }

    private boolean hasRewardedAd() {
        return rewardedAd != null;
    }

    private boolean hasAppOpenAd() {
        return appOpenAd != null;
    }

    private static void logError(Throwable throwable) {
        Logger.error("RDLog", throwable.getMessage());
    }

    public void loadRewardedAd(Context context) {
        if (!rewardedLoading && !hasRewardedAd()) {
            rewardedLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();

            launchad.LaunchAd.load(context,
                    adunits.AdUnitIds.rewarded(AppConfig.getInstance(context).getAdUnitKey()),
                    adRequest, 1, new launchad.LaunchAd.LoadCallback() {
                        @Override
                        public void onFailedToLoad(AdLoadError loadAdError) {
                            super.onFailedToLoad(loadAdError);
                            // Clearing the flag on failure lets the next loadRewardedAd call try
                            // again.
                            rewardedLoading = false;
                        }

                        @Override
                        public void onLoaded(launchad.LaunchAd rewardedAd) {
                            super.onLoaded(AdOpenManager.this.rewardedAd);
                            rewardedLoading = false;
                            // From here on hasRewardedAd is true, so further load calls do nothing
                            // until the ad is shown and dropped.
                            AdOpenManager.this.rewardedAd = rewardedAd;
                        }
                    });
        }
    }

    public void loadAppOpenAd(Activity activity) {
        if (!appOpenLoading && !hasAppOpenAd()) {
            // Loading is emitted only when a load really starts, not when a call is skipped.
            statusSubject.onNext(AdStatusType.Loading);

            appOpenLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardVideoAd.load(activity,
                    adunits.AdUnitIds.appOpen(AppConfig.getInstance(activity).getAdUnitKey()),
                    adRequest, new RewardVideoAdLoadCallback() {
                        @Override
                        public void onFailedToLoad(AdLoadError loadAdError) {
                            appOpenLoading = false;
                            appOpenAd = null;

                            statusSubject.onNext(AdStatusType.FailedToLoad);
                        }

                        @Override
                        public void onLoaded(RewardVideoAd appOpenAd) {
                            appOpenLoading = false;
                            AdOpenManager.this.appOpenAd = appOpenAd;

                            statusSubject.onNext(AdStatusType.Loaded);
                        }
                    });
        }
    }

    public void resetCounter() {
        counter = 0;
    }

    public void showRewardedAd(final Activity activity, final AdCloseCallback closeCallback) {
        // When no rewarded ad is held, the callback fires right away so the caller is not left
        // waiting, and a load begins for next time.
        if (adShowing) {
            return;
        }

        if (!hasRewardedAd()) {
            closeCallback.onAdDismissed();

            loadRewardedAd(activity);
            return;
        }

        rewardedAd.setScreenCallback(new AdScreenCallback() {
            @Override
            public void onClicked() {
                super.onClicked();
            }

            @Override
            public void onDismissed() {
                super.onDismissed();
                // Nulling the ad makes hasRewardedAd false so the following loadRewardedAd call is
                // not skipped.
                rewardedAd = null;
                adShowing = false;

                closeCallback.onAdDismissed();
                loadRewardedAd(activity);
            }

            @Override
            public void onFailedToShow(adsdk.AdShowError adError) {
                super.onFailedToShow(adError);

                rewardedAd = null;
                adShowing = false;

                closeCallback.onAdDismissed();
                loadRewardedAd(activity);
            }

            @Override
            public void onShown() {
                super.onShown();
            }
        });

        // The flag is raised before show so a second call made during the show is ignored.
        adShowing = true;
        rewardedAd.show(activity);
    }

    /**
     * Each showAppOpenAd call replaces this callback, and it is cleared after it fires, so one
     * dismissal or show failure runs it once at most.
     */
    private AdCloseCallback closeCallback = null;
    public boolean showAppOpenAd(final Activity activity, AdCloseCallback closeCallback) {
        this.closeCallback = closeCallback;
        // Returns true when a show was started; otherwise it starts a load, returns false, and
        // leaves the stored callback uncalled.
        if (appOpenAd != null) {
            appOpenAd.setScreenCallback(new AdScreenCallback() {
                @Override
                public void onDismissed() {
                    appOpenAd = null;
                    if (AdOpenManager.this.closeCallback != null) {
                        AdOpenManager.this.closeCallback.onAdDismissed();
                        AdOpenManager.this.closeCallback = null;
                    }
                    loadAppOpenAd(activity);
                }

                @Override
                public void onFailedToShow(adsdk.AdShowError adError) {
                    appOpenAd = null;
                    if (AdOpenManager.this.closeCallback != null) {
                        AdOpenManager.this.closeCallback.onAdDismissed();
                        AdOpenManager.this.closeCallback = null;
                    }
                    loadAppOpenAd(activity);
                }
            });
            // The reward listener is left empty; app-open shows only matter for dismissal.
            appOpenAd.show(activity, new RewardEarnedListener() {
                @Override
                public void onRewardEarned(AdReward rewardItem) {

                }
            });

            return true;
        } else{
            loadAppOpenAd(activity);
            return false;
        }
    }

    /**
     * Hands the observer to statusSubject with the background and UI schedulers; errors reaching
     * the subscription are sent to logError.
     */
    public io.reactivex.rxjava3.disposables.c_2 observeStatus(ItemHandler<AdStatusType> observer) {
        return statusSubject.h(BackgroundScheduler.get())
                .c(UiScheduler.get())
                .e(observer, throwable -> logError(throwable));
    }
}

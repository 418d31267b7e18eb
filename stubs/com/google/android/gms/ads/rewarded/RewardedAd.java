// Stand-in for Google Mobile Ads' RewardedAd (play-services-ads is served by no registry reachable here): no ad ever loads.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A full-screen ad that rewards the user for watching. No ad network is reachable from here, so
 * each load is answered, on the main thread, with onAdFailedToLoad (no fill) and no instance is
 * ever made.
 */
public abstract class RewardedAd {
    /**
     * The context, ad unit id and request are all ignored here, while the Google Mobile Ads SDK
     * sends the request and can answer with onAdLoaded and a loaded ad.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdFailedToLoad(
                new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show: ads are not available in this build",
                        "com.google.android.gms.ads")));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}

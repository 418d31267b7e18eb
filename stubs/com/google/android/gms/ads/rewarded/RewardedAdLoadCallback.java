// Stand-in for Google Mobile Ads' RewardedAdLoadCallback (play-services-ads is served by no registry reachable here).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** The outcome of {@link RewardedAd#load}. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}

// Stand-in for Google Mobile Ads' RewardItem (play-services-ads is served by no registry reachable here).
package com.google.android.gms.ads.rewarded;

/** What a rewarded ad gives: an amount of some type. */
public interface RewardItem {
    int getAmount();

    String getType();
}

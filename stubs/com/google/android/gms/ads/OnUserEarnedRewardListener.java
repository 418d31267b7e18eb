// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (play-services-ads is served by no registry reachable here).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Told when the user has earned the reward of a rewarded ad. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}

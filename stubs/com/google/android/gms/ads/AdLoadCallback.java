// Stand-in for Google Mobile Ads' AdLoadCallback (play-services-ads is served by no registry reachable here).
package com.google.android.gms.ads;

/** The outcome of loading a full-screen ad; both methods do nothing unless overridden. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

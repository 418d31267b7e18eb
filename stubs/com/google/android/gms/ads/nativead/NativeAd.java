// Stand-in for Google Mobile Ads' NativeAd (play-services-ads is served by no registry reachable here): none is ever loaded.
package com.google.android.gms.ads.nativead;

/** A native ad's assets. The stand-in loads none, so no instance is ever made. */
public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getAdvertiser();
}

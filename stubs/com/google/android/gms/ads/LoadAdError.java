// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads is served by no registry reachable here).
package com.google.android.gms.ads;

/** Why an ad failed to load. */
public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The answer every load gets from the stand-in: no ad network is reachable. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show: ads are not available in this build",
                "com.google.android.gms.ads");
    }
}

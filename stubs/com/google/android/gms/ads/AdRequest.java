// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is served by no registry reachable here).
package com.google.android.gms.ads;

/** One ad request (the app sets no targeting on it). */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * The builder is ignored in this stub, so every request is empty, unlike Google Mobile Ads,
     * where the request carries the settings made on its builder.
     */
    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}

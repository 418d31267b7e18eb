/*
 * Holds a single NativeAdView reference in a public final field set at construction.
 */
package ads.config;

import com.google.android.gms.ads.nativead.NativeAdView;

public final class NativeAdHolder {
    public final NativeAdView nativeAdView;

    public NativeAdHolder(NativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;
    }
}

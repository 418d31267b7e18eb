// Stand-in for Google Mobile Ads' NativeAdView (play-services-ads is served by no registry reachable here): an empty container.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container a native ad is drawn in; it stays empty, as no native ad loads. */
public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Runnable that passes a b_2 request's o1_2 to p() on a BaseAdView's s field; an
 * IllegalStateException is reported through e80 for the view's context, tagged
 * "BaseAdView.loadAd", instead of propagating.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.e80;

public final class g_2 implements Runnable {
    public final BaseAdView s;
    public final b_2 t;

    public g_2(BaseAdView baseAdView, b_2 adRequest) {
        this.s = baseAdView;
        this.t = adRequest;
    }

    @Override
    public final void run() {
        BaseAdView baseAdView = this.s;
        b_2 adRequest = this.t;
        try {
            baseAdView.s.p(adRequest.a);
        } catch (IllegalStateException exception) {
            e80.c(baseAdView.getContext()).a(exception, "BaseAdView.loadAd");
        }
    }
}

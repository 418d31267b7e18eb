/*
 * Runnable that calls n() on a BaseAdView's s field; an IllegalStateException is reported through
 * e80 for the view's context, tagged "BaseAdView.destroy", instead of propagating.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.e80;

public final class e implements Runnable {
    public final BaseAdView s;

    public e(BaseAdView baseAdView) {
        this.s = baseAdView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BaseAdView baseAdView = this.s;
        try {
            baseAdView.s.n();
        } catch (IllegalStateException exception) {
            e80.c(baseAdView.getContext()).a(exception, "BaseAdView.destroy");
        }
    }
}

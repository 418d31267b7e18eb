/*
 * Runnable that calls q() on a BaseAdView's s field; an IllegalStateException is reported through
 * e80 for the view's context, tagged "BaseAdView.pause", instead of propagating.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.e80;

public final class f_2 implements Runnable {
    public final BaseAdView s;

    public f_2(BaseAdView baseAdView) {
        this.s = baseAdView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BaseAdView baseAdView = this.s;
        try {
            baseAdView.s.q();
        } catch (IllegalStateException exception) {
            e80.c(baseAdView.getContext()).a(exception, "BaseAdView.pause");
        }
    }
}

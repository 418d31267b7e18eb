/*
 * Wraps an o1_2 built from a builder's n1_2 core and exposes it through a() and the field a, which
 * g_2 hands to the ad view's load call. The nested builder a_2 forwards each setter to the core
 * and returns itself for chaining, and c() produces the b_2.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import d5.n1_2;
import d5.o1_2;

import java.util.Date;

public class b_2 {
    protected final o1_2 a;

    protected b_2(a_2 builder) {
        // The o1_2 is built from the builder's core with a null second argument.
        this.a = new o1_2(builder.a, null);
    }

    public final o1_2 a() {
        return this.a;
    }

    public static class a_2 {
        protected final n1_2 a;

        public a_2() {
            n1_2 core = new n1_2();
            this.a = core;
            // Every new builder passes this fixed string to v before any setter runs.
            core.v("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        @Deprecated
        public final a_2 d(String str) {
            this.a.v(str);
            return this;
        }

        public a_2 a(String str) {
            this.a.t(str);
            return this;
        }

        public a_2 b(Class<Object> cls, Bundle bundle) {
            this.a.u(cls, bundle);
            // Only when the adapter class is AdMobAdapter and the bundle's "_emulatorLiveAds" flag
            // is true is the same fixed string also passed to w.
            if (cls.equals(AdMobAdapter.class) && bundle.getBoolean("_emulatorLiveAds")) {
                this.a.w("B3EEABB8EE11C2BE770B684D95219ECB");
            }
            return this;
        }

        @Deprecated
        public final a_2 e(Date date) {
            this.a.x(date);
            return this;
        }

        @Deprecated
        public final a_2 f(int value) {
            this.a.a(value);
            return this;
        }

        @Deprecated
        public final a_2 g(boolean flag) {
            this.a.b(flag);
            return this;
        }

        @Deprecated
        public final a_2 h(boolean flag) {
            this.a.c(flag);
            return this;
        }

        public b_2 c() {
            return new b_2(this);
        }
    }
}

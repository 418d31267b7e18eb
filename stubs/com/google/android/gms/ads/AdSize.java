// Stand-in for Google Mobile Ads' AdSize (play-services-ads is served by no registry reachable here).
package com.google.android.gms.ads;

/** The size of a banner, in density-independent pixels. */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

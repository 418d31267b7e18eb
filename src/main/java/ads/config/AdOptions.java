/*
 * Holds the settings for one native-ad request as an immutable set of values built through the
 * nested Builder. Callers chain Builder setters and then call build(), which hands the builder to
 * the constructor. The constructor copies each of the nine settings out through Builder's static
 * read accessors. Because the values are copied at build time, later setter calls on the same
 * builder affect only AdOptions built after them. The VideoOptions reference is stored as given,
 * so the built object and the builder point at the same VideoOptions.
 */
package ads.config;

import com.google.android.gms.ads.VideoOptions;

public final class AdOptions {
    private final int mediaAspectRatio;
    private final int adChoicesPlacement;
    private final VideoOptions videoOptions;
    private final boolean requestMultipleImages;
    private final boolean startMuted;

    private final int mediaOrientation;
    private final int imageOrientation;
    private final boolean customControlsRequested;
    private final boolean returnUrlsForImageAssets;

    /**
     * Package-private, so build() is the only path shown for creating an instance. Each field is
     * read from the builder's current state at this moment.
     */
    AdOptions(Builder builder) {
        this.startMuted = Builder.readStartMuted(builder);
        this.adChoicesPlacement = Builder.readAdChoicesPlacement(builder);
        this.requestMultipleImages = Builder.readRequestMultipleImages(builder);
        this.mediaAspectRatio = Builder.readMediaAspectRatio(builder);
        this.videoOptions = Builder.readVideoOptions(builder);
        this.returnUrlsForImageAssets = Builder.readReturnUrls(builder);
        this.customControlsRequested = Builder.readCustomControls(builder);
        this.imageOrientation = Builder.readImageOrientation(builder);
        this.mediaOrientation = Builder.readMediaOrientation(builder);

    }

    public int getMediaAspectRatio() {
        return mediaAspectRatio;
    }

    public int getAdChoicesPlacement(){
        return adChoicesPlacement;
    }

    /**
     * Returns null when setVideoOptions was never called, because the builder's field has no
     * default.
     */
    public VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public boolean isRequestMultipleImages() {
        return requestMultipleImages;
    }

    public boolean isStartMuted() {
        return startMuted;
    }

    public final int getImageOrientation() {
        return imageOrientation;
    }

    public final boolean isCustomControlsRequested() {
        return customControlsRequested;
    }

    public final boolean isReturnUrlsForImageAssets() {
        return returnUrlsForImageAssets;
    }

    public final int getMediaOrientation() {
        return mediaOrientation;
    }

    /**
     * Unset values fall back to these defaults: mediaAspectRatio and mediaOrientation are 1,
     * adChoicesPlacement and imageOrientation are 0, all booleans are false, and videoOptions is
     * null. Every setter returns this, so calls can be chained before build(), and one builder can
     * produce several instances.
     */
    public static final class Builder {
        private int mediaAspectRatio = 1;
        private int adChoicesPlacement = 0;
        private VideoOptions videoOptions;
        private boolean startMuted = false;
        private boolean requestMultipleImages = false;

        private int imageOrientation = 0;
        private boolean customControlsRequested = false;
        private boolean returnUrlsForImageAssets = false;
        private int mediaOrientation = 1;

        public AdOptions build() {
            return new AdOptions(this);
        }
        /**
         * Image orientation and the custom-controls flag have no separate setters, so changing
         * either one means passing both values.
         */
        public Builder setImageOrientationAndCustomControls(int imageOrientation, boolean customControlsRequested) {
            this.customControlsRequested = customControlsRequested;
            this.imageOrientation = imageOrientation;
            return this;
        }

        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            this.mediaAspectRatio = mediaAspectRatio;
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public Builder setReturnUrlsForImageAssets(boolean returnUrlsForImageAssets){
            this.returnUrlsForImageAssets = returnUrlsForImageAssets;
            return this;
        }
        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        /**
         * A null argument is accepted and clears any earlier choice. The object is stored by
         * reference, not copied.
         */
        public Builder setVideoOptions(VideoOptions options) {
            this.videoOptions = options;
            return this;
        }

        public final Builder setMediaOrientation(int mediaOrientation) {
            this.mediaOrientation = mediaOrientation;
            return this;
        }

        // getters：供 AdOptions 构造时使用
        static boolean readStartMuted(Builder b) { return b.startMuted; }
        static int readAdChoicesPlacement(Builder b) { return b.adChoicesPlacement; }
        static boolean readRequestMultipleImages(Builder b) { return b.requestMultipleImages; }
        static int readMediaAspectRatio(Builder b) { return b.mediaAspectRatio; }
        static VideoOptions readVideoOptions(Builder b) { return b.videoOptions; }

        static int readImageOrientation(Builder b) { return b.imageOrientation; }
        static boolean readCustomControls(Builder b) { return b.customControlsRequested; }
        static boolean readReturnUrls(Builder b) { return b.returnUrlsForImageAssets; }
        static int readMediaOrientation(Builder b) { return b.mediaOrientation; }
    }
}

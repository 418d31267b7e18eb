/*
 * An immutable set of request options built through the nested builder. Each builder setter
 * changes one field and returns the same builder so calls can chain. build() hands the builder to
 * the package-private constructor, which copies every field through the builder's static readers.
 * Primitive values are fixed at build time, so later builder changes do not touch configs already
 * built, but the callback is shared by reference.
 */
package app.net;

import app.media.RequestCallback;

/**
 * 請求設定。
 * 由 {@link RequestConfigBuilder} 產生，封裝 retry、timeout、redirect 與 callback 屬性。
 *
 * @deprecated 已不建議再有新使用端
 */
@Deprecated
public final class RequestConfig {

    private final int timeoutMs;

    private final int priority;

    private final boolean retryOnFail;
    private final int maxRetries;
    private final boolean followRedirects;
    /**
     * Holds the callback despite its name; getCallback returns it, and the retry flag lives in
     * retryOnFail.
     */
    private final RequestCallback retry;
    private final boolean cancelable;

    /**
     * The second parameter is never read, and build() passes null for it.
     */
    RequestConfig(RequestConfigBuilder builder, ConfigToken ignored) {
        this.retryOnFail = RequestConfigBuilder.readRetry(builder);
        this.timeoutMs = RequestConfigBuilder.readTimeoutMs(builder);
        this.maxRetries = RequestConfigBuilder.readMaxRetries(builder);
        this.followRedirects = RequestConfigBuilder.readFollowRedirects(builder);
        this.priority = RequestConfigBuilder.readPriority(builder);
        this.retry = RequestConfigBuilder.readCallback(builder);
        this.cancelable = RequestConfigBuilder.readCancelable(builder);
    }

    public int getPriority() {
        return priority;
    }

    @Deprecated
    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public RequestCallback getCallback() {
        return retry;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public boolean shouldRetry() {
        return retryOnFail;
    }

    public final boolean isCancelable() {
        return cancelable;
    }

    public static final class RequestConfigBuilder {
        private boolean retry = false;
        /**
         * A setter that is never called leaves its default: no retry, timeout -1, zero retries, no
         * redirects, priority 1, not cancelable, and a null callback.
         */
        private int timeoutMs = -1;
        private int maxRetries = 0;
        private RequestCallback callback;
        private boolean followRedirects = false;
        private int priority = 1;
        private boolean cancelable = false;

        /**
         * These static readers are what the RequestConfig constructor uses to copy each builder
         * field.
         */
        static int readPriority(RequestConfigBuilder builder) {
            return builder.priority;
        }

        static int readTimeoutMs(RequestConfigBuilder builder) {
            return builder.timeoutMs;
        }

        static int readMaxRetries(RequestConfigBuilder builder) {
            return builder.maxRetries;
        }

        static RequestCallback readCallback(RequestConfigBuilder builder) {
            return builder.callback;
        }

        static boolean readFollowRedirects(RequestConfigBuilder builder) {
            return builder.followRedirects;
        }

        static boolean readRetry(RequestConfigBuilder builder) {
            return builder.retry;
        }

        static boolean readCancelable(RequestConfigBuilder builder) {
            return builder.cancelable;
        }

        /**
         * Each call takes a fresh snapshot, so one builder can produce several configs with
         * different settings.
         */
        public RequestConfig build() {
            return new RequestConfig(this, null);
        }

        /**
         * None of the setters checks its value, so any int, including zero or negative, is stored
         * as given.
         */
        public RequestConfigBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        @Deprecated
        public RequestConfigBuilder setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public RequestConfigBuilder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public RequestConfigBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public RequestConfigBuilder setFollowRedirects(boolean followRedirects) {
            this.followRedirects = followRedirects;
            return this;
        }

        public RequestConfigBuilder setRetry(boolean retry) {
            this.retry = retry;
            return this;
        }

        /**
         * Null is accepted, and getCallback on the built config then returns null.
         */
        public RequestConfigBuilder setCallback(RequestCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}

// Stand-in for the Facebook SDK's FacebookRequestError (the real SDK needs its manifest-merged init provider, app-id resources and AARs this aapt build cannot link).
package com.facebook;

/** Why a Graph request failed, and what kind of failure it is. */
public final class FacebookRequestError {
    public enum Category {
        LOGIN_RECOVERABLE,
        OTHER,
        TRANSIENT
    }

    private final Category category;
    private final String errorMessage;

    FacebookRequestError(Category category, String errorMessage) {
        this.category = category;
        this.errorMessage = errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

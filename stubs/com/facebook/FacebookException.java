// Stand-in for the Facebook SDK's FacebookException (the real SDK needs its manifest-merged init provider, app-id resources and AARs this aapt build cannot link).
package com.facebook;

/** A failure of the Facebook SDK. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

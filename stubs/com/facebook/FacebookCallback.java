// Stand-in for the Facebook SDK's FacebookCallback (the real SDK needs its manifest-merged init provider, app-id resources and AARs this aapt build cannot link).
package com.facebook;

/** The outcome of a Facebook operation such as login. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

// Stand-in for the Facebook SDK's AccessToken (the real SDK needs its manifest-merged init provider, app-id resources and AARs this aapt build cannot link): no Facebook login happens, so there is never a current token.
package com.facebook;

/** A Facebook access token; none is ever issued here. */
public final class AccessToken {
    private AccessToken() {
    }

    /** The signed-in user's token: always null, as nobody can sign in with Facebook here. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}

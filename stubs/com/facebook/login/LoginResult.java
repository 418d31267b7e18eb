// Stand-in for the Facebook SDK's login.LoginResult (the real SDK needs its manifest-merged init provider, app-id resources and AARs this aapt build cannot link).
package com.facebook.login;

import com.facebook.AccessToken;

/** A successful Facebook login; the stand-in never makes one. */
public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}

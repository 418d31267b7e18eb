// Stand-in for the Facebook SDK's login.LoginManager (the real SDK needs its manifest-merged init provider, app-id resources and AARs this aapt build cannot link): Facebook login always fails.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;

import java.util.Collection;

/**
 * Starts Facebook logins. Neither the Facebook app nor its web login is reachable here, so every
 * attempt ends, on the main thread, in the registered callback's onError.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps only the latest callback and ignores callbackManager, which the SDK registers it with.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        fail();
    }

    public void resolveError(Activity activity, GraphResponse response) {
        fail();
    }

    /**
     * Does nothing, unlike the SDK, which clears the current token.
     */
    public void logOut() {
    }

    private void fail() {
        FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    target.onError(new FacebookException("Facebook login is not available in this build")));
        }
    }
}

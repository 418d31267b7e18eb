// Stand-in for Google Play services' GoogleSignInClient (play-services-auth is served by no registry reachable here): nobody gets signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The client for Google sign-in. Without Play services no account can be had: a silent sign-in
 * fails with SIGN_IN_REQUIRED, the sign-in intent leads to no account, and sign-out succeeds.
 */
public class GoogleSignInClient {
    /** The action of the intent {@link #getSignInIntent()} returns. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    /**
     * The options are stored but never read here, while the Play services client shapes its
     * sign-in request by them.
     */
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign in required")));
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}

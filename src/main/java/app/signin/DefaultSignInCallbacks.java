/*
 * Sign-in callbacks that accept the result and ignore it.
 */
package app.signin;

import com.google.android.gms.signin.internal.zak;

public class DefaultSignInCallbacks extends SignInCallbacksStub {
    @Override
    public void onResult(zak result) {
    }
}

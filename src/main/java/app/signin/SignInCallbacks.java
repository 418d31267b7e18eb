/*
 * Binder interface that receives a sign-in result as a zak.
 */
package app.signin;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {
    void onResult(zak result);
}

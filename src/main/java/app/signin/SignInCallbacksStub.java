/*
 * Binder stub for the ISignInCallbacks descriptor; subclasses supply onResult. For each recognized
 * code (3, 4, 6, 7, 8, 9) it unmarshals the parcelables that code carries, writes a no-exception
 * reply and returns true. Unrecognized codes return false without touching reply.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import ipc.BinderStub;
import ipc.ParcelCodec;

public abstract class SignInCallbacksStub extends BinderStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Only code 8 is delivered; the other callbacks are read and ignored
    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Code 3 carries a ConnectionResult then a zaa, and code 7 carries a Status then a
        // GoogleSignInAccount, so the reads follow that order.
        switch (code) {
            default:
                return false;
            case 3:
                ParcelCodec.createParcelable(data, ConnectionResult.CREATOR);
                ParcelCodec.createParcelable(data, zaa.CREATOR);
                break;
            case 4:
            case 6:
                ParcelCodec.createParcelable(data, Status.CREATOR);
                break;
            case 7:
                ParcelCodec.createParcelable(data, Status.CREATOR);
                ParcelCodec.createParcelable(data, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                onResult(ParcelCodec.createParcelable(data, zak.CREATOR));
                break;
            case 9:
                ParcelCodec.createParcelable(data, zag.CREATOR);
        }

        reply.writeNoException();
        return true;
    }
}

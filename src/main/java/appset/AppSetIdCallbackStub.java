/*
 * Decodes incoming callback transactions and forwards them to onResult.
 */
package appset;

import android.os.Parcel;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

public abstract class AppSetIdCallbackStub extends AppSetCallbackStubBase implements AppSetIdCallback {

    public AppSetIdCallbackStub() {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        // Only code 1 is handled. Parcel reads are sequential, so Status must be read before zzc.
        onResult(ParcelUtil.readTypedObject(data, Status.CREATOR), ParcelUtil.readTypedObject(data, zzc.CREATOR));
        return true;
    }
}

/*
 * Client-side proxy that turns each AdvertisingIdService call into one binder transaction. Each
 * method gets a request parcel already stamped with the interface token from the base class, sends
 * it under a fixed method code, reads a single value from the reply and then recycles the reply.
 * The base class recycles the request itself, so each method here only owns the reply.
 */
package app.ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends BaseIdentifierProxy implements AdvertisingIdService {

    AdvertisingIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean setAdTrackingOptOut(boolean flag) throws RemoteException {
        Parcel data = this.obtainRequestParcel();
        LoginRequest.writeBoolean(data, true);
        // Transaction code 2. The reply comes back unrecycled from transactAndRead, so it has to
        // be recycled here after its boolean is read.
        Parcel reply = this.transactAndRead(2, data);
        boolean result = LoginRequest.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isAdTrackingLimited() throws RemoteException {
        Parcel requestParcel = this.obtainRequestParcel();
        // Code 6 sends nothing beyond the interface token.
        Parcel replyParcel = this.transactAndRead(6, requestParcel);
        boolean flag = LoginRequest.readBoolean(replyParcel);

        replyParcel.recycle();
        return flag;
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel requestParcel = this.obtainRequestParcel();
        // Code 1. The ID is read as the reply's string.
        Parcel replyParcel = this.transactAndRead(1, requestParcel);

        String advertisingId = replyParcel.readString();
        replyParcel.recycle();
        return advertisingId;
    }
}

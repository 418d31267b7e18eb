/*
 * Shared plumbing for binder proxies. It holds the remote binder and an interface descriptor,
 * builds request parcels headed by that descriptor, and runs blocking transactions whose reply
 * parcel passes to the caller, who must recycle it.
 */
package app.ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseIdentifierProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected BaseIdentifierProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /**
     * The request parcel is always recycled. On a RuntimeException, such as a remote failure
     * rethrown by readException, the reply is recycled before the exception is rethrown; on
     * success the reply is returned still open.
     */
    protected final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            // Flags 0 makes this a two-way call that waits for the reply.
            this.binder.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException exception) {
            reply.recycle();
            throw exception;
        } finally {
            data.recycle();
        }

        return reply;
    }
}

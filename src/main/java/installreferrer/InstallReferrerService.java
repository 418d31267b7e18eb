/*
 * Binder interface for asking the install-referrer service for a referrer Bundle. Stub.asInterface
 * turns an IBinder into an InstallReferrerService, and its Proxy marshals each call into a
 * transaction on that binder.
 */
package installreferrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {

    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements InstallReferrerService {
        /**
         * A null binder gives null, and an implementation in the same process is returned directly
         * with no parceling. Any other binder is wrapped in a Proxy.
         */
        public static InstallReferrerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (localInterface != null && localInterface instanceof InstallReferrerService) {
                return (InstallReferrerService) localInterface;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements InstallReferrerService {

            private IBinder remote;
            Proxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    // A leading int says whether a Bundle follows, written as 1 and then the
                    // bundle, or just 0. The reply is read with the same convention.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Transaction code 1 selects this method, and readException rethrows an
                    // exception written by the remote side before the result is read.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}

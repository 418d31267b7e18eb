/*
 * Turns a raw IBinder into an AdvertisingIdService. It prefers an implementation in the same
 * process, registered under the service descriptor, and otherwise wraps the binder in an
 * AdvertisingIdServiceProxy.
 */
package app.ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdServiceStub extends ParcelableStub implements AdvertisingIdService {

    public static AdvertisingIdService asInterface(IBinder binder) {
        // A null binder yields null rather than a proxy.
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return (localInterface instanceof AdvertisingIdService) ? (AdvertisingIdService) localInterface : new AdvertisingIdServiceProxy(binder);
    }
}

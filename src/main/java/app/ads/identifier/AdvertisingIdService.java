/*
 * Declares the binder interface for a remote advertising-ID service: reading the ID, checking the
 * limit-tracking flag and setting opt-out.
 */
package app.ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {

    boolean setAdTrackingOptOut(boolean flag) throws RemoteException;

    boolean isAdTrackingLimited() throws RemoteException;

    String getAdvertisingId() throws RemoteException;
}

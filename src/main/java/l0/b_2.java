/*
 * Implements a Binder interface registered under the descriptor
 * android.support.customtabs.ICustomTabsService, with a service-side stub and a client-side proxy.
 * The stub a_2 attaches itself under that descriptor. In onTransact it turns each transaction code
 * into a call to one of the eleven methods declared at the end, then writes a no-exception marker
 * and the result into the reply. t0 returns the local object when the binder lives in this process
 * and otherwise wraps it in the proxy a_3. The proxy's m6, u3, S3 and Y2 write the interface token
 * and arguments into a Parcel and send them with the code the stub switches on. For every code,
 * the proxy's write order and the stub's read order must match exactly.
 */
package l0;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface b_2 extends IInterface {
    /**
     * Service-side base class: a concrete subclass supplies the method bodies, and this class only
     * routes incoming transactions to them.
     */
    abstract class a_2 extends Binder implements b_2 {

        /**
         * Client-side proxy around the remote binder s; each marshaling method sends a synchronous
         * transaction and decodes the reply.
         */
        private static class a_3 implements b_2 {
            private IBinder s;

            /**
             * When non-null, this object, read through w0, takes the call whenever transact
             * returns false, and the reply is then not read.
             */
            public static b_2 t;

            a_3(IBinder s) {
                this.s = s;
            }

            @Override
            public IBinder asBinder() {
                return s;
            }

            /**
             * Sent as code 3: the token, then the callback's binder or null. Stub case 3 reads the
             * binder and returns the boolean as an int, where nonzero means true.
             */
            @Override
            public boolean m6(l0.a_2 callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token goes first because every numbered stub case calls enforceInterface
                    // on it before reading any argument.
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeStrongBinder(callback != null? callback.asBinder() : null);

                    // Flags 0 makes the call synchronous, so _reply holds the stub's answer when
                    // transact returns.
                    boolean _status = s.transact(3, _data, _reply, 0);
                    if (!_status && w0() != null) {
                        return w0().m6(callback);
                    }

                    // Rethrows an exception the remote side wrote in place of writeNoException. It
                    // must come before readInt because the stub writes that marker ahead of the
                    // result.
                    _reply.readException();
                    boolean _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    // Both parcels are recycled on every exit, including the fallback return and
                    // thrown exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean u3(long flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeLong(flags);
                    boolean _status = s.transact(2, _data, _reply, 0);

                    // Same fallback as in m6: taken only when transact returns false and w0 is
                    // non-null.
                    if (!_status && b_2.a_2.w0() != null) {
                        return b_2.a_2.w0().u3(flags);
                    }

                    _reply.readException();
                    boolean _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean S3(l0.a_2 sessionToken, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeStrongBinder(sessionToken != null ? sessionToken.asBinder() : null);
                    boolean _result;

                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = s.transact(10, _data, _reply, 0);

                    if (!_status && b_2.a_2.w0() != null) {
                        return b_2.a_2.w0().S3(sessionToken, bundle);
                    }

                    _reply.readException();
                    _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean Y2(l0.a_2 sessionToken, Uri url, Bundle bundle, List<Bundle> otherLikelyBundles) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeStrongBinder(sessionToken != null ? sessionToken.asBinder() : null);
                    boolean _result;

                    if (url != null) {
                        _data.writeInt(1);
                        url.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // A null list is written as length -1, which createTypedArrayList in case 4
                    // reads back as null.
                    _data.writeTypedList(otherLikelyBundles);

                    boolean _status = s.transact(4, _data, _reply, 0);

                    if (!_status && b_2.a_2.w0() != null) {
                        return b_2.a_2.w0().Y2(sessionToken, url, bundle, otherLikelyBundles);
                    }

                    _reply.readException();
                    _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int P0(l0.a_2 callback, String text, Bundle bundle) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean R6(l0.a_2 callback, Uri uri) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean o7(l0.a_2 callback, Bundle bundle) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Bundle O2(String name, Bundle bundle) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean K3(l0.a_2 callback, Uri uri, int value, Bundle bundle) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean M0(l0.a_2 callback, Uri uri, Bundle bundle) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean Y0(l0.a_2 callback, int value, Uri uri, Bundle bundle) {
                throw new UnsupportedOperationException();
            }
        }


        /**
         * Must equal the token the proxy writes, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

        public a_2() {
            // Registering here lets queryLocalInterface in t0 return this object directly to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static b_2 t0(IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof b_2) {
                return (b_2) iin;
            }
            // Any other binder gets a new a_3 proxy on each call.
            return new a_3(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns the shared a_3.t that the proxies use as their fallback.
         */
        public static b_2 w0() {
            return a_3.t;
        }

        /**
         * Every numbered case first calls enforceInterface, which throws SecurityException when
         * the caller's token differs from DESCRIPTOR. Each case then returns true to mark the
         * transaction handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard interface query with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // The raw binder is passed through l0.a_2.a_3.t0 before m6 is called, and the
                    // result goes back as 1 or 0.
                    boolean newSession = m6(l0.a_2.a_3.t0(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(newSession ? 1: 0);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    l0.a_2 _arg0 = l0.a_2.a_3.t0(data.readStrongBinder());
                    boolean _arg1;
                    Uri _arg2;

                    // Each nullable argument is preceded by an int: nonzero means the object's
                    // contents follow and are read with its CREATOR.
                    if (data.readInt() != 0) {
                        _arg2 =Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }

                    Bundle _arg3;
                    if (data.readInt() != 0) {
                        _arg3 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 =null;
                    }

                    List<Bundle> _arg4 = data.createTypedArrayList(Bundle.CREATOR);
                    _arg1 = Y2(_arg0, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(_arg1 ? 1 : 0);
                    return true;
                }
                // Case 5 carries no binder: a string, then an optional Bundle. The returned Bundle
                // is written with the same presence flag, and PARCELABLE_WRITE_RETURN_VALUE marks
                // it as a return value.
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    Bundle _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    Bundle _result = O2(_arg0, _arg1);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg02 = data.readLong();
                    boolean _result2 = u3(_arg02);
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    l0.a_2 _arg0 = l0.a_2.a_3.t0(data.readStrongBinder());
                    Bundle _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    }  else {
                        _arg1 = null;
                    }
                    boolean _result3 = o7(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result3 ? 1 : 0);
                    return  true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    l0.a_2 _arg0 = l0.a_2.a_3.t0(data.readStrongBinder());
                    Uri _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    boolean _result4 =R6(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result4 ? 1 : 0);
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    l0.a_2 _arg0 = l0.a_2.a_3.t0(data.readStrongBinder());
                    String _arg1 = data.readString();
                    Bundle _arg2;
                    if (data.readInt() != 0 ) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    // P0 returns an int, which is written to the reply as it is rather than as 1
                    // or 0.
                    int _result5 = P0(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result5);
                    return true;
                }
                // Case 9 reads binder, int, Uri and Bundle in that order, and converts the binder
                // only when calling Y0.
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _arg0 = data.readStrongBinder();
                    int _arg1 = data.readInt();
                    Uri _arg2;
                    if (data.readInt() != 0) {
                        _arg2 = Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    Bundle _arg3;
                    if (data.readInt() != 0) {
                        _arg3 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    boolean _result6 = Y0(l0.a_2.a_3.t0(_arg0), _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result6 ? 1 : 0);
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    l0.a_2 _arg0 = l0.a_2.a_3.t0(data.readStrongBinder());
                    Bundle _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    boolean _result7 = S3(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result7 ? 1 : 0);
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    l0.a_2 _arg0 = l0.a_2.a_3.t0(data.readStrongBinder());
                    Uri _arg1;
                    Bundle _arg2;
                    if (data.readInt() != 0) {
                        _arg1 = Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    if (data.readInt() != 0) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    boolean _result8 = M0(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result8 ? 1 : 0);
                    return true;
                }
                // Unlike case 9, the Uri comes before the int here: the parcel holds binder, Uri,
                // int, Bundle, and K3 receives them in that order.
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    l0.a_2 _arg0 = l0.a_2.a_3.t0(data.readStrongBinder());
                    Uri _arg1;
                    Bundle _arg3;
                    if (data.readInt() != 0) {
                        _arg1 = Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }

                    int _arg2 = data.readInt();
                    if (data.readInt() != 0) {
                        _arg3 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    boolean _result9 = K3(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result9 ? 1 : 0);
                    return true;
                }
                default:
                    // Other codes go to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);

            }
        }
    }

    /**
     * Argument orders here match the stub's reads: Y0 takes the int before the Uri, while K3 takes
     * the Uri before the int.
     */
    boolean m6(l0.a_2 callback) throws RemoteException;
    boolean u3(long flags) throws RemoteException;
    boolean S3(l0.a_2 callback, Bundle bundle) throws RemoteException;
    boolean Y2(l0.a_2 callback, Uri uri, Bundle bundle, List<Bundle> bundles) throws RemoteException;
    int P0(l0.a_2 callback, String text, Bundle bundle);
    boolean R6(l0.a_2 callback, Uri uri);
    boolean o7(l0.a_2 callback, Bundle bundle);
    Bundle O2(String name, Bundle bundle);
    boolean K3(l0.a_2 callback, Uri uri, int value, Bundle bundle);
    boolean M0(l0.a_2 callback, Uri uri, Bundle bundle);
    boolean Y0(l0.a_2 callback, int value, Uri uri, Bundle bundle);
}

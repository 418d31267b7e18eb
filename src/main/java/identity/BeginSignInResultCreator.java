/*
 * Rebuilds a BeginSignInResult from a safe-parcel by walking field headers until the data position
 * reaches end. The value read by o is kept when v(header) is 1, every other header is passed to K,
 * and u is finally called with end.
 */
package identity;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BeginSignInResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.L(parcel);
        PendingIntent pendingIntent = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            if (SafeParcelReader.v(header) != 1) {
                SafeParcelReader.K(parcel, header);
            } else {
                pendingIntent = SafeParcelReader.o(parcel, header, PendingIntent.CREATOR);
            }
        }
        SafeParcelReader.u(parcel, end);
        // If no field matched 1, the result holds a null PendingIntent, and a repeated field keeps
        // the last one read.
        return new BeginSignInResult(pendingIntent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BeginSignInResult[size];
    }
}

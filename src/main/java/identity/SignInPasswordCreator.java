/*
 * Rebuilds a SignInPassword from a safe-parcel by walking field headers until the data position
 * reaches end. When v(header) is 1 the string from p becomes the id, when it is 2 it becomes the
 * password, and any other header goes to K.
 */
package identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SignInPassword;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInPasswordCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.L(parcel);
        String id = null;
        String password = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            int fieldId = SafeParcelReader.v(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.K(parcel, header);
                } else {
                    password = SafeParcelReader.p(parcel, header);
                }
            }else {
               id = SafeParcelReader.p(parcel, header);
            }
        }
        SafeParcelReader.u(parcel, end);
        // A field absent from the parcel leaves its value null, and a repeated field keeps the
        // last one read.
        return new SignInPassword(id, password);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInPassword[size];
    }
}

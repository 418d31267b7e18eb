/*
 * Rebuilds an IdToken from a safe-parcel. It walks the field headers up to the end position, keeps
 * field 1 as the account type and field 2 as the token string, and builds the object from whatever
 * it found.
 */
package app.auth.token;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.IdToken;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator for {@link IdToken}.
 */
public final class IdTokenCreator implements Parcelable.Creator<IdToken> {
    /**
     * Reads an {@link IdToken} from the given {@link Parcel}.
     * @param in {@link Parcel} to be read from
     * @return A {@link IdToken} object
     */
    @Override
    public final IdToken createFromParcel(Parcel in) {
        int size = SafeParcelReader.L(in);
        // A field missing from the parcel leaves its variable null, so IdToken can receive null
        // for either argument.
        String accountType = null;
        String idToken = null;

        // Because the loop compares the parcel position against size, size acts as an absolute end
        // position, not a length.
        while (in.dataPosition() < size) {
            int header = SafeParcelReader.C(in);

            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    accountType = SafeParcelReader.createString(in, header);
                    break;
                case 2:
                    idToken = SafeParcelReader.createString(in, header);
                    break;
                default:
                    SafeParcelReader.K(in, header);
                    break;
            }
        }
        SafeParcelReader.u(in, size);
        return new IdToken(accountType, idToken);
    }

    /**
     * Returns array for {@link IdToken}.
     * @param size Size of array
     * @return array for {@link IdToken}
     */
    @Override
    public final IdToken[] newArray(int size) {
        return new IdToken[size];
    }
}

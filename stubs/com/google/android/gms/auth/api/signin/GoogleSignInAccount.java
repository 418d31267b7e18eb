// Stand-in for Google Play services' GoogleSignInAccount (play-services-auth is served by no registry reachable here).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signed-in Google account. The sign-in stand-in never signs anyone in, so the app never gets
 * one from it; the class is here for the types and the parcel creator.
 */
public class GoogleSignInAccount implements Parcelable {
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(String displayName, String email, Uri photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three plain fields are written in order, while the Play services class writes the safe
        // parcel layout, so parcels from one cannot be read by the other.
        dest.writeString(displayName);
        dest.writeString(email);
        dest.writeTypedObject(photoUrl, flags);
    }

    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR = new Parcelable.Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel source) {
            String name = source.readString();
            String mail = source.readString();
            return new GoogleSignInAccount(name, mail, source.readTypedObject(Uri.CREATOR));
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}

// Stand-in for Google Play services' common.ConnectionResult (play-services-base is served by no registry reachable here).
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/** The outcome of connecting to Play services: an error code, a resolution intent and a message. */
public final class ConnectionResult implements Parcelable {
    public static final int SUCCESS = 0;

    private final int errorCode;
    private final PendingIntent resolution;
    private final String errorMessage;

    public ConnectionResult(int errorCode) {
        this(errorCode, null, null);
    }

    public ConnectionResult(int errorCode, PendingIntent resolution, String errorMessage) {
        this.errorCode = errorCode;
        this.resolution = resolution;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public PendingIntent getResolution() {
        return resolution;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as a plain int, typed object and string in that order, while the Play
        // services class writes the safe parcel layout, so parcels made by one cannot be read by
        // the other.
        dest.writeInt(errorCode);
        dest.writeTypedObject(resolution, flags);
        dest.writeString(errorMessage);
    }

    public static final Parcelable.Creator<ConnectionResult> CREATOR = new Parcelable.Creator<ConnectionResult>() {
        @Override
        public ConnectionResult createFromParcel(Parcel source) {
            int code = source.readInt();
            PendingIntent intent = source.readTypedObject(PendingIntent.CREATOR);
            return new ConnectionResult(code, intent, source.readString());
        }

        @Override
        public ConnectionResult[] newArray(int size) {
            return new ConnectionResult[size];
        }
    };
}

/*
 * Holds up to three optional integer keys and a label, and carries the keys across Android
 * Parcels. Each key is written as a presence byte and then, only when it is present, its int. The
 * Parcel constructor reads them back in the same first, second, third order, so the two methods
 * must change together. clone builds a new instance holding the three key values.
 */
package melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData;

import android.os.Parcel;
import android.os.Parcelable;

public class MBkTaSettingDataKeyRecorder implements Parcelable {
    /**
     * A null slot means no key is recorded, and writeToParcel encodes it as a single zero byte.
     */
    public Integer firstKey = null;
    public Integer secondKey = null;
    public Integer thirdKey = null;

    public String label = null;

    public MBkTaSettingDataKeyRecorder() {}

    @Override
    public MBkTaSettingDataKeyRecorder clone() {
        MBkTaSettingDataKeyRecorder clone = new MBkTaSettingDataKeyRecorder();
        clone.firstKey = this.firstKey;
        clone.secondKey = this.secondKey;
        clone.thirdKey = this.thirdKey;
        return clone;
    }

    /**
     * Reads must mirror writeToParcel exactly. For each key, a 0 byte gives null and any other
     * byte is followed by an int. For example, bytes 1,5 then 0 then 1,9 give keys 5, null and 9.
     */
    protected MBkTaSettingDataKeyRecorder(Parcel in) {
        if (in.readByte() == 0) {
            firstKey = null;
        } else {
            firstKey = in.readInt();
        }
        if (in.readByte() == 0) {
            secondKey = null;
        } else {
            secondKey = in.readInt();
        }
        if (in.readByte() == 0) {
            thirdKey = null;
        } else {
            thirdKey = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (firstKey == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(firstKey);
        }
        if (secondKey == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(secondKey);
        }
        if (thirdKey == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(thirdKey);
        }
    }

    public static final Creator<MBkTaSettingDataKeyRecorder> CREATOR = new Creator<MBkTaSettingDataKeyRecorder>() {
        @Override
        public MBkTaSettingDataKeyRecorder createFromParcel(Parcel in) {
            return new MBkTaSettingDataKeyRecorder(in);
        }

        @Override
        public MBkTaSettingDataKeyRecorder[] newArray(int size) {
            return new MBkTaSettingDataKeyRecorder[size];
        }
    };
}

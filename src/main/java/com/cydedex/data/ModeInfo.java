package com.cydedex.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One scene mode of the user's list: its type (0 away, 1 home, 2 sleep, others the user's own)
 * and name. Two are equal when both match.
 */
public class ModeInfo implements Parcelable {

    public int mode_type;
    public String mode_name;

    public ModeInfo(int modeType, String modeName) {
        mode_type = modeType;
        mode_name = modeName;
    }

    public static ModeInfo fromJson(JSONObject json) {
        return new ModeInfo(json.optInt("mode_type"), json.optString("mode_name"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModeInfo && ((ModeInfo) o).mode_type == mode_type
                && String.valueOf(mode_name).equals(((ModeInfo) o).mode_name);
    }

    @Override
    public int hashCode() {
        return mode_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode_type);
        dest.writeString(mode_name);
    }

    public static final Creator<ModeInfo> CREATOR = new Creator<ModeInfo>() {
        @Override
        public ModeInfo createFromParcel(Parcel in) {
            return new ModeInfo(in.readInt(), in.readString());
        }

        @Override
        public ModeInfo[] newArray(int size) {
            return new ModeInfo[size];
        }
    };

    public ModeInfo() {
    }

    /** True for the hub's active mode. */
    public boolean isSelect;
}

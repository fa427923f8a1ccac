/*
 * Carries one device's switches for a scene mode between Android components as a Parcelable.
 * writeToParcel writes the name first and then all nine ints as one array. The private Parcel
 * constructor reads them back in that same order, so the two must change together.
 */
package com.cydedex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How one device behaves in a scene mode. Each switch is 1 (turn on), 0 (turn off) or another
 * value (no change; -1 also hides the row).
 */
public class PushAlarmItem implements Parcelable {

    public String device_name = "";
    public int device_type;
    public int is_owner;
    public int is_passive;
    public int device_on;
    public int use_on;
    public int light_switch;
    public int motion_detection;
    public int alarm_push;
    public int share_on;

    public PushAlarmItem() {
    }

    /**
     * Index i here must match position i in writeToParcel's array, e.g. index 3 is device_on in
     * both. An array shorter than nine throws, and extra values are left unread.
     */
    private PushAlarmItem(Parcel in) {
        device_name = in.readString();
        int[] values = in.createIntArray();
        device_type = values[0];
        is_owner = values[1];
        is_passive = values[2];
        device_on = values[3];
        use_on = values[4];
        light_switch = values[5];
        motion_detection = values[6];
        alarm_push = values[7];
        share_on = values[8];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device_name);
        // The array order fixes the indexes the constructor reads, so a new int field must go at
        // the same place in both.
        dest.writeIntArray(new int[] {device_type, is_owner, is_passive, device_on, use_on, light_switch,
                motion_detection, alarm_push, share_on});
    }

    public static final Creator<PushAlarmItem> CREATOR = new Creator<PushAlarmItem>() {
        @Override
        public PushAlarmItem createFromParcel(Parcel in) {
            return new PushAlarmItem(in);
        }

        @Override
        public PushAlarmItem[] newArray(int size) {
            return new PushAlarmItem[size];
        }
    };
}

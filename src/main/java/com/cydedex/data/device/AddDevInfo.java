package com.cydedex.data.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A device found on the LAN, as it answered a search: its id, where it listens, its model and
 * how many channels it has.
 */
public class AddDevInfo implements Serializable, Parcelable {

    public String device_id;
    public String ip;
    public int port;
    /** The product model (SKU). */
    public String devModel;
    public int channel_count;

    /** The device's type as the cloud numbers it (1: a hub or recorder kit). */
    public int devType;
    public String devPicUrl;
    public String physical_id;
    public int trial_duration;
    /** 1 for a device of the new cloud platform. */
    public int isNewPlatformDevice = 1;
    public String version;
    /** 0: nobody holds the device; 1: it is bound to an account. */
    public int bind_status;

    public AddDevInfo() {
    }

    public AddDevInfo(String deviceId, int devType, String devPicUrl) {
        this.device_id = deviceId;
        this.devType = devType;
        this.devPicUrl = devPicUrl;
    }

    public AddDevInfo(String deviceId, int devType, String devPicUrl, String physicalId, int trialDuration) {
        this(deviceId, devType, devPicUrl);
        this.physical_id = physicalId;
        this.trial_duration = trialDuration;
    }

    public boolean hasBind() {
        return bind_status != 0;
    }

    public boolean notBindByAny() {
        return bind_status == 0;
    }

    /** A recorder of several cameras (the hub of a kit). */
    public boolean isNvr() {
        return devType == 1;
    }

    public boolean isDvr() {
        return devType == 2;
    }

    /** The hub among the user's devices as a device to add accessories to; null for other devices. */
    public static AddDevInfo createHubDevInfoFromDeviceItem(DeviceItem item) {
        if (item == null || item.type() != 30 || !item.isOwned()) return null;
        AddDevInfo info = new AddDevInfo(item.physical_id, item.type(), com.cydedex.net.DeviceModelUtil.getModelImage(item.device_model));
        info.isNewPlatformDevice = item.isNewPlatformDevice() ? 1 : 0;
        info.version = item.device_version;
        info.bind_status = 1;
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(this);
    }

    public static final Creator<AddDevInfo> CREATOR = new Creator<AddDevInfo>() {
        @Override
        public AddDevInfo createFromParcel(Parcel in) {
            return (AddDevInfo) in.readSerializable();
        }

        @Override
        public AddDevInfo[] newArray(int size) {
            return new AddDevInfo[size];
        }
    };

    /** The device's network MAC, when its answer gave one. */
    public String device_mac;

    /** The picture of the device's model, a path on the image host. */
    public String iconUrl() {
        return com.cydedex.net.DeviceModelUtil.getModelImage(devModel);
    }
}

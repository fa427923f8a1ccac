/*
 * Holds one hub's record as plain fields that can be serialized whole. A new instance starts with
 * every text field at "", the phone list as an empty array, and the camera, iSC3 and sensor
 * collections as empty thread-safe queues, so it hands out no null until a setter stores one. Most
 * setters take an ignored tag before the value, while setCameraList and setiSC3List take the value
 * alone. fromDevice builds a partial record from a device entry, filling only the ID, name and
 * firmware.
 */
package com.cydedex.user;

import java.io.Serializable;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One IPU (hub) as the app knows it: identity, versions, place and settings, with its cameras and
 * iSC3 devices. Text fields start as "". Each setter takes the caller's tag first; the tag is not
 * used.
 */
public class IpuInfo implements Serializable {

    /**
     * Fixed at 1, so instances serialized earlier still read back after compatible field changes;
     * changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The default is "" rather than null, so callers can compare or call isEmpty on a fresh record
     * without a null check.
     */
    private String ipuID = "";
    private String homeID = "";
    private String ip = "";
    private String ipuname = "";
    private String address = "";
    private String enr = "";
    private String firmwareVersion = "";
    private String hardwareVersion = "";
    private String productModel = "";
    private String productNum = "";
    private String latitude = "";
    private String longitude = "";
    private String locking = "";
    private String panicStatus = "";
    /** The numbers the hub calls on an alarm. */
    private String[] phone = {};
    private String right = "";
    private String spectrum = "";
    private String ssid = "";
    private String timezone = "";
    private String timezoneDisplayName = "";
    private String unReadMessageNum = "";
    private String updateRate = "";
    private String updateStatus = "";
    private String workbegin = "";
    private String workend = "";
    /**
     * Kept apart from enr; nothing in this class sets one from the other.
     */
    private boolean hasEnr = false;
    /**
     * The element type is a wildcard, so callers can read elements but cannot add typed ones
     * through this reference, and a filled queue comes in through setCameraList.
     * LinkedBlockingQueue lets threads add and take at the same time.
     */
    private Queue<?> cameraList = new LinkedBlockingQueue<Object>();
    private Queue<Isc3Device> iSC3List = new LinkedBlockingQueue<Isc3Device>();

    public String getIpuID() {
        return ipuID;
    }

    /**
     * The tag is dropped and the value is stored as given, so passing null replaces the "" default
     * with null. The same holds for each tagged setter below.
     */
    public void setIpuID(String tag, String ipuID) {
        this.ipuID = ipuID;
    }

    public String getHomeID() {
        return homeID;
    }

    public void setHomeID(String tag, String homeID) {
        this.homeID = homeID;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String tag, String ip) {
        this.ip = ip;
    }

    public String getIpuname() {
        return ipuname;
    }

    public void setIpuname(String tag, String ipuname) {
        this.ipuname = ipuname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String tag, String address) {
        this.address = address;
    }

    public String getEnr() {
        return enr;
    }

    public void setEnr(String tag, String enr) {
        this.enr = enr;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String tag, String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String tag, String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String tag, String productModel) {
        this.productModel = productModel;
    }

    public String getProductNum() {
        return productNum;
    }

    public void setProductNum(String tag, String productNum) {
        this.productNum = productNum;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String tag, String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String tag, String longitude) {
        this.longitude = longitude;
    }

    public String getLocking() {
        return locking;
    }

    public void setLocking(String tag, String locking) {
        this.locking = locking;
    }

    public String getPanicStatus() {
        return panicStatus;
    }

    public void setPanicStatus(String tag, String panicStatus) {
        this.panicStatus = panicStatus;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its entries changes this record.
     */
    public String[] getPhone() {
        return phone;
    }

    /**
     * Keeps the caller's array reference, so later changes by the caller show here too.
     */
    public void setPhone(String tag, String[] phone) {
        this.phone = phone;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String tag, String right) {
        this.right = right;
    }

    public String getSpectrum() {
        return spectrum;
    }

    public void setSpectrum(String tag, String spectrum) {
        this.spectrum = spectrum;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String tag, String ssid) {
        this.ssid = ssid;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String tag, String timezone) {
        this.timezone = timezone;
    }

    public String getTimezoneDisplayName() {
        return timezoneDisplayName;
    }

    public void setTimezoneDisplayName(String tag, String timezoneDisplayName) {
        this.timezoneDisplayName = timezoneDisplayName;
    }

    public String getUnReadMessageNum() {
        return unReadMessageNum;
    }

    public void setUnReadMessageNum(String tag, String unReadMessageNum) {
        this.unReadMessageNum = unReadMessageNum;
    }

    public String getUpdateRate() {
        return updateRate;
    }

    public void setUpdateRate(String tag, String updateRate) {
        this.updateRate = updateRate;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String tag, String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getWorkbegin() {
        return workbegin;
    }

    public void setWorkbegin(String tag, String workbegin) {
        this.workbegin = workbegin;
    }

    public String getWorkend() {
        return workend;
    }

    public void setWorkend(String tag, String workend) {
        this.workend = workend;
    }

    public boolean isHasEnr() {
        return hasEnr;
    }

    public void setHasEnr(String tag, boolean hasEnr) {
        this.hasEnr = hasEnr;
    }

    /**
     * Hands out the live queue, so elements a caller adds or removes change this record.
     */
    public Queue<?> getCameraList() {
        return cameraList;
    }

    public void setCameraList(Queue<?> cameraList) {
        this.cameraList = cameraList;
    }

    public Queue<Isc3Device> getiSC3List() {
        return iSC3List;
    }

    public void setiSC3List(Queue<Isc3Device> iSC3List) {
        this.iSC3List = iSC3List;
    }

    /**
     * Created with each new record, so a fresh instance's getIpuLogo returns an object rather than
     * null.
     */
    private IpuLogo ipuLogo = new IpuLogo();
    private Queue<com.cydedex.core.sensor.ModeSensor> sensorQueue = new LinkedBlockingQueue<>();

    public IpuLogo getIpuLogo() {
        return ipuLogo;
    }

    /** The hub's sensors. */
    public Queue<com.cydedex.core.sensor.ModeSensor> getSensorQueue() {
        // Returns the live queue, as with the camera list, so changes made by callers show in this
        // record.
        return sensorQueue;
    }

    /** True when the hub already belongs to an account. */
    private boolean isBound;

    /**
     * False on a new record.
     */
    public boolean getIsBound() {
        return isBound;
    }

    /** The hub of a device record ("ISA" + hub ID): its ID, name and firmware. */
    public static IpuInfo fromDevice(com.cydedex.data.device.DeviceItem device) {
        // Expects device.physical_id to be non-null, since startsWith is called on it; every other
        // field keeps its default.
        IpuInfo ipu = new IpuInfo();
        // Strips a leading "ISA", so "ISA0042" gives "0042", and an ID without the prefix is kept
        // whole.
        ipu.ipuID = device.physical_id.startsWith("ISA") ? device.physical_id.substring(3) : device.physical_id;
        // Written to the fields directly, without going through the tagged setters.
        ipu.ipuname = device.device_name;
        ipu.firmwareVersion = device.device_version;
        return ipu;
    }
}

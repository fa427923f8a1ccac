package com.cydedex.user;

import java.io.Serializable;

/**
 * One iSC3 device: its own ID and the ID of the IPU (hub) it is linked to, "" when unlinked.
 */
public class Isc3Device implements Serializable {

    private static final long serialVersionUID = 1L;

    private String isc3Id = "";
    private String linkId = "";

    public String getIsc3Id() {
        return isc3Id;
    }

    public String getLinkId() {
        return linkId;
    }

    /** What a camera's LAN search answer tells: its address, type, model, version and file. */
    private String ip = "";
    private int deviceType;
    private String modelName = "";
    private String version = "";
    private String updateUrl = "";
    private String fileInfo = "";

    public void setIsc3Id(String isc3Id) {
        this.isc3Id = isc3Id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /** The camera's notes on its file; the tag is not used. */
    public void setFileInfo(String fileInfo, String tag) {
        this.fileInfo = fileInfo;
    }

    @Override
    public String toString() {
        return isc3Id + " " + modelName + " " + version + " at " + ip;
    }

    /** The camera's link state as last seen ("" unknown). */
    private String status = "";

    public void setStatus(String status) {
        this.status = status;
    }

    /** What a camera tells over USB while it is installed. */
    private String cameraMac;
    private String firmwareVersion;
    private String hardwareVersion;
    private String productModel;
    private String productType;
    private String registerCode;
    private String registerToken;

    public String getCameraMac() {
        return cameraMac;
    }

    public void setCameraMac(String cameraMac) {
        this.cameraMac = cameraMac;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /** The tag is not used. */
    public void setProductModel(String productModel, String tag) {
        this.productModel = productModel;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public void setRegisterToken(String registerToken) {
        this.registerToken = registerToken;
    }
}

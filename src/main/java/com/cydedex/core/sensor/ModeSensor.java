/*
 * Carries one sensor's settings for one scene mode as a plain Serializable bean: setters store
 * whatever they are given without checks, and getters hand back the stored value. A new object
 * starts with empty text, every switch at 0 (off) and an empty sound map, so a sensor read before
 * it is filled looks switched off everywhere. The sound map is serialized along with the other
 * fields.
 */
package com.cydedex.core.sensor;

import java.io.Serializable;

/**
 * A hub's sensor in one scene mode: whether it detects (and shows that option), and what its
 * alarm sets off on the hub (alarm, siren, log), in the cloud (alarm, log, message, push, SMS,
 * call, email) and on the cameras (alarm, log, notice, picture, tracking, video); 1 on, 0 off.
 * Sensor type 1 is a contact sensor, 2 a motion sensor.
 */
public class ModeSensor implements Serializable {

    /**
     * Text fields start as empty strings, so their getters return "" rather than null until a
     * setter stores null.
     */
    private String name = "";
    private String sensorID = "";
    private String mac = "";
    private int sensorType;
    private int detect;
    private int detect_display;
    /**
     * The hub's switches, like every switch below, hold 1 for on and 0 for off, but any int passed
     * to a setter is kept as given.
     */
    private int ipuAlarm;
    private int ipu_siren;
    private int ipu_log;
    private int cloud_alarm;
    private int cloud_call;
    private int cloud_email;
    private int cloud_log;
    private int cloud_msg;
    private int cloud_sms;
    private int cloud_push;
    /**
     * The camera switches, in the same 1 or 0 form as the hub and cloud ones.
     */
    private int isc_alarm;
    private int isc_log;
    private int isc_notic;
    private int isc_pic;
    private int isc_track;
    private int isc_video;

    public String getName() {
        return name;
    }

    public String getSensorID() {
        return sensorID;
    }

    public String getMac() {
        return mac;
    }

    public int getSensorType() {
        return sensorType;
    }

    public int getDetect() {
        return detect;
    }

    public int getDetect_display() {
        return detect_display;
    }

    public int getIpuAlarm() {
        return ipuAlarm;
    }

    public int getIpu_siren() {
        return ipu_siren;
    }

    public int getIpu_log() {
        return ipu_log;
    }

    public int getCloud_alarm() {
        return cloud_alarm;
    }

    public int getCloud_call() {
        return cloud_call;
    }

    public int getCloud_email() {
        return cloud_email;
    }

    public int getCloud_log() {
        return cloud_log;
    }

    public int getCloud_msg() {
        return cloud_msg;
    }

    public int getCloud_sms() {
        return cloud_sms;
    }

    public int getCloud_push() {
        return cloud_push;
    }

    /**
     * A null name is stored as is, after which getName returns null.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setSensorID(String sensorID) {
        this.sensorID = sensorID;
    }

    /**
     * No range check here, so a type other than 1 or 2 is kept unchanged.
     */
    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public void setDetect(int detect) {
        this.detect = detect;
    }

    public void setDetect_display(int detect_display) {
        this.detect_display = detect_display;
    }

    public void setIpuAlarm(int ipuAlarm) {
        this.ipuAlarm = ipuAlarm;
    }

    public void setIpu_siren(int ipu_siren) {
        this.ipu_siren = ipu_siren;
    }

    public void setIpu_log(int ipu_log) {
        this.ipu_log = ipu_log;
    }

    public void setCloud_alarm(int cloud_alarm) {
        this.cloud_alarm = cloud_alarm;
    }

    public void setCloud_call(int cloud_call) {
        this.cloud_call = cloud_call;
    }

    public void setCloud_email(int cloud_email) {
        this.cloud_email = cloud_email;
    }

    public void setCloud_log(int cloud_log) {
        this.cloud_log = cloud_log;
    }

    public void setCloud_msg(int cloud_msg) {
        this.cloud_msg = cloud_msg;
    }

    public void setCloud_sms(int cloud_sms) {
        this.cloud_sms = cloud_sms;
    }

    public void setCloud_push(int cloud_push) {
        this.cloud_push = cloud_push;
    }

    public void setIsc_alarm(int isc_alarm) {
        this.isc_alarm = isc_alarm;
    }

    public void setIsc_log(int isc_log) {
        this.isc_log = isc_log;
    }

    public void setIsc_notic(int isc_notic) {
        this.isc_notic = isc_notic;
    }

    public void setIsc_pic(int isc_pic) {
        this.isc_pic = isc_pic;
    }

    public void setIsc_track(int isc_track) {
        this.isc_track = isc_track;
    }

    public void setIsc_video(int isc_video) {
        this.isc_video = isc_video;
    }

    /** The siren's sounds by type (2 panic, 3 doorbell, 4 disarm): volume and active value. */
    private java.util.HashMap<Integer, java.util.ArrayList<String>> voice = new java.util.LinkedHashMap<>();

    /**
     * Returns the map itself, so a caller's puts and removes change this sensor's sounds. Being a
     * LinkedHashMap, it yields types in the order they were first put, e.g. 2, 3, 4 when filled in
     * that order.
     */
    public java.util.HashMap<Integer, java.util.ArrayList<String>> getVoice() {
        return voice;
    }
}

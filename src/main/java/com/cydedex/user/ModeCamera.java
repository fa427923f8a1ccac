/*
 * A plain holder of one camera's settings for a mode, serialized whole. Its detection values have
 * getters and most have setters, and the alarm action fields are written through setters. No
 * serialVersionUID is declared, so Java derives one from the class shape, and adding or removing a
 * field changes it.
 */
package com.cydedex.user;

import java.io.Serializable;

/**
 * A camera in one scene mode: its motion and sound detection (shown, sensitivity, trigger) and
 * what its alarm sets off on the hub, the camera and in the cloud; 1 on, 0 off.
 */
public class ModeCamera implements Serializable {

    /**
     * A new instance has name "", both triggers "" and every int 0, so all detection and actions
     * start off.
     */
    private String name = "";
    private int type;
    private int motionDisplayDetect;
    private int soundDisplayDetect;
    /**
     * Sensitivities are stored as given; no range is checked here.
     */
    private int motionSen;
    private int soundSen;
    private String motionTrigger = "";
    private String soundTrigger = "";
    /**
     * detect and detectDisplay are set independently, and nothing here keeps them equal.
     */
    private int detect;
    private int detectDisplay;
    /**
     * Each action flag accepts any int; 1 and 0 are the meanings, but a 2 would be stored as is.
     */
    private int ipuSiren;
    private int ipuLog;
    private int iscAlarm;
    private int iscLog;
    private int iscNotic;
    private int iscPic;
    private int iscTrack;
    private int iscVideo;
    private int cloudAlarm;
    private int cloudPush;
    private int cloudMsg;
    private int ipuAlarm;
    /**
     * Separate from ipuSiren and ipuLog, so setting one leaves the other unchanged.
     */
    private int sirenEnabled;
    private int logEnabled;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getMotionDisplayDetect() {
        return motionDisplayDetect;
    }

    public int getSoundDisplayDetect() {
        return soundDisplayDetect;
    }

    public int getMotionSen() {
        return motionSen;
    }

    public int getSoundSen() {
        return soundSen;
    }

    public String getMotionTrigger() {
        return motionTrigger;
    }

    public String getSoundTrigger() {
        return soundTrigger;
    }

    /**
     * Stores the text as given, including null, which replaces the "" default.
     */
    public void setMotionTrigger(String motionTrigger) {
        this.motionTrigger = motionTrigger;
    }

    public void setSoundTrigger(String soundTrigger) {
        this.soundTrigger = soundTrigger;
    }

    public void setMotionSen(int motionSen) {
        this.motionSen = motionSen;
    }

    public void setSoundSen(int soundSen) {
        this.soundSen = soundSen;
    }

    public void setDetect(int detect) {
        this.detect = detect;
    }

    public void setDetectDisplay(int detectDisplay) {
        this.detectDisplay = detectDisplay;
    }

    public void setIpuSiren(int ipuSiren) {
        this.ipuSiren = ipuSiren;
    }

    public void setIpuLog(int ipuLog) {
        this.ipuLog = ipuLog;
    }

    public void setIscAlarm(int iscAlarm) {
        this.iscAlarm = iscAlarm;
    }

    public void setIscLog(int iscLog) {
        this.iscLog = iscLog;
    }

    public void setIscNotic(int iscNotic) {
        this.iscNotic = iscNotic;
    }

    public void setIscPic(int iscPic) {
        this.iscPic = iscPic;
    }

    public void setIscTrack(int iscTrack) {
        this.iscTrack = iscTrack;
    }

    public void setIscVideo(int iscVideo) {
        this.iscVideo = iscVideo;
    }

    public void setCloudAlarm(int cloudAlarm) {
        this.cloudAlarm = cloudAlarm;
    }

    public void setCloudPush(int cloudPush) {
        this.cloudPush = cloudPush;
    }

    public void setCloudMsg(int cloudMsg) {
        this.cloudMsg = cloudMsg;
    }

    public void setIpuAlarm(int ipuAlarm) {
        this.ipuAlarm = ipuAlarm;
    }

    public void setSirenEnabled(int sirenEnabled) {
        this.sirenEnabled = sirenEnabled;
    }

    public void setLogEnabled(int logEnabled) {
        this.logEnabled = logEnabled;
    }
}

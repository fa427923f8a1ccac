package com.cydedex.data;

import java.io.Serializable;

/**
 * A picture or video saved on the phone from a device's channel.
 */
public class MediaItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The picture's path (a snapshot, or a video's cover). */
    public String mPicture;
    /** The video's path; null for a picture. */
    public String mVideo;
    /** 0 a picture, 1 a video. */
    public int vType;
    public String mName;
    public String mDevId;
    public int mCurrChannel;
    public int mChannelNum;
    public String device_version;
    /** 1: a narrow (portrait) picture. */
    public int screen_type;

    /** path is the picture's for type 0, the video's for type 1. */
    public MediaItem(String path, int vType, String name, String devId, int channel, int channelNum, String version) {
        if (vType == 0) mPicture = path; else mVideo = path;
        this.vType = vType;
        this.mName = name;
        this.mDevId = devId;
        this.mCurrChannel = channel;
        this.mChannelNum = channelNum;
        this.device_version = version;
    }
}

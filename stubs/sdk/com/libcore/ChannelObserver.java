package com.libcore;

/**
 * Stand-in for the camera P2P SDK's callback (com.libcore): what one handle reports, on the SDK's
 * own thread. Events come as ZEventCode positions with a JSON text.
 */
public interface ChannelObserver {

    void OnAbsoluteTime(int time);

    void OnAudioData(byte[] data, int len);

    void OnChannelEvent(int code, String content, int args);

    void OnRGBData(int[] frame, int width, int height, int length);

    void OnRawData(byte[] data, int type, int len);

    void OnVideoData(byte[] y, byte[] u, byte[] v, int width, int height, int time);
}

/*
 * Adds callbacks for raw packets, time, events, frames given as header, pts and data arrays with a
 * length, int arrays and byte buffers.
 */
package com.cydedex.protocol;

/**
 * 回调接口扩展
 */
public interface ExtendedCommandCallback extends CommandCallback {

    void onPacket(byte[] arrayOfByte, int packetCode, int paramInt2);

    void OnAbsoluteTime(int status);

    void onEvent(int result, int status);

    void onFrame(byte[] frameHeader, byte[] ptsData, byte[] frameData, int frameDataLen);

    void onArrayData(int[] data, int paramInt);

    void onBytes(byte[] buff, int len);
}

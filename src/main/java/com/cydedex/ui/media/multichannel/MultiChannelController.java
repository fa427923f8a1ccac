package com.cydedex.ui.media.multichannel;

/**
 * A live page of one of a device's channels: its bar offers the multi-screen view of the device's
 * channels instead of the 180-degree angle indicator.
 */
public interface MultiChannelController {
}

package com.cydedex.ui.media;

/**
 * A player page of a camera that can be switched off: taps on its status wait for the switch.
 */
public interface DeviceCameraState {
    boolean isSwitchOn();
}

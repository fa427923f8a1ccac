package com.libcore;

/**
 * Stand-in for the camera P2P SDK's event codes (com.libcore, not served by any registry). The SDK
 * reports an event as its position in this enum, and the app reads it back the same way.
 */
public enum ZEventCode {
    Z_START_PLAY_OK,
    Z_START_PLAY_FAILED,
    Z_PLAY_BROKEN,
    Z_PLAY_FINISH,
    Z_STOP_PLAY_OK,
    Z_RESUME_PLAY_FAILED,
    Z_OPEN_SOUND_OK,
    Z_OPEN_SOUND_FAILED,
    Z_CLOSE_SOUND_OK,
    Z_START_RECORD_OK,
    Z_START_RECORD_FAILED,
    Z_RECORD_OK,
    Z_RECORD_FAILED,
    Z_RECORD_BROKEN,
    Z_DESTROY_HANDLE_OK
}

package com.cydedex.engine.oldplatform;

import com.cydedex.engine.ServerEngine;

/**
 * The engine for devices of the old platform. It exists only once such a device has made one, so
 * {@link #getInstance()} is null until then.
 */
public class OldPlatformServerEngine extends ServerEngine {

    private static OldPlatformServerEngine instance;

    public static synchronized OldPlatformServerEngine getInstance() {
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }
}

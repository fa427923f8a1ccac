package com.cydedex.core.cloud;

/**
 * The signed-in user's session with the cloud, kept in AppState.currentConfig.
 */
public class CloudSession {
}

package com.cydedex.http;

/**
 * The session the app holds with the cloud's servers for the signed-in user, apart from the
 * account token. Logging out and closing the main screen clear it.
 */
public class ServerSession {

    /** Nothing is kept here until the device jobs open sessions; then they are dropped here. */
    public static synchronized void clearSession() {
    }
}

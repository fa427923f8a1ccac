package com.cydedex.net;

/**
 * The files the app downloads in the background (videos, pictures, firmware). Logging out
 * cancels them all.
 */
public class DownloadManager {

    /** Nothing is downloaded here until the jobs that download add their tasks. */
    public static synchronized void cancelAll() {
    }
}

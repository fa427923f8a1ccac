package com.cydedex.net;

/**
 * One file to download: its URL (a path on the host of hostType, or a whole URL with
 * HOST_TYPE_NULL), how long to wait for it and how long to wait before a retry.
 */
public class DownloadRequest {

    final DeviceModelUtil.HostType hostType;
    final String url;
    final boolean retry;
    int timeout = 20000;
    int retryDelay = 5000;

    public DownloadRequest(DeviceModelUtil.HostType hostType, String url, boolean retry) {
        this.hostType = hostType;
        this.url = url;
        this.retry = retry;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }

    /** The whole URL; null when its host is not known. */
    String fullUrl() {
        if (hostType == DeviceModelUtil.HostType.HOST_TYPE_NULL) return url;
        String host = DeviceModelUtil.getHost(hostType);
        return host == null ? null : host + url;
    }
}

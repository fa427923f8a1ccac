package com.cydedex.user;

import java.io.Serializable;

/**
 * A user's or hub's logo picture, kept in UserInfo2 and in the local database: whose it is (the
 * host key, such as the IPU ID), where the cloud keeps it, where the phone keeps it, and when.
 */
public class IpuLogo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hostKey = "";
    private String remoteUrl = "";
    private String localPath = "";
    private long ts;

    public String getHostKey() {
        return hostKey;
    }

    public void setHostKey(String hostKey) {
        this.hostKey = hostKey;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}

package com.cydedex.engine;

/**
 * A player whose stream comes over the network: the request names the device's LAN address when it
 * has one, and the player keeps the stream type it asked for (2 is the HD stream).
 */
public abstract class NetPlayer extends VideoPlayer {

    public static class NetStreamRequest extends StreamRequest {
        private static final long serialVersionUID = 1L;
        public String host = "";
        public int port = 0;

        public void set(String ip, int port) {
            this.host = ip == null ? "" : ip;
            this.port = port;
        }
    }

    protected int stream = 1;

    public int getStream() {
        return stream;
    }
}

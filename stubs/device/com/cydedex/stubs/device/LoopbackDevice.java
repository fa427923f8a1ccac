package com.cydedex.stubs.device;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * What the device stand-ins share: their sockets on 127.0.0.1, each served by a daemon thread, all
 * closed together.
 */
abstract class LoopbackDevice implements Closeable {

    private final List<Closeable> sockets = new ArrayList<>();
    private final String name;

    LoopbackDevice(String name) {
        this.name = name;
    }

    /** Keeps socket, to be closed with the device. */
    <T extends Closeable> T keep(T socket) {
        sockets.add(socket);
        return socket;
    }

    DatagramSocket udp(int port) throws IOException {
        DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return keep(udp);
    }

    ServerSocket tcp(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return keep(server);
    }

    void thread(Runnable body) {
        Thread thread = new Thread(body, name + " stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() {
        for (Closeable socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }
}

/*
 * Owns one client socket and its read loop for a link that TcpModel registers. The constructor
 * takes ip from obj, id from arg1 and port from arg2 of the Message and connects at once, so
 * connected is known before start() is called. run() then reads chunks of up to 4096 bytes and
 * hands each to the callback as a 109 message. send() writes on the caller's thread, first trying
 * connect2 when the socket is not connected. Read and write failures clear TcpControl's shared
 * ready flag, and close() shuts streams and socket, which also ends the read loop.
 */
package com.cydedex.tcp;

import android.os.Message;

import com.cydedex.util.ByteUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;

public class TcpThread extends Thread {

    private Socket socket;

    /**
     * Per instance. close() ends the read loop of this instance only, and connect2() starts it
     * again.
     */
    private boolean isReading;

    /**
     * Per instance: set by the constructor and used by connect2() on this instance.
     */
    private SocketAddress address;
    private String ip;
    public int port;
    /**
     * Set by the constructor from connect2 and cleared by TcpModel.closeTcpSocket; TcpModel reads
     * it to choose between register and a 105 reply.
     */
    public Boolean connected = false;
    private InputStream inputStream;
    private OutputStream outputStream;
    private final int timeout = 10000;
    private byte[] receiveBuffer;
    private String tcpId = "";
    /**
     * Holds this link's Message only when the constructor connected; run() forwards data only
     * while an entry for tcpId exists, otherwise each chunk is dropped and the loop sleeps 100 ms.
     */
    private HashMap<String, Message> messageCache = new HashMap<String, Message>();

    private TcpCallback callback;

    /**
     * Any exception here, such as an out-of-range port, leaves connected false; the object is
     * still built and TcpModel then reports 105.
     */
    public TcpThread(TcpCallback callback, Message msgAttr) {
        try {
            this.ip = (String) (msgAttr.obj);
            this.port = msgAttr.arg2;
            this.tcpId = "" + msgAttr.arg1;
            this.callback = callback;
            Logger.debug("TcpThread TCPThread", "IP:" + ip + " port:" + port);
            writeLog("IP:" + ip + " port:" + port);
            address = new InetSocketAddress(ip, port);
            socket = new Socket();
            // Blocks for up to 3000 ms inside connect2.
            connected = connect2();
            if (connected) messageCache.put(tcpId, msgAttr);
            setName("" + tcpId);
        } catch (Exception e) {
            e.printStackTrace();
            connected = false;
        }
    }

    /**
     * Appends a line to the update log file.
     */
    private void writeLog(String content) {
        String fileName = FileUtil.getStoragePath("/isa/log/") + "isaupdate.txt";
        FileUtil.writeFile(fileName, content);
    }


    /**
     * Both branches do the same teardown; the return value only reports whether the socket was
     * connected and not yet closed. Clearing isReading first lets run() exit once its pending read
     * throws. An IOException from an earlier close skips closing the later ones.
     */
    public boolean close() {
        if (socket.isConnected() && !socket.isClosed()) {
            try {
                isReading = false;
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            try {
                isReading = false;
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Returns false if the write threw IOException, and also calls
     * TcpControl.setTcpReady(false). A null dataToSend is logged and then throws
     * NullPointerException at .length.
     */
    public boolean send(byte[] dataToSend) {
        if (socket.isConnected() && !socket.isClosed()) {
            try {
                if (outputStream == null)
                    Logger.debug(
                            "TcpThread send", " outputStream is null");


                if (dataToSend == null) {
                    Logger.debug(
                            "TcpThread send", " data is null");
                }
                if (("" + tcpId).equals("2")) {
                    Logger.info(
                            "TcpThread send", " data data use thread name :" + Thread.currentThread().getName());
                }
                if (("" + tcpId).equals("2")) {
                    Logger.debug(
                            "TcpThread send", " data data : :" + ByteUtil.toHexString(dataToSend));
                }
                // Only payloads of 100 bytes or fewer are hex-logged.
                if (dataToSend.length <= 100)
                    Logger.verbose("TcpThread send", "" + ByteUtil.toHexString(dataToSend));
                outputStream.write(dataToSend);
            } catch (IOException e) {
                Logger.info(
                        "TcpThread send", "IOException e=" + e.getMessage());
                TcpControl.setTcpReady(false);
                e.printStackTrace();
                return false;
            }
            return true;
        } else {
            // One reconnect attempt; if it succeeds, the recursive call finds the socket connected
            // and takes the write path.
            if (connect2()) {
                return send(dataToSend);
            }
            return false;
        }

    }

    /**
     * Returns false whenever this socket has ever connected, since a java.net.Socket cannot
     * connect twice; the connect waits at most 3000 ms. On success it sets isReading and caches
     * both streams for send and run.
     */
    public boolean connect2() {

        if (socket.isConnected()) {
            Logger.warn("TcpThread connect()",
                    "this.socket.isConnected()=" + socket.isConnected());
            writeLog("this.socket.isConnected()=" + socket.isConnected());
            return false;
        }
        try {
            socket.connect(address, 3000);
            socket.setKeepAlive(true);
            isReading = true;
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            Logger.info("TcpThread ", "is connect()");
            writeLog("is connect()");
            return true;
        } catch (IOException e) {
            Logger.warn("TcpThread connect()",
                    "IOException e=" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void run() {
        Logger.warn("TcpThread ", "isReading=" + isReading);
        // A return of -1 (peer closed) closes the socket and ends the loop.
        // There is no framing here: each chunk of exactly `read` bytes is forwarded as is, and it
        // may hold part of a packet or several packets.
        while (isReading) {
            try {
                // A fresh buffer for each read, copied into an array of exactly read bytes, so a
                // 37-byte read yields a 37-byte obj that the callback owns.
                receiveBuffer = new byte[4096];
                int read = inputStream.read(receiveBuffer);
                if (read == -1) {
                    close();
                    TcpControl.setTcpReady(false);
                    Logger.warn("TcpThread ", "connection closed by peer, tcp_id : " + tcpId);
                    continue;
                }
                if (messageCache.get(tcpId) != null) {
                    Logger.warn("TcpThread ", "recive data from tcp_id : " + tcpId
                            + "  read length=" + read);
                    // Hex logging is capped at the first 100 bytes of the chunk.
                    if (read > 100)
                        Logger.verbose("TcpThread recive", "" + ByteUtil
                                .toHexString(receiveBuffer, 100));
                    else
                        Logger.verbose("TcpThread recive", "" + ByteUtil
                                .toHexString(receiveBuffer, read));
                    int length = read;
                    byte[] resultData = new byte[length];
                    System.arraycopy(receiveBuffer, 0, resultData, 0, length);
                    Message msg = new Message();
                    msg.what = 109;
                    msg.obj = resultData;

                    // Runs on this reader thread; the callback's return value is ignored, so the
                    // loop goes on either way.
                    callback.onMessage(msg);
                } else {
                    try {
                        sleep(100);
                    } catch (Exception e1) {
                        Logger.info("TcpThread ", "ex11=" + e1.getMessage());
                        e1.printStackTrace();
                    }
                }

                receiveBuffer = null;
            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException, including the one raised when close() shuts the socket during a
                // blocking read, ends the loop.
                isReading = false;
                TcpControl.setTcpReady(false);
                Logger.warn("TcpThread recive exception",
                        e.getMessage() + "");
            }
        }
        // Nothing runs here, as this Thread was built without a Runnable.
        super.run();
    }
}

/*
 * Drives one TCP link, registered under id 1 on port 12345, through the shared TcpModel singleton.
 * createTcp closes any old socket and asks TcpModel to connect. The callback it passes gets the
 * connect result (104 success, 105 failure) and received data chunks (109) on background threads,
 * and relays accepted ones to the caller's Handler. sendData arms an optional timeout Timer and
 * hands the bytes to TcpModel for an asynchronous send. A successful connect or a valid reply
 * cancels that timer, while expiry sets timedOut so the callback swallows messages. The static
 * tcpReady flag is shared with TcpThread, which clears it on read or write failure.
 */
package com.cydedex.tcp;

import android.os.Handler;
import android.os.Message;

import com.cydedex.util.ByteUtil;
import com.cydedex.support.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class TcpControl {
    /**
     * socket 是否可用
     */
    private static boolean tcpReady = false;

    /****************tcp 连接控制******************/
    public TcpModel tcpModel;
    /**
     * 发送超时时间
     */
    public long timeoutMs;
    /**
     * 发送超时Timer
     */
    public Timer timer;
    /**
     * 发送超时标记
     */
    public boolean timedOut;
    /**
     * 消息回调 Handler
     */
    public Handler handler;

    public String logTag = "Tcp_Control";
    public TcpCallback callback;


    public static boolean connected = false;
    /**
     * Set to the address given to createTcp only when a 104 success message arrives, not when the
     * attempt starts.
     */
    public static String ip = "";

    public TcpControl() {
        // Default of 5000 ms, which sendData overwrites whenever its timeout argument is not -1.
        timeoutMs = 5000;
        timedOut = false;
        tcpModel = TcpModel.getInstance();
    }

    /**
     * 创建tcp通信
     */
    public boolean createTcp(final String IP,
                             Handler h) {

        // A null handler keeps the previously stored one, so results keep going to the earlier
        // receiver.
        if (h != null) this.handler = h;

        int tcpID = 1;
        // release any existing socket before reconnecting
        tcpModel.closeTcpSocket(1);

        // Invoked from TcpModel's connect thread and from TcpThread's read loop, so it forwards
        // Messages to handler rather than acting on them here.
        callback = new TcpCallback() {
            @Override
            public boolean onMessage(Message msg) {
                Logger.debug(logTag, "isTiming=" + timedOut + ",msg=" + msg.what + ",obj=" + msg.obj);
                // After the timer fires, every message is swallowed by returning true until the
                // next sendData resets timedOut.
                if (timedOut) return true;
                if (msg.what == 105) {
                    try {
                        // On 105 this closes whatever socket is registered under id 1 and clears
                        // readiness; the failure is not forwarded to handler.
                        closeTcp(1);
                    } catch (Exception e) {
                        Logger.debug(logTag, "stopTcp exception");
                    }
                    tcpReady = false;
                }
                if (msg.what == 104) {
                    ip = IP;
                    Logger.warn(logTag + "creatTcpModel", "TCPModel.TCP_CREATE_SUCCESS=" + msg.what);
                    if (handler != null) {
                        Logger.warn(logTag, "handler is not null ,creatTcpModel");
                        handler.sendMessage(msg);
                    }
                    if (timer != null) timer.cancel();
                }
                if (msg.what == 109) {
                {
                    byte[] receive_data = (byte[]) msg.obj;
                    if (receive_data != null) {
                        Logger.warn(logTag + "tcpCallBack", "receive_data[4]=" + ByteUtil.toHexString(receive_data));
                    }
                    // Chunks rejected by TcpConnection.isValidPacket return false, reach no
                    // handler and leave the timer running.
                    if (!TcpConnection.isValidPacket(receive_data)) return false;
                    // tcpReady turns true only for a valid packet with byte 4 equal to 0x04 and
                    // byte 16 equal to 0x01; the 104 branch never sets it.
                    if (receive_data[4] == 0x04 && receive_data[16] == 0x01) {
                        tcpReady = true;
                    }
                    if (handler != null) { handler.sendMessage(msg);  }
                    if (timer != null) timer.cancel(); 
                }
        }
                return true;
            }
        };

        // true here only means the connect thread was started; the outcome comes later through the
        // callback as 104 or 105.
        boolean isConnet = tcpModel.createTcpSocket(tcpID, IP, 12345, callback);
        Logger.warn(logTag + "creatTcpModel",
                "isConnet=" + isConnet + "----------------------------------------------------");
        // false means id 1 was still registered, so it is closed and the request is repeated once.
        if (!isConnet) {
            tcpModel.closeTcpSocket(1);
            boolean secondConnet = tcpModel.createTcpSocket(1, IP, 12345, callback);
            Logger.warn(logTag + "creatTcpModel", "secondConnet=" + secondConnet);
            if (!secondConnet) return false;
        }

        return true;
    }

    public void closeTcp(int tid) {
        tcpReady = false;
        tcpModel.closeTcpSocket(tid);
    }


    /**
     * 发送请求
     */
    public void sendData(String IP, final Handler context,
                         final byte[] startByte, long
                                 timeout) {
        this.handler = context;
        // Cancelling first keeps at most one timeout pending; a timeout of -1 sends with no timer
        // and leaves timedOut false.
        if (timer != null) timer.cancel();
        timedOut = false;
        if (timeout != -1) {
            timeoutMs = (long) timeout;
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Expiry only sets flags; nothing is sent to handler.
                    timedOut = true;
                    tcpReady = false;
                }
            };
            timer.schedule(task, timeoutMs);
        }
        Logger.verbose(logTag + ":send:", "1,data=" + ByteUtil.toHexString(startByte));
        // The send runs on a new thread whose 106 result goes to a null Handler, so this caller
        // never receives it.
        tcpModel.sendDataAsync(1, startByte);
    }


    public static boolean isConnected() {
        return tcpReady;
    }

    /**
     * false also clears connected; true leaves connected unchanged.
     */
    public static void setTcpReady(boolean isReady) {
        tcpReady = isReady;
        if (!tcpReady) {
            connected = isReady;
        }
    }

}

/*
 * Process-wide registry of TCP links keyed by the decimal string of a numeric id, held in two maps
 * that register and closeTcpSocket fill and empty together. createTcpSocket builds a TcpThread on
 * a helper thread. The TcpThread constructor performs the blocking connect; on success the thread
 * is started and registered and the callback gets 104, otherwise 105. sendData looks up the
 * registered thread, writes through it and reports the outcome as a 106 message whose obj is a
 * Boolean, and sendDataAsync runs that on a fresh thread. Map access holds the instance monitor,
 * but the socket write does not.
 */
package com.cydedex.tcp;

import android.os.Handler;
import android.os.Message;

import com.cydedex.support.util.Logger;
import com.cydedex.support.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

public class TcpModel {

    private final String logTag = "TCPModel";

    /**
     * Holds the Message carrying id, port and ip for each registered link; its presence decides
     * whether createTcpSocket refuses an id and whether sendData tries to write.
     */
    private HashMap<String, Message> messageCache = new HashMap<String, Message>();
    /**
     * Reader threads under the same string keys, kept in step with messageCache.
     */
    private Map<String, TcpThread> tcpThreads = new HashMap<String, TcpThread>();


    private static TcpModel instance;

    public static TcpModel getInstance() {
        if (instance == null) instance = new TcpModel();
        return instance;
    }

    private TcpModel() {
    }

    /**
     * Appends a line to the update log file.
     */
    private void writeLog(String content) {
        String fileName = FileUtil.getStoragePath("/isa/log/") + "isaupdate.txt";
        FileUtil.writeFile(fileName, content);
    }

    /**
     * Snapshots both entries under the lock, then writes without it, so a slow write does not
     * block create or close. A 106 message is always built, with obj false when the id is
     * unregistered, the thread has ended or the write fails; it is delivered only to a non-null
     * messageHandler.
     */
    public void sendData(Handler messageHandler, int tid, byte[] sendData) {
        boolean isSendNormal = false;
        Message messageHasTCPId;
        TcpThread tcpThread;
        synchronized (this) {
            messageHasTCPId = messageCache.get("" + tid);
            tcpThread = tcpThreads.get("" + tid);
        }
        if (messageHasTCPId != null) {
            if (tcpThread != null) {
                // A registered thread whose read loop has ended counts as a failed send;
                // TcpThread.send is not tried.
                if (tcpThread.isAlive()) {
                    Logger.info(logTag + "sendData", "send Date ");
                    writeLog("send Date ");
                    isSendNormal = tcpThread.send(sendData);
                } else Logger.debug(logTag + " sendData", "send tcp data faild:isAlive() is false");
            } else Logger.debug(logTag + " sendData", "tcpThread is  null");
        }
        Message message = new Message();
        message.what = 106;
        message.obj = isSendNormal;
        if (messageHandler != null) messageHandler.sendMessage(message);
    }


    public void sendDataAsync(int tid, byte[] sendData) {
        new Thread(new SendTask(null, tid, sendData)).start();
    }

    class SendTask implements Runnable {

        private int tcpId;
        private byte[] data;
        private Handler handler;

        public SendTask(Handler handler, int tcpId, byte[] data) {
            this.tcpId = tcpId;
            this.data = data;
            this.handler = handler;
        }

        @Override
        public void run() {
            sendData(handler, tcpId, data);
        }
    }


    /**
     * Returns true only when both maps hold the id and teardown completes; if either entry is
     * missing nothing is closed and false is returned.
     */
    public synchronized boolean closeTcpSocket(int tcpID) {
        if (messageCache.get("" + tcpID) != null && tcpThreads.get("" + tcpID) != null) {
            TcpThread temp = tcpThreads.get("" + tcpID);
            try {
                // Closing the socket makes the blocked read in TcpThread.run throw, and
                // interrupt() also cuts short that loop's 100 ms sleep.
                temp.close();
                temp.connected = false;
                temp.interrupt();
                tcpThreads.remove("" + tcpID);
                messageCache.remove("" + tcpID);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(logTag + "closeTcpSocket", "\ufffd\u0631\ufffd\u02a7\ufffd\u0723\ufffd");
                return false;
            }
        } else return false;
    }

    /**
     * Called under the lock; clears any existing entry for this id before starting and storing the
     * new thread, so each id maps to one thread.
     */
    private synchronized void register(int tcpID, Message msgAttr, TcpThread tcpThread) {
        closeTcpSocket(tcpID);
        tcpThread.start();
        messageCache.put("" + tcpID, msgAttr);
        tcpThreads.put("" + tcpID, tcpThread);
    }

    public synchronized boolean createTcpSocket(final int tcpID, final String ip, final int port, final TcpCallback callback) {
       
        // Refuses an id that is still registered; callers must close it first.
        if (messageCache.get("" + tcpID) != null) {
            Logger.debug(logTag + " createTCPSocket", "mMessageCache.get(tcpID)!=null");
            writeLog("mMessageCache.get(tcpID)!=null");
            return false;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msgAttr = new Message();
                msgAttr.arg1 = tcpID;
                msgAttr.arg2 = port;
                msgAttr.obj = ip;
                // The TcpThread constructor connects synchronously for up to 3000 ms, which is why
                // this runs on a helper thread that does not hold the createTcpSocket lock.
                TcpThread tempTcpThread = new TcpThread(callback, msgAttr);
                Message message = new Message();
                Logger.debug(logTag + "createTCPSocket", "tcpThread.isConnected:" + tempTcpThread.connected);
                writeLog("tcpThread.isConnected:" + tempTcpThread.connected);
                if (tempTcpThread.connected) {
                    register(tcpID, msgAttr, tempTcpThread);
                    message.what = 104;
                    message.arg1 = tcpID;
                    message.arg2 = port;
                } else {
                    // A failed thread was never started or registered, so interrupt() only sets
                    // its flag.
                    tempTcpThread.interrupt();
                    message.what = 105;
                    message.arg1 = tcpID;
                    message.arg2 = port;
                }
                // Called on this helper thread, after register has stored the link on success.
                callback.onMessage(message);
            }
        });
        thread.setName("createTCPConnect thread");
        thread.start();

        return true;
    }
}

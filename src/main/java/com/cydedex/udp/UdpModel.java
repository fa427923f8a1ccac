/*
 * Keeps UDP channels in one shared registry keyed by the decimal string of an int id, and forwards
 * sends and stops to each channel's receive thread. Two maps are kept in step: messageCache holds
 * the configuration Message and receiveThreads holds the thread. createUdp adds to both, and
 * stopUdp removes from both only after the sockets close. A channel counts as open when
 * messageCache has its key, so the send methods and hasUdp check that map first. The sends run on
 * the calling thread through methods that UdpReceiveThread inherits from UdpSendThread.
 */
package com.cydedex.udp;

import android.os.Message;

import com.cydedex.support.util.Logger;
import com.cydedex.support.util.FileUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 管理按 ID 区分的 UDP 通道
 */
public class UdpModel {
    /**
     * Created on the first getInstance call and shared by every caller.
     */
    private static UdpModel instance = null;
    private UdpModel()
    {

    }
    public static UdpModel getInstance()
    {
        if(instance == null)
        {
            instance = new UdpModel();
        }
        return instance;
    }
    private final String TAG = " UDPModel ";
    /**
     * Configuration per channel: arg1 is the id, arg2 the destination port, obj the destination
     * address.
     */
    private HashMap<String, Message> messageCache = new HashMap<>();
    private Map<String, UdpReceiveThread> receiveThreads = new HashMap<>();
    private void writeLog(String data)
    {
        String mSTR="";
        /* 日志目录路径 */
        mSTR = FileUtil.getStoragePath("/isa/log/");
        /* 加上日志文件名 */
        mSTR = mSTR + "isaupdate.txt";
        /* 写文件 */
        FileUtil.writeFile(mSTR, data);
    }
    /**
     * 按次数和间隔重复发送数据
     */
    public  boolean sendRepeated(int id, byte[] msg, int loopCount, int interval) {
        // Blocks the caller for about loopCount × interval milliseconds. It returns false when the
        // id is not registered or has no thread.
        Logger.debug("UDPModel", "sendData 4p to " + id);
        writeLog("sendData 4p to " + id);
        Logger.debug("UDPModel", "mMessageCache size " + messageCache.size());
        writeLog("mMessageCache size " + messageCache.size());
        if (messageCache.get(""+id) != null) {
            UdpReceiveThread udpReceiveThread = receiveThreads.get(""+id);
            if (udpReceiveThread != null)
                return udpReceiveThread.sendRepeated(msg, loopCount, interval);
            else
            {
                Logger.debug(TAG+" "+"sendData", "sendData udpReceiveThread is null!");
                writeLog("sendData udpReceiveThread is null!");
                return false;
            }
        }
        else
        {
            Logger.debug(TAG+" "+"sendData", "sendData mMessageCache.get(udpID) is null!");
            writeLog("sendData mMessageCache.get(udpID) is null!");
            return false;
        }
    }


    /**
     * 创建 UDP 通道并启动接收线程
     */
    public  boolean createUdp(int id, final String destIP, int destPort, UdpCallback callback) {
        // A duplicate id is rejected and the existing channel, with its callback, is kept.
        if (messageCache.get(""+id) != null)
        {
            Logger.debug(TAG+" "+"UDPCreate", "UDPCreate mMessageCache.get(udpID) is not null!");
            writeLog("UDPCreate mMessageCache.get(udpID) is not null!");
            return  false;
        }
        // The same Message configures the thread and is stored as the registry entry; what 116
        // matches the code the receive thread puts on its own messages.
        Message message = new Message();
        message.what = 116;
        message.arg1 = id;
        message.arg2 = destPort;
        message.obj = destIP;

        // The constructor opens both sockets; when isCreatSucc is false they are already closed
        // and nothing is registered.
        UdpReceiveThread udpReceiveThread = new UdpReceiveThread(message,callback);
        if(udpReceiveThread.isCreatSucc)
        {
            Logger.debug("UDPModel", id + " isCreatSuc");
            writeLog(id + " isCreatSuc");
            messageCache.put(""+id, message);
            receiveThreads.put(""+id, udpReceiveThread);
            // The thread starts only after both map entries exist, so stopUdp can always find a
            // running channel.
            udpReceiveThread.start();
            Logger.debug("UDPModel", "ReceiveThread.start");
            writeLog("ReceiveThread.start");
            return true;
        }
        else
        {
            Logger.debug(TAG+" "+"UDPCreate", "UDPCreate udpReceiveThread.isCreatSucc is false!");
            writeLog("UDPCreate udpReceiveThread.isCreatSucc is false!");
            return  false;
        }

    }


    /**
     * 停止所有 UDP 通道
     */
    public  boolean stopAllUdp(String activityID) {
        // Stops channels one by one and returns false at the first failure, leaving the remaining
        // channels open; any exception also gives false.
        try {
            // stopUdp 会从 messageCache 中移除条目，因此遍历键的副本
            Set<String> sets = new HashSet<>(messageCache.keySet());
            Iterator<String> it = sets.iterator();
            while (it.hasNext()) {
                // Keys are decimal strings of the ids, so parsing them gives back the ints that
                // stopUdp expects.
                int i = Integer.parseInt(it.next());
                if (stopUdp(TAG + activityID, i) != true)
                    return false;
            }
        }catch(Exception ex){
        Logger.debug(TAG + " " + "stopAllUDP","stopAllUDP exception");
        return  false;
        }
        return true;
    }

    /**
     * 停止指定 ID 的 UDP 通道
     */
    public  boolean stopUdp(String activityID, int id) {
        // Returns false when the id is not registered or has no thread.
        if (messageCache.get(""+id) != null) {
            UdpReceiveThread udpReceiveThread = receiveThreads.get(""+id);
            if(udpReceiveThread!=null) {
                try {
                    // Interrupt does not unblock DatagramSocket.receive: closing the sockets
                    // does, and frees the port, so the thread ends.
                    udpReceiveThread.stopped = true;
                    udpReceiveThread.interrupt();
                    udpReceiveThread.socket.close();
                    udpReceiveThread.socket2.close();
                    // The entries are removed only after both sockets close, so a failed close
                    // keeps the channel registered and hasUdp still reports it.
                    receiveThreads.remove(""+id);
                    messageCache.remove(""+id);
                    return true;
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                    Logger.debug(TAG+"UDPStop","UDPStop Exception!   "+ex.getMessage());
                    writeLog("UDPStop Exception!   "+ex.getMessage());
                    return false;
                }
            }
            else
            {
                return false;
            }
        } else {
            Logger.debug(TAG+"UDPStop", "UDPStop mMessageCache.get(udpID.toString()) is null!");
            writeLog("UDPStop mMessageCache.get(udpID.toString()) is null!");
            return false;
        }
    }

    public  boolean hasUdp(int id) {
        return messageCache.get(""+id) != null;
    }


    /**
     * 发送一次数据
     */
    public boolean sendPacket(int id,byte[] msg)
    {
        // Sends the datagram once on the calling thread, with the same registration checks as
        // sendRepeated.
        if (messageCache.get(""+id) != null) {
            UdpReceiveThread udpReceiveThread = receiveThreads.get(""+id);
            if(udpReceiveThread!=null)
                return udpReceiveThread.send(msg);
            else
            {
                Logger.debug(TAG+" "+"sendData", "sendData udpReceiveThread is null!");
                writeLog("sendData udpReceiveThread is null!");
                return false;
            }
        }
        else
        {
            Logger.debug(TAG+" "+"sendData", "sendData mMessageCache.get(udpID) is null!");
            writeLog("sendData mMessageCache.get(udpID) is null!");
            return false;
        }
    }



}

/*
 * Runs the receive loop for one channel and inherits the send socket and send methods from
 * UdpSendThread. The constructor opens a second socket bound to destination port + 1 with address
 * reuse and broadcast, and only does so when the parent succeeded. If that fails, it closes both
 * sockets and clears isCreatSucc. run then reads datagrams of up to 1024 bytes into a map holding
 * the sender address and data, and passes it to the callback on this thread. It loops until
 * stopped is set or an exception ends it.
 */
package com.cydedex.udp;

import android.os.Message;

import com.cydedex.support.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;

/**
 * 接收 UDP 数据并回调给监听者
 */
public class UdpReceiveThread extends UdpSendThread {
    private DatagramPacket lastPacket;
    /**
     * Holds only this channel's configuration under udpId, and the receive loop delivers data only
     * while that entry exists.
     */
    private HashMap<String, Message> messages;
    private String udpId = "";
    private UdpCallback callback = null;
    DatagramSocket socket2;
    public UdpReceiveThread(Message msg,UdpCallback callback) {
        super(msg);
        Logger.debug("UDPReceiveThreadUDPReceiveThread", "start  isCreatSucc is "+isCreatSucc);
        if(isCreatSucc) {
            messages = new HashMap<>();
            udpId = msg.arg1 + "";
            this.callback = callback;
            try {
                socket2 = new DatagramSocket(null);
                socket2.setReuseAddress(true);
                // Same local port as the send socket, destination port + 1, which the reuse flag
                // set before binding allows.
                socket2.bind(new InetSocketAddress(msg.arg2+1));
                socket2.setBroadcast(true);
                messages.put(udpId, msg);
            }catch (Exception ex)
            {
                Logger.debug("UDPReceiveThread UDPReceiveThread:","IP:"+msg.obj+" port:"+msg.arg2 );
                isCreatSucc = false;
                if(socket2!=null)
                    socket2.close();
                socket.close();
            }
        }
        else
        {
            Logger.debug("UDPReceiveThreadUDPReceiveThread", " start isCreatSucc is false");
        }
    }



    public void run() {
        super.run();
        while (!stopped) {
            try {
                // A new buffer for each datagram, so each callback map keeps its own array.
                byte[] msg = new byte[1024];
                if (!socket2.isClosed()) {
                    lastPacket = new DatagramPacket(msg, msg.length);
                    socket2.receive(lastPacket);
                }
                if (messages.get(udpId) != null) {
                    Message msgRcv = new Message();
                    msgRcv.what = 116;
                    msgRcv.arg1 = Integer.parseInt(udpId);
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("ip", lastPacket.getAddress().getHostAddress());
                    data.put("data", lastPacket.getData());
                    msgRcv.obj = data;
                    // The callback runs on this receive thread with a null tag.
                    this.callback.onMessage(null, msgRcv);
                }
            } catch (Exception ex) {
                Logger.error("UDPReceiveThread run", "recive thread :udp socket recive Exception:"+ex.getMessage());
                if(socket2!=null)
                    socket2.close();
                stopped = true;
                ex.printStackTrace();
            }
        }
    }

}

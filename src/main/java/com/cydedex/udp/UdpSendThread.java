/*
 * Holds the destination address and port of one channel and a datagram socket for sending to it.
 * The constructor resolves the address from msg.obj, then binds the socket to local port msg.arg2
 * + 1 with address reuse and broadcast enabled. It reports the outcome in isCreatSucc. send and
 * sendRepeated run on whichever thread calls them. run does nothing, so any receive work comes
 * from a subclass. The public socket and stopped fields let UdpModel shut a channel down from
 * outside.
 */
package com.cydedex.udp;

import android.os.Message;

import com.cydedex.support.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 向目标地址发送 UDP 数据
 */
public class UdpSendThread extends Thread {
    private InetAddress inetAddress;
    private int port;
    public boolean isCreatSucc = false;
    public DatagramSocket socket;
    public DatagramPacket packet;
    public boolean stopped = false;
    public UdpSendThread(Message msg) {
        try {
            Logger.debug("UDPSendThread UDPSendThread", "UDPSendThread(message msg) start");
            // For a literal address this parses it; a host name triggers a lookup, and a failure
            // lands in the catch below.
            this.inetAddress = InetAddress.getByName((String) msg.obj);
            this.port = msg.arg2;
            this.socket = new DatagramSocket(null);
            this.socket.setReuseAddress(true);
            // For destination port 10086 the local port is 10087.
            socket.bind(new InetSocketAddress(msg.arg2+1));
            Logger.debug("UDPSendThread UDPSendThread", " send ip:"+inetAddress.toString()+" port:"+port);
            this.socket.setBroadcast(true);
            // The 10-second timeout bounds only receive calls on this socket; socket2 in the
            // subclass sets no timeout.
            socket.setSoTimeout(10000);
            isCreatSucc = true;
        }catch(Exception ex)
        {
            Logger.debug("UDPSendThread UDPSendThread", "UDPSendThread(message msg): exception");
            ex.printStackTrace();
            isCreatSucc = false;
            if(socket!=null)
                socket.close();
        }
    }


    /**
     * Closes the socket when the object is garbage-collected, for channels that were never
     * stopped.
     */
    @Override
    protected void finalize() {
        try {
            if(socket!=null)
             socket.close();
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty; UdpReceiveThread calls it before its own receive loop.
     */
    public void run() {
    }

    /**
     * 发送一次数据
     */
    public boolean send(byte[] msg)
    {
        // Builds a new packet to the stored destination and sends it once. It returns true on
        // success and false after logging any exception.
        try {
            if(socket!=null)
                packet = new DatagramPacket(msg, msg.length, inetAddress, port);
            socket.send(packet);
            return true;
        }catch (SocketException ex)
        {
            Logger.info("UDPSendThread UDPSent", "udp Send SocketException:"+ex.getMessage());
            ex.printStackTrace();
            return false;
        }catch (UnknownHostException ex)
        {
            Logger.info("UDPSendThread UDPSent", "udp Send UnknownHostException:" +ex.getMessage());
            ex.printStackTrace();
            return false;
        }catch(IOException ex)
        {
            Logger.info("UDPSendThread UDPSent", "udp Send SocketExIOExceptionception:" +ex.getMessage());
            ex.printStackTrace();
            return false;
        }
        catch  (Exception ex)
        {
            Logger.info("UDPSendThread UDPSent", "udp Send Exception:" +ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 按次数和间隔重复发送数据
     */
    public boolean sendRepeated(byte[] msg,int packagingCount,int packagingSendDTime)
    {
        // Sends and then sleeps after every send, including the last. A count of 30 at 200 ms
        // sends 30 datagrams and blocks for about 6 seconds. A count of zero or less sends nothing
        // and returns true, and an interrupted sleep returns false.
        try {
            if(socket!=null)
                packet = new DatagramPacket(msg, msg.length, inetAddress, port);
            while (packagingCount>0)
            {
                socket.send(packet);
                packagingCount -- ;
                Thread.sleep(packagingSendDTime);
            }
            return true;
        }catch (SocketException ex)
        {
            Logger.info("UDPSendThread UDPSent", "udp Send SocketException:"+ex.getMessage());
            ex.printStackTrace();
            return false;
        }catch (UnknownHostException ex)
        {
            Logger.info("UDPSendThread UDPSent", "udp Send UnknownHostException:" +ex.getMessage());
            ex.printStackTrace();
            return false;
        }catch(IOException ex)
        {
            Logger.info("UDPSendThread UDPSent", "udp Send SocketExIOExceptionception:" +ex.getMessage());
            ex.printStackTrace();
            return false;
        }
        catch  (Exception ex)
        {
            Logger.info("UDPSendThread UDPSent", "udp Send Exception:" +ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

}

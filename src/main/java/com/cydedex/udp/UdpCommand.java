/*
 * Builds framed datagrams, broadcasts the search command on UDP channel 100 through the shared
 * UdpModel, and turns the device replies into handler messages. Each frame is a 16-byte header
 * followed by an optional payload. Offsets 0–3 hold the protocol head, 4–7 the operation code,
 * 8–11 the version and 12–15 the payload length. Replies arrive on the receive thread in
 * localListener, which checks them with isValidPacket and parses them by operation code. It then
 * posts a map to the handler that searchCube stored in the static field, so nothing is delivered
 * until searchCube has run once.
 */
package com.cydedex.udp;

import com.cydedex.storage.prefs.GlobalPrefs;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cydedex.user.IpuInfo;
import com.cydedex.util.AppState;
import com.cydedex.util.ByteUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

public class UdpCommand {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UdpCommand instance = null;
    private UdpCommand() {
        // 通道 100，广播到 255.255.255.255:10086
        udpModel = UdpModel.getInstance();
        // Field initializers, including localListener, run before this constructor body, so
        // listener already holds the anonymous callback here.
        listener = localListener;
        // If channel 100 already exists in the shared UdpModel, createUdp returns false and the
        // existing channel keeps the callback it was created with.
        udpModel.createUdp(100,GlobalPrefs.getBroadcastAddress(),10086,listener);
    }
    public static UdpCommand getInstance()
    {
        if(instance == null) {
            instance = new UdpCommand();
            Logger.error("UDPCommand", "getInstance new ");
        }
        else
            Logger.error("UDPCommand","getInstance old");
        return instance;
    }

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

    private UdpModel udpModel = null;
    private UdpCallback listener = null;
    /**
     * Static and written only by searchCube; localListener reads it on the receive thread and
     * drops every reply while it is null.
     */
    private static Handler handler;

    /**
     * 协议头 "ISAU"
     */
    private final static byte[] protocolHead = {73, 83, 65, 85};

    /**
     * 协议版本号
     */
    protected final static byte protocolVersion[] = {1, 0, 0, 0};

    /**
     * 搜索
     */
    private final static byte[] searchCommand = {1, 0, 0, 0};

    /**
     * Cube信息
     */
    private final static byte[] cubeInfoCode = {2, 0, 0, 0};
    /**
     * UDP回复
     */
    private final static byte[] replyCode = {3, 0, 0, 0};
    /**
     * 报警信息
     */
    public final  static byte[] alarmCode = {8, 0, 0, 0};

    /**
     * 查询IPU状态
     */
    private final static byte[] statusCode = {14, 0, 0, 0};

    /**
     * IPU ID信息
     */
    private final static byte[] ipuIdCode = {15, 0, 0, 0};

    /**
     * 事件ID
     */
    private final static byte[] eventCode = {21, 0, 0, 0};

    private static Map<String, Integer> requests = new HashMap<String, Integer>();

    //重发间隔
    private static int resend_interval = 300;

    /**
     * Parses one received datagram and posts a message with what 10087 to the stored handler. The
     * message map always carries IPAddr and opreationCode, plus fields that depend on the
     * operation code.
     */
    private UdpCallback localListener = new UdpCallback() {
        @Override
        public void onMessage(String activityTag, Message msg) {
            if (msg == null || handler == null) {
                return;
            }
            Map<String, Object> mData = new HashMap<String, Object>();
            @SuppressWarnings("unchecked")
            HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
            byte[] receivedData = (byte[]) data.get("data");
            if (!isValidPacket(receivedData)) {
                return;
            }

            byte[] opreationCode = new byte[4];
            // Bytes 4 to 7 of the header hold the operation code that picks the parse branch
            // below.
            ByteUtil.copyRange(opreationCode, 0, receivedData, 4, 7);
            Logger.info("UDPCommand","onMessageReceived opreationCode is "+ByteUtil.toHexString(opreationCode));
            Message handlerMsg = new Message();
            handlerMsg.what = 10087;
            Map<String, Object> handlerData = new HashMap<String, Object>();
            handlerData.put("IPAddr", data.get("ip"));
            handlerData.put("opreationCode", opreationCode);
            // Cube info replies are newline-separated text that needs more than 16 bytes, at least
            // four lines, and a first line of at least 28 characters.
            if (ByteUtil.rangeEquals(cubeInfoCode, 0, opreationCode, 0, 3)) {
                Logger.info("UDPCommand","data.lenght="+receivedData.length);
                if (receivedData.length <= 16) {
                    Logger.error("UDPCommand:packetTraitement", "recive error: recive data length is not correct");
                    return;
                }

                String dataStr = ByteUtil.toText(receivedData);
                String[] dataSplit = dataStr.split("\n");
                for (int i = 0; i < dataSplit.length - 1; i++) {
                }

                if (dataSplit.length <= 3) {
                    Logger.error("UDPCommand:packetTraitement", "Set cube one info error");
                    return;
                }
                if (dataSplit[0].length() < 28) {
                    Logger.error("UDPCommand:packetTraitement", "Set cube one info error: first line length=" + dataSplit[0].length());
                    return;
                }
                IpuInfo tempIpu = new IpuInfo();
                // The first line starts with the text of the 16-byte header, so characters 16 to
                // 27 are the 12-character IPU ID and the rest of that line is the firmware
                // version.
                tempIpu.setIpuID(activityTag, dataSplit[0].substring(16,28));
                tempIpu.setFirmwareVersion(activityTag, dataSplit[0].substring(28));
                tempIpu.setIp(activityTag, (String) data.get("ip"));
                Logger.verbose("UDPCommand", "tempIpu ip = " + tempIpu.getIp());
                tempIpu.setProductModel(activityTag, dataSplit[2]);
                if (dataSplit.length == 5) {
                    tempIpu.setHasEnr(activityTag, !dataSplit[3].equals("00"));
                    tempIpu.setHardwareVersion(activityTag, dataSplit[4]);
                } else {
                    tempIpu.setHasEnr(activityTag, false);
                    tempIpu.setHardwareVersion(activityTag, "");
                }
                handlerData.put("ipuinfo", tempIpu);

            } else if (ByteUtil.rangeEquals(ipuIdCode, 0, opreationCode, 0, 3)) {
                if (receivedData.length < 60)  // 头部(16字节) + IPU ID(12字节) + R(16字节) + R1(16字节)
                {
                    Logger.error("UDPCommand", "reciveData 0, message missing, data length=" + receivedData.length);
                    return;
                }
                try {
                    Logger.warn("UDPCommand", "0 reciveData:"+ ByteUtil.toHexString(receivedData));
                    byte[] ipuIdByte = new byte[12];
                    System.arraycopy(receivedData, 16, ipuIdByte, 0, 12);
                    String ipuId = ByteUtil.toText(ipuIdByte);
                    handlerData.put("ipuid", ipuId);

                    byte[] r = new byte[16];
                    System.arraycopy(receivedData, 28, r, 0, 16);
                    handlerData.put("R", r);

                    byte[] r1 = new byte[16];
                    System.arraycopy(receivedData, 44, r1, 0, 16);
                    handlerData.put("R1", r1);

                } catch (StringIndexOutOfBoundsException e) {
                    Logger.error("UDPCommand", " reciveData 0 exception:"+ e.getMessage());
                    return;
                }

            } else if (ByteUtil.rangeEquals(alarmCode, 0, opreationCode, 0, 3)) {
                Logger.error("UDPCommand", "reciveData \u62a5\u8b66\u4fe1\u606f,data length=" + receivedData.length);

                if (receivedData.length < 44) // 头部(16字节) + IPU ID + 传感器ID + 消息ID
                {
                    Logger.error("UDPCommand", "reciveData 1, message missing, data length=" + receivedData.length);
                    return;
                }
                try {
                    Logger.warn("UDPCommand", "1 reciveData:" + ByteUtil.toHexString(receivedData));
                    handlerData.put("ipuid", ByteUtil.rangeToText(receivedData, 16, 27));
                    handlerData.put("sensorID", ByteUtil.rangeToText(receivedData, 28,35));
                    handlerData.put("messageID", ByteUtil.rangeToText(receivedData, 36,43));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("UDPCommand"," reciveData 1 exception:" + e.getMessage());
                    return;
                }

            } else {
                Logger.error("UDPCommand", "reciveData, message opreationCode error, opreationCode="+opreationCode);
                return;
            }

            // The map crosses from the receive thread to the handler's own thread here; a failed
            // send is only logged.
            try {
                handlerMsg.obj = handlerData;
                handler.sendMessage(handlerMsg);
                Logger.info("UDPCommand","handlerMsg  is send.");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("UDPCommand","handlerMsg send exception,ex:" + e.getMessage());
            }

        }
    };
    /**
     * Accepts the data only when bytes 0–3 match the head and bytes 8–11 match the version. The
     * length field in bytes 12–15 is read and logged but does not affect the result. Any failed
     * check logs a hex dump and returns false.
     */
    private boolean isValidPacket(byte[] data) {
        if (ByteUtil.rangeEquals(protocolHead, 0, data, 0, 3)) {
            if (ByteUtil.rangeEquals(protocolVersion, 0, data, 8, 11)) {
                byte[] temp = {0, 0, 0, 0};
                if (ByteUtil.copyRange(temp, 0, data, 12, 15)) {
                    int tempLength = ByteUtil.toInt(temp);
                    Logger.debug("UDPCommand", "tempLength=" + tempLength + " , data.length=" + data.length);
                    return true;
                } else {
                    Logger.error("UDPCommand:dataCheck", "error: recive data length copy error");

                }
            } else {
                Logger.error("UDPCommand:dataCheck", "error: protocol version check failed");

            }
        } else {
            Logger.error("UDPCommand:dataCheck", "error: protocolHead check failed");
        }
        Logger.error("UDPCommand:dataCheck", "check failed. data="+ ByteUtil.toHexString(data));
        return false;
    }

    /**
     * 组合命令和数据
     * @param byteCmd 数据指令
     * @param byteData 数据字节流
     * @return 转换结果
     */
    public byte[] composeDatagram(byte[] byteCmd, byte[] byteData) {
        // A null payload gives a 16-byte header with a zero length field. A non-empty payload of n
        // bytes gives 16 + n bytes with n in the length field, so a 3-byte payload yields 19
        // bytes. An empty array returns the bytes of "ERROR" instead of a frame.
        byte[] datagram ;
        if (byteData == null) {
            Logger.error("UDPCommanddatagramCompose", "datagramCompose :Info: No data");
            datagram = new byte[16];

            ByteUtil.copyRange(datagram, 0, protocolHead, 0, 3);
            ByteUtil.copyRange(datagram, 4, byteCmd, 0, 3);
            ByteUtil.copyRange(datagram, 8, protocolVersion, 0, 3);
            byte[] length = {0, 0, 0, 0};
            ByteUtil.copyRange(datagram, 12, length, 0, 3);
        } else if (byteData.length > 0) {
            int lengthData = byteData.length + 16;
            datagram = new byte[lengthData];
            ByteUtil.copyRange(datagram, 0, protocolHead, 0, 3);
            ByteUtil.copyRange(datagram, 4, byteCmd, 0, 3);
            ByteUtil.copyRange(datagram, 8, protocolVersion, 0, 3);
            ByteUtil.copyRange(datagram, 12, ByteUtil.fromInt(byteData.length), 0, 3);
            ByteUtil.copyRange(datagram, 16, byteData, 0, byteData.length - 1);
        } else {
            datagram = "ERROR".getBytes();
        }
        Logger.trace("UDPCommanddatagramCompose", "datagram=" + ByteUtil.toHexString(datagram, datagram.length));
        return datagram;
    }

    /**
     * Returns false at once if either argument is null. Otherwise it sends the search frame 30
     * times with a 200 ms sleep after each send, which blocks the caller for about 6 seconds, and
     * returns whether every send succeeded.
     */
    public boolean searchCube(Context context, Handler viewMessageHandler) {
        if (viewMessageHandler == null || context == null) {
            Logger.error("UDPCommand", "SearchCubeOne para is null. context=" + context + "     handler=" + viewMessageHandler);
            writeLog("SearchCubeOne para is null. context=" + context + "     handler=" + viewMessageHandler);
            return false;
        }
        Logger.info( "UDPCommand", "SearchCubeOne context is "+context.toString());
        writeLog("SearchCubeOne context is "+context.toString());

        // The handler is stored before sending so replies that arrive during the send loop reach
        // it.
        handler = viewMessageHandler;
        // Recreates channel 100 if stopUdp or stopAll removed it, because sendRepeated fails on an
        // unregistered id.
        if(udpModel.hasUdp(100)!=true)
            udpModel.createUdp(100,GlobalPrefs.getBroadcastAddress(),10086,listener);
        // 发送 30 次，间隔 200 毫秒
        return udpModel.sendRepeated(100,composeDatagram(searchCommand, null),30,200);
    }

    /**
     * The port argument is passed on as the UdpModel channel id, for example 100 for the search
     * channel.
     */
    public void stopUdp( String activityTag,int port){
        udpModel.stopUdp("UDPCommand" + activityTag,port);
    }

    /**
     * Stops every channel, including 100; a later searchCube call creates it again.
     */
    public void stopAll(String activityID){
        udpModel.stopAllUdp("UDPCommand" + activityID);
    }

}

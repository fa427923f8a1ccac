/*
 * Runs a firmware update of one ISC3 device over TCP, and finds devices by UDP broadcast. After
 * initDevice stores the device, context and callback handler, connectTcp opens connection 4. Its
 * callback passes framed replies to handleTcpData, which turns each expected reply into a message
 * on tcpHandler. The cases of tcpHandler send the next command through sendCommand: handshake 141,
 * auth 143, check 243, file chunks 245, finish 247 and result 241. Each send records its type in
 * pendingCommands and arms retryTimer; each matching reply removes the type and cancels the timer.
 * Progress and outcomes go to callbackHandler as message codes, and after the restart step a UDP
 * search watches for the device to return.
 */
package com.cydedex.ui.firmwareupdate;

import com.cydedex.storage.prefs.GlobalPrefs;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cydedex.user.Isc3Device;
import com.cydedex.tcp.TcpCallback;
import com.cydedex.tcp.TcpModel;
import com.cydedex.udp.UdpCallback;
import com.cydedex.udp.UdpModel;
import com.cydedex.core.protocol.FilePacketBuilder;
import com.cydedex.core.protocol.PacketParser;
import com.cydedex.core.protocol.ProtocolBuilder;
import com.cydedex.core.protocol.ProtocolPacket;
import com.cydedex.core.protocol.SearchPacketBuilder;
import com.cydedex.util.AppState;
import com.cydedex.util.ByteUtil;
import com.cydedex.util.CryptoUtil;
import com.cydedex.util.FileLoader;
import com.cydedex.util.InstallContext;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.FileUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*******************************************************************
 * \u529f\u80fd\uFF1Aisc3\u8bbe\u5907\u5347\u7ea7\u65b9\u6cd5
 *****************************************************************/

public class FirmwareUpdater {
    /**
     * Set by initDevice and used only as an argument to FirmwareUpdateHelper.downloadFile.
     */
    private Context context;
    /**
     * Receives every progress and result code sent to the caller. It is null until initDevice
     * runs, so any path that posts to it needs initDevice first.
     */
    private Handler callbackHandler;
    /**
     * Prefix for log tags, also passed as the tag argument to stopUdp, setFileInfo and
     * getCurrentIpu.
     */
    private static String logTag = "ISC3_Firmware_Update :";
    // \u8bbe\u5907\u4fe1\u606f
    private Isc3Device device;
    // \u5347\u7ea7\u63d0\u793amessage
    public static String updateMessage = "";

    /****
     * Interval of the restart checks; raised to 4800 for type 6 devices
     ****/
    public static long retryIntervalMs = 2400;

    /**
     * Static TcpModel singleton shared by all instances. Every TCP call here addresses connection
     * id 4, so connect, send and close all act on the same socket.
     */
    public static TcpModel socketManager = TcpModel.getInstance();

    /**************************** \u53d8\u91cf\u58f0\u660e ********************************/
    final int maxRetries = 20; // \u91cd\u8bd5\u6b21\u6570
    /**
     * Holds at most one timer: either the timeout armed by sendCommand or, after the restart
     * reply, the restart-watch timer. Each replacement cancels the previous one, so only the most
     * recent command has a live timeout.
     */
    private Timer retryTimer = null; // \u91cd\u8bd5\u5b9a\u65f6\u5668
    /**
     * Keys are command types and values are the same type as text, so the non-empty checks in
     * handleTcpData only test presence. A reply is acted on only while its type is present, so a
     * duplicate reply, or one arriving after a timeout removed the entry, is ignored.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> pendingCommands = new HashMap<>(); // \u6682\u5b58\u53d1\u9001\u76f8\u5e94\u6307\u4ee4\u6570\u636e

    /*******************************************************
     * \u6587\u4ef6\u4f20\u8f93\u53d8\u91cf
     ******************************************************/

    HashMap<String, Isc3Device> cameraUdpList = new HashMap<>();// \u641c\u7d22UDP\u6444\u50cf\u673a
    /**
     * The whole firmware image, loaded at 27105 and sliced by sendFileChunk. If loading returns
     * null, no chunk is sent and the update goes no further.
     */
    private byte[] fileData = null;
    // \u5355\u4e2a\u6570\u636e\u5305\u7684\u957f\u5ea6
    private int sendLength = 65536;

    /*******************************************************
     * \u534f\u8bae\u9700\u8981\u7684\u6570\u636e
     ******************************************************/

    private int commandArg = 0;
    ProtocolBuilder protocolBuilder = new ProtocolBuilder();
    FilePacketBuilder filePacketBuilder = new FilePacketBuilder();
    /*******************************************************
     * udp\u901a\u4fe1\u9700\u8981\u7684\u6570\u636e
     ******************************************************/

    UdpModel udpClient = UdpModel.getInstance();
    /**
     * True only from a successful createUdp in searchAllCameras until that search's final tick.
     */
    boolean isSearchingAll = false;
    /**
     * Gates the restart search timer. A matching UDP reply, resetUdpSearch, or the end of the 90
     * ticks clears it, and the timer then stops on its next tick.
     */
    private boolean isSearchingCamera = false;
    /**
     * Set through 27118 when the restarted device answers, and cleared at 27116 before each
     * search. The restart-watch timer reads it from its own thread to end early.
     */
    private boolean isUdpFoundCamera = false;

    /********************** handle the firmware version check result ************************/

    Handler udpHandler = new Handler() {
        // Handles only code 2701, whose obj is a map with "version" and "url" entries describing
        // the offered firmware; a null or empty map is ignored. device must already be set by
        // initDevice, because its current version is read here.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2701) {
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                if (map != null && map.size() > 0) {
                    String version = (String) map.get("version");
                    String url = (String) map.get("url");
                    String productCode = (String) map.get("update");
                    // The device's current version is compared with the offered one. The extra
                    // arguments 4 and 0 are passed as they stand.
                    boolean needUpdate = FirmwareUpdateHelper.isVersionNewer(device.getVersion(), version, 4, 0);
                    Logger.info(logTag+" http_Handler ", "needUpdate="+needUpdate);
                    writeLog("needUpdate="+needUpdate);
                    if (needUpdate) {
                        // downloadFile returns a text that is kept in the static updateMessage. A
                        // non-empty text is forwarded as code 1000 with the text as obj; an empty
                        // one sends nothing.
                        updateMessage = FirmwareUpdateHelper.downloadFile(version, device.getModelName(), url, callbackHandler, context, true);
                        // The offered version is stored as the type 6 firmware version whatever
                        // the device type is.
                        InstallContext.firmwareVersionType6 = version;
                        if (!updateMessage.equals("")) {
                            Message message = callbackHandler.obtainMessage();
                            message.what = 1000;
                            message.obj = updateMessage;
                            callbackHandler.sendMessage(message);
                        }
                    } else {
                        // 2702 tells the caller the device already has the offered version or a
                        // newer one.
                        callbackHandler.sendEmptyMessage(2702);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /********************** TCP \u4fe1\u606f\u5904\u7406 *************************/
    @SuppressLint("HandlerLeak")
    Handler tcpHandler = new Handler() {
        // Step machine of the update. Its cases are posted by the TCP callback, handleTcpData,
        // sendCommand and the timers. Because the no-argument Handler binds to the Looper of the
        // thread that built this object, all steps run one at a time on that thread, in posting
        // order.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Connection is up. Any leftover timeout is cancelled, then the handshake command
                // 141, built for the device type, starts the sequence.
                case 27101:
                    if (retryTimer != null) {
                        retryTimer.cancel();
                    }
                    byte[] date = FilePacketBuilder.buildHandshakePacket(device.getType());
                    sendCommand(141, date);
                    Logger.info(logTag + "tcp_Handler", "send 141");
                    writeLog("send 141");

                    break;
                // TCP connection failed; the caller sees the generic failure 2700.
                case 27102:
                    Logger.info(logTag + "tcp_Handler", "CREAT_TCP_FAIL");
                                writeLog("CREAT_TCP_FAIL");
                    callbackHandler.sendEmptyMessage(2700);

                    break;
                // The device accepted the auth reply to 143. The next step is the update check,
                // command 243.
                case 27103:
                    Logger.info(logTag + "tcp_Handler", "REGIST_SUCCESS");
                    writeLog("REGIST_SUCCESS");
                    byte[] date1 = ProtocolBuilder.buildCheckPacket(device.getType());
                    sendCommand(243, date1);
                    Logger.info(logTag + "tcp_Handler", "send 243");
                                writeLog("send 243");

                    break;

                // The device rejected the auth; reported as 2700, and unlike the other cases it is
                // not written to the log file.
                case 27104:
                    Logger.info(logTag + "tcp_Handler", "REGIST_FAIL");
                    callbackHandler.sendEmptyMessage(2700);

                    break;
                // The device allowed the update. msg.arg1 carries commandArg from the 243 reply
                // and is passed as cmdNum into every data packet.
                case 27105:
                    Logger.info(logTag + "tcp_Handler", "CAN_UPDATE");
                    writeLog("CAN_UPDATE");
                    fileData = null;
                    fileData = FileLoader.readFileBytes(AppState.firmwareDir, "");
                    if (fileData != null) {
                        Logger.debug(logTag , "\u6587\u4ef6\u603b\u957f\u5ea6\uff1abuffer.size==" + fileData.length);
                        writeLog("\u6587\u4ef6\u603b\u957f\u5ea6\uff1abuffer.size==" + fileData.length);
                        // Chunk count is the ceiling of length / 65536. A 200000-byte image gives
                        // 3 with remainder 3392, so sendCount becomes 4: chunks 0 to 2 are full
                        // and chunk 3 holds 3392 bytes. A length of 131072 divides evenly and
                        // gives exactly 2.
                        sendCount = fileData.length / sendLength;
                        if (fileData.length % sendLength > 0) {
                            sendCount++;
                        }
                        // Only chunk 0 is sent here. Each later chunk is sent from 27107 after the
                        // device acknowledges the previous one with a 245 reply, so chunks travel
                        // one at a time.
                        sendFileChunk(fileData, 0, sendCount, msg.arg1);
                        Logger.info(logTag + "tcp_Handler", "send fileData");
                        writeLog("send fileData");
                    }
                    break;
                // The 243 reply refused the update; the same code is passed to the caller.
                case 2706:
                    Logger.info(logTag + "tcp_Handler", "CAN_NOT_UPDATE");
                    callbackHandler.sendEmptyMessage(2706);

                    break;
                // The device confirmed 247, and result command 241 is sent with commandArg. For
                // type 6 devices, sendCommand itself then posts 27111 without waiting for the 241
                // reply.
                case 27110:
                    Logger.info(logTag + "tcp_Handler", "UPDATE_SUCCESS");
                    writeLog("UPDATE_SUCCESS");
                    byte[] date7 = ProtocolBuilder.buildResultPacket(msg.arg1, device.getType());
                    sendCommand(241, date7);
                    Logger.info(logTag + "tcp_Handler", "send 241");
                                writeLog("send 241");
                    break;
                case 27111:
                    // retryIntervalMs is static and never reset, so after a type 6 restart later
                    // updates in the same process also use 4800 ms.
                    if(device!=null && device.getType()==6 ){
                    	retryIntervalMs = 4800;
                    }
                    Logger.info(logTag + "tcp_Handler", "RESTART");
                    writeLog("RESTART");
                    // The old timer, which could be the 241 timeout, is cancelled so it cannot
                    // report 27112 while the restart is being watched.
                    if (retryTimer != null) {
                        retryTimer.cancel();
                        retryTimer = null;
                    }

                    // The first tick comes after one interval, then one tick per interval. Ticks 1
                    // to 49 post progress 27114 (arg1 = tick, arg2 = 50) while the device is
                    // unseen. Tick 50, or the first tick after isUdpFoundCamera turns true, posts
                    // 27110 to callbackHandler and stops. At 2400 ms the watch lasts at most 50 ×
                    // 2400 = 120000 ms; at 4800 ms, 240000 ms.
                    retryTimer = new Timer();
                    retryTimer.schedule(new TimerTask() {
                        int i = 0;

                        @Override
                        public void run() {
                            i++;
                            if (i<50 && !isUdpFoundCamera) {
                                Message message = callbackHandler.obtainMessage();
                                message.what = 27114;
                                message.arg1 = i;
                                message.arg2 = 50;
                                callbackHandler.sendMessage(message);
                            } else {
                                Logger.info(logTag + "tcp_Handler", "i="+i+",isUdpFoundCamera="+isUdpFoundCamera);
                                writeLog("i="+i+",isUdpFoundCamera="+isUdpFoundCamera);
                                callbackHandler.sendEmptyMessage(27110);
                                this.cancel();
                                retryTimer.cancel();
                            }
                        }
                    }, retryIntervalMs, retryIntervalMs);
                    // The UDP search starts 25000 ms after the restart begins. At 2400 ms per
                    // tick, that is just after the watch's tenth tick.
                    tcpHandler.sendEmptyMessageDelayed(27116, 25*1000);

                    break;
                // A chunk was acknowledged. When sendNum equals sendCount - 1, the caller gets 2
                // and finish command 247 follows through 27109; otherwise the next index is sent
                // with the same cmdNum. With sendCount 4, the acks for chunks 0, 1 and 2 send
                // chunks 1, 2 and 3, and the ack for chunk 3 finishes.
                case 27107:
                    Logger.info(logTag + "tcp_Handler", "SEN_NEXT");
                    writeLog("SEN_NEXT");
                    if (sendNum == sendCount - 1) {
                        Logger.info(logTag + ":tcpCallBack", "IpuID== "+AppState.getCurrentIpu(logTag).getIpuID());
                        writeLog("IpuID== "+AppState.getCurrentIpu(logTag).getIpuID());
                        Logger.info(logTag + ":tcpCallBack", "send success sendNum==" + sendNum + "  sendCount==" + sendCount);
                        writeLog("send success sendNum==" + sendNum + "  sendCount==" + sendCount);
                        callbackHandler.sendEmptyMessage(2);
                        tcpHandler.sendEmptyMessage(27109);
                    } else {
                        sendNum++;
                        Message message2 = new Message();
                        message2.what = 1;
                        message2.arg1 = sendNum;
                        message2.arg2 = sendCount;
                        sendFileChunk(fileData, sendNum, sendCount, msg.arg1);
                    }
                    break;
                case 2700:
                    Logger.info(logTag + "tcp_Handler", "UPDATE_FAIL");
                                writeLog("UPDATE_FAIL");
                    callbackHandler.sendEmptyMessage(2700);

                    break;
                // Finish command 247 goes through sendCommand with null data. That registers 247
                // as pending and arms its timeout (120000 ms for devices other than type 6), but
                // writes nothing to the socket.
                case 27109:
                    Logger.info(logTag + "tcp_Handler", "SEN_SUCCESS");
                    byte[] data4 = null;
                    sendCommand(247, data4);
                    Logger.info(logTag + "tcp_Handler", "send 247");
                                writeLog("send 247");

                    break;
                case 27108:
                    // file chunk rejected by the device
                    callbackHandler.sendEmptyMessage(2700);

                    break;
                case 27117:
                    // stop the UDP search
                    resetUdpSearch();
                    break;
                case 27116:
                    // search the restarted device over UDP
                    isUdpFoundCamera = false;
                    // This handler is passed in, so a matching UDP reply comes back here as 27118.
                    startUdpSearch(device, this);

                    break;
                case 27118:
                    // the restarted device answered the UDP search
                    isUdpFoundCamera = true;
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /*********************************************************************
     * \u529f\u80fd\uFF1A\u641c\u7d22ISC3\u8bbe\u5907 \u642d\u914d\u91cd\u542f\u6307\u4ee4\u5b8c\u6210\u56fa\u4ef6\u66f4\u65b0 \u5f53\u641c\u5230\u76f8\u540c\u76ee\u6807ID\u540e
     * \u53d1\u9001\u6d88\u606f\u901a\u77e5tcp_handler
     *******************************************************************/
    private void startUdpSearch(final Isc3Device device, final Handler handler) {
        // A parser built for the device type decodes replies on UDP channel 8. A reply counts only
        // if its payload has at least 20 bytes and its first 12 bytes, read as a string, equal the
        // device's ISC3 id. A match stops the search and posts 27118 to the given handler.
        PacketParser parser=new PacketParser(device.getType());
        UdpCallback callback=new UdpCallback(){

            @Override
            public void onMessage(String tag, Message msg) {
                        // 116 is the received-datagram code. Its obj is a map whose "data" entry
                        // holds the raw bytes.
                        if(msg.what==116){
                            HashMap<String,Object> map= (HashMap<String, Object>) msg.obj;
                            byte[] readData=(byte[]) map.get("data");
                            ProtocolPacket packet=parser.parseResponse(readData);
                            if(packet!=null && packet.getData()!=null && packet.getData().length>=20){
                                byte[] data=packet.getData();
                                String cameraID="";
                                // The id is built from bytes 0 to 11 with the platform default
                                // charset and compared without trimming, so any padding bytes must
                                // match exactly.
                                byte[] bytes=new byte[12];
    							System.arraycopy(data, 0, bytes, 0, 12);
    							cameraID=new String(bytes);
                                if(cameraID.equals(device.getIsc3Id())){
                                    isSearchingCamera=false;
                                    String curVersion;
                                    // The version slice starts at byte 16 and is data.length - 20
                                    // bytes long, so the last 4 bytes are left out. For a 60-byte
                                    // payload it covers bytes 16 to 55 (40 bytes). The text is
                                    // only logged.
                                    byte[] versionBytes=new byte[data.length-4-8-8];
                                    System.arraycopy(data, 16, versionBytes, 0, versionBytes.length);
                                    try {
                                        curVersion=new String(versionBytes,"ASCII");
                                        Logger.verbose(logTag+"udpCallBack", curVersion);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    handler.sendEmptyMessage(27118);
                                }
                                }
                       }
            }

            };
        // createUdp reports whether channel 8 opened. If it returns false, no search packets are
        // sent and the restart watch ends only by its tick count.
        boolean isHave=udpClient.createUdp(8, GlobalPrefs.getBroadcastAddress(),
                10000, callback);
        Logger.verbose(logTag+"udpSearchCamera", "createUDP isHave="+isHave);
                    writeLog("createUDP isHave="+isHave);
                        if(isHave){
                            isSearchingCamera=true;
                            // i starts at 90, with one tick per 1000 ms starting at once. A packet
                            // is sent while i > 0 and the search is still on, so at most 90
                            // packets go out over about 89 s. The first tick that fails the test
                            // clears the flag, cancels the timer and closes channel 8.
                            final Timer timer=new Timer();
                            timer.schedule(new TimerTask() {
                                int i=90;
                                @Override
                                public void run() {
                                    Logger.verbose(logTag+"udpSearchCamera", ""+" timerTask send date i="+i+", isStartSearch=="+isSearchingCamera );
                                        if(i>0 && isSearchingCamera){
                                        byte[] searchCamera=SearchPacketBuilder.buildSearchPacket(device.getType());
                                         String ss= ByteUtil.toHexString(searchCamera);
                                        udpClient.sendPacket(8, searchCamera);
                                        }else{
                                            isSearchingCamera=false;
                                            this.cancel();
                                            timer.cancel();
                                            udpClient.stopUdp(logTag,8);
                                        }
                                        i--;
                                }

                            }, 0, 1000);
                        }

    }

    /*********************************************************************
     * \u529f\u80fd\uFF1A\u67e5\u627e\u6240\u6709ISC3\u8bbe\u5907IP
     *******************************************************************/
    public void searchAllCameras(final Handler handle) {
        // Collects every device that answers a broadcast search on UDP channel 5, keyed by its
        // 12-byte id, and hands the map to handle when the search ends. cameraUdpList is replaced
        // on each call, so earlier results are dropped.
        Logger.verbose(logTag + "createUDP", "createUDPForSearchAllCamera");
        writeLog("createUDPForSearchAllCamera");
        cameraUdpList=new HashMap<>();
        final PacketParser parser=new PacketParser();
        UdpCallback callback=new UdpCallback(){
            @Override
            public void onMessage(String tag, Message msg) {
                if(msg.what==116){
                    HashMap<String,Object> map= (HashMap<String, Object>) msg.obj;
                    String deviceID="";
                    int deviceType=0;
		            String modelName="",softWareVersion="0.0.0.0",filePath="";
                    String devAddress=(String) map.get("ip");
                    byte[] data=(byte[]) map.get("data");
                    ProtocolPacket packet=parser.parseSearchResponse(data);
                    // Payload layout: bytes 0 to 11 are the id, bytes 12 to 15 the type (via
                    // ByteUtil.toInt), and bytes from 16 up to length - 4 are ASCII info text.
                    // Replies shorter than 20 bytes are skipped.
                    if(packet!=null && packet.getData()!=null && packet.getData().length>=20){
                        data=packet.getData();
                        byte[] bytes=new byte[12];
    					System.arraycopy(data, 0, bytes, 0, 12);
    					deviceID=new String(bytes);
    					byte[] deviceTypeArray=new byte[4];
    					System.arraycopy(data, 12, deviceTypeArray, 0, 4);
    					deviceType=ByteUtil.toInt(deviceTypeArray);
    				    
    					// Example: a 60-byte payload gives 60 - 4 - 8 - 8 = 40 info bytes,
    					// covering bytes 16 to 55.
    					int byteLenghth=data.length-4-8-8;
    					byte[] infoByteArray=new byte[byteLenghth];
    					System.arraycopy(data, 16, infoByteArray, 0, infoByteArray.length);
    					String infoStr="";
    				    try {
    					infoStr=new String(infoByteArray,"ASCII");
    				    } catch (UnsupportedEncodingException e) {
    					e.printStackTrace();
    				    }
                        // The info text must split on newlines into at least 4 fields: model name,
                        // version, update path and update log text. Fewer fields drop the reply,
                        // and any extra fields are ignored.
                        String[] infoArray=infoStr.split("\\n");
                        if(infoArray.length<4){
                            return;
                        }
                        modelName=infoArray[0];
                        softWareVersion=infoArray[1];
                        filePath=infoArray[2];
                        String updateLogLs=infoArray[3];
                        // The first reply for each id wins. A device that answers all 10
                        // broadcasts is stored once, with the data from its first answer.
                        if(cameraUdpList.get(deviceID)==null){
                            Isc3Device device1=new Isc3Device();
                            device1.setIp(devAddress);
                            device1.setIsc3Id(deviceID);
                            device1.setDeviceType(deviceType);
                            device1.setModelName(modelName);
                            device1.setUpdateUrl(filePath);
                            device1.setFileInfo(updateLogLs,logTag);
                            device1.setVersion(softWareVersion);
                            cameraUdpList.put(deviceID, device1);
                            Logger.verbose(logTag, "isc3 = ===========" + device1.toString());
                        }
                    }
                }


            }


        };

        boolean isHave=udpClient.createUdp(5, GlobalPrefs.getBroadcastAddress(), 10000, callback);
        Logger.verbose(logTag+"createUDP", "createUDP isHave="+isHave);
        writeLog("createUDP isHave="+isHave);
        if (isHave) {
            isSearchingAll = true;
            // times starts at 10, with one tick per 500 ms starting at once. Ticks with times 10
            // to 1 send a type 2 search packet: 10 packets, the last at 4500 ms. The tick at 5000
            // ms delivers the map (message what stays 0), closes channel 5 and publishes the map
            // to InstallContext.cameraUdpList.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                int times = 10;

                @Override
                public void run() {
                    if (times > 0) {
                        byte[] searchCamera = SearchPacketBuilder.buildSearchPacket(2);
                        udpClient.sendPacket(5, searchCamera);
                    } else {
                        Logger.verbose(logTag+"createUDP", " finish" + times + "  cameraUDPList=" + cameraUdpList);
                        writeLog(" finish" + times + "  cameraUDPList=" + cameraUdpList);
                        timer.cancel();
                        Message msg = new Message();
                        msg.obj = cameraUdpList;
                        handle.sendMessage(msg);
                        udpClient.stopUdp(logTag, 5);
                        isSearchingAll = false;
                        InstallContext.cameraUdpList = cameraUdpList;
                    }
                    times--;
                }
            }, 0, 500);
        }

    }

    /*********************************************************************
     * Function\uFF1AInitialization, keeps the device, the context and the callback handler
     *******************************************************************/
    public void initDevice(final Isc3Device isc3, final Context context1, final Handler callback) {
        // Must run before connectTcp, the handlers or any send, because they all read device and
        // callbackHandler. The stored firmware version is looked up for types 2, 4, 5 and 6 only
        // to be logged; any other type leaves it empty. A null isc3 throws at getType.
        this.context = context1;
        this.callbackHandler = callback;
        this.device = isc3;
        Logger.verbose(logTag, "isc3.getType()=" + isc3.getType());
        String isc3Version = "";
        if (isc3.getType() == 2) {
            isc3Version = InstallContext.firmwareVersionType2;
        } else if (isc3.getType() == 4) {
            isc3Version = InstallContext.firmwareVersionType4;
        } else if (isc3.getType() == 5) {
            isc3Version = InstallContext.firmwareVersionType5;
        } else if (isc3.getType() == 6) {
            isc3Version = InstallContext.firmwareVersionType6;
        }
        Logger.verbose(logTag, "Firmware_Update version=" + isc3Version);
    }

    /*********************************************************************
     * \u529f\u80fd\uFF1A\u505c\u6b62UDP\u641c\u7d22
     *******************************************************************/
    public void resetUdpSearch() {
        // Clearing the flag makes the search timer stop on its next tick; channel 8 is closed
        // right away.
        isSearchingCamera = false;
        udpClient.stopUdp(logTag, 8);

    }

    /*********************************************************************
     * \u529f\u80fd\uFF1A\u65ad\u5f00TCP
     *******************************************************************/
    public void disconnectTcp() {
           // Closes TCP connection id 4, the same id that connectTcp opens and sendCommand writes
           // to.
           socketManager.closeTcpSocket(4);

    }

    /*********************************************************************
     * \u529f\u80fd\uFF1A\u8fde\u63a5TCP
     *******************************************************************/
    public void connectTcp() {
        // The callback maps socket events: 104 (connected) posts 27101, 105 (failed) posts 27102,
        // and 109 passes received bytes that start with the frame header to handleTcpData. Other
        // codes are ignored, and every call returns false.
        TcpCallback callback=new TcpCallback(){

            @Override
            public boolean onMessage(Message msg) {
                switch(msg.what){
                    case 104:
                        Logger.info(logTag+"createTCP", "TCP_CREATE_SUCCESS");
                        writeLog("TCP_CREATE_SUCCESS");

                        tcpHandler.sendEmptyMessage(27101);
                        break;
                    case 105:
                        Logger.info(logTag+"createTCP", "TCP_CREATE_FAILED");
                        writeLog("TCP_CREATE_FAILED");
                        tcpHandler.sendEmptyMessage(27102);

                        break;

                    case 109:
                        Logger.info(logTag+"createTCP", "TCP_RECEIVE_DATA");
                        writeLog("TCP_RECEIVE_DATA");
                        byte[] readDatas= (byte[]) msg.obj;
                        if (readDatas != null) {
                            if (hasCamHeader(readDatas)) {
                                handleTcpData(readDatas);
                            }
                        }

                    break;
                }
                return false;
            }

        };
        Logger.debug(logTag+"createTCP", "getIp="+device.getIp());
        writeLog("getIp="+device.getIp());
        // Connects to the device's IP on port 10002. If createTcpSocket returns false, 27101 is
        // still posted and the handshake starts.
        boolean isHave= socketManager.createTcpSocket(4, device.getIp(), 10002, callback);
                        Logger.verbose(logTag+"createTCP", "isHave="+isHave);
                        writeLog("isHave="+isHave);
                        if(!isHave)tcpHandler.sendEmptyMessage(27101);


    }

    /**
     * \u5904\u7406\u7531\u8fdc\u7a0b\u8bbe\u5907\u53d1\u9001\u6765\u7684TCP\u6570\u636e
     **/
    private void handleTcpData(byte[] data) {
        // The packet is parsed with a parser for the device type and dispatched on its type. Each
        // branch acts only while that type is pending, then removes it and cancels retryTimer so
        // its timeout cannot fire. The outcome goes to tcpHandler as the next step. A null parse
        // result or an unlisted type is only logged or ignored.
        PacketParser parser=new PacketParser(device.getType());
        ProtocolPacket packet=parser.parseResponse(data);
        if(data!=null){
            final int dataLength=data.length;

        }
        if(packet!=null){
            int packetType=packet.getType();
            switch(packetType){
                case 141://register
                    if(pendingCommands.get(141)!=null && !pendingCommands.get(141).equals("")){
                        // A 141 reply needs at least 17 bytes: a status byte plus a 16-byte device
                        // key. A shorter reply returns early, before removal, so 141 stays pending
                        // and its timeout can still fire.
                        if(packet.getData().length<17){
                            return;
                        }
                        pendingCommands.remove(141);
                        if(retryTimer!=null)retryTimer.cancel();
                        byte[] encpyByte=packet.getData();
                        // With status 1, the device key is hex-ASCII encoded and encrypted by
                        // CryptoUtil with a fixed key string that is itself hex-ASCII encoded. The
                        // result is hex-ASCII encoded again and sent as auth command 143. If
                        // encryption throws, buildAuthPacket receives null. With any other status
                        // nothing is sent, and because 141 was already removed and its timer
                        // cancelled, no timeout follows.
                        if(encpyByte[0]==1){
                            byte[] cameraKey = new byte[16];
                            System.arraycopy(packet.getData(), 1, cameraKey, 0, 16);
                            byte[] enKey1 =null;
                            try {
                                String encKey="FFFFFFFFFFFFFFFF";
                                byte[] key=ByteUtil.toHexAscii(encKey.getBytes());
                                byte[] regCameraKeyBytes=ByteUtil.toHexAscii(cameraKey);
                                byte[] encrytBytes=ByteUtil.toHexAscii(CryptoUtil.encrypt(regCameraKeyBytes, key));
                                enKey1=encrytBytes;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            byte[] data1 = FilePacketBuilder.buildAuthPacket(enKey1,device.getType());
                            sendCommand(143, data1);
                        }
                    }

                    break;
                case 143:
                    // A first payload byte of 1 means registration succeeded and posts 27103; any
                    // other value posts 27104.
                    if(pendingCommands.get(143)!=null && !pendingCommands.get(143).equals("")){
                        Logger.verbose(logTag+"protocolControl", "command 143:"+ByteUtil.toHexString(packet.getData()));
                        writeLog("command 143:"+ByteUtil.toHexString(packet.getData()));
                        pendingCommands.remove(143);
                        if(retryTimer!=null)retryTimer.cancel();
                        byte[] encpyByte=packet.getData();
                        if(encpyByte[0]==1){
                            Logger.verbose(logTag+"protocolControl", "command 143 success");
                            // \u6ce8\u518cTCP\u7ba1\u7406\u6210\u529f
                            writeLog("command 143 success");
                            tcpHandler.sendEmptyMessage(27103);
                        }else{
                            Logger.verbose(logTag+"protocolControl", "command 143 failed");
                            // \u6ce8\u518cTCP\u7ba1\u7406\u5931\u8d25
                            writeLog("command 143 failed");
                            tcpHandler.sendEmptyMessage(27104);
                        }
                    }
                    break;
                case 243:
                    if(pendingCommands.get(243)!=null && !pendingCommands.get(243).equals("")){
                        Logger.verbose(logTag+"protocolControl", "command 243:"+ByteUtil.toHexString(packet.getData()));
                        writeLog("command 243:"+ByteUtil.toHexString(packet.getData()));
                        pendingCommands.remove(243);
                        if(retryTimer!=null)retryTimer.cancel();
                        // commandArg is rebuilt from the leading payload bytes using
                        // ByteUtil.copyRange into a 4-byte array, then ByteUtil.toInt. It stays in
                        // the field for the type 6 restart message in sendCommand. Byte 4 equal to
                        // 2 allows the update; the payload needs at least 5 bytes.
                        byte[] arg=new byte[4];
                        ByteUtil.copyRange(arg, 0, packet.getData(), 0, 3);
                        commandArg=ByteUtil.toInt(arg);
                        if(packet.getData()[4]==2){
                            Logger.verbose(logTag+"protocolControl", "command 243 can update");
                            writeLog("command 243 can update");
                            Message message = new Message();
                            message.what = 27105;
                            message.arg1 = commandArg;
                            tcpHandler.sendMessage(message);
                        }else{
                            Logger.verbose(logTag+"protocolControl", "command 243 failed");
                            writeLog("command 243 failed");
                            tcpHandler.sendEmptyMessage(2706);
                        }
                    }
                    break;
                case 245:
                    // Acknowledgement of one chunk: byte 4 equal to 1 posts 27107 to send the next
                    // chunk; any other value posts 27108.
                    if(pendingCommands.get(245)!=null && !pendingCommands.get(245).equals("")){
                        Logger.verbose(logTag+"protocolControl", "command 245:"+ByteUtil.toHexString(packet.getData()));
                        writeLog("command 245:"+ByteUtil.toHexString(packet.getData()));
                        pendingCommands.remove(245);
                        if(retryTimer!=null)retryTimer.cancel();
                        byte[] arg=new byte[4];
                        ByteUtil.copyRange(arg, 0, packet.getData(), 0, 3);
                        commandArg=ByteUtil.toInt(arg);
                        if(packet.getData()[4]==1){
                            Logger.verbose(logTag+"protocolControl", "command 245 send success");
                            writeLog("command 245 send success");
                            Message message = new Message();
                            message.what = 27107;
                            message.arg1 = commandArg;
                            tcpHandler.sendMessage(message);
                        }else{
                            Logger.verbose(logTag+"protocolControl", "command 245 failed");
                            writeLog("command 245 failed");
                            Message message = new Message();
                            message.what = 27108;
                            message.arg1 = commandArg;
                            tcpHandler.sendMessage(message);
                        }
                    }
                    break;
                case 247:
                    // Byte 4 equal to 1 posts 27110, which leads to result command 241. Any other
                    // value sends failure 2700 straight to the caller, without a log-file line.
                    if(pendingCommands.get(247)!=null && !pendingCommands.get(247).equals("")){
                        Logger.verbose(logTag+"protocolControl", "command 247:"+ByteUtil.toHexString(packet.getData()));
                        writeLog("command 247:"+ByteUtil.toHexString(packet.getData()));
                        pendingCommands.remove(247);
                        if(retryTimer!=null)retryTimer.cancel();
                        byte[] arg=new byte[4];
                        ByteUtil.copyRange(arg, 0, packet.getData(), 0, 3);
                        commandArg=ByteUtil.toInt(arg);
                        if(packet.getData()[4]==1){
                            Logger.verbose(logTag+"protocolControl", "command 247 update success");
                            writeLog("command 247 update success");
                            Message message = new Message();
                            message.what = 27110;
                            message.arg1 = commandArg;
                            tcpHandler.sendMessage(message);
                        }else{
                            Logger.verbose(logTag+"protocolControl", "command 247 failed");

                            callbackHandler.sendEmptyMessage(2700);
                        }
                    }
                    break;
                case 241:
                    // Byte 4 equal to 1 posts 27111 to start the restart watch; any other value
                    // posts 27112 to tcpHandler.
                    if(pendingCommands.get(241)!=null && !pendingCommands.get(241).equals("")){
                        Logger.verbose(logTag+"protocolControl", "command 241:"+ByteUtil.toHexString(packet.getData()));
                        writeLog("command 241:"+ByteUtil.toHexString(packet.getData()));
                        pendingCommands.remove(241);
                        if(retryTimer!=null)retryTimer.cancel();
                        byte[] arg=new byte[4];
                        ByteUtil.copyRange(arg, 0, packet.getData(), 0, 3);
                        commandArg=ByteUtil.toInt(arg);
                        if(packet.getData()[4]==1){
                            Logger.verbose(logTag+"protocolControl", "command 241 success to restart");
                            writeLog("command 241 success to restart");
                            Message message = new Message();
                            message.what = 27111;
                            message.arg1 = commandArg;
                            tcpHandler.sendMessage(message);

                        }else{
                            Logger.verbose(logTag+"protocolControl", "command 241 failed");
                            // \u8bbe\u5907\u4e0d\u80fd\u91cd\u542f
                            writeLog("command 241 failed");
                            tcpHandler.sendEmptyMessage(27112);
                        }
                    }
                    break;
            }
        }else{
            Logger.debug(logTag+"protocolControl", "cameraReturnInfo==null");

        }

    }

    /**
     * True when the first four bytes are the ASCII letters I, C, A and M. The array must hold at
     * least four bytes; a shorter one throws ArrayIndexOutOfBoundsException.
     */
    private boolean hasCamHeader(byte[] data) {
        return data[0] == (byte) 'I' && data[1] == (byte) 'C' && data[2] == (byte) 'A' && data[3] == (byte) 'M';
    }

    /**
     * Each line goes to FileUtil.writeFile for isaupdate.txt under the "/isa/log/" storage path.
     * It runs on whichever thread calls it, including timer threads.
     */
    private void writeLog(String log) {
        String path= FileUtil.getStoragePath("/isa/log/")+"isaupdate.txt";
        FileUtil.writeFile(path, log);
    }

    /**********************************************************************
     * \u529f\u80fd\uFF1A\u53d1\u9001\u6307\u4ee4\u4fe1\u606f
     *********************************************************************/
    private void sendCommand(final int type,byte[] data) {
        // Steps run in a fixed order: mark the type pending, replace the timeout, then write. The
        // timeout is 30000 ms by default. The long step (241 on type 6, 247 on other types) gets
        // 120000 ms and first tells the caller 27115. On expiry the pending entry is removed, so a
        // late reply is ignored, and the caller gets 27112 for 241 or 27100 for any other type.
        // Each call cancels the previous timeout, so every chunk restarts the 30 s window.
        Logger.debug(logTag, "type="+type);
        writeLog("type="+type);
        pendingCommands.put(type, ""+type);
                int timeOut=0;
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
            }
            timeOut = 30000;
            if(device.getType()==6){
            	if(type==241){
            		callbackHandler.sendEmptyMessage(27115);
            		timeOut = 120000;
            	}
                 
            }else{
            	if(type==247){
            		callbackHandler.sendEmptyMessage(27115);
            		timeOut = 120000;
                }
            }
            Logger.verbose(logTag, "sendDate timeOut = "+timeOut);
            writeLog("sendDate timeOut = "+timeOut);
                retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                            Logger.verbose(logTag, "RESTART timeout"+"----------type:"+type);
                                pendingCommands.remove(type);
                                if(type==241){
                                    callbackHandler.sendEmptyMessage(27112);
                                }else{
                                    callbackHandler.sendEmptyMessage(27100);
                                }

                }
            },timeOut);

        // With null data the pending entry and timeout are still set, but nothing is written.
        if(data!=null){
            ByteUtil.toHexString(data, 16);
            socketManager.sendDataAsync(4, data);
            // For 241 on type 6, the timeout just armed is cancelled and 27111 is posted at once
            // with the current commandArg, so the restart watch starts without waiting for the
            // reply. For every type, the caller gets 27113 once 241 is written.
            if(type==241){
                if(device.getType()==6){
                	if(retryTimer!=null)retryTimer.cancel();
                	Message message = new Message();
                    message.what = 27111;
                    message.arg1 = commandArg;
                    tcpHandler.sendMessage(message);
                	
                }
                callbackHandler.sendEmptyMessage(27113);
            }
        }else{
            Logger.debug(logTag+"sendDate", "data is null");

        }

    }

    /**********************************************************************
     * \u529f\u80fd\uFF1AsendFileChunk \u53d1\u9001\u6587\u4ef6\uFF0C\u8fed\u4ee3\u53d1\u9001
     *********************************************************************/
    int sendNum, sendCount;

    /**
     * \u53d1\u9001\u6587\u4ef6\u5757\u3002\u53d1\u9001\u65f6\u5206\u5305\u5904\u7406
     **/
    private void sendFileChunk(byte[] fileData, int cNum, int cCount, int cmdNum) {
    	
    	// Stores cNum and cCount in sendNum and sendCount, which 27107 reads to pick the next
    	// chunk. Chunk cNum is a full 65536-byte slice if that many bytes remain, otherwise the
    	// remainder. The packet carries cmdNum, the number of chunks left after this one (cCount -
    	// cNum - 1), the slice and the device type, and is sent as command 245 with a 30000 ms
    	// timeout.
    	Logger.debug(logTag, "sendNum=="+cNum+"    sendCount=="+cCount+ "   password="+cmdNum);
        writeLog("sendNum=="+cNum+"    sendCount=="+cCount+ "   password="+cmdNum);
        this.sendNum=cNum;
        this.sendCount=cCount;

        byte[] splitData = null;


        Logger.debug(logTag, "fileData.length- sendNum*sendLength=="+(fileData.length - sendNum*sendLength)+",  sendLength="+sendLength);
        writeLog("fileData.length- sendNum*sendLength=="+(fileData.length - sendNum*sendLength)+",  sendLength="+sendLength);
        // Example: a 200000-byte image with cNum 3 leaves 200000 - 196608 = 3392 bytes, fewer than
        // 65536, so the slice is 3392 bytes and the count left is 4 - 3 - 1 = 0. If nothing
        // remains, splitData stays null and buildDataPacket receives null.
        if (fileData.length - sendNum*sendLength < sendLength) {
                    if (fileData.length - sendNum*sendLength > 0) {
                            Logger.verbose(logTag, "fileData.length- sendNum*sendLength=="+(fileData.length - sendNum*sendLength)+"          sendNum*sendLength="+sendNum*sendLength);
                                writeLog("fileData.length- sendNum*sendLength=="+(fileData.length - sendNum*sendLength)+"          sendNum*sendLength="+sendNum*sendLength);

                                splitData = new byte[fileData.length - sendNum*sendLength];
                                System.arraycopy(fileData, sendNum * sendLength, splitData, 0, fileData.length - sendNum * sendLength);

                    }else{
                            Logger.verbose(logTag, "fileData.length=="+fileData.length+"          sendNum*sendLength="+sendNum*sendLength);

                                writeLog("fileData.length=="+fileData.length+"          sendNum*sendLength="+sendNum*sendLength);
                    }

        } else {
                    splitData = new byte[sendLength];
                    System.arraycopy(fileData, sendNum * sendLength, splitData, 0, sendLength);
                    Logger.verbose(logTag, "splitData.length=="+splitData.length+"    fileData.length=="+fileData.length);
                        writeLog("splitData.length=="+splitData.length+"    fileData.length=="+fileData.length);

        }

        byte[] data = ProtocolBuilder.buildDataPacket(cmdNum,cCount-cNum-1,splitData,device.getType());
        Logger.debug(logTag, "sendDate=="+ByteUtil.toHexString(data, 35));
        Logger.debug(logTag, "sendDate.length=="+data.length);
        writeLog("sendDate=="+ByteUtil.toHexString(data, 35));
        writeLog("sendDate.length=="+data.length);
        sendCommand(245,data);

    }

}

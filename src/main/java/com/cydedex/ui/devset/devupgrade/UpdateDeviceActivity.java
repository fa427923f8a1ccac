/*
 * Runs a device firmware upgrade screen that tracks the server-side upgrade status and, for some
 * devices, also transfers the firmware itself over the local network. When deviceItem.isISA()
 * holds, a camera search through FirmwareUpdater finds the unit, the firmware is downloaded, and
 * that updater takes over the TCP transfer; firmwareHandler, the handler given to it, handles the
 * resulting codes. Otherwise the firmware is downloaded, the unit is found by a UDP search, a TCP
 * socket is opened, and a chain of request/reply frames is walked step by step through mainHandler
 * and sendHandler: 0x01→0x02, 0x03→0x04, 0xF2→0xF3, then 0xF4 chunks each acknowledged by 0xF5,
 * then 0xF7. Each frame records its expected reply byte in pendingResponses and arms the one
 * shared timeoutTimer, so only one request is outstanding at a time. Separately, applyState and
 * showState keep UpdateState and the visible layers in step with status from DeviceManager, polled
 * through pollingTimer while UPDATING.
 */
package com.cydedex.ui.devset.devupgrade;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cydedex.R;
import com.cydedex.api.DeviceCallbacks.ResultListener;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.oldplatform.OldPlatformManager;
import com.cydedex.user.IpuInfo;
import com.cydedex.user.Isc3Device;
import com.cydedex.ipu.net.tcp.PacketCodec;
import com.cydedex.tcp.TcpCallback;
import com.cydedex.tcp.TcpConnection;
import com.cydedex.tcp.TcpModel;
import com.cydedex.udp.UdpCommand;
import com.cydedex.util.AppState;
import com.cydedex.util.ByteUtil;
import com.cydedex.util.CryptoUtil;
import com.cydedex.util.FileLoader;
import com.cydedex.support.util.Logger;
import com.cydedex.ipu.util.PrefUtil;
import com.cydedex.ui.firmwareupdate.FirmwareUpdateHelper;
import com.cydedex.ui.firmwareupdate.FirmwareUpdater;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.SwipeBackActivity;
import com.cydedex.manager.DeviceManager;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.DownloadManager;
import com.cydedex.net.DownloadRequest;
import com.cydedex.net.DownloadTask;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.CountdownTimer;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.CircleProgressView;
import com.cydedex.support.widget.LoadingBtn;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the submit button, which bindViews registers, and as the
 * TimerListener for pollingTimer, whose ticks arrive in onTimer.
 */
public class UpdateDeviceActivity extends SwipeBackActivity implements View.OnClickListener, CountdownTimer.TimerListener {
    /**
     * Static, so every instance shares it. When useLocalNetwork is true, createTcpConnection
     * connects to the current IPU's IP; otherwise it connects to deviceIp. progressHandler's
     * message 5 queries IPU info only when useLocalNetwork is true.
     */
    public static String deviceIp = "";
    public static boolean useLocalNetwork = true;
    public int pendingCount = 0;
    public Timer updateTimer = new Timer();
    public boolean forceFlag = false;
    /**
     * Status poller that startPolling starts with this activity as listener. stopPolling sets it
     * to null, after which startPolling does nothing, so polling cannot restart once onDestroy has
     * run.
     */
    CountdownTimer pollingTimer = new CountdownTimer();
    /**
     * Single timeout slot shared by searchIpu and sendPacket. Each new request replaces it, and
     * the reply handlers cancel it when the awaited reply arrives, so an earlier step's timeout
     * does not fire after that step has succeeded.
     */
    Timer timeoutTimer;
    /**
     * Builds every frame sent in the non-ISA flow. It is created only in the non-ISA branch of
     * startUpdateFlow, from the current IPU IP, so the mainHandler cases that encode frames depend
     * on that branch having run first.
     */
    PacketCodec packetCodec;
    String defaultFirmwareUrl = "https://203.0.113.34/data/F08C3095106F642307B7AFED35A5D6CD";
    /**
     * Shared TcpModel instance. Channel 3 is used both to open the socket in createTcpConnection
     * and to send in sendPacket.
     */
    TcpModel udpClient = TcpModel.getInstance();
    private DeviceItem deviceItem;
    /**
     * Set once the server accepts the upgrade request. After that, toUpdateState reads an
     * old-platform status of 3 as still updating rather than as an available update.
     */
    private boolean updateRequested = false;
    /**
     * Guards handleStart so the refresh and any automatic upgrade start run once, even though
     * handleStart is reached from both onStart and the asynchronous device lookup.
     */
    private boolean startHandled = false;
    private ViewGroup updateLogsLayout;
    private ViewGroup updatingLayout;
    private ViewGroup updateResultLayout;
    private ProgressBar loadingProgressBar;
    private SimpleDraweeView deviceImage;
    private TextView deviceNameView;
    private TextView currentVersionView;
    private TextView latestVersionView;
    private TextView updateNoteView;
    private TextView updateLogView;
    private CircleProgressView updatingProgressView;
    private TextView remainTimeView;
    private TextView updatingWarnView;
    private TextView updateResultView;
    private LoadingBtn submitButton;
    private TextView batteryLowTipView;
    private TextView updateInfoView;

    /**
     * Last state shown on screen. showState writes it after redrawing, so inside applyState it
     * still holds the previous state, which the transition checks compare against. handleStart and
     * searchHandler also set it directly without redrawing.
     */
    private UpdateState updateState = UpdateState.UPDATE_CHECK_START;
    private String currentVersion = "";
    private FirmwareUpdater firmwareUpdater = new FirmwareUpdater();
    private byte[] firmwareData;
    private HashMap<String, Isc3Device> udpDeviceMap;
    Handler firmwareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Download finished. The file name goes into FirmwareUpdater's static
                // updateMessage before connectTcp is called, so it is in place when the updater's
                // TCP session starts; the download callback has already stored the full path in
                // AppState.firmwareDir.
                case 1000: {
                    updateResultView.setVisibility(View.VISIBLE);
                    updateResultView.setText("Download firware success,begin to updata,donnot leave this page!");
                    FirmwareUpdater.updateMessage = (String) msg.obj;
                    firmwareUpdater.connectTcp();
                    break;
                }
                // Waits 420000 ms (seven minutes) before posting event 422 and closing the screen.
                // The Handler is created inside handleMessage on the main thread, so the delayed
                // run stays on that thread.
                case 27100: {
                    Handler handlerup = new Handler();
                    handlerup.postDelayed(new Runnable() {
                        public void run() {
                            EventBus.post(new EventMessage(422));
                            finish();
                        }
                    }, 420000);
                    break;
                }
                // Unlike 27100, this case posts event 422 at once and delays only the finish, by
                // the same seven minutes.
                case 27110: {
                    writeLog("---------UPDATE_SUCCESS---------");

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 420000);
                    EventBus.post(new EventMessage(422));
                    break;
                }
                // Sets the failure text and then closes the screen at once.
                case 27112: {
                    writeLog("---------ESTART_FAIL---------");
                    updateInfoView.setText("update fail ,try again!");
                    finish();
                    break;
                }
                // Same delayed event-and-finish as 27100.
                case 27113: {
                    writeLog("---------SEND_RESTART_SUCCESS---------");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            EventBus.post(new EventMessage(422));
                            finish();

                        }
                    }, 420000);
                    break;
                }
                // Shows the failure on screen but leaves the activity open, unlike 27112.
                case 2700: {
                    updateResultView.setVisibility(View.VISIBLE);
                    updateResultView.setText("UPDATE_FAIL");
                    updateInfoView.setText("UPDATE_FAIL!");
                    writeLog("---------UPDATE_FAIL---------");
                    break;
                }
            }
        }
    };
    /**
     * Filled from the 0x02 reply bytes starting at offset 16 in the TCP callback. mainHandler case
     * 26006 then encrypts it and sends it back.
     */
    private byte[] aesKey = new byte[16];
    /**
     * 1024 * 64 = 65536 bytes per firmware chunk. Case 7 derives totalPacketCount from this value,
     * and sendFirmwareChunk slices the file by it.
     */
    private int packetSize = 1024 * 64; //拆分包的大小
    private long startTime = 0;
    /**
     * Handles the result of firmwareUpdater.searchAllCameras. msg.obj maps a key to an Isc3Device,
     * and a device matches when its key with the "ISA" prefix equals deviceItem.physical_id. A
     * null or empty map, or no match, shows UPDATE_NOT_THE_SAME_NEWORK; a match starts the
     * firmware download.
     */
    Handler searchHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            Logger.debug("UpdateDevice", "receive msg");
            writeLog("receive msg");
            udpDeviceMap = (HashMap<String, Isc3Device>) msg.obj;
            if (udpDeviceMap == null || udpDeviceMap.size() <= 0) {
                Logger.debug("UpdateDevice", "no camera found");
                writeLog("no camera found");
                applyState(UpdateState.UPDATE_NOT_THE_SAME_NEWORK);
            } else {
                Logger.debug("UpdateDevice", "cameraUDPList.size()==>>" + udpDeviceMap.size());
                writeLog("cameraUDPList.size()==>>" + udpDeviceMap.size());
                int isContain = 0;
                // The loop does not stop at the first match; every matching entry is passed to
                // initDevice.
                for (String key : udpDeviceMap.keySet()) {
                    Logger.debug("UpdateDevice", "key = " + key + "  mac =" + udpDeviceMap.get(key));
                    writeLog("key = " + key + "  mac =" + udpDeviceMap.get(key));
                    if (deviceItem.physical_id.equals("ISA" + key)) {
                        Logger.debug("UpdateDevice", "get the ISA ");
                        writeLog("get the ISA ");
                        isContain = 1;
                        firmwareUpdater.initDevice((Isc3Device) udpDeviceMap.get(key), UpdateDeviceActivity.this, firmwareHandler);
                    }
                }
                if (isContain == 0){
                    applyState(UpdateState.UPDATE_NOT_THE_SAME_NEWORK);
                }else {
                    // Set directly rather than through applyState, so the screen keeps its current
                    // layers. This only records that the update may proceed.
                    updateState = UpdateState.UPDATE_AVAILABLE;

                    // downloadFirmware may call this listener synchronously when the file is
                    // already cached, or later from the download callback. A failed download is
                    // only logged, and the screen stays as it was.
                    downloadFirmware(deviceItem.update_url, new DownloadManager.DownloadListener() {
                        @Override
                        public void onDownloaded(int resultCode, File file) {
                            if (ResultCodes.isSuccess(resultCode)) {
                                Logger.debug("UpdateDevice", "file:" + file.getAbsolutePath());
                                Logger.debug("UpdateDevice", "path:" + file.getPath() +"  file name:" + file.getName());
                                Logger.debug("UpdateDevice", "file size:" +file.length());
                                writeLog("downLoadFirware file:" +file.getAbsolutePath());
                                // The absolute path goes into the shared AppState.firmwareDir;
                                // only the bare file name travels in the message to
                                // firmwareHandler case 1000.
                                AppState.firmwareDir= file.getAbsolutePath();
                                Message msg=firmwareHandler.obtainMessage();
                                msg.what=1000;
                                msg.obj=file.getName();
                                firmwareHandler.sendMessage(msg);

                            } else {
                                Logger.info("down load file fail----");
                                writeLog("down load file fail----");
                            }

                        }
                    });

                }
            }
            super.handleMessage(msg);
        }
    };
    private String firmwarePath = "";
    private String firmwareFileName = "";
    private boolean updateFinished = false;
    private String logTag = "UpdateDevice";
    private boolean ipuMatched = false;
    /**
     * 150 s. RestartWaitThread waits this long after lastProgressTime before asking for IPU info.
     */
    private long restartTimeoutMs = 150 * 1000;
    /**
     * Main state machine of the non-ISA transfer, fed by the TCP callback, the UDP search, the
     * timers and sendHandler. Each case sends the next frame through sendPacket, naming the reply
     * byte to wait for and the message to post when that reply arrives. For example, case 26005
     * sends 0x01 and waits for 0x02, which leads to 26006.
     */
    @SuppressLint("HandlerLeak")
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.verbose(logTag, "update_handler msg.what=" + msg.what);
            // Messages that arrive after finish() are dropped, so timers and sockets that are
            // still running cannot touch the views of a closing screen.
            if (isFinishing()) {
                Logger.info(logTag, "activity is finish");
                return;
            }
            switch (msg.what) {
                // Reached after a 0x04 reply with status 0x01. Sends an empty 0xF2 frame and waits
                // for 0xF3, whose success posts 7.
                case 3: {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                    Logger.verbose(logTag, "START_UPDATE");
                    writeLog("START_UPDATE");
                    byte[] Date = packetCodec.encode((byte) 0xF2, 0, null);
                    sendPacket(Date, 7, 0xF3);
                    break;
                }
                // Reads the whole firmware file through FileLoader, using AppState.firmwareDir and
                // firmwarePath. A null result is reported as failure 101 instead of starting the
                // transfer.
                case 7: { // ipu回复可以升级 最大帧长度 等
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                    Logger.info(logTag + ":update_handler()", "ipu回复可以升级 发送数据报");
                    writeLog("ipu回复可以升级 发送数据报");
                    firmwareData = FileLoader.readFileBytes(AppState.firmwareDir, firmwarePath);
                    if (firmwareData != null) {
                        // Ceiling division. A 200000-byte file gives 200000 / 65536 = 3 with 3392
                        // bytes left over, so the count becomes 4; an exact multiple such as
                        // 131072 stays at 2.
                        totalPacketCount = firmwareData.length / packetSize;
                        if (firmwareData.length % packetSize > 0) {
                            totalPacketCount++;
                        }
                        Logger.info(logTag + ":startUpdate()", "需要发送的总包数" + totalPacketCount);
                        writeLog("需要发送的总包数" + totalPacketCount);
                        sendFirmwareChunk(firmwareData, 0, totalPacketCount);
                    } else {
                        mainHandler.sendEmptyMessage(101);
                    }
                    break;
                }
                // Reached once the last chunk's 0xF5 reply is in. Arms a 150000 ms delayed finish
                // on updateInfoView, clears the timeout, and sets updateFinished so that later 101
                // failures are no longer counted.
                case 4: {
                    Logger.info(logTag, "upDate success need restart");
                    writeLog("upDate success need restart");
                    updateInfoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateInfoView.setText(" Update is successful");
                            finish();
                        }
                    }, 150000);
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    updateFinished = true;
                    if (isFinishing()) {
                        Logger.info(logTag + ":UPDATE_SUCCESS", " is finish");
                        return;
                    }
                    // Sends nothing, because the data is null, but registers 0xF7 → 100 and arms a
                    // timeout. Because the success message is 100, sendPacket gives this wait
                    // 60000 ms instead of the usual 10000 ms.
                    sendPacket(null, 100, 0xF7);
                    break;
                }
                // Follows the 0x02 reply that filled aesKey. The hex text of aesKey is encrypted
                // with the fixed key bytes, the ciphertext is hex-encoded again, and the result is
                // sent as command 0x03 with a declared length of 16; the 0x04 reply then leads to
                // case 3.
                case 26006: {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                    byte[] key = "FFFFFFFFFFFFFFFF".getBytes();
                    byte[] data = ByteUtil.toHexAscii(CryptoUtil.encrypt(ByteUtil.toHexAscii(aesKey), key));
                    byte[] dataR = packetCodec.encode((byte) 0x03, 16, data);
                    Logger.debug(logTag, "dataR=" + ByteUtil.toHexString(data));
                    sendPacket(dataR, 0x03, 0x04);
                    break;
                }
                // Only logs; it does not advance the flow.
                case 102: {
                    Logger.info("---TIMEOUT---");
                    break;
                }
                // The socket is ready (TCP callback 104). Cancels the search timeout, then sends
                // an empty 0x01 frame and waits for 0x02, which is mapped to 26006.
                case 26005: {
                    writeLog("----CREATTCPSUCCESS----");
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    byte[] Date = packetCodec.encode((byte) 0x01, 0, null);
                    sendPacket(Date, 26006, 0x02);
                    break;
                }
                // Result of the UDP search started in searchIpu. ipuMatched ensures that only the
                // first matching reply opens a TCP connection; later replies return at once. The
                // map is expected to carry "IPAddr" and an IpuInfo under "ipuinfo".
                case 10087: {  // UDP消息返回
                    if (ipuMatched) {
                        return;
                    }
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map = (HashMap<String, Object>) msg.obj;
                    Logger.info("handlerMsgData:" + map.toString());
                    writeLog("10087 handlerMsgData:" + map.toString());
                    if (map.size() > 0) {
                        Iterator iter = map.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = "";
                            key = (String) iter.next();
                            Logger.verbose(logTag, "key=" + key);
                            Logger.verbose(logTag, "value=" + map.get(key));
                        }
                    }
                    // An empty map, or an empty IPAddr, counts as failure 101. The size test
                    // short-circuits first, so IPAddr is not read from a map where it would be
                    // null.
                    if (map.size() <= 0 || map.get("IPAddr").equals("")) {
                        mainHandler.sendEmptyMessage(101);
                    } else {
                        writeLog("handlerMsgData IPAddr=" + map.get("IPAddr"));
                        IpuInfo mipuinfo = (IpuInfo) map.get("ipuinfo");
                        String Newipuid = "ISA" + mipuinfo.getIpuID();
                        writeLog("handlerMsgData Newipuid=" + Newipuid + " pid:" + deviceItem.physical_id);
                        // A reply matches when "ISA" plus its IPU id equals physical_id. Its
                        // address is stored on the current IPU, which is the IP that
                        // createTcpConnection reads.
                        if (deviceItem.physical_id.equals(Newipuid) && !ipuMatched) {
                            ipuMatched = true;
                            AppState.getCurrentIpu(logTag).setIp(logTag, (String) map.get("IPAddr"));
                            createTcpConnection();
                        }
                    }

                    break;
                }
                // Posted by sendHandler case 1000. With no known IPU address it searches first,
                // which leads to 10087 and then the connection; otherwise it connects directly.
                case 26002: {
                    writeLog("GETTCP");
                    if (AppState.getCurrentIpu(logTag).getIp().equals("")) {
                        searchIpu();
                    } else {
                        createTcpConnection();
                    }
                    break;
                }
                // Reached after a successful 0xF7 reply. Waits 150000 ms on its own Timer for the
                // device to restart, then posts 5 to progressHandler to query IPU info. The task
                // cancels its own timer, which ends that Timer's thread.
                case 100: {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    Logger.info(logTag, "wait ipu restart");
                    writeLog("wait ipu restart");
                    final Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Logger.info(logTag, "get IPU INFO");
                            progressHandler.sendEmptyMessage(5);
                            timer.cancel();
                        }
                    };
                    timer.schedule(timerTask, 150000);
                    break;
                }
                // Failure sink for most steps. Once updateFinished is set (case 4), failures are
                // ignored. Otherwise retryAttempts is incremented and the attempt number is
                // logged; nothing else happens here.
                case 101: {
                    Logger.info(logTag, "update fail number=" + retryAttempts);
                    if (updateFinished) {
                        return;
                    }
                    retryAttempts++;
                    if (retryAttempts <= 3) {
                        Logger.info(logTag, "down load agin number=" + msg.arg1);
                    } else {
                        Logger.info(logTag, "number=" + retryAttempts);
                    }
                    break;
                }
            }
        }

    };
    /**
     * Secondary handler for chunk pacing and download results. Case 9 sends the next chunk, case
     * 1000 stores the firmware path and starts the connection step, and case 1002 and any unknown
     * code post failure 101 to mainHandler.
     */
    @SuppressLint("HandlerLeak")
    Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                Logger.info(logTag, "activity is finish");
                return;
            }
            switch (msg.what) {
                // The logged value maps chunk progress onto the range 50 to 100. For example, arg1
                // = 2 of arg2 = 4 gives 2 * 50 / 4 + 50 = 75.
                case 9: {
                    Logger.info(logTag + ":what==", msg.arg1 + " , " + (msg.arg1 * 50 / msg.arg2 + 50));
                    sendFirmwareChunk(firmwareData, msg.arg1, msg.arg2);
                    break;
                }
                // Sets firmwarePath, which mainHandler case 7 later passes to FileLoader, before
                // asking mainHandler (26002) to find or connect to the IPU.
                case 1000: {
                    if (isFinishing()) {
                        return;
                    }
                    firmwarePath = (String) msg.obj;
                    mainHandler.sendEmptyMessage(26002);
                    break;
                }
                case 1001: {
                    if (isFinishing()) {
                        return;
                    }
                    break;
                }
                // Passes the next attempt number in arg1. mainHandler's case 101 logs it only
                // while retryAttempts is still 3 or less.
                case 1002: {
                    if (isFinishing()) {
                        return;
                    }
                    Message message = new Message();
                    message.what = 101;
                    message.arg1 = retryAttempts + 1;
                    mainHandler.sendMessage(message);
                    break;
                }
                default: {
                    mainHandler.sendEmptyMessage(101);
                    break;
                }
            }
        }
    };
    /**
     * Maps an expected reply command byte to the mainHandler message to post when that reply
     * arrives. sendPacket adds each entry; the TCP callback or the timeout removes it. The map is
     * synchronized because the timeout task runs on a Timer thread rather than the main thread.
     */
    private Map<Integer, Integer> pendingResponses = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    private int retryAttempts = 0;

    /**
     * Shows a loading dialog while DeviceManager reloads the device list, and swaps in the fresh
     * item with the same physical_id if one is found. It then checks the upgrade status either
     * way, so a failed refresh still checks with the old item.
     */
    private void refreshDeviceItem() {
        final Dialog dialog = DialogUtil.showLoadingDialog(mContext);
        DeviceManager.getInstance().queryDeviceList(deviceItem, false, new DeviceManager.ResultListCallback() {

            @Override
            public void onResult(int resultCode, List<DeviceItem> items) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (ResultCodes.isSuccess(resultCode) && !CommonUtils.isEmpty(items)) {
                    for (DeviceItem item : items) {
                        if (item.physical_id.equals(deviceItem.physical_id)) {
                            deviceItem = item;
                            break;
                        }
                    }
                }
                checkUpdateState();
            }
        });
    }

    /**
     * Asks DeviceManager for the device's upgrade status; the second argument flags old-platform
     * devices. A failed reply, or one for another id (compared case-insensitively), only shows a
     * toast. A low battery takes priority over the reported status.
     */
    private void checkUpdateState() {
        DeviceManager manager = DeviceManager.getInstance();
        if (manager == null || deviceItem == null) {
            return;
        }
        manager.queryDeviceStatus(deviceItem.physical_id, !deviceItem.isNewPlatformDevice(), new DeviceManager.DeviceStatusCallback() {

            @Override
            public void onStatus(int resultCode, String deviceId, int status, int progress) {
                if (ResultCodes.isSuccess(resultCode) && deviceItem.physical_id.equalsIgnoreCase(deviceId)) {
                    if (hasLowBattery()) {
                        applyState(UpdateState.UPDATE_CAPACITY_INSUFFICIENT);
                    } else {
                        applyState(toUpdateState(status));
                    }
                } else {
                    ToastUtil.showToast(R.string.tip_update_check_failed);
                }

            }
        });
    }

    /**
     * Maps server status codes: 0 is success, 1 is updating, 2 is failed, 3 is update available,
     * and any other value falls back to the check-start state.
     */
    private UpdateState toUpdateState(int status) {
        switch (status) {
            case 0:
                return UpdateState.UPDATE_SUCCESS;
            case 1:
                return UpdateState.UPDATING;
            case 2:
                return UpdateState.UPDATE_FAILED;
            case 3:
                // For an old-platform device, once updateRequested is set, status 3 is read as
                // UPDATING rather than as an available update.
                if (!deviceItem.isNewPlatformDevice() && updateRequested) {
                    return UpdateState.UPDATING;
                } else {
                    return UpdateState.UPDATE_AVAILABLE;
                }
            default:
                break;
        }
        return UpdateState.UPDATE_CHECK_START;
    }

    /**
     * Opens the TCP socket to the IPU on port 54321 and installs the callback that turns socket
     * events into mainHandler messages. Replies are dispatched by the command byte at index 4.
     * Each branch except 0xF7 acts only if pendingResponses still holds that byte, so a reply that
     * arrives after its timeout removed the entry is ignored.
     */
    private void createTcpConnection() {
        writeLog("createTCP()");
        TcpCallback tcpCallBack = new TcpCallback() {

            @Override
            public boolean onMessage(Message msg) {


                switch (msg.what) {
                    // Incoming data frame. Only frames that TcpConnection.isValidPacket accepts
                    // are examined, and most replies carry their status at index 16.
                    case 109: {
                        byte[] readbuffer = (byte[]) msg.obj;
                        if ((readbuffer != null) && TcpConnection.isValidPacket(readbuffer)) {
                            Logger.verbose(logTag, "readbuffer[4]=" + readbuffer[4]);
                            Logger.verbose(logTag, "readbuffer=" + ByteUtil.toHexString(readbuffer));
                            writeLog("readbuffer[4]=" + readbuffer[4]);
                            writeLog("readbuffer=" + ByteUtil.toHexString(readbuffer));
                            if (readbuffer[4] == 0x02) {
                                Logger.verbose(logTag + "tcpCallBack", "readbuffer[4] =" + readbuffer[4]);
                                if ((pendingResponses.get(0x02) != null) && !pendingResponses.get(0x02).equals("")) {
                                    if (timeoutTimer != null) {
                                        timeoutTimer.cancel();
                                        timeoutTimer = null;
                                    }
                                    Logger.verbose(logTag + "tcpCallBack", "map.get(0x02)=" + pendingResponses.get(0x02));
                                    // Fills aesKey from the reply bytes starting at offset 16
                                    // before 26006 is posted, because that step encrypts the key.
                                    ByteUtil.copyRange(aesKey, 0, readbuffer, 16, 31);
                                    mainHandler.sendEmptyMessage(pendingResponses.get(0x02));
                                    pendingResponses.remove(0x02);
                                }
                            } else if (readbuffer[4] == 0x04) {
                                Logger.verbose(logTag + "tcpCallBack", "readbuffer[4] =" + readbuffer[4]);
                                // The status at index 16 decides the path: 0x01 moves on to the
                                // registered message (3), and anything else is failure 101.
                                if ((pendingResponses.get(0x04) != null) && !pendingResponses.get(0x04).equals("")) {
                                    if (timeoutTimer != null) {
                                        timeoutTimer.cancel();
                                        timeoutTimer = null;
                                    }
                                    Logger.verbose(logTag + "tcpCallBack", "map.get(0x04)=" + pendingResponses.get(0x04) + "readbuffer[16]=" + readbuffer[16]);
                                    writeLog("map.get(0x04)=" + pendingResponses.get(0x04) + "readbuffer[16]=" + readbuffer[16]);
                                    if (readbuffer[16] == 0x01) {
                                        mainHandler.sendEmptyMessage(pendingResponses.get(0x04));
                                    } else {
                                        mainHandler.sendEmptyMessage(101);
                                    }
                                    pendingResponses.remove(0x04);
                                }
                            } else if (readbuffer[4] == -13) { // 0xF3
                                if ((pendingResponses.get(0xF3) != null) && !pendingResponses.get(0xF3).equals("")) {
                                    if (timeoutTimer != null) {
                                        timeoutTimer.cancel();
                                        timeoutTimer = null;
                                    }
                                    Logger.verbose(logTag + "tcpCallBack", "map.get(0xF3)=" + pendingResponses.get(0xF3));
                                    Logger.verbose(logTag + "tcpCallBack", "readbuffer[16] =" + readbuffer[16]);
                                    // A status of 0x02 at index 16 permits the transfer and posts
                                    // the registered message (7); every other outcome posts 101.
                                    if (readbuffer[16] == 0x02) {
                                        Logger.info(logTag + ":tcpCallBack()", "ipu need update ");
                                        writeLog("ipu need update ");
                                        mainHandler.sendEmptyMessage(pendingResponses.get(0xF3));
                                    } else if (readbuffer[0] == 0x01) {
                                        Logger.info(logTag + ":tcpCallBack()", "ipu can not update");
                                        writeLog("ipu can not update");
                                        mainHandler.sendEmptyMessage(101);

                                    } else {
                                        Logger.info(logTag + ":tcpCallBack()", "ipu return:" + new String(readbuffer));
                                        writeLog("ipu return:" + new String(readbuffer));
                                        mainHandler.sendEmptyMessage(101);
                                    }
                                    pendingResponses.remove(0xF3);
                                }
                            } else if (readbuffer[4] == -11) { // 0xF5 发送的数据包
                                Logger.verbose(logTag + ":tcpCallBack()", "send Num return");
                                writeLog("send Num return");
                                if (pendingResponses.get(0xF5) != null && !pendingResponses.get(0xF5).equals("")) {
                                    Logger.verbose(logTag + ":tcpCallBack()", "readbuffer[16]=" + readbuffer[16]);
                                    writeLog("readbuffer[16]=" + readbuffer[16]);
                                    if (timeoutTimer != null) {
                                        timeoutTimer.cancel();
                                        timeoutTimer = null;
                                    }
                                    pendingResponses.remove(0xF5);
                                    Logger.info(logTag + ":tcpCallBack", "map.remove(0xF5)" + totalPacketCount);
                                    writeLog("map.remove(0xF5)" + totalPacketCount);
                                    // After the last chunk (index totalPacketCount - 1, e.g. 3 of
                                    // 4) the flow moves straight to case 4. For an earlier chunk,
                                    // a status of 0x01 asks sendHandler to send index + 1, and
                                    // anything else posts 101.
                                    if (sentPacketIndex == totalPacketCount - 1) {
                                        Logger.info(logTag + ":tcpCallBack", "send success sendNum==" + sentPacketIndex + "  sendCount==" + totalPacketCount);
                                        writeLog("send success sendNum==" + sentPacketIndex + "  sendCount==" + totalPacketCount);
                                        mainHandler.sendEmptyMessage(4); //发送全部成功，无需判断发送是否成功
                                    } else {
                                        if (readbuffer[16] == 0x01) {
                                            Logger.info(logTag + ":tcpCallBack", "send success：" + sentPacketIndex);
                                            writeLog("send success：" + sentPacketIndex);
                                            Message message = new Message();
                                            message.what = 9;
                                            message.arg1 = sentPacketIndex + 1;
                                            message.arg2 = totalPacketCount;
                                            sendHandler.sendMessage(message);
                                        } else {
                                            Message message = new Message();
                                            message.what = 101;
                                            message.arg1 = retryAttempts + 1;
                                            mainHandler.sendEmptyMessage(101);
                                        }
                                    }
                                } else {
                                    Logger.verbose(logTag + ":tcpCallBack", "map.get(0xF5)=" + pendingResponses.get(0xF5));
                                }
                            } else if (readbuffer[4] == -9) { //更新完成结果
                                Logger.verbose(logTag, "0xf7 result = readbuffer[4]");
                                writeLog("0xf7 result = readbuffer[4]");
                                if (timeoutTimer != null) {
                                    timeoutTimer.cancel();
                                    timeoutTimer = null;
                                }

                                if (readbuffer[16] == 0x01) {
                                    Logger.info(logTag + ":updateSatu()", "update success");
                                    writeLog("update success");
                                    updateTimer.cancel();
                                    mainHandler.sendEmptyMessage(100);
                                } else {
                                    Message message = new Message();
                                    message.what = 101;
                                    message.arg1 = retryAttempts + 1;
                                    mainHandler.sendEmptyMessage(101);
                                }
                                pendingResponses.remove(0xF7);
                            }
                        }

                        break;
                    }
                    // Connection established; the handshake continues in case 26005.
                    case 104: {
                        mainHandler.sendEmptyMessage(26005);
                        break;
                    }
                    // A connection failure becomes failure 101.
                    case 105: {
                        mainHandler.sendEmptyMessage(101);
                        break;
                    }
                }
                return false;
            }

        };
        boolean result=false;
        // Target address is the IP stored on the current IPU (from the UDP search) on a local
        // network, and the static deviceIp otherwise.
        result = useLocalNetwork ? udpClient.createTcpSocket(3, AppState.getCurrentIpu(logTag).getIp(), 54321, tcpCallBack) : udpClient.createTcpSocket(3, deviceIp, 54321, tcpCallBack);
        if (!result) {
            mainHandler.sendEmptyMessage(26005);
        }

    }

    /**
     * Starts a download of url to path with a 60000 ms timeout and an 8000 ms retry delay.
     * Progress is only logged, and the result is forwarded to listener when one is given.
     */
    public static DownloadTask downloadFile(String url, String path, DownloadManager.DownloadListener listener) {
        DownloadRequest request = new DownloadRequest(DeviceModelUtil.HostType.HOST_TYPE_NULL, url, true);
        request.setTimeout(60000);
        request.setRetryDelay(8000);
        return DownloadManager.startDownload(request, path, new DownloadManager.DownloadCallback() {
            @Override
            public void onProgress(long totalSize, long loadSize) {
                Logger.debug("UpdateDevice", "totalSize:" +totalSize +"  --loadSize:" +loadSize);

            }

            @Override
            public void onDownloaded(int resultCode, File file) {
                if (listener != null) {
                    listener.onDownloaded(resultCode, file == null ? null : file);
                }
            }
        });
    }

    /**
     * Returns null without calling the listener when url is empty. If the local file for url
     * already exists, the listener is called synchronously with result code 0 and
     * DownloadTask.COMPLETED is returned; otherwise a real download starts.
     */
    private static DownloadTask downloadFirmware(String url, DownloadManager.DownloadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = FileUtil.getLocalPath(url);
        File file = new File(path);
        if (file.exists()) {
            if (listener != null) {
                listener.onDownloaded(0, file);
            }
            return DownloadTask.COMPLETED;
        }
        return downloadFile(url, path, listener);
    }

    /**
     * showState calls this first, so each state starts from a blank screen and turns on only its
     * own layers.
     */
    private void hideAllLayers() {
        updateLogsLayout.setVisibility(View.GONE);
        updatingLayout.setVisibility(View.GONE);
        updateResultLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        batteryLowTipView.setVisibility(View.GONE);

    }

    /**
     * Binds the views, shows the spinner, and starts the transfer flow 3000 ms later on the main
     * thread. currentVersion is set before bindViews because bindViews prints it.
     */
    private void loadDevice() {
        currentVersion = deviceItem.version();
        writeLog("--updata-url:" + deviceItem.update_url);
        writeLog("--physical_id:" + deviceItem.physical_id);
        bindViews();
        showCheckStart();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startUpdateFlow();
            }
        }, 3000);

    }

    /**
     * Looks up every view and fills in the static device details. The submit button starts
     * INVISIBLE until a state shows it, and device type 30 gets its own low-battery text.
     */
    private void bindViews() {
        // 获取控件
        loadingProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
        deviceImage = (SimpleDraweeView) findViewById(R.id.iv_device_image);
        deviceNameView = (TextView) findViewById(R.id.tv_device_name);
        currentVersionView = (TextView) findViewById(R.id.tv_device_current_version);
        updateLogsLayout = (ViewGroup) findViewById(R.id.ll_update_logs);
        latestVersionView = (TextView) findViewById(R.id.tv_device_latest_version);
        updateNoteView = (TextView) findViewById(R.id.tv_device_update_note);
        updateLogView = (TextView) findViewById(R.id.tv_device_update_log);
        updatingLayout = (ViewGroup) findViewById(R.id.ll_updating);
        updatingProgressView = (CircleProgressView) findViewById(R.id.pb_updating);
        remainTimeView = (TextView) findViewById(R.id.tv_updating_remain_time);
        updatingWarnView = (TextView) findViewById(R.id.tv_updating_warn);
        updateResultLayout = (ViewGroup) findViewById(R.id.ll_update_result);
        updateResultView = (TextView) findViewById(R.id.tv_update_result);
        submitButton = (LoadingBtn) findViewById(R.id.btn_update_submit);
        submitButton.setVisibility(View.INVISIBLE);
        batteryLowTipView = (TextView) findViewById(R.id.tips_of_battery_low);
        updateInfoView=(TextView)findViewById(R.id.tv_update_info);
        if (deviceItem.type() == 30) {
            batteryLowTipView.setText(R.string.tips_of_battery_low_and_activated);
        }

        // 加载数据
        setDeviceIcon(deviceImage, deviceItem);
        deviceNameView.setText(deviceItem.device_name);
        currentVersionView.setText(getResources().getString(R.string.txt_home_update_device_cur_ver) + ": " + currentVersion);
        updateLogView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // 绑定点击事件
        submitButton.setOnClickListener(this);
    }

    /**
     * True when battery should block the upgrade. For type 30, that means any non-null attached
     * device with battery_level 2 or 3; for any device with a battery (getBatteryState() > 0), it
     * means the device's own level is 2 or 3. A null or empty passive_device list falls through to
     * the device's own check.
     */
    private boolean hasLowBattery() {
        if (deviceItem.type() == 30) {
            ArrayList<AccessItem> items = deviceItem.passive_device;
            if (items != null && items.size() > 0) {
                for (AccessItem item : items) {
                    if (item != null && (item.battery_level == 2 || item.battery_level == 3)) {
                        return true;
                    }
                }
            }
        }
        // For type 30, getBatteryState returns 2, so the device's own level is checked here as
        // well.
        if (getBatteryState() > 0 && (deviceItem.battery_level == 2 || deviceItem.battery_level == 3)) {
            return true;
        }
        return false;
    }

    /**
     * Logs in to the old platform and, on success, calls startUpgrade again, which then passes its
     * session check. A failed login does nothing further.
     */
    private void ensureOldPlatformLogin() {
        OldPlatformManager.ensureLogin(new OldPlatformManager.LoginCallback() {

            @Override
            public void onResult(int resultCode) {
                if (ResultCodes.isSuccess(resultCode)) {
                    startUpgrade();
                }
            }
        });
    }

    /**
     * Back reports the outcome through the EventBus: event 310 with the device after success, and
     * 311 otherwise. While updating, it first asks for confirmation, and only the positive button
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (updateState == UpdateState.UPDATE_SUCCESS) {
            EventBus.post(new EventMessage(310, deviceItem));
            setResult(RESULT_OK);
            finish();
        } else if (updateState == UpdateState.UPDATING) {
            DialogUtil.showConfirmDialog(this, deviceItem.type() == 30 ? R.string.device_updating_warn_dialog1 : R.string.device_updating_warn_dialog, R.string.cancel, R.string.txt_dev_update_leave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        EventBus.post(new EventMessage(311, deviceItem));
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        } else {
            EventBus.post(new EventMessage(311, deviceItem));
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Returns 2 for device type 30, 1 when extension 3 is valid, and -1 otherwise or when there is
     * no device; callers only test for > 0. For example, a type 30 device gives 2 without the
     * extension being checked.
     */
    public int getBatteryState() {
        return deviceItem != null ? deviceItem.type() == 30 ? 2 : deviceItem.isExtendValid(3, true) ? 1 : -1 : -1;
    }

    /**
     * Chooses the icon by type: 1 is NVR, 2 is DVR, 3 and 8 are bell, 6 and 14 are lamp, 7 is
     * pivot, and everything else (including 0, 22 and 23) is IPC. It also stores the device model
     * in CommonUtils.
     */
    protected void setDeviceIcon(SimpleDraweeView dvsi, DeviceItem item) {
        switch (item.type()) {
            case 1:
                dvsi.setActualImageResource(R.drawable.dev_icon_nvr);
                break;
            case 0:
            default:
                dvsi.setActualImageResource(R.drawable.dev_icon_ipc);
                break;
            case 22:
            case 23:
                dvsi.setActualImageResource(R.drawable.dev_icon_ipc);
                break;
            case 2:
                dvsi.setActualImageResource(R.drawable.dev_icon_dvr);
                break;
            case 3:
                dvsi.setActualImageResource(R.drawable.dev_icon_bell);
                break;
            case 6:
                dvsi.setActualImageResource(R.drawable.dev_icon_lamp);
                break;
            case 8:
                dvsi.setActualImageResource(R.drawable.dev_icon_bell);
                break;
            case 14:
                dvsi.setActualImageResource(R.drawable.dev_icon_lamp);
                break;
            case 7:
                dvsi.setActualImageResource(R.drawable.dev_icon_pivot);
                break;
        }
        CommonUtils.setDeviceModel(item.device_model);
    }

    /**
     * Takes the device from the "device_item" extra. If it is absent, the device is looked up
     * asynchronously by "extra_device_id", and the screen finishes when none is found. With no
     * DeviceManager instance, neither happens and the screen stays without a device.
     */
    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_device_version);
        setTitle(R.string.title_home_device_list_upgrade);
        deviceItem = (DeviceItem) getSerializeFromExtra("device_item");
        Logger.info("mDeviceItem item:" + deviceItem);
        if (deviceItem == null) {
            DeviceManager manager = DeviceManager.getInstance();
            if (manager != null) {
                manager.getDeviceById(getStringFromExtra("extra_device_id"), new DeviceManager.DeviceItemCallback() {
                    @Override
                    public void onResult(DeviceItem item) {
                        if (item != null) {
                            deviceItem = item;
                            loadDevice();
                            // onStart may already have run and skipped handleStart because
                            // deviceItem was null, so the lookup callback runs handleStart itself
                            // once the activity is at least STARTED.
                            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                                handleStart();
                            }
                        } else {
                            finish();
                        }
                    }
                });
            }
        } else {
            loadDevice();
        }

    }

    /**
     * The submit button's meaning follows updateState. When an update is available it starts the
     * upgrade (new-platform devices must be online); after success it closes with event 310; after
     * a failure it returns to the checking spinner.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update_submit:
                if (updateState == UpdateState.UPDATE_AVAILABLE) {
                    if (deviceItem.isNewPlatformDevice() && !deviceItem.isOnline()) {
                        ToastUtil.showToast(R.string.tip_device_offline);
                        return;
                    }
                    startUpgrade();
                } else if (updateState == UpdateState.UPDATE_SUCCESS) {
                    EventBus.post(new EventMessage(310, deviceItem));
                    setResult(RESULT_OK);
                    finish();
                } else if (updateState == UpdateState.UPDATE_FAILED) {
                    showCheckStart();
                }
                break;
        }
    }



    /**
     * Chooses the transfer path. isISA() devices go through FirmwareUpdater's camera search into
     * searchHandler. Other devices get a PacketCodec for the current IPU's address and the
     * download → UDP search → TCP flow, starting in prepareFirmware.
     */
    private void startUpdateFlow() {
        if (deviceItem.isISA()) { // ISA
            writeLog("-isa  Camera Device");
            firmwareUpdater.searchAllCameras(searchHandler);
        } else {
            writeLog("Cube one");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceImage.setImageResource(R.drawable.cube_one);
                }
            });
            packetCodec = new PacketCodec(AppState.getCurrentIpu(logTag).getIp());
            prepareFirmware();
        }
    }

    private void showCheckStart() {
        showState(UpdateState.UPDATE_CHECK_START);
    }


    /**
     * Restarts pollingTimer with this activity as listener and 5000L for both timing arguments,
     * stopping any earlier run first. On each tick, onTimer checks the status while UPDATING.
     */
    @SuppressLint("HandlerLeak")
    private synchronized void startPolling() {

        if (pollingTimer != null) {
            pollingTimer.stop();
            pollingTimer.start(this, 5000L, 5000L);
        }
    }

    /**
     * Requests the upgrade from DeviceManager after two gates. An old-platform device without a
     * session logs in first, and the login calls back here; a low battery shows
     * UPDATE_CAPACITY_INSUFFICIENT instead.
     */
    private void startUpgrade() {
        if (!deviceItem.isNewPlatformDevice() && (OldPlatformManager.getSession() == null)) {
            ensureOldPlatformLogin();
            return;
        }

        if (hasLowBattery()) {
            applyState(UpdateState.UPDATE_CAPACITY_INSUFFICIENT);
            return;
        }
        DeviceManager manager = DeviceManager.getInstance();
        if (manager != null) {
            manager.upgradeDevice(deviceItem, new ResultListener() {

                @Override
                public void onResult(int resultCode) {
                    try {
                        // A result that arrives after the screen has left UPDATE_AVAILABLE is
                        // ignored, so a late reply cannot overwrite a newer state.
                        if (updateState != UpdateState.UPDATE_AVAILABLE) {
                            return;
                        }
                        submitButton.stopLoading();
                        if (ResultCodes.isSuccess(resultCode)) {
                            updateRequested = true;
                            applyState(UpdateState.UPDATING);
                        } else {
                            // Result 1002 triggers a fresh old-platform login, whose success calls
                            // startUpgrade again. In every failure case, the button is re-enabled
                            // and a toast is shown.
                            if (resultCode == 1002) {
                                ensureOldPlatformLogin();
                            }
                            submitButton.setEnabled(true);
                            ToastUtil.showToast(R.string.tip_update_failed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(R.string.tip_update_check_failed);
                        EventBus.post(new EventMessage(311, deviceItem));
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Stops and drops the poller. It is synchronized with startPolling, so a stop cannot
     * interleave with a restart.
     */
    private synchronized void stopPolling() {
        if (pollingTimer != null) {
            pollingTimer.stop();
            pollingTimer = null;
        }
    }

    /**
     * Stops status polling, the update timer and the FirmwareUpdater TCP session before the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        stopPolling();
        updateTimer.cancel();
        firmwareUpdater.disconnectTcp();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * handleStart runs on every start, but its guard lets it act only once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        handleStart();
    }

    /**
     * Acts once per activity. It refreshes the device and its status, then starts the upgrade
     * without waiting for the button for old-platform non-ISA devices and for devices marked for
     * forced upgrade. It sets UPDATE_AVAILABLE first because startUpgrade's callback ignores
     * results in any other state.
     */
    private void handleStart() {
        if (deviceItem == null || startHandled) {
            return;
        }
        startHandled = true;
        refreshDeviceItem();
        if (!deviceItem.isNewPlatformDevice()&&!deviceItem.isISA()) {
            updateState = UpdateState.UPDATE_AVAILABLE;
            startUpgrade();
        }else if (deviceItem.isForceUpgrade()) { // force update
            updateState = UpdateState.UPDATE_AVAILABLE;
            startUpgrade();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Tick from pollingTimer. Status is queried only while UPDATING, so ticks in other states do
     * nothing.
     */
    @Override
    public void onTimer(int id) {
        if (updateState == UpdateState.UPDATING) {
            checkUpdateState();
        }

    }

    /**
     * Download step of the non-ISA flow. A null file is only logged; otherwise the path is stored
     * in AppState.firmwareDir and the UDP search for the IPU begins.
     */
    private void prepareFirmware() {
        downloadFirmware(deviceItem.update_url, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloaded(int resultCode, final File file) {
                if (file == null) {
                    writeLog("down load file fail----");
                    return;
                }
                writeLog("downLoadFirware path:" +file.getPath() +"  file name:" + file.getName());
                AppState.firmwareDir = file.getAbsolutePath();
                searchIpu();
            }

        });

    }

    /**
     * Frames one chunk as command 0xF4. A buffer of chunk length + 4 holds ByteUtil.fromInt's
     * 4-byte form of sendNum followed by the chunk bytes, and that length is declared to the
     * codec. For example, a 3392-byte last chunk gives a length of 3396.
     */
    private byte[] buildChunkPacket(int sendNum, byte[] splitData) {
        int length = (int) (splitData.length + 4);
        byte[] sendData = new byte[length];
        byte[] sendNum_byte = ByteUtil.fromInt(sendNum);
        ByteUtil.copyRange(sendData, 0, sendNum_byte, 0, 3);
        ByteUtil.copyRange(sendData, 4, splitData, 0, splitData.length - 1);
        byte[] comData = packetCodec.encode((byte) 0xF4, length, sendData);
        return comData;
    }

    /**
     * Moves to state after filtering the transition against the previous updateState. An
     * "available" result while updating means the update failed, which is persisted as
     * update_state 2. UPDATING redraws only on entry, and success is always recorded but redrawn
     * only from UPDATING or CHECK_START. A failure seen outside UPDATING shows the available state
     * again, and UPDATE_CHECK_START changes nothing.
     */
    private void applyState(UpdateState state) {
        if (state == UpdateState.UPDATING) {
            startPolling();
        }
        // Every call overwrites currentVersion with the server's last_version, which several
        // showState branches print.
        currentVersion = deviceItem.last_version;
        switch (state) {
            case UPDATE_CHECK_START:
                break;
            case UPDATE_AVAILABLE:
                if (updateState == UpdateState.UPDATING) {
                    state = UpdateState.UPDATE_FAILED;
                    deviceItem.update_state = 2;
                    DeviceManager.getInstance().updateDeviceInfo(deviceItem, -1, null);
                }
                showState(state);
                break;
            case UPDATING:
                if (updateState != UpdateState.UPDATING) {
                    showState(state);
                }
                break;
            case UPDATE_SUCCESS:
                deviceItem.setUpgradeOk();
                DeviceManager.getInstance().updateDeviceInfo(deviceItem, -1, null);
                if (updateState == UpdateState.UPDATING || updateState == UpdateState.UPDATE_CHECK_START) {
                    showState(state);
                }
                break;
            case UPDATE_FAILED:
                if (updateState == UpdateState.UPDATING) {
                    showState(state);
                } else {
                    showState(UpdateState.UPDATE_AVAILABLE);
                }
                break;
            case UPDATE_CAPACITY_INSUFFICIENT:
            case UPDATE_NOT_THE_SAME_NEWORK:
                showState(state);
        }

    }

    /**
     * Redraws the screen for state from a blank slate, then records it as updateState. No
     * transition logic lives here.
     */
    private void showState(UpdateState state) {
        hideAllLayers();
        switch (state) {
            case UPDATE_CHECK_START:
                loadingProgressBar.setVisibility(View.VISIBLE);
                batteryLowTipView.setVisibility(View.GONE);
                break;
            case UPDATE_AVAILABLE:
                updateLogsLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                batteryLowTipView.setVisibility(getBatteryState() > 0 ? View.VISIBLE : View.GONE);
                if (!deviceItem.canUpgrade()) {
                    latestVersionView.setText(getResources().getString(R.string.txt_home_update_device_latest_ver) + ": " + currentVersion);
                    submitButton.setEnabled(false);
                } else {
                    latestVersionView.setText(getResources().getString(R.string.txt_home_update_device_latest_ver) + ": " + deviceItem.last_version);
                    submitButton.setEnabled(true);
                    updateNoteView.setText(getResources().getString(R.string.txt_home_update_device_update_note));
                }
                updateLogView.setText(deviceItem.update_description.replace("\\n", "\n"));
                break;
            case UPDATING:
                batteryLowTipView.setVisibility(View.GONE);
                updatingProgressView.startTimer();
                // The remaining-time text is filled in but hidden; the circular progress view
                // gives the visible feedback.
                remainTimeView.setText("10 " + getResources().getString(R.string.device_updating_time_remain));
                remainTimeView.setVisibility(View.GONE);
                updatingWarnView.setText(getResources().getString(deviceItem.type() == 30 ? R.string.device_updating_warn1 : R.string.device_updating_warn));
                break;
            case UPDATE_SUCCESS:
                updatingProgressView.stopTimer();
                currentVersionView.setText(getResources().getString(R.string.txt_home_update_device_cur_ver) + ": " + currentVersion);
                updateResultLayout.setVisibility(View.VISIBLE);
                batteryLowTipView.setVisibility(View.GONE);
                updateResultView.setText(R.string.txt_updated_succ);
                loadingProgressBar.setVisibility(View.GONE);
                Drawable upgrade_succ_icon = getResources().getDrawable(R.drawable.device_update_success);
                upgrade_succ_icon.setBounds(0, 0, upgrade_succ_icon.getMinimumWidth(), upgrade_succ_icon.getMinimumHeight());
                updateResultView.setCompoundDrawables(null, null, null, upgrade_succ_icon);
                batteryLowTipView.setVisibility(getBatteryState() > 0 ? View.VISIBLE : View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.done);
                break;
            case UPDATE_FAILED:
                updatingProgressView.stopTimer();
                updateResultLayout.setVisibility(View.VISIBLE);
                batteryLowTipView.setVisibility(View.GONE);
                updateResultView.setText(R.string.txt_udpated_failed);
                Drawable upgrade_fail_icon = getResources().getDrawable(R.drawable.device_update_failed);
                upgrade_fail_icon.setBounds(0, 0, upgrade_fail_icon.getMinimumWidth(), upgrade_fail_icon.getMinimumHeight());
                updateResultView.setCompoundDrawables(null, null, null, upgrade_fail_icon);
                batteryLowTipView.setVisibility(getBatteryState() > 0 ? View.VISIBLE : View.GONE);
                submitButton.setText(R.string.retry);
                break;
            case UPDATE_CAPACITY_INSUFFICIENT:
                updateLogsLayout.setVisibility(View.VISIBLE);
                latestVersionView.setText(getResources().getString(R.string.txt_home_update_device_latest_ver) + ": " + currentVersion);
                submitButton.setEnabled(false);
                updateLogView.setText(deviceItem.update_description.replace("\\n", "\n"));
                batteryLowTipView.setVisibility(getBatteryState() > 0 ? View.VISIBLE : View.GONE);
                break;
            case UPDATE_NOT_THE_SAME_NEWORK:
                updatingProgressView.stopTimer();
                updateResultLayout.setVisibility(View.VISIBLE);
                batteryLowTipView.setVisibility(View.GONE);
                updateResultView.setText("to update firware App and device must connect to the same wifi");
                submitButton.setText(R.string.retry);
                break;
        }
        updateState = state;
    }

    private enum UpdateState {
        UPDATE_CHECK_START,
        UPDATE_AVAILABLE,
        UPDATING,
        UPDATE_SUCCESS,
        UPDATE_FAILED,
        UPDATE_CAPACITY_INSUFFICIENT,
        UPDATE_NOT_THE_SAME_NEWORK
    }

    /**
     * Writes each trace line to isaupdate.txt under the storage path for "/isa/log/" through
     * FileUtil, alongside the Logger calls.
     */
    private void writeLog(String log) {
        String patch = FileUtil.getStoragePath("/isa/log/");
        String fileName = "isaupdate.txt";
        FileUtil.writeFile(patch +fileName,log);
    }



    /**
     * Runs UdpCommand.searchCube on a new thread with mainHandler as the target, where the result
     * is handled as 10087. Also arms a 30000 ms timeout that posts failure 101; case 26005 cancels
     * it once a connection is made.
     */
    private void searchIpu() {
        Logger.verbose(logTag, "SearchIpu()");
        writeLog("SearchIpu()");
        UdpCommand udpCommand = UdpCommand.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                udpCommand.searchCube(getApplicationContext(), mainHandler);
            }
        }).start();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                writeLog("SearchIpu() is timeOut");
                mainHandler.sendEmptyMessage(101);
            }
        }, 30000);
    }


    /**
     * Index of the chunk in flight and the total chunk count. The 0xF5 reply handler compares the
     * two to tell when the last chunk has been acknowledged.
     */
    int sentPacketIndex = 0;
    int totalPacketCount = 0;
    /**
     * Slices chunk sendNum out of fileData and sends it, waiting for 0xF5 → 8. With 200000 bytes
     * and 4 packets, chunks 0 to 2 are 65536 bytes each from offsets 0, 65536 and 131072, and
     * chunk 3 is the remaining 3392 bytes from offset 196608.
     */
    private void sendFirmwareChunk(byte[] fileData, int sendNum, int sendCount) {
        writeLog("sendNum==" + sendNum + "    sendCount==" + sendCount);
        sentPacketIndex = sendNum;
        totalPacketCount=sendCount;
        byte[] splitData = null;
        // A remainder smaller than packetSize means this is the last, short chunk. An exact
        // multiple takes the else branch and gets a full-size slice.
        if (fileData.length - sendNum * packetSize < packetSize) {
            if (fileData.length - packetSize * sendNum > 0) {
                writeLog("fileData.length- sendNum*sendLength==" + fileData.length + "          sendNum*sendLength=" + (packetSize*sendNum));
                splitData = new byte[fileData.length - packetSize * sendNum];
                System.arraycopy(fileData, packetSize * sendNum, splitData, 0, fileData.length - packetSize * sendNum);
            }
        } else {
            splitData = new byte[packetSize];
            System.arraycopy(fileData, packetSize * sendNum, splitData, 0, packetSize);
            writeLog("splitData.length==" + packetSize + "    fileData.length==" + fileData.length);
        }
        // The sequence number counts down. With 4 chunks, index 0 is sent as 3 and the last, index
        // 3, as 0.
        byte[] sendDate = buildChunkPacket(sendCount - sendNum - 1, splitData);
        Logger.debug(logTag, "sendDate.length==" + sendDate.length);
        writeLog("sendDate.length==" + sendDate.length);
        sendPacket(sendDate, 8, 0xF5);

    }

    /**
     * Registers sendMsg (the expected reply byte) → successMsg in pendingResponses, replaces the
     * shared timeout, and sends date on channel 3 if it is not null. On timeout, the entry is
     * removed so a late reply is ignored, and failure 101 is posted; both branches of the task
     * post that same message.
     */
    private void sendPacket(byte[] date, int successMsg, Integer sendMsg) {
        writeLog("index = " + successMsg + "   key = " + sendMsg);
        pendingResponses.put(sendMsg, successMsg);
        int index = successMsg;
        int timeOutTime = 10000;
        // The wait for the final 0xF7 result (successMsg 100) gets 60000 ms; every other step gets
        // 10000 ms.
        if (index == 100) {
            timeOutTime = 60000;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                pendingResponses.remove(sendMsg);
                Logger.verbose(logTag + "sendDate", "map.remove(key)" + "key=" + sendMsg);
                if (index == 8 || index == 4) {
                    Message msg = new Message();
                    msg.what = 101;
                    mainHandler.sendMessage(msg);
                } else {
                    mainHandler.sendEmptyMessage(101);
                }
            }
        }, timeOutTime);
        if (date != null) {
            writeLog("send date=" + ByteUtil.toHexString(date, 16));
            udpClient.sendDataAsync(3, date);
        }
    }

    /**
     * Empty hook; progressHandler's messages 1, 5, 6 and 26102 end here.
     */
    public void onCheckDone() {}
    private RestartWaitThread restartThread;

    /**
     * Follows the device after the transfer. Messages 26100 and 26101 poll the install percent
     * through FirmwareUpdateHelper with this handler, 3 starts RestartWaitThread, 5 queries IPU
     * info (26102), and the end states call onCheckDone. An arg1 of 1 takes the success path, 4 is
     * only logged, and other values count as failure.
     */
    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.verbose(logTag + " progressHandler", "msg.what=" + msg.what);
            if (isFinishing()) {
                Logger.info(logTag, "activity is finish");
                return;
            }
            if (msg.what == 26100) {
                if (1 == msg.arg1) {
                    if (isFinishing()) {
                        return;
                    }
                    // 更新状态刷新
                    PrefUtil.putBoolean(UpdateDeviceActivity.this.getApplicationContext(), AppState.getCurrentIpu(logTag).getIpuID() + "-isupdataTip", false);
                    lastProgressTime = System.currentTimeMillis();
                    FirmwareUpdateHelper.ipuUpdatePercent(26101, getApplicationContext(), progressHandler, logTag);
                } else if (4 == msg.arg1) {
                    Logger.info(logTag, "msg.arg1 == 4");
                } else {
                    progressHandler.sendEmptyMessage(101);
                }
            }
            // Each progress reply below 100 asks for the next one. lastProgressTime moves only
            // when the percent rises, and a value stuck at the same number for more than 50 s goes
            // to failureHandler and stops polling. A value of 100 or more moves on to the restart
            // wait (3).
            if (msg.what == 26101) {
                if (1 == msg.arg1) {
                    updateProgress = Integer.parseInt((String) msg.obj);
                    if (updateProgress < 100) {
                        if (lastReportedProgress < updateProgress) {
                            lastReportedProgress = updateProgress;
                            lastProgressTime = System.currentTimeMillis();
                            Logger.info(logTag, "time 1:" + lastReportedProgress +" , " + updateProgress);
                        } else if (lastReportedProgress == updateProgress) {
                            Logger.info(logTag, "time 2:" + lastReportedProgress +" , " + updateProgress +",timeTample="+lastProgressTime);
                            // For example, 42 reported at time t and again at t + 51 s gives 51000
                            // > 50000, so polling ends with failure. A lower value than before
                            // neither resets nor checks the clock.
                            if (System.currentTimeMillis() - lastProgressTime > 50 * 1000) {
                                Logger.info(logTag, "time 3:" + lastReportedProgress +" , " + (System.currentTimeMillis() - lastProgressTime));
                                failureHandler.sendEmptyMessage(101);
                                return;
                            }
                        }
                        FirmwareUpdateHelper.ipuUpdatePercent(26101, getApplicationContext(), progressHandler, logTag);
                    } else {
                        progressHandler.sendEmptyMessage(3);
                    }
                } else if (4 != msg.arg1) {
                    failureHandler.sendEmptyMessage(101);
                }
            }
            // Sent by RestartWaitThread and by mainHandler case 100 once the restart wait is over.
            if (msg.what == 5) {
                if (useLocalNetwork) {
                    FirmwareUpdateHelper.getIpuInfo(26102, AppState.getCurrentIpu(logTag).getIpuID(), progressHandler, getApplicationContext(), logTag);
                } else {
                    onCheckDone();
                }
            }
            // IPU info reply. Success clears AppState.isSearching and ends the check; 4 is only
            // logged, with its error code in arg2; any other result posts 1, which also ends in
            // onCheckDone.
            if (msg.what == 26102) {
                if (1 == msg.arg1) { // 检查可以升级

                    AppState.isSearching = false;
                    UpdateDeviceActivity.this.onCheckDone();
                } else if (4 == msg.arg1) {
                    Logger.info(logTag, "GET_IPU_INFO errorcode = "+ msg.arg2);
                } else {
                    progressHandler.sendEmptyMessage(1);
                }
            }
            if (msg.what == 6) {
               UpdateDeviceActivity.this.onCheckDone();
            }
            // Transfer reached 100%. lastProgressTime is reset so that RestartWaitThread measures
            // its 150 s from this moment.
            if (msg.what == 3) {
                if (isFinishing()) {
                    return;
                }
                Logger.info(logTag+":handleMessage", "cubeOne restarting");
                restartThread = new RestartWaitThread();
                lastProgressTime = System.currentTimeMillis();
                restartThread.start();
            }
            // Final failure notice from failureHandler or from message 26100. While the activity
            // is open, it only logs.
            if (msg.what == 101) { // 更新失败
                try {
                    Logger.info(logTag,"fail_tip isFinishing=" + UpdateDeviceActivity.this.isFinishing());
                    if (isFinishing()) {
                        return;
                    }
                    Logger.info(logTag, "fail_tip show dialog");
                } catch (Exception e) {
                    Logger.info(logTag+":", "showAlertDialog err+"+e.getMessage());
                    e.printStackTrace();
                }
            }
            if (msg.what == 1) {

                if (isFinishing()) {
                    return;
                }
                try {
                    onCheckDone();
                } catch (Exception even) {
                    Logger.debug(logTag,"netiserr = " + even.toString());
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Time of the last progress increase or of the start of the restart wait. The 50 s stall check
     * and RestartWaitThread both measure from it.
     */
    private static long lastProgressTime;


    /**
     * Background wait for the device restart. It checks every 1500 ms until restartTimeoutMs has
     * passed since lastProgressTime, then posts 5 to progressHandler. Resetting lastProgressTime
     * in the meantime extends the wait.
     */
    private class RestartWaitThread extends Thread {
        @Override
        public void run() {
            long current = System.currentTimeMillis();
            while (current - lastProgressTime < restartTimeoutMs) {
                // Logs elapsed time as a percent of the wait. restartTimeoutMs / 100 = 1500, so
                // 75000 ms elapsed logs 50.
                Logger.debug(logTag+"RestartThead","pre = " +  (current - lastProgressTime) / (restartTimeoutMs /100));
                try {
                    Thread.sleep(1500);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                current = System.currentTimeMillis();
            }
            progressHandler.sendEmptyMessage(5);
        }
    }
    /**
     * Last percent parsed from a 26101 reply.
     */
    private static int updateProgress;
    /**
     * Highest percent seen so far; the stall check compares new values against it.
     */
    int lastReportedProgress = 0;
    /**
     * Handles stalled or failed progress polling. Until updateFinished is set, it counts failures
     * in retryAttempts up to 3, and once the count has reached 3, each further failure goes to
     * progressHandler as 101. retryAttempts is shared with mainHandler's case 101, so transfer
     * failures also count toward this limit.
     */
    @SuppressLint("HandlerLeak")
    Handler failureHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                Logger.info(logTag, "activity is finish");
                return;
            }
            if (msg.what == 101) {
                Logger.info(logTag+":referHanlder：","失败提示 number=" + retryAttempts);
                if (updateFinished) {
                    return;
                }
                if (retryAttempts < 3) {
                    retryAttempts++;
                    Logger.info(logTag+":referHanlder：","失败提示 dialog is not null");
                } else {
                    Logger.info(logTag+":referHanlder：","失败提示 dialog is null");
                    progressHandler.sendEmptyMessage(101);
                }
            }
        }
    };

}

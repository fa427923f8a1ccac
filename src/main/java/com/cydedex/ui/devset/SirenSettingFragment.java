/*
 * Lets the user view and change a siren device's three voice settings: panic (voice 2, with a
 * low/medium/high volume bar), doorbell (voice 3) and disarming (voice 4). On start the device
 * item comes from the fragment arguments. initViews then seeds stateMap with one SirenVoice per
 * voice, wires the controls and asks the server for the current VoiceConfig, which sets the
 * switches and stored volumes. Each switch or bar change goes through updateVoiceState, which
 * records the previous volume for rollback, rebuilds the whole voice array as JSON from stateMap
 * and posts it with sendVoiceConfig; a failed reply restores the old volume and switch.
 * settingHandler uses pendingKey/pendingValue and the voiceSettings map with its tempVoiceSettings
 * snapshot to record or roll back changes, while ipuHandler, tcpConnectHandler and
 * sirenTestHandler drive a siren test sent through TcpConnection.
 */
package com.cydedex.ui.devset;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.tcp.TcpConnection;
import com.cydedex.core.sensor.ModeSensor;
import com.cydedex.core.sensor.SirenManager;
import com.cydedex.util.AppState;
import com.cydedex.support.util.Logger;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.isa.view.LoadingDialog;
import com.cydedex.isa.view.MySlipSwitch;
import com.cydedex.isa.view.SegmentBarSet;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file SirenSettingFragment.java
 * @brief 警笛设置界面
 */
public class SirenSettingFragment extends BaseFragment {

    /**
     * The three on/off switches for voices 2, 3 and 4. refreshButtons, loadSirenInfo and
     * restoreVoice set their state, and each listener turns a flip into an updateVoiceState call
     * for its own voice.
     */
    private MySlipSwitch panicSwitch, doorbellSwitch, disarmingSwitch;//紧急按钮，门铃，解防
    /**
     * Three segments (0 low, 1 medium, 2 high) that select panic volumes 3, 6 and 7 when changed,
     * and that loadSirenInfo and restoreVoice set back from those same volumes.
     */
    private SegmentBarSet volumeBar;
    /**
     * refreshButtons shows this layout for any non-zero panic value and hides it, together with
     * the bar, when the value is 0.
     */
    private LinearLayout sirenLayout;//紧急按钮下面的音量选项
    /**
     * Shared loading dialog, also handed to each switch and to the volume bar; finishLoading
     * dismisses it and re-enables the controls.
     */
    private LoadingDialog progressDialog;
    /**
     * Client whose confirmed flag settingHandler checks for what 2. When it is not confirmed, the
     * failed request text is resent through this client after 5 seconds.
     */
    private SirenManager testClient;
    private int retryCount = 0;
    private TextView idText, nameText;
    private int sirenLevel = 0;
    private int lastLevel = 0;
    private Map<Integer, Integer> voiceCodeMap = new HashMap<Integer, Integer>();
    /**
     * Key (2, 3 or 4) and volume of the most recent change. settingHandler reads them on a success
     * reply to record the new value in voiceSettings, so a second change made before the reply
     * overwrites them.
     */
    public int pendingKey = -1;
    public int pendingValue = -1;
    private String guid = "";
    /**
     * Entries put by settingHandler are two-element lists: the volume as a string, then
     * SirenManager.activeValues for that key, or "0" when the volume is 0.
     */
    public HashMap<Integer, ArrayList<String>> voiceSettings = new LinkedHashMap<Integer, ArrayList<String>>();
    /**
     * Read from the "device_item" argument in onCreate. initViews, both server calls and the
     * options menu use it, so it must be set before the view is built.
     */
    private DeviceItem deviceItem;
    private String logTag = "Siren";
    /**声音状态图**/
    private HashMap<Integer, Object> stateMap = new HashMap<Integer, Object>();
    /**
     * Snapshot of voiceSettings taken by syncTempSettings after each accepted change. On a failure
     * reply the switches are redrawn from it, which returns them to the last accepted state.
     */
    public HashMap<Integer, ArrayList<String>> tempVoiceSettings = new LinkedHashMap<Integer, ArrayList<String>>();

    /**
     * Handles replies to siren reads and writes: what 3 and 2 are set results and what 1 is a read
     * result. arg1 carries the outcome: 2 success, 1 failure, and 702 only closes the loading
     * state.
     */
    Handler settingHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3://设置siren
                    switch (msg.arg1) {
                        case 2:
                            Logger.info(logTag,"guid  setinfo success");
                            ArrayList<String> list = new ArrayList();
                            list.add(pendingValue+"");
                            // The second list item is the active value for the key, except that
                            // turning a voice off stores "0"; e.g. pendingKey 3 with pendingValue
                            // 2 stores ["2", activeValues[3]].
                            String string = pendingValue != 0 ? (SirenManager.activeValues[pendingKey]+"") :"0";
                            list.add(string);
                            voiceSettings.put(pendingKey, list);
                            Logger.info(logTag,"setKey="+pendingKey+",setvalue="+pendingValue);

                            // The snapshot is refreshed from the new voiceSettings before the
                            // switches are redrawn, so a later failure rolls back to this accepted
                            // value.
                            syncTempSettings();
                            refreshButtons(voiceSettings);
                            finishLoading();
                            break;
                        case 1:
                            // Failure: the switches are redrawn from the snapshot, which undoes
                            // the flip the user made.
                            refreshButtons(tempVoiceSettings);
                            Toast.makeText(getActivity(), getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
                            finishLoading();
                            break;
                        case 702:
                            finishLoading();
                            break;
                    }
                    break;

                case 1://读取siren信息
                    switch (msg.arg1) {
                        case 2:
                            Map<String, Object> map = new HashMap<String, Object>();
                            // obj is expected to be a map holding a ModeSensor under "sensorinfo".
                            // A null or empty map is treated as a network error.
                            map = (Map<String, Object>) msg.obj;
                            if (tempVoiceSettings != null)
                                tempVoiceSettings.clear();
                            // A fresh map replaces the just-cleared snapshot; syncTempSettings
                            // refills it below only when data arrived.
                            tempVoiceSettings = new LinkedHashMap<Integer, ArrayList<String>>();
                            if (voiceSettings != null) 
                                voiceSettings.clear();
                            
                            if (map != null && map.size() > 0){
                                // voiceSettings is replaced by the sensor's own voice map rather
                                // than copied into, so later puts by the handlers go into that
                                // object.
                                voiceSettings = ((ModeSensor) map.get("sensorinfo")).getVoice();
                                syncTempSettings();
                                refreshButtons(voiceSettings);
                            } else {
                                finishLoading();
                                Toast.makeText(getActivity(), getResources().getString(R.string.networkerror), Toast.LENGTH_LONG).show();
                                refreshButtons(voiceSettings);
                            }
                            // Runs on both branches; in the error branch finishLoading has already
                            // been called once.
                            finishLoading();
                            break;
                        case 1:
                            Toast.makeText(getActivity(), getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
                            break;
                        case 702:
                            finishLoading();
                            break;
                    }
                    break;
                // Reply to testClient.sendCommand. On failure the switches return to the snapshot,
                // the same as for what 3.
                case 2://setsirenInfo
                    switch (msg.arg1) {
                        case 1:
                            Logger.info(logTag,"setsirenInfo fail="+tempVoiceSettings.size());
                            if (tempVoiceSettings == null || tempVoiceSettings.size() == 0)
                                Logger.info(logTag,"tempSoundMap is null");
                            refreshButtons(tempVoiceSettings);
                            Toast.makeText(getActivity(), getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
                            finishLoading();
                            break;
                        case 2:
                            // Only a confirmed client counts as success. Otherwise obj may carry
                            // the request text, which is resent after a delay; with no text the
                            // request simply ends.
                            if (testClient != null && testClient.confirmed) {
                                ArrayList<String> list;
                                Logger.info(logTag,"setsirenInfo success");
                                list = new ArrayList();
                                list.add(pendingValue+"");
                                String string1 = pendingValue != 0 ? (SirenManager.activeValues[pendingKey]+"") :"0";
                                list.add(string1);
                                voiceSettings.put(pendingKey, list);
                                Logger.info(logTag,"setKey="+pendingKey+",setvalue="+pendingValue);

                                syncTempSettings();
                                refreshButtons(voiceSettings);
                                finishLoading();
                            } else {
                                Object objFail = msg.obj;
                                if (objFail != null) {
                                    final String requestFail = (String) objFail;
                                    Logger.info(logTag,"msg . obj="+msg.obj);
                                    // A new Timer is made per retry. Its task runs on the Timer's
                                    // background thread and calls testClient.sendCommand with
                                    // settingHandler, so the retry's reply comes back to this same
                                    // case.
                                    Timer timer = new Timer();
                                    TimerTask task = new TimerTask() {

                                        @Override
                                        public void run() {
                                            testClient.sendCommand(requestFail, settingHandler);
                                        }
                                    };
                                    // A 5000 ms delay before resending; each further unconfirmed
                                    // reply that carries the request text schedules another retry
                                    // the same way.
                                    timer.schedule(task, 5000);
                                } else {
                                    finishLoading();
                                }
                            }
                            break;
                        case 702:
                            finishLoading();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Starts the siren test once what 999 arrives: the test command goes to the current IPU's IP
     * through TcpConnection, and sirenTestHandler receives its outcome. what 99 is shown as a
     * connection timeout and any other code as a failed test; every path except a successful send
     * ends the loading state here.
     */
    Handler ipuHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.info(logTag + " seachIpuHandler", "receive seachIpuHandler returned msg,msg.what=" + msg.what);
            switch (msg.what) {
                case 999:
                    TcpConnection connection = TcpConnection.getInstance();
                    if (connection.sendSirenTest(AppState.getCurrentIpu(logTag).getIp(), sirenTestHandler, guid)) {
                        Logger.info(logTag, "send siren test command to ipu : success");
                    } else {
                        onTestFinished();
                        Logger.info(logTag, "send siren test command to ipu : failed");
                        Toast.makeText(getActivity(), R.string.start_testmodel_failed, Toast.LENGTH_LONG).show();
                    }

                    break;
                case 99:
                    onTestFinished();
                    Toast.makeText(getActivity(), R.string.conntect_cubeone_timeout_lan, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getActivity(), R.string.siren_test_fail, Toast.LENGTH_SHORT).show();
                    Logger.info(logTag + "seachIpuHandler", "test model default " + msg.what);
                    onTestFinished();
                    break;
            }
        }
    };

    /**
     * Same test start as ipuHandler, but keyed on what 100 to send and what 102 for a timeout.
     * Other codes end the loading state without a toast.
     */
    Handler tcpConnectHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Logger.info(logTag + " tcpConnectHandler", "receive tcpConnectHandler returned msg,msg.what=" + msg.what);
            switch (msg.what) {
                case 100:
                    TcpConnection connection = TcpConnection.getInstance();
                    if (connection.sendSirenTest(AppState.getCurrentIpu(logTag).getIp(), sirenTestHandler, guid)) {
                        Logger.info(logTag, "send siren test command to ipu : success");
                    } else {
                        onTestFinished();
                        Logger.info(logTag, "send to ipu the testModel request failed");
                        Toast.makeText(getActivity(), R.string.start_testmodel_failed, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 102:
                    onTestFinished();
                    Toast.makeText(getActivity(), R.string.conntect_cubeone_timeout_lan, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Logger.info(logTag, "Connect TCP failed : other message " + msg.what);
                    onTestFinished();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the outcome passed to sendSirenTest: 100 is success, 101 a timeout, and 102 or any
     * other code a failure. Each non-null message ends the loading state after its toast.
     */
    public Handler sirenTestHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            if (msg != null) {
                Logger.info(logTag + "tcpHandler", "receive sirenTestTcpHandler returned msg,msg.what=" + msg.what);
                switch (msg.what) {
                    case 100:
                        Toast.makeText(getActivity(), R.string.siren_test_success, Toast.LENGTH_SHORT).show();
                        break;
                    case 101:
                        Toast.makeText(getActivity(), R.string.siren_test_timeout, Toast.LENGTH_SHORT).show();
                        Logger.info(logTag + "tcpHandler", "test model timeout");
                        break;
                    case 102:
                        Toast.makeText(getActivity(), R.string.siren_test_fail, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getActivity(), R.string.siren_test_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
                onTestFinished();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Common end of every siren test path; it closes the dialog and re-enables the controls
     * through finishLoading.
     */
    @SuppressLint("NewApi")
    private void onTestFinished() {
        finishLoading();
    }

    /**
     * Builds the screen once the view exists. deviceItem must already be set by onCreate, since
     * its device_name and physical_id are shown here.
     */
    @Override
    protected void initViews() {
        View v = findViewById(R.id.common_toolbar);
        v.setBackgroundResource(R.color.transparent);

        setTitle("Siren");

        nameText = (TextView) findViewById(R.id.tv_siren_name);
        nameText.setText(deviceItem.device_name);

        idText = (TextView) findViewById(R.id.tv_siren_id);
        idText.setText("Device ID:" + deviceItem.physical_id);

        progressDialog = LoadingDialog.getInstance();

        // One SirenVoice per voice key, each starting at volume 0 with lastTime 180 and curTs 0.
        // updateVoiceState serializes these three objects, and loadSirenInfo overwrites their
        // volumes with the stored ones.
        SirenVoice p_siren = new SirenVoice(2, 0, 180, 0);// 紧急状态
        SirenVoice d_siren = new SirenVoice(3, 0, 180, 0);// 门铃
        SirenVoice a_siren = new SirenVoice(4, 0, 180, 0);// 解防

        stateMap.put(2, p_siren);
        stateMap.put(3, d_siren);
        stateMap.put(4, a_siren);

        // Order matters: the switches must exist before listeners are attached, and loadSirenInfo
        // sets those switches, so it runs last.
        bindSwitches();
        setListeners();
        loadSirenInfo();
    }

    /**
     * Called on every outcome that ends a request. It touches no data, only the dialog and the
     * enabled state of the controls.
     */
    public void finishLoading() {
        progressDialog.dismiss();
        enableTabs();
    }


    /**
     * Copies voiceSettings into tempVoiceSettings with a new two-element list per key, so later
     * puts into voiceSettings do not alter the snapshot. Each value needs at least two elements or
     * get(1) throws IndexOutOfBoundsException, and any extra elements are dropped.
     */
    public void syncTempSettings() {
        tempVoiceSettings.clear();
        ArrayList<String> list;
        for(Map.Entry<Integer, ArrayList<String>> en : voiceSettings.entrySet()){
            list = new ArrayList<String>();
            list.add(en.getValue().get(0));
            list.add(en.getValue().get(1));

            Logger.info(logTag,"key="+en.getKey() + ",value = "+en.getValue().get(0));
            tempVoiceSettings.put(en.getKey(), list);
        }
    }

    /**
     * Looks up the three switches and the volume bar and gives each the shared progressDialog. All
     * switches start on and the bar starts at segment 0 (low) until the loaded settings arrive.
     */
    public void bindSwitches() {
        panicSwitch = (MySlipSwitch) findViewById(R.id.sirensetting_bt_countdown);
        panicSwitch.setImageResource(R.drawable.bt_on, R.drawable.bt_off, R.drawable.btn_slip);
        panicSwitch.setPdialog(progressDialog);
        panicSwitch.setSwitchState(true);

        doorbellSwitch = (MySlipSwitch) findViewById(R.id.sirensetting_bt_arming);
        doorbellSwitch.setImageResource(R.drawable.bt_on, R.drawable.bt_off, R.drawable.btn_slip);
        doorbellSwitch.setPdialog(progressDialog);
        doorbellSwitch.setSwitchState(true);

        disarmingSwitch = (MySlipSwitch) findViewById(R.id.sirensetting_bt_disarming);
        disarmingSwitch.setImageResource(R.drawable.bt_on, R.drawable.bt_off, R.drawable.btn_slip);
        disarmingSwitch.setPdialog(progressDialog);
        disarmingSwitch.setSwitchState(true);

        sirenLayout = (LinearLayout) findViewById(R.id.sirensetting_relative2);
        volumeBar = (SegmentBarSet) findViewById(R.id.disarming_group);
        // Segment labels in index order; these indices are what onBarChanged receives and what
        // setDefaultBarItem takes.
        volumeBar.setValue(getActivity(),
                new String[] { getResources().getString(R.string.responsesettings_low),
                getResources().getString(R.string.responsesettings_medium),
                getResources().getString(R.string.responsesettings_high) });
        volumeBar.setTextSize(16);
        volumeBar.setTextColor(Color.WHITE);
        volumeBar.setPdialog(progressDialog);
        volumeBar.setDefaultBarItem(0);

    }

    /**
     * Each listener sets pendingKey and pendingValue before calling updateVoiceState, so the
     * handlers and the server request agree on which voice changed.
     */
    public void setListeners() {
        panicSwitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
            
            @Override
            public void onSwitchChanged(boolean onSwitch) {
                if (onSwitch) {
                    pendingKey = 2;

                    // Turning panic on uses the default volume at index 2 and moves the bar to
                    // segment 2 (high).
                    pendingValue = SirenManager.defaultVolumes[2];
                    updateVoiceState(2, pendingValue);
                    volumeBar.setDefaultBarItem(2);

                } else {
                    pendingKey = 2;
                    pendingValue = 0;
                    updateVoiceState(2, 0);
                }
            }
        });
        // 门铃
        doorbellSwitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
            
            @Override
            public void onSwitchChanged(boolean onSwitch) {
                settingHandler.sendEmptyMessage(0);
                // The controls stay disabled until the set request returns.
                disableTabs();
                if (onSwitch) {
                    pendingKey = 3;
                    // Doorbell on is sent as volume 2; loadSirenInfo and refreshButtons treat any
                    // non-zero doorbell volume as on.
                    pendingValue = 2;
                    Logger.info(logTag,"bt_doorchime setValue1="+pendingValue);
                    updateVoiceState(pendingKey, pendingValue);
                } else {
                    pendingKey = 3;
                    pendingValue = 0;
                    updateVoiceState(3, 0);
                }
            }
        });
        // 解防
        disarmingSwitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
            
            @Override
            public void onSwitchChanged(boolean onSwitch) {
                if (onSwitch) {
                    pendingKey = 4;
                    // Disarming on is volume 3. updateVoiceState also prepends an extra voice-1
                    // entry for any disarming change.
                    pendingValue = 3;
                    updateVoiceState(4, 3);
                } else {
                    pendingKey = 4;
                    pendingValue = 0;
                    updateVoiceState(4, 0);
                }

            }
        });

        volumeBar.setOnSegmentBarChangedListener(new SegmentBarSet.OnBarChangedListener() {
            
            @Override
            public void onBarChanged(int selection) {
                // Segment to panic volume: 0 gives 3, 1 gives 6 and 2 gives 7, the same mapping
                // loadSirenInfo and restoreVoice use in reverse.
                switch (selection) {// 0-->low1-->mid2-->high
                    case 0:
                        pendingKey = 2;
                        pendingValue = 3;
                        updateVoiceState(2, 3);
                        volumeBar.setDefaultBarItem(0);
                        break;
                    case 1:
                        pendingKey = 2;
                        pendingValue = 6;
                        updateVoiceState(2, 6);
                        volumeBar.setDefaultBarItem(1);
                        break;
                    case 2:
                        pendingKey = 2;
                        pendingValue = 7;
                        updateVoiceState(2, 7);
                        volumeBar.setDefaultBarItem(2);
                        break;
                }

            }
        });

    }

    // 有几个开关要刷新,最多开三个
    private void refreshButtons(HashMap<Integer, ArrayList<String>> voiceSetMap) {
        // 遍历已经存的有的消息
        if (voiceSetMap != null) {
            // For key 2 the first list element picks the panic state: 0 turns it off and hides the
            // layout and bar, while 2, 5 and 7 select segments 0, 1 and 2 and any other value
            // selects segment 0. Keys 3 and 4 are off only for 0, and other keys are ignored. A
            // non-numeric first element makes Integer.parseInt throw NumberFormatException.
            for (Map.Entry<Integer, ArrayList<String>> en : voiceSetMap.entrySet()) {
                Logger.info(logTag, "en.getKey() = " + en.getKey());

                if (en.getKey() == 2) {// 紧急状态
                    Logger.debug(logTag + "refreshBtn", " type==2 panicsound" + en.getValue());
                    // setarmbeep only feeds the debug log below; it has no effect on the view.
                    int setarmbeep = SirenManager.defaultVolumes[1];

                    switch (Integer.parseInt(en.getValue().get(0))) {
                        case 2:
                            sirenLayout.setVisibility(View.VISIBLE);
                            panicSwitch.setSwitchState(true);
                            setarmbeep = 1;
                            volumeBar.setDefaultBarItem(0);
                            break;
                        case 5:
                            sirenLayout.setVisibility(View.VISIBLE);
                            panicSwitch.setSwitchState(true);
                            setarmbeep = 2;
                            volumeBar.setDefaultBarItem(1);
                            break;
                        case 7:
                            sirenLayout.setVisibility(View.VISIBLE);
                            volumeBar.setVisibility(View.VISIBLE);
                            panicSwitch.setSwitchState(true);
                            setarmbeep = 3;
                            volumeBar.setDefaultBarItem(2);
                            Logger.info(logTag,"set panic vulome=7");
                            break;
                        case 0:
                            panicSwitch.setSwitchState(false);
                            sirenLayout.setVisibility(View.GONE);
                            volumeBar.setVisibility(View.GONE);
                            volumeBar.postInvalidate();
                            break;
                        default:
                            sirenLayout.setVisibility(View.VISIBLE);
                            panicSwitch.setSwitchState(true);
                            volumeBar.setDefaultBarItem(0);
                            setarmbeep = 3;
                            break;
                    }

                    // postInvalidate only requests a redraw and may be called from any thread.
                    panicSwitch.postInvalidate();
                    sirenLayout.postInvalidate();
                    volumeBar.postInvalidate();

                    Logger.debug(logTag, " setarmbeep=" + setarmbeep);

                }

                if (en.getKey() == 3) {
                    Logger.debug(logTag + "refreshBtn", "type==1 set doorbell=" + en.getValue());
                    // doorbell is only logged; the switch state is what changes the view.
                    int doorbell = SirenManager.defaultVolumes[3];

                    switch (Integer.parseInt(en.getValue().get(0))) {
                        case 0:
                            doorbellSwitch.setSwitchState(false);
                            doorbell = 0;
                            break;
                        case 2:
                            doorbellSwitch.setSwitchState(true);
                            doorbell = 1;
                            break;
                        default:
                            doorbell = SirenManager.defaultVolumes[3];
                            doorbellSwitch.setSwitchState(true);
                            break;
                    }
                    doorbellSwitch.postInvalidate();
                    Logger.debug(logTag + "refreshBtn", "type==1 set doorbell=" + doorbell);

                }

                if (en.getKey() == 4) {
                    Logger.debug(logTag + "refreshBtn", "type==1 alarmbeep=" + en.getValue());
                    int alarmbeep = 1;

                    switch (Integer.parseInt(en.getValue().get(0))) {
                        case 0:
                            disarmingSwitch.setSwitchState(false);
                            alarmbeep = 0;
                            break;
                        case 2:
                            disarmingSwitch.setSwitchState(true);
                            break;
                        default:
                            alarmbeep = SirenManager.defaultVolumes[4];
                            disarmingSwitch.setSwitchState(true);
                            break;
                    }
                    disarmingSwitch.postInvalidate();
                    Logger.debug(logTag + "refreshBtn", "type==1 alarmbeep=" + alarmbeep);
                }
            }
        }

    }

    // 设置声音 type---->2--紧急3--门铃4--解防
    private void updateVoiceState(int type, int volume) {

        // All three entries are read because every request carries the full set, not just the
        // changed voice.
        SirenVoice p_Siren = (SirenVoice) stateMap.get(2);
        SirenVoice d_siren = (SirenVoice) stateMap.get(3);// 门铃
        SirenVoice a_siren = (SirenVoice) stateMap.get(4);
        // Remembers the changed voice and its volume before the change; e.g. turning the doorbell
        // on from 0 stores type 3 and volume 0, which sendVoiceConfig captures for rollback.
        rollbackType = type;
        rollbackVolume = stateMap.get(type) != null ? ((SirenVoice) stateMap.get(type)).volume : 0;

        // Types other than 2, 3 or 4 change no volume, but the unchanged set is still sent.
        switch (type) {
        
        // 紧急
        case 2:
            p_Siren.volume = volume;
            break;

        // 门铃
        case 3:
            d_siren.volume = volume;
            break;

        // 解防
        case 4:
            a_siren.volume = volume;
            break;

        }

        stateMap.put(2, p_Siren);

        JSONArray ja = new JSONArray();

        try {
            // A disarming change prepends a voice-1 entry whose volume is 0 when disarming is off
            // and 2 otherwise, reusing the panic entry's lastTime and curTs. For example,
            // updateVoiceState(4, 3) sends four objects: voice 1 at volume 2, then voices 2 and 3
            // at their stored volumes, then voice 4 at volume 3, each with lasttime 180 and curts
            // 0.
            if (type == 4) {

                JSONObject obj1 = new JSONObject();
                obj1.put("voice", 1);
                if (volume == 0)
                    obj1.put("volume", 0);
                else
                    obj1.put("volume", 2);
                obj1.put("lasttime", p_Siren.lastTime);
                obj1.put("curts", p_Siren.curTs);
                ja.put(obj1);

            }

            JSONObject obj0 = new JSONObject();
            obj0.put("voice", p_Siren.voiceType);
            obj0.put("volume", p_Siren.volume);
            obj0.put("lasttime", p_Siren.lastTime);
            obj0.put("curts", p_Siren.curTs);
            ja.put(obj0);

            JSONObject obj2 = new JSONObject();
            obj2.put("voice", d_siren.voiceType);
            obj2.put("volume", d_siren.volume);
            obj2.put("lasttime", d_siren.lastTime);
            obj2.put("curts", d_siren.curTs);
            ja.put(obj2);

            JSONObject obj3 = new JSONObject();
            obj3.put("voice", a_siren.voiceType);
            obj3.put("volume", a_siren.volume);
            obj3.put("lasttime", a_siren.lastTime);
            obj3.put("curts", a_siren.curTs);
            ja.put(obj3);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.info("ja:" + ja.toString());
        sendVoiceConfig(ja.toString());
    }

    /**
     * 发送接口
     * @param voiceconfig
     */
    private void sendVoiceConfig(String voiceconfig){
        final Dialog d = DialogUtil.showLoadingDialog(getContext());
        // Copies the rollback fields into finals at send time, so a later change that overwrites
        // rollbackType and rollbackVolume does not alter what this request restores.
        final int failType = rollbackType, failVolume = rollbackVolume;
        Logger.info("voicearr:" + voiceconfig);

        // The result is reported by a toast with duration 0, which is LENGTH_SHORT.
        // voiceSettings and the snapshot are not updated here; a failed set restores the
        // changed voice's volume and switch.
        DeviceApi.setSirenVoice(deviceItem.gid,deviceItem.physical_id, deviceItem.device_name, voiceconfig, "", new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int tag, JSONObject jsonObj) {
                // The callback closes the dialog it opened if that dialog is still showing, and
                // re-enables the controls on success and failure alike.
                if (d != null && d.isShowing()){
                    d.dismiss();
                }
                enableTabs();
                if (ResultCodes.isSuccess(tag)){
                    Toast.makeText(getContext(),"set success",0).show();
                } else {
                    restoreVoice(failType, failVolume);
                    Toast.makeText(getContext(),"set fail",0).show();
                }

            }
        });

    }

    /**
     * Fetches the stored siren configuration; a reply without siren_info is ignored. Each
     * VoiceConfig entry needs both voice and volume. For voice 2, only volumes 0, 3, 6 and 7
     * update the switch, bar and stored volume, while voices 3 and 4 count as on for any volume
     * above 0 and are applied through runOnUi.
     */
    private void loadSirenInfo(){
        DeviceApi.getSirenInfo(deviceItem.gid, deviceItem.physical_id, 1, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int tag, JSONObject jsonObj) {
                Logger.info("jsonObj:" + jsonObj.toString());
                if (ResultCodes.isSuccess(tag)){
                    JSONObject sirenJobj;
                    Logger.trace();
                    if (!jsonObj.has("siren_info")){
                        return;
                    }
                    if (voiceSettings != null)
                        voiceSettings.clear();
                    try {

                        sirenJobj = jsonObj.getJSONObject("siren_info");
                        if (sirenJobj.has("VoiceConfig")){
                            JSONArray jsonArray = sirenJobj.getJSONArray("VoiceConfig");
                            Logger.info("zeta siren info:" + jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object.has("voice") && object.has("volume")){
                                    int type = object.getInt("voice");
                                    int volume = object.getInt("volume");
                                    Logger.info("type:" + type + "   volume____:" + volume);
                                    if (type == 2){
                                        //设置紧急按钮
                                        switch (volume){
                                            case 0:
                                                panicSwitch.setSwitchState(false);
                                                panicSwitch.postInvalidate();

                                                // currentVoice points to the same object stateMap
                                                // holds, so setting its volume already updates the
                                                // map and the put stores it again.
                                                currentVoice = (SirenVoice) stateMap.get(2);
                                                currentVoice.volume = 0;
                                                stateMap.put(2, currentVoice);
                                                break;
                                            case 3:
                                                panicSwitch.setSwitchState(true);
                                                volumeBar.setDefaultBarItem(0);
                                                panicSwitch.postInvalidate();
                                                currentVoice = (SirenVoice) stateMap.get(2);
                                                currentVoice.volume = 3;
                                                stateMap.put(2, currentVoice);
                                                break;
                                            case 6:
                                                panicSwitch.setSwitchState(true);
                                                volumeBar.setDefaultBarItem(1);

                                                currentVoice = (SirenVoice) stateMap.get(2);
                                                currentVoice.volume = 6;
                                                stateMap.put(2, currentVoice);
                                                panicSwitch.postInvalidate();

                                                break;
                                            case 7:
                                                panicSwitch.setSwitchState(true);
                                                volumeBar.setDefaultBarItem(2);
                                                currentVoice = (SirenVoice) stateMap.get(2);
                                                currentVoice.volume = 7;
                                                stateMap.put(2, currentVoice);
                                                panicSwitch.postInvalidate();

                                                break;
                                        }
                                    }
                                    if (type == 3){
                                        //设置门铃
                                        runOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (volume > 0){
                                                    doorbellSwitch.setSwitchState(true);
                                                    currentVoice = (SirenVoice) stateMap.get(3);
                                                    currentVoice.volume = volume;
                                                    stateMap.put(3, currentVoice);
                                                } else {
                                                    doorbellSwitch.setSwitchState(false);
                                                    currentVoice = (SirenVoice) stateMap.get(3);
                                                    currentVoice.volume = 0;
                                                    stateMap.put(3, currentVoice);
                                                }
                                                doorbellSwitch.postInvalidate();

                                            }
                                        });

                                    }
                                    if (type == 4){
                                        //解防
                                        runOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (volume > 0){
                                                    disarmingSwitch.setSwitchState(true);
                                                    currentVoice = (SirenVoice) stateMap.get(4);
                                                    currentVoice.volume = volume;
                                                    stateMap.put(4, currentVoice);
                                                } else {
                                                    disarmingSwitch.setSwitchState(false);
                                                    currentVoice = (SirenVoice) stateMap.get(4);
                                                    currentVoice.volume = 0;
                                                    stateMap.put(4, currentVoice);

                                                }
                                                disarmingSwitch.postInvalidate();
                                            }
                                        });

                                    }
                                }
                            }
                            
                        }
                        // Runs after all entries are parsed. Any exception above skips both calls
                        // and leaves the switches as they were set so far.
                        syncTempSettings();
                        refreshButtons(voiceSettings);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Mutable state of one voice as sent to the server: updateVoiceState writes voiceType as
     * "voice", volume as "volume", lastTime as "lasttime" and curTs as "curts".
     */
    private class SirenVoice {
        public int voiceType;
        int volume;
        int lastTime;
        int curTs;

        public SirenVoice(int i, int v, int l, int c) {
            this.voiceType = i;
            this.volume = v;
            this.lastTime = l;
            this.curTs = c;
        }

    }


    /**
     * Scratch reference used while loadSirenInfo applies loaded entries to stateMap.
     */
    private SirenVoice currentVoice;
    /**
     * Voice key and volume from before the latest updateVoiceState call; -1 means no change has
     * been made yet.
     */
    private int rollbackType = -1, rollbackVolume = 0;

    /**
     * Undoes a failed set: the stored volume and the matching switch go back, and for panic
     * volumes 3, 6 and 7 the bar returns to segments 0, 1 and 2. Keys missing from stateMap return
     * at once, so only key 4 reaches the disarming switch.
     */
    private void restoreVoice(int type, int volume) {
        SirenVoice voice = (SirenVoice) stateMap.get(type);
        if (voice == null) return;
        voice.volume = volume;
        MySlipSwitch sw = type == 2 ? panicSwitch : (type == 3 ? doorbellSwitch : disarmingSwitch);
        sw.setSwitchState(volume != 0);
        sw.postInvalidate();
        if (type == 2 && (volume == 3 || volume == 6 || volume == 7))
            volumeBar.setDefaultBarItem(volume == 3 ? 0 : (volume == 6 ? 1 : 2));
    }

    /**
     * Exceptions are logged, not thrown, for example if a control has not been bound yet and is
     * null.
     */
    private void disableTabs() {
        try {
            panicSwitch.setEnabled(false);
            doorbellSwitch.setEnabled(false);
            disarmingSwitch.setEnabled(false);
            volumeBar.setEnabled(false);
        } catch (Exception e) {
            Logger.info(logTag,"unavailableTab ex=" + e.toString());
        }
    }

    /**
     * Mirror of disableTabs, called through finishLoading and when a set request answers.
     */
    private void enableTabs() {
        try {
            panicSwitch.setEnabled(true);
            doorbellSwitch.setEnabled(true);
            disarmingSwitch.setEnabled(true);
            volumeBar.setEnabled(true);
        } catch (Exception e) {
            Logger.info(logTag, "availableTab ex=" + e.toString());
        }
    }
    /**
     * Nothing is read here; deviceItem comes from onCreate instead.
     */
    @Override
    protected void initData(Bundle data) {
    }
    /**
     * Inflates the layout with no parent, so no layout params from a container are applied to the
     * root view.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        Logger.info("--onCreateView--");
        return inflater.inflate(R.layout.devicesetting_siren, null);
    }

    /**
     * Reads deviceItem before any view is created and turns on the options menu for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        deviceItem = (DeviceItem) serializeFromArguments("device_item");
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds one always-shown menu item with id Menu.FIRST + 4, which onOptionsItemSelected maps
        // to the general settings screen.
        menu.add(0, android.view.Menu.FIRST + 4, 0, getString(R.string.txt_title_device_setting_general))
            .setIcon(R.drawable.menu_icon_device_setting_general)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case android.view.Menu.FIRST + 4:
            // Opens DeviceGeneralFragment for the same deviceItem and reports the item as handled.
            startFragment(DeviceGeneralFragment.newInstance(deviceItem, false, 0));
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Keeps the item added in onCreateOptionsMenu visible each time the menu is prepared.
        menu.findItem(android.view.Menu.FIRST + 4).setVisible(true);
    }
}

/*
 * Shows and edits the settings of one hub device: its name, logo and serial lines, the sound
 * buttons, and the countdown, siren and door switches; it also lets the user remove the hub or
 * refresh its sensors. newInstance stores a DeviceItem in the arguments, createView reads it and
 * makes it AppState's current IPU, and initViews then binds views, loads local sensors, asks the
 * cloud for IPU info through callbackHandler and reads the device's voice settings through
 * DeviceApi. Each switch or button sets commandGroup, commandType and commandValue and then sends
 * the change in one of three ways: over HTTP via DeviceApi.setVoice, through a request chain whose
 * replies reach requestHandler, or over TCP with replies at tcpHandler. Those handlers read the
 * three command fields to either commit the value into alarmSoundMap or alarmTimeMap or redraw the
 * views from the last committed value. All three handlers share one LoadingDialog, so any of them
 * can dismiss a loading overlay that another path opened.
 */
package com.cydedex.ui.devset;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.database.DeviceDatabase;
import com.cydedex.database.MessageStore;
import com.cydedex.manager.DeviceManager;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.isa.view.CircleImageView;
import com.cydedex.isa.view.LoadingDialog;
import com.cydedex.isa.view.MySlipSwitch;
import com.cydedex.isa.view.SegmentBarSet;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.core.cloud.CloudSession;
import com.cydedex.network.CubeNetwork;
import com.cydedex.core.sensor.ModeSensor;
import com.cydedex.network.NetworkRequest;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.tcp.TcpConnection;
import com.cydedex.tcp.TcpControl;
import com.cydedex.tcp.TcpModel;
import com.cydedex.user.IpuInfo;
import com.cydedex.user.IpuLogo;
import com.cydedex.user.Isc3Device;
import com.cydedex.user.SensorDevice;
import com.cydedex.util.AppConstants;
import com.cydedex.util.AppState;
import com.cydedex.util.BitmapUtil;
import com.cydedex.util.CountryCodes;
import com.cydedex.util.DialogHelper;
import com.cydedex.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CubeOneSettingsFragment extends BaseFragment
{

    /**
     * Used as the log tag and also passed as the caller argument to AppState, CountryCodes and the
     * network request helpers, so changing it changes what those calls receive, not only the log
     * output.
     */
    private static final String TAG = "fragment5_4_device_cubeone";

    /**
     * Compared with msg.arg1 in the handlers. NT_GOT marks a reply whose payload sits in msg.obj.
     * NT_NULL marks a reply with nothing to apply, after which the handlers close the loading
     * overlay and, for sound commands, redraw the last committed state. Any other arg1 falls to
     * each switch's default branch.
     */
    private static final int NT_GOT = 1;
    private static final int NT_NULL = 4;

    /**
     * Passed to DialogActionListener when building the Wi-Fi and unable-to-set dialogs; neither
     * onOk nor onCancel has a case for either value, so those dialogs just close.
     */
    private static final int DIALOG_TYPE_SAME_WIFI = 6;
    private static final int DIALOG_TYPE_UNABLE_SETTING = 7;

    // sound, countdown and door settings
    private static final int COMMAND_GROUP_SETSOUND = 1;
    // alarm delay time
    private static final int COMMAND_GROUP_ALARMMODE = 2;

    /**
     * Set in createView from the "device_item" argument; its physical_id, device_type and
     * device_name feed every DeviceApi call, so those calls depend on createView having run first.
     */
    private DeviceItem deviceItem;

    /**
     * One LoadingDialog instance is shared by showLoading, hideLoading, the countdown and door
     * switches (through setPdialog) and CountryCodes.isReady, so a hideLoading from any handler
     * closes whatever overlay is currently up.
     */
    private LoadingDialog loadingDialogHelper = LoadingDialog.getInstance();
    public CubeNetwork cubeNetwork = new CubeNetwork();
    public NetworkRequest networkRequest = new NetworkRequest();

    /**
     * Filled from the local database in initData, falling back to an empty list when the query
     * returns null.
     */
    private List<SensorDevice> sensorList = new ArrayList<SensorDevice>();

    private ButtonClickListener clickListener = new ButtonClickListener();

    private RelativeLayout settingsLayout;
    private RelativeLayout replaceLayout;
    private RelativeLayout refreshSensorLayout;

    private TextView settingsTitle;
    private TextView serialText;
    private TextView firmwareText;
    public TextView countdownSecondsText;
    private TextView countdownText;
    private TextView doorText;

    private EditText nameEdit;

    private CircleImageView avatarView;
    private ScrollView settingsScroll;

    private Button diagnosticButton;
    private Button replaceButton;
    private Button soundButton1;
    private Button soundButton2;
    private Button soundButton3;
    private Button soundButton4;

    private LinearLayout sirenLayout;

    public ImageView pictureView;

    private MySlipSwitch countdownSwitch;
    private MySlipSwitch sirenSwitch;
    private MySlipSwitch doorSwitch;

    private SegmentBarSet segmentBar;

    /**
     * photoTick is incremented on the photo Timer's thread and read by the photo handler.
     * countdownTick is only decremented on its Timer thread, and its value reaches the handler in
     * msg.what.
     */
    private int photoTick = 0;
    private int countdownTick = 0;
    /**
     * Reset to 0 when the countdown switch turns on. The tcpHandler 15 branch and the 5343
     * alarm-mode branch start the timers only when this value is non-zero, and cancel them
     * otherwise.
     */
    private int countdownSeconds = 0;
    /**
     * Each start call replaces the field with a new daemon Timer; the cancel calls in tcpHandler,
     * requestHandler and the countdown handler act on whichever Timer the field holds at that
     * moment.
     */
    private Timer photoTimer;
    private Timer countdownTimer;

    /**
     * Filled by loadCubeData from the alarm_voice_volume, alarm_prompt_switch and arm_on_switch
     * fields of the device data. voiceVolume is read later, inside a Runnable posted to the UI
     * thread.
     */
    private int voiceVolume;
    private int alarmPromptSwitch;
    private int armOnSwitch;

    /**
     * Static, so one flag serves every instance of this fragment. initViews resets it to false,
     * and the text watcher and the editor action set it when the name text changes other than by
     * letter case.
     */
    private static boolean textEdited;
    /**
     * Holds the name text as it was just before the latest edit, captured in beforeTextChanged;
     * once more than one change has been made, it no longer holds the name that was first loaded.
     */
    private String lastName = "";
    public boolean isLoaded = false;

    private int retryCount = 1;
    private int maxRetryCount = 10;
    /**
     * Set from the 5340 reply: false only when the reply text is "0", and true in the failure
     * branch. The countdown and photo timers start only while it is true.
     */
    public boolean showErrorDialog = true;
    /**
     * Records msg.arg2 of the latest 5341 reply so that the later 5342 failure branch can restore
     * the alarm time defaults when that code was 817.
     */
    public int lastResultCode = -1;

    /**
     * Keyed by command type 1 to 4. alarmTimeMap is filled by the 5341 reply, with defaults 1→180,
     * 2→60, 3→60 and 4→60. alarmSoundMap starts as 1→3, 2→8, 3→0 and 4→6 (put in initData and
     * again at each 5342 reply) and serves as the last confirmed state: it changes only on load or
     * when a reply confirms a command, and failures redraw the views from it.
     */
    private Map<Integer, Integer> alarmTimeMap = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> alarmSoundMap = new HashMap<Integer, Integer>();

    /**
     * Describe the command currently in flight: each listener sets these before sending, and
     * tcpHandler and requestHandler read them when the reply arrives, to commit or roll back. Only
     * one command is tracked, so a second command sent before the first reply overwrites them, and
     * the first reply is then applied with the second command's type and value.
     */
    public int commandType = -1;
    public int commandValue = -1;
    public int commandGroup = -1;
    public int lastErrorCode = -1;
    /**
     * Taken from the 5344 or 5345 reply and reused for every 5343 status poll, including the
     * repeated polls after a "1" reply.
     */
    public String deviceAddress = "";

    private DialogHelper dialogFactory = new DialogHelper();

    /**
     * Cached so that showDeleteDialog, showUnableSettingDialog and showNotSameWifiDialog build
     * each dialog once and afterwards only re-show it.
     */
    private Dialog startDialog = null;
    private Dialog sameWifiDialog = null;
    private Dialog unableSettingDialog = null;
    private Dialog remoteDialog = null;
    private Dialog infoDialog = null;
    private Dialog confirmDialog = null;
    private Dialog deleteDialog = null;

    private RelativeLayout loadingLayout;
    private RelativeLayout waitLayout;

    /**
     * Assigned in initData. When TcpControl reports a connection, the siren switch and the segment
     * bar use it to build and send TCP commands, and the replies go to tcpHandler.
     */
    private TcpConnection tcpManager;

    /**
     * Created and started when the user confirms a sensor refresh; it reports to callbackHandler.
     */
    public SessionTask sessionTask;
    /**
     * Opened in initViews before bindViews and initData run. The name-save paths, the logo load in
     * uiCallback and the 5138 branch all use this field.
     */
    public DeviceDatabase database;

    /**
     * Mirrors loadIpuData's argument. While it is true, a successful 5130 reply leaves the loading
     * overlay up; the reload triggered by message 1 passes false, so that reply closes the
     * overlay.
     */
    public boolean initialLoad = false;

    // UI回调
    Handler.Callback uiCallback = new Handler.Callback()
    {
        // Checks 5130 and 5134 in separate if blocks and then runs a switch on msg.what, so those
        // two codes also pass through the switch, where they reach the empty default. Returning
        // false lets the Handler's own handleMessage run after this callback, and for a plain
        // Handler that does nothing.
        @Override
        public boolean handleMessage(Message msg)
        {

            // 5130 is the code loadIpuData passes to requestIpuInfo. On NT_GOT, msg.obj carries
            // the IpuInfo, which is copied into AppState's current IPU before any view changes.
            if (msg.what == 5130)
            {
                switch (msg.arg1)
                {
                    case NT_GOT:
                        IpuInfo ipuInfo = (IpuInfo) msg.obj;
                        if (ipuInfo != null)
                        {
                            AppState.getCurrentIpu(TAG).setIpuname(TAG,
                                    ipuInfo.getIpuname());
                            AppState.getCurrentIpu(TAG).setTimezone(TAG,
                                    ipuInfo.getTimezone());
                            AppState.getCurrentIpu(TAG).setTimezoneDisplayName(TAG,
                                    ipuInfo.getTimezoneDisplayName());
                            Logger.info(TAG,"getipuinfo  iputimezone=" + AppState.getCurrentIpu(TAG).getTimezone() + ",displayname=" +
                                    AppState.getCurrentIpu(TAG).getTimezoneDisplayName());
                            CountryCodes.update(TAG);
                            IpuLogo ipuLogo = ipuInfo.getIpuLogo();
                            // Only a logo with a non-empty remote URL is stored, keyed by the IPU
                            // ID from the reply. The avatar is then loaded from the database
                            // below, so a logo saved on an earlier visit still shows when this
                            // reply brings none.
                            if (ipuLogo != null && !ipuLogo.getRemoteUrl().equals(""))
                            {
                                ipuLogo.setHostKey(ipuInfo.getIpuID());
                                database.saveIpuLogo(ipuLogo);
                            }

                            //加载头像
                            try
                            {
                                // Any failure while reading or decoding the local file is caught
                                // and logged, so the name and serial lines below are still filled.
                                IpuLogo ipuLogoLocal = database
                                        .queryIpuLogo(AppState.getCurrentIpu(TAG)
                                                .getIpuID());
                                if (ipuLogoLocal != null && !ipuLogoLocal.getLocalPath().equals(""))// 本地头像路径为不为空的时候
                                {
                                    String ipuLogoPath = ipuLogoLocal
                                            .getLocalPath();
                                    Bitmap bitmapIpuLogo = BitmapUtil
                                            .decodeFile(ipuLogoPath);
                                    if (bitmapIpuLogo != null)
                                    {
                                        avatarView
                                                .setImageBitmap(bitmapIpuLogo);
                                        avatarView.postInvalidate();
                                    }
                                    else
                                    {
                                        Logger.error("fragment5_4_device_cubeone:init",
                                                "photo file is null");
                                    }
                                }
                                else
                                {
                                    Logger.error("fragment5_4_device_cubeone:init",
                                            "logo is null");
                                }

                            }
                            catch (Exception e)
                            {
                                Logger.error(TAG,"set iv_avtar err=" + e.toString());
                            }


                            // An empty name falls back to the ID, the same rule that bindViews
                            // uses.
                            if (ipuInfo.getIpuname().equals(""))
                            {
                                nameEdit.setText(ipuInfo.getIpuID());
                            }
                            else
                            {
                                nameEdit.setText(ipuInfo.getIpuname());
                            }
                            serialText.setText("ID: " + ipuInfo.getIpuID());

                            // On the first load (initialLoad true), the overlay opened by
                            // loadIpuData is left showing here.
                            if (!initialLoad)
                            {
                                hideLoading();
                            }
                        }
                        else
                        {
                            // An NT_GOT reply without an IpuInfo counts as a failure. The isAdded
                            // check guards getActivity and getResources, which need the fragment
                            // to be attached.
                            hideLoading();
                            if (isAdded())
                            {
                                AppState.showToast(getActivity(),
                                        getResources().getString(R.string.getipudatefail));

                            }

                        }
                        break;

                    case NT_NULL:
                        hideLoading();
                        break;
                    default:
                        hideLoading();
                        if (isAdded())
                        {
                            AppState.showToast(getActivity(),
                                    getResources().getString(R.string.getipudatefail));

                        }

                        break;
                }
            }

            // Under NT_GOT the outcome depends on msg.arg2. Values -1, 3 and 4 close loading and
            // show the remote failure dialog, 2 and 5 only close loading, and any other arg2
            // leaves the overlay up.
            if (msg.what == 5134)
            {
                switch (msg.arg1)
                {
                    case NT_GOT:
                        switch (msg.arg2)
                        {
                            case -1:
                                hideLoading();
                                showRemoteFailDialog();
                                break;
                            case 2:
                                hideLoading();
                                break;
                            case 3:
                                hideLoading();
                                showRemoteFailDialog();
                                break;
                            case 4:
                                hideLoading();
                                showRemoteFailDialog();
                                break;
                            case 5:
                                hideLoading();
                                break;
                        }
                        break;
                    case NT_NULL:
                        hideLoading();
                        break;
                    default:
                        hideLoading();
                        showRemoteFailDialog();
                        break;
                }
            }
            Logger.info(TAG,"msg.what==" + msg.what + "==" + msg.arg1 + "==" + msg.arg2 + "=="
                    + loadingDialogHelper.isShowing());
            // Runs for every message, including 5130 and 5134, which the blocks above have already
            // handled.
            switch (msg.what)
            {
                // Message 1 reloads the IPU info with dialogact false, so the loading overlay
                // closes when the reply is applied.
                case 1:
                    loadIpuData(false);
                    break;
                case 2:
                    hideLoading();
                    break;
                case 7:
                    hideLoading();
                    showNotSameWifiDialog();
                    Logger.error(TAG,"showError:7");
                    break;
                case 22:
                    hideLoading();
                    showNotSameWifiDialog();
                    Logger.error(TAG,"showError:22");
                    // The literal 1 equals Toast.LENGTH_LONG.
                    Toast.makeText(getActivity(), getResources().getString(R.string.networkerror), 1).show();
                    break;
                case 99:
                    Logger.info(TAG, "startLoading");
                    showLoading(loadingLayout);
                    break;
                case 702:
                    hideLoading();
                    break;
                case 10:
                    hideLoading();
                    break;
                case 11:
                    hideLoading();
                    showRemoteFailDialog();
                    break;
                case 13:
                    Toast.makeText(getActivity(), getResources().getString(R.string.fail), 1).show();
                    break;
                case 14:
                    hideLoading();
                    showNotSameWifiDialog();
                    break;
                // 5137 is sent by the delete dialog's onOk once removeDevice succeeds. It forgets
                // the hub locally and decides what the current IPU becomes from how many hubs the
                // user has.
                case 5137:
                    hideLoading();
                    Toast.makeText(getActivity(), getResources().getString(R.string.clear_R_success), Toast.LENGTH_LONG).show();
                    Logger.debug(TAG,"C.getCurrentUser(TAG).getIpuList().size()=" + AppState.getCurrentUser(TAG).getIpuList().size());
                    try
                    {
                        MessageStore messageStore = new MessageStore(getActivity());
                        // This local DeviceDatabase shadows the field. The user's data is deleted
                        // by phone number, and any exception is logged so the rest of the cleanup
                        // still runs.
                        DeviceDatabase database = new DeviceDatabase(getActivity());
                        database.deleteUserData(AppState.getCurrentUser(TAG).getTels());

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Logger.error(TAG,"CLEAR_SUCCESS deletpushmessage err=" + e.toString());
                    }



                    // A list size that is neither 0 nor 1 means two or more hubs. With three hubs,
                    // the current one is dropped from the list, the current IPU is reset and the
                    // TCP socket is closed. With one hub, the pending summary is emptied and the
                    // current IPU is cleared instead.
                    if ((AppState.getCurrentUser(TAG)
                            .getIpuList().size() != 0) && (AppState.getCurrentUser(TAG)
                            .getIpuList().size() != 1))
                    {
                        // Both branches copy the current IPU's iSC3 devices into a fresh queue
                        // with their status blanked, and give that queue to the user only when it
                        // is non-empty.
                        Queue<Isc3Device> qi = new LinkedBlockingQueue<Isc3Device>();
                        if (AppState.getCurrentIpu(TAG).getiSC3List().size() > 0)
                        {
                            Logger.debug(TAG,"C.getCurrentIPU(TAG).getiSC3List()=" + AppState.getCurrentIpu(TAG).getiSC3List().size());
                            Iterator it = AppState.getCurrentIpu(TAG).getiSC3List().iterator();
                            while (it.hasNext())
                            {
                                Isc3Device isc3s = (Isc3Device) it.next();
                                isc3s.setStatus("");
                                qi.add((Isc3Device) isc3s);
                            }
                            if (qi.size() > 0)
                            {
                                AppState.getCurrentUser(TAG).setIsc3s(TAG, qi);
                            }

                        }

                        // The loop stops right after remove; continuing to iterate a java.util
                        // list after removing from it can throw ConcurrentModificationException.
                        for (IpuInfo ipudata : AppState.getCurrentUser(TAG)
                                .getIpuList())
                        {
                            if (ipudata.getIpuID().equals(AppState.getCurrentIpu(TAG)
                                    .getIpuID()))
                            {
                                Logger.debug(TAG+"remvoe","remvoe=" + AppState.getCurrentUser(TAG)
                                        .getIpuList().remove(ipudata) + "  ipuid=" + ipudata.getIpuID());
                                break;
                            }
                        }


                        AppState.resetCurrentIpu();
                        TcpModel tcpModel = TcpModel.getInstance();
                        TcpControl.setTcpReady(false);
                        tcpModel.closeTcpSocket(1);

                    }
                    else
                    {
                        AppState.pendingSummary = "";

                        Queue<Isc3Device> qi = new LinkedBlockingQueue<Isc3Device>();
                        if (AppState.getCurrentIpu(TAG).getiSC3List().size() > 0)
                        {
                            Iterator it = AppState.getCurrentIpu(TAG).getiSC3List().iterator();
                            while (it.hasNext())
                            {
                                Isc3Device isc3s = (Isc3Device) it.next();
                                isc3s.setStatus("");
                                qi.add((Isc3Device) isc3s);
                            }
                            if (qi.size() > 0)
                            {
                                AppState.getCurrentUser(TAG).setIsc3s(TAG, qi);
                            }

                        }

                        AppState.clearCurrentIpu();
                    }
                    break;
                // On NT_GOT, each sensor of the current IPU is deleted by MAC from the field
                // database, and then the IPU itself. A null database skips both steps, and errors
                // are logged rather than rethrown.
                case 5138:
                    hideLoading();
                    if (msg.arg1 == NT_GOT)
                    {
                        try
                        {
                            if (database != null)
                            {
                                for (ModeSensor sensorClient : AppState.getCurrentIpu(TAG)
                                        .getSensorQueue())
                                {
                                    database.deleteSensor(sensorClient.getMac(),
                                            0);
                                }
                                database.deleteIpu(AppState
                                        .getCurrentIpu(TAG).getIpuID());
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.error(TAG,"CLEA_R_HTTP delete db err=" + e.toString());
                        }
                    }
                    break;

                case 18:
                    Logger.info(TAG,"No right");
                    hideLoading();
                    break;
                case 19:
                    hideLoading();
                    break;
                case 20:
                    Logger.info(TAG+"handler", "sensor same");
                    break;

                default:
                    break;
            }
            return false;
        }
    };


    /**
     * Closes the shared overlay no matter which path opened it.
     */
    private void hideLoading()
    {
        loadingDialogHelper.dismiss();
    }

    /**
     * new Handler(Callback) binds to the Looper of the thread that constructs the fragment, so
     * uiCallback runs on that thread whichever thread sends to it.
     */
    Handler callbackHandler = new Handler(uiCallback);

    /**
     * Needs an attached activity; the window token of nameEdit is what the soft keyboard is closed
     * against.
     */
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }


    /**
     * Reads the device's data over HTTP and, on a success code with a "data" object, applies up to
     * three fields. alarm_voice_volume picks the highlighted sound button on the UI thread:
     * 7→index 1 (soundButton3), 8→2 (soundButton4), 4→0 (soundButton2) and 0→3 (soundButton1); any
     * other value leaves the buttons as they were. arm_on_switch and alarm_prompt_switch turn the
     * door and countdown switches on when above 0. Any exception is swallowed, so the fields after
     * it stay unapplied. For example, data holding only arm_on_switch 3 turns just the door switch
     * on.
     */
    private void loadCubeData(){
        DeviceApi.getDeviceData( deviceItem.physical_id,  deviceItem.device_type, 1, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int resultCode, JSONObject response) {
                Logger.debug("getCubeData:"+response.toString());
                if (ResultCodes.isSuccess(resultCode)&&response.has("data")) {
                    try {
                        JSONObject data=(JSONObject)response.get("data");
                        if(data.has("alarm_voice_volume")){
                            voiceVolume=data.getInt("alarm_voice_volume");
                            Logger.debug("alarm_voice_volume:"+voiceVolume);
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    switch (voiceVolume){
                                        case 7:
                                            Logger.debug("alarm_voice_volume:7");
                                            highlightSoundButton(1);
                                            break;
                                        case 8:
                                            Logger.debug("alarm_voice_volume:8");
                                            highlightSoundButton(2);
                                            break;
                                        case 4:
                                            Logger.debug("alarm_voice_volume:4");
                                            highlightSoundButton(0);
                                            break;
                                        case 0:
                                            Logger.debug("alarm_voice_volume:0");
                                            highlightSoundButton(3);
                                            break;
                                    }
                                }
                            });

                        }
                        if(data.has("arm_on_switch")){
                            armOnSwitch=data.getInt("arm_on_switch");
                            Logger.debug("arm_on_switch:"+armOnSwitch);
                            doorSwitch.setSwitchState(armOnSwitch>0);
                            doorSwitch.postInvalidate();
                        }
                        if(data.has("alarm_prompt_switch")){//countdown
                            alarmPromptSwitch=data.getInt("alarm_prompt_switch");
                            Logger.debug("alarm_prompt_switch:"+alarmPromptSwitch);

                            countdownSwitch.setSwitchState(alarmPromptSwitch>0);
                            countdownSwitch.postInvalidate();
                        }
                    } catch (Exception e) {
                    }

                }
            }
        });
    }

    /**
     * The item goes into the arguments under "device_item" so that createView can read it back.
     */
    public static CubeOneSettingsFragment newInstance(DeviceItem item)
    {
        CubeOneSettingsFragment fragment = new CubeOneSettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable("device_item", item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up the views and sets their starting state. The countdown switch starts on and the
     * door switch off until loadCubeData or a refresh changes them, and both share the fragment's
     * loading dialog. The siren switch gets no images or loading dialog here. Must run after the
     * layout is inflated and after createView has set the current IPU, whose name (or ID, when the
     * name is empty) fills the name field.
     */
    private void bindViews()
    {

        settingsLayout = (RelativeLayout) findViewById(R.id.rl_fragment5_1_device_cubeone_settings);
        replaceLayout = (RelativeLayout) findViewById(R.id.rl_fragment5_1_device_cubeone_replace);
        refreshSensorLayout = (RelativeLayout) findViewById(R.id.rl_fragment5_1_device_cubeone_refreshsensorlist);

        settingsTitle = (TextView) findViewById(R.id.tv__fragment5_1_device_cubeone_settings);
        serialText = (TextView) findViewById(R.id.tv__fragment5_1_device_cubeone_settings_sn);

        nameEdit = (EditText) findViewById(R.id.et_fragment5_1_device_cubeone_settings_switch_name);
        avatarView = (CircleImageView) findViewById(R.id.civ_fragment5_1_device_cubeone_settings);
        settingsScroll = (ScrollView) findViewById(R.id.sv_fragment5_1_device_cubeone_settings);
        diagnosticButton = (Button) findViewById(R.id.bt_fragment5_1_device_cubeone_diagnostic);
        replaceButton = (Button) findViewById(R.id.bt_fragment5_1_device_cubeone_replace);
        firmwareText = (TextView) findViewById(R.id.tv__fragment5_1_device_cubeone_settings_firmware);
        // IME_ACTION_DONE makes the keyboard's action key report the Done action, which the editor
        // listener in setListeners treats as a save.
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        countdownText= (TextView) findViewById(R.id.tv_countdown);
        doorText= (TextView) findViewById(R.id.tv_door);
        soundButton1 = (Button) findViewById(R.id.bt_sound1);
        soundButton2 = (Button) findViewById(R.id.bt_sound2);
        soundButton3 = (Button) findViewById(R.id.bt_sound3);
        soundButton4 = (Button) findViewById(R.id.bt_sound4);
        sirenLayout= (LinearLayout) findViewById(R.id.response_settings_siren);
        countdownSwitch = (MySlipSwitch) findViewById(R.id.fragment5_1_device_cubeone_bt_countdown);
        countdownSwitch.setImageResource(R.drawable.bt_on, R.drawable.bt_off, R.drawable.btn_slip);
        countdownSwitch.setPdialog(loadingDialogHelper);
        countdownSwitch.setSwitchState(true);

        sirenSwitch = (MySlipSwitch) findViewById(R.id.fragment5_1_device_cubeone_bt_siren);

        doorSwitch = (MySlipSwitch) findViewById(R.id.fragment5_1_device_cubeone_bt_door);
        doorSwitch.setImageResource(R.drawable.bt_on, R.drawable.bt_off, R.drawable.btn_slip);
        doorSwitch.setPdialog(loadingDialogHelper);
        doorSwitch.setSwitchState(false);

        segmentBar = (SegmentBarSet) findViewById(R.id.siren_group);

        if (AppState.getCurrentIpu(TAG).getIpuname().equals(""))
        {
            nameEdit.setText(AppState.getCurrentIpu(TAG).getIpuID());
        }
        else
        {
            nameEdit.setText(AppState.getCurrentIpu(TAG).getIpuname());
        }
    }

    /**
     * Attaches every listener. It calls methods on the bound views, so it has to run after
     * bindViews, as initViews does.
     */
    private void setListeners()
    {
        nameEdit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Turning focusable off, then turning focusable-in-touch-mode on and requesting
                // focus from touch, moves focus into the field on a tap.
                nameEdit.setFocusable(false);
                nameEdit.setFocusableInTouchMode(true);
                nameEdit.requestFocusFromTouch();
                nameEdit.getOnFocusChangeListener();
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            // Records the text before each change, and afterTextChanged compares against it
            // ignoring case. Typing "s" after "Hub" gives lastName "Hub" and text "Hubs", which
            // sets textEdited; changing "Hub" to "hub" leaves the flag alone.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                lastName = nameEdit.getText().toString();

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (!nameEdit.getText().toString().equalsIgnoreCase(lastName))
                {
                    CubeOneSettingsFragment.textEdited = true;
                }
            }
        });
        nameEdit.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                //判断是否是“完成”键
                if ((actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event
                        .getAction() == KeyEvent.ACTION_DOWN)))
                {
                    Logger.error(TAG,"点击回车键，进行修改了");
                    hideKeyboard();
                    // Compared against lastName, which is the text before the latest change, not
                    // the name loaded from the cloud.
                    if (!nameEdit.getText().toString().equalsIgnoreCase(lastName))
                    {
                        CubeOneSettingsFragment.textEdited = true;
                        // The local logo is re-encoded as base64 and sent with the name. The
                        // string stays empty when there is no local path or when the file does not
                        // decode.
                        IpuLogo ipuLogoLocal = database
                                .queryIpuLogo(AppState.getCurrentIpu(TAG).getIpuID());
                        String ipuLogo = "";
                        if (ipuLogoLocal != null && !ipuLogoLocal.getLocalPath().equals(""))// 本地头像路径为不为空的时候
                        {
                            Bitmap bitmapIpuLogo = BitmapUtil
                                    .decodeFile(ipuLogoLocal.getLocalPath());
                            if (bitmapIpuLogo != null)
                            {
                                ipuLogo = BitmapUtil.toBase64(bitmapIpuLogo);
                            }
                        }
                        saveIpuInfo(nameEdit.getText().toString(),
                                AppState.getCurrentIpu(TAG).getIpuID(), ipuLogo);

                    }
                }
                // Returning false also leaves the action to the default editor handling.
                return false;
            }
        });


        // Tapping the settings background hides the keyboard and drops focus from the name field.
        // It saves only when textEdited is set, using the same logo encoding as the Done key.
        settingsLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                nameEdit.setFocusable(false);
                nameEdit.setFocusableInTouchMode(true);
                if (textEdited)
                {
                    IpuLogo ipuLogoLocal = database
                            .queryIpuLogo(AppState.getCurrentIpu(TAG).getIpuID());
                    String ipuLogo = "";
                    if (ipuLogoLocal != null && !ipuLogoLocal.getLocalPath().equals(""))// 本地头像路径为不为空的时候
                    {
                        Bitmap bitmapIpuLogo = BitmapUtil
                                .decodeFile(ipuLogoLocal.getLocalPath());
                        if (bitmapIpuLogo != null)
                        {
                            ipuLogo = BitmapUtil.toBase64(bitmapIpuLogo);
                        }
                    }
                    saveIpuInfo(nameEdit.getText().toString(),
                            AppState.getCurrentIpu(TAG).getIpuID(), ipuLogo);
                }
            }
        });

        // refreshPlaceholder has an empty body, so a tap on the avatar only hides the keyboard.
        avatarView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                refreshPlaceholder();
            }
        });

        settingsTitle.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // CountryCodes.isReady receives the shared loading dialog, and a false result
                // stops the tap. Only a user whose jurisdiction is "2" sees the delete dialog; any
                // other user only gets a log line.
                if(!CountryCodes.isReady(loadingDialogHelper)){
                    return;
                }
                if (AppState.getCurrentUser(TAG).getJurisdiction()
                        .equals("2"))
                {

                    showDeleteDialog();
                }
                else
                {
                    Logger.debug(TAG+"btn_clear_R","C.getCurrentUser(TAG).getJurisdiction()=" + AppState.getCurrentUser(TAG)
                            .getJurisdiction());
                }
            }
        });

        diagnosticButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The result of isReady is ignored here and in the replace listener, so these taps
                // do nothing further.
                CountryCodes.isReady(loadingDialogHelper);
            }
        });
        replaceLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CountryCodes.isReady(loadingDialogHelper);
            }
        });
        refreshSensorLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!CountryCodes.isReady(loadingDialogHelper)){
                    return;
                }
                try
                {
                    // Builds a new confirm dialog on each tap. The positive button carries the
                    // Cancel text and just cancels. The negative button carries the Yes text: it
                    // opens the overlay on waitLayout and then starts a SessionTask for the
                    // current IPU that reports to callbackHandler. Exceptions while building or
                    // showing the dialog are printed and dropped.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getResources().getString(
                                    R.string.onlinerepairtip))
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.Cancel),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which)
                                        {
                                            dialog.cancel();
                                        }
                                    })
                            .setNegativeButton(
                                    getResources().getString(
                                            R.string.Yes),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which)
                                        {
                                            sessionTask = new SessionTask(
                                                    getActivity(),
                                                    callbackHandler,
                                                    AppState
                                                            .getCurrentIpu(TAG)
                                                            .getIpuID()
                                            );
                                            showLoading(waitLayout);
                                            sessionTask.start();
                                        }
                                    }).create().show();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        // Turning the switch on resets countdownSeconds to 0 and sends voice type 4, value 3, over
        // HTTP together with a delay entry. Turning it off asks first. OK sends type 4, value 0.
        // Cancelling the dialog puts the switch back on, while OK leaves it off whatever the
        // reply.
        countdownSwitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
            @Override
            public void onSwitchChanged(boolean isSwitchOn) {
                Logger.error(TAG,"---------------------------" + isSwitchOn);
                Logger.info(TAG,"bt_count=" + isSwitchOn);
                commandGroup = COMMAND_GROUP_SETSOUND;
                countdownSeconds = 0;
                if (isSwitchOn)
                {
                    commandType = 4;
                    commandValue = 3;
                    sendVoiceWithDelay(4, 3);
                    TcpControl.isConnected();
                    Logger.debug(TAG,"Tcp_Control.isTcpConn()&&!C.closeTcpsetting=" + false);

                }
                else
                {

                    new AlertDialog.Builder(getActivity())
                            .setMessage(
                                    getResources()
                                            .getString(
                                                    R.string.responsesettings_count_tv_dialogshow))
                            .setPositiveButton(
                                    getResources().getString(R.string.OK),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                            commandType = 4;
                                            commandValue = 0;
                                            sendVoice(4, 0);
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    countdownSwitch.setSwitchState(true);
                                    countdownSwitch.postInvalidate();
                                }
                            }).show();

                }

            }
        });

        // Each of the four sound buttons sends voice type 2 over HTTP and changes the highlight at
        // once, before any reply. soundButton1 sends 0 and highlights index 3, soundButton2 sends
        // 4 (index 0), soundButton3 sends 7 (index 1) and soundButton4 sends 8 (index 2);
        // highlightSoundButton maps those indexes back to the same buttons. A failed send only
        // shows a toast, so the highlight stays on the chosen button.
        soundButton1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                commandType = 2;
                commandValue = 0;
                sendVoice(2, 0);
                highlightSoundButton(3);
            }
        });
        soundButton2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Logger.debug("bt2");
                commandGroup = COMMAND_GROUP_SETSOUND;
                commandType = 2;
                commandValue = 4;
                sendVoice(2, 4);
                highlightSoundButton(0);
            }
        });
        soundButton3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Logger.debug("bt3");
                commandGroup = COMMAND_GROUP_SETSOUND;
                commandType = 2;
                commandValue = 7;
                sendVoice(2, 7);
                highlightSoundButton(1);
            }
        });
        soundButton4.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Logger.debug(TAG,"bt4");
                commandGroup = COMMAND_GROUP_SETSOUND;
                commandType = 2;
                commandValue = 8;
                sendVoice(2, 8);
                highlightSoundButton(2);

            }
        });

        // Turning the switch on shows the siren options, selects segment 2 and sends type 2, value
        // 8, through setSoundSetting. Its reply reaches requestHandler as 5344 and then continues
        // as 5343 polls; the empty message 0 opens the loading overlay first. Turning it off asks
        // first. OK hides the options and sends type 2, value 0, over TCP when connected and
        // through setSoundSetting otherwise. Cancelling restores the switch to on.
        sirenSwitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
            @Override
            public void onSwitchChanged(boolean isSwitchOn) {
                commandGroup = COMMAND_GROUP_SETSOUND;
                if (isSwitchOn){
                    sirenLayout.setVisibility(View.VISIBLE);
                    segmentBar.setDefaultBarItem(2);
                    commandType = 2;
                    commandValue = 8;
                    requestHandler.sendEmptyMessage(0);
                    TcpControl.isConnected();
                    networkRequest.setSoundSetting(5344, requestHandler,
                            getActivity(), commandType, commandValue, TAG);

                }
                else
                {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(
                                    getResources()
                                            .getString(
                                                    R.string.responsesettings_siren_tv_dialogshow))
                            .setPositiveButton(
                                    getResources().getString(R.string.OK),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            sirenLayout.setVisibility(View.GONE);
                                            dialog.dismiss();
                                            commandType = 2;
                                            commandValue = 0;
                                            requestHandler.sendEmptyMessage(0);

                                            if (!TcpControl.isConnected())
                                            {
                                                networkRequest.setSoundSetting(
                                                        5344,
                                                        requestHandler, getActivity(),
                                                        commandType, commandValue, TAG);
                                            }
                                            else
                                            {
                                                // buildCommand takes the sound type and value as
                                                // bytes; send passes them with command byte 19, and
                                                // the reply reaches tcpHandler.
                                                byte[] bytes = tcpManager.buildCommand((byte) 2, (byte) 0);
                                                tcpManager.send(getActivity(), tcpHandler, (byte) 19, bytes);
                                            }
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    sirenSwitch.setSwitchState(true);
                                    sirenSwitch.postInvalidate();
                                }
                            }).show();
                }
            }
        });


        // Sends voice type 3 over HTTP, with value 3 for on and 0 for off. No confirmation is
        // asked, and the switch keeps its new position even when the send fails.
        doorSwitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
            @Override
            public void onSwitchChanged(boolean isSwitchOn) {
                commandGroup = COMMAND_GROUP_SETSOUND;
                if (isSwitchOn) {
                    commandType = 3;
                    commandValue = 3;
                    sendVoice(3, 3);
                }else{
                    commandType = 3;
                    commandValue = 0;
                    sendVoice(3, 0);

                }
            }
        });



        // Indexes 0, 1 and 2 send siren type 2 with values 4, 6 and 8; each send is skipped when
        // alarmSoundMap already holds that value for key 2. The get(2) result is unboxed, so key 2
        // must be present; initData and the fill-in after each 5342 reply put it there. Index 0
        // always goes through setSoundSetting, while 1 and 2 use TCP when connected. The bar moves
        // to the new index at once, but alarmSoundMap changes only when tcpHandler 17 or a 5343
        // reply of "2" confirms the value.
        segmentBar.setOnSegmentBarChangedListener(new SegmentBarSet.OnBarChangedListener() {
            @Override
            public void onBarChanged(int index) {
                switch (index) {
                    case 0:
                        if (4 != alarmSoundMap.get(2)) {
                            commandGroup = COMMAND_GROUP_SETSOUND;
                            commandType = 2;
                            commandValue = 4;
                            requestHandler.sendEmptyMessage(0);
                            TcpControl.isConnected();
                            networkRequest.setSoundSetting(5344,
                                    requestHandler, getActivity(),
                                    commandType, commandValue, TAG);
                            segmentBar.setDefaultBarItem(0);
                        }

                        break;
                    case 1:
                        if (6 != alarmSoundMap.get(2)) {
                            commandGroup = COMMAND_GROUP_SETSOUND;
                            commandType = 2;
                            commandValue = 6;
                            requestHandler.sendEmptyMessage(0);

                            if (!TcpControl.isConnected())
                            {
                                networkRequest.setSoundSetting(5344,
                                        requestHandler, getActivity(),
                                        commandType, commandValue, TAG);
                            }
                            else
                            {
                                byte[] bytes = tcpManager.buildCommand((byte) 2,
                                        (byte) 6);
                                tcpManager.send(getActivity(), tcpHandler,
                                        (byte) 19, bytes);
                            }

                            segmentBar.setDefaultBarItem(1);
                        }

                        break;
                    case 2:
                        if (8 != alarmSoundMap.get(2)) {
                            commandGroup = COMMAND_GROUP_SETSOUND;
                            commandType = 2;
                            commandValue = 8;
                            requestHandler.sendEmptyMessage(0);

                            if (!TcpControl.isConnected())
                            {
                                networkRequest.setSoundSetting(5344,
                                        requestHandler, getActivity(),
                                        commandType, commandValue, TAG);
                            }
                            else
                            {
                                byte[] bytes = tcpManager.buildCommand((byte) 2,
                                        (byte) 8);
                                tcpManager.send(getActivity(), tcpHandler,
                                        (byte) 19, bytes);
                            }

                            segmentBar.setDefaultBarItem(2);
                        }

                        break;
                }
            }
        });


    }

    private void refreshPlaceholder()
    {

    }

    /**
     * Resets all four buttons to black, then colours one with the accent colour: 3→soundButton1,
     * 0→soundButton2, 1→soundButton3, 2→soundButton4. Any other index leaves all four black.
     */
    private void highlightSoundButton(int selected){
        soundButton1.setTextColor(Color.BLACK);
        soundButton2.setTextColor(Color.BLACK);
        soundButton3.setTextColor(Color.BLACK);
        soundButton4.setTextColor(Color.BLACK);

        switch (selected){
            case 3:
                soundButton1.setTextColor(getResources().getColor(R.color.color_accent));
                break;
            case 0:
                soundButton2.setTextColor(getResources().getColor(R.color.color_accent));
                break;
            case 1:
                soundButton3.setTextColor(getResources().getColor(R.color.color_accent));
                break;
            case 2:
                soundButton4.setTextColor(getResources().getColor(R.color.color_accent));
                break;
        }
    }

    /**
     * Redraws the views from both maps. The alarmTimeMap pass only works out and logs a button
     * index and changes no view. In alarmSoundMap, key 2 picks the highlighted sound button (0→3,
     * 4→0, 6→1, 8→2, otherwise 1), key 4 turns the countdown switch off on 0 and otherwise leaves
     * it as it is, key 3 sets the door switch, and key 1 is ignored. Example: {2:6, 4:0, 3:3}
     * accents soundButton3, turns the countdown off with its off label, and turns the door on.
     */
    private void refreshAlarmStates()
    {


        if (alarmTimeMap != null)
        {
            for (Map.Entry<Integer, Integer> entry : alarmTimeMap.entrySet())
            {
                if (entry.getKey() == 2)
                {

                    Logger.debug(TAG+"refreshBtn"," type==2 trigger Alarm Time" + entry.getValue());
                    int index = 1;
                    switch (entry.getValue())
                    {
                        case 0:
                            index = 2;
                            break;
                        case 10:
                            index = 0;
                            break;
                        case 30:
                            index = 1;
                            break;
                        case 60:
                            index = 2;
                            break;
                        case 180:
                            index = 3;
                            break;
                        case 300:
                            index = 3;
                            break;

                    }
                    Logger.debug(TAG,
                            " trigger Alarm btn=" + index);

                }
                if (entry.getKey() == 1)
                {

                    Logger.debug(TAG+"refreshBtn","type==1 set Alarm Time=" + entry.getValue());
                    int index = 2;
                    switch (entry.getValue())
                    {
                        case 0:
                            index = 1;
                            break;
                        case 10:
                            index = 0;
                            break;
                        case 30:
                            index = 0;
                            break;
                        case 60:
                            index = 1;
                            break;
                        case 180:
                            index = 2;
                            break;
                        case 300:
                            index = 3;
                            break;

                    }
                    Logger.debug(TAG+"refreshBtn",
                            "type==1 set Alarm btn=" + index);

                }
            }
        }

        if (alarmSoundMap != null)
        {
            for (Map.Entry<Integer, Integer> entry : alarmSoundMap.entrySet())
            {
                if (entry.getKey() == 2)
                {

                    Logger.debug(TAG+"refreshBtn"," type==2 Alarm sound=" + entry.getValue());
                    int index = 1;
                    switch (entry.getValue())
                    {
                        case 0:
                            index = 3;
                            break;
                        case 4:
                            index = 0;
                            break;
                        case 6:
                            index = 1;
                            break;
                        case 8:
                            index = 2;
                            break;


                    }
                    Logger.debug(TAG+"refreshBtn",
                            "type==2 Alarm sound btn=" + index);
                    highlightSoundButton(index);
                    sirenLayout.postInvalidate();
                }

                if (entry.getKey() == 4)
                {

                    Logger.debug(TAG+"refreshBtn","type==4 Alarm sound " + entry.getValue());
                    int index = 1;
                    switch (entry.getValue())
                    {
                        case 0:
                            index = 1;
                            countdownSwitch.setSwitchState(false);

                            break;
                        case 4:
                            index = 0;
                            break;
                        case 6:
                            index = 1;
                            break;
                        case 8:
                            index = 2;
                            break;

                        default:
                            index = 1;
                            break;


                    }
                    // The label follows the switch's state after the update, so any value other
                    // than 0 keeps whatever state the switch already had.
                    if(countdownSwitch.getSwitchState()){
                        countdownText.setText(R.string.responsesettings_tv_countdown);
                    }else{
                        countdownText.setText(R.string.responsesettings_count_tv_dialogshow);
                    }
                    countdownSwitch.postInvalidate();
                    countdownText.postInvalidate();
                    Logger.debug(TAG+"refreshBtn",
                            "type==4 Alarm sound btn=" + index);
                }
                if (entry.getKey() == 3)
                {
                    Logger.debug(TAG+"refreshBtn","type==3 Alarm sound =" + entry.getKey());
                    int index = 0;
                    switch (entry.getValue())
                    {
                        case 0:
                            index = 0;
                            doorSwitch.setSwitchState(false);
                            break;
                        case 3:
                            index = 0;
                            doorSwitch.setSwitchState(true);
                            doorSwitch.setSwitchState(true);
                            break;
                        case 6:
                            index = 1;
                            doorSwitch.setSwitchState(true);
                            break;
                        case 4://DOOR_ALARM_MODE,ON
                            index = 0;
                            doorSwitch.setSwitchState(true);
                            break;
                        case 8://LINKAGE_ALARM_MODE,OFF
                            index = 0;
                            doorSwitch.setSwitchState(true);
                            // Value 8 sets the switch on and then off, so it ends off.
                            doorSwitch.setSwitchState(false);
                            break;
                        default:
                            index = 0;
                            doorSwitch.setSwitchState(false);
                            break;

                    }
                    // doorText is set only when the switch ends on; turning the switch off leaves
                    // the previous text.
                    if(doorSwitch.getSwitchState()){
                        doorText.setText(R.string.responsesettings_tv_door);
                    }
                    doorText.postInvalidate();
                    doorSwitch.postInvalidate();

                    Logger.debug(TAG+"refreshBtn",
                            "type==3 Alarm sound btn=" + index);
                }
            }
        }

    }

    /**
     * Sends the name and logo to the cloud and then renames the hub locally. It returns at once
     * when there is no current IPU or its ID is empty. When AppState.currentConfig is absent, it
     * creates one from the user's phone, password and country code. The name sent is read from
     * nameEdit and the ID from the current IPU; ipuName is used only for the local renames. The
     * local renames run right after updateIpuInfo returns, and this method checks no result.
     */
    private void saveIpuInfo(String ipuName,String ipuid,String ipuPHOTO)
    {
        if ((AppState.getCurrentIpu(TAG) == null)
                || (AppState.getCurrentIpu(TAG).getIpuID() == null) || (
                AppState.getCurrentIpu(TAG)
                        .getIpuID().equals(""))) return;
        if (AppState.currentConfig == null)
        {
            AppState.currentConfig = new CloudSession(getActivity(), AppState
                    .getCurrentUser(TAG).getTels(),
                    AppState.getCurrentUser(TAG).getPassWord(),
                    AppState.getCurrentUser(TAG)
                            .getCountryCode());
        }
        JSONArray phones = new JSONArray();
        // Each non-blank phone is prefixed with the user's country code, and blank entries are
        // dropped. Trimming is used only for the check, so the untrimmed value is what gets sent.
        // With code "44" and phones ["123", " ", ""], the array is ["44123"].
        for (int i = 0; i < (AppState.getCurrentIpu(TAG).getPhone()).length; i++)
        {
            if (!(AppState.getCurrentIpu(TAG).getPhone()[i].trim()).equals("")) phones
                    .put(AppState.getCurrentUser(TAG).getCountryCode() + AppState
                            .getCurrentIpu(TAG)
                            .getPhone()[i]);
        }
        AppState.currentConfig.updateIpuInfo(
                AppState.getCurrentIpu(TAG)
                        .getIpuID(),
                nameEdit.getText()
                        .toString(),
                AppState.getCurrentIpu(TAG)
                        .getTimezone(),
                AppState.getCurrentIpu(TAG)
                        .getWorkbegin(),
                AppState.getCurrentIpu(TAG).getWorkend(),
                AppState.getCurrentIpu(TAG)
                        .getFirmwareVersion(),
                phones,
                AppState.getCurrentIpu(TAG)
                        .getAddress(), ipuPHOTO,
                "" + AppState.getClientType());
        AppState.getCurrentIpu(TAG).setIpuname(TAG, ipuName);
        // Only the first list entry with the current ID is renamed.
        for (IpuInfo ipuInfo : AppState.getCurrentUser(TAG)
                .getIpuList())
        {

            if (AppState.getCurrentIpu(TAG).getIpuID().equals(ipuInfo.getIpuID()))
            {
                ipuInfo.setIpuname(TAG, ipuName);
                break;
            }
        }
    }


    /**
     * Logs the clicked view's ID; its switch has only a default branch, so nothing else happens.
     */
    private class ButtonClickListener implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Logger.debug(TAG,"btnOnclick view.getId()==" + v.getId());
            switch (v.getId()) {
                default:
                    break;

            }
        }
    }

    /**
     * Shows a loading dialog, then sends one voice entry and one delay entry as JSON array
     * strings. For (4, 3) the arrays are [{"voiceType":"4","voiceValue":"3"}] and
     * [{"delayType":2,"delayTime":60}]: the voice fields are strings, the delay fields are
     * numbers, and the delay is fixed at type 2 and 60. The reply callback dismisses the dialog
     * and shows a success or failure toast; no map or view is updated.
     */
    private void sendVoiceWithDelay(int vtye,int value){

        final Dialog progressDialog=  DialogUtil.showLoadingDialog(getContext());
        JSONArray voicearr=new JSONArray();
        try {
            JSONObject item=new JSONObject();
            item.put("voiceType",Integer.toString(vtye));
            item.put("voiceValue",Integer.toString(value));
            voicearr.put(item);

        } catch (JSONException e) {
            Logger.error(TAG+"set"+"Sound","JSONException =" + e.getMessage());

            e.printStackTrace();
            // On a JSONException the method returns before the request is sent.
            return;
        }
        JSONArray voicedelayarr=new JSONArray();
        try {
            JSONObject item=new JSONObject();
            item.put("delayType",2);
            item.put("delayTime",60);
            voicedelayarr.put(item);

        } catch (JSONException e) {
            Logger.error(TAG+"set"+"Sound","JSONException =" + e.getMessage());

            e.printStackTrace();
            return;
        }

        Logger.debug("voicearr:" + voicearr.toString() +"  delay:"+voicedelayarr.toString());

        DeviceApi.setVoice(deviceItem.physical_id,deviceItem.device_name,voicearr.toString(),voicedelayarr.toString(), new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int resultCode, JSONObject response) {
                // The DialogUtil loading dialog is closed in the reply callback whatever the
                // result, and only if it is still showing.
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                if(ResultCodes.isSuccess(resultCode)) {
                    Toast.makeText(getContext(),"set success",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(),"set fail",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    /**
     * Sends the same request as sendVoiceWithDelay, but with an empty string for the delay
     * argument. For (2, 7) the voice array is [{"voiceType":"2","voiceValue":"7"}].
     */
    private void sendVoice(int vtye,int value){
        final Dialog progressDialog=  DialogUtil.showLoadingDialog(getContext());
        JSONArray voicearr=new JSONArray();
        try {
            JSONObject item=new JSONObject();
            item.put("voiceType",Integer.toString(vtye));
            item.put("voiceValue",Integer.toString(value));
            voicearr.put(item);

        } catch (JSONException e) {
            Logger.error(TAG+"set"+"Sound","JSONException =" + e.getMessage());

            e.printStackTrace();
            return;
        }

        Logger.debug("voicearr:" + voicearr.toString() );
        DeviceApi.setVoice(deviceItem.physical_id,deviceItem.device_name,voicearr.toString(),"", new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int resultCode, JSONObject response) {
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                if(ResultCodes.isSuccess(resultCode)) {
                    Toast.makeText(getContext(),"set success",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(),"set fail",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Sets the views for one sound type and value. Callers pass commandType and
     * alarmSoundMap.get(commandType). After a failure that value is the last confirmed one, so the
     * views roll back; after tcpHandler 17 it is the new value. Type 2 highlights a button (0→3,
     * 4→0, 6→1, 8→2, otherwise 0). Type 4 turns the countdown off only for 0 and updates its
     * label. Type 3 sets the door switch, and any other type changes nothing. Unlike
     * refreshAlarmStates, this method does not update the door label.
     */
    private void refreshSoundState(int mtviceainotype, int sound_type)
    {

        if (mtviceainotype == 2)
        {

            Logger.debug(TAG+"setSoundBtn"," type==2 Alarm sound=" + sound_type);
            int index = 0;
            switch (sound_type)
            {
                case 0:
                    index = 3;
                    break;
                case 4:
                    index = 0;
                    break;
                case 6:
                    index = 1;
                    break;
                case 8:
                    index = 2;
                    break;


            }
            Logger.debug(TAG+"setSoundBtn",
                    "type==2 Alarm sound btn=" + index);
            highlightSoundButton(index);
            sirenLayout.postInvalidate();
        }

        if (mtviceainotype == 4)
        {

            Logger.debug(TAG+"setSoundBtn","type==4 Alarm sound " + sound_type);
            int index = 2;
            switch (sound_type)
            {
                case 0:
                    index = 1;
                    countdownSwitch.setSwitchState(false);

                    break;
                case 4:
                    index = 0;
                    countdownSwitch.setSwitchState(true);
                    break;
                case 6:
                    index = 1;
                    countdownSwitch.setSwitchState(true);
                    break;
                case 8:
                    index = 2;
                    countdownSwitch.setSwitchState(true);
                    break;

                default:
                    index = 1;
                    countdownSwitch.setSwitchState(true);
                    break;


            }

            if(countdownSwitch.getSwitchState()){
                countdownText.setText(R.string.responsesettings_tv_countdown);
            }else{
                countdownText.setText(R.string.responsesettings_count_tv_dialogshow);
            }
            countdownSwitch.postInvalidate();
            countdownText.postInvalidate();
            Logger.debug(TAG+"setSoundBtn",
                    "type==4 Alarm sound btn=" + index);
        }
        if (mtviceainotype == 3)
        {
            Logger.debug(TAG+"setSoundBtn","type==3 Alarm sound =" + sound_type);
            int index = 0;
            switch (sound_type)
            {
                case 0:
                    doorSwitch.setSwitchState(false);
                    break;
                case 3:
                    doorSwitch.setSwitchState(true);
                    doorSwitch.setSwitchState(true);
                    break;
                case 6:
                    index = 1;
                    doorSwitch.setSwitchState(true);
                    break;
                case 4://DOOR_ALARM_MODE,ON
                    doorSwitch.setSwitchState(true);
                    break;
                case 8://LINKAGE_ALARM_MODE,OFF
                    doorSwitch.setSwitchState(true);
                    doorSwitch.setSwitchState(false);
                    break;
                default:
                    doorSwitch.setSwitchState(false);
                    break;

            }
            doorSwitch.postInvalidate();

            Logger.debug(TAG+"setSoundBtn",
                    "type==3 Alarm sound btn=" + index);
        }
    }

    /**
     * The first call builds the dialog through dialogFactory.showDialog with listener type 11 and
     * caches it. Later calls re-show the cached dialog only when it is not showing, so repeated
     * taps never stack copies. Its OK button leads to removeDevice in DialogActionListener.
     */
    private void showDeleteDialog()
    {
        if (deleteDialog == null)
        {
            DialogActionListener deleteListener = new DialogActionListener(11);
            deleteDialog = dialogFactory.showDialog(getActivity(), "", getString(R.string.remove_cubeone),
                    getString(R.string.contact_sensor_bt_delete), getString(R.string.Cancel),
                    deleteListener, true);
        }
        else if (!deleteDialog.isShowing())
        {
            deleteDialog.show();
        }
    }

    /**
     * Builds a fresh dialog on each call. Exceptions from building or showing it, such as when no
     * activity is attached, are printed and dropped.
     */
    private void showRemoteFailDialog()
    {
        try
        {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getResources().getString(R.string.remoteFail))
                    .setNegativeButton(getResources().getString(R.string.Yes),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                }
                            }).create().show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cached the same way as the delete dialog. It is built with DIALOG_TYPE_UNABLE_SETTING, which
     * neither listener method acts on, so OK only closes it.
     */
    private void showUnableSettingDialog()
    {
        if (unableSettingDialog == null)
        {
            DialogActionListener unableListener = new DialogActionListener(DIALOG_TYPE_UNABLE_SETTING);
            unableSettingDialog = dialogFactory.showDialog(getActivity(), "",
                    getString(R.string.scan_unable_setting_device), "",
                    getString(R.string.OK), unableListener, true);
        }
        else if (!unableSettingDialog.isShowing())
        {
            unableSettingDialog.show();
        }
    }

    /**
     * Routes DialogHelper's two buttons to the action chosen by the type given at construction; on
     * OK, only type 11, the delete dialog, does anything.
     */
    private class DialogActionListener implements DialogHelper.DialogListener
    {

        private int type;

        public DialogActionListener(int type)
        {
            this.type = type;
        }

        /**
         * Only type 8 reacts, by opening the loading overlay on waitLayout; every other type just
         * logs.
         */
        @Override
        public void onCancel()
        {
            Logger.info(TAG,"noOnclick ,type=" + type);

            switch (type)
            {
                case 8:
                    showLoading(waitLayout);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onOk()
        {
            Logger.info(TAG,"yesOnclick ,type=" + type);
            switch (type)
            {
                case 11:
                    // The overlay stays up until 5137 or 11 reaches uiCallback, and both of those
                    // branches dismiss it.
                    showLoading(waitLayout);
                    // The cloud removes the hub first; 5137 then forgets it here, 11 tells of a failure.
                    DeviceManager.getInstance().removeDevice(deviceItem.physical_id, new DeviceCallbacks.ResultListener()
                    {
                        @Override
                        public void onResult(int result)
                        {
                            callbackHandler.sendEmptyMessage(ResultCodes.isSuccess(result) ? 5137 : 11);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Shows the shared overlay inside the given layout, with null as the third argument.
     */
    private void showLoading(RelativeLayout parentLayout)
    {
        loadingDialogHelper.show(getActivity(), parentLayout, null);
    }

    /**
     * Starts a daemon Timer, which cannot keep the process alive, that posts a rising tick to a
     * Handler created on the calling thread. The handler redraws pictureView when it is set and
     * cancels the timer once photoTick reaches 25. The Timer thread only sends messages, so the
     * view work stays on the handler's thread.
     */
    private void startPhotoTimer(int seconds)
    {

        photoTick = 0;
        final Handler takePicTimeHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                try
                {
                    int tick = msg.what;
                    ImageView imageView = pictureView;
                    if (imageView != null)
                    {
                        imageView.postInvalidate();
                    }
                    // Tick 0 fires at once and tick 24 after 24 periods, which is after the given
                    // seconds. photoTick is incremented after each send, so around that message it
                    // reaches 25 and the timer is cancelled.
                    if (photoTick >= 25)
                    {
                        photoTimer.cancel();
                    }
                }
                catch (Exception e)
                {
                    Logger.error(TAG, "takePicTime err = " + e.toString());
                }
            }
        };
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                Message message = new Message();
                message.what = photoTick;
                takePicTimeHandler.sendMessage(message);
                photoTick++;

            }
        };

        photoTimer = new Timer(true);
        // The period uses integer arithmetic: 30 seconds gives 30000 / 24 = 1250 ms per tick. A
        // period of 0, as from seconds 0, makes Timer.schedule throw IllegalArgumentException, and
        // callers start this timer only for a non-zero countdownSeconds.
        photoTimer.schedule(task, 0, (seconds * 1000 / 24));
    }

    /**
     * Shows a per-second countdown in countdownSecondsText. A daemon Timer posts the current value
     * every 1000 ms and then decrements it, and the Handler, created on the calling thread,
     * updates the label.
     */
    private void startCountdownTimer(int seconds)
    {
        countdownTick = seconds;
        final Handler countdownHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                int tick = msg.what;
                // Ticks from the given seconds down to 0 show "N s", and the first negative tick
                // cancels both this timer and the photo timer. With 3 seconds the label reads 3 s,
                // 2 s, 1 s and 0 s, and the timers stop a second later. photoTimer must be set by
                // then, which holds because the callers start both timers together.
                if (tick>=0){
                    countdownSecondsText.setText(tick+" s");
                    countdownSecondsText.postInvalidate();
                }else{
                    countdownTimer.cancel();
                    photoTimer.cancel();
                }

            }
        };
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                Message message = new Message();
                message.what = countdownTick;
                countdownHandler.sendMessage(message);
                countdownTick--;

            }
        };

        countdownTimer = new Timer(true);
        countdownTimer.schedule(task, 0, (1000));
    }

    /**
     * Left empty; the loading work runs in the private initData() that initViews calls.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * The order matters. The database is opened before initData reads sensors from it, and
     * bindViews must find the views before initData and setListeners touch them. textEdited is
     * reset here because, being static, it would otherwise carry over from an earlier instance.
     */
    @Override
    protected void initViews() {
        View view = findViewById(R.id.common_toolbar);
        view.setBackgroundResource(R.color.transparent);
        setTitle("Device Settings");
        database = new DeviceDatabase(getActivity());
        textEdited = false;
        bindViews();
        initData();
        setListeners();
    }

    /**
     * Loads the current IPU's local sensors by first counting them and then querying that many
     * rows from offset 0. It then starts the cloud info request with dialogact true, takes the TCP
     * connection singleton, requests the device data and seeds alarmSoundMap with its defaults.
     */
    private void initData()
    {
        int num = database.countSensors(AppState.getCurrentIpu(TAG)
                .getIpuID());
        sensorList = database.querySensors(AppState.getCurrentIpu(TAG)
                .getIpuID(), 0, num);
        if (sensorList == null)
        {
            sensorList = new ArrayList<SensorDevice>();
        }
        UiHelper.apply(getActivity(), AppConstants.DEFAULT_STYLE, TAG);
        loadIpuData(true);

        tcpManager = TcpConnection.getInstance();

        Logger.trace();
        loadCubeData();
        // loadCubeData's reply never reads or writes this map, so putting the defaults after the
        // request does not affect them. The segment bar relies on key 2 being present before any
        // tap.
        alarmSoundMap.put(1, 3);
        alarmSoundMap.put(4, 6);
        alarmSoundMap.put(2, 8);
        alarmSoundMap.put(3, 0);
    }

    /**
     * Starts the cloud IPU info request. It records dialogact in initialLoad for the 5130
     * handling, creates AppState.currentConfig from the user's credentials when absent, opens the
     * overlay on loadingLayout, and sends the request with code 5130 to callbackHandler. initData
     * calls it with true and message 1 with false.
     */
    public void loadIpuData(boolean dialogact)
    {
        initialLoad = dialogact;
        if (AppState.currentConfig == null)
        {
            AppState.currentConfig = new CloudSession(getActivity(), AppState.getCurrentUser(
                    TAG).getTels(), AppState.getCurrentUser(TAG).getPassWord(), AppState
                    .getCurrentUser(TAG)
                    .getCountryCode());
        }
        showLoading(loadingLayout);
        Map<String, String> map = AppState.currentConfig.buildIpuParams(getActivity(), TAG,
                AppState.getCurrentIpu(TAG).getIpuID());
        cubeNetwork.requestIpuInfo(5130, callbackHandler, map,
                TAG);
    }

    /**
     * Receives replies to tcpManager.send and acts on the command fields set by the listener that
     * sent the command. 17 commits commandValue into alarmSoundMap and redraws. 7 and 18 redraw
     * the sound views from the last confirmed value and show the unable-to-set dialog. 15 commits
     * an alarm time and starts or cancels the timers. 100 and 102 move on to the never-show
     * request (5340) on requestHandler.
     */
    @SuppressLint("HandlerLeak")
    Handler tcpHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Logger.error(TAG+"tcp_Handler","msg.what=" + msg.what + "isTimeOut=" +
                    tcpManager.isTimeOut);
            switch (msg.what)
            {
                case 7:
                    if(commandGroup==COMMAND_GROUP_SETSOUND){
                        // Unboxing alarmSoundMap.get(commandType) into the int parameter requires
                        // commandType to be a key in the map; every listener that sends over TCP
                        // uses type 2.
                        refreshSoundState(commandType,alarmSoundMap.get(commandType));
                    }
                    hideLoading();
                    showUnableSettingDialog();
                    Logger.error(TAG,"showError:7");
                    break;
                case 15:
                    // With countdownSeconds at 0, any existing timers are cancelled rather than
                    // new ones started.
                    alarmTimeMap.put(commandType, commandValue);
                    if (countdownSeconds != 0 && showErrorDialog)
                    {
                        startCountdownTimer(countdownSeconds);
                        startPhotoTimer(countdownSeconds);
                    }
                    else
                    {
                        if (countdownTimer != null)
                        {
                            countdownTimer.cancel();
                        }
                        if (photoTimer != null)
                        {
                            photoTimer.cancel();
                        }
                    }
                    hideLoading();
                    break;
                case 100:
                    networkRequest.requestNeverShow(TAG, requestHandler, 5340);
                    break;
                // An updateType of 1 only shows a toast and stops. Any other result opens the
                // overlay if it is not already showing and asks for the never-show flag, which
                // begins the 5340 → 5341 → 5342 chain.
                case 102:
                    // compare the device firmware with the known version
                    int updateType = CountryCodes.compareVersion(AppState.getCurrentIpu(TAG).getFirmwareVersion(),
                            AppState.firmwareVersions[3].substring(0, 7));
                    Logger.info(TAG + ":tcp_Handler:", "updateType=" + updateType);
                    if (updateType == 1)
                    {
                        hideLoading();
                        Toast.makeText(getActivity(), getResources().getString(R.string.AlarmSetting_WAN), 1).show();
                    }
                    else
                    {
                        if (!loadingDialogHelper.isShowing())
                        {
                            showLoading(waitLayout);
                        }
                        networkRequest.requestNeverShow(TAG, requestHandler, 5340);
                    }
                    break;
                case 17:
                    // The value is committed first and then drawn from the map, so the views show
                    // the value just confirmed.
                    alarmSoundMap.put(commandType,commandValue);
                    refreshSoundState(commandType,alarmSoundMap.get(commandType));
                    hideLoading();
                    break;
                case 18:
                    if(commandGroup==COMMAND_GROUP_SETSOUND){
                        refreshSoundState(commandType,alarmSoundMap.get(commandType));
                    }
                    hideLoading();
                    showUnableSettingDialog();
                    break;
            }
            super.handleMessage(msg);
        }

    };


    /**
     * Handles replies from networkRequest. Loading settings runs as a chain: 5340 sets
     * showErrorDialog and asks for alarm times, 5341 fills alarmTimeMap and asks for sound
     * settings, and 5342 fills alarmSoundMap and redraws. Saving a siren setting runs through
     * 5344, which yields the device address, and then through 5343 status polls that commit or
     * roll back the command.
     */
    public Handler requestHandler = new Handler()
    { // 网络请求回调
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // The siren and segment-bar listeners send this empty message just before a
                // request, to open the overlay on waitLayout.
                case 0:
                    showLoading(waitLayout);
                    break;
                case 7:
                    hideLoading();
                    showNotSameWifiDialog();
                    Logger.error(TAG,"showError:7");
                    break;
                case 12:
                    hideLoading();
                    break;
                case 14:
                    hideLoading();
                    break;
                case 702:
                    hideLoading();
                    Logger.info(TAG," show error dialog");
                    break;

                case 5340:
                    switch (msg.arg1)
                    {
                        case NT_GOT:
                            // The cast expects a String payload; any text other than "0" keeps the
                            // flag true.
                            showErrorDialog = !((String) msg.obj).equals("0");
                            networkRequest.requestAlarmTime(TAG, requestHandler, 5341);
                            break;
                        case NT_NULL:
                            hideLoading();
                            Logger.info(TAG,"GET_NEVER_SHOW show error dialog");
                            break;
                        default:
                            showErrorDialog = true;
                            Logger.info(TAG,"GET_NEVER_SHOW show error dialog");
                            networkRequest.requestAlarmTime(TAG, requestHandler, 5341);
                            break;
                    }
                    break;

                case 5341:
                    // The defaults are put first. A non-empty reply map then replaces the whole
                    // map object, dropping them, and the fill-in after the switch restores any
                    // missing key; a reply of {2:30} ends as {1:180, 2:30, 3:60, 4:60}. NT_NULL
                    // stops the chain. On failure, arg2 209 stops the chain with the overlay
                    // closed. Any other code keeps the 2 and 1 defaults, redraws and still asks
                    // for sound settings, adding a network-error toast unless the code is 817.
                    lastResultCode =msg.arg2;
                    alarmTimeMap.put(2, 60);
                    alarmTimeMap.put(1, 180);
                    alarmTimeMap.put(4, 60);
                    alarmTimeMap.put(3, 60);
                    switch (msg.arg1)
                    {
                        case NT_GOT:
                            Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                            map = (Map<Integer, Integer>) msg.obj;
                            if (map != null && map.size() > 0)
                            {
                                alarmTimeMap = map;
                                networkRequest.requestSoundSetting(TAG, requestHandler, 5342);
                            }
                            else
                            {
                                hideLoading();
                                networkRequest.requestSoundSetting(TAG, requestHandler, 5342);
                            }
                            break;
                        case NT_NULL:
                            hideLoading();
                            Logger.info(TAG,"GET_TIME show error dialog");
                            break;
                        default:
                            if (msg.arg2 == 817)
                            {
                                alarmTimeMap.put(2,60);
                                alarmTimeMap.put(1,180);
                                refreshAlarmStates( );
                                networkRequest.requestSoundSetting(TAG, requestHandler, 5342);

                            }
                            else if (msg.arg2 == 209)
                            {
                                hideLoading();
                            }
                            else
                            {
                                alarmTimeMap.put(2,60);
                                alarmTimeMap.put(1,180);
                                refreshAlarmStates( );
                                networkRequest.requestSoundSetting(TAG, requestHandler, 5342);
                                Toast.makeText(getActivity(), getResources().getString(R.string.networkerror), 1).show();
                            }
                            break;
                    }

                    try
                    {
                        if (alarmTimeMap != null)
                        {
                            if (alarmTimeMap.get(2) == null)
                            {
                                alarmTimeMap.put(2,60);
                            }
                            if (alarmTimeMap.get(1) == null)
                            {
                                alarmTimeMap.put(1,180);
                            }
                            if (alarmTimeMap.get(4) == null)
                            {
                                alarmTimeMap.put(4,60);
                            }
                            if (alarmTimeMap.get(3) == null)
                            {
                                alarmTimeMap.put(3,60);
                            }

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;
                case 5342:
                    // The overlay closes first, so every 5342 reply ends the loading chain. A
                    // non-empty reply replaces the map and is drawn at once. refreshAlarmStates
                    // runs before the fill-in below, so a reply of {2:4} updates only the sound
                    // buttons, and keys 1, 3 and 4 get their defaults afterwards without a redraw.
                    // An empty NT_GOT reply shows the Wi-Fi dialog and draws the defaults. A
                    // failure with arg2 816 keeps the defaults and accents soundButton3; if the
                    // 5341 reply carried 817, it also resets the alarm times.
                    hideLoading();
                    alarmSoundMap.put(1, 3);
                    alarmSoundMap.put(4, 6);
                    alarmSoundMap.put(2, 8);
                    alarmSoundMap.put(3, 0);

                    switch (msg.arg1)
                    {
                        case NT_GOT:
                            Map<Integer, Integer> sound_state = new HashMap<Integer, Integer>();
                            sound_state = (Map<Integer, Integer>) msg.obj;
                            if (sound_state != null && sound_state.size() > 0)
                            {
                                alarmSoundMap = sound_state;
                                refreshAlarmStates( );
                            }
                            else
                            {
                                hideLoading();
                                showNotSameWifiDialog();
                                refreshAlarmStates( );
                            }
                            break;
                        case NT_NULL:
                            hideLoading();
                            Logger.info(TAG,"GET_TIME show error dialog");
                            break;
                        default:
                            if (msg.arg2 == 816)
                            {
                                alarmSoundMap.put(4, 6);
                                alarmSoundMap.put(2, 8);
                                alarmSoundMap.put(3, 0);
                                highlightSoundButton(1);
                                if (lastResultCode == 817)
                                {
                                    alarmTimeMap.put(2, 60);
                                    alarmTimeMap.put(1, 180);
                                }
                            }
                            else
                            {
                                hideLoading();
                                if (msg.arg2 != 209)
                                {
                                    showNotSameWifiDialog();
                                }
                            }
                            refreshAlarmStates( );
                            break;
                    }

                    try
                    {
                        if (alarmSoundMap != null)
                        {
                            if (alarmSoundMap.get(4) == null)
                            {
                                alarmSoundMap.put(4, 6);
                            }
                            if (alarmSoundMap.get(2) == null)
                            {
                                alarmSoundMap.put(2, 8);
                            }
                            if (alarmSoundMap.get(3) == null)
                            {
                                alarmSoundMap.put(3, 0);
                            }
                            if (alarmSoundMap.get(1) == null)
                            {
                                alarmSoundMap.put(1, 3);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;

                // Status poll for a command already sent. "2" commits commandValue into the map
                // that matches commandGroup; alarm-mode commits also start or cancel the timers.
                // "1" polls again with the same address, with no limit in this branch. Any other
                // code redraws the sound views from the last confirmed value and, unless it is
                // "5", shows a failure toast. hideLoading runs before the code is read, so the
                // overlay is already gone while "1" polls continue.
                case 5343:
                    Logger.debug(TAG,"GET_UDP_STATUS  arg1=" + msg.arg1);
                    switch (msg.arg1)
                    {
                        case NT_GOT:
                            hideLoading();
                            String return_code = (String) msg.obj;
                            Logger.debug(TAG,"udp_return=" + return_code);
                            if (return_code.equals("2"))
                            {
                                if (commandGroup == COMMAND_GROUP_SETSOUND)
                                {
                                    alarmSoundMap.put(commandType,commandValue);
                                }
                                else if (commandGroup == COMMAND_GROUP_ALARMMODE)
                                {
                                    alarmTimeMap.put(commandType,commandValue);
                                    if (countdownSeconds != 0 && showErrorDialog)
                                    {
                                        startCountdownTimer(countdownSeconds);
                                        startPhotoTimer(countdownSeconds);
                                    }
                                    else
                                    {
                                        if (countdownTimer != null)
                                        {
                                            countdownTimer.cancel();
                                        }
                                        if (photoTimer != null)
                                        {
                                            photoTimer.cancel();
                                        }
                                    }
                                }
                            }
                            else if (return_code.equals("1"))
                            {
                                networkRequest.requestUdpStatus(5343,
                                        requestHandler,
                                        deviceAddress, getActivity(), TAG);
                            }
                            else
                            {
                                if (commandGroup == COMMAND_GROUP_SETSOUND)
                                {
                                    refreshSoundState(commandType,alarmSoundMap.get(commandType));
                                }

                                if (return_code.equals("5"))
                                {
                                    hideLoading();
                                }
                                else
                                {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
                                    hideLoading();
                                }
                            }
                            break;
                        case NT_NULL:
                            hideLoading();
                            if (commandGroup == COMMAND_GROUP_SETSOUND)
                            {
                                refreshSoundState(commandType,alarmSoundMap.get(commandType));
                            }
                            Logger.info(TAG," show error dialog");
                            break;

                        default:
                            hideLoading();
                            if (commandGroup == COMMAND_GROUP_SETSOUND)
                            {
                                refreshSoundState(commandType,alarmSoundMap.get(commandType));
                            }

                            Toast.makeText(getActivity(), getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
                            break;
                    }
                    break;
                // A non-empty address starts the 5343 status polls with it. An empty address,
                // NT_NULL or any other arg1 closes the overlay and redraws the sound views for
                // commandType from the last confirmed value.
                case 5344:
                    switch (msg.arg1)
                    {
                        case NT_GOT:
                            deviceAddress = (String) msg.obj;
                            if (deviceAddress != null && !deviceAddress
                                    .equals(""))
                            {
                                networkRequest
                                        .requestUdpStatus(5343,
                                                requestHandler,
                                                deviceAddress, getActivity(),
                                                TAG);
                            }
                            else
                            {
                                hideLoading();
                                refreshSoundState(commandType,alarmSoundMap.get(commandType));
                            }
                            break;
                        case NT_NULL:
                            hideLoading();
                            refreshSoundState(commandType,alarmSoundMap.get(commandType));
                            Logger.info(TAG," show error dialog");
                            break;
                        default:
                            Logger.info(TAG+":handleMessage","set fial");
                            hideLoading();
                            refreshSoundState(commandType,alarmSoundMap.get(commandType));
                            break;
                    }

                    break;
                // Handles the address the same way as 5344, but does not redraw on failure.
                case 5345:
                    switch (msg.arg1)
                    {
                        case NT_GOT:
                            deviceAddress = (String) msg.obj;
                            if (deviceAddress != null && !deviceAddress
                                    .equals(""))
                            {
                                networkRequest
                                        .requestUdpStatus(5343,
                                                requestHandler,
                                                deviceAddress, getActivity(),
                                                TAG);
                            }
                            else
                            {
                                hideLoading();
                            }
                            break;
                        case NT_NULL:
                            hideLoading();
                            Logger.info(TAG," show error dialog");
                            break;
                        default:
                            Logger.info(TAG+":handleMessage","set fial");
                            hideLoading();
                            break;
                    }

                    break;
                // Only closes the overlay; on NT_GOT the payload is logged.
                case 5346:
                    hideLoading();
                    switch (msg.arg1)
                    {
                        case NT_GOT:
                            Logger.debug(TAG,"set never show again return =" + msg.obj);
                            break;
                        case NT_NULL:
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Built once with DIALOG_TYPE_SAME_WIFI and afterwards re-shown only when hidden, so the many
     * failure branches that call it never stack copies.
     */
    private void showNotSameWifiDialog() {
        if (sameWifiDialog == null) {
            DialogActionListener notSameListener = new DialogActionListener(DIALOG_TYPE_SAME_WIFI);
            sameWifiDialog = dialogFactory.showDialog(getActivity(), "", getString(R.string.device_cubeone_not_same_wifi), "",
                    getString(R.string.OK), notSameListener, true);
        } else if (!sameWifiDialog.isShowing()) {
            sameWifiDialog.show();
        }
    }

    /**
     * Adds item 5, shown in the action bar when there is room; onOptionsItemSelected matches the
     * same ID. The fragment receives these menu callbacks only because onCreate calls
     * setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        menu.add(0, 5, 0, getString(R.string.txt_title_device_setting_general)).setIcon(
                R.drawable.menu_icon_device_setting_general).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Opens DeviceGeneralFragment for the same deviceItem; other items go to the default
        // handling.
        if (item.getItemId() == 5)
        {
            startFragment(DeviceGeneralFragment
                    .newInstance(deviceItem, false, 0));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(5).setVisible(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Reads the DeviceItem stored by newInstance and, before inflating, makes an IpuInfo built
     * from it AppState's current IPU. bindViews, initData, loadIpuData and saveIpuInfo all read
     * the current IPU, so this must happen before initViews.
     */
    @Override
    protected View createView(LayoutInflater inflater,
                                     ViewGroup container)
    {
        deviceItem = (DeviceItem) serializeFromArguments(
                "device_item");
        AppState.setCurrentIpu(TAG, IpuInfo.fromDevice(deviceItem));

        return inflater.inflate(R.layout.devicesetting_cubeone, null);
    }
}

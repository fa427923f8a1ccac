/*
 * Lets the user view and change a device's night vision mode (auto, on or off) and, in auto mode,
 * a night level chosen on a three-button control. initViews wires the listeners and calls
 * loadDeviceInfo, which fetches the device and shows its mode and level through selectMode and
 * setPosition. For type 30 it uses the passive-device entry whose channel_id matches the
 * fragment's channel instead. Mode taps go through setNightVision and level taps through
 * onClick(int); each sends only a value that differs from the current one. Type 30 devices get a
 * per-channel JSON array via setChannelParams, others one named parameter via setDeviceParam. The
 * mode and nightLevel fields change only after a success result, and type 30 writes read
 * deviceItem, so they depend on loadDeviceInfo having succeeded first.
 */
package com.cydedex.ui.devset;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.widget.ThreeButtonsView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two onClick overloads coexist: onClick(View) handles the three mode buttons, onClick(int)
 * handles the level control; they differ only by parameter type.
 */
public class NightVisionFragment extends BaseFragment implements View.OnClickListener, ThreeButtonsView.OnButtonClickListener {
    private String deviceId;
    private int deviceType;
    private int channelId;
    private int mode = 1; // 1 auto, 2 on, 3 off
    /**
     * Last level confirmed by a load or a successful write; onClick(int) compares taps against it
     * to skip redundant requests, so before loading a tap on position 0 sends nothing.
     */
    private int nightLevel = 0;
    /**
     * Stays null until loadDeviceInfo parses a device; buildNightVisionJson reads its physical_id
     * and passive_device for every type 30 write.
     */
    private DeviceItem deviceItem;
    private TextView autoButton;
    private TextView onButton;
    private TextView offButton;
    private View autoContainer;
    private ThreeButtonsView buttonsView;
    /**
     * One field shared by all requests; each request overwrites it before its callback dismisses
     * it.
     */
    private Dialog loadingDialog;

    /**
     * The argument keys written here must match exactly the keys read back in onCreate, including
     * their differing case.
     */
    public static NightVisionFragment newInstance(String deviceId, int type, int channelId) {
        NightVisionFragment fragment = new NightVisionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_device_id", deviceId);
        bundle.putInt("type", type);
        bundle.putInt("EXTRA_CHANNEL_ID", channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.txt_setting_item_night_vision);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null root, so no parent layout params are applied to the layout's root
        // view at inflation time.
        return inflater.inflate(R.layout.fragment_set_night_vision, null);
    }

    @Override
    protected void initViews() {
        autoButton = (TextView) findViewById(R.id.tv_night_vision_auto);
        onButton = (TextView) findViewById(R.id.tv_night_vision_on);
        offButton = (TextView) findViewById(R.id.tv_night_vision_off);
        autoContainer = findViewById(R.id.ll_auto_container);
        buttonsView = (ThreeButtonsView) findViewById(R.id.tbv_night_vision_auto_mode);
        // Listeners are attached and all views found before loadDeviceInfo starts, because its
        // callback styles these views.
        setListeners();
        loadDeviceInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments without a null check, so the fragment is expected to be built
        // through newInstance.
        deviceId = getArguments().getString("extra_device_id");
        deviceType = getArguments().getInt("type");
        channelId = getArguments().getInt("EXTRA_CHANNEL_ID");
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu != null) {
            // Hides the menu item with id 5 whenever the menu is prepared, if that item exists.
            MenuItem title = menu.findItem(5);
            if (title != null) {
                title.setVisible(false);
            }
        }
    }

    public void setListeners() {
        autoButton.setOnClickListener(this);
        onButton.setOnClickListener(this);
        offButton.setOnClickListener(this);
        buttonsView.setOnButtonClickListener(this);
    }

    @Override
    public void onClick(int position) {
        if (nightLevel != position) {
            loadingDialog = DialogUtil.showLoadingDialog(context);
            if (deviceType == 30) {
                // Passing -1 as the nightVision argument makes buildNightVisionJson omit that key,
                // so only the level is written for the channel.
                DeviceApi.setChannelParams(deviceItem, buildNightVisionJson(-1, position), new DeviceCallbacks.ResultListener() {

                    @Override
                    public void onResult(int result) {
                        loadingDialog.dismiss();
                        if (ResultCodes.isSuccess(result)) {
                            // The level is stored only on success, so after a failure nightLevel
                            // still holds the old value and tapping the same position again sends
                            // a new request.
                            setPosition(position);
                            ToastUtil.showToast(R.string.errcode_100100074);
                        } else {
                            ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                        }
                    }
                });
            } else {
                DeviceApi.setDeviceParam(deviceId, deviceType, "night_level", position, new DeviceCallbacks.ResultListener() {
                    @Override
                    public void onResult(int result) {
                        loadingDialog.dismiss();
                        if (ResultCodes.isSuccess(result)) {
                            Logger.info("succeed to operate==========position=" + position);
                            setPosition(position);
                            ToastUtil.showToast(R.string.errcode_100100074);
                        } else {
                            ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                        }
                    }
                });

            }
        }
    }

    /**
     * Returns all three mode buttons to the unselected look so selectMode can then highlight
     * exactly one.
     */
    public void resetButtonStyles() {
        autoButton.setBackgroundColor(Color.WHITE);
        onButton.setBackgroundColor(Color.WHITE);
        offButton.setBackgroundColor(Color.WHITE);

        autoButton.setTextColor(Color.BLACK);
        onButton.setTextColor(Color.BLACK);
        offButton.setTextColor(Color.BLACK);
    }

    /**
     * Keeps the nightLevel field and the ThreeButtonsView selection in step; used both after
     * loading and after a successful write.
     */
    public void setPosition(int position) {
        nightLevel = position;
        buttonsView.setPosition(position);
    }

    @Override
    public void onClick(View v) {
        // Tapping the mode that is already active does nothing; any other mode is sent through
        // setNightVision and shown only on success.
        switch (v.getId()) {
            case R.id.tv_night_vision_auto:
                if (mode != 1) {
                    setNightVision(1);
                }
                break;
            case R.id.tv_night_vision_on:
                if (mode != 2) {
                    setNightVision(2);
                }
                break;
            case R.id.tv_night_vision_off:
                if (mode != 3) {
                    setNightVision(3);
                }
                break;
        }
    }

    /**
     * Shows a loading dialog, fetches the device and applies its mode and level to the UI.
     */
    public void loadDeviceInfo() {
        loadingDialog = DialogUtil.showLoadingDialog(getContext());
        DeviceApi.getDeviceInfo(deviceId, new HttpApi.HttpResultListener() {

            @Override
            public void onHttpResult(int result, JSONObject jsonObject) {
                loadingDialog.dismiss();
                if (ResultCodes.isSuccess(result)) {
                    try {
                        // Only the first element of the "data" array is used; a JSONException
                        // leaves deviceItem as it was, which is null on the first load, and the
                        // code then falls through to the error toast.
                        JSONObject object = jsonObject.getJSONArray("data").getJSONObject(0);
                        deviceItem = DeviceItem.fromJson(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (deviceItem != null) {
                        if (deviceType == 30) {
                            if (deviceItem.passive_device != null) {
                                // If no passive device has this channelId, neither selectMode nor
                                // setPosition runs and no toast appears, so no mode button is
                                // highlighted.
                                for (AccessItem accessItem : deviceItem.passive_device) {
                                    if (accessItem.channel_id == channelId) {
                                        selectMode(accessItem.nightvision);
                                        setPosition(accessItem.night_level);
                                        break;
                                    }
                                }
                            } else {
                                ToastUtil.showToast(R.string.errcode_100100107);
                            }
                        } else {
                            selectMode(deviceItem.nightvision);
                            setPosition(deviceItem.night_level);
                        }
                    } else {
                        ToastUtil.showToast(R.string.errcode_100100107);
                    }
                } else {
                    ToastUtil.showToast(R.string.errcode_100100107);
                }
            }
        });
    }

    /**
     * The parameter shadows the mode field; the field itself changes only inside selectMode, which
     * runs after a success result.
     */
    public void setNightVision(final int mode) {
        loadingDialog = DialogUtil.showLoadingDialog(context);
        if (deviceType == 30) {
            // Passing -1 as the level keeps night_level out of the JSON, so only the nightvision
            // key is written.
            DeviceApi.setChannelParams(deviceItem, buildNightVisionJson(mode, -1), new DeviceCallbacks.ResultListener() {
                @Override
                public void onResult(int result) {
                    loadingDialog.dismiss();
                    if (ResultCodes.isSuccess(result)) {
                        selectMode(mode);
                        ToastUtil.showToast(R.string.errcode_100100074);
                    } else {
                        ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                    }
                }
            });
        } else {
            DeviceApi.setDeviceParam(deviceId, deviceType, "nightvision", mode, new DeviceCallbacks.ResultListener() {
                @Override
                public void onResult(int result) {
                    loadingDialog.dismiss();
                    if (ResultCodes.isSuccess((result))) {
                        Logger.info("succeed to operate==========nightvision=" + mode);
                        selectMode(mode);
                        ToastUtil.showToast(R.string.errcode_100100074);
                    } else {
                        ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                    }
                }
            });
        }
    }

    /**
     * A value outside 1 to 3 is still stored in mode, but every button stays unselected and
     * autoContainer keeps its current visibility.
     */
    private void selectMode(int nightMode) {
        resetButtonStyles();
        mode = nightMode;
        switch (mode) {
            case 1:
                // The level control is visible only in auto mode; on and off hide it.
                autoContainer.setVisibility(View.VISIBLE);
                autoButton.setTextColor(Color.WHITE);
                autoButton.setBackgroundColor(getResources().getColor(R.color.color_accent));
                break;
            case 2:
                autoContainer.setVisibility(View.GONE);
                onButton.setTextColor(Color.WHITE);
                onButton.setBackgroundColor(getResources().getColor(R.color.color_accent));
                break;
            case 3:
                autoContainer.setVisibility(View.GONE);
                offButton.setTextColor(Color.WHITE);
                offButton.setBackgroundColor(getResources().getColor(R.color.color_accent));
                break;
        }
    }

    /**
     * Builds a one-element JSON array for setChannelParams; -1 in either argument leaves that key
     * out. Example: (-1, 2) with channelId 3 yields
     * [{"physical_id":...,"channel_id":3,"night_level":2}].
     */
    private String buildNightVisionJson(int nightVision, int nightLevel) {
        JSONArray array = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            // Starts with the device's own physical_id and replaces it with the physical_id of the
            // passive device on this channel, if one matches.
            String physicalId = deviceItem.physical_id;
            for (AccessItem item : deviceItem.passive_device) {
                if (item.channel_id == channelId) {
                    physicalId = item.physical_id;
                    break;
                }
            }
            object.put("physical_id", physicalId);
            object.put("channel_id", channelId);
            if (nightVision != -1) {
                object.put("nightvision", nightVision);
            }
            if (nightLevel != -1) {
                object.put("night_level", nightLevel);
            }
            array.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}

/*
 * Night light settings page with three colour buttons and three mode tabs; below the tabs, a
 * container holds the sub-page for the selected mode. The DeviceItem comes from the "device_item"
 * argument in onCreate. If that is absent, initData looks the item up by the "extra_device_id"
 * argument through DeviceManager and closes the page when nothing is found. Once an item is
 * available, setupModeFragments builds the sub-pages and selects the device's current colour and
 * mode. Colour clicks and the manual tab send the value to the device and change the selection
 * only on success; the timer and auto tabs only swap in their sub-page, which reports changes back
 * through onDeviceChanged.
 */
package com.cydedex.ui.light;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cydedex.R;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.net.ResultCodes;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.manager.DeviceManager;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;

/**
 * 夜灯相关设置
 */
@SuppressLint("ValidFragment")
public class NightLightFragment extends BaseFragment implements View.OnClickListener
        , LightBaseFragment.DeviceChangeListener, TimerFragment.TimerListener{

    /**
     * Scrolled to the bottom when the timer sub-page opens its time picker.
     */
    private ScrollView scrollLayout;
    //设备ID
    private String deviceId;
    /**
     * Replaced whenever a timer or auto sub-page reports a change through onDeviceChanged.
     */
    private DeviceItem deviceItem;
    //灯光颜色按钮组
    private View[] colorViews;
    //工作模式按钮组
    private View[] modeViews;
    //模式界面组
    private Fragment[] modeFragments;

    /**
     * 创建NightLightFragment
     *
     * @return NightLightFragment
     */
    public static NightLightFragment newInstance(DeviceItem deviceItem) {
        // Stores the item under "device_item", which onCreate reads back.
        NightLightFragment f = new NightLightFragment();
        Bundle b = new Bundle();
        b.putSerializable("device_item", deviceItem);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onDeviceChanged(DeviceItem deviceItem) {
        // Only stores the item; the colour and mode selections are not redrawn here.
        this.deviceItem = deviceItem;
        
    }

    /**
     * 更新亮灯状态UI
     */
    private void refreshSelections() {
        // Relies on colorViews and modeViews, which initViews fills; both selectors ignore values
        // outside their arrays.
        selectColorView(deviceItem.light_color);
        selectModeView(deviceItem.light_mode);
    }

    /**
     * 初始化工作模式界面
     */
    private void setupModeFragments() {
        // The array order 0 manual, 1 timer, 2 auto must match modeViews and the mode numbers in
        // onClick. selectModeView indexes this array by position and casts index 1 to
        // TimerFragment.
        ManualModeFragment manualFragment = new ManualModeFragment();
        LightBaseFragment timerFragment = TimerFragment.newInstance(deviceItem);
        LightBaseFragment autoFragment = AutoModeFragment.newInstance(deviceItem);
        // The manual sub-page gets no listener, so only the timer and auto sub-pages report device
        // changes back.
        timerFragment.setListener(this);
        autoFragment.setListener(this);

        modeFragments = new Fragment[]{manualFragment, timerFragment, autoFragment};
        // Runs here because it needs deviceItem, which may only arrive from the lookup callback in
        // initData.
        refreshSelections();
    }

    @Override
    public void onModeSwitched() {
    }

    /**
     * 设置亮灯颜色
     *
     * @param newColor 颜色
     */
    private void setLightColor(final int newColor) {
        // Sends nothing when the colour is already the current one.
        if (newColor != deviceItem.light_color) {
            final Dialog loadingDialog = DialogUtil.showLoadingDialog(context, R.string.txt_wait_loading);
            DeviceManager.getInstance().setDeviceParam(deviceItem,
                    "light_color", newColor, new DeviceCallbacks.ResultListener() {
                        @Override
                        public void onResult(int code) {
                            // The isShowing check avoids dismissing a dialog that has already
                            // closed.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            if (ResultCodes.isSuccess(code)) {
                                // The model and the selection change only after success; after a
                                // failure the old button stays selected and the error text is
                                // shown as a toast.
                                deviceItem.light_color = newColor;
                                selectColorView(deviceItem.light_color);
                            } else {
                                ToastUtil.showToast(ResultCodes.getErrorMessage(code));
                            }
                        }
                    });
        }
    }

    /**
     * 设置工作模式
     *
     * @param newMode 模式
     */
    private void setLightMode(final int newMode) {
        // Same flow as setLightColor, but for light_mode.
        if (newMode != deviceItem.light_mode) {
            final Dialog loadingDialog = DialogUtil.showLoadingDialog(context, R.string.txt_wait_loading);
            DeviceManager.getInstance().setDeviceParam(deviceItem,
                    "light_mode", newMode, new DeviceCallbacks.ResultListener() {
                        @Override
                        public void onResult(int code) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            if (ResultCodes.isSuccess(code)) {
                                deviceItem.light_mode = newMode;
                                selectModeView(deviceItem.light_mode);
                            } else {
                                ToastUtil.showToast(ResultCodes.getErrorMessage(code));
                            }
                        }
                    });
        } else {
            // When the mode is unchanged, the tab is still selected again, so tapping manual while
            // in manual puts ManualModeFragment back into the container.
            selectModeView(newMode);
        }
    }

    /**
     * 选中哪个颜色按钮
     *
     * @param position 位置
     */
    private void selectColorView(int position) {
        // Positions outside 0–2 are ignored, which leaves the current selection as it is.
        if (position < 0 || position >= colorViews.length) {
            return;
        }
        for (int i = 0; i < colorViews.length; i++) {
            colorViews[i].setSelected((i == position));
        }
    }

    /**
     * 选中哪个模式按钮
     *
     * @param position 选中模式
     */
    private void selectModeView(int position) {
        if (position < 0 || position >= modeViews.length) {
            return;
        }

        for (int i = 0; i < modeViews.length; i++) {
            modeViews[i].setSelected((i == position));
        }
        // Replaces whatever sub-page is in the container, even when the same position is already
        // shown.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = modeFragments[position];
        ft.replace(R.id.fl_light_mode_container, f).commit();

        // Index 1 holds the TimerFragment created in setupModeFragments, so the cast holds.
        if (position == 1) {
            //设置子页面切换回调
            ((TimerFragment) f).setModeListener(new TimerFragment.TimerListener() {
                @Override
                public void onModeSwitched() {
                    // Posting the call runs the scroll on a later turn of the UI thread, after the
                    // picker that was just made visible has been laid out.
                    scrollLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollLayout.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void initData(Bundle icicle) {
        setTitle(R.string.txt_setting_item_night_light_settings);

        // A null item means onCreate found no "device_item" argument, so the page falls back to a
        // lookup by device ID.
        if (deviceItem == null) {
            deviceId = stringFromArguments("extra_device_id");
            DeviceManager manager = DeviceManager.getInstance();
            if (null != manager) {
                manager.getDeviceById(deviceId, new DeviceManager.DeviceItemCallback() {
                    @Override
                    public void onResult(DeviceItem item) {
                        if (item != null) {
                            // Builds the sub-pages only once the item is known; when the lookup
                            // returns nothing, the page closes instead.
                            deviceItem = item;
                            setupModeFragments();
                        } else {
                            finish();
                        }
                    }
                });
            } else {
                finish();
            }
        } else {
            // The item came from the arguments, so the sub-pages can be built right away.
            setupModeFragments();
        }
    }

    @Override
    protected void initViews() {
        //颜色设置
        View warmLight = findViewById(R.id.ll_light_color_warm_white); // 暖光
        View greenLight = findViewById(R.id.ll_light_color_green); //绿光
        View blueLight = findViewById(R.id.ll_light_color_blue); //蓝光
        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);
        warmLight.setOnClickListener(this);
        greenLight.setOnClickListener(this);
        blueLight.setOnClickListener(this);
        // The index order must match the colour values 0, 1 and 2 sent in onClick and stored in
        // light_color.
        colorViews = new View[]{warmLight, greenLight, blueLight};

        //模式设置
        View tvManualMode = findViewById(R.id.tv_light_mode_manual); //手动
        View tvTimerMode = findViewById(R.id.tv_light_mode_timer); //定时
        View tvAutoMode = findViewById(R.id.tv_light_mode_auto); //自动
        tvManualMode.setOnClickListener(this);
        tvTimerMode.setOnClickListener(this);
        tvAutoMode.setOnClickListener(this);
        // The index order must match the light_mode values and the order of modeFragments.
        modeViews = new View[]{tvManualMode, tvTimerMode, tvAutoMode};
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_night_light_set, null);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_light_color_warm_white:
                // Colours are sent as indices 0–2, following the order of colorViews.
                setLightColor(0);
                break;
            case R.id.ll_light_color_green:
                setLightColor(1);
                break;
            case R.id.ll_light_color_blue:
                setLightColor(2);
                break;
            case R.id.tv_light_mode_manual:
                // Only manual mode is sent from here; the timer and auto tabs just show their
                // sub-page, which submits its own settings.
                setLightMode(0);
                break;
            case R.id.tv_light_mode_timer:
                selectModeView(1);
                break;
            case R.id.tv_light_mode_auto:
                selectModeView(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that initData can tell whether it needs a lookup by ID.
        deviceItem = (DeviceItem) serializeFromArguments("device_item");
    }
}

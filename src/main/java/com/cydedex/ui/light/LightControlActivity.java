/*
 * Loads the light by id through DeviceManager, then shows the brightness page; the tabs swap the
 * brightness, theme and switch pages in one container. The pages share the loaded DeviceItem
 * through getDeviceItem and send changes through updateLight. updateLight posts one JSON settings
 * object and, on success, copies the new values into that shared item before calling back. Until
 * the load finishes, getDeviceItem returns null and tab clicks do nothing.
 */
package com.cydedex.ui.light;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.manager.DeviceManager;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A light's control screen (extra "extra_device_id"): its brightness, colour themes and switch
 * pages, each on a tab; the pages change the light through {@link #updateLight}.
 */
public class LightControlActivity extends BaseActivity implements View.OnClickListener {

    public interface UpdateCallback {
        void onUpdated();
    }

    private DeviceItem deviceItem;

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_light_control);
        findViewById(R.id.tv_tab_brightness).setOnClickListener(this);
        findViewById(R.id.tv_tab_theme).setOnClickListener(this);
        findViewById(R.id.tv_tab_switch).setOnClickListener(this);
        // The load is asynchronous, so deviceItem stays null until onResult runs, which is why
        // onClick checks it.
        DeviceManager.getInstance().getDeviceById(getIntent().getStringExtra("extra_device_id"),
                new DeviceManager.DeviceItemCallback() {
                    @Override
                    public void onResult(DeviceItem item) {
                        // An unknown id closes the screen rather than showing pages with no
                        // device.
                        if (item == null) {
                            finish();
                            return;
                        }
                        deviceItem = item;
                        show(new BrightnessFragment());
                    }
                });
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    /**
     * Sets the light's colour rgb ("r,g,b"), colour theme (-1 none), breathing ("1" on, "2" off),
     * brightness (0-255, -1 unchanged), theme and mode; callback hears when the light took them.
     */
    public void updateLight(final String rgb, final int colorTheme, final String breathe, final int brightness,
                            final int themeId, final int mode, final UpdateCallback callback) {
        JSONObject settings = new JSONObject();
        try {
            // breathe must be a decimal integer string, because Integer.parseInt throws
            // NumberFormatException, which this catch does not cover.
            settings.put("light_rgb", rgb).put("color_theme", colorTheme).put("breathe_switch", Integer.parseInt(breathe))
                    .put("theme_id", themeId).put("light_mode", mode);
            // A negative brightness is left out of the JSON, so the light keeps its level. For
            // example, -1 sends no light_brightness key, while 128 sends 128.
            if (brightness >= 0) settings.put("light_brightness", brightness);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeviceApi.updateSchedule(deviceItem, settings.toString(), new DeviceCallbacks.ResultListener() {
            @Override
            public void onResult(int result) {
                // On failure the toast shows, the callback is not called and deviceItem is left
                // unchanged.
                if (!ResultCodes.isSuccess(result)) {
                    ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                    return;
                }
                // The shared item changes only after success, so pages reading getDeviceItem see
                // only what the cloud accepted.
                deviceItem.light_rgb = rgb;
                deviceItem.breathe_switch = Integer.parseInt(breathe);
                deviceItem.theme_id = themeId;
                deviceItem.light_mode = mode;
                if (brightness >= 0) deviceItem.light_brightness = brightness;
                // callback is called without a null check, so callers must pass one.
                callback.onUpdated();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab clicks are ignored until the device has loaded.
        if (deviceItem == null) return;
        if (v.getId() == R.id.tv_tab_brightness) {
            show(new BrightnessFragment());
        } else if (v.getId() == R.id.tv_tab_theme) {
            show(new ThemeFragment());
        } else {
            // Any click that is not on the first two tabs opens the switch page.
            show(new SwitchFragment());
        }
    }

    private void show(Fragment page) {
        // Without addToBackStack, Back leaves the activity instead of returning to the previous
        // tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_light_container, page).commit();
    }
}

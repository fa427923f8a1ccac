package com.cydedex.ui.devset;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.FragmentNavigator;
import com.cydedex.manager.DeviceManager;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.api.DeviceCallbacks;

/**
 * What a device settings page's entries do: a switch sets its key in the cloud, an item opens its
 * page.
 */
public class SettingActionHandler {

    /** Sets the switch's key to state; on success the page's switch shows it. */
    public static void handleSwitchState(final DeviceSettingFragment page, Activity activity, final int position,
                                         String key, final DeviceItem device, int state) {
        DeviceManager.getInstance().setDeviceParam(device, key, state, new DeviceCallbacks.ResultListener() {
            @Override
            public void onResult(int result) {
                if (ResultCodes.isSuccess(result)) {
                    page.refreshSwitchItem(position);
                } else {
                    ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                }
            }
        });
    }

    /** type: 0 general page, 1 motion tracking, 2 night vision; opened in the page's host. */
    public static void handleItemClick(DeviceSettingFragment page, Activity activity, int type, DeviceItem device) {
        Fragment next = type == 0 ? DeviceGeneralFragment.newInstance(device, false, device.hub_type)
                : type == 1 ? MotionTrackingFragment.newInstance(device.physical_id)
                : type == 2 ? NightVisionFragment.newInstance(device.physical_id, device.type(), 0) : null;
        if (next != null) {
            ((FragmentNavigator) activity).startFragmentWithArgs(page, next.getClass(), next.getArguments());
        }
    }
}

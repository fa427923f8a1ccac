/*
 * Shows one switch that turns motion tracking on or off for a device fetched from DeviceManager by
 * id. initViews sets the switch from the cached motion_trace, and each change is sent as the
 * "motion_trace" device parameter. The new state is saved to the item only when the server accepts
 * it.
 */
package com.cydedex.ui.devset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.manager.DeviceManager;
import com.cydedex.support.widget.LoadingSwitch;
import com.cydedex.support.widget.itemview.TextTextItemView;

public class MotionTrackingFragment extends BaseFragment {

    private DeviceItem deviceItem;

    private TextTextItemView itemView;
    private MotionCheckedListener motionListener;

    private LoadingSwitch motionSwitch;

    /**
     * The id is stored under "extra_device_id" and read back in onCreate to fetch the device.
     */
    public static MotionTrackingFragment newInstance(String deviceId) {
        MotionTrackingFragment fragment = new MotionTrackingFragment();

        Bundle args = new Bundle();
        args.putSerializable( "extra_device_id", deviceId );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_setting_item_motion_tracking);

        itemView = (TextTextItemView) findViewById(R.id.item_motion_tracking);
        motionSwitch = itemView.getLoadingSwitchView();

        motionListener = new MotionCheckedListener();
        itemView.setOnCheckedChangedListener(motionListener);

        // Only 1 shows the switch as on; any other value, such as 2, shows it off.
        int isOn = deviceItem.motion_trace == 1 ? 1 : 0;
        motionSwitch.setState(isOn);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_motion_tracking, container, false);
    }

    @Override
    protected void initData(Bundle saved) {

    }

    @Override
    public void onCreate( Bundle saved ) {
        super.onCreate(saved);
        String id = stringFromArguments( "extra_device_id" );
        // Fetched from DeviceManager by the id argument.
        deviceItem = DeviceManager.getInstance().getDevice(id);
    }

    private class MotionCheckedListener implements LoadingSwitch.OnCheckedChangedListener {
        @Override
        public void onCheckedChanged(View view, final int state) {
            // The switch shows loading until the reply; success stores the new state on
            // deviceItem, while failure calls cancel on the switch.
            motionSwitch.setLoading(true);
            DeviceManager.getInstance().setDeviceParam( deviceItem, "motion_trace", state, new DeviceCallbacks.ResultListener() {
                @Override
                public void onResult(int code) {
                    if( ResultCodes.isSuccess( code ) ) {
                        motionSwitch.setLoading(false );
                        deviceItem.motion_trace = state;
                    } else {
                        motionSwitch.cancel();
                    }
                }
            });
        }
    }
}

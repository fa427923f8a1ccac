package com.cydedex.ui.homedevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.manager.DeviceManager;

import java.util.List;

/**
 * The user's devices at home: the main screen's first tab. The list comes from the cloud through
 * DeviceManager and is shown by DeviceListAdapter; it loads again when a device changes
 * (events 8 renamed or set, 100 and 308 removed, 101 removed from its hub) and when the tab shows
 * again.
 */
public class HomeDeviceFragment extends BaseFragment {

    private DeviceListAdapter adapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_device, container, false);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_home_device);
        bindListView((ListView) findViewById(R.id.list_view));
        findViewById(R.id.btn_add_device).setOnClickListener(v -> com.cydedex.ui.devadd.AddDeviceActivity.startForResult(this, context, 1));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadDevices();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) loadDevices();
    }

    private void loadDevices() {
        DeviceManager.getInstance().getDeviceList(new DeviceManager.DeviceListCallback() {
            @Override
            public void onResult(List<DeviceItem> devices) {
                if (!isUiReady()) return;
                if (adapter == null) {
                    // made with the first list: it sets the new-alert flag from the devices
                    adapter = new DeviceListAdapter(context, devices);
                    ((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
                } else {
                    adapter.updateDevices(devices);
                    adapter.notifyDataSetChanged();
                }
                showEmptyView(adapter.getCount() == 0);
            }
        });
    }

    @Override
    protected void onMessage(EventMessage msg) {
        if (msg.what == 8 || msg.what == 100 || msg.what == 101 || msg.what == 308) loadDevices();
    }
}

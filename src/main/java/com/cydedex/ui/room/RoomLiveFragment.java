/*
 * Lists the names of the devices that DeviceManager returns for the ids in the arguments. devices
 * keeps the same order as the adapter, so a tapped position picks its DeviceItem, which is opened
 * in live play with 0 passed. A loading state is shown until the callback arrives, and the empty
 * view is shown when the list comes back empty.
 */
package com.cydedex.ui.room;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.manager.DeviceManager;
import com.cydedex.ui.media.snapshot.MediaLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * A room's cameras (the hub's devices in "extra_id_list", titled "extra_title"): a tap opens one's
 * live view.
 */
public class RoomLiveFragment extends BaseFragment {

    /**
     * This list is filled only by the query callback and is indexed by list position.
     */
    private final List<DeviceItem> devices = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_simple_list, container, false);
    }

    @Override
    protected void initViews() {
        setTitle(stringFromArguments("extra_title"));
        final ListView list = findViewById(R.id.list_view);
        bindListView(list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches devices because the adapter's names were built from the
                // same items in the same order.
                MediaLauncher.startLivePlay(context, devices.get(position), 0);
            }
        });
        showLoading();
        DeviceManager.getInstance().queryDevices(getArguments().getStringArrayList("extra_id_list"),
                new DeviceManager.DeviceListCallback() {
                    @Override
                    public void onResult(List<DeviceItem> items) {
                        // Clearing first means a second callback replaces the list instead of
                        // appending to it.
                        devices.clear();
                        devices.addAll(items);
                        List<String> names = new ArrayList<>();
                        for (DeviceItem item : items) names.add(item.getDeviceName());
                        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
                        showEmptyView(items.isEmpty());
                    }
                });
    }
}

/*
 * Lists by name the passive accessories of a device passed as a serialized argument. When a
 * sounder accessory is also given, that accessory is left out by physical id. The list is built
 * once in initData with a plain one-line text adapter.
 */
package com.cydedex.ui.devset.buzzer2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The accessories of a device that set its buzzer off (the device's buzzer, or the sounder
 * accessory given), listed by name.
 */
public class TriggerDeviceFragment extends BaseFragment {

    public static TriggerDeviceFragment newInstance(DeviceItem deviceItem) {
        // Passing a null accessory means no accessory is skipped, so every passive accessory is
        // listed.
        return newInstance(deviceItem, null);
    }

    public static TriggerDeviceFragment newInstance(DeviceItem deviceItem, AccessItem accessItem) {
        TriggerDeviceFragment f = new TriggerDeviceFragment();
        Bundle args = new Bundle();
        args.putSerializable("device_item", deviceItem);
        // A null accessory is stored under the key too, and initData reads it back as null.
        args.putSerializable("access_item", accessItem);
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_simple_list, container, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.txt_trigger_device);
        DeviceItem deviceItem = serializeFromArguments("device_item");
        AccessItem sounder = serializeFromArguments("access_item");
        List<String> names = new ArrayList<>();
        for (AccessItem item : deviceItem.passive_device) {
            // Matching is by physical_id only, so the sounder is dropped whatever its name. The
            // order of passive_device is kept.
            if (sounder == null || !item.physical_id.equals(sounder.physical_id)) names.add(item.device_name);
        }
        ListView list = findViewById(R.id.list_view);
        // With no names left, for example when the sounder is the device's only passive accessory,
        // the list shows this empty view instead.
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
    }
}

/*
 * Parses a delimited string of item-type numbers into an int array and shows each as a padded
 * TextView labelled by its type. Adapter positions map directly onto that array.
 */
package com.cydedex.ui.adapter.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;

/**
 * The entries of a device's settings page, each an item type (0 general, 1 motion tracking,
 * 2 night vision).
 */
public class SettingItemAdapter extends BaseAdapter {

    /**
     * Indexed by item type: type 0 gives NAMES[0], type 1 gives NAMES[1], type 2 gives NAMES[2].
     */
    private static final int[] NAMES = {R.string.txt_setting_set_general, R.string.txt_setting_item_motion_tracking,
            R.string.txt_setting_item_night_vision};

    /** A channel of an NVR: its general entry does nothing. */
    public boolean isNvrSubDev;
    public int deviceType;
    private final Context context;
    private final int[] types;

    public SettingItemAdapter(Context context, String items, int count) {
        this.context = context;
        String[] values = DeviceItem.entries(items);
        types = new int[count];
        // Exactly count entries are parsed, so items must hold at least count entries, each a
        // number once trimmed, for example " 1".
        for (int i = 0; i < count; i++) types[i] = Integer.parseInt(values[i].trim());
    }

    public int getItemType(int position) {
        return types[position];
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public Object getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call; convertView is not reused.
        TextView view = new TextView(context);
        view.setPadding(24, 24, 24, 24);
        // Types 0 to 2 get their own name; any larger type, for example 5, falls back to
        // txt_device_set.
        view.setText(types[position] < NAMES.length ? NAMES[types[position]] : R.string.txt_device_set);
        return view;
    }
}

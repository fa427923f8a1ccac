package com.cydedex.ui.adapter.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.cydedex.data.device.DeviceItem;

/**
 * The switches of a device's settings page: one per setting key, on when its state is 1. A flip
 * is told to the listener with the new state; the switch shows it once the page confirms it with
 * setSwitchPosition.
 */
public class DeviceSwitchAdapter extends BaseAdapter {

    public interface SwitchStateListener {
        void onSwitchStateChange(int position, int state);
    }

    private final Context context;
    private final String[] keys;
    private final int[] states;
    private SwitchStateListener listener;

    public DeviceSwitchAdapter(Context context, String keys, int count, String states) {
        this.context = context;
        this.keys = DeviceItem.entries(keys);
        this.states = new int[count];
        String[] values = DeviceItem.entries(states);
        for (int i = 0; i < count && i < values.length; i++) this.states[i] = Integer.parseInt(values[i].trim());
    }

    public void setSwitchStateListener(SwitchStateListener listener) {
        this.listener = listener;
    }

    /** The setting key of the switch at position. */
    public String getSwitchValue(int position) {
        return keys[position].trim();
    }

    /** The switch at position takes the state it was flipped to. */
    public void setSwitchPosition(int position) {
        states[position] = 1 - states[position];
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return states.length;
    }

    @Override
    public Object getItem(int position) {
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Switch view = new Switch(context);
        view.setText(getSwitchValue(position).replace('_', ' '));
        view.setChecked(states[position] == 1);
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                button.setChecked(states[position] == 1);
                if (listener != null) listener.onSwitchStateChange(position, checked ? 1 : 0);
            }
        });
        return view;
    }
}

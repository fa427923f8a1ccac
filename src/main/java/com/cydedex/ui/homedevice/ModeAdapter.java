/*
 * Feeds a RecyclerView with a hub's scene modes, one code-built TextView per mode, whose selected
 * state mirrors the mode's isSelect flag. setData swaps the list and stored device and redraws
 * everything; touchEnabled is a public flag that callers set.
 */
package com.cydedex.ui.homedevice;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydedex.data.ModeInfo;
import com.cydedex.data.device.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A hub's scene modes in a row, the active one selected.
 */
public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    /** False while the list moves: the modes then take no touch. */
    public boolean touchEnabled = true;
    private final Context context;
    private List<ModeInfo> modes;
    private DeviceItem device;

    public ModeAdapter(Context context, List<ModeInfo> modes, DeviceItem device) {
        this.context = context;
        setData(modes, device);
    }

    public void setData(List<ModeInfo> modes, DeviceItem device) {
        // A null list becomes an empty one, so getItemCount and binding never see null.
        this.modes = modes == null ? new ArrayList<ModeInfo>() : modes;
        this.device = device;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // The padding is in pixels, not dp, so the spacing changes with screen density.
        view.setPadding(24, 24, 24, 24);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ModeInfo mode = modes.get(position);
        // Set on every bind because holders are reused across positions.
        holder.itemView.setSelected(mode.isSelect);
        ((TextView) holder.itemView).setText(mode.mode_name);
    }

    @Override
    public int getItemCount() {
        return modes.size();
    }
}

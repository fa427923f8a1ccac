/*
 * Lists the secondary devices attached to one device and lets the user start adding another. The
 * device comes from the "device_item" argument. initViews looks up the views and then calls the
 * no-argument initData, which fills the header row and calls showDevices. showDevices rebuilds the
 * list from device.passive_device, or shows the empty layout. When DeviceConnectFragment posts
 * event 8 with a freshly fetched device, onMessage swaps it in and calls showDevices again, so the
 * list updates after a pairing. The add button opens DeviceDescribeFragment in StandardActivity
 * with the current device.
 */
package com.cydedex.ui.devadd.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cydedex.R;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.widget.recycle.BaseRecyclerView;
import com.cydedex.support.widget.recycle.RecyclerViewHolder;
import com.cydedex.ui.activity.StandardActivity;

import java.util.ArrayList;
import java.util.List;

public class ConnectedDevicesFragment extends BaseFragment implements View.OnClickListener{


    /**
     * Starts as the argument item and is replaced on each event 8. The add button forwards
     * whichever item is current.
     */
    private DeviceItem device;
    /**
     * The list handed to each new adapter. showDevices empties and refills it on every call.
     */
    private ArrayList<AccessItem> accessItems = new ArrayList<>();
    private LinearLayout noDeviceLayout;
    private LinearLayout haveDeviceLayout;
    private RecyclerView devicesList;
    private TextView countText;
    private SimpleDraweeView iconImage;
    private TextView nameText;
    private ImageView dragHandle;
    private RelativeLayout addButton;

    @Override
    protected void initViews() {
        countText = (TextView)findViewById(R.id.tv_count);
        iconImage = (SimpleDraweeView)findViewById(R.id.iv_device_icon);
        nameText = (TextView)findViewById(R.id.tv_device_name);
        dragHandle = (ImageView)findViewById(R.id.drag_handle);
        noDeviceLayout = (LinearLayout)findViewById(R.id.ll_no_dev);
        haveDeviceLayout = (LinearLayout)findViewById(R.id.ll_have_dev);
        addButton = (RelativeLayout)findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        devicesList = (RecyclerView)findViewById(R.id.add_devices_list);
        devicesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        devicesList.setItemAnimator(new DefaultItemAnimator());
        // Must run after every lookup above, because initData and showDevices write to these
        // views.
        initData();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {

        // The cast fails if "device_item" holds another type. If it is missing, device stays null
        // and showDevices dereferences it.
        device = (DeviceItem)serializeFromArguments("device_item");
        return inflater.inflate(R.layout.fragment_added_device, null);
    }

    @Override
    protected void onMessage(EventMessage msg) {
        super.onMessage(msg);
        // 设备连接成功事件
        if(msg.what==8){
            device = (DeviceItem) msg.obj;
            showDevices();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * 显示
     */
    private void showDevices() {
        // Clearing first keeps the initial load and later event-8 refreshes from appending
        // duplicates.
        accessItems.clear();
        if (device.passive_device != null) {
            accessItems.addAll(device.passive_device);
        }
        // Example: with two passive devices, the count text is formatted with 2 and the list
        // layout is shown. With none, only the empty layout is visible.
        if (accessItems != null && accessItems.size() > 0){
            countText.setText(String.format(getResources().getString(R.string.txt_count_connected_devices),accessItems.size()));
            noDeviceLayout.setVisibility(View.GONE);
            haveDeviceLayout.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh over the same accessItems list.
            devicesList.setAdapter(new ConnectedDeviceAdapter(getActivity(),accessItems,R.layout.item_device_sort));
        } else {
            noDeviceLayout.setVisibility(View.VISIBLE);
            haveDeviceLayout.setVisibility(View.GONE);
        }
    }

    private void initData(){
        setTitle(R.string.txt_setting_item_connected_devices);
        // The header row, with its name and right arrow, serves as the add-product entry rather
        // than a device.
        nameText.setText(R.string.add_product);
        dragHandle.setImageResource(R.drawable.item_direction_icon_right);
        showDevices();
    }

    /**
     *已连接设备列表的适配器
     */
    private class ConnectedDeviceAdapter extends BaseRecyclerView {

        public ConnectedDeviceAdapter(Context context, List list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void bindData(RecyclerViewHolder holder, Object item, int position) {
            AccessItem accessItem = (AccessItem) item;
            holder.setText(R.id.tv_device_name,accessItem.device_name);
            // The row icon is looked up from the accessory's device_model, not from any URL stored
            // on the item.
            holder.setImageUrl(R.id.iv_device_icon, DeviceModelUtil.getModelImage(accessItem.device_model));
            // Rows reuse item_device_sort, but this list has no reordering, so each drag handle is
            // hidden.
            holder.getView(R.id.drag_handle).setVisibility(View.GONE);
        }

        @Override
        public void bindAction(RecyclerViewHolder holder, Object item, int position) {
        }
    }

    @Override
    protected boolean isEventEnabled() {
        // Turns on event delivery for this fragment, which the event-8 refresh in onMessage relies
        // on.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_add:
                Intent partnerIntent = new Intent(getActivity(), StandardActivity.class);
                partnerIntent.putExtra("extra_fragment", DeviceDescribeFragment.class);
                // Uses the same "device_item" key that DeviceDescribeFragment reads in onCreate.
                partnerIntent.putExtra("device_item", device);
                getActivity().startActivity(partnerIntent);
                break;
        }
    }

}

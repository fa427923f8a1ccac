/*
 * Lists the repeaters in returnStatus.repeaterList and, on a tap, narrows that list to the chosen
 * device and opens the next step. The adapter reads returnStatus.repeaterList directly on every
 * call instead of keeping its own copy. A tapped device of type 30 leads to IpcCountFragment after
 * oldDeviceChannel is recorded. Any other type leads to DeviceCountFragment. Later steps read
 * repeaterList.get(0), so they depend on the single-item list built here.
 */
package com.cydedex.ui.devadd.repeater;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.ui.devadd.AddDeviceFragment2;

import java.util.ArrayList;
import java.util.List;

public class RepeaterListFragment extends AddDeviceFragment2 implements AdapterView.OnItemClickListener
{
    private ListView listView;

    /**
     * Reads rows straight from returnStatus.repeaterList, so replacing that list changes what the
     * adapter reports.
     */
    class RepeaterListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // A null list is shown as an empty list rather than throwing.
            return returnStatus.repeaterList != null ? returnStatus.repeaterList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return returnStatus.repeaterList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;
            ViewHolder holder;
            // New rows are inflated once and keep their child views in a ViewHolder stored as the
            // tag. Recycled rows reuse that holder and skip the inflate and findViewById calls.
            if (convertView == null)
            {
                view = View.inflate(context, R.layout.item_repeater_list_select, null);
                holder = new ViewHolder();
                holder.icon = (SimpleDraweeView) view.findViewById(R.id.iv_device_icon);
                holder.nameText = (TextView) view.findViewById(R.id.tv_device_name);
                holder.idText = (TextView) view.findViewById(R.id.tv_device_id);
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            DeviceItem repeaterItem = (DeviceItem) getItem(position);
            // The icon URL is built from the model's image name, looked up by device_model.
            ImageLoader.setViewImage(ImageUrls.buildUrl(DeviceModelUtil.getModelImage(repeaterItem.device_model)), holder.icon);
            holder.nameText.setText(repeaterItem.getDeviceName());
            holder.idText.setText(repeaterItem.physical_id);

            return view;
        }

        class ViewHolder
        {
            SimpleDraweeView icon;
            TextView nameText;
            TextView idText;
        }
    }

    public static RepeaterListFragment newInstance(AddDeviceStatus status)
    {
        RepeaterListFragment f = new RepeaterListFragment();
        Bundle b = new Bundle();
        b.putSerializable("status_info", status);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
    }

    @Override
    protected void initViews()
    {
        setTitle(R.string.title_more_adddev);
        listView = (ListView) findViewById(R.id.lv_repeater_list);
        listView.setAdapter(new RepeaterListAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_repeater_list, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The item is read before the list is replaced, because position refers to the old list.
        DeviceItem item = returnStatus.repeaterList.get(position);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        list.add(item);
        // A new one-element list replaces the old one, so index 0 in the later steps is always the
        // tapped device.
        returnStatus.repeaterList = list;

        // device type 30: repeater
        if (item.type() == 30)
        {
            // Same passive-device count that IpcCountFragment.submitCount computes again, 0 when
            // passive_device is null.
            returnStatus.oldDeviceChannel = item.passive_device != null ? item.passive_device.size() : 0;
            startFragment(IpcCountFragment.newInstance(returnStatus), true);
        }
        else
            startFragment(com.cydedex.ui.devadd.steps.DeviceCountFragment.newInstance(returnStatus), true);
    }

}

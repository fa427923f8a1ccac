/*
 * Shows settings for a parent device and its sub-devices as swipeable tabs, with one
 * DeviceSettingFragment per page. It applies to devices where isNvr() holds or the type is 30, and
 * to device groups with members. onCreate reads the device, preferred channel and IPC flag from
 * the arguments. initViews sets the title and calls loadChannels, which queries the child devices,
 * fills channelItems sorted by channel and then calls setupPager. In multi-channel mode page 0
 * holds the parent, so each page index is one more than its channelItems index.
 */
package com.cydedex.ui.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydedex.R;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.manager.DeviceManager;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.Logger;
import com.cydedex.support.widget.pageslidetabview.PagerSlidingTabStrip;
import com.cydedex.ui.activity.StandardActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceSettingChannelFragment extends BaseFragment {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ChannelPagerAdapter adapter;

    /**
     * The parent device whose sub-devices become pages; onMessage replaces it when an update
     * arrives for the same physical_id.
     */
    private DeviceItem deviceItem;
    /**
     * Child pages in ascending channel order; each query result clears and refills it, and update
     * paths swap the device inside an entry without reordering.
     */
    private List<ChannelEntry> channelItems = new ArrayList<>();

    /**
     * Preferred channel number from the arguments, used to pick the starting page; in this class
     * it is assigned only in onCreate, because the variable at the group branch of loadChannels is
     * a separate local.
     */
    private int selectedChannel;
    /**
     * When true, setupPager always opens page 0 and ignores selectedChannel.
     */
    private boolean isIpc = false;


    /**
     * Orders entries by channel number ascending, so in multi-channel mode channels 3, 0, 1 become
     * pages 1, 2, 3 showing channels 0, 1, 3.
     */
    public class ChannelComparator implements Comparator<ChannelEntry> {

        @Override
        public int compare(ChannelEntry lhs, ChannelEntry rhs) {
            return (Integer.valueOf(lhs.channel)).compareTo(Integer.valueOf(rhs.channel));
        }

    }

    /**
     * Pairs a child device with the channel number used for sorting, page lookup and the tab
     * label.
     */
    private class ChannelEntry {
        DeviceItem device;
        int channel;

        public ChannelEntry(DeviceItem device, int channel) {
            this.device = device;
            this.channel = channel;
        }
    }

    /**
     * Builds pages on demand from channelItems; in multi-channel mode it adds a leading page for
     * the parent device.
     */
    private class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // With three entries this returns 4 in multi-channel mode and 3 for a group.
            if (channelItems == null)
                return 1;
            if (isMultiChannel())
                return channelItems.size() + 1;
            else
                return channelItems.size();
        }


        @Override
        public Fragment getItem(int position) {
            if (isMultiChannel()) {
                if (position == 0)
                {
                    // The third flag passed for channel pages is true and false for the parent
                    // page; the other flags stay false in every branch.
                    return DeviceSettingFragment.newInstance(deviceItem.physical_id, false, false, false);
                } else {
                    return DeviceSettingFragment.newInstance(channelItems.get(position - 1).device.physical_id, false, true, false);
                }
            } else {
                return DeviceSettingFragment.newInstance(channelItems.get(position).device.physical_id, false, false, false);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (isMultiChannel()) {
                if (position == 0)
                {
                    return deviceItem.getDeviceName();
                }

                ChannelEntry entry = channelItems.get(position - 1);
                if (entry != null) {
                    // channel labels are shown one-based with two digits
                    return (entry.channel >= 9 ? "CH": "CH0") + String.valueOf(entry.channel + 1) + "(" + entry.device.device_name + ")";
                }
                // Falls back to the parent's name when the list holds a null entry.
                return deviceItem.getDeviceName();
            } else {
                ChannelEntry entry = channelItems.get(position);
                if (entry != null)
                {
                    // Channel 0 gives "CH01", channel 8 gives "CH09", and channel 9 gives "CH10",
                    // because from 9 onward the one-based number already has two digits.
                    return (entry.channel >= 9 ? "CH": "CH0") + String.valueOf(entry.channel + 1) + "(" + entry.device.device_name + ")";
                }
                return deviceItem.getDeviceName();
            }
        }
    }


     /**
      * Maps selectedChannel to a page index. For example, entries with channels 0, 2, 5 and
      * selectedChannel 2 give list index 1, which becomes page 2 in multi-channel mode. An absent
      * channel or an empty list gives page 0.
      */
     private int getSelectedIndex() {
        int selectedIndex = findChannelIndex(selectedChannel);
        if (selectedIndex == -1)
        {
            selectedIndex = 0;
        } else {
            if (isMultiChannel()) {
                selectedIndex += 1;
            }
        }
        return selectedIndex;
     }

     /**
      * Multi-channel mode decides page layout everywhere in this class, including counts, titles,
      * page creation and menu handling.
      */
     private boolean isMultiChannel() {
         return deviceItem.isNvr()||deviceItem.type()==30;
     }

    /**
     * Runs on the first load and after every reload. The adapter is created once and afterwards
     * only notified. Tabs stretch to fill the width only while there are at most 4 pages.
     */
    private void setupPager()
    {
        // The page is chosen before the adapter is created or notified, so it reflects the
        // channelItems that were just loaded.
        Logger.trace();
        int selectedIndex = getSelectedIndex();
        if (adapter == null)
        {
            adapter = new ChannelPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            // The adapter is attached to the pager before the tab strip is bound to that pager.
            tabStrip.setShouldExpand(adapter.getCount() > 4 ? false : true);
            tabStrip.setViewPager(viewPager);
        } else {
            tabStrip.setShouldExpand(adapter.getCount() > 4 ? false : true);
            // On reload the existing adapter and the tab strip are both notified so page count and
            // labels follow the refilled channelItems.
            adapter.notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
        }

        if(isIpc){
            viewPager.setCurrentItem(0);
        }else{
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    /**
     * Linear search returning the list index of the first entry with the given channel, or -1 when
     * the list is empty or has no match.
     */
    protected int findChannelIndex(int channel)
    {
        if (CommonUtils.isEmpty(channelItems)) {
            return -1;
        }
        int index = 0;
        for (; index < channelItems.size(); ++index)
        {
            if (channelItems.get(index).channel == channel)
                break;
        }

        if (index >= channelItems.size())
            return -1;

        return index;
    }


    /**
     * Collects the IDs of child devices and queries them asynchronously; the result replaces
     * channelItems and rebuilds the pager. With no IDs, for example a plain device or a parent
     * without passive devices, setupPager runs at once with the current list.
     */
    protected void loadChannels() {
        List<String> deviceids = new ArrayList<String>();

        if (isMultiChannel()) {
            for (int i = 0; deviceItem.passive_device != null && i < deviceItem.passive_device.size(); ++i) {
                deviceids.add(deviceItem.passive_device.get(i).physical_id);
            }
        } else {
            if (deviceItem.isGroup() && !CommonUtils.isEmpty(deviceItem.members)) {
                for (int i = 0; i < deviceItem.members.size(); ++i)
                    deviceids.add(deviceItem.members.get(i));
            }
        }

        if (deviceids.size() > 0) {
            DeviceManager.getInstance().queryDevices(deviceids, new DeviceManager.DeviceListCallback() {
                @Override
                public void onResult(List<DeviceItem> items) {
                    Logger.trace();
                    // Clearing first keeps a repeated reload, such as one triggered by onMessage,
                    // from adding duplicate pages.
                    channelItems.clear();
                    if (isMultiChannel()) {
                        for (int i = 0; i < items.size(); ++i) {
                            DeviceItem device = items.get(i);
                            for (int j = 0; j < deviceItem.passive_device.size(); ++j) {
                                AccessItem accessItem = deviceItem.passive_device.get(j);
                                // A queried device becomes a page only if its physical_id matches
                                // one of the parent's passive devices, taking the first match.
                                if (device.physical_id.equals(accessItem.physical_id)) {
                                    if(deviceItem.type() == 30){
                                        // For type 30 the channel comes from the child device
                                        // itself; otherwise it comes from the parent's access
                                        // entry.
                                        channelItems.add(new ChannelEntry(device,device.channel_id));
                                    }else{
                                        channelItems.add(new ChannelEntry(device, accessItem.channel_id));
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        if (deviceItem.isGroup()) {
                            // Groups have no channel numbers, so members found in the query get 0,
                            // 1, 2 in member-list order. Members missing from the result are
                            // skipped without leaving a gap.
                            int selectedChannel = 0;
                            for (int i = 0; i < deviceItem.members.size(); ++i) {
                                for (int j = 0; j < items.size(); ++j) {
                                    if (items.get(j).physical_id.equals(deviceItem.members.get(i))) {
                                        channelItems.add(new ChannelEntry(items.get(j), selectedChannel++));
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Sorting puts multi-channel entries in channel order whatever order the query
                    // returned them in.
                    Collections.sort(channelItems, new ChannelComparator());
                    setupPager();
                }
            });
        } else {
            setupPager();
        }
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_device_setting_nvr, null);
    }

    @Override
    protected void initViews() {
        // The callback only overwrites the stored name; nothing here sets the title again from it.
        DeviceManager.getInstance().getDeviceById(deviceItem.physical_id, new DeviceManager.DeviceItemCallback() {

            @Override
            public void onResult(DeviceItem item) {
                if (item != null) {
                    deviceItem.device_name = item.device_name;
                }
            }
        });

        // Types 30, 1 and 65535 get a fixed settings title; all others show the device's own name.
        if(deviceItem.type() == 30 || deviceItem.type() == 1 ||
                deviceItem.type() == 65535){
            setTitle(R.string.txt_device_set);
        }else{
            setTitle(deviceItem.getDeviceName());
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // Pager views must be found before loading, because the query callback, or the direct
        // branch, calls setupPager, which uses them.
        loadChannels();
    }

    @Override
    protected boolean isTitleBarHidden() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onMessage(EventMessage message) {
        // Only messages with what == 8 carrying a DeviceItem are handled. An update for the parent
        // replaces it and reloads all channels. An update for a child only swaps that entry's
        // device and refreshes the tab labels.
        if (message.what == 8) {
            if (message.obj != null) {
                String physical_id = ((DeviceItem) message.obj).physical_id;
                if (deviceItem.physical_id.equals(physical_id)) {
                    deviceItem = (DeviceItem) message.obj;
                    loadChannels();
                } else {
                    // The entry for selectedChannel is checked first; otherwise the full list is
                    // scanned for the first entry with the same physical_id.
                    if (findChannelIndex(selectedChannel) >= 0 && channelItems.get(findChannelIndex(selectedChannel)).device.physical_id.equals(physical_id)) {
                        channelItems.get(findChannelIndex(selectedChannel)).device = (DeviceItem) message.obj;
                        tabStrip.notifyDataSetChanged();
                    } else {
                        if (CommonUtils.isEmpty(channelItems))
                            return;

                        for (int i = 0; i < channelItems.size(); ++i) {
                            if (channelItems.get(i).device.physical_id.equals(physical_id)) {
                                channelItems.get(i).device = (DeviceItem) message.obj;
                                tabStrip.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        deviceItem = (DeviceItem) serializeFromArguments("device_item");
        selectedChannel = intFromArguments("extra_selected_channel", 0);
        isIpc = booleanFromArguments("extra_boolean_ipc",false);
        // For type 30 the requested channel is also written into the device, which is later handed
        // to the child pages and the general settings screen.
        if(deviceItem.type() == 30){
            deviceItem.channel_id = selectedChannel;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu item 5 opens general settings, is always shown as an action, and is made visible
        // again in onPrepareOptionsMenu.
        MenuItem item = menu.add(Menu.NONE, 5, Menu.NONE,
                getString(com.cydedex.R.string.txt_title_device_setting_general));
        item.setIcon(com.cydedex.R.drawable.menu_icon_device_setting_general);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 5) {
            Intent intent = new Intent(context, StandardActivity.class);
            intent.putExtra("extra_fragment", DeviceGeneralFragment.class);
            // The target device depends on the current page. Page 0 in multi-channel mode is the
            // parent, with passive set to false. Later pages use entry position - 1, with passive
            // set to true and hub type 1. Group pages pass the member device and the group ID.
            int position = viewPager.getCurrentItem();
            if (isMultiChannel()) {
                if (position == 0) {
                    intent.putExtra("device_item", deviceItem);
                    intent.putExtra("extra_is_passive_device", false);
                    startActivity(intent);
                }
                else if (channelItems != null) {
                    // The bounds check skips the launch when the tab selected is beyond the loaded
                    // entries.
                    if(channelItems.size() > 0 && position - 1 < channelItems.size()){
                        ChannelEntry chInfo = channelItems.get(position - 1);
                        if (chInfo != null) {
                            intent.putExtra("device_item", chInfo.device);
                            intent.putExtra("extra_is_passive_device", true);
                            intent.putExtra("extra_hub_device_type",1);
                            startActivity(intent);
                        }
                    }
                }
            } else {
                if (deviceItem.isGroup() && position < channelItems.size()) {
                    ChannelEntry chInfo = channelItems.get(position);
                    if (chInfo != null) {
                        intent.putExtra("device_item", chInfo.device);
                        intent.putExtra("extra_group_id", deviceItem.physical_id);
                        startActivity(intent);
                    }

                }
            }
            // The click is consumed even when no activity is started, as for a device that is
            // neither multi-channel nor a group.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(5).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Nothing is refreshed when no entries are loaded.
        if(channelItems.size() == 0){
            return;
        }
        ArrayList<String> deviceids = new ArrayList<String>();
        for(ChannelEntry entry : channelItems){
            deviceids.add(entry.device.physical_id);
        }

        DeviceManager.getInstance().queryDevices(deviceids, new DeviceManager.DeviceListCallback() {
            @Override
            public void onResult(List<DeviceItem> items) {
                for(int i = 0;i < items.size();i++){
                    for(ChannelEntry entry : channelItems){
                        // Only names that differ from the stored one are copied in, and only then
                        // is a tab refresh posted. The new Handler uses the looper of the thread
                        // running this callback.
                        if(entry.device.physical_id.contentEquals(items.get(i).physical_id) &&!entry.device.getDeviceName().contentEquals(items.get(i).getDeviceName())){
                            entry.device.device_name = items.get(i).getDeviceName();
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    tabStrip.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}

/*
 * Opens DeviceSettingChannelFragment for a four-channel recorder whose passive_device array binds
 * cam-a to channel 1 and cam-b to channel 2, with extra_selected_channel set to 2. The pager is
 * expected to hold three pages and start on index 2, whose title pairs CH03 with cam-b's name. The
 * test then toggles the first switch on that page and checks that the cloud changed cam-b only.
 * Finally it posts the renamed item on EventBus and waits for the tab title to follow.
 */
package com.cydedex.ui.devset;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.ui.activity.StandardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Multi-channel pager: a recorder with two cameras on channels 1 and 2, opened on channel 2;
 * that channel's motion switch set in the cloud, and its renaming shown on its tab.
 */
public class ChannelPagerTest extends DevsetTest {

    @Test
    public void channelSettingIsKeptAndItsTabFollowsRenames() throws Exception {
        // Both cameras share these fields; capacity_setting_switch names motion_trace, so the
        // page's first switch acts on that field.
        Object[] camera = {"device_type", 15, "capacity_setting_switch", "motion_trace",
                "capacity_setting_switch_status", "0", "capacity_setting_item", "0"};
        signIn(device("nvr-1", "Recorder", "device_type", 1, "channel_num", 4, "passive_device", new JSONArray()
                        .put(new JSONObject().put("physical_id", "cam-a").put("channel_id", 1))
                        .put(new JSONObject().put("physical_id", "cam-b").put("channel_id", 2))),
                device("cam-a", "Porch", camera), device("cam-b", "Garden", camera));
        StandardActivity host = open(StandardActivity.class, page(DeviceSettingChannelFragment.class)
                .putExtra("device_item", item("nvr-1")).putExtra("extra_selected_channel", 2));
        ViewPager pager = host.findViewById(R.id.view_pager);
        // The adapter is awaited before its count is read, since it may not be set yet when the
        // activity opens.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(2, pager.getCurrentItem());
        // Page 2 is channel 2 and is titled CH03, with the camera's name in brackets.
        assertEquals("CH03(Garden)", pager.getAdapter().getPageTitle(2).toString());

        // the shown channel's page: its motion switch
        DeviceSettingFragment channel = (DeviceSettingFragment) pager.getAdapter().instantiateItem(pager, 2);
        // instantiateItem returns the fragment the pager already holds for that position; its
        // switch grid fills in later, hence the wait.
        waitFor(() -> channel.switchContainer != null && channel.switchContainer.getAdapter() != null);
        GridView switches = channel.switchContainer;
        assertEquals("cam-b", channel.deviceItem.physical_id);
        switches.getAdapter().getView(0, null, switches).performClick();
        waitFor(() -> devices.device("cam-b").optInt("motion_trace") == 1);
        // cam-a keeps 0, so the switch reached only the shown channel's camera.
        assertEquals(0, devices.device("cam-a").optInt("motion_trace"));

        // the channel renamed, as the name page tells the open pages
        DeviceItem renamed = item("cam-b");
        renamed.device_name = "Shed";
        // The message carries cam-b's item with the new name; the tab at index 2 must retitle to
        // CH03(Shed).
        EventBus.post(new EventMessage(8, renamed));
        waitFor(() -> "CH03(Shed)".equals(pager.getAdapter().getPageTitle(2).toString()));
    }
}

package com.cydedex.ui.media.multichannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cydedex.CloudTest;
import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.support.widget.playview.AbsPlayView;
import com.cydedex.ui.media.CameraPlayActivity;
import com.cydedex.ui.media.snapshot.MediaLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Multi-camera live view: from a recorder's player to its four channels at once, one row of
 * controls, a slot picked by its picture for single screen.
 */
public class MultiCameraTest extends CloudTest {

    @Test
    public void fourChannelsPlayAtOnce() {
        DeviceItem nvr = new DeviceItem();
        nvr.physical_id = "NVR1";
        nvr.device_name = "Yard";
        nvr.device_type = 1;
        nvr.device_online = 1;
        nvr.channel_num = 4;
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MediaLauncher.launch(list, nvr, 0, 0, 0L);
        CameraPlayActivity player = open(CameraPlayActivity.class, nextStarted(list));
        player.findViewById(R.id.item_multi_screen).performClick();
        Intent intent = nextStarted(player);
        assertEquals(MultiCameraPlayActivity.class.getName(), intent.getComponent().getClassName());

        MultiCameraPlayActivity page = open(MultiCameraPlayActivity.class, intent);
        settle();
        int[] slots = {R.id.fl_play_1, R.id.fl_play_2, R.id.fl_play_3, R.id.fl_play_4};
        for (int slot : slots) {
            AbsPlayView view = page.findViewById(slot).findViewById(R.id.yuv_player_view);
            assertNotNull(view);
            waitFor(() -> view.getSnapBitmap(-1, -1) != null);
        }

        // a slot's own channel: a slot plays its own picture
        MultiCameraLiveFragment multi = (MultiCameraLiveFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        assertNotNull(multi);
        for (int i = 0; i < 4; i++) {
            ChannelLiveFragment slot = (ChannelLiveFragment) multi.getChildFragmentManager().findFragmentById(slots[i]);
            assertEquals(i, slot.getChannel());
        }
        // a tap on slot 3's picture selects it: single screen opens channel 3
        page.findViewById(R.id.fl_play_4).findViewById(R.id.yuv_player_view).performClick();
        // one row of controls in portrait
        assertEquals(View.VISIBLE, page.findViewById(R.id.camera_media_view_port).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.camera_media_view_land).getVisibility());
        page.findViewById(R.id.item_single_screen).performClick();
        assertEquals(3, nextStarted(page).getIntExtra("channel", -1));
    }
}

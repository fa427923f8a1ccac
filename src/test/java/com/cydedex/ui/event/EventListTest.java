package com.cydedex.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cydedex.CloudTest;
import com.cydedex.R;
import com.cydedex.data.AlarmItem;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.stubs.server.DeviceRoutes;
import com.cydedex.stubs.server.MediaRoutes;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.widget.playview.VideoViewEx;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.event.detail.alarm.AlarmDetailPlayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J63 events: the cloud's alarms listed, one's clip saved, one's video played. */
public class EventListTest extends CloudTest {

    @Test
    public void alarmsListedAndClipPlayed() throws Exception {
        CloudServer.Account a = signIn("eve@example.com", "secret12");
        DeviceRoutes.of(cloud).addDevice(a, new JSONObject().put("physical_id", "CAM8").put("device_name", "Gate"));
        long now = System.currentTimeMillis() / 1000;
        String clip = "http://127.0.0.1:18321/clip/B1.mp4";
        cloud.settings.alarms("CAM8").put(new JSONObject().put("id", "B1").put("from_id", "CAM8").put("create_time", now - 60)
                .put("cloud_playback", 1).put("moving_object", "People").put("video_file_url", clip));
        cloud.settings.alarms("CAM8").put(new JSONObject().put("id", "B2").put("from_id", "CAM8").put("create_time", now - 30)
                .put("cloud_playback", 0).put("video_file_url", clip));
        cloud.settings.alarms("CAM8").put(new JSONObject().put("id", "B0").put("from_id", "CAM8")
                .put("create_time", now - 30 * 24 * 3600).put("video_file_url", clip));
        MediaRoutes.of(cloud).clips.put("B1.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardActivity.class)
                .putExtra("extra_fragment", EventListFragment.class);
        StandardActivity screen = open(StandardActivity.class, intent);
        ListView rows = screen.findViewById(R.id.list_view);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("B1", ((AlarmItem) rows.getAdapter().getItem(0)).id);
        rows.layout(0, 0, 480, 800);
        settle();
        waitFor(() -> "People - Gate".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_alarm_type)).getText().toString()));

        // the clip saved on the phone
        rows.getChildAt(0).findViewById(R.id.iv_alert_download).performClick();
        File saved = new File(FileUtil.getLocalPath(clip));
        waitFor(saved::exists);
        assertEquals(8, saved.length());

        // a row opens the alarm's video, played from the phone's copy
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent next = nextStarted(screen);
        assertEquals(AlarmDetailPlayActivity.class.getName(), next.getComponent().getClassName());
        AlarmDetailPlayActivity detail = open(AlarmDetailPlayActivity.class, next);
        VideoViewEx video = detail.findViewById(R.id.video_view);
        assertEquals(saved.getPath(), shadowOf(video).getVideoPath());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}

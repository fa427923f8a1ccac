/*
 * Lists the cloud's alarms on the events page, for the whole account or for one camera, and
 * follows a tapped row through to saving its clip, playing it and deleting it. Alarms are put
 * straight into the cloud's settings with create_time in seconds, measured against the current
 * time. Each step reuses the row highlighted by the tap, so the save and delete steps depend on
 * the tap coming first.
 */
package com.cydedex.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Events: the cloud's alarms listed newest first (all the account's, or one camera's), a tapped
 * row highlighted with its save and delete, its clip saved, its video played, the alarm deleted.
 */
public class EventListTest extends CloudTest {

    /**
     * Without extra_hub_physical_id, the page lists the alarms of every device on the account.
     */
    private static Intent events() {
        return new Intent(RuntimeEnvironment.getApplication(), StandardActivity.class)
                .putExtra("extra_fragment", EventListFragment.class);
    }

    /**
     * Reads the id of the alarm the adapter holds at that position.
     */
    private static String id(ListView rows, int position) {
        return ((AlarmItem) rows.getAdapter().getItem(position)).id;
    }

    @Test
    public void alarmsListedAndClipPlayed() throws Exception {
        CloudServer.Account a = signIn("eve@example.com", "secret12");
        DeviceRoutes.of(cloud).addDevice(a, new JSONObject().put("physical_id", "CAM8").put("device_name", "Gate"));
        DeviceRoutes.of(cloud).addDevice(a, new JSONObject().put("physical_id", "CAM9").put("device_name", "Yard"));
        // create_time values are in seconds, so the clock is divided by 1000 to match.
        long now = System.currentTimeMillis() / 1000;
        String clip = "http://127.0.0.1:18321/clip/B1.mp4";
        cloud.settings.alarms("CAM8").put(new JSONObject().put("id", "B1").put("from_id", "CAM8").put("create_time", now - 60)
                .put("cloud_playback", 1).put("moving_object", "People").put("video_file_url", clip));
        cloud.settings.alarms("CAM8").put(new JSONObject().put("id", "B2").put("from_id", "CAM8").put("create_time", now - 30)
                .put("cloud_playback", 0).put("video_file_url", clip));
        // B0 is 30 days old, outside the week the events tab shows.
        cloud.settings.alarms("CAM8").put(new JSONObject().put("id", "B0").put("from_id", "CAM8")
                .put("create_time", now - 30 * 24 * 3600).put("video_file_url", clip));
        cloud.settings.alarms("CAM9").put(new JSONObject().put("id", "C1").put("from_id", "CAM9").put("create_time", now - 90)
                .put("cloud_playback", 1).put("video_file_url", clip));
        // The clip served is 8 bytes, the size the saved file is checked against.
        MediaRoutes.of(cloud).clips.put("B1.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});

        // the events tab: every device's alarms of the week, newest first
        ListView all = open(StandardActivity.class, events()).findViewById(R.id.list_view);
        waitFor(() -> all.getAdapter() != null);
        assertEquals(3, all.getAdapter().getCount());
        // The order is by age: B2 at 30 s, B1 at 60 s and C1 at 90 s, with B0 left out.
        assertEquals("B2 B1 C1", id(all, 0) + " " + id(all, 1) + " " + id(all, 2));

        // a camera's row in the home list: that camera's alarms
        StandardActivity screen = open(StandardActivity.class, events().putExtra("extra_hub_physical_id", "CAM8"));
        ListView rows = screen.findViewById(R.id.list_view);
        waitFor(() -> rows.getAdapter() != null);
        // Filtering to CAM8 leaves B2 and B1, so B1 is at position 1.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("B1", id(rows, 1));
        // Laying the list out creates its row views, which getChildAt reads below.
        rows.layout(0, 0, 480, 800);
        settle();
        // The type text joins moving_object and the device name, as "People - Gate".
        waitFor(() -> "People - Gate".equals(((TextView) rows.getChildAt(1).findViewById(R.id.tv_alarm_type)).getText().toString()));

        // a tapped row opens the alarm's video, played from the phone's copy, and is highlighted
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent next = nextStarted(screen);
        assertEquals(AlarmDetailPlayActivity.class.getName(), next.getComponent().getClassName());
        settle();
        View row = rows.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_alert_download).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_alert_delete).getVisibility());
        // Only the tapped row shows delete, so row 0 keeps it hidden.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.ll_alert_delete).getVisibility());

        // its clip saved on the phone
        row.findViewById(R.id.iv_alert_download).performClick();
        File saved = new File(FileUtil.getLocalPath(clip));
        waitFor(saved::exists);
        // The saved copy must have the clip's full 8 bytes.
        assertEquals(8, saved.length());
        AlarmDetailPlayActivity detail = open(AlarmDetailPlayActivity.class, next);
        VideoViewEx video = detail.findViewById(R.id.video_view);
        // The detail page plays the saved file, started through the intent the tap produced.
        assertEquals(saved.getPath(), shadowOf(video).getVideoPath());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // and the alarm deleted on the cloud
        row.findViewById(R.id.ll_alert_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting drops the row, leaving only B2 on the page.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // On the cloud B2 and B0 remain, since B0 was never listed.
        assertEquals(2, cloud.settings.alarms("CAM8").length());
        assertEquals("B2", cloud.settings.alarms("CAM8").getJSONObject(0).getString("id"));
    }
}

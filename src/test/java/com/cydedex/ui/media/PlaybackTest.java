/*
 * Opens CameraPlayActivity in playback modes through MediaLauncher.launch, which takes the mode
 * and a start time in milliseconds. In mode 1, the card, the screen's fragment must be a
 * PlaybackFragment, frames arrive, and the timeline reaches the start second. In mode 2, the
 * cloud, the outcome depends on if_cvr: with 0 nothing plays, with 1 frames arrive.
 */
package com.cydedex.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cydedex.CloudTest;
import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.support.widget.playview.AbsPlayView;
import com.cydedex.ui.media.snapshot.MediaLauncher;
import com.cydedex.ui.media.view.CameraPlaybackTimeView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Playback on a timeline, of the card and, behind the cloud subscription, of the cloud. */
public class PlaybackTest extends CloudTest {

    private CameraPlayActivity openPlayback(DeviceItem item, int mode, long start) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MediaLauncher.launch(list, item, 0, mode, start);
        return open(CameraPlayActivity.class, nextStarted(list));
    }

    @Test
    public void cardPlaybackFollowsTheTimeline() {
        DeviceItem item = CameraPlayTest.camera("CAM3");
        // The start is in milliseconds; the timeline check divides both sides by 1000, so
        // 1700000000000 becomes 1700000000 and differences below a second do not matter.
        long start = 1700000000000L;
        CameraPlayActivity screen = openPlayback(item, 1, start);
        assertTrue(screen.playFragment instanceof PlaybackFragment);
        AbsPlayView view = screen.findViewById(R.id.yuv_player_view);
        waitFor(() -> view.getSnapBitmap(-1, -1) != null && screen.player.getPlayState() == 3);
        CameraPlaybackTimeView time = screen.findViewById(R.id.playback_time_view);
        waitFor(() -> time.getTimeAxisView().getCurrTime() / 1000 >= start / 1000);
    }

    @Test
    public void cloudPlaybackNeedsTheSubscription() {
        DeviceItem item = CameraPlayTest.camera("CAM4");
        item.support_cvr = 1;
        item.if_cvr = 0;
        CameraPlayActivity screen = openPlayback(item, 2, 1700000000000L);
        AbsPlayView view = screen.findViewById(R.id.yuv_player_view);
        // There is no event to wait for when nothing should start, so settle lets pending work run
        // before the asserts of play state 0 and no frame.
        settle();
        assertEquals(0, screen.player.getPlayState());
        assertNull(view.getSnapBitmap(-1, -1));

        // Apart from the id, the only change from the first case is if_cvr set to 1, so the frame
        // arriving here shows that cloud playback follows that flag.
        item = CameraPlayTest.camera("CAM5");
        item.support_cvr = 1;
        item.if_cvr = 1;
        CameraPlayActivity paid = openPlayback(item, 2, 1700000000000L);
        AbsPlayView paidView = paid.findViewById(R.id.yuv_player_view);
        waitFor(() -> paidView.getSnapBitmap(-1, -1) != null);
    }
}

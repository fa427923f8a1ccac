/*
 * Records a clip from the live camera player, then opens the gallery, plays that clip and takes a
 * snapshot of it. The live view and the gallery share one storage folder, so the test checks
 * progress by counting .zrec and .jpg files there and by polling the player's snapshot bitmap and
 * the fragment's play state.
 */
package com.cydedex.ui.settings.gallery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.cydedex.CloudTest;
import com.cydedex.R;
import com.cydedex.engine.VideoPlayer;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.widget.playview.AbsPlayView;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.event.browser.VideoBrowseFragment;
import com.cydedex.ui.media.CameraPlayActivity;
import com.cydedex.ui.media.CameraPlayTest;
import com.cydedex.ui.media.snapshot.MediaLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Browse saved snapshots and videos: a clip recorded live, played from the gallery, snapped. */
public class GalleryBrowseTest extends CloudTest {

    @Test
    public void savedClipPlaysAndSnaps() {
        // a clip recorded from live video, as the player saves it
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A bare Activity serves as the launcher, so nextStarted can pick up the intent
        // MediaLauncher starts for the camera.
        MediaLauncher.launch(list, CameraPlayTest.camera("CAM7"), 0, 0, 0L);
        CameraPlayActivity live = open(CameraPlayActivity.class, nextStarted(list));
        AbsPlayView liveView = live.findViewById(R.id.yuv_player_view);
        // Recording waits for the first decoded live frame, so the clip cannot start empty.
        waitFor(() -> liveView.getSnapBitmap(-1, -1) != null);
        File dir = new File(FileUtil.getStoragePath(GalleryFragment.GALLERY_PATH));
        live.findViewById(R.id.iv_record).performClick();
        // two seconds of frames (320 x 180, 10 a second)
        waitFor(() -> CameraPlayTest.list(dir, ".zrec") != null && CameraPlayTest.list(dir, ".zrec").length() > 20 * 320 * 180);
        live.findViewById(R.id.iv_record).performClick();
        // The second click stops the recording. Exactly one .zrec must remain.
        waitFor(() -> dir.list((d, n) -> n.endsWith(".zrec")).length == 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardActivity.class)
                .putExtra("extra_fragment", GalleryFragment.class);
        StandardActivity gallery = open(StandardActivity.class, intent);
        settle();
        ListView rows = gallery.findViewById(R.id.list_view);
        // One row, the clip just recorded. The item click passes a null view because the gallery
        // acts on the position alone.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        settle();
        StandardActivity page = gallery;
        VideoBrowseFragment fragment = (VideoBrowseFragment) page.getSupportFragmentManager()
                .findFragmentByTag(VideoBrowseFragment.class.getName());
        AbsPlayView view = page.findViewById(R.id.yuvplayer_view);
        // The end time is filled in once the clip is loaded. Only after that does the mark image
        // start playback, and the wait below needs a frame and play state 3.
        waitFor(() -> ((android.widget.TextView) page.findViewById(R.id.video_endtime)).length() > 0);
        page.findViewById(R.id.video_mark_image).performClick();
        waitFor(() -> view.getSnapBitmap(-1, -1) != null && fragment.getPlayState() == 3);

        fragment.takeSnapshot();
        // The snapshot is written to the same folder. The wait needs exactly one .jpg and that it
        // is not empty.
        waitFor(() -> dir.list((d, n) -> n.endsWith(".jpg")).length == 1
                && new File(dir, dir.list((d, n) -> n.endsWith(".jpg"))[0]).length() > 0);
        waitFor(() -> fragment.getPlayState() == 0);
    }
}

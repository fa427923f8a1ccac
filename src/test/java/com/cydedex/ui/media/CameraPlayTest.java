/*
 * Drives one camera's live screen the way the device list opens it, through MediaLauncher.launch,
 * and checks video, snapshot, clip and sound. camera builds a small online DeviceItem that other
 * tests in the package reuse. openLive launches that item from a bare Activity, checks that the
 * intent targets CameraPlayActivity, and opens it. The tests poll the play view's snapshot bitmap
 * and the player's states, and list finds the files the screen writes under the photo storage
 * path.
 */
package com.cydedex.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cydedex.CloudTest;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.widget.playview.AbsPlayView;
import com.cydedex.ui.media.snapshot.MediaLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Live video of one camera and snapshot, clip and sound, from the list's launch. */
public class CameraPlayTest extends CloudTest {

    /**
     * Only the id, the name, type 1 and online 1 are set; callers change fields such as
     * device_type or support_cvr afterwards.
     */
    public static DeviceItem camera(String id) {
        DeviceItem item = new DeviceItem();
        item.physical_id = id;
        item.device_name = "Porch";
        item.device_type = 1;
        item.device_online = 1;
        return item;
    }

    private CameraPlayActivity openLive(DeviceItem item) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // PlaybackTest passes the fourth argument as 1 or 2 with a start time; here it and the
        // start are 0.
        MediaLauncher.launch(list, item, 0, 0, 0L);
        Intent intent = nextStarted(list);
        assertEquals(CameraPlayActivity.class.getName(), intent.getComponent().getClassName());
        return open(CameraPlayActivity.class, intent);
    }

    @Test
    public void liveVideoReachesTheView() {
        CameraPlayActivity screen = openLive(camera("CAM1"));
        AbsPlayView view = screen.findViewById(com.cydedex.R.id.yuv_player_view);
        // A null bitmap means no frame has arrived yet. The first frame must be 320 wide, and a
        // tap on item_stream must switch the picture to width 640.
        waitFor(() -> view.getSnapBitmap(-1, -1) != null);
        assertEquals(320, view.getSnapBitmap(-1, -1).getWidth());
        screen.findViewById(com.cydedex.R.id.item_stream).performClick();
        waitFor(() -> view.getSnapBitmap(-1, -1).getWidth() == 640);
    }

    @Test
    public void snapshotClipAndSound() throws IOException {
        CameraPlayActivity screen = openLive(camera("CAM2"));
        AbsPlayView view = screen.findViewById(com.cydedex.R.id.yuv_player_view);
        // The wait covers play state 3 as well as a first frame, so the snapshot and record taps
        // below reach a player already in that state.
        waitFor(() -> view.getSnapBitmap(-1, -1) != null && screen.player.getPlayState() == 3);
        File photos = new File(FileUtil.getStoragePath("/isa/photo/"));

        screen.findViewById(com.cydedex.R.id.iv_snapshot).performClick();
        // list returns null until a .jpg exists, so the null check must come before length; a
        // zero-byte file does not count.
        waitFor(() -> list(photos, ".jpg") != null && list(photos, ".jpg").length() > 0);

        // The player is read once, so every later lambda polls the same instance.
        DevicePlayer player = screen.player;
        screen.findViewById(com.cydedex.R.id.iv_record).performClick();
        waitFor(() -> player.getRecordState() == 3);
        // 5 * 320 * 180 = 288000 bytes; the clip must grow past this before the second tap stops
        // recording.
        waitFor(() -> list(photos, ".zrec") != null && list(photos, ".zrec").length() > 5 * 320 * 180);
        screen.findViewById(com.cydedex.R.id.iv_record).performClick();
        waitFor(() -> player.getRecordState() == 0);
        // The clip is read only after the record state is back to 0, so the file checked is the
        // finished clip.
        File clip = list(photos, ".zrec");
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(clip)) {
            // read may return fewer bytes than asked for; asserting 4 makes sure the whole header
            // was read before it is compared.
            assertEquals(4, in.read(magic));
        }
        assertEquals("ZREC", new String(magic, "US-ASCII"));
        assertTrue(clip.length() > 5 * 320 * 180);

        screen.findViewById(com.cydedex.R.id.iv_sound).performClick();
        waitFor(() -> player.getAudioState() == 3);
        // with sound on the picture moves on
        Bitmap shown = view.getSnapBitmap(-1, -1);
        waitFor(() -> !shown.sameAs(view.getSnapBitmap(-1, -1)));
        screen.findViewById(com.cydedex.R.id.iv_sound).performClick();
        waitFor(() -> player.getAudioState() == 0);
    }

    /**
     * Returns the first file whose name ends with suffix, or null when the directory is missing,
     * unreadable or has no match. File.listFiles gives no order, so when several files match, any
     * one of them may be returned.
     */
    public static File list(File dir, String suffix) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        return files == null || files.length == 0 ? null : files[0];
    }
}

/*
 * Drives face registration from the local-picture screen by drawing a simple face into the photo
 * path and choosing it through the picture sheet and the photo picker. The picture then goes
 * through the crop page, the test waits for detection to turn Next on, and Next opens the naming
 * page. pick must hand each result back with receiveResult, first the picker's and then the crop
 * page's, to the activity that started them. The first test checks the camera's output URI,
 * registers a person, checks the stored photo's size and then attaches a second picture to that
 * same person. The second test shows that a blank picture picked after a good one flips the
 * detection text to failure.
 */
package com.cydedex.ui.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import com.cydedex.CloudTest;
import com.cydedex.R;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.widget.photopicker.PhotoPickerActivity;
import com.cydedex.ui.activity.StandardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/**
 * Registers a face from a picture on the phone under a new name, then adds a second picture
 * to that person; the app's own detector finds the faces the test draws.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceRegisterTest extends CloudTest {

    /** A picture in the phone's gallery, 400 x 300: a face whose eyes are 60 px apart at y 140. */
    private static File face(String name, int shade) throws Exception {
        // The shade is taken off green and blue so that two calls give different pictures: shade 0
        // gives rgb(230, 190, 160) and shade 20 gives rgb(230, 170, 140).
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 190 - shade, 160 - shade));
        // The oval spans x 130 to 270 and y 60 to 260, a 140 x 200 head centred at (200, 160), so
        // both eyes at x 170 and x 230 fall inside it.
        canvas.drawOval(130, 60, 270, 260, paint);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(170, 140, 8, paint);
        canvas.drawCircle(230, 140, 8, paint);
        File file = new File(FileUtil.getPhotoPath(name));
        // Creates the photo folder so the save has somewhere to write; later pictures saved under
        // the same path rely on this.
        file.getParentFile().mkdirs();
        // The picture is saved as a JPEG at quality 90, and its 400 x 300 size is what the first
        // test later expects the cloud to keep.
        CommonUtils.saveBitmap(file, picture, Bitmap.CompressFormat.JPEG, 90);
        return file;
    }

    /** The picture picked from the gallery and cut; the face found, Next opens the naming page. */
    private StandardActivity pickAndName(FaceRegisterLocalActivity local, File file) {
        pick(local, file);

        // Next is turned on only after detection has finished, so the result text is read after
        // the wait rather than before it.
        waitFor(() -> local.findViewById(R.id.btn_next).isEnabled());
        assertEquals(local.getString(R.string.txt_face_detection_ok),
                ((android.widget.TextView) local.findViewById(R.id.tv_detection_result)).getText().toString());
        local.findViewById(R.id.btn_next).performClick();
        // Next starts a StandardActivity, the naming page, which is built here from the intent it
        // queued.
        return open(StandardActivity.class, nextStarted(local));
    }

    /** The picture picked from the gallery and cut on its crop page. */
    private void pick(FaceRegisterLocalActivity local, File file) {
        local.findViewById(R.id.iv_add).performClick();
        settle();
        // The sheet is looked up by its tag after settle() has let the fragment transaction
        // commit, and its dialog holds the item views.
        DialogFragment sheet = (DialogFragment) local.getSupportFragmentManager().findFragmentByTag("FacePictureSelectFragment");
        sheet.getDialog().findViewById(R.id.item_select_picture).performClick();
        settle();
        // the photo picker: the user taps the picture
        Intent pick = nextStarted(local);
        // The picker must be the first screen queued after the sheet's item is clicked.
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(file.getPath());
        // The picker's reply carries a list of paths under "result"; here it holds one path, the
        // drawn picture.
        shadowOf(local).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", chosen));

        // the picture's crop page scales it to 300 px high
        Intent crop = nextStarted(local);
        // The crop page runs as its own activity, built from the intent that the local screen
        // started.
        FaceRegisterLocalCutActivity cut = open(FaceRegisterLocalCutActivity.class, crop);
        cut.findViewById(R.id.tv_complete).performClick();
        assertTrue(cut.isFinishing());
        // The crop page's result code and data are passed back to the local screen as the answer
        // to the crop request, because each screen here is opened separately.
        shadowOf(local).receiveResult(crop, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
    }

    @Test
    public void registersPictureUnderNewName() throws Exception {
        // The account's userId later keys the stored list of people.
        CloudServer.Account account = signIn("eve@example.com", "secret12");
        FaceRegisterLocalActivity local = open(FaceRegisterLocalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FaceRegisterLocalActivity.class));

        // "Take a photo": the camera app gets a content URI to write the photo to
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Registers a camera activity for ACTION_IMAGE_CAPTURE so that the capture intent resolves
        // when "Take a photo" is tapped.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        local.findViewById(R.id.iv_add).performClick();
        settle();
        ((DialogFragment) local.getSupportFragmentManager().findFragmentByTag("FacePictureSelectFragment"))
                .getDialog().findViewById(R.id.item_take_photo).performClick();
        settle();
        Intent shot = nextStarted(local);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera gets its write target under EXTRA_OUTPUT, and the test requires it to be a
        // content URI from the app's provider authority.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("iSA.common.provider", output.getAuthority());

        // No camera result is returned; the sheet is opened again by pickAndName and the gallery
        // picture is used instead.
        StandardActivity page = pickAndName(local, face("gallery", 0));
        // Waits for the naming page's request for the existing people before typing, so the name
        // is entered on a loaded page.
        waitFor(() -> cloud.received.containsKey("/face/list"));
        type(page.findViewById(R.id.face_register_name), R.id.face_register_name, "Alice");
        page.findViewById(R.id.tv_face_register_select_complete).performClick();
        waitFor(page::isFinishing);

        // The list stored for this user must now hold exactly one person.
        JSONArray people = cloud.settings.list("/face/list", account.userId);
        assertEquals(1, people.length());
        JSONObject alice = people.getJSONObject(0);
        assertEquals("Alice", alice.getString("name"));
        // Each entry in "faces" is a key into the cloud's photo map.
        byte[] kept = cloud.settings.photos.get(alice.getJSONArray("faces").getString(0));
        Bitmap stored = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        // The face picture is already 300 px high, so scaling it to 300 px keeps a factor of 1 and
        // the stored photo stays 400 x 300.
        assertEquals(400, stored.getWidth());
        assertEquals(300, stored.getHeight());

        // a second picture, added to Alice: the page closes on the cloud's outcome
        FaceRegisterLocalActivity again = open(FaceRegisterLocalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FaceRegisterLocalActivity.class));
        // Shade 20 draws a second picture that differs from the first.
        StandardActivity second = pickAndName(again, face("gallery2", 20));
        GridView known = second.findViewById(R.id.gv_face_name);
        // The grid of known names gets its adapter once the person list has arrived.
        waitFor(() -> known.getAdapter() != null);
        // Row 0 is Alice, the only stored person; clicking it picks her instead of typing a new
        // name.
        known.getAdapter().getView(0, null, known).performClick();
        second.findViewById(R.id.tv_face_register_select_complete).performClick();
        waitFor(second::isFinishing);
        // Reads "faces" from the entry fetched before the second registration and expects it to
        // list two pictures now.
        assertEquals(2, alice.getJSONArray("faces").length());
    }

    @Test
    public void pictureWithoutFaceTurnsNextOff() throws Exception {
        signIn("eve@example.com", "secret12");
        FaceRegisterLocalActivity local = open(FaceRegisterLocalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FaceRegisterLocalActivity.class));
        // A good face is picked first so that Next starts out on; the later check then shows that
        // the blank picture turned it off.
        pick(local, face("gallery", 0));
        waitFor(() -> local.findViewById(R.id.btn_next).isEnabled());

        // then a picture with no face in it
        Bitmap wall = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(wall).drawColor(Color.WHITE);
        // No mkdirs is needed here, because face("gallery") has already created the photo folder.
        File blank = new File(FileUtil.getPhotoPath("blank"));
        CommonUtils.saveBitmap(blank, wall, Bitmap.CompressFormat.JPEG, 90);
        pick(local, blank);
        // Waits on the failure text instead of on Next, since Next was already on from the first
        // picture.
        waitFor(() -> local.getString(R.string.txt_face_detection_fail).equals(
                ((android.widget.TextView) local.findViewById(R.id.tv_detection_result)).getText().toString()));
        assertFalse(local.findViewById(R.id.btn_next).isEnabled());
    }
}

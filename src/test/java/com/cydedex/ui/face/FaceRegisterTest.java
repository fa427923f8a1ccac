package com.cydedex.ui.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.FaceDetector;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

/** J56 registers a face from a picture on the phone under a new name. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceRegisterTest.DrawnFaceDetector.class)
public class FaceRegisterTest extends CloudTest {

    /**
     * Robolectric's FaceDetector has no native detector (it finds nothing), so this one reports the
     * face the test drew: eyes 60 px apart, their midpoint at (200, 140).
     */
    @Implements(FaceDetector.class)
    public static class DrawnFaceDetector {
        @RealObject
        private FaceDetector real;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ReflectionHelpers.ClassParameter.from(FaceDetector.class, real));
            ReflectionHelpers.setField(face, "mConfidence", 0.5f);
            ReflectionHelpers.setField(face, "mMidPointX", 200f);
            ReflectionHelpers.setField(face, "mMidPointY", 140f);
            ReflectionHelpers.setField(face, "mEyesDist", 60f);
            faces[0] = face;
            return 1;
        }
    }

    @Test
    public void registersPictureUnderNewName() throws Exception {
        CloudServer.Account account = signIn("eve@example.com", "secret12");
        // a picture in the phone's gallery: a face, 400 x 300
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 190, 160));
        canvas.drawOval(130, 60, 270, 260, paint);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(170, 140, 8, paint);
        canvas.drawCircle(230, 140, 8, paint);
        File file = new File(FileUtil.getPhotoPath("gallery"));
        file.getParentFile().mkdirs();
        CommonUtils.saveBitmap(file, picture, Bitmap.CompressFormat.JPEG, 90);

        FaceRegisterLocalActivity local = open(FaceRegisterLocalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FaceRegisterLocalActivity.class));
        local.findViewById(R.id.iv_add).performClick();
        settle();
        DialogFragment sheet = (DialogFragment) local.getSupportFragmentManager().findFragmentByTag("FacePictureSelectFragment");
        sheet.getDialog().findViewById(R.id.item_select_picture).performClick();
        settle();
        // the photo picker: the user taps the picture
        Intent pick = nextStarted(local);
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(file.getPath());
        shadowOf(local).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", chosen));

        // the picture's crop page scales it to 300 px high
        Intent crop = nextStarted(local);
        FaceRegisterLocalCutActivity cut = open(FaceRegisterLocalCutActivity.class, crop);
        cut.findViewById(R.id.tv_complete).performClick();
        assertTrue(cut.isFinishing());
        shadowOf(local).receiveResult(crop, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());

        waitFor(() -> local.findViewById(R.id.btn_next).isEnabled());
        assertEquals(local.getString(R.string.txt_face_detection_ok),
                ((android.widget.TextView) local.findViewById(R.id.tv_detection_result)).getText().toString());
        local.findViewById(R.id.btn_next).performClick();
        Intent naming = nextStarted(local);
        StandardActivity page = open(StandardActivity.class, naming);
        waitFor(() -> cloud.received.containsKey("/face/list"));
        type(page.findViewById(R.id.face_register_name), R.id.face_register_name, "Alice");
        page.findViewById(R.id.tv_face_register_select_complete).performClick();
        waitFor(page::isFinishing);

        JSONArray people = cloud.settings.list("/face/list", account.userId);
        assertEquals(1, people.length());
        JSONObject alice = people.getJSONObject(0);
        assertEquals("Alice", alice.getString("name"));
        byte[] kept = cloud.settings.photos.get(alice.getJSONArray("faces").getString(0));
        Bitmap stored = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        assertEquals(400, stored.getWidth());
        assertEquals(300, stored.getHeight());

        shadowOf(local).receiveResult(naming, shadowOf(page).getResultCode(), null);
        assertTrue(local.isFinishing());
    }
}

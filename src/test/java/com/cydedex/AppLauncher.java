/*
 * Starts the app the way a launcher tap would, inside Robolectric. A CloudServer listens on port
 * 18321 for the whole run. The launcher activity is looked up from the manifest and built, then up
 * to ten screens the app starts are followed one after another. The last screen reached is laid
 * out at 720 by 1280, drawn into a bitmap and saved as a PNG. The server is stopped in a finally
 * block, so a failing step still frees the port.
 */
package com.cydedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.stubs.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The host's start of the app (README): the cloud stand-in on 127.0.0.1, then the manifest's
 * launcher activity under Robolectric; prints the screen reached and writes it to
 * target/app-start.png. Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // With the choreographer paused, frames run only when the looper clock is advanced, so an
        // endless animation on a started screen cannot keep idleFor from returning.
        ShadowChoreographer.setPaused(true);
        CloudServer cloud = new CloudServer(18321).start();
        // LAN searches reach the device stand-ins on this machine
        GlobalPrefs.putString("key_broadcast_address", "127.0.0.1");
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
            // Only the first matching launcher activity is used; if none is declared, get(0)
            // throws and the finally block still stops the server.
            List<ResolveInfo> launchers = ApplicationProvider.getApplicationContext().getPackageManager()
                    .queryIntentActivities(main, 0);
            main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class), main)
                    .setup().get();
            // follow the screens the app starts, as the system would
            for (int i = 0; i < 10; i++) {
                // Each round moves the main looper clock on by one second so that delayed starts
                // fire. The loop ends at the first round in which no new activity was started, or
                // after ten hops.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) break;
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            System.out.println("Reached screen: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            // EXACTLY specs force the decor view to 720 by 1280 whatever its own layout params
            // say, so it matches the bitmap and draw fills the whole image.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen drawn to " + png.getAbsolutePath());
        } finally {
            cloud.stop();
        }
    }
}

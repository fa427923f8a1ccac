package com.cydedex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cydedex.stubs.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the cloud stand-in on 127.0.0.1, at the port
 * R.raw.default_host names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {

    protected CloudServer cloud;
    private FileChannel portLock;

    @Before
    public void startCloud() throws Exception {
        // frames only when the clock moves, so a looping animation cannot hold the main thread
        ShadowChoreographer.setPaused(true);
        // one test at a time on this machine holds the port
        portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "cloud-18321.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        portLock.lock();
        cloud = new CloudServer(18321).start();
    }

    @After
    public void stopCloud() throws Exception {
        cloud.stop();
        portLock.close();
    }

    /** Runs the main thread until the condition holds (replies come from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app started, or null. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen an intent names, as the system would. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}

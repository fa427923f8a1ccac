package com.cydedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.cydedex.api.AccountApi;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.ResultCodes;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.support.util.ResourceUtils;
import com.cydedex.support.widget.InputEditTextView;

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
        // as the app's start does with nothing saved: the hosts of R.raw.default_host
        Context app = ApplicationProvider.getApplicationContext();
        DeviceModelUtil.setDefaultHost(ResourceUtils.readRawString(app, R.raw.default_host));
        // LAN searches reach the device stand-ins on this machine
        GlobalPrefs.putString("key_broadcast_address", "127.0.0.1");
    }

    @After
    public void stopCloud() throws Exception {
        cloud.stop();
        portLock.close();
    }

    /** Runs the main thread until the condition holds (replies come from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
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

    /** An account on the cloud stand-in, signed in on the app (the session saved as a login saves it). */
    protected CloudServer.Account signIn(String email, String password) {
        CloudServer.Account account = new CloudServer.Account();
        account.userId = cloud.newId(10);
        account.email = email;
        account.password = password;
        cloud.accounts.add(account);
        final int[] result = {Integer.MIN_VALUE};
        AccountApi.login(email, password, (code, json) -> result[0] = code);
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        assertEquals(ResultCodes.SUCCESS, result[0]);
        return account;
    }

    /** Types into an input field of the screen. */
    protected static void type(View root, int id, String text) {
        View field = root.findViewById(id);
        EditText edit = field instanceof InputEditTextView ? ((InputEditTextView) field).getEditText() : (EditText) field;
        edit.setText(text);
    }

    /** Runs the main thread a little (pending transactions and layout wait for the clock). */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

/*
 * Exercises MainActivity against the local CloudServer. Each test signs in an account through
 * AccountApi, seeds the server's devices, settings or Play purchases, and opens the screen through
 * openMain. It then waits on requests the server records or on screens the activity starts. count
 * reads the server's per-path request log under its lock, shownTab finds the visible fragment, and
 * route hands a push alarm in through onNewIntent. The controller field keeps the opened activity
 * so closeMain can take it through pause, stop and destroy, and can reset the test purchases after
 * every test.
 */
package com.cydedex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cydedex.AppActions;
import com.cydedex.CloudTest;
import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.data.PushAlarmInfo;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.support.util.ResourceUtils;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.stubs.server.DeviceRoutes;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.activity.WebActivity;
import com.cydedex.ui.devset.DeviceSettingFragment;
import com.cydedex.ui.discovery.DiscoveryFragment;
import com.cydedex.ui.event.EventListFragment;
import com.cydedex.ui.event.detail.alarm.AlarmDetailPlayActivity;
import com.cydedex.ui.homedevice.HomeDeviceFragment;
import com.cydedex.ui.login.StartActivity;
import com.cydedex.ui.media.CameraPlayActivity;
import com.cydedex.ui.media.DoorbellCameraPlayActivity;
import com.cydedex.ui.service.UpgradeService;
import com.cydedex.ui.settings.MeFragment;
import com.cydedex.data.AlarmItem;
import com.cydedex.data.device.DeviceItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The main screen, push-alarm routing, menu actions, forced upgrade, Play orders. */
public class MainScreenTest extends CloudTest {

    /**
     * Tab view ids in display order: index 0 home, 1 events, 2 discovery, 3 me, as
     * mainScreenTabsAndSessionStart checks against the fragment classes.
     */
    private static final int[] TABS = {R.id.riv_home, R.id.riv_event, R.id.riv_discovery, R.id.riv_me};

    /** An account on the stand-in, signed in on the phone. */
    public static CloudServer.Account signIn(CloudServer cloud) {
        // the hosts the app's start (Splash) takes from R.raw.default_host
        DeviceModelUtil.setDefaultHost(ResourceUtils.readRawString(RuntimeEnvironment.getApplication(), R.raw.default_host));
        // Registers the account straight in the server's list, then logs in through the app so the
        // session the app stores is the server's. The value -2 marks no answer yet, and only code
        // 0 passes.
        CloudServer.Account a = new CloudServer.Account();
        a.userId = "2000000002";
        a.email = "ann@example.com";
        a.password = "secret12";
        a.nickname = "Ann";
        cloud.accounts.add(a);
        final int[] result = {-2};
        AccountApi.login(a.email, a.password, (code, json) -> result[0] = code);
        waitFor(() -> result[0] != -2);
        assertEquals(0, result[0]);
        return a;
    }

    private ActivityController<MainActivity> controller;

    private MainActivity openMain(Intent intent) {
        // Permissions are granted before setup, so the activity already sees them as granted while
        // it is being created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.POST_NOTIFICATIONS);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    @After
    public void closeMain() {
        // Empties the purchases the Play client returns, so orders from one test are not seen by
        // the next.
        BillingClient.setPurchasesForTest(Collections.<Purchase>emptyList());
        // controller is null when a test never opened the screen. Otherwise the activity is taken
        // through pause, stop and destroy, so no live MainActivity carries over.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Runs the main thread a moment: the paused frames (and the layout barrier) run too. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Returns the first added, non-hidden fragment in manager order, or null. This relies on
     * inactive tabs being hidden rather than removed.
     */
    private static Fragment shownTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    /** A red spot is the tab's second child (RadioItemView). */
    private static boolean redSpot(MainActivity main, int tab) {
        // Child 1 has to exist, or getChildAt returns null and the call throws.
        return ((ViewGroup) main.findViewById(tab)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    private int count(String path) {
        // Reads under the server's monitor, because requests are recorded from other threads. A
        // path that was never requested counts 0.
        synchronized (cloud) {
            return cloud.received.containsKey(path) ? cloud.received.get(path).size() : 0;
        }
    }

    @Test
    public void mainScreenTabsAndSessionStart() throws Exception {
        CloudServer.Account a = signIn(cloud);
        // The server's deal batch for this user. The start is waited on until the user info
        // carries the same tag.
        cloud.settings.dealBatches.put(a.userId, "deals-7");
        // the home list sets the new-alert flag from its devices' unread counts
        DeviceRoutes.of(cloud).addDevice(a, new org.json.JSONObject().put("physical_id", "cam-1").put("no_read_num", 1));
        AlarmInfoStore.putString("key_alarm_info_new", "Alert");
        MainActivity main = openMain(null);
        // Waits for three results of the start: one push connection, the account's deal batch
        // copied into the user info, and one op report, whose code must be 1.
        waitFor(() -> count("/push/connect") == 1 && "deals-7".equals(AccountApi.getUserInfo().cloud_tag_batch)
                && count("/op/report") == 1);
        assertEquals("1", cloud.received.get("/op/report").get(0).get("code"));
        assertTrue(shownTab(main) instanceof HomeDeviceFragment);
        assertTrue(redSpot(main, R.id.riv_event));
        Class<?>[] pages = {HomeDeviceFragment.class, EventListFragment.class, DiscoveryFragment.class, MeFragment.class};
        // Taps each tab in turn, then checks the fragment class at the same index and that only
        // the tapped tab is selected. For example, at i = 2 only riv_discovery is selected and
        // DiscoveryFragment is shown.
        for (int i = 0; i < TABS.length; i++) {
            main.findViewById(TABS[i]).performClick();
            settle();
            assertEquals(pages[i], shownTab(main).getClass());
            for (int j = 0; j < TABS.length; j++) assertEquals(i == j, main.findViewById(TABS[j]).isSelected());
        }
        // the cloud's new deals open the deals sub tab, and are marked seen
        DiscoveryFragment discovery = (DiscoveryFragment) main.getSupportFragmentManager().getFragments().get(2);
        // The cast takes the discovery page as the third fragment in the manager's list.
        assertTrue(discovery.getView().findViewById(R.id.tv_sub_deals).isSelected());
        assertEquals("http://127.0.0.1:18321/web/deals",
                shadowOf((android.webkit.WebView) discovery.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("deals-7", AlarmInfoStore.getString("key_new_deal", ""));
        // Opening the deals page sends a second op report, this one with code 5.
        waitFor(() -> count("/op/report") == 2);
        assertEquals("5", cloud.received.get("/op/report").get(1).get("code"));
        // Clearing the stored alert text takes the spot off the event tab.
        AlarmInfoStore.putString("key_alarm_info_new", "");
        assertFalse(redSpot(main, R.id.riv_event));
    }

    @Test
    public void receiversKeepTheLinkTheDotsAndTheSession() {
        CloudServer.Account a = signIn(cloud);
        MainActivity main = openMain(null);
        waitFor(() -> count("/push/connect") == 1);
        // a network change makes the push link again
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppActions.ACTION_REMOTE_NETWORK));
        waitFor(() -> count("/push/connect") == 2);
        // a notice counts one unread message: the Me tab shows its dot
        main.findViewById(R.id.riv_me).performClick();
        settle();
        assertFalse(redSpot(main, R.id.riv_me));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppActions.notificationAction));
        settle();
        // Uses at least one rather than exactly one, so unread counts already stored do not fail
        // the check.
        assertTrue(AlarmInfoStore.getInt("key_unread_msg_number", 0) >= 1);
        assertTrue(redSpot(main, R.id.riv_me));
        // the session ended on the cloud: the next check signs out and opens the start screen
        a.token = "";
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppActions.ACTION_REMOTE_CONNECTION));
        final Intent[] next = new Intent[1];
        // Reads the application's started activities rather than the main screen's, and each pass
        // takes the next one, so screens started along the way are skipped until StartActivity
        // shows up.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(StartActivity.class.getName()));
        assertFalse(AccountApi.isLoggedIn());
    }

    /**
     * A device record with a physical id and its if_cvr flag, 1 or 0.
     */
    private static JSONObject device(String id, int cvr) throws Exception {
        return new JSONObject().put("physical_id", id).put("if_cvr", cvr);
    }

    /**
     * Builds a push with alarm id A1, channel 2 and create time 1700000000 seconds;
     * pushAlarmsReachTheirScreens expects these values to come back as extras of the screens it
     * opens.
     */
    private static PushAlarmInfo push(int type, String devId) {
        PushAlarmInfo p = new PushAlarmInfo();
        p.alarm_type = type;
        p.dev_id = devId;
        p.id = "A1";
        p.channel = 2;
        p.create_time = 1700000000L;
        return p;
    }

    /** Hands the push to the open main screen as a tapped notification does; the screen it opened. */
    private Intent route(PushAlarmInfo alarm) {
        // newIntent delivers the extra to the activity that is already open, so route needs
        // openMain to have run first.
        controller.newIntent(new Intent().putExtra("alarm_info", alarm));
        final Intent[] next = new Intent[1];
        // Earlier started screens were already taken by earlier route calls, so each call returns
        // only the screen its own push started.
        waitFor(() -> (next[0] = nextStarted(controller.get())) != null);
        return next[0];
    }

    @Test
    public void pushAlarmsReachTheirScreens() throws Exception {
        CloudServer.Account a = signIn(cloud);
        for (String[] d : new String[][] {{"CAM1", "0"}, {"CVR1", "1"}, {"BELL1", "0"}}) {
            // Every device gets capacity_setting_item 1; only CVR1 has if_cvr 1.
            DeviceRoutes.of(cloud).addDevice(a, device(d[0], Integer.parseInt(d[1])).put("device_name", d[0])
                    .put("capacity_setting_item", "1"));
        }
        // The server holds one alarm record, A1, for CAM1 with a clip URL. A push with id A1
        // matches it; a push with any other id does not.
        cloud.settings.alarms("CAM1").put(new JSONObject().put("id", "A1").put("from_id", "CAM1")
                .put("create_time", 1700000000L).put("video_file_url", "http://127.0.0.1:18321/clip/A1.mp4"));
        openMain(null);

        // Type 24 opens DeviceSettingFragment in a host that carries the push and its time; the
        // settings grid built there holds exactly one item.
        Intent i = route(push(24, "CAM1"));
        assertEquals(DeviceSettingFragment.class, i.getSerializableExtra("extra_fragment"));
        assertEquals(1700000000L, i.getLongExtra("extra_urgent_time", 0));
        assertEquals("CAM1", ((PushAlarmInfo) i.getSerializableExtra("extra_alarm_info")).dev_id);
        // the alarm device's settings, as its row in the home list opens them
        StandardActivity urgent = open(StandardActivity.class, i);
        waitFor(() -> ((GridView) urgent.findViewById(R.id.items_conatiner)).getAdapter() != null);
        assertEquals(1, ((GridView) urgent.findViewById(R.id.items_conatiner)).getAdapter().getCount());

        // Type 32 opens live view of CAM1 on the push's channel 2, with play mode 0.
        i = route(push(32, "CAM1"));
        assertEquals(CameraPlayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("CAM1", ((DeviceItem) i.getSerializableExtra("device_item")).physical_id);
        assertEquals(2, i.getIntExtra("channel", -1));
        assertEquals(0, i.getIntExtra("play_mode", -1));

        // The push's call_state of 1 reaches the doorbell screen, and the device item there has
        // device_online 1.
        PushAlarmInfo ring = push(11, "BELL1");
        ring.call_state = 1;
        i = route(ring);
        assertEquals(DoorbellCameraPlayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("call_state", 0));
        assertEquals(1, ((DeviceItem) i.getSerializableExtra("device_item")).device_online);

        // The alert text is stored first, so the check below shows these event-list routes reset
        // it to an empty string.
        AlarmInfoStore.putString("key_alarm_info_new", "Alert");
        for (PushAlarmInfo alarm : new PushAlarmInfo[] {push(11, "BELL1"), push(201, "CAM1")}) {
            i = route(alarm);
            assertEquals(EventListFragment.class, i.getSerializableExtra("extra_fragment"));
        }
        assertEquals("", AlarmInfoStore.getString("key_alarm_info_new", null));

        PushAlarmInfo menu = push(37, "");
        menu.redirect = 9;
        // A type 37 push with redirect 9 opens the same usage page that menu action 9 opens.
        assertEquals("http://127.0.0.1:18321/web/usage", route(menu).getStringExtra("load_url"));
        assertEquals("http://127.0.0.1:18321/web/notice", route(push(40, "")).getStringExtra("load_url"));

        // recorded all the time: playback from the alarm's time
        i = route(push(1, "CVR1"));
        // For a device with if_cvr 1, play mode 2 starts playback at the push time in
        // milliseconds: 1700000000 seconds becomes 1700000000000.
        assertEquals(2, i.getIntExtra("play_mode", -1));
        assertEquals(1700000000000L, i.getLongExtra("start_time", 0));
        // alarms only: the cloud's record of the alarm, else one made from the push
        i = route(push(1, "CAM1"));
        assertEquals(AlarmDetailPlayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18321/clip/A1.mp4", ((AlarmItem) i.getSerializableExtra("extra_alarm_item")).video_file_url);
        // An id the server has no record for still opens the alarm detail, with an item carrying
        // the push's id A9 and the push's device.
        PushAlarmInfo unknown = push(1, "CAM1");
        unknown.id = "A9";
        i = route(unknown);
        assertEquals("A9", ((AlarmItem) i.getSerializableExtra("extra_alarm_item")).id);
        assertEquals("CAM1", ((DeviceItem) i.getSerializableExtra("device_item")).physical_id);

        // a stored urgent time sends any alarm to the urgent screen
        AlarmInfoStore.putLong("key_urgent_time", 1700000000L);
        // Once a time is stored, the same type 1 push that led to playback above now opens the
        // settings page instead.
        assertEquals(DeviceSettingFragment.class, route(push(1, "CAM1")).getSerializableExtra("extra_fragment"));
    }

    @Test
    public void menuActionsOpenTheirPages() {
        signIn(cloud);
        MainActivity main = openMain(null);
        // Pairs of action and expected tab index: action 2 selects tab 1, action 3 selects tab 2,
        // and action 4 selects tab 3.
        int[] tabs = {2, 1, 3, 2, 4, 3};
        for (int k = 0; k < tabs.length; k += 2) {
            main.handleMenuAction(tabs[k], "");
            settle();
            assertTrue(main.findViewById(TABS[tabs[k + 1]]).isSelected());
        }
        // Each listed action opens WebActivity at the server's /web/ path paired with it; actions
        // 7 and 13 share activity_center.
        Object[][] pages = {{5, "subscription"}, {6, "upgrade"}, {7, "activity_center"}, {8, "tutorials"},
                {9, "usage"}, {12, "public_message"}, {13, "activity_center"}, {14, "user_guide"}};
        for (Object[] page : pages) {
            main.handleMenuAction((Integer) page[0], "");
            Intent i = nextStarted(main);
            assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18321/web/" + page[1], i.getStringExtra("load_url"));
        }
        // Action 15 opens the URL it is given and action 10 opens the store page by package name.
        // Action 16 with a URL no activity handles starts nothing, so nextStarted returns null.
        main.handleMenuAction(15, "http://127.0.0.1:18321/web/guide_cam");
        assertEquals("http://127.0.0.1:18321/web/guide_cam", nextStarted(main).getStringExtra("load_url"));
        main.handleMenuAction(10, "");
        assertEquals("market://details?id=com.cydedex", nextStarted(main).getDataString());
        main.handleMenuAction(16, "https://example.com/nobody-handles-this");
        assertNull(nextStarted(main));
    }

    @Test
    public void forcedUpgradeDownloadsAndInstalls() throws Exception {
        signIn(cloud);
        // The server serves 200000 random bytes with seed 1 as the package, under version
        // 1.0.10002, so the saved copy can be compared byte for byte.
        byte[] apk = new byte[200000];
        new java.util.Random(1).nextBytes(apk);
        cloud.settings.apk = apk;
        cloud.settings.apkVersion = "1.0.10002";
        // With the stored force flag set, the main screen opens the upgrade dialog as it starts.
        AlarmInfoStore.putBoolean("key_force_upgrade", true);
        MainActivity main = openMain(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        android.widget.Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.performClick();
        // Tapping disables the button and starts UpgradeService with the force extra. The service
        // is then built and started by hand, because Robolectric only records started services and
        // does not run them.
        assertFalse(button.isEnabled());
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("is_force_upgrade_app", false));
        Robolectric.buildService(UpgradeService.class, service).create().startCommand(0, 1);
        // The button comes back enabled once the download ends, relabelled to start the install,
        // with the progress bar at 100.
        waitFor(() -> button.isEnabled());
        assertEquals(main.getString(R.string.force_upgrade_start_install), button.getText().toString());
        assertEquals(100, ((android.widget.ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress());
        button.performClick();
        // The install is a VIEW of a content URI with the package MIME type. The file under
        // external files must match the served bytes, and the force flag must be cleared.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), UpgradeService.APK_PATH);
        assertTrue(Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
        assertFalse(AlarmInfoStore.getBoolean("key_force_upgrade", true));
    }

    private static Purchase purchase(String orderId) throws Exception {
        // Play purchase JSON with only orderId and productId cloud_month, signed with fixed text.
        return new Purchase(new JSONObject().put("orderId", orderId).put("productId", "cloud_month").toString(), "sig");
    }

    @Test
    public void paidSubscriptionIsUploaded() throws Exception {
        CloudServer.Account a = signIn(cloud);
        MainActivity main = openMain(null);
        waitFor(() -> count("/push/connect") == 1);
        // Nothing is uploaded at the first start; purchases set afterwards are picked up when the
        // screen pauses and resumes.
        assertEquals(0, count("/iap/upload_orders"));
        BillingClient.setPurchasesForTest(Collections.singletonList(purchase("GPA.1")));
        controller.pause().resume();
        waitFor(() -> cloud.settings.orders.containsKey("GPA.1"));
        assertEquals(a.userId, cloud.settings.orders.get("GPA.1").getString("user_id"));
        // the cloud's flag 1 offers to enable the device: that dialog, not an earlier one
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && main.getString(R.string.txt_enable_device).equals(((android.widget.TextView)
                ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        AlertDialog enable = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the enable dialog switches the screen to the discovery tab.
        enable.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(shownTab(main) instanceof DiscoveryFragment);
    }

    @Test
    public void eachOrderIsUploadedOnce() throws Exception {
        signIn(cloud);
        BillingClient.setPurchasesForTest(Arrays.asList(purchase("GPA.1"), purchase("GPA.2")));
        openMain(null);
        waitFor(() -> cloud.settings.orders.size() == 2);
        // each resume asks Play again: the orders already sent are not sent again
        for (int i = 0; i < 3; i++) {
            controller.pause().resume();
            settle();
            // The sleep lets any upload started on another thread by the resume send its request
            // before the second settle runs.
            Thread.sleep(200);
            settle();
        }
        // Both orders go up in one request, and no later resume sends another one, so the path is
        // hit exactly once.
        assertEquals(1, count("/iap/upload_orders"));
    }
}

/*
 * Feeds PushAlarmInfo values to PushNotificationHelper and checks what it posts or starts. Before
 * each test, the helper's singleton is cleared by reflection and the app's count of started
 * screens is set to 0, the background case; the first test sets the count to 1 to put the app in
 * front. push builds one alarm with a fixed device, id, time and text, and each case changes its
 * type, call_state, urgency or text. Results are read from Robolectric's shadow
 * NotificationManager, the next started activity, and AlarmInfoStore.
 */
package com.cydedex.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cydedex.CloudTest;
import com.cydedex.CydedexApp;
import com.cydedex.ui.MainActivity;
import com.cydedex.data.PushAlarmInfo;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.ui.activity.InformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

/** Push notifications: the call, urgent and channel notifications, and clearing them. */
public class PushNotificationTest extends CloudTest {

    private Context app;
    /**
     * This shadows the same system manager the helper posts to, so its size and lookups see the
     * helper's notifications.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void freshHelper() throws Exception {
        // the helper keeps the manager of the process it first ran in; each test is a new process here
        Field instance = PushNotificationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a new helper for each test.
        instance.set(null, null);
        // Each test starts with no started screens, so only an explicit background(1) puts the app
        // in front.
        background(0);
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** How many of the app's screens are started: 0 puts the app in the background. */
    private static void background(int started) throws Exception {
        Field count = CydedexApp.class.getDeclaredField("startedActivities");
        count.setAccessible(true);
        count.set(null, started);
    }

    /**
     * Only alarm_type comes from the caller; the device, the id A1, the time 1700000000 and the
     * title text that the asserts look for are set here.
     */
    private static PushAlarmInfo push(int type) {
        PushAlarmInfo p = new PushAlarmInfo();
        p.alarm_type = type;
        p.dev_id = "CAM1";
        p.id = "A1";
        p.create_time = 1700000000L;
        p.notify_title = "Front door";
        p.notify_describe = "Motion detected";
        return p;
    }

    @Test
    public void callsUrgentAlarmsAndAlarmsAreShownThenCleared() throws Exception {
        PushNotificationHelper helper = PushNotificationHelper.getInstance();
        // a doorbell rings while the app is in front: the main screen takes the call
        PushAlarmInfo front = push(11);
        front.call_state = 1;
        // With one started screen, the helper hands the ring to MainActivity, passing the alarm on
        // as alarm_info.
        background(1);
        helper.handlePushAlarm(app, front);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, ((PushAlarmInfo) main.getSerializableExtra("alarm_info")).call_state);
        // Back to the background, so the next ring is posted as a notification instead of starting
        // a screen.
        background(0);
        // a doorbell rings while the app is in the background: a full-screen call notification
        PushAlarmInfo ring = push(11);
        ring.call_state = 1;
        helper.handlePushAlarm(app, ring);
        // The background ring is looked up as notification id 1.
        Notification call = notifications.getNotification(1);
        assertEquals("call_1", call.getChannelId());
        assertNotNull(call.fullScreenIntent);
        assertEquals(Notification.CATEGORY_CALL, call.category);

        // an urgent alarm is noted and opened at once
        PushAlarmInfo urgent = push(1);
        urgent.is_urgent = 1;
        helper.handlePushAlarm(app, urgent);
        // The urgent alarm's create_time is stored under key_urgent_time; the default 0 would come
        // back if nothing had been stored.
        assertEquals(1700000000L, AlarmInfoStore.getLong("key_urgent_time", 0));
        // The urgent alarm also starts InformationActivity at once, carrying the alarm's id.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("A1", ((PushAlarmInfo) opened.getSerializableExtra("alarm_info")).id);

        // a motion alarm on the chat channel, titled with what moved, with its live button view
        PushAlarmInfo motion = push(0);
        motion.moving_object = "People";
        helper.handlePushAlarm(app, motion);
        Notification alarm = null;
        // The loop keeps the last notification whose channel id starts with chat, so the call
        // notification on call_1 is passed over.
        for (Notification n : notifications.getAllNotifications()) if (n.getChannelId().startsWith("chat")) alarm = n;
        assertNotNull(alarm);
        // The title is moving_object, a space, then notify_title: "People" plus "Front door".
        assertEquals("People Front door", alarm.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(alarm.bigContentView);
        // The channel must exist in the manager, not only be named on the notification.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(alarm.getChannelId()));
        // The alarm is also saved as JSON text under key_alarm_info, including its dev_id.
        assertTrue(AlarmInfoStore.getString("key_alarm_info", "").contains("\"dev_id\":\"CAM1\""));

        helper.cancelAllNotifications(app);
        // After cancelAllNotifications, the shadow manager holds none, the call notification
        // included.
        assertEquals(0, notifications.size());
    }

    @Test
    public void switchedOffOrSilentTypesPostNothing() {
        PushNotificationHelper helper = PushNotificationHelper.getInstance();
        // Types 24 and 25, and a type-1 alarm with empty describe text, post nothing even while
        // notifications are enabled.
        helper.handlePushAlarm(app, push(24));
        helper.handlePushAlarm(app, push(25));
        PushAlarmInfo noText = push(1);
        noText.notify_describe = "";
        helper.handlePushAlarm(app, noText);
        assertEquals(0, notifications.size());
        // With dose_show_notification false, neither a normal alarm nor a background ring posts a
        // notification or starts a screen.
        AlarmInfoStore.putBoolean("dose_show_notification", false);
        helper.handlePushAlarm(app, push(1));
        PushAlarmInfo ring = push(11);
        ring.call_state = 1;
        helper.handlePushAlarm(app, ring);
        assertEquals(0, notifications.size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Turning the switch back on lets the same type-1 alarm post exactly one notification, so
        // the earlier zero came from the switch.
        AlarmInfoStore.putBoolean("dose_show_notification", true);
        helper.handlePushAlarm(app, push(1));
        assertEquals(1, notifications.size());
    }
}

/*
 * Turns incoming push alarms into one of several outcomes: an event bus message, a directly opened
 * screen, a doorbell call alert, or a status-bar notification. handlePushAlarm is the entry point
 * and picks the path from the alarm's type, urgency flags and the doorbell call state. On Android
 * O and later, alarm notifications are posted on rotating "chat" channels, which
 * createChannelAndNotify builds from the stored sound, vibration and light bits. Older releases
 * use a builder, and on unlocked devices the notification is removed again after three seconds.
 * The singleton's fields are shared across calls: the lazily fetched NotificationManager, the last
 * custom RemoteViews, the channel ids and the pending cancel thread.
 */
package com.cydedex.ui.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

import com.cydedex.AppActions;
import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.data.PushAlarmInfo;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.ImageUrlUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.MainActivity;
import com.cydedex.ui.activity.InformationActivity;
import com.cydedex.ui.media.doorbell.CallingController;

import java.util.ArrayList;
import java.util.List;

public class PushNotificationHelper {
    /**
     * Set lazily by showAlarmNotification or cancelAllNotifications. countNotificationsInChannel
     * and deleteStaleChannels read it without fetching it, so one of those two methods must have
     * run first.
     */
    private NotificationManager notificationManager;
    private PushNotificationHelper() {
    }

    /**
     * Holds the last custom notification view that was built, and is shared between alerts. The
     * posted image loads read this field when they run, so a later alert can replace the view in
     * the meantime.
     */
    private RemoteViews remoteView = null;

    private static PushNotificationHelper instance;

    /**
     * When another class sets this flag, the next channel notification moves to a new "chat"
     * channel id. Android keeps a channel's sound, vibration and light settings once it has been
     * created, so a fresh id is the only way newly built settings take effect.
     */
    public static boolean chatChannelRotate = false;
    /**
     * Ids of the chat channels used in this process. deleteStaleChannels never removes these. The
     * list is held in memory only, and an id is appended on every call, so the same id can appear
     * more than once.
     */
    private List<String> chatChannelIds = new ArrayList<>();
    private int chatCounter = 0;

    /**
     * The thread that removes the current pre-O notification after a delay, plus the id it will
     * cancel. Together they let a newer alert cancel the previous one at once.
     */
    private Thread cancelThread;
    private int cancelAlertId;

    /**
     * Posts event 213 with no payload. handlePushAlarm uses it for alarms whose is_urgent equals
     * 2.
     */
    private void dispatchNoticeEvent() {
        EventMessage msg = new EventMessage(213);
        EventBus.post(msg);
    }

    /**
     * Lazily creates the single instance, checking twice so that the class lock is taken only
     * while the instance is still null.
     */
    public static PushNotificationHelper getInstance() {
        if (instance == null) {
            synchronized (PushNotificationHelper.class) {
                if (instance == null) {
                    instance = new PushNotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Called only on Android O and later. With chatCounter at 0 and the flag raised, the counter
     * becomes 1 and the alert goes to channel "chat1". The flag is then cleared, so later alerts
     * reuse "chat1" until it is raised again.
     */
    private void showChannelNotification(Context context, int alertId, PushAlarmInfo pushAlarmInfo, PendingIntent pendingIntent) {

        if (chatChannelRotate) {
            chatCounter++;
        }
        Logger.info("ffffffa>" + chatCounter);

        chatChannelRotate = false;

        String channelid = "chat" + chatCounter;
        createChannelAndNotify(context, alertId, channelid, "General Updates", NotificationManager.IMPORTANCE_MAX, pushAlarmInfo, pendingIntent);

        chatChannelIds.add(channelid);

    }

    /**
     * Starts the detail screen straight from the given context, with no notification. A null alarm
     * is ignored, and NEW_TASK allows the start from a non-activity context.
     */
    private void openAlarmDetail(Context context, PushAlarmInfo alarmInfo) {
        if (alarmInfo != null) {
            Intent intent = new Intent(context, InformationActivity.class);
            intent.putExtra("alarm_info", alarmInfo);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Saves the alarm's text form under "key_alarm_info" before the empty-description check, so
     * the alarm is stored even when no notification follows. Every exception is caught and
     * printed, which means a failure here never reaches handlePushAlarm.
     */
    private void showAlarmNotification(Context context, PushAlarmInfo pushAlarmInfo) {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String strMessage = pushAlarmInfo.getNotifyDescribe();
            AlarmInfoStore.putString("key_alarm_info", pushAlarmInfo.toString());
            if (TextUtils.isEmpty(strMessage)) {
                return;
            }
            // The cast applies to the millisecond clock before the division. The result is the
            // notification id and the request code for the PendingIntents built below.
            int alertId = (int) System.currentTimeMillis() / 1000;
            String channelId = alertId  + "_push";
            Intent intent = new Intent(context, InformationActivity.class);
            intent.putExtra("alarm_info", pushAlarmInfo);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent;
            // Android 12 (API 31) and later requires an explicit mutability flag. Below that,
            // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same request code
            // and intent, so the newest extras are used.
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getActivity(context, alertId, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, alertId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            String aiType = "";
            String contentText;
            // Only type 0 alarms get a prefix: the moving object when present, otherwise "Motion".
            // For other types aiType stays empty, and the title passed to the builder begins with
            // a single space.
            if (pushAlarmInfo.alarm_type == 0) {
                if (!TextUtils.isEmpty(pushAlarmInfo.moving_object)) {
                    aiType = pushAlarmInfo.moving_object;

                } else {
                    aiType = "Motion";
                }
                contentText = aiType + " " + pushAlarmInfo.getNotifyDescribe();
            } else {
                contentText = pushAlarmInfo.getNotifyDescribe();
            }

            Notification.Builder builder = new Notification.Builder(context)
                    .setTicker(pushAlarmInfo.getNotifyTitle())
                    .setSmallIcon(R.drawable.ic_statusbar)
                    .setContentTitle(aiType + " " + pushAlarmInfo.getNotifyTitle())
                    .setContentText(contentText)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            Notification notify = null;
            // From O on, the channel path posts the notification itself. The builder and the pre-O
            // steps below are then skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showChannelNotification(context, alertId, pushAlarmInfo, pendingIntent);
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    notify = builder.build();
                    // The custom expanded view is added only above Marshmallow. On Jelly Bean
                    // through M the plain built notification is posted.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                        if (pushAlarmInfo.alarm_type == 0) {
                            if (Build.VERSION.SDK_INT >= 31) {
                                remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_remote_notice_new);
                            } else {
                                remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_remote_notice);
                            }
                            remoteView.setTextViewText(R.id.tv_title, aiType + " " + pushAlarmInfo.getNotifyTitle());
                            remoteView.setTextViewText(R.id.tv_content, aiType + " " + pushAlarmInfo.getNotifyDescribe());

                            if (!TextUtils.isEmpty(aiType)) {
                                if (aiType.equals("People")) {
                                    remoteView.setImageViewResource(R.id.iv_ai_type, R.drawable.icon_people_detected);
                                } else if (aiType.equals("Vehicle")) {
                                    remoteView.setImageViewResource(R.id.iv_ai_type, R.drawable.icon_car_detected);
                                } else if (aiType.equals("Animal")) {
                                    remoteView.setImageViewResource(R.id.iv_ai_type, R.drawable.icon_pets_detected);
                                } else {
                                    remoteView.setImageViewResource(R.id.iv_ai_type, R.drawable.icon_alert_detected);
                                }
                            } else {
                                remoteView.setImageViewResource(R.id.iv_ai_type, R.drawable.icon_alert_detected);
                            }

                            // The live button reopens the detail screen with a copy of the alarm
                            // whose type is set to 33, so the original alarm passed in keeps its
                            // type.
                            Intent intentLive = new Intent(context, InformationActivity.class);
                            PushAlarmInfo liveAlarm = (PushAlarmInfo) pushAlarmInfo.copy();
                            liveAlarm.alarm_type = 33;
                            intentLive.putExtra("alarm_info", liveAlarm);
                            // PendingIntent matching ignores extras but compares categories. This
                            // DEFAULT category therefore keeps the live intent separate from the
                            // LAUNCHER content intent, even though both share the request code
                            // alertId.
                            intentLive.addCategory(Intent.CATEGORY_DEFAULT);
                            intentLive.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                            PendingIntent pendingIntentLive;
                            if (Build.VERSION.SDK_INT >= 31) {
                                pendingIntentLive = PendingIntent.getActivity(context, alertId, intentLive, PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                pendingIntentLive = PendingIntent.getActivity(context, alertId, intentLive, PendingIntent.FLAG_CANCEL_CURRENT);
                            }
                            remoteView.setOnClickPendingIntent(R.id.bt_live, pendingIntentLive);

                            // The close button fires ACTION_CLOSE_NOTIFICATION carrying the id, so
                            // a receiver can cancel this notification.
                            Intent intentDelete = new Intent(AppActions.ACTION_CLOSE_NOTIFICATION);
                            intentDelete.putExtra("alarm_id", alertId);
                            PendingIntent pendingIntentDelet;
                            if (Build.VERSION.SDK_INT >= 31) {
                                pendingIntentDelet = PendingIntent.getActivity(context, 0, intentDelete, PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                pendingIntentDelet = PendingIntent.getBroadcast(context, alertId, intentDelete, PendingIntent.FLAG_CANCEL_CURRENT);
                            }
                            remoteView.setOnClickPendingIntent(R.id.iv_close, pendingIntentDelet);

                            if (remoteView != null) {
                                builder.setCustomBigContentView(remoteView);
                            }
                        }

                        // Type 37 alarms with an image use the activity layout, which shows the
                        // alarm's text as its title. This branch and the type 0 branch never both
                        // run, because they require different types.
                        if (pushAlarmInfo.alarm_type == 37 && !TextUtils.isEmpty(pushAlarmInfo.image_url)) {
                            remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_remote_notice_activity);
                            remoteView.setTextViewText(R.id.tv_title, pushAlarmInfo.text);

                            if (remoteView != null) {
                                builder.setCustomBigContentView(remoteView);
                            }
                        }
                    }
                } else {
                    // Before Jelly Bean, the compat builder is used. Its title carries no aiType
                    // prefix, and its text is the plain description.
                    NotificationCompat.Builder compatBuilder;
                    compatBuilder = new NotificationCompat.Builder(context);
                    compatBuilder = compatBuilder.setTicker(pushAlarmInfo.getNotifyTitle());
                    compatBuilder = compatBuilder.setSmallIcon(R.drawable.ic_statusbar);
                    compatBuilder = compatBuilder.setContentTitle(pushAlarmInfo.getNotifyTitle());
                    compatBuilder = compatBuilder.setContentText(strMessage);
                    compatBuilder = compatBuilder.setContentIntent(pendingIntent);
                    compatBuilder = compatBuilder.setAutoCancel(true);

                    notify = compatBuilder.build();
                }

                // The stored preference is a bit set: 1 for sound, 2 for vibration, 4 for LED. The
                // default of -1 has every bit set, so an unset preference turns all three on.
                int actions = AlarmInfoStore.getInt("notification_alert_action", -1);
                notify.flags |= Notification.FLAG_AUTO_CANCEL;
                //设置提醒的设置      
                notify.defaults = 0;
                if ((actions & 1) != 0) {
                    notify.defaults |= Notification.DEFAULT_SOUND;
                }
                if ((actions & 2) != 0) {
                    notify.defaults |= Notification.DEFAULT_VIBRATE;
                }
                if ((actions & 4) != 0) {
                    // 设置LED指示灯闪烁
                    notify.flags |= Notification.FLAG_SHOW_LIGHTS;
                }

                // Green LED, one second on and one second off. It has an effect only when
                // FLAG_SHOW_LIGHTS was set above.
                notify.ledARGB = 0xff00ff00;
                notify.ledOnMS = 1000;
                notify.ledOffMS = 1000;

                //发动通知    
                notificationManager.notify(alertId, notify);

                // The anonymous Runnable can capture only effectively final locals, which is why
                // notify is copied here.
                final Notification finalNotify = notify;
                Logger.info("casey", "--push--image_url---" + pushAlarmInfo.image_url);
                // Runs only for type 0 and 37 alarms with an image URL and a custom view. remoteView
                // is read from the field when the runnable runs, not when it is posted, so an alert
                // that replaces it in between changes which view is used.
                if (!TextUtils.isEmpty(pushAlarmInfo.image_url) && (pushAlarmInfo.alarm_type == 0 || pushAlarmInfo.alarm_type == 37) && remoteView != null) {
                    // Picasso's into() must be called on the main thread. The load is posted
                    // there, and once the image arrives Picasso fills rm_iv and re-posts the
                    // notification under alertId.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(context).load(pushAlarmInfo.image_url)
                                    .into(remoteView, R.id.rm_iv, alertId, finalNotify);

                        }
                    });
                }

                // On an unlocked device, the pre-O notification is removed three seconds after it
                // is posted. On a locked screen it stays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isKeyguardLocked(context)) {
                    builder.setFullScreenIntent(null, true); // 设置全屏模式
                    // If an earlier alert is still waiting to be removed, it is cancelled now and
                    // its sleeping thread interrupted. For example, with alert A and then B one
                    // second later, A disappears at once and B three seconds after its own post.
                    if (cancelThread != null && cancelThread.isAlive()) {
                        notificationManager.cancel(cancelAlertId);
                        cancelThread.interrupt();
                    }
                    cancelAlertId = alertId;
                    cancelThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The lambda captures alertId, not the field, so each thread
                                // cancels its own notification even after cancelAlertId moves on.
                                Thread.sleep(3000);
                                notificationManager.cancel(alertId);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    cancelThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the active notifications posted on the given channel. It returns -1 when the manager
     * is not yet set or the id is empty, and deleteStaleChannels treats -1 as "keep the channel".
     */
    private int countNotificationsInChannel(String channelId) {
        if (notificationManager == null || TextUtils.isEmpty((channelId))) {
            return -1;
        }
        int counter = 0;
        // Only notifications that this app currently shows are returned, so a channel with nothing
        // on screen counts as 0.
        StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification notification : statusBarNotifications) {
            Notification statusNotification = notification.getNotification();
            if (statusNotification != null && channelId.equals(statusNotification.getChannelId())) {
                counter++;
            }
        }
        return counter;
    }


    /**
     * Every call uses the same fixed id 1, and existing notifications are cleared first, so at
     * most one call notification is visible.
     */
    private void showCallNotification(Context context, PushAlarmInfo pushAlarmInfo) {
        int alertId = 1;
        PendingIntent pendingIntent;
        cancelAllNotifications(context);
        Logger.info("call state = " + CallingController.getInstance().getCallState());
        // Call states 1 and 2 stop all processing, both here and in handlePushAlarm's alarm path.
        if (CallingController.getInstance().getCallState() == 2
                || CallingController.getInstance().getCallState() == 1) {
            // doorbell call in progress, no further processing
        } else {
            // In the foreground, MainActivity receives the alarm. SINGLE_TOP plus CLEAR_TOP lets a
            // running instance take the intent instead of a new one being created.
            if (CydedexApp.isAppForeground()) {
                // The application is in the foreground, open the call screen directly
                Logger.info("front");
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("alarm_info", pushAlarmInfo);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // The application is in the background, notify the calling information
                Logger.info("background");
                // Before Android 10, the detail screen can be started from the background
                // directly. From Android 10 on, background activity starts are restricted, so a
                // full-screen call notification is used instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Intent intent = new Intent(context, InformationActivity.class);
                    intent.putExtra("alarm_info", pushAlarmInfo);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, InformationActivity.class);
                    intent.putExtra("alarm_info", pushAlarmInfo);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Request code 0 is fixed. Before API 31, FLAG_UPDATE_CURRENT replaces the
                    // extras of an existing PendingIntent with this alarm, so the newest call is
                    // the one opened.
                    if (Build.VERSION.SDK_INT >= 31) {
                        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    // If "call_1" already exists, createNotificationChannel leaves its settings
                    // unchanged. The channel is not in chatChannelIds, so deleteStaleChannels can
                    // remove it whenever it has no active notification.
                    String channelId = "call_1";
                    String channelName = "Doorbell Call";
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(notificationChannel);
                    // The full-screen intent, the call category and the high priority let the
                    // system show the call over other apps or on the lock screen. The sound is a
                    // raw resource addressed by package name and resource id.
                    Notification notification = new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(R.drawable.ic_statusbar)
                            .setContentTitle(pushAlarmInfo.getNotifyTitle())
                            .setContentText(pushAlarmInfo.getNotifyDescribe())
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(Notification.CATEGORY_CALL)
                            .setVibrate(CallingController.VIBRATE_PATTERN)
                            .setSound(Uri.parse("android.resource://" + ToastUtil.getAppPackageName() + "/" + R.raw.remote_no_mix_16k))
                            .setAutoCancel(true) // 点击后自动销毁
                            .setFullScreenIntent(pendingIntent, true) // 全屏 intent
                            .build();
                    notificationManager.notify(alertId, notification);
                }
            }
        }
    }

    /**
     * Returns true while the keyguard is showing or the device is locked. The pre-O path uses it
     * to decide whether to schedule removal.
     */
    private boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Builds the channel and the notification for O and later. Channel settings come from the same
     * action bits as the pre-O path, but they act only when the channel id is new.
     */
    private void createChannelAndNotify(Context context, int alertId, String channelId, String channelName, int importance, PushAlarmInfo pushAlarmInfo, PendingIntent pendingIntent) {
        // Pruning runs before the new channel is created. The current id is already listed in
        // chatChannelIds when it has been used before.
        deleteStaleChannels(chatChannelIds);

        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);


        int actions = AlarmInfoStore.getInt("notification_alert_action", -1);
        // Bit 2 gives a pattern of no delay and then one second of vibration. Without it,
        // vibration is turned off and the pattern is a single zero.
        if ((actions & 2) != 0) {
            channel.enableVibration(true);
            long[] VIBRATE_PATTERN = {0, 1000};
            channel.setVibrationPattern(VIBRATE_PATTERN);
        } else {
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
        }
        // When bit 1 is clear, the channel plays no sound. When it is set, the channel keeps the
        // system default sound.
        if ((actions & 1) == 0) {
            channel.setSound(null,null);
        }

        // Bit 4 turns on green lights. Otherwise lights are disabled and the colour is set to 0.
        if ((actions & 4) != 0) {
            channel.enableLights(true);
            channel.setLightColor(0xff00ff00);
        } else {
            channel.enableLights(false);
            channel.setLightColor(0);
        }

        String aiType = "";
        String strTitle = "";
        String strMessage = "";

        // The prefix is taken from moving_object for every alarm type here, not only type 0, and
        // "Normal" is shown as "Motion". With no moving object it stays empty, so a title of
        // "Front door" becomes " Front door".
        if (!TextUtils.isEmpty(pushAlarmInfo.moving_object)) {
            aiType = pushAlarmInfo.moving_object;

            if (aiType.equals("Normal")) {
                aiType = "Motion";
            }
        } else {
            aiType = "";
        }

        int alarmType = pushAlarmInfo.alarm_type;
        switch (alarmType) {

            case 0:
                // For moving_object "People" and title "Front door", the expanded title is "People
                // Front door", and the text is "People " followed by the description.
                strTitle = aiType + " " + pushAlarmInfo.getNotifyTitle();
                strMessage = aiType + " " + pushAlarmInfo.getNotifyDescribe();

                if (Build.VERSION.SDK_INT >= 31) {
                    remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_remote_notice_new);
                } else {
                    remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_remote_notice);
                }

                remoteView.setTextViewText(R.id.tv_title, strTitle);
                remoteView.setTextViewText(R.id.tv_content, strMessage);

                // In night mode the title and content text are set to white, so they stay readable
                // on a dark notification background.
                if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    Logger.info(" dark mode: yes");
                    remoteView.setTextColor(R.id.tv_title, context.getResources().getColor(R.color.white));
                    remoteView.setTextColor(R.id.tv_content, context.getResources().getColor(R.color.white));
                }

                if (!TextUtils.isEmpty(aiType)) {
                    switch (aiType) {
                        case "People":
                            remoteView.setImageViewResource(R.id.iv_ai_type, R.drawable.icon_people_detected);
                            break;
                        case "Vehicle":
                            remoteView.setImageViewResource(R.id.iv_ai_type, R.drawable.icon_car_detected);
                            break;
                        case "Animal":
                            remoteView.setImageViewResource(R.id.iv_ai_type, R.drawable.icon_pets_detected);
                            break;
                        default:
                            remoteView.setImageViewResource(R.id.iv_ai_type, R.drawable.icon_alert_detected);
                            break;
                    }
                } else {
                    remoteView.setImageViewResource(R.id.iv_ai_type, R.drawable.icon_alert_detected);
                }


                Logger.info("GOGO", "info: " + pushAlarmInfo.toString());

                Intent intent = new Intent(context, InformationActivity.class);
                // The live button opens the detail screen with a copy of the alarm whose type is
                // set to 33. The alarm id goes along with it, and the DEFAULT category keeps this
                // PendingIntent apart from the LAUNCHER content intent that shares the request
                // code.
                PushAlarmInfo pushAlarmInfo2 = (PushAlarmInfo) pushAlarmInfo.copy();
                pushAlarmInfo2.alarm_type = 33;
                Logger.info("GOGO", "pushAlarmInfo: " + pushAlarmInfo2.toString());

                intent.putExtra("alarm_info", pushAlarmInfo2);
                intent.putExtra("alarm_id", alertId);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pendingIntent2;
                if (Build.VERSION.SDK_INT >= 31) {
                    pendingIntent2 = PendingIntent.getActivity(context, alertId, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent2 = PendingIntent.getActivity(context, alertId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                remoteView.setOnClickPendingIntent(R.id.bt_live, pendingIntent2);

                Logger.info("GOGO", "pushAlarmInfo  id: " + alertId);
                // The close button is a broadcast carrying both the alarm and its id. A broadcast
                // and an activity PendingIntent never match each other, even with the same request
                // code.
                Intent intentDelete = new Intent(AppActions.ACTION_CLOSE_NOTIFICATION);
                intentDelete.putExtra("alarm_info", pushAlarmInfo);
                intentDelete.putExtra("alarm_id", alertId);
                PendingIntent pendingIntentDelet;
                if (Build.VERSION.SDK_INT >= 31) {
                    pendingIntentDelet = PendingIntent.getBroadcast(context, alertId, intentDelete, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntentDelet = PendingIntent.getBroadcast(context, alertId, intentDelete, PendingIntent.FLAG_CANCEL_CURRENT);
                }

                remoteView.setOnClickPendingIntent(R.id.iv_close, pendingIntentDelet);

                break;
            // Types 200 through 212 and the 300-series types listed below use the alarm's free
            // text as the message, instead of the description.
            case 200:
                strMessage = pushAlarmInfo.text;
                break;
            case 201:
                strMessage = pushAlarmInfo.text;
                break;

            case 202:
                strMessage = pushAlarmInfo.text;
                break;

            case 211:
                strMessage = pushAlarmInfo.text;
                break;

            case 212:
                strMessage = pushAlarmInfo.text;
                break;

            case 301:
            case 302:
            case 303:
            case 304:
                strMessage = pushAlarmInfo.text;
                break;

            case 311:
            case 312:
                strMessage = pushAlarmInfo.text;
                break;
            // Every other type, type 37 included, falls back to the notification description.
            default:
                strMessage = pushAlarmInfo.getNotifyDescribe();
                break;
        }

        // If a channel with this id already exists, this call keeps its earlier sound, vibration
        // and light settings.
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(aiType + " " + pushAlarmInfo.getNotifyTitle())
                .setContentText(strMessage)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_statusbar)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Notification notification;
        // The custom expanded view is attached only for type 0. remoteView may still hold an older
        // alarm's view for other types, but it is not used there.
        if (pushAlarmInfo.alarm_type == 0) {
            if (remoteView != null) {
                builder.setCustomBigContentView(remoteView);
            }
        }

        // For type 37 with an image, the bitmap is loaded before the notification is built, so the
        // big-picture style already carries the image when it is posted.
        if (pushAlarmInfo.alarm_type == 37 && !TextUtils.isEmpty(pushAlarmInfo.image_url)) {
            Logger.info(" notification with pic");
            Bitmap bm = ImageUrlUtil.loadBitmap(pushAlarmInfo.image_url);
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(bm);
            builder.setStyle(style);
        }

        notification = builder.build();
        notificationManager.notify(alertId, notification);
        // For type 0 with an image, the notification is first posted without the picture. The
        // image is then loaded on the main thread, and Picasso re-posts the notification under
        // alertId once it arrives.
        if (!TextUtils.isEmpty(pushAlarmInfo.image_url) && pushAlarmInfo.alarm_type == 0 && remoteView != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(context).load(pushAlarmInfo.image_url)
                            .into(remoteView, R.id.rm_iv, alertId, notification);

                }
            });
        }
    }

    /**
     * Pruning starts only once five or more channels exist. From then on, every channel not in the
     * given list and with zero active notifications is deleted, including the call channel.
     */
    private void deleteStaleChannels(List<String> activeCpannelIds) {
        List<NotificationChannel> allChannels = notificationManager.getNotificationChannels();
        if (!CommonUtils.isEmpty(allChannels) && allChannels.size() >= 5) {
            for (NotificationChannel channel : allChannels) {
                if (channel.getId() != null && !activeCpannelIds.contains(channel.getId())) {
                    // A count of -1, which means no manager or an empty id, does not equal 0, so
                    // those channels are kept.
                    if (countNotificationsInChannel(channel.getId()) == 0) {
                        notificationManager.deleteNotificationChannel(channel.getId());
                    }
                }
            }
        }
    }

    /**
     * Fetches the manager if needed and removes every notification this app has posted. Any
     * exception is printed and swallowed.
     */
    public void cancelAllNotifications(Context context) {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for each push. A type 28 alarm first posts event 21 with the alarm, and then
     * still goes through the branches below.
     */
    public void handlePushAlarm(Context context, PushAlarmInfo pushAlarmInfo) {
        Logger.info("PushAlarmInfo = " + pushAlarmInfo.toString());
        if (pushAlarmInfo.alarm_type == 28) {
            EventMessage message = new EventMessage(21, pushAlarmInfo);
            EventBus.post(message);
        }

        // Call pushes go to the call path only while the "dose_show_notification" preference is
        // on, and it defaults to true. When the preference is off they are dropped.
        if (pushAlarmInfo.isCalling()) {
            if (AlarmInfoStore.getBoolean("dose_show_notification", true)) {
                showCallNotification(context, pushAlarmInfo);
            }
        } else {
            // Urgent alarms of any type other than 24 or 25 skip the notification. Their creation
            // time is stored, and the detail screen is opened directly.
            if (pushAlarmInfo.isUrgent()
                    && pushAlarmInfo.alarm_type != 24
                    && pushAlarmInfo.alarm_type != 25) {
                AlarmInfoStore.putLong("key_urgent_time", pushAlarmInfo.create_time);
                openAlarmDetail(context, pushAlarmInfo);
            } else if (pushAlarmInfo.is_urgent == 2) {
                dispatchNoticeEvent();
            } else {
                // Ordinary alarms are shown only when no doorbell call is in state 1 or 2, the
                // type is not 24 or 25, and the notification preference is on. Otherwise they are
                // dropped.
                if ((CallingController.getInstance().getCallState() != 1) && (CallingController.getInstance().getCallState() != 2)) {
                    if (pushAlarmInfo.alarm_type != 24
                            && pushAlarmInfo.alarm_type != 25
                            && AlarmInfoStore.getBoolean("dose_show_notification", true)) {
                        showAlarmNotification(context, pushAlarmInfo);
                    }
                }
            }
        }
    }
}

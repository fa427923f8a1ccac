/*
 * Runs the main screen after login. It shows four tab fragments, one at a time, in a single
 * content frame, and keeps red dots on the bottom tab views in step with preference changes and
 * event-bus messages. Creation registers broadcast receivers, a Wi-Fi multicast lock and
 * preference listeners, and onDestroy undoes them, partly through releaseResources. Push-alarm
 * intents from onCreate or onNewIntent pass through handleAlarmIntent, which looks up the device
 * asynchronously and opens live view, a doorbell call, playback, urgent settings or the event
 * list. A static Handler drives a forced-upgrade dialog, a guide overlay runs until its flags are
 * stored, and every resume checks Play Billing subscriptions.
 */
package com.cydedex.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cydedex.AppActions;
import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.api.IapOrderApi;
import com.cydedex.api.OpReporter;
import com.cydedex.data.AlarmItem;
import com.cydedex.data.PushAlarmInfo;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.ServerEngine;
import com.cydedex.engine.oldplatform.OldPlatformServerEngine;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.HttpApi;
import com.cydedex.net.HttpApi.HttpResultListener;
import com.cydedex.net.ResultCodes;
import com.cydedex.http.ServerSession;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.ActivityStack;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.library.ui.BaseAppCompatActivity;
import com.cydedex.api.AccountApi;
import com.cydedex.manager.AlarmPushClient;
import com.cydedex.manager.DeviceManager;
import com.cydedex.manager.DeviceManager.DeviceListCallback;
import com.cydedex.session.SessionMonitor;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.support.util.BackgroundLoadTask;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.PermissionUtil;
import com.cydedex.support.util.StringUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.itemview.RadioItemView;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.activity.WebActivity;
import com.cydedex.ui.devset.DeviceSettingFragment;
import com.cydedex.ui.discovery.DiscoveryFragment;
import com.cydedex.ui.event.EventListFragment;
import com.cydedex.ui.event.detail.alarm.AlarmDetailPlayActivity;
import com.cydedex.ui.fragment.BrowserFragment;
import com.cydedex.ui.fragment.CloudSubscribeNavigator;
import com.cydedex.ui.homedevice.HomeDeviceFragment;
import com.cydedex.ui.media.DoorbellCameraPlayActivity;
import com.cydedex.ui.media.snapshot.MediaLauncher;
import com.cydedex.ui.media.snapshot.MediaPlayerHost;
import com.cydedex.ui.service.UpgradeService;
import com.cydedex.ui.service.meshareservice.CydedexServiceReceiver;
import com.cydedex.ui.service.remote.NetworkChangeReceiver;
import com.cydedex.ui.service.remote.RemoteConnectionReceiver;
import com.cydedex.ui.settings.MeFragment;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four bottom tabs. It also implements the permission-result
 * callback so results can reach the home fragment, and the preference listener so tab red dots
 * follow two preference stores.
 */
public class MainActivity extends BaseActivity implements OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, OnSharedPreferenceChangeListener
{
        /**
         * These views are assigned in findTabViews after setContentView and stay null before that.
         * Anything that touches a red dot must therefore run after findTabViews.
         */
        private RadioItemView homeTab, meTab;
        private RadioItemView discoveryTab;
        private RadioItemView eventTab;

        /**
         * -1 means no tab has been selected yet, so the first selectTab call has nothing to hide.
         * After that call it always holds an index from 0 to 3.
         */
        private int currentTabIndex = -1;
        /**
         * Set only by showGuideOverlay and never persisted. It keeps onStart from stacking a
         * second overlay when the same instance restarts, while the GlobalPrefs guide flags decide
         * across launches.
         */
        private boolean guideOverlayShown;
        /**
         * tabFragments and tabViews are parallel arrays: entry i of one belongs to entry i of the
         * other. The order is home, event, discovery, me, and selectTab, handleMenuAction and the
         * permission forwarding all index by it.
         */
        private Fragment[] tabFragments;
        private View[] tabViews;

        /**
         * Each receiver stays null until it is registered. The register methods test for null to
         * avoid a second registration, and releaseResources tests for null to avoid unregistering
         * twice.
         */
        private NetworkChangeReceiver networkChangeReceiver = null;
        private RemoteConnectionReceiver remoteConnectionReceiver = null;
        private CydedexServiceReceiver cydedexServiceReceiver = null;

        /**
         * Filled lazily by getPushClient; read it through that method rather than directly.
         */
        private AlarmPushClient pushClient;

        /**
         * Static so that the static upgradeHandler, which has no activity instance, can reach the
         * dialog's views. They point at the views of the latest showForceUpgradeDialog and stay
         * null until it first runs, hence the handler's null checks.
         */
        private static Button forceUpgradeButton;
        private static ProgressBar upgradeProgressBar;

        /* 强制升级下载进度与结果 */
        public static Handler upgradeHandler = new Handler()
        {
                // The handler is built with the no-argument constructor during class
                // initialisation, so it runs on the looper of the thread that loads this class.
                // what 1 sets progress from arg1. what 2 re-enables the button for a retry. what 3
                // carries the downloaded package Uri in obj and turns the button into an install
                // trigger. Any other code is ignored.
                @Override
                public void handleMessage(Message msg)
                {
                        super.handleMessage(msg);
                        switch (msg.what) {
                                case 1:
                                        if (upgradeProgressBar != null) {
                                                upgradeProgressBar.setProgress(msg.arg1);
                                        }
                                        break;
                                case 2:
                                        if (forceUpgradeButton != null) {
                                                // On a retry the button keeps the download listener
                                                // set in showForceUpgradeDialog, so the next tap
                                                // starts UpgradeService again.
                                                forceUpgradeButton.setText(R.string.force_upgrade_try_again);
                                                forceUpgradeButton.setEnabled(true);
                                        }
                                        break;
                                case 3: {
                                        final Uri apkUri = (Uri) msg.obj;
                                        if (forceUpgradeButton != null) {
                                                forceUpgradeButton.setText(R.string.force_upgrade_start_install);
                                                forceUpgradeButton.setEnabled(true);
                                                // Replaces the download listener, so from now on a
                                                // tap installs the package instead of downloading it
                                                // again.
                                                forceUpgradeButton.setOnClickListener(new OnClickListener()
                                                {
                                                        @Override
                                                        public void onClick(View v)
                                                        {
                                                                // The flag is cleared before the installer opens, so
                                                                // showForceUpgradeDialog finds it false on the next
                                                                // creation and shows no dialog.
                                                                AlarmInfoStore.putBoolean("key_force_upgrade", false);
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                                                // FLAG_ACTIVITY_NEW_TASK is needed because the start
                                                                // goes through the application context rather than
                                                                // an activity. The read-URI grant lets the installer
                                                                // open the content Uri.
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                CydedexApp.getInstance().startActivity(intent);
                                                        }
                                                });
                                        }
                                        break;
                                }
                        }
                }
        };

        /**
         * Acquired in initReceiversAndLock and released, then nulled, in releaseResources.
         */
        private WifiManager.MulticastLock lock;
        /**
         * Registered in initReceiversAndLock and unregistered in releaseResources.
         */
        private BroadcastReceiver playerStopReceiver;
        /**
         * Assigned once in the constructor: 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
         */
        private final int oneDayMillis;

        public MainActivity()
        {
                oneDayMillis = 86400000;
        }

        /**
         * Runs first in initViewsAndEvents, before setContentView, so it must not touch any view.
         * It starts the session monitor for a known user, registers the player receiver, acquires
         * the multicast lock, connects the push client and fires the post-login sync.
         */
        private void initReceiversAndLock()
        {
                // The monitor starts only when user info exists and its userId is non-empty. A
                // user info whose userId is "" starts no monitor.
                if (!(AccountApi.getUserInfo() == null || TextUtils.isEmpty(AccountApi.getUserInfo().userId()))) {

                        SessionMonitor.start(this, AccountApi.getUserInfo().userId());
                }

                GlobalPrefs.putBoolean("run_after_exit", true);


                // 接收退出播放的广播
                playerStopReceiver = new PlayerStopReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(AppActions.ACTION_STOP_PLAYER);
                intentFilter.addAction(AppActions.ACTION_PLAYER_EVENT);
                intentFilter.addAction(AppActions.ACTION_PLAYER_STATE);
                // Three actions are registered, but PlayerStopReceiver acts only on
                // ACTION_STOP_PLAYER.
                registerReceiver(playerStopReceiver, intentFilter);
                WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                lock = manager.createMulticastLock("udp broadcast");
                // With reference counting every acquire needs its own release. The single release
                // in releaseResources balances this single acquire, and nulling the field there
                // stops a second release.
                lock.setReferenceCounted(true);
                lock.acquire();
                // getPushClient caches the singleton on first use, so both calls here return the
                // same client.
                if (getPushClient() != null) {
                        getPushClient().connect(true, false, null);
                }

                // The listener body is empty, so the sync's result and any failure are discarded
                // here.
                AccountApi.syncAfterLogin(new HttpResultListener()
                {
                        @Override
                        public void onHttpResult(int result, JSONObject response)
                        {
                        }
                });
        }

        /**
         * Reached through handleMenuAction case 12. WebActivity receives BrowserFragment as its
         * fragment class, plus a title and the URL taken from DeviceModelUtil.
         */
        private void openPublicMessage()
        {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("extra_fragment", BrowserFragment.class);
                intent.putExtra("load_title", getString(R.string.txt_public_msg));
                intent.putExtra("load_url", DeviceModelUtil.getPublicMessageUrl());
                startActivity(intent);
        }

        /**
         * Registers this activity on both preference stores, so onSharedPreferenceChanged receives
         * keys from either one. Each level is null-checked, so a store that is not ready is
         * skipped instead of throwing. onDestroy unregisters the same two stores.
         */
        private void registerPreferenceListeners()
        {
                if (GlobalPrefs.getPrefs() != null) {
                        SharedPreferences preferences = GlobalPrefs.getPrefs().getSharedPreferences();
                        if (preferences != null) {
                                preferences.registerOnSharedPreferenceChangeListener(this);
                        }
                }
                if (AlarmInfoStore.getPrefs() != null) {
                        SharedPreferences preferences = AlarmInfoStore.getPrefs().getSharedPreferences();
                        if (preferences != null) {
                                preferences.registerOnSharedPreferenceChangeListener(this);
                        }
                }
        }

        /**
         * Fetches the device list asynchronously and matches the alarm's dev_id against each
         * physical_id. A matched device with a calling alarm opens the doorbell call screen. A
         * matched device with a non-calling alarm opens the event list. An unmatched device opens
         * nothing.
         */
        private void routeDoorbellAlarm(final PushAlarmInfo info)
        {
                /*门铃呼叫推送消息*/
                DeviceManager.getInstance().getDeviceList(new DeviceListCallback()
                {
                        @Override
                        public void onResult(List<DeviceItem> deviceItemList)
                        {
                                // A null list ends the lookup without opening any screen.
                                if (deviceItemList == null) {
                                        return;
                                }
                                DeviceItem deviceItem = null;
                                for (DeviceItem item : deviceItemList) {
                                        if (info.dev_id.equals(item.physical_id)) {
                                                deviceItem = item;
                                                break;
                                        }
                                }
                                //呼叫推送时，假定设备一定是在线状态
                                if (deviceItem != null) {
                                        // This sets the flag on the item taken from the returned
                                        // list, and that same item is what goes into the call
                                        // intent below.
                                        deviceItem.device_online = 1;
                                }

                                // call_state 1 is passed along to DoorbellCameraPlayActivity
                                // together with the matched device.
                                if (deviceItem != null && info.isCalling()) {
                                        Logger.trace();
                                        Intent intent = new Intent(MainActivity.this, DoorbellCameraPlayActivity.class);
                                        intent.putExtra("device_item", deviceItem);
                                        intent.putExtra("call_state", 1);
                                        MainActivity.this.startActivity(intent);
                                }
                                else {
                                        if (deviceItem != null) {
                                                openEventList();
                                        }
                                }
                        }
                });
        }

        /**
         * The event-tab dot is shown exactly when key_alarm_info_new holds a non-empty string;
         * both the null default and "" hide it. This needs eventTab, so it can only run after
         * findTabViews.
         */
        private void refreshAlarmRedDot()
        {
                String message = AlarmInfoStore.getString("key_alarm_info_new", null);
                if (!TextUtils.isEmpty(message)) {
                        eventTab.setRedSpotVisibility(true);
                }
                else {
                        eventTab.setRedSpotVisibility(false);
                }
        }

        /**
         * 函 数 名：requestRuntimePermissions
         * 概    要：检查是否需要给app赋运行时权限
         */
        private void requestRuntimePermissions()
        {
                // On Android 13 and later the request happens at most once. hasrequestpermission
                // is stored as true after the first pass, whether or not anything was requested,
                // so later calls return at once. Below 13 there is no such flag, and every call
                // checks again and asks for whatever is still missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (AlarmInfoStore.getPrefs().getBoolean("hasrequestpermission", false)) {
                                return;
                        }
                        int flag = PermissionUtil.checkTiramisuPermissions(this);
                        // A non-zero result from the check is handed unchanged to the matching
                        // request call; zero means there is nothing to ask for.
                        if (flag != 0) {
                                PermissionUtil.requestTiramisuPermissions(this, flag);
                        }
                        AlarmInfoStore.getPrefs().putBoolean("hasrequestpermission", true);
                }
                else {
                        int flag = PermissionUtil.checkPermissions(this);
                        if (flag != 0) {
                                PermissionUtil.requestPermissions(this, flag);
                        }
                }
        }

        /**
         * A non-empty key_srv_maint string is shown through CloudSubscribeNavigator; the ""
         * default leaves the screen alone.
         */
        private void checkServerMaintenance()
        {
                String maintain = AlarmInfoStore.getString("key_srv_maint", "");
                if (!StringUtil.isEmpty(maintain)) {
                        CloudSubscribeNavigator.showServerMaintenance(mContext, maintain);
                }
        }

        /**
         * Opens DeviceSettingFragment inside StandardActivity with the device's physical id, a
         * time and the whole alarm. handleAlarmIntent passes alarm.create_time as urgentTime, not
         * the stored key_urgent_time.
         */
        private void openUrgentAlarm(long urgentTime, PushAlarmInfo info)
        {
                Intent intent = new Intent(MainActivity.this, StandardActivity.class);
                intent.putExtra("extra_fragment", DeviceSettingFragment.class);
                intent.putExtra("extra_physical_id", info.dev_id);
                intent.putExtra("extra_urgent_time", urgentTime);
                intent.putExtra("extra_alarm_info", info);
                MainActivity.this.startActivity(intent);
        }

        /**
         * Runs one BackgroundLoadTask on a fresh single-thread pool. shutdown() is called right
         * after submission: ThreadPoolExecutor still runs tasks already queued, then lets its
         * thread end, so the pool lasts no longer than this task. Each call builds a new pool.
         */
        private void startBackgroundTask()
        {
                LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
                ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, queue);
                BackgroundLoadTask loadTask = new BackgroundLoadTask();
                loadTask.executeOnExecutor(executor, new String[0]);
                executor.shutdown();
        }

        /**
         * All four tabs share one listener, and onClick tells them apart by view id.
         */
        private void setupTabListeners()
        {
                discoveryTab.setOnClickListener(this);
                eventTab.setOnClickListener(this);
                homeTab.setOnClickListener(this);
                meTab.setOnClickListener(this);

                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH counts from zero, so March is logged as month:2.
                Logger.debug("month:" + (calendar.get(Calendar.MONTH)) + "   day:" + calendar.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Called from onCreate. The null check keeps a second call from registering a second
         * receiver. The filter priority of 1000000, far above the default of 0, orders this
         * receiver early for ordered broadcasts.
         */
        private void registerRemoteNetworkReceiver()
        {
                if (networkChangeReceiver == null) {
                        IntentFilter filter = new IntentFilter();
                        filter.setPriority(1000000);
                        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                        filter.addAction(AppActions.ACTION_REMOTE_NETWORK);

                        networkChangeReceiver = new NetworkChangeReceiver();
                        registerReceiver(networkChangeReceiver, filter);
                }
        }

        /**
         * Same pattern as the other register methods: it runs only while the field is null, and
         * the receiver handles the service event and state actions.
         */
        private void registerCydedexServiceReceiver()
        {
                if (cydedexServiceReceiver == null) {
                        IntentFilter mshare_filter = new IntentFilter();
                        mshare_filter.setPriority(1000000);
                        mshare_filter.addAction(AppActions.ACTION_SERVICE_EVENT);
                        mshare_filter.addAction(AppActions.ACTION_SERVICE_STATE);

                        cydedexServiceReceiver = new CydedexServiceReceiver();
                        registerReceiver(cydedexServiceReceiver, mshare_filter);
                }
        }

        /**
         * Every step is guarded, so this also works when onCreate finished early and nothing was
         * registered. The lock and most receivers are nulled after release so a repeat call skips
         * them. SessionMonitor.stop runs even when start was skipped in initReceiversAndLock.
         */
        private void releaseResources()
        {
                if (lock != null) {
                        lock.release();
                        lock = null;
                }
                if (playerStopReceiver != null) {
                        unregisterReceiver(playerStopReceiver);
                        playerStopReceiver = null;
                }
                if (networkChangeReceiver != null) {
                        unregisterReceiver(networkChangeReceiver);
                        networkChangeReceiver = null;
                }
                if (remoteConnectionReceiver != null) {
                        unregisterReceiver(remoteConnectionReceiver);
                        remoteConnectionReceiver = null;
                }
                if (cydedexServiceReceiver != null) {
                        unregisterReceiver(cydedexServiceReceiver);
                }
                SessionMonitor.stop();
        }

        /**
         * Looks up AlarmPushClient.getInstance() only on first use and reuses the cached reference
         * after that.
         */
        private AlarmPushClient getPushClient()
        {
                if (pushClient == null) {
                        pushClient = AlarmPushClient.getInstance();
                }
                return pushClient;
        }

        /**
         * Asks the base activity for fade transitions when this screen opens and closes.
         */
        @Override
        protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode()
        {
                return BaseAppCompatActivity.TransitionMode.FADE;
        }

        /**
         * Hides the current tab's fragment and shows or adds the chosen one in one transaction,
         * then moves the selected state between the tab views. tabIndex must be 0 to 3. For
         * example, going from 0 to 2 hides HomeDeviceFragment, adds DiscoveryFragment on its first
         * visit and only shows it on later visits.
         */
        public void selectTab(int tabIndex)
        {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();

                // On the first call currentTabIndex is -1, so nothing is hidden or deselected.
                if (currentTabIndex != -1) {
                        transaction.hide(tabFragments[currentTabIndex]);
                        tabViews[currentTabIndex].setSelected(false);
                }
                Fragment fragment = tabFragments[tabIndex];
                // Hiding instead of replacing keeps every visited tab's fragment and views alive.
                // A fragment is added to main_activity_content only on its first visit.
                if (!fragment.isAdded()) {
                        transaction.add(R.id.main_activity_content, fragment).commit();
                }
                else {
                        transaction.show(fragment).commit();
                }
                tabViews[tabIndex].setSelected(true);
                currentTabIndex = tabIndex;
                // Rebuilds the options menu so it matches the fragment that is now visible.
                supportInvalidateOptionsMenu();

                // With the white theme and immersion bar both on, the status bar is set to dark
                // font.
                if (IS_USE_WHITE_THEME && isImmersionBarEnabled()) {
                        if (currentTabIndex == 0) {
                                mImmersionBar.statusBarDarkFont(true, 0.2f).init();
                        }
                        else {
                                mImmersionBar.statusBarDarkFont(true, 0.2f).init();
                        }
                }
        }

        /**
         * Works like selectTab, and also forwards sub to the discovery fragment before the
         * transaction commits.
         */
        public void selectTabWithSub(int tabIndex, int sub)
        {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();

                if (currentTabIndex != -1) {
                        transaction.hide(tabFragments[currentTabIndex]);
                        tabViews[currentTabIndex].setSelected(false);
                }
                Fragment fragment = tabFragments[tabIndex];
                // Only index 2 receives sub. The cast holds because createTabFragments puts a
                // DiscoveryFragment at index 2. On a first visit selectSubTab runs before the
                // fragment has been added.
                if (tabIndex == 2) {
                        ((DiscoveryFragment) tabFragments[tabIndex]).selectSubTab(sub);
                }
                if (!fragment.isAdded()) {
                        transaction.add(R.id.main_activity_content, fragment).commit();
                }
                else {
                        transaction.show(fragment).commit();
                }
                tabViews[tabIndex].setSelected(true);
                currentTabIndex = tabIndex;
                supportInvalidateOptionsMenu();

                if (IS_USE_WHITE_THEME && isImmersionBarEnabled()) {
                        if (currentTabIndex == 0) {
                                mImmersionBar.statusBarDarkFont(true, 0.2f).init();
                        }
                        else {
                                mImmersionBar.statusBarDarkFont(true, 0.2f).init();
                        }
                }
        }

        /**
         * Must run after setContentView, since it looks the tab views up by id, and it fills
         * tabViews in the same order as tabFragments.
         */
        private void findTabViews()
        {
                homeTab = (RadioItemView) findViewById(R.id.riv_home);
                eventTab = (RadioItemView) findViewById(R.id.riv_event);
                eventTab.setRedSpotVisibility(false);
                discoveryTab = (RadioItemView) findViewById(R.id.riv_discovery);
                meTab = (RadioItemView) findViewById(R.id.riv_me);
                // The me dot shows when there is any unread count or no stored email. For example,
                // a count of 0 with an empty email still shows the dot.
                meTab.setRedSpotVisibility(AlarmInfoStore.getPrefs().getInt("key_unread_msg_number", 0) > 0 || TextUtils.isEmpty(AccountApi.getEmail()));
                tabViews = new View[] { homeTab, eventTab, discoveryTab, meTab };
        }

        /**
         * PlaybackDeviceCallback finds the device and decides between continuous playback and an
         * alarm-record lookup.
         */
        private void openPlayback(PushAlarmInfo alarm)
        {
                DeviceManager.getInstance().getDeviceList(new PlaybackDeviceCallback(this, alarm));
        }


        /**
         * Package-private so PlaybackAlarmCallback can use it when the server query fails or
         * returns no records. It builds an AlarmItem from the push alarm's time, id and device id,
         * with a fixed video_file_url, and opens the detail player with the given device.
         */
        final void openAlarmDetail(PushAlarmInfo alarm, DeviceItem deviceItem)
        {
                AlarmItem gAlarmItem;

                gAlarmItem = new AlarmItem();
                gAlarmItem.create_time = alarm.create_time;
                gAlarmItem.id = alarm.id;
                gAlarmItem.from_id = alarm.dev_id;
                gAlarmItem.video_file_url = "http";

                Intent intent = new Intent(MainActivity.this, AlarmDetailPlayActivity.class);
                intent.putExtra("extra_alarm_item", gAlarmItem);
                intent.putExtra("device_item", deviceItem);
                MainActivity.this.startActivity(intent);
        }

        /**
         * Does nothing unless key_force_upgrade is true. It stores the dialog's button and
         * progress bar in the static fields, so upgradeHandler can update them while
         * UpgradeService runs.
         */
        private void showForceUpgradeDialog()
        {
                if (AlarmInfoStore.getBoolean("key_force_upgrade", false)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.force_upgrade);
                        builder.setCancelable(true);
                        // The progress layout stays hidden until the download button is tapped.
                        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_force_upgrade, null);
                        upgradeProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
                        upgradeProgressBar.setProgress(0);
                        view.setVisibility(View.GONE);
                        builder.setView(view);
                        // The later setCancelable(false) overrides the earlier true, so neither
                        // back nor an outside tap can dismiss the dialog.
                        builder.setCancelable(false);
                        // The listener is null here and attached to the button after show(). A
                        // button-level listener skips the dialog's usual dismiss-on-click, so the
                        // dialog stays open while the download runs.
                        builder.setPositiveButton(R.string.force_upgrade_start_download, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // getButton returns the button only after show(), which is why this lookup
                        // comes after dialog.show().
                        forceUpgradeButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        if (forceUpgradeButton != null) {
                                forceUpgradeButton.setTextColor(getResources().getColor(R.color.text_color_accent));
                                forceUpgradeButton.setOnClickListener(new OnClickListener()
                                {
                                        @Override
                                        public void onClick(View v)
                                        {
                                                // The button is disabled so the service cannot be
                                                // started twice. Only upgradeHandler codes 2 and 3
                                                // enable it again.
                                                forceUpgradeButton.setEnabled(false);
                                                forceUpgradeButton.setText(R.string.force_upgrade_loading);
                                                view.setVisibility(View.VISIBLE);
                                                Intent intent = new Intent(MainActivity.this, UpgradeService.class);
                                                intent.putExtra("is_force_upgrade_app", true);
                                                ToastUtil.startService(MainActivity.this, intent);
                                        }
                                });
                        }
                }
        }

        /*打开播放界面*/
        private void openLivePlay(final PushAlarmInfo alarm)
        {
                // Fetches the device list asynchronously, picks the first device whose physical_id
                // equals the alarm's dev_id and starts live play on the alarm's channel. If no
                // device matches, nothing opens.
                Logger.info("MainActivity", "-----gotoLivePlayActivity-----");

                DeviceManager.getInstance().getDeviceList(new DeviceListCallback()
                {
                        @Override
                        public void onResult(List<DeviceItem> deviceItemList)
                        {
                                Logger.debug("-----gotoLivePlayActivity---list--" + deviceItemList.size());
                                DeviceItem currentView = null;
                                Logger.debug("-----gotoLivePlayActivity---dev_id:" + alarm.dev_id);

                                for (DeviceItem item : deviceItemList) {
                                        Logger.debug("-----gotoLivePlayActivity---physical_id:" + item.physical_id);
                                        if (alarm.dev_id.equals(item.physical_id)) {
                                                currentView = item;
                                                break;
                                        }
                                }
                                if (currentView != null) {
                                        Logger.debug("-----startPlayLiveActivity-----pid:" + currentView.physical_id);
                                        // The push alarm's channel number goes straight to
                                        // MediaLauncher.
                                        MediaLauncher.startLivePlay(MainActivity.this, currentView, alarm.channel);
                                }
                        }
                });
        }

        /**
         * Runs on every resume. It connects a fresh billing client and queries subscription
         * purchases. Orders whose id is not already in key_new_iap_order are recorded there and
         * uploaded together. Any returned entry with flag 1 prompts the user, and OK on that
         * prompt opens tab 2.
         */
        private void checkIapPurchases()
        {
                // Purchase updates are ignored; this client is used only for the query below.
                PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener()
                {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list)
                        {

                        }
                };
                // A new client is built on each call and disconnected once the query has answered.
                final BillingClient billingClient = BillingClient.newBuilder(MainActivity.this)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();

                billingClient.startConnection(new BillingClientStateListener()
                {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult)
                        {
                                // Any response code other than OK ends the work here without a
                                // query.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                        billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener()
                                        {
                                                @Override
                                                public void onQueryPurchasesResponse(BillingResult billingResult, final List<Purchase> list)
                                                {
                                                        if (list != null) {
                                                                try {
                                                                        JSONArray jsonArray = new JSONArray();
                                                                        for (int i = 0; i < list.size(); i++) {
                                                                                // The stored string is re-read on every pass, so an
                                                                                // id appended earlier in this loop is already seen.
                                                                                // The " " default lets contains work before anything
                                                                                // has been stored. Example: stored "A;" and
                                                                                // purchases A and B → A is skipped, the store
                                                                                // becomes "A;B;" and only B's JSON is uploaded.
                                                                                String s_iap_orders = GlobalPrefs.getString("key_new_iap_order", " ");
                                                                                Logger.info("iap jsonArray", "orders: " + s_iap_orders);
                                                                                // This is a substring test on the semicolon-joined
                                                                                // ids, not an exact match on one id.
                                                                                if (s_iap_orders.contains(list.get(i).getOrderId())) {
                                                                                        continue;
                                                                                }
                                                                                // Each new order is appended, so later passes skip it.
                                                                                GlobalPrefs.putString("key_new_iap_order", (s_iap_orders + list.get(i).getOrderId() + ";"));
                                                                                jsonArray.put(new JSONObject(list.get(i).getOriginalJson()));
                                                                        }
                                                                        Logger.debug("iap jsonArray list:" + list.size() + "  jsonArray len:" + jsonArray.length());
                                                                        // An empty purchase list always yields an empty
                                                                        // array; either case returns without uploading.
                                                                        if (list.size() == 0 || jsonArray.length() == 0) {
                                                                                return;
                                                                        }

                                                                        IapOrderApi.uploadOrders(jsonArray.toString(), new HttpResultListener()
                                                                        {
                                                                                @Override
                                                                                public void onHttpResult(int result, JSONObject response)
                                                                                {
                                                                                        if (ResultCodes.isSuccess(result)) {
                                                                                                try {
                                                                                                        // Every data entry with flag 1 shows its own dialog,
                                                                                                        // so two such entries give two dialogs.
                                                                                                        if (response.has("data")) {
                                                                                                                JSONArray jsonArr = response.getJSONArray("data");
                                                                                                                for (int i = 0; i < jsonArr.length(); ++i) {
                                                                                                                        JSONObject obj = jsonArr.getJSONObject(i);
                                                                                                                        if (obj.has("flag")) {
                                                                                                                                final int flag = obj.getInt("flag");
                                                                                                                                Logger.info("iap jsonArray:", "flag:" + flag);
                                                                                                                                if (flag == 1) {
                                                                                                                                        // The confirm dialog has to be built on the UI
                                                                                                                                        // thread, so it is posted there from this callback.
                                                                                                                                        runOnUiThread(new Runnable()
                                                                                                                                        {
                                                                                                                                                @Override
                                                                                                                                                public void run()
                                                                                                                                                {
                                                                                                                                                        DialogUtil.showConfirmDialog(MainActivity.this, R.string.txt_enable_device, R.string.cancel, R.string.ok, false, new DialogInterface.OnClickListener()
                                                                                                                                                        {
                                                                                                                                                                @Override
                                                                                                                                                                public void onClick(DialogInterface dialog, int which)
                                                                                                                                                                {
                                                                                                                                                                        // Only the positive button acts; it switches to the
                                                                                                                                                                        // discovery tab at index 2.
                                                                                                                                                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                                                                                                                                                                selectTab(2);
                                                                                                                                                                        }
                                                                                                                                                                }
                                                                                                                                                        });
                                                                                                                                                }
                                                                                                                                        });
                                                                                                                                }
                                                                                                                        }
                                                                                                                }
                                                                                                        }
                                                                                                }
                                                                                                catch (Exception e) {
                                                                                                        e.printStackTrace();
                                                                                                }
                                                                                        }
                                                                                }
                                                                        });
                                                                }
                                                                catch (Exception e) {
                                                                        e.printStackTrace();
                                                                }
                                                        }
                                                        // The connection closes after each query answer,
                                                        // even when the list was null. The upload started
                                                        // above goes on by itself through HttpApi.
                                                        if (billingClient != null && billingClient.isReady()) {
                                                                billingClient.endConnection();
                                                        }
                                                }
                                        });
                                }
                        }

                        @Override
                        public void onBillingServiceDisconnected()
                        {
                        }
                });
        }

        /**
         * Same null-guarded pattern as registerRemoteNetworkReceiver, but this receiver is given
         * the activity and listens for the remote-connection action.
         */
        private void registerNetworkReceiver()
        {
                if (remoteConnectionReceiver == null) {
                        IntentFilter filter = new IntentFilter();
                        filter.setPriority(1000000);
                        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                        filter.addAction(AppActions.ACTION_REMOTE_CONNECTION);
                        remoteConnectionReceiver = new RemoteConnectionReceiver(this);
                        registerReceiver(remoteConnectionReceiver, filter);
                }
        }

        /**
         * The array order fixes each tab's index: 0 home, 1 event list, 2 discovery, 3 me.
         * findTabViews must build tabViews in the same order.
         */
        private void createTabFragments()
        {
                tabFragments = new Fragment[] {
                        new HomeDeviceFragment(), new EventListFragment(), new DiscoveryFragment(), new MeFragment()
                };
        }

        /**
         * Adds full-screen tip views on top of the content. With isFirst it starts at tip1 and
         * each tap moves on, tip1 to tip2 to tip3. Otherwise only tip4 appears. The last tip of
         * either path stores both guide flags.
         */
        public void showGuideOverlay(boolean isFirst)
        {
                View main = getWindow().getDecorView().findViewById(R.id.activity_main);
                // If the main layout is not found the method returns without setting
                // guideOverlayShown, so the next onStart tries again.
                if (main == null) {
                        return;
                }
                guideOverlayShown = true;
                // The parent of the activity_main root is cast to FrameLayout; tips added to it
                // draw over the whole content.
                final FrameLayout guideContainer = (FrameLayout) main.getParent();
                final View tip1 = getLayoutInflater().inflate(R.layout.view_guide_tip1, null);
                final View tip2 = getLayoutInflater().inflate(R.layout.view_guide_tip2, null);
                final View tip3 = getLayoutInflater().inflate(R.layout.view_guide_tip3, null);
                final View tip4 = getLayoutInflater().inflate(R.layout.view_guide_tip4, null);
                tip1.setBackgroundColor(getResources().getColor(R.color.home_guide_bg));
                tip2.setBackgroundColor(getResources().getColor(R.color.home_guide_bg));
                tip3.setBackgroundColor(getResources().getColor(R.color.home_guide_bg));
                tip4.setBackgroundColor(getResources().getColor(R.color.home_guide_bg));

                // Only one tip is attached at a time; each tap listener removes its own view
                // before attaching the next.
                if (isFirst) {
                        enableView(tip1);
                        guideContainer.addView(tip1);
                        tip1.findViewById(R.id.mIv).startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_finger_tap));
                }
                else {
                        enableView(tip4);
                        guideContainer.addView(tip4);
                        tip4.findViewById(R.id.mIv).startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_finger_tap));
                }

                tip1.setOnClickListener(new OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                tip1.clearAnimation();
                                guideContainer.removeView(tip1);
                                guideContainer.postInvalidate();
                                tip2.findViewById(R.id.mIv).startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_finger_tap));
                                enableView(tip2);
                                guideContainer.addView(tip2);
                        }
                });
                tip2.setOnClickListener(new OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                tip2.clearAnimation();
                                guideContainer.removeView(tip2);
                                guideContainer.postInvalidate();
                                tip3.findViewById(R.id.mIv).startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_finger_tap));
                                enableView(tip3);
                                guideContainer.addView(tip3);
                        }
                });
                tip3.setOnClickListener(new OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                tip3.clearAnimation();
                                guideContainer.removeView(tip3);
                                guideContainer.postInvalidate();

                                // Storing both flags stops onStart from showing either guide
                                // sequence again.
                                GlobalPrefs.putBoolean("key_show_home_guide", true);
                                GlobalPrefs.putBoolean("key_show_home_group_guide", true);
                        }
                });
                tip4.setOnClickListener(new OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                tip4.clearAnimation();
                                guideContainer.removeView(tip4);
                                guideContainer.postInvalidate();
                                GlobalPrefs.putBoolean("key_show_home_guide", true);
                                GlobalPrefs.putBoolean("key_show_home_group_guide", true);
                        }
                });
        }

        /**
         * Makes an overlay tip focusable and gives it focus when it is attached.
         */
        public void enableView(View view)
        {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
        }

        @Override
        protected boolean isBindEventBusHere()
        {
                return true;
        }

        /**
         * The order matters. Views are looked up after setContentView, the red-dot refresh uses
         * eventTab, and the preference listeners are registered last, so no change callback can
         * reach a null tab view.
         */
        @Override
        protected void initViewsAndEvents(Bundle savedInstanceState)
        {
                initReceiversAndLock();
                setContentView(R.layout.activity_main);

                findTabViews();
                setupTabListeners();
                createTabFragments();
                requestRuntimePermissions();
                checkServerMaintenance();
                refreshAlarmRedDot();
                refreshPromotion();
                registerPreferenceListeners();

                // Reports start code 1 with a seconds timestamp: 12,345,678 ms / 1000 gives
                // 12,345, since integer division drops the remainder.
                OpReporter.report("", 1, System.currentTimeMillis() / 1000, "ok", new HttpApi.HttpResultListener()
                {
                        @Override
                        public void onHttpResult(int result, JSONObject response)
                        {
                                Logger.info("op_report", "CODE_START_APP result:" + result);
                        }
                });
        }

        /**
         * R.bool.minimize_app_when_press_back_in_main_activity chooses the behaviour. When true,
         * moveTaskToBack keeps the activity alive in the background; otherwise the activity
         * finishes.
         */
        @Override
        public void onBackPressed()
        {
                boolean backPressedToIgnore = ToastUtil.getBoolean(R.bool.minimize_app_when_press_back_in_main_activity);
                if (backPressedToIgnore) {
                        moveTaskToBack(true);
                }
                else {
                        finish();
                }
        }

        /*=========== 底部导航菜单点击事件 =============*/
        @Override
        public void onClick(View v)
        {
                // Maps each tab id to its index: home 0, event 1, discovery 2, me 3.
                switch (v.getId()) {
                        case R.id.riv_home:/*点击Home*/
                                selectTab(0);
                                break;
                        case R.id.riv_event:/*点击Event */
                                selectTab(1);
                                // EventMessage 322 is posted after the event tab becomes visible.
                                EventBus.post(new EventMessage(322));
                                break;
                        case R.id.riv_discovery:/*点击Cloud*/
                                // An empty cloud_tag_batch opens discovery normally. A non-empty
                                // one opens sub tab 2, hides the discovery dot and stores the
                                // batch in key_new_deal.
                                if (TextUtils.isEmpty(AccountApi.getUserInfo().cloud_tag_batch)) {
                                        Logger.debug("----cloud_tag_batch-0--");
                                        selectTab(2);
                                }
                                else {
                                        Logger.debug("----cloud_tag_batch--" + AccountApi.getUserInfo().cloud_tag_batch);
                                        selectTabWithSub(2, 2);
                                        discoveryTab.setRedSpotVisibility(false);
                                        AlarmInfoStore.putString("key_new_deal", AccountApi.getUserInfo().cloud_tag_batch);
                                }
                                // Op code 5 is reported on every discovery tap, whichever branch
                                // ran above.
                                OpReporter.report("", 5, System.currentTimeMillis() / 1000, "ok", new HttpApi.HttpResultListener()
                                {
                                        @Override
                                        public void onHttpResult(int result, JSONObject response)
                                        {
                                                Logger.info("op_report", "HOME_CLICK_CLOUD_TAB result:" + result);
                                        }
                                });
                                break;
                        case R.id.riv_me:/*点击me*/
                                // The me dot is cleared on every tap of that tab, whatever the
                                // unread state.
                                meTab.setRedSpotVisibility(false);
                                selectTab(3);
                                break;
                }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                // ActivityStack is told about this activity before super.onCreate runs.
                ActivityStack.onMainCreate();
                super.onCreate(savedInstanceState);

                // Without a login the activity finishes before registering receivers or reading
                // the intent. releaseResources' null checks then cover the later onDestroy.
                if (!AccountApi.isLoggedIn()) {
                        finish();
                        return;
                }
                registerRemoteNetworkReceiver();
                registerNetworkReceiver();
                registerCydedexServiceReceiver();
                // selectTab indexes tabFragments and tabViews, so createTabFragments and
                // findTabViews must already have run by this point.
                selectTab(0);
                showForceUpgradeDialog();
                startBackgroundTask();
                // Handles a push alarm carried by the launching intent, for example when a
                // notification starts this activity.
                handleAlarmIntent(getIntent());
        }

        @Override
        protected void onDestroy()
        {
                // After super.onDestroy, pending HTTP requests and the server session are cleared,
                // the same two preference listeners are unregistered and both server engines are
                // stopped and destroyed.
                super.onDestroy();
                HttpApi.clearRequests();
                ServerSession.clearSession();
                if (GlobalPrefs.getPrefs() != null) {
                        SharedPreferences preferences = GlobalPrefs.getPrefs().getSharedPreferences();
                        if (preferences != null) {
                                preferences.unregisterOnSharedPreferenceChangeListener(this);
                        }
                }
                if (AlarmInfoStore.getPrefs() != null) {
                        SharedPreferences preferences = AlarmInfoStore.getPrefs().getSharedPreferences();
                        if (preferences != null) {
                                preferences.unregisterOnSharedPreferenceChangeListener(this);
                        }
                }
                ServerEngine.getInstance().stop();
                ServerEngine.getInstance().release();
                ServerEngine.destroyInstance();
                // Only the old-platform engine is checked for null before it is stopped.
                if (OldPlatformServerEngine.getInstance() != null) {
                        OldPlatformServerEngine.getInstance().stop();
                        OldPlatformServerEngine.getInstance().release();
                        OldPlatformServerEngine.destroyInstance();
                }
                // Receivers, the multicast lock and the session monitor are released last.
                releaseResources();
        }

        /**
         * Message 214 always shows the me dot. Message 309 sets the dot from the Boolean carried
         * in obj. Every other code falls through to the base handling alone.
         */
        @Override
        protected void onEventComming(EventMessage msg)
        {
                super.onEventComming(msg);
                switch (msg.what) {
                        case 214:
                                Logger.info("MainActivity", "-------KEY_UNREAD_MSG_NUMBER----3-");
                                meTab.setRedSpotVisibility(true);
                                break;
                        case 309:
                                boolean bMsg = (Boolean) msg.obj;
                                if (bMsg) {
                                        Logger.info("MainActivity", "-------KEY_UNREAD_MSG_NUMBER----4-");
                                        meTab.setRedSpotVisibility(true);
                                }
                                else {
                                        Logger.info("MainActivity", "-------KEY_UNREAD_MSG_NUMBER----5-");
                                        meTab.setRedSpotVisibility(false);
                                }
                                break;
                }
        }

        /**
         * An alarm intent delivered to the running instance is routed here before
         * super.onNewIntent is called.
         */
        @Override
        protected void onNewIntent(Intent intent)
        {
                handleAlarmIntent(intent);
                super.onNewIntent(intent);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
        {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                // Results go only to the home fragment at index 0; the other tabs never receive
                // them from here.
                this.tabFragments[0].onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        /**
         * Repeats refreshAlarmRedDot's rule inline, then starts a new billing check on every
         * resume.
         */
        @Override
        protected void onResume()
        {
                super.onResume();

                /*更新报警红点*/
                String message = AlarmInfoStore.getString("key_alarm_info_new", null);
                if (!TextUtils.isEmpty(message)) {
                        eventTab.setRedSpotVisibility(true);
                }
                else {
                        eventTab.setRedSpotVisibility(false);
                }

                /*查询商城支付记录*/
                checkIapPurchases();
        }

        /**
         * Keys can arrive from either registered store, but the values read here come from
         * AlarmInfoStore. Keys not listed below are ignored.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
                if (key.equals("key_alarm_info_new")) {
                        refreshAlarmRedDot();
                }
                else if ((key.equals("has_unread_message") || key.equals("has_new_friend"))) {
                        // Both flags are read again, so the dot stays while either one is true.
                        // For example, unread false and new-friend true keeps the dot.
                        boolean hasNewMessage = AlarmInfoStore.getBoolean("has_unread_message", false);
                        boolean hasNewFriend = AlarmInfoStore.getBoolean("has_new_friend", false);
                        if ((hasNewMessage || hasNewFriend)) {
                                Logger.info("MainActivity", "-------KEY_UNREAD_MSG_NUMBER----0-");
                                meTab.setRedSpotVisibility(true);
                        }
                        else {
                                Logger.info("MainActivity", "-------KEY_UNREAD_MSG_NUMBER----1-");
                                meTab.setRedSpotVisibility(false);
                        }
                }
                else if (key.equals("key_new_activity")
                        || key.equals("key_promotion_page")) {
                        refreshPromotion();
                }
                else if (key.equals("key_unread_msg_number")) {
                        Logger.info("MainActivity", "-------KEY_UNREAD_MSG_NUMBER----2-");
                        // Here only the count decides: 3 shows the dot and 0 hides it.
                        meTab.setRedSpotVisibility(AlarmInfoStore.getPrefs().getInt("key_unread_msg_number", 0) > 0);
                }
        }

        @Override
        protected void onStart()
        {
                super.onStart();

                /*显示引导页*/
                if (!guideOverlayShown && !GlobalPrefs.getBoolean("key_show_home_guide", false)) {
                        // The full first-run sequence, tip1 to tip3, comes first.
                        showGuideOverlay(true);
                }
                else if (!guideOverlayShown && !GlobalPrefs.getBoolean("key_show_home_group_guide", false)) {
                        // The tip4-only guide runs once the main guide flag is set and the group
                        // flag is still false.
                        showGuideOverlay(false);
                }
        }

        /**
         * Clearing key_alarm_info_new also hides the event-tab dot, because
         * onSharedPreferenceChanged then calls refreshAlarmRedDot. The list opens as
         * EventListFragment inside StandardActivity.
         */
        public void openEventList()
        {
                AlarmInfoStore.putString("key_alarm_info_new", "");/*此处置空报警*/

                Intent intent = new Intent(this, StandardActivity.class);/*进报警列表*/
                intent.putExtra("extra_fragment", EventListFragment.class);
                startActivity(intent);
        }

        /* 处理推送报警的跳转，加急时间不为0时进入加急界面 */
        public void handleAlarmIntent(Intent intent)
        {
                // The stored urgent time is read before the intent is examined. An intent without
                // an alarm_info extra changes nothing.
                long urgentTime = AlarmInfoStore.getLong("key_urgent_time", 0L);
                PushAlarmInfo alarm = (PushAlarmInfo) intent.getSerializableExtra("alarm_info");
                if (alarm == null) {
                        return;
                }
                Logger.info("MainActivity", "-----alarm .alarm_type----" + alarm.alarm_type + "   dev_id:" + alarm.dev_id);
                // This check runs before the type switch. A non-zero stored time diverts any alarm
                // type; for example, a type-11 alarm with stored time 5 opens the urgent screen,
                // not the doorbell flow. Type 24 is diverted even when the stored time is 0.
                if (urgentTime != 0L || alarm.alarm_type == 24) {
                        openUrgentAlarm(alarm.create_time, alarm);
                        return;
                }
                // Example: type 32 with stored time 0 → openLivePlay. Type 99 matches no listed
                // case → openPlayback.
                switch (alarm.alarm_type) {
                        case 31:
                        case 32:
                        case 33:
                                openLivePlay(alarm);
                                break;
                        case 11:
                                routeDoorbellAlarm(alarm);
                                break;
                        case 37:
                                Logger.debug("--ALARM_TYPE_APP_NOTIFICATION--redirect:" + alarm.redirect);
                                // The alarm's redirect value is used as the menu action, with an
                                // empty data string.
                                handleMenuAction(alarm.redirect, "");
                                break;
                        case 40:
                                CloudSubscribeNavigator.openNotice(this);
                                break;
                        case 200:
                        case 201:
                        case 202:
                        case 211:
                        case 212:
                        case 301:
                        case 302:
                        case 303:
                        case 304:
                        case 311:
                        case 312:
                                openEventList();
                                break;
                        default:
                                openPlayback(alarm);
                                break;
                }
        }

        /* 菜单点击事件处理 */
        public void handleMenuAction(int action, String data)
        {
                // Codes 2, 3 and 4 select tabs 1, 2 and 3; for example, redirect 3 opens
                // discovery. Unlisted codes, including 11, do nothing. mContext is cast to
                // MainActivity for the tab cases.
                switch (action) {
                        case 2:
                                ((MainActivity) mContext).selectTab(1);
                                break;
                        case 3:
                                ((MainActivity) mContext).selectTab(2);
                                break;
                        case 4:
                                ((MainActivity) mContext).selectTab(3);
                                break;
                        case 5:
                                CloudSubscribeNavigator.openSubscription(mContext);
                                break;
                        case 6:
                                CloudSubscribeNavigator.openUpgrade(mContext);
                                break;
                        case 7:
                                // Code 7 clears key_new_activity before opening the activity
                                // center, which triggers refreshPromotion through the preference
                                // listener. Code 13 opens the same screen without clearing it.
                                AlarmInfoStore.putBoolean("key_new_activity", false);
                                CloudSubscribeNavigator.openActivityCenter(mContext);
                                break;
                        case 8:
                                CloudSubscribeNavigator.openTutorials(mContext);
                                break;
                        case 9:
                                CloudSubscribeNavigator.openUsage(mContext);
                                break;
                        case 10:/*评论*/
                                // A market link is built from this app's package name and started
                                // as a new task.
                                Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(it);
                                break;
                        case 12:
                                openPublicMessage();
                                break;
                        case 13:
                                CloudSubscribeNavigator.openActivityCenter(mContext);
                                break;
                        case 14:
                                CloudSubscribeNavigator.openUserGuide(mContext, DeviceModelUtil.getUserGuideUrl());
                                break;
                        case 15:
                                CloudSubscribeNavigator.openUserGuide(mContext, data);
                                break;
                        case 16:
                                Intent intentWeb = new Intent();
                                intentWeb.setAction(Intent.ACTION_VIEW);
                                intentWeb.setData(Uri.parse(data));
                                // The browser intent starts only when some activity resolves it,
                                // so a URI that no app handles does nothing.
                                if (intentWeb.resolveActivity(mContext.getPackageManager()) != null) {
                                        startActivity(intentWeb);
                                }
                                break;
                        default:
                                break;
                }
        }

        /**
         * Registered for three player actions but reacts only to ACTION_STOP_PLAYER.
         */
        private class PlayerStopReceiver extends BroadcastReceiver
        {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                        String action = intent.getAction();
                        if (action.equals(AppActions.ACTION_STOP_PLAYER)) {
                                Activity activity = ActivityStack.getTopActivity();
                                // Playback stops only when the activity on top of ActivityStack
                                // implements MediaPlayerHost; any other top activity is left
                                // alone.
                                if (activity instanceof MediaPlayerHost) {
                                        ((MediaPlayerHost) activity).stopPlayback();
                                }
                        }
                }
        }

        private void refreshPromotion()
        {
        }

}

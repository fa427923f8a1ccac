package com.cydedex.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cydedex.AppActions;
import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.data.UserInfo;
import com.cydedex.engine.ServerEngine;
import com.cydedex.engine.oldplatform.OldPlatformServerEngine;
import com.cydedex.facedetect.dredge.FaceRecognitionFragment;
import com.cydedex.immersionbar.ImmersionBar;
import com.cydedex.api.AccountApi;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.DownloadManager;
import com.cydedex.net.HttpApi;
import com.cydedex.http.ServerSession;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.library.event.EventMessage;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ImageCache;
import com.cydedex.support.util.ImageUrlUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.itemview.PhotoView;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.activity.WebActivity;
import com.cydedex.ui.event.SharingFragment;
import com.cydedex.ui.fragment.BrowserFragment;
import com.cydedex.ui.fragment.CloudSubscribeNavigator;
import com.cydedex.ui.friends.ContactsFragment;
import com.cydedex.ui.login.StartActivity;
import com.cydedex.ui.service.PushNotificationHelper;
import com.cydedex.ui.service.meshareservice.CydedexServiceReceiver;
import com.cydedex.ui.settings.gallery.GalleryFragment;
import com.cydedex.ui.settings.userinfos.UserInfoFragment;

import org.json.JSONObject;

public class MeFragment extends BaseFragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private CydedexServiceReceiver receiver;

    private View userItem;
    private PhotoView profilePhoto;
    private TextView userName;
    private TextView accountInfo;

    private TextTextItemView vouchers;
    private TextTextItemView payManage;
    private TextTextItemView help;
    private TextTextItemView logout;
    private TextTextItemView customService;
    private TextTextItemView contacts;
    private TextTextItemView sharing;
    private TextTextItemView gallery;
    private ImageView msgIcon;
    private TextTextItemView settings;
    private TextTextItemView faceRecognition;
    private TextTextItemView cloudMemory;
    private Dialog logoutDialog;

    private ImageView redSpot;

    boolean tokenSent = false;

    private ViewGroup rootView;

    @Override
    protected View createView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup) {
        rootView = (ViewGroup) paramLayoutInflater.inflate(R.layout.fragment_me, null);
        return rootView;
    }

    @Override
    protected void initData(Bundle saveState) {
        contacts.updateRelyView(rootView);
        help.updateRelyView(rootView);
        // Either the store or its preferences may be null; the change listener is then never
        // registered, and the icon and red spots update only from initViews and onMessage.
        if (AlarmInfoStore.getPrefs() != null) {
            SharedPreferences sh = AlarmInfoStore.getPrefs().getSharedPreferences();
            if (sh != null) {
                sh.registerOnSharedPreferenceChangeListener(this);
            }

        }
        refreshRedSpots();
    }


    @Override
    protected void initViews() {
        ImmersionBar.setTitleBar(getActivity(), getImmersionView());

        setTitle(R.string.title_home_me);

        userItem = findViewById(R.id.item_user);
        profilePhoto = (PhotoView) findViewById(R.id.ci_more_profile_photo);
        userName = (TextView) findViewById(R.id.tv_user_name);
        accountInfo = (TextView) findViewById(R.id.tv_account_info);

        customService = (TextTextItemView) findViewById(R.id.item_custom_service);
        // Custom service starts hidden, yet it still gets a click listener and red-spot updates.
        customService.setVisibility(View.GONE);
        contacts = (TextTextItemView) findViewById(R.id.item_contacts);
        faceRecognition = (TextTextItemView) findViewById(R.id.item_face_recognition);
        cloudMemory = (TextTextItemView) findViewById(R.id.item_cloud_memory);
        sharing = (TextTextItemView) findViewById(R.id.item_sharing);
        gallery = (TextTextItemView) findViewById(R.id.item_gallery);
        settings = (TextTextItemView) findViewById(R.id.item_settings);
        vouchers = (TextTextItemView) findViewById(R.id.item_vouchers);
        payManage = (TextTextItemView) findViewById(R.id.item_pay_mana);
        help = (TextTextItemView) findViewById(R.id.item_help);
        logout = (TextTextItemView) findViewById(R.id.item_logout);

        msgIcon = (ImageView) findViewById(R.id.mIv_msg);
        if (AlarmInfoStore.getPrefs().getInt("key_unread_msg_number", 0) > 0) {
            msgIcon.setImageResource(R.drawable.icon_msg_coming);
        } else {
            msgIcon.setImageResource(R.drawable.icon_msg_empty);
        }

        redSpot = (ImageView) findViewById(R.id.red_spot);
        // The red spot shows only while the red-spot token is empty or null.
        redSpot.setVisibility(TextUtils.isEmpty(AccountApi.getEmail()) ? View.VISIBLE : View.INVISIBLE);

        boolean isShowFaceRecognition = ToastUtil.getBoolean(R.bool.show_face_recognition_entrance);
        faceRecognition.setVisibility(isShowFaceRecognition ? View.VISIBLE : View.GONE);

        boolean isShowCloudMemory = ToastUtil.getBoolean(R.bool.show_cloud_memory_entrance);
        cloudMemory.setVisibility(isShowCloudMemory ? View.VISIBLE : View.GONE);

        // Vouchers and gallery are always hidden here, though their click listeners are still set
        // below.
        vouchers.setVisibility(View.GONE);
        gallery.setVisibility(View.GONE);

        customService.setOnClickListener(this);
        userItem.setOnClickListener(this);
        contacts.setOnClickListener(this);
        faceRecognition.setOnClickListener(this);
        gallery.setOnClickListener(this);
        settings.setOnClickListener(this);
        vouchers.setOnClickListener(this);
        payManage.setOnClickListener(this);
        help.setOnClickListener(this);
        logout.setOnClickListener(this);
        sharing.setOnClickListener(this);
        msgIcon.setOnClickListener(this);
        cloudMemory.setOnClickListener(this);

        receiver = new CydedexServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppActions.notificationAction);
        filter.addAction("notification_live_click");
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    protected boolean isTitleBarHidden() {
        return false;
    }

    protected boolean isImmersive() {
        return false;
    }

    protected boolean needsRefresh() {
        return false;
    }

    @Override
    protected void onMessage(EventMessage msg) {
        switch (msg.what) {
            case 5:
                showUserInfo(AccountApi.getUserInfo());
                break;

            case 6:
                loadProfilePhoto(AccountApi.getUserInfo());
                break;

            case 214:
                customService.showRedSpot(true);
                break;

            case 309:
                // msg.obj must carry a Boolean for code 309; any other type fails this cast.
                Boolean contacts_red_spot = (Boolean) msg.obj;
                this.contacts.showRedSpot(contacts_red_spot);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIv_msg:
                openNotice(getContext());
                // The unread count is reset to 0 after the notice page opens, so the icon check
                // treats messages as read from then on.
                AlarmInfoStore.getPrefs().putInt("key_unread_msg_number", 0);
                break;

            case R.id.item_user:
                StandardActivity.startFragment(getActivity(), UserInfoFragment.class);
                break;

            case R.id.item_custom_service:
                // Clearing this flag hides the red spots wherever refreshRedSpots runs, since that
                // method reads the same key.
                AlarmInfoStore.putBoolean("has_unread_message", false);
                CloudSubscribeNavigator.openCustomService(activity);
                break;

            case R.id.item_contacts:
                StandardActivity.startFragment(getActivity(), ContactsFragment.class);
                break;

            case R.id.item_face_recognition:
                StandardActivity.startFragment(getActivity(), FaceRecognitionFragment.class);
                break;

            case R.id.item_sharing:
                StandardActivity.startFragment(getActivity(), SharingFragment.class);
                break;

            case R.id.item_gallery:
                StandardActivity.startFragment(getActivity(), GalleryFragment.class);
                break;

            case R.id.item_settings:
                StandardActivity.startFragment(getActivity(), SettingsFragment.class);
                break;

            case R.id.item_vouchers:
                CloudSubscribeNavigator.openVouchers(activity);
                break;

            case R.id.item_pay_mana:
                CloudSubscribeNavigator.openPayManage(activity);
                break;

            case R.id.item_help:
                CloudSubscribeNavigator.openHelp(activity);
                break;

            case R.id.item_logout:
                DialogUtil.showConfirmDialog(getActivity(), R.string.dlg_more_logoutmessage,
                        R.string.cancel, R.string.dlg_more_logoutsure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button logs out; cancel just closes the
                                // dialog.
                                if (which == Dialog.BUTTON_POSITIVE) {
                                    logout();
                                }
                            }
                        });

                break;
        }
    }

    /**
     * Must be called with an Activity context, since the intent gets no FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openNotice(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("extra_fragment", BrowserFragment.class);
        intent.putExtra("load_title", context.getString(R.string.txt_public_msg));
        intent.putExtra("load_url", DeviceModelUtil.getNoticeUrl());
        intent.putExtra("business_type", 9);
        context.startActivity(intent);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only these two keys are handled; changes to any other key are ignored.
        if (key.equals("has_unread_message")) {
            refreshRedSpots();

        } else if (key.equals("key_unread_msg_number")) {
            if (AlarmInfoStore.getPrefs().getInt("key_unread_msg_number", 0) > 0) {
                msgIcon.setImageResource(R.drawable.icon_msg_coming);
            } else {
                msgIcon.setImageResource(R.drawable.icon_msg_empty);
            }
        }

    }

    private void logout() {
        // The loading dialog is kept in a field so that goToLogin can dismiss it from the logout
        // callback once teardown ends.
        AlarmInfoStore.putBoolean("key_frist_refresh_data", true);
        logoutDialog = DialogUtil.showLoadingDialog(getContext(), R.string.txt_logging_out);
        AlarmInfoStore.getPrefs().putBoolean("hasrequestpermission", false);
        HttpApi.clearRequests();
        ServerSession.clearSession();

        DownloadManager.cancelAll();
        ServerEngine.getInstance().disconnect();
        ServerEngine.getInstance().reset();
        // The old-platform engine may not exist, so it is only disconnected and reset when
        // getInstance returns one.
        if (OldPlatformServerEngine.getInstance() != null) {
            OldPlatformServerEngine.getInstance().disconnect();
            OldPlatformServerEngine.getInstance().reset();
        }

        // The FCM branch runs only on FCM-capable installs; the push-token steps below run later,
        // in the task's completion listener.
        if (CydedexApp.getInstance().isFcmSupported()) {

            // This flag is reset at each logout and set true only when bindFcmToken accepts the
            // bind request.
            tokenSent = false;
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    String refreshedToken;
                    try {
                        // getResult throws when the token task failed; logout then goes straight
                        // to the login screen rather than stopping half done.
                        refreshedToken = task.getResult();
                    } catch (Exception e) {
                        goToLogin();
                        return;
                    }

                    if (!TextUtils.isEmpty(refreshedToken)) {
                        Logger.info("FCMIDService", "FCM tokenD  " + refreshedToken);
                        String last_fcm_token = AccountApi.getSavedPushToken();
                        if (!TextUtils.isEmpty(last_fcm_token)) {
                            // A non-empty previously saved token is unsubscribed before
                            // the new token is bound.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(last_fcm_token);
                        }

                        // When bindFcmToken returns true, goToLogin runs from the HTTP callback
                        // whatever errCode is. When it returns false, the check below goes to
                        // login at once.
                        if (AccountApi.bindFcmToken(refreshedToken,
                                new HttpApi.HttpResultListener() {
                                    @Override
                                    public void onHttpResult(int errCode, JSONObject jsonObject) {
                                        goToLogin();
                                    }
                                }
                        )) {
                            tokenSent = true;
                        }

                        if (!tokenSent) {
                            goToLogin();
                        }
                    } else {
                        goToLogin();
                    }
                }
            });
        }

        if (!CydedexApp.getInstance().isFcmSupported()) {
            goToLogin();
        }

    }

    private void goToLogin() {
        PushNotificationHelper.getInstance().cancelAllNotifications(getContext());
        AccountApi.logout(new AccountApi.ResetPasswordCallback() {
            @Override
            public void onResult(int errCode) {
                // The callback ignores errCode, so the start screen opens even when the
                // server-side logout reports an error.
                if (logoutDialog != null) {
                    logoutDialog.dismiss();
                }
                startActivity(new Intent(getContext(), StartActivity.class));
                dismissLoadingDialog();
            }
        });
    }

    private void loadProfilePhoto(final UserInfo info) {

        if (!AccountApi.isLoggedIn()) {
            return;
        }
        // A non-empty stored profile value overrides photoid on the passed UserInfo itself, not on
        // a copy.
        String akData = AlarmInfoStore.getString("key_user_profile", "");

        if (!TextUtils.isEmpty(akData)) {
            info.photoid = akData;
        }

        if (TextUtils.isEmpty(info.photoid)) {
            return;
        }

        // A cached bitmap is shown at once. The network fetch below still runs even on a cache
        // hit, and its result replaces both the view and the cache entry.
        final Bitmap cache = ImageCache.getInstance().get(ImageUrls.getPhotoUrl(info.photoid));
        if (cache != null && getActivity() != null) {
            runOnUi(new Runnable() {
                public void run() {
                    // With no braces, isUiReady guards only setImageBitmap; the cache put runs
                    // even when the view is not ready.
                    if (isUiReady())
                        profilePhoto.setImageBitmap(cache);
                    ImageCache.getInstance().put(ImageUrls.getPhotoUrl(info.photoid), cache);
                }
            });


        }

        // The download runs on its own thread so the network call stays off the main thread; views
        // are touched only through runOnUi.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap b = ImageUrlUtil.loadBitmap(ImageUrls.getPhotoUrl(info.photoid));
                if (b != null && getActivity() != null) {
                    runOnUi(new Runnable() {
                        public void run() {
                            if (isUiReady())
                                profilePhoto.setImageBitmap(b);
                            ImageCache.getInstance().put(ImageUrls.getPhotoUrl(info.photoid), b);
                        }
                    });


                }
            }
        }).start();
    }

    private void refreshRedSpots() {

        // Custom service and contacts share this one flag, so their red spots always change
        // together.
        if (AlarmInfoStore.getBoolean("has_unread_message", false)) {
            customService.showRedSpot(true);
            contacts.showRedSpot(true);
        } else {
            customService.showRedSpot(false);
            contacts.showRedSpot(false);
        }

    }

    private void showUserInfo(final UserInfo info) {
        userName.setText(info.nickname);
        accountInfo.setText(AccountApi.getAccountDisplay());
    }

    @Override
    public void onStart() {
        super.onStart();
        // User info and photo are re-read on every start, so changes made in screens opened from
        // here show when the user returns.
        final UserInfo info = AccountApi.getUserInfo();
        showUserInfo(info);
        loadProfilePhoto(info);
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
        if (AlarmInfoStore.getPrefs() != null) {
            SharedPreferences sh = AlarmInfoStore.getPrefs().getSharedPreferences();
            if (sh != null) {
                sh.unregisterOnSharedPreferenceChangeListener(this);
            }
        }
        super.onDestroyView();
    }
}

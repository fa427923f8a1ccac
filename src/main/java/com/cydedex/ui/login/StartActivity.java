/*
 * Login and registration entry screen. Three panels (the chooser, login options and register
 * options) swap with slide animations, and each option opens a phone or email activity for a
 * result. Google and Facebook sign-in use SocialSignIn and then AccountApi.loginSocial. A
 * forced-offline response offers a retry with the same social user. Behind the panels, three
 * welcome images loop: a 4 s zoom, then a 1 s fade starting at 3 s. On start, it sets the logout
 * flag, may show a toast from the intent, shows third-party login if metadata allows it, and opens
 * email or phone login when a saved account exists.
 */
package com.cydedex.ui.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.ActivityStack;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.library.ui.BaseAppCompatActivity;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.social.SocialSignIn;
import com.cydedex.social.SocialUser;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.LoadingBtn;
import com.cydedex.ui.MainActivity;

import org.json.JSONObject;

/**
 * Login and register entrance,choose the login or register type
 */
public class StartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Login and register results are handled the same way: RESULT_OK from either child closes this
     * screen. Codes 1000 and 1001 have their own branches in onActivityResult.
     */
    private final int loginRequestCode = 1;
    private final int registerRequestCode = 2;
    private final int accountPickRequestCode = 1000;
    private final int googleLoginRequestCode = 1001;

    private LoadingBtn loginBtn;
    private LoadingBtn registerBtn;
    private View loginOrRegisterContainer;
    private View loginContainer;
    private View registerContainer;

    private View thirdLoginContainer;

    private TextView loginPhoneText;
    private TextView loginEmailText;
    private TextView loginGoogleText;
    private TextView loginFacebookText;
    private TextView loginCancelText;

    private TextView registerPhoneText;
    private TextView registerEmailText;
    private TextView registerCancelText;

    private ImageView backgroundView;
    private ImageView startBgView;

    private Animation slideOutAnim;
    private Animation slideInAnim;
    private ScaleAnimation scaleAnim;
    private AlphaAnimation fadeAnim;

    /**
     * Shown while a social login request runs; dismissLoadingDialog closes it and clears the
     * field.
     */
    private Dialog loadingDialog = null;

    // last social account used to log in, reused when retrying
    private SocialUser pendingSocialUser = null;

    private BitmapDrawable[] welcomeDrawables;
    /**
     * The index only grows; taking it modulo 3 picks the images. At 0, startBgView shows image 1
     * over background image 2. After one fade, index 1 gives image 2 over image 3, and index 2
     * wraps the background back to image 1.
     */
    private int welcomeIndex = 0;

    /**
     * Any message starts the fade step. The only sender here is startScaleAnimation, 3000 ms after
     * each zoom starts.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startWelcomeAnimation();
        }
    };

    @Override
    public void onClick(View v) {
        // The two main buttons and the two cancel texts only swap panels. Their ids are the same
        // mode values that switchPanel expects.
        switch (v.getId()) {
            case R.id.btn_login:
            case R.id.login_tv_cancel:
            case R.id.register_tv_cancel:
                switchPanel(v.getId());
                break;

            case R.id.btn_register:
                switchPanel(v.getId());
                break;

            case R.id.register_tv_phone:
                // Each launch option also switches the chooser back into view, so the chooser is
                // showing when the launched activity returns without finishing this one.
                readyGoForResult(PhoneRegisterActivity.class, registerRequestCode);
                switchPanel(R.id.register_tv_cancel);
                break;

            case R.id.login_tv_email:
                readyGoForResult(EmailLoginActivity.class, loginRequestCode);
                switchPanel(R.id.login_tv_cancel);
                break;

            case R.id.login_tv_phone:
                readyGoForResult(PhoneLoginActivity.class, loginRequestCode);
                switchPanel(R.id.login_tv_cancel);
                break;

            case R.id.register_tv_email:
                readyGoForResult(EmailRegisterActivity.class, registerRequestCode);
                switchPanel(R.id.register_tv_cancel);
                break;

            case R.id.login_tv_google:
            case R.id.login_tv_facebook:
                // The clicked id picks the provider. A null user shows the Google failure message
                // for both providers.
                SocialUser user = SocialSignIn.signIn(v.getId() == R.id.login_tv_google ? "google" : "facebook");
                if (user == null) {
                    ToastUtil.showToast(R.string.errcode_login_google_fail);
                } else {
                    // The loading dialog opens before the request and is closed by loginCallback
                    // on every outcome.
                    loadingDialog = DialogUtil.showLoadingDialog(this);
                    loginWithSocialUser(user);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the four ids below are valid modes. Any other value leaves both views null, and the
     * calls after the switch throw a NullPointerException. The slide animations must be loaded
     * first; checkAutoLogin loads them.
     */
    private void switchPanel(int mode) {
        View hideView = null;
        View showView = null;

        switch (mode) {
            case R.id.btn_login:
                hideView = loginOrRegisterContainer;
                showView = loginContainer;
                break;

            case R.id.login_tv_cancel:
                hideView = loginContainer;
                showView = loginOrRegisterContainer;
                break;

            case R.id.btn_register:
                hideView = loginOrRegisterContainer;
                showView = registerContainer;
                break;

            case R.id.register_tv_cancel:
                hideView = registerContainer;
                showView = loginOrRegisterContainer;
                break;
        }
        hideView.startAnimation(slideOutAnim);
        showView.startAnimation(slideInAnim);
        hideView.setVisibility(View.GONE);
        showView.setVisibility(View.VISIBLE);
    }

    private void initView() {
        backgroundView = findViewById(R.id.background);
        startBgView = findViewById(R.id.start_bg_view);
        loginOrRegisterContainer = findViewById(R.id.container_login_or_register);
        loginBtn = loginOrRegisterContainer.findViewById(R.id.btn_login);
        registerBtn = loginOrRegisterContainer.findViewById(R.id.btn_register);

        loginContainer = findViewById(R.id.container_login);
        thirdLoginContainer = findViewById(R.id.third_loging_container);
        loginPhoneText = loginContainer.findViewById(R.id.login_tv_phone);
        loginEmailText = loginContainer.findViewById(R.id.login_tv_email);
        loginGoogleText = loginContainer.findViewById(R.id.login_tv_google);
        loginFacebookText = loginContainer.findViewById(R.id.login_tv_facebook);
        loginCancelText = loginContainer.findViewById(R.id.login_tv_cancel);

        registerContainer = findViewById(R.id.container_register);
        registerPhoneText = registerContainer.findViewById(R.id.register_tv_phone);
        registerEmailText = registerContainer.findViewById(R.id.register_tv_email);
        registerCancelText = registerContainer.findViewById(R.id.register_tv_cancel);

        // Each drawable is cast to BitmapDrawable, so all three resources must be bitmap images.
        welcomeDrawables = new BitmapDrawable[]{(BitmapDrawable) getResources().getDrawable(R.drawable.ic_welcome_1),
                (BitmapDrawable) getResources().getDrawable(R.drawable.ic_welcome_2),
                (BitmapDrawable) getResources().getDrawable(R.drawable.ic_welcome_3)};
        // The background view holds the next image while startBgView shows the current one on top.
        // Fading startBgView out reveals the next image.
        backgroundView.setBackground(welcomeDrawables[(welcomeIndex + 1) % 3]);
        startBgView.setBackground(welcomeDrawables[welcomeIndex % 3]);
        DialogUtil.setStatusBarStyle(this, false, null, null);
    }

    private void loginWithSocialUser(SocialUser loginUser) {
        pendingSocialUser = loginUser;
        AccountApi.loginSocial(loginUser, loginCallback);
    }

    private void startWelcomeAnimation() {
        // The fade lasts 1 s, and fillAfter keeps startBgView transparent until the images swap.
        // On completion, the index advances, startBgView takes the image just revealed, and the
        // zoom restarts, so each image takes about 4 s.
        fadeAnim = new AlphaAnimation(1f, 0f);
        fadeAnim.setDuration(1000);
        fadeAnim.setFillAfter(true);
        fadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                welcomeIndex = welcomeIndex + 1;
                backgroundView.setBackground(welcomeDrawables[(welcomeIndex + 1) % 3]);
                startBgView.setBackground(welcomeDrawables[welcomeIndex % 3]);
                startScaleAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        // Clearing first drops the running zoom. Calling cancel and then start resets the new
        // animation so it begins on the next drawing pass.
        startBgView.clearAnimation();
        startBgView.setAnimation(fadeAnim);
        fadeAnim.cancel();
        fadeAnim.start();
    }

    private void startScaleAnimation() {
        // The zoom grows from 100% to 110% around the view's centre.
        scaleAnim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(4000);
        startBgView.clearAnimation();
        startBgView.setAnimation(scaleAnim);
        scaleAnim.cancel();
        scaleAnim.start();

        // The fade is scheduled 3000 ms into the 4000 ms zoom, replacing the zoom before it ends.
        delayHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Must run after initView, because it uses thirdLoginContainer and switchPanel, which need the
     * containers. The slide animations are loaded below, before switchPanel is first called.
     */
    private void checkAutoLogin() {
        CydedexApp.initPlaceholder();
        // Marks the user as logged out whenever this screen starts.
        GlobalPrefs.putBoolean("key_is_log_out", true);
        // Handle extra args from intent.
        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            if (currentIntent.hasExtra("extra_show_toast_info")) {
                Toast.makeText(this, currentIntent.getStringExtra("extra_show_toast_info"), Toast.LENGTH_LONG)
                    .show();
            }
        }

        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_500);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom_500);

        thirdLoginContainer.setVisibility(CydedexApp.getMetaDataBoolean("key_is_support_third_login", false) ? View.VISIBLE
            : View.GONE);

        String saved_email = AccountApi.getSavedEmail();
        String saved_phone = AccountApi.getSavedPhone();
        // A saved email wins over a saved phone, but only if it is a valid email. Otherwise a
        // non-empty saved phone opens phone login.
        if (!TextUtils.isEmpty(saved_email) && CommonUtils.isValidEmail(saved_email)) {
            readyGoForResult(EmailLoginActivity.class, loginRequestCode);
            switchPanel(R.id.login_tv_cancel);
        } else if (!TextUtils.isEmpty(saved_phone)) {
            readyGoForResult(PhoneLoginActivity.class, loginRequestCode);
            switchPanel(R.id.login_tv_cancel);
        }
    }

    /**
     * On success, this screen is replaced by MainActivity. On failure, a forced-offline result
     * gets a dialog, an unsupported result gets a fixed message, and anything else shows the
     * mapped error message.
     */
    final AccountApi.ResultCallback loginCallback = new AccountApi.ResultCallback() {
        @Override
        public void onResult(int result, JSONObject info) {
            dismissLoadingDialog();
            if (ResultCodes.isSuccess(result)) {
                readyGoThenKill(MainActivity.class);
            } else {
                if (ResultCodes.isForceOffline(result)) {
                    showForceOfflineDialog();
                } else if (ResultCodes.isNotSupported(result)) {
                    ToastUtil.showToast(R.string.txt_this_feature_no_supported);
                } else {
                    ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                }
            }
        }
    };

    private void showForceOfflineDialog() {
        // AccountApi.handleForceOffline is called before the dialog opens. The positive button
        // retries with pendingSocialUser without reopening the loading dialog. Any other button
        // exits the app.
        AccountApi.handleForceOffline(this);
        DialogUtil.showConfirmDialog(StartActivity.this, R.string.title_dlg_force_offline, R.string.cancel, R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // retry login
                            loginWithSocialUser(pendingSocialUser);
                            break;

                        default:
                            ActivityStack.exitApp(StartActivity.this.getApplicationContext());
                            break;
                    }
                }
            });
    }

    private void bindClickListeners() {
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        loginGoogleText.setOnClickListener(this);
        loginFacebookText.setOnClickListener(this);

        // login by phone or email
        loginPhoneText.setOnClickListener(this);
        loginEmailText.setOnClickListener(this);
        loginCancelText.setOnClickListener(this);

        // register by phone or email
        registerPhoneText.setOnClickListener(this);
        registerEmailText.setOnClickListener(this);
        registerCancelText.setOnClickListener(this);
    }

    /**
     * Clearing the field makes later calls harmless, since several result paths call this one.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return BaseAppCompatActivity.TransitionMode.FADE;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        // A missing network only shows a toast; setup continues. The order is layout, then view
        // lookup, then listeners, then checkAutoLogin, which needs the views.
        setContentView(R.layout.login_activity_start);
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.showToast(R.string.tip_network_unavailable);
        }
        initView();
        bindClickListeners();
        checkAutoLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1000 and 1001 close the loading dialog and show a message whatever the result
        // code. Any other code finishes this screen on RESULT_OK, for example when
        // PhoneRegisterActivity closes on event 321.
        if (requestCode == accountPickRequestCode) {
            dismissLoadingDialog();
            ToastUtil.showToast(R.string.tip_start_pick_account);
        } else if (requestCode == googleLoginRequestCode) {
            dismissLoadingDialog();
            ToastUtil.showToast(ToastUtil.getString(R.string.errcode_login_google_fail));
        } else {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a login or register panel is open, back returns to the chooser. The app is left
        // only from the chooser.
        if (loginOrRegisterContainer.getVisibility() != View.VISIBLE) {
            if (registerContainer.getVisibility() == View.VISIBLE) {
                switchPanel(R.id.register_tv_cancel);
            }
            if (loginContainer.getVisibility() == View.VISIBLE) {
                switchPanel(R.id.login_tv_cancel);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ActivityStack.onAppStart runs before the base class's onCreate.
        ActivityStack.onAppStart();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling both animations and clearing pending messages stops the slideshow from
        // running after destroy.
        if (scaleAnim != null) {
            scaleAnim.cancel();
            scaleAnim = null;
        }
        if (fadeAnim != null) {
            fadeAnim.cancel();
            fadeAnim = null;
        }

        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending fade message stops the slideshow from advancing while the screen is
        // paused.
        delayHandler.removeCallbacksAndMessages(null);

        mImmersionBar.statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts the cycle from the zoom step, which schedules the next fade 3 s
        // later.
        startScaleAnimation();

        mImmersionBar.statusBarDarkFont(false, 0.2f).init();
    }

}

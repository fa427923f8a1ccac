package com.cydedex.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cydedex.R;
import com.cydedex.immersionbar.ImmersionBar;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.support.util.ToastUtil;

import java.io.Serializable;

/**
 * Base of the app's pages. A page builds its content in {@link #createView}, binds it in
 * {@link #initViews()} and fills it in {@link #initData(Bundle)}, in that order. Unless
 * {@link #isTitleBarHidden()}, the content sits under a title bar whose left button goes back;
 * in a host with an action bar the title goes there instead.
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentActivity activity;
    protected Context context;
    protected View rootView;
    /** The host's status bar and keyboard, once the page is attached. */
    protected ImmersionBar immersionBar;

    private TextView titleView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
        immersionBar = ImmersionBar.with(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = createView(inflater, container);
        if (isTitleBarHidden()) {
            rootView = content;
        } else {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            inflater.inflate(R.layout.common_toolbar, page, true);
            if (content != null) {
                page.addView(content, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            rootView = page;
            titleView = page.findViewById(R.id.text_title);
            page.findViewById(R.id.text_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!onBackPressed() && activity != null) activity.finish();
                }
            });
        }
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) onRestoreState(savedInstanceState);
        initData(savedInstanceState);
        if (pendingResult != null) {
            Runnable result = pendingResult;
            pendingResult = null;
            result.run();
        }
    }

    /** The page's content view. */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    /** Binds the views of the content. */
    protected void initViews() {
    }

    /** The page comes back after the system closed it: its saved state, before initData. */
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    /** Fills the bound views. */
    protected void initData(Bundle savedInstanceState) {
    }

    public <T extends View> T findViewById(int id) {
        return rootView == null ? null : rootView.<T>findViewById(id);
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /** Shown in the page's own title bar, else in the host's action bar. */
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        } else if (activity != null) {
            activity.setTitle(title);
        }
    }

    /** A host with an action bar shows the title there, so by default the page then has no bar. */
    protected boolean isTitleBarHidden() {
        return activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Serializable> T serializeFromArguments(String key) {
        return getArguments() == null ? null : (T) getArguments().getSerializable(key);
    }

    protected String stringFromArguments(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }

    protected int getColor(int resId) {
        return androidx.core.content.ContextCompat.getColor(context, resId);
    }

    protected void showToast(String text) {
        ToastUtil.showToast(text);
    }

    /** Opens another page in the host, which goes back to this one. */
    protected void startFragment(Class<? extends Fragment> page, Bundle args) {
        ((FragmentNavigator) activity).startFragmentWithArgs(this, page, args);
    }

    /** The host asks the page first; true when the page handled Back itself. */
    public boolean onBackPressed() {
        return false;
    }

    private final EventBus.Receiver eventReceiver = new EventBus.Receiver() {
        @Override
        public void onReceive(EventMessage msg) {
            onMessage(msg);
        }
    };

    /** The page's waiting spinner while it shows one. */
    protected Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(eventReceiver);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(eventReceiver);
        super.onDestroy();
    }

    /** The event bus's messages, on the main thread, while the page exists. */
    protected void onMessage(EventMessage msg) {
    }

    /** The page's title bar, which sits under the status bar; null when the page has none. */
    protected View getImmersionView() {
        return titleView == null ? null : (View) titleView.getParent();
    }

    /** Runs r on the main thread while the page is in its host. */
    public void runOnUi(Runnable r) {
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isUiReady()) r.run();
            }
        });
    }

    /** True while the page is in its host and its views exist. */
    protected boolean isUiReady() {
        return isAdded() && getView() != null;
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected int intFromArguments(String key, int defaultValue) {
        return getArguments() == null ? defaultValue : getArguments().getInt(key, defaultValue);
    }

    protected android.os.Parcelable parcelableFromArguments(String key) {
        return getArguments() == null ? null : getArguments().getParcelable(key);
    }

    /** Opens page (with its arguments) in the host; its result comes back to onActivityResult. */
    protected void startFragmentForResult(Fragment page, int requestCode) {
        ((FragmentNavigator) activity).startFragmentWithArgsForResult(this, page.getClass(), page.getArguments(),
                requestCode);
    }

    /** The page leaves: back to the page that opened it in the host, else the host closes. */
    protected void finish() {
        if (isAdded() && getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else if (activity != null) {
            activity.finish();
        }
    }

    /** Opens the page in the host, which goes back to this one. */
    protected void startFragment(Fragment page) {
        ((FragmentNavigator) activity).swapFragment(page, this);
    }

    /** The page's list: its place shows the loading and the empty states. */
    private android.widget.ListView boundList;

    /** Binds the page's list, whose layout holds an android:id/empty view beside it. */
    protected void bindListView(android.widget.ListView list) {
        boundList = list;
    }

    /** A waiting spinner until {@link #showEmptyView(boolean)} tells what the load brought. */
    protected void showLoading() {
        dismissLoadingDialog();
        loadingDialog = com.cydedex.support.util.DialogUtil.showLoadingDialog(context);
    }

    /** Ends the loading: the list's empty view when empty, else the list. */
    protected void showEmptyView(boolean empty) {
        dismissLoadingDialog();
        if (boundList == null) return;
        View emptyView = rootView.findViewById(android.R.id.empty);
        if (emptyView != null) emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        boundList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    protected boolean booleanFromArguments(String key, boolean defaultValue) {
        return getArguments() == null ? defaultValue : getArguments().getBoolean(key, defaultValue);
    }

    protected float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    /** Shows or hides the page's own title bar. */
    protected void setTitleBarVisible(boolean visible) {
        View bar = getImmersionView();
        if (bar != null) bar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Leaves the page, as Back does. */
    protected void goBack() {
        if (activity != null) activity.onBackPressed();
    }

    /**
     * Shows page in this page's place in the host (the one name for showing the next step);
     * with addToBackStack, Back returns to this page.
     */
    public void startFragment(Fragment page, boolean addToBackStack) {
        // only the page on show moves on: one left in the back stack, or closed, opens nothing
        if (!isAdded()) return;
        androidx.fragment.app.FragmentTransaction transaction = getParentFragmentManager().beginTransaction()
                .replace(getId(), page, page.getClass().getName());
        if (addToBackStack) transaction.addToBackStack(page.getClass().getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * The result for the page that started this one for a result (it hears it in onActivityResult
     * once its views are back), else the host's result for the screen that started it.
     */
    @SuppressWarnings("deprecation")
    protected void setActivityResult(final int resultCode, final android.content.Intent data) {
        final Fragment target = getTargetFragment();
        final int requestCode = getTargetRequestCode();
        Runnable result = new Runnable() {
            @Override
            public void run() {
                target.onActivityResult(requestCode, resultCode, data);
            }
        };
        if (target instanceof BaseFragment && target.getView() == null) {
            ((BaseFragment) target).pendingResult = result;
        } else if (target != null) {
            result.run();
        } else if (activity != null) {
            activity.setResult(resultCode, data);
        }
    }

    /** A result from a page this one started, kept until its views are back. */
    private Runnable pendingResult;

    protected <T extends android.os.Parcelable> java.util.ArrayList<T> parcelableArrayListFromArguments(String key) {
        return getArguments() == null ? null : getArguments().<T>getParcelableArrayList(key);
    }

    /** Turns the host's swipe-back on or off, where the host is a SwipeBackActivity. */
    protected void setSwipeBackEnabled(boolean enabled) {
        if (activity instanceof SwipeBackActivity) ((SwipeBackActivity) activity).setSwipeBackEnable(enabled);
    }

    /** Shows or hides the back button of the page's title bar. */
    protected void setBackEnabled(boolean enabled) {
        View back = rootView == null ? null : rootView.findViewById(R.id.text_left);
        if (back != null) back.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** The page takes the event bus's messages (onMessage) while it exists; every page does. */
    protected boolean isEventEnabled() {
        return true;
    }
}

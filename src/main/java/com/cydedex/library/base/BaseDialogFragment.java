package com.cydedex.library.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog pages: the layout of {@link #setLayoutId()} in {@link #mRootView},
 * bound in {@link #initView()}; once shown, {@link #mWindow} is the dialog's window, as wide as
 * the screen, and laid under the status bar unless {@link #isImmersionBarEnabled()} says no.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected View mRootView;
    protected Window mWindow;

    protected abstract int setLayoutId();

    /** Binds the views of {@link #mRootView}. */
    protected void initView() {
    }

    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(setLayoutId(), container, false);
        initView();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mWindow = getDialog().getWindow();
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isImmersionBarEnabled()) mWindow.setStatusBarColor(Color.TRANSPARENT);
    }
}

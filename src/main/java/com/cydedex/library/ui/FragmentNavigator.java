/*
 * Declares the navigation operations a host offers to fragment pages: starting a fragment by
 * class, with optional arguments or a request code for a result, and attaching, swapping or hiding
 * fragment instances.
 */
package com.cydedex.library.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * <P>
 * 页面跳转
 * </P>
 */
public interface FragmentNavigator {

    void startFragment(Fragment from, Class<? extends Fragment> to);

    void startFragmentWithArgs(Fragment from, Class<? extends Fragment> to, Bundle args);

    void startFragmentForResult(Fragment from, Class<? extends Fragment> to, int requestCode);

    void startFragmentWithArgsForResult(Fragment from, Class<? extends Fragment> to, Bundle args, int requestCode);

    void attachFragmentTo(Fragment from, Fragment to, int toId);

    void swapFragment(Fragment to, Fragment from);

    void setFragmentHidden(Fragment fragment, boolean hidden);
}

/*
 * Hosts a stack of fragment pages in one container. The first page is built from the intent on a
 * fresh start; later pages replace the current one through the navigator methods, and each goes on
 * the back stack under its class name. Up and Back both go through the current page's own back
 * handling first.
 */
package com.cydedex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cydedex.R;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.library.ui.FragmentNavigator;

/**
 * Hosts one page: the fragment class in the intent's "extra_fragment", with the intent's extras as
 * its arguments, under an action bar with the page's title. Pages it opens stack up in it, and Back
 * returns through them.
 */
public class StandardActivity extends BaseActivity implements FragmentNavigator {

    public static void startFragment(Context context, Class<? extends Fragment> page) {
        Intent intent = new Intent(context, StandardActivity.class);
        intent.putExtra("extra_fragment", page);
        context.startActivity(intent);
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_standard);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the existing fragment and back stack. Adding
        // only when savedInstanceState is null avoids stacking a second copy in the container.
        if (savedInstanceState == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> page = (Class<? extends Fragment>) getIntent().getSerializableExtra("extra_fragment");
            // Creating the page through the FragmentFactory from its class name matches how the
            // manager rebuilds it on restore. The class therefore needs a public no-argument
            // constructor.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), page.getName());
            // All extras are passed as the arguments, including "extra_fragment" itself.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the action bar acts as Back, so it also goes through the page's own back handling.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A BaseFragment that returns true has consumed Back. Otherwise the default pops the back
        // stack, or finishes the activity when the stack is empty.
        if (current instanceof BaseFragment && ((BaseFragment) current).onBackPressed()) return;
        super.onBackPressed();
    }

    private void show(Fragment from, Fragment to, int containerId, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        // replace removes whatever is in containerId and adds the new page. addToBackStack means
        // Back reverses this and brings the earlier page back. The tag is a class name, so two
        // pages of the same class share a tag.
        manager.beginTransaction().replace(containerId, to, tag).addToBackStack(tag).commit();
    }

    /**
     * Builds a page the same way as the first one, with args possibly null.
     */
    private Fragment create(Class<? extends Fragment> page, Bundle args) {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), page.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void startFragment(Fragment from, Class<? extends Fragment> to) {
        startFragmentWithArgs(from, to, null);
    }

    @Override
    public void startFragmentWithArgs(Fragment from, Class<? extends Fragment> to, Bundle args) {
        show(from, create(to, args), R.id.fragment_container, to.getName());
    }

    @Override
    public void startFragmentForResult(Fragment from, Class<? extends Fragment> to, int requestCode) {
        startFragmentWithArgsForResult(from, to, null, requestCode);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void startFragmentWithArgsForResult(Fragment from, Class<? extends Fragment> to, Bundle args, int requestCode) {
        Fragment fragment = create(to, args);
        // The target link lets the new page deliver its result to from under requestCode.
        fragment.setTargetFragment(from, requestCode);
        show(from, fragment, R.id.fragment_container, to.getName());
    }

    @Override
    public void attachFragmentTo(Fragment from, Fragment to, int toId) {
        // Unlike the other navigator methods, this one can target any container id, not only
        // fragment_container.
        show(from, to, toId, to.getClass().getName());
    }

    @Override
    public void swapFragment(Fragment to, Fragment from) {
        // The parameters come in the order target, then source, the reverse of the other navigator
        // methods.
        show(from, to, R.id.fragment_container, to.getClass().getName());
    }

    @Override
    public void setFragmentHidden(Fragment fragment, boolean hidden) {
        // hide and show keep the fragment attached with its state; only its view's visibility
        // changes. These transactions are not on the back stack, so Back does not undo them.
        if (hidden) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }
    }
}

package com.cydedex.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cydedex.R;
import com.cydedex.library.ui.BaseActivity;

import java.io.Serializable;

/**
 * Hosts a flow of pages: the first is the fragment class in the intent's "extra_fragment", with
 * the intent's "status_info" in its arguments; "add_to_back_stack" puts that first page on the
 * back stack. The pages then replace one another in the same container.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_standard);
        if (savedInstanceState != null) return;
        @SuppressWarnings("unchecked")
        Class<? extends Fragment> page = (Class<? extends Fragment>) getIntent().getSerializableExtra("extra_fragment");
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), page.getName());
        Bundle args = new Bundle();
        Serializable status = getIntent().getSerializableExtra("status_info");
        if (status != null) args.putSerializable("status_info", status);
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, page.getName());
        if (getIntent().getBooleanExtra("add_to_back_stack", false)) transaction.addToBackStack(page.getName());
        transaction.commit();
    }
}

/*
 * Gives BaseFragment subclasses a fixed toolbar with left and right text buttons and a title, and
 * makes them handle the two button clicks. initViews binds these views after BaseFragment's own
 * setup, labels the right button with the save string and sends clicks to onLeftClicked and
 * onRightClicked. The title setters do nothing until initViews has found the title view.
 */
package com.cydedex.library.ui;

import android.view.View;
import android.widget.TextView;

import com.cydedex.library.R;

/**
 * 默认的Toolbar，包含左右两侧按钮和页面title
 */
public abstract class ToolbarFragment extends BaseFragment {

    private TextView leftView, rightView, titleView;
    private View customContainer;

    @Override
    public void setTitle(int resId) {
        if(titleView!=null) titleView.setText(resId);
    }
    @Override
    public void setTitle(CharSequence title) {
        if(titleView!=null) titleView.setText(title);
    }

    @Override
    protected final boolean isTitleBarHidden() {
        // Always returns false and is final, so subclasses cannot hide the toolbar.
        return false;
    }

    /**
     * 设置右侧按钮是否可用
     * @param enabled
     */
    protected void setRightEnabled(boolean enabled) {
        // Must be called only after initViews has bound rightView, because unlike the title
        // setters there is no null check here.
        rightView.setEnabled(enabled);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Returns early when there is no root view or activity, and all toolbar views then stay
        // null.
        if(rootView==null || activity==null) return;

        customContainer = findViewById(R.id.common_toolbar_custom_container);
        leftView = (TextView) findViewById(R.id.text_left);
        rightView = (TextView) findViewById(R.id.text_right);
        rightView.setText(R.string.save);
        titleView = (TextView) findViewById(R.id.text_title);

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeftClicked();
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightClicked();
            }
        });
    }

    protected abstract void onLeftClicked();

    protected abstract void onRightClicked();
}

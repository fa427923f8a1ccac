package com.cydedex.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cydedex.R;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.support.util.ToastUtil;

import java.io.Serializable;

/**
 * Base of every screen: it keeps the open-activity stack, binds the event bus when asked,
 * plays the chosen transition, and hands set-up to {@link #initViewsAndEvents(Bundle)}.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity implements AppConfig {

    public enum TransitionMode {
        FADE
    }

    protected Context mContext;
    private TextView titleView;

    private final EventBus.Receiver eventReceiver = new EventBus.Receiver() {
        @Override
        public void onReceive(EventMessage msg) {
            onEventComming(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overrideTransition();
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityStack.addActivity(this);
        if (isBindEventBusHere()) {
            EventBus.register(eventReceiver);
        }
        initViewsAndEvents(savedInstanceState);
    }

    /** A layout with the common title bar shows the screen's title, and its left button goes back. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // the layout's own title bar, not one that a page adds later
        titleView = findViewById(R.id.text_title);
        onTitleChanged(getTitle(), 0);
        View back = findViewById(R.id.text_left);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) titleView.setText(title);
    }

    @Override
    public void finish() {
        super.finish();
        overrideTransition();
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(eventReceiver);
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    private void overrideTransition() {
        if (getOverridePendingTransitionMode() == TransitionMode.FADE) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /** Sets up the screen: layout, views and listeners. */
    protected abstract void initViewsAndEvents(Bundle savedInstanceState);

    /** The transition played when this screen opens and closes; null plays the system's. */
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    /** True to receive the event bus's messages in {@link #onEventComming(EventMessage)}. */
    protected boolean isBindEventBusHere() {
        return false;
    }

    protected void onEventComming(EventMessage eventMessage) {
    }

    protected void showToast(String text) {
        ToastUtil.showToast(text);
    }

    protected void readyGo(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    protected void readyGoThenKill(Class<?> clazz) {
        readyGo(clazz);
        finish();
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode) {
        startActivityForResult(new Intent(this, clazz), requestCode);
    }

    protected int getIntFromExtra(String key, int defaultValue) {
        return getIntent() == null ? defaultValue : getIntent().getIntExtra(key, defaultValue);
    }

    protected String getStringFromExtra(String key) {
        return getIntent() == null ? null : getIntent().getStringExtra(key);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Parcelable> T getParcelableFromExtra(String key) {
        return getIntent() == null ? null : (T) getIntent().getParcelableExtra(key);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Serializable> T getSerializeFromExtra(String key) {
        return getIntent() == null ? null : (T) getIntent().getSerializableExtra(key);
    }
}

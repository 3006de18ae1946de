/*
 * Base for the app's activities. onCreate sets the content view from the subclass's binding, runs
 * initView and then initEvent, and only after that registers the activity on the default EventBus.
 * onDestroy unregisters it before the platform teardown. A back press goes to onBackPress when
 * handleBack returns true, and to the platform default otherwise.
 */
package com.rensanix.android.tv.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.RefreshEvent;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Called once in onCreate before initView. Its root becomes the content view, so any views it
     * binds are ready when initView runs.
     */
    protected abstract ViewBinding getBinding();

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initEvent() {
    }

    protected boolean handleBack() {
        return false;
    }

    protected void onBackPress() {
    }

    public Activity getActivity() {
        return this;
    }

    public boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());
        initView(savedInstanceState);
        initEvent();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        // Returning true from handleBack replaces the default back action with onBackPress.
        if (handleBack()) onBackPress();
        else super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Shows the stack trace that CustomActivityOnCrash placed in the launching intent, in a text view.
 * The layout is inflated directly and returned through a lambda as the binding.
 */
package com.rensanix.android.tv.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.rensanix.android.tv.R;
import com.rensanix.android.tv.ui.base.BaseActivity;

public class CrashActivity extends BaseActivity {

    @Override
    protected ViewBinding getBinding() {
        View view = getLayoutInflater().inflate(R.layout.activity_crash, null);
        return () -> view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.error)).setText(CustomActivityOnCrash.getStackTraceFromIntent(getIntent()));
    }
}

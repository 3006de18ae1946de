/*
 * Opens the url from the intent in a WebView with JavaScript on; start puts the url into that
 * extra. The layout is inflated directly and returned through a lambda as the binding.
 */
package com.rensanix.android.tv.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewbinding.ViewBinding;

import com.rensanix.android.tv.R;
import com.rensanix.android.tv.ui.base.BaseActivity;

public class WebActivity extends BaseActivity {

    public static void start(Activity activity, String url) {
        activity.startActivity(new Intent(activity, WebActivity.class).putExtra("url", url));
    }

    @Override
    protected ViewBinding getBinding() {
        View view = getLayoutInflater().inflate(R.layout.activity_web, null);
        return () -> view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        WebView web = findViewById(R.id.web);
        // Scripts on the loaded pages run only because of this switch, since WebView leaves them
        // off by default.
        web.getSettings().setJavaScriptEnabled(true);
        // Links and redirects stay in this view instead of leaving for a browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}

/*
 * A settings page with only a static layout. It inflates its view and adds no setup or listeners,
 * so the base class's initView and initEvent stay empty.
 */
package com.rensanix.android.tv.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rensanix.android.tv.R;
import com.rensanix.android.tv.ui.base.BaseFragment;

public class SettingPlayerFragment extends BaseFragment {

    public static SettingPlayerFragment newInstance() {
        return new SettingPlayerFragment();
    }

    @Override
    protected ViewBinding getBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_setting_player, container, false);
        return () -> view;
    }
}

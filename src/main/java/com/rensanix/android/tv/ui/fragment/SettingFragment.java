/*
 * Settings page where each row shows its stored value and changes it on click. The size row cycles
 * through 0 to 4. The proxy and DoH rows open a one-line text dialog; the trimmed text is stored
 * through AppSettings, applied to the shared OkHttp client at once and shown in the row. Two more
 * rows ask the host MainActivity to switch pages.
 */
package com.rensanix.android.tv.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.viewbinding.ViewBinding;

import com.github.catvod.bean.Doh;
import com.github.catvod.net.OkHttp;
import com.rensanix.android.tv.R;
import com.rensanix.android.tv.ui.activity.MainActivity;
import com.rensanix.android.tv.ui.base.BaseFragment;

import java.util.function.Consumer;

import unnamed.AppSettings;

public class SettingFragment extends BaseFragment {

    private View mView;
    private TextView mSize;
    private TextView mProxy;
    private TextView mDoh;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    protected ViewBinding getBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // The root is kept in a field because initEvent finds the player and custom rows through
        // it.
        mView = inflater.inflate(R.layout.fragment_setting, container, false);
        mSize = mView.findViewById(R.id.size);
        mProxy = mView.findViewById(R.id.proxy);
        mDoh = mView.findViewById(R.id.doh);
        return () -> mView;
    }

    @Override
    protected void initView() {
        // Each label is a format string with the current value filled in; an empty proxy or DoH
        // shows as empty text.
        mSize.setText(getString(R.string.setting_size, String.valueOf(AppSettings.getSize())));
        mProxy.setText(getString(R.string.setting_proxy, AppSettings.getProxy()));
        mDoh.setText(getString(R.string.setting_doh, AppSettings.getDoh()));
    }

    @Override
    protected void initEvent() {
        mSize.setOnClickListener(v -> {
            // Cycles through 0 to 4: starting from the default 2, clicks give 3, 4, 0, 1 and then
            // 2 again.
            AppSettings.putSize((AppSettings.getSize() + 1) % 5);
            mSize.setText(getString(R.string.setting_size, String.valueOf(AppSettings.getSize())));
        });
        mProxy.setOnClickListener(v -> input(R.string.setting_proxy_title, AppSettings.getProxy(), text -> {
            AppSettings.putProxy(text);
            // Applied to the shared client right away as well as stored, so requests made after
            // this use the new proxy without a restart.
            OkHttp.get().setProxy(text);
            mProxy.setText(getString(R.string.setting_proxy, text));
        }));
        mDoh.setOnClickListener(v -> input(R.string.setting_doh_title, AppSettings.getDoh(), text -> {
            AppSettings.putDoh(text);
            // The text is parsed into a Doh before the client is updated, and the raw text is what
            // gets stored and shown.
            OkHttp.get().setDoh(Doh.objectFrom(text));
            mDoh.setText(getString(R.string.setting_doh, text));
        }));
        // Asks MainActivity to switch to position 3 for the player row and position 4 for the
        // custom row. The cast requires the host to be MainActivity.
        mView.findViewById(R.id.player).setOnClickListener(v -> ((MainActivity) getActivity()).change(3));
        mView.findViewById(R.id.custom).setOnClickListener(v -> ((MainActivity) getActivity()).change(4));
    }

    /**
     * Shows a single-line edit box filled with the current value. OK passes the trimmed text to
     * save, even when it is empty, and Cancel does nothing.
     */
    private void input(int title, String value, Consumer<String> save) {
        EditText edit = new EditText(requireContext());
        edit.setSingleLine();
        edit.setText(value);
        new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> save.accept(edit.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

/*
 * Lists every layout style as a radio button, checks the saved one, and saves a style as soon as
 * its button is clicked. Screens read the style when they build their views, so a change shows
 * where those views are made again.
 */
package com.rensanix.android.tv.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rensanix.android.tv.R;
import com.rensanix.android.tv.ui.base.BaseFragment;

import unnamed.LayoutConfig;

public class SettingCustomFragment extends BaseFragment {

    private RadioGroup mStyles;

    public static SettingCustomFragment newInstance() {
        return new SettingCustomFragment();
    }

    @Override
    protected ViewBinding getBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_setting_custom, container, false);
        mStyles = view.findViewById(R.id.styles);
        return () -> view;
    }

    @Override
    protected void initView() {
        // One row per style; the group keeps a single row checked, which marks the saved style.
        int current = LayoutConfig.getStyle().getId();
        for (LayoutConfig style : LayoutConfig.getAll()) {
            RadioButton button = new RadioButton(requireContext());
            button.setText(style.getName());
            // The button is added to the group before it is checked, so the group tracks the
            // checked state and keeps a single selection.
            mStyles.addView(button);
            button.setChecked(style.getId() == current);
            // Saves the style's id, which getStyle later uses as an index into the style list.
            button.setOnClickListener(v -> LayoutConfig.save(style));
        }
    }
}

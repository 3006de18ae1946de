/*
 * Holds typed references to the views of the main activity layout, so callers reach them as fields
 * instead of looking each one up. inflate builds the layout with no parent and wraps the root, and
 * the constructor then resolves each child by id once.
 */
package com.rensanix.android.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rensanix.android.tv.R;

public final class ActivityMainBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final LinearLayout home;
    @NonNull
    public final BottomNavigationView navigation;
    @NonNull
    public final TextView speed;
    @NonNull
    public final FrameLayout splash;

    private ActivityMainBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        this.container = rootView.findViewById(R.id.container);
        this.home = rootView.findViewById(R.id.home);
        this.navigation = rootView.findViewById(R.id.navigation);
        this.speed = rootView.findViewById(R.id.speed);
        this.splash = rootView.findViewById(R.id.splash);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's own layout attributes are not applied until it is
        // attached to a container.
        View root = inflater.inflate(R.layout.activity_main, null, false);
        // Throws ClassCastException if the layout's root is not a FrameLayout.
        return new ActivityMainBinding((FrameLayout) root);
    }
}

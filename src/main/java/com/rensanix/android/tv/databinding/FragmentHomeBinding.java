/*
 * Binds the home fragment layout to typed final fields: a scroll view, a progress bar, an
 * empty-state text, a refresh control, a top label, five RecyclerViews and four "more" labels.
 * inflate builds the layout against the parent so the root gets matching layout params, optionally
 * adds it, and passes the root to the private constructor. That constructor looks up each child by
 * id once, so a binding stays tied to the one view tree it was made from.
 */
package com.rensanix.android.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.rensanix.android.tv.R;

public final class FragmentHomeBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView emptyView;
    @NonNull
    public final TextView refreshBtn;
    @NonNull
    public final TextView top;
    @NonNull
    public final RecyclerView recommendList;
    @NonNull
    public final RecyclerView dramaList;
    @NonNull
    public final RecyclerView animeList;
    @NonNull
    public final RecyclerView varietyList;
    @NonNull
    public final RecyclerView kidsList;
    @NonNull
    public final TextView dramaMore;
    @NonNull
    public final TextView animeMore;
    @NonNull
    public final TextView varietyMore;
    @NonNull
    public final TextView kidsMore;

    private FragmentHomeBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        this.scrollView = rootView.findViewById(R.id.scrollView);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.emptyView = rootView.findViewById(R.id.emptyView);
        this.refreshBtn = rootView.findViewById(R.id.refreshBtn);
        this.top = rootView.findViewById(R.id.top);
        this.recommendList = rootView.findViewById(R.id.recommendList);
        this.dramaList = rootView.findViewById(R.id.dramaList);
        this.animeList = rootView.findViewById(R.id.animeList);
        this.varietyList = rootView.findViewById(R.id.varietyList);
        this.kidsList = rootView.findViewById(R.id.kidsList);
        this.dramaMore = rootView.findViewById(R.id.dramaMore);
        this.animeMore = rootView.findViewById(R.id.animeMore);
        this.varietyMore = rootView.findViewById(R.id.varietyMore);
        this.kidsMore = rootView.findViewById(R.id.kidsMore);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only to derive the root's layout params. Attaching is left to the
        // next step so that the caller's flag decides it.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        // When attachToParent is true the parent must be non-null. With false, a null parent is
        // accepted and the root stays detached.
        if (attachToParent) parent.addView(root);
        return new FragmentHomeBinding((FrameLayout) root);
    }
}

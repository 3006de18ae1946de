package com.rensanix.android.tv.ui.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.ScreenUtils;

/**
 * Gives each item the same space on all four sides: half the requested gap each, so neighbouring
 * items end up a full gap apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int half;

    public SpaceItemDecoration(int dp) {
        // For example, 8 dp at density 2 is 16 px, which gives 8 px per side.
        this.half = ScreenUtils.dp2px(dp) / 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(half, half, half, half);
    }
}

/*
 * Feeds Vod items into RecyclerView cards that show a cover, name and remarks. Each cover takes
 * its width and height from the size array given at construction, and margin styles widen the
 * cards. Clicks and long presses go to the OnClickListener. clear and addAll do not notify the
 * view, so callers must call a notify method afterwards, as CollectActivity does.
 */
package com.rensanix.android.tv.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rensanix.android.tv.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImgUtil;
import unnamed.LayoutConfig;
import unnamed.ScreenUtils;
import unnamed.Vod;

public class VodAdapter extends RecyclerView.Adapter<VodAdapter.ViewHolder> {

    private final OnClickListener listener;
    private final LayoutConfig config;
    /**
     * size[0] is the cover width and size[1] its height, in pixels, as written into the layout
     * params.
     */
    private final int[] size;
    private final List<Vod> items = new ArrayList<>();

    public VodAdapter(OnClickListener listener, LayoutConfig config, int[] size) {
        this.listener = listener;
        this.config = config;
        this.size = size;
    }

    public interface OnClickListener {

        void onItemClick(Vod item);

        /**
         * The returned value becomes the view's long-click result, so true consumes the press.
         */
        boolean onLongClick(Vod item);
    }

    public void clear() {
        items.clear();
    }

    public void addAll(List<Vod> items) {
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vod, parent, false);
        // A margin style adds 8 dp on each side of a card, as Product.getSpec reserves it.
        if (config.hasMargin()) {
            // Inflating against the parent gives RecyclerView.LayoutParams, which extends
            // MarginLayoutParams, so this cast holds.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.leftMargin = params.rightMargin = ScreenUtils.dp2px(8);
        }
        ViewHolder holder = new ViewHolder(view);
        holder.cover.getLayoutParams().width = size[0];
        holder.cover.getLayoutParams().height = size[1];
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Vod item = items.get(position);
        holder.name.setText(item.getVodName());
        holder.remarks.setText(item.getVodRemarks());
        Glide.with(holder.cover).load(ImgUtil.getUrl(item.getVodPic())).into(holder.cover);
        // Listeners are reset on every bind, so a recycled holder reports the item it now shows.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
        holder.itemView.setOnLongClickListener(v -> listener.onLongClick(item));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView cover;
        final TextView name;
        final TextView remarks;

        ViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.cover);
            name = view.findViewById(R.id.name);
            remarks = view.findViewById(R.id.remarks);
        }
    }
}

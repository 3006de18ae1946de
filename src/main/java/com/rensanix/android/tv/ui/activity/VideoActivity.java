/*
 * Shows a video page in one of two modes chosen by the intent. push supplies only a url, which
 * plays in the VideoView. start supplies site key, id, name and picture; these appear as a title
 * and a cover loaded with Glide, and the player is hidden. initView checks for the url extra to
 * pick the mode.
 */
package com.rensanix.android.tv.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewbinding.ViewBinding;

import com.bumptech.glide.Glide;
import com.rensanix.android.tv.R;
import com.rensanix.android.tv.ui.base.BaseActivity;

import unnamed.ImgUtil;

public class VideoActivity extends BaseActivity {

    public static void start(Activity activity, String key, String id, String name, String pic) {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("pic", pic);
        activity.startActivity(intent);
    }

    public static void push(Activity activity, String url) {
        activity.startActivity(new Intent(activity, VideoActivity.class).putExtra("url", url));
    }

    @Override
    protected ViewBinding getBinding() {
        View view = getLayoutInflater().inflate(R.layout.activity_video, null);
        return () -> view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TextView title = findViewById(R.id.title);
        ImageView cover = findViewById(R.id.cover);
        VideoView video = findViewById(R.id.video);
        String url = getIntent().getStringExtra("url");
        // A url extra wins even if a name and picture are also present. start never sets url, so
        // its launches always take the cover branch.
        if (url != null) {
            // A pushed link plays at once, titled with the link itself.
            title.setText(url);
            // Hiding the cover leaves the player as the only visual.
            cover.setVisibility(View.GONE);
            video.setVideoURI(Uri.parse(url));
            video.start();
        } else {
            title.setText(getIntent().getStringExtra("name"));
            video.setVisibility(View.GONE);
            Glide.with(this).load(ImgUtil.getUrl(getIntent().getStringExtra("pic"))).into(cover);
        }
    }
}

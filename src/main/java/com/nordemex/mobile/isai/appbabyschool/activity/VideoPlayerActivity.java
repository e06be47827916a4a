package com.nordemex.mobile.isai.appbabyschool.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nordemex.mobile.isai.appbabyschool.R;

/** Plays the video (or audio) at EXTRA_NAME_IMAGE_INDEX of EXTRA_NAME_IMAGES, under its title if any. */
public class VideoPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        initView();
        String[] paths = getIntent().getStringArrayExtra("EXTRA_NAME_IMAGES");
        String[] titles = getIntent().getStringArrayExtra("EXTRA_NAME_TITLES");
        int index = getIntent().getIntExtra("EXTRA_NAME_IMAGE_INDEX", 0);
        setHeaderTitle(titles != null && index < titles.length && titles[index] != null ? titles[index] : getString(R.string.title_activity_video_player));
        hiddenHeaderRightBtn();
        if (paths == null || index >= paths.length)
            return;
        VideoView video = (VideoView) findViewById(R.id.video_player_vv);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(paths[index]));
        video.start();
    }
}

/*
 * Plays one entry of a path array in a VideoView with the stock media controller, starting as soon
 * as the screen is created.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nordemex.mobile.isai.appbabyschool.R;

/** Plays the video (or audio) at EXTRA_NAME_IMAGE_INDEX of EXTRA_NAME_IMAGES. */
public class VideoPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        initView();
        setHeaderTitle(getString(R.string.title_activity_video_player));
        hiddenHeaderRightBtn();
        String[] paths = getIntent().getStringArrayExtra("EXTRA_NAME_IMAGES");
        int index = getIntent().getIntExtra("EXTRA_NAME_IMAGE_INDEX", 0);
        // No paths, or an index past the end, leaves the player empty with only the header shown.
        if (paths == null || index >= paths.length)
            return;
        VideoView video = (VideoView) findViewById(R.id.video_player_vv);
        video.setMediaController(new MediaController(this));
        // Each path is parsed as a Uri, so file paths and content or network Uris reach the
        // VideoView the same way.
        video.setVideoURI(Uri.parse(paths[index]));
        video.start();
    }
}

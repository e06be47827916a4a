/*
 * Stacks the images whose paths arrive in a string array into a vertical list, loading each one
 * with Glide.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;

/** Shows the pictures of EXTRA_NAME_IMAGES from EXTRA_NAME_IMAGE_INDEX on. */
public class ImageGalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        initView();
        setHeaderTitle(getString(R.string.title_activity_image_gallery));
        hiddenHeaderRightBtn();
        String[] paths = getIntent().getStringArrayExtra("EXTRA_NAME_IMAGES");
        LinearLayout list = (LinearLayout) findViewById(R.id.image_gallery_ll);
        // Starting at the index skips the earlier images: with 5 paths and index 2, images 2, 3
        // and 4 are shown. No paths, or an index at or past the end, leaves the list empty.
        for (int i = getIntent().getIntExtra("EXTRA_NAME_IMAGE_INDEX", 0); paths != null && i < paths.length; i++) {
            ImageView image = new ImageView(this);
            // In a full-width, wrap-height slot, adjustViewBounds lets each view take its image's
            // aspect ratio.
            image.setAdjustViewBounds(true);
            list.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            Glide.with(this).load(paths[i]).into(image);
        }
    }
}

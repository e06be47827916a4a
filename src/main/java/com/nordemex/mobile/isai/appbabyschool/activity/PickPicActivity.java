/*
 * Opens the system content picker for images, turns the returned Uris into list items appended to
 * the items the caller already had, and sends the combined list back. Multiple selection is
 * requested only when more than one picture is allowed, and the caller's limit is then applied to
 * the combined list.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.util.ArrayList;

/**
 * Hands the pick to the system's image picker and returns the pictures already selected plus the
 * picked ones, at most EXTRA_NAME_MAX_SELECT_COUNT (the oldest drop out), under
 * EXTRA_NAME_SELECTED_PICS.
 */
public class PickPicActivity extends BaseActivity {

    private int mMaxCount;
    private ArrayList<PickPicListAdapter.Item> mSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to a single picture when the caller gives no limit.
        mMaxCount = getIntent().getIntExtra("EXTRA_NAME_MAX_SELECT_COUNT", 1);
        mSelected = (ArrayList<PickPicListAdapter.Item>) getIntent().getSerializableExtra("EXTRA_NAME_SELECTED_IMAGE_IDS");
        if (mSelected == null)
            mSelected = new ArrayList<>();
        // A recreation keeps the picker's pending result, so the picker is launched only on a
        // fresh start.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxCount > 1);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // Multiple picks arrive as ClipData; a single pick may come only as the data Uri.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++)
                uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null)
            uris.add(data.getData());
        for (Uri uri : uris) {
            PickPicListAdapter.Item item = new PickPicListAdapter.Item();
            item.imgPath = Tool.getRealPathFromURI(this, uri, true);
            // Uris with no resolvable file path are dropped without notice.
            if (item.imgPath == null)
                continue;
            item.mimeType = getContentResolver().getType(uri);
            item.orientation = Tool.getPictureOrientation(item.imgPath);
            mSelected.add(item);
        }
        // Oldest first: with a limit of 3, two items already selected and two picked, the four
        // items lose index 0, leaving the newest three.
        while (mSelected.size() > mMaxCount)
            mSelected.remove(0);
        // Sort numbers are reassigned from 1 after trimming, so they stay consecutive in list
        // order.
        for (int i = 0; i < mSelected.size(); i++)
            mSelected.get(i).sort = i + 1;
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_NAME_SELECTED_PICS", mSelected));
        finish();
    }
}

/*
 * Before show(), the caller fills mItems and mIndex, either with setImageFile or with setItems and
 * setSelectedIndex. onCreate reads that one item once: a local file is decoded at up to 800 px and
 * turned upright, and otherwise the server copy is loaded through Glide from its Qiniu URL. The
 * delete button exists only when a Callback was given, and either button closes the dialog.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.util.ArrayList;

/**
 * Shows the selected one of the given pictures full size. With a callback, its delete button removes
 * that picture through the callback and closes.
 */
public class PreviewImageDialog extends Dialog implements View.OnClickListener {

    public interface Callback {
        void removeItem(int index);
    }

    private final Callback mCallback;
    private ArrayList<PickPicListAdapter.Item> mItems = new ArrayList<>();
    /**
     * Must be a valid position in mItems when onCreate runs, or get() throws.
     */
    private int mIndex;

    public PreviewImageDialog(Context context, Callback callback) {
        super(context);
        mCallback = callback;
    }

    /**
     * Replaces the list with a single item and resets the index to 0.
     */
    public void setImageFile(PickPicListAdapter.Item item) {
        mItems = new ArrayList<>();
        mItems.add(item);
        mIndex = 0;
    }

    public void setItems(ArrayList<PickPicListAdapter.Item> items) {
        // Keeps the caller's list and leaves mIndex as it was, so setSelectedIndex should follow.
        mItems = items;
    }

    public void setSelectedIndex(int index) {
        mIndex = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preview_image);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.preview_image_close_btn).setOnClickListener(this);
        View deleteBtn = findViewById(R.id.preview_image_delete_btn);
        // Hidden without a callback, which keeps mCallback non-null whenever onClick sees the
        // delete button.
        deleteBtn.setVisibility(mCallback == null ? View.GONE : View.VISIBLE);
        deleteBtn.setOnClickListener(this);
        ImageView image = (ImageView) findViewById(R.id.preview_image_iv);
        // A Dialog's onCreate runs on its first show only, so later calls to the setters do not
        // change the picture.
        PickPicListAdapter.Item item = mItems.get(mIndex);
        // A local file takes priority over the server copy.
        if (!TextUtils.isEmpty(item.imgPath))
            image.setImageBitmap(Tool.decodeImage(item.imgPath, 800, 800, item.orientation));
        else
            Glide.with(getContext()).load(ApiHelper.getQiniuUrl(item.serverPic)).into(image);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preview_image_delete_btn)
            mCallback.removeItem(mIndex);
        // Both the delete button and the close button close the dialog.
        dismiss();
    }
}

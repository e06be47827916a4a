package com.nordemex.mobile.isai.appbabyschool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.util.ArrayList;

/**
 * Shows one of the given pictures full size (a tap shows the next one). With a callback, its delete
 * button removes the shown picture through the callback and closes.
 */
public class PreviewImageDialog extends Dialog implements View.OnClickListener {

    public interface Callback {
        void removeItem(int index);
    }

    private final Callback mCallback;
    private ArrayList<PickPicListAdapter.Item> mItems = new ArrayList<>();
    private int mIndex;
    private ImageView mImageIv;
    private TextView mIndexTv;

    public PreviewImageDialog(Context context, Callback callback) {
        super(context);
        mCallback = callback;
    }

    public void setImageFile(PickPicListAdapter.Item item) {
        mItems = new ArrayList<>();
        mItems.add(item);
        mIndex = 0;
    }

    public void setItems(ArrayList<PickPicListAdapter.Item> items) {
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
        mImageIv = (ImageView) findViewById(R.id.preview_image_iv);
        mIndexTv = (TextView) findViewById(R.id.preview_image_index_tv);
        mImageIv.setOnClickListener(this);
        findViewById(R.id.preview_image_close_btn).setOnClickListener(this);
        View deleteBtn = findViewById(R.id.preview_image_delete_btn);
        deleteBtn.setVisibility(mCallback == null ? View.GONE : View.VISIBLE);
        deleteBtn.setOnClickListener(this);
        showImage();
    }

    private void showImage() {
        if (mIndex >= mItems.size())
            mIndex = 0;
        if (mItems.isEmpty())
            return;
        PickPicListAdapter.Item item = mItems.get(mIndex);
        mIndexTv.setText((mIndex + 1) + " / " + mItems.size());
        if (!TextUtils.isEmpty(item.imgPath))
            mImageIv.setImageBitmap(Tool.decodeImage(item.imgPath, 800, 800, item.orientation));
        else
            Glide.with(getContext()).load(ApiHelper.getQiniuUrl(item.serverPic)).into(mImageIv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_image_iv:
                mIndex++;
                showImage();
                break;
            case R.id.preview_image_delete_btn:
                mCallback.removeItem(mIndex);
                dismiss();
                break;
            case R.id.preview_image_close_btn:
                dismiss();
                break;
        }
    }
}

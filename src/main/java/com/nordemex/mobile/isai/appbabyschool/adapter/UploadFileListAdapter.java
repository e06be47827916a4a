/*
 * Shows the files picked for upload in a grid. Each cell is a thumbnail whose tap reports a
 * preview, plus an optional delete button that reports a delete, both with the item and its
 * position. The list is the caller's own, kept by reference through setData. The delete-button
 * flag is read only when cells are drawn, so showDeleteBtn changes nothing on screen until the
 * grid next redraws.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.util.ArrayList;

/**
 * The grid of files to upload: a thumbnail each (the picture, or a video's or audio's frame), a tap
 * to preview and, when shown, a delete button.
 */
public class UploadFileListAdapter extends BaseAdapter {

    public interface Callback {
        void onPreviewImgClick(PickPicListAdapter.Item path, int index);

        void onDeleteBtnClick(PickPicListAdapter.Item path, int index);
    }

    private final Context mContext;
    private final Callback mCallback;
    private ArrayList<PickPicListAdapter.Item> mItems = new ArrayList<>();
    private boolean mShowDeleteBtn;

    public UploadFileListAdapter(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void showDeleteBtn(boolean show) {
        mShowDeleteBtn = show;
    }

    public void setData(ArrayList<PickPicListAdapter.Item> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so after setData(null) the grid shows no cells and getItem
        // is not reached.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public PickPicListAdapter.Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_upload_file, parent, false);
        final PickPicListAdapter.Item item = getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.upload_file_iv);
        // The thumbnail source is chosen in order: a ready video or audio frame first, then a
        // local path decoded to fit 200 by 200 with the stored orientation, then the server file
        // loaded by Glide from the Qiniu URL built from serverPic.
        if (item.videoFrame != null)
            image.setImageBitmap(item.videoFrame);
        else if (!TextUtils.isEmpty(item.imgPath))
            image.setImageBitmap(Tool.decodeImage(item.imgPath, 200, 200, item.orientation));
        else
            Glide.with(mContext).load(ApiHelper.getQiniuUrl(item.serverPic)).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onPreviewImgClick(item, position);
            }
        });
        View deleteBtn = convertView.findViewById(R.id.upload_file_delete_btn);
        // Visibility is set on every draw, so a recycled cell follows the current flag.
        deleteBtn.setVisibility(mShowDeleteBtn ? View.VISIBLE : View.GONE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onDeleteBtnClick(item, position);
            }
        });
        return convertView;
    }
}

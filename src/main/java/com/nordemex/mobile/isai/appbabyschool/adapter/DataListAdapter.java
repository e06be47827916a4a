package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over its own copy of the items: setData replaces them (none for null), addData appends a page. */
public abstract class DataListAdapter<T> extends BaseAdapter {

    private final List<T> mData = new ArrayList<>();

    public void setData(List<T> data) {
        mData.clear();
        addData(data);
    }

    public void addData(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

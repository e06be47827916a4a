package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookParentMatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent matters, each row headed by the child's name (a class's matters of a day) or, with
 * showDate, by the matter's date (a child's log).
 */
public class EBabyParentMattersListAdapter extends BaseAdapter {

    private final Context mContext;
    private final boolean mShowDate;
    private List<EBabyContactBookParentMatter> mData = new ArrayList<>();

    public EBabyParentMattersListAdapter(Context context, boolean showDate) {
        mContext = context;
        mShowDate = showDate;
    }

    public void setData(List<EBabyContactBookParentMatter> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void addData(List<EBabyContactBookParentMatter> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public EBabyContactBookParentMatter getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_ebaby_parent_matter, parent, false);
        }
        EBabyContactBookParentMatter matter = getItem(position);
        ((TextView) convertView.findViewById(R.id.parent_matter_title_tv)).setText(mShowDate ? matter.matter_date : matter.student_nm);
        ((TextView) convertView.findViewById(R.id.parent_matter_content_tv)).setText(matter.matter_content);
        return convertView;
    }
}

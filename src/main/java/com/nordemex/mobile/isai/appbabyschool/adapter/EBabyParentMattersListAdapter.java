/*
 * Binds one parent matter per row from the items DataListAdapter holds, reusing a passed row view
 * or inflating a fresh one. Only the title text changes between the two modes; the content text is
 * always the matter's content.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookParentMatter;

/**
 * Parent matters, each row headed by the child's name (a class's matters of a day) or, with
 * showDate, by the matter's date (a child's log).
 */
public class EBabyParentMattersListAdapter extends DataListAdapter<EBabyContactBookParentMatter> {

    private final Context mContext;
    /**
     * Fixed at construction, so one adapter shows either names or dates for every row; a list that
     * needs the other heading needs a new adapter.
     */
    private final boolean mShowDate;

    public EBabyParentMattersListAdapter(Context context, boolean showDate) {
        mContext = context;
        mShowDate = showDate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating against parent without attaching lets the row layout's own params apply. A
        // recycled view is reused as is, and both texts are set below on every call, so no earlier
        // row's text stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_ebaby_parent_matter, parent, false);
        }
        EBabyContactBookParentMatter matter = getItem(position);
        ((TextView) convertView.findViewById(R.id.parent_matter_title_tv)).setText(mShowDate ? matter.matter_date : matter.student_nm);
        ((TextView) convertView.findViewById(R.id.parent_matter_content_tv)).setText(matter.matter_content);
        return convertView;
    }
}

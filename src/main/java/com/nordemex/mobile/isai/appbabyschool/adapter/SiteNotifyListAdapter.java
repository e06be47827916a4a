package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;

import java.util.ArrayList;
import java.util.List;

/** The site messages: title, issuer and time, and a mark on a new one. */
public class SiteNotifyListAdapter extends BaseAdapter {

    private final BaseActivity mActivity;
    private final List<MsgSubject> mData = new ArrayList<>();

    public SiteNotifyListAdapter(BaseActivity activity) {
        mActivity = activity;
    }

    public void setData(List<MsgSubject> data) {
        mData.clear();
        addData(data);
    }

    public void addData(List<MsgSubject> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MsgSubject getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.list_item_site_notify, null);
        }
        MsgSubject msg = getItem(position);
        ((TextView) convertView.findViewById(R.id.site_notify_title_tv)).setText(msg.title);
        ((TextView) convertView.findViewById(R.id.site_notify_issuer_tv)).setText(msg.issuerName + "　" + Tool.formatIssueTime(msg.issueTime));
        convertView.findViewById(R.id.site_notify_new_tv).setVisibility(msg.isNew == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

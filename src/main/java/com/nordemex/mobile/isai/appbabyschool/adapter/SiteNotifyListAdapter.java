/*
 * Fills one row per site message from the items DataListAdapter holds, reusing a passed view or
 * inflating a fresh one. The issuer line joins the issuer's name and the formatted issue time with
 * a full-width space.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;

/** The site messages: title, issuer and time, and a mark on a new one. */
public class SiteNotifyListAdapter extends DataListAdapter<MsgSubject> {

    private final BaseActivity mActivity;

    public SiteNotifyListAdapter(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the row root's layout attributes are not applied through
            // the list.
            convertView = View.inflate(mActivity, R.layout.list_item_site_notify, null);
        }
        MsgSubject msg = getItem(position);
        ((TextView) convertView.findViewById(R.id.site_notify_title_tv)).setText(msg.title);
        ((TextView) convertView.findViewById(R.id.site_notify_issuer_tv)).setText(msg.issuerName + "　" + Tool.formatIssueTime(msg.issueTime));
        // Only an isNew of exactly 1 shows the mark. Setting visibility both ways matters because
        // a recycled row may still carry the previous message's state.
        convertView.findViewById(R.id.site_notify_new_tv).setVisibility(msg.isNew == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgReplyItem;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Shows the message EXTRA_NAME_SUBJECT_ID of school EXTRA_NAME_SCHOOL_ID with its replies. */
public class ReplyMsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_msg);
        initView();
        setHeaderTitle(getString(R.string.title_activity_reply_msg));
        hiddenHeaderRightBtn();
        User user = getUser_2();
        if (user == null)
            return;
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getMsgDetail(user.userId, getIntent().getIntExtra("EXTRA_NAME_SCHOOL_ID", user.schoolId),
                getIntent().getIntExtra("EXTRA_NAME_SUBJECT_ID", 0), 0, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MsgSubject>(this, true) {
                    @Override
                    public void onNext(MsgSubject item) {
                        if (item != null)
                            showMsg(item);
                    }
                });
    }

    private void showMsg(MsgSubject msg) {
        ((TextView) findViewById(R.id.reply_msg_title_tv)).setText(msg.title);
        ((TextView) findViewById(R.id.reply_msg_info_tv)).setText(msg.issuerName + "  " + Tool.formatIssueTime(msg.issueTime));
        ((TextView) findViewById(R.id.reply_msg_content_tv)).setText(msg.content);
        LinearLayout replies = (LinearLayout) findViewById(R.id.reply_msg_replies_ll);
        if (msg.replyItemList == null)
            return;
        for (MsgReplyItem reply : msg.replyItemList) {
            TextView text = new TextView(this);
            text.setText(reply.issuerName + "  " + Tool.formatIssueTime(reply.issueTime) + "\n" + reply.content);
            text.setPadding(0, Tool.transDP2PX(this, 8), 0, 0);
            replies.addView(text);
        }
    }
}

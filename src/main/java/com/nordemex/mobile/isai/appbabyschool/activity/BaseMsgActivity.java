/*
 * Base of the message screens: each subclass constructor fixes the title and the extra that holds
 * the id, and onCreate builds the shared layout and calls loadMsg, which fetches the message for
 * the signed-in user and fills the views through showMsg. Subclasses override loadMsg to take the
 * message from elsewhere, or showMsg to add to what is shown.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The screens a site message opens: under its own title, each shows the message (title, issuer,
 * time, content) that getMsgDetail answers for the id handed under its extra.
 */
public abstract class BaseMsgActivity extends BaseActivity {

    private final int mTitleResId;
    private final String mIdExtraName;

    /**
     * The platform builds activities with their no-argument constructor, so each subclass passes
     * these two values up from its own.
     */
    protected BaseMsgActivity(int titleResId, String idExtraName) {
        mTitleResId = titleResId;
        mIdExtraName = idExtraName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        initView();
        setHeaderTitle(getString(mTitleResId));
        hiddenHeaderRightBtn();
        // Called after initView and the title, so showMsg finds its views in place.
        loadMsg();
    }

    protected void loadMsg() {
        User user = getLoginUser();
        showProgressDialog(R.string.loading);
        // The id is a long, or an int (MsgSubject.msgId).
        long id = getIntent().getLongExtra(mIdExtraName, getIntent().getIntExtra(mIdExtraName, 0));
        // The request runs on the io scheduler and its answer is delivered on the main thread,
        // where showMsg may touch views.
        ApiHelper.getApiService()
                .getMsgDetail(user.userId, user.schoolId, id, MsgSubject.REVIEW_TYPE_SUBJECT, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MsgSubject>(this, true) {
                    @Override
                    public void onNext(MsgSubject msg) {
                        // A null answer shows a toast and leaves the fields as the layout has
                        // them.
                        if (msg == null) {
                            showToast(R.string.no_data);
                        } else {
                            showMsg(msg);
                        }
                    }
                });
    }

    protected void showMsg(MsgSubject msg) {
        ((TextView) findViewById(R.id.msg_title_tv)).setText(msg.title);
        ((TextView) findViewById(R.id.msg_issuer_tv)).setText(msg.issuerName);
        ((TextView) findViewById(R.id.msg_time_tv)).setText(Tool.formatIssueTime(msg.issueTime));
        ((TextView) findViewById(R.id.msg_content_tv)).setText(msg.content);
    }
}

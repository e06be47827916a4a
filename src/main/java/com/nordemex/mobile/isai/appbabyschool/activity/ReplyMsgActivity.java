/*
 * Shows a message by id like the other message screens and lists its replies beneath the content
 * text.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgReplyItem;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;

/** A message, by its id (EXTRA_NAME_SUBJECT_ID), with its replies. */
public class ReplyMsgActivity extends BaseMsgActivity {

    public ReplyMsgActivity() {
        super(R.string.title_activity_reply_msg, "EXTRA_NAME_SUBJECT_ID");
    }

    @Override
    protected void showMsg(MsgSubject msg) {
        super.showMsg(msg);
        // A message without a reply list is shown like any other.
        if (msg.replyItemList == null)
            return;
        // Each reply is appended to the content view's parent, so it follows the content in that
        // layout.
        ViewGroup msgLayout = (ViewGroup) findViewById(R.id.msg_content_tv).getParent();
        for (MsgReplyItem reply : msg.replyItemList) {
            TextView text = new TextView(this);
            text.setText(reply.issuerName + "  " + Tool.formatIssueTime(reply.issueTime) + "\n" + reply.content);
            // An 8dp top padding separates the replies; each reads issuer, two spaces and the
            // formatted time, then the content on a new line.
            text.setPadding(0, Tool.transDP2PX(this, 8), 0, 0);
            msgLayout.addView(text);
        }
    }
}

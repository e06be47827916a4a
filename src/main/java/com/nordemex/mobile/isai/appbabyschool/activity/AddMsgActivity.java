/*
 * Shows a message form addressed to a teacher, filling the recipient and title fields straight
 * from the two string extras it is started with; nothing is loaded or sent here.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;

/** A new message to a teacher: shows the teacher and the title it was handed. */
public class AddMsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_msg);
        // initView needs the layout set first, since it looks the header views up in it.
        initView();
        setHeaderTitle(getString(R.string.title_activity_add_msg));
        hiddenHeaderRightBtn();
        ((TextView) findViewById(R.id.add_msg_to_tv)).setText(getIntent().getStringExtra("EXTRA_NAME_MSG_TO_TEACHER_NAME"));
        ((TextView) findViewById(R.id.add_msg_title_tv)).setText(getIntent().getStringExtra("EXTRA_NAME_TITLE"));
    }
}

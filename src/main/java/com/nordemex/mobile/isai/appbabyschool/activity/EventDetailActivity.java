/*
 * Shows a message passed whole in its intent instead of one fetched by id, so no extra name is
 * given to the base class.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;

/** A message handed whole (EXTRA_NAME_READ_BULLETIN_MSG). */
public class EventDetailActivity extends BaseMsgActivity {

    public EventDetailActivity() {
        super(R.string.title_activity_event_detail, null);
    }

    @Override
    protected void loadMsg() {
        // Replaces the network fetch, so no progress dialog is shown and the message appears at
        // once.
        showMsg((MsgSubject) getIntent().getSerializableExtra("EXTRA_NAME_READ_BULLETIN_MSG"));
    }
}

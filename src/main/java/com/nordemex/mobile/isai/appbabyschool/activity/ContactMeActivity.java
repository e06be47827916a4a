package com.nordemex.mobile.isai.appbabyschool.activity;

import com.nordemex.mobile.isai.appbabyschool.R;

/** A contact-me message, by its id (EXTRA_NAME_CONTACT_ID). */
public class ContactMeActivity extends BaseMsgActivity {

    public ContactMeActivity() {
        super(R.string.title_activity_contact_me, "EXTRA_NAME_CONTACT_ID");
    }
}

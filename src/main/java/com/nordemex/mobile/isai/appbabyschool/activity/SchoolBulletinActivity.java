package com.nordemex.mobile.isai.appbabyschool.activity;

import com.nordemex.mobile.isai.appbabyschool.R;

/** A school bulletin, by its id (EXTRA_NAME_BULLETIN_ID). */
public class SchoolBulletinActivity extends BaseMsgActivity {

    public SchoolBulletinActivity() {
        super(R.string.title_activity_school_bulletin, "EXTRA_NAME_BULLETIN_ID");
    }
}

package com.nordemex.mobile.isai.appbabyschool.activity;

import com.nordemex.mobile.isai.appbabyschool.R;

/** A registration message, by its id (EXTRA_NAME_REGISTER_ID). */
public class SchoolRegisterActivity extends BaseMsgActivity {

    public SchoolRegisterActivity() {
        super(R.string.title_activity_school_register, "EXTRA_NAME_REGISTER_ID");
    }
}

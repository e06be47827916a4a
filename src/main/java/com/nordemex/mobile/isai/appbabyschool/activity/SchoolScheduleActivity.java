package com.nordemex.mobile.isai.appbabyschool.activity;

import com.nordemex.mobile.isai.appbabyschool.R;

/** A school schedule message, by its id (EXTRA_NAME_FILE_ID). */
public class SchoolScheduleActivity extends BaseMsgActivity {

    public SchoolScheduleActivity() {
        super(R.string.title_activity_school_schedule, "EXTRA_NAME_FILE_ID");
    }
}

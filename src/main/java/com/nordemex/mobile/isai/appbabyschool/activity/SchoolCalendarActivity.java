package com.nordemex.mobile.isai.appbabyschool.activity;

import com.nordemex.mobile.isai.appbabyschool.R;

/** A school calendar message, by its id (EXTRA_NAME_FILE_ID). */
public class SchoolCalendarActivity extends BaseMsgActivity {

    public SchoolCalendarActivity() {
        super(R.string.title_activity_school_calendar, "EXTRA_NAME_FILE_ID");
    }
}

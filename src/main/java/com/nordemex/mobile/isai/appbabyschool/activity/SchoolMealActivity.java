package com.nordemex.mobile.isai.appbabyschool.activity;

import com.nordemex.mobile.isai.appbabyschool.R;

/** A school meal message, by its id (EXTRA_NAME_FILE_ID). */
public class SchoolMealActivity extends BaseMsgActivity {

    public SchoolMealActivity() {
        super(R.string.title_activity_school_meal, "EXTRA_NAME_FILE_ID");
    }
}

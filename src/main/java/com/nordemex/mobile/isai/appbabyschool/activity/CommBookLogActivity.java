package com.nordemex.mobile.isai.appbabyschool.activity;

import com.nordemex.mobile.isai.appbabyschool.R;

/** A class's comm-book log of a day: shows the class and the date it is handed. */
public class CommBookLogActivity extends ContactBookLogActivity {

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_comm_book_log;
    }
}

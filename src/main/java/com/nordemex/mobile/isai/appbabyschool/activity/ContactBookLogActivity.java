/*
 * Shows the class name and date handed as serializable extras, under the title that getTitleResId
 * chooses; a subclass changes only that title.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A class's contact-book log of a day: shows the class and the date it is handed. */
public class ContactBookLogActivity extends BaseActivity {

    public static final String EXTRA_MSG_TARGET = "EXTRA_MSG_TARGET";
    public static final String EXTRA_NAME_LOG_DATE = "EXTRA_NAME_LOG_DATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_log);
        initView();
        setHeaderTitle(getString(getTitleResId()));
        hiddenHeaderRightBtn();

        MsgTarget msgTarget = (MsgTarget) getIntent().getSerializableExtra(EXTRA_MSG_TARGET);
        // Both extras must be present: the target's name and the date are read without a null
        // check, the date printed as year, month and day joined by slashes.
        Date date = (Date) getIntent().getSerializableExtra(EXTRA_NAME_LOG_DATE);
        ((TextView) findViewById(R.id.log_class_tv)).setText(getString(R.string.log_class_format, msgTarget.targetName));
        ((TextView) findViewById(R.id.log_date_tv)).setText(getString(R.string.log_date_format,
                new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(date)));
    }

    /**
     * Overridden by CommBookLogActivity, which shows the same screen under its own title.
     */
    protected int getTitleResId() {
        return R.string.title_activity_contact_book_log;
    }
}

package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;

import com.nordemex.mobile.isai.appbabyschool.fragment.UserScheduleEditorFragment;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

/**
 * Adds, edits or deletes one personal schedule in UserScheduleEditorFragment: the schedule handed
 * under EXTRA_NAME_SCHEDULE, or a new one when none is handed. A saved schedule closes the screen
 * with RESULT_OK.
 */
public class UserScheduleActivity extends BaseActivity implements UserScheduleEditorFragment.Callback {

    public static final String EXTRA_NAME_SCHEDULE_USER_ID = "EXTRA_NAME_SCHEDULE_USER_ID";
    public static final String EXTRA_NAME_SCHEDULE = "EXTRA_NAME_SCHEDULE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, UserScheduleEditorFragment.newInstance(
                            getIntent().getLongExtra(EXTRA_NAME_SCHEDULE_USER_ID, 0),
                            (User.Schedule) getIntent().getSerializableExtra(EXTRA_NAME_SCHEDULE)))
                    .commit();
        }
    }

    @Override
    public void onSaved(User.Schedule schedule) {
        setResult(RESULT_OK);
        finish();
    }
}

/*
 * Shows the students of one course on one day and lets each be sent to an ask-leave or
 * cancel-leave screen. onCreate copies the logged-in user's ids and token and builds the list
 * adapter and pull-to-refresh listener. It then hands the launching intent to onNewIntent, which
 * sets the course, the day and the title. onResume and pull-to-refresh both call refreshList,
 * which sends school, user, class, lesson and day to the API. The count label and list are filled
 * on the main thread. The first refresh in onResume finds mCourse already set, because onCreate
 * runs onNewIntent before it.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.SimsCourseStudListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.EmpClassSchedule;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsClassStud;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SimsCourseStudActivity extends BaseActivity {
    public static final String EXTRA_NAME_COURSE = "EXTRA_NAME_COURSE";
    public static final String EXTRA_NAME_COURSE_DATE = "EXTRA_NAME_COURSE_DATE";

    /**
     * User id, school id and token are copied once in onCreate and reused by every list request.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    /**
     * Day the list is for, replaced on each intent by the date extra or, without one, the current
     * time.
     */
    private Calendar mCalendar;
    /**
     * Course from the latest intent; while it is null, refreshList does nothing.
     */
    private EmpClassSchedule.Course mCourse;

    private TextView mCourseDateTv;
    private TextView mTotalStudCountTv;
    private RecyclerView mListRv;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * sdf is only for the on-screen date; sdf1 is the yyyy-MM-dd form, in ASCII digits, that the
     * student-list request sends.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private SimsCourseStudListAdapter mSimsCourseStudListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sims_course_stud);
        initView();
        hiddenHeaderRightBtn();

        User user = getLoginUser();
        // Returning here also skips the adapter, the refresh listener and onNewIntent, so mCourse
        // stays null and later refreshes stop at their first check.
        if (user == null) {
            return;
        }

        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        // Only a flag value of exactly 1 gives true; 0, 2 or any other value gives false.
        boolean enableLeave = user.enableLeave == 1;
        mSimsCourseStudListAdapter = new SimsCourseStudListAdapter(this, enableLeave, new SimsCourseStudListAdapter.Callback() {
            @Override
            public void askForLeaveBtnClicked(SimsClassStud.Stud stud) {
                Intent intent = new Intent(SimsCourseStudActivity.this, SimsAskLeaveActivity.class);
                // The whole student record goes under the course key, with its id beside it; the
                // meal flag is stud_meal above zero, so 1 gives true and 0 gives false.
                intent.putExtra("EXTRA_NAME_COURSE", stud);
                intent.putExtra("EXTRA_NAME_STUDENT_ID", stud.studentId);
                intent.putExtra("EXTRA_NAME_HAS_MEAL", stud.stud_meal > 0);
                startActivity(intent);
            }

            @Override
            public void cancelLeaveBtnClicked(SimsClassStud.Stud stud) {
                // Same record and id as the ask-leave screen, but without the meal flag.
                Intent intent = new Intent(SimsCourseStudActivity.this, SimsCancelLeaveActivity.class);
                intent.putExtra("EXTRA_NAME_COURSE", stud);
                intent.putExtra("EXTRA_NAME_STUDENT_ID", stud.studentId);
                startActivity(intent);
            }
        });
        mListRv.setHasFixedSize(true);
        mListRv.setLayoutManager(new LinearLayoutManager(this));
        mListRv.setAdapter(mSimsCourseStudListAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // The swipe spinner is stopped at once; the loading dialog that refreshList opens
                // stands in for it.
                mSwipeRefreshLayout.setRefreshing(false); // 動畫結束
            }
        });

        // init data
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();

        mCourseDateTv = (TextView) findViewById(R.id.course_date_tv);
        mTotalStudCountTv = (TextView) findViewById(R.id.course_total_stud_count_tv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mListRv = (RecyclerView) findViewById(R.id.sims_curriculum_stud_list_rv);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A missing course extra sets mCourse to null, and the header title then keeps whatever it
        // showed before.
        mCourse = (EmpClassSchedule.Course) intent.getSerializableExtra(EXTRA_NAME_COURSE);
        Date courseDate = (Date) intent.getSerializableExtra(EXTRA_NAME_COURSE_DATE);
        mCalendar = Calendar.getInstance();
        if (courseDate != null) {
            mCalendar.setTime(courseDate);
        }

        if (mCourse != null) {
            setHeaderTitle(mCourse.class_chi);
        }

        mCourseDateTv.setText(sdf.format(mCalendar.getTime()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the refresh here also reloads the list on returning from the ask-leave or
        // cancel-leave screens.
        refreshList();
    }

    private void refreshList() {
        // Without a course (or a user) there is no list to load.
        if (mCourse == null) {
            return;
        }
        showProgressDialog(R.string.loading);

        // The day goes out as yyyy-MM-dd via sdf1, while the label shows the same calendar through
        // sdf.
        ApiHelper.getApiService().getSimsClassStudList(mSchoolId, mUserId, mCourse.class_no, mCourse.lesn_id, sdf1.format(mCalendar.getTime()), mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<SimsClassStud>>(SimsCourseStudActivity.this, true) {
                    @Override
                    public void onNext(RequestResult<SimsClassStud> requestResult) {
                        // A null or unsuccessful result leaves the count label and the list as
                        // they were.
                        if (requestResult == null) {
                            return;
                        }
                        if (requestResult.success) {
                            SimsClassStud simsClassStud = requestResult.content;
                            // The format string gets the class student count first and the leave
                            // count second.
                            mTotalStudCountTv.setText(getString(R.string.total_count_and_leave_count_format, simsClassStud.classStudCount, simsClassStud.leaveStudCount));
                            List<SimsClassStud.Stud> studList = requestResult.content.studList;
                            mSimsCourseStudListAdapter.setData(studList);
                        }
                    }
                });
    }
}

/*
 * Cancels a student's leave for one lesson. It shows the lesson's name, time, leave reason and
 * remark from the intent, then posts a leave record with isLeave set to 0 and the reason the user
 * typed. The user's level decides what the EXTRA_NAME_COURSE extra holds: a ClassSchedule.Course
 * for a parent (level 2), or a SimsClassStud.Stud for staff (above 2). The role flags are set in
 * onCreate before onNewIntent reads the extra, and cancelLeave reads the same flags to choose
 * which object supplies the class number and lesson id. The screen closes only when the server
 * reports status 1.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.ClassSchedule;
import com.nordemex.mobile.isai.appbabyschool.vo.PostStudLeaveResult;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsClassStud;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SimsCancelLeaveActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_NAME_COURSE = "EXTRA_NAME_COURSE";
    public static final String EXTRA_NAME_STUDENT_ID = "EXTRA_NAME_STUDENT_ID";

    private TextView mCourseNameTv;
    private TextView mCourseTimeTv;
    private TextView mLeaveReasonTv;
    private TextView mRemarkTv;
    private EditText mCancelReasonEt;
    private Button mCancelBtn;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * The two flags never hold together. Both are false below level 2, so no details are shown and
     * cancelLeave returns at once.
     */
    private boolean mIsParent;
    private boolean mIsEmp;

    private ClassSchedule.Course mCourse;
    private SimsClassStud.Stud mStud;

    /**
     * Defaults to 0 when the extra is missing, and is sent as the studentId.
     */
    private long mStudId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sims_cancel_leave);

        initView();

        User user = getLoginUser();
        // With no login user the method stops here and the role flags stay false. The button is
        // still wired by initView, but cancelLeave then finds no course and does nothing.
        if (user == null) {
            return;
        }

        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        // level 2 is a parent, higher levels are staff
        mIsParent = user.userLevel == 2;
        mIsEmp = user.userLevel > 2;

        // Must follow the role flags, since onNewIntent picks which type to read from them.
        onNewIntent(getIntent());
    }

    @Override
    @SuppressWarnings("all")
    public void initView() {
        super.initView();

        mCourseNameTv = (TextView) findViewById(R.id.course_name_tv);
        mCourseTimeTv = (TextView) findViewById(R.id.course_time_tv);
        mLeaveReasonTv = (TextView) findViewById(R.id.leave_reason_tv);
        mRemarkTv = (TextView) findViewById(R.id.remark_tv);

        mCancelReasonEt = (EditText) findViewById(R.id.cancel_reason_et);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);

        // Wired here, not in onCreate, so the button has its listener even if onCreate returns
        // early.
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mStudId = intent.getLongExtra(EXTRA_NAME_STUDENT_ID, 0);
        hiddenHeaderRightBtn();

        if (mIsParent) {
            mCourse = (ClassSchedule.Course) intent.getSerializableExtra(EXTRA_NAME_COURSE);
            if (mCourse != null) {
                setHeaderTitle(mCourse.class_chi);
                mCourseNameTv.setText(mCourse.class_chi);
                // The format gets the lesson date, weekday, start time and end time in that order.
                mCourseTimeTv.setText(getString(R.string.sims_class_time_format,
                        mCourse.lesn_date,
                        mCourse.week,
                        mCourse.st_time,
                        mCourse.end_time));
                mLeaveReasonTv.setText(mCourse.desc_stud_check);
                mRemarkTv.setText(mCourse.remk);
            }
        }

        if (mIsEmp) {
            // The same extra key as the parent branch, read here as a student record.
            mStud = (SimsClassStud.Stud) intent.getSerializableExtra(EXTRA_NAME_COURSE);
            if (mStud != null) {
                setHeaderTitle(mStud.stud_chi);
                mCourseNameTv.setText(mStud.class_chi);
                // For staff the title shows the student's name and the name field shows the class.
                mCourseTimeTv.setText(getString(R.string.sims_class_time_format,
                        mStud.lesn_date,
                        mStud.week,
                        mStud.st_time,
                        mStud.end_time));
                mLeaveReasonTv.setText(mStud.desc_stud_check);
                mRemarkTv.setText(mStud.remk);
            }
        }
    }

    private void cancelLeave() {
        // When the user is staff, the student object is used. Otherwise the course object is used.
        // Without the one for the user's role there is no leave to cancel.
        if (mIsEmp ? mStud == null : mCourse == null) {
            return;
        }
        showProgressDialog(R.string.loading);

        // Both values come from the same object the null check above looked at.
        String classNo = mIsEmp ? mStud.class_no : mCourse.class_no;
        int lesnId = mIsEmp ? mStud.lesn_id : mCourse.lesn_id;

        BodyParam.PostStudLeave postStudLeave = new BodyParam.PostStudLeave();
        postStudLeave.userId = mUserId;
        postStudLeave.schoolId = mSchoolId;
        postStudLeave.classNo = classNo;
        postStudLeave.lesnId = lesnId;
        postStudLeave.studentId = mStudId;
        // isLeave 0 with an empty check code is how the request asks to cancel the leave.
        postStudLeave.isLeave = 0;
        postStudLeave.codeStudCheck = "";
        // The typed reason is sent as the remark. An empty reason is not blocked.
        postStudLeave.remk = mCancelReasonEt.getText().toString();
        postStudLeave.apiToken = mApiToken;

        ApiHelper.getApiService().postStudentLeave(postStudLeave).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<PostStudLeaveResult>>(this, true) {
                    @Override
                    public void onNext(RequestResult<PostStudLeaveResult> result) {
                        if (result == null) {
                            return;
                        }
                        PostStudLeaveResult content = result.content;
                        // content.status is read only after success. Any other result leaves the
                        // screen open, and this code shows no message for it.
                        if (result.success) {
                            if (content.status == 1) {
                                finish();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before the view id is checked.
        Tool.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.cancel_btn: {
                cancelLeave();
                break;
            }
        }
    }
}

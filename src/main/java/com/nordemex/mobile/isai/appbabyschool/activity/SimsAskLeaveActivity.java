/*
 * Lets a parent or an employee ask leave for one lesson of one student, then reports the outcome.
 * onCreate reads the login user into the role flags, then onNewIntent fills the header from the
 * lesson object handed in, whose type depends on that role. The confirm click checks the chosen
 * reason, builds a leave request from that lesson and the student id, and posts it off the main
 * thread. Only a successful reply with status 1 leads to showSuccessDialog, which, for a parent
 * whose lesson has a meal, can hand RESULT_OK back to the caller before finishing.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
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

public class SimsAskLeaveActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_NAME_STUDENT_ID = "EXTRA_NAME_STUDENT_ID";
    /**
     * Carries a ClassSchedule.Course for a parent and a SimsClassStud.Stud for an employee under
     * the same key; onNewIntent casts it by role.
     */
    public static final String EXTRA_NAME_COURSE = "EXTRA_NAME_COURSE";
    public static final String EXTRA_NAME_HAS_MEAL = "EXTRA_NAME_HAS_MEAL";

    private long mStudId;
    private boolean mHasMeal;
    private TextView mCourseNameTv;
    private TextView mCourseTimeTv;
    private RadioGroup mReasonRg;
    private EditText mRemarkEt;
    private Button mConfirmBtn;

    /**
     * Role flags set once in onCreate; a user level below 2, or no login user, leaves both false,
     * and the confirm path then falls back to the course branch.
     */
    private boolean mIsParent;
    private boolean mIsEmp;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private ClassSchedule.Course mCourse;
    private SimsClassStud.Stud mStud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sims_ask_leave);
        initView();

        User user = getLoginUser();
        // Returning here skips onNewIntent, so the header stays empty and both role flags stay
        // false; a later confirm then stops at the missing-course check because mCourse is null.
        if (user == null) {
            return;
        }
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        // userLevel 2 为家长，大于 2 为员工
        mIsParent = user.userLevel == 2;
        mIsEmp = user.userLevel > 2;

        // Called only after the role flags are set, because onNewIntent picks the extra's type
        // from them.
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();

        mCourseNameTv = (TextView) findViewById(R.id.course_name_tv);
        mCourseTimeTv = (TextView) findViewById(R.id.course_time_tv);
        mReasonRg = (RadioGroup) findViewById(R.id.leave_reason_rg);
        mRemarkEt = (EditText) findViewById(R.id.remark_et);
        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);

        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing student id comes through as 0 and a missing meal flag as false; both are read
        // again on every new intent.
        mStudId = intent.getLongExtra(EXTRA_NAME_STUDENT_ID, 0);
        mHasMeal = intent.getBooleanExtra(EXTRA_NAME_HAS_MEAL, false);

        hiddenHeaderRightBtn();

        // 家长：以课程设置头部数据
        if (mIsParent) {
            mCourse = (ClassSchedule.Course) intent.getSerializableExtra(EXTRA_NAME_COURSE);
            if (mCourse != null) {
                setHeaderTitle(mCourse.class_chi);
                mCourseNameTv.setText(mCourse.class_chi);
                mCourseTimeTv.setText(getString(R.string.sims_class_time_format,
                        mCourse.lesn_date, mCourse.week, mCourse.st_time, mCourse.end_time));
            }
        }

        // 员工：以学生设置头部数据
        if (mIsEmp) {
            // Reads the same extra key as the parent branch but casts it to the student type, and
            // the header title shows the student name instead of the class name.
            mStud = (SimsClassStud.Stud) intent.getSerializableExtra(EXTRA_NAME_COURSE);
            if (mStud != null) {
                setHeaderTitle(mStud.stud_chi);
                mCourseNameTv.setText(mStud.class_chi);
                mCourseTimeTv.setText(getString(R.string.sims_class_time_format,
                        mStud.lesn_date, mStud.week, mStud.st_time, mStud.end_time));
            }
        }
    }

    /**
     * Chooses message and buttons from role and meal flag: a parent with a meal picks between
     * cancelling it, which returns RESULT_OK, and finishing with no result set; a parent without a
     * meal, and anyone who is not a parent, gets one confirm button that finishes.
     */
    private void showSuccessDialog() {
        boolean hasMeal = mHasMeal;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        if (mIsParent) {
            builder.setMessage(hasMeal ? getString(R.string.ask_for_leave_success_whether_to_cancel_meal) : getString(R.string.ask_for_leave_success));
            if (hasMeal) {
                builder.setPositiveButton(R.string.cancel_meal, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 通知调用方该课程需要退餐
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.no_need_to_cancel_meal, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing without setResult leaves the caller with the default cancelled
                        // result.
                        finish();
                    }
                });
            } else {
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        } else {
            // For a non-parent the meal flag only changes the message; there is no cancel-meal
            // button or result.
            builder.setMessage(hasMeal ? getString(R.string.ask_for_leave_success_and_go_to_website_to_cancel_the_order) : getString(R.string.ask_for_leave_success));
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        builder.show();
    }

    @Override
    public void onClick(View v) {
        Tool.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.confirm_btn:
                // getCheckedRadioButtonId returns -1 when nothing is checked, which the <= 0 test
                // catches.
                int checkId = mReasonRg.getCheckedRadioButtonId();
                if (checkId <= 0) {
                    showToast(R.string.please_select_leave_reason);
                    return;
                }
                // An employee takes the class number and lesson id from the student, and anyone
                // else takes them from the course. Without the one handed in there is no leave to
                // ask for.
                if (mIsEmp ? mStud == null : mCourse == null) {
                    return;
                }
                String classNo = mIsEmp ? mStud.class_no : mCourse.class_no;
                int lesnId = mIsEmp ? mStud.lesn_id : mCourse.lesn_id;

                showProgressDialog(R.string.loading);
                BodyParam.PostStudLeave postStudLeave = new BodyParam.PostStudLeave();
                postStudLeave.userId = mUserId;
                postStudLeave.schoolId = mSchoolId;
                postStudLeave.classNo = classNo;
                postStudLeave.lesnId = lesnId;
                postStudLeave.studentId = mStudId;
                postStudLeave.isLeave = 1;
                postStudLeave.codeStudCheck = getCodeStudCheck(checkId);
                postStudLeave.remk = mRemarkEt.getText().toString();
                postStudLeave.apiToken = mApiToken;
                // Posts on the io scheduler and delivers the reply on the main thread, where the
                // dialog is built.
                ApiHelper.getApiService()
                        .postStudentLeave(postStudLeave)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<RequestResult<PostStudLeaveResult>>(this, true) {
                            @Override
                            public void onNext(RequestResult<PostStudLeaveResult> result) {
                                if (result == null) {
                                    return;
                                }
                                PostStudLeaveResult postStudLeaveResult = result.content;
                                // Any other reply, unsuccessful or with a status other than 1,
                                // shows nothing from onNext and leaves the screen open so the
                                // request can be sent again.
                                if (result.success && postStudLeaveResult.status == 1) {
                                    showSuccessDialog();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Maps each of the three reason buttons to its fixed reason code; an id that matches none of
     * them yields an empty string.
     */
    private String getCodeStudCheck(int checkId) {
        String codeStudCheck = "";
        switch (checkId) {
            case R.id.sick_leave_rb:
                codeStudCheck = "203";
                break;
            case R.id.personal_leave_rb:
                codeStudCheck = "204";
                break;
            case R.id.other_rb:
                codeStudCheck = "205";
                break;
        }
        return codeStudCheck;
    }
}

/*
 * Shows a parent's children and, for the chosen child, a month calendar of lesson days and a list
 * of the selected day's courses, each with a button to ask for or cancel leave. Setup in
 * onActivityCreated reads the logged-in user, may jump to a date passed in the host intent, wires
 * the calendar and pull-to-refresh, and then fetches the children. Picking a child calls loadData,
 * which marks the month's lesson days and then calls refreshList for the day held in mCalendar.
 * mCalendar is the shared cursor: day clicks, month scrolls and the pushed date all set it, and
 * the month label, month query and day query all read it. An OK result from the leave screen
 * switches the main content to meal ordering.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsAskLeaveActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsCancelLeaveActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.ClassSchedule;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsCalendarModel;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Needs a BaseActivity host with a logged-in user, and onActivityResult also casts the host to
 * MainActivity.
 */
public class ParentSimsAskForLeaveFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key of an extra read from the host activity's intent, not from fragment arguments; its value
     * is parsed with the yyyy-MM-dd pattern of sdf2.
     */
    public static final String EXTRA_NAME_LEAVE_DATE_FROM_PUSH = "EXTRA_NAME_LEAVE_DATE_FROM_PUSH";

    /**
     * Request code for the ask-for-leave screen; when that screen returns RESULT_OK,
     * onActivityResult opens meal ordering.
     */
    public static final int REQUEST_CODE_GO_TO_MEAL = 1111;

    private BaseActivity mBaseActivity;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private MsgTarget mMsgTarget;
    private String mLeaveDateFromPush;

    private Spinner mPickStudSp;
    private ImageView mPrevBtn;
    private TextView mMonthTv;
    private ImageView mNextBtn;
    private CompactCalendarView mCalendarView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mList;

    /**
     * Month header label, in the device locale; sdf1 and sdf2 use Locale.US so the strings sent to
     * the API and parsed from it keep ASCII digits.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年 MM月", Locale.getDefault());
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM", Locale.US);
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * The selected day, created in onActivityCreated and null until then.
     */
    private Calendar mCalendar;
    /**
     * True from setup until the first non-null day-schedule reply, so the first onResume does not
     * send a second day query while the initial load is still pending.
     */
    private boolean mIsInit;


    public static ParentSimsAskForLeaveFragment newInstance() {
        return new ParentSimsAskForLeaveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only views and the arrow listeners are wired here; listeners that need user data wait
        // for onActivityCreated.
        View rootView = inflater.inflate(R.layout.fragment_parent_sims_ask_for_leave, container, false);

        mPickStudSp = (Spinner) rootView.findViewById(R.id.pick_stud_sp);
        mPrevBtn = (ImageView) rootView.findViewById(R.id.prev_btn);
        mMonthTv = (TextView) rootView.findViewById(R.id.month_tv);
        mNextBtn = (ImageView) rootView.findViewById(R.id.next_btn);
        mCalendarView = (CompactCalendarView) rootView.findViewById(R.id.curriculum_compact_calendar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mList = (LinearLayout) rootView.findViewById(R.id.course_list);

        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();
        String title = getString(R.string.title_fragment_sims_ask_for_leave);
        setHeaderTitle(title);
        mBaseActivity.hiddenHeaderRightBtn();

        User user = mBaseActivity.getLoginUser();
        // Without a user, setup stops here: mCalendar stays null, no listeners are set on the
        // calendar or refresh layout, and nothing is fetched.
        if (user == null) return;

        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;

        mIsInit = true;

        mCalendar = Calendar.getInstance();

        // Read from the activity intent, so every setup of this fragment inside the same activity
        // starts on the same pushed date.
        mLeaveDateFromPush = mBaseActivity.getIntent().getStringExtra(EXTRA_NAME_LEAVE_DATE_FROM_PUSH);

        // A missing or empty extra keeps today; a date that fails to parse is printed and today is
        // kept as well.
        if (!TextUtils.isEmpty(mLeaveDateFromPush)) {

            try {

                Date date = sdf2.parse(mLeaveDateFromPush);

                if (date != null) {

                    mCalendar.setTime(date);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        refreshMonthTv();

        // Pull-to-refresh reloads only the day list, not the month marks, and the spinner is
        // stopped at once rather than when the reply arrives.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshList(mCalendar.getTime());
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // Labels start with Sunday to match the first day of the week set just below.
        String[] columnNames = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

        // Opens on the month of mCalendar, so a pushed date from another month is shown directly.
        mCalendarView.setCurrentDate(mCalendar.getTime());
        mCalendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        mCalendarView.setEventIndicatorStyle(CompactCalendarView.SMALL_INDICATOR);
        mCalendarView.setDayColumnNames(columnNames);
        mCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        // A day click reloads only the list, while a month scroll also updates the label and
        // re-queries the month, and that query ends by refreshing the list for the new mCalendar
        // date.
        mCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date date) {

                mCalendar.setTime(date);
                refreshList(date);
            }

            @Override
            public void onMonthScroll(Date date) {

                mCalendar.setTime(date);
                refreshMonthTv();
                loadData();
            }
        });

        // Fetched last, so the views and listeners are ready when the spinner's first selection
        // triggers loadData.
        getChildList();
    }

    private void refreshMonthTv() {

        mMonthTv.setText(sdf.format(mCalendar.getTime()));
    }

    @SuppressWarnings("ConstantConditions")
    private void getChildList() {

        // The children come back as message targets; the fixed numeric argument is passed as
        // given.
        ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 8, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), true) {
                    @Override
                    public void onNext(List<MsgTarget> studentList) {

                        // An empty reply leaves the spinner without an adapter, so mMsgTarget
                        // stays null and both loadData and refreshList return early.
                        if (studentList == null || studentList.size() == 0) return;

                        // With a single child the spinner is shown as plain text and cannot be opened
                        if (studentList.size() == 1) {

                            mPickStudSp.setBackground(null);
                            mPickStudSp.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {

                                    return true;
                                }
                            });
                        }

                        // ArrayAdapter shows each MsgTarget through its toString in the
                        // common_spinner_text view.
                        ArrayAdapter<MsgTarget> arrayAdapter = new ArrayAdapter<>(ParentSimsAskForLeaveFragment.this.getContext(),
                                R.layout.common_spinner_item, R.id.common_spinner_text, studentList);
                        arrayAdapter.setDropDownViewResource(R.layout.common_spinner_item);

                        mPickStudSp.setAdapter(arrayAdapter);
                        // After the adapter is set, the spinner reports its initial position-0
                        // selection, so the first child's month loads without any user action.
                        mPickStudSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                mMsgTarget = (MsgTarget) parent.getItemAtPosition(position);

                                loadData();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                });
    }

    /**
     * Fetches the selected child's lesson days for the month in mCalendar, marks them on the
     * calendar, and then refreshes the day list.
     */
    private void loadData() {

        // No child yet, for example a month scroll before the child list arrives, so there is
        // nothing to query.
        if (mMsgTarget == null) return;

        // The month of mCalendar formatted as yyyy-MM; any day inside the month gives the same
        // query.
        final String yearMonthDate = sdf1.format(mCalendar.getTime());
        final long childId = mMsgTarget.targetId;

        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getSimsCalendar(mSchoolId, mUserId, 1,
                yearMonthDate, mApiToken, 0, childId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<SimsCalendarModel>>(mBaseActivity, true) {
                    @Override
                    public void onNext(RequestResult<SimsCalendarModel> requestSimsCalendar) {

                        if (requestSimsCalendar == null) return;

                        if (requestSimsCalendar.success) {

                            // Old marks are cleared only on a successful reply, so a failed reply
                            // leaves the previous marks in place.
                            mCalendarView.removeAllEvents();

                            List<SimsCalendarModel.Date> list = requestSimsCalendar.content.list;

                            if (list != null) {

                                for (SimsCalendarModel.Date d : list) {

                                    // Only days whose class_status is 1 get a mark.
                                    if (d.class_status == 1) {

                                        // A lesson date that fails to parse leaves this time at 0,
                                        // and the event is still added.
                                        long dateTimeInMillis = 0;

                                        try {

                                            dateTimeInMillis = sdf2.parse(d.lesn_date).getTime();

                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }

                                        // The day record rides along as the event's data.
                                        Event event = new Event(0xFFFF7479, dateTimeInMillis, d);

                                        mCalendarView.addEvent(event);
                                    }
                                }
                            }

                            // After a month scroll, mCalendar holds the scrolled-to date, so the
                            // list follows the new month.
                            refreshList(mCalendar.getTime());
                        }
                    }
                });
    }

    @SuppressWarnings("ConstantConditions")
    private void refreshList(Date date) {

        // Cleared at once so the old day's rows vanish while the request runs; the reply clears
        // the list again before filling it.
        mList.removeAllViews();

        if (mMsgTarget == null) return;

        // Child and day are captured at call time so the reply can be compared with what is shown
        // by then.
        final long studentId = mMsgTarget.targetId;
        final String targetDate = sdf2.format(date);

        ApiHelper.getApiService().getStudClassSchedule(mSchoolId, mUserId, studentId, targetDate, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<ClassSchedule>>(mBaseActivity, true) {
                    @Override
                    public void onNext(RequestResult<ClassSchedule> result) {

                        if (result == null) return;

                        // Any non-null reply, successful or not, ends the initial phase, and later
                        // onResume calls then refresh the list.
                        mIsInit = false;

                        if (result.success) {

                            // Only the reply for the child and day now shown fills the list, in
                            // place of its rows, so overlapping replies neither stack nor show
                            // another day.
                            if (studentId != mMsgTarget.targetId || !targetDate.equals(sdf2.format(mCalendar.getTime()))) return;
                            mList.removeAllViews();

                            final ClassSchedule model = result.content;
                            List<ClassSchedule.Course> courses = model.list;

                            // A null or empty course list leaves the list empty.
                            if (courses != null && courses.size() > 0) {

                                for (final ClassSchedule.Course course : courses) {

                                    View item = View.inflate(mBaseActivity, R.layout.list_item_parent_sims_curriculum, null);
                                    TextView courseNameTv = (TextView) item.findViewById(R.id.list_item_course_name_tv);
                                    TextView courseTimeTv = (TextView) item.findViewById(R.id.list_item_course_time_tv);
                                    Button actionBtn = (Button) item.findViewById(R.id.list_item_ask_for_leave_btn);

                                    courseNameTv.setText(course.class_chi);
                                    courseTimeTv.setText(TextUtils.concat(course.st_time, " ~ ", course.end_time));

                                    // The user must have enableLeave equal to 1; the flag is read
                                    // from the login user for each row.
                                    final boolean enableLeave = mBaseActivity.getLoginUser().enableLeave == 1;

                                    // An empty code_stud_check means the course has no leave
                                    // recorded yet.
                                    if (TextUtils.isEmpty(course.code_stud_check)) {                // 未請假

                                        // The button shows only if the user may take leave and the
                                        // course still allows it; the click handler checks the
                                        // same two flags again.
                                        actionBtn.setVisibility(enableLeave && course.enable_before_leave ? View.VISIBLE : View.GONE);
                                        actionBtn.setText(R.string.ask_for_leave_btn);
                                        actionBtn.setTextColor(Color.WHITE);
                                        actionBtn.setBackgroundResource(R.drawable.btn_gray_a0a0a0);
                                        actionBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                if (!enableLeave || !course.enable_before_leave) return;

                                                Intent intent = new Intent(mBaseActivity, SimsAskLeaveActivity.class);
                                                intent.putExtra("EXTRA_NAME_COURSE", course);
                                                intent.putExtra("EXTRA_NAME_STUDENT_ID", mMsgTarget.targetId);
                                                // Tells the leave screen whether the child has
                                                // meals, which is true when stud_meal is positive.
                                                intent.putExtra("EXTRA_NAME_HAS_MEAL", model.stud_meal > 0);
                                                // Started for a result so that an OK answer can lead
                                                // on to meal ordering.
                                                startActivityForResult(intent, REQUEST_CODE_GO_TO_MEAL);
                                            }
                                        });

                                    } else {

                                        // For a course that already has leave, the button shows
                                        // whenever the user may take leave; a cancel opens only
                                        // while enable_before_cancel_leave holds, and otherwise a
                                        // toast says the time has passed.
                                        actionBtn.setVisibility(enableLeave ? View.VISIBLE : View.GONE);
                                        actionBtn.setText(R.string.has_been_asked_for_leave);
                                        actionBtn.setTextColor(Color.BLACK);
                                        actionBtn.setBackgroundResource(R.drawable.btn_blue_c8dcff);
                                        actionBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                if (!enableLeave) return;

                                                if (course.enable_before_cancel_leave) {

                                                    Intent intent = new Intent(mBaseActivity, SimsCancelLeaveActivity.class);
                                                    intent.putExtra("EXTRA_NAME_COURSE", course);
                                                    intent.putExtra("EXTRA_NAME_STUDENT_ID", mMsgTarget.targetId);
                                                    // Started without a result; on return, onResume
                                                    // reloads the list because the initial phase is
                                                    // over.
                                                    startActivity(intent);

                                                } else {

                                                    Tool.toastMsg(mBaseActivity, R.string.the_time_for_cancelling_the_leave_has_passed);
                                                }
                                            }
                                        });
                                    }

                                    mList.addView(item);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        // Also runs on returning from the leave screens, which is how a changed leave state
        // reaches the list.
        super.onResume();

        // Without a user the setup stopped before mCalendar was set, and there is nothing to load.
        if (!mIsInit && mCalendar != null) {

            refreshList(mCalendar.getTime());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the leave request code is handled; other codes are ignored.
        switch (requestCode) {

            case REQUEST_CODE_GO_TO_MEAL:

                if (resultCode == Activity.RESULT_OK) {

                    // A host that is not a MainActivity makes this cast throw a
                    // ClassCastException.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.setMainContentFragment(OrderMealFragment.class.getName());
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden before the month changes.
        Tool.hideKeyboard(mBaseActivity);

        switch (v.getId()) {

            case R.id.prev_btn:

                // The calendar's own month change then reaches the onMonthScroll listener, which
                // moves mCalendar and reloads the data.
                mCalendarView.scrollLeft();
                break;

            case R.id.next_btn:

                mCalendarView.scrollRight();
                break;
        }
    }
}

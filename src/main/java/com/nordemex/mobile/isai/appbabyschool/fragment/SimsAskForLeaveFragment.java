/*
 * Shows a month calendar that marks every day with a class (class_status 1) and, below it, the
 * course list for the selected day with each course's student and leave counts. mCalendar holds
 * the selected day and is shared by every step. Setup in onActivityCreated reads the login user
 * and an optional start day from the intent, then calls loadData. loadData fetches the month's
 * class days, redraws the dots and then calls refreshList, which fetches the courses for
 * mCalendar's day. Day taps reload only the list; month scrolls, from swiping or from the
 * prev/next buttons, reload both.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsCourseStudActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.EmpClassSchedule;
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

public class SimsAskForLeaveFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Intent extra key for the starting day as a "yyyy-MM-dd" string; if it is missing or does not
     * parse, the calendar starts on the current day.
     */
    public static final String EXTRA_NAME_LEAVE_DATE_FROM_PUSH = "EXTRA_NAME_LEAVE_DATE_FROM_PUSH";

    private ImageView mPrevBtn;

    private TextView mMonthTv;

    private ImageView mNextBtn;

    private CompactCalendarView mCalendarView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LinearLayout mList;

    private BaseActivity mBaseActivity;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * Set when userLevel is 4; it only decides whether each course row shows its teacher names.
     */
    private boolean mIsDirector;
    /**
     * Stays true until the first non-null day-schedule reply arrives, so onResume does not repeat
     * the list request made during setup.
     */
    private boolean mIsInit;
    /**
     * The selected day, read by loadData (for its month), refreshList and the course click; it
     * stays null when no user is logged in.
     */
    private Calendar mCalendar;
    private String mLeaveDateFromPush;

    /**
     * Month header text, with year and month followed by their Chinese suffixes, in the device
     * locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年 MM月", Locale.getDefault());
    /**
     * Fixed to Locale.US so the month key sent to the server ("yyyy-MM") does not depend on the
     * device locale; sdf2 does the same for day keys, lesn_date and the intent extra.
     */
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM", Locale.US);
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public SimsAskForLeaveFragment() {
        // Required empty public constructor
    }

    public static SimsAskForLeaveFragment newInstance() {
        return new SimsAskForLeaveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sims_ask_for_leave, container, false);

        mPrevBtn = (ImageView) view.findViewById(R.id.prev_btn);
        mMonthTv = (TextView) view.findViewById(R.id.month_tv);
        mNextBtn = (ImageView) view.findViewById(R.id.next_btn);
        mCalendarView = (CompactCalendarView) view.findViewById(R.id.curriculum_compact_calendar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mList = (LinearLayout) view.findViewById(R.id.course_list);

        // Both arrow buttons go through onClick below, which tells them apart by view id.
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();

        setHeaderTitle(getString(R.string.title_fragment_sims_ask_for_leave));
        mBaseActivity.hiddenHeaderRightBtn();

        User user = mBaseActivity.getLoginUser();
        // Without a user, setup stops here: the calendar gets no listener or data, and mCalendar
        // stays null.
        if (user == null) return;

        mUserId = user.userId;
        mSchoolId = user.schoolId;
        // The token is sent with every request made by loadData and refreshList.
        mApiToken = user.apiToken.token;
        mIsDirector = (user.userLevel == 4);
        mIsInit = true;
        mCalendar = Calendar.getInstance();
        mLeaveDateFromPush = mBaseActivity.getIntent().getStringExtra(EXTRA_NAME_LEAVE_DATE_FROM_PUSH);
        if (!TextUtils.isEmpty(mLeaveDateFromPush)) {
            try {
                // A string that fails to parse lands in the catch below and leaves mCalendar on
                // the current day.
                Date date = sdf2.parse(mLeaveDateFromPush);
                if (date != null) {
                    mCalendar.setTime(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Must run after mCalendar is set, since the header is formatted from it.
        refreshMonthTv();

        // Pull-to-refresh reloads only the selected day's course list, not the month's dots; the
        // spinner is cleared at once instead of waiting for the reply.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList(mCalendar.getTime());
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // Names are given Sunday first, to match the first day of the week set below.
        String[] weekDayNames = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
        mCalendarView.setCurrentDate(mCalendar.getTime());
        mCalendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        mCalendarView.setEventIndicatorStyle(CompactCalendarView.SMALL_INDICATOR);
        mCalendarView.setDayColumnNames(weekDayNames);
        mCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        // A day tap selects that day and reloads its list. A month scroll moves mCalendar to the
        // date the view reports for the new month and reloads the whole month, which then
        // refreshes the list.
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
        loadData();
    }

    private void refreshMonthTv() {
        mMonthTv.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * The month is taken from mCalendar, so the caller must set mCalendar first. The fixed
     * arguments 1, 0 and 0L are passed to the request unchanged.
     */
    private void loadData() {
        String monthStr = sdf1.format(mCalendar.getTime());
        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getSimsCalendar(mSchoolId, mUserId, 1, monthStr, mApiToken, 0, 0L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<SimsCalendarModel>>(mBaseActivity, true) {
                    @Override
                    public void onNext(RequestResult<SimsCalendarModel> result) {
                        if (result == null) {
                            return;
                        }

                        if (result.success) {
                            // Old dots are cleared first so that moving between months does not
                            // pile up events from earlier replies.
                            mCalendarView.removeAllEvents();
                            List<SimsCalendarModel.Date> dates = result.content.list;
                            if (dates != null) {
                                for (SimsCalendarModel.Date date : dates) {
                                    if (date.class_status == 1) { // 有課
                                        // If lesn_date does not parse, millis stays 0 and the
                                        // event is still added with that time.
                                        long millis = 0;
                                        try {
                                            millis = sdf2.parse(date.lesn_date).getTime();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The dot colour is an ARGB value, and the server's day
                                        // record is attached as the event's data.
                                        Event event = new Event(0xFFFF7479, millis, date);
                                        mCalendarView.addEvent(event);
                                    }
                                }
                            }

                            // The list is refreshed only after a successful month reply, so the
                            // course list follows the dots.
                            refreshList(mCalendar.getTime());
                        }
                    }
                });
    }

    /**
     * The old rows are cleared at once. dateStr keeps the requested day so the reply can be
     * matched against the day shown when it arrives.
     */
    private void refreshList(Date time) {
        mList.removeAllViews();
        String dateStr = sdf2.format(time);
        ApiHelper.getApiService().getEmpClassSchedule(mSchoolId, mUserId, dateStr, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<EmpClassSchedule>>(mBaseActivity, true) {
                    @Override
                    public void onNext(RequestResult<EmpClassSchedule> result) {
                        if (result == null) {
                            return;
                        }

                        // Cleared for any non-null reply, even an unsuccessful one, so later
                        // resumes reload the list.
                        mIsInit = false;

                        if (result.success) {
                            // Only the reply for the day now shown fills the list, in place of its
                            // rows, so overlapping replies neither stack nor show another day.
                            if (!dateStr.equals(sdf2.format(mCalendar.getTime()))) {
                                return;
                            }
                            mList.removeAllViews();
                            List<EmpClassSchedule.Course> courseList = result.content.list;

                            if (courseList != null && courseList.size() > 0) {
                                for (int i = 0; i < courseList.size(); i++) {
                                    final EmpClassSchedule.Course course = courseList.get(i);

                                    View courseListItem = View.inflate(mBaseActivity, R.layout.list_item_sims_curriculum, null);
                                    TextView nameTv = (TextView) courseListItem.findViewById(R.id.list_item_course_name_tv);
                                    TextView totalCountTv = (TextView) courseListItem.findViewById(R.id.list_item_total_count_tv);
                                    TextView empNameTv = (TextView) courseListItem.findViewById(R.id.list_item_emp_name_tv);

                                    // Odd rows get a light green background and even rows white,
                                    // e.g. indexes 0 and 2 are white and 1 is green.
                                    courseListItem.setBackgroundColor(i % 2 == 1 ? 0xFFEEFFF3 : 0xFFFFFFFF);
                                    // The title reads class name, a dash, then start and end time
                                    // joined by " ~ ".
                                    nameTv.setText(TextUtils.concat(course.class_chi, "-", course.st_time, " ~ ", course.end_time));
                                    totalCountTv.setText(getString(R.string.total_count_and_leave_count_format, course.classStudCount, course.leaveStudCount));
                                    empNameTv.setVisibility(mIsDirector ? View.VISIBLE : View.GONE);
                                    empNameTv.setText(getString(R.string.sims_class_emp_name_format, course.emp_chi_list));
                                    courseListItem.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mBaseActivity, SimsCourseStudActivity.class);
                                            // The date passed on is mCalendar at click time, not a
                                            // copy kept with the row.
                                            intent.putExtra("EXTRA_NAME_COURSE_DATE", mCalendar.getTime());
                                            intent.putExtra("EXTRA_NAME_COURSE", course);
                                            startActivity(intent);
                                        }
                                    });
                                    mList.addView(courseListItem);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a user the setup stopped before mCalendar was set, and there is nothing to load.
        if (!mIsInit && mCalendar != null) {
            refreshList(mCalendar.getTime());
        }
    }

    @Override
    public void onClick(View v) {
        // The arrows only scroll the calendar view; the view's month-scroll callback then updates
        // mCalendar, the header and the data.
        Tool.hideKeyboard(mBaseActivity);

        switch (v.getId()) {
            case R.id.next_btn:
                mCalendarView.scrollRight();
                break;
            case R.id.prev_btn:
                mCalendarView.scrollLeft();
                break;
        }
    }
}

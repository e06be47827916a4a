/*
 * Shows a month calendar of contact book or communication book records and, for a picked day, the
 * classes with entries that day. mCalendar holds the month and day in focus: the arrow buttons and
 * day taps move it, and refreshCalendar asks the server for that month's days, pins each day's
 * class list on its calendar cell as a scheme, and scrolls back to mCalendar. Tapping a day hands
 * its class list to refreshList, and tapping a class opens the matching log screen for that date.
 * The last month received from the server is kept in a static field that onDestroy clears.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.CBCalendarView;
import com.nordemex.mobile.isai.appbabyschool.vo.CBCalendar;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CBCalendarActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_NAME_CONTACT_BOOK_RECORD_TYPE = "EXTRA_NAME_CONTACT_BOOK_RECORD_TYPE";
    /**
     * Record types sent to the server and used to choose the log screen; the intent extra defaults
     * to CONTACT_BOOK.
     */
    public static final int CONTACT_BOOK = 2;
    public static final int COMMON_BOOK = 3;

    /**
     * Formats the month label in English as a short month name followed by the four-digit year.
     */
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
    private Calendar mCalendar;
    private int mRecordType;

    private LinearLayout mCalendarLl,mList;
    private ImageView mPrevBtn,mNextBtn;
    private TextView mCalendarDateTv;
    private CalendarView mCalendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_b_calendar);
        mCalendar = Calendar.getInstance();
        initView();
        mRecordType = getIntent().getIntExtra(EXTRA_NAME_CONTACT_BOOK_RECORD_TYPE,CONTACT_BOOK);
        mCalendarView.setCalendarItemHeight(Tool.transDP2PX(CBCalendarActivity.this,45));
        // The year and month passed in are not used; the reload reads mCalendar, which the arrow
        // buttons or a day tap have already moved.
        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                refreshCalendar();
            }
        });
        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean b) {
                // Taking the tapped day's time keeps later month loads, and the date sent to the
                // log screens, on that day.
                mCalendar.setTimeInMillis(calendar.getTimeInMillis());
                List<com.haibin.calendarview.Calendar.Scheme> scheme = calendar.getSchemes();
                if(scheme==null){
                    refreshList(null);
                } else {
                    // Only the first scheme is read; refreshCalendar stores exactly one per day,
                    // holding that day's class list.
                    List<CBCalendar.ClassItem> dayClassList = (List<CBCalendar.ClassItem>) scheme.get(0).getObj();
                    refreshList(dayClassList);
                }
            }
        });
        // First load for the current month.
        refreshCalendar();
    }

    @Override
    public void initView() {
        super.initView();
        setHeaderTitle(getString(R.string.title_activity_contact_book_log));
        hiddenHeaderRightBtn();
        mCalendarLl = (LinearLayout) findViewById(R.id.calendar_ll);
        mCalendarLl.setVisibility(View.VISIBLE);
        mCalendarDateTv = (TextView) findViewById(R.id.calendar_date_tv);
        mPrevBtn = (ImageView) findViewById(R.id.prev_month_btn);
        mPrevBtn.setOnClickListener(this);
        mNextBtn = (ImageView) findViewById(R.id.next_month_btn);
        mNextBtn.setOnClickListener(this);
        mCalendarView = (CalendarView) findViewById(R.id.contact_book_calendar);
        mList = (LinearLayout) findViewById(R.id.contact_book_record_class_list);
    }



    private void refreshCalendar(){
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .getCBCalendar(getLoginUser().schoolId,mRecordType,mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH)+1
                        ,getLoginUser().userId,getLoginUser().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<CBCalendar>>(CBCalendarActivity.this,true) {
                    @Override
                    public void onNext(RequestResult<CBCalendar> calendarRequestResult) {

                        if(calendarRequestResult == null){
                            return;
                        }

                        mCalendarDateTv.setText(sdf2.format(mCalendar.getTime()));

                        // Held in a static field until onDestroy clears it.
                        cbCalendar = calendarRequestResult.content;

                        mCalendarView.setMonthView(CBCalendarView.class);
                        Map<String, com.haibin.calendarview.Calendar> calendarMap = new HashMap<>();
                        // Each day with records becomes a library Calendar keyed by its own
                        // toString, carrying the class list as scheme data that onCalendarSelect
                        // reads back.
                        for(CBCalendar.Date dayObj : cbCalendar.dayList){
                            com.haibin.calendarview.Calendar myCalendar = new com.haibin.calendarview.Calendar();
                            myCalendar.setYear(cbCalendar.year);
                            myCalendar.setMonth(cbCalendar.month);
                            myCalendar.setDay(dayObj.day);
                            List<com.haibin.calendarview.Calendar.Scheme> schemeList = new ArrayList<>();
                            com.haibin.calendarview.Calendar.Scheme schemeObj = new com.haibin.calendarview.Calendar.Scheme();
                            schemeObj.setObj(dayObj.classList);
                            schemeList.add(schemeObj);
                            myCalendar.setSchemes(schemeList);
                            calendarMap.put(myCalendar.toString(),myCalendar);
                            // Called inside the loop with the growing map, so the last pass covers
                            // every day of the response.
                            mCalendarView.setSchemeDate(calendarMap);
                        }
                        int y = mCalendar.get(java.util.Calendar.YEAR);
                        int m = mCalendar.get(java.util.Calendar.MONTH) + 1;
                        int d = mCalendar.get(java.util.Calendar.DAY_OF_MONTH);
                        // The month gets the same +1 as the request, because the library counts
                        // months from 1.
                        mCalendarView.scrollToCalendar(y,m,d);
                    }
                });
    }

    /**
     * Rebuilds the class rows for one day; null clears the list and stops.
     */
    private void refreshList(final List<CBCalendar.ClassItem> dayClassList){
        mList.removeAllViews();
        if(dayClassList == null){
            return;
        }
        for(final CBCalendar.ClassItem item : dayClassList){
            View listItemView = LayoutInflater.from(CBCalendarActivity.this)
                    .inflate(R.layout.list_item_contact_book_record_class,mList,false);
            TextView unReadDotTv = (TextView) listItemView.findViewById(R.id.un_read_dot_tv);
            TextView classNameTv = (TextView) listItemView.findViewById(R.id.class_name_tv);
            unReadDotTv.setVisibility(item.parentUnread?View.VISIBLE:View.INVISIBLE);
            classNameTv.setText(item.schoolCourse_nm);
            listItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MsgTarget msgTarget = new MsgTarget(item.schoolCourse_id, item.schoolCourse_nm,true);
                    Intent intent = null;
                    // Any other record type leaves intent null, so the tap does nothing.
                    if(mRecordType == CONTACT_BOOK){
                        intent = new Intent(CBCalendarActivity.this,ContactBookLogActivity.class);
                        intent.putExtra("EXTRA_MSG_TARGET",msgTarget);
                        intent.putExtra("EXTRA_NAME_LOG_DATE",mCalendar.getTime());
                    } else if (mRecordType == COMMON_BOOK)  {
                        intent = new Intent(CBCalendarActivity.this, CommBookLogActivity.class);
                        intent.putExtra("EXTRA_MSG_TARGET",msgTarget);
                        intent.putExtra("EXTRA_NAME_LOG_DATE",mCalendar.getTime());
                    }
                    if(intent!=null) {
                        startActivity(intent);
                    }
                }
            });
            mList.addView(listItemView);
        }
    }

    public static CBCalendar cbCalendar;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static month on destroy stops it outliving the screen.
        cbCalendar = null;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.next_month_btn:
                // mCalendar moves before the scroll, so the month-change reload that follows asks
                // for the new month.
                mCalendar.add(Calendar.MONTH, 1);
                mCalendarView.scrollToNext();
                break;
            case R.id.prev_month_btn:
                mCalendar.add(Calendar.MONTH, -1);
                mCalendarView.scrollToPre();
                break;
        }
    }
}

package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.haibin.calendarview.CalendarView of the haibin CalendarView library, which no
 * registry reached here serves. It shows one month (the current one at first) as a grid drawn by
 * the MonthView class given to setMonthView, keeps the schemes set with setSchemeDate, moves to a
 * date or to the next or previous month, and tells its listeners of a month change and of the day
 * selected (by scrollToCalendar or by a tap).
 */
public class CalendarView extends FrameLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        /** No range is set on this calendar, so no day is ever out of it. */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    /** The month shown, month 1-12. */
    int mYear;
    int mMonth;
    int mItemHeight;
    Calendar mSelected;
    private Map<String, Calendar> mSchemes = new HashMap<>();
    private MonthView mMonthView;
    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarSelectListener mCalendarSelectListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        mYear = today.get(java.util.Calendar.YEAR);
        mMonth = today.get(java.util.Calendar.MONTH) + 1;
        mItemHeight = Math.round(50 * getResources().getDisplayMetrics().density);
    }

    public void setCalendarItemHeight(int height) {
        mItemHeight = height;
        requestLayout();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mCalendarSelectListener = listener;
    }

    /** Draws the month through a new view of this MonthView subclass (it needs a (Context) constructor). */
    public void setMonthView(Class<?> monthViewClass) {
        try {
            mMonthView = (MonthView) monthViewClass.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(monthViewClass + " has no (Context) constructor", e);
        }
        mMonthView.mCalendarView = this;
        removeAllViews();
        addView(mMonthView);
    }

    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes;
        refresh();
    }

    /** Shows the month of this date (month 1-12) and selects the date. */
    public void scrollToCalendar(int year, int month, int day) {
        showMonth(year, month);
        select(day, false);
    }

    public void scrollToNext() {
        showMonth(mMonth == 12 ? mYear + 1 : mYear, mMonth == 12 ? 1 : mMonth + 1);
    }

    public void scrollToPre() {
        showMonth(mMonth == 1 ? mYear - 1 : mYear, mMonth == 1 ? 12 : mMonth - 1);
    }

    /** The day of the month shown: the one set with setSchemeDate if any, else a plain one. */
    Calendar calendarOf(int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(mYear);
        calendar.setMonth(mMonth);
        calendar.setDay(day);
        Calendar scheme = mSchemes.get(calendar.toString());
        return scheme != null ? scheme : calendar;
    }

    void select(int day, boolean isClick) {
        mSelected = calendarOf(day);
        refresh();
        if (mCalendarSelectListener != null) {
            mCalendarSelectListener.onCalendarSelect(mSelected, isClick);
        }
    }

    private void showMonth(int year, int month) {
        if (year == mYear && month == mMonth) {
            return;
        }
        mYear = year;
        mMonth = month;
        refresh();
        if (mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
    }

    private void refresh() {
        if (mMonthView != null) {
            mMonthView.requestLayout();
            mMonthView.invalidate();
        }
    }
}

package com.haibin.calendarview;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for com.haibin.calendarview.Calendar of the haibin CalendarView library, which no
 * registry reached here serves. One day of the calendar (month 1-12) with the schemes (marks)
 * set on it; its string form yyyyMMdd is the key of CalendarView.setSchemeDate's map.
 */
public class Calendar {

    private int year;
    private int month;
    private int day;
    private List<Scheme> schemes;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }

    public void setSchemes(List<Scheme> schemes) {
        this.schemes = schemes;
    }

    /** The start of this day in the default time zone. */
    public long getTimeInMillis() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    /** A mark on a day, carrying the caller's object. */
    public static class Scheme {
        private Object obj;

        public Object getObj() {
            return obj;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }
    }
}

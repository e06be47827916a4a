package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/** A month of contact-book or comm-book records: the days that have records, and each day's classes. */
public class CBCalendar {
    public int year;
    /** 1-12. */
    public int month;
    public List<Date> dayList;

    public static class Date {
        public int day;
        public List<ClassItem> classList;
    }

    /** A class with records on that day; parentUnread when the parent has not read them yet. */
    public static class ClassItem {
        public long schoolCourse_id;
        public String schoolCourse_nm;
        public boolean parentUnread;
    }
}

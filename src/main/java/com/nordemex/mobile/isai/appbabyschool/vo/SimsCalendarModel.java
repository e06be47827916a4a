package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/** The days of one month: class_status 1 marks a day with lessons. */
public class SimsCalendarModel {
    public List<Date> list;

    public static class Date {
        public String lesn_date;
        public int class_status;
    }
}

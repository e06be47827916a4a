/*
 * Holds a child's lessons for one day plus the day's stud_meal; only Course is Serializable, and
 * the outer class is not.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.List;

/** A child's lessons of one day. */
public class ClassSchedule {
    public int stud_meal;
    public List<Course> list;

    public static class Course implements Serializable {
        public String class_no;
        public int lesn_id;
        public String class_chi;
        public String lesn_date;
        public String week;
        public String st_time;
        public String end_time;
        /**
         * The check status code, with its display text in desc_stud_check.
         */
        public String code_stud_check;
        public String desc_stud_check;
        public String remk;
        public boolean enable_before_leave;
        public boolean enable_before_cancel_leave;
    }
}

/*
 * Holds one lesson's roster with its total and on-leave counts. Each Stud repeats the lesson's
 * class, date and times next to the student's own meal and check status.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.List;

/** The students of one lesson, with the total and leave counts. */
public class SimsClassStud {
    public int classStudCount;
    public int leaveStudCount;
    public List<Stud> studList;

    /**
     * Serializable, unlike the outer class.
     */
    public static class Stud implements Serializable {
        public long studentId;
        public String stud_chi;
        public String class_no;
        public int lesn_id;
        public String class_chi;
        public String lesn_date;
        public String week;
        public String st_time;
        public String end_time;
        public int stud_meal;
        public String code_stud_check;
        public String desc_stud_check;
        public String remk;
    }
}

package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.List;

/** The school's lessons of one day, as staff see them. */
public class EmpClassSchedule {
    public List<Course> list;

    public static class Course implements Serializable {
        public String class_no;
        public int lesn_id;
        public String class_chi;
        public String st_time;
        public String end_time;
        public int classStudCount;
        public int leaveStudCount;
        public String emp_chi_list;
    }
}

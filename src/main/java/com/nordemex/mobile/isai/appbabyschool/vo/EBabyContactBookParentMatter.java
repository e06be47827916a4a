package com.nordemex.mobile.isai.appbabyschool.vo;

/** A matter a parent tells the school about a child on a day (date yyyy/MM/dd). */
public class EBabyContactBookParentMatter {
    public int matter_id;
    public int student_id;
    public String student_nm;
    public String matter_date;
    public String matter_content;
}

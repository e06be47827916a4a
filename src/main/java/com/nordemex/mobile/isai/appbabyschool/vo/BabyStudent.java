package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

/** A child whose trait development results are shown: name, age in years and photo file. */
public class BabyStudent implements Serializable {
    public long studentId;
    public String studentName;
    public int age;
    public String imgUrl;
}

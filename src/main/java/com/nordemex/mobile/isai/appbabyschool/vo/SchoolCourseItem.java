package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

/** A course of a subject's accordion list. */
public class SchoolCourseItem implements Serializable {
}

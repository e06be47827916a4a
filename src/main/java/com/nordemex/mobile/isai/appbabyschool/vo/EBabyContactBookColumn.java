package com.nordemex.mobile.isai.appbabyschool.vo;

/** A column of the contact-book configuration. */
public class EBabyContactBookColumn {
}

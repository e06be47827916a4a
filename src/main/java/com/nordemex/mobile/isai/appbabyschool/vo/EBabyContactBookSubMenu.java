package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

/** An entry of the contact book's menus: a class or a child, by name and id. */
public class EBabyContactBookSubMenu implements Serializable {
    public String subName;
    public int subId;
}

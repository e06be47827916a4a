package com.nordemex.mobile.isai.appbabyschool.vo;

/** The server's answer to a parent's transfer report; the app reads only its success. */
public class ParentBillCheckTransfer {
}

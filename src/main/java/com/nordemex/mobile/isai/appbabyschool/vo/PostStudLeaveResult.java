/*
 * Holds the status code the server answers when a student's leave is posted.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class PostStudLeaveResult {
    public int status;
}

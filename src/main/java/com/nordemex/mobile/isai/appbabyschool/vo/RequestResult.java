package com.nordemex.mobile.isai.appbabyschool.vo;

/** The server's answer: whether it succeeded, its result code and message, and its content. */
public class RequestResult<T> {
    public boolean success;
    public int code;
    public String message;
    public T content;
}

package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/** One page of site messages, as getSiteMsg answers it. */
public class MsgList {
    public List<MsgSubject> msgList;
}

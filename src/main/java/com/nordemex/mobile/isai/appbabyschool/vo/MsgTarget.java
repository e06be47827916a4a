package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

/** Whom a message or a note is for: a child or a class, by id and name. */
public class MsgTarget implements Serializable {
    public long targetId;
    public String targetName;
    public boolean isChecked;

    public MsgTarget() {
    }

    public MsgTarget(long targetId, String targetName, boolean isChecked) {
        this.targetId = targetId;
        this.targetName = targetName;
        this.isChecked = isChecked;
    }

    @Override
    public String toString() {
        return targetName;
    }
}

package com.nordemex.mobile.isai.appbabyschool.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One student's contact book of a day: the class's and the teacher's notes and files, the values
 * of its struct's items, and the two rounds of parent notes and teacher replies. A review time of
 * 0 (the epoch) means not yet.
 */
public class SchoolRecordCommBook implements Serializable {

    /** Item values by struct id; a chosen option is stored as its id with the value "". */
    public static class CommBookValue extends HashMap<String, String> {
    }

    public long schoolRecordId;
    public long commBookStructId;
    public String studentName;
    public String courseName;
    public Date issueTime = new Date(0);
    public int approved;
    public int isLeave;
    public int parentReplyDay;
    public long msgId;
    public long updateUserId;
    public String updateUserName;

    public String classNote;
    public String classFile;
    public List<SchoolRecord.cbCommFileList> commFileList;
    public String commonVideo;
    public String commonAudio;
    public CommBookValue commonValue;

    public String teacherNote;
    public String studentFile;
    public List<SchoolRecord.cbFileList> fileList;
    public String personVideo;
    public String personAudio;
    public CommBookValue commBookValue;

    public Date parentReviewTime = new Date(0);
    public String parentNote;
    public String parentReplyMsg;
    public List<SchoolRecord.cbParentFileList> parentReplyFileList;
    public Date teacherReviewTime = new Date(0);
    public String teacherReply;
    public String teacherReplyUser;
    public int teacherTelReply;
    public Date parentReviewTime2 = new Date(0);
    public String parentNote2;
    public List<SchoolRecord.cbParentFileList> parentReplyFileList2;
    public Date teacherReviewTime2 = new Date(0);
    public String teacherReply2;

    /** Set by the screens: a book that is only shown, not edited. */
    public boolean disabled;
    /** Set by the teacher's screen on each book it showed for editing. */
    public boolean isChceked;
    /** Set when the teacher changed the book and it still has to be saved. */
    public boolean edited;

    public CommBookValue getData() {
        if (commBookValue == null)
            commBookValue = new CommBookValue();
        return commBookValue;
    }

    public CommBookValue getCommonData() {
        return commonValue;
    }

    public void changeToEditedStatus() {
        edited = true;
    }

    /** Whether the parent gave a first reply: a note, a recording or files. */
    public boolean isParentReply01() {
        return !TextUtils.isEmpty(parentNote) || !TextUtils.isEmpty(parentReplyMsg)
                || (parentReplyFileList != null && parentReplyFileList.size() > 0);
    }

    /** Whether the parent gave a second reply: a note or files. */
    public boolean isParentReply02() {
        return !TextUtils.isEmpty(parentNote2) || (parentReplyFileList2 != null && parentReplyFileList2.size() > 0);
    }
}

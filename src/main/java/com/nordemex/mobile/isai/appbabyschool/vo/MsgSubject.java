/*
 * Carries one bulletin or message: its type code, issuer, times, reply and approval flags, picture
 * lists, recipients, nested replies and course items. Because it is Serializable, serializing it
 * succeeds only if every element in its lists is serializable as well.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MsgSubject implements Serializable{

    /**
     * Values for bulletinType; the weather type is the only negative one.
     */
    public static final int BULLETIN_TYPE_WEATHER = -1;
    public static final int BULLETIN_TYPE_NEWS = 1;
    public static final int BULLETIN_TYPE_COURSE = 2;
    public static final int BULLETIN_TYPE_HONOR = 3;
    public static final int BULLETIN_TYPE_ACTIVITY = 4;
    public static final int BULLETIN_TYPE_SYSTEM = 5;
    public static final int BULLETIN_TYPE_SCHEDULE = 6;
    public static final int BULLETIN_TYPE_MEAL = 7;
    public static final int BULLETIN_TYPE_CALENDAR = 8;
    public static final int BULLETIN_TYPE_REGISTER = 9;
    public static final int BULLETIN_TYPE_SURVEY = 10;
    public static final int BULLETIN_TYPE_CONTACT = 11; //二次對應

    public static final int REVIEW_TYPE_SUBJECT = 1; // 原始公告
    public static final int REVIEW_TYPE_REPLY = 2; // 回覆公告


    public long bulletinId;
    public String title;
    public String content;
    public int bulletinType;
    public int replyCount;
    public int issueUserLevel;
    public String receiverIdList;
    public String issuerName;
    public String issuerPic;
    public long issueUserId;
    public int emojiId;
    public String emojiPic;
    public Date issueTime;
    public Date reserveTime;
    public Date lastReplyTime;
    public boolean restrictReply;
    /**
     * isTop, isNew, isSupervisor, isReserved and approved are held as ints, while restrictReply
     * and isChecked are real booleans.
     */
    public int isTop;
    public int isNew;
    public int receiverType;

    public int isSupervisor;   //回應公告 是否有輔導權
    public int isReserved;
    public int approved;
    public int msgId;
    public long approveUserId;
    public int replyMsg_id;    //回應公告 根公告id
    /**
     * The name and description lists are kept apart from msgPicList, and nothing here keeps their
     * sizes or indexes in step.
     */
    public List<String> msgPicList;
    public List<String> msgPicNameList;
    public List<String> msgPicDescList;
    public List<String> msgReplyPicList;
    public List<String> msgReplyPicDescList;
    public List<String> childrenList;
    public List<String> receiveNameList;
    /**
     * Elements compare by msgId, so contains, indexOf and remove on this list match replies by id
     * alone.
     */
    public List<MsgReplyItem> replyItemList;

    // 檢視模式
    public boolean isChecked;

    // 手風琴模式
    public List<SchoolCourseItem> courseList;

    public String targetStudentName;
    public String issueTargetUser_nm;
}

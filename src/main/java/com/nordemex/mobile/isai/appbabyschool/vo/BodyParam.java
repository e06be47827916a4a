/*
 * Each nested class only holds fields, and all six carry the caller's userId and apiToken next to
 * the call's own data. Only UserSchedule has a constructor; the others are filled field by field.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.ArrayList;
import java.util.List;

/** The bodies of the API's POST calls. */
public class BodyParam {

    /** The read mark of contact books: isParentReview 1 when a parent opened them. */
    public static class ContactBookReview {
        public long userId;
        public String apiToken;
        public int isParentReview;
        public List<Long> schoolRecordIdList;
    }

    /** A parent's review or a teacher's reply of a contact book, round reviewTimes (0 or 1). */
    public static class CommBookReview {
        public long userId;
        public String apiToken;
        public int isParentReview;
        public int isTeacherReview;
        public int teacherReplyTel;
        public List<Long> schoolRecordIdList;
        /**
         * Item values keyed by struct id, the same map the book itself holds.
         */
        public SchoolRecordCommBook.CommBookValue commBookValue;
        public int reviewTimes;
        public String parentComment;
        public String teacherReply;
        public String parentReplyMsg;
        /**
         * Reuses the school record's reply file type, whose isParentReply tells the sides apart.
         */
        public List<SchoolRecord.cbParentFileList> replyFileList;
    }

    public static class PostStudLeave {
        public long userId;
        public int schoolId;
        public String classNo;
        public int lesnId;
        public long studentId;
        public int isLeave;
        public String codeStudCheck;
        public String remk;
        public String apiToken;
    }

    public static class UserSchedule {
        public long userId;
        public long scheduleUserId;
        /**
         * Each entry's action code tells the server to update, insert or delete it.
         */
        public ArrayList<User.Schedule> schedules;
        public String apiToken;

        /**
         * Stores the list reference as given, so later changes to that list show in the body.
         */
        public UserSchedule(long userId, long scheduleUserId, ArrayList<User.Schedule> schedules, String apiToken) {
            this.userId = userId;
            this.scheduleUserId = scheduleUserId;
            this.schedules = schedules;
            this.apiToken = apiToken;
        }
    }

    /**
     * Not the vo BabyTraitSuggestion: it adds the school, student and user ids and the token to
     * the suggestion's keys and checked flag.
     */
    public static class BabyTraitSuggestion {
        public int schoolId;
        public long studentId;
        public long userId;
        public String traitDevTypeCode;
        public String traitDevTypeItem;
        public int suggestOptionId;
        public String apiToken;
        public boolean teacherChecked;
    }

    public static class SimsBillAtmBankAcc {
        public long userId;
        public int schoolId;
        public String school_bank_code;
        public String school_bank_account;
        public int transfer_amt;
        public String transfer_date;
        public String transfer_account;
        /**
         * The bills that this one transfer pays.
         */
        public List<String> billNoList;
        public String apiToken;
    }
}

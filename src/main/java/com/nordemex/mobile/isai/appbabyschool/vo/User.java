package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;

/** The signed-in user. userLevel 2 is a parent, above 2 staff, 4 a director. */
public class User implements Serializable {
    public long userId;
    public int schoolId;
    public int userLevel;
    public int enableLeave;
    public ApiToken apiToken;
    /** A note for today must be sent by this hour and minute; later, drugsOverTimeAlert is shown. */
    public int parentDrugsStartHour;
    public int parentDrugsStartMin;
    public String drugsOverTimeAlert;

    public static class ApiToken implements Serializable {
        public String token;
    }

    /** One entry of a user's personal schedule. action: 1 update, 2 insert, 3 delete. */
    public static class Schedule implements Serializable {
        public int action;
        public long scheduleId;
        public String scheduleName;
        public String location;
        public int notifyBefore;
        public String note;
        public Date startDate;
        public Date endDate;
    }
}

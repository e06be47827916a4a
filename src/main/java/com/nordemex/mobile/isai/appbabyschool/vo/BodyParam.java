package com.nordemex.mobile.isai.appbabyschool.vo;

/** The bodies of the API's POST calls. */
public class BodyParam {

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
}

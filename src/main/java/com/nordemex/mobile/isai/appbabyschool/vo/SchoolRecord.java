package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

/** The files of a school record (a contact book): the class's, the student's and the parent's replies. */
public class SchoolRecord {

    /** A class-wide file. fileType: 1 image, 2 video, 3 audio. */
    public static class cbCommFileList implements Serializable {
        public String filePath;
        public int fileType;
    }

    /** A file of the student's own book. */
    public static class cbFileList implements Serializable {
        public long schoolRecordFile_id;
        public long schoolRecord_id;
        public String file_nm;
        public String filePath;
        public int fileType;
    }

    /** A file of a reply; isParentReply tells a parent's reply from a teacher's. */
    public static class cbParentFileList implements Serializable {
        public long schoolRecordFile_id;
        public long schoolRecord_id;
        public String file_nm;
        public String filePath;
        public int fileType;
        public boolean isParentReply;
    }
}

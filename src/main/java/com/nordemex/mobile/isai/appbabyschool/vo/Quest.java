package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** A vote: its subject, options, time span and, as loaded, each member's choice. */
public class Quest implements Serializable {
    public long questId;
    public String questName;
    /** 1: several options may be chosen. */
    public int multiSel;
    public Date startTime;
    public Date endTime;
    public int voteCount;
    public List<QuestItem> questItemList;
    public List<QuestResult> questResult;

    /** An option of the vote. */
    public static class QuestItem implements Serializable {
        public long questItemId;
        public String itemName;
    }

    /** A member's choice: the option's id, or 0 while the member has not voted. */
    public static class QuestResult implements Serializable {
        public long questItemId;
        public String nickname;
    }
}

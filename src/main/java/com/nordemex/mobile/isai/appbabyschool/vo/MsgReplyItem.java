/*
 * Holds one reply to a message, and two replies count as equal when their msgId values match.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MsgReplyItem implements Serializable {
    public long msgId;

    public long issueUserId;
    public String issuerName;
    public String issuerPic;
    public String emojiPic;
    public Date issueTime;
    public String content;

    // 回覆內容的附件
    public List<String> msgReplyPicList;
    public List<String> childrenList;

    public long lastReplyNewMsgId;

    @Override
    public boolean equals(Object obj) {
        // For any other type, including null, it falls back to Object identity, which returns
        // false.
        if(!(obj instanceof MsgReplyItem)){
            return super.equals(obj);
        } else {
            MsgReplyItem msgReplyItem = (MsgReplyItem) obj;
            return msgId == msgReplyItem.msgId;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit msgId the way Long.hashCode does, so equal ids give equal hash codes.
        return (int) (msgId ^ (msgId >>> 32));
    }

    public String[] getReplyFileNameList() {
        // Returns null rather than an empty array when no list is set.
        if(msgReplyPicList == null) return null;
        String[] result = new String[msgReplyPicList.size()];
        int i = 0;
        Iterator<String> iterator = msgReplyPicList.iterator();
        while (iterator.hasNext()) {
            result[i++] = iterator.next();
        }
        return result;
    }

}

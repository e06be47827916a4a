/*
 * Unit-checks three value classes: the phone list built from a phone book record, the activity
 * labels and options in the contact book config, and equality and file listing of message replies.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoCallsTest {

    @Test
    public void phoneListLabelsEachNumberAndSkipsEmptyOnes() {
        FunCallPhoneBook book = new FunCallPhoneBook();
        book.studentName = "王小明";
        book.p1_relationship = "媽媽";
        // The empty home number is skipped, so only the cell number and the emergency home number
        // produce entries, each named by the student's name followed by the relationship.
        book.p1_homePhoneNo = "";
        book.p1_cellPhoneNo = "0912345678";
        book.emer_relationship = "阿嬤";
        book.emer_homePhoneNo = "02-2345-6789";
        List<FunCallPhoneBook.Phone> phones = book.toPhoneList();
        assertEquals(2, phones.size());
        assertEquals("王小明媽媽", phones.get(0).name);
        assertEquals("0912345678", phones.get(0).tel);
        assertEquals("王小明阿嬤", phones.get(1).name);
    }

    @Test
    public void todayActivityLabelAndOptions() {
        EBabyContactBookConfig config = new EBabyContactBookConfig();
        HashMap<String, String[]> known = config.getTodayActLv2LabelAndOptions("積木區");
        assertArrayEquals(new String[]{"視覺形狀恆常", "視覺背景空間", "視覺閉鎖", "其他"}, known.get("空間訓練"));
        // An unknown area yields a single entry under the empty key with no options.
        HashMap<String, String[]> unknown = config.getTodayActLv2LabelAndOptions("午睡");
        assertEquals(1, unknown.size());
        assertEquals(0, unknown.get("").length);
    }

    @Test
    public void replyItemsAreEqualByMsgIdAndListTheirFiles() {
        MsgReplyItem a = new MsgReplyItem();
        a.msgId = 7;
        a.content = "a";
        MsgReplyItem b = new MsgReplyItem();
        b.msgId = 7;
        b.content = "b";
        // Equality and hash code follow msgId alone and ignore content.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.msgId = 8;
        assertNotEquals(a, b);

        // With no picture list the file name list is null; once pictures are set it returns them
        // as an array in their order.
        assertNull(a.getReplyFileNameList());
        a.msgReplyPicList = Arrays.asList("x.jpg", "y.jpg");
        assertArrayEquals(new String[]{"x.jpg", "y.jpg"}, a.getReplyFileNameList());
    }
}

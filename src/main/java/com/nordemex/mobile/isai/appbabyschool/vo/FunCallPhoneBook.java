/*
 * Holds a student's name, class and school together with six contact slots (five numbered ones and
 * one emergency slot), each with a home number, a cell number, a name and a relationship.
 * toPhoneList, the only method that reads these slots, flattens the numbers into labelled Phone
 * entries for display.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class FunCallPhoneBook implements Serializable {

    public long funCallPhoneBook_id;

    // 學生
    public long student_id;
    public String studentClassName;
    public String studentName;

    public int school_id;

    public String emer_homePhoneNo;
    public String emer_cellPhoneNo;
    public String emer_nm;
    public String emer_relationship;

    public String p1_homePhoneNo;
    public String p1_cellPhoneNo;
    public String p1_nm;
    public String p1_relationship;

    public String p2_homePhoneNo;
    public String p2_cellPhoneNo;
    public String p2_nm;
    public String p2_relationship;

    public String p3_homePhoneNo;
    public String p3_cellPhoneNo;
    public String p3_nm;
    public String p3_relationship;

    public String p4_homePhoneNo;
    public String p4_cellPhoneNo;
    public String p4_nm;
    public String p4_relationship;

    public String p5_homePhoneNo;
    public String p5_cellPhoneNo;
    public String p5_nm;
    public String p5_relationship;

    // 解析資料
    public ArrayList<Phone> toPhoneList() {
        // This order fixes the list order: slots p1 to p5 and then the emergency slot, with the
        // home number before the cell number in each pair.
        final String[] phones = new String[]{
                p1_homePhoneNo, p1_cellPhoneNo,
                p2_homePhoneNo, p2_cellPhoneNo,
                p3_homePhoneNo, p3_cellPhoneNo,
                p4_homePhoneNo, p4_cellPhoneNo,
                p5_homePhoneNo, p5_cellPhoneNo,
                emer_homePhoneNo, emer_cellPhoneNo
        };
        // Kept parallel to phones: index i holds the relationship of the slot that owns phones[i],
        // so each relationship appears twice.
        final String[] relationships = new String[]{
                p1_relationship, p1_relationship,
                p2_relationship, p2_relationship,
                p3_relationship, p3_relationship,
                p4_relationship, p4_relationship,
                p5_relationship, p5_relationship,
                emer_relationship, emer_relationship
        };


        ArrayList<Phone> phoneList = new ArrayList<>();
        for (int i = 0; i < phones.length; i++) {
            String phoneNo = phones[i];
            // Null or empty numbers are skipped. For example, a p1 slot with both numbers and a p2
            // slot with none gives two entries, both labelled with p1_relationship.
            if(TextUtils.isEmpty(phoneNo)) {
                continue;
            }

            Phone phone = new Phone();
            // The student name and relationship are joined with no separator, and the _nm name
            // fields are not used.
            phone.name = studentName + relationships[i];
            phone.tel = phoneNo;

            phoneList.add(phone);
        }
        return phoneList;
    }

    public static class Phone {
        public String name;
        public String tel;
        @Override
        public String toString() {
            return TextUtils.concat(name,"  ",tel).toString();
        }
    }
}

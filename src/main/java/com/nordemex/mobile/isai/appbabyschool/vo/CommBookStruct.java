package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The form of a contact book, as a tree: level-1 sections (for the teacher or, with forParent,
 * for the parent), level-2 frames, and items. inputType: 0 a row of sub-items, 1 a single choice,
 * 2 text, 3 a time, 4 a multiple choice, 5 a decimal number, 6 a checkbox. forCommon items are
 * class-wide (commonList). Items are ordered by sort.
 */
public class CommBookStruct implements Serializable, Comparable<CommBookStruct> {
    public long commBookStruct_id;
    public String name;
    public String inputImg;
    public int inputType;
    public int inputLines;
    public int inputLength;
    public int sort;
    public boolean forParent;
    public int forCommon;
    public boolean enableLeave;
    public int enablePersonUpload;
    public int enableParentUpload;
    public List<CommBookStruct> childList = new ArrayList<>();
    public List<CommBookStruct> commonList = new ArrayList<>();

    public boolean isChecked;

    @Override
    public int compareTo(CommBookStruct other) {
        return sort != other.sort ? Integer.compare(sort, other.sort) : Long.compare(commBookStruct_id, other.commBookStruct_id);
    }

    @Override
    public String toString() {
        return name;
    }

    /** The name in the given language: the struct has one name only. */
    public String toString(String lang) {
        return name;
    }
}

package com.nordemex.mobile.isai.appbabyschool.vo;

/** A suggestion for one trait's result; teacherChecked when the teacher picked it for the child. */
public class BabyTraitSuggestion {
    public String traitDevTypeCode;
    public String traitDevTypeItem;
    public int suggestOptionId;
    public String suggestOptionName;
    public boolean teacherChecked;
}

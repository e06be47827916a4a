package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/** One quiz's results of a child: questType "2" the home quiz, "3" the school quiz. */
public class BabyTraitDevResult {
    public String questType;
    public List<BabyTraitDevResultItem> questResult;
}

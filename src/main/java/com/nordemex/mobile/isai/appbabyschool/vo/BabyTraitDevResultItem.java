package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/**
 * The result of one trait: the trait (name, description) and the item the quiz placed the child
 * on (traitDevTypeItem, a level from 1 to 5, with its name and description), and the suggestions.
 */
public class BabyTraitDevResultItem {
    public String traitDevTypeName;
    public String traitDevTypeDescription;
    public String traitDevTypeItem;
    public String traitDevTypeItemName;
    public String traitDevTypeItemDescription;
    public List<BabyTraitSuggestion> suggestOptionList;
}

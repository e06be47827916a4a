/*
 * Each checkbox-like choice is a String field, and a null field counts as unchecked. The
 * get*OptVals methods turn a time group into booleans by that null test. The matching
 * get*OptRemarkVals return the remarks in the same order, so index i of both arrays is the same
 * option. The no* methods report whether a group has nothing checked, and noDrugTime combines the
 * three time groups.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A parent's medication note for one child: what the school gives, why, how much and when. A
 * choice is null while unchecked, and "" or its text while checked.
 */
public class DrugsNote implements Serializable {
    public long drugsNoteId;
    public long userId;
    public int schoolId;
    public String apiToken;
    public long studentId;
    public String studentName;
    /** The class ids, joined by ",". */
    public String studentCourseId;
    /** 1 January of year 1 until a date is chosen. */
    public Date noteDate = new GregorianCalendar(1, 0, 1).getTime();
    public int noteDays;
    /** The parent's signature, a Base64 PNG. */
    public String parentSignImage;
    /** The medicine photo's Qiniu key. */
    public String medicineImage;

    /**
     * An empty string counts as checked; only null is unchecked.
     */
    public String drugType01, drugType02;
    public String drugReason01, drugReason02, drugReason03, drugReason04, drugReason05,
            drugReason06, drugReason07, drugReason08, drugReason09, drugReason10;
    public String drugContent01, drugContent02, drugContent03, drugContent04, drugContent05;
    public String drugTimeIntMed01, drugTimeIntMed02, drugTimeIntMed03, drugTimeIntMed04, drugTimeIntMed05, drugTimeIntMed06;
    public String drugTimeIntMedRemark01, drugTimeIntMedRemark02, drugTimeIntMedRemark03,
            drugTimeIntMedRemark04, drugTimeIntMedRemark05, drugTimeIntMedRemark06;
    public String drugTimeOin01, drugTimeOin02, drugTimeOin03;
    public String drugTimeOinRemark01, drugTimeOinRemark02, drugTimeOinRemark03;
    public String drugTimeEyeDrops01, drugTimeEyeDrops02, drugTimeEyeDrops03, drugTimeEyeDrops04, drugTimeEyeDrops05, drugTimeEyeDrops06;
    public String drugTimeEyeDropsRemark01, drugTimeEyeDropsRemark02, drugTimeEyeDropsRemark03,
            drugTimeEyeDropsRemark04, drugTimeEyeDropsRemark05, drugTimeEyeDropsRemark06;
    public String drugRemark01, drugRemark02, drugRemark03, drugRemark04;

    /**
     * A new array on each call, so writing to it does not change the note.
     */
    public boolean[] getIntMedOptVals() {
        return new boolean[]{drugTimeIntMed01 != null, drugTimeIntMed02 != null, drugTimeIntMed03 != null,
                drugTimeIntMed04 != null, drugTimeIntMed05 != null, drugTimeIntMed06 != null};
    }

    /**
     * Index i pairs with index i of getIntMedOptVals; changing the array leaves the fields as they
     * are.
     */
    public String[] getIntMedOptRemarkVals() {
        return new String[]{drugTimeIntMedRemark01, drugTimeIntMedRemark02, drugTimeIntMedRemark03,
                drugTimeIntMedRemark04, drugTimeIntMedRemark05, drugTimeIntMedRemark06};
    }

    public boolean[] getOinOptVals() {
        return new boolean[]{drugTimeOin01 != null, drugTimeOin02 != null, drugTimeOin03 != null};
    }

    public String[] getOinOptRemarkVals() {
        return new String[]{drugTimeOinRemark01, drugTimeOinRemark02, drugTimeOinRemark03};
    }

    public boolean[] getEyeDropsOptVals() {
        return new boolean[]{drugTimeEyeDrops01 != null, drugTimeEyeDrops02 != null, drugTimeEyeDrops03 != null,
                drugTimeEyeDrops04 != null, drugTimeEyeDrops05 != null, drugTimeEyeDrops06 != null};
    }

    public String[] getEyeDropsOptRemarkVals() {
        return new String[]{drugTimeEyeDropsRemark01, drugTimeEyeDropsRemark02, drugTimeEyeDropsRemark03,
                drugTimeEyeDropsRemark04, drugTimeEyeDropsRemark05, drugTimeEyeDropsRemark06};
    }

    /**
     * True only when all six intake fields are null.
     */
    public boolean noIntMed() {
        return noneChecked(getIntMedOptVals());
    }

    public boolean noOin() {
        return noneChecked(getOinOptVals());
    }

    public boolean noEyeDrops() {
        return noneChecked(getEyeDropsOptVals());
    }

    /**
     * Two fields are tested directly, without going through noneChecked.
     */
    public boolean noDrugType() {
        return drugType01 == null && drugType02 == null;
    }

    public boolean noDrugReason() {
        return noneChecked(new boolean[]{drugReason01 != null, drugReason02 != null, drugReason03 != null,
                drugReason04 != null, drugReason05 != null, drugReason06 != null, drugReason07 != null,
                drugReason08 != null, drugReason09 != null, drugReason10 != null});
    }

    public boolean noDrugContent() {
        return noneChecked(new boolean[]{drugContent01 != null, drugContent02 != null, drugContent03 != null,
                drugContent04 != null, drugContent05 != null});
    }

    /**
     * For example, one eye-drops option set to "" makes noEyeDrops false and so this false.
     */
    public boolean noDrugTime() {
        return noIntMed() && noOin() && noEyeDrops();
    }

    /**
     * An empty array gives true.
     */
    private static boolean noneChecked(boolean[] checked) {
        for (boolean b : checked) {
            if (b) {
                return false;
            }
        }
        return true;
    }
}

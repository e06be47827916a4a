/*
 * Describes one main-menu entry: the icon and title resource ids, the fragment name to open and a
 * menuId taken from the MENU_TYPE_ constants, plus the sort order, a checked flag, an unread count
 * and a creation time. The constants run without gaps from 1 to 45, then form a second block from
 * 888 up to 894. The class has no behaviour of its own, so callers set and read its fields
 * directly.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class MainMenuItem {

    /**
     * menuId is compared against these plain ints, so each value must stay unique; every value
     * listed here is distinct.
     */
    public static final int MENU_TYPE_SCHOOL_MSG = 1; // 校園生活 最新公告
    public static final int MENU_TYPE_MSG_REVIEW = 2; // 校園生活 訊息面版
    public static final int MENU_TYPE_REPLY_REVIEW = 3; // 校園生活 通知訊息
    public static final int MENU_TYPE_CLASS_ROLL_CALL = 4;
    public static final int MENU_TYPE_STAY_NOTIFY = 5;
    public static final int MENU_TYPE_QR_ROLL_CALL = 6;
    public static final int MENU_TYPE_SCORE_NOTIFY = 7;
    public static final int MENU_TYPE_STUDY_RECORD = 8;
    public static final int MENU_TYPE_QUEST = 9;
    public static final int MENU_TYPE_INFO_SHARE = 10;
    public static final int MENU_TYPE_SITE_NOTIFY = 11;
    public static final int MENU_TYPE_SMART_WATCH = 12;
    public static final int MENU_TYPE_PUSH_RECORD = 13;
    public static final int MENU_TYPE_RESERVED_MGS_MGR = 14;
    public static final int MENU_TYPE_CONTACT_BOOK = 15;
    public static final int MENU_TYPE_REVIEW_CONTACT_BOOK = 16;
    public static final int MENU_TYPE_HEALTH_RECORD = 17;
    public static final int MENU_TYPE_LOYALTY_CARD = 18;
    public static final int MENU_TYPE_REWARD_REDEEM = 19;
    public static final int MENU_TYPE_GROUP_BUY = 20;
    public static final int MENU_TYPE_ORDER_HISTORY = 21;
    public static final int MENU_TYPE_SCHOOL_BILL = 22;
    public static final int MENU_TYPE_SCHOOL_BOOK_RECORD = 23;
    public static final int MENU_TYPE_SCHOOL_FUN_CALL = 24;
    public static final int MENU_TYPE_COMM_BOOK = 25;
    public static final int MENU_TYPE_REVIEW_COMM_BOOK = 26;
    public static final int MENU_TYPE_SCHOOL_SCORE_REPORT_CARD = 27;
    public static final int MENU_TYPE_SCHOOL_REVIEW_SCORE_REPORT_CARD = 28;
    public static final int MENU_TYPE_SCHOOL_MED_NOTE = 29;
    public static final int MENU_TYPE_EXAM_SCORE_REVIEW = 30;
    public static final int MENU_TYPE_GOOD_SITE = 31;
    public static final int MENU_TYPE_FB_FANS_PAGE = 32;
    public static final int MENU_TYPE_SCHOOL_ACTIVITY = 33;
    public static final int MENU_TYPE_SCHOOL_PAY_FEE = 34;
    public static final int MENU_TYPE_PUMPKIN_CARD = 35;
    public static final int MENU_TYPE_PUMPKIN_CARD_REVIEW = 36;
    public static final int MENU_TYPE_SCHOOL_NEWS_EDUCATION = 37;
    public static final int MENU_TYPE_SCHOOL_NEWS_BRAND = 38;
    public static final int MENU_TYPE_SCHOOL_SIMS_PAYMENT = 39;
    public static final int MENU_TYPE_ORDER_MEAL = 40;
    public static final int MENU_TYPE_MULTI_EXAM_SCORE = 41;
    public static final int MENU_TYPE_BABY_CONTACT_BOOK = 42;
    public static final int MENU_TYPE_CURRICULUM = 43;
    public static final int MENU_TYPE_SYS_BULLETIN = 44;
    public static final int MENU_TYPE_SIMS_ASK_FOR_LEAVE = 45;

    /**
     * The second block starts far above the first; 890 is not assigned.
     */
    public static final int MENU_TYPE_BABY_DEV_EVL = 888;
    public static final int MENU_TYPE_PRODUCTION_SERVICE = 889;
    public static final int MENU_TYPE_DIGITAL_TEACHING = 891;
    public static final int MENU_TYPE_DIGITAL_TEACHING_VIOCE = 892;
    public static final int MENU_TYPE_LEARNING_APP = 893;
    public static final int MENU_TYPE_YKCE_URL = 894;

    /**
     * sort is only stored here; any ordering by it is done by callers.
     */
    public int sort;
    public int iconResId;
    public int titleResId;
    public int menuId;
    public String fragmentName;
    public boolean isCheck;
    public int unreadCount;
    public Date createTime;

    /**
     * Leaves every field at its default (0, false or null).
     */
    public MainMenuItem(){}

    /**
     * Leaves sort, isCheck, unreadCount and createTime at their defaults, so callers set those
     * afterwards when needed.
     */
    public MainMenuItem(int iconResId, int titleResId, String fragmentName, int menuId) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.fragmentName = fragmentName;
        this.menuId = menuId;
    }
}

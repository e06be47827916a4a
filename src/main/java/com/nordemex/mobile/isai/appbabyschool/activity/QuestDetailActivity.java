package com.nordemex.mobile.isai.appbabyschool.activity;

import com.nordemex.mobile.isai.appbabyschool.R;

/** A survey message, by its id (EXTRA_NAME_QUEST_ID). */
public class QuestDetailActivity extends BaseMsgActivity {

    public QuestDetailActivity() {
        super(R.string.title_activity_quest_detail, "EXTRA_NAME_QUEST_ID");
    }
}

/*
 * Groups a vote's result entries by option once, at construction. Each option of the quest gets
 * the nicknames whose entry names its id, in the order the entries arrive, and a set gathers every
 * nickname that matched some option. The expandable list then reads these fixed lists, so a later
 * change to the quest needs a new adapter. Rows cannot be selected, and ids are not declared
 * stable.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.Quest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** A vote's options as groups, each with the members who chose it as its children. */
public class QuestResultListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<Quest.QuestItem> mItems;
    private final List<List<String>> mVoters = new ArrayList<>();
    private final HashSet<String> mVoted = new HashSet<>();

    public QuestResultListAdapter(Context context, Quest quest) {
        mContext = context;
        mItems = quest.questItemList;
        // This makes options times entries comparisons. For example, options A and B with entries
        // (Ann,A), (Bob,A) and (Ann,B) give A=[Ann, Bob] and B=[Ann], and a voted count of 2. An
        // entry whose id matches no option joins no group and is not counted.
        for (Quest.QuestItem item : mItems) {
            List<String> voters = new ArrayList<>();
            for (Quest.QuestResult result : quest.questResult) {
                if (result.questItemId == item.questItemId) {
                    voters.add(result.nickname);
                    mVoted.add(result.nickname);
                }
            }
            // The list is added even when empty, so mVoters stays index-aligned with mItems and
            // group position i finds option i's voters.
            mVoters.add(voters);
        }
    }

    /** How many members have voted, each counted once however many options they chose. */
    public int getVotedCount() {
        return mVoted.size();
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mVoters.get(groupPosition).size();
    }

    @Override
    public Quest.QuestItem getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mVoters.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The option's id serves as the group id, while child ids are just positions; this is why
        // hasStableIds reports false.
        return mItems.get(groupPosition).questItemId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_quest_result_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.quest_result_group_item_name_tv)).setText(mContext.getString(
                R.string.quest_item_vote_count_format, getGroup(groupPosition).itemName, getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_quest_result_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.quest_result_child_item_name_tv)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}

/*
 * Checks the vote result screen for one seeded quest, both over all classes and filtered to one
 * class. open signs in and passes the quest with its vote count altered, so the screen has to show
 * counts from its own load. rows lays out a list and collects the text of each row. tab switches
 * between the voted and not-voted tabs and returns the shared count line. pickClass filters
 * through the right-hand sliding menu and checks that the menu closes afterwards.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static com.nordemex.mobile.isai.appbabyschool.Screens.*;
import static org.junit.Assert.*;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.Quest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestResultTest {

    private static QuestResultActivity open() {
        signIn("parent");
        Quest quest = record("quests", "questId", 701, Quest.class);
        quest.voteCount = 7; // a stale count in the list: the screen shows the loaded one
        return launch(QuestResultActivity.class, intent(QuestResultActivity.class).putExtra(QuestResultActivity.EXTRA_QUEST, quest));
    }

    /**
     * The list is measured and laid out by hand so its rows exist. Every child is cast to
     * TextView, so option headers and voter names come back as plain rows in display order.
     */
    private static List<String> rows(QuestResultActivity screen, int listId) {
        AbsListView list = (AbsListView) screen.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static String tab(QuestResultActivity screen, int tabId) {
        click(screen.findViewById(tabId));
        // One count label serves both tabs, and its text changes with the selected tab.
        return text(screen, R.id.quest_result_vote_count_tv);
    }

    private static void pickClass(QuestResultActivity screen, int position) {
        click(screen.findViewById(R.id.pick_class_ll));
        assertTrue(screen.getSlidingMenu().isMenuShowing());
        // The class menu always starts with the all-classes entry, so position 0 removes the
        // filter.
        assertEquals(List.of("全部班級", "幼幼班美語", "律動課"), rows(screen, R.id.pick_msg_target_lv));
        ListView targets = (ListView) screen.findViewById(R.id.pick_msg_target_lv);
        targets.performItemClick(targets.getChildAt(position), position, position);
        click(screen.findViewById(R.id.pick_msg_target_done_btn));
        assertFalse(screen.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void voteResultsListVotersAndThoseWhoHaveNotVoted() {
        QuestResultActivity screen = open();
        assertEquals("投票結果", text(screen, R.id.header_title_tv));
        assertEquals("主題：校外教學地點", text(screen, R.id.quest_result_vote_title_iv));
        assertEquals("狀態：投票中（單選）", text(screen, R.id.quest_result_status_tv));
        assertEquals("2026/12/01~2030/12/31", text(screen, R.id.quest_result_duration_tv));
        assertEquals("全部班級", text(screen, R.id.class_name_tv));
        assertEquals("已投票：2 人", text(screen, R.id.quest_result_vote_count_tv));
        // The voted list puts each option header with its vote count, followed by that option's
        // voters. Here that is two options with one voter each.
        assertEquals(List.of("動物園（1 票）", "王小明", "科學館（1 票）", "李小美"), rows(screen, R.id.quest_result_voted_list));

        assertEquals("未投票：1 人", tab(screen, R.id.quest_result_tab_no_vote_rg));
        assertEquals(List.of("王小華"), rows(screen, R.id.quest_result_no_voted_list));
    }

    @Test
    public void resultsByClassFromTheRightHandMenu() {
        QuestResultActivity screen = open();
        pickClass(screen, 2);
        assertEquals("律動課", text(screen, R.id.class_name_tv));
        assertEquals("已投票：1 人", text(screen, R.id.quest_result_vote_count_tv));
        // Within one class, an option with no votes is still listed, with a count of 0.
        assertEquals(List.of("動物園（1 票）", "王小明", "科學館（0 票）"), rows(screen, R.id.quest_result_voted_list));
        assertEquals("未投票：0 人", tab(screen, R.id.quest_result_tab_no_vote_rg));
        assertEquals("已投票：1 人", tab(screen, R.id.quest_result_tab_voted_rb));

        // Changing the filter while the not-voted tab is open keeps that tab and recounts for all
        // classes, giving 1.
        assertEquals("未投票：0 人", tab(screen, R.id.quest_result_tab_no_vote_rg));
        pickClass(screen, 0);
        assertEquals("全部班級", text(screen, R.id.class_name_tv));
        assertEquals("未投票：1 人", text(screen, R.id.quest_result_vote_count_tv));
        assertEquals("已投票：2 人", tab(screen, R.id.quest_result_tab_voted_rb));
    }
}

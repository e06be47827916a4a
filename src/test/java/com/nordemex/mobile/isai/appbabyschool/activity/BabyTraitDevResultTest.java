/*
 * Robolectric tests of the baby-trait result screen, run against the stub server that
 * Screens.signIn starts and seeds. Each test must sign in first, because open() reads the student
 * from that server. It then drives the screen through its chart, home and school tabs, reading
 * rows straight out of the list containers. The signed-in role decides the header colour and
 * whether suggestion boxes can be ticked. A teacher's tick is checked in the server's stored
 * record.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static com.nordemex.mobile.isai.appbabyschool.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyStudent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BabyTraitDevResultTest {

    /**
     * Converts the seed babyStudents entry with this studentId into a BabyStudent and hands it in
     * as the extra. launch() also idles the looper, so the server's answers are already drawn when
     * this returns.
     */
    private static Activity open(long studentId) {
        return launch(BabyTraitDevResultActivity.class, intent(BabyTraitDevResultActivity.class).putExtra(
                BabyTraitDevResultActivity.EXTRA_NAME_BABY_STUDENT, record("babyStudents", "studentId", studentId, BabyStudent.class)));
    }

    /**
     * The lists are plain ViewGroups filled with one child per row, so the child index is the data
     * index.
     */
    private static View row(Activity screen, int listId, int index) {
        return ((ViewGroup) screen.findViewById(listId)).getChildAt(index);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The colour is read from the title's parent, and that parent's background must be a
     * ColorDrawable or the cast fails.
     */
    private static void assertHeader(Activity screen, int color) {
        assertEquals(screen.getString(R.string.baby_trait_development), text(screen, R.id.header_title_tv));
        View header = (View) screen.findViewById(R.id.header_title_tv).getParent();
        assertEquals(screen.getColor(color), ((ColorDrawable) header.getBackground()).getColor());
    }

    /**
     * Walks the server's stored copy of student 101. It takes results entry 1, the one after the
     * home quiz that the parent test removes at index 0. Within it, questResult picks the trait
     * and suggestOptionList picks the option.
     */
    private static JsonObject storedSuggestion(int trait, int index) {
        return server.find("babyStudents", "studentId", "101").getAsJsonArray("results").get(1).getAsJsonObject()
                .getAsJsonArray("questResult").get(trait).getAsJsonObject()
                .getAsJsonArray("suggestOptionList").get(index).getAsJsonObject();
    }

    @Test
    public void parentSeesChartHomeAndCheckedSuggestions() {
        signIn("parent");
        Activity screen = open(101);
        assertHeader(screen, R.color.baby_pink);
        assertEquals("王小明", text(screen, R.id.baby_name_tv));
        assertEquals("4 歲", text(screen, R.id.baby_age_tv));
        ImageView photo = screen.findViewById(R.id.baby_img);
        // The photo loads off the main thread, so await idles the looper for up to 10 s until the
        // drawable turns into a GlideDrawable.
        await(() -> photo.getDrawable() instanceof GlideDrawable); // the seed's baby-101.jpg
        assertTrue(photo.getDrawable() instanceof GlideDrawable);
        // The chart needs both the home and the school quiz, and then has 9 rows.
        assertEquals(9, ((ViewGroup) screen.findViewById(R.id.baby_trait_dev_chart_list)).getChildCount());
        View chartRow = row(screen, R.id.baby_trait_dev_chart_list, 0);
        assertEquals("活動量", rowText(chartRow, R.id.trait_title_tv));
        assertEquals("活動量偏高", rowText(chartRow, R.id.parent_result_tv));
        assertEquals("活動量中等", rowText(chartRow, R.id.teacher_result_tv));

        click(screen.findViewById(R.id.baby_trait_dev_home_performance_rb));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.baby_trait_dev_home_performance_list).getVisibility());
        View homeRow = row(screen, R.id.baby_trait_dev_home_performance_list, 1);
        assertEquals("吃飯、睡覺、如廁等生活作息是否規律", rowText(homeRow, R.id.trait_description_tv));
        assertEquals("中等", rowText(homeRow, R.id.trait_suggestion_tv));

        // A parent sees only the suggestions the teacher ticked, shown checked and disabled. Row 1
        // has none, so its teacher block is hidden.
        click(screen.findViewById(R.id.baby_trait_dev_school_performance_rb));
        ViewGroup suggestions = (ViewGroup) row(screen, R.id.baby_trait_dev_school_performance_list, 0)
                .findViewById(R.id.suggestion_list_ll);
        assertEquals(1, suggestions.getChildCount());
        CheckBox checked = (CheckBox) suggestions.getChildAt(0);
        assertEquals("多安排戶外跑跳時間", checked.getText().toString());
        assertTrue(checked.isChecked());
        assertFalse(checked.isEnabled());
        assertEquals(View.GONE, row(screen, R.id.baby_trait_dev_school_performance_list, 1)
                .findViewById(R.id.teacher_suggestion_ll).getVisibility());

        // Student 102 has no school result, so the school tab shows the not-completed frame in
        // place of the list.
        Activity notDone = open(102);
        click(notDone.findViewById(R.id.baby_trait_dev_school_performance_rb));
        assertEquals(View.VISIBLE, notDone.findViewById(R.id.in_completed_frame).getVisibility());
        assertEquals(View.GONE, notDone.findViewById(R.id.baby_trait_dev_school_performance_list).getVisibility());

        // without the home quiz the chart stays empty and the school results still show
        server.find("babyStudents", "studentId", "101").getAsJsonArray("results").remove(0);
        Activity noHome = open(101);
        assertEquals(0, ((ViewGroup) noHome.findViewById(R.id.baby_trait_dev_chart_list)).getChildCount());
        assertEquals(9, ((ViewGroup) noHome.findViewById(R.id.baby_trait_dev_school_performance_list)).getChildCount());
    }

    @Test
    public void teacherTicksSuggestions() {
        signIn("teacher");
        Activity screen = open(101);
        assertHeader(screen, R.color.baby_blue);
        click(screen.findViewById(R.id.baby_trait_dev_school_performance_rb));
        ViewGroup suggestions = (ViewGroup) row(screen, R.id.baby_trait_dev_school_performance_list, 1)
                .findViewById(R.id.suggestion_list_ll);
        // A teacher sees every option, here 2 for trait 1, instead of only the ticked ones.
        assertEquals(2, suggestions.getChildCount());
        CheckBox box = (CheckBox) suggestions.getChildAt(1);
        assertFalse(box.isChecked());
        // Each tick saves at once: the stored option flips, and the toast shows the save string.
        click(box);
        assertTrue(storedSuggestion(1, 1).get("teacherChecked").getAsBoolean());
        assertEquals(screen.getString(R.string.save), ShadowToast.getTextOfLatestToast());

        ViewGroup first = (ViewGroup) row(screen, R.id.baby_trait_dev_school_performance_list, 0)
                .findViewById(R.id.suggestion_list_ll);
        // This box starts checked, as the parent test shows, so clicking it stores false.
        click(first.getChildAt(0));
        assertFalse(storedSuggestion(0, 0).get("teacherChecked").getAsBoolean());

        // without the school quiz the chart stays empty and the home results still show
        Activity noSchool = open(102);
        // Student 102 has only the home quiz, so the chart is empty while the home list keeps all
        // 9 rows.
        assertEquals(0, ((ViewGroup) noSchool.findViewById(R.id.baby_trait_dev_chart_list)).getChildCount());
        assertEquals(9, ((ViewGroup) noSchool.findViewById(R.id.baby_trait_dev_home_performance_list)).getChildCount());
    }
}

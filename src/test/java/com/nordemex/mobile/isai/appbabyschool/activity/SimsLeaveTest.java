/*
 * Covers a student's leave from a course: asked for and cancelled by a parent or by staff, and the
 * staff list of a course's students with their leave counts. leaveIntent packs the course object,
 * the student id and the meal flag that both leave screens read. leave asks LeaveRoutes for the
 * stored leave of a student on a lesson and gives null when there is none. dialogMessage reads the
 * latest alert's text. Tests switch the signed-in user between parent and teacher, and the same
 * screens respond differently for each.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static com.nordemex.mobile.isai.appbabyschool.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.ClassSchedule;
import com.nordemex.mobile.isai.appbabyschool.vo.EmpClassSchedule;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsClassStud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

import stubserver.LeaveRoutes;

@RunWith(RobolectricTestRunner.class)
public class SimsLeaveTest {

    private static Intent leaveIntent(Class<? extends Activity> screen, Object course, long studentId, boolean meal) {
        // The course goes in as Serializable because callers pass different course types, such as
        // ClassSchedule.Course and SimsClassStud.Stud.
        return intent(screen).putExtra("EXTRA_NAME_COURSE", (java.io.Serializable) course)
                .putExtra("EXTRA_NAME_STUDENT_ID", studentId).putExtra("EXTRA_NAME_HAS_MEAL", meal);
    }

    private static JsonObject leave(long studentId, int lesnId) {
        // The lesson is looked up by its id as a string, and its record is handed to LeaveRoutes
        // along with the student.
        return LeaveRoutes.leaveOf(server, studentId, server.find("lessons", "lesn_id", String.valueOf(lesnId)));
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void parentAsksLeaveAndCancelsTheMeal() {
        signIn("parent");
        Activity screen = launch(SimsAskLeaveActivity.class,
                leaveIntent(SimsAskLeaveActivity.class, course(5001, 101, ClassSchedule.Course.class), 101, true));
        assertEquals("幼幼班美語", text(screen, R.id.course_name_tv));
        assertEquals("2026-12-21 (一) 09:00 ~ 10:00", text(screen, R.id.course_time_tv));

        // Without a leave reason the confirm button only toasts, and nothing is stored.
        click(screen.findViewById(R.id.confirm_btn));
        assertEquals(screen.getString(R.string.please_select_leave_reason), ShadowToast.getTextOfLatestToast());
        assertNull(leave(101, 5001));

        ((RadioButton) screen.findViewById(R.id.sick_leave_rb)).setChecked(true);
        ((EditText) screen.findViewById(R.id.remark_et)).setText("咳嗽");
        click(screen.findViewById(R.id.confirm_btn));
        JsonObject leave = leave(101, 5001);
        // Sick leave is stored as code 203 and personal leave as 204, together with the remark.
        assertEquals("203", leave.get("code_stud_check").getAsString());
        assertEquals("咳嗽", leave.get("remk").getAsString());

        // A course with a meal makes the success dialog offer to cancel the meal. Accepting it
        // finishes the screen with RESULT_OK.
        assertEquals(screen.getString(R.string.ask_for_leave_success_whether_to_cancel_meal), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void staffAskLeaveForAStudent() {
        signIn("teacher");
        Activity screen = launch(SimsAskLeaveActivity.class,
                leaveIntent(SimsAskLeaveActivity.class, course(5001, 102, SimsClassStud.Stud.class), 102, true));
        assertEquals("王小華", text(screen, R.id.header_title_tv));
        ((RadioButton) screen.findViewById(R.id.personal_leave_rb)).setChecked(true);
        click(screen.findViewById(R.id.confirm_btn));
        assertEquals("204", leave(102, 5001).get("code_stud_check").getAsString());
        // For staff, the success message points to the website for cancelling the order instead.
        assertEquals(screen.getString(R.string.ask_for_leave_success_and_go_to_website_to_cancel_the_order), dialogMessage());
    }

    private static void cancelLeave(Object course, long studentId) {
        Activity screen = launch(SimsCancelLeaveActivity.class, leaveIntent(SimsCancelLeaveActivity.class, course, studentId, false));
        // The expected reason depends on the course type. The seeded leave for student 103 on
        // lesson 5001 is sick leave, and the one for 101 on 5004 is personal leave.
        assertEquals(course instanceof SimsClassStud.Stud ? "病假" : "事假", text(screen, R.id.leave_reason_tv));
        ((EditText) screen.findViewById(R.id.cancel_reason_et)).setText("已康復");
        click(screen.findViewById(R.id.cancel_btn));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void parentAndStaffCancelALeave() {
        signIn("parent");
        // without the course handed in, neither screen sends anything
        Activity ask = launch(SimsAskLeaveActivity.class, intent(SimsAskLeaveActivity.class));
        ((RadioButton) ask.findViewById(R.id.sick_leave_rb)).setChecked(true);
        // Without a course extra the ask screen sends nothing, so no success dialog appears.
        click(ask.findViewById(R.id.confirm_btn));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Activity cancel = launch(SimsCancelLeaveActivity.class, intent(SimsCancelLeaveActivity.class));
        click(cancel.findViewById(R.id.cancel_btn));
        // The cancel screen without a course stays open as well.
        assertFalse(cancel.isFinishing());

        cancelLeave(course(5004, 101, ClassSchedule.Course.class), 101);
        // A completed cancel removes the stored leave.
        assertNull(leave(101, 5004));

        signIn("teacher");
        cancelLeave(course(5001, 103, SimsClassStud.Stud.class), 103);
        assertNull(leave(103, 5001));
    }

    @Test
    public void staffListTheStudentsOfACourse() {
        signIn("teacher");
        EmpClassSchedule.Course course = course(5001, 101, EmpClassSchedule.Course.class);
        Intent intent = intent(SimsCourseStudActivity.class).putExtra("EXTRA_NAME_COURSE", course)
                .putExtra("EXTRA_NAME_COURSE_DATE", new GregorianCalendar(2026, 11, 21).getTime());
        // build keeps the controller so the screen can be paused and resumed later to refresh its
        // counts.
        ActivityController<SimsCourseStudActivity> controller = build(SimsCourseStudActivity.class, intent);
        Activity screen = controller.get();
        assertEquals("幼幼班美語", text(screen, R.id.header_title_tv));
        assertEquals("2026年12月21日", text(screen, R.id.course_date_tv));
        // The count line shows three students, one of whom is already on leave.
        assertEquals("總人數：3　請假人數：1", text(screen, R.id.course_total_stud_count_tv));
        RecyclerView list = screen.findViewById(R.id.sims_curriculum_stud_list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());

        // The first row's ask-leave button starts SimsAskLeaveActivity with that student's id and
        // a SimsClassStud.Stud in place of the course.
        click(list.getChildAt(0).findViewById(R.id.list_item_ask_for_leave_btn));
        Intent ask = started(screen);
        assertEquals(SimsAskLeaveActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(101, ask.getLongExtra("EXTRA_NAME_STUDENT_ID", 0));
        SimsClassStud.Stud stud = (SimsClassStud.Stud) ask.getSerializableExtra("EXTRA_NAME_COURSE");
        assertEquals("王小明", stud.stud_chi);

        Activity askScreen = launch(SimsAskLeaveActivity.class, ask);
        ((RadioButton) askScreen.findViewById(R.id.other_rb)).setChecked(true);
        click(askScreen.findViewById(R.id.confirm_btn));
        // The leave count is read again only after the pause and resume, which bring it to 2.
        controller.pause().resume();
        idle();
        assertEquals("總人數：3　請假人數：2", text(screen, R.id.course_total_stud_count_tv));

        // The third row's cancel-leave button starts SimsCancelLeaveActivity.
        click(list.getChildAt(2).findViewById(R.id.list_item_cancel_leave_btn));
        assertEquals(SimsCancelLeaveActivity.class.getName(), started(screen).getComponent().getClassName());

        // without a course handed in there is no list to load
        Activity noCourse = launch(SimsCourseStudActivity.class, intent(SimsCourseStudActivity.class));
        // With no course extra, the list adapter stays empty.
        assertEquals(0, ((RecyclerView) noCourse.findViewById(R.id.sims_curriculum_stud_list_rv)).getAdapter().getItemCount());
    }
}

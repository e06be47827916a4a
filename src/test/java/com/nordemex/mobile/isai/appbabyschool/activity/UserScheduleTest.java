/*
 * Drives the schedule editor screen under Robolectric through adding, editing and deleting a
 * schedule, each time as a signed-in parent, and checks toasts, rows held by the test server and
 * the screen's result. The open helper launches the editor for user id 1 with an optional
 * schedule. The type, pickDate and pickTime helpers fill fields the way a user would.
 * saveAndExpect taps the header's right button and compares the newest toast. The pickers are read
 * back through the latest dialog shown, so each pick must finish before the next field is clicked.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static com.nordemex.mobile.isai.appbabyschool.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserScheduleTest {

    /**
     * A null schedule opens the editor in its new-schedule mode, as the title check in
     * addASchedule shows; the user id extra is fixed at 1, which the stored row's userId is later
     * checked against.
     */
    private static Activity open(User.Schedule schedule) {
        return launch(UserScheduleActivity.class, intent(UserScheduleActivity.class)
                .putExtra(UserScheduleActivity.EXTRA_NAME_SCHEDULE_USER_ID, 1L)
                .putExtra(UserScheduleActivity.EXTRA_NAME_SCHEDULE, schedule));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Clicking the field must show a DatePickerDialog, since the latest dialog is cast to that
     * type; the month is zero-based, so 11 selects the twelfth month, and only the positive button
     * hands the date back to the screen.
     */
    private static void pickDate(Activity screen, int id, int year, int month, int day) {
        click(screen.findViewById(id));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void pickTime(Activity screen, int id, int hour, int minute) {
        click(screen.findViewById(id));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * The expected text comes from the string resource, so the check holds whatever language the
     * resources resolve to.
     */
    private static void saveAndExpect(Activity screen, int toast) {
        click(screen.findViewById(R.id.header_right_btn));
        assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addASchedule() {
        signIn("parent");
        Activity screen = open(null);
        assertEquals(screen.getString(R.string.title_new_fragment_editor_user_schedule), text(screen, R.id.header_title_tv));
        // With every field blank the refusal names the missing name, so the name is checked before
        // the date.
        saveAndExpect(screen, R.string.required_name_fragment_user_schedule_editor);
        type(screen, R.id.user_schedule_editor_name_et, "看牙醫");
        type(screen, R.id.user_schedule_editor_location_et, "仁愛診所");
        type(screen, R.id.user_schedule_editor_notify_before_et, "15");
        type(screen, R.id.user_schedule_editor_note_et, "帶健保卡");
        // With text filled in but no date picked, the next refusal is for the date.
        saveAndExpect(screen, R.string.required_date_fragment_user_schedule_editor);

        pickDate(screen, R.id.user_schedule_editor_start_date_tv, 2026, 11, 24);
        pickTime(screen, R.id.user_schedule_editor_start_time_tv, 9, 30);
        pickDate(screen, R.id.user_schedule_editor_end_date_tv, 2026, 11, 24);
        // An end of 9:00 on the same day as a 9:30 start puts the end before the start, which the
        // editor refuses.
        pickTime(screen, R.id.user_schedule_editor_end_time_tv, 9, 0);
        // Month index 11 shows as 12, with a slashed date and a two-digit hour.
        assertEquals("2026/12/24", text(screen, R.id.user_schedule_editor_end_date_tv));
        assertEquals("09:00", text(screen, R.id.user_schedule_editor_end_time_tv));
        saveAndExpect(screen, R.string.required_incorrect_date_fragment_user_schedule_editor);
        // The refused save adds nothing, so the server still holds only its one seeded schedule.
        assertEquals(1, server.list("schedules").size());

        pickTime(screen, R.id.user_schedule_editor_end_time_tv, 11, 0);
        saveAndExpect(screen, R.string.done);
        // The new row is looked up under scheduleId "2", the id after the seeded schedule.
        JsonObject stored = server.find("schedules", "scheduleId", "2");
        assertEquals("看牙醫", stored.get("scheduleName").getAsString());
        assertEquals("仁愛診所", stored.get("location").getAsString());
        assertEquals(15, stored.get("notifyBefore").getAsInt());
        assertEquals("帶健保卡", stored.get("note").getAsString());
        assertEquals(1, stored.get("userId").getAsLong());
        // startsWith is used because the stored text can carry seconds after the minutes, as the
        // full ":00" value in editASchedule shows.
        assertTrue(stored.get("startDate").getAsString().startsWith("2026-12-24 09:30"));
        assertTrue(stored.get("endDate").getAsString().startsWith("2026-12-24 11:00"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void editASchedule() {
        signIn("parent");
        // The editor is filled from the server's seeded row 1, so the expected field values are
        // that record's.
        Activity screen = open(record("schedules", "scheduleId", 1, User.Schedule.class));
        assertEquals(screen.getString(R.string.title_set_fragment_editor_user_schedule), text(screen, R.id.header_title_tv));
        assertEquals("親師座談會", text(screen, R.id.user_schedule_editor_name_et));
        assertEquals("30", text(screen, R.id.user_schedule_editor_notify_before_et));
        assertEquals("2026/12/22", text(screen, R.id.user_schedule_editor_start_date_tv));
        assertEquals("18:30", text(screen, R.id.user_schedule_editor_start_time_tv));
        assertEquals("20:00", text(screen, R.id.user_schedule_editor_end_time_tv));

        type(screen, R.id.user_schedule_editor_location_et, "大班教室");
        pickTime(screen, R.id.user_schedule_editor_end_time_tv, 21, 0);
        saveAndExpect(screen, R.string.done);
        JsonObject stored = server.find("schedules", "scheduleId", "1");
        assertEquals("大班教室", stored.get("location").getAsString());
        // The note was never touched and must survive the save; only location and end time were
        // edited.
        assertEquals("帶聯絡簿", stored.get("note").getAsString());
        assertEquals("2026-12-22 21:00:00", stored.get("endDate").getAsString());
        // Editing updates the row in place, so the count stays at one.
        assertEquals(1, server.list("schedules").size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void deleteASchedule() {
        signIn("parent");
        Activity screen = open(record("schedules", "scheduleId", 1, User.Schedule.class));
        // a delete the server refuses (it no longer holds the schedule) keeps the editor
        JsonObject stored = server.find("schedules", "scheduleId", "1");
        // Removing the row from the server's list while the screen still holds its copy makes the
        // delete fail with the server's message.
        server.list("schedules").remove(stored);
        click(screen.findViewById(R.id.user_alarm_editor_delete_btn));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("no such schedule", ShadowToast.getTextOfLatestToast());
        // After a refused delete the screen stays open.
        assertFalse(screen.isFinishing());

        // Putting the same object back restores the row, so the second delete succeeds.
        server.list("schedules").add(stored);
        click(screen.findViewById(R.id.user_alarm_editor_delete_btn));
        // The confirmation dialog must carry the delete question before its positive button
        // removes the row.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.sure_to_delete_fragment_user_schedule_editor),
                shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(server.find("schedules", "scheduleId", "1"));
        assertTrue(screen.isFinishing());
    }
}

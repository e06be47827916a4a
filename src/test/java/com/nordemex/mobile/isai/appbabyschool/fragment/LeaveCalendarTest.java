/*
 * Checks the leave calendar that MainActivity shows for parents, teachers and a director: the
 * month's lesson marks, the courses listed for a tapped day, asking for and cancelling leave, the
 * meal follow-up and dates opened from a push. The show helper builds MainActivity with a pushed
 * date and the fragment to display. touchDay turns a day number into a touch on the
 * CompactCalendarView, and row and rowText read the rows that day put into the course list. A
 * day's answer lands only after idle runs the main looper, which lets a test fire two taps before
 * either answer is shown.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsAskLeaveActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsCancelLeaveActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsCourseStudActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.ClassSchedule;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.EmpClassSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class LeaveCalendarTest {

    /**
     * Month index 11 is December, because GregorianCalendar counts months from 0; lessonDays only
     * needs some instant inside that month.
     */
    private static final Date DEC = new GregorianCalendar(2026, 11, 1).getTime();

    /** MainActivity as a push opens it: showing the fragment (or the menu, for null) on the date. */
    private static ActivityController<MainActivity> show(Class<?> fragment, String date) {
        // The pushed date is always added; without the fragment extra the activity shows its menu,
        // which theMenuOpensTheLeaveCalendarOfTheRole relies on.
        Intent intent = intent(MainActivity.class).putExtra(ParentSimsAskForLeaveFragment.EXTRA_NAME_LEAVE_DATE_FROM_PUSH, date);
        // build returns the controller rather than the activity, so a test can pause and resume
        // the activity later.
        return build(MainActivity.class, fragment == null ? intent : intent.putExtra(MainActivity.EXTRA_NAME_SHOW_CONTENT, fragment.getName()));
    }

    private static Fragment content(MainActivity main) {
        // The fragment in the main content container, checked by type to tell which calendar the
        // role got.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private static View row(Activity screen, int i) {
        return ((LinearLayout) screen.findViewById(R.id.course_list)).getChildAt(i);
    }

    private static String rowText(Activity screen, int i, int id) {
        return ((TextView) row(screen, i).findViewById(id)).getText().toString();
    }

    /** Taps a day of December 2026 (its 1st is a Tuesday, the third column) on the calendar, as a finger would. */
    private static void tapDay(Activity screen, int day) {
        touchDay(screen, day);
        idle();
    }

    /** The tap alone: its day's schedule answer waits until the main looper is idled. */
    private static void touchDay(Activity screen, int day) {
        CompactCalendarView calendar = screen.findViewById(R.id.curriculum_compact_calendar);
        // The view is drawn once onto a throwaway bitmap before it is touched, so the touch meets
        // a calendar rendered at its current size.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        // The view is split into 7 columns and 7 rows, with the first row taken by the weekday
        // header; the month starts in column index 2, so day d sits in cell 2 + d - 1. For
        // example, day 21 gives cell 22: column 22 % 7 = 1, and week row 22 / 7 = 3, drawn in row
        // 4 below the header.
        int cell = 2 + day - 1, w = calendar.getWidth() / 7, h = calendar.getHeight() / 7;
        // x and y aim at the centre of the cell, using integer halves of the cell width and
        // height.
        float x = w / 2 + cell % 7 * w, y = h / 2 + (cell / 7 + 1) * h;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, read as one tap rather than a drag.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int lessonDays(Activity screen) {
        // The number of events the calendar holds for the month of DEC, which the tests count as
        // lesson days.
        return ((CompactCalendarView) screen.findViewById(R.id.curriculum_compact_calendar)).getEventsForMonth(DEC).size();
    }

    /** Asks leave for the first course of the day through the leave screen it opens; returns that screen. */
    private static Activity askLeave(MainActivity main) {
        // The row's leave button starts the ask screen, and started(main) hands over the intent it
        // was started with so the test can launch that screen itself.
        click(row(main, 0).findViewById(R.id.list_item_ask_for_leave_btn));
        Activity askScreen = launch(SimsAskLeaveActivity.class, started(main));
        ((RadioButton) askScreen.findViewById(R.id.sick_leave_rb)).setChecked(true);
        // Sick leave must be chosen before confirm, since the radio button is set just above.
        click(askScreen.findViewById(R.id.confirm_btn));
        return askScreen;
    }

    @Test
    public void theMenuOpensTheLeaveCalendarOfTheRole() {
        // Both roles run through the same checks, signing in again before each.
        for (String login : new String[]{"parent", "teacher"}) {
            signIn(login);
            MainActivity main = show(null, "2026-12-21").get();
            ListView menu = main.findViewById(R.id.main_menu_lv);
            assertEquals("課程請假", ((TextView) menu.getChildAt(0)).getText().toString());
            // Tapping the first menu entry swaps in the role's leave fragment, and idle lets its
            // course list load.
            menu.performItemClick(menu.getChildAt(0), 0, 0);
            idle();
            assertEquals("課程請假", text(main, R.id.header_title_tv));
            // The pushed day carries two courses for both roles.
            assertEquals(2, ((LinearLayout) main.findViewById(R.id.course_list)).getChildCount());
            if (login.equals("parent")) {
                assertTrue(content(main) instanceof ParentSimsAskForLeaveFragment);
                Spinner children = main.findViewById(R.id.pick_stud_sp);
                // The child picker holds two entries, with the child's name at position 1.
                assertEquals(2, children.getCount());
                assertEquals("王小華", children.getItemAtPosition(1).toString());
            } else {
                assertTrue(content(main) instanceof SimsAskForLeaveFragment);
                // A teacher's rows hide the teacher-name field.
                assertEquals(View.GONE, row(main, 0).findViewById(R.id.list_item_emp_name_tv).getVisibility());
            }
        }
    }

    @Test
    public void aParentAsksAndCancelsLeaveOnTheCalendar() {
        // Removing the second child leaves one, so the picker has a single entry and no
        // background, as the next asserts require.
        signIn("parent").find("users", "login", "parent").getAsJsonArray("children").remove(1);
        ActivityController<MainActivity> controller = show(ParentSimsAskForLeaveFragment.class, "2026-12-01");
        MainActivity main = controller.get();
        Spinner children = main.findViewById(R.id.pick_stud_sp);
        assertEquals(1, children.getCount());
        assertNull(children.getBackground());
        // The month holds three lesson days; the next month has none, and going back restores
        // three.
        assertEquals(3, lessonDays(main));

        click(main.findViewById(R.id.next_btn));
        assertEquals("2027年 01月", text(main, R.id.month_tv));
        assertEquals(0, lessonDays(main));
        click(main.findViewById(R.id.prev_btn));
        assertEquals("2026年 12月", text(main, R.id.month_tv));
        assertEquals(3, lessonDays(main));

        tapDay(main, 7);
        // Day 7 is already on leave, and pressing its button gives the too-late-to-cancel toast
        // instead of opening the cancel screen.
        assertEquals("已請假", rowText(main, 0, R.id.list_item_ask_for_leave_btn));
        click(row(main, 0).findViewById(R.id.list_item_ask_for_leave_btn));
        assertEquals("已超過可銷假的時間", ShadowToast.getTextOfLatestToast());

        // of two quick taps, the answer for the first day neither stacks nor shows
        touchDay(main, 7);
        tapDay(main, 21);
        // If day 7's answer had been added or shown, the list would not hold exactly day 21's two
        // rows.
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.course_list)).getChildCount());
        assertEquals("律動課", rowText(main, 1, R.id.list_item_course_name_tv));
        assertEquals("13:00 ~ 14:00", rowText(main, 1, R.id.list_item_course_time_tv));
        // The ask screen receives the child's id 101 and the course with lesson id 5001, taken
        // from the first row of day 21.
        Intent ask = askLeave(main).getIntent();
        assertEquals(101, ask.getLongExtra("EXTRA_NAME_STUDENT_ID", 0));
        assertEquals(5001, ((ClassSchedule.Course) ask.getSerializableExtra("EXTRA_NAME_COURSE")).lesn_id);
        // Pausing and resuming reloads the day, after which the first course shows as on leave and
        // its button opens the cancel screen.
        controller.pause().resume();
        idle();
        assertEquals("已請假", rowText(main, 0, R.id.list_item_ask_for_leave_btn));
        click(row(main, 0).findViewById(R.id.list_item_ask_for_leave_btn));
        assertEquals(SimsCancelLeaveActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void cancellingTheMealOpensMealOrdering() {
        signIn("parent");
        MainActivity main = show(ParentSimsAskForLeaveFragment.class, "2026-12-21").get();
        Activity askScreen = askLeave(main);
        // This day's course comes with a meal, so the ask screen gets the meal flag; confirming
        // its dialog and passing its result back switches MainActivity to meal ordering.
        assertTrue(askScreen.getIntent().getBooleanExtra("EXTRA_NAME_HAS_MEAL", false));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The ask screen's result code is delivered to MainActivity through receiveResult, with
        // the ask screen's intent as the request.
        shadowOf(main).receiveResult(askScreen.getIntent(), shadowOf(askScreen).getResultCode(), null);
        idle();
        assertTrue(content(main) instanceof OrderMealFragment);
        assertEquals("訂餐", text(main, R.id.header_title_tv));
    }

    @Test
    public void aDirectorSeesADaysClassesAndOpensOne() {
        signIn("director");
        MainActivity main = show(SimsAskForLeaveFragment.class, "2026-12-01").get();
        assertEquals(3, lessonDays(main));
        // As in the parent test, the quick tap on day 7 must not change day 21's list.
        touchDay(main, 7);
        tapDay(main, 21);
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.course_list)).getChildCount());
        // The director's rows join course name and time in one field and show the headcount and
        // the leave count.
        assertEquals("幼幼班美語-09:00 ~ 10:00", rowText(main, 0, R.id.list_item_course_name_tv));
        assertEquals("總人數：3　請假人數：1", rowText(main, 0, R.id.list_item_total_count_tv));
        assertEquals("老師：林老師、張老師", rowText(main, 1, R.id.list_item_emp_name_tv));
        // Tapping a whole row, not a button, opens the class's student list with the course and
        // the tapped day's date.
        click(row(main, 1));
        Intent open = started(main);
        assertEquals(SimsCourseStudActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5003, ((EmpClassSchedule.Course) open.getSerializableExtra("EXTRA_NAME_COURSE")).lesn_id);
        assertEquals(new GregorianCalendar(2026, 11, 21).getTime(), open.getSerializableExtra("EXTRA_NAME_COURSE_DATE"));
    }

    @Test
    public void withNobodySignedInTheCalendarsLoadNothing() {
        signIn("parent");
        // Clearing the stored user after signing in leaves both fragments with no one to load for,
        // so neither lists any course.
        ZyoSharePrefence.setStringValue(RuntimeEnvironment.getApplication(), BaseActivity.SP_KEY_USER, "");
        for (Class<?> fragment : new Class<?>[]{ParentSimsAskForLeaveFragment.class, SimsAskForLeaveFragment.class}) {
            MainActivity main = show(fragment, "2026-12-21").get();
            assertEquals(0, ((LinearLayout) main.findViewById(R.id.course_list)).getChildCount());
        }
    }

    @Test
    public void aPushedDateOpensTheCalendarOnThatDay() {
        signIn("parent");
        // The pushed date picks the month shown and the day whose courses are listed, here a
        // single one.
        MainActivity main = show(ParentSimsAskForLeaveFragment.class, "2026-12-23").get();
        assertEquals("2026年 12月", text(main, R.id.month_tv));
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.course_list)).getChildCount());
        assertEquals("幼幼班美語", rowText(main, 0, R.id.list_item_course_name_tv));
    }
}

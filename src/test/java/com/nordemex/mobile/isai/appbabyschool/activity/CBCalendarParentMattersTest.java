/*
 * Tests for the contact-book calendar in its records and common-book modes, and for the
 * parent-matters list and log screens. The calendar tests first step the shown month to December
 * 2026, where the seed records live. They measure the grid at a fixed 700 px width, paint it into
 * a bitmap to look for coloured day marks, and tap cells with synthetic touches. The matters tests
 * reload by a simulated pull-down and load further pages by laying the list out to its end. Picked
 * rows start the next screen, and that intent is launched to check what it received.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static com.nordemex.mobile.isai.appbabyschool.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookSubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CBCalendarParentMattersTest {

    /**
     * Computes the signed month distance from today to December 2026 and presses next or prev that
     * many times. For example, from March 2025 it is 12 + 11 - 2 = 21 next presses; from February
     * 2027 it is -12 + 11 - 1 = -2, so two prev presses. signum steps i toward months, so the loop
     * ends on equality, and zero means no presses.
     */
    private static Activity calendar(int recordType) {
        Activity screen = launch(CBCalendarActivity.class, intent(CBCalendarActivity.class)
                .putExtra(CBCalendarActivity.EXTRA_NAME_CONTACT_BOOK_RECORD_TYPE, recordType));
        Calendar now = Calendar.getInstance();
        int months = (2026 - now.get(Calendar.YEAR)) * 12 + Calendar.DECEMBER - now.get(Calendar.MONTH);
        for (int i = 0; i != months; i += Integer.signum(months)) {
            click(screen.findViewById(months > 0 ? R.id.next_month_btn : R.id.prev_month_btn));
        }
        assertEquals("Dec 2026", text(screen, R.id.calendar_date_tv));
        return screen;
    }

    /** The month grid 700 wide: 100 x 45 cells; December 2026 starts on a Tuesday. */
    private static CalendarView grid(Activity screen) {
        CalendarView grid = screen.findViewById(R.id.contact_book_calendar);
        // Width is exactly 700, so each of the 7 columns is 100 px wide. The height spec 0 is
        // UNSPECIFIED, so the grid picks its own height and is then laid out at it.
        grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 700, grid.getMeasuredHeight());
        return grid;
    }

    private static void tapDay(CalendarView grid, int day) {
        // Cell index is day + 1 because December 2026 starts on a Tuesday, column 2 of a
        // Sunday-first week. Day 3 gives index 4: column 4, row 0, touched at (450, 22). Day 16
        // gives index 17: column 3, row 2, touched at (350, 112).
        float x = (day + 1) % 7 * 100 + 50, y = (day + 1) / 7 * 45 + 22;
        // A down and an up at the same point form a tap, and idle lets the screen load that day's
        // classes.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Whether the day's cell shows a mark of this colour. */
    private static boolean marked(Bitmap bitmap, int day, int colorRes) {
        // Uses the same cell arithmetic as tapDay. It scans all 4500 pixels of the cell, x as i %
        // 100 and y as i / 100, and stops at the first exact colour match.
        int color = RuntimeEnvironment.getApplication().getResources().getColor(colorRes);
        for (int i = 0; i < 100 * 45; i++) {
            if (bitmap.getPixel((day + 1) % 7 * 100 + i % 100, (day + 1) / 7 * 45 + i / 100) == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordsCalendarMarksDaysAndOpensTheClassLog() {
        signIn("parent");
        Activity screen = calendar(CBCalendarActivity.CONTACT_BOOK);
        click(screen.findViewById(R.id.next_month_btn));
        assertEquals("Jan 2027", text(screen, R.id.calendar_date_tv));
        click(screen.findViewById(R.id.prev_month_btn));
        assertEquals("Dec 2026", text(screen, R.id.calendar_date_tv));

        CalendarView grid = grid(screen);
        Bitmap bitmap = Bitmap.createBitmap(700, grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        // Day 3 has an unread record. Day 10 has only read records, and day 11 has none.
        assertTrue(marked(bitmap, 3, R.color.cb_calendar_unread_mark));
        assertTrue(marked(bitmap, 10, R.color.cb_calendar_mark));
        assertFalse(marked(bitmap, 10, R.color.cb_calendar_unread_mark));
        assertFalse(marked(bitmap, 11, R.color.cb_calendar_mark));

        tapDay(grid, 3);
        LinearLayout classes = screen.findViewById(R.id.contact_book_record_class_list);
        // Two classes on day 3: the first is read, so its dot is invisible; the second is unread.
        assertEquals(2, classes.getChildCount());
        assertEquals(View.INVISIBLE, classes.getChildAt(0).findViewById(R.id.un_read_dot_tv).getVisibility());
        View row = classes.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.un_read_dot_tv).getVisibility());
        assertEquals("律動課", ((TextView) row.findViewById(R.id.class_name_tv)).getText().toString());
        // The row click starts the class log, and launching that intent shows it got the class and
        // date.
        click(row);
        Activity log = launch(ContactBookLogActivity.class, started(screen));
        assertEquals("班級：律動課", text(log, R.id.log_class_tv));
        assertEquals("日期：2026/12/03", text(log, R.id.log_date_tv));

        Activity comm = calendar(CBCalendarActivity.COMMON_BOOK);
        // In common-book mode the same grid opens the communication-book log instead.
        tapDay(grid(comm), 16);
        click(((LinearLayout) comm.findViewById(R.id.contact_book_record_class_list)).getChildAt(0));
        log = launch(CommBookLogActivity.class, started(comm));
        assertEquals("溝通簿紀錄", text(log, R.id.header_title_tv));
        assertEquals("日期：2026/12/16", text(log, R.id.log_date_tv));
    }

    /**
     * Counts data rows only, leaving out the header and footer views the list carries.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * A 190 px downward drag from near the top triggers the refresh, and idle delivers the reload.
     */
    private static void pullDown(ListView list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
        idle();
    }

    /**
     * Only the name and the id are set, which are what the two screens read from the extra.
     */
    private static EBabyContactBookSubMenu subMenu(String name, int id) {
        EBabyContactBookSubMenu subMenu = new EBabyContactBookSubMenu();
        subMenu.subName = name;
        subMenu.subId = id;
        return subMenu;
    }

    @Test
    public void classMattersOfTodayReloadOnPullAndOpenAMatter() {
        signIn("teacher");
        Activity screen = launch(EBabyParentMattersListActivity.class, intent(EBabyParentMattersListActivity.class)
                .putExtra(EBabyParentMattersListActivity.EXTRA_NAME_PARENT_MATTERS_CLASS, subMenu("幼幼班美語", 11)));
        assertEquals("幼幼班美語", text(screen, R.id.header_title_tv));
        ListView list = screen.findViewById(R.id.parent_matters_list);
        // Class 11 has no matter for today, so the list is empty and a no-data toast shows.
        assertEquals(0, rows(list));
        assertEquals(screen.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());

        // a parent tells of a matter for today; pulling the list down shows it
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
        // The list asks only for today's matters, so matter 13 is moved to today in the
        // default-locale yyyy/MM/dd form.
        server.find("parentMatters", "matter_id", "13").addProperty("matter_date", today);
        pullDown(list);
        assertEquals(1, rows(list));
        // Measuring and laying out makes the ListView create row views. Position 0 is the header,
        // so the data row is child 1, and the click uses position 1 too.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View row = list.getChildAt(1);
        assertEquals("李小美", ((TextView) row.findViewById(R.id.parent_matter_title_tv)).getText().toString());
        assertEquals("今天穿了新鞋", ((TextView) row.findViewById(R.id.parent_matter_content_tv)).getText().toString());

        list.performItemClick(row, 1, 0);
        Activity edit = launch(EBabyParentMattersEditActivity.class, started(screen));
        assertEquals("幼兒：李小美", text(edit, R.id.parent_matters_child_tv));
        assertEquals("家長事項編號：13", text(edit, R.id.parent_matters_id_tv));

        // without a class handed in there is nothing to load
        Activity noClass = launch(EBabyParentMattersListActivity.class, intent(EBabyParentMattersListActivity.class));
        // Here even the total count, headers included, is zero.
        assertEquals(0, ((ListView) noClass.findViewById(R.id.parent_matters_list)).getCount());
    }

    @Test
    public void childMatterLogPagesPicksADateAndAddsAMatter() {
        signIn("parent");
        Activity screen = launch(EBabyParentMattersLogActivity.class, intent(EBabyParentMattersLogActivity.class)
                .putExtra(EBabyParentMattersLogActivity.EXTRA_NAME_PARENT_MATTERS_CHILD, subMenu("王小明", 101)));
        ListView list = screen.findViewById(R.id.parent_matters_list);
        // The first page holds 10 rows.
        assertEquals(10, rows(list));
        // scrolling to the end of the list loads the next page
        list.measure(0, 0);
        // Laying the list out tall enough to show its last row reaches the end, and after idle the
        // next page adds an 11th row.
        list.layout(0, 0, 480, 2000);
        idle();
        assertEquals(11, rows(list));

        click(screen.findViewById(R.id.pick_date_rl));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming a date reloads only that day, which has one matter.
        picker.updateDate(2026, Calendar.DECEMBER, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2026/12/05", text(screen, R.id.parent_matters_date_tv));
        assertEquals(1, rows(list));
        list.layout(0, 0, 480, 2000);
        assertEquals("下午三點提早接回", ((TextView) list.getChildAt(1).findViewById(R.id.parent_matter_content_tv)).getText().toString());
        // a cancelled picker keeps the picked date for the next pull
        click(screen.findViewById(R.id.pick_date_rl));
        // Cancelling changes nothing, so the following pull reloads 2026/12/05 again.
        ShadowDialog.getLatestDialog().cancel();
        pullDown(list);
        assertEquals(1, rows(list));

        // The right header button opens the edit screen for a new matter of this child.
        click(screen.findViewById(R.id.header_right_btn));
        Activity edit = launch(EBabyParentMattersEditActivity.class, started(screen));
        assertEquals("幼兒：王小明", text(edit, R.id.parent_matters_child_tv));
        assertEquals("新增家長事項", text(edit, R.id.parent_matters_id_tv));

        // the header's back button closes the screen, although the screen handles its own clicks
        click(screen.findViewById(R.id.header_left_btn));
        assertTrue(screen.isFinishing());
    }
}

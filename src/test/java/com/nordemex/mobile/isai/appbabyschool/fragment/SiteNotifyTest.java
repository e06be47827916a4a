/*
 * Tests the in-app message list shown in MainActivity: the first page, the new marks, reloading on
 * a pull, loading more at the end and opening a message. open signs in a parent, shows the
 * fragment and keeps its XListView in mList. layout gives the list a fixed 480 by 600 size so its
 * rows exist, and must run again after any change before rows are read. row turns a message place
 * into a child view, offset by the pull header and the first visible position.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.EventDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolBulletinActivity;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteNotifyTest {

    /**
     * Set by open; every helper reads it, so open must run first.
     */
    private XListView mList;

    private MainActivity open() {
        signIn("parent");
        MainActivity screen = launch(MainActivity.class, intent(MainActivity.class)
                .putExtra(MainActivity.EXTRA_NAME_SHOW_CONTENT, SiteNotifyFragment.class.getName()));
        mList = (XListView) screen.findViewById(R.id.site_notify_list);
        layout();
        return screen;
    }

    private void layout() {
        // The list builds its child views during layout, so without measure and layout row would
        // find no children.
        mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 480, 600);
        idle();
    }

    /** The row of the message at this place in the list (after the pull header). */
    private View row(int place) {
        // Child 0 is the pull header when the list is at the top; with first visible position 0,
        // place 4 is child 5, and after scrolling, subtracting the first visible position keeps
        // the index among the children.
        return mList.getChildAt(place + 1 - mList.getFirstVisiblePosition());
    }

    private String title(int place) {
        return ((TextView) row(place).findViewById(R.id.site_notify_title_tv)).getText().toString();
    }

    private int newMark(int place) {
        return row(place).findViewById(R.id.site_notify_new_tv).getVisibility();
    }

    private int messages() {
        // getCount includes the header and footer views, so removing them leaves only message
        // rows.
        return mList.getCount() - mList.getHeaderViewsCount() - mList.getFooterViewsCount();
    }

    @Test
    public void listShowsPagesReloadsOnPullAndLoadsMore() {
        MainActivity screen = open();
        assertEquals("站內訊息", text(screen, R.id.header_title_tv));
        assertEquals(10, messages());
        assertEquals("聖誕節活動通知", title(0));
        assertEquals(View.VISIBLE, newMark(0));
        assertEquals("下學期行事曆", title(4));
        assertEquals(View.GONE, newMark(4));

        // Changing the title on the server first makes the reload visible in the list.
        server.find("messages", "msgId", "1").addProperty("title", "聖誕節活動延期");
        // A downward drag at x 100 from y 20 to 280, released at 280, is the pull that brings the
        // reload.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 280}, {MotionEvent.ACTION_UP, 280}}) {
            mList.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
        }
        idle();
        layout();
        assertEquals(10, messages());
        assertEquals("聖誕節活動延期", title(0));

        // Selecting the second-to-last position scrolls to the end; doing it twice with layouts in
        // between loads and shows the next page, growing the list from 10 to 14.
        for (int i = 0; i < 2; i++) {
            mList.setSelection(mList.getCount() - 2);
            layout();
        }
        assertEquals(14, messages());
        assertEquals("戶外教學", title(13));
    }

    @Test
    public void openingAMessageMarksItReadAndShowsIt() {
        MainActivity screen = open();
        // Position 1 is passed because position 0 is the pull header; message 1 opens a bulletin
        // screen with its id and is marked read.
        mList.performItemClick(row(0), 1, 0);
        idle();
        Intent next = started(screen);
        assertEquals(SchoolBulletinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getLongExtra("EXTRA_NAME_BULLETIN_ID", 0));
        layout();
        assertEquals(View.GONE, newMark(0));
        Activity shown = launch(SchoolBulletinActivity.class, next);
        assertEquals("校園公告", text(shown, R.id.header_title_tv));
        assertEquals("聖誕節活動通知", text(shown, R.id.msg_title_tv));
        assertEquals("12/24 舉辦聖誕節活動，請穿著紅色衣服。", text(shown, R.id.msg_content_tv));

        // The second message opens the event detail screen instead, so the screen opened depends
        // on the message.
        mList.performItemClick(row(1), 2, 0);
        next = started(screen);
        assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
        shown = launch(EventDetailActivity.class, next);
        assertEquals("親子運動會", text(shown, R.id.msg_title_tv));
        assertEquals("林老師", text(shown, R.id.msg_issuer_tv));
    }
}

package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.CBCalendar;

import java.util.List;

/**
 * The records calendar's month view: each day's number, a dot under it on a day with records (red
 * when a class of that day has records the parent has not read), and a round background on the
 * selected day. A day's scheme object is its class list, as CBCalendarActivity sets it.
 */
public class CBCalendarView extends MonthView {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CBCalendarView(Context context) {
        super(context);
        mTextPaint.setTextSize(Tool.transDP2PX(context, 15));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(getResources().getColor(R.color.cb_calendar_text));
        mSelectedPaint.setColor(getResources().getColor(R.color.cb_calendar_selected));
    }

    @Override
    protected void onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.45f, mSelectedPaint);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        boolean unread = false;
        for (CBCalendar.ClassItem item : (List<CBCalendar.ClassItem>) calendar.getSchemes().get(0).getObj()) {
            unread |= item.parentUnread;
        }
        mMarkPaint.setColor(getResources().getColor(unread ? R.color.cb_calendar_unread_mark : R.color.cb_calendar_mark));
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight * 0.82f, mItemHeight / 12f, mMarkPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mItemHeight / 2f + mTextPaint.getTextSize() / 3, mTextPaint);
    }
}

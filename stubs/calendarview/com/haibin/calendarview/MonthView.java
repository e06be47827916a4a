package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for com.haibin.calendarview.MonthView of the haibin CalendarView library, which no
 * registry reached here serves: the base of the view that CalendarView draws its month with. It
 * lays the month's days out in rows of weeks from Sunday, each cell mItemWidth by mItemHeight
 * with (x, y) its top left corner, and draws each day through its subclass: the selected day's
 * background, then a day's scheme mark, then the day's text. A tap on a day selects it.
 */
public abstract class MonthView extends View {

    CalendarView mCalendarView;
    protected int mItemWidth;
    protected int mItemHeight;

    public MonthView(Context context) {
        super(context);
    }

    protected abstract void onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    private java.util.Calendar firstDay() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(mCalendarView.mYear, mCalendarView.mMonth - 1, 1);
        return first;
    }

    /** The column of the 1st, 0 for Sunday. */
    private int firstColumn() {
        return firstDay().get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private int dayCount() {
        return firstDay().getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mItemHeight = mCalendarView.mItemHeight;
        int rows = (firstColumn() + dayCount() + 6) / 7;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mItemWidth = getWidth() / 7;
        int first = firstColumn();
        Calendar selected = mCalendarView.mSelected;
        for (int day = 1; day <= dayCount(); day++) {
            int cell = first + day - 1;
            int x = cell % 7 * mItemWidth;
            int y = cell / 7 * mItemHeight;
            Calendar calendar = mCalendarView.calendarOf(day);
            boolean hasScheme = calendar.getSchemes() != null && !calendar.getSchemes().isEmpty();
            boolean isSelected = selected != null && selected.toString().equals(calendar.toString());
            if (isSelected) {
                onDrawSelected(canvas, calendar, x, y, hasScheme);
            }
            if (hasScheme) {
                onDrawScheme(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mItemHeight > 0) {
            int column = Math.min(6, (int) (event.getX() * 7 / getWidth()));
            int day = (int) (event.getY() / mItemHeight) * 7 + column - firstColumn() + 1;
            if (day >= 1 && day <= dayCount()) {
                mCalendarView.select(day, true);
            }
        }
        return true;
    }
}

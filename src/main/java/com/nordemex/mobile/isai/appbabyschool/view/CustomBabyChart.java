package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One trait's home and school results side by side on a scale of levels 1 to 5: the home result
 * as a pink bar in the upper half, the school result as a blue bar in the lower half. An empty
 * result draws no bar.
 */
public class CustomBabyChart extends View {

    private static final int MAX_LEVEL = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mHomeLevel;
    private int mSchoolLevel;

    public CustomBabyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The home and the school result items, each a level from "1" to "5", or "" for none. */
    public void setScoreRange(String homeItem, String schoolItem) {
        mHomeLevel = level(homeItem);
        mSchoolLevel = level(schoolItem);
        invalidate();
    }

    private static int level(String item) {
        return item == null || item.isEmpty() ? 0 : Math.min(MAX_LEVEL, Integer.parseInt(item));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), cell = w / MAX_LEVEL;
        mPaint.setColor(0xFFE0E0E0);
        for (int i = 1; i < MAX_LEVEL; i++) {
            canvas.drawLine(cell * i, 0, cell * i, h, mPaint);
        }
        mPaint.setColor(0xFFF48FB1);
        canvas.drawRect(0, h * 0.1f, cell * mHomeLevel, h * 0.45f, mPaint);
        mPaint.setColor(0xFF42A5F5);
        canvas.drawRect(0, h * 0.55f, cell * mSchoolLevel, h * 0.9f, mPaint);
    }
}

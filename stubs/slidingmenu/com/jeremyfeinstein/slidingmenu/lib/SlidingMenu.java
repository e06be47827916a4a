package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the SlidingMenu library, which
 * no registry reached here serves). A view that holds the screen's content (above) and a menu
 * (behind). While the menu shows, it lies on the side the mode names, as wide as the screen less
 * the behind offset; the content moves aside to make room, dimmed by the fade degree, with a
 * shadow of the shadow width on its edge next to the menu.
 */
public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /** No menu shows: the side value while the content is shown. */
    private static final int NONE = -1;

    private final FrameLayout mAbove;
    private final FrameLayout mBehind;
    private final Paint mPaint = new Paint();
    private int mMode = LEFT;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mShownSide = NONE;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(GONE);
        mAbove = new FrameLayout(context);
        addView(mBehind);
        addView(mAbove);
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /** The menu opens only when asked to, never by a swipe: touch mode 2 (none), the one the screens set. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
        invalidate();
    }

    /** Shows the menu on the side the mode names (the left one when both are used). */
    public void showMenu() {
        show(mMode == RIGHT ? RIGHT : LEFT);
    }

    /** Shows the menu on the right, the secondary side. */
    public void showSecondaryMenu() {
        show(RIGHT);
    }

    public void showContent() {
        show(NONE);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return mShownSide != NONE;
    }

    private void show(int side) {
        mShownSide = side;
        mBehind.setVisibility(side == NONE ? GONE : VISIBLE);
        // The content beside an open menu is only seen, not used.
        mAbove.setDescendantFocusability(side == NONE ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int menuWidth = mBehind.getMeasuredWidth();
        int behindLeft = mShownSide == RIGHT ? width - menuWidth : 0;
        int aboveLeft = mShownSide == LEFT ? menuWidth : mShownSide == RIGHT ? -menuWidth : 0;
        mBehind.layout(behindLeft, 0, behindLeft + menuWidth, b - t);
        mAbove.layout(aboveLeft, 0, aboveLeft + width, b - t);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isMenuShowing()) {
            return;
        }
        mPaint.setColor(Color.argb(Math.round(mFadeDegree * 255), 0, 0, 0));
        canvas.drawRect(mAbove.getLeft(), 0, mAbove.getRight(), getHeight(), mPaint);
        int edge = mShownSide == LEFT ? mAbove.getLeft() : mAbove.getRight();
        int shadowLeft = mShownSide == LEFT ? edge - mShadowWidth : edge;
        mPaint.setColor(Color.argb(0x66, 0, 0, 0));
        canvas.drawRect(shadowLeft, 0, shadowLeft + mShadowWidth, getHeight(), mPaint);
    }
}

package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper (the SlidingMenu
 * library, which no registry reached here serves). An activity that implements
 * SlidingActivityBase hands it its content view (above) and its menu view (behind); once the
 * activity is created, the helper puts a SlidingMenu holding both where the content was, and opens
 * and closes the menu on the activity's behalf. Back closes an open menu.
 */
public class SlidingActivityHelper {

    private static final String KEY_MENU_SHOWING = "SlidingActivityHelper.menuShowing";

    private final Activity mActivity;
    private SlidingMenu mSlidingMenu;
    private View mViewAbove;
    private View mViewBehind;

    public SlidingActivityHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        mSlidingMenu = new SlidingMenu(mActivity);
    }

    /** Puts the menu in place around the content, opened again if it was open when saved. */
    public void onPostCreate(Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) mViewAbove.getParent();
        ViewGroup.LayoutParams params = mViewAbove.getLayoutParams();
        parent.removeView(mViewAbove);
        mSlidingMenu.setContent(mViewAbove);
        parent.addView(mSlidingMenu, params);
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_SHOWING)) {
            mSlidingMenu.showMenu();
        }
    }

    /** A view of the menu, which is not in the activity's own views until onPostCreate. */
    public View findViewById(int id) {
        return mViewBehind == null ? null : mViewBehind.findViewById(id);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MENU_SHOWING, mSlidingMenu.isMenuShowing());
    }

    public void registerAboveContentView(View view, ViewGroup.LayoutParams params) {
        mViewAbove = view;
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        mViewBehind = view;
        mSlidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    public void showContent() {
        mSlidingMenu.showContent();
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    public void showSecondaryMenu() {
        mSlidingMenu.showSecondaryMenu();
    }

    /** Nothing to do: the screens here have no action bar for the menu to slide with. */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
            showContent();
            return true;
        }
        return false;
    }
}

package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase (the SlidingMenu
 * library, which no registry reached here serves): what an activity with a sliding menu offers,
 * each call handed on to its SlidingActivityHelper.
 */
public interface SlidingActivityBase {

    void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    void setBehindContentView(View view);

    void setBehindContentView(int layoutResID);

    SlidingMenu getSlidingMenu();

    void toggle();

    void showContent();

    void showMenu();

    void showSecondaryMenu();

    void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
